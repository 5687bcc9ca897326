// Stand-in for the route service's per-application cache of a project (kept under the app's "FWM_APP_CACHE").
package com.ibm.tivoli.maximo.slroute;

public class SLRouteServiceCache implements java.io.Serializable {
	private final String projectId;

	public SLRouteServiceCache(String projectId) {
		this.projectId = projectId;
	}
}
