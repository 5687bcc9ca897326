// Stand-in for the BIM project session business object (BIMSESSION): a plain record; PARENT is its project.
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class BIMSession extends Mbo implements BIMSessionRemote {
	public BIMSession(MboSet ms) throws RemoteException {
		super(ms);
	}

	public int getSessionType() throws MXException, RemoteException {
		return getInt("SESSIONTYPE");
	}

	public int getExportIdType() throws MXException, RemoteException {
		return getInt("EXPORTIDTYPE");
	}

	public MboSetRemote getMboSet(String name) throws MXException, RemoteException {
		if (!"PARENT".equalsIgnoreCase(name))
			return super.getMboSet(name);
		MboSetRemote set = MXServer.getMXServer().getMboSet("BIMPROJECT", getUserInfo());
		SqlFormat sqlf = new SqlFormat(getUserInfo(), "bimprojectid = :1");
		sqlf.setObject(1, "BIMPROJECT", "BIMPROJECTID", getString("BIMPROJECTID"));
		set.setWhere(sqlf.format());
		set.reset();
		return set;
	}
}
