// Stand-in for the framework's provider of unique ids from MAXSEQUENCE (reserves the next value of a sequence row).
package psdi.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MaxSequenceProvider {
	/** Forgets any cached reservations (none are cached here). */
	public static void resetProviders() {
	}

	/** The next value of the sequence: MAXSEQUENCE.MAXRESERVED raised by one. */
	public synchronized Long getUniqueID(Connection con, String sequenceName) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("update maxsequence set maxreserved = maxreserved + 1 where sequencename = ?")) {
			ps.setString(1, sequenceName);
			if (ps.executeUpdate() == 0) {
				throw new MXApplicationException("system", "nosequence", new Object[] { sequenceName });
			}
		}
		try (PreparedStatement ps = con.prepareStatement("select maxreserved from maxsequence where sequencename = ?")) {
			ps.setString(1, sequenceName);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** Raises the sequence past the highest id in use in its table. */
	public void resetSequence(Connection con, String sequenceName) throws java.sql.SQLException {
		String table = null;
		String column = null;
		try (PreparedStatement ps = con.prepareStatement("select tbname, name from maxsequence where sequencename = ?")) {
			ps.setString(1, sequenceName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					table = rs.getString(1);
					column = rs.getString(2);
				}
			}
		}
		if (table == null) {
			return;
		}
		try (PreparedStatement ps = con.prepareStatement("update maxsequence set maxreserved = (select coalesce(max(" + column + "), 0) from " + table
				+ ") where sequencename = ?")) {
			ps.setString(1, sequenceName);
			ps.executeUpdate();
		}
	}
}
