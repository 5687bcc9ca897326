package psdi.dbmanage.connection;

import com.ibm.tivoli.maximo.dbmanage.ExceptionUtility;
import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.connection.AnalyzeSql;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTSQLException;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.connection.MaximoSequence;
import com.ibm.tivoli.maximo.dbmanage.connection.WrappedSQLException;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.dbmanage.transform.DB2SqlTransform;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import psdi.dbmanage.FrameworkData;
import psdi.dbmanage.Utility;
import psdi.dbmanage.statement.AttributeInformation;
import psdi.dbmanage.statement.InsertSql;
import psdi.dbmanage.statement.MTTableStorageModel;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.statement.SpecifyIndexStatement;
import psdi.script.callout.RequiredColumnCallout;
import psdi.util.DoubleKey;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

abstract class DB2DatabaseConnection extends DatabaseConnection
	implements Connection
{
	private static final String INDEXSPACEQUERY
				 	= "select storagepartition from maxsysindexes where " +
				 		"tbname = '<tbname>' and uniquerule = 'U' "+
				 		"and storagepartition is not null" ;

	private static final String UNIQUEINDEXQUERY
					= "select name, storagepartition from maxsysindexes where tbname = '<tbname>' and uniquerule = 'U' " +
			 				" and name in (select ixname from maxsyskeys where colname = '<uniqueKeyCol>' and colseq = 1 "+
			 				"and ixname = maxsysindexes.name)" +
			 				" and name not in (select ixname from maxsyskeys where colseq = 2 " + 
			 				"and ixname = maxsysindexes.name)" ; 
	
	
	private static final int DB2TRIGGERNAMELENGTH = 18;
	
	/** cached table space information for this connection */
	private final DB2Spaces spaces;
	private String db2tsIndexSpace = null;		//Index space to use for DB2TEXTSEARCH tables.
	private boolean syncedMaxAttrSeq = false;
	
	
	/**
	 * constructor
	 *
	 * @param dc java.sql.Connection
	 * @exception Exception if the schema cannot be set or read
	 */
	public DB2DatabaseConnection(Connection dc, String schema) throws Exception
	{
		super( dc );
		setServerType(ServerType.DB2);
		spaces = new DB2Spaces( this );
		setSchema(schema);
		if (schema != null) {
			Statement s = null;
			try {
				s = createStatement();
				s.execute("set current schema " + schema);
				s.close();
			} catch (Exception e) {
				throw new MXSystemException("scriptrun", "SetSchema", new Object[] { schema });
			}
		}
		boolean ok = true;
		Statement stmt = null;
		try {
			stmt = createStatement();
			ResultSet rs = stmt.executeQuery("select current_schema from sysibm.sysdummy1");
			ok = rs.next();
			setSchema(rs.getString(1));
		} catch (Exception e) {
			throw new MXSystemException("scriptrun", "Schema", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					throw new MXSystemException("scriptrun", "Schema", e);
				}
			}
		}
		if (!ok) {
			throw new MXSystemException("scriptrun", "Schema");
		}
		
	}

	private final TreeSet<String> alteredTables = new TreeSet<String>();
	public void alteringTable(String tableName) {
		if (tableName == null) {
			return;
		}
		alteredTables.add(tableName);
	}

	public void scriptComplete() throws Exception {
		commit();
		// reorgTable removes the table it is given from alteredTables, so this loop always shrinks
		// the set and ends once every altered table has been handled.
		while (!alteredTables.isEmpty()) {
			reorgTable(alteredTables.first());
		}
	}
	
	
	/**
	 * Reorganizes the table if a reorg is pending, then rebuilds its triggers,
	 * text search indexes and invalid views.
	 */
	private boolean reorgTable(String object) throws Exception {
		boolean ret = false;
		boolean savedReorgFix = tableReorgFix;
		// The table is removed before any work starts, so a doSql issued during the reorg does not
		// find it still pending and call back into this method.
		alteredTables.remove(object);
		List<String> commands = new LinkedList<String>();
		// The admin reorg command is issued only when the table reports a pending reorg; triggers,
		// text search indexes and views are still rebuilt below either way.
		if (isReorgPending(object)) {
			Logger.getLogger("scriptapp").info(
					new MXExceptionWithDefault("scriptrun", "DB2ReorgReqd",
							"The {0} database table requires reorganization. " +
							"Altered tables must eventually be reorganized before inserts or updates can take place. " +  
							"This reorganization is a recoverable situation and the tool automatically reorganizes the table and continues. " +
							"No action is required.",
							new Object[] { object }));
			// Commits before the reorg call so that pending work is not held open across the admin
			// command.
			commit();
			doSql("call sysproc.admin_cmd('reorg table " + object + "')");
			ret = true;
		}
		Boolean addRowStamp = SQLUtility.selectFirstBoolean(this, "select addrowstamp from maxtable where tablename = '" + object.toUpperCase() + '\'');
		if (Boolean.TRUE.equals(addRowStamp)) {
			//we should attempt to regenerate the triggers here...
			buildDB2TriggersIfExists(object);
			ret = true;
		}
		//finally regenerate the TEXT SEARCH indexes of the table
		if (addRowStamp != null) {
			commands.addAll(getConfigureUtil().revalidateTextSearchIndexes(object));
			for (String sql : commands) {
				doSql(sql);
			}
			
			//also, ensure the views are all rebuilt.
			FrameworkData fd = getFrameworkData();
			List<String> views = listAllStringsCathReorg(object);
			for (String viewName : views){
				// Each invalid view is dropped with errors ignored and then recreated from its
				// definition; a failed create is only logged, so the reorg carries on.
				doSql("drop view " + viewName.toLowerCase(),true);
				try{
					fd.createView(viewName);
				} catch (Exception e){
					Logger.getLogger("scriptapp").info(
							new MXExceptionWithDefault("scriptrun", "DevUpdView",
									"Developer needs to update view {0}",
									new Object[] { viewName }));
					
				}
			}
			ret = true;
		}
		commit();
		// Restores the guard as it was on entry, so statements run during the reorg do not clear
		// the one that handleSQLException set.
		tableReorgFix = savedReorgFix;
		return ret;
	}
	
	/**
	 * Returns the views on this table that DB2 marks as not valid. Returns null when the query
	 * fails with an error other than -668 or -20054.
	 */
	public List<String> listAllStringsCathReorg(String object)
			throws SQLException {
		List<String> views = null;
		String sql = new StringBuilder()
				.append(
						"select * from sysibm.SYSVIEWS where valid <> 'Y' and NAME in \n")
				.append("    (select viewname from maxviewcolumn where tablename = '")
				.append(object.toUpperCase()).append('\'').append(") ")
				.toString();
		try {
			views = SQLUtility.listAllStrings(this, sql);
		} catch (SQLException e) {
			// Codes -668 and -20054 mean MAXVIEWCOLUMN itself has to be reorganized; it is
			// reorganized and the query is run once more.
			if (e.getErrorCode() == -668
					|| e.getErrorCode() == -20054) {
				doSql("call sysproc.admin_cmd('reorg table MAXVIEWCOLUMN')");
				views = SQLUtility.listAllStrings(this, sql);
			}
		}
		return views;
	}	
	
	private void buildDB2TriggersIfExists(String tableName) throws Exception {
		//we need to fetch the trigRoot for the table here.
		String query = StringUtility.replaceAll("select trigroot, uniquecolumnname from maxtable where tablename = '<TBNAME>' ",
				new Object [] {"<TBNAME>", tableName.toUpperCase() });
		AttributeStorage as = getFrameworkData().selectFirst(query,
				new AttributeStorageDefinition(new String[] {"trigroot", "uniquecolumnname"}));
		String trigRoot = as.getString("trigroot");
		//rebuild the triggers only if the table already has them
		if (SQLUtility.exists(this, "select trigname from syscat.triggers where trigname = '" + Utility.getTriggerNameBase(trigRoot,DB2TRIGGERNAMELENGTH) + 'T'+
				"' and tabschema = current schema")) {
			buildDB2Triggers(tableName,trigRoot,as.getString("uniquecolumnname"));
		}
	}
	
	/**
	 * This method will return true if the passed tablename has a REORG pending condition.
	 * 
	 * @param tableName Table to test
	 * @return true if pending
	 */
	protected abstract boolean isReorgPending(String tableName) throws SQLException;

	/** used to detect infinite recursions in table corrections */
	private boolean tableReorgFix = false;

	private static final String GETPrimaryIndexQuery  
			= "select syscat.indexes.indname, syscat.tablespaces.tbspace, syscat.indexes.colnames " +
				"from syscat.indexes, syscat.tablespaces " +
				"where syscat.indexes.tbspaceid = syscat.tablespaces.tbspaceid " +
				"and syscat.indexes.tabname = '<tableName>' " +
				"and syscat.indexes.uniquerule = 'P' " ;
	
	//------------------------------------------------------------------------

	protected SQLSpecificTransform getSqlTransform() {
		if( sqlTransform == null ) {
			sqlTransform = new DB2SqlTransform();
		}
		return sqlTransform;
	}

	/**
	 * For DB2, altered tables are reorganized before inserts or updates into them,
	 * and unique key errors on inserts are handled.
	 *
	 * @param sql java.lang.String sql to execute.
	 * @return an int, -1 for a call, 0 for other, and row count for insert/update/delete
	 * @exception SQLException if the statement fails.
	 */
	public int doSql( String sql, boolean ignoreError ) throws SQLException
	{
		sql = sql.trim();
		if( StringUtility.isEmpty(sql) ) {
			return 0;
		}

		AnalyzeSql as = new AnalyzeSql(sql);
		// An insert or update into a table altered earlier in this script fails until that table
		// is reorganized, so the reorg runs before the statement.
		if (as.isInsert() || as.isUpdate()) {
			String tbname = as.getTargetTable();
			if (alteredTables.contains(tbname)) {
				reorgTableSQLException(tbname);
			}
		}
		// Calls are passed to doCall, return -1, and never register a table as altered.
		if (sql.startsWith("call ")) {
			// calls are routed through doCall
			doCall(sql, ignoreError);
			return -1;
		} else {
			// Any other statement that alters a table records it, so the table is reorganized
			// before the next insert or update into it or when the script completes.
			alteringTable(getAlteredTable(sql));
		}
		int ret = 0;
		try {
			ret = SQLUtility.doSql(this, sql, ignoreError);
		} catch (SQLException e) {
			if (!ignoreError) {
				// unwrap the exception to find the real cause
				while (e instanceof WrappedSQLException && e.getCause() instanceof SQLException) {
					e = (SQLException)e.getCause();
				}
				
				// Only inserts get unique key recovery; a duplicate key on an update or delete is
				// rethrown.
				if (isUniqueKeyException(e) &&
					sql.toLowerCase().startsWith("insert")) {
					
					// With multitenancy each tenant context reports its own error. Every unique
					// key error is handled under its own tenant context, and if handling succeeds
					// it is removed from the chain.
					if (isMultitenancyEnabled() && e instanceof MTSQLException) {
						MTConnection mtc = unwrap(MTConnection.class);
						MTSQLException mse = (MTSQLException)e;
						List<DoubleKey<MTContext, SQLException>> excList = mse.getExceptionsWithContext();
						// Walks a copy of the list because entries may be replaced in, or removed
						// from, the chain while the loop runs.
						LinkedList<DoubleKey<MTContext, SQLException>> visitList = new LinkedList<DoubleKey<MTContext, SQLException>>(excList);
						for (DoubleKey<MTContext, SQLException> exc : visitList) {
							mtc.setTargetContext(exc.getFirstKey());
							SQLException uke = createUniqueKeyException(sql,exc.getSecondKey());
							if (uke != null && uke instanceof MXUniqueKeyException) {
								int pos = mse.replaceInChain(exc, new DoubleKey<MTContext,SQLException>(exc.getFirstKey(), uke));
								try {
									// Row counts of the tenants that recovered are added up into
									// the returned count.
									ret += handleUniqueIndexError(sql, ((MXUniqueKeyException)uke));
									mse.removeFromChain(pos);
								} catch (Exception ex) {
									//the error stays in the chain and is propagated
								}
							}
						}
						// Clears the target context so that later statements are not pinned to the
						// last tenant visited.
						mtc.setTargetContext(null);
						// When every tenant recovered the chain is empty and the summed count is
						// returned; otherwise the remaining errors are thrown below.
						if (excList.isEmpty()) {
							return ret;
						}
					} else {
						SQLException uke = createUniqueKeyException(sql,e);
						if (uke != null && uke instanceof MXUniqueKeyException) {
							try {
								return handleUniqueIndexError(sql, ((MXUniqueKeyException)uke));
							} catch (Exception nh) {
								throw new WrappedSQLException(nh);
							}
						}
					}
				}
								
				throw new WrappedSQLException(e);
			}
		}
		// A statement that completed clears the reorg recursion guard.
		tableReorgFix = false;
		// MAXDOMAIN is reorganized as soon as it has been altered, whatever table this statement
		// touched.
		if (alteredTables.contains("MAXDOMAIN")) {
			reorgTableSQLException("MAXDOMAIN");
		}
		return ret;
	}

	/**
	 * Turns the checked Exception from reorgTable into an SQLException, so callers that may only
	 * throw SQLException can use it.
	 */
	private void reorgTableSQLException(String tbname)
			throws SQLException {
		try {
			reorgTable(tbname);
		} catch (Exception e) {
			throw new WrappedSQLException(e);
		}
	}


	/**
	 * Returns true to treat -20427 as handled. Returns false after a corrective action so the
	 * caller retries the statement. Everything else goes to the base class.
	 */
	protected boolean handleSQLException(String sql, SQLException e) throws SQLException
	{
		if (e.getErrorCode() == -20427) {
			return true;
		} else if (e.getErrorCode() == -668) {
			String object =  getTableFrom668Error (e.toString(), sql);
			// tableReorgFix allows only one reorg per failing statement; when a reorg does not
			// clear -668, the error reaches the base handler instead of recursing.
			if (object != null && !tableReorgFix) {
				tableReorgFix = true;
				reorgTableSQLException(object);
				return false;
			}
		} else
			if (e.getErrorCode() == -20054) {
				String alteredTable = getAlteredTable(sql);
				if (alteredTable != null && !tableReorgFix) {
					tableReorgFix = true;
					reorgTableSQLException(alteredTable);
					return false;
				}
			} else
				if (e.getErrorCode() == -5188){
					// Permission objects are named as the table name plus "_RULES". Cutting 6
					// characters gives the table back, for example WORKORDER_RULES becomes
					// WORKORDER.
					String query = "select i.objectname from syscat.invalidobjects i, maxtable m where i.objectname = m.tablename || '_RULES' ";
				List<String> invalidPermissions =
						SQLUtility.listAllStrings(this,query);
				// When no permission object is invalid, the query handler rejects the error;
				// otherwise every invalid permission is rebuilt and the statement is retried.
				if (invalidPermissions.isEmpty()){
					super.handleQueryException(sql, e);
				}
				for (String permName : invalidPermissions) {
					String tableName =
						permName.substring(0,permName.length()-6);
					try {
						buildPermission(tableName);
					} catch (Exception e1) {
						super.handleQueryException(sql, e);
					}
				}
						commit();
						return false;
				}
			else if (e.getErrorCode() == -727) {
				//there is an error due to an incomplete 'reorg' of the table.
				//this is an acceptable error condition and we reissue a reorg or
				//a reorg to get the table back into a functional state.
				String table = getStatementTable(sql);
				// A -727 is retried only when reorgTable reports that it did something; when the
				// reorg fails or has nothing to do, the base handler decides.
				if(table != null){
					boolean resetDone = false;
					try  {
						resetDone = reorgTable(table);
					} catch (Exception e1) {
						//we need to skip this step and continue on
						resetDone = false;
					}
					if (resetDone) {
						return false;
					}
				}
			
			}
			
		
			return super.handleSQLException(sql,e);
	}


	/**
	 * Corrects -668 by one guarded reorg and -5188 by rebuilding the invalid permission objects;
	 * it returns normally after a correction and hands any other error to the base class.
	 */
	public void handleQueryException(String sql, SQLException e) throws SQLException
	{
		if (e.getErrorCode() == -668) {
			String object =  getTableFrom668Error (e.toString(), sql);
			if (object != null && !tableReorgFix) {
				tableReorgFix = true;
				reorgTableSQLException(object);
				return;
			}
		} else
			if (e.getErrorCode() == -5188){
				String query = "select i.objectname from syscat.invalidobjects i, maxtable m where i.objectname = m.tablename || '_RULES' ";
				List<String> invalidPermissions =
					SQLUtility.listAllStrings(this,query);
				for (String permName : invalidPermissions) {
					String tableName =
						permName.substring(0,permName.length()-6);
					try {
						buildPermission(tableName);
					} catch (Exception e1) {
						super.handleQueryException(sql, e);
					}
				}
				
				commit();
				return;
				
			}
		super.handleQueryException(sql, e);

	}

	protected void doCall( String sql, boolean ignoreError ) throws SQLException
	{
		// Text search procedures need an output parameter and their own error filter, and table
		// reorgs need retrying, so both skip the generic call path.
		if( sql.toUpperCase().indexOf("SYSPROC.SYSTS") >= 0 ) {
			doDB2TextSearchCall( sql, ignoreError );
		} else
			if (sql.toUpperCase().indexOf("SYSPROC.ADMIN_CMD")>=0 &&
					sql.toUpperCase().indexOf("REORG TABLE") >= 0){
				reorgCall(sql);
		}
		else {
			super.doCall( sql, ignoreError );
		}
	}


	private void doDB2TextSearchCall( String sql, boolean ignoreError ) throws SQLException
	{
		CallableStatement c	= null;
		try {
			c = prepareCall( sql );
			// The single parameter is bound to null and registered as a VARCHAR output before the
			// call executes.
			c.setString(1,null);
			c.registerOutParameter(1,java.sql.Types.VARCHAR);
			c.execute();
			c.close();
		} catch( SQLException e ) {
			String msg = e.getMessage();
			int erCode = e.getErrorCode();
			if( msg != null ) {
				Logger.getLogger("scriptapp.warning.log.only").info( new MXExceptionWithDefault( "scriptrun", "doDB2TextSearchCall",
						"Text Search sql:  {0} command failed with the message: {1}. Error code: {2}",
						new Object[] { sql, msg, Integer.valueOf(erCode)}));
			}
			// Messages containing CIE00001, CIE00322 or CIE00323 are only logged. A missing
			// message, or any other one, goes to the handler unless errors are ignored.
			if( msg == null || (msg.indexOf("CIE00001") < 0 && msg.indexOf("CIE00322") < 0 && msg.indexOf("CIE00323") < 0) ) {
				if( ignoreError == false ) {
					handleSQLException( sql, e );
				}
			}
		}
	}

	/**
	 * Retries the query once after reorganizing the table reported by error -668.
	 */
	public ResultSet executeQuery(Statement stmt, String query) throws SQLException {
		try {
			return super.executeQuery(stmt,query);
		} catch (SQLException se) {
			// Only one reorg and one retry are made; a second -668 from the retried query reaches
			// the caller.
			if (se.getErrorCode() == -668) {
				String object = getTableFrom668Error(se.toString(),query);
				if (object == null) {
					throw se;
				}
				reorgTableSQLException(object);
				return super.executeQuery(stmt,query);
			} else {
				throw se;
			}
		}
	}

	/**
	 * Takes the table name from a -668 message. Tokens split on space, quote, dot, tab, newline,
	 * '=', ';' and ','. The fifth token selects the layout. If the message runs out of tokens, the
	 * table named in the statement is used instead.
	 */
	private String getTableFrom668Error (String msg, String statement)
	{
		try {
			StringTokenizer st = new StringTokenizer(msg.toLowerCase()," \".\t\n=;,");
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();

			// the error class decides where the table name appears in the message
			String errorClass = st.nextToken();
			// For class "b" or "am" the name is the second token after SQLERRMC; otherwise it is
			// the fourth token after the token "7".
			if (errorClass.equals("b")|| errorClass.equals("am")) {
				while (!st.nextToken().equalsIgnoreCase("SQLERRMC"));
				st.nextToken();
				st.nextToken();
			} else {
				while (!st.nextToken().equalsIgnoreCase("7"));
				st.nextToken();
				st.nextToken();
				st.nextToken();
			}
			return st.nextToken();
		} catch (NoSuchElementException nsee) {
			return getStatementTable(statement);
		}
	}


