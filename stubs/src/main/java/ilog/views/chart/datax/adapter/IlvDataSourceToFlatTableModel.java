// Stand-in for the points of a data source's data sets as a flat table (columns: series, x, y, label): IlvDataSourceToFlatTableModel.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

public class IlvDataSourceToFlatTableModel implements IlvFlatTableModel {
    private final IlvDataSource source;
    private final IlvDataColumnInfo[] columns = {
        new IlvDefaultDataColumnInfo("series", String.class), new IlvDefaultDataColumnInfo("x", Double.class),
        new IlvDefaultDataColumnInfo("y", Double.class), new IlvDefaultDataColumnInfo("label", String.class)};
    public IlvDataSourceToFlatTableModel(IlvDataSource source) { this.source = source; }
    private int[] locate(int row) {
        for (int s = 0; s < source.getDataSetCount(); s++) {
            int n = source.getDataSet(s).getDataCount();
            if (row < n) return new int[]{s, row};
            row -= n;
        }
        throw new IndexOutOfBoundsException();
    }
    public int getRowCount() {
        int n = 0;
        for (int s = 0; s < source.getDataSetCount(); s++) n += source.getDataSet(s).getDataCount();
        return n;
    }
    public int getColumnCount() { return columns.length; }
    public IlvDataColumnInfo getColumn(int c) { return columns[c]; }
    public Object getValueAt(int row, int c) {
        int[] at = locate(row);
        IlvDataSet ds = source.getDataSet(at[0]);
        switch (c) {
            case 0: return ds.getName();
            case 1: return ds.getXData(at[1]);
            case 2: return ds.getYData(at[1]);
            default: return ds.getDataLabel(at[1]);
        }
    }
    public double getDoubleAt(int row, int c) {
        Object v = getValueAt(row, c);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }
    public void setValueAt(Object v, int row, int c) {}
    public void setDoubleAt(double v, int row, int c) {}
    /**
     * This stub supports no events and drops its listeners, so a change in the data sets is never
     * announced, while the library's adapter passes such changes on to the table's listeners.
     */
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatTableModelListener(FlatTableModelListener l) {}
    public void removeFlatTableModelListener(FlatTableModelListener l) {}
}
