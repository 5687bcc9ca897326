/*
 * Keeps the scheduler's skdreservation rows for crew tool assignments (AMCREWTOOL) in step with
 * the source tables for one scheduling project. populateReservations checks the project's USEWITH
 * value, loads the show-day window into the instance fields, then calls
 * populateAssignedReservations. That method runs up to three SQL statements on one connection: it
 * refreshes unmodified reservations whose source row changed, inserts reservations for crew tools
 * not yet reserved, and, unless preserveskddata is set, deletes orphaned reservations. Each
 * statement is committed on its own; on failure the open work is rolled back and a
 * SchedulerException is thrown.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SKDCrewActivityUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 *          Populates reservations for crew tool assignments
 */

public class CrewAssetReservationDataManager extends
		AbstractReservationDataManager {

	
	//Graphical Assignment Constants
	public static final String GRAPHASSIGN = "CGRPASSIGN";
	
	/**
	 * Defaults of 7 and 0 that populateReservations overwrites with the window from
	 * SKDCrewActivityUtil.setActivityShowDays before the reservations are built.
	 */
	int assigndays = 7;
	int showolddays = 0;
	
	/**
	 * Needs no setup here; the project record, user info and SQL logger all come from the base
	 * class accessors.
	 */
	public CrewAssetReservationDataManager() {
		
	}
	
	
	/**
	 * @throws SchedulerException
	 * @param refObjActQueryList
	 * @param refObjResQueryList
	 */
	public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList,
			HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
		try {
			String useWith = null;
			useWith = getProjectMbo().getString("USEWITH");
			// A null USEWITH passes this check, so only a non-null value other than CGRPASSIGN
			// returns early, and nothing in the database is touched then.
			if (useWith != null && !useWith.equals(GRAPHASSIGN)) {
				return; //only graphical assignment projects get reservations
			}
			
			Date startDate = getProjectMbo().getDate("startassigndate");
			boolean viewtype = getProjectMbo().getBoolean("viewtype");
			
			// Index 0 of the returned array is taken as the old-days count and index 1 as the
			// assign-days count.
			int[] showDays = SKDCrewActivityUtil.setActivityShowDays(startDate,viewtype);
			 
			showolddays = showDays[0];
			assigndays = showDays[1];
			
			

			populateAssignedReservations(refObjActQueryList,
					refObjResQueryList);

		
		} catch (Exception ex) {
			// Any failure, including a SchedulerException from populateAssignedReservations, is
			// wrapped again under the same message key.
			throw new SchedulerException("failedtopopulatereservations", ex);
		}
	}

	/**
	 * @param refObjActQueryList
	 * @param refObjResQueryList
	 * @throws SchedulerException
	 * populateAssignedReservations method 
	 */
	public void populateAssignedReservations(
			HashMap<String, ArrayList<String>> refObjActQueryList,
			HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {

		// Public, so it repeats the USEWITH check itself for callers that skip
		// populateReservations.
		UserInfo userInfo = getUserInfo();
		
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		String useWith = null;
		
		Statement stmt = null;
		Statement updateStmt = null;
		Statement insertStmt = null;
		Statement deleteStmt = null;
		try {
			// The project's unique ID as decimal text, which is joined straight into every SQL
			// string below.
			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			// When true, the delete step at the end is skipped, so reservations with no source row
			// are kept.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			
			useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && !useWith.equals(GRAPHASSIGN)) {
				return; //only graphical assignment projects get reservations
			}
			
			
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// Taken with the user's connection key and handed back in the finally block with the
			// same key; commits are issued explicitly after each step.
			connection = dbManager.getConnection(userInfo
					.getConnectionKey());
			
			// Platforms other than type 2 concatenate strings with the standard double bar.
			String STRING_CONCATENATION_CHAR = "||";

			if (dbType == 2) {
				// platform that concatenates strings with +
				STRING_CONCATENATION_CHAR = "+";
			}
			
			
			/*
			 * skdresourceid is built as assetnum_siteid_orgid
			 */
			StringBuilder caseStatement = new StringBuilder();
			// The resource ID expression; for example assetnum PUMP1, siteid S1 and orgid O1 give
			// PUMP1_S1_O1, and the delete step compares this value against skdresource.id.
			caseStatement.append(" a.assetnum" + STRING_CONCATENATION_CHAR
					+ "'_'" + STRING_CONCATENATION_CHAR + "a.siteid"
					+ STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "a.orgid  ");
			

			// ---------------------------------------------------------

			//refresh unmodified reservations whose amcrewtool row has changed
			StringBuilder queryBufChange = new StringBuilder();
	
			// The joined UPDATE form cannot use the alias a, so the resource ID expression is
			// rebuilt with the amcrewtool table name.
			if (dbType == 2) {
				// update ... from ... join syntax for this platform
				StringBuilder sscaseStatement = new StringBuilder();
				sscaseStatement.append("  amcrewtool.assetnum" + STRING_CONCATENATION_CHAR
						+ "'_'" + STRING_CONCATENATION_CHAR + "amcrewtool.siteid"
						+ STRING_CONCATENATION_CHAR + "'_'"
						+ STRING_CONCATENATION_CHAR + "amcrewtool.orgid  ");
				
				queryBufChange.append("update skdreservation set objrowstamp = ");
				queryBufChange.append("amcrewtool.rowstamp ,skdresourceid = (");
				queryBufChange.append(sscaseStatement);
				queryBufChange.append(") from skdreservation inner join amcrewtool");
				queryBufChange.append(" on skdreservation.objectid = ");
				queryBufChange.append("amcrewtool.amcrewtoolid   ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = 'AMCREWTOOL'");
				// Reservations the scheduler has marked modified are left alone, and the rowstamp
				// test limits the update to rows whose amcrewtool rowstamp has changed.
				queryBufChange.append(" and (modified is null or modified = 0)");
				queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from amcrewtool ");
				queryBufChange.append(" where amcrewtoolid = skdreservation.objectid) ");
				
			} else {
				// Other platforms set both columns at once from a correlated subquery on the
				// matching amcrewtool row.
				queryBufChange.append("update skdreservation ");
				queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,("+ caseStatement 
						+ ") from amcrewtool a where amcrewtoolid = skdreservation.objectid)");
				queryBufChange.append(" where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = 'AMCREWTOOL'  and (modified is null or modified = 0)");
				queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from amcrewtool where amcrewtoolid = skdreservation.objectid)");
				
			}

			updateStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange.toString());
			}
			long startTime = System.currentTimeMillis();
			
			int noOfRecordsUpdated = updateStmt
					.executeUpdate(queryBufChange.toString());
			
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsUpdated };
				
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"resvupdate", params);
			}

			// Runs whatever the info level, unlike the info logging just above.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
			connection, projectId, timeTaken, queryBufChange.toString());
			
			updateStmt.close();
			updateStmt = null;
			// Committing here means a failure in a later step rolls back only that step, not this
			// refresh.
			connection.commit();

			
			// ---------------------------------------------------------
			// insert assignment rows from amcrewtool...
			
			String assignmentidStr = "a.amcrewtoolid";
			// integer id converted to text where the platform needs it
			if (dbType == 2) {
				// On platform 2 the numeric tool ID is cast to text so it can be concatenated into
				// the activity ID.
				assignmentidStr = "CAST(a.amcrewtoolid AS varchar(20))";
			} else if (dbType == 3) {
				// On platform 3 the tool ID is turned to text with char and trimmed with strip
				// before concatenation.
				assignmentidStr = "strip(char(a.amcrewtoolid))";
			}
			
			StringBuilder queryBufInsertAssignment = new StringBuilder();
			queryBufInsertAssignment.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
			
			// Builds the activity ID as AMCREWTOOL_ plus the tool ID plus the org; for example
			// tool 42 in org O1 gives AMCREWTOOL_42_O1.
			queryBufInsertAssignment.append(" select 'AMCREWTOOL_' " + STRING_CONCATENATION_CHAR
					+ assignmentidStr + STRING_CONCATENATION_CHAR + "'_'");
			
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR +
			" a.orgid as skdactivityid,");
			
			queryBufInsertAssignment.append(caseStatement + "  as skdresourceid,");
			
			queryBufInsertAssignment.append(" skdprojectid, 'AMCREWTOOL' as objectname, 'AMCREWTOOL' as refobjname, ");
			// New rows start with modified 0, so the refresh step will keep them current, and
			// initialized 1.
			queryBufInsertAssignment.append(" a.amcrewtoolid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
			// Tools are joined to their sequence row (b) on crew, toolseq and org, and to a crew
			// (w) that has an AMCREW activity (s) in this project.
			queryBufInsertAssignment.append(" from amcrewtool a,amcrewtoolsq b, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			
			queryBufInsertAssignment.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			// Only tool rows with no item number get a reservation.
			queryBufInsertAssignment.append(" and a.amcrew=b.amcrew and a.toolseq = b.toolseq and a.orgid = b.orgid  and a.itemnum is null"); 

			
			// skip tools that already have a reservation in this project
			queryBufInsertAssignment.append(" and a.amcrewtoolid not in (select objectid from skdreservation where skdprojectid= ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append("  and objectname = 'AMCREWTOOL') ");
			
			insertStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufInsertAssignment.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = insertStmt.executeUpdate(queryBufInsertAssignment
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"resvcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufInsertAssignment
							.toString());
			insertStmt.close();
			insertStmt = null;
			connection.commit();
			// Only runs when the project does not preserve scheduler data.
			if (preserveSkdData == false) {
				// delete reservations that have been removed from
				// source system.

				StringBuilder queryBufDelete = new StringBuilder();
				queryBufDelete.append("delete from skdreservation  ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("AMCREWTOOL");
				queryBufDelete.append("' ");
				// The first test drops a reservation when no tool row with a sequence row matches
				// it through an AMCREWTOOL activity in this project whose id equals the
				// reservation's skdactivityid.
				queryBufDelete.append("and ( (not exists ( ");
				queryBufDelete.append("select  a.amcrewtoolid ");
				queryBufDelete.append("from amcrewtool a ,amcrewtoolsq b ,skdactivity act where a.amcrewtoolid = skdreservation.objectid ");
				queryBufDelete.append("and a.amcrewtoolid = act.objectid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append("  and act.objectname = '");
				queryBufDelete.append("AMCREWTOOL");
				queryBufDelete.append("' and act.id = skdreservation.skdactivityid ");
				queryBufDelete.append(" and a.amcrew=b.amcrew and a.toolseq=b.toolseq ");
				queryBufDelete.append(")) ");
				// The second test drops a reservation whose resource ID has no skdresource row in
				// this project.
				queryBufDelete.append(" or (not exists (select id from skdresource where  "); 
				queryBufDelete.append(" skdprojectid =  ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");

				deleteStmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = deleteStmt.executeUpdate(queryBufDelete
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resvdelete", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken, queryBufDelete
								.toString());
				deleteStmt.close();
				deleteStmt = null;
				connection.commit();
				
			}

		} catch (Exception ex) {
			// Errors from the rollback are ignored so the original exception is the one thrown.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}
			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {
			// Each statement is closed here only if it is still open; the success path sets them
			// to null after closing so none is closed twice.
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex2) {
			}
			try {
				if (updateStmt != null)
					updateStmt.close();
			} catch (Exception ex2) {
			}
			try {
				if (insertStmt != null)
					insertStmt.close();
			} catch (Exception ex2) {
			}

			try {
				if (deleteStmt != null)
					deleteStmt.close();
			} catch (Exception ex2) {
			}

			// The connection is only freed if it was obtained; a failure before getConnection
			// leaves nothing to release.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	
}
