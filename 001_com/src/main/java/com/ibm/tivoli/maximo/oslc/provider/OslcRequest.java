package com.ibm.tivoli.maximo.oslc.provider;

import java.util.List;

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
	private final String resourcePath;
	private final List<String> pathTokens;
	private final byte[] requestData;

	public OslcRequest(HttpServletRequest request, HttpServletResponse response, String resourcePath, List<String> pathTokens, byte[] requestData)
	{
		super(request);
		this.httpResponse = response;
		this.resourcePath = resourcePath;
		this.pathTokens = pathTokens;
		this.requestData = requestData;
	}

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

	/** The _format query parameter (json, csv, xml), json when absent. */
	public String getResponseFormat()
	{
		String f = getQueryParam("_format");
		return f == null ? "json" : f.toLowerCase();
	}
}
