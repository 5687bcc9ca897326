// Stand-in for the chart library core: a flat table model that keeps its rows.
package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

public class IlvDefaultFlatTableModel implements IlvFlatTableModel {
    private final IlvDataColumnInfo[] columns;
    private final Object[][] rows;

    public IlvDefaultFlatTableModel(IlvDataColumnInfo[] columns, Object[][] rows) {
        this.columns = columns.clone();
        this.rows = rows;
    }
    public int getRowCount() { return rows.length; }
    public int getColumnCount() { return columns.length; }
    public IlvDataColumnInfo getColumn(int column) { return columns[column]; }
    public Object getValueAt(int row, int column) { return rows[row][column]; }
    public void setValueAt(Object value, int row, int column) { rows[row][column] = value; }
    public double getDoubleAt(int row, int column) {
        Object v = rows[row][column];
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }
    public void setDoubleAt(double value, int row, int column) { rows[row][column] = value; }
    public int getSupportedEventsMask() { return 0; }
    public void startBatch() {}
    public void endBatch() {}
    /**
     * A listener added here is dropped and never called, unlike the library model, which notifies
     * its listeners of changes.
     */
    public void addFlatTableModelListener(FlatTableModelListener l) {}
    public void removeFlatTableModelListener(FlatTableModelListener l) {}
}
