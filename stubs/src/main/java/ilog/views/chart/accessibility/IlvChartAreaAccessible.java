// Stand-in for the chart library core: an object of a chart area that accessibility and hitmaps can name.
package ilog.views.chart.accessibility;

public interface IlvChartAreaAccessible {
}
