package psdi.script.callout;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Fills a column that a script makes required: a default value registered for the table and
 * column, or a callout that computes the values. Callouts are registered by the scripts that need
 * them; with none registered a column gets its type's default.
 */
public abstract class RequiredColumnCallout
{
    private static final HashMap<String, String> defaults = new HashMap<String, String>();
    private static final HashMap<String, RequiredColumnCallout> callouts = new HashMap<String, RequiredColumnCallout>();

    private static String key(String table, String column)
    {
        // Keys are upper-cased, so lookups ignore case: "asset" and "assetnum" give
        // "ASSET.ASSETNUM".
        return (table + "." + column).toUpperCase();
    }

    public static void registerDefault(String table, String column, String value)
    {
        // A later registration for the same column replaces the earlier one.
        defaults.put(key(table, column), value);
    }

    public static void registerCallout(String table, String column, RequiredColumnCallout callout)
    {
        callouts.put(key(table, column), callout);
    }

    public static boolean hasDefault(String table, String column)
    {
        return defaults.containsKey(key(table, column));
    }

    public static String getDefault(String table, String column)
    {
        // Returns null both when nothing is registered and when null was registered; use
        // hasDefault to tell the two apart.
        return defaults.get(key(table, column));
    }

    public static RequiredColumnCallout findRequiredColumnCallout(String table, String column)
    {
        // Null when no callout is registered for the column.
        return callouts.get(key(table, column));
    }

    /** Sets the column's values in the table (the table being rebuilt). */
    public abstract void fillColumn(Connection con, String table) throws Exception;
}
