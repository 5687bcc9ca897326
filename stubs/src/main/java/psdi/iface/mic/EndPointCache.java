// Stand-in for the integration framework's end-point cache: end points read from maxendpoint (endpointname, handlername),
// maxhandler (handlername, handlerclass) and maxendpointdtl (endpointname, property, value) when asked for.
package psdi.iface.mic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class EndPointCache {
	private static final EndPointCache INSTANCE = new EndPointCache();

	public static EndPointCache getInstance() {
		return INSTANCE;
	}

	/** The end point of that name, or null. */
	public MaxEndPointInfo getEndPointInfo(String endPointName) throws MXException {
		// This stub queries the tables again on every call, unlike the framework's end-point
		// cache, which keeps loaded end points in memory.
		String sql = "select e.endpointname, e.handlername, h.handlerclass from maxendpoint e left outer join maxhandler h on e.handlername = h.handlername where e.endpointname = ?";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			MaxEndPointInfo info;
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, endPointName.toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
					info = new MaxEndPointInfo(rs.getString(1), rs.getString(2), rs.getString(3));
				}
			}
			sql = "select property, value from maxendpointdtl where endpointname = ?";
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, info.getEndPointName());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						info.addProperty(rs.getString(1), rs.getString(2));
					}
				}
			}
			return info;
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}
}
