package com.ibm.tivoli.maximo.skd.service;

/** What the scheduler service keeps for one project load of a user session. */
public class SKDAppServiceCache {
	/**
	 * Fixed at construction: a cache is for one project, and another project needs a new cache.
	 */
	private final String projectId;
	/**
	 * False until setUIDebug is called.
	 */
	private boolean uiDebug;

	public SKDAppServiceCache(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setUIDebug(boolean uiDebug) {
		this.uiDebug = uiDebug;
	}

	public boolean isUIDebug() {
		return uiDebug;
	}
}
