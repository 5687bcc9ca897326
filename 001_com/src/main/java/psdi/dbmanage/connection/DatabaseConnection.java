package psdi.dbmanage.connection;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import psdi.dbmanage.FrameworkData;
import psdi.dbmanage.statement.Script;

/**
 * The connection a database change script runs on: the JDBC connection of the database with the
 * server type, the script being run and its tenant context. Statements go to the "sql" logger
 * before they run.
 */
public class DatabaseConnection implements Connection
{
    private final Connection con;
    private ServerType serverType = ServerType.Oracle;
    private Script script = null;
    private String context = null;
    private FrameworkData frameworkData = null;
    private String schemaOwner = null;

    public DatabaseConnection(Connection con) throws SQLException
    {
        this.con = con;
        serverType = ServerType.findServerType(con);
    }

    protected Connection getDelegate()
    {
        return con;
    }

    public Connection getConnection()
    {
        return con;
    }

    public ServerType getServerType()
    {
        return serverType;
    }

    public void setServerType(ServerType serverType)
    {
        this.serverType = serverType;
    }

    public Script getScript()
    {
        return script;
    }

    public void setScript(Script script)
    {
        this.script = script;
    }

    public String getContext()
    {
        return context;
    }

    /** The tenant context the script's statements go to; null for the default one. */
    public void setContext(String context) throws SQLException
    {
        this.context = context;
        MTConnection mtc = isWrapperFor(MTConnection.class) ? unwrap(MTConnection.class) : null;
        if (mtc != null)
        {
            if (context == null || context.length() == 0)
                mtc.setTargetContextByName("master");
            else
                mtc.setTargetContextByName(context);
        }
    }

    public String getSchemaOwner()
    {
        return schemaOwner;
    }

    public void setSchemaOwner(String schemaOwner)
    {
        this.schemaOwner = schemaOwner;
    }

    public FrameworkData getFrameworkData()
    {
        if (frameworkData == null)
            frameworkData = new FrameworkData(this);
        return frameworkData;
    }

    public boolean isMultitenancyEnabled() throws SQLException
    {
        return con instanceof MTConnection && SQLUtility.exists(con,
            "select 1 from maxvars where varname = 'MTENABLED' AND varvalue = '1' ");
    }

    public MTStorageType getStorageType(String tbname) throws SQLException
    {
        MTStorageType t = getFrameworkData().getStorageType(tbname);
        return t == null ? MTStorageType.SYSTEM : t;
    }

    public ResultSet executeQuery(Statement stmt, String query) throws SQLException
    {
        Logger.getLogger("sql").debug(query);
        return stmt.executeQuery(query);
    }

    public void doSql(String sql) throws SQLException
    {
        SQLUtility.doSql(this, sql);
    }

    public void doSql(String sql, boolean ignoreErrors) throws SQLException
    {
        SQLUtility.doSql(this, sql, ignoreErrors);
    }

    public boolean hasColumn(String tbname, String colname) throws SQLException
    {
        ResultSet rs = con.getMetaData().getColumns(null, null, tbname.toUpperCase(), colname.toUpperCase());
        try
        {
            return rs.next();
        }
        finally
        {
            rs.close();
        }
    }

    /** Name of the language column of a table (MAXTABLE.LANGCOLUMNNAME), or null. */
    public String getLangColumnName(String tbname) throws SQLException
    {
        return SQLUtility.selectFirstString(con,
            "select langcolumnname from maxtable where tablename = '" + tbname.toUpperCase().replace("'", "''") + "' ");
    }

    public String getNativeDateDefault()
    {
        return serverType == ServerType.SQLServer ? "getdate()" : serverType == ServerType.DB2 ? "current timestamp" : "sysdate";
    }

    /** The value a required column of a type gets when no default is given. */
    public String getDatabaseTypeDefault(String maxtype)
    {
        String t = maxtype == null ? "" : maxtype.toUpperCase();
        if (t.equals("DATE") || t.equals("DATETIME") || t.equals("TIME"))
            return serverType == ServerType.SQLServer ? "getdate()" : serverType == ServerType.DB2 ? "current timestamp" : "sysdate";
        if (t.equals("ALN") || t.equals("UPPER") || t.equals("LOWER") || t.equals("GL") || t.equals("LONGALN")
            || t.equals("CLOB") || t.equals("CRYPTO") || t.equals("CRYPTOX"))
            return "' '";
        return "0";
    }

