// Stand-in for the job plan business object's set interface (JOBPLAN).
package psdi.app.jobplan;

import psdi.mbo.MboSetRemote;

public interface JobPlanSetRemote extends MboSetRemote {
}
