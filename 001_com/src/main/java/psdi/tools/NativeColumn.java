package psdi.tools;

/**
 * A column as the database itself describes it (type, length, scale, nullability).
 */
public class NativeColumn extends ColumnMap
{
    /**
     * The owner goes to ColumnMap unchanged; this class adds no state.
     */
    public NativeColumn(Object owner)
    {
        super(owner);
    }
}
