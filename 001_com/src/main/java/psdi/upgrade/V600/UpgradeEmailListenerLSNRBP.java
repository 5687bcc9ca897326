/*
 * Ensures the LSNRBP workflow process is present in seven workflow tables: WFACTION, WFCONDITION,
 * WFNODE, WFNOTIFICATION, WFPROCESS, WFSTART and WFSTOP. Each populateWF method follows the same
 * pattern. It maps that table's id column to a sequence expression and asks MetaDocData for insert
 * statements whose PROCESSNAME is in maxrolefilter. It then reads the LSNRBP rows already present
 * as pipe-joined key strings and queues inserts only for map keys that are not found. process
 * loads the filter first and then calls the seven methods in a fixed order, and each method
 * commits its own batch.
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

public class UpgradeEmailListenerLSNRBP extends UpgTemplate implements UpgConstants {


	/**
	 * Despite the name, this list holds workflow process names, filled with LSNRBP by
	 * loadFilterDataForWF. Every populateWF method uses it to filter on PROCESSNAME.
	 */
	ArrayList<String> maxrolefilter = new ArrayList<String>();

	/**
	 * Constructor
	 *
	 * @param shell CommonShell
	 * @throws Exception
	 */
	public UpgradeEmailListenerLSNRBP(CommonShell shell) throws Exception {
		super(shell);
	}

	/**
	 * Load the workflow process name to accept for each table by reference key
	 *
	 */
	private void loadFilterDataForWF()
	{
		// data to look for in tables
		maxrolefilter.add("LSNRBP");
	}


	/**
	 * Existing rows are keyed as processname|processrev|actionid. A key is skipped only if it is
	 * identical to a key in the MetaDocData map, so both sides must use the same column order and
	 * the same separator.
	 */
	private void populateWFAction() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfactionseq.nextval";
		// The DB2 sequence syntax replaces the Oracle form. The SQL Server statements keep the
		// Oracle text until reformatForSqlsvr is applied further down.
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfactionseq";
		overrMR.put("WFACTIONID", nextValMR);
		// The third argument names PROCESSNAME as the column the filter values are matched
		// against, so only LSNRBP rows are offered as inserts.
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFACTION", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev,actionid from wfaction where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				// A row with processname LSNRBP, processrev 1 and actionid 10 gives the key
				// LSNRBP|1|10. A null column is concatenated as the text null.
				String key = rs.getString("processname")+"|"+rs.getString("processrev")+"|"+rs.getString("actionid");
				wfaction.add(key);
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
			// Only keys missing from the rows read above get an insert, so rows already present
			// are left untouched.
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
				if( getDbIn() ==  dbMSS )
				{
					insertSql=CommonShell.reformatForSqlsvr(getDbConnection(), insertSql);
				}
				authSqlList.add(insertSql);
			}
		}

		doSql(authSqlList);
		// The commit happens here, per table, so a later populate call that fails does not undo
		// this batch.
		getDbConnection().commit();
	}

	/**
	 * This follows the same pattern as populateWFAction for WFCONDITION, with the key
	 * processname|processrev|nodeid and WFCONDITIONID taken from wfconditionseq.
	 */
	private void populateWFCondition() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfconditionseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfconditionseq";
		overrMR.put("WFCONDITIONID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFCONDITION", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev,nodeid from wfcondition where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				// Conditions are keyed by nodeid, for example LSNRBP|1|5.
				String key = rs.getString("processname")+"|"+rs.getString("processrev")+"|"+rs.getString("nodeid");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * This is the same pattern for WFNODE: WFNODEID comes from wfnodeseq, and rows are keyed as
	 * processname|processrev|nodeid.
	 */
	private void populateWFNode() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfnodeseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfnodeseq";
		overrMR.put("WFNODEID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFNODE", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev,nodeid from wfnode where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				String key = rs.getString("processname")+"|"+rs.getString("processrev")+"|"+rs.getString("nodeid");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * This is the same pattern for WFNOTIFICATION, but the overridden column is NOTIFICATIONID,
	 * and the key puts that id first.
	 */
	private void populateWFNotification() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfnotificationseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfnotificationseq";
		overrMR.put("NOTIFICATIONID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFNOTIFICATION", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select notificationid,processname,processrev from wfnotification where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				// The order here is notificationid|processname|processrev, for example 7|LSNRBP|1,
				// unlike the process-first keys of the other tables.
				String key = rs.getString("notificationid")+"|"+rs.getString("processname")+"|"+rs.getString("processrev");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * This is the same pattern for WFPROCESS, with a two-part key processname|processrev, for
	 * example LSNRBP|1. Each revision is therefore checked separately.
	 */
	private void populateWFProcess() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfprocessseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfprocessseq";
		overrMR.put("WFPROCESSID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFPROCESS", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev from wfprocess where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				String key = rs.getString("processname")+"|"+rs.getString("processrev");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * This is the same pattern for WFSTART: WFSTARTID comes from wfstartseq, and rows are keyed as
	 * processname|processrev|nodeid.
	 */
	private void populateWFStart() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfstartseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfstartseq";
		overrMR.put("WFSTARTID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFSTART", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev,nodeid from wfstart where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				String key = rs.getString("processname")+"|"+rs.getString("processrev")+"|"+rs.getString("nodeid");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * This is the same pattern for WFSTOP: WFSTOPID comes from wfstopseq, and rows are keyed as
	 * processname|processrev|nodeid.
	 */
	private void populateWFStop() throws Exception
	{
		Statement s = null;
		ResultSet rs = null;

		MetaDocData mdd = new MetaDocData(this);

		HashMap<String, String> overrMR = new HashMap<String, String>();
		String nextValMR = "wfstopseq.nextval";
		if( getDbIn() == dbDB2)
			nextValMR = "nextval for wfstopseq";
		overrMR.put("WFSTOPID", nextValMR);
		HashMap insertsMaxRole = mdd.getInsertStatementsForNewOnly("WFSTOP", overrMR,"PROCESSNAME",maxrolefilter);
		ArrayList<String> authSqlList = new ArrayList<String>();
		String insertSql = "";
		String sql = "";
		sql = "select processname,processrev,nodeid from wfstop where processname = 'LSNRBP'";
		ArrayList<String>wfaction = new ArrayList<String>();
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				String key = rs.getString("processname")+"|"+rs.getString("processrev")+"|"+rs.getString("nodeid");
				wfaction.add(key);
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
			if(!wfaction.contains(key)){
				insertSql = (String)insertsMaxRole.get(key);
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

	/**
	 * loadFilterDataForWF must run first, or every MetaDocData call would receive an empty filter.
	 * Each populate method commits on its own, so an exception in one leaves the tables handled
	 * before it committed and skips the rest. On success this always returns true.
	 */
	public boolean process() throws Exception {

		loadFilterDataForWF();

		populateWFAction();
		populateWFCondition();
		populateWFNode();
		populateWFNotification();
		populateWFProcess();
		populateWFStart();
		populateWFStop();

		return true;

	}

}
