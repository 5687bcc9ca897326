package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a route handler: status, content type, body and headers (cache headers
 * included), written to the HTTP response by the dispatcher.
 */
public class OslcResourceResponse
{
	private byte[] data;
	private String contentType;
	private String eTag;
	private int responseCode = 200;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public OslcResourceResponse()
	{
	}

	public OslcResourceResponse(byte[] data, String contentType, String eTag)
	{
		this.data = data;
		this.contentType = contentType;
		this.eTag = eTag;
		if (eTag != null)
			headers.put("ETag", eTag);
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getETag()
	{
		return eTag;
	}

	public void setMimeTypeJSON()
	{
		contentType = "application/json";
	}

	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}

	/** Lets clients cache the answer for the given seconds. */
	public void setMaxAge(int seconds)
	{
		headers.put("Cache-Control", "private, max-age=" + seconds);
	}

	/** As setMaxAge, for an answer that differs by the caller's language and credentials. */
	public void setMaxAgeWithVary(int seconds)
	{
		setMaxAge(seconds);
		headers.put("Vary", "Accept-Language, Authorization, maxauth");
	}
}
