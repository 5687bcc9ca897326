/*
 * Copies the job labor rows of a PM forecast scheduling project into the skdreservation table, and
 * attaches per-forecast craft load segments to each reservation. populate gates every public entry
 * point on the project's USEWITH value. populateReservations finds the route stops of the earliest
 * forecast and runs populateReservationsRoute once per stop, or once with no stop. Each route pass
 * refreshes row stamps, inserts missing reservations and, unless the project preserves scheduler
 * data, deletes stale ones, committing after each statement. loadReservation reads forecast maps
 * that loadAllReservationSegmentLoadData builds once per thread-local data manager map, and groups
 * the load segments through a third map in that same store.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * Reservations here are always of object name JOBLABOR: one row per job labor line of an active
 * job plan revision that a PM forecast in the project uses, with the activity and resource ids
 * built as strings inside the SQL.
 */
public class PMReservationDataManager extends AbstractReservationDataManager {

	/**
	 * Key of a Boolean flag in the thread-local data manager map; once it is TRUE,
	 * loadAllReservationSegmentLoadData skips its queries.
	 */
	public static final String CACHEKEY_PMRESERVATION_FORECASTDATALOADED = "PMReservationDataManager-forecastDataLoaded";
	/**
	 * Key of the map from "activityId$resourceId" to that pair's load rows, one per forecast
	 * sequence number.
	 */
	public static final String CACHEKEY_PMRESERVATION_FORECASTJPLOAD = "PMReservationDataManager-forecastjpload";
	/**
	 * Key of the map from activity id to its forecast rows; child PM activities are mapped to
	 * their ancestor's list.
	 */
	public static final String CACHEKEY_PMRESERVATION_FORECASTLOAD = "PMReservationDataManager-forecastload";
	/**
	 * Key of the map loadReservation uses so that each activity, resource and forecast sequence
	 * number hands out its load segment only once.
	 */
	private static final String CACHEKEY_PMRESERVATION_ROUTESEGMENTS = "PMReservationDataManager-routesegments";
	
  /**
   * Gives true only when USEWITH is SCHEDULER or SCHEDACM. A null value, any other value, or any
   * exception while reading the project gives false, so every public method below does nothing (or
   * returns 0 for the count).
   */
  public boolean populate() {
    try { 
    String useWith = getProjectMbo().getString("USEWITH"); 
    if (useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM")) ) {  //PM
    	return true;
    }
    return false;
    }
    catch (Exception ex) {
      return false;
    }
  }
  
