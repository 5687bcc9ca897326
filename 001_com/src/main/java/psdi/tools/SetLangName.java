/*
 * Writes fixed language names into the language table for three language codes, and can print the
 * stored name for one code. main reads database settings from a properties file at a relative
 * path, registers the configured JDBC driver, opens a connection and runs the constructor, which
 * performs the updates. Exceptions are printed rather than rethrown.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * <b>SetLangName</b> is used to populate the details of actual language
 * names for CJK languages
 */
public class SetLangName
{
   // Prints the language name stored for Chinese
   public void getLangName( Connection con)
   throws Exception
   {    
      Statement s = null;
      ResultSet rs = null;
      try
      {  
          s = con.createStatement();
          // Only the first column of the first row is read and printed.
          rs = s.executeQuery("select languagename from language where maxlangcode='ZH'");
          rs.next();
          System.out.println(rs.getString(1));
          s.close();
      }
      catch (Exception e)
      {
    	  e.printStackTrace();
      }
      finally
      {
         if (s != null)
         {
            s.close();
         }
      }
   }
   
   public SetLangName (Connection con, Properties properties, String sysUser)
   throws Exception
   {
	   // text and code are parallel arrays: text[i] becomes the languagename of the row whose
	   // maxlangcode is code[i].
	   String[] text = new String[] {"\u7b80\u4f53\u4e2d\u6587", "\u65e5\u672c\u8a9e", "\ud55c\uae00"};
	   String[] code = new String[] {"ZH", "JA", "KO"};
	   Statement s = null;
	   try
	   {
		   for(int i=0; i<code.length; i++){
			   s = con.createStatement();
			   s.execute("update language set languagename='"+text[i]+"' where maxlangcode='"+code[i]+"'");
			   System.out.println("update language set languagename='"+text[i]+"' where maxlangcode='"+code[i]+"'");
			   s.close();
		   }
		   // Commit runs only after all three updates have executed; if one throws, the exception
		   // is printed and this commit is skipped.
		   con.commit();
	   }
	  catch (Exception e)
	  {
	     e.printStackTrace();
	  }
	  finally
	  {
	     if (s != null)
	     {
	         s.close();
	     }
	  }
	  System.out.println("Completed");
   }

   /**
   * main - runs SetLangName against the configured database.
   */
   public static void main(String[] argv)
   {
    try
      {
		 String propFileName = "maximo.properties";
		 // The path is relative to the working directory: three levels up, then
		 // applications/maximo/properties.
		 String propDir = ".." + File.separator + ".." + File.separator + ".." + File.separator + "applications"
				 + File.separator + "maximo" + File.separator + "properties";
		 FileInputStream fis = new FileInputStream(propDir + File.separator + propFileName);
		 Properties properties = MXProperties.loadProperties(fis, false);
		 String url = properties.getProperty("mxe.db.url","");
		 String user = properties.getProperty("mxe.db.user", "maximo");
		 String password = properties.getProperty("mxe.db.password", "maximo");
		 // When mxe.db.driver is absent, the JDBC-ODBC bridge class name is used as the default.
		 Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		 DriverManager.registerDriver(driver);
		 Connection conDB = DBConnect.getConnection(url, user, password,
			properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
		 new SetLangName(conDB,properties,user);
	  }
	
	  catch(Exception e)
	  {
		 e.printStackTrace();
	  }
	  // Exit status is 0 whether the run succeeded or an exception was printed.
	  System.exit(0);
   }
}
