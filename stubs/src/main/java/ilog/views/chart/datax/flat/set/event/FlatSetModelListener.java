// Stand-in for the listener of a flat set model: FlatSetModelListener.
package ilog.views.chart.datax.flat.set.event;

public interface FlatSetModelListener extends java.util.EventListener {
    void eventSeriesBegin();
    void eventSeriesEnd();
    void dataChanged(FlatSetModelEvent e);
    void beforeDataChange(FlatSetModelEvent e);
    void objectsAdded(FlatSetModelEvent e);
    void objectsRemoved(FlatSetModelEvent e);
    void beforeObjectsRemoved(FlatSetModelEvent e);
    void columnAdded(FlatSetModelEvent e);
    void columnRemoved(FlatSetModelEvent e);
    void beforeColumnRemoved(FlatSetModelEvent e);
    void columnPropertyChanged(FlatSetModelEvent e);
}
