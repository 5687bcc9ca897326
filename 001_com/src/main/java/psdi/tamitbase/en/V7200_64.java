package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.mbo.SqlFormat;
import psdi.script.AutoUpgradeTemplate;

/**
 * This class is responsible for creating tloamsoftware records from the dpasoftware and dpamswvariant tables.
 * 
 * - The processDPASOFTWARE method uses records found in dpasoftware to build the corresponding tloamsoftware records and then populates tloamsoftwareid on dpasoftware.
 * - The processDPAMSWVARIANT method creates tloamsoftware records for the softwarevariant values on dpamswvariant that have none yet.
 * - Finally the process method sets targetsoftwareid on the variant records (softwarename != softwarevariant on dpamswvariant).
 *
 */

public class V7200_64 extends AutoUpgradeTemplate implements UpgConstants {

	final protected String UNKNOWN = "UNKNOWN";
	
	public V7200_64(Connection con) throws Exception
{
    super(con);
  }


	public V7200_64(Connection con, PrintStream ps) throws Exception
{
    super(con, ps);
  }


	public V7200_64(Connection con, HashMap params, PrintStream ps)
      throws Exception
{
    super(con, params, ps);
  }//constructor
  
  
  @Override
  public void init() throws Exception {
    // set the script file name
    scriptFileName = "V7200_64";
  }//method init
  
    
  @Override
  protected void process() throws Exception {
	  
	// Order matters: dpasoftware products are created first so the variant query skips names
	// already present, and the final update can match variants to those records.
	processDPASOFTWARE();
	processDPAMSWVARIANT();
	// For each tloamsoftware row named after a variant, sets targetsoftwareid to the highest id
	// among rows named after its base softwarename; rows with no match get null.
	String sql = "update tloamsoftware " +
			"set targetsoftwareid = " +
			    "(select max(t1.tloamsoftwareid) targetsoftwareid " +
			    "from tloamsoftware t1 " +
			    "join dpamswvariant d on t1.swname = d.softwarename\t" +
			    "where d.softwarename != d.softwarevariant " +
			    "and d.softwarevariant = tloamsoftware.swname)";
	executeSql(sql);
    executeSql("commit");
  }//method process
  
  protected void processDPASOFTWARE() throws Exception {
	// create the tloamsoftware records as required and link with corresponding dpasoftware
	HashMap<String, String> idMap = new HashMap<String, String>();
	// Catalog source 1 marks records built from dpasoftware; variant records get null.
	String sql2 = buildInsertTLOAMSql("1");
	
	String sql3 = "update dpasoftware set tloamsoftwareid=";
	String sql4 = "select max(tloamsoftwareid) from tloamsoftware"; 
	String sql1 = "select distinct softwarename, version, manufacturer, softwareid, description from dpasoftware where tloamsoftwareid is null";
	Statement st = con.createStatement();
    try {	    	  
	  ResultSet rs1 = st.executeQuery(sql1);
	  while (rs1.next())
	  {
		String swname = getStr(rs1.getString(1));
		String versionStr = rs1.getString(2);
		String manufacturer = getStr(rs1.getString(3));
		String dpasoftwareid = rs1.getString(4);
		String description = rs1.getString(5);
		String version = null;
		String release = null;
		
		if(description == null || description.isEmpty())
			description = swname;
		
		// Version normalising example: "7,1 2.3" becomes "7.1 2.3", splits to version "7" and
		// release "12", giving versionStr "7.12". Parts past the second are dropped.
		if(versionStr == null || versionStr.isEmpty())
		{
			versionStr = UNKNOWN;
		}
		else
		{
			if(versionStr.contains(","))
			{
				versionStr = versionStr.replace(",", ".");
			}
			
			if(versionStr.contains("."))
			{
				String[] versions = versionStr.split("\\.");
				version = removeSpaces(versions[0]);
				
				if(versions.length > 1)
				{
					release = removeSpaces(versions[1]);
					versionStr = version + "." + release;
				}
			}
			else
			{
				// No dot means the whole string is the version and release stays null.
				version = versionStr;
			}
			
			versionStr = removeSpaces(versionStr);
			
		}
			  
		// The key is NAME|VERSION|MANUFACTURER in upper case, e.g. "DB|7.12|ACME"; rows sharing it
		// reuse one tloamsoftware record within this run.
		String uniqueid = ((swname.toUpperCase().trim() + "|")+ versionStr.toUpperCase()) + "|" + manufacturer.toUpperCase().trim();
		
		String tloamsoftwareid = idMap.get(uniqueid);
		if (tloamsoftwareid == null)
		{
			StringBuffer sb = new StringBuffer(sql2);
			sb.append(", ").append(getSQLString(swname));
			sb.append(", ").append(getSQLString(manufacturer));
			sb.append(", ").append(getSQLString(version));
			sb.append(", ").append(getSQLString(release));
			sb.append(", ").append(getSQLString(uniqueid));
			sb.append(", ").append(getSQLString(description)).append(")");
			String sbsql = sb.toString();
			if(util.dbOut == dbMSS)
			{
		 		sbsql = CommonShell.reformatForSqlsvr(con, sbsql);
			}			
			executeSql(sbsql);
				            
			Statement st2 = con.createStatement();
			try
			{
				// Assumes the row just inserted has the highest id, which holds only if no other
				// inserts run concurrently.
				ResultSet rs2 = st2.executeQuery(sql4);
				rs2.next();
				tloamsoftwareid = getStr(rs2.getString(1));
			}
			finally
			{
				if(st2 != null)
					st2.close();
				st2 = null;
			}
			idMap.put(uniqueid, tloamsoftwareid);
		}
		// dpasoftwareid is spliced unquoted, so softwareid must be numeric.
		executeSql(sql3+tloamsoftwareid+" where softwareid="+dpasoftwareid);
	  }//while loop
	}//try
	finally
	{
	  if(st != null)
		st.close();
	}//finally
  }//processDPASOFTWARE
  
