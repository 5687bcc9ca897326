/*
 * Keeps the scheduler's SKDRESERVATION table in step with crew-type labor plans and crew
 * assignments for one scheduling project. It also adds hidden, read-only reservations to the Gantt
 * model for crew availability changes and for crew assignments outside the project. The project's
 * USEWITH value picks the source: GRPASSIGN and RLASSIGN work from ASSIGNMENT rows, while
 * SCHEDULER and SCHEDACM work from WPLABOR rows, and populate() gates every entry point.
 * populateReservations refreshes stale rows, inserts missing ones and, unless preserveskddata is
 * set, deletes orphans, using SQL whose concatenation operator and number-to-text casts are chosen
 * per database platform. loadAdditionalReservations then runs the two loaders, which read crew
 * resources already in SKDRESOURCE and match the activity and resource names they build against
 * the maps in the supplied ActivityData and ResourceData.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.objservice.WOReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.ReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Crew-type variant of the work-order reservation data manager. Each public method borrows a
 * pooled connection with the current user's connection key and hands it back in its finally block.
 */
public class WOAMCrewTypeReservationDataManager extends WOReservationDataManager implements ReservationDataManager {

	
	/**
	 * Decides whether this manager applies. It returns true only when the project's USEWITH is
	 * SCHEDULER, GRPASSIGN, RLASSIGN or SCHEDACM; a null value, any other value, or any exception
	 * while reading the project yields false.
	 */
	public boolean populate() {
		try {
			String useWith = getProjectMbo().getString("USEWITH");

			if(useWith!=null && (useWith.equals("SCHEDULER") 
					|| useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN")| useWith.equals("SCHEDACM") ))
				return true;
			return false;
		}
		catch(Exception ex) {
			return false;
		}
	}
	
	/**
	 * Populates the SKDRESERVATION rows based on the information from the WPLABOR or
	 * ASSIGNMENT object.
	 */
	@Override
	public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList,HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
		// Does nothing unless populate() accepts the project's USEWITH.
		if(!populate()) return;
		UserInfo userInfo = getUserInfo();
	    DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		String useWith = null;
		
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		
		try{
			
			// The project's unique id is spliced into every statement below as a numeric literal.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			// When preserveskddata is true the delete steps below are skipped, so reservations
			// whose source row or activity has gone stay in place.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			useWith = getProjectMbo().getString("USEWITH");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform(); //2: SQL Server, 3: DB2
			dbManager = mxServer.getDBManager();
			// The same connection key is used to release this connection in the finally block.
			connection = dbManager.getConnection(userInfo.getConnectionKey());
		
			String STRING_CONCATENATION_CHAR = "||";
			// SQL Server concatenates strings with +; every other platform here uses the standard
			// || operator.
			if(dbType==2)
				STRING_CONCATENATION_CHAR = "+"; //SQLServer
			
			// Assignment-based projects refresh, insert and prune ASSIGNMENT reservations,
			// committing after each step. Because the catch block does no rollback, each finished
			// step stays even if a later one fails.
			if (useWith!=null && (useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN"))){

			// Resource id of an assignment: the crew once assigned (status not WAITASGN), otherwise the crew type
			StringBuilder caseStatement = new StringBuilder();
						
						// The synonymdomain subquery collects every external ASSTAT value whose
						// internal value is not WAITASGN, so the test works on status synonyms.
						// Example: crew C1 of type T1 in org O1 gives C1_T1_O1 once assigned, and
						// AMCREWT_T1_O1 while still waiting.
						caseStatement.append(" case when (a.amcrew is not null and a.status in  (select value from synonymdomain where domainid='ASSTAT' and maxvalue != 'WAITASGN')) ");
						caseStatement.append(" then a.amcrew"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"a.amcrewtype"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"a.orgid else ");
						caseStatement.append(" 'AMCREWT_'"+STRING_CONCATENATION_CHAR+"a.amcrewtype"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"a.orgid end ");
						
						StringBuilder queryBufChange = new StringBuilder();
						// SQL Server has no tuple form of SET (a, b) = (select ...), so it updates
						// through a join on assignment. That form needs its own copy of the case
						// expression, naming the table instead of the alias a.
						if(dbType==2)
						{
							
							StringBuilder sscaseStatement = new StringBuilder();
										
										sscaseStatement.append(" case when (assignment.amcrew is not null and assignment.status in  (select value from synonymdomain where domainid='ASSTAT' and maxvalue != 'WAITASGN')) ");
										sscaseStatement.append(" then assignment.amcrew"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"assignment.amcrewtype"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"assignment.orgid else ");
										sscaseStatement.append(" 'AMCREWT_'"+STRING_CONCATENATION_CHAR+"assignment.amcrewtype"+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+"assignment.orgid end ");
							
							// Step 1
							queryBufChange.append("update skdreservation set objrowstamp = ");
							// Only reservations whose stored rowstamp no longer matches the
							// assignment's current rowstamp and that carry no modified flag are
							// rewritten. Rows changed in the scheduler therefore keep their
							// resource.
							queryBufChange.append("assignment.rowstamp ,skdresourceid = ("+sscaseStatement+") from skdreservation inner join assignment");
							queryBufChange.append(" on skdreservation.objectid = ");
							queryBufChange.append("assignment.assignmentid   ");
							queryBufChange.append("where skdprojectid = ");
							queryBufChange.append(projectId);
							queryBufChange.append(" and refobjname = 'ASSIGNMENT'"); 	  
							queryBufChange.append(" and (modified is null or modified = 0)");
							queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from assignment ");
							queryBufChange.append(" where assignmentid = skdreservation.objectid) ");
						}
						
						else
						{
							// Step 1.0
							queryBufChange.append("update skdreservation ");
							// Both columns come from one correlated subquery on the assignment
							// whose id is the reservation's objectid. The same filters as the SQL
							// Server branch limit this to stale, unmodified ASSIGNMENT rows.
							queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,("+caseStatement+") from assignment a where assignmentid = skdreservation.objectid)");
							queryBufChange.append(" where skdprojectid = ");
							queryBufChange.append(projectId);
							queryBufChange.append(" and refobjname = 'ASSIGNMENT'  and (modified is null or modified = 0)");
							queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from assignment where assignmentid = skdreservation.objectid)");

						}
						
					
						stmt3 = connection.createStatement();
						// SQL text is logged at info level before it runs.
						if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufChange.toString());
						// Begin TS
						long startTime = System.currentTimeMillis();
						// The affected-row count only feeds the info and timing logs.
						int noOfRecordsUpdated =  stmt3.executeUpdate(queryBufChange.toString());
						long endTime = System.currentTimeMillis();
						// End TS
						long timeTaken = endTime - startTime;
						if (sqlLogger.isInfoEnabled())
						{
								Object[] params={userInfo.getLoginUserName(),ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
								// The resvupdate message key receives user, database session id,
								// project id, elapsed milliseconds and row count, in that order.
								SKDAppService.logDebugStatementForInfo(sqlLogger,"resvupdate", params);
						}
						SKDAppService.logDebugStatementForTime(sqlLogger,userInfo, connection, projectId, timeTaken,queryBufChange.toString());

						stmt3.close();
						stmt3 = null;  // for garbage collection
						connection.commit();
						
						// The assignment id must become text to form the activity id string: SQL
						// Server casts to varchar(20), DB2 uses strip(char(...)), and other
						// platforms concatenate the number directly.
						String assignmentidStr = "a.assignmentid";
						if(dbType==2)
								assignmentidStr = "CAST(a.assignmentid AS varchar(20))";
							else if (dbType==3)
								assignmentidStr = "strip(char(a.assignmentid))";

						// Step 2: Insert records into the skdreservation table
						StringBuilder queryBufInsertAssignment = new StringBuilder();
						// Creates one reservation for each assignment on a work order that is a
						// WORKORDER activity of this project and has no ASSIGNMENT reservation
						// yet. The activity id is ASSIGNMENT_<assignmentid>_<siteid>_<orgid>, so
						// assignment 42 at site S1 in org O1 gives ASSIGNMENT_42_S1_O1. The
						// modified and initialized flags start at 0, and the project id is taken
						// from the joined skdactivity row.
						queryBufInsertAssignment.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
						queryBufInsertAssignment.append(" select 'ASSIGNMENT_' "+STRING_CONCATENATION_CHAR+ assignmentidStr+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR);

						queryBufInsertAssignment.append(" a.siteid  "+STRING_CONCATENATION_CHAR+"'_'"+STRING_CONCATENATION_CHAR+" a.orgid as skdactivityid,");
						queryBufInsertAssignment.append(caseStatement+"  as skdresourceid,");
						queryBufInsertAssignment.append(" skdprojectid, 'ASSIGNMENT' as objectname, 'ASSIGNMENT' as refobjname, ");

						queryBufInsertAssignment.append(" a.assignmentid as objectid, a.rowstamp as objrowstamp,0 as modified, 0 as initialized ");
						queryBufInsertAssignment.append(" from assignment a, workorder w,skdactivity s where  skdprojectid = ");
						queryBufInsertAssignment.append(projectId);
						queryBufInsertAssignment.append(" and objectname = 'WORKORDER' and s.objectid=w.workorderid and a.wonum = w.wonum and a.siteid = w.siteid");
						// This not-in guard keeps repeated runs from inserting a second
						// reservation for the same assignment.
						queryBufInsertAssignment.append(" and a.assignmentid not in (select objectid from skdreservation where skdprojectid= ");
						queryBufInsertAssignment.append(projectId);
						queryBufInsertAssignment.append("  and objectname = 'ASSIGNMENT') ");

						stmt4 = connection.createStatement();
						if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufInsertAssignment.toString());
						// Begin TS
						startTime = System.currentTimeMillis();
						int noOfRecordsCreated =  stmt4.executeUpdate(queryBufInsertAssignment.toString());
						endTime = System.currentTimeMillis();
						// End TS
						timeTaken = endTime - startTime;
						if (sqlLogger.isInfoEnabled())
						{
								Object[] params={userInfo.getLoginUserName(),ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
								SKDAppService.logDebugStatementForInfo(sqlLogger,"resvcreate", params);
						}
						SKDAppService.logDebugStatementForTime(sqlLogger,userInfo, connection, projectId, timeTaken,queryBufInsertAssignment.toString());

						stmt4.close();
						stmt4 = null;  // for garbage collection
						// Committing here makes the inserted rows durable before the optional
						// delete runs.
						connection.commit();
						
						// Deleting information from SKD tables .
						if(!preserveSkdData){
						// Removes ASSIGNMENT reservations of this project whose activity id no
						// longer names an ASSIGNMENT activity built from the same assignment. It
						// also removes those whose resource id has no SKDRESOURCE row in the
						// project, for example after Step 1 switched a reservation to a crew that
						// is not loaded as a resource.
						StringBuilder queryBufDelete = new StringBuilder();
						queryBufDelete.append("delete from skdreservation  ");
						queryBufDelete.append("where skdprojectid = ");
						queryBufDelete.append(projectId);
						queryBufDelete.append(" and objectname = 'ASSIGNMENT' ");

						queryBufDelete.append("and ( (not exists ( ");
						queryBufDelete.append("select  a.assignmentid ");
						queryBufDelete.append("from assignment a ,skdactivity act where a.assignmentid = skdreservation.objectid ");
						queryBufDelete.append("and a.assignmentid = act.objectid and act.skdprojectid = ");
						queryBufDelete.append(projectId);
						queryBufDelete.append("  and act.objectname = '");
						queryBufDelete.append("ASSIGNMENT");
						queryBufDelete.append("' and act.id = skdreservation.skdactivityid ");
						queryBufDelete.append(")) ");
						
						queryBufDelete.append(" or (not exists (select id from skdresource where  ");
						queryBufDelete.append(" skdprojectid =  ");
						queryBufDelete.append(projectId);		
						queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");	
					
						stmt5 = connection.createStatement();
						if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufDelete.toString());
						// Begin TS
						startTime = System.currentTimeMillis();
						int noOfRecordsDeleted =  stmt5.executeUpdate(queryBufDelete.toString());
						endTime = System.currentTimeMillis();
						// End TS
						timeTaken = endTime - startTime;
						if (sqlLogger.isInfoEnabled())
						{
								Object[] params={userInfo.getLoginUserName(),ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted};
								SKDAppService.logDebugStatementForInfo(sqlLogger,"resvdelete", params);
						}
						SKDAppService.logDebugStatementForTime(sqlLogger,userInfo, connection, projectId, timeTaken,queryBufDelete.toString());

						stmt5.close();
						stmt5 = null;  // for garbage collection
						connection.commit();
						
						}

			} else {
			// Labor-plan projects (SCHEDULER, SCHEDACM) build the insert first but run it after
			// the rowstamp update. Each WPLABOR row with a crew type becomes a reservation against
			// resource AMCREWT_<amcrewtype>_<orgid>, so crew type T1 in org O1 gives
			// AMCREWT_T1_O1. The reservation's activity is the project's WORKORDER activity with
			// the same wonum.
			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate.append("insert into skdreservation (skdactivityid, initialized, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp) ");
			queryBufCreate.append("select act.id as activityid, 0, ('");
			queryBufCreate.append("AMCREWT");
			queryBufCreate.append("_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wl.amcrewtype ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wl.orgid) as resourceid, ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" , 'WPLABOR', 'WPLABOR', ");
			queryBufCreate.append("wl.wplaboruid as objectid, wl.rowstamp as objrowstamp ");
			queryBufCreate.append("from wplabor wl, skdactivity act ");
			queryBufCreate.append("where wl.amcrewtype is not null ");
			queryBufCreate.append("and (act.objectid) in (select workorderid from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = wl.wonum and workorderid = act.objectid and act.skdprojectid =  ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and act.objectname = '");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("') ");
			// Labor rows that already hold a WPLABOR reservation in this project are skipped, so
			// repeated runs add nothing twice.
			queryBufCreate.append(" and wl.wplaboruid not in (select objectid from skdreservation where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WPLABOR') ");

			
			// Only the stored rowstamp is refreshed here. The resource id, fixed by crew type at
			// insert time, is left as it is, and rows flagged modified are not touched.
			StringBuffer queryBufChange = new StringBuffer();
			queryBufChange.append("update skdreservation ");
			queryBufChange.append("set objrowstamp = (select rowstamp from wplabor where wplaboruid = skdreservation.objectid) ");
			queryBufChange.append("where skdprojectid = ");
			queryBufChange.append(projectId);
			queryBufChange.append(" and objectname = 'WPLABOR'  and (modified is null or modified = 0)");
			queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from wplabor where wplaboruid = skdreservation.objectid)");
			
			long startTime = System.currentTimeMillis();
			// Running the update before the insert costs nothing extra: newly inserted rows carry
			// the current rowstamp, so they would not pass the update's stale-rowstamp filter
			// anyway.
			stmt = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufChange.toString());
			int noOfRecordsUpdated =  stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info("*** RESERVATIONS: noOfRecordsUpdated = " + noOfRecordsUpdated );
				sqlLogger.info("*** RESERVATIONS: noOfRecordsUpdated took = " + (endTime - startTime ) + " ms" );
			}
			

