/*
 * Runs a single fixed SQL statement on the connection it was given.
 */
package com.ibm.tivoli.maximo.integrity.repair;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.integrity.Repair;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * A repair by one SQL statement.
 */
public class RepairSQL implements Repair
{
    private final Connection con;
    private final String sql;

    public RepairSQL(Connection con, String sql)
    {
        this.con = con;
        this.sql = sql;
    }

    public void doRepair() throws Exception
    {
        // The statement is logged before it runs, so it appears in the log even if it fails.
        Logger.getLogger("comment").info(sql);
        SQLUtility.doSql(con, sql);
    }
}
