// Stand-in for the chart library core: a tree list seen through a filter (plain: all objects pass).
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

public class IlvFilteredTreeListModel implements IlvTreeListModel {
    private final IlvTreeModelWithColumns model;
    /**
     * The filter and options are ignored here, so every node of the wrapped tree list passes,
     * unlike the library's filtered model, which keeps only the nodes the filter accepts.
     */
    public IlvFilteredTreeListModel(IlvTreeListModel model, ilog.views.util.filter.IlvFilter filter, int options) { this.model = model; }
    public Object getRoot() { return model.getRoot(); }
    public java.util.List getChildren(Object p) { return model.getChildren(p); }
    public javax.swing.tree.TreePath getPath(Object o) { return model.getPath(o); }
    public int getColumnCount() { return model.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return model.getColumn(c); }
    public Object getValueAt(Object o, int c) { return model.getValueAt(o, c); }
    public double getDoubleAt(Object o, int c) { return model.getDoubleAt(o, c); }
    public void setValueAt(Object v, Object o, int c) { model.setValueAt(v, o, c); }
    public void setDoubleAt(double v, Object o, int c) { model.setDoubleAt(v, o, c); }
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addTreeListModelListener(TreeListModelListener l) {}
    public void removeTreeListModelListener(TreeListModelListener l) {}
    public void disconnect() {}
}
