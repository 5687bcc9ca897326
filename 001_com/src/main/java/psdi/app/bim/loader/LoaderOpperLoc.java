package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The operating locations of components: a location (BIMUSAGE OPERATING) made for a component under its space, which
 * the component's asset is then placed at. A component's operating location is the location of the component's
 * location id or with its model id.
 */
public class LoaderOpperLoc extends LoaderBase<ItemCOMPONENT, ModelLoaderBase> {
	private boolean _classify = true;

	public LoaderOpperLoc(LoaderComponent owner, ModelLoaderBase loader) {
		super(loader);
	}

	/** Whether operating locations take the component's classification. */
	public void setClassify(boolean classify) {
		_classify = classify;
	}

	public MboSetRemote getMboSet() throws RemoteException, MXException {
		MboSetRemote set = MXServer.getMXServer().getMboSet("LOCATIONS", getLoader().getUserInfo());
		set.setInsertOrg(getLoader().getOrgId());
		set.setInsertSite(getLoader().getSiteId());
		// "1=2" selects no rows, so the set starts empty and serves for adding; matchItem sets its
		// own where clause.
		set.setWhere("1=2");
		set.reset();
		return set;
	}

	/** Selects the component's operating location into the set; the location, or null. */
	public MboRemote matchItem(ItemCOMPONENT component, MboSetRemote locationSet) {
		try {
			SqlFormat sqlf;
			// The location id is tried first, then the model id; with neither, "1=2" matches
			// nothing and a new location is added.
			if (valueHasContent(component.getUniqueIdLoc())) {
				sqlf = new SqlFormat(getLoader().getUserInfo(), "siteid = :1 and location = :2");
				sqlf.setObject(2, "LOCATIONS", "LOCATION", component.getUniqueIdLoc());
			} else if (valueHasContent(component.getExternalIdentifier())) {
				sqlf = new SqlFormat(getLoader().getUserInfo(), "siteid = :1 and modelid = :2 and bimusage = 'OPERATING'");
				sqlf.setObject(2, "LOCATIONS", "MODELID", component.getExternalIdentifier());
			} else {
				sqlf = new SqlFormat(getLoader().getUserInfo(), "siteid = :1 and 1=2");
			}
			sqlf.setObject(1, "LOCATIONS", "SITEID", getLoader().getSiteId());
			locationSet.setWhere(sqlf.format());
			locationSet.reset();
			// Several matches raise no error here; the first location is used.
			return locationSet.getMbo(0);
		} catch (Exception e) {
			_logger.exception(component.getPageId(), component.getName(), e);
			return null;
		}
	}

	public MboRemote addItem(ItemCOMPONENT component, MboSetRemote locationSet) {
		ItemBaseRef parent = new ItemBaseRef(component);
		// The parent id is null when the component has no space, floor or facility reference.
		return addLocationItem(locationSet, component, parent.id, getOptions().getInitialAssetStatus());
	}

	/** Adds the component's operating location under the parent location. */
	public MboRemote addLocationItem(MboSetRemote locationSet, ItemCOMPONENT component, String parentId, String status) {
		try {
			MboRemote mbo = locationSet.add();
			// 2L is the access modifier that LoaderSpaces names NOACCESS.
			mbo.setValue("LOCATION", component.getUniqueId(), 2L);
			mbo.setValue("BIMUSAGE", "OPERATING", 2L);
			// Without an external identifier the model id is the unique id, so the location can
			// still be matched by model id.
			mbo.setValue("MODELID", valueHasContent(component.getExternalIdentifier()) ? component.getExternalIdentifier() : component.getUniqueId(), 2L);
			if (valueHasContent(status))
				mbo.setValue("STATUS", status, 2L);
			update(mbo, component);
			// The location is saved before the hierarchy row that refers to it is added.
			locationSet.save();
			LoaderSpaces.addToHierarchy(getLoader(), component.getUniqueId(), parentId);
			return mbo;
		} catch (Exception e) {
			_logger.exception(component.getPageId(), component.getName(), e);
			return null;
		}
	}

	public void update(MboRemote mbo, ItemCOMPONENT component) {
		setDescriptionValue(mbo, "DESCRIPTION", component.getName(), component);
		if (_classify)
			setClassification(mbo, getClassificationMgr().getClassification(component.getCategory(), "COMPONENT", component, true, true), component);
	}

	protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException {
		return mbo.getString("LOCATION");
	}

	/** The location a component's operating location goes under: its space, floor or facility. */
	private static final class ItemBaseRef {
		final String id;

		ItemBaseRef(ItemCOMPONENT component) {
			psdi.app.bim.parser.cobie.ItemBase parent = component.getSpaceReference() != null ? component.getSpaceReference()
					: component.getFloorReference() != null ? component.getFloorReference() : component.getFacilityReference();
			id = parent == null ? null : parent.getUniqueId();
		}
	}
}
