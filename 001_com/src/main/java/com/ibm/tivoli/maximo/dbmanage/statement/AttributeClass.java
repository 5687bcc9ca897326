package com.ibm.tivoli.maximo.dbmanage.statement;

/**
 * The Java type a stored attribute value is read as.
 */
public enum AttributeClass
{
    String, Integer, Long, Boolean;

    /** The class for a metadata type: numeric integer types as Integer, YORN as Boolean, the rest as String. */
    public static AttributeClass forMaxType(String maxtype)
    {
        // Matching ignores case. Null and unlisted types such as DECIMAL read as String, while
        // "smallint" gives Integer.
        if (maxtype == null)
            return String;
        String t = maxtype.toUpperCase();
        if (t.equals("INTEGER") || t.equals("SMALLINT"))
            return Integer;
        if (t.equals("BIGINT"))
            return Long;
        if (t.equals("YORN"))
            return Boolean;
        return String;
    }
}
