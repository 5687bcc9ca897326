/*
 * Synchronises the scheduler's skdresource rows of type AMCREWT (crew types) with one scheduling
 * project, and counts how many new rows such a sync would add. populateResources builds
 * dialect-specific SQL as strings and runs up to three statements in order, committing after each:
 * an update that refreshes changed rows, an insert of missing crew types, and, unless the project
 * preserves scheduler data, a delete of unreferenced rows followed by a rebuild of resource use.
 * resourceRecordCount reuses the insert's select text to count rows without writing anything. Both
 * methods return early unless populate() passes, and each borrows a pooled connection that its
 * finally block frees.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Project record, user, object name and SQL logger all come from methods inherited from
 * AbstractResourceDataManager; this class adds no fields of its own.
 */
public class PMAMCrewTypeResourceDataManager extends AbstractResourceDataManager {

	/**
	 * Gate used by both public methods: it is true only when the project's USEWITH field is
	 * exactly "SCHEDULER".
	 */
	@Override
	public boolean populate() {
		Boolean ret=true;
		try {
			// Any exception while reading the field is swallowed below and turns into false, so a
			// failing project record silently skips population rather than raising.
			String useWith = getProjectMbo().getString("USEWITH");

			// The comparison is case-sensitive, and a null value fails it; for example,
			// "scheduler" or "GRPASSIGN" both yield false.
			if (useWith == null || !useWith.equals("SCHEDULER")) {
				ret = false;
			}
			
			return ret;
    	 } catch (Exception e) {
    	 }
    	 return false;
	}
	
