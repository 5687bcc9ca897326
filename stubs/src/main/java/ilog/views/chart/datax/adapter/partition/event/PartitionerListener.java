// Stand-in for the listener of a partitioner: PartitionerListener.
package ilog.views.chart.datax.adapter.partition.event;

public interface PartitionerListener extends java.util.EventListener {
    void classificationChanged(PartitionerEvent e);
}
