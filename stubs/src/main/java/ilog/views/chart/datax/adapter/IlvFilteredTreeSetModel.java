// Stand-in for the chart library core: a tree set seen through a filter (plain).
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

public class IlvFilteredTreeSetModel implements IlvTreeSetModel {
    private final IlvTreeSetModel model;
    /**
     * The filter and options are ignored in this stub, so each node of the wrapped tree set
     * passes, whereas the library's filtered model keeps only accepted nodes.
     */
    public IlvFilteredTreeSetModel(IlvTreeSetModel model, ilog.views.util.filter.IlvFilter filter, int options) { this.model = model; }
    public void addTreeSetModelListener(TreeSetModelListener l) {}
    public void removeTreeSetModelListener(TreeSetModelListener l) {}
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
    public void disconnect() {}
}
