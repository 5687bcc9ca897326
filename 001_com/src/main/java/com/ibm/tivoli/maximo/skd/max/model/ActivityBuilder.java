/*
 * Turns rows of a scheduler project query into Activity objects and writes their changes back to
 * the skdactivity table. build reads one row and fills the core fields, using defaults for a
 * missing start or end. It copies the columns mapped for the row's object type, then runs
 * initializeActivity, which queues modified activities in modifiedActivities, and loadActivity,
 * which adds status, read-only, date, constraint, cost, weather, zone and app-link data.
 * saveInitializedActivityChanges later drains that queue, so build has to run first for each
 * activity. The database helpers borrow a connection from DBManager under the user's connection
 * key and free it in finally.
 */
package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.SchedulerLicenses;
import com.ibm.tivoli.maximo.skd.max.util.DataManagerUtil;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDObjectInfo;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.app.common.DateUtility;
import psdi.app.workorder.WOStatusHandler;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Holds per-builder state: the queue of modified activities and a cache of application
 * descriptions. Reuse one instance for a whole build-then-save cycle.
 */
public class ActivityBuilder
{
  /**
   * Server handle used for the current date, the data dictionary, the DB manager and system
   * properties.
   */
  MXServer                    mxServer;
  /**
   * Scheduler data dictionary taken from the Maximo cache under the key SKDDD; the constructor
   * dereferences it at once, so it must already be cached.
   */
  private SKDDD               skdDD            = null;
  /**
   * SKDACTIVITY object info keyed by object name; build looks up each row's OBJECTNAME here for
   * its data group.
   */
  private HashMap<String, SKDObjectInfo> objInfoMap = null;
  /**
   * Filled by initializeActivity during build and read by saveInitializedActivityChanges; it
   * accumulates across every build call on this builder.
   */
  private List<Activity>                   modifiedActivities;
  private MaximoDD                         maximoDD;
  /**
   * At info level, the save path logs each UPDATE text and each bind value through this logger.
   */
  private MXLogger sqlLogger;
  /* global map for application name and description */
  private Map<String, String> appDescriptionName=new HashMap<>(); 
	
  /**
   * Resolves the data dictionary and the SKDACTIVITY object map once, so every later build shares
   * them.
   */
  public ActivityBuilder(MXServer mxServer)
  {
    this.mxServer = mxServer;
    this.maximoDD = mxServer.getMaximoDD();
    skdDD = (SKDDD) mxServer.getFromMaximoCache("SKDDD");
    objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
    sqlLogger = MXLoggerFactory.getLogger("maximo.scheduler.sql");
    modifiedActivities = new ArrayList();
  }

  /**
   * Reads the current row of resultSet without moving the cursor, so the caller must position it
   * first. Returns null when the result set is already closed. SQLExceptions become
   * MXApplicationException; SchedulerException and other MXExceptions from the helpers pass
   * through unchanged.
   */
  public Activity build(MboRemote projectMbo, Schedule schedule, ResultSet resultSet, Map<String, String> objectColumnsMap, int dbType)
    throws MXException, RemoteException
  {
    Activity activity = null;
    // Server time, not JVM time; it is the fallback start when STARTTIME is null.
    Date currentDate = this.mxServer.getDate();

    try
    {
      if (!resultSet.isClosed())
      {
        activity = new Activity();
        boolean markStartTimeModified = false;
        boolean markEndTimeModified = false;

        Date startTime = resultSet.getTimestamp("STARTTIME");
        Date endTime = resultSet.getTimestamp("ENDTIME");
        
        Date earlyStart = resultSet.getTimestamp("EARLYSTART");
        Date earlyFinish = resultSet.getTimestamp("EARLYFINISH");
        Date lateStart = resultSet.getTimestamp("LATESTART");
        Date lateFinish = resultSet.getTimestamp("LATEFINISH");        
        
        String id = resultSet.getString("ID");
        String name = resultSet.getString("NAME");
        String objectName = resultSet.getString("OBJECTNAME");
        String parentId = resultSet.getString("PARENTID");
        String refObjectName = resultSet.getString("REFOBJNAME");
        // getLong, getDouble and getBoolean yield 0 or false for SQL NULL, so these wrappers hold
        // 0 or false rather than null when a column is empty.
        Long objectId = Long.valueOf(resultSet.getLong("OBJECTID"));
        Boolean initialized = Boolean.valueOf(resultSet.getBoolean("INITIALIZED"));
        Double duration = Double.valueOf(resultSet.getDouble("DURATION"));
        Boolean modified = Boolean.valueOf(resultSet.getBoolean("MODIFIED"));
        String workOrderNumber = resultSet.getString("WONUM");
        Double floatValue = Double.valueOf(resultSet.getDouble("FLOATVAL"));
        Boolean critical = Boolean.valueOf(resultSet.getBoolean("CRITICAL"));
        Long workOrderId = Long.valueOf(resultSet.getLong("WORKORDERID"));
        Long childCount = Long.valueOf(resultSet.getLong("CHILDCOUNT"));
        Long level = Long.valueOf(resultSet.getLong("TASKLEVEL"));
        // A null start takes the server's current date and is flagged so it is marked as modified
        // below.
        if (startTime == null)
        {
          startTime = currentDate;
          markStartTimeModified = true;
        }
        // A null end is derived from the start plus DURATION hours. For example, start 08:00 with
        // duration 2.5 gives 10:30; a duration of 0 leaves the end equal to the start.
        if (endTime == null)
        {
          endTime = startTime;
          if ((duration != null) && (duration.doubleValue() > 0.0D)) {
            endTime = DateUtility.addHours(endTime, duration.doubleValue());
          }
          markEndTimeModified = true;
        }

        activity.setName(name);
        activity.setID(id);

        activity.setWorkOrderId(workOrderId);
        activity.setParentID(parentId);
        activity.setObjectName(objectName);
        activity.setRefObjectName(refObjectName);
        activity.setObjectID(objectId);
        activity.setInitialized(initialized);
        activity.setStartTime(startTime);
        activity.setEndTime(endTime);
        activity.setReadOnly(false);
        activity.setDuration(duration);
        // Percent-complete values come back as 0 for NULL; loadActivity sets them again from the
        // same row.
        activity.setProperty("PCPHYS", Integer.valueOf(resultSet.getInt("PCPHYS")));
        activity.setProperty("PCTASKCOMP", Integer.valueOf(resultSet.getInt("PCTASKCOMP")));
        activity.setProperty("PCACTHRS", Integer.valueOf(resultSet.getInt("PCACTHRS")));        
    	  activity.setEarlyStart(earlyStart); 
    	  activity.setEarlyFinish(earlyFinish); 
    	  activity.setLateStart(lateStart); 
    	  activity.setLateFinish(lateFinish);    	  
        activity.setFloat(floatValue);
        activity.setCritical(critical);
        activity.setTimeInterval(startTime, endTime);
        activity.setUncommitted(modified);
        // Real rows are never dummies; saveInitializedActivityChanges skips any activity whose
        // _DUMMY is true.
        activity.put("_DUMMY", Boolean.FALSE);

        activity.put("_WONUM", workOrderNumber);
        // Count, Expanded and Level are tree-display values: the child count, a collapsed state,
        // and the task level from TASKLEVEL.
        activity.put("Count", childCount);
        activity.put("Expanded", Integer.valueOf(0));
        activity.put("Level", level);
        
        // Copies the project's preserve-start flag before the object-specific work begins.
        setProjectPropertiesToActivity(activity, projectMbo);
        // The row's OBJECTNAME must be a key of the SKDACTIVITY object map; otherwise
        // getDataGroupName throws a NullPointerException, which the SQLException handler does not
        // catch.
        SKDObjectInfo objectInfo = (SKDObjectInfo)objInfoMap.get(objectName);
        activity.setDataGroupName(objectInfo.getDataGroupName());

        if (startTime == null)
          activity.put("_ORIGINALSTARTTIMENULL", true);
        else {
          activity.put("_ORIGINALSTARTTIMENULL", false);
        }
        if (endTime == null)
          activity.put("_ORIGINALENDTIMENULL", true);
        else {
          activity.put("_ORIGINALENDTIMENULL", false);
        }
        // Marks the defaulted times on the activity. The save pass writes STARTTIME and ENDTIME
        // only when they appear among the activity's modified properties.
        if (markStartTimeModified) {
          activity.markStartTimeModified();
        }
        if (markEndTimeModified) {
          activity.markEndTimeModified();
        }
        // Property metadata for this object type decides which query columns become activity
        // properties; the Maximo set info supplies their data types.
        HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
        MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(objectName);
        
        // maxType lives outside the loop and changes only when an attribute has MboValueInfo. A
        // column whose attribute lacks metadata reuses the type of the previous column, or 0 if it
        // is the first.
        int maxType = 0;
        // Only keys of objectColumnsMap that have property info are copied; the map's values are
        // not read here.
        for (Map.Entry<String, String> columnEntry : objectColumnsMap.entrySet()) {
          SKDPropertyInfo propertyInfo = null;
          propertyInfo = (SKDPropertyInfo)propertyInfoMap.get(columnEntry.getKey());
          if (propertyInfo != null) {
        	  MboValueInfo mvi = mboSetInfo.getMboValueInfo(propertyInfo.getAttrName());
        	  if(mvi!=null)
        		  maxType=mvi.getTypeAsInt();
        	  
        	  DataManagerUtil.populatePropertyValue(activity, propertyInfo.getPropertyName(), maxType, resultSet, propertyInfo.getAttrName());
          }
        }
        
        // initializeActivity runs only for rows not yet initialized. It is protected, so a
        // subclass can replace the default queuing behaviour.
        if (!activity.isInitialized()) {
          initializeActivity(activity, projectMbo.getUserInfo(), resultSet, dbType);
        }
        // loadActivity must follow the column copy, because setActivityInternalStatus and
        // setInterruptible may read STATUS and INTERRUPTIBLE back from the activity.
        loadActivity(activity, projectMbo, resultSet,schedule, dbType);
    	  
        // Only leaf activities, with a child count of 0, are fitted to the merged shift list;
        // parents keep their loaded interval.
        if ((childCount == null) || (childCount.longValue() == 0L)) {
          adjustActivityForMergedShiftList(activity, projectMbo,schedule);
        }
        // Records the final start and end in epoch milliseconds, after any shift adjustment or
        // completed-work override.
        activity.put("_ORIGINALSTARTTIME", activity.getStartTime().getTime());
        activity.put("_ORIGINALENDTIME", activity.getEndTime().getTime());
      }
      return activity;
    }
    catch (SQLException e) {
    	throw new MXApplicationException("scheduler", "failedtoinitactivity",e);
    } 
  }

