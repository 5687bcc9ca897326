// Stand-in for the event of a flat set model: FlatSetModelEvent.
package ilog.views.chart.datax.flat.set.event;

public class FlatSetModelEvent extends java.util.EventObject {
    public FlatSetModelEvent(Object source) { super(source); }
}
