// Stand-in for the OSLC query parser's select syntax error.
package com.ibm.oslc.query.parser.select;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
