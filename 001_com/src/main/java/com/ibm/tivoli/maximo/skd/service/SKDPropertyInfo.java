/*
 * Serializable bean describing one property of a scheduler object. It holds the property's names
 * on both sides of its mapping, the class to use, flags for how it is stored and shown
 * (persistent, internal, app link, table, filter, sort, group, always visible), and its display
 * order, title, width and app link targets. Every field is a plain getter and setter pair with no
 * checks, so unset booleans read false, unset ints read 0 and unset references read null.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;
import java.util.List;

/**
 * A property of a scheduler object (SKDPROPERTY row) and the attribute it maps to (SKDPROPERTYMAP row).
 */
public class SKDPropertyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String propertyName;
	private String objectName;
	private String attrName;
	private String sKDObjectName;
	private String sKDAttrName;
	private String className;
	private boolean persistent;
	private boolean internal;
	private boolean applink;
	/**
	 * Kept exactly as set; negative values are allowed here and are read elsewhere as meaning
	 * hidden.
	 */
	private int order;
	private boolean showTable;
	private String title;
	private boolean filterable;
	private boolean alwaysVisible;
	private String applinkObject;
	private boolean canBeSorted;
	private boolean canBeGrouped;
	private int width;
	/**
	 * Stored as passed, with no copy, so later changes to the caller's list show through
	 * getApplinkAppList.
	 */
	private List<String> applinkAppList;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getSKDObjectName() {
		return sKDObjectName;
	}

	public void setSKDObjectName(String sKDObjectName) {
		this.sKDObjectName = sKDObjectName;
	}

	public String getSKDAttrName() {
		return sKDAttrName;
	}

	public void setSKDAttrName(String sKDAttrName) {
		this.sKDAttrName = sKDAttrName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public boolean isApplink() {
		return applink;
	}

	public void setApplink(boolean applink) {
		this.applink = applink;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isShowTable() {
		return showTable;
	}

	public void setShowTable(boolean showTable) {
		this.showTable = showTable;
	}

	/**
	 * Unlike the data group title, this returns null when no title was set; it does not fall back
	 * to the property name.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	public boolean isAlwaysVisible() {
		return alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;
	}

	public String getApplinkObject() {
		return applinkObject;
	}

	public void setApplinkObject(String applinkObject) {
		this.applinkObject = applinkObject;
	}

	public boolean isCanBeSorted() {
		return canBeSorted;
	}

	public void setCanBeSorted(boolean canBeSorted) {
		this.canBeSorted = canBeSorted;
	}

	public boolean isCanBeGrouped() {
		return canBeGrouped;
	}

	public void setCanBeGrouped(boolean canBeGrouped) {
		this.canBeGrouped = canBeGrouped;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<String> getApplinkAppList() {
		return applinkAppList;
	}

	public void setApplinkAppList(List<String> applinkAppList) {
		this.applinkAppList = applinkAppList;
	}

	/**
	 * Reads the same field as isShowTable, so the two methods always agree.
	 */
	public boolean showTable() {
		return showTable;
	}

}
