/*
 * Collects rows of parameter values and runs one prepared statement over all of them as a single
 * JDBC batch.
 */
package com.ibm.tivoli.maximo.integrity.repair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.integrity.Repair;

/** A repair by one parameterised statement, run once for each batch of values added (values of the given classes, in order). */
public class ParamBatchSQL implements Repair
{
    private final Connection con;
    private final String sql;
    private final List<Object[]> batches = new ArrayList<Object[]>();

    public ParamBatchSQL(Connection con, String sql, AttributeClass[] paramClasses)
    {
        this.con = con;
        this.sql = sql;
    }

    public void addParamBatch(Object[] params)
    {
        batches.add(params);
    }

    public void doRepair() throws Exception
    {
        // With no rows added, nothing is prepared or sent.
        if (batches.isEmpty())
            return;
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (Object[] params : batches)
            {
                // JDBC parameters start at 1, so params[0] binds to the first ?.
                for (int i = 0; i < params.length; i++)
                    ps.setObject(i + 1, params[i]);
                ps.addBatch();
            }
            ps.executeBatch();
        }
        // The rows are cleared only after executeBatch succeeds. If it throws, they stay queued
        // for another call.
        batches.clear();
    }
}
