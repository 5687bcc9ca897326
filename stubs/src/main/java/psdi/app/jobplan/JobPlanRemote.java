// Stand-in for the job plan business object's interface (JOBPLAN).
package psdi.app.jobplan;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface JobPlanRemote extends MboRemote {
	void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException;
}