  // copy joblabor as reservations into skdreservation table
  public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
    if (populate() == false) {
      return;
    }
    UserInfo userInfo = this.getUserInfo();
    DBManager dbManager = null;
    Connection connection = null;
    MXLogger sqlLogger = getSqlLogger();
    Statement stmt = null;
    try {
      // The unique id is appended unquoted as a decimal string into every SQL text built below.
      String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
	  MXServer mxServer = MXServer.getMXServer();  
	  dbManager = mxServer.getDBManager();
      connection = dbManager.getConnection(userInfo.getConnectionKey());
      StringBuffer queryBufSelect = new StringBuffer();
      // Picks the route stops of the rows at the project's lowest forecastseqno. For example, if
      // sequence 1 has rows for stops 10 and 11, two route passes follow, one per stop.
      queryBufSelect.append(" select routestopid from skdpmforecastjp skdjp where skdjp.forecastseqno = (select min(forecastseqno) from skdpmforecastjp sjp where sjp.skdprojectid = ");
      queryBufSelect.append(projectId);
      queryBufSelect.append(" ) and skdprojectid = ");
      queryBufSelect.append(projectId);
      
      stmt = connection.createStatement();

      if (sqlLogger.isInfoEnabled()) {
          sqlLogger.info(queryBufSelect.toString());
      }
      long startTime = System.currentTimeMillis();
      ResultSet rs = stmt.executeQuery(queryBufSelect.toString());
      int rscount = 0;
      // Each row triggers its own pass, even when a stop id repeats; the insert's NOT IN clause
      // keeps repeated passes from inserting the same job labor twice. A SQL NULL stop id comes
      // back as null and selects the rows without a stop.
      while (rs.next()) {
    	  rscount++;
    	  
    	  String routestopid = rs.getString("routestopid");
          populateReservationsRoute(refObjActQueryList, refObjResQueryList, routestopid);

      }
      // With a null stop id the route pass builds "routestopid is null", so only forecast JP rows
      // without a stop are reserved.
      if (rscount == 0) //not a route so do all forecast
          populateReservationsRoute(refObjActQueryList, refObjResQueryList, null);
      
      long endTime = System.currentTimeMillis();
      long timeTaken = endTime - startTime;
      if (sqlLogger.isInfoEnabled()) {
          Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rs};
          SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
      }
      SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufSelect.toString());
      stmt.close(); stmt = null;
      // The route passes commit their own steps; this commit closes out the work done on this
      // method's connection.
      connection.commit();
    }
    catch (Exception ex) {
      // A failing rollback is swallowed, so that the original exception, not the rollback error,
      // becomes the cause of the SchedulerException.
      try {
        if (connection != null) {
          connection.rollback();
        }
      }
      catch (Exception e) {}
      throw new SchedulerException("failedtopopulatereservations", ex);
    }
    finally {
      try {
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {}
      // The connection is released by connection key, and only when one was obtained.
      if (connection != null) {
        dbManager.freeConnection(userInfo.getConnectionKey());
      }
    }
  }
  
  
  /**
   * Runs three statements in a fixed order: a row stamp refresh, an insert of missing reservations
   * for the given stop, and an optional delete of stale reservations. Each is timed, logged and
   * committed on its own.
   */
  public void populateReservationsRoute(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList, String routestopid) throws SchedulerException {
	    if (populate() == false) {
	      return;
	    }
	    UserInfo userInfo = this.getUserInfo();
	    DBManager dbManager = null;
	    Connection connection = null;
	    MXLogger sqlLogger = getSqlLogger();
	    Statement stmt = null;
	    Statement stmt1 = null;
	    Statement stmt2 = null;
	    try {
	      String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
	      // When this flag is true the delete step is skipped, and reservations whose source rows
	      // are gone are kept.
	      boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
		  MXServer mxServer = MXServer.getMXServer();  
		  int dbType = mxServer.getDBPlatform(); 
		  dbManager = mxServer.getDBManager();
	      
	      connection = dbManager.getConnection(userInfo.getConnectionKey());

	      //filter joblabor by JPs given orgid if specified
	      String skdOrgid = getProjectMbo().getString("orgid");
	      String jpOrgQuery = null;
	      // A null or blank orgid adds no filter. Otherwise the value is escaped with
	      // SqlFormat.getSQLString and quoted before being placed in an "and jl.orgid =" clause
	      // that is shared by the insert and the delete.
	      if (skdOrgid != null && skdOrgid.trim().length() > 0) {
	    	  skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
	    	  jpOrgQuery = " and jl.orgid = " + skdOrgid;
	      }
	      String STRING_CONCATENATION_CHAR = "||";
	      // Platform 2 concatenates strings with +; every other platform uses ||. The id
	      // expressions below are built with whichever operator applies.
	      if (dbType == 2) {  //MS SQL
	    	  STRING_CONCATENATION_CHAR = "+";
	      }

	      StringBuffer buf = new StringBuffer();
	      // Get the ACTIVE external JP value 
	      Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
	      String jpStatusInternal="ACTIVE";
	      // Turns the internal ACTIVE job plan status into its external values, so a revision
	      // qualifies under any external status that maps to ACTIVE.
	      String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);                       
	      buf.append("jp.status in (");
	      buf.append(jpStatusList);
	      buf.append(")");
	      	      
	      StringBuffer queryBufCreate = new StringBuffer();
	      queryBufCreate.append("insert into skdreservation (skdactivityid, initialized, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp) ");

	      // Activity id is 'PM_' + pmnum + '_' + siteid + '_' + orgid and resource id is 'CRAFT_'
	      // + craft + '_' + orgid. For example, PM100 at site S1, org O1, craft ELEC gives
	      // PM_PM100_S1_O1 and CRAFT_ELEC_O1. The delete step checks these ids against skdactivity
	      // and skdresource, and loadAllReservationSegmentLoadData builds the same activity id in
	      // Java.
	      queryBufCreate.append("select ('PM_' ");     
	      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
	      queryBufCreate.append(" skdjp.pmnum ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" '_' ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" skdjp.siteid ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" '_' ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" skdjp.orgid) "); 
	      queryBufCreate.append(",0,('CRAFT");         
	      queryBufCreate.append("_' ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" jl.craft ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" '_' ");
	      queryBufCreate.append(STRING_CONCATENATION_CHAR);
	      queryBufCreate.append(" jl.orgid) as resourceid, ");
	      queryBufCreate.append(projectId);
	      queryBufCreate.append(" , 'JOBLABOR', 'JOBLABOR', ");
	      queryBufCreate.append("jl.joblaborid as objectid, jl.rowstamp as objrowstamp ");
	      queryBufCreate.append("from joblabor jl, skdpmforecastjp skdjp ");  
	      // Job labor without a craft is never reserved, because the resource id is derived from
	      // the craft.
	      queryBufCreate.append("where jl.craft is not null ");
	      queryBufCreate.append("and jl.jpnum  = skdjp.jpnum  ");
	      // get Job Plan Revision as well
	      queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
	      queryBufCreate.append(buf);
	      queryBufCreate.append(") and ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
	      queryBufCreate.append(projectId);
	      // Only the lowest forecastseqno for each jpnum and site in the project counts. Each job
	      // labor line is therefore reserved once per PM activity, not once per forecast
	      // occurrence.
	      queryBufCreate.append(" and skdjp.forecastseqno = (select min(forecastseqno) from skdpmforecastjp sjp where sjp.skdprojectid = ");
	      queryBufCreate.append(projectId);
	      // The stop id is appended as plain text. null yields "routestopid is null" and a value
	      // such as 10 yields "routestopid = 10", unquoted.
	      if (routestopid == null)
	    	  queryBufCreate.append(" and sjp.jpnum  = skdjp.jpnum and  sjp.siteid=skdjp.siteid) and skdjp.routestopid is ");
	      else
	    	  queryBufCreate.append(" and sjp.jpnum  = skdjp.jpnum and  sjp.siteid=skdjp.siteid) and skdjp.routestopid = ");
	      queryBufCreate.append(routestopid);

	      if (jpOrgQuery != null) 
	    	  queryBufCreate.append(jpOrgQuery);
	      
          // Skips job labor that already has a reservation under the same activity id in this
          // project. This makes reruns and repeated route passes idempotent, while the same job
          // labor under a different PM activity can still get its own row.
          queryBufCreate.append(" and jl.joblaborid not in (select objectid from skdreservation where skdprojectid = ");
          queryBufCreate.append(projectId);
          queryBufCreate.append(" and objectname = 'JOBLABOR' ");
	      queryBufCreate.append("and skdactivityid = 'PM_' " + STRING_CONCATENATION_CHAR + " skdjp.pmnum " + STRING_CONCATENATION_CHAR + " '_' " + STRING_CONCATENATION_CHAR + " skdjp.siteid " + 
	    		  STRING_CONCATENATION_CHAR + " '_' " + STRING_CONCATENATION_CHAR + " skdjp.orgid");
          queryBufCreate.append(") ");

          StringBuffer queryBufChange = new StringBuffer();
          // Refreshes objrowstamp only on reservations not flagged as modified (modified null or
          // 0) whose stored stamp differs from the job labor's current rowstamp. If the job labor
          // row no longer exists, the subquery is empty, NOT IN is true, and the stamp is set to
          // null.
          queryBufChange.append("update skdreservation ");
          queryBufChange.append("set objrowstamp = (select rowstamp from joblabor where joblaborid = skdreservation.objectid) "); 
	      
	      queryBufChange.append("where skdprojectid = ");
	      queryBufChange.append(projectId);
	      queryBufChange.append(" and objectname = 'JOBLABOR'  and (modified is null or modified = 0)");
		  
          queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from joblabor where joblaborid = skdreservation.objectid)");
		    	    
	      // The update runs and commits first. Because each of the three steps commits separately,
	      // a failure in a later step rolls back only that step.
	      stmt = connection.createStatement();

	      if (sqlLogger.isInfoEnabled()) {
	          sqlLogger.info(queryBufChange.toString());
	      }
	      long startTime = System.currentTimeMillis();
	      int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
	      long endTime = System.currentTimeMillis();
	      long timeTaken = endTime - startTime;
	      if (sqlLogger.isInfoEnabled()) {
	          Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
	          SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
	      }
	      SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
	      stmt.close(); stmt = null;
	      connection.commit();
	      
	      stmt2 = connection.createStatement();

	      if (sqlLogger.isInfoEnabled()) {
	          sqlLogger.info(queryBufCreate.toString());
	      }
	      startTime = System.currentTimeMillis();
	      int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
	      endTime = System.currentTimeMillis();
	      timeTaken = endTime - startTime;
	      if (sqlLogger.isInfoEnabled()) {
	          Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
	          SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
	      }
	      SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
	      stmt2.close(); stmt2 = null;
	      connection.commit();
	      // The delete runs after the insert, so newly inserted rows whose activity or resource is
	      // not yet in the project are removed in the same pass.
	      if (!preserveSkdData) {

	          // This delete has no stop filter, so every route pass prunes the whole project's
	          // JOBLABOR reservations.
	          StringBuffer queryBufDelete = new StringBuffer();
	          queryBufDelete.append("delete from skdreservation  ");
	          queryBufDelete.append("where skdprojectid = ");
	          queryBufDelete.append(projectId);
	          queryBufDelete.append(" and objectname = 'JOBLABOR' ");
              // A reservation goes when its job labor no longer exists, falls outside the org
              // filter, or no longer matches any forecast JP site and org of the project.
              queryBufDelete.append("and ((not exists ( ");
              queryBufDelete.append("select jl.joblaborid ");
              queryBufDelete.append("from joblabor jl where jl.joblaborid = skdreservation.objectid ");
              if (jpOrgQuery != null) 
            	  queryBufDelete.append(jpOrgQuery);
              queryBufDelete.append(" and jl.jpnum in (select jpnum from ");
              queryBufDelete.append(" skdpmforecastjp skdjp");
              queryBufDelete.append(" where ");
              queryBufDelete.append(" ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
              queryBufDelete.append(projectId);
              // It also goes when its activity id or resource id is missing from skdactivity or
              // skdresource for this project.
              queryBufDelete.append(" ))) or (not exists (select id from skdactivity where  ");
              queryBufDelete.append(" skdprojectid =  ");
              queryBufDelete.append(projectId);
              queryBufDelete.append(" and id =  skdreservation.skdactivityid))");
              queryBufDelete.append(" or (not exists (select id from skdresource where  ");
              queryBufDelete.append(" skdprojectid =  ");
              queryBufDelete.append(projectId);
              queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");
              stmt1 = connection.createStatement();

              if (sqlLogger.isInfoEnabled()) {
                  sqlLogger.info(queryBufDelete.toString());
              }
              startTime = System.currentTimeMillis();
              int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
              endTime = System.currentTimeMillis();
              timeTaken = endTime - startTime;
              if (sqlLogger.isInfoEnabled()) {
                  Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted};
                  SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
              }
              SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
              stmt1.close(); stmt1 = null;
              connection.commit();
	    	  
	      }

	    }
	    catch (Exception ex) {
	      // Only the step that failed is rolled back; steps already committed stay.
	      try {
	        if (connection != null) {
	          connection.rollback();
	        }
	      }
	      catch (Exception e) {}
	      throw new SchedulerException("failedtopopulatereservations", ex);
	    }
	    finally {
	      // Each statement is closed in its own try, so that one close failure neither skips the
	      // others nor prevents the connection release.
	      try {
	        if (stmt != null) stmt.close();
	      }
	      catch (Exception e) {}
	      try {
	        if (stmt1 != null) stmt1.close();
	      }
	      catch (Exception e) {}
	      try {
		        if (stmt2 != null) stmt2.close();
		      }
		      catch (Exception e) {}
	      if (connection != null) {
	        dbManager.freeConnection(userInfo.getConnectionKey());
	      }
	    }
	  }

  /** Loads the PM forecast load segments of the reservation 
   *  into its pmloadDataValue property
   * @param reservation
   * @param objectName
   * @param mboObject
   * @throws SchedulerException
   */
  public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException {
    // Returns without setting pmloadDataValue when the project is not a PM scheduling project.
    if (populate() == false) return;
    Statement stmt = null;
    ResultSet rs = null;
    
    Statement stmt1 = null;
    ResultSet rs1 = null;
    UserInfo ui = null;
    
    Connection connection = null;
    DBManager dbManager = null;
    UserInfo userInfo = getUserInfo();
    try {
      // ui exists only when an MBO is given, and it is used only to wrap the error parameter for
      // bidirectional text.
      if (mboObject != null)
        ui = mboObject.getUserInfo();
      
      String resId = reservation.getResource().getID();
      Long objectId = (Long)reservation.getProperty("_OBJECTID");
      String actId = reservation.getActivity().getID();
      
      String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
	  MXServer mxServer = MXServer.getMXServer();  
	  dbManager = mxServer.getDBManager();
      
      connection = dbManager.getConnection(userInfo.getConnectionKey());
      
      // The first call fills the forecast maps in the thread-local store; later calls find the
      // loaded flag and reuse them.
      loadAllReservationSegmentLoadData();
      Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
      // The grouping map is created on first use and kept in the same store, so grouping spans
      // every reservation loaded through that store.
      HashMap<String, SKDPMResourceInfo> routeSegMap = (HashMap<String, SKDPMResourceInfo>)dataManagerMap.get(CACHEKEY_PMRESERVATION_ROUTESEGMENTS);
      if (routeSegMap == null) {
        routeSegMap = new HashMap<String, SKDPMResourceInfo>();
        dataManagerMap.put(CACHEKEY_PMRESERVATION_ROUTESEGMENTS, routeSegMap);
      }
      HashMap<String, ArrayList<SKDPMForecastJPLoadInfo>> skdPMForecastJPLoadInfoMap = (HashMap<String, ArrayList<SKDPMForecastJPLoadInfo>>)dataManagerMap.get(CACHEKEY_PMRESERVATION_FORECASTJPLOAD);
      // Same key format as the cache built in loadAllReservationSegmentLoadData, for example
      // "PM_PM100_S1_O1$CRAFT_ELEC_O1".
      String key = actId + "$" + resId;
      ArrayList<SKDPMForecastJPLoadInfo> skdPMForecastJPInfoList = skdPMForecastJPLoadInfoMap.get(key);
      // Indexes this pair's load rows by forecast sequence number. If two rows share a number, the
      // later put replaces the earlier one.
      HashMap<Integer, SKDPMResourceInfo> segMap = new HashMap<Integer, SKDPMResourceInfo>();
      ArrayList<SKDPMResourceInfo> segmentlist = new ArrayList<SKDPMResourceInfo>();
      if (skdPMForecastJPInfoList != null) {
        Iterator<SKDPMForecastJPLoadInfo> skdPMForecastJPInfoIterator = skdPMForecastJPInfoList.iterator();
        while (skdPMForecastJPInfoIterator.hasNext()) { 
          SKDPMForecastJPLoadInfo loadInfo = skdPMForecastJPInfoIterator.next();
          int forecastSeqNo = loadInfo.getForecastSeqNo();
          int craftLoad = loadInfo.getCraftLoad();
          double craftLoadhrs = loadInfo.getCraftLoadHrs();
          Date startDate = loadInfo.getStartDate();
          Date endDate = loadInfo.getEndDate();
          SKDPMResourceInfo resInfo = new SKDPMResourceInfo();
          resInfo.setCraftLoad(new Double(craftLoad));
          resInfo.setCraftLoadHrs(craftLoadhrs);
          resInfo.setStartTime(startDate);
          resInfo.setEndTime(endDate);
          segMap.put(new Integer(forecastSeqNo), resInfo);
        }
      }
      
      HashMap<String, ArrayList<SKDPMForecastLoadInfo>> skdPMForecastLoadInfoMap = (HashMap<String, ArrayList<SKDPMForecastLoadInfo>>)dataManagerMap.get(CACHEKEY_PMRESERVATION_FORECASTLOAD);
      // For a child PM this list is the ancestor's list. With no list at all, the reservation gets
      // an empty segment list.
      ArrayList<SKDPMForecastLoadInfo> skdPMForecastLoadInfoList = skdPMForecastLoadInfoMap.get(actId);
      if (skdPMForecastLoadInfoList != null) {
        Iterator<SKDPMForecastLoadInfo> skdPMForecastLoadInfoIterator = skdPMForecastLoadInfoList.iterator();
        while (skdPMForecastLoadInfoIterator.hasNext()) { 
          SKDPMForecastLoadInfo loadInfo = skdPMForecastLoadInfoIterator.next();
          int forecastSeqNo = loadInfo.getForecastSeqNo();
          Date startDate = loadInfo.getStartDate();

          SKDPMResourceInfo resInfo = segMap.get(new Integer(forecastSeqNo));
          // A forecast with no load row for this pair becomes a zero-load segment that starts and
          // ends on the forecast date. It is added every time and never passes through the route
          // grouping.
          if (resInfo == null) {
              resInfo = new SKDPMResourceInfo();
              resInfo.setCraftLoad(new Double(0));
              resInfo.setCraftLoadHrs(new Double(0));
              resInfo.setStartTime(startDate);
              resInfo.setEndTime(startDate);
              segmentlist.add(resInfo);
              continue;
          }
          // For example, "PM_PM100_S1_O1$CRAFT_ELEC_O1" with sequence 3 and project 42 gives
          // "PM_PM100_S1_O1$CRAFT_ELEC_O1342".
          String pmRoutekey = key + forecastSeqNo + projectId;
          // The grouping map is kept in the thread-local data manager map, so it lasts as long
          // as the cached forecast data of this load.
          if (routeSegMap.get(pmRoutekey) == null) { //group by route
        	  // The cached load already sums every job labor line of this craft for the activity,
        	  // so only the first reservation claiming the key carries the segment. Later ones
        	  // would count the same hours again.
        	  routeSegMap.put(pmRoutekey, resInfo);
        	  segmentlist.add(resInfo);
          }
        }
      }
      // The property is set even when the list is empty, replacing any earlier value.
      reservation.setProperty("pmloadDataValue", segmentlist);

    }
    catch (Exception ex) {
      // The error names the object being loaded; when bidi is enabled and a user is known, the
      // name is wrapped for that user's language.
      Object [] params = {objectName};
      if (BidiUtils.isBidiEnabled() && ui != null)
        params[0] = BidiUtils.buildAndPush("", "", (String)params[0],ui.getLangCode());
      throw new SchedulerException("failedtosetload", params, ex);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {}
      try {
        if (rs1 != null) rs1.close();
        if (stmt1 != null) stmt1.close();
      }
      catch (Exception e) {}
      if (connection != null)
        dbManager.freeConnection(userInfo.getConnectionKey());
    }
  }
  

  /**
   * Counts the job labor lines a population run would still insert, across all route stops. Any
   * existing JOBLABOR reservation in the project excludes a line, whatever its activity. Gives 0
   * when populate is false. This is read-only, so it neither commits nor rolls back.
   */
  public int reservationRecordCount(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
	    if (populate() == false) {
	      return 0;
	    }
	    int count = 0;
	    UserInfo userInfo = getUserInfo();
	    DBManager dbManager = null;
	    Connection connection = null;
	    MXLogger sqlLogger = getSqlLogger();
	    Statement stmt = null;
	    
	    try {
	      String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

		  MXServer mxServer = MXServer.getMXServer();  
		  dbManager = mxServer.getDBManager();
	      connection = dbManager.getConnection(userInfo.getConnectionKey());

	      //filter joblabor by JPs given orgid if specified
	      String skdOrgid = getProjectMbo().getString("orgid");
	      String jpOrgQuery = null;
	      if (skdOrgid != null && skdOrgid.trim().length() > 0) {
	    	  skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
	    	  jpOrgQuery = " and jl.orgid = " + skdOrgid;
	      }
	      StringBuffer buf = new StringBuffer();
	      // Get the ACTIVE external JP value 
	      Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
	      String jpStatusInternal="ACTIVE";
	      String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);                       
	      buf.append("jp.status in (");
	      buf.append(jpStatusList);
	      buf.append(")");
	      
	      StringBuffer queryBufCreate = new StringBuffer();
	      queryBufCreate.append("select count(*) ");
	      queryBufCreate.append("from joblabor jl, skdpmforecastjp skdjp ");  
	      queryBufCreate.append("where jl.craft is not null ");
	      queryBufCreate.append("and jl.jpnum  = skdjp.jpnum and ");
	      queryBufCreate.append(" ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
	      queryBufCreate.append(projectId);
	      // get Job Plan Revision as well
	      queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
	      queryBufCreate.append(buf);
	      queryBufCreate.append(" ) ");
	      // As in the insert, only the earliest forecast sequence for each jpnum and site is
	      // counted.
	      queryBufCreate.append(" and skdjp.forecastseqno = (select min(forecastseqno) from skdpmforecastjp sjp where skdjp.skdprojectid = ");
	      queryBufCreate.append(projectId);
	      queryBufCreate.append(" and sjp.jpnum  = skdjp.jpnum and  sjp.siteid=skdjp.siteid) ");
	      if (jpOrgQuery != null) 
	    	  queryBufCreate.append(jpOrgQuery);
          queryBufCreate.append(" and jl.joblaborid not in (select objectid from skdreservation where skdprojectid = ");
          queryBufCreate.append(projectId);
          queryBufCreate.append(" and objectname = 'JOBLABOR') ");
	      stmt = connection.createStatement();
	      
	      if (sqlLogger.isInfoEnabled()) {
	          sqlLogger.info(queryBufCreate.toString());
	      }
	      long startTime = System.currentTimeMillis();
	      ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
	      // count(*) returns a single row; the loop keeps its value, and count stays 0 if no row
	      // comes back.
	      while (rs.next()) {
	    	  count = rs.getInt(1);
	      }
	      
	      long endTime = System.currentTimeMillis();
	      long timeTaken = endTime - startTime;
	      if (sqlLogger.isInfoEnabled()) {
	          Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count};
	          SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
	      }
	      SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
	    }
	    catch (Exception ex) {
	      throw new SchedulerException("failedtopopulatereservations", ex);
	    }
	    finally {
	      try {
	        if (stmt != null) stmt.close();
	      }
	      catch (Exception e) {}
	      if (connection != null) {
	        dbManager.freeConnection(userInfo.getConnectionKey());
	      }
	    }
	    return count;
	  }
  
	  // loads the project's forecast load data once into the thread local data manager map
	  private void loadAllReservationSegmentLoadData() throws Exception  {
	      // The loaded flag is set only at the very end, so a run that throws leaves it unset and
	      // the next caller rebuilds both maps.
	      Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
	      Boolean forecastDataLoaded = (Boolean)dataManagerMap.get(CACHEKEY_PMRESERVATION_FORECASTDATALOADED);
	      if (forecastDataLoaded != null && forecastDataLoaded) {
	    	  return;
	      }
	      UserInfo userInfo = getUserInfo();
	      DBManager dbManager = null;
	      Connection connection = null;
	      Statement stmt = null;
	      ResultSet rs = null;
	      MXLogger sqlLogger = getSqlLogger();
	      try {
	    	MXServer mxServer = MXServer.getMXServer();  
		    dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());
	      
	        String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
	        StringBuffer buf = new StringBuffer();
	        // Get the ACTIVE external JP value 
	        Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
	        String jpStatusInternal="ACTIVE";
	        String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);                       
	        buf.append("jp.status in (");
	        buf.append(jpStatusList);
	        buf.append(")");
	      
	        HashMap<String, ArrayList<SKDPMForecastJPLoadInfo>> skdPMForecastJPLoadInfoMap = new HashMap<String, ArrayList<SKDPMForecastJPLoadInfo>>();
	        
	        String jpduration = "skdf.forecastdate+jp.jpduration/24 ";
	        int dbType = mxServer.getDBPlatform(); 
	        if (dbType == 3) { //DB2
	        	jpduration = " timestamp(skdf.forecastdate ,'00:00:00')+ (jp.jpduration * 60) MINUTES ";
	        }
	        StringBuffer queryDurationBuf = new StringBuffer();
	        // One row per activity, resource, forecast sequence and start date. quantity and
	        // laborhrs are summed, and jpduration is the maximum. The start date is newdate when
	        // set, else forecastdate.
	        queryDurationBuf.append("select res.skdactivityid as skdactivityid, res.skdresourceid as skdresourceid, skdf.forecastseqno as forecastseqno, sum(jl.quantity) as quantity, coalesce(skdf.newdate, skdf.forecastdate) as startdate, ");
	        queryDurationBuf.append(" max(jp.jpduration) as jpduration ");
	        queryDurationBuf.append(", sum(jl.laborhrs) as jlaborhrs ");
	        queryDurationBuf.append(" from skdreservation res, skdactivity act, jobplan jp,joblabor jl, skdpmforecast skdf, skdpmforecastjp skdfjp ");
	        queryDurationBuf.append("where res.skdprojectid = ");
	        queryDurationBuf.append(projectId);
	        queryDurationBuf.append(" and ");
	        queryDurationBuf.append("res.skdprojectid = act.skdprojectid and res.skdactivityid = act.id  and ");
	        // Only activities of object name PM are read, with forecast rows and forecast JP rows
	        // of the same project, org, site and sequence number.
	        queryDurationBuf.append("act.objectname = 'PM' and res.skdprojectid = skdf.skdprojectid and res.skdprojectid = skdfjp.skdprojectid  and ");
	        queryDurationBuf.append("skdfjp.orgid = skdf.orgid and skdfjp.siteid = skdf.siteid    and skdfjp.forecastseqno = skdf.forecastseqno and ");
	        queryDurationBuf.append("skdfjp.jpnum = jp.jpnum   and ");
	        queryDurationBuf.append(buf);
	        queryDurationBuf.append(" and ((jp.siteid is null and jp.orgid=skdfjp.orgid) or (jp.siteid=skdfjp.siteid))  and ((jl.siteid is null) or (jl.siteid=skdfjp.siteid)) and jl.orgid=skdfjp.orgid and res.objectid = jl.joblaborid and ");
	        // Sums every job labor line of the job plan that has the same craft as the reserved
	        // job labor line, which is why one reservation's segment covers the whole craft.
	        queryDurationBuf.append("skdfjp.jpnum = jl.jpnum and jl.craft = (select craft from joblabor ");
	        queryDurationBuf.append("where joblaborid = res.objectid)  and ");
	        queryDurationBuf.append("skdfjp.pmnum in (select pmnum from pm where pm.pmuid = act.objectid)  and "); 
	        // Forecast rows are matched on the PM's ancestor at the greatest hierarchy level,
	        // because forecasts are kept for the top PM rather than the child.
	        queryDurationBuf.append("skdf.pmnum =  (select ancestor  from pmancestor where pmnum = skdfjp.pmnum  and ");
	        queryDurationBuf.append("siteid = skdfjp.siteid  and hierarchylevels =  (select max(hierarchylevels) from pmancestor ");
	        queryDurationBuf.append("where  pmnum = skdfjp.pmnum and siteid = skdfjp.siteid)) "); // pms forecast at higher level
	        queryDurationBuf.append("group by  res.skdactivityid, res.skdresourceid , skdf.forecastseqno, coalesce(skdf.newdate, skdf.forecastdate) ");
	        // The ordering makes each key's list come out in ascending forecast sequence.
	        queryDurationBuf.append("order by res.skdactivityid, res.skdresourceid, skdf.forecastseqno");
	        queryDurationBuf.append(""); 
	        queryDurationBuf.append("");
	        
	        stmt = connection.createStatement();
	        if (sqlLogger.isInfoEnabled()) {
	          sqlLogger.info(queryDurationBuf.toString());
	        }
	      
	        rs = stmt.executeQuery(queryDurationBuf.toString());
	        while (rs.next()) {
	          String activityId  = rs.getString("skdactivityid");
	          String resourceId = rs.getString("skdresourceid");
	          String key = activityId + "$" + resourceId;
	          int forecastSeqNo = rs.getInt("forecastseqno");
	          int craftLoad = rs.getInt("quantity");
	          Date startDate = rs.getTimestamp("startdate");
	          double jpDur = rs.getDouble("jpduration");
	          double jlaborhrs = rs.getDouble("jlaborhrs");
	          GregorianCalendar endDateCal = new GregorianCalendar();
	          endDateCal.setTime(startDate);
	          // The duration in hours becomes whole minutes. For example, 1.5 becomes 90, so a
	          // start at 08:00 ends at 09:30.
	          int jpDurMin = (int) Math.round(jpDur * 60);
	          endDateCal.add(GregorianCalendar.MINUTE, jpDurMin);
	          Date endDate = endDateCal.getTime();
	          double craftLoadHrs = craftLoad * jlaborhrs;
	          SKDPMForecastJPLoadInfo skdPMForecastLoadInfo = new SKDPMForecastJPLoadInfo(this);
	          skdPMForecastLoadInfo.setActivityId(activityId);
	          skdPMForecastLoadInfo.setResourceId(resourceId);
	          skdPMForecastLoadInfo.setForecastSeqNo(forecastSeqNo);
	          skdPMForecastLoadInfo.setCraftLoad(craftLoad);
	          // The stored hours are the summed job labor laborhrs of the group.
	          skdPMForecastLoadInfo.setCraftLoadHrs(jlaborhrs);
	          skdPMForecastLoadInfo.setStartDate(startDate);
	          skdPMForecastLoadInfo.setEndDate(endDate);
	          
	          // Rows are grouped into one list per "activityId$resourceId" key, keeping the query
	          // order.
	          ArrayList<SKDPMForecastJPLoadInfo> skdPMForecastJPLoadInfoList = skdPMForecastJPLoadInfoMap.get(key);
	          if (skdPMForecastJPLoadInfoList == null) {
	        	  skdPMForecastJPLoadInfoList = new ArrayList<SKDPMForecastJPLoadInfo>();
	        	  skdPMForecastJPLoadInfoMap.put(key, skdPMForecastJPLoadInfoList);
	          }
	          skdPMForecastJPLoadInfoList.add(skdPMForecastLoadInfo);
	        } 
	        
	        // This map is published before the second query runs, but the loaded flag is not set
	        // until both maps are in place.
	        dataManagerMap.put(CACHEKEY_PMRESERVATION_FORECASTJPLOAD, skdPMForecastJPLoadInfoMap);
	        
	        rs.close();
	        stmt.close();
	        
	        HashMap<String, ArrayList<SKDPMForecastLoadInfo>> skdPMForecastLoadInfoMap = new HashMap<String, ArrayList<SKDPMForecastLoadInfo>>();
	        
	        StringBuffer queryForecastBuf = new StringBuffer();
	        // Reads every forecast of the project, with no ordering, so each activity's list
	        // follows the order the database returns.
	        queryForecastBuf.append("select pmnum, siteid, orgid, forecastseqno, forecastdate from skdpmforecast skdf where skdprojectid = ");
	        queryForecastBuf.append(projectId);
	        stmt = connection.createStatement();
	        if (sqlLogger.isInfoEnabled()) {
	          sqlLogger.info(queryForecastBuf.toString());
	        }
	        rs = stmt.executeQuery(queryForecastBuf.toString());
	        while (rs.next()) {
	          String pmnum = rs.getString("pmnum");
	          String siteId = rs.getString("siteid");
	          String orgId = rs.getString("orgid");
	          int forecastSeqNo = rs.getInt("forecastseqno");
	          Date forecastdate = rs.getTimestamp("forecastdate");
	          // Built in Java in the same format the insert uses in SQL, so these keys match the
	          // reservation activity ids.
	          String activityId = "PM_" + pmnum + "_" + siteId + "_" + orgId;
	          SKDPMForecastLoadInfo loadInfo = new SKDPMForecastLoadInfo(this);
	          loadInfo.setActivityId(activityId);
	          loadInfo.setForecastSeqNo(forecastSeqNo);
	          loadInfo.setStartDate(forecastdate);
	          ArrayList<SKDPMForecastLoadInfo> skdPMForecastLoadInfoList = skdPMForecastLoadInfoMap.get(activityId);
	          if (skdPMForecastLoadInfoList == null) {
	          	skdPMForecastLoadInfoList = new ArrayList<SKDPMForecastLoadInfo>();
	          	skdPMForecastLoadInfoMap.put(activityId, skdPMForecastLoadInfoList);
	         }
	          skdPMForecastLoadInfoList.add(loadInfo);
	        }  
	        //set PM child activities with ancestor activities data
	        HashMap<String, String> ancestorInfoMap = (HashMap<String, String>)dataManagerMap.get("PMActivityDataManager-ancestorinfomap");
	        if (ancestorInfoMap != null) {
	        	Iterator<String> childKeyIterator = ancestorInfoMap.keySet().iterator();
	        	while (childKeyIterator.hasNext()) {
	        		String childKey = childKeyIterator.next();
	        		String ancestorKey = ancestorInfoMap.get(childKey);
	        		skdPMForecastLoadInfoMap.put(childKey, skdPMForecastLoadInfoMap.get(ancestorKey));
	        	}
	        }
	        
	        dataManagerMap.put(CACHEKEY_PMRESERVATION_FORECASTLOAD, skdPMForecastLoadInfoMap);
	        // Setting the flag last makes the cache either fully built or rebuilt on the next
	        // call.
	        dataManagerMap.put(CACHEKEY_PMRESERVATION_FORECASTDATALOADED, Boolean.TRUE);
	        
	      }  catch (Exception e) {
		        // The exception is rethrown unchanged; the finally block still closes the result
		        // set and statement and releases the connection.
		        throw e;
	      }  
	      finally {
	        try {
	          if (rs != null) rs.close();
	        }
	        catch (Exception e) {}
	        try {
	          if (stmt != null) stmt.close();
	        }
	        catch (Exception e) {}
	        if (connection != null) {
	          dbManager.freeConnection(userInfo.getConnectionKey());
	        }
	      }
	    }

}
