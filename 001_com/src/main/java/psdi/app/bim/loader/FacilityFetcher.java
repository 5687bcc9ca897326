package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.app.bim.product.BIMDesignSpecSetRemote;
import psdi.app.bim.product.BIMProductSetRemote;
import psdi.app.jobplan.JobPlanSetRemote;
import psdi.app.location.LocationSetRemote;
import psdi.app.pm.PMSetRemote;
import psdi.mbo.MaximoDDFactory;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.app.company.CompanySetRemote;
import psdi.app.item.ToolItemSetRemote;
import psdi.app.location.LocSystemSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Fetches the records of one facility of a site: the facility location, its floors and spaces (locations under it in
 * LOCANCESTOR whose BIMUSAGE is FLOOR or SPACE), the assets at its locations, the products of those assets, the job plans
 * of those products (BIMPRODUCTJOB) and the PMs of its assets and locations. A filter (a where clause, or "") narrows each set.
 */
public class FacilityFetcher {
	/**
	 * Locations whose LOCANCESTOR ancestor is the facility (:1) within the site (:2).
	 */
	private static final String UNDER_FACILITY = "location in (select location from locancestor where ancestor = :1 and siteid = :2)";
	/**
	 * The facility's assets: those at locations under it, in the same site.
	 */
	private static final String FACILITY_ASSETS = "siteid = :2 and " + UNDER_FACILITY;
	/**
	 * Products of the facility's assets, limited to the organization (:3); uses all three
	 * parameters.
	 */
	private static final String FACILITY_PRODUCTS = "orgid = :3 and productid in (select productid from asset where " + FACILITY_ASSETS + ")";

	private final String _facility;
	private final String _siteId;
	private final String _orgId;
	private final UserInfo _userInfo;

	public FacilityFetcher(MboRemote mbo, String facility) throws RemoteException, MXException {
		_facility = facility;
		_siteId = mbo.getString("SITEID");
		_orgId = mbo.getString("ORGID");
		_userInfo = mbo.getUserInfo();
	}

	protected String getSiteId() {
		return _siteId;
	}

	protected String getOrgId() {
		return _orgId;
	}

	protected UserInfo getUserInfo() {
		return _userInfo;
	}

