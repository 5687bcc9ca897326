// Stand-in for the work order service (maxservice WORKORDER): finds an assignment by its id.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WOService extends AppService {
	public WOService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	/** The assignment of this id, in a set of its own (null when there is none). */
	public MboRemote getAssingment(String assignmentId, UserInfo ui) throws MXException, RemoteException {
		MboSetRemote set = mxServer.getMboSet("ASSIGNMENT", ui);
		SqlFormat sqf = new SqlFormat("assignmentid = :1");
		sqf.setLong(1, Long.parseLong(assignmentId));
		set.setWhere(sqf.format());
		return set.getMbo(0);
	}
}
