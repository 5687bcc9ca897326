/*
 * Exports every application's presentation into a single presentationset.xml. main loads the
 * database settings, connects, gives the connection to an instance through setConnection, calls
 * exportApps, then commits and closes; setConnection must come before exportApps. exportApps lists
 * the app names in maxpresentation and parses each one's stored XML through
 * loadApplicationDocument. It appends each result to a StringBuffer with the inherited
 * getFormattedElement. The whole document is built in memory and written only after every app has
 * been appended.
 */
package psdi.webclient.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import psdi.util.DBConnect;
import psdi.util.MXFormat;
import psdi.util.MXProperties;

public class MXExportPresentationSet extends MXUpgradeUtility
{
	/**
	 * Shared by both query methods; main opens and closes it.
	 */
	private Connection con = null;

	public void setConnection(Connection con)
	{
		this.con = con;
	}

	private static final String DEFAULT_PROPERTIES_FILENAME = ".." + File.separator + ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator
			+ "properties" + File.separator + "maximo.properties";

	/**
	 * The clob is read fully into a String and parsed from a StringReader, so no encoding is set
	 * on the source; returns null when the app has no row.
	 */
	private Element loadApplicationDocument(String app) throws Exception
	{
		String sqlStatement = "select presentation from maxpresentation where app = ?";

		Element ret = null;
		java.sql.PreparedStatement st = null;

		try
		{
			st = con.prepareStatement(sqlStatement);
			st.setString(1, app.toUpperCase());
			java.sql.ResultSet rs = st.executeQuery();

			if (rs.next())
			{
				Clob mxPresentation = rs.getClob("PRESENTATION");
				String clobString = MXFormat.clobToString(mxPresentation);

				InputSource source = new InputSource(new StringReader(clobString));

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				// do not resolve external entities from the stored XML
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				Document d = dbf.newDocumentBuilder().parse(source);
				ret = d.getDocumentElement();
			}

		}

		catch (Throwable t)
		{
			throw new Exception("Error:   Failed to load application: " + app, t);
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
	 * The listing statement stays open while loadApplicationDocument prepares and closes one
	 * statement per app on the same connection. Any failure stops the export, and the message
	 * names the app being processed, or null if the listing query itself failed.
	 */
	public void exportApps() throws Exception
	{
		String sqlStatement = "select app from maxpresentation";
		java.sql.Statement st = null;
		String app = null;

		try
		{
			// The root element opened here is closed after the loop.
			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<presentationset id=\"presentationset\">");

			st = con.createStatement();
			java.sql.ResultSet rs = st.executeQuery(sqlStatement);

			while (rs.next())
			{
				app = rs.getString("app");
				System.out.println("\t" + app + "...");

				Element e = loadApplicationDocument(app);
				// Level 1 indents each presentation one step under the root element.
				getFormattedElement(sb, 1, e);
			}

			sb.append("</presentationset>");

			// The file is opened only after every app is appended, so a failure leaves any earlier
			// presentationset.xml unchanged.
			PrintStream ps = new PrintStream(new File("presentationset.xml"), "UTF-8");
			ps.print(sb);
			ps.flush();
			ps.close();
		}

		catch (Throwable t)
		{
			throw new Exception("Error:   Failed to load application: " + app, t);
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

		System.out.println();
	}

	public static void main(String[] argv)
	{
		String propertiesFilename = DEFAULT_PROPERTIES_FILENAME;

		System.out.println("\nMAXIMO (MXES) Screen Upgrade - Presentation Export Utility - v1.0");
		System.out.println("For use with Java JDK 1.3 or higher.\n");

		for (int i = 0; i < argv.length; i++)
		{
			char cmd = argv[i].substring(0, 2).toLowerCase().charAt(1);
			String param = argv[i].substring(2);

			switch (cmd)
			{
			case 'p': // properties filename
				propertiesFilename = param;
				break;
			default: // program usage
				System.out.println("Usage:  -p Property File (applications\\maximo\\properties\\maximo.properties)");
				System.exit(0);
				break;
			}
		}

		try
		{
			// The connection is attached below through setConnection, before exportApps runs.
			MXExportPresentationSet exportSet = new MXExportPresentationSet();

			FileInputStream fis = new FileInputStream(propertiesFilename);
			Properties properties = MXProperties.loadProperties(fis, false);

			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");

			Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();

			DriverManager.registerDriver(driver);
			Connection con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
			exportSet.setConnection(con);
			exportSet.exportApps();
			// Commit and close run only after a successful export.
			con.commit();
			con.close();
		}

		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

}
