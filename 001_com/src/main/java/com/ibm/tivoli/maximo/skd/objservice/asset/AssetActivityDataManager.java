/*
 * Fills and maintains a scheduling project's rows in the skdactivity table from asset rows, using
 * set-based SQL statements built as strings with a separate dialect for SQL Server (2), DB2 (3)
 * and every other platform. populateActivities is the entry point: it updates activities whose
 * asset changed, inserts activities for matching assets not yet in the project, optionally deletes
 * activities whose assets no longer match, then calls populateActivityParentFromAsset and
 * populateActivityDatesFromSkdproject. Asset matching comes from getCompleteQueryWhere, which
 * combines each object's mbo set where clause, the status restriction from
 * getDefaultStatusRestriction and the caller's queries. Each method borrows a connection from
 * DBManager under the user's connection key, commits after each statement and frees the connection
 * in finally.
 */
package com.ibm.tivoli.maximo.skd.objservice.asset;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/***
 * Populates activity table with Asset data
 */

public class AssetActivityDataManager extends AbstractActivityDataManager
{
	/**
	 * Length in days of each inserted activity: it sets the duration column in hours (7 * 24 =
	 * 168) and the end date offset used by getDateDBSqlString.
	 */
	int assigndays = 7;
	/**
	 * Day offset added to the current date to get the start date; the end date offset is
	 * assigndays + showolddays, so with 7 and 0 an activity runs from today to today + 7.
	 */
	int showolddays = 0;
		
	/**
	 * Gate for populateActivities and activityRecordCount: while it returns false the first
	 * returns at once without touching the database and the second returns 0; a subclass can
	 * override it to turn population on.
	 */
	public boolean populate()
	{
		return false; // by default the class will not assign to project
	}
	
