/*
 * Keeps the scheduler's SKDCONSTRAINT rows for one scheduling project in step with work order
 * precedence links (WOTASKRELATION), and writes scheduler-side constraint edits back to those
 * links. constraintRecordCount and populateConstraints build raw SQL from the project returned by
 * getProjectMbo() and run it on a pooled connection. The sync runs in order: refresh changed rows,
 * retype, insert new links, then optionally delete orphans, with a commit after each statement.
 * populateConstraintPropertyDetails then copies mapped columns from the source tables onto those
 * rows. applyConstraintChange works in the other direction through MBO sets: it resolves both
 * SKDACTIVITY ends to work orders, then deletes, updates or adds the matching WOTASKRELATION
 * record.
 */
package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.service.AbstractConstraintDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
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

/**
 * The SQL methods read the project through getProjectMbo(), the user through getUserInfo() and the
 * object name through getObjectName(). Each borrows a connection by the user's connection key and
 * returns it in its finally block.
 */
public class WOConstraintDataManager extends AbstractConstraintDataManager {
	
	/**
	 * Empty body: no per-constraint setup is done for work order constraints.
	 */
	public void initializeConstraint(MXConstraint constraint, String objectName, MboRemote mboObject)
	throws SchedulerException {}
	
	public void loadConstraint(MXConstraint constraint, String objectName, MboRemote mboObject)
	throws SchedulerException {}
	
