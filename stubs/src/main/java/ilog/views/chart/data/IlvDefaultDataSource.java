// Stand-in for the chart library core: a data source that keeps the data sets it is given.
package ilog.views.chart.data;

public class IlvDefaultDataSource extends IlvAbstractDataSource {
    public IlvDefaultDataSource() {}
    public IlvDefaultDataSource(IlvDataSet[] sets) { initDataSets(sets); }
    public IlvDataSet getDataSetAtPosition(int index) { return getDataSet(index); }
    public void setDataSetAtPosition(int index, IlvDataSet set) { setDataSet(index, set); }
    // null clears the data sets
    @Override public void setDataSets(IlvDataSet[] array) { super.setDataSets(array == null ? new IlvDataSet[0] : array); }
}
