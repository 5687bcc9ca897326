/*
 * Serializable record of the view settings one user changed for one project: the two divider
 * positions, the visible time window, the vertical scroll position and a map of named column
 * properties. The numeric settings are plain fields that stay zero until set. The property map is
 * created lazily by the first setPropertyValue, so getPropertyData can return null until then.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The view settings of a project a user changed: split pane positions, visible interval, scroll
 * position and column properties.
 */
public class GanttConfigChanges implements Serializable {
	private static final long serialVersionUID = 1L;

	private String projectId;
	private int hSplitPaneDividerLocation;
	private int vSplitPaneDividerLocation;
	private long visibleStartTime;
	private long visibleInterval;
	private int verticalScrollPosition;
	private HashMap<String, Object> propertyData;

	public String getProjectId() { return projectId; }
	public void setProjectId(String projectId) { this.projectId = projectId; }
	public int getHSplitPaneDividerLocation() { return hSplitPaneDividerLocation; }
	public void setHSplitPaneDividerLocation(int v) { hSplitPaneDividerLocation = v; }
	public int getVSplitPaneDividerLocation() { return vSplitPaneDividerLocation; }
	public void setVSplitPaneDividerLocation(int v) { vSplitPaneDividerLocation = v; }
	public long getVisibleStartTime() { return visibleStartTime; }
	public void setVisibleStartTime(long v) { visibleStartTime = v; }
	public long getVisibleInterval() { return visibleInterval; }
	public void setVisibleInterval(long v) { visibleInterval = v; }
	public int getVerticalScrollPosition() { return verticalScrollPosition; }
	public void setVerticalScrollPosition(int v) { verticalScrollPosition = v; }
	public HashMap<String, Object> getPropertyData() { return propertyData; }
	public void setPropertyData(HashMap<String, Object> propertyData) { this.propertyData = propertyData; }

	/**
	 * Returns null both before any property has been set and when the name is absent or mapped to
	 * null, so callers cannot tell these cases apart.
	 */
	public Object getPropertyValue(String name) {
		return propertyData == null ? null : propertyData.get(name);
	}

	public void setPropertyValue(String name, Object value) {
		// Creates the map on first use; setting a name again overwrites its earlier value.
		if (propertyData == null) { propertyData = new HashMap<String, Object>(); }
		propertyData.put(name, value);
	}
}
