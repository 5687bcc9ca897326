/*
 * Exports one application's stored presentation XML to a file named after it, with that
 * application's label properties merged in. The constructor loads database settings, connects,
 * fetches the root element from maxpresentation and a label map from maxlabels, closes the
 * connection, then writes the tree through writeFormatedDocument. The label map is keyed by
 * control id, then by property name. For any element whose id is in the map, writeAttribute
 * prefers the map's value over the element's own attribute of the same name. Each element's
 * attributes are written in ATTRIBUTE_LIST order first, then the remaining ones.
 */
package psdi.webclient.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

public class MXExportPresentation
{
	private static final String DEFAULT_PROPERTIES_FILENAME = ".." + File.separator + ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator
			+ "properties" + File.separator + "maximo.properties";

	/**
	 * Written first, in this order, for every element; writeAttribute writes nothing for an entry
	 * that has no value, except id.
	 */
	private static final String[] ATTRIBUTE_LIST =
	{
			"id",
			"label",
			"type",
			"mxevent",
			"mxevent_desc",
			"dataattribute",
			"sortable",
			"filterable",
			"hidden",
			"inputmode",
			"lookup",
			"menutype",
			"applink",
			"descdataattribute",
			"descinputmode",
			"datasrc",
			"mboname",
			"relationship",
			"beanclass",
			"resultstableid"
	};

	/**
	 * Values of these attributes are lowercased on output; id, label and mxevent_desc are not in
	 * the list, so their case is kept.
	 */
	private static final String[] TOLOWER_LIST =
	{
			"type",
			"mxevent",
			"dataattribute",
			"sortable",
			"filterable",
			"hidden",
			"inputmode",
			"lookup",
			"menutype",
			"applink",
			"descdataattribute",
			"descinputmode",
			"datasrc",
			"mboname",
			"relationship",
			"beanclass",
			"resultstableid"
	};

