/*
 * Adds an ASSETOPSKD child object, described as Asset Operational Schedule, under the REP_ASSET
 * integration object. insertMaxProp reads the highest objectid, objectorder and processorder
 * already used by REP_ASSET. It then writes a single maxintobjdetail row numbered one past each,
 * under parent object 1 with hierarchy path ASSET/ASSETOPSKD. Unlike the MXASSET script, no alias
 * rows are added.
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
 * Upgrade script V7510_22: adds the ASSETOPSKD child object to the REP_ASSET integration object.
 */
public class V7510_22 extends AutoUpgradeTemplate implements UpgConstants 
 { 
	public V7510_22(Connection con) throws Exception 
    {
        super(con);
    }
    
    public V7510_22(Connection con, PrintStream out) throws Exception 
    {
        super(con, out);
    }
    
    public V7510_22(Connection con, HashMap params, PrintStream out) throws Exception 
    {
        super(con, params, out);
    }
    
    public void init() throws Exception 
    {
        scriptFileName = "V7510_22";
    }
    
    protected void process() throws Exception 
    {
    	//insert the MaxIntobjdetail entry for Asset Table
    	insertMaxProp();
       	  
    }
    
    protected void insertMaxProp() throws Exception {
    	
    	String maxSql = "select max(objectid), max(objectorder), max(processorder) from maxintobjdetail where intobjectname='REP_ASSET'";
		Statement statement = null;
		try {
			ResultSet resultSet = null;
			statement = con.createStatement();
			resultSet = statement.executeQuery(maxSql);

			// The aggregate returns one row, so one detail row is written. An integration object
			// with no details reads as maxima of 0 and yields objectid, objectorder and
			// processorder 1, while maxima of 3, 3 and 2 yield 4, 4 and 3.
			while (resultSet.next()) {
				String sql = null;
									
				int objectid = resultSet.getInt(1);
				int objectorder = resultSet.getInt(2);
				int processorder = resultSet.getInt(3);					
				// The three branches differ only in the current-time expression for changedate:
				// sysdate, getdate() or current timestamp. The SQL Server and DB2 statements then
				// go through the CommonShell reformat call for that database.
				if (util.dbIn == dbOra) {
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_ASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";					
								
				} else if (util.dbIn == dbMSS) {						
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_ASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";				
					sql = CommonShell.reformatForSqlsvr(con, sql);
					
				} else if (util.dbIn == dbDB2) {			
				 	sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_ASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";	
					sql = CommonShell.reformatForDB2(con, sql);						

					}

					executeSql(sql);
				}
			 	   
		} catch (Exception ex) {
			throw ex;
		} finally {
			
			// Closing the Statement also closes the result set it produced, so no separate close
			// is made for it.
			if (statement != null) {
				statement.close();
			}
		}
    }

  }
