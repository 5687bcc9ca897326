// Stand-in for the ticket business object's remote interface (psdi.app.ticket).
package psdi.app.ticket;

public interface TicketRemote extends psdi.mbo.MboRemote
{
	boolean isTicketInEditHist() throws psdi.util.MXException, java.rmi.RemoteException;
}
