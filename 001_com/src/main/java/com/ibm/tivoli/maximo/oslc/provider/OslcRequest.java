package com.ibm.tivoli.maximo.oslc.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.tivoli.oslc.InvalidPageReferenceException;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.OslcQuery;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.tivoli.maximo.rest.BaseResourceRequest;

/**
 * A request to the REST API as the dispatcher hands it to a route handler: the path below the
 * API root, its tokens, the body and the response it will be answered on.
 */
public class OslcRequest extends BaseResourceRequest
{
	private final HttpServletResponse httpResponse;
	private String resourcePath;
	private List<String> pathTokens;
	private final byte[] requestData;

	public OslcRequest(HttpServletRequest request, HttpServletResponse response, String resourcePath, List<String> pathTokens, byte[] requestData)
	{
		super(request);
		this.httpResponse = response;
		this.resourcePath = resourcePath;
		this.pathTokens = pathTokens;
		this.requestData = requestData;
	}

	private String requestURI;
	private UserInfo processUserInfo;
	private String stableResourceId;
	private OslcQuery oslcQuery;
	private static final Map<String, OslcSession> sessions = new HashMap<String, OslcSession>();
	private OslcSession internalSession;

	/** A request made inside the server (e.g. a link followed while serializing). */
	public OslcRequest(Map<String, List<String>> headers, Map<String, String[]> queryParams, String httpMethod, String clientAddr, String clientHost,
			List<String> pathTokens, String requestURI)
	{
		super(httpMethod, queryParams, headers);
		this.httpResponse = null;
		this.pathTokens = pathTokens;
		this.requestData = null;
		this.requestURI = requestURI;
		StringBuilder sb = new StringBuilder();
		for (String t : pathTokens == null ? new ArrayList<String>() : pathTokens)
			sb.append('/').append(t);
		this.resourcePath = sb.toString();
	}

	public OslcRequest(Map<String, List<String>> headers, Map<String, String[]> queryParams, String httpMethod, String clientAddr, String clientHost,
			List<String> pathTokens, String requestURI, UserInfo userInfo)
	{
		this(headers, queryParams, httpMethod, clientAddr, clientHost, pathTokens, requestURI);
		setUserInfo(userInfo);
	}

	/** The parsed OSLC query parameters of the request. */
	public OslcQuery getOslcQuery() throws MXException
	{
		if (oslcQuery == null) {
			try {
				oslcQuery = new OslcQuery((Map<String, String[]>) getQueryParams());
			} catch (InvalidPageSizeException e) {
				throw new MXApplicationException("oslc", "invalidpagesize", new String[] { "" + e.getPageSize() });
			} catch (InvalidPageReferenceException e) {
				throw new MXApplicationException("oslc", "invalidpagenum", new String[] { "" + e.getReferencedPage() });
			} catch (Exception e) {
				throw new MXApplicationException("oslc", "queryparseerror", new String[] { e.getMessage() }, e);
			}
		}
		return oslcQuery;
	}

	/** The path tokens below the API root (os, name, id...). */
	public List<String> getAbsolutePath()
	{
		return pathTokens;
	}

	public String getRequestURL()
	{
		HttpServletRequest r = getHttpServletRequest();
		return r != null ? r.getRequestURL().toString() : requestURI;
	}

	public String getQueryString()
	{
		HttpServletRequest r = getHttpServletRequest();
		return r != null ? r.getQueryString() : null;
	}

	public boolean getBooleanQueryParam(String name, boolean dflt)
	{
		return getQueryParam(name) == null ? dflt : getBooleanQueryParam(name);
	}

	/** The query parameter's value, the default when it is absent. */
	public String getQueryParam(String name, String dflt)
	{
		String v = getQueryParam(name);
		return v == null ? dflt : v;
	}

	public Integer getIntegerQueryParam(String name)
	{
		String v = getQueryParam(name);
		return v == null ? null : Integer.valueOf(v.trim());
	}

	/** The user the request runs as: the one a caller set, else the authenticated one. */
	public UserInfo getUserInfo()
	{
		return processUserInfo != null ? processUserInfo : super.getUserInfo();
	}

