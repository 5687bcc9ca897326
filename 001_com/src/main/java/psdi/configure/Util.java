/*
 * Answers the upgrade and configuration tools' questions about one database through the JDBC
 * connection it holds. It checks for tables, columns and indexes through driver metadata and
 * information_schema, reads the MAXOBJECT, MAXATTRIBUTE, MAXSYSINDEXES, MAXVARS and MAXSEQUENCE
 * tables, and turns metadata maps back into SQL text. getObjectMeta and getIndexMeta build nested
 * maps that getKeyColumns, buildSelectStatement, rebuildIndexes and reEvaluateObjectChanged later
 * read, so the key names ($ATTRIBUTES, $MAXATTRIBUTES, $COLUMNS and upper-case column labels) are
 * a contract between them. The constructor fixes the database type once, and a few answers branch
 * on it. The text-search, trigger, grant and multitenancy hooks mostly return empty lists or null,
 * so callers get no statements to run.
 */
package psdi.configure;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Database utilities of the configuration and upgrade tools. Works on the JDBC connection it is
 * given: dbIn is the database type (1 Oracle, 2 SQL Server, 3 DB2) found from the driver; any
 * other product is handled as type 1, whose SQL dialect the embedded database speaks.
 * Metadata comes back in the shape the tools read: a TreeMap of table name to a HashMap of the
 * MAXOBJECT/MAXTABLE columns (upper-case keys) with "$ATTRIBUTES" holding a TreeMap whose
 * "$MAXATTRIBUTES" entry maps column name to a HashMap of the MAXATTRIBUTE columns.
 */
public class Util implements UpgConstants
{
    /**
     * Set once by the constructor from the driver's product name; getNativeDateDefault,
     * getMaxVarcharLength, getAnalyzeTableStatement and isRTSupportedForDB branch on it.
     */
    public int dbIn = dbOra;
    /**
     * The constructor starts this equal to dbIn; no method in this class reads it afterwards.
     */
    public int dbOut = dbOra;
    /**
     * MAXOBJECT column names, in the order the configuration tools list them; a public array, so a
     * caller can change it for every later reader of this instance.
     */
    public String[] objectAttrs = {"OBJECTNAME", "CLASSNAME", "DESCRIPTION", "EXTENDSOBJECT", "ENTITYNAME",
        "PERSISTENT", "ISVIEW", "SERVICENAME", "USERDEFINED", "MAINOBJECT", "INTERNAL"};
    public String[] viewAttrs = {"VIEWNAME", "VIEWWHERE", "JOINOBJECT", "VIEWSELECT", "VIEWFROM"};

    /**
     * The connection every query here runs on; this class never closes it, so its owner must.
     */
    private Connection con;
    private PrintStream out;
    private String schemaOwner;
    private int varcharMultiple = 1;
    /**
     * Cache for isMTEnabled: null until the first call, then the answer for the life of this
     * instance.
     */
    private Boolean mtEnabled = null;
    /**
     * Null until setServerProperties is called, and while it is null mxServerIsUp always answers
     * false.
     */
    private Properties serverProperties = null;

    public Util(Connection con, PrintStream out, String schemaOwner)
        throws Exception
    {
        this(con, out, schemaOwner, true);
    }

    /**
     * Only the connection is queried here, once, for its product name; loadMeta is not read. The
     * product name is lower-cased with Locale.ENGLISH before matching, so for example "Microsoft
     * SQL Server" gives type 2, "DB2/LINUXX8664" gives type 3, and any product matching neither
     * pattern gives type 1.
     */
    public Util(Connection con, PrintStream out, String schemaOwner, boolean loadMeta)
        throws Exception
    {
        this.con = con;
        this.out = out;
        this.schemaOwner = schemaOwner;
        String product = con.getMetaData().getDatabaseProductName().toLowerCase(Locale.ENGLISH);
        if (product.indexOf("microsoft") >= 0 || product.indexOf("sql server") >= 0)
            dbIn = dbMSS;
        else if (product.indexOf("db2") >= 0)
            dbIn = dbDB2;
        else
            dbIn = dbOra;
        // The output type simply mirrors the input type, since one connection serves both.
        dbOut = dbIn;
    }

    public Connection getConnection()
    {
        return con;
    }

    public void setPrintStream(PrintStream out)
    {
        this.out = out;
    }

    public String getSchemaName()
    {
        return schemaOwner;
    }

    public Statement createStatement() throws SQLException
    {
        return con.createStatement();
    }

    /**
     * The flag values are the strings "1" and "0" because rowToMap reads every column with
     * getString; isTable and buildColumnLine compare against getYes as text.
     */
    public String getYes()
    {
        return "1";
    }

    public String getNo()
    {
        return "0";
    }

    /** First column of the first row, or null when there is no row. */
    public String selectString(String sql) throws SQLException
    {
        // The statement is closed in the finally block, which under JDBC also closes its result
        // set, so the value is read before the return leaves the try.
        Statement s = con.createStatement();
        try
        {
            ResultSet rs = s.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            s.close();
        }
    }

    public boolean rowFound(String sql) throws SQLException
    {
        // A null query answers false without touching the database, which lets callers pass an
        // optional statement straight in.
        if (sql == null)
            return false;
        Statement s = con.createStatement();
        try
        {
            return s.executeQuery(sql).next();
        }
        finally
        {
            s.close();
        }
    }

    public boolean tableIsEmpty(String tbname) throws SQLException
    {
        // The table name is pasted into the SQL text, so it must be a plain identifier; a table
        // with at least one row gives false.
        return !rowFound("select 1 from " + tbname);
    }

