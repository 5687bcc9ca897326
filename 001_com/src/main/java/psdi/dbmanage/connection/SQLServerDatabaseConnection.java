package psdi.dbmanage.connection;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.connection.WrappedSQLException;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLServerTransform;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import psdi.dbmanage.statement.AttributeInformation;
import psdi.dbmanage.statement.TempTableModel;
import psdi.script.callout.RequiredColumnCallout;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxSequenceProvider;
import psdi.util.StringUtility;

public class SQLServerDatabaseConnection extends DatabaseConnection implements java.sql.Connection
{
	/**
	 * This class handles the specific SQL Server database connectivity.
	 */
	private MaxSequenceProvider sequenceValues;
	Map<String, TextSearchModel> textSearchModel = new HashMap<String, TextSearchModel>();

	/**
	 * Do sync of max attribute sequence only once per invocation.
	 */
	private boolean syncedMaxAttrSeq = false;

	/**
	 * Finds the UID sequence only when the index has exactly one key column (colseq 1 and no
	 * other) and that column is the table's unique column; both <ixname> placeholders are replaced
	 * by the same upper-cased index name.
	 */
	private static final String QUERY_SEQUENCE_FOR_INDEX = "select sequencename from maxsequence, maxsyskeys, maxtable"
			+ "    where uniquecolumnname = colname"
			+ "    and ixname = '<ixname>' and colseq = 1"
			+ "    and not exists (select 1 from maxsyskeys where ixname = '<ixname>' and colseq != 1)"
			+ "    and tbname = tablename and colname = name";

	public SQLServerDatabaseConnection(Connection dc) throws Exception
	{
		this(dc, null);
	}

	public SQLServerDatabaseConnection(Connection dc, String schema) throws Exception
	{
		super(dc, schema);

		setServerType(ServerType.SQLServer);

		sequenceValues = new MaxSequenceProvider();
		// Autocommit is switched off before any statement, so the later explicit commit calls
		// decide where transactions end.
		setAutoCommit(false);
		// With XACT_ABORT off, a failing statement does not roll back the whole transaction, which
		// lets the error handlers retry within it.
		SQLUtility.doSql(this, "SET XACT_ABORT OFF");
	}

	/**
	 * Return the max sequence provider to use with this database connection.
	 * 
	 * @return max sequence provider.
	 */
	public MaxSequenceProvider getMaxSequenceProvider()
	{
		return sequenceValues;
	}

	protected SQLSpecificTransform getSqlTransform() throws SQLException
	{
		if (sqlTransform == null) sqlTransform = new SQLServerTransform(this);
		return sqlTransform;
	}

	/**
	 * If the unique index is backed by a unique ID sequence, reset the sequence when the generated value conflicts with existing
	 * rows and reissue the insert through a temporary table. Otherwise rethrow the exception.
	 */
	protected int handleUniqueIndexError(String sql, MXUniqueKeyException uke) throws SQLException
	{
		// The name is upper-cased because the lookup compares it literally against the maxsyskeys
		// rows.
		String ixname = uke.getIxname().toUpperCase();
		String queryUidSeq = StringUtility.replaceAll(QUERY_SEQUENCE_FOR_INDEX, new Object[]
		{ "<ixname>", ixname });
		String sequenceName = getFrameworkData().selectFirstString(queryUidSeq);
		if (sequenceName != null)
		{
			// The sequence gave a UID value that is already in use by the table.
			if (uke.isConflictWithExistingRows())
			{
				Logger.getLogger("scriptapp").info(
						new MXExceptionWithDefault("scriptrun", "SQLServerBadUID",
								"The value that was generated for the unique ID sequence is not valid. The sequence will be reset and a new value will be generated."));
				// The sequence is reset only when the generated value clashes with existing rows;
				// the insert is retried through the temporary table either way.
				getMaxSequenceProvider().resetSequence(this, sequenceName);
			}
			String insertTable = uke.getTable();
			TempTableModel ttModel = new TempTableModel(this, insertTable);
			int rowsInserted = 0;
			try
			{
				rowsInserted = ttModel.insertRows(sql);
			}
			finally
			{
				// The temporary table is dropped even when the reissued insert throws, so a failed
				// retry leaves no table behind.
				ttModel.dropTemporaryTable();
			}
			return rowsInserted;
		}
		// Indexes with no single-column UID sequence are not handled here and the original unique
		// key exception propagates.
		throw uke;
	}

