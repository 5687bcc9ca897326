// Stand-in for the CSS types of the chart objects: IlvChartSelectorContext.
package ilog.views.css.selector.chart;

public class IlvChartSelectorContext {
    public static final String[] TYPES = {"chart", "chartArea", "chartLegend", "chartScale", "chartGrid",
                                          "chartRenderer", "series", "point"};
}
