// Stand-in for the event of a partitioner: PartitionerEvent.
package ilog.views.chart.datax.adapter.partition.event;

public class PartitionerEvent extends java.util.EventObject {
    public PartitionerEvent(Object source) { super(source); }
}
