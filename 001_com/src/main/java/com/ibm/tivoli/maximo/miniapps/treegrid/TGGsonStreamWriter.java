package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/** A TGJsonWriter streaming to a character writer (a response) through Gson's JsonWriter; flushed when the outer value ends. */
public class TGGsonStreamWriter extends TGJsonWriter {
	private final JsonWriter out;
	/**
	 * Counts the objects and arrays now open. The writer flushes only when this falls back to 0.
	 */
	private int depth;

	private TGGsonStreamWriter(Writer w) {
		this.out = new JsonWriter(w);
		// Lenient mode lets Gson write more than one top-level value on the same writer.
		this.out.setLenient(true);
	}

	public static TGGsonStreamWriter create(Writer w) {
		return new TGGsonStreamWriter(w);
	}

	private TGJsonWriter ended() throws IOException {
		// For {"a":[1]} depth goes 1, 2, 1, 0, so there is one flush, after the outer closing
		// brace.
		if (--depth == 0) {
			out.flush();
		}
		return this;
	}

	public TGJsonWriter beginObject() throws IOException {
		out.beginObject();
		depth++;
		return this;
	}

	public TGJsonWriter endObject() throws IOException {
		out.endObject();
		return ended();
	}

	public TGJsonWriter beginArray() throws IOException {
		out.beginArray();
		depth++;
		return this;
	}

	public TGJsonWriter endArray() throws IOException {
		out.endArray();
		return ended();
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

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Gson's close also closes the character writer given to create.
	 */
	public void close() throws IOException {
		out.close();
	}
}
