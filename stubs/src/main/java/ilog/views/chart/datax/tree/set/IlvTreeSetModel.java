// Stand-in for the chart library core: a tree whose children are sets.
package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

public interface IlvTreeSetModel extends IlvTreeModelWithColumns {
    void addTreeSetModelListener(TreeSetModelListener l);
    void removeTreeSetModelListener(TreeSetModelListener l);
}
