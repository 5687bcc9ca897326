/*
 * Wraps one JDBC connection and adds multitenant targeting: a current list of target contexts, a
 * stack to save and restore that list, a lazily read set of tenants and a cache of per-table
 * storage types. This class only records the targeting state. Every Connection method forwards to
 * getDelegate, and getContextConnection hands back the same connection for any context, so nothing
 * here runs a statement more than once. Callers read getTargetContext and getStorageType to decide
 * where their statements belong.
 */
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
    /**
     * The single underlying connection that every context and every forwarded call uses.
     */
    private final Connection con;
    private final Properties props;
    /**
     * Current targets, starting as just MASTER; the setters replace the whole list rather than
     * editing it, which lets pushContext save the old list by reference.
     */
    private List<MTContext> target = new ArrayList<MTContext>();
    /**
     * Saved target lists, newest first, because LinkedList.push and pop both work at the head.
     */
    private final LinkedList<List<MTContext>> stack = new LinkedList<List<MTContext>>();
    /**
     * Storage types keyed by upper-cased table name, filled by setStorageType and by each lookup
     * in getStorageType.
     */
    private final HashMap<String, MTStorageType> storageTypes = new HashMap<String, MTStorageType>();
    /**
     * Null until getTenantContexts first runs; after that it holds the set read from TENANT, or an
     * empty set when that read failed.
     */
    private Set<MTContext> tenants = null;

    public MTConnection(Connection con, Properties props)
    {
        this.con = con;
        this.props = props;
        // A new connection targets the master context until a setter changes it.
        target.add(MTContext.MASTER);
    }

    /**
     * Every forwarded method calls this rather than con, so a subclass that overrides it changes
     * the connection they all reach.
     */
    protected Connection getDelegate()
    {
        return con;
    }

    public Connection getContextConnection(MTContext context)
    {
        // The context is ignored: every tenant shares the underlying connection.
        return con;
    }

    public Set<MTContext> getTenantContexts()
    {
        // The tenants are read only once; later calls return the cached set, including an empty
        // one from a failed read, so tenants added afterwards are not seen.
        if (tenants == null)
        {
            tenants = new HashSet<MTContext>();
            try
            {
                java.sql.Statement s = con.createStatement();
                try
                {
                    // Each row gives a tenant code and a numeric id for a new MTContext; the set
                    // drops duplicates by MTContext's equals.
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
        // Returns the live list, not a copy, so a caller that edits it changes the targets.
        return target;
    }

    public void setTargetContext(MTContext context)
    {
        target = new ArrayList<MTContext>();
        // A null context falls back to MASTER, so the list holds exactly one target after this
        // call.
        target.add(context == null ? MTContext.MASTER : context);
    }

    public void setTargetContexts(Collection<MTContext> contexts)
    {
        // Copies the collection, so later changes to it do not move the targets; an empty
        // collection leaves no target at all.
        target = new ArrayList<MTContext>(contexts);
    }

    /** "all" targets every tenant; "master" and "landlord" their contexts; any other a tenant code. */
    public void setTargetContextByName(String name)
    {
        // Names match ignoring case: "ALL" targets the tenants from getTenantContexts, which is an
        // empty list when the tenant table cannot be read, and "t1" becomes a tenant context with
        // that code.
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
        // The current list is saved by reference; because setters replace target rather than edit
        // it, the saved list stays as it was unless a caller edited it through getTargetContext.
        stack.push(target);
        setTargetContext(context);
    }

    public void popContext()
    {
        // A pop with nothing saved keeps the current targets, so an extra pop does not throw.
        if (!stack.isEmpty())
            target = stack.pop();
    }

    public void setStorageType(String tbname, MTStorageType type)
    {
        // Upper-cased like lookups, so setStorageType("asset", t) answers getStorageType("ASSET"),
        // and it overrides any cached or stored value.
        storageTypes.put(tbname.toUpperCase(), type);
    }

    /** Storage type of a table from MAXTABLE; SYSTEM when not recorded. */
    public MTStorageType getStorageType(String tbname) throws java.sql.SQLException
    {
        // A null table name throws NullPointerException here, before any query runs.
        String key = tbname.toUpperCase();
        MTStorageType t = storageTypes.get(key);
        if (t != null)
            return t;
        // SYSTEM is the answer when MAXTABLE has no row for the table or the query fails.
        t = MTStorageType.SYSTEM;
        try
        {
            java.sql.PreparedStatement ps = con.prepareStatement("select storagetype from maxtable where tablename = ?");
            try
            {
                // The key is bound upper-cased, so a match needs tablename to be stored in upper
                // case.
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
        // The fallback is cached too, so a table not found now keeps SYSTEM until setStorageType
        // changes it.
        storageTypes.put(key, t);
        return t;
    }

    /**
     * From here on each Connection method only forwards to getDelegate, and none consults the
     * target contexts, so statements, transactions and settings all act on the one underlying
     * connection.
     */
    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException
    {
        getDelegate().abort(executor);
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        getDelegate().clearWarnings();
    }

    /**
     * Closes the underlying connection; the cached tenants and storage types stay in this object.
     */
    public void close() throws java.sql.SQLException
    {
        getDelegate().close();
    }

    /**
     * Commits only the underlying connection's transaction, whatever context the caller targeted.
     */
    public void commit() throws java.sql.SQLException
    {
        getDelegate().commit();
    }

    public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException
    {
        return getDelegate().createArrayOf(typeName, elements);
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

    /**
     * Statements come from the delegate, so their getConnection reports the underlying connection
     * rather than this wrapper.
     */
    public java.sql.Statement createStatement() throws java.sql.SQLException
    {
        return getDelegate().createStatement();
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException
    {
        return getDelegate().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException
    {
        return getDelegate().createStatement(resultSetType, resultSetConcurrency);
    }

    public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException
    {
        return getDelegate().createStruct(typeName, attributes);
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

    public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException
    {
        return getDelegate().getClientInfo(name);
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

    public boolean isValid(int timeout) throws java.sql.SQLException
    {
        return getDelegate().isValid(timeout);
    }

    /**
     * Only the underlying connection is asked; this method does not check MTConnection itself.
     */
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException
    {
        return getDelegate().isWrapperFor(iface);
    }

    public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException
    {
        return getDelegate().nativeSQL(sql);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(sql);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException
    {
        return getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql, columnNames);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql, autoGeneratedKeys);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql, columnIndexes);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException
    {
        return getDelegate().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException
    {
        getDelegate().releaseSavepoint(savepoint);
    }

    /**
     * Rolls back the underlying connection as a whole; there is no rollback per context.
     */
    public void rollback() throws java.sql.SQLException
    {
        getDelegate().rollback();
    }

    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException
    {
        getDelegate().rollback(savepoint);
    }

    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException
    {
        // Changes auto-commit on the shared connection that every context's statements run on.
        getDelegate().setAutoCommit(autoCommit);
    }

    public void setCatalog(java.lang.String catalog) throws java.sql.SQLException
    {
        getDelegate().setCatalog(catalog);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
    {
        getDelegate().setClientInfo(properties);
    }

    public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException
    {
        getDelegate().setClientInfo(name, value);
    }

    public void setHoldability(int holdability) throws java.sql.SQLException
    {
        getDelegate().setHoldability(holdability);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException
    {
        getDelegate().setNetworkTimeout(executor, milliseconds);
    }

    public void setReadOnly(boolean readOnly) throws java.sql.SQLException
    {
        getDelegate().setReadOnly(readOnly);
    }

    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException
    {
        return getDelegate().setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException
    {
        return getDelegate().setSavepoint(name);
    }

    public void setSchema(java.lang.String schema) throws java.sql.SQLException
    {
        getDelegate().setSchema(schema);
    }

    public void setTransactionIsolation(int level) throws java.sql.SQLException
    {
        getDelegate().setTransactionIsolation(level);
    }

    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException
    {
        getDelegate().setTypeMap(map);
    }

    /**
     * Forwarded as is, so the delegate, not this wrapper, decides what comes back.
     */
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException
    {
        return getDelegate().unwrap(iface);
    }

}
