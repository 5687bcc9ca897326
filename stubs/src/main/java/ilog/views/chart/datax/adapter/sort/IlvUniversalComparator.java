// Stand-in for the chart library core: an order of any two objects (nulls first, numbers by value, else natural or string order).
package ilog.views.chart.datax.adapter.sort;

import ilog.views.util.internal.IlvComparatorUtil;
import java.util.Comparator;

public class IlvUniversalComparator implements Comparator<Object>, java.io.Serializable {
    public int compare(Object o1, Object o2) { return IlvComparatorUtil.compare(o1, o2); }
}
