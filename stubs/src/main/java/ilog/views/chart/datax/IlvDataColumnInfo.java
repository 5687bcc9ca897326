// Stand-in for the chart library core: a column description (name, type).
package ilog.views.chart.datax;

public interface IlvDataColumnInfo {
    String getName();
    Class getType();
    boolean isEnumerated();
    java.util.List getEnumValues();
}
