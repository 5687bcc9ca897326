/*
 * Loads the scheduling resources (crew types, rotating tool items and crafts) tied to a schedule's
 * project, and the reservations each resource holds, by running SQL over work orders whose
 * non-deleted SKDACTIVITY rows fall in a date range. getResources builds a work-order subquery and
 * inlines its formatted text into each branch of a UNION, turning every row into a Resource
 * through ResourceBuilder, which also receives that subquery. getReservations joins assignments to
 * labor and tool plans and activities, filters them by the resource's kind, and turns each row
 * into an Activity and then a Reservation. Both methods borrow a database connection by the
 * project user's connection key, commit after reading and free the connection in a finally block;
 * they share the server and the SQL logger set up by the constructor.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Reservation;
import com.ibm.tivoli.maximo.skd.max.model.ReservationBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Resource;
import com.ibm.tivoli.maximo.skd.max.model.ResourceBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * The resource manager is the provider for all resource information.
 */
public class ResourceMaxManager implements IResourceManager {

	private MXServer mxServer;
	private SKDAppService scheduler;
	private MXLogger sqlLogger;
	
	public ResourceMaxManager(MXServer mxServer) {
		this.mxServer = mxServer;
		try {
			// The scheduler service is looked up by name on the static server instance, not on the
			// constructor argument.
			this.scheduler = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}

		// Both query methods use this logger to log the final SQL text at info level and to report
		// how long each query took.
		this.sqlLogger = scheduler.getSqlLogger();
	}
	