  /**
   * Both phases run on one connection and are committed once. Phase one updates the changed
   * persistent columns of each queued activity. Phase two sets initialized = 1 on every passed
   * activity still at 0. Nothing happens when activities is null or empty, even if the queue holds
   * entries. Any failure rolls back both phases and throws SchedulerException carrying the project
   * name.
   */
  public void saveInitializedActivityChanges(UserInfo userInfo, MboRemote project, JSONArray activities)
    throws MXException, RemoteException
  {
    if ((activities != null) && (!activities.isEmpty())) {
      DBManager dbManager = this.mxServer.getDBManager();
      // The connection comes from the user's connection key and is released in finally under the
      // same key.
      Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
      PreparedStatement pStmt = null;
      PreparedStatement pStmt1 = null;
      
      try {
        // Walks the queue built during build, not the activities array passed in.
        for (Iterator modifiedActivityIterator = this.modifiedActivities.iterator(); modifiedActivityIterator.hasNext();) {
          Activity activity = (Activity)modifiedActivityIterator.next();
          
          Boolean dummy = (Boolean)activity.getBoolean("_DUMMY");
          if (dummy != null && dummy.booleanValue()) {
            continue;
          }
          
          ArrayList<String> modifiedPersistentAttributes = new ArrayList();
          String objectName = (String)activity.get("_OBJECTNAME");
          Iterator modifiedPropIterator = activity.getModifiedProperties();
          while ((modifiedPropIterator != null) && modifiedPropIterator.hasNext()) {
            String propertyName = (String)modifiedPropIterator.next();
            // STARTTIME and ENDTIME are always written under their own names, without a
            // data-dictionary lookup.
            if ((propertyName.equalsIgnoreCase("STARTTIME")) || (propertyName.equalsIgnoreCase("ENDTIME")))
            {
              modifiedPersistentAttributes.add(propertyName);
            } else {
              // Any other property is written only when its info is persistent, it names an SKD
              // attribute, and that attribute exists on SKDACTIVITY; all other properties are
              // dropped.
              SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo("SKDACTIVITY", objectName, propertyName);
              if ((propertyInfo != null) && (propertyInfo.isPersistent())) {
                String skdAttributeName = propertyInfo.getSKDAttrName();
                if ((skdAttributeName != null) && (!skdAttributeName.equals(""))) {
	                MboSetInfo mboSetInfo = this.maximoDD.getMboSetInfo("SKDACTIVITY");
                  MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
                  if (mboValueInfo == null)
                  {
                    // This continue belongs to the inner while, so only this property is skipped
                    // and the activity is still processed.
                    continue;
                  }
                  modifiedPersistentAttributes.add(skdAttributeName);
                }
              }
            }
          }
          // An activity with no persistent changes gets no UPDATE at all, so its modified flag
          // stays untouched.
          if (modifiedPersistentAttributes.size() <= 0)
          {
            continue;
          }
          boolean setactivitymodified = true;
          // The system property mxe.skd.setactivitymodified turns off the modified = 1 assignment
          // when it is "0" or "false" in any case. A missing property or any other value keeps it
          // on.
          String setactivitymodifiedStr = MXServer.getMXServer().getProperty("mxe.skd.setactivitymodified", project.getUserInfo());
          if ((setactivitymodifiedStr != null) && ((setactivitymodifiedStr.equals("0")) || (setactivitymodifiedStr.equalsIgnoreCase("false"))))
          {
            setactivitymodified = false;
          }
          // With modified attributes STARTTIME and DURATION, this builds: update skdactivity set
          // modified = 1, initialized = 1, starttime = ? , duration = ?  where skdprojectid = ?
          // and objectname = ? and objectid = ?
          StringBuffer updateSqlBuf = new StringBuffer();
          if (setactivitymodified) {
            updateSqlBuf.append("update skdactivity set modified = 1, initialized = 1, ");
          } else {
            updateSqlBuf.append("update skdactivity set initialized = 1, ");
          }
          // Column names come only from the fixed STARTTIME/ENDTIME names or from SKD attribute
          // names checked against SKDACTIVITY metadata, lowercased. Values go through bind
          // parameters.
          for (int i = 0; i < modifiedPersistentAttributes.size(); i++)
          {
            if (i > 0) {
              updateSqlBuf.append(", ");
            }
            String attrName = (String)modifiedPersistentAttributes.get(i);
            updateSqlBuf.append(attrName.toLowerCase());
            updateSqlBuf.append(" = ? ");
          }
          updateSqlBuf.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");
          if (sqlLogger.isInfoEnabled()) {
        	  this.sqlLogger.info(updateSqlBuf.toString());
          }
          pStmt = connection.prepareStatement(updateSqlBuf.toString());
          // Bind order must match the column order above. For two attributes, indexes 1 and 2 hold
          // the values, then 3 the project id, 4 the object name and 5 the object id.
          int pStmtIndex = 1;
          for (int i = 0; i < modifiedPersistentAttributes.size(); i++)
          {
            String attrName = (String)modifiedPersistentAttributes.get(i);
            // Values are read from the activity under the SKD attribute name, except start and
            // end, which are rebuilt as JDBC Timestamps from the activity's current times.
            Object propValue = activity.get(attrName);
            if (attrName.equalsIgnoreCase("STARTTIME")) {
               propValue = activity.getStartTime();
              propValue = new Timestamp(activity.getStartTime().getTime());
            }
            if (attrName.equalsIgnoreCase("ENDTIME")) {
               propValue = activity.getEndTime();
              propValue = new Timestamp(activity.getEndTime().getTime());
            }
            
            if (sqlLogger.isInfoEnabled()) {
            	this.sqlLogger.info("Bind value for " + attrName + ": " + propValue);
            }
            pStmt.setObject(pStmtIndex, propValue);
            pStmtIndex++;
          }
          if (sqlLogger.isInfoEnabled()) {
        	  this.sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
          }
          pStmt.setLong(pStmtIndex++, project.getUniqueIDValue());
          if (sqlLogger.isInfoEnabled()) {
        	  this.sqlLogger.info("Bind value for objectname:" + activity.get("_OBJECTNAME"));
          }
          pStmt.setString(pStmtIndex++, (String)activity.get("_OBJECTNAME"));
          if (sqlLogger.isInfoEnabled()) {
        	  this.sqlLogger.info("Bind value for objectid:" + activity.get("_OBJECTID"));
          }
          // _OBJECTID must hold a non-null Long; otherwise the cast or unboxing throws and the
          // whole save rolls back.
          pStmt.setLong(pStmtIndex++, ((Long)activity.get("_OBJECTID")).longValue());
          pStmt.executeUpdate();
          // Setting pStmt to null after closing stops the catch block from closing the same
          // statement a second time.
          pStmt.close();
          pStmt = null;
        }
        
        // Every element of activities is cast to Activity, so the JSONArray must hold Activity
        // instances. Object IDs 101 and 102 become "101,102" once the trailing comma is removed.
        StringBuilder objectIDs = new StringBuilder();
        for (int i = 0; i < activities.size(); i++) {
          Activity activity = (Activity)activities.get(i);
          objectIDs.append(activity.getObjectID());
          objectIDs.append(",");
        }
        // The outer non-empty check guarantees at least one trailing comma to remove.
        objectIDs.deleteCharAt(objectIDs.length() - 1);
        StringBuffer updateSqlBuf = new StringBuffer();
        updateSqlBuf.append("update skdactivity set initialized = 1 ");
        // The initialized = 0 filter leaves rows already marked initialized untouched; the IDs are
        // numeric and inlined into the IN list.
        updateSqlBuf.append("where skdprojectid = ? and initialized = 0 and objectid in (");
        updateSqlBuf.append(objectIDs.toString());
        updateSqlBuf.append(")");
        pStmt1 = connection.prepareStatement(updateSqlBuf.toString());
        int pStmtIndex = 1;
        if (sqlLogger.isInfoEnabled()) {
        	this.sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
        }
        pStmt1.setLong(pStmtIndex++, project.getUniqueIDValue());
        pStmt1.executeUpdate();
        pStmt1.close();
        pStmt1 = null;
        // One commit covers both the per-activity updates and the bulk initialized flag.
        connection.commit();
      } catch (Exception ex) {
        // Cleanup failures are swallowed so that the original exception is the cause of the thrown
        // SchedulerException.
        try {
          if (pStmt != null)
            pStmt.close();
        }
        catch (Exception e) {}
        try {
          if (pStmt1 != null)
            pStmt1.close();
        }
        catch (Exception e) {}
        try {
          if (connection != null)
            connection.rollback();
        }
        catch (Exception e) {}
        
        Object params[]= {project.getString("name")};
        // With bidirectional text enabled, the project name is shaped for the user's language
        // before it goes into the message.
        if (psdi.util.BidiUtils.isBidiEnabled()) {
        	params[0] = psdi.util.BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String)params[0], project.getUserInfo().getLangCode());
            }
        
        throw new SchedulerException("failedtosaveinitactivities",params, ex);
      }
      finally {
        // The connection is freed on success and on failure alike.
        if (connection != null)
          dbManager.freeConnection(userInfo.getConnectionKey());
      }
    }
  }

  /**
   * By default this only queues activities that report modifications, such as a defaulted start or
   * end time. userInfo, resultSet and dbType are unused here but available to overrides.
   */
  protected void initializeActivity(Activity activity, UserInfo userInfo, ResultSet resultSet, int dbType) throws SchedulerException
  {
    if (activity.isModified()) {
      this.modifiedActivities.add(activity);
    }
  }

  /**
   * Order matters. setTargetAndActualDates derives missing dates from the interval set in build.
   * populateSNEAndFNL checks constraints against that same interval before
   * setActualDatesForCompletedWork may replace it. Any exception except weather failures is
   * wrapped in SchedulerException with the object name.
   */
  protected void loadActivity(Activity activity, MboRemote projectMbo, ResultSet resultSet, Schedule schedule,int dbType)
    throws RemoteException, SchedulerException
  {
    String objName = (String)activity.get("_OBJECTNAME");
    UserInfo userInfo = projectMbo.getUserInfo();
    
    try
    {
    	
    	// Work-order activities show their DESCRIPTION as the name in place of the NAME column;
    	// other object types keep NAME.
    	if ("WORKORDER".equalsIgnoreCase(objName)) {
        String desc = resultSet.getString("DESCRIPTION");
        if (psdi.util.BidiUtils.isBidiEnabled()) {
        desc = psdi.util.BidiUtils.applyBidiAttributes("WORKORDER", "DESCRIPTION", desc, userInfo.getLangCode());
    }
        activity.setName(desc);
    }
      setReadOnlyActivity(activity, resultSet);
      setActivityIsTask(activity, resultSet);
      setActivityInternalStatus(activity, objName, resultSet);
      setInterruptible(activity, objName, resultSet);
      setPriority(activity, resultSet);
      // setAppLinkForActivity reads _WOCLASS at the end of this method.
      activity.put("_WOCLASS", resultSet.getString("WOCLASS"));
      activity.setProperty("PCPHYS", Integer.valueOf(resultSet.getInt("PCPHYS")));
      activity.setProperty("PCTASKCOMP", Integer.valueOf(resultSet.getInt("PCTASKCOMP")));
      activity.setProperty("PCACTHRS", Integer.valueOf(resultSet.getInt("PCACTHRS")));
      setTargetAndActualDates(activity, resultSet, dbType);
      populateSNEAndFNL(activity, projectMbo.getUserInfo());
      setActualDatesForCompletedWork(activity, resultSet, dbType);
      setEstimatedCost(activity, resultSet, projectMbo.getInsertSite(), projectMbo.getInsertOrganization());

      
      // Weather alert
      if (SchedulerLicenses.get().isSchedulerPlusWeatherEnabled()) {
        // Weather lookup failures are caught as Throwable and printed, so a weather problem never
        // stops the activity from loading.
        try 
        {
          setWeatherAlert(activity, userInfo, projectMbo.getInsertSite(), projectMbo.getInsertOrganization(), dbType);
        } 
        catch (Throwable t) 
        {
          t.printStackTrace();
        }
      }
      // Plan zone, only for AVIATION MRO
      if (SKDAppService.isLicensePresent("AVIATIONMRO")) 
      {
    	  // Zone and access panel are looked up only when the AVIATIONMRO license is present.
    	  setPlanZone(activity,userInfo);
    	  setAccessPanel(activity,userInfo,projectMbo.getInsertSite());
      }
    
      
      // A worklog indicator adds an icon and a click handler name for the client.
      if(activity.showWorklogIcon())
      {
    	  activity.addRightIconClass("skd-icon-worklog");
    	  activity.addRightIconClick("OnAddViewNotesClicked");
      }
      
      // Runs last, so the class stored in _WOCLASS is already set.
      setAppLinkForActivity(activity,objName, schedule,userInfo);
    }
    catch (Exception e) {
    	Object params[]= {objName};
	    // The object name is shaped for bidirectional text only when a user is known.
	    if (psdi.util.BidiUtils.isBidiEnabled() && userInfo!=null) {
	    	params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
	        }
    	throw new SchedulerException("failedtoLoadActivity", params, e);
    }

  }



