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

public class V7110_789 extends AutoUpgradeTemplate implements UpgConstants
{
	/**
	 * Constructor for V7110_789
	 * 
	 * @param c
	 *            Connection
	 * @exception java.lang.Exception
	 *                exception thrown if an error or problem occurs
	 */
	public V7110_789(Connection c) throws Exception
	{
		super(c);
	}

	/**
	 * Constructor for V7110_789
	 * 
	 * @param con
	 *            Connection
	 * @param printstream
	 *            java.io.PrintStream
	 * @exception java.lang.Exception
	 *                exception thrown if an error or problem occurs
	 */
	public V7110_789(Connection con, PrintStream printstream) throws Exception
	{
		super(con, printstream);
	}

	/**
	 * Constructor for V7110_789
	 * 
	 * @param con
	 *            Connection
	 * @param optionsMap
	 *            java.util.HashMap
	 * @param printstream
	 *            java.io.PrintStream
	 * @exception java.lang.Exception
	 *                exception thrown if an error or problem occurs
	 */
	public V7110_789(Connection con, HashMap optionsMap, PrintStream printstream) throws Exception
	{
		super(con, optionsMap, printstream);
	}

	/**
	 * init
	 * 
	 * @exception java.lang.Exception
	 *                exception thrown if an error or problem occurs
	 */
	public void init() throws Exception
	{
		/**
		 * set the file name that the messages are to be logged to
		 */
		scriptFileName = "V7110_789";
	}

	/**
	 * Gives every maxmenu row a usable keyvalue in three passes, null keys first, then duplicate
	 * groups, then blank keys, and commits once at the end.
	 */
	protected void process() throws Exception
	{
		java.sql.Statement s = null;
		java.sql.ResultSet rs = null;
		java.sql.Statement sdup = null;
		java.sql.ResultSet rsdup = null;
		try
		{
			//get keyvalue null values of maxmenu table to make them unique
			s = con.createStatement();
			
			rs = s.executeQuery("select menutype,moduleapp,position,subposition,elementtype from maxmenu where keyvalue is null");
			while(rs.next())
			{
				String type = rs.getString(1);
				String app = rs.getString(2);
				// getInt returns 0 when the column is SQL NULL, so a missing position or
				// subposition becomes 0 in the new key.
				int pos = rs.getInt(3);
				int subPos = rs.getInt(4);
				
				String elementType = rs.getString(5);
				
					//update their keyvalue as M + position + _ + subposition
				    
				    String keyVal = "M" + pos + "_" + subPos;
				   
					//performing the update to maxmenu
					String updsql = "update maxmenu set keyvalue='"+keyVal+"' where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and position="+pos+" and subposition="+subPos+"";
					// The underscore keeps the key unique: position 3 and subposition 10 give "M3_10",
					// position 31 and subposition 0 "M31_0". The update matches on the same columns
					// the row was read with.
					executeSql(updsql);
			}
			
		//validate records which are duplicating with the same keyvalue
		sdup = con.createStatement();
		// This runs after the null pass, so rows given new keys above are counted in these groups
		// too.
		rsdup = s.executeQuery("select menutype,moduleapp,elementtype,keyvalue from maxmenu group by menutype,moduleapp,elementtype,keyvalue having count(*) > 1");
		while(rsdup.next())
		{
			String type = rsdup.getString(1);
			String app = rsdup.getString(2);
			String elementType = rsdup.getString(3);
			String keyvalue = rsdup.getString(4);
			
			// Groups whose elementtype is null are left as they are: neither deleted nor rekeyed.
			if(elementType != null){
			//if elementtype is APP, OPTION or MODULE then delete those records except one row 
			if(elementType.equalsIgnoreCase("APP") || elementType.equalsIgnoreCase("OPTION") || elementType.equalsIgnoreCase("MODULE")){
				//delete the duplicate entries
				deleteMaxMenu(type,app,elementType,keyvalue);
			}
			else
			{//if elementtype is not APP,OPTION,MODULE then update their keyvalue as M + position + _ + subposition
				// Any other element type keeps all its rows, and each row is rekeyed from its own
				// position and subposition.
				updateMaxMenu(type,app,elementType,keyvalue);
			    }
			}
		}
		//apply the update logic to make blank keyvalues unique
		updateEmptyKeyVal();
		// main turns auto-commit off, so nothing above is kept until this commit. Every pass lands
		// in this one transaction.
		executeSql("commit");
		}
		finally
		{
			if(rs!=null)
				rs.close();
			if(s!=null)
				s.close();
			if(rsdup!=null)
				rsdup.close();
			if(sdup!=null)
				sdup.close();
		}
		
	}
	
