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

	// crews of the assignment's crew type whose work zones (amcrewworkzone) are in the organization (zones of assets/locations are not modelled)
	public String getCrewWorkZoneWhere(String assetnum, String location, String siteid, String orgid) throws MXException, RemoteException {
		psdi.mbo.SqlFormat sf = new psdi.mbo.SqlFormat("amcrewtype = :1 and amcrew in (select amcrew from amcrewworkzone where orgid = :2)");
		sf.setObject(1, "AMCREW", "AMCREWTYPE", getString("AMCREWTYPE"));
		sf.setObject(2, "AMCREW", "ORGID", orgid);
		return sf.format();
	}
}
