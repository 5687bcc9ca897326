package com.ibm.tivoli.maximo.skd.skdaction.pm;

import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastSegmentInfo;
import com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import psdi.server.MXServer;

/**
 * The PM reforecast (server class of the REFORECAST action of PM, SKDACTION): for each PM (its object id), its forecast
 * segments of the context's project (SKDPMFORECAST; the PM's own PMFORECAST without a project) by sequence number. The
 * first segment marked to regenerate keeps its date (its new date when it has one) and each later one follows the
 * one before by the PM's frequency (FREQUNIT DAYS, WEEKS, MONTHS or YEARS; days when none); the segments before it keep
 * their dates.
 */
public class PMReforecastSkdAction {
	private SKDDefaultActionContext context;

	public void setSKDActionContext(SKDDefaultActionContext context) {
		this.context = context;
	}

	public Object executeAction(List<String> pmObjectIds) throws Exception {
		PMReforecastResult result = new PMReforecastResult();
		// Taken by the user's connection key and given back in the finally block below, so it is
		// freed on success and on any exception.
		Connection con = MXServer.getMXServer().getDBManager().getConnection(context.getUserInfo().getConnectionKey());
		try {
		String project = context.getProjectId();
		for (String id : pmObjectIds) {
			int frequency = 0;
			int unit = Calendar.DAY_OF_MONTH;
			try (PreparedStatement ps = con.prepareStatement("select frequency, frequnit from pm where pmuid = ?")) {
				// Ids must be numeric; a non-numeric id throws NumberFormatException and ends the
				// whole action.
				ps.setLong(1, Long.parseLong(id));
				try (ResultSet rs = ps.executeQuery()) {
					// A PM id with no PM row is skipped and gets no segments in the result.
					if (!rs.next()) {
						continue;
					}
					frequency = rs.getInt(1);
					String u = rs.getString(2) == null ? "" : rs.getString(2).toUpperCase();
					// Only the prefix is checked, ignoring case, so WEEK and WEEKS both give
					// weeks; DAYS, null or any other text keeps days.
					unit = u.startsWith("WEEK") ? Calendar.WEEK_OF_YEAR : u.startsWith("MONTH") ? Calendar.MONTH : u.startsWith("YEAR") ? Calendar.YEAR : unit;
				}
			}
			String sql = "select f.forecastseqno, f.forecastdate, f.newdate, f.regenerate from " + (project == null ? "pmforecast" : "skdpmforecast")
					+ " f, pm where pm.pmuid = ? and f.pmnum = pm.pmnum and f.siteid = pm.siteid" + (project == null ? "" : " and f.skdprojectid = ?")
					+ " order by f.forecastseqno";
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setLong(1, Long.parseLong(id));
				if (project != null) {
					// The project id must be numeric, like the PM ids.
					ps.setLong(2, Long.parseLong(project));
				}
				try (ResultSet rs = ps.executeQuery()) {
					Calendar next = null;
					while (rs.next()) {
						// The new date wins over the forecast date when it is set.
						Date date = rs.getTimestamp(3) != null ? rs.getTimestamp(3) : rs.getTimestamp(2);
						// Only the first segment marked 1 starts the chain; later segments marked
						// to regenerate are recomputed like the rest.
						boolean origin = next == null && rs.getInt(4) == 1;
						if (next != null) {
							// Each step adds to the running calendar. Example: origin at day 0,
							// frequency 2 WEEKS gives days 14, 28 and so on. With frequency 0
							// every later segment gets the origin's date. Month steps carry a
							// clamped day forward: the 31st, then the last day of a shorter month,
							// then that day.
							next.add(unit, frequency);
							date = next.getTime();
						} else if (origin) {
							next = Calendar.getInstance();
							next.setTime(date);
						}
						// The last flag says whether the segment had a new date; it is reported
						// for the origin and the segments before it, and is false for segments
						// computed from the origin.
						result.addSegment(Long.parseLong(id), rs.getInt(1), new PMReforecastSegmentInfo(date, origin, next == null || origin ? rs.getTimestamp(3) != null : false));
					}
				}
			}
		}
		return result;
		} finally {
			MXServer.getMXServer().getDBManager().freeConnection(context.getUserInfo().getConnectionKey());
		}
	}
}
