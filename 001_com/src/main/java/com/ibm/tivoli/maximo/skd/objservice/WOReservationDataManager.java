/*
 * Keeps a scheduling project's SKDRESERVATION rows in step with its work-order labor data, and
 * loads extra read-only reservations into the Gantt model. populateReservations syncs the stored
 * rows with literal SQL. GRPASSIGN and RLASSIGN projects sync from ASSIGNMENT rows, and the other
 * accepted USEWITH values sync from planned labor (WPLABOR) rows. Each pass updates changed
 * rowstamps, inserts missing rows and, unless the project preserves scheduler data, deletes
 * orphans, committing after each statement. applyReservationChange goes the other way, turning a
 * planned-labor reservation that now points at a labor into an ASSIGNMENT record inside the
 * caller's transaction, while loadAdditionalReservations adds hidden dummy reservations for labor
 * availability changes and for other live assignments of project labor.
 */
package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;

/**
 * Reservation data manager for work-order projects; getProjectMbo, getUserInfo and getSqlLogger
 * are inherited and supply the project record, the session and the SQL log that every database
 * method here uses.
 */
public class WOReservationDataManager extends AbstractReservationDataManager {

    /**
     * Does nothing, so work-order reservations get no object-specific setup from this class.
     */
    public void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject)
            throws SchedulerException {
        // Overwrite if needed
    }

    /**
     * Each statement is built by string concatenation with the project's numeric id and committed
     * on its own, so a failure part way leaves the earlier steps in the database. The catch rolls
     * back only the statement in progress and rethrows as failedtopopulatereservations.
     */
    public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList,
            HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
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

        try {
            // The project's unique id is turned into text once, because every statement below
            // embeds it as a literal.
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
            useWith = getProjectMbo().getString("USEWITH");

            // Only the four listed USEWITH values go on, and any other value leaves the project's
            // reservations untouched. A null USEWITH also passes this test and falls through to
            // the WPLABOR branch below.
            if (useWith != null
                    && !(useWith.equals("GRPASSIGN") || useWith.equals("SCHEDULER") || useWith.equals("RLASSIGN") || useWith
                            .equals("SCHEDACM"))) {
                return;
            }

            // When true, both delete steps below are skipped, so reservations whose source rows
            // have gone stay in place.
            boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
            useWith = getProjectMbo().getString("USEWITH");
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            dbManager = mxServer.getDBManager();
            // The connection is borrowed with the user's connection key and handed back in the
            // finally block; dbManager is set before it, so the finally can rely on it whenever
            // connection is non-null.
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            String skdOrgid = getProjectMbo().getString("orgid");
            String woOrgQuery = null;

            // A blank or null orgid leaves woOrgQuery null and adds no organization filter.
            // Otherwise orgid O1 yields " and wl.orgid = 'O1'", which refers to the wl alias and
            // so fits only the WPLABOR queries.
            if ((skdOrgid != null) && (skdOrgid.trim().length() > 0)) {
                skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
                woOrgQuery = " and wl.orgid = " + skdOrgid;
            }

            String STRING_CONCATENATION_CHAR = "||";
            // Platform code 2 joins strings with '+', all others with '||'; every concatenation
            // below uses this variable.
            if (dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
            }

            // GRPASSIGN and RLASSIGN projects sync from ASSIGNMENT rows; every other accepted
            // value syncs from WPLABOR rows.
            if (useWith != null && (useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN"))) {

                // Resource id rule: when the assignment has a labor and its status is a synonym
                // whose maxvalue is not WAITASGN, the id is laborcode_orgid, for example 'L1_O1'.
                // Otherwise it is CRAFT_craft_orgid, for example 'CRAFT_ELEC_O1'. The insert below
                // reuses this expression, so both steps give the same id for the same row.
                StringBuilder caseStatement = new StringBuilder();
                caseStatement.append(" case when (a.laborcode is not null and a.status in  (select value from synonymdomain "
                        + "where domainid='ASSTAT' and maxvalue !=  'WAITASGN')) ");
                caseStatement.append(" then a.laborcode" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                        + "a.orgid else ");
                caseStatement.append(" 'CRAFT_'" + STRING_CONCATENATION_CHAR + "a.craft" + STRING_CONCATENATION_CHAR
                        + "'_'" + STRING_CONCATENATION_CHAR + "a.orgid end ");
                StringBuilder queryBufChange = new StringBuilder();

                // Platform code 2 uses UPDATE ... FROM with a join, so the case expression is
                // rebuilt against the table name assignment, because the alias a does not exist in
                // that statement.
                if (dbType == 2) {
                    StringBuilder sscaseStatement = new StringBuilder();
                    sscaseStatement
                            .append(" case when (assignment.laborcode is not null and assignment.status in  (select value from synonymdomain "
                                    + "where domainid='ASSTAT' and maxvalue != 'WAITASGN')) ");
                    sscaseStatement.append(" then assignment.laborcode" + STRING_CONCATENATION_CHAR + "'_'"
                            + STRING_CONCATENATION_CHAR + "assignment.orgid else ");
                    sscaseStatement
                            .append(" 'CRAFT_'" + STRING_CONCATENATION_CHAR + "assignment.craft" + STRING_CONCATENATION_CHAR
                                    + "'_'" + STRING_CONCATENATION_CHAR + "assignment.orgid end ");
                    // Refreshes objrowstamp and skdresourceid only for rows whose stored rowstamp
                    // no longer matches the assignment's current one. Rows flagged modified are
                    // skipped, so their stored resource is kept.
                    queryBufChange.append("update skdreservation set objrowstamp = ");
                    queryBufChange.append("assignment.rowstamp ,skdresourceid = (");
                    queryBufChange.append(sscaseStatement);
                    queryBufChange.append(") from skdreservation inner join assignment");
                    queryBufChange.append(" on skdreservation.objectid = ");
                    queryBufChange.append("assignment.assignmentid   ");
                    queryBufChange.append("where skdprojectid = ");
                    queryBufChange.append(projectId);
                    queryBufChange.append(" and refobjname = 'ASSIGNMENT'");
                    queryBufChange.append(" and (modified is null or modified = 0)");
                    queryBufChange.append(" and skdreservation.objrowstamp not in (select rowstamp from assignment ");
                    queryBufChange.append(" where assignmentid = skdreservation.objectid) ");

                } else {
                    // Other platforms set both columns at once from a correlated subquery on the
                    // same assignment.
                    queryBufChange.append("update skdreservation ");
                    queryBufChange.append("set (objrowstamp,skdresourceid) = (select rowstamp,(" + caseStatement
                            + ") from assignment a where assignmentid = skdreservation.objectid)");
                    queryBufChange.append(" where skdprojectid = ");
                    queryBufChange.append(projectId);
                    queryBufChange.append(" and refobjname = 'ASSIGNMENT'  and (modified is null or modified = 0)");
                    queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from assignment where assignmentid = skdreservation.objectid)");
                }
                // The update runs and commits before the insert, so existing rows are refreshed
                // first and the insert only has to add rows that are missing.
                stmt3 = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(queryBufChange.toString());

                long startTime = System.currentTimeMillis();
                int noOfRecordsUpdated = stmt3.executeUpdate(queryBufChange.toString());
                long endTime = System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled()) {
                    // Parameters for the resvupdate message, in this order: login name, session id
                    // from ConnUtil, project id, elapsed milliseconds and row count.
                    Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId,
                            timeTaken, noOfRecordsUpdated };
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "resvupdate", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                        queryBufChange.toString());
                // Closing and nulling the statement here stops the finally block from closing it a
                // second time.
                stmt3.close();
                stmt3 = null;
                connection.commit();

                // The numeric assignment id is cast to text for concatenation: CAST on platform 2,
                // strip(char()) on platform 3, and used as is on the rest.
                String assignmentidStr = "a.assignmentid";
                if (dbType == 2) {
                    assignmentidStr = "CAST(a.assignmentid AS varchar(20))";
                } else if (dbType == 3) {
                    assignmentidStr = "strip(char(a.assignmentid))";
                }

                // Adds one reservation per assignment of a work order that has a WORKORDER
                // activity in this project. Assignment 1001 at site S1, org O1 gets activity id
                // 'ASSIGNMENT_1001_S1_O1'. New rows start with modified and initialized both 0.
                StringBuilder queryBufInsertAssignment = new StringBuilder();
                queryBufInsertAssignment
                        .append("insert into skdreservation(skdactivityid, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized) ");
                queryBufInsertAssignment.append(" select 'ASSIGNMENT_' " + STRING_CONCATENATION_CHAR + assignmentidStr
                        + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR);
                queryBufInsertAssignment.append(" a.siteid  " + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                        + " a.orgid as skdactivityid,");
                queryBufInsertAssignment.append(caseStatement + "  as skdresourceid,");
                queryBufInsertAssignment
                        .append(" skdprojectid, 'ASSIGNMENT' as objectname, 'ASSIGNMENT' as refobjname, ");
                queryBufInsertAssignment
                        .append(" a.assignmentid as objectid, a.rowstamp as objrowstamp,0 as modified, 0 as initialized ");
                // The unqualified skdprojectid and objectname resolve to skdactivity, the only
                // joined table with those columns. Assignments are linked to the work order by
                // wonum plus siteid, because the same wonum can exist at other sites.
                queryBufInsertAssignment
                        .append(" from assignment a, workorder w,skdactivity s where  skdprojectid = ");
                queryBufInsertAssignment.append(projectId);
                queryBufInsertAssignment
                        .append(" and objectname = 'WORKORDER' and s.objectid=w.workorderid and a.wonum = w.wonum and a.siteid = w.siteid");
                // This NOT IN keeps reruns from inserting a second reservation for an assignment
                // that already has one.
                queryBufInsertAssignment
                        .append(" and a.assignmentid not in (select objectid from skdreservation where skdprojectid= ");
                queryBufInsertAssignment.append(projectId);
                queryBufInsertAssignment.append("  and objectname = 'ASSIGNMENT') ");
                stmt4 = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(queryBufInsertAssignment.toString());

                startTime = System.currentTimeMillis();
                int noOfRecordsCreated = stmt4.executeUpdate(queryBufInsertAssignment.toString());
                endTime = System.currentTimeMillis();
                timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled()) {
                    Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId,
                            timeTaken, noOfRecordsCreated };
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                        queryBufInsertAssignment.toString());
                stmt4.close();
                stmt4 = null;
                connection.commit();

                // Delete unused assignment entries

                if (preserveSkdData == false) {
                    // Removes an assignment reservation when either test fails. First, the project
                    // must have an ASSIGNMENT activity for that assignment whose id equals the
                    // reservation's skdactivityid. Second, its skdresourceid must be a resource of
                    // this project.
                    StringBuilder queryBufDelete = new StringBuilder();

                    queryBufDelete.append("delete from skdreservation  ");
                    queryBufDelete.append("where skdprojectid = ");
                    queryBufDelete.append(projectId);
                    queryBufDelete.append(" and objectname = 'ASSIGNMENT' ");
                    queryBufDelete.append("and ( (not exists ( ");
                    queryBufDelete.append("select  a.assignmentid ");
                    queryBufDelete
                            .append("from assignment a ,skdactivity act where a.assignmentid = skdreservation.objectid ");
                    queryBufDelete.append("and a.assignmentid = act.objectid and act.skdprojectid = ");
                    queryBufDelete.append(projectId);
                    queryBufDelete.append("  and act.objectname = '");
                    queryBufDelete.append("ASSIGNMENT");
                    queryBufDelete.append("' and act.id = skdreservation.skdactivityid ");
                    queryBufDelete.append(")) ");
                    queryBufDelete
                            .append(" or (not exists (select id from skdresource where  ");
                    queryBufDelete.append(" skdprojectid =  ");
                    queryBufDelete.append(projectId);
                    queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");
                    // Execute query

                    stmt5 = connection.createStatement();
                    if (sqlLogger.isInfoEnabled())
                        sqlLogger.info(queryBufDelete.toString());

                    startTime = System.currentTimeMillis();
                    int noOfRecordsDeleted = stmt5.executeUpdate(queryBufDelete.toString());
                    endTime = System.currentTimeMillis();
                    timeTaken = endTime - startTime;
                    if (sqlLogger.isInfoEnabled()) {
                        Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                projectId, timeTaken, noOfRecordsDeleted };
                        SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
                    }
                    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                            queryBufDelete.toString());
                    stmt5.close();
                    stmt5 = null;
                    connection.commit();
                }
            }

            else {
                // WPLABOR branch: the insert text is built first, but it runs only after the
                // rowstamp update below.
                StringBuffer queryBufCreate = new StringBuffer();
                queryBufCreate
                        .append("insert into skdreservation (skdactivityid, initialized, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp) ");
                // WPLABOR reservations always get the craft resource, for example 'CRAFT_ELEC_O1'.
                // They are tied to the activity whose id is 'WORKORDER_' plus wonum, site and org,
                // so wonum 1000 at S1 in O1 matches 'WORKORDER_1000_S1_O1'.
                queryBufCreate.append("select act.id as activityid, 0, ('");
                queryBufCreate.append("CRAFT");
                queryBufCreate.append("_' ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" wl.craft ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" '_' ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" wl.orgid) as resourceid, ");
                queryBufCreate.append(projectId);
                queryBufCreate.append(" , 'WPLABOR', 'WPLABOR', ");
                queryBufCreate.append("wl.wplaboruid as objectid, wl.rowstamp as objrowstamp ");
                queryBufCreate.append("from wplabor wl, skdactivity act ");
                // Planned labor without a craft is skipped, because no CRAFT_ resource id could be
                // formed for it.
                queryBufCreate.append("where wl.craft is not null ");
                queryBufCreate.append("and act.id = ('WORKORDER_' ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" wl.wonum ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" '_' ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" wl.siteid ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" '_' ");
                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                queryBufCreate.append(" wl.orgid) ");
                // The organization filter begins with a space, so it joins cleanly after the
                // closing parenthesis.
                if (woOrgQuery != null) {
                    queryBufCreate.append(woOrgQuery);
                }
                // Requires the matched activity to be a WORKORDER activity of this project whose
                // work order has the planned labor's wonum.
                queryBufCreate
                        .append("and (act.objectid) in (select workorderid from ");
                queryBufCreate.append(" workorder ");
                queryBufCreate
                        .append(" where wonum=wl.wonum and workorderid = act.objectid and act.skdprojectid =  ");
                queryBufCreate.append(projectId);
                queryBufCreate.append(" and act.objectname = '");
                queryBufCreate.append("WORKORDER");
                queryBufCreate.append("') ");

                // Skips planned labor rows that already have a reservation in this project.
                queryBufCreate
                        .append(" and wl.wplaboruid not in (select objectid from skdreservation where skdprojectid = ");
                queryBufCreate.append(projectId);
                queryBufCreate.append(" and objectname = 'WPLABOR') ");

                // Only objrowstamp is refreshed here; skdresourceid is kept, and rows flagged
                // modified are left alone.
                StringBuffer queryBufChange = new StringBuffer();
                queryBufChange.append("update skdreservation ");
                queryBufChange
                        .append("set objrowstamp = (select rowstamp from wplabor where wplaboruid = skdreservation.objectid) ");
                queryBufChange.append("where skdprojectid = ");
                queryBufChange.append(projectId);
                queryBufChange.append(" and objectname = 'WPLABOR'  and (modified is null or modified = 0)");
                queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from wplabor where wplaboruid = skdreservation.objectid)");

                stmt = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(queryBufChange.toString());

                long startTime = System.currentTimeMillis();
                int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
                long endTime = System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled()) {
                    Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId,
                            timeTaken, noOfRecordsUpdated };
                    // The update's count is logged under the resvcreate message key with the same
                    // parameter order.
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                        queryBufChange.toString());
                stmt.close();
                stmt = null;
                connection.commit();

                // The insert runs after the update has committed.
                stmt2 = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(queryBufCreate.toString());

                startTime = System.currentTimeMillis();
                int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
                endTime = System.currentTimeMillis();
                timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled()) {
                    Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId,
                            timeTaken, noOfRecordsCreated };
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                        queryBufCreate.toString());
                stmt2.close();
                stmt2 = null;
                connection.commit();

                // Delete unused wplabor entries

                if (preserveSkdData == false) {
                    // Deletes a WPLABOR reservation when its planned labor row is gone, lies
                    // outside the project's org filter, or no longer belongs to a work order that
                    // has the reservation's WORKORDER activity in this project. It is also deleted
                    // when its resource id is not a resource of the project.
                    StringBuffer queryBufDelete = new StringBuffer();

                    queryBufDelete.append("delete from skdreservation  ");
                    queryBufDelete.append("where skdprojectid = ");
                    queryBufDelete.append(projectId);
                    queryBufDelete.append(" and objectname = 'WPLABOR' ");
                    queryBufDelete.append("and ( (not exists ( ");
                    queryBufDelete.append("select wl.wplaboruid ");
                    queryBufDelete
                            .append("from wplabor wl where wl.wplaboruid = skdreservation.objectid ");
                    // The org filter is appended twice, once in the outer subquery and once inside
                    // the nested work-order subquery; both copies refer to the wl row being
                    // tested.
                    if (woOrgQuery != null) {
                        queryBufDelete.append(woOrgQuery);
                    }
                    queryBufDelete
                            .append(" and wl.wonum in (select wonum from ");
                    queryBufDelete.append(" workorder ");
                    queryBufDelete.append(", skdactivity act where ");
                    queryBufDelete
                            .append("workorderid = act.objectid and act.skdprojectid = ");
                    queryBufDelete.append(projectId);
                    if (woOrgQuery != null) {
                        queryBufDelete.append(woOrgQuery);
                    }
                    queryBufDelete.append("  and act.objectname = '");
                    queryBufDelete.append("WORKORDER");
                    queryBufDelete
                            .append("' and act.id = skdreservation.skdactivityid)");
                    queryBufDelete.append(")) ");
                    queryBufDelete
                            .append(" or (not exists (select id from skdresource where  ");
                    queryBufDelete.append(" skdprojectid =  ");
                    queryBufDelete.append(projectId);
                    queryBufDelete
                            .append(" and id =  skdreservation.skdresourceid)))");
                    // Execute query

                    stmt1 = connection.createStatement();
                    if (sqlLogger.isInfoEnabled())
                        sqlLogger.info(queryBufDelete.toString());

                    startTime = System.currentTimeMillis();
                    int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
                    endTime = System.currentTimeMillis();
                    timeTaken = endTime - startTime;
                    if (sqlLogger.isInfoEnabled()) {
                        Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                projectId, timeTaken, noOfRecordsDeleted };
                        SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
                    }
                    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
                            queryBufDelete.toString());
                    stmt1.close();
                    stmt1 = null;
                    connection.commit();
                }
            }

        } catch (Exception ex) {
            try {
                if (connection != null) {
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
            try {
                if (stmt3 != null) {
                    stmt3.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt4 != null) {
                    stmt4.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt5 != null) {
                    stmt5.close();
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                dbManager.freeConnection(userInfo.getConnectionKey());
            }
        }
    }

    /**
     * Does nothing; reservations get no extra property details from this class.
     */
    public void populateReservationPropertyDetails() throws SchedulerException {
        // Overwrite if needed
    }

    /**
     * Writes a planned labor reservation that now holds a labor (a LABOR resource of the project, or
     * the LABORCODE_ORGID an optimizer's allocation gives) as the work order's ASSIGNMENT of that
     * labor: the planned craft and hours, scheduled at the start of the activity's first slice. A
     * reservation still on its craft writes nothing.
     */
    public void applyReservationChange(MboRemote reservationMboRemote, MXTransaction txn) throws SchedulerException {
        DBManager dbManager = null;
        Connection connection = null;
        try {
            // Returns without writing in four cases: the reservation is not a WPLABOR one, it is
            // flagged deleted, it has no resource, or its resource is still a CRAFT_ resource.
            String resourceId = reservationMboRemote.getString("SKDRESOURCEID");
            if (!"WPLABOR".equals(reservationMboRemote.getString("OBJECTNAME")) || reservationMboRemote.getBoolean("DELETED")
                    || resourceId == null || resourceId.startsWith("CRAFT_")) {
                return;
            }
            long projectId = reservationMboRemote.getLong("SKDPROJECTID");
            dbManager = MXServer.getMXServer().getDBManager();
            // This connection is used only for the two lookups below; the ASSIGNMENT changes go
            // through the Mbo sets.
            connection = dbManager.getConnection(getUserInfo().getConnectionKey());
            String laborCode = null;
            // Maps the resource id to a labor code through the project's LABOR resource, whose
            // objectid is the laborid.
            try (PreparedStatement ps = connection.prepareStatement(
                    "select l.laborcode from skdresource r, labor l where r.skdprojectid = ? and r.id = ? and r.refobjname = 'LABOR' and l.laborid = r.objectid")) {
                ps.setLong(1, projectId);
                ps.setString(2, resourceId);
                try (ResultSet rs = ps.executeQuery()) {
                    laborCode = rs.next() ? rs.getString(1) : null;
                }
            }
            // If no LABOR resource matches, the part before the last underscore is used: 'L1_O1'
            // gives 'L1'. An id with no underscore, or with its only underscore first, leaves
            // laborCode null.
            if (laborCode == null && resourceId.lastIndexOf('_') > 0) {
                laborCode = resourceId.substring(0, resourceId.lastIndexOf('_'));
            }
            MboSetRemote wplSet = MXServer.getMXServer().getMboSet("WPLABOR", getUserInfo());
            SqlFormat sqf = new SqlFormat("wplaboruid = :1");
            sqf.setLong(1, reservationMboRemote.getLong("OBJECTID"));
            wplSet.setWhere(sqf.format());
            // Reads the planned labor row named by the reservation's objectid; getMbo(0) gives
            // null when no row matches.
            MboRemote wpl = wplSet.getMbo(0);
            // Both the planned labor row and the labor code are needed to write an assignment.
            if (wpl == null || laborCode == null) {
                return;
            }
            Date start = null;
            // Takes the earliest start among the activity and the slices whose parentassignid
            // points at it, ignoring deleted rows. MIN over no rows gives a null, so SCHEDULEDATE
            // is then cleared.
            try (PreparedStatement ps = connection.prepareStatement(
                    "select min(starttime) from skdactivity where skdprojectid = ? and (id = ? or parentassignid = ?) and (deleted is null or deleted = 0)")) {
                ps.setLong(1, projectId);
                ps.setString(2, reservationMboRemote.getString("SKDACTIVITYID"));
                ps.setString(3, reservationMboRemote.getString("SKDACTIVITYID"));
                try (ResultSet rs = ps.executeQuery()) {
                    start = rs.next() ? rs.getTimestamp(1) : null;
                }
            }
            MboSetRemote assignments = MXServer.getMXServer().getMboSet("ASSIGNMENT", getUserInfo());
            // An existing assignment with the same work order, site, craft and labor is reused, so
            // repeated calls update one record rather than adding duplicates.
            sqf = new SqlFormat("wonum = :1 and siteid = :2 and craft = :3 and laborcode = :4");
            sqf.setObject(1, "ASSIGNMENT", "WONUM", wpl.getString("WONUM"));
            sqf.setObject(2, "ASSIGNMENT", "SITEID", wpl.getString("SITEID"));
            sqf.setObject(3, "ASSIGNMENT", "CRAFT", wpl.getString("CRAFT"));
            sqf.setObject(4, "ASSIGNMENT", "LABORCODE", laborCode);
            assignments.setWhere(sqf.format());
            MboRemote assignment = assignments.getMbo(0);
            // Key fields are set only on a new record; NOACCESSCHECK skips the field access checks
            // for these values.
            if (assignment == null) {
                assignment = assignments.add();
                assignment.setValue("WONUM", wpl.getString("WONUM"), psdi.mbo.MboConstants.NOACCESSCHECK);
                assignment.setValue("SITEID", wpl.getString("SITEID"), psdi.mbo.MboConstants.NOACCESSCHECK);
                assignment.setValue("ORGID", wpl.getString("ORGID"), psdi.mbo.MboConstants.NOACCESSCHECK);
                assignment.setValue("CRAFT", wpl.getString("CRAFT"), psdi.mbo.MboConstants.NOACCESSCHECK);
                assignment.setValue("LABORCODE", laborCode, psdi.mbo.MboConstants.NOACCESSCHECK);
            }
            // Hours and schedule date are overwritten from the planned labor and the activity
            // start, even on an existing assignment.
            assignment.setValue("LABORHRS", wpl.getDouble("LABORHRS"), psdi.mbo.MboConstants.NOACCESSCHECK);
            assignment.setValue("SCHEDULEDATE", start, psdi.mbo.MboConstants.NOACCESSCHECK);
            // The internal ASSIGNED value of the ASSTAT domain is turned into its external default
            // value before it is stored.
            assignment.setValue("STATUS", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ASSTAT", "ASSIGNED", assignment), psdi.mbo.MboConstants.NOACCESSCHECK);
            ((psdi.app.workorder.Assignment) assignment).calcFinishDate();
            // Nothing is saved here; the set is handed to txn, so its changes go with that
            // transaction.
            assignments.setMXTransaction(txn);
        } catch (Exception e) {
            throw new SchedulerException("failedtoapplyreservationchange", e);
        } finally {
            if (connection != null) {
                dbManager.freeConnection(getUserInfo().getConnectionKey());
            }
        }
    }

    /**
     * Converts the loadDataValue and loadLaborHrs properties from duration text to Double with
     * MXFormat.durationToDouble. Values that are not strings, such as numbers already converted or
     * null, are left unchanged.
     */
    public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject)
            throws SchedulerException {
        Object loadDataValueStr = reservation.getProperty("loadDataValue");
        Object loadLaborHrsStr = reservation.getProperty("loadLaborHrs");
        UserInfo ui = null;

        try {
            if (mboObject != null) {
                // The user info is needed only to build a bidirectional-text message if the
                // conversion fails.
                ui = mboObject.getUserInfo();
            }
            if (loadDataValueStr instanceof String) {
                Double ld = MXFormat.durationToDouble((String) loadDataValueStr);
                reservation.setProperty("loadDataValue", ld);
            }
            if (loadLaborHrsStr instanceof String) {
                Double laborHrs = MXFormat.durationToDouble((String) loadLaborHrsStr);
                reservation.setProperty("loadLaborHrs", laborHrs);
            }
        } catch (Exception e) {
            Object[] params = new Object[] { objectName };
            // With bidi support on and a user known, the object name is wrapped for the user's
            // language before it goes into the failedtosetload message.
            if (BidiUtils.isBidiEnabled() && ui != null) {
                params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
            }
            throw new SchedulerException("failedtosetload", params, e);
        }
    }

    /**
     * The two loaders run one after the other; each checks USEWITH itself and borrows and frees
     * its own connection.
     */
    public void loadAdditionalReservations(MXGanttModel model, SKDAppService.ActivityData activityData,
            SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData)
            throws SchedulerException {
        loadWorkAndNonWorkReservations(model, activityData, resourceData, reservationData);
        loadOtherAssignmentReservations(model, activityData, resourceData, reservationData);
    }

    /**
     * For GRPASSIGN, RLASSIGN or null USEWITH, adds a hidden, read-only dummy reservation for each
     * availability change (MODAVAIL) of the person behind each LABOR resource of the project. Rows
     * whose activity name or resource id is missing from the supplied maps are dropped, so those
     * activities and resources must already be loaded. Platform codes other than 1, 2 and 3 add
     * nothing.
     */
    public void loadWorkAndNonWorkReservations(MXGanttModel model, SKDAppService.ActivityData activityData,
            SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData)
            throws SchedulerException {
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = getSqlLogger();
        Statement stmt1 = null;
        ResultSet rs1 = null;
        Statement stmt2 = null;
        ResultSet rs2 = null;
        try {
            String useWith = getProjectMbo().getString("USEWITH");
            if (useWith != null && !(useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN"))) {
                return;
            }
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
            MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
            // The availability id is turned into text per platform, as assignment ids are in
            // populateReservations.
            String modavailidStr = "m.modavailid";

            String STRING_CONCATENATION_CHAR = "||";
            if (dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
                modavailidStr = "CAST(m.modavailid AS varchar(20))";
            } else if (dbType == 3) {
                modavailidStr = "strip(char(m.modavailid))";
            }

            if ((dbType == 2) || (dbType == 1)) {
                // Activity name is laborcode_modavailid_reasoncode_Activity: labor L1, change 55,
                // reason R1 gives 'L1_55_R1_Activity', and this must equal a key of the activity
                // map.
                StringBuilder nonWorkQueryBuf = new StringBuilder();
                nonWorkQueryBuf
                        .append("select r.id as resourceid, l.laborcode " + STRING_CONCATENATION_CHAR + "'_'"
                                + STRING_CONCATENATION_CHAR);
                nonWorkQueryBuf.append(modavailidStr + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                        + "m.reasoncode" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                        + "'Activity' as activityname,m.reasoncode ");
                nonWorkQueryBuf.append("from skdresource r, labor l, modavail m ");
                nonWorkQueryBuf.append("where r.skdprojectid =  ");
                nonWorkQueryBuf.append(projectId);
                // The LIKE pattern pairs resource ids such as 'L1_O1' with labor L1 in org O1.
                nonWorkQueryBuf.append("  and r.id like l.laborcode" + STRING_CONCATENATION_CHAR + "'%'"
                        + STRING_CONCATENATION_CHAR + "l.orgid ");
                nonWorkQueryBuf.append("and l.laborid = r.objectid and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' ");
                nonWorkQueryBuf.append("and m.personid = l.personid ");
                stmt1 = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(nonWorkQueryBuf.toString());
                MXReservation generalReservation = null;
                rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());
                while (rs1.next()) {
                    String activityName = rs1.getString("activityname");
                    String resourceId = rs1.getString("resourceid");
                    String reasonCode = rs1.getString("reasoncode");
                    Translate t = MXServer.getMXServer().getMaximoDD().getTranslator();
                    // The reason code is mapped to its internal RSNCODE value: NON-WORK sets
                    // _NONWORK, WORK sets _WORK, and any other value sets neither flag.
                    String internalReasonCode = t.toInternalString("RSNCODE", reasonCode);

                    MXActivity activity = activityData.getActivityMap().get(activityName);
                    MXResource resource = resourceData.getResourceMap().get(resourceId);
                    if (activity != null && resource != null) {
                        generalReservation = reservationFactory.createReservation(resource, activity);
                        // Every dummy reservation is root-level, initialized, hidden, authorized
                        // and read-only.
                        generalReservation.setProperty("_PARENTID", "ROOT");
                        generalReservation.setProperty("_OBJECTNAME", "MODAVAIL");
                        generalReservation.setProperty("_REFOBJECTNAME", "MODAVAIL");
                        generalReservation.setProperty("_INITIALIZED", Boolean.TRUE);
                        generalReservation.setProperty("_DUMMY", Boolean.TRUE);
                        if ("NON-WORK".equals(internalReasonCode)) {
                            generalReservation.setProperty("_NONWORK", Boolean.TRUE);
                        } else if ("WORK".equals(internalReasonCode)) {
                            generalReservation.setProperty("_WORK", Boolean.TRUE);
                        }
                        generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
                        generalReservation.setProperty("_AUTHORIZED", Boolean.TRUE);
                        generalReservation.setProperty("_READONLY", Boolean.TRUE);
                        // Each reservation goes both into the caller's reservation list and into
                        // the model.
                        reservationData.getReservationList().add(generalReservation);
                        model.addReservation(generalReservation);
                    }
                }

            } else if (dbType == 3) {
                // Platform code 3 lists the project's LABOR resources first. It then runs one
                // query per resource, with the resource id, labor code and org inlined as quoted
                // literals in place of the LIKE pattern, so it makes one round trip per resource.
                StringBuilder nonWorkQueryBuf = new StringBuilder();
                nonWorkQueryBuf.append("select r.id as rid,l.laborcode lc,l.orgid org from skdresource r, labor l ");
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
                    // Each value is passed through SqlFormat.getSQLString and wrapped in single
                    // quotes before it is put into the statement text.
                    orgID = "'" + SqlFormat.getSQLString(orgID) + "'";
                    laborCode = "'" + SqlFormat.getSQLString(laborCode) + "'";
                    id1 = "'" + SqlFormat.getSQLString(id1) + "'";

                    StringBuilder nonWorkQueryBuf1 = new StringBuilder();
                    nonWorkQueryBuf1.append("select " + id1 + " as resourceid ," + laborCode + STRING_CONCATENATION_CHAR
                            + "'_'" + STRING_CONCATENATION_CHAR);
                    nonWorkQueryBuf1.append(modavailidStr + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                            + "m.reasoncode" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR
                            + "'Activity' as activityname,m.reasoncode ");
                    nonWorkQueryBuf1.append("from skdresource r, labor l, modavail m ");
                    nonWorkQueryBuf1.append("where skdprojectid =  ");
                    nonWorkQueryBuf1.append(projectId);
                    nonWorkQueryBuf1.append("  and r.id =" + id1);
                    nonWorkQueryBuf1.append("and l.laborid = r.objectid and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' ");
                    nonWorkQueryBuf1.append("and m.personid = l.personid and l.laborcode=" + laborCode
                            + " and l.orgid=" + orgID);

                    stmt2 = connection.createStatement();
                    if (sqlLogger.isInfoEnabled())
                        sqlLogger.info(nonWorkQueryBuf1.toString());

                    rs2 = stmt2.executeQuery(nonWorkQueryBuf1.toString());
                    MXReservation generalReservation = null;
                    rs2 = stmt2.executeQuery(nonWorkQueryBuf1.toString());

                    // Each row is filtered and flagged exactly as in the platform 1 and 2 branch.
                    while (rs2.next()) {
                        String activityName = rs2.getString("activityname");
                        String resourceId = rs2.getString("resourceid");
                        String reasonCode = rs2.getString("reasoncode");
                        Translate t = MXServer.getMXServer().getMaximoDD().getTranslator();
                        String internalReasonCode = t.toInternalString("RSNCODE", reasonCode);

                        MXActivity activity = activityData.getActivityMap().get(activityName);
                        MXResource resource = resourceData.getResourceMap().get(resourceId);
                        if (activity != null && resource != null) {
                            generalReservation = reservationFactory.createReservation(resource, activity);
                            generalReservation.setProperty("_PARENTID", "ROOT");
                            generalReservation.setProperty("_OBJECTNAME", "MODAVAIL");
                            generalReservation.setProperty("_REFOBJECTNAME", "MODAVAIL");
                            generalReservation.setProperty("_INITIALIZED", Boolean.TRUE);
                            generalReservation.setProperty("_DUMMY", Boolean.TRUE);
                            if ("NON-WORK".equals(internalReasonCode)) {
                                generalReservation.setProperty("_NONWORK", Boolean.TRUE);
                            } else if ("WORK".equals(internalReasonCode)) {
                                generalReservation.setProperty("_WORK", Boolean.TRUE);
                            }
                            generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
                            generalReservation.setProperty("_AUTHORIZED", Boolean.TRUE);
                            generalReservation.setProperty("_READONLY", Boolean.TRUE);
                            reservationData.getReservationList().add(generalReservation);
                            model.addReservation(generalReservation);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Failures are wrapped as failedtosetload, the message loadReservation also uses.
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (Exception e) {
            }
            throw new SchedulerException("failedtosetload", ex);
        } finally {
            // Closes the last result sets and statements, ignoring close errors, and then returns
            // the connection.
            try {
                if (rs1 != null) {
                    rs1.close();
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
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt2 != null) {
                    stmt2.close();
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                dbManager.freeConnection(userInfo.getConnectionKey());
            }
        }
    }

    /**
     * For GRPASSIGN, RLASSIGN or null USEWITH, adds a hidden, read-only dummy reservation for each
     * ASSIGNED or STARTED assignment of a project labor that finishes after the current time and
     * belongs to a work order with no WORKORDER activity in this project. Only rows whose activity
     * and resource are already in the maps are kept.
     */
    public void loadOtherAssignmentReservations(MXGanttModel model, SKDAppService.ActivityData activityData,
            SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData)
            throws SchedulerException {
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = getSqlLogger();
        Statement stmt1 = null;
        ResultSet rs1 = null;
        try {
            String useWith = getProjectMbo().getString("USEWITH");
            if (useWith != null && !(useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN"))) {
                return;
            }
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
            MXServer mxServer = MXServer.getMXServer();
            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
            MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();
            StringBuffer extraWorkQueryBuf = new StringBuffer();

            int dbType = mxServer.getDBPlatform();

            // Current-time expression per platform: sysdate by default, getdate() on platform 2,
            // current timestamp on platform 3.
            String dateStr = "sysdate";
            String aStr = "a.assignmentid";
            String STRING_CONCATENATION_CHAR = "||";
            if (dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
                aStr = "CAST(a.assignmentid AS varchar(20))";
                dateStr = "getdate()";
            } else if (dbType == 3) {
                aStr = "strip(char(a.assignmentid))";
                dateStr = "current timestamp";
            }

            String statuses[] = new String[] { "ASSIGNED", "STARTED" };
            Translate t = MXServer.getMXServer().getMaximoDD().getTranslator();
            // The internal ASSIGNED and STARTED values are turned into the external ASSTAT list
            // placed inside the IN clause.
            String statusList = t.toExternalList("ASSTAT", statuses);

            // Activity name is laborcode_wonum_assignmentid_Activity: labor L1, work order 1000,
            // assignment 1001 gives 'L1_1000_1001_Activity'.
            extraWorkQueryBuf.append("select r.id as resourceid, a.laborcode");
            extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append("a.wonum");
            extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
            extraWorkQueryBuf.append("'Activity' as activityname ");
            extraWorkQueryBuf.append("from assignment a,skdresource r, labor l  ");
            // Assignments are matched to labor by laborcode alone, then to the project's LABOR
            // resource through the laborid.
            extraWorkQueryBuf
                    .append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.objectname='CRAFT' and  r.refobjname='LABOR'  and r.skdprojectid = ");
            extraWorkQueryBuf.append(projectId);
            // The alias a is reused inside the subquery for workorder; there it names the work
            // order, not the outer assignment.
            extraWorkQueryBuf.append(" and  a.status in (" + statusList + ") and a.finishdate > " + dateStr
                    + " and a.wonum not in (select wonum from workorder a, skdactivity s ");
            extraWorkQueryBuf.append(" where s.skdprojectid =");
            extraWorkQueryBuf.append(projectId);
            extraWorkQueryBuf
                    .append(" and s.objectid = a.workorderid and objectname='WORKORDER')");
            stmt1 = connection.createStatement();
            if (sqlLogger.isInfoEnabled())
                sqlLogger.info(extraWorkQueryBuf.toString());

            MXReservation generalReservation = null;

            rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
            while (rs1.next()) {
                String activityName = rs1.getString("activityname");
                String resourceId = rs1.getString("resourceid");

                MXActivity activity = activityData.getActivityMap().get(activityName);
                MXResource resource = resourceData.getResourceMap().get(resourceId);
                // Like the availability loader, this only adds a reservation when both the
                // activity and the resource are already in the supplied maps.
                if (activity != null && resource != null) {
                    generalReservation = reservationFactory.createReservation(resource, activity);
                    generalReservation.setProperty("_PARENTID", "ROOT");
                    // These reservations are marked OTHERASSIGNMENT and carry no work or non-work
                    // flag.
                    generalReservation.setProperty("_OBJECTNAME", "OTHERASSIGNMENT");
                    generalReservation.setProperty("_REFOBJECTNAME", "OTHERASSIGNMENT");
                    generalReservation.setProperty("_INITIALIZED", Boolean.TRUE);
                    generalReservation.setProperty("_DUMMY", Boolean.TRUE);
                    generalReservation.setProperty("_HIDDEN", Boolean.TRUE);
                    generalReservation.setProperty("_AUTHORIZED", Boolean.TRUE);
                    generalReservation.setProperty("_READONLY", Boolean.TRUE);
                    reservationData.getReservationList().add(generalReservation);
                    model.addReservation(generalReservation);
                }
            }
        } catch (Exception ex) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (Exception e) {
            }
            throw new SchedulerException("failedtosetload", ex);
        } finally {
            // Closes the result set and statement, ignoring close errors, and then returns the
            // connection.
            try {
                if (rs1 != null) {
                    rs1.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                dbManager.freeConnection(userInfo.getConnectionKey());
            }
        }
    }
}