	/**
	 * Returns the next value of the sequence.
	 */
	public String getSequenceNextValue(String seqName) throws SQLException
	{
		try
		{
			Long maxReserved = null;

			String sequence = seqName.toUpperCase();

			maxReserved = sequenceValues.getUniqueID(this, sequence);

			return maxReserved.toString();
		}
		catch (Exception e)
		{
			throw new WrappedSQLException("scriptrun", "SQLServerSeq", new Object[]
			{ seqName }, e);
		}
	}

	/**
	 * Adds specified columns to a table.
	 */
	public boolean addTableColumns(List<AttributeInformation> attributeAdditions)
	{
		// An empty list, or one holding only non-persistent attributes (see the null check further
		// down), succeeds without issuing any SQL.
		if (attributeAdditions.isEmpty()) return true;
		String object = null;

		try
		{
			StringBuffer alterToAdd = null;
			List<RequiredColumnCallout> rccFillList = new LinkedList<RequiredColumnCallout>();
			List<String> finishupSqlList = new LinkedList<String>();
			int constraintCount = 0;

			for (AttributeInformation attrDef : attributeAdditions)
			{
				// skip non persistent attributes
				if (!attrDef.getBoolean("persistent")) continue;

				String attr = attrDef.getString("attributename").toLowerCase();
				String datatype = getDatabaseType(attrDef);

				if (alterToAdd == null)
				{
					// The table name is taken from the first persistent attribute only; every
					// attribute in one call is assumed to belong to the same object.
					object = attrDef.getString("objectname").toLowerCase();
					alterToAdd = new StringBuffer().append("alter table ").append(object).append(" add ");
				}
				else
					alterToAdd.append(", ");

				if (attrDef.getBoolean("required"))
				{
					RequiredColumnCallout rcc = RequiredColumnCallout.findRequiredColumnCallout(object, attr);

					if (rcc != null)
					{
						alterToAdd.append(attr).append(" ").append(datatype);
						rccFillList.add(rcc);

						String alterTableNotNull = StringUtility.replaceAll(
								"alter table <object> alter column <attr> <datatype> not null",
								new Object[] { "<object>", object, "<attr>", attr, "<datatype>", datatype });
						finishupSqlList.add(alterTableNotNull);
					}
					else
					{
						String defaultValue = getFrameworkData().getDefaultValue(attrDef);
						// Each defaulted column gets its own constraint name, for example
						// DBCHANGE_TMP1 and DBCHANGE_TMP2, so the drops at the end name distinct
						// constraints.
						String constraintName = "DBCHANGE_TMP" + (++constraintCount);
						alterToAdd.append(attr).append(" ").append(datatype).append(" constraint ").append(constraintName).append(" default ").append(defaultValue)
								.append(" not null");

						String removeDefault = StringUtility.replaceAll(
								"alter table <object> drop constraint <cname>",
								new Object[] { "<object>", object, "<cname>", constraintName });
						finishupSqlList.add(removeDefault);
					}
				}
				else
					alterToAdd.append(attr).append(" ").append(datatype);
			}
			if (alterToAdd == null) return true;

			// All columns are added in one alter statement; callout columns go in nullable so that
			// they can be filled before the not-null change.
			doSql(alterToAdd.toString());

			// Callouts must fill their columns before the not-null alters run, or those alters
			// fail on the empty rows.
			for (RequiredColumnCallout rcc : rccFillList)
				rcc.fillColumn(this, object);

			for (String sql : finishupSqlList)
				doSql(sql);

			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger("scriptapp").error("Adding columns to table " + object + " failed.", e);
		}
		return false;
	}

