// Stand-in for the chart library core: a flat set seen through a filter (plain).
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;

public class IlvFilteredFlatSetModel implements IlvFlatSetModel {
    private final IlvFlatSetModel model;
    /**
     * The filter and options are ignored in this stub, so every object of the wrapped set passes,
     * while the library's filtered model keeps only the objects the filter accepts.
     */
    public IlvFilteredFlatSetModel(IlvFlatSetModel model, ilog.views.util.filter.IlvFilter filter, int options) { this.model = model; }
    public void addFlatSetModelListener(FlatSetModelListener l) {}
    public void removeFlatSetModelListener(FlatSetModelListener l) {}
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
