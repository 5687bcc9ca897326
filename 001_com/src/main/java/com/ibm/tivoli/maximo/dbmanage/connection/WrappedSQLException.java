package com.ibm.tivoli.maximo.dbmanage.connection;

import java.sql.SQLException;

import psdi.util.MXException;

/** A failure of the database tools carried as an SQLException: a message of the tools (group, key, values) or the exception it wraps. */
public class WrappedSQLException extends SQLException
{
    public WrappedSQLException(String group, String key, Object[] params, Throwable cause)
    {
        // The message is group#key, followed by the values when there are any. ("system", "sql",
        // {"x"}) gives "system#sql [x]", and null params give "system#sql".
        super(group + "#" + key + (params == null ? "" : " " + java.util.Arrays.toString(params)), cause);
    }

    public WrappedSQLException(MXException cause)
    {
        super(cause.getMessage(), cause);
    }

    public WrappedSQLException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
