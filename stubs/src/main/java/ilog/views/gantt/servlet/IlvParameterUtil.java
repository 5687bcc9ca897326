// Stand-in for the Gantt servlet framework: parses request parameter values (lists, booleans, dates as milliseconds).
package ilog.views.gantt.servlet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

final class IlvParameterUtil {
    private IlvParameterUtil() { }

    static String[] parseStringArray(String value) { return parseStringArray(value, ","); }

    static String[] parseStringArray(String value, String delimiters) {
        List<String> parts = new ArrayList<String>();
        for (StringTokenizer t = new StringTokenizer(value, delimiters); t.hasMoreTokens(); ) {
            parts.add(t.nextToken().trim());
        }
        return parts.toArray(new String[0]);
    }

    static boolean parseBoolean(String value) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new NumberFormatException("not a boolean: " + value);
    }

    static Date parseDate(String value) {
        return new Date(Long.parseLong(value.trim()));
    }
}
