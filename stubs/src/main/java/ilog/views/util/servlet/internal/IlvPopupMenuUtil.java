// Stand-in for the views servlet menus: reads a comma-separated request parameter.
package ilog.views.util.servlet.internal;

import javax.servlet.http.HttpServletRequest;

public final class IlvPopupMenuUtil {
    private IlvPopupMenuUtil() { }

    public static String[] extractParameterFromRequest(HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        return v == null ? new String[0] : v.split(",");
    }
}
