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
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import psdi.configure.ConfigDB;
import psdi.configure.TextSearch;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

/**
 * Adjusts attribute search types:
 *     1. TEXT attributes on tables without text search enabled become WILDCARD.
 *     2. Non-persistent, CRYPTO* and BLOB attributes become NONE, except long descriptions and LDTEXT.
 *     3. Persistent date and numeric attributes become EXACT.
 * */
public class V7110_678 extends AutoUpgradeTemplate implements UpgConstants
{
	
	/**
	 * Created in init() and used by process(), so init() must run first.
	 */
	private TextSearch textSearchHelper = null;
	
	public V7110_678(Connection con) throws Exception
	{
		super(con);
	}

	public V7110_678(Connection con, PrintStream log) throws Exception
	{
		super(con,log);
	}

	public V7110_678(Connection con, HashMap map, PrintStream log) throws Exception
	{
		super(con,map,log);
	}

	/**
	 * Builds a ConfigDB from maximo.properties in the property directory so TextSearch can act on
	 * the same database as the upgrade connection.
	 */
	public void init() throws Exception 
	{
		scriptFileName = "V7110_678";

		ConfigDB configDB = new ConfigDB();

		HashMap<String, String> params= new HashMap<String, String>();
		params.put("-f", "maximo.properties");
		params.put("-k", getPropDir());
		params.put("-l","");
		params.put("-e","");

		configDB.setup(params);
		configDB.setSRTableExists();
	
		textSearchHelper = new TextSearch(util, con, configDB);
	}

	/**
	 * The three adjustments run in this order on purpose. WILDCARD runs first, so only TEXT
	 * attributes on tables with text search still enabled are left for NONE to see. EXACT runs
	 * last and overwrites whatever the earlier steps set on matching persistent date and numeric
	 * types.
	 */
	protected void process() throws Exception
	{
		super.process();
		
		/**
		 * stop all the text search jobs first
		 */
		textSearchHelper.stopTextSearchJobs(false,  true);
		
		//adjust the searchtypes
		/**
		 * here is a sequence required to be followed
		 */
		//1 the TEXT ones on tables without text search enabled
		adjustSearchTypeWILDCARD();
		
		//2 the TEXT ones that are non persistent or CRYPTO or BLOB
		adjustSearchTypeNONE();

		//3 the ones with EXACT searchtype
		adjustSearchTypeEXACT();
		
		//restart all text search jobs
		textSearchHelper.restartTextJobs();

	}
	
