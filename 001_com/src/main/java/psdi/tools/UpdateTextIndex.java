/*
 * Rebuilds SQL Server full-text column indexes so that their language matches the database base
 * language when that language is Chinese, Japanese or Korean. updateSSTextIndex checks the
 * database product and base language, then opens a timestamped UTF-8 log in the given directory.
 * It then queues a drop and an add statement for each text-searchable persistent column whose
 * index language differs from the base language. doSql runs the queued statements in order and
 * echoes each one to the log held in the shared ndxOut field.
 */
package psdi.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import psdi.configure.Util;

public class UpdateTextIndex 
{	
    /**
     * Created on first use and kept for later calls; it decides which table and column pairs count
     * as rich text.
     */
    Util util=null;
    /**
     * Shared with doSql, which logs each statement only while this is non-null.
     */
    PrintStream ndxOut=null;  
	
	public void updateSSTextIndex(Connection con, String logDir) throws Exception
	{
		// Defaults to wrapping the statements in commit statements.
		this.updateSSTextIndex(con, logDir, true);
	}
	
	public void updateSSTextIndex(Connection con, String logDir,boolean addCommit) throws Exception
	{
      String dbProductName = con.getMetaData().getDatabaseProductName().toUpperCase();
      String dbIn=null;
      // Only a product name containing MICROSOFT continues; any other database returns at once
      // without writing a log.
      if (dbProductName != null && dbProductName.indexOf("MICROSOFT")>=0)
      {
      	dbIn="SQLSERVER";
      }
      
      if (dbIn==null) return;
      
      FileOutputStream ndxOs=null;
      Statement s=null;   
      ResultSet rs=null;
      try
      {
      	//1. check if need to update the index
      	//get base language
      	String baseLang=getBaseLang(con);
      	// A missing or blank base language ends the run before any log file is created.
      	if ((baseLang==null) || (baseLang.trim().length()==0)) return;

      	if (!(baseLang.equalsIgnoreCase("ZH") || baseLang.equalsIgnoreCase("JA") || baseLang.equalsIgnoreCase("KO"))) return;
   	  
      	String ndxFileName=getLogFileName();
       	//open the log file
       	File ndxLogFile = new File(logDir, ndxFileName);
        // The log is opened only after the language checks pass, so other base languages leave no
        // file behind.
        ndxOs=new FileOutputStream(ndxLogFile);
   	  	ndxOut=new PrintStream(ndxOs,true,"UTF8");
   	  
      	//see if there is any index to update. only update it for Maximo persistent attributes with data type as text
      	//indexLang will have following value
      	//1028 big5
      	//2052 prc
      	System.out.println("Sql Server text search index update process starts...");
   	  	System.out.println("Log File: "+ndxFileName);
   	  	int localeId=0;
   	  	if (baseLang.equalsIgnoreCase("ZH")) localeId=2052;
   	  	else if (baseLang.equalsIgnoreCase("JA")) localeId=1041;
   	  	else if (baseLang.equalsIgnoreCase("KO")) localeId=1042;
   	  
   	  	// The locale number as text, compared against the language value that getIndexLang reads
   	  	// for each column.
   	  	String localeStr=(new Integer(localeId)).toString();
   	  
   	  	//create Util
       	if (util==null)
       	{
       		util=new Util(con,null,null);
       	}

       	s=con.createStatement();
       	rs=s.executeQuery("select b.tablename,a.columnname from maxattribute a,maxtable b where a.entityname = b.tablename and a.searchtype =  'TEXT' and a.persistent = 1 and  b.textsearchenabled = 1");
       	ArrayList<String> list=new ArrayList<String>();
        String sql=null;
        // A leading commit ends any open transaction before the index statements run.
        if (addCommit)	list.add("commit");
       	boolean anyUpdate=false;
			
       	while (rs.next())   //for each row
       	{    			
       		String tbName=rs.getString("tablename");
        	String colName=rs.getString("columnname");
        	if (util.isRichTextSupported(tbName,colName))
           	{
          		String indexLang=getIndexLang(con,tbName,colName);
           		// Columns that have no language value are skipped.
           		if (indexLang==null) continue;
           		// For example, base language ZH gives "2052". A column whose index language is
           		// 1033 gets a drop and then an add with 2052, while a column already at 2052 is
           		// left alone.
           		if (!(indexLang.equalsIgnoreCase(localeStr)))
           		{
           			anyUpdate=true;
               
               		//redefine the index
               		//first drop the index
               		sql="sp_fulltext_column '"+tbName.toLowerCase()+"', '"+colName.toLowerCase()+"', 'drop'";
                      list.add(sql);
                  
                      sql="sp_fulltext_column '"+tbName.toLowerCase()+"', '"+colName.toLowerCase()+"', 'add',"+localeId;
                      list.add(sql);                 
               	}// end if index lang is not equal to base lang
            } // end if rich text
       	}//end while
        
     	// The closing commit is added only when some index was redefined.
     	if (anyUpdate && addCommit)	list.add("commit");
     	// This still runs when nothing changed, in which case the list holds at most the leading
     	// commit.
     	doSql(con,list);
     	if (!anyUpdate)
      	{
      		ndxOut.println("There is no index to update. Either there is no text search index defined or all indexes are updated with base language");
      	} 
      	System.out.println("Sql Server text search index update process ends.");
     } //end try
     catch (Exception e)
     {
     	ByteArrayOutputStream stackOut=new ByteArrayOutputStream();  
     	e.printStackTrace(new PrintWriter(stackOut,true)); 
     	if (ndxOut!=null)
     	{	
     		ndxOut.println(stackOut.toString());
     	}
     	else
     	{
     		e.printStackTrace();
     	}
     	
     }
     finally
     {
     	 if (rs!=null) rs.close();
     	 if (s!=null) s.close();
     	 if (ndxOs!=null)
     	 {
     	 	ndxOs.flush();
     	 	ndxOs.close();
      	 }
      	if (ndxOut!=null)
      	{
     		ndxOut.flush();
     		ndxOut.close();
    	 }   
     }
  }

