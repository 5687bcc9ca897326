// Stand-in for the chart library core: a list of data sets.
package ilog.views.chart.data;

public interface IlvDataSource {
    int getDataSetCount();
    IlvDataSet getDataSet(int index);
    IlvDataSet[] getDataSets();
    void setDataSet(int index, IlvDataSet set);
    void setDataSets(IlvDataSet[] array);
    void addDataSet(IlvDataSet set);
    void addDataSet(int index, IlvDataSet set);
    boolean containsDataSet(IlvDataSet set);
    java.util.Iterator getDataSetIterator();
}
