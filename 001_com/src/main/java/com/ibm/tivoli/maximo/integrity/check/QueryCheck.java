package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Repair;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A check by one query: each row of the query (its first column names the object) is one
 * problem; a warning or an error, with a repair statement that takes the name as its parameter
 * when the problem can be mended. The check runs when the tables and columns it reads exist.
 */
public abstract class QueryCheck extends CheckTenantData
{
    private final String title;
    private final String[] columns;
    private final String query;
    private final String messageKey;
    private final boolean warning;
    private final String[] repairSql;

    /**
     * @param columns the TABLE.COLUMN names the query reads
     * @param repairSql statements with one ? for the problem's name, or none
     */
    protected QueryCheck(DatabaseInformation mdi, ReportCollector ic, String title, String[] columns, String query,
                         String messageKey, boolean warning, String... repairSql)
    {
        super(mdi, ic);
        this.title = title;
        this.columns = columns;
        this.query = query;
        this.messageKey = messageKey;
        this.warning = warning;
        this.repairSql = repairSql;
    }

    public void checkPerConnection(Connection dc) throws Exception
    {
        // Each name the query lists is one problem; an empty result reports nothing.
        for (String name : SQLUtility.listAllStrings(dc, query))
        {
            Object[] params = new Object[] {name};
            // A warning becomes an application exception and an error a system exception; the name
            // is the message's only parameter.
            MXException problem = warning ? new MXApplicationException("configdb", messageKey, params)
                                          : new MXSystemException("configdb", messageKey, params);
            reportProblem(new Report(new ICMessage(problem), di, repairFor(dc, name)));
        }
    }

    /**
     * Null when the check has no repair statements; otherwise the repair runs every statement, in
     * order, on the connection the problem was found on.
     */
    private Repair repairFor(final Connection dc, final String name)
    {
        if (repairSql.length == 0)
            return null;
        return new Repair()
        {
            public void doRepair() throws Exception
            {
                for (String sql : repairSql)
                {
                    PreparedStatement ps = dc.prepareStatement(sql);
                    try
                    {
                        // Only the first parameter is bound, so each repair statement must hold
                        // exactly one ?.
                        ps.setString(1, name);
                        ps.executeUpdate();
                    }
                    finally
                    {
                        ps.close();
                    }
                }
            }
        };
    }

    public MXException getTitle()
    {
        // The message key is the subclass's simple name, with the title as the default text.
        return new MXExceptionWithDefault("integrity", getClass().getSimpleName(), title);
    }

    public boolean conditionsCheck() throws SQLException
    {
        DatabaseMetaData md = di.getConnection().getMetaData();
        for (String column : columns)
        {
            // Each entry must be TABLE.COLUMN; without a dot indexOf gives -1 and substring
            // throws.
            int dot = column.indexOf('.');
            ResultSet rs = md.getColumns(null, null, column.substring(0, dot), column.substring(dot + 1));
            try
            {
                // One missing column skips the whole check; catalog and schema are not restricted,
                // so a match anywhere counts.
                if (!rs.next())
                    return false;
            }
            finally
            {
                rs.close();
            }
        }
        return true;
    }

    public boolean prerequisitesCheck()
    {
        return true;
    }
}
