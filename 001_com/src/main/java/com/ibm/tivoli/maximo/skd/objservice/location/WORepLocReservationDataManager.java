/*
 * Keeps scheduler reservation rows for repair-location assignments (ASSIGNREPLOC) in step with the
 * current scheduling project, and loads read-only reservations for assignments that lie outside
 * it. Both public entry points first call populate(), which passes only when the project's USEWITH
 * value is RLCAPACITY, so for any other project they do nothing. populateReservations runs up to
 * three SQL statements on one connection and commits after each: it refreshes the resource and
 * rowstamp of changed, unmodified rows, inserts rows for new assignments on the project's work
 * orders, and, unless preserveskddata is set, deletes rows whose activity or resource is gone.
 * loadAdditionalReservations reads assignments on the project's location resources that belong to
 * other work orders and adds them as hidden reservations to the given Gantt model and reservation
 * data.
 */
package com.ibm.tivoli.maximo.skd.objservice.location;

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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Repair-location variant of the work-order reservation manager; the project record, user info and
 * SQL logger come from getters it does not define itself.
 */
public class WORepLocReservationDataManager extends WOReservationDataManager 
	implements ReservationDataManager
{
	/**
	 * Gate used by both loaders. It returns true only when the project's USEWITH equals
	 * RLCAPACITY. A null value, any other value, or any exception while reading the project record
	 * gives false, so a failure here skips reservation handling instead of propagating.
	 */
	public boolean populate() {
		try{
			// Check to see if we need to handle location capacity for this scheduled scenario
			// look for a use of "RLCAPACITY"
			String useWith = "";
			useWith = getProjectMbo().getString("USEWITH");
			
	    	if ((useWith != null) && (useWith.equals("RLCAPACITY")))
	    	{
	    		return true;
	    	}
	    	else {
	    		return false;
	    	}
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Synchronises SKDRESERVATION rows with objectname ASSIGNREPLOC for the current project in a
	 * fixed order. The update comes first, then the insert, which skips any assignreplocid already
	 * present, then the optional delete prunes orphans. Any failure is wrapped in a
	 * SchedulerException with key failedtopopulatereservations, and steps committed before the
	 * failure stay committed.
	 */
	public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList,
		HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException
	{
		if(!populate())
			return;
		UserInfo ui = getUserInfo();
        DBManager dbManager = null;
        Connection con = null;
        MXLogger logger = getSqlLogger();
        String useWith = null;
        Statement stmt = null;
		Statement stmt1 = null;
        Statement stmt2 = null;
        Statement stmt3 = null;
        Statement stmt4 = null;
        Statement stmt5 = null;

        try {            
            // The project's unique id is spliced into every statement below as a numeric literal;
            // for example, id 1234 gives "where skdprojectid = 1234".
            String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
    		// When true, the clean-up delete at the end is skipped and stale reservations are
    		// kept.
    		boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
    		
        	useWith = getProjectMbo().getString("USEWITH");
        		
    		MXServer mxServer = MXServer.getMXServer();
            
            int dbType = mxServer.getDBPlatform();
            
		    dbManager = mxServer.getDBManager();
            // The connection is obtained by the user's connection key and must be handed back
            // through freeConnection with the same key, which the finally block does.
            con = dbManager.getConnection(ui.getConnectionKey());
            
            String STRING_CONCATENATION_CHAR = "||";
            
            // platform 2 (SQL Server) concatenates strings with "+"
            if(dbType == 2)
                STRING_CONCATENATION_CHAR = "+";   
            
            // Resource id expression for alias a. An assignment whose repairlocation is set and
            // whose status maps to an ASSTAT value other than WAITASGN gets the location resource
            // id location_site_org; for example, BAY1 at site S1 in org O1 gives 'BAY1_S1_O1'. Any
            // other assignment falls back to 'LOCATIONS_' plus orgid, e.g. 'LOCATIONS_O1'.
            StringBuilder caseStatement_act = new StringBuilder();
                caseStatement_act.append(" case when (a.repairlocation is not null and a.status in  (select value from synonymdomain where domainid='ASSTAT' and maxvalue != 'WAITASGN')) "); 
                caseStatement_act.append(" then a.repairlocation" + STRING_CONCATENATION_CHAR +"'_'" +STRING_CONCATENATION_CHAR+"a.replocsiteid" +STRING_CONCATENATION_CHAR+"'_'" +STRING_CONCATENATION_CHAR+ "a.orgid else "); 
                caseStatement_act.append(" 'LOCATIONS_'" + STRING_CONCATENATION_CHAR + "a.orgid end ");       
            
		    //updating resourceid for assignreploc objectname in skdreservation                    
			StringBuilder queryBufChange = new StringBuilder();
		    
		    // The two branches build the same refresh in two SQL dialects. The first uses UPDATE
		    // ... FROM with a join; the other assigns a row value from a correlated subquery. Both
		    // copy the assignment's rowstamp and recompute the resource id.
		    if(dbType == 2)
            {
		    	 // Same expression as caseStatement_act but written against the table name,
		    	 // because this join does not alias assignreploc as a.
		    	 StringBuilder caseStatement = new StringBuilder();
                 caseStatement.append(" case when (assignreploc.repairlocation is not null and assignreploc.status in  (select value from synonymdomain where domainid='ASSTAT' and maxvalue != 'WAITASGN')) "); 
                 caseStatement.append(" then assignreploc.repairlocation" + STRING_CONCATENATION_CHAR +"'_'" +STRING_CONCATENATION_CHAR+"assignreploc.replocsiteid" +STRING_CONCATENATION_CHAR+"'_'" +STRING_CONCATENATION_CHAR+ "assignreploc.orgid else "); 
                 caseStatement.append(" 'LOCATIONS_'" + STRING_CONCATENATION_CHAR + "assignreploc.orgid end ");      
                       
                queryBufChange.append("update skdreservation set objrowstamp = ");
        	    queryBufChange.append("assignreploc.rowstamp ,skdresourceid = (");
        	    queryBufChange.append(caseStatement);       	    
	    		queryBufChange.append(") from skdreservation inner join assignreploc");
		    	queryBufChange.append(" on skdreservation.objectid = ");
		    	queryBufChange.append("assignreploc.assignreplocid   ");
		    	queryBufChange.append("where skdprojectid = ");
		    	queryBufChange.append(projectId);
		    	queryBufChange.append(" and refobjname = 'ASSIGNREPLOC'");
                // Rows the scheduler has flagged as modified are left untouched, so local edits
                // are not overwritten by the source record.
                queryBufChange.append(" and (modified is null or modified = 0)");
		    	// A reservation whose objrowstamp still equals the assignment's current rowstamp
		    	// is skipped, which limits the update to assignments changed since the row was
		    	// last written.
		    	queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from assignreploc ");
		        queryBufChange.append(" where assignreplocid = skdreservation.objectid) ");
            }
            else
            {             
                // Row-value form of the same refresh for platforms other than 2, using the shared
                // a-aliased case expression inside the subquery.
                queryBufChange.append("update skdreservation ");
	            queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,("+caseStatement_act+") from assignreploc a where assignreplocid = skdreservation.objectid)");
    	        queryBufChange.append(" where skdprojectid = ");
        	    queryBufChange.append(projectId);
    	        queryBufChange.append(" and refobjname = 'ASSIGNREPLOC'  and (modified is null or modified = 0)");
	            queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from assignreploc where assignreplocid = skdreservation.objectid)");
            }
			
            stmt3 = con.createStatement();
            // The SQL text is logged before execution and the timing after, so a slow or failing
            // statement can be traced in the SQL log.
            if (logger.isInfoEnabled())
            {
                logger.info(queryBufChange.toString());
            }
            long begin = System.currentTimeMillis();
            
            int cnt = stmt3.executeUpdate(queryBufChange.toString());
            
            long end = System.currentTimeMillis();
            long timeTaken = end - begin;
            
            if (logger.isInfoEnabled())
            {
                // Values for the resvupdate message: user, database session id, project, elapsed
                // milliseconds and rows updated.
                Object[] resvupdate = {ui.getLoginUserName(), ConnUtil.getSPID(con), projectId, timeTaken, cnt};
                SKDAppService.logDebugStatementForInfo(logger, "resvupdate", resvupdate);
            }
            
            SKDAppService.logDebugStatementForTime(logger, ui, con, projectId, timeTaken, queryBufChange.toString());
            
            stmt3.close(); stmt3 = null;
            // Committing here makes the refreshed rows visible before the insert runs; each of the
            // three steps is committed on its own.
            con.commit();

           // the numeric id has to be converted to text before concatenation on platforms 2 and 3
           String assignreplocidStr = "a.assignreplocid";    
           // Text form of the assignment id used in the concatenated activity id.
           if(dbType == 2)
           assignreplocidStr = "CAST(a.assignreplocid AS varchar(20))";           
           else if(dbType == 3)
           assignreplocidStr = "strip(char(a.assignreplocid))"; 

            // Creates one reservation per assignment on a work order that is a WORKORDER activity
            // of this project. The activity id is 'ASSIGNREPLOC_' + id + '_' + siteid + '_' +
            // orgid; for example, assignment 57 at site S1 in org O1 gives
            // 'ASSIGNREPLOC_57_S1_O1'. The resource id comes from caseStatement_act, and new rows
            // start with modified and initialized set to 0.
            StringBuilder queryBufInsertAssignment = new StringBuilder();
            queryBufInsertAssignment.append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
            queryBufInsertAssignment.append(" select 'ASSIGNREPLOC_' "+STRING_CONCATENATION_CHAR+assignreplocidStr+STRING_CONCATENATION_CHAR+"'_'" + STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append(" a.siteid  "+STRING_CONCATENATION_CHAR+"'_'" + STRING_CONCATENATION_CHAR + " a.orgid as skdactivityid,");
            queryBufInsertAssignment.append(caseStatement_act+"  as skdresourceid,");  
            queryBufInsertAssignment.append(" skdprojectid, 'ASSIGNREPLOC' as objectname, 'ASSIGNREPLOC' as refobjname, ");  
            queryBufInsertAssignment.append(" a.assignreplocid as objectid, a.rowstamp as objrowstamp,0 as modified, 0 as initialized ");
            queryBufInsertAssignment.append(" from assignreploc a, workorder w,skdactivity s where  skdprojectid = ");
            queryBufInsertAssignment.append(projectId);
            queryBufInsertAssignment.append(" and objectname = 'WORKORDER' and s.objectid=w.workorderid and a.wonum = w.wonum and a.siteid = w.siteid");            
			// Assignments that already have an ASSIGNREPLOC reservation in this project are
			// excluded, so calling the method again adds nothing for them.
			queryBufInsertAssignment.append(" and a.assignreplocid not in (select objectid from skdreservation where skdprojectid= ");
            queryBufInsertAssignment.append(projectId); 
			queryBufInsertAssignment.append("  and objectname = 'ASSIGNREPLOC') ");
            
            stmt4 = con.createStatement();
            if (logger.isInfoEnabled())
            {
                logger.info(queryBufInsertAssignment.toString());
            }
            begin = System.currentTimeMillis();
            
            cnt = stmt4.executeUpdate(queryBufInsertAssignment.toString());
            
            end = System.currentTimeMillis();
            timeTaken = end - begin;
            
            if (logger.isInfoEnabled())
            {
                Object[] resvcreate = {ui.getLoginUserName(), ConnUtil.getSPID(con), projectId, timeTaken, cnt};
                SKDAppService.logDebugStatementForInfo(logger, "resvcreate", resvcreate);
            }
            
            SKDAppService.logDebugStatementForTime(logger, ui, con, projectId, timeTaken, queryBufInsertAssignment.toString());
            
            stmt4.close(); stmt4 = null;
            con.commit();
            
            // The delete runs after the insert, so a row inserted in this same call is removed
            // again if its activity id or resource id has no match in the project.
            if (!preserveSkdData)
            {
			    // remove reservations whose activity or resource no longer exists in the project
			    StringBuilder queryBufDelete = new StringBuilder();
			    queryBufDelete.append("delete from skdreservation  ");
			    queryBufDelete.append("where skdprojectid = ");
			    queryBufDelete.append(projectId);
			    queryBufDelete.append(" and objectname = 'ASSIGNREPLOC' ");
                // First test: the reservation survives only if its assignment still exists and the
                // project has an ASSIGNREPLOC activity for that assignment whose id equals the
                // reservation's skdactivityid.
                queryBufDelete.append("and ( (not exists ( ");
                queryBufDelete.append("select  a.assignreplocid ");
                queryBufDelete.append("from assignreploc a ,skdactivity act where a.assignreplocid = skdreservation.objectid ");  
		        queryBufDelete.append("and a.assignreplocid = act.objectid and act.skdprojectid = ");
		        queryBufDelete.append(projectId);
		        queryBufDelete.append("  and act.objectname = '");
		        queryBufDelete.append("ASSIGNREPLOC");
		        queryBufDelete.append("' and act.id = skdreservation.skdactivityid ");
               queryBufDelete.append(")) ");
		    
			   // Second test: the reservation's resource id, e.g. 'BAY1_S1_O1' or 'LOCATIONS_O1',
			   // must equal an skdresource id in the same project.
			   queryBufDelete.append(" or (not exists (select id from skdresource where  ");
			   queryBufDelete.append(" skdprojectid =  ");
			   queryBufDelete.append(projectId);
			   queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");
		      
                stmt5 = con.createStatement();
		        
                if (logger.isInfoEnabled())
                    logger.info(queryBufDelete.toString());
                
                begin = System.currentTimeMillis();
                
		        cnt = stmt5.executeUpdate(queryBufDelete.toString());
		        end = System.currentTimeMillis();
		        timeTaken = end - begin;
                
                if (logger.isInfoEnabled())
                {
                    Object[] resvdelete = {ui.getLoginUserName(), ConnUtil.getSPID(con), projectId, timeTaken, cnt};
                    SKDAppService.logDebugStatementForInfo(logger, "resvdelete", resvdelete);
                }
                
                SKDAppService.logDebugStatementForTime(logger, ui, con, projectId, timeTaken, queryBufDelete.toString());
                
                stmt5.close(); stmt5 = null;
                con.commit();
            }
        }
        catch (Exception ex) {
			throw new SchedulerException("failedtopopulatereservations", ex);
		}
		finally     {
            try {
                if (stmt != null) 
                    stmt.close(); 
            }
			catch (Exception ex1) {
            }
            try {
                if (stmt1 != null) 
                    stmt1.close(); 
            }
			catch (Exception ex1)   {
            }
            try {
                if (stmt2 != null) 
                    stmt2.close(); 
            }
			catch (Exception ex1)   {
            }
            // The pooled connection is released by the user's connection key, not through the
            // Connection object.
            if (con != null) {
                dbManager.freeConnection(ui.getConnectionKey());
            }
        }
	}
    
    /**
     * Entry point for reservations beyond the project's own. It is skipped unless populate() is
     * true, and otherwise delegates with the same arguments.
     */
    public void loadAdditionalReservations(MXGanttModel ganttModel,
		SKDAppService.ActivityData actData, SKDAppService.ResourceData resData,
		SKDAppService.ReservationData resvData) throws SchedulerException
	{
        if(!populate())
            return;
        loadOtherAssignmentReservations(ganttModel,actData,resData,resvData);
	}
	
    /**
     * Queries assignments in status ASSIGNED or STARTED that sit at locations which are resources
     * of this project, whose dates touch the project window, and whose work order is not an
     * activity of the project. Each one becomes a reservation on the matching location resource.
     * Results go only into memory; nothing is written to the database.
     */
    public void loadOtherAssignmentReservations(MXGanttModel ganttModel,
        SKDAppService.ActivityData actData, SKDAppService.ResourceData resData, 
            SKDAppService.ReservationData resvData) throws SchedulerException
	{
	  UserInfo ui = getUserInfo();
      StringBuffer extraWorkQueryBuf = null;
      DBManager dbManager = null;
      Connection con = null;
      Statement stmt1 = null;
      ResultSet rs1 = null;
      MXLogger logger = getSqlLogger();
      String resourceid = "";
      String activityName = "";
      String dateStr = "sysdate";


			try {
               String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
               MXServer mxServer = MXServer.getMXServer();
               dbManager = mxServer.getDBManager();
               con = dbManager.getConnection(ui.getConnectionKey());
                SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
                MXReservationFactory resvFactory = skdAppService.getNewMXReservationFactoryInstance();
               extraWorkQueryBuf = new StringBuffer();
                int dbType = mxServer.getDBPlatform(); 
                // Platforms 2 and 3 need an explicit conversion of the numeric assignment id
                // before it can be concatenated; other platforms use the column as is.
                String aStr = "a.assignreplocid";
                String STRING_CONCATENATION_CHAR = "||";
                if(dbType == 2)
                {
                    STRING_CONCATENATION_CHAR = "+";             
                    aStr = "CAST(a.assignreplocid AS varchar(20))";  
					dateStr = "getdate()";
                }
                else if(dbType == 3)
                {   
                     aStr = "strip(char(a.assignreplocid))";               
					 dateStr = "current timestamp";
                }
                String statuses[] = {"ASSIGNED", "STARTED"};
                Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
                // The internal statuses are converted to the external ASSTAT values the database
                // stores, as a list that is placed inside the IN clause below.
                String statusList = translate.toExternalList("ASSTAT",statuses );
                
                // assignments at repair locations of this project that belong to work orders outside the project
                extraWorkQueryBuf.append("select r.id as resourceid, a.repairlocation");
                extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR); 
				extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
				extraWorkQueryBuf.append("a.wonum");
				extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR); 
				extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
                extraWorkQueryBuf.append(aStr).append(STRING_CONCATENATION_CHAR); 
				extraWorkQueryBuf.append("'_'").append(STRING_CONCATENATION_CHAR);
				// The activity name is repairlocation_wonum_assignreplocid_Activity; for example,
				// BAY1, work order 1001 and assignment 57 give 'BAY1_1001_57_Activity'. It must
				// equal a key in the activity map, or the row is dropped below.
				extraWorkQueryBuf.append("'Activity' as activityname ");
				extraWorkQueryBuf.append("from assignreploc a,skdresource r, locations l, skdproject p  ");
				// The location is matched by name and joined to the project's resources through
				// locationsid; the final refobjname filter keeps only LOCATIONS resources.
				extraWorkQueryBuf.append(" where a.repairlocation = l.location and l.locationsid = r.objectid  and r.skdprojectid = ");
				extraWorkQueryBuf.append(projectId);
                extraWorkQueryBuf.append(" and p.skdprojectid=r.skdprojectid ");
                extraWorkQueryBuf.append(" and  a.status in ("+statusList+")");
                 // Picks up an assignment that starts or finishes within the project bounds,
                 // bounds included, or that spans the whole window.
                 extraWorkQueryBuf.append("and ((a.startdate >=p.startdateacm and a.startdate<=p.enddateacm) or (a.finishdate >=p.startdateacm and a.finishdate<=p.enddateacm) or (a.startdate <=p.startdateacm and a.finishdate>=p.enddateacm))");
				// Work orders that are already WORKORDER activities of this project are excluded,
				// since populateReservations covers their assignments.
				extraWorkQueryBuf.append(" and a.wonum not in (select wonum from workorder a, skdactivity s ");
				extraWorkQueryBuf.append(" where s.skdprojectid =");
				extraWorkQueryBuf.append(projectId);
				extraWorkQueryBuf.append(" and s.objectid = a.workorderid and objectname='WORKORDER')");
				extraWorkQueryBuf.append(" and r.refobjname = 'LOCATIONS'");
				
				stmt1 = con.createStatement();
                if (logger.isInfoEnabled())
                    logger.info(extraWorkQueryBuf.toString());
                MXReservation generalReservation = null;
				rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
				while (rs1.next()) {
					activityName = rs1.getString("activityname");
					resourceid = rs1.getString("resourceid");
					// Both lookups must succeed; a row whose generated activity name or resource
					// id is absent from the loaded maps is skipped without error.
					MXActivity activity = actData.getActivityMap().get(activityName);
					MXResource resource = resData.getResourceMap().get(resourceid);
						
					if(activity != null && resource != null){
						// Each match becomes a reservation under ROOT with object name
						// OTHERASSIGNMENT, flagged initialized, dummy, hidden, authorized and
						// read-only.
						generalReservation = resvFactory.createReservation(resource,activity);
						generalReservation.setProperty("_PARENTID","ROOT");
						generalReservation.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
						generalReservation.setProperty("_REFOBJECTNAME","OTHERASSIGNMENT");
						generalReservation.setProperty("_INITIALIZED",Boolean.TRUE);
                        generalReservation.setProperty("_DUMMY",Boolean.TRUE);
                        generalReservation.setProperty("_HIDDEN",Boolean.TRUE);
						generalReservation.setProperty("_AUTHORIZED",Boolean.TRUE);
						generalReservation.setProperty("_READONLY",Boolean.TRUE);
						// The reservation is added both to the reservation list and to the Gantt
						// model, keeping the two in step.
						resvData.getReservationList().add(generalReservation);
						ganttModel.addReservation(generalReservation);
					}
				}
				
			}catch (Exception ex) {
                // A rollback is attempted before the error is wrapped in a SchedulerException with
                // key failedtosetload; any error from the rollback itself is dropped so the
                // original cause is reported.
                try { if (con != null) { con.rollback(); } } catch (Exception e) {};
				throw new SchedulerException("failedtosetload", ex);
			}
			finally {
                // The result set and statement are closed quietly, in that order, before the
                // connection is returned.
                try { if (rs1 != null) { rs1.close(); } } catch (Exception ex1) {};
                try { if (stmt1 != null) { stmt1.close(); } } catch (Exception ex1) {};
				if (con != null) {
					dbManager.freeConnection(ui.getConnectionKey());
                }
			}

	}

    
}
