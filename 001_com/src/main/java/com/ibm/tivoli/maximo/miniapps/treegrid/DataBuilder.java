package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Map;

/** A grid data reply: rows in its Body (addRow) and row changes (addChange), besides the layout sections of UIBuilder. */
public class DataBuilder extends UIBuilder {
	private static final long serialVersionUID = 1L;

	public DataBuilder() {
		super();
	}

	/** A builder over a grid's posted data (its Body, Changes, ...). */
	@SuppressWarnings("rawtypes")
	public DataBuilder(Map data) {
		super(data);
	}

	public JSONArray Changes() {
		return array("Changes");
	}

	/** The change entry of row id (made on first use). */
	@SuppressWarnings("unchecked")
	public JSONObject addChange(String id) {
		// There is one entry per row id, found by a linear search. A null id always adds a new
		// entry.
		for (Object o : Changes()) {
			if (o instanceof JSONObject && id != null && id.equals(((JSONObject) o).get("id"))) {
				return (JSONObject) o;
			}
		}
		JSONObject c = new JSONObject();
		c.put("id", id);
		Changes().add(c);
		return c;
	}
}