    public boolean columnIsEmpty(String tbname, String colname) throws SQLException
    {
        // Looks for any non-null value, so a column holding only nulls counts as empty, as does a
        // column of an empty table.
        return !rowFound("select 1 from " + tbname + " where " + colname + " is not null");
    }

    public String singleToDoubleQuotes(String s)
    {
        if (s == null)
            return null;
        // Doubles each single quote so the text can sit inside a SQL string literal, for example
        // it's becomes it''s; null passes through as null.
        return s.replace("'", "''");
    }

    public static String getFileText(InputStream in) throws Exception
    {
        // The reader decodes with the platform's default charset, because no charset is given.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        // A line separator is appended after every line, the last one included, so non-empty input
        // always ends with a separator and empty input gives "".
        while ((line = r.readLine()) != null)
            sb.append(line).append(System.getProperty("line.separator"));
        r.close();
        return sb.toString();
    }

    private String upper(String s)
    {
        // Locale.ENGLISH keeps the mapping independent of the machine's locale; under a Turkish
        // locale, for example, a lower-case i would not become a plain I.
        return s == null ? null : s.toUpperCase(Locale.ENGLISH);
    }

    public boolean nativeTableExists(String tbname) throws SQLException
    {
        // Catalog and schema are null, so a table or view of that name in any schema answers true;
        // the name is a JDBC search pattern, so an underscore in it matches any one character.
        ResultSet rs = con.getMetaData().getTables(null, null, upper(tbname), new String[] {"TABLE", "VIEW"});
        try
        {
            return rs.next();
        }
        finally
        {
            rs.close();
        }
    }

    public boolean isTable(HashMap tableInfo)
    {
        Object isView = tableInfo.get("ISVIEW");
        // Only an ISVIEW equal to "1" marks a view; a missing key or any other value counts as a
        // table.
        return isView == null || !getYes().equals(isView.toString());
    }

    public boolean isNickname(String objectname)
    {
        return false;
    }

    public boolean nativeColumnExists(String tbname, String colname) throws SQLException
    {
        ResultSet rs = con.getMetaData().getColumns(null, null, upper(tbname), upper(colname));
        try
        {
            return rs.next();
        }
        finally
        {
            rs.close();
        }
    }

    public boolean nativeIndexExists(String ixname, String tbname) throws SQLException
    {
        // With no table name the index name is searched across every table, which is how
        // getNewIndexName finds a name that is free in the whole database.
        PreparedStatement ps = con.prepareStatement(tbname == null
            ? "select 1 from information_schema.indexes where index_name = ?"
            : "select 1 from information_schema.indexes where index_name = ? and table_name = ?");
        try
        {
            // Both names are upper-cased first, so the lookup finds information_schema entries
            // stored in upper case.
            ps.setString(1, upper(ixname));
            if (tbname != null)
                ps.setString(2, upper(tbname));
            return ps.executeQuery().next();
        }
        finally
        {
            ps.close();
        }
    }

    /** Name of a unique native index on exactly the given columns, or null. */
    public String nativeIndexExistsForColumns(String tbname, Object[] columns) throws SQLException
    {
        return nativeIndexExistsForColumns(tbname, java.util.Arrays.asList(columns));
    }

    public String nativeIndexExistsForColumns(String tbname, List columns) throws SQLException
    {
        TreeMap<String, List<String>> found = new TreeMap<String, List<String>>();
        // Asks the driver for unique indexes only (the fourth argument) with exact statistics
        // (approximate false). JDBC orders these rows by index name and then by column position,
        // so each list below is built in key order.
        ResultSet rs = con.getMetaData().getIndexInfo(null, null, upper(tbname), true, false);
        try
        {
            while (rs.next())
            {
                String ix = rs.getString("INDEX_NAME");
                // Rows with a null index name are table-statistics rows, not index columns, and
                // are skipped.
                if (ix == null)
                    continue;
                List<String> cols = found.get(ix);
                if (cols == null)
                    found.put(ix, cols = new ArrayList<String>());
                cols.add(upper(rs.getString("COLUMN_NAME")));
            }
        }
        finally
        {
            rs.close();
        }
        // The comparison is List.equals, so order and length both matter: wanted [A, B] matches an
        // index on (A, B) but neither (B, A) nor (A, B, C). The TreeMap returns the alphabetically
        // first matching index.
        List<String> wanted = new ArrayList<String>();
        for (Object c : columns)
            wanted.add(upper(c.toString()));
        for (String ix : found.keySet())
            if (found.get(ix).equals(wanted))
                return ix;
        return null;
    }

    public String getColumnNamesNative(String tbname) throws SQLException
    {
        // Builds a comma-separated, lower-cased list of the table's columns, for example
        // "assetnum, description"; an unknown table gives "".
        StringBuilder sb = new StringBuilder();
        ResultSet rs = con.getMetaData().getColumns(null, null, upper(tbname), null);
        try
        {
            while (rs.next())
            {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(rs.getString("COLUMN_NAME").toLowerCase(Locale.ENGLISH));
            }
        }
        finally
        {
            rs.close();
        }
        return sb.toString();
    }

    public String getNativeTypeForColumn(String tbname, String colname) throws SQLException
    {
        ResultSet rs = con.getMetaData().getColumns(null, null, upper(tbname), upper(colname));
        try
        {
            // An unknown table or column gives "" rather than null, so callers can compare the
            // result without a null check.
            return rs.next() ? upper(rs.getString("TYPE_NAME")) : "";
        }
        finally
        {
            rs.close();
        }
    }

