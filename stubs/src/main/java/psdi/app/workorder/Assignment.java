// Stand-in for the work order assignment business object: the finish date follows the schedule date and labor hours.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Assignment extends Mbo implements AssignmentRemote {
	public Assignment(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** FINISHDATE = SCHEDULEDATE + LABORHRS (calendar hours; shifts are not applied here). */
	public void calcFinishDate() throws MXException, RemoteException {
		if (isNull("SCHEDULEDATE")) {
			return;
		}
		Date start = getDate("SCHEDULEDATE");
		setValue("FINISHDATE", new Date(start.getTime() + (long) (getDouble("LABORHRS") * 3600000L)), NOACCESSCHECK);
	}
}
