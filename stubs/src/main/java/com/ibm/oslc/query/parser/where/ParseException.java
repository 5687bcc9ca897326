// Stand-in for the OSLC query parser's where syntax error.
package com.ibm.oslc.query.parser.where;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
