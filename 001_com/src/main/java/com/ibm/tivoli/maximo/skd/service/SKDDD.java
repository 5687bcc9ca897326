package com.ibm.tivoli.maximo.skd.service;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import psdi.mbo.MaximoCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

public class SKDDD implements MaximoCache{

	
	/**
	 *  HashMap to hold SKDPropertyInfo object based on SKDOBJECTNAME.
	 *  The value is a HashMap which further has been mapped on PROPERTYNAME.
	 */	
	private HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> propertyNameMap = new HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>();	

	/**
	 * HashMap to hold HashMap<SKDPropertyInfo> based on OBJECTNAME.
	 * The value is a HashMap which further has been mapped on SKDOBJECTNAME.   
	 */	
	private HashMap<String,HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>> propObjNameMap = new HashMap<String,HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>>();
	private HashMap<String,HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>> propSKDObjNameMap = new HashMap<String,HashMap<String,LinkedHashMap<String, SKDPropertyInfo>>>();
	
	/**
	 * HashMap to hold SKDObjectInfo objects based on SKDOBJECTNAME.
	 * The value is an ArrayList of SKDObjectInfo objects, in OBJECTSEQ order.
	 */	
	private HashMap<String,ArrayList<SKDObjectInfo>> skdObjNameMap = new HashMap<String,ArrayList<SKDObjectInfo>>();
	
	/**
	 * HashMap to hold ArrayList<SKDDataGroupInfo> based on GROUPNAME.
	 * The value is an ArrayList containing SKDDataGroupInfo objects, in the order read from the DB.
	 */
	private HashMap<String,ArrayList<SKDDataGroupInfo>> dataGroupNameMap = new HashMap<String,ArrayList<SKDDataGroupInfo>>();
	private HashMap<String,HashMap<String,SKDDataGroupInfo>> skdObjDataGroupNameMap = new HashMap<String, HashMap<String,SKDDataGroupInfo>>();
	
	/**
	 * HashMap to hold SKDActionInfo objects; keys use SKDOBJECTNAME 
	 */
	private HashMap<String,HashMap<String,SKDActionInfo>> skdActionMap  = new HashMap<String,HashMap<String,SKDActionInfo>>();
	private HashMap<Long,SKDActionInfo> skdUidActionMap  = new HashMap<Long,SKDActionInfo>();
	private HashMap<String,HashMap<String,HashMap<String,SKDActionInfo>>> skdUseWithActionMap = new HashMap<String,HashMap<String,HashMap<String,SKDActionInfo>>>();
	MXServer mxs = null;

	public static final String SKDACTIONINFOMAP_SEPARATOR = "\u00ef\u00bf\u00bd";
	
	@Override
	/**
	 * This method returns the name of the cache
	 */
	public String getName() {
		return "SKDDD";
	} 
	
	@Override
	/**
	 * This method is a part of MaximoCache interface. It does not load the cache support as done
	 * by the other method which has an argument of type MXServer */
	public void init() throws MXException {		
	}

	/**
	 * This method stores the MXServer handle
	 * @param mxs	MXServer handle
	 */
	public void init(MXServer mxs) throws MXException {
		// Calls the no-argument init, which does nothing, then keeps the server handle; the reload
		// methods call MXServer.getMXServer() instead of this field.
		init();
        this.mxs = mxs;
	}

	@Override
	/** This method reloads the cache objects */
	public synchronized void reload() throws MXException {
		// Each reload step replaces its own maps; if one step throws, the steps after it are
		// skipped and their maps keep the previous data.
		reloadDataGroupInfoCache();
		reloadObjectInfoCache();
		reloadPropertyInfoCache();
		reloadSKDActionCache();		
	}
	
