/*
 * Registers rotating tools in the scheduler configuration tables in one pass. It adds a ROTTOOLS
 * data group under SKDRESOURCE and object rows that tie TOOLITEM, WPTOOL and JOBTOOL to that group
 * under the resource, reservation and availability scheduler objects. It then adds four object
 * manager rows naming the classes that handle that data. Each insert takes its sequence number by
 * reading the current maximum for its scheduler object and adding one or two, so new rows land
 * after existing ones. Statements are built with Oracle-style sequence.nextval keys and, on DB2 or
 * SQL Server, passed through the matching CommonShell reformat call before executeSql runs them.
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
 * Upgrade script V7510_116: adds the rotating tools scheduler data group, objects and object managers.
 */
public class V7510_116 extends AutoUpgradeTemplate implements UpgConstants 
 { 

    

	public V7510_116(Connection con) throws Exception 
    {
        super(con);
    }
    
    public V7510_116(Connection con, PrintStream out) throws Exception 
    {
        super(con, out);
    }
    
    public V7510_116(Connection con, HashMap params, PrintStream out) throws Exception 
    {
        super(con, params, out);
    }
    
    public void init() throws Exception 
    {
        scriptFileName = "V7510_116";
    }
    
    protected void process() throws Exception 
    {
        
    	insertSKDData();
         	  
    }
    
    /**
     * Runs every insert in a fixed order on one Statement, and the data group is written before
     * the object rows that name ROTTOOLS as their group. Any SQL failure propagates out of the
     * method after the finally block closes the last result set and the statement.
     */
    protected void insertSKDData() throws Exception {
    	
    	String grpSql = "select max(groupseq) from skddatagroup where skdobjectname='SKDRESOURCE' ";
		Statement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		try {
			statement = con.createStatement();
			
			int max;
			    
		        // add SKDDATAGROUP for rotatingtool
		        resultSet = statement.executeQuery(grpSql);
		        // An aggregate query with no GROUP BY returns exactly one row, so next() is called
		        // without a check. When no SKDRESOURCE group exists, max is SQL NULL and getInt
		        // returns 0, so ROTTOOLS gets groupseq 1. With a current maximum of 5 it gets 6.
		        resultSet.next();
		        max = resultSet.getInt(1);
		        sql =  "insert into skddatagroup (groupname, description, title, skdobjectname, groupseq, skddatagroupid, langcode) values ('ROTTOOLS', 'Rotating Tools', 'Rotating Tools', 'SKDRESOURCE'," + (max + 1) + ", skddatagroupseq.nextval, 'EN') ";
		        // For DB2 and SQL Server the string is rewritten by CommonShell before it runs,
		        // while any other database receives the statement exactly as built.
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
		        
		        // add SKDOBJECT for SKDRESOURCE
		        grpSql = "select max(objectseq) from skdobject where skdobjectname='SKDRESOURCE' "; 
		        resultSet = statement.executeQuery(grpSql);
		        resultSet.next();
		        // Each scheduler object keeps its own objectseq range, so the maximum is read per
		        // skdobjectname rather than once for the whole table.
		        max = resultSet.getInt(1);
		        sql =  "insert into skdobject (skdobjectname, objectname, sameasobject, datagroupname, objectseq, skdobjectid) values ('SKDRESOURCE', 'TOOLITEM', null, 'ROTTOOLS', "  + (max + 1) + ", skdobjectseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
		        
		        // add SKDOBJECT for SKDRESERVATION
		        grpSql = "select max(objectseq) from skdobject where skdobjectname='SKDRESERVATION' "; 
		        resultSet = statement.executeQuery(grpSql);
		        resultSet.next();
		        max = resultSet.getInt(1);
		        sql =  "insert into skdobject (skdobjectname, objectname, sameasobject, datagroupname, objectseq, skdobjectid) values ('SKDRESERVATION', 'WPTOOL', null, 'ROTTOOLS', "  + (max + 1) + ", skdobjectseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
	            
		        // JOBTOOL reuses the SKDRESERVATION maximum read for WPTOOL and adds two, so both
		        // take consecutive slots: a maximum of 3 gives WPTOOL 4 and JOBTOOL 5.
		        sql =  "insert into skdobject (skdobjectname, objectname, sameasobject, datagroupname, objectseq, skdobjectid) values ('SKDRESERVATION', 'JOBTOOL', null, 'ROTTOOLS', "  + (max + 2) + ", skdobjectseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
		        
		        // add SKDOBJECT for SKDAVAILABILITY
		        grpSql = "select max(objectseq) from skdobject where skdobjectname='SKDAVAILABILITY' "; 
		        resultSet = statement.executeQuery(grpSql);
		        resultSet.next();
		        max = resultSet.getInt(1);
		        sql =  "insert into skdobject (skdobjectname, objectname, sameasobject, datagroupname, objectseq, skdobjectid) values ('SKDAVAILABILITY', 'TOOLITEM', null, 'ROTTOOLS', "  + (max + 1) + ", skdobjectseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
		            
		        // add SKDOBJECTMGR
		        grpSql = "select max(invocationseq) from skdobjectmgr where skdobjectname='SKDRESOURCE' "; 
		        resultSet = statement.executeQuery(grpSql);
		        resultSet.next();
		        // Only the SKDRESOURCE invocationseq maximum is read, and the two resource
		        // managers take max + 1 and max + 2, which places ROTTOOL before PMROTTOOL for
		        // TOOLITEM.
		        max = resultSet.getInt(1);
		        sql =  "insert into skdobjectmgr (skdobjectname, objectname, purpose, classname, invocationseq, skdobjectmgrid) values ('SKDRESOURCE', 'TOOLITEM', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolResourceDataManager', "  + (max + 1) + ", skdobjectmgrseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		        executeSql(sql);
		        
		        sql =  "insert into skdobjectmgr (skdobjectname, objectname, purpose, classname, invocationseq, skdobjectmgrid) values ('SKDRESOURCE', 'TOOLITEM', 'PMROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolPMResourceDataManager', "  + (max + 2) + ", skdobjectmgrseq.nextval) ";
		        if (util.dbIn == dbDB2) {
		            sql = CommonShell.reformatForDB2(con, sql);
		        } else if (util.dbIn == dbMSS) {
		            sql = CommonShell.reformatForSqlsvr(con, sql);
		        }
		         executeSql(sql);
		        
		         // The reservation managers take their invocationseq from the same maximum read
		         // for SKDRESOURCE, with no query of their own: with a maximum of 2, WPTOOL gets 3
		         // and JOBTOOL gets 4.
		         sql =  "insert into skdobjectmgr (skdobjectname, objectname, purpose, classname, invocationseq, skdobjectmgrid) values ('SKDRESERVATION', 'WPTOOL', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolReservationDataManager', "  + (max + 1) + ", skdobjectmgrseq.nextval) ";
			        if (util.dbIn == dbDB2) {
			            sql = CommonShell.reformatForDB2(con, sql);
			        } else if (util.dbIn == dbMSS) {
			            sql = CommonShell.reformatForSqlsvr(con, sql);
			        }
			         executeSql(sql);
			        
			     sql =  "insert into skdobjectmgr (skdobjectname, objectname, purpose, classname, invocationseq, skdobjectmgrid) values ('SKDRESERVATION', 'JOBTOOL', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolPMReservationDataManager', "  + (max + 2) + ", skdobjectmgrseq.nextval) ";
				        if (util.dbIn == dbDB2) {
				            sql = CommonShell.reformatForDB2(con, sql);
				        } else if (util.dbIn == dbMSS) {
				            sql = CommonShell.reformatForSqlsvr(con, sql);
				        }
				         executeSql(sql);

		} catch (Exception ex) {
			throw ex;
		} finally {
			// Re-executing a Statement closes the result set it produced before, so only the last
			// one is still open here, and closing the Statement afterwards closes that too.
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		}

      }

  }
