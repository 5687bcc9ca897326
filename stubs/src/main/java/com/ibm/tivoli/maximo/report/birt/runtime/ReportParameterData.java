// Stand-in for the report engine's parameter holder: the named values a report is run with (no report engine here).
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportParameterData implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
