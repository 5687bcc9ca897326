/*
 * populateActivities keeps a scheduling project's PM activities in step with the PM tables. It
 * runs a chain of SQL statements that refresh, insert and delete SKDACTIVITY rows, rebuild their
 * ids and parents, copy the PM and job plan forecasts into project tables, and set activity times
 * from those copies. loadActivity with an Mbo turns a PM's copies into one Gantt segment per
 * forecast, and loadAllSegmentData caches those copies once per thread; the model variant then
 * sizes the activity from the segments. saveActivities writes segment edits to the copies, and
 * applyActivityChange writes the copies back to the PM forecasts and regenerates them. The
 * populating, property, Mbo-load and count methods do nothing unless populate() accepts the
 * project.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import psdi.app.common.DateUtility;
import psdi.app.pm.PM;
import psdi.app.pm.PMForecast;
import psdi.app.pm.PMRemote;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;

/**
 * Holds no instance fields. The project, user, SQL logger and scheduler dictionary come from
 * inherited getters such as getProjectMbo, getUserInfo, getSqlLogger and getSKDDD. Cached forecast
 * data lives in the per-thread map returned by DataManagerThreadLocalMapProvider.get() under the
 * four keys below. Most methods take a pooled connection by the user's connection key and hand it
 * back through freeConnection in a finally block.
 */
public class PMActivityDataManager extends AbstractActivityDataManager
{
	/**
	 * Boolean flag that loadAllSegmentData stores as TRUE only after both forecast maps are built.
	 * While it is TRUE on the current thread, later calls return at once and reuse the cached maps
	 * instead of querying again.
	 */
	public static final String CACHEKEY_PMACTIVITY_FORECASTDATALOADED = "PMActivityDataManager-forecastDataLoaded";
	/**
	 * Maps an activity id such as PM_C_S1_O1 to the id of its highest-level ancestor, for example
	 * PM_A_S1_O1. It has an entry for each PM activity of the project that has an ancestor above
	 * level 0.
	 */
	public static final String CACHEKEY_PMACTIVITY_ANCESTORINFO  = "PMActivityDataManager-ancestorinfomap";
	/**
	 * Maps a pmnum$siteid key to its list of SkdPMForecastInfo rows in ascending forecastseqno
	 * order. The key of a child PM is pointed at the very same list as its top ancestor.
	 */
	public static final String CACHEKEY_PMACTIVITY_FORECAST  = "PMActivityDataManager-forecast";
	/**
	 * Maps a pmnum$siteid key to its SkdPMForecastJPInfo rows. loadSegmentData reads this entry
	 * through the literal string value, so the value and that literal must stay equal.
	 */
	public static final String CACHEKEY_PMACTIVITY_FORECASTJP  = "PMActivityDataManager-forecastjp";

	/**
	 * Determines if Maximo Data should be used for this DataManager.
	 *
	 * @return <code>true</code> if the DataManager should process data, <code>false</code> otherwise.
	 */
	
	public boolean populate() 
	{
		// Only process if the model settings is set to SCHEDULER or SCHEDACM.
		try
		{
			// USEWITH is compared case-sensitively. Any other value, including lower-case variants
			// or null, makes the methods that check populate() return without touching data.
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith == null || (!useWith.equals("SCHEDULER") && !useWith.equals("SCHEDACM")))
				return false;
		}
		catch (Exception e)
		{
			// Any failure while reading the project, for instance when no project Mbo is
			// available, counts as a refusal rather than being propagated, so callers simply skip
			// PM processing.
			return false;
		}

