/*
 * Keeps a scheduling project's TOOLITEM resource rows in SKDRESOURCE in step with its rotating
 * tool items, and tags each loaded resource with how many operating assets back that tool.
 * populateResources runs four steps on one pooled connection: refresh names and rowstamps, insert
 * new resources, delete stale ones, then rebuild resource use. It commits after each step.
 * loadResource reads an itemid-to-asset-count map that getToolResourceAvailableData builds once
 * per thread in the DataManagerThreadLocalMapProvider map. Every method that queries the database
 * first reads the project's USEWITH value, and only SCHEDULER or SCHEDACM lead to SQL.
 */
package com.ibm.tivoli.maximo.skd.objservice.rottool;

import com.ibm.tivoli.maximo.skd.common.SKDCommon;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * Resource data manager for rotating tools; the resource rows it writes always carry objectname
 * and refobjname 'TOOLITEM'.
 */
public class RotatingToolResourceDataManager extends AbstractResourceDataManager
{
	/**
	 * Thread-local map key for a Boolean that marks the tool availability map as already built for
	 * the current thread, so later loads skip the query.
	 */
	public static final String CACHEKEY_RESOURCETOOLDATA_LOADED = "RotatingToolResourceDataManager-ToolDataLoaded";
	/**
	 * Thread-local map key for a HashMap<Long, Integer> that maps a tool itemid to its count of
	 * operating assets.
	 */
	public static final String CACHEKEY_RESOURCETOOLDATA = "RotatingToolResourceDataManager-ToolData";

