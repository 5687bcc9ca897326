// Stand-in for the ticket business object's remote interface (psdi.app.ticket).
package psdi.app.ticket;

public interface TicketRemote extends psdi.mbo.MboRemote
{
	boolean isTicketInEditHist() throws psdi.util.MXException, java.rmi.RemoteException;

	// the ticket's owner (a person) and its owner group
	default void applyOwner(String personId) throws psdi.util.MXException, java.rmi.RemoteException {
		setValue("owner", personId);
	}

	default void applyAssignedOwnerGroup(String ownerGroup) throws psdi.util.MXException, java.rmi.RemoteException {
		setValue("ownergroup", ownerGroup);
	}
}
