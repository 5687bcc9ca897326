// Stand-in for the views servlet utilities: picks the parameter handler of a request (by default one that accepts all).
package ilog.views.util.servlet;

import javax.servlet.ServletRequest;

public class IlvServletParameterHandlerFactory {
    private final IlvServletParameterHandler acceptAll = new IlvServletParameterHandler();

    public IlvServletParameterHandlerFactory() { }

    public IlvServletParameterHandler getServletParametersHandler(ServletRequest request) { return acceptAll; }
}
