package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** An object of an object structure (maxobject MAXINTOBJDETAIL): its included/excluded columns and their aliases. */
public class MaxIntObjectDetail extends Mbo implements MaxIntObjectDetailRemote {
	/** The alias info of this object as its structure built it (column name, alias name, duplicate flag). */
	private List<HashMap<String, Object>> aliasInfo;

	public MaxIntObjectDetail(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A new object belongs to the structure it is added to. */
	public void add() throws MXException, RemoteException {
		// Runs the base add first, then copies the structure name. Under any other owner the name
		// is left as the base add set it.
		super.add();
		MboRemote owner = getOwner();
		if (owner instanceof MaxIntObject) {
			setValue("intobjectname", owner.getString("intobjectname"), NOACCESSCHECK);
		}
	}

	/** Takes this object's alias info from its structure. */
	public void createNPAlias() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		// The alias info is set only under a MaxIntObject owner. Otherwise it is null, and
		// createAliasPersistentMbo writes nothing.
		aliasInfo = owner instanceof MaxIntObject ? ((MaxIntObject) owner).getAliasSetForObject(getInt("objectid")) : null;
	}

	/** Column name -> INCLUDE / EXCLUDE, from the structure's MAXINTOBJCOLS rows for this object. */
	Map<String, String> getIncludeExcludeCols() throws MXException, RemoteException {
		Map<String, String> cols = new HashMap<String, String>();
		MboSetRemote set = getMboSet("$INTOBJCOLS", "MAXINTOBJCOLS", "intobjectname=:intobjectname and objectname=:objectname");
		for (int i = 0; set.getMbo(i) != null; i++) {
			MboRemote col = set.getMbo(i);
			// Keys are upper-cased with Locale.ROOT, so they do not depend on the default locale.
			// Names differing only in case keep the last value.
			cols.put(col.getString("name").toUpperCase(Locale.ROOT), col.getString("intobjfldtype"));
		}
		return cols;
	}

	/** Column name -> alias name, from the MAXINTOBJALIAS rows of this object. */
	Map<String, String> getIntObjAlias() throws MXException, RemoteException {
		Map<String, String> aliases = new HashMap<String, String>();
		MboSetRemote set = getMboSet("$INTOBJALIAS", "MAXINTOBJALIAS", "intobjectname=:intobjectname and objectid=:objectid");
		for (int i = 0; set.getMbo(i) != null; i++) {
			MboRemote alias = set.getMbo(i);
			// Columns with no alias name are left out of the map.
			if (!alias.isNull("aliasname")) {
				aliases.put(alias.getString("name").toUpperCase(Locale.ROOT), alias.getString("aliasname"));
			}
		}
		return aliases;
	}

	/** Writes an alias row for each column of the alias info whose alias differs from its name. */
	void createAliasPersistentMbo() throws MXException, RemoteException {
		if (aliasInfo == null) {
			return;
		}
		Map<String, String> stored = getIntObjAlias();
		MboSetRemote set = getMboSet("$INTOBJALIAS", "MAXINTOBJALIAS", "intobjectname=:intobjectname and objectid=:objectid");
		for (HashMap<String, Object> info : aliasInfo) {
			String name = (String) info.get("columnname");
			String alias = (String) info.get("aliasname");
			// Skipped when there is no alias, when the alias equals the column name ignoring case,
			// or when it matches the stored alias exactly.
			if (alias == null || alias.equalsIgnoreCase(name) || alias.equals(stored.get(name))) {
				continue;
			}
			MboRemote row = null;
			// Finds an existing row by name ignoring case, so its alias is updated instead of
			// adding a second row.
			for (int i = 0; row == null && set.getMbo(i) != null; i++) {
				if (set.getMbo(i).getString("name").equalsIgnoreCase(name)) {
					row = set.getMbo(i);
				}
			}
			if (row != null) {
				row.setValue("aliasname", alias, NOACCESSCHECK);
				continue;
			}
			// The new row copies this object's keys, so it falls under the set's where clause.
			row = set.add();
			row.setValue("intobjectname", getString("intobjectname"), NOACCESSCHECK);
			row.setValue("objectid", getInt("objectid"), NOACCESSCHECK);
			row.setValue("objectname", getString("objectname"), NOACCESSCHECK);
			row.setValue("hierarchypath", getString("hierarchypath"), NOACCESSCHECK);
			row.setValue("name", name, NOACCESSCHECK);
			row.setValue("aliasname", alias, NOACCESSCHECK);
		}
	}
}
