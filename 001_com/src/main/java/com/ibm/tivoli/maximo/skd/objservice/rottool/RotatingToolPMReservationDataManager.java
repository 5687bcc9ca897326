/*
 * Rebuilds and counts scheduler reservations that link PM forecast job-plan activities to rotating
 * tool items of the current project. Initialization, change application and property detail
 * population take no action. loadReservation copies a job tool's quantity onto a reservation.
 * populateReservations and reservationRecordCount each work only when the project's USEWITH is
 * SCHEDULER or SCHEDACM, and do nothing otherwise. populateReservations runs three SQL statements
 * in a fixed order on one connection, committing after each: it deletes the project's JOBTOOL
 * reservations, inserts fresh ones, then deletes any project reservation whose resource is gone.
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
 * Business Logic Service code for handling the rotating tools (Items) assigned to PM job plans.
 */
public class RotatingToolPMReservationDataManager extends AbstractReservationDataManager {


	public RotatingToolPMReservationDataManager() {
	}



	/** 
	 * No initialization is needed for rotating tool reservations.
	 */
	public void initializeReservation(MXReservation reservationMbo, String refObjName, MboRemote relatedMbo) throws SchedulerException {

	}

	/**
	 * Takes no action on change events, so rotating tool reservations change only when
	 * populateReservations rebuilds them.
	 */
	public void applyReservationChange(MboRemote reservationMboRemote, MXTransaction mboChangeEvents) throws SchedulerException{

	}

	/**
	 * Stores the related job tool row's ITEMQTY as the reservation's "loadDataValue" property; a
	 * null relatedMbo leaves the reservation untouched.
	 */
	public void loadReservation(MXReservation reservationMbo, String refObjName, MboRemote relatedMbo) throws SchedulerException {

		UserInfo ui = null;

		try {
			if (relatedMbo != null) {
				// getDouble returns a primitive that is autoboxed into the Double passed to
				// setProperty.
				Double qty = relatedMbo.getDouble("ITEMQTY");
				reservationMbo.setProperty("loadDataValue",qty);
			}
		} catch (Exception ex) {
			// Any failure is rethrown under the "failedtosetload" key, with the reference object
			// name as the single message insert.
			Object[] msgInsert = {refObjName};
			// The object name is reformatted for the user's language only when bidirectional text
			// support is on and user info is available.
			if (BidiUtils.isBidiEnabled())
			{
				if (ui != null)
				{
					msgInsert[0] = BidiUtils.buildAndPush("","",(String)msgInsert[0],ui.getLangCode());
				}
			}
			throw new SchedulerException("failedtosetload",msgInsert,ex);

		}

	}

	/**
	 * Rotating tool reservations have no extra property details to populate.
	 */
	public void populateReservationPropertyDetails() throws SchedulerException {

	}

	/**
	 * Rebuild the job tool reservations of this project for rotating tools on the PM forecast job plans.
	 */
	public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
		// These start as null so the finally block can tell which resources were actually opened
		// and must be released.
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		Statement stmt2 = null;
		Statement stmt3 = null;

