package psdi.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A node path of the XML tools: segments separated by '/', e.g. web-app/servlet[servlet-name/'Foo']/servlet-class.
 * A segment may carry a where clause in brackets (itself a path, whose last two segments are the key name and
 * the key value). A value in single quotes is taken literally ('' stands for one quote).
 */
public class Path {

	public static class Segment {
		private final String value;

		Segment(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class Element extends Segment {
		private final Path where;

		Element(String value, Path where) {
			super(value);
			this.where = where;
		}

		public Path getWhere() {
			return where;
		}
	}

	private final List<Segment> segments = new ArrayList<Segment>();

	public Path(String path) {
		StringBuilder value = new StringBuilder();
		String where = null;
		int i = 0;
		int n = path.length();
		// Runs one position past the end and treats it as '/', so the last segment is added
		// without a trailing slash. An empty path gives one empty segment.
		while (i <= n) {
			char c = (i < n) ? path.charAt(i) : '/';
			// The quoted text is taken as is, '/' and '[' included. A missing closing quote takes
			// the rest of the path.
			if (c == '\'') {
				// quoted literal up to the closing quote
				i++;
				while (i < n) {
					char q = path.charAt(i);
					if (q == '\'') {
						// A doubled quote inside quotes is one quote: 'it''s' reads it's.
						if (i + 1 < n && path.charAt(i + 1) == '\'') {
							value.append('\'');
							i += 2;
							continue;
						}
						break;
					}
					value.append(q);
					i++;
				}
				// Steps over the closing quote.
				i++;
				continue;
			}
			if (c == '[') {
				// The where text, without its brackets, is parsed as its own path at the next '/'.
				// servlet[servlet-name/'Foo'] gives the segments servlet-name and Foo.
				int end = closingBracket(path, i);
				where = path.substring(i + 1, end);
				i = end + 1;
				continue;
			}
			if (c == '/') {
				// The whole value is trimmed. A segment without brackets has a null where.
				segments.add(new Element(value.toString().trim(), (where == null) ? null : new Path(where)));
				value.setLength(0);
				where = null;
				i++;
				continue;
			}
			value.append(c);
			i++;
		}
	}

	/**
	 * Counts nesting from the opening bracket, so its own '[' makes the depth 1. Brackets inside
	 * quotes are not counted.
	 */
	private static int closingBracket(String path, int open) {
		int depth = 0;
		boolean quoted = false;
		for (int i = open; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '[') {
				depth++;
			} else if (!quoted && c == ']' && --depth == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unbalanced [ in path " + path);
	}

	/** Quotes a value so that it reads back as one segment. */
	public static String quote(String value) {
		// it's becomes 'it''s', which the constructor reads back as it's.
		return "'" + value.replace("'", "''") + "'";
	}

	public int segmentCount() {
		return segments.size();
	}

	public Segment getSegment(int i) {
		return segments.get(i);
	}
}