  /**
   * Builds the insert up to and including the id value; callers append the remaining six values
   * and the closing parenthesis.
   */
  protected String buildInsertTLOAMSql(String catid) throws Exception
  {
	  // get the TLOAMProdRole domain value for 'SOFTWAREPRODUCT synonym' 
		String sql = "select value from synonymdomain where domainid='TLOAMPRODROLE' and maxvalue='SOFTWAREPRODUCT'"; 
		Statement st = con.createStatement();
		String prod = null;
		try
		{
			ResultSet rs1 = st.executeQuery(sql);
			rs1.next();
			// Fails if the synonym row is missing; rs1.next() is not checked.
			prod = getStr(rs1.getString(1));
		}
		finally
		{
			if(st != null)
				st.close();
			st = null;
		}
	  
		if(prod != null)
			prod = getSQLString(prod);
		
		// build initial generic tloamsoftware insert statement
		String sql2 = "insert into tloamsoftware (catalogsourceid, isipla, ispvu, issubcap, isdeleted, " + 
				"isreviewed, role, tloamsoftwareid, swname, manufacturer, " + 
				"version, release, uniqueid, description) values (" 
				+ catid + ", 0, 0, 0, 0, 0, "
				+ prod + ", "
				+ "tloamsoftwareseq.nextval";
		// Database type 3 gets the sequence syntax rewritten here; type 2 callers reformat after
		// completing the statement.
		if(util.dbOut == dbDB2)
			sql2 = CommonShell.reformatForDB2(con, sql2);
		return sql2;
  }
  
  protected void processDPAMSWVARIANT() throws Exception {
	  // create the tloamsoftware records as required for the softwarevariant values in dpamswvariant.
	  // The dpamswvariant doesn't have a version or manufacturer so derive manufacturer from softwarename record if it exists.
	  
	  // build initial generic tloamsoftware insert statement
	  String sql1 = buildInsertTLOAMSql("null");
	  // build query to find records in dpamswvariant that need records in tloamsoftware
      String sql2 = "select softwarename, softwarevariant from dpamswvariant " +
              "where softwarevariant not in (select swname from tloamsoftware)"; 
	  // build query to find manufacturer for software name if it's already seen.
      String sql4 = "select manufacturer from tloamsoftware where swname in (select softwarevariant from dpamswvariant where softwarename = "; 
	  HashSet<String> seenVariants = new HashSet<String>();
	  Statement st = con.createStatement();
	  
      try {	    	  
          ResultSet rs1 = st.executeQuery(sql2);
          // for each record in dpamswvariant without a record in tloamsoftware that has the swname matching the dpamswvariant softwarevariant
          while (rs1.next())
          {
        	  String swname = getStr(rs1.getString(1));
        	  String swvar = getStr(rs1.getString(2));
        	  if (!seenVariants.add(swvar))
        		  continue;
        	  String manufacturer = null;
        	  Statement st2 = con.createStatement();
        	  try
        	  {
                 // take the first non-blank manufacturer found
        		  String sql = sql4 + getSQLString(swname) + ")";
                 ResultSet rs2 = st2.executeQuery(sql);
                 // Takes the first non-empty manufacturer; if none is found getStr turns it into
                 // UNKNOWN.
                 while(rs2.next())
                 {
                         manufacturer = rs2.getString(1);
                         if(manufacturer != null && !manufacturer.isEmpty())
                                 break;
                 }
                 manufacturer = getStr(manufacturer);        		  
        	  }
        	  finally
        	  {
        		  if(st2 != null)
        			  st2.close();
        		  st2 = null;
        	  }
        	  StringBuffer sb = new StringBuffer(sql1);
        	  sb.append(", ").append(getSQLString(swvar));
        	  sb.append(", ").append(getSQLString(manufacturer));
        	  // Variants have no version, so the unique id uses UNKNOWN, e.g.
        	  // "VARNAME|UNKNOWN|ACME".
        	  sb.append(", null, null, ").append(getSQLString(swvar.toUpperCase().trim() + "|" + UNKNOWN +"|" + manufacturer.toUpperCase().trim()));
        	  sb.append(", ").append(getSQLString(swvar)).append(")");
      		String sbsql = sb.toString();
    		if(util.dbOut == dbMSS)
    		{
    	 		sbsql = CommonShell.reformatForSqlsvr(con, sbsql);
    		}			
    		executeSql(sbsql);
    		
          }//while
      }//try
      finally
      {
    	  if(st != null)
    		  st.close();
      }//finally
  }//processDPAMSWVARIANT
  
  // replaces null or empty strings with UNKNOWN
  protected String getStr(String str)
  {
	  // Never returns null; empty and null both map to UNKNOWN.
	  if(str == null || str.isEmpty())
		  return UNKNOWN;
	  else
		  return str;
  }

// need to clear white spaces
  protected String removeSpaces( String strIn )
  {
     // Removes only the space character, not tabs or other whitespace; strIn must not be null.
     StringBuffer str = new StringBuffer(strIn);
     for (int n = str.length()-1; n >= 0; n--)
     {
       // Check if char at nth position is space.
       if (str.charAt (n) == ' ')
         // If so, delete the space,
         str.deleteCharAt (n);
    }
   return str.toString ();
  }
  
  protected String getSQLString(String str)
  {
    // Null becomes the unquoted SQL literal null; other values are escaped and single quoted.
    if (str == null)
    {
      return "null";
    }
    else
    {
      return "'" + SqlFormat.getSQLString(str) + "'";
    }
  }
}
