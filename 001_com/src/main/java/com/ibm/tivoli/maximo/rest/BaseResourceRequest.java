package com.ibm.tivoli.maximo.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import psdi.security.UserInfo;

/**
 * A REST request as the resource handlers see it: the HTTP method, the query parameters (each
 * name with its values), the headers and the user the request runs as.
 */
public class BaseResourceRequest
{
	private final HttpServletRequest httpRequest;
	private final String httpMethod;
	private final Map<String, String[]> queryParams;
	private final HeaderParams headerParams;
	private UserInfo userInfo;

	public BaseResourceRequest(HttpServletRequest httpRequest)
	{
		this.httpRequest = httpRequest;
		this.httpMethod = httpRequest.getMethod().toUpperCase(Locale.ROOT);
		this.queryParams = new HashMap<String, String[]>(httpRequest.getParameterMap());
		this.headerParams = new HeaderParams(httpRequest);
	}

	public HttpServletRequest getHttpServletRequest()
	{
		return httpRequest;
	}

	public String getHttpMethod()
	{
		return httpMethod;
	}

	public boolean isGET()
	{
		return "GET".equals(httpMethod);
	}

	public boolean isDELETE()
	{
		return "DELETE".equals(httpMethod);
	}

	/** Each query parameter name with all its values (String[]). */
	public Map getQueryParams()
	{
		return queryParams;
	}

	/** The first value of a query parameter, or null. */
	public String getQueryParam(String name)
	{
		String[] values = queryParams.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public HeaderParams getHeaderParams()
	{
		return headerParams;
	}

	public String getHeader(String name)
	{
		return httpRequest.getHeader(name);
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * The request headers by lower-case name, each with its values in order.
	 */
	public static class HeaderParams
	{
		private final Map<String, List<String>> headers = new HashMap<String, List<String>>();

		HeaderParams(HttpServletRequest request)
		{
			for (String name : Collections.list(request.getHeaderNames()))
				headers.put(name.toLowerCase(Locale.ROOT), new ArrayList<String>(Collections.list(request.getHeaders(name))));
		}

		public List getHeader(String name)
		{
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}
}
