/*
 * Checks the custom scale partitioner, which sorts its break values into intervals that are closed
 * below and open above, with infinite outer ends. It also checks that the partitioner offers a
 * single level and that factories with the same column and scale are equal.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.partition.IlvClassifier;
import ilog.views.chart.datax.adapter.partition.IlvCustomScalePartitioner;
import ilog.views.chart.datax.adapter.partition.IlvCustomScalePartitionerFactory;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import java.util.Arrays;
import org.junit.Test;

/** A custom number scale classifies rows into intervals. */
public class IlvPartitionersTest {

    private final IlvDataColumnInfo amount = new IlvDefaultDataColumnInfo("amount", Double.class);

    @Test
    public void customScaleClassifiesIntoSortedIntervals() {
        IlvDefaultFlatListModel m = new IlvDefaultFlatListModel(new IlvDataColumnInfo[]{amount});
        Object[] low = {5.0}, mid = {10.0}, high = {250.0};
        m.addObject(low); m.addObject(mid); m.addObject(high);
        // The scale is given as 100 and 10 but is sorted: 10 and 100 split the line into three
        // intervals.
        IlvPartitioner p = new IlvCustomScalePartitionerFactory(amount, Arrays.asList(100, 10)).createPartitioner(m);
        IlvClassifier c = p.createClassifier(low, null, null);
        assertEquals("[-\u221e, 10.0)", c.classify(low).toString());
        // 10.0 is the lower bound of [10.0, 100.0), so it falls there and not in the interval
        // below.
        assertEquals("[10.0, 100.0)", c.classify(mid).toString());
        assertEquals("[100.0, +\u221e)", c.classify(high).toString());
        // one level only: a second classifier is refused
        assertNull(p.createClassifier(low, c, c.classify(low)));
        p.dispose();
    }

    @Test
    public void factoriesWithTheSameScaleAreEqual() {
        assertEquals(new IlvCustomScalePartitionerFactory(amount, Arrays.asList(1, 2)),
                     new IlvCustomScalePartitionerFactory(amount, Arrays.asList(1, 2)));
        // Factories differ when any scale value differs, here 2 against 3.
        assertEquals(false, new IlvCustomScalePartitionerFactory(amount, Arrays.asList(1, 2))
                     .equals(new IlvCustomScalePartitionerFactory(amount, Arrays.asList(1, 3))));
    }
}
