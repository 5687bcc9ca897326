// Stand-in for the views servlet utilities: small helpers for writing answers.
package ilog.views.util.servlet.internal;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public final class IlvServletUtil {
    private IlvServletUtil() { }

    /** The value of a request parameter, or null. */
    public static String getStringParameter(javax.servlet.ServletRequest request, String name) throws javax.servlet.ServletException {
        return request.getParameter(name);
    }

    /** Writes a map as a JSON object; strings are quoted, numbers and booleans are written as they are. */
    public static void writeJSONMap(PrintWriter writer, Map map, boolean close) {
        writer.print('{');
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            writer.print('"' + String.valueOf(e.getKey()) + "\":");
            Object v = e.getValue();
            if (v == null || v instanceof Number || v instanceof Boolean) {
                writer.print(v);
            } else {
                writer.print('"' + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"');
            }
            if (it.hasNext()) {
                writer.print(',');
            }
        }
        writer.print('}');
        if (close) {
            writer.close();
        }
    }
}
