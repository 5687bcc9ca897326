// Stand-in for the OSLC query parser's term of oslc.orderBy ("+attr" / "-attr").
package com.ibm.oslc.query.parser.symbols;

public interface IOslcSortTerm {
	String getIdentifier();
	String getSortOrder();
}
