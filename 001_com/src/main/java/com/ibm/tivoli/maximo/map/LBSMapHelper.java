/*
 * Builds the JSON that the map uses to draw circles for device locations. getLBSData turns one LBS
 * object into its position, motion, update-age state, accuracy state and circle styling.
 * getLBSAuditData reads the audit table behind the record's "lbslocation" set over a time window
 * and returns one copy of the caller's record data per audit row. Both use the same property-name
 * constants, so the client reads both shapes alike. Thresholds come from server properties through
 * LBS_MAXIMO_PROPERTIES, which falls back to a default when a property is missing or not an
 * integer.
 */
package com.ibm.tivoli.maximo.map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.interfaces.CombinedLBS;
import com.ibm.tivoli.maximo.map.interfaces.LBS;
import com.ibm.tivoli.maximo.weather.app.WeatherAlertImpact;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;

import psdi.mbo.Entity;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * This is a utility class which retrieves mobile device data for displaying.
 */
@SuppressWarnings("unchecked")
public class LBSMapHelper {

	public static final String LNG_PROPERTY = "lng";
	public static final String LAT_PROPERTY = "lat";
	public static final String ALTITUDE_ACCURACY = "altitude_accuracy";
	public static final String ALTITUDE = "altitude";
	public static final String HEADING = "heading";
	public static final String SPEED = "speed";
	public static final String LOCATION_ACCURACY = "location_accuracy";
	
	//update tolerance
	public static final String LAST_UPDATE = "last_update";
	/**
	 * Set by both methods to either EXCEEDED_TOLERANCE or INSIDE_TOLERANCE.
	 */
	public static final String LAST_UPDATE_CONDITION_STATE = "last_update_condition_state";
	
	//location accuracy
	public static final String MAX_ACCURACY_STATE = "max_accuracy_state";
	
	//we need to know if this is a regular LBS point or the result of combined LBS.
	public static final String LBS_ONLY = "lbsonly";
	
	//circle options
	public static final String CIRCLE_BORDER_COLOR="circle_border_color";
	public static final String CIRCLE_BORDER_WIDTH="circle_border_width";
	public static final String CIRCLE_FILL_COLOR="circle_fill_color";
	public static final String CIRCLE_OPACITY="circle_opacity";
	
	//weather alert impact
	public static final String IS_WEATHER_ALERT_IMPACT="is_weather_alert_impact";

