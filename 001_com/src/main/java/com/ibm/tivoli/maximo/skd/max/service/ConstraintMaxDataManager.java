/*
 * Keeps the SKDCONSTRAINT rows of a scheduling project in step with the WOTASKRELATION precedence
 * links between its work orders, and writes scheduler edits back to those links.
 * populateDataObjects mirrors changed, retyped and new relations into SKDCONSTRAINT and drops
 * stale rows, using SQL built per database platform. The loadDataObjects overloads read the
 * constraints that touch a set of activities and turn each row into a Constraint. processChanges
 * records client edits in SKDCONSTRAINT: inserts happen at once, updates in batches, and removals
 * are marked with DELETED = 1. commitChanges later copies the edits into WOTASKRELATION, creates
 * missing relations and purges the flagged rows, with both tables tied by activity ids of the form
 * WORKORDER_wonum_siteid_orgid.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.ConstraintBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Keeps no per-project state, so one instance can serve calls for several projects. Methods that
 * open a connection get it from the DBManager by the caller's connection key and free it by the
 * same key in a finally block, while the protected helpers reuse the connection passed to them.
 */
public class ConstraintMaxDataManager implements IMaxDataManager<Constraint> {
	
	/**
	 * Source of the DBManager, the data dictionary, the MBO sets and the platform code that picks
	 * between the SQL Server and Oracle/DB2 form of each statement.
	 */
	private MXServer mxServer;
	/**
	 * Largest number of entries placed in one generated statement by commitChanges and
	 * updateConstraints; with 50 and 120 entries, statements run after entries 50, 100 and 120.
	 */
	private int batchSize = 50;

	public ConstraintMaxDataManager(MXServer mxServer) {
		this.mxServer = mxServer;
	}
	
