/*
 * Tracks the smallest and largest value of a column or tree node as a Bounds pair, folded through
 * the inherited commutative and associative machinery. identity turns each value into a one-point
 * Bounds, combine merges two accumulators, and equalValues decides whether a result changed. Null
 * is the neutral value, so an empty input yields null. The comparator given to attach is stored
 * before delegating to super.attach, so comparisons made during that call already use it. When it
 * is null, IlvComparatorUtil orders the values. detach clears it only after super.detach.
 */
package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.util.internal.IlvComparatorUtil;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * Operator that computes the minimum and maximum data values.
 */
public class IlvBoundsOperator extends IlvCommutativeAssociativeOperator {

    private Comparator comparator;
    
    protected Object neutralValue() {
        return null;
    }

    /**
     * A single value v becomes the degenerate range [v, v]; a null value stays null so that
     * combine ignores it.
     */
    protected Object identity(Object neutral) {
        if (neutral == null)
            return null;
        else {
            Bounds b = new Bounds();
            b.min = neutral;
            b.max = neutral;
            return b;
        }
    }

    protected Object combine(Object acc1, Object acc2) {
        // Null stands for an empty range, so the other side is returned unchanged.
        if (acc2 == null) return acc1;
        if (acc1 == null) return acc2;
        Bounds b1 = (Bounds)acc1;
        Bounds b2 = (Bounds)acc2;
        int minComparison =
            comparator != null ?
            comparator.compare(b1.min, b2.min) :
            IlvComparatorUtil.compare(b1.min, b2.min);
        int maxComparison =
            comparator != null ?
            comparator.compare(b1.max, b2.max) :
            IlvComparatorUtil.compare(b1.max, b2.max);
        // Returns an existing accumulator when it already spans the other one, avoiding a new
        // allocation. For example, [1,9] with [3,5] returns acc1, while [1,5] with [3,9] builds a
        // new [1,9].
        if (minComparison <= 0 && maxComparison >= 0)
            return acc1;
        else if (minComparison >= 0 && maxComparison <= 0)
            return acc2;
        else {
            Bounds b = new Bounds();
            b.min = (minComparison <= 0) ? b1.min : b2.min;
            b.max = (maxComparison >= 0) ? b1.max : b2.max;
            return b;
        }
    }

    /**
     * Two ranges are equal when both ends compare as 0, even if the objects differ.
     */
    protected boolean equalValues(Object val1, Object val2) {
        if (val1 == val2) return true;
        if (val1 == null || val2 == null) return false;
        Bounds b1 = (Bounds)val1;
        Bounds b2 = (Bounds)val2;
        return
            comparator != null ?
            comparator.compare(b1.min, b2.min) == 0 &&
            comparator.compare(b1.max, b2.max) == 0 :
            IlvComparatorUtil.compare(b1.min, b2.min) == 0 &&
            IlvComparatorUtil.compare(b1.max, b2.max) == 0;
    }

    public void attach(IlvModelWithColumns model,
                       IlvDataColumnInfo info, Comparator comparator) {
        this.comparator = comparator;
        super.attach(model, info);
    }

    public void attach(IlvTreeModelWithColumns model, TreePath node,
                       IlvDataColumnInfo info, Comparator comparator) {
        this.comparator = comparator;
        super.attach(model, node, info);
    }

    public void detach() {
        super.detach();
        this.comparator = null;
    }

    public static final class Bounds {
        public Object min, max;
    }
}
