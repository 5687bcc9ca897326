// Stand-in for the session attributes scoped by page: IlvFacesPageIdUtil.
package ilog.views.faces;

import javax.faces.context.FacesContext;

public final class IlvFacesPageIdUtil {
    private IlvFacesPageIdUtil() {}
    /**
     * The key is used as given, with no page id, unlike the library.
     */
    public static Object getSessionAttributeWithPageId(String key) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        return ctx == null ? null : ctx.getExternalContext().getSessionMap().get(key);
    }
    public static void setSessionAttributeWithPageId(String key, Object value) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx != null) ctx.getExternalContext().getSessionMap().put(key, value);
    }
}