   public void doSql(Connection con,ArrayList list) throws Exception
   {
   	  // The statements run in list order, and the first failure stops the rest from running.
   	  for (int xx=0;xx<list.size();xx++)
      {
   		String sql=(String) list.get(xx);
   		doSql(con,sql);
   	 }
   }
   
   public void doSql(Connection con,String sql) throws Exception
   {
   	Statement s=null;
   	try
    {
   		// Logging before execution leaves a failed statement as the last line in the log.
   		if (ndxOut!=null) ndxOut.println(sql);	
       		
       	//create statement
        s=con.createStatement();
        s.execute(sql);
       
   	}
    catch (Exception e)
    {
    	// A failed commit is ignored only when @@TRANCOUNT reads zero, meaning no transaction is
    	// open. A nonzero count, or a failure in the check itself, rethrows the original
    	// exception.
    	if (sql.equalsIgnoreCase("COMMIT"))
    	{
      		Statement s2=null;
      		ResultSet rs2=null;
      		try
      		{
      			s2=con.createStatement();
      			rs2=s2.executeQuery("select @@TRANCOUNT from dummy_table");
      			int count=0;
      			if (rs2.next())
    	  		{
    	  			count=rs2.getInt(1);
    	  		}
     	 		//if trancount is still >0, no nested transaction is allowed, 
   	  			//so the exception is thrown. Else, hopefully, it automatically
    	  		//goes on.
   	  			if (count>0)
    	  		{
    			   throw e;
   	  			}
      		}
      		catch (Exception e2)
      		{
     	   		throw e;
      		}
      		finally
      		{
      			if (rs2!=null) rs2.close();
      			if (s2!=null) s2.close();
      		}      
      	}
      	else
      	{
      		throw e;
      	}
    }
    finally
    {
    	 if (s!=null) s.close();
    }      
   }

   //get the name of the log file name 
   public static String getLogFileName() throws Exception
   {
   	String newFileName=null;
   	try
   	{
 	  	GregorianCalendar cal=new GregorianCalendar();
    	// The name is sqlservertextndx, then the local time as yyyyMMddHHmmss, then .log.
    	// Calendar.MONTH counts from zero, so month index 2 becomes "03", and a day of 5 becomes
    	// "05".
    	newFileName="sqlservertextndx"+cal.get(Calendar.YEAR)+(((new Integer(cal.get(Calendar.MONTH))).intValue()+1 < 10) ? "0"+new Integer(cal.get(Calendar.MONTH)+1): ""+(cal.get(Calendar.MONTH)+1)) +  ((new Integer(cal.get(Calendar.DATE))).intValue() < 10 ? "0"+cal.get(Calendar.DATE) : ""+cal.get(Calendar.DATE)) +((new Integer(cal.get(Calendar.HOUR_OF_DAY))).intValue() < 10 ? "0"+cal.get(Calendar.HOUR_OF_DAY) : ""+cal.get(Calendar.HOUR_OF_DAY)) + ((new Integer(cal.get(Calendar.MINUTE))).intValue() < 10 ? "0"+cal.get(Calendar.MINUTE) : ""+cal.get(Calendar.MINUTE)) + ((new Integer(cal.get(Calendar.SECOND))).intValue()<10 ? "0"+cal.get(Calendar.SECOND) : ""+cal.get(Calendar.SECOND))+".log";
   	}
   	catch (Exception e)
   	{
   		throw e;
   	}  	
   	return newFileName;
   }

   public String getBaseLang(Connection con) throws Exception
   {
   	Statement s=null;
   	ResultSet rs=null;
   	String base=null;
   	try
   	{
      	s=con.createStatement();
        rs=s.executeQuery("select varvalue from maxvars where varname ='BASELANGUAGE'");
        // If maxvars has no BASELANGUAGE row, getString throws and the exception propagates to the
        // caller.
        rs.next();
        base=rs.getString("varvalue");
   	}
   	catch (Exception e)
   	{
   		throw e;
   	}
   	finally
   	{
   		if (rs!=null) rs.close();
   		if (s!=null) s.close();
   	}
   	return base;
   }

   public String getIndexLang(Connection con,String tbName,String colName) throws Exception
   {	  
   	PreparedStatement s=null;
   	ResultSet rs=null;
   	String indexLang=null;
   	try
   	{
   		// Joins the column to its table by object id and matches both names in lowercase.
   		String sql="select language from dbo.sysobjects o, dbo.syscolumns c  where o.id = c.id and c.name = ? and o.name = ?";
   		s=con.prepareStatement(sql);
   		s.setString(1,colName.toLowerCase());
   		s.setString(2,tbName.toLowerCase());
   		rs=s.executeQuery();
   		// Only the first matching row is used. If there is no match, getString throws, and
   		// updateSSTextIndex logs the failure and abandons the run.
   		rs.next();
   		indexLang=rs.getString("language");
   	}
   	catch (Exception e)
   	{
   		throw e;
   	}
   	finally
   	{
   		if (rs!=null) rs.close();
   		if (s!=null) s.close();
   	}
   	return indexLang;
   }
   	
}
