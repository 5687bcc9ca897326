/*
 * Turns business objects into JSON records for a map client, reads fields back out of those
 * records, and does the measure math for linear segments. getMboAsJSONObject is the main path. It
 * gathers identity and attribute data through getMXData, location-service data and
 * latitude/longitude data. When no coordinates exist it adds the record of the object's
 * auto-locate target, and it finishes with mouseover text taken from a map tip template. Attribute
 * names come from three sources: the symbology configuration, parsed once into a static cache
 * shared by every instance; the object's own attributes; and any linkable attributes reported by
 * the spatial service. The linear, map tip and location helpers belong to each instance, and many
 * public methods only forward to them.
 */
package com.ibm.tivoli.maximo.map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.interfaces.AutoLocatable;
import com.ibm.tivoli.maximo.map.interfaces.GISable;
import com.ibm.tivoli.maximo.map.interfaces.LBS;
import com.ibm.tivoli.maximo.map.mapman.app.MapManager;
import com.ibm.tivoli.maximo.map.mapman.app.SpatialMapConfServiceRemote;
import com.ibm.tivoli.maximo.util.mbo.MboSetIterator;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

import psdi.mbo.DomainInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SYNONYMDomainInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * An instance does not belong to one record, but setPopulateRelatedAttributes changes how
 * attributes are gathered for every later call made on that instance.
 */
public class MapDataUtils
{
	/**
	 * These keys name the parts of a record built by getMboAsJSONObject, and hasIfAnyGISInfo and
	 * the getXFromRecordData readers look them up again; lat and lng are keys inside the gisdata
	 * object.
	 */
	public static final String MXDATA="mxdata";
	public static final String LNG_PROPERTY="lng";
	public static final String LAT_PROPERTY="lat";
	public static final String AUTOLOCATEDATA = "autolocate";
	public static final String GISDATA="gisdata";
	
	private static MXLogger logger=MXLoggerFactory.getLogger("maximo.map");
	
	/**
	 * Each instance gets its own helpers, so clearMapTipTemplateCache reaches only the map tip
	 * helper held by this instance.
	 */
	private LBSMapHelper lbsHelper = new LBSMapHelper();
	private MapTipUtils mapTipUtils = new MapTipUtils();
	private MapLinearUtils mapLinearUtils = new MapLinearUtils();
		
		
	/**
	 * When false (the default), getAttributeNamesFor keeps only persistent attributes; when true,
	 * it also keeps non-persistent ones.
	 */
	private boolean isPopulateRelatedAttributes = false;

	/**
	 * This method and the next three only forward to the linear helper with the same arguments, so
	 * their behaviour and errors come from there.
	 */
	public Map<String,Integer> loadAttributesFromTemplate(String template, String objectName, MboRemote appMbo, UserInfo userInfo)
	throws MXException, RemoteException
	{
		return this.mapLinearUtils.loadAttributesFromTemplate(template, objectName, appMbo, userInfo);
	}

	public List<Long> getLinearGraphicsbyWhereClause(String whereClause, String objectName, MboRemote appMbo, UserInfo userInfo) 
				throws RemoteException, MXException, ScriptException
	{
		return this.mapLinearUtils.getLinearGraphicsbyWhereClause(whereClause, objectName, appMbo, userInfo);
	}
	
	public String getLinearLayerGraphicInfo(MboRemote mbo, String objectname, String relationship, String msgTemplate,
			String mapName, UserInfo userinfo, Map<String, String> attributes) throws RemoteException, MXException
	{
		return this.mapLinearUtils.getLinearLayerGraphicInfo(mbo, objectname, relationship, msgTemplate,
				mapName, userinfo, attributes);
	}
	
	public String deleteLinearSegment(MboRemote appMbo, String objectName, String relationship, 
									  Map<String,String> attributes, UserInfo userinfo) throws RemoteException, MXException
	{
		return this.mapLinearUtils.deleteLinearSegment(appMbo, objectName, relationship, attributes, userinfo);
	}
	
	public JSONObject getGISData(MboRemote currentMbo) throws RemoteException, MXException 
	{
		// Returns null for a null or non-GISable object, and getMboAsJSONObject treats that null
		// as missing coordinates.
		if (currentMbo != null && currentMbo instanceof GISable){

			// only get basic mxgis data from the gisable object
			
			JSONObject json = getGISDataFromGisable((GISable) currentMbo);
			
			// get any pluss spatial information
			
			try
			{
				// The attribute lookup keeps getBoolean from being called on sets that lack
				// PLUSSISGIS; any failure is logged and the basic GIS data is still returned.
				if(currentMbo.getThisMboSet().getMboSetInfo().getAttribute("PLUSSISGIS") != null)
					json.put("PLUSSISGIS",currentMbo.getBoolean("PLUSSISGIS"));

			}
			catch(Exception e)
			{
				logger.error("Failed to check for PLUSS (spatial) fields",e);
			}
			
			return json;
		}
		
		return null;
	}

