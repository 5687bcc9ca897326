/*
 * Grants the VIEWRPTPR option of the REPORT application to each maxgroup group that already holds
 * READ on REPORT, by inserting applicationauth rows with ids from applicationauthseq. A single
 * INSERT ... SELECT using sequence .nextval syntax is the default. For the dbMSS database kind,
 * the matching groups are read first, and one INSERT ... VALUES per group is reformatted by
 * CommonShell.reformatForSqlsvr and run as a batch. For dbDB2, the single statement is reformatted
 * by CommonShell.reformatForDB2, and for any other kind it runs as written.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7114_22 extends AutoUpgradeTemplate implements UpgConstants
{

    public V7114_22(Connection connection)
        throws Exception
    {
        super(connection);
    }

    public V7114_22(Connection connection, PrintStream out)
        throws Exception
    {
        super(connection, out);
    }

    public V7114_22(Connection connection, HashMap commandLine, PrintStream out)
        throws Exception
    {
        super(connection, commandLine, out);
    }

    protected void init()
        throws Exception
    {
        scriptFileName = "V7114_22";
    }

    protected void process()
        throws Exception
    {

		Statement st = null;
		try
		{

			st = con.createStatement();

			// This default is replaced by the group query on the dbMSS path; on the other paths it
			// is the statement executed.
			String sql = "insert into applicationauth (app, optionname, groupname,applicationauthid) select 'REPORT','VIEWRPTPR',groupname, applicationauthseq.nextval from maxgroup where exists (select * from applicationauth where applicationauth.groupname = maxgroup.groupname and applicationauth.optionname = 'READ' and applicationauth.app = 'REPORT')";

			if (util.dbIn == dbMSS)
			{
				ArrayList list = new ArrayList();

				// The group names are collected before any insert runs, and executeSql(list) is
				// only called after the result set has been fully read.
				sql = "select groupname from maxgroup where exists (select * from applicationauth where applicationauth.groupname = maxgroup.groupname and applicationauth.optionname = 'READ' and applicationauth.app = 'REPORT')";
				ResultSet rs = st.executeQuery(sql);
				while (rs.next())
				{
					String groupname = rs.getString(1);
					// Example: for group "ADMIN" this builds values ('REPORT', 'VIEWRPTPR',
					// 'ADMIN', applicationauthseq.nextval), which reformatForSqlsvr then converts.
					sql = "insert into applicationauth (app, optionname, groupname,applicationauthid)  values ('REPORT', 'VIEWRPTPR', '" + groupname + "',applicationauthseq.nextval)";
					sql = CommonShell.reformatForSqlsvr(con, sql);
					list.add(sql);
				}

				executeSql(list);

			}
			else if (util.dbIn == dbDB2)
			{
				sql = CommonShell.reformatForDB2(con, sql);
				executeSql(sql);
			}
			else
			{
				executeSql(sql);
			}

		}
		catch (Exception ex)
		{
			// The exception is rethrown unchanged; the finally block still closes the statement.
			throw ex;
		}
		finally
		{
			if (st != null)
			{
				st.close();
				st = null;
			}
		}
	}
    
    /**
     * Standalone entry point that connects and runs the script.
     */
    public static void main(String argv[])
    {   
		// Standalone entry point identical in shape to the other scripts: -x arguments become map
		// entries, a missing -t is added as "", and the database settings come from a properties
		// file two directories above the working directory.
		HashMap params = new HashMap();
		try
		{
			// The first params are flags and their associated values
			// params passed on the command prompt are
			 // in the form -xXXXXX
			 for (int i = 0; i < argv.length; i++)	{
				 String paramName = argv[i].substring(0,2); // -t, -l, -c
				 String paramValue = argv[i].substring(2);   // associated to the -
				 if (paramValue == null || paramValue.length() <=0)
					 paramValue = "";
				 params.put(paramName, paramValue);
			 }

			 if (! params.containsKey("-t"))
				 params.put("-t", "");

			// Create a connection to the database
			InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" 
					+ File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");
			Properties properties = MXProperties.loadProperties(in, false);
		       String url = properties.getProperty("mxe.db.url", "");
		       String user = properties.getProperty("mxe.db.user", "maximo");     
		       String password = properties.getProperty("mxe.db.password", "maximo");
		       Driver dbDrv = null;
		       dbDrv = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		       DriverManager.registerDriver(dbDrv);

		       Connection con = null;
		       con = DriverManager.getConnection(url, user, password);
		       con.setAutoCommit(false);

			// The script is built with a null output stream, and the process then exits with
			// status 0 even if an exception was printed.
			V7114_22 obj = new V7114_22(con, params, null);
	    }

	    catch(Exception e)
	    {
		    e.printStackTrace();
	    }	    
		System.exit(0);
    }

}
