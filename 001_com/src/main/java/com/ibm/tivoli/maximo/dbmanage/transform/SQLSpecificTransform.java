package com.ibm.tivoli.maximo.dbmanage.transform;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

/**
 * The SQL dialect of one database server.
 */
public class SQLSpecificTransform
{
    private final ServerType serverType;

    public SQLSpecificTransform(ServerType serverType)
    {
        this.serverType = serverType;
    }

    /** The expression giving a sequence's next value. */
    public String nextval(String sequence)
    {
        // Default form: sequence SEQ gives "SEQ.nextval". DB2SqlTransform overrides it.
        return sequence + ".nextval";
    }
}
