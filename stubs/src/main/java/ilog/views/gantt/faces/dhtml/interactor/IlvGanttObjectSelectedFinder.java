// Stand-in for the Gantt DHTML faces interactors: finds the model object of a chart row (activity or resource) from a row index.
package ilog.views.gantt.faces.dhtml.interactor;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import java.io.Serializable;
import java.util.List;

public class IlvGanttObjectSelectedFinder implements IlvObjectSelectedFinder, Serializable {
    public IlvGanttObjectSelectedFinder() { }

    /** The displayed row at the index, or null. */
    public Object computeObjectSelected(IlvHierarchyChart chart, int rowIndex) {
        List<IlvHierarchyNode> rows = chart.getDisplayedRows();
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }
}
