// Stand-in for the job plan business object's set (JOBPLAN).
package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class JobPlanSet extends MboSet implements JobPlanSetRemote {
	public JobPlanSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new JobPlan(ms);
	}
}
