// Stand-in for the chart library core: a classification of rows into groups.
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;

public interface IlvPartitioner<CIT extends IlvClusterId> {
    IlvClassifier<CIT> createClassifier(Object dataItem, IlvClassifier previousClassifier, IlvClusterId previousClusterId);
    void dispose();
    void addPartitionerListener(PartitionerListener l);
    void removePartitionerListener(PartitionerListener l);
}
