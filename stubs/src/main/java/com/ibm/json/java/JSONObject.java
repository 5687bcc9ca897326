// Stand-in for the JSON library's object type (a HashMap): real parse and serialize.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * This stub inherits HashMap's put unchanged, so it accepts any key and value. The library's
 * JSONObject instead throws IllegalArgumentException for a key that is not a String or for a value
 * of a type it does not accept.
 */
@SuppressWarnings({"rawtypes", "serial"})
public class JSONObject extends HashMap implements JSONArtifact {

    public JSONObject() {
        super();
    }

    public static JSONObject parse(String str) throws IOException {
        return cast(JSON.parse(str));
    }

    public static JSONObject parse(InputStream is) throws IOException {
        return cast(JSON.parse(is));
    }

    public static JSONObject parse(Reader reader) throws IOException {
        return cast(JSON.parse(reader));
    }

    private static JSONObject cast(JSONArtifact a) throws IOException {
        if (!(a instanceof JSONObject))
            throw new IOException("JSON text is not an object");
        return (JSONObject) a;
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
