// Stand-in for the event of a flat list model: FlatListModelEvent.
package ilog.views.chart.datax.flat.list.event;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.util.event.IlvEventType;

public class FlatListModelEvent extends java.util.EventObject {
    public static class Type extends IlvEventType {
        public Type(String name) { super(name); }
        public static final Type DATA_CHANGED = new Type("DATA_CHANGED");
        public static final Type BEFORE_DATA_CHANGE = new Type("BEFORE_DATA_CHANGE");
        public static final Type OBJECTS_ADDED = new Type("OBJECTS_ADDED");
        public static final Type OBJECTS_REMOVED = new Type("OBJECTS_REMOVED");
        public static final Type BEFORE_OBJECTS_REMOVED = new Type("BEFORE_OBJECTS_REMOVED");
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
    private Object[] objects;
    private int firstIndex = -1;
    private int column = -1;
    private IlvDataColumnInfo columnInfo;
    private Object oldValue, newValue;
    /** Data change of one object's column. */
    public FlatListModelEvent(Object source, Type type, Object object, int column) {
        super(source); this.type = type; this.object = object; this.column = column;
    }
    /** Objects added or removed at an index. */
    public FlatListModelEvent(Object source, Type type, Object[] objects, int firstIndex) {
        super(source); this.type = type; this.objects = objects; this.firstIndex = firstIndex;
    }
    /** Column added or removed. */
    public FlatListModelEvent(Object source, Type type, int column, IlvDataColumnInfo columnInfo) {
        super(source); this.type = type; this.column = column; this.columnInfo = columnInfo;
    }
    public Type getType() { return type; }
    public Object getObject() { return object; }
    public Object[] getObjects() { return objects; }
    public int getFirstIndex() { return firstIndex; }
    public int getColumn() { return column; }
    public IlvDataColumnInfo getColumnInfo() { return columnInfo; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
}
