// Stand-in for the framework's string helpers: replaceAll of token pairs, isEmpty, comma lists.
package psdi.util;

import java.util.Collection;

public class StringUtility {
	/** Replaces each pair {token, value, token, value, ...} in turn. */
	public static String replaceAll(String s, Object[] pairs) {
		if (s == null)
			return null;
		for (int i = 0; i + 1 < pairs.length; i += 2)
			s = s.replace(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
		return s;
	}

	/** Replaces each {token, value} pair, the value quoted as an SQL string with its quotes doubled. */
	public static String replaceSQLStringToken(String s, String[][] pairs) {
		for (String[] p : pairs)
			s = s.replace(p[0], p[1] == null ? "null" : "'" + p[1].replace("'", "''") + "'");
		return s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String createCommaString(Collection<?> parts) {
		return delimit(parts, ",");
	}

	public static String delimit(Collection<?> parts, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (Object o : parts) {
			if (sb.length() > 0)
				sb.append(delimiter);
			sb.append(o);
		}
		return sb.toString();
	}
}
