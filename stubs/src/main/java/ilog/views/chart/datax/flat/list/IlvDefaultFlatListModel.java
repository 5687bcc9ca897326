// Stand-in for the chart library core: a flat list model that keeps its rows (each row an Object[] of column values).
package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import java.util.ArrayList;
import java.util.List;

public class IlvDefaultFlatListModel implements IlvFlatListModel {
    private final IlvDataColumnInfo[] columns;
    private final List<Object> objects = new ArrayList<Object>();
    private final List<FlatListModelListener> listeners = new ArrayList<FlatListModelListener>();

    public IlvDefaultFlatListModel(IlvDataColumnInfo[] columns) { this.columns = columns.clone(); }

    public void addObject(Object[] row) {
        objects.add(row);
        FlatListModelEvent e = new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED,
                                                      new Object[]{row}, objects.size() - 1);
        for (FlatListModelListener l : new ArrayList<FlatListModelListener>(listeners)) l.objectsAdded(e);
    }

    public void removeObject(Object row) {
        int index = objects.indexOf(row);
        if (index < 0) return;
        FlatListModelEvent e = new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED,
                                                      new Object[]{row}, index);
        for (FlatListModelListener l : new ArrayList<FlatListModelListener>(listeners)) l.beforeObjectsRemoved(e);
        objects.remove(index);
        for (FlatListModelListener l : new ArrayList<FlatListModelListener>(listeners)) l.objectsRemoved(e);
    }

    public List getObjects() { return java.util.Collections.unmodifiableList(objects); }
    public int getColumnCount() { return columns.length; }
    public IlvDataColumnInfo getColumn(int column) { return columns[column]; }
    public Object getValueAt(Object object, int column) { return ((Object[]) object)[column]; }
    public double getDoubleAt(Object object, int column) {
        Object v = getValueAt(object, column);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }
    /**
     * Setting a value here changes the row array in place and notifies no listener, unlike the
     * library model, which reports the data change to its listeners.
     */
    public void setValueAt(Object value, Object object, int column) { ((Object[]) object)[column] = value; }
    public void setDoubleAt(double value, Object object, int column) { setValueAt(value, object, column); }
    public int getSupportedEventsMask() { return 15; }
    public void startBatch() {}
    public void endBatch() {}
    public void addFlatListModelListener(FlatListModelListener l) { listeners.add(l); }
    public void removeFlatListModelListener(FlatListModelListener l) { listeners.remove(l); }
}
