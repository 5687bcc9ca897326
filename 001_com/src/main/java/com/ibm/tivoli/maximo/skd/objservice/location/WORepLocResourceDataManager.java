/*
 * Builds and maintains the SKDRESOURCE rows of a scheduling project whose USEWITH is RLCAPACITY,
 * and fills in per-resource data when the scheduler loads each resource. populateResources builds
 * SQL text from the user's LOCATIONS access where clause, the repair facility restriction, the
 * project's location queries and the activity criteria. It then runs four statements on one
 * connection in a fixed order, committing after each: refresh changed rows, insert the
 * project-level unassigned resource, insert qualifying locations and their parents, and optionally
 * delete rows that no longer qualify. loadResource sets name, shift and calendar properties and
 * attaches a primary-to-secondary activity map. setSecondaryLoc builds that map and caches it in
 * the DataManagerThreadLocalMapProvider map under the two cache keys, so later calls skip the
 * query while the loaded flag is set. resourceRecordCount counts the locations that pass the
 * access, facility and criteria filters but are not yet resources.
 */
package com.ibm.tivoli.maximo.skd.objservice.location;

import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.AbstractResourceDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * This class manages the resources for the LOCATIONS object of repair location
 * capacity projects. It populates the resources into the SKDRESOURCE table
 * based on the LOCATIONS, LOCOPER and LOCHIERARCHY objects.
 * 
 */
public class WORepLocResourceDataManager extends AbstractResourceDataManager {

	/**
	 * Key in the thread-local data-manager map for the flag that setSecondaryLoc sets to TRUE
	 * after storing its activity map; while it is TRUE, setSecondaryLoc returns at once without
	 * opening a connection or querying.
	 */
	public static final String CACHEKEY_RESOURCESECONDARYDATA_LOADED = "WORepLocResourceDataManager-SecondaryDataLoaded";
	/**
	 * Key for the HashMap from a primary activity id to the list of secondary activity ids of the
	 * same work order; setSecondaryLoc stores it and loadResource reads it back and attaches it to
	 * resources.
	 */
	public static final String CACHEKEY_RESOURCESECONDARYDATA = "WORepLocResourceDataManager-SecondaryData";

	/**
	 * Returns true only when the project's USEWITH equals RLCAPACITY exactly (case-sensitive). Any
	 * exception while reading the project also yields false, and populateResources, loadResource
	 * and resourceRecordCount all check this first and then do nothing, returning 0 in the count's
	 * case.
	 */
	public boolean populate() {
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith == null || !useWith.equals("RLCAPACITY")) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * This methods populates the records to SKDRESOURCE temporary table based
	 * on LOCATIONS, LOCOPER and LOCHIERARCHY values associated with the
	 * project's organization and repair facility
	 * 
	 * @param queries
	 *            - It holds the list of criteria associate with activity
	 * @throws SchedulerException
	 *             - handled exceptions and propagate them to the caller.
	 *             Callers needs to manage the exceptions
	 */
	public void populateResources(ArrayList<String> queries)
			throws SchedulerException {

		// Projects not used for repair location capacity leave SKDRESOURCE untouched.
		if (populate() == false) {
			return;
		}

		UserInfo userInfo = getUserInfo();

		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;

		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			// When true, the delete step at the end is skipped, so location resources that no
			// longer qualify stay in the table.
			boolean preserveSkdData = getProjectMbo().getBoolean(
					"preserveskddata");
			// if preserveSkdData is true then do not delete existing SKDRESOURCE
			// records not belonging to recently assigned activities.

			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			// Every statement below shares this connection and is committed on its own. A failure
			// in a later step therefore leaves earlier steps in place, and the rollback in the
			// catch only undoes the step that failed. The finally block frees the connection by
			// the user's connection key.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// Used only in the unassigned-work insert; the location insert and delete below write
			// their concatenation operators directly in each platform branch.
			String STRING_CONCATENATION_CHAR = "||";

			// DB platform 2 concatenates strings with '+'
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			MboSetRemote msrLocations = mxServer.getMboSet("LOCATIONS", userInfo);
			// The complete where clause of a LOCATIONS set opened for this user. It is wrapped in
			// parentheses and followed by "and" so the repair facility restriction appended next
			// continues the same condition.
			String allLocationsAccessWhere = msrLocations.getCompleteWhere();
			String skdOrgid = getProjectMbo().getString("orgid");
			StringBuilder tmpAccessBuf = new StringBuilder();
			StringBuilder tmpQueryBuf = new StringBuilder();
			// With an empty access clause the buffer starts straight with the repair facility
			// restriction. That restriction always contains at least isrepairfacility=1, so
			// tmpAccessBuf is never empty afterwards, which is why the delete statement appends it
			// without a length check.
			if (allLocationsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allLocationsAccessWhere);
				tmpAccessBuf.append(") ");
				tmpAccessBuf.append(" and ");
			}
			

