/*
 * Adds two child objects, AMCREWLABPOS and AMCREWWORKZONE, to the MXAMCREW integration object in
 * maxintobjdetail. process calls insertMaxProp, which reads the current maxima of objectid,
 * objectorder and processorder for MXAMCREW and places the new rows one and two past each.
 * util.dbIn picks the statement text for Oracle, SQL Server or DB2, and the last two pass through
 * CommonShell. Both statements are collected in a list and handed to executeSql in one call.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7520_112 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7520_112(Connection connection) throws Exception
	{
		super(connection);
	}

	public V7520_112(Connection connection, PrintStream output) throws Exception
	{
		super(connection, output);
	}

	public V7520_112( Connection con, HashMap params, PrintStream output) throws Exception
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
		scriptFileName = "V7520_112";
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
	 * Adds the AMCREWLABPOS and AMCREWWORKZONE child objects to the MXAMCREW
	 * integration object, placed after the existing details.
	 */
	protected void insertMaxProp() throws Exception
	{
		// The maxima are taken per column, so they need not come from one row. With no GROUP BY
		// the query returns a single row even when MXAMCREW has no details.
		String max = "select max(objectid), max(objectorder), max(processorder) from maxintobjdetail where intobjectname='MXAMCREW'";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);
			while (rs.next())
			{
				// A fresh list is built for each result row, so no statement is handed to
				// executeSql twice.
				ArrayList<String> list = new ArrayList<String>();
				String sql = null;
				// getInt turns SQL NULL into 0. With maxima 30, 4 and 4, AMCREWLABPOS gets
				// objectid 31, objectorder 5 and processorder 5, and AMCREWWORKZONE gets 32, 6 and
				// 6. With no details they get 1, 1, 1 and 2, 2, 2.
				int objectid = rs.getInt(1);
				int objectorder = rs.getInt(2);
				int processorder = rs.getInt(3);
				
				if (util.dbIn == dbOra)
				{
					// Both rows carry parentobjid 1 and a hierarchypath under AMCREW. The branches
					// differ only in the timestamp function (sysdate, getdate(), current
					// timestamp) and in the CommonShell rewrite.
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
					list.add(sql);
					// The offsets of 2 place AMCREWWORKZONE after AMCREWLABPOS in both orders and
					// give it an objectid distinct from the first new row.
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
					list.add(sql);
					
				}
				else
					if (util.dbIn == dbMSS)
					{
						sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
						sql = CommonShell.reformatForSqlsvr(con, sql);
						list.add(sql);
						sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
						sql = CommonShell.reformatForSqlsvr(con, sql);
						list.add(sql);
					}
					else
						if (util.dbIn == dbDB2)
						{
							sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
							sql = CommonShell.reformatForDB2(con, sql); 
							list.add(sql);
							sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('MXAMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
							sql = CommonShell.reformatForDB2(con, sql); 
							list.add(sql);
							
						}

				// The list keeps insertion order, so AMCREWLABPOS is passed before AMCREWWORKZONE.
				executeSql(list);

			}
		} 
		catch (Exception ex)
		{
			// Errors propagate unchanged; finally still closes the statement and, under JDBC, its
			// ResultSet.
			throw ex;
		} 
		finally
		{
			if (st != null)
				st.close();
		}
	}

}
