// Stand-in for the portlet helpers (no portlet container here): IlvPortletUtil.
package ilog.views.faces.internalutil;

public final class IlvPortletUtil {
    private IlvPortletUtil() {}
    public static boolean isPortletEnabled() { return false; }
    /** The portlet request helpers. */
    public static final class REQUEST {
        private REQUEST() {}
        public static Object getPortletSession(Object request, boolean create) { return null; }
    }
}
