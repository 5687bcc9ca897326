package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 *
 * <b>SetAdminMode</b> is used to set the <i>adminmode</i> property.
 *  Usage : SetAdminMode -m<mode> -n<numsessions>
 */
public class SetAdminMode
{
	Connection con = null;
	/**
	 * SQL Server concatenates strings with "+", while other databases use "||". This choice is
	 * used in the reloadcache updates.
	 */
	String concatChar = "||";
	String mode = null;
	String numSessions = null;

	/**
	 * Class Constructor.
	 * <p>
	 * @param modeParam adminmode : ON , OFF . null leaves the current mode there
	 * @param sessionsParam number of sessions who can be logged in
	 * while adminmode is ON
	 * @exception java.lang.Exception, "Mode parameter not valid"
	 */
	public SetAdminMode(String modeParam, String sessionsParam) throws Exception
	{
		Properties properties =getProperties ();

		//load the database driver

		Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver",
						"sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		DriverManager.registerDriver(driver);

		con = DBConnect.getConnection(
			properties.getProperty("mxe.db.url"),
			properties.getProperty("mxe.db.user"),
			properties.getProperty("mxe.db.password"),
					properties.getProperty("mxe.db.schemaowner", "MAXIMO")

		);
		String dbVendor = con.getMetaData().getDatabaseProductName().toUpperCase();


		if (dbVendor.indexOf("MICROSOFT") >= 0)
        {
			concatChar = "+";				// use the MS SQLServer concat symbol + if needed
		}
		else
        {
			concatChar = "||";
		}
		mode = modeParam;
		numSessions = sessionsParam;
		//validate the mode passed in
		if (mode!= null && !mode.equals("") && !mode.equalsIgnoreCase("ON") && !mode.equalsIgnoreCase("OFF")) {
			throw new Exception("Mode parameter not valid");
		}else if (mode!=null){
			mode = mode.toUpperCase();
		}
		//validate the sessions passed in
		if (numSessions!= null && !numSessions.equals("")) {
			try {
				new Integer(numSessions).intValue ();
			}catch (Exception e) {
				throw new Exception("NumSessions parameter not valid");
			}
		}
		// The session count is written before the mode, so a mode change is always applied after
		// the new limit is stored.
		setNumSessions ();
		setMode ();
		System.out.println("Done");
	}

	private void setNumSessions()
	throws Exception
	{
		//If no number passed in, don't do anything
		if (numSessions == null || numSessions.equals(""))
		{
			return;
		}

		//Set the value of the maxprop record with the new number
		int numTest = (new Integer(numSessions)).intValue();
		Statement s = null;
		String sql = null;
		String sql2 = null;
		try
		{
			s = con.createStatement();
			s.execute("update maxpropvalue set propvalue = " + numTest + " where propname = 'mxe.adminmode.numsessions'");
			// The new count is committed on its own, before the sessions are notified.
			con.commit();
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
			s = null;
		}

		//Unless the mode is being turned OFF, inform all of the system sessions
		//that the number of sessions has changed.
		
		if (mode==null || !mode.equals("OFF"))
		{
			// Two updates are needed. One appends to an existing reloadcache value, and the other
			// sets it where the value is null, because appending to null would not give the
			// intended text.
			sql = "update maxsession set reloadcache = reloadcache "
					+ concatChar + " ',MAXPROP(mxe.adminmode.numsessions)' where issystem = 1 and reloadcache is not null";
			sql2 = "update maxsession set reloadcache =  'MAXPROP(mxe.adminmode.numsessions)' where issystem = 1 and reloadcache is null";
			try
			{
				s = con.createStatement();
				s.execute (sql);
				s.execute(sql2);
				con.commit();
			}
			finally
			{
				if (s != null)
				{
					s.close();
				}
			}
		}
	}

	private void setMode()
	throws Exception
	{
		//If no mode passed in, don't do anything
		if (mode == null || mode.equals(""))
		{
			return;
		}

		Statement s = null;
		String sql = null;
		String sql2 = null;
		mode = mode.toUpperCase ();

		//Append the ADMINMODE value to the reloadcache of the system sessions,
		//or set it where reloadcache is empty.
		sql = "update maxsession set reloadcache = reloadcache "
			+ concatChar + " ',ADMINMODE(" + mode + ")' where issystem = 1 and reloadcache is not null";
		sql2 = "update maxsession set reloadcache =  'ADMINMODE(" + mode + ")' where issystem = 1 and reloadcache is null";
		try
		{
			s = con.createStatement();
			s.execute(sql);
			s.execute(sql2);
			con.commit();
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
		}
	}

	private Properties getProperties()
	throws Exception
	{
		String propfile = "maximo.properties";
		String propdir = null;

		//Get the properties dir
		URL u = this.getClass().getResource("/" + propfile);
		if (u != null)
		{
			propdir = u.getPath();
		}
		if (propdir != null)
		{
			// The file name and the character just before it are cut off. For example,
			// "/a/b/maximo.properties" gives "/a/b".
			int ind = propdir.lastIndexOf(propfile);
			if (ind > 0)
			{
				propdir = propdir.substring(0, ind - 1);
			}
		}


		// Get file with properties

		FileInputStream fis = new FileInputStream(propdir + File.separator + propfile);
		Properties properties = MXProperties.loadProperties(fis, false);

		return properties;

	}





	/**
	* main - creates the SetAdminMode which applies the settings.
	*/
	public static void main (String [] argv)
    {
		String mode = null;
		String numSessions = null;

		//Process command line arguments
		for (int i = 0; i < argv.length; i++)
		{
			// Each argument is a two-character flag followed by its value, with no space between
			// them, for example "-mON".
			String paramName = argv [i].substring (0, 2);
			String paramValue = argv [i].substring (2);

            if (paramValue == null || paramValue.length () <= 0)
            {
				paramValue = "";
			}

			// An empty value or an unknown flag prints the usage and exits with status 0.
			if (paramName.equalsIgnoreCase("-h") ||  paramName.equalsIgnoreCase("-help")|| paramValue.equals("") ||
				(!paramName.equals("-m") && !paramName.equals("-n")))
			{
				 System.out.println ("Usage : -m<mode> -n<numsessions> \n");
				 System.out.println ("Also see javadocs.");
				 System.exit(0);
			}

			if (paramName.equals ("-m"))
            {
				mode = paramValue;
			}
			else if (paramName.equals ("-n"))
            {
				numSessions = paramValue;
			}
		}

		try
		{
			new SetAdminMode(mode, numSessions);
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
		// The exit status is always 0, even when applying the settings failed.
		System.exit(0);
	}

}