	/**
	 * This method loads the cache containing Select and Custom Actions.
	 * @throws MXException
	 */
	private void reloadSKDActionCache() throws MXException {
		
		// Fresh maps are assigned before loading rather than cleared in place, so maps handed out
		// earlier by the getters keep their old content.
		skdActionMap = new HashMap<String, HashMap<String,SKDActionInfo>>();			//Map to hold Actions-Objects data
		skdUidActionMap = new HashMap<Long,SKDActionInfo>();							//Map to hold Actions-UniqueIDs data 
		skdUseWithActionMap = new HashMap<String,HashMap<String,HashMap<String,SKDActionInfo>>>();	//Map to hold Actions-USEWITHs data
		HashMap<String, SKDActionInfo> actionsForUseWith = new HashMap<String, SKDActionInfo>();
		
		try {

			MXServer mxServer = MXServer.getMXServer();
			UserInfo userInfo = mxServer.getSystemUserInfo();
			MboSetRemote msr = mxServer.getMboSet("SKDACTION", userInfo);
			msr.setFlag(39L, true);
			// Grouping relies on this ordering: rows of one USEWITH must arrive together,
			// otherwise a USEWITH that reappears later would overwrite its earlier entry with only
			// the later rows.
			msr.setOrderBy("usewith");
			int i = 0;
			String previousUseWith = "";
			while(true) {			
				MboRemote mr = msr.getMbo(i);
				
				if(mr == null) {
					break;
				}
				i++;																					
				String objectName = mr.getString("OBJECTNAME");						//ObjectName
				String skdObjectName = mr.getString("SKDOBJECTNAME");					//SKDObjectName
				String actionName = mr.getString("ACTIONNAME");						//ActionName					
				String appletClassName = mr.getString("APPLETACTCLASS");				//Actions could have an associated Java Class Files				
				String skdClassName = mr.getString("SKDACTCLASS");					//Column for SKDCLASSNAME				
				String title = mr.getString("TITLE");									//title gets displayed to user				
				String dlgName = mr.getString("DLGNAME");								//name of the dialog which launches Actions									
				String multirec = Boolean.valueOf(mr.getBoolean("MULTIREC")).toString();//actions that can act on multiple records of a grid e.g. bulk assign			
				String menuorder = mr.getString("MENUORDER");							//Menu Order to be displayed on the Toolbar						
				String useWith = mr.getString("USEWITH");
				String frame = mr.getString("FRAME");
				String license = mr.getString("LICENSE");
				String icon = mr.getString("icon");
				int iconwidth = mr.getInt("iconwidth");
				int iconheight = mr.getInt("iconheight");
				String type = mr.getString("icontype");
				
				boolean isSelectiveRefresh = false;
				// A failure to read REFRESHSELECTED is swallowed and the action is loaded with
				// selective refresh off.
				try {
					isSelectiveRefresh =  mr.getBoolean("refreshselected");
				}catch (Throwable t) {
					//ignored, the flag stays false
				}
				
				Long uid = mr.getLong("SKDACTIONID");									//unique id (primary key) for the Action
																																			
				SKDActionInfo object = new SKDActionInfo();
				object.setDialogName(dlgName);
				object.setObjectName(objectName);
				object.setSKDObjectName(skdObjectName);
				object.setActionName(actionName);
				object.setMultiRec(multirec);
				object.setMenuOrder(menuorder);
				object.setFrame(frame);
				object.setLicense(license);
				object.setUseWith(useWith);
				// Empty icon and icon type strings are stored as null.
				object.setIcon(StringUtility.isEmpty(icon) ? null : icon);
				object.setIconWidth(iconwidth);
				object.setIconHeigth(iconheight);
				object.setIconType(StringUtility.isEmpty(type) ? null : type);
				// Icon config is parsed as JSON and serialized again; text that does not parse is
				// logged and the action is still loaded without an icon config.
				if (!mr.isNull("iconcfg")) {
					try {
						object.setIconConfig(JSONObject.parse(mr.getString("iconcfg")).serialize());
					} catch(Throwable t) {
						Log.error("Failed to convert ICON config to JSONObject for " + mr.getString("iconcfg"), t);
					}
				} 

				
				object.setAppletClassName(appletClassName);
				object.setSkdClassName(skdClassName);
				object.setTitle(title);
				object.setUid(uid);
				object.setSelectiveRefresh(isSelectiveRefresh);
				// Keyed by SKDACTIONID; every action row lands here, whatever its USEWITH.
				skdUidActionMap.put(uid,object);						//Key is mr.getLong("SKDACTIONID")
				
				
				//Structure of skdUseWithActionMap:
				//USEWITH -> SKDOBJECTNAME -> (OBJECTNAME + SKDACTIONINFOMAP_SEPARATOR + ACTIONNAME) -> SKDActionInfo
				//Actions are read ordered by USEWITH; the working maps are cleared whenever USEWITH changes.
				String key = objectName+SKDDD.SKDACTIONINFOMAP_SEPARATOR+actionName	;
				
				// The first row only starts the USEWITH chain; later rows with an equal USEWITH
				// (ignoring case) extend the same working maps. A row whose USEWITH is itself an
				// empty string also looks like a first row here, so the chain it starts is not
				// cleared when the next row shares that value.
				if (previousUseWith.equals(""))
				{
					actionsForUseWith.put(key, object);									
					// Each SKDOBJECTNAME entry is a shallow copy holding only the actions gathered
					// so far for that SKDOBJECTNAME under the current USEWITH. For example, rows
					// (A, x1) then (B, x2) under one USEWITH leave A mapped to {x1} and B mapped
					// to {x2}.
					HashMap objClone = skdActionMap.containsKey(skdObjectName) ? (HashMap) skdActionMap.get(skdObjectName).clone() : new HashMap();
					objClone.put(key, object);
					previousUseWith = useWith;
					skdActionMap.put(skdObjectName, objClone);							
					// The USEWITH entry is replaced on every row with a fresh shallow copy, so the
					// last row of each USEWITH group decides its final content; the copy keeps the
					// entry unchanged when skdActionMap is cleared for the next group.
					HashMap hm = (HashMap) skdActionMap.clone();
					skdUseWithActionMap.put(useWith, hm);					
					
				}
				else if (previousUseWith.equalsIgnoreCase(useWith))
				{
					actionsForUseWith.put(key, object);									
					HashMap objClone = skdActionMap.containsKey(skdObjectName) ? (HashMap) skdActionMap.get(skdObjectName).clone() : new HashMap();
					objClone.put(key, object);
					previousUseWith = useWith;
					skdActionMap.put(skdObjectName, objClone);							
					HashMap hm = (HashMap) skdActionMap.clone();
					skdUseWithActionMap.put(useWith, hm);
				}
				else
				{
					// A new USEWITH begins, so both working maps are emptied; the maps already
					// stored under earlier USEWITH keys are separate copies and keep their
					// content.
					previousUseWith = useWith;
					skdActionMap.clear();
					actionsForUseWith.clear();
					actionsForUseWith.put(key, object);									
					HashMap objClone = (HashMap) actionsForUseWith.clone();				
					skdActionMap.put(skdObjectName, objClone);							
					HashMap hm = (HashMap) skdActionMap.clone();
					skdUseWithActionMap.put(useWith, hm);								
				}
			}
		}
		catch(Exception e) 
		{
			throw new MXSystemException("scheduler","failedtoloadobjectcache", e);			
		}
	}
	
