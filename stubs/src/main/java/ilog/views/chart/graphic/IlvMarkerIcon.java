// Stand-in for the chart library core: IlvMarkerIcon (plain body).
package ilog.views.chart.graphic;

public class IlvMarkerIcon {
}
