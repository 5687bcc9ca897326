// Stand-in for the chart library core: IlvHalfBufferedTreeListModel (plain body).
package ilog.views.chart.datax.tree.list.internal;

public class IlvHalfBufferedTreeListModel {
}
