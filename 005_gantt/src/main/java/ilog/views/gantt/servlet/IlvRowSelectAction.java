/*
 * Makes the row at the clicked vertical position (integer parameter 0) the only selected row; a
 * position with no visible row changes nothing.
 */
package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.util.servlet.IlvServerActionEvent;

import javax.servlet.ServletException;

/**
 * The class for an row selection server action.
 */
public class IlvRowSelectAction implements IlvServerAction
{

    public IlvRowSelectAction()
    {
    }

    @Override
    public void actionPerformed(ServerActionEvent action)
        throws ServletException
    {
        int y = ((IlvServerActionEvent) action).getIntParameter(0);
        IlvHierarchyChart chart = action.getChart();
        IlvHierarchyNode row = chart.getVisibleRowAtPosition(y);
        if (row == null) {
            return;
        }
        // Deselects every row first, so the clicked row ends up as the only one selected.
        chart.deSelectAllRows();
        chart.selectRow(row, true);
    }

}
