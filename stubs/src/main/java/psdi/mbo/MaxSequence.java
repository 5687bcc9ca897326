// Stand-in for the server framework's key generator: the next key of a table's unique id column (largest one plus one).
package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MaxSequence {
	public static synchronized long generateKey(Connection connection, String tableName, String columnName) throws MXException {
		// The key is the largest one plus one, not the framework's sequence.
		String sql = "select coalesce(max(" + columnName + "), 0) + 1 from " + tableName;
		try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}
}
