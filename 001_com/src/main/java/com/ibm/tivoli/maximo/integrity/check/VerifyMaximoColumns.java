/*
 * Compares each persistent attribute recorded in maxattribute, for tables listed in maxtable,
 * against the live database catalog and reports the differences. check first builds a TreeMap of
 * TableData keyed by entity name from the metadata rows. It then merges the catalog rows from
 * getDatabaseDefinitions into those same TableData objects. Each column then falls into one of
 * three cases: metadata only (reported one by one with a DropColumnFromMaximo repair), catalog
 * only (gathered into one report), or both, where compareColumnDefinition checks type, length and
 * scale and builds an update repair through matchDbType.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.DatabaseType;
import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.IntegrityCheck;
import com.ibm.tivoli.maximo.integrity.Repair;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;
import com.ibm.tivoli.maximo.integrity.repair.DropColumnFromMaximo;
import com.ibm.tivoli.maximo.integrity.repair.MultiStepRepair;
import com.ibm.tivoli.maximo.integrity.repair.RepairSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import psdi.util.DoubleUcaseKey;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

/**
 * <p>Compares the Maximo column definitions with the database column definitions.</p>
 *
 */

public class VerifyMaximoColumns extends IntegrityCheck
{
	public VerifyMaximoColumns(DatabaseInformation mdi, ReportCollector ic)
	{
		super(mdi, ic);
	}

	public void check() throws Exception
	{
		// The same connection is later handed to every DropColumnFromMaximo repair built in this
		// method.
		Connection dc = di.getConnection();

		// Step 1: Get the Maximo Column definitions

		TreeMap<String, TableData> tableData = new TreeMap<String, TableData>();

		// Only persistent attributes of entities that appear in maxtable are read, so
		// non-persistent attributes and objects absent from maxtable never enter the comparison.
		String query = "select " + TableData.MAXTYPEDEF.getSelectColumns() +
					   " from maxattribute where entityname in (select tablename from maxtable) and persistent = 1";
		List<AttributeStorage> maximoList = SQLUtility.selectAll(dc, query, TableData.MAXTYPEDEF);
		// One TableData is created on first sight of each entity name, and the TreeMap keeps
		// tables in name order, which fixes the order of entries in the reports built below.
		for (AttributeStorage as : maximoList)
		{
			String entityName = as.getString("entityname");
			TableData td = tableData.get(entityName);
			if (td == null)
			{
				td = new TableData(entityName);
				tableData.put(entityName, td);
			}
			td.addMaximoDefinition(as.getString("columnname"), as.getString("maxtype"), as.getInt("length"), as.getInt("scale"),
								   as.getBoolean("required"), as.getInt("attributeno"));
		}

		// Step 2: Merge the database column definitions

		List<AttributeStorage> databaseList = getDatabaseDefinitions();
		// Catalog rows for tables with no metadata entry are skipped, so a table present only in
		// the database is never reported by this check.
		for (AttributeStorage as : databaseList)
		{
			String entityName = as.getString("tabname");
			TableData cd = tableData.get(entityName);
			if (cd == null)
				continue;

			cd.addDatabaseDefinition(as.getString("colname"), as.getString("typename"), as.getInt("length"), as.getInt("scale"),
									 as.getBoolean("required"), as.getInt("colno"));
		}

		// Step 3: Compare the data

		List<DoubleUcaseKey> columnNotMaxColumn = new LinkedList<DoubleUcaseKey>();
		List<DoubleUcaseKey> columnNotDbColumn = new LinkedList<DoubleUcaseKey>();
		
		for (TableData td : tableData.values())
		{
			for (ColumnData colDef : td.getColumnData())
			{
				if (!colDef.hasDatabaseDef())																	//Column exists in Maximo but not database
					columnNotDbColumn.add(new DoubleUcaseKey(td.getTableName(), colDef.getColumnName()));
				else if (!colDef.hasMaximoDef())																//Column exists in database but not Maximo
				{
					boolean ignore = false;
					
					if (di.isMTEnabled())	//Ignore TENANTID on non-system tables and MAXSETUPFLAG on tables with a setup flag.
					{
						// The |= keeps ignore true once either rule matches, and because &&
						// short-circuits, getMTStorageType is only consulted when the column name
						// actually matches.
						ignore |= colDef.getColumnName().equals("TENANTID") && di.getMTStorageType(td.getTableName()).isNotSystem();
						ignore |= colDef.getColumnName().equals("MAXSETUPFLAG") && di.getMTStorageType(td.getTableName()).hasSetupFlag();
					}
					
					if (!ignore)
						columnNotMaxColumn.add(new DoubleUcaseKey(td.getTableName(), colDef.getColumnName()));	
				}
				else																							//Column exists in both Maximo and database
					compareColumnDefinition(colDef);															//Check if they match
			}

			if (td.columnDataPaired())
			{
				TreeMap<Integer, String> maxOrder = new TreeMap<Integer, String>();
				TreeMap<Integer, String> dbOrder = new TreeMap<Integer, String>();
				for (ColumnData colDef : td.getColumnData())
				{
					maxOrder.put(colDef.getMaxOrdering(), colDef.getColumnName());
					dbOrder.put(colDef.getDbOrdering(), colDef.getColumnName());
				}

				List<String> dbColumns = new LinkedList<String>(dbOrder.values());
				for (String maxCol : maxOrder.values())
				{
					String dbCol = dbColumns.remove(0);
					if (!maxCol.equals(dbCol))
						break;
				}
			}
		}

		// All database-only columns go into one COLUMNNOTMAXCOLUMN report listing TABLE.COLUMN
		// entries, with no repair attached.
		if (!columnNotMaxColumn.isEmpty())
		{
			ICMessage icm = new ICMessage(new MXApplicationException("configdb", "COLUMNNOTMAXCOLUMN"));
			for (DoubleUcaseKey as : columnNotMaxColumn)
			{
				String obj = as.getFirstKey();
				String attr = as.getSecondKey();
				icm.addToList(obj + "." + attr);
			}
			reportProblem(new Report(icm, di));
		}
		
		// Metadata-only columns get one report each instead, because each one carries its own
		// DropColumnFromMaximo repair for that table and attribute.
		if (!columnNotDbColumn.isEmpty())
		{
			for (DoubleUcaseKey as : columnNotDbColumn)
			{
				String obj = as.getFirstKey();
				String attr = as.getSecondKey();		
								
				ICMessage icm = new ICMessage(new MXApplicationException("configdb", "COLUMNNOTDBCOLUMN", new Object[]{obj + "." + attr}));	
				Repair r = new DropColumnFromMaximo(obj, attr, di, dc);						
				reportProblem(new Report(icm, di, r));												
			}			
		}
	}

