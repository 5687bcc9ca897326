/*
 * Tracks the largest value of a column or tree node through the inherited fold. Null is the
 * neutral value, and identity passes values through unchanged. The comparator from attach is set
 * before super.attach and cleared after super.detach. When it is null, IlvComparatorUtil orders
 * the values.
 */
package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.util.internal.IlvComparatorUtil;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * Operator that tracks the maximum value.
 */
public class IlvMaxOperator extends IlvCommutativeAssociativeOperator {

    private Comparator comparator;
    
    protected Object neutralValue() {
        return null;
    }

    protected Object identity(Object neutral) {
        return neutral;
    }

    /**
     * Takes acc2 only when acc1 is null or strictly smaller, so ties keep acc1. For example,
     * combine(3, 7) gives 7 and combine(5, 5) gives acc1.
     */
    protected Object combine(Object acc1, Object acc2) {
        return (acc2 == null) ? acc1 :
        (acc1 == null ||
         (comparator != null ?
          comparator.compare(acc1, acc2) < 0 :
          IlvComparatorUtil.compare(acc1, acc2) < 0)) ?
        acc2 :
        acc1;
    }

    /**
     * Equal when the two values are the same reference or compare as 0; a single null never
     * matches.
     */
    protected boolean equalValues(Object val1, Object val2) {
        return val1 == val2 ||
            (val1 != null && val2 != null &&
             (comparator != null ?
              comparator.compare(val1, val2) == 0 :
              IlvComparatorUtil.compare(val1, val2) == 0));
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
}
