// Stand-in for the server framework's HTML text helpers: decoding of character entities.
package psdi.util;

public class HTML {
	/** Replaces the entities &amp;quot; &amp;amp; &amp;lt; &amp;gt; &amp;apos; &amp;nbsp; and numeric &amp;#N; / &amp;#xH; by their characters. */
	public static String decode(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String name = text.substring(i + 1, semi);
				String rep = null;
				if (name.equals("quot")) {
					rep = "\"";
				} else if (name.equals("amp")) {
					rep = "&";
				} else if (name.equals("lt")) {
					rep = "<";
				} else if (name.equals("gt")) {
					rep = ">";
				} else if (name.equals("apos")) {
					rep = "'";
				} else if (name.equals("nbsp")) {
					rep = "\u00a0";
				} else if (name.startsWith("#")) {
					try {
						int cp = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (IllegalArgumentException e) {
						rep = null;
					}
				}
				if (rep != null) {
					out.append(rep);
					i = semi + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	// whether a text is HTML (holds a tag)
	public static boolean isHtml(String text) {
		return text != null && java.util.regex.Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>").matcher(text).find();
	}
}
