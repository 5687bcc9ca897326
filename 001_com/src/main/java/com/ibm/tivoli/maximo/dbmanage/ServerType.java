package com.ibm.tivoli.maximo.dbmanage;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The database product a connection reaches. Products other than SQL Server and DB2 are served
 * as Oracle, whose dialect the embedded database speaks.
 */
public enum ServerType
{
    /**
     * getServer matches on these numbers.
     */
    Oracle(1), SQLServer(2), DB2(3);

    private final int number;

    ServerType(int number)
    {
        this.number = number;
    }

    public int getNumber()
    {
        return number;
    }

    public static ServerType getServer(int dbType)
    {
        for (ServerType t : values())
            if (t.number == dbType)
                return t;
        // An unknown number falls back to Oracle rather than raising an error.
        return Oracle;
    }

    public static ServerType findServerType(Connection con) throws SQLException
    {
        String product = con.getMetaData().getDatabaseProductName().toLowerCase();
        // The match is by substring of the lower-cased product name, so any name containing "db2"
        // gives DB2.
        if (product.indexOf("microsoft") >= 0 || product.indexOf("sql server") >= 0)
            return SQLServer;
        if (product.indexOf("db2") >= 0)
            return DB2;
        return Oracle;
    }
}
