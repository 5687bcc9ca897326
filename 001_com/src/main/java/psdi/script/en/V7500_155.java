/*
 * Copies every GLAUTH row of org X to each organization, then deletes the org X rows and commits.
 * The insert form depends on the input database. Oracle and DB2 copy all rows for an organization
 * in one insert-select using the glauthseq sequence. SQL Server inserts row by row, with ids
 * counted up from the table's current maximum, and keeps maxsequence in step. main runs the script
 * standalone from maximo.properties.
 */
package psdi.script.en;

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

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

/*
 * This script copies the glaccount authorization records of org X in the GLAUTH table to every organization,
 * then deletes the records of org X.
 */
public class V7500_155 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7500_155(Connection con) throws Exception
	{
		super(con);
	}

	public V7500_155(Connection con, PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7500_155(java.sql.Connection con, java.util.HashMap parameters, PrintStream out) throws Exception
	{
		super(con, parameters, out);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7500_155";
	}

	protected void process() throws Exception
	{
		
		// Get max id from GLAUTH
		int nextval = 0;
		Statement st10 = con.createStatement();
		ResultSet rs10 = null;
		String sql = "";
		try
		{
			// The maximum id is read only for SQL Server; for Oracle and DB2 nextval stays unused,
			// and a failed query leaves it 0.
			if (util.dbIn == dbMSS) // SQL Server
			{
				sql = "select max(glauthid) from glauth";
				rs10 = st10.executeQuery(sql);
				if (rs10.next())
				{
					nextval = rs10.getInt(1);
				}
			}
		}
		catch (Exception e)
		{
			nextval = 0;
		}
		finally
		{
			if (st10 != null)
				st10.close();
		}

		// next id to use for the SQL Server inserts
		nextval++;
		
		// nextval now holds the first id above the current maximum, so a maximum of 40 makes the
		// first SQL Server insert use 41.
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery("select orgid from organization");
		String orgId = "";
		sql = "";

		while (rs.next())
		{
			// Get the individual org ID from the result set
			orgId = rs.getString(1);
			
			if (util.dbIn == dbOra) // Oracle
			{
				sql = "insert into glauth (groupname, glaccountfield, glauthid, orgid) select groupname, glaccountfield, glauthseq.nextval, '" + orgId + "' from glauth where orgid = 'X'";
				executeSql(sql);
				executeSql("commit");
			}
			else if (util.dbIn == dbMSS) // SQL Server
			{
				Statement s11 = con.createStatement();
				// The X rows are read again for each organization, so each organization gets its
				// own full set of copies.
				ResultSet rs11 = s11.executeQuery("select groupname, glaccountfield from glauth where orgid = 'X'"); 
				String groupName = "";
				String glAccountField = "";
				
				while (rs11.next())
				{
					groupName = rs11.getString(1);
					glAccountField = rs11.getString(2);
					
					sql = "insert into glauth (groupname, glaccountfield, glauthid, orgid) values (" + 
							"'" + groupName + "', '" + glAccountField + "', " + nextval + ", '" + orgId + "')";
					executeSql(sql);
					executeSql("commit");
					
					nextval++;
					
					// After inserting id 41, nextval becomes 42 and maxreserved is set to 42,
					// keeping GLAUTHSEQ's reserved value at the next unused id.
					sql = "update maxsequence set maxreserved = " + nextval + " where sequencename = 'GLAUTHSEQ'";
					executeSql(sql);
					executeSql("commit");
					
				}
			}
			else if (util.dbIn == dbDB2) // DB2
			{
				sql = "insert into glauth (groupname, glaccountfield, glauthid, orgid) select groupname, glaccountfield, nextval for glauthseq, '" + orgId + "' from glauth where orgid = 'X'";
				executeSql(sql);
				executeSql("commit");
			}
		}
		
		// Finally, delete the original records for org X
		sql = "delete from glauth where orgid='X'";
		// Runs only after every organization has been copied, since each copy reads the org X
		// rows; an input database other than Oracle, SQL Server or DB2 gets no copies but still
		// loses these rows.
		executeSql(sql);
		executeSql("commit");
	}

	public static void main(String[] argv)
	{
		HashMap params = new HashMap();
		try
		{
			for (int i = 0; i < argv.length; i++)
			{
				// Each argument is a two-character flag and its value; "-t" is added with an empty
				// value when not given.
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0)
				{
					paramValue = "";
				}
				params.put(paramName, paramValue);
			}
			// to make the runScript interface to sync
			if (!params.containsKey("-t"))
			{
				params.put("-t", "");
			}

			InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties"
					+ File.separator + "maximo.properties");
			Properties properties = MXProperties.loadProperties(in, false);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");
			Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			Connection con = DriverManager.getConnection(url, user, password);
			con.setAutoCommit(false);
			new V7500_155(con, params, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The exit status is 0 even when an exception was printed above.
		System.exit(0);

	}
}
