// Stand-in for the web UI framework's work order application bean (psdi.webclient.beans.workorder).
package psdi.webclient.beans.workorder;

public class WOAppBean extends psdi.webclient.system.beans.AppBean
{
	/** The Edit History action (nothing to switch in this stand-in). */
	public int EDITHIST() throws psdi.util.MXException, java.rmi.RemoteException
	{
		return EVENT_HANDLED;
	}
}