	public void setProcessUserInfo(UserInfo userInfo) { this.processUserInfo = userInfo; }
	public String getStableResourceId() { return stableResourceId != null ? stableResourceId : getQueryParam("stableid"); }
	public void setStableResourceId(String id) { this.stableResourceId = id; }
	public boolean isInitiateStablePaging() { return getBooleanQueryParam("stablepaging"); }

	/** The REST session of the client (by the servlet session id, else one for the request). */
	public Object getRESTSession()
	{
		HttpServletRequest r = getHttpServletRequest();
		if (r == null) {
			if (internalSession == null)
				internalSession = new OslcSession();
			return internalSession;
		}
		javax.servlet.http.HttpSession hs = r.getSession(true);
		synchronized (sessions) {
			OslcSession s = (OslcSession) hs.getAttribute(OslcSession.class.getName());
			if (s == null) {
				s = new OslcSession();
				hs.setAttribute(OslcSession.class.getName(), s);
			}
			return s;
		}
	}

	/** Keeps a record for later requests of the session; answers its bind id. */
	public String bindMboToSession(String osName, MboRemote mbo)
	{
		return osName + ":" + System.identityHashCode(mbo);
	}

	/** The request as bytes (its method, path and query, values URL-encoded), for a queued request. */
	public byte[] serializeToBytes()
	{
		StringBuilder sb = new StringBuilder(getHttpMethod()).append(' ').append(resourcePath);
		for (Object o : getQueryParams().entrySet()) {
			Map.Entry e = (Map.Entry) o;
			for (String v : (String[]) e.getValue())
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(java.net.URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8));
		}
		return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public String[] getCanChangeMaxStatus(String objectName) { return split(getQueryParam("canchangetomaxstatus")); }
	public String[] getCanChangeExternalStatus(String objectName) { return split(getQueryParam("canchangetoextstatus")); }
	private static String[] split(String s) { return s == null ? null : s.split("\\s*,\\s*"); }

	public Map<String, String> getDependentSubSelects() { return null; }
	public Map<String, String[]> getSubSelectRefs() { return new HashMap<String, String[]>(); }
	public Map<String, Set<String>> getSetValueEvalChild() { return null; }
	public String getTimeLineRange() { return getQueryParam("tlrange"); }
	public String getTimeLineFilter() { return getQueryParam("tlfilter"); }
	public String getTimeLineAttribute() { return getQueryParam("tlattribute"); }
	public String getGuestId() { return getHeader("guestid"); }
	public Long getMaxRowStamp() { String v = getQueryParam("maxrowstamp"); return v == null ? null : Long.valueOf(v); }
	public String getTransactionId() { return getHeader("transactionid"); }
	public String getGroupByAttributes() { return getQueryParam("gbcols"); }
	public String getTemplate() { return getQueryParam("querytemplate"); }
	public String getQueryTemplate() { return getQueryParam("querytemplate"); }
	public String getSchemaOrderBy() { return getQueryParam("oslc.orderBy"); }
	public String getSchemaSearchTerm() { return getQueryParam("oslc.searchTerms"); }
	public String getQbeFilter() { return getQueryParam("savedQuery"); }
	public String getSavedQuery() { return getQueryParam("savedQuery"); }
	public String getUserWhere() { return getQueryParam("_uw"); }
	public String getProcessAsSelfRefRelName() { return getQueryParam("selfrefrel"); }
	public boolean internalValues() { return getBooleanQueryParam("internalvalues"); }
	public boolean isEditMode() { return getBooleanQueryParam("editmode"); }
	public boolean isAddDomainMeta() { return getBooleanQueryParam("domainmeta"); }
	public boolean isAddID() { return getBooleanQueryParam("addid"); }
	public boolean isAddLocalizedRep() { return getBooleanQueryParam("addlocalized"); }
	public boolean isSetLocalizedRep() { return getBooleanQueryParam("setlocalized"); }
	public boolean isAllowSelfRefDup() { return getBooleanQueryParam("selfrefdup"); }
	public boolean isCsrfSession() { return false; }
	public boolean verifyCsrfToken() { return true; }
	public boolean isFetchModeDelta() { return getBooleanQueryParam("fetchmodedelta"); }
	public boolean isIgnoreCollectionRef() { return getBooleanQueryParam("ignorecollectionref"); }
	public boolean isLocalizedDate() { return getBooleanQueryParam("localizeddate"); }
	public boolean isProcessAsSelfReferencing() { return getQueryParam("selfrefrel") != null; }
	public boolean isQueryLocalized() { return getBooleanQueryParam("querylocalized"); }
	public boolean isQueryTemplate() { return getQueryParam("querytemplate") != null; }
	public boolean isResourceMeta() { return getBooleanQueryParam("meta"); }
	public boolean isRetainsMbos() { return getBooleanQueryParam("retainmbos"); }
	public boolean isSetValueMode() { return getBooleanQueryParam("setvalue"); }
	public boolean useFetchLimit() { return false; }
	public boolean isAllowedActions() { return getBooleanQueryParam("allowedactions"); }
	public boolean isListTemplate() { return getBooleanQueryParam("lt"); }
	public boolean isAction() { return getQueryParam("action") != null; }
	public boolean isAsyncRequest() { return getBooleanQueryParam("async"); }
	public boolean isCount() { return getBooleanQueryParam("count"); }
	public boolean isDistinct() { return getQueryParam("distinct") != null; }
	public String getAbsoluteURI()
	{
		try {
			return OslcSerializationUtil.resPathToURI(pathTokens);
		} catch (RuntimeException e) {
			return resourcePath;
		}
	}

