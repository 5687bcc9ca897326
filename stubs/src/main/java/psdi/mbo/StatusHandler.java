// Stand-in for the framework's status handler of a record with a status: checks and applies a status change.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public class StatusHandler {
	protected final StatefulMbo parent;

	public StatusHandler(StatefulMbo parent) {
		this.parent = parent;
	}

	public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException {
	}

	public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException {
	}
}
