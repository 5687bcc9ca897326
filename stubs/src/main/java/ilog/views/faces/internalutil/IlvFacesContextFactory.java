// Stand-in for the creation of a faces context for a servlet request (no faces implementation here: none is created): IlvFacesContextFactory.
package ilog.views.faces.internalutil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class IlvFacesContextFactory {
    private IlvFacesContextFactory() {}
    public static void createFacesContext(ServletContext context, HttpServletRequest request, HttpServletResponse response,
                                          String portletContextKey, String portletSessionKey, boolean portlet) {}
    /** The faces context of the current thread (none is created here). */
    public static javax.faces.context.FacesContext getFacesContext(ServletContext context, HttpServletRequest request, HttpServletResponse response,
                                          String portletContextKey, String portletSessionKey, boolean portlet) {
        return javax.faces.context.FacesContext.getCurrentInstance();
    }
}
