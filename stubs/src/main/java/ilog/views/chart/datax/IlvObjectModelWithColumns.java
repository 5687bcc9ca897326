// Stand-in for the chart library core: a data model whose rows are objects.
package ilog.views.chart.datax;

public interface IlvObjectModelWithColumns extends IlvModelWithColumns {
    Object getValueAt(Object object, int column);
    double getDoubleAt(Object object, int column);
    void setValueAt(Object value, Object object, int column);
    void setDoubleAt(double value, Object object, int column);
}
