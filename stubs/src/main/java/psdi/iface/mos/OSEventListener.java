// Stand-in for the integration framework's listener of object structure events.
package psdi.iface.mos;

public interface OSEventListener {
	/** called after a record of the structure's root object was added or updated. */
	default void osEventAction(OSEvent event, boolean added) throws psdi.util.MXException, java.rmi.RemoteException {
	}
}