	/**
	 * take the current gisable object and package it up as a JSONObject.
	 * 
	 * this method will include any LBS data on the json object for convienience. 
	 * 
	 * Note - this method will NOT correct for a readonly flag i.e. set the readonly
	 * flag to false if no lat/lng data is available. 
	 * 
	 * @param gisMbo
	 * @return the JSONObject
	 * @throws RemoteException
	 * @throws MXException
	 */
	public JSONObject getGISDataFromGisable(GISable gisMbo)
		throws RemoteException, MXException 
	{
		JSONObject currentRecordGISData = new JSONObject() ;
		JSONObject mboflags = new JSONObject();

		// For a null gisMbo the result is just a flags entry holding an empty object, because the
		// instanceof test below is also false for null.
		if(gisMbo != null )
		{
			currentRecordGISData.put("lat", gisMbo.getLatitudeY());
			currentRecordGISData.put("lng", gisMbo.getLongitudeX());
			currentRecordGISData.put("address", gisMbo.getAddressString());
			
			mboflags.put("readonly", gisMbo.isGISDataReadonly());
		}

		if(gisMbo instanceof LBS)
		{
			currentRecordGISData.put("islbs", true);
		}
		
		currentRecordGISData.put("flags", mboflags);
		
		return currentRecordGISData;
	}
	
