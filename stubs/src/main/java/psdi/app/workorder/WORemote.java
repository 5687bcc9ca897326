// Stand-in for the work order business object's remote interface.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;

public interface WORemote extends MboRemote {
	boolean isFromMobile() throws RemoteException;

	psdi.mbo.MboRemote getWoFromCombined(String wonum) throws psdi.util.MXException, RemoteException;

	// forgets the fields marked to be skipped when the work order is copied (none are kept here)
	default void clearSkipCopyFields() throws psdi.util.MXException, RemoteException {
	}

	// whether the work order is being edited in history mode
	default boolean isWOInEditHist() throws psdi.util.MXException, java.rmi.RemoteException { return false; }

	// the work order's owner (a person) and its owner group
	default void applyOwner(String personId) throws psdi.util.MXException, RemoteException {
		setValue("owner", personId);
	}

	default void applyAssignedOwnerGroup(String ownerGroup) throws psdi.util.MXException, RemoteException {
		setValue("ownergroup", ownerGroup);
	}

	// a status change: the new status and its date (the memo is not kept here)
	default void changeStatus(String status, java.util.Date asOfDate, String memo) throws psdi.util.MXException, RemoteException {
		// No transition check or WOSTATUS history here; the framework's work order refuses
		// disallowed changes and records each one.
		setValue("status", status, psdi.mbo.MboConstants.NOACCESSCHECK);
		setValue("statusdate", asOfDate == null ? new java.util.Date() : asOfDate, psdi.mbo.MboConstants.NOACCESSCHECK);
	}

	// tickets and work orders made from this work order (not made here: plain)
	default void createProblem() throws psdi.util.MXException, java.rmi.RemoteException { }
	default void createIncident() throws psdi.util.MXException, java.rmi.RemoteException { }
	default void createServiceRequest() throws psdi.util.MXException, java.rmi.RemoteException { }
	default void createWorkorder() throws psdi.util.MXException, java.rmi.RemoteException { }
	default void createChange() throws psdi.util.MXException, java.rmi.RemoteException { }
	default void createRelease() throws psdi.util.MXException, java.rmi.RemoteException { }
}
