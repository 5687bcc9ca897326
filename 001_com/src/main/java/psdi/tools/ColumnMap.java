package psdi.tools;

import java.util.HashMap;

/**
 * One column's metadata by upper-case name (COLUMNNAME, MAXTYPE, LENGTH, ...) and the table it
 * belongs to, for the tool that reads it.
 */
public class ColumnMap extends HashMap<Object, Object>
{
    /**
     * Kept as given; this class never reads it.
     */
    protected final Object owner;

    public ColumnMap(Object owner)
    {
        this.owner = owner;
    }

    /** True for the types whose columns carry a scale. */
    public boolean needScale(String maxtype)
    {
        // Case-sensitive match on these two types only. Null gives false.
        return "DECIMAL".equals(maxtype) || "AMOUNT".equals(maxtype);
    }

    public void setTableName(String tableName)
    {
        put("TABLENAME", tableName);
    }

    /** Takes the table name of a table's metadata (its TABLENAME entry). */
    public void setTableName(HashMap table)
    {
        // Stores null when the table has no TABLENAME entry.
        put("TABLENAME", table.get("TABLENAME"));
    }

    public String getTableName()
    {
        // The getters cast to String, so a non-String value under a key throws ClassCastException.
        return (String) get("TABLENAME");
    }

    public String getColumnName()
    {
        return (String) get("COLUMNNAME");
    }

    public String getMaxType()
    {
        return (String) get("MAXTYPE");
    }

    public void setMaxType(String maxType)
    {
        put("MAXTYPE", maxType);
    }
}
