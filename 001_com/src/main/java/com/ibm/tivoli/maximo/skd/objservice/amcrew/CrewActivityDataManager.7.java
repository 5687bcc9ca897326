package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewLaborSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSet;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewToolSetRemote;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Manages crew labor and tool assignments and fills the scheduler's activity table with
 * AMCREWTOOLSQ rows for the current project.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager {

	int assigndays = 7;

	/**
	 * Replaces a crew labor assignment. A temporary row holds the old and the new labor with the
	 * date range, the current assignment is removed with reason "reptemplabor", and the
	 * replacement is created in the set that the removal returns.
	 */
	public void replaceAMCrewLabor(String position, String laborCode, String toLaborCode, String craft,
			String skillLevel, String vendor, String contractNum, String orgId, MboRemote amCrew, Date fromDateTime,
			Date toDateTime, MboSetRemote AssignSet) throws MXException, RemoteException {

		AMCrewLaborSet amCrewLabSet = (AMCrewLaborSet) AssignSet;

		MboSetRemote amCrewLabUnrestrictedSet = amCrew.getMboSet("AMCREWLABUNRESTRICTED");

		MboRemote tempAmCrewLabMbo = amCrewLabUnrestrictedSet.add(2L);
		tempAmCrewLabMbo.setValue("position", position, 3L);
		tempAmCrewLabMbo.setValue("craft", craft, 11L);
		tempAmCrewLabMbo.setValue("laborcode", laborCode, 11L);
		tempAmCrewLabMbo.setValue("skilllevel", skillLevel, 11L);
		tempAmCrewLabMbo.setValue("vendor", vendor, 11L);
		tempAmCrewLabMbo.setValue("contractnum", contractNum, 11L);
		tempAmCrewLabMbo.setValue("tolaborcode", toLaborCode, 11L);
		tempAmCrewLabMbo.setValue("effectivedate", fromDateTime, 11L);
		tempAmCrewLabMbo.setValue("enddate", toDateTime, 11L);

		MboSetRemote replacedMboSet = amCrewLabSet.removeLaborAssignment(tempAmCrewLabMbo, amCrew, "reptemplabor");

		String replaceLaborReason = "reptemplabor";

		((AMCrewLaborSet) replacedMboSet).createAMCrewLabor(tempAmCrewLabMbo, amCrew, false, replaceLaborReason);
		// The set returned by removeLaborAssignment is saved, not the set passed in, so the
		// removal and the creation are saved together.
		replacedMboSet.save(1L);

	}

	/**
	 * Ends a crew labor assignment at endDateTime. The temporary row carries the end date as its
	 * effective, end and original end date, plus the date the labor returns.
	 */
	public void removeAMCrewLabor(String laborCode, String craft, String skillLevel, String vendor, String contractNum,
			String orgId, MboRemote amCrew, Date endDateTime, Date returnDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {
		AMCrewLaborSet amCrewLabSet = (AMCrewLaborSet) AssignSet;

		MboSetRemote amCrewLabUnrestrictedSet = amCrew.getMboSet("AMCREWLABUNRESTRICTED");

		MboRemote tempAmCrewLabMbo = amCrewLabUnrestrictedSet.add(2L);
		tempAmCrewLabMbo.setValue("craft", craft, 2L);
		tempAmCrewLabMbo.setValue("laborcode", laborCode, 2L);
		tempAmCrewLabMbo.setValue("skilllevel", skillLevel, 2L);
		tempAmCrewLabMbo.setValue("vendor", vendor, 2L);
		tempAmCrewLabMbo.setValue("contractnum", contractNum, 2L);
		tempAmCrewLabMbo.setValue("effectivedate", endDateTime, 11L);
		tempAmCrewLabMbo.setValue("enddate", endDateTime, 2L);
		tempAmCrewLabMbo.setValue("origenddate", endDateTime, 2L);
		tempAmCrewLabMbo.setValue("returndate", returnDateTime, 2L);

		// remove labor assignments
		AMCrewLaborSet labSet = (AMCrewLaborSet) amCrewLabSet.removeLaborAssignment(tempAmCrewLabMbo, amCrew,
				"remtemplabor");
		labSet.save();

	}

	/**
	 * Adds a tool to the crew from fromDateTime to toDateTime; the return date is set to the end
	 * date.
	 */
	public void createAMCrewTool(String amcrew, String toolSeq, String assetNum, String siteid, String itemNum,
			String setid, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {

		AMCrewToolSetRemote amCrewToolSet = (AMCrewToolSetRemote) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 2L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 2L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 2L);
		tempAmCrewToolMbo.setValue("effectivedate", fromDateTime, 2L);
		tempAmCrewToolMbo.setValue("enddate", toDateTime, 2L);
		tempAmCrewToolMbo.setValue("returndate", toDateTime, 2L);

		// create tool assignments
		amCrewToolSet.createAMCrewTool(tempAmCrewToolMbo, amCrew, false);
		amCrewToolSet.save();

	}

	/**
	 * Replaces assetNum with toAssetNum for the crew's tool over the date range, using reason
	 * "reptemptool" for both the removal and the creation.
	 */
	public void replaceAMCrewTool(String amcrew, String toolSeq, String assetNum, String toAssetNum, String siteid,
			String itemNum, String setid, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {

		AMCrewToolSet amCrewToolSet = (AMCrewToolSet) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 11L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 11L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 11L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 11L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 11L);
		tempAmCrewToolMbo.setValue("toassetnum", toAssetNum, 11L);
		tempAmCrewToolMbo.setValue("effectivedate", fromDateTime, 11L);
		tempAmCrewToolMbo.setValue("enddate", toDateTime, 11L);

		// replace tool assignments
		MboSetRemote replacedMboSet = amCrewToolSet.removeToolAssignment(tempAmCrewToolMbo, amCrew, "reptemptool");
		((AMCrewToolSet) replacedMboSet).createAMCrewTool(tempAmCrewToolMbo, amCrew, false, "reptemptool");
		replacedMboSet.save();

	}

	/**
	 * Removes a crew tool. The original end date becomes the effective and original end date, and
	 * the return date becomes the end and return date.
	 */
	public void removeAMCrewTool(String amcrew, String toolSeq, String assetNum, String siteid, String itemNum,
			String setid, MboRemote amCrew, Date origEndDateTime, Date returnDateTime, MboSetRemote AssignSet)
			throws MXException, RemoteException {
		AMCrewToolSet amCrewToolSet = (AMCrewToolSet) AssignSet;

		MboSetRemote amCrewToolUnrestrictedSet = amCrew.getMboSet("AMCREWTOOLUNRESTRICTED");

		MboRemote tempAmCrewToolMbo = amCrewToolUnrestrictedSet.add(2L);
		tempAmCrewToolMbo.setValue("amcrew", amcrew, 2L);
		tempAmCrewToolMbo.setValue("toolseq", toolSeq, 2L);
		tempAmCrewToolMbo.setValue("itemsetid", setid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("siteid", siteid, 2L);
		tempAmCrewToolMbo.setValue("itemnum", itemNum, 2L);
		tempAmCrewToolMbo.setValue("assetnum", assetNum, 2L);
		tempAmCrewToolMbo.setValue("effectivedate", origEndDateTime, 2L);
		tempAmCrewToolMbo.setValue("origenddate", origEndDateTime, 2L);
		tempAmCrewToolMbo.setValue("enddate", returnDateTime, 2L);
		tempAmCrewToolMbo.setValue("returndate", returnDateTime, 2L);

		// remove tool assignments
		MboSetRemote replacedMboSet = amCrewToolSet.removeToolAssignment(tempAmCrewToolMbo, amCrew, "reptemptool");
		replacedMboSet.save();

	}

	/**
	 * Looks up the crew referenced by the given activity. No changes are pushed
	 * to the crew.
	 * 
	 * @param activityMboRemote The activity to apply the changes for
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException {
		// The interactive flag is switched off for the lookup and restored in finally, even if the
		// lookup throws.
		UserInfo userInfo = getUserInfo();
		boolean userInt = userInfo.isInteractive();
		userInfo.setInteractive(false);
		try {
			long amcrewTempId = activityMboRemote.getLong("OBJECTID");

			MboSetRemote mboSet = MXServer.getMXServer().getMboSet("AMCREW", getUserInfo());
			mboSet.setQbeExactMatch(true);
			// Exact-match QBE, so the crew is found only by an amcrewid equal to the activity's
			// OBJECTID.
			mboSet.setQbe("amcrewid", (new Long(amcrewTempId)).toString());
			mboSet.reset();
			MboRemote amCrewMboRemote = null;

			if (mboSet.isEmpty()) {
				return;
			}

			amCrewMboRemote = mboSet.getMbo(0);
			if (amCrewMboRemote != null) {
				return;
			}
		} catch (Throwable ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		} finally {
			userInfo.setInteractive(userInt);
		}
	}

	/**
	 * Returns the date at midnight of the same day in the default time zone; for example,
	 * 14:35:10.250 becomes 00:00:00.000.
	 */
	private Calendar getCalendarTime(java.util.Date date) {
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(date);

		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		return calDate;
	}

	/**
	 * Returns the first work period on the given date that matches the given calendar, shift and
	 * org; any filter that is null or empty is left out of the where clause.
	 */
	private MboRemote getCrewSegmnetShiftWorkingTime(java.util.Date workdate, String Orgid, String Calnum,
			String shiftnum, int segment) {
		MboRemote workperiod = null;
		try {
			MboSetRemote workperiodSet = null;
			workperiodSet = MXServer.getMXServer().getMboSet("WORKPERIOD", MXServer.getMXServer().getSystemUserInfo());

			String sql = "WORKDATE=:1 ";

			if (Calnum != null && !Calnum.equals("")) {
				sql += " AND CALNUM=:2";
			}
			if (shiftnum != null && !shiftnum.equals("")) {
				sql += " AND SHIFTNUM=:3";
			}
			if (Orgid != null && !Orgid.equals("")) {
				sql += " AND ORGID=:4";
			}

			SqlFormat sqf = new SqlFormat(sql);
			// Bind 1 always holds the work date; binds 2 to 4 are set every time but appear in the
			// clause only when their filter was added.
			sqf.setDate(1, workdate);

			sqf.setObject(2, "WORKPERIOD", "CALNUM", Calnum);
			sqf.setObject(3, "WORKPERIOD", "SHIFTNUM", shiftnum);
			sqf.setObject(4, "WORKPERIOD", "ORGID", Orgid);

			workperiodSet.setWhere(sqf.format());
			workperiodSet.setOrderBy("WORKDATE ASC");
			workperiodSet.reset();

			// Null is returned when nothing matches or when the lookup throws.
			workperiod = workperiodSet.getMbo(0);
		} catch (Exception e) {
		} // no problem if not found
		return workperiod;
	}

	/**
	 * Populates the project's AMCREWTOOLSQ activities: removes stale ones (unless
	 * scheduler data is preserved), refreshes changed row stamps, inserts missing
	 * ones and resets their dates.
	 * 
	 * @param queryMap not used
	 * @exception SchedulerException Thrown whenever there is a problem saving data
	 *                               in the database.
	 */

	public void populateCrewToolSqActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt4 = null, stmt7 = null, stmt8 = null;
		int noOfRecordsCreated = 0, noOfRecordsUpdated = 0;
		long startTime = 0, endTime = 0;
		long timeTaken = 0;
		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// Activity duration in hours; with assigndays at 7 this is 7 * 24 = 168.
			String duration = new Long(assigndays * 24).toString();
			String activityname = "'AMCREWTOOLSQ'";

			// Build Query
			String STRING_CONCATENATION_CHAR = "||";
			// Platform 2 joins strings with "+" instead of "||"; the same string is reused
			// wherever the insert concatenates columns.
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			// delete stale activities unless scheduler data is to be preserved
			if (preserveSkdData == false) {
				// delete activities whose parent crew activity is gone or whose row stamp is outdated
				StringBuilder queryBufDeleteAssignment = new StringBuilder();
				// Deletes AMCREWTOOLSQ activities whose parent crew activity is no longer in this
				// project, or whose row stamp no longer matches any amcrewtoolsq row with that id.
				queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				queryBufDeleteAssignment.append(" and objectname = " + activityname);
				queryBufDeleteAssignment.append(
						" and ((parentid not in (select id from skdactivity where skdprojectid= " + projectId
								+ " and objectname = 'AMCREW')) or ");
				queryBufDeleteAssignment.append(
						"( objrowstamp not in (select rowstamp from amcrewtoolsq where amcrewtoolsqid = objectid))) ");
				stmt7 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDeleteAssignment.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());
				endTime = System.currentTimeMillis();
				timeTaken = (endTime - startTime);
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufDeleteAssignment.toString());
				stmt7.close();
				stmt7 = null;

				// Each step commits on its own, so a failure in a later step rolls back only that
				// step, not the earlier ones.
				connection.commit();

			}

			// refresh the row stamps of activities whose tool/SQ record has changed
			{
				StringBuilder queryBufUpdate = new StringBuilder();
				// Platform 2 needs the UPDATE ... FROM join form; other platforms use a correlated
				// subquery on alias y1.
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set objrowstamp = amcrewtoolsq.rowstamp ");
					queryBufUpdate.append(
							" from amcrewtoolsq inner join skdactivity on amcrewtoolsqid = skdactivity.objectid ");
					queryBufUpdate.append("where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = ");
					queryBufUpdate.append(activityname);
					// Only rows whose stored stamp differs are touched, so unchanged activities
					// keep their values.
					queryBufUpdate.append("  and skdactivity.objrowstamp not in " + "(select rowstamp from "
							+ "amcrewtoolsq" + " where amcrewtoolsqid =skdactivity.objectid) ");
				} else {
					queryBufUpdate.append("update skdactivity y1 ");
					queryBufUpdate.append("set (objrowstamp) = (select rowstamp from ");
					queryBufUpdate.append("amcrewtoolsq");
					queryBufUpdate.append(" where amcrewtoolsqid = y1.objectid) ");
					queryBufUpdate.append("where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = ");
					queryBufUpdate.append(activityname);
					queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufUpdate.append("amcrewtoolsq");
					queryBufUpdate.append(" where amcrewtoolsqid = y1.objectid) ");

				}

				stmt8 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufUpdate.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsCreated = stmt8.executeUpdate(queryBufUpdate.toString());
				endTime = System.currentTimeMillis();
				timeTaken = (endTime - startTime);
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufUpdate.toString());
				stmt8.close();
				stmt8 = null;

				connection.commit();
			}
			// Create sqa activities
			String assignmentidStr = "a.amcrewtoolsqid";
			// Index 1 is used as the start-time expression and index 2 as the end-time expression
			// in the insert.
			String[] dateStrs = getDateDBSqlString(dbType);

			String startdateStr = dateStrs[1];
			String enddateStr = dateStrs[2];

			// The numeric id must become text before it can be concatenated into the activity id,
			// and each platform casts it differently.
			if (dbType == 2) {
				assignmentidStr = "CAST(a.amcrewtoolsqid AS varchar(20))";
			} else if (dbType == 3) {
				assignmentidStr = "strip(char(a.amcrewtoolsqid))";
			}

			StringBuilder queryBufInsertAssignment = new StringBuilder();
			queryBufInsertAssignment.append(
					"insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
			queryBufInsertAssignment.append("select  ");
			queryBufInsertAssignment.append("a.toolseq ");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'/'");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.itemnum ");
			queryBufInsertAssignment.append(" as name, ");
			// Activity id takes the form AMCREWTOOLSQ_<id>_<orgid>, for example
			// AMCREWTOOLSQ_42_EAGLENA.
			queryBufInsertAssignment
					.append(" 'AMCREWTOOLSQ_' " + STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR
							+ "'_'" + STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append(" a.orgid as id,");
			// Parent id takes the form AMCREW_<crew>_<orgid>, which the stale-activity delete
			// compares against the ids of the project's AMCREW activities.
			queryBufInsertAssignment.append(" 'AMCREW_'" + STRING_CONCATENATION_CHAR + "a.amcrew"
					+ STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "a.orgid as parentid,");
			queryBufInsertAssignment.append(startdateStr);
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(enddateStr);
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(duration);
			queryBufInsertAssignment.append(" as duration, ");
			queryBufInsertAssignment.append(
					" skdprojectid, 'AMCREWTOOLSQ' as objectname, 'AMCREWTOOLSQ' as refobjname, ");
			queryBufInsertAssignment.append(" a.amcrewtoolsqid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
			queryBufInsertAssignment
					.append(" from amcrewtoolsq a, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			// Rows without an item number are skipped.
			queryBufInsertAssignment.append(" and a.itemnum is not null ");
			queryBufInsertAssignment
					.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			// Tool rows that already have an activity in this project are left out, so running
			// this again adds no duplicates.
			queryBufInsertAssignment.append(" and a.amcrewtoolsqid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREWTOOLSQ')");

			stmt8 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufInsertAssignment.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufInsertAssignment.toString());
			stmt8.close();
			stmt8 = null;
			connection.commit(); // commit the inserts

			// update startdate to be the start of the project duration
			StringBuffer queryBufUpdateDates = new StringBuffer();

			// Every AMCREWTOOLSQ activity in the project, old and new, starts at the project's
			// startassigndate; the end time comes from the platform-specific select built by
			// getSelectDateDBSqlString.
			queryBufUpdateDates.append("update skdactivity ");
			queryBufUpdateDates.append("set starttime = ");
			queryBufUpdateDates.append(
					" (select startassigndate from skdproject where skdprojectid=  " + projectId + "");
			queryBufUpdateDates.append("),");
			queryBufUpdateDates.append(" endtime = ");
			queryBufUpdateDates.append(this.getSelectDateDBSqlString(dbType));
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(")");

			queryBufUpdateDates.append(" where skdprojectid = ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(" and objectname = ");
			queryBufUpdateDates.append(activityname);
			stmt4 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateDates.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated = stmt4.executeUpdate(queryBufUpdateDates.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufUpdateDates.toString());

			stmt4.close();
			stmt4 = null;
			connection.commit();// commit the update of dates

		} catch (Throwable ex) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception exp) {
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt7 != null) {
					stmt7.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt8 != null) {
					stmt8.close();
				}
			} catch (Exception e) {
			}
			// The connection is returned under the user's connection key whether the method
			// succeeds or fails.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	} // end of method

}
