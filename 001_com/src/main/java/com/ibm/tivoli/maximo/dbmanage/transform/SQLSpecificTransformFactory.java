/*
 * Picks the SQL dialect for the server a JDBC connection reaches. DB2 servers get a
 * DB2SqlTransform, and any other server type gets a generic transform built for that type.
 */
package com.ibm.tivoli.maximo.dbmanage.transform;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the dialect of the server a connection reaches.
 */
public class SQLSpecificTransformFactory
{
    public static SQLSpecificTransform getSQLSpecificTransform(Connection con) throws SQLException
    {
        ServerType type = ServerType.findServerType(con);
        if (type == ServerType.DB2)
            return new DB2SqlTransform();
        return new SQLSpecificTransform(type);
    }
}
