// Stand-in for the Gantt servlet framework: whether a chart accepts edits from the page (kept as a client property).
package ilog.views.gantt.servlet.internal;

import ilog.views.gantt.IlvHierarchyChart;

public final class IlvGanttServletUtil {
    private IlvGanttServletUtil() { }

    public static void setEditingAllowed(IlvHierarchyChart chart, boolean allowed) {
        chart.putClientProperty("ilog.views.gantt.editingAllowed", allowed);
    }

    public static boolean isEditingAllowed(IlvHierarchyChart chart) {
        return !Boolean.FALSE.equals(chart.getClientProperty("ilog.views.gantt.editingAllowed"));
    }
}
