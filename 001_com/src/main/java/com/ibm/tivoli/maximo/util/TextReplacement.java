package com.ibm.tivoli.maximo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces place holders in a text with the values a {@link Resolver} gives for their names.
 * Prefix-dollar form: <code>${name}</code> or <code>$name</code>; mustache form: <code>{{name}}</code>.
 * A name "fn:arg" asks the resolver for the same key (a {@link FunctionMapResolver} calls its function fn with arg).
 * A name the resolver does not know (null) is left as written.
 */
public class TextReplacement {

	/** Gives the value of a place holder's name, or null when it knows none. */
	public interface Resolver {
		Object resolve(String name);
	}

	/**
	 * Either ${anything up to a closing brace} (group 1), or $ followed by an identifier that may
	 * hold dots (group 2), e.g. $wo.wonum.
	 */
	private static final Pattern DOLLAR = Pattern.compile("\\$\\{([^}]+)\\}|\\$([A-Za-z_][A-Za-z0-9_.]*)");
	/**
	 * The lazy match and \s* trim the inner spaces: {{ a }} gives the name "a".
	 */
	private static final Pattern MUSTACHE = Pattern.compile("\\{\\{\\s*([^}]+?)\\s*\\}\\}");

	private final Pattern pattern;
	private final Resolver resolver;

	private TextReplacement(Pattern pattern, Resolver resolver) {
		this.pattern = pattern;
		this.resolver = resolver;
	}

	public static TextReplacement newPrefixDollarTextReplacement(Resolver resolver) {
		return new TextReplacement(DOLLAR, resolver);
	}

	public static TextReplacement newMustacheTextReplacement(Resolver resolver) {
		return new TextReplacement(MUSTACHE, resolver);
	}

	public String doReplacements(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = pattern.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			// Without a resolver, no place holder is replaced.
			Object value = resolver == null ? null : resolver.resolve(name.trim());
			// quoteReplacement keeps $ and \ in values literal. An unknown name writes back the
			// whole match unchanged.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
