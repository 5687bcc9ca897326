// Stand-in for the views utilities: reads and writes named, typed properties of the rows of a table model.
// A property without a descriptor maps to the column of the same name.
package ilog.views.util.data;

import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class IlvTableModelMapper implements Serializable, Cloneable {
    private TableModel tableModel;
    private LinkedHashMap<String, IlvBasicTableModelPropertyDescriptor> descriptors = new LinkedHashMap<String, IlvBasicTableModelPropertyDescriptor>();
    private LinkedHashMap<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();

    public IlvTableModelMapper(TableModel tableModel) { this.tableModel = tableModel; }

    public TableModel getTableModel() { return tableModel; }

    public void setTableModel(TableModel tableModel) { this.tableModel = tableModel; }

    public void addPropertyDescriptor(String property, IlvBasicTableModelPropertyDescriptor descriptor, Class<?> type) {
        descriptors.put(property, descriptor);
        types.put(property, type);
    }

    private IlvBasicTableModelPropertyDescriptor descriptor(String property) {
        IlvBasicTableModelPropertyDescriptor d = descriptors.get(property);
        return d != null ? d : new IlvBasicTableModelPropertyDescriptor(property);
    }

    private int column(String property) {
        return tableModel == null ? -1 : descriptor(property).getColumn(tableModel);
    }

    public boolean isPropertySupported(String property) { return column(property) >= 0; }

    /** True when every declared property finds its column. */
    public boolean check() {
        if (tableModel == null) {
            return false;
        }
        for (String p : descriptors.keySet()) {
            if (column(p) < 0) {
                return false;
            }
        }
        return true;
    }

    public Object getProperty(String property, int row) throws IlvConvertException, IlvTableModelMappingException {
        int col = column(property);
        if (col < 0) {
            throw new IlvTableModelMappingException("No column for property " + property, property, null);
        }
        Object value = descriptor(property).toProperty(tableModel.getValueAt(row, col));
        return IlvConvert.convert(value, types.get(property));
    }

    public void setProperty(String property, int row, Object value) throws IlvConvertException, IlvTableModelMappingException {
        int col = column(property);
        if (col < 0) {
            throw new IlvTableModelMappingException("No column for property " + property, property, null);
        }
        Object tableValue = descriptor(property).toTable(value);
        Class<?> colClass = tableModel.getColumnClass(col);
        if (tableValue != null && colClass != null && colClass != Object.class) {
            tableValue = IlvConvert.convert(tableValue, colClass);
        }
        tableModel.setValueAt(tableValue, row, col);
    }

    /** The properties held by a column (all properties for TableModelEvent.ALL_COLUMNS). */
    public List<String> getPropertyName(int column) {
        List<String> names = new ArrayList<String>();
        if (tableModel == null) {
            return names;
        }
        if (column == TableModelEvent.ALL_COLUMNS) {
            for (String p : descriptors.keySet()) {
                names.add(p);
            }
            if (descriptors.isEmpty()) {
                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    names.add(tableModel.getColumnName(i));
                }
            }
            return names;
        }
        for (Map.Entry<String, IlvBasicTableModelPropertyDescriptor> e : descriptors.entrySet()) {
            if (e.getValue().getColumn(tableModel) == column) {
                names.add(e.getKey());
            }
        }
        if (names.isEmpty() && column < tableModel.getColumnCount() && !descriptors.containsKey(tableModel.getColumnName(column))) {
            names.add(tableModel.getColumnName(column));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    @Override public Object clone() {
        try {
            IlvTableModelMapper m = (IlvTableModelMapper) super.clone();
            m.descriptors = (LinkedHashMap<String, IlvBasicTableModelPropertyDescriptor>) descriptors.clone();
            m.types = (LinkedHashMap<String, Class<?>>) types.clone();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
