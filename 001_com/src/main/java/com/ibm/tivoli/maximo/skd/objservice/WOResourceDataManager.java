/*
 * Builds and refreshes a scheduling project's craft and labor resource rows in the skdresource
 * table with hand-built SQL, and fills Gantt resources with names, shift availability, hours and
 * skill data. populateResources runs a fixed sequence of update, insert and delete statements and
 * commits after each one; for GRPASSIGN and RLASSIGN projects it then adds labor rows under their
 * crafts. resourceRecordCount runs the labor-plan craft select without inserting anything and only
 * counts the rows. loadResource is called per resource and, for SCHEDULER and SCHEDACM projects,
 * uses three loaders that store their results in the thread-local map from
 * DataManagerThreadLocalMapProvider under the CACHEKEY constants, so each query runs once while
 * that map holds its flag. Each method that opens a connection gets it through the user's
 * connection key and frees it in finally, and the SQL text changes with the platform code returned
 * by getDBPlatform.
 */
package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.common.SKDCommon;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralResource;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * Resource data manager whose methods mostly take their input from the project record returned by
 * getProjectMbo. That record's USEWITH value decides which tables crafts come from, whether labor
 * rows are built, and which loaders loadResource runs. The project's orgid and calnum add further
 * filters and early exits.
 */
public class WOResourceDataManager extends AbstractResourceDataManager {


	
	 /**
	  * USEWITH value "GRPASSIGN". populateResources compares through this constant, while the
	  * other methods use the literal, so the constant and the literals must keep the same text.
	  */
	 public static final String GRAPHASSIGN = "GRPASSIGN";
	 /**
	  * Separator that joins skill level, vendor and contract into one string in the craft skill
	  * map built by loadDefaultAndExtraSkills, for example "1§V1§C1".
	  */
	 protected static final String QBE_SEPARATOR_TOKEN = "§";

    /**
     * Keys into the thread-local data manager map. Each _LOADED key holds Boolean.TRUE once its
     * loader has filled the matching data key, and from then on that loader returns at once
     * without querying.
     */
    public static final String CACHEKEY_RESOURCECRAFTDATA_LOADED = "WOResourceDataManager-CraftDataLoaded";
    /**
     * Holds a HashMap from Long craftid to a map of shift number to the count of distinct active
     * labor codes whose default craft is that craft.
     */
    public static final String CACHEKEY_RESOURCECRAFTDATA = "WOResourceDataManager-CraftData";
    public static final String CACHEKEY_RESOURCENONWORKDATA_LOADED = "WOResourceDataManager-NonWorkDataLoaded";
    /**
     * Holds a HashMap from a "yyyy-MM-dd/shift" key to a map of craftid to summed non-work hours
     * from modavail.
     */
    public static final String CACHEKEY_RESOURCENONWORKDATA = "WOResourceDataManager-NonWorkData";
    public static final String CACHEKEY_RESOURCEWORKDATA_LOADED = "WOResourceDataManager-WorkDataLoaded";
    /**
     * Holds the same key layout as the non-work data, but with hours from reason codes whose
     * synonym maxvalue is WORK.
     */
    public static final String CACHEKEY_RESOURCEWORKDATA = "WOResourceDataManager-WorkData";
    
    /**
     * Does nothing for this manager; resource setup happens in loadResource.
     */
    public void initializeResource(MXResource resource, String objectName, MboRemote mboObject)
    	throws SchedulerException {}

