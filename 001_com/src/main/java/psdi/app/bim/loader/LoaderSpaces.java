/*
 * Reads and writes LOCATIONS through one set that getMboSet opens empty with the project's insert
 * organization and site; matchItem re-queries that same set for each item, so it holds only the
 * current item's matches. A new location is saved before addToHierarchy adds its LOCHIERARCHY row,
 * and the operating-location loader reuses addToHierarchy for the locations it adds.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.ItemSpaces;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Loads the FACILITY, FLOOR and SPACE pages as locations (BIMUSAGE the page) of the site's primary location system:
 * the facility under the project's owning location, a floor under its facility, a space under its floor. A location
 * matches by its model id (the item's external identifier) or, without one, by its name (description) and usage.
 */
public class LoaderSpaces extends LoaderBase<ItemSpaces, ModelLoaderBase> {
	public LoaderSpaces(ModelLoaderBase loader) {
		super(loader);
	}

	public MboSetRemote getMboSet() throws RemoteException, MXException {
		MboSetRemote set = MXServer.getMXServer().getMboSet("LOCATIONS", getLoader().getUserInfo());
		set.setInsertOrg(getLoader().getOrgId());
		set.setInsertSite(getLoader().getSiteId());
		// 1=2 selects no rows, so the set starts empty and takes adds until matchItem gives it a
		// real where clause.
		set.setWhere("1=2");
		set.reset();
		return set;
	}

	public MboRemote matchItem(ItemSpaces item, MboSetRemote set) throws ExceptionLoaderMultipleMatch {
		try {
			SqlFormat sqlf;
			if (valueHasContent(item.getExternalIdentifier())) {
				sqlf = new SqlFormat(getLoader().getUserInfo(), "siteid = :1 and modelid = :2");
				sqlf.setObject(2, "LOCATIONS", "MODELID", item.getExternalIdentifier());
			} else {
				// Without a model id the upper-cased name is compared with upper(description) and
				// the usage must equal the page id, so a FLOOR named "Level 1" never matches a
				// SPACE of that name.
				sqlf = new SqlFormat(getLoader().getUserInfo(), "siteid = :1 and upper(description) = :2 and bimusage = :3");
				sqlf.setObject(2, "LOCATIONS", "DESCRIPTION", item.getName().toUpperCase());
				sqlf.setObject(3, "LOCATIONS", "BIMUSAGE", item.getPageId());
			}
			sqlf.setObject(1, "LOCATIONS", "SITEID", getLoader().getSiteId());
			set.setWhere(sqlf.format());
			set.reset();
			// A second row throws with reason 1 for a model-id match or 2 for a name match;
			// loadPage logs it as multiple-match and skips the item.
			if (set.count() > 1)
				throw new ExceptionLoaderMultipleMatch(valueHasContent(item.getExternalIdentifier()) ? 1 : 2);
			return set.getMbo(0);
		} catch (ExceptionLoaderMultipleMatch e) {
			throw e;
		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
			return null;
		}
	}

	public MboRemote addItem(ItemSpaces item, MboSetRemote set) {
		try {
			// A facility has no parent space and goes under the project's PARENTLOC; a floor or
			// space goes under its parent item's unique id.
			String parent = item.getParentSpace() == null ? getLoader().getProjectLocation() : item.getParentSpace().getUniqueId();
			MboRemote mbo = set.add();
			mbo.setValue("LOCATION", item.getUniqueId(), NOACCESS);
			mbo.setValue("BIMUSAGE", item.getPageId(), NOACCESS);
			mbo.setValue("MODELID", valueHasContent(item.getExternalIdentifier()) ? item.getExternalIdentifier() : item.getUniqueId(), NOACCESS);
			update(mbo, item);
			// The location is saved in its own set before its hierarchy row is added in a separate
			// set.
			set.save();
			addToHierarchy(getLoader(), item.getUniqueId(), parent);
			return mbo;
		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
			return null;
		}
	}

	public void update(MboRemote mbo, ItemSpaces item) {
		setDescriptionValue(mbo, "DESCRIPTION", item.getName(), item);
		setClassification(mbo, getClassificationMgr().getClassification(item.getCategory(), item.getPageId(), item, true, true), item);
	}

	protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException {
		return mbo.getString("LOCATION");
	}

	private static final long NOACCESS = 2L;

	/**
	 * Puts the location under its parent in the site's primary system (a LOCHIERARCHY row; the hierarchy keeps the
	 * location's LOCANCESTOR rows).
	 */
	static void addToHierarchy(ModelLoaderBase loader, String location, String parent) throws RemoteException, MXException {
		MXServer server = MXServer.getMXServer();
		// primarysystem = 1 picks the site's primary location system; without one an
		// MXApplicationException is thrown and no hierarchy row is added.
		SqlFormat sqlf = new SqlFormat(loader.getUserInfo(), "siteid = :1 and primarysystem = 1");
		sqlf.setObject(1, "LOCSYSTEM", "SITEID", loader.getSiteId());
		MboSetRemote systems = server.getMboSet("LOCSYSTEM", loader.getUserInfo());
		String systemId;
		try {
			systems.setWhere(sqlf.format());
			systems.reset();
			MboRemote system = systems.getMbo(0);
			if (system == null)
				throw new psdi.util.MXApplicationException("bimimport", "no-primary-system", new String[] { loader.getSiteId() });
			systemId = system.getString("SYSTEMID");
		} finally {
			// Closed in finally so the set is released even when no primary system is found.
			systems.close();
		}

		MboSetRemote hierarchy = server.getMboSet("LOCHIERARCHY", loader.getUserInfo());
		try {
			// An empty set used only to add this one row for the location under its parent.
			hierarchy.setWhere("1=2");
			MboRemote h = hierarchy.add();
			h.setValue("LOCATION", location);
			h.setValue("PARENT", parent);
			h.setValue("SYSTEMID", systemId);
			h.setValue("SITEID", loader.getSiteId());
			h.setValue("ORGID", loader.getOrgId());
			hierarchy.save();
		} finally {
			hierarchy.close();
		}
	}
}
