/*
 * Fills the scheduler's skdresource table with CRAFT resources for a PM-forecast schedule, and
 * counts the rows such a fill would add. populateResources builds SQL text by hand and runs it in
 * a fixed order, committing after each step. First an update refreshes existing unmodified craft
 * rows. Then an insert adds crafts used by active job plan labor of the schedule's forecast job
 * plans, plus crafts picked by caller-supplied where clauses. Last, unless the schedule preserves
 * its data, it deletes stale rows and rebuilds resource use. resourceRecordCount runs the same
 * select without inserting, and both methods do nothing unless populate() allows the schedule's
 * USEWITH value.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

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
 * This class contains the PM specific logic to populate the resource table
 * 
 * 
 */
public class PMResourceDataManager extends AbstractResourceDataManager {

	/**
	 * whether craft resources are populated for the schedule's USEWITH value
	 * 
	 */
	@Override
	public boolean populate() {

		try {
			String useWith = (getProjectMbo().getString("USEWITH"));

			// The match is exact and case-sensitive, so a null USEWITH or any other value returns
			// false and makes populateResources and resourceRecordCount skip all database work.
			if (useWith != null
					&& (useWith.equals("SCHEDULER") || useWith
							.equals("SCHEDACM")))
				return true;
			else
				return false;
		} catch (Exception e) {

			// Any failure reading the project record counts as "do not populate" and is never
			// passed to the caller.
			return false;
		}
	}

