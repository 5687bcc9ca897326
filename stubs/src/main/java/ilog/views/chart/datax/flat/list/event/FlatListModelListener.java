// Stand-in for the listener of a flat list model: FlatListModelListener.
package ilog.views.chart.datax.flat.list.event;

public interface FlatListModelListener extends java.util.EventListener {
    void eventSeriesBegin();
    void eventSeriesEnd();
    void dataChanged(FlatListModelEvent e);
    void beforeDataChange(FlatListModelEvent e);
    void objectsAdded(FlatListModelEvent e);
    void objectsRemoved(FlatListModelEvent e);
    void beforeObjectsRemoved(FlatListModelEvent e);
    void columnAdded(FlatListModelEvent e);
    void columnRemoved(FlatListModelEvent e);
    void beforeColumnRemoved(FlatListModelEvent e);
    void columnPropertyChanged(FlatListModelEvent e);
}
