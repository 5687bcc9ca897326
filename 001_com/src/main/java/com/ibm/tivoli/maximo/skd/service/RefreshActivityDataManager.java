/*
 * Keeps the SKDACTIVITY scheduling table in step with work orders for one scheduler project, and
 * loads activity values from it back into a Gantt model. discardRefreshDataObjects deletes and
 * re-inserts the selected work orders' activity rows from WORKORDER, then rebuilds their ids and
 * parent links. refreshDataObjects instead updates the existing rows' descriptive fields and
 * parent ids in place. reloadDataObjects joins SKDACTIVITY with the object table and pushes each
 * row's values into the matching IMXActivity. Each method takes a DBManager connection under the
 * project user's connection key, builds SQL text from the selected numeric ids, and frees the
 * connection in its finally block.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.max.util.DataManagerUtil;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.StringUtility;
import psdi.util.logging.MXLogger;

/**
 * Manages the data for the scheduler application.
 */
public class RefreshActivityDataManager implements RefreshableDataManager {
	/********************************************************************************************
	 * INSTANCE VARIABLES
	 ********************************************************************************************/
	private MXServer mxServer = null;

	/********************************************************************************************
	 * CONSTANTS
	 ********************************************************************************************/
	/**
	 * WO Class Configuration Map, used to populate the skdactivity's REFOBJNAME field.
	 */
	@SuppressWarnings("serial")
	public static HashMap<String,String> woClassMap = new HashMap<String, String>() {
		{
			// Keys are the object names written into REFOBJNAME by the insert's case expression
			// and tested by reloadDataObjects to decide whether work-order columns are selected.
			// Values are internal WOCLASS values that are translated to their external lists
			// before use.
			this.put("WORKORDER", "WORKORDER");
			this.put("WOCHANGE", "CHANGE");
			this.put("WORELEASE", "RELEASE");
			this.put("WOACTIVITY", "ACTIVITY");
		}
	};

	/********************************************************************************************
	 * CONSTRUCTORS
	 ********************************************************************************************/
	public RefreshActivityDataManager(MXServer mxServer) {
		// The stored server supplies the database platform code, the data dictionary and the
		// DBManager for every method, while the scheduler service itself is looked up separately
		// through MXServer.getMXServer().
		this.mxServer = mxServer;
	}

