/*
 * Creates and refreshes the scheduler's skdresource rows of type ASSET for one scheduling project,
 * and fills in asset details when one resource is loaded. populateResources builds SQL text for
 * the database platform from several inputs: the project record, the user's ASSET security clause,
 * the caller's resource queries and the project's asset queries. It then runs an update and an
 * insert. Unless the project preserves scheduler data, it also runs a delete and a resource-use
 * refresh, committing after each step. loadResourceTool sets the name, default vendor and repair
 * flags on one MXResource from its asset and that asset's location type. Both methods borrow a
 * pooled connection and free it in finally.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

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

import psdi.app.asset.Asset;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

public class CrewAssetResourceDataManager extends AbstractResourceDataManager {

	@Override
	public void loadResource(MXResource resource, String objectName, MXGanttModel ganttModel) throws SchedulerException {
		
	}

	/**
	 * Each entry in queries is a raw where-clause fragment over the asset table. The fragments are
	 * OR-joined, then used both to add matching assets and to shield those assets from the delete.
	 * Any failure rolls back the open transaction and is rethrown as failedtopopulateresources,
	 * but steps already committed stay in place.
	 */
	@Override
	public void populateResources(ArrayList<String> queries) throws SchedulerException {
				
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		String useWith = null;

		MXLogger sqlLogger = getSqlLogger();
					
		Statement stmt1 = null;
		Statement stmt2 = null;
		
		try
		{
			// The project's unique id, as text, is spliced into every statement below as the
			// skdprojectid value.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();	    	
			
			// When true, the delete and the populateResourceUse call are skipped, so existing
			// ASSET rows are only updated or added.
			boolean preserveSkdData = 
				getProjectMbo().getBoolean("preserveskddata");
							
			// ======================================================================
			//	Only populate resource entries for projects with useWith = CGRPASSIGN 
			// ======================================================================
			useWith = getProjectMbo().getString("USEWITH");
			
			// A null USEWITH does not return here; only a non-null value other than CGRPASSIGN
			// leaves, before any connection is taken.
			if ( useWith != null && !useWith.equals("CGRPASSIGN") )
				return;
			
			MXServer mxServer = MXServer.getMXServer();

			int  dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// The connection is freed in finally under the same userInfo connection key.
			connection = dbManager.getConnection(userInfo.getConnectionKey()); 

			String STRING_CONCATENATION_CHAR = "||" ;
			
			// platform 2 uses SQL Server syntax
			if (dbType==2)
				STRING_CONCATENATION_CHAR = "+";
				
			//============================================================================		
			//  Get the user's security where clause for the Asset entity
			//============================================================================
			
			MboSetRemote msrAsset = mxServer.getMboSet("ASSET", userInfo);
			// The complete where clause the ASSET set applies for this user; it may be empty, and
			// it only limits the query-based union branch.
			String allAssetsAccessWhere = msrAsset.getCompleteWhere();

			// ======================================================================
			// CHECK IF ACCESS VIA ORG NEEDS TO BE CHECKED
			// ======================================================================
			String skdOrgid = getProjectMbo().getString("orgid");

			String woOrgQuery = null;

			// A null or blank orgid leaves woOrgQuery null and adds no org restriction; orgid O1
			// gives " and wl.orgid = 'O1'".
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {

				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				woOrgQuery = " and wl.orgid = " + skdOrgid; // restrict

			}
			
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			
			// The trailing " and " is added only when queries exist, which is also the only case
			// where tmpAccessBuf is used.
			if (allAssetsAccessWhere.trim().length() > 0)
			{				
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allAssetsAccessWhere);
				tmpAccessBuf.append(") ");
				
				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
				
			}
			
			int toolQueriesListSize =  queries.size();
			
			// With no security clause and no queries, the always-false " 1=2 " makes the delete's
			// asset check match nothing.
			if( (allAssetsAccessWhere.trim().length() == 0)  && (toolQueriesListSize == 0) )
			{				
				tmpQueryBuf.append(" 1=2 ");	
			}
			else
			{				
				// For two queries q1 and q2 this builds "(q1) or (q2)"; with no queries and a
				// non-empty security clause it stays empty.
				for (int i = 0; i < toolQueriesListSize; i++)
				{
					if (i > 0)
						tmpQueryBuf.append(" or ");

					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			
			// An empty result adds no asset filter to the crew-tool select, and "1=1" lets every
			// asset through.
			String assetQuery = getAssetQuery(getProjectMbo());
						
			// The combined query text goes through SqlFormat once, and the same result feeds both
			// the insert's union and the delete.
			tmpQueryBuf = new StringBuffer(new SqlFormat(tmpQueryBuf.toString()).format());
	
		    StringBuffer queryBufCreate = new StringBuffer();

		    // SQL Server branch: columns use the "alias = expression" form and strings are joined
		    // with "+".
		    if (dbType == 2) {
		    	 queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
		         // The resource id is assetnum_siteid_orgid, so asset P100 at site S1 in org O1
		         // gets id P100_S1_O1.
		         queryBufCreate.append("(select id  = (");
		         queryBufCreate.append("c.assetnum");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("'_'");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("c.siteid");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("'_'");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("c.orgid");
		         queryBufCreate.append("),  0, name =  c.description, ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" , objectid = c.assetuid , 'ASSET', 'ASSET', objrowstamp  = c.rowstamp   ");
		         queryBufCreate.append("from amcrewtoolsq wl, amcrewtool at, asset c ");

		         queryBufCreate.append(" where ");
		         // Only crew tool lines that point at an asset and have no item number count as
		         // asset resources.
		         queryBufCreate.append(" wl.amcrew= at.amcrew and wl.toolseq= at.toolseq and at.assetnum = c.assetnum and at.itemnum is null ");
		         // Crews are limited to those appearing as AMCREW activities of this project.
		         queryBufCreate.append(" and wl.amcrew in (select am.amcrew from ");
		         queryBufCreate.append(" amcrew ");
		         queryBufCreate.append(" am, skdactivity act ");
		         queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = 'AMCREW' and act.skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" ) ");

		         // RESTRICT FOR AN ORG-ID SECURITY
		         if (woOrgQuery != null) {
		             queryBufCreate.append(woOrgQuery);
		         }

		         // Tool lines must also belong to an org of one of those project crews.
		         queryBufCreate.append(" and wl.orgid in (select am.orgid from ");
		         queryBufCreate.append(" amcrew ");
		         queryBufCreate.append(" am, skdactivity act ");
		         queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = 'AMCREW' and act.skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" ) ");

		         // AVOID ALREADY EXISTING RESOURCE BEING REPOPULATED AGAIN
		         queryBufCreate.append(" and c.assetuid not in (select objectid from skdresource where skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" and objectname in ('TOOLITEM', 'ASSET') and refobjname = 'ASSET' ) ");

		         if ( assetQuery.trim().length() > 0 ) {
		              queryBufCreate.append(" and at.assetnum in (select assetnum from  asset where ( ");
		              queryBufCreate.append(assetQuery);
		              queryBufCreate.append(") )");
		         }

		       
		         // Grouping collapses an asset that appears on several crews or tool lines into
		         // one inserted row.
		         queryBufCreate.append("group by c.assetnum, c.orgid, c.siteid, c.description, c.assetuid, c.rowstamp) ");
		        			
		         
		         // ADD THE ASSETS MATCHING THE RESOURCE QUERIES
		         
				if (queries.size() > 0) {

					// The second select adds assets that pass the user's security clause and any
					// resource query, again skipping ones already present; union drops rows
					// duplicated between the two selects.
					queryBufCreate.append(" union ");

					queryBufCreate.append("(select id = (");
					queryBufCreate.append("assetnum");
					queryBufCreate.append(STRING_CONCATENATION_CHAR + "'_'");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("siteid");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("'_'");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("orgid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=assetuid, 'ASSET', 'ASSET', objrowstamp=rowstamp from asset ");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					queryBufCreate.append("and assetuid not in ((select objectid from skdresource where skdprojectid = ");
		            queryBufCreate.append(projectId);
		            queryBufCreate.append(" and objectname in( 'TOOLITEM', 'ASSET') and refobjname = 'ASSET'  ");
		            queryBufCreate.append(")) ");
					queryBufCreate.append(")");

				}
		       
		    } else
		    {
		    	 // Non-SQL Server branch: columns use "expression as alias", strings are joined
		    	 // with "||", and the query-based select is wrapped in a derived table.
		    	 queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
		         queryBufCreate.append("(select (");
		         queryBufCreate.append("c.assetnum");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("'_' ");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("c.siteid");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("'_'");
		         queryBufCreate.append(STRING_CONCATENATION_CHAR);
		         queryBufCreate.append("c.orgid) as id"); 
		         queryBufCreate.append(",0, c.description as name, " + projectId + ",c.assetuid as objectid,'ASSET', 'ASSET', c.rowstamp as objrowstamp ");
		         queryBufCreate.append("from amcrewtoolsq wl, amcrewtool at, asset c ");
		         queryBufCreate.append("where ");
		         queryBufCreate.append(" wl.amcrew= at.amcrew and wl.toolseq= at.toolseq and wl.orgid=at.orgid and at.assetnum = c.assetnum  and at.itemnum is null");
		         queryBufCreate.append(" and wl.amcrew in (select am.amcrew from ");
		         queryBufCreate.append(" amcrew ");
		         queryBufCreate.append(" am, skdactivity act ");
		         queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = 'AMCREW' and act.skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" ) ");

		         // RESTRICT FOR AN ORG-ID SECURITY
		         if (woOrgQuery != null) { 
		             queryBufCreate.append(woOrgQuery);
		         }

		         queryBufCreate.append(" and wl.orgid in (select am.orgid from ");
		         queryBufCreate.append(" amcrew ");
		         queryBufCreate.append(" am, skdactivity act ");
		         queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = 'AMCREW' and act.skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" ) ");

		         // AVOID ALREADY EXISTING RESOURCE BEING REPOPULATED AGAIN
		         queryBufCreate.append("and c.assetuid not in (select objectid from skdresource where skdprojectid = ");
		         queryBufCreate.append(projectId);
		         queryBufCreate.append(" and objectname in ('TOOLITEM', 'ASSET')and refobjname = 'ASSET' ) ");

		         if ( assetQuery.trim().length() > 0 ) {
		              queryBufCreate.append(" and at.assetnum in (select assetnum from  asset where ( ");
		              queryBufCreate.append(assetQuery);
		              queryBufCreate.append(") )");
		         }
		         
		       
		         queryBufCreate.append("group by c.assetnum, c.orgid, c.siteid, c.description, c.assetuid, c.rowstamp) ");

		         // ADD THE ASSETS MATCHING THE RESOURCE QUERIES
		         
				if (queries.size() > 0) {

					queryBufCreate.append(" union ");
					// The outer select over the derived table keeps the same column list as the
					// insert target.
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ( ");					
					queryBufCreate.append("assetnum");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("'_'");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("siteid");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("'_'");
					queryBufCreate.append(STRING_CONCATENATION_CHAR);
					queryBufCreate.append("orgid");
					queryBufCreate.append(") as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, assetuid as objectid, 'ASSET' as objectname, 'ASSET' as refobjname, rowstamp as objrowstamp from asset ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					queryBufCreate.append("and assetuid not in ((select objectid from skdresource where skdprojectid = ");
		            queryBufCreate.append(projectId);
		            queryBufCreate.append(" and objectname in ('TOOLITEM', 'ASSET') and refobjname = 'ASSET'  ");
		            queryBufCreate.append(")) ");
					
					queryBufCreate.append("))"); 
					queryBufCreate.append(")"); 
				
				}
		       		
		    }

           long startTime,endTime,timeTaken;

           StringBuffer queryBufChange = new StringBuffer();

           // UPDATE THE SKDRESOURCE MODIFIED ROW WITH CHANGES TO THE ASSET RECORD
            // -----------------------------------------------------------------------------------

            if ( dbType == 2 ){
         	  queryBufChange.append("update skdresource ");
         	  queryBufChange.append(" set objrowstamp = asset.rowstamp, name=  asset.description ");
         	  queryBufChange.append(" from skdresource inner join asset  on skdresource.objectid = asset.assetuid ");
         	  queryBufChange.append("where skdprojectid = ");
         	  queryBufChange.append(projectId);
         	  // Rows flagged as modified keep their stored name and stamp; only rows whose stamp
         	  // differs from the asset's current rowstamp are refreshed.
         	  queryBufChange.append(" and objectname = 'ASSET'  and (modified is null or modified = 0)");
         	  queryBufChange.append(" and skdresource.objrowstamp not in (select rowstamp from asset where assetuid = skdresource.objectid)");
            }else{
         	   queryBufChange.append("update skdresource y1 ");
         	   queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from asset where assetuid = y1.objectid) ");
         	   queryBufChange.append("where skdprojectid = ");
         	   queryBufChange.append(projectId);
         	   queryBufChange.append(" and objectname = 'ASSET'  and (modified is null or modified = 0)");
         	   queryBufChange.append(" and y1.objrowstamp not in (select rowstamp from asset where assetuid = y1.objectid)");
            }

            // The refresh runs and commits before the insert, so it only touches rows that existed
            // before this call.
            stmt = connection.createStatement();
            if (sqlLogger.isInfoEnabled())
                sqlLogger.info(queryBufChange.toString());

            startTime = System.currentTimeMillis();

            int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;

            if (sqlLogger.isInfoEnabled())
            {
                // The log parameters are user, session id, project, elapsed milliseconds and
                // affected row count; the create and delete steps use the same order.
                Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate", params);
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
            stmt.close();
            stmt = null;
            
            connection.commit();

            
            stmt1 = connection.createStatement();
		    if (sqlLogger.isInfoEnabled())
		        sqlLogger.info(queryBufCreate.toString());

		    startTime = System.currentTimeMillis();

			// The insert is committed on its own, so a failure in the later delete leaves the new
			// rows in place.
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled())
			{
				Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			stmt1.close();
			stmt1 = null;
	        connection.commit();
	        
		
			// Stale ASSET rows are removed only when the project does not preserve scheduler data.
			if ( !preserveSkdData ) {

                StringBuffer queryBufDelete = new StringBuffer();

                queryBufDelete.append("delete from skdresource ");
                queryBufDelete.append("where skdprojectid = ");
                queryBufDelete.append(projectId);
                queryBufDelete.append(" and objectname = 'ASSET' ");

                // A row is deleted only when three things hold. No tool line of a project crew in
                // those orgs still names its asset, skdresourceuse has no use of it in this
                // project, and no asset with its uid matches the resource queries.
                queryBufDelete.append("and not exists ( ");

                queryBufDelete.append(" select wl.amcrewtoolid from amcrewtool wl where wl.amcrew in (select amcrew from ");
                queryBufDelete.append(" amcrew ");
                queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
                queryBufDelete.append(" where skdprojectid = ");
                queryBufDelete.append(projectId);
                queryBufDelete.append(" and objectname = 'AMCREW')) ");
                queryBufDelete.append(" and wl.orgid in (select orgid from amcrew ");
                queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
                queryBufDelete.append(" where skdprojectid = ");
                queryBufDelete.append(projectId);
                queryBufDelete.append(" and objectname = 'AMCREW')) ");
                

                // RESTRICT FOR AN ORG-ID SECURITY
                if (woOrgQuery != null) { 
                	queryBufDelete.append(woOrgQuery);
                }

	            queryBufDelete.append(" and wl.assetnum in (select assetnum from asset where assetuid in (select objectid from skdresource ");
	            queryBufDelete.append(" where skdprojectid = ");
	            queryBufDelete.append(projectId);
	            queryBufDelete.append(" and objectname = 'ASSET') and orgid = wl.orgid and assetuid = skdresource.objectid) ) ");
	            	            
	            queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
	            queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
	            queryBufDelete.append(" and skdprojectid =  "+projectId);
	            // This last check means a row survives while its asset still exists and satisfies
	            // the queries. With empty query text it survives whenever the asset exists, and
	            // with " 1=2 " it never survives this check.
	            queryBufDelete.append(" ) and not exists (select assetuid from asset where ");
	            queryBufDelete.append(" assetuid = skdresource.objectid ");
   		        queryBufDelete.append(""); 
                		
                if ( tmpQueryBuf.length() > 0 ) {
                     queryBufDelete.append(" and (");
                     queryBufDelete.append(tmpQueryBuf);
                     queryBufDelete.append(")");
                }
                
                queryBufDelete.append(")");
    

                stmt2 = connection.createStatement();
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(queryBufDelete.toString());

                startTime = System.currentTimeMillis();

                int noOfRecordsDeleted = 
				stmt2.executeUpdate(queryBufDelete.toString());
                endTime = System.currentTimeMillis();
                timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled())
                {
                    Object [] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
                    SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete", params);
                }

                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
                stmt2.close();
                stmt2 = null;
                connection.commit();
                // Resource-use rows for ASSET are rebuilt only after the delete has been
                // committed, then committed again.
                SKDAppService.populateResourceUse(connection, userInfo, projectId, sqlLogger,"ASSET");

				connection.commit();

			} 
		
		}
		catch (Exception ex)
		{
			// A failing rollback is ignored so the original cause is what reaches the caller.
			try
			{
				if (connection!=null) connection.rollback();
			}
			catch (Exception ex2)
			{
			}
			throw new SchedulerException("failedtopopulateresources", ex);
		}
		finally
		{			
			// Each close has its own try, so one failure cannot stop the others or the release of
			// the connection.
			try { if (stmt!=null) stmt.close(); } catch (Exception ex2) { }
			try { if (stmt1!=null) stmt1.close(); } catch (Exception ex2) { }
			try { if (stmt2!=null) stmt2.close(); } catch (Exception ex2) { }
			if (connection!=null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
				
	}
	    
	
	/**
	 * Builds an OR-joined where clause from the whereclause values of the project's SKDASSTNULLQRY
	 * set. It returns "1=1" when SKDASSETQUERY has rows but SKDASSTNULLQRY has none, and "" when
	 * both are empty.
	 */
	private String getAssetQuery(MboRemote projectMbo) throws Exception
	{
		StringBuffer qryBuffer = new StringBuffer();
		MboSetRemote resQuerySet = projectMbo.getMboSet("SKDASSTNULLQRY");
		// The set is reset so getMbo reads its rows afresh before they are walked by index.
		resQuerySet.reset();

		MboSetRemote resourceSet = projectMbo.getMboSet("SKDASSETQUERY");		
		
		if( !resourceSet.isEmpty()  && resQuerySet.isEmpty() ) {
			
			return "1=1";
			
		}
		
		int j = 0;

		// Rows are read by position until getMbo returns null, giving "(w1) or (w2)" for two rows.
		MboRemote query = resQuerySet.getMbo(j);

		while (query != null) {

			query = resQuerySet.getMbo(j);

			if (query == null)
				break;
			
			String whereClause = query.getString("whereclause");

			//======================================================================
			// ADD THE RESOURCE QUERIES TO THE OVERALL QUERY STRING
			//======================================================================
			
			if (j > 0) {     	    	
				qryBuffer.append(" or ");
			}
			qryBuffer.append("(");			
			qryBuffer.append(whereClause);
			qryBuffer.append(")");
			j++;
		}
		return qryBuffer.toString();
	}
	
	/**
	 * Fills properties of one resource from its asset record. For ASSET references it sets the
	 * name, the default vendors, REPAIR and REPAIRLOC. If the project cannot be found, or has no
	 * calendar, it returns after setting only the name.
	 */
	@Override
	public void loadResourceTool(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException {


		Statement stmt = null;
		StringBuffer queryBufCreate1 = null;
		ResultSet rs = null;
		UserInfo ui = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo= getUserInfo(); 
		
		
		try
		{					
			// The mbo's user info supplies the connection key below and the language for the error
			// message.
			if (mboObject != null)
				ui = mboObject.getUserInfo();
			
			String refObjName =(String) resource.getProperty("_REFOBJECTNAME");
			if ("ASSET".equalsIgnoreCase(refObjName)){
			String desc = mboObject.getString("description");
			// With bidirectional text support on, the description gets bidi attributes for the
			// user's language before it becomes the resource name.
			if (BidiUtils.isBidiEnabled())
				desc = BidiUtils.applyBidiAttributes("ASSET", "DESCRIPTION", desc, getUserInfo().getLangCode());
			resource.setName(desc); 
			}
			
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

      		MXServer mxServer = MXServer.getMXServer();
            dbManager  = mxServer.getDBManager();
            connection = dbManager.getConnection(ui.getConnectionKey()); 
            
            MboSetRemote projectSetRemote = mxServer.getMboSet("SKDPROJECT",getUserInfo());

			// The unique id goes through a String into an int, so it must fit the int range or
			// parsing throws into the catch below.
			MboRemote projectMbo = projectSetRemote.getMboForUniqueId(new Integer(projectId).intValue());
			
			if ( projectMbo == null ) {
				return;
			}

			// A project without a calendar number gets no vendor or repair data.
			if ( projectMbo.isNull("calnum") ) {
				return;
			}

			long assetId = mboObject.getUniqueIDValue();
			
			if ("ASSET".equalsIgnoreCase(refObjName)) {
				
				// mboObject must be an Asset here, since setDefaultVendor casts it.
				setDefaultVendor(resource, mboObject);
				
				boolean repair = false;
		        
				// REPAIRLOC starts false and becomes true once any matching location has the
				// REPAIR type.
				resource.setProperty("REPAIRLOC", Boolean.FALSE);
				
				queryBufCreate1 = new StringBuffer();

				// Joins the asset to its location within the same site to read the location type.
				queryBufCreate1.append(" select  l.type as loctype from  asset a, locations l ");
				queryBufCreate1.append(" where a.assetuid = "
						+ assetId+" and a.location=l.location and a.siteid = l.siteid ");
				
				stmt  = connection.createStatement();
				rs = stmt.executeQuery(queryBufCreate1.toString());

				String locType = "";

				while ( rs.next() ) {

					locType = rs.getString("loctype");
					
					//getting translated value of the domain value stored in DB
					//in case of multi language scenario locType is translatable
					String locTypeStr = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalStringNoException("LOCTYPE", locType, mboObject);					
					
					// The comparison uses the internal domain value, so a translated label still
					// counts as REPAIR.
					if (locTypeStr.equalsIgnoreCase("REPAIR")) {
						repair = true;
						resource.setProperty("REPAIRLOC", Boolean.TRUE);
					}
				}
								
				// REPAIR mirrors REPAIRLOC but is always set, false when the query returns no
				// rows.
				resource.setProperty("REPAIR", repair);
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}
		
		} catch (Exception ex) {

			// Every failure is reported as failedtoloadresource with the object name, wrapped for
			// bidi display when enabled and user info is known.
			Object[] params = {objectName};
			
				if (BidiUtils.isBidiEnabled() && ui != null){
					params[0] = BidiUtils.buildAndPush("", "", (String) params[0] , ui.getLangCode());
				}
				throw new SchedulerException(
				"failedtoloadresource", params, ex);
		}
		finally{
			try {
				if (rs!=null) rs.close();
				if (stmt!=null) stmt.close();
			} catch (Exception ex2) {}
			// The connection is released under the key from getUserInfo.
			if (connection!=null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Copies the asset's vendor into both the _DEFAULTVENDOR and DEFAULTVENDOR properties.
	 */
	private void setDefaultVendor(MXResource resource, MboRemote mboObject) throws Exception {
		String vendor = ((Asset) mboObject).getString("vendor");
		resource.setProperty("_DEFAULTVENDOR", vendor);
		resource.setProperty("DEFAULTVENDOR", vendor);
	}

 }
