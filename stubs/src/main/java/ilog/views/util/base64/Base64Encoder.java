// Stand-in for the views base64 utilities: encodes bytes as MIME base64 text (lines of 76 characters).
package ilog.views.util.base64;

import java.util.Base64;

public class Base64Encoder {
    public Base64Encoder() { }

    public String encodeBuffer(byte[] bytes) {
        return Base64.getMimeEncoder().encodeToString(bytes) + "\n";
    }
}
