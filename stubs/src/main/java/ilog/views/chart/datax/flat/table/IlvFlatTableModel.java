// Stand-in for the chart library core: a table of rows and columns.
package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

public interface IlvFlatTableModel extends IlvModelWithColumns {
    int getRowCount();
    Object getValueAt(int row, int column);
    void setValueAt(Object value, int row, int column);
    double getDoubleAt(int row, int column);
    void setDoubleAt(double value, int row, int column);
    void addFlatTableModelListener(FlatTableModelListener l);
    void removeFlatTableModelListener(FlatTableModelListener l);
}
