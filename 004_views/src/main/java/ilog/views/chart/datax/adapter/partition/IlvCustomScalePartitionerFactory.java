package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a factory for {@link IlvCustomScalePartitioner} using list of values.
 */
public class IlvCustomScalePartitionerFactory
       implements IlvPartitionerFactory<IlvIntervalClusterId>, Serializable
{
    /**
     * Creates a {@link IlvCustomScalePartitioner} on the given model.
     */
    public IlvPartitioner<IlvIntervalClusterId> createPartitioner(IlvObjectModelWithColumns model)
    {
        return new IlvCustomScalePartitioner(model, columnInfo, scaleValues);
    }

    /**
     * Creates a factory to create {@link IlvPartitioner}
     * based on a custom scale.
     * @param columnInfo column to classify
     * @param scaleValues the list of bounds defining intervals
     */
    public IlvCustomScalePartitionerFactory(IlvDataColumnInfo columnInfo,
                                            List<? extends Number> scaleValues)
    {
        this.columnInfo = columnInfo;
        this.scaleValues = scaleValues;
    }

    /**
     * Tests whether 2 <code>IlvCustomScalePartitionerFactory</code> are the same.
     * @param o object to test
     * @return <code>true</code> if <code>o</code> is an equivalent factory
     */
    public boolean equals(Object o)
    {
        // Only the exact same class counts, so a subclass instance never equals this factory.
        if (o == null || (o.getClass() != this.getClass())) return false;
        IlvCustomScalePartitionerFactory f = (IlvCustomScalePartitionerFactory) o;
        // Columns are compared by identity, not by equals, which matches the identity hash in
        // hashCode.
        if (columnInfo != f.columnInfo) return false;
        int nb = scaleValues.size();
        if (nb != f.scaleValues.size()) return false;
        if (nb > 0) {
            Iterator<? extends Number> i1 = scaleValues.iterator();
            Iterator<? extends Number> i2 = f.scaleValues.iterator();
            while (nb-- > 0) {
                // Number.equals also compares the type, so Integer 1 and Double 1.0 at the same
                // position are unequal.
                if (!i1.next().equals(i2.next())) return false;
            }
        }
        return true;
    }

    /**
     * Computes a hash code designed to be consistent with the equals() method.
     * @return a hash code for this object
     */
    public int hashCode()
    {
        // Built from the same parts equals compares, namely column identity and the values in
        // order, so equal factories get equal hash codes.
        int result = getClass().hashCode() + (int)(0.723492843*System.identityHashCode(columnInfo));
        int nb = scaleValues.size();
        result = result ^ (nb*37);
        Iterator<? extends Number> i1 = scaleValues.iterator();
        while (nb-- > 0) result += (nb+1)*i1.next().hashCode();
        return result;
    }

    private IlvDataColumnInfo columnInfo;

    private List<? extends Number> scaleValues;
}
