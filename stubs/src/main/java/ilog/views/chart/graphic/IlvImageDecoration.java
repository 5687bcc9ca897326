// Stand-in for the chart library core: IlvImageDecoration (plain body).
package ilog.views.chart.graphic;

public class IlvImageDecoration {
}
