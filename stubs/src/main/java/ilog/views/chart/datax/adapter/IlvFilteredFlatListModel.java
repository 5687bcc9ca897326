// Stand-in for the chart library core: a flat list seen through a filter (the objects the filter accepts, in order).
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;

public class IlvFilteredFlatListModel implements IlvFlatListModel {
    private final IlvFlatListModel model;
    private final ilog.views.util.filter.IlvFilter filter;
    /**
     * The options argument is ignored here, and the filtered list is rebuilt from the wrapped list
     * on every call to getObjects, so the stub keeps no state of its own.
     */
    public IlvFilteredFlatListModel(IlvFlatListModel model, ilog.views.util.filter.IlvFilter filter, int options) { this.model = model; this.filter = filter; }
    public java.util.List getObjects() {
        java.util.List kept = new java.util.ArrayList();
        for (Object o : model.getObjects()) if (filter == null || filter.accept(o)) kept.add(o);
        return kept;
    }
    public int getColumnCount() { return model.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return model.getColumn(c); }
    public Object getValueAt(Object o, int c) { return model.getValueAt(o, c); }
    public double getDoubleAt(Object o, int c) { return model.getDoubleAt(o, c); }
    public void setValueAt(Object v, Object o, int c) { model.setValueAt(v, o, c); }
    public void setDoubleAt(double v, Object o, int c) { model.setDoubleAt(v, o, c); }
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    /**
     * Listeners are dropped and the event mask is zero, so a change in the wrapped list never
     * reaches them, unlike the library's adapter, which forwards such changes.
     */
    public void addFlatListModelListener(FlatListModelListener l) {}
    public void removeFlatListModelListener(FlatListModelListener l) {}
    public void disconnect() {}
}
