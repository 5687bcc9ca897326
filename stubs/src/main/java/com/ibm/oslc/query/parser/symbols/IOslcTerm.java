// Stand-in for the OSLC query parser's term of oslc.where: identifier, operator, value or in-values, or nested terms.
package com.ibm.oslc.query.parser.symbols;

import java.util.List;

public interface IOslcTerm {
	String getIdentifierWildcard();
	String getComparisonOperator();
	String getValue();
	String[] getInValues();
	List<IOslcTerm> getCompoundTerms();
}
