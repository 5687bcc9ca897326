/*
 * Maintains a map configuration record. It checks that an active map shares no site with another
 * active map, and it carries delete and undelete through to the dependent record sets. A new
 * record is seeded with default service endpoints, symbology, map tips with menu items, and linear
 * layers, and a duplicate gets no MAPNAME and is left inactive. Static helpers find the active map
 * for a user's insert site, or a map by name and site, and test installation markers against
 * license keys. The map-tip menu domain set sits in a field shared by copyMapTips and
 * setMLValuesForMapTipDefault. The parsed symbology JSON is cached in a field on first use and
 * reused by later calls.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.mapman.app.maptips.MapTipSetRemote;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import psdi.dm.util.DMUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

/**
 * The Class MapManager.
 */
public class MapManager extends Mbo implements MapManagerRemote
{
	/** The Constant ASSET_RELATIONSHIP. **/
	private final String ASSET_RELATIONSHIP = "ASSET";
	
	/** MapTipMenu domain MboSet. **/
	private MboSetRemote mapTipMenuDomainSet = null;
	
	/** JSON Object containing the contents of the symbology configuration. **/
	private JSONObject symbologyConfiguration = null;
	
	/**
	 * Constructor.
	 * @param ms Ms.
	 * @throws RemoteException Exc.
	 */
	public MapManager(MboSet ms) throws RemoteException
	{
		super(ms);
	}
	
	/** HashSet to store fields to be skipped during duplicate. */
	private static HashSet<String> skipFields = new HashSet<String>();
	
	/** To indicate whether HashSet skipFields is loaded. */
	private static boolean isHashSetLoaded = false;
	
