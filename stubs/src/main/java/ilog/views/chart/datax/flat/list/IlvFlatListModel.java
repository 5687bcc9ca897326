// Stand-in for the chart library core: a list of objects with columns.
package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import java.util.List;

public interface IlvFlatListModel extends IlvObjectModelWithColumns {
    List getObjects();
    void addFlatListModelListener(FlatListModelListener l);
    void removeFlatListModelListener(FlatListModelListener l);
}
