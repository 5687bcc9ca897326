package psdi.dbmanage.statement;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import psdi.configure.Util;
import psdi.dbmanage.connection.DatabaseConnection;

/**
 * Triggers and permissions of a table's multitenant storage: runs the configuration utility's trigger statements.
 */
public class MTTableStorageModel
{
    private final DatabaseConnection dc;
    private final Util util;

    public MTTableStorageModel(DatabaseConnection dc, Util util)
    {
        this.dc = dc;
        this.util = util;
    }

    /**
     * Runs the utility's delta trigger SQL for tbname on this connection; triggerNameRoot,
     * uniqueAttributeName and storageType do not change what runs.
     */
    public void buildDB2Triggers(String tbname, String triggerNameRoot, String uniqueAttributeName, MTStorageType storageType)
        throws Exception
    {
        SQLUtility.doSql(dc, util.getDeltaTriggerSql(tbname));
    }

    /** Plain: no row permissions on a database without multitenancy. */
    public void buildPermission(String tbname, String uniqueAttributeName, MTStorageType storageType) throws Exception
    {
    }
}
