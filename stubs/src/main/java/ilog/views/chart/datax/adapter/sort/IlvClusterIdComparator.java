// Stand-in for the order of group nodes by their identifiers: IlvClusterIdComparator.
package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.IlvClusterNode;
import java.util.Comparator;

public class IlvClusterIdComparator implements Comparator {
    private final IlvObjectModelWithColumns model;
    private final Comparator comparator;
    private final int order;
    public IlvClusterIdComparator(IlvObjectModelWithColumns model, Comparator comparator, int order) {
        this.model = model;
        this.comparator = comparator;
        this.order = order;
    }
    @SuppressWarnings("unchecked")
    public int compare(Object o1, Object o2) {
        boolean c1 = o1 instanceof IlvClusterNode && ((IlvClusterNode) o1).getPartitionedModel() == model;
        boolean c2 = o2 instanceof IlvClusterNode && ((IlvClusterNode) o2).getPartitionedModel() == model;
        if (c1 && c2) {
            Object id1 = ((IlvClusterNode) o1).getId(), id2 = ((IlvClusterNode) o2).getId();
            return comparator != null ? comparator.compare(id1, id2) : ((Comparable) id1).compareTo(id2);
        }
        return c1 ? -order : c2 ? order : 0;
    }
}
