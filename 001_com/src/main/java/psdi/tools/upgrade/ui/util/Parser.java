package psdi.tools.upgrade.ui.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a screen (JSP) file and reports its psdi tags to the current handler: {@code <psdi:name a="v">}
 * (a container, closed by {@code </psdi:name>}) or {@code <psdi:name a="v"/>}. Other text is reported
 * as characters.
 */
public class Parser {
	/**
	 * An attribute name=value pair: group 3 holds a double-quoted value, group 4 a single-quoted
	 * one.
	 */
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
	private ParseHandler handler;

	public Parser(ParseHandler handler) {
		this.handler = handler;
	}

	/** Makes the handler current; answers the one it replaces. */
	public ParseHandler setParseHandler(ParseHandler h) {
		ParseHandler old = handler;
		handler = h;
		return old;
	}

	public void parse(File file) throws IOException {
		// ISO-8859-1 maps every byte to one char, so no input fails to decode.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		handler.startDocument(file.getName());
		int pos = 0;
		while (true) {
			int start = text.indexOf("<psdi:", pos);
			int end = text.indexOf("</psdi:", pos);
			if (start < 0 && end < 0) {
				break;
			}
			// A closing tag is handled first when it stands before the next opening tag.
			if (end >= 0 && (start < 0 || end < start)) {
				handler.characters(text.substring(pos, end));
				int close = text.indexOf('>', end);
				if (close < 0) {
					break;
				}
				// Seven is the length of "</psdi:"; the trimmed rest up to '>' is the tag name.
				handler.endElement(text.substring(end + 7, close).trim());
				pos = close + 1;
				continue;
			}
			handler.characters(text.substring(pos, start));
			// tagEnd skips a '>' that stands inside a quoted attribute value.
			int close = tagEnd(text, start);
			// A tag with no closing '>' ends the parse.
			if (close < 0) {
				break;
			}
			// Six is the length of "<psdi:".
			String body = text.substring(start + 6, close);
			boolean empty = body.endsWith("/");
			if (empty) {
				body = body.substring(0, body.length() - 1);
			}
			// The tag name runs up to the first whitespace; the rest holds the attributes.
			int sp = 0;
			while (sp < body.length() && !Character.isWhitespace(body.charAt(sp))) {
				sp++;
			}
			MXHashtable attributes = new MXHashtable();
			Matcher m = ATTR.matcher(body.substring(sp));
			while (m.find()) {
				attributes.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
			}
			handler.startElement(body.substring(0, sp), attributes, Boolean.valueOf(!empty));
			pos = close + 1;
		}
		handler.characters(text.substring(Math.min(pos, text.length())));
		handler.endDocument(file.getName());
	}

	/** The position of the '>' that ends the tag, skipping quoted values. */
	private static int tagEnd(String text, int from) {
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}
}