	/**
	 * 	- The search type is changed from TEXT to WILDCARD for the attributes of tables that have text search disabled.
	 * @throws Exception
	 */
	private void adjustSearchTypeWILDCARD() throws Exception
	{
		
		//get the list of objects to be changed
		String sql = "select objectname, attributename from maxattribute where entityname in (select tablename from maxtable where textsearchenabled = 0) and searchtype = 'TEXT'"; 
		// The object list is read before the updates, because the updates change searchtype away
		// from TEXT and the same query would then return nothing.
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery(sql);
		
		List<String> modifiedObjects = new ArrayList<String>();
		while (rs.next())
		{
			// An object appears once per matching attribute, so it can repeat here. That means the
			// index and maxtable adjustments may run more than once for the same object.
			modifiedObjects.add(rs.getString("objectname"));
		}
		// The statement is closed before its result set, and neither is closed if the query
		// throws.
		s.close();
		rs.close();
		
		
        /**
         * marks changed = 'Y' for the modified attributes.
         */
		doSql(con, "update maxattributecfg set searchtype = 'WILDCARD', changed = 'Y' where entityname in (select tablename from maxtable where textsearchenabled = 0) and searchtype = 'TEXT'");
		
		// This must run before restoreSearchTypesMetaData copies the cfg searchtype into
		// maxattribute. The subquery reads maxattribute, where searchtype is still TEXT.
		doSql(con, "update maxobjectcfg set changed = 'Y' where objectname in ( select objectname from maxattribute where entityname in (select tablename from maxtable where textsearchenabled = 0) and searchtype = 'TEXT')");
		
        /**
         * Adjust the text search index for each modified object
         */
		for(String objectName: modifiedObjects)
		{
			// The index is rebuilt from the cfg metadata, which now holds WILDCARD, while
			// maxattribute still shows TEXT.
			adjustTextSearchNativeIndex(objectName);

		    /**
		     * Adjust the maxtable changes
		     */
	        adjustMaxTable(objectName);		
		}

        /**
         * restore the searchtype, and mark them as unchanged
         */
		restoreSearchTypesMetaData(modifiedObjects);
		
		// Committed only after the cfg changes are copied back and the changed flags are reset.
		doSql(con, "commit");
	
	}
	
/**
 * 	- The search type is changed from TEXT to NONE for any non-persistent attributes and attributes with CRYPTO* or BLOB type, except
 *		attributes ending with LONGDESCRIPTION and LDTEXT.
 * @throws Exception
 */
	private void adjustSearchTypeNONE() throws Exception
	{
		//get the list of objects to be changed
		String sql = "select objectname from maxobject where objectname in ( select objectname from maxattribute where ( persistent = 0 or maxtype like 'CRYPTO%' or maxtype = 'BLOB') and attributename not like '%LONGDESCRIPTION' and attributename != 'LDTEXT' and searchtype = 'TEXT' )"; 
		// Unlike the WILDCARD step, this query reads maxobject, so each object name appears at
		// most once.
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery(sql);
		
		List<String> modifiedObjects = new ArrayList<String>();
		while (rs.next())
		{
			modifiedObjects.add(rs.getString("objectname"));
		}
		s.close();
		rs.close();

		/**
		 * mark the changes
		 */
		doSql(con,"update maxattributecfg set searchtype = 'NONE', changed = 'Y' where ( persistent = 0 or maxtype like 'CRYPTO%' or maxtype = 'BLOB') and attributename not like '%LONGDESCRIPTION' and attributename != 'LDTEXT' and searchtype = 'TEXT' ");
		
		// This runs before the maxattribute searchtype is restored, so the subquery still matches
		// on TEXT.
		doSql(con,"update maxobjectcfg set changed = 'Y' where objectname in ( select objectname from maxattribute where ( persistent = 0 or maxtype like 'CRYPTO%' or maxtype = 'BLOB') and attributename not like '%LONGDESCRIPTION' and attributename != 'LDTEXT' and searchtype = 'TEXT' )");		

        /**
         * Adjust the text search index for each modified object
         */
		for(String objectName: modifiedObjects)
		{			
			// No adjustMaxTable call is made here, so textsearchenabled on maxtablecfg is left as
			// it was. The restore step still copies maxtablecfg into maxtable for these objects.
			adjustTextSearchNativeIndex(objectName);
		}

        /**
         * restore the searchtype, and mark them as unchanged
         */
		restoreSearchTypesMetaData(modifiedObjects);
		
		//set NONE on the remaining ones that are not NONE yet
		doSql(con,"update maxattributecfg set searchtype = 'NONE' where ( persistent = 0 or maxtype like 'CRYPTO%' or maxtype = 'BLOB') and attributename not like '%LONGDESCRIPTION' and attributename != 'LDTEXT' and searchtype != 'NONE' ");

		// The two catch-all updates also set NONE on matching attributes whose searchtype was
		// WILDCARD, EXACT or another value. They skip the index adjustment and do not touch the
		// changed flags.
		doSql(con,"update maxattribute set searchtype = 'NONE' where ( persistent = 0 or maxtype like 'CRYPTO%' or maxtype = 'BLOB') and attributename not like '%LONGDESCRIPTION' and attributename != 'LDTEXT' and searchtype != 'NONE' ");

		doSql(con, "commit");
		
		
	}

/**
 * 	- Attributes with persistent flag as 1 and one of the below data types get the searchtype EXACT, unless they belong to an audit table:

 * 		DATE
 *		TIME
 *		DATETIME
 *		AMOUNT
 *		FLOAT
 *		INTEGER
 *		SMALLINT
 *		DECIMAL
 *		YORN
 *		DURATION
  
 * @throws Exception
 */
	private void adjustSearchTypeEXACT() throws Exception
	{
		/**
		 * mark the changes
		 */
		doSql(con,"update maxattributecfg set searchtype = 'EXACT' where"
				+ " maxtype in ('DATE', 'TIME', 'DATETIME', 'AMOUNT', 'DECIMAL', 'DURATION',"
				+ "   'FLOAT', 'INTEGER', 'SMALLINT',  'YORN')"
				+ " and persistent = 1"
				+ " and objectname not in (select objectname from maxobject o where o.entityname in (select tablename from maxtable where isaudittable = 1))"
				+ " and searchtype != 'EXACT' ");
		
		// Audit-table objects are excluded from both tables, so both stay consistent. The index
		// and changed flags are not touched, so this step needs no restore.
		doSql(con,"update maxattribute set searchtype = 'EXACT' where"
				+ " maxtype in ('DATE', 'TIME', 'DATETIME', 'AMOUNT', 'DECIMAL', 'DURATION',"
				+ "   'FLOAT', 'INTEGER', 'SMALLINT',  'YORN')"
				+ " and persistent = 1"
				+ " and objectname not in (select objectname from maxobject o where o.entityname in (select tablename from maxtable where isaudittable = 1))"
				+ " and searchtype != 'EXACT' ");
		
		doSql(con, "commit");
	}

