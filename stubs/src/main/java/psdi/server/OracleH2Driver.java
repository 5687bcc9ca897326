// Stand-in for the Oracle database and its JDBC driver: the H2 database (Oracle mode) answering the Oracle-only statements the tools send as Oracle does.
package psdi.server;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL jdbc:oracleh2:&lt;H2 URL without jdbc:h2:&gt;. Every statement goes to H2 unchanged except:
 * RENAME a TO b (H2's table rename); ALTER SESSION SET NLS_DATE_FORMAT with the format H2 already reads
 * text dates in (kept as a session variable), and ALTER SESSION SET CURRENT_SCHEMA (H2's SET SCHEMA);
 * a select ... for update of one table, whose CLOB columns come as oracle.sql.CLOB locators that write
 * into the locked row; CREATE INDEX ... TABLESPACE t (H2 keeps every index in its one store). The product name names Oracle mode.
 */
public class OracleH2Driver implements Driver {
	public static final String PREFIX = "jdbc:oracleh2:";
	private static final Driver H2 = new org.h2.Driver();
	private static final Pattern RENAME = Pattern.compile("(?is)\\s*rename\\s+(\\S+)\\s+to\\s+(\\S+)\\s*");
	/**
	 * Only this exact format is turned into a session variable; Oracle takes any format, but any
	 * other one goes to H2 as written.
	 */
	private static final Pattern DATE_FORMAT = Pattern.compile("(?is)\\s*alter\\s+session\\s+set\\s+nls_date_format\\s*=\\s*'YYYY-MM-DD HH24:MI:SS'\\s*");
	private static final Pattern CURRENT_SCHEMA = Pattern.compile("(?is)\\s*alter\\s+session\\s+set\\s+current_schema\\s*=\\s*(\\w+)\\s*");
	private static final Pattern INDEX_TABLESPACE = Pattern.compile("(?is)(\\s*create\\s+(?:unique\\s+)?index\\s+.+?)\\s+tablespace\\s+\\w+\\s*");
	/**
	 * Only a select list without parentheses is matched; other select ... for update statements go
	 * to H2 unchanged, so their CLOBs come as H2's own and not as locators.
	 */
	private static final Pattern FOR_UPDATE = Pattern.compile("(?is)(\\s*select\\s+[^()]+?)(\\s+from\\s+[\\w.\"]+(?:\\s+where\\s+.*?)?\\s+for\\s+update\\b.*)");

	static {
		try {
			DriverManager.registerDriver(new OracleH2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = H2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		return (Connection) wrap(Connection.class, h2, null, false);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return H2.getPropertyInfo("jdbc:h2:" + url.substring(PREFIX.length()), info);
	}

	public int getMajorVersion() {
		return H2.getMajorVersion();
	}

	public int getMinorVersion() {
		return H2.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The statement as H2 runs it. */
	static String toH2(String sql) {
		Matcher m = RENAME.matcher(sql);
		if (m.matches()) {
			return "alter table " + m.group(1) + " rename to " + m.group(2);
		}
		if (DATE_FORMAT.matcher(sql).matches()) {
			return "set @nls_date_format = 'YYYY-MM-DD HH24:MI:SS'";
		}
		m = CURRENT_SCHEMA.matcher(sql);
		if (m.matches()) {
			return "set schema " + m.group(1);
		}
		m = INDEX_TABLESPACE.matcher(sql);
		if (m.matches()) {
			return m.group(1);
		}
		m = FOR_UPDATE.matcher(sql);
		return m.matches() ? m.group(1) + ", _rowid_" + m.group(2) : sql;
	}

	/** A proxy of the H2 object: statements are translated, and what they hand out is wrapped in turn (locked: a prepared select ... for update). */
	private static Object wrap(Class<?> type, Object target, Connection con, boolean locked) {
		InvocationHandler h = new InvocationHandler() {
			private boolean lastLocked = locked;

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				Connection c = con != null ? con : (Connection) proxy;
				boolean sql = args != null && args.length > 0 && args[0] instanceof String
						&& (name.startsWith("execute") || name.equals("addBatch") || name.startsWith("prepare"));
				if (sql) {
					args[0] = toH2((String) args[0]);
					if (!name.startsWith("prepare")) {
						lastLocked = FOR_UPDATE.matcher((String) args[0]).matches();
					}
				}
				if (name.equals("equals")) {
					return proxy == args[0];
				}
				if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				if (type == DatabaseMetaData.class && name.equals("getDatabaseProductName")) {
					return "H2 (Oracle mode)";
				}
				if (type == DatabaseMetaData.class && name.equals("getURL")) {
					return PREFIX + ((String) method.invoke(target)).substring("jdbc:h2:".length());
				}
				if (name.equals("getConnection") && type != Connection.class) {
					return c;
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (result instanceof DatabaseMetaData) {
					return wrap(DatabaseMetaData.class, result, c, false);
				}
				if (result instanceof Statement) {
					Class<?> t = result instanceof CallableStatement ? CallableStatement.class
							: result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
					return wrap(t, result, c, sql && FOR_UPDATE.matcher((String) args[0]).matches());
				}
				if (result instanceof ResultSet && lastLocked && (name.equals("executeQuery") || name.equals("getResultSet"))) {
					return lockedRows((ResultSet) result, c);
				}
				return result;
			}
		};
		return Proxy.newProxyInstance(OracleH2Driver.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/** The rows of a select ... for update: its last column (the row id the select was given) is hidden, its CLOBs are locators. */
	private static ResultSet lockedRows(ResultSet rs, Connection con) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int rowid = md.getColumnCount();
		return (ResultSet) Proxy.newProxyInstance(OracleH2Driver.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (proxy, method, args) -> {
			try {
				if (method.getName().equals("getClob")) {
					int i = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
					String text = rs.getString(i);
					return text == null ? null : new RowClob(con, md.getSchemaName(i), md.getTableName(i), md.getColumnName(i), rs.getLong(rowid), text);
				}
				if (method.getName().equals("getMetaData")) {
					return Proxy.newProxyInstance(OracleH2Driver.class.getClassLoader(), new Class<?>[] { ResultSetMetaData.class },
							(p, m, a) -> m.getName().equals("getColumnCount") ? rowid - 1 : m.invoke(md, a));
				}
				return method.invoke(rs, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** Oracle's CLOB locator of a locked row: what is written through it is written into the row. */
	static class RowClob extends oracle.sql.CLOB {
		private final Connection con;
		private final String update;
		private final long rowid;
		private final StringBuilder text;

		RowClob(Connection con, String schema, String table, String column, long rowid, String text) {
			this.con = con;
			this.update = "update \"" + schema + "\".\"" + table + "\" set \"" + column + "\" = ? where _rowid_ = ?";
			this.rowid = rowid;
			this.text = new StringBuilder(text);
		}

		private void write() throws SQLException {
			try (PreparedStatement ps = con.prepareStatement(update)) {
				ps.setCharacterStream(1, new StringReader(text.toString()), text.length());
				ps.setLong(2, rowid);
				ps.executeUpdate();
			}
		}

		public long length() {
			return text.length();
		}

		public String getSubString(long pos, int length) {
			int from = (int) Math.min(pos - 1, text.length());
			return text.substring(from, Math.min(from + length, text.length()));
		}

		public Reader getCharacterStream() {
			return new StringReader(text.toString());
		}

		public void trim(long length) throws SQLException {
			text.setLength((int) Math.min(length, text.length()));
			write();
		}

		public void truncate(long length) throws SQLException {
			trim(length);
		}

		public int putString(long pos, String str) throws SQLException {
			int from = (int) pos - 1;
			while (text.length() < from) {
				text.append(' ');
			}
			text.replace(from, Math.min(from + str.length(), text.length()), str);
			write();
			return str.length();
		}

		public int setString(long pos, String str) throws SQLException {
			return putString(pos, str);
		}
	}
}
