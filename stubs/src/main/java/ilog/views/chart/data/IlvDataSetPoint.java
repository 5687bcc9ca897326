// Stand-in for the chart library core: a reference to one point of a data set.
package ilog.views.chart.data;

public class IlvDataSetPoint {
    public IlvDataSet dataSet;
    public int index;
    public IlvDataSetPoint() {}
    public IlvDataSetPoint(IlvDataSet dataSet, int index) { this.dataSet = dataSet; this.index = index; }
    public IlvDataSet getDataSet() { return dataSet; }
    public int getIndex() { return index; }
    public double getXData() { return dataSet.getXData(index); }
    public double getYData() { return dataSet.getYData(index); }
}
