// Stand-in for the views utilities: maps one property to one column of a table model, given by index or by column name.
package ilog.views.util.data;

import java.io.Serializable;
import javax.swing.table.TableModel;

public class IlvBasicTableModelPropertyDescriptor implements Serializable, Cloneable {
    private final int column;
    private final String columnName;

    public IlvBasicTableModelPropertyDescriptor(int column) {
        this.column = column;
        this.columnName = null;
    }

    public IlvBasicTableModelPropertyDescriptor(String columnName) {
        this.column = -1;
        this.columnName = columnName;
    }

    /** The column index in the table, or -1 when the named column is absent. */
    public int getColumn(TableModel model) {
        if (columnName == null) {
            return column < model.getColumnCount() ? column : -1;
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (columnName.equals(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Table value to property value. */
    public Object toProperty(Object tableValue) { return tableValue; }

    /** Property value to table value. */
    public Object toTable(Object propertyValue) { return propertyValue; }

    @Override public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