//--------------------------------------------------------------------------------


	/**
	 * This method adds the persistent columns to the table in one alter statement.
	 * Required columns are either filled by a callout or added with a default
	 * value, and are made not null afterwards.
	 */
	public boolean addTableColumns(List<AttributeInformation> attributeAdditions)
	{
		if (attributeAdditions.isEmpty()) {
			return true;
		}
		// these all have the same object name
		String object = attributeAdditions.get(0).getString("objectname").toLowerCase();
		try {
			StringBuffer alterToAdd = new StringBuffer();
			List<RequiredColumnCallout> rccFillList = new LinkedList<RequiredColumnCallout>();
			StringBuffer alterCleanup = new StringBuffer();
			// add all the columns in the table's attributes
			for (AttributeInformation attrDef : attributeAdditions){
				if(!attrDef.getBoolean("persistent")) {
					continue;
				}
				String attr = attrDef.getString("attributename").toLowerCase();
				String datatype = getDatabaseType(attrDef);

				// A required column cannot be added as not null to a table that has rows unless it
				// has a value. A callout fills the column first and not null is set afterwards;
				// otherwise a default fills it and is dropped afterwards.
				if (attrDef.getBoolean("required")) {
					RequiredColumnCallout rcc = RequiredColumnCallout.findRequiredColumnCallout(object,attr);
					if (rcc != null) {
						alterToAdd.append(" add ").append(attr).append(" ").append(datatype);
						rccFillList.add(rcc);
						alterCleanup.append(" alter ").append(attr).append(" set not null");
					} else {
						String defaultValue = getFrameworkData().getDefaultValue(attrDef);
						alterToAdd.append(" add ").append(attr).append(" ").append(datatype).append(" not null with default ").append(defaultValue);
						alterCleanup.append(" alter ").append(attr).append(" drop default");
					}
				} else {
					alterToAdd.append(" add ").append(attr).append(" ").append(datatype);
				}
			}
			// When every attribute was non-persistent nothing was appended, and no alter is
			// issued.
			if (alterToAdd.length() == 0) {
				return true;
			}
			// All columns are added in one alter, so the table is flagged for reorg once. Callouts
			// run only after the columns exist.
			doSql("alter table " + object + alterToAdd.toString());
			for (RequiredColumnCallout rcc : rccFillList) {
				rcc.fillColumn(this, object);
			}
			if (alterCleanup.length() > 0) {
				doSql("alter table " + object + alterCleanup.toString());
			}
			return true;
		} catch (Exception e) {
			Logger.getLogger("scriptapp").error("Adding columns to table " + object + " failed.", e);
			return false;
		}
	}

	/**
	 * Adds a single column to a table.
	 */
	public boolean addTableColumn(AttributeInformation attrDef)
	{
		try {
			//build up variables to work with
			String object = attrDef.getString("objectname").toLowerCase();
			String attr = attrDef.getString("attributename").toLowerCase();
			String datatype = getDatabaseType(attrDef);

			// The same add, fill and not-null steps as addTableColumns, but for one column with
			// separate alter statements.
			if (attrDef.getBoolean("required")) {
				// The column can't hold nulls, so fill it by a callout
				// or with the default value
				RequiredColumnCallout rcc = RequiredColumnCallout.findRequiredColumnCallout(object,attr);
				if (rcc != null) {
					String alterTable = StringUtility.replaceAll (
							"alter table <object> add <attr> <datatype> ",
							new Object [] {
								"<object>", object,
								"<attr>", attr,
								"<datatype>", datatype});
					doSql(alterTable);
					rcc.fillColumn(this, object);
					String makeReqd = StringUtility.replaceAll("alter table <object> alter <attr> set not null",
							new Object [] { "<object>", object, "<attr>", attr });
					doSql(makeReqd);
				} else {
					String defaultValue = getFrameworkData().getDefaultValue(attrDef);
					String alterWithDefault = StringUtility.replaceAll("alter table <object> add <attr> <datatype> not null with default <defaultvalue>",
							new Object [] {
								"<object>", object,
								"<attr>", attr,
								"<datatype>", datatype,
								"<defaultvalue>", defaultValue});
					doSql(alterWithDefault);
					String removeDefault = StringUtility.replaceAll("alter table <object> alter <attr> drop default",
							new Object [] { "<object>", object, "<attr>", attr });
					doSql(removeDefault);
				}
			} else {
				// No caution needed
				String alterTable = StringUtility.replaceAll (
						"alter table <object> add <attr> <datatype> ",
						new Object [] {
							"<object>", object,
							"<attr>", attr,
							"<datatype>", datatype});
				doSql(alterTable);
			}
			return true;
		} catch (Exception e) {
			Logger.getLogger("scriptapp").error("Adding a column to table " + attrDef.getString("objectname") + " failed.", e);
			return false;
		}
	}

