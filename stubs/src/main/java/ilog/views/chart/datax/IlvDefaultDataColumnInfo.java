// Stand-in for the chart library core: a column description that keeps its name and type.
package ilog.views.chart.datax;

public class IlvDefaultDataColumnInfo implements IlvDataColumnInfo {
    private final String name;
    private final Class type;
    public IlvDefaultDataColumnInfo(String name, Class type) { this.name = name; this.type = type; }
    public String getName() { return name; }
    public Class getType() { return type; }
    public boolean isEnumerated() { return false; }
    public java.util.List getEnumValues() { return null; }
    public String toString() { return name; }
}
