/*
 * Adds the AMCREWLABPOS and AMCREWWORKZONE child objects to the REP_AMCREW integration object in
 * maxintobjdetail, with the same layout as the MXAMCREW rows. process calls insertMaxProp, which
 * reads the maxima of objectid, objectorder and processorder for REP_AMCREW and gives the new rows
 * offsets of one and two. The statement text depends on util.dbIn: Oracle text is used as written,
 * while SQL Server and DB2 text is rewritten through CommonShell. The two statements go to
 * executeSql together as one list.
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

public class V7520_114 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7520_114(Connection connection) throws Exception
	{
		super(connection);
	}

	public V7520_114(Connection connection, PrintStream output) throws Exception
	{
		super(connection, output);
	}

	public V7520_114( Connection con, HashMap params, PrintStream output) throws Exception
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
		scriptFileName = "V7520_114";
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
	 * Adds the AMCREWLABPOS and AMCREWWORKZONE child objects to the REP_AMCREW
	 * integration object, placed after the existing details.
	 */
	protected void insertMaxProp() throws Exception
	{
		// Only rows of REP_AMCREW are measured, so numbering is independent of other integration
		// objects. Each column's maximum is taken separately, and the aggregate always returns one
		// row.
		String max = "select max(objectid), max(objectorder), max(processorder) from maxintobjdetail where intobjectname='REP_AMCREW'";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);
			while (rs.next())
			{
				// The list is recreated per result row, so nothing from an earlier pass is
				// resubmitted.
				ArrayList<String> list = new ArrayList<String>();
				String sql = null;
				// SQL NULL reads as 0. With maxima 8, 3 and 6, AMCREWLABPOS gets objectid 9,
				// objectorder 4 and processorder 7, and AMCREWWORKZONE gets 10, 5 and 8. An object
				// with no details yields 1, 1, 1 and 2, 2, 2.
				int objectid = rs.getInt(1);
				int objectorder = rs.getInt(2);
				int processorder = rs.getInt(3);
				
				if (util.dbIn == dbOra)
				{
					// parentobjid is the literal 1 for both rows, and maxintobjdetailid comes from
					// maxintobjdetailseq. Only the timestamp function (sysdate, getdate(), current
					// timestamp) and the CommonShell step vary by branch.
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
					list.add(sql);
					// Using +2 on every column keeps the work-zone row after the labor-position
					// row and avoids reusing the first new objectid.
					sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
					list.add(sql);
					
				}
				else
					if (util.dbIn == dbMSS)
					{
						sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
						sql = CommonShell.reformatForSqlsvr(con, sql);
						list.add(sql);
						sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
						sql = CommonShell.reformatForSqlsvr(con, sql);
						list.add(sql);
					}
					else
						if (util.dbIn == dbDB2)
						{
							sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWLABPOS', 'AMCREWLABPOS'," + (objectorder+1) + "," + (processorder+1)+", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid+1) + ", 1, 'AMCREW/AMCREWLABPOS',  'Required Crafts for Crew', null) ";
							sql = CommonShell.reformatForDB2(con, sql); 
							list.add(sql);
							sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, hierarchypath, description, altkey) values('REP_AMCREW', 'AMCREWWORKZONE', 'AMCREWWORKZONE'," + (objectorder+2) + "," + (processorder+2)+", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval," + (objectid+2) + ", 1, 'AMCREW/AMCREWWORKZONE',  'WorkZOne for Crew', null) ";
							sql = CommonShell.reformatForDB2(con, sql); 
							list.add(sql);
						}

				// Statements are added to the list, and so passed to executeSql, in the order
				// AMCREWLABPOS then AMCREWWORKZONE.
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
