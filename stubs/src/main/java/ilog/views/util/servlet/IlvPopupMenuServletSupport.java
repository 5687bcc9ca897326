// Stand-in for the views servlet utilities: answers popup-menu requests of a servlet component (an empty menu by default).
package ilog.views.util.servlet;

import ilog.views.util.servlet.model.IlvMenu;
import java.io.IOException;
import java.util.EventListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IlvPopupMenuServletSupport {
    private ServletContext servletContext;

    public IlvPopupMenuServletSupport() { }

    public ServletContext getServletContext() { return servletContext; }

    public void setServletContext(ServletContext context) { servletContext = context; }

    private IlvMenuFactory menuFactory;

    /** The menu factory set for the coming requests (chart servlet support). */
    public void setMenuFactory(IlvMenuFactory factory) { menuFactory = factory; }

    public void installListeners() { }

    public void removeListeners() { }

    /** The component a popup request is about (none by default). */
    protected Object getGraphicComponent(HttpServletRequest request) { return null; }

    /** The object under the pointer (none by default). */
    protected Object getSelectedObject(HttpServletRequest request, int x, int y) throws ServletException { return null; }

    public IlvMenuFactory getMenuFactory() { return menuFactory; }

    protected IlvMenuFactory getMenuFactory(HttpServletRequest request) throws ServletException { return menuFactory; }

    protected IlvPopupMenuEncoder getMenuEncoder(HttpServletRequest request) throws ServletException { return new IlvPopupMenuEncoder(); }

    protected EventListener createListener() { return null; }

    protected void savePopupMenuModelInSession(HttpServletRequest request, IlvMenu menu) {
        request.getSession(true).setAttribute("ilog.views.util.servlet.RootMenu", menu);
    }

    protected IlvMenu getPopupMenuFromSession(HttpServletRequest request) {
        return request.getSession(true) == null ? null : (IlvMenu) request.getSession(true).getAttribute("ilog.views.util.servlet.RootMenu");
    }

    protected IlvMenu createMenu(HttpServletRequest request, IlvMenuFactory factory, Object view, Object target, String eventData)
        throws ServletException {
        return factory == null ? null : factory.createMenu(view, target, eventData);
    }

    /** Builds the menu for the point x, y of the request, keeps it in the session and writes it as a script array. */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        int x = request.getParameter("x") == null ? 0 : Integer.parseInt(request.getParameter("x").trim());
        int y = request.getParameter("y") == null ? 0 : Integer.parseInt(request.getParameter("y").trim());
        IlvMenu menu = createMenu(request, getMenuFactory(request), getGraphicComponent(request), getSelectedObject(request, x, y),
                                  request.getParameter("eventData"));
        response.setContentType("text/javascript;charset=utf-8");
        if (menu != null) {
            savePopupMenuModelInSession(request, menu);
            response.getWriter().print(getMenuEncoder(request).encode(menu));
        }
        response.getWriter().close();
    }
}