/**
 * An activity's own SNE/FNL constraints are used when either is set. Only when both are missing
 * does it inherit from ancestors, so a single own constraint never pulls in the other from a
 * parent. Both are stored back as epoch milliseconds. _SNEFLNCONSTRAINTVIOLATED becomes true when
 * the start is before SNE or the end is after FNL; for example, SNE 08:00 and start 07:00 gives
 * true. Any failure, including a null start or end with a constraint present, becomes
 * SchedulerException.
 */
private void populateSNEAndFNL(Activity activity,UserInfo userInfo) throws SchedulerException {
	try {
		Date esDate=null;
		Date lfDate=null;

		esDate=activity.getDate("SNECONSTRAINT");
		lfDate=activity.getDate("FNLCONSTRAINT");
		

			if (esDate==null && lfDate==null)
			{
				Date dateArray[]=getSNEAndFNLFromParent(activity,userInfo,esDate,lfDate);
				esDate=dateArray[0];
				lfDate=dateArray[1];
			}
		
		if (esDate!=null)
		{
			activity.put("SNECONSTRAINT", esDate.getTime());
		}
		if (lfDate!=null)
		{
			activity.put("FNLCONSTRAINT", lfDate.getTime());
		}	    
		Date startDate=activity.getDate("startTime");
		Date endDate=activity.getDate("endTime");
		
		if (esDate==null && lfDate==null)
		{
			activity.put("_SNEFLNCONSTRAINTVIOLATED",Boolean.FALSE);
		}
		else if ((esDate!=null&& startDate.before(esDate)) || (lfDate!=null&& endDate.after(lfDate)))
		{
			activity.put("_SNEFLNCONSTRAINTVIOLATED",Boolean.TRUE);
		}
		else
		{
			activity.put("_SNEFLNCONSTRAINTVIOLATED",Boolean.FALSE);
		}
	} catch (Exception e) {
		throw new SchedulerException("failtopopulateesandlf",e);
	}
}




