/*
 * Turns a QBE like-pattern into a regular expression, quoting each literal run so regex characters
 * stay literal. The whole value must match, and case counts.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import java.util.regex.Pattern;

/**
 * QBE "like" matching: '%' stands for any run of characters, '_' for one; the rest is literal.
 */
public class Matches
{
	private Matches()
	{
	}

	public static boolean doesMatch(String pattern, String value)
	{
		if (pattern == null || value == null)
			return false;
		StringBuilder re = new StringBuilder();
		StringBuilder lit = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			if (c == '%' || c == '_')
			{
				if (lit.length() > 0)
					re.append(Pattern.quote(lit.toString()));
				lit.setLength(0);
				re.append(c == '%' ? ".*" : ".");
			}
			else
				lit.append(c);
		}
		if (lit.length() > 0)
			re.append(Pattern.quote(lit.toString()));
		// DOTALL lets '%' span line breaks. "AB%_" matches "ABC" but not "AB".
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
