package com.ibm.tivoli.maximo.dbmanage.connection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A connection that sends its statements to the target contexts of a multitenant installation.
 * Tenants are listed in the TENANT table when it exists; with none, every context is served by
 * the one underlying connection, so statements run once against it.
 */
public class MTConnection implements Connection
{
    private final Connection con;
    private final Properties props;
    private List<MTContext> target = new ArrayList<MTContext>();
    private final LinkedList<List<MTContext>> stack = new LinkedList<List<MTContext>>();
    private final HashMap<String, MTStorageType> storageTypes = new HashMap<String, MTStorageType>();
    private Set<MTContext> tenants = null;

    public MTConnection(Connection con, Properties props)
    {
        this.con = con;
        this.props = props;
        target.add(MTContext.MASTER);
    }

    protected Connection getDelegate()
    {
        return con;
    }

    public Connection getContextConnection(MTContext context)
    {
        return con;
    }

    public Set<MTContext> getTenantContexts()
    {
        if (tenants == null)
        {
            tenants = new HashSet<MTContext>();
            try
            {
                java.sql.Statement s = con.createStatement();
                try
                {
                    java.sql.ResultSet rs = s.executeQuery("select tenantcode, tenantid from tenant");
                    while (rs.next())
                        tenants.add(new MTContext(rs.getString(1), rs.getInt(2)));
                }
                finally
                {
                    s.close();
                }
            }
            catch (java.sql.SQLException e)
            {
                // no tenant table: a single-tenant database
            }
        }
        return tenants;
    }

    public List<MTContext> getTargetContext()
    {
        return target;
    }

    public void setTargetContext(MTContext context)
    {
        target = new ArrayList<MTContext>();
        target.add(context == null ? MTContext.MASTER : context);
    }

    public void setTargetContexts(Collection<MTContext> contexts)
    {
        target = new ArrayList<MTContext>(contexts);
    }

    /** "all" targets every tenant; "master" and "landlord" their contexts; any other a tenant code. */
    public void setTargetContextByName(String name)
    {
        if ("all".equalsIgnoreCase(name))
            setTargetContexts(getTenantContexts());
        else if ("master".equalsIgnoreCase(name))
            setTargetContext(MTContext.MASTER);
        else if ("landlord".equalsIgnoreCase(name))
            setTargetContext(MTContext.LANDLORD);
        else
            setTargetContext(new MTContext(name));
    }

    public void pushContext(MTContext context)
    {
        stack.push(target);
        setTargetContext(context);
    }

    public void popContext()
    {
        if (!stack.isEmpty())
            target = stack.pop();
    }

    public void setStorageType(String tbname, MTStorageType type)
    {
        storageTypes.put(tbname.toUpperCase(), type);
    }

    /** Storage type of a table from MAXTABLE; SYSTEM when not recorded. */
    public MTStorageType getStorageType(String tbname) throws java.sql.SQLException
    {
        String key = tbname.toUpperCase();
        MTStorageType t = storageTypes.get(key);
        if (t != null)
            return t;
        t = MTStorageType.SYSTEM;
        try
        {
            java.sql.PreparedStatement ps = con.prepareStatement("select storagetype from maxtable where tablename = ?");
            try
            {
                ps.setString(1, key);
                java.sql.ResultSet rs = ps.executeQuery();
                if (rs.next())
                    t = MTStorageType.getMTStorageType(rs.getInt(1));
            }
            finally
            {
                ps.close();
            }
        }
        catch (java.sql.SQLException e)
        {
            // no storage type column: every table is a system table
        }
        storageTypes.put(key, t);
        return t;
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

    public boolean isWrapperFor(java.lang.Class<?> p0) throws java.sql.SQLException
    {
        return getDelegate().isWrapperFor(p0);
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

    public <T> T unwrap(java.lang.Class<T> p0) throws java.sql.SQLException
    {
        return getDelegate().unwrap(p0);
    }

}
