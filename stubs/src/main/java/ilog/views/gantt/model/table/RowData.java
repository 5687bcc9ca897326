// Stand-in for the Gantt core (table model): the values of a table-backed object, read from and written to its row
// through the model's mapper, or kept here while the object has no row yet.
package ilog.views.gantt.model.table;

import ilog.views.util.data.IlvTableModelMapper;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

final class RowData implements Serializable {
    enum Kind { ACTIVITY, RESOURCE, CONSTRAINT, RESERVATION }

    private final Kind kind;
    IlvTableGanttModel model;
    int rowIndex = -1;
    private Map<String, Object> local;

    RowData(Kind kind, IlvTableGanttModel model, int rowIndex) {
        this.kind = kind;
        this.model = model;
        this.rowIndex = rowIndex;
    }

    RowData(Kind kind) {
        this.kind = kind;
        this.local = new LinkedHashMap<String, Object>();
    }

    private IlvTableModelMapper mapper() {
        if (model == null) {
            return null;
        }
        switch (kind) {
        case ACTIVITY: return model.getActivityMapperInternal();
        case RESOURCE: return model.getResourceMapperInternal();
        case CONSTRAINT: return model.getConstraintMapperInternal();
        default: return model.getReservationMapperInternal();
        }
    }

    boolean inRow() { return local == null && rowIndex >= 0 && mapper() != null; }

    Object get(String property) {
        if (!inRow()) {
            return local == null ? null : local.get(property);
        }
        try {
            return mapper().getProperty(property, rowIndex);
        } catch (Exception e) {
            throw new IlvErrorConstants.MappingException(property, e);
        }
    }

    /** Writes a value; a write to the row is not handled again by the model as a table edit. */
    void set(String property, Object value) {
        if (!inRow()) {
            if (local != null) {
                local.put(property, value);
            }
            return;
        }
        model.setIgnoreTableEvents(true);
        try {
            mapper().setProperty(property, rowIndex, value);
        } catch (Exception e) {
            throw new IlvErrorConstants.MappingException(property, e);
        } finally {
            model.setIgnoreTableEvents(false);
        }
    }

    /** Moves to a row; an object that had no row yet writes its kept values into the new row. An object leaving its row
     * keeps that row's values. */
    void setRowIndex(int row) {
        if (row < 0 && inRow() && rowIndex < mapper().getTableModel().getRowCount()) {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (String p : mapper().getPropertyName(javax.swing.event.TableModelEvent.ALL_COLUMNS)) {
                values.put(p, get(p));
            }
            local = values;
        }
        rowIndex = row;
        if (local != null && row >= 0 && mapper() != null) {
            Map<String, Object> values = local;
            local = null;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() != null && mapper().isPropertySupported(e.getKey())) {
                    set(e.getKey(), e.getValue());
                }
            }
        }
    }
}
