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

	public void initiateWorkflow(String processName, MboRemote mbo) throws MXException, RemoteException {
	}
}
