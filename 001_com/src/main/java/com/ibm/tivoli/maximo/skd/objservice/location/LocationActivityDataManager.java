/*
 * Builds the scheduler's activity rows in SKDACTIVITY from LOCATIONS records, using set-based SQL
 * text sent over a pooled JDBC connection. populateActivities first refreshes name and rowstamp on
 * unmodified activities, then inserts locations that match the org, access and query filters, then
 * optionally deletes activities whose location no longer matches. After that it sets parent links
 * from the location hierarchy and resets start and end dates from the project. Each step commits
 * on its own, and most methods build SQL in two forms: one for platform code 2 (plus-sign
 * concatenation, update-from-join) and one for other platforms (double-pipe concatenation, tuple
 * update). populate() gates populateActivities and activityRecordCount, and as written it returns
 * false, so both return before touching the database.
 */
package com.ibm.tivoli.maximo.skd.objservice.location;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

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
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class LocationActivityDataManager extends	AbstractActivityDataManager {
	
	/**
	 * Length in days of the initial activity window; it feeds the inserted duration (in hours) and
	 * the end date offset in getDateDBSqlString.
	 */
	int assigndays = 7;
	/**
	 * Day offset added to both the start and the end date strings; with the value 0 the window
	 * starts at the current database time.
	 */
	int showolddays = 0;
	/**
	 * Gate checked at the top of populateActivities and activityRecordCount; a false result makes
	 * both return before any connection is opened.
	 */
	public boolean  populate() {
		return false;
	}
	
	/**
	 * Looks up Maximo for Locations records that match the given
	 * access string and save the matching records as activities in SKDACTIVITY
	 * for the given SKDPROJECTMBO.
	 * The SKDPROJECTMBO is needed to get projectid
	 */
	public void  populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		
		if (!populate()) {
			return;
		}
		// Each database step below borrows a connection with this user's connection key and frees
		// it in the finally block, and the helper methods called at the end do the same.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		try {
			// The project's unique id is put into the SQL as a numeric literal, so it needs no
			// quoting.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			
			// When the project asks to preserve scheduler data, the delete statement is neither
			// built nor run, so activities are only ever added or refreshed.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			MaximoDD maximoDD = mxServer.getMaximoDD();			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			
			// Duration is in hours: with assigndays = 7 this gives "168".
			String duration = new Long(assigndays*24).toString();
			
			String orgQuery = getOrgQuery();
			
			/*
			 * Query for UPDATING/INSERTING/DELETING from SKDACTIVITY
			 */
			StringBuffer queryBufCreate = new StringBuffer();
			// The concatenation operator differs by platform: "+" for platform code 2, "||"
			// everywhere else; every id and parent id string in this class is built with it.
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";				
			}
			// Index 1 is the start expression and index 2 the end expression; index 0 is the bare
			// current-time function and is not used here.
			String [] dateStrs = getDateDBSqlString(dbType);
			
			String startdateStr = dateStrs[1];
			String enddateStr = dateStrs[2];

			//Create activities that are not already created
			queryBufCreate.append("insert into skdactivity (name, initialized, starttime, endtime,  duration, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid ) ");
			queryBufCreate.append("select locations.description, 1, ");
			queryBufCreate.append(startdateStr);
			queryBufCreate.append(", ");
			queryBufCreate.append(enddateStr);
			queryBufCreate.append(", ");
			queryBufCreate.append(duration);
			queryBufCreate.append(", ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(", ");
			queryBufCreate.append("'LOCATIONS', 'LOCATIONS',");
		    queryBufCreate.append(" locations.locationsid, locations.rowstamp, ");
			queryBufCreate.append("'LOCATIONS'");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" locations.location ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" locations.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			// The activity id joins fixed text and three location columns with underscores, e.g.
			// location L100 at site SITE1 in org ORG1 gives LOCATIONS_L100_SITE1_ORG1.
			// populateActivityParentFromLocations builds the same shape from lochierarchy.parent,
			// which is how a child points at its parent's activity.
			queryBufCreate.append(" locations.orgid as id, null");
			queryBufCreate.append(" from locations ");
			queryBufCreate.append("where ");
			// With no org restriction nothing follows "where", so the text relies on the clauses
			// appended next to complete the condition.
			if (orgQuery != null) {				
				queryBufCreate.append(orgQuery);
			}
			StringBuffer queryBuf1 = new StringBuffer();
			
			// Each queryMap key contributes one parenthesised where-fragment from
			// getCompleteQueryWhere; fragments for several keys are joined with " union ".
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while ( objNameIterator.hasNext() ){
				String objectName = objNameIterator.next();			
				MboSetInfo mboSetInfo =  maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				String tmpAccessBuf = getCompleteQueryWhere(objectName,queryMap);
				if (queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}
				queryBuf1.append(" (");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
			}
			// When queryMap is empty, a predicate is appended in place of the fragments so that
			// the insert selects no rows; platform code 3 gets a location comparison, others get
			// 1=2.
			if (queryBuf1.length() > 0) {
			
				queryBufCreate.append(" and (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
			}else{			
				if(dbType == 3){
				   queryBufCreate.append(" and (locations.location='<0xyz')");
				}else{	
				   queryBufCreate.append(" and (1=2)");
				}
			}

			// skip locations that already have an activity in this project
			queryBufCreate.append(" and (locations.locationsid not in (select objectid from skdactivity ");
			// This not-in subquery keeps the insert from creating a second activity for a location
			// that already has one in this project, so running the method twice adds no
			// duplicates.
			queryBufCreate.append("where skdprojectid = ").append(projectId);
			queryBufCreate.append(" and objectname = '").append("LOCATIONS").append("'))");
			/* Query for UPDATING the SKDActivity
			 * refreshes objrowstamp and name of unmodified activities
			 * whose location row has changed
			 */			
			StringBuffer queryBufChange = new StringBuffer();
			
			// Both branches update only activities of this project that came from LOCATIONS, that
			// the user has not modified (modified null or 0), and whose stored rowstamp differs
			// from the location's current rowstamp.
			if (dbType == 2) {
							
				String objectName = "LOCATIONS";
				MboSetInfo mboSetInfo =  maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				queryBufChange.append("update skdactivity set objrowstamp = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".rowstamp ");
				queryBufChange.append(",name = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".description ");
				queryBufChange.append(" from skdactivity inner join ");
				queryBufChange.append(entityName);
				queryBufChange.append(" on skdactivity.objectid = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".locationsid   ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0)");
				// The rowstamp comparison limits the update to locations that changed since the
				// activity was created or last refreshed.
				queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where locationsid = skdactivity.objectid) ");
			
				
			}else{
				
				String objectName = "LOCATIONS";
				MboSetInfo mboSetInfo =  maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				// The tuple form sets both columns from one correlated subquery.
				queryBufChange.append("update skdactivity y1 ");
				queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where locationsid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0)");
				queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where locationsid = y1.objectid) ");
				// Without this exists check, an activity whose location row is gone would pass the
				// not-in test and have objrowstamp and name set to null by a subquery that returns
				// no row.
				queryBufChange.append(" and exists (select 1 from ").append(entityName).append(" where locationsid = y1.objectid) ");
				
				
			}

			/*
			 * Query for DELETING from SKDACTIVITY
			 * Delete activities whose location no longer matches the
			 * org restriction, the queries and the default status restriction
			 */
			StringBuffer queryBufDelete = new StringBuffer();
			// The delete removes a project's LOCATIONS activity when no location row with that id
			// passes the same org filter, query fragments and status restriction used for the
			// insert.
			if( !preserveSkdData ) {
				queryBufDelete.append("delete from skdactivity ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'LOCATIONS'");
				queryBufDelete.append(" and not exists ( ");
				queryBufDelete.append(" select locations.rowstamp ");
				queryBufDelete.append("from locations  ");
				queryBufDelete.append("where ");
				if (orgQuery != null) {
					
					queryBufDelete.append(orgQuery);
				}
				queryBuf1 = new StringBuffer();
				objNameIterator = queryMap.keySet().iterator();
				while ( objNameIterator.hasNext() ){
					String objectName = objNameIterator.next();
					MboSetInfo mboSetInfo =  maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();
					String tmpAccessBuf = getCompleteQueryWhere(objectName,queryMap);
					if (queryBuf1.length() > 0) {
						queryBuf1.append(" union ");
					}
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
				
				}
				if (queryBuf1.length() > 0) {
					
					queryBufDelete.append(" and (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
				}else{
					// With no queries the inner condition can never be true, so not exists holds
					// and every LOCATIONS activity of the project is deleted.
					queryBufDelete.append(" and (1=2)");
				}
				queryBufDelete.append(" and ( ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ");	
				// This correlation ties the not-exists subquery to the activity row being tested.
				queryBufDelete.append("and locations.locationsid = skdactivity.objectid  ");
				queryBufDelete.append(" )");
			}
			
			long startTime = 0l;
			long endTime = 0l;
			
			/**
			 * Update SKDACTIVITY
			 */
			String queryChange = queryBufChange.toString();
			// Order matters: the update runs before the insert, so rows inserted in this call are
			// never touched by it. Each statement is committed before the next one, so a later
			// failure cannot undo an earlier step.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryChange);
			}
			startTime = System.currentTimeMillis();
			// The count of rows touched is logged with the user, session id, project and elapsed
			// milliseconds when info logging is on.
			int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
			endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChange);
			// Closing and nulling the statement keeps the finally block from closing it a second
			// time.
			stmt.close();
			stmt = null;
			connection.commit();
			
			/*
			 * creating activity rows in SKDACTIVITY
			 */ 
			stmt2 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			// The insert runs after the update and before the delete, so an activity deleted below
			// was not created in this call unless its location also fails the delete filter.
			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			long timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken1, noOfRecordsCreated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufCreate.toString());
			stmt2.close();
			stmt2 = null;
			connection.commit();

			/**
			 * Delete rows from SKDACTIVITY
			 */
			if( !preserveSkdData ) {
				// Runs only when preserveskddata is false, matching the guard under which
				// queryBufDelete was built; otherwise the buffer would be empty here.
				stmt3 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt3.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken1 = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken1, noOfRecordsDeleted};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufDelete.toString());
				stmt3.close();
				stmt3 = null;
				connection.commit();
			}
						
			/**
			 * populate activity parents and dates
			 */
			populateActivityParentFromLocations("LOCATIONS", "locationsid");
			// Parent links are set first, then dates are overwritten from the project; each helper
			// opens, commits and frees its own connection.
			populateActivityDatesFromSkdproject();
	
		}
		catch(Throwable ex) {
			// Rollback only undoes work not yet committed; steps already committed above stay in
			// place. Any failure, including an Error, is wrapped in a SchedulerException with the
			// key failedtopopulateactivities.
			try {
				if (connection != null)
					connection.rollback();
			} catch(Exception e) {

			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
		finally {
			// Each close is in its own try so that one failing close does not skip the rest or the
			// connection release.
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception e) {
			}
			try {
				if (stmt3 != null)
					stmt3.close();
			} catch (Exception e) {
			}
			try {
				if (stmt4 != null)
					stmt4.close();
			} catch (Exception e) {
			}

			// The connection is freed by key only if it was obtained, so a failure before
			// getConnection does not free a connection this method never took.
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Returns date expressions for the current time, the start and the end. With showolddays = 0
	 * and assigndays = 7, platform code 2 gives "getdate()+0" and "getdate()+7", platform code 3
	 * gives "current timestamp + 0 days" and "current timestamp + 7 days", and others give
	 * "sysdate + 0" and "sysdate + 7".
	 */
	public String [] getDateDBSqlString(int dbType) throws SchedulerException 
	{

		String [] dateStrs = {"","",""};
		dateStrs[0] = "sysdate";						
		dateStrs[1] = dateStrs[0] + " + " + showolddays;
		dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
		
		if(dbType == 2) {
			dateStrs[0] = "getdate()";
			dateStrs[1] =  dateStrs[0] + "+" + showolddays;
			dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays);
		}
		else if (dbType == 3){
			dateStrs[0] = "current timestamp";						
			dateStrs[1] = dateStrs[0] + " + " + showolddays + " days";
			dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days";
		}

		return dateStrs;	
	}
	
	/**
	 * Returns a where-fragment for the project's organization, or null when orgid is null or blank
	 * or reading it throws. For orgid ORG1 the result is "  locations.orgid = 'ORG1'", with the
	 * value passed through SqlFormat.getSQLString before quoting.
	 */
	public String getOrgQuery() throws SchedulerException {
		String orgQuery = null;
		try{
			// check if org restriction needed
			String skdOrgid = getProjectMbo().getString("orgid");
			if(skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) +"'";
				orgQuery = "  locations.orgid = " + skdOrgid;
			}
		} catch (Exception ex) {
		}
		return orgQuery;		
	}
	
	/**
	 * Update values of the properties on SKDACTIVITY using matching attributes
	 * from actual activity related set. 
	 */
	
	public void populateActivityPropertyDetails() throws SchedulerException {

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();			
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = getSKDDD();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// Every object name that SKDDD maps as the same as this manager's object for
			// SKDACTIVITY gets its own update statement, committed separately.
			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY",objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			
			while(sameAsObjectNameIterator.hasNext()) {
				
				StringBuffer queryBufUpdate = null;
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName();

				// Maps property names to pairs of an SKDACTIVITY attribute and a source attribute;
				// the source attribute name is written into the SQL as given.
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY",sameAsObjectName);
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");

				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();

				// The counter advances only for properties actually added, so separators appear
				// only between included entries and never lead.
				int i = 0;				
				Iterator<String> keyIterator = actPropInfoMap.keySet().iterator();
				while ( keyIterator.hasNext() ){
					
					String propertyName = keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
										
					// Properties without a scheduler attribute name are ignored.
					if (skdAttrName != null) {
						
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						// A mapped attribute that SKDACTIVITY does not define is skipped, so it
						// cannot produce a reference to a missing column.
						if (attrInfo == null) {
						// skip the update for this attribute
							continue;
						}
						// Platform code 2 builds "skdactivity.x = entity.y" pairs for an
						// update-from; other platforms build parallel column lists for a tuple
						// assignment, e.g. "a, b" and "c, d".
						if (dbType == 2) {
							if (i > 0) {
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");
							attrBuf.append(attrName);
						} else {
							if (i > 0) {
								skdAttrBuf.append(", ");
								attrBuf.append(", ");
							}
							skdAttrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(attrName);
						}
						i++;
					}
				
				}
				// No usable properties for this object means no statement at all for it.
				if (attrBuf.length() == 0) {
					continue;
				}

				queryBufUpdate = new StringBuffer();
				// Activities are matched to source rows by objectid = locationsid, within this
				// project and with refobjname equal to the same-as object name.
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".locationsid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				}else{
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where locationsid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				}
				
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufUpdate.toString());
				}
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				stmt.close();
				stmt = null;
				// Committing after each object keeps earlier objects' updates if a later one fails
				// and is rolled back.
				connection.commit();
			}
		}
		catch(Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch(Exception e) {

			}
			// Any failure rolls back the uncommitted work and is reported with the key
			// failedtopopulateactprops.
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	
/**
 * Sets parentid on every activity of this project with the given object name, using the location
 * hierarchy for the project's system; the uniqueidname argument is not used in the SQL.
 */
public void populateActivityParentFromLocations( String objectname,String uniqueidname) throws SchedulerException {
		
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt5 = null;
		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();			
			// The system id restricts the hierarchy lookup, because a location can have a
			// different parent in each system.
			String systemid = getProjectMbo().getString("systemid");					
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			StringBuffer queryBufUpdate = null;
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";				
			}
			queryBufUpdate = new StringBuffer();
			//UPDATE PARENT ID
			queryBufUpdate.append("update skdactivity set parentid= ");
		
			// The parent id has the same LOCATIONS_location_site_org shape as the ids created in
			// populateActivities, e.g. parent L10 at SITE1 in ORG1 gives LOCATIONS_L10_SITE1_ORG1.
			queryBufUpdate.append("(select 'LOCATIONS_'");	
			queryBufUpdate.append(STRING_CONCATENATION_CHAR);
			queryBufUpdate.append(" parent ");
			queryBufUpdate.append(STRING_CONCATENATION_CHAR);
			queryBufUpdate.append(" '_' ");
			queryBufUpdate.append(STRING_CONCATENATION_CHAR);
			queryBufUpdate.append(" siteid ");
			queryBufUpdate.append(STRING_CONCATENATION_CHAR);
			queryBufUpdate.append(" '_' ");
			queryBufUpdate.append(STRING_CONCATENATION_CHAR);
			queryBufUpdate.append(" orgid");
			// The lochierarchy row is found by the activity's own location and site, both read
			// from locations through skdactivity.objectid.
			queryBufUpdate.append(" from lochierarchy where location = ( select location from locations where locationsid= ");
			queryBufUpdate.append(" skdactivity.objectid)");
			queryBufUpdate.append(" and siteid = ( select siteid from locations where locationsid= ");
			queryBufUpdate.append(" skdactivity.objectid)");
			// If no hierarchy row matches, the scalar subquery yields null and parentid becomes
			// null, which leaves the activity without a parent.
			queryBufUpdate.append(" and systemid='"+SqlFormat.getSQLString(systemid)+"'");				
			queryBufUpdate.append(" )"); 
			queryBufUpdate.append("  where ");
			queryBufUpdate.append("skdprojectid = ");
			queryBufUpdate.append(projectId);
			queryBufUpdate.append(" and objectname='");
			queryBufUpdate.append(objectname);
			queryBufUpdate.append("'");
				
					stmt = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(queryBufUpdate.toString());
					}
					long startTime = System.currentTimeMillis();
					int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
					long endTime = System.currentTimeMillis();
					long timeTaken = endTime - startTime;
					if (sqlLogger.isInfoEnabled()) {
						Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
						SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
					}
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
					stmt.close();
					stmt = null;
					connection.commit();
				
			
			// A second commit follows the one made right after the update, so it has no remaining
			// work to commit.
			connection.commit();
			
		}
		catch(Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch(Exception e) {

			}
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Copies the project's startdateacm and enddateacm onto this project's activities, overwriting
	 * the provisional window written by the insert.
	 */
	public void populateActivityDatesFromSkdproject() throws SchedulerException {
		
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;		
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		
		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();									
			MXServer mxServer = MXServer.getMXServer();			
			int dbType = mxServer.getDBPlatform();			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			StringBuffer queryBufUpdate = new StringBuffer();
			// The platform code 2 form filters on refobjname, while the other form filters on
			// objectname; both compare with getObjectName().
			if (dbType == 2) {
				
				queryBufUpdate.append("update skdactivity set starttime = ");
				queryBufUpdate.append("skdproject");
				queryBufUpdate.append(".startdateacm ");
				queryBufUpdate.append(",endtime = ");
				queryBufUpdate.append("skdproject");
				queryBufUpdate.append(".enddateacm ");
				queryBufUpdate.append(" from skdactivity inner join ");
				queryBufUpdate.append(" skdproject ");
				queryBufUpdate.append(" on skdactivity.skdprojectid = ");
				queryBufUpdate.append("skdproject");
				queryBufUpdate.append(".skdprojectid   ");
				queryBufUpdate.append("where skdactivity.skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and refobjname = '");
				queryBufUpdate.append(objectName);
				queryBufUpdate.append("'");
			
				
			}else{
				
				// The uncorrelated subquery returns the single skdproject row, so all matching
				// activities receive the same start and end.
				queryBufUpdate.append("update skdactivity ");
				queryBufUpdate.append("set (starttime, endtime) = ");
				queryBufUpdate.append("(select startdateacm,enddateacm from skdproject ");
				queryBufUpdate.append(" where skdprojectid=");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(") where ");
				queryBufUpdate.append("skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and objectname='");
				queryBufUpdate.append(objectName);
				queryBufUpdate.append("'");
				

			}
				
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdate.toString());
			}
			long startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
			stmt.close();
			stmt = null;
			connection.commit();
		
		}
		catch(Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch(Exception e) {

			}
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}			
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	
	/**
	 * Generate a WHERE-clause-enabled jdbc query based on access rules
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException {

		UserInfo userInfo = getUserInfo();

		MXServer mxServer = MXServer.getMXServer();
		// An empty set of the object gives access to its complete where, the access restriction
		// this user already has on that object.
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		String systemid = getProjectMbo().getString("systemid");
		// grab completewhere
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = "";
		
		// add the default status restriction to getCompleteWhere
		defaultRestrictionWhere = getDefaultRestriction(objectName);

		String allWosAccessWhere = "";
		// trim whitespace
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();

		// Combines the complete where with the status restriction. For complete where W and
		// restriction (R) the result is "(W) and ((R))"; with an empty W it is just "((R))".
		if (defaultCompleteWhere.length() > 0) {

			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0) {

				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		} else {

			allWosAccessWhere = defaultRestrictionWhere;
		}
		/**
		 * Append the additional where-clauses
		 */
		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		// Each queryMap key must map to a non-null list, because its size is read without a null
		// check.
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		if (allWosAccessWhere.trim().length() > 0) {
			
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// With neither an access clause nor any queries, the fragment is " (1=2) ", which selects
		// nothing.
		if(tmpAccessBuf.length() == 0 && queriesListSize == 0) {

			tmpAccessBuf.append(" (1=2) ");
		}
		else {
			
			// The user's queries are ORed together: ["q1", "q2"] gives "(q1) or (q2)".
			for(int i = 0; i < queriesListSize; i++) {
				if(i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}
			
			// Adding a 1=2 into access string
			// this will return zero records for this search
			if(tmpQueryBuf.length() == 0) {
				// A key whose list is empty still gets a never-true term, so it contributes no
				// rows rather than every row the access clause allows.
				if(tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				}
				else {
					tmpAccessBuf.append(" (1=2) ");
				}
			}
			else {
				// Queries select ancestor locations. The fragment keeps a location if any of its
				// ancestors in locancestor matches the queries in the project's system, e.g. "...
				// and ( location in ( select location from locancestor where ancestor in (select
				// location from locations where ((q1) or (q2)) and systemid='S'))) ".
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(" location in ( select location  from locancestor where ancestor in (select location from locations where (");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
				tmpAccessBuf.append(" and systemid='"+SqlFormat.getSQLString(systemid)+"'");
				tmpAccessBuf.append(" ))) ");
				}
		}

		// Apply sql formatting
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));

		// The returned text has been run through SqlFormat against the set's MboSetInfo and the
		// set itself, so it is ready to be placed into the insert and delete statements.
		return tmpAccessBuf.toString();
	}

	
	/**
	 * Wraps the status restriction in one more pair of parentheses, giving "((status in (...)))";
	 * objectName does not change the result.
	 */
	public String getDefaultRestriction(String objectName) 
		throws SchedulerException 
	{

		StringBuffer buf = new StringBuffer();

		// Check the status of the activity
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(");
		buf.append(statusRestriction);
		buf.append(")");

		return buf.toString();
	}

	/**
	 * Builds a status restriction from the external values
	 * of the internal statuses OPERATING and NOT READY
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException {

		// Produces "(status in (<list>))", where the list comes from the LOCASSETSTATUS domain.
		// Any failure, including a translation error, becomes a SchedulerException with the key
		// failedtogetdefaultrestriction.
		StringBuffer restrictionBuf = new StringBuffer();

		try {
			
			// Initialize translator object
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();

			// Set status in internal values
			String [] locationsStatusInternal = {"OPERATING", "NOT READY"};
			// Internal values are translated to this installation's external values, so the filter
			// matches the status codes stored in locations even when they have been renamed.
			String locationsStatusList = translate.toExternalList("LOCASSETSTATUS", locationsStatusInternal );

			restrictionBuf.append("(");
			restrictionBuf.append("status in (");
			restrictionBuf.append(locationsStatusList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
		}
		catch(Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
		
		return restrictionBuf.toString();
	}
	
	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
	} 
	 
	/**
	 * Returns 0 when populate() is false; in the other path count is never changed, so 0 is
	 * returned too.
	 */
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		
		if (!populate()) {
			return 0;
		}
		
		int count = 0;
		
		getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		getSqlLogger();

		Statement stmt = null;
		return count;	
	}
	
	/**
	 * Only takes a connection and frees it again by key; a failure to get one is wrapped with the
	 * key failedtosaveactivities.
	 */
	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException {
			
			UserInfo userInfo = getUserInfo();
			DBManager dbManager = null;
			Connection connection = null;
			PreparedStatement pStmt = null;
			
			try {

				MXServer mxServer = MXServer.getMXServer();
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
			}
			catch(Throwable ex) {
				
				try {
					if (connection != null)
						connection.rollback();
				} catch(Exception e) {

				}
				throw new SchedulerException("failedtosaveactivities", ex);
				
			}
			finally {
				
				try {
					if (pStmt != null)
						pStmt.close();
				} catch (Exception e) {
				}
				if(connection != null)
					dbManager.freeConnection(userInfo.getConnectionKey());
			}
	}
	
	/**
	 * Builds an insert statement copying the rows of tbName
	 * from one project to another
	 */
	private String getInsertStatementForDulicate(String tbName, String duplicateProjectId, String orgProjectId) throws Exception {
		
		// Builds an insert-select that copies a table's rows from one project to another. For a
		// table with persistent columns a and b it produces "insert into  t (a, b, skdprojectid)
		// select a, b, 7 from t where skdprojectid = 3" for duplicate id 7 and source id 3.
		StringBuffer insertStmtBuf = new StringBuffer();
		MboSetInfo msInfo  = MXServer.getMXServer().getMaximoDD().getMboSetInfo(tbName.toUpperCase());

		insertStmtBuf.append("insert into  "+ tbName);
		insertStmtBuf.append(" (");
		
		StringBuffer attrBuf = new StringBuffer();
		Iterator attrIterator = msInfo.getAttributes();
		while(attrIterator.hasNext()) {
			
			MboValueInfo mvInfo = (MboValueInfo)attrIterator.next();
			// Non-persistent attributes have no column to copy; skdprojectid is left out here
			// because it is appended once at the end with the new project id.
			if (!mvInfo.isPersistent() || 
					mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid")) {
				
				continue;
			}
			if(attrBuf.length() > 0) {
				
				attrBuf.append(", ");
			}
			attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());	
		}
		// The same column list is used for both the target and the select, so the column order
		// always matches. The table needs at least one other persistent column, or the text starts
		// with a bare comma.
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");
		insertStmtBuf.append("skdprojectid");
		insertStmtBuf.append(")");
		insertStmtBuf.append(" select "); 
				
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");
		insertStmtBuf.append(duplicateProjectId);
		insertStmtBuf.append(" from ");
		insertStmtBuf.append(tbName);
		insertStmtBuf.append(" where skdprojectid = ");
		insertStmtBuf.append(orgProjectId);
		return insertStmtBuf.toString();
	}
	
	/**
	 * Delegates with an empty id list.
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException {
		
		applyActivityChange(activityMboRemote, "", txn);		
	}

	public void applyActivityChange(MboRemote activityMboRemote, String ids, MXTransaction txn) throws SchedulerException {

		UserInfo userInfo = getUserInfo();
		// The user is switched to non-interactive for the duration of the change, and the previous
		// flag is put back in finally even when reading OBJECTID fails.
		boolean userInt = userInfo.isInteractive();
		userInfo.setInteractive(false);

		try {
			
			activityMboRemote.getLong("OBJECTID");
					
		}
		catch(Throwable ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
		finally {
			userInfo.setInteractive(userInt);
		}
	}
	
	/**
	 * Returns true if the record's unique id appears in the comma-separated id list. For ids
	 * "12,34" and unique id 34 the result is true; entries are not trimmed, so "12, 34" would not
	 * match 34, and an empty list matches nothing.
	 */
	private boolean commitRecord(MboRemote pmRemote, String ids) throws RemoteException, MXException {
		
		boolean commit = false;

		String pmId[]=ids.split(",");
		String uniqueId=Long.toString(pmRemote.getUniqueIDValue());
		for(int j=0;j<pmId.length;j++){
			if(uniqueId.equals(pmId[j])){
				commit=true;
				break;
			}
		}
		return commit;
	}

	/**
	 * Truncates a date to midnight of the same day in the default time zone: hour of day is set to
	 * 0 and minutes, seconds and milliseconds are cleared, e.g. 14:35:10.250 becomes 00:00:00.000.
	 */
	private Calendar getCalendarTime(Date date) {
		
		Calendar calDate = new GregorianCalendar();
		calDate.setTime(date);
		calDate.set(Calendar.HOUR_OF_DAY, 0);// ensure no hours, mins and secs
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		return calDate;
	}
	
}