    /** MAXVARS value; the boolean asks for the per-organization form, which here is the same row. */
    public String getMaxvar(String varname, boolean orgLevel) throws SQLException
    {
        // Reads MAXVARS by exact varname, so the caller must give the stored case; the result is
        // null when there is no such row.
        PreparedStatement ps = con.prepareStatement("select varvalue from maxvars where varname = ?");
        try
        {
            ps.setString(1, varname);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            ps.close();
        }
    }

    public String getMaxUpgVersion() throws SQLException
    {
        return getMaxvar("MAXUPG", false);
    }

    public boolean isMTEnabled() throws SQLException
    {
        // The first call does the query and stores the answer. Any SQLException, such as a
        // database without a MAXVARS table, is caught and cached as false, so this method never
        // throws. Only the exact text "1" enables multitenancy.
        if (mtEnabled == null)
        {
            boolean en = false;
            try
            {
                en = "1".equals(getMaxvar("MTENABLED", false));
            }
            catch (SQLException e)
            {
                en = false;
            }
            mtEnabled = Boolean.valueOf(en);
        }
        return mtEnabled.booleanValue();
    }

    /** The installation's settings (mxe.name, mxe.registry.port) by which mxServerIsUp finds its server. */
    public void setServerProperties(Properties properties)
    {
        serverProperties = properties;
    }

    /**
     * True when the server (servername, or mxe.name when null) is bound in the RMI registry of
     * mxe.registry.port on this machine, where the server binds itself at its start.
     */
    public boolean mxServerIsUp(String servername)
    {
        // A missing or blank port means there is no registry to ask, so the answer is false
        // without any network call.
        String port = serverProperties == null ? null : serverProperties.getProperty("mxe.registry.port");
        if (port == null || port.trim().length() == 0)
            return false;
        // An explicit server name wins; otherwise mxe.name is used, with "MXServer" when that
        // property is absent too.
        String name = servername != null ? servername : serverProperties.getProperty("mxe.name", "MXServer");
        try
        {
            // A successful lookup is enough to answer true; a name that is not bound, or a
            // registry that cannot be reached, ends in the catch below.
            LocateRegistry.getRegistry("localhost", Integer.parseInt(port.trim())).lookup(name);
            return true;
        }
        catch (NotBoundException | RemoteException e)
        {
            return false;
        }
    }

    public String getTableName(String objectname) throws SQLException
    {
        // Maps an object name to its ENTITYNAME, the database table behind it; an unknown object
        // gives null.
        PreparedStatement ps = con.prepareStatement("select entityname from maxobject where objectname = ?");
        try
        {
            ps.setString(1, upper(objectname));
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            ps.close();
        }
    }

