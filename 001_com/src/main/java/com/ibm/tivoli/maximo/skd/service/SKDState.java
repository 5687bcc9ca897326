package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;

/**
 * A saved state of a user's scheduler view of a project (what a view keeps to restore itself), by project and user.
 */
public class SKDState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String projectId;
	private final String userId;

	/**
	 * Both values are stored as given, null included. There is no equals or hashCode, so two
	 * states for the same project and user are not equal.
	 */
	public SKDState(String projectId, String userId) {
		this.projectId = projectId;
		this.userId = userId;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getUserId() {
		return userId;
	}
}
