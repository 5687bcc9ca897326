/*
 * Reads the whole input into a string, then input() parses it by recursive descent with pos as the
 * only cursor. operand() returns a Literal for a quoted string or a number, or a SQLNode of
 * comma-separated operands for SQL(...). Every rejection throws ParseException.
 */
package psdi.common.parse;

import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The expression parser: a string literal ('text', '' for a quote), a number, or the function
 * SQL(<table name>, <where clause>) of such operands. Anything else is a ParseException, on which the
 * parser service evaluates the text as a SQL where clause.
 */
public class ParseExpression {
	private final String text;
	private int pos;

	public ParseExpression(Reader r) throws ParseException {
		StringBuilder sb = new StringBuilder();
		try {
			for (int c = r.read(); c >= 0; c = r.read()) {
				sb.append((char) c);
			}
		} catch (IOException e) {
			throw new ParseException("parse", "parseError");
		}
		text = sb.toString();
	}

	public TreeNode input() throws ParseException {
		TreeNode node = operand();
		skipBlanks();
		// Trailing text is rejected, so "'a' 'b'" fails after the first literal.
		if (pos < text.length()) {
			throw new ParseException("parse", "parseError");
		}
		return node;
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private TreeNode operand() throws ParseException {
		skipBlanks();
		if (pos >= text.length()) {
			throw new ParseException("parse", "parseError");
		}
		char c = text.charAt(pos);
		if (c == '\'') {
			StringBuilder s = new StringBuilder();
			for (pos++; pos < text.length(); pos++) {
				if (text.charAt(pos) == '\'') {
					// A doubled quote stands for one quote, so 'it''s' yields it's; pos skips the
					// second quote.
					if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
						s.append('\'');
						pos++;
					} else {
						pos++;
						return new Literal(s.toString());
					}
				} else {
					s.append(text.charAt(pos));
				}
			}
			throw new ParseException("parse", "parseError");
		}
		int start = pos;
		// A number starts with a digit, '-' or '.', then runs over digits and dots only. "-" and
		// "1.2.3" fail in Double.valueOf. "1e5" stops at e and then fails in input() as trailing
		// text.
		if (Character.isDigit(c) || c == '-' || c == '.') {
			pos++;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			try {
				return new Literal(Double.valueOf(text.substring(start, pos)));
			} catch (NumberFormatException e) {
				throw new ParseException("parse", "parseError");
			}
		}
		while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
			pos++;
		}
		String name = text.substring(start, pos);
		skipBlanks();
		// Only the name SQL, in any case, followed by '(' is accepted; blanks may come between
		// them.
		if (!name.equalsIgnoreCase("SQL") || pos >= text.length() || text.charAt(pos) != '(') {
			throw new ParseException("parse", "parseError");
		}
		pos++;
		Vector<TreeNode> args = new Vector<TreeNode>();
		// Each argument is any operand, a nested SQL(...) included. The loop ends at ')'. SQL()
		// fails, because operand finds ')' and reads an empty name.
		while (true) {
			args.add(operand());
			skipBlanks();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
			} else if (pos < text.length() && text.charAt(pos) == ')') {
				pos++;
				return new SQLNode(args);
			} else {
				throw new ParseException("parse", "parseError");
			}
		}
	}

	/** A string (type 1) or number (type 2) constant. */
	private static class Literal extends TreeNode {
		private final Object value;

		Literal(Object value) {
			this.value = value;
		}

		public int getNodeDataType() {
			// Type 1 for a String value, 2 for the Double a number holds.
			return value instanceof String ? 1 : 2;
		}

		public String getString(MboRemote mbo) throws MXException, RemoteException {
			return value.toString();
		}

		public double getDouble(MboRemote mbo) throws MXException, RemoteException {
			if (value instanceof Double) {
				return (Double) value;
			}
			// A string literal has no number, so the base class refuses it.
			return super.getDouble(mbo);
		}

		protected String parentInfoString() {
			return value instanceof String ? "'" + value + "'" : value.toString();
		}
	}
}
