/*
 * Scans every stored presentation, gives each mobilemessage element lacking a msgid a generated
 * one, and writes back only the documents it changed. patchMobileMessages drives the loop and
 * keeps the current row's app in the appName field. saveApplicationDocument uses that field as the
 * key for its update, or as the file name when the static DEBUG flag is on. main opens the
 * connection from a classpath properties file, runs the patch and commits once at the end.
 */
package psdi.webclient.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sql.CLOB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import psdi.util.DBConnect;
import psdi.util.MXFormat;
import psdi.util.MXProperties;

public class MXPatchMobile extends MXUpgradeUtility {

	private String appName = null;
	
	private static final String UPDATE_MAXPRESENTATION = "update maxpresentation set presentation = ? where app = ?"; 
	private static final String DEFAULT_PROPERTIES_FILENAME = "maximo.properties";
	
	public String sqlTerm = ";";
	public String commentFlag = "-- ";
	
	private Connection con = null;
    
    public void setConnection(Connection c) {
        con = c;
        try{
            String dbVendor = con.getMetaData().getDatabaseProductName().toUpperCase();
            // Any product name containing MICROSOFT switches the terminator to go; a metadata
            // failure is swallowed and keeps the semicolon.
            if(dbVendor.indexOf("MICROSOFT") >= 0)
                sqlTerm = "go";
        }catch(SQLException se) {
        	
        }
    }
    
	
	/**
	 * Static, so setDebug and the -debug switch affect every instance.
	 */
	private static boolean DEBUG =false;
	
	public void setDebug(boolean b) {
		DEBUG = b;
	}
	
	private void saveApplicationDocument( Element doc) throws Exception {
		StringBuffer sb = new StringBuffer();
		getFormattedElement(sb, 0, doc);
		
		String presentationString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb;
		
		// In debug mode the document goes to presentations/<app>.xml in the working directory as
		// UTF-8, and the database is left untouched.
		if(DEBUG) {
			String backupFolderName = "presentations";
			File folder = new File(backupFolderName);
			folder.mkdir();
			PrintStream f = new PrintStream(new FileOutputStream(backupFolderName + File.separator + appName.toLowerCase() + ".xml"), false, "UTF-8");
			f.print(presentationString);
			f.close();
			return;
		}
	
		
		Statement st = null;
		PreparedStatement ps = null;
		Statement st2 = null;
		try {
			st = con.createStatement();
			// Only an update is issued because the row was just read by patchMobileMessages; the
			// app is bound exactly as read, not upper-cased.
			ps = con.prepareStatement(	UPDATE_MAXPRESENTATION);
			String dbName = con.getMetaData().getDatabaseProductName();

			// SQL Server and DB2 take the text as a string; other products fill the locked CLOB
			// from dummy_table and bind that.
			if(dbName.equalsIgnoreCase("Microsoft SQL Server") || dbName.startsWith("DB2") )
				ps.setString(1, presentationString);
			else {
				// Oracle: write the text into a locked CLOB locator and bind that
				st2 = con.createStatement();
				st2.execute("select dummy_clob from dummy_table for update");
				ResultSet rs2 = st2.getResultSet(); 
				rs2.next();
				Clob nrsClob = rs2.getClob(1);
				((CLOB)nrsClob).trim(0);
				((CLOB)nrsClob).putString(1, presentationString);
				ps.setClob(1, nrsClob);
			}
			ps.setString(2, appName);
			ps.executeUpdate();
		
		} catch (Throwable t) {
			t.printStackTrace();
			throw new Exception("Error:   (" + appName + ") Unable to update MAXPRESENTATION - " +  t.getCause());
		}
		finally {
			try {if(st!=null) st.close(); } catch (Exception ex) {}
			try {if(st2!=null) st2.close(); } catch (Exception ex) {}
			try {if(ps!=null) ps.close(); } catch (Exception ex) {}
		}
	}
	