	/**
	 * This method loads the data of skdobject and related tables
	 * @param none
	 * @return none
	 * @throws MxException
	 */
	private void reloadObjectInfoCache() throws MXException {
		
		skdObjNameMap = new HashMap<String,ArrayList<SKDObjectInfo>>();
		
		try {
			
			MXServer mxServer = MXServer.getMXServer();
			UserInfo userInfo = mxServer.getSystemUserInfo();
			MboSetRemote msr = mxServer.getMboSet("SKDOBJECT", userInfo);
			// order by OBJECTSEQ			
			msr.setOrderBy("objectseq");
			// Reset after setting the order so the next fetch uses it.
			msr.reset();
			msr.setFlag(39L, true);
			int i = 0;
			while(true) {
				MboRemote mr = msr.getMbo(i);
				if(mr == null) {
					break;
				}
				i++;
				String objectName = mr.getString("OBJECTNAME");
				String skdObjectName = mr.getString("SKDOBJECTNAME");						
				String sameAsObjectName = mr.getString("SAMEASOBJECT");
				String dataGroupName = mr.getString("DATAGROUPNAME");
				int objectSequence = mr.getInt("OBJECTSEQ");
				
				SKDObjectInfo object = new SKDObjectInfo();
				object.setObjectName(objectName);			
				object.setSKDObjectName(skdObjectName);			
				object.setSameAsObjectName(sameAsObjectName);	
				object.setDataGroupName(dataGroupName);			
				object.setObjectSequence(objectSequence);
				
			
				//SKDObjectInfo correspond to skdObjName				
				ArrayList<SKDObjectInfo> existingList = null;
				existingList = skdObjNameMap.get(skdObjectName);
				if(existingList == null) {
					ArrayList<SKDObjectInfo> objectList = new ArrayList<SKDObjectInfo>();
					objectList.add(object);
					skdObjNameMap.put(skdObjectName,objectList);					
				}			
				else {
					existingList.add(object);					
				}

				//now we do the manager sets
				int j = 0;
				MboSetRemote objectMgrSet = mr.getMboSet("SKDOBJECTMGR");
				// Managers are added to the object in INVOCATIONSEQ order.
				objectMgrSet.setOrderBy("INVOCATIONSEQ");
				objectMgrSet.reset();
				while (true){
					MboRemote objectMgr = objectMgrSet.getMbo(j);
					if (objectMgr == null){
						break;
					} else{
							
						String purpose = objectMgr.getString("PURPOSE");
						String classNameObjectMgr = objectMgr.getString("CLASSNAME");
						int invocationSequence = objectMgr.getInt("INVOCATIONSEQ");
						
						SKDObjectManagerInfo objectManagerInfo = new SKDObjectManagerInfo();
						objectManagerInfo.setObjectName(objectName);
						objectManagerInfo.setSKDObjectName(skdObjectName);
						objectManagerInfo.setClassName(classNameObjectMgr);
						objectManagerInfo.setPurpose(purpose);
						objectManagerInfo.setInvocationSequence(invocationSequence);							
						object.addObjectManagerInfo(objectManagerInfo);
					}
					j++;
				}
			}
		} catch(Exception e) {
			throw new MXSystemException("scheduler","failedtoloadobjectcache", e);			
		}
	
	}
	
