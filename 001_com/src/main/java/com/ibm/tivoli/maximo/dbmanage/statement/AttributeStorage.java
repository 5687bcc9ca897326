/*
 * Holds named values in a map keyed by lower-cased name, so lookups ignore case. Values come from
 * setValue or from the current row of a result set, read column by column as the definition says.
 * The typed getters convert whatever is stored, whether number, boolean or text.
 */
package com.ibm.tivoli.maximo.dbmanage.statement;

import java.util.HashMap;

/**
 * Named values, typed by an AttributeStorageDefinition: a selected row, or the attributes of a
 * script element. A name that was never given a value is not set.
 */
public class AttributeStorage
{
    private final AttributeStorageDefinition definition;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public AttributeStorage(AttributeStorageDefinition definition)
    {
        this.definition = definition;
    }

    public AttributeStorageDefinition getDefinition()
    {
        return definition;
    }

    /** Takes the values of the current row, read in the order and as the classes of the definition. */
    public void loadFromResultSet(java.sql.ResultSet rs) throws java.sql.SQLException
    {
        // Column i+1 of the row must hold definition entry i, so the query's select list must
        // follow the definition's order.
        for (int i = 0; i < definition.size(); i++)
        {
            AttributeClass c = definition.getAttributeClass(i);
            Object v;
            if (c == AttributeClass.Integer)
                v = rs.getInt(i + 1);
            else if (c == AttributeClass.Long)
                v = rs.getLong(i + 1);
            else if (c == AttributeClass.Boolean)
            {
                // Trimmed "1", "true" or "y" in any case reads as true and any other text as
                // false, e.g. "Y " gives true.
                String b = rs.getString(i + 1);
                v = b == null ? null : Boolean.valueOf(b.trim().equals("1") || b.trim().equalsIgnoreCase("true")
                    || b.trim().equalsIgnoreCase("y"));
            }
            else
                v = rs.getString(i + 1);
            // getInt and getLong return 0 for SQL NULL, so wasNull, which reports on the column
            // just read, is what stores null instead.
            setValue(definition.getName(i), rs.wasNull() ? null : v);
        }
    }

    public void set(String name, Object value)
    {
        setValue(name, value);
    }

    public void setValue(String name, Object value)
    {
        values.put(name.toLowerCase(), value);
    }

    public Object getValue(String name)
    {
        return values.get(name.toLowerCase());
    }

    /**
     * A name mapped to null counts as not set, so setValue(name, null) unsets it.
     */
    public boolean isSet(String name)
    {
        return values.get(name.toLowerCase()) != null;
    }

    public boolean isNull(String name)
    {
        return !isSet(name);
    }

    public String getString(String name)
    {
        Object v = getValue(name);
        return v == null ? null : v.toString();
    }

    public int getInt(String name)
    {
        Object v = getValue(name);
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1 : 0;
        // Text is trimmed and parsed, e.g. " 12" gives 12; non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(v.toString().trim());
    }

    public long getLong(String name)
    {
        Object v = getValue(name);
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number) v).longValue();
        return Long.parseLong(v.toString().trim());
    }

    public Boolean getBooleanObject(String name)
    {
        Object v = getValue(name);
        if (v == null)
            return null;
        if (v instanceof Boolean)
            return (Boolean) v;
        // A nonzero number gives true; text follows the same 1/true/y rule as loadFromResultSet.
        if (v instanceof Number)
            return Boolean.valueOf(((Number) v).intValue() != 0);
        String s = v.toString().trim();
        return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y"));
    }

    public boolean getBoolean(String name)
    {
        Boolean b = getBooleanObject(name);
        // An unset name reads as false.
        return b != null && b.booleanValue();
    }
}