	/**
	 * Translates the metadata type to a native type name with DatabaseType.getDatabaseTypeOnly,
	 * then accepts either a case-insensitive match or one of the listed pairs where the catalog
	 * reports a shorter name than the generated one, e.g. a generated "double precision" matches a
	 * catalog "double" or "float". The generated name is matched case-sensitively against the
	 * fixed spellings; the catalog name ignores case.
	 */
	@SuppressWarnings("deprecation")
	private boolean compatibleTypes(String maxType, String nativeType, int length) throws Exception
	{
		String maxEquiv = DatabaseType.getDatabaseTypeOnly(maxType, length, di);
		boolean compatible = nativeType.equalsIgnoreCase(maxEquiv) ||
							 (maxEquiv.equals("long varchar") && nativeType.equalsIgnoreCase("long")) ||
							 (maxEquiv.equals("integer") && nativeType.equalsIgnoreCase("int")) ||
							 (maxEquiv.equals("double precision") && nativeType.equalsIgnoreCase("double")) ||
							 (maxEquiv.equals("clob (1G) logged") && nativeType.equalsIgnoreCase("clob")) ||
							 (maxEquiv.equals("blob (1G) logged") && nativeType.equalsIgnoreCase("blob")) ||
							 (maxEquiv.equals("varchar for bit data") && nativeType.equalsIgnoreCase("varchar")) ||
							 (maxEquiv.equals("double precision") && nativeType.equalsIgnoreCase("float"));
		return compatible;
	}

	/**
	 * Checks type compatibility first; only when types agree does it compare length and scale for
	 * types needing a scale, or length alone for types needing only a length, and any other type
	 * passes. Each mismatch yields one COLUMNMISDEFINED report with a detail line, plus a repair
	 * when DatabaseType.getMaxDef can map the database definition back to a metadata definition;
	 * otherwise the report carries a null repair.
	 */
	private void compareColumnDefinition(ColumnData colDef) throws Exception
	{
		String key = colDef.getTableName() + "." + colDef.getColumnName();
		String maxtype = colDef.getMaxType();
		// This is the metadata length; compatibleTypes receives it because the generated native
		// type can depend on it.
		Integer length = colDef.getMaxLength();

		if (!compatibleTypes(maxtype, colDef.getDbType(), length))
		{
			//Allow imported tables to have integer columns stored as bigint
			if (di.isImportedTable(colDef.getTableName()) && maxtype.equals("INTEGER") && colDef.getDbType().equalsIgnoreCase("BIGINT"))
				return;

			MXException mxe = new MXSystemException("configdb", "COLUMNMISDEFINED");
			ICMessage icm = new ICMessage(mxe);

			MXException info = new MXExceptionWithDefault("system", "validate05", "{0}, Maximo definition is {1}, Database" +
						   "column is {2}", new Object[]{key, maxtype, colDef.getDbType()});
			icm.addToList(info);

			Repair msr = null;
			// Since the types themselves disagree, the repair takes the type from getMaxDef as
			// well as the length and scale.
			AttributeStorage maxDef = DatabaseType.getMaxDef(di, colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());
			if (maxDef != null)
				msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), maxDef);

