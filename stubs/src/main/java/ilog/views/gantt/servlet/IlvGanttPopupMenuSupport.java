// Stand-in for the Gantt servlet framework: popup menus of a Gantt servlet.
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvPopupMenuServletSupport;

public class IlvGanttPopupMenuSupport extends IlvPopupMenuServletSupport {
    private final IlvGanttServletSupport servletSupport;

    public IlvGanttPopupMenuSupport(IlvGanttServletSupport servletSupport) { this.servletSupport = servletSupport; }

    public IlvGanttServletSupport getServletSupport() { return servletSupport; }
}
