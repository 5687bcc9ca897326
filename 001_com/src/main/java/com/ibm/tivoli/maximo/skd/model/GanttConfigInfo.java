/*
 * Holds a scheduler view's column set, with the activity and resource property descriptions keyed
 * by property name, plus the two split pane divider positions. Both maps are LinkedHashMaps, so
 * the name iterators list columns in the order they were first added.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The column set of a scheduler view with its split pane positions.
 */
public class GanttConfigInfo implements IGanttConfigInfo, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by getPropertyName(); adding a second info with the same name replaces the first but
	 * keeps the original column position.
	 */
	private final LinkedHashMap<String, IMXActivityPropertyInfo> activityProperties = new LinkedHashMap<String, IMXActivityPropertyInfo>();
	private final LinkedHashMap<String, IMXResourcePropertyInfo> resourceProperties = new LinkedHashMap<String, IMXResourcePropertyInfo>();
	/**
	 * -1 means no divider position is kept, which matches the defaults of IGanttConfigInfo.
	 */
	private int hSplitPaneDividerLocation = -1;
	private int vSplitPaneDividerLocation = -1;

	public void addActivityPropertyInfo(IMXActivityPropertyInfo info) {
		activityProperties.put(info.getPropertyName(), info);
	}

	public void addResourcePropertyInfo(IMXResourcePropertyInfo info) {
		resourceProperties.put(info.getPropertyName(), info);
	}

	/**
	 * The iterator runs over the live key set, so adding a property while a caller is still
	 * iterating makes the iterator fail with ConcurrentModificationException.
	 */
	public Iterator<String> getActivityPropertyNames() {
		return activityProperties.keySet().iterator();
	}

	public IMXActivityPropertyInfo getActivityPropertyInfo(String propertyName) {
		return activityProperties.get(propertyName);
	}

	public Iterator<String> getResourcePropertyNames() {
		return resourceProperties.keySet().iterator();
	}

	public IMXResourcePropertyInfo getResourcePropertyInfo(String propertyName) {
		return resourceProperties.get(propertyName);
	}

	public int getHSplitPaneDividerLocation() {
		return hSplitPaneDividerLocation;
	}

	public void setHSplitPaneDividerLocation(int location) {
		hSplitPaneDividerLocation = location;
	}

	public int getVSplitPaneDividerLocation() {
		return vSplitPaneDividerLocation;
	}

	public void setVSplitPaneDividerLocation(int location) {
		vSplitPaneDividerLocation = location;
	}
}
