// Stand-in for the chart library core: a data set that reads its points from columns of a tree-table data source's flat table.
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvAbstractTableDataSource;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;

public class IlvTableDataSet extends IlvAbstractDataSet {
    private IlvAbstractTableDataSource source;
    private final IlvDataColumnInfo xCol, yCol, labelCol;

    private IlvTableDataSet(IlvAbstractTableDataSource source, IlvDataColumnInfo x, IlvDataColumnInfo y, IlvDataColumnInfo label) {
        this.source = source; this.xCol = x; this.yCol = y; this.labelCol = label;
        setName(y.getName());
    }
    public static IlvTableDataSet createFromCols(IlvAbstractTableDataSource source, IlvDataColumnInfo x,
                                                 IlvDataColumnInfo y, IlvDataColumnInfo label) {
        return new IlvTableDataSet(source, x, y, label);
    }
    public static IlvTableDataSet createFromCol(IlvAbstractTableDataSource source, IlvDataColumnInfo y, IlvDataColumnInfo label) {
        return new IlvTableDataSet(source, null, y, label);
    }
    private IlvFlatTableModel table() { return source.getFlatTableModel(); }
    private double value(int row, IlvDataColumnInfo col) {
        IlvFlatTableModel t = table();
        Object v = t.getValueAt(row, IlvColumnUtilities.getColumnIndex(t, col));
        return source instanceof IlvDataConverter ? ((IlvDataConverter) source).convertToDouble(v)
             : v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }
    public int getDataCount() { return source == null ? 0 : table().getRowCount(); }
    public double getXData(int i) { return xCol == null ? i : value(i, xCol); }
    public double getYData(int i) { return value(i, yCol); }
    public String getDataLabel(int i) {
        if (labelCol == null) return null;
        IlvFlatTableModel t = table();
        Object v = t.getValueAt(i, IlvColumnUtilities.getColumnIndex(t, labelCol));
        return v == null ? null : v.toString();
    }
    public void dispose() { source = null; }
}
