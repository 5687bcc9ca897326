/*
 * Converts LOGINTRACKING.ATTEMPTRESULT from a numeric code to a 15-character text column holding
 * result values such as SUCCESS and FAILED, and sets its MAXATTRIBUTE and MAXATTRIBUTECFG rows to
 * ALN length 15 to match. process picks one of two paths by whether the metadata already has an
 * ATTEMPTRESULT7 attribute: process622 moves text staged in that column, and process621 maps the
 * codes 1 and 0 in place. Each path has separate Oracle, SQL Server and DB2 branches. On DB2,
 * process622 rebuilds the table through ConfigDB, which reads the directory found by getPropDir,
 * then copies the rows back with loadMaximoTable.
 */
package psdi.upgrade.V600;

import java.sql.Types;

import psdi.configure.CommonShell;
import psdi.configure.ConfigDB;
import psdi.configure.UpgConstants;

/**
 * converts logintracking.attemptresult to a varchar column
 * 
 */

public class UpgradeLoadMetaData03LOGINTRACKING extends
		psdi.configure.UpgTemplate implements UpgConstants
{

	public UpgradeLoadMetaData03LOGINTRACKING(CommonShell shellIn)
			throws Exception
	{
		super(shellIn);
	}

	/**
	 * Returns true after either path. The ATTEMPTRESULT7 metadata row decides whether text is
	 * taken from that column or derived from the numeric codes.
	 */
	public boolean process() throws Exception
	{
		if (getUtil().rowFound(
				"select 1 from maxattribute where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT7'"))
		{
			process622();
		}
		else
		{
			process621();
		}
		return true;
	}

	private void process622() throws Exception
	{
		// Values come from the default ATTEMPTRESULT entries in SYNONYMDOMAIN. Code 1 maps to the
		// SUCCESS value and any other non-null code maps to FAILED. Only rows whose ATTEMPTRESULT7
		// is still null are filled, so a rerun overwrites nothing.
		doSql("update logintracking set attemptresult7 =  (select value from synonymdomain where domainid = 'ATTEMPTRESULT' and maxvalue = 'SUCCESS'  and defaults = 1) where attemptresult = 1 and attemptresult7 is null");
		doSql("update logintracking set attemptresult7 =  (select value from synonymdomain where domainid = 'ATTEMPTRESULT' and maxvalue = 'FAILED'  and defaults = 1) where attemptresult != 1 and attemptresult7 is null");
		doSql("commit");
		if (getUtil().dbIn == dbOra)
		{
			// The not null change needs every row filled by the updates above. The filled column
			// then replaces ATTEMPTRESULT, and an empty nullable ATTEMPTRESULT7 of 30 characters
			// is added back.
			doSql("alter table logintracking modify attemptresult7 varchar2(15) not null");
			doSql("alter table logintracking drop column attemptresult");
			doSql("alter table logintracking rename column attemptresult7 to attemptresult");
			doSql("alter table logintracking add attemptresult7 varchar2(30) null");
		}
		else if (getUtil().dbIn == dbMSS)
		{
			// The type is changed in place, then overwritten with the staged text. ATTEMPTRESULT7
			// is cleared but kept.
			doSql("alter table logintracking alter column attemptresult varchar(15) not null");
			doSql("update logintracking set attemptresult = attemptresult7");
			doSql("commit");
			doSql("update logintracking set attemptresult7 = null");
			doSql("commit");
		}
		else
		// db2
		{
			// The attribute is marked 'D' and the object 'M' before the rebuild; both are reset to
			// 'N' after it.
			doSql("update maxattributecfg set maxtype = 'ALN', length = 15, changed = 'D' where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
			doSql("update maxobjectcfg set changed = 'M' where objectname = 'LOGINTRACKING'");
			doSql("commit");

			java.util.TreeMap objTree = getUtil().getObjectMeta("LOGINTRACKING", true, false, false, true, false, false, false);
			java.util.HashMap objInfo = (java.util.HashMap) objTree.get("LOGINTRACKING");
			ConfigDB configDB = new ConfigDB();
			java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
			// ConfigDB reads maximo.properties from the directory returned by getPropDir, with -l
			// and -e given as empty strings. The name of its own log file is written to this log.
			params.put("-f", "maximo.properties");
			params.put("-k", getPropDir());
			params.put("-l", "");
			params.put("-e", "");
			configDB.setup(params);
			configDB.setSRTableExists();
			String msg = "For details of callout UpgradeLoadMetaData03LOGINTRACKING, see logfile : " + configDB.getOutfile().getName();
			getLogStream().println(msg);
			// loadMaximoTable later copies the rows from XXLOGINTRACKING into LOGINTRACKING, and
			// XXLOGINTRACKING is then dropped.
			configDB.rebuildTable("XXLOGINTRACKING", objInfo);
			
			doSql("update maxattributecfg set maxtype = 'ALN', length = 15, changed = 'N' where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
			doSql("update maxattribute set maxtype = 'ALN', length = 15 where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
			doSql("update maxobjectcfg set changed = 'N' where objectname = 'LOGINTRACKING'");
			// Adds ADMINUSERID to MAXATTRIBUTE only when MAXATTRIBUTECFG has it and MAXATTRIBUTE
			// does not, so a rerun inserts nothing. The id comes from the MAXATTRIBUTESEQ
			// sequence.
			doSql("Insert Into maxattribute (objectname, attributename, maxattributeid, maxtype, "
					+ " userdefined,attributeno,title,isldowner,alias,entityname, "
					+ " scale,canautonum,length,sameasattribute,mlinuse,ispositive,searchtype,columnname, "
					+ " required,restricted,persistent,sameasobject,localizable,esigenabled,remarks, "
					+ " mlsupported,mustbe,eauditenabled) "
					+ " select 'LOGINTRACKING', 'ADMINUSERID', nextval for MAXATTRIBUTESEQ, 'UPPER', "
					+ " 0,990,'Administrative User',0,'ADMINUSERID','LOGINTRACKING', "
					+ " 0,0,30,'PERSONID',0,0,'NONE','ADMINUSERID', "
					+ " 0,0,1,'PERSON',0,0,'When an administrative user logs out another user, this is the user ID of the administrative user.', "
					+ " 0,0,0 "
					+ " from maxattributecfg where objectname = 'LOGINTRACKING' and attributename = 'ADMINUSERID' and "
					+ " not exists (select 1 from maxattribute where objectname = 'LOGINTRACKING' and attributename = 'ADMINUSERID')");

			doSql("update maxattributecfg set changed = 'N' where objectname = 'LOGINTRACKING'");
			doSql("commit");
			this.loadMaximoTable("LOGINTRACKING", "XXLOGINTRACKING");
			doSql("update maxtable set restoredata = 0 where tablename = 'LOGINTRACKING'");
			doSql("update maxtablecfg set restoredata = 0 where tablename = 'LOGINTRACKING'");
			doSql("drop table xxlogintracking");
			doSql("commit");
		}
		// Oracle and SQL Server update the metadata here with changed 'Y'. The DB2 branch has
		// already set both rows, with changed 'N'.
		if (getUtil().dbIn != dbDB2)
		{
			doSql("update maxattribute set length = 15, maxtype = 'ALN' "
					+ " where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
			doSql("update maxattributecfg set length = 15, maxtype = 'ALN', changed = 'Y' "
					+ " where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
		}
	}

	/**
	 * Copies every row of tempTbName into tbname through a parameterised insert built from the
	 * tbname metadata columns. The table's triggers are disabled during the copy. It returns
	 * without copying if the temp table has no rows, the metadata has no entry for tbname, or the
	 * temp column list is empty.
	 */
	public void loadMaximoTable(String tbname, String tempTbName)
			throws Exception
	{
		if (getUtil().rowFound("select 1 from " + tempTbName.toLowerCase()) == false)
			return;

		java.util.TreeMap tables = getUtil().getObjectMeta(tbname, false, true,
				false, true, false, false, false);
		if (tables.isEmpty())
			return;

		java.util.HashMap<String, Object> tableInfo = (java.util.HashMap<String, Object>) tables.get(tbname);
		java.util.TreeMap attrsTemp = (java.util.TreeMap) tableInfo.get("$ATTRIBUTES");
		java.util.TreeMap cols = (java.util.TreeMap) attrsTemp.get("$MAXATTRIBUTES");
		// When ADDROWSTAMP equals sYes, one extra rowstamp value is inserted after the metadata
		// columns.
		boolean bAddRowstamp = ((String) tableInfo.get("ADDROWSTAMP")).equals(sYes);
		// MSSQL does not copy the rowstamp column, so there bAddRowstamp is forced false.
		if (getUtil().dbIn == dbMSS)
			bAddRowstamp = false;

		String tempColNames = null;
		tempColNames = getUtil().getColumnNamesNative(tempTbName);
		if (tempColNames == null || tempColNames.equals(""))
			return;
		if (getUtil().dbIn == dbDB2)
		{
			// leave out nullable columns that are missing on the temp table
			// (persistent ones only) or that are empty there
			java.util.Set<String> colsToRemove = new java.util.HashSet<String>();
			java.util.Iterator i = cols.keySet().iterator();
			while (i.hasNext())
			{
				String key = (String) i.next();
				java.util.HashMap colInfo = (java.util.HashMap) cols.get(key);
				String colName = (String) colInfo.get("COLUMNNAME");
				boolean persistent = ((String) colInfo.get("PERSISTENT")).equals(sYes);
				boolean nullable = ((String) colInfo.get("REQUIRED")).equals(sNo);
				boolean existsOnTemp = getUtil().nativeColumnExists(tempTbName, colName);
				// A column missing from the temp table is left out only if it is nullable and
				// persistent. A nullable column that exists there is left out when columnIsEmpty
				// reports it empty.
				if (existsOnTemp == false && nullable && persistent)
				{
					colsToRemove.add(key);
				}
				else
				{
					if (existsOnTemp && nullable)
					{
						if (getUtil().columnIsEmpty(tempTbName, colName))
							colsToRemove.add(key);
					}
				}
			}

			// Removal happens after the loop because removing from cols while iterating its key
			// set would throw ConcurrentModificationException.
			i = colsToRemove.iterator();
			while (i.hasNext())
			{
				String key = (String) i.next();
				cols.remove(key);
			}

		}

		// disable triggers
		doSql(getUtil().getEnableDisableTriggersAll(tbname, false));

		// build the insert statement for the target table
		String insertSql = getUtil().buildInsertStatementPrefix(tbname, cols,
				bAddRowstamp, false, null, false);
		// The placeholder count is the column count plus one for a rowstamp. For example, 3
		// columns with a rowstamp give " values ( ?, ?, ?, ?)".
		int numNewCols = cols.size();
		if (bAddRowstamp)
			numNewCols = numNewCols + 1;

		// build a map of colindex => jdbctype
		int xx = 0;
		int jdbcType;
		// Positions are 1-based and follow the key order of the cols TreeMap. The same map is
		// passed to both statement builders, so position n of the select feeds parameter n of the
		// insert.
		java.util.Map<java.lang.Integer, java.lang.Integer> colTypes = new java.util.HashMap<java.lang.Integer, java.lang.Integer>();
		java.util.Iterator i = null;
		for (i = cols.keySet().iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			xx++;
			java.util.HashMap colInfo = (java.util.HashMap) cols.get(key);
			String maxtype = (String) colInfo.get("MAXTYPE");
			String length = (String) colInfo.get("LENGTH");
			jdbcType = getUtil().getJdbcType(getUtil().getNativeType(maxtype,
					length, getUtil().dbIn), getUtil().dbIn);
			colTypes.put(new Integer(xx), new Integer(jdbcType));
		}

		// The rowstamp takes the last position. Its type defaults to VARCHAR and is INTEGER on
		// DB2.
		if (bAddRowstamp)
		{
			jdbcType = java.sql.Types.VARCHAR;
			xx++;
			if (getUtil().dbIn == dbMSS)
				jdbcType = java.sql.Types.TIMESTAMP;
			else if (getUtil().dbIn == dbDB2)
				jdbcType = java.sql.Types.INTEGER;
			colTypes.put(new Integer(xx), new Integer(jdbcType));
		}

		insertSql += " values (";
		for (xx = 0; xx < numNewCols; xx++)
		{
			if (xx > 0)
			{
				insertSql += ",";
			}
			insertSql += " ?";
		}
		insertSql += ")";
		String selectSql = getUtil().buildSelectStatementForRestore(tempTbName, cols,
						bAddRowstamp, tempColNames, false);
		// The select reads the staged ATTEMPTRESULT7 into the target ATTEMPTRESULT position, so
		// the text values are copied instead of the old codes. If the built select lacks the exact
		// text "(ATTEMPTRESULT),", nothing is replaced.
		selectSql = selectSql.replace("(ATTEMPTRESULT)," , "(attemptresult7)," );

		getLogStream().println("insert sql = " + insertSql);
		getLogStream().println("select sql = " + selectSql);
		int numRows = 0;
		int commitNum = 0;
		java.sql.Statement s = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			s = getUtil().createStatement();
			pstmt = getDbConnection().prepareStatement(insertSql);
			rs = s.executeQuery(selectSql);
			Object val = null;
			while (rs.next())
			{
				numRows++;
				commitNum++;
				for (int yy = 1; yy <= numNewCols; yy++)
				{
					jdbcType = colTypes.get(new Integer(
							yy)).intValue();
					// DATE columns are read and bound as timestamps so that the time of day is
					// kept.
					if (jdbcType == java.sql.Types.DATE)
						val = rs.getTimestamp(yy);
					else
						val = rs.getObject(yy);
					// A null is bound with the column's own JDBC type from colTypes.
					if (rs.wasNull())
					{
						pstmt.setNull(yy, jdbcType);
					}
					else
					{
						if (jdbcType == java.sql.Types.DATE)
						{
							pstmt.setTimestamp(yy, (java.sql.Timestamp) val);
						}
						else
							pstmt.setObject(yy, val);
					}
				}
				pstmt.executeUpdate();
				// Commits every 1000 rows. For example, 2500 rows commit here at 1000 and 2000,
				// and the last 500 are committed after the loop.
				if (commitNum >= 1000)
				{
					doSql("commit");
					getLogStream().println(" " + numRows + " rows");
					commitNum = 0;
				}
			}
		}
		finally
		{
			// Each close has its own try, so a failure closing the statement still lets the
			// prepared statement close.
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		doSql("commit");
		getLogStream().println("inserted " + numRows + " rows");

		String trigSql;

		// enable triggers again, ignoring failures
		boolean trigsEnabled = false;
		trigSql = getUtil().getEnableDisableTriggersAll(tbname, true);
		// The enable statement is issued 20 times, and an exception from any attempt is swallowed,
		// so this step never fails the copy.
		for (int times = 0; times < 20; times++)
		{
			trigsEnabled = false;
			try
			{
				doSql(trigSql);
			}
			catch (Exception ex)
			{
				trigsEnabled = false;
			}
		}

		return;
	}

	/**
	 * Used when no ATTEMPTRESULT7 attribute exists. Converts in place, with 1 becoming SUCCESS and
	 * 0 becoming FAILED; rows with other codes get no mapped text.
	 */
	private void process621() throws Exception
	{
		if (getUtil().dbIn == dbOra)
		{
			// The text goes into a new nullable column, then the old column is dropped and the new
			// one renamed.
			doSql("alter table logintracking add attemptresulttemp varchar2(15)");
			doSql("update logintracking set attemptresulttemp = 'SUCCESS' where attemptresult = 1");
			doSql("update logintracking set attemptresulttemp = 'FAILED' where attemptresult = 0");
			doSql("commit");
			doSql("alter table logintracking drop column attemptresult");
			doSql("alter table logintracking rename column attemptresulttemp to attemptresult");
		}
		else if (getUtil().dbIn == dbMSS)
		{
			// The type change comes first, so the old codes are then compared as the strings '1'
			// and '0'.
			doSql("alter table logintracking alter column attemptresult varchar(15) not null");
			doSql("update logintracking set attemptresult = 'SUCCESS' where attemptresult = '1'");
			doSql("update logintracking set attemptresult = 'FAILED' where attemptresult = '0'");
			doSql("commit");
		}
		else
		// db2
		{
			// SYSPROC.ALTOBJ takes four arguments in order: execution mode, the new CREATE TABLE
			// statement, an alter id (-1 here) and a message argument. In the LinkedHashMap each
			// key is the value, each entry value is its JDBC type, and insertion order matches the
			// four placeholders.
			java.util.LinkedHashMap<Object, Integer> parameters = new java.util.LinkedHashMap<Object, Integer>();
			parameters.put("APPLY_CONTINUE_ON_ERROR", Types.VARCHAR);
			String tbsp = getUtil().selectString(
					"select dbstoragepartition from maxtable where tablename = 'LOGINTRACKING'");
			parameters
					.put(
							"CREATE TABLE "
									+ tbsp
									+ ".LOGINTRACKING ( ATTEMPTDATE TIMESTAMP  NOT NULL , ATTEMPTRESULT VARCHAR (15)  NOT NULL , \"NAME\" VARCHAR (62) , APP VARCHAR (10) , REASON VARCHAR (50) , TRANSID VARCHAR (40) , KEYVALUE1 VARCHAR (50) , KEYVALUE2 VARCHAR (50) , KEYVALUE3 VARCHAR (50) , KEYVALUE4 VARCHAR (50) , KEYVALUE5 VARCHAR (50) , KEYVALUE6 VARCHAR (50) , KEYVALUE7 VARCHAR (50) , USERID VARCHAR (30)  NOT NULL , LOGINTRACKINGID INTEGER  NOT NULL , OWNERTABLE VARCHAR (18) , OWNERID INTEGER , ROWSTAMP INTEGER  NOT NULL   )",
							Types.VARCHAR);
			parameters.put(-1, Types.INTEGER);
			parameters.put("?", Types.VARCHAR);
			doSqlProcedure(
					"CALL SYSPROC.ALTOBJ ( ?, ?, ?, ? )",
					parameters);
			// After ALTOBJ the codes are text, so LIKE '%1' and '%0' match any value ending in 1
			// or 0.
			doSql("update logintracking set attemptresult = 'SUCCESS' where attemptresult like '%1'");
			doSql("update logintracking set attemptresult = 'FAILED' where attemptresult like '%0'");
			doSql("commit");
		}
		// Every branch of this path ends with the metadata set to ALN length 15 and changed 'Y'.
		doSql("update maxattribute set length = 15, maxtype = 'ALN' "
				+ " where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
		doSql("update maxattributecfg set length = 15, maxtype = 'ALN', changed = 'Y' "
				+ " where objectname = 'LOGINTRACKING' and attributename = 'ATTEMPTRESULT'");
	}

	/**
	 * Cache for getPropDir; stays null until a lookup finds the file.
	 */
	java.lang.String propDir = null;

	/**
	 * Locates maximo.properties on the classpath and returns its directory. %20 becomes a space,
	 * and the file name and the separator before it are cut off; for example,
	 * /opt/app/props/maximo.properties gives /opt/app/props. If the resource is not found, null is
	 * returned and not cached, so later calls look again.
	 */
	protected String getPropDir() throws Exception
	{
		if (propDir != null)
			return propDir;
		String tempDir = null;
		try
		{
			java.net.URL u = getClass().getResource("/maximo.properties");
			if (u != null)
				tempDir = u.getPath();
			if (tempDir != null)
			{
				tempDir = tempDir.replaceAll("%20", " ");
				int ind = tempDir.lastIndexOf("maximo.properties");
				if (ind > 0)
					tempDir = tempDir.substring(0, ind - 1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		propDir = tempDir;
		return propDir;
	}

}
