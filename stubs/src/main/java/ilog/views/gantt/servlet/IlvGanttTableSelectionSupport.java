// Stand-in for the Gantt servlet framework: selection of rows in the table of the chart.
package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvHierarchyNode;

public class IlvGanttTableSelectionSupport extends IlvGanttComponentSelectionSupport {
    public IlvGanttTableSelectionSupport(IlvGanttServletSupport servletSupport) { super(servletSupport); }

    @Override protected void select(ServerActionEvent event, Object object) {
        event.getChart().deSelectAllRows();
        if (object instanceof IlvHierarchyNode) {
            event.getChart().selectRow((IlvHierarchyNode) object, true);
        }
    }
}