			startTime = System.currentTimeMillis();
			stmt2 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufCreate.toString());
			int noOfRecordsCreated =  stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info("*** RESERVATIONS: noOfRecordsCreated = " + noOfRecordsCreated );
				sqlLogger.info("*** RESERVATIONS: noOfRecordsCreated took = " + (endTime - startTime ) + " ms" );
			}
			
			// Deleting information from SKD tables . 
			if(!preserveSkdData){
			// Deletes WPLABOR reservations whose labor row is gone, or whose work order is no
			// longer the WORKORDER activity the reservation points at.
			StringBuffer queryBufDelete = new StringBuffer();
			queryBufDelete.append("delete from skdreservation  ");
			queryBufDelete.append("where skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append(" and objectname = 'WPLABOR' ");
			queryBufDelete.append("and not exists ( ");
			queryBufDelete.append("select wl.wplaboruid ");
			queryBufDelete.append("from wplabor wl where wl.wplaboruid = skdreservation.objectid ");
			queryBufDelete.append("and wl.wonum in (select wonum from ");
			queryBufDelete.append(" workorder ");
			queryBufDelete.append(", skdactivity act where ");
			queryBufDelete.append("workorderid = act.objectid and act.skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append("  and act.objectname = '");
			queryBufDelete.append("WORKORDER");
			queryBufDelete.append("' and act.id = skdreservation.skdactivityid)");
			queryBufDelete.append(") ");
			startTime = System.currentTimeMillis();
			stmt1 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufDelete.toString());
			int noOfRecordsDeleted =  stmt1.executeUpdate(queryBufDelete.toString());
			endTime = System.currentTimeMillis();
			
			
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info("*** RESERVATIONS: noOfRecordsDeleted = " + noOfRecordsDeleted );
				sqlLogger.info("*** RESERVATIONS: noOfRecordsDeleted took = " + (endTime - startTime ) + " ms" );
			}
			}
			}
			 		
		}
		catch(Exception ex) {
			// Any failure, including an SQL error from any step, is wrapped under the
			// failedtopopulatereservations message key; steps already committed are not undone.
			throw new SchedulerException("failedtopopulatereservations",ex);
		}
		finally {
			try { if(stmt!=null) stmt.close(); } catch(Exception ex2) {}
			try { if(stmt1!=null) stmt1.close(); } catch(Exception ex2) {}
			try { if(stmt2!=null) stmt2.close(); } catch(Exception ex2) {}
			// The connection is released through the DB manager by connection key rather than
			// closed directly.
			if(connection!=null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Adds the hidden availability reservations and then the other-assignment reservations after
	 * the main load, only when populate() accepts the project. Both loaders narrow this further to
	 * GRPASSIGN and RLASSIGN.
	 */
	@Override
	public void loadAdditionalReservations(MXGanttModel model,SKDAppService.ActivityData activityData,SKDAppService.ResourceData resourceData,SKDAppService.ReservationData reservationData) throws SchedulerException {
		 if(!populate()) return;
		 loadWorkAndNonWorkReservations(model, activityData, resourceData, reservationData);
		 loadOtherAssignmentReservations(model, activityData, resourceData, reservationData);
	}
	
	/**
	 * Turns each availability change of a crew loaded as a project resource into a hidden dummy
	 * reservation. It builds the name of the matching availability activity and looks it up in
	 * activityData.
	 */
	@Override
	public void loadWorkAndNonWorkReservations(MXGanttModel model,
																	 SKDAppService.ActivityData activityData,
																	 SKDAppService.ResourceData resourceData,
															 		 SKDAppService.ReservationData reservationData) throws SchedulerException {

	  	UserInfo userInfo = getUserInfo();
	    DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		MXReservationFactory reservationFactory = null;
		
	    Statement stmt1 = null;
	    ResultSet rs1 = null;
	    Statement stmt2 = null;
	    ResultSet rs2 = null;
		
		try{
			String useWith = getProjectMbo().getString("USEWITH");
			// A null USEWITH passes this guard; only a non-null value other than GRPASSIGN or
			// RLASSIGN returns early. When reached through loadAdditionalReservations, populate()
			// has already rejected null.
			if ( useWith != null && !useWith.equals("GRPASSIGN") && !useWith.equals("RLASSIGN")) return;
			 String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			 MXServer mxServer = MXServer.getMXServer();
			 
			 int dbType = mxServer.getDBPlatform(); //2: SQL Server, 3: DB2
       dbManager = mxServer.getDBManager();
			 connection = dbManager.getConnection(userInfo.getConnectionKey());
			 
			 // The reservation factory comes from the SCHEDULER service looked up on the server.
			 SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");         
			 reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
			 
			 String modavailidStr = "m.amcrewmodavailid";
			 String STRING_CONCATENATION_CHAR = "||";
			 
			 if(dbType==2)
			 {
				 modavailidStr = "CAST(m.amcrewmodavailid AS varchar(20))";
				 STRING_CONCATENATION_CHAR="+";
				
			 } else if (dbType==3){
				 modavailidStr = "strip(char(m.amcrewmodavailid))";
			 }
			 
			 // Platforms 1 and 2 get every row from a single join, and DB2 (3) takes the per-crew
			 // path below. Any other platform value loads nothing.
			 if(dbType==1 || dbType==2){
			StringBuilder nonWorkQueryBuf = new StringBuilder();
			// The activity name is <amcrew>_<amcrewmodavailid>_<reasoncode>_Activity, so crew C1,
			// availability row 7 and reason code R give C1_7_R_Activity. The reason code is also
			// returned on its own for the work or non-work decision.
			nonWorkQueryBuf.append("select r.id as resourceid, c.amcrew ");
			nonWorkQueryBuf.append(STRING_CONCATENATION_CHAR).append("'_'").append(STRING_CONCATENATION_CHAR);
			nonWorkQueryBuf.append(modavailidStr).append(STRING_CONCATENATION_CHAR);
			nonWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
			nonWorkQueryBuf.append("m.reasoncode").append(STRING_CONCATENATION_CHAR);
			nonWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR).append("'Activity' as activityname,m.reasoncode ");
			nonWorkQueryBuf.append("from skdresource r, amcrew c, amcrewmodavail m ");
			nonWorkQueryBuf.append("where r.skdprojectid =  ");
			nonWorkQueryBuf.append(projectId);
			// The like pattern ties the crew to a resource id that starts with the crew code and
			// ends with its org; for example, C1_T1_O1 matches C1%O1.
			nonWorkQueryBuf.append("  and r.id like c.amcrew").append(STRING_CONCATENATION_CHAR);
			nonWorkQueryBuf.append("'%'").append(STRING_CONCATENATION_CHAR).append("c.orgid ");
			nonWorkQueryBuf.append("and c.amcrewid = r.objectid and r.objectname = 'AMCREWT' and r.refobjname = 'AMCREW' ");
			nonWorkQueryBuf.append("and m.amcrew = c.amcrew ");
			stmt1 = connection.createStatement();
				
				if(sqlLogger.isInfoEnabled()) sqlLogger.info(nonWorkQueryBuf.toString());
				rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());
				while(rs1.next()) {
					String activityName = rs1.getString("activityname");
					String resourceId = rs1.getString("resourceid");
					String reasonCode = rs1.getString("reasoncode");
				createWorkAndNonWorkReservation(model, activityData, resourceData, reservationData,reservationFactory, activityName, resourceId,reasonCode);
				}
         }
			 
			 else if(dbType==3){
				// DB2: query the modified availability crew by crew
				StringBuilder nonWorkQueryBuf = new StringBuilder();
				// First lists each crew resource of the project with its crew code and org.
				nonWorkQueryBuf.append("select r.id as rid,c.amcrew amc,c.orgid org from skdresource r, amcrew c ");
				nonWorkQueryBuf.append("where skdprojectid =  ");
				nonWorkQueryBuf.append(projectId);
				nonWorkQueryBuf.append("  and c.amcrewid = r.objectid and  objectname = 'AMCREWT' and refobjname = 'AMCREW' ");

				
				stmt1 = connection.createStatement();
				if(sqlLogger.isInfoEnabled()) sqlLogger.info(nonWorkQueryBuf.toString());
				rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());

				
				while(rs1.next()){
					String id1 = rs1.getString("rid");
					String amcrew = rs1.getString("amc");
					String orgID = rs1.getString("org");
					// Each value is escaped with SqlFormat.getSQLString and wrapped in quotes
					// before being spliced into the per-crew query as a literal.
					orgID  = "'"+SqlFormat.getSQLString(orgID)+"'";
					amcrew = "'"+SqlFormat.getSQLString(amcrew)+"'";
					id1 = "'"+SqlFormat.getSQLString(id1)+"'";
					StringBuilder nonWorkQueryBuf1 = new StringBuilder();
					// The resource id and crew code are selected as literals, so the activity name
					// has the same shape as in the single-query branch.
					nonWorkQueryBuf1.append("select ").append(id1).append(" as resourceid ,").append(amcrew+STRING_CONCATENATION_CHAR) ;
					nonWorkQueryBuf1.append("'_'").append(STRING_CONCATENATION_CHAR);
					nonWorkQueryBuf1.append(modavailidStr).append(STRING_CONCATENATION_CHAR);
					nonWorkQueryBuf1.append("'_'").append(STRING_CONCATENATION_CHAR);
					nonWorkQueryBuf1.append("m.reasoncode").append(STRING_CONCATENATION_CHAR);
					nonWorkQueryBuf1.append("'_'").append(STRING_CONCATENATION_CHAR).append("'Activity' as activityname,m.reasoncode ");
					nonWorkQueryBuf1.append("from skdresource r, amcrew c, amcrewmodavail m ");
					nonWorkQueryBuf1.append("where skdprojectid =  ");
					nonWorkQueryBuf1.append(projectId);
					nonWorkQueryBuf1.append("  and r.id =").append(id1);
					nonWorkQueryBuf1.append("and c.amcrewid = r.objectid and r.objectname = 'AMCREWT' and r.refobjname = 'AMCREW' ");
					nonWorkQueryBuf1.append("and m.amcrew = c.amcrew and c.amcrew=").append(amcrew).append(" and c.orgid=").append(orgID);
					
					// A new statement is made for each crew row. It and its result set are closed
					// and nulled at the end of the iteration, so the finally block only handles
					// one left open by a failure mid-loop.
					stmt2 = connection.createStatement();
					if(sqlLogger.isInfoEnabled()) sqlLogger.info(nonWorkQueryBuf1.toString());
					rs2 = stmt2.executeQuery(nonWorkQueryBuf1.toString());
					
					while(rs2.next()){
						String activityName = rs2.getString("activityname");
						String resourceId = rs2.getString("resourceid");
						String reasonCode = rs2.getString("reasoncode");					
						createWorkAndNonWorkReservation(model, activityData, resourceData, reservationData,reservationFactory, activityName, resourceId,reasonCode);
					}
					rs2.close();
					rs2 = null;
					stmt2.close();
					stmt2 = null;
					
	          }
 
	         }
			   
		}
		catch(Exception ex) {
			// Rolls back before wrapping any failure under failedtosetload. Rollback errors are
			// swallowed so the original cause is the one reported.
			try { if(connection!=null) connection.rollback(); } catch(Exception ex2) {}
			throw new SchedulerException("failedtosetload",ex);		
		}
		finally {
			try { if(rs1!=null) rs1.close(); } catch(Exception ex2) {}
			try { if(stmt1!=null) stmt1.close(); } catch(Exception ex2) {}
			try { if(rs2!=null) rs2.close(); } catch(Exception ex2) {}
			try { if(stmt2!=null) stmt2.close(); } catch(Exception ex2) {}
			if(connection!=null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
		
		
	}
	
	
	/**
	 * Marks crew work outside this project. Each ASSIGNED or STARTED assignment that is still
	 * open, belongs to a crew loaded as a resource, and sits on a work order that is not an
	 * activity here becomes a hidden, read-only OTHERASSIGNMENT reservation.
	 */
	@Override
	public void loadOtherAssignmentReservations(MXGanttModel model,
			 SKDAppService.ActivityData activityData,
			 SKDAppService.ResourceData resourceData,
	 		 SKDAppService.ReservationData reservationData) throws SchedulerException {

		UserInfo userInfo = getUserInfo();
	    DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt1 = null;
		ResultSet rs1 = null;
				
	try{
		String useWith = getProjectMbo().getString("USEWITH");
		if ( useWith != null && !useWith.equals("GRPASSIGN") && !useWith.equals("RLASSIGN" )) return;
		 String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
		 MXServer mxServer = MXServer.getMXServer();
		 dbManager = mxServer.getDBManager();
		 connection = dbManager.getConnection(userInfo.getConnectionKey());
		 SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");         
		 MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
		 StringBuffer extraWorkQueryBuf = new StringBuffer();

		 int dbType = mxServer.getDBPlatform(); //2: SQL Server, 3: DB2
		 // The current-time expression differs per platform: sysdate by default, getdate() on SQL
		 // Server, and current timestamp on DB2.
		 String dateStr = "sysdate";
		 String aStr = "a.assignmentid";
			 String STRING_CONCATENATION_CHAR = "||";
			 if(dbType==2)
			 {
		     STRING_CONCATENATION_CHAR = "+"; //SQLServer
		     aStr = "CAST(a.assignmentid AS varchar(20))";
		     dateStr = "getdate()";
		     
			 } else if(dbType==3){
			 		aStr = "strip(char(a.assignmentid))";
			 		dateStr = "current timestamp";
			 }
			 
			    String[] statuses = { "ASSIGNED", "STARTED"};
			    Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			    // The internal statuses ASSIGNED and STARTED are turned into the quoted list of
			    // their external ASSTAT values for the in-clause.
			    String statusList = translate.toExternalList("ASSTAT", statuses);
			 
			 // The activity name is <amcrew>_<wonum>_<assignmentid>_Activity, so crew C1, work
			 // order 1001 and assignment 42 give C1_1001_42_Activity.
			 extraWorkQueryBuf.append("select r.id as resourceid, a.amcrew");
			 extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append("a.wonum");
			 extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append(aStr).append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
			 extraWorkQueryBuf.append("'Activity' as activityname ");
			 extraWorkQueryBuf.append("from assignment a,skdresource r, amcrew c  ");
			 extraWorkQueryBuf.append(" where a.amcrew = c.amcrew and c.amcrewid = r.objectid  and  r.objectname = 'AMCREWT' and r.refobjname='AMCREW'  and r.skdprojectid = ");
			 extraWorkQueryBuf.append(projectId);
			 extraWorkQueryBuf.append(" and  a.status in (").append(statusList).append(")");
			 // Assignments finishing at or before the current time are left out.
			 extraWorkQueryBuf.append(" and a.finishdate > ").append(dateStr);
			 // Inside this subquery the alias a names workorder, not assignment; the outer a.wonum
			 // is the assignment's.
			 extraWorkQueryBuf.append(" and a.wonum not in (select wonum from workorder a, skdactivity s ");
			 extraWorkQueryBuf.append(" where s.skdprojectid =");
			 extraWorkQueryBuf.append(projectId);
			 extraWorkQueryBuf.append(" and s.objectid = a.workorderid and objectname='WORKORDER')");
			 extraWorkQueryBuf.append(" and r.refobjname = 'AMCREW'");
			
			 stmt1 = connection.createStatement();
			 if(sqlLogger.isInfoEnabled()) sqlLogger.info(extraWorkQueryBuf.toString());
			 MXReservation generalReservation = null;
			 rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
			 while(rs1.next()) {
					String activityName = rs1.getString("activityname");
					String resourceId = rs1.getString("resourceid");
					// Rows whose built activity name or resource id is missing from the supplied
					// maps are skipped without any message.
					MXActivity activity = activityData.getActivityMap().get(activityName);
					MXResource resource = resourceData.getResourceMap().get(resourceId);
					if(activity!=null && resource!=null) {
						generalReservation = reservationFactory.createReservation(resource,activity);
						// These properties mark the reservation as an initialized, hidden,
						// read-only, authorized dummy under the ROOT parent.
						generalReservation.setProperty("_PARENTID","ROOT");
						generalReservation.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
						generalReservation.setProperty("_REFOBJECTNAME","OTHERASSIGNMENT");
						generalReservation.setProperty("_INITIALIZED",Boolean.TRUE);
						generalReservation.setProperty("_DUMMY",Boolean.TRUE);
						generalReservation.setProperty("_HIDDEN",Boolean.TRUE);
						generalReservation.setProperty("_AUTHORIZED",Boolean.TRUE);
						generalReservation.setProperty("_READONLY",Boolean.TRUE);
						// The reservation is added both to reservationData's list and to the
						// model.
						reservationData.getReservationList().add(generalReservation);
						model.addReservation(generalReservation);
					}
		 }    
		 
	}
	catch(Exception ex) {
		try { if(connection!=null) connection.rollback(); } catch(Exception ex2) {}
		throw new SchedulerException("failedtosetload",ex);		
	}
	finally {
		try { if(rs1!=null) rs1.close(); } catch(Exception ex2) {}
		try { if(stmt1!=null) stmt1.close(); } catch(Exception ex2) {}
		if(connection!=null) dbManager.freeConnection(userInfo.getConnectionKey());
	}
 
}	
	/**
	 * Builds one MODAVAIL reservation for a looked-up activity and resource, flagging it as work
	 * or non-work according to the internal reason code.
	 */
	private void createWorkAndNonWorkReservation(MXGanttModel model,
					SKDAppService.ActivityData activityData,
					SKDAppService.ResourceData resourceData,
			 		SKDAppService.ReservationData reservationData, MXReservationFactory reservationFactory, 
			 		String activityName, String resourceId, String reasonCode) throws RemoteException, MXException {
		 // Re-checks populate() for each row, which reads the project's USEWITH again.
		 if(!populate()) return;
		
		      MXReservation generalReservation = null;
          Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
          // The reason code from the query is an external RSNCODE value. Translating it to the
          // internal value lets the checks below compare against NON-WORK and WORK; any other
          // internal value sets neither flag.
          String internalReasonCode = translate.toInternalString("RSNCODE", reasonCode);
          
					MXActivity activity = activityData.getActivityMap().get(activityName);
					MXResource resource = resourceData.getResourceMap().get(resourceId);
					if(activity!=null && resource!=null) {
						generalReservation = reservationFactory.createReservation(resource,activity);
						generalReservation.setProperty("_PARENTID","ROOT");
						generalReservation.setProperty("_OBJECTNAME","MODAVAIL");
						generalReservation.setProperty("_REFOBJECTNAME","MODAVAIL");
						generalReservation.setProperty("_INITIALIZED",Boolean.TRUE);
						generalReservation.setProperty("_DUMMY",Boolean.TRUE);
						// Exactly one of the _NONWORK and _WORK flags is set, or neither, so later
						// readers must treat a missing flag as unspecified.
						if("NON-WORK".equals(internalReasonCode)){
							generalReservation.setProperty("_NONWORK",Boolean.TRUE);
						}else if("WORK".equals(internalReasonCode)){
							generalReservation.setProperty("_WORK",Boolean.TRUE);
						}
						generalReservation.setProperty("_HIDDEN",Boolean.TRUE);
						generalReservation.setProperty("_AUTHORIZED",Boolean.TRUE);
						generalReservation.setProperty("_READONLY",Boolean.TRUE);
						// As in the other-assignment loader, the reservation is added both to
						// reservationData's list and to the model.
						reservationData.getReservationList().add(generalReservation);
						model.addReservation(generalReservation);
					}
		}

}
