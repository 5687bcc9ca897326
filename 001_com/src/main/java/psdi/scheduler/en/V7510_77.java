/*
 * Appends one child-object row, LOCATIONMNTSKD, to the REP_LOCATIONS integration object in
 * maxintobjdetail as an upgrade step. process calls insertMaxProp, which reads the current maxima
 * of objectid, objectorder and processorder for REP_LOCATIONS and writes the new row one past
 * each. util.dbIn picks the statement text for Oracle, SQL Server or DB2; the SQL Server and DB2
 * texts pass through CommonShell before executeSql runs them.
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

public class V7510_77 extends AutoUpgradeTemplate implements UpgConstants
{

	public V7510_77(Connection connection) throws Exception
	{
		super(connection);
	}

	public V7510_77(Connection connection, PrintStream output) throws Exception
	{
		super(connection, output);
	}

	public V7510_77( Connection con, HashMap params, PrintStream output) throws Exception
    {
		super(con, params, output);    	
    }
	
	/**
	 * Initialize, set up the script file name
	 * 
	 */
	@Override
	public void init() throws Exception
	{
		scriptFileName = "V7510_77";
	}

	/**
	 * call processing methods
	 */
	@Override
	protected void process() throws Exception
	{
		insertMaxProp();
	}

	/**
	 * Adds the LOCATIONMNTSKD child object to the REP_LOCATIONS integration object,
	 * placed after the existing details.
	 */
	protected void insertMaxProp() throws Exception
	{
		// Each maximum is taken per column, so the three need not come from the same row; an
		// aggregate with no GROUP BY returns exactly one row, so the loop body runs once even when
		// REP_LOCATIONS has no details.
		String max = "select max(objectid), max(objectorder), max(processorder) from maxintobjdetail where intobjectname='REP_LOCATIONS'";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);
			while (rs.next())
			{
				String sql = null;
				// getInt reads SQL NULL as 0, so with no existing details the new row gets
				// objectid 1, objectorder 1 and processorder 1; with maxima 12, 5 and 7 it gets
				// 13, 6 and 8.
				int objectid = rs.getInt(1);
				int objectorder = rs.getInt(2);
				int processorder = rs.getInt(3);
				
				// The three texts differ only in the timestamp function: sysdate, getdate() or
				// current timestamp. parentobjid is the literal 1, and maxintobjdetailid comes
				// from maxintobjdetailseq.
				if (util.dbIn == dbOra)
				sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONMNTSKD', 'LOCATIONMNTSKD'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'LOCATIONS/LOCATIONMNTSKD',  'Location Maintenance Schedule', null) ";
				else
				if (util.dbIn == dbMSS)
				{
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONMNTSKD', 'LOCATIONMNTSKD'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'LOCATIONS/LOCATIONMNTSKD',  'Location Maintenance Schedule', null) ";
					sql = CommonShell.reformatForSqlsvr(con, sql);
				}
				else
				if (util.dbIn == dbDB2)
				{
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONMNTSKD', 'LOCATIONMNTSKD'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'LOCATIONS/LOCATIONMNTSKD',  'Location Maintenance Schedule', null) ";
					sql = CommonShell.reformatForDB2(con, sql);  
				}
				
				executeSql(sql);
				
			}
		} 
		catch (Exception ex)
		{
			// Errors propagate unchanged, and the finally block still closes the statement, which
			// under JDBC also closes its ResultSet.
			throw ex;
		} 
		finally
		{
			if (st != null)
				st.close();
		}
	}

}
