package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.util.ArrayList;
import java.util.List;

/**
 * One dependency of TreeGrid's Gantt "descendants" column: "row[type][lag]", several separated by ';' (or ','),
 * e.g. "20", "20ss", "20fs+2h", "20ff-30m", "20+2h". Type is one of ss, sf, ff, fs (fs when absent);
 * lag is the text after the type ("+2h" gives "2h", "-30m" gives "-30m"), null when none.
 */
public class Dependency {
	private final String row;
	private final String type;
	private final String lag;

	public Dependency(String row, String type, String lag) {
		this.row = row;
		this.type = type;
		this.lag = lag;
	}

	public String getRow() {
		return row;
	}

	public String getType() {
		return type;
	}

	public String getLag() {
		return lag;
	}

	/**
	 * TYPED's first group is greedy, so "20ss" gives row "20". LAGGED needs a unit, so "1001-10"
	 * stays a row id, while "1001-10-2h" gives row "1001-10" and lag "-2h".
	 */
	private static final java.util.regex.Pattern TYPED = java.util.regex.Pattern.compile("(?i)^(.+)(ss|sf|ff|fs)([+-]\\S*)?$");
	private static final java.util.regex.Pattern LAGGED = java.util.regex.Pattern.compile("^(.+?)([+-]\\d+(?:\\.\\d+)?[a-zA-Z]+)$");

	/** One dependency, or null for a blank text. A row id may hold '-' (e.g. "1001-10"): a lag without a type needs its unit. */
	public static Dependency parseOne(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		String row = s;
		String type = "fs";
		String lag = null;
		java.util.regex.Matcher m = TYPED.matcher(s);
		if (m.matches()) {
			row = m.group(1);
			type = m.group(2).toLowerCase();
			lag = m.group(3);
		} else if ((m = LAGGED.matcher(s)).matches()) {
			row = m.group(1);
			lag = m.group(2);
		}
		// A leading '+' is dropped and a '-' is kept. A bare "+" leaves no lag.
		if (lag != null && lag.startsWith("+")) {
			lag = lag.substring(1);
		}
		return new Dependency(row.trim(), type, lag == null || lag.length() == 0 ? null : lag);
	}

	/** All dependencies of the text (an empty list for null or blank). */
	public static List<Dependency> parseAll(String text) {
		List<Dependency> list = new ArrayList<Dependency>();
		if (text == null) {
			return list;
		}
		// Blank parts, such as those from ";;", are skipped.
		for (String part : text.split("[;,]")) {
			Dependency d = parseOne(part);
			if (d != null) {
				list.add(d);
			}
		}
		return list;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Dependency)) {
			return false;
		}
		Dependency d = (Dependency) o;
		return eq(row, d.row) && eq(type, d.type) && eq(lag, d.lag);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// The lag is left out of the hash, and equal dependencies still hash equally.
		return (row == null ? 0 : row.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}

	@Override
	public String toString() {
		// The type is always written, so "20" prints as "20fs".
		return row + type + (lag == null ? "" : (lag.startsWith("-") ? lag : "+" + lag));
	}
}
