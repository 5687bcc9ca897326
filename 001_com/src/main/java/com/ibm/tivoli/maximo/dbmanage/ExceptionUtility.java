/*
 * Flattens an exception chain into a list, depth-first, following getCause and, for SQLExceptions,
 * getNextException. The contains check stops on any throwable already listed, so a cyclic chain
 * still ends.
 */
package com.ibm.tivoli.maximo.dbmanage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists an exception with its causes and, for SQL exceptions, the chained next exceptions.
 */
public class ExceptionUtility
{
    public static List<Throwable> listExceptions(Throwable e)
    {
        List<Throwable> list = new ArrayList<Throwable>();
        add(list, e);
        return list;
    }

    private static void add(List<Throwable> list, Throwable t)
    {
        while (t != null && !list.contains(t))
        {
            list.add(t);
            // Next exceptions are listed before the cause of the current one.
            if (t instanceof SQLException && ((SQLException) t).getNextException() != null)
                add(list, ((SQLException) t).getNextException());
            t = t.getCause();
        }
    }
}
