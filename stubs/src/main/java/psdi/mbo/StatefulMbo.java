// Stand-in for the framework's record with a status: the statuses it may change to.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo implements StatefulMboRemote { // implements StatefulMboRemote
	public StatefulMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public MboSetRemote getValidStatusList() throws MXException, RemoteException {
		return null;
	}

	public void canChangeMaxStatus(String status) throws MXException, RemoteException {
	}

	/**
	 * Accepts any status in this stub; the framework throws an MXException for a change it does
	 * not allow.
	 */
	public void canChangeStatus(String status) throws MXException, RemoteException {
	}

	// the record's status handler (none here) and a status change through it: the handler checks and applies it,
	// then the record takes the new status
	protected StatusHandler getStatusHandler() {
		return null;
	}

	public void changeStatus(String status, java.util.Date date, String memo, long accessModifier) throws MXException, RemoteException {
		String current = getString("status");
		StatusHandler handler = getStatusHandler();
		if (handler != null) {
			handler.canChangeStatus(current, status, accessModifier);
			handler.changeStatus(current, status, date, memo);
		}
		setValue("status", status, 11L);
	}
	// a status change with a progress status: the record's status change
	public void changeStatus(String status, String progressStatus, java.util.Date date, String memo, long accessModifier) throws MXException, RemoteException {
		changeStatus(status, date, memo, accessModifier);
	}
	// the status value list of the record (a subclass names it), the internal value of its status, and a status
	// change with full access
	public String getStatusListName() {
		return null;
	}

	public String getInternalStatus() throws MXException, RemoteException {
		String list = getStatusListName();
		return list == null ? getString("status") : getTranslator().toInternalString(list, getString("status"), this);
	}

	public void changeStatus(String status, java.util.Date date, String memo) throws MXException, RemoteException {
		changeStatus(status, date, memo, NOACCESSCHECK);
	}

	// the statuses the record may change to (its valid status list)
	public MboSetRemote getStatusList() throws MXException, RemoteException {
		return getValidStatusList();
	}
}
