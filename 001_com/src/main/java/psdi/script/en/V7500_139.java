/*
 * Sets the parent of the maximo.sql.crontaskmgr logger row in maxlogger to the id of the
 * maximo.sql logger row, then commits. process looks that id up first and then runs one update
 * built from it. main lets the script be launched on its own, with a connection opened from
 * maximo.properties.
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

//This script includes a parent relation of crontasks package to the maximo.sql parent tree 
//in the maxlogger table so that the crontaskmgr logger is associated with the maximo.sql logger.
public class V7500_139 extends AutoUpgradeTemplate implements UpgConstants
{

	public V7500_139(Connection con) throws Exception
	{
		super(con);
	}

	public V7500_139(Connection con, PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7500_139(java.sql.Connection con, java.util.HashMap parameters, PrintStream out) throws Exception
	{
		super(con, parameters, out);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7500_139";
	}

	protected void process() throws Exception
	{
		int maxloggerid = 0;
		Statement stmt = con.createStatement();
		ResultSet rsLoggId = null;
		String sql = "";
		try
		{
			// Only the first matching row is read; if none matches or the query fails, maxloggerid
			// stays or is reset to 0, and the update below still runs with parent id 0.
			rsLoggId = stmt.executeQuery("select maxloggerid from maxlogger where logkey = 'log4j.logger.maximo.sql'");
			if (rsLoggId.next())
			{
				maxloggerid = rsLoggId.getInt(1);
			}		
		}
		catch (Exception e)
		{
			maxloggerid = 0;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}

		// Update crontasks package tree relation against maximo.sql package
		sql = "update maxlogger set parentloggerid = " + maxloggerid + " where logkey = 'log4j.logger.maximo.sql.crontaskmgr'";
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
				// Each argument is a two-character flag followed directly by its value, so "-tabc"
				// maps "-t" to "abc"; an argument shorter than two characters throws and drops to
				// the catch below.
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

			// The path is relative to the working directory, two levels up; the database url,
			// user, password and driver class come from this file, with the defaults given here
			// when a key is absent.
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
			new V7500_139(con, params, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached after success or after a printed exception, so the exit status is 0 either way.
		System.exit(0);
	}
}