	public JSONObject getLBSData(MboRemote currentMbo)
		throws MXException, RemoteException
	{
		// The result is null for a null or non-LBS object, and setGisableAttributes stores that
		// null under lbsdata.
		if ( currentMbo!=null && currentMbo instanceof LBS){
			return this.lbsHelper.getLBSData((LBS)currentMbo);	
		}
		return null;
	}

	
	public JSONObject getMXData(MboRemote currentMbo) throws RemoteException, MXException 
	{
		// For a null mbo an empty object is returned; otherwise the result holds uid, mboInfo,
		// mboName, extendsMboName and attributes.
		JSONObject mxdataJson=new JSONObject();
		JSONObject mboinfo=new JSONObject();
		if ( currentMbo!=null ){

			MboSetInfo info=currentMbo.getThisMboSet().getMboSetInfo();
			
			//get the key values for the mbo
			String[] keys=info.getKeyAttributes();
			// mboInfo maps each key attribute name, as the set info spells it, to its raw data
			// object.
			for(int i=0;i<keys.length;i++){
				mboinfo.put(keys[i], currentMbo.getMboValueData(keys[i]).getDataAsObject());
			}
			
			JSONObject uidinfo=new JSONObject();
			uidinfo.put("name", currentMbo.getUniqueIDName());
			uidinfo.put("value", currentMbo.getUniqueIDValue());
			
			mxdataJson.put("uid", uidinfo);
			mxdataJson.put("mboInfo", mboinfo);
			
			/*
			 * if this is an mbo view, we need to pass both the name of the mboview, and the 
			 * name of the 'primary' mbo
			 */
			String mboName = currentMbo.getName();
			// For a view, extendsMboName is the object the view extends; for a plain object,
			// mboName and extendsMboName are the same name.
			if(info.isView()){
				/*
				 * special case for the LBS views: translate back to the
				 * mbo the view extends
				 */
				if( 
				     currentMbo.getName().equalsIgnoreCase("LBSLABORVIEW") ||
				     currentMbo.getName().equalsIgnoreCase("LBSCREWVIEW") ||
				     currentMbo.getName().equalsIgnoreCase("UNASSIGNEDWORKVIEW")
				  )
				{
					// Replacing mboName here means the attribute gathering below also looks up
					// symbology and spatial attributes under the extended object's name, not the
					// view's.
					mxdataJson.put("mboName", info.getExtendsObject());
					mboName = info.getExtendsObject();
				} else {
				    mxdataJson.put("mboName", currentMbo.getName());				    
				}
				mxdataJson.put("extendsMboName", info.getExtendsObject());
			}
			else
			{
				mxdataJson.put("mboName", currentMbo.getName());
				mxdataJson.put("extendsMboName", currentMbo.getName());
			}
			
			JSONObject attributeJson=new JSONObject();

			// All names are lowercased, so values are stored under lowercase keys.
			Set<String> attrNames=getAttributeNamesFor(mboName, currentMbo);
			for (String attrName : attrNames) {
				try {
					Object value = getInternalValue(currentMbo, attrName);
					attributeJson.put(attrName, value);
				} catch(Exception e) {
					logger.error("Failed to get attribute " + attrName + " internal value");	
				}
			}
			
			/*
			 * If there is a PLUSS feature class then the object is a PLUSS registered
			 * spatial item.
			 * Add additional attribute values
			 */
			String featureClass = null;
			// The key is lowercase because every attribute name was lowercased; getInternalValue
			// gives "" for a null value, so the empty-string test also skips null feature classes.
			Object featureClassObj = attributeJson.get("plussfeatureclass");
			if(featureClassObj != null && !"".equals(featureClassObj.toString())) {
				featureClass = featureClassObj.toString();
				MboSetRemote mapServiceLayerSet = MXServer.getMXServer().getMboSet("PLUSSMAPSERVICELAYER", currentMbo.getUserInfo());
				if(mapServiceLayerSet != null) {
					// An exact-match filter on OBJECTNAME keeps a feature class from also matching
					// layers whose object names only start with or contain it.
					mapServiceLayerSet.setQbe(new String[] {"OBJECTNAME"}, new String[] {featureClass});
					mapServiceLayerSet.setQbeExactMatch(true);
					int count = mapServiceLayerSet.count();
					if(count > 0) {
						// Get additional settings from the map service layer
						MboRemote mboServiceLayer = mapServiceLayerSet.getMbo(0);
						String systemRecord = mboServiceLayer.getString("PLUSSSYSTEMOFRECORD");
						attributeJson.put("systemRecord", systemRecord);
						String layerName = mboServiceLayer.getString("LAYERNAME");
						// The layer name is split at its last slash, e.g. "Utilities/Water/Pipes"
						// gives layerGroup "Utilities/Water" and layerName "Pipes"; a name with no
						// slash gets a null layerGroup.
						if(layerName.contains("/"))
						{
							int indexSlash = layerName.lastIndexOf("/");
							attributeJson.put("layerGroup", layerName.substring(0,indexSlash));
							attributeJson.put("layerName", layerName.substring(indexSlash+1));
						}
						else
						{
							attributeJson.put("layerName", layerName);
							attributeJson.put("layerGroup", null);
						}
						String layerId = mboServiceLayer.getString("ID");
						attributeJson.put("layerId", layerId);
					}
					
					// Also get the Where Clause, currently assuming only one relationship
					MboSetRemote relSet = MXServer.getMXServer().getMboSet("MAXRELATIONSHIP", currentMbo.getUserInfo());
					// The relationship name is built from the feature class, e.g. feature class
					// "asset" looks up the relationship named "SPATIAL_ASSET"; this runs even when
					// no map service layer matched.
					String name = "SPATIAL_" + featureClass.toUpperCase(); 
					relSet.setQbe("NAME",name);
					relSet.setQbeExactMatch(true);
					// getMbo(0) returns null when no relationship has that name, and whereClause
					// is then the empty string.
					MboRemote relMbo = relSet.getMbo(0);
					if(relMbo != null) {
						String whereClause = relMbo.getString("WHERECLAUSE");
						attributeJson.put("whereClause", whereClause);
					} else {
						attributeJson.put("whereClause", "");
					}
					// Both sets were opened only for this lookup, so they are closed before
					// returning.
					relSet.close();
					mapServiceLayerSet.close();
				}
			}
			
			mxdataJson.put("attributes", attributeJson);
		}
		return mxdataJson;
	}
	
	/**
	 * Collects the lowercased union of the unique id name, the symbology attributes configured for
	 * mboName, the set's attributes and the spatial service's linkable attributes; the Set removes
	 * repeated names.
	 */
	private Set<String> getAttributeNamesFor(String mboName, MboRemote mbo)
		throws RemoteException, MXException 
	{
		Set<String> attrNames = new HashSet<String>();
		attrNames.add(mbo.getUniqueIDName().toLowerCase());
		UserInfo userInfo = mbo.getUserInfo();
		MboRemote mapManager = null;
		if(mbo instanceof MapManager){
			mapManager = (MapManager)mbo;
		}
		// Lookups use the lowercased object name, so only symbology layers whose id is written in
		// lower case are matched.
		if(getAllSymbologyAttributes(userInfo,mapManager).containsKey(mboName.toLowerCase())){
			attrNames.addAll(getAllSymbologyAttributes(userInfo,mapManager).get(mboName.toLowerCase()));
		}

		Iterator<MboValueInfo> iter = mbo.getThisMboSet().getMboSetInfo().getAttributes();
		while (iter.hasNext()) {
			MboValueInfo attname = iter.next();
			// The condition comes down to isPopulateRelatedAttributes OR isPersistent.
			if ( isPopulateRelatedAttributes || ( !isPopulateRelatedAttributes && attname.isPersistent() ) ) {
				attrNames.add(attname.getAttributeName().toLowerCase());
			}
		}
		try {
			// If the service lookup or call fails, for example when no PLUSSGIS service is
			// registered, that is logged at debug level only and the names gathered so far are
			// still returned.
			SpatialMapConfServiceRemote svc = (SpatialMapConfServiceRemote) MXServer.getMXServer().lookup("PLUSSGIS");
			Set<String> strings = svc.getMboLinkableAttributes(mboName,  mbo.getUserInfo());
			for (String string : strings) {
				attrNames.add(string.toLowerCase());
			}
		} catch(Exception e) {
			logger.debug("Spatial service was not found");
		}
		return attrNames;
	}
	