	/** The server's value-list translator. */
	public Translate getTranslator() {
		try {
			return MaximoDDFactory.getInstance().getMaximoDD().getTranslator();
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The set of the object with the where clause (facility :1, site :2, organization :3) and the filter. */
	private MboSetRemote fetch(String objectName, String where, String filter) throws RemoteException, MXException {
		// All three parameters are bound on every call, so the shared clauses can be combined in
		// any query.
		SqlFormat sqlf = new SqlFormat(_userInfo, where);
		sqlf.setObject(1, "LOCATIONS", "LOCATION", _facility);
		sqlf.setObject(2, "LOCATIONS", "SITEID", _siteId);
		sqlf.setObject(3, "LOCATIONS", "ORGID", _orgId);
		MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, _userInfo);
		// The filter follows an unbracketed "and", so a filter with "or" needs its own brackets to
		// stay within the facility.
		set.setWhere(sqlf.format() + (filter == null || filter.length() == 0 ? "" : " and " + filter));
		// reset runs the query with the new where clause.
		set.reset();
		return set;
	}

	protected LocationSetRemote getFacilitySet(String filter) throws RemoteException, MXException {
		// The facility location alone.
		return (LocationSetRemote) fetch("LOCATIONS", "location = :1 and siteid = :2", filter);
	}

	protected LocationSetRemote getFloorSet(String filter) throws RemoteException, MXException {
		return (LocationSetRemote) fetch("LOCATIONS", "siteid = :2 and bimusage = 'FLOOR' and " + UNDER_FACILITY, filter);
	}

	protected LocationSetRemote getSpaceSet(String filter) throws RemoteException, MXException {
		return (LocationSetRemote) fetch("LOCATIONS", "siteid = :2 and bimusage = 'SPACE' and " + UNDER_FACILITY, filter);
	}

	protected AssetSetRemote getAssetSet(String filter) throws RemoteException, MXException {
		return (AssetSetRemote) fetch("ASSET", FACILITY_ASSETS, filter);
	}

	protected BIMProductSetRemote getProductSet(String filter) throws RemoteException, MXException {
		return (BIMProductSetRemote) fetch("BIMPRODUCT", FACILITY_PRODUCTS, filter);
	}

	protected BIMDesignSpecSetRemote getRequirementSet(String filter) throws RemoteException, MXException {
		// Design specifications are picked by the same product clause, matched on their own
		// product id and organization.
		return (BIMDesignSpecSetRemote) fetch("BIMDESIGNSPEC", FACILITY_PRODUCTS, filter);
	}

	protected JobPlanSetRemote getJobPlanSet(String filter) throws RemoteException, MXException {
		// Job plans are matched by job plan number through BIMPRODUCTJOB, with no site or
		// organization clause on the job plan itself.
		return (JobPlanSetRemote) fetch("JOBPLAN",
				"jpnum in (select jpnum from bimproductjob where productid in (select productid from bimproduct where " + FACILITY_PRODUCTS + "))", filter);
	}

	protected PMSetRemote getPMSet(String filter) throws RemoteException, MXException {
		// The brackets keep the site condition on both choices: a PM at a location under the
		// facility, or on an asset of it.
		return (PMSetRemote) fetch("PM", "siteid = :2 and (" + UNDER_FACILITY + " or assetnum in (select assetnum from asset where "
				+ FACILITY_ASSETS + "))", filter);
	}

	/** The companies of the facility's products and assets (manufacturer, vendor). */
	protected CompanySetRemote getCompaniesSet(String filter) throws RemoteException, MXException {
		// A company counts when it makes one of the facility's products, or makes or sells one of
		// its assets, within the organization.
		return (CompanySetRemote) fetch("COMPANIES", "orgid = :3 and (company in (select manufacturer from bimproduct where " + FACILITY_PRODUCTS
				+ ") or company in (select manufacturer from asset where " + FACILITY_ASSETS + ") or company in (select vendor from asset where "
				+ FACILITY_ASSETS + "))", filter);
	}

	/** The tools of the item set used by the job plans of the facility's products. */
	protected ToolItemSetRemote getToolsSet(String filter, String itemSetId) throws RemoteException, MXException {
		// Formatted on its own first, so its :1 already holds the item set before fetch binds :1
		// to the facility.
		SqlFormat sqlf = new SqlFormat(_userInfo, "itemsetid = :1 and itemtype = 'TOOL'");
		sqlf.setObject(1, "ITEM", "ITEMSETID", itemSetId);
		return (ToolItemSetRemote) fetch("TOOLITEM", sqlf.format() + " and itemnum in (select itemnum from jobtool where jpnum in (select jpnum from bimproductjob"
				+ " where productid in (select productid from bimproduct where " + FACILITY_PRODUCTS + ")))", filter);
	}

	/** The site's location systems other than the primary one that hold locations of the facility. */
	protected LocSystemSetRemote getSystemSet(String filter) throws RemoteException, MXException {
		// A system with no primary flag counts as not primary.
		return (LocSystemSetRemote) fetch("LOCSYSTEM", "siteid = :2 and (primarysystem is null or primarysystem <> 1) and systemid in (select systemid"
				+ " from lochierarchy where siteid = :2 and " + UNDER_FACILITY + ")", filter);
	}

	/** The facility's locations that are in a system map's system (a mapped system joins there). */
	protected LocationSetRemote getMappedSystemSet(String filter) throws RemoteException, MXException {
		// Only locations under the facility that are a connection location of a system map of the
		// site.
		return (LocationSetRemote) fetch("LOCATIONS", "siteid = :2 and " + UNDER_FACILITY + " and location in (select connectionlocation from"
				+ " bimsystemmap where siteid = :2)", filter);
	}
}
