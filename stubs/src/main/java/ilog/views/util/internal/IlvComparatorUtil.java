// Stand-in for the natural order used when no comparator is given: IlvComparatorUtil.
package ilog.views.util.internal;

public final class IlvComparatorUtil {
    private IlvComparatorUtil() {}
    /** Nulls first; numbers by value; Comparable objects by compareTo; otherwise by string. */
    @SuppressWarnings("unchecked")
    public static int compare(Object o1, Object o2) {
        if (o1 == o2) return 0;
        if (o1 == null) return -1;
        if (o2 == null) return 1;
        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
            return ((Comparable) o1).compareTo(o2);
        return o1.toString().compareTo(o2.toString());
    }
}
