package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.json.java.JSONObject;

/**
 * A resource of the server bus: named properties (plain values, nested resources or lists of
 * them), optionally the URI it stands at, or an already built JSON form.
 */
public class BusResource
{
	/**
	 * Insertion order is kept, so properties come out in the order they were first set. Setting a
	 * name again replaces its value but keeps its position.
	 */
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private String uri;
	/**
	 * When set, this is an already built JSON form.
	 */
	private JSONObject json;

	public BusResource()
	{
	}

	public BusResource(String uri)
	{
		this.uri = uri;
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	/** A JSON resource (an unstructured one carries raw data). */
	public boolean isStructured()
	{
		return true;
	}

	/**
	 * A resource is a URI node exactly when it has a URI.
	 */
	public boolean isURINode()
	{
		return uri != null;
	}

	public String getURI()
	{
		return uri;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	public JSONObject getJSON()
	{
		return json;
	}

	public void setJSON(JSONObject json)
	{
		this.json = json;
	}
}
