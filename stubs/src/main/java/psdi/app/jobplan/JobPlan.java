// Stand-in for the job plan business object (JOBPLAN): a status change sets STATUS and STATUSDATE only.
package psdi.app.jobplan;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class JobPlan extends Mbo implements JobPlanRemote {
	public JobPlan(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException {
		setValue("STATUS", status, NOACCESSCHECK);
		if (getMboSetInfo().getAttribute("STATUSDATE") != null)
			setValue("STATUSDATE", asOfDate, NOACCESSCHECK);
	}
}
