// Stand-in for the chart library core: IlvServletHTMLUtil (escaping of text for HTML attributes and URL queries).
package ilog.views.util.servlet;

public class IlvServletHTMLUtil {
    public static String escapeForHTMLAttribute(String s) {
        return s == null ? null : s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
                                   .replace("<", "&lt;").replace(">", "&gt;");
    }
    public static String escapeForURLQueryParameter(String s) {
        try {
            return s == null ? null : java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
