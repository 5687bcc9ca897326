package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class CrewActivityDataManager extends AbstractActivityDataManager {

    // days to be used in each assignment activity
    int assigndays=7;
    
    /**
     * Rebuilds the AMCREWTOOL activities of the current project from the amcrewtool rows. The
     * steps run in a fixed order: delete stale rows, refresh changed rows, insert missing rows,
     * then clamp the end and start times. Each step commits on its own, so a failure rolls back
     * only the step in progress; steps already committed stay. queryMap is not read here.
     */
    public void populateCrewToolActivities(
        HashMap<String, ArrayList<String>> queryMap)
        throws SchedulerException {
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = getSqlLogger();
        Statement stmt = null;
        Statement stmt5 = null;
        Statement stmt6 = null;
        Statement stmt7 = null;
        Statement stmt8 = null;
        Statement stmt9 = null;
        try {
            String projectId = new Long(getProjectMbo().getUniqueIDValue())
                .toString();
            boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            // Duration in hours for every tool activity: 7 days * 24 = 168.
            String duration = new Long(assigndays*24).toString();
            String STRING_CONCATENATION_CHAR = "||";
            // The '+' operator is used for concatenation on the dbType 2 branch, where the update
            // ... from form below also applies; every other platform uses '||'.
            if(dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
            }
            long startTime = 0;
            int noOfRecordsCreated = 0;
            long endTime = 0;
            long timeTaken = 0;
            // When preserveskddata is set, existing tool activities are kept even if they are
            // orphaned or out of date. The update and insert below still run.
            if(!preserveSkdData)
            {
                StringBuilder queryBufDeleteAssignment = new StringBuilder();
                // Deletes tool activities whose parent is no longer an AMCREW activity of this
                // project, or whose stored rowstamp no longer matches the source amcrewtool row.
                // Rows removed here are recreated by the insert step, because their objectid is
                // then absent.
                queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");
                queryBufDeleteAssignment.append("AMCREWTOOL");
                queryBufDeleteAssignment.append("' and ((parentid not in (select id from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = 'AMCREW')) or ( objrowstamp not in (select rowstamp from ");
                queryBufDeleteAssignment.append("amcrewtool");
                queryBufDeleteAssignment.append(" where amcrewtoolid = objectid))) ");
                stmt7 = connection.createStatement();
                // Debug statement
                if(sqlLogger.isInfoEnabled()) {
                    sqlLogger.info(queryBufDeleteAssignment.toString());
                }
                startTime = System.currentTimeMillis();
            	noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());
                endTime = System.currentTimeMillis();
                timeTaken = endTime - startTime;
                // Debug statement
                if(sqlLogger.isInfoEnabled()) {
                    Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
                stmt7.close();
                stmt7 = null;
                connection.commit();
            }
             // Refreshes times and rowstamp only for activities whose stored objrowstamp differs
             // from the source row, so unchanged rows are not touched.
             StringBuilder queryBufUpdate = new StringBuilder(); 
            // SQL Server uses the update ... from form; other databases use a correlated subquery
            if (dbType == 2) {
                queryBufUpdate.append("update skdactivity set objrowstamp = ");
                 queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".rowstamp, ");
                queryBufUpdate.append("starttime = ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".effectivedate ,endtime= ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(".enddate,duration=");
                queryBufUpdate.append(duration);
               queryBufUpdate.append(" from ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(" inner join skdactivity on ");
                queryBufUpdate.append("amcrewtoolid");
                queryBufUpdate.append(" = skdactivity.objectid ");
                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWTOOL");
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
                queryBufUpdate.append("amcrewtool");
                queryBufUpdate.append(" where amcrewtoolid =skdactivity.objectid) ");
            } else {
                queryBufUpdate.append("update skdactivity y1 ");
               // This form sets only rowstamp, starttime and endtime; the duration column is left
               // as it is.
               queryBufUpdate.append( "set (objrowstamp,  starttime, endtime) = (select rowstamp,  effectivedate, enddate from ");
               queryBufUpdate.append("amcrewtool");
               queryBufUpdate.append(" where amcrewtoolid = y1.objectid) ");
               queryBufUpdate.append("where skdprojectid = ");
               queryBufUpdate.append(projectId);
               queryBufUpdate.append(" and refobjname = '");
               queryBufUpdate.append("AMCREWTOOL");
               queryBufUpdate.append("'");
               queryBufUpdate.append( "  and y1.objrowstamp not in (select rowstamp from ");
               queryBufUpdate.append("amcrewtool");
               queryBufUpdate.append(" where amcrewtoolid = y1.objectid) ");
            }
            stmt9 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt9.executeUpdate(queryBufUpdate.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
            stmt9.close();
            stmt9 = null;
            connection.commit();  

           
            // The numeric ids must be turned into text before they are concatenated into the id
            // strings. The cast differs on each platform, and the plain column is used where no
            // conversion is applied.
            String assignmentidStr = "a.amcrewtoolid";
            if (dbType == 2) {
                assignmentidStr = "CAST(a.amcrewtoolid AS varchar(20))";
            } else if (dbType == 3) {
                assignmentidStr = "strip(char(a.amcrewtoolid))";
            }
            String parentAssignmentidStr = "b.amcrewtoolsqid";
            if (dbType == 2) {
                parentAssignmentidStr = "CAST(b.amcrewtoolsqid AS varchar(20))";
            } else if (dbType == 3) {
                parentAssignmentidStr = "strip(char(b.amcrewtoolsqid))";
            }
            StringBuilder queryBufInsertAssignment = new StringBuilder();
            // Inserts one activity per amcrewtool row whose crew has an AMCREW activity in this
            // project and whose sequence row has an itemnum. The "not in" clause on objectid keeps
            // a rerun from inserting duplicates. This step must come after the delete step, so
            // that deleted stale rows are inserted again with current data.
            queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
            queryBufInsertAssignment.append("select  ");
            // The name has the form toolseq/itemnum/assetnum/siteid.
            queryBufInsertAssignment.append("a.toolseq " );
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("b.itemnum ");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("a.assetnum ");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("'/'");
            queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append("a.siteid ");

            queryBufInsertAssignment.append(" as name, ");
            // The id has the form AMCREWTOOL_<amcrewtoolid>_<orgid>, for example
            // AMCREWTOOL_42_ORG1. The parentid has the form AMCREWTOOLSQ_<amcrewtoolsqid>_<orgid>.
            queryBufInsertAssignment.append(" 'AMCREWTOOL_' " + STRING_CONCATENATION_CHAR+ assignmentidStr
                + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
            queryBufInsertAssignment.append(" a.orgid as id,");
            queryBufInsertAssignment.append(" 'AMCREWTOOLSQ_'" + STRING_CONCATENATION_CHAR + parentAssignmentidStr
                + STRING_CONCATENATION_CHAR +"'_'" + STRING_CONCATENATION_CHAR + "a.orgid as parentid,");
            queryBufInsertAssignment.append(" a.effectivedate as starttime, a.enddate as endtime,  ");
            queryBufInsertAssignment.append(duration);
            queryBufInsertAssignment.append(" as duration, skdprojectid, 'AMCREWTOOL' as objectname, 'AMCREWTOOL' as refobjname, ");    
            // New rows start with modified 0 and initialized 1. objrowstamp records the source
            // rowstamp so that later runs can detect changes.
            queryBufInsertAssignment.append(" a.amcrewtoolid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
            queryBufInsertAssignment.append(" from amcrewtool a, amcrewtoolsq b, amcrew w,skdactivity s where "); 
            queryBufInsertAssignment.append(" skdprojectid = ");
            queryBufInsertAssignment.append(projectId);
            queryBufInsertAssignment.append(" and s.objectname = 'AMCREW' and s.objectid=w.amcrewid ");
            queryBufInsertAssignment.append(" and a.amcrew = w.amcrew and a.orgid = w.orgid ");
            queryBufInsertAssignment.append(" and a.amcrew = b.amcrew and a.orgid = b.orgid and a.toolseq=b.toolseq "); 
            queryBufInsertAssignment.append(" and b.itemnum is not null ");
            // Adds the platform-specific restriction on crew assets to the join.
            queryBufInsertAssignment.append(getAmcrewAssetRestrictQuery(dbType));
            queryBufInsertAssignment.append(" and a.amcrewtoolid not in (select objectid from skdactivity where skdprojectid = ");
            queryBufInsertAssignment.append(projectId);
            queryBufInsertAssignment.append(" and objectname = 'AMCREWTOOL')");
            stmt8 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufInsertAssignment.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
            stmt8.close();
            stmt8 = null;
            connection.commit();
                            
            //Update, should not have enddate past the project's end date
            StringBuilder queryBufUpdate2 = new StringBuilder();
            // A null endtime is also replaced with the project date, so every tool activity ends
            // with an end time no later than that date. This step runs after the insert so that
            // newly created rows are clamped too.
            queryBufUpdate2.append("update skdactivity set endtime = ");
            queryBufUpdate2.append(getSelectDateDBSqlString(dbType));
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(")");
            
            queryBufUpdate2.append(" where skdprojectid = ");
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(" and refobjname = '");
            queryBufUpdate2.append("AMCREWTOOL");
            queryBufUpdate2.append("'  and ( endtime is null or endtime > ");
            queryBufUpdate2.append(getSelectDateDBSqlString(dbType));
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(")) ");
            stmt6 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate2.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt6.executeUpdate(queryBufUpdate2.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate2.toString());
            stmt6.close();
            stmt6 = null;
            connection.commit();   
            
            //Update, should not have startdate before the project's start assign date
            StringBuilder queryBufUpdate3 = new StringBuilder();
            // If startassigndate is null, the comparison is never true and no rows change.
            queryBufUpdate3.append("update skdactivity set starttime = ");
            queryBufUpdate3.append( " (select startassigndate from skdproject where skdprojectid=  ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(") ");
            
            queryBufUpdate3.append(" where skdprojectid = ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(" and refobjname = '");
            queryBufUpdate3.append("AMCREWTOOL");
            queryBufUpdate3.append("'  and starttime<");
            queryBufUpdate3.append( " (select startassigndate from skdproject where skdprojectid=  ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(") ");
            
            stmt5 = connection.createStatement();
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate3.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt5.executeUpdate(queryBufUpdate3.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            // Debug statement
            if(sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate3.toString());
            stmt5.close();
            stmt5 = null;
            connection.commit();   
            
        } catch (Throwable ex) {
            try {
                if(connection != null) {
                    connection.rollback();
                }
            } catch (Exception ex1) {
                //Ignore
            }
            throw new SchedulerException("failedtopopulateactivities", ex);
        } finally {
            // Each close is guarded separately so that one failure does not leave the other
            // statements or the connection open. Statements closed earlier were set to null, so
            // they are skipped here.
            try {
                if(stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt5 != null) {
                    stmt5.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt6 != null) {
                    stmt6.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt7 != null) {
                    stmt7.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt8 != null) {
                    stmt8.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            try {
                if(stmt9 != null) {
                    stmt9.close();
                }
            } catch (Exception ex) {
                //Ignore
            }
            // The connection is freed by its connection key, not closed directly.
            if(connection != null) {
                dbManager.freeConnection(userInfo.getConnectionKey());
            }
        }
    }


    /**
     * Work and non-work activities load first, followed by the general assignment activities. The
     * crew and tool assignment activities load last.
     */
    public void loadAdditionalActivities(MXGanttModel model,
        SKDAppService.ActivityData activityData) throws SchedulerException {
        //First load the Work and NonWork activities and then
        //any other assignment activities defined in the system     
        loadWorkAndNonWorkActivities(model, activityData);
        loadOtherAssignmentActivities(model, activityData);
        // amcrewtool start        
        loadOtherCrewAssignmentActivities(model, activityData); 
        loadOtherCrewAssignmentActivitiesTool(model, activityData);
        loadOtherAssignmentActivitiesTool(model, activityData);
        //amcrewtool end
    }
}