	/**
	 * Keys of queryMap are object names and values their query fragments; each key adds one
	 * fragment from getCompleteQueryWhere to the insert and delete restrictions, and an empty map
	 * makes those restrictions match no asset.
	 */
	public void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException
	{
		// If instructed not to populate, then dont do it.
		if (!populate())
		{
			return;
		}

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		Statement stmt = null;
		Statement createStmt = null;
		Statement deleteStmt = null;
		Statement extraStmt = null;

		try
		{
			// The project's unique id is spliced as a literal into every statement below and
			// limits each one to this project's activity rows.
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();	
			// When true the delete step is neither built nor run, so activities whose assets stop
			// matching stay in the table.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
	        MaximoDD maximoDD = mxServer.getMaximoDD();
	        dbManager = mxServer.getDBManager();
	        // The same connection key is passed to freeConnection in finally, which releases the
	        // connection only when it was obtained.
	        connection = dbManager.getConnection(userInfo.getConnectionKey());

	        // Populate only the assets which are not assigned to this project yet.
	        // Unless skd data is preserved, assets no longer satisfying the restriction
	        // are removed from the activity table.
	        
			String duration = (new Long(assigndays * 24)).toString();
			
			// Null when the project has no orgid (or reading it fails); otherwise a condition
			// limiting assets to the project's organization, used by both insert and delete.
			String orgQuery = getOrgQuery();
			
			// Builds an insert ... select that adds one activity per matching asset; run second,
			// after the change update.
			StringBuffer queryBufCreate = new StringBuffer();
		    
		    // Concatenation operator for the id expression: "||" by default, "+" on SQL Server.
		    String STRING_CONCATENATION_CHAR = "||";
			
		    // 2 is SQL Server
		    if (dbType == 2) {
		      	STRING_CONCATENATION_CHAR = "+";
			}

		    // Element 1 is the start date expression and element 2 the end date expression;
		    // element 0 is the bare current-date expression they are built from.
		    String [] dateStrs = getDateDBSqlString(dbType);
		    String startdateStr = dateStrs[1];
		    String enddateStr = dateStrs[2];
			
	        // assets have to be inserted into the activity table
			queryBufCreate.append("insert into skdactivity (name, initialized, starttime, endtime,  duration, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid ) ");
		    // Selected values follow the column order listed above: description becomes name, and
		    // initialized is set to 1.
		    queryBufCreate.append("select asset.description, 1, "); // we say that the activity is initialized so we dont call addInitiliser
		    queryBufCreate.append(startdateStr);
		    queryBufCreate.append(", ");
		    queryBufCreate.append(enddateStr); // plus 7 days
		    queryBufCreate.append(", ");
		    queryBufCreate.append(duration); // 7 days
		    queryBufCreate.append(", ");
		    queryBufCreate.append(projectId);
		    queryBufCreate.append(", ");
		    // Both objectname and refobjname are set to 'ASSET'; later statements filter on either
		    // column and so match these rows.
		    queryBufCreate.append("'").append("ASSET").append("', 'ASSET',");
		    queryBufCreate.append(" asset.assetuid, asset.rowstamp, ");
		    // The activity id is 'ASSET_' followed by assetnum, siteid and orgid joined by
		    // underscores, e.g. asset A1 in site S1 and org O1 gives ASSET_A1_S1_O1.
		    queryBufCreate.append("'ASSET'").append(STRING_CONCATENATION_CHAR);
		    queryBufCreate.append(" '_' ");
		    queryBufCreate.append(STRING_CONCATENATION_CHAR).append(" asset.assetnum "); 
		    queryBufCreate.append(STRING_CONCATENATION_CHAR).append(" '_' ");
		    queryBufCreate.append(STRING_CONCATENATION_CHAR).append(" asset.siteid "); 
		    queryBufCreate.append(STRING_CONCATENATION_CHAR).append(" '_' ");
		    // parentid starts as null and is filled afterwards by populateActivityParentFromAsset.
		    queryBufCreate.append(STRING_CONCATENATION_CHAR).append(" asset.orgid as id, null");
		    queryBufCreate.append(" from asset ");
		    queryBufCreate.append("where ");
		    
		    if (orgQuery != null) {
		    	queryBufCreate.append(orgQuery);
		    }

			// One parenthesized fragment per queryMap key, joined with " union ", then appended to
			// the insert's where clause with " and ".
			StringBuffer accessQueryBuf = new StringBuffer();
            Iterator<String> objNameIterator = queryMap.keySet().iterator();
	        while (objNameIterator.hasNext())
	        {
	        	String objectName = objNameIterator.next();
	            MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
	            String entityName = mboSetInfo.getEntityName();
	            entityName = entityName.toLowerCase();
        			
				String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
				if (accessQueryBuf.length() > 0) {
					accessQueryBuf.append(" union ");
				}
				accessQueryBuf.append(" (").append(tmpAccessBuf).append(")");
	        }
	        
	        // With no fragments an always-false condition is appended, so the insert adds no rows
	        // rather than every asset.
	        if (accessQueryBuf.length() > 0) {
	        	queryBufCreate.append(" and (").append(accessQueryBuf).append( " )");
	        }
	        // if there is no assets that satisfy all the restrictions, then it shouldnt
	        // include any assets..
	        else {
	        // 3 is DB2
	        if (dbType == 3) 
	        	queryBufCreate.append(" and (asset.assetnum='<0xyz')");
	        else
	        	queryBufCreate.append(" and (1=2)");
	        }

	        // Skips assets that already have an ASSET activity in this project, so running
	        // population again does not create duplicate activities.
	        queryBufCreate.append(" and (asset.assetuid not in (select objectid from skdactivity where skdprojectid = ");
	        queryBufCreate.append(projectId);
	        queryBufCreate.append(" and objectname = '").append("ASSET").append("'))");
	        
	        // Assets could have been changed or deleted. lets take care of this scenario
	        StringBuffer queryBufChange = new StringBuffer();
	         
            // Refreshes rowstamp and name of existing activities whose asset changed; SQL Server
            // uses update ... from with a join, other platforms a correlated row-value subquery.
            if (dbType == 2)
            {
	            String objectName = "ASSET";
	            MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
	            String entityName = mboSetInfo.getEntityName();
                entityName = entityName.toLowerCase();

	            queryBufChange.append("update skdactivity set objrowstamp = ");
	            queryBufChange.append(entityName);
	            queryBufChange.append(".rowstamp ,name = ");
	            queryBufChange.append(entityName);
                queryBufChange.append(".description ");

                queryBufChange.append(" from skdactivity inner join ");
                queryBufChange.append(entityName);
                queryBufChange.append(" on skdactivity.objectid = ");
                queryBufChange.append(entityName);
                queryBufChange.append(".assetuid   ");

                queryBufChange.append("where skdprojectid = ");
                queryBufChange.append(projectId);
                queryBufChange.append(" and refobjname = '");
                queryBufChange.append(objectName);
	            // Rows whose modified flag is set to a non-zero value are left as they are, so
	            // edits made in the schedule are not overwritten by asset data.
	            queryBufChange.append("'  and (modified is null or modified = 0)");
                // Only rows whose stored rowstamp no longer equals the asset's current rowstamp
                // are rewritten, which keeps unchanged assets out of the update.
                queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
                queryBufChange.append(entityName);
	            queryBufChange.append(" where assetuid = skdactivity.objectid) ");
            } else {
	            String objectName = "ASSET";

	            MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
	            String entityName = mboSetInfo.getEntityName();
                entityName = entityName.toLowerCase();

	            // The alias y1 lets the subqueries below correlate on the activity row being
	            // updated.
	            queryBufChange.append("update skdactivity y1 ");
                queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from ");
                queryBufChange.append(entityName);
	            queryBufChange.append(" where assetuid = y1.objectid) ");
                queryBufChange.append("where skdprojectid = ");
                queryBufChange.append(projectId);
                queryBufChange.append(" and refobjname = '");
                queryBufChange.append(objectName);
	            queryBufChange.append("'  and (modified is null or modified = 0)");
            	queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
            	queryBufChange.append(entityName);
	            queryBufChange.append(" where assetuid = y1.objectid) ");
	            // Without this guard a deleted asset would make the correlated subquery return no
	            // row and set objrowstamp and name to null.
	            queryBufChange.append(" and exists (select 1 from ").append(entityName).append(" where assetuid = y1.objectid) ");
            }
	        
	        // Unless skd data is preserved, activities whose assets no longer
	        // satisfy the restriction are deleted.
	        
	        StringBuffer queryBufDelete = new StringBuffer();
	        
	        // Builds a delete of this project's ASSET activities for which no asset meets the org,
	        // access and status restrictions any longer.
	        if (!preserveSkdData)
	        {
	            queryBufDelete.append("delete from skdactivity ");
	            queryBufDelete.append("where skdprojectid = ");
	            queryBufDelete.append(projectId);
	
	            queryBufDelete.append(" and objectname = ");
	            queryBufDelete.append("'").append("ASSET").append("'");

				queryBufDelete.append(" and not exists ( ");

	            queryBufDelete.append(" select asset.rowstamp ");
			    queryBufDelete.append("from asset  ");
			    queryBufDelete.append("where ");
			    
			    if (orgQuery != null) {
			    	queryBufDelete.append(orgQuery);
			    }

                // The access fragments are rebuilt the same way as for the insert so that delete
                // and insert apply the same restriction.
                accessQueryBuf = new StringBuffer();
                objNameIterator = queryMap.keySet().iterator();
		        while (objNameIterator.hasNext())
		        {
		        	String objectName = objNameIterator.next();
		            MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
		            String entityName = mboSetInfo.getEntityName();
		            entityName = entityName.toLowerCase();
	        			
					String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
					if (accessQueryBuf.length() > 0) {
						accessQueryBuf.append(" union ");
					}
					accessQueryBuf.append("(").append(tmpAccessBuf).append(")");
		        }
		        
		        if (accessQueryBuf.length() > 0) {
		        	queryBufDelete.append(" and (").append(accessQueryBuf).append( " )");
		        }
		       else {
		        	queryBufDelete.append(" and (1=2)");
		        }

	        	queryBufDelete.append(" and ( ");
				// The status restriction is applied again here, so an asset leaving the listed
				// statuses loses its activity even if it still meets the access clause.
				queryBufDelete.append(getDefaultStatusRestriction());
	        	queryBufDelete.append(" ) ");
				
				// Correlates the subquery with the activity row, so each activity is judged only
				// against its own asset.
				queryBufDelete.append("and asset.assetuid = skdactivity.objectid  ");
	            queryBufDelete.append(" )");
	        }
	
			long startTime = 0;
			long endTime = 0;
	        String queryChange = queryBufChange.toString();
	        // Run order is change update, insert, then delete, each committed on its own; if a
	        // later step fails the rollback in catch undoes only that step's uncommitted work.
	        stmt = connection.createStatement();
	        
            if (sqlLogger.isInfoEnabled())
	        {
                sqlLogger.info(queryChange);
	        }
            
            startTime = System.currentTimeMillis();
            // executeUpdate returns the count of rows changed, which is logged together with the
            // elapsed milliseconds.
            int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
            endTime = System.currentTimeMillis();
	        long timeTaken = endTime - startTime;
	        if (sqlLogger.isInfoEnabled())
	        {
	        	// Parameters for the actupdate message: login user, connection id from
	        	// ConnUtil.getSPID, project id, elapsed time and row count.
	        	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
	        }
	        
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChange);
            
            // Setting the field to null after closing keeps the finally block from closing the
            // statement a second time.
            stmt.close();
            stmt = null;
            connection.commit();
            
	        createStmt = connection.createStatement();
	        
            if (sqlLogger.isInfoEnabled())
	        {
                sqlLogger.info(queryBufCreate.toString());
	        }
            
            startTime = System.currentTimeMillis();
            // The statement text is rebuilt with toString for each use; the buffer is not modified
            // after construction, so each copy is identical.
            int noOfRecordsCreated = createStmt.executeUpdate(queryBufCreate.toString());
	        endTime = System.currentTimeMillis();
	        long timeTakenStep = endTime - startTime;
	        
            if (sqlLogger.isInfoEnabled())
	        {
                Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTakenStep, noOfRecordsCreated};
                SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
	        }
            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTakenStep, queryBufCreate.toString());
            createStmt.close();
            createStmt = null;
            connection.commit();
            
	        // The same flag that decided whether queryBufDelete was built decides whether it runs,
	        // so an empty delete buffer is never executed.
	        if (!preserveSkdData)
	        {
	            deleteStmt = connection.createStatement();
	
	            if (sqlLogger.isInfoEnabled())
		        {
	                sqlLogger.info(queryBufDelete.toString());
		        }
	            
	            startTime = System.currentTimeMillis();
		        int noOfRecordsDeleted = deleteStmt.executeUpdate(queryBufDelete.toString());
		        endTime = System.currentTimeMillis();
		        timeTakenStep = endTime - startTime;
		        if (sqlLogger.isInfoEnabled())
		        {
		        	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTakenStep, noOfRecordsDeleted};
		        	SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
		        }
		        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTakenStep, queryBufDelete.toString());
		        deleteStmt.close();
	            deleteStmt = null;
	
	            connection.commit();
	        }
	        
	        // Runs after the rows exist: parent ids are derived through assetuid, then start and
	        // end times are overwritten with the project's dates, replacing the current-date
	        // values set by the insert.
	        populateActivityParentFromAsset("assetuid");
            populateActivityDatesFromSkdproject();
	
	        return;
		}
		catch(Throwable ex)
		{
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch(Exception e2) {}
			
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
		finally
		{
			// Each statement is closed in its own try so a failure closing one does not stop the
			// others or the connection release.
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e3)
			{}

			try
			{
				if (createStmt != null)
				{
					createStmt.close();
				}
			}
			catch(Exception e)
			{}

			try
			{
				if (deleteStmt != null)
				{
					deleteStmt.close();
				}
			}
			catch(Exception e)
			{}

			try
			{
				if (extraStmt != null)
				{
					extraStmt.close();
				}
			}
			catch(Exception e)
			{}

			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}


	/**
	 * Returns database date expressions for the current date, the start (current + showolddays)
	 * and the end (current + assigndays + showolddays); with 7 and 0 the default gives "sysdate +
	 * 0" and "sysdate + 7", SQL Server "getdate()+0" and "getdate()+7", DB2 "current timestamp + 0
	 * days" and "current timestamp + 7 days".
	 */
	public String [] getDateDBSqlString(int dbType) throws SchedulerException
	{
        // The default-platform strings are built first and replaced only for SQL Server and DB2,
        // whose date arithmetic differs.
        String[] dateStrs = new String[]{"","",""};
        
        // original date
        dateStrs[0] = "sysdate";

        // start (week from) date
        dateStrs[1] = dateStrs[0] + " + " + showolddays;
        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays); // intercal

	    if (dbType == 2) {
	    	
	    	dateStrs[0] = "getdate()";
	        dateStrs[1] = dateStrs[0] + "+" + showolddays;
	        dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays); // intercal
	    	
	    } else if (dbType == 3) {

	    	dateStrs[0] = "current timestamp";
	        dateStrs[1] = dateStrs[0] + " + " + showolddays + " days";
	        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days"; // intercal
	        
	    }

	    return dateStrs;
	}

	/**
	 * Builds the organization condition from the project's orgid, e.g. orgid O1 gives "
	 * asset.orgid = 'O1'"; a blank orgid or any exception while reading it yields null.
	 */
	public String getOrgQuery() throws SchedulerException
	{
		String orgQuery = null;
		
	    try {
	        String skdOrgid = getProjectMbo().getString("orgid"); 
	
	        if (skdOrgid != null && skdOrgid.trim().length() > 0) {
	    		// The value goes through SqlFormat.getSQLString before being wrapped in single
	    		// quotes and spliced into the statement.
	    		skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = "  asset.orgid = " + skdOrgid;
	        }

	    }
		catch(Exception ex) { }

	    return orgQuery;
	}

	/**
	 * For every object name that getAllSameAsObjectNames returns for SKDACTIVITY and this
	 * manager's object, copies the mapped attributes from that object's table into its activity
	 * rows with one update per object.
	 */
	public void populateActivityPropertyDetails() throws SchedulerException
	{
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		
		Statement stmt = null;

		try
		{
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
	        SKDDD skdDD = getSKDDD();
			int dbType = mxServer.getDBPlatform();
	        dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());

	        Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
            Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
	        while (sameAsObjectNameIterator.hasNext())
	        {
	        	String sameAsObjectName = sameAsObjectNameIterator.next();
	            MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
	            String sameAsEntityName = msInfo.getEntityName();

	            // Map from property name to SKDPropertyInfo, giving each property's skdactivity
	            // column (getSKDAttrName) and source column (getAttrName).
	            HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", sameAsObjectName);
                MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");

                StringBuffer skdAttrBuf = new StringBuffer();
                StringBuffer attrBuf = new StringBuffer();
                int i = 0;

                Iterator<String> keyIterator = actPropInfoMap.keySet().iterator();
                //get the info from skdpropinfo object
                while (keyIterator.hasNext())
                {
                    String propertyName = keyIterator.next();

                    String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
                    String attrName = actPropInfoMap.get(propertyName).getAttrName();

                    // Properties without an activity column, or whose column is not an SKDACTIVITY
                    // attribute, are skipped and do not advance the comma counter i.
                    if (skdAttrName == null)
                    {
                        continue;
                    }

                    MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);

                    if (attrInfo == null)
                    {
                        continue;
                    }

	        		// SQL Server needs "col = source" pairs, e.g. two properties give
	        		// "skdactivity.x = asset.X, skdactivity.y = asset.Y"; other platforms use two
	        		// parallel lists "x, y" and "X, Y" for a row-value assignment.
	        		if (dbType == 2) {
                        // SQL Server assigns each column directly
                        if (i > 0) {
                            attrBuf.append(", ");
                        }
                        attrBuf.append("skdactivity.").append(skdAttrName.toLowerCase()).append(" = ").append(sameAsEntityName.toLowerCase()).append(".").append(attrName);
	        		}
                    else {

                    	if (i > 0)
                    	{
                    		skdAttrBuf.append(", ");
                    		attrBuf.append(", ");
                    	}
                    	
                        skdAttrBuf.append(skdAttrName.toLowerCase());
                        attrBuf.append(attrName);
                    }
					// i counts appended properties, so a comma goes only between entries and never
					// before the first.
					i++; 
                }               

                // No usable property for this object means no statement is built or run for it.
                if (attrBuf.length() == 0)
                {
                	continue;
                }

	            StringBuffer queryBufUpdate = new StringBuffer();
	            
		        if (dbType == 2)
		        {
                	queryBufUpdate.append("update skdactivity set  ");
                    queryBufUpdate.append(attrBuf.toString());
                    queryBufUpdate.append("  from ");
                    queryBufUpdate.append(sameAsEntityName.toLowerCase());
                    queryBufUpdate.append(" where ");
                    queryBufUpdate.append(sameAsEntityName.toLowerCase()).append(".").append("assetuid = objectid and skdprojectid = ");
                    queryBufUpdate.append(projectId);
                    queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
		            queryBufUpdate.append("'");
                } else {
                	// Row-value form: "update skdactivity set (x, y) = (select X, Y from entity
                	// where ...) where ...", with the outer where limiting the rows updated to
                	// this project and object.
                	queryBufUpdate.append("update skdactivity set ( ");
		            queryBufUpdate.append(skdAttrBuf.toString());
                    queryBufUpdate.append(" ) = (select ");
		            queryBufUpdate.append(attrBuf.toString());
                    queryBufUpdate.append("  from ");
                    queryBufUpdate.append(sameAsEntityName);
                    queryBufUpdate.append(" where assetuid = objectid and skdprojectid = ");
                    queryBufUpdate.append(projectId);
                    queryBufUpdate.append(" and refobjname = '");
		            queryBufUpdate.append(sameAsObjectName);
		            queryBufUpdate.append("'");
		            queryBufUpdate.append(" )");
                    queryBufUpdate.append(" where skdprojectid = ");
	                queryBufUpdate.append(projectId);
	                queryBufUpdate.append(" and refobjname = '");
		            queryBufUpdate.append(sameAsObjectName);
		            queryBufUpdate.append("'");
                }

		        // Each object gets its own statement and commit, so objects processed before a
		        // failure keep their updates.
		        stmt = connection.createStatement();

                if (sqlLogger.isInfoEnabled())
                {
                    sqlLogger.info(queryBufUpdate.toString());
                }

                long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
                long endTime = System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled())
                {
                	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
                	SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
                }
                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());

                stmt.close();
                stmt = null;
                
                connection.commit();
	        }

	        return;
				
		}
		catch(Exception ex)
		{
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch(Exception e2) {}
			
			// Failures roll back the uncommitted update and are rethrown with the
			// failedtopopulateactprops key.
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e3)
			{}

			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	//fetching parent id from parent asset
	public void populateActivityParentFromAsset(String uniqueidname)
		throws SchedulerException
	{
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		
		Statement stmt = null;
		Statement parentNullStmt = null;
		
		try
		{
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			
	        dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());

            // Same dialect choice for concatenation as in populateActivities, so the built id
            // matches the inserted id format.
            String STRING_CONCATENATION_CHAR = "||";

		    if (dbType == 2) {
		      	STRING_CONCATENATION_CHAR = "+";		    	
			}
		    
	    	StringBuffer queryBufUpdate = new StringBuffer();

			queryBufUpdate.append("update skdactivity set parentid= ");
			queryBufUpdate.append("(select").append(" 'ASSET_'").append(STRING_CONCATENATION_CHAR).append(" parent ");
			queryBufUpdate.append(STRING_CONCATENATION_CHAR).append(" '_' "); 
            queryBufUpdate.append(STRING_CONCATENATION_CHAR).append(" siteid ");
            queryBufUpdate.append(STRING_CONCATENATION_CHAR).append(" '_' ");
            queryBufUpdate.append(STRING_CONCATENATION_CHAR).append(" orgid");
	        queryBufUpdate.append(" from ");
	        // getObjectName supplies both the source table and the objectname filter for the rows
	        // updated.
	        queryBufUpdate.append(objectName);
			queryBufUpdate.append(" where ").append(uniqueidname).append(" = ");
			queryBufUpdate.append(" skdactivity.objectid)");
			queryBufUpdate.append("  where ");
	        queryBufUpdate.append("skdprojectid = ");
	        queryBufUpdate.append(projectId);
	        queryBufUpdate.append(" and objectname='");
	        queryBufUpdate.append(objectName);
	        queryBufUpdate.append("'");
                    
	        stmt = connection.createStatement();
	
	        if (sqlLogger.isInfoEnabled())
	        {
	            sqlLogger.info(queryBufUpdate.toString());
	        }
	
	        long startTime = System.currentTimeMillis();
	        int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
	        long endTime = System.currentTimeMillis();
	        long timeTaken = endTime - startTime;
	        if (sqlLogger.isInfoEnabled())
	        {
	        	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};	
	        	SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
	        }
	        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());

	        stmt.close();
	        stmt = null;                
	        connection.commit();
            
            // Activities whose parent is not in the list should have parent set to null
	        StringBuffer queryBufUpdateParentIdNull = new StringBuffer();
	        
	        // Clears parentid for asset activities whose parent asset has no activity in this
	        // project (or whose asset has no parent), so parentid is left set only when that
	        // parent assetnum is among the project's assets; parents are compared by assetnum
	        // alone.
	        if (dbType == 2)
	        {
		    queryBufUpdateParentIdNull.append("update skdactivity  set parentid = null where skdprojectid = ");
		    queryBufUpdateParentIdNull.append(projectId);
		    queryBufUpdateParentIdNull.append("  and ");
		    queryBufUpdateParentIdNull.append("objectname = '").append("ASSET").append("' ");
		    // SQL Server form: rows not among the children of assets with activities in this
		    // project are cleared.
		    queryBufUpdateParentIdNull.append(" and objectid not in (select assetuid from asset where parent in (select assetnum from asset where assetuid in (select objectid from skdactivity where skdprojectid =  ");
		    queryBufUpdateParentIdNull.append(projectId).append(" and objectname = '").append("ASSET").append("' ").append(")))");

	        } else {
		    queryBufUpdateParentIdNull.append("update skdactivity  set parentid = null where skdprojectid = ");
		    queryBufUpdateParentIdNull.append(projectId);
		    queryBufUpdateParentIdNull.append("  and ");
		    queryBufUpdateParentIdNull.append("objectname = '").append("ASSET").append("' ");	    
		    // Other platforms: an exists test on the row's own asset clears rows whose parent is
		    // null or is not the assetnum of any asset with an activity in this project.
		    queryBufUpdateParentIdNull.append(" and exists(select 1 from asset where objectid= assetuid and (parent is null or parent not in (select assetnum from asset where assetuid in (select objectid from skdactivity where skdprojectid =  ");
	        queryBufUpdateParentIdNull.append(projectId).append(" and objectname = '").append("ASSET").append("' ").append("))))");

	        }
            
	        parentNullStmt = connection.createStatement();
	
	        if (sqlLogger.isInfoEnabled())
	        {
	            sqlLogger.info(queryBufUpdateParentIdNull.toString());
	        }
	
	        startTime = System.currentTimeMillis();
	        noOfRecordsUpdated = parentNullStmt.executeUpdate(queryBufUpdateParentIdNull.toString());
	        endTime = System.currentTimeMillis();
	        timeTaken = endTime - startTime;
	        if (sqlLogger.isInfoEnabled())
	        {
	        	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
	        	SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentnullupdate", params);
	        }
	        // Also writes the elapsed time and row count to the general debug log.
	        Log.debug("** UPDATE TIME: {}; Records: {}", new Object[]{timeTaken, noOfRecordsUpdated});
	        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateParentIdNull.toString());

	        parentNullStmt.close();
	        parentNullStmt = null;
            
	        // The first update was committed before this one, so a failure here leaves the parent
	        // ids set but not cleared.
	        connection.commit();
	        return;
		} 
		catch(Exception ex)
		{
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch(Exception e2) {}
			
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e3)
			{}

			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
    // sets the activity dates to the dates of the skdproject
	public void populateActivityDatesFromSkdproject()
		throws SchedulerException
	{
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		
		Statement stmt = null;
		
		try
		{
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			
	        dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());

	    	StringBuffer queryBufUpdate = new StringBuffer();	    	
	    	
	        if (dbType == 2)
	        {
	        	queryBufUpdate.append("update skdactivity set starttime = ");
	        	queryBufUpdate.append("skdproject");
	        	queryBufUpdate.append(".startdateacm ,endtime = ");
	        	queryBufUpdate.append("skdproject");
	        	queryBufUpdate.append(".enddateacm ");
	
	        	queryBufUpdate.append(" from skdactivity inner join ");
	        	queryBufUpdate.append(" skdproject ");
	        	queryBufUpdate.append(" on skdactivity.skdprojectid = ");
	        	queryBufUpdate.append("skdproject");
	        	queryBufUpdate.append(".skdprojectid   ");

	        	queryBufUpdate.append("where skdactivity.skdprojectid = ");
	        	queryBufUpdate.append(projectId);
	        	queryBufUpdate.append(" and refobjname = '");
	        	queryBufUpdate.append(objectName);
	        	queryBufUpdate.append("'");
	        } else {
	        	
	    		queryBufUpdate.append("update skdactivity ");
	    		queryBufUpdate.append("set (starttime, endtime) = ");
	    		// The subquery reads one skdproject row by id, so every matching activity receives
	    		// the same start and end times.
	    		queryBufUpdate.append("(select startdateacm,enddateacm from skdproject ");
	    		queryBufUpdate.append(" where skdprojectid=");
	    		queryBufUpdate.append(projectId);
	    		queryBufUpdate.append(") where ");
	            queryBufUpdate.append("skdprojectid = ");
	            queryBufUpdate.append(projectId);
	            queryBufUpdate.append(" and objectname='");
	            queryBufUpdate.append(objectName);
	            queryBufUpdate.append("'");            
	        }
                    
	        stmt = connection.createStatement();
	
	        if (sqlLogger.isInfoEnabled())
	        {
	            sqlLogger.info(queryBufUpdate.toString());
	        }
	
	        long startTime = System.currentTimeMillis();
	        int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
	        long endTime = System.currentTimeMillis();
	        long timeTaken = endTime - startTime;
	        if (sqlLogger.isInfoEnabled())
	        {
	        	Object [] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};	
	        	SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
	        }
	        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());

	        stmt.close();
	        stmt = null;                
	        connection.commit();
	        
	        return;
		} 
		catch(Exception ex)
		{
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch(Exception e2) {}
			
			throw new SchedulerException("failedtopopulateactprops", ex);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e3)
			{}

			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	// Returns a where clause that combines the access restriction of the object
	// with the queries given for it in queryMap.
	
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException
	{
        UserInfo userInfo = getUserInfo();

		MXServer mxServer = MXServer.getMXServer();
		// A fresh mbo set for the user supplies the where clause the set applies by default and is
		// reused below for formatting.
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		
		String defaultCompleteWhere = msr.getCompleteWhere();
		
		String defaultRestrictionWhere = "";

		defaultRestrictionWhere = getDefaultRestriction(objectName);
		
		String allWosAccessWhere = "";
		
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();
			
		if (defaultCompleteWhere.length() > 0)
		{
			allWosAccessWhere = defaultCompleteWhere;
			
			if (defaultRestrictionWhere.length() > 0)
			{
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		}
		else
		{
			allWosAccessWhere = defaultRestrictionWhere;
		}
		
		StringBuffer tmpAccessBuf = new StringBuffer();
        StringBuffer tmpQueryBuf = new StringBuffer();
        
        // Queries for this object are joined with " or ", each in parentheses; e.g. ["a", "b"]
        // gives "(a) or (b)".
        ArrayList<String> queries = queryMap.get(objectName);
        int queriesListSize = queries.size();
        
	    if (allWosAccessWhere.trim().length() > 0)
	    {
			tmpAccessBuf.append("(").append(allWosAccessWhere).append(") ");
	    }

	    // With neither an access clause nor queries the result is the always-false " (1=2) ".
	    if (tmpAccessBuf.length() == 0 && queriesListSize == 0)
	    {
			tmpAccessBuf.append(" (1=2) ");
	    }
	    else
	    {
	        for (int i = 0; i < queriesListSize; i++)
	        {
	            String queryEnum = queries.get(i);
	            if (i > 0)
	            {
				    tmpQueryBuf.append(" or ");
	            }
	            tmpQueryBuf.append("(").append(queryEnum).append(")").append(""); 
	        }
			// An access clause without queries is combined with "and (1=2)", so the result still
			// matches nothing.
			if (tmpQueryBuf.length() == 0)
			{
				if (tmpAccessBuf.length() > 0) 
	    		{
					tmpAccessBuf.append(" and (1=2) ");
				}
				else
				{
					tmpAccessBuf.append(" (1=2) ");
				}
	    	}
			else
			{
				// assets below any asset matching the queries
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(" assetnum in ( select assetnum ");
				tmpAccessBuf.append(" from assetancestor where ancestor in (select assetnum from asset where (");
				
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			tmpAccessBuf.append(" ))) ");
			}
		}

		// format the query for the mbo set
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));

		return tmpAccessBuf.toString();
	}
	
	/**
	 * Ignores objectName and returns the status restriction in one more pair of parentheses, e.g.
	 * "((status in (...)))".
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException
	{
		StringBuffer buf = new StringBuffer();
		
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(").append(statusRestriction).append(")");
		
		return buf.toString();
	}

	/**
	 * Translates the internal LOCASSETSTATUS values OPERATING and NOT READY into their external
	 * list and wraps it as "(status in (...))"; any failure is rethrown with the
	 * failedtogetdefaultrestriction key.
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException
	{
		StringBuffer restrictionBuf = new StringBuffer();
		
		try	
        {
            Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
            
            String assetStatusInternal [] = {"OPERATING", "NOT READY"};
            String assetStatusList = translate.toExternalList("LOCASSETSTATUS", assetStatusInternal);
            restrictionBuf.append("(").append("status in (").append(assetStatusList).append(")").append(")");
            
            return restrictionBuf.toString();
        }
        catch(Exception ex)
		{
        	throw new SchedulerException("failedtogetdefaultrestriction", ex);
        }
	}

	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException
	{
	}

	
	/**
	 * Returns the number of activities; always 0 here.
	 */
	
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException
	{
		if (!populate())
		{
			return 0;
		}
		
		int count = 0;
		
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;
		
        return count;
	}
	
	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException
	{
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		PreparedStatement pStmt = null;
		
		try
		{
	        MXServer mxServer = MXServer.getMXServer();
	        dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());

		}
		catch(Throwable ex)
		{
			try
			{
				if (connection != null)
				{
					connection.rollback();
				}
			}
			catch(Exception innerEx) {}
			
			throw new SchedulerException("failedtosaveactivities", ex);
		}
		finally
		{
			try
			{
				if (pStmt != null)
				{
					pStmt.close();
				}
			}
			catch(Exception e3) {}
			
			if (connection != null)
			{
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	/**
	 * Returns the INSERT INTO ... SELECT statement that copies the rows of one project
	 * to a duplicate project.
	 */
	
	private String getInsertStatementForDulicate(String tbName, String duplicateProjectId, String orgProjectId) throws Exception 
	{
		StringBuffer insertStmtBuf = new StringBuffer(); 
		MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(tbName.toUpperCase());
	
		insertStmtBuf.append("insert into  " + tbName);
		insertStmtBuf.append(" (");
		
		StringBuffer attrBuf = new StringBuffer();
		Iterator attrIterator =  msInfo.getAttributes();
		while (attrIterator.hasNext()){
			MboValueInfo mvInfo  = ((MboValueInfo)attrIterator.next());
	        // skdprojectid is left out of the shared column list and appended separately, so the
	        // copy gets the duplicate project's id in place of the source one.
	        if (mvInfo.isPersistent() && !mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid"))
	        {
                if (attrBuf.length() > 0)
                {
                    attrBuf.append(", ");
                }
	            attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
	        }
		}
		
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");
        insertStmtBuf.append("skdprojectid");
        insertStmtBuf.append(")");
		insertStmtBuf.append(" select ");
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");        
		insertStmtBuf.append(duplicateProjectId);		// duplicate project Id
		insertStmtBuf.append(" from ");
		insertStmtBuf.append(tbName);
		insertStmtBuf.append(" where skdprojectid = "); //where clause
		insertStmtBuf.append(orgProjectId);			//origin project Id 
		
		return insertStmtBuf.toString();
	}

	/**
	 * Applies the change of the activity without a list of ids.
	 * 
	 * @param activityMboRemote the activity mbo.
	 * @param txn transaction in effect.
	 * @throws SchedulerException
	 */
	
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException
	{
		// Delegates with an empty id list.
		applyActivityChange(activityMboRemote, "", txn);
	}

	/**
	 * Applies the change of the activity.
	 * 
	 * @param activityMboRemote the activity mbo.
	 * @param ids ids of the records to submit.
	 * @param txn transaction in effect.
	 * @throws {@link SchedulerException}
	 */
	
	public void applyActivityChange(MboRemote activityMboRemote, String ids, MXTransaction txn) throws SchedulerException
	{
		UserInfo userInfo = getUserInfo();
		// The caller's interactive setting is saved here and restored in finally, so the flag is
		// reset even when reading the activity fails.
		boolean userInt = userInfo.isInteractive();
		// run non-interactively, the previous setting is restored afterwards
		userInfo.setInteractive(false);
		
		try
		{
	        activityMboRemote.getLong("OBJECTID");
		}
		catch(Throwable ex)
		{
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
		finally
		{
			userInfo.setInteractive(userInt);
		}	
	}
	
	/**
	 * Returns true when the record's unique id equals one entry of the comma-separated ids, e.g.
	 * ids "5,12" and id 12 give true; entries are not trimmed, so "5, 12" does not match 12, and
	 * an empty ids string matches no id.
	 */
	private boolean commitRecord(MboRemote pmRemote, String ids) throws RemoteException, MXException {
		boolean commit = false;
	    // true if the unique id of the record is among the comma separated ids
        String pmId[] = ids.split(",");
        String uniqueId = Long.toString(pmRemote.getUniqueIDValue());

		for (int j = 0; j < pmId.length; j++)
		{
		    if (uniqueId.equals(pmId[j]) )
		    {
		    	commit = true;
		    	break;
		    }
		}
	    return commit;
	}

	/**
	 * Returns a calendar at midnight of the given date in the default time zone, e.g. 14:35:10.500
	 * becomes 00:00:00.000 on the same day.
	 */
	private Calendar getCalendarTime(Date date) {
		
		Calendar calDate = new GregorianCalendar();
		calDate.setTime(date);
		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		
		return calDate;
	}
}
