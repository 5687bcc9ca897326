/*
 * Upgrade step for the email listener: it stamps a person id on inbound communication rows and
 * widens the EMAILSTNER application grants. process calls populate, which first runs an update
 * that sets inboundcomm.personid from the LSNRPERSONID upgrade prompt. It then reads every group
 * holding READ on EMAILSTNER and builds eight grant inserts per group, using sequence syntax
 * chosen by getDbIn. The inserts are collected while the result set is read, passed to doSql after
 * the reading ends, and the connection is then committed.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

public class UpgradeEmailListener extends UpgTemplate implements UpgConstants
{

	public UpgradeEmailListener(CommonShell shell) throws Exception
	{
		super(shell);
	}

	private void populate() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;
		ArrayList<String> sqlList = new ArrayList<String>();
		// COALESCE takes uservalue when it is set and falls back to defaultvalue, so a uservalue
		// of null with a defaultvalue of X yields X. A null result is written as SQL null rather
		// than as a quoted string.
		String personid = getUtil().selectString("Select COALESCE(uservalue, defaultvalue) From upgprompts Where keyvalue = 'LSNRPERSONID'");
		// escape quotes so the prompt value stays a string literal
		String sql = "update inboundcomm set personid = " + (personid == null ? "null" : "'" + personid.replace("'", "''") + "'");
		// The update has no WHERE clause, so every inboundcomm row receives the same personid.
		sqlList.add(sql);
                // This update goes through doSql on its own before the grant inserts are built, so
                // it does not depend on the authorization step.
                doSql(sqlList);
		//authorization
		ArrayList<String> authSqlList = new ArrayList<String>();
		// DISTINCT means a group with several READ rows for EMAILSTNER still gets only one set of
		// eight inserts.
		String authSql = "select distinct(groupname) from applicationauth where app = 'EMAILSTNER' and optionname = 'READ'";
		
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(authSql);
			while (rs.next())
			{
				
				// The Oracle sequence form is the default, and DB2 gets its own syntax. The SQL
				// Server branch keeps the Oracle text and passes each finished statement through
				// CommonShell.reformatForSqlsvr. The expression is put into every insert, so each
				// row draws its own applicationauthid.
				String nextVal = "applicationauthseq.nextval";
				if( getDbIn() == dbDB2)
				{
					nextVal = "nextval for applicationauthseq";
				}
				
				String grpName = rs.getString("groupname");
				String insertSql = "";
				// A null group name produces no inserts.
				if(grpName!= null)
				{
					// Doubling single quotes keeps the name inside its literal: O'NEIL becomes
					// O''NEIL.
					grpName = grpName.replace("'", "''");
					// Oracle and DB2 share identical statement text apart from nextVal. Any other
					// getDbIn value matches neither branch, so that group adds nothing.
					if( getDbIn() == dbOra ||
							getDbIn() == dbDB2)
					{
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','BOOKMARK'," + nextVal + ")";		
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','CLEAR'," + nextVal + ")";		
						authSqlList.add(insertSql);	
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','CREATEKPI'," + nextVal + ")";		
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','INBCOMMSEC'," + nextVal + ")";		
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','INSERT'," + nextVal + ")";		
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','NEXT'," + nextVal + ")";		
						authSqlList.add(insertSql);	
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','PREVIOUS'," + nextVal + ")";		
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','ACTIVATE'," + nextVal + ")";	
						authSqlList.add(insertSql);
					}else if( getDbIn() == dbMSS )
					{
						// These are the same eight options as above: BOOKMARK, CLEAR, CREATEKPI,
						// INBCOMMSEC, INSERT, NEXT, PREVIOUS and ACTIVATE. Each statement is
						// reformatted before it is queued.
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','BOOKMARK'," + nextVal + ")";		
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','CLEAR'," + nextVal + ")";		
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);	
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','CREATEKPI'," + nextVal + ")";	
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','INBCOMMSEC'," + nextVal + ")";	
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','INSERT'," + nextVal + ")";	
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','NEXT'," + nextVal + ")";		
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);	
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','PREVIOUS'," + nextVal + ")";	
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
						insertSql = "insert into applicationauth (groupname,app,optionname,applicationauthid)values ('"+grpName+"','EMAILSTNER','ACTIVATE'," + nextVal + ")";	
						insertSql = CommonShell.reformatForSqlsvr(getDbConnection(),insertSql);
						authSqlList.add(insertSql);
					}
				}
			}		
		}
		finally
		{
			// This runs in finally, so the statement and result set are released even when the
			// query or a reformat call throws. In that case the queued inserts are never run.
			if(s != null)
				s.close();
			if(rs!=null)
				rs.close();
		}

		// The inserts run only after the read loop and cleanup have finished, so no statement is
		// executed while the cursor is open.
		doSql(authSqlList);
		getDbConnection().commit();
	}

	/**
	 * This always returns true. Any failure reaches the caller as the exception thrown by
	 * populate.
	 */
	public boolean process() throws Exception
	{
		populate();	
		return true;
	}
}
