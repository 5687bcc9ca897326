// Stand-in for the OSLC query parser: oslc.select/properties (a,b{c,d}), oslc.where (id op value and ...,
// id in [v1,v2], id{nested terms}), oslc.orderBy (+a,-b), oslc.searchTerms ("t1","t2").
package com.ibm.oslc.query.parser.symbols;

import java.util.ArrayList;
import java.util.List;

public class OslcQueryParser {

	public static List<IOslcProperty> parseProperties(String s) throws com.ibm.oslc.query.parser.select.ParseException {
		List<IOslcProperty> list = new ArrayList<IOslcProperty>();
		for (String part : split(s, ',')) {
			part = part.trim();
			if (part.isEmpty())
				continue;
			int b = part.indexOf('{');
			if (b > 0) {
				if (!part.endsWith("}"))
					throw new com.ibm.oslc.query.parser.select.ParseException(s);
				list.add(new Property(part.substring(0, b).trim(), parseProperties(part.substring(b + 1, part.length() - 1))));
			} else {
				list.add(new Property(part, null));
			}
		}
		return list;
	}

	public static List<IOslcTerm> parseWhere(String s) throws com.ibm.oslc.query.parser.where.ParseException {
		List<IOslcTerm> list = new ArrayList<IOslcTerm>();
		for (String part : splitAnd(s.trim())) {
			part = part.trim();
			int b = part.indexOf('{');
			int firstOp = indexOfOp(part);
			if (b > 0 && (firstOp < 0 || b < firstOp) && part.endsWith("}")) {
				list.add(new Term(part.substring(0, b).trim(), null, null, null, parseWhere(part.substring(b + 1, part.length() - 1))));
				continue;
			}
			String low = part.toLowerCase();
			int in = low.indexOf(" in ");
			if (in > 0 && (firstOp < 0 || in < firstOp)) {
				String vals = part.substring(in + 4).trim();
				if (!vals.startsWith("[") || !vals.endsWith("]"))
					throw new com.ibm.oslc.query.parser.where.ParseException(s);
				List<String> v = split(vals.substring(1, vals.length() - 1), ',');
				String[] arr = new String[v.size()];
				for (int i = 0; i < arr.length; i++)
					arr[i] = v.get(i).trim();
				list.add(new Term(part.substring(0, in).trim(), "in", null, arr, null));
				continue;
			}
			if (firstOp <= 0)
				throw new com.ibm.oslc.query.parser.where.ParseException(s);
			String op = part.startsWith("!=", firstOp) || part.startsWith(">=", firstOp) || part.startsWith("<=", firstOp) ? part.substring(firstOp, firstOp + 2) : part.substring(firstOp, firstOp + 1);
			list.add(new Term(part.substring(0, firstOp).trim(), op, part.substring(firstOp + op.length()).trim(), null, null));
		}
		return list;
	}

	public static List<IOslcSortTerm> parseOrderBy(String s) throws com.ibm.oslc.query.parser.orderBy.ParseException {
		List<IOslcSortTerm> list = new ArrayList<IOslcSortTerm>();
		for (String part : split(s, ',')) {
			part = part.trim();
			if (part.length() < 2 || (part.charAt(0) != '+' && part.charAt(0) != '-'))
				throw new com.ibm.oslc.query.parser.orderBy.ParseException(s);
			final String id = part.substring(1);
			final String order = part.substring(0, 1);
			list.add(new IOslcSortTerm() {
				public String getIdentifier() { return id; }
				public String getSortOrder() { return order; }
			});
		}
		return list;
	}

	public static List<String> parseSearchTerms(String s) throws com.ibm.oslc.query.parser.searchTerms.ParseException {
		List<String> list = new ArrayList<String>();
		for (String part : split(s, ',')) {
			part = part.trim();
			if (part.length() < 2 || !part.startsWith("\"") || !part.endsWith("\""))
				throw new com.ibm.oslc.query.parser.searchTerms.ParseException(s);
			list.add(part.substring(1, part.length() - 1));
		}
		return list;
	}

	private static int indexOfOp(String s) {
		boolean q = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"')
				q = !q;
			else if (!q && (c == '=' || c == '<' || c == '>' || (c == '!' && i + 1 < s.length() && s.charAt(i + 1) == '=')))
				return i;
		}
		return -1;
	}

	private static List<String> splitAnd(String s) {
		List<String> out = new ArrayList<String>();
		int depth = 0;
		boolean q = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"')
				q = !q;
			else if (!q && (c == '{' || c == '['))
				depth++;
			else if (!q && (c == '}' || c == ']'))
				depth--;
			else if (!q && depth == 0 && s.regionMatches(true, i, " and ", 0, 5)) {
				out.add(s.substring(start, i));
				start = i + 5;
				i += 4;
			}
		}
		out.add(s.substring(start));
		return out;
	}

	private static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<String>();
		int depth = 0;
		boolean q = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"')
				q = !q;
			else if (!q && (c == '{' || c == '['))
				depth++;
			else if (!q && (c == '}' || c == ']'))
				depth--;
			else if (!q && depth == 0 && c == sep) {
				out.add(s.substring(start, i));
				start = i + 1;
			}
		}
		out.add(s.substring(start));
		return out;
	}

	static class Property implements IOslcProperty {
		private final String id;
		private final List<IOslcProperty> nested;

		Property(String id, List<IOslcProperty> nested) {
			this.id = id;
			this.nested = nested;
		}

		public String getIdentifierWildcard() { return id; }
		public List<IOslcProperty> getNestedProperties() { return nested; }
	}

	static class Term implements IOslcTerm {
		private final String id, op, value;
		private final String[] inValues;
		private final List<IOslcTerm> compound;

		Term(String id, String op, String value, String[] inValues, List<IOslcTerm> compound) {
			this.id = id;
			this.op = op;
			this.value = value;
			this.inValues = inValues;
			this.compound = compound;
		}

		public String getIdentifierWildcard() { return id; }
		public String getComparisonOperator() { return op; }
		public String getValue() { return value; }
		public String[] getInValues() { return inValues; }
		public List<IOslcTerm> getCompoundTerms() { return compound; }
	}
}
