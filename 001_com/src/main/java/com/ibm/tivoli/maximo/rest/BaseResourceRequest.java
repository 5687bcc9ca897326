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
		// The method is upper-cased with Locale.ROOT, so "get" becomes "GET" whatever the default
		// locale is.
		this.httpMethod = httpRequest.getMethod().toUpperCase(Locale.ROOT);
		// The map is copied, so adding parameters here does not touch the servlet's map. The value
		// arrays are the servlet's own.
		this.queryParams = new HashMap<String, String[]>(httpRequest.getParameterMap());
		this.headerParams = new HeaderParams(httpRequest);
	}

	/** A request made inside the server (no servlet request): its method, query parameters and headers. */
	protected BaseResourceRequest(String httpMethod, Map<String, String[]> queryParams, Map<String, List<String>> headers)
	{
		this.httpRequest = null;
		// Without a method, the request is a GET.
		this.httpMethod = httpMethod == null ? "GET" : httpMethod.toUpperCase(Locale.ROOT);
		// A given map is used as it is, not copied, so the caller's later changes show here.
		this.queryParams = queryParams == null ? new HashMap<String, String[]>() : queryParams;
		this.headerParams = new HeaderParams(headers);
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
		// An unknown name and a name with no values both give null.
		return values == null || values.length == 0 ? null : values[0];
	}

	public HeaderParams getHeaderParams()
	{
		return headerParams;
	}

	public String getHeader(String name)
	{
		// A servlet request answers headers itself; otherwise the first value from the lower-cased
		// map is returned.
		if (httpRequest != null)
			return httpRequest.getHeader(name);
		List h = headerParams.getHeader(name);
		return h == null || h.isEmpty() ? null : (String) h.get(0);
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
			// Names are stored in lower case. Names that differ only in case replace each other,
			// and the last one wins.
			for (String name : Collections.list(request.getHeaderNames()))
				headers.put(name.toLowerCase(Locale.ROOT), new ArrayList<String>(Collections.list(request.getHeaders(name))));
		}

		HeaderParams(Map<String, List<String>> map)
		{
			if (map != null)
				for (Map.Entry<String, List<String>> e : map.entrySet())
					headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
		}

		/** Cache-Control: no-cache. */
		public boolean isNoCache()
		{
			List<String> cc = headers.get("cache-control");
			// The text of the whole value list is searched, so "no-cache" anywhere in any
			// Cache-Control value matches, as in "no-cache, max-age=0".
			return cc != null && cc.toString().toLowerCase(Locale.ROOT).contains("no-cache");
		}

		/** If-None-Match names this ETag. */
		public boolean matchesEtagToNoneMatchHeader(String etag)
		{
			List<String> inm = headers.get("if-none-match");
			if (inm == null)
				return false;
			// Each header value may list several tags separated by commas, with quotes dropped:
			// "a", "b" matches the ETag a or b.
			for (String v : inm)
				for (String t : v.split(","))
					if (t.trim().replace("\"", "").equals(etag))
						return true;
			return false;
		}

		public List getHeader(String name)
		{
			// The lookup ignores case and gives null for a header that is absent.
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}
}