	/**
	 * @return data to paint a circle for an LBS object
	 */
	public JSONObject getLBSData(LBS lbs) throws RemoteException, MXException{
		JSONObject data = new JSONObject();
		data.put(ALTITUDE_ACCURACY, lbs.getAltitudeAccuracy());
		data.put(ALTITUDE, lbs.getAltitude());
		data.put(HEADING, lbs.getHeading());
		data.put(SPEED, lbs.getSpeed());
		data.put(LOCATION_ACCURACY, lbs.getLocationAccuracy());
		
		
		Date lastUpdate =lbs.getLastUpdate();
		// Stored as epoch milliseconds, or null when the device never reported.
		data.put(LAST_UPDATE, lastUpdate!=null ? lastUpdate.getTime() 	: null);
		
		//should the point appear colored by update tolerance?
		int lastUpdateTolerance =  LBS_MAXIMO_PROPERTIES.Tolerance.getMaximoValue();
		// With the default tolerance of 300 seconds, an update 301 seconds old is exceeded and one
		// 300 seconds old is not; a null last update always counts as exceeded.
		if(exceedsUpdateTolerance(lastUpdate, lastUpdateTolerance)){
			data.put(LAST_UPDATE_CONDITION_STATE, "EXCEEDED_TOLERANCE");
		}else{
			data.put(LAST_UPDATE_CONDITION_STATE, "INSIDE_TOLERANCE");
		}
		
		//should the point display accuracy colors; a missing accuracy counts as exceeded
		int maxLocationAccuracy = LBS_MAXIMO_PROPERTIES.MaximumAcurracy.getMaximoValue();
		Double locationAccuracy = lbs.getLocationAccuracy();
		// Written as "not greater than", so an accuracy equal to the limit, e.g. 100 with a limit
		// of 100, stays inside tolerance.
		if(locationAccuracy != null && !(locationAccuracy > maxLocationAccuracy)){					
			data.put(MAX_ACCURACY_STATE, "INSIDE_TOLERANCE");
		}else{
			data.put(MAX_ACCURACY_STATE, "EXCEEDED_TOLERANCE");
		}
		
		// A combined object is placed by its LBS coordinates rather than its own, and LBS_ONLY
		// false tells the client it is combined.
		if (lbs instanceof CombinedLBS){			
			CombinedLBS combLbs = (CombinedLBS) lbs; 
			data.put(LNG_PROPERTY, combLbs.getLBSLongitudeX());
			data.put(LAT_PROPERTY, combLbs.getLBSLatitudeY());
			data.put(LBS_ONLY, false);
		}else{
			data.put(LNG_PROPERTY, lbs.getLongitudeX());
			data.put(LAT_PROPERTY, lbs.getLatitudeY());
			data.put(LBS_ONLY, true);
		}
		// Only weather alert impacts get the IS_WEATHER_ALERT_IMPACT key; other circles omit it
		// rather than setting it to false.
		if ( lbs instanceof WeatherAlertImpact){
			data.put(CIRCLE_BORDER_COLOR, "#C45433"); 
			data.put(CIRCLE_FILL_COLOR, "#FC835C");
			data.put(CIRCLE_OPACITY, "0.35");
			data.put(IS_WEATHER_ALERT_IMPACT, true);
			data.put(CIRCLE_BORDER_WIDTH, "1");
		}else{
			data.put(CIRCLE_BORDER_COLOR, "#C6DBEB");
			data.put(CIRCLE_FILL_COLOR, "#D0E0EC");
			data.put(CIRCLE_OPACITY, "0.5");
			data.put(CIRCLE_BORDER_WIDTH, "3");
		}

		return data;
	}
	
