package psdi.xlate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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

    /** Logs "group.key" with its parameters. */
    public void writeToLog(String key, String group, Object[] params)
    {
        StringBuilder line = new StringBuilder(group).append('.').append(key);
        for (Object param : params)
            line.append(' ').append(param);
        writeToLogInternally(line.toString());
    }

    /** Logs a line as it is. */
    public void writeToLogInternally(String line)
    {
        System.out.println(line);
    }

    /**
     * @param targetRequired true to skip units without a target text
     * @return the units of the file, or null when there is no such file
     */
    public static LinkedHashMap<String, TDTXLIFFData> readXLIFF(String fileName, boolean targetRequired) throws IOException
    {
        File file = new File(fileName);
        if (!file.exists())
            return null;
        Document doc;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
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
        NodeList files = doc.getElementsByTagName("file");
        if (files.getLength() > 0)
        {
            Element f = (Element) files.item(0);
            units.put("HEADER", new TDTXLIFFData(f.getAttribute("original"), null, f.getAttribute("source-language"),
                                                 f.getAttribute("target-language"), false));
        }
        NodeList list = doc.getElementsByTagName("trans-unit");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element unit = (Element) list.item(i);
            String target = text(unit, "target");
            if (targetRequired && target == null)
                continue;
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
        int start = line.indexOf('>', line.indexOf(startTag)) + 1;
        StringBuilder text = new StringBuilder(line.substring(start));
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
        return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent();
    }
}
