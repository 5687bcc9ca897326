// Stand-in for the views servlet utilities: checks the parameters of each request before it is handled.
package ilog.views.util.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

public class IlvParameterValidationListener {
    private ServletContext context;

    public IlvParameterValidationListener() { }

    public IlvParameterValidationListener(ServletContext context) { this.context = context; }

    public ServletContext getServletContext() { return context; }

    public IlvServletParameterHandler getServletParametersHandler(ServletRequest request) {
        return new IlvServletParameterHandlerFactory().getServletParametersHandler(request);
    }

    public void validate(ServletRequest request) throws ServletException {
        IlvServletParameterHandler handler = getServletParametersHandler(request);
        if (handler != null) {
            handler.validate(request);
        }
    }
}
