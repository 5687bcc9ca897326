// Stand-in for the JSON library's array type (an ArrayList): real parse and serialize.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "serial"})
public class JSONArray extends ArrayList implements JSONArtifact {

    public JSONArray() {
        super();
    }

    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }

    public static JSONArray parse(String str) throws IOException {
        return cast(JSON.parse(str));
    }

    public static JSONArray parse(InputStream is) throws IOException {
        return cast(JSON.parse(is));
    }

    public static JSONArray parse(Reader reader) throws IOException {
        return cast(JSON.parse(reader));
    }

    private static JSONArray cast(JSONArtifact a) throws IOException {
        if (!(a instanceof JSONArray))
            throw new IOException("JSON text is not an array");
        return (JSONArray) a;
    }

    public void serialize(OutputStream os) throws IOException {
        serialize(os, false);
    }

    public void serialize(OutputStream os, boolean verbose) throws IOException {
        Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        serialize(w, verbose);
        w.flush();
    }

    public void serialize(Writer writer) throws IOException {
        serialize(writer, false);
    }

    public void serialize(Writer writer, boolean verbose) throws IOException {
        JSON.write(writer, this, verbose, 0);
        writer.flush();
    }

    public String serialize(boolean verbose) throws IOException {
        return JSON.toJSONString(this, verbose);
    }

    public String serialize() throws IOException {
        return serialize(false);
    }

    public String toString() {
        try {
            return serialize(false);
        } catch (IOException e) {
            return null;
        }
    }
}
