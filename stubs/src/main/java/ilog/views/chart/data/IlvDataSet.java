// Stand-in for the chart library core: a series of (x, y, label) points with properties.
package ilog.views.chart.data;

public interface IlvDataSet {
    String getName();
    void setName(String name);
    int getDataCount();
    double getXData(int index);
    double getYData(int index);
    String getDataLabel(int index);
    IlvDataPoints getData();
    Object getProperty(Object key);
    void putProperty(Object key, Object value, boolean fireEvent);
}
