package com.ibm.tivoli.maximo.fdmbo;

/** The date handling of a resource type (JSONRESOURCE.DATEFORMATTYPE/DATEFORMAT, ISO 8601 when not given). */
public class ResourceTypeInfo {
	private final String dateFormatType;
	private final String dateFormat;

	public ResourceTypeInfo(String dateFormatType, String dateFormat) {
		// A null type falls back to "ISO 8601"; a null format stays null.
		this.dateFormatType = dateFormatType == null ? "ISO 8601" : dateFormatType;
		this.dateFormat = dateFormat;
	}

	public String getDateFormatType() {
		return dateFormatType;
	}

	public String getDateFormat() {
		return dateFormat;
	}
}
