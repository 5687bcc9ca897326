/*
 * Stands in for a route handler. The dispatcher's setters store what it hands over, and
 * authentication is passed to the given authenticator. handleRequest answers a JSON echo of the
 * route, method, user, path tokens and body. The setters must run before handleRequest, which
 * reads their values.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.List;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.util.MXSession;
import psdi.util.logging.MXCorrelator;
import psdi.util.logging.MXLogger;

/** Test route handler: offers the route-handler members the dispatcher calls and answers what it was handed. */
public class EchoRouteHandler {
	/**
	 * Filled by the setters; each field holds the last value passed.
	 */
	private RouteInfo routeInfo;
	private String method;
	private MaximoAuthenticator authenticator;
	private List<String> tokens;
	private byte[] data;
	private MXLogger logger;
	private MXCorrelator correlator;

	public void setRouteInfo(RouteInfo routeInfo) { this.routeInfo = routeInfo; }
	public void setMethod(String method) { this.method = method; }
	public void setAuthHandler(MaximoAuthenticator authenticator) { this.authenticator = authenticator; }
	/**
	 * The request path is accepted and dropped.
	 */
	public void setResReqPath(String path) { }
	public void setPathTokens(List<String> tokens) { this.tokens = tokens; }
	public void setRequestData(byte[] data) { this.data = data; }
	public void setLogger(MXLogger logger) { this.logger = logger; }
	public void setCorrelator(MXCorrelator correlator) { this.correlator = correlator; }

	/**
	 * Needs setAuthHandler to have run first; the authenticator does the actual work.
	 */
	public MXSession authenticateRequest(OslcRequest request) throws Exception {
		return authenticator.authenticateRequest(request);
	}

	public OslcResourceResponse handleRequest(OslcRequest request) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("route", routeInfo.getRoute());
		jo.put("method", method);
		jo.put("user", request.getUserInfo().getUserName());
		JSONArray path = new JSONArray();
		// The path tokens must have been set, since addAll reads them.
		path.addAll(tokens);
		jo.put("path", path);
		// A request with no data echoes its body as null.
		jo.put("body", data == null ? null : new String(data, "UTF-8"));
		// True only when both the logger and the correlator were set.
		jo.put("logged", logger != null && correlator != null);
		OslcResourceResponse resp = new OslcResourceResponse(jo.serialize().getBytes("UTF-8"), "application/json", null);
		// The response carries a max age of 60.
		resp.setMaxAge(60);
		return resp;
	}
}
