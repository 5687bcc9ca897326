// Stand-in for the chart library core: a tree list model seen through a buffer (the stand-in forwards everything).
package ilog.views.chart.datax.tree.list.internal;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import java.util.List;
import javax.swing.tree.TreePath;

public class IlvHalfBufferedTreeListModel implements IlvTreeListModel {
    private final IlvTreeListModel model;
    /**
     * This stub ignores options and buffers nothing: every call goes to the wrapped model.
     */
    public IlvHalfBufferedTreeListModel(IlvTreeListModel model, int options) { this.model = model; }
    public Object getRoot() { return model.getRoot(); }
    public List getChildren(Object p) { return model.getChildren(p); }
    public TreePath getPath(Object o) { return model.getPath(o); }
    public int getColumnCount() { return model.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return model.getColumn(c); }
    public Object getValueAt(Object o, int c) { return model.getValueAt(o, c); }
    public double getDoubleAt(Object o, int c) { return model.getDoubleAt(o, c); }
    public void setValueAt(Object v, Object o, int c) { model.setValueAt(v, o, c); }
    public void setDoubleAt(double v, Object o, int c) { model.setDoubleAt(v, o, c); }
    public int getSupportedEventsMask() { return 15; }
    public void startBatch() { model.startBatch(); }
    public void endBatch() { model.endBatch(); }
    public void addTreeListModelListener(TreeListModelListener l) { model.addTreeListModelListener(l); }
    public void removeTreeListModelListener(TreeListModelListener l) { model.removeTreeListModelListener(l); }
}