	/**
	 * Adjust the Maxtable entry
	 * @param objectName
	 * @throws Exception
	 */
	private void adjustMaxTable(String objectName) throws Exception
	{
		// objectName is put directly into the SQL text, so a quote in the name would break the
		// statement.
		boolean textExists = util.rowFound("select 1 from maxattributecfg where objectname = '" + objectName + "' and persistent = 1 and searchtype = 'TEXT'");
	  	
    	// After the WILDCARD step, the table keeps text search only if some persistent attribute
    	// of the object still has TEXT.
    	int textSearchEnabled = textExists ? 1 : 0;
    
		doSql(con, "update maxtablecfg set textsearchenabled=" +textSearchEnabled + 
				" where tablename = (select entityname from maxobject where objectname='" + objectName + "')");	
	}

	private void adjustTextSearchNativeIndex(String objectName) throws Exception
	{
		// The boolean flags are passed through to util.getObjectMeta as they stand. The map is
		// keyed by object name, so objInfo is whatever that key returns.
		TreeMap cfgObjects = util.getObjectMeta(objectName, true, false, true,
				true, false, false, false);

		HashMap objInfo = (HashMap) cfgObjects.get(objectName);


		textSearchHelper.adjustTextSearchOneTable(objInfo);
	}
	
/**
 * 	- Update the maxattribute table with the corresponding changes done to the maxattributeCFG  and also mark the attribute as not changed.
 * @param modifiedObjects
 * @throws Exception
 */
	private void restoreSearchTypesMetaData(List<String> modifiedObjects) throws Exception
	{
		// An empty list would produce "in ()", which is invalid SQL, so the method returns without
		// doing anything.
		if (modifiedObjects.isEmpty())
		{
			return;
		}
		
		String objects = "";
		objects = "'" +  modifiedObjects.get(0) + "'";
		// This removes the first element from the caller's list. The caller must not use the list
		// afterwards, and it is not reused. Example: [A, B, C] builds 'A','B','C' and leaves the
		// list as [B, C].
		modifiedObjects.remove(0);
		for (String object : modifiedObjects)
		{
			objects += ",'" + object + "'";
		}
		
		// Only attributes that have a cfg row are updated. The exists clause keeps other rows from
		// being set to null by the scalar subquery.
		doSql(con, "update maxattribute set maxattribute.searchtype = "
				+ "(select maxattributecfg.searchtype from maxattributecfg"
				+ " where maxattribute.attributename=maxattributecfg.attributename"
				+ " and maxattribute.objectname=maxattributecfg.objectname)"
				+ " where exists (select 1 from maxattributecfg where maxattribute.attributename=maxattributecfg.attributename and maxattribute.objectname=maxattributecfg.objectname )"
				+ " and maxattribute.objectname in (" + objects + ")");
		
		doSql(con, "update maxattributecfg set changed='N' where objectname in (" + objects + ")");
		
		doSql(con, "update maxobjectcfg set changed='N' where objectname in (" + objects + ")");
	
		// Same exists guard as above, so maxtable rows without a maxtablecfg row keep their value.
		doSql(con, "update maxtable set maxtable.textsearchenabled = "
				+ "(select maxtablecfg.textsearchenabled from maxtablecfg where maxtable.tablename=maxtablecfg.tablename)"
				+ " where exists (select 1 from maxtablecfg where maxtable.tablename=maxtablecfg.tablename)"
				+ " and maxtable.tablename in (select entityname from maxobject where objectname in (" + objects + "))");
		
	}
	
