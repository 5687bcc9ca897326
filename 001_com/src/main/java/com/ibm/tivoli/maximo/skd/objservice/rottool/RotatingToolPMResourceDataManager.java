/*
 * Keeps a scheduling project's rotating-tool resources in step with the database by building raw
 * SQL over jobtool, toolitem, skdpmforecastjp and skdresource and running it on a borrowed
 * connection. populateResources runs an update, an insert and a delete in that order, committing
 * after each, and then hands over to SKDAppService.populateResourceUse. resourceRecordCount builds
 * a select shaped like the insert and counts its rows without writing anything. loadResource fills
 * one resource's name and counts distinct operating asset items, optionally narrowed by the
 * project's SKDJOBTOOL where clauses gathered in getRotatingToolQuery. Every working method does
 * its work only when the project's USEWITH is SCHEDULER or SCHEDACM, and each frees its connection
 * by the user's connection key in a finally block.
 */
package com.ibm.tivoli.maximo.skd.objservice.rottool;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * 
 * Custom Rotating tool object service to calculate Rotating tool Resource. &nbsp;
 * 
 * <br>
 * <br>
 * 
 * Available Properties for table row: &quot;_PMROTTOOLAVAILABILITY&quot;
 * <br>
 * <br>
 * 
 * <i>Note:&nbsp; This custom object is PM specific.</i>
 * 
 */

public class RotatingToolPMResourceDataManager extends AbstractResourceDataManager 
{
	
