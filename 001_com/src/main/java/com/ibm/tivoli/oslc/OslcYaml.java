/*
 * Builds an API description as one nested JSON tree and prints it as YAML. Setters put top-level
 * keys on the root. Each operation call walks or creates paths, then the path, then the method
 * through child(), so calls for one operation merge into the same object in any order. Shared
 * parameters, responses and schemas go under the root or under components, depending on whether
 * the openapi key is already set, so the version must be set first. getYaml walks the tree
 * recursively; the JSON flag is only stored for callers.
 */
package com.ibm.tivoli.oslc;

import java.util.Iterator;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * The API document the generators build: a JSON model (swagger/openapi, info, host, paths,
 * parameters, responses, definitions; for openapi 3: servers, request bodies, components) written as JSON or as YAML. Scalars go to YAML as they
 * are; the callers quote the values that need it.
 */
public class OslcYaml
{
	/**
	 * Holds the whole document; getJSON hands out this same object, so later additions show in it.
	 */
	private final JSONObject root = new JSONObject();
	private boolean isJson = false;

	public void setIsJson(boolean isJson) { this.isJson = isJson; }

	public void setSwaggerVersion(String version) { root.put("swagger", version); }

	public void setOpenAPIVersion(String version) { root.put("openapi", version); }

	public void setInfo(String title, String description, String version)
	{
		JSONObject info = new JSONObject();
		info.put("title", title);
		info.put("description", description);
		info.put("version", version);
		root.put("info", info);
	}

	public void setSchemes(String[] schemes) { root.put("schemes", toArray(schemes)); }

	/**
	 * setHost("srv", 9080) stores "srv:9080".
	 */
	public void setHost(String host, int port) { root.put("host", host + ":" + port); }

	public void setBasePath(String basePath) { root.put("basePath", basePath); }

	private JSONObject child(JSONObject parent, String key)
	{
		// A key that holds something other than an object fails this cast with ClassCastException.
		JSONObject o = (JSONObject) parent.get(key);
		if (o == null)
		{
			o = new JSONObject();
			parent.put(key, o);
		}
		return o;
	}

	private JSONObject method(String path, String method)
	{
		// method("/items", "get") yields root.paths["/items"].get, creating each missing level.
		return child(child(child(root, "paths"), path), method);
	}

	private static JSONArray toArray(String[] values)
	{
		JSONArray arr = new JSONArray();
		for (String v : values)
			arr.add(v);
		return arr;
	}

	public void addMethodBasicInfo(String path, String method, String summary, String description)
	{
		JSONObject m = method(path, method);
		// A null summary or description leaves any earlier value in place.
		if (summary != null)
			m.put("summary", summary);
		if (description != null)
			m.put("description", description);
	}

	public void addMethodTags(String path, String method, String[] tags) { method(path, method).put("tags", toArray(tags)); }

	public void addMethodConsumes(String path, String method, String[] types) { method(path, method).put("consumes", toArray(types)); }

	public void addMethodProduces(String path, String method, String[] types) { method(path, method).put("produces", toArray(types)); }

	public void addMethodParams(String path, String method, JSONObject param)
	{
		JSONObject m = method(path, method);
		JSONArray params = (JSONArray) m.get("parameters");
		if (params == null)
		{
			params = new JSONArray();
			m.put("parameters", params);
		}
		// Each call appends, so a parameter added twice appears twice.
		params.add(param);
	}

	public void addMethodResponse(String path, String method, String code, JSONObject response)
	{
		// A second response for the same code replaces the first.
		child(method(path, method), "responses").put(code, response);
	}

	/** OpenAPI 3: the request body of an operation (description, required). */
	public void addMethodRequestBody(String path, String method, JSONObject body)
	{
		JSONObject rb = child(method(path, method), "requestBody");
		// Merges into the existing request body, so content added earlier stays; keys in body
		// overwrite same-named ones.
		rb.putAll(body);
	}

	/** OpenAPI 3: a media type of an operation's request body with its schema. */
	public void addMethodRequestBodyContent(String path, String method, String mediaType, JSONObject schema)
	{
		child(child(child(method(path, method), "requestBody"), "content"), mediaType).put("schema", schema);
	}

	/** OpenAPI 3: a server the API is reached at. */
	public void setServer(JSONObject server)
	{
		// Replaces any earlier list, so the document carries a single server.
		JSONArray servers = new JSONArray();
		servers.add(server);
		root.put("servers", servers);
	}

	/** Where shared parameters, responses and schemas go: the root (swagger 2) or "components" (openapi 3). */
	private JSONObject shared(String swaggerKey, String openApiKey)
	{
		// Checked at call time: entries added before setOpenAPIVersion stay at the root.
		return root.containsKey("openapi") ? child(child(root, "components"), openApiKey) : child(root, swaggerKey);
	}

	public void addParameters(String name, JSONObject param) { shared("parameters", "parameters").put(name, param); }

	public void addResponses(String code, JSONObject response) { shared("responses", "responses").put(code, response); }

	public void addDefinitionsProperties(String defName, String propertyName, JSONObject property)
	{
		// Under openapi, addDefinitionsProperties("Asset", "name", p) puts p at
		// components.schemas.Asset.properties.name.
		child(child(shared("definitions", "schemas"), defName), "properties").put(propertyName, property);
	}

	public void addDefinitionsRequired(String defName, JSONArray required)
	{
		child(shared("definitions", "schemas"), defName).put("required", required);
	}

	public void addDefinitionsDescription(String defName, String description)
	{
		child(shared("definitions", "schemas"), defName).put("description", description);
	}

	public JSONObject getJSON() { return root; }

	public boolean isJson() { return isJson; }

	public String getYaml()
	{
		StringBuilder sb = new StringBuilder();
		write(sb, root, "");
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value, String indent)
	{
		if (value instanceof Map)
		{
			for (Iterator<?> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
				// Each entry prints as indent, key and colon; the value follows on the same line,
				// or below it if it is a container.
				sb.append(indent).append(e.getKey()).append(':');
				writeValue(sb, e.getValue(), indent);
			}
		}
		else
		{
			// Anything that is not a Map is taken as a List; writeValue recurses only for those
			// two.
			for (Object o : (java.util.List<?>) value)
			{
				sb.append(indent).append('-');
				writeValue(sb, o, indent);
			}
		}
	}

	private static void writeValue(StringBuilder sb, Object v, String indent)
	{
		// Containers start a new line two spaces deeper: {"info":{"title":"T"}} prints "info:",
		// then "  title: T". A list item prints "-" alone, with its object's keys two spaces
		// deeper. Scalars follow a space through toString, unquoted, so null prints as null.
		if (v instanceof Map || v instanceof java.util.List)
		{
			sb.append('\n');
			write(sb, v, indent + "  ");
		}
		else
			sb.append(' ').append(v).append('\n');
	}
}