	public void doSql(Connection con, AbstractList<String> sqlList) throws Exception
    {
        super.executeSql(sqlList);
    }

    public void doSql(Connection con, String sql) throws Exception
    {
        super.executeSql(sql);
    }


    /**
     * Output is logged as it arrives, and a non-zero exit code becomes an exception. stderr is
     * merged into the logged output.
     */
    public void execRuntime(String arg) throws Exception
    {
		String impCom1 = "cmd.exe";
	    String impCom2 = "/C";
	    if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0)
	    {
	    	impCom1 = "/usr/bin/sh";
	      	impCom2 = "-c";
	    }
    	out.println("Runtime --> " + arg);
    	Process impProc = new ProcessBuilder(impCom1, impCom2, arg).redirectErrorStream(true).start();
    	InputStream results = impProc.getInputStream();
    	byte b[] = new byte[1024];
    	while (true)
    	{
      		// The chunks are 1024 bytes, so a multi-byte character can be split across two printed
      		// lines.
      		int n = results.read(b);
      		if (n == -1)
      		{
      			break;
      		}
      		try
      		{
      			out.println(" " + new String(b, 0, n));
      		}
      		catch (Exception e) { }
    	}
    	impProc.waitFor();
    	int exitValue = impProc.exitValue();
    	if (exitValue != 0)
    	{
      		throw new Exception("Runtime failure: " + exitValue + " " + arg);
    	}
    }

    /**
     * Arguments look like "-kvalue". The first two characters are the key and the rest is the
     * value. An argument shorter than two characters throws StringIndexOutOfBoundsException, which
     * the catch below prints.
     */
    public static void main(String argv[])
    {
        String url, user, password;
        HashMap<String, String>params= new HashMap<String, String>();
        
        try
        {
         	for (int i = 0; i < argv.length; i++)
        	{
            	String paramName = argv[i].substring(0, 2);
            	String paramValue = argv[i].substring(2);
            	if (paramValue == null || paramValue.length() <= 0)
            	{
            		paramValue = "";
             	}
            	params.put(paramName, paramValue);
        	}
        	
            //******default******
            if (!(params.containsKey("-t")))
            {
                params.put("-t", "");
            }
            
            // The path is relative to the working directory, so the script must be started two
            // levels below the root that contains applications.
            InputStream in = new FileInputStream((".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties"));
            Properties properties = MXProperties.loadProperties(in, false);
            //******db info******
            url = properties.getProperty("mxe.db.url", "");
            user = properties.getProperty("mxe.db.user", "maximo");
            password = properties.getProperty("mxe.db.password", "maximo");

            //******load drivers******
            Class cls = Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver"));
            Driver drv = (Driver)cls.newInstance();
            DriverManager.registerDriver(drv);

            //******connect******
            Connection con = DriverManager.getConnection(url, user, password);
            // Auto-commit is off: the steps' "commit" statements, and the template's commit when the
            // script ends without error, keep the changes.
            con.setAutoCommit(false);

           	// Only the object is constructed here, with a null log. Whether anything runs depends
           	// on the AutoUpgradeTemplate constructor.
           	new V7110_678(con, params, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The exit status is 0 even after an exception.
        System.exit(0);
    }


} //end of class