	/**
	 * This method loads the data group information
	 * 
	 * @throws MXException
	 */	
	private void reloadDataGroupInfoCache() throws MXException {
		
		dataGroupNameMap = new HashMap<String,ArrayList<SKDDataGroupInfo>>();		
		skdObjDataGroupNameMap = new HashMap<String, HashMap<String,SKDDataGroupInfo>>();
		
		try {
			
			MXServer mxServer = MXServer.getMXServer();
			UserInfo userInfo = mxServer.getSystemUserInfo();
			MboSetRemote msr = mxServer.getMboSet("SKDDATAGROUP", userInfo);
			// Ordered by SKDOBJECTNAME then GROUPSEQ, so each GROUPNAME list is filled in that
			// order.
			msr.setOrderBy("skdobjectname, groupseq");
			msr.setFlag(39L, true);
			int i = 0;
			
			while(true) {
				
				MboRemote mr = msr.getMbo(i);
				
				if(mr == null) {
					break;
				} else {
					
					i++;
					String dataGroupName = mr.getString("GROUPNAME");
					String skdObjectName = mr.getString("SKDOBJECTNAME");
					String className = mr.getString("CLASSNAME");
					int groupSequence = mr.getInt("GROUPSEQ");
					
					SKDDataGroupInfo dataGroupInfo = new SKDDataGroupInfo();
					dataGroupInfo.setGroupName(dataGroupName);
					dataGroupInfo.setSKDObjectName(skdObjectName);
					dataGroupInfo.setClassName(className);
					dataGroupInfo.setGroupSequence(groupSequence);					
						
					ArrayList<SKDDataGroupInfo> dataGroupInfoList = dataGroupNameMap.get(dataGroupName);
					if(dataGroupInfoList == null) {
						ArrayList<SKDDataGroupInfo> dataGroupInfoList1 = new ArrayList<SKDDataGroupInfo>();
						dataGroupInfoList1.add(dataGroupInfo);
						dataGroupNameMap.put(dataGroupName, dataGroupInfoList1);						
					} else {				
						dataGroupInfoList.add(dataGroupInfo);
						dataGroupNameMap.put(dataGroupName, dataGroupInfoList);						
					}						
						
					HashMap<String, SKDDataGroupInfo> dataGroupInfoMap = skdObjDataGroupNameMap.get(skdObjectName);
					if(dataGroupInfoMap == null) {
						HashMap<String, SKDDataGroupInfo> dataGroupInfoMap1 = new HashMap<String, SKDDataGroupInfo>();
						dataGroupInfoMap1.put(dataGroupInfo.getGroupName(), dataGroupInfo);
						skdObjDataGroupNameMap.put(skdObjectName, dataGroupInfoMap1);
					} else {
						// A repeated GROUPNAME under one SKDOBJECTNAME replaces the earlier entry
						// here, while dataGroupNameMap keeps both.
						dataGroupInfoMap.put(dataGroupInfo.getGroupName(), dataGroupInfo);
						skdObjDataGroupNameMap.put(skdObjectName, dataGroupInfoMap);
					}
				}				
			}
		} catch(Exception e) {
			throw new MXSystemException("scheduler","failedtoloaddatagroupcache", e);
		}
	}
	
