// Stand-in for the chart library core: a data model with columns.
package ilog.views.chart.datax;

public interface IlvModelWithColumns {
    int getColumnCount();
    IlvDataColumnInfo getColumn(int column);
    int getSupportedEventsMask();
    void startBatch();
    void endBatch();
}
