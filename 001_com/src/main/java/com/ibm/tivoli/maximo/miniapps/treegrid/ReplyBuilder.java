package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * The grid's reply to an upload or a request: {"IO":{"Result":..,"Message":..,"Reload":..},
 * "Changes":[{"id":row, col:value, ...}, ...]}.
 */
@SuppressWarnings("unchecked")
public class ReplyBuilder extends BaseJSONBuilder {
	private static final long serialVersionUID = 1L;

	/** Success; the grid stays read only (the instance is not editable). */
	public static final ReplyBuilder OK_INSTANCE_READONLY = new ReplyBuilder(0, null, false);
	/** Success; the grid reloads its model. */
	public static final ReplyBuilder OK_RELOAD_MODEL_INSTANCE_READONLY = new ReplyBuilder(0, null, true);

	public ReplyBuilder() {
		super();
	}

	/**
	 * Result is 0 for success and -1 for an error. Message and Reload are written only when given.
	 * The shared OK_ constants are single objects, so anything put into their IO or Changes shows
	 * in every later reply that uses them.
	 */
	private ReplyBuilder(int result, String message, boolean reload) {
		IO().put("Result", result);
		if (message != null)
			IO().put("Message", message);
		if (reload)
			IO().put("Reload", 1);
	}

	public static ReplyBuilder newErrorReply(String message) {
		return new ReplyBuilder(-1, message, false);
	}

	public static ReplyBuilder newErrorReply(String message, Throwable t) {
		// The exception's message is appended: ("Save failed", t with message "x") gives "Save
		// failed: x". With no t, the message is used unchanged.
		ReplyBuilder r = newErrorReply(message + (t == null ? "" : ": " + t.getMessage()));
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			// The full stack trace travels to the client in IO.Trace.
			r.IO().put("Trace", sw.toString());
		}
		return r;
	}

	public JSONObject IO() {
		return object("IO");
	}

	public JSONArray Changes() {
		return array("Changes");
	}

	/** The change entry of row id (made on first use). */
	public JSONObject addChange(String id) {
		JSONArray changes = Changes();
		for (Object o : changes) {
			// A null id never matches an entry, so each call with null appends a new entry.
			if (o instanceof JSONObject && id != null && id.equals(((JSONObject) o).get("id")))
				return (JSONObject) o;
		}
		// One entry per row id: later attributes for the same row are put into this same object.
		JSONObject c = new JSONObject();
		c.put("id", id);
		changes.add(c);
		return c;
	}

	public JSONObject addChange(String id, String attr, Object value) {
		JSONObject c = addChange(id);
		c.put(attr, value);
		return c;
	}

	public JSONObject addDeleted(String id) {
		return addDeleted(id, true);
	}

	public JSONObject addDeleted(String id, boolean deleted) {
		// The grid gets Deleted as 1 or 0, not as a boolean.
		return addChange(id, "Deleted", deleted ? 1 : 0);
	}
}
