// Stand-in for the chart library core: IlvAffineAxisTransformer (plain body).
package ilog.views.chart;

public class IlvAffineAxisTransformer {
}
