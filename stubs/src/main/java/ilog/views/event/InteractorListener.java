// Stand-in for the views framework's interactor listener.
package ilog.views.event;

import java.util.EventListener;

public interface InteractorListener extends EventListener
{
	void interactorChanged(InteractorChangedEvent event);
}
