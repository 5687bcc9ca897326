// Stand-in for the chart library core: a tree whose children are lists.
package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

public interface IlvTreeListModel extends IlvTreeModelWithColumns {
    void addTreeListModelListener(TreeListModelListener l);
    void removeTreeListModelListener(TreeListModelListener l);
}
