// Stand-in for the default order of group identifiers: IlvDefaultClusterIdComparator.
package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;
import ilog.views.util.internal.IlvComparatorUtil;
import java.util.Comparator;

public class IlvDefaultClusterIdComparator implements Comparator<IlvClusterId>, java.io.Serializable {
    private final ULocale locale;
    /**
     * The locale is unused, unlike the library, which compares by it.
     */
    public IlvDefaultClusterIdComparator(ULocale locale) { this.locale = locale; }
    public int compare(IlvClusterId id1, IlvClusterId id2) { return IlvComparatorUtil.compare(id1, id2); }
}