	/**
	 * Adds a specified column to a table. A required column is either filled by its callout before being made not null, or
	 * added with a temporary default constraint that is dropped afterwards.
	 * 
	 * @param attrDef
	 *            definition of the attribute to be added.
	 * @return true if successfully added the new column.
	 */
	public boolean addTableColumn(AttributeInformation attrDef)
	{
		try
		{
			String object = attrDef.getString("objectname").toLowerCase();
			String attr = attrDef.getString("attributename").toLowerCase();
			String datatype = getDatabaseType(attrDef);

			if (attrDef.getBoolean("required"))
			{
				RequiredColumnCallout rcc = RequiredColumnCallout.findRequiredColumnCallout(object, attr);

				if (rcc != null)
				{
					String alterTable = StringUtility.replaceAll(
							"alter table <object> add <attr> <datatype>",
							new Object[] { "<object>", object, "<attr>", attr, "<datatype>", datatype });
					doSql(alterTable);
					rcc.fillColumn(this, object);
					String alterTableNotNull = StringUtility.replaceAll(
							"alter table <object> alter column <attr> <datatype> not null",
							new Object[] { "<object>", object, "<attr>", attr, "<datatype>", datatype });
					doSql(alterTableNotNull);
				}
				else
				{
					String defaultValue = getFrameworkData().getDefaultValue(attrDef);
					// The constraint exists only so that existing rows receive the default during
					// the add; it is dropped right after, so later inserts get no default.
					String alterTable = StringUtility.replaceAll(
							"alter table <object> add <attr> <datatype> constraint DBCHANGE_TMP default <defaultvalue> not null",
							new Object[] { "<object>", object, "<attr>", attr, "<datatype>", datatype, "<defaultvalue>", defaultValue });
					doSql(alterTable);

					String removeDefault = StringUtility.replaceAll("alter table <object> drop constraint DBCHANGE_TMP", new Object[] { "<object>",
							object });
					doSql(removeDefault);
				}
			}
			else
			{
				String alterTable = StringUtility.replaceAll("alter table <object> add <attr> <datatype> ", new Object[] { "<object>", object, "<attr>", attr,
						"<datatype>", datatype });
				doSql(alterTable);
			}

			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger("scriptapp").error("Adding a column to table " + attrDef.getString("objectname") + " failed.", e);
		}
		return false;
	}

	/**
	 * Returns the SQL "native date default value" string for the current connection. This should return a string to use for DATE data
	 * types when specifying the system date as the default value.
	 */
	public String getNativeDateDefault()
	{
		return "getdate()";
	}

