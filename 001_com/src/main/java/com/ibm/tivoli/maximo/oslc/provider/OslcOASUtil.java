package com.ibm.tivoli.maximo.oslc.provider;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.oslc.OslcYaml;

import psdi.iface.webservices.action.MethodInfo;
import psdi.iface.webservices.action.ParamInfo;

/**
 * The OpenAPI 3 pieces OslcOASGenerator builds its document from: parameter and response objects,
 * references to the shared ones (components), the parameters an operation takes, and the meta of
 * actions and web-service methods.
 */
public class OslcOASUtil
{
	/**
	 * Moves a parameter reference to its OpenAPI 3 place, e.g. "#/parameters/lean" becomes
	 * "#/components/parameters/lean"; any other reference is returned unchanged.
	 */
	private static String componentRef(String ref)
	{
		return ref.startsWith("#/parameters/") ? "#/components/parameters/" + ref.substring("#/parameters/".length()) : ref;
	}

	/** A parameter: in, name, required, description and its schema (type, title, format, default, enum). */
	public static JSONObject yamlParamsDetailBuilder(String in, String name, String type, boolean required, String description,
			String title, String format, Object defaultValue, JSONArray enumValues)
	{
		// Null title, format and default, and a null or empty enum, are left out of the schema
		// rather than written as null.
		JSONObject schema = new JSONObject();
		schema.put("type", type);
		if (title != null)
			schema.put("title", title);
		if (format != null)
			schema.put("format", format);
		if (defaultValue != null)
			schema.put("default", defaultValue);
		if (enumValues != null && !enumValues.isEmpty())
			schema.put("enum", enumValues);
		JSONObject param = new JSONObject();
		param.put("in", in);
		param.put("name", name);
		param.put("required", required);
		if (description != null)
			param.put("description", description);
		param.put("schema", schema);
		return param;
	}

	/** A response: its description and, where given, the JSON schema of its body, headers and example. */
	public static JSONObject yamlRespDetailBuilder(String description, JSONObject schema, JSONObject headers, Object example)
	{
		JSONObject resp = new JSONObject();
		// OpenAPI 3 requires a response description, so a missing one is written as an empty
		// string.
		resp.put("description", description == null ? "" : description.trim());
		if (schema != null)
		{
			// A "#/definitions/x" reference becomes "#/components/schemas/x" in a new object, so
			// the caller's schema is left as it was and its other keys are dropped.
			Object ref = schema.get("$ref");
			if (ref instanceof String && ((String) ref).startsWith("#/definitions/"))
			{
				schema = new JSONObject();
				schema.put("$ref", "#/components/schemas/" + ((String) ref).substring("#/definitions/".length()));
			}
			JSONObject media = new JSONObject();
			media.put("schema", schema);
			if (example != null)
				media.put("example", example);
			JSONObject content = new JSONObject();
			content.put("application/json", media);
			resp.put("content", content);
		}
		if (headers != null)
			resp.put("headers", headers);
		return resp;
	}

	/** The reference to the shared response of an HTTP status code. */
	public static JSONObject statusContent(String code)
	{
		JSONObject ref = new JSONObject();
		ref.put("$ref", "#/components/responses/" + code);
		return ref;
	}

	/** Marks the parameters an operation uses as required in the document, so they are published as shared ones. */
	public static void addYamlParamsRequired(List<String> params, JSONObject paramsObject)
	{
		for (String name : params)
		{
			// Names without an entry in paramsObject are skipped; found entries are changed in
			// place.
			JSONObject entry = (JSONObject) paramsObject.get(name);
			if (entry != null)
				entry.put("required", true);
		}
	}

	/** A reference to a shared parameter on an object-structure path ("name..." stands for "/os/name..."). */
	public static void addYamlMethodParams(String ref, String path, String method, OslcYaml oslcYaml)
	{
		JSONObject param = new JSONObject();
		param.put("$ref", componentRef(ref));
		// A relative path gets the object-structure prefix, e.g. "mxasset/{id}" becomes
		// "/os/mxasset/{id}"; an absolute path is used as given.
		oslcYaml.addMethodParams(path.startsWith("/") ? path : "/os/" + path, method, param);
	}