	protected Object getInternalValue(MboRemote mbo, String attrName) 
			throws RemoteException, MXException {
		Object value="";
		// Returns "" when the attribute is not in the set info or its value is null, so callers
		// never get a null back.
		if (mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attrName) != null && !mbo.isNull(attrName)) {
			// map the attribute's maxtype code to the matching getter
			int type = mbo.getThisMboSet().getMboSetInfo().getAttribute(attrName).getTypeAsInt();
			switch (type) {
			case 0:
			case 1:
			case 2:
				value = mbo.getString(attrName);
				break;
			case 6:
			case 7:			
				value = mbo.getInt(attrName);
				break;									
			case 8:		
				value = mbo.getFloat(attrName);
				break;
			case 9:
			case 10:						
				value = mbo.getDouble(attrName);
				break;
			case 11:	
			case 19:		
				value = mbo.getLong(attrName);
				break;
			case 12:
				value = mbo.getBoolean(attrName);
				break;
			// Any type code not listed above is read as a string.
			default:
				value = mbo.getString(attrName);
			}
			// For synonym-domain attributes, the value read above is swapped for its internal
			// value from the data dictionary translator.
			DomainInfo di = mbo.getThisMboSet().getMboSetInfo().getAttribute(attrName).getDomainInfo();
			if ( di!=null && di instanceof SYNONYMDomainInfo) {
				
				// translate the value
				value = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString(di.getName(),(String)value);
			}
		}
		return value;
	}
	
	public JSONObject getParamsAsJsonObject(String jsonAsString){
		
		JSONObject params=null;
		
		try {
			// The input is HTML-decoded before parsing; if parsing throws IOException, the error
			// is logged and null is returned.
			params=(JSONObject)JSONObject.parse(HTML.decode(jsonAsString));
		} catch (IOException e1) {
			logger.error("Failed to convert string to json '"+jsonAsString+"'",e1);
		}


		return params;
	}
	
	public JSONArray getParamsAsJsonArray(String jsonAsString){
		JSONArray params=null;
		
		try {
			// Same as getParamsAsJsonObject but for an array; if parsing throws IOException, null
			// is returned.
			params=(JSONArray)JSONArray.parse(HTML.decode(jsonAsString));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return params;
	}
	
	public JSONArray getMboSetAsJSONArray(MboSetRemote mboSet) 
	    throws RemoteException, MXException 
    {
	    
        JSONArray records = new JSONArray();
        MboSetIterator mboSetIter = new MboSetIterator(mboSet);
        // Every record in the set is turned into one JSON object, in the iterator's order.
        while( mboSetIter.hasNext()) {
            MboRemote mbo = mboSetIter.next();
            JSONObject recordData = getMboAsJSONObject(mbo);
            // The name test is case-sensitive here, unlike the view checks elsewhere in this
            // class.
            if(mbo.getName().equals("UNASSIGNEDWORKVIEW")){
            	recordData.put("activityid", getActivityIdString(mbo));
            }
            records.add(recordData);
        }
        return records;
	    
	}
	
	public JSONObject getMboAsJSONObject(MboRemote mbo) 
			throws RemoteException, MXException {
		// Public callers always get auto-locate fallback.
		return getMboAsJSONObject(mbo, true);
	}
	
	private JSONObject getMboAsJSONObject(MboRemote mbo, boolean useautolocate) 
			throws RemoteException, MXException {
		
        JSONObject recordData = new JSONObject();
        JSONObject gisData = getGISData(mbo);
        
        // mxdata has to be stored before setMouseoverData runs, because that method reads mboName
        // back from recordData.
        setGisableAttributes(mbo, recordData, gisData);
        
        if ( useautolocate ){
        	// The fallback runs only when the object's own GIS data is missing or lacks lat or
        	// lng.
        	if  (  gisData==null ||
        			gisData.get(LAT_PROPERTY)==null || 
        			gisData.get(LNG_PROPERTY)==null ) {
        		setJSONAutoLocateAttributes(mbo, recordData);
        	}
        }
        
        setMouseoverData(mbo, recordData);
        
        return recordData;
	}
	
	/**
	 * Stores mxdata, lbsdata and gisdata on recordData; a null lbsdata or gisdata is stored as
	 * null.
	 */
	public void setGisableAttributes(MboRemote mbo, JSONObject recordData, JSONObject gisData) throws RemoteException, MXException {
        recordData.put(MXDATA, getMXData(mbo));
        recordData.put("lbsdata", getLBSData(mbo));
        recordData.put(GISDATA, gisData);
	}
	
	/**
	 * Returns true only when the object is AutoLocatable and supplies a non-null target, whose
	 * full record is then stored under autolocate.
	 */
	public Boolean setJSONAutoLocateAttributes(MboRemote mbo, JSONObject recordData)
			throws MXException, RemoteException {
		Boolean hasAutolocate=false;
		if ( mbo instanceof AutoLocatable  ) {
			MboRemote alMbo = ((AutoLocatable)mbo).getAutoLocateObject();
			if ( alMbo!=null ) {
				// Passing false keeps the target's record from adding its own auto-locate record,
				// so the chain stops after one level.
				JSONObject autoLocateRecordData = getMboAsJSONObject(alMbo, false);
				hasAutolocate=true;
				recordData.put(AUTOLOCATEDATA,autoLocateRecordData);
			}
    	}
		return hasAutolocate;
	}
	
    /**
     * True when either the record's own gisdata or its autolocate record's gisdata has non-null
     * lat and lng.
     */
    public boolean hasIfAnyGISInfo(JSONObject recordData){
    	JSONObject gisData = (JSONObject)recordData.get(GISDATA);
    	if ( gisData!=null && 
    			gisData.get(LAT_PROPERTY)!=null && 
    			gisData.get(LNG_PROPERTY)!=null ) { 
    		return true;
    	}

		JSONObject autolocateData = (JSONObject)recordData.get(AUTOLOCATEDATA);
		if ( autolocateData!=null ){
	    	JSONObject autolocateGisData = (JSONObject)autolocateData.get(GISDATA);
	    	if ( autolocateGisData!=null && 
	    			autolocateGisData.get(LAT_PROPERTY)!=null && 
	    			autolocateGisData.get(LNG_PROPERTY)!=null ) { 
	    		return true;
	    	}
	    	return false;
		}
		
		return false;

	
    }
    
    /**
     * Filled on the first call to getAllSymbologyAttributes and never rebuilt, so changes to the
     * configuration are not picked up until the class is reloaded.
     */
    private static Map<String, Set<String>> symbolCache = null;

	/**
	 * Maps each layer id to the lowercased ids of its symbologies; after the first call the
	 * arguments are ignored and the cached map is returned.
	 */
	public static Map<String,Set<String>> getAllSymbologyAttributes(UserInfo userInfo, MboRemote mapManager) throws MXException, RemoteException {
		
		if(symbolCache == null)
		{
			Map<String, Set<String>> map = new HashMap<String, Set<String>>();

			JSONObject symbologyConf = getSymbologyConfigObject(userInfo, mapManager);
	
			// If the configuration could not be read, layers is null, the loop does nothing, and
			// an empty map is cached.
			JSONArray layers = symbologyConf != null ? (JSONArray) symbologyConf.get("layers") : null;
			for (int i=0; layers != null && i<layers.size(); i++){
				JSONObject layer = (JSONObject) layers.get(i);
				String objectName = (String) layer.get("id");
				Set<String> attrNames = new HashSet<String>();
				if(layer.containsKey("symbologies")){
					JSONArray symbologies = (JSONArray)layer.get("symbologies");
					for (int j=0; j<symbologies.size(); j++){
						JSONObject symbology = (JSONObject) symbologies.get(j);
						// A symbology adds its id only if it has a type entry; ids are lowercased
						// but layer ids are kept as written.
						if(symbology.containsKey("type")){
							attrNames.add(((String) symbology.get("id")).toLowerCase());
						}
					}
				}
				
				// Layers with no qualifying symbology are left out, and layers sharing an id have
				// their names merged into one set.
				if(attrNames.size() > 0){
					if(!map.containsKey(objectName)){
						map.put(objectName, new HashSet());
					}
					map.get(objectName).addAll(attrNames);
				}
				
			}
			symbolCache = map;
		}
		return symbolCache;
	}
	
	/**
	 * Reads the map symbology configuration; failures are logged and null is returned.
	 * @param userInfo
	 * @param mapManager
	 * @return the parsed configuration, or null
	 */
	public static JSONObject getSymbologyConfigObject(UserInfo userInfo, MboRemote mapManager) {
		
		InputStream is = null;
		JSONObject symbologyConf = null;
		try {
			// When no map manager is passed in, the one for the user is looked up.
			if(mapManager == null){
				mapManager = MapManager.getMapManager(userInfo);
			}
			
			// In the pattern below, a quoted string matches as group 1 and is written back through
			// $1, while a comment match leaves group 1 empty and is removed; so "a//b" inside
			// quotes survives because the string alternative consumes it first.
			String isStr = mapManager.getString("MAPSYMBOLOGYCONFIG");
			// strip comments before parsing, keeping quoted strings intact
			isStr = isStr.replaceAll("//.*|(\"(?:\\\\[^\"]|\\\\\"|.)*?\")|(?s)/\\*.*?\\*/", "$1");
			// Any failure, including a missing map manager or invalid JSON, is caught below,
			// logged, and returned as null.
			symbologyConf = (JSONObject)JSONObject.parse(isStr);
						
			
		} catch (Exception e) {
			logger.error("Failed to get maximo map symbology configuration", e);
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return symbologyConf;
	}
	
	 public String getObjectNameFromRecordData(JSONObject recordData){
	    	
	    	String objectName=null;
	    	// Returns null when the record has no mxdata; for the LBS views this is the extended
	    	// object's name, as set by getMXData.
	    	JSONObject mxData=(JSONObject)recordData.get(MXDATA);
	    	if (mxData!=null) {
	    		objectName = (String)mxData.get("mboName");
	    	}
	    	
	    	return objectName;
	        
	    }
	    
	    public Long getObjectIdFromRecordData(JSONObject recordData){
	    	
	    	Long objectId = null;
	    	JSONObject mxData=(JSONObject)recordData.get(MXDATA);
	    	if (mxData!=null) {
	    		JSONObject uid = (JSONObject)mxData.get("uid");
				if ( uid!=null ){
					// The uid value was stored from getUniqueIDValue, so it comes back as a Long;
					// null when mxdata or uid is missing.
					objectId = (Long)uid.get("value");
				}
	    	}
	    	
	    	return objectId;
	    }
	    
	    public String getMapTipData(MboRemote mbo, String mboName, String templateField, UserInfo userInfo, JSONArray mapTipOverrides) 
	    	throws RemoteException, MXException 
	    {
	    	// The template is chosen by the user's insert site and the object name, and then
	    	// filled from the given mbo.
	    	MapTipTemplateData maptipTemplate = this.mapTipUtils.getMapTipFor(userInfo.getInsertSite(), mboName, userInfo);
	    	String mapTipData = this.mapTipUtils.getMapTipData(mbo, maptipTemplate, userInfo, templateField, mapTipOverrides);
	    	return mapTipData;
	    }
	    
	    /**
	     * gets the mouseover data and adds it to the incoming recordData obj
	     * @param mbo
	     * @param recordData
	     * @throws RemoteException 
	     * @throws MXException 
	     */
	    private void setMouseoverData(MboRemote mbo, JSONObject recordData) 
	    			throws RemoteException, MXException {
	    	MboRemote refMbo = null;
	        UserInfo userInfo = mbo.getUserInfo();
	    	
	    	// get the reference mbo
	    	MboSetInfo info = mbo.getThisMboSet().getMboSetInfo();
	    	// For the three LBS views, the mouseover is built from the first related record
	    	// (labor, crew or work order) so the template fields resolve against that object.
	    	if(info.isView()){
				/*
				 * special case for the LBS views: use the related
				 * "real" mbo when there is one
				 */
	    		MboRemote extendsMbo = null;
				if( mbo.getName().equalsIgnoreCase("LBSLABORVIEW")){
					MboSetRemote laborMboSet = mbo.getMboSet("LABOR");
					extendsMbo=laborMboSet.getMbo(0);
				}

				if( mbo.getName().equalsIgnoreCase("LBSCREWVIEW")){
					MboSetRemote crewMboSet = mbo.getMboSet("AMCREW");
					extendsMbo=crewMboSet.getMbo(0);
				}

				if( mbo.getName().equalsIgnoreCase("UNASSIGNEDWORKVIEW")){
					MboSetRemote woMboSet = mbo.getMboSet("WORKORDER");
					extendsMbo = woMboSet.getMbo(0);
				}
				
				// If the relationship is empty or the view is some other view, the view record
				// itself is used.
				if ( extendsMbo != null ){
	 			   refMbo = extendsMbo;
				} else {
					  refMbo = mbo;
				}
			} else {
			   refMbo = mbo;
	    	}
	    	
	    	// The template name comes from the record's mboName, which getMXData has already
	    	// mapped from a LBS view to its extended object.
	    	recordData.put("mouseover",
	    			getMapTipData(refMbo, getObjectNameFromRecordData(recordData), "MOUSEOVERTEMPLATE", userInfo, null));
	    }
	    	    
	    public Date getMinimumLastUpdateTimestamp() 
	    	throws RemoteException
	    {	    	
	    	// The helper's value is multiplied by 1000 and taken from the server time in
	    	// milliseconds, so it is counted in seconds; e.g. 300 gives a date five minutes before
	    	// server time.
	    	return new Date(MXServer.getMXServer().getDate().getTime()-this.lbsHelper.getMaxTimeSinceLastUpdate()*1000);
	    }
	    
	    public void clearMapTipTemplateCache(){
	    	this.mapTipUtils.clearMapTipTemplateCache();
	    }

	    private JSONArray getActivityIdString(MboRemote unassignedWoMbo)
				throws RemoteException, MXException {

			JSONArray activityIdArray = new JSONArray();

			if (unassignedWoMbo!=null) {
				// The where clause keeps only assignments for this work order's site and number
				// whose status is the one mapped to WAITASGN in the ASSTAT domain.
				MboSetRemote assignmentSet = unassignedWoMbo.getMboSet(
						"$ASSIGNMENT",
						"ASSIGNMENT",
						"siteid=:siteid and wonum=:wonum and status in (select value from synonymdomain where maxvalue = 'WAITASGN' and domainid = 'ASSTAT')");
				// flag 39: skip the access check on the assignment set
				assignmentSet.setFlag(39L, true);
				// Resetting runs the query, so the loop below reads fresh rows.
				assignmentSet.reset();
				MboRemote assignment=null;
				int i=0;
				// getMbo returns null past the last row, which ends the loop; each entry is
				// "ASSIGN:" plus the assignment's unique id.
				while( (assignment=assignmentSet.getMbo(i))!=null){
					activityIdArray.add("ASSIGN:"+assignment.getUniqueIDValue());
					i++;
				}
			}

			return activityIdArray;
		}
	    
		public JSONArray getLBSAuditData(MboRemote currentMbo, Date startDate, Date endDate) 
				throws MXException, RemoteException {
			
	        if ( currentMbo!=null && currentMbo instanceof LBS){
	        	// The full record, auto-locate fallback included, is built first and passed to the
	        	// helper along with the date range; non-LBS or null objects return null.
	        	JSONObject recordData = getMboAsJSONObject(currentMbo);
	            return this.lbsHelper.getLBSAuditData(currentMbo, recordData, startDate, endDate);
	        }
	        return null;
	    }
		
	    /**
	     * Converts a measure from one units of measurement to another
	     * 
	     * @param measure value
	     * @param unitSource unit to be converted
	     * @param unitDestiny unit to convert to
	     * @return double - Converted measure value
	     */
		
		public double convertMeasure(double measure, String unitSource, String unitDestiny)
		{
			// The conversion itself is done by the linear helper.
			return this.mapLinearUtils.convertMeasure(measure, unitSource, unitDestiny);
		}
		
		public void setPopulateRelatedAttributes(boolean isPopulateRelatedAttributes) {
			// Affects every later getMXData call on this instance, including the ones made through
			// getMboAsJSONObject.
			this.isPopulateRelatedAttributes = isPopulateRelatedAttributes;
		}

		/**
		 * Verify if Linear is installed
		 */
		public static boolean isLinearInstalled()
				throws MXException, RemoteException {
			
			// True only when the server's license keys contain LINEAR.
			HashSet hash = MXServer.getMXServer().getLicenseKeys();
			return hash.contains("LINEAR");
		}
	     
	    /**
	     * Calculate the start measure and end measure of linear feature object segment
	     * 
	     * @param appMbo
	     * @param mapMeasureUnit
	     * @param linearObjTarget
	     * @return the linear target with the calculated measures
	     * @throws RemoteException
	     * @throws MXException
	     */
			
		public JSONObject calculateLinearTargetSegment(MboRemote appMbo, String mapMeasureUnit, JSONObject linearObjTarget) throws RemoteException, MXException
		{
			
			// Both flags stay false, so nothing is calculated, when appMbo is null or is the map
			// manager.
			boolean isLinear = false;
			boolean isGis = false;
			MboRemote relatedAsset = null;
			/* Get the attibutes */
			if(appMbo != null && !appMbo.getName().equalsIgnoreCase("MapManager")) {
				// An asset is read directly; any other object is read through its ASSET
				// relationship, and each flag is read only if its attribute exists.
				if(appMbo.getName().equalsIgnoreCase("ASSET")) {
						if(appMbo.getThisMboSet().getMboSetInfo().getAttribute("ISLINEAR") != null)
							isLinear = appMbo.getBoolean("ISLINEAR");
						if(appMbo.getThisMboSet().getMboSetInfo().getAttribute("PLUSSISGIS") != null)
							isGis = appMbo.getBoolean("PLUSSISGIS");
				} else {
					// If the relationship cannot be opened, the exception is swallowed, the set
					// stays null, and the flags stay false.
					MboSetRemote relatedAssetSet = null;
					try{
						relatedAssetSet = appMbo.getMboSet("ASSET");
					} catch (Exception e){}
					if (relatedAssetSet != null && !relatedAssetSet.isEmpty()) {
						relatedAsset = relatedAssetSet.getMbo(0);
						if(relatedAsset.getThisMboSet().getMboSetInfo().getAttribute("ISLINEAR") != null)
							isLinear = relatedAsset.getBoolean("ISLINEAR");
						if(relatedAsset.getThisMboSet().getMboSetInfo().getAttribute("PLUSSISGIS") != null)
							isGis = relatedAsset.getBoolean("PLUSSISGIS");
					}
				}
			}

			/* If Maximo Linear is installed */
			boolean isLinearInstalled = isLinearInstalled();
			
			/* Only do it when App Mbo and the object is a linear feature (isLinear, isGis and isLinearInstalled) */
			if(appMbo != null && isLinear && isGis && isLinearInstalled)
			{
				/* Get the attributes */
				MboRemote assetMbo = appMbo;
				// The measures are taken from the related asset when there is one, otherwise from
				// appMbo itself.
				if (relatedAsset != null)
					assetMbo = relatedAsset;
				double startMeasureAsset = assetMbo.getDouble("STARTMEASURE");
				double endMeasureAsset = assetMbo.getDouble("ENDMEASURE");
				String measureUnitAsset = null;
				/* Get measure unit of the asset object */
				MboRemote linearMbo = appMbo;
				// The reference method is looked up on the asset for work orders, and on appMbo
				// for every other object.
				if (appMbo.isBasedOn("WORKORDER"))
					linearMbo = assetMbo;
				MboSetRemote linearRefMethodSet = linearMbo.getMboSet("$lrmrela","LINEARREFMETHOD", "lrm=:lrm");
				MboRemote linearRefMethod = linearRefMethodSet.getMbo(0);
				if (linearRefMethod != null) {
					measureUnitAsset = linearRefMethod.getString("MEASUREUNITID");
				} else {
					// When no reference method is found, the asset's measures are treated as being
					// in METER.
					measureUnitAsset = "METER";
				}
				/* If map measure unit was informed convert the measure units of the asset object */
				if (mapMeasureUnit != null) {
					startMeasureAsset = convertMeasure(startMeasureAsset, measureUnitAsset, mapMeasureUnit);
					endMeasureAsset = convertMeasure(endMeasureAsset, measureUnitAsset, mapMeasureUnit);
				}
				
				/* Convert linear object segment measure units to map unit */
				Double startMeasure = Double.valueOf((String) linearObjTarget.get("start"));
				// start and end must be strings holding numbers; both use the same measureUnitId,
				// and conversion happens only when a map unit is given.
				Double endMeasure = Double.valueOf((String) linearObjTarget.get("end"));
				String startMeasureUnit = (String) linearObjTarget.get("measureUnitId");
				String endMeasureUnit = (String) linearObjTarget.get("measureUnitId");
				if (mapMeasureUnit != null) {
					startMeasure = convertMeasure(startMeasure, startMeasureUnit, mapMeasureUnit);
					endMeasure = convertMeasure(endMeasure, endMeasureUnit, mapMeasureUnit);
				}
				/* Calculate the start and end measure of the segment.
				 * If the segment is outside the measurements range then do nothing */
				if (startMeasure >= startMeasureAsset && endMeasure <= endMeasureAsset){
					// Measures become offsets from the asset's start, e.g. asset 100 to 500 and
					// segment 150 to 300 give 50 and 200.
					startMeasure = startMeasure - startMeasureAsset;
					endMeasure = endMeasure - startMeasureAsset;
				} else {
					// Outside the range, the converted measures are stored below without the
					// offset.
					logger.warn("The linear segment object is outside the linear feature object measurements");
					logger.warn("startSegMeasure: " + startMeasure + " startMeasureAsset: " + startMeasureAsset);
					logger.warn("endSegMeasure: " + endMeasure + " endMeasureAsset: " + endMeasureAsset);
				}
				/* Set the calculated start and end measures */
				linearObjTarget.put("calculatedStartMeasure", startMeasure);
				// The input object is changed in place and returned; when the conditions fail, it
				// comes back unchanged.
				linearObjTarget.put("calculatedEndMeasure", endMeasure);
			}
			return linearObjTarget;
		}
}
