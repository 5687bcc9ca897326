/*
 * Checks the min, max and bounds operators attached to one Integer column. A null comparator means
 * natural order, and another comparator sets the order. A null value is skipped, a tie keeps the
 * first argument, and combining bounds returns an existing bounds object when it already covers
 * the other.
 */
package ilog.views.chart.datax.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import java.util.Collections;
import java.util.Comparator;
import org.junit.Test;

/** The min, max and bounds operators combine a column's values, with and without a comparator. */
public class IlvOperatorsTest {

    private final IlvDataColumnInfo value = new IlvDefaultDataColumnInfo("value", Integer.class);

    private IlvDefaultFlatListModel model(Object... values) {
        // Each value becomes a one-column row, with nulls kept as rows.
        IlvDefaultFlatListModel m = new IlvDefaultFlatListModel(new IlvDataColumnInfo[]{value});
        for (Object v : values) m.addObject(new Object[]{v});
        return m;
    }

    @Test
    public void minMaxAndBoundsOfAColumn() {
        // The null row is skipped: min is 3 and max is 9.
        IlvDefaultFlatListModel m = model(7, 3, null, 9, 5);
        IlvMinOperator min = new IlvMinOperator();
        IlvMaxOperator max = new IlvMaxOperator();
        IlvBoundsOperator bounds = new IlvBoundsOperator();
        min.attach(m, value, null);
        max.attach(m, value, null);
        bounds.attach(m, value, null);
        assertEquals(3, min.getValue());
        assertEquals(9, max.getValue());
        IlvBoundsOperator.Bounds b = (IlvBoundsOperator.Bounds) bounds.getValue();
        assertEquals(3, b.min);
        assertEquals(9, b.max);
    }

    @Test
    public void comparatorDecidesTheOrder() {
        IlvDefaultFlatListModel m = model(7, 3, 9);
        Comparator reverse = Collections.reverseOrder();
        IlvMinOperator min = new IlvMinOperator();
        IlvBoundsOperator bounds = new IlvBoundsOperator();
        min.attach(m, value, reverse);
        bounds.attach(m, value, reverse);
        // With reverseOrder, the "smallest" is 9, and bounds swap to a min of 9 and a max of 3.
        assertEquals(9, min.getValue());
        assertEquals(9, ((IlvBoundsOperator.Bounds) bounds.getValue()).min);
        assertEquals(3, ((IlvBoundsOperator.Bounds) bounds.getValue()).max);
    }

    @Test
    public void nullIsNeutralAndTiesKeepTheFirstValue() {
        IlvMaxOperator max = new IlvMaxOperator();
        max.attach(model(), value, null);
        // An empty model gives a null max.
        assertNull(max.getValue());
        // The constructor makes two equal but distinct objects, so assertSame shows that both max
        // and min return the first on a tie.
        Integer first = new Integer(1000), second = new Integer(1000);
        assertSame(first, max.combine(first, second));
        assertSame(first, new IlvMinOperator().combine(first, second));
    }

    @Test
    public void boundsCoveringTheOtherAreReturnedUnchanged() {
        IlvBoundsOperator op = new IlvBoundsOperator();
        // identity wraps one value as bounds; combining 1 and 9 gives bounds from 1 to 9.
        Object wide = op.combine(op.identity(1), op.identity(9));
        // 5 lies inside 1 to 9, so the wide bounds object itself comes back.
        assertSame(wide, op.combine(wide, op.identity(5)));
        // equalValues compares contents, so the order in which the bounds were combined does not
        // matter.
        assertEquals(true, op.equalValues(wide, op.combine(op.identity(9), op.identity(1))));
    }
}
