// Stand-in for the item business object's remote interface.
package psdi.app.item;

import psdi.mbo.MboRemote;

public interface ItemRemote extends MboRemote {
	// whether the item is rotating
	default boolean isRotating() throws psdi.util.MXException, java.rmi.RemoteException {
		return getBoolean("rotating");
	}
}