			// queries must be non-null. A null list fails here, and the failure surfaces as the
			// failedtopopulateresources SchedulerException.
			int locationsQueriesListSize = queries.size();

			// Add the Repair Facility restriction
			tmpAccessBuf.append(getRepairFacilityRestriction());

			// Add the Scheduler Location Query restriction
			String locQuery = getRepLocQuery(getProjectMbo());
			// getRepLocQuery returns "1=1", an OR of the project's saved where clauses, or an
			// empty string. Only a non-blank result is added, in parentheses, e.g. " and ((a) or
			// (b))".
			if (locQuery.trim().length() > 0) {
				tmpAccessBuf.append(" and (");
				tmpAccessBuf.append(locQuery);
				tmpAccessBuf.append(")");
			}

			// ORs the activity criteria together: ["x", "y"] becomes "(x) or (y)". An empty list
			// leaves tmpQueryBuf empty, and the criteria clause is then left out of the insert and
			// delete statements.
			for (int i = 0; i < locationsQueriesListSize; i++) {

				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}

			// The SqlFormat-formatted text replaces the buffer, and this formatted form is what
			// the insert and delete statements embed.
			tmpQueryBuf = new StringBuilder(new SqlFormat(
					tmpQueryBuf.toString()).format());

			// Project-level resource that holds the unassigned work
			StringBuilder unassignBufCreate = new StringBuilder();
			// Inserts a single project-level resource. Its id is 'LOCATIONS_' joined to the
			// project org, so org O1 gives LOCATIONS_O1. It has a null parentid, the project id as
			// objectid and SKDPROJECT as refobjname. The not-in guard makes a rerun insert nothing
			// once that row exists.
			unassignBufCreate
					.append("insert into skdresource (id, parentid,initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");

			unassignBufCreate.append("select ");
			// The org id is escaped with SqlFormat.getSQLString and written as a quoted literal,
			// so the concatenation happens inside the database.
			unassignBufCreate.append("'LOCATIONS_'" + STRING_CONCATENATION_CHAR + "'"
					+ SqlFormat.getSQLString(skdOrgid) + "', null,");
			
			unassignBufCreate.append("0, description, " + projectId
					+ ", skdprojectid, 'LOCATIONS', 'SKDPROJECT', rowstamp ");
			unassignBufCreate.append(" from skdproject where  skdprojectid="
					+ projectId);
			unassignBufCreate
					.append(" and skdprojectid not in (select objectid from skdresource where skdprojectid = ");
			unassignBufCreate.append(projectId);
			unassignBufCreate
					.append(" and objectname = 'LOCATIONS' and refobjname = 'SKDPROJECT')  ");
			

