/*
 * Moves scheduling data between work orders and the SKDACTIVITY table for one scheduler project,
 * writing its SQL as text in three dialects chosen by dbType: 1 uses ROWNUM, TO_DATE and dual; 2
 * uses dateadd and UPDATE ... FROM joins; 3 uses sysibm.sysdummy1 and FETCH FIRST.
 * populateDataObjects fills and refreshes the project's rows from qualifying work orders.
 * findById, loadDataObjects, getRowCount, getPageCount and fetchChildren read those rows back as
 * Activity objects through ActivityBuilder, with filters and sorts resolved by the private column
 * helpers. processChanges writes edited values back to SKDACTIVITY, and commitChanges copies them
 * into the work orders and clears the modified flag.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.ActivityBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Filter;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.model.Sort;
import com.ibm.tivoli.maximo.skd.max.util.DataManagerUtil;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import psdi.app.common.DateUtility;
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
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.StringUtility;
import psdi.util.logging.MXLogger;

/**
 * Activity data manager, responsible to interact with database.
 * all database interactions related to activity will be done
 * using this class.
 * 
 *
 */
public class ActivityMaxDataManager implements IMaxDataManager<Activity> {
	/**
	 * Server handle passed to the constructor and used for connections, the data dictionary and
	 * the platform code. Some methods still reach the server through MXServer.getMXServer()
	 * instead.
	 */
	private MXServer mxServer;
	/**
	 * Number of literal rows sent per UPDATE in processChanges. It starts at 50 and is overwritten
	 * from the skd.commit.batchsize property by processChanges and commitChanges, and the new
	 * value stays in the field for later calls on this instance. A non-numeric property value
	 * makes the Integer constructor throw NumberFormatException.
	 */
	private int batchSize = 50;
	// objectname to wo class mapping
	public static HashMap<String, String> woClassMap = new HashMap<String, String>();

	static {
		// Keys are the object names the scheduler works with, and values are internal WOCLASS
		// values. Translate.toExternalList expands each value into its external synonyms in
		// populateDataObjects and getWOClassRestriction, and the value is also stored as _WOCLASS
		// on every loaded Activity.
		woClassMap.put("WORKORDER", "WORKORDER");
		woClassMap.put("WOCHANGE", "CHANGE");
		woClassMap.put("WORELEASE", "RELEASE");
		woClassMap.put("WOACTIVITY", "ACTIVITY");
	}

	/**
	 * Only keeps the server handle; no connection is opened until a data method runs.
	 */
	public ActivityMaxDataManager(MXServer mxServer) {
		this.mxServer = mxServer;
	}

	/**
	 * Syncs SKDACTIVITY with the work orders the project selects, in five steps that are each
	 * committed on their own. It refreshes rows whose work order rowstamp changed, refreshes only
	 * names and rowstamps, inserts newly qualifying work orders, deletes rows whose work orders
	 * stopped qualifying (unless preserveskddata is set), and rebuilds id and parentid for every
	 * WORKORDER row. Only the WORKORDER entry of queryMap is used. Any failure rolls back the open
	 * step and is rethrown as SchedulerException with key failedtopopulateactivities.
	 */
	@Override
	public void populateDataObjects(MboRemote projectMbo, Map<String, ArrayList<String>> queryMap)
			throws RemoteException, MXException {
		long st = System.currentTimeMillis();
		// The SCHEDULER service is looked up here only to get the SQL logger.
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = scheduler.getSqlLogger();
		UserInfo userInfo = projectMbo.getUserInfo();
		Statement stmt = null, stmt1 = null, stmt2 = null, stmt3 = null, stmt4 = null;

		try {
			// The project's unique id is inlined as a number literal into every statement built
			// below.
			String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
			// When true, the delete step is neither built nor run, so rows of work orders that
			// stopped qualifying stay in the project.
			boolean preserveSkdData = projectMbo.getBoolean("preserveskddata");
			int dbType = this.mxServer.getDBPlatform();
			MaximoDD maximoDD = this.mxServer.getMaximoDD();

			dbManager = this.mxServer.getDBManager();
			// The connection is obtained with the user's connection key, and the finally block
			// frees it with the same key.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String skdOrgid = projectMbo.getString("orgid");
			String orgQuery = null;

			// A blank org leaves orgQuery null, and then no statement is restricted by org.
			// Otherwise the escaped, quoted org is added to both the insert and the delete, and it
			// also ties the woancestor row to the same org.
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = woan.orgid ";
			}

			StringBuffer queryBufCreate = new StringBuffer();
			String STRING_CONCATENATION_CHAR = "||";

			// Concatenation operator used to build the id strings: '+' on dbType 2 and '||' on the
			// other platforms.
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			StringBuffer caseStatement = new StringBuffer();
			Translate translate = maximoDD.getTranslator();
			// Builds the WHEN branches of a CASE that maps a work order's woclass to the object
			// name whose class list contains it. Rows that match no branch fall to the ELSE
			// 'WORKORDER' added later. The branches follow HashMap iteration order, and a CASE
			// takes the first WHEN that matches.
			Iterator<String> woClassObjectNameIterator = woClassMap.keySet().iterator();
			while (woClassObjectNameIterator.hasNext()) {
				String woClassObjectName = woClassObjectNameIterator.next();
				String woClassInternal = woClassMap.get(woClassObjectName);
				String woClassExternalList = translate.toExternalList("WOCLASS", woClassInternal);
				StringBuffer caseCondition = new StringBuffer();

				caseCondition.append("(");
				// toExternalList returns a comma-separated list whose entries are appended
				// unchanged after 'wo.woclass = ', so they are used as SQL literals, and the
				// entries are joined with OR.
				StringTokenizer tokenizer = new StringTokenizer(woClassExternalList, ",");
				while (tokenizer.hasMoreTokens()) {
					String externalValue = tokenizer.nextToken();
					caseCondition.append("wo.woclass = ");
					caseCondition.append(externalValue);

					if (tokenizer.hasMoreTokens()) {
						caseCondition.append(" or ");
					}
				}

				// For the WOCHANGE key with a two-entry list X,Y, the branch reads: when
				// (wo.woclass = X or wo.woclass = Y) then 'WOCHANGE'.
				caseCondition.append(") then '");
				caseCondition.append(woClassObjectName);
				caseCondition.append("'");

				caseStatement.append("when ");
				caseStatement.append(caseCondition.toString());
				caseStatement.append(" ");
			}

			// Default the schedule dates from the target dates or the project start and
			// calculate the end time from the estimated duration
			String scheduleDates = "wo.schedstart, wo.schedfinish,";
			// The project start, turned into a platform timestamp expression, is the last fallback
			// for the start date. Through endTimeExpression it also becomes the base of the
			// computed finish.
			Date projectStart = projectMbo.getDate("STARTDATEACM");
			String startTimeStr = SqlFormat.getTimestampFunction(projectStart);
			String endTimeExpression = "";
			// DB2: the start falls back from schedstart to targstartdate to the project start. The
			// finish falls back from schedfinish to targcompdate to that start plus estdur hours
			// expressed in minutes. For example, estdur 2.5 gives start + 150 minutes.
			if (dbType == 3) {
				endTimeExpression = "coalesce(wo.schedstart, wo.targstartdate, " + startTimeStr
						+ ") + (wo.estdur * 60) minutes";
				scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, " + startTimeStr
						+ "), coalesce(wo.schedfinish, wo.targcompdate, " + endTimeExpression + "),";
			} else if (dbType == 2) {
				// The same fallbacks, using dateadd in minutes, so estdur 2.5 also adds 150
				// minutes. On a dbType other than 1, 2 or 3, the raw schedstart and schedfinish
				// are copied with no fallback.
				endTimeExpression = "dateadd(minute, wo.estdur * 60, coalesce(wo.schedstart, wo.targstartdate, "
						+ startTimeStr + "))";
				scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, " + startTimeStr
						+ "), coalesce(wo.schedfinish, wo.targcompdate, " + endTimeExpression + "),";
			} else if (dbType == 1) {
				// this value is in days
				endTimeExpression = "coalesce(wo.schedstart, wo.targstartdate, " + startTimeStr + ") + wo.estdur/24";
				// Oracle date arithmetic counts in days, so estdur hours are divided by 24. For
				// example, estdur 6 adds 0.25 days, which is six hours.
				scheduleDates = "coalesce(wo.schedstart, wo.targstartdate, " + startTimeStr
						+ "), coalesce(wo.schedfinish, wo.targcompdate, " + endTimeExpression + "),";
			}

			// The insert columns pair by position with the select list below. initialized and
			// critical are written as 0, objectname is always 'WORKORDER', and refobjname comes
			// from the CASE.
			queryBufCreate.append(
					"insert into skdactivity (name, initialized, starttime, endtime, duration, pcphys, pctaskcomp, pcacthrs, critical, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid ) ");

			queryBufCreate.append("select wo.description, 0, " + scheduleDates + " wo.estdur, wo.pcphys, wo.pctaskcomp, wo.pcacthrs, 0, ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(", ");
			queryBufCreate.append("'WORKORDER',");

			queryBufCreate.append("(case ");
			queryBufCreate.append(caseStatement.toString());
			queryBufCreate.append("  else 'WORKORDER' end) as refobject, ");

			// id is 'WORKORDER_' + wonum + '_' + siteid + '_' + orgid. For example, wonum 1001 at
			// site S1 in org O1 gives WORKORDER_1001_S1_O1. The id update at the end of this
			// method rebuilds the same format.
			queryBufCreate.append(" wo.workorderid, wo.rowstamp, ");
			queryBufCreate.append("('WORKORDER'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.wonum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as id, ");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");

			// parentid is null when the joined woancestor row has hierarchylevels 0, and otherwise
			// is built from wo.parent in the id format. It is recomputed by the final id update,
			// which also nulls parents that have no row in the project.
			queryBufCreate.append("case when woan.hierarchylevels = 0  then null else  ");
			queryBufCreate.append("('WORKORDER'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.parent");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) end parentid ");

			// Joining each work order to its woancestor rows gives one candidate row per ancestor.
			// The ancestor tests below keep rows whose ancestor is a selected work order that is
			// not itself below another selected one.
			queryBufCreate.append(" from workorder ");
			queryBufCreate.append(" wo, woancestor woan ");
			queryBufCreate.append("where wo.wonum = woan.wonum ");

			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}

			queryBufCreate.append(" and wo.siteid = woan.siteid and ");

			// TOPLEVELONLY restricts the insert, and later the delete's existence test, to work
			// orders that have no parent.
			boolean noChildren = projectMbo.getBoolean("TOPLEVELONLY");

			if (noChildren == true) {
				queryBufCreate.append(" wo.parent is null and ");
			}

			// A work order qualifies if it is not a task, or if it is a task with inctasksinsched
			// = 1 whose parent also has inctasksinsched = 1.
			queryBufCreate
					.append(" ( exists (select 1 from workorder where wonum = woan.wonum and siteid = woan.siteid and "
							+ "istask = 0 ) or ");
			queryBufCreate
					.append(" exists (select 1 from workorder x where wonum = woan.wonum and siteid = woan.siteid and istask = 1" +
							 " and inctasksinsched=1");
			queryBufCreate.append("\tand parent in (select wonum from  workorder  where wonum = x.parent and " + 
									"siteid = woan.siteid and inctasksinsched = 1)) ");
			queryBufCreate.append(" )");

			StringBuffer queryBuf1 = new StringBuffer();
			StringBuffer queryBuf2 = new StringBuffer();
			StringBuffer queryBuf3 = new StringBuffer();

			// Only the WORKORDER entry of queryMap feeds the three sub-selects. With no such entry
			// the buffers stay empty and the else branch below takes over.
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();

				if (objectName.equalsIgnoreCase("WORKORDER") == false) {
					continue;
				}

				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				// The combined access, default-restriction and query clause from
				// getCompleteQueryWhere, reused unchanged in all three sub-selects.
				String tmpAccessBuf = getCompleteQueryWhere(projectMbo, userInfo, objectName, queryMap);

				if (queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}

				// queryBuf1 holds the wonums at the ancestor row's site that satisfy the combined
				// clause, that is, the selected work orders.
				queryBuf1.append("(select wonum from ");
				queryBuf1.append(entityName);
				queryBuf1.append(" where siteid = woan.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");

				// In the second section of the where clause we need to find all the those workorders
				// for which the task has a parent and the grand parent matches with the selected
				// workorders. Remember the parent should not be in the catergory of those selected
				// over here.

