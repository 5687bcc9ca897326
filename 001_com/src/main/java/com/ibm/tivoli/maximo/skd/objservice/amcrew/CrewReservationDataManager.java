/*
 * Keeps the scheduler's skdreservation table in step with crew labor and crew positions for a crew
 * graphical-assignment project, then adds hidden, read-only context reservations to an in-memory
 * Gantt model. populateReservations checks the project's USEWITH value and sets the showolddays
 * and assigndays fields. It then runs the assigned pass (AMCREWLABOR) before the
 * unassigned-position pass (AMCREWLABPOS), whose date-window subquery reads those two fields.
 * loadAdditionalReservations runs three loaders that read MODAVAIL rows, work assignments and
 * memberships in crews outside the project, and turn each row whose activity and resource are
 * already mapped into a reservation. Each database method builds its SQL text for the platform
 * code, takes a connection by the user's connection key and frees it in finally.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SKDCrewActivityUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * The project Mbo, user info and SQL logger used throughout come from the
 * AbstractReservationDataManager base through getProjectMbo, getUserInfo and getSqlLogger.
 */
public class CrewReservationDataManager extends AbstractReservationDataManager {

	/**
	 * USEWITH value under which every database method here does its work; a project whose USEWITH
	 * is non-null and different returns at once without touching the database, while a null
	 * USEWITH passes the check.
	 */
	public static final String GRAPHASSIGN = "CGRPASSIGN";

	/**
	 * Day window read by getDateDBSqlString when the exclusion subquery is built. It holds 7 and 0
	 * until populateReservations overwrites it, so a direct call to populateUnassignedReservations
	 * uses whatever values were last stored on this instance.
	 */
	int assigndays = 7, showolddays = 0;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager#populateReservations
	 * (java.util.HashMap, java.util.HashMap)
	 */
	public void populateReservations(
			HashMap<String, ArrayList<String>> refObjActQueryList,
			HashMap<String, ArrayList<String>> refObjResQueryList)
			throws SchedulerException {

		try {

			String useWith = null;
			useWith = getProjectMbo().getString("USEWITH");

			// Returning here skips both passes and leaves the two window fields unchanged.
			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			Date startDate = getProjectMbo().getDate("startassigndate");
			boolean viewtype = getProjectMbo().getBoolean("viewtype");
			// Index 0 of the returned array is stored as showolddays and index 1 as assigndays;
			// these must be set before the unassigned pass builds its date window.
			int[] showDays = SKDCrewActivityUtil.setActivityShowDays(startDate,
					viewtype);

			showolddays = showDays[0];
			assigndays = showDays[1];

			// The assigned pass runs first and commits its own statements, so a failure in the
			// unassigned pass leaves the assigned changes in place.
			populateAssignedReservations(refObjActQueryList, refObjResQueryList);

			populateUnassignedReservations(refObjActQueryList,
					refObjResQueryList);

		} catch (Exception ex) {
			// Any failure is rethrown under one message key, including a SchedulerException from
			// either pass, which is wrapped again.
			throw new SchedulerException("failedtopopulatereservations", ex);
		}

	}

