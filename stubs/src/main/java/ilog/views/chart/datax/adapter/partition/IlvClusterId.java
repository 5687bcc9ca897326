// Stand-in for the identifier of a group of rows: IlvClusterId.
package ilog.views.chart.datax.adapter.partition;

public interface IlvClusterId {
}
