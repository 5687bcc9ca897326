// Stand-in for the JSON library's common interface of JSONObject and JSONArray: real serialize.
package com.ibm.json.java;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public interface JSONArtifact {
    void serialize(OutputStream os) throws IOException;

    void serialize(OutputStream os, boolean verbose) throws IOException;

    void serialize(Writer writer) throws IOException;

    void serialize(Writer writer, boolean verbose) throws IOException;

    String serialize(boolean verbose) throws IOException;

    String serialize() throws IOException;
}