	/**
	 * populateResources
	 * Populates the SKDResource table with the crew types used by the job labor of the
	 * project's forecast job plans, plus the crew types matching the given queries.
	 */
	@Override
	public void populateResources(ArrayList<String> queries) throws SchedulerException {
		// Returning here means no connection is taken and skdresource is left exactly as it was.
		if(!populate()){
			return;
		}
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		try {
			// The project's unique id as a decimal string; it is concatenated directly into every
			// statement below, e.g. 1234 becomes "skdprojectid = 1234".
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			// Decides whether the delete phase and the resource-use rebuild run at the end; when
			// true, rows are only ever updated or added.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			
			String useWith = getProjectMbo().getString("USEWITH");
			
		      /*
		       * get db type, DBManager and the connection
		       */
			MXServer mxServer = MXServer.getMXServer();
			// dbType picks the SQL dialect: platform 2 gets T-SQL forms (alias = expression, + for
			// concatenation, update ... from join), and every other platform gets ||
			// concatenation, "as" aliases and a row-value set.
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// The same connection key is used in finally to free this connection, so the pair must
			// stay matched.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			/** get the complete whereClause of existing mboset that has the AMCREW tab metadata **/
			MboSetRemote msrCraft = mxServer.getMboSet("AMCREWT", userInfo);
			// The full where clause of the AMCREWT set as this user would load it; it becomes the
			// access filter for query-matched crew types.
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			
			/** apply the security filtering and also filter for the organization used in project,
			 * that is the Scheduler org field of the project.
			 */ 
			String skdOrgid = getProjectMbo().getString("orgid");
			String jpOrgQuery = null;
			String craftOrgQuery = null;
			// The org filters exist only for a non-blank project orgid; the value is escaped with
			// SqlFormat.getSQLString and quoted, so orgid ORG1 gives " and jl.orgid = 'ORG1'" and
			// " and amcrewt.orgid = 'ORG1'".
			if(skdOrgid != null && skdOrgid.trim().length() >0) {
				skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
				jpOrgQuery = " and jl.orgid = "+skdOrgid;
				craftOrgQuery = " and amcrewt.orgid = "+skdOrgid;
			}
			
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			// When there is an access clause, tmpAccessBuf becomes "(clause) " plus a trailing "
			// and " if queries follow, so it can sit directly in front of the parenthesised query
			// group in the insert's second select.
			if(allCraftsAccessWhere.trim().length() >0 ) {
				//the mbo set where clause is available for the craft mbo so we need to append it 
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allCraftsAccessWhere);
				tmpAccessBuf.append(") ");
				if(queries.size() > 0) {
					tmpAccessBuf.append(" and ");
				}
			}
			int craftQueriesListSize = queries.size();
			// " 1=2 " is never true; here it matters for the delete, whose amcrewt subquery then
			// matches no row.
			if(allCraftsAccessWhere.trim().length() == 0 && craftQueriesListSize == 0) {
				//no access restriction and no queries: match nothing
				tmpQueryBuf.append(" 1=2 ");
			}
			else {
				//now append the additional queries if any
				for(int i=0; i<craftQueriesListSize; i++){
					// Queries are ORed with each one in parentheses, so ["a=1", "b=2"] becomes
					// "(a=1) or (b=2)".
					if(i>0){
						tmpQueryBuf.append(" or ");
					}
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			// The combined query text is passed through SqlFormat.format() once, and the formatted
			// text is what every later statement embeds.
			tmpQueryBuf = new StringBuffer((new SqlFormat(tmpQueryBuf.toString())).format());
			StringBuffer buf = new StringBuffer();

			//since the jobplan status is stored internal, need to get its external version to be able to use when 
			//executing query.
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			// Translation gives the external values for the internal ACTIVE job plan status,
			// placed inside "jp.status in (...)" so only job plans whose revision has one of those
			// statuses count.
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);

			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");

			
			//******************************
			//  CREATE NEW CREW TYPE RECORDS
			//******************************
			StringBuffer queryBufCreate = new StringBuffer();
			// platform 2 uses SQL Server syntax
			if(dbType == 2) {
				// Inserted rows get initialized 0, objectname and refobjname AMCREWT, and an id of
				// objectName_type_org; e.g. objectName X, crew type CT1, org ORG1 gives
				// "X_CT1_ORG1".
				queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.amcrewtype + '_' + c.orgid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.amcrewtid , 'AMCREWT', 'AMCREWT', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from joblabor jl, amcrewt c ");
				// First select: crew types named on job labor of the project's forecast job plans,
				// where the labor's site is null or matches the forecast row's site and the org
				// matches too.
				queryBufCreate.append("where jl.amcrewtype is not null ");
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				queryBufCreate.append("and jl.jpnum in (select skdjp.jpnum from " );
				queryBufCreate.append(" skdpmforecastjp skdjp ");
				queryBufCreate.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");	
				// The crew type is joined on both type and org, so the same type code in two orgs
				// yields two separate rows with distinct ids.
				queryBufCreate.append("and jl.amcrewtype = c.amcrewtype and jl.orgid = c.orgid ");
				queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
				queryBufCreate.append(buf);
				queryBufCreate.append(")");
				// Excluding objectids already stored for this project makes a rerun insert only
				// the missing crew types.
				queryBufCreate.append(" and c.amcrewtid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'AMCREWT') ");
				// Grouping collapses many job labor lines that use the same crew type into one
				// row, so one crew type is never inserted twice from this part.
				queryBufCreate.append("group by c.amcrewtype, c.description, c.amcrewtid, c.orgid, c.rowstamp) ");
				// The query-matched part is added only when queries exist; union, unlike union
				// all, drops a crew type found by both parts, so it is inserted once.
				if(queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + amcrewtype + '_' + orgid), 0, name=description, ");
					queryBufCreate.append(projectId);
					// Unaliased columns here refer to amcrewt, the only table in this select.
					queryBufCreate.append(", objectid=amcrewtid, 'AMCREWT', 'AMCREWT', objrowstamp=rowstamp from amcrewt");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					queryBufCreate.append("and amcrewtid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'AMCREWT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");

				}
			}
			else {
				// begin create
				// union #1
				queryBufCreate.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("( ");
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.amcrewtype || '_' || c.orgid) as id,0, c.description as name, ").append(projectId).append(",c.amcrewtid as objectid,'AMCREWT', 'AMCREWT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from joblabor jl, amcrewt c ");
				queryBufCreate.append("where jl.amcrewtype is not null ");
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				queryBufCreate.append("and jl.jpnum in (select skdjp.jpnum from " );
				queryBufCreate.append(" skdpmforecastjp skdjp ");
				queryBufCreate.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");		
				queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
				queryBufCreate.append(buf);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and jl.amcrewtype = c.amcrewtype and jl.orgid = c.orgid ");
				queryBufCreate.append("and c.amcrewtid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'AMCREWT') ");
				queryBufCreate.append("group by c.amcrewtype, c.description, c.amcrewtid, c.orgid, c.rowstamp) ");
				// union #2
				if(queries != null && queries.size() > 0) {					
					queryBufCreate.append(" union ");
					// In this dialect the query-matched rows come from a derived table that names
					// every skdresource column, so both union parts line up column by column.
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					// union #21
					queryBufCreate.append("( ");
					// union #211
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' || amcrewtype || '_' || orgid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, amcrewtid as objectid, 'AMCREWT' as objectname, 'AMCREWT' as refobjname, rowstamp as objrowstamp from amcrewt ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");		
					// In this dialect the query-matched crew types are also limited to the
					// project's org when one is set.
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and amcrewtid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'AMCREWT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
				queryBufCreate.append(")");
			}
			//end create
			
			//**********************************
			//  UPDATE EXISTING CREW TYPE RECORDS
			//**********************************
			StringBuffer queryBufChange = new StringBuffer();
			if(dbType == 2) {
				queryBufChange.append("update skdresource ");
				// Only name and objrowstamp are refreshed; the id and objectid of an existing row
				// never change.
				queryBufChange.append(" set objrowstamp = amcrewt.rowstamp, name=  amcrewt.description ");
				queryBufChange.append(" from skdresource inner join amcrewt  on skdresource.objectid = amcrewt.amcrewtid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				if(useWith != null && useWith.equals("GRPASSIGN")) {
					// Rows with modified null or 0 are the only ones refreshed, so a row flagged
					// as modified keeps its values.
					queryBufChange.append(" and objectname = 'AMCREWT' and refobjname = 'AMCREWT' and (modified is null or modified = 0)");
				}
				else {
					queryBufChange.append(" and objectname = 'AMCREWT'  and (modified is null or modified = 0)");
				}
				// The rowstamp test restricts the update to rows whose crew type record has
				// changed since it was copied.
				queryBufChange.append(" and skdresource.objrowstamp not in (select rowstamp from amcrewt where amcrewtid = skdresource.objectid)");
			}
			else {
				queryBufChange.append("update skdresource y1  ");
				// A correlated subquery supplies both new values at once for each matching y1 row.
				queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from amcrewt where amcrewtid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				if(useWith != null && useWith.equals("GRPASSIGN")) {
					queryBufChange.append(" and objectname = 'AMCREWT' and refobjname = 'AMCREWT' and (modified is null or modified = 0)");
				}
				else {
					queryBufChange.append(" and objectname = 'AMCREWT'  and (modified is null or modified = 0)");
				}
				queryBufChange.append(" and y1.objrowstamp not in (select rowstamp from amcrewt where amcrewtid = y1.objectid)");					
			}

			// Each phase commits on its own, so a failure in a later phase leaves earlier phases
			// in place and the rollback in catch undoes only the failing phase's uncommitted work.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBufChange.toString());
			}
			long startTime = System.currentTimeMillis();
			// The returned row count is logged under the "resupdate" key.
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()){
				// Log parameters are, in order: login user, connection SPID, project id, elapsed
				// milliseconds and affected row count.
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),projectId, timeTaken, noOfRecordsUpdated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate", params);
			}
			// Called even when info logging is off, with the elapsed time and the full SQL text.
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufChange.toString());
			// Nulling after close keeps finally from closing the same statement a second time.
			stmt.close(); stmt=null;
			connection.commit();
			
			//*********************************
			//  INSERT NEW CREW TYPE RECORDS    
			//*********************************
			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			// Inserted rows already carry the current rowstamp, so the next update pass skips them
			// until the crew type changes.
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),projectId, timeTaken, noOfRecordsCreated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufCreate.toString());
			stmt1.close(); stmt1=null;
			connection.commit();
			
			// With preserveskddata set, stale rows are kept and resource use is not rebuilt.
			if(!preserveSkdData) {
				//*********************************
				//  DELETE OLD CREW TYPE RECORDS
				//*********************************
				StringBuffer queryBufDelete = new StringBuffer();
				// A row is deleted only when all three not-exists tests hold: no job labor needs
				// it, no skdresourceuse row for this project points to it, and the crew type is no
				// longer matched by the org and query filters.
				queryBufDelete.append("delete from skdresource ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'AMCREWT' ");
				queryBufDelete.append("and not exists ( ");
	
				// still used records
				queryBufDelete.append(" select jl.joblaborid from joblabor jl where jl.jpnum in (select jpnum from ");
				queryBufDelete.append(" skdpmforecastjp skdjp ");
				queryBufDelete.append(" where((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(") ");				
				if (jpOrgQuery != null)
					queryBufDelete.append(jpOrgQuery);
				queryBufDelete.append(" and jl.amcrewtype in (select amcrewtype from amcrewt where amcrewtid in (select objectid from skdresource ");
				queryBufDelete.append(" where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'AMCREWT') and orgid = jl.orgid and amcrewtid = skdresource.objectid) ) ");

				// keep records that are still referenced by skdresourceuse
				queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
				// Resource-use rows are matched on objectid, objectname and refobjname together,
				// all within this project.
				queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
				queryBufDelete.append(" and skdprojectid =  ").append(projectId);
				// A crew type still matched by the caller's queries survives even if no job labor
				// uses it.
				queryBufDelete.append(" ) and not exists (select amcrewtid from amcrewt where ");
				queryBufDelete.append(" amcrewtid = skdresource.objectid ");
				if (craftOrgQuery != null)
					queryBufDelete.append(craftOrgQuery);
				//now append the queries if any
				queryBufDelete.append("");
				// tmpQueryBuf is empty only when there is an access clause and no queries; the
				// amcrewt check then tests id and org alone and keeps any crew type that still
				// exists in the org.
				if(tmpQueryBuf.length() >0) {
					queryBufDelete.append(" and (");
					queryBufDelete.append(tmpQueryBuf);
					queryBufDelete.append(")");
				}
				queryBufDelete.append(")");
	
				stmt2 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()){
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()){
					Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),projectId, timeTaken, noOfRecordsDeleted};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufDelete.toString());
				stmt2.close(); stmt2=null;
				connection.commit();

				// Resource use for AMCREWT is rebuilt only after the delete has been committed,
				// and it has its own commit.
				SKDAppService.populateResourceUse(connection,userInfo,projectId,sqlLogger,"AMCREWT");
				connection.commit();		
			}
		} catch (Exception e) {
			try {
				// Rollback errors are ignored so that the original exception is the cause inside
				// the SchedulerException.
				if (connection != null) connection.rollback();
			} catch (Exception e1) { }
			throw new SchedulerException("failedtopopulateresources", e);
		} finally {
			// Each close has its own try, so one failure can neither stop the others nor keep the
			// connection from being freed.
			try { 
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			try { 
				if (stmt1 != null) stmt1.close();
			} catch (Exception e) {}
			try { 
				if (stmt2 != null) stmt2.close();
			} catch (Exception e) {}
			// dbManager is always set before the connection is taken, so a non-null connection
			// implies it is safe to call here.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	@Override
	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException {
		// Zero is returned both for non-scheduler projects and when nothing would be added, so
		// callers cannot tell these cases apart.
		if(!populate()){
			return 0;
		}
		int count=0;
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;
		try {
			// Setup matches populateResources: the same project id, org filters, access clause,
			// query group and active job plan status list.
			String projectId = (new Long(getProjectMbo().getUniqueIDValue())).toString();
			
		      /*
		       * get db type, DBManager and the connection
		       */
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String objectName = getObjectName();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			/** get the complete whereClause of existing mboset that has the AMCREW tab metadata **/
			MboSetRemote msrCraft = mxServer.getMboSet("AMCREWT", userInfo);
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			
			/** apply the security filtering and also filter for the organization used in project,
			 * that is the Scheduler org field of the project.
			 */ 
			String skdOrgid = getProjectMbo().getString("orgid");
			String jpOrgQuery = null;
			String craftOrgQuery = null;
			if(skdOrgid != null && skdOrgid.trim().length() >0) {
				skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
				jpOrgQuery = " and jl.orgid = "+skdOrgid;
				craftOrgQuery = " and amcrewt.orgid = "+skdOrgid;
			}

			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			if(allCraftsAccessWhere.trim().length() >0 ) {
				//the mbo set where clause is available for the craft mbo so we need to append it 
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allCraftsAccessWhere);
				tmpAccessBuf.append(") ");
				if(queries.size() > 0) {
					tmpAccessBuf.append(" and ");
				}
			}

			int craftQueriesListSize = queries.size();
			if(allCraftsAccessWhere.trim().length() == 0 && craftQueriesListSize == 0) {
				//no access restriction and no queries: match nothing
				tmpQueryBuf.append(" 1=2 ");
			}
			else {
				//now append the additional queries if any
				for(int i=0; i<craftQueriesListSize; i++){
					if(i>0){
						tmpQueryBuf.append(" or ");
					}
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			tmpQueryBuf = new StringBuffer((new SqlFormat(tmpQueryBuf.toString())).format());
			StringBuffer buf = new StringBuffer();

			//since the jobplan status is stored internal, need to get its external version to be able to use when 
			//executing query.
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);

			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");

			//******************************
			//  SELECT NEW CREW TYPE RECORDS
			//******************************
			StringBuffer queryBufCreate = new StringBuffer();
			// platform 2 uses SQL Server syntax
			if(dbType == 2) {
				// The column list matches populateResources' platform 2 branch line for line; a
				// change to one needs the same change in the other, or the count drifts from what
				// is inserted.
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.amcrewtype + '_' + c.orgid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.amcrewtid, 'AMCREWT', 'AMCREWT', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from joblabor jl, amcrewt c ");
				queryBufCreate.append("where jl.amcrewtype is not null ");
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				queryBufCreate.append("and jl.jpnum in (select skdjp.jpnum from " );
				queryBufCreate.append(" skdpmforecastjp skdjp ");
				queryBufCreate.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");	
				queryBufCreate.append("and jl.amcrewtype = c.amcrewtype and jl.orgid = c.orgid ");
				queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
				queryBufCreate.append(buf);
				queryBufCreate.append(")");
				queryBufCreate.append(" and c.amcrewtid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'AMCREWT') ");
				queryBufCreate.append("group by c.amcrewtype, c.description, c.amcrewtid, c.orgid, c.rowstamp) ");
				if(queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + amcrewtype + '_' + orgid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=amcrewtid, 'AMCREWT', 'AMCREWT', objrowstamp=rowstamp from amcrewt");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					queryBufCreate.append("and amcrewtid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'AMCREWT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");

				}
			}
			else {
				// begin create
				// union #1
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.amcrewtype || '_' || c.orgid) as id,0, c.description as name, ").append(projectId).append(",c.amcrewtid as objectid,'AMCREWT', 'AMCREWT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from joblabor jl, amcrewt c ");
				queryBufCreate.append("where jl.amcrewtype is not null ");
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				queryBufCreate.append("and jl.jpnum in (select skdjp.jpnum from " );
				queryBufCreate.append(" skdpmforecastjp skdjp ");
				queryBufCreate.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");		
				queryBufCreate.append("and jl.amcrewtype = c.amcrewtype and jl.orgid = c.orgid ");
				queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
				queryBufCreate.append(buf);
				queryBufCreate.append(")");
				queryBufCreate.append(" and c.amcrewtid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'AMCREWT') ");
				queryBufCreate.append("group by c.amcrewtype, c.description, c.amcrewtid, c.orgid, c.rowstamp) ");
				// union #2
				if(queries != null && queries.size() > 0) {	
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					// union #21
					queryBufCreate.append("( ");
					// union #211
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' || amcrewtype || '_' || orgid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, amcrewtid as objectid, 'AMCREWT' as objectname, 'AMCREWT' as refobjname, rowstamp as objrowstamp from amcrewt ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");		
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and amcrewtid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'AMCREWT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
			}

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBufCreate.toString());
			}
			long startTime = System.currentTimeMillis();
			// Rows are counted one by one on the client; the result set is not closed itself and
			// is released when stmt is closed in finally, as JDBC closes a statement's current
			// result set.
			ResultSet rs1 = stmt.executeQuery(queryBufCreate.toString());
			while(rs1.next()) {
				count++;
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),projectId, timeTaken, count};
				// The count is logged under the same "rescreate" key as the real insert.
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,projectId,timeTaken,queryBufCreate.toString());

		} catch (Exception e) {
			// Nothing is written here, so the catch neither commits nor rolls back.
			throw new SchedulerException("failedtopopulateresources", e);
		} finally {
			try { 
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
		// The value is the number of distinct crew type rows the union returns, e.g. two job labor
		// lines on one crew type plus a query match on that same type still count as 1.
		return count;
	}

}