	/**
	 * Rejects an active map whose sites are already used by another active map.
	 */
	@Override
	public void appValidate() throws MXException, RemoteException
	{
		// The base validation runs first, so its errors are raised before the site-conflict query
		// is built.
		super.appValidate();
		// When DMUtil reports an MEA transaction, validation stops after the base checks and no
		// site conflicts are looked for.
		if (DMUtil.inMEATransaction())
		{
			return;
		}
		// Only active maps are checked, so inactive maps may share sites with anything.
		if (this.getBoolean("ACTIVE"))
		{
			MboSetRemote mapSitesSet = getMboSet("MAPSITES");

			if (!mapSitesSet.isEmpty())
			{

				StringBuffer sites = new StringBuffer();
				Vector<String> siteIds = new Vector<String>();
				MboRemote mapSite = null;
				boolean alreadyActive = false;
				// A new record never counts as already active. An existing record counts as
				// already active only when ACTIVE was not modified, meaning it stays active rather
				// than being switched on now.
				if (toBeAdded())
				{
					alreadyActive = false;
				} else
				{
					alreadyActive = !getMboValue("ACTIVE").isModified();
				}
				boolean isMobleChanged = false;
				// ISMOBILE may not exist in the data dictionary
				if (this.getThisMboSet().getMboSetInfo().getAttribute("ISMOBILE") != null)
				{
					isMobleChanged = this.getMboValue("ISMOBILE").isModified();
				}
				// Rows marked for deletion are skipped. For an already active map only newly added
				// sites are checked, or every site when ISMOBILE changed. For a new or newly
				// activated map every site is checked.
				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					if (!mapSite.toBeDeleted())
					{
						if (alreadyActive)
						{
							if (mapSite.isNew() || isMobleChanged)
							{
								siteIds.add(mapSite.getString("SITEID"));
							}
						} else
						{
							siteIds.add(mapSite.getString("SITEID"));
						}
					}
				}

				if (!siteIds.isEmpty())
				{
					// One bind marker per collected site. For three sites this builds ":1,:2,:3,"
					// and the trailing comma is then removed.
					StringBuffer sitePlaceholders = new StringBuffer();
					for (int i = 1; i <= siteIds.size(); i++)
					{
						sitePlaceholders.append(":").append(i).append(",");
					}
					sitePlaceholders.deleteCharAt(sitePlaceholders.length() - 1);
					boolean isMobile = false;
					// The query finds MAPSITES rows on the collected sites that belong to an
					// active map. When ISMOBILE exists only maps with the same mobile flag match,
					// so a mobile map and a non-mobile map may share a site.
					String sqlFormatStr = "siteid in (" + sitePlaceholders.toString()
							+ ") and mapname in (select mapname from mapmanager where active=:yes";
					// ISMOBILE may not exist in the data dictionary
					if (this.getThisMboSet().getMboSetInfo().getAttribute("ISMOBILE") != null)
					{
						isMobile = this.getBoolean("ISMOBILE");
						sqlFormatStr += " and ismobile=" + (isMobile ? 1 : 0);
					}

					// The map name takes the marker after the site markers, for example :4 with
					// three sites, so this map's own site rows are excluded.
					int mapNameIndex = siteIds.size() + 1;
					sqlFormatStr += " and mapname not in (:" + mapNameIndex + "))";
					SqlFormat sqlf = new SqlFormat(getUserInfo(), sqlFormatStr);
					for (int i = 0; i < siteIds.size(); i++)
					{
						// Bind indices start at 1 to match the markers built above.
						sqlf.setObject(i + 1, "MAPSITES", "SITEID", siteIds.get(i));
					}
					sqlf.setObject(mapNameIndex, "MAPMANAGER", "MAPNAME", this.getString("MAPNAME"));
					MboSetRemote resultMboSet = getMboSet("$mapsites_tmp", "MAPSITES", sqlf.format());
					if (!resultMboSet.isEmpty())
					{
						sites = new StringBuffer();
						// Conflicting SITEIDs are joined with commas, for example "A,B". The
						// result set is closed and cleaned up before the exception is thrown.
						for (int i = 0; (mapSite = resultMboSet.getMbo(i)) != null; i++)
						{
							sites.append(mapSite.getString("SITEID")).append(",");
						}
						sites.deleteCharAt(sites.length() - 1);
						resultMboSet.close();
						resultMboSet.cleanup();

						// The message key is chosen by the mobile flag so the error names the
						// right kind of map.
						if (isMobile)
						{
							throw new MXApplicationException("mapman", "duplicatemobileactivesite", new Object[]
							{ sites.toString() });
						} else
						{
							throw new MXApplicationException("mapman", "duplicateactivesite", new Object[]
							{ sites.toString() });
						}
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the map together with its dependent records.
	 */
	@Override
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// The base delete marks this record first, and its dependents follow.
		super.delete(accessModifier);
		// ISMOBILE may not exist in the data dictionary
		if (this.getMboSetInfo().getAttribute("ISMOBILE") != null)
		{
			// When ISMOBILE exists, each site's OSLCOFFLINEAREA records are deleted with the
			// caller's access modifier, before the sites themselves are deleted with the fixed
			// modifier.
			MboSetRemote mapSitesSet = getMboSet("MAPSITES");

			if (!mapSitesSet.isEmpty())
			{
				MboRemote mapSite;
				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					mapSite.getMboSet("OSLCOFFLINEAREA").deleteAll(accessModifier);
				}
			}
		}
		// Dependents are deleted with modifier 2L, not accessModifier. The two spatial service
		// sets are handled only when isSpatialInstalled returns true, and that method queries
		// MAXVARS and the license keys on each call.
		getMboSet("MAPSITES").deleteAll(2L);
		getMboSet("MAPTIP").deleteAll(2L);
		getMboSet("LINEARLAYER").deleteAll(2L);
		getMboSet("LINEARAPPLAYER").deleteAll(2L);
		if (isSpatialInstalled())
		{
			getMboSet("PLUSSMAPSERVICE").deleteAll(2L);
			getMboSet("PLUSSGEOCODESERVICE").deleteAll(2L);
		}
	}
	
	/**
	 * Undeletes the map together with its dependent records.
	 */
	@Override
	public void undelete() throws MXException, RemoteException
	{
		// Undelete follows the same order and conditions as delete, so the record and its
		// dependents come back together.
		super.undelete();
		// ISMOBILE may not exist in the data dictionary
		if (this.getMboSetInfo().getAttribute("ISMOBILE") != null)
		{
			// Offline areas are restored only when ISMOBILE exists, matching the branch in delete.
			MboSetRemote mapSitesSet = getMboSet("MAPSITES");

			if (!mapSitesSet.isEmpty())
			{
				MboRemote mapSite;
				for (int i = 0; (mapSite = mapSitesSet.getMbo(i)) != null; i++)
				{
					mapSite.getMboSet("OSLCOFFLINEAREA").undeleteAll();
				}
			}
		}
		// Undelete covers MAPSITES, MAPTIP, LINEARLAYER, LINEARAPPLAYER and the spatial services.
		getMboSet("MAPSITES").undeleteAll();
		getMboSet("MAPTIP").undeleteAll();
		getMboSet("LINEARLAYER").undeleteAll();
		getMboSet("LINEARAPPLAYER").undeleteAll();
		if (isSpatialInstalled())
		{
			getMboSet("PLUSSMAPSERVICE").undeleteAll();
			getMboSet("PLUSSGEOCODESERVICE").undeleteAll();
		}
	}
	
	/**
	 * Override for copying the record.
	 */
	@Override
	public MboRemote duplicate() throws MXException, RemoteException
	{
		// The static skip set is filled once, on the first duplicate in this JVM, so that
		// skipCopyField can exclude MAPNAME.
		if (!isHashSetLoaded)
			loadSkipFields();

		// remove the map tips of the copy; they are copied from this record below
		MboRemote newMboRemote = copy();

		if (!newMboRemote.getMboSet("MAPTIP").isEmpty())
		{
			newMboRemote.getMboSet("MAPTIP").deleteAndRemoveAll();
		}

		// The sites and map tips of this record are copied into the new record's relationship
		// sets. Empty source sets are skipped.
		MboSetRemote mapSitesMboSet = getMboSet("MAPSITES");
		if (!mapSitesMboSet.isEmpty())
		{
			mapSitesMboSet.copy(newMboRemote.getMboSet("MAPSITES"));
		}

		MboSetRemote mapTipMboSet = getMboSet("MAPTIP");
		if (!mapTipMboSet.isEmpty())
		{
			mapTipMboSet.copy(newMboRemote.getMboSet("MAPTIP"));
		}

		// The copy always starts inactive, so appValidate skips the site-conflict check until
		// someone activates it.
		newMboRemote.setValue("ACTIVE", 0);

		return newMboRemote;
	}
	
	/**
	 * Checks if an attribute was modified.
	 */
	public boolean isAttributeModified(String attributeName) throws MXException
	{
		// Reports whether the named attribute has been changed on this record since it was loaded
		// or added.
		return getMboValue(attributeName).isModified();
	}
	
	@Override
	public String getOrgSiteForMaxvar(String maxvarName) throws MXException, RemoteException
	{
		// Every maxvar lookup resolves against the insert organization, whatever maxvarName is.
		return this.getInsertOrganization();
	}
	
	/**
	 * Sets the default service URLs and the default symbology.
	 */
	@Override
	public void add() throws RemoteException, MXException
	{
		// After the base add, fixed default endpoints are set for geocoding, routing and the
		// distance-matrix services, and the symbology is then copied from the defaults table.
		super.add();
		setValue("SPATIALGEOCODE", "http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer");
		setValue("SPATIALROUTE", "http://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World");
		setValue("SPATIALDISTANCEMATRIX",
				"http://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World");
		setValue("GMAPSDISTANCEMATRIX", "http://maps.googleapis.com/maps/api/distancematrix/json");
		setValue("BMAPSROUTE", "http://dev.virtualearth.net/REST/v1/Routes");
		setValue("BMAPSDISTANCEMATRIX", "http://dev.virtualearth.net/REST/v1/Routes");
		setValue("BMAPSGEOCODE", "http://dev.virtualearth.net/REST/v1/Locations");
		createDefaultSymbology();
	}

	/**
	 * Creates the default map tips and linear graphic layers.
	 */
	@Override
	public void setAppDefaultValue() throws MXException, RemoteException
	{
		// Map tips are seeded before the linear layers. Both add child records to this record.
		super.setAppDefaultValue();
		copyMapTips();
		createDefaultLinearGraphicLayers();
	}

	/**
	 * Populates the data for the LINEAR GRAPHIC LAYER and LINEAR GRAPHIC APP LAYER
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	@SuppressWarnings("deprecation")
	private void createDefaultLinearGraphicLayers() throws RemoteException, MXException
	{
		// One defaults set is reused for every app, with its where clause changed on each pass of
		// the loop below.
		MboSetRemote linearAttributeDefaultSet = MXServer.getMXServer().getMboSet("LINEARATTRIBUTEDEFAULT",
				this.getUserInfo());
		// Source and target attribute names are listed in the same order, one pair per attribute.
		String[] defaultAttr =
		{ "LAYERNAME", "OBJECTNAME", "IDLABEL", "INFOATTRIBUTESTEMPLATE", "STARTMEASUREATTRIBUTE",
				"ENDMEASUREATTRIBUTE", "RELATIONSHIP", "APP", "ATTRIBUTEIDNAME" };
		String[] linearAttr =
		{ "LAYERNAME", "OBJECTNAME", "IDLABEL", "INFOATTRIBUTESTEMPLATE", "STARTMEASUREATTRIBUTE",
				"ENDMEASUREATTRIBUTE", "RELATIONSHIP", "APP", "ATTRIBUTEIDNAME" };

		// Adds one LINEARAPPLAYER row for each value of the LINEARAPP domain, taking APP and
		// DESCRIPTION from the domain row.
		MboSetRemote linearAppsDomain = getMboSet("$LINEARAPP_DOMAIN", "ALNDOMAIN", "domainid='LINEARAPP'");
		MboSetRemote mapLinearAppLayerSet = getMboSet("LINEARAPPLAYER");
		MboRemote linearAppDomain;
		for (int i = 0; (linearAppDomain = linearAppsDomain.getMbo(i)) != null; i++)
		{
			MboRemote linearAppLayer = mapLinearAppLayerSet.add();
			String appName = linearAppDomain.getString("VALUE");
			linearAppLayer.setValue("APP", appName);
			linearAppLayer.setValue("DESCRIPTION", linearAppDomain.getString("DESCRIPTION"));

			// The app name is bound through SqlFormat, and reset follows setWhere so the defaults
			// set is queried again for this app only.
			SqlFormat sqf = new SqlFormat(this.getUserInfo(), "app = :1");

			sqf.setObject(1, "LINEARATTRIBUTEDEFAULT", "APP", appName);
			String whereClause = sqf.format();
			linearAttributeDefaultSet.setWhere(whereClause);

			linearAttributeDefaultSet.reset();

			MboSetRemote linearLayerSet = linearAppLayer.getMboSet("LINEARLAYER");
			MboRemote linearAttributeDefault;
			// Each default row for the app becomes one LINEARLAYER child of that app layer.
			for (int j = 0; (linearAttributeDefault = linearAttributeDefaultSet.getMbo(j)) != null; j++)
			{
				MboRemote template = linearLayerSet.add();
				template.copyValue(linearAttributeDefault, defaultAttr, linearAttr, 3L);
			}
			linearLayerSet.close();
		}
		linearAttributeDefaultSet.close();
		linearAppsDomain.close();
		mapLinearAppLayerSet.close();
	}
	
	 /**
     * Loads the default symbology JSON configuration from the MAPSYMBOLOGYDEFAULT table.
     * @throws RemoteException 
     * @throws MXException 
     */
	private void createDefaultSymbology() throws RemoteException, MXException
	{
		// Only the first MAPSYMBOLOGYDEFAULT row is read. If the table is empty, both symbology
		// attributes are left untouched.
		MboSetRemote mapSymbologyDefaultSet = MXServer.getMXServer().getMboSet("MAPSYMBOLOGYDEFAULT", this.getUserInfo());
		MboRemote mapSymbologyDefault = (MboRemote) mapSymbologyDefaultSet.getMbo(0);
		if (mapSymbologyDefault != null)
		{
			String configTemplate = mapSymbologyDefault.getString("CONFIGTEMPLATE");
			setValue("MAPSYMBOLOGYCONFIG", configTemplate );
			
			String configTemplateInfo = mapSymbologyDefault.getString("CONFIGTEMPLATEINFO");
			setValue("MAPSYMBOLOGYCONFIGINFO", configTemplateInfo );
		}
	}
	
	 /**
     * Create default maptips from the values located in the MAPTIPDEFAULTS table
     * 
     * @throws MXException
     * @throws RemoteException
     */
	private void copyMapTips() throws RemoteException, MXException
	{
		MboSetRemote mapTipDefaultSet = getMboSet("MAPTIPDEFAULTS");

		if (mapTipDefaultSet != null)
		{
			// Opens the domain set once for the whole loop, so each setMLValuesForMapTipDefault
			// call reuses it instead of opening its own.
			if (this.mapTipMenuDomainSet == null)
			{
				this.mapTipMenuDomainSet = getMboSet("$MAPTIPMENUS_DOMAIN", "SYNONYMDOMAIN",
						"domainid='MAPTIPMENUS'");
			}

			String[] defaultAttr =
			{ "OBJECTNAME", "MAPTIPTEMPLATE", "MAPTIPSUMMARYTEMPLATE", "MOUSEOVERTEMPLATE", "SIGOPTION" };
			String[] mapTipAttr =
			{ "OBJECTNAME", "MAPTIPTEMPLATE", "MAPTIPSUMMARYTEMPLATE", "MOUSEOVERTEMPLATE", "SIGOPTION" };

			MboSetRemote mapTipSet = getMboSet("MAPTIP");
			MboRemote mapTipDefault = null;
			// Each defaults row yields one MAPTIP holding the five template attributes, and that
			// tip then gets menu items chosen by its OBJECTNAME.
			for (int i = 0; (mapTipDefault = mapTipDefaultSet.getMbo(i)) != null; i++)
			{
				MboRemote template = mapTipSet.add();
				template.copyValue(mapTipDefault, defaultAttr, mapTipAttr, 3L);
				createDefaultMaptipMenuItems(template);
			}
			mapTipDefaultSet.close();

			// Releases the shared domain set and resets the field to null, so a later call opens a
			// fresh one. Errors while closing are swallowed.
			if (this.mapTipMenuDomainSet != null)
			{
				try
				{
					this.mapTipMenuDomainSet.close();
					this.mapTipMenuDomainSet.cleanup();
				} catch (Exception e)
				{
					// ignore
				}
				this.mapTipMenuDomainSet = null;
			}
		}
	}

	/**
	 * Generate default menu items for map tips based on an object name.
	 * 
	 * @param template
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void createDefaultMaptipMenuItems(MboRemote template) throws RemoteException, MXException
	{
		// The menu items depend on OBJECTNAME. ASSET gets three, and four when federated details
		// are enabled. CI gets two, or three. LOCATIONS gets two. SERVICEADDRESS gets one.
		// Work-order types get four and SR, INCIDENT and PROBLEM get three. Any other object gets
		// none.
		String objectName = template.getString("OBJECTNAME");
		
		if ("ASSET".equals(objectName))
		{
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			// Every menu item carries this map's MAPNAME.
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));

			if (isFederatedDetailsDialogEnabled())
			{
				MboRemote federatedDetails = template.getMboSet("MAPTIPMENU").add();
				setMLValuesForMapTipDefault("MENUITEMNAME", "Federated Details", federatedDetails);
				federatedDetails.setValue("DIALOGID", "federatedDetails");
				federatedDetails.setValue("MAPNAME", this.getString("MAPNAME"));
			}

		} else if ("CI".equals(objectName))
		{
			MboRemote wopms_byci = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byci);
			wopms_byci.setValue("DIALOGID", "wopms_byci");
			wopms_byci.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote pmchgcitopoprops = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "CI Properties", pmchgcitopoprops);
			pmchgcitopoprops.setValue("DIALOGID", "pmchgcitopoprops");
			pmchgcitopoprops.setValue("MAPNAME", this.getString("MAPNAME"));

			if (isFederatedDetailsDialogEnabled())
			{
				MboRemote federatedDetails = template.getMboSet("MAPTIPMENU").add();
				setMLValuesForMapTipDefault("MENUITEMNAME", "Federated Details", federatedDetails);
				federatedDetails.setValue("DIALOGID", "federatedDetails");
				federatedDetails.setValue("MAPNAME", this.getString("MAPNAME"));
			}

		} else if ("LOCATIONS".equals(objectName))
		{
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote wopms_byloc = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byloc);
			wopms_byloc.setValue("DIALOGID", "wopms_byloc");
			wopms_byloc.setValue("MAPNAME", this.getString("MAPNAME"));
		} else if ("SERVICEADDRESS".equals(objectName))
		{
			MboRemote menu = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Address Related Records", menu);
			menu.setValue("DIALOGID", "maptips_sa_dialog");
			menu.setValue("MAPNAME", this.getString("MAPNAME"));
		} else if ("WORKORDER".equals(objectName) || "WOCHANGE".equals(objectName)
				|| "WOACTIVITY".equals(objectName) || "WORELEASE".equals(objectName))
		{
			// For work-order types, the drill-down, work-details and asset-details items are tied
			// to the ASSET relationship. The assign item has no relationship.
			MboRemote menu = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Assign Work Order", menu);
			menu.setValue("DIALOGID", "wo_assign_resource");
			menu.setValue("MAPNAME", this.getString("MAPNAME"));

			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));
			drilldown.setValue("RELATIONSHIP", "ASSET");

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));
			wopms_byasset.setValue("RELATIONSHIP", "ASSET");

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));
			astdetails.setValue("RELATIONSHIP", "ASSET");
		} else if ("SR".equals(objectName) || "INCIDENT".equals(objectName)
				|| "PROBLEM".equals(objectName))
		{
			// The same three asset-related items as for work orders, with RELATIONSHIP ASSET, but
			// without the assign item.
			MboRemote drilldown = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Drill Down", drilldown);
			drilldown.setValue("DIALOGID", "drilldown");
			drilldown.setValue("MAPNAME", this.getString("MAPNAME"));
			drilldown.setValue("RELATIONSHIP", "ASSET");

			MboRemote wopms_byasset = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "View Work Details", wopms_byasset);
			wopms_byasset.setValue("DIALOGID", "wopms_byasset");
			wopms_byasset.setValue("MAPNAME", this.getString("MAPNAME"));
			wopms_byasset.setValue("RELATIONSHIP", "ASSET");

			MboRemote astdetails = template.getMboSet("MAPTIPMENU").add();
			setMLValuesForMapTipDefault("MENUITEMNAME", "Asset Details", astdetails);
			astdetails.setValue("DIALOGID", "astdetails");
			astdetails.setValue("MAPNAME", this.getString("MAPNAME"));
			astdetails.setValue("RELATIONSHIP", "ASSET");
		}
	}
	
	/**
	 * Set the menu item values for the default map tips.
	 * 
	 * @param attribute MENUITEMNAME
	 * @param maxValue 
	 * @param mapTipMenu The Map tip menu
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void setMLValuesForMapTipDefault(String attribute, String maxValue, MboRemote mapTipMenu) throws MXException,
			RemoteException
	{
		// Opens the domain set lazily in case this method runs when copyMapTips has not opened it.
		if (this.mapTipMenuDomainSet == null)
		{
			this.mapTipMenuDomainSet = getMboSet("$MAPTIPMENUS_DOMAIN", "SYNONYMDOMAIN",
					"domainid='MAPTIPMENUS'");
		}
		MboRemote domainMbo = null;
		// Looks for the domain row whose MAXVALUE equals maxValue and whose DEFAULTS is true. A
		// matching row without DEFAULTS does not stop the scan. With no match the loop ends with
		// domainMbo null.
		for (int i = 0; (domainMbo = this.mapTipMenuDomainSet.getMbo(i)) != null; i++)
		{
			if (domainMbo.getString("MAXVALUE").equals(maxValue))
			{
				if (domainMbo.getBoolean("DEFAULTS"))
				{
					break;
				}
			}
		}

		if (domainMbo == null)
		{
			return;
		}

		// For each server language, the DESCRIPTION in that language is copied. Null or empty
		// descriptions are skipped, so a language without a translation gets no value.
		String[][] langList = MXServer.getMXServer().getLanguageList();
		for (int i = 0; i < langList.length; i++)
		{
			String langCode = langList[i][0];
			String value = domainMbo.getString("DESCRIPTION", langCode);
			if (value != null && value.length() > 0)
			{
				mapTipMenu.setMLValue(attribute, langCode, value, 11L);
			}
		}
	}
	
	private static void loadSkipFields() throws MXException, RemoteException
	{
		// The flag is set before the name is added. MAPNAME is the only field added.
		isHashSetLoaded = true;
		skipFields.add("MAPNAME");
	}

	/**
	 * Override for skipping field during duplicate.
	 */
	@Override
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		// Returns true only for names in skipFields, which after loading means MAPNAME.
		if (skipFields.contains(mvi.getName()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Method to determine if federated details menu is enabled in Maps.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	private boolean isFederatedDetailsDialogEnabled() throws RemoteException
	{
		// Enabled only when the property parses as the integer 1. A missing value, a non-numeric
		// value such as "true", or any other number gives false.
		final String prop = MXServer.getMXServer().getProperty("sccd.oslc.federateddata.maps.enabled");
		if (prop != null)
		{
			try
			{
				return Integer.parseInt(prop) == 1;
			} catch (final Exception e)
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Adds the selected operational layers as map services of this map.
	 */
	 @SuppressWarnings("deprecation")
		public void copyOpLayers(MboSetRemote opLayers) throws RemoteException, MXException {
			
			// The user stays non-interactive while layers are added, and interactive mode is
			// restored on both the normal path and the duplicate path.
			final UserInfo userInfo = this.getUserInfo();
			// The user is switched to non-interactive while the layers are added. Interactive
			// mode is restored before the duplicate throw below as well.
			userInfo.setInteractive(false);
			// Only the selected rows of opLayers are added. Unselected rows are ignored.
			final Vector selection = opLayers.getSelection();

			MboSetRemote mboSet = this.getMboSet("PLUSSMAPSERVICE");
			// If the relationship returns no set, a standalone PLUSSMAPSERVICE set is fetched from
			// the server instead.
			if (mboSet == null) {
				mboSet = MXServer.getMXServer().getMboSet("PLUSSMAPSERVICE", userInfo);

			}

			// count is taken again for each layer, so layers added earlier in this loop are also
			// checked for duplicate names.
			for (int i = 0; i < selection.size(); i++) {
				MboRemote mbo = (MboRemote) selection.get(i);
				final String opLayerName = mbo.getString("SERVICENAME");
				final String opUrl = mbo.getString("URL");
				final int serviceOrder = mbo.getInt("SERVICEORDER");
				final int transparency = mbo.getInt("TRANSPARENCY");
				final boolean visible = new Boolean(mbo.getBoolean("VISIBLE"));
				final int count = mboSet.count();

				for (int j = 0; j < count; j++) {
					if (mboSet.getMbo(j).getString("SERVICENAME").equals(opLayerName)) {
						final String params[] = new String[2];
						params[0] = opLayerName;
						params[1] = "PLUSSMAPSERVICE";

						// With bidi enabled, both message parameters are prepared for the user's
						// language before the exception is built.
						if (BidiUtils.isBidiEnabled()) {
							params[0] = psdi.util.BidiUtils.buildAndPush("PLUSSMAPSERVICE", "SERVICENAME", params[0],
									userInfo.getLangCode());
							params[1] = psdi.util.BidiUtils.buildAndPush("", "", params[1], userInfo.getLangCode());
						}

						userInfo.setInteractive(true);
						// The first duplicate SERVICENAME stops the loop. Layers added earlier in
						// this call stay in the set.
						throw new MXApplicationYesNoCancelException("addlayersid", "system", "duplicatekeyInBaseTable",
								params);
					}
				}

				// The new service is appended at the end with the source layer's name, order, URL,
				// transparency and visibility, and is flagged as web-map defined.
				final MboRemote pmsMbo = mboSet.addAtEnd();
				pmsMbo.setValue("SERVICENAME", opLayerName);
				pmsMbo.setValue("SERVICEORDER", serviceOrder);
				pmsMbo.setValue("URL", opUrl);
				pmsMbo.setValue("TRANSPARENCY", transparency);
				pmsMbo.setValue("VISIBLE", visible);
				pmsMbo.setValue("WEBMAPDEFINED", true);
			}
			userInfo.setInteractive(true);

		}
	 
	 public static Boolean isSpatialInstalled() throws RemoteException, MXException {
			// True only when a DBSPATIAL row exists in MAXVARS and the license keys include
			// SPATIAL. MAXVARS is queried as the system user on every call.
			final SqlFormat sf = new SqlFormat("varname = 'DBSPATIAL'");
			final MboSetRemote maxVarMboSet = MXServer.getMXServer().getMboSet("MAXVARS",
					MXServer.getMXServer().getSystemUserInfo());
			maxVarMboSet.setWhere(sf.format());
			maxVarMboSet.reset();
			final Set<String> licenses = MXServer.getMXServer().getLicenseKeys();

			if ((maxVarMboSet != null) && (maxVarMboSet.getMbo(0) != null) && licenses.contains("SPATIAL")) {

				return true;

			} else {

				return false;

			}
		}
	 
	 public static Boolean isAnywhereInstalled() throws RemoteException, MXException {
			// Same check as isSpatialInstalled, using the ANYWHEREADMIN_PMP variable and the
			// MAXANYWH license key.
			final SqlFormat sf = new SqlFormat("varname = 'ANYWHEREADMIN_PMP'");
			final MboSetRemote maxVarMboSet = MXServer.getMXServer().getMboSet("MAXVARS",
					MXServer.getMXServer().getSystemUserInfo());
			maxVarMboSet.setWhere(sf.format());
			maxVarMboSet.reset();
			final Set<String> licenses = MXServer.getMXServer().getLicenseKeys();

			if ((maxVarMboSet != null) && (maxVarMboSet.getMbo(0) != null) && licenses.contains("MAXANYWH")) {

				return true;

			} else {

				return false;

			}
		}
	 
	 /**
		 * Returns Currently set Google maps API License type from map manager
		 * @throws MXException 
		 * @throws RemoteException 
		 */
		 public String getGMapsLicense() throws RemoteException, MXException
		 {
			 // Returns the stored GMAPSLICENSE value as is, with no translation.
			 return this.getString("GMAPSLICENSE");
		 }
		 /**
			 * Returns Currently set Google maps Signature key from map manager
			 * @throws MXException 
			 * @throws RemoteException 
			 */
		 public String getGMapsSignature() throws RemoteException, MXException
		 {
			 return this.getString("GMAPSCLIENTSECRET");
		 }
		 
		 /**
			 * Returns Currently selected Google maps Authentication Method Value from map manager
			 * @throws MXException 
			 * @throws RemoteException 
			 */
		 public String getGMapsAuthenticationMethod() throws RemoteException, MXException
		 {
			  Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
			  // Converts the displayed GMAPAUTHMETHOD value to its internal domain value through
			  // the data dictionary translator, so callers can compare against fixed internal
			  // values.
			  String internalAuthValue = translator.toInternalString("GMAPAUTHMETHOD",this.getString("GMAPAUTHMETHOD").toString());
			  return internalAuthValue;
		 }
	/**
	 * Returns Currently set Google maps Distance Matrix URL from map manager
	 * @throws MXException 
	 * @throws RemoteException 
	 */
	 public String getDistanceMatrixURL() throws RemoteException, MXException
		{
			// Returns the stored GMAPSDISTANCEMATRIX endpoint, which add() sets to a default for
			// new records.
			return this.getString("GMAPSDISTANCEMATRIX");
		}
	 /**
	  * Returns Currently set Google Maps API Key from Map Manager
	 * @throws MXException 
	 * @throws RemoteException 
	  */
	 public String getGMapsApiKey() throws RemoteException, MXException
	 {
		 // Returns the stored GMAPSAPIKEY value unchanged.
		 return this.getString("GMAPSAPIKEY");
	 }
	 /**
	  * 
	  * @return Returns map provider 
	 * @throws MXException 
	 * @throws RemoteException 
	  */
	  public String getMapProvider() throws RemoteException, MXException
	  {
		  Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
		  // Converts the displayed map provider value to its internal MAPENGINE domain value in
		  // the same way.
		  String internalValue = translator.toInternalString("MAPENGINE",this.getString("mapprovider").toString()); 
		  return internalValue;
	  }
	 
	 /**
	 * Retrieves the symbology Map configuration of the specified Maximo object mbo.
	 * @param maximoObjectMbo maximoObjectMbo .
	 * @return Map CONFIGTEMPLATE. 
	 */
		public Map<String, String> retrieveSymbologyForMaximoObject(MboRemote maximoObjectMbo)
				throws MXException, IOException
		{
			// Parsed once and kept in the field, so later changes to MAPSYMBOLOGYCONFIG on this
			// object are not picked up.
			if (this.symbologyConfiguration == null)
			{
				String symbologyData = this.getString("MAPSYMBOLOGYCONFIG");
				// strip comments outside of string literals
				symbologyData = symbologyData.replaceAll("//.*|(\"(?:\\\\[^\"]|\\\\\"|.)*?\")|(?s)/\\*.*?\\*/", "$1");
				this.symbologyConfiguration = JSONObject.parse(symbologyData);
			}

			JSONArray layers = (JSONArray) this.symbologyConfiguration.get("layers");
			// Layers are matched by their "id" against the mbo name, ignoring case. A matching
			// layer without "symbologies" does not stop the scan, and null is returned when
			// nothing matches.
			for (int i = 0; i < layers.size(); i++)
			{
				JSONObject layer = (JSONObject) layers.get(i);
				String objectName = (String) layer.get("id");
				if (objectName.equalsIgnoreCase(maximoObjectMbo.getName()))
				{
					if (layer.containsKey("symbologies"))
					{
						JSONArray symbologies = (JSONArray) layer.get("symbologies");
						// return the first symbology
						return (Map<String, String>) symbologies.get(0);
					}
				}
			}
			return null;
		}
		
		public static MapManagerRemote getMapManagerByNameAndSite(UserInfo userInfo, String mapName, String siteId) throws MXException, RemoteException
		{
			// Returns the map named mapName only if it has a MAPSITES row for siteId, or null
			// otherwise. The set is closed after the first row is read.
			MboSetRemote mapManagerSet = MXServer.getMXServer().getMboSet(
					"MAPMANAGER", userInfo);
			String whereClause =  "mapname=:1 and mapname in (select mapname from mapsites where siteid=:2)";
			SqlFormat sqlf = new SqlFormat(userInfo, whereClause);
			sqlf.setObject(1, "MAPMANAGER", "MAPNAME", mapName);
			sqlf.setObject(2, "MAPSITES", "SITEID", siteId);
			mapManagerSet.setWhere(sqlf.format());
			mapManagerSet.reset();
			mapManagerSet.setFlag(39L, true);
			MapManagerRemote mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);
			mapManagerSet.close();
			return (mapManager);
		}
		
		public static MapManagerRemote getMapManager(UserInfo user) throws MXException, RemoteException{
			// Looks up the non-mobile map by passing false for isMobileMapManager.
			return getMapManager(user, false);
		}
		
		public static MapManagerRemote getMapManager(UserInfo user, boolean isMobileMapManager) throws MXException, RemoteException	{	
			// A null or empty insert site returns null without any query. Otherwise the first
			// active map linked to that site is returned, filtered by the mobile flag when
			// ISMOBILE exists. appValidate rejects a second active map on the same site with the
			// same flag.
			if(user.getInsertSite()!=null && !user.getInsertSite().equals("")){	
					MboSetRemote mapManagerSet = MXServer.getMXServer().getMboSet("MAPMANAGER", user);
					String whereClause = "active=:yes and mapname in (select mapname from mapsites where siteid=:1)";
					// ISMOBILE may not exist in the data dictionary
					if (mapManagerSet.getMboSetInfo().getAttribute("ISMOBILE") != null)
					{
						whereClause += (" and ismobile=" + (isMobileMapManager ? 1 : 0));
					}
					SqlFormat sqlf = new SqlFormat(user, whereClause);
					sqlf.setObject(1, "MAPSITES", "SITEID", user.getInsertSite());
					mapManagerSet.setWhere(sqlf.format());
					mapManagerSet.reset();
					mapManagerSet.setFlag(39L, true);
					MapManagerRemote mapManager = (MapManagerRemote) mapManagerSet.getMbo(0);
					mapManagerSet.close();
					return (mapManager);
		    }
			return null;			
		}
		
		/**
		 * @see MapManagerRemote
		 */
		public MapTipSetRemote getMapTipMboSet() throws RemoteException, MXException
		{
			// Returns the MAPTIP relationship set cast to MapTipSetRemote.
			return (MapTipSetRemote) getMboSet("MAPTIP");
		}
	 
}