	public MXExportPresentation(String propertiesFilename, String applicationName) throws Throwable
	{
		FileInputStream fis = new FileInputStream(propertiesFilename);
		java.util.Properties properties = MXProperties.loadProperties(fis, false);

		String url = properties.getProperty("mxe.db.url", "");
		String user = properties.getProperty("mxe.db.user", "maximo");
		String password = properties.getProperty("mxe.db.password", "maximo");

		Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		DriverManager.registerDriver(driver);

		Connection con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));

		Element e = loadApplicationDocument(con, applicationName);
		Hashtable<String, Hashtable<String, String>> maxLabels = loadApplicationLabels(con, applicationName);

		con.commit();
		con.close();

		// The connection is already closed here, so an unknown application is reported only after
		// the database work has finished.
		if (e == null)
		{
			throw new Exception("Error:   No presentation found for application: " + applicationName);
		}

		// The file name uses the argument as typed, so "-awotrack" writes wotrack.xml even though
		// the queries use the uppercase name.
		PrintStream ps = new PrintStream(new File(applicationName + ".xml"), "UTF-8");
		writeFormatedDocument(ps, 0, e, maxLabels);
		ps.flush();
		ps.close();
	}

	/**
	 * Builds a map from id to a map of property to value; for a repeated id and property, the last
	 * row read wins, and the query sets no order. A null id or value makes Hashtable throw
	 * NullPointerException, which the catch wraps.
	 */
	private Hashtable<String, Hashtable<String, String>> loadApplicationLabels(Connection con, String app) throws Exception
	{
		final String DB_ID = "id";
		final String DB_PROPERTY = "property";
		final String DB_VALUE = "value";

		Hashtable<String, Hashtable<String, String>> h = new Hashtable<String, Hashtable<String, String>>();

		String sqlStatement = "select " + DB_ID + "," + DB_PROPERTY + "," + DB_VALUE + " from maxlabels where app = ?";

		// open with try for efficient cleanup
		java.sql.PreparedStatement st = null;

		try
		{

			st = con.prepareStatement(sqlStatement);
			// Binding the uppercase name makes "-awotrack" and "-aWOTRACK" match the same rows.
			st.setString(1, app.toUpperCase());
			java.sql.ResultSet rs = st.executeQuery();

			while (rs.next())
			{
				String id = rs.getString(DB_ID);
				String prop = rs.getString(DB_PROPERTY);
				String value = rs.getString(DB_VALUE);

				Hashtable<String, String> props = h.get(id);

				if (props == null)
				{
					props = new Hashtable<String, String>();
					h.put(id, props);
				}

				props.put(prop, value);
			}

		}

		catch (Throwable t)
		{
			throw new Exception("Error:   Failed to load labels for application: " + app, t);
		}

		finally
		{
			try
			{
				if (st != null)
				{
					st.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return h;
	}

	/**
	 * Returns the root element parsed from the first matching row, or null when there is no row.
	 */
	private Element loadApplicationDocument(Connection con, String app) throws Exception
	{
		String sqlStatement = "select presentation from maxpresentation where app = ?";

		Element ret = null;
		java.sql.PreparedStatement st = null;

		try
		{
			st = con.prepareStatement(sqlStatement);
			st.setString(1, app.toUpperCase());
			java.sql.ResultSet rs = st.executeQuery();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// do not resolve external entities from the stored XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// No row for the app returns null, which the caller reports as an error.
			if (!(rs.next()))
			{
				st.close();
				return null;
			}

			Clob mxPresentation = rs.getClob("PRESENTATION");

			// The clob is read as a character stream, so the parser uses those characters and
			// the encoding set just below does not change how they are decoded.
			InputSource source = new InputSource(mxPresentation.getCharacterStream());

			String encoding = new InputStreamReader(mxPresentation.getAsciiStream(), "UTF-8").getEncoding();

			// InputStreamReader.getEncoding reports the historical name UTF8, which is mapped here
			// to the standard name UTF-8.
			if (encoding.equalsIgnoreCase("utf8"))
			{
				encoding = "UTF-8";
			}

			source.setEncoding(encoding);

			Document d = dbf.newDocumentBuilder().parse(source);
			ret = d.getDocumentElement();
		}

		catch (Throwable t)
		{
			throw new Exception("Error:   Failed to load presentation for application: " + app, t);
		}

		finally
		{
			try
			{
				if (st != null)
				{
					st.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return ret;
	}

	/**
	 * Returns one tab per level, so level 0 gives an empty string and level 2 gives two tabs.
	 */
	protected String getTabString(int level)
	{
		String s = "";

		for (int x = 0; x < level; x++)
		{
			s += "\t";
		}

		return s;
	}

	/**
	 * A label property from the database wins over the element's attribute; for example, a
	 * document label "Work Order" with a maxlabels label "WO" for that id writes label="WO". A
	 * missing id is written as a placeholder, matching TOLOWER_LIST ignores case, and each value
	 * is escaped and printed with a leading space.
	 */
	protected void writeAttribute(PrintStream outStream, String key, Hashtable<String, String> docProps, Hashtable<String, String> dbProps)
	{
		String value = (dbProps == null) ? null : dbProps.get(key);

		if (value == null)
		{
			value = docProps.get(key);

			if (value == null && key.equalsIgnoreCase("id"))
			{
				value = "*** FATAL ERROR:  MISSING ID ***";
			}
		}

		if (value != null)
		{

			// Lowercase...

			for (int x = 0; x < TOLOWER_LIST.length; x++)
			{
				if (key.equalsIgnoreCase(TOLOWER_LIST[x]))
				{
					value = value.toLowerCase();
				}
			}

			outStream.print(" " + key + "=\"" + MXUpgradeUtility.handleSpecialChars(value) + "\"");
		}
	}

	/**
	 * Prints e at the given depth and recurses into child elements at level + 1, so text and
	 * comment nodes are not written. Because hasChildren counts every child node, an element
	 * holding only whitespace gets an open and close pair with nothing between.
	 */
	protected void writeFormatedDocument(PrintStream outStream, int level, Element e, Hashtable<String, Hashtable<String, String>> propValues)
	{
		String nodeName = e.getNodeName();
		NodeList nodeList = e.getChildNodes();
		boolean hasChildren = nodeList.getLength() > 0;
		NamedNodeMap attrList = e.getAttributes();

		// Open Main Doc Tag...

		if (nodeName.equalsIgnoreCase("presentation"))
		{
			outStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}

		if (nodeName.equalsIgnoreCase("dialog"))
		{
			outStream.println();
		}

		// Open Tag and write attributes...

		outStream.print(getTabString(level) + "<" + nodeName);

		Hashtable<String, String> docProps = new Hashtable<String, String>();

		for (int x = 0; x < attrList.getLength(); x++)
		{
			Node n = attrList.item(x);
			docProps.put(n.getNodeName(), n.getNodeValue());
		}

		String id = docProps.get("id");
		// This starts empty and becomes null when the id has no labels; writeAttribute accepts
		// both.
		Hashtable<String, String> dbProps = new Hashtable<String, String>();

		if (propValues != null)
		{
			if (id != null)
			{
				dbProps = propValues.get(id);
			}
		}

		// Key Attributes First (assume they have a value)...

		for (int x = 0; x < ATTRIBUTE_LIST.length; x++)
		{
			writeAttribute(outStream, ATTRIBUTE_LIST[x], docProps, dbProps);
		}

		// Now the other Attributes... (assume *no* label properties)...

		Enumeration<String> keys = docProps.keys();

		while (keys.hasMoreElements())
		{

			String key = keys.nextElement();
			boolean write = true;

			for (int x = 0; x < ATTRIBUTE_LIST.length; x++)
			{
				if (key.equalsIgnoreCase(ATTRIBUTE_LIST[x]))
				{
					write = false;
					break;
				}
			}

			if (write)
			{
				writeAttribute(outStream, key, docProps, dbProps);
			}
		}

		// An element with no child nodes is written self-closing.
		outStream.println(hasChildren ? ">" : "/>");

		// Now continue with children...

		for (int x = 0; x < nodeList.getLength(); x++)
		{
			if (nodeList.item(x) instanceof Element)
			{
				writeFormatedDocument(outStream, level + 1, (Element) nodeList.item(x), propValues);
			}
		}

		if (hasChildren)
		{
			outStream.println(getTabString(level) + "</" + nodeName + ">");
		}
	}

	public static void main(String[] argv)
	{
		String propertiesFilename = DEFAULT_PROPERTIES_FILENAME;
		String applicationName = "";

		System.out.println("\nMAXIMO (MXES) Screen Upgrade - Presentation Export Utility - v1.0");
		System.out.println("For use with Java JDK 1.3 or higher.\n");

		for (int i = 0; i < argv.length; i++)
		{
			// Switches are read as in the label exporter: "-awotrack" sets the application and
			// "-p" plus a path sets the properties file.
			char cmd = argv[i].substring(0, 2).toLowerCase().charAt(1);
			String param = argv[i].substring(2);

			switch (cmd)
			{
			case 'a': // application name
				applicationName = param;
				break;
			case 'p': // properties filename
				propertiesFilename = param;
				break;
			default: // program usage
				System.out.println("Usage : -a application's presention name");
				System.out.println("        -p Property File (applications\\maximo\\properties\\maximo.properties)");
				System.exit(0);
				break;
			}
		}

		try
		{
			@SuppressWarnings("unused")
			MXExportPresentation exportPresentation = new MXExportPresentation(propertiesFilename, applicationName);
		}

		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

}
