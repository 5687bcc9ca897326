/*
 * HashSet that upper-cases strings on add and on contains, so membership ignores case; a null
 * entry is kept as null.
 */
package com.ibm.tivoli.maximo.dbmanage;

import java.util.HashSet;

/**
 * A set of upper-case names, filled from an array.
 */
public class StringHashSet extends HashSet<String>
{
    /**
     * Each name from the array goes through the upper-casing add.
     */
    public StringHashSet(String[] names)
    {
        for (String n : names)
            add(n);
    }

    public boolean add(String s)
    {
        return super.add(s == null ? null : s.toUpperCase());
    }

    public boolean contains(Object o)
    {
        return super.contains(o instanceof String ? ((String) o).toUpperCase() : o);
    }
}
