// Stand-in for the OSLC query parser's property of oslc.select / oslc.properties (with its nested properties).
package com.ibm.oslc.query.parser.symbols;

import java.util.List;

public interface IOslcProperty {
	String getIdentifierWildcard();
	List<IOslcProperty> getNestedProperties();
}
