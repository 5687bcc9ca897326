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
        setSelectionModel(new RowSelectionModel());
    }

    // A table without a chart: no columns of its own (its user adds them); its rows and selection come from the
    // Gantt configuration it is added to (IlvGanttConfiguration.addVerticalExpandable / addSelectable).
    public IlvJTable() {
        this.chart = null;
        this.rowsModel = new RowsModel();
        this.tree = null;
        setAutoCreateColumnsFromModel(false);
        setModel(rowsModel);
        setSelectionModel(new RowSelectionModel());
    }

    // The configuration whose rows this table shows (table without a chart).
    private ilog.views.gantt.IlvGanttConfiguration configuration;
    private boolean syncingSelection;

    // Shows the rows of a Gantt configuration (table without a chart).
    public void setConfigurationRows(ilog.views.gantt.IlvGanttConfiguration configuration, List<IlvHierarchyNode> rows) {
        this.configuration = configuration;
        syncingSelection = true;
        try {
            rowsModel.rows = rows;
            rowsModel.fireTableDataChanged();
        } finally {
            syncingSelection = false;
        }
    }

    // The chart (or configuration) selected or deselected a row: the table's row selection follows.
    public void rowSelectionChanged(IlvHierarchyNode node, boolean selected) {
        int i = getRow(node);
        if (syncingSelection || i < 0) {
            return;
        }
        syncingSelection = true;
        try {
            if (selected) {
                addRowSelectionInterval(i, i);
            } else {
                removeRowSelectionInterval(i, i);
            }
        } finally {
            syncingSelection = false;
        }
    }

    // The table's row selection, pushed to the chart's (or configuration's) selection before the table's listeners hear of it.
    private class RowSelectionModel extends javax.swing.DefaultListSelectionModel {
        @Override
        protected void fireValueChanged(int first, int last, boolean isAdjusting) {
            if (!syncingSelection && !isAdjusting && (chart != null || configuration != null)) {
                syncingSelection = true;
                try {
                    for (int pass = 0; pass < 2; pass++) {
                        for (int i = 0; i < rowsModel.rows.size(); i++) {
                            boolean sel = isSelectedIndex(i);
                            if (sel == (pass == 1)) {
                                if (chart != null) {
                                    chart.selectRow(rowsModel.rows.get(i), sel);
                                } else {
                                    configuration.selectRow(rowsModel.rows.get(i), sel);
                                }
                            }
                        }
                    }
                } finally {
                    syncingSelection = false;
                }
            }
            super.fireValueChanged(first, last, isAdjusting);
        }
    }

    public IlvHierarchyChart getHierarchyChart() { return chart; }

    /** Reloads the rows from the chart's displayed rows. */
    public void rowsChanged() {
        rowsModel.rows = chart.getDisplayedRows();
        syncingSelection = true; // reloading the rows keeps the chart's selection
        try {
        rowsModel.fireTableDataChanged();
            for (IlvHierarchyNode n : chart.getSelectedRows()) {
                int i = getRow(n);
                if (i >= 0) addRowSelectionInterval(i, i);
            }
        } finally {
            syncingSelection = false;
        }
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
