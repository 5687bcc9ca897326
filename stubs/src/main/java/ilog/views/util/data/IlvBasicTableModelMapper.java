// Stand-in for the views utilities: a table model mapper built from parallel arrays of property names, columns and types.
package ilog.views.util.data;

import javax.swing.table.TableModel;

public class IlvBasicTableModelMapper extends IlvTableModelMapper {
    public IlvBasicTableModelMapper(TableModel model, String[] properties, int[] columns, Class<?>[] types) {
        super(model);
        for (int i = 0; i < properties.length; i++) {
            addPropertyDescriptor(properties[i], new IlvBasicTableModelPropertyDescriptor(columns[i]), types[i]);
        }
    }

    public IlvBasicTableModelMapper(TableModel model, String[] properties, String[] columnNames, Class<?>[] types) {
        super(model);
        for (int i = 0; i < properties.length; i++) {
            addPropertyDescriptor(properties[i], new IlvBasicTableModelPropertyDescriptor(columnNames[i]), types[i]);
        }
    }
}
