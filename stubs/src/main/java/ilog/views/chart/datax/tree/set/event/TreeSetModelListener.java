// Stand-in for the listener of a tree set model: TreeSetModelListener.
package ilog.views.chart.datax.tree.set.event;

public interface TreeSetModelListener extends java.util.EventListener {
    void eventSeriesBegin();
    void eventSeriesEnd();
    void dataChanged(TreeSetModelEvent e);
    void beforeDataChange(TreeSetModelEvent e);
    void objectsAdded(TreeSetModelEvent e);
    void objectsRemoved(TreeSetModelEvent e);
    void beforeObjectsRemoved(TreeSetModelEvent e);
    void duringObjectsRemoved(TreeSetModelEvent e);
    void columnAdded(TreeSetModelEvent e);
    void columnRemoved(TreeSetModelEvent e);
    void beforeColumnRemoved(TreeSetModelEvent e);
    void columnPropertyChanged(TreeSetModelEvent e);
}
