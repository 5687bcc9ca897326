// Stand-in for the views utilities: a Swing table model whose rows can be added and removed.
// Besides the Swing event types, listeners get an event of type 2 for rows about to be removed
// (sent while the rows are still there, before the DELETE event) and of type 3 when the whole
// table is replaced.
package ilog.views.util.data;

import javax.swing.table.TableModel;

public interface IlvTableModel extends TableModel {
    void addRow(Object[] rowData);
    void removeRow(int row);
}
