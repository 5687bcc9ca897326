/*
 * A bean holding a project id, an object name and a two-level map of changed values, where the
 * outer key is the column.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Column settings a user changed for an object of a project, by column.
 */
public class UserPropertyChanges implements Serializable {
	private static final long serialVersionUID = 1L;

	private String projectId;
	private String objectName;
	/**
	 * The map is final and has no setter, so changes go in through the map that
	 * getModifiedProperties returns. A new column needs its inner map created before values are
	 * put in.
	 */
	private final HashMap<String, HashMap<String, Serializable>> modifiedProperties = new HashMap<String, HashMap<String, Serializable>>();

	public String getProjectId() { return projectId; }
	public void setProjectId(String projectId) { this.projectId = projectId; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }

	public HashMap<String, HashMap<String, Serializable>> getModifiedProperties() {
		return modifiedProperties;
	}
}
