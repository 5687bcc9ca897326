/*
 * Validates Gantt servlet request parameters by handing each handler lookup to the shared Gantt
 * handler factory, which picks the handler from the request type; the context constructor passes
 * the servlet context to the base listener.
 */
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvParameterValidationListener;
import ilog.views.util.servlet.IlvServletParameterHandler;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

public class IlvGanttServletParameterValidationListener
        extends IlvParameterValidationListener {

    public IlvGanttServletParameterValidationListener() {
    }

    public IlvGanttServletParameterValidationListener(ServletContext context) {
        super(context);
    }

    public IlvServletParameterHandler getServletParametersHandler(ServletRequest request) {
        return IlvGanttServletParameterHandlerFactory.getInstance().getServletParametersHandler(request);
    }
    
}
