/*
 * Drops or creates a database sequence by running plain DDL text on the connection given at
 * construction.
 */
package com.ibm.tivoli.maximo.dbmanage.connection;

import java.sql.Connection;
import java.sql.SQLException;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;

/**
 * Drops and creates a database sequence.
 */
public class MaximoSequence
{
    private final Connection con;

    public MaximoSequence(Connection con)
    {
        this.con = con;
    }

    public void dropSequence(String name) throws SQLException
    {
        SQLUtility.doSql(con, "drop sequence " + name);
    }

    public void createSequence(String name, Long startWith) throws SQLException
    {
        // startWith must not be null, since its long value is written into the statement.
        SQLUtility.doSql(con, "create sequence " + name + " start with " + startWith.longValue());
    }
}
