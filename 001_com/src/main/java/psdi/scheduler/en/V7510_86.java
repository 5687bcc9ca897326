/*
 * Adds three SKDRESOURCE properties to skdproperty: DEFAULTSKILL, SHIFTNUM and DEFAULTVENDOR,
 * numbered after the highest existing propertyorder. process calls insertMaxProp, which reads that
 * maximum once and issues three inserts with orders max+1, max+2 and max+3. For DB2 or SQL Server
 * each statement is rewritten through CommonShell before executeSql runs it; otherwise it runs as
 * written.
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

public class V7510_86 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7510_86(Connection connection) throws Exception
	{
		super(connection);
	}

	public V7510_86(Connection connection, PrintStream output) throws Exception
	{
		super(connection, output);
	}

	public V7510_86( Connection con, HashMap params, PrintStream output) throws Exception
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
		scriptFileName = "V7510_86";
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
	 * Adds the DEFAULTSKILL, SHIFTNUM and DEFAULTVENDOR properties to SKDRESOURCE,
	 * ordered after the existing properties.
	 */
	protected void insertMaxProp() throws Exception
	{
		// An aggregate with no GROUP BY yields exactly one row, so the loop body runs once.
		String grpSql = "select max(propertyorder) from skdproperty where skdobjectname='SKDRESOURCE' ";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(grpSql);
			while (rs.next())
			{
				// SQL NULL reads as 0, so with no SKDRESOURCE properties the new orders are 1, 2
				// and 3; with a maximum of 20 they are 21, 22 and 23.
				int max = rs.getInt(1);
				// Each row gets its skdpropertyid from skdpropertyseq and langcode EN; only
				// propertyname, title and propertyorder differ across the three inserts.
				String sql = "insert into skdproperty(skdobjectname, propertyname,  title, persistent, internal, usermanaged, hasapplink,showtable,propertyorder,filterable,alwaysvisible,skdpropertyid,canbesorted,langcode) values ('SKDRESOURCE', 'DEFAULTSKILL', 'Default Skill',0, 0, 1,0,1,"+ (max+1) + ",1,1,skdpropertyseq.nextval,0,'EN') ";
				
				if (util.dbIn == dbDB2)
				{
                    sql = CommonShell.reformatForDB2(con, sql);
				}
				else
				if (util.dbIn == dbMSS)
				{
					sql = CommonShell.reformatForSqlsvr(con, sql);
				}
				executeSql(sql);

				// sql is rebuilt from the plain template before each reformat call, so no
				// statement is converted twice.
				sql = "insert into skdproperty(skdobjectname, propertyname,  title, persistent, internal, usermanaged, hasapplink,showtable,propertyorder,filterable,alwaysvisible,skdpropertyid,canbesorted,langcode) values ('SKDRESOURCE', 'SHIFTNUM', 'Shift',0, 0, 1,0,1,"+ (max+2) + ",1,1,skdpropertyseq.nextval,0,'EN') ";
				
				if (util.dbIn == dbDB2)
				{
                    sql = CommonShell.reformatForDB2(con, sql);
				}
				else
				if (util.dbIn == dbMSS)
				{
					sql = CommonShell.reformatForSqlsvr(con, sql);
				}
				executeSql(sql);
				
				sql = "insert into skdproperty(skdobjectname, propertyname,  title, persistent, internal, usermanaged, hasapplink,showtable,propertyorder,filterable,alwaysvisible,skdpropertyid,canbesorted,langcode) values ('SKDRESOURCE', 'DEFAULTVENDOR', 'Default vendor',0, 0, 1,0,1,"+ (max+3) + ",1,1,skdpropertyseq.nextval,0,'EN') ";
				
				if (util.dbIn == dbDB2)
				{
                    sql = CommonShell.reformatForDB2(con, sql);
				}
				else
				if (util.dbIn == dbMSS)
				{
					sql = CommonShell.reformatForSqlsvr(con, sql);
				}

				executeSql(sql);				
			}
		} 
		catch (Exception ex)
		{
			// Errors propagate unchanged; the finally block still closes the statement and, under
			// JDBC, its ResultSet.
			throw ex;
		} 
		finally
		{
			if (st != null)
				st.close();
		}
	}

}
