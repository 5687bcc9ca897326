/*
 * Rebuilds the scheduler reservation rows that link a project's work-order activities to rotating
 * tool items, counts the matching tool lines, and copies tool quantity and hours onto a
 * reservation for display. populateReservations runs three SQL statements in order on one
 * connection and commits after each one. It first deletes the project's WPTOOL reservations. It
 * then inserts one row per rotating tool line whose item has a project resource. Last, it deletes
 * every project reservation whose resource id has no resource row. Both database methods do
 * nothing unless the project's USEWITH is SCHEDULER or SCHEDACM.
 */
package com.ibm.tivoli.maximo.skd.objservice.rottool;

import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * The project Mbo, user info and SQL logger used below are not declared here, so they come from
 * AbstractReservationDataManager.
 */
public class RotatingToolReservationDataManager extends AbstractReservationDataManager 
{
	
	/**
	 * Rotating tool reservations have no changes to apply.
	 * 
	 * @param reservationMboRemote The reservation MboRemote reference.
	 * @param txn The transaction in progress.
	 * @throws SchedulerException 
	 */
	public void applyReservationChange(MboRemote reservationMboRemote, MXTransaction txn) throws SchedulerException
	{
		
	}
	
	
	/**
	 * Rotating tool reservations need no initialization.
	 * 
	 * @param reservation MXReservation to be initialized.
	 * @param objectName The Object Name of the reservation to be initialized.
	 * @param mboObject The MboRemote reference of the reservation to be initialized.
	 * @throws SchedulerException 
	 */
	public void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException
	{
		
	}

	
	/**
	 * Load indicated reservation properties needed by the calendar to be displayed in the activity.
	 * The tool quantity and hours are read from the passed in Mbo object.
	 * 
	 * @param reservation The MXReservation undergoing load of properties.
	 * @param objectName The Object Name of the reservation to be loaded.
	 * @param mboObject The Mbo object reference to the reservation.
	 * @throws SchedulerException 
	 */
	public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException
	{
		UserInfo ui = null;
		try {
			// A null Mbo leaves the reservation's properties untouched and raises no error.
			if (mboObject != null)
			{
				Double dbl = mboObject.getDouble("ITEMQTY"); 
				reservation.setProperty("loadToolQty",dbl);
				Double hours = mboObject.getDouble("HOURS"); 
				reservation.setProperty("loadToolHrs",hours);
				// loadDataValue gets the quantity, not the hours, so ITEMQTY 2 and HOURS 8 give a
				// displayed load of 2.0.
				reservation.setProperty("loadDataValue",dbl);

			}
		}catch (Exception e)
		{
			// Any failure while reading or setting a value is rethrown as "failedtosetload", with
			// the object name as its message parameter.
			Object[] params = {objectName };
			if (BidiUtils.isBidiEnabled() && ui != null)
				params[0] = BidiUtils.buildAndPush("", "",(String)params[0],ui.getLangCode());
			throw new SchedulerException("failedtosetload", params,e);
		}
		
	}
    
	
	@Override
	public void populateReservationPropertyDetails() throws SchedulerException {
		
	}
	/**
	 * Populates reservation associated with the project.
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void populateReservations(
			HashMap<String,ArrayList<String>> refObjActQueryList,
			HashMap<String,ArrayList<String>> refObjResQueryList) throws SchedulerException
	{
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		UserInfo userInfo = getUserInfo();

		try {



			// For any other USEWITH value, or null, no connection is taken, no SQL runs, and the
			// method returns normally.
			String useWith = this.getProjectMbo().getString("USEWITH");

			if( useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM"))){
				MXServer mxServer = MXServer.getMXServer(); 

				int dbType = mxServer.getDBPlatform();
				dbManager = mxServer.getDBManager();

				// The connection is taken with the user's connection key, and the finally block
				// frees it with the same key.
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				MXLogger sqlLogger = this.getSqlLogger();

				// The project's unique id is put straight into the SQL text as a numeric literal.
				String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();

				// Only platform code 2 switches to "+"; every other platform uses "||".
				String STRING_CONCATENATION_CHAR = "||";
				// SQL Server concatenates strings with '+'
				if( dbType == 2 )
					STRING_CONCATENATION_CHAR = "+";

				StringBuilder queryBufDelete = new StringBuilder(); 

              	queryBufDelete.append("delete from skdreservation ");
            	queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				// Only WPTOOL reservations are removed here, so the project's other reservation
				// kinds remain until the cleanup delete at the end.
				queryBufDelete.append(" and refobjname = 'WPTOOL'  ");


				stmt = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDelete.toString());

				long startTime = System.currentTimeMillis();
				// The row count and the elapsed time measured around this call feed the info and
				// timing logs below.
				int noOfRecordsDeleted = stmt.executeUpdate(queryBufDelete.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger,"resvdelete",params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufDelete.toString());

				stmt.close();
				stmt = null;

				// Each step commits on its own, so if the insert fails, the rollback in the catch
				// cannot restore the rows this delete removed.
				connection.commit();		

				StringBuffer queryBufCreate = new StringBuffer();
	        	queryBufCreate.append("insert into skdreservation (skdactivityid, initialized, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp) ");
	        	queryBufCreate.append("select act.id as activityid, 0, ");
	        	// The resource id is built as TOOLITEM_itemnum_itemsetid, so item T100 in set SET1
	        	// gives TOOLITEM_T100_SET1.
	        	queryBufCreate.append(" ('TOOLITEM'");
	        	queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        	queryBufCreate.append(" '_' ");
	        	queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        	queryBufCreate.append(" t.itemnum ");
	        	queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        	queryBufCreate.append(" '_' ");
	        	queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        	queryBufCreate.append(" t.itemsetid ");
	        	queryBufCreate.append(") as id, ");
	        	queryBufCreate.append(projectId);
				// Both refobjname and objectname are WPTOOL, objectid is the tool line's wpitemid,
				// and objrowstamp copies its rowstamp. Each new row starts with initialized 0.
				queryBufCreate.append(",'WPTOOL', 'WPTOOL', wt.wpitemid as objectid,wt.rowstamp as objrowstamp ");
				queryBufCreate.append(" from wptool wt, workorder wo, skdactivity act,toolitem t where ");
			    // A tool line joins its work order on wonum and siteid, and that work order joins
			    // the project's activity whose objectid is the workorderid.
			    queryBufCreate.append("  wt.wonum = wo.wonum and  wt.siteid = wo.siteid and wo.workorderid = act.objectid and act.objectname = 'WORKORDER' ");
				queryBufCreate.append("and act.skdprojectid =  ");
				queryBufCreate.append(projectId);
				// Only rotating tool items qualify, and only when the project already has a
				// resource whose objectid is that item's itemid.
				queryBufCreate.append(" and t.rotating=1 and t.itemsetid=wt.itemsetid and t.itemnum=wt.itemnum ");
				queryBufCreate.append("  and exists (select 1  from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);  
				queryBufCreate.append(" and objectid =  t.itemid)");
	


				stmt1 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufCreate.toString());

				startTime = System.currentTimeMillis();
				int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
					SKDAppService.logDebugStatementForInfo(sqlLogger,"resvcreate",params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufCreate.toString());

				stmt1.close();
				stmt1 = null;

				connection.commit();		


				StringBuilder queryBufDel = new StringBuilder(); 

				//REMOVE objects that dont have resources created	           	
              	queryBufDel.append("delete from skdreservation  ");
            	// This delete is not limited to WPTOOL. It removes every reservation of the
            	// project whose skdresourceid matches no resource id in the project, for example a
            	// TOOLITEM_T100_SET1 row when no resource carries that id.
            	queryBufDel.append("where skdprojectid = ");
				queryBufDel.append(projectId);
				queryBufDel.append(" and  (not exists  ");
				queryBufDel.append(" (select id from skdresource where  ");
				queryBufDel.append(" skdprojectid =  ");
				queryBufDel.append(projectId);
				queryBufDel.append(" and id =  skdreservation.skdresourceid))");

				stmt2 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDel.toString());

				startTime = System.currentTimeMillis();
				noOfRecordsDeleted = stmt2.executeUpdate(queryBufDel.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger,"resvdelete",params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufDel.toString());

				stmt2.close();
				stmt2 = null;

				connection.commit();		



			}


		} catch (Exception ex)	{
			// A failed rollback is ignored, so the caller always sees the original error wrapped
			// as "failedtopopulatereservations".
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception e) {}

			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {
			// Each close has its own try, so a failing close cannot stop the other statements from
			// closing or the connection from being freed.
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			try {
				if (stmt1 != null) stmt1.close();
			} catch (Exception e) {}
			try {
				if (stmt2 != null) stmt2.close();
			} catch (Exception e) {}

			// The connection is freed only if one was taken, so a skipped USEWITH frees nothing.
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Counts rotating tool lines on the project's work-order activities without the resource check
	 * the insert applies, so the result can be larger than the number of rows populateReservations
	 * creates. It returns 0 when USEWITH skips the query.
	 */
	public int reservationRecordCount(
			HashMap<String,ArrayList<String>> refObjActQueryList,
			HashMap<String,ArrayList<String>> refObjResQueryList) throws SchedulerException {

		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt1 = null;
		int count = 0;
		ResultSet rs = null;
		UserInfo userInfo = this.getUserInfo();
		try {



			String useWith = this.getProjectMbo().getString("USEWITH");

			if( useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM"))){
				MXServer mxServer = MXServer.getMXServer();				

				dbManager = mxServer.getDBManager();

				connection = dbManager.getConnection(userInfo.getConnectionKey());
				MXLogger sqlLogger = this.getSqlLogger();

				String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();

				StringBuilder queryBufCreate = new StringBuilder();
	        	queryBufCreate.append("select count(*) ");
				queryBufCreate.append("from wptool wt,workorder wo, skdactivity act  ");
			    queryBufCreate.append(" where   wt.wonum = wo.wonum and  wt.siteid = wo.siteid and wo.workorderid = act.objectid and act.objectname = 'WORKORDER' ");
				queryBufCreate.append(" and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and exists (select 1 from toolitem where rotating=1 and itemsetid=wt.itemsetid and itemnum=wt.itemnum) ");

				stmt1 = connection.createStatement();				

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufCreate.toString());

				long startTime = System.currentTimeMillis();
				rs = stmt1.executeQuery(queryBufCreate.toString());
				// count(*) always yields exactly one row, so the single next() places the cursor
				// on the value.
				rs.next();
				count = rs.getInt(1);
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count };
					SKDAppService.logDebugStatementForInfo(sqlLogger,"rescreate",params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufCreate.toString());

			}

		} catch (Exception ex)	{
			// The query is read-only, so no rollback is attempted; every failure, including
			// getting the connection, is wrapped as "failedtopopulatereservations".
			throw new SchedulerException("failedtopopulatereservations", ex);
		} finally {
			try {
				if (stmt1 != null) stmt1.close();
			} catch (Exception e) {}
			try {
				if (rs != null) rs.close();
			} catch (Exception e) {}

			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
		return count;

	}


}
