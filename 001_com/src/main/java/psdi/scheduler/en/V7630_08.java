/*
 * Puts a CGRPASSIGN application entry into the SETUP module menu when a maxmenu query finds none,
 * so repeated runs do not add a second row. process runs the inherited process step only in that
 * case, then places the entry at a position from the inherited helper and a subposition looked up
 * under that position. main lets the script run from the command line by mapping arguments to
 * parameters, reading connection settings from a properties file and handing an open connection to
 * the three-argument constructor.
 */
package psdi.scheduler.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7630_08 extends AutoUpgradeTemplate
{
	public V7630_08(Connection con) throws Exception {
		super(con);
	}    
    
	public V7630_08(Connection con, PrintStream printstream) throws Exception {
        super(con, printstream);
    }
 
	public V7630_08(Connection con, HashMap params, PrintStream ps) throws Exception {
        super(con, params, ps);
    }

	protected void init() throws Exception {	
		scriptFileName = "V7630_08";
    }
	
	protected void process() throws Exception {
		String max = "select keyvalue from maxmenu where moduleapp='SETUP' and keyvalue='CGRPASSIGN'";
		Statement st = null;
		try {
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);

			//check to see if menu commands have been added to the database
			//if the menu commands already exist, skip adding them
			if (!rs.next()) {
				super.process();
			
			    //Setup App Menu Items
				String nextAvailablePosition =
					menuGetNextPosition("MODULE", "SETUP", "10044");
				// Needs the position returned above, so it must come after that call.
				String nextAvailableSubPosition =
					menuGetNextSubposition(
							"MODULE",
							"SETUP",
						nextAvailablePosition,
						"61");
				menuAddRow(
					"MODULE",
					"SETUP",
					"APP",
					"CGRPASSIGN",
					nextAvailablePosition,
					nextAvailableSubPosition,
					null);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (st != null)
				st.close();
		}
		
	}
	
 
	public static void main(String argv[])
	{
		HashMap params = new HashMap();
		try {
			for (int i = 0; i < argv.length; i++) {
				// Arguments are split after two characters: "-tabc" becomes key "-t" with value
				// "abc".
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0) {
					paramValue = "";
				}
				params.put(paramName, paramValue);
			}
			
			// A "-t" key is always present afterwards, with an empty value when none was passed.
			if(!params.containsKey("-t")) {
				params.put("-t", "");
			}
			
			String maximoFile = ".." + File.separator + ".."
			+ File.separator + "applications" + File.separator
			+ "maximo" + File.separator + "properties"
			 + File.separator + "maximo.properties";
			
			InputStream is = new FileInputStream(maximoFile);
			Properties maxinst = MXProperties.loadProperties(is, false);
			
			String url = maxinst.getProperty("mxe.db.url", "");
			String user = maxinst.getProperty("mxe.db.user", "maximo");
			String password = maxinst.getProperty("mxe.db.password", "maximo");			
			String driverName = maxinst.getProperty("mxe.db.driver",
			"sun.jdbc.odbc.JdbcOdbcDriver");
			
			// The driver named in the properties is loaded by class name, instantiated and
			// registered before the connection is opened.
			Driver drv = (Driver) Class.forName(driverName).newInstance();
			DriverManager.registerDriver(drv);
	    	Connection con = DriverManager.getConnection(url, user, password);
	    
	    	// Only the constructor is called here; no method is invoked on the instance
	    	// afterwards.
	    	new V7630_08(con, params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
