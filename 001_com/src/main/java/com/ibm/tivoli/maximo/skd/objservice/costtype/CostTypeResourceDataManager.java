package com.ibm.tivoli.maximo.skd.objservice.costtype;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/** 
 * Resource data manager for cost types.
 */
public class CostTypeResourceDataManager extends AbstractResourceDataManager {
	
	/**
	 * Apply the changes made to the resource back to the MboRemote object.
	 * @param resourceMboRemote MboRemote representing the Resource.
	 * @param txn Current MXTransaction
	 * @throws SchedulerException
	 */
	public void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn) throws SchedulerException {
		// do nothing.
	}

	/**
	 * Initialize resource attributes from MboRemote object
	 * @param resource The MXResource object to be initialized.
	 * @param objName The name of the object (i.e. table name).
	 * @param object The MboRemote from which the resource is to be initialized. 
	 * @throws SchedulerException
	 */
	public void initializeResource(MXResource resource, String objName, MboRemote object) throws SchedulerException {
		// do nothing.
	}

	/**
	 * Loading the resource using only MboRemote.
	 * @param resource The MXResource object to be loaded. 
	 * @param objName The name of the object (i.e. table name).
	 * @param object MboRemote object or the resource.
	 * @throws SchedulerException
	 */
	public void loadResource(MXResource resource, String objName, MboRemote object) throws SchedulerException {

		// Stays null if getUserInfo fails, in which case the error parameter is passed on without
		// bidi handling.
		UserInfo ui = null;
		
		try {
			// A null mbo leaves the resource name unchanged and throws nothing.
			if (object != null) {

				ui = object.getUserInfo();

				String desc = object.getString("description");

				// BIDI SUPPORT
	    		if (BidiUtils.isBidiEnabled()) {
	    			// Bidi attributes are applied using the language of this manager's user info,
	    			// not the one read from the mbo.
	    			desc = BidiUtils.applyBidiAttributes("COSTTYPE", "DESCRIPTION", desc, getUserInfo().getLangCode());
	    		}

				resource.setName(desc);
			}
		} catch (Exception ex) {
        	Object[] params = {objName};
        	// BIDI SUPPORT
        	if (BidiUtils.isBidiEnabled() && ui != null) {
        		params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
        	}

			// Any failure, including a bidi one, is wrapped so that callers only see
			// SchedulerException carrying the object name.
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
	}

	/**
	 * Loading the resource using MXGanttModel
	 * @param resource The MXResource object to be loaded. 
	 * @param objName The name of the object (i.e. table name).
	 * @param model MXGanttModel object.
	 * @throws SchedulerException
	 */
	public void loadResource(MXResource resource, String objName, MXGanttModel model) throws SchedulerException {
		// left blank
	}

	/**
	 * Resource property details are not populated for cost types.
	 * @throws SchedulerException
	 */
	public void populateResourcePropertyDetails() throws SchedulerException {
		// left blank
	}

	/**
	 * Sort the children of a resource in a specific data manager order.
	 * No sorting is done for cost types.
	 * @param resource The IlvResource whose children are to be sorted.
	 * @param objName The name of the object (i.e. table name).
	 * @param model The MXGanttModel where resource belongs.
	 * @return Always null.
	 * @throws SchedulerException
	 */
	public List<IlvResource> sortResourceChildren(IlvResource resource, String objName, MXGanttModel model) throws SchedulerException{
		// Callers have to deal with null, since no ordered list is ever produced for cost types.
		return null;
	}
	
    /**
     * Populate the SKDRESOURCE table in the database.
     * @param resourceQueries Resource related queries
     * @throws SchedulerException
     */
    public void populateResources(ArrayList<String> resourceQueries) throws SchedulerException {
    	
    	Statement stmt1 = null;
    	// Each insert gets its own statement, and both are closed in finally whatever happens.
    	Statement stmt2 = null;
    	Connection connection = null;
		DBManager dbManager = null;

		UserInfo userInfo = this.getUserInfo();
		
		try {
			String useWith = this.getProjectMbo().getString("USEWITH");

			// Rows are inserted only when the project is used with SCHEDULER; any other value, or
			// null, leaves the table untouched and commits nothing.
			if (useWith != null && useWith.equals("SCHEDULER")){
				MXServer mxServer = psdi.server.MXServer.getMXServer();
				int dbType = mxServer.getDBPlatform();
				
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				MXLogger sqlLogger = this.getSqlLogger();
				// The project's unique id is placed straight into the SQL text as a number, so it
				// needs no quoting.
				String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
				String objName = this.getObjectName();
				String STRING_CONCATENATION_CHAR = "||";
				String costseqnumStr = "c.costseqnum";
				
				// dbType 2 uses "+" for string concatenation in place of the SQL-standard "||";
				// every id expression below is built with this operator, so the two branches must
				// stay in step.
				if (dbType == 2) {
					STRING_CONCATENATION_CHAR = "+";
				}
				
				// costseqnum is numeric and must be turned into a string before it is
				// concatenated: an explicit varchar cast for dbType 2, strip(char(...)) for dbType
				// 3 so no padding ends up in the id. Other platforms concatenate the column as it
				// is.
				if (dbType == 2) {
		    		costseqnumStr = "CAST(c.costseqnum AS varchar(20))";
				} else if (dbType == 3) {
		    		costseqnumStr = "strip(char(c.costseqnum))";
				}
				
		    	StringBuilder queryBufCreate = new StringBuilder();
		        // build the stmt for creating resource at the top (no parent)
		    	queryBufCreate.append("insert into ");
		    	queryBufCreate.append("skdresource");
		    	queryBufCreate.append(" ");
		    	queryBufCreate.append("(id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
		    	queryBufCreate.append("( ");
		    	// A top-level id is objName, an underscore and the cost type, e.g. "X_LABOR" for
		    	// objName X and costtype LABOR.
		    	queryBufCreate.append("(select ('");
		    	queryBufCreate.append(objName);
		    	queryBufCreate.append("_' ");
		    	queryBufCreate.append(STRING_CONCATENATION_CHAR);
		    	queryBufCreate.append(" c.costtype");
		    	queryBufCreate.append(") as id, ");
		    	queryBufCreate.append("0, c.description as name, " + projectId + ", c.costtypeid as objectid,'COSTTYPE', 'COSTTYPE', c.rowstamp as objrowstamp ");
		    	queryBufCreate.append("from costtype c where ");
		    	// Only cost types with no parent become top-level rows here; children are inserted
		    	// by the second statement.
		    	queryBufCreate.append("c.parentcost is null and ");
		    	// The not-in filter skips cost types already stored for this project, so running
		    	// this again adds only new rows and never duplicates existing ones.
		    	queryBufCreate.append("c.costtypeid not in (select objectid from ");
		    	queryBufCreate.append("skdresource");
		    	queryBufCreate.append(" where skdprojectid = ");
		    	queryBufCreate.append(projectId);
		    	queryBufCreate.append(" and objectname = 'COSTTYPE') ");
		    	queryBufCreate.append(") ");
		    	queryBufCreate.append(")");
		    	
	            stmt1 = connection.createStatement();
	    		// CREATE TOP LEVEL RESOURCES
	            if (sqlLogger.isInfoEnabled()){
		            sqlLogger.info(queryBufCreate.toString());
	            }

	            // DEBUG & ERROR LOGGING
	            long startTime = System.currentTimeMillis();
            	int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
            	long endTime = System.currentTimeMillis();
            	long timeTaken = (endTime - startTime);

	            if (sqlLogger.isInfoEnabled()){
	            	Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
	            	SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
	            }
	            // if any query took longer log to error table
	    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());

	    		// Top-level rows are committed before children are inserted, so a failure in the
	    		// second insert rolls back only the children and leaves the parents in place.
	    		connection.commit();
	    		
		    	// A child id is objName_costseqnum_parentcost_costtype, e.g. "X_3_LABOR_OT" for
		    	// costseqnum 3, parentcost LABOR and costtype OT. Its parentid is
		    	// objName_parentcost, which matches the id format of the top-level rows, so
		    	// parents must be inserted first.
		    	StringBuilder queryBufCreate2 = new StringBuilder();
		        // build the stmt for creating the child resources (with parent)
		        queryBufCreate2.append("insert into ");
		        queryBufCreate2.append("skdresource");
		        queryBufCreate2.append(" ");
		        queryBufCreate2.append("(id, parentid, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
		        queryBufCreate2.append("( ");
		        queryBufCreate2.append("(select ('");
		        queryBufCreate2.append(objName);
		        queryBufCreate2.append("_' ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" ");
		        queryBufCreate2.append(costseqnumStr);
		        queryBufCreate2.append(" ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" '_' ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" c.parentcost ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" '_' ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" c.costtype) as id, ");
		        queryBufCreate2.append("('");
		        queryBufCreate2.append(objName);
		        queryBufCreate2.append("_' ");
		        queryBufCreate2.append(STRING_CONCATENATION_CHAR);
		        queryBufCreate2.append(" c.parentcost");
		        queryBufCreate2.append(") as parentid, ");
		        queryBufCreate2.append("0, c.description as name, " + projectId + ", c.costtypeid as objectid,'COSTTYPE', 'COSTTYPE', c.rowstamp as objrowstamp ");
		        queryBufCreate2.append("from costtype c where ");
		        queryBufCreate2.append("c.parentcost is not null and ");
		        queryBufCreate2.append("c.costtypeid not in (select objectid from ");
		        queryBufCreate2.append("skdresource");
		        queryBufCreate2.append(" where skdprojectid = ");
		        queryBufCreate2.append(projectId);
		        queryBufCreate2.append(" and objectname = 'COSTTYPE') ");
		        queryBufCreate2.append(") ");
		        queryBufCreate2.append(")");
		        
	            stmt2 = connection.createStatement();
		    	// CREATE RESOURCES RELATIONSHIPS
	            if (sqlLogger.isInfoEnabled()){
		            sqlLogger.info(queryBufCreate2.toString());
	            }

	            // DEBUG & ERROR LOGGING
	            startTime = System.currentTimeMillis();
            	noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate2.toString());
            	endTime = System.currentTimeMillis();
            	timeTaken = (endTime - startTime);

	            if (sqlLogger.isInfoEnabled()){
	            	Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated};
	            	SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
	            }
	            // if any query took longer log to error table
	    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate2.toString());

	    		connection.commit();
	    	}
		} catch (Exception ex) {

			// Rollback errors are swallowed so that the original failure is what gets reported.
			try {
				if (connection != null) { connection.rollback(); }
			} catch (Exception e) {}
			
			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			try {
				if (stmt1 != null) {stmt1.close();}
			} catch (Exception e) {}
			try {
				if (stmt2 != null) {stmt2.close();}
			} catch (Exception e) {}
			// The connection is handed back through the key it was taken with, and only if one was
			// actually obtained.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			} 							
		}
    }
	
	/**
	 * Return the record count for the Resource; always 0 for cost types.
	 * @throws SchedulerException
	 */
	public int resourceRecordCount(ArrayList<String> resourceQueries) throws SchedulerException{
		// The queries are ignored; cost types always report zero records.
		return 0;
	}	
}
