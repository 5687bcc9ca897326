package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import com.ibm.tivoli.maximo.util.DateRangeWithValue;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * The alternate availability of a project (table skdoverrideavail, rows by project name): the
 * quantity of a craft per shift, or of a tool item, either undated or over a date range. When
 * enabled it replaces the calendar availability of the resource views.
 */
public class AlternateAvailHashMap extends HashMap<String, List<DateRangeWithValue>> {

	private static final long serialVersionUID = 1L;

	private final String projectName;

	private boolean enabled;

	public AlternateAvailHashMap(String projectName) {
		this.projectName = projectName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Craft comes before shift: craft ELEC in shift DAY gives "CRAFT|ELEC|DAY". The prefixes keep
	 * craft keys apart from tool keys.
	 */
	private static String craftKey(String shiftName, String craft) {
		return "CRAFT|" + craft + "|" + shiftName;
	}

	private static String toolKey(String itemnum) {
		return "TOOL|" + itemnum;
	}

	/**
	 * Reads the project's override rows. An undated row is kept with null start and end.
	 */
	public void populateFromDd(ConnectionKey connectionKey) throws MXApplicationException, SQLException, RemoteException {
		// The map is cleared first, so a second read replaces the rows instead of adding to them.
		clear();
		DBManager dbManager = MXServer.getMXServer().getDBManager();
		Connection connection = dbManager.getConnection(connectionKey);
		try (PreparedStatement stmt = connection.prepareStatement(
				"select shiftnum, craft, itemnum, quantity, startdate, enddate from skdoverrideavail where projectname = ?")) {
			stmt.setString(1, projectName);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					String key;
					// A row with a craft is a craft row even when it also names an item. A row
					// with neither is skipped.
					if (rs.getString("craft") != null) {
						key = craftKey(rs.getString("shiftnum"), rs.getString("craft"));
					} else if (rs.getString("itemnum") != null) {
						key = toolKey(rs.getString("itemnum"));
					} else {
						continue;
					}
					// A row missing either date counts as undated when it is looked up.
					Timestamp start = rs.getTimestamp("startdate");
					Timestamp end = rs.getTimestamp("enddate");
					computeIfAbsent(key, k -> new ArrayList<DateRangeWithValue>()).add(new DateRangeWithValue(
							start == null ? null : new Date(start.getTime()), end == null ? null : new Date(end.getTime()),
							rs.getDouble("quantity")));
				}
			}
		} finally {
			// The connection is handed back even when the query fails.
			dbManager.freeConnection(connectionKey);
		}
	}

	/**
	 * Quantity of the craft in the shift on the date: a dated override covering the date wins over
	 * the undated one; with none, 0 (the alternate availability replaces the calendar's).
	 */
	public double getResourceAvailValue(String shiftName, String craft, Date date) {
		List<DateRangeWithValue> rows = get(craftKey(shiftName, craft));
		if (rows == null) {
			return 0d;
		}
		Double undated = null;
		for (DateRangeWithValue row : rows) {
			// If there are several undated rows, the last one read wins.
			if (row.getStart() == null || row.getEnd() == null) {
				undated = row.getValue();
			} else if (date != null && !date.before(row.getStart()) && !date.after(row.getEnd())) {
				return row.getValue();
			}
		}
		return undated == null ? 0d : undated;
	}

	/**
	 * The tool item's undated quantity and its dated overrides that meet the range.
	 */
	public AlternateAvailData getToolitemAlternateAvailValue(String itemnum, Range<Date> range) {
		AlternateAvailData data = new AlternateAvailData();
		List<DateRangeWithValue> rows = get(toolKey(itemnum));
		if (rows != null) {
			for (DateRangeWithValue row : rows) {
				// As for crafts, a row missing either date is the undated quantity, and the last
				// one wins.
				if (row.getStart() == null || row.getEnd() == null) {
					data.setDefaultValue(row.getValue());
				} else if (range == null || range.getStart() == null || range.getEnd() == null
						|| (!row.getEnd().before(range.getStart()) && !row.getStart().after(range.getEnd()))) {
					data.getAvailLoadRangeList().add(row);
				}
			}
		}
		return data;
	}
}
