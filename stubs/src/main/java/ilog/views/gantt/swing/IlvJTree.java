// Stand-in for the Gantt core: the tree drawn in the first column of a chart's table (the chart rows with their expansion).
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class IlvJTree extends JTree implements TableCellRenderer {
    private final IlvHierarchyChart chart;

    private static final class NodesModel implements TreeModel {
        private final IlvHierarchyChart chart;

        NodesModel(IlvHierarchyChart chart) { this.chart = chart; }

        private IlvGanttModel model() { return chart.getGanttModel(); }

        public Object getRoot() { return chart.getRootRow(); }

        public Object getChild(Object parent, int index) { return model().getChild((IlvHierarchyNode) parent, index); }

        public int getChildCount(Object parent) { return model() == null ? 0 : model().getChildCount((IlvHierarchyNode) parent); }

        public boolean isLeaf(Object node) { return getChildCount(node) == 0; }

        public void valueForPathChanged(TreePath path, Object newValue) { }

        public int getIndexOfChild(Object parent, Object child) {
            return model().getChildIndex((IlvHierarchyNode) parent, (IlvHierarchyNode) child);
        }

        public void addTreeModelListener(TreeModelListener l) { }

        public void removeTreeModelListener(TreeModelListener l) { }
    }

    public IlvJTree(IlvHierarchyChart chart) {
        super(new NodesModel(chart));
        this.chart = chart;
    }

    /** Shows the chart's rows: expands the expanded chart rows. */
    public void rowsChanged() {
        setModel(new NodesModel(chart));
        for (IlvHierarchyNode node : chart.getDisplayedRows()) {
            if (chart.isRowExpanded(node)) {
                expandPath(getPathForRow(node));
            }
        }
        setRowHeight(chart.getRowHeight());
    }

    public BasicTreeUI getBasicUI() {
        TreeUI ui = getUI();
        return ui instanceof BasicTreeUI ? (BasicTreeUI) ui : null;
    }

    /** The path from the root row to the given row. */
    public TreePath getPathForRow(IlvHierarchyNode node) {
        List<Object> path = new ArrayList<Object>();
        for (IlvHierarchyNode n = node; n != null; n = chart.getGanttModel().getParent(n)) {
            path.add(n);
        }
        Collections.reverse(path);
        return new TreePath(path.toArray());
    }

    /** The table row being drawn: the whole tree is laid out as tall as the table and shifted up to that row. */
    private int visibleRow;
    private JTable table;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.table = table;
        this.visibleRow = row;
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }

    @Override public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, 0, w, table == null ? h : Math.max(h, table.getHeight()));
    }

    @Override public void paint(java.awt.Graphics g) {
        g.translate(0, -visibleRow * Math.max(1, getRowHeight()));
        super.paint(g);
    }

    @Override public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return value instanceof IlvHierarchyNode ? ((IlvHierarchyNode) value).getName() : String.valueOf(value);
    }
}