	/**
	 * Returns a collection of resources that are associated with a project.
	 * 
	 * The range parameter specifies the start and end time range in which to
	 * search for activities/work orders.
	 * 
	 * @param schedule The schedule for the project.
	 * @param range The range in which resources are to be found.
	 * @return An array of resources represented as JSON objects.
	 */
	public Collection<IMXResource> getResources(Schedule schedule, Range<Date> range) throws RemoteException, MXException {
		Log.debug("getResources(): Range: {}", range);
		JSONArray result = new JSONArray();
		MboRemote projectMbo = schedule.getProjectMbo();
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();
		// The connection is tied to the project user's connection key and must be released with
		// the same key, which the finally block does.
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		
		// The project's unique ID is bound as a string (ALN) in both queries.
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		// Build a subquery that gets all the work orders for the range specified.
		SqlFormat woQuery = new SqlFormat(schedule.getCurrentUserInfo(), "");
		// The subquery keeps only work orders whose activity lies wholly inside the range: for a
		// range of 08:00 to 17:00, an activity from 07:00 to 09:00 is excluded because its start
		// is before the range start.
		woQuery.appendStatement("SELECT WONUM FROM WORKORDER WO, ");
		woQuery.appendStatement("SKDACTIVITY A ");
		woQuery.appendStatement(" WHERE ");
		woQuery.appendStatement("WO.WORKORDERID = A.OBJECTID AND ");
		woQuery.appendStatement("A.OBJECTNAME = 'WORKORDER' AND ");
		woQuery.appendStatement("(A.DELETED IS NULL OR ");
		woQuery.appendStatement("A.DELETED <> 1) AND ");
		woQuery.appendStatement("A.SKDPROJECTID = :1").setObject(1, "ALN", projectId);
		woQuery.appendStatement(" AND A.STARTTIME >= :2").setTimestamp(2, range.getStart());
		woQuery.appendStatement(" AND A.ENDTIME <= :3").setTimestamp(3, range.getEnd());
		// format() writes the bound values into the SQL text, so the subquery can be pasted as
		// plain text into the outer query, which has no bind parameters of its own.
		String formattedWOQuery = woQuery.format();
		
		/*
		 * Note: only assignments that are related to the work orders found
		 * above are included.
		 */
		StringBuilder query = new StringBuilder();
		// All three UNION branches return the same aliases (RESOURCEKEY, DESCRIPTION, SETID,
		// OBJECTNAME, OBJECTID), which the builder reads; UNION also drops duplicate rows.
		query.append("SELECT AT.AMCREWTYPE RESOURCEKEY, AT.DESCRIPTION, AT.ORGID SETID, 'AMCREWT' OBJECTNAME, AT.AMCREWTID OBJECTID ");
		query.append("FROM AMCREWT AT WHERE AT.AMCREWTYPE IN (SELECT AMCREWTYPE FROM ASSIGNMENT WHERE WONUM IN (");
		query.append(formattedWOQuery);
		query.append(")) ");
		query.append("UNION ");
		
		query.append("SELECT TI.ITEMNUM RESOURCEKEY, TI.DESCRIPTION, TI.ITEMSETID SETID, 'TOOLITEM' OBJECTNAME, TI.ITEMID OBJECTID ");
		// Only rotating tool items are returned, and only tool plans in the project's insert
		// organization count.
		query.append("FROM TOOLITEM TI WHERE ti.rotating=1 and TI.ITEMNUM IN (SELECT ITEMNUM FROM WPTOOL WHERE ORGID = '");
		query.append(projectMbo.getInsertOrganization());
		query.append("' AND WONUM IN (");
		query.append(formattedWOQuery);
		query.append(")) ");
		query.append("UNION ");
		
		query.append("SELECT C.CRAFT RESOURCEKEY, C.DESCRIPTION, C.ORGID SETID, 'CRAFT' OBJECTNAME, C.CRAFTID OBJECTID ");
		query.append("FROM CRAFT C WHERE C.CRAFT IN (SELECT CRAFT FROM ASSIGNMENT WHERE WONUM IN (");
		query.append(formattedWOQuery);
		query.append("))  AND C.ORGID = '");
		query.append(projectMbo.getInsertOrganization());
		// The ORDER BY applies to the whole UNION, so rows come back grouped by the literal object
		// name.
		query.append("' ORDER BY OBJECTNAME");
		
		try {
			// The assembled text is passed through SqlFormat once more with no bindings before it
			// is prepared.
			String sql = new SqlFormat(schedule.getCurrentUserInfo(), query.toString()).format();
			
			if (this.sqlLogger.isInfoEnabled()) {
				this.sqlLogger.info(sql);
			}
			
			PreparedStatement stmt = connection.prepareStatement(sql);
			long startTime = System.currentTimeMillis();
			ResultSet resultSet = stmt.executeQuery();
			
			ResourceBuilder resourceBuilder = new ResourceBuilder(mxServer);
			while(resultSet.next()) {
				// The builder receives the work-order subquery along with the current row.
				Resource resource = resourceBuilder.build(projectMbo, resultSet, formattedWOQuery);
				result.add(resource);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			Log.debug("getResources() Query took {} ms", timeTaken);
			SKDAppService.logDebugStatementForTime(this.sqlLogger, userInfo, connection, projectId, timeTaken, sql);
			resultSet.close();
			stmt.close();
			stmt = null;
			// The read transaction is committed before the finally block hands the connection
			// back.
			connection.commit();
		} catch (SQLException e) {
			// Any SQLException is rethrown as the scheduler "failedtoloadresource" error; the
			// connection is still freed in finally.
			throw new MXApplicationException("scheduler", "failedtoloadresource", e);
		} finally {
			dbManager.freeConnection(userInfo.getConnectionKey());
		}
		
		return result;
	}
	
	/**
	 * Returns a JSON array of reservations for a resource within the
	 * currently visible range of the schedule.
	 * 
	 * The basic algorithm is to find all assignments related to work orders
	 * whose activities fall within the visible range, restricted to the
	 * crew type, craft or tool of the resource. For each row found, an
	 * activity is built and a reservation is created from it.
	 * 
	 * @param schedule The schedule.
	 * @param resource The resource.
	 * @return A JSON array of reservation objects represented as JSON objects.
	 */
	public Collection<IMXReservation> getReservations(Schedule schedule, IMXResource resource) throws RemoteException, MXException {
		MboRemote projectMbo = schedule.getProjectMbo();
		UserInfo userInfo = projectMbo.getUserInfo();
		DBManager dbManager = mxServer.getDBManager();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		JSONArray result = new JSONArray();
		
		// The visible range may be null, in which case the query adds no time filter.
		Range<Date> dateRange = schedule.getCurrentVisibleRange();
		// The object name chooses the resource filter below; it matches the OBJECTNAME literals
		// produced by getResources.
		String objectName = resource.getString("_OBJECTNAME");
		// Placeholder numbers depend on whether the range filter is added: with a range, the
		// project is :1, start :2, end :3 and the resource :4; without one, the resource is :2.
		int bindPos = 1;
		SqlFormat query = new SqlFormat(schedule.getCurrentUserInfo(), "");
		query.appendStatement("SELECT DISTINCT WL.QUANTITY, WL.LABORHRS, WT.HOURS, WT.ITEMQTY, ");
		query.appendStatement("S.ID, S.STARTTIME, S.ENDTIME, S.DURATION, S.INTERRUPTIBLE, S.OBJECTNAME, WO.INTSHIFT ");
		// The left joins to WPLABOR and WPTOOL on WONUM keep assignments that have no labor or
		// tool plan; DISTINCT removes rows that repeat the same values.
		query.appendStatement("FROM ASSIGNMENT A LEFT JOIN WPLABOR WL ON A.WONUM = WL.WONUM ");
		query.appendStatement("LEFT JOIN WPTOOL WT ON A.WONUM = WT.WONUM, WORKORDER WO, SKDACTIVITY S ");
		query.appendStatement("WHERE ");
		query.appendStatement("A.WONUM = WO.WONUM AND A.ORGID = WO.ORGID AND A.SITEID = WO.SITEID AND ");
		query.appendStatement("S.OBJECTNAME = 'WORKORDER' AND WO.WORKORDERID = S.OBJECTID AND ");
		query.appendStatement("(S.DELETED IS NULL OR ");
		query.appendStatement("S.DELETED <> 1) AND ");
		query.appendStatement("S.SKDPROJECTID = :1");
		query.setObject(bindPos++, "ALN", projectId);
		
		if (dateRange != null) {
			query.appendStatement(" and s.starttime >= :" + bindPos).setTimestamp(bindPos++, dateRange.getStart());
			query.appendStatement(" and s.endtime <= :" + bindPos).setTimestamp(bindPos++, dateRange.getEnd());
		}
		
		// For every kind, the resource's key is read from its CRAFT attribute; any other object
		// name adds no resource filter.
		if (objectName.equals("AMCREWT")) {
			query.appendStatement(" AND A.AMCREWTYPE = :" + bindPos);
			query.setObject(bindPos++, "ALN", resource.getString("CRAFT"));
		} else if (objectName.equals("CRAFT")) {
			// For crafts, the labor plan row must also match the assignment's craft, so the labor
			// quantity and hours belong to that craft.
			query.appendStatement(" AND A.CRAFT = WL.CRAFT");
			query.appendStatement(" AND A.CRAFT = :" + bindPos);
			query.setObject(bindPos++, "ALN", resource.getString("CRAFT"));
		} else if (objectName.equals("TOOLITEM")) {
			query.appendStatement(" AND WT.ITEMNUM = :" + bindPos);
			query.setObject(bindPos++, "ALN", resource.getString("CRAFT"));
		}

		try {
			Date currentTime = mxServer.getDate();
			
			// A plain Statement is enough because format() has already written every bound value
			// into the SQL text.
			Statement stmt = connection.createStatement();
			String sql = query.format();
			if (this.sqlLogger.isInfoEnabled()) {
				this.sqlLogger.info(sql);
			}
			
			long startTime = System.currentTimeMillis();
			ReservationBuilder reservationBuilder = new ReservationBuilder();
			ResultSet resultSet = stmt.executeQuery(sql);
			
			while(resultSet.next()) {
				String activityID = resultSet.getString("ID");
				Date actStartTime = resultSet.getTimestamp("STARTTIME");
				Date actEndTime = resultSet.getTimestamp("ENDTIME");
				boolean interruptible = resultSet.getBoolean("INTERRUPTIBLE");
				String actObjectName = resultSet.getString("OBJECTNAME");
				String intShift = resultSet.getString("INTSHIFT");
				double duration = resultSet.getDouble("DURATION");
				
				// An activity with no start time is treated as starting at the server's current
				// time.
				if (actStartTime == null) {
					actStartTime = currentTime;
				}
				
				if (actEndTime == null) {
					// The duration is in hours: 2.5 h gives 2.5 * 3600 = 9000 seconds, which are
					// added to the start time; the int cast drops any fraction of a second.
					int durationInSeconds = (int)(duration * 60 * 60);
					actEndTime = DateUtility.addSeconds(actStartTime, durationInSeconds);
				}
				
				Activity activity = new Activity(activityID);
				activity.setObjectName(actObjectName);
				activity.setProperty("INTSHIFT", intShift);
				activity.setProperty("_INTERRUPTIBLE", interruptible);
				activity.setStartTime(actStartTime);
				activity.setEndTime(actEndTime);
				activity.setTimeInterval(actStartTime, actEndTime);
				
				// The builder reads the quantity and hours columns from the current row, so it
				// must run before the next call to next().
				Reservation reservation = reservationBuilder.build(resource, activity, resultSet);
				result.add(reservation);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			Log.debug("getReservations() Query for {} took {} ms", resource.getID(), timeTaken);
			SKDAppService.logDebugStatementForTime(this.sqlLogger, userInfo, connection, projectId, timeTaken, sql);
			resultSet.close();
			stmt.close();
			stmt = null;
			connection.commit();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtoloadresource", e);
		} finally {
			dbManager.freeConnection(userInfo.getConnectionKey());
		}
		
		return result;
	}

	@Override
	public IMXResource getResourceForId(String id) {
		return null;
	}
}
