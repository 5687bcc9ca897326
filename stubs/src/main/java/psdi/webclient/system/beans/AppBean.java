// Stand-in for the web UI framework's application bean (psdi.webclient.system.beans): the main bean of an application.
package psdi.webclient.system.beans;

public class AppBean extends DataBean
{

	// (ui4) the application's Save action
	public int SAVE() throws psdi.util.MXException, java.rmi.RemoteException
	{
		save();
		return EVENT_HANDLED;
	}
}
