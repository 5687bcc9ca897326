// Stand-in for the integration framework's object structure cache: structures read from maxintobjdetail when asked for.
package psdi.iface.mos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ObjectStructureCache {
	private static final ObjectStructureCache INSTANCE = new ObjectStructureCache();

	public static ObjectStructureCache getInstance() {
		return INSTANCE;
	}

	/** The object structure of that name (its main object is the member without a parent), or null. */
	public MosInfo getMosInfo(String intObjectName) throws MXException {
		// Each call queries the database for a new MosInfo, unlike the real cache, which keeps
		// structures in memory.
		String sql = "select objectname from maxintobjdetail where intobjectname = ? and parentobjname is null order by objectorder";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql)) {
				ps.setString(1, intObjectName.toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? new MosInfo(intObjectName.toUpperCase(), rs.getString(1)) : null;
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	/** every object structure by name. */
	public java.util.Map<String, MosInfo> getAllMos() throws MXException {
		java.util.Map<String, MosInfo> map = new java.util.LinkedHashMap<String, MosInfo>();
		String sql = "select intobjectname from maxintobject order by intobjectname";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					MosInfo m = getMosInfo(rs.getString(1));
					if (m != null)
						map.put(m.getIntObjectName(), m);
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		return map;
	}
	// the cache's name (to reload it by name)
	public String getName() {
		return "OBJECTSTRUCTURE";
	}
}
