/*
 * Sets QUOTATIONLINE.MEMO to the length configured for PRLINE.REMARK. It then marks MEMO as
 * same-as PRLINE.REMARK in both maxattributecfg and maxattribute. The script skips both steps when
 * MEMO is already longer than REMARK. A main method builds a parameter map from the arguments,
 * reads database settings from a relative maximo.properties path, opens a connection and
 * constructs the script.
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

public class V7113_06 extends AutoUpgradeTemplate implements UpgConstants
{
  public V7113_06(Connection con) throws Exception
  {
    super(con);
  }
  
  public V7113_06(Connection con, PrintStream ps) throws Exception{
  	super(con, ps);
  }
  
  public V7113_06(Connection con, HashMap params, PrintStream ps) throws Exception{
  	super(con, params, ps);
  }
  
  public void init() throws Exception
  {
    scriptFileName = "V7113_06";
  }

  protected void process() throws Exception
  {
  	// only align QUOTATIONLINE.MEMO when it is not longer than PRLINE.REMARK
  	if (getMemoLength() > getPRlineLength()) return;
  	
    updateLength();
    updateMetadata();
  }
  
  /**
   * Returns the first row's length column from maxattributecfg for PRLINE.REMARK, or 0 if there is
   * no row.
   */
  public int getPRlineLength() throws Exception {
   Statement s = null;
   int foundPos = 0;
   String sql = "select length from maxattributecfg where objectname = 'PRLINE' and attributename = 'REMARK' ";
   try {
     s = con.createStatement();
     ResultSet rs = s.executeQuery(sql);
     if (rs.next()){
       foundPos = rs.getInt(1);
     }
   } finally {
     if(s!=null){
       s.close();
     }
   }
   return foundPos;
  } 
  
  public int getMemoLength() throws Exception {
   Statement s = null;
   int foundPos = 0;
   String sql = "select length from maxattributecfg where objectname = 'QUOTATIONLINE' and attributename = 'MEMO' ";
   try {
     s = con.createStatement();
     ResultSet rs = s.executeQuery(sql);
     if (rs.next()){
       foundPos = rs.getInt(1);
     }
   } finally {
     if(s!=null){
       s.close();
     }
   }
   return foundPos;
  }
  
  protected void updateLength() throws Exception
  {
  	// Queries REMARK's length again instead of reusing the value checked in process.
  	lengthenParentStringAttribute("QUOTATIONLINE", "MEMO", getPRlineLength());
  }
  
  protected void updateMetadata()throws Exception
  {
  	String sql = "update maxattributecfg set sameasattribute='REMARK', sameasobject = 'PRLINE' "
  		+ "  where objectname='QUOTATIONLINE' and attributename='MEMO' ";
  		
  	// The same-as update is applied to maxattributecfg first and then to maxattribute, so both
  	// tables hold the same link.
  	executeSql(sql);
  	
  	sql = "update maxattribute set sameasattribute='REMARK', sameasobject = 'PRLINE' "
  		+ "  where objectname='QUOTATIONLINE' and attributename='MEMO' ";
  		
  	executeSql(sql);
  		
  }
  
  public static void main(String[] argv) {
    try {
      HashMap params = new HashMap();
      for(int i = 0; i < argv.length; i++) {
        // Each argument's first two characters form the key and the rest forms the value. For
        // example, -tabc gives key -t and value abc. An argument shorter than two characters
        // throws, and the exception is caught below.
        String paramName = argv[i].substring(0,2);
        String paramValue = argv[i].substring(2);
        if(paramValue==null || paramValue.length()<=0) paramValue = "";
        params.put(paramName, paramValue);       
      }
      // Ensures that a -t key always exists in the map, with an empty value when it was not given.
      if(!params.containsKey("-t")){
      	params.put("-t", "");
      }
      // The path is relative to the working directory, two levels up and then into
      // applications/maximo/properties.
      InputStream in = new FileInputStream(".."+File.separator+".."+File.separator+"applications"+File.separator+"maximo"+File.separator+"properties"+File.separator+"maximo.properties");
      Properties properties = MXProperties.loadProperties(in,false);
			String url = properties.getProperty("mxe.db.url","");
		  String user    = properties.getProperty("mxe.db.user","maximo");
			String password = properties.getProperty("mxe.db.password","maximo");
			Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver","sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			Connection con = DriverManager.getConnection(url,user,password);
			// Auto-commit is off: the template commits when the script ends without error.
			con.setAutoCommit(false);
			new V7113_06(con,params,null);
    } catch(Exception e){
      e.printStackTrace();
    }
    // Exits the JVM with status 0 even after a printed exception.
    System.exit(0);
  }  
  
}
