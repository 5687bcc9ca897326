// Stand-in for the chart library core: a marker drawn at a data point.
package ilog.views.chart.graphic;

public interface IlvMarker {
}