	public String getGBFilter() { return getQueryParam("gbfilter"); }
	public String getGroupByRange() { return getQueryParam("gbrange"); }
	public String getGroupByRelationProperties() { return getQueryParam("gbrelprops"); }
	public String getGroupByRelations() { return getQueryParam("gbrels"); }
	public String getGroupBySortOrder() { return getQueryParam("gbsortby"); }
	public String getGroupByTemplate() { return getQueryParam("gbtemplate"); }
	/** Points the request at another path (the serializer then makes that resource's URIs). */
	public void setResourcePath(List<String> path)
	{
		this.pathTokens = path;
		this.resourcePath = "/" + String.join("/", path);
	}

	/** The format of the request body (_rformat, else from its content type): json or xml. */
	public String getRequestFormat()
	{
		String f = getQueryParam("_rformat");
		if (f != null)
			return f.toLowerCase();
		String ct = getHeader("content-type");
		return ct != null && ct.toLowerCase().contains("xml") ? "xml" : "json";
	}

	public boolean isGroupBy() { return getQueryParam("gbcols") != null; }

	public HttpServletResponse getHttpServletResponse()
	{
		return httpResponse;
	}

	/** The path below the API root, e.g. "/os/mxasset". */
	public String getResourcePath()
	{
		return resourcePath;
	}

	public List<String> getPathTokens()
	{
		return pathTokens;
	}

	public byte[] getRequestData()
	{
		return requestData;
	}

	/** The request body (already read by the dispatcher) as a stream. */
	public java.io.InputStream getInputStream()
	{
		return new java.io.ByteArrayInputStream(requestData == null ? new byte[0] : requestData);
	}

	/** A POST that asks to be served as a GET (header x-method-override: GET). */
	public boolean isGETByPOST()
	{
		return "POST".equalsIgnoreCase(getHttpMethod()) && "GET".equalsIgnoreCase(getHeader("x-method-override"));
	}

	/** A POST of several operations at once (header x-method-override: BULK). */
	public boolean isBulkOperation()
	{
		return "BULK".equalsIgnoreCase(getHeader("x-method-override"));
	}

	/** "1", "true" or a flag given without a value count as true. */
	public boolean getBooleanQueryParam(String name)
	{
		String v = getQueryParam(name);
		return v != null && (v.isEmpty() || v.equals("1") || v.equalsIgnoreCase("true"));
	}

	/** JSON keys without namespace prefixes (lean=1). */
	public boolean isLeanJSON()
	{
		return getBooleanQueryParam("lean");
	}

	public boolean isLeanJson()
	{
		return isLeanJSON();
	}

	/** The _format query parameter (csv, xml, rdfxml...), oslcjson when absent or json. */
	public String getResponseFormat()
	{
		String f = getQueryParam("_format");
		return f == null || f.equalsIgnoreCase("json") ? "oslcjson" : f.toLowerCase();
	}
}
