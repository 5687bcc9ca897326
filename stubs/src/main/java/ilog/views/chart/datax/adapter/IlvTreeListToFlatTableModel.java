// Stand-in for the leaves of a tree list as a flat table: IlvTreeListToFlatTableModel.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

public class IlvTreeListToFlatTableModel implements IlvFlatTableModel {
    private final IlvTreeListModel tree;
    private final int depth;
    public IlvTreeListToFlatTableModel(IlvTreeListModel tree, int depth, int options) { this.tree = tree; this.depth = depth; }
    private void leaves(Object node, int depth, java.util.List<Object> out) {
        java.util.List c = tree.getChildren(node);
        if (c == null || c.isEmpty() || depth == 0) { out.add(node); return; }
        for (Object o : c) leaves(o, depth - 1, out);
    }
    private java.util.List rows() {
        java.util.List<Object> out = new java.util.ArrayList<Object>();
        if (tree.getRoot() != null) leaves(tree.getRoot(), depth, out);
        return out;
    }
    public int getRowCount() { return rows().size(); }
    public int getColumnCount() { return tree.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return tree.getColumn(c); }
    public Object getValueAt(int r, int c) { return tree.getValueAt(rows().get(r), c); }
    public double getDoubleAt(int r, int c) { return tree.getDoubleAt(rows().get(r), c); }
    public void setValueAt(Object v, int r, int c) { tree.setValueAt(v, rows().get(r), c); }
    public void setDoubleAt(double v, int r, int c) { tree.setDoubleAt(v, rows().get(r), c); }
    /**
     * The mask is zero and listeners are ignored in this stub, so a change in the tree never
     * reaches the table's listeners, while the library's adapter forwards such changes.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatTableModelListener(FlatTableModelListener l) {}
    public void removeFlatTableModelListener(FlatTableModelListener l) {}
    public void disconnect() {}
}