	/** A reference to a shared parameter on a system route path ("whoami" stands for "/whoami"). */
	public static void addYamlMethodParamsSystem(String ref, String path, String method, OslcYaml oslcYaml)
	{
		JSONObject param = new JSONObject();
		param.put("$ref", componentRef(ref));
		oslcYaml.addMethodParams(path.startsWith("/") ? path : "/" + path, method, param);
	}

	/** Adds the names of the actions (none when null). */
	public static void assignActions(List<OslcActionInfo> actions, JSONArray names)
	{
		if (actions == null)
			return;
		for (OslcActionInfo action : actions)
			names.add(action.getName());
	}

	public static String capitalizeFirstLetter(String s)
	{
		return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static JSONArray generateEnum(Set<String> values)
	{
		JSONArray arr = new JSONArray();
		// Enum order follows the iteration order of the given set.
		arr.addAll(values);
		return arr;
	}

	/** The child objects of a structure (its members other than the primary one), by property name. */
	public static JSONArray generateEnumFromRelatedResources(Map<String, OslcResourceDetailInfo> related)
	{
		JSONArray arr = new JSONArray();
		for (Map.Entry<String, OslcResourceDetailInfo> e : related.entrySet())
		{
			// Only keys with a slash after their first character count, so a key with no slash, or
			// one starting with a slash, is skipped, as is a member without a property name.
			if (e.getKey().indexOf('/') > 0 && e.getValue().getOslcPropName() != null)
				arr.add(e.getValue().getOslcPropName());
		}
		return arr;
	}

	/** Summary and description of a REST system action's path. */
	public static void buildActionMeta(OslcActionInfo action, OslcYaml oslcYaml, String path, String httpMethod)
	{
		// Falls back to the action's name when it has no title.
		String title = action.getTitle() != null ? action.getTitle() : action.getName();
		oslcYaml.addMethodBasicInfo(path, httpMethod, title, "Action " + action.getName());
	}

	private static boolean isBound(ParamInfo p)
	{
		// values the server supplies itself, not the caller
		return p.isParamMbo() || p.isParamUserInfo() || p.isParamMXTransaction() || p.isParamHttpRequest();
	}

	private static String jsonType(ParamInfo p)
	{
		// List and map are checked before the Java type, so a list is always "array" whatever its
		// element type.
		if (p.isParamList())
			return "array";
		if (p.isParamMap())
			return "object";
		Class<?> t = p.getParamType();
		// Byte arrays and untyped parameters are written as strings, as is any type not matched
		// below.
		if (t == null || p.isParamByteArray())
			return "string";
		if (t == boolean.class || t == Boolean.class)
			return "boolean";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class || t == Short.class)
			return "integer";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "number";
		return "string";
	}

	/** A GET web-service method: each of its caller-given parameters as a query parameter. */
	public static void buildGETWsMethodRequestActionMeta(MethodInfo method, OslcYaml oslcYaml, String path)
	{
		for (ParamInfo p : method.getParameters())
		{
			// Server-supplied values are not something a caller can send, so they are left out of
			// the document.
			if (isBound(p))
				continue;
			// Each query parameter is optional and uses its own name as its description.
			oslcYaml.addMethodParams(path, "get",
					yamlParamsDetailBuilder("query", p.getParamName(), jsonType(p), false, p.getParamName(), null, null, null, null));
		}
	}

	/** A POST web-service method: its caller-given parameters as the properties of the JSON request body. */
	public static void buildPOSTWsMethodActionMeta(MethodInfo method, OslcYaml oslcYaml, String path)
	{
		JSONObject props = new JSONObject();
		for (ParamInfo p : method.getParameters())
		{
			if (isBound(p))
				continue;
			JSONObject prop = new JSONObject();
			prop.put("type", jsonType(p));
			props.put(p.getParamName(), prop);
		}
		JSONObject schema = new JSONObject();
		schema.put("type", "object");
		schema.put("properties", props);
		oslcYaml.addMethodRequestBodyContent(path, "post", "application/json", schema);
	}
}
