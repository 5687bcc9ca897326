/*
 * Mutable holder of one property's display settings. The property name is fixed at construction.
 * Every other setting is a plain field with a getter and setter, and it stays null, zero or false
 * until set. The per-object defaults of IMXGanttPropertyInfo fall back on these fields, so one
 * instance describes the same column for rows of every object type.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.List;

/**
 * The display settings of one property, as read from the scheduler's property tables.
 */
public class MXGanttPropertyInfo implements IMXGanttPropertyInfo, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The only final field; GanttConfigInfo files the info under this name, so the key can never
	 * drift from the entry.
	 */
	private final String propertyName;
	private String attrName;
	private String title;
	private int dataType;
	private String skdDataType;
	private int width;
	private int order;
	private boolean showTable;
	private boolean alwaysVisible;
	private boolean internal;
	private boolean filterable;
	private boolean canBeSorted;
	private boolean canBeGrouped;
	private boolean canEdit;
	/**
	 * hasApplink returns this flag alone; it is not worked out from applinkObject or from the app
	 * list.
	 */
	private boolean applink;
	private String applinkObject;
	/**
	 * May stay null; getApplinkAppList(objectName) then yields an empty map, and otherwise maps
	 * each app name to itself, e.g. [WOTRACK] gives {WOTRACK=WOTRACK}.
	 */
	private List<String> applinkAppList;

	public MXGanttPropertyInfo(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() { return propertyName; }
	public String getAttrName() { return attrName; }
	public void setAttrName(String attrName) { this.attrName = attrName; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getDataType() { return dataType; }
	public void setDataType(int dataType) { this.dataType = dataType; }
	public String getSKDDataType() { return skdDataType; }
	public void setSKDDataType(String skdDataType) { this.skdDataType = skdDataType; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public boolean showTable() { return showTable; }
	public void setShowTable(boolean showTable) { this.showTable = showTable; }
	public boolean isAlwaysVisible() { return alwaysVisible; }
	public void setAlwaysVisible(boolean alwaysVisible) { this.alwaysVisible = alwaysVisible; }
	public boolean isInternal() { return internal; }
	public void setInternal(boolean internal) { this.internal = internal; }
	public boolean isFilterable() { return filterable; }
	public void setFilterable(boolean filterable) { this.filterable = filterable; }
	public boolean canBeSorted() { return canBeSorted; }
	public void setCanBeSorted(boolean canBeSorted) { this.canBeSorted = canBeSorted; }
	public boolean canBeGrouped() { return canBeGrouped; }
	public void setCanBeGrouped(boolean canBeGrouped) { this.canBeGrouped = canBeGrouped; }
	public boolean canEdit() { return canEdit; }
	public void setCanEdit(boolean canEdit) { this.canEdit = canEdit; }
	public boolean hasApplink() { return applink; }
	public void setApplink(boolean applink) { this.applink = applink; }
	public String getApplinkObject() { return applinkObject; }
	public void setApplinkObject(String applinkObject) { this.applinkObject = applinkObject; }
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in later reads.
	 */
	public List<String> getApplinkAppList() { return applinkAppList; }
	public void setApplinkAppList(List<String> applinkAppList) { this.applinkAppList = applinkAppList; }
}