	/**
	 * Drops a column from a table.
	 */
	public boolean dropTableColumn(String tbname, String name)
	{
		try
		{
			// Pending work is committed before the column is dropped.
			commit();
			String alterTable = "alter table " + tbname.toLowerCase() + " drop column " + name.toLowerCase();
			doSql(alterTable);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Drop an index from the database.
	 */
	public void dropIndex(String tbname, String dropIxName) throws Exception
	{
		doSql("drop index " + tbname + "." + dropIxName);
	}

	/**
	 * Convenience method for creating a index. If there is an error associated with the creation of the index, then throw an exception
	 * with the appropriate error message.
	 */
	public void buildIndex(String ixname, String tbname, boolean unique, boolean textsearch, boolean clusterrule, List<String> keyDef,
			String partition,
			MTStorageType st) throws Exception
	{
		StringBuffer ci = new StringBuffer();

		ci.append("create ");
		if (unique) ci.append("unique ");
		if (clusterrule) ci.append("clustered ");

		ci.append("index ").append(ixname.toLowerCase()).append(" on ").append(tbname.toLowerCase());

		String keys = StringUtility.createCommaString(keyDef).toLowerCase();

		ci.append(" (").append(keys).append(")");

		// A non-empty partition only switches on placement; the file group actually used is always
		// the default index partition, not the value passed in.
		if (!StringUtility.isEmpty(partition)) ci.append(" on ").append('\'').append(getDefaultIndexPartition()).append('\'');

		try
		{
			doSql(ci.toString());
		}
		catch (SQLException me)
		{
			int eKey = me.getErrorCode();

			// SQL Server error 1913: the index name is already in use.
			if (eKey == 1913) // index creation failed, maybe the index name is in use
				throw new MXApplicationException("scriptrun", "IxNameUsed", new Object[]
				{ ixname });
			// SQL Server error 1505: existing duplicate key values prevent creating the unique
			// index.
			if (eKey == 1505) throw new MXApplicationException("scriptrun", "UniqueIndexDups", new Object[]
			{ tbname, keys });

			throw new WrappedSQLException(me);
		}
	}

	/**
	 * Execute the create table statement to add a new table.
	 */
	public void doSqlCreateTable(MaximoTableDefinition mtd) throws SQLException
	{
		StringBuffer ctSql = new StringBuffer("create table ").append(mtd.getName().toLowerCase()).append(" (\n");

		// Define columns of the table.
		boolean first = true;
		for (AttributeInformation def : mtd.getAttributes())
		{
			if (first)
				first = false;
			else
				ctSql.append(",\n");
			ctSql.append("\t");

			String colName = def.getString("attributename").toLowerCase();
			ctSql.append(colName).append(" ").append(getDatabaseType(def));

			// Even on create it is possible a column could be required. such as 'identity'
			if (def.getBoolean("required") && !mtd.isTemporary()) ctSql.append(" not null");
		}

		// Rowstamp column must always be present
		ctSql.append(",\n\t").append("rowstamp timestamp");
		if (!mtd.isTemporary()) ctSql.append(" not null");

		ctSql.append("\n)");

		if (mtd.getTableSpace() != null)
		{
			ctSql.append(" on '").append(mtd.getTableSpace().toUpperCase()).append("'");
		}

		doSql(ctSql.toString());
	}

	/**
	 * Alter existing column with new definition.
	 */
	public boolean alterTableColumn(AttributeInformation newDef, AttributeInformation oldDef) throws MXException
	{
		String object = newDef.getString("objectname").toLowerCase();

		String attr = newDef.getString("attributename").toLowerCase();

		try
		{
			boolean alterationNeeded;

			// If the data definitions are different, then an update is required.
			alterationNeeded = !isNativeDefSame(newDef, oldDef)
					|| newDef.getBoolean("required") != oldDef.getBoolean("required");
			if (alterationNeeded)
			{
				String alterReqd = StringUtility.replaceAll(
						"alter table <object> alter column <attr> <datatype> <requiredness>",
						new Object[] { "<object>", object, "<attr>", attr, "<datatype>", getDatabaseType(newDef),
						"<requiredness>", newDef.getBoolean("required") ? "not null" : "null" });

				// Commit after generating the SQL string and before altering the column.
				commit();

				try
				{
					doSql(alterReqd);
				}
				catch (SQLException mxe)
				{
					// Error 515 means existing nulls block the not-null change; the column is
					// filled and the identical statement is tried once more.
					if (mxe.getErrorCode() == 515) // Required column cannot accept NULL values
					{
						// Fill the column with its default value, then retry.
						fillRequiredValues(newDef);
						doSql(alterReqd);
					}
					else
						throw new WrappedSQLException(mxe);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger("scriptapp").error("Altering column " + object + "." + attr + " failed.", e);
		}
		return false;
	}

	/**
	 * Get the default storage partition: the file group flagged as default in sysfilegroups.
	 */
	public String fetchDefaultStoragePartition() throws SQLException
	{
		// Status 16 in sysfilegroups marks the default file group.
		return getFrameworkData().selectFirstString("select groupname from sysfilegroups where status = 16");
	}

	/**
	 * Creates a sequence out of the provided AttributeStorage definition. In SQL Server there is no sequence object, there is only a
	 * max sequence table that controls the value of the 'sequence', so creating one is a no-op.
	 */
	public void buildSequence(AttributeStorage sequenceDef) throws SQLException
	{

	}

	/**
	 * Check to see if the exception is a constraint violation failure. Usually the recourse for this is to adjust the sql to ensure that
	 * all required fields have appropriate values.
	 */
	public boolean isInsertMissingRequired(String sql, SQLException mxe)
	{
		// Only inserts count; a 515 raised by an update or an alter is not treated as missing
		// required values.
		return ((sql.toLowerCase().startsWith("insert ")) && (mxe.getErrorCode() == 515)); // Required column cannot accept >NULL<
																		// values
	}

	/**
	 * Reset max sequences as are changed by the unrulyStart command.
	 */
	@Override
	public void unrulyStart()
	{
		super.unrulyStart();
		MaxSequenceProvider.resetProviders();
		// Clearing the flag lets the next syncMaxAttrSeq run again after providers are reset.
		syncedMaxAttrSeq = false;
	}

	/**
	 * Return the cached TextSearchModel for the object, or a new one.
	 */
	@Override
	public TextSearchModel getTextSearchModel(String objectName)
	{
		TextSearchModel tsm = textSearchModel.get(objectName);
		// A new model is not stored in the map, so each call creates a fresh one unless the map
		// was filled elsewhere.
		if (tsm == null) tsm = new SQLServerTextSearchModel(objectName, this);
		return tsm;
	}

	@Override
	public boolean isUniqueKeyException(SQLException e)
	{
		// 2601 is SQL Server's duplicate key error for a unique index.
		return e.getErrorCode() == 2601;
	}

	/**
	 * On SQL Server error 15002 commit the open transaction and report the statement as not corrected; otherwise defer to the
	 * default handling.
	 * 
	 * @param sql
	 *            SQL query as provided by the caller
	 * @param e
	 *            the exception raised by the statement
	 * @return true if the failed sql was corrected and re-executed.
	 */
	protected boolean handleSQLException(String sql, SQLException e) throws SQLException
	{
		if (e.getErrorCode() == 15002)
		{
			// Commits the open transaction before reporting the statement as uncorrected.
			commit();
			return false;
		}

		return super.handleSQLException(sql, e);
	}

	public void dropTable(String tbname) throws SQLException
	{
		// Ensure that there are no pending transactions prior to dropping the table.
		commit();
		super.dropTable(tbname);
	}

	public boolean makePrimaryIndexClustered()
	{
		// Must cluster primary index in SQL server.
		return true;
	}

	@Override
	public void renameTable(String originalTable, String originalNewName) throws Exception
	{
		throw new Exception("renameTable not supported");
	}

	@Override
	public void dropTableSequence(String table, String sequencename) throws SQLException
	{
		// No sequence is used for SQL Server. Interface method required by caller.
	}

	@Override
	public void syncMaxAttrSeq() throws Exception
	{
		if (!syncedMaxAttrSeq)
		{
			unrulyStart();
			// Both attribute sequences are raised to the larger maxreserved of the two, e.g. 500
			// and 620 both become 620.
			doSql("update maxsequence set maxreserved = (select max(maxreserved) from maxsequence where sequencename in ('MAXATTRIBUTESEQ', 'MAXATTRIBUTECFGSEQ') )"
					+ " where sequencename in ('MAXATTRIBUTESEQ', 'MAXATTRIBUTECFGSEQ')");
			commit();
			unrulyStop();
			// The flag is set only after commit succeeds, so a failed sync is attempted again on
			// the next call.
			syncedMaxAttrSeq = true;
		}
	}

	public Long generateSequenceNextValue(String seqName) throws SQLException
	{
		try
		{
			Long maxReserved = null;

			String sequence = seqName.toUpperCase();

			maxReserved = sequenceValues.getUniqueID(this, sequence);

			return maxReserved;
		}
		catch (Exception e)
		{
			throw new WrappedSQLException("scriptrun", "SQLServerSeq", new Object[]
			{ seqName }, e);
		}
	}

}