	/**
	 * data to paint circles of LBS audit information.
	 * in the title we bring info about the MBO such as WO number description etc.
	 */
	public JSONArray getLBSAuditData(MboRemote mbo,JSONObject recordData, Date from, Date to) throws RemoteException, MXException{
		JSONArray recordDataArray = new JSONArray();
		
		// Returns null when auditing is off, but an empty array when there is no table, no audit
		// table or no lbslocation record.
		MboSetRemote location = mbo.getMboSet("lbslocation");
		MboSetInfo _mboSetInfo = location.getMboSetInfo();
		
		//if audit is not enabled the history will be empty
		if (! _mboSetInfo.isEAuditEnabled())
			return null;
		
		Entity entity = _mboSetInfo.getEntity();
		Iterator it = entity.getTables();
		String tableName;
		if (it.hasNext()){
			// Only the first table of the entity is used to find the audit table.
			tableName = (String)it.next();
		}else{
			return recordDataArray;	
		}	
		
		String auditTableName = entity.getAuditTable(tableName);
		if (auditTableName == null || auditTableName.isEmpty())
			return recordDataArray;	

		// Only the first lbslocation record supplies the keys that select audit rows.
		MboRemote lbslocation = location.getMbo(0);
		if (lbslocation == null){
			return recordDataArray;	
		}
		
		String refobject =	lbslocation.getString("refobject");
		String key1 = lbslocation.getString("key1");
		String key2 = lbslocation.getString("key2");
		String key3 = lbslocation.getString("key3");
		
		
		Connection connection = null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MXServer mxServer = MXServer.getMXServer();
		DBManager dbManager= mxServer.getDBManager();
		
		try {
			
			// The connection is taken by the user's connection key, and the finally block frees it
			// by that same key.
			connection = dbManager.getConnection(lbslocation.getUserInfo().getConnectionKey());
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("select * from ");
			strBuilder.append(auditTableName);
			// The audit table name is appended, not bound, since a table name cannot be a
			// statement parameter; the lastupdate ordering puts the oldest rows first, which the
			// coloring below relies on.
			strBuilder.append(" where refobject = ? and key1 = ? and key2 = ?");
			strBuilder.append(" and lastupdate >= ? and lastupdate <= ?");
			if ( key3 != null && !key3.isEmpty()){
				strBuilder.append(" and key3 = ?");
			}
			strBuilder.append(" order by lastupdate");
			
			stmt = connection.prepareStatement(strBuilder.toString());		
			stmt.setString(1, refobject);
			stmt.setString(2, key1);
			stmt.setString(3, key2);
			stmt.setTimestamp(4, new Timestamp(from.getTime()));
			stmt.setTimestamp(5, new Timestamp(to.getTime()) );
			// Must test the same condition as the SQL building above, so that the sixth
			// placeholder exists exactly when it is set.
			if ( key3 != null && !key3.isEmpty()){
				stmt.setString(6, key3);
			}
			
			rs = stmt.executeQuery();
			int numberOfRecords = 0;
			// Rows are numbered from 1, and that number becomes the entry's "extrakey".
			while(rs.next()){
				numberOfRecords++;

				JSONObject lbsAuditData = new JSONObject();	
				
				lbsAuditData.put(LAT_PROPERTY,rs.getDouble("latitude"));
				lbsAuditData.put(LNG_PROPERTY,rs.getDouble("longitude"));
				lbsAuditData.put(ALTITUDE_ACCURACY,rs.getDouble("altitudeaccuracy"));								
				lbsAuditData.put(ALTITUDE,rs.getDouble("altitude"));
				lbsAuditData.put(HEADING,rs.getDouble("heading"));
				lbsAuditData.put(SPEED,rs.getDouble("speed"));
				Date lastUpdate = rs.getTimestamp("lastupdate");
				lbsAuditData.put(LAST_UPDATE,lastUpdate.getTime());
				lbsAuditData.put(LAST_UPDATE_CONDITION_STATE, "INSIDE_TOLERANCE");
				lbsAuditData.put(MAX_ACCURACY_STATE, "INSIDE_TOLERANCE");
				// Checks the passed MBO, not the row, so every point in one call gets the same
				// LBS_ONLY value.
				if (mbo instanceof CombinedLBS){
					lbsAuditData.put(LBS_ONLY, false);
				}else{
					lbsAuditData.put(LBS_ONLY, true);
				}
				// Each row works on its own clone, so the "lbsdata", "extrakey" and
				// "maptipoverrides" set here never land on the caller's recordData.
				JSONObject copy =(JSONObject) recordData.clone();
				copy.put("lbsdata", lbsAuditData);
				copy.put("extrakey", numberOfRecords);
				
				JSONArray mapTipOverrides = new JSONArray();
				JSONObject lastUpdateData = new JSONObject();
				
				lastUpdateData.put("key", "lbslocation.lastupdate");
				// Formatted in the user's locale and time zone for the map tip, while LAST_UPDATE
				// keeps the raw milliseconds.
				String localizedDate = MXFormat.dateTimeToString(lastUpdate, mbo.getUserInfo().getLocale(), mbo.getUserInfo().getTimeZone());
				lastUpdateData.put("value", localizedDate);
				mapTipOverrides.add(lastUpdateData);
				
				JSONObject wonumData = new JSONObject();
				wonumData.put("key", "lbslocation.wonum");
				wonumData.put("value", rs.getString("wonum"));
				mapTipOverrides.add(wonumData);
				
				copy.put("maptipoverrides", mapTipOverrides);
				recordDataArray.add(copy);
			}
			
			// the oldest third is marked red, the middle part yellow, the rest stays unchanged
			int halfIdx = (int) Math.floor(numberOfRecords / 3);
			// Integer division already floors the third. For 10 rows, halfIdx is 3, temp is 4, red
			// is 3 and yellow is 7, so indexes 0 to 2 turn red, 3 to 6 yellow and 7 to 9 stay
			// unchanged. For 2 rows, halfIdx is 0 and yellow is 2, so both turn yellow.
			int temp = (numberOfRecords - 2*halfIdx);
			int redPoints = halfIdx;
			int yellowPoints = temp + halfIdx ;
			for ( int i = 0; i < recordDataArray.size(); i++){
				if (i < redPoints){
					JSONObject recordLBSData = (JSONObject)((JSONObject)recordDataArray.get(i)).get("lbsdata");
					// Red is marked through the accuracy state and yellow through the update
					// state; the continue keeps a red point from also being marked yellow.
					recordLBSData.put(MAX_ACCURACY_STATE, "EXCEEDED_TOLERANCE");
					continue;
				}
					
				if (i < yellowPoints){
					JSONObject recordLBSData = (JSONObject)((JSONObject)recordDataArray.get(i)).get("lbsdata");
					recordLBSData.put(LAST_UPDATE_CONDITION_STATE, "EXCEEDED_TOLERANCE");	
				
				}
				
			}
			
		} catch (Exception ex) {
			// Any failure is only printed, and the rows built so far are returned, possibly before
			// the coloring ran.
			ex.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
			// The connection is released through the manager by connection key rather than closed
			// directly.
			if (connection != null) dbManager.freeConnection(lbslocation.getUserInfo().getConnectionKey());
		}
		
		return recordDataArray;	
	}

