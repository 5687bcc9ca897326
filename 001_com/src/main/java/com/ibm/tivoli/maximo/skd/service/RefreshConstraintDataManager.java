/*
 * Keeps the scheduler's SKDCONSTRAINT rows and the in-memory Gantt model in step with work order
 * task relations for one scheduling project. discardRefreshDataObjects deletes and rebuilds the
 * constraint rows tied to the selected work orders. refreshDataObjects updates the lead/lag,
 * optimize, rowstamp and type of existing rows in place. reloadDataObjects reads the project's
 * live rows back and updates or adds constraints in the model. Each method borrows a connection
 * keyed by the project's user info, commits its own work and frees the connection in a finally
 * block; the first two bind the selected work order ids through repeated ? lists, while
 * reloadDataObjects inlines quoted activity keys.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.max.model.ConstraintBuilder;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXConstraint;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvConstraintType;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Constraint flavour of RefreshableDataManager; it holds no per-call state, so one instance can
 * serve calls for different projects.
 */
public class RefreshConstraintDataManager implements RefreshableDataManager {
	
	/**
	 * Source of the database platform code, the DBManager that lends connections, and the data
	 * dictionary used to find an object's unique id column.
	 */
	protected MXServer mxServer;
	
	public RefreshConstraintDataManager(MXServer server)
	{
		this.mxServer = server;
	}
	
	
	/**
	 * Deletes this project's constraint rows whose WOTASKRELATION id links, by wonum, predwonum or
	 * predrefwonum, to any selected work order id, then re-inserts rows built from the current
	 * relations, all in one transaction.
	 */
	public void discardRefreshDataObjects(MboRemote projectMbo, List<String> selectedActivities) throws RemoteException, MXException
	{
		UserInfo userInfo = projectMbo.getUserInfo();
		// The scheduler service is fetched from the global server on each call rather than from
		// the mxServer field; it supplies the SQL logger and the timing and info log helpers.
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = scheduler.getSqlLogger();
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		try
		{
			// The project's unique id is inlined into the SQL as a decimal string, not bound as a
			// parameter.
			String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// The insert concatenates text columns; platform code 2 needs "+" in place of the
			// standard "||" operator.
			String STRING_CONCATENATION_CHAR = "||";
			StringBuffer queryBufCreate = new StringBuffer();
			if (dbType == 2)
				STRING_CONCATENATION_CHAR = "+";
			String skdOrgid =  projectMbo.getString("orgid");
			String orgQuery = null;
			// The org filter is added only when the project has a non-blank orgid; the value is
			// escaped by SqlFormat.getSQLString and quoted, and it also ties the relation's orgid
			// to the work order's.
			if (skdOrgid != null && skdOrgid.trim().length() > 0)
			{
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
			}
			// One marker list serves all three IN clauses, so the same ids must be bound three
			// times in order.
			String workOrderIds = parameterMarkers(selectedActivities.size());
			StringBuffer queryDelete = new StringBuffer();
			queryDelete.append("delete from skdconstraint where (");
			queryDelete.append(" objectid in (select wot.wotaskrelationid from wotaskrelation wot, workorder wo where wot.wonum = wo.wonum");
			queryDelete.append(" and wot.orgid = wo.orgid and wot.siteid = wo.siteid and wo.workorderid in (");
			queryDelete.append(workOrderIds);
			queryDelete.append("))");
			queryDelete.append(" or objectid in (select wot.wotaskrelationid from wotaskrelation wot, workorder wo where wot.predwonum = wo.wonum");
			queryDelete.append(" and wot.orgid = wo.orgid and wot.siteid = wo.siteid and wo.workorderid in (");
			queryDelete.append(workOrderIds);
			queryDelete.append("))");
			queryDelete.append(" or objectid in (select wot.wotaskrelationid from wotaskrelation wot, workorder wo where wot.predrefwonum = wo.wonum");
			queryDelete.append(" and wot.orgid = wo.orgid and wot.siteid = wo.siteid and wo.workorderid in (");
			queryDelete.append(workOrderIds);
			queryDelete.append("))) and skdprojectid = ");
			queryDelete.append(projectId);

			stmt = connection.prepareStatement(queryDelete.toString());
			// With three ids the lists take markers 1-3, 4-6 and 7-9; each bindValues call returns
			// the next free index.
			int paramIndex = 1;
			paramIndex = bindValues(stmt, paramIndex, selectedActivities);
			paramIndex = bindValues(stmt, paramIndex, selectedActivities);
			// The trailing skdprojectid filter applies to all three objectid branches, which are
			// grouped in parentheses.
			bindValues(stmt, paramIndex, selectedActivities);
			if(sqlLogger.isInfoEnabled())
				sqlLogger.info(queryDelete.toString());
			// Only executeUpdate is timed; the row count goes to the "condelete" info entry and
			// the elapsed time to the timing log.
			long startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt.executeUpdate();
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled())
			{
				Object[]params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
				scheduler.logDebugStatementForInfo(sqlLogger, "condelete", params);
			}

			scheduler.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryDelete.toString());
			stmt.close();
			stmt = null;
			// The delete is committed together with the insert, so if the insert fails the
			// rollback in the catch brings the old constraint rows back.
			queryBufCreate.append("insert into skdconstraint (initialized, type, fromactivityid, toactivityid, skdprojectid, ");
			queryBufCreate.append("modified, leadlaghours, optimize, objectid, objrowstamp, objectname, refobjname) ");
			queryBufCreate.append("select 0, ");
			// The relation type is mapped through the PRECRELTYPE synonym's maxvalue; FS, SF, FF
			// and SS become the Gantt names, and anything else defaults to END_START.
			queryBufCreate.append("(case when synd.maxvalue = 'FS' then 'END_START' ");
			queryBufCreate.append("when synd.maxvalue = 'SF' then 'START_END' ");
			queryBufCreate.append("when synd.maxvalue = 'FF' then 'END_END' ");
			queryBufCreate.append("when synd.maxvalue = 'SS' then 'START_START' ");
			queryBufCreate.append("else 'END_START' end) as constrainttype, ");

