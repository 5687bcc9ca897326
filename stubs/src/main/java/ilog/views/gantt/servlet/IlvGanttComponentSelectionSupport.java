// Stand-in for the Gantt servlet framework: selection in one component (sheet or table) of a Gantt servlet.
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvSelectionSupport;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class IlvGanttComponentSelectionSupport extends IlvSelectionSupport {
    private final IlvGanttServletSupport servletSupport;

    protected IlvGanttComponentSelectionSupport(IlvGanttServletSupport servletSupport) {
        this.servletSupport = servletSupport;
    }

    public IlvGanttServletSupport getServletSupport() { return servletSupport; }

    @Override public String getIdentifier(Object object) {
        IlvSelectionSupport s = servletSupport.getSelectionSupport();
        return s != null ? s.getIdentifier(object) : String.valueOf(object);
    }

    @Override protected Object getObjectAt(HttpServletRequest request, int x, int y) throws IOException, ServletException {
        return servletSupport.getObjectAt(new IlvServletRequestParameters(request), x, y);
    }

    /** "selectObject(x,y)": selects the object at the point. */
    public void selectObjectActionPerformed(ServerActionEvent event) throws ServletException {
        if (event.getParameterCount() < 2) {
            return;
        }
        try {
            Object object = getObjectAt(event.getRequest(), event.getIntParameter(0), event.getIntParameter(1));
            select(event, object);
        } catch (IOException e) {
            throw new ServletException(e);
        }
    }

    /** Selects an object of this component (nothing by default). */
    protected void select(ServerActionEvent event, Object object) { }

    public void moveSelectionActionPerformed(ServerActionEvent event) throws ServletException { }

    public void imageModeActionPerformed(ServerActionEvent event) throws ServletException { }
}
