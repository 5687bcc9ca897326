// Stand-in for the chart library core: a model that forwards to the model it is given.
package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

public class IlvFilterFlatTableModel implements IlvFlatTableModel {
    private IlvFlatTableModel model;
    public IlvFilterFlatTableModel() {}
    public void setFilteredModel(IlvFlatTableModel model) { this.model = model; }
    public IlvFlatTableModel getFilteredModel() { return model; }
    public void dispose() { model = null; }
    public int getRowCount() { return model.getRowCount(); }
    public int getColumnCount() { return model.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return model.getColumn(c); }
    public Object getValueAt(int r, int c) { return model.getValueAt(r, c); }
    public double getDoubleAt(int r, int c) { return model.getDoubleAt(r, c); }
    public void setValueAt(Object v, int r, int c) { model.setValueAt(v, r, c); }
    public void setDoubleAt(double v, int r, int c) { model.setDoubleAt(v, r, c); }
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    /**
     * A listener added here is dropped and never called, unlike the library model, which notifies
     * its listeners of changes.
     */
    public void addFlatTableModelListener(FlatTableModelListener l) {}
    public void removeFlatTableModelListener(FlatTableModelListener l) {}
    public void disconnect() {}
}
