/*
 * Loads an XML file whose root holds one element per application and writes each element,
 * re-serialized under an XML declaration, into the presentation table keyed by the upper-cased
 * application name. main builds the database connection from a properties file and passes it and
 * the input file to an instance. importApps then parses the file and calls importApp for each
 * element, which inserts a new row or updates an existing one. The connection and stream must be
 * set before importApps runs, and only main commits.
 */
package psdi.webclient.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sql.CLOB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.tools.MaxSequence;
import psdi.util.DBConnect;
import psdi.util.MXProperties;

public class MXImportPresentationSet extends MXUpgradeUtility {
	/**
	 * Table that importApp writes; setTableBame replaces it, and generateMaxSequenceKey picks its
	 * key strategy by whether this is maxpresentation.
	 */
	private String tableName = "maxpresentation";
	/**
	 * Both statements bind the presentation text at 1 and the app at 2, so importApp binds those
	 * the same way for either; only the insert takes a third value, the id.
	 */
	private static final String INSERT_MAXPRESENTATION = "insert into {0} (presentation,app,maxpresentationid) values (?,?,?)";
	private static final String UPDATE_MAXPRESENTATION = "update {0} set presentation = ? where app = ?";

	public void setTableBame(String t) {
		tableName = t;
	}

	private Connection con = null;
	private static final String DEFAULT_TRANSACTION_FILENAME = "presentationset.xml";

	public void setConnection(Connection c) {
		con = c;
	}

	private InputStream transactionInputStream = null;

	public void setTransactionStream(String name) throws Exception {
		transactionInputStream = new FileInputStream(name);
	}

	private static final String DEFAULT_PROPERTIES_FILENAME = ".." + File.separator + ".." + File.separator + ".."
			+ File.separator + "applications" + File.separator + "maximo" + File.separator + "properties"
			+ File.separator + "maximo.properties";

	/**
	 * For maxpresentation the sequence helper supplies the key; for any other table it is one
	 * above the current maximum maxpresentationid. An empty table gives a null max, which getLong
	 * reads as 0, so its first key is 1. Any failure is rethrown as a plain Exception prefixed
	 * with MaxSequence Error.
	 */
	long generateMaxSequenceKey(Connection con, String tname, String fname) throws Exception {
		long keyValue = 0;
		try {
			if (tname.equalsIgnoreCase("maxpresentation"))
				return MaxSequence.generateKey(con, tname, fname);
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select max(maxpresentationid) from " + tname);
			while (rs.next()) {
				keyValue = rs.getLong(1);
				return keyValue + 1;
			}
		} catch (Throwable t) {
			throw new Exception("MaxSequence Error - " + t.getMessage());
		}
		return keyValue;

	}

	public void importApp(Element doc) throws Exception {
		String appName = doc.getAttribute("id");
		boolean newApp;

		// When the id attribute is empty the name attribute is used, so an element with neither is
		// stored under an empty app name.
		if (appName.equals(""))
			appName = doc.getAttribute("name");

		// Toolbox elements are never written.
		if (appName.equalsIgnoreCase("toolbox"))
			return;

		StringBuffer sb = new StringBuffer();
		getFormattedElement(sb, 0, doc);

		String presentationString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb;
		PreparedStatement st = null;
		PreparedStatement ps = null;
		Statement st2 = null;
		try {
			st = con.prepareStatement("select app from " + tableName + " where app= ?");
			st.setString(1, appName.toUpperCase());
			ResultSet rs = st.executeQuery();
			// A row already matching the upper-cased name selects the update; no match selects the
			// insert.
			newApp = !rs.next();

			ps = con.prepareStatement(MessageFormat.format(newApp ? INSERT_MAXPRESENTATION : UPDATE_MAXPRESENTATION,
					new Object[] { tableName }));
			String dbName = con.getMetaData().getDatabaseProductName();

			// SQL Server and DB2 take the text as a plain string; every other product goes down
			// the CLOB path, which needs a dummy_table row with a dummy_clob column.
			if (dbName.equalsIgnoreCase("Microsoft SQL Server") || dbName.startsWith("DB2"))
				ps.setString(1, presentationString);
			else {
				// Oracle: write the text into a locked CLOB locator and bind that
				st2 = con.createStatement();
				// Locking the row lets its CLOB be emptied and refilled before it is bound as the
				// first parameter.
				st2.execute("select dummy_clob from dummy_table for update");
				ResultSet rs2 = st2.getResultSet();
				rs2.next();
				Clob nrsClob = rs2.getClob(1);
				((CLOB) nrsClob).trim(0);
				((CLOB) nrsClob).putString(1, presentationString);
				ps.setClob(1, nrsClob);
			}
			ps.setString(2, appName.toUpperCase());
			if (newApp)
				ps.setLong(3, generateMaxSequenceKey(con, tableName, "MAXPRESENTATIONID"));

			ps.executeUpdate();

		} catch (Throwable t) {
			t.printStackTrace();
			throw new Exception("Error:   (" + appName + ") Unable to update MAXPRESENTATION - " + t.getCause());
		} finally {
			// Each close has its own try, so one failing close does not leave the other statements
			// open.
			try {
				if (st != null)
					st.close();
			} catch (Exception ex) {
			}
			try {
				if (st2 != null)
					st2.close();
			} catch (Exception ex) {
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception ex) {
			}
		}
	}

	public void importApps() throws Exception {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// External entities and DTDs are not loaded, so parsing reads only the given stream.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			Document transactions = dbf.newDocumentBuilder().parse(transactionInputStream);
			
			// Only Element children of the root are imported, so whitespace and comments between
			// them are skipped. The first failing application stops the loop.
			NodeList appList = transactions.getDocumentElement().getChildNodes();
			for (int x = 0; x < appList.getLength(); x++) {
				if (appList.item(x) instanceof Element)
					importApp((Element) appList.item(x));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public static void main(String argv[]) {
		String propertiesFilename = DEFAULT_PROPERTIES_FILENAME;
		String transactionFilename = DEFAULT_TRANSACTION_FILENAME;

		System.out.println("\nMAXIMO (MXES) Screen Upgrade - Presentation Export Utility - v1.0");
		System.out.println("For use with Java JDK 1.3 or higher.\n");

		// parse command line params
		for (int i = 0; i < argv.length; i++) {
			// Each argument is a dash, a letter and its value with no space, so -pmy.properties
			// sets the properties file to my.properties; any other letter prints usage and exits
			// with status 0.
			char cmd = argv[i].substring(0, 2).toLowerCase().charAt(1);
			String param = argv[i].substring(2);
			switch (cmd) {
			case 'p':
				propertiesFilename = param;
				break;
			case 'f':
				transactionFilename = param;
				break;
			default:
				System.out.println("Usage:  -p Property File (applications\\maximo\\properties\\maximo.properties)");
				System.out.println("        -f import filename (presentationset.xml)");
				System.exit(0);
				break;
			}
		}

		try {
			MXImportPresentationSet importSet = new MXImportPresentationSet();
			FileInputStream fis = new FileInputStream(propertiesFilename);

			Properties properties = MXProperties.loadProperties(fis, false);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");
			Driver driver = (Driver) Class.forName(
					properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);

			Connection con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner",
					"MAXIMO"));

			importSet.setConnection(con);
			importSet.setTransactionStream(transactionFilename);
			importSet.importApps();

			// Commits only after every application was imported; any failure skips commit and
			// close and just prints the trace.
			con.commit();
			con.close();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
