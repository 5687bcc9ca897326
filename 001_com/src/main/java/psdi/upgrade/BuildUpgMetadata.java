package psdi.upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.configure.CommonShell;
import psdi.configure.ConfigXMLFactory;
import psdi.configure.IndexElement;
import psdi.configure.ScriptReader;
import psdi.configure.SysDataElement;
import psdi.configure.TableElement;
import psdi.configure.UpgConstants;
import psdi.configure.Util;
import psdi.configure.Validate;
import psdi.server.MaxPropCache;
import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * <b>BuildUpgMetadata</b> compares the metadata of an old and a new database and
 * writes the differences to an XML file used by the database upgrade.
 */
public class BuildUpgMetadata extends CommonShell implements UpgConstants
{
	Driver driverOld = null;            // Preexisting database.
	Driver driverNew = null;            // Updated database after upgrade.
	String inFileNameDefault = "UpgCodes.xml";
	File inputFile = null;
	Connection cOld = null;             // Database connection to preexisting database.
	Connection cNew = null;             // Database connection to updated database.
	Util uOld = null;                   // Util instance for preexisting database.
	Util uNew = null;                   // Util instance for updated database.
	TreeMap oldTables = null;           // Metadata for preexisting database.
	TreeMap oldIndexes = null;          // Indexes for preexisting database.
	TreeMap newTables = null;           // Metadata from updated database.
	TreeMap newIndexes = null;          // Indexes for updated database.
	Element docElement = null;          // Root element of output document.
	Document metaDoc = null;            // The XML DOM Object for output file.
	String calloutSubdir = null;        // Directory for callout elements, based on the 
	// upgrade version of the old database.
	String outdir = null;
	String outFileNameDefault = "MetaDoc.xml";
	protected String inMetaFileNameDefault = "MetaFormat.sql";
	protected File inputMetaFileOld = null;
	protected File inputMetaFileNew = null;
	String langCode = "en";		// Language subdirectory for the metadata files

	/**
	 * Constructor.
	 */
	public BuildUpgMetadata()
	{
		setXmlOut(true);
	}

	/**
	 * Processes metadata from old and new databases, and any custom entries 
	 * (marked as callout) from an input metadata file. Writes the results to an
	 * XML file.
	 * @throws Exception
	 */
	public void process() throws Exception
	{
		getMetadata();
		docElement = new Element("document");
		metaDoc = new Document(docElement);
		docElement.setAttribute(new Attribute("docid", "BuildUpgMetadata"));
		String oldUpg = uOld.getMaxUpgVersion();
		if (oldUpg == null)
		{
			oldUpg = "";
		}
		String newUpg = uNew.getMaxUpgVersion();
		if (newUpg == null)
		{
			newUpg = "";
		}
		docElement.setAttribute(new Attribute("newmaxupg", newUpg));
		docElement.setAttribute(new Attribute("oldmaxupg", oldUpg));
		String version = Upgrade.getMajorVersion(newUpg);
		try
		{
			// The DAT files are written first and read through the default connection, which at
			// this point is the new database.
			writeDATFiles(newUpg, version);
			compareTableMeta();
			compareIndexMeta();
			compareSystemData();
		}
		catch (Exception e)
		{
			// The output document is written even when a comparison fails, so the partial
			// differences gathered so far are kept, and the exception is then rethrown to the
			// caller.
			writeOutputFile();
			throw e;
		}
		writeOutputFile();
		// Index files are only written after a successful comparison; the old index file goes into
		// the callout subdirectory of the old version, the new one into the directory named by the
		// major version of the new database.
		writeOldIndexes(oldUpg, calloutSubdir);
		writeNewIndexes(newUpg, version);
	}

