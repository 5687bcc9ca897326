/*
 * Exports every row of the maxlabels table into LABELS.xml in the working directory, nested as
 * labelset, then app, then label, then property elements. The constructor reads database settings
 * from a properties file, registers the configured JDBC driver, opens a connection, runs
 * loadApplicationLabels on it, then commits and closes. Grouping depends on the query's sort
 * order: the writer remembers the previous row's app and id and opens or closes elements only when
 * one of them changes, compared case-insensitively.
 */
package psdi.webclient.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Hashtable;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

public class MXExportLabels
{
	/**
	 * Used when no -p argument is given; the path is relative to the working directory and uses
	 * backslash separators.
	 */
	private static final String DEFAULT_PROPERTIES_FILENAME = "..\\..\\..\\applications\\maximo\\properties\\maximo.properties";

	public MXExportLabels(String propertiesFilename) throws Throwable
	{
		FileInputStream fis = new FileInputStream(propertiesFilename);
		java.util.Properties properties = MXProperties.loadProperties(fis, false);

		// Missing keys fall back to defaults: an empty URL and fixed user and password values.
		String url = properties.getProperty("mxe.db.url", "");
		String user = properties.getProperty("mxe.db.user", "maximo");
		String password = properties.getProperty("mxe.db.password", "maximo");

		// The driver class named by mxe.db.driver is created by reflection and registered before
		// DBConnect opens the connection.
		java.sql.Driver driver = (java.sql.Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();

		java.sql.DriverManager.registerDriver(driver);
		Connection con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));

		loadApplicationLabels(con);
		con.commit();
		con.close();
	}

	private void loadApplicationLabels(Connection con) throws Exception
	{
		final String DB_APP = "app";
		final String DB_ID = "id";
		final String DB_PROPERTY = "property";
		final String DB_VALUE = "value";

		@SuppressWarnings("unused")
		Hashtable<String, Hashtable<String, String>> h = new Hashtable<String, Hashtable<String, String>>();

		// The sort by app, then id, is what makes the grouping below work, because every row of
		// one label must arrive next to the others.
		String sqlStatement = "select " + DB_APP + "," + DB_ID + "," + DB_PROPERTY + "," + DB_VALUE + " from maxlabels order by " + DB_APP + "," + DB_ID + "," + DB_PROPERTY;

		System.out.println(sqlStatement);

		// open with try for efficient cleanup
		java.sql.Statement st = null;
		// The output file is created before the query runs, and any existing LABELS.xml is
		// truncated.
		PrintStream log = new PrintStream(new File("LABELS.xml"), "UTF-8");

		log.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		log.println("<labelset>");

		try
		{

			st = con.createStatement();
			java.sql.ResultSet rs = st.executeQuery(sqlStatement);

			// Empty strings mark that no app or label element is open yet.
			String currApp = "";
			String currID = "";

			while (rs.next())
			{
				String app = rs.getString(DB_APP);
				String id = rs.getString(DB_ID);
				String prop = rs.getString(DB_PROPERTY);
				String value = rs.getString(DB_VALUE);

				// Closes the previous label when either key changes, but not before the first row;
				// for rows (A,L1,p), (A,L1,q), (A,L2,p), L1 closes only when L2 arrives.
				if ((!currID.equalsIgnoreCase(id) || !currApp.equalsIgnoreCase(app)) && !currID.equals(""))
				{
					log.println("\t\t</label>");
				}

				// The label was already closed above, so the previous app closes after its last
				// label.
				if (!currApp.equalsIgnoreCase(app))
				{
					if (!currApp.equals(""))
					{
						log.println("\t</app>");
					}

					log.println("\t<app id=\"" + app + "\">");
				}

				// The same id under a new app still opens a new label, because labels are grouped
				// per app.
				if (!currID.equalsIgnoreCase(id) || !currApp.equalsIgnoreCase(app))
				{
					log.println("\t\t<label id=\"" + id + "\">");
				}

				log.println("\t\t\t<property id=\"" + prop + "\">" + MXUpgradeUtility.handleSpecialChars(value) + "</property>");

				currApp = app;
				currID = id;
			}

			// With an empty table neither tag is written, and the file holds only the root
			// element.
			if (!currID.equals(""))
			{
				log.println("\t\t</label>");
			}

			if (!currApp.equals(""))
			{
				log.println("\t</app>");
			}

		}

		catch (Throwable t)
		{
			// Any failure, including a bad row value, ends the export; the closing root tag and
			// the close below are then skipped.
			throw new Exception("Error:   Failed to load labels", t);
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

		log.println("</labelset>");
		log.flush();
		log.close();
	}

	public static void main(String[] argv)
	{
		String propertiesFilename = DEFAULT_PROPERTIES_FILENAME;

		System.out.println("\nMAXIMO (MXES) Screen Upgrade - Label Export Utility - v1.0");
		System.out.println("For use with Java JDK 1.3 or higher.\n");

		for (int i = 0; i < argv.length; i++)
		{
			// Each argument is a two-character switch with its value attached, so
			// "-pmy.properties" gives cmd 'p' and param "my.properties"; any other switch prints
			// usage and exits.
			char cmd = argv[i].substring(0, 2).toLowerCase().charAt(1);
			String param = argv[i].substring(2);

			switch (cmd)
			{
			case 'p': // properties filename
				propertiesFilename = param;
				break;
			default: // program usage
				System.out.println("Usage : -p Property File (applications\\maximo\\properties\\maximo.properties)");
				System.exit(0);
				break;
			}
		}

		try
		{
			@SuppressWarnings("unused")
			MXExportLabels exportLabels = new MXExportLabels(propertiesFilename);
		}

		catch (Throwable t)
		{
			// Failures are printed here and not rethrown.
			t.printStackTrace();
		}
	}

}
