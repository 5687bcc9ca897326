// Stand-in for the views framework's selection interactor.
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;

public class IlvSelectInteractor extends IlvManagerViewInteractor
{
	private boolean multipleSelectionMode = true;

	public boolean isMultipleSelectionMode()
	{
		return multipleSelectionMode;
	}

	public void setMultipleSelectionMode(boolean mode)
	{
		multipleSelectionMode = mode;
	}
}
