// Stand-in for the factory of a comparator for a model: IlvComparatorFactory.
package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.IlvModelWithColumns;
import java.util.Comparator;

public interface IlvComparatorFactory {
    Comparator createComparator(IlvModelWithColumns model);
}
