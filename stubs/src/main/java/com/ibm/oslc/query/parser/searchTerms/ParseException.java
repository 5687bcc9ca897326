// Stand-in for the OSLC query parser's searchTerms syntax error.
package com.ibm.oslc.query.parser.searchTerms;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
