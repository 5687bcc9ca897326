/*
 * Adds the LISTWARNING flag to each application's ADDITEMS signature option that lacks it. One
 * query finds those applications, and one insert is built per application in Oracle sequence
 * syntax. Each insert is rewritten for SQL Server or DB2 when that is the output database. All the
 * inserts are passed together to executeSql after the loop.
 */
package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7118_19 extends AutoUpgradeTemplate implements UpgConstants
{

	public V7118_19(Connection con) throws Exception
	{
		super(con);
	}

	public V7118_19(Connection con, PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7118_19(java.sql.Connection con, java.util.HashMap parameters, PrintStream out) throws Exception
	{
		super(con, parameters, out);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7118_19";
	}

	protected void process() throws Exception
	{
		insertSigoptFlag();
	}

	protected void insertSigoptFlag() throws Exception
	{
		/*
		 * Inserts the LISTWARNING flag for every ADDITEMS sig option that does not have it yet.
		 */
		final String addListWarn = "select app from sigoption where optionname='ADDITEMS' and not exists " + "(select 1 from sigoptflag where sigoptflag.optionname=sigoption.optionname "
				+ "and sigoptflag.app=sigoption.app and sigoptflag.flagname='LISTWARNING')";
		Statement s = null;
		ResultSet rs = null;
		String sql2;
		Vector<String> addSigOptFlagStmts = new Vector<String>();
		try
		{
			s = con.createStatement();
			rs = s.executeQuery(addListWarn);
			while (rs.next())
			{
				final String app = rs.getString(1);
				// The id comes from sigoptflagseq.nextval; for SQL Server and DB2 the CommonShell
				// reformat calls adapt this statement, while any other database gets it unchanged.
				sql2 = "insert into sigoptflag (optionname,app,flagname,sigoptflagid) " + " values ('ADDITEMS','" + app + "','LISTWARNING',sigoptflagseq.nextval)";
				if (util.dbOut == dbMSS) // SQL Server
				{
					sql2 = CommonShell.reformatForSqlsvr(con, sql2);
				}
				else if (util.dbOut == dbDB2) // DB2
				{
					sql2 = CommonShell.reformatForDB2(con, sql2);
				}
				addSigOptFlagStmts.add(sql2);
			}
			// Runs only after the whole result set is read; if every ADDITEMS option already has
			// the flag, the list passed here is empty.
			executeSql(addSigOptFlagStmts);
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			if (s != null)
			{
				s.close();
			}
		}

	}

}