		return true;
	}

	/**
	 * Populates the SKDACTIVITY table with PM data.
	 * @param queryMap the map of User Defined SKDQuery where clause.
	 * @exception SchedulerException Scheduler Exception
	 */
	public void populateActivities (HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		// Runs a fixed sequence of statements on one connection. It refreshes changed rows,
		// inserts new PMs, deletes PMs that no longer qualify, rebuilds ids and parent ids, then
		// rebuilds the project's forecast copies and the activity times. The first five steps each
		// commit on their own. The parent clearing and all forecast steps share the final commit,
		// so a failure there rolls back only that group.
		if (!populate())
			return;
			
		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger ();
		// Each statement has its own variable so the finally block can close whichever one an
		// exception left open. Each is set to null right after a normal close so it is never
		// closed twice.
		Statement stmt = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		Statement stmt6 = null;
		Statement stmt7 = null;
		Statement stmt8 = null;
		Statement stmt9 = null;
		Statement stmt10 = null;
		Statement stmt11 = null;
		Statement stmt12 = null;
		Statement stmt13 = null;
		
		try {
			// Get the ProjectMbo.
			String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();
			// When true, the delete step is neither built nor run, so activities whose PMs no
			// longer match the queries stay in the project. projectId is the project's unique id
			// as a decimal string and is spliced directly into every statement text below rather
			// than bound as a parameter.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			// The platform code picks the SQL dialect throughout. Code 2 switches to '+'
			// concatenation, ISNULL and the UPDATE ... FROM join form. Code 3 switches to
			// COALESCE, timestamp() conversion and MINUTES arithmetic. Every other code uses '||',
			// NVL and correlated subqueries.
			int dbType = mxServer.getDBPlatform();
            MaximoDD maximoDD = mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection (userInfo.getConnectionKey());

			String skdOrgid = getProjectMbo().getString("orgid");
			// Restrict to the project's organization when one is set
			String orgQuery = null;
			// A blank or null orgid leaves orgQuery null, so PMs of every organization can
			// qualify. Otherwise the value is escaped by SqlFormat.getSQLString and quoted, and
			// the same filter text is reused by the delete statement.
			if (skdOrgid != null && skdOrgid.trim().length() > 0)
			{
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and pm.orgid = " + skdOrgid + " and pm.orgid = pman.orgid ";	
			}
			
			// Query to create data.
			StringBuffer queryBufCreate = new StringBuffer ();

			// Concatenation operator used to build the textual ids. Only platform code 2 needs
			// '+'; all others use the standard '||'.
			String STRING_CONCATENATION_CHAR = "||";
		    if(dbType == 2)
		      STRING_CONCATENATION_CHAR = "+";
		    
		    // Inserts one activity per qualifying PM. The name comes from the PM description,
		    // initialized and duration are 0, objectname and refobjname are 'PM', objectid is the
		    // pmuid and objrowstamp is the PM rowstamp. The stored rowstamp lets the update step
		    // of later runs tell whether the PM changed.
		    queryBufCreate.append("insert into skdactivity (name, initialized, duration, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid ) ");		
			queryBufCreate.append("select pm.description, 0,  0, ");			
			queryBufCreate.append (projectId);
			queryBufCreate.append(", ");
			queryBufCreate.append("'PM', 'PM',");
			queryBufCreate.append (" pm.pmuid, pm.rowstamp, ");

			// Builds the id as PM_<pmnum>_<siteid>_<orgid>. For example, PM P100 at site S1 in
			// organization O1 gives PM_P100_S1_O1. The id rebuild, the parent ids and the ancestor
			// cache all rely on this exact pattern.
			queryBufCreate.append("('PM'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
		      queryBufCreate.append(" '_' ");
			      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
			      queryBufCreate.append(" pm.pmnum ");
			      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
			      queryBufCreate.append(" '_' ");
			      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
			      queryBufCreate.append(" pm.siteid ");
			      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
			      queryBufCreate.append(" '_' ");
			      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
			      queryBufCreate.append(" pm.orgid) as id, ");
		      queryBufCreate.append("");
		      queryBufCreate.append("");
		      queryBufCreate.append(""); 
		      queryBufCreate.append("");
		      // parentid is null when the joined pmancestor row has hierarchylevels 0, and
		      // otherwise follows the same pattern with pm.parent. Both id columns are recomputed
		      // after the insert, so these values last only until the rebuild steps.
		      queryBufCreate.append("case when pman.hierarchylevels = 0  then null else  ");
				      queryBufCreate.append("('PM'");
				      queryBufCreate.append(" ");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR);
				      queryBufCreate.append(" '_' ");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				      queryBufCreate.append(" pm.parent");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				      queryBufCreate.append(" '_' ");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				      queryBufCreate.append(" pm.siteid ");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				      queryBufCreate.append(" '_' ");
				      queryBufCreate.append(STRING_CONCATENATION_CHAR); 
				      queryBufCreate.append(" pm.orgid) end parentid ");
			queryBufCreate.append(" from");	
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" pm, pmancestor pman ");
			// Joining pm to pmancestor can yield several candidate rows per PM, one for each of
			// its ancestor rows. The queryMap filter below decides which of those rows produce an
			// activity.
			queryBufCreate.append("where pm.pmnum = pman.pmnum ");
			if(orgQuery != null){
				queryBufCreate.append(orgQuery);	
			}
			// The site join pairs each PM with its own ancestor rows. In the next condition, the
			// first alternative accepts any pmnum present in pm at the pmancestor row's site, and
			// the second accepts PMs whose parent is a PM at that site.
			queryBufCreate.append (" and pm.siteid = pman.siteid  and ");
			// Only looking at two levels down instead of looking at all the ancestors
			queryBufCreate.append(" ( (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where siteid = pman.siteid ) ");
			queryBufCreate.append("    or (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" x where siteid = pman.siteid ");
			queryBufCreate.append(" and parent in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = x.parent and siteid = pman.siteid ))");
			queryBufCreate.append(" )");
			
			StringBuffer queryBuf1 = new StringBuffer ();
			StringBuffer queryBuf2 = new StringBuffer ();
			StringBuffer queryBuf3 = new StringBuffer ();

			// For every object named in queryMap, three union lists are built from that object's
			// complete where clause. queryBuf1 selects matching PMs, queryBuf2 selects PMs with a
			// matching proper ancestor, and queryBuf3 selects matching PMs that list the row's
			// pmnum as a proper ancestor. Each object's entity must have pmnum and siteid columns,
			// since every subquery selects and filters on them.
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext())
			{
				String objectName = objNameIterator.next();
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				
				// Called once per object here and again when the delete statement is built. Each
				// call opens a fresh mbo set of that object to read its complete where clause.
				String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
				// Start building the statement.
				if (queryBuf1.length() > 0)
					queryBuf1.append(" union ");
				queryBuf1.append ("(select pmnum from ");
				queryBuf1.append (entityName);
				queryBuf1.append (" where siteid = pman.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");

				if (queryBuf2.length() > 0)
					queryBuf2.append(" union ");
				queryBuf2.append ("(select pmnum from pmancestor where hierarchylevels > 0 and ");	
				queryBuf2.append(" ancestor in (select pmnum from  ");
				queryBuf2.append (entityName);
				queryBuf2.append (" where siteid = pman.siteid and ");
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") and siteid = pman.siteid ) ");

				if (queryBuf3.length() > 0)
					queryBuf3.append(" union ");
				queryBuf3.append ("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");	
				queryBuf3.append(" pmnum in (select pmnum from ");
				queryBuf3.append (entityName);
				queryBuf3.append (" where siteid = pman.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);
				queryBuf3.append(" )");
				queryBuf3.append(")) ");
			}
			
			// Keeps a pmancestor row only when three conditions hold: its ancestor matches a
			// query, that ancestor is not itself under a matching ancestor, and the row's pmnum is
			// not in queryBuf3. Example with A matching and its child C also matching: rows
			// pairing A with A and C with A are kept, while the row pairing C with C is dropped
			// because C has the matching ancestor A.
			if (queryBuf1.length() > 0)
			{
				queryBufCreate.append(" and (");
				queryBufCreate.append(" (pman.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.pmnum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			}
			else if (dbType == 3)
			{
				// With an empty queryMap no ancestor condition can be built, so a constant
				// predicate takes its place. It is (1=2) normally, while platform code 3 gets a
				// comparison against a fixed pmnum literal instead.
				queryBufCreate.append(" and (pman.pmnum='<0xyz')");
			}
			else {
				queryBufCreate.append(" and (1=2)");
			}

			// status restriction
			queryBufCreate.append(" and (pman.pmnum) in (select pmnum from ");
            // Keeps a PM whose status is one of the external values of ACTIVE, or that has at
            // least one child at the same site with such a status. An inactive parent therefore
            // still appears above its active children.
            queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
            queryBufCreate.append(" pm ");
			queryBufCreate.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			
			// Skips PMs that already have an activity in this project, so the insert adds no
			// duplicates when population runs again. Those existing rows are refreshed by the
			// rowstamp update instead.
			queryBufCreate.append(" and (pm.pmuid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append (projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append ("PM");
			queryBufCreate.append ("'))");
			
			// Query to update rowstamps.
			StringBuffer queryBufChange = new StringBuffer ();
			
			// Refreshes objrowstamp and name from the PM only where the PM's rowstamp differs from
			// the stored one. Rows marked modified = 1 are excluded so scheduler edits are not
			// overwritten. Platform code 2 uses an inner join; the other branch uses correlated
			// subqueries plus an exists check, so both forms leave rows whose PM no longer exists
			// untouched.
			if(dbType == 2) {
				String objectName = "PM";
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();			
				
				queryBufChange.append("update skdactivity set objrowstamp = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".rowstamp ");
				queryBufChange.append(",name = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".description ");
				queryBufChange.append(" from skdactivity inner join ");
				queryBufChange.append(entityName);
				queryBufChange.append(" on skdactivity.objectid = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".pmuid   ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append (projectId);
				queryBufChange.append(" and refobjname = '");
				queryBufChange.append (objectName);
				queryBufChange.append ("'  and (modified is null or modified = 0)"); 
				queryBufChange.append ("  and skdactivity.objrowstamp not in (select rowstamp from ");
				queryBufChange.append (entityName);
				queryBufChange.append (" where pmuid = skdactivity.objectid) ");
			
			}else{
				    
			// The entity name comes from the data dictionary and is lower-cased. The pmuid
			// correlation below assumes the PM entity has that column.
			String objectName = "PM";
			MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
			String entityName = mboSetInfo.getEntityName();
			entityName = entityName.toLowerCase();			
			
			queryBufChange.append("update skdactivity y1 ");
			queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from ");
			queryBufChange.append (entityName);
			queryBufChange.append (" where pmuid = y1.objectid) ");
			queryBufChange.append ("where skdprojectid = ");
			queryBufChange.append (projectId);
			queryBufChange.append(" and refobjname = '");
			queryBufChange.append (objectName);
			queryBufChange.append ("'  and (modified is null or modified = 0)"); 
			queryBufChange.append ("  and y1.objrowstamp not in (select rowstamp from ");
			queryBufChange.append (entityName);
			queryBufChange.append (" where pmuid = y1.objectid) ");
			queryBufChange.append (" and exists (select 1 from ").append (entityName).append (" where pmuid = y1.objectid) ");
			
			}
			// Query to delete data.
			StringBuffer queryBufDelete = new StringBuffer ();
			// Removes project PM activities that no longer pass the same selection as the insert.
			// It checks for a matching pm/pmancestor row correlated through pm.pmuid =
			// skdactivity.objectid. There is no modified filter, so edited activities are removed
			// as well. With an empty queryMap the subquery always fails through (1=2) on every
			// platform, so every PM activity of the project is deleted.
			if (!preserveSkdData)
			{
				queryBufDelete.append("delete from skdactivity ");
				queryBufDelete.append ("where skdprojectid = ");
				queryBufDelete.append (projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append ("PM");
				queryBufDelete.append("'");
				queryBufDelete.append(" and not exists ( ");
				queryBufDelete.append(" select pm.rowstamp ");
				queryBufDelete.append("from pm pm, pmancestor pman ");
				queryBufDelete.append("where pm.pmnum = pman.pmnum and pm.siteid = pman.siteid ");
				if(orgQuery != null){
					queryBufDelete.append(orgQuery);	
				}
				queryBufDelete.append("and ");
				queryBufDelete.append(" ( (pman.pmnum) in (select pmnum ");
				queryBufDelete.append(" from pm ");
				queryBufDelete.append(" where siteid = pman.siteid ) ");
				queryBufDelete.append(" or (pman.pmnum) in (select pmnum from pm ");
				queryBufDelete.append(" x where siteid = pman.siteid and ");
				queryBufDelete.append(" parent in (select pmnum from pm ");
				queryBufDelete.append(" where pmnum = x.parent and siteid = pman.siteid ) ) ) ");
				queryBufDelete.append("");
				
				// Rebuilt with the same rules as for the insert, so the delete keeps exactly the
				// rows the insert would select. Any change to one selection must be mirrored in
				// the other and in activityRecordCount.
				queryBuf1 = new StringBuffer ();
				queryBuf2 = new StringBuffer ();
				queryBuf3 = new StringBuffer ();

				objNameIterator = queryMap.keySet().iterator();
				while (objNameIterator.hasNext())
				{
					String objectName = objNameIterator.next();
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();
					
					String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
					// Start building the statement.
					if (queryBuf1.length() > 0)
						queryBuf1.append(" union ");
					queryBuf1.append ("(select pmnum from ");
					queryBuf1.append (entityName);
					queryBuf1.append (" where siteid = pman.siteid and ");
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
					queryBuf1.append(")");

					if (queryBuf2.length() > 0)
						queryBuf2.append(" union ");
					queryBuf2.append ("(select pmnum from pmancestor where hierarchylevels > 0 and ");	
					queryBuf2.append(" ancestor in (select pmnum from  ");
					queryBuf2.append (entityName);
					queryBuf2.append (" where siteid = pman.siteid and ");
					queryBuf2.append("(");
					queryBuf2.append(tmpAccessBuf);
					queryBuf2.append(" )");
					queryBuf2.append(") and siteid = pman.siteid ) ");

					if (queryBuf3.length() > 0)
						queryBuf3.append(" union ");
					queryBuf3.append ("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");	
					queryBuf3.append(" pmnum in (select pmnum from ");
					queryBuf3.append (entityName);
					queryBuf3.append (" where siteid = pman.siteid and ");
					queryBuf3.append("(");
					queryBuf3.append(tmpAccessBuf);
					queryBuf3.append(" )");
					queryBuf3.append(")) ");
				}

				if (queryBuf1.length() > 0)
				{
					queryBufDelete.append(" and (");
					queryBufDelete.append(" (pman.ancestor) in (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (pman.ancestor) not in (");
					queryBufDelete.append(queryBuf2);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (pman.pmnum) not in (");
					queryBufDelete.append(queryBuf3);
					queryBufDelete.append(" ) ");
					queryBufDelete.append(" )");
				}
				else {
					queryBufDelete.append(" and (1=2)");
				}
				
				// status restriction
				queryBufDelete.append(" and (pman.pmnum) in (select pmnum from pm ");
				queryBufDelete.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
				queryBufDelete.append(" and ( ");
				queryBufDelete.append(" ( ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ) ");
				queryBufDelete.append(" or exists (select * from pm ");
				queryBufDelete.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ");
				queryBufDelete.append(" ) ");

				// Correlates the not-exists subquery with the outer skdactivity row being
				// considered for deletion, through the PM's pmuid.
				queryBufDelete.append("and pm.pmuid = skdactivity.objectid  ");
				queryBufDelete.append(" )");
			}

			//perf logging
			long startTime = 0L;
			long endTime = 0L;

			// Execute the update statement.
			String queryChange = queryBufChange.toString();
			// The rowstamp update runs and commits first, then the insert, then the optional
			// delete. Each uses its own Statement and commit, so a later failure leaves the
			// earlier steps in place.
			stmt = connection.createStatement ();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryChange);
			
			//perf logging start
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = stmt.executeUpdate (queryChange);
			endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				// Info parameters are login user, connection SPID, project id, elapsed
				// milliseconds and affected row count, in that order. SKDAppService formats them
				// under the given message key.
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);		
			}
			
			// Called outside the info-level check, so any decision about whether the elapsed time
			// is worth logging is left to SKDAppService.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChange);
			//perf logging end
            
			stmt.close ();
			stmt = null;
			
			// Commit the changes.
			connection.commit ();

			// Execute the create statement.
		    stmt2 = connection.createStatement ();
		    if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(queryBufCreate.toString());
		    
		    //perf logging start
		    startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt2.executeUpdate (queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			long timeTaken1= endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken1 , noOfRecordsCreated};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);		
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1 , queryBufCreate.toString());
			//perf logging end			
			
			stmt2.close ();
			stmt2 = null;

			// Commit the changes.
			connection.commit ();
			
			// Runs only when preserveskddata is false. queryBufDelete is empty in the other case
			// and must not be executed.
			if (!preserveSkdData)
			{
				// Execute the delete statement.
				stmt3 = connection.createStatement ();
				if (sqlLogger.isInfoEnabled()) 
			    	sqlLogger.info(queryBufDelete.toString());
				
				//perf logging start
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt3.executeUpdate (queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken1 = endTime - startTime;	
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken1, noOfRecordsDeleted};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);		
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufDelete.toString());
				//perf logging end			
				
				stmt3.close ();
				stmt3 = null;
                
				// Commit the changes.
				connection.commit ();	
			}
			
			// Rebuild the activity ids from the current PM data
			StringBuffer queryBufUpdateId = new StringBuffer ();
			// Recomputes id for every PM activity of the project from the current pm row, using
			// the PM_<pmnum>_<siteid>_<orgid> pattern, so ids follow key changes on the PM. An
			// activity kept by preserveskddata whose PM row is gone gets a null id, because the
			// subquery finds no row.
			queryBufUpdateId.append("update skdactivity ");
			queryBufUpdateId.append("set id = ");
			queryBufUpdateId.append(" (select 'PM_' ");	
			 queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateId.append(" pmnum ");
	         queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateId.append(" '_' ");
	         queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateId.append(" siteid ");
	         queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateId.append(" '_' ");
	         queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateId.append(" orgid ");
	         queryBufUpdateId.append(" from pm where pmuid = objectid and skdprojectid = ");
			queryBufUpdateId.append (projectId);
			queryBufUpdateId.append(") where skdprojectid = ");
			queryBufUpdateId.append (projectId);
			queryBufUpdateId.append(" and objectname = '");
			queryBufUpdateId.append ("PM");
			queryBufUpdateId.append("'");
			stmt4 = connection.createStatement ();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufUpdateId.toString());			
			
			//perf logging
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated1 = stmt4.executeUpdate (queryBufUpdateId.toString());
			endTime = System.currentTimeMillis();
			long timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);		
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , queryBufUpdateId.toString());			
			stmt4.close();
			stmt4 = null;
			
			// Commit the changes.
			connection.commit ();
            
			// Rebuild the parent ids from the current PM data
			StringBuffer queryBufUpdateParentId = new StringBuffer ();
			// Recomputes parentid from pm.parent. It is null when the PM has no parent, and
			// otherwise PM_<parent>_<siteid>_<orgid>, with site and organization taken from the
			// child PM.
			queryBufUpdateParentId.append("update skdactivity ");
			queryBufUpdateParentId.append("set parentid = ");
			queryBufUpdateParentId.append(" (select case when parent is null then null else 'PM_'  ");	
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateParentId.append(" parent ");
	         queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateParentId.append(" '_' ");
	         queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateParentId.append(" siteid ");
	         queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateParentId.append(" '_' ");
	         queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
	         queryBufUpdateParentId.append(" orgid end ");
	         queryBufUpdateParentId.append(" from pm where pmuid = objectid and skdprojectid = ");
			queryBufUpdateParentId.append (projectId);
			queryBufUpdateParentId.append(") where skdprojectid = ");
			queryBufUpdateParentId.append (projectId);
			queryBufUpdateParentId.append(" and objectname = '");
			queryBufUpdateParentId.append ("PM");
			queryBufUpdateParentId.append("'");
			stmt6 = connection.createStatement ();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBufUpdateParentId.toString());			
			
			//perf logging
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt6.executeUpdate (queryBufUpdateParentId.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentupdate", params);		
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , queryBufUpdateParentId.toString());			
			stmt6.close();
			stmt6 = null;
			
			// Commit the changes.
			connection.commit ();
			
			// Clear parent ids that point to PMs outside the project
                        StringBuffer queryBufUpdateParentIdNull = new StringBuffer ();
			// Clears parentid when the PM has no parent or its parent PM is not an activity of
			// this project, so no activity points at a missing row. For example, child C whose
			// parent P was not selected ends up with a null parentid. No commit follows; this
			// change is committed together with the forecast steps at the end.
			queryBufUpdateParentIdNull.append("update skdactivity  set parentid = null where skdprojectid = ").
			append (projectId).
			append(" and objectname = '").
			append ("PM").
			append("' and exists(select 1 from pm where objectid= pmuid and (parent is null or parent not in (select pmnum from pm where pmuid in (select objectid from skdactivity where skdprojectid =  ").
			append (projectId).
			append(" and objectname = '").
			append ("PM").
			append("' ))))");
			stmt5 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())	
				sqlLogger.info(queryBufUpdateParentIdNull.toString());
			//perf logging start
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt5.executeUpdate (queryBufUpdateParentIdNull.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentnullupdate", params);		
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , queryBufUpdateParentIdNull.toString());			
			//perf logging end
			stmt5.close ();
			stmt5 = null;
			
			// populate skdpmforecast
			// First cleanup the data to copy proper pmforecasts
			StringBuffer deleteSKDPMForecastBuf = new StringBuffer();
			// Removes project forecast copies that must be rebuilt or no longer apply. These are
			// rows of unmodified activities, rows of modified activities whose ltdpmcounter
			// exceeds the highest counter now in pmforecast, rows of PMs no longer in the project,
			// and rows of PMs that no longer exist. Rows of modified activities within the
			// pmforecast counter range stay, keeping the user's moved dates.
			deleteSKDPMForecastBuf.append("delete from skdpmforecast ");	
			deleteSKDPMForecastBuf.append("where skdpmforecast.skdprojectid = " + projectId);
			deleteSKDPMForecastBuf.append(" and ((pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append (projectId);
			deleteSKDPMForecastBuf.append(" and (modified is null or modified = 0))) ");
			// Modified activities whose counters are beyond pmforecast
			deleteSKDPMForecastBuf.append("or (pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append (projectId);
			deleteSKDPMForecastBuf.append(" and (modified = 1)) and (ltdpmcounter > (select max(ltdpmcounter) from pmforecast where "); 
			deleteSKDPMForecastBuf.append("\tpmforecast.siteid = skdpmforecast.siteid and pmnum = skdpmforecast.pmnum ))) ");
			
			// PMs that are no longer activities of the project
			deleteSKDPMForecastBuf.append(" or (pmnum not in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append (projectId);
			deleteSKDPMForecastBuf.append(" )) ");
			
			// PMs that no longer exist
			deleteSKDPMForecastBuf.append("or (pmnum not in (select pm.pmnum from pm where pm.siteid = skdpmforecast.siteid)))");
			
			// Cleanup the job plan forecast data the same way
			StringBuffer deleteSKDPMJPForecastBuf = new StringBuffer();
			// Same cleanup for job plan forecast copies. The difference is the counter check for
			// modified activities, which compares against pmforecast of the PM's highest-level
			// ancestor, found through the maximum hierarchylevels in pmancestor.
			deleteSKDPMJPForecastBuf.append("delete from skdpmforecastjp ");	
			deleteSKDPMJPForecastBuf.append("where skdpmforecastjp.skdprojectid = " + projectId);
			deleteSKDPMJPForecastBuf.append(" and ((pmnum in (select pm.pmnum  from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append("where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append(" and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append (projectId);
			deleteSKDPMJPForecastBuf.append(" and (modified is null or modified = 0))) ");
					
			//Records that dont have corresponding rows in pm table anymore
			deleteSKDPMJPForecastBuf.append("or (pmnum not in (select pm.pmnum from pm where pm.siteid = skdpmforecastjp.siteid)) ");
		
			// PMs that are no longer activities of the project
			deleteSKDPMJPForecastBuf.append("or (pmnum not in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append(" where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append(" and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append (projectId + "))");
			
			// Modified activities whose counters are beyond the top ancestor's pmforecast
			deleteSKDPMJPForecastBuf.append(" or (pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append("where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append (projectId);
			deleteSKDPMJPForecastBuf.append(" and (modified = 1)) and (ltdpmcounter > (select max(ltdpmcounter) from pmforecast where "); 
			deleteSKDPMJPForecastBuf.append(" pmforecast.siteid = skdpmforecastjp.siteid and pmnum = (select ancestor "); 
			deleteSKDPMJPForecastBuf.append(" from pmancestor where pmnum = skdpmforecastjp.pmnum ");
			deleteSKDPMJPForecastBuf.append(" and siteid = pmforecast.siteid  and hierarchylevels = ");
			deleteSKDPMJPForecastBuf.append(" (select max(hierarchylevels) from pmancestor where ");
			deleteSKDPMJPForecastBuf.append(" pmnum = skdpmforecastjp.pmnum and siteid = skdpmforecastjp.siteid)))))) ");


			// Copy the pmforecast rows of unmodified activities
			StringBuffer insertSKDPMForecastBuf = new StringBuffer();
			// The column lists come from the SKDPMFORECAST definition: every persistent attribute
			// except SKDPROJECTID, taken under the same column name from pmforecast. Each such
			// column must therefore also exist on pmforecast. The project id is written as a
			// literal first column.
			MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECAST");
			StringBuffer attrBuf = new StringBuffer();
			StringBuffer selectattrBuf = new StringBuffer();
			// Iterate through all the attributes fo the mbo
			Iterator attrIterator = msInfo.getAttributes();
			while (attrIterator.hasNext())
			{
				// Get the mboValueInfo for the attribute
				MboValueInfo mvInfo = (MboValueInfo)attrIterator.next();

				// If the attribute is persistent and is not skdprojectid (we will hardcode that value from projectId)
				String columnName = mvInfo.getAttributeName();
				if (mvInfo.isPersistent() && !columnName.equalsIgnoreCase("SKDPROJECTID"))
				{
					// Both lists grow in the same loop, so the insert column at each position
					// always matches the selected pmf column at that position.
					if (attrBuf.length() > 0)
					{
						attrBuf.append(", ");
						selectattrBuf.append(", ");
					}

					attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
					selectattrBuf.append("pmf." + mvInfo.getEntityColumnName().toLowerCase());

				}
			}

			insertSKDPMForecastBuf.append("insert into skdpmforecast (skdprojectid,");
			insertSKDPMForecastBuf.append(attrBuf);
			insertSKDPMForecastBuf.append(") ");
			insertSKDPMForecastBuf.append(" select ");
			insertSKDPMForecastBuf.append(projectId);
			insertSKDPMForecastBuf.append(",");
			insertSKDPMForecastBuf.append(selectattrBuf);
			// Only unmodified activities get fresh copies. Modified activities receive no new rows
			// here and keep whatever the delete above left in place.
			insertSKDPMForecastBuf.append(" from pm pm, pmforecast pmf ");
			insertSKDPMForecastBuf.append(" where pm.pmnum = pmf.pmnum and pm.siteid = pmf.siteid and ");
			insertSKDPMForecastBuf.append(" pm.pmuid in (select objectid from skdactivity where skdprojectid = ");
			insertSKDPMForecastBuf.append(projectId);
			insertSKDPMForecastBuf.append(" and objectname = 'PM' and (modified is null or modified = 0))");

			// Insert the data for pm JP forecast
			StringBuffer insertSKDPMJPForecastBuf = new StringBuffer();
			// Same column derivation for SKDPMFORECASTJP from pmforecastjp, again limited to
			// unmodified PM activities of the project.
			MboSetInfo msjpInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECASTJP");
			StringBuffer attrjpBuf = new StringBuffer();
			StringBuffer selectjpattrBuf = new StringBuffer();
			// Iterate through all the attributes fo the mbo
			Iterator attrIteratorjp = msjpInfo.getAttributes();
			while (attrIteratorjp.hasNext())
			{
				// Get the mboValueInfo for the attribute
				MboValueInfo mvInfo = (MboValueInfo)attrIteratorjp.next();

				// If the attribute is persistent and is not skdprojectid (we will hardcode that value from projectId)
				String columnName = mvInfo.getAttributeName();
				if (mvInfo.isPersistent() && !columnName.equalsIgnoreCase("SKDPROJECTID"))
				{
					if (attrjpBuf.length() > 0)
					{
						attrjpBuf.append(", ");
						selectjpattrBuf.append(", ");
					}

					attrjpBuf.append(mvInfo.getEntityColumnName().toLowerCase());
					selectjpattrBuf.append("pmfjp." + mvInfo.getEntityColumnName().toLowerCase());
				}
			}

			insertSKDPMJPForecastBuf.append("insert into skdpmforecastjp (skdprojectid,");
			insertSKDPMJPForecastBuf.append(attrjpBuf);
			insertSKDPMJPForecastBuf.append(") ");
			insertSKDPMJPForecastBuf.append("select ");
			insertSKDPMJPForecastBuf.append(projectId);
			insertSKDPMJPForecastBuf.append(", ");
			insertSKDPMJPForecastBuf.append(selectjpattrBuf);
			insertSKDPMJPForecastBuf.append(" from pm pm, pmforecastjp pmfjp where pm.pmnum = pmfjp.pmnum and pm.siteid = pmfjp.siteid and ");
			insertSKDPMJPForecastBuf.append(" pm.pmuid in (select objectid from skdactivity where skdprojectid = ");
			insertSKDPMJPForecastBuf.append(projectId);
			insertSKDPMJPForecastBuf.append(" and objectname = 'PM' and (modified is null or modified = 0))");
			
			// Update starttime with the first forecast date of the PM or of its top ancestor
			StringBuffer updateStartTimeBuf = new StringBuffer();
			// On platform code 3 the forecast date is converted to a timestamp at midnight before
			// it is stored in starttime. Other platforms assign the date column as it is.
			String forecastDate = "forecastdate";
			if(dbType == 3)
				forecastDate = "timestamp(forecastdate,'00:00:00')";
			// Sets starttime of each unmodified PM activity to the forecast date of the lowest
			// forecastseqno in the project copy. The date is taken from the PM's own rows or from
			// the rows of its highest-level ancestor. The distinct subquery must yield at most one
			// date or the database rejects the update; when no row matches, starttime becomes
			// null.
			updateStartTimeBuf.append("update skdactivity set starttime = (select distinct "+forecastDate+" from skdpmforecast skdpmf ");
			updateStartTimeBuf.append("where skdpmf.skdprojectid = "+ projectId);
			updateStartTimeBuf.append(" and  (skdpmf.pmnum = (select pmnum from pm where skdpmf.siteid = pm.siteid and pmuid = skdactivity.objectid)  ");
			updateStartTimeBuf.append(" or  pmnum = ( select ancestor from pmancestor where  pmnum = ");
			updateStartTimeBuf.append(" (select pmnum from pm where pmancestor.siteid = pm.siteid and pmuid = skdactivity.objectid) ");
			updateStartTimeBuf.append(" and siteid = (select siteid from pm  where pmancestor.siteid = pm.siteid   and pmuid = skdactivity.objectid) ");
			updateStartTimeBuf.append(" and hierarchylevels = ( select  max(hierarchylevels) from pmancestor where   ");
			updateStartTimeBuf.append(" pmnum in (select pmnum from pm where pmancestor.siteid = ");
			updateStartTimeBuf.append(" pm.siteid and pmuid = skdactivity.objectid) )))  and skdpmf.siteid = ");
			updateStartTimeBuf.append(" (select siteid from pm where pmuid = skdactivity.objectid) and skdpmf.forecastseqno = ");
			updateStartTimeBuf.append(" (select min(forecastseqno) from skdpmforecast where ");
			updateStartTimeBuf.append("( skdpmforecast.skdprojectid = "+ projectId);
			updateStartTimeBuf.append(" and skdpmf.siteid = skdpmforecast.siteid and skdpmf.pmnum = skdpmforecast.pmnum) )) ");
			updateStartTimeBuf.append("where skdactivity.skdprojectid = ");
			updateStartTimeBuf.append (projectId);
			updateStartTimeBuf.append(" and objectname = 'PM' and (modified is null or modified = 0)");

			// Update endtime with the last forecast date of the PM or of its top ancestor
		    StringBuffer updateEndTimeBuf1 = new StringBuffer();
		    // Mirror of the start-time update using the highest forecastseqno. It gives the date
		    // of the last forecast as endtime, before job plan time is added.
		    updateEndTimeBuf1.append("update skdactivity set endtime = (select distinct "+forecastDate+" from skdpmforecast skdpmf ");
		    updateEndTimeBuf1.append("where skdpmf.skdprojectid = "+projectId);
		    updateEndTimeBuf1.append(" and  (skdpmf.pmnum = (select pmnum from pm where skdpmf.siteid = pm.siteid and pmuid = skdactivity.objectid)  ");
		    updateEndTimeBuf1.append(" or  pmnum = ( select ancestor from pmancestor where  pmnum in ");
		    updateEndTimeBuf1.append(" (select pmnum from pm where pmancestor.siteid = pm.siteid and pmuid = skdactivity.objectid) ");
		    updateEndTimeBuf1.append(" and siteid = (select siteid from pm  where pmancestor.siteid = pm.siteid   and pmuid = skdactivity.objectid) ");
		    updateEndTimeBuf1.append(" and hierarchylevels = ( select  max(hierarchylevels) from pmancestor where   ");
		    updateEndTimeBuf1.append(" pmnum = (select pmnum from pm where pmancestor.siteid = ");
		    updateEndTimeBuf1.append(" pm.siteid and pmuid = skdactivity.objectid) ) ))  and skdpmf.siteid = ");
		    updateEndTimeBuf1.append(" (select siteid from pm where pmuid = skdactivity.objectid) and skdpmf.forecastseqno = ");
		    updateEndTimeBuf1.append(" (select max(forecastseqno) from skdpmforecast where ");
		    updateEndTimeBuf1.append("( skdpmforecast.skdprojectid = "+projectId);
		    updateEndTimeBuf1.append(" and skdpmf.siteid = skdpmforecast.siteid and skdpmf.pmnum = skdpmforecast.pmnum) )) ");
		    updateEndTimeBuf1.append("where skdactivity.skdprojectid = ");
		    updateEndTimeBuf1.append (projectId);
		    updateEndTimeBuf1.append(" and objectname = 'PM' and (modified is null or modified = 0)");
			
			// Extend the endtime by the job plan duration of the last forecast
			String isNullOp = "NVL";
		    // Adds the job plan duration of each activity's last job plan forecast to endtime.
		    // jpduration is in hours: the default form divides by 24 to add days, so 6 hours
		    // become 0.25, and platform code 3 multiplies by 60 and appends MINUTES, giving 360
		    // MINUTES. The null function turns a missing job plan into 0, so endtime keeps its
		    // value.
		    String jpduration = "jp.jpduration/24";
		    if(dbType == 3){
		      jpduration = "(jpduration * 60) ";
		      isNullOp = "COALESCE";
		    }
		    if(dbType == 2){
		      isNullOp = "ISNULL";
		    }
		    
		    StringBuffer buf = new StringBuffer();
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			// toExternalList turns the internal ACTIVE value into the list of external
			// JOBPLANSTATUS values mapped to it. A job plan counts when its status is any of them.
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");
			StringBuffer updateEndTimeBuf2 = new StringBuffer();
			updateEndTimeBuf2.append("update skdactivity set endtime = skdactivity.endtime + " + isNullOp + "((select "+ jpduration);
			updateEndTimeBuf2.append(" from skdpmforecastjp pmfjp, jobplan jp where pmfjp.skdprojectid = "+ projectId + " and pmfjp.pmnum = ");
			updateEndTimeBuf2.append("(select pmnum from pm where pmuid = skdactivity.objectid )  and ");
			updateEndTimeBuf2.append(" pmfjp.siteid = (select siteid from pm where pmuid = skdactivity.objectid) and ");
			// A job plan qualifies when it has no site and the forecast's organization, or when it
			// has the forecast's site. Only rows without a route and with the highest
			// forecastseqno for that PM are used. Unlike the two time updates above, this
			// statement also reaches modified activities.
			updateEndTimeBuf2.append("  pmfjp.jpnum = jp.jpnum and  ((jp.siteid is null and jp.orgid = pmfjp.orgid) or (jp.siteid = pmfjp.siteid)) and ");
			updateEndTimeBuf2.append(buf);
			updateEndTimeBuf2.append(" and forecastseqno = (select max(forecastseqno) from skdpmforecastjp ");
			updateEndTimeBuf2.append("where skdpmforecastjp.skdprojectid = " +projectId+ " and skdpmforecastjp.siteid = pmfjp.siteid ");
			updateEndTimeBuf2.append("and skdpmforecastjp.pmnum = pmfjp.pmnum ) and pmfjp.route is null),0) ");
			if(dbType == 3)
				updateEndTimeBuf2.append(" MINUTES ");
			updateEndTimeBuf2.append("where skdactivity.skdprojectid = ");
 		    updateEndTimeBuf2.append (projectId);
 		    updateEndTimeBuf2.append("  and objectname = 'PM' ");


			// Execute the SKDPMForecast detele statement.
			stmt7 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(deleteSKDPMForecastBuf.toString());
		    // Execution order matters. The two deletes clear stale copies before the inserts add
		    // fresh ones, and the time updates run last because they read skdpmforecast and
		    // skdpmforecastjp as just rebuilt.
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt7.executeUpdate (deleteSKDPMForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmforecast", params);		
			}				
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , deleteSKDPMForecastBuf.toString());
			//perf logging end
			
			stmt7.close ();
			stmt7 = null;

			// Execute the SKDPMForecastJP detele statement.
			stmt8 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(deleteSKDPMJPForecastBuf.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt8.executeUpdate (deleteSKDPMJPForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmjpforecast", params);		
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , deleteSKDPMJPForecastBuf.toString());	
			//perf logging end
			
			stmt8.close ();
			stmt8 = null;
			
			// Execute the SKDPMForecast insert statement.
			stmt9 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(insertSKDPMForecastBuf.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt9.executeUpdate (insertSKDPMForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "insertskdpmforecast", params);		
			}							
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , insertSKDPMForecastBuf.toString());	
			//perf logging end			
			
			stmt9.close ();
			stmt9 = null;
			
			// Execute the SKDPMForecastjp insert statement.
			stmt10 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(insertSKDPMJPForecastBuf.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt10.executeUpdate (insertSKDPMJPForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "insertskdpmforecastjp", params);		
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , insertSKDPMJPForecastBuf.toString());
			//perf logging end
			
			stmt10.close ();
			stmt10 = null;

			// Execute the update starttime statement.
			stmt11 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(updateStartTimeBuf.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt11.executeUpdate (updateStartTimeBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updatestarttime", params);		
			}								
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , updateStartTimeBuf.toString());				
			//perf logging end
			stmt11.close ();
			stmt11 = null;
			
			// Execute the update endtime1 statement.
			stmt12 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(updateEndTimeBuf1.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt12.executeUpdate (updateEndTimeBuf1.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updateendtime", params);		
			}								
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , updateEndTimeBuf1.toString());				
			//perf logging end
			stmt12.close ();
			stmt12 = null;

			// Execute the update endtime2 statement.
			stmt13 = connection.createStatement ();
			
			//perf logging start
			if (sqlLogger.isInfoEnabled()) 
		    	sqlLogger.info(updateEndTimeBuf2.toString());
		    startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt13.executeUpdate (updateEndTimeBuf2.toString());
			endTime = System.currentTimeMillis();
			timeTaken2 = endTime - startTime;	
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken2 , noOfRecordsUpdated1};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updateendtime", params);		
			}					
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken2 , updateEndTimeBuf2.toString());				
			//perf logging end
			stmt13.close ();
			// The commit that follows is the only one for the parentid clearing, both forecast
			// rebuilds and the three time updates.
			stmt13 = null;
			
			// Commit the changes.
			connection.commit ();
			
		} catch (Throwable ex) {
			// Roll back the changes.
			try {
				// Catches Throwable, so even errors roll back the uncommitted group before being
				// wrapped under the failedtopopulateactivities key.
				if (connection != null)
					connection.rollback ();
			}
			catch (Exception e1) {
			}			

			// Throw an exception.
			throw new SchedulerException ("failedtopopulateactivities", ex);
		} finally {
			// Close the database resources.
			try {
				if (stmt != null)
					stmt.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt2 != null)
					stmt2.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt3 != null)
					stmt3.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt4 != null)
					stmt4.close ();
			}
			catch (Exception e) {
			}			
			try {
				if (stmt5 != null)
					stmt5.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt6 != null)
					stmt6.close ();
			}
			catch (Exception e) {
			}			
			try {
				if (stmt7 != null)
					stmt7.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt8 != null)
					stmt8.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt9 != null)
					stmt9.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt10 != null)
					stmt10.close ();
			}
			catch (Exception e) {
			}			
			try {
				if (stmt11 != null)
					stmt11.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt12 != null)
					stmt12.close ();
			}
			catch (Exception e) {
			}
			try {
				if (stmt13 != null)
					stmt13.close ();
			}
			catch (Exception e) {
			}			
			
			// The pooled connection is returned by connection key instead of being closed
			// directly.
			if (connection != null)
				dbManager.freeConnection (userInfo.getConnectionKey ());
		}
	}
	
	/**
	 * Populates the SKDActivity property details. 
	 *
	 * @exception SchedulerException Scheduler Exception
	 */
	public void populateActivityPropertyDetails () throws SchedulerException 
	{
		// Copies mapped PM columns into SKDACTIVITY columns for the project's PM activities. Each
		// object that shares this manager's SKDACTIVITY definition gets its own update and commit,
		// so an error in one object leaves earlier objects committed.
		if (!populate())
			return;

		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		// getObjectName supplies the manager's own object name, which is used to find every object
		// defined as the same as it.
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		
		try {
			// Get the ProjectMbo.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			
			// Get a connection.
			MXServer mxServer = MXServer.getMXServer ();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = getSKDDD();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection (userInfo.getConnectionKey());

			// Get all objects with same as objectname
			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
			
			// Each same-as object supplies its own entity and its own property mapping from the
			// scheduler dictionary.
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext())
			{
				// Get the iterator of objects with same object name as objectName
				String sameAsObjectName = sameAsObjectNameIterator.next();
				
				// Get a MboSetInfo for the object
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName();
				
				// Get the attributes to be mapped for this object
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", sameAsObjectName);
				
				// Get the activity MboSetInfo
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");
				
				// Contains the attribute list for skdactivity to update the intended property.          
				StringBuffer skdAttrBuf = new StringBuffer ();
				
				// Contains the values of the attributes from the skdactivity
				StringBuffer attrBuf = new StringBuffer ();
				
				// Keep track of the number of propertie processed
				int i = 0;
				
				// Builds the set clause from the property map. A property is used only when its
				// SKD attribute name is set and SKDACTIVITY defines that attribute, and i counts
				// used properties to place the commas. For mappings A to X and B to Y, the default
				// form yields (x, y) = (select A, B ...), while platform code 2 yields
				// skdactivity.x = entity.A, skdactivity.y = entity.B.
				Iterator<String> keyIterator = actPropInfoMap.keySet().iterator();
				while (keyIterator.hasNext())
				{
					String propertyName = keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName(); 
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
					if (skdAttrName != null)
					{
						// Check if the skdattribute is  a valid attribute of the skdactivity.
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						if (attrInfo == null)
							continue;

						// Build the sql statement
						if (dbType == 2)
						{
							if (i > 0)
							{
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");
							attrBuf.append(attrName);
						}
						else
						{
							if (i > 0)
							{
				  				skdAttrBuf.append(", ");
				  				attrBuf.append(", ");
							}

							skdAttrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(attrName);
						}

						i++;
					}
				}
				
				// An object with no usable mapping is skipped without issuing a statement.
				if (attrBuf.length() == 0)
					continue;
				
	            StringBuffer queryBufUpdate = new StringBuffer ();			

	            // Both forms join the entity to skdactivity through pmuid = objectid, so any
	            // same-as object must be an entity with a pmuid column. Only rows whose refobjname
	            // equals that object name are updated.
	            if (dbType == 2)
	            {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
			          queryBufUpdate.append (sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append (sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".pmuid = objectid and skdprojectid = ");
					queryBufUpdate.append (projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append (sameAsObjectName);
					queryBufUpdate.append("'");	            	
	            }
	            else
	            {
		            // Prepare the actual update statement.
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
		  			queryBufUpdate.append (sameAsEntityName);
					queryBufUpdate.append(" where pmuid = objectid and skdprojectid = ");
					queryBufUpdate.append (projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append (sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append (projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append (sameAsObjectName);
					queryBufUpdate.append("'");	            	
	            }
			
					// Execute the update statement.
					stmt = connection.createStatement ();
					if (sqlLogger.isInfoEnabled()) 
						sqlLogger.info(queryBufUpdate.toString());
					
					//perf logging start	
					long startTime = System.currentTimeMillis();				
					int noOfRecordsUpdated = stmt.executeUpdate (queryBufUpdate.toString());
					long endTime = System.currentTimeMillis();
					long timeTaken = endTime - startTime;			
					if (sqlLogger.isInfoEnabled())
					{
						Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
						SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);    
					}							
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
					//perf logging end
					stmt.close ();
					// The Statement is closed and nulled before the commit, so the finally block
					// only closes one that an exception left open.
					stmt = null;
					
					// Commit the changes.
					connection.commit ();
			}
		} catch (Exception ex) {
			// Roll back the changes.
			try {
				if (connection != null)
					connection.rollback ();
			}
			catch (Exception e1) {
			}
			// Throw an exception.
			throw new SchedulerException ("failedtopopulateactprops", ex);
		} finally {
			// Close the database resources.
			try {
				if (stmt != null)
					stmt.close ();
			}
			catch (Exception e) {
			}
			if (connection != null)
				dbManager.freeConnection (userInfo.getConnectionKey ());
		}
	}

	/**
	 * Returns the complete query where.
	 *
	 * @param objectName Object Name
	 * @param queryMap Object Name to Where Clause Map
	 * @return Returns the complete query where
	 * @exception MXException Maximo Exception
	 * @exception RemoteException Remote Exception
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException
	{
		// Produces the where text used inside the PM selection subqueries: the object's complete
		// where combined with the status restriction, ANDed with the OR of the user's queries for
		// that object. queryMap must hold a list for objectName. An empty list yields '... and
		// (1=2)', so that object selects nothing.
		UserInfo userInfo = getUserInfo();
		MXServer mxServer = MXServer.getMXServer();

		// Get the query associated with this objectname.
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		// The mbo set is opened for the current user, and its complete where clause becomes the
		// first part of the filter.
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = getDefaultRestriction(objectName);

		String allWosAccessWhere = "";

		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();

		// Worked case: a complete where of siteid='S1' with restriction R gives (siteid='S1') and
		// (R), while an empty complete where leaves just R.
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0)
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
		} else
			allWosAccessWhere = defaultRestrictionWhere;

		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		
		if (allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// Reached only with an empty access part and no queries. An empty query list with a
		// non-empty access part goes through the branch below and gets ' and (1=2) '.
		if (tmpAccessBuf.length() == 0 && queriesListSize == 0)
			tmpAccessBuf.append(" (1=2) ");
		else {
			// Queries are joined with or, each in parentheses. ['a=1', 'b=2'] become (a=1) or
			// (b=2), which is appended as ' and ( (a=1) or (b=2) ) ' after the access part.
			for (int i = 0; i < queriesListSize; i++) {
				if (i > 0)
					tmpQueryBuf.append(" or ");
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}

			if (tmpQueryBuf.length() == 0) {
				if (tmpAccessBuf.length() > 0)
					tmpAccessBuf.append(" and (1=2) ");
				else
					tmpAccessBuf.append(" (1=2) ");
			} else {
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}
		
		// The text passes through SqlFormat with the object's set info and mbo set, so any
		// variables in the where clauses are resolved before the text is embedded in the larger
		// statements.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));
		return tmpAccessBuf.toString();
	}	
	


	/**
	 * Returns the default restriction to filter for activities.
	 *
	 * @param objectName Object Name
	 * @return Returns Default restriction
	 * @exception SchedulerException Scheduler Exception
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException
	{
		// Returns the status restriction inside one more pair of parentheses, giving ((status in
		// (<list>))). The result is never empty, so getCompleteQueryWhere always has an access
		// part.
		StringBuffer buf = new StringBuffer();
		
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(");
		buf.append(statusRestriction);
		buf.append(")");

		return buf.toString();
	}

	/**
	 * Returns the default restriction to filter for PM activities.
	 *
	 * @return Returns Default restriction
	 * @exception SchedulerException Scheduler Exception
	 */

	protected String getDefaultStatusRestriction() throws SchedulerException
	{
		// Builds (status in (<external PMSTATUS values of ACTIVE>)). The column is unqualified, so
		// it binds to the nearest table in scope wherever the fragment is embedded: pm in the
		// status subqueries of the populate statements, or the object's table inside
		// getCompleteQueryWhere. Any failure is wrapped under failedtogetdefaultrestriction.
		StringBuffer restrictionBuf = new StringBuffer ();
		try {
			// Append the status related information.
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String pmStatusInternal = "ACTIVE";
			String pmStatusList = translate.toExternalList("PMSTATUS", pmStatusInternal);
			restrictionBuf.append("(");
			restrictionBuf.append("status in (");
			restrictionBuf.append(pmStatusList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
			
			return restrictionBuf.toString();
		} catch (Exception ex) {
			throw new SchedulerException ("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * Loads the activity.
	 *
	 * @param activity Activity to load data into
	 * @param objectName Activity objectname
	 * @param mboObject Mbo object for the activity
	 * @exception SchedulerException Scheduler Exception
	 */
	public void loadActivity (MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException
	{
		// Segment data loads before the date and meter flags. A null mboObject fails inside
		// loadSegmentData and surfaces as failedtoLoadActivity.
		if (!populate())
			return;

		UserInfo ui = null;
		try {
			if (mboObject != null)
				ui = mboObject.getUserInfo();			
			loadSegmentData(activity, mboObject);
			loadDateOrMeterBased(activity, mboObject);
		} catch (Exception e) {
			Object[] params = new Object[] {objectName};

			// With bidirectional text enabled and a known user, the object name parameter is
			// wrapped through BidiUtils for the user's language before it goes into the error.
			if (BidiUtils.isBidiEnabled() && ui != null)
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());

			throw new SchedulerException ("failedtoLoadActivity", params, e);
		}
	}

	/**
	 * Load the segment data into the activity.
	 *
	 * @param activity Activity to load the segment data into
	 * @param mboObject Mbo object for the activity
	 * @exception Exception General Exception
	 */
	private void loadSegmentData(MXActivity activity, MboRemote mboObject) throws Exception
	{
		// Turns the cached forecast rows of one PM into Gantt segments. A first pass creates one
		// zero-length segment per skdpmforecast row and records its times and flags as activity
		// properties. A second pass applies job plan durations from the cached job plan rows.
		// Property keys follow PMFORECAST-SEGMENT<seq>-<suffix>, so PMFORECAST-SEGMENT3-S is the
		// displayed start of segment 3.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try 
		{
			String pmNum = mboObject.getString("PMNUM");
			String siteId = mboObject.getString("SITEID");
			boolean isLocked = mboObject.getBoolean("LOCKFORECAST");

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// All three maps are keyed by forecastSeqNo. They hold the segment at the original
			// forecast date, the segment at the displayed date (the new date when set, else the
			// forecast date), and the SKDSegmentInfo describing both.
			HashMap<Integer, IlvGeneralActivity> segmentsMap = new HashMap<Integer, IlvGeneralActivity>();
			HashMap<Integer, IlvGeneralActivity> newDateMap = new HashMap<Integer, IlvGeneralActivity>();
			HashMap<Integer, MXActivity> segmentInfoMap = new HashMap<Integer, MXActivity>();

			int i = 0;
			String startSeqNo = null;
			boolean allSegmentsMovable = true;
			String remarkTitle = null;
			String jpNumTitle = null;
			String newDateTitle = null;
			String ltdTitle = null;
			String regenrateTitle = null;
			HashMap<String, ArrayList<SkdPMForecastInfo>> skdPMForecastInfoMap = null;

			// Fills the thread-local cache on first use. The lookups below assume it succeeded,
			// and a child PM finds its top ancestor's list under its own key.
			loadAllSegmentData();
			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();

			skdPMForecastInfoMap = (HashMap<String, ArrayList<SkdPMForecastInfo>>)dataManagerMap.get(CACHEKEY_PMACTIVITY_FORECAST);

			// Get the skdpmf rows for the pm object
			String key = pmNum + "$" + siteId;
			// Example key: PM P100 at site S1 gives P100$S1.
			ArrayList<SkdPMForecastInfo> skdPMForecastInfoList = skdPMForecastInfoMap.get(key);
			boolean norows = false;

			// A missing list means there are no forecast rows, so the loop does not run and i
			// stays 0.
			while  (skdPMForecastInfoList != null && i < skdPMForecastInfoList.size())
			{
				// Load the pm forecast information
				SkdPMForecastInfo skdPMForecastInfo = skdPMForecastInfoList.get(i);
				HashMap<String, String> skdTitleMap = new HashMap<String, String>();
				HashMap<String, String> skdTitleJPMap = new HashMap<String, String>();
				// Titles are read from the data dictionary only for the first row. Later
				// iterations pass fresh, empty title maps to their SKDSegmentInfo but reuse the
				// title strings kept in locals.
				if (i == 0)
				{
					MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECAST");

					Iterator attrIterator = mboSetInfo.getAttributes();
					while (attrIterator.hasNext())
					{
						MboValueInfo mvInfo = (MboValueInfo)attrIterator.next();
						String columnName = mvInfo.getAttributeName();
						MboValueInfoStatic mvInfoStatic = mxServer.getMaximoMLDD().getMboValueInfoStatic(userInfo, "SKDPMFORECAST", columnName);
						if (mvInfoStatic != null)
						{
							String title = mvInfoStatic.getTitle();
							skdTitleMap.put(columnName, title);
						}
					}

					newDateTitle = skdTitleMap.get("NEWDATE");
					ltdTitle = skdTitleMap.get("LTDPMCOUNTER");
					remarkTitle = skdTitleMap.get("REMARKS");
					regenrateTitle = skdTitleMap.get("REGENERATE");

					MboSetInfo mboSetJPInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECASTJP");

					Iterator attrJPIterator = mboSetJPInfo.getAttributes();
					while (attrJPIterator.hasNext())
					{
						MboValueInfo mvInfo = (MboValueInfo)attrJPIterator.next();
						String columnName = mvInfo.getAttributeName();
						MboValueInfoStatic mvInfoStatic = mxServer.getMaximoMLDD().getMboValueInfoStatic(userInfo, "SKDPMFORECASTJP", columnName);
						if (mvInfoStatic != null)
						{
							String title = mvInfoStatic.getTitle();
							skdTitleJPMap.put(columnName, title);
						}
					}
					jpNumTitle = skdTitleJPMap.get("JPNUM");
				}
				// Placeholder: the D property starts at 0 and is replaced in the second pass only
				// for segments that have a job plan row.
				double jpDuration = 0;

				// Info from skdpmforecast
				Date forecastDate = skdPMForecastInfo.getForecastDate();
				Date newDate = skdPMForecastInfo.getNewDate();
				int forecastSeqNo = skdPMForecastInfo.getForecastSeqNo();
				int ltdCounter = skdPMForecastInfo.getLtdCounter();
				String remarks = skdPMForecastInfo.getRemarks();
				boolean regenerate = skdPMForecastInfo.isRegenerate();
				
				// The cached list is ordered by ascending forecastseqno, so this keeps the first
				// and lowest sequence number. loadActivity(model) and saveActivities iterate from
				// it.
				if (startSeqNo == null)
					startSeqNo = "" + forecastSeqNo;
					
				SKDSegmentInfo segInfo = new SKDSegmentInfo(activity, forecastSeqNo);
				segInfo.setForecastSeqNo(forecastSeqNo);
				segInfo.setLTDCounter(ltdCounter);
				segInfo.setNewDateTitle(newDateTitle);
				segInfo.setltdcounterTitle(ltdTitle);
				segInfo.setRemarkTitle(remarkTitle);
				segInfo.setjpnumTitle(jpNumTitle);
				segInfo.setRegenerateTitle(regenrateTitle);
				segInfo.setSKDPMForecastTitleMap(skdTitleMap);	
				segInfo.setSKDPMForecastJPTitleMap (skdTitleJPMap);
				// The forecast segment starts and ends at the forecast date. Its length stays zero
				// until a job plan duration is applied.
				IlvGeneralActivity forecastSegment = new IlvGeneralActivity("" + forecastSeqNo, remarks, forecastDate, forecastDate);

				IlvGeneralActivity newDateSegment = null;
				// NEWDATENOTNULL records whether a user-moved date exists, both on segInfo and as
				// an activity property, so the displayed segment and the initial one can be told
				// apart later.
				if (newDate != null)
				{
					// The segment is shown at the new date when one is set
					segInfo.setNewDateNotNull(true);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "NEWDATENOTNULL", true);
					newDateSegment = new IlvGeneralActivity("" + forecastSeqNo, remarks, newDate, newDate);
				}
				else
				{
					segInfo.setNewDateNotNull(false);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "NEWDATENOTNULL", false);
					newDateSegment = new IlvGeneralActivity("" + forecastSeqNo, remarks, forecastDate, forecastDate);
				}


				// Keep the segment times on the activity
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo, forecastSegment);
				// S and E are the displayed start and end, IS and IE the initial start and end
				// from the forecast date, and D the job plan hours. These hold the times before
				// the target-time shift below. Only segments that receive a job plan row have them
				// rewritten later with shifted times.
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "S", newDateSegment.getStartTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "E", newDateSegment.getEndTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "IS", forecastSegment.getStartTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "IE", forecastSegment.getEndTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "D",  jpDuration);					

				segInfo.setRemark(remarks);

				// Moves both segments by the time of day of the PM's TARGSTARTTIME and copies the
				// shifted times into segInfo.
				updateStartEndTimeForSegments(mboObject, segInfo, newDateSegment, forecastSegment);

				// Update activity and segInfo to show this is a movable segment or not
				if (regenerate)
				{
					// A regenerate row makes the segment movable and clears ALLSEGMENTSMOVABLE.
					// ORIGINATINGSEGMENT is overwritten on each such row, so with rows 2 and 5
					// both flagged it ends as 5. saveActivities uses it to split segments into
					// those up to the origin and those after it.
					allSegmentsMovable = false;
					segInfo.setMovable(true);
					segInfo.setRegenerate(true);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-REGENERATE", true);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-MOVABLE", true);
					activity.setProperty( "ORIGINATINGSEGMENT", forecastSeqNo);
				}
				else
				{
					segInfo.setMovable(false);
					segInfo.setRegenerate(false);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-MOVABLE", false);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-REGENERATE", false);
				}

				// The segment starts unmodified
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "MODIFIED", false);

				// These maps let the job plan pass find the segments by sequence number. A
				// repeated sequence number replaces the earlier entry.
				segmentsMap.put(new Integer(forecastSeqNo), forecastSegment); 
				newDateMap.put(new Integer(forecastSeqNo), newDateSegment); 

				// Populate segmentinfo object from above rows
				((HashMap) segmentInfoMap).put(new Integer(forecastSeqNo), segInfo); 

				i++;
			}

			// With no forecast rows, the activity is marked unauthorized and collapsed to zero
			// length at its current start.
			if (i == 0)
			{
				norows = true;
				activity.setProperty("_AUTHORIZED", Boolean.FALSE);
				activity.setTimeInterval (activity.getStartTime(), activity.getStartTime());
			}

			// These flags and the count are set even with no rows. _PMFORECAST-SEGMENTSTARTSEQ is
			// set only when a row exists, and its absence makes loadActivity(model) return early.
			activity.setProperty("ALLSEGMENTSMOVABLE", allSegmentsMovable);
			activity.setProperty("REGENERATEBYSKDAPP", false);
			activity.setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer (i));
			activity.setProperty("LOCKED", isLocked);
			if (startSeqNo != null)
				activity.setProperty("_PMFORECAST-SEGMENTSTARTSEQ", startSeqNo);

			// Without rows there is nothing to size, so the job plan pass and setSegmentInfoMap
			// are skipped.
			if (norows)
				return;

			//Set jpDuration to the segment
			HashMap<String, ArrayList<SkdPMForecastJPInfo>> skdPMForecastJPInfoMap = (HashMap<String, ArrayList<SkdPMForecastJPInfo>>)dataManagerMap.get("PMActivityDataManager-forecastjp");
			// Get the skdpmf rows for the pm object
			ArrayList<SkdPMForecastJPInfo> skdPMForecastJPInfoList = skdPMForecastJPInfoMap.get(key);
			// Job plan rows are looked up under the PM's own key only; unlike forecast rows, they
			// are not shared from the ancestor.
			if (skdPMForecastJPInfoList != null)
			{
				Iterator<SkdPMForecastJPInfo> skdPMForecastJPInfoIterator = skdPMForecastJPInfoList.iterator();

				while (skdPMForecastJPInfoIterator.hasNext())
				{
					// Load the jpduration & jpnum information of the segment
					SkdPMForecastJPInfo skdPMForecastJPInfo = skdPMForecastJPInfoIterator.next();
					int forecastSeqNo = skdPMForecastJPInfo.getForecastSeqNo();
					double jpDuration = skdPMForecastJPInfo.getJpDuration();
					String jpNum = skdPMForecastJPInfo.getJpNum();
					IlvGeneralActivity forecastSegment = segmentsMap.get(new Integer(forecastSeqNo));
					IlvGeneralActivity newDateSegment = newDateMap.get(new Integer(forecastSeqNo));
					// A job plan row whose sequence number has no forecast segment is ignored.
					if (forecastSegment != null && newDateSegment != null)
					{

						SKDSegmentInfo segInfo = (SKDSegmentInfo)segmentInfoMap.get(new Integer(forecastSeqNo));

						// Duration needs to be in milli seconds
						long duration = (long)(jpDuration * 60 * 60 * 1000);

						// Hours to milliseconds: 2.5 hours give 2.5 × 3,600,000 = 9,000,000 ms.
						// The value is applied to both the forecast segment and the displayed
						// segment.
						forecastSegment.setDuration(new IlvDuration(duration));
						newDateSegment.setDuration(new IlvDuration(duration));

						// Keep the segment times on the activity
						activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "S", newDateSegment.getStartTime());
						activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "E", newDateSegment.getEndTime());
						activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "IS", forecastSegment.getStartTime());
						activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "IE", forecastSegment.getEndTime());
						activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-" + "D", new Double(jpDuration));

						// After sizing, segInfo takes the segment times again, along with the job
						// plan duration and job plan number.
						if (segInfo != null)
						{
							// The segments already carry the TARGSTARTTIME offset from the first call.
							segInfo.setStartDate(newDateSegment.getStartTime());
							segInfo.setEndDate(newDateSegment.getEndTime());
							segInfo.setInitialStartDate(forecastSegment.getStartTime());
							segInfo.setInitialEndDate(forecastSegment.getEndTime());
							segInfo.setDurationDurationAsDouble(jpDuration);
							segInfo.setJPNum(jpNum);
						}
					}
				}
			}
			// Reached only when at least one forecast row exists.
			activity.setSegmentInfoMap(segmentInfoMap);

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e2) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e2) {
			}

			// The connection taken at the start is handed back here on every path.
			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/**
	 * Shifts both segments and segInfo by the hour and minute of TARGSTARTTIME; seconds are
	 * ignored. A null Mbo or a null TARGSTARTTIME leaves the offset at 0. The hours are converted
	 * to minutes through DateUtility, the total is truncated to int, and the same offset is added
	 * to all four times. The calendar uses the default time zone.
	 */
	private void updateStartEndTimeForSegments(MboRemote mboObject, SKDSegmentInfo segInfo, IlvGeneralActivity newDateSegment, IlvGeneralActivity forecastSegment) throws RemoteException, MXException
	{
		int hours = 0;
		double hoursInMinutes = 0;
		double minutes = 0;
		if (mboObject != null && !mboObject.isNull("TARGSTARTTIME") )
		{
			Date targStartTime = mboObject.getDate("TARGSTARTTIME");
			Calendar cal = Calendar.getInstance();
			cal.setTime(targStartTime);
			hours = cal.get(Calendar.HOUR_OF_DAY);
			hoursInMinutes = DateUtility.convertToMinutes(hours, "HOURS");
			minutes = cal.get(Calendar.MINUTE) + hoursInMinutes;
		}

		Date newDateStartTime = DateUtility.addMinutes(newDateSegment.getStartTime(), (int)minutes);
		Date newDateEndTime = DateUtility.addMinutes(newDateSegment.getEndTime(), (int)minutes);
		Date forecastStartTime = DateUtility.addMinutes(forecastSegment.getStartTime(), (int)minutes);
		Date forecastEndTime = DateUtility.addMinutes(forecastSegment.getEndTime(), (int)minutes);

		newDateSegment.setStartTime(newDateStartTime);
		newDateSegment.setEndTime(newDateEndTime);
		forecastSegment.setStartTime(forecastStartTime);
		forecastSegment.setEndTime(forecastEndTime);

		segInfo.setStartDate(newDateStartTime);
		segInfo.setEndDate(newDateEndTime);
		segInfo.setInitialStartDate(forecastStartTime);
		segInfo.setInitialEndDate(forecastEndTime);

	}

	/**
	 * Load the Date or Meter Based property into the activity.
	 *
	 * @param activity Activity to load the Date or Meter Based property into
	 * @param mboObject Mbo object for the activity
	 * @exception MXException Maximo Exception
	 * @exception RemoteException Remote Exception
	 */
	private void loadDateOrMeterBased(MXActivity activity, MboRemote mboObject) throws MXException, RemoteException
	{
		// Sets DATEMETERBASED to 1 for meter only, 2 for date only and 3 for both. A PM that is
		// neither also gets 2.
		boolean dateBased = false;
		boolean meterBased = false;

		int frequency = mboObject.getInt("FREQUENCY");
		Date nextDate = mboObject.getDate("NEXTDATE");

		// A PM is date based when FREQUENCY is positive, or zero with a NEXTDATE. For example,
		// frequency 0 without NEXTDATE and no meters falls to the default of 2.
		if ((frequency > 0) || (frequency == 0 && nextDate != null))
			dateBased = true;

		// A PM is meter based when the PMMETER relationship returns at least one row.
		MboSetRemote ms = mboObject.getMboSet("PMMETER");
		if (!ms.isEmpty())
			meterBased = true;

		// 1 = meter based, 2 = date based, 3 = date and meter based
		if (meterBased && !dateBased)
			activity.setProperty("DATEMETERBASED", Integer.valueOf(1));
		else if (!meterBased && dateBased)
			activity.setProperty("DATEMETERBASED", Integer.valueOf(2));
		else if (meterBased && dateBased)
			activity.setProperty("DATEMETERBASED", Integer.valueOf(3));
		else
			activity.setProperty("DATEMETERBASED", Integer.valueOf(2));

		// USETARGETDATE and REFORECAST are copied straight from the PM as activity properties.
		activity.setProperty("USETARGETDATE", mboObject.getBoolean("USETARGETDATE"));
		activity.setProperty("REFORECAST", mboObject.getBoolean("REFORECAST"));
	}

	/**
	 * Loads the activity information from maximo into the activity.
	 *
	 * @param activity Activity to load data into
 	 * @param objectName Activity objectname
	 * @param model Gantt model
	 * @exception SchedulerException Scheduler Exception
	 */
	public void loadActivity (MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException
	{
		// Sizes a PM activity from the segment properties written by loadSegmentData, so it must
		// run after that load. An activity without a start sequence returns at once and gets no
		// applink info.
		try {
			int startNumber = 1;
			
			String startStr = (String)activity.getProperty ("_PMFORECAST-SEGMENTSTARTSEQ");
			// startNumber is parsed from the stored string; a non-numeric value ends in the
			// wrapped exception.
			if (startStr != null && startStr.trim().length() > 0)
				startNumber = new Integer (startStr);
			else {			
				return;
			}
			
			// Assumes consecutive sequence numbers. Start 4 with count 3 gives end 6, so the span
			// runs from PMFORECAST-SEGMENT4-S to PMFORECAST-SEGMENT6-E.
			int count = ((Integer)activity.getProperty ("_PMFORECAST-SEGMENTCOUNT")).intValue();
			int endNumber = startNumber + count - 1;
			
			Date startTime = (Date)activity.getProperty ("PMFORECAST-SEGMENT" + startNumber + "-S");
			Date endTime = (Date)activity.getProperty ("PMFORECAST-SEGMENT" + endNumber + "-E");

			// Get the _DUMMY parent task
			MXActivity parent = (MXActivity)model.getParentActivity (activity);
			// Walks up to the nearest ancestor flagged _DUMMY and takes its end time. With no such
			// ancestor, dummyEndTime stays equal to endTime, so the first branch below is not
			// taken.
			Date dummyEndTime = endTime;
			while (parent != null) {
				Boolean b = (Boolean)parent.getProperty ("_DUMMY");
				if (b != null && b.booleanValue()) {
					dummyEndTime = parent.getEndTime();
					break;
				}
				
				parent = (MXActivity)model.getParentActivity (parent);
			}
			
			// When the activity ends after the _DUMMY ancestor, its children are given the same
			// span before the activity itself. In both branches the activity receives the
			// start-to-end span of its segments.
			if (endTime != null && endTime.after (dummyEndTime)) {
				// Fix up the child tasks time interval first
				int noOfChildren = model.getChildActivityCount (activity);
				for (int i=0; i<noOfChildren; i++) {
					MXActivity child = (MXActivity)model.getChildActivity (activity, i);
					child.setTimeInterval (startTime, endTime);
				}
				
				// Set the new time interval of the parent.
				activity.setTimeInterval (startTime, endTime);
			} else {
				activity.setTimeInterval (startTime, endTime);
			}
			
			// Applink info is attached only after the time interval is set.
			setAppLinkForActivity(activity, objectName, model);

		} catch (Throwable e) {
			// Wraps any Throwable, including cast or missing-property failures, under
			// failedtoLoadActivity with the object name.
			Object [] params = new Object[] {objectName};
			
			if (BidiUtils.isBidiEnabled() && getUserInfo() != null)
				params[0] = BidiUtils.buildAndPush ("", "", (String)params[0], getUserInfo().getLangCode());
			
			throw new SchedulerException ("failedtoLoadActivity", params, e);
		}			
	}

	/**
	 * Returns the record count for PM activities to be populated for a project.
	 *
	 * @param queryMap Object Name to Where Clause Map
	 * @return Record count
	 * @exception SchedulerException Scheduler Exception
	 */
	public int activityRecordCount (HashMap<String, ArrayList<String>> queryMap) throws SchedulerException
	{
		// Counts the rows the PM insert would select, using the same joins, org filter, queryMap
		// filter and status restriction. It returns 0 when populate() refuses the project. This
		// selection must be kept in step with populateActivities.
		if (!populate())
			return 0;
			
		int count = 0;
		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger ();
		Statement stmt = null;
		
		try {
			// Get the ProjectMbo.
			String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD maximoDD = mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection (userInfo.getConnectionKey());

			String skdOrgid = getProjectMbo().getString("orgid");
			// Restrict to the project's organization when one is set
			String orgQuery = null;
			// Same organization filter as populateActivities, with the same escaping and quoting.
			if (skdOrgid != null && skdOrgid.trim().length() > 0)
			{
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and pm.orgid = " + skdOrgid + " and pm.orgid = pman.orgid ";	
			}
			
			// Query to get record count.
			StringBuffer queryBufCreate = new StringBuffer ();
			// count(*) counts pm/pmancestor rows, so a PM appearing in several qualifying ancestor
			// rows is counted once per row.
			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from pm ");
			queryBufCreate.append(" pm, pmancestor pman ");
			queryBufCreate.append("where pm.pmnum = pman.pmnum ");
			if(orgQuery != null){
				queryBufCreate.append(orgQuery);	
			}
			queryBufCreate.append (" and pm.siteid = pman.siteid  and ");
			// Only looking at two levels down instead of looking at all the ancestors
			queryBufCreate.append(" ( (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where siteid = pman.siteid ) ");
			queryBufCreate.append("    or (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" x where siteid = pman.siteid ");
			queryBufCreate.append(" and parent in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = x.parent and siteid = pman.siteid ))");
			queryBufCreate.append(" )");
			
			StringBuffer queryBuf1 = new StringBuffer ();
			StringBuffer queryBuf2 = new StringBuffer ();
			StringBuffer queryBuf3 = new StringBuffer ();

			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext())
			{
				String objectName = objNameIterator.next();
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				
				String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
				// Start building the statement.
				if (queryBuf1.length() > 0)
					queryBuf1.append(" union ");
				queryBuf1.append ("(select pmnum from ");
				queryBuf1.append (entityName);
				queryBuf1.append (" where siteid = pman.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");

				if (queryBuf2.length() > 0)
					queryBuf2.append(" union ");
				queryBuf2.append ("(select pmnum from pmancestor where hierarchylevels > 0 and ");	
				queryBuf2.append(" ancestor in (select pmnum from  ");
				queryBuf2.append (entityName);
				queryBuf2.append (" where siteid = pman.siteid and ");
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") and siteid = pman.siteid ) ");

				if (queryBuf3.length() > 0)
					queryBuf3.append(" union ");
				queryBuf3.append ("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");	
				queryBuf3.append(" pmnum in (select pmnum from ");
				queryBuf3.append (entityName);
				queryBuf3.append (" where siteid = pman.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);
				queryBuf3.append(" )");
				queryBuf3.append(")) ");
			}

			if (queryBuf1.length() > 0)
			{
				queryBufCreate.append(" and (");
				queryBufCreate.append(" (pman.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.pmnum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			}
			else {
				// Here every platform gets (1=2) for an empty queryMap.
				queryBufCreate.append(" and (1=2)");
			}
			
			// status restriction
			queryBufCreate.append(" and (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			
			queryBufCreate.append(" and (pm.pmuid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append (projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append ("PM");
			queryBufCreate.append ("'))");
			
			// Exclude the PMs whose top ancestor has no forecast data
			queryBufCreate.append (" and ( pman.pmnum in  (select pmnum from pmforecast where ");
			// Extra condition not present in the insert. The row's pmnum must be among the
			// pmforecast rows at the PM's site whose pmnum is the PM's highest-level ancestor.
			queryBufCreate.append ("\tpmforecast.siteid = pm.siteid and pmnum = (select ancestor ");
			queryBufCreate.append (" from pmancestor where pmnum = pm.pmnum ");
			queryBufCreate.append (" and siteid = pmforecast.siteid  and hierarchylevels = ");
			queryBufCreate.append (" (select max(hierarchylevels) from pmancestor where ");
			queryBufCreate.append (" pmnum = pm.pmnum and siteid = pm.siteid))))");			
			
			// Execute the create statement.
			stmt = connection.createStatement ();
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(queryBufCreate.toString());
			
			//perf logging start	
			long startTime = System.currentTimeMillis();	
			ResultSet rs = stmt.executeQuery (queryBufCreate.toString());
			// count(*) returns a single row, and the loop keeps its value.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcount", params);    
			}
			
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			//perf logging end			

		} catch (Throwable ex) {
			// Throw an exception.
			throw new SchedulerException ("failedtopopulateactivities", ex);
		} finally {
			// Close the database resources.
			try {
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}
			if (connection != null)
				dbManager.freeConnection (userInfo.getConnectionKey ());
		}

		return count;
	}

	/**
	 * Saves the activity which will be used to move activities to the new timeframe, etc.
	 *
	 * @param activity Activity to save
	 * @exception SchedulerException Scheduler Exception
	 */
	public void saveActivities (IlvGeneralActivity activity) throws SchedulerException
	{
		// Writes the segment changes of one activity back to skdpmforecast, one prepared update
		// per segment through executeStatement. It uses the properties set by loadSegmentData and
		// edited in the Gantt. No commit is issued here; on failure the connection is rolled back
		// and the error is wrapped under failedtosaveactivities.
		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		PreparedStatement pStmt = null;
		
		try {
			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			int startNumber = 1;
			
			// A missing start sequence falls back to 1, while a missing count property fails when
			// unboxed and ends in the wrapped exception.
			String startStr = (String)activity.getProperty ("_PMFORECAST-SEGMENTSTARTSEQ");
			if (startStr != null && startStr.trim().length() > 0)
				startNumber = new Integer (startStr);
			
			int count = ((Integer)activity.getProperty ("_PMFORECAST-SEGMENTCOUNT")).intValue();
			int endNumber = startNumber + count - 1;

			// _OBJECTID holds the PM's pmuid. Every statement below uses it to find the PM's pmnum
			// and siteid.
			Long objectId = (Long)activity.getProperty("_OBJECTID");
			
			// Whether the segments were reforecast by the scheduler application
			Boolean reforecastBySKDAppBool = (Boolean)activity.getProperty("REGENERATEBYSKDAPP");
			// When the scheduler itself reforecast the segments, every segment is considered for
			// saving, not just modified or regenerate ones.
			boolean reforecastBySKDApp = false;
			if (reforecastBySKDAppBool != null)
				reforecastBySKDApp = reforecastBySKDAppBool.booleanValue();

			Integer orgSegmentNumber = (Integer)activity.getProperty("ORIGINATINGSEGMENT");
			// Without ORIGINATINGSEGMENT the split point sits past the last segment, so every
			// segment takes the i <= orgSegment path. Example: start 1, count 5 and origin 3 put
			// segments 1 to 3 on the first path and 4 to 5 on the second, where forecastdate may
			// also be written.
			int orgSegment = endNumber + 1;
			if (orgSegmentNumber != null){
				orgSegment = orgSegmentNumber.intValue();
			}

			// Latest due date of the PM's non-history work orders, truncated to the day. A moved
			// date on or before that day is saved as null.
			Date maxPMDueDate = getPMDueDateFromWo(connection, objectId);
			Date maxPMDueDateOnly = null;
			if(maxPMDueDate != null)
				maxPMDueDateOnly= MXFormat.getDateOnly(maxPMDueDate);
			
				// MODIFIED and REGENERATE must exist for every sequence number in the range; a
				// missing one fails when unboxed.
				for (int i=startNumber; i<=endNumber; i++) {
				
				// Check if this segment has to be saved
				boolean isRegenerate = ((Boolean)activity.getProperty ("PMFORECAST-SEGMENT" + i + "-REGENERATE")).booleanValue();
				boolean isModified = ((Boolean)activity.getProperty ("PMFORECAST-SEGMENT" + i + "-MODIFIED")).booleanValue();
				
				if (isModified || isRegenerate || reforecastBySKDApp)
				{
					Date newDate = (Date)activity.getProperty("PMFORECAST-SEGMENT" + i + "-S");
					// RS supplies the forecast date that is written when the scheduler reforecast
					// segments after the origin.
					Date forecastDate = (Date)activity.getProperty("PMFORECAST-SEGMENT" + i + "-" + "RS");
					Date orgForecastDate = (Date)activity.getProperty("PMFORECAST-SEGMENT" + i + "-IS");
					
					Date newDateDateOnly = MXFormat.getDateOnly(newDate);
					
					// save newdate and regenerate to skdpmforecast table
					StringBuffer queryBufUpdate = new StringBuffer ();
					queryBufUpdate.append("update skdpmforecast set  ");
				
					boolean newDateChanged = false;
					boolean regenerateChanged = false;
					boolean forecastDateChanged = false;
					
					// Up to the originating segment there are three cases. A move plus regenerate
					// writes newdate and regenerate, a plain move writes newdate, and an
					// unmodified origin during a scheduler reforecast only writes regenerate.
					if (i <= orgSegment) {
						if (isModified && isRegenerate)  
						{
							// A move back onto the initial forecast day counts as no move, so
							// newdate becomes null and regenerate 0. A date on or before the
							// latest work order due date is treated the same way.
							boolean regenerateVal = true;
							// if newdate and forecastdatea are the same list should not show errors
							if (orgForecastDate != null && newDate != null && orgForecastDate.equals(newDateDateOnly)) {
								newDate = null;
								regenerateVal = false;
							}
							
							if(maxPMDueDateOnly!= null && newDate != null && newDateDateOnly.compareTo(maxPMDueDateOnly)<=0){
								newDate = null;
								regenerateVal = false;
							}
							newDateChanged = true;
							regenerateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,regenerate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, regenerateChanged, regenerateVal, forecastDateChanged,forecastDate, i);
						} else if (isModified)
						{
							// if newdate and forecastdatea are the same list should not show errors
							if (orgForecastDate != null && newDate != null && orgForecastDate.equals(newDateDateOnly))
								newDate = null;
							if(maxPMDueDateOnly != null && newDate != null && newDateDateOnly.compareTo(maxPMDueDateOnly)<=0)
								newDate = null;
							newDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, regenerateChanged, false, forecastDateChanged,forecastDate, i);
						} else if(reforecastBySKDApp && i == orgSegment && !isModified && !isRegenerate){
							// Passes false for regenerateVal, so the origin's regenerate column is
							// written as 0.
							regenerateChanged = true;
							queryBufUpdate.append(" regenerate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, regenerateChanged, false, forecastDateChanged,forecastDate, i);
						}
					}else if (i > orgSegment) {
						// After the originating segment the same move cases apply. When the
						// scheduler reforecast and RS is set, forecastdate is also written from
						// RS.
						if (isModified && isRegenerate)  
						{
							boolean regenerateVal = true;
							// if newdate and forecastdatea are the same list should not show errors
							if (orgForecastDate != null && newDate != null && orgForecastDate.equals(newDateDateOnly)) {
								newDate = null;
								regenerateVal = false;
							}
							
							if(maxPMDueDateOnly != null && newDate != null && newDateDateOnly.compareTo(maxPMDueDateOnly)<=0){
								newDate = null;
								regenerateVal = false;
							}
							newDateChanged = true;
							regenerateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,regenerate = ?");
							if(reforecastBySKDApp && forecastDate != null){
								forecastDateChanged = true;
								queryBufUpdate.append(" ,forecastdate = ?");
							}
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, regenerateChanged, regenerateVal, forecastDateChanged,forecastDate, i);
						} else if (isModified)
						{
							// if newdate and forecastdatea are the same list should not show errors
							if (orgForecastDate != null && newDate != null && orgForecastDate.equals(newDateDateOnly))
								newDate = null;
							if(maxPMDueDateOnly != null && newDate != null && newDateDateOnly.compareTo(maxPMDueDateOnly)<=0)
								newDate = null;
							newDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							if(reforecastBySKDApp && forecastDate != null){
								forecastDateChanged = true;
								queryBufUpdate.append(" ,forecastdate = ?");
							}
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, regenerateChanged, false, forecastDateChanged,forecastDate, i);
						}else if(reforecastBySKDApp &&  forecastDate != null && !isModified && !isRegenerate){
							// An untouched later segment during a scheduler reforecast gets
							// forecastdate from RS and a null newdate. Passing null as the date
							// also leaves changeby and changedate null.
							newDateChanged = true;
							forecastDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,forecastdate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, null, regenerateChanged, false, forecastDateChanged,forecastDate, i);
						}
					}	
				}			
			}
			
			// After a scheduler reforecast, rows beyond the last segment are removed and
			// REGENERATEBYSKDAPP is reset, so the next save handles only flagged segments.
			if(reforecastBySKDApp){
				String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();
				deleteExtraSegments(connection, objectId, count, projectId, endNumber);
				// Reset the REGENERATEBYSKDAPP flag once the segments are saved
				activity.setProperty("REGENERATEBYSKDAPP", false);
			}
			
		} catch (Throwable ex) {
			// Roll back the changes.
			try {
				if (connection != null)
					connection.rollback ();
			}
			catch (Exception e1) {
			}			

			// Throw an exception.
			throw new SchedulerException ("failedtosaveactivities", ex);
		} finally {
			// Close the database resources.
			try {
				if (pStmt != null)
					pStmt.close ();
			}
			catch (Exception e) {
			}
			
			if (connection != null)
				dbManager.freeConnection (userInfo.getConnectionKey ());
		}		
	}
	
	/**
	 * Deletes this project's forecast rows of the PM numbered past endNumber, but only when the
	 * table holds more rows than the activity has segments. Example: 6 stored rows with count 4
	 * starting at 1 gives endNumber 4, so rows 5 and 6 are deleted; with 4 stored rows nothing
	 * runs.
	 */
	private void deleteExtraSegments(Connection con, Long objectId, int forecastCount, String projectId, int endNumber) throws Exception{
		int count = getCurrentSegmentCount(con,  objectId, projectId);
		Statement stmt = null;
		MXLogger sqlLogger = getSqlLogger ();
		try{
			if(forecastCount < count){
				StringBuffer queryBufDelete = new StringBuffer ();
				queryBufDelete.append("delete from skdpmforecast where skdprojectid = ");
				queryBufDelete.append (projectId);
				queryBufDelete.append(" and pmnum = (select pmnum from pm where pmuid = "+objectId+")");
				queryBufDelete.append(" and siteid = (select siteid from pm where pmuid = "+objectId+")");
				queryBufDelete.append(" and forecastseqno > "+endNumber);
									
				if (sqlLogger.isInfoEnabled()) 
			    	sqlLogger.info(queryBufDelete.toString());
				
				// Execute the delete statement.
				stmt = con.createStatement ();
				
				long startTime = System.currentTimeMillis();				
				int noOfRecordsDeleted = stmt.executeUpdate (queryBufDelete.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;			
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = new Object[]{getUserInfo().getLoginUserName(), ConnUtil.getSPID(con), projectId, timeTaken, noOfRecordsDeleted};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmforecast", params);    
				}							
				SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), con, projectId, timeTaken, queryBufDelete.toString());
				//perf logging end
			} 
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Counts this project's skdpmforecast rows for the PM found through its pmuid. The text goes
	 * through SqlFormat.format() before execution, and count(*) always yields one row.
	 */
	private int getCurrentSegmentCount(Connection con, Long objectId, String projectId) throws Exception{
		Statement stmt = null;
		int count = 0;
		try{
			StringBuffer query = new StringBuffer();
			query.append("select count(*) from skdpmforecast where skdprojectid ="+projectId);
			query.append(" and pmnum = (select pmnum from pm where pmuid = "+objectId+")");
			query.append(" and siteid = (select siteid from pm where pmuid = "+objectId+")");
			String sql = new SqlFormat(query.toString()).format();
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next()){
				count = rs.getInt(1);
			}
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}
		}
		return count;
	}
	
	/**
	 * Returns the latest pmduedate among the PM's work orders with historyflag 0. When there are
	 * none, max over no rows yields a single null, so the result is null.
	 */
	private Date getPMDueDateFromWo(Connection connection, Long objectId) throws Exception
	{
        
        Date dueDate = null;
        
        Statement stmt = null;
		try {
			String sql = "select max(pmduedate) from workorder where pmnum =  (select pmnum from pm where pmuid = "+objectId+") and siteid = (select siteid from pm where pmuid = "+objectId+") and historyflag = 0 "; 
			// The statement text passes through SqlFormat.format() before it is executed.
			sql = new SqlFormat(sql).format();
			stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next())
				dueDate = rs.getTimestamp(1);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}
		}
        
        return dueDate;
        
    }
	
	/**
	 * Completes and runs one update of skdpmforecast. sql must already hold 'update skdpmforecast
	 * set' and at least one assignment, with placeholders in the order newdate, regenerate,
	 * forecastdate. ' ,changeby = ?' is appended after it, and parameters are bound in that order.
	 */
	private void executeStatement(Connection connection, StringBuffer sql, Long objectId, boolean newDateChanged, Date newDate, boolean regeneateChanged,
			boolean regenerateVal, boolean forecastDateChanged, Date forecastDate, int forecastSeqNo) throws Exception{
		PreparedStatement pStmt = null;
		try{
			String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXLogger sqlLogger = getSqlLogger ();
			StringBuffer queryBufUpdate = new StringBuffer ();
			queryBufUpdate.append (sql);
			queryBufUpdate.append(" ,changeby = ?,changedate = ? ");
			queryBufUpdate.append("  where skdprojectid = ?  ");
			queryBufUpdate.append(" and forecastseqno = ? and pmnum = (select pmnum from pm where pmuid = ?) ");
			queryBufUpdate.append(" and siteid = (select siteid from pm where pmuid = ?) ");

			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(queryBufUpdate.toString());

			pStmt = connection.prepareStatement(queryBufUpdate.toString());
			
			// i tracks the next placeholder. For 'newdate = ? ,regenerate = ?' it ends at 3, so
			// changeby binds at 3, changedate at 4, the project id at 5, the sequence at 6 and the
			// pmuid at 7 and 8.
			int i = 1;
			
			if (newDateChanged){
				java.sql.Date sqlNewDateValue = null;
				// A null newDate is bound as a SQL null date, which clears newdate.
				if (newDate != null)
					sqlNewDateValue = new java.sql.Date(newDate.getTime());
           
				pStmt.setDate(i, sqlNewDateValue);
				if(sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for NewDate: " + sqlNewDateValue);
				i++;
			}
			
			if(regeneateChanged){
				if (regenerateVal)
					pStmt.setInt(i, 1);
				else
					pStmt.setInt(i, 0);
				if(sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for Regenerate: " + regenerateVal);
				i++;
			}
			
			// Callers add the forecastdate placeholder only with a non-null date, so skipping the
			// bind for null keeps the indexes aligned.
			if(forecastDateChanged && forecastDate != null){
				java.sql.Date sqlDateValue = null;
				sqlDateValue = new java.sql.Date(forecastDate.getTime());	           
				pStmt.setDate(i, sqlDateValue);
				if(sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for ForecastDate: " + sqlDateValue);
				i++;
			}
			// changeby and changedate are filled with the login user and the server time only when
			// a new date is passed; otherwise both are bound as null.
			if(newDate != null){
				pStmt.setString(i, getUserInfo().getLoginUserName());
				sqlLogger.info("Bind value for change by : " + getUserInfo().getLoginUserName());
				Date currentDate = MXServer.getMXServer().getDate();
				Timestamp timeStampValue = new Timestamp(currentDate.getTime());
				pStmt.setTimestamp(i+1, timeStampValue);
				sqlLogger.info("Bind value for change date : " + currentDate);
			}else{
				pStmt.setString(i, null);
				pStmt.setTimestamp(i+1, null);
			}

			// The pmuid is bound twice because both the pmnum and the siteid subqueries look it
			// up.
			pStmt.setLong(i+2, new Long(projectId));
			pStmt.setInt(i+3, forecastSeqNo);
			pStmt.setLong(i+4, objectId);
			pStmt.setLong(i+5, objectId);
			
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for ProjectId: " + projectId);
				sqlLogger.info("Bind value for Pmuid: " + objectId);
				sqlLogger.info("Bind value for forecastseqno: " + forecastSeqNo);
			}

			pStmt.executeUpdate();
		}catch(Exception ex){
			throw ex;
		}finally{
			try {
				if (pStmt != null)
					pStmt.close();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Duplicates the skdpmforecast and skdpmforecastjp from the input projectid.
	 *
	 * @param originalProjectId Original project id from which the data needs to be duplicated.
	 * @exception SchedulerException Scheduler Exception
	 */
	public void duplicateProjectData(String originalProjectId) throws SchedulerException {

		// Copies every skdpmforecast row, then every skdpmforecastjp row, of originalProjectId
		// under this project's id, using one insert ... select each. No commit is issued here. On
		// failure the connection is rolled back and the error is wrapped under
		// failedtoduplicateprojectdata with the new project id.
		Connection connection  = null;
		DBManager dbManager = null;

		Statement stmt = null;
		String duplicateProjectId = "";
		try 
		{
			// Get the ProjectMbo.
			duplicateProjectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

			MXLogger sqlLogger = getSqlLogger ();

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(getUserInfo().getConnectionKey());

			// skdpmforecast first -- 
			String buf = getInsertStatementForDulicate ("skdpmforecast", duplicateProjectId, originalProjectId);
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(buf);
            
			//perf logging start
			long startTime = System.currentTimeMillis();
			// Copy the rows.
			stmt = connection.createStatement();
			int noOfRecordsInserted = stmt.executeUpdate(buf);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;			
			if (sqlLogger.isInfoEnabled())
			{
				// duptime parameters are user, SPID, project id, table, elapsed time and rows, in
				// that order.
				Object[] params = new Object[]{getUserInfo().getLoginUserName(), ConnUtil.getSPID(connection), duplicateProjectId, "skdpmforecast", timeTaken, noOfRecordsInserted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "duptime", params);    
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, duplicateProjectId, timeTaken, buf);
			//perf logging end
			stmt.close ();
			stmt = null;
			
			//perf logging
			// Skdpmforecastjp later -- 
			startTime = System.currentTimeMillis();
			buf = getInsertStatementForDulicate ("skdpmforecastjp", duplicateProjectId, originalProjectId);
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(buf);
			// Copy the rows.
			stmt = connection.createStatement();
			noOfRecordsInserted = stmt.executeUpdate(buf);
			
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;			
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{getUserInfo().getLoginUserName(), ConnUtil.getSPID(connection), duplicateProjectId, "skdpmforecastjp", timeTaken, noOfRecordsInserted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "duptime", params);    
			}	
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, duplicateProjectId, timeTaken, buf);			
			//perf logging end
		} 
		catch(Exception ex) 
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e) {
			}

			// Roll back the changes.
			try {
				if (connection != null)
					connection.rollback ();
			}
			catch (Exception e1) {
			}				
			Object[] params = {duplicateProjectId};

			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], getUserInfo().getLangCode());

			throw new SchedulerException ("failedtoduplicateprojectdata", params, ex);			
		} 
		finally 
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}

			if (connection != null)
				dbManager.freeConnection (getUserInfo().getConnectionKey());
		}
	}

	/**
	 * Builds insert into <table> (cols, skdprojectid) select cols, <new id> from <table> where
	 * skdprojectid = <old id>. cols is every persistent attribute except SKDPROJECTID,
	 * lower-cased. Example: columns a and b with ids 42 and 7 give insert into skdpmforecast (a,
	 * b, skdprojectid) select a, b, 42 from skdpmforecast where skdprojectid = 7.
	 */
	private String getInsertStatementForDulicate (String tbName, String duplicateProjectId, String orgProjectId) throws Exception
	{
		// Go through the mbosetinfo and build the insert statement
		StringBuffer insertStmtBuf = new StringBuffer();
		// The table name is upper-cased only for the dictionary lookup; the SQL uses it as passed.
		MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(tbName.toUpperCase());
		insertStmtBuf.append ("insert into  " + tbName);
		insertStmtBuf.append (" (");

		// Iterate through all the attributes fo the mbo
		StringBuffer attrBuf = new StringBuffer ();
		Iterator attrIterator = msInfo.getAttributes();
		while (attrIterator.hasNext()) 
		{
			// Get the mboValueInfo for the attribute
			MboValueInfo mvInfo = (MboValueInfo)attrIterator.next();

			// If the attribute is persistent and is not skdprojectid (we will hardcode that value from projectId)
			if (mvInfo.isPersistent() && !mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid"))
			{
				if (attrBuf.length() > 0)
					attrBuf.append (", ");
				attrBuf.append (mvInfo.getEntityColumnName().toLowerCase());
			}
		}

		insertStmtBuf.append (attrBuf);
		insertStmtBuf.append (", ");
		insertStmtBuf.append ("skdprojectid");
		insertStmtBuf.append (")");
		insertStmtBuf.append (" select ");
		insertStmtBuf.append (attrBuf);
		insertStmtBuf.append (", ");
		insertStmtBuf.append (duplicateProjectId);
		insertStmtBuf.append (" from ");
		insertStmtBuf.append (tbName);
		insertStmtBuf.append (" where skdprojectid = ");
		insertStmtBuf.append (orgProjectId);

		return insertStmtBuf.toString();
	}

	/**
	 * Deletes the skdpmforecast and skdpmforecastjp for the project id.
	 *
	 * @exception SchedulerException Scheduler Exception
	 */
	public void deleteProjectData() throws SchedulerException {

		// Deletes all forecast and job plan forecast copies of this project, the forecast table
		// first. No commit is issued here. On failure the connection is rolled back and the error
		// is wrapped under failedtodeleteprojectdata.
		Connection connection  = null;
		DBManager dbManager = null;

		Statement stmt = null;
		String projectId = "";
		try 
		{
			// Get the ProjectMbo.
			projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

			MXLogger sqlLogger = getSqlLogger ();

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(getUserInfo().getConnectionKey());

			// skdpmforecast first -- 
			String buf = "delete from skdpmforecast where skdprojectid = " + projectId;	            
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(buf);
			
			//perf logging start
			long startTime = System.currentTimeMillis();
			// Delete the rows.
			stmt = connection.createStatement();
			int noOfRecordsDeleted = stmt.executeUpdate(buf);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;			
			if (sqlLogger.isInfoEnabled())
			{
				// The deletetime message takes the table name before the project id, the reverse
				// of duptime.
				Object[] params = new Object[]{getUserInfo().getLoginUserName(), ConnUtil.getSPID(connection), "skdpmforecast", projectId, timeTaken, noOfRecordsDeleted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deletetime", params);    
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, projectId, timeTaken, buf);
			//perf logging end
			stmt.close ();
			stmt = null;
			
			//perf logging
			// Skdpmforecastjp later -- 
			startTime = System.currentTimeMillis();
			buf = "delete from skdpmforecastjp where skdprojectid = " + projectId;
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(buf);
			// Delete the rows.
			stmt = connection.createStatement();
			noOfRecordsDeleted = stmt.executeUpdate(buf);
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;			
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{getUserInfo().getLoginUserName(), ConnUtil.getSPID(connection), "skdpmforecastjp", projectId, timeTaken, noOfRecordsDeleted};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deletetime", params);    
			}			
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, projectId, timeTaken, buf);	
			//perf logging end
		} 
		catch(Exception ex) 
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e) {
			}

			// Roll back the changes.
			try {
				if (connection != null)
					connection.rollback ();
			}
			catch (Exception e1) {
			}				
			Object[] params = {projectId};

			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], getUserInfo().getLangCode());

			throw new SchedulerException ("failedtodeleteprojectdata", params, ex);			
		} 
		finally 
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
			}

			if (connection != null)
				dbManager.freeConnection (getUserInfo().getConnectionKey());
		}
	}

	/**
	 * Applies the PM Activity change associated with a MboRemote object.
	 *
	 * @param activityMboRemote MboRemote object for that activity
	 * @param txn MX Transaction object
	 * @exception SchedulerException Scheduler Exception
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException 
	{
		// An empty id list disables the commit filter, so the change is applied to whichever PM
		// the activity names.
		applyActivityChange(activityMboRemote, "", txn);
	}

	/**
	 * Applies the PM Activity change associated with a MboRemote object for commit.
	 *
	 * @param activityMboRemote MboRemote object for that activity
	 * @param ids comma separated PM unique ids to commit
	 * @param txn MX Transaction object
	 * @exception SchedulerException Scheduler Exception
	 */
	public void applyActivityChange(MboRemote activityMboRemote, String ids, MXTransaction txn) throws SchedulerException 
	{
		// Interactive mode is off for the whole call, and the original value is restored in
		// finally on success or failure.
		UserInfo userInfo = getUserInfo();		
		boolean userInt = userInfo.isInteractive();
		userInfo.setInteractive(false);

		try {

			// OBJECTID on the activity row is the PM's pmuid. An exact QBE match loads just that
			// PM, and a missing PM ends the call quietly.
			long objectId = activityMboRemote.getLong("OBJECTID");
			// Need to get the changed pm mboset
			MboSetRemote pmMboSet = MXServer.getMXServer().getMboSet("PM", getUserInfo());
			pmMboSet.setQbeExactMatch(true);
			pmMboSet.setQbe("pmuid", new Long(objectId).toString());
			pmMboSet.reset();

			if (pmMboSet.isEmpty())
				return;

			// Get the first mbo remote
			MboRemote pmRemote = pmMboSet.getMbo(0);
			if (pmRemote == null)
				return;
			// With a list, the PM is processed only when its unique id appears in the
			// comma-separated list. Entries are compared exactly, without trimming, so '5, 6' does
			// not match 6.
			if(ids.length() > 0) {
				if(!commitRecord(pmRemote, ids)) {
					return;
				}
			}
			// First check if PM is locked. If so, do not run populate
			boolean isLocked = pmRemote.getBoolean("LOCKFORECAST");

			// A locked forecast skips both the write-back and the regeneration.
			if (!isLocked)
			{
				// If the PM is not locked, run populate pmforecast from PM to the gen until date.
				Date forecastDate = populatePMForeCast(pmRemote, txn);
				// Now make a call to generate pm forecast
				if (forecastDate != null)
				{
					// Calculate how many days from today we have to generate pmforecast for
					// Get the forecast date in calendar format after resetting the hours
					Calendar calGenUntilDate = getCalendarTime (forecastDate);

					// Get todays date and then clear the hours, minutes, seconds and milliseconds from the date
					Date todaysDate = MXServer.getMXServer().getDate();
					// Both dates are cut to midnight by getCalendarTime before the days are
					// counted.
					Calendar calTodaysDate = getCalendarTime (todaysDate);
					// Days from today to the forecast date by day of year; across a year boundary,
					// each year passed adds its length. Example: today is day 360 of a 365-day
					// year and the forecast is day 5 of the next year, so 5 - 360 = -355, and
					// adding 365 gives 10.
					int days = calGenUntilDate.get(Calendar.DAY_OF_YEAR) - calTodaysDate.get(Calendar.DAY_OF_YEAR);
					int genUntilDateYear = calGenUntilDate.get(Calendar.YEAR);
					if (calTodaysDate.get(Calendar.YEAR) != genUntilDateYear)
					{
						do
						{
							// getActualMaximum follows leap years, so a 366-day year adds 366.
							days += calTodaysDate.getActualMaximum(Calendar.DAY_OF_YEAR);
							calTodaysDate.add(Calendar.YEAR, 1);
						}
						while (calTodaysDate.get(Calendar.YEAR) != genUntilDateYear);
					}
					((PMRemote)pmRemote).generateForecast(days);

					// Check for any errors being thrown in
					if (pmRemote.getThisMboSet().hasWarnings())
					{
						// Warnings other than pmForecastSuccess and ForecastNotDueOrNotInSeason
						// are thrown and end the call. A warning with a null key is passed over.
						MXException[] exs = pmRemote.getThisMboSet().getWarnings();
						for (int i =0; i < exs.length; i++)
						{
							// Ignore the expected forecast warnings
							if (exs[i].getErrorKey() != null && !exs[i].getErrorKey().equalsIgnoreCase("pmForecastSuccess") && !exs[i].getErrorKey().equalsIgnoreCase("ForecastNotDueOrNotInSeason") )
								throw exs[i];
						}
					}

					// Mark the warning allowed to move on
					if (pmRemote.getThisMboSet().hasWarnings())
						((MboSet)pmRemote.getThisMboSet()).clearWarnings();

					// Saving the PM set's transaction writes the generated forecast rows. The
					// warnings were cleared first, so they do not remain on the set.
					pmMboSet.getMXTransaction().save();
				}
			}
		} catch (Throwable ex) {
			// Throw an exception.
			throw new SchedulerException("failedtoapplyactchange", ex);
		} finally {
			userInfo.setInteractive(userInt);
		}
	}
	
	/**
	 * Returns true when the PM's unique id appears exactly as one of the comma-separated entries
	 * in ids.
	 */
	private boolean commitRecord(MboRemote pmRemote, String ids) throws RemoteException, MXException {

		boolean commit = false;
		String[] pmId = ids.split(",");
		String uniqueId = Long.toString(pmRemote.getUniqueIDValue());
		for(int j = 0; j < pmId.length; j++) {
			if(uniqueId.equals(pmId[j])) {
				commit = true;
				break;
			}
		}
		return commit;
	}
	
	/**
	 * Reads the set from index 0 until getMbo returns null and keys each row by ltdpmcounter. The
	 * LinkedHashMap keeps the set's order, and with a duplicate counter the later row replaces the
	 * earlier one.
	 */
	private HashMap<Integer,MboRemote> getPMForcastLtdCounter(MboSetRemote pmfMboSet) throws MXException, RemoteException  {


		HashMap<Integer,MboRemote> ltdList = new LinkedHashMap<Integer,MboRemote>();
		int j = 0;
		while (true)
		{
			MboRemote pmf = pmfMboSet.getMbo(j);
			if (pmf == null)
				break; 
			j += 1; 
			int ltd = pmf.getInt("ltdpmcounter");
			ltdList.put(ltd, pmf);
		}		
		return ltdList;
	} 

	/**
	 * Writes the scheduler's copy of forecast rows back into the PM's forecast rows. It returns
	 * the date up to which forecasts must be regenerated, or null when nothing is to be done. Both
	 * sets are keyed by ltdpmcounter, and an empty PM set or an empty SKD set ends the call with
	 * null.
	 */
	private Date populatePMForeCast(MboRemote pmRemote, MXTransaction txn) throws MXException, RemoteException
	{
		String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();
		Date forecastDate = null;

		// Get the SKDPMFORECAST mboset for the PM
		MboSetRemote skdpmfMboSet = pmRemote.getMboSet("SKDPMFORECAST");
		skdpmfMboSet.setQbeExactMatch(true);
		skdpmfMboSet.setQbe("skdprojectid", projectId);
		skdpmfMboSet.setOrderBy("ltdpmcounter asc");
		skdpmfMboSet.reset();		
		HashMap<Integer,MboRemote> skdltdList = getPMForcastLtdCounter(skdpmfMboSet);

		// Compare ltdcounter of SKDPMFORECAST and PMFORECAST rows

		// Get the PMFORECAST mboset for the PM
		MboSetRemote pmfMboSet = pmRemote.getMboSet("PMFORECASTSKD");
		pmfMboSet.setQbeExactMatch(true);
		pmfMboSet.setOrderBy("ltdpmcounter asc");
		pmfMboSet.reset(); 		
		HashMap<Integer,MboRemote> pmltdList = getPMForcastLtdCounter(pmfMboSet);

		if( pmltdList==null || pmltdList.size()==0){
			return null;
		}

		// First check if the ltds of both the mbosets match
		Set<Integer> pmltdSet = pmltdList.keySet();
		TreeSet<Integer> pmtreeSet = new TreeSet<Integer>(pmltdSet);
		// first() and last() throw on an empty set. pmltdList was checked above and skdltdList
		// is checked below, so a PM with no SKDPMFORECAST rows for this project is skipped.
		int pmltdMin = pmtreeSet.first();
		int pmltdMax = pmtreeSet.last();

		if (skdltdList.isEmpty())
			return null;
		Set<Integer> skdltdSet = skdltdList.keySet();
		TreeSet<Integer> skdtreeSet = new TreeSet<Integer>(skdltdSet);
		int skdltdMin = skdtreeSet.first();
		int skdltdMax = skdtreeSet.last();

		// Get only the attributes which need to be transferred
		MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("PMFORECAST");

		// Iterate through all the attributes fo the mbo
		Iterator attrIterator = msInfo.getAttributes();
		ArrayList<MboValueInfo> mvilist=new ArrayList<MboValueInfo>();
		while (attrIterator.hasNext())
		{
			// Get the mboValueInfo for the attribute
			MboValueInfo mvInfo = (MboValueInfo)attrIterator.next();

			// Make sure only persistent attributes with no sequence and no default values are selected
			String columnName = mvInfo.getAttributeName();
			// Only columns to copy are kept: persistent, not the unique id, primary key column
			// sequence at most 1, and no default of &AUTOKEY&, &SYSDATE&, &USERNAME& or
			// &SEQUENCE&.
			int key = mvInfo.getPrimaryKeyColSeq();	           
			boolean ignoreForDefaultVal = false;	
			String defaultvalue = mvInfo.getDefaultValue();
			if (defaultvalue != null && (defaultvalue.equalsIgnoreCase("&AUTOKEY&") || defaultvalue.equalsIgnoreCase("&SYSDATE&") || defaultvalue.equalsIgnoreCase("&USERNAME&") || defaultvalue.equalsIgnoreCase("&SEQUENCE&")))
			{
				ignoreForDefaultVal = true;	
			}            
			if (mvInfo.isPersistent() && !msInfo.isAsUniqueId(columnName) && key<=1 && !ignoreForDefaultVal)
				mvilist.add(mvInfo);	
		}	 

		// Write-back happens only when both counter ranges match, or when the PM has counters past
		// the SKD range and none below it. Example: SKD 3 to 7 with PM 3 to 9 takes the second
		// case. SKD 3 to 7 with PM 2 to 7 matches neither and returns null.
		if ((pmltdMin == skdltdMin && pmltdMax == skdltdMax) || ( pmltdMax > skdltdMax && pmltdMin >= skdltdMin) )
		{ 
			// All SKD forecast counters exist in PMFORECAST: copy the SKD values back
			int pmExtraLtd = pmltdMax - skdltdMax;
			Set<Integer> keySet = skdltdList.keySet();
			TreeSet<Integer> treeSet = new TreeSet<Integer>(keySet);
			Iterator<Integer> ltdIterator = treeSet.iterator();

			while(ltdIterator.hasNext())
			{
				int skdltd = ltdIterator.next();
				MboRemote skdremote = null;
				MboRemote pmfremote = null;
				// Counters present only in the SKD copy are skipped. For shared counters the
				// values are copied only while pmforecastid still names the same pmforecast row.
				if (pmltdList.containsKey(skdltd))
				{
					skdremote = skdltdList.get(skdltd);
					pmfremote = pmltdList.get(skdltd);
					long skdpmforecastId = skdremote.getLong("pmforecastid");
					long pmpmforecastId = pmfremote.getUniqueIDValue();
					if (skdpmforecastId != pmpmforecastId)
					{
						// Do not proceed -- the pmforecast row was replaced even though the ltd counter matches
					}
					else{

						updateForeCastData(pmRemote, skdremote, pmfremote, mvilist); 
					}
				}
			}

			// Forecasts past the SKD range are deleted and the date of the last one is returned.
			// With SKD up to 7 and PM up to 9, pmExtraLtd is 2, counters 8 and 9 are deleted, and
			// counter 9's forecastdate is returned. The counters in that range are assumed to be
			// consecutive.
			if (pmltdMax > skdltdMax)
			{
				// Pass the latest pmforecast date to pm
				MboRemote pmfremote = pmltdList.get(pmltdMax);
				forecastDate = pmfremote.getDate("forecastdate");

				// Delete the forecasts beyond the SKD counters
				for (int i = 1; i <= pmExtraLtd; i++)
				{
					MboRemote extraPmfRemote = pmltdList.get(skdltdMax + i);
					// mark the canDeletePMForecast to skip the delete warnings check
					((PMForecast)extraPmfRemote).canDeletePMForecast =true;
					extraPmfRemote.delete(2L);
				}
			}

			// When the PM's reforecast flag is set, the PM is marked unmodified and its
			// existingReforecast field is set before the save. Afterwards the flag value is
			// written back with setValue, the PM is marked unmodified again and existingReforecast
			// is reset.
			boolean existingReforecast = pmRemote.getBoolean("reforecast"); //Check the reforecast is true or false
			if(existingReforecast == true){
				pmRemote.setModified(false);
				((PM)pmRemote).existingReforecast = existingReforecast;
			}
			pmfMboSet.getMXTransaction().save();
			// Restore the original reforecast value
			if(existingReforecast == true){
				pmRemote.setValue("reforecast", existingReforecast, 11L);
				pmRemote.setModified(false);
				((PM)pmRemote).existingReforecast = false;
			}

			// forecastDate stays null when the ranges matched exactly, so no regeneration follows.
			return forecastDate; 
		}
		else
		{
			// No operation required at all
			return null;   
		}

	}

	/**
	 * Returns midnight of the given day in the default time zone. HOUR_OF_DAY is set to 0 rather
	 * than cleared, because clearing it alone can leave the HOUR and AM_PM fields deciding the
	 * hour.
	 */
	private Calendar getCalendarTime(Date date)
	{
		Calendar calDate = new GregorianCalendar();
		calDate.setTime(date);
		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		return calDate;
	}

	/**
	 * Copies each listed attribute from the SKD copy to the PM forecast row. NEWDATE is set with
	 * flag 2 combined with 1, and every other field with 2 combined with 36. Binary fields of type
	 * 18 go through getBytes; all others go through their string form, which setValue parses back.
	 */
	private void updateForeCastData(MboRemote pmRemote, MboRemote skdRemote, MboRemote pmfRemote,  ArrayList<MboValueInfo> mvilist ) throws MXException, RemoteException
	{
		for(int k=0; k<mvilist.size();k++)
		{
			MboValueInfo mv =mvilist.get(k);
			String val = null;
			String fieldname=mv.getName();
			long validationFlag = 36L;
			if(fieldname.toUpperCase().equals("NEWDATE")){
				validationFlag =  1L;
			}
			// 18 is the binary data type
			if(mv.getTypeAsInt() == 18) {
				byte[] blob = skdRemote.getBytes(fieldname);
				pmfRemote.setValue(fieldname, blob, 2L | validationFlag);
			}else{
				val=skdRemote.getString(fieldname);
				pmfRemote.setValue(fieldname, val, 2L | validationFlag);
			}								
		}
	}

	/**
	 * Returns the number of records available for asynchronous processing.
	 *
	 * @return the number of records available for asynchronous processing
	 * @exception SchedulerException Scheduler Exception
	 */
	public int getAsyncCount() throws SchedulerException
	{
		// Counts this project's forecast copy rows that belong to PM activities marked modified =
		// 1. Failures are wrapped under commitModifiedModelChanges.
		int count = 0;
		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger ();
		Statement stmt = null;
		
		try {
			// Get the ProjectMbo.
			String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection (userInfo.getConnectionKey());

			// Query to get record count.	
			StringBuffer query = new StringBuffer();
			query.append("select count(*) ");
			query.append("from skdpmforecast ");
			query.append("where skdprojectid = ");
			query.append (projectId);
			query.append(" and pmnum in (select pm.pmnum from pm, skdactivity ");
			query.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			query.append("and skdactivity.skdprojectid = ");
			query.append (projectId);
			query.append(" and (modified = 1) )  ");
            stmt = connection.createStatement ();
            if (sqlLogger.isInfoEnabled()) 
            	sqlLogger.info(query.toString());
            
            //perf logging start
            long startTime = System.currentTimeMillis();
            ResultSet rs = stmt.executeQuery (query.toString());
			while (rs.next()) {
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;			
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, count};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcount", params);    
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, query.toString());	
			//perf logging end
		} catch (Exception ex) {
			// Throw an exception.
			throw new SchedulerException ("commitModifiedModelChanges", ex);
		} finally {
			// Close the database resources.
			try {
				if (stmt != null)
					stmt.close ();
			}
			catch (Exception e) {
			}
			
			if (connection != null)
				dbManager.freeConnection (userInfo.getConnectionKey ());
		}
		
		return count;
	}

	/**
	 * Value holder for one skdpmforecast row, filled in loadAllSegmentData and read by
	 * loadSegmentData. As a non-static inner class, each instance keeps a reference to the manager
	 * that created it.
	 */
	class SkdPMForecastInfo
	{
		private String pmNum = null;
		private String siteId = null;
		private Date forecastDate = null;
		private Date newDate = null;
		private int forecastSeqNo = 0;
		private int ltdCounter = 0;
		private String remarks = null;
		private boolean regenerate = false;

		public String getPmNum() {
			return pmNum;
		}
		public void setPmNum(String pmNum) {
			this.pmNum = pmNum;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		public Date getForecastDate() {
			return forecastDate;
		}
		public void setForecastDate(Date forecastDate) {
			this.forecastDate = forecastDate;
		}
		public Date getNewDate() {
			return newDate;
		}
		public void setNewDate(Date newDate) {
			this.newDate = newDate;
		}
		public int getForecastSeqNo() {
			return forecastSeqNo;
		}
		public void setForecastSeqNo(int forecastSeqNo) {
			this.forecastSeqNo = forecastSeqNo;
		}
		public int getLtdCounter() {
			return ltdCounter;
		}
		public void setLtdCounter(int ltdCounter) {
			this.ltdCounter = ltdCounter;
		}
		public String getRemarks() {
			return remarks;
		}
		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}
		public boolean isRegenerate() {
			return regenerate;
		}
		public void setRegenerate(boolean regenerate) {
			this.regenerate = regenerate;
		}
	}

	/**
	 * Holder for one skdpmforecastjp row joined with its job plan. jpDuration is the job plan
	 * duration in hours, which loadSegmentData turns into milliseconds.
	 */
	class SkdPMForecastJPInfo
	{
		private String pmNum = null;
		private String siteId = null;
		private int forecastSeqNo = 0;
		private double jpDuration = 0;
		private String jpNum = null;

		public String getPmNum() {
			return pmNum;
		}
		public void setPmNum(String pmNum) {
			this.pmNum = pmNum;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		public int getForecastSeqNo() {
			return forecastSeqNo;
		}
		public void setForecastSeqNo(int forecastSeqNo) {
			this.forecastSeqNo = forecastSeqNo;
		}
		public double getJpDuration() {
			return jpDuration;
		}
		public void setJpDuration(double jpDuration) {
			this.jpDuration = jpDuration;
		}
		public String getJpNum() {
			return jpNum;
		}
		public void setJpNum(String jpNum) {
			this.jpNum = jpNum;
		}
	}

	/**
	 * Loads the project's forecast and job plan forecast copies once per thread into the shared
	 * map, so building many PM activities costs one set of queries. The loaded flag is stored
	 * last, so an exception leaves it unset and the next call loads again.
	 */
	private void loadAllSegmentData() throws Exception
	{
		Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
		Boolean forecastDataLoaded = (Boolean) dataManagerMap.get(CACHEKEY_PMACTIVITY_FORECASTDATALOADED);
		if (forecastDataLoaded != null && forecastDataLoaded.booleanValue())
			return;

		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		MXLogger sqlLogger = getSqlLogger ();

		try 
		{
			// Get a connection.
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// Get the projectid
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

			// Reads SKDPMFORECAST through an mbo set restricted by exact QBE to the project.
			// setFlag(39L, true) and the where clause are applied before reset runs the query.
			MboSetRemote pmfMboSet = mxServer.getMboSet("SKDPMFORECAST", userInfo);
			pmfMboSet.setQbeExactMatch(true);
			pmfMboSet.setQbe("SKDPROJECTID", projectId);
			pmfMboSet.setFlag(39L, true);
			StringBuffer whereBuf = new StringBuffer();
			// Forecast rows of PMs that still have pmforecast rows, or of modified PM activities
			whereBuf.append("((pmnum in (select pmnum from pmforecast ");
			// Keeps copy rows of PMs that still have pmforecast rows at the same site, or of PMs
			// whose activity in this project is marked modified.
			whereBuf.append(" where pmnum=skdpmforecast.pmnum and siteid = skdpmforecast.siteid)) ");
			whereBuf.append(" or (pmnum in (select pm.pmnum from pm, skdactivity ");
			whereBuf.append(" where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid ");
			whereBuf.append(" and skdactivity.objectname = 'PM' and skdactivity.skdprojectid = ");
			whereBuf.append (projectId);
			whereBuf.append(" and modified = 1))) ");
			pmfMboSet.setWhere(whereBuf.toString());
			// Ordering by pmnum, siteid and ascending forecastseqno makes every list below
			// ascending by sequence number, which loadSegmentData relies on.
			pmfMboSet.setOrderBy("pmnum asc, siteid asc, forecastseqno asc");
			pmfMboSet.reset();
			HashMap<String, ArrayList<SkdPMForecastInfo>> skdPMForecastInfoMap = new HashMap<String, ArrayList<SkdPMForecastInfo>>();

			int i = 0;
			while (true) 
			{
				// Load the pm forecast information
				MboRemote pmfMbo = pmfMboSet.getMbo(i);
				// getMbo returns null past the last row, which ends the scan.
				if (pmfMbo == null)
					break;

				String pmNum = pmfMbo.getString("PMNUM");
				String siteId = pmfMbo.getString("SITEID");
				Date forecastDate = pmfMbo.getDate("FORECASTDATE");
				Date newDate = pmfMbo.getDate("NEWDATE");
				int forecastSeqNo = pmfMbo.getInt("FORECASTSEQNO");
				int ltdCounter = pmfMbo.getInt("LTDPMCOUNTER");
				String remarks = pmfMbo.getString("REMARKS");
				boolean regenerate = pmfMbo.getBoolean("REGENERATE");

				// Rows are grouped by pmnum$siteid, for example P100$S1.
				String key = pmNum + "$" + siteId;

				SkdPMForecastInfo skdPMForecastInfo = new SkdPMForecastInfo();
				skdPMForecastInfo.setPmNum(pmNum);
				skdPMForecastInfo.setSiteId(siteId);
				skdPMForecastInfo.setForecastDate(forecastDate);
				skdPMForecastInfo.setNewDate(newDate);
				skdPMForecastInfo.setForecastSeqNo(forecastSeqNo);
				skdPMForecastInfo.setLtdCounter(ltdCounter);
				skdPMForecastInfo.setRemarks(remarks);
				skdPMForecastInfo.setRegenerate(regenerate);

				ArrayList<SkdPMForecastInfo> skdPMForecastList = skdPMForecastInfoMap.get(key);
				if (skdPMForecastList == null)
				{
					skdPMForecastList = new ArrayList<SkdPMForecastInfo>();
					skdPMForecastInfoMap.put(key, skdPMForecastList);
				}

				skdPMForecastList.add(skdPMForecastInfo);
				i++;
			}

			// Get the top ancestor of every PM activity; child PMs share the forecasts of that ancestor
			HashMap<String, String> ancestorInfoMap = new HashMap<String, String>();
			StringBuffer ancestorQueryBuf = new StringBuffer();
			// For each PM activity with an ancestor, selects the pmancestor row with the highest
			// hierarchylevels, which gives its top ancestor. PMs whose only row is at level 0 are
			// left out.
			ancestorQueryBuf.append("select pmancestor1.pmnum as pmnum, pmancestor1.ancestor as ancestor, pmancestor1.siteid as siteid, ");
			ancestorQueryBuf.append("pmancestor1.orgid as orgid, pmancestor1.hierarchylevels as hierarchylevels ");
			ancestorQueryBuf.append("from pmancestor pmancestor1, pm ");
			ancestorQueryBuf.append("where (pmancestor1.pmnum = pm.pmnum) and pmancestor1.siteid = pm.siteid ");
			ancestorQueryBuf.append("and pm.pmuid in (select objectid from skdactivity where skdprojectid = ");
			ancestorQueryBuf.append (projectId);
			ancestorQueryBuf.append (" and objectname = 'PM') ");
			ancestorQueryBuf.append("and pmancestor1.hierarchylevels = (select max(hierarchylevels) from pmancestor p2 ");
			ancestorQueryBuf.append("where pmancestor1.pmnum = p2.pmnum and pmancestor1.siteid = p2.siteid) ");
			ancestorQueryBuf.append("and pmancestor1.hierarchylevels > 0 ");
			ancestorQueryBuf.append("order by pmancestor1.pmnum, pmancestor1.siteid, pmancestor1.hierarchylevels");
			
			ancestorQueryBuf.append("");
			stmt = connection.createStatement ();
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(ancestorQueryBuf.toString());
			rs = stmt.executeQuery (ancestorQueryBuf.toString());
			while (rs.next())
			{
				String pmnum = rs.getString("pmnum");
				String siteid = rs.getString("siteid");
				String orgid = rs.getString("orgid");
				String ancestor = rs.getString("ancestor");
				String childKey = pmnum + "$" + siteid;
				String ancestorKey = ancestor + "$" + siteid;

				// Example: child C under top ancestor A at site S1 in O1 maps PM_C_S1_O1 to
				// PM_A_S1_O1, and key C$S1 is pointed at the very list of A$S1, replacing any list
				// C had. If A has no rows, the key ends up null and C loads no segments.
				ancestorInfoMap.put("PM_" + pmnum + "_" + siteid + "_" + orgid, "PM_" + ancestor + "_" + siteid + "_" + orgid);
				skdPMForecastInfoMap.put(childKey, skdPMForecastInfoMap.get(ancestorKey));			
			}
			// Closed here because stmt and rs are reassigned for the job plan query; the finally
			// block only sees the second pair.
			rs.close();
			stmt.close();

			dataManagerMap.put(CACHEKEY_PMACTIVITY_ANCESTORINFO, ancestorInfoMap);
			dataManagerMap.put(CACHEKEY_PMACTIVITY_FORECAST, skdPMForecastInfoMap);

			HashMap<String, ArrayList<SkdPMForecastJPInfo>> skdPMForecastJPInfoMap = new HashMap<String, ArrayList<SkdPMForecastJPInfo>>();

			StringBuffer buf = new StringBuffer();
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");

			StringBuffer queryDurationBuf = new StringBuffer();
			// jpduration comes straight from the job plan. Rows are ordered by pmnum, siteid and
			// sequence, so each list is ascending by sequence.
			queryDurationBuf.append("select pmfjp.pmnum as pmnum, pmfjp.siteid as siteid, pmfjp.jpnum as jpnum, ");
			queryDurationBuf.append("pmfjp.forecastseqno as forecastseqno, jp.jpduration as jpduration ");
			queryDurationBuf.append("from skdpmforecastjp pmfjp, jobplan jp ");
			queryDurationBuf.append("where pmfjp.skdprojectid = ");
			queryDurationBuf.append(projectId);
			queryDurationBuf.append(" and pmfjp.jpnum = jp.jpnum and pmfjp.route is null and ");
			queryDurationBuf.append(buf);
			// A job plan matches when it has no site and the same organization as the forecast,
			// or has the same site as the forecast. Rows that belong to a route are left out.
			queryDurationBuf.append(" and ((jp.siteid is null and jp.orgid = pmfjp.orgid) or (pmfjp.siteid= jp.siteid)) ");
			queryDurationBuf.append("order by pmfjp.pmnum, pmfjp.siteid, pmfjp.forecastseqno asc");
			stmt = connection.createStatement ();
			if (sqlLogger.isInfoEnabled()) 
				sqlLogger.info(queryDurationBuf.toString());
			rs = stmt.executeQuery (queryDurationBuf.toString());
			while (rs.next())
			{
				// Info from skdpmforecastjp
				String pmNum = rs.getString("pmnum");
				String siteId = rs.getString("siteid");
				int forecastSeqNo = rs.getInt("forecastseqno");
				double jpDuration = rs.getDouble("jpduration");
				String jpNum = rs.getString("jpnum");

				SkdPMForecastJPInfo skdPMForecastJPInfo = new SkdPMForecastJPInfo();
				skdPMForecastJPInfo.setPmNum(pmNum);
				skdPMForecastJPInfo.setSiteId(siteId);
				skdPMForecastJPInfo.setForecastSeqNo(forecastSeqNo);
				skdPMForecastJPInfo.setJpDuration(jpDuration);
				skdPMForecastJPInfo.setJpNum(jpNum);

				// Grouped under the row's own pmnum$siteid; job plan rows get no ancestor
				// aliasing.
				String key = pmNum + "$" + siteId;
				ArrayList<SkdPMForecastJPInfo> skdPMForecastJPList = skdPMForecastJPInfoMap.get(key);
				if (skdPMForecastJPList == null)
				{
					skdPMForecastJPList = new ArrayList<SkdPMForecastJPInfo>();
					skdPMForecastJPInfoMap.put(key, skdPMForecastJPList);
				}

				skdPMForecastJPList.add(skdPMForecastJPInfo);
			}

			dataManagerMap.put(CACHEKEY_PMACTIVITY_FORECASTJP, skdPMForecastJPInfoMap);
			dataManagerMap.put(CACHEKEY_PMACTIVITY_FORECASTDATALOADED, Boolean.TRUE);

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e2) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e2) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * For activities of objectname in this project without a parent, sets parentid to
	 * ASSET_<assetnum>_<siteid>_<orgid>, read from the objectname row whose uniqueidname column
	 * equals the activity's objectid, for example ASSET_A1_S1_O1. Both arguments are spliced into
	 * the SQL, so objectname must be a table with assetnum, siteid and orgid columns.
	 */
	public void populateActivityParentFromAsset(String objectname, String uniqueidname) throws SchedulerException 
	{

		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger ();
		Statement stmt = null;
		Statement stmt1 = null;
		   
		try {
				// Get the ProjectMbo.
				String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

				// Get a connection.
				MXServer mxServer = MXServer.getMXServer();
				int dbType = mxServer.getDBPlatform();
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				String STRING_CONCATENATION_CHAR = "||";
				if(dbType == 2)
			         STRING_CONCATENATION_CHAR = "+";
				
				// Only update the parents when assets are included in the schedule
		    	stmt1 = connection.createStatement();
		        StringBuffer assetQueryBuf = new StringBuffer();
		        // Runs only when the project's saved queries include an ASSET query for
		        // SKDACTIVITY. Only the existence of such a row matters; its whereclause value is
		        // not read.
		        assetQueryBuf.append("select whereclause from skdquery where name=(select name from skdproject where skdprojectid=");
		        assetQueryBuf.append(projectId);
		        assetQueryBuf.append(" ) and objectname='ASSET' and skdobjectname='SKDACTIVITY'");
		        if (sqlLogger.isInfoEnabled()) 
					sqlLogger.info(assetQueryBuf.toString());
		        
		        ResultSet rs1 = stmt1.executeQuery(assetQueryBuf.toString());
		        if(rs1.next()){
		        // Set the parent of each activity without one to its asset activity
		        StringBuffer queryBufUpdate = new StringBuffer ();
		        queryBufUpdate.append("update skdactivity set parentid= "); 
				queryBufUpdate.append("(select 'ASSET_'");
				queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" assetnum ");
			     queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" '_' ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" siteid ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" '_' ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" orgid");
		        queryBufUpdate.append(" from ");
		        queryBufUpdate.append (objectname);
		        queryBufUpdate.append(" where ");
		        queryBufUpdate.append(uniqueidname);
		        queryBufUpdate.append(" = ");
		        queryBufUpdate.append(" skdactivity.objectid)");
		        queryBufUpdate.append ("  where ");
		        queryBufUpdate.append ("skdprojectid = ");
		        queryBufUpdate.append (projectId);
		        queryBufUpdate.append(" and objectname='");
		        queryBufUpdate.append (objectname);
		        // Rows that already have a parentid keep it.
		        queryBufUpdate.append ("' and parentid is null");

				// Execute the update statement.
				stmt = connection.createStatement ();
				if (sqlLogger.isInfoEnabled()) 
					sqlLogger.info(queryBufUpdate.toString());
				
				//perf logging start	
				long startTime = System.currentTimeMillis();				
				int noOfRecordsUpdated = stmt.executeUpdate (queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;			
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);    
				}							
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				//perf logging end
				stmt.close ();
				stmt = null;
				
				// Commit the changes.
				connection.commit ();
		        }
			} catch (Exception ex) {
				// Roll back the changes.
				try {
					// Failures roll back the uncommitted update and reuse the
					// failedtopopulateactprops key.
					if (connection != null)
						connection.rollback ();
				}
				catch (Exception e1) {
				}
				// Throw an exception.
				throw new SchedulerException ("failedtopopulateactprops", ex);
			} finally {
				// Close the database resources.
				try {
					if (stmt != null)
						stmt.close ();
				}
				catch (Exception e) {
				}
				try {
					if (stmt1 != null)
						stmt1.close ();
				}
				catch (Exception e) {
				}
				if (connection != null)
					dbManager.freeConnection (userInfo.getConnectionKey ());
			}
		}
	
	/**
	 * Populates the parentid in SKDAapplication for the location actiivty where the data of parent activity 
	 * is availabe from different table.
	 *
	 * @exception SchedulerException Scheduler Exception
	 */
	public void populateActivityParentFromLocation(String objectname, String uniqueidname) throws SchedulerException 
	{

		// Like the asset variant, but sets parentid for every activity of objectname to
		// LOCATIONS_<location>_<siteid>_<orgid>, replacing any existing parent. It then clears
		// parents that name no LOCATIONS activity of the project. The two updates are committed
		// separately.
		UserInfo userInfo = getUserInfo ();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger ();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		  
		try {
				// Get the ProjectMbo.
				String projectId  = new Long(getProjectMbo().getUniqueIDValue()).toString();

				// Get a connection.
				MXServer mxServer = MXServer.getMXServer();
				int dbType = mxServer.getDBPlatform();
				dbManager = mxServer.getDBManager();
				connection = dbManager.getConnection(userInfo.getConnectionKey());
				String STRING_CONCATENATION_CHAR = "||";
				if(dbType == 2)
			         STRING_CONCATENATION_CHAR = "+";
				
				// Only update the parents when locations are included in the schedule
		    	stmt1 = connection.createStatement();
		        StringBuffer assetQueryBuf = new StringBuffer();
		        // Runs only when the project's saved queries include a LOCATIONS query for
		        // SKDACTIVITY.
		        assetQueryBuf.append("select whereclause from skdquery where name=(select name from skdproject where skdprojectid=");
		        assetQueryBuf.append(projectId);
		        assetQueryBuf.append(" ) and objectname='LOCATIONS' and skdobjectname='SKDACTIVITY'");
		        if (sqlLogger.isInfoEnabled()) 
					sqlLogger.info(assetQueryBuf.toString());
		        
		        ResultSet rs1 = stmt1.executeQuery(assetQueryBuf.toString());
		        if(rs1.next()){
		        // Set the parent of each activity to its location activity
		        StringBuffer queryBufUpdate = new StringBuffer ();
		        queryBufUpdate.append("update skdactivity set parentid= "); 
				queryBufUpdate.append("(select 'LOCATIONS_'");
				queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" location ");
			     queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" '_' ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" siteid ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" '_' ");
		            queryBufUpdate.append(STRING_CONCATENATION_CHAR);
		        queryBufUpdate.append(" orgid");
		        queryBufUpdate.append(" from ");
		        queryBufUpdate.append (objectname);
		        queryBufUpdate.append(" where ");
		        queryBufUpdate.append(uniqueidname);
		        queryBufUpdate.append(" = ");
		        queryBufUpdate.append(" skdactivity.objectid)");
		        queryBufUpdate.append ("  where ");
		        queryBufUpdate.append ("skdprojectid = ");
		        queryBufUpdate.append (projectId);
		        queryBufUpdate.append(" and objectname='");
		        queryBufUpdate.append (objectname);
		        queryBufUpdate.append ("'");

				// Execute the update statement.
				stmt = connection.createStatement ();
				if (sqlLogger.isInfoEnabled()) 
					sqlLogger.info(queryBufUpdate.toString());
				
				//perf logging start	
				long startTime = System.currentTimeMillis();				
				int noOfRecordsUpdated = stmt.executeUpdate (queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;			
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);    
				}							
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				//perf logging end
				stmt.close ();
				stmt = null;
				
				// Commit the changes.
				connection.commit ();
				
				// Clear parents that point to locations outside the project
				StringBuffer queryBufUpdate2 = new StringBuffer ();
				// Example: an activity given LOCATIONS_L1_S1_O1 keeps it only if the project has a
				// LOCATIONS activity with that id; otherwise its parentid returns to null.
				queryBufUpdate2.append("update skdactivity set parentid = null");
			    queryBufUpdate2.append ("  where ");
			    queryBufUpdate2.append ("skdprojectid = ");
			    queryBufUpdate2.append (projectId);
			    queryBufUpdate2.append(" and objectname='");
			    queryBufUpdate2.append (objectname);
			    queryBufUpdate2.append ("' and parentid like 'LOCATIONS_%' ");
			    queryBufUpdate2.append(" and parentid not in (select id from skdactivity where ");
			    queryBufUpdate2.append ("skdprojectid = ");
			    queryBufUpdate2.append (projectId);
			    queryBufUpdate2.append(" and objectname='LOCATIONS')");
					
				// Execute the update statement.
				stmt2 = connection.createStatement ();
				if (sqlLogger.isInfoEnabled()) 
					sqlLogger.info(queryBufUpdate2.toString());
				
				//perf logging start	
				startTime = System.currentTimeMillis();				
				noOfRecordsUpdated = stmt2.executeUpdate (queryBufUpdate2.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;			
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = new Object[]{userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);    
				}							
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate2.toString());
				//perf logging end
				stmt2.close ();
				stmt2 = null;
				
				// Commit the changes.
				connection.commit ();
		        }
			} catch (Exception ex) {
				// Roll back the changes.
				try {
					if (connection != null)
						connection.rollback ();
				}
				catch (Exception e1) {
				}
				// Throw an exception.
				throw new SchedulerException ("failedtopopulateactprops", ex);
			} finally {
				// Close the database resources.
				try {
					if (stmt != null)
						stmt.close ();
					if (stmt2 != null)
						stmt2.close ();
				}
				catch (Exception e) {
				}
				try {
					if (stmt1 != null)
						stmt1.close ();
				}
				catch (Exception e) {
				}
				if (connection != null)
					dbManager.freeConnection (userInfo.getConnectionKey ());
			}
		}

	/**
	 * Sets the Applink for the activity.
	 *
	 * @param activity Activity data will be loaded into.
	 * @param objectName Activity object name.
	 * @param model MXGantt model
	 * @exception Exception Exception
	 */	
	private void setAppLinkForActivity(MXActivity activity, String objectName, MXGanttModel model) throws Exception
	{
		// Check if the applink information is available from the model
		HashMap<String, HashMap<String, String>> applinkMap = new HashMap<String, HashMap<String, String>>();
		// The model caches applink info per object type. The first PM activity computes it with
		// getApplinkInfo and stores it on the model, and later activities reuse it. An empty
		// result is stored too, but because the cache is checked with isEmpty, it is computed
		// again for the next activity.
		applinkMap = model.getActivityApplinkList("PM");
		if (applinkMap != null && !applinkMap.isEmpty())
			activity.setProperty("_APPLINKINFO", applinkMap);
		else 
		{
			applinkMap = getApplinkInfo("PM", "PM", "PMNUM");
			activity.setProperty("_APPLINKINFO", applinkMap);
			// Set to the model - so that next time its retrieved from the map
			model.setActivityApplinkList("PM", applinkMap);
		}
	}

	/**
	 * Returns the Applink information for the property.
	 *
	 * @param defaultAppName the app
	 * @param objectName Activity object name.
	 * @param propertyName property name
	 * @exception Exception Exception
	 */
	private HashMap<String, HashMap<String, String>> getApplinkInfo(String defaultAppName, String objectName, String propertyName) throws Exception
	{
		// Looks up the PMNUM property mapping for the object. With no property map the result is
		// empty. With no mapping for the property, the default app and object are used. With a
		// mapping that names an applink object, that object and the default app are used. A
		// mapping without an object leaves an empty inner map under the property name.
		HashMap<String, String> appAndObjectMap = new HashMap<String, String>();
		HashMap<String, HashMap<String, String>> applinkMap = new HashMap<String, HashMap<String, String>>();
		SKDDD skdDD = getSKDDD();

		// Check for property name in propertyinfomap
		HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
		if (propertyInfoMap != null) 
		{
			SKDPropertyInfo pInfo = propertyInfoMap.get(propertyName);
			if (pInfo != null)
			{
				String obj = pInfo.getApplinkObject();
				if (obj != null &&  obj.trim().length() > 0) 
				{
					appAndObjectMap.put("SKDAPPLINKOBJ", obj);
					appAndObjectMap.put("SKDAPPLINKAPP", defaultAppName);
				}
			}
			else
			{
				// We will get applink for pm num property itself
				appAndObjectMap.put("SKDAPPLINKAPP", defaultAppName);
				appAndObjectMap.put("SKDAPPLINKOBJ", objectName);
			}
			applinkMap.put(propertyName, appAndObjectMap);
		}
		return applinkMap;
	}
}
