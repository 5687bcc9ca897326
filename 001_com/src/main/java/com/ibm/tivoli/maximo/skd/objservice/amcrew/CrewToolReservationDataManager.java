/*
 * Builds and refreshes a scheduling project's crew-tool reservation rows in skdreservation with
 * plain SQL, and adds extra read-only reservations to a loaded Gantt model. populateReservations
 * first sets the day-window fields from the project's start date and view type, then runs the
 * assigned-tool pass and the unassigned-requirement pass. Each pass runs an update, an insert and,
 * when preserveskddata is false, a delete, committing after each statement.
 * loadAdditionalReservations runs two loaders that turn work orders and other crews' tools into
 * hidden dummy reservations. Every public entry point except the two helpers at the end returns
 * without work unless USEWITH is null or equals GRAPHASSIGN. The helpers read showolddays and
 * assigndays, so their SQL follows whatever window was last set, or the defaults of 0 and 7.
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
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class CrewToolReservationDataManager extends AbstractReservationDataManager
{
	 /**
	  * USEWITH value that lets the population and loading methods run; a null USEWITH also passes
	  * their checks.
	  */
	 public static final String GRAPHASSIGN="CGRPASSIGN";
	/**
	 * Length in days of the assignment window that begins after the showolddays offset. It keeps
	 * the default of 7 until populateReservations overwrites it from showDays[1].
	 */
	int   assigndays=7;
	/**
	 * Day offset added to the current date in getDateDBSqlString. It is overwritten from
	 * showDays[0] before the two population passes run.
	 */
	int   showolddays=0;
	/**
	 * Populates the reservation table
	 * 
	 * @exception SchedulerException
	 */
	public void populateReservations (java.util.HashMap<String, java.util.ArrayList<String>> refObjActQueryList, java.util.HashMap<String, java.util.ArrayList<String>> refObjResQueryList)
			throws SchedulerException {
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");
			// A null USEWITH is not rejected here; only a non-null value other than GRAPHASSIGN
			// stops the run.
			if ((useWith != null) && (!useWith.equals(GRAPHASSIGN))) {
				return;
			}
			java.util.Date startDate = this.getProjectMbo().getDate("startassigndate");
	    	boolean viewtype = this.getProjectMbo().getBoolean("viewtype");
	    	// showDays[0] becomes the old-days offset and showDays[1] the assignment length. They
	    	// are set before the passes run, because getAmcrewAssetExcludeQuery builds its date
	    	// bounds from these fields.
	    	int[] showDays = SKDCrewActivityUtil.setActivityShowDays(startDate, viewtype);
	    	this.showolddays   = showDays[0];
	    	this.assigndays  =  showDays[1];
		  populateAssignedReservations(refObjActQueryList, refObjResQueryList);    
		  populateUnassignedReservations(refObjActQueryList, refObjResQueryList);
		  
		}
		catch (Exception ex) {
			// Each pass commits its own statements, so a failure in the unassigned pass leaves the
			// assigned pass's committed changes in place.
			throw new SchedulerException("failedtopopulatereservations", ex);
		}
	}

