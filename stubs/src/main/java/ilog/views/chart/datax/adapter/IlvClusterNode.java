// Stand-in for the chart library core: a tree node that stands for a group.
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;

public interface IlvClusterNode {
    IlvObjectModelWithColumns getPartitionedModel();
    IlvClusterId getId();
}