			// Locations working the project's shifts, plus their parents
			StringBuffer queryBufCreate = new StringBuffer();
			// First branch: locations whose LOCOPER calendar and shift match the project's
			// calendar and one of its project shifts. The id is location_site_org, e.g. BR100 at
			// site S1 in org O1 gives BR100_S1_O1. The parentid is built the same way from the
			// LOCHIERARCHY parent, or is null at the top of the hierarchy.
			if (dbType == 2) {

				queryBufCreate
						.append("insert into skdresource (id, parentid, initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("select (");
				queryBufCreate
						.append(" l.location + '_' + l.siteid +'_' + l.orgid), ");
				queryBufCreate.append("( case when a.parent is null then null else  ");
				queryBufCreate.append("(");
				queryBufCreate.append("a.parent + '_' + a.siteid +'_' + a.orgid) end), ");
				queryBufCreate.append(" 0, l.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate
						.append(" , l.locationsid , 'LOCATIONS', 'LOCATIONS', l.rowstamp   ");
				queryBufCreate
						.append("from  skdproject d, skdprojectshifts e, locations l, locoper lo, lochierarchy a ");

			} else {

				queryBufCreate.append("insert into skdresource (id, parentid,initialized, name, skdprojectid, objectid, objectname, refobjname, objrowstamp) ");
				queryBufCreate.append("select ");
				queryBufCreate.append("l.location || '_' || l.siteid|| '_' || l.orgid as id,");
				queryBufCreate.append(" case when a.parent is null then null else  ");
				queryBufCreate.append("(");
				queryBufCreate.append(" a.parent || '_' ||a.siteid ||'_' || a.orgid) end parentid, ");
				queryBufCreate.append("0, l.description as name, "
				        + projectId
				        + ",locationsid as objectid,'LOCATIONS', 'LOCATIONS', l.rowstamp as objrowstamp ");
				queryBufCreate
						.append(" from  skdproject d, skdprojectshifts e, locations l, locoper lo, lochierarchy a ");

			}

			queryBufCreate
					.append("where d.skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate
			        .append(" and a.location=l.location  and a.siteid=l.siteid ");
			queryBufCreate
					.append(" and d.orgid = l.orgid  ");
			queryBufCreate
					.append(" and l.orgid = e.orgid and l.location=lo.location and l.siteid=lo.siteid  ");
			queryBufCreate
					.append(" and lo.calnum = d.calnum and  d.name = e.name and lo.shiftnum = e.shiftnum ");
			queryBufCreate.append(" and ");

			// This correlated subquery carries the access, facility, location-query and criteria
			// filters as unqualified column names. They therefore resolve against this inner
			// LOCATIONS row, which is tied to the outer row by location and org.
			queryBufCreate
					.append(" l.location  in ( select location from locations where orgid = l.orgid and location = l.location  ");

			if (tmpAccessBuf.length() > 0) {

				queryBufCreate.append(" and ");
				queryBufCreate.append(tmpAccessBuf);
			}

			if (queries != null && queries.size() > 0) {

				queryBufCreate.append(" and ");
				queryBufCreate.append("(");
				queryBufCreate.append(tmpQueryBuf);
				queryBufCreate.append(" )");
			}

			// Closes the "l.location in (" subquery opened above, after any criteria clause.
			queryBufCreate.append(" )");
			// Skips locations that already have a LOCATIONS resource in this project, so rerunning
			// the insert adds only new ones.
			queryBufCreate
					.append(" and l.locationsid not in (select objectid from skdresource where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate
					.append(" and objectname = 'LOCATIONS' and refobjname = 'LOCATIONS')  ");

			// Second branch: the hierarchy parents of every location that matches the project's
			// shifts. Parents are not filtered by access, facility or criteria, so the parentid
			// written by the first branch can point at a row that exists. UNION drops rows
			// identical to ones from the first branch.
			if (dbType == 2) {

				queryBufCreate.append("union select (");
				queryBufCreate
						.append(" l.location + '_' + l.siteid + '_' + l.orgid), ");
				queryBufCreate.append("(case when a.parent is null then null else  ");
				queryBufCreate.append("(");
				queryBufCreate.append("a.parent + '_' + a.siteid + '_' + a.orgid) end), ");
				queryBufCreate
						.append(" 0, l.description, ");
				queryBufCreate.append(projectId);
				queryBufCreate
						.append(", l.locationsid , 'LOCATIONS', 'LOCATIONS', l.rowstamp ");
				queryBufCreate
						.append("from locations l, lochierarchy a ");

			} else {

				queryBufCreate.append("union select ");
				queryBufCreate.append("l.location || '_' || l.siteid || '_' || l.orgid as id,");
				queryBufCreate.append(" case when a.parent is null then null else ");
				queryBufCreate.append("(");
				queryBufCreate.append(" a.parent || '_' || a.siteid || '_' || a.orgid) end parentid, ");
				queryBufCreate.append("0, l.description as name, "
				        + projectId
				        + ", locationsid as objectid,'LOCATIONS', 'LOCATIONS', l.rowstamp as objrowstamp ");
				queryBufCreate
						.append("from locations l, lochierarchy a ");

			}

			queryBufCreate
					.append("where a.location=l.location and a.siteid=l.siteid and l.location in (");
			queryBufCreate
					.append("select distinct a.parent from skdproject d, skdprojectshifts e, locations l, locoper lo, lochierarchy a where d.skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate
					.append(" and a.location = l.location and a.siteid = l.siteid and d.orgid = l.orgid and l.orgid = e.orgid and l.location = lo.location");
			queryBufCreate
					.append(" and l.siteid = lo.siteid and lo.calnum = d.calnum and d.name = e.name and lo.shiftnum = e.shiftnum)");
			// This existence check on parents is limited to the current project, so a parent
			// already held as a resource by this project is not inserted again.
			queryBufCreate
					.append(" and l.locationsid not in (select objectid from skdresource where skdprojectid = " + projectId + " and objectname = 'LOCATIONS' and refobjname = 'LOCATIONS')");

			// Refresh name and rowstamp of unmodified resources whose location changed
			StringBuffer queryBufChange = new StringBuffer();
			// The update only touches rows whose modified flag is null or 0, so resources edited
			// in the schedule keep their name. In the second form the exists check limits the
			// update to rows whose location still exists; without it the set subquery would return
			// no row and write nulls.
			if (dbType == 2) {

				queryBufChange.append("update skdresource ");
				queryBufChange
						.append(" set objrowstamp = locations.rowstamp, name = locations.description ");
				queryBufChange
						.append(" from skdresource inner join locations on skdresource.objectid = locations.locationsid ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange
						.append(" and objectname = 'LOCATIONS' and refobjname = 'LOCATIONS' and (modified is null or modified = 0)");
				queryBufChange
						.append(" and skdresource.objrowstamp not in (select rowstamp from locations where locationsid = skdresource.objectid)");

			} else {

				queryBufChange.append("update skdresource y1 ");
				queryBufChange
						.append("set (objrowstamp, name) = (select rowstamp, description from locations where locationsid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange
						.append(" and objectname = 'LOCATIONS' and refobjname = 'LOCATIONS' and (modified is null or modified = 0)");
				queryBufChange
						.append(" and y1.objrowstamp not in (select rowstamp from locations where locationsid = y1.objectid)");
				queryBufChange.append(" and exists (select 1 from locations where locationsid = y1.objectid)");

			}
			// Each statement is timed, logged under an info-level message key with user, SPID,
			// project, time and row count, then closed and committed before the next one runs.
			long startTime = System.currentTimeMillis();

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufChange.toString());
			}
			// executeUpdate returns the number of refreshed rows, which is logged under the
			// resupdate key.
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange
					.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resupdate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufChange
							.toString());

			stmt.close();
			stmt = null;
			// Committing here keeps the refresh even if a later insert or the delete fails.
			connection.commit();

			// Insert all-unassigned

			startTime = System.currentTimeMillis();

			stmt3 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(unassignBufCreate.toString());
			}
			// Returns 1 on the first run for a project and 0 afterwards, because of the not-in
			// guard.
			int noOfunassignedRecordsCreated = stmt3.executeUpdate(unassignBufCreate
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {

				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken),
						new Integer(noOfunassignedRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, unassignBufCreate
							.toString());

			stmt3.close();
			stmt3 = null;
			connection.commit();

			startTime = System.currentTimeMillis();

			stmt1 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			int noOfRecordsCreated = stmt1.executeUpdate(queryBufCreate
					.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {

				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken),
						new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate
							.toString());

			stmt1.close();
			stmt1 = null;
			connection.commit();

			// The delete keeps every row that still matches the first insert branch or is a parent
			// from the second branch. It only affects rows with objectname and refobjname
			// LOCATIONS, so the project-level unassigned row is never removed here, and rows with
			// objectid 0 are excluded too.
			if (!preserveSkdData) {

				// Remove location resources that no longer qualify, keeping their parents
				StringBuffer queryBufDelete = new StringBuffer();
				queryBufDelete.append("delete from skdresource ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete
						.append(" and objectname = 'LOCATIONS' and   refobjname='LOCATIONS' and objectid <> 0 ");

				// Restates the first insert branch's shift joins so the kept set matches what the
				// insert would produce now.
				queryBufDelete.append(" and objectid not in (select locationsid from skdproject d, skdprojectshifts e, locations l, locoper lo, lochierarchy a  ");
				queryBufDelete
						.append("where d.skdprojectid = ");
				queryBufDelete.append(projectId);

				queryBufDelete
						.append(" and a.location=l.location  and a.siteid=l.siteid ");

				queryBufDelete
						.append(" and d.orgid = l.orgid ");
				queryBufDelete
						.append(" and l.orgid = e.orgid and l.location=lo.location and l.siteid=lo.siteid  ");
				queryBufDelete
						.append(" and lo.calnum = d.calnum and  d.name = e.name and lo.shiftnum = e.shiftnum ");
				// Correlated on d.orgid rather than l.orgid. The two are equal here because the
				// join already requires d.orgid = l.orgid.
				queryBufDelete
						.append(" and l.location in (select location from locations where  orgid = d.orgid and location = l.location  ");
				queryBufDelete.append(" and ");

				queryBufDelete.append(tmpAccessBuf);

				// Criteria are only added when the activity queries produced text. With an empty
				// list, every shift-matching location that passes access and facility filters is
				// kept.
				if (tmpQueryBuf.length() > 0) {

					queryBufDelete.append(" and ");
					queryBufDelete.append("(");
					queryBufDelete.append(tmpQueryBuf);
					queryBufDelete.append(")");

				}

				queryBufDelete.append("))");

				queryBufDelete.append(" and objectid not in (");

				queryBufDelete
						.append("select l.locationsid from locations l, lochierarchy a where a.location = l.location and a.siteid = l.siteid and l.location in (");
				queryBufDelete
						.append("select distinct a.parent from skdproject d, skdprojectshifts e, locations l, locoper lo, lochierarchy a where d.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete
						.append(" and a.location = l.location and a.siteid = l.siteid and d.orgid = l.orgid and l.orgid = e.orgid and l.location = lo.location");
				queryBufDelete
						.append(" and l.siteid = lo.siteid and lo.calnum = d.calnum and d.name = e.name and lo.shiftnum = e.shiftnum))");

				startTime = System.currentTimeMillis();

				stmt2 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				int noOfRecordsDeleted = stmt2.executeUpdate(queryBufDelete
						.toString());

				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(),
							ConnUtil.getSPID(connection), projectId,
							new Long(timeTaken),
							new Integer(noOfRecordsDeleted) };
					SKDAppService.logDebugStatementForInfo(sqlLogger,
							"resdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
						connection, projectId, timeTaken, queryBufDelete
								.toString());

				stmt2.close();
				stmt2 = null;
				connection.commit();
			}

		} catch (Exception ex) {
			// Rollback failures are swallowed so the SchedulerException carries the original
			// failure.
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateresources", ex);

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

			// The connection is freed by key only when it was obtained; a failure before
			// getConnection leaves nothing to free.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

	}

	/**
	 * For a LOCATIONS-referenced resource, sets the name from the MBO description, with bidi
	 * attributes applied when bidi is enabled; mboObject must then be non-null. It stops once the
	 * name is set if the project has no calnum. Otherwise it copies shift and calendar values and
	 * attaches the cached secondary activity map. Failures become failedtoloadresource with
	 * objectName as parameter.
	 */
	public void loadResource(MXResource resource, String objectName,
			MboRemote mboObject) throws SchedulerException {

		if (populate() == false) {
			return;
		}

		Statement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = getUserInfo();
		try {

			if (mboObject != null) {
				ui = mboObject.getUserInfo();
			}

			// The _REFOBJECTNAME property decides whether this resource is a location; other
			// reference types skip the name and shift settings.
			String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
			if ("LOCATIONS".equalsIgnoreCase(refObjName)) {

				String desc = mboObject.getString("description");
				if (BidiUtils.isBidiEnabled()) {
					desc = BidiUtils.applyBidiAttributes("LOCATIONS",
							"DESCRIPTION", desc, getUserInfo().getLangCode());
				}
				resource.setName(desc);
			}

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();

			MboRemote projectMbo = getProjectMbo();
			if (projectMbo == null) {
				return;
			}

			// A project without a calendar gets only the name set, with no shift properties and no
			// secondary activity map.
			if (projectMbo.isNull("calnum")) {
				return;
			}

			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("RLCAPACITY")) {
				setShiftAndCalnum(resource, mboObject);
				
				// Set the secondary locations related information
				setSecondaryLoc(projectId, objectName);
				// The same map instance is read for every resource on this thread and is attached
				// only when it holds at least one primary activity.
				Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
				HashMap<String, ArrayList> secondaryLocDataMap = (HashMap) dataManagerMap.get(CACHEKEY_RESOURCESECONDARYDATA);
				
				if ((secondaryLocDataMap != null) && !secondaryLocDataMap.isEmpty()) {
					resource.setProperty("SECONDARYASSIGNLOC", secondaryLocDataMap);
				}
			}

		} catch (Exception ex) {
			// The object name is passed as the message parameter and wrapped for bidi display only
			// when the MBO's user info was obtained.
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0],
						ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}

	}

	/**
	 * Copies the location MBO's SHIFTNUM and CALNUM into _LABORSHIFTNUM, _LABORCALNUM and
	 * SHIFTNUM; resources with any other reference type are left unchanged.
	 */
	private void setShiftAndCalnum(MXResource resource, MboRemote mboObject)
			throws Exception {

		String refObjName = (String) resource.getProperty("_REFOBJECTNAME");
		if ("LOCATIONS".equalsIgnoreCase(refObjName)) {
			String shiftnum = mboObject.getString("SHIFTNUM");
			String calnum = mboObject.getString("CALNUM");
			resource.setProperty("_LABORSHIFTNUM", shiftnum);
			resource.setProperty("_LABORCALNUM", calnum);
			resource.setProperty("SHIFTNUM", shiftnum);
		}

	}

	/**
	 * Queries the project's activities that reference ASSIGNREPLOC rows with both a repair
	 * location and a repair site, ordered by work order and then primary flag ascending. Within
	 * one work order the non-primary rows therefore come before the primary one. These rows are
	 * grouped into a map from primary activity id to the ids of its secondary activities.
	 */
	private void setSecondaryLoc(String projectId, String objectName)
			throws SchedulerException {

		Statement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = getUserInfo();
		try {
			Map<Object, Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
			Boolean secondaryDataLoaded = (Boolean) dataManagerMap.get(CACHEKEY_RESOURCESECONDARYDATA_LOADED);
			// Checking the cached flag first avoids opening a connection on every resource load
			// after the map is built.
			if (secondaryDataLoaded != null && secondaryDataLoaded) {
				return;
			}
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			// The connection is taken before the project null check, and the finally block frees
			// it on both paths.
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			MboRemote projectMbo = getProjectMbo();
			if (projectMbo == null) {
				return;
			}

			MXLogger sqlLogger = getSqlLogger();

			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate
					.append(" select act.id as actid, loc.wonum  as wonum , loc.primaryflag as isprimary from skdactivity act, assignreploc loc where act.skdprojectid= ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and act.objectid = loc.assignreplocid  and act.refobjname='ASSIGNREPLOC' ");
			queryBufCreate.append(" and loc.repairlocation is not null and loc.replocsiteid is not null ");
			queryBufCreate.append(" order by loc.wonum, loc.primaryflag asc");

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			rs = stmt.executeQuery(queryBufCreate.toString());
			// Maps each work order's primary activity to its secondary activities
			HashMap<String, ArrayList> actWonumMap = new HashMap();
			// Holds the secondary activity ids of the work order currently being read. prevWonum
			// "" marks that no row has been read yet, so the first row always starts a group.
			ArrayList<String> actList = new ArrayList();
			String prevWonum = "";
			String primaryActivity = "";
			while (rs.next()) {
				String actid = rs.getString(1);
				String wonum = rs.getString(2);
				boolean isPrimary = rs.getBoolean(3);

				// A new work order ends the previous group. That group is stored only when it has
				// both a primary and at least one secondary. For example, rows A2(0), A3(0), A1(1)
				// for one order store A1 -> [A2, A3]; an order with only a primary, or only
				// secondaries, is dropped.
				if ("".equalsIgnoreCase(prevWonum) || !(wonum.equalsIgnoreCase(prevWonum))) {
					if(!actList.isEmpty() && !"".equals(primaryActivity)) {
						actWonumMap.put(primaryActivity, actList);
					}
					primaryActivity = "";
					actList = new ArrayList();

				}
				if (isPrimary) {
					primaryActivity = actid;
				}
				else {
					actList.add(actid);
				}
				prevWonum = wonum;
			}
			// Stores the last work order's group, which no following row would close.
			if(!actList.isEmpty() && !"".equals(primaryActivity)) {
				actWonumMap.put(primaryActivity, actList);
			}

			// Both the map (even when empty) and the loaded flag are stored, so later calls on
			// this thread reuse the result and loadResource skips attaching an empty map.
			dataManagerMap.put(CACHEKEY_RESOURCESECONDARYDATA, actWonumMap);
			dataManagerMap.put(CACHEKEY_RESOURCESECONDARYDATA_LOADED, Boolean.TRUE);

		} catch (Exception ex) {
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0],
						ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}

	}

	/**
	 * Counts LOCATIONS rows in the project org that pass the access clause, the repair facility
	 * restriction and the activity criteria, and are not yet LOCATIONS resources of the project.
	 * Unlike populateResources it applies neither the shift joins nor the project location
	 * queries. It returns 0 when populate() is false.
	 */
	public int resourceRecordCount(ArrayList<String> queries)
			throws SchedulerException {

		if (populate() == false) {
			return 0;

		}

		int count = 0;
		UserInfo userInfo = getUserInfo();

		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		Statement stmt = null;

		try {

			String projectId = new Long(getProjectMbo().getUniqueIDValue())
					.toString();
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();

			// Only used as a prefix of the id column, which the count never reads.
			String objectName = getObjectName();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// get the Orgid protected criteria
			MboSetRemote msrLocation = mxServer
					.getMboSet("LOCATIONS", userInfo);
			String allLocationsAccessWhere = msrLocation.getCompleteWhere();

			// get the skdproject orgid
			String skdOrgid = getProjectMbo().getString("orgid");
			String orgquery = "";
			// A non-blank org gives e.g. orgid ='O1', with the value escaped by
			// SqlFormat.getSQLString; a blank org leaves orgquery as an empty string.
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				orgquery = "orgid =" + "'"
						+ SqlFormat.getSQLString(skdOrgid) + "'";
			}

			StringBuffer tmpAccessBuf = new StringBuffer();
			StringBuffer tmpQueryBuf = new StringBuffer();
			if (allLocationsAccessWhere.trim().length() > 0) {
				tmpAccessBuf.append("(");
				tmpAccessBuf.append(allLocationsAccessWhere);
				tmpAccessBuf.append(") ");
				tmpAccessBuf.append(" and ");
			}

			int locationsQueriesListSize = queries.size();
			// Add the Repair Facility restriction
			tmpAccessBuf.append(getRepairFacilityRestriction());

			for (int i = 0; i < locationsQueriesListSize; i++) {

				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}

			tmpQueryBuf = new StringBuffer(new SqlFormat(
					tmpQueryBuf.toString()).format());

			StringBuffer queryBufCreate = new StringBuffer();
			// The selected columns mirror the insert's shape but are never read; only the number
			// of rows returned matters.
			if (dbType == 2) {

				queryBufCreate.append("select id  = ('");
				queryBufCreate.append(objectName);
				queryBufCreate
						.append("'+ '_'  + location + '_' + siteid +'_' + orgid), ");

				queryBufCreate.append(" 0, name =  description, ");
				queryBufCreate.append(projectId);
				queryBufCreate
						.append(" , objectid = locationsid , 'LOCATIONS', 'LOCATIONS', objrowstamp  = rowstamp   ");
				queryBufCreate.append(" from locations ");

			} else {

				queryBufCreate.append("select '");
				queryBufCreate.append(objectName);
				queryBufCreate.append("_' || location || '_' || siteid|| '_' || orgid as id,");
				queryBufCreate.append("0, description as name, "
				        + projectId
				        + ",locationsid as objectid,'LOCATIONS', 'LOCATIONS', rowstamp as objrowstamp ");
				queryBufCreate.append(" from locations  ");

			}

			queryBufCreate.append(" where ");
			if (orgquery != null) {

				queryBufCreate.append(orgquery);
				queryBufCreate.append(" and ");
			}

			queryBufCreate.append(tmpAccessBuf);
			if (queries != null && queries.size() > 0) {
				queryBufCreate.append(" and ");
				queryBufCreate.append("(");
				queryBufCreate.append(tmpQueryBuf);
				queryBufCreate.append(" )");
			}

			queryBufCreate
					.append("and locationsid not in (select objectid from skdresource where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate
					.append(" and objectname = 'LOCATIONS' and refobjname = 'LOCATIONS' ) ");

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			long startTime = System.currentTimeMillis();

			// Rows are counted one by one on the client as the loop steps through the result set.
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			while (rs.next()) {
				count = count + 1;
			}

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), projectId,
						new Long(timeTaken), new Integer(count) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "rescreate",
						params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, projectId, timeTaken, queryBufCreate
							.toString());

		} catch (Exception ex) {
			throw new SchedulerException("failedtopopulateresources", ex);

		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}

		}
		return count;

	}


	/**
	 * Always starts with isrepairfacility=1. With site S1 and facility F1 it becomes "
	 * isrepairfacility=1  and location  in  (select location from locancestor where ancestor =
	 * 'F1' and siteid = 'S1') and siteid = 'S1' ". With only a site it adds just the siteid test.
	 * With a blank site the facility is ignored. A trailing space is always added.
	 */
	protected String getRepairFacilityRestriction() throws SchedulerException {

		// Build a where clause that ensures the resources use the repair facility.
		// From the skdproject mbo, get the repair facility and repair facility
		// site id and see if they are null or non null.
		String repairFacilityQuery = " isrepairfacility=1 ";
		try {
			String repairfacility = getProjectMbo().getString("MNTLOCATION");
			String repfacsiteid = getProjectMbo().getString("MNTLOCATIONSITEID");

			if ((repfacsiteid != null) && repfacsiteid.trim().length() > 0) {
				repfacsiteid = "'" + SqlFormat.getSQLString(repfacsiteid) + "'";

				if ((repairfacility != null) && repairfacility.trim().length() > 0) {
					repairfacility = "'" + SqlFormat.getSQLString(repairfacility) + "'";
					String lochiercrchysql = " (select location from locancestor where ancestor = " + repairfacility + " and siteid = " + repfacsiteid + ")";
					repairFacilityQuery = repairFacilityQuery
					        + " and location  in  "
					        + lochiercrchysql
							+ " and siteid = " + repfacsiteid;
				}
				else {
					repairFacilityQuery = repairFacilityQuery + " and siteid = " + repfacsiteid;
				} // if rep loc not null

			} // if rep loc site ID not null
			return repairFacilityQuery + " ";
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}

	}

	/**
	 * Returns "1=1" when SKDLOCQUERY has rows but SKDLOCNULLQRY is empty. Otherwise it ORs every
	 * SKDLOCQUERY where clause, e.g. "a" and "b" give "(a) or (b)". An empty SKDLOCQUERY set gives
	 * an empty string.
	 */
	private String getRepLocQuery(MboRemote projectMbo) throws Exception {

		StringBuffer qryBuffer = new StringBuffer();
		MboSetRemote resQuerySet = projectMbo.getMboSet("SKDLOCNULLQRY");
		resQuerySet.reset();
		MboSetRemote resourceSet = projectMbo.getMboSet("SKDLOCQUERY");
		if ((!resourceSet.isEmpty()) && resQuerySet.isEmpty()) {
			return "1=1";
		}
		int j = 0;

		// The loop re-fetches index j at its top and stops at the first null, so the clauses are
		// read in set order from index 0 until getMbo returns null.
		MboRemote query = resourceSet.getMbo(j);

		while (query != null) {
			query = resourceSet.getMbo(j);
			if (query == null) {

				break;
			}
			String whereClause = query.getString("whereclause");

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

}
