// Stand-in for the OSLC query parser's orderBy syntax error.
package com.ibm.oslc.query.parser.orderBy;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
