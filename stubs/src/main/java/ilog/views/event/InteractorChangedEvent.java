// Stand-in for the views framework's interactor change event.
package ilog.views.event;

import java.util.EventObject;

public class InteractorChangedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public InteractorChangedEvent(Object source)
	{
		super(source);
	}
}
