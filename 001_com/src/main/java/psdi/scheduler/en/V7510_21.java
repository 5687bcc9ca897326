/*
 * Appends an ASSIGNMENT data group to the groups of the SKDACTIVITY scheduler object, numbered one
 * past the current highest groupseq, by running a single maximum query and one insert.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * Upgrade script V7510_21: adds the ASSIGNMENT data group for SKDACTIVITY.
 */
public class V7510_21 extends AutoUpgradeTemplate implements UpgConstants 
 { 
	public V7510_21(Connection con) throws Exception 
    {
        super(con);
    }
    
    public V7510_21(Connection con, PrintStream out) throws Exception 
    {
        super(con, out);
    }
    
    public V7510_21(Connection con, HashMap params, PrintStream out) throws Exception 
    {
        super(con, params, out);
    }
    
    public void init() throws Exception 
    {
        scriptFileName = "V7510_21";
    }
    
    protected void process() throws Exception 
    {
    	//insert the ASSIGNMENT data group for SKDACTIVITY
    	insertMaxProp();
       	  
    }
    
    protected void insertMaxProp() throws Exception {
    	
    	String grpSql = "select max(groupseq) from skddatagroup where  skdobjectname='SKDACTIVITY' ";
		Statement statement = null;
		try {
			ResultSet resultSet = null;
			statement = con.createStatement();
			resultSet = statement.executeQuery(grpSql);

			// The aggregate query yields exactly one row, so exactly one group is inserted. With
			// no SKDACTIVITY groups, the NULL maximum reads as 0 and ASSIGNMENT gets groupseq 1; a
			// maximum of 7 gives 8. No langcode column is written by this insert.
			while (resultSet.next()) 
			{
				String sql = null;
				int max = resultSet.getInt(1);
				sql =  "insert into skddatagroup(groupname,description,title,skdobjectname,groupseq,skddatagroupid) values ('ASSIGNMENT','Assignment','Assignment','SKDACTIVITY'," + (max + 1) + ",skddatagroupseq.nextval) ";
		        // The nextval key expression is rewritten by CommonShell for DB2 and SQL Server
		        // before execution, and is left untouched for other databases.
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
	        }
			}catch (Exception ex) {
			throw ex;
		} finally {		
			if (statement != null) {
				statement.close();
			}
		}
    }

  }
