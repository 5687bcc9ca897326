package com.ibm.tivoli.maximo.fdmbo;

/** One JSON property of a resource object and the attribute it fills (row of JSONRESPROP). */
public class JSONPropertyInfo {
	private final String attributeName;
	private final String dateFormatType;
	private final String dateFormat;

	public JSONPropertyInfo(String attributeName, String dateFormatType, String dateFormat) {
		this.attributeName = attributeName;
		this.dateFormatType = dateFormatType;
		this.dateFormat = dateFormat;
	}

	// the attribute's type and length when made from a sample (JSONProcessNPMbo.fill)
	String maxType = "ALN";
	/**
	 * The defaults are ALN and 100 until a sample sets them. Both fields are package-visible so
	 * that code in this package can change them.
	 */
	int length = 100;

	public String getMaxType() {
		return maxType;
	}

	public int getLength() {
		return length;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getDateFormatType() {
		return dateFormatType;
	}

	public String getDateFormat() {
		return dateFormat;
	}
}
