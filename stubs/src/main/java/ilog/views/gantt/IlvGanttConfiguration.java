// Stand-in for the Gantt core: links components that show the same Gantt model (expansion and selection kept in step).
package ilog.views.gantt;

import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IlvGanttConfiguration {
    private final IlvGanttModel model;
    private final int rowType;
    private final List<Object> expandables = new ArrayList<Object>();
    private final List<Object> selectables = new ArrayList<Object>();
    private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    private final Set<IlvHierarchyNode> selectedRows = new LinkedHashSet<IlvHierarchyNode>();

    /** rowType: what the rows are (0 activities, 1 resources). */
    public IlvGanttConfiguration(IlvGanttModel model, int rowType) {
        this.model = model;
        this.rowType = rowType;
    }

    public IlvGanttModel getGanttModel() { return model; }

    public int getRowType() { return rowType; }

    public void addVerticalExpandable(Object component) {
        expandables.add(component);
        if (component instanceof ilog.views.gantt.swing.IlvJTable) { // a table shows the configuration's rows
            ((ilog.views.gantt.swing.IlvJTable) component).setConfigurationRows(this, rows());
        }
    }

    public void removeVerticalExpandable(Object component) {
        expandables.remove(component);
        if (component instanceof ilog.views.gantt.swing.IlvJTable) {
            ((ilog.views.gantt.swing.IlvJTable) component).setConfigurationRows(null, new ArrayList<IlvHierarchyNode>());
        }
    }

    public void addSelectable(Object component) {
        selectables.add(component);
        if (component instanceof ilog.views.gantt.swing.IlvJTable) { // the table's row selection selects rows here
            ((ilog.views.gantt.swing.IlvJTable) component).setConfigurationRows(this, rows());
        }
    }

    // The rows: the preorder walk of the model's resources (rowType 1) or activities.
    private List<IlvHierarchyNode> rows() {
        List<IlvHierarchyNode> rows = new ArrayList<IlvHierarchyNode>();
        IlvHierarchyNode root = rowType == 1 ? (IlvHierarchyNode) model.getRootResource() : (IlvHierarchyNode) model.getRootActivity();
        if (root != null) {
            collect(root, rows);
        }
        return rows;
    }

    private void collect(IlvHierarchyNode node, List<IlvHierarchyNode> rows) {
        rows.add(node);
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model.getChild(node, i), rows);
        }
    }

    public void removeSelectable(Object component) { selectables.remove(component); }

    /**
     * An empty body in this stub: no row is expanded and no linked component changes, unlike the
     * Gantt library, where this expands the rows of the components linked as vertical expandables.
     */
    public void expandAllRows() { }

    public void addSelectionListener(SelectionListener l) { listeners.add(l); }

    public void removeSelectionListener(SelectionListener l) { listeners.remove(l); }

    public IlvHierarchyNode[] getSelectedRows() { return selectedRows.toArray(new IlvHierarchyNode[0]); }

    public void selectRow(IlvHierarchyNode row, boolean select) {
        if (select ? selectedRows.add(row) : selectedRows.remove(row)) {
            for (Object c : selectables) { // the tables' row selection follows
                if (c instanceof ilog.views.gantt.swing.IlvJTable) ((ilog.views.gantt.swing.IlvJTable) c).rowSelectionChanged(row, select);
            }
            SelectionEvent e = new SelectionEvent(this, row, select);
            for (SelectionListener l : new ArrayList<SelectionListener>(listeners)) {
                l.selectionChanged(e);
            }
        }
    }
}
