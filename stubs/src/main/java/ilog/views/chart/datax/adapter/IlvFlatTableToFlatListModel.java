// Stand-in for the chart library core: a flat list whose objects are the row numbers of a flat table.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;

public class IlvFlatTableToFlatListModel implements IlvFlatListModel {
    private final IlvFlatTableModel table;
    public IlvFlatTableToFlatListModel(IlvFlatTableModel table, int options) { this.table = table; }
    private java.util.List rows() {
        java.util.List<Object> l = new java.util.ArrayList<Object>();
        for (int i = 0; i < table.getRowCount(); i++) l.add(Integer.valueOf(i));
        return l;
    }
    public java.util.List getObjects() { return rows(); }
    public int getColumnCount() { return table.getColumnCount(); }
    public IlvDataColumnInfo getColumn(int c) { return table.getColumn(c); }
    public Object getValueAt(Object o, int c) { return table.getValueAt((Integer) o, c); }
    public double getDoubleAt(Object o, int c) { return table.getDoubleAt((Integer) o, c); }
    public void setValueAt(Object v, Object o, int c) { table.setValueAt(v, (Integer) o, c); }
    public void setDoubleAt(double v, Object o, int c) { table.setDoubleAt(v, (Integer) o, c); }
    /**
     * The mask is zero and listeners are dropped, so a row added to or removed from the table is
     * never announced, whereas the library's adapter forwards such changes.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatListModelListener(FlatListModelListener l) {}
    public void removeFlatListModelListener(FlatListModelListener l) {}
    public void disconnect() {}
}