/**
 * Ancestors are fetched once and cached on the activity through setAncestors, so this method and
 * getActivityStartAndEndFromParent share one query. Each missing date is filled from the first
 * ancestor in list order that has it, and the walk stops once both are known. For example, a first
 * ancestor with only SNE and a second with both give SNE from the first and FNL from the second.
 */
private Date[] getSNEAndFNLFromParent(
		Activity activity, UserInfo userInfo,Date sneDate, Date fnlDate) throws Exception {
	
    Date actDates[]=new Date[2];

      if(activity.getAncestors()==null)
      {
    	  activity.setAncestors(getActivityAncestors(activity,userInfo));
      } 
      for(Activity parent:activity.getAncestors())
      {
    	  // A null entry ends the walk; dates found so far are kept.
    	  if(parent==null)
    		  break;

          Date skdPropSne = (Date)parent.getDate("SNECONSTRAINT");
          Date skdPropFln = (Date)parent.getDate("FNLCONSTRAINT");
      

          Date parentSneDate=null;
          if (skdPropSne!=null)
	          parentSneDate=skdPropSne;
          
          Date parentFnlDate=null;
          if (skdPropFln!=null)
	          parentFnlDate=skdPropFln;          
          
          // Dates already set, from the activity or an earlier ancestor, are never overwritten.
          if(sneDate==null)
        	  sneDate=parentSneDate;
          if(fnlDate==null)
        	  fnlDate=parentFnlDate;
          
          if(sneDate!=null && fnlDate!=null)
        	  break;
      }

    actDates[0]=sneDate;
    actDates[1]=fnlDate;
    return actDates;
}



/**
 * The subquery limits a.ancestor to the parent of the work order with this workorderid, so the
 * rows describe that parent, ordered by hierarchylevels. Each row becomes a detached Activity
 * holding only millisecond dates and WONUM. Query failures are wrapped in SchedulerException.
 * Closing the statement in finally also closes its result set under JDBC rules.
 */
private List<Activity> getActivityAncestors(Activity activity,
		UserInfo userInfo) throws Exception {
	
	DBManager dbManager = null;
	Connection connection = null;
	Statement stmt = null;
	
	
	List<Activity> ancestors=new ArrayList<Activity>();
	
	try {
		
		String wonum=activity.getString("_WONUM");
	    long woid = activity.getWorkOrderId();
	    // The work-order number is escaped with SqlFormat.getSQLString and quoted before it is
	    // placed in the SQL text.
	    wonum = "'" + SqlFormat.getSQLString(wonum) + "'";

	    dbManager = mxServer.getDBManager();
	    connection = dbManager.getConnection(userInfo.getConnectionKey());
	    
	    String sql ="select b.targstartdate, b.targcompdate, b.schedstart, b.schedfinish, b.sneconstraint, b.fnlconstraint, b.wonum from  woancestor a, workorder b where a.wonum= " + wonum +
	    		" and a.ancestor in  (select parent from workorder where  workorderid =" +
	    		woid +	    		") and  a.ancestor = b.wonum and a.siteid =  b.siteid and a.orgid = b.orgid and hierarchylevels > 0 order by hierarchylevels";
	    
	    stmt = connection.createStatement();
	    ResultSet rs = stmt.executeQuery(sql);
	    String waWonum=null;
	    while (rs.next()) {
	      Date targStartDate = rs.getTimestamp(1);
	      Date targEndDate = rs.getTimestamp(2);
	      Date schedStartDate = rs.getTimestamp(3);
	      Date schedEndDate = rs.getTimestamp(4);
	      Date sneDate= rs.getTimestamp(5);
	      Date fnlDate=rs.getTimestamp(6);
	      waWonum = rs.getString(7);
	      Activity ancestor=new Activity();
          // Null dates are left out, so getDate on the ancestor later returns nothing for them
          // rather than a zero time.
          if (targStartDate != null) 
          	ancestor.put("_TARGETSTART", targStartDate.getTime());
          if (targEndDate != null) 
          	ancestor.put("_TARGETFINISH", targEndDate.getTime());
          if (schedStartDate != null) 
          	ancestor.put("_SCHEDULESTART", schedStartDate.getTime());
          if (schedEndDate != null) 
          	ancestor.put("_SCHEDULEFINISH", schedEndDate.getTime());	 
          if(sneDate!=null)
        	  ancestor.put("SNECONSTRAINT", sneDate.getTime());
          if(fnlDate!=null)
        	  ancestor.put("FNLCONSTRAINT", fnlDate.getTime());
          
          
          ancestor.put("WONUM", waWonum);
          ancestors.add(ancestor);
	    }	   
	}catch(
	Exception ex)
	{
		throw new SchedulerException("failedtopopulateactprops", ex);
	}
	finally
	{
		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
		}
		if (connection != null)
			dbManager.freeConnection(userInfo.getConnectionKey());
	}
	
	return ancestors;
}

