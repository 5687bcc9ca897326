package psdi.xlate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

/**
 * Reads the translation toolkit's XLIFF files. A file:
 * <pre>
 * &lt;xliff version="1.2"&gt;&lt;file original="MAXMESSAGES" source-language="en" target-language="de"&gt;&lt;body&gt;
 *   &lt;trans-unit id="BMXAA0001E" resname="VALUE" [deleted="true"]&gt;&lt;source&gt;..&lt;/source&gt;&lt;target&gt;..&lt;/target&gt;&lt;/trans-unit&gt;
 * &lt;/body&gt;&lt;/file&gt;&lt;/xliff&gt;
 * </pre>
 * The units are keyed "id.resname"; the key "HEADER" holds the table (as id) and the languages.
 */
public class TDTDBHandler
{
    private Connection connection;
    /**
     * Oracle until setConnection finds the connection's product.
     */
    private ServerType serverType = ServerType.Oracle;
    /** Table name (upper case) -> its translatable column names. */
    private final HashMap<String, ArrayList<String>> translatableColumns = new HashMap<String, ArrayList<String>>();

    public Connection getConnection()
    {
        return connection;
    }

    /** Uses the given connection; the database product decides isOracle/isDB2/isSQLServer. */
    public void setConnection(Connection con) throws SQLException
    {
        connection = con;
        serverType = ServerType.findServerType(con);
    }

