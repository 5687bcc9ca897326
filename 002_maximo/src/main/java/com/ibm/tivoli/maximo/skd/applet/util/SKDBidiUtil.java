package com.ibm.tivoli.maximo.skd.applet.util;

import java.util.List;

/**
 * Tool tips of the scheduler window's bars: an HTML table of title/value pairs, laid out right to
 * left when the window is mirrored.
 */
public class SKDBidiUtil
{
	private SKDBidiUtil()
	{
	}

	/** Adds a title/value pair (both in order) to a tool tip's pairs. */
	public static void addTooltipPair(List<Object> pairs, String title, String value)
	{
		// Title first, then value: htmlTableTooltip reads the list two entries at a time.
		pairs.add(title);
		pairs.add(value);
	}

	/**
	 * The tool tip: the heading (bold when asked), an optional sub-heading, then one row per pair
	 * "title<separator> value".
	 */
	public static String htmlTableTooltip(String heading, String subHeading, boolean bold, String separator, Object... pairs)
	{
		boolean rtl = SKDUtility.getSKDUtility().isGUIMirrored();
		StringBuilder sb = new StringBuilder("<html>");
		// The dir attribute lays the table out right to left in a mirrored window.
		sb.append(rtl ? "<div dir=\"rtl\">" : "<div>");
		if (heading != null)
			sb.append(bold ? "<b>" : "").append(escape(heading)).append(bold ? "</b>" : "");
		if (subHeading != null)
			sb.append("<br>").append(escape(subHeading));
		sb.append("<table>");
		// An odd last entry has no value and is dropped. Null pairs give an empty table.
		for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
		{
			// Titles and values are escaped. The separator is appended as given, so it can carry
			// markup.
			sb.append("<tr><td>").append(escape(String.valueOf(pairs[i]))).append(separator == null ? "" : separator)
					.append("</td><td>").append(escape(pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1]))).append("</td></tr>");
		}
		return sb.append("</table></div></html>").toString();
	}

	private static String escape(String s)
	{
		// "&" is replaced first so that the entities added afterwards are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The non-empty parts joined with the separator. */
	public static String joinWith(String separator, String... parts)
	{
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
		{
			// Null and blank parts add neither text nor separator: ("a", "", "b") with ", " gives
			// "a, b".
			if (p == null || p.trim().isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(p);
		}
		return sb.toString();
	}

	/** first + separator + second; with BIDI on, each part is kept in its own direction. */
	public static String joinBIDIWith(boolean bidi, String separator, Object first, String second)
	{
		String a = first == null ? "" : first.toString();
		String b = second == null ? "" : second;
		// Each part is wrapped in left-to-right embedding (U+202A) and pop (U+202C), so its own
		// text keeps its order next to right-to-left text.
		return bidi ? "\u202A" + a + "\u202C" + separator + "\u202A" + b + "\u202C" : a + separator + b;
	}
}