/**
 * Scheduled dates beat target dates within the same ancestor, and the first ancestor with either
 * kind decides. Both of its values are taken even when one is null, for example a scheduled start
 * with no scheduled finish. If no ancestor has any date, the passed-in start and end come back
 * unchanged.
 */
private Date[] getActivityStartAndEndFromParent(
		Activity activity, UserInfo userInfo, Date activityStart,
		Date activityEnd) throws Exception {
	
	
    Date targStartDate = null;
    Date targEndDate = null;
    Date schedStartDate = null;
    Date schedEndDate = null;
    
    Date actDates[]=new Date[2];

    try {

      if(activity.getAncestors()==null)
      {
    	  activity.setAncestors(getActivityAncestors(activity,userInfo));
      } 
      for(Activity parent:activity.getAncestors())
      {
          targStartDate = (Date)parent.getDate("_TARGETSTART");
          targEndDate = (Date)parent.getDate("_TARGETFINISH");
          schedStartDate = (Date)parent.getDate("_SCHEDULESTART");
          schedEndDate = (Date)parent.getDate("_SCHEDULEFINISH");

          
          if ((schedStartDate != null) || (schedEndDate != null)) {
            activityStart = schedStartDate;
            activityEnd = schedEndDate;
            break;
          } 
          else if ((targStartDate != null) || (targEndDate != null)) {
            activityStart = targStartDate;
            activityEnd = targEndDate;
            break;
          }

      }

    }
    catch (Exception ex) {
    	throw new SchedulerException("failedtopopulateactprops", ex);
    }
    actDates[0]=activityStart;
    actDates[1]=activityEnd;
    return actDates;
}

  /**
   * Picks an interval from scheduled dates first. When both are null, a positive ESTDUR uses only
   * the target start, or failing that only the target completion; a zero ESTDUR takes both
   * targets. Parent dates come next, then the server date. A missing side is derived from ESTDUR
   * converted to whole seconds.
   */
  @Deprecated
  private void populateScheduleStartAndFinish(Activity activity, UserInfo userInfo, ResultSet resultSet, int dbType)
    throws SchedulerException
  {
    try
    {
      Date schedStart = resultSet.getTimestamp("SCHEDSTART");
      Date schedFinish = resultSet.getTimestamp("SCHEDFINISH");
      Date targStartDate = resultSet.getTimestamp("TARGSTARTDATE");
      Date targCompDate = resultSet.getTimestamp("TARGCOMPDATE");
      Double duration = Double.valueOf(resultSet.getDouble("ESTDUR"));

      Date activityStart = schedStart;
      Date activityEnd = schedFinish;

      if ((activityStart == null) && (activityEnd == null)) {
        if (duration.doubleValue() > 0.0D) {
          if (targStartDate != null)
            activityStart = targStartDate;
          else if (targCompDate != null)
            activityEnd = targCompDate;
        }
        else {
          activityStart = targStartDate;
          activityEnd = targCompDate;
        }
        
        if ((activityStart == null) && (activityEnd == null)) {
        	Date dateArray[]=getActivityStartAndEndFromParent(activity,userInfo,activityStart,activityEnd);
        	activityStart=dateArray[0];
        	activityEnd=dateArray[1];
        }
      }

      // ESTDUR hours become whole seconds, so 1.5 gives 5400. The int cast truncates fractions of
      // a second.
      int durationInSecond = (int)(duration.doubleValue() * 60.0D * 60.0D);
      Calendar cal;
      if ((activityStart == null) && (activityEnd == null)) {
        activityStart = MXServer.getMXServer().getDate();
        cal = new GregorianCalendar();
        cal.setTime(activityStart);
        cal.add(Calendar.SECOND, durationInSecond);
        activityEnd = cal.getTime();
        activity.setTimeInterval(activityStart, activityEnd);
      }
      else if ((activityStart == null) && (activityEnd != null)) {
        cal = new GregorianCalendar();
        cal.setTime(activityEnd);
        cal.add(Calendar.SECOND, -durationInSecond);
        activityStart = cal.getTime();
        activity.setTimeInterval(activityStart, activityEnd);
      }
      else if ((activityStart != null) && (activityEnd == null)) {
        cal = new GregorianCalendar();
        cal.setTime(activityStart);
        cal.add(Calendar.SECOND, durationInSecond);
        activityEnd = cal.getTime();
        activity.setTimeInterval(activityStart, activityEnd);
      }
      else if ((activityStart != null) && (activityEnd != null)) {
        activity.setTimeInterval(activityStart, activityEnd);
      }
    
      if (activity.getTimeInterval() == null) {
        Log.debug("***** SETTING DEFAULT START/END TIMES", new Object[0]);
        activity.setTimeInterval(new Date(), new Date());
      }
    }
    catch (Exception e) {
       	e.printStackTrace();

    	throw new SchedulerException("failtopopulateschedstartend",e);
    }
  }

  /**
   * Copies the project's PRESERVESTARTDATE into _PRESERVESTARTDATE as an explicit TRUE or FALSE.
   */
  private void setProjectPropertiesToActivity(Activity activity, MboRemote project) throws RemoteException, MXException
  {
    boolean preserve = project.getBoolean("PRESERVESTARTDATE");
    if (preserve)
      activity.put("_PRESERVESTARTDATE", Boolean.TRUE);
    else
      activity.put("_PRESERVESTARTDATE", Boolean.FALSE);
  }

  /**
   * History rows are read-only at once. Otherwise the external STATUS synonym is translated to its
   * internal WOSTATUS value, and CLOSE, CAN or COMP make the activity read-only.
   */
  private void setReadOnlyActivity(Activity activity, ResultSet resultSet)
    throws Exception
  {
    boolean isHistory = resultSet.getBoolean("HISTORYFLAG");
    if (isHistory) {
      activity.put("_READONLY", Boolean.TRUE);
      return;
    }
    Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
    String currentStatus = resultSet.getString("STATUS");
    String currentInternalStatus = translate.toInternalString("WOSTATUS", currentStatus);
    if ((currentInternalStatus.equals("CLOSE")) || (currentInternalStatus.equals("CAN")) || (currentInternalStatus.equals("COMP")))
    {
      activity.put("_READONLY", Boolean.TRUE);
    }
    else activity.put("_READONLY", Boolean.FALSE);
  }

  /**
   * Stores ISTASK as an explicit TRUE or FALSE; SQL NULL reads as false.
   */
  private void setActivityIsTask(Activity activity, ResultSet resultSet)
    throws Exception
  {
    boolean isTask = resultSet.getBoolean("ISTASK");
    if (isTask)
      activity.put("_ISTASK", Boolean.TRUE);
    else
      activity.put("_ISTASK", Boolean.FALSE);
  }

  /**
   * Uses the row's STATUS unless STATUS is a persistent, non-internal activity property. In that
   * case the value already copied onto the activity in build wins. A null status leaves
   * _INTERNALSTATUS unset.
   */
  private void setActivityInternalStatus(Activity activity, String objectName, ResultSet resultSet)
    throws Exception
  {
    String status = resultSet.getString("STATUS");
    HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
    if (propertyInfoMap != null) {
      SKDPropertyInfo pInfo = (SKDPropertyInfo)propertyInfoMap.get("STATUS");
      if ((pInfo != null) && (pInfo.isPersistent()) && (!pInfo.isInternal())) {
        status = (String)activity.get("STATUS");
      }
    }

    if (status != null) {
      String statusStr = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", status);
      activity.put("_INTERNALSTATUS", statusStr);
    }
  }

  /**
   * Same precedence as status. A persistent, non-internal INTERRUPTIBLE property overrides the row
   * column, and a missing property value counts as false.
   */
  private void setInterruptible(Activity activity, String objectName, ResultSet resultSet)
    throws Exception
  {
    boolean isInterruptible = resultSet.getBoolean("INTERRUPTIBLE");
    HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
    if (propertyInfoMap != null) {
      SKDPropertyInfo pInfo = (SKDPropertyInfo)propertyInfoMap.get("INTERRUPTIBLE");
      if ((pInfo != null) && (pInfo.isPersistent()) && (!pInfo.isInternal())) {
        Boolean interruptibleProperty = (Boolean)activity.get("INTERRUPTIBLE");
        isInterruptible = interruptibleProperty != null ? interruptibleProperty.booleanValue() : false;
      }
    }
    if (isInterruptible)
      activity.put("_INTERRUPTIBLE", Boolean.TRUE);
    else
      activity.put("_INTERRUPTIBLE", Boolean.FALSE);
  }

  /**
   * Stores the WOPRIORITY string as is, null included.
   */
  private void setPriority(Activity activity, ResultSet resultSet)
    throws Exception
  {
    String priority = resultSet.getString("WOPRIORITY");
    activity.put("_PRIORITY", priority);
  }

  /**
   * Fills a missing half of each date pair using the current interval's length. For example, an
   * interval of 2 hours with target finish 12:00 and no target start gives a target start of
   * 10:00. An actual start without a finish takes the server's current time as the finish instead.
   * Pairs with both sides null store nothing. Values are stored as epoch milliseconds.
   */
  private void setTargetAndActualDates(Activity activity, ResultSet resultSet, int dbType)
    throws Exception
  {
    Date targetStart = resultSet.getTimestamp("TARGSTARTDATE");
    Date targetFinish = resultSet.getTimestamp("TARGCOMPDATE");
    Date actualStart = resultSet.getTimestamp("ACTSTART");
    Date actualFinish = resultSet.getTimestamp("ACTFINISH");
    Date scheduledStart = resultSet.getTimestamp("SCHEDSTART");
    Date scheduledFinish = resultSet.getTimestamp("SCHEDFINISH");

    // Guarantees an interval so its duration can be read; the default is zero length at the
    // current JVM time.
    if (activity.getTimeInterval() == null) {
      activity.setTimeInterval(new Date(), new Date());
    }
    long durationInMillis = activity.getTimeInterval().getDurationInMillis();

    if ((targetStart == null) && (targetFinish != null))
    {
      long targetFinishInMillis = targetFinish.getTime();
      long targetStartInMillis = targetFinishInMillis - durationInMillis;
      targetStart = new Date(targetStartInMillis);
    }
    else if ((targetStart != null) && (targetFinish == null))
    {
      long targetStartInMillis = targetStart.getTime();
      long targetFinishInMillis = targetStartInMillis + durationInMillis;
      targetFinish = new Date(targetFinishInMillis);
    }

    if ((actualStart == null) && (actualFinish != null))
    {
      long actFinishInMillis = actualFinish.getTime();
      long actStartInMillis = actFinishInMillis - durationInMillis;
      actualStart = new Date(actStartInMillis);
    }
    else if ((actualStart != null) && (actualFinish == null))
    {
      actualFinish = MXServer.getMXServer().getDate();
    }

    if ((scheduledStart == null) && (scheduledFinish != null))
    {
      long scheduledFinishInMillis = scheduledFinish.getTime();
      long scheduledStartInMillis = scheduledFinishInMillis - durationInMillis;
      scheduledStart = new Date(scheduledStartInMillis);
    }
    else if ((scheduledStart != null) && (scheduledFinish == null))
    {
      long scheduledStartInMillis = scheduledStart.getTime();
      long scheduledFinishInMillis = scheduledStartInMillis + durationInMillis;
      scheduledFinish = new Date(scheduledFinishInMillis);
    }

    if (targetStart != null)
    	activity.put("_TARGETSTART", targetStart.getTime());
    if (targetFinish != null)
    	activity.put("_TARGETFINISH", targetFinish.getTime());
    if (actualStart != null)
    	activity.put("_ACTUALSTART", actualStart.getTime());
    if (actualFinish != null)
    	activity.put("_ACTUALFINISH", actualFinish.getTime());
    if (scheduledStart != null)
    	activity.put("_SCHEDULESTART", scheduledStart.getTime());
    if (scheduledFinish != null)
    	activity.put("_SCHEDULEFINISH", scheduledFinish.getTime());
  }

  /**
   * For internally completed work, actual dates replace the interval. A missing side collapses the
   * interval to the known date, so an actual start of 09:00 with no finish gives 09:00 to 09:00.
   * Both missing leaves the interval unchanged. This runs after the constraint check, so the
   * violation flag reflects the interval before this override.
   */
  private void setActualDatesForCompletedWork(Activity activity, ResultSet resultSet, int dbType)
    throws Exception
  {
    String currentStatus = resultSet.getString("STATUS");
    Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
    String currentInternalStatus = translate.toInternalString("WOSTATUS", currentStatus);
    if (currentInternalStatus.equals("COMP"))
    {
      Date actualStart = resultSet.getTimestamp("ACTSTART");
      Date actualEnd = resultSet.getTimestamp("ACTFINISH");
      
      if ((actualStart != null) && (actualEnd != null)) {
        activity.setTimeInterval(actualStart, actualEnd);
      } else if ((actualStart == null) && (actualEnd != null)) {
        activity.setTimeInterval(actualEnd, actualEnd);
      } else if ((actualStart != null) && (actualEnd == null)) {
        activity.setTimeInterval(actualStart, actualStart);
      }
    }
  }

  /**
   * Costs are flagged as estimated only when compareStatusPosition returns -1 against the site and
   * organisation's default external synonym for APPR. Every other result, including 0 for the same
   * position, gives FALSE.
   */
  private void setEstimatedCost(Activity activity, ResultSet resultSet, String siteId, String orgId) throws Exception
  {
    boolean useEstimatedCosts = false;
    Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
    String apprExternalStatus = translate.toExternalDefaultValue("WOSTATUS", "APPR", siteId, orgId);
    String woExternalStatus = resultSet.getString("STATUS");
    int statusComparedToAppr = WOStatusHandler.compareStatusPosition(woExternalStatus, apprExternalStatus, translate);
    if (statusComparedToAppr == -1) {
      useEstimatedCosts = true;
    }

    if (useEstimatedCosts)
      activity.put("_ESTIMATEDCOST", Boolean.TRUE);
    else
      activity.put("_ESTIMATEDCOST", Boolean.FALSE);
  }

  /**
   * Fits the activity to the schedule's merged shifts in the user's locale and time zone. Any
   * failure becomes SchedulerException with the project name, shaped for bidirectional text when
   * enabled. The original times are stored right after the adjustment.
   */
  private void adjustActivityForMergedShiftList(Activity activity, MboRemote project, Schedule schedule) throws RemoteException, MXException
  {
    try {
      UserInfo userInfo = project.getUserInfo();
      SKDActivityAdjust actAdjust = new SKDActivityAdjust(userInfo.getLocale(), userInfo.getTimeZone());
      actAdjust.adjustActivityForMergedShiftList(activity, schedule);
    }
    catch (Exception e) {
    	Object params[]= {project.getString("name")};        
        if (psdi.util.BidiUtils.isBidiEnabled()) {
        	params[0] = psdi.util.BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String)params[0], project.getUserInfo().getLangCode());
	        }
        throw new SchedulerException("failedtogetmodel",params, e);
    }

    activity.put("_ORIGINALSTARTTIME", activity.getStartTime().getTime());
    activity.put("_ORIGINALENDTIME", activity.getEndTime().getTime());
  }
  
  /**
   * Nothing is set when _WOCLASS is null. The external class is translated to its internal value
   * and looked up in the schedule's per-class cache, and a non-empty cached map is used at once.
   * Otherwise a default is built for RELEASE, CHANGE, WORKORDER or ACTIVITY. For any other class,
   * the null or empty map returned by the cache lookup is stored back and set on the activity.
   */
  private void setAppLinkForActivity(Activity activity, String objectName, Schedule schedule,UserInfo userInfo) throws Exception{
	  HashMap<String, HashMap<String,String>> applinkMap = new HashMap<String, HashMap<String,String>>();
	  
		// pickup applink info from cache
	  String woClass = (String)activity.getProperty("_WOCLASS");
	  if(woClass!=null){
			woClass = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", woClass);
			
			
			applinkMap = schedule.getActivityApplinkList(woClass);
			if (applinkMap != null && !applinkMap.isEmpty()) {
				activity.setApplinkMap(applinkMap);
				return;
			}
			
			// Put the default in the map and cache that.
	  
		  if(woClass.equals("RELEASE") ) {
			 applinkMap = getApplinkInfo("RELEASE", "WORELEASE", "WONUM", userInfo);
		  }
		  else if(woClass.equals("CHANGE")) {
			applinkMap = getApplinkInfo("CHANGE", "WOCHANGE", "WONUM", userInfo);
		  }
		  else if(woClass.equals("WORKORDER")) {
			applinkMap = getApplinkInfo("WOTRACK", "WORKORDER", "WONUM", userInfo);
		  }
		  else if(woClass.equals("ACTIVITY")) {
			applinkMap = getApplinkInfo("ACTIVITY", "WOACTIVITY", "WONUM", userInfo);
		  }

		  schedule.setActivityApplinkList(woClass, applinkMap);
		  activity.setApplinkMap(applinkMap);
	  }
}
  
  @SuppressWarnings("unchecked")
