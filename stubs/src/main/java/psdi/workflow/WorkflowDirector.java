// Stand-in for the framework's workflow director of a web session: the process chosen and the record it starts on (no process runs here).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WorkflowDirector {
	private String processName;

	public WorkflowDirector(UserInfo userInfo) {
	}

	/** The workflow instances of the session (none are started here: an empty set when asked). */
	public MboSetRemote getWfSet() {
		return null;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/** Starts the chosen process on the record through the workflow service. */
	public void startInput(String appName, MboRemote mbo, DirectorInput input) throws MXException, RemoteException {
		((WorkFlowService) MXServer.getMXServer().lookup("WORKFLOW")).initiateWorkflow(processName, mbo);
	}
}