	/**
	 * Counts the WOTASKRELATION rows that populateConstraints would insert, because the FROM and
	 * WHERE clauses below repeat its insert query under count(*). Returns 0 without opening a
	 * connection when USEWITH is outside the accepted set. Any error, SQL or otherwise, is
	 * rethrown as SchedulerException 'failedtopopulateconstraints'.
	 */
	public int constraintRecordCount(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException {
		
		int count=0;
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		
		try {	
			// The project's unique id is written into every subquery below as a bare numeric
			// literal.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			String useWith = getProjectMbo().getString("USEWITH");
			
			// A null USEWITH is accepted along with the four listed values; any other value skips
			// all work, so the method returns 0.
			if (useWith == null || useWith.equals("GRPASSIGN") || useWith.equals("SCHEDULER") || useWith.equals("RLASSIGN") || useWith.equals("SCHEDACM")) {	
				MXServer mxServer = MXServer.getMXServer();	
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				StringBuffer queryBufCreate = new StringBuffer();	
				
				String skdOrgid = getProjectMbo().getString("orgid");
				String orgQuery = null;
								
				// The org filter is added only for a non-blank orgid, quoted through
				// SqlFormat.getSQLString before being inlined. For example, orgid O1 gives " and
				// wo.orgid = 'O1' and wo.orgid = wotrel.orgid ".
				if (skdOrgid != null && skdOrgid.trim().length() > 0) {
					skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
					orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
				}
				
				queryBufCreate.append("select count(*) ");		
				queryBufCreate.append("from ");
				queryBufCreate.append(" ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" ");
				
				// Joining synonymdomain on PRECRELTYPE keeps only relations whose reltype is one
				// of that domain's values.
				queryBufCreate.append(" wo, wotaskrelation wotrel, synonymdomain synd ");		

				queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
				if (orgQuery != null) {
					queryBufCreate.append(orgQuery);
				}
				queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
				queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
				// Both ends must be activities of this project. predwonum and predrefwonum must
				// each name a work order at the same site whose workorderid is an SKDACTIVITY
				// objectid for this project with objectname WORKORDER.
				queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" where siteid=wo.siteid ");
				queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and objectid=workorder.workorderid) ) ");
				 
				queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" where siteid=wo.siteid ");
				queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and objectid=workorder.workorderid) ) ");
				 
				// Relations already loaded as constraints are excluded, so the count covers only
				// new links. The "objectid is not null" guard matters because a NULL inside NOT IN
				// would make the test match no rows at all.
				queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
				queryBufCreate.append(projectId);	
				queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");	
				
				stmt = connection.createStatement();
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());	
				}
				
				long startTime = System.currentTimeMillis();	
				ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
				
				// count(*) returns a single row, so the loop reads just that one value.
				while ( rs.next() ) {
					count = rs.getInt(1);
				}
				
				long endTime = System.currentTimeMillis();	
				long timeTaken = endTime - startTime;
				
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
					projectId, timeTaken, count };
					// The "concreate" message gets user, database session id, project, elapsed
					// milliseconds and the count, in that order.
					SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);		
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
				
			}
		} catch(Exception ex) {
			throw new SchedulerException("failedtopopulateconstraints", ex);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			// The connection is handed back by connection key rather than closed, whether or not
			// the query succeeded.
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
		
		return count;
	}
	
	/**
	 * Synchronises the project's SKDCONSTRAINT rows with WOTASKRELATION in up to four steps, each
	 * committed separately: refresh changed rows, reset types, insert new relations, and delete
	 * orphans unless preserveskddata is set. Because every step commits, a failure rolls back only
	 * the step in progress and leaves earlier steps applied.
	 */
	public void populateConstraints(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException {
		
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmtConType[] = null;
		
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			String useWith = getProjectMbo().getString("USEWITH");
			
			if (useWith == null || useWith.equals("GRPASSIGN") || useWith.equals("SCHEDULER") || useWith.equals("RLASSIGN") || useWith.equals("SCHEDACM")) {	
				
				// Read before any SQL runs; it decides whether the orphan delete at the end runs
				// at all.
				boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
				MXServer mxServer = MXServer.getMXServer();	
				int dbType = mxServer.getDBPlatform();	
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				// '||' is used on every platform except 2, for both the insert's activity ids and
				// the other branch of the refresh.
				String STRING_CONCATENATION_CHAR = "||";	
				StringBuffer queryBufCreate = new StringBuffer();
				
				// platform 2 uses '+' for string concatenation
				if (dbType == 2) {
					STRING_CONCATENATION_CHAR = "+";
				}
				
				String skdOrgid = getProjectMbo().getString("orgid");
				String orgQuery = null;
				 
				if (skdOrgid != null && skdOrgid.trim().length() > 0) {
					skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
					orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
				}
				// Each new constraint starts with initialized 0 and stores the relation's id and
				// rowstamp. The refresh step later compares that rowstamp to detect edits to the
				// relation.
				queryBufCreate.append("insert into skdconstraint (initialized, type, fromactivityid, toactivityid, skdprojectid, objectid, objrowstamp, objectname, refobjname, optimize) ");
				queryBufCreate.append("select 0, ");
				// synd.maxvalue holds the internal code: FS, SF, FF and SS become END_START,
				// START_END, END_END and START_START. Any other code falls back to END_START.
				queryBufCreate.append("(case when synd.maxvalue = 'FS' then 'END_START' ");
				queryBufCreate.append("when synd.maxvalue = 'SF' then 'START_END' ");
				queryBufCreate.append("when synd.maxvalue = 'FF' then 'END_END' ");
				queryBufCreate.append("when synd.maxvalue = 'SS' then 'START_START' ");				
				queryBufCreate.append("else 'END_START' end) as constrainttype, ");
				// Activity ids are built as WORKORDER_<wonum>_<siteid>_<orgid>, the form later
				// compared with SKDACTIVITY.id in the delete step. For example, predrefwonum 1001
				// at site S1 in org O1 gives WORKORDER_1001_S1_O1 for the from end, and
				// wotrel.wonum gives the to end.
				queryBufCreate.append("('");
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
				queryBufCreate.append("('");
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
				// objectname and refobjname are both set to WOTASKRELATION;
				// populateConstraintPropertyDetails selects rows by refobjname.
				queryBufCreate.append(", wotrel.wotaskrelationid, wotrel.rowstamp, 'WOTASKRELATION', 'WOTASKRELATION', wotrel.optimize ");
				
				queryBufCreate.append("from ");
				queryBufCreate.append(" ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" ");
				
				queryBufCreate.append(" wo, wotaskrelation wotrel, synonymdomain synd ");		

				// From here the WHERE clause is identical to constraintRecordCount's, so that
				// count predicts how many rows this insert adds.
				queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
				if (orgQuery != null) {
					queryBufCreate.append(orgQuery);
				}
				queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
				queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
				queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" where siteid=wo.siteid ");
				queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and objectid=workorder.workorderid) ) ");
				 
				queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from ");
				queryBufCreate.append("workorder");
				queryBufCreate.append(" where siteid=wo.siteid ");
				queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and objectid=workorder.workorderid) ) ");
				 
				queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
				queryBufCreate.append(projectId);	
				queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");	
				
				
				// Refreshes constraints whose source relation's rowstamp has changed, recomputing
				// objectid, objrowstamp and both activity ids. Rows whose modified flag is set
				// (non-null and non-zero) are left untouched.
				StringBuffer queryBufChange = new StringBuffer();

				// Platform 2 gets UPDATE ... FROM with an inner join. Other platforms get a
				// correlated row-value subquery, guarded by EXISTS so that only rows with a
				// matching relation are assigned and none are set to null.
				if (dbType == 2) {
					queryBufChange.append("update skdconstraint  ");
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
					queryBufChange.append(" and objectname = 'WOTASKRELATION'  and (modified is null or modified = 0) ");
					queryBufChange.append(" and skdconstraint.objrowstamp <> wotaskrelation.rowstamp ");
					queryBufChange.append(" and skdconstraint.objectid is not null ");
				} else {
					queryBufChange.append("update skdconstraint y1 ");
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
					queryBufChange.append(" and objectname = 'WOTASKRELATION'  and (modified is null or modified = 0) ");
					queryBufChange.append(" and exists (select 1 from wotaskrelation where wotaskrelationid = y1.objectid and rowstamp <> y1.objrowstamp) ");
					queryBufChange.append(" and y1.objectid is not null ");	
				}
				stmt = connection.createStatement();
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufChange.toString());	
				}
				
				long startTime = System.currentTimeMillis();
				// The refresh runs before the insert. The insert's NOT IN then skips every
				// relation already present, whether or not it was just refreshed.
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
				long endTime = System.currentTimeMillis();	
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
					projectId, timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "conupdate", params);		
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
					
				// Each statement is closed and nulled right after use so the finally block won't
				// close it again. Each step is committed on its own.
				stmt.close();
				stmt = null;
				connection.commit();
								
				// Pairs of scheduler type and internal PRECRELTYPE code. One UPDATE per pair sets
				// that type on project constraints whose relation's reltype is a domain value with
				// that code.
				String constraintTypes[][] = {
						{"END_START", "FS"},
						{"START_END", "SF"},
						{"END_END", "FF"},
						{"START_START", "SS"}
				};
				stmtConType = new Statement[constraintTypes.length];
				for(int i=0;i<constraintTypes.length;i++) {
					StringBuffer updateConTypeQryBuf = new StringBuffer();
					updateConTypeQryBuf.append("update skdconstraint  set type = '");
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
					// Constraints flagged as modified keep whatever type they already have.
					updateConTypeQryBuf.append(" and (modified is null or modified = 0) ");
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(updateConTypeQryBuf.toString());	
					}
					stmtConType[i] = connection.createStatement();
					startTime = System.currentTimeMillis();	
					noOfRecordsUpdated = stmtConType[i].executeUpdate(updateConTypeQryBuf.toString());
					endTime = System.currentTimeMillis();	
					timeTaken = endTime - startTime;
					if (sqlLogger.isInfoEnabled()) {
						Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
						projectId, constraintTypes[i][0], timeTaken, noOfRecordsUpdated };
						SKDAppService.logDebugStatementForInfo(sqlLogger, "contypeupdate", params);		
					}
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, updateConTypeQryBuf.toString());
				
					stmtConType[i].close();
					stmtConType[i] = null;
					// Each of the four type updates commits before the next one is built.
					connection.commit();
				}
				

				// The insert comes after the refresh and retyping. It adds only relations not yet
				// in skdconstraint, with their type set directly by the CASE expression.
				stmt2 = connection.createStatement();
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());	
				}
				
				startTime = System.currentTimeMillis();	
				int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
				endTime = System.currentTimeMillis();	
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
					projectId, timeTaken, noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);		
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
				
				stmt2.close();
				stmt2 = null;
				connection.commit();
				
				
				// Orphan cleanup runs only when the project does not preserve scheduler data. A
				// row matching getObjectName() is deleted in three cases: its relation no longer
				// links a project work order at the from end to one at the to end; its
				// fromactivityid is not one of this project's activities; or its toactivityid is
				// not one of them.
				if (!preserveSkdData) {
					StringBuffer queryBufDelete = new StringBuffer();	
					
					queryBufDelete.append("delete from skdconstraint ");
					queryBufDelete.append("where (skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and objectname = '");
					queryBufDelete.append(objectName);
					queryBufDelete.append("' and objectid is not null ");
					
					// This first branch applies only to rows with an objectid; rows without one
					// can still be removed by the two activity-existence branches.
					queryBufDelete.append("and not exists ( ");
					queryBufDelete.append("select wtrel.wotaskrelationid ");
					queryBufDelete.append("from wotaskrelation wtrel ");
					queryBufDelete.append("where wtrel.wotaskrelationid = skdconstraint.objectid and wtrel.predrefwonum in (select wonum from ");
					queryBufDelete.append(" workorder ");
					queryBufDelete.append(", skdactivity act where ");
					queryBufDelete.append("workorderid = act.objectid and act.skdprojectid =  ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" " );
					queryBufDelete.append(" and act.objectname = '");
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
					// Second case: the from end no longer matches any SKDACTIVITY id in this
					// project.
					queryBufDelete.append(" or (");
					
					queryBufDelete.append("skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and objectname = '");
					queryBufDelete.append(objectName);
					queryBufDelete.append("'");
					queryBufDelete.append(" and not exists (select id from skdactivity act where act.id = skdconstraint.fromactivityid and act.skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append("))");
					
					// Third case: the to end no longer matches any SKDACTIVITY id in this project.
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
					int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
					endTime = System.currentTimeMillis();	
					timeTaken = endTime - startTime;	
					if (sqlLogger.isInfoEnabled()) {
						Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
						projectId, timeTaken, noOfRecordsDeleted };
						SKDAppService.logDebugStatementForInfo(sqlLogger, "condelete", params);		
					}
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
					
					stmt1.close();
					stmt1 = null;
					// Unlike the other steps, this delete ignores the modified flag.
					connection.commit();
				}
			}
		} catch(Exception ex) {
			try {
				// Rollback undoes only the statement not yet committed; steps committed earlier
				// stay in place.
				if (connection != null) connection.rollback();
			} catch (Exception e) {}
			throw new SchedulerException("failedtopopulateconstraints", ex);
		} finally {			
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			try {
				if (stmt1 != null) stmt1.close();
			} catch (Exception e) {}
			try {
				if (stmt2 != null) stmt2.close();
			} catch (Exception e) {}
			// stmtConType is still null if the failure happened before the type loop; its slots
			// are nulled once each statement closes.
			if (stmtConType != null) {
				for(int i =0; i<stmtConType.length;i++) {
					try {
						if (stmtConType[i] != null) stmtConType[i].close();
					} catch (Exception e) {}
				}
			}
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Copies mapped columns from each source object onto the project's SKDCONSTRAINT rows. It runs
	 * one UPDATE and one commit per object name returned by getAllSameAsObjectNames for
	 * SKDCONSTRAINT and the current object. Rows flagged as modified are not overwritten. Errors
	 * become SchedulerException 'failedtopopulateconprops'.
	 */
	public void populateConstraintPropertyDetails() throws SchedulerException {
		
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
			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDCONSTRAINT", objectName);
			
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext()) {
				
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				// The object's table name is what appears in the SQL, while the object name itself
				// is matched against refobjname.
				String sameAsEntityName = msInfo.getEntityName();

				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDCONSTRAINT", sameAsObjectName);
				
				MboSetInfo constraintSetInfo = dd.getMboSetInfo("SKDCONSTRAINT");
				
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
				
				// i counts only attributes actually added, so a separator goes before every column
				// except the first one that is included.
				int i = 0;
				Iterator keyIterator = actPropInfoMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String propertyName = (String) keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
					
					// A property is used only if it names an SKDCONSTRAINT attribute that exists
					// in the SKDCONSTRAINT definition; all others are skipped silently.
					if (skdAttrName != null) {
						MboValueInfo attrInfo = constraintSetInfo.getAttribute(skdAttrName);
						if (attrInfo != null) {
							// Platform 2 builds "skdconstraint.col = table.attr" pairs for UPDATE
							// ... FROM. Other platforms build two parallel lists for a row-value
							// assignment. Both lists are filled in one pass over the HashMap, so
							// their positions line up even though the map order is arbitrary.
							if (dbType == 2) {
								if (i > 0) {
									attrBuf.append(", ");
								}
								attrBuf.append("skdconstraint.");
								attrBuf.append(skdAttrName.toLowerCase());
								attrBuf.append(" = ");
								attrBuf.append(sameAsEntityName.toLowerCase());
								attrBuf.append(".");
								attrBuf.append(attrName.toLowerCase());
							} else {
								if (i > 0) {
									skdAttrBuf.append(", ");
									attrBuf.append(", ");
								}
								skdAttrBuf.append(skdAttrName.toLowerCase());
								attrBuf.append(attrName.toLowerCase());
							}
							i++;
						}
					}
				}
				
				// An object with no usable attribute produces no statement; in either branch
				// attrBuf gets text as soon as one attribute is added.
				if (attrBuf.length() == 0) {
					continue;
				}
				
				StringBuffer queryBufUpdate = new StringBuffer();
				// For example, on platform 2 with table wotaskrelation and one mapping
				// leadlaghours, the statement is: update skdconstraint set
				// skdconstraint.leadlaghours = wotaskrelation.leadlaghours from wotaskrelation
				// where wotaskrelation.wotaskrelationid = objectid and skdprojectid = <id> ... The
				// join requires that table to have a wotaskrelationid column.
				if (dbType == 2) {
					queryBufUpdate.append("update skdconstraint set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".wotaskrelationid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'  and (modified = 0 or modified is null)");
				} else {
					// The subquery is correlated through objectid. Under standard SQL row-value
					// assignment, a constraint with no matching source row gets its mapped columns
					// set to null.
					queryBufUpdate.append("update skdconstraint set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where wotaskrelationid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("' and (modified = 0 or modified is null)");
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
					Object params[] = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
					projectId, timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "conpropupdate", params);		
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				
				stmt.close();
				stmt = null;
				// Each object name's update is committed before the next one is built.
				connection.commit();
			}
    	} catch(Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception e) {}
			throw new SchedulerException("failedtopopulateconprops", ex);
    	} finally {			
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Walks the rows already loaded in the set and keeps the objectids of those accepted by
	 * keepSKDActivityInSet. It then requeries the same set object and returns it. For example,
	 * rows with objectids 7 and 9 where only 9 passes give the where clause "objectid in (9)".
	 */
	private MboSetRemote resetSKDActivitySet(MboSetRemote skdActivitySet, String ids) throws RemoteException, MXException {
		/*
		 * Restricts the activity set to the activities kept by keepSKDActivityInSet.
		 */
		String comma = "";
		String where = "";
		
		MboRemote skdActivityMbo;
		for (int i = 0; (skdActivityMbo = skdActivitySet.getMbo(i)) != null; i++) {
			if (keepSKDActivityInSet(skdActivityMbo, ids)) {
				where += comma + skdActivityMbo.getLong("objectid");
				comma = ",";
			}
		}
		
		// If no row passes, the always-false "1=2" empties the set, so the caller's getMbo(0)
		// returns null.
		if (where.length() == 0) {
			skdActivitySet.setWhere("1=2");
		} else {
			skdActivitySet.setWhere("objectid in (" + where + ")");
		}
		skdActivitySet.reset();
		
		return skdActivitySet;
	}
	
	private boolean keepSKDActivityInSet(MboRemote skdActivityMbo, String ids) throws RemoteException, MXException {
		/*
		 * Keeps the activity if its work order, or one of the work order's parents, is in the comma separated ids.
		 */
		
		boolean keep = false;
		// ids is split on commas and each entry compared as an exact string with no trimming. For
		// example, "101,205" matches objectid 205, but "101, 205" yields " 205", which does not.
		String[] woId = ids.split(",");
		
		for (int j = 0; j<woId.length; j++) {
			if (Long.toString(skdActivityMbo.getLong("objectid")).equals(woId[j])) {
				return true;
			}
		}
		
		// With no direct match, the activity's work order is fetched through the workorder
		// relationship, and each record in its wo_parent set is checked by unique id. For example,
		// with ids "101,205", a task whose parent has unique id 101 is kept.
		MboRemote woMbo = skdActivityMbo.getMboSet("workorder").getMbo(0);
		MboSetRemote woParentSet = woMbo.getMboSet("wo_parent");
		MboRemote woParentMbo;
		
		for (int i = 0; (woParentMbo = woParentSet.getMbo(i)) != null; i++) {
			for (int j = 0; j<woId.length; j++) {
				if (Long.toString(woParentMbo.getUniqueIDValue()).equals(woId[j])) {
					 keep = true;
					 break;
				}
			}
			if (keep) {
				return keep;
			}
		}
		return keep;
	}
	

	/**
	 * Applies a constraint edit with no restriction on which activity may be the successor end.
	 */
	public void applyConstraintChange (MboRemote constraint, MXTransaction txn) throws SchedulerException { 
		applyConstraintChange(constraint, "", txn);
	}
	
	
	/**
	 * Writes one scheduler constraint back to WOTASKRELATION through MBO sets. A non-null OBJECTID
	 * with DELETED true deletes the relation; a non-null OBJECTID otherwise updates its type and
	 * lead/lag; a null OBJECTID adds a new relation. A missing activity, work order or relation
	 * makes the method return with no change and no error.
	 */
	public void applyConstraintChange(MboRemote constraint, String ids, MXTransaction txn) throws SchedulerException {
		
		UserInfo userInfo = getUserInfo();
		String objectName = getObjectName();
		
		
		// Does nothing unless the manager's object name is WOTASKRELATION, compared without regard
		// to case.
		if (!objectName.equalsIgnoreCase("WOTASKRELATION")) {
			return;
		}
		
		try {
			MXServer mxServer = MXServer.getMXServer();		
			
			String fromActivityId = constraint.getString("FROMACTIVITYID");	
			String toActivityId = constraint.getString("TOACTIVITYID");
			String type = constraint.getString("TYPE");
			// Maps the scheduler type back to its internal PRECRELTYPE code, the reverse of the
			// CASE in populateConstraints; an unrecognised type stays FS.
			String relType = "FS";
			if (type.equals("END_START")) {
				relType = "FS";
			} else if (type.equals("END_END")) {
				relType = "FF";
			} else if (type.equals("START_END")) {
				relType = "SF";
			} else if (type.equals("START_START")) {
				relType = "SS";
			}
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			MboSetRemote skdActivitySet = mxServer.getMboSet("SKDACTIVITY",userInfo);
			// Exact-match QBE on project id, WORKORDER and the from activity id finds the
			// predecessor's activity.
			skdActivitySet.setQbeExactMatch(true);
			long id = constraint.getLong("SKDPROJECTID");
			skdActivitySet.setQbe("SKDPROJECTID", new Long(id).toString());
			skdActivitySet.setQbe("OBJECTNAME", "WORKORDER");
			skdActivitySet.setQbe("ID", fromActivityId);
			skdActivitySet.reset();
			
			MboRemote fromSkdActivity = skdActivitySet.getMbo(0);
			if (fromSkdActivity == null) {
				return;
			}
			String fromActivityRefObjectName = fromSkdActivity.getString("REFOBJNAME");
			
			// The same set is requeried with only ID changed, so the project and object name
			// filters still apply to the successor lookup.
			skdActivitySet.setQbe("ID", toActivityId);
			skdActivitySet.reset();
			// When ids is given, the successor survives only if its work order or one of that work
			// order's parents is listed; otherwise the set comes back empty and the method returns
			// just below.
			if (ids.length() > 0) {
				skdActivitySet = resetSKDActivitySet(skdActivitySet, ids);
			}
			MboRemote toSkdActivity = skdActivitySet.getMbo(0);
			if (toSkdActivity == null) {
				return;
			}
			String toActivityRefObjectName = toSkdActivity.getString("REFOBJNAME");
				
			// An existing OBJECTID means the constraint has a source relation, which is either
			// deleted or updated here.
			if (!constraint.isNull("OBJECTID")) {
				
				boolean deleted = false;		
				
				if (!constraint.isNull("DELETED")) {
					deleted = constraint.getBoolean("DELETED");
				}
			
				
				if (deleted) {
				
					// Each activity's work order is loaded from the object named by that
					// activity's REFOBJNAME, matched on WORKORDERID equal to the activity's
					// OBJECTID.
					MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
					woSetRemote.setQbeExactMatch(true);
					woSetRemote.setQbe("WORKORDERID", fromSkdActivity.getString("OBJECTID"));
					MboRemote wo = woSetRemote.getMbo(0);
					if (wo == null) {
						return;
					}
					String fromWonum = wo.getString("WONUM");
					MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
					woSetRemote1.setQbeExactMatch(true);
					woSetRemote1.setQbe("WORKORDERID", toSkdActivity.getString("OBJECTID"));
					MboRemote wo1 = woSetRemote1.getMbo(0);
					if (wo1 == null) {
						return;
					}
					
					String toWonum = wo1.getString("WONUM");
					String predRefWonum = fromWonum;	
			
					MboSetRemote woTaskRelationSetRemote = null;
					// The relation is looked up in the successor's WOTASKRELATION set by the
					// successor's wonum and the predecessor's wonum as PREDREFWONUM, the same pair
					// populateConstraints uses to build the activity ids.
					woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
						
					woTaskRelationSetRemote.setQbeExactMatch(true);
					woTaskRelationSetRemote.setQbe("WONUM", toWonum);
					woTaskRelationSetRemote.setQbe("PREDREFWONUM", predRefWonum);
			
				
					MboRemote woTaskRelation = woTaskRelationSetRemote.getMbo(0);
				
					if (woTaskRelation == null) {
						return;
					}
								
					woTaskRelation.delete(2L);
					// The delete is saved through the set's MXTransaction; the sets are reset
					// afterwards so they reload on their next use.
					woTaskRelationSetRemote.getMXTransaction().save();
					
					woTaskRelationSetRemote.reset();
					woSetRemote1.reset();
					return;
				}
			
			
				MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
				woSetRemote.setQbeExactMatch(true);
				woSetRemote.setQbe("WORKORDERID", fromSkdActivity.getString("OBJECTID"));
				MboRemote wo = woSetRemote.getMbo(0);
				if (wo == null) {
					return;
				}
				String fromWonum = wo.getString("WONUM");
				MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
				woSetRemote1.setQbeExactMatch(true);
				woSetRemote1.setQbe("WORKORDERID", toSkdActivity.getString("OBJECTID"));
				MboRemote wo1 = woSetRemote1.getMbo(0);
				if (wo1 == null) {
					return;
				}
			
				String toWonum = wo1.getString("WONUM");
				String predRefWonum = fromWonum;	
			
				MboSetRemote woTaskRelationSetRemote = null;
				woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
						
				woTaskRelationSetRemote.setQbeExactMatch(true);
				woTaskRelationSetRemote.setQbe("WONUM", toWonum);
				woTaskRelationSetRemote.setQbe("PREDREFWONUM", predRefWonum);
			
				
				MboRemote woTaskRelation = woTaskRelationSetRemote.getMbo(0);
				
				if (woTaskRelation == null) {
					return;
				}
					
				// The internal code is converted to the external RELTYPE value through
				// PRECRELTYPE, consistent with populateConstraints joining wotrel.reltype to
				// synonymdomain.value.
				String externalConstraintType = translate.toExternalDefaultValue("PRECRELTYPE", relType, woTaskRelation);
				woTaskRelation.setValue("RELTYPE", externalConstraintType);
				double leadLagHours = constraint.getDouble("LEADLAGHOURS");
				woTaskRelation.setValue("LEADLAGHOURS", leadLagHours);
				// Only RELTYPE and LEADLAGHOURS are changed; both end work orders stay as they
				// were.
				woTaskRelationSetRemote.getMXTransaction().save();
				
				woTaskRelationSetRemote.reset();
				woSetRemote1.reset();
				return;
			}
						
			// No OBJECTID means the constraint has no source relation yet, so a new one is added
			// under the successor work order.
			MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
			woSetRemote.setQbeExactMatch(true);
			woSetRemote.setQbe("WORKORDERID", fromSkdActivity.getString("OBJECTID"));
			MboRemote wo = woSetRemote.getMbo(0);
			if (wo == null) {
				return;
			}
			
			String fromWonum = wo.getString("WONUM");
			String fromSiteId = wo.getString("SITEID");
			String fromOrgId = wo.getString("ORGID");
			
			MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
			woSetRemote1.setQbeExactMatch(true);
			woSetRemote1.setQbe("WORKORDERID", toSkdActivity.getString("OBJECTID"));
			MboRemote wo1 = woSetRemote1.getMbo(0);
			// If the successor work order is not found, nothing is added and the method simply
			// ends.
			if (wo1 != null) {
				String toWonum = wo1.getString("WONUM");
				String predRefWonum = fromWonum;	
			
				String predWonum = fromWonum;
				String predTaskId = null;
			
				// For a task, PREDWONUM is its PARENT and PREDTASKID its TASKID, while
				// PREDREFWONUM keeps the task's own wonum. For other work orders, PREDWONUM and
				// PREDREFWONUM are both its wonum.
				boolean isTask = wo.getBoolean("ISTASK");
				if (isTask) {
					predWonum = wo.getString("PARENT");
					predTaskId = wo.getString("TASKID");
				}
				MboSetRemote woTaskRelationSetRemote = null;
				woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
						
				MboRemote woTaskRelation = woTaskRelationSetRemote.add(2L);
				woTaskRelation.setValue("WONUM", toWonum);
				woTaskRelation.setValue("PREDREFWONUM", predRefWonum);
				woTaskRelation.setValue("PREDWONUM", predWonum);
				if (predTaskId != null) {
					woTaskRelation.setValue("PREDTASKID", predTaskId);
				}
				// ORGID and SITEID for the new relation are taken from the predecessor work order.
				woTaskRelation.setValue("ORGID", fromOrgId);
				woTaskRelation.setValue("SITEID", fromSiteId);
				
				String externalConstraintType = translate.toExternalDefaultValue("PRECRELTYPE", relType, woTaskRelation);
				woTaskRelation.setValue("RELTYPE", externalConstraintType);
				double leadLagHours = constraint.getDouble("LEADLAGHOURS");
				woTaskRelation.setValue("LEADLAGHOURS", leadLagHours);
				// Saving through the set's transaction writes the new relation; the successive
				// resets drop the cached sets.
				woTaskRelationSetRemote.getMXTransaction().save();
				
				woTaskRelationSetRemote.reset();
				woSetRemote1.reset();
			}
		} catch(Exception ex) {
			
			// Any failure, including a failed save, is wrapped as 'failedtoapplyconstchange';
			// saves completed earlier in the call are not undone here.
			throw new SchedulerException("failedtoapplyconstchange", ex);
			
		}
	}
}