private HashMap<String, HashMap<String,String>> getApplinkInfo(String defaultAppName, String objectName, String propertyName, UserInfo userInfo) throws Exception
	{
		 HashMap<String, String> appAndObjectMap = new HashMap<String, String>();
		 HashMap<String, HashMap<String,String>> applinkMap = new HashMap<String, HashMap<String,String>>();

		 HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
		 
		 if (propertyInfoMap != null){
		      SKDPropertyInfo pInfo = (SKDPropertyInfo)propertyInfoMap.get(propertyName);
		      if (pInfo != null){			      
			      List<String> apps = pInfo.getApplinkAppList();
			      if (apps!= null) { 			    	  
			    	  for (int i=0; i < apps.size(); i++) {
			    		  	 String appDescription = getAppDescForApp(apps.get(i),userInfo);
			    		  	 // Apps with no MAXAPPS record are left out of the link map.
			    		  	 if (appDescription!= null) {				    		  	
			    		  		appAndObjectMap.put(apps.get(i), appDescription);
			    		  	 }
						 }				    		
			      }
			 	}else{
			 		// Put the default in the map and cache that.
			 		appAndObjectMap.put("SKDAPPLINKAPP", defaultAppName);
			 		appAndObjectMap.put("SKDAPPLINKOBJ", objectName);
		      }
		      applinkMap.put(propertyName, appAndObjectMap);
		 }
		 
		return applinkMap;			
	}

