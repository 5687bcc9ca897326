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
	/**
	 * 200 unless changed.
	 */
	private int responseCode = 200;
	/**
	 * Insertion order is kept; putting a name again replaces its value, so Cache-Control ends as
	 * the last one set.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public OslcResourceResponse()
	{
	}

	/** An answer with its data, content type and the URI of the resource it shows. */
	public OslcResourceResponse(byte[] data, String contentType, String resourceURI)
	{
		this.data = data;
		this.contentType = contentType;
		this.resourceURI = resourceURI;
	}

	/** As above, with no-cache or a max age (seconds), and an ETag. */
	public OslcResourceResponse(byte[] data, String contentType, String resourceURI, boolean noCache, int maxAge, String eTag)
	{
		this(data, contentType, resourceURI);
		this.eTag = eTag;
		// No ETag header when eTag is null.
		if (eTag != null)
			headers.put("ETag", eTag);
		// no-cache wins over maxAge; a maxAge of 0 or less adds no Cache-Control.
		if (noCache)
			headers.put("Cache-Control", "no-cache");
		else if (maxAge > 0)
			setMaxAge(maxAge);
	}

	/** A JSON answer. */
	public OslcResourceResponse(com.ibm.json.java.JSONArtifact json)
	{
		this(bytes(json), "application/json", null);
	}

	private static byte[] bytes(com.ibm.json.java.JSONArtifact json)
	{
		try {
			// A null artifact gives null data; the text is sent as UTF-8.
			return json == null ? null : json.serialize().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// Wrapped unchecked so the JSON constructor needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private String resourceURI;

	public String getResourceURI()
	{
		return resourceURI;
	}

	public byte[] getResourceData()
	{
		return data;
	}

	/** A streamed answer (none here: the data is in memory). */
	public java.io.InputStream getResourceStream()
	{
		return null;
	}

	/** 304: the client's copy (its If-None-Match) is current. */
	public void setResourceNotModifed()
	{
		// A 304 carries no body; headers already set stay.
		responseCode = 304;
		data = null;
	}

	public void setETagWithVary(String eTag)
	{
		this.eTag = eTag;
		headers.put("ETag", eTag);
		headers.put("Vary", "Accept-Language, Authorization, maxauth");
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
		// 60 gives "private, max-age=60", replacing any earlier no-cache.
		headers.put("Cache-Control", "private, max-age=" + seconds);
	}

	/** As setMaxAge, for an answer that differs by the caller's language and credentials. */
	public void setMaxAgeWithVary(int seconds)
	{
		setMaxAge(seconds);
		headers.put("Vary", "Accept-Language, Authorization, maxauth");
	}
}
