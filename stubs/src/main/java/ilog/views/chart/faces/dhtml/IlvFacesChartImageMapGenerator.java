// Stand-in for the chart library core: IlvFacesChartImageMapGenerator (plain body).
package ilog.views.chart.faces.dhtml;

public class IlvFacesChartImageMapGenerator {
}
