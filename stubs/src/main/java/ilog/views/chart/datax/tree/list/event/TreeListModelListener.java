// Stand-in for the listener of a tree list model: TreeListModelListener.
package ilog.views.chart.datax.tree.list.event;

public interface TreeListModelListener extends java.util.EventListener {
    void eventSeriesBegin();
    void eventSeriesEnd();
    void dataChanged(TreeListModelEvent e);
    void beforeDataChange(TreeListModelEvent e);
    void objectsChanged(TreeListModelEvent e);
    void beforeObjectsRemoved(TreeListModelEvent e);
    void duringObjectsRemoved(TreeListModelEvent e);
    void columnAdded(TreeListModelEvent e);
    void columnRemoved(TreeListModelEvent e);
    void beforeColumnRemoved(TreeListModelEvent e);
    void columnPropertyChanged(TreeListModelEvent e);
}
