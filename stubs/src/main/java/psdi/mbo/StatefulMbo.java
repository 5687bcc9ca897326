// Stand-in for the framework's record with a status: the statuses it may change to.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo {
	public StatefulMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public MboSetRemote getValidStatusList() throws MXException, RemoteException {
		return null;
	}

	public void canChangeMaxStatus(String status) throws MXException, RemoteException {
	}

	public void canChangeStatus(String status) throws MXException, RemoteException {
	}

	// (mbo4) the record's status handler (none here) and a status change through it: the handler checks and applies it,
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
	// (mbo9) a status change with a progress status: the record's status change
	public void changeStatus(String status, String progressStatus, java.util.Date date, String memo, long accessModifier) throws MXException, RemoteException {
		changeStatus(status, date, memo, accessModifier);
	}
}
