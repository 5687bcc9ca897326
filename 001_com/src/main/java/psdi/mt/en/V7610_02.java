/*
 * Reorders the keys of indexes on non-SYSTEM tables that have a TENANTID column, so that TENANTID
 * comes last instead of first. Primary keys are rebuilt with alter table; other indexes are
 * dropped and recreated under the same name, keeping their uniqueness and clustering. Afterwards a
 * system index refresh statement from util is run, and the step ends with a commit.
 */
package psdi.mt.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import psdi.script.AutoUpgradeTemplate;

public class V7610_02 extends AutoUpgradeTemplate
{
    public V7610_02(Connection connection, HashMap hashmap, PrintStream printstream)
        throws Exception
    {
        super(connection, hashmap, printstream);
    }

    public void init() throws Exception
    {
        scriptFileName = "V7610_02";
    }

    protected void process()
        throws Exception
    {
        super.process();
        try
        {
            // The indexes are rewritten before the refresh runs.
            processMultiTenentIndex();
            refreshIndex();
        }
        finally
        {
            // The commit sits in finally, so index changes made before a failure are still
            // committed.
            executeSql("commit");
        }
    }

    private void processMultiTenentIndex()
        throws Exception
    {
        // Names the five query columns, in select order, so each row can be read by name.
        AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] {
            "tabname", "indexname", "colnames", "uniquerule", "indextype"
        });
        // Joining syscat.columns limits the result to tables in the current schema that have a
        // TENANTID column.
        String criteriaSQL = "select ix.tabname, ix.indname, ix.colnames, ix.uniquerule, ix.indextype from syscat.indexes ix, syscat.columns cl, maxtable mt where ix.tabname = cl.tabname and ix.tabname = mt.tablename and ix.tabschema = current schema and cl.colname = 'TENANTID' and mt.storagetype != " + MTStorageType.SYSTEM.getTbValue();
        List<AttributeStorage> storages = SQLUtility.selectAll(con, criteriaSQL, asd);
        for (AttributeStorage storage : storages)
        {
            String tabName = storage.getString("tabname");
            String indexName = storage.getString("indexname");
            String colnames = storage.getString("colnames");
            String uniqueRule = storage.getString("uniquerule");
            boolean clustered = "CLUS".equals(storage.getString("indextype"));
            // In syscat.indexes each key column carries + or -; e.g. "+TENANTID+SITEID-WONUM"
            // becomes ",siteid-wonum,tenantid", then ",siteid,wonum,tenantid", then
            // "siteid,wonum,tenantid".
            boolean fixedIndex = colnames.equals("+TENANTID");
            // An index on TENANTID alone has nothing to move, and keys not led by TENANTID are
            // already acceptable.
            if (fixedIndex || !colnames.startsWith("+TENANTID"))
                continue;
            // move TENANTID from the front of the key to its end
            String newColnames = colnames.substring("+TENANTID".length());
            newColnames = newColnames.replace("+", ",").toLowerCase() + ",tenantid";
            newColnames = newColnames.replace("-", ",").toLowerCase();
            if (newColnames.startsWith(","))
                newColnames = newColnames.substring(1);
            System.out.println("new columns " + newColnames);
            // uniquerule P is a primary key, U is unique and D allows duplicates, so only D is
            // recreated without "unique".
            if (uniqueRule.equals("P"))
            {
                SQLUtility.doSql(con, "alter table " + tabName.toLowerCase() + " drop primary key", false);
                SQLUtility.doSql(con, "alter table " + tabName.toLowerCase() + " add primary key (" + newColnames + ")", false);
                continue;
            }
            StringBuffer sql = new StringBuffer();
            sql.append("create ");
            if (!uniqueRule.equals("D"))
                sql.append("unique ");
            sql.append("index ").append(indexName.toLowerCase()).append(" on ").append(tabName.toLowerCase()).append("(").append(newColnames).append(")");
            if (clustered)
                sql.append(" cluster");
            // The old index is dropped first because the new one reuses its name.
            SQLUtility.doSql(con, "drop index " + indexName, true);
            SQLUtility.doSql(con, sql.toString(), false);
        }

    }

    private void refreshIndex()
        throws Exception
    {
        SQLUtility.doSql(con, util.getSysIndexRefresh(null, null));
    }
}
