/*
 * Collects column values for one RECONRESULT row, starting from the task name, then inserts them
 * with one prepared statement. Columns and placeholders follow insertion order. init must run
 * before each row, because it clears the previous row's values.
 */
package psdi.app.recontask.engine.write;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import psdi.app.recontask.engine.ReconInfo;
import psdi.mbo.DBShortcut;
import psdi.util.MXException;

/** Writes one result row into RECONRESULT: the task's name plus the columns set (values as parameters). */
public class ResultWriter {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void init(ReconInfo reconInfo) throws MXException, RemoteException {
		values.clear();
		values.put("taskname", reconInfo.getTaskName());
	}

	public void setValue(String column, Object value) {
		// Names are lower-cased, so setting a column twice in any case keeps one entry, with the
		// last value at its first position.
		values.put(column.toLowerCase(Locale.ROOT), value);
	}

	public void write(DBShortcut dbShortcut) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String c : values.keySet()) {
			cols.append(cols.length() == 0 ? "" : ", ").append(c);
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		try (PreparedStatement ps = dbShortcut.getConnection().prepareStatement("insert into reconresult (" + cols + ") values (" + marks + ")")) {
			int n = 1;
			for (Object v : values.values()) {
				// The map yields values in the same order as keySet gave the column names, so
				// parameter n fills column n.
				ps.setObject(n++, v);
			}
			ps.executeUpdate();
		}
	}
}
