// Stand-in for the chart library core: a set of objects with columns.
package ilog.views.chart.datax.flat.set;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;

public interface IlvFlatSetModel extends IlvObjectModelWithColumns {
    void addFlatSetModelListener(FlatSetModelListener l);
    void removeFlatSetModelListener(FlatSetModelListener l);
}