		UserInfo userInfo = getUserInfo();
		try
		{
			String useWith = getProjectMbo().getString("USEWITH");
			// A null or other USEWITH value skips all SQL, and the method returns without changing
			// any reservation.
			if ((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{
				MXServer mxServer = MXServer.getMXServer();

				int dbType = mxServer.getDBPlatform();

				dbManager = mxServer.getDBManager();

				// The connection is taken under the user's connection key, and the finally block
				// frees it with that same key.
				connection = dbManager.getConnection(userInfo.getConnectionKey());

				MXLogger sqlLogger = getSqlLogger();

				// The project's unique id is placed in the SQL text as a plain decimal literal,
				// e.g. id 1234 gives "skdprojectid = 1234".
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				String STRING_CONCATENATION_CHAR = "||";

				// platform 2 is MSSQL, which concatenates strings with +
				if (dbType == 2)
				{
					STRING_CONCATENATION_CHAR = "+";
				}


				// Remove the existing job tool reservations for this project before adding in the new ones.
				StringBuilder queryBufDelete = new StringBuilder();
				// Only JOBTOOL reservations are cleared here; reservations with other refobjname
				// values stay until the final cleanup statement. Clearing them first keeps a rerun
				// from stacking new rows on the old ones.
				queryBufDelete.append("delete from skdreservation ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and refobjname = 'JOBTOOL'  ");
				
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				long startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt.executeUpdate(queryBufDelete.toString()); 
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsDeleted) };
					// Logs the login user, database session id, project, elapsed milliseconds and
					// deleted row count under the "resvdelete" message key.
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());

				stmt.close();
				stmt = null;
				// The commit makes the delete permanent before the insert runs, so a later
				// failure's rollback cannot bring these rows back.
				connection.commit();


				// Add reservations for the rotating tools of the PM job plans whose items are project resources.
                                StringBuilder queryBufCreate = new StringBuilder();
                                // The columns are filled in order: a composite activity id,
                                // initialized 0, a composite resource id, the project id,
                                // 'JOBTOOL' for both objectname and refobjname, the job tool's
                                // jobitemid and its rowstamp.
                                queryBufCreate.append("insert into skdreservation (skdactivityid, initialized, skdresourceid, skdprojectid, objectname, refobjname, objectid, objrowstamp) ");
				// DISTINCT merges identical result rows, such as those produced when the same PM,
				// job plan, site and org appear in several forecast rows.
				queryBufCreate.append("select distinct");
                                // The activity id has the form PM_<pmnum>_<siteid>_<orgid>. For
                                // example, pmnum PM100, site S1 and org O1 give 'PM_PM100_S1_O1'.
                                queryBufCreate.append("('PM'");  
                                queryBufCreate.append(" ");
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" '_' ");				
                                queryBufCreate.append(STRING_CONCATENATION_CHAR); 
                                queryBufCreate.append(" skdjp.pmnum ");  
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" '_' ");
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" skdjp.siteid ");  
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" '_' ");
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" skdjp.orgid) as skdactivityid,0, ");
				// The resource id has the form TOOLITEM_<itemnum>_<itemsetid>, e.g.
				// 'TOOLITEM_DRILL_SET1'. It must equal a skdresource id for the final cleanup to
				// keep the row.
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
				queryBufCreate.append(projectId+", 'JOBTOOL', 'JOBTOOL', jt.jobitemid as objectid,jt.rowstamp as objrowstamp ");
                                queryBufCreate.append("from jobtool jt ,toolitem t ,skdpmforecastjp skdjp ");
                                queryBufCreate.append(" where jt.jpnum =skdjp.jpnum and ");
                                // A job tool with a null site or org matches forecast rows for any
                                // site or org. A non-null value must match the forecast row's
                                // value.
                                queryBufCreate.append(" ((jt.siteid is null) or (jt.siteid=skdjp.siteid)) and  ((jt.orgid is null) or (jt.orgid=skdjp.orgid))  and skdjp.skdprojectid =");
				queryBufCreate.append(projectId);
				// Only rotating tool items are used, joined to the job tool by both itemsetid and
				// itemnum.
				queryBufCreate.append("   and t.rotating=1 and t.itemsetid=jt.itemsetid and t.itemnum=jt.itemnum  ");
				// A tool is reserved only when its item id appears as the objectid of one of this
				// project's skdresource rows.
				queryBufCreate.append("  and exists (select 1  from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectid =  t.itemid)");

				stmt2 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());

				stmt2.close();
				stmt2 = null;
				connection.commit();
				
				// Remove reservations that do not have a corresponding resource.
				StringBuilder queryBufDel= new StringBuilder();
				// This cleanup covers every reservation of the project, whatever its refobjname,
				// whose skdresourceid matches no skdresource id in the same project.
				queryBufDel.append("delete from skdreservation  ");
				queryBufDel.append("where skdprojectid = ");
				queryBufDel.append(projectId);
				queryBufDel.append(" and  (not exists  "); 
				queryBufDel.append(" (select id from skdresource where  "); 
				queryBufDel.append(" skdprojectid =  "); 
				queryBufDel.append(projectId);
				queryBufDel.append(" and id =  skdreservation.skdresourceid))");
				
				stmt3 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDel.toString());
				}
				startTime = System.currentTimeMillis();
				noOfRecordsDeleted = stmt3.executeUpdate(queryBufDel.toString()); 
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDel.toString());

				stmt3.close();
				stmt3 = null;
				connection.commit();
			}			
		}
		catch (Exception ex)
		{

			// Because each earlier step has already committed, the rollback undoes only the
			// statement that was running when the failure happened.
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch (Exception ignore) {}

			// The original failure is wrapped under the "failedtopopulatereservations" key. Errors
			// from the rollback are ignored so they cannot hide it.
			throw new SchedulerException("failedtopopulatereservations",ex);
		}
		finally
		{
			// Close errors are swallowed one by one so that a failing close cannot stop the later
			// closes or the release of the connection.
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception ignore) {}

			try
			{
				if (stmt2 != null)
				{
					stmt2.close();
				}
			}
			catch (Exception ignore) {}
			try
			{
				if (stmt3 != null)
				{
					stmt3.close();
				}
			}
			catch (Exception ignore) {}
			// A non-null connection means one was obtained, so it is handed back through the DB
			// manager under the user's key.
			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

	}



	/**
	 * return count of reservation records would be created for this object (or all objects)
	 */
	public int reservationRecordCount(HashMap<String,ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt2 = null;
		// The count stays 0 when USEWITH is not a scheduler value, and that 0 is returned.
		int count = 0;
		ResultSet rs = null;

		UserInfo userInfo = getUserInfo();
		try
		{
			String useWith = getProjectMbo().getString("USEWITH");
			if ((useWith != null) && ((useWith.equals("SCHEDULER")) || (useWith.equals("SCHEDACM"))))
			{
				MXServer mxServer = MXServer.getMXServer();
				dbManager = mxServer.getDBManager();

				connection = dbManager.getConnection(userInfo.getConnectionKey());

				MXLogger sqlLogger = getSqlLogger();

				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

				int dbType = mxServer.getDBPlatform();

				String STRING_CONCATENATION_CHAR = "||";     

				// platform 2 is MSSQL, which concatenates strings with +
				if (dbType == 2)
				{
					STRING_CONCATENATION_CHAR = "+";
				}
				StringBuilder queryBufCreate = new StringBuilder();
		                // Only the distinct activity id is selected. The result is therefore the
		                // number of distinct PM/site/org activities that have at least one
		                // rotating tool, not the number of tools. Unlike the insert, this query
		                // has no skdresource filter.
		                queryBufCreate.append("select distinct ");
				queryBufCreate.append("('PM'");  
				queryBufCreate.append(" ");
				queryBufCreate.append(STRING_CONCATENATION_CHAR);
				queryBufCreate.append(" '_' ");				
                                queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				queryBufCreate.append(" skdjp.pmnum ");  
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
		                queryBufCreate.append(" '_' ");
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" skdjp.siteid ");  
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" '_' ");
                                queryBufCreate.append(STRING_CONCATENATION_CHAR);
                                queryBufCreate.append(" skdjp.orgid) as skdactivityid ");
                                queryBufCreate.append("from jobtool jt ,skdpmforecastjp skdjp,toolitem t ");
				queryBufCreate.append(" where jt.jpnum =skdjp.jpnum and ");
				queryBufCreate.append(" ((jt.siteid is null) or (jt.siteid=skdjp.siteid)) and  ((jt.orgid is null) or (jt.orgid=skdjp.orgid))   and skdjp.skdprojectid =");
				queryBufCreate.append(projectId);
				queryBufCreate.append("   and t.rotating=1 and t.itemsetid=jt.itemsetid and t.itemnum=jt.itemnum  "); 
				

				stmt2 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufCreate.toString());
				}
				long startTime = System.currentTimeMillis();
				rs = stmt2.executeQuery(queryBufCreate.toString());
				// The rows are counted by iterating over the result set instead of using a SQL
				// count.
				while (rs.next())
				{
					count++;
				}
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(count) };
					// Logged under the "rescreate" key, with the counted rows in place of an
					// update count.
					SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());

				// The commit ends the transaction opened by the query before the connection is
				// freed.
				connection.commit();
			}	
		}
		catch (Exception ex)
		{
			// Query errors are reported under the same "failedtopopulatereservations" key as the
			// populate method.
			throw new SchedulerException("failedtopopulatereservations",ex);
		}
		finally
		{

			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception ignore) {}

			try
			{
				if (stmt2 != null)
				{
					stmt2.close();
				}
			}
			catch (Exception ignore) {}

			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return count;
	}


}