				if (queryBuf2.length() > 0) {
					queryBuf2.append(" union ");
				}

				// queryBuf2 holds the wonums that lie one or more levels below a selected work
				// order at the same site.
				queryBuf2.append("(select wonum from woancestor where hierarchylevels > 0 and ");
				queryBuf2.append(" ancestor in (select wonum from  ");
				queryBuf2.append(entityName);
				queryBuf2.append(" where siteid = woan.siteid and ");
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") and siteid=woan.siteid ) ");

				// The third set is to eliminate the those workorders which have a task as well
				// as parent but the parent is also not listed in the accessible list. I have
				// used ancestor = wonum to find all the tasks. It may be the parent or
				// Grand parent's parent, I dont mind.
				// Secondly exclude those workorders whose ancestors are from the selected
				// workorders.

				if (queryBuf3.length() > 0) {
					queryBuf3.append(" union ");
				}

				// queryBuf3 holds the selected wonums that lie below the current row's work order
				// (woan.wonum).
				queryBuf3.append("(select wonum from woancestor where siteid = woan.siteid and ");
				queryBuf3.append("ancestor = woan.wonum and hierarchylevels > 0 and ");
				queryBuf3.append(" wonum in (select wonum from ");
				queryBuf3.append(entityName);
				queryBuf3.append(" where siteid = woan.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);
				queryBuf3.append(" )");
				queryBuf3.append(") and siteid=woan.siteid ) ");
			}

			// All three tests apply together: the ancestor is selected, the ancestor is not in
			// queryBuf2, and the wonum is not in queryBuf3.
			if (queryBuf1.length() > 0) {
				queryBufCreate.append(" and (");

				// Workorder is incuded.
				queryBufCreate.append(" (woan.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");

				// have not found in the first list, check in the second list
				queryBufCreate.append(" and (woan.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");

				// Third condition is to ensure that the selected workorders even if they are multi level parent's
				// they must be listed in this work order's ancestor list.
				queryBufCreate.append(" and (woan.wonum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");

				queryBufCreate.append(" )");
			} else {
				// it is possible that no workorders are selected as we dont yet have a count table.
				// in that case check whether dbtype is DB2
				// it is ok to use the below query for DB2 and Oracle(no difference), but if I want to change
				// the below make sure I adjust it for SQL server.

				if (dbType == 3) {
					queryBufCreate.append(" and (woan.wonum='<0xyz')");
				} else {
					// Without a WORKORDER query, the (1=2) predicate lets no candidate row
					// through, so the insert adds nothing on these platforms.
					queryBufCreate.append(" and (1=2)");
				}
			}

			// Query condition 2
			// This condition retrieves top level workorders and all work orders which are at the summary level
			// irrespective of their status
			// The tasks will be restricted only if the status is not in the default list.
			// This logic is tricky, u want to retrieve the top level workorders meaning hierarchy levels = 0
			// and you want to remove it too if no workorders are to be shown ?
			queryBufCreate.append(" and (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = woan.wonum and siteid = woan.siteid ");

			// The status of the workorder should be as per the default list.
			queryBufCreate.append(" and ( ");

			// pick the top level workorders and apply the class and status checking.... Since these are the only kind
			// of workorders which are to be displayed
			queryBufCreate.append(" ( ");
			// getDefaultStatusRestriction returns ' ( historyflag = 0) '. So the work order itself
			// must be non-history, or, through the OR below, have at least one non-history direct
			// child.
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");

			// Add all the summary level items which have a task
			// With summary level workorders, retrieve the top level workorders of this categoory irrespective of the status
			// of the workorder. I need the summary levels only to be referred....
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where parent = woan.wonum and siteid = woan.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");

			// Remove the ones which are already in the skdactivity
			queryBufCreate.append(" and (wo.workorderid not in (select objectid from skdactivity where skdprojectid = ");
			// Rows already present for this project are left out, so repeated runs add only work
			// orders that are not yet in SKDACTIVITY. Existing rows are refreshed by the update
			// statements instead.
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("'))");

			ArrayList<String> queryChangeList = new ArrayList<String>();
			// A TreeSet iterates alphabetically, so the refresh statements run for WOACTIVITY,
			// WOCHANGE, WORELEASE and then WORKORDER.
			TreeSet<String> refObjNameSet = new TreeSet<String>();
			refObjNameSet.add("WORKORDER");
			refObjNameSet.add("WOCHANGE");
			refObjNameSet.add("WOACTIVITY");
			refObjNameSet.add("WORELEASE");

			objNameIterator = refObjNameSet.iterator();
			// The following code section is for ensuring the rowstamps are updated
			// in the skdactivity and the skdactivity is in sync.
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();

				// Each object name resolves to its table name. The refresh joins that table on
				// workorderid and matches SKDACTIVITY rows to it through refobjname.
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				StringBuffer queryBufChange = new StringBuffer();

				// dbType 2 updates through an inner join in UPDATE ... FROM. The other platforms
				// assign a column tuple from a sub-select correlated on alias y1.
				if (dbType == 2) {
					// this is the update sql for Sql server
					queryBufChange.append("update skdactivity set objrowstamp = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".rowstamp ,name = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".description,starttime = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".schedstart, ");
					queryBufChange.append("duration = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".estdur, ");
					queryBufChange.append("pcphys = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".pcphys, ");
					queryBufChange.append("pctaskcomp = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".pctaskcomp, ");
					queryBufChange.append("pcacthrs = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".pcacthrs, ");
					// Copying fresh work order values makes the last schedule calculation stale,
					// so the early and late dates and the float are nulled and critical is
					// cleared.
					queryBufChange.append("earlystart = null, earlyfinish = null, ");
					queryBufChange.append("latestart = null, latefinish = null, ");
					queryBufChange.append("floatval = null, critical = 0,");
					queryBufChange.append(" endtime = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".schedfinish from skdactivity inner join ");
					queryBufChange.append(entityName);
					queryBufChange.append(" on skdactivity.objectid = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".workorderid   ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and refobjname = '");
					queryBufChange.append(objectName);
					// Rows the user changed and has not committed (modified = 1) keep their dates;
					// only unmodified rows are refreshed.
					queryBufChange.append("'  and (modified is null or modified = 0)");
					// Only rows whose stored rowstamp no longer matches the work order's rowstamp
					// are touched, meaning the work order changed since the last sync.
					queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = skdactivity.objectid) ");
					// Work orders without a schedstart are skipped, so the dates defaulted at
					// insert time are not overwritten with null.
					queryBufChange.append(" and exists ( select 1 from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where schedstart is not null and workorderid = skdactivity.objectid) ");
				} else {
					// The tuple comes from a sub-select on the row's workorderid, and the exists
					// test in the outer WHERE ensures that sub-select finds a row.
					queryBufChange.append("update skdactivity y1 ");
					queryBufChange
							.append("set (objrowstamp, name, starttime, endtime, duration, pcphys, pcacthrs, pctaskcomp, " +
									"earlystart, earlyfinish, latestart, latefinish, floatval, critical) = ");
					queryBufChange.append("(select rowstamp, description, schedstart, schedfinish, estdur, pcphys, ");
					queryBufChange.append("pcacthrs, pctaskcomp, null, null, null, null, null, 0 from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = y1.objectid) ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and refobjname = '");
					queryBufChange.append(objectName);
					queryBufChange.append("'  and (modified is null or modified = 0)");
					queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = y1.objectid) ");
					queryBufChange.append(" and exists ( select 1 from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where schedstart is not null and workorderid = y1.objectid) ");
				}

				queryChangeList.add(queryBufChange.toString());
			}

			// Second set of statements: refreshes name and objrowstamp for every row with a stale
			// rowstamp, including the modified rows the first set skipped.
			ArrayList<String> queryChangeDescList = new ArrayList<String>();

			objNameIterator = refObjNameSet.iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();

				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				StringBuffer queryBufChangeDesc = new StringBuffer();

				if (dbType == 2) {
					// this is the update sql for Sql server
					queryBufChangeDesc.append("update skdactivity set objrowstamp = ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".rowstamp ,name = ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".description ");
					queryBufChangeDesc.append("from skdactivity inner join ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" on ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".workorderid = skdactivity.objectid ");
					queryBufChangeDesc.append("where skdprojectid = ");
					queryBufChangeDesc.append(projectId);
					queryBufChangeDesc.append(" and refobjname = '");
					queryBufChangeDesc.append(objectName);
					queryBufChangeDesc.append("' ");
					queryBufChangeDesc.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = skdactivity.objectid) ");
				} else {
					queryBufChangeDesc.append("update skdactivity y1 ");
					queryBufChangeDesc.append("set (objrowstamp, name) = (select rowstamp, description from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = y1.objectid) ");
					queryBufChangeDesc.append("where skdprojectid = ");
					queryBufChangeDesc.append(projectId);
					queryBufChangeDesc.append(" and refobjname = '");
					queryBufChangeDesc.append(objectName);
					queryBufChangeDesc.append("' ");
					queryBufChangeDesc.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = y1.objectid) ");
				}

				queryChangeDescList.add(queryBufChangeDesc.toString());
			}

			StringBuffer queryBufDelete = new StringBuffer();

			// delete the records in case the workorder is deleted.
			if (preserveSkdData == false) {
				// Built only when preserveSkdData is false. It removes this project's WORKORDER
				// rows for which no non-history work order still passes the org, top-level,
				// selection and task tests below.
				queryBufDelete.append("delete from skdactivity ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'WORKORDER'");
				queryBufDelete.append(" and not exists ( ");
				queryBufDelete.append(" select 1 ");
				queryBufDelete.append("from workorder wo, woancestor woan ");
				queryBufDelete.append("where wo.workorderid = skdactivity.objectid and wo.historyflag = 0 ");
				queryBufDelete.append("and wo.wonum = woan.wonum and wo.siteid = woan.siteid ");

				if (orgQuery != null) {
					queryBufDelete.append(orgQuery);
				}

				// queryBuf1 is rebuilt for the delete, and this version also requires orgid to
				// match the ancestor row.
				queryBuf1 = new StringBuffer();
				objNameIterator = queryMap.keySet().iterator();

				// remove the records which are not releavant.
				if (noChildren == true) {
					queryBufDelete.append(" and wo.parent is null ");
				}

				while (objNameIterator.hasNext()) {
					String objectName = objNameIterator.next();

					if (objectName.equalsIgnoreCase("WORKORDER") == false) {
						continue;
					}

					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();

					String tmpAccessBuf = getCompleteQueryWhere(projectMbo, userInfo, objectName, queryMap);

					if (queryBuf1.length() > 0) {
						queryBuf1.append(" union ");
					}

					queryBuf1.append("(select wonum from ");
					queryBuf1.append(entityName);
					queryBuf1.append(" where siteid = woan.siteid and orgid = woan.orgid  and ");
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
					queryBuf1.append(")");
				}

				if (queryBuf1.length() > 0) {
					// Find all the workorders and tasks which are already selected by searching the
					// ancestor value.
					queryBufDelete.append(" and (");
					queryBufDelete.append(" (woan.ancestor) in (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
					queryBufDelete.append(" )");
				} else {
					// With no WORKORDER query, the NOT EXISTS sub-select finds nothing, so every
					// WORKORDER row of the project is deleted.
					queryBufDelete.append(" and (1=2)");
				}

				// finally ensure that the top level workorder has no parent or have
				// a parent which is listed.
				// Please note a parent may have parent, such spaces may have a parent
				// but if they are task, all the above queries will take care and
				// add the record, since the refers to the wonum in the workorder and istask
				// is not being checked anywhere.

				// This condition is added to ensure that tasks whose parents have child tasks in the inctasksinsched=1 is fetched
				queryBufDelete.append(" and ((wo.parent is null) or (wo.parent is not null and wo.istask = 0) or ");
				// The same task rule as the insert, tested on wo directly, with the parent also
				// matched on site and org.
				queryBufDelete.append("  (wo.parent is not null and wo.istask = 1 and wo.inctasksinsched=1 and wo.parent in " +
						"(select wonum from workorder  where wonum = wo.parent and siteid = wo.siteid and orgid = wo.orgid and inctasksinsched = 1)))");
				queryBufDelete.append(") ");
			}

			long startTime = 0, endTime=0;

			// Statements run in this order: full refresh, name refresh, insert, delete, id
			// rebuild. Each runs on a new Statement and is committed on its own, so a failure
			// leaves the earlier steps in place.
			Iterator<String> queryChangeIterator = queryChangeList.iterator();
			while (queryChangeIterator.hasNext()) {
				String queryChange = queryChangeIterator.next();
				stmt = connection.createStatement();

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryChange);
				}

				startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
				endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				// The info log receives the login name, the session id from ConnUtil.getSPID, the
				// project id, the elapsed milliseconds and the affected row count under the key
				// actupdate. logDebugStatementForTime is called whatever the info level.
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection),
							projectId,
							timeTaken,
							noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryChange);

				stmt.close();
				stmt = null;
				connection.commit();
			}

			Iterator<String> queryChangeDescIterator = queryChangeDescList.iterator();

			// The name refresh runs after the full refresh because it also rewrites objrowstamp.
			// Run first, it would make rows look current, and the full refresh would then skip
			// them.
			while (queryChangeDescIterator.hasNext()) {
				String queryChangeDesc = queryChangeDescIterator.next();
				startTime = System.currentTimeMillis();
				stmt1 = connection.createStatement();

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryChangeDesc.toString());
				}

				int noOfRecordsDescUpdated = stmt1.executeUpdate(queryChangeDesc.toString());
				endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection),
							projectId,
							timeTaken,
							noOfRecordsDescUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdescupdate", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryChangeDesc.toString());
				stmt1.close();
				stmt1 = null;
				connection.commit();
			}

			stmt2 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			startTime = System.currentTimeMillis();

			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection),
						projectId,
						timeTaken,
						noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufCreate.toString());

			stmt2.close();
			stmt2 = null;
			connection.commit();

			// Runs only together with its construction above; when preserveSkdData is true,
			// queryBufDelete is empty.
			if (preserveSkdData == false) {
				stmt3 = connection.createStatement();

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}

				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt3.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;

				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection),
							projectId,
							timeTaken,
							noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}

				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
						queryBufDelete.toString());
				Log.debug("** DELETE TIME: {}; ROWS: {}", new Object[] { timeTaken, noOfRecordsDeleted });
				stmt3.close();
				stmt3 = null;
				connection.commit();
			}

			// Rebuilds id and parentid for every WORKORDER row of the project from its current
			// work order. Because it runs last, the parent checks see only the rows left after the
			// insert and the delete.
			StringBuffer queryBufUpdateId = new StringBuffer();
			queryBufUpdateId.append("update skdactivity ");
			queryBufUpdateId.append("set id = ");
			queryBufUpdateId.append(" (select 'WORKORDER_' ");

			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" wonum ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" siteid ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" orgid ");

			queryBufUpdateId.append(
					" from workorder where workorderid = objectid and skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append("), parentid = ");

			queryBufUpdateId.append(" (select case when parent is null then null ");

			// dbType 2: parentid is null when the work order is not a child of any work order that
			// has a row in this project.
			if (dbType == 2) {
				queryBufUpdateId.append(
						" when objectid not in (select workorderid from workorder where parent in ");
				queryBufUpdateId.append(
						" (select wonum from workorder where workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufUpdateId.append(projectId);
				queryBufUpdateId.append(" and objectname = 'WORKORDER' ))) then null");
			} else {
				// Other platforms: parentid is null when the work order has no parent or its
				// parent has no row in this project; otherwise the CASE falls through to the
				// parent-based id below.
				queryBufUpdateId.append(
						" when exists(select 1 from workorder x where objectid = workorderid and (parent is null or not exists ");
				queryBufUpdateId
						.append("(select 1 from workorder where x.parent = wonum and workorderid in (select objectid from skdactivity where skdprojectid = ");
				queryBufUpdateId.append(projectId);
				queryBufUpdateId.append(" and objectname = 'WORKORDER' )))) then null");
			}

			// For example, a work order whose parent 1000 at site S1 in org O1 has a row in the
			// project gets parentid WORKORDER_1000_S1_O1.
			queryBufUpdateId.append(" else 'WORKORDER_'  ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" parent ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" siteid ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" orgid end ");
			queryBufUpdateId.append(
					" from workorder where workorderid = objectid and skdprojectid = ");
			queryBufUpdateId.append(projectId);
			// The id rebuild also clears the calculated schedule fields of every WORKORDER row in
			// the project.
			queryBufUpdateId.append("), earlystart = null, earlyfinish = null, latestart = null, latefinish = null, floatval = null, ");
			queryBufUpdateId.append("critical = 0 where skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(" and objectname = 'WORKORDER'");

			stmt4 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateId.toString());
			}

			startTime = System.currentTimeMillis();

			int noOfRecordsUpdated = stmt4.executeUpdate(queryBufUpdateId.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection),
						projectId,
						timeTaken,
						noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufUpdateId.toString());
			stmt4.close();
			stmt4 = null;
			connection.commit();
		} catch (Exception ex) {
			// Only the statement in progress can be undone, because each earlier step was already
			// committed. Rollback errors are swallowed so the original cause is the one rethrown.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception e) {
			}

			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt1 != null) {
					stmt1.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt2 != null) {
					stmt2.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt3 != null) {
					stmt3.close();
				}
			} catch (Exception e) {
			}

			try {
				if (stmt4 != null) {
					stmt4.close();
				}
			} catch (Exception e) {
			}

			// The connection is freed through the DBManager with the user's key whether or not the
			// steps succeeded.
			if (connection != null && dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		// The elapsed time covers the whole method, SQL building included, and is logged at debug
		// level.
		long et = System.currentTimeMillis();
		Log.debug("** populateActivites() took {}ms", new Object[] { et - st });
	}

	/**
	 * Reads one activity of the project by its SKDACTIVITY id. The row is joined to the row of
	 * dataSpec's object through that object's unique id column, and rows flagged DELETED = 1 are
	 * excluded. Returns null when no row matches. Extra columns requested in dataSpec are resolved
	 * by getDatabaseColumnNames and passed to ActivityBuilder together with the result row.
	 */
	public Activity findById(Schedule schedule, String id, DataSpec dataSpec) throws RemoteException, MXException {
		MboRemote projectMbo = schedule.getProjectMbo();
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(dataSpec.getObjectName());
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		// Null when the object name is not a key of woClassMap; that null is then stored as
		// _WOCLASS.
		String woClass = woClassMap.get(dataSpec.getObjectName());
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		// The leading dot lets the name follow the OBJ alias, for example OBJ.WORKORDERID when the
		// unique id column is WORKORDERID.
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();

		String skdActivityTableAlias = "A";
		String objectTableAlias = "OBJ";

		ActivityBuilder activityBuilder = new ActivityBuilder(this.mxServer);

		// Sets drop a requested column that repeats a fixed one. Because they are HashSets, the
		// order of the select list is not fixed.
		Set<String> skdActivityColumns = new HashSet<String>();
		Set<String> objectColumns = new HashSet<String>();

		skdActivityColumns.add("ID");
		skdActivityColumns.add("NAME");
		skdActivityColumns.add("STARTTIME");
		skdActivityColumns.add("ENDTIME");
		skdActivityColumns.add("PARENTID");
		skdActivityColumns.add("OBJECTNAME");
		skdActivityColumns.add("REFOBJNAME");
		skdActivityColumns.add("OBJECTID");
		skdActivityColumns.add("DURATION");
		skdActivityColumns.add("INITIALIZED");
		skdActivityColumns.add("MODIFIED");
		skdActivityColumns.add("PCPHYS");
		skdActivityColumns.add("PCTASKCOMP");
		skdActivityColumns.add("PCACTHRS");
		skdActivityColumns.add("EARLYSTART");
		skdActivityColumns.add("EARLYFINISH");
		skdActivityColumns.add("LATESTART");
		skdActivityColumns.add("LATEFINISH");
		skdActivityColumns.add("FLOATVAL");
		skdActivityColumns.add("CRITICAL");

		// The work order date, status and hierarchy columns are selected only for object names
		// that are keys of woClassMap.
		if (woClassMap.keySet().contains(dataSpec.getObjectName())) {
			objectColumns.add("SCHEDSTART");
			objectColumns.add("SCHEDFINISH");
			objectColumns.add("TARGSTARTDATE");
			objectColumns.add("TARGCOMPDATE");
			objectColumns.add("ACTSTART");
			objectColumns.add("ACTFINISH");
			objectColumns.add("ESTDUR");
			objectColumns.add("DESCRIPTION");
			objectColumns.add("HISTORYFLAG");
			objectColumns.add("STATUS");
			objectColumns.add("ISTASK");
			objectColumns.add("INTERRUPTIBLE");
			objectColumns.add("WOPRIORITY");
			objectColumns.add("WOCLASS");
			objectColumns.add("WORKORDERID");
			objectColumns.add("WONUM");
		}

		// Property map for SKDACTIVITY and this object, used to turn dataSpec field names into
		// table columns.
		HashMap<String, SKDPropertyInfo> propertyInfoMap = scheduler.getSKDDD().getPropertyInfoMap("SKDACTIVITY",
				dataSpec.getObjectName());

		// Maps each requested field that resolves on the object's table to its column name. Fields
		// that do not resolve are dropped and not selected.
		Map<String, String> columnNamesMap = getDatabaseColumnNames(propertyInfoMap, dataSpec.getObjectName(),
				dataSpec.getColumns());

		objectColumns.addAll(columnNamesMap.values());

		StringBuilder querySelectActivities = new StringBuilder();

		querySelectActivities.append("SELECT ");

		for (String columnName : skdActivityColumns) {
			querySelectActivities.append(skdActivityTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		for (String columnName : objectColumns) {
			querySelectActivities.append(objectTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		// count of the children of the activity
		querySelectActivities
				.append("(select count(*) from woancestor woan, workorder wo where woan.hierarchylevels = 1 and " +
						"woan.ancestor = ");
		// childcount counts the direct children (hierarchylevels = 1) of the row's wonum that are
		// non-tasks, or tasks with inctasksinsched = 1.
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum and ");
		querySelectActivities.append("wo.wonum = woan.wonum and wo.siteid = woan.siteid and ((");
		querySelectActivities.append("wo.inctasksinsched = 1 and ");
		querySelectActivities.append("wo.istask = 1) or (");
		querySelectActivities.append("wo.istask = 0))) childcount, ");
		// tasklevel is the largest hierarchylevels among the wonum's woancestor rows.
		querySelectActivities.append("(select max(hierarchylevels) from woancestor where wonum = ");
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum) tasklevel ");
		querySelectActivities.append(" FROM SKDACTIVITY ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(", ");
		querySelectActivities.append(dataSpec.getObjectName());
		querySelectActivities.append(" ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(" WHERE ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(objectIdColumnName);
		querySelectActivities.append(" = ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".OBJECTID AND (");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED IS NULL OR ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED <> 1) AND ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".SKDPROJECTID = ");
		querySelectActivities.append(projectId);
		querySelectActivities.append(" AND ");
		querySelectActivities.append(skdActivityTableAlias);
		// The only bind marker, filled with id below.
		querySelectActivities.append(".ID = ?");

		Activity activity = null;

		try {
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(querySelectActivities.toString());
			}

			long startTime = System.currentTimeMillis();

			// On dbType 2 the whole statement text is lowercased before it is prepared.
			String sql = dbType == 2 ? querySelectActivities.toString()
					.toLowerCase() : querySelectActivities.toString();
			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.setString(1, id);
			ResultSet resultSet = stmt.executeQuery();

			if (resultSet.next()) {

				// Only the first row is read. ActivityBuilder builds the Activity from it, using
				// columnNamesMap for the extra columns.
				activity = activityBuilder.build(projectMbo, schedule, resultSet, columnNamesMap, dbType);

				activity.put("_WOCLASS", woClass);
			}

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					querySelectActivities.toString());

			resultSet.close();
			stmt.close();
			stmt = null;
			// The commit ends the transaction the read opened, before the connection is freed.
			connection.commit();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtoinitactivity", e);
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return activity;
	}

	/**
	 * Load the activities objects
	 * 
	 * 
	 */
	public JSONArray loadDataObjects(Schedule schedule, DataSpec dataSpec, Long offsetRecord, boolean parentOnly)
			throws RemoteException, MXException {

		// Returns one page of the project's activities. An inner select numbers the joined
		// SKDACTIVITY and object rows, and the outer select keeps those after offsetRecord, up to
		// the page size. parentOnly restricts rows to a null PARENTID but is forced off when any
		// filter is present, so matches at every level are returned. The built activities are then
		// passed to ActivityBuilder.saveInitializedActivityChanges.
		MboRemote projectMbo = schedule.getProjectMbo();

		//if user added filters, we need to find the activity across all levels,
		//so parentonly is set to false when user added filters.
		if (dataSpec.getFilters().size() > 0)
			parentOnly = false;

		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(dataSpec.getObjectName());
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		String woClass = woClassMap.get(dataSpec.getObjectName());
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();

		String skdActivityTableAlias = "A";
		String objectTableAlias = "OBJ";

		ActivityBuilder activityBuilder = new ActivityBuilder(this.mxServer);

		JSONArray activities = new JSONArray();

		Set<String> skdActivityColumns = new HashSet<String>();
		Set<String> objectColumns = new HashSet<String>();

		skdActivityColumns.add("ID");
		skdActivityColumns.add("NAME");
		skdActivityColumns.add("STARTTIME");
		skdActivityColumns.add("ENDTIME");
		skdActivityColumns.add("PARENTID");
		skdActivityColumns.add("OBJECTNAME");
		skdActivityColumns.add("REFOBJNAME");
		skdActivityColumns.add("OBJECTID");
		skdActivityColumns.add("DURATION");
		skdActivityColumns.add("INITIALIZED");
		skdActivityColumns.add("MODIFIED");
		skdActivityColumns.add("PCPHYS");
		skdActivityColumns.add("PCTASKCOMP");
		skdActivityColumns.add("PCACTHRS");
		skdActivityColumns.add("EARLYSTART");
		skdActivityColumns.add("EARLYFINISH");
		skdActivityColumns.add("LATESTART");
		skdActivityColumns.add("LATEFINISH");
		skdActivityColumns.add("FLOATVAL");
		skdActivityColumns.add("CRITICAL");

		if (woClassMap.keySet().contains(dataSpec.getObjectName())) {
			objectColumns.add("SCHEDSTART");
			objectColumns.add("SCHEDFINISH");
			objectColumns.add("TARGSTARTDATE");
			objectColumns.add("TARGCOMPDATE");
			objectColumns.add("ACTSTART");
			objectColumns.add("ACTFINISH");
			objectColumns.add("ESTDUR");
			objectColumns.add("DESCRIPTION");
			objectColumns.add("HISTORYFLAG");
			objectColumns.add("STATUS");
			objectColumns.add("ISTASK");
			objectColumns.add("INTERRUPTIBLE");
			objectColumns.add("WOPRIORITY");
			objectColumns.add("WOCLASS");
			objectColumns.add("WORKORDERID");
			objectColumns.add("WONUM");
		}

		HashMap<String, SKDPropertyInfo> propertyInfoMap = scheduler.getSKDDD().getPropertyInfoMap("SKDACTIVITY",
				dataSpec.getObjectName());

		Map<String, String> columnNamesMap = getDatabaseColumnNames(propertyInfoMap, dataSpec.getObjectName(),
				dataSpec.getColumns());

		objectColumns.addAll(columnNamesMap.values());

		StringBuilder querySelectActivities = new StringBuilder();

		// The outer SELECT * wraps the numbered inner query so that ROWNUMBER can be tested in its
		// WHERE clause.
		querySelectActivities.append("SELECT * FROM (SELECT ");

		for (String columnName : skdActivityColumns) {
			querySelectActivities.append(skdActivityTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		for (String columnName : objectColumns) {
			querySelectActivities.append(objectTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		// Added the count of children to each of those which have children so that
		// the load childs button is not displayed if children doesnot exist.
		querySelectActivities
				.append("(select count(*) from woancestor woan, workorder wo where woan.hierarchylevels = 1 and " +
						"woan.ancestor = ");
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum and ");
		querySelectActivities.append("wo.wonum = woan.wonum and wo.siteid = woan.siteid and ((");
		querySelectActivities.append("wo.inctasksinsched = 1 and ");
		querySelectActivities.append("wo.istask = 1) or (");
		querySelectActivities.append("wo.istask = 0))) childcount, ");

		querySelectActivities.append("(select max(hierarchylevels) from woancestor where wonum = ");
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum) tasklevel, ");

		// DB2 or SQL Server, and Oracle with a sort, as ROWNUM numbers the rows before they are sorted
		if (dbType == 3 || dbType == 2 || (dbType == 1 && dataSpec.hasSort())) {
			querySelectActivities.append("ROW_NUMBER() OVER(");

			if (dataSpec.hasSort()) {
				addSortingConditions(querySelectActivities, dataSpec, propertyInfoMap, skdActivityTableAlias,
						objectTableAlias, true);
			} else {
				// Without a sort, the numbering follows OBJECTID, which gives paging a fixed
				// order.
				querySelectActivities.append("ORDER BY OBJECTID");
			}

			querySelectActivities.append(") AS ROWNUMBER");
		} else if (dbType == 1) {
			// On Oracle without a sort, ROWNUM numbers the rows in the order they are returned.
			querySelectActivities.append("ROWNUM ROWNUMBER");
		}

		querySelectActivities.append(" FROM skdactivity ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(", ");
		querySelectActivities.append(dataSpec.getObjectName());
		querySelectActivities.append(" ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(" WHERE ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(objectIdColumnName);
		querySelectActivities.append(" = ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".OBJECTID AND (");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED IS NULL OR ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED <> 1) AND ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".SKDPROJECTID = ");
		querySelectActivities.append(projectId);

		// Top-level rows only. parentOnly is already false here whenever filters exist.
		if (parentOnly == true) {
			querySelectActivities.append(" AND ");
			querySelectActivities.append(skdActivityTableAlias);
			querySelectActivities.append(".PARENTID IS NULL");
		}

		// Appends one AND predicate per resolvable filter. Its '?' markers are bound in the loop
		// below.
		querySelectActivities.append(addFilter(scheduler.getSKDDD(), dataSpec, skdActivityTableAlias, objectTableAlias));
		querySelectActivities.append(") ACTIVITIES");
		querySelectActivities.append(" WHERE");

		if (dbType == 1 || dbType == 2) {
			// For example, offsetRecord 100 and a page size of 50 keep ROWNUMBER 101 to 150.
			Long lastRecord = offsetRecord + dataSpec.getPageSize();
			querySelectActivities.append(" ROWNUMBER > ");
			querySelectActivities.append(offsetRecord);
			querySelectActivities.append(" AND ROWNUMBER <= ");
			querySelectActivities.append(lastRecord);
		} else if (dbType == 3) {
			// DB2 keeps only the rows after the offset here and caps the count with FETCH FIRST
			// further down.
			querySelectActivities.append(" ROWNUMBER > ");
			querySelectActivities.append(offsetRecord);
		}

		// The outer query sorts again by bare column names, because the A and OBJ qualifiers of
		// the inner select are not visible outside it. The ROWNUMBER test alone does not order the
		// rows returned.
		if (dataSpec.hasSort()) {
			addSortingConditions(querySelectActivities, dataSpec, propertyInfoMap, skdActivityTableAlias,
					objectTableAlias, false);
		}

		if (dbType == 3) {
			querySelectActivities.append(" FETCH FIRST ");
			querySelectActivities.append(dataSpec.getPageSize());
			querySelectActivities.append(" ROWS ONLY");
		}

		try {
			SqlFormat sqlfmt = new SqlFormat(querySelectActivities.toString());
			PreparedStatement stmt = connection.prepareStatement(sqlfmt.format());

			int parameterIndex = 1;

			// Bind values must follow the order of the "?" markers that addFilter emits. IsNull
			// filters emit no marker and are skipped here too, as are filters whose column
			// addFilter could not resolve.
			for (Filter filter : dataSpec.getFilters()) {
				if (filter.getOperation().equals(Filter.Operation.IsNull))
					continue;

				String[] columnName = getDatabaseColumnName(propertyInfoMap, dataSpec.getObjectName(),
						filter.getColumn(), skdActivityTableAlias, objectTableAlias);
				if (columnName == null || columnName[1] == null)
					continue;

				// The bind type comes from the object's attribute named by the filter column,
				// falling back to the SKDACTIVITY attribute of the same name.
				MboValueInfo mvi = mboSetInfo.getAttribute(filter.getColumn().toUpperCase());

				// Filter defined on SKDACTIVITY attribute
				if (mvi == null) {
					MboSetInfo activityMboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo("SKDACTIVITY");
					mvi = activityMboSetInfo.getAttribute(filter.getColumn().toUpperCase());
				}

				// DataManagerUtil binds filter.toSQLValue() using the attribute's type code.
				DataManagerUtil.setParameterValue(parameterIndex, mvi.getTypeAsInt(), filter.toSQLValue(), stmt);
				parameterIndex++;
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(querySelectActivities.toString());
			}

			long startTime = System.currentTimeMillis();
			String sql = dbType == 2 ? querySelectActivities.toString()
					.toLowerCase() : querySelectActivities.toString();
			ResultSet resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				Activity activity = activityBuilder.build(projectMbo, schedule, resultSet, columnNamesMap, dbType);

				// Every activity is tagged with the object's WOCLASS value from woClassMap.
				activity.put("_WOCLASS", woClass);
				activities.add(activity);
			}

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, sql);

			if (Log.isDebug())
				Log.debug("loadDataObjects: SQL: {}", new Object[] { sql });

			resultSet.close();
			stmt.close();
			stmt = null;
			// The read is committed before saveInitializedActivityChanges, which receives the
			// whole page at once.
			connection.commit();

			//Save on the database the activities initialized
			activityBuilder.saveInitializedActivityChanges(userInfo, projectMbo, activities);
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtoinitactivity", e);
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return activities;
	}

	/**
	 * Writes edited activities back to SKDACTIVITY in batches of batchSize rows. Each batch is one
	 * UPDATE driven by a UNION of literal rows. Afterwards it shifts the descendants of parents
	 * that have children but arrived without any of them. Nothing is written to work orders here;
	 * commitChanges does that.
	 */
	public void processChanges(MboRemote projectMbo, List<Activity> activityChanges) throws RemoteException,
			MXException {
		UserInfo userInfo = projectMbo.getUserInfo();
		// The property is read on every call, in the project user's context.
		String strbatchSize = MXServer.getMXServer().getProperty("skd.commit.batchsize", userInfo);

		if (strbatchSize != null && strbatchSize.trim().length() > 0) {
			batchSize = new Integer(strbatchSize);
		}

		// Maps each activity's _idx to the activity; a repeated _idx keeps the last activity.
		Map<String, Activity> activitiesByKey = new HashMap<String, Activity>();
		// Maps a parent key, either an activity's own _idx or a child's _PARENTID, to the children
		// of that parent found in this change list.
		Map<String, List<Activity>> parentActivitiesByKey = new HashMap<String, List<Activity>>();

		for (Activity activity : activityChanges) {
			String key = null;
			boolean childActivity = false;

			if (activity.getString("_PARENTID") != null) {
				childActivity = true;
				key = activity.getString("_PARENTID");
			}

			// A Count above zero marks an activity with children. It is registered under its own
			// _idx with an empty list unless an entry already exists.
			if (activity.getLong("Count") > 0) {
				if (parentActivitiesByKey.containsKey(activity.getString("_idx")) == false) {
					parentActivitiesByKey.put(activity.getString("_idx"),
							new ArrayList<Activity>());
				}

				// An activity that is both a child and a parent stays keyed under its own parent;
				// only a parent with no _PARENTID uses its own _idx here.
				if (key == null) {
					key = activity.getString("_idx");
				}
			}

			if (key != null) {
				List<Activity> children = parentActivitiesByKey.get(key);

				if (children == null) {
					children = new ArrayList<Activity>();
				}

				// Only children are added. So a key made from a parent's own _idx keeps an empty
				// list unless its children also appear in the change list.
				if (childActivity) {
					children.add(activity);
				}

				parentActivitiesByKey.put(key, children);
			}

			// Every activity is indexed here, so the propagation loop can find any parent
			// registered above.
			activitiesByKey.put(activity.getString("_idx"), activity);
		}

		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		StringBuilder objectIDs = new StringBuilder();
		StringBuilder query = new StringBuilder();
		StringBuilder subSelectQuery = new StringBuilder();

		try {
		// Clears the three buffers and writes the UPDATE prefix, whose column order matches the
		// literal rows built below.
		resetQueryBuffersForUpdate(query, subSelectQuery, objectIDs, dbType);
		int activityCount = 0;

		// i is 1-based, so i % batchSize == 0 marks the last row of a full batch. activityCount
		// counts the rows in the current batch.
		for (int i = 1; i <= activityChanges.size(); i++) {
			Activity activity = activityChanges.get(i - 1);

			activityCount += 1;

			// _UNCOMMITTED true writes modified = 1. That keeps the row out of
			// populateDataObjects' date refresh, and commitChanges picks it up when no ids are
			// selected.
			String isModified = activity.getBoolean("_UNCOMMITTED") ? "1" : "0";
			objectIDs.append(activity.getObjectID());

			// A comma follows each id except the last of a batch. With batchSize 50, the 50th id
			// of each batch and the final id of the list get none.
			if (activityCount < batchSize && (i < activityChanges.size())) {
				objectIDs.append(",");
			}

			// The first row opens the derived table, wrapped in 'select * from (' on dbType 1 and
			// 3. Later rows are joined with UNION, which drops a row identical to an earlier one.
			if (activityCount == 1) {
				if ((dbType == 1) || (dbType == 3)) {
					subSelectQuery.append("select * from (select ");
				} else {
					subSelectQuery.append("select ");
				}
			} else {
				subSelectQuery.append(" union select ");
			}

			// The object id is inlined as a literal. Every literal row carries the same column
			// aliases, which line up with the UPDATE's column list.
			subSelectQuery.append(activity.getObjectID());
			subSelectQuery.append(" objectid, ");

			// Oracle converts the formatted date with TO_DATE and the pattern 'yyyy-mm-dd
			// hh24:mi:ss'; the other platforms receive the date as a quoted string.
			if (dbType == 1) {
				subSelectQuery.append("TO_DATE('");
				subSelectQuery.append(DateUtility.formatDate(activity.getStartTime()));
				subSelectQuery.append("', 'yyyy-mm-dd hh24:mi:ss') starttime, ");
				subSelectQuery.append("TO_DATE('");
				subSelectQuery.append(DateUtility.formatDate(activity.getEndTime()));
				subSelectQuery.append("', 'yyyy-mm-dd hh24:mi:ss') endtime, ");
			} else {
				subSelectQuery.append("'");
				subSelectQuery.append(DateUtility.formatDate(activity.getStartTime()));
				subSelectQuery.append("' starttime, '");
				subSelectQuery.append(DateUtility.formatDate(activity.getEndTime()));
				subSelectQuery.append("' endtime, ");
			}

			subSelectQuery.append(activity.getDuration());
			subSelectQuery.append(" duration");

			subSelectQuery.append(", ").append(activity.getInt("PCPHYS"));
			subSelectQuery.append(" ").append("PCPHYS".toLowerCase());

			subSelectQuery.append(", ").append(activity.getInt("PCTASKCOMP"));
			subSelectQuery.append(" ").append("PCTASKCOMP".toLowerCase());

			subSelectQuery.append(", ").append(activity.getInt("PCACTHRS"));
			subSelectQuery.append(" ").append("PCACTHRS".toLowerCase());

			Date earlyStart = activity.getDate("EARLYSTART");
			Date earlyFinish = activity.getDate("EARLYFINISH");
			Date lateStart = activity.getDate("LATESTART");
			Date lateFinish = activity.getDate("LATEFINISH");
			boolean critical = activity.getBoolean("CRITICAL");

			// Calculated dates may be null. formatAsSQLDate then yields a bare null, so
			// TO_DATE(null, ...) and the plain column both produce SQL NULL.
			if (dbType == 1) {
				subSelectQuery.append(", TO_DATE(").append(formatAsSQLDate(earlyStart));
				subSelectQuery.append(", 'yyyy-mm-dd hh24:mi:ss') ").append("EARLYSTART".toLowerCase());
				subSelectQuery.append(", TO_DATE(").append(formatAsSQLDate(earlyFinish));
				subSelectQuery.append(", 'yyyy-mm-dd hh24:mi:ss') ").append("EARLYFINISH".toLowerCase());
				subSelectQuery.append(", TO_DATE(").append(formatAsSQLDate(lateStart));
				subSelectQuery.append(", 'yyyy-mm-dd hh24:mi:ss') ").append("LATESTART".toLowerCase());
				subSelectQuery.append(", TO_DATE(").append(formatAsSQLDate(lateFinish));
				subSelectQuery.append(", 'yyyy-mm-dd hh24:mi:ss') ").append("LATEFINISH".toLowerCase());
			} else {
				subSelectQuery.append(", ").append(formatAsSQLDate(earlyStart));
				subSelectQuery.append(" ").append("EARLYSTART".toLowerCase());
				subSelectQuery.append(", ").append(formatAsSQLDate(earlyFinish));
				subSelectQuery.append(" ").append("EARLYFINISH".toLowerCase());
				subSelectQuery.append(", ").append(formatAsSQLDate(lateStart));
				subSelectQuery.append(" ").append("LATESTART".toLowerCase());
				subSelectQuery.append(", ").append(formatAsSQLDate(lateFinish));
				subSelectQuery.append(" ").append("LATEFINISH".toLowerCase());
			}

			// floatval is written in Double's string form; critical becomes 1 or 0.
			subSelectQuery.append(", ").append(activity.getDouble("FLOATVAL"));
			subSelectQuery.append(" ").append("FLOATVAL".toLowerCase());
			subSelectQuery.append(", ").append(critical ? 1 : 0);
			subSelectQuery.append(" ").append("CRITICAL".toLowerCase());

			// Each literal row needs a FROM clause on Oracle (dual) and on DB2 (sysibm.sysdummy1).
			// dbType 2 selects constants without one.
			if (dbType == 1) {
				subSelectQuery.append(", " + isModified + " modified from dual");
			} else if (dbType == 3) {
				subSelectQuery.append(", " + isModified + " modified from sysibm.sysdummy1");
			} else if (dbType == 2) {
				subSelectQuery.append(", " + isModified + " modified");
			}

			// For example, 120 changes with batchSize 50 send three updates, after rows 50, 100
			// and 120.
			if ((i % batchSize == 0) || (i == activityChanges.size())) {
				Statement stmt = null;

				try {
					// Closes the derived table under the alias updact.
					subSelectQuery.append(") updact ");

					if (dbType == 2) {
						subSelectQuery.append("on skdactivity.objectid = updact.objectid where skdprojectid = ");
						subSelectQuery.append(projectId);
					} else {
						// Oracle/DB2: the tuple sub-select is correlated on objectid and project.
						// The outer WHERE limits the update to this batch's ids, so no other row
						// is assigned from an empty sub-select.
						subSelectQuery.append("where updact.objectid = skdactivity.objectid and skdprojectid = ");
						subSelectQuery.append(projectId);
						subSelectQuery.append(") where skdprojectid = ");
						subSelectQuery.append(projectId);
						subSelectQuery.append(" and objectid in (");
						subSelectQuery.append(objectIDs);
						subSelectQuery.append(")");
					}

					query.append(subSelectQuery.toString());

					stmt = connection.createStatement();
					long startTime = System.currentTimeMillis();

					// dbType 2 statements are lowercased before execution, as elsewhere in this
					// class.
					String sql = dbType == 2 ? query.toString()
							.toLowerCase() : query.toString();
					int rowsUpdated = stmt.executeUpdate(sql);
					long endTime = System.currentTimeMillis();
					long timeTaken = endTime - startTime;

					if (sqlLogger.isInfoEnabled()) {
						Object[] params = { userInfo.getLoginUserName(),
								ConnUtil.getSPID(connection),
								projectId,
								timeTaken,
								rowsUpdated };
						SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
					}

					Log.debug("UPDATE: {}", new Object[] { query });
					SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
							query.toString());

					stmt.close();
					stmt = null;
					connection.commit();

					// Batch state is reset after each commit, so a failure in a later batch leaves
					// the earlier batches written.
					activityCount = 0;

					resetQueryBuffersForUpdate(query, subSelectQuery, objectIDs, dbType);
				} catch (SQLException e) {
					// A failing batch throws failedtosaveinitactivities; the outer finally still
					// frees the connection.
					throw new MXApplicationException("scheduler", "failedtosaveinitactivities", e);
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// Runs after every batch is committed; updateChildrenActivities commits each shift itself.
		for (String parentKey : parentActivitiesByKey.keySet()) {
			List<Activity> children = parentActivitiesByKey.get(parentKey);

			if ((children != null) && children.isEmpty() == false) {
				continue;
			}

			// Only keys with an empty list reach this line. Such lists are created only under the
			// own _idx of an activity with Count above zero, so this lookup finds that activity.
			Activity parentActivity = activitiesByKey.get(parentKey);
			Double timeDiff = null;
			StringBuilder workOrderNumbers = new StringBuilder();

			// The "Count" value is read again because a parent with a non-zero count can still
			// reach this point with no collected children, and only such parents are shifted. Each
			// parent supplies the timeDiff of its own descendants.
			if (parentActivity.getLong("Count") > 0) {
				workOrderNumbers.append("'" + String.valueOf(parentActivity.get("_WONUM")).replace("'", "''") + "'");
				workOrderNumbers.append(",");
				timeDiff = (Double) parentActivity.remove("_STARTTIME_DIFF");
			}

			// Children move only when their parent qualified and carried a _STARTTIME_DIFF (the
			// parent's move in hours, passed on in minutes). The trailing comma is removed to leave
			// a valid quoted IN list.
			if ((workOrderNumbers.length() > 0) && (timeDiff != null)) {
				workOrderNumbers = workOrderNumbers.deleteCharAt(workOrderNumbers.length() - 1);
				updateChildrenActivities(projectId, workOrderNumbers.toString(), (int) Math.round(timeDiff * 60), dbType, connection,
						sqlLogger, userInfo);
			}
		}
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Save the activity updates into Maximo work orders
	 * 
	 * @param projectMbo
	 *            current project
	 * @param activitySet
	 *            activities of the project (nothing is committed when it is empty)
	 * @param selectedIDs
	 *            ids separated by comma (null or empty will commit all modified activities)
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void commitChanges(MboRemote projectMbo, MboSetRemote activitySet, String selectedIDs)
			throws RemoteException, MXException {
		// count() of the passed set only decides whether anything runs. The statements themselves
		// work from SKDACTIVITY rows, not from the set's contents.
		int activityCount = activitySet.count();

		//Do not execute anything if batch is empty
		if (activityCount == 0) {
			return;
		}

		UserInfo userInfo = projectMbo.getUserInfo();
		// Reads the batch-size property into the field, as processChanges does.
		String strbatchSize = MXServer.getMXServer().getProperty("skd.commit.batchsize", userInfo);

		if (strbatchSize != null && strbatchSize.trim().length() > 0) {
			batchSize = new Integer(strbatchSize);
		}

		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		StringBuilder objectIDs = new StringBuilder();

		try {
			// Selected ids are first parsed into a plain comma list of longs. A token that is not
			// a number aborts with failedtosaveactivities before any update runs.
			if (selectedIDs != null && selectedIDs.length() != 0) {
				objectIDs.append(toNumericIdList(selectedIDs));
				executeCommitQuery(projectId, userInfo, objectIDs, connection, dbType, sqlLogger);
			} else {
				// With no selection, objectIDs stays empty, and executeCommitQuery commits every
				// row with modified = 1.
				executeCommitQuery(projectId, userInfo, objectIDs, connection, dbType, sqlLogger);
			}

			// Update the modified flag of update to reflect that the records are
			// in sync with the workorders.
			// Only the rows of this project that were committed: the selected ids when given.
			String[] ids = objectIDs.length() > 0 ? objectIDs.toString().split(",") : new String[0];
			String updateModifiedFlagSQL = "update skdactivity set modified = 0 where modified = 1 and skdprojectid = ?"
					+ (ids.length > 0 ? " and objectid in (" + String.join(",", Collections.nCopies(ids.length, "?")) + ")" : "");
			// The project id and each committed id are bound as longs. For example, ids 12,7
			// produce 'skdprojectid = ? and objectid in (?,?)' with three parameters.
			PreparedStatement stmt = connection.prepareStatement(updateModifiedFlagSQL);
			stmt.setLong(1, projectMbo.getUniqueIDValue());
			for (int i = 0; i < ids.length; i++)
				stmt.setLong(i + 2, Long.parseLong(ids[i]));

			long startTime = System.currentTimeMillis();
			int rowsUpdated = stmt.executeUpdate();
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection),
						projectId,
						timeTaken,
						rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcommit", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					updateModifiedFlagSQL);

			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveactivities", e);
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Rounds the row count up to whole pages: 101 rows at page size 50 gives (101 + 49) / 50 = 3,
	 * and 100 rows gives 2. A count of -1 (no result row) gives 0 at that page size.
	 */
	public int getPageCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly)
			throws RemoteException, MXException {
		int rowCount = getRowCount(schedule, dataSpec, parentOnly);
		return (rowCount + dataSpec.getPageSize() - 1) / dataSpec.getPageSize();
	}

	/**
	 * Counts the project's non-deleted activities joined to dataSpec's object, using the same
	 * join, deleted test and filter predicates as loadDataObjects.
	 */
	public int getRowCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly) throws RemoteException, MXException {
		// Stays -1 when the count query returns no row.
		Integer count = -1;

		MboRemote projectMbo = schedule.getProjectMbo();
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(dataSpec.getObjectName());
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();

		String skdActivityTableAlias = "A";
		String objectTableAlias = "OBJ";

		HashMap<String, SKDPropertyInfo> propertyInfoMap = scheduler.getSKDDD().getPropertyInfoMap("SKDACTIVITY",
				dataSpec.getObjectName());

		StringBuffer queryCountActivities = new StringBuffer();
		queryCountActivities.append("SELECT COUNT(*) FROM SKDACTIVITY ");
		queryCountActivities.append(skdActivityTableAlias);
		queryCountActivities.append(", ");
		queryCountActivities.append(dataSpec.getObjectName());
		queryCountActivities.append(" ");
		queryCountActivities.append(objectTableAlias);
		queryCountActivities.append(" WHERE ");
		queryCountActivities.append(objectTableAlias);
		queryCountActivities.append(objectIdColumnName);
		queryCountActivities.append(" = ");
		queryCountActivities.append(skdActivityTableAlias);
		queryCountActivities.append(".OBJECTID AND (");
		queryCountActivities.append(skdActivityTableAlias);
		queryCountActivities.append(".DELETED IS NULL OR ");
		queryCountActivities.append(skdActivityTableAlias);
		queryCountActivities.append(".DELETED <> 1) AND ");
		queryCountActivities.append(skdActivityTableAlias);
		queryCountActivities.append(".SKDPROJECTID = ");
		queryCountActivities.append(projectId);

		// The parent filter applies only without user filters, as in loadDataObjects; parentOnly
		// false counts every row.
		if (dataSpec.getFilters().isEmpty()) {
			if (parentOnly == true) {
				queryCountActivities.append(" AND ");
				queryCountActivities.append(skdActivityTableAlias);
				queryCountActivities.append(".PARENTID IS NULL");
			}
		}

		// The same filter predicates and marker order as loadDataObjects; the loop below binds
		// them in that order.
		queryCountActivities.append(addFilter(scheduler.getSKDDD(), dataSpec, skdActivityTableAlias, objectTableAlias));

		try {
			String sql =  dbType == 2 ? queryCountActivities.toString().toLowerCase() :
				queryCountActivities.toString();
			PreparedStatement stmt = connection.prepareStatement(sql);

			int parameterIndex = 1;

			for (Filter filter : dataSpec.getFilters()) {
				if (filter.getOperation().equals(Filter.Operation.IsNull))
					continue;

				String[] columnName = getDatabaseColumnName(propertyInfoMap, dataSpec.getObjectName(),
						filter.getColumn(), skdActivityTableAlias, objectTableAlias);
				if (columnName == null || columnName[1] == null)
					continue;

				// Unlike loadDataObjects, the bind type comes through the property map; a filter
				// column missing from that map falls back to the SKDACTIVITY attribute.
				SKDPropertyInfo propInfo = propertyInfoMap.get(filter.getColumn().toUpperCase());

				MboValueInfo mvi = propInfo == null ? null : mboSetInfo.getAttribute(propInfo.getAttrName());

				if (mvi == null) {
					MboSetInfo activityMboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo("SKDACTIVITY");
					mvi = activityMboSetInfo.getAttribute(filter.getColumn().toUpperCase());
				}

				DataManagerUtil.setParameterValue(parameterIndex, mvi.getTypeAsInt(), filter.toSQLValue(), stmt);
				parameterIndex++;
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryCountActivities.toString());
			}

			long startTime = System.currentTimeMillis();
			ResultSet resultSet = stmt.executeQuery();

			if (resultSet.next()) {
				// The single COUNT(*) column.
				count = resultSet.getInt(1);
			}

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryCountActivities.toString());

			resultSet.close();
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtopopulateactivities", e);
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return count;
	}
	

	/**
	 * Expanding non-summary lines of Activity table
	 * 
	 * 
	 */
	public JSONArray fetchChildren(Schedule schedule, DataSpec dataSpec, String workOrderNumber, 
			Long offsetRecord, Integer level)
			throws RemoteException, MXException {

		// Loads the children of one row for expansion. With level null, it takes rows whose
		// PARENTID equals workOrderNumber. With a level, it takes rows whose work order lies 1 to
		// level steps below ancestor workOrderNumber in the same site and org. Paging uses the
		// same numbering as loadDataObjects with a fixed page size of 9999.
		MboRemote projectMbo = schedule.getProjectMbo();

		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = this.mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(dataSpec.getObjectName());
		MXLogger sqlLogger = scheduler.getSqlLogger();
		int dbType = this.mxServer.getDBPlatform();
		String woClass = woClassMap.get(dataSpec.getObjectName());
		// Hardcoded high page size for fetching the children
		int pageSize = 9999;
		String projectId = (new Long(projectMbo.getUniqueIDValue())).toString();
		String objectIdColumnName = "." + mboSetInfo.getUniqueIDName();

		String skdActivityTableAlias = "A";
		String objectTableAlias = "OBJ";

		ActivityBuilder activityBuilder = new ActivityBuilder(this.mxServer);

		JSONArray activities = new JSONArray();

		Set<String> skdActivityColumns = new HashSet<String>();
		Set<String> objectColumns = new HashSet<String>();

		skdActivityColumns.add("ID");
		skdActivityColumns.add("NAME");
		skdActivityColumns.add("STARTTIME");
		skdActivityColumns.add("ENDTIME");
		skdActivityColumns.add("PARENTID");
		skdActivityColumns.add("OBJECTNAME");
		skdActivityColumns.add("REFOBJNAME");
		skdActivityColumns.add("OBJECTID");
		skdActivityColumns.add("DURATION");
		skdActivityColumns.add("INITIALIZED");
		skdActivityColumns.add("MODIFIED");
		skdActivityColumns.add("PCPHYS");
		skdActivityColumns.add("PCTASKCOMP");
		skdActivityColumns.add("PCACTHRS");
		skdActivityColumns.add("EARLYSTART");
		skdActivityColumns.add("EARLYFINISH");
		skdActivityColumns.add("LATESTART");
		skdActivityColumns.add("LATEFINISH");
		skdActivityColumns.add("FLOATVAL");
		skdActivityColumns.add("CRITICAL");

		if (woClassMap.keySet().contains(dataSpec.getObjectName())) {
			objectColumns.add("SCHEDSTART");
			objectColumns.add("SCHEDFINISH");
			objectColumns.add("TARGSTARTDATE");
			objectColumns.add("TARGCOMPDATE");
			objectColumns.add("ACTSTART");
			objectColumns.add("ACTFINISH");
			objectColumns.add("ESTDUR");
			objectColumns.add("DESCRIPTION");
			objectColumns.add("HISTORYFLAG");
			objectColumns.add("STATUS");
			objectColumns.add("ISTASK");
			objectColumns.add("INTERRUPTIBLE");
			objectColumns.add("WOPRIORITY");
			objectColumns.add("WOCLASS");
			objectColumns.add("WORKORDERID");
			objectColumns.add("WONUM");
		}

		HashMap<String, SKDPropertyInfo> propertyInfoMap = scheduler.getSKDDD().getPropertyInfoMap("SKDACTIVITY",
				dataSpec.getObjectName());

		Map<String, String> columnNamesMap = getDatabaseColumnNames(propertyInfoMap, dataSpec.getObjectName(),
				dataSpec.getColumns());
		objectColumns.addAll(columnNamesMap.values());

		StringBuilder querySelectActivities = new StringBuilder();

		querySelectActivities.append("SELECT * FROM (SELECT ");

		for (String columnName : skdActivityColumns) {
			querySelectActivities.append(skdActivityTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		for (String columnName : objectColumns) {
			querySelectActivities.append(objectTableAlias + '.' + columnName);
			querySelectActivities.append(", ");
		}

		// Added the count of children to each of those which have children so that
		// the load childs button is not displayed if children doesnot exist.
		querySelectActivities
				.append("(select count(*) from woancestor woan, workorder wo where woan.hierarchylevels = 1 and " +
						"woan.ancestor = ");
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum and ");
		querySelectActivities.append("wo.wonum = woan.wonum and wo.siteid = woan.siteid and ((");
		querySelectActivities.append("wo.inctasksinsched = 1 and ");
		querySelectActivities.append("wo.istask = 1) or (");
		querySelectActivities.append("wo.istask = 0))) childcount, ");

		querySelectActivities.append("(select max(hierarchylevels) from woancestor where wonum = ");
		querySelectActivities.append(objectTableAlias.toLowerCase() + ".wonum) tasklevel, ");

		// DB2 or SQL Server, and Oracle with a sort, as ROWNUM numbers the rows before they are sorted
		if (dbType == 3 || dbType == 2 || (dbType == 1 && dataSpec.hasSort())) {
			querySelectActivities.append("ROW_NUMBER() OVER(");

			if (dataSpec.hasSort()) {
				addSortingConditions(querySelectActivities, dataSpec, propertyInfoMap, skdActivityTableAlias,
						objectTableAlias, true);
			} else {
				querySelectActivities.append("ORDER BY OBJECTID");
			}

			querySelectActivities.append(") AS ROWNUMBER");
		} else if (dbType == 1) {
			querySelectActivities.append("ROWNUM ROWNUMBER");
		}

		querySelectActivities.append(" FROM SKDACTIVITY ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(", ");
		querySelectActivities.append(dataSpec.getObjectName());
		querySelectActivities.append(" ");
		querySelectActivities.append(objectTableAlias);
		
		// WOANCESTOR is joined only for the level form.
		if(level!=null){
			querySelectActivities.append(", WOANCESTOR WOAN");
		}
		
		querySelectActivities.append(" WHERE ");
		querySelectActivities.append(objectTableAlias);
		querySelectActivities.append(objectIdColumnName);
		querySelectActivities.append(" = ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".OBJECTID AND (");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED IS NULL OR ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".DELETED <> 1) AND ");
		querySelectActivities.append(skdActivityTableAlias);
		querySelectActivities.append(".SKDPROJECTID = ");
		querySelectActivities.append(projectId);
		querySelectActivities.append(" AND ");
		
		if(level!=null){
			querySelectActivities.append("WOAN.ANCESTOR = ?");
			querySelectActivities.append(" AND WOAN.WONUM = OBJ.WONUM AND ");
			querySelectActivities.append("WOAN.HIERARCHYLEVELS BETWEEN 1 AND ");
			// level is inlined as a number; level 2 takes both children and grandchildren.
			querySelectActivities.append(level);
			querySelectActivities.append(" AND WOAN.ORGID = OBJ.ORGID AND WOAN.SITEID = OBJ.SITEID");
		} else {
			querySelectActivities.append(skdActivityTableAlias);
			querySelectActivities.append(".PARENTID = ?");
		}
		
		querySelectActivities.append(addFilter(scheduler.getSKDDD(), dataSpec, skdActivityTableAlias, objectTableAlias));
		querySelectActivities.append(") ACTIVITIES");
		querySelectActivities.append(" WHERE");

		if (dbType == 1 || dbType == 2) {
			// With the fixed page size, offset 0 keeps ROWNUMBER 1 to 9999.
			Long lastRecord = offsetRecord + pageSize;
			querySelectActivities.append(" ROWNUMBER > ");
			querySelectActivities.append(offsetRecord);
			querySelectActivities.append(" AND ROWNUMBER <= ");
			querySelectActivities.append(lastRecord);
		} else if (dbType == 3) {
			querySelectActivities.append(" ROWNUMBER > ");
			querySelectActivities.append(offsetRecord);
		}

		if (dataSpec.hasSort()) {
			addSortingConditions(querySelectActivities, dataSpec, propertyInfoMap, skdActivityTableAlias,
					objectTableAlias, false);
		}

		if (dbType == 3) {
			querySelectActivities.append(" FETCH FIRST ");
			querySelectActivities.append(pageSize);
			querySelectActivities.append(" ROWS ONLY");
		}

		try {
			String sql = new SqlFormat(querySelectActivities.toString()).format();
			PreparedStatement stmt = connection.prepareStatement(sql);

			int parameterIndex = 1;

			// work order number of the parent
			stmt.setString(parameterIndex, workOrderNumber);
			// Filter markers follow the parent marker, so their indexes start at 2.
			parameterIndex++;

			for (Filter filter : dataSpec.getFilters()) {
				if (filter.getOperation().equals(Filter.Operation.IsNull))
					continue;

				String[] columnName = getDatabaseColumnName(propertyInfoMap, dataSpec.getObjectName(),
						filter.getColumn(), skdActivityTableAlias, objectTableAlias);
				if (columnName == null || columnName[1] == null)
					continue;

				MboValueInfo mvi = mboSetInfo.getAttribute(filter.getColumn().toUpperCase());

				if (mvi == null) {
					MboSetInfo activityMboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo("SKDACTIVITY");
					mvi = activityMboSetInfo.getAttribute(filter.getColumn().toUpperCase());
				}

				DataManagerUtil.setParameterValue(parameterIndex, mvi.getTypeAsInt(), filter.toSQLValue(), stmt);
				parameterIndex++;
			}

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(sql);
			}

			long startTime = System.currentTimeMillis();
			ResultSet resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				Activity activity = activityBuilder.build(projectMbo, schedule, resultSet, columnNamesMap, dbType);

				activity.put("_WOCLASS", woClass);
				activities.add(activity);

				// Each child is also added to the paging manager cache, which loadDataObjects does
				// not do.
				schedule.getPagingManager().addToCache(activity);
			}

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, sql);

			if (Log.isDebug())
				Log.debug("fetchChildren: SQL: {}", new Object[] { sql });

			resultSet.close();
			stmt.close();
			stmt = null;
			connection.commit();

			//Save on the database the activities initialized
			activityBuilder.saveInitializedActivityChanges(userInfo, projectMbo, activities);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtoinitactivity", e);
		} finally {
			if (dbManager != null && connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return activities;
	}

	/**
	 * Execute commit query
	 * 
	 * @param projectId
	 *            current project ID
	 * @param userInfo
	 *            psdi user
	 * @param objectIDs
	 *            ids separated by comma
	 * @param connection
	 *            DB connection used
	 * @param dbType
	 *            db server type
	 * @param sqlLogger
	 *            sql logger
	 * @throws MXApplicationException
	 */
	protected void executeCommitQuery(String projectId, UserInfo userInfo, StringBuilder objectIDs,
			Connection connection, int dbType, MXLogger sqlLogger) throws MXApplicationException {
		// Copies starttime, endtime, duration and the three percentages from this project's
		// SKDACTIVITY rows into the matching work orders. It uses the listed objectIDs, or the
		// rows with modified = 1 when objectIDs is empty or null. The statement excludes work
		// orders with status CLOSE, CAN or COMP. It runs on the caller's connection and is
		// committed here, and the caller clears the modified flag afterwards.
		StringBuilder queryBufUpdate = new StringBuilder();

		// By selecting the workorders which are not closed or complete this section commits the plan.
		// The records which are in closed or complete will not be changed.

		// SQL Server
		if (dbType == 2) {
			queryBufUpdate.append("update workorder set schedstart = ");
			queryBufUpdate.append("skdactivity.starttime, schedfinish = ");
			queryBufUpdate.append("skdactivity.endtime, estdur = ");
			queryBufUpdate.append("skdactivity.duration, ");
			queryBufUpdate.append("pcphys = skdactivity.pcphys, ");
			queryBufUpdate.append("pctaskcomp = skdactivity.pctaskcomp, ");
			queryBufUpdate.append("pcacthrs = skdactivity.pcacthrs ");
			queryBufUpdate.append("from workorder inner join ");
			queryBufUpdate.append("skdactivity on skdactivity.objectid = ");
			queryBufUpdate.append("workorder.workorderid  ");
			queryBufUpdate.append("where skdprojectid = ");
			queryBufUpdate.append(projectId);

			// With ids, both the activity rows and the work orders are restricted to them; without
			// ids, only modified activity rows drive the update.
			if (objectIDs != null && objectIDs.length() > 0) {
				queryBufUpdate.append(" and objectid in (");
				queryBufUpdate.append(objectIDs);
				queryBufUpdate.append(")");

				queryBufUpdate.append(" and workorderid in (");
				queryBufUpdate.append(objectIDs);
				queryBufUpdate.append(")");
			} else {
				queryBufUpdate.append("  and skdactivity.modified=1 ");
			}

			queryBufUpdate.append(" and workorder.status not in ('CLOSE', 'CAN', 'COMP')");
		}
		// Oracle or DB2
		else {
			// Oracle/DB2: a correlated tuple sub-select supplies the values. The outer WHERE
			// repeats the id or modified selection, so work orders without a matching activity row
			// are not assigned nulls.
			queryBufUpdate.append("update workorder ");
			queryBufUpdate
					.append("set (schedstart, schedfinish, estdur, pcphys, pctaskcomp, pcacthrs) = " +
							"(select starttime, endtime, duration, pcphys, pctaskcomp, pcacthrs from ");
			queryBufUpdate.append("skdactivity where workorder.workorderid = skdactivity.objectid ");

			if (objectIDs != null && objectIDs.length() > 0) {
				queryBufUpdate.append("and objectid in (");
				queryBufUpdate.append(objectIDs);
				queryBufUpdate.append(") ");
			}

			queryBufUpdate.append(" and skdprojectid = ");
			queryBufUpdate.append(projectId);

			if (objectIDs != null && objectIDs.length() > 0) {
				queryBufUpdate.append(") ");
			} else {
				queryBufUpdate.append("  and skdactivity.modified=1) ");
			}

			queryBufUpdate.append(" where ");
			queryBufUpdate.append("workorderid in (");

			// Without ids, the outer list is a sub-select of the project's objectids whose rows
			// have modified = 1.
			if (objectIDs != null && objectIDs.length() > 0) {
				queryBufUpdate.append(objectIDs);
			} else {
				queryBufUpdate.append(" select objectid from  skdactivity where skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append("  and modified=1 ");
			}

			queryBufUpdate.append(") and status not in ('CLOSE', 'CAN', 'COMP')");
		}

		Statement stmt = null;

		try {
			stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();
			String sql = dbType == 2 ? queryBufUpdate.toString()
					.toLowerCase() : queryBufUpdate.toString();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection),
						projectId,
						timeTaken,
						rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					queryBufUpdate.toString());

			stmt.close();
			stmt = null;
			// Committed here, before the caller resets the modified flag in a separate statement
			// and commit.
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtosaveactivities", e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the where clause that selects the project's work orders of one object. The object
	 * set's complete where clause is ANDed with getDefaultRestriction, and that is ANDed with the
	 * OR of the object's queries from queryMap. With no queries the result contains (1=2), so the
	 * caller selects nothing. The text is formatted through SqlFormat against the object's set
	 * before it is returned.
	 */
	protected String getCompleteQueryWhere(MboRemote projectMbo, UserInfo userInfo, String objectName,
			Map<String, ArrayList<String>> queryMap) throws MXException, RemoteException {
		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);

		// A fresh MboSet for the user supplies the object's complete where clause.
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = getDefaultRestriction(projectMbo, objectName);
		String allWosAccessWhere = "";
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();

		// For example, a set clause A and a restriction R give (A) and (R); an empty set clause
		// leaves R alone.
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;

			if (defaultRestrictionWhere.length() > 0) {
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		} else {
			allWosAccessWhere = defaultRestrictionWhere;
		}

		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();

		// A missing entry for the object counts as zero queries.
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = 0;

		if (queries != null) {
			queriesListSize = queries.size();
		}

		if (allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}

		if ((tmpAccessBuf.length() == 0) && (queriesListSize == 0)) {
			// This condition makes sure that no rows are pulled into SKDACTIVITY
			// when no access and no actual queries are in place.
			tmpAccessBuf.append(" (1=2) ");
		} else {
			// Queries are each wrapped and joined with OR: q1 and q2 give (q1) or (q2).
			for (int i = 0; i < queriesListSize; i++) {
				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}

				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}

			if (tmpQueryBuf.length() == 0) {
				// This condition makes sure that no rows are pulled into SKDACTIVITY
				// when access is in place but there are no actual queries.
				if (tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				} else {
					tmpAccessBuf.append(" (1=2) ");
				}
			} else {
				// Final shape: ((A) and (R)) and ( (q1) or (q2) ).
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}

		// SqlFormat formats the clause with the set's info and the set itself before it is spliced
		// into the caller's SQL.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));

		return tmpAccessBuf.toString();
	}

	/**
	 * Returns ((woclass in (...)) and ( historyflag = 0) ), plus a schedule-window test when the
	 * project's DATERESTRICT is set and both project dates exist. Any failure while reading the
	 * project becomes a SchedulerException.
	 */
	protected String getDefaultRestriction(MboRemote projectMbo, String objectName) throws SchedulerException {
		StringBuffer buf = new StringBuffer();
		String statusRestriction = getDefaultStatusRestriction();
		String woClassRestriction = getWOClassRestriction(objectName);

		buf.append("(");
		buf.append(woClassRestriction);
		buf.append(" and ");
		buf.append(statusRestriction);

		try {
			// The date test is added only when DATERESTRICT is true and getStartEndDateRestriction
			// returned a clause.
			boolean daterestrict = projectMbo.getBoolean("DATERESTRICT");
			String startEndDateRestriction = getStartEndDateRestriction(projectMbo);

			if (startEndDateRestriction != null && daterestrict) {
				buf.append(" and ");
				buf.append(startEndDateRestriction);
			}
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}

		buf.append(")");

		return buf.toString();
	}

	/**
	 * The status restriction is only the historyflag test. It is used inside getDefaultRestriction
	 * and directly in populateDataObjects' insert.
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();

		try {
			restrictionBuf.append(" ( historyflag = 0) ");

			return restrictionBuf.toString();
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * Returns (woclass in (list)) built from the external synonyms of the object's internal class.
	 */
	protected String getWOClassRestriction(String objectName) throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();

		try {
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			// An object name that is not a key of woClassMap passes null to toExternalList; any
			// exception from it is wrapped in SchedulerException.
			String woClassInternal = woClassMap.get(objectName);
			String woClassList = translate.toExternalList("WOCLASS", woClassInternal);

			restrictionBuf.append("(");
			restrictionBuf.append("woclass in (");
			restrictionBuf.append(woClassList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");

			return restrictionBuf.toString();
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * Returns a clause that keeps rows whose scheduled or target window touches the project's
	 * STARTDATEACM to ENDDATEACM range. Returns null when either date is missing.
	 */
	protected String getStartEndDateRestriction(MboRemote projectMbo) throws SchedulerException {
		String startEndQuery = null;

		try {
			Date startdate = projectMbo.getDate("STARTDATEACM");
			Date enddate = projectMbo.getDate("ENDDATEACM");

			if ((startdate != null) && (enddate != null)) {
				// A start counts when inside [start, end) and a finish when inside (start, end].
				// For example, with a range of day 1 to day 10, a schedstart on day 1 or a
				// schedfinish on day 10 qualifies, but a schedstart on day 10 does not.
				String schedStartFinishNotnullSql = "( (schedstart>= :1 and schedstart<:2 ) "
						+ " or (schedfinish> :1 and schedfinish<=:2 ))";
				String targStartCompNotnullSql = "( (targstartdate>= :1 and targstartdate<:2 ) "
						+ " or (targcompdate> :1 and targcompdate<=:2 ))";

				String startEndSql = "( " + schedStartFinishNotnullSql + "or" + targStartCompNotnullSql + ")";

				// SqlFormat fills each :1 with the project start and each :2 with the project end.
				SqlFormat sqf = new SqlFormat(startEndSql);
				sqf.setDate(1, startdate);
				sqf.setDate(2, enddate);
				startEndQuery = sqf.format();
			}

			return startEndQuery;
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * update children activities from parent activity drop
	 * 
	 * @param projectId
	 *            project Id
	 * @param workOrderNumbers
	 *            quoted work order numbers of the parents separated by comma
	 * @param timeDiff
	 *            time difference in minutes
	 * @param dbType
	 *            DB server type
	 * @param connection
	 *            DB connection used
	 * @param sqlLogger
	 *            sql logger
	 * @param userInfo
	 *            psdi user
	 * @throws MXException
	 */
	protected void updateChildrenActivities(String projectId, String workOrderNumbers, Integer timeDiff, int dbType,
			Connection connection, MXLogger sqlLogger, UserInfo userInfo) throws MXException {
		// Shifts starttime and endtime by timeDiff minutes for every SKDACTIVITY row in the
		// project whose work order lies one or more levels below any listed parent wonum, and sets
		// modified = 1 on those rows. workOrderNumbers is spliced in as a ready quoted list, with
		// embedded quotes already doubled by processChanges. The statement is committed on the
		// caller's connection.
		StringBuilder query = new StringBuilder();

		query.append("update skdactivity set ");

		if (dbType == 2) {
			query.append("starttime = updact.starttime, endtime = updact.endtime, modified = 1 ");
			query.append("from skdactivity inner join ");
		} else {
			query.append("(objectid, starttime, endtime, modified) = ");
		}

		// Oracle and DB2 wrap the sub-select in 'select * from (...) updact' and correlate it
		// inside; dbType 2 joins it as updact.
		if ((dbType == 1) || (dbType == 3)) {
			query.append("(select * from (select ");
		} else {
			query.append("(select ");
		}

		// SQL Server
		if (dbType == 2) {
			// dbType 2 moves both dates with dateadd in minutes; for example, 90 adds an hour and
			// a half.
			query.append("objectid, ");
			//add the time difference, in minutes
			query.append("dateadd(MINUTE, " + timeDiff + ", starttime) starttime, ");
			query.append("dateadd(MINUTE, " + timeDiff + ", endtime) endtime");
		}

		// DB2
		if (dbType == 3) {
			//add the time difference, in minutes
			query.append("objectid, starttime + " + timeDiff + " minutes, endtime + " + timeDiff + " minutes");
		} else if (dbType == 1) {  //add the time difference, in days
			// Oracle adds a fraction of a day: 90 minutes becomes 90/1440 = 0.0625 days.
			query.append("objectid, starttime + " + timeDiff + "/1440, endtime + " + timeDiff + "/1440");
		}

		// DB2 or Oracle
		if ((dbType == 1) || (dbType == 3)) {
			query.append(", 1 modified");
		}

		query.append(" from skdactivity, workorder ");
		query.append("where skdactivity.objectid = workorder.workorderid and skdactivity.skdprojectid = ");
		query.append(projectId);

		// Descendants at any depth are found through woancestor rows with hierarchylevels > 0.
		query.append(" and wonum in (select wonum from woancestor where hierarchylevels > 0 and ancestor in (");
		query.append(workOrderNumbers);
		query.append("))) updact ");

		if (dbType == 2) {
			query.append("on skdactivity.objectid = updact.objectid where ");
		} else {
			query.append("where updact.objectid = skdactivity.objectid and ");
		}

		query.append("skdactivity.skdprojectid = ");
		query.append(projectId);

		// DB2 or Oracle
		if ((dbType == 1) || (dbType == 3)) {
			// The outer WHERE limits the tuple update to the descendant rows, so rows outside that
			// set are not assigned from an empty sub-select.
			query.append(") where skdprojectid = ");
			query.append(projectId);
			query.append(" and objectid in (select workorderid from workorder, woancestor where " +
					"workorder.orgid = woancestor.orgid ");
			query.append("and workorder.wonum = woancestor.wonum and hierarchylevels > 0 and ancestor in (");
			query.append(workOrderNumbers);
			query.append("))");
		}

		Statement stmt = null;

		try {
			String sql = dbType == 2 ? query.toString()
					.toLowerCase() : query.toString();
			stmt = connection.createStatement();
			long startTime = System.currentTimeMillis();
			int rowsUpdated = stmt.executeUpdate(sql);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection),
						projectId,
						timeTaken,
						rowsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken,
					query.toString());

			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtosaveactivities", e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// gets the database column name for a given field name.
	// field name could be a attribute of MBO or property defined in SKD.properties
	// when field name is in SKD.propertes file, its corresponding attribute in the
	// actual MBO is find out and attribute's database column is returned
	private String[] getDatabaseColumnName(HashMap<String, SKDPropertyInfo> propertyInfoMap, String objectName,
			String fieldName, String schedulerTableAlias, String objectTableAlias) {

		// Resolves a field to {table alias, column}. It first maps the field through the property
		// map to an attribute of the object, skipping attribute names that contain a dot. When
		// schedulerTableAlias is given, it then tries the field as a persistent SKDACTIVITY
		// attribute. Returns null when neither resolves.
		MboSetInfo mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo(objectName);
		MboValueInfo mboValueInfo = null;

		// first check whether the field name defined in SKD.properties files. If yes find
		// out the actual attribute name and then find out the database column name
		SKDPropertyInfo propInfo = propertyInfoMap.get(fieldName);

		if (propInfo != null && !StringUtility.isEmpty(propInfo.getAttrName()) && !propInfo.getAttrName().contains(".")) {
			mboValueInfo = mboSetInfo.getAttribute(propInfo.getAttrName());
		}

		String[] columnName = null;

		// When the object attribute resolves, the SKDACTIVITY lookup below is skipped, so the
		// object column takes precedence.
		if (mboValueInfo != null) {
			columnName = new String[2];
			columnName[0] = objectTableAlias;
			columnName[1] = mboValueInfo.getEntityColumnName();
		}

		// try with SKDACTIVITY object if column name not found using
		// supplied object name
		if (schedulerTableAlias != null && columnName == null) {
			mboSetInfo = this.mxServer.getMaximoDD().getMboSetInfo("SKDACTIVITY");
			mboValueInfo = mboSetInfo.getAttribute(fieldName.toUpperCase());

			// Non-persistent SKDACTIVITY attributes have no column, so they stay unresolved and a
			// filter or sort on them is dropped.
			if (mboValueInfo != null && mboValueInfo.isPersistent() == true) {
				columnName = new String[2];
				columnName[0] = schedulerTableAlias;
				columnName[1] = mboValueInfo.getEntityColumnName();
			}
		}

		return columnName;
	}

	private Map<String, String> getDatabaseColumnNames(HashMap<String, SKDPropertyInfo> propertyInfoMap,
			String objectName, List<String> fieldNames) {

		// Passing null aliases skips the SKDACTIVITY fallback, so only fields mapped to the
		// object's own attributes are selected as extra OBJ columns.
		Map<String, String> columnNames = new HashMap<String, String>(fieldNames.size());

		for (String fieldName : fieldNames) {
			String[] columnName = getDatabaseColumnName(propertyInfoMap, objectName, fieldName, null, null);

			if (columnName != null && columnName[1] != null) {
				columnNames.put(fieldName, columnName[1]);
			}
		}

		return columnNames;
	}

	// since we allow multiple filters, the filter condition to be applied to SQL
	// has to be dynamically constructed, as how many filters there are depends on
	// the user and is only known at that time
	private String addFilter(SKDDD skdDD, DataSpec dataSpec, String schedulerTableAlias, String objectTableAlias) {
		// For each resolvable filter, appends ' AND ' + column + operand + '?', wrapping the
		// column in lower() for the begins, ends and contains operations. IsNull gets no marker.
		// Unresolved filters are skipped, and the callers' bind loops skip the same filters, which
		// keeps marker and value positions aligned.
		HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY",
				dataSpec.getObjectName());

		StringBuilder filterSql = new StringBuilder();

		for (Filter filter : dataSpec.getFilters()) {
			String[] columnName = getDatabaseColumnName(propertyInfoMap, dataSpec.getObjectName(),
					filter.getColumn(), schedulerTableAlias, objectTableAlias);

			if (columnName != null && columnName[1] != null) {
				filterSql.append(" AND ");
				// Only the column is lowercased; the comparison is case-insensitive only when the
				// value from filter.toSQLValue() is lowercase too.
				if (filter.getOperation() == Filter.Operation.BeginsWith
						|| filter.getOperation() == Filter.Operation.DoesNotBeginWith
						|| filter.getOperation() == Filter.Operation.EndsWith
						|| filter.getOperation() == Filter.Operation.DoesNotEndWith
						|| filter.getOperation() == Filter.Operation.Contains
						|| filter.getOperation() == Filter.Operation.DoesNotContain)
				{
					filterSql.append("lower(" + columnName[0] + '.' + columnName[1] + ")");
				} else {
					filterSql.append(columnName[0] + '.' + columnName[1]);
				}

				// toSQLOperand supplies the operator text that goes between the column and the
				// marker.
				filterSql.append(filter.toSQLOperand());
				if (!filter.getOperation().equals(Filter.Operation.IsNull))
					filterSql.append("?");
			}
		}

		return filterSql.toString();
	}

	// clears the buffers used to construct the sql for update activity
	// so that they are ready to use for the next update
	private void resetQueryBuffersForUpdate(StringBuilder query, StringBuilder subSelectQuery, StringBuilder objectIDs,
			int dbType) {

		// The UPDATE prefix is rewritten for every batch, because query also receives the previous
		// batch's literal rows.
		query.delete(0, query.length());
		subSelectQuery.delete(0, subSelectQuery.length());
		objectIDs.delete(0, objectIDs.length());

		query.append("update skdactivity set ");

		if (dbType == 2) {
			query.append("starttime = updact.starttime, endtime = updact.endtime, " +
					"duration = updact.duration, pcphys = updact.pcphys, ");
			query.append("pctaskcomp = updact.pctaskcomp, pcacthrs = updact.pcacthrs, earlystart = updact.earlystart, ");
			query.append("earlyfinish = updact.earlyfinish, latestart = updact.latestart, latefinish = updact.latefinish, ");
			query.append("floatval = updact.floatval, critical = updact.critical, modified = updact.modified ");
			query.append("from skdactivity inner join (");
		} else {
			// This tuple order must match the column order of the literal rows in processChanges:
			// objectid, the two dates, duration, three percentages, four calculated dates,
			// floatval, critical, modified.
			query.append(
					"(objectid, starttime, endtime, duration, pcphys, pctaskcomp, pcacthrs, earlystart, ");
			query.append("earlyfinish, latestart, latefinish, floatval, critical, modified) = (");
		}
	}

	// qualified prefixes each column with its table alias, for the window of the inner select where
	// a column such as PCPHYS is in both tables
	private void addSortingConditions(StringBuilder query, DataSpec dataSpec,
			HashMap<String, SKDPropertyInfo> propertyInfoMap, String skdActivityTableAlias,
			String objectTableAlias, boolean qualified) {

		query.append(" ORDER BY ");
		// The separator goes before every resolved sort column but the first, so unresolved
		// columns are skipped without leaving a stray comma; with none resolved the rows go by
		// OBJECTID, as without a sort.
		int sortIndex = 0;

		for (Sort sort : dataSpec.getSorts()) {
			String[] columnName = getDatabaseColumnName(propertyInfoMap, dataSpec.getObjectName(),
					sort.getColumn(), skdActivityTableAlias, objectTableAlias);

			if (columnName != null && columnName[1] != null) {
				if (sortIndex++ > 0)
					query.append(", ");

				// qualified is true inside OVER() and false for the outer sort of the wrapped
				// query.
				query.append(qualified ? columnName[0] + '.' + columnName[1] : columnName[1]);
				query.append(" ");
				query.append(sort.getOrder().getValue());
			}
		}

		if (sortIndex == 0)
			query.append("OBJECTID");
	}

	/**
	 * Normalises a comma list of ids to longs with no spaces, so ' 12, 7' becomes '12,7'. Empty
	 * tokens are kept by split with -1, so '12,,7' or a trailing comma throws
	 * failedtosaveactivities.
	 */
	private String toNumericIdList(String ids) throws MXApplicationException {
		StringBuilder idList = new StringBuilder();

		for (String token : ids.split(",", -1)) {
			try {
				long id = Long.parseLong(token.trim());

				if (idList.length() > 0) {
					idList.append(",");
				}

				idList.append(id);
			} catch (NumberFormatException e) {
				throw new MXApplicationException("scheduler", "failedtosaveactivities", e);
			}
		}

		return idList.toString();
	}

	/**
	 * Returns a quoted DateUtility date, or the bare word null so the column is set to SQL NULL.
	 */
	private String formatAsSQLDate(Date date) {
		if (date == null)
			return "null";
		else
			return "'" + DateUtility.formatDate(date) + "'";
	}
}
