// Stand-in for the views servlet utilities: answers popup-menu requests of a servlet component (an empty menu by default).
package ilog.views.util.servlet;

import java.io.IOException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IlvPopupMenuServletSupport {
    private ServletContext servletContext;

    public IlvPopupMenuServletSupport() { }

    public ServletContext getServletContext() { return servletContext; }

    public void setServletContext(ServletContext context) { servletContext = context; }

    public void installListeners() { }

    public void removeListeners() { }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("text/javascript;charset=utf-8");
        response.getWriter().close();
    }
}