	/**
	 * No per-record work is done here; in this class, only populateResources writes TOOLITEM
	 * resource rows.
	 */
	public void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn) throws SchedulerException 
	{
		return;
		
	}

	/**
	 * Left empty; the name and the availability property are set in loadResource instead.
	 */
	public void initializeResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException
	{  
		return;
	}

	/**
	 * Sets the resource name from the asset's description and, for scheduler projects, sets
	 * _ROTTOOLAVAILABILITY from the cached availability map. Any failure is wrapped as
	 * failedtoloadresource, with resourceId as the message parameter.
	 */
	public void loadResource(MXResource newResource, String resourceId, MboRemote someAssetMbo) throws SchedulerException
	{
		UserInfo ui = null;
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		try
		{
			// Crew-group assignment projects get no tool data, so the method returns before
			// touching the resource.
			String useWith = getProjectMbo().getString("USEWITH");
			if((useWith != null) && (useWith.equals("CGRPASSIGN")))
				return;
						
			// The UserInfo taken from the asset is also the one whose connection key is used to
			// get and free the pooled connection below.
			if (someAssetMbo != null)
			{
				ui = someAssetMbo.getUserInfo();
				String desc = someAssetMbo.getString("description");
				// With bidirectional text support on, the description is passed through the
				// WPTOOL.DESCRIPTION attribute rules in the session language.
				if (BidiUtils.isBidiEnabled())
					desc = BidiUtils.applyBidiAttributes("WPTOOL", "DESCRIPTION", desc, this.getUserInfo().getLangCode());
				newResource.setName(desc);				
			}
	
			// The project's unique id, as text, is spliced straight into the SQL text used by
			// every query in this class.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

			MXServer mxServer = MXServer.getMXServer();
			getSqlLogger();
			dbManager = mxServer.getDBManager();
			// This connection is released in finally through the same connection key.
			connection = dbManager.getConnection(ui.getConnectionKey());
			
			long itemid = someAssetMbo.getLong("itemid"); 

			// Only SCHEDULER and SCHEDACM projects get an availability figure; other USEWITH
			// values leave the property unset.
			if((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{
				// resourceId is passed as the objectName argument; inside, it is only used in the
				// error message. The call runs the query only on the first load in a thread.
				getToolResourceAvailableData(resourceId, projectId);
		
				Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
				@SuppressWarnings("unchecked")
				HashMap<Long, Integer> toolDataMap = (HashMap<Long, Integer> ) dataManagerMap.get(CACHEKEY_RESOURCETOOLDATA);
				// When the map is missing or empty, the property is not set at all, rather than
				// set to 0.
				if((toolDataMap != null) && (!toolDataMap.isEmpty()))
				{
					// An itemid absent from the map means no operating assets were counted, so
					// availability is 0. For example, {42=3} gives 3 for item 42 and 0 for item 7.
					Integer count = toolDataMap.get(itemid);
					if(count == null)
						newResource.setProperty("_ROTTOOLAVAILABILITY", 0);
					else
						newResource.setProperty("_ROTTOOLAVAILABILITY", count.intValue());
				}
			}
		}
		catch (Exception ex)
		{
			// The resource id is pushed through bidi handling only when a UserInfo was obtained
			// before the failure.
			Object[] params =
			{ resourceId };
			if (BidiUtils.isBidiEnabled() && ui != null)
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
			// The connection is freed only when the UserInfo that supplied its key is known.
			if (connection != null)
			{
				if (ui != null)
					dbManager.freeConnection(ui.getConnectionKey());
			}
		}
	}

	/**
	 * This overload does nothing for rotating tools.
	 */
	public void loadResource(MXResource newResource, String objectName,
			MXGanttModel model)  throws SchedulerException
	{
		return;
	}

	/**
	 * No extra property details are gathered for tool resources.
	 */
	public void populateResourcePropertyDetails() throws SchedulerException
	{
		return;
	}

	/**
	 * Synchronises the project's TOOLITEM resources in four committed steps. queries are extra
	 * where clauses on TOOLITEM, ORed together and ANDed with the user's TOOLITEM access where
	 * clause. If any step fails, uncommitted work is rolled back and failedtopopulateresources is
	 * thrown. Steps committed earlier stay in place.
	 */
	public void populateResources(ArrayList<String> queries) throws SchedulerException
	{
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		UserInfo userInfo = getUserInfo();
		try
		{
			String useWith = getProjectMbo().getString("USEWITH");
			if((useWith != null) && (useWith.equals("CGRPASSIGN")))
				return;
			
			// USEWITH values other than SCHEDULER and SCHEDACM fall through, and the method does
			// nothing.
			if((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{
				MXServer mxServer = MXServer.getMXServer();
		        int dbType = mxServer.getDBPlatform();
				dbManager = mxServer.getDBManager();

				connection = dbManager.getConnection(userInfo.getConnectionKey());
	
				MXLogger sqlLogger = getSqlLogger();
	
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
	
				// SQL Server (platform 2) concatenates strings with '+'
				String STRING_CONCATENATION_CHAR = "||";
				if (dbType == 2)
					STRING_CONCATENATION_CHAR = "+";
	
				// The complete where clause of a TOOLITEM set built for this user holds the
				// restrictions that apply to that user, and it becomes part of the filter.
				MboSetRemote msrTool = mxServer.getMboSet("TOOLITEM", userInfo);
				String allToolAccessWhere = msrTool.getCompleteWhere();
				StringBuffer tmpAccessBuf = new StringBuffer();
				StringBuffer tmpQueryBuf = new StringBuffer();
				int QueriesListSize = queries.size();
				// tmpAccessBuf builds the combined filter. With access clause A and queries q1,
				// q2, it ends as "(A)  and ((q1) or (q2))". With A only, it is "(A) ". With
				// queries only, it is "((q1) or (q2))".
				if (allToolAccessWhere.trim().length() > 0)
				{
					tmpAccessBuf.append("(");
					tmpAccessBuf.append(allToolAccessWhere);
					tmpAccessBuf.append(") ");
					if(queries.size() > 0)
						tmpAccessBuf.append(" and ");
				}
	
				// With neither an access clause nor queries, the filter becomes "( 1=2 )", which
				// matches no tool item. This means tmpAccessBuf is never empty after this block.
				if (allToolAccessWhere.trim().length() == 0 && QueriesListSize == 0) {
					tmpQueryBuf.append(" 1=2 ");
				} else {
					for (int i = 0; i < QueriesListSize; i++) {
						if (i > 0) {
							tmpQueryBuf.append(" or ");
						}
						tmpQueryBuf.append("(");
						tmpQueryBuf.append(queries.get(i));
						tmpQueryBuf.append(")");
					}
				}
	
				// Stays empty only when an access clause exists and queries is empty, so no
				// dangling "and" is left.
				if (tmpQueryBuf.length() > 0)
				{
					tmpAccessBuf.append("(");
					tmpAccessBuf.append(tmpQueryBuf);
					tmpAccessBuf.append(")");
				}
	
				StringBuilder queryBufDelete = new StringBuilder();
				String objectName = getObjectName();
	
				StringBuffer queryBufChange = new StringBuffer();
				// SQL Server takes a joined update, which only touches resources whose tool item
				// still exists. The name and objrowstamp are copied from TOOLITEM where the stored
				// rowstamp no longer matches.
				if (dbType == 2) {
					queryBufChange.append("update skdresource ");
					queryBufChange.append(" set objrowstamp = toolitem.rowstamp, name=  toolitem.description ");
					queryBufChange.append(" from skdresource inner join toolitem ");
					queryBufChange.append(" on skdresource.objectid = toolitem.itemid ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and objectname = 'TOOLITEM'");
					queryBufChange.append(" and skdresource.objrowstamp not in (select rowstamp from toolitem where itemid = skdresource.objectid)");
				} else {
					queryBufChange.append("update skdresource y1 ");
					queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from toolitem where itemid = y1.objectid) ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and objectname = 'TOOLITEM'");
					queryBufChange.append(" and y1.objrowstamp not in (select rowstamp from toolitem where itemid = y1.objectid)");
					queryBufChange.append(" and exists (select 1 from toolitem where itemid = y1.objectid)");
				}
	
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufChange.toString());
				}
	
				// Each statement is timed, and the elapsed milliseconds and affected row count go
				// to the SQL logger under the resupdate, rescreate and resdelete keys.
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
				long endTime = System.currentTimeMillis();
	
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
	
				stmt.close();
				stmt = null;
	
				// The update is committed before the insert, so a later failure cannot roll the
				// refresh back.
				connection.commit();
	
				StringBuilder queryBufCreate = new StringBuilder();
	
	
			// The insert takes two sources merged by union, which also drops rows found by both.
			// Rows start with initialized 0.
			queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
			queryBufCreate.append("select distinct('");
			queryBufCreate.append(objectName);
			queryBufCreate.append("'");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" t.itemnum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" t.itemsetid ");
			queryBufCreate.append(") as id, ");
			// The id is objectName, itemnum and itemsetid joined by underscores; for example,
			// TOOLS with T100 and SET1 gives TOOLS_T100_SET1.
			queryBufCreate.append("0, t.description as name, "+projectId+", t.itemid as objectid,'TOOLITEM', 'TOOLITEM', t.rowstamp as objrowstamp ");
			// The first source is the rotating tools named on tool lines of work orders that are
			// WORKORDER activities of this project.
			queryBufCreate.append("from wptool wt, workorder wo, skdactivity act,toolitem t where ");
			queryBufCreate.append(" wt.wonum = wo.wonum and  wt.siteid = wo.siteid and wo.workorderid = act.objectid and act.objectname = 'WORKORDER' ");
			queryBufCreate.append(" and act.skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and t.rotating=1 and t.itemsetid=wt.itemsetid and t.itemnum=wt.itemnum ");
			
			// Tool items that are already TOOLITEM resources of the project are skipped, so
			// running the method again adds no duplicates.
			queryBufCreate.append("and t.itemid not in (select objectid from skdresource where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'TOOLITEM' and refobjname = 'TOOLITEM'  ");
			queryBufCreate.append(")");
	
			// The second source is only added when callers passed queries. It picks every tool
			// item the combined filter matches, rotating or not.
			if(queries.size() > 0)
			{
				queryBufCreate.append(" union ");
				queryBufCreate.append("(select distinct('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" '_' ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" t.itemnum ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" '_' ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" t.itemsetid ");
				queryBufCreate.append(") as id, ");
				queryBufCreate.append("0, t.description as name, "+projectId+", t.itemid as objectid,'TOOLITEM', 'TOOLITEM', t.rowstamp as objrowstamp from toolitem t ");
				queryBufCreate.append(" where ( ");
				queryBufCreate.append(tmpAccessBuf);
				queryBufCreate.append(" )");
	
				queryBufCreate.append("and itemid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'TOOLITEM' and refobjname = 'TOOLITEM'  ");
				queryBufCreate.append(") ");
				queryBufCreate.append(")");
			}
	
			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
			{
				sqlLogger.info(queryBufCreate.toString());
			}
			
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
	
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params =
				{ userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			// Committing here keeps the new resources even if the delete or resource-use steps
			// later fail.
			connection.commit();
	
			// A TOOLITEM resource is deleted only when three tests all hold. No project work order
			// tool line names its item and item set. It has no SKDRESOURCEUSE rows in this
			// project. Its tool item is gone or falls outside the combined filter.
			queryBufDelete.append("delete from skdresource ");
			queryBufDelete.append("where skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append(" and refobjname = 'TOOLITEM' ");
			queryBufDelete.append("and not exists ( ");
			queryBufDelete.append(" select wl.wpitemid from wptool wl where wl.wonum in (select wonum   ");
			queryBufDelete.append("from workorder  ");
			queryBufDelete.append(" where workorderid in (select objectid from skdactivity ");
			queryBufDelete.append(" where skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append(" and objectname = 'WORKORDER'  ");
			queryBufDelete.append("))");
			queryBufDelete.append(" and wl.siteid in (select siteid from workorder ");
			queryBufDelete.append(" where workorderid in (select objectid from skdactivity ");
			queryBufDelete.append(" where skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append(" and objectname = '");
			queryBufDelete.append("WORKORDER");
			queryBufDelete.append("')) ");
			
			queryBufDelete.append(" and wl.itemnum in (select itemnum from toolitem where itemid in (select objectid from skdresource ");
			queryBufDelete.append(" where skdprojectid = ");
			queryBufDelete.append(projectId);
			queryBufDelete.append(" and objectname = 'TOOLITEM')");
			queryBufDelete.append(" and itemsetid = wl.itemsetid ) ");
			
			queryBufDelete.append(" ) ");
			// Resources already in use by the schedule are kept even when no work order refers to
			// them any more.
			queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
			queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
			queryBufDelete.append(" and skdprojectid =  "+projectId);
			// Because tmpAccessBuf is never empty here, the filter is always applied. With "( 1=2
			// )", this test holds for every resource.
			queryBufDelete.append(")  and not exists (select itemid from toolitem where ");
			queryBufDelete.append(" itemid = skdresource.objectid ");
			if(tmpAccessBuf.length() > 0)
			{
				queryBufDelete.append(" and (");
				queryBufDelete.append(tmpAccessBuf);
				queryBufDelete.append(")");
			}
			queryBufDelete.append(")");
	
			stmt2 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
			{
				sqlLogger.info(queryBufDelete.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete.toString());
			endTime = System.currentTimeMillis();
	
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params =
				{ userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
			stmt2.close();
			stmt2 = null;
	
			connection.commit();
	
	        // Resource use for TOOLITEM is rebuilt only after the resource set is final, on the
	        // same connection, and gets its own commit.
	        SKDAppService.populateResourceUse(connection, userInfo, projectId, sqlLogger, "TOOLITEM");
	        connection.commit();
			}
		}
		catch (Exception ex)
		{
			// Rollback errors are swallowed so the original cause is the one wrapped in the thrown
			// exception.
			try
			{
				if (connection != null)
					connection.rollback();
			}
			catch (Exception e)
			{

			}
			throw new SchedulerException("failedtopopulateresources", ex);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				;
			}
			try
			{
				if (stmt1 != null)
					stmt1.close();
			}
			catch (Exception e)
			{
				;
			}
			try
			{
				if (stmt2 != null)
					stmt2.close();
			}
			catch (Exception e)
			{
				;
			}
			// The pooled connection is returned in every outcome, including the early returns.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	// ORs together the where clauses of the project's SKDWPTOOL queries
	private String getRotatingToolQuery(MboRemote projectMbo) throws Exception
	{
		StringBuffer qryBuffer = new StringBuffer();
    	MboSetRemote resQuerySet = projectMbo.getMboSet("SKDWPTOOL");
	    resQuerySet.reset();
	    // The loop reads members by index until getMbo returns null, so two rows with clauses a
	    // and b give "(a) or (b)", and no rows give an empty string.
	    for (int j = 0;; j++)
	    {
	        MboRemote query = resQuerySet.getMbo(j);
	        if (query == null)
	            break;
	        String whereClause = query.getString("whereclause");
	        if (j > 0)
	            qryBuffer.append(" or ");
	        qryBuffer.append("(");
	        qryBuffer.append(whereClause);
	        qryBuffer.append(")");
	    }
	    return qryBuffer.toString();

	}
	
	/**
	 * Counts the rows the populate insert would select, using the same two sources, and writes
	 * nothing. Returns 0 for crew-group projects and for USEWITH values outside SCHEDULER and
	 * SCHEDACM.
	 */
	public int resourceRecordCount(ArrayList<String> queries)throws SchedulerException
	{
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt1 = null;
		int count = 0;
		ResultSet rs = null;
		UserInfo userInfo = getUserInfo();
		try
		{
			String useWith = getProjectMbo().getString("USEWITH");
			if((useWith != null) && (useWith.equals("CGRPASSIGN")))
				return 0;
						
			if((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{

				MXServer mxServer = MXServer.getMXServer();
				dbManager = mxServer.getDBManager();
		        int dbType = mxServer.getDBPlatform();

				connection = dbManager.getConnection(userInfo.getConnectionKey());
	
				MXLogger sqlLogger = getSqlLogger();
	
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
					
				StringBuilder queryBufCreate = new StringBuilder();

				StringBuffer tmpQueryBuf = new StringBuffer();
				int QueriesListSize = queries.size();
				// Unlike populateResources, this filter uses only the given queries, without the
				// user's TOOLITEM access clause.
				for (int i = 0; i < QueriesListSize; i++) {
					if (i > 0) {
						tmpQueryBuf.append(" or ");
					}
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}

				String objectName = getObjectName();


				String STRING_CONCATENATION_CHAR = "||";
				// The same platform switch as populateResources: '+' on SQL Server, '||'
				// elsewhere.
				if (dbType == 2)
					STRING_CONCATENATION_CHAR = "+";
					
				queryBufCreate.append("select distinct('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" '_' ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" t.itemnum ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" '_' ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" t.itemsetid ");
				queryBufCreate.append(") as id ");
		
				// The work order branch does not exclude tools that are already resources, so
				// existing resources are counted too.
				queryBufCreate.append("from wptool wt,workorder wo, skdactivity act,toolitem t  ");
				queryBufCreate.append(" where   wt.wonum = wo.wonum and  wt.siteid = wo.siteid and wo.workorderid = act.objectid and act.objectname = 'WORKORDER' ");
				queryBufCreate.append(" and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and t.rotating=1 and t.itemsetid=wt.itemsetid and t.itemnum=wt.itemnum ");
				
				// The query-based branch does leave out tool items that are already project
				// resources, and union removes rows both branches return.
				if(queries.size() > 0)
				{
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("'");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append(" '_' ");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append(" t.itemnum ");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append(" '_' ");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append(" t.itemsetid ");
					queryBufCreate.append(") as id ");
					queryBufCreate.append(" from toolitem t ");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
		
					queryBufCreate.append("and itemid not in (select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'TOOLITEM' and refobjname = 'TOOLITEM'  ");
					queryBufCreate.append(") ");
					queryBufCreate.append(")");
				}
		
				stmt1 = connection.createStatement();
				if (sqlLogger.isInfoEnabled())
				{
					sqlLogger.info(queryBufCreate.toString());
				}
				
				long startTime = System.currentTimeMillis();

				// The count comes from stepping through every returned row, not from a COUNT
				// query.
				rs = stmt1.executeQuery(queryBufCreate.toString());
				while(rs.next())
					 count++;
				long endTime = System.currentTimeMillis();
		
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params =
					{ userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count};
					// This is logged under the rescreate key, with the counted rows in place of an
					// insert count.
					SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			}	
		}
		catch (Exception ex)
		{
			throw new SchedulerException("failedtopopulateresources", ex);
		}
		finally
		{
			try
			{
				if (stmt1 != null)
					stmt1.close();
			}
			catch (Exception e)
			{
				;
			}
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
				;
			}	
			if (connection != null)
			{
					dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		// The count stays 0 when the method returns early or when no rows match.
		return count;
	}	

	
	/**
	 * Builds the itemid-to-operating-asset-count map for the project and stores it, with its
	 * loaded flag, in the thread-local map. objectName is used only in the error message. Failures
	 * are thrown as failedtoloadresource.
	 */
	public void getToolResourceAvailableData(String objectName, String projectId) throws SchedulerException 
	{
		Statement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = getUserInfo();
		try 
		{
			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
			// Once the flag is TRUE, every later call in the same thread returns at once without
			// querying, so the map holds the data from the first call.
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get(CACHEKEY_RESOURCETOOLDATA_LOADED);
			if ((craftDataLoaded != null) && (craftDataLoaded.booleanValue()))
				return;
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();

			// The connection is taken before the project checks below, and the finally block frees
			// it even when those checks return early.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			MboRemote projectMbo = getProjectMbo();
			
			// A missing project or a project without a calendar returns before the loaded flag is
			// set, so the next call checks again.
			if(projectMbo == null)
				return;
			
			if(projectMbo.isNull("calnum"))
				return;
			
			SKDCommon.getLaborQuery(projectMbo);
			
			MXLogger sqlLogger = getSqlLogger();
			
		
			String useWith = getProjectMbo().getString("USEWITH");
			if((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{
				StringBuffer queryBufCreate = new StringBuffer();
			
				// The where clauses from the project's SKDWPTOOL rows can narrow which tool items
				// are counted.
				String wpToolQuery = getRotatingToolQuery(getProjectMbo());
				
			
				// Assets are counted per tool item that is a TOOLITEM resource of this project. An
				// asset counts when it is in the project's organization, has the same itemnum and
				// itemsetid, and has a status that is a LOCASSETSTATUS synonym of OPERATING.
				queryBufCreate.append(" select t.itemid, count(a.assetnum) ");
				queryBufCreate.append("  from asset a, toolitem t, skdresource r, skdproject d ");
				queryBufCreate.append(" where d.skdprojectid = "+projectId+"  and d.orgid = a.orgid ");
				queryBufCreate.append(" and r.objectid = t.itemid and r.skdprojectid = d.skdprojectid and r.objectname = 'TOOLITEM' "); 
				queryBufCreate.append(" and t.itemnum = a.itemnum and t.itemsetid = a.itemsetid ");                                                        
				queryBufCreate.append(" and a.status in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");
				// When no SKDWPTOOL clauses exist, all project tool resources are counted without
				// that extra filter.
				if(wpToolQuery.trim().length() > 0)
                	{
                		queryBufCreate.append(" and t.itemnum in (select itemnum from toolitem where itemnum = t.itemnum and itemsetid = t.itemsetid and (");
                		queryBufCreate.append(wpToolQuery);
                		queryBufCreate.append("))");
                	}
				// Grouping gives one row per itemid. For example, three operating assets of item
				// 42 give the row (42, 3).
				queryBufCreate.append(" group by t.itemid");
					
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());
				}
					rs = stmt.executeQuery(queryBufCreate.toString());
					
					// The map replaces any earlier one under the same key; item ids whose count is
					// zero are not added.
					HashMap<Long, Integer> toolAvailMap = new HashMap<Long, Integer>();
					long itemid = 0; 
					int cnt = 0;
					while (rs.next())
					{
						itemid = rs.getLong(1);
						cnt = rs.getInt(2);
						if(cnt > 0)
							toolAvailMap.put(itemid, cnt);
					}
					// The map is stored before the flag, and loadResource reads it right after
					// calling this method in the same thread.
					dataManagerMap.put(CACHEKEY_RESOURCETOOLDATA, toolAvailMap);
					dataManagerMap.put(CACHEKEY_RESOURCETOOLDATA_LOADED, Boolean.TRUE);			
			}
		} 
		catch (Exception ex) 
		{
			// ui is never assigned in this method, so the bidi branch is not taken and the
			// parameter stays as passed.
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null)
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0],
						ui.getLangCode());
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {

			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	
}
