package com.ibm.tivoli.maximo.miniapps.treegrid;

import java.io.IOException;

/**
 * Writes grid data as a stream of JSON tokens (objects, arrays, names and values).
 */
public abstract class TGJsonWriter {
	/**
	 * Each call returns the writer so calls can chain: w.name("id").value("1").
	 */
	public abstract TGJsonWriter beginObject() throws IOException;

	public abstract TGJsonWriter endObject() throws IOException;

	public abstract TGJsonWriter beginArray() throws IOException;

	public abstract TGJsonWriter endArray() throws IOException;

	/**
	 * Inside an object, the name comes before the value, object or array it labels.
	 */
	public abstract TGJsonWriter name(String name) throws IOException;

	public abstract TGJsonWriter value(String value) throws IOException;

	public abstract TGJsonWriter value(Number value) throws IOException;

	public abstract TGJsonWriter value(boolean value) throws IOException;
}