    private int errorCode;

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /** Closes the connection; a failure is logged. */
    public void closeConnection()
    {
        // A second call does nothing.
        if (connection == null)
            return;
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
        }
        // Cleared even when close failed, so getMessage stops querying afterwards.
        connection = null;
    }

    public boolean isOracle()
    {
        return serverType == ServerType.Oracle;
    }

    public boolean isDB2()
    {
        return serverType == ServerType.DB2;
    }

    public boolean isSQLServer()
    {
        return serverType == ServerType.SQLServer;
    }

    public HashMap<String, ArrayList<String>> getTranslatableColumns()
    {
        return translatableColumns;
    }

    /** Logs the message of the given key and group. */
    public void writeToLog(String key, String group)
    {
        writeToLog(key, group, new Object[0]);
    }

    public void writeToLog(String key, String group, String param)
    {
        writeToLog(key, group, new Object[] {param});
    }

    /** Logs the message text of the key (MAXMESSAGES of the group) with its parameters; "group.key params" when the database has none. */
    public void writeToLog(String key, String group, Object[] params)
    {
        String text = getMessage(key, group);
        if (text != null)
        {
            // MessageFormat rules apply: a single quote in the text starts quoting, and numbers
            // get grouping, e.g. 1234 shows as "1,234" in an English locale.
            writeToLogInternally(new java.text.MessageFormat(text).format(params));
            return;
        }
        // Without a message text the line reads like "tdtoolkit.check1 DE ASSET 10 2 0".
        StringBuilder line = new StringBuilder(group).append('.').append(key);
        for (Object param : params)
            line.append(' ').append(param);
        writeToLogInternally(line.toString());
    }

    private final HashMap<String, String> messages = new HashMap<String, String>();
    private final HashSet<String> messageGroups = new HashSet<String>();

    /** "msgid - text" of the message, the group read once from MAXMESSAGES; null when there is none. */
    private String getMessage(String key, String group)
    {
        // add is false for a group already tried, so each group is queried once per handler, even
        // when it had no rows.
        if (connection != null && messageGroups.add(group))
        {
            try (java.sql.PreparedStatement ps = connection.prepareStatement("select msgkey, msgid, value from maxmessages where msggroup = ?"))
            {
                ps.setString(1, group);
                java.sql.ResultSet rs = ps.executeQuery();
                // A null msgid leaves the text alone; otherwise the entry is "msgid - text".
                while (rs.next())
                    messages.put(group + "." + rs.getString(1), (rs.getString(2) == null ? "" : rs.getString(2) + " - ") + rs.getString(3));
            }
            catch (SQLException e)
            {
                // A failed query removes the group so the next message retries it.
                messageGroups.remove(group);
            }
        }
        return messages.get(group + "." + key);
    }

    /** Logs a line as it is. */
    public void writeToLogInternally(String line)
    {
        // silent stops only the console line; the log file still gets it.
        if (!silent)
            System.out.println(line);
        if (logWriter != null)
        {
            try
            {
                // A failed file write is dropped; the console line is already out.
                logWriter.write(line + System.lineSeparator());
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * @param targetRequired true to skip units without a target text
     * @return the units of the file, or null when there is no such file
     */
    public static LinkedHashMap<String, TDTXLIFFData> readXLIFF(String fileName, boolean targetRequired)
    {
        try
        {
            return readXLIFFFile(fileName, targetRequired);
        }
        catch (IOException e) // the toolkit's callers take a file that cannot be read as no file
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    private static LinkedHashMap<String, TDTXLIFFData> readXLIFFFile(String fileName, boolean targetRequired) throws IOException
    {
        File file = new File(fileName);
        // A missing file gives null, not an IOException.
        if (!file.exists())
            return null;
        Document doc;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // No DTD is loaded and no external entity expanded, so parsing needs nothing beyond
            // the file.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = dbf.newDocumentBuilder().parse(file);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        catch (SAXException e)
        {
            throw new IOException(fileName + ": " + e.getMessage(), e);
        }
        LinkedHashMap<String, TDTXLIFFData> units = new LinkedHashMap<String, TDTXLIFFData>();
        // Only the first file element becomes the header, though the units of every file element
        // are read.
        NodeList files = doc.getElementsByTagName("file");
        if (files.getLength() > 0)
        {
            Element f = (Element) files.item(0);
            TDTXLIFFData header = new TDTXLIFFData(f.getAttribute("original"), null, f.getAttribute("source-language"),
                                                   f.getAttribute("target-language"), false);
            // the toolkit's own files name the table and its id columns in the header
            header.setDatabaseTable(text(f, "sup:Table"));
            header.setDatabaseIDColumn(text(f, "sup:ID-col"));
            header.setSourceLanguage(f.getAttribute("source-language"));
            header.setTargetLanguage(f.getAttribute("target-language"));
            units.put("HEADER", header);
        }
        NodeList list = doc.getElementsByTagName("trans-unit");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element unit = (Element) list.item(i);
            String target = text(unit, "target");
            if (targetRequired && target == null)
                continue;
            // Toolkit units (with sup:Reference) are keyed "id.COLUMN", plain ones by message id
            // and column.
            if (unit.getElementsByTagName("sup:Reference").getLength() > 0)
            {
                // a unit of the toolkit's own export (TDTXLIFFData.writeTransUnit)
                HashMap<String, String> ref = new HashMap<String, String>();
                NodeList refs = unit.getElementsByTagName("sup:Reference");
                for (int r = 0; r < refs.getLength(); r++)
                    ref.put(((Element) refs.item(r)).getAttribute("Type"), refs.item(r).getTextContent());
                // No maxwidth attribute means width 0.
                String maxwidth = unit.getAttribute("maxwidth");
                // A toolkit unit's id must be an integer, or NumberFormatException leaves this
                // method instead of an IOException. Flags are true only for the exact text "1".
                TDTXLIFFData data = new TDTXLIFFData(Integer.parseInt(unit.getAttribute("id")),
                                                     maxwidth.isEmpty() ? 0 : Integer.parseInt(maxwidth), text(unit, "source"), target,
                                                     ref.get("Column"), ref.get("DatabaseID"), ref.get("Comment"), false,
                                                     "1".equals(ref.get("NotEscape")), false, "1".equals(ref.get("MLSupported")),
                                                     "1".equals(ref.get("MLInUse")), ref.get("Version"));
                // A later unit with the same key replaces the earlier value but keeps its place in
                // the map.
                units.put(unit.getAttribute("id") + "." + data.getDatabaseColumn(), data);
                continue;
            }
            TDTXLIFFData data = new TDTXLIFFData(unit.getAttribute("id"), unit.getAttribute("resname"), text(unit, "source"), target,
                                                 "true".equalsIgnoreCase(unit.getAttribute("deleted")));
            units.put(data.getDatabaseMessageID() + "." + data.getDatabaseColumn(), data);
        }
        return units;
    }

    /**
     * The text of the element whose start tag begins with the given text on this line: from the end
     * of the start tag to the next "<", reading further lines of the reader while the text goes on.
     */
    public static String getElement(String line, String startTag, BufferedReader reader) throws IOException
    {
        // The text starts after the first '>' following startTag: "<table>ASSET</table>" gives
        // "ASSET".
        int start = line.indexOf('>', line.indexOf(startTag)) + 1;
        StringBuilder text = new StringBuilder(line.substring(start));
        // Further lines join with "\n" until a '<' appears; at end of input the text read so far
        // is returned.
        while (text.indexOf("<") < 0)
        {
            String next = reader.readLine();
            if (next == null)
                break;
            text.append('\n').append(next);
        }
        int end = text.indexOf("<");
        return (end < 0) ? text.toString() : text.substring(0, end);
    }

    /** The value of the named attribute on this line, or "" when the line has none. */
    public static String getAttribute(String line, String name)
    {
        String key = name + "=\"";
        // The leading space keeps "name" from matching inside "xname"; the value ends at the next
        // quote, or the line's end when there is none, and is not entity-decoded.
        int i = line.indexOf(" " + key);
        if (i < 0)
            return "";
        int start = i + 1 + key.length();
        int end = line.indexOf('"', start);
        return (end < 0) ? line.substring(start) : line.substring(start, end);
    }

    private static String text(Element unit, String tag)
    {
        NodeList nodes = unit.getElementsByTagName(tag);
        // getTextContent decodes entities and joins nested text; only the first match counts.
        return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent();
    }
    // ---- connection, languages, versions and the translatable tables of the toolkit commands ----

    private java.util.Properties dbProps = new java.util.Properties();
    private java.io.Writer logWriter;
    private boolean silent;
    private boolean baseLanguageUpdate;
    private boolean xmlTablesRead;

    /**
     * Connects with the properties of maximo.properties: ../../applications/maximo/properties/maximo.properties
     * from the tools folder when it exists, else the class path's maximo.properties.
     */
    public void connectToMaximoDatabase()
    {
        java.util.Properties p = new java.util.Properties();
        File f = new File(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator
                          + "properties" + File.separator + "maximo.properties");
        // The file beside the tools wins over the class path copy.
        try (java.io.InputStream in = f.exists() ? new java.io.FileInputStream(f)
                                                 : TDTDBHandler.class.getResourceAsStream("/maximo.properties"))
        {
            // getResourceAsStream gives null when the class path has no such file.
            if (in == null)
            {
                writeToLogInternally("maximo.properties not found.");
                return;
            }
            p.load(in);
        }
        catch (IOException e)
        {
            writeToLogInternally(e.toString());
            return;
        }
        connectToMaximoDatabase(p);
    }

    /** Connects with mxe.db.driver/url/user/password; a failure is logged and leaves no connection. */
    public void connectToMaximoDatabase(java.util.Properties p)
    {
        dbProps = p;
        try
        {
            String driver = p.getProperty("mxe.db.driver");
            // With a null or "driver" driver property no class is loaded and DriverManager picks
            // the driver by URL.
            if (driver != null && !driver.equals("driver"))
                Class.forName(driver);
            setConnection(java.sql.DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"),
                                                               p.getProperty("mxe.db.password")));
        }
        catch (ClassNotFoundException | SQLException e)
        {
            writeToLogInternally(e.toString());
            // On failure connection stays null; dbProps keeps the properties tried.
            connection = null;
        }
    }

    public void connectToDatabase(String user, String password, String url, String driver, String schemaOwner)
    {
        java.util.Properties p = new java.util.Properties();
        p.put("mxe.db.user", user);
        p.put("mxe.db.password", password);
        p.put("mxe.db.url", url);
        p.put("mxe.db.driver", driver);
        p.put("mxe.db.schemaowner", schemaOwner);
        connectToMaximoDatabase(p);
    }

    public String getURL()
    {
        return dbProps.getProperty("mxe.db.url");
    }

    /** The JDBC driver of the connection's URL, null when none is registered. */
    public java.sql.Driver getDriver()
    {
        try
        {
            return java.sql.DriverManager.getDriver(getURL());
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public String getSchemaOwner()
    {
        String owner = dbProps.getProperty("mxe.db.schemaowner");
        // An absent or "[Use_Default]" owner falls back to the user name.
        return (owner == null || owner.equals("[Use_Default]")) ? dbProps.getProperty("mxe.db.user") : owner;
    }

    public String getLogDir()
    {
        return "." + File.separator + "log";
    }

    /** Log lines go to standard output (unless silent) and to this writer. */
    public void setlogWriter(java.io.OutputStreamWriter writer)
    {
        logWriter = writer;
    }

    public void setSilent(boolean silent)
    {
        this.silent = silent;
    }

    /** Opens the log file <log dir>/TDToolkit<yyyyMMddHHmmss>.log (appended to); the lines also go to standard output. */
    public void initLogFile()
    {
        File dir = new File(getLogDir());
        if (!dir.exists() && !dir.mkdirs())
            System.out.println("Unable to create directory " + dir.getPath());
        // Named to the second: two runs in the same second share one file and append to it.
        File file = new File(dir, "TDToolkit" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".log");
        try
        {
            // Appended to, and UTF-8 encoded.
            logWriter = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, true), "UTF-8");
        }
        catch (IOException e)
        {
            System.out.println("Unable to open the log file " + file.getPath());
            logWriter = null;
        }
    }

    /** Closes the log file. */
    public void closeLog()
    {
        try
        {
            if (logWriter != null)
                logWriter.close();
        }
        catch (IOException e)
        {
        }
        logWriter = null;
    }

    /** Doubles the single quotes of a text for a SQL literal. */
    public String SQLit(String text)
    {
        // Null becomes "", so a literal built from it never holds "null".
        return (text == null) ? "" : text.replace("'", "''");
    }

    /** The first column of the first row, null when there is none or on an error (logged). */
    String queryString(String sql, Object... params)
    {
        ArrayList<String[]> rows = queryRows(sql, params);
        // A null first value also gives null, the same as no row.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    ArrayList<String> queryList(String sql, Object... params)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (String[] row : queryRows(sql, params))
            list.add(row[0]);
        return list;
    }

    /** The rows of a query, its values bound as parameters; an error is logged and ends the list. */
    ArrayList<String[]> queryRows(String sql, Object... params)
    {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql))
        {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            java.sql.ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                String[] row = new String[n];
                // Every column is read with getString, whatever its type.
                for (int c = 0; c < n; c++)
                    row[c] = rs.getString(c + 1);
                rows.add(row);
            }
        }
        catch (SQLException e)
        {
            // After an error the rows read so far are returned, so callers see it as a shorter
            // result.
            writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
            writeToLog("sqlerrorstatement", "tdtoolkit", sql);
        }
        return rows;
    }

    /** Runs an update with its values bound; the number of rows changed, 0 on an error (logged). */
    int update(String sql, Object... params)
    {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
        catch (SQLException e)
        {
            writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
            writeToLog("sqlerrorstatement", "tdtoolkit", sql);
            // 0 on an error as for no match; setXLIFFVersion then tries an insert.
            return 0;
        }
    }

    /** The base language (MAXVARS BASELANGUAGE), EN when none is set. */
    public String getBaseLang()
    {
        String lang = queryString("select varvalue from maxvars where varname = 'BASELANGUAGE'");
        // Upper-cased, so the stored case does not matter to callers comparing codes.
        return (lang == null) ? "EN" : lang.toUpperCase();
    }

    public ArrayList<String> getLanguagesEnabled()
    {
        return queryList("select maxlangcode from language where enabled = 1 order by maxlangcode");
    }

    /** The enabled languages, comma separated. */
    public String getEnabledLanguages()
    {
        return String.join(",", getLanguagesEnabled());
    }

    public boolean isLangValid(String lang)
    {
        return lang != null && getValidLangcode(lang) != null;
    }

    /** The language code as the LANGUAGE table holds it, or null when it holds no such language. */
    public String getValidLangcode(String lang)
    {
        // Matched ignoring case; the stored spelling comes back. lang must not be null, which
        // isLangValid ensures.
        return queryString("select maxlangcode from language where upper(maxlangcode) = ?", lang.toUpperCase());
    }

    /** Enables the language in the LANGUAGE table. */
    public void enableLang(String lang)
    {
        update("update language set enabled = 1 where maxlangcode = ?", lang);
    }

    /** Turns on multi-language (MAXVARS MLSUPPORTED = 1). */
    public void enableMultiLang()
    {
        update("update maxvars set varvalue = '1' where varname = 'MLSUPPORTED'");
    }

    /** The MAXVARS name holding the XLIFF version of a package and language: XLIFF<lang>[_<pmp>], at most 18 characters. */
    private static String versionVar(String pmp, String lang)
    {
        String name = "XLIFF" + lang.toUpperCase();
        if (pmp != null && !pmp.equalsIgnoreCase("CORE"))
            name = name + "_" + pmp.toUpperCase();
        // "XLIFF" + "DE" + "_" + "ABCDEFGHIJK" is 19 characters and becomes "XLIFFDE_ABCDEFGHIJ".
        return (name.length() > 18) ? name.substring(0, 18) : name;
    }

    /** The XLIFF version last imported for the package and language; "Insert_Version_Here" when none is stored. */
    public String getXLIFFVersion(String pmp, String lang)
    {
        String v = queryString("select varvalue from maxvars where varname = ?", versionVar(pmp, lang));
        // The placeholder text, not null, when nothing is stored.
        return (v == null) ? "Insert_Version_Here" : v;
    }

    public void setXLIFFVersion(String pmp, String lang, String version)
    {
        String name = versionVar(pmp, lang);
        // Update first; 0 rows changed (no row, or a failed update) leads to the insert.
        if (update("update maxvars set varvalue = ? where varname = ?", version, name) == 0)
            update("insert into maxvars (varname, varvalue) values (?, ?)", name, version);
    }

    /** The stored XLIFF versions, "name=version" comma separated. */
    public String getTDTVersionPMPs()
    {
        StringBuilder b = new StringBuilder();
        try (java.sql.Statement s = connection.createStatement())
        {
            java.sql.ResultSet rs = s.executeQuery("select varname, varvalue from maxvars where varname like 'XLIFF%' order by varname");
            // Commas only between entries: "XLIFFDE=V1,XLIFFEN=V2".
            while (rs.next())
                b.append(b.length() == 0 ? "" : ",").append(rs.getString(1)).append('=').append(rs.getString(2));
        }
        catch (SQLException e)
        {
            writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
        }
        return b.toString();
    }

    /** True when the database is marked as a demo database (MAXVARS ISDEMO set). */
    public boolean isDatabaseMaxdemo()
    {
        String v = queryString("select varvalue from maxvars where varname = ?", "ISDEMO");
        // "1", or "Y" or "true" in any case, count; any other value, or no row, is false.
        return v != null && (v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true"));
    }

    /** The import writes the base language's own columns. */
    public void setBaseLanguageUpdate()
    {
        baseLanguageUpdate = true;
    }

    /**
     * The translatable tables: each table with MAXATTRIBUTE columns marked mlsupported, to its key columns
     * ("COL K", by primarykeycolseq) and translatable columns ("COL E"). Also the map of getTranslatableColumns.
     */
    public HashMap<String, ArrayList<String>> getXMLtables()
    {
        // The flag is set before reading, so the map is built once per handler; an empty result,
        // also after a logged query error, stays cached.
        if (xmlTablesRead)
            return translatableColumns;
        xmlTablesRead = true;
        for (String table : queryList("select distinct entityname from maxattribute where mlsupported = 1 and persistent = 1 order by 1"))
        {
            ArrayList<String> cols = new ArrayList<String>();
            // Key columns first in primarykeycolseq order, then the texts by attributeno; each
            // name upper-cased with " K" or " E".
            for (String c : queryList("select columnname from maxattribute where entityname = ? and persistent = 1 and primarykeycolseq is not null order by primarykeycolseq", table))
                cols.add(c.toUpperCase() + " K");
            for (String c : queryList("select columnname from maxattribute where entityname = ? and persistent = 1 and mlsupported = 1 order by attributeno", table))
                cols.add(c.toUpperCase() + " E");
            // Keys upper case, as getXMLcolumns looks them up.
            translatableColumns.put(table.toUpperCase(), cols);
        }
        return translatableColumns;
    }

    /** The key and translatable columns of a table (see getXMLtables); empty for a table that has none. */
    public ArrayList<String> getXMLcolumns(String table)
    {
        ArrayList<String> cols = getXMLtables().get(table.toUpperCase());
        // An unknown table gets a new empty list each call; adding to it changes nothing stored.
        return (cols == null) ? new ArrayList<String>() : cols;
    }

    /** The key columns of a table, ":" separated. */
    private String keyColumns(String table)
    {
        StringBuilder b = new StringBuilder();
        for (String c : getXMLcolumns(table))
            if (c.endsWith(" K"))
                b.append(b.length() == 0 ? "" : ":").append(c.substring(0, c.length() - 2));
        return b.toString();
    }

    /** True when the ":" separated id columns of a file are the key columns of the table. */
    public boolean checkKeyCols(String table, String idCols)
    {
        // Compared ignoring case but in order: "A:B" does not match "B:A".
        return table != null && idCols != null && idCols.equalsIgnoreCase(keyColumns(table));
    }

    /**
     * Reads the table's rows into XLIFF units: one unit per row and translatable column with a value, its database id
     * the key values ":" separated, the text escaped for XML. The "HEADER" unit holds the table, its id columns and the languages.
     *
     * @param onlyDatabaseIDs true to key the units by database id (one unit per row) rather than by unit number
     */
    public HashMap<String, TDTXLIFFData> XLIFFFromTable(String table, String sourceLang, String targetLang, String product,
                                                        boolean useMaxRowStamp, boolean onlyDatabaseIDs,
                                                        HashMap<String, ArrayList<String>> exclude, com.ibm.tivoli.maximo.dbmanage.connection.MTContext context,
                                                        boolean escapeVariables)
    {
        LinkedHashMap<String, TDTXLIFFData> units = new LinkedHashMap<String, TDTXLIFFData>();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> texts = new ArrayList<String>();
        for (String c : getXMLcolumns(table))
            (c.endsWith(" K") ? keys : texts).add(c.substring(0, c.length() - 2));
        // Null for a table lacking key or text columns, so no header-only result comes back.
        if (keys.isEmpty() || texts.isEmpty())
            return null;
        TDTXLIFFData header = new TDTXLIFFData();
        header.setDatabaseTable(table.toUpperCase());
        header.setDatabaseIDColumn(String.join(":", keys));
        header.setSourceLanguage(sourceLang.toLowerCase());
        header.setTargetLanguage(targetLang.toLowerCase());
        units.put("HEADER", header);
        // Ordered by the key, so the same data gives the same unit ids on each run.
        String sql = "select " + String.join(", ", keys) + ", " + String.join(", ", texts) + " from " + table.toLowerCase()
                     + " order by " + String.join(", ", keys);
        int unitID = 0;
        try (java.sql.Statement s = connection.createStatement())
        {
            java.sql.ResultSet rs = s.executeQuery(sql);
            while (rs.next())
            {
                StringBuilder id = new StringBuilder();
                for (int k = 1; k <= keys.size(); k++)
                {
                    String v = rs.getString(k);
                    // Null key parts read "{null}": keys 1001 and null give "1001:{null}", which
                    // keyWhere turns back into "is null".
                    id.append(k == 1 ? "" : ":").append(v == null ? "{null}" : v);
                }
                for (int t = 0; t < texts.size(); t++)
                {
                    String value = rs.getString(keys.size() + t + 1);
                    // A null text gives no unit and uses no unit id.
                    if (value == null)
                        continue;
                    String col = texts.get(t);
                    // A record is excluded whole by its id, or one column of it by "COLUMN.id".
                    if (exclude != null && exclude.containsKey(table.toUpperCase())
                        && (exclude.get(table.toUpperCase()).contains(id.toString())
                            || exclude.get(table.toUpperCase()).contains(col + "." + id)))
                        continue;
                    unitID++;
                    // Texts are stored XML-escaped; readers turn them back with convertFromXLiff.
                    String text = escapeXML(value);
                    TDTXLIFFData unit = new TDTXLIFFData(unitID, columnLength(table, col), text, text, col, id.toString(), null,
                                                         false, !escapeVariables, false, true, false, product);
                    // Keyed by database id, later columns of a row replace earlier ones, leaving
                    // one unit per row.
                    units.put(onlyDatabaseIDs ? id.toString() : String.valueOf(unitID), unit);
                }
            }
        }
        catch (SQLException e)
        {
            writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
            writeToLog("sqlerrorstatement", "tdtoolkit", sql);
            // On an error the partial result is dropped.
            return null;
        }
        return units;
    }

    private int columnLength(String table, String col)
    {
        String len = queryString("select length from maxattribute where entityname = ? and columnname = ?", table.toUpperCase(), col.toUpperCase());
        // No MAXATTRIBUTE length means width 0.
        return (len == null) ? 0 : Integer.parseInt(len);
    }

    static String escapeXML(String text)
    {
        // "&" goes first so the entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The condition "k1 = ? and k2 is null" of a database id (values ":" separated, "{null}" for none) on the
     * ":" separated id columns; the values go to params in their order.
     */
    public String keyWhere(String idCols, String databaseID, ArrayList<Object> params)
    {
        String[] cols = idCols.split(":");
        // The -1 limit keeps empty trailing parts: "A:" gives "" for the second column; parts
        // beyond the id become "is null".
        String[] vals = databaseID.split(":", -1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cols.length; i++)
        {
            String v = (i < vals.length) ? vals[i] : "{null}";
            b.append(i == 0 ? "" : " and ").append(cols[i].toLowerCase());
            if (v.equals("{null}"))
                b.append(" is null");
            else
            {
                b.append(" = ?");
                // Values are appended in column order, after any params the caller already added.
                params.add(v);
            }
        }
        return b.toString();
    }

    /**
     * The units of a toolkit XLIFF file keyed "COLUMN.databaseID", texts as plain text. Null (logged) when the file
     * cannot be read or is not the table's file with its key columns; null without a log line when there is no file.
     */
    public LinkedHashMap<String, TDTXLIFFData> readXLIFFRecords(File file, String table)
    {
        // A missing file gives null with no log line.
        if (!file.exists())
            return null;
        LinkedHashMap<String, TDTXLIFFData> units = readXLIFF(file.getPath(), false);
        if (units == null)
        {
            writeToLog("xliff1", "tdtoolkit", file.getPath());
            return null;
        }
        TDTXLIFFData header = units.remove("HEADER");
        // The header must name this table and exactly its key columns, in order.
        if (header == null || !table.equalsIgnoreCase(header.getDatabaseTable()) || !checkKeyCols(table, header.getDatabaseIDColumn()))
        {
            writeToLog("xliff2", "tdtoolkit", new Object[] {file.getPath(), table, keyColumns(table)});
            return null;
        }
        LinkedHashMap<String, TDTXLIFFData> records = new LinkedHashMap<String, TDTXLIFFData>();
        // Rekeyed "COLUMN.databaseID"; of two units with one record and column, the later stays.
        for (TDTXLIFFData unit : units.values())
            records.put(unit.getDatabaseColumn() + "." + unit.getDatabaseID(), unit);
        return records;
    }

    /** The where clause " where k1 = 'v1' and k2 = 'v2'" of a database id (values ":" separated, "{null}" for none). */
    public String whereClauseFromXliff(String table, String idCols, String databaseID)
    {
        String[] cols = idCols.split(":");
        String[] vals = databaseID.split(":", -1);
        StringBuilder b = new StringBuilder(" where ");
        for (int i = 0; i < cols.length; i++)
        {
            String v = (i < vals.length) ? vals[i] : "{null}";
            b.append(i == 0 ? "" : " and ").append(cols[i].toLowerCase());
            // Values become quoted literals, their quotes doubled by SQLit.
            b.append(v.equals("{null}") ? " is null" : " = '" + SQLit(v) + "'");
        }
        return b.toString();
    }

    public String whereClauseFromXliff(String table, String idCols, TDTXLIFFData record)
    {
        return whereClauseFromXliff(table, idCols, record.getDatabaseID());
    }

    /** The keys of the units of a domain table, in the order of their database ids (domain first). */
    public ArrayList<String> sortRecordsForDomain(HashMap<String, TDTXLIFFData> records, String domainType)
    {
        ArrayList<String> keys = new ArrayList<String>(records.keySet());
        keys.remove("HEADER");
        // Plain String order: "DOMAIN|VALUE" ids sort by domain, then value, by character code.
        keys.sort((a, b) -> records.get(a).getDatabaseID().compareTo(records.get(b).getDatabaseID()));
        return keys;
    }

    // Plain parts : no package upgrade files, no do-not-translate lists, no domain rework, no multitenancy here.

    /** The folder of the toolkit's list files: that of TDToolkit.defaultPMP. */
    static File listDir()
    {
        // The list files sit in the folder of TDToolkit.defaultPMP.
        return new File(TDToolkit.defaultPMP).getParentFile();
    }

    /**
     * The tables whose units carry ids an upgrade may have given anew (see fixUpgradeIDs): the &lt;table&gt; entries of
     * TDTUpgrade.xml (a package: TDTUpgrade_&lt;pmp&gt;.xml) in the list folder; empty when there is no such file.
     */
    public ArrayList<String> readTDTUpgradeFile(String pmp)
    {
        ArrayList<String> tables = new ArrayList<String>();
        String name = (pmp == null || pmp.equalsIgnoreCase("CORE")) ? "TDTUpgrade.xml" : "TDTUpgrade_" + pmp + ".xml";
        File file = new File(listDir(), name);
        if (!file.exists())
            return tables;
        try (BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(file), "UTF-8")))
        {
            // One entry per line holding "<table>"; the value may go on over lines and is trimmed
            // and upper-cased.
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                if (line.contains("<table>"))
                    tables.add(getElement(line, "<table>", reader).trim().toUpperCase());
        }
        catch (IOException e)
        {
            writeToLog("xliff1", "tdtoolkit", file.getPath());
        }
        return tables;
    }

    /** The default do-not-translate list (table TDTDONOTTRANSLATE): table -> its database ids or "COLUMN.databaseID" entries. */
    public HashMap<String, ArrayList<String>> readDefaultDoNotTranslateFile()
    {
        HashMap<String, ArrayList<String>> list = new HashMap<String, ArrayList<String>>();
        // Table names are upper-cased; ids are kept as stored.
        for (String[] row : queryRows("select tablename, databaseid from tdtdonottranslate order by tablename, databaseid"))
            list.computeIfAbsent(row[0].toUpperCase(), k -> new ArrayList<String>()).add(row[1]);
        return list;
    }

    /** The file -MAXDEMODNTL writes: the demo database's own records. */
    static File maxdemoDoNotTranslateFile()
    {
        return new File(listDir(), "TDTDoNotTranslate_Maxdemo.xml");
    }

    /**
     * The demo records not to translate, from TDTDoNotTranslate_Maxdemo.xml (&lt;table name="T"&gt;&lt;databaseid&gt;..):
     * table -> database ids; empty when there is no file.
     */
    public HashMap<String, ArrayList<String>> readMaxdemoDoNotTranslateFile(String pmp)
    {
        HashMap<String, ArrayList<String>> list = new HashMap<String, ArrayList<String>>();
        File file = maxdemoDoNotTranslateFile();
        if (!file.exists())
            return list;
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList tables = doc.getElementsByTagName("table");
            for (int i = 0; i < tables.getLength(); i++)
            {
                Element t = (Element) tables.item(i);
                // Names are upper-cased like the other lists; a table listed twice gets one merged
                // list.
                ArrayList<String> ids = list.computeIfAbsent(t.getAttribute("name").toUpperCase(), k -> new ArrayList<String>());
                NodeList idNodes = t.getElementsByTagName("databaseid");
                for (int j = 0; j < idNodes.getLength(); j++)
                    ids.add(idNodes.item(j).getTextContent());
            }
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            // A bad file is logged and what was read before the error is returned.
            writeToLog("xliff1", "tdtoolkit", file.getPath());
        }
        return list;
    }

    /**
     * The units of a domain file whose translated value another value of the same domain also has, as
     * "domain:value:databaseID" (the database id is the value id "DOMAIN|VALUE").
     */
    public ArrayList<String> getDomainDuplicatesInXLIFF(HashMap<String, TDTXLIFFData> records, String domainType)
    {
        HashMap<String, String> seen = new HashMap<String, String>();
        java.util.TreeSet<String> dups = new java.util.TreeSet<String>();
        for (TDTXLIFFData r : records.values())
        {
            // Only translated VALUE units with an id take part.
            if (r.getDatabaseID() == null || r.getTargetString() == null || !"VALUE".equalsIgnoreCase(r.getDatabaseColumn()))
                continue;
            String domain = getDomainIDFromValueID(r.getDatabaseID(), domainType);
            // The key is the domain and the translation, compared exactly, case included.
            String other = seen.put(domain + ":" + r.getTargetString(), r.getDatabaseID());
            // The same id met twice is not a duplicate of itself.
            if (other != null && !other.equals(r.getDatabaseID()))
            {
                // Both ids are listed; the sorted set drops repeats, so a third clash adds only
                // its own id.
                dups.add(domain + ":" + r.getTargetString() + ":" + other);
                dups.add(domain + ":" + r.getTargetString() + ":" + r.getDatabaseID());
            }
        }
        return new ArrayList<String>(dups);
    }

    public ArrayList<String> getDomainIllegalSwapInXLIFF(HashMap<String, TDTXLIFFData> records, String domainType, ArrayList<String> doNotTranslate)
    {
        return new ArrayList<String>();
    }

    /** "TABLE|valueid" -> {domainid, value} of the domain values before an import. */
    private final LinkedHashMap<String, String[]> domainsBefore = new LinkedHashMap<String, String[]>();

    private LinkedHashMap<String, String[]> readDomainValues()
    {
        LinkedHashMap<String, String[]> values = new LinkedHashMap<String, String[]>();
        // Keys read "ALNDOMAIN|<valueid>"; rows without a valueid are left out.
        for (String table : new String[] {"ALNDOMAIN", "SYNONYMDOMAIN"})
            for (String[] row : queryRows("select valueid, domainid, value from " + table.toLowerCase() + " where valueid is not null"))
                values.put(table + "|" + row[0], new String[] {row[1], row[2]});
        return values;
    }

    /** Remembers the domain values before the import changes them (see updateAllDomains). */
    public void bufferDomainsBeforeUpdates()
    {
        domainsBefore.clear();
        // Must run before the import; updateAllDomains compares with this snapshot.
        domainsBefore.putAll(readDomainValues());
    }

    public void resetdomainsToUpdateAfterAnalysis()
    {
        domainsBefore.clear();
    }

    /**
     * After an import: each domain value the import changed is changed in every column that uses the domain
     * (MAXATTRIBUTE domainid), old value to new; values on the do-not-translate list stay.
     */
    public void updateAllDomains(boolean afterImport, String pmp, String lang, String locale, HashMap<String, ArrayList<String>> doNotTranslate)
    {
        // Before an import nothing changes and the snapshot is kept.
        if (!afterImport)
            return;
        LinkedHashMap<String, String[]> now = readDomainValues();
        for (java.util.Map.Entry<String, String[]> e : domainsBefore.entrySet())
        {
            String[] before = e.getValue();
            String[] after = now.get(e.getKey());
            // A value removed, null, or unchanged is skipped.
            if (after == null || before[1] == null || after[1] == null || before[1].equals(after[1]))
                continue;
            String table = e.getKey().substring(0, e.getKey().indexOf('|'));
            String valueID = e.getKey().substring(table.length() + 1);
            // The do-not-translate list holds value ids per table.
            if (doNotTranslate != null && doNotTranslate.containsKey(table) && doNotTranslate.get(table).contains(valueID))
                continue;
            int rows = 0;
            // Every row holding the old value is changed, in each persistent column that uses the
            // domain.
            for (String[] attr : queryRows("select entityname, columnname from maxattribute where domainid = ? and persistent = 1", before[0]))
                rows += update("update " + attr[0].toLowerCase() + " set " + attr[1].toLowerCase() + " = ? where " + attr[1].toLowerCase() + " = ?",
                               after[1], before[1]);
            writeToLog("domain1", "tdtoolkit", new Object[] {before[0], before[1], after[1], rows});
        }
        // The snapshot is cleared, so a second call changes nothing.
        domainsBefore.clear();
    }

    /**
     * Units whose database id names no row of the table (ids an upgrade gave anew) get the key of the row whose
     * column holds the unit's source text.
     */
    public HashMap<String, TDTXLIFFData> fixUpgradeIDs(HashMap<String, TDTXLIFFData> records, String table)
    {
        String idCols = keyColumns(table);
        if (idCols.isEmpty())
            return records;
        for (java.util.Map.Entry<String, TDTXLIFFData> e : records.entrySet())
        {
            TDTXLIFFData r = e.getValue();
            if (e.getKey().equals("HEADER") || r.getDatabaseID() == null || r.getSourceString() == null)
                continue;
            ArrayList<Object> params = new ArrayList<Object>();
            String where = keyWhere(idCols, r.getDatabaseID(), params);
            // A count of -1 (query error) is taken as found and the unit is left alone.
            if (getRecordCountWhere(table.toLowerCase(), where, params.toArray()) != 0)
                continue;
            // Only translatable columns are searched, which also keeps the column name one of
            // MAXATTRIBUTE's.
            if (!getXMLcolumns(table).contains(r.getDatabaseColumn().toUpperCase() + " E"))
                continue;
            // When several rows hold the text, the first the database returns is taken.
            ArrayList<String[]> rows = queryRows("select " + idCols.replace(':', ',').toLowerCase() + " from " + table.toLowerCase() + " where "
                                                 + r.getDatabaseColumn().toLowerCase() + " = ?", r.getSourceString());
            if (rows.isEmpty())
                continue;
            StringBuilder id = new StringBuilder();
            // The id is built like XLIFFFromTable's, "{null}" for null parts.
            for (String v : rows.get(0))
                id.append(id.length() == 0 ? "" : ":").append(v == null ? "{null}" : v);
            writeToLog("upgrade1", "tdtoolkit", new Object[] {table, r.getDatabaseID(), id});
            // The unit changes in place; its key in the map does not.
            r.setDatabaseID(id.toString());
        }
        return records;
    }

    /** The translated values of UPPER domains (MAXDOMAIN maxtype) in upper case, by the rules of the locale. */
    public HashMap<String, TDTXLIFFData> fixDomainCase(HashMap<String, TDTXLIFFData> records, String table, String locale)
    {
        HashSet<String> upper = new HashSet<String>(queryList("select domainid from maxdomain where maxtype = ?", "UPPER"));
        // "de_DE" becomes "de-DE"; null or NONE uses Locale.ROOT. Upper-casing follows the locale,
        // e.g. Turkish "i" gives a dotted capital I.
        java.util.Locale loc = (locale == null || locale.equalsIgnoreCase("NONE")) ? java.util.Locale.ROOT
                                                                                  : java.util.Locale.forLanguageTag(locale.replace('_', '-'));
        for (java.util.Map.Entry<String, TDTXLIFFData> e : records.entrySet())
        {
            TDTXLIFFData r = e.getValue();
            // getDomainIDFromValueID does not use its second argument, so the table name passes as
            // the domain type.
            if (!e.getKey().equals("HEADER") && r.getDatabaseID() != null && r.getTargetString() != null
                && "VALUE".equalsIgnoreCase(r.getDatabaseColumn()) && upper.contains(getDomainIDFromValueID(r.getDatabaseID(), table)))
                r.setTargetString(r.getTargetString().toUpperCase(loc));
        }
        return records;
    }

    /**
     * "DOMAIN|VALUE" gives "DOMAIN"; an id without "|" is its own domain.
     */
    public String getDomainIDFromValueID(String valueID, String domainType)
    {
        int bar = valueID.indexOf('|');
        return (bar < 0) ? valueID : valueID.substring(0, bar);
    }

    public ArrayList<String> getNonTranslatableTables()
    {
        return new ArrayList<String>();
    }

    public boolean getUseMTTranslationForTenantID(com.ibm.tivoli.maximo.dbmanage.connection.MTConnection con,
                                                  com.ibm.tivoli.maximo.dbmanage.connection.MTContext context, boolean defaultValue)
    {
        return defaultValue;
    }

    public boolean mtUpdateAsLandlord(String table)
    {
        return false;
    }

    public boolean isStorageTypeTransactional(String table)
    {
        return false;
    }

    public boolean isStorageTypeForExclude(String table)
    {
        return false;
    }

    /**
     * Sets the description of each start center template element (SCTEMPLATE presentation) that has a contentuid to
     * its label in MAXLABELS (app STARTCNTR, property label), so the start centers show the labels of the database.
     */
    public void resetStartCenter()
    {
        HashMap<String, String> labels = new HashMap<String, String>();
        for (String[] row : queryRows("select id, value from maxlabels where app = ? and property = ?", "STARTCNTR", "label"))
            labels.put(row[0], row[1]);
        int reset = 0;
        for (String[] row : queryRows("select sctemplateid, presentation from sctemplate order by sctemplateid"))
        {
            Document doc;
            try
            {
                // A null presentation parses as "", fails, and is logged and skipped.
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                            .parse(new org.xml.sax.InputSource(new java.io.StringReader(row[1] == null ? "" : row[1])));
            }
            catch (ParserConfigurationException | SAXException | IOException e)
            {
                writeToLog("startcenter2", "tdtoolkit", row[0]);
                continue;
            }
            boolean changed = false;
            // "*" takes every element, the root included.
            NodeList all = doc.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++)
            {
                Element el = (Element) all.item(i);
                String label = labels.get(el.getAttribute("contentuid"));
                if (label != null && !label.equals(el.getAttribute("description")))
                {
                    el.setAttribute("description", label);
                    changed = true;
                }
            }
            if (!changed)
                continue;
            try
            {
                javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
                // No XML declaration is added, so the stored presentation keeps its form.
                t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
                java.io.StringWriter out = new java.io.StringWriter();
                t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
                // reset counts the rows updated.
                reset += update("update sctemplate set presentation = ? where sctemplateid = ?", out.toString(), Long.valueOf(row[0]));
            }
            catch (javax.xml.transform.TransformerException e)
            {
                writeToLog("startcenter2", "tdtoolkit", row[0]);
            }
        }
        if (reset == 0)
            writeToLog("startcenter3", "tdtoolkit");
        else
            writeToLog("startcenter1", "tdtoolkit", String.valueOf(reset));
    }

    public void updateSpecialLangcodeColumns(String newLang, String oldLang, boolean afterImport)
    {
    }

    public void updateTextSearchIndex()
    {
    }

    /** The tables with multi-language columns in use (MAXATTRIBUTE mlinuse). */
    public ArrayList<String> getMLInUseTables()
    {
        return queryList("select distinct entityname from maxattribute where mlinuse = 1 and persistent = 1 order by 1");
    }

    public ArrayList<String> getMLInUseCols(String table)
    {
        return queryList("select columnname from maxattribute where entityname = ? and mlinuse = 1 and persistent = 1", table.toUpperCase());
    }

    public HashSet<String> getMLInUseLongDescription()
    {
        return new HashSet<String>();
    }

    public String getUniqueColumnName(String table)
    {
        return queryString("select uniquecolumnname from maxtable where tablename = ?", table.toUpperCase());
    }

    public String getLangTableName(String table)
    {
        return "L_" + table.toUpperCase();
    }

    public String getSequenceName(String table)
    {
        return queryString("select sequencename from maxsequence where tbname = ?", table.toUpperCase());
    }

    public long getMaxSequenceNext(String table, String column)
    {
        String v = queryString("select maxreserved from maxsequence where tbname = ? and name = ?", table.toUpperCase(), column.toUpperCase());
        // The next value is maxreserved + 1; no entry gives 1.
        return (v == null) ? 1 : Long.parseLong(v) + 1;
    }

    /** Raises the reserved value of the table's sequence (MAXSEQUENCE) to the highest id the column holds. */
    public void updateMaxSequence(String table, String column)
    {
        String max = queryString("select max(" + column.toLowerCase() + ") from " + table.toLowerCase());
        // Only raises: a maxreserved at or above the column's maximum stays; a null one is set.
        if (max != null)
            update("update maxsequence set maxreserved = ? where tbname = ? and name = ? and (maxreserved is null or maxreserved < ?)",
                   Long.valueOf(max), table.toUpperCase(), column.toUpperCase(), Long.valueOf(max));
    }

    public ArrayList<String> getOwnerIDsFromLangTable(String langTable, String lang)
    {
        return queryList("select ownerid from " + langTable.toLowerCase() + " where langcode = ?", lang);
    }

    /** The number of rows of the table that meet the where clause, its "?" values given as params (-1 on an error). */
    public int getRecordCountWhere(String table, String where, Object... params)
    {
        String n = queryString("select count(*) from " + table + " where " + where, params);
        // -1 on an error.
        return (n == null) ? -1 : Integer.parseInt(n);
    }
}
