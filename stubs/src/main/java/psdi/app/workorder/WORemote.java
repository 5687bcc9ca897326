// Stand-in for the work order business object's remote interface.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;

public interface WORemote extends MboRemote {
	boolean isFromMobile() throws RemoteException;

	psdi.mbo.MboRemote getWoFromCombined(String wonum) throws psdi.util.MXException, RemoteException;

	// (tools4) forgets the fields marked to be skipped when the work order is copied (none are kept here)
	default void clearSkipCopyFields() throws psdi.util.MXException, RemoteException {
	}

	// (ui4) whether the work order is being edited in history mode
	default boolean isWOInEditHist() throws psdi.util.MXException, java.rmi.RemoteException { return false; }
}
