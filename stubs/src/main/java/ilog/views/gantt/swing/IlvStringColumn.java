// Stand-in for the Gantt core: a table column showing a formatted row property as text.
package ilog.views.gantt.swing;

import javax.swing.table.TableColumn;

public class IlvStringColumn implements IlvJTableColumn {
    private final TableColumn column;
    private final Object property;

    public IlvStringColumn(Object headerValue, Object property) {
        this.column = new TableColumn();
        this.column.setHeaderValue(headerValue);
        this.property = property;
    }

    public TableColumn getColumn() { return column; }

    public Object getProperty() { return property; }

    /** The values of the column changed (nothing is cached by this stand-in). */
    public void columnUpdated() { }
}
