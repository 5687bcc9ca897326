// Stand-in for the chart library core: IlvUniversalComparator (plain body).
package ilog.views.chart.datax.adapter.sort;

public class IlvUniversalComparator {
}
