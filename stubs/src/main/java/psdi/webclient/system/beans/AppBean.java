// Stand-in for the web UI framework's application bean (psdi.webclient.system.beans): the main bean of an application.
package psdi.webclient.system.beans;

public class AppBean extends DataBean
{

	// the application's Save action
	public int SAVE() throws psdi.util.MXException, java.rmi.RemoteException
	{
		save();
		return EVENT_HANDLED;
	}

	// the application's actions on its main record: new, delete, duplicate, clear (drops unsaved changes);
	// set-up when the application opens; an e-signature just validated; the save question (none asked here)
	protected boolean esigvalidated;

	public void initializeApp() throws psdi.util.MXException, java.rmi.RemoteException
	{
	}

	public int INSERT() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboSetRemote set = getMboSet();
		if (set != null)
		{
			set.add(); // a new record comes first in its set
			setCurrentRow(0);
		}
		return EVENT_HANDLED;
	}

	public int DELETE() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		if (mbo != null)
		{
			mbo.delete();
			save();
		}
		return EVENT_HANDLED;
	}

	public int DUPLICATE() throws psdi.util.MXException, java.rmi.RemoteException
	{
		psdi.mbo.MboRemote mbo = getMbo();
		if (mbo != null)
		{
			psdi.mbo.MboRemote copy = mbo.duplicate();
			for (int i = 0; getMboSet().getMbo(i) != null; i++)
				if (getMboSet().getMbo(i) == copy)
					setCurrentRow(i);
		}
		return EVENT_HANDLED;
	}

	public int CLEAR() throws psdi.util.MXException, java.rmi.RemoteException
	{
		reset();
		return EVENT_HANDLED;
	}

	public boolean saveYesNoCheck() throws psdi.util.MXException
	{
		return false;
	}

	// the workflow director's next step for the user (no workflow dialogs here: nothing is shown)
	public void getWorkflowDirections(psdi.workflow.WorkflowDirector director) throws psdi.util.MXException, java.rmi.RemoteException
	{
	}
}