	/**
	 * When populating resource records for pm type of schedule, PM jobplans
	 * have by default craft listed in them.
	 * 
	 * @param queries
	 * @throws SchedulerException
	 */
	public void populateResources(ArrayList<String> queries)
			throws SchedulerException {

		// These locals start as null so the finally block closes and frees only what was actually
		// opened.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;

		try {

			// The project's unique id goes as a plain number into every statement built below, so
			// it is never quoted.
			String projectId = (new Long(getProjectMbo().getUniqueIDValue()))
					.toString();

			boolean preserveSkdData = getProjectMbo()
					.getBoolean("preserveskddata");
			String useWith = (getProjectMbo().getString("USEWITH"));

			// The early return happens before a connection is taken, so the finally block finds a
			// null connection and frees nothing.
			if (!populate())
				return;

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// The connection is checked out under the user's connection key, and the finally block
			// gives it back with freeConnection on that same key.
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			// The CRAFT set's complete where clause is ANDed with the caller's queries in the
			// second union branch, so only crafts that pass both are added.
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();


			
			/** to filter the joblabor table
	    	 *  and craft table on the orgid field of the schedule
	    	 */
			String skdOrgid = getProjectMbo().getString("orgid");
			String jpOrgQuery = null;
			String craftOrgQuery = null;


			// empty string means - " all organizations "
			if (skdOrgid!= null && skdOrgid.trim().length() >0 ) {
				// The org id is escaped by SqlFormat.getSQLString before being quoted, so an org X
				// yields the filters " and jl.orgid = 'X'" and " and craft.orgid = 'X'"; a blank
				// org leaves both null and no org filter is added.
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				jpOrgQuery = " and jl.orgid = " + skdOrgid;
				craftOrgQuery = " and craft.orgid = " + skdOrgid;	
			}

			// tmpAccessBuf holds the access clause plus a trailing " and " when queries follow,
			// and tmpQueryBuf holds the queries ORed together. With access clause W and queries
			// craft='A' and craft='B', the branch filter reads "( (W)  and ((craft='A') or
			// (craft='B') ))".
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();

			// construct the complete where clause

			if (allCraftsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(").append(allCraftsAccessWhere).append(
						") ");
				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
			}

			int craftQueriesListSize = queries.size();

			// With neither an access clause nor queries, " 1=2 " makes any filter built from
			// tmpQueryBuf match nothing.
			if ((allCraftsAccessWhere.trim().length() == 0)
					&& (craftQueriesListSize == 0)) {
					tmpQueryBuf.append(" 1=2 ");
			} else
				for (int i = 0; i < craftQueriesListSize; i++) {
					if (i > 0)
						tmpQueryBuf.append(" or ");
					tmpQueryBuf.append("(").append(queries.get(i)).append(")");
				}

			// format the where clause through SqlFormat
			tmpQueryBuf = new StringBuffer(new SqlFormat(tmpQueryBuf.toString())
					.format());
			
			// construct the JPstatus Check
			StringBuffer buf = new StringBuffer();
			
			Translate translate = MXServer.getMXServer().getMaximoDD()
					.getTranslator();

			// The internal ACTIVE value is turned into its external JOBPLANSTATUS values, so job
			// plans whose status is any of them qualify. The result sits inside "in (...)", so it
			// must be a comma-separated list of SQL literals.
			String jpStatusInternal = "ACTIVE";
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
			buf.append("jp.status in (").append(jpStatusList).append(")");


			
			StringBuffer queryBufCreate = new StringBuffer();

			// different SQL syntax per database platform
			
			if (dbType == 2) {

				// The inserted columns are id, initialized, name, skdprojectid, objectid,
				// objectname, refobjname, objrowstamp, and every select branch must give values in
				// this order. An id is objectName, craft and orgid joined by underscores, for
				// example objectName P, craft ELECT and org O1 give "P_ELECT_O1".
				queryBufCreate
				.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("(");

				// new craft from the job plans of the schedule
				queryBufCreate.append("select ")
				.append(
				"id  = ('");
				// Platform code 2 uses "alias = expression" columns and '+' for string joining.
				queryBufCreate.append(objectName).append(
				"'+ '_'  + c.craft + '_' + c.orgid), ")
				.append(" 0, ").append("name =  c.description, ")
				.append(projectId).append(" , objectid = c.craftid , ")
				.append("'CRAFT', 'CRAFT', ").append("objrowstamp  = c.rowstamp   ")
				.append("from joblabor jl, craft c ").append(
				"where jl.craft is not null ");
				
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				
				// A labor line qualifies when its job plan is in this schedule's forecast list
				// with the same org and either a null site or the same site, and when its job plan
				// revision has an active status.
				queryBufCreate 
				.append("and jl.jpnum in (select skdjp.jpnum from ")
				.append(" skdpmforecastjp skdjp ")
				.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ")
				.append(projectId).append(" ) ").append(
				"and jl.craft = c.craft and jl.orgid = c.orgid ")
				.append(
				" and jl.jpnum in (select jpnum from jobplan jp " +
				"where jl.jpnum  = jp.jpnum " +
				"and jl.pluscjprevnum = jp.pluscrevnum and ")
				.append(buf).append(")");

				// The not-in guard skips crafts already stored for this project, so a rerun adds
				// no duplicates. The group by collapses the many labor lines that share one craft
				// into a single row.
				queryBufCreate.append(" and c.craftid not in ")
				.append(
						"(select objectid from skdresource where skdprojectid = ")
						.append(projectId).append(
						" and objectname = 'CRAFT') ")
						.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");

				// The second branch adds crafts picked by the caller's queries even when no job
				// plan uses them. The union drops rows that both branches return.
				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ").append("(").append(
					"select ")
					.append(
					"id = ('");
					queryBufCreate.append(objectName).append("_' + craft + '_' + orgid), ")

					.append("0, ")
					.append("name=description, ")
					.append(projectId).append(", ").append("objectid=craftid, ")
					.append("'CRAFT', 'CRAFT', ")
					.append("objrowstamp=rowstamp").append(" from craft")
					.append(" where ( ")
					.append(tmpAccessBuf).append("(").append(tmpQueryBuf).append(" )")
					.append(") ").append(
					"and craftid not in ")
					.append(
					"((select objectid from skdresource where skdprojectid = ")
					.append(projectId).append(" and objectname = 'CRAFT' ")
					.append(")) ").append(")");
				}
			} else {

				// Other platforms use '||' for string joining and "as" aliases, and test forecast,
				// job plan status and existing rows with exists subqueries. The doubled opening
				// parenthesis is closed at the end of this else block.
				queryBufCreate
				.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("( ");
				queryBufCreate.append("(");

				queryBufCreate.append("select ").append("('")
				.append(objectName).append(
				"_' || c.craft || '_' || c.orgid) as id,")
				.append("0, ").append("c.description as name, ")
				.append(projectId).append(",").append(
				"c.craftid as objectid,")
				.append("'CRAFT', 'CRAFT', ").append(
				"c.rowstamp as objrowstamp ")
				.append("from joblabor jl, craft c ").append(
				"where jl.craft is not null ");

				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				
				queryBufCreate 
				.append(" and exists ( select 1 from ")
				.append(" skdpmforecastjp skdjp ")
				.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and skdjp.jpnum = jl.jpnum  ")
				.append(" and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ")
				.append(projectId).append(" ) ")
				.append(" and exists (select 1 from jobplan jp ")
				.append(" where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ")
				.append(buf).append(" ) ")
				.append("and jl.craft = c.craft and jl.orgid = c.orgid ");

				queryBufCreate.append(" and not exists ( select 1 from skdresource  where skdprojectid = ")
				.append(projectId).append(" and objectname = 'CRAFT' and objectid = c.craftid ) ")
				.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");

				// The caller-picked branch is wrapped in a derived table that names each column,
				// so it lines up with the first branch in the union.
				if (queries != null && queries.size() > 0) {

					queryBufCreate.append(" union ");
					queryBufCreate
					.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ").append("(").append(

					"select ").append("('").append(objectName).append("_' || craft || '_' || orgid) as id, ")
					.append("0 as initialized, ").append(
					"description as name, ").append(projectId)
					.append(" as skdprojectid, ").append(
					"craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ").append(
					"where ( ")
					.append(tmpAccessBuf).append("(").append(tmpQueryBuf).append(" )")
					.append(") ");
					// In this branch the caller-picked crafts are also limited to the schedule's
					// org when one is set.
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					
					queryBufCreate.append("and craftid not in ")
					.append("((select objectid from skdresource where skdprojectid = ")
					.append(projectId).append(" and objectname = 'CRAFT' ")
					.append(")) ").append("))").append(")");
				}
				queryBufCreate.append(")");
			}



			// The update runs before the insert, so rows inserted in this call are not rechecked.
			// Rows whose modified flag is set and nonzero keep their edited values, and only rows
			// whose stored rowstamp differs from the craft's current rowstamp are touched.
			StringBuffer queryBufChange = new StringBuffer();
			
			// refresh name and rowstamp of resources whose craft has changed
			
			if (dbType == 2) {
				
				// Platform code 2 joins skdresource to craft with UPDATE ... FROM to copy the
				// rowstamp and description.
				queryBufChange.append("update skdresource ");
				queryBufChange
				.append(" set objrowstamp = craft.rowstamp, name=  craft.description ");
				queryBufChange
				.append(" from skdresource inner join craft ");
				queryBufChange 
				.append(" on skdresource.objectid = craft.craftid ");
				queryBufChange.append("where skdprojectid = ").append(
				projectId);
				if (useWith != null && useWith.equals("GRPASSIGN"))			
					queryBufChange.append(" and objectname = 'CRAFT'  and refobjname = 'CRAFT' and (modified is null or modified = 0)");
				else
					queryBufChange.append(" and objectname = 'CRAFT'  and (modified is null or modified = 0)");
				
				queryBufChange
				.append(" and skdresource.objrowstamp not in ")	
				.append("(select rowstamp from craft where craftid = skdresource.objectid)");
				
			} else {
				
				// Other platforms set both columns at once from a correlated subquery on the
				// matching craft id.
				queryBufChange.append("update skdresource y1 ");
				queryBufChange
						.append("set (objrowstamp, name) = (select rowstamp, description from craft where craftid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ").append(
						projectId);
				if (useWith != null && useWith.equals("GRPASSIGN"))			
					queryBufChange.append(" and objectname = 'CRAFT'  and refobjname = 'CRAFT' and (modified is null or modified = 0)");
				else
					queryBufChange.append(" and objectname = 'CRAFT'  and (modified is null or modified = 0)");

				queryBufChange
						.append(" and y1.objrowstamp not in ")
						.append(
								"(select rowstamp from craft where craftid = y1.objectid)");
			}
			

			// The steps run in the order update, insert, optional delete, then resource use. Each
			// step is committed on its own, so a later failure rolls back only the step that was
			// running.
			stmt = connection.createStatement();
			
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufChange.toString());
			
