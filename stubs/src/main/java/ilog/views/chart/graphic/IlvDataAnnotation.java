// Stand-in for the chart library core: an annotation drawn next to a data point.
package ilog.views.chart.graphic;

public interface IlvDataAnnotation {
}