	public void patchMobileMessages() throws Exception {
		
		comment().info("Processing Screen Update Transactions");

		String sqlStatement = "select app,presentation from maxpresentation";
		Element doc = null;
		Statement st = null;
		appName = "";
		
		try {
			// The counter spans all rows, so generated ids do not restart for each application
			// within one run.
			int msgid = 1;
			st = con.createStatement();

			ResultSet rs = st.executeQuery(sqlStatement);
			while (rs.next()) {
				Clob mxPresentation = rs.getClob("PRESENTATION");
		
				appName = rs.getString("app");
		
				String clobString = MXFormat.clobToString(mxPresentation);
				
				// Each row's CLOB text is parsed afresh, with external entities and DTD loading
				// turned off.
				InputSource source = new InputSource (new StringReader(clobString));
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

				Document d = dbf.newDocumentBuilder().parse(source);
				doc = d.getDocumentElement();
				
				boolean modified = false;
				// Matches mobilemessage elements at any depth, in document order.
				NodeList messages = doc.getElementsByTagName("mobilemessage");
				
				// give every mobile message without an id a generated four-digit one
				for(int x=0; x< messages.getLength(); x++) {
					if(messages.item(x) instanceof Element) {
						Element e = (Element)messages.item(x);
						if(e.getAttribute("msgid").equals("")) {
							modified = true;
							// Adding 10000 and dropping the leading digit pads to four digits:
							// msgid 1 gives 10001, hence 0001 and BMXZY0001E; msgid 42 gives
							// BMXZY0042E.
							String msgString = Integer.toString(msgid+10000).substring(1,5);
							e.setAttribute("msgid", "BMXZY" + msgString + "E");
							msgid++;
						}
					}
				}
				
				// Unchanged documents are not rewritten.
				if(modified)
					saveApplicationDocument (doc);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			// The first failing row ends the whole run, and appName names the row that was being
			// processed.
			throw new Exception("Error:   Failed to load application: " + appName,t);
		}
		finally {
			try {if(st!=null) st.close(); } catch (Exception ex) {}
		}
		comment().info("Processing Complete.");
	}
	
	public static void main(String argv[]) {
		
		System.out.println("\nMAXIMO (MXES)Screen Upgrade - Update Utility - v1.0");
		System.out.println("For use with Java JDK 1.3 or higher.\n");
		String propertiesFilename = DEFAULT_PROPERTIES_FILENAME;
		
		for (int i = 0; i < argv.length; i++) {
			// -debug is checked before switch parsing, so it takes no value and may appear
			// anywhere.
			if (argv[i].equalsIgnoreCase("-debug")) {
				DEBUG = true;
				continue;
			}
		
			// Other arguments are a dash, a letter and its value; only p is known, and anything
			// else prints usage and exits with status 1.
			char cmd = argv[i].substring(0, 2).toLowerCase().charAt(1);
			String param = argv[i].substring(2);
			switch (cmd) {
			case 'p':
				propertiesFilename  = param;
				break;

			default:
				System.out.println("Usage : -p Property File (applications\\maximo\\properties\\maximo.properties) and it will look in the properties directory for the file you specify");
				System.out.println();
				System.exit(1);
				break;
			}
		}

		try {
			MXPatchMobile apply = new MXPatchMobile();
			
			// The properties file is loaded from the classpath root, not from a filesystem path.
			InputStream in = MXPatchMobile.class.getResourceAsStream("/" + propertiesFilename);
			
			Properties properties = MXProperties.loadProperties(in, true);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");
			String schemaowner = properties.getProperty("mxe.db.schemaowner", "MAXIMO");

			Driver driver = (Driver) Class.forName(
					properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			Connection con = DBConnect.getConnection(url, user, password, schemaowner);

			apply.setConnection(con);
			apply.patchMobileMessages();

			// Changes are committed once, after every row; a failure prints the trace and exits
			// with 1 without committing, and success exits with 0.
			con.commit();
			con.close();
			
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	
	

}
