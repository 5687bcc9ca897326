// Stand-in for the views utilities: maps a property with a fixed set of values to a column holding the matching table values.
package ilog.views.util.data;

public class IlvEnumerationTableModelPropertyDescriptor extends IlvBasicTableModelPropertyDescriptor {
    private final Object[] propertyValues;
    private final Object[] tableValues;

    public IlvEnumerationTableModelPropertyDescriptor(int column, Object[] propertyValues, Object[] tableValues) {
        super(column);
        this.propertyValues = propertyValues;
        this.tableValues = tableValues;
    }

    public IlvEnumerationTableModelPropertyDescriptor(String columnName, Object[] propertyValues, Object[] tableValues) {
        super(columnName);
        this.propertyValues = propertyValues;
        this.tableValues = tableValues;
    }

    @Override public Object toProperty(Object tableValue) {
        for (int i = 0; i < tableValues.length; i++) {
            if (tableValues[i].equals(tableValue)) {
                return propertyValues[i];
            }
        }
        return null;
    }

    @Override public Object toTable(Object propertyValue) {
        for (int i = 0; i < propertyValues.length; i++) {
            if (propertyValues[i].equals(propertyValue)) {
                return tableValues[i];
            }
        }
        return null;
    }
}
