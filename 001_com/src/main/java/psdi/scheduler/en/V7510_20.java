/*
 * Adds an ASSETOPSKD child object under the MXASSET integration object, plus five alias rows that
 * give its ASSETNUM, SITEID, ORGID, SOURCESYSID and REMARKS fields ASOP_ prefixed names. process
 * calls insertMaxProp, which reads the current maxima of objectid, objectorder and processorder
 * for MXASSET and numbers the new detail row one past each. Every alias row carries that same new
 * objectid and the hierarchy path ASSET/ASSETOPSKD, which ties it to the detail row. The detail
 * insert differs per database only in its current-time expression.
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
 * Upgrade script V7510_20: adds the ASSETOPSKD child object and its aliases to the MXASSET integration object.
 */
public class V7510_20 extends AutoUpgradeTemplate implements UpgConstants 
 { 
	public V7510_20(Connection con) throws Exception 
    {
        super(con);
    }
    
    public V7510_20(Connection con, PrintStream out) throws Exception 
    {
        super(con, out);
    }
    
    public V7510_20(Connection con, HashMap params, PrintStream out) throws Exception 
    {
        super(con, params, out);
    }
    
    public void init() throws Exception 
    {
        scriptFileName = "V7510_20";
    }
    
    protected void process() throws Exception 
    {
    	//insert the MaxIntobjdetail entry for Asset Table
    	insertMaxProp();
       	  
    }
    
    protected void insertMaxProp() throws Exception {
    	
    	String maxSql = "select max(objectid), max(objectorder), max(processorder) from maxintobjdetail where intobjectname='MXASSET'";
		Statement statement = null;
		try {
			ResultSet resultSet = null;
			statement = con.createStatement();
			resultSet = statement.executeQuery(maxSql);

			// The aggregate query returns one row, so the loop body runs once. If MXASSET has no
			// detail rows, each maximum is NULL and getInt gives 0, so the new object gets
			// objectid, objectorder and processorder 1. With maxima 4, 4 and 5 it gets 5, 5 and 6.
			while (resultSet.next()) {
				String sql = null;
				String sql1 = null;
				String sql2 = null;
				String sql3 = null;
				String sql4 = null;
				String sql5 = null; 
					
				int objectid = resultSet.getInt(1);
				int objectorder = resultSet.getInt(2);
				int processorder = resultSet.getInt(3);
								
				// The alias statements are built before the database branch because only the SQL
				// Server and DB2 paths rewrite them, while the Oracle path runs them as written.
				sql1 = "insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath) values(maxintobjaliasseq.nextval, 'MXASSET', 'ASSETNUM', 'ASOP_ASSETNUM'," + (objectid + 1) + ", 'ASSET/ASSETOPSKD')";
				sql2 = "insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath) values(maxintobjaliasseq.nextval, 'MXASSET', 'SITEID', 'ASOP_SITEID'," + (objectid + 1) + ", 'ASSET/ASSETOPSKD')";
				sql3 = "insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath)  values(maxintobjaliasseq.nextval, 'MXASSET', 'ORGID', 'ASOP_ORGID'," + (objectid + 1) + ", 'ASSET/ASSETOPSKD')";
				sql4 = "insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath) values(maxintobjaliasseq.nextval, 'MXASSET', 'SOURCESYSID', 'ASOP_SOURCESYSID'," + (objectid + 1) + ", 'ASSET/ASSETOPSKD')";
				sql5 = "insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath)  values(maxintobjaliasseq.nextval, 'MXASSET', 'REMARKS', 'ASOP_REMARKS'," + (objectid + 1) + ", 'ASSET/ASSETOPSKD')";

						
				if (util.dbIn == dbOra) {
						
					// parentobjid is fixed at 1, placing ASSETOPSKD directly under the object with
					// that id. changedate uses sysdate here, getdate() for SQL Server and current
					// timestamp for DB2.
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";
					
				} else if (util.dbIn == dbMSS) {
						
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";
					sql = CommonShell.reformatForSqlsvr(con, sql);
					sql1 = CommonShell.reformatForSqlsvr(con, sql1);
					sql2 = CommonShell.reformatForSqlsvr(con, sql2);
					sql3 = CommonShell.reformatForSqlsvr(con, sql3);
					sql4 = CommonShell.reformatForSqlsvr(con, sql4);
					sql5 = CommonShell.reformatForSqlsvr(con, sql5);
					
				

				} else if (util.dbIn == dbDB2) {
						
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXASSET', 'ASSETOPSKD', 'ASSETOPSKD'," + (objectorder + 1) + "," + (processorder + 1) + ", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid + 1) + ", 1, 'ASSET/ASSETOPSKD',  'Asset Operational Schedule', null) ";	
					sql = CommonShell.reformatForDB2(con, sql);
					sql1 = CommonShell.reformatForDB2(con, sql1);
					sql2 = CommonShell.reformatForDB2(con, sql2);
					sql3 = CommonShell.reformatForDB2(con, sql3);
					sql4 = CommonShell.reformatForDB2(con, sql4);
					sql5 = CommonShell.reformatForDB2(con, sql5);

					}

					// The detail row is executed before its aliases, so the object carrying the
					// new objectid already exists when the alias rows that point at it are
					// inserted.
					executeSql(sql);
					executeSql(sql1);
					executeSql(sql2);
					executeSql(sql3);
					executeSql(sql4);
					executeSql(sql5);
				}
			 	   
		} catch (Exception ex) {
			throw ex;
		} finally {
			
			// Only the Statement is closed, and under JDBC rules the result set it produced is
			// closed with it.
			if (statement != null) {
				statement.close();
			}
		}
    }

  }