/**
 * Descriptions are cached per builder in appDescriptionName. A blank or null name returns null
 * without a query. Only names found in MAXAPPS are cached, so unknown names are queried again on
 * each call.
 */
private String getAppDescForApp(String appName,UserInfo userInfo) throws MXException, RemoteException{
	String desc = null;
	if(appDescriptionName.containsKey(appName)){
		return appDescriptionName.get(appName);
	}
	
	if(appName!= null  && appName.trim().length() > 0) {
		MboSetRemote appsSet = MXServer.getMXServer().getMboSet("MAXAPPS", userInfo);

		// The app name is bound through SqlFormat against the MAXAPPS APP attribute rather than
		// pasted into the text.
		String where = "app=:1";
		SqlFormat sqlFormat = new SqlFormat(where);
		sqlFormat.setObject(1,"MAXAPPS","APP",appName);
		where = sqlFormat.format();
		appsSet.setWhere(where);
	
		// reset runs the query; getMbo(0) returns the first match, or null when there is none.
		appsSet.reset();
		MboRemote appMbo = appsSet.getMbo(0);
		if (appMbo != null) {
			desc = appMbo.getString("description");
			appDescriptionName.put(appName, desc);
		}
	}
	return desc;
}
/**
 * Each weather alert joined to its product becomes a localized WEATHERALERT message with its start
 * and expiry dates, followed by the product description. If the message is empty or comes back as
 * its raw key, a fixed English sentence is used. All alerts are appended with no separator added
 * here. A non-empty result sets WTALERT and the weather icon. dbType is unused.
 */
