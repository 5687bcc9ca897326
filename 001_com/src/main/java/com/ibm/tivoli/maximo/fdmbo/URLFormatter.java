package com.ibm.tivoli.maximo.fdmbo;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.tivoli.maximo.fdmbo.analyze.JSONAnalyzer;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Makes a resource URL ready to send: :attribute binds and {attribute} places take the owner record's values (a string
 * bind wrapped in the string qualifier, a missing value written in the null format), then characters a URL cannot carry
 * (spaces, quotes, angle brackets, ...) are percent-encoded.
 */
public class URLFormatter {
	private static final Pattern BIND = Pattern.compile("\\{([A-Za-z][A-Za-z0-9_]*)\\}|(?<![A-Za-z0-9/]):([A-Za-z][A-Za-z0-9_]*)");
	private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

	private final String nullFormat;
	private final String stringQualifier;

	public URLFormatter(String nullFormat, String stringQualifier) {
		// A missing null format is written as "null"; a missing qualifier adds nothing.
		this.nullFormat = nullFormat == null ? "null" : nullFormat;
		this.stringQualifier = stringQualifier == null ? "" : stringQualifier;
	}

	public String format(String url, MboRemote owner, UserInfo userInfo, String relationship, String resourceType, JSONAnalyzer analyzer)
			throws MXException, RemoteException {
		return format(url, owner, relationship, resourceType);
	}

	public String format(String url, MboRemote owner, String relationship, String resourceType) throws MXException, RemoteException {
		if (url == null)
			return null;
		StringBuffer sb = new StringBuffer();
		Matcher m = BIND.matcher(url);
		while (m.find()) {
			boolean place = m.group(1) != null;
			String attr = place ? m.group(1) : m.group(2);
			String v;
			if (owner == null) {
				// Without an owner each bind is kept as written, then encoded below: "{SITE}"
				// leaves as "%7BSITE%7D".
				v = m.group();
			} else if (owner.isNull(attr)) {
				// The null format is never wrapped in the string qualifier.
				v = nullFormat;
			} else {
				// Encodes %&#?=+ inside values so they cannot split the query: "a&b" becomes
				// "a%26b", which the pass below keeps as a valid escape.
				v = escapeValue(owner.getString(attr));
				// Only :ATTR binds of non-numeric attributes are quoted; {ATTR} places and
				// attributes with no static value info never are.
				if (!place && owner.getMboValueInfoStatic(attr) != null && !owner.getMboValueInfoStatic(attr).isNumeric())
					v = stringQualifier + v + stringQualifier;
			}
			// quoteReplacement keeps $ and \ in values literal instead of group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		StringBuilder out = new StringBuilder();
		// Works on UTF-8 bytes, so "é" becomes "%C3%A9" and every byte of 128 or more is escaped.
		byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			char c = (char) (b & 0xff);
			// a % stays only where it starts an escape (%XX); a LIKE wildcard is sent as %25
			boolean escape = c != '%' || i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
			if (c < 128 && escape && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0))
				out.append(c);
			else
				out.append('%').append(String.format("%02X", b & 0xff));
		}
		return out.toString();
	}

	private static String escapeValue(String v) {
		StringBuilder e = new StringBuilder();
		for (char c : v.toCharArray()) {
			if ("%&#?=+".indexOf(c) >= 0)
				e.append(String.format("%%%02X", (int) c));
			else
				e.append(c);
		}
		return e.toString();
	}

	private static boolean isHex(byte b) {
		return Character.digit((char) (b & 0xff), 16) >= 0;
	}
}
