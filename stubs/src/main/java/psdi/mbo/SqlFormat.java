// Stand-in for the server framework's SQL formatter: binds :1, :2 ... and :attribute / :yes / :no / :user into a where clause.
package psdi.mbo;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class SqlFormat {
	private String sql;
	private final MboRemote mbo;
	private final UserInfo userInfo;
	private final Map<Integer, String> positional = new HashMap<Integer, String>();

	public SqlFormat(String sql) {
		this(null, null, sql);
	}

	public SqlFormat(UserInfo userInfo, String sql) {
		this(null, userInfo, sql);
	}

	public SqlFormat(MboRemote mbo, String sql) {
		this(mbo, null, sql);
	}

	private SqlFormat(MboRemote mbo, UserInfo userInfo, String sql) {
		this.mbo = mbo;
		this.userInfo = userInfo;
		this.sql = sql;
	}

	/** The text with its single quotes doubled, for use inside a quoted SQL literal. */
	// adds text to the statement (its :n markers are bound as the others)
	public SqlFormat appendStatement(String text) {
		sql = sql + text;
		return this;
	}

	public static String getSQLString(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** The SQL timestamp literal of the date. */
	public static String getTimestampFunction(java.util.Date date) {
		return literal(date);
	}

	// the expression, or the default where it is null (Oracle syntax)
	public static String getNullValueFunction(String expression, String defaultValue) {
		return "nvl(" + expression + ", " + defaultValue + ")";
	}

	static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

	static String literal(Date date) {
		return date == null ? "null" : "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "'";
	}

	/**
	 * The object, attribute and type arguments are ignored: every value is bound as quoted text,
	 * where the framework formats it by the attribute's type.
	 */
	public void setObject(int index, String objectName, String attributeName, String value) throws RemoteException {
		positional.put(index, quote(value));
	}

	/** A value of the given type (ALN, UPPER, INTEGER, ...), bound as its text. */
	public void setObject(int index, String maxType, String value) {
		positional.put(index, quote(value));
	}

	public void setString(int index, String value) {
		positional.put(index, quote(value));
	}

	public void setLong(int index, long value) {
		positional.put(index, Long.toString(value));
	}

	public void setInt(int index, int value) {
		positional.put(index, Integer.toString(value));
	}

	public void setDouble(int index, double value) {
		positional.put(index, Double.toString(value));
	}

	public void setBoolean(int index, boolean value) {
		positional.put(index, value ? "1" : "0");
	}

	public void setDate(int index, Date value) {
		positional.put(index, literal(value));
	}

	public void setTimestamp(int index, Date value) {
		positional.put(index, literal(value));
	}

	/** The statement with every bind variable outside quoted text replaced by its value. */
	public String format() {
		try {
			return format0();
		} catch (RemoteException | MXException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The statement formatted for the set: :user is the set's user. */
	public String format(MboSetInfo info, MboSetRemote set) throws MXException {
		UserInfo ui;
		try {
			ui = set.getUserInfo();
		} catch (RemoteException e) {
			throw new psdi.util.MXSystemException("system", "remote", e);
		}
		SqlFormat f = new SqlFormat(null, ui, sql);
		f.positional.putAll(positional);
		return f.format();
	}

	private String format0() throws MXException, RemoteException {
		StringBuilder out = new StringBuilder();
		boolean inQuote = false;
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (c != ':' || inQuote || i + 1 >= sql.length()) {
				out.append(c);
				i++;
				continue;
			}
			int j = i + 1;
			while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '.')) {
				j++;
			}
			String name = sql.substring(i + 1, j);
			if (name.isEmpty()) {
				out.append(c);
				i++;
				continue;
			}
			out.append(resolve(name));
			i = j;
		}
		return out.toString();
	}

	private String resolve(String name) throws MXException, RemoteException {
		if (Character.isDigit(name.charAt(0))) {
			String value = positional.get(Integer.valueOf(name));
			return value == null ? "null" : value;
		}
		if (name.equalsIgnoreCase("yes")) {
			return "1";
		}
		if (name.equalsIgnoreCase("no")) {
			return "0";
		}
		UserInfo ui = userInfo != null ? userInfo : (mbo != null ? mbo.getUserInfo() : null);
		if (name.equalsIgnoreCase("user") && ui != null) {
			return quote(ui.getUserName());
		}
		if (mbo != null) {
			if (mbo.isNull(name)) {
				return "null";
			}
			Object value = ((Mbo) mbo).getValueObject(name);
			if (value instanceof Number) {
				return value.toString();
			}
			if (value instanceof Date) {
				return literal((Date) value);
			}
			return quote(mbo.getString(name));
		}
		return ":" + name;
	}

	// a date attribute truncated to the histogram interval: day (also when none is given), month or year; another is refused
	public static String getDateHistogramFunction(String interval, String attr) throws MXException {
		String unit = interval == null ? "DAY" : interval.toUpperCase(java.util.Locale.ROOT);
		if (!unit.equals("DAY") && !unit.equals("MONTH") && !unit.equals("YEAR")) {
			throw new psdi.util.MXApplicationException("oslc", "invalidgbcols", new Object[] { interval, attr });
		}
		// date_trunc is PostgreSQL syntax, while getNullValueFunction writes Oracle's nvl; the
		// framework picks the syntax for the connected database.
		return "date_trunc('" + unit + "', " + attr + ")";
	}

	// a message text with :attribute binds filled from the record's values (unresolved binds kept)
	private boolean ignoreUnresolved;

	public void setIgnoreUnresolved(boolean b) { ignoreUnresolved = b; }
	public void setNoSpaces(boolean b) { }

	public String resolveContent() {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(":([A-Za-z_][A-Za-z0-9_.]*)").matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = null;
			try {
				v = mbo == null ? null : mbo.getString(m.group(1));
			} catch (MXException | RemoteException e) {
				if (!ignoreUnresolved)
					throw new IllegalStateException(e);
			}
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// the statement formatted; an error met while formatting is kept for getEncounteredError
	private Exception encounteredError;

	public String validateFormat() {
		try {
			return format();
		} catch (RuntimeException e) {
			encounteredError = e;
			return sql;
		}
	}

	public Exception getEncounteredError() {
		return encounteredError;
	}

	// numeric nulls are bound as null here in any case
	public void setRealNumericNulls(boolean realNumericNulls) {
	}
}
