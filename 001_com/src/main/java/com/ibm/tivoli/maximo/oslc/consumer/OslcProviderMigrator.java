/*
 * Migrates an OSLC provider's configuration by building per-object where clauses from the cached
 * provider and its interactions, writing them into the OSLCPROVIDER data-migration package
 * definition, then extracting a package and distributing it. migrateProvider creates an
 * integration context. buildDMWhereClause, through buildChildrenWhereClause, stores child-object
 * filters in that context as the "osfilter" property, and migrate destroys the context in its
 * finally block. providerInfo is shared state: migrateProvider sets it and buildDMWhereClause
 * reads it. Package definitions are read in the transaction given to the constructor.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import psdi.dm.DMPackageDef;
import psdi.dm.pkg.DMPackage;
import psdi.iface.mic.IntegrationContext;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class OslcProviderMigrator {

	public static final String OSLC_PROVIDER_GROUP = "OSLCPROVIDER";
	public static final String OSLC_PROVIDER_PKGDEF = "OSLCPROVIDER";

	MaximoDD maximoDD = null;
	/**
	 * Must be set by migrateProvider before buildDMWhereClause runs, since that method reads it
	 * without a null check.
	 */
	OslcProviderInfo providerInfo = null;
	UserInfo ui = null;
	/**
	 * getPackageDef attaches every DMPACKAGEDEF set it opens to this transaction.
	 */
	MXTransaction mxTrans = null;

	public static final MXLogger OSLCLOGGER = OslcUtils.getLogger();

	public OslcProviderMigrator(MXTransaction trans, UserInfo userInfo) throws MXException, RemoteException {
		maximoDD = MXServer.getMXServer().getMaximoDD();
		ui = userInfo;
		this.mxTrans = trans;
	}

	public void migrateProvider(String name) throws MXException, RemoteException {
		// Created first because buildChildrenWhereClause writes the osfilter property into the
		// current context; migrate removes the context in its finally block, whether it succeeds
		// or fails.
		IntegrationContext.createCurrentContext();

		providerInfo = OslcProviderCache.getInstance().getProvider(name);
		if (providerInfo == null) {
			String[] params = { name };
			throw new MXApplicationException("oslc", "invalidoslcprovider", params);
		}

		Map<String, String> intWhereMap = buildDMWhereClause();

		migrate(OSLC_PROVIDER_GROUP, OSLC_PROVIDER_PKGDEF, intWhereMap);
	}

	/**
	 * Writes the where clauses, adds a DMPACKAGE row and extracts data into it, then looks the
	 * package up again by name and distributes it to all of its distribution rows.
	 */
	public void migrate(String groupName, String defName, Map<String, String> whereMap) throws MXException, RemoteException {

		try {
			MboRemote packageDef = getPackageDef(defName);

			// setDMWhereClause saves the transaction, so the new clauses are stored before the
			// extraction below runs.
			setDMWhereClause(packageDef, groupName, defName, whereMap);

			MboSetRemote packageSet = packageDef.getMboSet("DMPACKAGE");
			MboRemote pkg = packageSet.add();

			((DMPackageDef) packageDef).extractPkgData(pkg);
			String packageName = pkg.getString("package");

			// Opens the definition in a fresh set and queries DMPACKAGE by the extracted package
			// name to find the package just created.
			MboRemote newPackageDef = getPackageDef(defName);
			MboSetRemote newPackageSet = newPackageDef.getMboSet("DMPACKAGE");
			SqlFormat sqf = new SqlFormat("package=:1");
			sqf.setObject(1, "DMPACKAGE", "package", packageName);

			newPackageSet.setWhere(sqf.format());
			MboRemote newPkg = newPackageSet.moveFirst();
			// With no matching row the method returns without distributing and writes only a debug
			// message.
			if (newPkg == null) {
				if (OSLCLOGGER.isDebugEnabled())
					OSLCLOGGER
							.debug("No distribution is created for the package definition. Package is not distribute. Please create distribution and ditribute package manually");
				return;
			}
			MboSetRemote destSet = newPkg.getMboSet("DMPKGDIST");
			// Every distribution row is selected before distributePackage is called; an empty set
			// is left unselected.
			if (!destSet.isEmpty()) {
				destSet.selectAll();
			}

			((DMPackage) newPkg).distributePackage();
		} finally {
			IntegrationContext.destroyCurrentContext();
		}

	}

	/**
	 * Returns a map from integration object name to where clause. Any object for which nothing was
	 * found gets "1=2", which matches no rows, so that object exports nothing. Example: two
	 * interactions, both with app WO and relations R1/O1 and R2/O2, where only the second has map
	 * option OPT, give DMMAXAPPS "(app='WO')", DMMAXRELATIONSHIP "(name='R1' and parent='O1') or
	 * (name='R2' and parent='O2')" and SIGOPTION "(app='WO' and optionname='OPT')".
	 */
	public Map<String, String> buildDMWhereClause() throws MXException, RemoteException {
		Map<String, String> whereMap = new HashMap<String, String>();

		// End point where clause
		String endPointName = providerInfo.getEndPointName();
		if (endPointName != null && !endPointName.equals("")) {
			whereMap.put("DMMAXENDPOINT", "endpointname = '" + endPointName + "'");
		} else {
			// Set to dummy value
			whereMap.put("DMMAXENDPOINT", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("End point where clause " + whereMap.get("DMMAXENDPOINT"));

		// Provider and interaction where clauses
		whereMap.put("DMOSLCPROVIDER", "providerName = '" + providerInfo.getProviderName() + "'");
		whereMap.put("DMOSLCINTERACTION", "providerName = '" + providerInfo.getProviderName() + "'");

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Interaction where clause " + whereMap.get("DMOSLCINTERACTION"));

		// Loop thru all the OSLCINTERACTION
		boolean firstKey = true;
		boolean firstOption = true;
		boolean firstAuth = true;
		boolean hasPresent = false;
		StringBuffer relationBuf = new StringBuffer();
		StringBuffer appBuf = new StringBuffer();
		StringBuffer presentBuf = new StringBuffer();
		StringBuffer optionBuf = new StringBuffer();
		StringBuffer authBuf = new StringBuffer();
		StringBuffer groupBuf = new StringBuffer();
		Set<String> appSet = new HashSet<String>();
		Set<String> presentSet = new HashSet<String>();

		String key = null;
		Iterator itr = null;

		// Clause order follows the map's iteration order, which does not change the result of the
		// OR.
		Map<String, OslcInteractionInfo> interactionList = OslcInteractionCache.getInstance().getAllInteractionsForProvider(
				providerInfo.getProviderName());
		if (interactionList != null && !interactionList.isEmpty()) {
			OslcInteractionInfo interactionInfo = null;
			itr = interactionList.keySet().iterator();
			while (itr.hasNext()) {
				key = (String) itr.next();
				interactionInfo = interactionList.get(key);

				// Build app maxapp where clause
				if (!appSet.contains(interactionInfo.getAppName())) {
					if (!firstKey) {
						appBuf.append(" or ");
					}
					appBuf.append("(app='");
					appBuf.append(interactionInfo.getAppName());
					appBuf.append("')");
				}

				// Build relationship where clause
				if (!firstKey) {
					relationBuf.append(" or ");
				}

				relationBuf.append("(name='");
				relationBuf.append(interactionInfo.getLinkRelation());
				relationBuf.append("' and parent='");
				relationBuf.append(interactionInfo.getAppObject());
				relationBuf.append("')");

				// Only interactions with a map option contribute to SIGOPTION, APPLICATIONAUTH and
				// MAXGROUP.
				if (interactionInfo.getMapOption() != null) {
					// Build optionname where clause
					if (!firstOption) {
						optionBuf.append(" or ");
					}
					optionBuf.append("(app='");
					optionBuf.append(interactionInfo.getAppName());
					optionBuf.append("' and optionname='");
					optionBuf.append(interactionInfo.getMapOption());
					optionBuf.append("')");

					// Build AppAuth & Group where clause
					firstAuth = getAppAuth(interactionInfo, authBuf, groupBuf, firstAuth);

					// set first flag to false
					firstOption = false;
				}

				// Build Presentation where clause
				if ((interactionInfo.getTabName() != null) && presentSet.add(interactionInfo.getAppName())) {
					if (hasPresent) {
						presentBuf.append(" or ");
					}
					presentBuf.append("(app='");
					presentBuf.append(interactionInfo.getAppName());
					presentBuf.append("')");
					hasPresent = true;
				}

				firstKey = false;
				appSet.add(interactionInfo.getAppName());
			}
		}

		// Validate Relationship
		if (relationBuf.toString() != null && !relationBuf.toString().equals("")) {
			whereMap.put("DMMAXRELATIONSHIP", relationBuf.toString());
		} else {
			whereMap.put("DMMAXRELATIONSHIP", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Relationship where clause " + whereMap.get("DMMAXRELATIONSHIP"));

		// Update maxapps whereclause
		if (appBuf.toString() != null && !appBuf.toString().equals("")) {
			whereMap.put("DMMAXAPPS", appBuf.toString());
		} else {
			whereMap.put("DMMAXAPPS", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Maxapps where clause " + whereMap.get("DMMAXAPPS"));

		// Update MAXGROUPS where clause
		if (groupBuf.toString() != null && !groupBuf.toString().equals("")) {
			whereMap.put("DMMAXGROUP", groupBuf.toString());
		} else {
			whereMap.put("DMMAXGROUP", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("MaxGroup where clause " + whereMap.get("DMMAXGROUP"));

		// Child-object clauses go into the integration context, not into the returned map.
		buildChildrenWhereClause(authBuf.toString(), optionBuf.toString(), presentBuf.toString());

		return whereMap;
	}

	/**
	 * Builds filters for child objects and stores them under "FILTERMBO" in the current context's
	 * osfilter property, replacing any earlier value. A current context must already exist.
	 */
	public void buildChildrenWhereClause(String authWhere, String optionWhere, String presentWhere) throws MXException, RemoteException {
		Map<String, String> whereMap = new HashMap<String, String>();

		if (authWhere != null && !authWhere.equals("")) {
			whereMap.put("APPLICATIONAUTH", authWhere);
		} else {
			whereMap.put("APPLICATIONAUTH", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Application where clause " + whereMap.get("APPLICATIONAUTH"));

		// These child objects are always filtered down to no rows.
		whereMap.put("SITEAUTH", "1=2");
		whereMap.put("GLAUTH", "1=2");
		whereMap.put("SECURITYRESTRICT", "1=2");
		whereMap.put("GRPREASSIGNAUTH", "1=2");
		whereMap.put("L_MAXAPPS", "1=2");
		whereMap.put("L_SIGOPTION", "1=2");
		whereMap.put("APPDOCTYPE", "1=2");

		if (presentWhere != null && !presentWhere.equals("")) {
			whereMap.put("MAXPRESENTATION", presentWhere);
			// MAXLABELS uses the same per-app clause as MAXPRESENTATION.
			whereMap.put("MAXLABELS", presentWhere);

		} else {
			whereMap.put("MAXPRESENTATION", "1=2");
			whereMap.put("MAXLABELS", "1=2");
			whereMap.put("L_MAXLABELS", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Presentataion where clause " + whereMap.get("MAXPRESENTATION"));

		// Update SIGOPTION where clause
		if (optionWhere != null && !optionWhere.equals("")) {
			whereMap.put("SIGOPTION", optionWhere);
		} else {
			whereMap.put("SIGOPTION", "1=2");
		}

		if (OSLCLOGGER.isDebugEnabled())
			OSLCLOGGER.debug("Sigoption where clause " + whereMap.get("SIGOPTION"));

		whereMap.put("MAXHANDLER", "1=2");
		Map<String, Map<String, String>> skipKeys = new HashMap<String, Map<String, String>>();
		skipKeys.put("FILTERMBO", whereMap);

		// Set the object filter in the integration context
		IntegrationContext.getCurrentContext().setProperty("osfilter", skipKeys);

	}

	/**
	 * Requires exactly one configuration group, named groupName, and otherwise throws onlyonegroup
	 * or wronggroup. Matched keys are removed from the caller's map, so the map holds only the new
	 * objects afterwards.
	 */
	public void setDMWhereClause(MboRemote packageDef, String groupName, String defName, Map<String, String> whereMap) throws MXException,
			RemoteException {
		MboSetRemote pkgCfgGroupDefSet = packageDef.getMboSet("DMPKGCFGGRPDEF");
		if (pkgCfgGroupDefSet.isEmpty() || (pkgCfgGroupDefSet.getSize() > 1)) {
			String[] params = { defName };
			throw new MXApplicationException("iface", "onlyonegroup", params);
		}
		MboRemote pkgCfgGroupDef = pkgCfgGroupDefSet.moveFirst();
		if (!pkgCfgGroupDef.getString("cfgobjgroup").equals(groupName)) {
			String[] params = { groupName, defName };
			throw new MXApplicationException("iface", "wronggroup", params);
		}
		MboSetRemote pkgCfgObjDetailSet = pkgCfgGroupDef.getMboSet("DMPKGCFGOBJDEF");
		MboRemote pkgCfgObjDetail = null;
		if (!pkgCfgObjDetailSet.isEmpty()) {
			// getMbo returns null past the last row, which ends the loop.
			for (int j = 0; (pkgCfgObjDetail = pkgCfgObjDetailSet.getMbo(j)) != null; j++) {
				String intObjectName = pkgCfgObjDetail.getString("cfgobject");
				String where = whereMap.get(intObjectName);
				if (where != null && !where.equals("")) {
					pkgCfgObjDetail.setValue("whereclause", where);
				} else {
					// An object already in the definition that has no entry in the map gets its
					// clause cleared.
					pkgCfgObjDetail.setValueNull("whereclause");
				}

				// Remove value from whereMap
				whereMap.remove(intObjectName);
			}
		}

		if (!whereMap.isEmpty()) {
			Iterator itr = whereMap.keySet().iterator();
			while (itr.hasNext()) {
				String intObjectName = (String) itr.next();
				pkgCfgObjDetail = pkgCfgObjDetailSet.add();
				pkgCfgObjDetail.setValue("cfgobject", intObjectName);
				pkgCfgObjDetail.setValue("whereclause", whereMap.get(intObjectName));
			}
		}

		pkgCfgObjDetailSet.getMXTransaction().save();

	}

	/**
	 * Adds one term per APPLICATIONAUTH row for the app and option. Example: WO/OPT with groups G1
	 * and G2 gives groupBuf "(groupname='G1') or (groupname='G2')" and matching authBuf terms that
	 * include the app and option. Returns false once any row is found, and returns the flag
	 * unchanged when none are.
	 */
	private boolean getAppAuth(OslcInteractionInfo interactionInfo, StringBuffer authBuf, StringBuffer groupBuf, boolean firstAuth)
			throws RemoteException, MXException {
		MboSetRemote existAuth = MXServer.getMXServer().getMboSet("APPLICATIONAUTH", ui);
		SqlFormat sqf = new SqlFormat(ui, "app = :1 and optionname = :2");
		sqf.setObject(1, "APPLICATIONAUTH", "APP", interactionInfo.getAppName());
		sqf.setObject(2, "APPLICATIONAUTH", "OPTIONNAME", interactionInfo.getMapOption());

		existAuth.setWhere(sqf.format());

		if (!existAuth.isEmpty()) {
			// Puts a separator before this batch when an earlier call has already written terms.
			if (!firstAuth) {
				authBuf.append(" or ");
				groupBuf.append(" or ");
			}
			firstAuth = false;
			MboRemote authMbo = null;
			for (int j = 0; (authMbo = existAuth.getMbo(j)) != null; j++) {
				if (j > 0) {
					groupBuf.append(" or ");
					authBuf.append(" or ");
				}

				// Build the Maxgroup where clause
				groupBuf.append("(groupname='");
				groupBuf.append(authMbo.getString("groupname"));
				groupBuf.append("')");

				// Build the Application Auth where clause
				authBuf.append("(app='");
				authBuf.append(interactionInfo.getAppName());
				authBuf.append("' and optionname='");
				authBuf.append(interactionInfo.getMapOption());
				authBuf.append("' and groupname='");
				authBuf.append(authMbo.getString("groupname"));
				authBuf.append("')");
			}

		}
		return firstAuth;
	}

	/**
	 * Throws dmpackdefmissing when no definition has the given name.
	 */
	private MboRemote getPackageDef(String defName) throws RemoteException, MXException {
		MboSetRemote pkgDefSet = MXServer.getMXServer().getMboSet("DMPACKAGEDEF", ui);
		pkgDefSet.setMXTransaction(this.mxTrans);
		SqlFormat sqf1 = new SqlFormat("pkgdefname=:1");
		sqf1.setObject(1, "DMPACKAGEDEF", "pkgdefname", defName);
		pkgDefSet.setWhere(sqf1.format());
		MboRemote packageDef = pkgDefSet.moveFirst();
		if (packageDef == null) {
			String[] params = { defName };
			throw new MXApplicationException("iface", "dmpackdefmissing", params);
		}
		return packageDef;
	}

}
