/*
 * Fills a scheduling project's skdresource table with craft rows and labor rows through hand-built
 * SQL. Craft rows come from two sources: the crew labor positions of the project's crew
 * activities, and crafts matched by caller-supplied where-clauses. resourceRecordCount builds the
 * craft select without an insert and only counts the rows it returns. populateResources runs a
 * fixed chain of statements: refresh changed craft rows, insert new crafts, optionally delete
 * stale crafts and rebuild their resource use, then insert, prune and refresh labor rows, and
 * finally add default-craft labor from crew labor activities. Both methods do nothing unless the
 * project's USEWITH is null or CGRPASSIGN. Each takes one pooled connection by the user's
 * connection key and frees it in finally.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.common.SKDCommon;
import com.ibm.tivoli.maximo.skd.objservice.WOResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Relies on the inherited getUserInfo, getProjectMbo, getObjectName and getSqlLogger for the user,
 * the project record, the id prefix and the SQL log that both methods use.
 */
public class CrewResourceDataManager extends WOResourceDataManager {
	protected static final String QBE_SEPARATOR_TOKEN = "\u00A7";

	/**
	 * Returns how many new craft rows populateResources would insert for these queries, without
	 * writing anything. It builds the same select as the craft insert and counts the result rows
	 * one by one on the client. The orgid condition on crews that populateResources adds is not
	 * applied here.
	 */
	@Override
	public int resourceRecordCount(ArrayList<String> queries)
			throws SchedulerException {
		int count = 0;
		final UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		final MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		try {
			// The project's unique id as a decimal string, concatenated straight into every
			// statement below as a numeric literal.
			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			String useWith = getProjectMbo().getString("USEWITH");
			// A USEWITH other than CGRPASSIGN returns 0 before any connection is taken. The
			// finally block then sees a null connection and frees nothing.
			if (useWith != null && !useWith.equals("CGRPASSIGN"))
				return count;
			MXServer mxServer = MXServer.getMXServer();
			// Selects the SQL dialect. Platform value 2 gets '+' concatenation and 'name = expr'
			// column aliases; every other value gets '||' and 'expr as name'.
			int dbType = mxServer.getDBPlatform();
			String objectName = getObjectName();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			// The where clause the CRAFT set reports for this user. When it is non-blank, it is
			// ANDed in front of the caller's queries in the second half of the select.
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			String skdOrgid = getProjectMbo().getString("orgid");
			String woOrgQuery = null;
			String craftOrgQuery = null;
			// The orgid is quoted through SqlFormat.getSQLString before concatenation. A blank or
			// null orgid leaves both filters null, so neither half of the select is limited to one
			// organization.
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				woOrgQuery = " and wl.orgid = " + skdOrgid;
				craftOrgQuery = " and craft.orgid = " + skdOrgid;
			}
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			// Example: an access clause "orgid='O1'" with two queries gives "(orgid='O1')  and ".
			// With no queries, the trailing " and " is left off, which matters only to callers
			// that still use this buffer with an empty query list.
			if (allCraftsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allCraftsAccessWhere);
				tmpAccessBuf.append(") ");
				if (queries.size() > 0) {
					tmpAccessBuf.append(" and ");
				}
			}
			int craftQueriesListSize = queries.size();
			// With neither an access clause nor queries, " 1=2 " stands in as a condition that
			// matches nothing. This keeps tmpQueryBuf non-empty for the craft delete in
			// populateResources.
			if (allCraftsAccessWhere.trim().length() == 0
					&& craftQueriesListSize == 0)
				tmpQueryBuf.append(" 1=2 ");
			else {
				// Each query is parenthesised and the queries are ORed together. For example,
				// ["craft='A'", "craft='B'"] becomes "(craft='A') or (craft='B')", so a craft
				// matching any one query qualifies.
				for (int i = 0; i < craftQueriesListSize; i++) {
					if (i > 0) {
						tmpQueryBuf.append(" or ");
					}
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			// The joined conditions pass through the platform's SqlFormat.format before they are
			// embedded in the statements.
			tmpQueryBuf = new StringBuffer(
					(new SqlFormat(tmpQueryBuf.toString()))
							.format());
			StringBuffer queryBufCreate = new StringBuffer();
			// The first half selects crafts named on crew labor positions whose crew belongs to an
			// AMCREW activity of this project. The craft is matched on both craft code and orgid,
			// and crafts that already have a CRAFT row in this project are left out. The id is
			// objectName, craft and orgid joined by underscores; for example, prefix X, craft ELEC
			// and org O1 give "X_ELEC_O1".
			if (dbType == 2) {
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.craft + '_' + ");
				queryBufCreate.append("c.orgid), ");
				queryBufCreate.append(" 0, ");
				queryBufCreate.append("name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , ");
				queryBufCreate.append("objectid = c.craftid , ");
				queryBufCreate.append("'CRAFT', ");
				queryBufCreate.append("'CRAFT', ");
				queryBufCreate.append("objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from amcrewlabpos wl, craft c ");
				queryBufCreate.append("where wl.craft is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate.append("and c.craftid not in (select objectid from ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT') ");
				// Several labor positions can name the same craft. The group by collapses them
				// into one row per craft, so each craft is counted or inserted once.
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				// The second half runs only when the caller supplied queries. Its where clause
				// becomes "( access and (q1 or q2 ) )", plus the optional org filter and the same
				// exclusion of crafts already in skdresource. The union also drops any craft that
				// both halves return.
				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + craft + '_' + orgid), ");
					queryBufCreate.append("0, ");
					queryBufCreate.append("name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=craftid, ");
					queryBufCreate.append("'CRAFT', ");
					queryBufCreate.append("'CRAFT', ");
					queryBufCreate.append("objrowstamp=rowstamp ");
					queryBufCreate.append("from craft");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and craftid not in ((select objectid from ");
					queryBufCreate.append("skdresource");
					queryBufCreate.append(" where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'CRAFT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			} else {
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.craft || '_' || c.orgid) as id,");
				queryBufCreate.append("0, ");
				queryBufCreate.append("c.description as name, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(",");
				queryBufCreate.append("c.craftid as objectid,");
				queryBufCreate.append("'CRAFT', 'CRAFT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from amcrewlabpos wl, craft c ");
				queryBufCreate.append("where wl.CRAFT is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate.append("and c.craftid not in (select objectid from ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT') ");
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' || craft || '_' || orgid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and craftid not in ((select objectid from ");
					queryBufCreate.append("skdresource");
					queryBufCreate.append(" where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'CRAFT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
			}
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());
			long startTime = System.currentTimeMillis();
			// Rows are counted by walking the result set rather than by a count query. Closing the
			// statement in finally also closes this result set under JDBC rules.
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			while (rs.next())
				count++;
			long endTime = System.currentTimeMillis();
			long timeTaken = (endTime - startTime);
			// The info log carries the user, session id, project, elapsed milliseconds and row
			// count under the "rescreate" key. logDebugStatementForTime runs whether or not info
			// logging is on.
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(count) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate.toString());
		} catch (Exception ex) {
			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			// Close errors are swallowed so that freeing the pooled connection always runs
			// afterwards.
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exception) {
			}
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
		return count;
	}

	/**
	 * Synchronises the project's skdresource rows through a chain of statements, each run, logged
	 * and committed on its own. A failure therefore rolls back only the step in progress, and
	 * earlier steps stay committed. The craft steps run before the labor steps because the labor
	 * insert joins on CRAFT rows already present in skdresource.
	 */
	@Override
	public void populateResources(ArrayList<String> queries)
			throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		String useWith = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			// When true, stale craft rows are kept and the craft resource-use rebuild is skipped.
			// All labor steps still run.
			boolean preserveSkdData = getProjectMbo().getBoolean(
					"preserveskddata");
			useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && !useWith.equals("CGRPASSIGN"))
				return;
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// The concatenation operator used by the labor statements, which are shared by both
			// dialects: '+' for platform value 2, '||' otherwise.
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			String skdOrgid = getProjectMbo().getString("orgid");
			String woOrgQuery = null;
			String craftOrgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				woOrgQuery = " and wl.orgid = " + skdOrgid;
				craftOrgQuery = " and craft.orgid = " + skdOrgid;
			}
			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			if (allCraftsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allCraftsAccessWhere);
				tmpAccessBuf.append(") ");
				if (queries.size() > 0) {
					tmpAccessBuf.append(" and ");
				}
			}
			int craftQueriesListSize = queries.size();
			if (allCraftsAccessWhere.trim().length() == 0
					&& craftQueriesListSize == 0)
				tmpQueryBuf.append(" 1=2 ");
			else {
				for (int i = 0; i < craftQueriesListSize; i++) {
					if (i > 0) {
						tmpQueryBuf.append(" or ");
					}
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}
			tmpQueryBuf = new StringBuffer(
					(new SqlFormat(tmpQueryBuf.toString()))
							.format());
			// The insert wraps the same union select that resourceRecordCount counts. The
			// exclusion subqueries also require refobjname = 'CRAFT', so only craft-level rows
			// block a re-insert.
			StringBuffer queryBufCreate = new StringBuffer();
			if (dbType == 2) {
				queryBufCreate.append("insert into ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" (id, initialized, name, skdprojectid, objectid, ");
				queryBufCreate.append("objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.craft + '_' + c.orgid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.craftid , 'CRAFT', 'CRAFT', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from amcrewlabpos wl, craft c ");
				queryBufCreate.append("where wl.craft is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				// Unlike the count query, the labor position's orgid must also be the orgid of one
				// of the project's crews.
				queryBufCreate.append("and wl.orgid in (select am.orgid from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate.append("and c.craftid not in (select objectid from ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ");
				queryBufCreate.append(") ");
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + craft + '_' + orgid), ");
					queryBufCreate.append("0, ");
					queryBufCreate.append("name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=craftid, ");
					queryBufCreate.append("'CRAFT', 'CRAFT', objrowstamp=rowstamp ");
					queryBufCreate.append("from craft");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and craftid not in ((select objectid from ");
					queryBufCreate.append("skdresource");
					queryBufCreate.append(" where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			} else {
				queryBufCreate.append("insert into ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" (id, initialized, name, skdprojectid, objectid, ");
				queryBufCreate.append("objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("( ");
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.craft || '_' || c.orgid) as id,");
				queryBufCreate.append("0, ");
				queryBufCreate.append("c.description as name, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(",");
				queryBufCreate.append("c.craftid as objectid,");
				queryBufCreate.append("'CRAFT', 'CRAFT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from amcrewlabpos wl, craft c ");
				queryBufCreate.append("where wl.CRAFT is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.amcrew in (select am.amcrew from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.orgid in (select am.orgid from ");
				queryBufCreate.append(" amcrew ");
				queryBufCreate.append(" am, ");
				queryBufCreate.append("skdactivity");
				queryBufCreate.append(" act ");
				queryBufCreate.append("where am.amcrewid = act.objectid and act.objectname = '");
				queryBufCreate.append("AMCREW");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate.append("and c.craftid not in (select objectid from ");
				queryBufCreate.append("skdresource");
				queryBufCreate.append(" where skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ");
				queryBufCreate.append(") ");
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if (queries != null && queries.size() > 0) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' || craft || '_' || orgid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" as skdprojectid, craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					if (craftOrgQuery != null)
						queryBufCreate.append(craftOrgQuery);
					queryBufCreate.append("and craftid not in ((select objectid from ");
					queryBufCreate.append("skdresource");
					queryBufCreate.append(" where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
				queryBufCreate.append(")");
			}
			// The refresh copies the current rowstamp and description from craft into this
			// project's CRAFT rows. It skips rows flagged as modified, and only touches rows whose
			// stored objrowstamp no longer matches the craft's rowstamp.
			StringBuffer queryBufChange = new StringBuffer();
			if (dbType == 2) {
				queryBufChange.append("update ");
				queryBufChange.append("skdresource ");
				queryBufChange.append(" set objrowstamp = craft.rowstamp, name=  craft.description ");
				queryBufChange.append(" from ");
				queryBufChange.append("skdresource");
				queryBufChange.append(" inner join ");
				queryBufChange.append("craft");
				queryBufChange.append("  on ");
				queryBufChange.append("skdresource");
				queryBufChange.append(".objectid = ");
				queryBufChange.append("craft");
				queryBufChange.append(".craftid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				if (useWith != null && useWith.equals("GRPASSIGN")) {
					queryBufChange.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ");
					queryBufChange.append("and (modified is null or modified = 0)");
				} else {
					queryBufChange.append(" and objectname = 'CRAFT' ");
					queryBufChange.append(" and (modified is null or modified = 0)");
				}
				// A row whose rowstamp still matches is left untouched, so an unchanged craft
				// costs no write.
				queryBufChange.append(" and ");
				queryBufChange.append("skdresource");
				queryBufChange.append(".objrowstamp not in (select rowstamp from ");
				queryBufChange.append("craft");
				queryBufChange.append(" where craftid = ");
				queryBufChange.append("skdresource");
				queryBufChange.append(".objectid)");
			} else {
				// In the '||' dialect the update uses a correlated row assignment on alias y1
				// instead of an update-from join.
				queryBufChange.append("update ");
				queryBufChange.append("skdresource");
				queryBufChange.append(" y1 ");
				queryBufChange.append("set (objrowstamp, name) = ");
				queryBufChange.append("(select rowstamp, description from ");
				queryBufChange.append("craft");
				queryBufChange.append(" where craftid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				if (useWith != null && useWith.equals("GRPASSIGN")) {
					queryBufChange.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ");
					queryBufChange.append("and (modified is null or modified = 0)");
				} else {
					queryBufChange.append(" and objectname = 'CRAFT' ");
					queryBufChange.append(" and (modified is null or modified = 0)");
				}
				queryBufChange.append(" and y1.objrowstamp not in (select rowstamp from ");
				queryBufChange.append("craft");
				queryBufChange.append(" where craftid = y1.objectid)");
			}
			// The refresh runs before the insert, so it only touches rows that already existed.
			// Freshly inserted rows already carry the current rowstamp and description.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufChange.toString());
			long startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange
					.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufChange.toString());
			// Setting each statement to null after closing it keeps the finally block from closing
			// it a second time.
			stmt.close();
			stmt = null;
			// Committing here means a later failure cannot undo the refresh, because the catch
			// block only rolls back uncommitted work.
			connection.commit();
			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufCreate.toString());
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt1
					.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate.toString());
			stmt1.close();
			stmt1 = null;
			connection.commit();
			// Removes this project's CRAFT rows only when all three not-exists tests hold. No crew
			// labor position of the project's crews may still name the craft, no resource use may
			// reference the row, and the craft must no longer match the caller's queries.
			if (!preserveSkdData) {
				StringBuffer queryBufDelete = new StringBuffer();
				queryBufDelete.append("delete from ");
				queryBufDelete.append("skdresource");
				queryBufDelete.append(" ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'CRAFT' ");
				// The inner subquery refers to the skdresource row being deleted. A row survives
				// while any qualifying labor position names its craft in the same organization.
				queryBufDelete.append("and not exists ( ");
				queryBufDelete.append(" select wl.amcrewlabposid from amcrewlabpos wl where wl.amcrew in (select amcrew from ");
				queryBufDelete.append(" amcrew ");
				queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
				queryBufDelete.append(" where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("AMCREW");
				queryBufDelete.append("')) ");
				queryBufDelete.append(" and wl.orgid in (select orgid from amcrew ");
				queryBufDelete.append(" where amcrewid in (select objectid from skdactivity ");
				queryBufDelete.append(" where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("AMCREW");
				queryBufDelete.append("')) ");
				if (woOrgQuery != null)
					queryBufDelete.append(woOrgQuery);
				queryBufDelete.append(" and wl.craft in (select craft from craft where craftid in (select objectid from skdresource ");
				queryBufDelete.append(" where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'CRAFT') and orgid = wl.orgid and craftid = skdresource.objectid) ) ");
				// A row still referenced by skdresourceuse for this project, object name and
				// refobjname is kept.
				queryBufDelete.append(" and not exists (select objectid from skdresourceuse where ");
				queryBufDelete.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname "
						+ " and skdprojectid =  " + projectId + " )");
				// Only tmpQueryBuf is applied here, without the access clause. With " 1=2 " this
				// test always passes, so existing crafts no longer protect any row. With an empty
				// buffer, any existing craft in the organization protects its row.
				queryBufDelete.append(" and not exists (select craftid from craft where ");
				queryBufDelete.append(" craftid = skdresource.objectid ");
				if (craftOrgQuery != null)
					queryBufDelete.append(craftOrgQuery);
				queryBufDelete.append("");
				if (tmpQueryBuf.length() > 0) {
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
				timeTaken = (endTime - startTime);
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken), new Integer(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken, queryBufDelete
								.toString());
				stmt2.close();
				stmt2 = null;
				connection.commit();
				// Rebuilds craft resource use only after stale rows are gone, and then commits it
				// as its own step.
				SKDAppService.populateResourceUse(connection, userInfo,
						projectId, sqlLogger, "CRAFT");
				connection.commit();
			}
			// An extra labor filter taken from the project. A blank value adds nothing to either
			// labor statement.
			String laborQuery = SKDCommon.getLaborQuery(getProjectMbo());
			StringBuilder insertLaborQueryBuf = new StringBuilder();
			insertLaborQueryBuf.append("insert into ");
			insertLaborQueryBuf.append("skdresource");
			insertLaborQueryBuf.append(" (name, skdprojectid, id, parentid, objectname, refobjname, objectid, objrowstamp, initialized) ");
			// Example: labor code L1 with craft ELEC in org O1 gives the id "L1_ELEC_O1" and the
			// parentid "CRAFT_ELEC_O1".
			insertLaborQueryBuf.append("select p.displayname as name, ");
			insertLaborQueryBuf.append("r.skdprojectid as skdprojectid, ");
			insertLaborQueryBuf.append("b.laborcode " + STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "b.craft" + STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "d.orgid as id, ");
			insertLaborQueryBuf.append("'CRAFT_'" + STRING_CONCATENATION_CHAR + "b.craft"
					+ STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "d.orgid as parentid, ");
			insertLaborQueryBuf.append("'CRAFT' as objectname, 'LABOR' as refobjname, l.laborid as objectid, l.rowstamp as objrowstamp, 0 as initialized ");
			// A labor row is produced when the labor's craft is already a CRAFT row of this
			// project. The person must also have calendar entries in the project's calendar, on a
			// shift whose name and number appear in the project's shift list.
			insertLaborQueryBuf
					.append("from personcal a, laborcraftrate b, craft c, skdproject d, skdprojectshifts e, skdresource r, labor l, person p ");
			insertLaborQueryBuf.append("where d.skdprojectid = ");
			insertLaborQueryBuf.append(projectId);
			insertLaborQueryBuf.append(" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			insertLaborQueryBuf.append("and a.orgid = e.orgid and c.craftid = r.objectid and r.skdprojectid = ");
			insertLaborQueryBuf.append(projectId);
			insertLaborQueryBuf.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
			insertLaborQueryBuf.append("and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
			insertLaborQueryBuf.append("and  c.craft = b.craft and a.personid =  p.personid ");
			// Only labor whose status is a synonym of ACTIVE in the LABORSTATUS domain qualifies,
			// further narrowed by laborQuery when one is set.
			insertLaborQueryBuf.append("and b.laborcode in (select laborcode from labor where orgid = d.orgid and laborcode = b.laborcode ");
			insertLaborQueryBuf.append("and status in  (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue = 'ACTIVE') ");
			if (laborQuery.trim().length() > 0) {
				insertLaborQueryBuf.append(" and (");
				insertLaborQueryBuf.append(laborQuery);
				insertLaborQueryBuf.append(")");
			}
			insertLaborQueryBuf.append(") ");
			// Only the labor's default craft counts, so each labor is attached under that single
			// craft.
			insertLaborQueryBuf.append("and b.defaultcraft = 1 ");
			insertLaborQueryBuf.append(" and r.objectname = 'CRAFT' and r.refobjname = 'CRAFT' ");
			// Labor already present as a LABOR row of this project is skipped, which makes the
			// insert repeatable.
			insertLaborQueryBuf.append("and l.laborid not in (select objectid from ");
			insertLaborQueryBuf.append("skdresource");
			insertLaborQueryBuf.append(" ");
			insertLaborQueryBuf.append("where skdprojectid = ");
			insertLaborQueryBuf.append(projectId);
			insertLaborQueryBuf.append("  and objectname = 'CRAFT' and refobjname = 'LABOR' and objectid = l.laborid)");
			stmt3 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(insertLaborQueryBuf.toString());
			startTime = System.currentTimeMillis();
			int noOfRecordsInserted = stmt3.executeUpdate(insertLaborQueryBuf
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsInserted) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resinsert",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, insertLaborQueryBuf
							.toString());
			stmt3.close();
			stmt3 = null;
			connection.commit();
			// Deletes this project's LABOR rows that no longer pass the insert's conditions. The
			// row is matched by its objectid against l.laborid inside the not-exists.
			StringBuilder deleteLaborQueryBuf = new StringBuilder();
			deleteLaborQueryBuf.append("delete from ");
			deleteLaborQueryBuf.append("skdresource");
			deleteLaborQueryBuf.append(" where skdprojectid = ");
			deleteLaborQueryBuf.append(projectId);
			deleteLaborQueryBuf.append(" and refobjname = 'LABOR' ");
			deleteLaborQueryBuf.append(" and not exists (");
			deleteLaborQueryBuf.append("select 1 ");
			deleteLaborQueryBuf
					.append("from personcal a, laborcraftrate b, craft c, skdproject d, skdprojectshifts e, skdresource r, labor l, person p ");
			deleteLaborQueryBuf.append("where d.skdprojectid = ");
			deleteLaborQueryBuf.append(projectId);
			deleteLaborQueryBuf
					.append(" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			deleteLaborQueryBuf
					.append("and a.orgid = e.orgid and c.craftid = r.objectid and r.skdprojectid = ");
			deleteLaborQueryBuf.append(projectId);
			deleteLaborQueryBuf
					.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
			deleteLaborQueryBuf
					.append("and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
			deleteLaborQueryBuf
					.append("and  c.craft = b.craft and a.personid =  p.personid ");
			deleteLaborQueryBuf.append("and b.laborcode in (select laborcode from labor where orgid = d.orgid and laborcode = b.laborcode ");
			deleteLaborQueryBuf
					.append("and status in  (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue = 'ACTIVE') ");
			if (laborQuery.trim().length() > 0) {
				deleteLaborQueryBuf.append(" and (");
				deleteLaborQueryBuf.append(laborQuery);
				deleteLaborQueryBuf.append(")");
			}
			deleteLaborQueryBuf.append(") ");
			deleteLaborQueryBuf.append("and b.defaultcraft = 1 ");
			deleteLaborQueryBuf.append("and l.laborid = skdresource.objectid )");
			stmt4 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(deleteLaborQueryBuf.toString());
			startTime = System.currentTimeMillis();
			int noOfRecordsDeleted = stmt4.executeUpdate(deleteLaborQueryBuf
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsDeleted) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resdelete",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, deleteLaborQueryBuf
							.toString());
			stmt4.close();
			stmt4 = null;
			connection.commit();

			/**
			 * refresh resource use for labor resources.
			 */
			SKDAppService.populateResourceUse(connection, userInfo, projectId,
					sqlLogger, "LABOR");
			// Commits the labor resource-use rebuild before the final insert, so that insert's
			// failure cannot roll it back.
			connection.commit();

			/**
			 * add default-craft labors assigned through crew labor activities
			 * that are not resources yet
			 */
			StringBuilder insertOtherShiftLaborQueryBuf = new StringBuilder();
			// Unlike the insert above, there is no calendar or shift condition. Any default-craft
			// labor on an AMCREWLABOR activity of this project is a candidate, and distinct
			// removes repeats from several activities.
			insertOtherShiftLaborQueryBuf
					.append("insert into ")
					.append("skdresource")
					.append(" (name, skdprojectid, id, parentid, objectname, refobjname, objectid, objrowstamp, initialized) ");
			insertOtherShiftLaborQueryBuf.append("select distinct p.displayname as name, ");
			insertOtherShiftLaborQueryBuf.append("d.skdprojectid as skdprojectid, ");
			insertOtherShiftLaborQueryBuf.append("b.laborcode " + STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "b.craft" + STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "d.orgid as id, ");
			insertOtherShiftLaborQueryBuf.append("'CRAFT_'" + STRING_CONCATENATION_CHAR + "b.craft"
					+ STRING_CONCATENATION_CHAR + "'_'"
					+ STRING_CONCATENATION_CHAR + "d.orgid as parentid, ");
			insertOtherShiftLaborQueryBuf.append("'CRAFT' as objectname, 'LABOR' as refobjname, l.laborid as objectid, l.rowstamp as objrowstamp, 0 as initialized ");
			// Labor is linked to the project through crew labor records whose id is the objectid
			// of an activity in this project.
			insertOtherShiftLaborQueryBuf
					.append(" from  laborcraftrate b,  skdproject d,  labor l, person p, skdactivity a,amcrewlabor al ");
			insertOtherShiftLaborQueryBuf.append("where d.skdprojectid = ");
			insertOtherShiftLaborQueryBuf.append(projectId);
			insertOtherShiftLaborQueryBuf
					.append(" and d.orgid = b.orgid ");
			insertOtherShiftLaborQueryBuf
					.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
			insertOtherShiftLaborQueryBuf
					.append(" and b.defaultcraft = 1 ");
			insertOtherShiftLaborQueryBuf.append(" and l.orgid=al.orgid and l.laborcode=al.laborcode ");
			insertOtherShiftLaborQueryBuf.append(" and a.skdprojectid=d.skdprojectid ");
			insertOtherShiftLaborQueryBuf.append(" and a.refobjname = 'AMCREWLABOR' and a.objectid = al.amcrewlaborid ");
			// A labor code is skipped when any LABOR row of this project has an id beginning with
			// that code and an underscore, whatever craft follows it.
			insertOtherShiftLaborQueryBuf.append(" and not exists (select 1 from skdresource r where r.skdprojectid=").
			append(projectId);
			// For platform value 3 the test uses locate_in_string, which finds the code followed
			// by an underscore anywhere in r.id.
			if (dbType == 3) {
				insertOtherShiftLaborQueryBuf.append(" and r.refobjname='LABOR' and locate_in_string(r.id , ")
						.append("''" + STRING_CONCATENATION_CHAR + "al.laborcode" + STRING_CONCATENATION_CHAR + "'_',1)>0 )");
			} else {
				// The underscore is escaped so it matches only a literal underscore. For code L1
				// the pattern 'L1\_%' matches "L1_ELEC_O1" but not "L10_ELEC_O1".
				insertOtherShiftLaborQueryBuf.append(" and r.refobjname='LABOR' and r.id like ")
						.append("''" + STRING_CONCATENATION_CHAR + "al.laborcode" + STRING_CONCATENATION_CHAR + "'\\_%' escape '\\' )");
			}

			stmt5 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(insertOtherShiftLaborQueryBuf.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsInserted = stmt5.executeUpdate(insertOtherShiftLaborQueryBuf
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = (endTime - startTime);
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsInserted) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resinsert",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, insertOtherShiftLaborQueryBuf
							.toString());
			stmt5.close();
			stmt5 = null;
			connection.commit();
		} catch (Exception ex) {
			// Rolls back only the uncommitted step that failed; a failed rollback is ignored so
			// the original cause is the one rethrown.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception exception) {
			}
			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			// Closes whichever statement was still open when an exception left the chain, ignoring
			// close errors.
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exception) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception exception) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception exception) {
			}
			try {
				if (stmt3 != null)
					stmt3.close();
			} catch (Exception exception) {
			}
			try {
				if (stmt4 != null)
					stmt4.close();
			} catch (Exception exception) {
			}
			try {
				if (stmt5 != null)
					stmt5.close();
			} catch (Exception exception) {
			}
			// The connection goes back to the pool by the user's connection key, not by the
			// connection object.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
}
