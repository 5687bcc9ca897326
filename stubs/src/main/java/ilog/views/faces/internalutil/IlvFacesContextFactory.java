// Stand-in for the creation of a faces context for a servlet request outside a page: IlvFacesContextFactory.
package ilog.views.faces.internalutil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class IlvFacesContextFactory {
    private IlvFacesContextFactory() {}
    public static void createFacesContext(ServletContext context, HttpServletRequest request, HttpServletResponse response,
                                          String portletContextKey, String portletSessionKey, boolean portlet) {
        if (javax.faces.context.FacesContext.getCurrentInstance() == null) new IlvServletFacesContext(context, request, response);
    }
    /** The faces context of the current thread, made for the request when there is none. */
    public static javax.faces.context.FacesContext getFacesContext(ServletContext context, HttpServletRequest request, HttpServletResponse response,
                                          String portletContextKey, String portletSessionKey, boolean portlet) {
        createFacesContext(context, request, response, portletContextKey, portletSessionKey, portlet);
        return javax.faces.context.FacesContext.getCurrentInstance();
    }
}
