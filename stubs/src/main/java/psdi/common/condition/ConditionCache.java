// Stand-in for the server framework's condition cache: reads the maxcondition table (conditionnum, expression) by name.
package psdi.common.condition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.FixedLoggers;

public class ConditionCache {

	/** The condition of that name, or null (also when it cannot be read). */
	public MaxCondition get(String conditionNum) {
		if (conditionNum == null) {
			return null;
		}
		String sql = "select conditionnum, expression from maxcondition where conditionnum = ?";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, conditionNum.toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? new MaxCondition(rs.getString(1), rs.getString(2)) : null;
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			FixedLoggers.MAXIMOLOGGER.error(sql, e);
			return null;
		}
	}
}
