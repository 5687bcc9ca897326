// Stand-in for the chart library core: a flat table whose rows are the objects of a flat list.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

public class IlvFlatListToFlatTableModel implements IlvFlatTableModel {
    private final ilog.views.chart.datax.flat.list.IlvFlatListModel list;
    public IlvFlatListToFlatTableModel(ilog.views.chart.datax.flat.list.IlvFlatListModel list, int options) { this.list = list; }
    public int getRowCount() { return list.getObjects().size(); }
    public int getColumnCount() { return list.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return list.getColumn(c); }
    public Object getValueAt(int r, int c) { return list.getValueAt(list.getObjects().get(r), c); }
    public double getDoubleAt(int r, int c) { return list.getDoubleAt(list.getObjects().get(r), c); }
    public void setValueAt(Object v, int r, int c) { list.setValueAt(v, list.getObjects().get(r), c); }
    public void setDoubleAt(double v, int r, int c) { list.setDoubleAt(v, list.getObjects().get(r), c); }
    /**
     * This stub reports no events and ignores its listeners, so a change in the wrapped list is
     * not announced, while the library's adapter forwards it to the table's listeners.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatTableModelListener(FlatTableModelListener l) {}
    public void removeFlatTableModelListener(FlatTableModelListener l) {}
    public void disconnect() {}
}