	/**
	 * @return true if tolerance was exceeded
	 */
	private boolean exceedsUpdateTolerance(Date lastUpdate, int lastUpdateTolerance) throws RemoteException {
		
		// The age is in whole seconds from the server clock, and division truncates it, so 300.9
		// seconds counts as 300.
		return (lastUpdate == null || ((MXServer.getMXServer().getDate().getTime() - lastUpdate.getTime()) / 1000L) > lastUpdateTolerance);
	
	}
	
	private static String getMaximoProperty(String maximoPropName) throws RemoteException {
		return MXServer.getMXServer().getProperty(maximoPropName);
	}
	

	private static Integer getMaximoPropertyAsInteger(String maximoPropName) throws RemoteException {
		String prop = getMaximoProperty(maximoPropName);
		if(prop != null){
			try {
				// Text that is not an integer, such as "12.5", fails here and yields null, so the
				// caller falls back to the default.
				return Integer.parseInt(prop);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	public int getMaxTimeSinceLastUpdate() throws RemoteException {

		// Falls back to 86400 seconds, one day, when the property is unset or invalid.
		return LBS_MAXIMO_PROPERTIES.MaxTime.getMaximoValue();
	}

	/**
	 * The settings of device locations on the map, each read from its property, with a default
	 * when the property is missing or not a number: the update tolerance and the longest time
	 * since the last update in seconds, and the largest location accuracy in meters.
	 */
	public enum LBS_MAXIMO_PROPERTIES {
		/**
		 * Each constant pairs a server property name with the integer used when that property
		 * cannot be read as one.
		 */
		Tolerance("mxe.map.lbs.updatetolerance", 300),
		MaximumAcurracy("mxe.map.lbs.maxaccuracy", 100),
		MaxTime("mxe.map.lbs.maxtime", 86400);

		private final String propertyName;
		private final int defaultValue;

		LBS_MAXIMO_PROPERTIES(String propertyName, int defaultValue) {
			this.propertyName = propertyName;
			this.defaultValue = defaultValue;
		}

		public String getPropertyName() {
			return propertyName;
		}

		/**
		 * The property is read from the server on every call, so changes take effect without
		 * caching.
		 */
		public int getMaximoValue() throws RemoteException {
			Integer value = getMaximoPropertyAsInteger(propertyName);
			return value == null ? defaultValue : value.intValue();
		}
	}
}
