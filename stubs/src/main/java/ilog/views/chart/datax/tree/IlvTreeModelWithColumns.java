// Stand-in for the chart library core: a tree of objects with columns.
package ilog.views.chart.datax.tree;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import java.util.List;
import javax.swing.tree.TreePath;

public interface IlvTreeModelWithColumns extends IlvObjectModelWithColumns {
    Object getRoot();
    List getChildren(Object parent);
    TreePath getPath(Object object);
}
