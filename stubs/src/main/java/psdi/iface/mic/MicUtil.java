// Stand-in for the integration framework's utility class.
package psdi.iface.mic;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MicUtil {
	public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");

	/** A server property, or null. */
	/** Licence check of an object structure's keys: every key must be granted by the server's licence keys (none are). */
	public static boolean checkLicense(String[] keys) {
		java.util.Set<String> granted = psdi.server.MXServer.getMXServer().getLicenseKeys();
		if (granted.isEmpty())
			return false;
		for (String k : keys == null ? new String[0] : keys)
			if (!granted.contains(k))
				return false;
		return true;
	}

	public static boolean getBooleanProperty(String name, boolean defaultValue) throws psdi.util.MXApplicationException {
		String v = getProperty(name);
		return v == null ? defaultValue : v.equals("1") || v.equalsIgnoreCase("true");
	}

	public static String[] getKeyArray(String list) {
		return list == null ? new String[0] : list.split("\\s*,\\s*");
	}

	// flat-file separator and text qualifier: mxe.int.textdelimiter / mxe.int.textqualifier, else "," and '"'
	public static String getMeaTextDelimiter() {
		String v = getProperty("mxe.int.textdelimiter");
		return v == null || v.isEmpty() ? "," : v;
	}
	public static String getMeaTextQualifier() {
		String v = getProperty("mxe.int.textqualifier");
		return v == null || v.isEmpty() ? "\"" : v;
	}

	public static String getProperty(String name) {
		try {
			return psdi.server.MXServer.getMXServer().getProperty(name);
		} catch (java.rmi.RemoteException e) {
			return null;
		}
	}

	public static int getIntegerProperty(String name, int defaultValue) throws psdi.util.MXApplicationException {
		String v = getProperty(name);
		if (v == null || v.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new psdi.util.MXApplicationException("iface", "invalidintprop", new Object[] { name, v });
		}
	}

	/** The table (entity) of a business object. */
	public static String getEntityName(String objectName) throws psdi.util.MXException {
		return psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName).getEntityName();
	}

	public static String getMaxVar(String varName) throws psdi.util.MXException {
		return getMaxVar(varName, null, null);
	}

	/** A maxvars value: the site row, else the organization row, else the system row; null when there is none. */
	public static String getMaxVar(String varName, String orgId, String siteId) throws psdi.util.MXException {
		String sql = "select varvalue, orgid, siteid from maxvars where varname = ?";
		try {
			psdi.server.DBManager db = psdi.server.MXServer.getMXServer().getDBManager();
			java.sql.Connection con = db.getConnection(db.getSystemConnectionKey());
			try (java.sql.PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, varName.toUpperCase());
				String sys = null, org = null, site = null;
				boolean found = false;
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						found = true;
						if (rs.getString(3) != null) {
							if (rs.getString(3).equals(siteId)) {
								site = rs.getString(1);
							}
						} else if (rs.getString(2) != null) {
							if (rs.getString(2).equals(orgId)) {
								org = rs.getString(1);
							}
						} else {
							sys = rs.getString(1);
						}
					}
				}
				return !found ? null : site != null ? site : org != null ? org : sys;
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			throw new psdi.util.MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	/** True when the record meets the named condition's where expression. */
	public static boolean parseCondition(String conditionNum, psdi.mbo.MboRemote mbo) throws psdi.util.MXException, java.rmi.RemoteException {
		psdi.common.condition.MaxCondition cond = psdi.server.MXServer.getMXServer().getConditionCache().get(conditionNum);
		if (cond == null) {
			throw new psdi.util.MXApplicationException("system", "nocondition", new Object[] { conditionNum });
		}
		psdi.mbo.MboSetRemote set = psdi.server.MXServer.getMXServer().getMboSet(mbo.getName(), mbo.getUserInfo());
		set.setWhere(mbo.getUniqueIDName() + " = " + mbo.getUniqueIDValue() + " and (" + new psdi.mbo.SqlFormat(mbo, cond.getExpression()).format() + ")");
		return !set.isEmpty();
	}

	// a JDBC connection to an outside database (an interface-table end point), by its driver class and URL
	public static java.sql.Connection getRemoteConnection(String driver, String url, String user, String password) throws Exception {
		Class.forName(driver);
		return java.sql.DriverManager.getConnection(url, user, password);
	}
}