/**
 * Populates the reservation table with assigned reservations for the given 
 * reference object
 * @exception SchedulerException
 */
	 public void populateAssignedReservations (java.util.HashMap<String, java.util.ArrayList<String>> refObjActQueryList, java.util.HashMap<String, java.util.ArrayList<String>> refObjResQueryList)
	   throws SchedulerException {
		// Synchronises reservations for crew tools that are assigned to crews of this project's
		// AMCREW activities. It first refreshes changed rows, then inserts missing ones, then
		// deletes orphans. Each step commits separately on one pooled connection.
		UserInfo userInfo = this.getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = this.getSqlLogger();
		String useWith = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
	    Statement stmt5 = null;
		try {
			// The numeric project id is appended as text into every statement below.
			String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
			// When false, the delete step at the end removes reservations whose source rows or
			// resources have gone.
			boolean preserveSkdData = this.getProjectMbo().getBoolean("preserveskddata");
			useWith = this.getProjectMbo().getString("USEWITH");
			if ((useWith != null) && (!useWith.equals(GRAPHASSIGN))) {
				return;
			}
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// Taken by connection key; the finally block hands back the same key through
			// freeConnection.
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			String skdOrgid = this.getProjectMbo().getString("orgid");

			// A non-blank org id is escaped with SqlFormat.getSQLString and wrapped in quotes; a
			// null or blank value is left unchanged.
			if ((skdOrgid != null) && (skdOrgid.trim().length() > 0)) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
			}

			String STRING_CONCATENATION_CHAR = "||";

			// Platform code 2 concatenates strings with "+"; every other platform keeps "||".
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			// SQL expression for the resource id as assetnum_siteid_itemnum_itemsetid. For
			// example, asset A1, site S1, item T9 and set IS give A1_S1_T9_IS.
			StringBuilder caseStatement = new StringBuilder();
			caseStatement.append(" a.assetnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR);
			caseStatement.append("a.siteid" + STRING_CONCATENATION_CHAR + "'_'" +	STRING_CONCATENATION_CHAR);
			caseStatement.append("a.itemnum"+STRING_CONCATENATION_CHAR +"'_'"+STRING_CONCATENATION_CHAR);
			caseStatement.append("a.itemsetid");
			
		
		StringBuilder   queryBufChange = new StringBuilder();
		// Platform 2 gets the UPDATE ... FROM ... INNER JOIN form, with the same key expression
		// written against amcrewtool columns instead of alias a. The other branch sets both
		// columns at once from a correlated subquery.
		if (dbType ==2) {
			StringBuilder   sscaseStatement= new StringBuilder();
			sscaseStatement.append("  amcrewtool.assetnum" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR);
			sscaseStatement.append("amcrewtool.siteid" + STRING_CONCATENATION_CHAR + "'_'" +	STRING_CONCATENATION_CHAR);
			sscaseStatement.append("amcrewtool.itemnum"+STRING_CONCATENATION_CHAR +"'_'"+STRING_CONCATENATION_CHAR);
			sscaseStatement.append("amcrewtool.itemsetid");
		    queryBufChange.append("update skdreservation set objrowstamp = ");
		    queryBufChange.append("amcrewtool.rowstamp ,skdresourceid = (");
		    queryBufChange.append(sscaseStatement);
		    queryBufChange.append(") from skdreservation inner join amcrewtool");
		    queryBufChange.append(" on skdreservation.objectid = ");
		    queryBufChange.append("amcrewtool.amcrewtoolid   ");
		    queryBufChange.append("where skdprojectid = ");
		    queryBufChange.append(projectId);
		    queryBufChange.append(" and refobjname = 'AMCREWTOOL'");
		    // Only rows never edited in the schedule (modified null or 0) are refreshed, and only
		    // when their stored rowstamp no longer matches the current amcrewtool rowstamp.
		    queryBufChange.append(" and (modified is null or modified = 0)");
		    queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from amcrewtool ");
		    queryBufChange.append(" where amcrewtoolid = skdreservation.objectid) ");
		}
		else {
		   queryBufChange.append("update skdreservation ");
		   queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,("+caseStatement+") from amcrewtool a where amcrewtoolid = skdreservation.objectid)");
		   queryBufChange.append(" where skdprojectid = ");
		   queryBufChange.append(projectId);
		   queryBufChange.append(" and refobjname = 'AMCREWTOOL'  and (modified is null or modified = 0)");
		   queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from amcrewtool where amcrewtoolid = skdreservation.objectid)");
		}
		 stmt3 = connection.createStatement();
		if (sqlLogger.isInfoEnabled()) {
			sqlLogger.info(queryBufChange.toString());
		}
		long startTime = System.currentTimeMillis();
		// The returned row count feeds only the info log below.
		int noOfRecordsUpdated = stmt3.executeUpdate(queryBufChange.toString());
		long endTime = System.currentTimeMillis();
		long timeTaken = endTime - startTime;
		if (sqlLogger.isInfoEnabled()) {
			Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
			SKDAppService.logDebugStatementForInfo(sqlLogger, "resvupdate", params);
		}
		// Runs whatever the info level is; the timing log receives the full SQL text.
		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
				queryBufChange.toString());
		stmt3.close();
		// Cleared after closing so the finally block does not close it again.
		stmt3 = null;
		// Committed right away, so a later failure rolls back only the statement that was running.
		connection.commit();
		
		// Turns the numeric tool id into text for concatenation. Platform 2 uses CAST to
		// varchar(20), platform 3 uses strip(char(...)), and others concatenate the column
		// directly.
		String assignmentidStr = "a.amcrewtoolid";
		if (dbType == 2 ) {
			assignmentidStr = "CAST(a.amcrewtoolid AS varchar(20))";
		}
		else if (dbType == 3) {
			assignmentidStr = "strip(char(a.amcrewtoolid))";
		}

		StringBuilder queryBufInsertAssignment = new StringBuilder();
		
		queryBufInsertAssignment.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
	
		// The activity id is AMCREWTOOL_ plus the tool id plus _ plus orgid. For example, tool 42
		// in org ORG1 gives AMCREWTOOL_42_ORG1.
		queryBufInsertAssignment.append(" select 'AMCREWTOOL_' " + STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR + "'_'");
		queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR + " a.orgid as skdactivityid,");
		
		queryBufInsertAssignment.append(caseStatement+ "  as skdresourceid,");
		queryBufInsertAssignment.append(" skdprojectid, 'AMCREWTOOL' as objectname, 'AMCREWTOOL' as refobjname, ");
		queryBufInsertAssignment.append(" a.amcrewtoolid as objectid, a.rowstamp as objrowstamp,");
		// New assigned rows start unmodified and marked initialized (1), unlike the unassigned
		// pass, which inserts with initialized 0.
		queryBufInsertAssignment.append("0 as modified, 1 as initialized ");
	
		// Joins each AMCREW activity of the project to its crew, that crew's tools in the same
		// org, and the crew's tool requirement line with the same toolseq. skdprojectid comes from
		// the skdactivity row.
		queryBufInsertAssignment.append(" from amcrewtool a,amcrewtoolsq b, amcrew w,skdactivity s where  skdprojectid = ");
		queryBufInsertAssignment.append(projectId);
		queryBufInsertAssignment.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid"); 
		queryBufInsertAssignment.append(" and a.amcrew=b.amcrew and a.toolseq = b.toolseq ");
		// Both the tool and its requirement line need a non-null item and item set. Both items
		// must also be among the items with rotating=1.
		queryBufInsertAssignment.append(" and a.itemnum is not null and b.itemnum is not null and a.itemsetid is not null and b.itemsetid is not null");
		queryBufInsertAssignment.append(" and a.itemnum in ( select itemnum from item where rotating=1)");
		queryBufInsertAssignment.append(" and b.itemnum in ( select itemnum from item where rotating=1)");
		
		
		// Skips tools already reserved in this project, so repeated runs do not insert duplicates.
		queryBufInsertAssignment.append(" and a.amcrewtoolid not in (select objectid from skdreservation where skdprojectid= ");
		queryBufInsertAssignment.append(projectId);
		queryBufInsertAssignment.append("  and objectname = 'AMCREWTOOL') ");
		 stmt4 = connection.createStatement();
		if (sqlLogger.isInfoEnabled()) {
			sqlLogger.info(queryBufInsertAssignment.toString());
		}
		startTime = System.currentTimeMillis();
		int noOfRecordsCreated = stmt4.executeUpdate(queryBufInsertAssignment.toString());
		endTime = System.currentTimeMillis();
		timeTaken = endTime - startTime;
		if (sqlLogger.isInfoEnabled()) {
			Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
			SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
		}
		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
				queryBufInsertAssignment.toString());
		stmt4.close();
		stmt4 = null;
		connection.commit();

			if (!preserveSkdData) {
				StringBuilder queryBufDelete = new StringBuilder();
				// Deletes AMCREWTOOL reservations of the project when no matching tool,
				// requirement line and AMCREWTOOL activity with this reservation's activity id
				// exist. It also deletes them when their resource id is not an skdresource of the
				// project.
				queryBufDelete.append("delete from skdreservation  ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'AMCREWTOOL' ");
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
				queryBufDelete.append(" or (not exists (select id from skdresource where  ");
				queryBufDelete.append(" skdprojectid =  ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");
				
				 stmt5 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt5.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufDelete.toString());
				stmt5.close();
				stmt5 = null;
				connection.commit();
			}
		} catch (Exception ex) {
			// Rolls back only the uncommitted current statement. A failure during rollback is
			// ignored so the original exception is the one rethrown.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception e) {
			}
			
			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {
			// Statements are still non-null here only if an exception came before their normal
			// close. Each close is guarded separately so one failure does not stop the others.
			try {
				if (stmt3 != null) {
					stmt3.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmt4 != null) {
					stmt4.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmt5 != null) {
					stmt5.close();
				}
			} catch (Exception ex) {
			}
		
		
			// The connection is returned to the pool on success, early failure or exception alike.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
	}

	 /**
	  * Synchronises reservations for crew tool requirement lines (amcrewtoolsq) that no current
	  * crew tool covers. Their resource ids point at a generic tool item instead of an asset. It
	  * refreshes rowstamps, inserts new rows, then optionally deletes orphans, committing after
	  * each.
	  */
	 public void populateUnassignedReservations (java.util.HashMap<String, java.util.ArrayList<String>> refObjActQueryList, java.util.HashMap<String, java.util.ArrayList<String>> refObjResQueryList)
			 throws SchedulerException {
		UserInfo    userInfo = this.getUserInfo();
		DBManager  dbManager = null;
		Connection connection = null;
		MXLogger   sqlLogger = this.getSqlLogger();
		String useWith = null;
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
			
				
		try {
				String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
				boolean preserveSkdData = this.getProjectMbo().getBoolean("preserveskddata");
				useWith = this.getProjectMbo().getString("USEWITH");
				if ((useWith != null) && (!useWith.equals(GRAPHASSIGN))) {
					return;
				} 
				MXServer mxServer = MXServer.getMXServer();				
				int dbType = mxServer.getDBPlatform();					
				dbManager = mxServer.getDBManager();												
				connection = dbManager.getConnection(userInfo.getConnectionKey());						
				String STRING_CONCATENATION_CHAR = "||";
							
				if(dbType == 2){	STRING_CONCATENATION_CHAR = "+";				}

				// Numeric requirement-line id converted to text per platform, as in the assigned
				// pass.
				String assignmentidStr = "a.amcrewtoolsqid";					
				if(dbType == 2){
					assignmentidStr = "CAST(a.amcrewtoolsqid AS varchar(20))";
				}
				else if(dbType == 3){
					assignmentidStr = "strip(char(a.amcrewtoolsqid))";
				}
										
				StringBuilder caseStatement = new StringBuilder();		
				
					// Resource id expression TOOLITEM_itemnum_itemsetid. For example, item T9 in
					// set IS gives TOOLITEM_T9_IS.
					caseStatement.append("'TOOLITEM'" +STRING_CONCATENATION_CHAR +"'_'"+STRING_CONCATENATION_CHAR);
					caseStatement.append("a.itemnum"+STRING_CONCATENATION_CHAR +"'_'"+STRING_CONCATENATION_CHAR);
					caseStatement.append("a.itemsetid  ");
							
				StringBuffer queryBufCreate2 = new StringBuffer();
								
				//create un-assigned resource reservation
						
				queryBufCreate2.append(	 "insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
						
				queryBufCreate2.append(" select 'AMCREWTOOLSQ_' " + STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR + "'_'");			
						  
				queryBufCreate2.append(STRING_CONCATENATION_CHAR + " a.orgid as skdactivityid,");					
						 
				queryBufCreate2.append(caseStatement + "  as skdresourceid,");
						
				queryBufCreate2.append(" skdprojectid, 'AMCREWTOOLSQ' as objectname, 'AMCREWTOOLSQ' as refobjname, ");
						
				queryBufCreate2.append(" a.amcrewtoolsqid as objectid, a.rowstamp as objrowstamp,");
						
				// Inserted as not initialized (0), while the assigned pass uses 1.
				queryBufCreate2.append("0 as modified, 0 as initialized ");
						
				queryBufCreate2.append(" from amcrewtoolsq a, amcrew w,skdactivity s where  skdprojectid = ");			
						
				queryBufCreate2.append(projectId);
					
				queryBufCreate2.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
				// Leaves out requirement lines matched by a crew tool with the same crew, org,
				// toolseq, item and item set that is effective now and not ending before the
				// window end.
				queryBufCreate2.append(this.getAmcrewAssetExcludeQuery(dbType));
				// Lines already reserved in this project are skipped, which keeps reruns from
				// duplicating rows.
				queryBufCreate2.append(" and a.amcrewtoolsqid not in (select objectid from skdreservation where skdprojectid= ");
				queryBufCreate2.append(projectId);
				queryBufCreate2.append("  and objectname = 'AMCREWTOOLSQ') ");
			
				StringBuffer queryBufChange2 = new StringBuffer();
					
				queryBufChange2.append("update skdreservation ");
				// Only the rowstamp is refreshed here; the resource id of an existing unassigned
				// row is left as inserted.
				queryBufChange2.append("set objrowstamp = (select rowstamp from amcrewtoolsq where amcrewtoolsqid = skdreservation.objectid) ");
				queryBufChange2.append("where skdprojectid = ");
				queryBufChange2.append(projectId);
				// Rows edited in the schedule (modified non-zero) keep their stored rowstamp.
				queryBufChange2.append(" and objectname = 'AMCREWTOOLSQ'  and (modified is null or modified = 0)");
				queryBufChange2.append("  and skdreservation.objrowstamp not in (select rowstamp from amcrewtoolsq where amcrewtoolsqid = skdreservation.objectid)");					

				stmt =  connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufChange2.toString());
				}
						
				long startTime = System.currentTimeMillis();			
				// The update runs before the insert, so rows inserted in this run are not touched
				// by it.
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange2.toString());			
				long endTime = System.currentTimeMillis();			
				long timeTaken =  endTime - startTime;						
				if (sqlLogger.isInfoEnabled()) {						
					Object[] params = new Object[] {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),projectId,timeTaken,noOfRecordsUpdated };							
					SKDAppService.logDebugStatementForInfo(sqlLogger,"resvcreate",params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufChange2.toString());			
				stmt.close();			
				stmt = null;			
				connection.commit();
			
				stmt2 =  connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate2.toString());
				}					
				startTime = System.currentTimeMillis();				
				int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate2.toString());				
				endTime = System.currentTimeMillis();				
				timeTaken =  endTime - startTime;				
				if (sqlLogger.isInfoEnabled()) {					
					Object[] params = new Object[] {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),projectId,timeTaken,noOfRecordsCreated};
					SKDAppService.logDebugStatementForInfo(sqlLogger,"resvcreate",params);
				}				
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufCreate2.toString());			
				stmt2.close();				
				stmt2 = null;
				connection.commit();	
				
				// Removes AMCREWTOOLSQ reservations with no matching line and AMCREWTOOLSQ
				// activity, or with a resource id unknown to the project.
				if (!preserveSkdData) {
						
					StringBuffer queryBufDelete2 = new StringBuffer();
					queryBufDelete2.append("delete from skdreservation  ");
					queryBufDelete2.append("where skdprojectid = ");
					queryBufDelete2.append(projectId);
					queryBufDelete2.append(" and objectname = 'AMCREWTOOLSQ' ");
					queryBufDelete2.append("and ( (not exists ( ");
					queryBufDelete2.append("select  a.amcrewtoolsqid ");
					queryBufDelete2.append("from amcrewtoolsq a ,skdactivity act where a.amcrewtoolsqid = skdreservation.objectid ");
					queryBufDelete2.append("and a.amcrewtoolsqid = act.objectid and act.skdprojectid = ");
					queryBufDelete2.append(projectId);
					queryBufDelete2.append("  and act.objectname = '");
					queryBufDelete2.append("AMCREWTOOLSQ");
					queryBufDelete2.append("' and act.id = skdreservation.skdactivityid ");

					queryBufDelete2.append(")) ");				
					queryBufDelete2.append(" or (not exists (select id from skdresource where  ");
					queryBufDelete2.append(" skdprojectid =  ");
					queryBufDelete2.append(projectId);
					queryBufDelete2.append(" and id =  skdreservation.skdresourceid)))");

					stmt1 = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {				
						sqlLogger.info(queryBufDelete2.toString());				
					}	
						
					startTime = System.currentTimeMillis();
					int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete2.toString());
					endTime = System.currentTimeMillis();					
					timeTaken =  endTime - startTime;					
					if (sqlLogger.isInfoEnabled()) {
						Object[] params = new Object[] {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),projectId,timeTaken,noOfRecordsDeleted };
						SKDAppService.logDebugStatementForInfo(sqlLogger,"resvdelete",params);					
					}
					SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufDelete2.toString());				
					stmt1.close();
					stmt1 = null;
					connection.commit();
				
				} 
			
		} catch (Exception ex) { 
			try {
				if (connection != null) {	
					// Rolls back the uncommitted statement; steps already committed stay in place.
					connection.rollback();
				}
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {			
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) { 
			}			
			try {
				if (stmt1 != null) {
					stmt1.close();
				}
			
			} catch (Exception ex) { 
			}
			try {
				if (stmt2 != null) {
					stmt2.close();
				}
			} catch (Exception ex) { 
			}
			// The connection is freed whether the method returns early, succeeds or throws.
			if (connection != null) {	
				dbManager.freeConnection(userInfo.getConnectionKey());	
			}
		}
}
	 
	 /**
	  * Both loaders open their own connection and append to the same reservation list and model.
	  * They match rows only against activities and resources already present in activityData and
	  * resourceData.
	  */
	 public void loadAdditionalReservations(MXGanttModel model,SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {	    	
	    	//Display the work orders performed by resource but not part of this scheduling
	    	
	    	loadOtherAssignmentReservationsTool(model, activityData, resourceData, reservationData);
	    	
	    	//Display work for other AMCREW activity
	    	
	    	loadOtherCrewAssignmentReservations(model, activityData, resourceData, reservationData);
	    	
	    	
	   }
	 
	 /**
	  * Creates hidden, read-only reservations for open work orders on assets that are resources in
	  * this project, linking each to a matching activity already loaded into activityData.
	  */
	 public void loadOtherAssignmentReservationsTool(MXGanttModel model,SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {
	    	//Display other assignment 
	    	
	    	UserInfo          userInfo = this.getUserInfo();
			DBManager         dbManager = null;
			Connection        connection = null;
			MXLogger          sqlLogger = this.getSqlLogger();
			Statement    stmt1    = null;
			ResultSet	 rs1 = null;
			
			
			try {
				String useWith = this.getProjectMbo().getString("USEWITH");
				if ((useWith != null) && (!useWith.equals(GRAPHASSIGN))) {
					return;
				} 
				String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
				dbManager = mxServer.getDBManager();	
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				// The scheduler service is looked up by name only to obtain a fresh reservation
				// factory.
				SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
				MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
				StringBuffer extraWorkQueryBuf = new StringBuffer();
				int dbType = mxServer.getDBPlatform();
				// The current-time expression is sysdate by default, getdate() on platform 2 and
				// current timestamp on platform 3.
				String dateStr = "sysdate";
				String aStr = "a.workorderid";
				String STRING_CONCATENATION_CHAR = "||";
				if(dbType == 2){
					STRING_CONCATENATION_CHAR = "+";
					aStr = "CAST(a.workorderid AS varchar(20))";
					dateStr="getdate()";
				}
				else if(dbType ==3){
					aStr = "strip(char(a.workorderid))";
					dateStr="current timestamp";
				}
				
					// Builds activityname as assetnum_wonum_workorderid_Activity. For example,
					// asset A1, work order WO100 and id 77 give A1_WO100_77_Activity, which must
					// match an activity map key to be used.
					extraWorkQueryBuf.append("select r.id as resourceid, a.assetnum");
					extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("'_'"+STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("a.wonum");
					extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("'_'" +STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR); 
					extraWorkQueryBuf.append("'_'" +STRING_CONCATENATION_CHAR);  
					extraWorkQueryBuf.append("'Activity' as activityname "); 
					extraWorkQueryBuf.append("from workorder a,skdresource r, asset l  ");
				
					// Only project resources whose object is the asset's assetuid and whose
					// refobjname is ASSET are joined.
					extraWorkQueryBuf.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid and r.refobjname = 'ASSET' ");
					extraWorkQueryBuf.append(" and r.skdprojectid = ");
					extraWorkQueryBuf.append(projectId);
					// Work orders need both scheduled dates set, and their scheduled finish must
					// be later than now.
					extraWorkQueryBuf.append(" and a.schedstart is not null and a.schedfinish is not null and a.schedfinish > " + dateStr);
					
					stmt1 = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(extraWorkQueryBuf.toString());
					}
					MXReservation generalReservation = null;
					rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());					
					while (rs1.next()) {	
						String activityName = rs1.getString("activityname");
						String resourceId = rs1.getString("resourceid");
						MXActivity activity = activityData.getActivityMap().get(activityName);
						MXResource resource = resourceData.getResourceMap().get(resourceId);
						// Rows whose activity name or resource id is missing from the loaded maps
						// are skipped silently.
						if ((activity != null) && (resource != null)) {
							generalReservation = reservationFactory.createReservation(resource, activity);
							// The flags mark the reservation as a top-level, hidden, read-only
							// dummy entry; _REFOBJECTNAME OTHERASSIGNMENT tells these apart from
							// the other-crew ones.
							generalReservation.setProperty("_PARENTID", "ROOT");	
							generalReservation.setProperty("_OBJECTNAME", "OTHERASSIGNMENT"); 
							generalReservation.setProperty("_REFOBJECTNAME", "OTHERASSIGNMENT");
							generalReservation.setProperty("_INITIALIZED", Boolean.TRUE);
							generalReservation.setProperty("_DUMMY", Boolean.TRUE);
							generalReservation.setProperty("_HIDDEN",  Boolean.TRUE);
							generalReservation.setProperty("_AUTHORIZED",  Boolean.TRUE);
							generalReservation.setProperty("_READONLY",   Boolean.TRUE);
							// Each reservation is added both to the shared reservation list and to
							// the Gantt model.
							reservationData.getReservationList().add(generalReservation);														
							model.addReservation(generalReservation);
						}
					}				

			} 
			catch (Exception ex) {				
				try {
					if (connection != null) {						
						connection.rollback();
					}
				} catch (Exception e) {
				}
				// Failures here are reported with the failedtosetload key, unlike the population
				// passes.
				throw new SchedulerException("failedtosetload", ex);
			}
			finally {
				// The result set is closed before its statement, and each close ignores its own
				// errors.
				try {
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception ex) {	
				}
				try {
					if (stmt1 != null) {
						stmt1.close();
					}
				} catch (Exception ex) {	
				}
				if (connection != null) {					
					dbManager.freeConnection(userInfo.getConnectionKey());
				}
			} 
		
	    	
		
	 }
	    	    	
	
/****
 * Load tool assignments of crews that are not part of this schedule
 * 
 */
 public void loadOtherCrewAssignmentReservations (MXGanttModel model,SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {
	    	
	    	// Builds the activity name as assetnum_amcrew_amcrewtoolid_Activity. For example,
	    	// asset A1, crew C1 and tool 42 give A1_C1_42_Activity.
	    	UserInfo          userInfo = this.getUserInfo();
			DBManager         dbManager = null;
			Connection        connection = null;
			MXLogger          sqlLogger = this.getSqlLogger();
			Statement         stmt1    = null;
			ResultSet	 rs1 = null;
			
			
			try {
				
					String useWith = this.getProjectMbo().getString("USEWITH");
					if ((useWith != null) && (!useWith.equals(GRAPHASSIGN))) {
						return;
					} 
					String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
					MXServer mxServer = MXServer.getMXServer();
					dbManager = mxServer.getDBManager();												
					connection = dbManager.getConnection(userInfo.getConnectionKey());
					
					SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
					MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
					
						
				
					
					StringBuffer   extraWorkQueryBuf = new StringBuffer();
					
					int dbType = mxServer.getDBPlatform();
					String  dateStr = "sysdate";
					// Numeric tool id converted to text per platform, the same way as the work
					// order id in the other loader.
					String  aStr = "a.amcrewtoolid";
					String STRING_CONCATENATION_CHAR = "||";
					if(dbType == 2){
						STRING_CONCATENATION_CHAR = "+";
						aStr = "CAST(a.amcrewtoolid AS varchar(20))";
						dateStr="getdate()";
					}
					else if(dbType ==3){
						aStr = "strip(char(a.amcrewtoolid))";
						dateStr="current timestamp";
					} 
					
					 
					extraWorkQueryBuf.append("select r.id as resourceid, a.assetnum");
					extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("'_'"+STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("a.amcrew");
					extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append("'_'" +STRING_CONCATENATION_CHAR);
					extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR); 
					extraWorkQueryBuf.append("'_'" +STRING_CONCATENATION_CHAR);  
					extraWorkQueryBuf.append("'Activity' as activityname "); 
					extraWorkQueryBuf.append("from amcrewtool a,skdresource r, asset l  ");
				
					// Unlike the work order loader, resources are not filtered by refobjname here;
					// any project resource whose objectid equals the asset's assetuid matches.
					extraWorkQueryBuf.append(" where a.assetnum = l.assetnum and l.assetuid = r.objectid  and r.skdprojectid = ");
					extraWorkQueryBuf.append(projectId);
					
					// Keeps tools with no end date or one later than now, and only for crews that
					// have no AMCREW activity in this project.
					extraWorkQueryBuf.append(" and (a.enddate is null or a.enddate > " + dateStr + ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
					extraWorkQueryBuf.append(" where s.skdprojectid =");
					extraWorkQueryBuf.append(projectId);
					extraWorkQueryBuf.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");
					

					stmt1 = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(extraWorkQueryBuf.toString());
					}
					MXReservation generalReservation = null;
					rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());					
					while (rs1.next()) {								
						String activityName = rs1.getString("activityname");
						String   resourceId = rs1.getString("resourceid");
						MXActivity activity = activityData.getActivityMap().get(activityName);
						MXResource resource = resourceData.getResourceMap().get(resourceId);
						// Only names and ids found in the loaded maps produce a reservation; other
						// rows are dropped.
						if ((activity != null) && (resource != null)) {
							generalReservation = reservationFactory.createReservation(resource, activity);
							generalReservation.setProperty("_PARENTID", "ROOT");	
							generalReservation.setProperty("_OBJECTNAME", "OTHERASSIGNMENT"); 
							// OTHERCREWASSIGNMENT separates these rows from the work order based
							// OTHERASSIGNMENT rows, though both share the same _OBJECTNAME.
							generalReservation.setProperty("_REFOBJECTNAME", "OTHERCREWASSIGNMENT");
							generalReservation.setProperty("_INITIALIZED", Boolean.TRUE);
							generalReservation.setProperty("_DUMMY", Boolean.TRUE);
							generalReservation.setProperty("_HIDDEN",  Boolean.TRUE);
							generalReservation.setProperty("_AUTHORIZED",  Boolean.TRUE);
							generalReservation.setProperty("_READONLY",   Boolean.TRUE);
							reservationData.getReservationList().add(generalReservation);														
							model.addReservation(generalReservation);
						}
					}	
			} 
			catch (Exception ex) {				
				try {
					if (connection != null) {						
						connection.rollback();
					}
				} catch (Exception e) {
				}
				throw new SchedulerException("failedtosetload", ex);
			}
			finally {
				try {
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception ex) {	
				}
				try {
					if (stmt1 != null) {
						stmt1.close();
					}
				} catch (Exception ex) {	
				}
				if (connection != null) {					
					dbManager.freeConnection(userInfo.getConnectionKey());
				}
			} 
		
	    	
		
	 }

  /**
   * Returns an SQL fragment starting with " and not exists". It is correlated on alias a, so the
   * outer query must expose amcrew, orgid, toolseq, itemnum and itemsetid under that alias. With
   * the default window, showolddays 0 and assigndays 7, it requires al.effectivedate <= sysdate
   * and al.enddate null or >= sysdate + 7.
   */
  public String getAmcrewAssetExcludeQuery(int dbType) throws SchedulerException{

		  String excludeQuery="";
		  // Only the current-date expression (index 0) and the window end (index 2) are used;
		  // index 1 is ignored here.
		  String[] dateStrs = this.getDateDBSqlString(dbType);
		  
		  String currentDate = dateStrs[0];		  
		  String enddateStr = dateStrs[2];
	      
	       String amcrewAssetDateRestrictQuery = " and ( al.effectivedate <="+ currentDate +
    															  " and (al.enddate is null or al.enddate >= "+ enddateStr +")) ";
		  
		   excludeQuery=" and not exists ( select al.rowstamp from amcrewtool al where al.amcrew=a.amcrew  and al.orgid=a.orgid and al.toolseq=a.toolseq " +
    	 " and al.itemnum = a.itemnum and al.itemsetid=a.itemsetid " + amcrewAssetDateRestrictQuery + ")";
 
		   return excludeQuery;
		  
	 }

  

	/**
	 * Returns three SQL date expressions: now, now plus showolddays, and now plus assigndays plus
	 * showolddays. The default branch writes sysdate + n.
	 */
	public String[] getDateDBSqlString (int dbType)
			throws SchedulerException {
		String[] dateStrs = { "", "", "" };

		dateStrs[0] = "sysdate";
		dateStrs[1] = dateStrs[0] + " + " + showolddays;
		dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
		// Platform 2 writes getdate()+n with no spaces. Platform 3 adds a days unit, so
		// showolddays 2 and assigndays 7 give current timestamp + 9 days.
		if (dbType == 2) {
			dateStrs[0] = "getdate()";
			dateStrs[1] = dateStrs[0] + "+" + showolddays;
			dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays);
		} else if(dbType == 3){
			dateStrs[0] = "current timestamp";
			dateStrs[1] = dateStrs[0] + " + " + showolddays + " days ";
			dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days ";
		}

		return dateStrs;
	}

 
}