	/**
	 * Left empty: this manager applies no per-Mbo resource change inside a transaction.
	 */
	public void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn)throws SchedulerException {
	
	}

    public void initializeResource(MXResource resource, String objectName, MboRemote mboObject)throws SchedulerException {

	}

	/**
	 * Left empty: loading from the Gantt model is not used for rotating tools; the Mbo-based
	 * overload below does the work.
	 */
	public void loadResource(MXResource resource, String objectName, MXGanttModel model)throws SchedulerException {

	}
	
	/**
     * Sets the resource name and its availability, i.e. the number of distinct
     * operating rotating tool items used by the project's forecast job plans.
     */

	public void loadResource(MXResource resource, String objectName, MboRemote mboObject)throws SchedulerException	   
	{
		
		// Set only when mboObject is given; the finally block frees the connection only if it is
		// set.
		UserInfo ui  = null;
		
		Statement stmt = null;
		ResultSet rs = null;
		
		Connection connection = null;
		DBManager dbManager  = null;
		
		try{
			
			// Outside the SCHEDULER and SCHEDACM modes nothing is read and the resource is left
			// untouched.
			String useWith = getProjectMbo().getString("USEWITH");
			
			if( useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM"))){
				if( mboObject != null)
				{
					ui = mboObject.getUserInfo();
					
					// The tool description becomes the resource name; with bidi enabled it is
					// shaped as WPTOOL.DESCRIPTION in the language of getUserInfo(), not of ui.
					String desc = mboObject.getString("description");
					if(psdi.util.BidiUtils.isBidiEnabled())
					{				
						desc = psdi.util.BidiUtils.applyBidiAttributes("WPTOOL", "DESCRIPTION", desc, getUserInfo().getLangCode());
					}
					
					resource.setName(desc);
				}
				
				
				// The project's unique ID as a decimal string, concatenated directly into the SQL
				// text below.
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				
				MXServer mxServer = MXServer.getMXServer();
				MXLogger sqlLogger = getSqlLogger();
				
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(ui.getConnectionKey());
				
				StringBuffer queryBufCreate  = new StringBuffer();

				// Empty string when the project has no SKDJOBTOOL rows, otherwise the OR of their
				// where clauses.
				String jobToolQuery = getRotatingToolQuery(getProjectMbo());
				// Counts distinct item numbers of assets whose status maps to the OPERATING value
				// and that are used as job tools by this project's forecast job plans; a null
				// jobtool org or site matches any forecast job plan, while the asset must sit on
				// the same site and org as the job plan.
				queryBufCreate.append("select count(distinct(a.itemnum)) from asset a,jobtool jt,skdpmforecastjp sjp ");
				queryBufCreate.append(" where  a.status in (select value from synonymdomain where maxvalue='OPERATING') and  a.itemnum = jt.itemnum  and ");
				queryBufCreate.append(" a.itemsetid= jt.itemsetid and ((jt.orgid is null) or (jt.orgid=sjp.orgid)) and ((jt.siteid is null) or (jt.siteid=sjp.siteid)) and sjp.jpnum=jt.jpnum and   sjp.siteid=a.siteid and  ");
				queryBufCreate.append(" sjp.orgid=a.orgid and sjp.skdprojectid= " + projectId);
				
				// With clauses A and B this appends "and jt.itemnum in (select itemnum from
				// toolitem where ... and ((A) or (B)))", so only tool items matching at least one
				// clause are counted.
				if( jobToolQuery.trim().length() > 0){
					
					queryBufCreate.append(" and jt.itemnum in (select itemnum from toolitem where itemnum = jt.itemnum and itemsetid = jt.itemsetid and (");
					queryBufCreate.append(jobToolQuery);
					queryBufCreate.append("))");						
				}
				
				
				//Execute the query.
				stmt =  connection.createStatement();
				
				if( sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufCreate.toString());
					
				rs = stmt.executeQuery(queryBufCreate.toString());
				
				// An aggregate count returns exactly one row, holding 0 when nothing matches, so
				// the single next() reaches it.
				rs.next();
				
	           	int count = rs.getInt(1);
	           	
	           	// The count is stored under the property named in the class comment.
	           	resource.setProperty("_PMROTTOOLAVAILABILITY",	
	            		count);
			}
		}
		catch( Exception ex){
			// The failing object name is the message parameter; with bidi enabled it is wrapped in
			// the user's language first.
			Object[] params = new Object[] {objectName};
			
			if (BidiUtils.isBidiEnabled())
				if( ui != null) {
					params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
				}
			
			throw new SchedulerException( "failedtoloadresource", params, ex);
		}
		finally{
			// Close failures are swallowed so they cannot replace the result or the
			// SchedulerException already being thrown.
			try{
				if(rs != null){
					rs.close();
				}
				if( stmt != null){
					stmt.close();
				}
			}
			catch(Exception e){
				// Unable to close recordset or stmt.
			}
			
			// The pooled connection is released by connection key rather than by closing the
			// Connection object.
			if( connection != null){
				if(ui != null) {
					dbManager.freeConnection(ui.getConnectionKey());
				}
			}
		}		
	}
	
	/**
     * Updates the SKDResource records of the project's rotating tools, creates
     * the missing ones, deletes those no longer referenced and then populates
     * the SKDResourceUse for those resources.
     */

	public void populateResources(ArrayList<String> queries) throws SchedulerException {
		
		DBManager dbManager = null;
		Connection connection = null;
		
		Statement stmt =null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		
		// Supplies the connection key, the login name for log entries and the security context for
		// the TOOLITEM set below.
		UserInfo userInfo = getUserInfo();
		
		try{ 
			String useWith = getProjectMbo().getString("USEWITH");
			if( useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM"))){
				
				MXServer mxServer = MXServer.getMXServer();
				int dbType = mxServer.getDBPlatform();
				
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				
				MXLogger sqlLogger = getSqlLogger();
				
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				
				// Operator used to build the resource id strings; '+' when getDBPlatform returns
				// 2, '||' otherwise.
				String STRING_CONCATENATION_CHAR = "||";
				if(dbType == 2){
					STRING_CONCATENATION_CHAR = "+";
				}
				
				// Update the resources whose rotating tool items have changed since the last
		        // population of the resource:
		        StringBuffer queryBufChange  = new StringBuffer();
		        // Step 1 refreshes name and rowstamp of resources whose stored objrowstamp no
		        // longer equals the tool item's rowstamp; platform 2 uses an UPDATE ... FROM join,
		        // the other form uses a correlated tuple update whose exists clause skips
		        // resources with no tool item row.
		        if (dbType == 2) {
		        	queryBufChange.append("update skdresource ");
		        	queryBufChange.append(" set objrowstamp = toolitem.rowstamp, name=  toolitem.description ");
		        	queryBufChange.append(" from skdresource inner join toolitem  on skdresource.objectid = toolitem.itemid ");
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
		
		        //Execute the query.
		        stmt =  connection.createStatement();
		               
		        if (sqlLogger.isInfoEnabled()) {
		            sqlLogger.info(queryBufChange.toString());  
		        }
		
		        // Only the executeUpdate call is timed; the duration feeds both the resupdate info
		        // entry and logDebugStatementForTime.
		        long startTime = System.currentTimeMillis();
		        int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
		        long endTime = System.currentTimeMillis();
		        long timeTaken = endTime - startTime;
		        
		        if (sqlLogger.isInfoEnabled()) {                   
                    Object params[] = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };                 
                    SKDAppService.logDebugStatementForInfo(sqlLogger,"resupdate", params); 
                }
		
		
		        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
		        
		        stmt.close();
		        stmt = null;
		        
		        // Committing each step separately means a later failure rolls back only the step
		        // in progress, leaving earlier steps applied.
		        connection.commit();

		        /**
		         * Create the SKDResource records for the rotating tools
		         * that are not yet resources of the project.
		         */
		        
		        MboSetRemote msrTool = mxServer.getMboSet("TOOLITEM", userInfo);
		        // The complete where clause of a TOOLITEM set opened for this user, combined below
		        // with the caller's resource queries.
		        String allToolAccessWhere = msrTool.getCompleteWhere();
		        
		        StringBuffer tmpAccessBuf = new StringBuffer();
				StringBuffer tmpQueryBuf = new StringBuffer();
				
				int QueriesListSize = queries.size();
				
				// Trace: access clause X with queries [A, B] gives "(X)  and ((A) or (B))"; X with
				// no queries gives just "(X) ".
				if( allToolAccessWhere.trim().length() > 0 ){
					
					
					tmpAccessBuf.append("(");
					tmpAccessBuf.append(allToolAccessWhere);
					tmpAccessBuf.append(") ");

					if( queries.size() > 0){
						tmpAccessBuf.append(" and ");
					}
				}
				
				// With neither an access clause nor queries the filter becomes "( 1=2 )", which
				// matches no tool item.
				if(allToolAccessWhere.trim().length() == 0 && QueriesListSize == 0){
					tmpQueryBuf.append(" 1=2 ");
				}
				else{
					
					for(int i = 0 ; i< QueriesListSize; i++){
						if( i > 0)
							tmpQueryBuf.append(" or ");
						
						tmpQueryBuf.append("(");
						tmpQueryBuf.append(queries.get(i));
						tmpQueryBuf.append(")");
					}
				}
				
				if (tmpQueryBuf.length() > 0)
				{
					tmpAccessBuf.append("(");
					tmpAccessBuf.append(tmpQueryBuf);
					tmpAccessBuf.append(")");
				}
		
		StringBuilder queryBufCreate = new StringBuilder();
		
		String objectName = getObjectName();
		// Step 2 inserts one resource per rotating tool item used by a forecast job plan's
		// jobtool, skipping items already present as TOOLITEM resources; the id reads
		// objectName_itemnum_itemsetid, e.g. item T100 in set SET1 gives "<objectName>_T100_SET1",
		// and initialized starts at 0.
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
		queryBufCreate.append("0, t.description as name, " + projectId + ", t.itemid as objectid,'TOOLITEM', 'TOOLITEM', t.rowstamp as objrowstamp ");
		queryBufCreate.append("from jobtool jt ,toolitem t,skdpmforecastjp skdjp  ");
		queryBufCreate.append(" where jt.jpnum =skdjp.jpnum and ");
		queryBufCreate.append(" ((jt.siteid is null) or (jt.siteid=skdjp.siteid)) and ((jt.orgid is null) or (jt.orgid=skdjp.orgid))  and skdjp.skdprojectid =");
		queryBufCreate.append(projectId);
		queryBufCreate.append("  and t.rotating=1 and t.itemsetid=jt.itemsetid and t.itemnum=jt.itemnum  ");
		queryBufCreate.append("and t.itemid not in (select objectid from skdresource where skdprojectid = ");
		queryBufCreate.append(projectId);
		queryBufCreate.append(" and objectname = 'TOOLITEM' and refobjname = 'TOOLITEM'  ");
		queryBufCreate.append(")");
		// With queries present, tool items matching the combined filter are added as well, even if
		// no job plan uses them; UNION removes rows produced by both branches.
		if(queries != null && queries.size() > 0 )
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
			queryBufCreate.append("0, t.description as name, " + projectId + ", t.itemid as objectid,'TOOLITEM', 'TOOLITEM', t.rowstamp as objrowstamp from toolitem t ");
			queryBufCreate.append(" where ( ");
			queryBufCreate.append(tmpAccessBuf);
			queryBufCreate.append(" )");
			queryBufCreate.append("and itemid not in (select objectid from skdresource where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'TOOLITEM' and refobjname = 'TOOLITEM'  ");
			queryBufCreate.append(") ");
			queryBufCreate.append(")");
		}
		
		
		stmt1  = connection.createStatement();
		
		// Log the query
		if( sqlLogger.isInfoEnabled())
			sqlLogger.info(queryBufCreate.toString());
			
		startTime = System.currentTimeMillis();
		int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
		endTime = System.currentTimeMillis();
		timeTaken = endTime - startTime;
	    
		if (sqlLogger.isInfoEnabled()) {                   
            Object params[] = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };                    
            SKDAppService.logDebugStatementForInfo(sqlLogger,"rescreate", params); 
        }

	    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
	    // Commits the inserts before the delete step runs.
	    connection.commit();
		

		/*
		 * Delete the skdresource records no longer associated with any
		 * jobtool record of the project's forecast job plans, that have no
		 * skdresourceuse records and whose tool item does not match the
		 * resource queries.
		 */
		
		StringBuilder queryBufDelete  = new StringBuilder();
		
		// Step 3 deletes a TOOLITEM resource of this project only when all three hold: no jobtool
		// of the project's forecast job plans uses its item, no skdresourceuse row references it,
		// and its tool item does not match the combined filter.
		queryBufDelete.append("delete from skdresource ");
		queryBufDelete.append("where skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and refobjname = 'TOOLITEM' ");
		queryBufDelete.append("and not exists ( ");
		queryBufDelete.append(" select jt.jobitemid from jobtool jt where jt.jpnum in (select jpnum from   ");
		queryBufDelete.append("skdpmforecastjp skdjp where ");
		queryBufDelete.append(" ((jt.siteid is null) or (jt.siteid=skdjp.siteid)) and ((jt.orgid is null) or (jt.orgid=skdjp.orgid)) ");
		queryBufDelete.append(" and skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and jt.itemnum in (select itemnum from toolitem where itemid in (select objectid from skdresource ");
		queryBufDelete.append(" where skdprojectid = ");
		queryBufDelete.append(projectId);
		queryBufDelete.append(" and objectname = 'TOOLITEM') and itemsetid = jt.itemsetid and itemid = skdresource.objectid) ) ");
		queryBufDelete.append(")");
		queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
		queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
		queryBufDelete.append(" and skdprojectid =  " + projectId  );
		queryBufDelete.append(")  and not exists (select itemid from toolitem where ");
		queryBufDelete.append(" itemid = skdresource.objectid ");
		// With an empty filter the last condition only asks whether the tool item row still
		// exists, so that condition alone then removes just resources whose item is gone.
		if(tmpAccessBuf.length() > 0 )
		{
			queryBufDelete.append(" and (");
			queryBufDelete.append(tmpAccessBuf);
			queryBufDelete.append(")");
			
		}
		queryBufDelete.append(")");
		
		stmt2  = connection.createStatement();
		
		// Log the query
		if( sqlLogger.isInfoEnabled())
			sqlLogger.info(queryBufDelete.toString());
			
		startTime = System.currentTimeMillis();
		int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete.toString());
		endTime = System.currentTimeMillis();
		timeTaken = endTime - startTime;

		if (sqlLogger.isInfoEnabled()) {                   
            Object params[] = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };                    
            SKDAppService.logDebugStatementForInfo(sqlLogger,"resdelete", params); 
        }


		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
		
		stmt2.close();
		stmt2 = null;
		connection.commit();
		
		// Resource use is rebuilt for TOOLITEM from the resource set left by the three steps, then
		// committed.
		SKDAppService.populateResourceUse(connection, userInfo, projectId, sqlLogger, "TOOLITEM");
		connection.commit();
			}//end if
		}//end try 
		catch(Exception ex){
			// Rollback reaches only work since the last commit; its own failure is ignored so the
			// original exception is the one reported.
			try{
				if( connection!= null)
				{
					connection.rollback();
				}
			}catch(Exception e){}
			
			throw new SchedulerException(	"failedtopopulateresources",ex);
			
		}
		finally{
			
			try{
				if( stmt != null)
					stmt.close();
			}
			catch(Exception e){
				
			}
			
			try{
				if( stmt2 != null)
					stmt2.close();
			}
			catch(Exception e){
				
			}
			
			try{
				if( stmt1 != null)
					stmt1.close();
			}
			catch(Exception e){
				
			}
			
			// The connection is released by key once all three statements have been closed.
			if( connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	public void populateResourcePropertyDetails() throws SchedulerException {

	}
	
	/**
	 * Walks the project's SKDJOBTOOL rows from index 0 until getMbo returns null, wrapping each
	 * whereclause in parentheses and joining with OR; e.g. "itemnum='A'" and "itemnum like 'B%'"
	 * give "(itemnum='A') or (itemnum like 'B%')", and no rows give "".
	 */
	private String getRotatingToolQuery(MboRemote projectMbo)
	throws Exception
	{
		StringBuffer qryBuffer = new StringBuffer();
		MboSetRemote  resQuerySet = projectMbo.getMboSet("SKDJOBTOOL");
		resQuerySet.reset();
		int j = 0;
		MboRemote query = resQuerySet.getMbo(j);
		while(query != null)
		{
			query = resQuerySet.getMbo(j);
			if( query == null)
				break;
			String whereClause = query.getString("whereclause");
			
			if( j > 0) 
				qryBuffer.append(" or ");
			
			qryBuffer.append("(");
			qryBuffer.append(whereClause);
			qryBuffer.append(")");
			j++;	
		}
		
		return qryBuffer.toString();
	}
	
	/**
	 * Counts the rows of a select shaped like the insert in populateResources without writing; its
	 * job-plan branch does not exclude existing resources and its query branch uses only the
	 * caller's queries, without the access clause. Returns 0 when the USEWITH check fails.
	 */
	@SuppressWarnings("resource")
	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException {
			DBManager dbManager = null;
			Connection connection = null;
			
			Statement stmt1 = null;
			int count = 0;
			
			ResultSet rs = null;
			UserInfo userInfo = getUserInfo();
			
			try{ 
					String useWith = getProjectMbo().getString("USEWITH");
					if( useWith != null && (useWith.equals("SCHEDULER") || useWith.equals("SCHEDACM"))){
						
						MXServer mxServer = MXServer.getMXServer();
						
						dbManager = mxServer.getDBManager();
						connection = dbManager.getConnection(userInfo.getConnectionKey());
						
						MXLogger sqlLogger = getSqlLogger();
						
						String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
						
						StringBuilder queryBufCreate = new StringBuilder();
						int dbType =  mxServer.getDBPlatform();
	    				String STRING_CONCATENATION_CHAR = "||";
	    				if(dbType == 2){	    				
	    					STRING_CONCATENATION_CHAR="+";
	    				}
						String objectName = getObjectName();
						
						StringBuffer tmpQueryBuf = new StringBuffer();
						// Same OR-join as in populateResources: queries [A, B] give "(A) or (B)".
						int QueriesListSize = queries.size();
						for(int i = 0 ; i< QueriesListSize; i++){
							if( i > 0)
								tmpQueryBuf.append(" or ");
							
							tmpQueryBuf.append("(");
							tmpQueryBuf.append(queries.get(i));
							tmpQueryBuf.append(")");
						}
						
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
						queryBufCreate.append("from jobtool jt ,skdpmforecastjp skdjp,toolitem t ");
						queryBufCreate.append(" where jt.jpnum =skdjp.jpnum and ");
						queryBufCreate.append(" ((jt.siteid is null) or (jt.siteid=skdjp.siteid)) and  ((jt.orgid is null) or (jt.orgid=skdjp.orgid))  and skdjp.skdprojectid =");
						queryBufCreate.append(projectId);
						queryBufCreate.append("   and t.rotating=1 and t.itemsetid=jt.itemsetid and t.itemnum=jt.itemnum  ");

						// The query branch is added only when queries exist, so no empty "where (
						// )" is generated.
						if(queries != null && queries.size() > 0 )
						{
							queryBufCreate.append(" union ");
							queryBufCreate.append("(select distinct ('");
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
						
						
						stmt1  = connection.createStatement();
						
						// Log the query
						if( sqlLogger.isInfoEnabled())
							sqlLogger.info(queryBufCreate.toString());
							
						long startTime = System.currentTimeMillis();
						// Rows are counted one by one; UNION has already collapsed ids that both
						// branches produce.
						rs  = stmt1.executeQuery(queryBufCreate.toString());
						while(rs.next()){
							count++;
						}
						long endTime = System.currentTimeMillis();
						long timeTaken = endTime - startTime;
					    
						if (sqlLogger.isInfoEnabled()) {                   
			                Object params[] = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count };                    
			                // Logged under the rescreate key, the same one the insert step uses.
			                SKDAppService.logDebugStatementForInfo(sqlLogger,"rescreate", params); 
			            }

					    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
					    // Commit after the read-only select ends the transaction before the
					    // connection is freed.
					    connection.commit();
					}
			}
			catch(Exception ex){
				throw new SchedulerException(	"failedtopopulateresources",ex);
			}
			finally{
				
				try{
					if( stmt1 != null)
						stmt1.close();
				}
				catch(Exception e){
					
				}
				if( connection != null)
					dbManager.freeConnection(userInfo.getConnectionKey());
			}
			// Stays 0 if the mode check skipped the query.
			return count;
		}
	
}