    /**
     * Raises the MAXATTRIBUTE sequence reservation to the highest id in use, so rows added by the
     * script's statements get new ids.
     */
    public void syncMaxAttrSeq() throws SQLException
    {
        if (!SQLUtility.exists(con, "select 1 from maxsequence where tbname = 'MAXATTRIBUTE' and name = 'MAXATTRIBUTEID'"))
            return;
        int max = SQLUtility.selectFirstInteger(con, "select max(maxattributeid) from maxattribute");
        SQLUtility.doSql(con, "update maxsequence set maxreserved = " + max
            + " where tbname = 'MAXATTRIBUTE' and name = 'MAXATTRIBUTEID' and maxreserved < " + max);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(con) || con.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(con))
            return iface.cast(con);
        if (iface.isInstance(this))
            return iface.cast(this);
        return con.unwrap(iface);
    }

public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException
    {
        getDelegate().abort(p0);
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        getDelegate().clearWarnings();
    }

    public void close() throws java.sql.SQLException
    {
        getDelegate().close();
    }

    public void commit() throws java.sql.SQLException
    {
        getDelegate().commit();
    }

    public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException
    {
        return getDelegate().createArrayOf(p0, p1);
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException
    {
        return getDelegate().createBlob();
    }

    public java.sql.Clob createClob() throws java.sql.SQLException
    {
        return getDelegate().createClob();
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException
    {
        return getDelegate().createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException
    {
        return getDelegate().createSQLXML();
    }

    public java.sql.Statement createStatement() throws java.sql.SQLException
    {
        return getDelegate().createStatement();
    }

    public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException
    {
        return getDelegate().createStatement(p0, p1, p2);
    }

    public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException
    {
        return getDelegate().createStatement(p0, p1);
    }

    public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException
    {
        return getDelegate().createStruct(p0, p1);
    }

    public boolean getAutoCommit() throws java.sql.SQLException
    {
        return getDelegate().getAutoCommit();
    }

    public java.lang.String getCatalog() throws java.sql.SQLException
    {
        return getDelegate().getCatalog();
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException
    {
        return getDelegate().getClientInfo();
    }

    public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException
    {
        return getDelegate().getClientInfo(p0);
    }

    public int getHoldability() throws java.sql.SQLException
    {
        return getDelegate().getHoldability();
    }

    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException
    {
        return getDelegate().getMetaData();
    }

    public int getNetworkTimeout() throws java.sql.SQLException
    {
        return getDelegate().getNetworkTimeout();
    }

    public java.lang.String getSchema() throws java.sql.SQLException
    {
        return getDelegate().getSchema();
    }

    public int getTransactionIsolation() throws java.sql.SQLException
    {
        return getDelegate().getTransactionIsolation();
    }

    public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException
    {
        return getDelegate().getTypeMap();
    }

    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException
    {
        return getDelegate().getWarnings();
    }

    public boolean isClosed() throws java.sql.SQLException
    {
        return getDelegate().isClosed();
    }

    public boolean isReadOnly() throws java.sql.SQLException
    {
        return getDelegate().isReadOnly();
    }

    public boolean isValid(int p0) throws java.sql.SQLException
    {
        return getDelegate().isValid(p0);
    }

    public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException
    {
        return getDelegate().nativeSQL(p0);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(p0, p1, p2);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(p0);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(p0, p1, p2, p3);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0, p1, p2);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(p0, p1, p2, p3);
    }

    public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException
    {
        getDelegate().releaseSavepoint(p0);
    }

    public void rollback() throws java.sql.SQLException
    {
        getDelegate().rollback();
    }

    public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException
    {
        getDelegate().rollback(p0);
    }

    public void setAutoCommit(boolean p0) throws java.sql.SQLException
    {
        getDelegate().setAutoCommit(p0);
    }

    public void setCatalog(java.lang.String p0) throws java.sql.SQLException
    {
        getDelegate().setCatalog(p0);
    }

    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException
    {
        getDelegate().setClientInfo(p0);
    }

    public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException
    {
        getDelegate().setClientInfo(p0, p1);
    }

    public void setHoldability(int p0) throws java.sql.SQLException
    {
        getDelegate().setHoldability(p0);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException
    {
        getDelegate().setNetworkTimeout(p0, p1);
    }

    public void setReadOnly(boolean p0) throws java.sql.SQLException
    {
        getDelegate().setReadOnly(p0);
    }

    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException
    {
        return getDelegate().setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException
    {
        return getDelegate().setSavepoint(p0);
    }

    public void setSchema(java.lang.String p0) throws java.sql.SQLException
    {
        getDelegate().setSchema(p0);
    }

    public void setTransactionIsolation(int p0) throws java.sql.SQLException
    {
        getDelegate().setTransactionIsolation(p0);
    }

    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException
    {
        getDelegate().setTypeMap(p0);
    }
}