			reportProblem(new Report(icm, di, msr));
		}
		else if (DatabaseType.needScale(maxtype))
		{
			// Both length and scale must be equal, e.g. metadata 10.2 against database 12.2 fails
			// on length alone.
			boolean matched = colDef.getMaxLength().equals(colDef.getDbLength()) && colDef.getMaxScale().equals(colDef.getDbScale());

			if (!matched)
			{
				MXException mxe = new MXSystemException("configdb", "COLUMNMISDEFINED");
				ICMessage icm = new ICMessage(mxe);

				// Both strings use the metadata type, so the message reads like maxtype(10.2)
				// against maxtype(12.2), differing only in the numbers.
				String maxDefStr = format(maxtype, length, colDef.getMaxScale());
				String dbDefStr = format(maxtype, colDef.getDbLength(), colDef.getDbScale());
				MXException info = new MXExceptionWithDefault("system", "validate05", "{0}, Maximo definition is {1}, Database" +
															  "column is {2}", new Object[]{key, maxDefStr, dbDefStr});
				icm.addToList(info);

				Repair msr = null;
				AttributeStorage maxDef = DatabaseType.getMaxDef(di, colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());
				if (maxDef != null)
				{
					// The metadata type is kept and only length and scale come from the database,
					// because the types were already found compatible.
					maxDef.set("maxtype", maxtype);
					msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), maxDef);
				}

				reportProblem(new Report(icm, di, msr));
			}
		}
		else if (DatabaseType.needLength(maxtype))
		{
			int expectedColLength = colDef.getMaxLength();
			//Adjust the expected length for column types whose storage length differs from the Maximo length
			if (DatabaseType.varCharMultipleAffected(colDef.getDbType())) 
				expectedColLength = DatabaseType.getVarCharColumnLength(expectedColLength, di);
				
			// The test uses the adjusted length, while the message below still formats the
			// unadjusted metadata length held in length.
			boolean matched = expectedColLength == colDef.getDbLength();

			if (!matched)
			{
				MXException mxe = new MXSystemException("configdb", "COLUMNMISDEFINED");
				ICMessage icm = new ICMessage(mxe);

				String maxDefStr = format(maxtype, length, colDef.getMaxScale());
				String dbDefStr = format(maxtype, colDef.getDbLength(), colDef.getDbScale());
				MXException info = new MXExceptionWithDefault("system", "validate05", "{0}, Maximo definition is {1}, Database" +
															  "column is {2}", new Object[]{key, maxDefStr, dbDefStr});
				icm.addToList(info);

				AttributeStorage maxDef = DatabaseType.getMaxDef(di, colDef.getDbType(), colDef.getDbLength(), colDef.getDbScale());
				Repair msr = null;
				if (maxDef != null)
				{
					maxDef.set("maxtype", maxtype);
					msr = matchDbType(colDef.getTableName(), colDef.getColumnName(), maxDef);
				}

				reportProblem(new Report(icm, di, msr));
			}
		}
	}

	/**
	 * Builds a two-step repair that writes maxDef's maxtype, length and scale for one table and
	 * column, first into the configuration table and then into the live metadata table;
	 * isPreMerlin picks which pair of tables. The second statement is the first with only its
	 * first table name replaced, so both carry identical values and where-clauses.
	 */
	private Repair matchDbType(String tbname, String colname, AttributeStorage maxDef) throws SQLException
	{
		MultiStepRepair msr = new MultiStepRepair();
		Connection dc = di.getConnection();

		if (di.isPreMerlin())
		{
			String upd = "Update maxsyscolscfg Set maxtype = '<maxtype>', length=<length>, scale=<scale> Where tbname = '<tbname>' And name = '<colname>' ";
			upd = StringUtility.replaceAll(upd, new Object[]{"<maxtype>", maxDef.getString("maxtype"), "<length>", maxDef.getInt("length"), "<scale>", maxDef.getInt("scale"), "<tbname>", tbname, "<colname>", colname});
			msr.add(new RepairSQL(dc, upd));

			upd = upd.replaceFirst("maxsyscolscfg", "maxsyscolumns");
			msr.add(new RepairSQL(dc, upd));
		}
		else
		{
			String upd = "Update maxattributecfg Set maxtype = '<maxtype>', length=<length>, scale=<scale> Where objectname = '<tbname>' And attributename = '<colname>' ";
			upd = StringUtility.replaceAll(upd, new Object[]{"<maxtype>", maxDef.getString("maxtype"), "<length>", maxDef.getInt("length"), "<scale>", maxDef.getInt("scale"), "<tbname>", tbname, "<colname>", colname});
			msr.add(new RepairSQL(dc, upd));

			upd = upd.replaceFirst("maxattributecfg", "maxattribute");
			msr.add(new RepairSQL(dc, upd));
		}

		return msr;
	}

	private String format(String maxtype, Integer length, Integer scale)
	{
		if (DatabaseType.needScale(maxtype))
			return maxtype + "(" + length + "." + scale + ")";
		else if (DatabaseType.needLength(maxtype))
			return maxtype + "(" + length + ")";
		else
			return maxtype;
	}

	/**
	 * names and storage are parallel arrays: the i-th label is read as the i-th AttributeClass, so
	 * their orders must stay aligned and match the column labels produced by every catalog query
	 * below.
	 */
	String names[] = {"tabname", "colname", "colno", "typename", "length", "scale", "required"};
	AttributeClass storage[] = {AttributeClass.String, AttributeClass.String, AttributeClass.Integer, AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer, AttributeClass.Boolean};
	AttributeStorageDefinition dbDef = new AttributeStorageDefinition(names, storage);
	
	/**
	 * Runs a catalog query chosen by server type, each yielding the seven labels read through
	 * dbDef: table, column, position, native type, length, scale, and required as 1 for not-null
	 * or 0 for nullable. Every query drops the ROWSTAMP column, keeps only tables listed in
	 * maxtable and limits itself to the current schema, the given owner or dbo.
	 */
	private List<AttributeStorage> getDatabaseDefinitions() throws SQLException
	{
		//The catalog queries are hard-coded per server type.
		ServerType st = di.getServerType();

		if (st.equals(ServerType.DB2))
		{
			String query = "Select tabname, colname, colno, typename, length, length, scale, case when nulls = 'Y' then 0 else 1 end as required " +
						   "From syscat.columns Where upper(colname) <> 'ROWSTAMP' and tabschema = current schema and tabname In (Select tablename From maxtable)";
			return SQLUtility.selectAll(di.getConnection(), query, dbDef);
		}
		else if (st.equals(ServerType.Oracle))
		{
			//Uses CHAR_LENGTH for character-semantics columns, otherwise DATA_PRECISION when set, else DATA_LENGTH.
			String query = "Select C.TABLE_NAME as tabname, COLUMN_NAME as colname, COLUMN_ID as colno, DATA_TYPE as typename, " +
					   "case when char_used = 'C' then char_length when DATA_PRECISION is null then DATA_LENGTH else DATA_PRECISION end as length, " +
					   "DATA_SCALE as scale, case when NULLABLE = 'N' then 1 else 0 end as required From ALL_TAB_COLUMNS C, ALL_TABLES O " +
					   "Where C.OWNER = '" + di.getSchema() + "' And C.OWNER = O.OWNER And C.TABLE_NAME = O.TABLE_NAME And C.COLUMN_NAME != 'ROWSTAMP' " +
					   "and c.table_name in (Select tablename From maxtable) ";
			
			return SQLUtility.selectAll(di.getConnection(), query, dbDef);
		}
		else if (st.equals(ServerType.SQLServer))
		{
			// Table and column names are upper-cased here so they can be compared with maxtable
			// entries and with the metadata map keys, and length falls back to C.length when prec
			// is null.
			String query = "Select upper(O.name) as tabname, upper(C.name) as colname, C.colid as colno, T.name as typename, " +
						   "case when C.prec is not null then C.prec else C.length end as length, C.scale as scale, (1 - C.isnullable) as required " +
						   "From dbo.syscolumns C, dbo.sysobjects O, dbo.systypes T Where O.type = 'U' And user_name(O.uid) = 'dbo' And C.id = O.id And " +
						   "C.xtype = T.xtype And C.usertype = T.usertype And C.name <> 'rowstamp' and upper(O.name) in (Select tablename From maxtable)";
			return SQLUtility.selectAll(di.getConnection(), query, dbDef);
		}

		// Unsupported server type
		return null;
	}

	@Override
	public MXException getTitle()
	{
		return new MXExceptionWithDefault("integrity", "VerifyMaxColumns", "The integrity checker is comparing the definitions of the table columns.");
	}

	@Override
	public boolean conditionsCheck() throws SQLException
	{
		// Always true, so no condition gates this check.
		return true;
	}

	@Override
	public boolean prerequisitesCheck()
	{
		return true;
	}
}
