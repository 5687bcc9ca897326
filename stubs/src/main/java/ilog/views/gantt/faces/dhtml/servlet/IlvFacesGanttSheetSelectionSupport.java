// Stand-in for the Gantt faces servlet support: selection in the Gantt sheet of a faces view.
package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvGanttSheetSelectionSupport;

public class IlvFacesGanttSheetSelectionSupport extends IlvGanttSheetSelectionSupport {
    public IlvFacesGanttSheetSelectionSupport(IlvGanttServletSupport support) { super(support); }
}
