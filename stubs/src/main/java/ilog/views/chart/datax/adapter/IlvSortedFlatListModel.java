// Stand-in for the chart library core: a flat list in the order of a comparator.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;

public class IlvSortedFlatListModel implements IlvFlatListModel {
    private final IlvFlatListModel model;
    private final java.util.Comparator comparator;
    public IlvSortedFlatListModel(IlvFlatListModel model, java.util.Comparator comparator, int options) {
        this.model = model; this.comparator = comparator;
    }
    @SuppressWarnings("unchecked")
    private java.util.List sorted() {
        java.util.List l = new java.util.ArrayList(model.getObjects());
        if (comparator != null) l.sort(comparator);
        return l;
    }
    public java.util.List getObjects() { return sorted(); }
    public int getColumnCount() { return model.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return model.getColumn(c); }
    public Object getValueAt(Object o, int c) { return model.getValueAt(o, c); }
    public double getDoubleAt(Object o, int c) { return model.getDoubleAt(o, c); }
    public void setValueAt(Object v, Object o, int c) { model.setValueAt(v, o, c); }
    public void setDoubleAt(double v, Object o, int c) { model.setDoubleAt(v, o, c); }
    /**
     * Events are not supported in this stub and listeners are ignored, so no change in the wrapped
     * list is announced, unlike the library's sorted model, which forwards changes.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatListModelListener(FlatListModelListener l) {}
    public void removeFlatListModelListener(FlatListModelListener l) {}
    public void disconnect() {}
}
