// Stand-in for the server framework's workflow service: starting a process (none runs here).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WorkFlowService extends AppService implements WorkFlowServiceRemote {
	public WorkFlowService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public psdi.util.logging.MXLogger getWFLogger() {
		return psdi.util.logging.MXLoggerFactory.getLogger("maximo.service.WORKFLOW");
	}

	/** The workflow logger (the same for every record here). */
	public psdi.util.logging.MXLogger getWFLogger(psdi.mbo.Mbo mbo) {
		return getWFLogger();
	}

	/**
	 * Empty body: no process starts and no instance is made, unlike the real service, which starts
	 * the named process on the record.
	 */
	public void initiateWorkflow(String processName, MboRemote mbo) throws MXException, RemoteException {
	}

	// stand-in: the assignment becomes COMPLETE and the memo is kept as a WFTRANSACTION of the instance; the
	// process itself does not move on here
	public void completeAssignment(WFAssignment assign, String memo, boolean accepted) throws psdi.util.MXException, RemoteException {
		assign.setValue("ASSIGNSTATUS", "COMPLETE", 11L);
		psdi.mbo.MboSetRemote trans = assign.getMboSet("$mbo5trans", "WFTRANSACTION", "wfid = :wfid");
		MboRemote t = trans.add();
		t.setValue("WFID", assign.getLong("WFID"), 11L);
		t.setValue("TRANSDATE", getMXServer().getDate(), 11L);
		t.setValue("MEMO", memo == null ? (accepted ? "accepted" : "rejected") : memo, 11L);
		assign.getThisMboSet().save();
	}

	// the workflow instances on the record (WFINSTANCE rows of its table and id)
	public WFInstanceSetRemote getActiveInstances(MboRemote mbo) throws MXException, RemoteException {
		WFInstanceSetRemote set = (WFInstanceSetRemote) getMXServer().getMboSet("WFINSTANCE", mbo.getUserInfo());
		psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat("ownertable = :1 and ownerid = :2");
		sqf.setObject(1, "WFINSTANCE", "OWNERTABLE", mbo.getName());
		sqf.setLong(2, mbo.getUniqueIDValue());
		set.setWhere(sqf.format());
		return set;
	}
}
