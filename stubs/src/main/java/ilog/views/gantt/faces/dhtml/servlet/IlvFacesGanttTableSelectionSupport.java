// Stand-in for the Gantt faces servlet support: selection in the table of a faces view.
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvGanttTableSelectionSupport;

public class IlvFacesGanttTableSelectionSupport extends IlvGanttTableSelectionSupport {
    public IlvFacesGanttTableSelectionSupport(IlvGanttServletSupport support) { super(support); }
}
