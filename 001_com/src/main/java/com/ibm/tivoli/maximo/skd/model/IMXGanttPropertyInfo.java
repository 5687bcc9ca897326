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

	/** The attribute shown for rows of the given object (the property's own attribute). */
	default String getAttrName(String objectName) {
		return getAttrName();
	}

	/** The object the app link of rows of the given object opens (the property's own). */
	default String getApplinkObject(String objectName) {
		return getApplinkObject();
	}

	/** The apps (name -> description) the link of rows of the given object can open. */
	default java.util.HashMap<String, String> getApplinkAppList(String objectName) {
		// A LinkedHashMap keeps the apps in list order, and each app is its own description. A
		// null list gives an empty map, never null.
		java.util.HashMap<String, String> apps = new java.util.LinkedHashMap<String, String>();
		List<String> list = getApplinkAppList();
		if (list != null) {
			for (String app : list) {
				apps.put(app, app);
			}
		}
		return apps;
	}
}