			// Activity ids take the form WORKORDER_<wonum>_<siteid>_<orgid>, e.g. predrefwonum
			// 1001 at site S1 in org O1 gives WORKORDER_1001_S1_O1; the to-activity uses
			// wotrel.wonum instead.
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

			// The project id is inlined here as a literal select column, so every inserted row
			// belongs to this project.
			queryBufCreate.append( projectId);
			queryBufCreate.append(", 1, wotrel.leadlaghours, wotrel.optimize, wotrel.wotaskrelationid, wotrel.rowstamp, 'WOTASKRELATION', 'WOTASKRELATION' ");
			queryBufCreate.append("from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" wo, wotaskrelation wotrel, synonymdomain synd, skdactivity a ");

			// The join goes through the predecessor work order, so wo.siteid and wo.orgid in the
			// ids above come from the predecessor row.
			queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
			if (orgQuery != null)
				queryBufCreate.append(orgQuery);
			queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
			// Only relations whose reltype has a PRECRELTYPE synonym entry are inserted; a
			// relation with no matching synonym row yields no constraint.
			queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
			// A relation qualifies when its wonum, predwonum or predrefwonum matches a selected
			// work order at the predecessor's site, mirroring the three delete branches.
			queryBufCreate.append(" and ((wotrel.wonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (");
			queryBufCreate.append(workOrderIds);
			queryBufCreate.append("))");
			queryBufCreate.append(" or (wotrel.predwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (");
			queryBufCreate.append(workOrderIds);
			queryBufCreate.append("))");
			queryBufCreate.append(" or (wotrel.predrefwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (");
			queryBufCreate.append(workOrderIds);
			// Joining skdactivity limits the insert to relations whose predecessor work order
			// already has an activity in this project.
			queryBufCreate.append("))) and a.objectid = wo.workorderid and a.skdprojectid = ");
			queryBufCreate.append(projectId);

			stmt1 = connection.prepareStatement(queryBufCreate.toString());
			// The insert has its own three marker lists, so binding restarts at 1 on the new
			// statement.
			paramIndex = 1;
			paramIndex = bindValues(stmt1, paramIndex, selectedActivities);
			paramIndex = bindValues(stmt1, paramIndex, selectedActivities);
			bindValues(stmt1, paramIndex, selectedActivities);
			if(sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated =  stmt1.executeUpdate();
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled())
			{
				Object[]params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
				scheduler.logDebugStatementForInfo(sqlLogger, "concreate", params);
			}
			scheduler.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			stmt1.close();
			stmt1 = null;
			// The single commit covers both delete and insert.
			connection.commit();
		}
		catch(Exception ex)
		{
			try
			{
				if (connection != null)
					connection.rollback();
			}
			catch(Exception ex2){}
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		finally
		{
			// Statements are nulled after a normal close, so these closes run only on the error
			// path.
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch(Exception ex){}
			try
			{
				if (stmt1 != null)
					stmt1.close();
			}
			catch(Exception ex1){}

			// The connection is returned by user connection key, and only if one was obtained.
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	
	/**
	 * Overwrites lead/lag, optimize, rowstamp and type on this project's WOTASKRELATION constraint
	 * rows whose relation's wonum belongs to a selected work order, leaving other rows untouched.
	 */
	public void refreshDataObjects(MboRemote projectMbo, List<String> selectedActivities) throws RemoteException, MXException
	{
		UserInfo userInfo = projectMbo.getUserInfo();
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = scheduler.getSqlLogger();
		PreparedStatement stmt = null;

		try
		{
			String projectId  = (new Long(projectMbo.getUniqueIDValue())).toString();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			String workOrderIds = parameterMarkers(selectedActivities.size());
			StringBuffer queryBufChange = new StringBuffer();
			// Platform code 2 takes an UPDATE ... FROM join; the other platforms set the four
			// columns from a correlated subquery on wotaskrelation.
			if (dbType == 2)
			{
				queryBufChange.append("update skdconstraint ");
				queryBufChange.append("set leadlaghours = wotaskrelation.leadlaghours, optimize = wotaskrelation.optimize, objrowstamp = wotaskrelation.rowstamp, ");
				queryBufChange.append("type = ");
				// Here reltype itself is compared with FS, SF, FF and SS, unlike the insert above,
				// which maps through the synonym domain's maxvalue.
				queryBufChange.append("(case when wotaskrelation.reltype = 'FS' then 'END_START' ");
				queryBufChange.append("when wotaskrelation.reltype = 'SF' then 'START_END' ");
				queryBufChange.append("when wotaskrelation.reltype = 'FF' then 'END_END' ");
				queryBufChange.append("when wotaskrelation.reltype = 'SS' then 'START_START' ");
				queryBufChange.append("else 'END_START' end) ");
				queryBufChange.append("from skdconstraint inner join wotaskrelation on ");
				queryBufChange.append("skdconstraint.objectid = wotaskrelation.wotaskrelationid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'WOTASKRELATION' ");
				queryBufChange.append("and objectid in ");
				queryBufChange.append("(select wotaskrelationid from wotaskrelation wot, workorder wo where wot.wonum = wo.wonum ");
				queryBufChange.append("and wot.orgid = wo.orgid and wot.siteid = wo.siteid and wo.workorderid in (");
				queryBufChange.append(workOrderIds);
				queryBufChange.append("))");
			}
			else
			{
				// A row-value assignment updates all four columns from the one relation matched by
				// objectid.
				queryBufChange.append("update skdconstraint y1 ");
				queryBufChange.append(" set (leadlaghours, optimize, objrowstamp, type) = (select leadlaghours, optimize, rowstamp, ");
				queryBufChange.append("(case when reltype = 'FS' then 'END_START' ");
				queryBufChange.append("when reltype = 'SF' then 'START_END' ");
				queryBufChange.append("when reltype = 'FF' then 'END_END' ");
				queryBufChange.append("when reltype = 'SS' then 'START_START' ");
				queryBufChange.append("else 'END_START' end) ");
				queryBufChange.append("from wotaskrelation where wotaskrelationid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'WOTASKRELATION' ");
				queryBufChange.append("and objectid in ");
				queryBufChange.append("(select wotaskrelationid from wotaskrelation wot, workorder wo where wot.wonum = wo.wonum ");
				queryBufChange.append("and wot.orgid = wo.orgid and wot.siteid = wo.siteid and wo.workorderid in (");
				queryBufChange.append(workOrderIds);
				queryBufChange.append("))");
			}

			stmt = connection.prepareStatement(queryBufChange.toString());
			// Only one IN list appears in either form, so the ids are bound once starting at 1.
			bindValues(stmt, 1, selectedActivities);
			if(sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufChange.toString());
			long startTime =  System.currentTimeMillis();
			int noOfRecordsCreated = stmt.executeUpdate();
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled())
			{
				Object[]params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
				scheduler.logDebugStatementForInfo(sqlLogger, "conupdate", params);
			}
			scheduler.logDebugStatementForTime(sqlLogger, userInfo , connection, projectId, timeTaken, queryBufChange.toString());

			stmt.close();
			stmt = null;
			// The commit happens only after the update and its logging succeed; failures go to the
			// rollback in the catch.
			connection.commit();
		}
		catch(Exception ex)
		{
			try
			{
				if(connection != null)
					connection.rollback();
			}
			catch(Exception ex2){}
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		finally
		{
			try
			{
				if(stmt != null)
					stmt.close();
			}
			catch(Exception ex){}
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	
	/**
	 * Reads the project's non-deleted constraint rows that start or end at any selected activity,
	 * left-joined to the named object's table, and for each one starting at a selected activity
	 * either updates the matching model constraint or asks the model to create one.
	 */
	public void reloadDataObjects(IMXGanttModel model, MboRemote projectMbo, String objectName,List<IMXActivity> selectedActivities) throws RemoteException, MXException
	{
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = mxServer.getMaximoDD().getMboSetInfo(objectName);
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = mxServer.getDBPlatform();
		// Projects whose USEWITH is SCHEDMAX key activities by their "_idx" string; all others use
		// getID().
		boolean useID = projectMbo.getString("USEWITH").equals("SCHEDMAX") ? false : true;
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();

		
		// The join column is the object's unique id column from the data dictionary, prefixed with
		// a dot to follow the alias.
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();
		String skdConstraintTableAlias = "A";
		String objectTableAlias = "OBJ";

		// Maps the chosen key to its activity so result rows can be matched by FROMACTIVITYID
		// without rescanning the list.
		Map<String,IMXActivity> activitiesByID = new HashMap<String,IMXActivity>();
		StringBuilder activityIDs = new StringBuilder();
		
		// Each key is escaped, quoted and followed by a comma, e.g. A1 and A2 give 'A1','A2',
		// after the trailing comma is removed.
		for (IMXActivity activity : selectedActivities)
		{
			if(useID)
			{
				activitiesByID.put(activity.getID(), activity);
				activityIDs.append("'"+SqlFormat.getSQLString(activity.getID())+"'");
			}
			else
			{
				activitiesByID.put(activity.getString("_idx"), activity);
				activityIDs.append("'"+SqlFormat.getSQLString(activity.getString("_idx")) +"'");
			}
			activityIDs.append(",");
		}

		// At least one activity is required; with an empty list deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		activityIDs = activityIDs.deleteCharAt(activityIDs.length()-1);
		// HashSet iteration order is unspecified, so the select list order can vary; rows are read
		// by column name, so that order does not matter.
		Set<String> skdActivityColumns = new HashSet<String>();
		Set<String> objectColumns = new HashSet<String>();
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
		querySelectConstraints.append("SELECT ");
		
		// Every constraint column gets a trailing ", " because the object columns always follow.
		for (String columnName : skdActivityColumns) 
		{
			querySelectConstraints.append(skdConstraintTableAlias + '.' + columnName);
			querySelectConstraints.append(", ");
		}
		int objectColumnsIndex = 0;
		// The counter leaves out the separator after the last object column, so the list ends
		// cleanly before FROM.
		for (String columnName : objectColumns) 
		{
			objectColumnsIndex++;
			querySelectConstraints.append(objectTableAlias + '.' + columnName);
			if (objectColumnsIndex < objectColumns.size()) 
			{
				querySelectConstraints.append(", ");
			}
		}
		// A LEFT JOIN keeps constraint rows even when no object row matches their objectid; the
		// object columns then come back null.
		querySelectConstraints.append(" FROM SKDCONSTRAINT ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(" LEFT JOIN ");
		querySelectConstraints.append(objectName);
		querySelectConstraints.append(" ");
		querySelectConstraints.append(objectTableAlias);
		querySelectConstraints.append(" ON ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".OBJECTID = ");
		querySelectConstraints.append(objectTableAlias);
		querySelectConstraints.append(objectIdColumnName);
		// DELETED may be null or any value other than 1 for a row to count as live.
		querySelectConstraints.append(" WHERE (");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".DELETED IS NULL OR ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".DELETED <> 1) AND ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".SKDPROJECTID = ");
		querySelectConstraints.append(projectId);
		querySelectConstraints.append(" AND (");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".FROMACTIVITYID IN (");
		querySelectConstraints.append(activityIDs);
		querySelectConstraints.append(") OR ");
		querySelectConstraints.append(skdConstraintTableAlias);
		querySelectConstraints.append(".TOACTIVITYID IN (");
		querySelectConstraints.append(activityIDs);
		querySelectConstraints.append("))");

		// The connection is taken before the try, so the finally frees it even if preparing the
		// statement fails.
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try
		{
			// On platform code 2 the whole statement text is lowercased before preparing; the
			// logged text keeps its original case.
			String sql = (dbType == 2) ?  querySelectConstraints.toString().toLowerCase() : querySelectConstraints.toString();

			stmt = connection.prepareStatement(sql);

			if(sqlLogger.isInfoEnabled())
				sqlLogger.info(querySelectConstraints.toString());
			long startTime = System.currentTimeMillis();
			resultSet = stmt.executeQuery();
			String fromActivityId, toActivityId;
			String type;
			Double leadLagHours;
			Boolean optimize;
			ConstraintBuilder constraintBuilder = new ConstraintBuilder(mxServer);

			// The model is changed row by row as the result set is read.
			while (resultSet.next()) {
				fromActivityId = resultSet.getString("FROMACTIVITYID");
				toActivityId = resultSet.getString("TOACTIVITYID");
				type = resultSet.getString("TYPE");
				// getDouble and getBoolean give 0 and false for SQL NULL, and these are boxed into
				// the Double and Boolean locals.
				leadLagHours = resultSet.getDouble("LEADLAGHOURS");
				optimize = resultSet.getBoolean("OPTIMIZE");
				
				boolean newConstraint = true;
				// Rows that matched only through TOACTIVITYID have a from-activity outside the
				// selection and are skipped.
				IMXActivity activity = activitiesByID.get(fromActivityId);
				if(activity==null)
					continue;
				//get the existing constraint to update the values
				Iterator<IMXConstraint> iterator = model.iterateConstraintsFromActivity(activity);
				while(iterator.hasNext())
				{
					IMXConstraint constraint = iterator.next();
					IMXActivity toActivity = constraint.getToActivityObject();
					if(toActivity==null)
						continue;
					// A match needs the to-activity's id only to contain the row's TOACTIVITYID as
					// a substring; the first match ends the search.
					if(toActivity.getID().contains(toActivityId))
					{
						newConstraint = false;
						constraint.setLeadLagHours(leadLagHours);
						constraint.setOptimize(optimize);
						constraint.setType(getType(type));
						break;
					}
				}

				// The model builds the new constraint from the current result set row, so the
				// cursor must still be on that row.
				if(newConstraint)
					model.newConstraintFromActivity(projectMbo, activity, resultSet);

			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			scheduler.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, querySelectConstraints.toString());
		
			resultSet.close();
			stmt.close();
			stmt = null;
			connection.commit();
			// Constraint changes are saved only after the read succeeds and is committed; a
			// SQLException skips the save. The connection is freed and the statement closed in the
			// finally block.
			constraintBuilder.saveInitializedConstraintChanges(userInfo, projectMbo);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtopopulateconstraints", e);
		}
		finally
		{
			try
			{
				if (resultSet != null)
					resultSet.close();
			}
			catch(Exception ex){}
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch(Exception ex1){}
			if(connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	/**
	 * Builds a comma-separated list of ? markers, e.g. count 3 gives "?,?,?" and count 0 gives an
	 * empty string.
	 */
	private static String parameterMarkers(int count) {
		StringBuilder markers = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				markers.append(",");
			markers.append("?");
		}
		return markers.toString();
	}

	/**
	 * Binds each value as a string at consecutive positions from index and returns the position
	 * after the last one, so calls can be chained across repeated marker lists.
	 */
	private static int bindValues(PreparedStatement ps, int index, List<String> values) throws SQLException {
		for (String value : values)
			ps.setString(index++, value);
		return index;
	}

	/**
	 * Case-insensitively maps END_END, END_START, START_END and START_START to the matching
	 * IlvConstraintType; any other string returns null.
	 */
	private IlvConstraintType getType(String type) {
		IlvConstraintType cType = null;
		if(type.equalsIgnoreCase("END_END")){
			cType = IlvConstraintType.END_END;
		} else if(type.equalsIgnoreCase("END_START")){
			cType = IlvConstraintType.END_START;
		} else if(type.equalsIgnoreCase("START_END")){
			cType = IlvConstraintType.START_END;
		}else if(type.equalsIgnoreCase("START_START")){
			cType = IlvConstraintType.START_START;
		}
		return cType;
	}
}
