package com.ibm.tivoli.maximo.slroute;

/** The route service's per-application cache of a project (kept under the application's "FWM_APP_CACHE"). */
public class SLRouteServiceCache implements java.io.Serializable {
	/**
	 * A cache serves one project; another project needs a new cache.
	 */
	private final String projectId;

	public SLRouteServiceCache(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectId() {
		return projectId;
	}
}