@SuppressWarnings("deprecation")
private void setWeatherAlert(Activity activity, UserInfo userInfo, String siteId, String orgId, int dbType) throws SchedulerException
{
  DBManager dbManager = null;
  Connection connection = null;
  Statement stmt = null;
  ResultSet rs = null;

  String weatherAlert = "";
  try {

    String woNum = activity.getString("_WONUM");
    woNum = "'" + SqlFormat.getSQLString(woNum) + "'";
    dbManager = mxServer.getDBManager();
    connection = dbManager.getConnection(userInfo.getConnectionKey());

    String sql = "select wt.startdate, wt.expiredate, wp.description from  woweatheralert wt, weatherproduct wp where wt.wonum = " + woNum + " and wt.orgid = '" + orgId + "' and wt.siteid = '" + siteId + "' and wt.productcode = wp.productcode";
    
    
    stmt = connection.createStatement();
    rs = stmt.executeQuery(sql);
    while (rs.next()) {
    	Date startDate=rs.getTimestamp("startdate");
    	
    	Date expireDate=rs.getTimestamp("expiredate");

    	
        Object[] param = {startDate,expireDate};
        MXException mxe = new MXApplicationException("workorder", "WEATHERALERT", param);
        String activeMsg =  mxe.getDisplayMessage(); 
       
        // The raw key workorder#WEATHERALERT comes back when no message text resolves, so it is
        // treated like an empty message.
        if(activeMsg==null || activeMsg.equals("") || activeMsg.equals("workorder#WEATHERALERT")) {
       	 activeMsg = "Alert is active from "+ startDate + " to " + expireDate+":";
        	
        }
        
       weatherAlert += activeMsg + rs.getString("DESCRIPTION");
    }
    
    if ((weatherAlert != null) && (!weatherAlert.equals("")))
    {
      activity.setProperty("WTALERT", weatherAlert);
      activity.addRightIconClass("skd-icon-weatheralert");
    }
  } 
  catch (Exception ex) {
    throw new SchedulerException("failedtopopulateactprops", ex);
  } finally {
    try {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
    catch (Exception e) {
    }
    if (connection != null)
      dbManager.freeConnection(userInfo.getConnectionKey());
  }
}

/**
 * TASKID is parsed as an int and treated as 0 when blank; a non-numeric value throws and is
 * wrapped. The query matches the primary zone at work-order level, where wotask is null, or for
 * this task. With no ORDER BY, the database decides which match comes first, and only that first
 * zone is kept. A null or empty zone sets nothing.
 */
private void setPlanZone(Activity activity, UserInfo userInfo) throws SchedulerException
{
  DBManager dbManager = null;
  Connection connection = null;
  Statement stmt = null;
  ResultSet rs = null;
  String zone = null;
  try
  {
    String woNum = activity.getString("_WONUM");
    String strTaskID = activity.getString("TASKID");
    int taskID = (strTaskID != null && strTaskID.length() > 0) ? Integer.parseInt(strTaskID) : 0;
    woNum = "'" + SqlFormat.getSQLString(woNum) + "'";
    dbManager = mxServer.getDBManager();
    connection = dbManager.getConnection(userInfo.getConnectionKey());
    
    String sql = "select zone from plusawoplanzone where (wonum = "+woNum+" and wotask is null and isprimaryzone = 1) or (wonum = "+woNum+" and wotask = "+taskID+" and isprimaryzone = 1)";
    System.out.println("Plan Zone SQL: " + sql);
          
    stmt = connection.createStatement();
    rs = stmt.executeQuery(sql);
    if (rs.next()) 
    {
      zone = rs.getString("zone");
    }
    if ((zone != null) && (!zone.equals(""))) 
    {
      activity.setProperty("ZONE", zone);
    }
  } 
  catch (Exception ex) 
  {
    throw new SchedulerException("failedtopopulateactprops", ex);
  } 
  finally 
  {
    try 
    {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
    catch (Exception e)
    {
    }
    if (connection != null)
      dbManager.freeConnection(userInfo.getConnectionKey());
  }
}

/**
 * Same pattern as setPlanZone, but reads plusawoplanaccess filtered by site rather than by primary
 * zone. Only the first returned panel is kept, and a null or empty value sets nothing.
 */
private void setAccessPanel(Activity activity, UserInfo userInfo, String siteId) throws SchedulerException
{
  DBManager dbManager = null;
  Connection connection = null;
  Statement stmt = null;
  ResultSet rs = null;
  String accessPanel = "";
  try
  {
    String strTaskID = activity.getString("TASKID");
    int taskID = (strTaskID != null && strTaskID.length() > 0) ? Integer.parseInt(strTaskID) : 0;
    String woNum = activity.getString("_WONUM");
    woNum = "'" + SqlFormat.getSQLString(woNum) + "'";
    siteId = "'" + siteId + "'";
    dbManager = mxServer.getDBManager();
    connection = dbManager.getConnection(userInfo.getConnectionKey());
    
    String sql = "select accesspanel from plusawoplanaccess where (wonum = "+woNum+" and wotask is null and siteid = "+siteId+") or (wonum = "+woNum+" and wotask = "+taskID+" and siteid = "+siteId+")";
    System.out.println("Access Plan SQL: " + sql);
          
    stmt = connection.createStatement();
    rs = stmt.executeQuery(sql);
    if (rs.next()) 
    {
      accessPanel = rs.getString("accesspanel");
    }
    if ((accessPanel != null) && (!accessPanel.equals(""))) 
    {
      activity.setProperty("ACCESSPANEL", accessPanel);
    }
  } 
  catch (Exception ex) 
  {
    throw new SchedulerException("failedtopopulateactprops", ex);
  } 
  finally 
  {
    try 
    {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
    catch (Exception e)
    {
    }
    if (connection != null)
      dbManager.freeConnection(userInfo.getConnectionKey());
  }
}

/**
 * Starts from the activity's own interval. The aggregate covers skdactivity rows in this project
 * whose work order has this work order as an ancestor at level 1 or more. When both a child start
 * and end exist they replace the interval. Otherwise the end becomes the start plus the largest
 * child ESTDUR in hours; 3 hours gives start + 3h. Failures are wrapped in SchedulerException.
 */
private Date[] getScheduleDatesForParentWorkOrder(Activity activity, UserInfo userInfo, Long projectId, int dbType) throws SchedulerException
{
	
  Date scheduleDates[] = {
		  						activity.getStartTime(), 
		  						activity.getEndTime()
		 						};
  DBManager  dbManager = null;
  Connection connection = null;
  Statement  stmt   = null;
  ResultSet  rs  = null;
	    
  try {
		
	String woNum = activity.getString("_WONUM");
	woNum   = "'"+SqlFormat.getSQLString(woNum)+"'";
	dbManager = this.mxServer.getDBManager();
	connection = dbManager.getConnection(userInfo.getConnectionKey()); 
	    
	String sql = "select"
	            	+ " min(starttime) starttime,"
	            	+ " max(endtime) endtime,"
	            	+ " max(wo.estdur) estdur" 
		            + " from skdactivity, workorder wo"
		            + " where skdprojectid = " + projectId
		            + " and objectid = wo.workorderid"
		            + " and wo.wonum in"
	    	        + " (select woan.wonum from woancestor woan"        
		            + " where wo.wonum = woan.wonum"
		            + " and wo.orgid = woan.orgid"
		            + " and wo.siteid = woan.siteid"
		            + " and woan.hierarchylevels >= 1"            
		            + " and woan.ancestor = " + woNum + ")";   
	
	stmt = connection.createStatement();	    
	Log.debug("GET CHILD TIMES FOR {}", activity.getID(), sql);
	rs = stmt.executeQuery(sql);
	// An aggregate without GROUP BY returns one row even with no matches. In that case the times
	// and estdur are null, getDouble gives 0, and the end collapses onto the start.
	if (rs.next()) {		      
	    Date startTime = rs.getTimestamp("starttime");		      
	    Date endTime = rs.getTimestamp("endtime");
	    if (startTime != null && endTime != null) {
	        scheduleDates[0] = startTime;
	        scheduleDates[1] = endTime;
	        Log.debug("DATES: {}, {}",  startTime, endTime);
	    }	
	    else {
	        Double duration = Double.valueOf(rs.getDouble("estdur"));	    	  
		    // Estimated hours are converted to whole seconds for Calendar.add, dropping any
		    // fraction of a second.
		    int durationInSecond = (int)(duration.doubleValue()*60.0D*60.0D);

		    Calendar cal = new GregorianCalendar();
		    cal.setTime(scheduleDates[0]);
		    cal.add(Calendar.SECOND, durationInSecond);
		    scheduleDates[1] = cal.getTime();
		    Log.debug("DATES: {}, {}, {}",  scheduleDates[0], scheduleDates[1], duration);
	    }
	}
	} 
	catch (Exception ex) {
		throw new SchedulerException("failedtopopulateactprops",ex);
	} 
	finally {
		try {
	        if (rs != null)
		    rs.close();
	        if (stmt != null)
		    stmt.close();
	    } 
		catch (Exception e) {
		
		}
	    if (connection != null)
		dbManager.freeConnection(userInfo.getConnectionKey());
	}
  return scheduleDates;
 }
}
