/*
 * Places LOCATIONOPSKD under LOCATIONS in the REP_LOCATIONS integration object, one step past the
 * values it already holds. process calls insertMaxProp, which reads the maximum object id, object
 * order and process order for REP_LOCATIONS. From those it builds one insert whose timestamp and
 * final rewrite depend on dbIn. The insert is passed to executeSql, and the finally block closes
 * the statement used for the read.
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
 * Adds the LOCATIONOPSKD object to the REP_LOCATIONS integration object structure.
 *
 */
public class V7510_75 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7510_75(Connection con)
			throws Exception
	{
		super(con);
	}

	public V7510_75(Connection con, PrintStream auditStream)
			throws Exception
	{
		super(con, auditStream);
	}

	public V7510_75(Connection con, HashMap fscMap, PrintStream auditStream)
			throws Exception
	{
		super(con, fscMap, auditStream);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7510_75";
	}
	
	protected void process()
			throws Exception
	{		
		insertMaxProp();
	}
	
	
	protected void insertMaxProp() throws Exception 
	{
		// Without GROUP BY this yields one row even when REP_LOCATIONS has no detail rows. The
		// NULL maxima then read as 0 through getInt, so the new row gets 1 for its object order,
		// process order and object id.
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
						// Read in select-list order objectid, objectorder, processorder, which
						// differs from the order of the insert's value list.
						int objectid = rs.getInt(1);
						int objectorder = rs.getInt(2);
						int processorder = rs.getInt(3);
						
						if (util.dbIn == dbOra) 
						{
							// Example: maxima objectid 6, objectorder 6 and processorder 8 give
							// objectorder 7, processorder 9 and objectid 7. The parent object id
							// is 1 and the path is LOCATIONS/LOCATIONOPSKD.
							sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, "
									+ "userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, "
									+ "hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONOPSKD', 'LOCATIONOPSKD',"
									+ (objectorder+1) + "," + (processorder+1)+ ", 0, 'MAXIMO', sysdate, maxintobjdetailseq.nextval,"
									+ (objectid+1) + ", 1, 'LOCATIONS/LOCATIONOPSKD',  'Location Operational Schedule', null) ";
						} else if (util.dbIn == dbMSS) 
						{
								// For SQL Server, the text is built with getdate() and the
								// finished statement is then handed to reformatForSqlsvr.
								sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, "
										+ "userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, "
										+ "hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONOPSKD', 'LOCATIONOPSKD',"
										+ (objectorder+1) + "," + (processorder+1)+ ", 0, 'MAXIMO', getdate(), maxintobjdetailseq.nextval,"
										+ (objectid+1) + ", 1, 'LOCATIONS/LOCATIONOPSKD',  'Location Operational Schedule', null) ";
								sql = CommonShell.reformatForSqlsvr(con, sql);
						} else if (util.dbIn == dbDB2) 
						{
								// For DB2, the text is built with current timestamp and the
								// finished statement is then handed to reformatForDB2.
								sql = "insert into maxintobjdetail(intobjectname, objectname, relation, objectorder, processorder, "
										+ "userdefined, changeby, changedate, maxintobjdetailid, objectid, parentobjid, "
										+ "hierarchypath, description, altkey) values('REP_LOCATIONS', 'LOCATIONOPSKD', 'LOCATIONOPSKD',"
										+ (objectorder+1) + "," + (processorder+1)+ ", 0, 'MAXIMO', current timestamp, maxintobjdetailseq.nextval,"
										+ (objectid+1) + ", 1, 'LOCATIONS/LOCATIONOPSKD',  'Location Operational Schedule', null) ";
								sql = CommonShell.reformatForDB2(con, sql);
						}
						// Sent through the template's executeSql; the local statement serves only
						// the maxima query.
						executeSql(sql);
					}
				} catch (Exception ex) { throw ex; } finally { if (st != null) st.close(); }
	}

	

}
