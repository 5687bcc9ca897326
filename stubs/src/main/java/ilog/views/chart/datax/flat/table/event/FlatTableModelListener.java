// Stand-in for the listener of a flat table model: FlatTableModelListener.
package ilog.views.chart.datax.flat.table.event;

public interface FlatTableModelListener extends java.util.EventListener {
}
