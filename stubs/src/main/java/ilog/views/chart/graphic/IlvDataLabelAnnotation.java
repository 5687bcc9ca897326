// Stand-in for the chart library core: IlvDataLabelAnnotation (plain body).
package ilog.views.chart.graphic;

public class IlvDataLabelAnnotation {
}
