/*
 * Upgrade step that removes rows tied to the IBMCONTENT app, the DBCONTENTCATALOG variable and
 * related metadata from a fixed series of tables, then backs up and drops the ibmcontentcatalog
 * and ibmcontentreceipts tables. Each metadata cleanup goes through deleteFromDatabaseIfExists,
 * which runs its delete and a commit only when a matching select finds a row. For each of the two
 * tables, rowCount reports whether it exists and how many rows it holds. A non-empty table is
 * copied into a _bk table using syntax chosen by database type, and any existing table is then
 * dropped. Errors are printed and rethrown, and main builds a JDBC connection from a properties
 * file for standalone runs.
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

import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7500_644 extends AutoUpgradeTemplate {

	   public V7500_644(Connection con) throws Exception{
			super(con);
		}
		public V7500_644(Connection con,PrintStream out) throws Exception{
			super(con,out);
		}
		public V7500_644(Connection con,HashMap params,PrintStream out) throws Exception{
			super(con,params,out);
		}

		public void init() throws Exception {
			// The script name follows the runtime class name.
			String classname = this.getClass().getSimpleName();
			scriptFileName = classname;
		}


		protected void process() throws Exception {
			

			// Each delete below commits on its own, so rows disappear in the order listed, and a
			// failure partway leaves the earlier deletions in place.
			try {
				// log the start of the installed-content check
				out.println("ISM Content Installer - check if already installed.");
				
				// maxvars
				String existsStatement = "select 1 from maxvars where varname = 'DBCONTENTCATALOG'";
				String deleteStatement = "delete from maxvars where varname = 'DBCONTENTCATALOG'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);

				// maxvartype
				existsStatement = "select 1 from maxvartype where varname = 'DBCONTENTCATALOG'";
				deleteStatement = "delete from maxvartype where varname = 'DBCONTENTCATALOG'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxapps
				existsStatement = "select 1 from maxapps where app = 'IBMCONTENT'";
				deleteStatement = "delete from maxapps where app = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
		
				// sigoption
				existsStatement = "select 1 from sigoption where app = 'IBMCONTENT'";
				deleteStatement = "delete from sigoption where app = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// applicationauth
				existsStatement = "select 1 from applicationauth where app = 'IBMCONTENT'";
				deleteStatement = "delete from applicationauth where app = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);

				// query
				existsStatement = "select 1 from query where app = 'IBMCONTENT'";
				deleteStatement = "delete from query where app = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);

				// maxmenu
				existsStatement = "select 1 from maxmenu where moduleapp = 'IBMCONTENT'";
				deleteStatement = "delete from maxmenu where moduleapp = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);

				// maxmenu
				existsStatement = "select 1 from maxmenu where keyvalue = 'IBMCONTENT'";
				deleteStatement = "delete from maxmenu where keyvalue = 'IBMCONTENT'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxlogger
				existsStatement = "select 1 from maxlogger where logger = 'ISMCONTENTINSTALLER'";
				deleteStatement = "delete from maxlogger where logger = 'ISMCONTENTINSTALLER'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxobjectcfg
				existsStatement = "select 1 from maxobjectcfg where objectname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxobjectcfg where objectname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);	

				// maxattributecfg
				existsStatement = "select 1 from maxattributecfg where objectname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxattributecfg where objectname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);	
				
				// maxobject
				existsStatement = "select 1 from maxobject where objectname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxobject where objectname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);				
				// maxattribute
				existsStatement = "select 1 from maxattribute where objectname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxattribute where objectname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);				
				// maxrelationship
				existsStatement = "select 1 from maxrelationship where parent like 'IBMCONTENT%'";
				deleteStatement = "delete from maxrelationship where parent like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);				
				
				// maxtablecfg
				existsStatement = "select 1 from maxtablecfg where tablename like 'IBMCONTENT%'";
				deleteStatement = "delete from maxtablecfg where tablename like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxtable
				existsStatement = "select 1 from maxtable where tablename like 'IBMCONTENT%'";
				deleteStatement = "delete from maxtable where tablename like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxsequence
				existsStatement = "select 1 from maxsequence where tbname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxsequence where tbname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxsysindexes
				existsStatement = "select 1 from maxsysindexes where tbname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxsysindexes where tbname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxsyskeys
				existsStatement = "select 1 from maxsyskeys where colname like 'IBMCONTENT%'";
				deleteStatement = "delete from maxsyskeys where colname like 'IBMCONTENT%'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// maxmessages
				existsStatement = "select 1 from maxmessages where msggroup = 'contentcat'";
				deleteStatement = "delete from maxmessages where msggroup = 'contentcat'";
				deleteFromDatabaseIfExists(existsStatement, deleteStatement);
				
				// check whether the table exists and has rows
				existsStatement = "select count(*) from ibmcontentcatalog";
				int rowCount = rowCount(existsStatement);
				out.println("ISM Content Installer - ibmcontentcatalog table exists check.");

				String commit = "commit";
				// Backup and drop are both driven by this one rowCount value. With 12 rows the
				// table is copied and then dropped, with 0 it is dropped without a copy, and with
				// -1 nothing is done.
				if (rowCount > 0)  {
					try
					{				
						// DB2 needs two steps, creating an empty copy with LIKE and then inserting
						// the rows, while Oracle and SQL Server create and fill the copy in one
						// statement. When dbIn matches none of the three constants no copy is
						// made, yet the drop below still runs.
						if(dbIn == dbDB2){
							out.println("Database: DB2");
							// back up the existing rows
							String createTableScript = "create table ibmcontentcatalog_bk like ibmcontentcatalog";
							String insertIntoTableScript = "insert into ibmcontentcatalog_bk select * from ibmcontentcatalog";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);
							out.println(sqlTerm);
							executeSql(insertIntoTableScript);
							executeSql(commit);
							out.println(insertIntoTableScript);
							out.println(sqlTerm);
						} else if(dbIn == dbOra){
							out.println("Database: ORACLE");
							// back up the existing rows
							String createTableScript = "create table ibmcontentcatalog_bk as select * from ibmcontentcatalog";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);
							out.println(sqlTerm);						
						} else if(dbIn == dbMSS){
							out.println("Database: SQLSERVER");
							// back up the existing rows
							String createTableScript = "select * into ibmcontentcatalog_bk FROM ibmcontentcatalog";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);
							out.println(sqlTerm);		
						}	
					} catch(Exception e){
						// A failed backup is rethrown, so the drop below is not reached and the
						// source table stays.
						out.print("Error executing command: create & populate ibmcontentcatalog backup.");
						e.printStackTrace();
						throw e;
					}
				}
					
				// Any value other than -1, including the 0 returned for an unreadable count, means
				// the table exists, so it is dropped.
				if (rowCount != -1) {
				// drop table
					try{
						String dropTableScript = "drop table ibmcontentcatalog";
						executeSql(dropTableScript);
						executeSql(commit);
						out.print("drop table ibmcontentcatalog");
						out.println(sqlTerm);					
					} catch(Exception e){
						out.print("Error executing command: drop table ibmcontentcatalog");
						e.printStackTrace();
						throw e;
					}
				}				

				// check whether the table exists and has rows
				out.println("ISM Content Installer - ibmcontentreceipts table exists check.");
				existsStatement = "select count(*) from ibmcontentreceipts";
				// rowCount is reused for the second table, and the same backup-then-drop rules
				// apply to it.
				rowCount = rowCount(existsStatement);
				
				if (rowCount > 0)  {
					try
					{			
						if(dbIn == dbDB2){
							out.println("Database: DB2");
							// back up the existing rows
							String createTableScript = "create table ibmcontentreceipts_bk like ibmcontentreceipts";
							String insertIntoTableScript = "insert into ibmcontentreceipts_bk select * from ibmcontentreceipts";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);
							executeSql(insertIntoTableScript);
							executeSql(commit);
							out.println(insertIntoTableScript);
						} else if(dbIn == dbOra){
							out.println("Database: ORACLE");
							// back up the existing rows
							String createTableScript = "create table ibmcontentreceipts_bk as select * from ibmcontentreceipts";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);						
						} else if(dbIn == dbMSS){
							out.println("Database: SQLSERVER");
							// back up the existing rows
							String createTableScript = "select * into ibmcontentreceipts_bk FROM ibmcontentreceipts";
							executeSql(createTableScript);
							executeSql(commit);
							out.println(createTableScript);		
						}								
					} catch(Exception e){
						out.print("Error executing command: create & populate ibmcontentreceipts backup.");
						e.printStackTrace();
						throw e;
					}

				}					

				if (rowCount != -1) {
				// drop table
					try{
						String dropTableScript = "drop table ibmcontentreceipts";
						executeSql(dropTableScript);
						executeSql(commit);
						out.print("drop table ibmcontentreceipts");
						out.println(sqlTerm);					
					} catch(Exception e){
						out.print("Error executing command: drop table ibmcontentreceipts");
						e.printStackTrace();
						throw e;
						}
				}
			} catch (Exception e){
				// The trace is printed here as well as in the inner catches, and the exception is
				// rethrown so the caller still sees the failure.
				e.printStackTrace();
				throw e;
			}
		}
		

		
		/**
		 * Pairs an existence check with its delete. The delete and its commit run, and are logged,
		 * only when the select returns at least one row, so nothing is executed or logged for data
		 * that is absent.
		 */
		private void deleteFromDatabaseIfExists(String existsStatement, String deleteStatement) throws Exception{
			if(datbaseRowExists(existsStatement)){
				executeSql(deleteStatement);
				executeSql("commit");
				out.print(deleteStatement);
				out.println(sqlTerm);	
			}			
		}
		
		/**
		 * Returns true as soon as the query yields a first row, and false for an empty result.
		 * Unlike rowCount, a failing query is not caught here, so the exception reaches process.
		 */
		private Boolean datbaseRowExists(String existsStatement) throws Exception{

			Statement st1 = null;
			
			st1 = con.createStatement();
			try {
		    	ResultSet rs1 = st1.executeQuery(existsStatement);
		    	if(rs1.next()){
		    		out.print(existsStatement);
		    		out.print(sqlTerm);
			    	out.println(" EXISTS. Delete required.");
		    		return true;
		    	}		    			    				    	
			} finally {
				// The finally block closes the statement after either return and on exceptions.
				if (st1 != null) {
					st1.close();
				}
			}
			return false;			
		}		
		
		// returns the row count, 0 if the count could not be read, -1 if the table does not exist
		private int rowCount(String existsStatement) throws Exception{

			// count is assigned only inside the try, which is why every other path returns a fixed
			// value instead of reading it.
			int count;
			
			Statement st1 = null;
			
			st1 = con.createStatement();
			try {
		    	// Any exception from the query itself, such as a missing table, lands in the outer
		    	// catch and yields -1.
		    	ResultSet rs1 = st1.executeQuery(existsStatement);
		    	if(rs1.next()){
		    		out.print(existsStatement);
		    		out.print(sqlTerm);
		    		try {
		    			// If the first column can't be read as an int, the inner catch returns 0,
		    			// which callers still treat as an existing table.
		    			count = rs1.getInt(1);	
		    			if(count > 0){
		    				out.println("Table and/or rows EXISTS:" + count + ". Delete & backup required.");
		    			}				    	
		    			else {
					    	out.println("Table EXISTS. Delete required.");
		    			}
		    		} catch (Exception e) {		    					   
		    			e.printStackTrace();
		    			out.println("Table and/or rows EXISTS. Delete required.");
		    			return 0;
		    		}
			    	return count;
		    	}		    			    				    	
			} catch (Exception e) {
				out.print(existsStatement);
		    	out.print(sqlTerm);
		    	out.println("Table DOES NOT EXIST.");
		    	return -1;
			} finally {
				if (st1 != null) {
					st1.close();
				}
			}
			// A query that succeeds but returns no row is also reported as a missing table and
			// gives -1.
			out.print(existsStatement);
	    	out.print(sqlTerm);
			out.println("Table DOES NOT EXIST.");
	    	return -1;			
		}

		public static void main(String argv[]){
			// parse command line
			HashMap<String,String> params = new HashMap<String,String>();
			try{
				for(int i=0; i<argv.length; i++){
					// Arguments split after the second character, so '-xabc' gives key '-x' and
					// value 'abc'. Anything shorter than two characters throws and ends in the
					// catch below.
					String paramName = argv[i].substring(0,2);
					String paramValue = argv[i].substring(2);
					if(paramValue==null || paramValue.length()<=0)
						paramValue = "";
					params.put(paramName,paramValue);
				}
				if(!params.containsKey("-t")){
					params.put("-t","");
				}

				// The properties path is resolved relative to the working directory.
				InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo"
						+ File.separator + "properties" + File.separator + "maximo.properties");

				java.util.Properties properties = MXProperties.loadProperties(in,false);
				String url = properties.getProperty("mxe.db.url","");
				String user = properties.getProperty("mxe.db.user","maximo");
				String password = properties.getProperty("mxe.db.password","maximo");
				Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver","sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
				DriverManager.registerDriver(driver);
				Connection con = DriverManager.getConnection(url,user,password);
				// Auto-commit is off, so only the script's explicit commits make its changes
				// persist.
				con.setAutoCommit(false);
				new V7500_644(con,params,null);

			}
			catch(Exception e){
				e.printStackTrace();
			}
			// Status 0 is returned whether or not setup failed.
			System.exit(0);
		}

}
