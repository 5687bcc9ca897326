// Stand-in for the web UI framework's ticket application bean (psdi.webclient.beans.servicedesk).
package psdi.webclient.beans.servicedesk;

public class TicketAppBean extends psdi.webclient.system.beans.AppBean
{
	/** The Edit History action (nothing to switch in this stand-in). */
	public int EDITHIST() throws psdi.util.MXException, java.rmi.RemoteException
	{
		return EVENT_HANDLED;
	}
}
