package com.ibm.tivoli.maximo.dbmanage.transform;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

import psdi.dbmanage.connection.DatabaseConnection;

/** The SQL dialect of SQL Server, for the statements of a SQL Server connection. */
public class SQLServerTransform extends SQLSpecificTransform
{
    public SQLServerTransform(DatabaseConnection dc)
    {
        // Keeps the base nextval form, so SEQ gives "SEQ.nextval".
        super(ServerType.SQLServer);
    }
}
