package com.ibm.tivoli.maximo.dbmanage;

import java.sql.Connection;

/**
 * The database the tools' messages are looked up in.
 */
public class MaximoMessage
{
    private static Connection connection;

    /**
     * The connection is held in one static field shared by every caller, so a later call replaces
     * the earlier connection.
     */
    public static void setDatabaseConnection(Connection con)
    {
        connection = con;
    }

}
