// Stand-in for the Gantt core: the table of a hierarchy chart; one row per displayed chart row, first column the row name.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class IlvJTable extends JTable {
    private final IlvHierarchyChart chart;
    private final RowsModel rowsModel;
    private final IlvJTree tree;

    private class RowsModel extends AbstractTableModel {
        List<IlvHierarchyNode> rows = java.util.Collections.emptyList();

        public int getRowCount() { return rows.size(); }

        /** A schedule chart's table shows its resources' name, ID and quantity; a Gantt chart's, the name. */
        private final String[] names = chart instanceof ilog.views.gantt.IlvScheduleChart ? new String[] {"Name", "ID", "Qty"} : new String[] {"Name"};

        public int getColumnCount() { return names.length; }

        @Override public String getColumnName(int column) { return names[column]; }

        public Object getValueAt(int row, int column) {
            IlvHierarchyNode node = rows.get(row);
            if (column == 1) { return node.getID(); }
            if (column == 2) { return node instanceof ilog.views.gantt.IlvResource ? ((ilog.views.gantt.IlvResource) node).getQuantity() : null; }
            return node;
        }
    }

    public IlvJTable(IlvHierarchyChart chart) {
        this.chart = chart;
        this.rowsModel = new RowsModel();
        setModel(rowsModel);
        // the columns keep their identifiers when their titles change
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setIdentifier(rowsModel.getColumnName(i));
        }
        this.tree = new IlvJTree(chart);
        getColumnModel().getColumn(0).setCellRenderer(tree);
    }

    public IlvHierarchyChart getHierarchyChart() { return chart; }

    /** Reloads the rows from the chart's displayed rows. */
    public void rowsChanged() {
        rowsModel.rows = chart.getDisplayedRows();
        rowsModel.fireTableDataChanged();
        setRowHeight(Math.max(1, chart.getRowHeight()));
        if (tree != null) {
            // The tree draws the first column unless the chart's user replaced the columns with its own renderers.
            if (getColumnCount() > 0 && (getColumnModel().getColumn(0).getCellRenderer() == null
                    || getColumnModel().getColumn(0).getCellRenderer() == tree)) {
                getColumnModel().getColumn(0).setCellRenderer(tree);
            }
            tree.rowsChanged();
        }
    }

    public IlvHierarchyNode getHierarchyNode(int row) { return rowsModel.rows.get(row); }

    public int getRow(IlvHierarchyNode node) { return rowsModel.rows.indexOf(node); }

    public IlvHierarchyNode getNode(int row) { return getHierarchyNode(row); }

    public javax.swing.table.JTableHeader getHeader() { return getTableHeader(); }

    public void setToolTipPolicy(Object policy) { }

    public javax.swing.table.TableColumn getColumn(int index) { return getColumnModel().getColumn(index); }

    public void addColumn(IlvJTableColumn column) { addColumn(column.getColumn()); }

    /** The model index of a column of this table. */
    public int getColumnIndex(javax.swing.table.TableColumn column) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (getColumnModel().getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }

    public IlvJTableColumn getTableColumn(int index) { final javax.swing.table.TableColumn c = getColumnModel().getColumn(index); return () -> c; }

    /** The Gantt column wrapping a column of this table (a tree column over it). */
    public IlvJTableColumn getTreeColumn(final javax.swing.table.TableColumn column) {
        return new IlvTreeColumn(column.getHeaderValue(), column.getCellRenderer(), column.getWidth(), column.getIdentifier());
    }

    public IlvTreeColumn getTreeColumn(int index) { return (IlvTreeColumn) getTreeColumn(getColumnModel().getColumn(index)); }

    public IlvTreeColumn getTreeColumn(Object identifier) { return (IlvTreeColumn) getTreeColumn(getColumn(identifier)); }

    /** A row's values changed: the table is repainted. */
    public void rowUpdated(ilog.views.gantt.IlvHierarchyNode row) { repaint(); }
}