    /**
     * Counts the craft rows the labor-plan craft select produces for the project, without
     * inserting them. The select covers crafts used on labor plans of the project's work orders
     * and, when queries is non-empty, crafts matching the OR of the queries inside the user's
     * craft access clause; crafts already stored as CRAFT resources of the project are skipped in
     * both parts. Returns 0 when USEWITH is set to a value other than GRPASSIGN, SCHEDULER,
     * RLASSIGN or SCHEDACM. queries must not be null, because its size is read before the later
     * null checks, and any failure is wrapped in SchedulerException with key
     * failedtopopulateresources.
     */
    public int resourceRecordCount(ArrayList<String> queries)
        throws SchedulerException
    {
        int count = 0;
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = getSqlLogger();
        Statement stmt = null;
        try {
            // The project's unique id, as decimal text, is spliced directly into every statement
            // below.
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
            String useWith = getProjectMbo().getString("USEWITH");
            // A null USEWITH falls through and is counted like the four accepted values.
            if ((useWith != null) && (!(useWith.equals("GRPASSIGN"))) && (!(useWith.equals("SCHEDULER"))) && (!(useWith.equals("RLASSIGN"))) && (!(useWith.equals("SCHEDACM")))) {
            	return count;
			}
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String objectName = getObjectName();
			dbManager = mxServer.getDBManager();
			// The connection is borrowed with the user's connection key and released with the same
			// key in finally.
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			// This is the where clause the platform applies to a CRAFT set for this user; an empty
			// string means there is no access restriction.
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			String skdOrgid = getProjectMbo().getString("orgid");
			String woOrgQuery = null;
    		String craftOrgQuery = null;
    		// When the project has an orgid, quoted filters are built for the labor-plan alias wl
    		// and for the craft table; otherwise both stay null and no org filter is added. For
    		// example, orgid ORG1 gives " and wl.orgid = 'ORG1'".
    		if ((skdOrgid != null) && (skdOrgid.trim().length() > 0)) {
    			skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
    			woOrgQuery = " and wl.orgid = " + skdOrgid;
    			craftOrgQuery = " and craft.orgid = " + skdOrgid;
    		}
    		StringBuffer tmpAccessBuf = new StringBuffer();
    		StringBuffer tmpQueryBuf = new StringBuffer();

    		// The access clause becomes "(clause) " and gets a trailing " and " only when queries
    		// follow, so the access clause and the query group join into one predicate.
    		if (allCraftsAccessWhere.trim().length() > 0) {
    			tmpAccessBuf.append("(");
    			tmpAccessBuf.append(allCraftsAccessWhere);
    			tmpAccessBuf.append(") ");
    			if (queries.size() > 0)
    				tmpAccessBuf.append(" and ");
    		}

    		int craftQueriesListSize = queries.size();
    		// With neither an access clause nor queries, the filter is the always-false 1=2.
    		// Otherwise the queries are OR-ed, each in parentheses: ["craft='A'", "craft='B'"]
    		// gives "(craft='A') or (craft='B')".
    		if ((allCraftsAccessWhere.trim().length() == 0) && (craftQueriesListSize == 0))
    			tmpQueryBuf.append(" 1=2 ");
    		else {
    			for (int i = 0; i < craftQueriesListSize; ++i) {
    				if (i > 0)
    					tmpQueryBuf.append(" or ");
    				tmpQueryBuf.append("(");
    				tmpQueryBuf.append(queries.get(i));
    				tmpQueryBuf.append(")");
    			}
    		}
    		
    		// SqlFormat formats the combined query text against the CRAFT set's info before it is
    		// spliced into the SQL.
    		tmpQueryBuf = new StringBuffer(new SqlFormat(tmpQueryBuf.toString()).format(msrCraft
                    .getMboSetInfo(), msrCraft));
    		StringBuffer queryBufCreate = new StringBuffer();
    		
			// On platform 2 the columns are aliased with "name = expr" and joined with +; the
			// other branch uses "as" aliases and ||. Both build the id as objectName, craft and
			// orgid joined by underscores, so objectName CRAFT, craft ELECT and org ORG1 give
			// CRAFT_ELECT_ORG1.
			if (dbType == 2) {
				/** Get all Craft associated with work orders */
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("'+ '_'  + c.craft + '_' + c.orgid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" , objectid = c.craftid , 'CRAFT', 'CRAFT', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from wplabor wl, craft c ");
				queryBufCreate.append("where wl.craft is not null ");
				if(woOrgQuery!=null)
					queryBufCreate.append(woOrgQuery);
				// Only labor plan rows whose work order is an activity of this project, with
				// objectname WORKORDER, count toward the first part.
				queryBufCreate.append("and wl.wonum in (select wo.wonum from ");
                queryBufCreate.append(" workorder ");
                queryBufCreate.append(" wo, skdactivity act ");
                queryBufCreate.append("where wo.workorderid = act.objectid and act.objectname = '");
                queryBufCreate.append("WORKORDER");
                queryBufCreate.append("' and act.skdprojectid = ");
                queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				// Crafts already stored as CRAFT resources of the project are left out, so the
				// count covers only rows that are not there yet.
				queryBufCreate.append("and c.craftid not in (select objectid from skdresource where skdprojectid = ");
                queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT') ");
				// Grouping collapses the many labor plan rows of one craft into a single row.
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				// The union adds crafts picked by the caller's queries even when no labor plan
				// uses them, and union also drops rows that appear in both halves.
				if ((queries != null) && (queries.size() > 0)) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate.append("_' + craft + '_' + orgid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate.append(", objectid=craftid, 'CRAFT', 'CRAFT', objrowstamp=rowstamp from craft");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
                    queryBufCreate.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
                    queryBufCreate.append(projectId);
                    queryBufCreate.append(" and objectname = 'CRAFT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			} else {
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || c.craft || '_' || c.orgid) as id,");
				queryBufCreate.append("0, c.description as name, ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(",c.craftid as objectid,'CRAFT', 'CRAFT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from wplabor wl, craft c ");
				queryBufCreate.append("where wl.CRAFT is not null ");
				if(woOrgQuery!=null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.wonum in (select wo.wonum from ");
                queryBufCreate.append(" workorder ");
                queryBufCreate.append(" wo, skdactivity act ");
                queryBufCreate.append("where wo.workorderid = act.objectid and act.objectname = '");
                queryBufCreate.append("WORKORDER");
                queryBufCreate.append("' and act.skdprojectid = ");
                queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate.append("and c.craftid not in (select objectid from skdresource where skdprojectid = ");
                queryBufCreate.append(projectId);
				queryBufCreate.append(" and objectname = 'CRAFT') ");
				queryBufCreate.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if ((queries != null) && (queries.size() > 0)) {
					queryBufCreate.append(" union ");
					// In the non-2 form, the query-based select is wrapped in a derived table with
					// named columns, and only this branch adds the craft org filter to that half.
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
					if (craftOrgQuery != null) {
						queryBufCreate.append(craftOrgQuery);
					}
                    queryBufCreate.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
                    queryBufCreate.append(projectId);
                    queryBufCreate.append(" and objectname = 'CRAFT' ");
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
			}
			// A plain Statement is used because every value is already spliced into the SQL text.
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			long startTime = System.currentTimeMillis();
			// Rows are counted by stepping through the whole result set; nothing is written.
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
		    while (rs.next()) {
				count ++;
		    }
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			
			// The info log gets the login, the session id from ConnUtil, the project, the elapsed
			// milliseconds and the row count.
			if (sqlLogger.isInfoEnabled()) {		
            	Object params[] = { userInfo.getLoginUserName(),
                		    ConnUtil.getSPID (connection), projectId, timeTaken, count	};	
            	SKDAppService.logDebugStatementForInfo (sqlLogger, "rescreate", params);
            }
		    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
		} catch (Exception ex) {
            throw new SchedulerException("failedtopopulateresources", ex);
        } finally {
    		// The statement is closed quietly, and the connection is released even when the query
    		// fails.
    		try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}		
    		
    		if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
        return count;
    }

	/**
	 * Adds the resource under parentObject in the Gantt model. Both arguments are cast to
	 * IlvGeneralResource, so another type throws ClassCastException; a null parentObject casts to
	 * null and is passed on as is.
	 */
	protected void addObjectToModel(IlvGanttModel model, Object object, Object parentObject) {
		IlvGeneralResource generalResource = (IlvGeneralResource) object;
		IlvGeneralResource parentResource = (IlvGeneralResource) parentObject;
		model.addResource(generalResource, parentResource);
	}
	
	/**
	 * Brings the project's skdresource rows up to date in committed steps. First it refreshes
	 * changed craft rows and inserts new ones; then, unless preserveskddata is set, it deletes
	 * unused craft rows and rebuilds craft resource use. For GRPASSIGN and RLASSIGN it then
	 * inserts labor rows under their crafts, deletes labor rows that no longer qualify and
	 * rebuilds labor resource use. Crafts come from assignment rows for those two values and from
	 * labor plan rows otherwise. Each step commits on its own, so a failure rolls back only the
	 * step in progress before SchedulerException is thrown.
	 */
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
		Statement stmt6 = null;
		Statement stmt7 = null;
		Statement stmt8 = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement pstmt1 = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			// When preserveskddata is true, the craft delete and the craft resource-use rebuild
			// below are skipped.
			boolean preserveSkdData = getProjectMbo().getBoolean(
					"preserveskddata");
			useWith = getProjectMbo().getString("USEWITH");
			// Other USEWITH values leave the table untouched; a null value goes on down the labor
			// plan path.
			if ((useWith != null)
					&& (!(useWith.equals(GRAPHASSIGN)))
							&& (!(useWith.equals("SCHEDULER"))) && (!(useWith
							.equals("RLASSIGN"))) && (!(useWith
							.equals("SCHEDACM")))) {
				return;
			}
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// This is the concatenation operator for the id expressions built in Java: || by
			// default and + on platform 2.
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			String queryNotdefaultcraft;
			MboSetRemote msrCraft = mxServer.getMboSet("CRAFT", userInfo);
			String allCraftsAccessWhere = msrCraft.getCompleteWhere();
			String skdOrgid = getProjectMbo().getString("orgid");
			StringBuffer queryBufChange;
			int noOfRecordsUpdated;
			String woOrgQuery = null;
			String craftOrgQuery = null;
			// The org filters are built the same way as in resourceRecordCount; craftOrgQuery is
			// also used by the craft delete step.
			if ((skdOrgid != null) && (skdOrgid.trim().length() > 0)) {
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
				if (queries.size() > 0)
					tmpAccessBuf.append(" and ");
			}

			// Same rule as in resourceRecordCount: the always-false 1=2 when there is no access
			// clause and no queries, else the OR of the queries. The result is reused as a filter
			// by the craft delete below.
			int craftQueriesListSize = queries.size();
			if ((allCraftsAccessWhere.trim().length() == 0)
					&& (craftQueriesListSize == 0))
				tmpQueryBuf.append(" 1=2 ");
			else {
				for (int i = 0; i < craftQueriesListSize; ++i) {
					if (i > 0)
						tmpQueryBuf.append(" or ");
					tmpQueryBuf.append("(");
					tmpQueryBuf.append(queries.get(i));
					tmpQueryBuf.append(")");
				}
			}

			tmpQueryBuf = new StringBuffer(new SqlFormat(tmpQueryBuf
					.toString()).format(msrCraft.getMboSetInfo(), msrCraft));

			StringBuffer queryBufDelete;
			StringBuffer queryBufCreate = new StringBuffer();
			// GRPASSIGN and RLASSIGN read crafts from assignment rows joined to the project's work
			// orders. Their exclusion tests also require refobjname = 'CRAFT', because labor rows
			// are stored with objectname 'CRAFT' and refobjname 'LABOR' and hold a laborid in
			// objectid.
			if ((useWith != null)
					&& ((useWith.equals(GRAPHASSIGN)) || (useWith
							.equals("RLASSIGN")))) {
				if (useWith.equals("RLASSIGN")) {
					stmt = connection.createStatement();
					// For RLASSIGN, reservations of labor rows whose parent is not the labor's
					// default craft are removed first. The rows themselves are removed by the next
					// statement, and both are committed before crafts are rebuilt.
					queryNotdefaultcraft = "delete from skdreservation where skdresourceid in (select id   from skdresource where skdprojectid = "
							+ projectId
							+ " and parentid is not null and parentid not in (select 'CRAFT_' "
							+ STRING_CONCATENATION_CHAR
							+ "craft"
							+ STRING_CONCATENATION_CHAR
							+ "'_'" + STRING_CONCATENATION_CHAR + " orgid  from  laborcraftrate where laborcode=( select laborcode from labor where laborid=skdresource.objectid and skdresource.refobjname='LABOR') and defaultcraft = 1))";

					// The parent test builds 'CRAFT_' + craft + '_' + orgid from the labor's
					// default-craft rate, for example CRAFT_ELECT_ORG1, and compares it with each
					// labor row's parentid.
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(queryNotdefaultcraft);
					}
					stmt.executeUpdate(queryNotdefaultcraft);
					queryNotdefaultcraft = "delete  from skdresource where skdprojectid = "
							+ projectId
							+ " and parentid is not null and parentid not in (select 'CRAFT_' "
							+ STRING_CONCATENATION_CHAR
							+ "craft"
							+ STRING_CONCATENATION_CHAR
							+ "'_'" + STRING_CONCATENATION_CHAR + " orgid  from  laborcraftrate where laborcode=( select laborcode from labor where laborid=skdresource.objectid and skdresource.refobjname='LABOR') and defaultcraft = 1)";

					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(queryNotdefaultcraft);
					}
					// The reservation delete runs first, while the labor rows it selects through
					// the skdresource subquery still exist; the other order would leave those
					// reservations behind.
					stmt.executeUpdate(queryNotdefaultcraft);
					stmt.close();
					stmt = null;
					/* Commit the removal of the labor entries that are no longer under their default craft */
					connection.commit();

				}
				// On the assignment path the work orders are joined directly, not through an IN
				// subquery. The group by collapses repeated assignments of the same craft into one
				// insert row.
				if (dbType == 2) {
					queryBufCreate
							.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
					/** Get all Craft associated with assignment */
					queryBufCreate.append("(select id  = ('");
					queryBufCreate.append(objectName);
					queryBufCreate
							.append("'+ '_'  + c.craft + '_' + c.orgid),  0, name =  c.description, ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" , objectid = c.craftid , 'CRAFT', 'CRAFT', objrowstamp  = c.rowstamp   ");
					queryBufCreate
							.append("from assignment wl, craft c , workorder wo, skdactivity act ");
					queryBufCreate.append("where wl.craft is not null ");
					if (woOrgQuery != null)
						queryBufCreate.append(woOrgQuery);
					queryBufCreate
							.append(" and  wl.siteid = wo.siteid and wl.wonum = wo.wonum and  wo.workorderid = act.objectid  ");
					queryBufCreate.append(" and act.objectname = '");
					queryBufCreate.append("WORKORDER");
					queryBufCreate.append("' and act.skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" and wl.craft = c.craft and wl.orgid = c.orgid ");
					queryBufCreate
							.append(" and c.craftid not in (select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ) ");
					queryBufCreate
							.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
					// The union adds query-picked crafts only when the caller passed queries; with
					// an empty list, only crafts in use on assignments are inserted.
					if ((queries != null) && (queries.size() > 0)) {
						queryBufCreate.append(" union ");
						queryBufCreate.append("(select id = ('");
						queryBufCreate.append(objectName);
						queryBufCreate
								.append("_' + craft + '_' + orgid), 0, name=description, ");
						queryBufCreate.append(projectId);
						queryBufCreate
								.append(", objectid=craftid, 'CRAFT', 'CRAFT', objrowstamp=rowstamp from craft");
						queryBufCreate.append(" where ( ");
						queryBufCreate.append(tmpAccessBuf);
						queryBufCreate.append("(");
						queryBufCreate.append(tmpQueryBuf);
						queryBufCreate.append(" )");
						queryBufCreate.append(") ");
						queryBufCreate
								.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
						queryBufCreate.append(projectId);
						queryBufCreate
								.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
						queryBufCreate.append(")) ");
						queryBufCreate.append(")");
					}
				} else {
					// The non-2 insert wraps the whole select, union included, in an extra pair of
					// parentheses that is closed after the union.
					queryBufCreate
							.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate
							.append("_' || c.craft || '_' || c.orgid) as id,");
					queryBufCreate.append("0, c.description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(",c.craftid as objectid,'CRAFT', 'CRAFT', c.rowstamp as objrowstamp ");
					queryBufCreate
							.append("from assignment wl, craft c , workorder wo, skdactivity act ");
					queryBufCreate.append("where wl.craft is not null ");
					if (woOrgQuery != null)
						queryBufCreate.append(woOrgQuery);
					queryBufCreate
							.append(" and  wl.siteid = wo.siteid and wl.wonum = wo.wonum and  wo.workorderid = act.objectid  ");
					queryBufCreate.append(" and act.objectname = '");
					queryBufCreate.append("WORKORDER");
					queryBufCreate.append("' and act.skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" and wl.craft = c.craft and wl.orgid = c.orgid ");
					queryBufCreate
							.append(" and c.craftid not in (select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ) ");
					queryBufCreate
							.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
					if ((queries != null) && (queries.size() > 0)) {
						queryBufCreate.append(" union ");
						queryBufCreate
								.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
						queryBufCreate.append("( ");
						queryBufCreate.append("(select ('");
						queryBufCreate.append(objectName);
						queryBufCreate
								.append("_' || craft || '_' || orgid) as id, 0 as initialized, description as name, ");
						queryBufCreate.append(projectId);
						queryBufCreate
								.append(" as skdprojectid, craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ");
						queryBufCreate.append("where ( ");
						queryBufCreate.append(tmpAccessBuf);
						queryBufCreate.append("(");
						queryBufCreate.append(tmpQueryBuf);
						queryBufCreate.append(" )");
						queryBufCreate.append(") ");
						if (craftOrgQuery != null) {
							queryBufCreate.append(craftOrgQuery);
						}
						queryBufCreate
								.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
						queryBufCreate.append(projectId);
						queryBufCreate
								.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
						queryBufCreate.append(")) ");
						queryBufCreate.append("))");
						queryBufCreate.append(")");
					}
					queryBufCreate.append(")");
				}
			} else if (dbType == 2) {
				queryBufCreate
						.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				/** Get all Craft associated with work orders */
				queryBufCreate.append("(select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate
						.append("'+ '_'  + c.craft + '_' + c.orgid),  0, name =  c.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate
						.append(" , objectid = c.craftid , 'CRAFT', 'CRAFT', objrowstamp  = c.rowstamp   ");
				queryBufCreate.append("from wplabor wl, craft c ");
				queryBufCreate.append("where wl.craft is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.wonum in (select wo.wonum from ");
				queryBufCreate.append(" workorder ");
				queryBufCreate.append(" wo, skdactivity act ");
				queryBufCreate
						.append("where wo.workorderid = act.objectid and act.objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate
						.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate
						.append("and c.craftid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				if ((useWith != null)
						&& ((useWith.equals(GRAPHASSIGN)) || (useWith
								.equals("RLASSIGN")))) {
					queryBufCreate
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ) ");
				} else {
					queryBufCreate.append(" and objectname = 'CRAFT') ");
				}
				queryBufCreate
						.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if ((queries != null) && (queries.size() > 0)) {
					queryBufCreate.append(" union ");
					queryBufCreate.append("(select id = ('");
					queryBufCreate.append(objectName);
					queryBufCreate
							.append("_' + craft + '_' + orgid), 0, name=description, ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(", objectid=craftid, 'CRAFT', 'CRAFT', objrowstamp=rowstamp from craft");
					queryBufCreate.append(" where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					queryBufCreate
							.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					if ((useWith != null)
							&& ((useWith.equals(GRAPHASSIGN)) || (useWith
									.equals("RLASSIGN")))) {
						queryBufCreate
								.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
					} else {
						queryBufCreate.append(" and objectname = 'CRAFT' ");
					}
					queryBufCreate.append(")) ");
					queryBufCreate.append(")");
				}
			} else {
				queryBufCreate
						.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("( ");
				queryBufCreate.append("(select ('");
				queryBufCreate.append(objectName);
				queryBufCreate
						.append("_' || c.craft || '_' || c.orgid) as id,");
				queryBufCreate.append("0, c.description as name, ");
				queryBufCreate.append(projectId);
				queryBufCreate
						.append(",c.craftid as objectid,'CRAFT', 'CRAFT', c.rowstamp as objrowstamp ");
				queryBufCreate.append("from wplabor wl, craft c ");
				queryBufCreate.append("where wl.CRAFT is not null ");
				if (woOrgQuery != null)
					queryBufCreate.append(woOrgQuery);
				queryBufCreate.append("and wl.wonum in (select wo.wonum from ");
				queryBufCreate.append(" workorder ");
				queryBufCreate.append(" wo, skdactivity act ");
				queryBufCreate
						.append("where wo.workorderid = act.objectid and act.objectname = '");
				queryBufCreate.append("WORKORDER");
				queryBufCreate.append("' and act.skdprojectid = ");
				queryBufCreate.append(projectId);
				queryBufCreate.append(" ) ");
				queryBufCreate
						.append("and wl.craft = c.craft and wl.orgid = c.orgid ");
				queryBufCreate
						.append("and c.craftid not in (select objectid from skdresource where skdprojectid = ");
				queryBufCreate.append(projectId);
				if ((useWith != null)
						&& ((useWith.equals(GRAPHASSIGN)) || (useWith
								.equals("RLASSIGN")))) {
					queryBufCreate
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' ) ");
				} else {
					queryBufCreate.append(" and objectname = 'CRAFT') ");
				}
				queryBufCreate
						.append("group by c.craft, c.description, c.craftid, c.orgid, c.rowstamp) ");
				if ((queries != null) && (queries.size() > 0)) {
					queryBufCreate.append(" union ");
					queryBufCreate
							.append("(select id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp from ");
					queryBufCreate.append("( ");
					queryBufCreate.append("(select ('");
					queryBufCreate.append(objectName);
					queryBufCreate
							.append("_' || craft || '_' || orgid) as id, 0 as initialized, description as name, ");
					queryBufCreate.append(projectId);
					queryBufCreate
							.append(" as skdprojectid, craftid as objectid, 'CRAFT' as objectname, 'CRAFT' as refobjname, rowstamp as objrowstamp from craft ");
					queryBufCreate.append("where ( ");
					queryBufCreate.append(tmpAccessBuf);
					queryBufCreate.append("(");
					queryBufCreate.append(tmpQueryBuf);
					queryBufCreate.append(" )");
					queryBufCreate.append(") ");
					if (craftOrgQuery != null) {
						queryBufCreate.append(craftOrgQuery);
					}
					queryBufCreate
							.append("and craftid not in ((select objectid from skdresource where skdprojectid = ");
					queryBufCreate.append(projectId);
					if ((useWith != null)
							&& ((useWith.equals(GRAPHASSIGN)) || (useWith
									.equals("RLASSIGN")))) {
						queryBufCreate
								.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT'  ");
					} else {
						queryBufCreate.append(" and objectname = 'CRAFT' ");
					}
					queryBufCreate.append(")) ");
					queryBufCreate.append("))");
					queryBufCreate.append(")");
				}
				queryBufCreate.append(")");
			}
			
			// Refreshes name and objrowstamp of craft rows whose stored rowstamp no longer matches
			// the craft's current rowstamp, and leaves rows flagged modified untouched. It runs
			// before the insert, and inserted rows take the craft's current rowstamp anyway.
			queryBufChange = new StringBuffer();
			if (dbType == 2) {
				queryBufChange.append("update skdresource ");
				queryBufChange
						.append(" set objrowstamp = craft.rowstamp, name=  craft.description ");
				queryBufChange
						.append(" from skdresource inner join craft  on skdresource.objectid = craft.craftid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);

				if ((useWith != null)
						&& ((useWith.equals(GRAPHASSIGN)) || (useWith
								.equals("RLASSIGN")))) {
					queryBufChange
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' and (modified is null or modified = 0)");
				} else {
					queryBufChange
							.append(" and objectname = 'CRAFT'  and (modified is null or modified = 0)");
				}
				queryBufChange
						.append(" and skdresource.objrowstamp not in (select rowstamp from craft where craftid = skdresource.objectid)");
			} else {
				// The non-2 form assigns both columns from a correlated subquery. The exists test
				// keeps rows whose craft is gone from having both columns set to null.
				queryBufChange.append("update skdresource y1 ");
				queryBufChange
						.append("set (objrowstamp, name) = (select rowstamp, description from craft where craftid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				if ((useWith != null)
						&& ((useWith.equals(GRAPHASSIGN)) || (useWith
								.equals("RLASSIGN")))) {
					queryBufChange
							.append(" and objectname = 'CRAFT' and refobjname = 'CRAFT' and (modified is null or modified = 0)");
				} else {
					queryBufChange
							.append(" and objectname = 'CRAFT'  and (modified is null or modified = 0)");
				}
				queryBufChange
						.append(" and y1.objrowstamp not in (select rowstamp from craft where craftid = y1.objectid)");
				queryBufChange.append(" and exists (select 1 from craft where craftid = y1.objectid)");
			}
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange.toString());
			}
			long startTime = System.currentTimeMillis();
			// The number of updated rows is used only in the info log.
			noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken,
					queryBufChange.toString());
			stmt.close();
			stmt = null;
			// The refresh is committed on its own before the insert starts.
			connection.commit();

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			// A single insert ... select adds every new craft row at once; the count is only
			// logged.
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken,
					queryBufCreate.toString());
			stmt1.close();
			stmt1 = null;

			connection.commit();
			// The delete needs three not-exists tests to hold for a row: no project work order
			// assignment (or labor plan row) whose craft is among the project's CRAFT resources,
			// no skdresourceuse row for the same object, and no craft with that id matching the
			// org filter and the query filter.
			if (!(preserveSkdData)) {
				queryBufDelete = new StringBuffer();
				if ((useWith != null)
						&& ((useWith.equals(GRAPHASSIGN)) || (useWith
								.equals("RLASSIGN")))) {
					queryBufDelete.append("delete from skdresource ");
					queryBufDelete.append("where skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and objectname = 'CRAFT' ");
					queryBufDelete.append("and not exists ( ");
					queryBufDelete
							.append(" select wl.assignmentid from assignment wl, workorder wo, skdactivity skda  ");
					queryBufDelete
							.append(" where wl.wonum = wo.wonum and wl.siteid = wo.siteid and wl.orgid = wo.orgid and wo.workorderid = skda.objectid  ");
					queryBufDelete.append(" and skda.skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and skda.objectname = '");
					queryBufDelete.append("WORKORDER");
					queryBufDelete.append("' ");
					if (woOrgQuery != null)
						queryBufDelete.append(woOrgQuery);

					queryBufDelete
							.append(" and wl.craft in (select craft from craft c, skdresource skdr  ");
					queryBufDelete
							.append(" where c.craftid = skdr.objectid and skdr.skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete
							.append(" and skdr.objectname = 'CRAFT') ) ");

					queryBufDelete
							.append(" and not exists (select objectid from skdresourceuse where ");
					queryBufDelete
							.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
					queryBufDelete.append(" and skdprojectid =  " + projectId);
					queryBufDelete.append(" )");

					queryBufDelete
							.append(" and not exists (select craftid from craft where ");
					queryBufDelete.append(" craftid = skdresource.objectid ");
					if (craftOrgQuery != null) {
						queryBufDelete.append(craftOrgQuery);

					}
					queryBufDelete.append("");
					// When the query filter is empty (an access clause but no queries), only the
					// org filter remains in the craft test. With the always-false 1=2 filter, the
					// craft test finds nothing.
					if (tmpQueryBuf.length() > 0) {
						queryBufDelete.append(" and (");
						queryBufDelete.append(tmpQueryBuf);
						queryBufDelete.append(")");
					}
					queryBufDelete.append(")");

				} else {
					queryBufDelete.append("delete from skdresource ");
					queryBufDelete.append("where skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and objectname = 'CRAFT' ");
					queryBufDelete.append("and not exists ( ");
					queryBufDelete
							.append(" select wl.wplaboruid from wplabor wl, workorder wo, skdactivity skda  ");
					queryBufDelete
							.append(" where wl.wonum = wo.wonum and wl.siteid = wo.siteid and wl.orgid = wo.orgid and wo.workorderid = skda.objectid  ");
					queryBufDelete.append(" and skda.skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete.append(" and skda.objectname = '");
					queryBufDelete.append("WORKORDER");
					queryBufDelete.append("' ");
					if (woOrgQuery != null)
						queryBufDelete.append(woOrgQuery);

					queryBufDelete
							.append(" and wl.craft in (select craft from craft c, skdresource skdr  ");
					queryBufDelete
							.append(" where c.craftid = skdr.objectid and skdr.skdprojectid = ");
					queryBufDelete.append(projectId);
					queryBufDelete
							.append(" and skdr.objectname = 'CRAFT') ) ");

					queryBufDelete
							.append(" and not exists (select objectid from skdresourceuse where ");
					queryBufDelete
							.append(" objectid = skdresource.objectid and objectname = skdresource.objectname and refobjname=skdresource.refobjname ");
					queryBufDelete.append(" and skdprojectid =  " + projectId);
					queryBufDelete.append(" )");

					queryBufDelete
							.append(" and not exists (select craftid from craft where ");
					queryBufDelete.append(" craftid = skdresource.objectid ");
					if (craftOrgQuery != null) {
						queryBufDelete.append(craftOrgQuery);

					}
					queryBufDelete.append("");
					if (tmpQueryBuf.length() > 0) {
						queryBufDelete.append(" and (");
						queryBufDelete.append(tmpQueryBuf);
						queryBufDelete.append(")");
					}
					queryBufDelete.append(")");

				}
				stmt2 = connection.createStatement();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(queryBufDelete.toString());
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object params[] = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken),
							new Integer(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken,
						queryBufDelete.toString());

				stmt2.close();
				stmt2 = null;
				connection.commit();

				// Craft resource use is rebuilt only after the delete is committed; with
				// preserveskddata set, this rebuild is skipped too.
				SKDAppService.populateResourceUse(connection, userInfo,
						projectId, sqlLogger, "CRAFT");
				connection.commit();

			}
			
			// The labor section runs whether or not preserveskddata is set, and it works only from
			// craft rows already committed above.
			if ((useWith != null)
					&& ((useWith.equals(GRAPHASSIGN)) || (useWith.equals("RLASSIGN")))) {

				// The project's labor query from SKDCommon narrows which labors qualify, both for
				// insert and for the later deletes.
				String laborQuery = SKDCommon.getLaborQuery(getProjectMbo());
				StringBuilder insertLaborQueryBuf = new StringBuilder();
				
				/* Top-level crafts of the project; labor resources are only created under these crafts */
				  StringBuilder selCraftQuery= new StringBuilder();
					// Top-level means no parent and no secondarycraftid. The craft rows this
					// section adds for labors' default crafts carry a secondarycraftid, so they
					// are not taken as top-level.
					selCraftQuery.append("select distinct c.craft as craft from skdresource r, craft c where r.parentid is null ");
					selCraftQuery.append(" and r.objectname = 'CRAFT' and r.refobjname = 'CRAFT' and c.craftid = r.objectid ");
					selCraftQuery.append(" and r.secondarycraftid is null and r.skdprojectid ="); 
					selCraftQuery.append(projectId);

					stmt5 = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(selCraftQuery.toString());
					}
					
					rs= stmt5.executeQuery(selCraftQuery.toString());
					ArrayList<String> craftList = new ArrayList<String>();
					while(rs.next()){
						craftList.add(rs.getString("craft"));
					}
					StringBuilder craftStrBuf = new StringBuilder();
					for (int k = 0; k < craftList.size(); k++) {
						if (k > 0)
							craftStrBuf.append(",");
						craftStrBuf.append("'");
						craftStrBuf.append(SqlFormat.getSQLString(String.valueOf(craftList.get(k))));
						craftStrBuf.append("'");
					}
					// An empty list becomes '' so the IN lists below stay valid SQL; crafts ELECT
					// and MECH give 'ELECT','MECH'.
					if (craftStrBuf.length() == 0)
						craftStrBuf.append("''");
					String craftStr = craftStrBuf.toString();
					rs.close();
					rs = null;
					stmt5.close();
					stmt5 = null;
				
				/* Default craft of each labor that has one of the crafts above */
				StringBuilder selDefaultCraftQuery= new StringBuilder();
				// Only the default-craft rate of each labor that has any of the top-level crafts
				// is kept, joined to its craft in the project's org.
				selDefaultCraftQuery.append("select  temp1.laborcode as lc,  c.craft as defaultcraft, c.craftid as cid, c.description as craftdesc ");
				selDefaultCraftQuery.append("  from ");
				selDefaultCraftQuery.append("  (select distinct laborcode, orgid from laborcraftrate b where b.craft in ("+ craftStr+")) temp1 ");
				selDefaultCraftQuery.append(" inner join (select craft, laborcode, orgid from laborcraftrate lcr where lcr.defaultcraft=1) temp2 ");
				selDefaultCraftQuery.append("   on temp2.laborcode =temp1.laborcode and temp2.orgid = temp1.orgid ");
				selDefaultCraftQuery.append("  inner join craft c on  c.craft = temp2.craft and c.orgid = temp2.orgid ");
				selDefaultCraftQuery.append("  inner join skdproject s on temp2.orgid = s.orgid and s.skdprojectid = ");
				selDefaultCraftQuery.append(projectId);
				
				stmt5 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(selDefaultCraftQuery.toString());
				}
				
				rs= stmt5.executeQuery(selDefaultCraftQuery.toString());
				// Maps a laborcode to [default craft, its craftid, its description]. If a labor
				// code appears on several rows, the last row read wins.
				HashMap laborcodeDefaultcraftMap = new HashMap();
				while(rs.next()){
					ArrayList<String> craftDescList = new ArrayList<String>();
					 craftDescList.add(rs.getString("defaultcraft"));
					 craftDescList.add(rs.getString("cid"));
					 craftDescList.add(rs.getString("craftdesc"));	
					 laborcodeDefaultcraftMap.put(rs.getString("lc"), craftDescList);
				}
				rs.close();
				rs = null;	
				stmt5.close();
				stmt5 = null;

				
					String objName = getObjectName();
					StringBuilder selLaborQuery = new StringBuilder();

					// Returns one row per craft rate of each active labor in the project's org
					// whose person calendar and shift match the project's. Rows are limited to
					// crafts that are resources of the project and to labors not yet stored. Labor
					// L100 in ORG1 gets the id L100_ORG1.
					selLaborQuery.append("select b.defaultcraft as defaultcraft, c.craftid as craftid, c.craft as craft, c.description as description, c.orgid as orgid, c.rowstamp as craftrowstamp, b.laborcode as laborcode, ");
					selLaborQuery.append("p.displayname as name, r.skdprojectid as skdprojectid, ");
					selLaborQuery.append("b.laborcode " + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "d.orgid as id, ");
					selLaborQuery.append("'CRAFT_'" + STRING_CONCATENATION_CHAR + "b.craft" + STRING_CONCATENATION_CHAR + "'_'" + STRING_CONCATENATION_CHAR + "d.orgid as parentid, ");
					selLaborQuery.append("'CRAFT' as objectname, 'LABOR' as refobjname, l.laborid as objectid, l.rowstamp as objrowstamp, 0 as initialized ");
					selLaborQuery.append("from personcal a, laborcraftrate b, craft c, skdproject d, skdprojectshifts e, skdresource r, labor l, person p ");
					selLaborQuery.append("where d.skdprojectid = ");
					selLaborQuery.append(projectId);
					selLaborQuery.append(" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
					selLaborQuery.append("and a.orgid = e.orgid and c.craftid = r.objectid and r.skdprojectid = ");
					selLaborQuery.append(projectId);
					selLaborQuery.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
					selLaborQuery.append("and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
          			selLaborQuery.append("and  c.craft = b.craft and a.personid =  p.personid ");
					selLaborQuery.append("and b.laborcode in (select laborcode from labor where orgid = d.orgid and laborcode = b.laborcode ");
					selLaborQuery.append("and status in  (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue = 'ACTIVE') ");
					// For RLASSIGN, labors are further limited by the repair facility restriction;
					// the project's labor query is added after it, inside the same labor subquery.
					if (useWith.equals("RLASSIGN")) {
						String rlRestriction = getRepairFacilityRestriction();
						if ((rlRestriction != null) && (rlRestriction.length() > 0)) {
							selLaborQuery.append("and " + rlRestriction);
						}
					}
					if (laborQuery.trim().length() > 0) {
						selLaborQuery.append(" and (");
						selLaborQuery.append(laborQuery);
						selLaborQuery.append(")");
					}
					selLaborQuery.append(") ");
				    selLaborQuery.append(" and r.objectname = 'CRAFT' and r.refobjname = 'CRAFT' ");
					selLaborQuery.append("and l.laborid not in (select objectid from skdresource ");
				    selLaborQuery.append("where skdprojectid = ");
				    selLaborQuery.append(projectId);
					selLaborQuery.append("  and objectname = 'CRAFT' and refobjname = 'LABOR' and objectid = l.laborid)");
					// Ordering by laborcode and then defaultcraft descending puts each labor's
					// default-craft row before its other rows, and the parent logic in the loop
					// depends on that.
					selLaborQuery.append(" \torder by l.laborcode, b.defaultcraft desc");
					
					
					stmt3 = connection.createStatement();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(selLaborQuery.toString());
					}
					
					stmt5 = connection.createStatement();
					
					rs= stmt5.executeQuery(selLaborQuery.toString());
					HashMap<Long, Long> objectIDCraftMap = new HashMap<Long, Long>();
					insertLaborQueryBuf.append("insert into skdresource (name, skdprojectid, id, parentid, objectname, refobjname, objectid, objrowstamp, initialized) ");
					// Each insert is guarded by a not-exists test on project, id, objectid and
					// objectname, so a labor met again in the loop or on a later run adds nothing.
					insertLaborQueryBuf.append("select ?, ?, ?, ?, ?, ?, ?, ?, ? from dummy_table where not exists ( select 1 from skdresource where skdprojectid = ? and id =? and objectid = ? and objectname=?)");
					
					/*Insert statement for CRAFT in Secondary Craft*/
				 StringBuilder insertCraftSecQueryBuf = new StringBuilder();				
					// This is the form actually bound in the loop; it adds secondarycraftid, the
					// craftid of the rate row being read.
					insertCraftSecQueryBuf.append("insert into skdresource (name, skdprojectid, id, parentid, objectname, refobjname, objectid, objrowstamp, initialized, secondarycraftid) ");
					insertCraftSecQueryBuf.append("select ?, ?, ?, ?, ?, ?, ?, ?, ?, ?  from dummy_table where not exists ( select 1 from skdresource where skdprojectid = ? and id =? and objectid = ? and objectname=?)");
					
					 StringBuilder insertCraftQueryBuf = new StringBuilder();	
					 insertCraftQueryBuf.append("insert into skdresource (id, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp, secondarycraftid) ");
					 // Inserts a default-craft row for a labor reached through a non-default rate.
					 // It is guarded only on project, id and objectname 'CRAFT', so an existing
					 // craft row with that id blocks it.
					 insertCraftQueryBuf.append(" select ?,?,?,?,?,?,?,?,? from dummy_table where not exists ( select 1 from skdresource where skdprojectid = ? and id =? and objectname='CRAFT')");
					// Holds the parent ids inserted in this run, so each default craft is inserted
					// at most once per run.
					ArrayList<String> parentIDList = new ArrayList<String>();
				
						while ((rs.next())) {
							String name = rs.getString("name");	
							long skdprojectid = rs.getLong("skdprojectid");
							String id = rs.getString("id");
							String objectname = rs.getString("objectname");	
							String refobjname = rs.getString("refobjname");
							long objectid = rs.getLong("objectid");
							long objrowstamp = 0;
							long craftrowstamp = 0;
							// On platform 2 the rowstamp arrives as binary, and its first eight
							// bytes are read as a big-endian long; a null column leaves 0. Other
							// platforms read the column as a number.
							if(dbType == 2) {
								byte[] SQLServerRowStamp = rs.getBytes("objrowstamp");
								if(SQLServerRowStamp!=null)
									objrowstamp =  ByteBuffer.wrap(SQLServerRowStamp).getLong();
								SQLServerRowStamp = rs.getBytes("craftrowstamp");
								if(SQLServerRowStamp!=null)
								    craftrowstamp =  ByteBuffer.wrap(SQLServerRowStamp).getLong();		    
							} else {
								objrowstamp =	rs.getLong("objrowstamp");
								craftrowstamp = rs.getLong("craftrowstamp");
							}
							int defaultcraft = rs.getInt("defaultcraft");
							long craftid = rs.getLong("craftid");
							String craft = rs.getString("craft");
							String orgid = rs.getString("orgid");
							String laborcode = rs.getString("laborcode");
							boolean secSkill = false;
							/*Only create labor entries under crafts that are in the craft list*/
                           if(craftList.contains(craft)){
							// The laborid key tracks whether this labor has already been handled
							// in this run.
							Long key = new Long(objectid);
							String parentCraftId = "";
							String parentID = "";
							ArrayList craftDescList;
							/*Default craft: the labor goes directly under this craft*/
							if(defaultcraft==1){	
							// For example, craft ELECT in ORG1 gives the parent id
							// CRAFT_ELECT_ORG1.
							parentID = "CRAFT_" + craft + "_" + orgid;
							parentCraftId = parentID;
							}else if((defaultcraft== 0)){
								// A non-default row sets a parent only when it is the labor's
								// first row in this run. When the default row came first, the
								// parent stays empty, and the not-exists guard on the labor's id
								// stops a second insert.
								if((objectIDCraftMap != null) && !(objectIDCraftMap.containsKey(key))){
								/*Look up the default craft of the labor and use it as the parent*/
								craftDescList = (ArrayList)laborcodeDefaultcraftMap.get(laborcode);
								// A labor with no entry in the default-craft map keeps an empty
								// parent id.
								if(craftDescList != null){
								String parentcraft = (String) craftDescList.get(0);
								long parentcraftid = Long.parseLong(craftDescList.get(1).toString());
								String craftdesc = (String) craftDescList.get(2);
								parentID = "CRAFT_" + parentcraft + "_" + orgid;
								parentCraftId = parentID;
								
								// The parent craft row is inserted only on the first labor that
								// needs it in this run.
								if(!parentIDList.contains(parentCraftId)){
								secSkill = true;
								parentIDList.add(parentCraftId);
								if (pstmt1 == null)
									pstmt1 = connection.prepareStatement(insertCraftQueryBuf.toString());
								// The parent row stores the current non-default craft's craftid in
								// secondarycraftid and uses the manager's object name as both
								// objectname and refobjname, with initialized 0.
								pstmt1.setString(1, parentID);
								pstmt1.setInt(2, 0);
								pstmt1.setString(3, craftdesc);
								pstmt1.setLong(4, skdprojectid);
								pstmt1.setLong(5, parentcraftid);
								pstmt1.setString(6, objName);
								pstmt1.setString(7, objName);
								pstmt1.setLong(8, craftrowstamp);
								pstmt1.setLong(9, craftid);
								pstmt1.setLong(10, skdprojectid);
								pstmt1.setString(11, parentID);
								if (sqlLogger.isInfoEnabled()) {
									sqlLogger.info(insertCraftQueryBuf.toString());
								}
								startTime = System.currentTimeMillis();
								pstmt1.executeUpdate();
								endTime = System.currentTimeMillis();
								timeTaken = endTime - startTime;
								if (sqlLogger.isInfoEnabled()) {
									Object params[] = { userInfo.getLoginUserName(),
											ConnUtil.getSPID(connection), projectId,
											new Long(timeTaken), 1 };
									SKDAppService.logDebugStatementForInfo(sqlLogger,
											"resinsert", params);
								}
								SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
													connection, projectId, timeTaken,
											insertCraftQueryBuf.toString());
								}
								}
								
								
							}
							}
							/*Remember the first craft seen for each labor*/
							if((!objectIDCraftMap.containsKey(key))){
								objectIDCraftMap.put(key, craftid);
							}
							
							
							
							// The labor row's statement is prepared once and rebound for every
							// row; the parameters repeat project, id, objectid and objectname for
							// the not-exists guard.
							if (pstmt == null)
								pstmt = connection.prepareStatement(insertCraftSecQueryBuf.toString());
							pstmt.setString(1, name);
							pstmt.setLong(2, skdprojectid);
							pstmt.setString(3, id);
							pstmt.setString(4, parentCraftId);
							pstmt.setString(5, objectname);
							pstmt.setString(6, refobjname);
							pstmt.setLong(7, objectid);
							pstmt.setLong(8, objrowstamp);
							pstmt.setInt(9, 0);
							pstmt.setLong(10, craftid);
							pstmt.setLong(11, skdprojectid);
							pstmt.setString(12, id);
							pstmt.setLong(13, objectid);
							pstmt.setString(14, objectname);
							
							if (sqlLogger.isInfoEnabled()) {
								sqlLogger.info(insertLaborQueryBuf.toString());
							}
							startTime = System.currentTimeMillis();
							pstmt.executeUpdate();
							endTime = System.currentTimeMillis();
							timeTaken = endTime - startTime;
							if (sqlLogger.isInfoEnabled()) {
								Object params[] = { userInfo.getLoginUserName(),
										ConnUtil.getSPID(connection), projectId,
										new Long(timeTaken), 1 };
								SKDAppService.logDebugStatementForInfo(sqlLogger,
										"resinsert", params);
							}
							SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
												connection, projectId, timeTaken,
										insertLaborQueryBuf.toString());
						}}
						// All labor and parent-craft inserts of the loop are committed together.
						connection.commit();
						stmt3.close();
						stmt3 = null;
						stmt5.close();
						stmt5 = null;
						rs.close();
						rs = null;
					
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if (pstmt1 != null) {
							pstmt1.close();
							pstmt1 = null;
						}
						connection.commit();
					
				// Deletes the project's labor rows whose labor no longer meets the selection
				// conditions through any craft row of the project matched on objectid, for example
				// after a status change or a calendar change.
				StringBuilder deleteLaborQueryBuf = new StringBuilder();
				deleteLaborQueryBuf.append("delete from skdresource where skdprojectid = ");
				deleteLaborQueryBuf.append(projectId);
				deleteLaborQueryBuf
						.append(" and refobjname = 'LABOR' ");
				deleteLaborQueryBuf.append(" and not exists (");
				deleteLaborQueryBuf.append("select 1 ");
				deleteLaborQueryBuf.append( "from personcal a, laborcraftrate b, craft c, skdproject d, skdprojectshifts e, skdresource r, labor l, person p ");
				deleteLaborQueryBuf.append("where d.skdprojectid = ");
				deleteLaborQueryBuf.append(projectId);
				deleteLaborQueryBuf.append(" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
				deleteLaborQueryBuf.append("and a.orgid = e.orgid and c.craftid = r.objectid and r.skdprojectid = ");
				deleteLaborQueryBuf.append(projectId);
				deleteLaborQueryBuf.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
				deleteLaborQueryBuf.append("and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
				deleteLaborQueryBuf.append("and  c.craft = b.craft and a.personid =  p.personid ");
				deleteLaborQueryBuf.append("and b.laborcode in (select laborcode from labor where orgid = d.orgid and laborcode = b.laborcode ");
				deleteLaborQueryBuf.append("and status in  (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue = 'ACTIVE') ");
				// The same RLASSIGN and labor-query filters as the selection are applied, so
				// insert and delete agree on which labors qualify.
				if (useWith.equals("RLASSIGN")) {
					String rlRestriction = getRepairFacilityRestriction();
					if ((rlRestriction != null) && (rlRestriction.length() > 0)) {
						deleteLaborQueryBuf.append("and " + rlRestriction);
					}
				}
				if (laborQuery.trim().length() > 0) {
					deleteLaborQueryBuf.append(" and (");
					deleteLaborQueryBuf.append(laborQuery);
					deleteLaborQueryBuf.append(")");
				}
				deleteLaborQueryBuf.append(") ");
				deleteLaborQueryBuf.append("and l.laborid = skdresource.objectid )");
				stmt4 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(deleteLaborQueryBuf.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt4.executeUpdate(deleteLaborQueryBuf
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken),
							new Integer(noOfRecordsDeleted), };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken,
						deleteLaborQueryBuf.toString());
				stmt4.close();
				stmt4 = null;
				connection.commit();
				// Labor resource use is rebuilt after the first labor delete is committed.
				SKDAppService.populateResourceUse(connection, userInfo,
						projectId, sqlLogger, "LABOR");
				
				connection.commit();
				
				// A second pass with the same conditions, except that the craft is matched through
				// a row's secondarycraftid instead of its objectid, so labor rows without a
				// qualifying secondary craft match are removed too.
				StringBuilder deleteLaborSecQueryBuf = new StringBuilder();
				deleteLaborSecQueryBuf.append("delete from skdresource where skdprojectid = ");
				deleteLaborSecQueryBuf.append(projectId);
				deleteLaborSecQueryBuf.append(" and refobjname = 'LABOR' ");
				deleteLaborSecQueryBuf.append(" and not exists (");
				deleteLaborSecQueryBuf.append("select 1 ");
				deleteLaborSecQueryBuf.append( "from personcal a, laborcraftrate b, craft c, skdproject d, skdprojectshifts e, skdresource r, labor l, person p ");
				deleteLaborSecQueryBuf.append("where d.skdprojectid = ");
				deleteLaborSecQueryBuf.append(projectId);
				deleteLaborSecQueryBuf.append(" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
				deleteLaborSecQueryBuf.append("and a.orgid = e.orgid and c.craftid = r.secondarycraftid");
				deleteLaborSecQueryBuf.append(" and r.skdprojectid = ");
				deleteLaborSecQueryBuf.append(projectId);
				deleteLaborSecQueryBuf.append(" and l.laborcode = b.laborcode and l.orgid = b.orgid and l.personid = p.personid ");
				deleteLaborSecQueryBuf.append("and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum and c.craft = b.craft ");
				deleteLaborSecQueryBuf.append(" and a.personid =  p.personid ");
				deleteLaborSecQueryBuf.append("and b.laborcode in (select laborcode from labor where orgid = d.orgid and laborcode = b.laborcode ");
				deleteLaborSecQueryBuf.append("and status in  (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue = 'ACTIVE') ");
				if (useWith.equals("RLASSIGN")) {
					String rlRestriction = getRepairFacilityRestriction();
					if ((rlRestriction != null) && (rlRestriction.length() > 0)) {
						deleteLaborSecQueryBuf.append("and " + rlRestriction);
					}
				}
				if (laborQuery.trim().length() > 0) {
					deleteLaborSecQueryBuf.append(" and (");
					deleteLaborSecQueryBuf.append(laborQuery);
					deleteLaborSecQueryBuf.append(")");
				}
				deleteLaborSecQueryBuf.append(") ");
				deleteLaborSecQueryBuf.append("and l.laborid = skdresource.objectid )");
				stmt4 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(deleteLaborSecQueryBuf.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeletedSec = stmt4.executeUpdate(deleteLaborSecQueryBuf
						.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken),
							new Integer(noOfRecordsDeletedSec), };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken,
						deleteLaborQueryBuf.toString());
				stmt4.close();
				stmt4 = null;
				connection.commit();
				// Labor resource use is rebuilt again after the second delete is committed.
				SKDAppService.populateResourceUse(connection, userInfo,
						projectId, sqlLogger, "LABOR");
				
				connection.commit();
				
			}

		} catch (Exception ex) {

			// Rollback undoes only the work since the last commit; steps committed earlier stay in
			// place.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ignore) {
			}

			throw new SchedulerException("failedtopopulateresources", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception ignore) {
			}

			// The labor-section statements, prepared statements and result set are closed only on
			// the GRPASSIGN and RLASSIGN path that created them.
			if ((useWith != null)
					&& ((useWith.equalsIgnoreCase(GRAPHASSIGN)) || (useWith
							.equals("RLASSIGN")))) {
				try {
					if (stmt3 != null)
						stmt3.close();
				} catch (Exception ignore) {
				}
				try {
					if (stmt4 != null)
						stmt4.close();
				} catch (Exception ignore) {
				}
				
				if(pstmt!=null){
					try {
						pstmt.close();} catch (SQLException e) {
						e.printStackTrace();
					}
					pstmt = null;
				}
				
				if(pstmt1!=null){
					try {
						pstmt1.close();} catch (SQLException e) {
						e.printStackTrace();
					}
					pstmt1 = null;
				}
				
				if(rs!=null){
					try {
						rs.close();} catch (SQLException e) {
						e.printStackTrace();
					}
					rs = null;
				}

			}

			// The connection is released with the same connection key used to borrow it.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
    /**
     * Copies mapped attributes from source tables into the project's skdresource rows. For each
     * object name that the scheduler data dictionary marks as the same as this manager's object,
     * it builds one update from the property map of SKDRESOURCE and commits it. Object names with
     * no usable property are skipped. The method returns early for unaccepted USEWITH values, and
     * a failure rolls back the current update and throws with key failedtopopulateresprops.
     */
    public void populateResourcePropertyDetails()
        throws SchedulerException
    {
        UserInfo userInfo = getUserInfo();
        DBManager dbManager = null;
        Connection connection = null;
        String objectName = getObjectName();
        MXLogger sqlLogger = getSqlLogger();
        Statement stmtProp = null;
        try {
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
            String useWith = getProjectMbo().getString("USEWITH");
            if ((useWith != null) && (!(useWith.equals("GRPASSIGN"))) && (!(useWith.equals("SCHEDULER"))) && (!(useWith.equals("RLASSIGN"))) && (!(useWith.equals("SCHEDACM")))) {
        		return;
    		}
    		MXServer mxServer = MXServer.getMXServer();
    		SKDDD skdDD = getSKDDD();
    		MaximoDD dd = mxServer.getMaximoDD();
    		int dbType = mxServer.getDBPlatform();
    		dbManager = mxServer.getDBManager();
    		connection = dbManager.getConnection(userInfo.getConnectionKey());
            // Each same-as object name gets its own update and commit, so an error rolls back only
            // the update for that name.
            Set sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDRESOURCE", objectName);
            Iterator sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
            while (sameAsObjectNameIterator.hasNext()) {
                String sameAsObjectName = (String)sameAsObjectNameIterator.next();
                MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
                String sameAsEntityName = msInfo.getEntityName();
                HashMap resPropInfoMap = skdDD.getPropertyInfoMap("SKDRESOURCE", sameAsObjectName);
                MboSetInfo resSetInfo = dd.getMboSetInfo("SKDRESOURCE");
                StringBuffer skdAttrBuf = new StringBuffer();
                StringBuffer attrBuf = new StringBuffer();
                int i = 0;
                for (Iterator keyIterator = resPropInfoMap.keySet().iterator(); keyIterator.hasNext(); ) {
                    String propertyName = (String)keyIterator.next();
                    String skdAttrName = ((SKDPropertyInfo)resPropInfoMap.get(propertyName)).getSKDAttrName();
                    String attrName = ((SKDPropertyInfo)resPropInfoMap.get(propertyName)).getAttrName();
                    // Properties with no scheduler column name, or whose column is not an
                    // SKDRESOURCE attribute, are skipped. i counts only the kept properties, so
                    // separators are placed correctly.
                    if (skdAttrName == null ) {
        				continue;
        			}
                    MboValueInfo attrInfo = resSetInfo.getAttribute(skdAttrName);
                    if (attrInfo == null) {
        				continue;
        			}
        			// Platform 2 builds "skdresource.col = entity.attr" pairs for an update ...
        			// from. Other platforms build parallel column and attribute lists for a row
        			// assignment, for example "name" and "description".
        			if (dbType == 2) {
        				if (i > 0) {
        					attrBuf.append(", ");
        				}
            			attrBuf.append("skdresource."); 
            			attrBuf.append(skdAttrName.toLowerCase());
            			attrBuf.append(" = ");
            			attrBuf.append(sameAsEntityName.toLowerCase());
            			attrBuf.append(".");
            			attrBuf.append(attrName);
    				} else {
    					if (i > 0) {
	    					skdAttrBuf.append(", ");
	    					attrBuf.append(", ");
    					}
	        			skdAttrBuf.append(skdAttrName.toLowerCase());
	        			attrBuf.append(attrName);
        			}
        			++i;
                }
                // Skipped when no property of this object name maps to an SKDRESOURCE column.
                if (attrBuf.length() == 0) continue;
                StringBuffer queryBufUpdate = new StringBuffer();
                if (dbType == 2) {
        			queryBufUpdate.append("update skdresource set  ");
        			queryBufUpdate.append(attrBuf.toString());
        			queryBufUpdate.append("  from ");
        			queryBufUpdate.append(sameAsEntityName.toLowerCase());
        			queryBufUpdate.append(" where ");
        			queryBufUpdate.append(sameAsEntityName.toLowerCase());
        			// Source rows are joined through craftid = objectid, so the source entity
        			// needs a craftid column. Only rows whose refobjname equals the same-as object
        			// name are updated.
        			queryBufUpdate.append(".craftid = objectid and skdprojectid = ");
        			queryBufUpdate.append(projectId);
        			queryBufUpdate.append(" and refobjname = '");
        			queryBufUpdate.append(sameAsObjectName);
        			queryBufUpdate.append("'");    			
				} else {
					// For example, this gives "update skdresource set ( name ) = (select
					// description from CRAFT where craftid = objectid ...) where skdprojectid = 5
					// and refobjname = 'CRAFT'".
					queryBufUpdate.append("update skdresource set ( ");
        			queryBufUpdate.append(skdAttrBuf.toString());
        			queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where craftid = objectid and skdprojectid = ");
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
	            stmtProp = connection.createStatement();
	            if (sqlLogger.isInfoEnabled())	            	
	            	sqlLogger.info(queryBufUpdate.toString());
	            stmtProp.executeUpdate(queryBufUpdate.toString());
	            stmtProp.close();
	            stmtProp = null;
	            connection.commit();
            }
        }
        catch (Exception ex) {
            try {
                if (connection != null)
                    connection.rollback();
            }
            catch (Exception ignore) {
            }
            throw new SchedulerException("failedtopopulateresprops", ex);
        }
        finally {
            try {
                if (stmtProp != null) stmtProp.close();
            }
            catch (Exception ignore) {
            }
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }
    
    public void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn)
        throws SchedulerException
    {
    }

    /**
     * Fills one Gantt resource from its database record. It sets the name from the craft or
     * person, then attaches cached availability and hours for SCHEDULER and SCHEDACM projects, and
     * shift, skill and rank data for assignment projects. The kind of record is read from the
     * _REFOBJECTNAME property. mboObject is dereferenced for CRAFT and LABOR resources and for the
     * craft id, so callers pass a non-null record. Failures are rethrown with key
     * failedtoloadresource and the object name.
     */
    public void loadResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException {
        Statement stmt = null;
        ResultSet rs = null;
        UserInfo ui = null;
        Connection connection = null;
        DBManager dbManager = null;
        UserInfo userInfo = getUserInfo();
		try {
			if(mboObject!=null) {
				ui = mboObject.getUserInfo();
			}
			// For a craft, the name is its description; for a labor, it is the display name of the
			// first PERSON record. With bidi enabled, the text is marked for the user's language.
			String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
			if ( "CRAFT".equalsIgnoreCase(refObjName)){
				String desc = mboObject.getString("description");
				if(BidiUtils.isBidiEnabled()){
					desc = BidiUtils.applyBidiAttributes("CRAFT", "DESCRIPTION", desc, getUserInfo().getLangCode());
				}
				resource.setName(desc);
			}
			else if ( "LABOR".equalsIgnoreCase(refObjName) ){
				MboSetRemote pSet = mboObject.getMboSet("PERSON");
				MboRemote pMbo = pSet.getMbo(0);
				if(pMbo!=null) {
					String desc = pMbo.getString("displayname");
					if(BidiUtils.isBidiEnabled()) {
					    desc = BidiUtils.applyBidiAttributes("PERSON", "DISPLAYNAME", desc, getUserInfo().getLangCode());
					}
					resource.setName(desc);
				}
			}
            String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
    		MXServer.getMXServer();
    		MboRemote projectMbo = getProjectMbo();
    		if (projectMbo == null) {
				return;
			}
    		// A project without a calnum gets only the name.
    		if (projectMbo.isNull("calnum")){
    			return;
    		}
    		// The record's unique id serves as the craftid key into the cached shift data.
    		long craftId = mboObject.getUniqueIDValue();
    		String useWith = getProjectMbo().getString("USEWITH");
			HashMap<String, Integer> shiftAvailMap;			
			if ((useWith != null) 
                   && ((useWith.equals("SCHEDULER") || (useWith.equals("SCHEDACM")))) ) {
            	/* Calculate resource based on shift availability */
   				getResourceShiftAvailableData(objectName, projectId);
   				// The loaders above return at once once their flag is set, so these lookups reuse
   				// one query per thread-local map.
   				Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
   				@SuppressWarnings("unchecked")
   				HashMap <Long, HashMap<String, Integer>> craftShiftDataMap = (HashMap<Long, HashMap<String, Integer>>)dataManagerMap.get(
					CACHEKEY_RESOURCECRAFTDATA);
   				// Availability is attached only when this craft has at least one shift entry.
   				if ( craftShiftDataMap != null && !craftShiftDataMap.isEmpty() ) {
   					shiftAvailMap = craftShiftDataMap.get(craftId);
   					if ( shiftAvailMap != null && !shiftAvailMap.isEmpty() ) {
				 		resource.setProperty("_RESOURCEAVAILABILITY", shiftAvailMap);
   					}
   				}
   				// check system property
   				boolean trueCalc = true;
   				// Setting mxe.skd.resourceavail to 0 or false skips the hours loaders; when it is
   				// unset or has any other value, they run.
   				String setresourceavail = MXServer.getMXServer().getProperty("mxe.skd.resourceavail", getUserInfo());
   				if(setresourceavail!=null && (setresourceavail.equals("0") || setresourceavail.equalsIgnoreCase("false"))) {
   				    trueCalc = false;
   				}
   				if(trueCalc) {
	   	            /* Calculate resource based on the modavail Non-Work data */				
	   				getResourceNonWorkData(objectName, projectId);
	   				/* Calculate resource based on the modavail work data */
	   				getResourceWorkData(objectName, projectId);
	   				// The whole date/shift maps for all crafts are attached, not just this craft's
	   				// entries.
	   				@SuppressWarnings("unchecked")
	   				HashMap <String, HashMap<Long, Double>> craftNonWorkHoursMap = 
	   					(HashMap<String, HashMap<Long, Double>>)dataManagerMap.get(CACHEKEY_RESOURCENONWORKDATA);
	   				if ( craftNonWorkHoursMap != null && !craftNonWorkHoursMap.isEmpty() ) {
	   					resource.setProperty("_NONWORKHRS", craftNonWorkHoursMap);
	   				}	   				
	   				@SuppressWarnings("unchecked")
	   				HashMap <String, HashMap<Long, Double>> craftWorkHoursMap = 
	   					(HashMap<String, HashMap<Long, Double>>)dataManagerMap.get(CACHEKEY_RESOURCEWORKDATA);
	   				if ( craftWorkHoursMap != null && !craftWorkHoursMap.isEmpty() ) {
	   					resource.setProperty("_WORKHRS", craftWorkHoursMap);
	   				}
   				}
   				// summed view is controlled by a system property
       			String setSummedView = MXServer.getMXServer().getProperty("mxe.skd.resourcesummedview", getUserInfo());
       			// _SUMMEDVIEW is "0" only when mxe.skd.resourcesummedview is 0 or false, and "1"
       			// otherwise, including when the property is unset.
       			if(setSummedView!=null && (setSummedView.equals("0") || setSummedView.equalsIgnoreCase("false"))) {
       				resource.setProperty("_SUMMEDVIEW", "0");
       			}
       			else {
       				resource.setProperty("_SUMMEDVIEW", "1");
       			}		
			}
    		
			// The assignment values, CGRPASSIGN included, get shift and calendar, default and
			// extra skills, and craft skill ranks, in that order.
			if ( useWith != null && (useWith.equals("GRPASSIGN") || useWith.equals("CGRPASSIGN") || 
			        useWith.equals("RLASSIGN")) ) {
				setShiftAndCalnum(resource, mboObject);
				/** Set the default skill for labor */
				loadDefaultAndExtraSkills(resource,mboObject);
				loadCraftSkillRank(resource, mboObject);
			}
		}
		catch (Exception ex) {
			// The error names the object; with bidi on and a user taken from the record, the name
			// is wrapped for that user's language.
			Object[] params = { objectName };
			if(BidiUtils.isBidiEnabled() && ui!=null) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            catch(Exception ignore) {}
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }
    
    /**
     * Finds the craft code behind a resource id and stores that craft's skill-level-to-rank map as
     * _CRAFTSKILLRANK. A labor uses its _PARENTID, and a craft uses its own id. It returns without
     * setting anything when no craft code can be parsed.
     */
    private void loadCraftSkillRank(MXResource resource, MboRemote mboObject)
		throws Exception {
		String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
		String resId = null;
		String craftId = null;
		if ("LABOR".equalsIgnoreCase(refObjName)) {
    		String orgid = mboObject.getString("orgid");
    		mboObject.getString("laborcode");
			String parentresId = (String) resource.getProperty("_PARENTID");
			if ((parentresId != null) && (parentresId.trim().length() > 0)) {
				// Parses the id as prefix_craft_orgid. CRAFT_ELECT_ORG1 with orgid ORG1 gives
				// idStr ELECT_ORG1 and craft ELECT, and CRAFT_PIPE_FIT_ORG1 gives PIPE_FIT,
				// because the search is for "_" + orgid.
				int firstIndex = parentresId.indexOf("_");
				if ( firstIndex > 0 ) {
					String idStr = parentresId.substring(firstIndex + 1);
					firstIndex = idStr.indexOf("_" + orgid);
					if(firstIndex > 0) {
						craftId = idStr.substring(0, firstIndex);
					}
				}
			}
    	}
    	else if ("CRAFT".equalsIgnoreCase(refObjName)){
    		String orgid = mboObject.getString("orgid");
    		resId = resource.getID();
			if ((resId != null) && (resId.trim().length() > 0)) {
				int firstIndex = resId.indexOf("_");
				if ( firstIndex > 0 ) {
					String idStr = resId.substring(firstIndex + 1);
					firstIndex = idStr.indexOf("_" + orgid);
					if(firstIndex > 0) {
						craftId = idStr.substring(0, firstIndex);
					}
				}
			}    		
    	}
    	if ( craftId == null || (craftId.trim().length() <=0) ) {
    		return;	   		
    	}
		// Skills are looked up in the project's org, while the parse above used the record's org.
		String skdOrgid = getProjectMbo().getString("orgid");
		MboSetRemote craftSkillSet = MXServer.getMXServer().getMboSet("CRAFTSKILL", getUserInfo());
		// Loads the CRAFTSKILL rows of that craft and org through SqlFormat parameters. If a skill
		// level repeats, the last rank read wins.
		SqlFormat sqf = new SqlFormat("craft=:1 and orgid=:2 ");
		sqf.setObject(1, "CRAFTSKILL", "CRAFT", craftId);
		sqf.setObject(2, "CRAFTSKILL", "ORGID", skdOrgid);
		craftSkillSet.setWhere(sqf.format());
		HashMap<String, Integer> csMap = new HashMap<String, Integer>();
		int j = 0;
		MboRemote csMbo;
		while( (csMbo=craftSkillSet.getMbo(j)) != null ) {
			j++;
			csMap.put(csMbo.getString("skilllevel"), csMbo.getInt("rank"));
		}
		resource.setProperty("_CRAFTSKILLRANK", csMap);
	}

	/**
	 * Copies shift and calendar numbers from a labor's first PERSONCAL record into the resource
	 * properties. Craft resources get empty shift values, and a labor without a calendar record is
	 * left unchanged.
	 */
	private void setShiftAndCalnum(MXResource resource, MboRemote mboObject)
		throws Exception {
        String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
        if ("LABOR".equalsIgnoreCase(refObjName)) {
            MboSetRemote calSetRemote = mboObject.getMboSet("PERSONCAL");
            MboRemote pCalRemote = calSetRemote.getMbo(0);
            if (pCalRemote != null) {
                String shiftnum = pCalRemote.getString("SHIFTNUM");
                String calnum = pCalRemote.getString("CALNUM");
                resource.setProperty("_LABORSHIFTNUM", shiftnum);
                resource.setProperty("_LABORCALNUM", calnum);
                resource.setProperty("SHIFTNUM", shiftnum);
            }
        }
        else if ("CRAFT".equalsIgnoreCase(refObjName)) {
            resource.setProperty("_LABORSHIFTNUM", "");
            resource.setProperty("SHIFTNUM", "");
        }
	}

	/*
	* Sets the labor's default skill, vendor and contract and collects
	* the skill entries of each craft of the labor.
	*/
	private void loadDefaultAndExtraSkills(MXResource resource, MboRemote mboObject)
		throws Exception {

        
		String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
		// These three are reset for every resource, so a craft, or a labor with no default rate,
		// carries empty values. _DEFAULTVENDOR and _DEFAULTCONTRACTNUM are set only when a default
		// row is found.
		resource.setProperty("_LABORDEFAULTSKILL", "");
		resource.setProperty("DEFAULTSKILL", "");
		resource.setProperty("DEFAULTVENDOR", "");		
		if ("LABOR".equalsIgnoreCase(refObjName)) {
			MboSetRemote rateSetRemote = mboObject.getMboSet("LABORCRAFTRATE");
			// reset rereads the set so the default-craft rows come first in the new order.
			rateSetRemote.setOrderBy("defaultcraft desc");
			rateSetRemote.reset();
			MboRemote rateMbo;
			HashMap<String, List<String>> craftSkillMap = new HashMap<String, List<String>>(); 
			for (int j=0; ( (rateMbo = rateSetRemote.getMbo(j)) != null ); j++ ) {						
				String craft = rateMbo.getString("CRAFT");
				String skilllevel = rateMbo.getString("SKILLLEVEL");
				String vendor = rateMbo.getString("VENDOR");
				String contract = rateMbo.getString("CONTRACTNUM");
				String valStr = skilllevel + QBE_SEPARATOR_TOKEN + vendor + QBE_SEPARATOR_TOKEN
						+ contract;
				// If more than one rate row is flagged default, the last one read wins.
				if (rateMbo.getBoolean("DEFAULTCRAFT")) {
					resource.setProperty("_LABORDEFAULTSKILL", skilllevel);
					resource.setProperty("DEFAULTSKILL", skilllevel);
					resource.setProperty("_DEFAULTVENDOR", vendor);
					resource.setProperty("DEFAULTVENDOR", vendor);
					resource.setProperty("_DEFAULTCONTRACTNUM", contract);
				}
				// Rows of the same craft collect in one list; two ELECT rates give ELECT →
				// ["1§V1§C1", "2§V1§C1"].
				List<String> obj = craftSkillMap.get(craft);
				if( obj== null ){
					ArrayList<String> cList = new ArrayList<String>();
					cList.add(valStr);
					craftSkillMap.put(craft, cList);
				}
				else{
					obj.add(valStr);
					craftSkillMap.put(craft, obj);
				}
			}
			// The map is attached only when the labor has at least one rate row.
			if(craftSkillMap.size()>0){
				resource.setProperty("_CRAFTSKILLMAP", craftSkillMap);
			}
		}		
	}
    
    /**
     * Does nothing for model-based loading.
     */
    public void loadResource(MXResource resource, String objectName, MXGanttModel model)
    	throws SchedulerException {} 

    /**
     * Returns the direct children of resource copied into a new list and sorted by a
     * ResourceComparator built with this manager. The model itself is not reordered.
     */
    public List<IlvResource> sortResourceChildren(IlvResource resource, 
    	String objectName, MXGanttModel model) throws SchedulerException {
    	int childResourceCount = model.getChildResourceCount(resource);
    	List<IlvResource> children = new ArrayList<IlvResource>();
    	for (int i=0; i <  childResourceCount; i++) {
    		IlvResource childresource = model.getChildResource(resource, i);
    		children.add(childresource);
    	}
    	Collections.sort(children, new ResourceComparator(this));
    	return children;
    }
	
    /**
     * Loads, once per thread-local map, the number of distinct active labors per craft and shift
     * for SCHEDULER and SCHEDACM projects, and stores it under CACHEKEY_RESOURCECRAFTDATA. Only
     * rate rows marked as a labor's default craft count, and only labors whose calendar and shift
     * match the project's shifts.
     */
    public void getResourceShiftAvailableData(String objectName, String projectId)
    throws SchedulerException
	{
        Statement stmt = null;
        ResultSet rs = null;
        UserInfo ui = null;
        Connection connection = null;
        DBManager dbManager = null;
        UserInfo userInfo = getUserInfo();
		try {

			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean)dataManagerMap.get(CACHEKEY_RESOURCECRAFTDATA_LOADED);			
			if (craftDataLoaded != null && craftDataLoaded)
			{
				return;
			}
    		MXServer mxServer = MXServer.getMXServer();
    		dbManager = mxServer.getDBManager();
    		// The connection is taken before the project checks and is freed in finally on every
    		// path.
    		connection = dbManager.getConnection(userInfo.getConnectionKey());
    		MboRemote projectMbo = getProjectMbo();
			if (projectMbo == null) {
				return;
			}
    		// Early returns here leave the loaded flag unset, so the next call checks again.
    		if (projectMbo.isNull("calnum")){
    			return;
    		}
			String laborQry = SKDCommon.getLaborQuery(projectMbo);
    		MXLogger sqlLogger = getSqlLogger();
			String useWith = getProjectMbo().getString("USEWITH");
			// Only SCHEDULER and SCHEDACM projects load data. For others, nothing is cached and
			// the flag stays unset.
			if ((useWith != null) 
				&& ((useWith.equals("SCHEDULER") || (useWith.equals("SCHEDACM")))) ) {
			   	StringBuffer queryBufCreate = new StringBuffer();
			   	queryBufCreate.append(
				"select c.craftid, a.shiftnum, count(distinct(b.laborcode)) ");
			   	queryBufCreate.append(
				" from personcal a , laborcraftrate b,craft c,skdproject d,skdprojectshifts e, " +
				"skdresource r, labor l ");
			   	queryBufCreate.append(" where d.skdprojectid = " + projectId +
               "  and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			   	queryBufCreate.append(" and a.orgid = e.orgid and r.objectid = c.craftid and "+
                  "r.skdprojectid = d.skdprojectid and r.objectname = 'CRAFT' ");
			   	queryBufCreate.append(
				" and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
			   	queryBufCreate.append(
				" and  c.craft = b.craft  and l.personid = a.personid and l.laborcode = b.laborcode");
			   	queryBufCreate.append(
				" and b.laborcode in (select laborcode from labor where orgid = d.orgid and ");
			   	// Only rate rows marked default count, so each labor counts toward its default
			   	// craft.
			   	queryBufCreate.append(" laborcode = b.laborcode and b.defaultcraft = 1 ");
			   	queryBufCreate.append(
				" and status in  (select value from synonymdomain where domainid='LABORSTATUS' ");
			   	queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
			   	if ( laborQry.trim().length() > 0 ) {
			   		queryBufCreate.append(" and (");
			   		queryBufCreate.append(laborQry);
			   		queryBufCreate.append(" )");           
			   	}        
			   	// Closes the labor subquery after the optional labor query.
			   	queryBufCreate.append(" )");
			   	queryBufCreate.append(" group by c.craftid, a.shiftnum");
			   	queryBufCreate.append(" order by c.craftid ");
			
			   	stmt = connection.createStatement();
			   	if (sqlLogger.isInfoEnabled()) {
				   	sqlLogger.info(queryBufCreate.toString());
			   	}
			   	rs = stmt.executeQuery(queryBufCreate.toString());
			   	
			   	HashMap<String, Integer> shiftAvailMap = new HashMap<String, Integer>();
			   	HashMap <Long, HashMap<String, Integer>> craftShiftAvailMap = new HashMap<Long, HashMap<String, Integer>>();
				long craftid = 0;
				long prevCraftid = 0;
			   	// Relies on the order by craftid, so rows of one craft arrive together and share
			   	// one map, and a new map starts when craftid changes. Rows (10,1,3), (10,2,1) and
			   	// (12,1,2) give {10:{1:3, 2:1}, 12:{1:2}}.
			   	while (rs.next()) {
				   	craftid = rs.getLong(1);
				   	String shiftNum = rs.getString(2);
				   	int totalLabors = rs.getInt(3);
				   	if(prevCraftid > 0 && (prevCraftid != craftid)) {
				   		shiftAvailMap = new HashMap<String, Integer>();
				   	}
				   	shiftAvailMap.put(shiftNum, totalLabors);
				   	craftShiftAvailMap.put(craftid, shiftAvailMap);
				   	prevCraftid = craftid;
			   	}
			   	// The map and the flag are stored in the thread-local map for loadResource and
			   	// later calls.
			   	dataManagerMap.put(CACHEKEY_RESOURCECRAFTDATA, craftShiftAvailMap);
			   	dataManagerMap.put(CACHEKEY_RESOURCECRAFTDATA_LOADED, Boolean.TRUE);
		   } 

        }
		catch (Exception ex) {
			Object[] params = { objectName };
			if(BidiUtils.isBidiEnabled() && ui!=null) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            catch(Exception ignore) {}
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }
   
    /**
     * Loads, once per thread-local map, the non-work hours from modavail for SCHEDULER and
     * SCHEDACM projects, summed by date, shift and craft, and stores them under
     * CACHEKEY_RESOURCENONWORKDATA. It has the same early returns and unset-flag behavior as the
     * shift loader.
     */
    public void getResourceNonWorkData(String objectName, String projectId)
    	throws SchedulerException
	{
        Statement stmt = null;
        ResultSet rs = null;
        UserInfo ui = null;
        Connection connection = null;
        DBManager dbManager = null;
        UserInfo userInfo = getUserInfo();
		try {
			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean)dataManagerMap.get(CACHEKEY_RESOURCENONWORKDATA_LOADED);
			if (craftDataLoaded != null && craftDataLoaded)
			{
				return;
			}
            MXServer mxServer = MXServer.getMXServer();
    		dbManager = mxServer.getDBManager();
    		connection = dbManager.getConnection(userInfo.getConnectionKey());
    		MboRemote projectMbo = getProjectMbo();
			if (projectMbo == null) {
				return;
			}
    		if (projectMbo.isNull("calnum")){
    			return;
    		}
			String laborQry = SKDCommon.getLaborQuery(projectMbo);
    		MXLogger sqlLogger = getSqlLogger();
			String useWith = getProjectMbo().getString("USEWITH");
			if ((useWith != null) 
				&& ((useWith.equals("SCHEDULER") || (useWith.equals("SCHEDACM")))) ) {
			   	StringBuffer queryBufCreate = new StringBuffer();
			   	// The base query leaves the labor subquery open; the optional labor query and the
			   	// closing parenthesis are appended here.
			   	queryBufCreate.append(getResourceBaseQuery(mxServer.getDBPlatform(), projectId, "NON-WORK"));
			   	stmt = connection.createStatement();
			   	if (laborQry.trim().length() > 0) {
				   	queryBufCreate.append(" and (");
				   	queryBufCreate.append(laborQry);
				   	queryBufCreate.append(" )");           
			   	}        
			   	queryBufCreate.append(" )");
			   	queryBufCreate.append(" order by c.craftid ");
			   	if (sqlLogger.isInfoEnabled()) {
				   	sqlLogger.info(queryBufCreate.toString());
			   	}
			   	rs = stmt.executeQuery(queryBufCreate.toString());   	
			   	HashMap<String, HashMap<Long, Double>> craftWorkHoursMap = new HashMap<String, HashMap<Long, Double>>();
			   	HashMap<Long, Double>  workHoursMap = new HashMap<Long, Double>();
				long craftid = 0;
			   	// Hours are summed per date/shift key and craft. Two rows for the same date, shift
			   	// 1 and craft 10, with 4.0 and 2.5 hours, store 6.5 under the key for that date
			   	// followed by "/1".
			   	while (rs.next()) {
				   	Date workDate = rs.getDate(1);
				   	double workHours = rs.getDouble(2);
				   	craftid = rs.getLong(3);
				   	String shiftNum = rs.getString(4);
					// The key is the date as yyyy-MM-dd, a slash, and the shift number.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String strDateShift = formatter.format(workDate) + "/" + shiftNum;					
				   	if(craftWorkHoursMap.get(strDateShift) != null) {
				   		workHoursMap = craftWorkHoursMap.get(strDateShift);
				   		if(workHoursMap.get(craftid) != null) {
				   			workHours += workHoursMap.get(craftid);
				   		}					   		
				   	}
				   	else {
				   		workHoursMap = new HashMap<Long, Double>();
				   	}
				   	workHoursMap.put(craftid, workHours);
				   	craftWorkHoursMap.put(strDateShift, workHoursMap);
			   	}
			   	dataManagerMap.put(CACHEKEY_RESOURCENONWORKDATA, craftWorkHoursMap);
			   	dataManagerMap.put(CACHEKEY_RESOURCENONWORKDATA_LOADED, Boolean.TRUE);		   
			} 
        }
		catch (Exception ex) {
			Object[] params = { objectName };
			if(BidiUtils.isBidiEnabled() && ui!=null) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            catch(Exception ignore) {}
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }
    
    /**
     * Builds the shared modavail select for the hours loaders. It returns the date, hours, craftid
     * and shift of each active labor's default-craft entries from today on, whose reason code maps
     * to workType. The text ends inside an open labor subquery, so callers append any labor filter
     * and then " )".
     */
    protected String getResourceBaseQuery(int dbType, String projectId, String workType) {
    	StringBuilder queryBufCreate = new StringBuilder();
	   	// This is the current-date expression for the platform: sysdate by default, getdate() for
	   	// 2 and current timestamp for 3. Rows dated before it are left out.
	   	String dateStr = "sysdate";
	   	if (dbType == 2) {
	   	    dateStr = "getdate()";
	   	}
	   	else if(dbType == 3) {
	   	    dateStr = "current timestamp";
	   	}
	   	queryBufCreate.append(
		"select m.workdate, m.workhours, c.craftid, a.shiftnum ");
	   	queryBufCreate.append(
		"from modavail m, personcal a , laborcraftrate b,craft c,skdproject d,skdprojectshifts e, " +
		"skdresource r, labor l ");
	   	queryBufCreate.append(
		"where m.personid=l.personid and d.skdprojectid = " + projectId +
		" and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid and a.orgid = e.orgid ");
	   	queryBufCreate.append(" and m.workdate >= ");
	   	queryBufCreate.append(dateStr).append(" ");
	   	queryBufCreate.append(
		"and r.objectid = c.craftid and r.skdprojectid = d.skdprojectid and r.objectname = 'CRAFT' ");
	   	queryBufCreate.append(
		"and a.calnum = d.calnum and d.name = e.name and a.shiftnum = e.shiftnum ");
	   	queryBufCreate.append(
		"and c.craft = b.craft and l.personid = a.personid and l.laborcode = b.laborcode ");
	   	// workType picks the reason codes whose RSNCODE synonym maxvalue is "WORK" or "NON-WORK".
	   	queryBufCreate.append(
		"and m.reasoncode in (select value from synonymdomain where " + 
		"domainid='RSNCODE' and maxvalue='" + workType + "') ");
	   	queryBufCreate.append(
		" and b.laborcode in (select laborcode from labor where orgid = d.orgid and ");
	   	queryBufCreate.append(" laborcode = b.laborcode and b.defaultcraft = 1 ");
	   	queryBufCreate.append(
		" and status in  (select value from synonymdomain where domainid='LABORSTATUS' ");
	   	queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
    	return queryBufCreate.toString();
    }

    /**
     * Works like getResourceNonWorkData, but reads reason codes with maxvalue WORK and caches the
     * result under CACHEKEY_RESOURCEWORKDATA and its loaded flag.
     */
    public void getResourceWorkData(String objectName, String projectId)
    	throws SchedulerException
	{
        Statement stmt = null;
        ResultSet rs = null;
        UserInfo ui = null;
        Connection connection = null;
        DBManager dbManager = null;
        UserInfo userInfo = getUserInfo();
		try {
			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean)dataManagerMap.get(CACHEKEY_RESOURCEWORKDATA_LOADED);
			if (craftDataLoaded != null && craftDataLoaded)
			{
				return;
			}
            MXServer mxServer = MXServer.getMXServer();
    		dbManager = mxServer.getDBManager();
    		connection = dbManager.getConnection(userInfo.getConnectionKey());
    		MboRemote projectMbo = getProjectMbo();
			if (projectMbo == null) {
				return;
			}
    		if (projectMbo.isNull("calnum")){
    			return;
    		}
			String laborQry = SKDCommon.getLaborQuery(projectMbo);
    		MXLogger sqlLogger = getSqlLogger();
			String useWith = getProjectMbo().getString("USEWITH");
			if ((useWith != null) 
				&& ((useWith.equals("SCHEDULER") || (useWith.equals("SCHEDACM")))) ) {
		    	StringBuffer queryBufCreate = new StringBuffer();
			   	queryBufCreate.append(getResourceBaseQuery(mxServer.getDBPlatform(), projectId, "WORK"));
			   	stmt = connection.createStatement();
			   	if (laborQry.trim().length() > 0) {
				   	queryBufCreate.append(" and (");
				   	queryBufCreate.append(laborQry);
				   	queryBufCreate.append(" )");
			   	}
			   	queryBufCreate.append(" )");
			   	queryBufCreate.append(" order by c.craftid ");

			   	if (sqlLogger.isInfoEnabled()) {
				   	sqlLogger.info(queryBufCreate.toString());
			   	}
			   	rs = stmt.executeQuery(queryBufCreate.toString());
			   	
			   	HashMap<String, HashMap<Long, Double>> craftWorkHoursMap = new HashMap<String, HashMap<Long, Double>>();
			   	HashMap<Long, Double>  workHoursMap = new HashMap<Long, Double>();
			   	long craftid = 0;
			   	// Summing uses the same date/shift key and craftid layout as the non-work loader,
			   	// so loadResource can attach both maps the same way.
			   	while (rs.next()) {
				   	Date workDate = rs.getDate(1);
				   	double workHours = rs.getDouble(2);
				   	craftid = rs.getLong(3);
				   	String shiftNum = rs.getString(4);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String strDateShift = formatter.format(workDate) + "/" + shiftNum;					
				   	if(craftWorkHoursMap.get(strDateShift) != null) {
				   		workHoursMap = craftWorkHoursMap.get(strDateShift);
				   		if(workHoursMap.get(craftid) != null) {
				   			workHours += workHoursMap.get(craftid);
				   		}					   		
				   	}
				   	else {
				   		workHoursMap = new HashMap<Long, Double>();
				   	}
				   	workHoursMap.put(craftid, workHours);
				   	craftWorkHoursMap.put(strDateShift, workHoursMap);
			   	}
				dataManagerMap.put(CACHEKEY_RESOURCEWORKDATA, craftWorkHoursMap);
			   	dataManagerMap.put(CACHEKEY_RESOURCEWORKDATA_LOADED, Boolean.TRUE);
			   		   			   		
			   } 

        }
		catch (Exception ex) {
			Object[] params = { objectName };
			if(BidiUtils.isBidiEnabled() && ui!=null) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		}
		finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            catch(Exception ignore) {}
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }
    
	/**
	 * Builds the labor filter for RLASSIGN from the project's MNTLOCATION and MNTLOCATIONSITEID.
	 * It returns null when the site is empty. With only a site, the result is " worksite = 'S1'".
	 * With location L1 and site S1, it is " worklocation  in   (select location from locancestor
	 * where ancestor = 'L1' and siteid = 'S1') and worksite = 'S1'". Any failure is wrapped with
	 * key failedtogetdefaultrestriction.
	 */
	protected String getRepairFacilityRestriction() throws SchedulerException {
		String repairFacilityQuery = null;
		try {
			String repairfacility = getProjectMbo().getString("MNTLOCATION");
			String repfacsiteid = getProjectMbo().getString("MNTLOCATIONSITEID");
			if ((repfacsiteid != null) && (repfacsiteid.trim().length() > 0)) {
				repfacsiteid = "'" + SqlFormat.getSQLString(repfacsiteid) + "'";
				if ((repairfacility != null) && (repairfacility.trim().length() > 0)) {
					repairfacility = "'" + SqlFormat.getSQLString(repairfacility) + "'";
					String lochiercrchysql = " (select location from locancestor where ancestor = "
							+ repairfacility
							+ " and siteid = "
							+ repfacsiteid
							+ ")";
					repairFacilityQuery = " worklocation  in  " + lochiercrchysql
							+ " and worksite = " + repfacsiteid;
				} else
					repairFacilityQuery = " worksite = " + repfacsiteid;
			}
			return repairFacilityQuery;
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}
}
