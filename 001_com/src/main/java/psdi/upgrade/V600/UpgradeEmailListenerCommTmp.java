/*
 * Ensures the roles LSNRADMIN, LSNRCFGADM and LSNRSENDTO exist in MAXROLE. populate loads these
 * names into maxrolefilter and asks MetaDocData for insert statements limited to those MAXROLE
 * keys, with MAXROLEID replaced by a sequence expression. It then queries which of the three roles
 * already exist and queues inserts only for the map keys not found. The queued inserts go to
 * doSql, followed by a commit.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;
import psdi.upgrade.MetaDocData;

public class UpgradeEmailListenerCommTmp extends UpgTemplate implements UpgConstants
{

	ArrayList<String> commtempsendtofilter = new ArrayList<String>();
	/**
	 * These are the role names passed as the filter to getInsertStatementsForNewOnly.
	 * loadFilterData fills the list, and it must do so before populate makes that call.
	 */
	ArrayList<String> maxrolefilter = new ArrayList<String>();


	/**
	 * Constructor
	 *
	 * @param shell CommonShell
	 * @throws Exception
	 */
	public UpgradeEmailListenerCommTmp(CommonShell shell) throws Exception {
		super(shell);
	}

	/**
	 * Load the data to accept for each table by reference key
	 * For MAXROLE, add the LSNR roles, if already present, ignore
	 *
	 */
	private void loadFilterData()
	{
		// data to look for in tables

		// mxrole
		maxrolefilter.add("LSNRADMIN");
		maxrolefilter.add("LSNRCFGADM");
		maxrolefilter.add("LSNRSENDTO");
	}

	private void populate() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		// The filter has to be filled before getInsertStatementsForNewOnly reads it on the lines
		// below.
		loadFilterData();
		MetaDocData mdd = new MetaDocData(this);

		//MAXROLE
		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "maxroleseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for maxroleseq";
		// The override puts the sequence expression in place of a literal MAXROLEID value. DB2
		// syntax is used when getDbIn reports DB2, and the Oracle form otherwise.
		overrMR.put("MAXROLEID", nextValMR);
		// The map's keys are later compared with maxrole column values, so a key is skipped only
		// when it equals an existing role name exactly.
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("MAXROLE", overrMR,"MAXROLE",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		//Loop for MAXROLE
		sql = "select maxrole from maxrole where maxrole in ('LSNRADMIN','LSNRCFGADM','LSNRSENDTO')";
		ArrayList<String>roles = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				String role = rs.getString("maxrole");
				roles.add(role);
			}
		}
		finally
		{
			if(s != null){
				s.close();
			}
		}

		//if keys are missing, insert
		Set keyset = insertsMaxRole.keySet();
		Iterator itMR = keyset.iterator();
		while(itMR.hasNext()){
			String key = (String)itMR.next();
			// If LSNRADMIN already exists, for example, only the LSNRCFGADM and LSNRSENDTO inserts
			// are queued.
			if(!roles.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
				// Only SQL Server statements are reformatted; Oracle and DB2 statements are queued
				// unchanged.
				if( getDbIn() ==  dbMSS )
				{
					insertSql=CommonShell.reformatForSqlsvr(getDbConnection(), insertSql);
				}
				authSqlList.add(insertSql);
			}
		}

    doSql(authSqlList);
		getDbConnection().commit();
	}

	public boolean process() throws Exception {

		populate();
		return true;

	}

}