//----------------------------------------------------------------------------------------------


	public void buildIndex(String ixname, String tbname, boolean unique, boolean textsearch,
			boolean clusterrule ,List<String> keyDef, String partition, MTStorageType storageType) throws Exception
	{
		StringBuilder ci = new StringBuilder();
		ci.append("create ");
		if (unique) {
			ci.append("unique ");
		}
		// With multitenancy every non-system index also gets tenantid as its last key column,
		// unless tenantid is already a key.
		if (isMultitenancyEnabled() && storageType.isNotSystem() && !keyDef.contains("tenantid")) {
			LinkedList<String> mtKeyDef = new LinkedList<String>(keyDef);
			mtKeyDef.addLast("tenantid");
			keyDef = mtKeyDef;
		}
		String keys = StringUtility.createCommaString(keyDef).toLowerCase();
		ci.append("index ").append(ixname.toLowerCase()).append(" on ").append(tbname.toLowerCase()).append(" (").append(keys).append(") ");
		if( clusterrule == true ) {
			ci.append("cluster ");
		}
		try {
			doSql(ci.toString());
		} catch (SQLException e) {
			// -601 means the index name is taken and -603 means the existing rows hold duplicates
			// for a unique index; both become application errors, and any other error is rethrown.
			if (e instanceof SQLException) {
				int errorCode = e.getErrorCode();
				if (errorCode == -601) {
					throw new MXApplicationException("scriptrun", "IxNameUsed", new Object[] {ixname} );
				} else if (errorCode == -603) {
					throw new MXApplicationException("scriptrun", "UniqueIndexDups", new Object[] {tbname,keys});
				}
			}
			throw e;
		}
	}

	public void dropIndex(String tbname, String dropIxName) throws Exception {
		doSql("drop index " + dropIxName, true);
	}