    public String getObjectName(String tbname, boolean persistentOnly, boolean viewsToo) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("select objectname from maxobject where entityname = ?");
        try
        {
            ps.setString(1, upper(tbname));
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            ps.close();
        }
    }

    /** {object name, column name} of an attribute. */
    public String[] getColumnName(String objectname, String attributename) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(
            "select objectname, columnname from maxattribute where objectname = ? and attributename = ?");
        try
        {
            ps.setString(1, upper(objectname));
            ps.setString(2, upper(attributename));
            ResultSet rs = ps.executeQuery();
            // When the attribute is found, the stored names are returned; otherwise the caller's
            // two names come back exactly as given, without upper-casing.
            if (rs.next())
                return new String[] {rs.getString(1), rs.getString(2)};
            return new String[] {objectname, attributename};
        }
        finally
        {
            ps.close();
        }
    }

    private HashMap rowToMap(ResultSet rs) throws SQLException
    {
        // Every value is read with getString, so numbers arrive as text such as "1", and keys are
        // upper-cased labels. A label that appears twice in the select keeps the value of its last
        // column.
        HashMap m = new HashMap();
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
            m.put(upper(md.getColumnLabel(i)), rs.getString(i));
        return m;
    }

    /**
     * Object metadata from MAXOBJECT, MAXTABLE and MAXATTRIBUTE, for one object or for all
     * (objectname null): each object's "$ATTRIBUTES" holds "$MAXATTRIBUTES" (column name to
     * attribute row). The flags keep the callers' signature; persistent objects and attributes
     * only are read when the fifth flag is set.
     */
    public TreeMap getObjectMeta(String objectname, boolean cfg, boolean attributes, boolean views,
        boolean persistentOnly, boolean relations, boolean indexes, boolean sysdata)
        throws SQLException
    {
        TreeMap tables = new TreeMap();
        // Binding the same value to both placeholders makes "? is null or" select every object
        // when objectname is null and one object otherwise. The join brings each object's MAXTABLE
        // columns into the same row.
        String sql = "select o.*, t.* from maxobject o left outer join maxtable t on o.objectname = t.tablename"
            + " where (? is null or o.objectname = ?)" + (persistentOnly ? " and o.persistent = 1" : "");
        PreparedStatement ps = con.prepareStatement(sql);
        try
        {
            ps.setString(1, upper(objectname));
            ps.setString(2, upper(objectname));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                HashMap table = rowToMap(rs);
                String name = (String) table.get("ENTITYNAME");
                // Objects without an ENTITYNAME take their object name as TABLENAME, so every
                // entry has one.
                if (name == null)
                    name = (String) table.get("OBJECTNAME");
                table.put("TABLENAME", name);
                // Each object gets empty $ATTRIBUTES and $MAXATTRIBUTES maps up front, so the
                // attribute pass below and readers such as attrsOf never meet a missing level.
                table.put("$ATTRIBUTES", new TreeMap());
                ((TreeMap) table.get("$ATTRIBUTES")).put("$MAXATTRIBUTES", new TreeMap());
                // Keyed by OBJECTNAME. For example, an object WORKITEM becomes tables["WORKITEM"]
                // with TABLENAME "WORKITEM" and its attributes under $ATTRIBUTES.$MAXATTRIBUTES.
                tables.put(table.get("OBJECTNAME"), table);
            }
        }
        finally
        {
            ps.close();
        }
        {
            Statement s = con.createStatement();
            try
            {
                // This pass reads all attributes, not just those of the requested object; rows
                // whose object was not loaded in the first pass are skipped below.
                ResultSet rs = s.executeQuery("select * from maxattribute" + (persistentOnly ? " where persistent = 1" : "") + " order by objectname, attributeno");
                while (rs.next())
                {
                    HashMap col = rowToMap(rs);
                    HashMap table = (HashMap) tables.get(col.get("OBJECTNAME"));
                    if (table == null)
                        continue;
                    // Each attribute row carries its object's TABLENAME, so later code can use a
                    // column map on its own.
                    col.put("TABLENAME", table.get("TABLENAME"));
                    TreeMap attrs = (TreeMap) table.get("$ATTRIBUTES");
                    TreeMap maxattrs = (TreeMap) attrs.get("$MAXATTRIBUTES");
                    String key = (String) col.get("COLUMNNAME");
                    // Attributes are keyed by COLUMNNAME, or by ATTRIBUTENAME when the column name
                    // is null; two rows with the same key leave only the later one.
                    maxattrs.put(key == null ? col.get("ATTRIBUTENAME") : key, col);
                }
            }
            finally
            {
                s.close();
            }
        }
        return tables;
    }

    /** Index metadata from MAXSYSINDEXES: index name to its row, with "$COLUMNS" its key columns. */
    public TreeMap getIndexMeta(String tbname, boolean cfg) throws SQLException
    {
        TreeMap indexes = new TreeMap();
        // The same two-placeholder pattern as getObjectMeta: a null table name reads the indexes
        // of every table.
        PreparedStatement ps = con.prepareStatement(
            "select * from maxsysindexes where (? is null or tbname = ?)");
        try
        {
            ps.setString(1, upper(tbname));
            ps.setString(2, upper(tbname));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                HashMap ix = rowToMap(rs);
                // $COLUMNS and $MAXSYSKEYS point to one and the same TreeMap, so keys added under
                // either name show up under both.
                ix.put("$COLUMNS", new TreeMap());
                ix.put("$MAXSYSKEYS", ix.get("$COLUMNS"));
                // Keyed by the index NAME, which is what maxsyskeys.IXNAME refers to below.
                indexes.put(ix.get("NAME"), ix);
            }
        }
        finally
        {
            ps.close();
        }
        // With no index rows the key table is not read at all.
        if (!indexes.isEmpty())
        {
            Statement s = con.createStatement();
            try
            {
                // All key rows are read and those of indexes not loaded above are dropped; each
                // kept key is stored under its COLSEQ text.
                ResultSet rs = s.executeQuery("select * from maxsyskeys order by ixname, colseq");
                while (rs.next())
                {
                    HashMap key = rowToMap(rs);
                    HashMap ix = (HashMap) indexes.get(key.get("IXNAME"));
                    if (ix != null)
                        ((TreeMap) ix.get("$COLUMNS")).put(key.get("COLSEQ"), key);
                }
            }
            finally
            {
                s.close();
            }
        }
        return indexes;
    }

    public String getNewIndexName(String tbname, int startWith) throws SQLException
    {
        // Tries tbname_NDX followed by the start number, then counts up until no index anywhere
        // has the name. For example, with ASSET and 1, when ASSET_NDX1 exists but ASSET_NDX2 does
        // not, the result is ASSET_NDX2.
        int n = startWith;
        String name = tbname + "_NDX" + n;
        while (nativeIndexExists(name, null))
            name = tbname + "_NDX" + (++n);
        return name;
    }

    public String getNativeType(String maxtype, String length)
    {
        // Maps a type name to the column type used in create statements here. For example INTEGER,
        // SMALLINT and YORN give INTEGER, BIGINT gives NUMBER(19), and any other or null type
        // gives VARCHAR2(length), so ("ALN", "20") gives VARCHAR2(20).
        String t = upper(maxtype);
        if (t == null)
            return "VARCHAR2(" + length + ")";
        if (t.equals("INTEGER") || t.equals("SMALLINT") || t.equals("YORN"))
            return "INTEGER";
        if (t.equals("BIGINT"))
            return "NUMBER(19)";
        if (t.equals("DECIMAL") || t.equals("AMOUNT") || t.equals("FLOAT") || t.equals("DURATION"))
            return "NUMBER";
        if (t.equals("DATE") || t.equals("DATETIME") || t.equals("TIME"))
            return "DATE";
        if (t.equals("CLOB") || t.equals("LONGALN"))
            return "CLOB";
        return "VARCHAR2(" + length + ")";
    }

    public int getJdbcType(String nativeType)
    {
        // Matching is by prefix, so length suffixes do not matter: VARCHAR2(20) gives VARCHAR and
        // NUMBER(19) gives DECIMAL, while unlisted types give OTHER.
        String t = upper(nativeType);
        if (t.startsWith("VARCHAR") || t.startsWith("CHAR"))
            return Types.VARCHAR;
        if (t.startsWith("INTEGER") || t.startsWith("SMALLINT"))
            return Types.INTEGER;
        if (t.startsWith("NUMBER") || t.startsWith("DECIMAL"))
            return Types.DECIMAL;
        if (t.startsWith("DATE") || t.startsWith("TIMESTAMP"))
            return Types.TIMESTAMP;
        if (t.startsWith("CLOB"))
            return Types.CLOB;
        return Types.OTHER;
    }

    /** One column line of a create table statement. */
    public String buildColumnLine(HashMap column, boolean withType, boolean withNull, boolean withDefault)
    {
        // The column name is lower-cased. For example, COLUMNNAME DESCRIPTION with MAXTYPE ALN,
        // LENGTH 100 and REQUIRED "1", with both flags set, gives "description VARCHAR2(100) not
        // null"; withDefault adds nothing.
        String line = ((String) column.get("COLUMNNAME")).toLowerCase(Locale.ENGLISH);
        if (withType)
            line += " " + getNativeType((String) column.get("MAXTYPE"), (String) column.get("LENGTH"));
        if (withNull)
            line += getYes().equals(column.get("REQUIRED")) ? " not null" : "";
        return line;
    }

    public String getNativeDateDefault()
    {
        // Type 2 gives getdate(), type 3 gives current timestamp, and every other type gives
        // sysdate.
        return dbIn == dbMSS ? "getdate()" : dbIn == dbDB2 ? "current timestamp" : "sysdate";
    }

    public int getMaxVarcharLength()
    {
        // The longest varchar per database type: 8000 for type 2, 32672 for type 3, and 4000
        // otherwise.
        return dbIn == dbMSS ? 8000 : dbIn == dbDB2 ? 32672 : 4000;
    }

    public void setVarcharMultiple(int multiple)
    {
        // Only stored here and returned by getVarcharMultiple; nothing in this class sizes columns
        // with it.
        varcharMultiple = multiple;
    }

    public int getVarcharMultiple()
    {
        return varcharMultiple;
    }

    public int getOracleVersion() throws SQLException
    {
        // Returns the driver's major version whatever the product is.
        return con.getMetaData().getDatabaseMajorVersion();
    }

    /** Whether an earlier run left backup tables (names starting with the backup prefix, XX when null). */
    public boolean oldBackupTablesFound(String prefix) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("select table_name from information_schema.tables where table_name like ?");
        try
        {
            // The prefix is upper-cased and ends with a LIKE %, so "XX" matches any table name
            // starting with XX; an underscore in the prefix matches any single character.
            ps.setString(1, (prefix == null ? "XX" : upper(prefix)) + "%");
            return ps.executeQuery().next();
        }
        finally
        {
            ps.close();
        }
    }

    public String getAnalyzeTableStatement(String tbname)
    {
        // Only type 1 has a statement; callers must handle the null returned for the other types.
        return dbIn == dbOra ? "analyze table " + tbname : null;
    }

    public ArrayList<String> buildGrants(String tbname, boolean isView, boolean withGrantOption)
    {
        // Each of these hooks returns a new empty list, so callers can loop over it, or add to it,
        // without a null check and without touching another caller's list.
        return new ArrayList<String>();
    }

    public List<String> getRowstampTriggerSql(String tbname, boolean drop)
    {
        return new ArrayList<String>();
    }

    public List<String> getRowstampTriggerSql(HashMap table, boolean drop)
    {
        return new ArrayList<String>();
    }

    /** The statement enabling or disabling all triggers of a table; this database has none to switch (empty). */
    public String getEnableDisableTriggersAll(String tbname, boolean enable)
    {
        // Returns "" rather than null, so a caller that concatenates or runs the text gets nothing
        // to execute.
        return "";
    }

    /** Create view statement for a view object read by getObjectMeta. */
    public ArrayList<String> buildCreateViewStatement(HashMap viewInfo, boolean replace, boolean withGrants)
    {
        ArrayList<String> list = new ArrayList<String>();
        String name = (String) viewInfo.get("TABLENAME");
        String select = (String) viewInfo.get("VIEWSELECT");
        String from = (String) viewInfo.get("VIEWFROM");
        String where = (String) viewInfo.get("VIEWWHERE");
        // The statement needs TABLENAME, VIEWSELECT and VIEWFROM; when any of them is missing the
        // list stays empty. For example, V, "select a" and "t" with VIEWWHERE "b = 1" give "create
        // view V as select a from t where b = 1".
        if (name != null && select != null && from != null)
            list.add("create " + (replace ? "or replace " : "") + "view " + name + " as "
                + select + " from " + from + (where == null ? "" : " where " + where));
        return list;
    }

    public String buildInsertStatementPrefix(String tbname, TreeMap cols, boolean withValues)
    {
        StringBuilder sb = new StringBuilder("insert into " + tbname + " (");
        boolean first = true;
        // Columns are the map's keys in TreeMap order, so the list is sorted by name; {A, B} gives
        // "insert into T (A, B)". withValues adds nothing.
        for (Object c : cols.keySet())
        {
            if (!first)
                sb.append(", ");
            sb.append(c);
            first = false;
        }
        return sb.append(")").toString();
    }

    /**
     * The attributes of one object as getObjectMeta gives them: a map holding "$MAXATTRIBUTES"
     * (column name to attribute row), empty when the object is unknown.
     */
    public TreeMap getAttributeMeta(String objectname, boolean cfg, boolean persistentOnly, boolean a, boolean b,
        boolean c, Object d) throws SQLException
    {
        // Reuses getObjectMeta for one object and looks the result up by the upper-cased name, the
        // case in which OBJECTNAME keys are expected to be stored.
        HashMap table = (HashMap) getObjectMeta(objectname, cfg, true, false, persistentOnly, false, false, false).get(upper(objectname));
        TreeMap attrs = table == null ? null : (TreeMap) table.get("$ATTRIBUTES");
        if (attrs == null)
            attrs = new TreeMap();
        // Guarantees a $MAXATTRIBUTES map, empty for an unknown object, so callers can iterate
        // without a null check; for a known object the map returned is the same one getObjectMeta
        // built.
        if (attrs.get("$MAXATTRIBUTES") == null)
            attrs.put("$MAXATTRIBUTES", new TreeMap());
        return attrs;
    }

    /** Select of the columns (attribute rows keyed by column) of a table, ordered by them when asked for. */
    public String buildSelectStatement(String tbname, TreeMap cols, boolean ordered, boolean quoted)
    {
        StringBuilder list = new StringBuilder();
        // Column names come from each attribute row's COLUMNNAME, in the key order of the TreeMap.
        // When ordered is set the same list is repeated after "order by", for example "select a, b
        // from t order by a, b".
        for (Object o : cols.values())
        {
            if (list.length() > 0)
                list.append(", ");
            list.append(((HashMap) o).get("COLUMNNAME"));
        }
        return "select " + list + " from " + tbname.toLowerCase(Locale.ENGLISH) + (ordered && list.length() > 0 ? " order by " + list : "");
    }

    /**
     * The key columns of a table (COLSEQ to column name): the columns with a primary key sequence,
     * else those of the first unique index (the one on the unique column when there is one).
     */
    public TreeMap getKeyColumns(TreeMap tableIndexes, TreeMap columnAttrs, String uniqueColumnIndex)
    {
        TreeMap keys = new TreeMap();
        // Primary key columns come first: every attribute with a non-empty PRIMARYKEYCOLSEQ is
        // stored as that sequence text mapped to its column name.
        for (Object o : columnAttrs.values())
        {
            HashMap col = (HashMap) o;
            Object seq = col.get("PRIMARYKEYCOLSEQ");
            if (seq != null && seq.toString().length() > 0)
                keys.put(seq.toString(), col.get("COLUMNNAME"));
        }
        // Indexes are consulted only when no attribute has a primary key sequence and index
        // metadata was given.
        if (!keys.isEmpty() || tableIndexes == null)
            return keys;
        HashMap chosen = null;
        for (Object o : tableIndexes.values())
        {
            HashMap ix = (HashMap) o;
            // UNIQUERULE values "1", "U" and "P" all count as unique; the same set decides "create
            // unique index" in rebuildIndexes.
            boolean unique = "1".equals(ix.get("UNIQUERULE")) || "U".equals(ix.get("UNIQUERULE")) || "P".equals(ix.get("UNIQUERULE"));
            // The index named by uniqueColumnIndex is passed over here, so the first unique index
            // in name order among the others is chosen.
            if (uniqueColumnIndex != null && uniqueColumnIndex.equalsIgnoreCase((String) ix.get("NAME")))
                continue;
            if (unique && chosen == null)
                chosen = ix;
        }
        // Only when no other unique index exists is the named index itself used, looked up by its
        // upper-cased name.
        if (chosen == null && uniqueColumnIndex != null)
            chosen = (HashMap) tableIndexes.get(uniqueColumnIndex.toUpperCase(Locale.ENGLISH));
        // Keys take the chosen index's columns, COLSEQ to COLNAME. For example, with no primary
        // key sequences and one unique index on (SITEID, ASSETNUM), the result maps its two COLSEQ
        // values to SITEID and ASSETNUM.
        if (chosen != null)
            for (Object o : ((TreeMap) chosen.get("$COLUMNS")).values())
            {
                HashMap key = (HashMap) o;
                keys.put(key.get("COLSEQ"), key.get("COLNAME"));
            }
        return keys;
    }

    /** The native type for the database type; this database has one set of types. */
    public String getNativeType(String maxtype, String length, int dbType)
    {
        return getNativeType(maxtype, length);
    }

    public int getJdbcType(String nativeType, int dbType)
    {
        return getJdbcType(nativeType);
    }

    /** The insert prefix over the columns, with the rowstamp column last when asked for. */
    public String buildInsertStatementPrefix(String tbname, TreeMap cols, boolean withRowstamp, boolean withValues,
        Object colNames, boolean quoted)
    {
        String prefix = buildInsertStatementPrefix(tbname, cols, withValues);
        // Drops the closing parenthesis and appends ", rowstamp)", so "insert into T (A, B)"
        // becomes "insert into T (A, B, rowstamp)".
        return withRowstamp ? prefix.substring(0, prefix.length() - 1) + ", rowstamp)" : prefix;
    }

    /** The select of the columns from the backup table, with the rowstamp column last when asked for. */
    public String buildSelectStatementForRestore(String tbname, TreeMap cols, boolean withRowstamp, String colNames,
        boolean quoted)
    {
        String select = buildSelectStatementForRestore(tbname, cols, false);
        // Splices the rowstamp column in just before " from " plus the table name, so "select A, B
        // from T" becomes "select A, B, rowstamp from T"; this relies on the table name matching
        // the text built by the overload below.
        return withRowstamp ? select.replace(" from " + tbname, ", rowstamp from " + tbname) : select;
    }

    public String buildSelectStatementForRestore(String tbname, TreeMap cols, boolean withValues)
    {
        // Columns are the TreeMap keys in sorted order, the same order the insert prefix uses, so
        // a restore select lines up column by column with its insert.
        StringBuilder sb = new StringBuilder("select ");
        boolean first = true;
        for (Object c : cols.keySet())
        {
            if (!first)
                sb.append(", ");
            sb.append(c);
            first = false;
        }
        return sb.append(" from ").append(tbname).toString();
    }

    public String getNextSequenceValueForSqlServer(String seqname) throws SQLException
    {
        // Reads MAXRESERVED, adds one, writes the new value back and returns it as text. For
        // example, 41 becomes 42. A sequence without a row gives "1" and the update changes no
        // row.
        PreparedStatement ps = con.prepareStatement("select maxreserved from maxsequence where sequencename = ?");
        long next;
        try
        {
            ps.setString(1, upper(seqname));
            ResultSet rs = ps.executeQuery();
            next = rs.next() ? rs.getLong(1) + 1 : 1;
        }
        finally
        {
            ps.close();
        }
        ps = con.prepareStatement("update maxsequence set maxreserved = ? where sequencename = ?");
        try
        {
            ps.setLong(1, next);
            ps.setString(2, upper(seqname));
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
        return String.valueOf(next);
    }

    // Text search: only SQL Server and DB2 have rich text indexes; other databases build none.

    public boolean isRTSupportedForDB()
    {
        // Text search indexes are offered only for database types 2 and 3.
        return dbIn == dbMSS || dbIn == dbDB2;
    }

    public boolean isRichTextSupported(String tbname, String colname)
    {
        return false;
    }

    public String getInternalSearchType(String searchType)
    {
        return searchType;
    }

    public HashMap getTextSearchIndexForColumn(String tbname, String colname, TreeMap indexes)
    {
        return null;
    }

    public ArrayList<String> enableRichTextSearch(HashMap tableInfo, TreeMap indexes, boolean a, boolean b)
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> enableRichTextSearch(String tbname, String colname, String handleColumn,
        HashMap textIndexInfo, boolean a)
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> disableRichTextSearch(String tbname, String colname, String handleColumn)
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> activateRichTextSearch(List list, String tbname, boolean a)
    {
        return new ArrayList<String>();
    }

    public void setDB2tsPreferSysproc(boolean prefer)
    {
    }

    public double getDB2Version(boolean major) throws SQLException
    {
        return con.getMetaData().getDatabaseMajorVersion();
    }

    public String getDB2TextIndexSpace() throws SQLException
    {
        return getMaxvar("DB2TEXTINDEXSPACE", false);
    }

    public ArrayList<String> db2textAlterIndexes()
    {
        return db2textAlterIndexes(false);
    }

    public ArrayList<String> db2textAlterIndexes(boolean all)
    {
        return new ArrayList<String>();
    }

    // Multitenancy work is DB2 only: on the other databases these give no statements.

    public String getDefaultStoragePartition(boolean forIndex)
    {
        return null;
    }

    public ArrayList<String> getSysIndexRefresh(String tbname, String ixname)
    {
        return new ArrayList<String>();
    }

    /** Copies template rows of a storage type to the tenants; only a multitenant database has any. */
    public void processTemplateData(int storageType, boolean all, Object tables, Object tenants, Object context,
        PrintStream log) throws SQLException
    {
        // Writes a notice when multitenancy is off and a log is given; in every case no rows are
        // copied.
        if (!isMTEnabled() && log != null)
            log.println("Multitenancy is not enabled on this database: no template data processed.");
    }

    public ArrayList<String> getDeltaTriggerSql(String tbname)
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> dropDeltaTriggers()
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> createTenantidTriggeres(String tbname, Object storageType, boolean a,
        boolean b, boolean c, boolean d)
    {
        return new ArrayList<String>();
    }

    public ArrayList<String> createPermission(String tbname, String uniqueName, String user, String owner,
        Object storageType)
    {
        return new ArrayList<String>();
    }
    /** Index metadata of one table (see getIndexMeta(String, boolean)); the third flag is not used here. */
    public TreeMap getIndexMeta(String tbname, boolean cfg, boolean unused) throws SQLException
    {
        // Delegates to the two-argument form, so the index map has the same shape.
        return getIndexMeta(tbname, cfg);
    }

    /** Statements dropping the optimizer statistics of a table: none for the databases of this build. */
    public ArrayList<String> getDropStatisticsStatementsForConfig(String tbname)
    {
        return new ArrayList<String>();
    }

    /** The drop and create statements of the given indexes (MAXSYSINDEXES rows with their "$COLUMNS"). */
    public ArrayList<String> rebuildIndexes(TreeMap indexes, boolean drop, boolean unused1, boolean create, boolean unused2)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (Object o : indexes.values())
        {
            HashMap ix = (HashMap) o;
            // String.valueOf turns a missing NAME into "null" rather than failing.
            String name = String.valueOf(ix.get("NAME"));
            if (drop)
                list.add("drop index " + name);
            ArrayList<String> cols = new ArrayList<String>();
            for (Object key : ((TreeMap) ix.get("$COLUMNS")).values())
                cols.add(String.valueOf(((HashMap) key).get("COLNAME")));
            // An index is created only when it has key columns, though with drop set its drop
            // statement is still listed. For example, ASSET_NDX1 on ASSET (ASSETNUM) with
            // UNIQUERULE "U" gives "create unique index ASSET_NDX1 on ASSET (ASSETNUM)".
            if (create && !cols.isEmpty())
                list.add("create " + ("1".equals(ix.get("UNIQUERULE")) || "U".equals(ix.get("UNIQUERULE")) || "P".equals(ix.get("UNIQUERULE")) ? "unique " : "")
                    + "index " + name + " on " + ix.get("TBNAME") + " (" + String.join(", ", cols) + ")");
        }
        return list;
    }

    /** Statements that revalidate the text search indexes of a table: none without DB2 text search. */
    public ArrayList<String> revalidateTextSearchIndexes(String tbname)
    {
        return new ArrayList<String>();
    }

    /** The MAXTABLE attributes the configuration compares for a table object. */
    public String[] getMaxTableAttrs()
    {
        // A new array is built on every call, so a caller may change the result without affecting
        // other callers.
        return new String[] {"TABLENAME", "ADDROWSTAMP", "EAUDITTBNAME", "ISAUDITTABLE", "RESTOREDATA", "STORAGEPARTITION",
            "TEXTSEARCHENABLED", "LANGTABLENAME", "LANGCOLUMNNAME", "UNIQUECOLUMNNAME", "ISLANGTABLE", "ALTIXNAME", "TRIGROOT",
            "CONTENTATTRIBUTE"};
    }

    /** The storage type of a table (MAXTABLE.STORAGETYPE; SYSTEM when the table has no row). */
    public com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType getStorageType(String tbname) throws SQLException
    {
        String v = null;
        PreparedStatement ps = con.prepareStatement("select storagetype from maxtable where tablename = ?");
        try
        {
            ps.setString(1, upper(tbname));
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                v = rs.getString(1);
        }
        finally
        {
            ps.close();
        }
        // The text goes through Double, so a stored value such as "2.0" becomes 2; when the table
        // has no row, 0 is passed to getMTStorageType.
        return com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType.getMTStorageType(v == null ? 0 : (int) Double.parseDouble(v));
    }

    /**
     * The configuration state of an object from its new and configured metadata maps (see getObjectMeta):
     * "I" when it is not configured yet, "N" when nothing differs, "A" when attributes were only added, "M" when
     * configured values changed.
     */
    public String reEvaluateObjectChanged(HashMap newMap, HashMap oldMap, boolean withAttributes, Object unused, String langCode)
    {
        // A missing or empty configured map means the object was never configured, which is "I"
        // before any comparison.
        if (oldMap == null || oldMap.isEmpty())
            return "I";
        // Only keys present in both maps are compared, so a setting found on one side only changes
        // nothing; $ATTRIBUTES and CHANGED are not settings and are skipped.
        for (Object k : newMap.keySet())
        {
            if ("$ATTRIBUTES".equals(k) || "CHANGED".equals(k))
                continue;
            if (oldMap.containsKey(k) && !same(newMap.get(k), oldMap.get(k)))
                return "M";
        }
        if (!withAttributes)
            return "N";
        TreeMap newAttrs = attrsOf(newMap);
        TreeMap oldAttrs = attrsOf(oldMap);
        // A changed attribute returns "M" at once, so a change outweighs any addition; an
        // attribute present only in the configured map is a removal and also gives "M".
        boolean added = false;
        for (Object k : newAttrs.keySet())
        {
            HashMap n = (HashMap) newAttrs.get(k);
            HashMap o = (HashMap) oldAttrs.get(k);
            if (o == null)
            {
                added = true;
                continue;
            }
            for (Object c : n.keySet())
                if (o.containsKey(c) && !same(n.get(c), o.get(c)))
                    return "M";
        }
        for (Object k : oldAttrs.keySet())
            if (!newAttrs.containsKey(k))
                return "M";
        // For example, when both maps agree on every setting and the new map has one extra
        // attribute, the result is "A"; with no extra attribute it is "N".
        return added ? "A" : "N";
    }

    private TreeMap attrsOf(HashMap objMap)
    {
        TreeMap attrs = (TreeMap) objMap.get("$ATTRIBUTES");
        TreeMap maxattrs = attrs == null ? null : (TreeMap) attrs.get("$MAXATTRIBUTES");
        return maxattrs == null ? new TreeMap() : maxattrs;
    }

    private static boolean same(Object a, Object b)
    {
        // Nulls count as "" and surrounding spaces are ignored, so " X " equals "X". Text that
        // differs is then compared as numbers, so "1" and "1.0" are the same, while "" and "0" are
        // not because "" does not parse.
        String x = a == null ? "" : a.toString().trim();
        String y = b == null ? "" : b.toString().trim();
        if (x.equals(y))
            return true;
        try
        {
            return Double.parseDouble(x) == Double.parseDouble(y);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * The quick (attribute-only) form: an object not yet configured or marked removed keeps its state;
     * otherwise "A" when an attribute is added ("I"), "M" when one is changed or removed, else "N".
     */
    public String reEvaluateObjectChangedQuickGL(String entityname, boolean isView, HashMap attrChanged, boolean persistent,
        String changed)
    {
        // "I" (not configured yet) and "R" (removed) come back unchanged, without looking at the
        // attributes.
        if ("I".equals(changed) || "R".equals(changed))
            return changed;
        boolean added = false;
        // Null, "" and "N" are neutral, and "I" marks an addition. Any other value returns "M", so
        // {A: "I", B: "N"} gives "A", while {A: "I", B: "M"} gives "M" whichever value is seen
        // first.
        for (Object v : attrChanged.values())
        {
            if ("I".equals(v))
                added = true;
            else if (v != null && !"N".equals(v) && !"".equals(v))
                return "M";
        }
        return added ? "A" : "N";
    }
}