	/**
	 * Reloads the Property Cache data
	 * @param none 
	 * @return none
	 * @throws MXException
	 */	
	private void reloadPropertyInfoCache() throws MXException {
		propObjNameMap = new HashMap<String,HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>>();
		propSKDObjNameMap = new HashMap<String, HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>>();
		propertyNameMap = new HashMap<String, LinkedHashMap<String, SKDPropertyInfo>>();
		
		Statement s = null;
		ResultSet rs = null;
		Connection conn = null;
		ConnectionKey sKey = null;
		
		try{	
			
			sKey = MXServer.getMXServer().getDBManager().getSystemConnectionKey();
			conn = MXServer.getMXServer().getDBManager().getConnection(sKey);
			s = conn.createStatement();			
		// The right outer join keeps properties that have no map row; those rows come back with
		// null OBJECTNAME and attribute columns. Rows are ordered by SKDOBJECTNAME and
		// PROPERTYORDER, so every LinkedHashMap filled below keeps property order.
		s.execute(new SqlFormat("select distinct map.objectname,prop.skdobjectname,map.skdattributename,map.attributename,prop.propertyname,  prop.classname,prop.persistent,prop.internal,prop.hasapplink,prop.propertyorder,prop.showtable,prop.title,prop.filterable, map.applinkobject,prop.alwaysvisible,prop.canbesorted,prop.canbegrouped,prop.columnwidth from skdpropertymap map  right outer join skdproperty prop on (map.skdobjectname = prop.skdobjectname and  map.propertyname = prop.propertyname) where (prop.usermanaged = 1 or prop.alwaysvisible=1) order by prop.skdobjectname,propertyorder").format()); 
		rs = s.getResultSet();
		while (rs.next()) {
			String objectName = rs.getString(1);
	
			String skdObjectName = rs.getString(2);
			String skdAttrName = rs.getString(3);
			String attrName = rs.getString(4);
			String propertyName = rs.getString(5);
			String className = rs.getString(6);
			boolean persistent = rs.getBoolean(7);
			boolean internal = rs.getBoolean(8);
			boolean hasAppLink = rs.getBoolean(9);
			int order = rs.getInt(10);
			boolean showTable = rs.getBoolean(11);
			String title = rs.getString(12);
			boolean filterable = rs.getBoolean(13);
			String appObject = rs.getString(14);
			boolean alwaysVisible = rs.getBoolean(15);
			boolean canBeSorted = rs.getBoolean(16);
			boolean canBeGrouped = rs.getBoolean(17);
			int columnWidth = rs.getInt(18);
			
			SKDPropertyInfo property = new SKDPropertyInfo();
			property.setPropertyName(propertyName);
			property.setObjectName(objectName);
			property.setAttrName(attrName);
			property.setSKDObjectName(skdObjectName);
			property.setSKDAttrName(skdAttrName);
			property.setClassName(className);
			property.setPersistent(persistent);
			property.setInternal(internal);
			property.setApplink(hasAppLink);
			property.setOrder(order);
			property.setShowTable(showTable);
			property.setTitle(title);
			property.setFilterable(filterable);
			property.setAlwaysVisible(alwaysVisible);
			property.setApplinkObject(appObject);
			property.setCanBeSorted(canBeSorted);
			property.setCanBeGrouped(canBeGrouped);
			property.setWidth(columnWidth);
			
			//the apps whose main table is the applink object
			List<String> appList = getAppFromMaxApps(appObject,MXServer.getMXServer().getSystemUserInfo());
			property.setApplinkAppList(appList);
			LinkedHashMap<String, SKDPropertyInfo> propnameInfoMap = propertyNameMap.get(skdObjectName);			
			if(propnameInfoMap == null) {
				LinkedHashMap<String, SKDPropertyInfo> propertyMap = new LinkedHashMap<String, SKDPropertyInfo>();
				propertyMap.put(propertyName,property);
				propertyNameMap.put(skdObjectName,propertyMap);
			}
			else {
				// In propertyNameMap the first row for a property name wins, since several map
				// rows can share one property.
				SKDPropertyInfo propertyInfo = propnameInfoMap.get(propertyName);
				if(propertyInfo == null) {
					propnameInfoMap.put(propertyName,property);
					propertyNameMap.put(skdObjectName,propnameInfoMap);
				}
			}

			//if the object name is null we do not use this to populate the hashmaps - we just add it to propertyinfomap
			if(objectName == null) {
				continue;
			}

			HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> existingMap = propObjNameMap.get(objectName);
			if(existingMap == null) {
				LinkedHashMap<String,SKDPropertyInfo> propertyMap = new LinkedHashMap<String,SKDPropertyInfo>();
				propertyMap.put(propertyName,property);
				HashMap<String, LinkedHashMap<String,SKDPropertyInfo>> skdObjPropMap = new HashMap<String, LinkedHashMap<String,SKDPropertyInfo>>();
				skdObjPropMap.put(skdObjectName,propertyMap);
				propObjNameMap.put(objectName,skdObjPropMap);
			}
			else {
				HashMap<String, LinkedHashMap<String,SKDPropertyInfo>> skdObjPropMap = existingMap;
				LinkedHashMap<String,SKDPropertyInfo> propertyMap = skdObjPropMap.get(skdObjectName);
				if(propertyMap == null) {
					propertyMap = new LinkedHashMap<String,SKDPropertyInfo>();
					propertyMap.put(propertyName,property);
					skdObjPropMap.put(skdObjectName,propertyMap);
				}
				else {
					// In the object-keyed maps a later row with the same property name replaces
					// the earlier one.
					propertyMap.put(propertyName,property);
				}
			}
			
			existingMap = propSKDObjNameMap.get(skdObjectName);
			if(existingMap == null) {
				LinkedHashMap<String, SKDPropertyInfo> propertyMap = new LinkedHashMap<String, SKDPropertyInfo>();
				propertyMap.put(propertyName, property);
				HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> objPropMap = new HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>();
				objPropMap.put(objectName,propertyMap);
				propSKDObjNameMap.put(skdObjectName, objPropMap);				
			}
			else {
				HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> objPropMap = existingMap;
				LinkedHashMap<String, SKDPropertyInfo> propertyMap = objPropMap.get(objectName);
				if(propertyMap == null) {
					propertyMap = new LinkedHashMap<String, SKDPropertyInfo>();
					propertyMap.put(propertyName, property);
					objPropMap.put(objectName, propertyMap);
				}
				else {
					propertyMap.put(propertyName, property);
				}
			}
		}				
		}
		catch(Exception e) {
			throw new MXSystemException("scheduler","failedtoloadpropertycache", e);		
		}
		finally 
		{
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {
				//not a problem...
			}
			try {
				if (s != null) {
					s.close();
				}
			}
			catch (Exception e) {
				//not a problem...
			}
			// The connection is released through its key, not closed directly; close failures in
			// this block are ignored so they cannot hide an earlier exception.
			try {
				if (conn != null) {
					MXServer.getMXServer().getDBManager().freeConnection(sKey);
				}
			}
			catch (Exception e) {
				//not a problem...
			}
		}
		
	}

