// Stand-in for the server framework's database manager: lends one JDBC connection per connection key.
package psdi.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import psdi.security.ConnectionKey;
import psdi.security.UserInfo;

public class DBManager {
	private final String url;
	private final Properties info = new Properties();
	private final ConcurrentHashMap<ConnectionKey, Connection> lent = new ConcurrentHashMap<ConnectionKey, Connection>();
	private final ConnectionKey systemKey = new ConnectionKey(new UserInfo("MAXADMIN", "MAXADMIN", false));

	DBManager(Properties config) {
		url = config.getProperty("mxe.db.url");
		if (config.getProperty("mxe.db.user") != null) {
			info.setProperty("user", config.getProperty("mxe.db.user"));
			info.setProperty("password", config.getProperty("mxe.db.password", ""));
		}
	}

	public ConnectionKey getSystemConnectionKey() {
		return systemKey;
	}

	/** The connection of a key (opened on first use); a database that cannot be reached is an IllegalStateException. */
	public Connection getConnection(ConnectionKey key) {
		try {
			Connection con = lent.get(key);
			if (con == null || con.isClosed()) {
				con = DriverManager.getConnection(url, info);
				lent.put(key, con);
			}
			return con;
		} catch (SQLException e) {
			throw new IllegalStateException("cannot connect to " + url, e);
		}
	}

	/** The connection stays open for the key's next use. */
	public void freeConnection(ConnectionKey key) {
	}

	void close() {
		for (Connection con : lent.values()) {
			try {
				con.close();
			} catch (SQLException e) {
			}
		}
		lent.clear();
	}
}
