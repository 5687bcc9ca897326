// Stand-in for the server framework's meter cache: the meter table (meterid, metername, metertype) keyed by meter code,
// which is the meter id or the hash code of the meter name (a formula names a meter as a quoted string).
package psdi.app.meter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MeterCache implements MaximoCache {
	private final Map<Integer, MeterInfo> meters = new HashMap<Integer, MeterInfo>();

	/** The registered METER cache; registered and loaded on first use. */
	public static synchronized MeterCache getInstance() throws MXException {
		MeterCache cache = (MeterCache) MXServer.getMXServer().getFromMaximoCache("METER");
		if (cache == null) {
			cache = new MeterCache();
			cache.init();
			MXServer.getMXServer().addToMaximoCache(cache.getName(), cache);
		}
		return cache;
	}

	public synchronized void init() throws MXException {
		meters.clear();
		String sql = "select meterid, metername, metertype from meter";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
				while (rs.next()) {
					MeterInfo mi = new MeterInfo(rs.getLong(1), rs.getString(2), rs.getString(3));
					meters.put(Integer.valueOf((int) mi.getMeterId()), mi);
					meters.put(Integer.valueOf(mi.getName().hashCode()), mi);
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	public void reload() throws MXException {
		init();
	}

	public void reload(String key) throws MXException {
		// The key is ignored; the whole meter table is read again.
		init();
	}

	public String getName() {
		return "METER";
	}

	/** The meter of a code, or null. */
	public synchronized MeterInfo getMeterInfo(int meterCode) {
		return meters.get(Integer.valueOf(meterCode));
	}
}
