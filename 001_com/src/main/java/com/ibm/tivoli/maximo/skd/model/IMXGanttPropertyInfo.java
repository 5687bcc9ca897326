package com.ibm.tivoli.maximo.skd.model;

import java.util.List;

/**
 * How a property of the scheduler's nodes is shown: title, type, width and table options.
 */
public interface IMXGanttPropertyInfo {
	String getPropertyName();

	String getAttrName();

	String getTitle();

	/** The attribute's data type (the server's type codes). */
	int getDataType();

	String getSKDDataType();

	int getWidth();

	int getOrder();

	boolean showTable();

	boolean isAlwaysVisible();

	boolean isInternal();

	boolean isFilterable();

	boolean canBeSorted();

	boolean canBeGrouped();

	boolean canEdit();

	boolean hasApplink();

	String getApplinkObject();

	List<String> getApplinkAppList();
}
