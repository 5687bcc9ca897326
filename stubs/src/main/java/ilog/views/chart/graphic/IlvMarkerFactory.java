// Stand-in for the chart library core: IlvMarkerFactory (plain body).
package ilog.views.chart.graphic;

public class IlvMarkerFactory {
}