	//deletemaxmenu method
	public void deleteMaxMenu(String type , String app,String elementType , String keyvalue)throws Exception{
		Statement supd = null;
		ResultSet rsupd = null;
		try{
			supd = con.createStatement();
			rsupd = supd.executeQuery("select position,subposition from maxmenu where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and keyvalue='"+keyvalue+"'");
			int count = 0;
			String kept = null;
			while(rsupd.next()){
				count++;
				if(count==1)
					kept = rsupd.getInt(1) + "," + rsupd.getInt(2);
				// The first row the query returns is kept and later ones are deleted. There is no
				// ORDER BY, so which row survives depends on the database's row order.
				if(count>1){
				int posupd = rsupd.getInt(1);
				int subPosupd = rsupd.getInt(2);
				
				// Each delete is narrowed by position and subposition, so rows of the same group
				// at other positions are left alone. A row sharing the kept row's position and
				// subposition is not deleted, as that delete would remove the kept row too.
				String upd = "delete from maxmenu where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and keyvalue = '"+keyvalue+"' and position="+posupd+" and subposition="+subPosupd+"" ;
				if(!kept.equals(posupd + "," + subPosupd))
					executeSql(upd);}	
			}
		}
		finally
		{	
			if(rsupd!=null)
				rsupd.close();
			if(supd!=null)
				supd.close();
		}
			
	}
	
	//updatemaxmenu method
	public void updateMaxMenu(String type , String app ,String elementType, String keyvalue)throws Exception{
		Statement supd = null;
		ResultSet rsupd = null;
		try{
		supd = con.createStatement();
		rsupd = supd.executeQuery("select position,subposition from maxmenu where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and keyvalue='"+keyvalue+"'");
		while(rsupd.next()){
			int posupd = rsupd.getInt(1);
			int subPosupd = rsupd.getInt(2);
			//update the keyvalue of each record as M+pos+_+subpos;
			String keyVal = "M" + posupd + "_" + subPosupd;
			//performing the update to maxmenu
			String updsql = "update maxmenu set keyvalue='"+keyVal+"' where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and position="+posupd+" and subposition="+subPosupd+"";
			executeSql(updsql);			
			}
		}
		finally
		{
			if(rsupd!=null)
				rsupd.close();
			if(supd!=null)
				supd.close();
		}
	
	}
	
	//updateemptykeyval method
	public void updateEmptyKeyVal()throws Exception{
		Statement supd = null;
		ResultSet rsupd = null;
		try{
			supd = con.createStatement();
			// Blank keys are handled apart from null keys. On a database that stores '' as NULL,
			// those rows were already caught by the first pass, and this query finds none.
			rsupd = supd.executeQuery("select menutype,moduleapp,position,subposition,elementtype from maxmenu where keyvalue =''");
			while(rsupd.next()){
				//get the values of the columns for which keyvalue is blank
				String type = rsupd.getString(1);
				String app = rsupd.getString(2);
				int pos = rsupd.getInt(3);
				int subPos = rsupd.getInt(4);
				
				String elementType = rsupd.getString(5);
				
				//and update their keyvalue as M + position + _ + subposition
				    String keyVal = "M" + pos + "_" + subPos;
				   
					//performing the update to maxmenu
					String updsql = "update maxmenu set keyvalue='"+keyVal+"' where moduleapp='"+app+"' and menutype='"+type+"' and elementtype = '"+elementType+"' and position="+pos+" and subposition="+subPos+"";
					executeSql(updsql);
			}
			
			
		}
		finally
		{
			if(rsupd!=null)
				rsupd.close();
			if(supd!=null)
				supd.close();
		}
	
	}
	
	public static void main(String[] args)
	{
		Connection con = null;
		Driver driver = null;
		HashMap optionsMap = new HashMap();
		try
		{
			/**
			 * the following is an example of how command line arguments get turned into a Map to be passes as the second argument to the constructor above.
			 */
			for(int i = 0; i < args.length; i++)
			{
				// Each argument is split after its first two characters, so "-tMAXMENU" gives key
				// "-t" and value "MAXMENU". An argument shorter than two characters throws here.
				String k = args[i].substring(0, 2);
				String v = args[i].substring(2);
				// substring never returns null. This only maps an empty remainder to an empty
				// string.
				if(v == null || v.length() <= 0)
					v = "";
				optionsMap.put(k, v);// put this into the map
			}
			// A missing -t option is stored as an empty value, so later lookups always find the
			// key.
			if(!optionsMap.containsKey("-t"))// don't care which table
				optionsMap.put("-t", "");

			/**
			 * the following is needed to connect to the database...the driver, user id and password are loaded from maximo.properties.
			 */

			FileInputStream fi = null;
			// The path is relative to the working directory, so the program must be started two
			// levels below the folder that holds applications.
			fi = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");

			Properties dbProperties = MXProperties.loadProperties(fi, false);

			String strDB = dbProperties.getProperty("mxe.db.url", "");
			String strUser = dbProperties.getProperty("mxe.db.user", "maximo");
			String strPassword = dbProperties.getProperty("mxe.db.password", "maximo");
			// When no driver is configured, the JDBC-ODBC bridge class name is used.
			String strClassName = dbProperties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver");

			driver = (Driver) Class.forName(strClassName).newInstance();
			DriverManager.registerDriver(driver);
			con = DriverManager.getConnection(strDB, strUser, strPassword);

			// the following statement turns off auto-commit on the connection. If you don't turn it off, each statement is auto-commited as soon as it is executed.
			con.setAutoCommit(false);
			// No print stream is passed, so the constructor receives null for it.
			new V7110_789(con, optionsMap, null);
		}//end try
		catch(Exception e)
		{
			e.printStackTrace();
		}//end catch
		// The exit status is 0 even when an exception was printed above.
		System.exit(0);
	}//end main

}
