// Stand-in for the chart library core: an indicator of a value, range or window on a chart.
package ilog.views.chart.graphic;

public class IlvDataIndicator extends ilog.views.chart.IlvChartDecoration {
    private int type;
    public IlvDataIndicator() {}
    public int getType() { return type; }
}
