/*
 * Compares the system data rows of a new database against an old one and gathers the differences
 * as per-table SysDataElement nodes under docElement. For each table in newTables it filters out
 * tables that are non-persistent, system, empty, not in SYSDATATABLES or matched by the ignore
 * string. For each remaining table it picks key columns, reads both sides' rows into key-indexed
 * maps and hands everything to a table element built by reflection. main turns command-line
 * options into a map, then calls setup, process and endProcess in that order.
 */
package psdi.upgrade;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import psdi.configure.CommonShell;
import psdi.configure.SysDataElement;
import psdi.configure.UpgConstants;

public class BuildDiff extends BuildUpgMetadata implements UpgConstants
{
	/**
	 * Substring matched against each table name; any table whose name contains it is skipped.
	 * setup replaces it from the -i option or resets it to this default.
	 */
	protected String ignoreTables = "MISHAXYZ";
	
	public BuildDiff()
	{
		super();
	}

	public void compareSystemData() throws Exception
	{
		showMsg("Compare system data");

		// for each table in the new data dict, look for corresponding table in old and compare
		for (Iterator itNew = newTables.keySet().iterator(); itNew.hasNext();)
		{
			String tbname = (String) itNew.next();
			showMsg("Compare system data - tbname " + tbname);

			// Per-table metadata map from the inherited newTables; its PERSISTENT entry is
			// compared with sYes below.
			HashMap newTable = (HashMap) newTables.get(tbname);
			String persistent = 
				(String)newTable.get("PERSISTENT");
			boolean table_persistent = 
				persistent.equals(sYes);
			// bypass if not persistent
			if (!table_persistent)
				continue;

			// bypass if system table ($)
			if (isSystemTable(tbname))
				continue;
			
			// Bypass Empty tabels
			if(uNew.tableIsEmpty(tbname))
				continue;
				
			// Bypass tables whose data we don't want to check per our list
			if(!isSysDataTable(tbname))
				continue;
				
			// If we are told to ignore some tables. use that information
			if(tbname.indexOf(ignoreTables) >= 0)
				continue;

			// Both sides are read with the same flags, so their $MAXATTRIBUTES maps describe the
			// same kind of columns.
			TreeMap newCol = uNew.getAttributeMeta(tbname, false, false, true, false, false, null);
			TreeMap oldCol = uOld.getAttributeMeta(tbname, false, false, true, false, false, null);

			// KEY COLUMNS
			TreeMap keyCols = getKeyColumns(tbname);

			// NEW
			TreeMap newData = new TreeMap();
			// Stays empty for every table except SYNONYMDOMAIN and ALNDOMAIN, where it holds the
			// new rows keyed by the old database's key columns.
			TreeMap newDataOldKeys = new TreeMap();
			{
				TreeMap components = (TreeMap) newCol.get("$MAXATTRIBUTES");
				if (!components.isEmpty())
				{
					String sql = uNew.buildSelectStatement(tbname, components, true, false);
					// MAXMENU ignores the index-derived keys and always uses these four columns in
					// this order, on both the new and old side.
					if (tbname.equals("MAXMENU"))
					{
						keyCols.clear();			
						keyCols.put("1", "MENUTYPE");
						keyCols.put("2", "MODULEAPP");
						keyCols.put("3", "POSITION");
						keyCols.put("4", "SUBPOSITION");
					}
					
					newData = getData(components, keyCols, sql, cNew);

					// If it is Synonym or alndomain, we need to get Key Columns as per the old db
					if(tbname.equalsIgnoreCase("SYNONYMDOMAIN")
					|| tbname.equalsIgnoreCase("ALNDOMAIN"))
					{
						// This reassigns keyCols, so for the two domain tables the old key columns
						// are also what the old-side read and the element constructor receive.
						keyCols = getOldKeyColumns(tbname);
						newDataOldKeys = getData(components, keyCols, sql, cNew);
					}					
				}
			}

			// OLD
			TreeMap oldData = new TreeMap();
			{
				TreeMap components = (TreeMap) oldCol.get("$MAXATTRIBUTES");
				if (!components.isEmpty())
				{
					// Repeated here because the new-side block only reaches this assignment when
					// its components map is non-empty.
					if(tbname.equalsIgnoreCase("SYNONYMDOMAIN")
					|| tbname.equalsIgnoreCase("ALNDOMAIN"))
						keyCols = getOldKeyColumns(tbname);
						
					if (tbname.equals("MAXMENU"))
					{
						keyCols.clear();			
						keyCols.put("1", "MENUTYPE");
						keyCols.put("2", "MODULEAPP");
						keyCols.put("3", "POSITION");
						keyCols.put("4", "SUBPOSITION");
					}
					String sql = uOld.buildSelectStatement(tbname, components, true, false);
					oldData = getData(components, keyCols, sql, cOld);
				}
			}

			// MAKE TABLE ELEMENT FILE
			SysDataElement tableElement = null;
			String tableElementClassName = null;

			try
			{
				// Lookup order is the calloutSubdir package first, then psdi.configure, then the
				// base SysDataElement. The class name is the prefix plus the table name, so for
				// ALNDOMAIN the first try is ...SysDataElementALNDOMAIN.
				tableElementClassName = "psdi.configure." + calloutSubdir + ".SysDataElement" + tbname;
				Class tableElementClass = Class.forName(tableElementClassName);
				// The types must match a public constructor exactly, or getConstructor throws
				// NoSuchMethodException, which neither catch block handles.
				Class[] allConstructArgTypes = 
				{
					Class.forName("java.lang.String"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.util.TreeMap"),
					Class.forName("java.io.File")
				};
				Constructor tableElementClassConstructor = tableElementClass.getConstructor(allConstructArgTypes);
				Object[] allConstructArgs = 
				{
					tbname,newCol,oldCol,newData,oldData,newDataOldKeys, keyCols,inputFile
				};
				tableElement = (SysDataElement) tableElementClassConstructor.newInstance(allConstructArgs);
			}

			catch (ClassNotFoundException e)
			{
				try
				{
					tableElementClassName = "psdi.configure.SysDataElement" + tbname;
					Class tableElementClass = Class.forName(tableElementClassName);
					Class[] allConstructArgTypes = 
					{
						Class.forName("java.lang.String"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.util.TreeMap"),
						Class.forName("java.io.File")
					};
					Constructor tableElementClassConstructor = tableElementClass.getConstructor(allConstructArgTypes);
					Object[] allConstructArgs = 
					{
						tbname,newCol,oldCol,newData,oldData,newDataOldKeys, keyCols,inputFile
					};
					tableElement = (SysDataElement) tableElementClassConstructor.newInstance(allConstructArgs);
				}

				catch (ClassNotFoundException ex)
				{
					// Base element used when neither package holds a table-specific class.
					tableElement = new SysDataElement(tbname,newCol,oldCol,newData,oldData,newDataOldKeys, keyCols,inputFile);
				}
			}

			// Add the table element only if it has any rows
			List rows = tableElement.getChildren("KEY");
			// Tables that produce no KEY children are left out of the output document.
			if (!rows.isEmpty())
			{
				docElement.addContent(tableElement);
			}
		}
	}

	public boolean isSysDataTable(String tableName)
	{
		// Linear, case-sensitive exact match against SYSDATATABLES, so a lower-case name never
		// matches.
		int i = 0;
		while (i < SYSDATATABLES.length)
		{
			if (tableName.equals(SYSDATATABLES[i]))
			{
				return true;
			}
			else
			{
				i++;
			}
		}
		return false;
	}
	
	/**
	 *  Key columns of the table as defined in the new database.
	 */
	private TreeMap getKeyColumns(String tableName) throws Exception
	{
		HashMap objInfo = (HashMap) newTables.get(tableName);
		TreeMap attributes = (TreeMap) objInfo.get("$ATTRIBUTES");
		TreeMap columnAttrs = (TreeMap) attributes.get("$MAXATTRIBUTES");
		String uniqueColumnIndex = null;
		String uniqueColumnName = (String)objInfo.get("UNIQUECOLUMNNAME");
		if (uniqueColumnName != null && !uniqueColumnName.equals(""))
		{
			Object[] columns = new Object[1];
			columns[0] = uniqueColumnName;
			// A unique column name is turned into an index reference only if uNew reports a native
			// index on that single column; otherwise null is passed on.
			uniqueColumnIndex = uNew.nativeIndexExistsForColumns(tableName, columns);
		}
		TreeMap tableIndexes = uNew.getIndexMeta(tableName, false);
		TreeMap keyColumns = uNew.getKeyColumns(tableIndexes, columnAttrs, uniqueColumnIndex);
		return keyColumns;
	}	
	
	/**
	 *  Key columns of the table as defined in the old database.
	 */	
	private TreeMap getOldKeyColumns(String tableName) throws Exception
	{
		HashMap objInfo = (HashMap) oldTables.get(tableName);
		TreeMap attributes = (TreeMap) objInfo.get("$ATTRIBUTES");
		TreeMap columnAttrs = (TreeMap) attributes.get("$MAXATTRIBUTES");
		String uniqueColumnIndex = null;
		String uniqueColumnName = (String)objInfo.get("UNIQUECOLUMNNAME");
		if (uniqueColumnName != null && !uniqueColumnName.equals(""))
		{
			Object[] columns = new Object[1];
			columns[0] = uniqueColumnName;
			uniqueColumnIndex = uOld.nativeIndexExistsForColumns(tableName, columns);
		}
		
		TreeMap keyColumns = null;
			
		TreeMap tableIndexes = uOld.getIndexMeta(tableName, false);
			
		// check maxattributecfg for primary key columns of the table
		String query = "select 1 from maxattributecfg where objectname='"+tableName.toUpperCase().replace("'", "''")+"' and primarykeycolseq is not null";
		if(util.rowFound(query))
		{
			// When primary-key sequence rows exist, no index metadata is passed, so the keys come
			// from the column attributes and the unique index alone.
			keyColumns = uOld.getKeyColumns(null, columnAttrs, uniqueColumnIndex);
		}
		else
		{
			keyColumns = uOld.getKeyColumns(tableIndexes, columnAttrs, uniqueColumnIndex);
		}
		
		return keyColumns;
	}
	
    public static void main(String[] argv)
    {
        HashMap params = new HashMap();

        System.out.print(new Date());
        System.out.println(" --- Starting ----");

        BuildDiff q = null;

        try
        {
            q = new BuildDiff();

            for (int i = 0; i < argv.length; i++)
            {
                // The first two characters are the option name and the rest its value, so
                // "-aMAXDB" gives "-a" and "MAXDB". An argument shorter than two characters throws
                // and ends up in the catch below.
                String paramName = argv[i].substring(0, 2);
                String paramValue = argv[i].substring(2);

                if (paramValue == null || paramValue.length() <= 0)
                {
                    paramValue = "";
                }

                // Help prints usage and exits before setup, so no connection work is done.
                if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
                {
                    System.out.println("Usage : -f<properties filename> -a<new db alias> -u<new db username> -p<new db password> -i<table name (part) to ignore: for ex. DOMAIN> -h<help>\n");
                    System.out.println("Also see javadocs.");
                    System.exit(0);
                }
                else
                {
                    params.put(paramName, paramValue);
                }
            }

            q.setup(params);
            q.process();
        }

        catch (Exception e)
        {
            e.printStackTrace();
            q.showMsg(e.getMessage());
        }
        
        finally
        {
			try
			{
				// Runs after both success and failure; any error from endProcess is swallowed so
				// that the exit below still runs.
				q.endProcess();
			}
			catch (Exception e)
			{
				//intentionally blank
			}
        }


        System.exit(0);
    }
    
	public void setup(HashMap params) throws Exception
	{
		// The -i value must be set before super.setup, which may start work that reads it.
		if (params.containsKey("-i"))
			ignoreTables = params.get("-i").toString();
		else
			ignoreTables = "MISHAXYZ";
		
		super.setup(params);
	}
}
