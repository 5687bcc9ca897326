package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.io.IOException;

/**
 * Writes grid data rows as they come (a TGJsonWriter over another): beginRow/endRow around a row's cells (set),
 * beginItems/endItems around a row's children.
 */
public class StreamingDataBuilder extends TGJsonWriter {
	/**
	 * This builder keeps no state of its own, so every call is forwarded and the nesting is
	 * tracked only by out.
	 */
	private final TGJsonWriter out;

	public StreamingDataBuilder(TGJsonWriter out) {
		this.out = out;
	}

	public void beginRow() throws IOException {
		out.beginObject();
	}

	public void endRow() throws IOException {
		out.endObject();
	}

	public void beginItems() throws IOException {
		// Opens the row's child array under the name Items. It must come inside a row, before that
		// row's endRow.
		out.name("Items").beginArray();
	}

	public void endItems() throws IOException {
		out.endArray();
	}

	/** A cell of the current row (numbers, booleans and text; null as ""). */
	public void set(String name, Object value) throws IOException {
		// The name is written before the value, so set is valid only while a row object is open.
		out.name(name);
		if (value instanceof Number) {
			out.value((Number) value);
		} else if (value instanceof Boolean) {
			out.value(((Boolean) value).booleanValue());
		} else {
			// Null becomes empty text. Any other object, such as a date, is written as its
			// String.valueOf text.
			out.value(value == null ? "" : String.valueOf(value));
		}
	}

	public TGJsonWriter beginObject() throws IOException {
		out.beginObject();
		// Returns this rather than out, so chained calls keep going through this builder.
		return this;
	}

	public TGJsonWriter endObject() throws IOException {
		out.endObject();
		return this;
	}

	public TGJsonWriter beginArray() throws IOException {
		out.beginArray();
		return this;
	}

	public TGJsonWriter endArray() throws IOException {
		out.endArray();
		return this;
	}

	public TGJsonWriter name(String name) throws IOException {
		out.name(name);
		return this;
	}

	public TGJsonWriter value(String value) throws IOException {
		out.value(value);
		return this;
	}

	public TGJsonWriter value(Number value) throws IOException {
		out.value(value);
		return this;
	}

	public TGJsonWriter value(boolean value) throws IOException {
		out.value(value);
		return this;
	}
}
