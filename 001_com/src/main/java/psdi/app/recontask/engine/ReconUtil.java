package psdi.app.recontask.engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import psdi.server.DBManager;
import psdi.server.MXServer;

/** Name helpers of the reconciliation engine. A full attribute name is "qualifier.attribute" (for a spec attribute the
 * qualifier is its class structure id). */
public class ReconUtil {
	private ReconUtil() {
	}

	public static boolean isNull(String s) {
		// A whitespace-only string counts as null.
		return s == null || s.trim().length() == 0;
	}

	public static String getAttributeName(String fullName) {
		// This returns the text after the last dot, or the whole name when there is no dot.
		// "CS1.WEIGHT" gives "WEIGHT".
		return fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	public static String getClassstructureId(String fullName) {
		int dot = fullName.lastIndexOf('.');
		// This returns everything before the last dot, or "" when there is none. "A.B.C" gives
		// "A.B".
		return dot < 0 ? "" : fullName.substring(0, dot);
	}

	/** The primary key columns of the object's table, in key order. */
	public static String[] getPrimaryKeyNames(String objectName) throws java.rmi.RemoteException {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		java.util.TreeMap<Short, String> keys = new java.util.TreeMap<Short, String>();
		// The table is looked up uppercased, and the column names come back lowercased.
		try (ResultSet rs = con.getMetaData().getPrimaryKeys(null, null, objectName.toUpperCase(Locale.ROOT))) {
			while (rs.next()) {
				// Keying by KEY_SEQ in a TreeMap puts the columns in key order, whatever order the
				// driver returns.
				keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
			}
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked.
			throw new IllegalStateException(e);
		} finally {
			// The system connection is returned even when reading the metadata fails.
			db.freeConnection(db.getSystemConnectionKey());
		}
		return keys.values().toArray(new String[keys.size()]);
	}
}
