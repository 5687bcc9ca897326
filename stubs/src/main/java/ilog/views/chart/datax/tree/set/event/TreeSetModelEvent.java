// Stand-in for the event of a tree set model: TreeSetModelEvent.
package ilog.views.chart.datax.tree.set.event;

public class TreeSetModelEvent extends java.util.EventObject {
    public TreeSetModelEvent(Object source) { super(source); }
}
