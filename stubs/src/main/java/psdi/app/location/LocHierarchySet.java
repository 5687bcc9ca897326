// Stand-in for the location hierarchy business object's set (LOCHIERARCHY): saving new rows also writes the LOCANCESTOR
// rows of their location in the system (itself and the ancestors of its parent).
package psdi.app.location;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LocHierarchySet extends MboSet implements LocHierarchySetRemote {
	public LocHierarchySet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new LocHierarchy(ms);
	}

	public void save() throws MXException, RemoteException {
		List<MboRemote> added = new ArrayList<MboRemote>();
		for (int i = 0; getMbo(i) != null; i++)
			if (getMbo(i).toBeAdded() && !getMbo(i).toBeDeleted())
				added.add(getMbo(i));
		super.save();
		for (MboRemote h : added) {
			MboSetRemote ancestors = MXServer.getMXServer().getMboSet("LOCANCESTOR", getUserInfo());
			ancestors.setWhere("1=2");
			addAncestor(ancestors, h, h.getString("LOCATION"));
			if (h.getString("PARENT").length() > 0) {
				SqlFormat sqlf = new SqlFormat(getUserInfo(), "location = :1 and systemid = :2 and siteid = :3");
				sqlf.setObject(1, "LOCANCESTOR", "LOCATION", h.getString("PARENT"));
				sqlf.setObject(2, "LOCANCESTOR", "SYSTEMID", h.getString("SYSTEMID"));
				sqlf.setObject(3, "LOCANCESTOR", "SITEID", h.getString("SITEID"));
				MboSetRemote parents = MXServer.getMXServer().getMboSet("LOCANCESTOR", getUserInfo());
				parents.setWhere(sqlf.format());
				parents.reset();
				for (int i = 0; parents.getMbo(i) != null; i++)
					addAncestor(ancestors, h, parents.getMbo(i).getString("ANCESTOR"));
			}
			ancestors.save();
		}
	}

	private static void addAncestor(MboSetRemote ancestors, MboRemote h, String ancestor) throws MXException, RemoteException {
		MboRemote a = ancestors.add();
		a.setValue("LOCATION", h.getString("LOCATION"));
		a.setValue("ANCESTOR", ancestor);
		a.setValue("SYSTEMID", h.getString("SYSTEMID"));
		a.setValue("SITEID", h.getString("SITEID"));
		a.setValue("ORGID", h.getString("ORGID"));
	}
}
