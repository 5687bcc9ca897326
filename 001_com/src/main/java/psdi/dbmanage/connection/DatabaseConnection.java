/*
 * Wraps a JDBC connection for database change scripts. The plain Connection methods pass through
 * getDelegate, while unwrap and isWrapperFor also test this wrapper. The server type is detected
 * from the wrapped connection when it is built, and it drives the native column types, default
 * values and date expressions returned here. The instance also holds the run's state: the current
 * script, tenant context and schema owner, plus framework data and an SQL transform that are built
 * on first use. Protected hooks such as handleSQLException, handleUniqueIndexError, rebuildTable
 * and getDefaultIndexPartition give plain base behaviour that server-specific subclasses can
 * replace.
 */
package psdi.dbmanage.connection;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
    /**
     * The wrapped connection. getDelegate and getConnection return it, and unwrap and isWrapperFor
     * test it before anything else.
     */
    private final Connection con;
    /**
     * Starts as Oracle, but every constructor replaces it with the detected type. setServerType
     * can override it later.
     */
    private ServerType serverType = ServerType.Oracle;
    protected Script script = null;
    private String context = null;
    /**
     * Built by getFrameworkData on first use and kept for the life of this connection.
     */
    private FrameworkData frameworkData = null;
    private String schemaOwner = null;

    public DatabaseConnection(Connection con) throws SQLException
    {
        this.con = con;
        // Detection goes through ServerType.findServerType on the wrapped connection; an
        // SQLException from it fails the constructor.
        serverType = ServerType.findServerType(con);
    }

    /** The connection with the schema owner of its objects. */
    public DatabaseConnection(Connection con, String schemaOwner) throws SQLException
    {
        // Chains to the one-argument constructor so server detection runs before the owner is
        // stored.
        this(con);
        this.schemaOwner = schemaOwner;
    }

    /**
     * Every delegating method below calls this rather than reading con. A subclass that overrides
     * it therefore redirects all of them at once.
     */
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
        // The context is stored even when no multitenant connection is found, and getContext
        // returns it as given.
        this.context = context;
        // Uses this class's own isWrapperFor and unwrap, so the wrapped connection itself or
        // anything in its wrapper chain counts.
        MTConnection mtc = isWrapperFor(MTConnection.class) ? unwrap(MTConnection.class) : null;
        if (mtc != null)
        {
            // A null or empty context selects the tenant context named "master". Example:
            // setContext("") targets "master", while getContext returns "".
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
        // Built lazily with this wrapper, so framework queries run through the delegating methods.
        if (frameworkData == null)
            frameworkData = new FrameworkData(this);
        return frameworkData;
    }

    public boolean isMultitenancyEnabled() throws SQLException
    {
        // Both conditions must hold: the wrapped connection must itself implement MTConnection,
        // and MAXVARS must have MTENABLED set to '1'. The query is skipped when the first check
        // fails.
        return con instanceof MTConnection && SQLUtility.exists(con,
            "select 1 from maxvars where varname = 'MTENABLED' AND varvalue = '1' ");
    }

    public MTStorageType getStorageType(String tbname) throws SQLException
    {
        MTStorageType t = getFrameworkData().getStorageType(tbname);
        // A table the framework data has no type for is treated as SYSTEM storage.
        return t == null ? MTStorageType.SYSTEM : t;
    }

    public ResultSet executeQuery(Statement stmt, String query) throws SQLException
    {
        // Logged at debug level before it runs, so a failing query already appears in the "sql"
        // log when debug is on.
        Logger.getLogger("sql").debug(query);
        return stmt.executeQuery(query);
    }

    public void doSql(String sql) throws SQLException
    {
        // Passes this wrapper, not con, so SQLUtility works through the delegating methods.
        SQLUtility.doSql(this, sql);
    }

    public int doSql(String sql, boolean ignoreErrors) throws SQLException
    {
        return SQLUtility.doSql(this, sql, ignoreErrors);
    }

    public void doSql(java.util.List<String> sqls) throws SQLException
    {
        // A null list does nothing. Each statement goes through the two-argument form with
        // ignoreErrors false, so an exception thrown there ends the loop.
        if (sqls != null)
            for (String sql : sqls)
                doSql(sql, false);
    }

    public boolean hasColumn(String tbname, String colname) throws SQLException
    {
        // Table and column names are upper-cased, and the catalog and schema patterns are null, so
        // a matching column in any schema counts. Example: hasColumn("wo", "wonum") looks up WO
        // and WONUM.
        ResultSet rs = con.getMetaData().getColumns(null, null, tbname.toUpperCase(), colname.toUpperCase());
        try
        {
            // True as soon as the metadata has at least one row. The result set is closed in
            // finally either way.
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
        // Single quotes in the name are doubled so the name cannot end the SQL literal early. The
        // first string the query gives is returned.
        return SQLUtility.selectFirstString(con,
            "select langcolumnname from maxtable where tablename = '" + tbname.toUpperCase().replace("'", "''") + "' ");
    }

    public String getNativeDateDefault()
    {
        // SQL Server gives getdate(), DB2 gives current timestamp, and every other type gives
        // sysdate.
        return serverType == ServerType.SQLServer ? "getdate()" : serverType == ServerType.DB2 ? "current timestamp" : "sysdate";
    }

    /** The value a required column of a type gets when no default is given. */
    public String getDatabaseTypeDefault(String maxtype)
    {
        // A null type becomes the empty string, so it matches nothing below and gets "0".
        String t = maxtype == null ? "" : maxtype.toUpperCase();
        // Date and time types get the server's current-date expression, chosen as in
        // getNativeDateDefault.
        if (t.equals("DATE") || t.equals("DATETIME") || t.equals("TIME"))
            return serverType == ServerType.SQLServer ? "getdate()" : serverType == ServerType.DB2 ? "current timestamp" : "sysdate";
        // Text types get a quoted single space, so a required column gets a non-empty value.
        if (t.equals("ALN") || t.equals("UPPER") || t.equals("LOWER") || t.equals("GL") || t.equals("LONGALN")
            || t.equals("CLOB") || t.equals("CRYPTO") || t.equals("CRYPTOX"))
            return "' '";
        // Numeric types and any unlisted type get zero. Example: YORN gives "0".
        return "0";
    }

    /**
     * Raises the MAXATTRIBUTE sequence reservation to the highest id in use, so rows added by the
     * script's statements get new ids.
     */
    public void syncMaxAttrSeq() throws Exception
    {
        // Without the MAXATTRIBUTEID sequence row there is nothing to raise.
        if (!SQLUtility.exists(con, "select 1 from maxsequence where tbname = 'MAXATTRIBUTE' and name = 'MAXATTRIBUTEID'"))
            return;
        int max = SQLUtility.selectFirstInteger(con, "select max(maxattributeid) from maxattribute");
        // The "maxreserved < max" condition only ever raises the reservation. Example: with max
        // 500 and maxreserved 480 it becomes 500; with maxreserved 520 the row stays unchanged.
        SQLUtility.doSql(con, "update maxsequence set maxreserved = " + max
            + " where tbname = 'MAXATTRIBUTE' and name = 'MAXATTRIBUTEID' and maxreserved < " + max);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // True when the wrapped connection is itself of that type, or when its own wrapper chain
        // reports it.
        return iface.isInstance(con) || con.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Order is the wrapped connection, then this wrapper, then the wrapped connection's
        // unwrap. Example: unwrap(Connection.class) returns con, not this, because con is already
        // a Connection.
        if (iface.isInstance(con))
            return iface.cast(con);
        if (iface.isInstance(this))
            return iface.cast(this);
        return con.unwrap(iface);
    }

public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException
    {
        getDelegate().abort(executor);
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        getDelegate().clearWarnings();
    }

    public void close() throws java.sql.SQLException
    {
        // Closes the wrapped connection itself, not just this wrapper.
        getDelegate().close();
    }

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

    /** The SQL dialect of the server type (the server's own subclass gives its own). */
    protected com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform sqlTransform = null;

    protected com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform getSqlTransform() throws SQLException
    {
        // Built once from serverType on first call. A later setServerType does not rebuild a
        // transform that already exists.
        if (sqlTransform == null)
            sqlTransform = new com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform(serverType);
        return sqlTransform;
    }

    /**
     * Only a flag: in this class, just isUnruly reads it, and no statement here changes behaviour
     * because of it.
     */
    private boolean unruly = false;

    /** From here to unrulyStop the script changes the framework tables directly (sequences, metadata). */
    public void unrulyStart()
    {
        unruly = true;
    }

    public void unrulyStop()
    {
        unruly = false;
    }

    public boolean isUnruly()
    {
        return unruly;
    }

    public void dropTable(String tbname) throws SQLException
    {
        // The table name is lower-cased and the statement goes through doSql on this wrapper.
        doSql("drop table " + tbname.toLowerCase());
    }

    /** A server-specific repair of a failed statement: true when the statement was corrected and run again; none here. */
    protected boolean handleSQLException(String sql, SQLException e) throws SQLException
    {
        // False tells the caller nothing was repaired. A subclass may correct the statement and
        // return true.
        return false;
    }

    /** A duplicate key: SQL state class 23 (integrity constraint). */
    public boolean isUniqueKeyException(SQLException e)
    {
        // True for any SQL state in class 23, such as 23000. A null state gives false.
        return e.getSQLState() != null && e.getSQLState().startsWith("23");
    }

    /** The native column type of an attribute: its type with its length (and scale). */
    public String getDatabaseType(psdi.dbmanage.statement.AttributeInformation attr)
    {
        // A null length or scale in the attribute is passed on as null, which picks the defaults
        // below.
        return getDatabaseType(attr.getString("maxtype"), attr.isNull("length") ? null : Integer.valueOf(attr.getInt("length")),
            attr.isNull("scale") ? null : Integer.valueOf(attr.getInt("scale")));
    }

    /** The native column type of a type, length and scale (null for none). */
    public String getDatabaseType(String maxtype, Integer length, Integer scaleValue)
    {
        // A null type is treated as ALN, so it ends in the character type at the bottom.
        String t = maxtype == null ? "ALN" : maxtype.toUpperCase();
        // A missing scale counts as 0.
        int scale = scaleValue == null ? 0 : scaleValue.intValue();
        if (t.equals("DATE") || t.equals("DATETIME") || t.equals("TIME"))
            return serverType == ServerType.SQLServer ? "datetime" : serverType == ServerType.DB2 ? "timestamp" : "date";
        // On Oracle, INTEGER gives number(10), and SMALLINT and YORN give number(5). Other servers
        // give integer, and smallint for SMALLINT and YORN.
        if (t.equals("INTEGER") || t.equals("SMALLINT") || t.equals("YORN"))
            return serverType == ServerType.Oracle ? "number(" + (t.equals("INTEGER") ? 10 : 5) + ")" : t.equals("INTEGER") ? "integer" : "smallint";
        if (t.equals("BIGINT"))
            return serverType == ServerType.Oracle ? "number(19)" : "bigint";
        // A missing length counts as 10. Example: DECIMAL with length 12 and scale 2 gives
        // number(12,2) on Oracle and decimal(12,2) elsewhere.
        if (t.equals("DECIMAL") || t.equals("AMOUNT") || t.equals("DURATION") || t.equals("FLOAT"))
            return (serverType == ServerType.Oracle ? "number(" : "decimal(") + (length == null ? 10 : length) + "," + scale + ")";
        // Long text is nvarchar(max) on SQL Server and clob on the others.
        if (t.equals("CLOB") || t.equals("LONGALN"))
            return serverType == ServerType.SQLServer ? "nvarchar(max)" : "clob";
        // Every remaining type falls here, ALN and UPPER included. A missing length counts as 1.
        // Example: ALN length 30 gives varchar(30) on DB2 and varchar2(30) on Oracle.
        return (serverType == ServerType.SQLServer ? "nvarchar(" : serverType == ServerType.DB2 ? "varchar(" : "varchar2(") + (length == null ? 1 : length) + ")";
    }

    /** Whether two definitions of a column give it the same native type, length, scale and nullability. */
    public boolean isNativeDefSame(psdi.dbmanage.statement.AttributeInformation newDef, psdi.dbmanage.statement.AttributeInformation oldDef)
    {
        // The native type strings are compared case-insensitively, along with the required flag.
        // Default value and name are not compared.
        return getDatabaseType(newDef).equalsIgnoreCase(getDatabaseType(oldDef)) && newDef.getBoolean("required") == oldDef.getBoolean("required");
    }

    /** No index partition (table space) is named by default. */
    public String getDefaultIndexPartition()
    {
        return null;
    }

    /** Gives the rows of a required column that have none the attribute's default value (or the type's default). */
    public void fillRequiredValues(psdi.dbmanage.statement.AttributeInformation attr) throws SQLException
    {
        // entityname is preferred over objectname, and columnname over attributename.
        String table = attr.isNull("entityname") ? attr.getString("objectname") : attr.getString("entityname");
        String column = attr.isNull("columnname") ? attr.getString("attributename") : attr.getString("columnname");
        // Example: a required ALN column DESCRIPTION of WO with no default gives "update wo set
        // description = ' ' where description is null". With a default, a placeholder is bound
        // instead, so the value is never spliced into the SQL.
        String sql = "update " + table.toLowerCase() + " set " + column.toLowerCase() + " = "
            + (attr.isNull("defaultvalue") ? getDatabaseTypeDefault(attr.getString("maxtype")) : "?") + " where " + column.toLowerCase() + " is null";
        // Logged at info level before the statement is prepared.
        Logger.getLogger("sql").info(sql);
        // Prepared through this wrapper, which passes it to the delegate.
        PreparedStatement ps = prepareStatement(sql);
        try
        {
            if (!attr.isNull("defaultvalue"))
                ps.setString(1, attr.getString("defaultvalue"));
            ps.executeUpdate();
        }
        finally
        {
            // Closed even when the update fails.
            ps.close();
        }
    }

    /** The text search of an object: none on this server type (the server's own subclass gives its model). */
    public TextSearchModel getTextSearchModel(String objectName)
    {
        // Null means no text search model. Callers get a model only from a server subclass that
        // overrides this.
        return null;
    }

    public void renameTable(String originalTable, String newName) throws Exception
    {
        // Both names are lower-cased, and the statement uses the "alter table ... rename to" form.
        doSql("alter table " + originalTable.toLowerCase() + " rename to " + newName.toLowerCase());
    }

    public void dropTableSequence(String table, String sequencename) throws SQLException
    {
        // The sequence name is lower-cased and dropped through doSql.
        doSql("drop sequence " + sequencename.toLowerCase());
    }

    // Members of the server-specific connections (DB2); plain here: this database has no such step.
    /** Database information of a server connection that reads MAXVARS (set by the server's connection). */
    protected com.ibm.tivoli.maximo.integrity.DatabaseInformation mdi = null;

    /** The JDBC connection this one wraps. */
    protected Connection connection = this;

    /** A failed query: passed on. */
    public void handleQueryException(String sql, SQLException e) throws SQLException
    {
        // Rethrows the same exception unchanged.
        throw e;
    }

    /** Runs a stored-procedure call. */
    protected void doCall(String sql, boolean ignoreError) throws SQLException
    {
        try
        {
            // SQLUtility runs the call on this wrapper. With ignoreError set, an SQLException is
            // dropped; other exceptions still pass through.
            SQLUtility.doCall(this, sql);
        }
        catch (SQLException e)
        {
            if (!ignoreError)
                throw e;
        }
    }

    /** The table a statement works on: the word after into/update/from/table, or null. */
    public String getStatementTable(String sql)
    {
        // Tokens split on whitespace and "(", so "insert into wo(wonum)" yields "wo". A null
        // statement becomes an empty string and gives null.
        java.util.StringTokenizer st = new java.util.StringTokenizer(sql == null ? "" : sql, " \t\r\n(");
        while (st.hasMoreTokens())
        {
            String w = st.nextToken().toLowerCase();
            // The first keyword found wins, compared in lower case. The token after it is returned
            // as written. Example: "alter table WO add x" gives "WO".
            if ((w.equals("into") || w.equals("update") || w.equals("from") || w.equals("table")) && st.hasMoreTokens())
                return st.nextToken();
        }
        return null;
    }

    /** The unique-key error of a failed statement, or null when it is not one. */
    protected SQLException createUniqueKeyException(String sql, SQLException e)
    {
        // When the error is in SQL state class 23, it is wrapped as an MXUniqueKeyException naming
        // the statement's table. Otherwise the result is null.
        return isUniqueKeyException(e) ? new MXUniqueKeyException(null, getStatementTable(sql), false, e) : null;
    }

    /** A unique-key error of a statement: not repaired here. */
    protected int handleUniqueIndexError(String sql, MXUniqueKeyException uke) throws SQLException
    {
        // Always throws the error it is given, so this base version never returns a count.
        throw uke;
    }

    /** No storage partition is named by default. */
    public String getDefaultStoragePartition()
    {
        return null;
    }

    /** Rebuilding a table for column changes: no rebuild on this server type. */
    protected void rebuildTable(String tbname, java.util.List<psdi.dbmanage.statement.AttributeInformation> existing,
        java.util.List<psdi.dbmanage.statement.AttributeInformation> modified,
        java.util.List<psdi.dbmanage.statement.AttributeInformation> toAdd) throws Exception
    {
    }

    /** The index space of a table's unique id index: none named by default. */
    public String getUidIndexSpace(String tbname, String uniqueIDattr) throws SQLException
    {
        // Follows getDefaultIndexPartition, so a subclass that overrides that method changes this
        // result too.
        return getDefaultIndexPartition();
    }

    /** The table an alter statement changes, or null. */
    protected String getAlteredTable(String sql)
    {
        // Only statements starting with "alter table" after trimming, in any case, qualify.
        // Example: " ALTER TABLE wo add x" gives "wo".
        return sql != null && sql.trim().toLowerCase().startsWith("alter table") ? getStatementTable(sql) : null;
    }

    /** Gives a table its primary key on the columns named. */
    public void setPrimaryKey(String tbname, String... primaryKeys) throws Exception
    {
        // Names are joined with ", " and lower-cased. Example: setPrimaryKey("WO", "SITEID",
        // "WONUM") runs "alter table wo add primary key (siteid, wonum)".
        doSql("alter table " + tbname.toLowerCase() + " add primary key (" + String.join(", ", primaryKeys).toLowerCase() + ")");
    }

    /** The configuration utility of this connection. */
    protected psdi.configure.Util getConfigureUtil() throws Exception
    {
        // A new Util is built on each call, writing to System.out and using the schema owner
        // current at that moment.
        return new psdi.configure.Util(this, System.out, getSchemaOwner());
    }
}