	/**
	 * Writes the metadata document to the output stream.
	 * @throws Exception
	 */
	public void writeOutputFile() throws Exception
	{
		showMsg("Writing output file " + outputFile.getPath());
		XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat() );
		outputter.output( metaDoc, out );
	}

	/**
	 * Display a message to the console.
	 * @param msg The message to display.
	 */
	public void showMsg(String msg)
	{
		System.out.println(msg);
	}
	/**
	 * Loads the table and index metadata of the old and new databases.
	 */
	public void getMetadata() throws Exception
	{
		showMsg("Load metadata");
		oldTables = uOld.getObjectMeta(null, false, false, false, true, true, false, false);
		oldIndexes = uOld.getIndexMeta(null, false);
		newTables = uNew.getObjectMeta(null, false, false, false, true, true, false, false);
		newIndexes = uNew.getIndexMeta(null, false);
	}

	/**
	 * Compares table information from old database, new database, and any custom
	 * data in the input metadata file. Writes these comparisons to document elements.
	 * @throws Exception
	 */
	public void compareTableMeta() throws Exception
	{
		showMsg("Compare table data");
		Iterator tableIter = newTables.keySet().iterator();
		while (tableIter.hasNext())
		{
			String tbname = (String)tableIter.next();
			HashMap newTable = (HashMap)newTables.get(tbname);
			HashMap oldTable = (HashMap)oldTables.get(tbname);
			TableElement table = new TableElement(tbname, newTable, oldTable);
			if (table.getAttributeValue("status").equals("OLDANDNEW"))  // exists in both databases
			{
				List attrList = table.getChildren("ATTRIBUTE");
				Element colHeader = table.getChild("COLUMNS");
				List colList = new ArrayList();
				if (colHeader != null)
				{
					colList = colHeader.getChildren("COLUMN");
				}
				if (attrList.isEmpty() && colList.isEmpty())
				{
					continue;  // don't add element because nothing changed
				}
				else
				{
					docElement.addContent(table); 
				}
			}
			else
			{
				docElement.addContent(table);
			}
		}
		Iterator oldTableIter = oldTables.keySet().iterator();
		while (oldTableIter.hasNext())
		{
			String tbname = (String)oldTableIter.next();
			HashMap newTable = (HashMap)newTables.get(tbname);
			HashMap oldTable = (HashMap)oldTables.get(tbname);
			if (newTable == null || newTable.isEmpty())
			{
				// table must have been removed in new database
				TableElement table = new TableElement(tbname, newTable, oldTable);
				docElement.addContent(table);
			}
		}
		copyTableAndColumnCodes(); 
	}

	/**
	 * Merges the table and column upgrade codes of the input file into the
	 * output table and column elements.
	 * @throws Exception
	 */
	private void copyTableAndColumnCodes() throws Exception
	{
		if (inputFile != null && inputFile.exists())
		{  
			showMsg("Reading input file " + inputFile.getPath());

			// Build list of callout tables.
			Element codeRoot = openXML(calloutSubdir, inputFile);
			List codeTables = new LinkedList();
			if (codeRoot != null)
			{
				codeTables = codeRoot.getChildren("TABLE");
				if (codeTables == null)
				{
					return;  // no table codes in the input file
				}
			}
			List outTables = docElement.getChildren("TABLE");
			Iterator outTableIter = outTables.iterator();
			while (outTableIter.hasNext())
			{
				Element outTable = (Element)outTableIter.next();
				String tableName = outTable.getAttributeValue("tbname");
				Element codeTable = getListTable(codeTables, tableName);
				if (codeTable == null)
				{
					continue;
				}
				// Put attributes in the output table.
				List attrs = codeTable.getAttributes();
				Iterator attrIter = attrs.iterator();
				while (attrIter.hasNext())
				{
					Attribute attr = (Attribute)attrIter.next();
					if (!attr.getName().equals("tbname"))
					{
						outTable.setAttribute(attr.getName(), attr.getValue());
					}
				}
				// Examine output table's columns (already processed).
				Element outColEl = outTable.getChild("COLUMNS");
				List outCols = new LinkedList();
				if (outColEl != null)
				{
					outCols = outColEl.getChildren("COLUMN");
				}
				Element codeColEl = codeTable.getChild("COLUMNS");
				List codeCols = new LinkedList();
				if (codeColEl != null)
				{
					codeCols = codeColEl.getChildren("COLUMN");
				}
				Iterator outColIter = outCols.iterator();
				while (outColIter.hasNext())
				{
					Element outCol = (Element)outColIter.next();
					String columnName = outCol.getAttributeValue("name");
					Element codeCol = getListColumn(codeCols, columnName);
					if (codeCol == null)
					{
						continue;
					}
					// Set callout column's attributes into the output column element.
					List colAttrs = codeCol.getAttributes();
					Iterator colAttrIter = colAttrs.iterator();
					while (colAttrIter.hasNext())
					{
						Attribute colAttr = (Attribute)colAttrIter.next(); 
						if (!colAttr.getName().equals("tbname") && !colAttr.getName().equals("name"))
						{
							outCol.setAttribute(colAttr.getName(), colAttr.getValue());
						}
					}
					// Process the callout column's ATTRIBUTE elements.
					List codeAttrs = codeCol.getChildren("ATTRIBUTE");
					List outAttrs = outCol.getChildren("ATTRIBUTE");
					Iterator codeAttrIter = codeAttrs.iterator();
					while (codeAttrIter.hasNext())
					{
						Element attr = (Element)codeAttrIter.next();	
						String attrName = attr.getAttributeValue("name").toUpperCase();
						String attrValue = attr.getAttributeValue("new");
						// outAttrs holds Element objects, so the lookup is by their name attribute.
						Element matchAttr = getListColumn(outAttrs, attrName);
						if (matchAttr != null)
						{  // The out element has an attribute with the same name, 
							// so set the new value.
							Element outAttr = matchAttr;
							outAttr.setAttribute("new", attrValue);
						}
						else
						{  // Insert a new attribute element.
							Element outAttr = new Element("ATTRIBUTE");
							outAttr.setAttribute("name", attrName);
							outAttr.setAttribute("new", attrValue);
							// Adding to the live list returned by getChildren attaches the new
							// ATTRIBUTE element to outCol.
							outAttrs.add(outAttr);
						}
					}
				}
			}
		}
	}

	/**
	 * Compares index information from old and new databases. Writes these
	 * comparisons to document elements.
	 * @throws Exception
	 */
	public void compareIndexMeta() throws Exception
	{
		showMsg("Compare index data");
		Iterator indexIter = newIndexes.keySet().iterator();
		while (indexIter.hasNext())
		{
			String ixname = (String)indexIter.next();
			HashMap newIndex = (HashMap)newIndexes.get(ixname);
			// Indexes are matched by table name and ordered key columns rather than by index name,
			// so a renamed index with the same keys counts as the same index.
			TreeMap columns = (TreeMap)newIndex.get("$MAXSYSKEYS");
			String tbname = (String)newIndex.get("TBNAME");
			HashMap oldIndex = getIndex(oldIndexes, tbname, columns);
			IndexElement index = new IndexElement(tbname, ixname, newIndex, oldIndex);
			if (index.getAttributeValue("status").equals("OLDANDNEW"))
			{
				List attrList = index.getChildren("ATTRIBUTE");
				List keyList = index.getChildren("KEYS");
				if (attrList.isEmpty() && keyList.isEmpty())
				{
					continue;  // don't add element because nothing changed
				}
				else
				{
					docElement.addContent(index); 
				}
			}
			else
			{
				docElement.addContent(index);
			}
		}
		Iterator oldIndexIter = oldIndexes.keySet().iterator();
		while (oldIndexIter.hasNext())
		{
			// look for indexes removed in new db
			String ixname = (String)oldIndexIter.next();
			HashMap oldIndex = (HashMap)oldIndexes.get(ixname);
			TreeMap columns = (TreeMap)oldIndex.get("$MAXSYSKEYS");
			String tbname = (String)oldIndex.get("TBNAME");
			HashMap newIndex = getIndex(newIndexes, tbname, columns);
			// An old index with no index of the same table and keys in the new database is
			// reported as removed.
			if (newIndex == null || newIndex.isEmpty())
			{
				IndexElement index = new IndexElement(tbname, ixname, newIndex, oldIndex);
				docElement.addContent(index);
			}
		}

	}

	/**
	 * Finds the index on the given table that has the given key columns.
	 * @param indexes The index metadata to search.
	 * @param tableName The table name to search for.
	 * @param keysToFind A TreeMap containing the index's key columns.
	 * @return The index map or null if not found.
	 * @throws Exception
	 */
	private HashMap getIndex(TreeMap indexes, String tableName, TreeMap keysToFind) throws Exception
	{
		Iterator indexIter = indexes.keySet().iterator();
		while (indexIter.hasNext())
		{
			String ixname = (String)indexIter.next();
			HashMap newIndex = (HashMap)indexes.get(ixname);
			String tbname = (String)newIndex.get("TBNAME");
			if (tbname.equals(tableName))
			{
				TreeMap columns = (TreeMap)newIndex.get("$MAXSYSKEYS");
				if (sameKeys(columns, keysToFind))
				{
					return newIndex;
				}
			}
		}
		return null;
	}

	/**
	 * Determines if the two TreeMap record's contain the same keys.
	 * @param source First TreeMap.
	 * @param object Second TreeMap.
	 * @return True if both TreeMap records have the same keys.
	 * @throws Exception
	 */
	private boolean sameKeys(TreeMap source, TreeMap object) throws Exception
	{
		// Keys are compared pairwise in TreeMap key order, so two indexes match only when both
		// have the same number of key columns and each position has the same COLSEQ and COLNAME.
		if (source.size() != object.size())
		{
			return false;
		}
		Iterator sourceKeys = source.keySet().iterator();
		Iterator objectKeys = object.keySet().iterator();
		boolean matching = true;
		while (sourceKeys.hasNext() && matching)
		{
			String sourceKeyNum = (String)sourceKeys.next();
			HashMap sourceMap = (HashMap)source.get(sourceKeyNum);
			String objectKeyNum = (String)objectKeys.next();
			HashMap objectMap = (HashMap)object.get(objectKeyNum);
			matching =  (
					((String)objectMap.get("COLSEQ")).equals(sourceMap.get("COLSEQ")) &&
					((String)objectMap.get("COLNAME")).equals(sourceMap.get("COLNAME"))); 
		}
		return matching;	
	}

	/**
	 * Compares system data between old and new databases and any custom
	 * data in the input metadata file. Writes these comparisons to document elements.
	 * @throws Exception
	 */
	public void compareSystemData() throws Exception
	{
		showMsg("Compare system data");
		Iterator tableIter = newTables.keySet().iterator();
		while (tableIter.hasNext())
		{
			String tbname = (String)tableIter.next();
			HashMap newTable = (HashMap)newTables.get(tbname);
			// Only persistent, non-system tables that hold rows in the new database are compared
			// for system data.
			boolean persistent = ((String)newTable.get("PERSISTENT")).equals(sYes);
			if (!persistent || isSystemTable(tbname) || uNew.tableIsEmpty(tbname))
			{
				continue;
			}
			TreeMap newCol = uNew.getAttributeMeta(tbname, false, false, true, false, false, null); 
			TreeMap oldCol = uOld.getAttributeMeta(tbname, false, false, true, false, false, null); 
			TreeMap keyCols = getKeyColumns(tbname);
			TreeMap newData = new TreeMap();
			TreeMap newDataOldKeys = new TreeMap();
			TreeMap newColumns = (TreeMap)newCol.get("$MAXATTRIBUTES");
			if (!newColumns.isEmpty())
			{
				String sql = uNew.buildSelectStatement(tbname, newColumns, true, false);  // ordered select
				// The menu table always uses these four columns as its row key instead of the key
				// derived from its indexes.
				if (tbname.equals("MAXMENU"))
				{// fixed key columns for the menu table
					keyCols.clear();
					keyCols.put("1","MENUTYPE");
					keyCols.put("2","MODULEAPP");
					keyCols.put("3","POSITION");
					keyCols.put("4","SUBPOSITION");
				}
				newData = getData(newColumns, keyCols, sql, cNew); // new db data
				// For these two tables the new data is read twice: once keyed by the new key
				// columns and once keyed by the old database's key columns, so rows can be matched
				// against the old data.
				if (tbname.equalsIgnoreCase("SYNONYMDOMAIN") || tbname.equalsIgnoreCase("ALNDOMAIN"))
				{
					// For these tables the new data is also keyed by the old database's key columns.
					keyCols = getOldKeyColumns(tbname);
					newDataOldKeys = getData(newColumns, keyCols, sql, cNew);
				}
			}
			TreeMap oldData = new TreeMap();
			TreeMap oldColumns = (TreeMap)oldCol.get("$MAXATTRIBUTES");
			if (!oldColumns.isEmpty()) 
			{
				// keyCols is replaced here again in case the new table had no columns and the
				// earlier replacement did not run; the old data is then keyed the same way as
				// newDataOldKeys.
				if (tbname.equalsIgnoreCase("SYNONYMDOMAIN") || tbname.equalsIgnoreCase("ALNDOMAIN"))
				{
					keyCols = getOldKeyColumns(tbname);
				}
				// The menu key is set again because getOldKeyColumns may have replaced keyCols.
				if (tbname.equals("MAXMENU"))
				{// fixed key columns for the menu table
					keyCols.clear();
					keyCols.put("1","MENUTYPE");
					keyCols.put("2","MODULEAPP");
					keyCols.put("3","POSITION");
					keyCols.put("4","SUBPOSITION");
				}
				String sql = uOld.buildSelectStatement(tbname, oldColumns, true, false);  // ordered select
				oldData = getData(oldColumns, keyCols, sql, cOld);  // old db data
			}
			SysDataElement element = null;
			// A table-specific SysDataElement<table> class is looked up first in the
			// callout subdirectory package, then in psdi.configure; otherwise the
			// generic SysDataElement is used.
			String className = null;
			// The table-specific class must offer a public constructor with exactly these eight
			// parameter types; a class that exists but lacks it fails with an exception rather
			// than falling back to the generic element.
			try {
				className = "psdi.configure." + calloutSubdir + ".SysDataElement" + tbname;
				Class c = Class.forName(className);
				Class[] paramTypes = { Class.forName("java.lang.String"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.io.File")};
				Constructor ctor = c.getConstructor(paramTypes);
				// The parameter order must match paramTypes: name, new and old column metadata,
				// new data, old data, new data with old keys, key columns, input file.
				Object[] params = {tbname, newCol, oldCol, newData, oldData, newDataOldKeys, keyCols, inputFile}; 
				element = (SysDataElement)ctor.newInstance(params);
			} catch (ClassNotFoundException e) {
				try {
					className = "psdi.configure.SysDataElement" + tbname;
					Class c = Class.forName(className);
					Class[] paramTypes = { Class.forName("java.lang.String"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.util.TreeMap"),
							Class.forName("java.io.File")};
					Constructor ctor = c.getConstructor(paramTypes);
					Object[] params = {tbname, newCol, oldCol, newData, oldData, newDataOldKeys, keyCols, inputFile}; 
					element = (SysDataElement)ctor.newInstance(params);
				} catch (ClassNotFoundException e2) {
					element = new SysDataElement(tbname, newCol, oldCol, newData, oldData, newDataOldKeys, keyCols, inputFile);
				}
			}
			List keys = element.getChildren("KEY");
			// A table whose comparison produced no KEY children is left out of the document.
			if (!keys.isEmpty())
			{
				docElement.addContent(element);    
			}
		}
	}

	/**
	 * Gets rows from values for the given set of columns and a select statement.
	 * @param tableCols Columns for the given table.
	 * @param keyCols Key columns keyed by COLSEQ.
	 * @param sql SQL statment to use to acquire rows.
	 * @param dbCon The database connection to use.
	 * @return A TreeMap of records containing the selected data. 
	 * @throws Exception
	 */
	public TreeMap getData(TreeMap tableCols, TreeMap keyCols, String sql, Connection dbCon) throws Exception
	{
		TreeMap allRows = new TreeMap();
		Statement s = null;
		ResultSet rs;
		try
		{
			s = dbCon.createStatement();
			rs = s.executeQuery(sql);
			while (rs.next())
			{
				// The row key joins the key column values in COLSEQ order with "|", for example
				// values A and 10 give "A|10"; a null value appears as "null", and rows with the
				// same key replace earlier ones.
				String key = "";
				HashMap values = new HashMap();
				Iterator colIter = tableCols.keySet().iterator();
				while (colIter.hasNext())
				{
					String colkey = (String)colIter.next();
					HashMap colInfo = (HashMap)tableCols.get(colkey);
					String colName = (String)colInfo.get("COLUMNNAME");
					String colValue = rs.getString(colName);
					String colType = (String)colInfo.get("MAXTYPE");
					// CLOB values are read in full through getSubString, whose first position is
					// 1; a null CLOB becomes an empty string rather than null.
					if (colType.equals("CLOB"))
					{
						Clob clob = rs.getClob(colName);
						if (clob != null )
						{
							int clobLength = (int)rs.getClob(colName).length();
							colValue = rs.getClob(colName).getSubString(1,clobLength);
						}
						else 
						{
							colValue = "";
						}

					}
					// Only the part before the first "." is kept, for example "2000-01-01
					// 10:00:00.0" becomes "2000-01-01 10:00:00".
					if (colType.equals("DATETIME"))
					{
						colValue = getLeading(colValue, "."); // drop the fractional seconds
					}
					values.put(colName, colValue);
				}
				int keyIndex = 0;
				Iterator keyIter = keyCols.keySet().iterator();
				while (keyIter.hasNext())
				{
					String colseq = (String)keyIter.next();
					String colName = (String)keyCols.get(colseq);
					if (keyIndex > 0)
					{
						key += "|";
					}
					key += (String)values.get(colName);
					keyIndex++;
				}
				allRows.put(key, values);
			}
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
		}
		return allRows; 
	}

	/**
	 * Determine the key columns for the specified table.
	 * @param tableName The table for which we want the key columns.
	 * @return A TreeMap with COLSEQ as the key and COLNAME as the value.
	 * @throws Exception
	 */
	private TreeMap getKeyColumns(String tableName) throws Exception
	{
		// Get the columns of the table.
		HashMap objInfo = (HashMap)newTables.get(tableName);
		TreeMap attributes = (TreeMap)objInfo.get("$ATTRIBUTES");
		TreeMap columnAttrs = (TreeMap)attributes.get("$MAXATTRIBUTES");

		// Determine if the uniquecolumnname has a native index.
		String uniqueColumnIndex = null;
		String uniqueColumnName = (String)objInfo.get("UNIQUECOLUMNNAME");
		// The unique column is only looked up when it is named, and its native index, if any, is
		// passed on so getKeyColumns can take it into account.
		if (uniqueColumnName != null && !uniqueColumnName.equals(""))
		{
			Object[] columns = new Object[] {uniqueColumnName}; 
			uniqueColumnIndex = uNew.nativeIndexExistsForColumns(tableName, columns);
		}
		// Get the indexes of the table.
		TreeMap tableIndexes = uNew.getIndexMeta(tableName, false);
		TreeMap keyColumns = uNew.getKeyColumns(tableIndexes, columnAttrs, uniqueColumnIndex);
		return keyColumns;
	}

	/**
	 * Determine the key columns for the specified table during a previous 
	 * version. Used in cases where the key was changed in the new database.
	 * @param tableName The table for which we want the key columns.
	 * @return A TreeMap with COLSEQ as the key and COLNAME as the value.
	 * @throws Exception
	 */
	private TreeMap getOldKeyColumns(String tableName) throws Exception
	{
		// Get the columns of the table.
		HashMap objInfo = (HashMap)oldTables.get(tableName);
		TreeMap attributes = (TreeMap)objInfo.get("$ATTRIBUTES");
		TreeMap columnAttrs = (TreeMap)attributes.get("$MAXATTRIBUTES");

		// Determine if the uniquecolumnname has a native index.
		String uniqueColumnIndex = null;
		String uniqueColumnName = (String)objInfo.get("UNIQUECOLUMNNAME");
		if (uniqueColumnName != null && !uniqueColumnName.equals(""))
		{
			Object[] columns = new Object[] {uniqueColumnName}; 
			uniqueColumnIndex = uOld.nativeIndexExistsForColumns(tableName, columns);
		}
		// Get the indexes of the table.
		TreeMap keyColumns = null;
		TreeMap tableIndexes = uOld.getIndexMeta(tableName, false);
		// Use the primary key columns when they are defined, otherwise the indexes.
		if (util.rowFound("select 1 from maxattributecfg where objectname='" + tableName.toUpperCase() + "' " +
				"and primarykeycolseq is not null"))
		{
			// When primary key column sequences are defined, no index metadata is passed, so the
			// key is built from the column attributes alone.
			keyColumns = uOld.getKeyColumns(null, columnAttrs, uniqueColumnIndex);
		}
		else
		{
			keyColumns = uOld.getKeyColumns(tableIndexes, columnAttrs, uniqueColumnIndex);
		}
		return keyColumns;
	}

	/**
	 * Gets a table element from a List by using the table name as a key.
	 * @param tables The List of table elements.
	 * @param tableName The table name to find.
	 * @return The Table element if exists; otherwise null.
	 */
	public Element getListTable(List tables, String tableName)
	{
		Iterator tableIter = tables.iterator();
		while (tableIter.hasNext())
		{
			Element tableElement = (Element)tableIter.next();
			String testName = tableElement.getAttributeValue("tbname");
			if (tableName.equals(testName))
			{
				return tableElement;
			}
		}
		return null;
	}

	/**
	 * Gets a column element from a List by using the column name as a key.
	 * @param list The List to search for the given column.
	 * @param name The column name to find.
	 * @return The column element if exists; otherwise null.
	 */
	public Element getListColumn(List list, String name)
	{
		Iterator listIter = list.iterator();
		while (listIter.hasNext())
		{
			Element element = (Element)listIter.next();
			String testName = element.getAttributeValue("name");
			if (name.equals(testName))
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * Writes the old database indexes to an XML index file.
	 * @param oldUpg The max upgrade version of the old database.
	 * @param label The label used in the index filename.
	 * @throws Exception
	 */
	public void writeOldIndexes(String oldUpg, String label) throws Exception
	{
		Element docElementIx = null;
		Document metaDocIx = null;
		docElementIx = new Element("document");
		metaDocIx = new Document(docElementIx);
		docElementIx.setAttribute(new Attribute("docid", "Indexes for " + label));
		docElementIx.setAttribute(new Attribute("oldmaxupg", oldUpg));
		HashMap newIndex = new HashMap();
		Iterator indexIter = oldIndexes.keySet().iterator();
		while (indexIter.hasNext())
		{
			// look for indexes for the old source.
			String ixname = (String)indexIter.next();
			HashMap oldIndex = (HashMap)oldIndexes.get(ixname);
			String tbname = (String)oldIndex.get("TBNAME");
			// The old index is passed in the new-index position with an empty map as the other
			// side, so the element describes the index itself; the status attribute is removed
			// because it has no meaning in this file.
			IndexElement index = new IndexElement(tbname, ixname, oldIndex, newIndex);
			index.removeAttribute("status");
			docElementIx.addContent(index);
		}
		String filename = label + "ndx.xml";
		File outputFileIx = new File(outdir, filename);
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		FileWriter writer = new FileWriter(outputFileIx);
		showMsg("Writing index file " + outputFileIx.getPath());
		outputter.output(metaDocIx, writer); 
		writer.close();
	}

	/**
	 * Writes the new database indexes to an XML index file.
	 * @param dbVersion The version of the new database.
	 * @param label The label used in the index directory and filename.
	 * @throws Exception
	 */
	public void writeNewIndexes(String dbVersion, String label) throws Exception
	{
		Element docElementIx = null;
		Document metaDocIx = null;
		docElementIx = new Element("document");
		metaDocIx = new Document(docElementIx);
		docElementIx.setAttribute(new Attribute("docid", "Indexes for " + label));
		docElementIx.setAttribute(new Attribute("maxupg", dbVersion));
		HashMap oldIndex = new HashMap();
		Iterator indexIter = newIndexes.keySet().iterator();
		while (indexIter.hasNext())
		{
			// all indexes of the new db
			String ixname = (String)indexIter.next();
			HashMap newIndex = (HashMap)newIndexes.get(ixname);
			String tbname = (String)newIndex.get("TBNAME");
			// Every new index is written with an empty old map, and the status attribute is
			// removed for the same reason as in the old index file.
			IndexElement index = new IndexElement(tbname, ixname, newIndex, oldIndex);
			index.removeAttribute("status");
			docElementIx.addContent(index);
		}
		String rootDirName = getRootDirName();
		// This directory must already exist; FileWriter does not create parent directories.
		String outdirLocal = rootDirName + "/classes/psdi/upgrade/" + label; 
		String filename = label + "ndx.xml";
		File outputFileIx = new File(outdirLocal, filename);
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		FileWriter writer = new FileWriter(outputFileIx);
		showMsg("Writing index file " + outputFileIx.getPath());
		outputter.output(metaDocIx, writer); 
		writer.close();
	}

	/**
	 * Sets default parameters and the schema owner, then runs the default setup.
	 * @param params Command line parameters.
	 * @throws Exception 
	 */
	public void setup(HashMap params) throws Exception
	{
		// The "-l" flag is set unless "-e" was given; it is also forced when "-E", "-l" or "-L" is
		// present.
		if (!(params.containsKey("-e")) || (params.containsKey("-E")) || (params.containsKey("-l")) || (params.containsKey("-L")))
		{
			params.put("-l", "");
		}
		String rootDirName = getRootDirName();
		// The properties directory defaults to a path relative to the root directory unless "-k"
		// was given without "-K".
		if (!(params.containsKey("-k")) || (params.containsKey("-K")))
		{
			String propdir = rootDirName + "/../../applications/maximo/properties"; 
			params.put("-k", propdir);
		}
		if (params.containsKey("-s"))
		{
			schemaOwner = params.get("-s").toString(); 
		}
		super.setup(params);
	}

	/**
	 * Sets up the database connection from a properties file. User and password
	 * passed in override the ones of the properties file.
	 * @param propfile The name of the property file to read.
	 * @param user User name. Default: null.
	 * @param password Password associated with user name. Default: null.
	 * @param tempUrl Value to temporarilly use for database "url" Default: null.
	 * @param rootDirName root directory for this application.
	 * @param propdir The directory, where the source *.properties is located.
	 * @return The database URL.
	 * @throws Exception
	 */
	public String setupFromPropfile(String propfile, String user, String password, String tempUrl, String rootDirName, String propdir) throws Exception
	{
		if (propfile == null || propfile.length() <= 0)
		{
			propfile = propFileNameDefault;
		}
		if (propdir == null || propdir.length() <= 0)
		{
			propdir = rootDirName;
		}
		Properties properties = null;
		try {
			if (myLogger != null && myLogger.isInfoEnabled())
			{
				myLogger.info("Reading properties file : " + propfile);
			}
			else
			{
				System.out.println("Reading properties file : " + propfile);
			}

			InputStream in = null;
			if (propdir != null && propdir.length() >0)
			{
				in = new FileInputStream( propdir + File.separator + propfile );
			}
			else
			{
				in = new FileInputStream( propfile );
			}

			properties = MXProperties.loadProperties(in, false) ;
		} 
		catch(Exception e) 
		{
			if (myLogger != null && myLogger.isErrorEnabled())
			{
				myLogger.error(e);
			}
			else
			{
				e.printStackTrace();
			}
			throw new Exception ("Error reading properties file: " + e.getMessage());
		}

		servername = properties.getProperty("mxe.name", "");
		if (servername == null || servername.length() <= 0)
		{
			throw new Exception ("Error establishing server name (mxe.name)");
		}
		// Get the local host name
		InetAddress addr = InetAddress.getLocalHost();    
		hostname = addr.getHostName(); 

		// Get database connection properties
		if (tempUrl != null && tempUrl.length() >0)
		{
			url = tempUrl;
		}
		else
		{
			url = properties.getProperty("mxe.db.url", "");
		}
		boolean usePassedSchema = false;
		// A passed user and password take effect as a pair: only when both are given is the schema
		// owner from the properties file skipped.
		if (user!= null && user.length() > 0 && password != null && password.length() > 0)
		{
			usePassedSchema = true;
		}
		if (user== null || user.length() <= 0)
		{
			user = properties.getProperty("mxe.db.user", ""); //don't overwrite passed
		}
		if (password == null || password.length() <= 0)
		{
			password = properties.getProperty("mxe.db.password", ""); //don't overwrite passed
		}
		if (url== null || url.length() <= 0)
		{
			throw new Exception ("Error establishing database url (mxe.db.url)");
		}
		if (user== null || user.length() <= 0)
		{
			throw new Exception ("Error establishing user name (mxe.db.user)");
		}
		if (password == null || password.length() <= 0)
		{
			throw new Exception ("Error establishing user password (mxe.db.password)");
		}

		// Load the database driver.
		try {
			String drivername = properties.getProperty("mxe.db.driver", "");
			if (drivername== null || drivername.length() <= 0)
			{
				throw new Exception ("No database driver name (mxe.db.driver)");
			}
			driver = (Driver) Class.forName(drivername).newInstance();
		}
		catch (Exception e) {
			if (myLogger != null && myLogger.isErrorEnabled())
			{
				myLogger.error(e);
			}
			else
			{
				e.printStackTrace();
			}
			throw new Exception("Error establishing database driver: " + e.getMessage());
		}
		// The schema owner defaults to MAXIMO when the properties file does not name one.
		if (!usePassedSchema)  // only reset the global if user and pwd were not both passed
		{
			schemaOwner = properties.getProperty("mxe.db.schemaowner", "MAXIMO");
		}
		// Connect to DB
		try {
			DriverManager.registerDriver(driver);
			con = DBConnect.getConnection(url, user, password, schemaOwner);
			SQLWarning w = null;
			w = con.getWarnings();
			while (w != null)
			{
				System.err.println(classShortName + " Connection Warning: " +  w);
				w = w.getNextWarning();
			}
		}
		catch (Exception e) {
			if (myLogger != null && myLogger.isErrorEnabled())
			{
				myLogger.error(e);
			}
			else
			{
				e.printStackTrace();
			}
			throw new Exception("Error establishing connection: " + e.getMessage()); 
		}
		util = new Util(con, null, schemaOwner);
		// When the MAXPROP table exists, server properties are loaded from the database with the
		// same url, user, password and schema owner as this connection.
		if (util.nativeTableExists("MAXPROP") )
		{
			// Initialize and load server properties from database so we have all the properties selected
			MaxPropCache pc = new MaxPropCache();
			pc.init( properties );  
			pc.override(url, user,password,schemaOwner);  // ensure we get the same connection Util should have used.
			pc.reload();
		}
		else
		{
			if (util == null) //util should not be null
			{
				util = new Util(con, null, schemaOwner);
			}
		}
		userName = user;  
		// The default schemaOwner will be upper case, but the actual schema could be 
		// lower case, should handle lowercase correctly.
		if (util.dbIn != dbMSS && schemaOwner != null )
		{
			schemaOwner = schemaOwner.toUpperCase().trim();
		}
		return url;
	}

	/**
	 * Sets up the connections to the old and new databases, locates the upgrade
	 * directories and applies the meta format schema changes to both databases.
	 * @param params Command line parameters.
	 * @throws Exception 
	 */
	public void setupInstance(HashMap params) throws Exception
	{
		log = false;	  // for CommonShell

		execute = true;    // for CommonShell

		String _dbaliasNew = null;
		String _userNew = null;
		String _passwordNew = null;
		String _propfile = null;
		String _propdir = null;
		String paramName;
		String paramValue;
		// Set every parameter passed in by the user.
		Iterator paramIter = params.keySet().iterator();
		while (paramIter.hasNext())
		{
			paramName = (String)paramIter.next();
			paramValue = (String)params.get(paramName);
			if (paramName.equalsIgnoreCase("-a"))
			{
				if (paramValue.equals(""))
					throw new Exception("-a parameter was specified but no database alias was provided.");
				_dbaliasNew = paramValue; 
			}
			else if (paramName.equalsIgnoreCase("-u"))
			{
				if (paramValue.equals(""))
					throw new Exception("-u parameter was specified but no username was provided.");
				_userNew = paramValue; 
			}
			else if (paramName.equalsIgnoreCase("-p"))
			{
				if (paramValue.equals(""))
					throw new Exception("-p parameter was specified but no password was provided.");
				_passwordNew = paramValue; 
			}
			else if (paramName.equalsIgnoreCase("-f"))
			{
				if (paramValue.equals(""))
					throw new Exception("-f parameter was specified but no properties filename was provided.");
				_propfile = paramValue; 
			} 
			else if (paramName.equalsIgnoreCase("-k"))
			{
				if (paramValue.equals(""))
					throw new Exception("-k parameter was specified but no properties directory was provided.");
				_propdir = paramValue; 
			}
			else if (paramName.equalsIgnoreCase("-s"))
			{
				if (paramValue.equals(""))
					throw new Exception("-s parameter was specified but no schema was provided.");
				this.schemaOwner = paramValue; 
			}
		}
		// The connection of the default setup is the old database.
		driverOld = driver; 
		cOld = con;
		uOld = util;
		// User and password are passed as null so both come from the properties file, and the
		// schema owner is then read from mxe.db.schemaowner unless a value was already set.
		setupFromPropfile(_propfile, null, null, null, getRootDirName(), _propdir);
		// The connection from the properties file is the new database.
		driverNew = driver; 
		cNew = con;
		uNew = util; 
		String oldUpg = uOld.getMaxUpgVersion();
		if (oldUpg == null)
		{
			oldUpg = "";
		}
		// Get the directory for upgrade codes input and metadata document output.
		String rootDirName = getRootDirName();
		// A root directory containing "/classes" is cut back before "/classes" is appended again,
		// and a resulting trailing "//" is reduced to "/".
		if (rootDirName.indexOf("/classes") > -1)
		{
			rootDirName = rootDirName.replace("/classes", "/");
			if (rootDirName.endsWith("//"))
			{
				rootDirName = rootDirName.substring(0, rootDirName.length() -1); 
			}
		}
		String calloutDir = rootDirName + "/classes/psdi/upgrade"; 
		Element versionRoot = openXML(calloutDir, "VersionSequence.xml");
		List versionList = versionRoot.getChildren("VERSION");
		Iterator versionIter = versionList.iterator();
		while (versionIter.hasNext())
		{
			Element version = (Element)versionIter.next();
			// The callout subdirectory is the "dir" of the VERSION entry matching the old
			// database's upgrade version; the program exits when there is none.
			if (Validate.sameVersion(version.getAttributeValue("versionnum"), oldUpg))
			{
				calloutSubdir = version.getAttributeValue("dir");
				break;
			}
		}
		if (calloutSubdir == null)
		{
			System.out.println( "ERROR: Could not find entry in VersionSequence.xml for " + oldUpg );
			System.out.println( "Cannot continue. Add entry in VersionSequence.xml. You may need to create a new directory also." );
			System.exit(-1);
		}
		String inputDir = rootDirName + "/classes/psdi/upgrade/" + calloutSubdir;
		inputFile = new File(inputDir, inFileNameDefault);
		// A missing upgrade codes file is stored as null, which makes copyTableAndColumnCodes skip
		// the merge.
		if (!inputFile.exists()) // no upgrade codes file
		{
			inputFile = null;
		}
		if (outdir == null)
		{
			outdir = rootDirName + "/classes/psdi/upgrade/" + calloutSubdir;
		}
		String metaDir = outdir + File.separator + langCode;
		// Default to MetaFormat.sql, otherwise use the database-specific file.
		inputMetaFileOld = new File(metaDir, inMetaFileNameDefault);
		// MetaFormat.sql is used when present, otherwise a name ending in .sqs, .ora or .db2
		// chosen by dbIn; for any other dbIn the name stays MetaFormat.sql.
		if (inputMetaFileOld == null || !inputMetaFileOld.exists())
		{
			String inputMetaFileName = inMetaFileNameDefault;

			if (dbIn == dbMSS) // ie sql server
			{
				inputMetaFileName = substitute(inputMetaFileName, ".sql", ".sqs");
			}
			else if (dbIn == dbOra) // ie oracle
			{
				inputMetaFileName = substitute(inputMetaFileName, ".sql", ".ora");
			}
			else if (dbIn == dbDB2)  // ie db2
			{
				inputMetaFileName = substitute(inputMetaFileName, ".sql", ".db2");
			}

			inputMetaFileOld = new File(metaDir, inputMetaFileName);
		}
		// Meta format file for the version of the new database.
		String newUpg = uNew.getMaxUpgVersion();
		versionList = versionRoot.getChildren("VERSION");
		versionIter = versionList.iterator();
		while (versionIter.hasNext())
		{
			Element version = (Element)versionIter.next();
			if (Validate.sameVersion(version.getAttributeValue("versionnum"), newUpg))
			{
				String newDBcalloutSubdir = version.getAttributeValue("dir");
				String outdir2 = rootDirName + "/classes/psdi/upgrade/" + newDBcalloutSubdir;
				String metaDirNew = outdir2 + File.separator + langCode;
				inputMetaFileNew = new File(metaDirNew, inMetaFileNameDefault);
				if (inputMetaFileNew == null || !inputMetaFileNew.exists())
				{
					String inputMetaFileName = inMetaFileNameDefault;

					if (dbIn == dbMSS) // ie sql server
					{
						inputMetaFileName = substitute(inputMetaFileName, ".sql", ".sqs");
					}
					else if (dbIn == dbOra) // ie oracle
					{
						inputMetaFileName = substitute(inputMetaFileName, ".sql", ".ora");
					}
					else if (dbIn == dbDB2)  // ie db2
					{
						inputMetaFileName = substitute(inputMetaFileName, ".sql", ".db2");
					}
					inputMetaFileNew = new File(metaDirNew, inputMetaFileName);
					if (inputMetaFileNew == null || !inputMetaFileNew.exists())
					{
						// When no meta format file exists for the new version, the old database's
						// file is applied to the new database as well.
						inputMetaFileNew = inputMetaFileOld;  // ensure we don't have a null
					}
				}
				break;
			}
		}
		try 
		{
			// The old database must be changed and re-read before the new one, and both Util
			// instances are rebuilt afterwards so the metadata they later load reflects the
			// applied schema changes.
			metaStructureChange(cOld, inputMetaFileOld, "old");
			uOld = new Util(cOld, this.out, schemaOwner, true);  // send out PrintStream for debugging purposes.
			metaStructureChange(cNew, inputMetaFileNew, "new");
			uNew = new Util(cNew, this.out, schemaOwner, true);  // send out PrintStream for debugging purposes.
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Error updating old schema: " + e.getMessage());
		}
		// The debugging stream is only needed while the Util instances are built after the schema
		// changes.
		uOld.setPrintStream(null);  // Turn off debugging output of uOld.
		uNew.setPrintStream(null);  // Turn off debugging output of uNew.
		// For oracle, set the session date format.
		if (uNew.dbIn == dbOra)
		{
			doSql(cNew, "ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD HH24:MI:SS'");
		}
	}

	/**
	 * Shows the versions of the databases being compared.
	 * @param outputDir Not used.
	 * @param outfile Not used.
	 * @param params Not used.
	 * @throws Exception
	 */
	public void endSetupInstance(String outputDir, String outfile, HashMap params) throws Exception
	{
		String oldUpg = uOld.getMaxUpgVersion();
		if (oldUpg == null)
		{
			oldUpg = "";
		}
		String newUpg = uNew.getMaxUpgVersion();
		if (newUpg == null)
		{
			newUpg = "";
		}
		showMsg("Comparing database versions '" + oldUpg + "' and '" + newUpg + "'");
	}

	/**
	 * Creates the metadata output file in the language subdirectory of the
	 * output directory.
	 * @param outputDir Not used.
	 * @param outfile Not used.
	 */
	public void createOutfile(String outputDir, String outfile) throws Exception
	{
		String metaDir = outdir + File.separator + langCode;
		outputFile = new File(metaDir, this.outFileNameDefault);
		FileOutputStream fo = new FileOutputStream( outputFile );
		out = new PrintStream( fo, true, "UTF8" );
	}

	/**
	 * Opens the specified XML file.
	 * @param directoryPath The target directory.
	 * @param fileName The target filename.
	 * @return The root element of the document.
	 */
	public Element openXML(String directoryPath, String fileName) throws Exception
	{
		File xmlFile = new File(directoryPath, fileName);
		Element root = openXML(directoryPath, xmlFile);
		return root;
	}

	/**
	 * Opens the specified XML file.
	 * @param directoryPath The target directory for the ConfigXMLFactory.
	 * @param file The target file (object).
	 * @return Root element of the document.
	 * @throws Exception
	 */
	public Element openXML(String directoryPath, File file) throws Exception
	{
		SAXBuilder builder = new SAXBuilder(false);		
		builder.setFactory(new ConfigXMLFactory(directoryPath));
		Document document = builder.build(file);
		Element root = document.getRootElement();
		return root;
	}

	/**
	 * Ends the default processing, then closes the new database connection
	 * and deregisters its driver.
	 * @exception Exception if the new connection can't be closed or its driver deregistered.
	 */
	public void endProcess() throws Exception
	{
		super.endProcess(false); //parent endprocess
		try {
			// Only the new connection is closed here; the old one is the default connection
			// handled by the parent's endProcess.
			if (cNew != null)
			{
				cNew.close();
			}
			if (driverNew != null)
			{
				DriverManager.deregisterDriver( driverNew );
			}
		}
		catch (SQLException e) {
			throw new Exception("couldn't close/deregister new driver");
		}
	}

	/**
	 * Execute a sql statement on the given database connection.
	 *
	 * @param dbCon The database connection to use.
	 * @param sql The String to be executed.
	 * @exception Exception if error occurs
	 */
	public void doSql(Connection dbCon, String sql)
			throws Exception
	{
		if ((sql == null) || (sql.equals("")))
		{
			return;
		}
		Statement s = null;
		try
		{
			// Issue the statement and release the Statement object in a finally clause.
			s = dbCon.createStatement();

			s.execute(sql);
		}
		catch (SQLException e)
		{
			System.out.println(sql);
			// On sql server, a failed commit is ignored when no transaction is open.
			if (dbIn == dbMSS && sql.equalsIgnoreCase("COMMIT"))
			{
				Statement s2 = null;
				ResultSet rs2 = null; 
				try
				{
					s2 = dbCon.createStatement();
					// Count the number of open transactions.
					rs2 = s2.executeQuery("select @@TRANCOUNT from dummy_table");
					int count = 0;
					if (rs2.next())
					{
						count = rs2.getInt(1);
					}
					if (count > 0)
					{
						throw e; // some other error
					}
					// it's just the commit error so "eat it"  
				}
				catch (Exception e2)
				{
					// problem could not determine trancount
					throw e;
				}
				finally
				{
					if (rs2 != null)
					{
						rs2.close();
					}
					if (s2 != null)
					{
						s2.close();
					}
				}
			}
			else
			{  // rethrow the error
				throw e;
			}
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
		}
	}

	/**
	 * Executes the sql statements of the meta format file on the given
	 * database connection.
	 *
	 * @exception Exception if error occurs
	 */
	public void metaStructureChange(Connection dbCon, File inMetaFile, String dbver)
			throws Exception
	{
		if (dbver.equals("old"))
		{
			showMsg("Implementing schema changes to older database..." );
		}
		else if (dbver.equals("new"))
		{
			showMsg("Implementing schema changes to newer database..." );
		}

		String sql = "";
		// A missing or null meta file is not an error; the database is simply left unchanged.
		if (inMetaFile != null && inMetaFile.exists())
		{
			showMsg("Reading schema changes from " + inMetaFile.getPath() );
			FileInputStream fis = new FileInputStream(inMetaFile);    
			InputStreamReader isr = new InputStreamReader( fis, "UTF8" );
			Reader in = new BufferedReader(isr);
			ScriptReader reader = new ScriptReader(in);
			boolean keepReading = true;
			while (keepReading)
			{
				sql = reader.getNextSql();
				if (sql == null)
				{
					keepReading = false;
				}
				else
				{
					doSql(dbCon, sql);
				}
			}
			reader.close();
			showMsg("Schema changes completed.");
		}
		else
		{
			showMsg("No schema changes found!");
		}

	}

	/**
	 * Determines if the table is currently in the list of system tables.
	 * @param tableName The table name.
	 * @return True if a system table; otherwise false.
	 */
	public boolean isSystemTable(String tableName)
	{
		// Matching against SYSTEMTABLES is exact and case sensitive.
		for (int i = 0; i < SYSTEMTABLES.length; i++)
		{
			if (tableName.equals(SYSTEMTABLES[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the first occurrence of the placeholder in the source.
	 *
	 * @param source The orginal source String.
	 * @param placeholder The replace placeholder string.
	 * @param replace The replacement string.
	 * @return The resulting string.
	 */
	public String substitute(String source, String placeholder, String replace)
	{

		StringBuffer buffer = new StringBuffer(source);
		int offset = buffer.indexOf(placeholder); 
		// placeholder must occur in source, otherwise indexOf returns -1 and replace throws.
		buffer.replace(offset, offset + placeholder.length(), replace);
		return buffer.toString();
	}

	/**
	 * Returns the first token of the source string.
	 *
	 * @param sourceString The source String.
	 * @param delimiters The delimiters separating the tokens.
	 * @return The first token, or null for a null source.
	 */
	public String getLeading(String sourceString, String delimiters)
	{
		String nextToken = null;
		if (sourceString != null)
		{
			StringTokenizer prefix = new StringTokenizer(sourceString, delimiters);
			// A source with no tokens, such as an empty string or one made only of delimiters,
			// throws NoSuchElementException here.
			nextToken = prefix.nextToken(); //return the first token
		}
		return nextToken;
	}

	/**
	 * Main calling routine.
	 * @param argv parameters from the command line.
	 */
	public static void main(String[] argv)
	{
		HashMap params = new HashMap();
		System.out.print(new Date());
		System.out.println(" --- Starting ----");
		// Make default object. Report all exceptions here.
		BuildUpgMetadata app = null;

		try
		{	
			app = new BuildUpgMetadata();

			// Parse arguments.
			for (int i = 0; i < argv.length; i++)
			{
				// Each argument is split into its first two characters as the name and the rest as
				// the value, so "-uadmin" gives "-u" and "admin"; an argument shorter than two
				// characters throws.
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue==null||paramValue.length()<=0)
					paramValue="";
				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
				{
					System.out.println("Usage : -f<properties filename> -a<new db alias> -u<new db username> -p<new db password> -h<help>\n");
					System.out.println("Also see javadocs.");
					System.exit(0);
				}
				params.put(paramName, paramValue);
			}
			app.setup(params);
			app.process();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If the constructor itself failed, app is null and this line throws.
			app.showMsg(e.getMessage());
		}
		finally
		{
			// Attempt graceful exit.
			try
			{
				app.endProcess();   // Close outputFile, etc.
			}
			catch (Exception e)
			{
				// don't need to report issues at this point
			}
		}
		// The process always exits with status 0, even after an exception.
		System.exit(0);
	}

	/**
	 * Writes the ClassNames.dat and Services.dat files into the directory of
	 * the given version label.
	 * @param dbVersion The max upgrade version of the database (not used).
	 * @param label The version directory name.
	 * @throws Exception
	 */
	public void writeDATFiles(String dbVersion, String label) throws Exception
	{
		String fnClassNames = "ClassNames.dat";  // Filename for Tables/Columns .dat file.
		String fnServices = "Services.dat";      // Filename for Services .dat file.
		Statement s = null;
		Statement s2 = null;
		Statement s3 = null;
		ResultSet rs;
		ResultSet rs2;
		ResultSet rs3;
		try {
			String classSQL = "select objectname,classname from maxobject order by objectname asc"; 
			String classSQL2 = "select objectname,attributename,classname from maxattribute order by objectname,attributename asc";
			String servicesSQL = "select servicename,classname from maxservice order by servicename asc";

			s = con.createStatement();
			s2 = con.createStatement();
			s3 = con.createStatement();
			rs = s.executeQuery(classSQL);
			rs2 = s2.executeQuery(classSQL2);
			rs3 = s3.executeQuery(servicesSQL);

			String rootDirName = getRootDirName();
			if (rootDirName.indexOf("/classes") > -1)
			{
				rootDirName = rootDirName.replace("/classes", "/");
				if (rootDirName.endsWith("//"))
				{
					rootDirName = rootDirName.substring(0, rootDirName.length() -1); 
				}
			}
			String outdir = rootDirName + "/classes/psdi/upgrade/" + label; 

			File outputFile1 = new File(outdir, fnClassNames);
			File outputFile2 = new File(outdir, fnServices);
			FileWriter writer = new FileWriter(outputFile1);
			FileWriter writer2 = new FileWriter(outputFile2);

			showMsg("Writing DAT file " + outputFile1.getName());
			writer.write("[TABLES]\r\n\r\n");
			while (rs.next()) {
				String tableName = rs.getString(1);
				String className = rs.getString(2);
				if (className == null)
				{
					className = "";
				}
				writer.write(tableName + ";" + className + "\r\n");
			}
			writer.write("\r\n[COLUMNS]\r\n\r\n");
			while (rs2.next()) {
				String tableName = rs2.getString(1);
				String attributeName = rs2.getString(2);
				String className = rs2.getString(3);
				if (className == null)
				{
					className = "";
				}
				writer.write(tableName + ";" + attributeName + ";" + className + "\r\n");
			}
			showMsg("Writing DAT file " + outputFile2.getName());
			writer2.write("[Services]\r\n\r\n");
			while (rs3.next()) {
				String serviceName = rs3.getString(1);
				String className = rs3.getString(2);
				// Unlike the class names file, a null service class name is written as "null", and
				// each service line ends with an extra ";".
				writer2.write(serviceName + ";" + className + ";\r\n");
			}
			writer.close();
			writer2.close();
		}
		catch (IOException iox) {
			System.out.println("Problem writing File.");
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
			if (s2 != null)
			{
				s2.close();
			}
			if (s3 != null)
			{
				s3.close();
			}
		}
	}

}