	/**
	 * This method populates an ArrayList of applinks
	 * @param objectName	Object to which the app associated
	 * @param userInfo		UserInfo of the user
	 * @return				ArrayList containing applinks
	 */
	public List<String> getAppFromMaxApps(String objectName,UserInfo userInfo) throws MXException {

		List<String> applinkAppList = new ArrayList<String>();
		try 
		{
			// Blank or null object names return an empty list without a query.
			if(objectName != null && objectName.trim().length() > 0) {
				MboSetRemote appsSet = MXServer.getMXServer().getMboSet("MAXAPPS",userInfo);				
				// The value is bound through SqlFormat rather than joined into the where text.
				String where = "maintbname=:1 and (ismobile=0 or ismobile is null)"; // excludes mobile applications
				SqlFormat sqlFormat = new SqlFormat(where);
				sqlFormat.setObject(1,"MAXAPPS","MAINTBNAME",objectName);
				where = sqlFormat.format();
				appsSet.setWhere(where);
				appsSet.reset();
				String app = null;
				int i = 0;
				while(true) {
					MboRemote appMbo = appsSet.getMbo(i);
					if(appMbo == null) {
						break;
					}
					app = appMbo.getString("app");
					applinkAppList.add(app);
					i++;
				}
			}
		}
		catch(Exception e) {
			Object[] params = {objectName};
			// With bidi enabled, the object name passed into the error message is first run
			// through the bidi filter for the user's language.
			if (BidiUtils.isBidiEnabled()) {
				//need to push this string through the bidi filter
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());  
			}
			throw new MXSystemException("scheduler","failedtogetapplinkapps", params, e);
		}
		return applinkAppList;
	}

	/**
	 * getProperty method
	 * @param objectName
	 * @param propertyName
	 * @return
	 */	
	public SKDPropertyInfo getPropertyInfo(String skdObjectName,String objectName,String propertyName) {
		
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> map = getPropertyInfoMapBySKDObjectName(skdObjectName);
		if(map == null) {
			return null;
		}
		// Missing SKD object or object name yields null here rather than an empty result.
		LinkedHashMap<String,SKDPropertyInfo> propertyMap = map.get(objectName);
		if(propertyMap == null) {
			return null;
		}
		else {
			return propertyMap.get(propertyName);
		}
	}

	/**
	 * This methods returns the property information to a calling class
	 * @param skdObjectName			Object for which the data is required
	 * @param objectName			Associated Object
	 * @return						HashMap with property information
	 */	
	public HashMap<String,SKDPropertyInfo> getPropertyInfoMap(String skdObjectName,String objectName) {
		
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> map = getPropertyInfoMapBySKDObjectName(skdObjectName);		
		if(map == null) {
			// Misses return a new empty map, while hits return the cached map itself, so changes
			// made by the caller reach the cache.
			return new LinkedHashMap<String,SKDPropertyInfo>();
		}
		LinkedHashMap<String,SKDPropertyInfo> propertyMap = map.get(objectName);
		if(propertyMap == null) {
			return new LinkedHashMap<String,SKDPropertyInfo>();
		}
		else {
			return propertyMap;
		}
	}

	/**
	 * This methods checks the cache for the key passed and returns the map if found
	 * @param skdObjectName			Object for which the data is required
	 * @return						returns LinkedHashMap<String, SKDPropertyInfo>
	 */	
	public synchronized LinkedHashMap<String,SKDPropertyInfo> getPropertyInfoMap(String skdObjectName) {
		
		// Returns null for an unknown SKD object name.
		return propertyNameMap.get(skdObjectName);
	}
	
	/**
	 * getPropertyInfoMapByObjectName method
	 * @param objectName
	 * @return
	 */
	public synchronized HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> getPropertyInfoMapByObjectName(String objectName) {
		
		HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> map = propObjNameMap.get(objectName);
		if(map == null) {
			return new HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>();
		}
		else {
			return map;
		}

	}
	
	/**
	 * This method checks the cache for the skdObjectName passed and returns the map if found 
	 * @param skdObjectName      Object for which the data is required
	 * @return 	HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> objects
	 */
	public synchronized HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> getPropertyInfoMapBySKDObjectName(String skdObjectName) {
		
		HashMap<String,LinkedHashMap<String,SKDPropertyInfo>> map = propSKDObjNameMap.get(skdObjectName);				
		
		if (map == null) {	
			
			return new HashMap<String,LinkedHashMap<String,SKDPropertyInfo>>();
		}
		else {		
			
			return map;
		}	
	}
	
	/**
	 * getObjectInfoListBySKDObjectName method
	 * @param skdObjectName
	 * @return
	 */
	
	public synchronized ArrayList<SKDObjectInfo> getObjectInfoListBySKDObjectName(String skdObjectName) {
		
		ArrayList<SKDObjectInfo> list = skdObjNameMap.get(skdObjectName);
		if(list == null) {
			return new ArrayList<SKDObjectInfo>();
		}
		else {
			return list;
		}
	}
	
	/**
	 * getObjectInfoMapBySKDObjectName method
	 * @param skdObjectName
	 * @return
	 */
	
	public HashMap<String,SKDObjectInfo> getObjectInfoMapBySKDObjectName(String skdObjectName) {
		//method to return the skdobjectinfolist as a hashmap, rather than an arraylist
		HashMap<String, SKDObjectInfo> objMap = new HashMap<String, SKDObjectInfo>();
		ArrayList<SKDObjectInfo> objList = getObjectInfoListBySKDObjectName(skdObjectName);
		Iterator objIterator = objList.iterator();
		while (objIterator.hasNext()){
			SKDObjectInfo object = (SKDObjectInfo) objIterator.next();
			String objectName = object.getObjectName();
			objMap.put(objectName,object);
		}
		return objMap;
	}
	
	@Override
	/**
	 * Reloading a single key is not supported; this method does nothing
	 * @param key	Cache to be refreshed
	 */
	public void reload(String key) throws MXException {
	}
	
	/**
	 * getAllSameAsObjectNames method
	 * @param skdObjectName
	 * @param objectName
	 * @return
	 */
	public synchronized Set<String> getAllSameAsObjectNames(String skdObjectName,String objectName) {
		
		TreeSet<String> sameAsObjNameSet = new TreeSet<String>();
		
		// Throws NullPointerException when skdObjectName has no cached objects. The result is
		// sorted and always contains objectName itself, plus every object whose SAMEASOBJECT
		// matches it ignoring case.
		ArrayList<SKDObjectInfo> objNameInfoList = skdObjNameMap.get(skdObjectName);
		
		sameAsObjNameSet.add(objectName);
			Iterator<SKDObjectInfo> objInfoIterator = objNameInfoList.iterator();
			while(objInfoIterator.hasNext()) {
				
				SKDObjectInfo objectInfo = (SKDObjectInfo) objInfoIterator.next();
				String sameAsObjectName = objectInfo.getSameAsObjectName();
				if(sameAsObjectName != null && sameAsObjectName.length() > 0 && sameAsObjectName.equalsIgnoreCase(objectName)) {
					sameAsObjNameSet.add(objectInfo.getObjectName());					
				}
			}
			
		return sameAsObjNameSet;
	}

	/**
	 * This method returns the data group information to the calling class
	 * @param skdObjectName		SKD object for which the info is required
	 * @return				map of data group info keyed by group name
	 */
	public synchronized HashMap<String,SKDDataGroupInfo> getDataGroupInfoList(String skdObjectName) {

		// Returns null for an SKD object name with no data groups.
		return skdObjDataGroupNameMap.get(skdObjectName);
	}
	
	/**
	 * This method returns the Action information (custom/select)	  
	 * @param none 
	 * @return  skdActionMap as a cache
	 */	
	public HashMap<String,HashMap<String,SKDActionInfo>> getActionInfo() {
		// Looks up the null USEWITH key, which is only present if an action row had a null
		// USEWITH.
		return getActionInfo (null);
	}
	
	/**
	 * This method returns the Action information (custom/select)
	 * @param useWith	USEWITH value of the actions
	 * @return  skdActionMap as a cache
	 */	
	public synchronized HashMap<String,HashMap<String,SKDActionInfo>> getActionInfo(String useWith) {
		
		return skdUseWithActionMap.get(useWith);
	
	}
	
	/**
	 * This method returns the Action information keyed by the unique ID of each action
	 */	
	public synchronized HashMap<Long,SKDActionInfo> getUidActionInfo() {
		
		// Returns the live cache map; a reload replaces it with a new one.
		return skdUidActionMap;
	
	}
	

}
