// Stand-in for the LDAP synchronisation's settings loader: reads the parameters of the cron task instance
// (crontaskparam: HOST, PORT, PRINCIPAL, CREDENTIAL, SSLENABLED, USERBASEDN, USERFILTER, USERSCOPE, GROUPBASEDN,
// GROUPFILTER, GROUPSCOPE).
package psdi.security.ldap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;

public class LoadSyncSettingsLoader {
	private final Connection connection;

	public LoadSyncSettingsLoader(Connection connection, UserInfo userInfo) {
		this.connection = connection;
	}

	public LoadSyncSettings load(String taskName, String instanceName) throws LdapSyncException {
		Map<String, String> p = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("select parameter, value from crontaskparam where upper(crontaskname) = ? and upper(instancename) = ?")) {
			ps.setString(1, taskName.toUpperCase());
			ps.setString(2, instanceName.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					p.put(rs.getString(1).toUpperCase(), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new LdapSyncException(e.getMessage(), e);
		}
		if (p.get("HOST") == null) {
			throw new LdapSyncException("no LDAP host for " + taskName + "." + instanceName);
		}
		LdapContextSettings settings = new LdapContextSettings();
		settings.setHost(p.get("HOST"));
		settings.setPort(p.get("PORT") == null ? 389 : Integer.parseInt(p.get("PORT")));
		settings.setPrincipal(p.get("PRINCIPAL"));
		settings.setCredential(p.get("CREDENTIAL"));
		settings.setSSLEnabled("1".equals(p.get("SSLENABLED")));
		return new LoadSyncSettings(settings, new UserSettings(p.get("USERBASEDN"), p.get("USERFILTER"), p.get("USERSCOPE"), null),
				new GroupSettings(p.get("GROUPBASEDN"), p.get("GROUPFILTER"), p.get("GROUPSCOPE"), null));
	}
}
