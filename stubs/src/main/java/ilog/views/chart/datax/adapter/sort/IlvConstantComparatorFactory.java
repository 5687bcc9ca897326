// Stand-in for the chart library core: a comparator factory that always gives the same comparator.
package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.IlvModelWithColumns;
import java.util.Comparator;

public class IlvConstantComparatorFactory implements IlvComparatorFactory, java.io.Serializable {
    private final Comparator comparator;
    public IlvConstantComparatorFactory(Comparator comparator) { this.comparator = comparator; }
    public Comparator createComparator(IlvModelWithColumns model) { return comparator; }
    public boolean equals(Object o) {
        return o instanceof IlvConstantComparatorFactory && ((IlvConstantComparatorFactory) o).comparator == comparator;
    }
    public int hashCode() { return System.identityHashCode(comparator); }
}
