// Stand-in for the factory of a partitioner for a model: IlvPartitionerFactory.
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvObjectModelWithColumns;

public interface IlvPartitionerFactory<CIT extends IlvClusterId> {
    IlvPartitioner<CIT> createPartitioner(IlvObjectModelWithColumns model);
}
