package com.ibm.tivoli.maximo.slroute;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The route service (SLROUTE): the routes of a scheduler project, one a labor and day, whose stops are the labor's
 * assignments of the project's work orders in the order of their scheduled dates (SLROUTE, SLROUTESTOP). A stop keeps
 * the travel time from the stop before it, in hours, from the travel-time matrix (SKDORIGINDESTMATRIX) of the work
 * orders.
 */
public class SLRouteService extends AppService implements SLRouteServiceRemote {
	public SLRouteService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException {
		return getMXServer().getMboSet(objectName, userInfo);
	}

	/**
	 * Replaces the project's routes: its assigned labor's assignments scheduled in the project's dates (the ACM dates of
	 * an RLASSIGN project), a route a labor and day. Answers the number of routes made.
	 */
	public Integer createSLRBasedOnSKDProject(MboRemote project) throws MXException, RemoteException {
		boolean acm = "RLASSIGN".equals(project.getString("USEWITH"));
		Date start = project.getDate(acm ? "STARTDATEACM" : "STARTDATE");
		Date end = project.getDate(acm ? "ENDDATEACM" : "ENDDATE");
		long projectId = project.getUniqueIDValue();
		int routes = 0;
		try {
			Connection con = getDBConnection(project.getUserInfo().getConnectionKey());
			try (PreparedStatement ps = con.prepareStatement("delete from slroutestop where slrouteid in (select slrouteid from slroute where skdprojectid = ?)");
					PreparedStatement ps2 = con.prepareStatement("delete from slroute where skdprojectid = ?")) {
				ps.setLong(1, projectId);
				ps.executeUpdate();
				ps2.setLong(1, projectId);
				ps2.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("select a.assignmentid, a.laborcode, a.wonum, a.siteid, a.orgid, a.scheduledate, w.workorderid "
					+ "from assignment a, workorder w where w.wonum = a.wonum and w.siteid = a.siteid and a.laborcode is not null and a.scheduledate is not null "
					+ "and w.workorderid in (select objectid from skdactivity where skdprojectid = ? and objectname = 'WORKORDER') "
					+ "and a.scheduledate >= ? and a.scheduledate < ? order by a.laborcode, a.scheduledate");
					PreparedStatement route = con.prepareStatement("insert into slroute (skdprojectid, laborcode, routedate, orgid) values (?, ?, ?, ?)",
							Statement.RETURN_GENERATED_KEYS);
					PreparedStatement stop = con.prepareStatement("insert into slroutestop (slrouteid, stopseq, assignmentid, wonum, siteid, scheduledate, traveltime) "
							+ "values (?, ?, ?, ?, ?, ?, (select max(traveltime) from skdorigindestmatrix where fromworkorder = ? and toworkorder = ?))")) {
				ps.setLong(1, projectId);
				ps.setTimestamp(2, new Timestamp(start == null ? 0 : start.getTime()));
				ps.setTimestamp(3, new Timestamp(end == null ? Long.MAX_VALUE / 2 : end.getTime()));
				try (ResultSet rs = ps.executeQuery()) {
					long routeId = 0;
					String labor = null;
					Date day = null;
					int seq = 0;
					long previous = 0;
					while (rs.next()) {
						Date d = psdi.app.common.DateUtility.getDate(rs.getTimestamp(6));
						if (!rs.getString(2).equals(labor) || !d.equals(day)) {
							labor = rs.getString(2);
							day = d;
							route.setLong(1, projectId);
							route.setString(2, labor);
							route.setTimestamp(3, new Timestamp(day.getTime()));
							route.setString(4, rs.getString(5));
							route.executeUpdate();
							try (ResultSet keys = route.getGeneratedKeys()) {
								keys.next();
								routeId = keys.getLong(1);
							}
							routes++;
							seq = 0;
							previous = -1;
						}
						stop.setLong(1, routeId);
						stop.setInt(2, ++seq);
						stop.setLong(3, rs.getLong(1));
						stop.setString(4, rs.getString(3));
						stop.setString(5, rs.getString(4));
						stop.setTimestamp(6, rs.getTimestamp(6));
						stop.setLong(7, previous);
						stop.setLong(8, rs.getLong(7));
						stop.executeUpdate();
						previous = rs.getLong(7);
					}
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		} finally {
			freeDBConnection(project.getUserInfo().getConnectionKey());
		}
		return Integer.valueOf(routes);
	}

	/** The assignment moved: the travel times to its stops and from them (of the next stops) are no longer known. */
	public void clearSLRTravelTimeData(MboRemote assignment) throws MXException, RemoteException {
		try (PreparedStatement ps = getDBConnection(assignment.getUserInfo().getConnectionKey()).prepareStatement("update slroutestop set traveltime = null "
				+ "where exists (select 1 from slroutestop s where s.assignmentid = ? and s.slrouteid = slroutestop.slrouteid "
				+ "and slroutestop.stopseq in (s.stopseq, s.stopseq + 1))")) {
			ps.setLong(1, assignment.getLong("ASSIGNMENTID"));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		} finally {
			freeDBConnection(assignment.getUserInfo().getConnectionKey());
		}
	}

	/** The dispatch view's model of the project: the scheduler service's model of it, built again when asked to refresh. */
	public Object getModel(UserInfo userInfo, String projectId, boolean refresh, SLRouteServiceCache cache) throws MXException, RemoteException {
		SKDAppService scheduler = (SKDAppService) getMXServer().lookup("SCHEDULER");
		if (refresh) {
			scheduler.removeFutureModel(userInfo, projectId);
		}
		return scheduler.getModel(userInfo, projectId);
	}
}
