// Stand-in for the location hierarchy business object (LOCHIERARCHY). A row added under a location takes its site and
// system, and the location as PARENT (relationship CHILDREN) or as LOCATION (others); a location is at most once in a
// system; disconnecting removes the location and those under it from the system.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class LocHierarchy extends Mbo implements LocHierarchyRemote {
	public LocHierarchy(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		if (owner == null || !owner.isBasedOn("LOCATIONS"))
			return;
		String relation = ((MboSet) getThisMboSet()).getRelationName();
		setValue("CHILDREN".equals(relation) ? "PARENT" : "LOCATION", owner.getString("LOCATION"), NOACCESSCHECK);
		setValue("SITEID", owner.getString("SITEID"), NOACCESSCHECK);
		setValue("ORGID", owner.getString("ORGID"), NOACCESSCHECK);
		if (owner.getString("SYSTEMID").length() > 0)
			setValue("SYSTEMID", owner.getString("SYSTEMID"), NOACCESSCHECK);
	}

	public void setValue(String attributeName, String value) throws MXException, RemoteException {
		if ("LOCATION".equalsIgnoreCase(attributeName) && getString("SYSTEMID").length() > 0) {
			SqlFormat sqlf = new SqlFormat(this, "location = :1 and systemid = :2 and siteid = :3");
			sqlf.setObject(1, "LOCHIERARCHY", "LOCATION", value);
			sqlf.setObject(2, "LOCHIERARCHY", "SYSTEMID", getString("SYSTEMID"));
			sqlf.setObject(3, "LOCHIERARCHY", "SITEID", getString("SITEID"));
			MboSetRemote existing = getMboSet("$inSystem", "LOCHIERARCHY", sqlf.format());
			if (!existing.isEmpty())
				throw new MXApplicationException("locations", "locInSystem", new String[] { value, getString("SYSTEMID") });
		}
		super.setValue(attributeName, value);
	}

	public void disconnectLocationAndChildrenFromSystem() throws MXException, RemoteException {
		SqlFormat sqlf = new SqlFormat(this, "systemid = :1 and siteid = :2 and location in (select location from locancestor where ancestor = :3 and systemid = :1 and siteid = :2)");
		sqlf.setObject(1, "LOCHIERARCHY", "SYSTEMID", getString("SYSTEMID"));
		sqlf.setObject(2, "LOCHIERARCHY", "SITEID", getString("SITEID"));
		sqlf.setObject(3, "LOCHIERARCHY", "LOCATION", getString("LOCATION"));
		MboSetRemote under = getMboSet("$under", "LOCHIERARCHY", sqlf.format());
		under.deleteAll();
		under.save();
		delete();
	}
}
