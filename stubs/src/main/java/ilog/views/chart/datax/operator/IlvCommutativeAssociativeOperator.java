// Stand-in for the chart library core: an operator that folds the values of a column with combine().
package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import javax.swing.tree.TreePath;

public abstract class IlvCommutativeAssociativeOperator {
    private Object accumulator;

    protected abstract Object neutralValue();
    protected abstract Object identity(Object value);
    protected abstract Object combine(Object acc1, Object acc2);
    protected abstract boolean equalValues(Object val1, Object val2);

    /** Folds the column's values of every row (flat list or flat table model). */
    public void attach(IlvModelWithColumns model, IlvDataColumnInfo info) {
        int col = IlvColumnUtilities.getColumnIndex(model, info);
        Object acc = identity(neutralValue());
        if (model instanceof IlvFlatListModel) {
            IlvFlatListModel m = (IlvFlatListModel) model;
            for (Object o : m.getObjects()) acc = combine(acc, identity(m.getValueAt(o, col)));
        } else if (model instanceof IlvFlatTableModel) {
            IlvFlatTableModel m = (IlvFlatTableModel) model;
            for (int r = 0; r < m.getRowCount(); r++) acc = combine(acc, identity(m.getValueAt(r, col)));
        }
        accumulator = acc;
    }

    /** Folds the column's values of the leaves below the given node. */
    public void attach(IlvTreeModelWithColumns model, TreePath node, IlvDataColumnInfo info) {
        accumulator = fold(model, node.getLastPathComponent(), IlvColumnUtilities.getColumnIndex(model, info),
                           identity(neutralValue()));
    }

    private Object fold(IlvTreeModelWithColumns model, Object node, int col, Object acc) {
        java.util.List children = model.getChildren(node);
        if (children == null || children.isEmpty()) return combine(acc, identity(model.getValueAt(node, col)));
        for (Object c : children) acc = fold(model, c, col, acc);
        return acc;
    }

    public void detach() { accumulator = null; }

    /** The combined value of the attached rows. */
    public Object getValue() { return accumulator; }
}
