// Stand-in for the event of a tree list model: TreeListModelEvent.
package ilog.views.chart.datax.tree.list.event;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.util.event.IlvEventType;
import javax.swing.tree.TreePath;

public class TreeListModelEvent extends java.util.EventObject {
    public static class Type extends IlvEventType {
        public Type(String name) { super(name); }
        public static final Type DATA_CHANGED = new Type("DATA_CHANGED");
        public static final Type BEFORE_DATA_CHANGE = new Type("BEFORE_DATA_CHANGE");
        public static final Type OBJECTS_CHANGED = new Type("OBJECTS_CHANGED");
        public static final Type BEFORE_OBJECTS_REMOVED = new Type("BEFORE_OBJECTS_REMOVED");
        public static final Type DURING_OBJECTS_REMOVED = new Type("DURING_OBJECTS_REMOVED");
        public static final Type COLUMN_ADDED = new Type("COLUMN_ADDED");
        public static final Type COLUMN_REMOVED = new Type("COLUMN_REMOVED");
        public static final Type BEFORE_COLUMN_REMOVED = new Type("BEFORE_COLUMN_REMOVED");
        public static final Type EMPTY_VALUE_CHANGED = new Type("EMPTY_VALUE_CHANGED");
        public static final Type ENUMERATED_CHANGED = new Type("ENUMERATED_CHANGED");
        public static final Type ENUM_VALUES_CHANGED = new Type("ENUM_VALUES_CHANGED");
        public static final Type MIN_VALUE_CHANGED = new Type("MIN_VALUE_CHANGED");
        public static final Type MAX_VALUE_CHANGED = new Type("MAX_VALUE_CHANGED");
        public static class ColumnPropertyChangeType extends Type {
            private final String propertyName;
            public ColumnPropertyChangeType(String name, String propertyName) { super(name); this.propertyName = propertyName; }
            public String getPropertyName() { return propertyName; }
        }
    }
    private final Type type;
    private Object object;
    private TreePath path;
    private Object[] oldObjects = new Object[0], newObjects = new Object[0];
    private int index = -1;
    private int column = -1;
    private IlvDataColumnInfo columnInfo;
    private Object oldValue, newValue;
    public TreeListModelEvent(Object source, Type type, Object object, TreePath path, boolean unused, int column) {
        super(source); this.type = type; this.object = object; this.path = path; this.column = column;
    }
    public TreeListModelEvent(Object source, Type type, Object parent, TreePath parentPath,
                              Object[] oldObjects, Object[] newObjects, int index) {
        super(source); this.type = type; this.object = parent; this.path = parentPath;
        this.oldObjects = oldObjects; this.newObjects = newObjects; this.index = index;
    }
    public TreeListModelEvent(Object source, Type type, int column, IlvDataColumnInfo columnInfo) {
        super(source); this.type = type; this.column = column; this.columnInfo = columnInfo;
    }
    public TreeListModelEvent(Object source, Type type, int column, Object oldValue, Object newValue) {
        super(source); this.type = type; this.column = column; this.oldValue = oldValue; this.newValue = newValue;
    }
    public IlvTreeListModel getModel() { return (IlvTreeListModel) getSource(); }
    public Type getType() { return type; }
    /** Whether the change covers the whole subtree of the objects. */
    public boolean isRecursive() { return false; }
    public Object getObject() { return object; }
    public TreePath getObjectPath() { return path; }
    public TreePath getParentPath() { return path; }
    public Object[] getOldObjects() { return oldObjects; }
    public Object[] getNewObjects() { return newObjects; }
    public int getIndex() { return index; }
    public int getColumn() { return column; }
    public IlvDataColumnInfo getColumnInfo() { return columnInfo; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
}
