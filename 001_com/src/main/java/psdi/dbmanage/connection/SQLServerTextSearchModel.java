/*
 * Keeps SQL Server full-text indexing for one table in step with its metadata by dropping and
 * recreating the table's whole full-text definition instead of applying single changes.
 * executeUpdates runs rebuild when anything is pending, and executeDrops only clears its list
 * because the rebuild covers drops. rebuild drops the definition, then, if the table has
 * text-search columns, registers it against its unique-ID index. It then adds each TEXT column
 * from maxattribute and activates change tracking and background index updates.
 */
package psdi.dbmanage.connection;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MaximoIndex;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.SQLException;

import psdi.dbmanage.Utility;
import psdi.dbmanage.statement.Script;
import psdi.util.MXException;
import psdi.util.StringUtility;

public class SQLServerTextSearchModel extends TextSearchModel
{
	public SQLServerTextSearchModel(String tableName, DatabaseConnection dc)
	{
		super(tableName, dc);
	}

	/*
	 * 
	 * @see psdi.dbmanage.connection.TextSearchModel#executeUpdates(psdi.dbmanage.statement.Script)
	 */
	public void executeUpdates(Script script) throws Exception
	{
		// With both lists empty no rebuild runs, so an unchanged table keeps its current full-text
		// definition.
		if (newTextSearchList.isEmpty() && dropTextSearchList.isEmpty()) return;
		rebuild();
	}

	/*
	 * SQLServer drops are executed as part of the rebuild method
	 */
	public void executeDrops(Script script) throws MXException
	{
		dropTextSearchList.clear();
	}

	/*
	 * @see psdi.dbmanage.connection.TextSearchModel#rebuild()
	 */
	public void rebuild() throws Exception
	{
		dc.commit();

		String dropTS = "sp_fulltext_table '" + tableName.toString().toLowerCase() + "','drop'";
		// The drop runs before any check, so every rebuild starts from a table with no full-text
		// definition.
		dc.doSql(dropTS, true);

		if (hasTableTextSearchColumns())
		{
			// Returning here skips the list clearing below, so the pending entries remain after a
			// failed enable.
			if (!enableTextSearch()) return;

			String query = StringUtility.replaceAll(
					"select attributename from maxattribute"
							+ " where objectname = '<table>' and searchtype = 'TEXT' and persistent = 1",
					new Object[] { "<table>", tableName.toString() });

			// Columns come from maxattribute rather than the pending lists, so the result reflects
			// every persistent TEXT column, not just recent changes.
			String[] textSearchedColumns = fd.selectAllStrings(query);

			for (String column : textSearchedColumns)
				createTextSearch(column);

			// Activate text search on the table
			activateTextSearch();
		}

		// list is rebuilt from description, so clear lists here
		newTextSearchList.clear();
		dropTextSearchList.clear();
	}

	public boolean isTextSearchEnabled() throws MXException
	{
		return true;
	}

	/*
	 * Add text search to a column.
	 */
	private void createTextSearch(String column) throws Exception
	{
		dc.commit();
		String command = "sp_fulltext_column '" + tableName.toString().toLowerCase() + "', '"
				+ column.toLowerCase() + "', 'add'";
		Boolean multilang = fd.selectFirstBoolean("select varvalue from maxvars where varname = 'MLSUPPORTED' ");
		// With multilanguage on, the command gets a language argument of 0, for example
		// sp_fulltext_column 'asset', 'description', 'add', 0.
		if (multilang)
		{
			// Multilanguage installs pass language 0 for the column
			command = command + ", 0";
		}
		dc.doSql(command);
	}

	/*
	 * Actually enable text search on a table. Requires a searchable column
	 */
	private boolean enableTextSearch() throws Exception
	{
		String tbname = tableName.toString().toLowerCase();

		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[]
		{ "uniquecolumnname", "textsearchenabled" }, new AttributeClass[]
		{ AttributeClass.String, AttributeClass.Boolean });
		String query = StringUtility.replaceAll(
				"select uniquecolumnname, textsearchenabled from maxtable where tablename = '<tbname>'", new Object[] { "<tbname>",
				Utility.upperCaseString(tbname) });
		AttributeStorage as = fd.selectFirst(query, asd);

		String uidCol = as.getString("uniquecolumnname");
		// Full-text registration needs a unique key index, so a table with no unique ID column
		// cannot be enabled.
		if (uidCol == null || uidCol.equals(""))
		{
			debugLog("enableTextSearch - return false because no uniquecolumname");
			return false;
		}

		// find the unique index
		String uidIndex = SQLUtility.selectFirstString(dc, MaximoIndex.findIndexQuery(tbname, false, new String[]
		{ uidCol }));

		// The index must both be found for the unique ID column and be recorded as unique in
		// maxsysindexes before it is used as the full-text key.
		if (uidIndex == null) return false;

		// verify the unique index exists
		if (!SQLUtility.exists(dc, StringUtility.replaceAll(
				"select 1 from maxsysindexes where name = '<ixname>' and uniquerule = 'U' ", new Object[] { "<ixname>", uidIndex })))
			return false;

		String catalogname = fd.selectFirstString("select varvalue from maxvars where varname = 'TEXTCATALOGNAME' ");

		dc.commit();

		// enable full text on the table using the catalog and the unique index
		String command = "sp_fulltext_table '" + tbname.toLowerCase() + "', 'create', '" + catalogname + "', '"
				+ uidIndex.toLowerCase() + "'";

		// A failed create is ignored and true is still returned, so the column adds in rebuild go
		// ahead against an existing registration.
		try
		{
			dc.doSql(command);
		}
		catch (SQLException e)
		{
			// likely it failed because it already exists, ignoring
		}
		return true;
	}

	private void activateTextSearch()
	{
		// Any failure while activating is swallowed, so rebuild still clears its lists.
		try
		{
			String table = tableName.toString().toLowerCase();
			dc.doSql("sp_fulltext_table '" + table + "', 'activate'");

			Integer i = fd.selectFirstInteger("select objectproperty(object_id('" + table
					+ "'),'TableFullTextChangeTrackingOn')");

			// objectproperty gives 0 or null when tracking is off, so tracking is started only
			// when it is not already running.
			if (i == null || i.intValue() == 0) dc.doSql("sp_fulltext_table '" + table + "', 'start_change_tracking' ");

			i = fd.selectFirstInteger("select objectproperty(object_id('" + table
					+ "'),'TableFullTextBackgroundUpdateIndexOn')");

			if (i == null || i.intValue() == 0)
				dc.doSql("sp_fulltext_table '" + table + "', 'start_background_updateindex'");
		}
		catch (Exception e)
		{
			// failures here are ignored
		}
	}
}
