// Stand-in for the server framework's DB shortcut: runs statements on the connection the database manager lends to a user.
package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;

public class DBShortcut {
	private Connection con;
	private Statement statement;

	/** Uses the connection of the key's user (one per user), or of the key itself. */
	public void connect(ConnectionKey key) throws java.rmi.RemoteException {
		ConnectionKey k = key.getUserInfo() != null && key.getUserInfo().getConnectionKey() != null ? key.getUserInfo().getConnectionKey() : key;
		con = MXServer.getMXServer().getDBManager().getConnection(k);
	}

	public Connection getConnection() {
		return con;
	}

	/** The rows of a query; valid until the next query or close(). */
	public ResultSet executeQuery(String sql) throws psdi.util.MXSystemException { // as the framework's: an SQL error is an MXSystemException
		closeStatement();
		try {
			statement = con.createStatement();
			return statement.executeQuery(sql);
		} catch (SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}

	// runs an update statement; the statement kind (1 = update) is not needed here
	public void execute(int kind, SqlFormat sql) throws psdi.util.MXException {
		execute(sql);
	}

	// runs an update statement
	public void execute(SqlFormat sql) throws psdi.util.MXException {
		closeStatement();
		try {
			statement = con.createStatement();
			statement.executeUpdate(sql.format());
		} catch (SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}

	public void commit() throws SQLException {
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/** Closes the last statement; the lent connection stays open for the user's next use. */
	public void close() {
		closeStatement();
	}

	private void closeStatement() {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
			statement = null;
		}
	}
}
