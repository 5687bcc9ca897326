// Stand-in for the server framework's security profile of a user: the security groups (groupuser) and the application
// options they grant (applicationauth).
package psdi.security;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Profile implements ProfileRemote {
	private final UserInfo userInfo;

	public Profile(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The names of the security groups of the user. */
	public Set<String> getGroupNames() throws MXException {
		Set<String> groups = new HashSet<String>();
		String sql = "select groupname from groupuser where upper(userid) = ?";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, userInfo.getUserName().toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						groups.add(rs.getString(1));
					}
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		return groups;
	}

	/** True when one of the user's groups is granted the option of the application. */
	public boolean getAppOptionAuth(String app, String optionName, String siteId) throws MXException, RemoteException {
		// This stub never uses the siteId argument, so a grant of the option to any of the user's
		// groups counts for every site; the framework's profile decides the option for the given
		// site.
		String sql = "select 1 from applicationauth a, groupuser g where a.groupname = g.groupname and upper(g.userid) = ? and upper(a.app) = ? and upper(a.optionname) = ?";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, userInfo.getUserName().toUpperCase());
				ps.setString(2, app.toUpperCase());
				ps.setString(3, optionName.toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next();
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	// the options granted in an application (applicationauth rows of the user's groups)
	public java.util.Set<String> getAppOptions(String app) throws MXException {
		Set<String> options = new HashSet<String>();
		String sql = "select a.optionname from applicationauth a, groupuser g where a.groupname = g.groupname and upper(g.userid) = ? and upper(a.app) = ?";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql)) {
				ps.setString(1, userInfo.getUserName().toUpperCase());
				ps.setString(2, app.toUpperCase());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						options.add(rs.getString(1).toUpperCase());
					}
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		return options;
	}
	public boolean hasAppOption(String app, String option) throws MXException { return getAppOptions(app).contains(option); }
}
