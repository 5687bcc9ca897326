package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvTimeInterval;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Adds read-only, hidden placeholder activities for crew tool assignments and scheduled work
 * orders on the project's assets, clipped to the window held in activityStart and activityEnd.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager {

	Date activityStart = null;
	Date activityEnd = null;

	private void loadOtherCrewAssignmentActivitiesTool(MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");
			// Only projects used with CGRPASSIGN load these activities; any other value or null
			// returns with nothing added.
			if (useWith == null || !useWith.equals("CGRPASSIGN")) {
				return;
			}
			String projectId = (new Long(this.getProjectMbo()
					.getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			SKDAppService appService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			MXActivityFactory activityFactory = appService
					.getNewMXActivityFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();
			int dbType = mxServer.getDBPlatform();
			String dateStr = "sysdate";
			String aStr = "a.amcrewtoolid";
			String STRING_CONCATENATION_CHAR = "||";
			// 2: SQL Server, 3: DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.amcrewtoolid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.amcrewtoolid))";
				dateStr = "current timestamp";
			}

			// The activity id is assetnum, crew and tool id joined with underscores, plus a
			// trailing underscore and the literal Activity; for asset A1, crew C2 and id 7 this
			// gives A1_C2_7_Activity.
			extraWorkQueryBuf.append("select a.assetnum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.amcrew");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);

			extraWorkQueryBuf
					.append("'Activity' as activityname, a.amcrew as amcrew , ");
			extraWorkQueryBuf
					.append(" a.effectivedate as starttime, a.enddate as endtime, a.amcrewtoolid as objectid ");

			extraWorkQueryBuf.append("from amcrewtool a,skdresource r, asset l  ");
			extraWorkQueryBuf
					.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);

			// Only tools with no end date or an end date still in the future are kept, and crews
			// that already have their own AMCREW activity in this project are excluded so they are
			// not shown twice.
			extraWorkQueryBuf
					.append("  and (a.enddate is null or a.enddate > " + dateStr
							+ ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
			extraWorkQueryBuf.append(" where s.skdprojectid =");
			extraWorkQueryBuf.append(projectId);
			extraWorkQueryBuf.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(extraWorkQueryBuf.toString());
			}
			MXActivity generalActivity = null;
			// The window bounds are filled lazily before the loop, since the clipping below reads
			// them and would fail on null.
			if (activityStart == null || activityEnd == null)
						setActivityStartAndFinish();
			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String amcrew = rs1.getString("amcrew");
				// Activity names already present in the map are skipped, so a row whose id
				// duplicates an existing activity never replaces it or is added twice.
				if (activityData.getActivityMap().get(activityName) != null) {
					continue;
				}
				Date startTime = rs1.getTimestamp("starttime");
				Date endTime = rs1.getTimestamp("endtime");
				long objectId = rs1.getLong("objectid");

				// A row ending before the window or starting after it is skipped; a null end or
				// start counts as open-ended and is kept.
				if (endTime != null && endTime.before(activityStart)) {
					continue;
				}
				if (startTime != null && startTime.after(activityEnd)) {
					continue;
				}

				// Clip to the window: a null or earlier start becomes activityStart, a null or
				// later end becomes activityEnd, so the interval given to the factory is never
				// null or outside the window.
				if (startTime == null || startTime.before(activityStart)) {
					startTime = activityStart;
				}
				if (endTime == null || endTime.after(activityEnd)) {
					endTime = activityEnd;

				}
				generalActivity = activityFactory
						.createActivity(new IlvTimeInterval(startTime, endTime));
				generalActivity.setName(amcrew);

				generalActivity.setID(activityName);
				generalActivity.setProperty("_PARENTID", "ROOT");
				generalActivity.setProperty("_OBJECTNAME", "OTHERASSIGNMENT");
				generalActivity.setProperty("_REFOBJECTNAME", "OTHERCREWASSIGNMENT");
				generalActivity.setProperty("_OBJECTID", Long.valueOf(objectId));
				generalActivity.setProperty("_INITIALIZED", Boolean.TRUE);
				generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
				generalActivity.setProperty("_ORIGINALENDTIME", endTime);
				generalActivity.setProperty("_READONLY", Boolean.TRUE);
				generalActivity.setProperty("_DUMMY", Boolean.TRUE);
				generalActivity.setProperty("_HIDDEN", Boolean.TRUE);
				generalActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
				generalActivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
				generalActivity.setProperty("AMCREW", amcrew);

				// The window bounds are recomputed after each activity is built, so later rows
				// clip against the refreshed values.
				setActivityStartAndFinish();

				// Look up the crew tool record and its crew to load the segment data
				Long uid = (Long) generalActivity.getProperty("_OBJECTID");

				// The tool record is read again through the MBO layer to reach its crew, because
				// segment data is loaded from the crew MBO and not from the SQL row.
				MboSetRemote crewToolSetRemote = mxServer.getMboSet("AMCREWTOOL", getUserInfo());
				crewToolSetRemote.setQbeExactMatch(true);
				crewToolSetRemote.setQbe("AMCREWTOOLID", uid.toString());
				crewToolSetRemote.reset();
				MboRemote amcrewTool = crewToolSetRemote.getMbo(0);
				// A missing tool or crew skips the row; the activity is then left out of the model
				// and the map, and this set is not closed.
				if (amcrewTool == null) {
					continue;
				}

				  MboRemote amcrewmbo = amcrewTool.getMboSet("AMCREW").getMbo(0);
				  if (amcrewmbo == null) {
					  continue;
				  }
				 // Segment data is loaded before the activity is added, so the model never holds
				 // an activity without its segments.
				 loadSegmentData(generalActivity, amcrewmbo, null);
				 model.addActivity(generalActivity, model.getRootActivity());
			    activityData.getActivityMap().put(activityName, generalActivity);

			    crewToolSetRemote.close();
			    crewToolSetRemote.cleanup();
			}

		} catch (Exception ex) {
			// On any failure the connection is rolled back, ignoring any error from that, and the
			// cause is wrapped in a SchedulerException.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex2) {
			}
			throw new SchedulerException("failedtoLoadActivity", ex);
		} finally {
			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception ex3) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex3) {
			}
			// The connection is given back through the connection key it was taken with, and only
			// when one was actually obtained.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	private void loadOtherAssignmentActivitiesTool(MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");
			if (useWith == null || !useWith.equals("CGRPASSIGN")) {
				return;
			}
			String projectId = (new Long(this.getProjectMbo()
					.getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			SKDAppService appService = (SKDAppService) mxServer
					.lookup("SCHEDULER");
			MXActivityFactory activityFactory = appService
					.getNewMXActivityFactoryInstance();

			StringBuffer extraWorkQueryBuf = new StringBuffer();
			int dbType = mxServer.getDBPlatform();
			String dateStr = "sysdate";
			String aStr = "a.workorderid";
			String STRING_CONCATENATION_CHAR = "||";
			// 2: SQL Server, 3: DB2
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
				aStr = "CAST(a.workorderid AS varchar(20))";
				dateStr = "getdate()";
			} else if (dbType == 3) {
				aStr = "strip(char(a.workorderid))";
				dateStr = "current timestamp";
			}

			String statuses[] = { "APPR", "INPRG" };
			Translate trans = (MXServer.getMXServer()).getMaximoDD()
					.getTranslator();
			// Internal statuses APPR and INPRG are turned into the site's external values, since
			// the query compares the stored status column directly.
			String statusInList = trans.toExternalList("WOSTATUS", statuses);

			// The activity id is assetnum, wonum and workorder id joined with underscores, plus a
			// trailing underscore and the literal Activity; for asset A1, wonum 100 and id 7 this
			// gives A1_100_7_Activity.
			extraWorkQueryBuf.append("select a.assetnum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("a.wonum");
			extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
			extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);

			extraWorkQueryBuf
					.append("'Activity' as activityname, a.wonum as wonum , ");
			extraWorkQueryBuf
					.append(" a.schedstart as starttime, a.schedfinish as endtime, a.workorderid as objectid ");

			extraWorkQueryBuf.append(" from workorder a, skdresource r, asset l  ");
			extraWorkQueryBuf
					.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid  and r.skdprojectid = ");
			extraWorkQueryBuf.append(projectId);
			extraWorkQueryBuf
					.append(" and a.status in (" + statusInList + ") and a.schedstart is not null and a.schedfinish is not null ");
			// Only work orders whose scheduled finish is still in the future are loaded.
			extraWorkQueryBuf.append(" and a.schedfinish > " + dateStr);

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(extraWorkQueryBuf.toString());
			}
			MXActivity generalActivity = null;

			rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
			while (rs1.next()) {
				String activityName = rs1.getString("activityname");
				String wonum = rs1.getString("wonum");
				if (activityData.getActivityMap().get(activityName) != null) {
					continue;
				}
				Date startTime = rs1.getTimestamp("starttime");
				Date endTime = rs1.getTimestamp("endtime");
				long objectId = rs1.getLong("objectid");

				// Unlike the crew tool loader, no null checks are made here; the query only
				// returns rows with schedstart and schedfinish not null.
				if (endTime.before(activityStart)) {
					continue;
				}
				if (startTime.after(activityEnd)) {
					continue;
				}

				if (startTime.before(activityStart)) {
					startTime = activityStart;
				}
				if (endTime.after(activityEnd)) {
					endTime = activityEnd;

				}
				generalActivity = activityFactory
						.createActivity(new IlvTimeInterval(startTime, endTime));
				generalActivity.setName(wonum);
				generalActivity.setID(activityName);
				generalActivity.setProperty("_PARENTID", "ROOT");
				generalActivity.setProperty("_OBJECTNAME", "OTHERASSIGNMENT");
				generalActivity.setProperty("_REFOBJECTNAME", "OTHERASSIGNMENT");
				generalActivity
						.setProperty("_OBJECTID", Long.valueOf(objectId));
				generalActivity.setProperty("_INITIALIZED", Boolean.TRUE);
				generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
				generalActivity.setProperty("_ORIGINALENDTIME", endTime);
				generalActivity.setProperty("_READONLY", Boolean.TRUE);
				generalActivity.setProperty("_DUMMY", Boolean.TRUE);
				generalActivity.setProperty("_HIDDEN", Boolean.TRUE);
				generalActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
				generalActivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);

				model.addActivity(generalActivity, model.getRootActivity());
				activityData.getActivityMap().put(activityName, generalActivity);
			}

		} catch (Exception ex) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex2) {
			}
			throw new SchedulerException("failedtoLoadActivity", ex);
		} finally {
			try {
				if (rs1 != null)
					rs1.close();
			} catch (Exception ex3) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex3) {
			}
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
}
