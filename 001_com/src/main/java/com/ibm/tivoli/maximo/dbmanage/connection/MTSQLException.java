/*
 * Gathers the SQL errors of one statement run in several tenant contexts as (context, error) pairs
 * in one list, which callers read and change in place through the getter.
 */
package com.ibm.tivoli.maximo.dbmanage.connection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.util.DoubleKey;

/**
 * SQL error of a multitenant statement: one error per tenant context, in a chain.
 */
public class MTSQLException extends SQLException
{
    private final List<DoubleKey<MTContext, SQLException>> chain = new ArrayList<DoubleKey<MTContext, SQLException>>();

    public MTSQLException(String reason)
    {
        super(reason);
    }

    public List<DoubleKey<MTContext, SQLException>> getExceptionsWithContext()
    {
        return chain;
    }

    /**
     * Swaps the first entry equal to old for with and returns its index; when old is absent
     * nothing changes and -1 is returned.
     */
    public int replaceInChain(DoubleKey<MTContext, SQLException> old, DoubleKey<MTContext, SQLException> with)
    {
        int pos = chain.indexOf(old);
        if (pos >= 0)
            chain.set(pos, with);
        return pos;
    }

    public void removeFromChain(int pos)
    {
        if (pos >= 0 && pos < chain.size())
            chain.remove(pos);
    }
}