//_______________________________________________________________________________________

	/**
	 * This method DROPS a column from the table
	 */
	public boolean dropTableColumn (String tbname, String name)
	{
		try {
			doSql ("alter table " + tbname.toLowerCase() + " drop " + name.toLowerCase());
			return true;
		} catch (Exception x) {
			return false;
		}
	}

	/**
	 * Return the native default for datetime values
	 */
	public String getNativeDateDefault()
	{
		return "current timestamp";
	}

	public void doSqlCreateTable(MaximoTableDefinition mtd)
		throws SQLException
	{
		boolean addMTSupport = isMultitenancyEnabled() &&
			mtd.getStorageType().isNotSystem();

		StringBuilder ctSql = new StringBuilder( "create table ").append(mtd.getName().toLowerCase()).append(" (\n");
		//the attributes may already contain a tenantid column,
		//which must not be added a second time.
		boolean hasTenantID = false;
		boolean first = true;
		for (AttributeInformation attr : mtd.getAttributes())
		{
			if (first) {
				first = false;
			} else {
				ctSql.append(",\n");
			}
			ctSql.append("\t");
			String colName = attr.getString("columnname").toLowerCase();
			hasTenantID = hasTenantID || colName.equals("tenantid");
			if (colName.equals(mtd.getUniqueAttributeName())) {
				ctSql.append(colName).append(" ")
					.append(getUniqueColumnDefinition(mtd.isTemporary(), attr.getString("maxtype"), Integer.valueOf(attr.getInt("length")), Integer.valueOf(attr.getInt("scale"))));
			} else {
				ctSql.append(colName).append(" ").append(getDatabaseType(attr));
				// Temporary tables get no not-null clauses, no rowstamp not null and no primary
				// key.
				if (!mtd.isTemporary() && attr.getBoolean("required")) {
					ctSql.append(" not null");
				}
			}

		}
		
		//finally, for MT either multiple tenant based systems or mastered systems
		//we need to generate the multiple tenant support columns as well.
		if (addMTSupport) {
			MTStorageType storageType = mtd.getStorageType();
			MTConnection mtc = unwrap(MTConnection.class);
			// The storage type is registered with the multitenant connection before the table is
			// created.
			mtc.setStorageType(mtd.getName().toUpperCase(), storageType);
			List<String> mtSupportCols = getMTSupportColumns(storageType);
			for (String colDef : mtSupportCols) {
				if (hasTenantID && colDef.startsWith("tenantid")) {
					continue;
				}
				ctSql.append(",\n\t").append(colDef);
			}
		}
		ctSql.append(",\n\t").append(getRowstampTypeDefinition());
		if (!mtd.isTemporary()) {
			ctSql.append(" not null");
		}
		// primary keys are not created for temporary tables
		if (!mtd.isTemporary() && mtd.getUniqueAttributeName() != null) {
			ctSql.append(",\n\t").append("primary key (");
			LinkedList<String> primaryKeyParts = new LinkedList<String>();
			primaryKeyParts.add(mtd.getUniqueAttributeName());
			// Under multitenancy the primary key becomes the unique id column plus tenantid.
			if (addMTSupport) {
				primaryKeyParts.add("tenantid");
			}
			ctSql.append(StringUtility.createCommaString(primaryKeyParts));
			ctSql.append(")").append("\n");
		}
		ctSql.append("\n)");
		String tableSpaceToUse = getValidTableSpace(mtd.getTableSpace());
		// A tablespace clause is written only when a tablespace was resolved. The index space is
		// chosen with the same rules that getUniqueIndexSpace applies.
		if (tableSpaceToUse != null) {
			mtd.setIndexSpace(getUniqueIndexSpace(mtd.getIndexSpace(), mtd.getName(), tableSpaceToUse));
			ctSql.append( " in ").append(tableSpaceToUse.toString());
			if (mtd.getIndexSpace() != null) {
				ctSql.append(" index in ").append(mtd.getIndexSpace());
			}
		}
		doSql(ctSql.toString());
		// Triggers and multitenant indexes follow the create; their checked exceptions are wrapped
		// so this method only throws SQLException.
		try {
			buildDB2Triggers(mtd.getName(),mtd.getTriggerNameRoot(), mtd.getUniqueAttributeName(), mtd.getStorageType());
			if (addMTSupport) {
				createMT1index(mtd.getName());
				if (mtd.getStorageType().hasSetupFlag()) {
					createMT2index(mtd.getName(),mtd.getUniqueAttributeName());
				}
			}
		} catch (Exception e) {
			throw new WrappedSQLException(e);
		}
		commit();
	}

	private void buildDB2Triggers(String name, String triggerNameRoot,
			String uniqueAttributeName, MTStorageType storageType) throws Exception {
		MTTableStorageModel model = new MTTableStorageModel(this, getConfigureUtil());
		model.buildDB2Triggers(name, triggerNameRoot, uniqueAttributeName, storageType);
	}

	/**
	 * Returns the column definitions of the multitenancy support columns
	 * for the storage type.
	 */
	private List<String> getMTSupportColumns(MTStorageType storageType) {
		LinkedList<String> ret = new LinkedList<String>();
		if (storageType.isNotSystem()) {
			// Tenant 0 is the default on master storage and 2 otherwise, for example "tenantid
			// integer default 0 not null" on a master table.
			int tenantIDDefault = 2;
			if (storageType.isMaster()) {
				tenantIDDefault = 0;
			}
			String tDef = "tenantid integer default " + tenantIDDefault + " not null";
			ret.add(tDef);
		}
		if (storageType.hasSetupFlag()) {
			String mDef = "maxsetupflag integer default 0 not null";
			ret.add(mDef);
		}
		return ret;
	}

	private final void buildDB2Triggers(String tablename, String trigRoot,String uniqueIDattr) throws Exception {
		MTTableStorageModel model = new MTTableStorageModel(this,getConfigureUtil());
		model.buildDB2Triggers(tablename, trigRoot, uniqueIDattr,this.getStorageType(tablename));
	}
	
	private void buildPermission(String tablename) throws Exception {
		String uniqueIDattr = getFrameworkData().getUniqueIDColumn(tablename);
		MTTableStorageModel model = new MTTableStorageModel(this,getConfigureUtil());
		model.buildPermission(tablename,uniqueIDattr,this.getStorageType(tablename));
	}
	
	//--------------------------------------------------------------------------------

	private String getRowstampTypeDefinition() throws SQLException
	{
		String rowstampTypeDefinition = null;
		// rowstamp is integer only when this is not a MaxInst run and no attribute is of type
		// BIGINT yet; otherwise it is bigint.
		if( !mdi.isMaxInst() && !getFrameworkData().exists( "select 1 from maxattribute where maxtype = 'BIGINT'") ) {
			rowstampTypeDefinition = "rowstamp integer";
		} else {
			rowstampTypeDefinition = "rowstamp bigint";
		}
		return rowstampTypeDefinition;
	}

	/**
	 * Returns the space upper-cased when it is a known tablespace, else the default storage
	 * partition upper-cased.
	 */
	private String getValidTableSpace( String space ) throws SQLException
	{
		if( space != null) {
			space = space.toUpperCase();
			if( spaces.isSpace( space ) ) {
				return space;
			}
		}
		//---------------------------------------------
		//--We didn't find a valid table space, so try the default.
		space = getDefaultStoragePartition().toUpperCase();
		return space;
	}

	//---------------------------------------------------------------------------------------

	/**
	 * Determine a suitable index space for the table.	A valid given index space
	 * is used first, then the table space if it is system-managed, then an index
	 * space already recorded for the table, then the default index space, and
	 * as last resort the table space itself.
	 *
	 * @param givenIndexSpace java.lang.String
	 * @param tbname java.lang.String
	 * @param tableSpace java.lang.String
	 * @return java.lang.String
	 * @exception java.sql.SQLException if a query fails.
	 */
	public String getUniqueIndexSpace( String givenIndexSpace, String tbname, String tableSpace ) throws SQLException
	{
		tbname = tbname.toUpperCase();
		tableSpace = tableSpace.toUpperCase();

		// Each candidate is returned only when isValidSpaces accepts it for this table space. Null
		// means none fits and no "in" clause should be written.
		if ((givenIndexSpace != null) && isValidSpaces(tableSpace, givenIndexSpace)) {
			return givenIndexSpace.toUpperCase();
		}

		// if the tablespace is system-managed that means separate spaces aren't being used
		if (spaces.isSystemManaged(tableSpace) && isValidSpaces(tableSpace, tableSpace)) {
			return tableSpace;
		}

		// next look for any matching non-null index pspace
		String indexSpace = getFrameworkData().selectFirstString(
				StringUtility.replaceAll(INDEXSPACEQUERY, new Object [] { "<tbname>", tbname}));
		if (!StringUtility.isEmpty(indexSpace) &&  isValidSpaces(tableSpace, indexSpace)) {
			return indexSpace;
		}

		// otherwise look for the default index space if any
		indexSpace = getDefaultIndexPartition();
		if (isValidSpaces(tableSpace, indexSpace)) {
			return indexSpace;
		}

		// as last resort, make them in the same place
		if( isValidSpaces(tableSpace, tableSpace) ) {
			return tableSpace;
		} else {
			return null;
		}
	}

	/**
	 * Determine if the indexSpace is valid for the given table space.  A null indexSpace
	 * must only imply a null tableSpace becuase DB2 doesn't know what to do.
	 */
	private boolean isValidSpaces( String tableSpace, String indexSpace) throws SQLException
	{
		// With no table space only a null index space fits.
		if (tableSpace == null) {
			return indexSpace == null;
		}
		if (!spaces.isSpace(indexSpace)) {
			return false;
		}
		if (tableSpace.equalsIgnoreCase(indexSpace)) {
			return true;
		}
		// When the spaces differ, neither one may be system-managed; a system-managed table space
		// keeps its indexes in the same space.
		if (spaces.isSystemManaged(tableSpace)) {
			return false;
		}
		if (spaces.isSystemManaged(indexSpace)) {
			return false;
		}
		return true;
	}

	/**
	 * Return the database column type with "not null" clause as needed for the
	 * unique id column.
	 *
	 * @param isTemporary true for a temporary table
	 * @param maxtype java.lang.String
	 * @param length java.lang.Integer
	 * @param scale java.lang.Integer
	 * @return java.lang.String
	 */
	private String getUniqueColumnDefinition(boolean isTemporary, String maxtype, Integer length, Integer scale)
		throws SQLException
	{
		String uidColDef = getDatabaseType(maxtype,length,scale);
		if (!isTemporary) {
			uidColDef = uidColDef + " not null";
		}
		return uidColDef;
	}
	
	//----------------------------------------------------------------------
	
	/**
	 * 	This function creates the requested sequence.
	 */
	public void buildSequence(AttributeStorage sequenceDef) throws Exception {
		String seq = sequenceDef.getString("sequencename").toLowerCase();
		// The sequence starts one past the highest reserved value, for example maxreserved 500
		// gives start with 501. Increment 1 leaves out the increment clause.
		Long reserved = Long.valueOf((sequenceDef.getLong("maxreserved") + 1));
		int seqIncInt = mdi.getSequenceIncrement();		
		// First create the sequence (using the last reserved value onwards)
		String createSequenceSQL;
		
		if(seqIncInt == 1){
			createSequenceSQL = StringUtility.replaceAll("create sequence <seq> nocycle nomaxvalue order start with <reserved>",
				new Object [] { "<seq>", seq, "<reserved>", reserved});
		}else{
			createSequenceSQL = StringUtility.replaceAll("create sequence <seq> nocycle nomaxvalue order start with <reserved> increment by <increment>",
				new Object [] { "<seq>", seq, "<reserved>", reserved, "<increment>", seqIncInt});
		}
		// When the create fails the sequence is dropped and created again once; a second failure
		// goes to the caller.
		try {
			doSql(createSequenceSQL);
		} catch (Exception e) {
			Logger.getLogger("scriptapp").info(
					new MXExceptionWithDefault ("scriptrun","BldSeqFail",
							"Unexpected error when creating sequence - will try to drop and recreate the sequence."));
			doSql(StringUtility.replaceAll("drop sequence <seq>",
					new Object [] { "<seq>", seq }));
			doSql(createSequenceSQL);
		}
		
	}

	//----------------------------------------------------------------------

	/**
	 * Alters the column data type and the not null rule as needed.
	 *
	 * Return true if the table has been updated and false otherwise.
	 */
	public boolean alterTableColumn(AttributeInformation newDef, AttributeInformation oldDef) throws MXException
	{
		String object = newDef.getString("objectname").toLowerCase();
		String attr = newDef.getString("attributename").toLowerCase();
		try {
			if (!isNativeDefSame(newDef, oldDef)){
			String alterTable = StringUtility.replaceAll("alter table <object> alter column <attr> set data type <datatype> ",
					new Object [] { "<object>", object, "<attr>", attr, "<datatype>", getDatabaseType(newDef)});
			doSql(alterTable);
			}
			// Setting not null fails with -407 while rows hold nulls. Those rows are filled with
			// the required value and the alter is issued once more.
			if (newDef.getBoolean("required") != oldDef.getBoolean("required")) {
				String action = "drop";
				if (newDef.getBoolean("required")) {
					action = "set";
				}
				String alterReqd = StringUtility.replaceAll("alter table <object> alter column <attr> <action> not null",
						new Object [] { "<object>", object, "<attr>", attr, "<action>", action });
				try {
					doSql(alterReqd);
				} catch (SQLException mxe) {
					if (mxe.getErrorCode() != -407) {
						throw new WrappedSQLException(mxe);
					}
					
					// Enter the required values for this attribute.
					fillRequiredValues(newDef);
					// and try it one more time
					doSql(alterReqd);
				}
			}
			return true;
		} catch (Exception x) {
			Logger.getLogger("scriptapp").error("Altering column " + object + "." + attr + " failed.", x);
		}
		return false;
	}

	/**
	 * Drop a table sequence
	 * @param table
	 * @param sequencename
	 * @throws java.sql.SQLException
	 */
	public void dropTableSequence(String table, String sequencename) throws SQLException {
		doSql("drop sequence " + sequencename, true);
	}

	/**
	 * Records the primary key index of the table in MAXSYSINDEXES and MAXSYSKEYS.
	 */
	public void createUniqueAttrIndex(Script script,
			String tableName, String uniqueAttrName)
				throws Exception
	{
		if (uniqueAttrName == null) {
			return;
		}

		// Reads the name, tablespace and columns of DB2's own primary key index and records them
		// as a required unique index in MAXSYSINDEXES and MAXSYSKEYS.
		AttributeStorage primaryIndex = getFrameworkData().selectFirst(
			StringUtility.replaceAll( GETPrimaryIndexQuery,
				new Object [] { "<tableName>", tableName.toUpperCase() }), 
				new AttributeStorageDefinition(new String [] { "indname", "tbspace", "colnames" }));

		String ixname = primaryIndex.getString("indname");
		String tbSpace = primaryIndex.getString("tbspace");
		String colNames = primaryIndex.getString("colnames");

		InsertSql is = new InsertSql( "MAXSYSIndexes", this);
		is.addColumnStringValue("name", ixname);
		is.addColumnStringValue("tbname", tableName.toUpperCase());
		is.addColumnStringValue("uniquerule", "U");
		is.addColumnStringValue("storagepartition", tbSpace );
		is.addColumnStringValue("changed", "N");
		is.addColumnValue("required",Boolean.TRUE);
		is.addColumnValue("textsearch",Boolean.FALSE);
		is.addColumnValue("clusterrule",Boolean.FALSE);

		doSql (is.generateInsertSql());

		//----------------------------------------------
		//--Now stuff the MAXSYSKEY table with stuff.
		StringTokenizer st = new StringTokenizer( colNames, "+" );
		LinkedList<String> pCols = new LinkedList<String>();
		while( st.hasMoreTokens() ) {
			pCols.add(st.nextToken());
		}
		int colSeq = 1;
		for (String col : pCols) {
			InsertSql is1 = new InsertSql( "MAXSYSKEYS", this);
			is1.addColumnStringValue("ixname", ixname);
			is1.addColumnStringValue("colname", col);
			is1.addColumnValue("colseq", colSeq );
			is1.addColumnStringValue("ordering", "A");
			is1.addColumnStringValue("changed", "N");
			doSql( is1.generateInsertSql() );
			colSeq++;
		}
	}

	/**
	 * index space of the unique key index while a table is being rebuilt
	 */
	private String rebuildIndexSpace = null;
	
	/**
	 * Special case for rebuilding tables in DB2, where the primary index rule needs to 
	 * be explicitly saved in order for script validation to work properly.
	 */
	public void rebuildTable(String tbname, List<AttributeInformation> existingAttrDef,
			List<AttributeInformation> modifiedAttrDef,
			List<AttributeInformation> toAddAttrDef) throws Exception
	{
		String uniqueKeyCol = getFrameworkData().getUniqueIDColumn(tbname);
		if (uniqueKeyCol == null) {
			// now rebuild the table.
			super.rebuildTable(tbname, existingAttrDef, modifiedAttrDef, toAddAttrDef);
		} else {
			AttributeStorageDefinition asd = new AttributeStorageDefinition(new String [] {  "tbname", "storagepartition" });
			// Finds the recorded unique index whose only key is the unique id column: it is first
			// in sequence and there is no second key column.
			String query = StringUtility.replaceAll( UNIQUEINDEXQUERY,
					new Object [] { "<tbname>", tbname.toUpperCase(), "<uniqueKeyCol>", uniqueKeyCol.toUpperCase() });
			AttributeStorage as = getFrameworkData().selectFirst(query,asd);
			if (as != null) {
				String uniqueKeyIndex = as.getString("tbname");
				// The index space is kept while the rebuild runs so that getUidIndexSpace returns
				// it, and is cleared after the index has been recorded again.
				rebuildIndexSpace = as.getString("storagepartition");
				doSql (StringUtility.replaceAll(
							"delete from maxsysindexes where name = '<ixname>' ",
								new Object [] { "<ixname>", uniqueKeyIndex }));
				doSql (StringUtility.replaceAll(
							"delete from maxsyskeys where ixname = '<ixname>' ",
								new Object [] { "<ixname>", uniqueKeyIndex }));
			}
			// now rebuild the table.
			super.rebuildTable(tbname, existingAttrDef, modifiedAttrDef, toAddAttrDef);
			// Now record the primary key index again
			createUniqueAttrIndex(null,tbname,uniqueKeyCol);
			// Not reached when the rebuild throws, so the saved space can be left set after a
			// failure.
			rebuildIndexSpace = null;
		}
	}

	/**
	 * @return the rebuildIndexSpace instead of the getUidIndesSpace() value;
	 */
	public String getUidIndexSpace(String tbname, String uniqueIDattr)
		throws SQLException
	{
		if (rebuildIndexSpace != null) {
			return rebuildIndexSpace;
		} else {
			return super.getUidIndexSpace(tbname,uniqueIDattr);
		}
	}

	/**
	 * @return the name of the default storage partition
	 */
	public String fetchDefaultStoragePartition() throws SQLException {
		//table spaces in buffer pool 1 are excluded.
		String query = "select tbspace from syscat.tablespaces where datatype = 'A' and bufferpoolid != 1";
		String secondClause = " and tbspace in (select value from alndomain where domainid = 'DBSTORAGEPARTITION')";
		String alterQuery = "select tbspace from syscat.tablespaces where datatype = 'A' and tbspaceid > 0 and dbpgname = 'IBMDEFAULTGROUP'";
		// Tablespaces listed in the DBSTORAGEPARTITION domain are preferred when ALNDOMAIN exists.
		// After that comes any table space with datatype 'A' outside buffer pool 1, and then
		// spaces in IBMDEFAULTGROUP.
		boolean hasALNDomain = SQLUtility.exists(connection, "select 1 from sysibm.systables where name = 'ALNDOMAIN' ");
		String ret = null;
		if (hasALNDomain) {
			ret = getFrameworkData().selectFirstString(query + secondClause);
		}
		if (ret == null) {
			ret = getFrameworkData().selectFirstString(query);
		}
		if (ret == null && hasALNDomain) {
			ret = getFrameworkData().selectFirstString(alterQuery + secondClause);
		}
		if (ret == null) {
			ret = getFrameworkData().selectFirstString(alterQuery);
		}
		return ret;
	}
	

	public boolean rebuildViewsOnTableRebuild(){
		return true;
	}

	public boolean isInsertMissingRequired(String sql, SQLException mxe){
		return sql.toLowerCase().startsWith("insert ") && mxe.getErrorCode() == -407;
	}
	
	public String getSequenceNextValue(String sequence) {
		return "NEXTVAL FOR " + sequence;
	}

	/**
	 * Clears the cached tablespaces, the text index space and the sequence sync flag, so they are
	 * read again.
	 */
	public void unrulyStart() {
		super.unrulyStart();
		spaces.clear();
		db2tsIndexSpace = null;
		syncedMaxAttrSeq = false;
	}
	
	Map<String,TextSearchModel> textSearchModel = 
			new HashMap<String,TextSearchModel>();

	
	public TextSearchModel getTextSearchModel(String objectName) {
		// A new model is not put in the map, so every call for an uncached object builds a fresh
		// one.
		Object o = textSearchModel.get(objectName);
		if (o == null) {
			o = new DB2TextSearchModel(objectName,this);
		}
		return (TextSearchModel)o;
	}

	public String getTextIndexSpace() throws SQLException {
		// Resolved once: MAXINSTINDEXPART from MAXVARS, then the schema name, then DB2TS, with
		// blank values skipped.
		if ( db2tsIndexSpace == null ) { 
			try {
				db2tsIndexSpace = getFrameworkData().selectFirstString( "select varvalue from maxvars where varname = 'MAXINSTINDEXPART'");
			}catch( Exception e ) {
				//If this is not defined, then use the schema name.
			}
			if ( db2tsIndexSpace == null || db2tsIndexSpace.trim().length() < 1 ) {
				db2tsIndexSpace = getSchema();
			}
			if ( db2tsIndexSpace == null || db2tsIndexSpace.trim().length() < 1 ) {
				db2tsIndexSpace = "DB2TS";
			}
			db2tsIndexSpace = db2tsIndexSpace.trim();
		}
		return db2tsIndexSpace;
	}

	/**
	 * IndexPartition is not appropriate for DB2
	 */
	public String getIndexPartition() throws MXException {
		return null;
	}

	/**
	 * This method will return the table space used by this index of the table.
	 */
	public String getStorageForIndex(String ixname, String tbname) 
			throws Exception {
		MTConnection mtc = null;
		// Tablespace catalog queries run in the landlord context, and the previous context is
		// restored afterwards.
		if (isMultitenancyEnabled()) {
			mtc = unwrap(MTConnection.class);
			mtc.pushContext(MTContext.LANDLORD);
		}
		StringBuffer query = new StringBuffer().append("select tbspace from syscat.tablespaces, syscat.indexes \n")
			.append("where syscat.tablespaces.tbspaceid = syscat.indexes.tbspaceid\n")
			.append("and tabname = ").append('\'').append(tbname.toUpperCase()).append('\'')
			.append(" and indname = ").append('\'').append(ixname.toUpperCase()).append('\'');
		
		String ret = getFrameworkData().selectFirstString(query.toString());
		if (isMultitenancyEnabled()) {
			mtc.popContext();
		}
		return ret;
	}
	
	/**
	 * This method will drop a table along with its triggers.
	 */
	public void dropTable(String tbname) throws SQLException {
		//the triggers are looked up in the system tables and dropped first.
		dropTriggers(tbname);
		super.dropTable(tbname); 
	}

	/**
	 * This method will drop the triggers for the table .  This will only be the 
	 * triggers applicable to the current schema.
	 * @param tbname
	 */
	private void dropTriggers(String tbname) throws SQLException {
		//specifically drop the triggers from the table if there are any.
		FrameworkData fd = getFrameworkData();
		String [] triggers = fd.selectAllStrings(new StringBuilder()
				.append("select name from sysibm.systriggers where tbname = '")
				.append(tbname.toUpperCase()).append('\'')
				.append(" and schema = current schema "  )
				.toString());
		for (String triggerName : triggers) {
			doSql("drop trigger " + triggerName);
		}
	}

	public boolean isUniqueKeyException(SQLException e){
		// The top error is checked first, then every exception listed by ExceptionUtility, because
		// -803 may sit beneath wrappers.
		if (e.getErrorCode() == -803) {
			return true;
		}
		for (Throwable t : ExceptionUtility.listExceptions(e)) {
			if (t instanceof SQLException && ((SQLException)t).getErrorCode() == -803) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * DB2 ACTIVATE ROW ACCESS CONTROL should not reorg 
	 * the table even though it is altered.
	 */
	protected String getAlteredTable(String sql){
		String ret = super.getAlteredTable(sql);
		// A statement ending in ACTIVATE ROW ACCESS CONTROL does not mark its table as altered, so
		// it is not queued for a reorg.
		if (ret != null && sql.endsWith("ACTIVATE ROW ACCESS CONTROL")) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * This method will rename a table.  In the case of DB2, the triggers of the
	 * table are dropped first.
	 * @param originalTable
	 * @param originalNewName
	 * @throws Exception
	 */
	public void renameTable(String originalTable, String originalNewName)
			throws Exception {
		// The triggers are dropped before the rename.
		dropTriggers(originalTable);
		doSql("rename table "+originalTable+" to "+originalNewName);
	}
	
	/**
	 * Create the MT1 index on the indicated table
	 * @param tbname
	 */
	private void createMT1index(String tbname) throws Exception {
		SpecifyIndexStatement sis = new SpecifyIndexStatement(script,null);
		String ixname = tbname.toUpperCase()+"_MT1";
		sis.set("name",ixname);
		sis.set("object",tbname);
		sis.set("primary",Boolean.FALSE);
		sis.set("unique",Boolean.FALSE);
		sis.set("clustered",Boolean.FALSE);
		sis.set("required",Boolean.FALSE);
		sis.addChild("indexkey").set("column","tenantid");
		sis.run();
	}

	/**
	 * Create the MT2 index for the indicated table
	 * @param tabName
	 * @param uniqueID
	 */
	private void createMT2index(String tabName, String uniqueID) throws Exception {
		SpecifyIndexStatement sis = new SpecifyIndexStatement(script,null);
		String ixname = tabName.toUpperCase()+"_MT2";
		sis.set("name",ixname);
		sis.set("object",tabName);
		sis.set("primary",Boolean.FALSE);
		sis.set("unique",Boolean.FALSE);
		sis.set("clustered",Boolean.FALSE);
		sis.set("required",Boolean.FALSE);
		sis.addChild("indexkey").set("column",uniqueID);
		sis.addChild("indexkey").set("column","tenantid");
		sis.addChild("indexkey").set("column","maxsetupflag");
		sis.run();
	}

	public void setPrimaryKey(String tbname, String... primaryKeys) throws Exception {
		super.setPrimaryKey(tbname, primaryKeys);
		if (isMultitenancyEnabled() && getStorageType(tbname).isMaster()) {
			//we need to be sure we are AT LANDLORD here for the next statement.  We may be here in a reentrant fashion.
			//from createMT2Index.
			MTConnection mtc = unwrap(MTConnection.class);
			// Master tables receive extra delta triggers, which are built in the landlord context;
			// the previous context is restored afterwards.
			mtc.pushContext(MTContext.LANDLORD);
			List<String> mtMoreTrigs = getConfigureUtil().getDeltaTriggerSql(tbname);
			doSql(mtMoreTrigs);		
			mtc.popContext();
		}
	}

	/**
	 * Brings the MAXATTRIBUTESEQ and MAXATTRIBUTECFGSEQ sequences to the same
	 * next value.  This is done once until the next unrulyStart.
	 */
	public void syncMaxAttrSeq() throws Exception {
		if (!syncedMaxAttrSeq) {
			// Each sequence's next value is read once. Whichever sequence is behind is dropped and
			// recreated one past the other's value. For example, 120 and 95 recreate
			// MAXATTRIBUTECFGSEQ starting at 121.
			String query = "select "+ getSqlTransform().nextval("MAXATTRIBUTESEQ") + " from dummy_table ";
			long mav = SQLUtility.selectFirstLong(this, query);
			query = "select "+ getSqlTransform().nextval("MAXATTRIBUTECFGSEQ") + " from dummy_table ";
			long macv = SQLUtility.selectFirstLong(this, query);
			if (mav != macv) {
				String seqName = "MAXATTRIBUTESEQ";
				Long maxReserved = Long.valueOf(macv+1);
				if (mav > macv) {
					seqName = "MAXATTRIBUTECFGSEQ";
					maxReserved = Long.valueOf(mav + 1); 
				}
				MaximoSequence ms = new MaximoSequence(this);
				ms.dropSequence(seqName);
				ms.createSequence(seqName,maxReserved);
			}
			syncedMaxAttrSeq = true;
		}
	}
	
	public boolean reorgCall(String sql) throws SQLException {
		CallableStatement c	= null;
		boolean reorgFailure = true;
		try {
			c = prepareCall( sql );
			int counter = 1;
			// Retries only while the failure is error -291 with SQLSTATE 55039, at most 30
			// attempts 30 seconds apart, so about 15 minutes in total; any other error goes
			// straight to the base handler.
			while (reorgFailure && counter <= 30) {
				try {
					// Cleared before each attempt so that a successful execute ends the loop; only
					// the retry branch sets it again.
					reorgFailure = false;
					c.execute();
				} catch (SQLException e) {
					if (e.getErrorCode() == -291 && e.getSQLState().equals("55039")) {
						reorgFailure = true;
						Logger.getLogger("scriptapp").info(
								new MXExceptionWithDefault("scriptrun", "doReorgRetryAttempt",
										"Reorg retry operation due on line backup database. It will be attempted every 30 seconds up to 15 minutes, maximum of 30 times."
										+ " Press CRTL C to interrupt updateDB. "
										+ "Number of retry attempts : {0}",
										new Object[] { Integer.valueOf(counter) }));
						try {
							Thread.sleep(30000);
						} catch (InterruptedException e1) {
						}
					} else {
						super.handleSQLException(sql, e);
					}
				}
				++counter;
			}
		} catch( SQLException e ) {
			super.handleSQLException( sql, e );			
		} finally {
			if (c != null){
				c.close();
			}
		}
		// True when the last attempt did not hit the retry condition, false when all 30 attempts
		// were used up.
		return ! reorgFailure;
	}
	
	public void setupNewDatabase() throws Exception {
		String sql;
		
		String seqInc = mdi.getMaxVarValueFromCache("SEQUENCEINCREMENT");
		
		// Without SEQUENCEINCREMENT the sequence uses the default increment. A value that is not a
		// number, or is below 1, stops the setup.
		if(seqInc == null){
			sql = "create sequence maxseq as bigint no cycle no maxvalue order";
		}else{
			int seqIncInt = 1;
			try{
				seqIncInt =  Integer.parseInt(seqInc);
			}catch (NumberFormatException nfe){
				throw new MXSystemException("system", "sequenceInvalidNumber");
			}
			
			if(seqIncInt < 1){
				throw new MXSystemException("system", "sequenceLessThanOne");
			}
			
			sql = StringUtility.replaceAll( "create sequence maxseq nocycle nomaxvalue order increment by <increment>",
					new Object [] { "<increment>", seqIncInt });
		}
		
		doSql (sql);
	}
}