	/**
	 * Runs four steps in order: refresh mirrored rows whose relation rowstamp changed, resync the
	 * four constraint types, insert relations not yet mirrored, and, unless preserveskddata is
	 * set, delete rows whose relation or activities are gone. Each step commits on its own, so a
	 * failure rolls back only the step in progress and earlier steps stay applied; any exception
	 * is rethrown as SchedulerException failedtopopulateconstraints.
	 */
	@Override
	public void populateDataObjects(MboRemote projectMbo, Map<String, ArrayList<String>> queryMap) throws MXException, RemoteException {
		UserInfo userInfo = projectMbo.getUserInfo();

		DBManager dbManager = null;
		Connection connection = null;
		SKDAppService scheduler = (SKDAppService) mxServer.lookup("SCHEDULER");
		final MXLogger sqlLogger = scheduler.getSqlLogger();
		// Written to OBJECTNAME and REFOBJNAME of inserted rows, and used to limit the refresh and
		// delete steps to mirrored relation rows.
		final String objectName = "WOTASKRELATION";
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement[] stmtConType = null;

		try {
			// Project unique id as decimal text; it is spliced straight into every statement below
			// without quoting.
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
			// When true the final delete step is skipped, so rows whose relation or endpoint
			// activity vanished are kept.
			boolean preserveSkdData = projectMbo.getBoolean("preserveskddata");
			// Platform code 2 selects the SQL Server forms below, as the code's own comments label
			// them; any other code uses the Oracle/DB2 forms.
			int dbType = mxServer.getDBPlatform();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			long startTime = 0;
			long endTime = 0;
			long timeTaken = 0;
			int noOfRecordsUpdated = 0;
			int noOfRecordsCreated = 0;
			int noOfRecordsDeleted = 0;
			Object params[];
			String STRING_CONCATENATION_CHAR = "||";
			StringBuffer queryBufCreate = new StringBuffer();

			// SQL Server joins strings with + and the other platforms with ||; the insert query is
			// written with this token so one builder serves both.
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			String skdOrgid = projectMbo.getString("orgid");
			String orgQuery = null;
			// A null or blank orgid adds no org filter, so work orders of all orgs qualify;
			// otherwise the escaped, quoted orgid limits wo to that org and requires the relation
			// to carry the same org.
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				//Make sure the input is safe
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
			}
				
				
			//build the insert query for new constraints
			queryBufCreate.append("insert into skdconstraint (initialized, type, fromactivityid, toactivityid, skdprojectid, objectid, objrowstamp, objectname, refobjname, optimize) ");
			// New rows start with initialized 0. The relation type goes through synonym domain
			// PRECRELTYPE: a reltype whose internal maxvalue is FS becomes END_START, SF becomes
			// START_END, FF END_END, SS START_START, and any other maxvalue END_START.
			queryBufCreate.append("select 0, ");
			queryBufCreate.append("(case when synd.maxvalue = 'FS' then 'END_START' ");
			queryBufCreate.append("when synd.maxvalue = 'SF' then 'START_END' ");
			queryBufCreate.append("when synd.maxvalue = 'FF' then 'END_END' ");
			queryBufCreate.append("when synd.maxvalue = 'SS' then 'START_START' ");
			queryBufCreate.append("else 'END_START' end) as constrainttype, ");
			// The from activity id is WORKORDER_predrefwonum_siteid_orgid with site and org from
			// the predecessor work order wo, so predrefwonum 1001 at site S1 in org O1 gives
			// WORKORDER_1001_S1_O1. The load and delete queries compare these ids with
			// SKDACTIVITY.ID and activity _idx values, so the format must stay the same in all of
			// them.
			queryBufCreate.append("(");
			queryBufCreate.append("'");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wotrel.predrefwonum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);	
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as fromactivity, ");
			// The to activity id is built the same way from wotrel.wonum but still with the
			// predecessor's site and org, so both ends of a mirrored constraint share one site and
			// org.
			queryBufCreate.append("(");
			queryBufCreate.append("'");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wotrel.wonum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as toactivityid, ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(", wotrel.wotaskrelationid, wotrel.rowstamp, '");
			queryBufCreate.append(objectName);
			queryBufCreate.append("', '");
			queryBufCreate.append(objectName);
			queryBufCreate.append("', wotrel.optimize ");
			queryBufCreate.append("from ");
			
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" wo, wotaskrelation wotrel, synonymdomain synd ");
			
			// The predecessor work order is joined on wonum here; the site match is added after
			// the optional org filter.
			queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
			
			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}

			queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
			queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
			
			//only pull constraint with WOs that belong to the project
			queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from workorder where siteid=wo.siteid ");
			// Both ends must be work orders that already have a WORKORDER activity in this
			// project, found through SKDACTIVITY.OBJECTID = workorderid at the predecessor's site,
			// so relations reaching outside the project are not inserted.
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			
			queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			
			//Ignore relations that are already in skdconstraint
			queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
			queryBufCreate.append(projectId);
			// Skipping relation ids already mirrored for the project keeps repeated runs from
			// inserting the same relation twice.
			queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");

			//build the query to captch the changes
			StringBuffer queryBufChange = new StringBuffer();
			//update rows from wotaskrelation where the record has changed
			if (dbType == 2) { //SQL Server
				// Refresh step: a mirrored row is rewritten from its relation only when its stored
				// objrowstamp differs from the relation's current rowstamp and the row is not
				// marked modified. Rows saved by saveConstraint or updateConstraints set modified,
				// so they are not overwritten here. On SQL Server the new values come from an
				// update-from join with wotaskrelation.
				queryBufChange.append("update skdconstraint " + " ");
				queryBufChange.append(" set objectid = wotaskrelation.wotaskrelationid, objrowstamp = wotaskrelation.rowstamp, ");
				queryBufChange.append("fromactivityid = ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' + '_' + ");
				queryBufChange.append("wotaskrelation.predrefwonum + '_' + wotaskrelation.siteid + '_' + wotaskrelation.orgid,");
				queryBufChange.append("toactivityid=  ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' + '_' + ");
				queryBufChange.append("wotaskrelation.wonum + '_' + wotaskrelation.siteid + '_' + wotaskrelation.orgid ");
				queryBufChange.append(" from skdconstraint inner join wotaskrelation on ");
				queryBufChange.append(" skdconstraint.objectid = wotaskrelation.wotaskrelationid ");
				queryBufChange.append(" where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0) ");
				queryBufChange.append(" and objrowstamp <> (select rowstamp from wotaskrelation where "
						+ "wotaskrelationid = skdconstraint.objectid and skdconstraint.skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" ) ");
				queryBufChange.append(" and skdconstraint.objectid is not null ");
			} else {				// Oracle and DB2
				// Oracle and DB2 take the multi-column SET form fed by a correlated subquery on
				// the relation whose id is y1.objectid; the same rowstamp and modified filters
				// apply, and rows with a null objectid are not touched.
				queryBufChange.append("update skdconstraint y1" + " ");
				queryBufChange.append(" set (objectid, objrowstamp, fromactivityid, toactivityid) = (select wotaskrelationid, rowstamp, ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' || '_' || ");
				queryBufChange.append("predrefwonum || '_' || siteid || '_' || orgid, ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' || '_' || ");
				queryBufChange.append("wonum || '_' || siteid || '_' || orgid from wotaskrelation where wotaskrelationid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0) ");
				queryBufChange.append(" and objrowstamp <> (select rowstamp from wotaskrelation where "
						+ "wotaskrelationid = y1.objectid and y1.skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" ) ");
				queryBufChange.append(" and y1.objectid is not null ");
			}
			

			// Execute the query to capture the changes
			stmt = connection.createStatement();
			// Statement text goes to the SQL logger at info level before running; timing and row
			// counts afterwards go through the SKDAppService helpers under message keys such as
			// conupdate.
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "conupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
			stmt.close();
			stmt = null;
			// Committing here makes the refresh permanent before the type sync starts, so the
			// catch block's rollback cannot undo it.
			connection.commit();

			//sync the constraint type with the relation type of the linked wotaskrelation
		    final String[][] constraintTypes = { {"END_START", "FS"}, {"START_END", "SF"}, {"END_END", "FF"}, {"START_START", "SS"} }; 


			// One update per pair: project rows whose linked relation has a reltype mapping
			// through PRECRELTYPE to the pair's code get the pair's type, so a relation with
			// maxvalue SF sets START_END. Rows marked modified are left alone, and unlike the
			// refresh step no rowstamp change is needed.
			stmtConType = new Statement[constraintTypes.length];
			for (int i = 0; i < constraintTypes.length; i++) {
				StringBuffer updateConTypeQryBuf = new StringBuffer();
				updateConTypeQryBuf.append("update skdconstraint  ");
				updateConTypeQryBuf.append("set type = '");
				updateConTypeQryBuf.append(constraintTypes[i][0]);
				updateConTypeQryBuf.append("' ");
				updateConTypeQryBuf.append("where skdprojectid = ");
				updateConTypeQryBuf.append(projectId);
				updateConTypeQryBuf.append(" and exists (select wotaskrelationid");
				updateConTypeQryBuf.append(" from wotaskrelation where wotaskrelationid = skdconstraint.objectid");
				updateConTypeQryBuf.append(" and reltype in (select value from synonymdomain where domainid = 'PRECRELTYPE' and maxvalue = '");
				updateConTypeQryBuf.append(constraintTypes[i][1]);
				updateConTypeQryBuf.append("'");
				updateConTypeQryBuf.append("))");
				updateConTypeQryBuf.append(" and (modified is null or modified = 0) ");

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(updateConTypeQryBuf.toString());
				}
				// Each statement stays in stmtConType until it is closed, so the finally block can
				// close it if executeUpdate throws.
				stmtConType[i] = connection.createStatement();
				startTime = System.currentTimeMillis();
				noOfRecordsUpdated = stmtConType[i].executeUpdate(updateConTypeQryBuf.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, constraintTypes[i][0], timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "contypeupdate", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, updateConTypeQryBuf.toString());
				stmtConType[i].close();
				stmtConType[i] = null;
				connection.commit();
			}


			// Insert step, run after the refresh and type sync; it adds only relations with no
			// mirrored row, copying their current rowstamp and type.
			stmt2 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			// noOfRecordsCreated counts newly mirrored relations; getRowCount counts the same set
			// under the same conditions without inserting.
			noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			stmt2.close();
			stmt2 = null;
			connection.commit();



			// Delete step for mirrored rows of this project. A row goes in three cases: its
			// objectid is set and no relation with that id still links the work order of activity
			// fromactivityid to that of activity toactivityid; its fromactivityid is no activity
			// of the project; or its toactivityid is none. The last two cases apply even when
			// objectid is null.
			if (preserveSkdData == false) {
				// Remove the rows where the project no longer reference activity
				// and when the wotaskrelation records are deleted
				StringBuffer queryBufDelete = new StringBuffer();
				queryBufDelete.append("delete from skdconstraint ");
				queryBufDelete.append("where (skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("' and objectid is not null ");	// keep rows whose objectid is not set yet
				queryBufDelete.append("and not exists ( ");
				queryBufDelete.append("select wtrel.wotaskrelationid ");
				queryBufDelete.append("from wotaskrelation wtrel ");

				//The relation must still link two work orders of the project
       			queryBufDelete.append("where wtrel.wotaskrelationid = skdconstraint.objectid and wtrel.predrefwonum in (select wonum from ");
       	         // The predecessor side is matched on predrefwonum through the project's WORKORDER
       	         // activity with id fromactivityid, and the successor side on wonum through the
       	         // activity with id toactivityid, so a relation whose work orders no longer fit
       	         // the row's activity ids fails the test.
       	         queryBufDelete.append(" workorder ");
       	         queryBufDelete.append(", skdactivity act where ");
       	         queryBufDelete.append("workorderid = act.objectid and act.skdprojectid =  ");
				queryBufDelete.append(projectId);
				queryBufDelete.append("  and act.objectname = '");
				queryBufDelete.append("WORKORDER");
				queryBufDelete.append("' and (act.id = skdconstraint.fromactivityid)) ");
       	        queryBufDelete.append("and wtrel.wonum in (select wonum from "); 
       	   		queryBufDelete.append(" workorder ");
       	   		queryBufDelete.append(", skdactivity act where ");
       	   		queryBufDelete.append("workorderid = act.objectid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and act.objectname = '");
				queryBufDelete.append("WORKORDER");
				queryBufDelete.append("' and (act.id = skdconstraint.toactivityid))");
				queryBufDelete.append(")");				
				queryBufDelete.append(")");
				queryBufDelete.append(" or (");				
				queryBufDelete.append("skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("'");
				// These two branches drop rows whose endpoint activity has left the project, which
				// also reaches rows added by saveConstraint that have no objectid yet.
				queryBufDelete.append(" and not exists (select id from skdactivity act where act.id = skdconstraint.fromactivityid and act.skdprojectid = ");
				queryBufDelete.append(projectId);	
				queryBufDelete.append("))");
				queryBufDelete.append(" or (");
				queryBufDelete.append("skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("'");
				queryBufDelete.append(" and not exists (select id from skdactivity act where act.id = skdconstraint.toactivityid and act.skdprojectid = ");
				queryBufDelete.append(projectId);	
				queryBufDelete.append(") )");

				stmt1 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "condelete", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
				stmt1.close();
				stmt1 = null;
				connection.commit();
			}
		} catch (Exception ex) {
			// Rollback undoes only the step that failed, since each finished step has committed; a
			// rollback error is swallowed so the SchedulerException below carries the original
			// cause.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception e) {
			}

			throw new SchedulerException("failedtopopulateconstraints", ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt1 != null) {
					stmt1.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt2 != null) {
					stmt2.close();
				}
			} catch (Exception e) {
			}
			if (stmtConType != null) {
				for (int i = 0; i < stmtConType.length; i++) {
					try {
						if (stmtConType[i] != null) {
							stmtConType[i].close();
						}
					} catch (Exception e) {}
				}				
			}

			// The connection is freed only if it was obtained, and it is returned by key rather
			// than closed.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
	}
	
	/**
	 * Loads the constraints with one end at the given activity: its _idx is escaped, quoted and
	 * passed as a one-item id list, and the map from _idx to activity is handed to
	 * ConstraintBuilder.build with each row.
	 */
	public JSONArray loadDataObjects(Activity activity, MboRemote projectMbo, DataSpec dataSpec, Long offsetRecord) throws RemoteException, MXException {
		Map<String, Activity> activitiesMap = new HashMap<>();
		StringBuilder activityIDs = new StringBuilder();		
		String originalID = (String) activity.get("_idx");
		activityIDs.append("'" + sqlLiteral(originalID) + "'");//$NON-NLS-1$ //$NON-NLS-2$
		activitiesMap.put(originalID, activity);
		return loadDataObjects(activitiesMap, activityIDs, projectMbo, dataSpec);
	}
	
	/**
	 * Joins the escaped _idx of each activity into a quoted comma list, e.g. 'A1','A2' for two
	 * activities, and maps each _idx to its activity. A null or empty array returns an empty
	 * JSONArray without touching the database; a repeated _idx appears twice in the list but once
	 * in the map, keeping the last activity.
	 */
	public JSONArray loadDataObjects(JSONArray activities, MboRemote projectMbo, DataSpec dataSpec, Long offsetRecord) throws RemoteException, MXException {		
		if (activities != null && !activities.isEmpty()) {
			Map<String, Activity> activitiesMap = new HashMap<>();
			StringBuilder activityIDs = new StringBuilder();
			for (int i = 0; i < activities.size(); i++) {
				Activity activity = (Activity) activities.get(i);			
				String originalID = (String) activity.get("_idx");
				activityIDs.append("'" + sqlLiteral(originalID) + "'");//$NON-NLS-1$ //$NON-NLS-2$
				activitiesMap.put(originalID, activity);
				if (i < activities.size() - 1) {
					activityIDs.append(",");//$NON-NLS-1$
				}
			}
			return loadDataObjects(activitiesMap, activityIDs, projectMbo, dataSpec);
		}
		return new JSONArray();
	}
	
	/**
	 * Works like the array overload on the activities of the schedule's current page; with no page
	 * or no items the result is an empty JSONArray and no query runs.
	 */
	public JSONArray loadDataObjects(Schedule schedule, DataSpec dataSpec, Long offsetRecord, boolean parentOnly) throws RemoteException, MXException {
		MboRemote projectMbo = schedule.getProjectMbo();
		Page currentPage = schedule.getPagingManager().getPage();
		if (currentPage != null && currentPage.getItems() != null && !currentPage.getItems().isEmpty()) {
			Map<String, Activity> activitiesMap = new HashMap<>();
			StringBuilder activityIDs = new StringBuilder();
			for (int i = 0; i < currentPage.getItems().size(); i++) {
				Activity activity = (Activity) currentPage.getItems().get(i);			
				String originalID = (String) activity.get("_idx");
				activityIDs.append("'" + sqlLiteral(originalID) + "'");//$NON-NLS-1$ //$NON-NLS-2$
				activitiesMap.put(originalID, activity);
				if (i < currentPage.getItems().size() - 1) {
					activityIDs.append(",");//$NON-NLS-1$
				}
			}
			return loadDataObjects(activitiesMap, activityIDs, projectMbo, dataSpec);
		}
		return new JSONArray();
		
	}
	
	/**
	 * Selects the project's SKDCONSTRAINT rows that are not flagged deleted and have either end in
	 * activityIDs, left-joined to the table named by dataSpec, and builds one Constraint per row.
	 * activityIDs must be a non-empty, quoted and escaped list because it is spliced into two IN
	 * clauses. SQL errors become MXApplicationException failedtopopulateconstraints.
	 */
	private JSONArray loadDataObjects(Map<String, Activity> activitiesMap, StringBuilder activityIDs, MboRemote projectMbo, DataSpec dataSpec) throws RemoteException, MXException {		
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = mxServer.getMaximoDD().getMboSetInfo(dataSpec.getObjectName());
		final MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = mxServer.getDBPlatform();
		JSONArray constraints = new JSONArray();
			
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		
		// The joined table's unique id column with a leading dot, so it can follow the OBJ alias
		// in the ON clause.
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName(); //$NON-NLS-1$
		
		String skdConstraintTableAlias = "A";//$NON-NLS-1$
		String objectTableAlias = "OBJ";//$NON-NLS-1$
		
		// Columns read from SKDCONSTRAINT under alias A and from the joined object under alias
		// OBJ; both are HashSets, so their order in the SELECT list is not fixed.
		Set<String> skdActivityColumns = new HashSet<>();
		Set<String> objectColumns = new HashSet<>();
		
		skdActivityColumns.add("TYPE");
		skdActivityColumns.add("FROMACTIVITYID");
		skdActivityColumns.add("TOACTIVITYID");
		skdActivityColumns.add("SKDPROJECTID");
		skdActivityColumns.add("OBJECTNAME");
		skdActivityColumns.add("REFOBJNAME");
		skdActivityColumns.add("OBJECTID");
		skdActivityColumns.add("MODIFIED");
		skdActivityColumns.add("DELETED");
		skdActivityColumns.add("INITIALIZED");
		skdActivityColumns.add("LEADLAGHOURS");
		skdActivityColumns.add("OPTIMIZE");
		
		objectColumns.add("WONUM");
		objectColumns.add("ORGID");
		objectColumns.add("SITEID");
		objectColumns.add("PREDREFWONUM");
		objectColumns.add("PREDWONUM");
		objectColumns.add("PREDTASKID");
		objectColumns.add("RELTYPE");
		
		StringBuffer querySelectConstraints = new StringBuffer();
		querySelectConstraints.append("SELECT "); //$NON-NLS-1$
		// Every A column is followed by a comma, while the OBJ columns are counted so the last
		// gets none; with seven OBJ columns commas follow the first six.
		Iterator<String> columnNameIter = skdActivityColumns.iterator();
		while(columnNameIter.hasNext()) {
			String columnName = columnNameIter.next();
			querySelectConstraints.append(skdConstraintTableAlias + '.' + columnName);
			querySelectConstraints.append(", "); //$NON-NLS-1$
		}
		
		int objectColumnsIndex = 0;
		columnNameIter = objectColumns.iterator();
		while(columnNameIter.hasNext()) {
			objectColumnsIndex++;
			String columnName = columnNameIter.next();
			querySelectConstraints.append(objectTableAlias + '.' + columnName);
			if (objectColumnsIndex < objectColumns.size()) {
				querySelectConstraints.append(", "); //$NON-NLS-1$
			}
		}
		
		// The LEFT JOIN keeps constraints whose OBJECTID has no row in the joined table, including
		// a null OBJECTID; their OBJ columns come back null.
		querySelectConstraints.append(" FROM "); //$NON-NLS-1$
		querySelectConstraints.append("SKDCONSTRAINT");
		querySelectConstraints.append(" "); //$NON-NLS-1$
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(" LEFT JOIN "); //$NON-NLS-1$
		querySelectConstraints.append(dataSpec.getObjectName());
		querySelectConstraints.append(" ");
		querySelectConstraints.append(objectTableAlias);
		querySelectConstraints.append(" ON "); //$NON-NLS-1$
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append('.');
		querySelectConstraints.append("OBJECTID");
		querySelectConstraints.append(" = "); //$NON-NLS-1$
		querySelectConstraints.append(objectTableAlias);
		querySelectConstraints.append(objectIdColumnName);
		// DELETED IS NULL is tested on its own because null <> 1 is not true in SQL, which would
		// otherwise hide rows never flagged.
		querySelectConstraints.append(" WHERE ("); //$NON-NLS-1$
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".");
		querySelectConstraints.append("DELETED");
		querySelectConstraints.append(" IS NULL OR ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".");
		querySelectConstraints.append("DELETED");
		querySelectConstraints.append(" <> 1) AND "); //$NON-NLS-1$
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".");
		querySelectConstraints.append("SKDPROJECTID");
		querySelectConstraints.append(" = ");
		querySelectConstraints.append(projectId);
		querySelectConstraints.append(" AND ("); //$NON-NLS-1$
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".");
		querySelectConstraints.append("FROMACTIVITYID");
		querySelectConstraints.append(" IN ("); //$NON-NLS-1$
		querySelectConstraints.append(activityIDs);
		querySelectConstraints.append(") OR ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".");
		querySelectConstraints.append("TOACTIVITYID");
		querySelectConstraints.append(" IN ("); //$NON-NLS-1$
		querySelectConstraints.append(activityIDs);
		querySelectConstraints.append("))"); //$NON-NLS-1$
		
		try {
			
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// On platform 2 the whole statement, quoted ids included, is lowercased before it is
			// prepared; the log receives the original text.
			String sql = dbType == 2 ? querySelectConstraints.toString().toLowerCase() : querySelectConstraints.toString();
			stmt = connection.prepareStatement(sql);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(querySelectConstraints.toString());
			}
			
			long startTime = System.currentTimeMillis();				
			resultSet = stmt.executeQuery();
			
			ConstraintBuilder constraintBuilder = new ConstraintBuilder(mxServer);
			
			// One Constraint is built per result row, so a constraint with both ends in the list
			// appears once.
			while (resultSet.next()) {
				Constraint constraint = constraintBuilder.build(projectMbo, resultSet, activitiesMap);
				constraints.add(constraint);
			}
			
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, querySelectConstraints.toString());
			
			resultSet.close();
			stmt.close();
			stmt = null;
			// The connection is committed before saveInitializedConstraintChanges runs, and that
			// call receives the user and project rather than this connection.
			connection.commit();
			constraintBuilder.saveInitializedConstraintChanges(userInfo, projectMbo);
			
			return constraints;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtopopulateconstraints", e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	/**
	 * Sorts client edits by OPERATION: CONSTRAINTINSERTED entries are saved one by one through
	 * saveConstraint during the loop, while CONSTRAINTCHANGED and CONSTRAINTREMOVED entries are
	 * collected and written afterwards, updates before removals. A null list does nothing, and one
	 * connection serves the update and removal statements.
	 */
	public void processChanges(MboRemote projectMbo, List<Constraint> constraintChanges) throws RemoteException, MXException {
		if (constraintChanges == null) {
			return;
		}
		
		List<Constraint> changedConstraints = new ArrayList<>();
		List<Constraint> removedConstraints = new ArrayList<>();				
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();		
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		final MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = mxServer.getDBPlatform();

		try {
		// Entries with no OPERATION, or with a value other than the three handled, are skipped
		// without error.
		for (Constraint constraint : constraintChanges) {			
			String operation = (String) constraint.get("OPERATION");
			if (operation == null) {
				continue;
			}

			if (operation.equals("CONSTRAINTINSERTED")) {				
				saveConstraint(projectId, constraint, userInfo);

			} else if (operation.equals("CONSTRAINTREMOVED")) {
				removedConstraints.add(constraint);

			} else if (operation.equals("CONSTRAINTCHANGED")) {
				changedConstraints.add(constraint);
			}
		}
		
		// updateConstraints and removeConstraints are called only with non-empty lists, since each
		// builds an OR list of match conditions from them.
		if (changedConstraints.size() > 0) {
			updateConstraints(projectId, changedConstraints, dbType, connection, sqlLogger, userInfo);
		}
		
		if (removedConstraints.size() > 0) {
			removeConstraints(projectId, removedConstraints, connection, dbType, sqlLogger, userInfo);
		}
		} finally {
			dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Pushes scheduler state to WOTASKRELATION in four stages: copy type and lead/lag hours of
	 * linked, undeleted rows to their relations in batches of batchSize ids, create relations for
	 * rows without OBJECTID, save the constraint set's transaction, then delete flagged rows and
	 * their relations. An empty set returns before a connection is taken.
	 */
	public void commitChanges(MboRemote projectMbo, MboSetRemote constraintSet, String selectedIDs) throws RemoteException, MXException {
		int count = constraintSet.count();
		
		if (count == 0) {
			return;
		}
		
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();		
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		final MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = mxServer.getDBPlatform();
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		List<MboRemote> toBeAdded = new ArrayList<>();
		StringBuilder objectIDs = new StringBuilder();
		int processedCount = 0;
		
		try {
		// i counts from 1 so i % batchSize == 0 fires after every batchSize rows and i == count
		// after the last row.
		for (int i = 1; i <= count; i++) {
			MboRemote row = constraintSet.getMbo(i - 1);
			if (row != null) {
				if (row.isNull("OBJECTID")) {
					toBeAdded.add(row);
					continue;
				}
				
				// A null DELETED counts as not deleted; flagged rows are left out of the update
				// because executeDeleteQuery removes them and their relations later.
				boolean deleted = row.isNull("DELETED") ? false : row.getBoolean("DELETED");
				
				if (deleted == true) {
					continue;
				}
				
				processedCount++;
				// A comma goes in before every id but the first of the batch. Skipped rows (no
				// OBJECTID, or deleted) still advance i but not processedCount, so a batch can
				// be empty when it is flushed, and an empty batch is not run.
				if (processedCount > 1) {
					objectIDs.append(",");
				}
				// Ids come from getLong, so they are spliced as bare numerals without quoting.
				objectIDs.append(row.getLong("OBJECTID"));
			}
			
			if (i % batchSize == 0 || i == count) {								
				if (objectIDs.length() > 0) {
					executeUpdateQuery(projectId, userInfo, objectIDs, connection, dbType, sqlLogger);
				}

				// Reset for next batch
				objectIDs.delete(0, objectIDs.length());
				processedCount = 0;
			}
		}		
		
		// Rows without OBJECTID collected above get a relation here, and saveNewConstraints sets
		// their OBJECTID on the MBO.
		saveNewConstraints(toBeAdded);
		
		// Saving the set's transaction persists the OBJECTID values set by saveNewConstraints
		// along with any other pending changes in the set.
		constraintSet.getMXTransaction().save();
		
		// The purge runs after the transaction save and deletes flagged rows and their relations
		// for the whole project, not just rows of this set.
		executeDeleteQuery(projectId, userInfo, connection, dbType, sqlLogger);
		} finally {
			dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	public int getPageCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly) throws RemoteException, MXException {
		// Constraint set is not page-able
		return -1;
	}
	
	/**
	 * Counts the relations populateDataObjects would newly mirror, using the same FROM and WHERE
	 * clauses as its insert query, org filter and skip of mirrored ids included; it returns 0 when
	 * nothing qualifies. The connection key comes from the schedule's current user, and any
	 * failure becomes SchedulerException failedtopopulateconstraints.
	 */
	public int getRowCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly) throws RemoteException, MXException {
		MboRemote projectMbo = schedule.getProjectMbo();
		UserInfo userInfo = schedule.getCurrentUserInfo();

		DBManager dbManager = null;
		Connection connection = null;
		SKDAppService scheduler = (SKDAppService) mxServer.lookup("SCHEDULER");
		final MXLogger sqlLogger = scheduler.getSqlLogger();
		Statement stmt = null;
		
		int count = 0;
		try {
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			long startTime = 0;
			long endTime = 0;
			long timeTaken = 0;
			Object params[];
			
			StringBuffer queryBufCreate = new StringBuffer();
				
			
			String skdOrgid = projectMbo.getString("orgid");
			String orgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				//Make sure the input is safe
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
			}
				
			// count(*) replaces the insert's column list; the remaining clauses must stay in step
			// with populateDataObjects for the two numbers to agree.
			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from ");
			
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" wo, wotaskrelation wotrel, synonymdomain synd ");
			
			queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
			
			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}

			queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
			queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
			
			//only pull constraint with WOs that belong to the project
			queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			
			queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			
			
			//Ignore relations that are already in skdconstraint
			queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");
				
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			
			while (rs.next()) {
				count = rs.getInt(1);
			}
			
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
	
			// Logged under the concreate key, the one the insert step of populateDataObjects uses.
			if (sqlLogger.isInfoEnabled()) {
				params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);
			}
	
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
		}
		catch (Exception ex) {
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
		return count;		
	}
	
	/**
	 * Purges the project's flagged constraints in two committed statements: first the
	 * WOTASKRELATION rows whose ids appear as objectid on SKDCONSTRAINT rows with deleted = 1,
	 * then those SKDCONSTRAINT rows. The order matters because the first statement finds the
	 * relations through the rows the second deletes; a failure in the second leaves the first
	 * committed.
	 */
	protected void executeDeleteQuery(String projectId, UserInfo userInfo, Connection connection, int dbType, MXLogger sqlLogger) throws MXApplicationException {
		Statement stmt = null;
		
		StringBuilder queryBufDelete = new StringBuilder();
		queryBufDelete.append("delete from wotaskrelation ");
		queryBufDelete.append("where wotaskrelationid in (");
		queryBufDelete.append("select objectid from skdconstraint where skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and deleted = 1)");		
		
		try {			
			stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();	
			// On platform 2 the statement is lowercased before it runs; it holds no quoted values,
			// so only keywords and names change.
			String sql = dbType == 2 ? queryBufDelete.toString().toLowerCase() : queryBufDelete.toString();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		}
		
		queryBufDelete.delete(0, queryBufDelete.length());
		queryBufDelete.append("delete from skdconstraint ");
		queryBufDelete.append("where skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and deleted = 1");
		
		try {			
			stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();	
			String sql = dbType == 2 ? queryBufDelete.toString().toLowerCase() : queryBufDelete.toString();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		}
	}
	
	/**
	 * Copies type and lead/lag hours from the project's SKDCONSTRAINT rows to the WOTASKRELATION
	 * rows whose ids are in objectIDs, a non-empty comma list of numeric ids. Types map back to
	 * relation codes: END_START to FS, START_END to SF, END_END to FF, START_START to SS, and
	 * anything else to FS.
	 */
	protected void executeUpdateQuery(String projectId, UserInfo userInfo, StringBuilder objectIDs, Connection connection, int dbType, MXLogger sqlLogger) throws MXApplicationException {
		StringBuilder queryBufUpdate = new StringBuilder();
		
		//Copy relation type and lead/lag hours from skdconstraint back to the listed wotaskrelation rows
		if (dbType == 2) { //SQL Server			
			// SQL Server form: an update-from with an inner join to a derived table of the
			// project's constraints, matched on wotaskrelationid = objectid.
			queryBufUpdate.append("update wotaskrelation set reltype = skdcons.reltype, leadlaghours = skdcons.leadlaghours, ");
			queryBufUpdate.append("wotaskrelationid = skdcons.objectid from wotaskrelation inner join ");
			queryBufUpdate.append("(select (case when type = 'END_START' then 'FS' ");
			queryBufUpdate.append("when type = 'START_END' then 'SF' ");
			queryBufUpdate.append("when type = 'END_END' then 'FF' ");
			queryBufUpdate.append("when type = 'START_START' then 'SS' ");
			queryBufUpdate.append("else 'FS' end) as reltype, ");
			queryBufUpdate.append("leadlaghours, objectid ");
			queryBufUpdate.append("from skdconstraint where skdprojectid = ");
			queryBufUpdate.append(projectId);
			queryBufUpdate.append(") skdcons on ");
			queryBufUpdate.append("wotaskrelationid = skdcons.objectid ");
			queryBufUpdate.append("where wotaskrelationid in (");
			queryBufUpdate.append(objectIDs);
			queryBufUpdate.append(")");
		} else {				// Oracle and DB2
			// Oracle/DB2 form: a multi-column SET fed by a correlated subquery over the same
			// derived table, picking the constraint whose objectid equals the relation's id.
			queryBufUpdate.append("update wotaskrelation set (reltype, leadlaghours, wotaskrelationid) = ");
			queryBufUpdate.append("(select * from (select (case when type = 'END_START' then 'FS' ");
			queryBufUpdate.append("when type = 'START_END' then 'SF' ");
			queryBufUpdate.append("when type = 'END_END' then 'FF' ");
			queryBufUpdate.append("when type = 'START_START' then 'SS' ");
			queryBufUpdate.append("else 'FS' end) as reltype, ");
			queryBufUpdate.append("leadlaghours, objectid ");			
			queryBufUpdate.append("from skdconstraint where skdprojectid = ");
			queryBufUpdate.append(projectId);
			queryBufUpdate.append(") skdcons where skdcons.objectid = wotaskrelationid) ");
			queryBufUpdate.append("where wotaskrelationid in (");
			queryBufUpdate.append(objectIDs);
			queryBufUpdate.append(")");
		}
		
		try {			
			Statement stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();	
			String sql = dbType == 2 ? queryBufUpdate.toString().toLowerCase() : queryBufUpdate.toString();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		}
	}
	
	/**
	 * Creates a WOTASKRELATION for each given SKDCONSTRAINT row and stores the new id in that
	 * row's OBJECTID, without saving the row itself, which commitChanges does afterwards. A row is
	 * skipped when its from activity is not a WORKORDER activity of its project or its predecessor
	 * work order is not found.
	 */
	protected void saveNewConstraints(List<MboRemote> constraints) throws RemoteException, MXException {
		for (MboRemote constraint : constraints) {
			UserInfo userInfo = constraint.getUserInfo();
			String fromActivityId = constraint.getString("FROMACTIVITYID");
			String toActivityId = constraint.getString("TOACTIVITYID");
			String type = constraint.getString("TYPE");
			String relType = "FS";
			
			// An unmatched TYPE keeps the default FS; the mapping is the inverse of the one
			// populateDataObjects applies.
			if (type.equals("END_START")) {
				relType = "FS";
			} else if (type.equals("END_END")) {
				relType = "FF";
			} else if (type.equals("START_END")) {
				relType = "SF";
			} else if (type.equals("START_START")) {
				relType = "SS";
			}
			
			// Exact-match QBE on project id, object name WORKORDER and activity id finds the from
			// activity; only its REFOBJNAME is used, as the name of the MBO set holding the
			// predecessor work order.
			MboSetRemote skdActivitySet = mxServer.getMboSet("SKDACTIVITY", userInfo);
			skdActivitySet.setQbeExactMatch(true);
			long id = constraint.getLong("SKDPROJECTID");
			skdActivitySet.setQbe("SKDPROJECTID", new Long(id).toString());
			skdActivitySet.setQbe("OBJECTNAME", "WORKORDER");
			skdActivitySet.setQbe("ID", fromActivityId);
			skdActivitySet.reset();
			
			MboRemote skdActivity = skdActivitySet.getMbo(0);
			if (skdActivity == null) {
				continue;
			}
			
			String fromActivityRefObjectName = skdActivity.getString("REFOBJNAME");
	
			// Index 1 is the wonum, 2 the site and 3 the org, so WORKORDER_W_10_S1_O1 gives wonum
			// W_10 at site S1 in org O1. Only the wonum of the to activity is used, so the new
			// relation takes the predecessor's site and org.
			String[] tokens = getConstraintKeys(fromActivityId);
			String fromWonum = tokens[1];
			String fromSiteId = tokens[2];
			String fromOrgId = tokens[3];
			
			tokens = getConstraintKeys(toActivityId);
			String toWonum = tokens[1];
			
			String predRefWonum = fromWonum;
			String predWonum = fromWonum;
			String predTaskId = null;
			
			// Get from wo which is the predecessor
			MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
			woSetRemote.setQbeExactMatch(true);
			woSetRemote.setQbe("WONUM", predRefWonum);
			woSetRemote.setQbe("ORGID", fromOrgId);
			woSetRemote.setQbe("SITEID", fromSiteId);
			
			MboRemote wo = woSetRemote.getMbo(0);
			if (wo == null) {
				continue;
			}
			
			// For a task work order the relation records its parent as PREDWONUM and its TASKID as
			// PREDTASKID while PREDREFWONUM keeps the task's own wonum; otherwise both numbers
			// match and PREDTASKID stays unset.
			boolean isTask = wo.getBoolean("ISTASK");
			if (isTask) {
				predWonum = wo.getString("PARENT");
				predTaskId = wo.getString("TASKID");
			}
			
			MboSetRemote woTaskRelationSetRemote = wo.getMboSet("WOTASKRELATION");
			MboRemote woTaskRelation = woTaskRelationSetRemote.add(2L);
			woTaskRelation.setValue("WONUM", toWonum);
			woTaskRelation.setValue("PREDREFWONUM", predRefWonum);
			woTaskRelation.setValue("PREDWONUM", predWonum);
			if (predTaskId != null) {
				woTaskRelation.setValue("PREDTASKID", predTaskId);
			}
			woTaskRelation.setValue("ORGID", fromOrgId);
			woTaskRelation.setValue("SITEID", fromSiteId);
			Translate translate = mxServer.getMaximoDD().getTranslator();
			// The internal code is turned into the external RELTYPE value of domain PRECRELTYPE,
			// the reverse of the synonymdomain join populateDataObjects uses to read it.
			String externalConstraintType = translate.toExternalDefaultValue("PRECRELTYPE", relType, woTaskRelation); //non-NLS-1$
			woTaskRelation.setValue("RELTYPE", externalConstraintType);
			double leadLagHours = constraint.getDouble("LEADLAGHOURS");
			woTaskRelation.setValue("LEADLAGHOURS", leadLagHours);
			// Each relation is saved in its own transaction, so relations created before a later
			// failure stay saved.
			woTaskRelationSetRemote.getMXTransaction().save();
			constraint.setValue("OBJECTID", woTaskRelation.getUniqueIDValue(), 11L);		
		}
	}
	
	/**
	 * Writes changed constraints to SKDCONSTRAINT with one UPDATE and commit per batch of
	 * batchSize. Each change supplies a row keyed by its stored type (_SAVEDCONSTRAINTTYPE) and
	 * two activity ids, carrying new type, objectid, lead/lag hours, optimize and modified = 1.
	 * Matching on the old type lets a type change find its row, and the modified mark stops
	 * populateDataObjects from overwriting it.
	 */
	protected void updateConstraints(String projectId, List<Constraint> constraintChanges, int dbType, Connection connection, MXLogger sqlLogger, UserInfo userInfo) throws MXException, RemoteException {
		StringBuilder objectIDs = new StringBuilder();
		StringBuilder query = new StringBuilder();
		StringBuilder subSelectQuery = new StringBuilder();
		resetQueryBuffersForUpdate(query, subSelectQuery, objectIDs, dbType);
		int activityCount = 0;
		
		for (int i = 1; i <= constraintChanges.size(); i++) {
			Constraint constraint = constraintChanges.get(i - 1);
			
			// objectIDs collects match conditions such as (type = 'END_START' and fromactivityid =
			// 'A' and toactivityid = 'B') joined with or; only the Oracle/DB2 outer WHERE uses it.
			objectIDs.append("(type = '");
			objectIDs.append(sqlLiteral(constraint.get("_SAVEDCONSTRAINTTYPE")));
			objectIDs.append("' and fromactivityid = '");
			objectIDs.append(sqlLiteral(constraint.getFromActivity().getString("_idx")));
			objectIDs.append("' and toactivityid = '");
			objectIDs.append(sqlLiteral(constraint.getToActivity().getString("_idx")));
			objectIDs.append("')");
			
			activityCount++;
			// An or follows every condition except the last of a batch or of the list; with
			// batchSize 50 and 51 changes, conditions 1 to 49 get one while 50 and 51 do not.
			if (activityCount < batchSize && i < constraintChanges.size()) {
				objectIDs.append(" or ");
			}
			
			// The first entry of a batch opens the row list: a plain select on platforms other
			// than 1 and 3, or on those two an outer select naming the seven SET columns around
			// the inner union, which drops the extra oldtype column; later entries join with
			// union.
			if (activityCount == 1) {
				if (dbType != 1 && dbType != 3) {
					subSelectQuery.append("select ");
				} else {
					subSelectQuery.append("select objectid, type, fromactivityid, toactivityid, leadlaghours, optimize, modified from (select ");
				}
			} else {
				subSelectQuery.append(" union select ");
			}
			Boolean optimize =(Boolean) constraint.get("OPTIMIZE");
			// Values are inlined as literals: objectid from getObjectID, the new type, the escaped
			// activity ids, lead/lag hours, optimize as 1 only for Boolean true and 0 for false or
			// null, and the escaped stored type as oldtype.
			subSelectQuery.append(constraint.getObjectID());
			subSelectQuery.append(" objectid, '");
			subSelectQuery.append(constraint.getTypeForPersistence());
			subSelectQuery.append("' type, '");
			subSelectQuery.append(sqlLiteral(constraint.getFromActivity().getString("_idx")));
			subSelectQuery.append("' fromactivityid, '");
			subSelectQuery.append(sqlLiteral(constraint.getToActivity().getString("_idx")));
			subSelectQuery.append("' toactivityid, ");
			// The value is appended through string conversion, so a null lead/lag becomes the SQL
			// word null.
			subSelectQuery.append(constraint.get("LEADLAGHOURS"));
			subSelectQuery.append(" leadlaghours, ");
			subSelectQuery.append(optimize != null && optimize.booleanValue() == true ? "1" : "0");
			subSelectQuery.append(" optimize, '");
			subSelectQuery.append(sqlLiteral(constraint.get("_SAVEDCONSTRAINTTYPE")));
			subSelectQuery.append("' oldtype");
			
			// Platform 1 selects from dual and platform 3 from sysibm.sysdummy1, each row adding
			// modified = 1; other platforms get rows with no FROM and no modified column, since
			// their SET list sets modified itself.
			if (dbType == 1) {
				subSelectQuery.append(", 1 modified from dual");
			} else if (dbType == 3) {
				subSelectQuery.append(", 1 modified from sysibm.sysdummy1");
			}
			
			if (i % batchSize == 0 || i == constraintChanges.size()) {								
				// Execute query
				try {					
					subSelectQuery.append(") updconst ");
					// SQL Server closes the derived table as updconst and joins it to
					// skdconstraint on both activity ids and type = oldtype, limited to the
					// project.
					if (dbType == 2) { //SQL Server
						subSelectQuery.append("on skdconstraint.fromactivityid = updconst.fromactivityid and ");
						subSelectQuery.append("skdconstraint.toactivityid = updconst.toactivityid and ");
						subSelectQuery.append("skdconstraint.type = updconst.oldtype where skdprojectid = ");
						subSelectQuery.append(projectId);
					} else {
						// Oracle/DB2 close the union as updconst, correlate it with the target row
						// on the activity ids and old type inside the row subquery, and limit the
						// updated rows with the objectIDs conditions so rows with no matching
						// change are not set to null.
						subSelectQuery.append("where updconst.fromactivityid = skdconstraint.fromactivityid and ");
						subSelectQuery.append("updconst.toactivityid = skdconstraint.toactivityid and ");
						subSelectQuery.append("updconst.oldtype = skdconstraint.type and skdprojectid = ");
						subSelectQuery.append(projectId);
						subSelectQuery.append(") where skdprojectid = ");
						subSelectQuery.append(projectId);
						subSelectQuery.append(" and (");
						subSelectQuery.append(objectIDs);
						subSelectQuery.append(")");
					}
					
					query.append(subSelectQuery.toString());
					Statement stmt = connection.createStatement();					
					long startTime = System.currentTimeMillis();					
					// On platform 2 the statement is lowercased before it runs, quoted values
					// included; the log gets the original text.
					String sql = dbType == 2 ? query.toString().toLowerCase() : query.toString();										
					int rowsUpdated = stmt.executeUpdate(sql);
					long endTime = System.currentTimeMillis();
					long timeTaken = endTime - startTime;					
					if (sqlLogger.isInfoEnabled()) {
						Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rowsUpdated };
						SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
					}					
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, query.toString());
					stmt.close();
					stmt = null;
					connection.commit();
					
					// Reset for next page of updates
					activityCount = 0;
					resetQueryBuffersForUpdate(query, subSelectQuery, objectIDs, dbType);				
				} catch (SQLException e) {
					e.printStackTrace();
					throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
				}	
			}
		}
	}
	
	/**
	 * Conditions use the new type from getTypeForPersistence and the escaped activity ids, so a
	 * row matches only if its stored type equals that value. Flagged rows drop out of
	 * loadDataObjects results and are purged with their relations by executeDeleteQuery during
	 * commitChanges.
	 */
	protected void removeConstraints(String projectId, List<Constraint> constraints, Connection connection, int dbType, MXLogger sqlLogger, UserInfo userInfo) throws MXException {
		// Removed constraints are only flagged as deleted here
		StringBuilder queryBufDelete = new StringBuilder();
		queryBufDelete.append("update skdconstraint set deleted = 1 where skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and (");
		// size counts down so or goes between conditions but not after the last; with three
		// constraints it follows the first two.
		int size = constraints.size();
		for (Constraint constraint : constraints) {
			queryBufDelete.append("(type = '");
			queryBufDelete.append(constraint.getTypeForPersistence());
			queryBufDelete.append("' and fromactivityid = '");
			queryBufDelete.append(sqlLiteral(constraint.getFromActivity().getString("_idx")));
			queryBufDelete.append("' and toactivityid = '");
			queryBufDelete.append(sqlLiteral(constraint.getToActivity().getString("_idx")));
			queryBufDelete.append("')");
			if (size - 1 > 0) {
				queryBufDelete.append(" or ");
			}			
			size--;
		}
		queryBufDelete.append(")");
		
		try {
			Statement stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();
			String sql = dbType == 2 ? queryBufDelete.toString().toLowerCase() : queryBufDelete.toString();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		}
	}
	
	/**
	 * Inserts one constraint through the MBO layer unless a match exists on project, both activity
	 * ids, object and reference names WOTASKRELATION, persisted type, and OBJECTID when set. A
	 * match is only undeleted if flagged and otherwise left as is. A new row gets lead/lag 0 and
	 * optimize true when those are null, and is saved and committed before the set closes.
	 */
	protected void saveConstraint(String projectId, Constraint constraint, UserInfo userInfo) throws MXException, RemoteException {
		MboSetRemote skdConstraintSet = mxServer.getMboSet("SKDCONSTRAINT", userInfo);
		skdConstraintSet.setQbeExactMatch(true);
		skdConstraintSet.setQbe("SKDPROJECTID", projectId);
		skdConstraintSet.setQbe("FROMACTIVITYID", (String) constraint.getFromActivity().get("_idx"));
		skdConstraintSet.setQbe("TOACTIVITYID", (String) constraint.getToActivity().get("_idx"));
		skdConstraintSet.setQbe("OBJECTNAME", "WOTASKRELATION");
		skdConstraintSet.setQbe("REFOBJNAME", "WOTASKRELATION");
		skdConstraintSet.setQbe("TYPE", constraint.getTypeForPersistence());
		
		// Without an object id the lookup ignores OBJECTID, so any row with the same ends and type
		// counts as existing, linked or not.
		if (constraint.getObjectID() != null) {
			skdConstraintSet.setQbe("OBJECTID", constraint.getObjectID() + "");
		}
		skdConstraintSet.reset();
		MboRemote skdConstraint = skdConstraintSet.getMbo(0);			
		
		// A found row flagged DELETED is undeleted and saved, so a removal recorded by
		// removeConstraints is reversed before executeDeleteQuery can purge it.
		if (skdConstraint != null) {
			if (skdConstraint.getBoolean("DELETED") == true) {
				skdConstraint.setValue("DELETED", false, 11L);
				skdConstraintSet.save();
			}
			// an existing constraint is only undeleted, never re-added or updated
			Log.debug("Constraint from {} to {} already exists in project {} with OBJECTNAME {} and REF {} and TYPE {}, will not re-add or update", new Object[] { constraint.getFromActivity().get("_idx"), constraint.getToActivity().get("_idx"), projectId, (String) constraint.get("_OBJECTNAME"), (String) constraint.get("_REFOBJECTNAME"), (String) constraint.get("_SAVEDCONSTRAINTTYPE") });
			return; 
		} else {
			//reset the qbe of the constraint set
			skdConstraintSet.resetQbe();
			skdConstraintSet.reset();
			skdConstraint = skdConstraintSet.add();		
			skdConstraint.setValue("TYPE", constraint.getTypeForPersistence(), 2L);
			skdConstraint.setValue("SKDPROJECTID", projectId, 2L);
			skdConstraint.setValue("OBJECTNAME", "WOTASKRELATION", 2L);
			skdConstraint.setValue("REFOBJNAME", "WOTASKRELATION", 2L);			
			skdConstraint.setValue("FROMACTIVITYID", (String) constraint.getFromActivity().get("_idx"), 2L);
			skdConstraint.setValue("TOACTIVITYID", (String) constraint.getToActivity().get("_idx"), 2L);
			Double leadLagHours = (Double) constraint.get("LEADLAGHOURS");
			
			if (leadLagHours == null) {
				skdConstraint.setValue("LEADLAGHOURS", 0, 2L);
			} else {
				skdConstraint.setValue("LEADLAGHOURS", leadLagHours.doubleValue(), 2L);
			}
			
			Boolean optimize = (Boolean) constraint.get("OPTIMIZE");
			if (optimize == null) {
				skdConstraint.setValue("OPTIMIZE", true, 2L);
			} else {
				skdConstraint.setValue("OPTIMIZE", optimize.booleanValue(), 2L);
			}
			
			// MODIFIED true keeps populateDataObjects from refreshing or retyping the row, and
			// with no OBJECTID the row stays unlinked until commitChanges creates a relation for
			// it.
			skdConstraint.setValue("MODIFIED", true, 2L);
			skdConstraint.setValue("INITIALIZED", true, 2L);
			
			// The set save writes the row and the transaction save commits it; the set is then
			// closed since it exists only for this call.
			skdConstraintSet.save();
			skdConstraintSet.getMXTransaction().save();
			skdConstraintSet.close();
			Log.debug("Constraint Inserted {}", new Object[] { constraint });
		}
	}
	
	/**
	 * Empties all three buffers and seeds query with the UPDATE head: on SQL Server a SET list
	 * from updconst with modified = 1 and an opening inner join, on Oracle/DB2 the seven-column
	 * row SET and an open parenthesis that updateConstraints closes with its correlation clause.
	 */
	private void resetQueryBuffersForUpdate(StringBuilder query, StringBuilder subSelectQuery, StringBuilder objectIDs, int dbType) {
		query.delete(0, query.length());
		subSelectQuery.delete(0, subSelectQuery.length());
		objectIDs.delete(0, objectIDs.length());
		query.append("update skdconstraint set ");
		if (dbType == 2) { //SQL Server
			query.append("type = updconst.type, fromactivityid = updconst.fromactivityid, toactivityid = updconst.toactivityid, ");
			query.append("leadlaghours = updconst.leadlaghours, optimize = updconst.optimize, modified = 1 ");
			query.append("from skdconstraint inner join (");
		} else {				// Oracle and DB2
			query.append("(objectid, type, fromactivityid, toactivityid, leadlaghours, optimize, modified) = (");
		}
	}
	
	// Escapes a value for use inside a quoted SQL literal; null stays null
	private static String sqlLiteral(Object value) {
		return value == null ? null : SqlFormat.getSQLString(value.toString());
	}
	
	/**
	 * Splits an activity id of the form object_wonum_siteid_orgid into object, wonum, site and
	 * org. The first token is the object name and the last two are org and site, so underscores
	 * inside the wonum survive: WORKORDER_W_10_S1_O1 gives WORKORDER, W_10, S1 and O1. Underscores
	 * in site or org shift the split, and fewer than two tokens make tokens.get throw
	 * IndexOutOfBoundsException.
	 */
	private String[] getConstraintKeys(String activityId) {
		ArrayList<String> tokens = new ArrayList<>();
		// StringTokenizer returns no empty tokens, so doubled, leading or trailing underscores are
		// dropped before counting.
		StringTokenizer tokenizer = new StringTokenizer(activityId, "_");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			tokens.add(token);
		}
		
		int tokenCount = tokens.size();
		String orgId = tokens.get(tokenCount - 1);
		String siteId = tokens.get(tokenCount - 2);
		
		StringBuffer buf = new StringBuffer();
		// Tokens 1 to tokenCount - 3 are rejoined with underscores to rebuild the wonum; with
		// exactly three tokens the wonum is empty.
		for (int i = 1; i <= tokenCount - 3; i++) {
			if (buf.length() > 0) {
				buf.append("_");
			}
			buf.append(tokens.get(i));
		}
		String wonum = buf.toString();
		
		String objectName = tokens.get(0);

		String[] tokenValues = new String[4];
		tokenValues[0] = objectName;
		tokenValues[1] = wonum;
		tokenValues[2] = siteId;
		tokenValues[3] = orgId;
		return tokenValues;
	}
}