	/**
	 * Runs up to three statements in a fixed order: refresh changed rows, insert new crew labor,
	 * then optionally delete stale rows. Each is committed on its own, and the two HashMap
	 * arguments are not read.
	 */
	public void populateAssignedReservations(
			HashMap<String, ArrayList<String>> refObjActQueryList,
			HashMap<String, ArrayList<String>> refObjResQueryList)
			throws SchedulerException {

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		String useWith = null;

		// populate reservation
		Statement stmt = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		try {
			// The numeric unique id is placed into the SQL text as an unquoted literal in every
			// statement below.
			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			boolean preserveSkdData = getProjectMbo().getBoolean(
					"preserveskddata");
			useWith = getProjectMbo().getString("USEWITH");

			// The check is repeated here so a direct call outside populateReservations still skips
			// other projects.
			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();

			// The connection is keyed by the user's connection key and handed back through
			// freeConnection with that key in finally, not closed directly.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String skdOrgid = getProjectMbo().getString("orgid");

			String woOrgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				woOrgQuery = " and wl.orgid = " + skdOrgid;
			}

			String STRING_CONCATENATION_CHAR = "||"; // For
														// Oracle and
														// DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			StringBuilder caseStatement = new StringBuilder();
			// Resource id expression laborcode_craft_orgid; for example, labor L1, craft ELEC and
			// org ORG1 give L1_ELEC_ORG1. It must match skdresource.id for a reservation to
			// survive the delete step.
			caseStatement.append(" a.laborcode"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "a.craft"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "a.orgid  ");

			/*
			 * Refresh the rowstamp and resource id of the crew labor
			 * reservations whose crew labor row has changed. Reservations with
			 * the modified flag set are left as they are.
			 */
			StringBuilder queryBufChange = new StringBuilder();
			// Platform 2 gets a join-style UPDATE ... FROM; the other platforms set both columns
			// at once from a correlated subquery.
			if (dbType == 2) {

				StringBuilder sscaseStatement = new StringBuilder();
				sscaseStatement.append("  amcrewlabor.laborcode"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "amcrewlabor.craft"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "amcrewlabor.orgid  ");

				queryBufChange.append("update skdreservation set objrowstamp = ");
				queryBufChange.append("amcrewlabor.rowstamp ,skdresourceid = (");
				queryBufChange.append(sscaseStatement);
				queryBufChange.append(") from skdreservation inner join amcrewlabor");
				queryBufChange.append(" on skdreservation.objectid = ");
				queryBufChange.append("amcrewlabor.amcrewlaborid   ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = 'AMCREWLABOR'");
				// Rows whose modified flag is 1 keep their stored rowstamp and resource id; null
				// or 0 counts as unmodified.
				queryBufChange.append(" and (modified is null or modified = 0)");
				// Only rows whose stored rowstamp differs from the current amcrewlabor rowstamp
				// are rewritten, so an unchanged crew labor row is left alone.
				queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from amcrewlabor ");
				queryBufChange.append(" where amcrewlaborid = skdreservation.objectid) ");
			} else {
				queryBufChange.append("update skdreservation ");
				queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,("+ caseStatement + ") from amcrewlabor a where amcrewlaborid = skdreservation.objectid)");
				queryBufChange.append(" where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = 'AMCREWLABOR'  and (modified is null or modified = 0)");
				queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from amcrewlabor where amcrewlaborid = skdreservation.objectid)");
			}

			stmt3 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange.toString());
			}

			long startTime = System.currentTimeMillis();
			// The returned row count is only used for the info log entry below.
			int noOfRecordsUpdated = stmt3.executeUpdate(queryBufChange
					.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						Long.valueOf(timeTaken),
						Integer.valueOf(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resvupdate",
						params);
			}
			// Called whether or not info logging is on; anything it logs is decided inside
			// SKDAppService.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufChange.toString());

			stmt3.close();
			// Nulling after close keeps the finally block from closing the statement a second
			// time.
			stmt3 = null;

			// Committing here makes the refresh durable before the insert runs, and a later
			// rollback cannot undo it.
			connection.commit();

			/*
			 * Insert the new crew labor assignments into the skdreservation
			 * table in one statement, marked as initialized.
			 */
			String assignmentidStr = "a.amcrewlaborid";

			// Platforms 2 and 3 turn the numeric id into text before concatenation; other
			// platforms concatenate the number as it is.
			if (dbType == 2)
				assignmentidStr = "CAST(a.amcrewlaborid AS varchar(20))";
			else if (dbType == 3)
				assignmentidStr = "strip(char(a.amcrewlaborid))";

			StringBuilder queryBufInsertAssignment = new StringBuilder();

			queryBufInsertAssignment
					.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
			// Activity id has the form AMCREWLABOR_<amcrewlaborid>_<orgid>; for example, id 1234
			// in org ORG1 gives AMCREWLABOR_1234_ORG1, which the delete step compares with
			// skdactivity.id.
			queryBufInsertAssignment.append(" select 'AMCREWLABOR_' "+ STRING_CONCATENATION_CHAR + assignmentidStr+ STRING_CONCATENATION_CHAR+ "'_'");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR+ " a.orgid as skdactivityid,");
			queryBufInsertAssignment.append(caseStatement+ "  as skdresourceid,");
			queryBufInsertAssignment.append(" skdprojectid, 'AMCREWLABOR' as objectname, 'AMCREWLABOR' as refobjname, ");
			queryBufInsertAssignment.append(" a.amcrewlaborid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");

			// Crew labor is joined to its crew by amcrew and orgid, the crew to a project activity
			// with objectname AMCREW, and to amcrewlabpos by crew and position, so only labor
			// whose position is defined on the crew is inserted.
			queryBufInsertAssignment.append(" from amcrewlabor a,amcrewlabpos b, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			queryBufInsertAssignment.append(" and a.amcrew=b.amcrew and a.position = b.position ");
			// Crew labor ids that already have an AMCREWLABOR reservation in this project are
			// skipped, so running the pass again adds only new rows.
			queryBufInsertAssignment.append(" and a.amcrewlaborid not in (select objectid from skdreservation where skdprojectid= ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment
					.append("  and objectname = 'AMCREWLABOR') ");

			stmt4 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufInsertAssignment.toString());
			}

			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt4.executeUpdate(queryBufInsertAssignment.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						Long.valueOf(timeTaken),
						Integer.valueOf(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken,
					queryBufInsertAssignment.toString());

			stmt4.close();
			stmt4 = null;

			connection.commit();

			/*
			 * if preserve skd data - false
			 * 
			 * Delete all the invalid skd reservation, which are not part of the
			 * assignment,activity
			 */
			if (!preserveSkdData) {
				// Runs only when the project's preserveskddata flag is false; otherwise stale
				// reservations stay in the table.
				StringBuilder queryBufDelete = new StringBuilder();
				queryBufDelete.append("delete from skdreservation  ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete
						.append(" and objectname = 'AMCREWLABOR' ");
				// A reservation is removed when no AMCREWLABOR activity in the project has its
				// activity id, or when its crew labor row or position is gone. For example, if a
				// refresh gave it a resource id that no project skdresource carries, the second
				// branch removes it.
				queryBufDelete.append("and ( (not exists ( ");
				queryBufDelete.append("select  a.amcrewlaborid ");

				queryBufDelete
						.append("from amcrewlabor a ,amcrewlabpos b ,skdactivity act where a.amcrewlaborid = skdreservation.objectid ");
				queryBufDelete
						.append("and a.amcrewlaborid = act.objectid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append("  and act.objectname = '");
				queryBufDelete.append("AMCREWLABOR");
				queryBufDelete
						.append("' and act.id = skdreservation.skdactivityid ");
				queryBufDelete.append(" and a.amcrew=b.amcrew and a.position=b.position ");
				queryBufDelete.append(")) ");

				queryBufDelete
						.append(" or (not exists (select id from skdresource where  ");
				queryBufDelete.append(" skdprojectid =  ");
				queryBufDelete.append(projectId);
				queryBufDelete
						.append(" and id =  skdreservation.skdresourceid)))");

				stmt5 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDelete.toString());

				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt5.executeUpdate(queryBufDelete
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							Long.valueOf(timeTaken),
							Integer.valueOf(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resvdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken,
						queryBufDelete.toString());

				stmt5.close();
				stmt5 = null;

				connection.commit();
			}
		} catch (Exception ex) {

			// Only the statement running at the time of failure is undone; the earlier steps were
			// already committed.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exec) {
			}

			// A failure during rollback is swallowed, so the exception thrown carries the original
			// cause.
			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {

			try {
				if (stmt != null)
					stmt.close();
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
			try {
				if (stmt5 != null)
					stmt5.close();
			} catch (Exception e) {
			}
			// The connection is returned only if one was obtained, which avoids calling dbManager
			// while it is still null after an early failure.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}
	}

	/**
	 * Handles crew positions with no labor in the date window. The order is refresh, then insert,
	 * then optional delete; the insert text is built first but run second. Each step commits on
	 * its own, and the HashMap arguments are not read.
	 */
	public void populateUnassignedReservations(
			HashMap<String, ArrayList<String>> refObjActQueryList,
			HashMap<String, ArrayList<String>> refObjResQueryList)
			throws SchedulerException {

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		String useWith = null;

		// populate reservation
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;

		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			boolean preserveSkdData = getProjectMbo().getBoolean(
					"preserveskddata");
			useWith = getProjectMbo().getString("USEWITH");

			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String STRING_CONCATENATION_CHAR = "||"; // For
														// Oracle and
														// DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			String assignmentidStr = "a.amcrewlabposid";

			// Same id-to-text conversion as the assigned pass, applied to amcrewlabposid.
			if (dbType == 2)
				assignmentidStr = "CAST(a.amcrewlabposid AS varchar(20))";
			else if (dbType == 3)
				assignmentidStr = "strip(char(a.amcrewlabposid))";

			StringBuilder caseStatement = new StringBuilder();
			// Resource id CRAFT_<craft>_<orgid>; for example, craft ELEC in ORG1 gives
			// CRAFT_ELEC_ORG1, so an unfilled position is reserved against a craft-level resource
			// instead of a labor.
			caseStatement.append("'CRAFT'"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "a.craft"+ STRING_CONCATENATION_CHAR+ "'_'"+ STRING_CONCATENATION_CHAR+ "a.orgid  ");

			/*
			 * Insert the crew labor positions that have no crew labor assigned
			 * for the current date range as unassigned reservations.
			 */

			StringBuffer queryBufCreate2 = new StringBuffer();
			queryBufCreate2
					.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");

			// Activity id has the form AMCREWLABPOS_<amcrewlabposid>_<orgid>, for example
			// AMCREWLABPOS_88_ORG1, which the delete step compares with skdactivity.id.
			queryBufCreate2.append(" select 'AMCREWLABPOS_' "+ STRING_CONCATENATION_CHAR + assignmentidStr+ STRING_CONCATENATION_CHAR+ "'_'");
			queryBufCreate2.append(STRING_CONCATENATION_CHAR+ " a.orgid as skdactivityid,");
			queryBufCreate2.append(caseStatement + "  as skdresourceid,");
			queryBufCreate2.append(" skdprojectid, 'AMCREWLABPOS' as objectname, 'AMCREWLABPOS' as refobjname, ");
			queryBufCreate2.append(" a.amcrewlabposid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");

			// The same crew-to-project join as the assigned insert, but starting from amcrewlabpos
			// aliased as a, the alias the exclusion clause below refers to.
			queryBufCreate2.append(" from amcrewlabpos a, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufCreate2.append(projectId);
			queryBufCreate2.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			// Adds a NOT EXISTS on amcrewlabor in the current day window, so a position already
			// filled by matching labor gets no unassigned reservation. It reads showolddays and
			// assigndays as they stand now.
			queryBufCreate2.append(getAmcrewLaborExcludeQuery(dbType));
			// Positions that already have an AMCREWLABPOS reservation in this project are not
			// inserted again.
			queryBufCreate2.append(" and a.amcrewlabposid not in (select objectid from skdreservation where skdprojectid= ");
			queryBufCreate2.append(projectId);
			queryBufCreate2.append("  and objectname = 'AMCREWLABPOS') ");

			/*
			 * update changed assignments
			 */
			StringBuffer queryBufChange2 = new StringBuffer();
			// Only the rowstamp is refreshed here; skdresourceid is left as stored, unlike the
			// assigned refresh.
			queryBufChange2.append("update skdreservation ");
			queryBufChange2.append("set objrowstamp = (select rowstamp from amcrewlabpos where amcrewlabposid = skdreservation.objectid) ");
			queryBufChange2.append("where skdprojectid = ");
			queryBufChange2.append(projectId);
			// Rows with modified set to 1 keep their stored rowstamp.
			queryBufChange2.append(" and objectname = 'AMCREWLABPOS'  and (modified is null or modified = 0)");
			queryBufChange2
					.append("  and skdreservation.objrowstamp not in (select rowstamp from amcrewlabpos where amcrewlabposid = skdreservation.objectid)");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange2.toString());
			}

			long startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange2
					.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						Long.valueOf(timeTaken),
						Integer.valueOf(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken,
					queryBufChange2.toString());

			stmt.close();
			stmt = null;

			// The refresh is committed before the insert, so newly inserted rows are never part of
			// this update.
			connection.commit();

			stmt2 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate2.toString());
			}

			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate2
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						Long.valueOf(timeTaken),
						Integer.valueOf(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken,
					queryBufCreate2.toString());

			stmt2.close();
			stmt2 = null;

			// Commits the insert before the optional delete.
			connection.commit();

			if (!preserveSkdData) {

				// The date window is not applied again here, so a position's reservation is
				// removed only by the activity and resource checks below.
				StringBuffer queryBufDelete2 = new StringBuffer();
				queryBufDelete2.append("delete from skdreservation  ");
				queryBufDelete2.append("where skdprojectid = ");
				queryBufDelete2.append(projectId);
				queryBufDelete2
						.append(" and objectname = 'AMCREWLABPOS' ");
				// Removed when no AMCREWLABPOS activity in the project has its activity id and
				// matches its position, or when no project skdresource carries its resource id.
				queryBufDelete2.append("and ( (not exists ( ");
				queryBufDelete2.append("select  a.amcrewlabposid ");

				queryBufDelete2
						.append("from amcrewlabpos a ,skdactivity act where a.amcrewlabposid = skdreservation.objectid ");
				queryBufDelete2
						.append("and a.amcrewlabposid = act.objectid and act.skdprojectid = ");
				queryBufDelete2.append(projectId);
				queryBufDelete2.append("  and act.objectname = '");
				queryBufDelete2.append("AMCREWLABPOS");
				queryBufDelete2
						.append("' and act.id = skdreservation.skdactivityid ");
				queryBufDelete2.append(")) ");

				queryBufDelete2
						.append(" or (not exists (select id from skdresource where  ");
				queryBufDelete2.append(" skdprojectid =  ");
				queryBufDelete2.append(projectId);
				queryBufDelete2
						.append(" and id =  skdreservation.skdresourceid)))");

				stmt1 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDelete2.toString());

				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete2
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							Long.valueOf(timeTaken),
							Integer.valueOf(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resvdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken,
						queryBufDelete2.toString());

				stmt1.close();
				stmt1 = null;

				connection.commit();

			}
		} catch (Exception ex) {

			// Only the uncommitted statement is undone; earlier committed steps remain.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exec) {
			}

			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception e) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager#loadAdditionalReservations
	 * (com.ibm.tivoli.maximo.skd.model.MXGanttModel,
	 * com.ibm.tivoli.maximo.skd.service
	 * .SKDAppService.ActivityData,com.ibm.tivoli.maximo
	 * .skd.service.SKDAppService.ResourceData
	 * ,com.ibm.tivoli.maximo.skd.service.
	 * SKDAppService.ReservationData)
	 */

	public void loadAdditionalReservations(MXGanttModel model,
			SKDAppService.ActivityData activityData,
			SKDAppService.ResourceData resourceData,
			SKDAppService.ReservationData reservationData)
			throws SchedulerException {

		// The three loaders run in this order, each with its own connection; a SchedulerException
		// from one stops the later ones from running.
		loadWorkAndNonWorkReservations(model, activityData, resourceData,
				reservationData);
		loadOtherAssignmentReservations(model, activityData, resourceData,
				reservationData);
		loadOtherCrewAssignmentReservations(model, activityData, resourceData,
				reservationData);

	}

	/**
	 * Builds work and non-work reservations from MODAVAIL rows of the project's labor resources.
	 * Platforms 1 and 2 use one joined query; platform 3 lists the resources first and runs a
	 * separate query for each one. Nothing is written to the database.
	 */
	public void loadWorkAndNonWorkReservations(MXGanttModel model,
			SKDAppService.ActivityData activityData,
			SKDAppService.ResourceData resourceData,
			SKDAppService.ReservationData reservationData)
			throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		// populate reservation
		Statement stmt1 = null;
		ResultSet rs1 = null;
		Statement stmt2 = null;
		ResultSet rs2 = null;

		try {

			String useWith = getProjectMbo().getString("USEWITH");

			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			SKDAppService skdAppService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			// create reservation factory
			MXReservationFactory reservationFactory = skdAppService
					.getNewMXReservationFactoryInstance();

			String modavailidStr = "m.modavailid";

			String STRING_CONCATENATION_CHAR = "||"; // For
														// Oracle and
														// DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				// On platform 2 the modavail id is cast to text before concatenation; platform 3
				// uses strip(char(...)) instead.
				modavailidStr = "CAST(m.modavailid AS varchar(20))";
			} else if (dbType == 3)
				modavailidStr = "strip(char(m.modavailid))";

			// A single query serves platforms 1 and 2; platform 3 is handled by the branch below;
			// any other platform code adds no reservations.
			if (dbType == 2
					|| dbType == 1) {
				StringBuilder nonWorkQueryBuf = new StringBuilder();
				// Activity name laborcode_modavailid_reasoncode_Activity; for example, labor L1,
				// modavail id 55 and reason R1 give L1_55_R1_Activity, which must already be a key
				// in the activity map.
				nonWorkQueryBuf
						.append("select r.id as resourceid, l.laborcode "
								+ STRING_CONCATENATION_CHAR + "'_'"
								+ STRING_CONCATENATION_CHAR);
				nonWorkQueryBuf.append(modavailidStr + STRING_CONCATENATION_CHAR
						+ "'_'" + STRING_CONCATENATION_CHAR + "m.reasoncode"
						+ STRING_CONCATENATION_CHAR + "'_'"
						+ STRING_CONCATENATION_CHAR
						+ "'Activity' as activityname,m.reasoncode ");

				nonWorkQueryBuf
						.append("from skdresource r, labor l, modavail m ");
				nonWorkQueryBuf.append("where r.skdprojectid =  ");
				nonWorkQueryBuf.append(projectId);
				// LIKE with laborcode%orgid matches resource ids that begin with the labor code
				// and end with the org; for example, L1_ELEC_ORG1 matches the pattern L1%ORG1.
				nonWorkQueryBuf
						.append("  and r.id like l.laborcode"
								+ STRING_CONCATENATION_CHAR + "'%'"
								+ STRING_CONCATENATION_CHAR + "l.orgid ");
				// Only resources of object type CRAFT referring to LABOR are considered, and each
				// is tied to its person's MODAVAIL rows through labor.personid.
				nonWorkQueryBuf
						.append("and l.laborid = r.objectid and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' ");
				nonWorkQueryBuf
						.append("and m.personid = l.personid ");

				stmt1 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(nonWorkQueryBuf.toString());

				MXReservation generalReservation = null;

				rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());

				while (rs1.next()) {
					String activityName = rs1.getString("activityname");
					String resourceId = rs1.getString("resourceid");
					String reasonCode = rs1.getString("reasoncode");
					// The stored reason code is mapped through the RSNCODE value list to its
					// internal value, so the WORK and NON-WORK tests below compare internal
					// values, not the text stored in the row.
					Translate translate = MXServer.getMXServer()
							.getMaximoDD().getTranslator();
					String internalReasonCode = translate.toInternalString(
							"RSNCODE", reasonCode);

					MXActivity activity = activityData
							.getActivityMap().get(activityName);
					MXResource resource = resourceData
							.getResourceMap().get(resourceId);

					// Rows whose activity or resource is not in the maps built beforehand are
					// skipped without error.
					if (activity != null && resource != null) {
						generalReservation = reservationFactory
								.createReservation(resource, activity);
						// set the root activity as the parent
						generalReservation.setProperty("_PARENTID", "ROOT");

						generalReservation.setProperty("_OBJECTNAME",
								"MODAVAIL");
						generalReservation.setProperty("_REFOBJECTNAME",
								"MODAVAIL");
						generalReservation.setProperty("_INITIALIZED",
								Boolean.TRUE);
						generalReservation.setProperty("_DUMMY", Boolean.TRUE);
						// NON-WORK sets _NONWORK, WORK sets _WORK, and any other internal value
						// sets neither flag.
						if ("NON-WORK"
								.equals(internalReasonCode)) {
							generalReservation.setProperty("_NONWORK",
									Boolean.TRUE);
						} else if ("WORK"
								.equals(internalReasonCode)) {
							generalReservation.setProperty("_WORK",
									Boolean.TRUE);
						}
						// Every reservation built here is marked hidden, authorized and read-only.
						generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
						generalReservation.setProperty("_AUTHORIZED",
								Boolean.TRUE);
						generalReservation.setProperty("_READONLY",
								Boolean.TRUE);

						// Each reservation goes both into the shared reservation list and into the
						// Gantt model, so the two stay in step.
						reservationData.getReservationList().add(
								generalReservation);

						model.addReservation(generalReservation);
					}

				}

			} else if (dbType == 3) {

				// First query: one row per CRAFT/LABOR resource of the project, carrying its labor
				// code and org for the per-resource queries.
				StringBuilder nonWorkQueryBuf = new StringBuilder();
				nonWorkQueryBuf
						.append("select r.id as rid,l.laborcode lc,l.orgid org from skdresource r, labor l ");
				nonWorkQueryBuf.append("where skdprojectid =  ");
				nonWorkQueryBuf.append(projectId);
				nonWorkQueryBuf
						.append("  and l.laborid = r.objectid and  objectname = 'CRAFT' and refobjname = 'LABOR' ");

				stmt1 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(nonWorkQueryBuf.toString());

				rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());

				while (rs1.next()) {
					String id1 = rs1.getString("rid");
					String laborCode = rs1.getString("lc");
					String orgID = rs1.getString("org");

					// Each value is quoted through SqlFormat.getSQLString before it is placed into
					// the per-resource SQL text.
					orgID = "'" + SqlFormat.getSQLString(orgID) + "'";
					laborCode = "'" + SqlFormat.getSQLString(laborCode) + "'";
					id1 = "'" + SqlFormat.getSQLString(id1) + "'";

					// The per-resource query matches r.id exactly and filters on labor code and
					// org, rather than using the LIKE pattern of the other branch; the activity
					// name has the same form.
					StringBuilder nonWorkQueryBuf1 = new StringBuilder();
					nonWorkQueryBuf1.append("select " + id1 + " as resourceid ,"
							+ laborCode + STRING_CONCATENATION_CHAR + "'_'"
							+ STRING_CONCATENATION_CHAR);
					nonWorkQueryBuf1
							.append(modavailidStr + STRING_CONCATENATION_CHAR
									+ "'_'" + STRING_CONCATENATION_CHAR
									+ "m.reasoncode" + STRING_CONCATENATION_CHAR
									+ "'_'" + STRING_CONCATENATION_CHAR
									+ "'Activity' as activityname,m.reasoncode ");

					nonWorkQueryBuf1
							.append("from skdresource r, labor l, modavail m ");
					nonWorkQueryBuf1.append("where skdprojectid =  ");
					nonWorkQueryBuf1.append(projectId);
					nonWorkQueryBuf1.append("  and r.id =" + id1 + "");
					nonWorkQueryBuf1
							.append("and l.laborid = r.objectid and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' ");
					nonWorkQueryBuf1
							.append("and m.personid = l.personid and l.laborcode="
									+ laborCode + " and l.orgid=" + orgID);

					// The previous inner result set and statement are closed before each new one,
					// so only one inner statement is open while rs1 is still being read.
					if (rs2 != null)
						rs2.close();
					if (stmt2 != null)
						stmt2.close();

					stmt2 = connection.createStatement();

					if (sqlLogger.isInfoEnabled())
						sqlLogger.info(nonWorkQueryBuf1.toString());

					rs2 = stmt2.executeQuery(nonWorkQueryBuf1.toString());

					MXReservation generalReservation = null;

					rs2 = stmt2.executeQuery(nonWorkQueryBuf1.toString());

					while (rs2.next()) {
						String activityName = rs2.getString("activityname");
						String resourceId = rs2.getString("resourceid");
						String reasonCode = rs2.getString("reasoncode");
						Translate translate = MXServer.getMXServer()
								.getMaximoDD().getTranslator();
						String internalReasonCode = translate
								.toInternalString("RSNCODE", reasonCode);

						MXActivity activity = activityData
								.getActivityMap().get(activityName);
						MXResource resource = resourceData
								.getResourceMap().get(resourceId);

						// Same skip rule and properties as the platform 1 and 2 branch.
						if (activity != null && resource != null) {
							generalReservation = reservationFactory
									.createReservation(resource, activity);
							// set the root activity as the parent
							generalReservation.setProperty("_PARENTID", "ROOT");

							generalReservation.setProperty("_OBJECTNAME",
									"MODAVAIL");
							generalReservation.setProperty("_REFOBJECTNAME",
									"MODAVAIL");
							generalReservation.setProperty("_INITIALIZED",
									Boolean.TRUE);
							generalReservation.setProperty("_DUMMY",
									Boolean.TRUE);
							if ("NON-WORK"
									.equals(internalReasonCode)) {
								generalReservation.setProperty("_NONWORK",
										Boolean.TRUE);
							} else if ("WORK"
									.equals(internalReasonCode)) {
								generalReservation.setProperty("_WORK",
										Boolean.TRUE);
							}
							generalReservation.setProperty("_HIDDEN",
									Boolean.TRUE);
							generalReservation.setProperty("_AUTHORIZED",
									Boolean.TRUE);
							generalReservation.setProperty("_READONLY",
									Boolean.TRUE);

							reservationData.getReservationList().add(
									generalReservation);

							model.addReservation(generalReservation);
						}

					}

				}

			}

		} catch (Exception ex) {

			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exec) {
			}

			// Load failures use a different message key from the populate methods.
			throw new SchedulerException("failedtosetload", ex);
		} finally {

			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception e) {
			}
			try {
				if (rs2 != null)
					rs2.close();
			} catch (Exception e) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}

	}

	/**
	 * Adds read-only reservations for work assignments of the project's labor resources whose
	 * finish date is still in the future, reading only and writing nothing.
	 */
	public void loadOtherAssignmentReservations(MXGanttModel model,
			SKDAppService.ActivityData activityData,
			SKDAppService.ResourceData resourceData,
			SKDAppService.ReservationData reservationData)
			throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		// populate reservation
		Statement stmt1 = null;
		ResultSet rs1 = null;

		try {

			String useWith = getProjectMbo().getString("USEWITH");

			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			SKDAppService skdAppService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			// create reservation factory
			MXReservationFactory reservationFactory = skdAppService
					.getNewMXReservationFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();

			int dbType = mxServer.getDBPlatform();
			// The current-time expression depends on the platform: sysdate by default, getdate()
			// for 2, current timestamp for 3.
			String dateStr = "sysdate";
			String aStr = "a.assignmentid";
			String STRING_CONCATENATION_CHAR = "||"; // For
														// Oracle and
														// DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.assignmentid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.assignmentid))";
				dateStr = "current timestamp";
			}

			// Activity name laborcode_wonum_assignmentid_Activity; for example, L1, WO100 and 77
			// give L1_WO100_77_Activity.
			extraWorkQueryBuf.append("select r.id as resourceid, a.laborcode");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.wonum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'Activity' as activityname ");
			// Assignment is joined to labor by labor code and labor to resource by laborid; unlike
			// the MODAVAIL loader, the resource type is not filtered.
			extraWorkQueryBuf.append("from assignment a,skdresource r, labor l  ");
			extraWorkQueryBuf
					.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);
			// Only assignments finishing after the current database time are loaded.
			extraWorkQueryBuf.append(" and a.finishdate > " + dateStr);

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(extraWorkQueryBuf.toString());

			MXReservation generalReservation = null;
			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());

			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String resourceId = rs1.getString("resourceid");

				MXActivity activity = activityData
						.getActivityMap().get(activityName);
				MXResource resource = resourceData
						.getResourceMap().get(resourceId);

				// Rows without a mapped activity and resource are skipped.
				if (activity != null && resource != null) {
					generalReservation = reservationFactory.createReservation(
							resource, activity);
					// set the root activity as the parent
					generalReservation.setProperty("_PARENTID", "ROOT");

					// Marks the reservation as an other-assignment block; it is hidden, authorized
					// and read-only like the MODAVAIL ones.
					generalReservation.setProperty("_OBJECTNAME",
							"OTHERASSIGNMENT");
					generalReservation.setProperty("_REFOBJECTNAME",
							"OTHERASSIGNMENT");
					generalReservation.setProperty("_INITIALIZED",
							Boolean.TRUE);
					generalReservation.setProperty("_DUMMY", Boolean.TRUE);
					generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
					generalReservation.setProperty("_AUTHORIZED", Boolean.TRUE);
					generalReservation.setProperty("_READONLY", Boolean.TRUE);

					reservationData.getReservationList().add(
							generalReservation);

					model.addReservation(generalReservation);
				}
			}
		} catch (Exception ex) {

			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exec) {
			}

			throw new SchedulerException("failedtosetload", ex);
		} finally {

			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}
	}

	/**
	 * Adds read-only reservations for crew labor memberships of the project's labor in crews that
	 * are not activities of this project. It reads only and writes nothing.
	 */
	public void loadOtherCrewAssignmentReservations(MXGanttModel model,
			SKDAppService.ActivityData activityData,
			SKDAppService.ResourceData resourceData,
			SKDAppService.ReservationData reservationData)
			throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		// populate reservation
		Statement stmt1 = null;
		ResultSet rs1 = null;

		try {
			String useWith = getProjectMbo().getString("USEWITH");

			if (useWith != null && !useWith.equals(CrewReservationDataManager.GRAPHASSIGN))
				return;

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			SKDAppService skdAppService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			// create reservation factory
			MXReservationFactory reservationFactory = skdAppService
					.getNewMXReservationFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();

			int dbType = mxServer.getDBPlatform();
			String dateStr = "sysdate";
			String aStr = "a.amcrewlaborid";
			String STRING_CONCATENATION_CHAR = "||"; // For
														// Oracle and
														// DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.amcrewlaborid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.amcrewlaborid))";
				dateStr = "current timestamp";
			}

			// Activity name laborcode_amcrew_amcrewlaborid_Activity; for example, L1, crew C2 and
			// id 300 give L1_C2_300_Activity.
			extraWorkQueryBuf.append("select r.id as resourceid, a.laborcode");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.amcrew");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'Activity' as activityname ");
			extraWorkQueryBuf.append("from amcrewlabor a,skdresource r, labor l  ");
			extraWorkQueryBuf
					.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);
			// A membership counts when its end date is null (open-ended) or later than the current
			// database time.
			extraWorkQueryBuf
					.append(" and (a.enddate is null or a.enddate > " + dateStr
							+ ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
			extraWorkQueryBuf.append(" where s.skdprojectid =");
			extraWorkQueryBuf.append(projectId);
			extraWorkQueryBuf
					.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(extraWorkQueryBuf.toString());

			MXReservation generalReservation = null;
			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());

			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String resourceId = rs1.getString("resourceid");

				MXActivity activity = activityData
						.getActivityMap().get(activityName);
				MXResource resource = resourceData
						.getResourceMap().get(resourceId);

				if (activity != null && resource != null) {
					generalReservation = reservationFactory.createReservation(
							resource, activity);
					// set the root activity as the parent
					generalReservation.setProperty("_PARENTID", "ROOT");

					// _OBJECTNAME matches the other-assignment loader, while _REFOBJECTNAME
					// OTHERCREWASSIGNMENT tells the two sources apart.
					generalReservation.setProperty("_OBJECTNAME",
							"OTHERASSIGNMENT");
					generalReservation.setProperty("_REFOBJECTNAME",
							"OTHERCREWASSIGNMENT");
					generalReservation.setProperty("_INITIALIZED",
							Boolean.TRUE);
					generalReservation.setProperty("_DUMMY", Boolean.TRUE);
					generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
					generalReservation.setProperty("_AUTHORIZED", Boolean.TRUE);
					generalReservation.setProperty("_READONLY", Boolean.TRUE);

					reservationData.getReservationList().add(
							generalReservation);

					model.addReservation(generalReservation);
				}
			}
		} catch (Exception ex) {

			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exec) {
			}

			throw new SchedulerException("failedtosetload", ex);
		} finally {

			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}
	}

	/**
	 * Returns a NOT EXISTS clause correlated on alias a, so the caller's position table must be
	 * aliased a. It uses the current-time and window-end expressions from getDateDBSqlString.
	 */
	public String getAmcrewLaborExcludeQuery(int dbType)
			throws SchedulerException {

		String excludeQuery = "";

		String[] dateStrs = getDateDBSqlString(dbType);

		String currentDate = dateStrs[0];
		String startdateStr = dateStrs[1];
		String enddateStr = dateStrs[2];

		// Labor fills the position only if it took effect by now and does not end before the
		// window end. With showolddays 0 and assigndays 7 on the default platform, the test is
		// al.effectivedate <= sysdate and (al.enddate is null or al.enddate >= sysdate + 7), so
		// labor ending in 3 days leaves the position unfilled.
		String amcrewLaborDateRestrictQuery = " and ( al.effectivedate <="
				+ currentDate + " and (al.enddate is null or al.enddate >= "
				+ enddateStr + ")) ";
		// A match needs the same crew, org, position and craft as the position row.
		excludeQuery = " and not exists ( select al.rowstamp from amcrewlabor al where al.amcrew=a.amcrew  and al.orgid=a.orgid and al.position=a.position and al.craft=a.craft  "
				+ amcrewLaborDateRestrictQuery + ")";
		return excludeQuery;
	}

	/**
	 * Returns three SQL expressions: current time, current time plus showolddays, and current time
	 * plus showolddays plus assigndays. They are read from the fields when called; for example,
	 * showolddays 2 and assigndays 7 on platform 3 give current timestamp + 9 days as the third.
	 */
	public String[] getDateDBSqlString(int dbType) throws SchedulerException {
		String[] dateStrs = { "", "", "" };
		dateStrs[0] = "sysdate";
		// The default form adds a plain number of days to sysdate.
		dateStrs[1] = dateStrs[0] + " + " + showolddays;
		dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
		// Platform 2 replaces the base with getdate() and adds the number with no spaces; platform
		// 3 uses current timestamp with a trailing days unit.
		if (dbType == 2) {
			dateStrs[0] = "getdate()";
			dateStrs[1] = dateStrs[0] + "+" + showolddays;
			dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays);
		} else if (dbType == 3) {
			dateStrs[0] = "current timestamp";
			dateStrs[1] = dateStrs[0] + " + " + showolddays + " days ";
			dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays)
					+ " days ";
		}

		return dateStrs;
	}
}
