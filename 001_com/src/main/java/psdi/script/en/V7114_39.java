/*
 * Rewrites the where clause of the DOCLINKS relationships whose parent is INCIDENT, PROBLEM or SR.
 * Each ticket or work-order subquery keyed on :origrecordid also gets a filter on
 * :origrecordclass, using class for tickets and woclass for work orders. Every matching
 * maxrelationship row is read, up to five exact subquery texts are searched for and replaced in
 * turn, and the clause is written back through a prepared UPDATE. Each update is echoed to out
 * with sqlTerm, and one commit follows the loop.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7114_39 extends AutoUpgradeTemplate implements UpgConstants
{

	public V7114_39(Connection connection) throws Exception
	{
		super(connection);
	}

	public V7114_39(Connection connection, PrintStream out) throws Exception
	{
		super(connection, out);
	}

	public V7114_39(Connection connection, HashMap commandLine, PrintStream out)throws Exception
	{
		super(connection, commandLine, out);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7114_39";
	}

	protected void process() throws Exception
	{
		Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        
        try
        {
            stmt = con.createStatement();
            // Columns are read by name, so the select * column order does not matter.
            rs = stmt.executeQuery("select * from maxrelationship where name = 'DOCLINKS' AND (parent = 'INCIDENT' or parent = 'PROBLEM' or parent = 'SR')");
            while (rs.next())
            {	
            	String whereClause = rs.getString("WHERECLAUSE");
            	String parent = rs.getString("PARENT");
            	
            	// A null or empty clause skips the rewriting but is still written back by the
            	// UPDATE below with the same value.
            	if(whereClause != null && (!whereClause.equals(""))){
            		int  index    = -1;     
            		String query  = "";
            		String remainString = "";
            		// Each search is an exact, case- and spacing-sensitive indexOf, and only its
            		// first occurrence is replaced. Example: "ownertable='SR' and ownerid in
            		// (select ticketuid from sr where ticketid=:origrecordid) or x" becomes "" + "
            		// ownertable='SR' ... and class=:origrecordclass) " + " or x". Because the new
            		// text no longer contains ":origrecordid)", a second run finds nothing to
            		// replace.
            		index = whereClause.indexOf("ownertable='SR' and ownerid in (select ticketuid from sr where ticketid=:origrecordid)");
            		if(index != -1){
            			query            =  whereClause.substring(0,index);
            			remainString     =  whereClause.substring(index+"ownertable='SR' and ownerid in (select ticketuid from sr where ticketid=:origrecordid)".length(), whereClause.length());
            			whereClause = query + "  ownertable='SR' and ownerid in (select ticketuid from sr where ticketid=:origrecordid and class=:origrecordclass) " + remainString;
            		}
            		index = whereClause.indexOf("ownertable='PROBLEM' and ownerid in (select ticketuid from problem where ticketid=:origrecordid)");
            		if(index != -1){
                        
                        query            =  whereClause.substring(0,index);
            			remainString     =  whereClause.substring(index+"ownertable='PROBLEM' and ownerid in (select ticketuid from problem where ticketid=:origrecordid)".length(), whereClause.length());
            			whereClause      =  query + "  ownertable='PROBLEM' and ownerid in (select ticketuid from problem where ticketid=:origrecordid and class=:origrecordclass )" + remainString;  
            		}
            		index = whereClause.indexOf("ownertable='INCIDENT' and ownerid in (select ticketuid from incident where ticketid=:origrecordid)");
        		    if(index != -1){
        		    	query            =  whereClause.substring(0,index);							
						remainString     =  whereClause.substring(index+"ownertable='INCIDENT' and ownerid in (select ticketuid from incident where ticketid=:origrecordid)".length(), whereClause.length());
						whereClause      =  query + "  ownertable='INCIDENT' and ownerid in (select ticketuid from incident where ticketid=:origrecordid and class=:origrecordclass)  " + remainString;       
        		    }
        		    // Work-order subqueries filter on woclass instead of class; the search text
        		    // uses wonum and workorderid instead of ticketid and ticketuid.
        		    index = whereClause.indexOf("ownertable='WOCHANGE' and ownerid in (select workorderid from wochange where wonum=:origrecordid)");
        		    if(index != -1)
					{
						query        =  whereClause.substring(0,index);							
						remainString =  whereClause.substring(index+"ownertable='WOCHANGE' and ownerid in (select workorderid from wochange where wonum=:origrecordid)".length(), whereClause.length());
						whereClause  =  query + "  ownertable='WOCHANGE' and ownerid in (select workorderid from wochange where wonum=:origrecordid and woclass=:origrecordclass)  " + remainString;
					}
					index = whereClause.indexOf("ownertable='WORELEASE' and ownerid in (select workorderid from worelease where wonum=:origrecordid)");
					if(index != -1)
        		    {
					
						query        =  whereClause.substring(0,index);							
						remainString =  whereClause.substring(index+"ownertable='WORELEASE' and ownerid in (select workorderid from worelease where wonum=:origrecordid)".length(), whereClause.length());
						whereClause  =  query + "  ownertable='WORELEASE' and ownerid in (select workorderid from worelease where wonum=:origrecordid and woclass=:origrecordclass) " + remainString; 
        		    }
            	}
            	// Binding the clause and parent as parameters keeps quotes in the clause from
            	// breaking the UPDATE. The echoed copy is built by concatenation instead, with
            	// util.singleToDoubleQuotes applied to the clause. A fresh PreparedStatement is
            	// created for each row, and pstmt holds the latest one.
            	pstmt = con.prepareStatement("update maxrelationship set whereclause = ? where name = 'DOCLINKS' and parent = ? ");
            	pstmt.setString(1,whereClause);
            	pstmt.setString(2,parent);
                out.println("update maxrelationship set whereclause = '" + util.singleToDoubleQuotes(whereClause) + "' where name = 'DOCLINKS' and parent = '" + parent + "' ");
                out.println(sqlTerm);
            	pstmt.executeUpdate();
            }
    	// All rewritten rows are committed together after the loop, through executeSql rather than
    	// con.commit.
    	executeSql("commit");
        }
        
        finally
        {
            // Each resource is closed only if it was opened: the result set first, then the query
            // statement, then the last prepared statement.
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
            if (pstmt != null)
            {
                pstmt.close();
            }
    
        }
	}
	/**
	 * Standalone entry point: it parses -x arguments into a map, defaults -t to "", reads the
	 * connection settings from the properties file two directories up, and connects with
	 * auto-commit off. It then builds the script with a null output stream and exits with status 0
	 * in every case.
	 */
	public static void main(String argv[])
	{
		HashMap params = new HashMap();
		try
		{

			for (int i = 0; i < argv.length; i++)
			{
				// An argument shorter than two characters makes substring throw; the catch below
				// prints the exception and the process still exits.
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0)
					paramValue = "";
				params.put(paramName, paramValue);
			}

			if (!params.containsKey("-t"))
				params.put("-t", "");

			InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications"
					+ File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");
			Properties properties = MXProperties.loadProperties(in, false);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");
			Driver dbDrv = null;
			// The driver class named by mxe.db.driver is instantiated reflectively and registered,
			// with the JDBC-ODBC bridge class name as the fallback.
			dbDrv = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(dbDrv);

			Connection con = null;
			con = DriverManager.getConnection(url, user, password);
			con.setAutoCommit(false);
           
			V7114_39 obj = new V7114_39(con, params, null);

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.exit(0);
	}

}