	/********************************************************************************************
	 * PUBLIC METHODS
	 ********************************************************************************************/
	/**
	 * See RefreshableDataManager.discardRefreshDataObjects
	 */
	public void discardRefreshDataObjects(MboRemote projectMbo, List<String> selectedActivities)
    throws RemoteException, MXException {

		long st = System.currentTimeMillis();
		// The scheduler service is used here only to obtain the SQL logger.
		SKDAppService scheduler = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
		DBManager dbManager = null;
		Connection con = null;
		MXLogger sqlLogger = scheduler.getSqlLogger();
        UserInfo userInfo = projectMbo.getUserInfo();
        Statement stmt = null;
        Statement stmt1 = null;
        Statement stmt2 = null;
		try {
			// The project's unique id becomes the skdprojectid literal in every statement, so all
			// deletes and updates stay inside this one project.
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
	        int dbType = mxServer.getDBPlatform();
	        MaximoDD maximoDD = mxServer.getMaximoDD();

			dbManager = mxServer.getDBManager();
			con = dbManager.getConnection(userInfo.getConnectionKey());

	        String skdOrgid = projectMbo.getString("orgid");
	        String orgQuery = null;
	        // The org filter is added only when orgid is non-blank; the value is escaped with
	        // SqlFormat.getSQLString and quoted. For example, orgid O1 gives " and wo.orgid = 'O1'
	        // and wo.orgid = woan.orgid ", and a blank orgid leaves the insert unfiltered by org.
	        if (skdOrgid != null && skdOrgid.trim().length() > 0) {
	        	skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
	        	orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = woan.orgid ";
	        }

	        StringBuffer queryBufCreate = new StringBuffer();
	        String STRING_CONCATENATION_CHAR = "||";
            // Platform code 2 concatenates strings with +, every other platform with ||. All id
            // and parentid expressions below are assembled with this token.
            if (dbType == 2)
            	STRING_CONCATENATION_CHAR = "+";

            StringBuilder workOrderIds = new StringBuilder();
            // Each id is trimmed and parsed as a long, so a non-numeric entry throws before any
            // SQL runs, and the number is re-emitted in canonical form. For example, ["12", "
            // 007"] becomes "12,7,".
            for (String workOrderId : selectedActivities) {
            	workOrderIds.append(Long.parseLong(workOrderId.trim()));
            	workOrderIds.append (",");
            }
            // This removes the trailing comma, so "12,7," becomes "12,7". An empty list makes
            // deleteCharAt(-1) throw inside the try, which ends in a rollback and a
            // SchedulerException.
            workOrderIds = workOrderIds.deleteCharAt(workOrderIds.length() - 1);

            /***********************************************************************************
    		 * DELETE FROM SKDACTIVITY
    		 ***********************************************************************************/
	        StringBuffer queryDelete = new StringBuffer();

	        // Only WORKORDER rows of this project whose objectid is selected are removed. Rows of
	        // other projects or other object names are never touched.
	        queryDelete.append("delete from skdactivity ");
	        queryDelete.append("where objectid in (");
	        queryDelete.append(workOrderIds);
	        queryDelete.append(") and objectname = 'WORKORDER' ");
	        queryDelete.append("and skdprojectid = ");
	        queryDelete.append(projectId);

	        /***********************************************************************************
		     * INSERT INTO SKDACTIVITY
		     ***********************************************************************************/
	        StringBuffer caseStatement = new StringBuffer();
	        Translate translate = maximoDD.getTranslator();
	        // One when branch is built per woClassMap entry. Because HashMap iteration order is
	        // unspecified, the order of the branches in the case expression is not fixed.
	        Iterator<String> woClassObjectNameIterator = woClassMap.keySet().iterator();
	        while (woClassObjectNameIterator.hasNext()) {
	        	String woClassObjectName = woClassObjectNameIterator.next();
	        	String woClassInternal = woClassMap.get(woClassObjectName);
	        	// toExternalList returns a comma-separated list. Each token is appended as-is,
	        	// with no quoting added here.
	        	String woClassExternalList = translate.toExternalList("WOCLASS", woClassInternal);
	        	StringBuffer caseCondition = new StringBuffer();
	        	caseCondition.append("(");
	        	StringTokenizer tokenizer = new StringTokenizer(woClassExternalList, ",");
	        	while (tokenizer.hasMoreTokens()) {
	        		String externalValue = tokenizer.nextToken();
	        		caseCondition.append("wo.woclass = ");
					caseCondition.append(externalValue);
					if (tokenizer.hasMoreTokens())
						caseCondition.append(" or ");
	        	}
        		// Example: if the list for one key yields tokens A and B, the branch for that key
        		// reads "when (wo.woclass = A or wo.woclass = B) then 'WOCHANGE' ", and the
        		// branches are concatenated one after another.
        		caseCondition.append(") then '");
	        	caseCondition.append(woClassObjectName);
	        	caseCondition.append("'");
	        	caseStatement.append("when ");
	        	caseStatement.append(caseCondition.toString());
	        	caseStatement.append(" ");
	        }

	        // populate schedstart, schedfinish with default values.
	        String scheduleDates = "wo.schedstart, wo.schedfinish,";
	        // The project's start date is the last fallback for an activity start when the work
	        // order has neither a scheduled nor a target start.
	        Date projectStart = (Date) projectMbo.getDate("STARTDATEACM");
	        String startTimeStr = SqlFormat.getTimestampFunction(projectStart);
	        String endTimeExpression = "";
	        if (dbType == 3)
	        {
	        	// Start is the first non-null of schedstart, targstartdate and project start. End
	        	// is schedfinish, else targcompdate, else start plus estdur. Here estdur is scaled
	        	// by 60 into minutes, so 2.5 adds 150 minutes.
	        	endTimeExpression = "coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+") + (wo.estdur * 60) minutes";
	        	scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+"), "
	        			+"coalesce(wo.schedfinish, wo.targcompdate, "+endTimeExpression+"),";
	        }
	        else if (dbType == 2)
	        {
	        	// Platform 2 uses dateadd in minutes with the same fallbacks, so an estdur of 2.5
	        	// again adds 150 minutes to the chosen start.
	        	endTimeExpression = "dateadd(minute, wo.estdur * 60, coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+"))";
	        	scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+"), "
	        			+"coalesce(wo.schedfinish, wo.targcompdate, "+endTimeExpression+"),";
	        }
	        else if (dbType == 1)
	        {
	        	// Platform 1 adds a day fraction instead of minutes: an estdur of 12 adds 12/24 =
	        	// 0.5 day to the chosen start.
	        	endTimeExpression = "coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+") + wo.estdur/24";
	        	scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, "+startTimeStr+"), "
	        			+"coalesce(wo.schedfinish, wo.targcompdate, "+endTimeExpression+"),";
	        }

	        // The 18 target columns must line up one-to-one with the 18 select expressions that
	        // follow. Adding a column means adding a select expression at the same position.
	        queryBufCreate.append("insert into skdactivity (name, initialized, interruptible, status, starttime, endtime, duration, pcphys, ");
	        queryBufCreate.append("pctaskcomp, pcacthrs, critical, skdprojectid, objectname, refobjname, objectid, objrowstamp, id, parentid ) ");
	        queryBufCreate.append("select wo.description, 0, wo.interruptible, wo.status, " + scheduleDates + " wo.estdur, wo.pcphys, ");
	        queryBufCreate.append("wo.pctaskcomp, wo.pcacthrs, 0, ");
	        queryBufCreate.append(projectId); queryBufCreate.append(", ");
	        // objectname is fixed to WORKORDER for every inserted row, while refobjname comes from
	        // the case expression and falls back to WORKORDER when no class branch matches.
	        queryBufCreate.append("'WORKORDER',");

	        queryBufCreate.append("(case "); queryBufCreate.append(caseStatement.toString()); queryBufCreate.append("  else 'WORKORDER' end) as refobject, ");

	        queryBufCreate.append(" wo.workorderid, wo.rowstamp, "); //OBJECTID, objrowstamp

	        // The id expression is WORKORDER_wonum_siteid_orgid. For example, wonum 1001, site S1
	        // and org O1 give WORKORDER_1001_S1_O1.
	        queryBufCreate.append("('");queryBufCreate.append("WORKORDER");queryBufCreate.append("'");queryBufCreate.append(" ");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.wonum ");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.siteid ");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.orgid) as id, ");

	        queryBufCreate.append("");
	        queryBufCreate.append("");
	        queryBufCreate.append("");
	        queryBufCreate.append("");
	        // The parent id is built the same way from wo.parent, so parent 1000 gives
	        // WORKORDER_1000_S1_O1. No check is made here that the parent belongs to the project;
	        // the later update does that.
	        queryBufCreate.append("case when wo.parent is null then null else  "); //PARENT

	        queryBufCreate.append("('");queryBufCreate.append("WORKORDER");queryBufCreate.append("'");queryBufCreate.append(" ");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.parent");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.siteid ");queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");queryBufCreate.append(STRING_CONCATENATION_CHAR);queryBufCreate.append(" wo.orgid) end parentid ");
	        queryBufCreate.append(" from workorder ");
	        // This is an inner join on wonum and siteid that keeps only woancestor rows at
	        // hierarchylevels 0. A selected work order without such a row is not inserted, even
	        // though its old activity row was deleted.
	        queryBufCreate.append(" wo, woancestor woan ");
	        queryBufCreate.append("where wo.wonum = woan.wonum ");
	        if (orgQuery != null)
	            queryBufCreate.append(orgQuery);
	        queryBufCreate.append(" and wo.siteid = woan.siteid and ");

	        // With TOPLEVELONLY set, only work orders without a parent are re-inserted. Selected
	        // child work orders lose their deleted rows and get no new ones.
	        boolean noChildren = projectMbo.getBoolean("TOPLEVELONLY");
	        if (noChildren)
	        	queryBufCreate.append(" wo.parent is null and ");
	        queryBufCreate.append(" wo.workorderid in (");
	        queryBufCreate.append(workOrderIds);
	        queryBufCreate.append(") and woan.hierarchylevels = 0");

	        // Delete old skdactivity records.
    		long startTimestamp = 0, endTimestamp = 0;
            String sqlDelete = queryDelete.toString();
            // The old rows are deleted in the same transaction as the insert. This is why a re-run
            // never duplicates an activity. If the later insert fails, the rollback brings back
            // the deleted rows, because that delete is not yet committed.
            stmt = con.createStatement();
    		if (sqlLogger.isInfoEnabled()) sqlLogger.info(sqlDelete);
    		startTimestamp = System.currentTimeMillis();
            // The count of deleted rows is kept only for the info log below.
            int noOfRecordsUpdated = stmt.executeUpdate(sqlDelete);
            endTimestamp = System.currentTimeMillis();
    		long timeTaken = endTimestamp - startTimestamp;

			// log time taken
			if (sqlLogger.isInfoEnabled())
			{
				// Parameters are passed in the order user, database session id, project, elapsed
				// milliseconds, row count, for the message key actdelete.
				Object[] params = new Object[] { 
					userInfo.getLoginUserName(),
					ConnUtil.getSPID(con),
					projectId,
					timeTaken,
					noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}

			// This call runs whether or not info logging is enabled.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, con, projectId, timeTaken, 
	    			                               sqlDelete);

            // The statement is nulled after closing so the finally block does not close it again;
            // stmt1 and stmt2 follow the same pattern.
            stmt.close();
            stmt = null;

			// Insert into skdactivity
            stmt1 = con.createStatement();
            if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufCreate.toString());
            startTimestamp = System.currentTimeMillis();
            int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
    		endTimestamp = System.currentTimeMillis();
    		timeTaken = endTimestamp - startTimestamp;

			// log time taken
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[] { 
					userInfo.getLoginUserName(),
					ConnUtil.getSPID(con),
					projectId,
					timeTaken,
					noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, con, projectId, timeTaken, 
	    			                               queryBufCreate.toString());

            stmt1.close();
            stmt1 = null;
            // This commit makes the delete and the insert durable together before the follow-up
            // update runs. A failure in that update rolls back only the update.
            con.commit();

    		/***********************************************************************************
             * UPDATE SKDATIVITY DETAILS
             ***********************************************************************************/
			StringBuffer queryBufUpdateId = new StringBuffer();

            // The second pass rewrites id and parentid of the just-inserted rows from WORKORDER
            // and clears every critical-path result. The project and objectid filters limit it to
            // the selected rows.
            queryBufUpdateId.append("update skdactivity ");

            queryBufUpdateId.append("set ");
            //populate ID with WORKORDER_wonum_siteid_orgid
            queryBufUpdateId.append("id = "); queryBufUpdateId.append(" (select 'WORKORDER_' ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
            queryBufUpdateId.append(" wonum ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" '_' ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" siteid ");
            queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" '_' ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" orgid ");
            queryBufUpdateId.append(" from workorder where workorderid = objectid and skdprojectid = "); queryBufUpdateId.append(projectId);
            queryBufUpdateId.append(" and workorderid in (");queryBufUpdateId.append(workOrderIds);queryBufUpdateId.append(")), ");
            //populate parentID with WORKORDER_wonum_siteid_orgid
            queryBufUpdateId.append("parentid = ");
            // parentid becomes null when the work order has no parent or when its parent's wonum
            // is not among this project's WORKORDER activities. Parent links are therefore kept
            // only to parents that are inside the project.
            queryBufUpdateId.append(" (select case when parent is null then null ");

	        // Platform 2 expresses the membership test with nested not in / in subqueries. The
	        // other platforms use exists over alias x. Both test the parent's wonum against the
	        // workorderids of project activities.
	        if (dbType == 2) {	        	
	        	queryBufUpdateId.append(" when objectid not in (select workorderid from workorder where parent in ");
	        	queryBufUpdateId.append(" (select wonum from workorder where workorderid in (select objectid from skdactivity where skdprojectid = ");
	        	queryBufUpdateId.append(projectId);
	        	queryBufUpdateId.append(" and objectname = 'WORKORDER' ))) then null");
	        }
	        else {
	        	queryBufUpdateId.append(" when exists(select 1 from workorder x where objectid = workorderid and (parent is null or not exists ");
	        	queryBufUpdateId.append("(select 1 from workorder where x.parent = wonum and workorderid in (select objectid from skdactivity where skdprojectid = ");
	        	queryBufUpdateId.append(projectId);
	        	queryBufUpdateId.append(" and objectname = 'WORKORDER' )))) then null");
	        }

	        // Add the work order prefix to the parent id.
	        queryBufUpdateId.append(" else 'WORKORDER_'  ");
	        // query parent order
	        queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" parent ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" '_' ");
	        queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" siteid ");queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" '_' ");
	        queryBufUpdateId.append(STRING_CONCATENATION_CHAR);queryBufUpdateId.append(" orgid end ");queryBufUpdateId.append(" from workorder where workorderid = objectid and skdprojectid = "); queryBufUpdateId.append(projectId);
	        queryBufUpdateId.append(" and workorderid in (");queryBufUpdateId.append(workOrderIds);queryBufUpdateId.append(")");
	        // Early and late dates, float and critical are reset, so no previous scheduling result
	        // survives on re-imported activities.
	        queryBufUpdateId.append("), earlystart = null, earlyfinish = null, latestart = null, latefinish = null, floatval = null, ");
	        queryBufUpdateId.append("critical = 0 where skdprojectid = "); queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(" and objectname = 'WORKORDER'");
			queryBufUpdateId.append(" and objectid in (");
	        queryBufUpdateId.append(workOrderIds);
	        queryBufUpdateId.append(")");

			stmt2 = con.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdateId.toString());
			startTimestamp = System.currentTimeMillis();
			noOfRecordsUpdated = stmt2.executeUpdate(queryBufUpdateId.toString());
			endTimestamp = System.currentTimeMillis();
			timeTaken = endTimestamp - startTimestamp;

			// log time taken
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[] { 
					userInfo.getLoginUserName(),
					ConnUtil.getSPID(con),
					projectId,
					timeTaken,
					noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, con, projectId, timeTaken, 
    			                                   queryBufUpdateId.toString());

			stmt2.close();
			stmt2 = null;
			con.commit();
		}
		catch (Exception ex) {
			try {
				if (con != null) con.rollback();
			}
			catch(Exception e) { }
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
		finally {
			try {if (stmt != null) {stmt.close(); }} catch(Exception e) {}
			try {if (stmt1 != null) {stmt1.close(); }} catch(Exception e) {}
			try {if (stmt2 != null) {stmt2.close(); }} catch(Exception e) {}
			// The connection is released by the user's connection key, not by the Connection
			// object, matching how it was obtained.
			if (con != null && dbManager != null)
			{
				if (con != null)
					dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		long et = System.currentTimeMillis();
		// The elapsed time covers the whole method, including lookups and connection setup.
		Log.debug("** populateActivites() took {}ms", new Object[] { et - st });
    }

	/**
     * See RefreshableDataManager.refreshDataObjects
     */
	public void refreshDataObjects(MboRemote projectMbo, List<String> selectedActivities)
    throws RemoteException, MXException {

		UserInfo userInfo = projectMbo.getUserInfo();
		SKDAppService scheduler = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
		DBManager dbManager = null;
		Connection con = null;
		MXLogger sqlLogger = scheduler.getSqlLogger();
        // This table name is used only in the text of the platform 2 update, which names the
        // joined table explicitly.
        String entityName = "workorder";
        Statement stmt = null;
        Statement stmt1 = null;

        try {
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
			int dbType = mxServer.getDBPlatform();

			dbManager = mxServer.getDBManager();
			con = dbManager.getConnection(userInfo.getConnectionKey());

			String STRING_CONCATENATION_CHAR = "||";
	        if (dbType == 2)
	        	STRING_CONCATENATION_CHAR = "+";

	        StringBuilder workOrderIds = new StringBuilder();
	        // Same id handling as in discardRefreshDataObjects: each entry is trimmed and parsed,
	        // so " 42" contributes "42,".
	        for (String workOrderId : selectedActivities)
	        {
	        	workOrderIds.append(Long.parseLong(workOrderId.trim()));
	        	workOrderIds.append(",");
	        }
	        // An empty selection throws here. The catch below then rolls back and reports
	        // failedtopopulateconstraints.
	        workOrderIds = workOrderIds.deleteCharAt(workOrderIds.length() - 1);

		    /***********************************************************************************
    		 * UPDATE SKDACTIVITY
    		 ***********************************************************************************/
	        StringBuffer queryBufChange = new StringBuffer();

	        // name, initialed, interruptible, status, pcphys, pcacthrs, pctaskcomp, null all schedule info.
	        if (dbType == 2)
            {
	        	// Platform 2 uses update ... from with an inner join on objectid = workorderid. It
	        	// copies rowstamp, description into name, the three percentages, priority,
	        	// interruptible and status, and clears critical-path results. starttime, endtime
	        	// and duration are left as they are.
	        	queryBufChange.append("update skdactivity set objrowstamp = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".rowstamp, name = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".description, ");

	        	queryBufChange.append("pcphys = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".pcphys, ");
	        	queryBufChange.append("pcacthrs = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".pcacthrs, ");
	        	queryBufChange.append("pctaskcomp = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".pctaskcomp, ");

	        	queryBufChange.append("wopriority = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".wopriority, ");

	        	queryBufChange.append("interruptible = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".interruptible, ");

	        	queryBufChange.append("earlystart = null, earlyfinish = null, ");
	        	queryBufChange.append("latestart = null, latefinish = null, ");
	        	queryBufChange.append("floatval = null, critical = 0, ");

	        	queryBufChange.append("status = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".status from skdactivity inner join ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(" on skdactivity.objectid = ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(".workorderid ");
	        	queryBufChange.append("where skdprojectid = ");
	        	queryBufChange.append(projectId);
	        	queryBufChange.append(" and objectid in (");
	        	queryBufChange.append(workOrderIds);
	        	queryBufChange.append(") and objectname = 'WORKORDER'");
            }
	        else
	        {
	        	// Other platforms assign all fourteen columns at once from a subquery correlated
	        	// on workorderid = y1.objectid. The outer where clause limits the update to this
	        	// project's selected WORKORDER rows.
	        	queryBufChange.append("update skdactivity y1 ");

	        	queryBufChange.append("set (objrowstamp, name, pcphys, pcacthrs, pctaskcomp, earlystart, earlyfinish, latestart, ");
	        	queryBufChange.append("latefinish, floatval, critical, wopriority, interruptible, status) = ");
	        	queryBufChange.append("(select rowstamp, description, pcphys, pcacthrs, pctaskcomp, null, null, null, ");
	        	queryBufChange.append("null, null, 0, wopriority, interruptible, status from ");
	        	queryBufChange.append(entityName);
	        	queryBufChange.append(" where workorderid = y1.objectid) ");

	        	queryBufChange.append("where skdprojectid = ");
	        	queryBufChange.append(projectId);
	        	queryBufChange.append(" and objectid in (");
	        	queryBufChange.append(workOrderIds);
	        	queryBufChange.append(") and objectname = 'WORKORDER'");
	        }

			stmt = con.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufChange.toString());
			long startTime = System.currentTimeMillis();
			// The returned count is the number of updated activity rows, logged under the key
			// actupdate.
			int noOfRecordsCreated = stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[] {
						userInfo.getLoginUserName(),
						ConnUtil.getSPID(con),
						projectId,
						timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, con, projectId, timeTaken,
							                       queryBufChange.toString());

			stmt.close();
			stmt = null;
			// The field update is committed on its own, so it stays in place even if the parent
			// update below fails and is rolled back.
			con.commit();

			/***********************************************************************************
	         * UPDATE PARENT
	         ***********************************************************************************/
			StringBuffer queryBufUpdateParentId = new StringBuffer();

            // parentid is rebuilt as WORKORDER_parent_siteid_orgid, or null when there is no
            // parent. Unlike the discard path, it is not checked whether the parent is an activity
            // of this project.
            queryBufUpdateParentId.append("update skdactivity ");

            queryBufUpdateParentId.append("set ");
            //populate parentID with WORKORDER_wonum_siteid_orgid
            queryBufUpdateParentId.append("parentid = ");
            queryBufUpdateParentId.append(" (select case when parent is null then null else 'WORKORDER_'  ");

	        // query parent order
	        queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);queryBufUpdateParentId.append(" parent ");queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);queryBufUpdateParentId.append(" '_' ");
	        queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);queryBufUpdateParentId.append(" siteid ");queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);queryBufUpdateParentId.append(" '_' ");
	        // The subquery is correlated through workorderid = objectid, so each activity reads
	        // its own work order's parent, site and org.
	        queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);queryBufUpdateParentId.append(" orgid end ");queryBufUpdateParentId.append(" from workorder where workorderid = objectid and skdprojectid = "); queryBufUpdateParentId.append(projectId);
	        queryBufUpdateParentId.append(") ");
	        queryBufUpdateParentId.append("where skdprojectid = ");
	        queryBufUpdateParentId.append(projectId);
			queryBufUpdateParentId.append(" and objectname = 'WORKORDER'");
			queryBufUpdateParentId.append(" and objectid in (");
			queryBufUpdateParentId.append(workOrderIds);
			queryBufUpdateParentId.append(")");

			stmt1 = con.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdateParentId.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = stmt1.executeUpdate(queryBufUpdateParentId.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[] {
						userInfo.getLoginUserName(),
						ConnUtil.getSPID(con),
						projectId,
						timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, con, projectId, timeTaken,
					                               queryBufUpdateParentId.toString());

			stmt1.close();
			stmt1 = null;
			con.commit();
		}
		catch (Exception ex) {
			try {
				if (con != null) con.rollback();
			}
			catch(Exception e) { }
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		finally {
			try {if (stmt != null) {stmt.close(); }} catch(Exception e) {}
			try {if (stmt1 != null) {stmt1.close(); }} catch(Exception e) {}
			// dbManager is always set before con is assigned, so a non-null connection implies a
			// usable manager.
			if (con != null) { dbManager.freeConnection(userInfo.getConnectionKey()); }
		}
    }


    /**
     * See RefreshableDataManager.reloadDataObjects
     */
	public void reloadDataObjects(IMXGanttModel model,  MboRemote projectMbo, String objectName,
                                  List<IMXActivity> selectedActivities)
	throws RemoteException, MXException {
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();
    	SKDAppService scheduler = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
        // The MboSetInfo of the object table supplies the unique id column used in the join and
        // the attribute types used when copying property values.
        MboSetInfo mboSetInfo = mxServer.getMaximoDD().getMboSetInfo(objectName);
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = mxServer.getDBPlatform();
		// When USEWITH is anything other than SCHEDMAX, activities are keyed by getID(); otherwise
		// they are keyed by their _idx property. Rows are later matched by the SKDACTIVITY ID
		// column, so these keys must equal those ID values.
		boolean useID = !projectMbo.getString("USEWITH").equals("SCHEDMAX");
		Map<String, IMXActivity> activitiesByID = new HashMap<String, IMXActivity>();
        StringBuilder objectIDs = new StringBuilder();

        for (IMXActivity activity : selectedActivities) {
        	if (useID) {
        		activitiesByID.put(activity.getID(), activity);
        	}
        	else {
            	activitiesByID.put(activity.getString("_idx"), activity);
        	}
        	// _OBJECTID is trimmed and parsed as a long. A non-numeric value throws here, before
        	// any connection is taken.
        	objectIDs.append(Long.parseLong(activity.getString("_OBJECTID").trim()));
        	objectIDs.append(",");
        }

        // Drops the trailing comma from the object id list. With no selected activities this
        // throws, and it does so before the try block, outside the SQLException handling. The
        // connection is only taken later, so none is held yet.
        objectIDs = objectIDs.deleteCharAt(objectIDs.length() - 1);
        String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
        // For example, a unique id named WORKORDERID gives ".WORKORDERID", producing the join
        // OBJ.WORKORDERID = A.OBJECTID.
        String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();
        String skdActivityTableAlias = "A";
        String objectTableAlias = "OBJ";
        // Sets are used so that a column mapped by a property and also listed below appears only
        // once in the select. Because HashSet order varies, values are read by column label, never
        // by position.
        Set<String> skdActivityColumns = new HashSet<String>();
        Set<String> objectColumns = new HashSet<String>();

		// SKDACTIVITY table attributes
		skdActivityColumns.add("ID");
		skdActivityColumns.add("NAME");
		skdActivityColumns.add("STARTTIME");
		skdActivityColumns.add("ENDTIME");
		skdActivityColumns.add("PARENTID");
		skdActivityColumns.add("OBJECTNAME");
		skdActivityColumns.add("REFOBJNAME");
		skdActivityColumns.add("OBJECTID");
		skdActivityColumns.add("DURATION");
		skdActivityColumns.add("INITIALIZED");
		skdActivityColumns.add("MODIFIED");
		skdActivityColumns.add("PCPHYS");
		skdActivityColumns.add("PCTASKCOMP");
		skdActivityColumns.add("PCACTHRS");
		skdActivityColumns.add("EARLYSTART");
		skdActivityColumns.add("EARLYFINISH");
		skdActivityColumns.add("LATESTART");
		skdActivityColumns.add("LATEFINISH");
		skdActivityColumns.add("FLOATVAL");
		skdActivityColumns.add("CRITICAL");

		// WORKORDER table attributes	
		if (woClassMap.keySet().contains(objectName)) {			
			objectColumns.add("SCHEDSTART");
			objectColumns.add("SCHEDFINISH");
			objectColumns.add("TARGSTARTDATE");
			objectColumns.add("TARGCOMPDATE");
	    	objectColumns.add("ACTSTART");
	    	objectColumns.add("ACTFINISH");
	    	objectColumns.add("ESTDUR");
	    		
			objectColumns.add("DESCRIPTION");		
			objectColumns.add("HISTORYFLAG");
			objectColumns.add("STATUS");
			objectColumns.add("ISTASK");
			objectColumns.add("INTERRUPTIBLE");		
			objectColumns.add("WOPRIORITY");
	    	objectColumns.add("WOCLASS");
	    	objectColumns.add("WORKORDERID");
	    	objectColumns.add("WONUM");		
		}
		
		// PROPERTIES table attributes
		HashMap<String, SKDPropertyInfo> propertyInfoMap = scheduler.getSKDDD().getPropertyInfoMap("SKDACTIVITY", objectName);
	    Map<String, String> columnNamesMap = getDatabaseColumnNames(propertyInfoMap, objectName);
	    objectColumns.addAll(columnNamesMap.values());
				
		// Create the SELECT statement to load the activity details appropriate
	    // to the type of activities that might show up in the model.
		StringBuilder querySelectActivities = new StringBuilder();

		querySelectActivities.append("SELECT ");		
		for (String columnName : skdActivityColumns) {
			querySelectActivities.append(skdActivityTableAlias + '.' + columnName);
			querySelectActivities.append(",");
		}						
		for (String columnName : objectColumns) {
			querySelectActivities.append(objectTableAlias + '.' + columnName);
			querySelectActivities.append(",");
		}		
		// The SKDACTIVITY columns are always present, so a trailing comma always exists to remove.
		querySelectActivities = querySelectActivities.deleteCharAt(querySelectActivities.length() - 1);
		querySelectActivities.append(" FROM SKDACTIVITY ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(", ");
		querySelectActivities.append(objectName);
		querySelectActivities.append(" ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(" WHERE ");
		querySelectActivities.append(objectTableAlias); 
		querySelectActivities.append(objectIdColumnName);
		querySelectActivities.append(" = ");
		querySelectActivities.append(skdActivityTableAlias); 
		querySelectActivities.append(".OBJECTID AND (");
		querySelectActivities.append(skdActivityTableAlias); 
		// Rows flagged DELETED = 1 are skipped. A null DELETED counts as not deleted.
		querySelectActivities.append(".DELETED IS NULL OR ");
		querySelectActivities.append(skdActivityTableAlias); 
		querySelectActivities.append(".DELETED <> 1) AND ");

		querySelectActivities.append(skdActivityTableAlias); 
		querySelectActivities.append(".SKDPROJECTID = ");
		querySelectActivities.append(projectId);
		querySelectActivities.append(" AND ");
		querySelectActivities.append(skdActivityTableAlias); 
		querySelectActivities.append(".OBJECTNAME = '");
		// The object name is written into the SQL as a quoted literal, so only rows created for
		// this object type match.
		querySelectActivities.append(objectName);
		querySelectActivities.append("' AND ");
		querySelectActivities.append(skdActivityTableAlias); 
		querySelectActivities.append(".OBJECTID IN (");
		querySelectActivities.append(objectIDs);
		querySelectActivities.append(")");			

        // The connection is taken only after the query text is complete and is released in the
        // finally block on every path.
        Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		try {
        	PreparedStatement stmt = connection.prepareStatement(querySelectActivities.toString());
            if (sqlLogger.isInfoEnabled()) { sqlLogger.info(querySelectActivities.toString()); }

            long startTimestamp = System.currentTimeMillis();
            // The lower-cased text on platform 2 is used only for timing and debug logging; the
            // prepared statement executes the original text.
            String sql = dbType == 2 ? querySelectActivities.toString().toLowerCase() : querySelectActivities.toString();
            ResultSet resultSet = stmt.executeQuery();

			while (resultSet.next()) {			
				String id = resultSet.getString("ID");
				String name = resultSet.getString("NAME");
				String parentId = resultSet.getString("PARENTID");
				String refObjectName = resultSet.getString("REFOBJNAME");
				// JDBC returns 0 or false for SQL NULL numeric and boolean columns, so a null
				// FLOATVAL, DURATION, MODIFIED or CRITICAL arrives as 0.0, 0 or false. Null
				// timestamps stay null.
				Long objectId = resultSet.getLong("OBJECTID");
				Boolean initialized = resultSet.getBoolean("INITIALIZED");
				Double duration = resultSet.getDouble("DURATION");
				Date startTime = resultSet.getTimestamp("STARTTIME");
				Date endTime = resultSet.getTimestamp("ENDTIME");			
				Integer modified = resultSet.getInt("MODIFIED");
				// interruptable stays null for non-work-order objects, and the null check below
				// then skips setting it.
				Boolean interruptable =  woClassMap.containsKey(objectName) ? resultSet.getBoolean("INTERRUPTIBLE") : null;
				Double floatValue = resultSet.getDouble("FLOATVAL");
				Boolean critical = resultSet.getBoolean("CRITICAL");
				Date earlyStart = resultSet.getTimestamp("EARLYSTART");
				Date earlyFinish = resultSet.getTimestamp("EARLYFINISH");
				Date lateStart = resultSet.getTimestamp("LATESTART");
				Date lateFinish = resultSet.getTimestamp("LATEFINISH");				

				// The lookup relies on every returned ID being a key put in the map by the loop at
				// the top of this method. A missing key yields null here.
				IMXActivity activity = activitiesByID.get(id);
                activity.setProperty("name", name);	
                activity.setProperty("_PARENTID", parentId);
                activity.setProperty("_REFOBJECTNAME", refObjectName);
                activity.setProperty("_OBJECTID", objectId);
                activity.setProperty("_INITIALIZED", initialized);
                activity.setProperty("MXDURATION", duration);
                if (interruptable != null)
                	activity.setProperty("_INTERRUPTIBLE", interruptable);
                // Start and end are applied together as one time interval, rather than as two
                // separate properties.
                activity.setTimeInterval(startTime, endTime);
                activity.setProperty("FLOATVAL", floatValue);
                activity.setProperty("CRITICAL", critical);                
                activity.setProperty("EARLYSTART", earlyStart);
                activity.setProperty("EARLYFINISH", earlyFinish);
                activity.setProperty("LATESTART", lateStart);
                activity.setProperty("LATEFINISH", lateFinish);
                // The MODIFIED flag is exposed to the model under the property name _UNCOMMITTED.
                activity.setProperty("_UNCOMMITTED", modified);
				// maxType is reset once per row, not per property. A property whose attribute has
				// no value info reuses the type from the previous property in this row, or 0 for
				// the first one.
				int maxType = 0;
				for (Map.Entry<String, String> columnEntry : columnNamesMap.entrySet()) {
		         	SKDPropertyInfo propertyInfo = propertyInfoMap.get(columnEntry.getKey());
			         	
			        if (propertyInfo != null) {
			    		// The type is taken from the object table's attribute, and
			    		// DataManagerUtil.populatePropertyValue reads the value from the result
			    		// set under the attribute name.
			    		MboValueInfo mvi = mboSetInfo.getMboValueInfo(propertyInfo.getAttrName());
			    		if (mvi != null) {
			    			maxType = mvi.getTypeAsInt();
			    		}			    			
			    		DataManagerUtil.populatePropertyValue(activity, propertyInfo.getPropertyName(), 
								maxType, resultSet, propertyInfo.getAttrName());
                	}
				}			        
			}
			long endTimestamp = System.currentTimeMillis();
			long timeTaken = endTimestamp - startTimestamp;
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, sql);
			if (Log.isDebug()) { Log.debug("loadDataObjects: SQL: {}", new Object[] { sql }); }
			resultSet.close();
			stmt.close();
			stmt = null;
			// The select changed nothing; the commit only ends the transaction before the
			// connection is handed back.
			connection.commit();
		}
		catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtoinitactivity", e);
		}
		finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}	   	    

	/**
	 * Returns an string array which contains the table alias and the database column name.
	 * Returns null if no attribute mapping is found.
	 * 
	 * @param propertyInfoMap The property information.
	 * @param objectName The Object table name.
	 * @param fieldName The skd Property Name.
	 * @param optionalSKDTable The optional skd table alias.
	 * @param optionalObjectTable The optional object table alias.
	 * @return the table alias and column name, or null.
	 */
    private String[] getDatabaseColumnName(HashMap<String, SKDPropertyInfo> propertyInfoMap, String objectName,
	        String fieldName, String optionalSKDTable, String optionalObjectTable) {
    	// The object table's MboSetInfo is tried first. SKDACTIVITY is consulted only as a
    	// fallback.
    	MboSetInfo SKDMboSetInfo = mxServer.getMaximoDD().getMboSetInfo(objectName);
		MboValueInfo mboValueInfo = null;
		SKDPropertyInfo propInfo = propertyInfoMap.get(fieldName);
		
		// A property with no entry, or with a blank attribute name, skips the object-table lookup
		// entirely.
		if (propInfo != null && !StringUtility.isEmpty(propInfo.getAttrName())) {
			mboValueInfo = SKDMboSetInfo.getAttribute(propInfo.getAttrName());
		}
		
		String[] columnName = null;
		
		// A match on the object table yields the pair [object alias, entity column name]. The
		// alias is null when no optionalObjectTable was given.
		if (mboValueInfo != null) {
			columnName = new String[2];
			columnName[0] = optionalObjectTable;
			columnName[1] = mboValueInfo.getEntityColumnName();
		}
		
		// The fallback runs only when an SKD alias was supplied and nothing was found so far. It
		// looks up the upper-cased property name on SKDACTIVITY and accepts only a persistent
		// attribute.
		if (optionalSKDTable != null && columnName == null) {
			SKDMboSetInfo = mxServer.getMaximoDD().getMboSetInfo("SKDACTIVITY");
			mboValueInfo = SKDMboSetInfo.getAttribute(fieldName.toUpperCase());
			
			if (mboValueInfo != null && mboValueInfo.isPersistent()) {			
				columnName = new String[2];
				columnName[0] = optionalSKDTable;
				columnName[1] = mboValueInfo.getEntityColumnName();
			}
		}
		// The result is null when neither table has a usable attribute.
		return columnName;
	}

    /**
     * Retrieve the database column names for the specified Gantt properties.
     *
     * @param propertyInfoMap a <code>HashMap</code> of property information.
     * @param objectName the name of the table in which to search for the column name.
     *
     */
    private Map<String, String> getDatabaseColumnNames(HashMap<String, SKDPropertyInfo> propertyInfoMap,
    		String objectName) {

    	// Keys are property names and values are object-table column names.
    	Map<String, String> columnNames = new HashMap<String, String>();
        for (String fieldName : propertyInfoMap.keySet()) {
        	String[] columnName = getDatabaseColumnName(propertyInfoMap, objectName, fieldName,
        			null /* optionalSKDTable */, null /* optionalObjectTable */);

        	// Both aliases are passed as null, so the SKDACTIVITY fallback never runs here and
        	// only object-table attributes produce entries. Properties without a column are left
        	// out.
        	if (columnName != null && columnName[1] != null) {
                columnNames.put(fieldName, columnName[1]);
        	}
        }
        return columnNames;
    }
}
