package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * A TGJsonWriter that builds JSON objects/arrays in memory under a given array (each written
 * object is appended) or a given object (names and values are put into it).
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class TGIBMJsonWriter extends TGJsonWriter {
	// The top of the stack is the container the next value goes into. The root stays at the
	// bottom.
	private final Deque<Object> stack = new ArrayDeque<Object>();
	// Holds the name just written until the next value is put into a map. Each name is used once.
	private String pendingName;

	public TGIBMJsonWriter(List root) {
		stack.push(root);
	}

	public TGIBMJsonWriter(Map root) {
		stack.push(root);
	}

	private void add(Object v) throws IOException {
		Object top = stack.peek();
		if (top instanceof Map) {
			// A value going into a map needs a name first. A list only appends values, in the
			// order written.
			if (pendingName == null)
				throw new IOException("JSON value without a name");
			((Map) top).put(pendingName, v);
			pendingName = null;
		}
		else {
			((List) top).add(v);
		}
	}

	public TGJsonWriter beginObject() throws IOException {
		// the root object takes the names written before any nested object
		if (stack.size() == 1 && stack.peek() instanceof Map && pendingName == null) {
			// The root is pushed a second time, so the matching endObject pops back to the root
			// and does not empty the stack.
			stack.push(stack.peek());
			return this;
		}
		JSONObject o = new JSONObject();
		add(o);
		stack.push(o);
		return this;
	}

	public TGJsonWriter endObject() throws IOException {
		// Pops whatever is on top without checking its kind, so begin and end calls must pair
		// exactly.
		stack.pop();
		return this;
	}

	public TGJsonWriter beginArray() throws IOException {
		JSONArray a = new JSONArray();
		add(a);
		stack.push(a);
		return this;
	}

	public TGJsonWriter endArray() throws IOException {
		stack.pop();
		return this;
	}

	public TGJsonWriter name(String name) throws IOException {
		pendingName = name;
		return this;
	}

	public TGJsonWriter value(String value) throws IOException {
		add(value);
		return this;
	}

	public TGJsonWriter value(Number value) throws IOException {
		add(value);
		return this;
	}

	public TGJsonWriter value(boolean value) throws IOException {
		// Boxed, because the containers hold objects.
		add(Boolean.valueOf(value));
		return this;
	}
}