			long startTime = System.currentTimeMillis();

			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange
					.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				// The info log takes the user, the session id from ConnUtil.getSPID, the project,
				// the elapsed milliseconds and the row count, keyed "resupdate".
				Object[] params = {userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufChange
							.toString());

			stmt.close();
			// Nulling the statement after closing it stops the finally block from closing it a
			// second time.
			stmt = null;
			connection.commit();

			stmt1 = connection.createStatement();

			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());
			
			startTime = System.currentTimeMillis();

			// The insert reuses the same connection after the update's commit, so it sees the
			// refreshed rows.
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId, timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate.toString());

			stmt1.close();
			stmt1 = null;
			connection.commit();

			// Stale rows are removed, and resource use rebuilt, only when the schedule does not
			// preserve its scheduler data.
			if (!preserveSkdData) {
				StringBuffer queryBufDelete = new StringBuffer();

				queryBufDelete.append("delete from skdresource ");
				queryBufDelete.append("where skdprojectid = ").append(
						projectId).append(" and objectname = 'CRAFT' ");
				// A CRAFT row is deleted only when all three checks hold. No labor line in this
				// schedule's forecast job plans still uses its craft in the same org, no
				// skdresourceuse row of this project references it, and no craft with that id
				// passes the org filter and the caller's queries.
				queryBufDelete
						.append("and not exists ( ")
				
						.append(
								" select jl.joblaborid from joblabor jl where jl.jpnum in (select jpnum from ")
								.append(" skdpmforecastjp skdjp ")
								.append(" where((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdprojectid = ")
						.append(projectId).append(") ");

				if (jpOrgQuery != null)
					queryBufDelete.append(jpOrgQuery);
				queryBufDelete 
				.append(
						" and jl.craft in (select craft from craft where craftid in (select objectid from skdresource ")
								.append(" where skdprojectid = ").append(
										projectId).append(
										" and objectname = 'CRAFT') and orgid = jl.orgid and craftid = skdresource.objectid) ) ");
				queryBufDelete
						.append(
								" and not exists (select objectid from skdresourceuse where ")
						.append(
								" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ")
						.append(" and skdprojectid =  " + projectId).append(
								" )").append(
								" and not exists (select craftid from craft where ")
						.append(" craftid = skdresource.objectid ");

				if (craftOrgQuery != null)
					queryBufDelete.append(craftOrgQuery);

				queryBufDelete.append("");
				// With the " 1=2 " filter built above, this last subquery finds no craft, so
				// deletion then rests only on the labor and resource-use checks.
				if(tmpQueryBuf.length()>0){
					queryBufDelete.append(" and (");
					queryBufDelete.append(tmpQueryBuf);
					queryBufDelete.append(")");
				}
				queryBufDelete.append(")");

				stmt2 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDelete.toString());
				
				startTime = System.currentTimeMillis();

				int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = {userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId, timeTaken,
							noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken, queryBufDelete
								.toString());

				stmt2.close();
				stmt2 = null;
				connection.commit();

				// Populate usage for craft resources
				SKDAppService.populateResourceUse(connection, userInfo,
						projectId, sqlLogger, "CRAFT");
				connection.commit();
			}

		} catch (Exception ex) {
			// Rollback undoes only the step in progress, because earlier steps are already
			// committed. A failed rollback is ignored so that the original error is what gets
			// wrapped and thrown.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception e) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception e) {
			}
			// The connection is given back by key, not by object, and only when one was checked
			// out.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * get the full record count of records which populate the skdresource
	 * table, based on the set criteria
	 * 
	 */
	@Override
	public int resourceRecordCount(ArrayList<String> queries)
			throws SchedulerException {
		// Returns 0 without opening a connection when populate() refuses the schedule.
		if (!populate())
			return 0;

		int count = 0;


		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;

		try {

			String projectId = (new Long(getProjectMbo().getUniqueIDValue()))
					.toString();

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String objectName = getObjectName();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();

		
			/** to filter the joblabor table
	    	 *  and craft table on the orgid field of the schedule
	    	 */
			String skdOrgid = getProjectMbo().getString("orgid");
			String jpOrgQuery = null;
			String craftOrgQuery = null;


			// empty string means - " all organizations "
			if (skdOrgid!= null && skdOrgid.trim().length() >0 ) {
				// The org and caller-query filters are built exactly as in populateResources, so
				// the count matches what that method's insert would select.
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				jpOrgQuery = " and jl.orgid = " + skdOrgid;
				craftOrgQuery = " and craft.orgid = " + skdOrgid;	
			}

			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();

			// construct the complete where clause

			if (allCraftsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(").append(allCraftsAccessWhere).append(
						") ");
				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
			}

			int craftQueriesListSize = queries.size();

			if ((allCraftsAccessWhere.trim().length() == 0)
					&& (craftQueriesListSize == 0)) {
					tmpQueryBuf.append(" 1=2 ");
			} else
				for (int i = 0; i < craftQueriesListSize; i++) {
					if (i > 0)
						tmpQueryBuf.append(" or ");
					tmpQueryBuf.append("(").append(queries.get(i)).append(")");
				}

			// format the where clause through SqlFormat
			tmpQueryBuf = new StringBuffer(new SqlFormat(tmpQueryBuf.toString())
					.format());
			
			// construct the JPstatus Check
			StringBuffer buf = new StringBuffer();

			Translate translate = MXServer.getMXServer().getMaximoDD()
					.getTranslator();

			String jpStatusInternal = "ACTIVE";

			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);

			buf.append("jp.status in (").append(jpStatusList).append(")");



			// The select here mirrors the insert's select without the insert prefix, so the count
			// covers only crafts not yet stored for this project.
			StringBuffer queryBufCreate = new StringBuffer();

			if (dbType == 2) {

				queryBufCreate.append("(");

				// new craft from the job plans of the schedule
				queryBufCreate.append("select ")
				.append(
				"id  = ('");
				queryBufCreate.append(objectName).append(
				"'+ '_'  + c.craft + '_' + c.orgid), ")
				.append(" 0, ").append("name =  c.description, ")
				.append(projectId).append(" , objectid = c.craftid , ")
				.append("'CRAFT', 'CRAFT', ").append("objrowstamp  = c.rowstamp   ")
				.append("from joblabor jl, craft c ").append(
				"where jl.craft is not null ");
				
				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				
				queryBufCreate 
				.append("and jl.jpnum in (select skdjp.jpnum from ")
				.append(" skdpmforecastjp skdjp ")
				.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ")
				.append(projectId).append(" ) ").append(
				"and jl.craft = c.craft and jl.orgid = c.orgid ")
				.append(
				" and jl.jpnum in (select jpnum from jobplan jp " +
				"where jl.jpnum  = jp.jpnum " +
				"and jl.pluscjprevnum = jp.pluscrevnum and ")
				.append(buf).append(")");

				queryBufCreate.append(" and c.craftid not in ")
				.append(
						"(select objectid from skdresource where skdprojectid = ")
						.append(projectId).append(
						" and objectname = 'CRAFT') ")
						.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");

				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ").append("(").append(
					"select ")
					.append(
					"id = ('");
					queryBufCreate.append(objectName).append("_' + craft + '_' + orgid), ")

					.append("0, ")
					.append("name=description, ")
					.append(projectId).append(", ").append("objectid=craftid, ")
					.append("'CRAFT', 'CRAFT', ")
					.append("objrowstamp=rowstamp").append(" from craft")
					.append(" where ( ")
					.append(tmpAccessBuf).append("(").append(tmpQueryBuf).append(" )")
					.append(") ").append(
					"and craftid not in ")
					.append(
					"((select objectid from skdresource where skdprojectid = ")
					.append(projectId).append(" and objectname = 'CRAFT' ")
					.append(")) ").append(")");
				}
			} else {

				queryBufCreate.append("(");

				queryBufCreate.append("select ").append("('")
				.append(objectName).append(
				"_' || c.craft || '_' || c.orgid) as id,")
				.append("0, ").append("c.description as name, ")
				.append(projectId).append(",").append(
				"c.craftid as objectid,")
				.append("'CRAFT', 'CRAFT', ").append(
				"c.rowstamp as objrowstamp ")
				.append("from joblabor jl, craft c ").append(
				"where jl.craft is not null ");

				if (jpOrgQuery != null)
					queryBufCreate.append(jpOrgQuery);
				
				queryBufCreate 
				.append("and jl.jpnum in (select skdjp.jpnum from ")
				.append(" skdpmforecastjp skdjp ")
				.append("where ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ")
				.append(projectId).append(" ) ").append(
				"and jl.craft = c.craft and jl.orgid = c.orgid ")
				.append(
				" and jl.jpnum in (select jpnum from jobplan jp " +
				"where jl.jpnum  = jp.jpnum " +
				"and jl.pluscjprevnum = jp.pluscrevnum and ")
				.append(buf).append(")");

				queryBufCreate.append(" and c.craftid not in ")
				.append("(select objectid from skdresource where skdprojectid = ")
				.append(projectId).append(" and objectname = 'CRAFT') ")
				.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");

				// As in the insert, the caller-picked branch is added only when at least one query
				// was supplied.
				if (queries != null && queries.size() > 0) {

					queryBufCreate.append(" union ");
					queryBufCreate
					.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ").append("(").append(

					"select ").append("('").append(objectName).append("_' || craft || '_' || orgid) as id, ")
					.append("0 as initialized, ").append(
					"description as name, ").append(projectId)
					.append(" as skdprojectid, ").append(
					"craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ").append(
					"where ( ")
					.append(tmpAccessBuf).append("(").append(tmpQueryBuf).append(" )")
					.append(") ");
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					
					queryBufCreate.append("and craftid not in ")
					.append("((select objectid from skdresource where skdprojectid = ")
					.append(projectId).append(" and objectname = 'CRAFT' ")
					.append(")) ").append("))").append(")");
				}
			}

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());
			
			long startTime = System.currentTimeMillis();

			// Rows are counted by stepping through the result set. The union has already removed
			// rows found by both branches, so each craft id is counted once per distinct row.
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());

			while (rs.next()) {
				count++;
			}
			
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId, timeTaken,
						count };
				// The count is logged under the same "rescreate" key that the insert uses.
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate.toString());

		} catch (Exception ex) {
			// No rollback is needed here because this method only reads. The statement and
			// connection are still released in the finally block.
			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}

		return count;

	}

}
