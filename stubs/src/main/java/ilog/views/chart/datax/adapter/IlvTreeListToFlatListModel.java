// Stand-in for the leaves of a tree list as a flat list: IlvTreeListToFlatListModel.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

public class IlvTreeListToFlatListModel implements IlvFlatListModel {
    private final IlvTreeListModel tree;
    private final int depth;
    public IlvTreeListToFlatListModel(IlvTreeListModel tree, int depth, int options) { this.tree = tree; this.depth = depth; }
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
    public java.util.List getObjects() { return rows(); }
    public int getColumnCount() { return tree.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return tree.getColumn(c); }
    public Object getValueAt(Object o, int c) { return tree.getValueAt(o, c); }
    public double getDoubleAt(Object o, int c) { return tree.getDoubleAt(o, c); }
    public void setValueAt(Object v, Object o, int c) { tree.setValueAt(v, o, c); }
    public void setDoubleAt(double v, Object o, int c) { tree.setDoubleAt(v, o, c); }
    /**
     * This stub supports no events and drops its listeners, so a change in the tree is never
     * announced as a change of the flat list, unlike the library's adapter, which forwards it.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatListModelListener(FlatListModelListener l) {}
    public void removeFlatListModelListener(FlatListModelListener l) {}
    public void disconnect() {}
}
