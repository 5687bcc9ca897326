// Stand-in for the listener list and event dispatch of a tree list model: IlvAbstractTreeListModel.
package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import java.util.ArrayList;
import java.util.List;

public abstract class IlvAbstractTreeListModel implements IlvTreeListModel {
    private final List<TreeListModelListener> listeners = new ArrayList<TreeListModelListener>();

    public void addTreeListModelListener(TreeListModelListener l) { listeners.add(l); }
    public void removeTreeListModelListener(TreeListModelListener l) { listeners.remove(l); }

    public int getSupportedEventsMask() { return 15; }

    public void startBatch() {
        for (TreeListModelListener l : new ArrayList<TreeListModelListener>(listeners)) l.eventSeriesBegin();
    }

    public void endBatch() {
        for (TreeListModelListener l : new ArrayList<TreeListModelListener>(listeners)) l.eventSeriesEnd();
    }

    protected void fireModelEvent(TreeListModelEvent e) {
        TreeListModelEvent.Type t = e.getType();
        for (TreeListModelListener l : new ArrayList<TreeListModelListener>(listeners)) {
            if (t == TreeListModelEvent.Type.DATA_CHANGED) l.dataChanged(e);
            else if (t == TreeListModelEvent.Type.BEFORE_DATA_CHANGE) l.beforeDataChange(e);
            else if (t == TreeListModelEvent.Type.OBJECTS_CHANGED) l.objectsChanged(e);
            else if (t == TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED) l.beforeObjectsRemoved(e);
            else if (t == TreeListModelEvent.Type.DURING_OBJECTS_REMOVED) l.duringObjectsRemoved(e);
            else if (t == TreeListModelEvent.Type.COLUMN_ADDED) l.columnAdded(e);
            else if (t == TreeListModelEvent.Type.COLUMN_REMOVED) l.columnRemoved(e);
            else if (t == TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED) l.beforeColumnRemoved(e);
            else l.columnPropertyChanged(e);
        }
    }
}
