package com.ibm.tivoli.oslc;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

/**
 * One property of a JSON schema, built by chained setters: its type, title, description, the
 * schema of its items or of its own object value, its oneOf value lists and any further schema
 * keywords. getJSON gives its schema JSON.
 */
public class JSONProperty
{
	private final String propName;
	private final JSONObject extra = new OrderedJSONObject();
	private final JSONArray oneOf = new JSONArray();
	private String type;
	private String title;
	private String description;
	private JSONSchema itemSchema;
	private JSONSchema schema;

	public JSONProperty(String propName)
	{
		this.propName = propName;
	}

	/** A property that a request must (or need not) carry. */
	public JSONProperty(String propName, boolean required)
	{
		this(propName);
		// Only true adds "required"; false leaves the keyword out rather than writing false.
		if (required)
			addAdditionalProperty("required", Boolean.TRUE);
	}

	public String getPropName()
	{
		return propName;
	}

	public JSONProperty setType(String type)
	{
		this.type = type;
		return this;
	}

	public JSONProperty setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public JSONProperty setDescription(String description)
	{
		this.description = description;
		return this;
	}

	/** The schema of the items of an array property. */
	public JSONProperty setItem(JSONSchema itemSchema)
	{
		this.itemSchema = itemSchema;
		return this;
	}

	public JSONSchema getItemSchema()
	{
		// Falls back to the object schema, so callers get one sub-schema for arrays and objects
		// alike.
		return itemSchema != null ? itemSchema : schema;
	}

	/** The schema of an object property, written in place of the property's own keywords. */
	public JSONProperty setSchema(JSONSchema schema)
	{
		this.schema = schema;
		return this;
	}

	/** Adds one alternative, given as a comma-separated list of values. */
	@SuppressWarnings("unchecked")
	public JSONProperty setOneOf(String values)
	{
		JSONArray alternative = new JSONArray();
		// Values are trimmed: "a, b" adds the alternative ["a","b"]. A null list throws
		// NullPointerException.
		for (String v : values.split(","))
			alternative.add(v.trim());
		oneOf.add(alternative);
		return this;
	}

	@SuppressWarnings("unchecked")
	public JSONProperty addAdditionalProperty(String keyword, Object value)
	{
		// A keyword set twice keeps its last value.
		extra.put(keyword, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public JSONProperty setPersistent(boolean value)
	{
		return addAdditionalProperty("persistent", value);
	}

	public JSONProperty setMaxItems(int value)
	{
		return addAdditionalProperty("maxItems", value);
	}

	public JSONProperty setMinItems(int value)
	{
		return addAdditionalProperty("minItems", value);
	}

	public JSONProperty setMaxLength(int value)
	{
		return addAdditionalProperty("maxLength", value);
	}

	/**
	 * Written as the schema keyword "format".
	 */
	public JSONProperty setRepresentaionType(String value)
	{
		return addAdditionalProperty("format", value);
	}

	public JSONProperty setSubType(String value)
	{
		return addAdditionalProperty("subType", value);
	}

	public JSONProperty setRelation(String value)
	{
		return addAdditionalProperty("relation", value);
	}

	public JSONProperty setDefValue(String value)
	{
		return addAdditionalProperty("default", value);
	}

	public JSONProperty setObjectName(String value)
	{
		return addAdditionalProperty("objectName", value);
	}

	public JSONProperty setRemarks(String value)
	{
		return addAdditionalProperty("remarks", value);
	}

	public JSONProperty setHasList(boolean value)
	{
		return addAdditionalProperty("hasList", value);
	}

	public JSONProperty setESigEnabled(boolean value)
	{
		return addAdditionalProperty("esigEnabled", value);
	}

	public JSONProperty setScale(int value)
	{
		return addAdditionalProperty("scale", value);
	}

	public JSONProperty setSearchType(int value)
	{
		return addAdditionalProperty("searchType", value);
	}

	public JSONProperty setUserDefined(boolean value)
	{
		return addAdditionalProperty("userdefined", value);
	}

	public JSONProperty setConstrainedValueList(java.util.Set<String> values)
	{
		JSONArray ja = new JSONArray();
		ja.addAll(values);
		// The set's iteration order becomes the order of "enum".
		return addAdditionalProperty("enum", ja);
	}

	public JSONObject getJSON()
	{
		JSONObject jo = new OrderedJSONObject();
		// The object schema goes in first, so the property's own keywords written after it win on
		// the same key.
		if (schema != null)
			jo.putAll(schema.toJSON());
		if (type != null)
			jo.put("type", type);
		if (title != null)
			jo.put("title", title);
		if (description != null)
			jo.put("description", description);
		if (itemSchema != null)
			jo.put("items", itemSchema.toJSON());
		if (!oneOf.isEmpty())
			jo.put("oneOf", oneOf);
		// Added keywords go last and override any of the above with the same name, e.g. a "type"
		// given here.
		jo.putAll(extra);
		return jo;
	}
}
