/*
 * Runs one database upgrade step over the application's metadata tables. process() performs a
 * fixed sequence. First it repairs menu key values and repositions and moves menu entries. Then it
 * copies work order auto-key names, fills zero or null unique IDs, and renumbers duplicate IDs.
 * Finally it marks unique columns required and commits. executeCrossover is a separate entry point
 * driven by a table-to-field map such as createHash builds from crossoverlist.csv. For each fixed
 * entry with live attributes, it queues crossover domain rows, runs that entry's SQL script, then
 * flushes the queue and commits. The instance fields are computed at construction and chain into
 * one another, and nextAvailable is a counter shared by the duplicate-ID helpers.
 */
package psdi.upgrade.V600;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import psdi.configure.CommonShell;
import psdi.configure.ScriptReader;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;
import psdi.configure.Util;

public class UpgradeLoadMetaData08 extends UpgTemplate implements
		UpgConstants
{
	public UpgradeLoadMetaData08(CommonShell shell) throws Exception
	{
		// Field initializers run only after super(shell) returns, so the getUtil() and getClass()
		// calls they make rely on state the superclass constructor has set up.
		super(shell);
	}

	/**
	 * Read once per instance at construction; the first token of this value names the script
	 * subfolder used by both executeCrossover and createHash.
	 */
	String actualMaxupg = getUtil().getMaxUpgVersion();

	/**
	 * Dashes and whitespace are separators, so a value of "V600-12" yields the first token "V600";
	 * an empty or separator-only value makes nextToken() throw during construction.
	 */
	StringTokenizer prefix = new StringTokenizer(actualMaxupg, "- \t\n\r\f");
	String versionStamp = prefix.nextToken();
	String calloutSubdir = versionStamp;

	/**
	 * Field initializers run in declaration order, so rootPath and calloutSubdir must stay above
	 * calloutDir and promptDir. Moved below them, the concatenations would see null and build
	 * paths starting with "null".
	 */
	String rootPath = getRootPath();
	/** The script and CSV folder under the root found by getRootPath(). */
	String calloutDir = rootPath + "/tools/maximo/classes/psdi/upgrade";

	/**
	 * Both the scripts and crossoverlist.csv are read from here; a root of "/opt/app" and a stamp
	 * of "V600" give "/opt/app/tools/maximo/classes/psdi/upgrade/V600".
	 */
	String promptDir = calloutDir + "/" + calloutSubdir;

	/**
	 * The hash argument maps an upper-case table name to a Hashtable of destination attribute name
	 * to source attribute name, the shape createHash returns. Each entry below is handled on its
	 * own: its attribute query decides whether anything happens at all, and a matched entry ends
	 * with a commit.
	 */
	public void executeCrossover(Hashtable hash) throws Exception {
		// Build an array of SQL statements to execute when done
		ArrayList<String> sqlList = new ArrayList<String>();

		// Each entry: attribute query, script file, domain id, duplicate table name,
		// source object and trigger field
		String[][] list = { 
			
{"select * from maxattributecfg where objectname = 'ASSETATTRIBUTE' and attributename in ('AA01','AA02','AA03','AA04','AA05') and changed!='R'",
"assetattribute_assetattrid.sql",
"CLASSSPEC2ASSETATT",
"",
"ASSETATTRIBUTE",
"ASSETATTRID"},

{"select * from maxattributecfg where objectname = 'INVOICE' and attributename in ('INVOICE10','INVOICE6','INVOICE7','INVOICE8','INVOICE9') and changed!='R'",
"invoice_vendor.sql",
"COMP2INVOICE",
"",
"COMPANIES",
"VENDOR"},

{"select * from maxattributecfg where objectname = 'INVVENDOR' and attributename in ('IVCO1','IVCO2','IVCO3') and changed!='R'",
"INVVENDOR_VENDOR.sql",
"COMP2INVVENDOR",
"",
"COMPANIES",
"VENDOR"},

{"select * from maxattributecfg where objectname = 'LABTRANS' and attributename in ('LTWO1','LTWO2','LTWO3') and changed!='R'",
"labtrans_refwo.sql",
"WO2LABTRANS",
"",
"WORKORDER",
"REFWO"},

{"select * from maxattributecfg where objectname = 'MATRECTRANS' and attributename in ('IT1','IT10','IT2','IT3','IT4','IT5','IT6','IT7','IT8','IT9','ITIN1','ITIN2','ITIN3','ITIN4','ITIN5','ITIN6','ITIN7') and changed!='R'",
"matrectrans_polinenum.sql",
"PO2MATRECTRANS",
"",
"POLINE",
"POLINENUM"},

{"select * from maxattributecfg where objectname = 'MATRECTRANS' and attributename in ('ITIN1','ITIN2','ITIN3','ITIN4','ITIN5','ITIN6','ITIN7') and changed!='R'",
"matrectrans_itemnum.sql",
"ITEM2MATRECTRANS",
"MATRECTRANS2",
"ITEM",
"ITEMNUM"},

{"select * from maxattributecfg where objectname = 'MATUSETRANS' and attributename in ('ITIN1','ITIN2','ITIN3','ITIN4','ITIN5','ITIN6','ITIN7') and changed!='R'",
"matusetrans_itemnum.sql",
"ITEM2MATUSETRANS",
"",
"ITEM",
"ITEMNUM"},

{"select * from maxattributecfg where objectname = 'PM' and attributename in ('PMEQ1','PMEQ2','PMEQ3') and changed!='R'",
"pm_assetnum.sql",
"ASSET2PM",
"PM2",
"ASSET",
"ASSETNUM"},

{"select * from maxattributecfg where objectname = 'PM' and attributename in ('PMEQ1','PMEQ2','PMEQ3','PM1','PM2','PM3','PM4','PM5','PM6','PM7','PM8','PM9','PMJP1','PMJP2','PMJP3','PMJP4','PMJP5','PMJP5','PMJP6','PMJP7','PMJP8','PMJP9','PMJP10') and changed!='R'",
"pm_masterpm.sql",
"MASTERPM2PM",
"",
"MASTERPM",
"MASTERPM"},

{"select * from maxattributecfg where objectname = 'POLINE' and attributename in ('PLIN1','PLIN2','PLIN3','PLIN4','PLIN5','PLIN6','PLIN7','PLIN8','PLIN9') and changed!='R'",
"POLINE_ITEMNUM.sql",
"ITEM2POLINE",
"POLINE2",
"ITEM",
"ITEMNUM"},

{"select * from maxattributecfg where objectname = 'POLINE' and attributename in ('PL1','PL2','PL3','PL4','PL5','PL6','PL7','PL8','PL9','PL10','PLIN1','PLIN2','PLIN3','PLIN4','PLIN5','PLIN6','PLIN7','PLIN8','PLIN9') and changed!='R'",
"POLINE_PRLINENUM.sql",
"PRLINE2POLINE",
"",
"PRLINE",
"PRLINENUM"},

{"select * from maxattributecfg where objectname = 'PRLINE' and attributename in ('RLIN1','RLIN2','RLIN3','RLIN4','RLIN5','RLIN6','RLIN7','RLIN8','RLIN9') and changed!='R'",
"prline_itemnum.sql",
"ITEM2PRLINE",
"",
"ITEM",
"ITEMNUM"},

{"select * from maxattributecfg where objectname = 'SERVRECTRANS' and attributename in ('SSPL1','SSPL2','SSPL3','SSPL4','SSPL5','SSPL6','SSPL7') and changed!='R'",
"servrectrans_polinenum.sql",
"POLN2SRTRANS",
"",
"POLINE",
"POLINENUM"},

{"select * from maxattributecfg where objectname = 'WOHAZARD' and attributename in ('HAZ01','HAZ02','HAZ03','HAZ04','HAZ05','HAZ06','HAZ07','HAZ08','HAZ09','HAZ10','HAZ11','HAZ12','HAZ13','HAZ14','HAZ15','HAZ16','HAZ17','HAZ18','HAZ19','HAZ20') and changed!='R'",
"wohazard_hazardid.sql",
"HAZARD2WOHAZARD",
"",
"HAZARD",
"HAZARDID"},

{"select * from maxattributecfg where objectname = 'WOPRECAUTION' and attributename in ('PREC01','PREC02','PREC03','PREC04','PREC05','PREC06','PREC07','PREC08','PREC09','PREC10') and changed!='R'",
"woprecaution_precautionid.sql",
"PREC2WOPREC",
"",
"PRECAUTION",
"PRECAUTIONID"},

{"select * from maxattributecfg where objectname = 'WORKORDER' and attributename in ('WOJP1','WOJP2','WOJP3','WOJP4','WOJP5','WOJP10','WOJP6','WOJP7','WOJP8','WOJP9') and changed!='R'",
"workorder_jpnum.sql",
"JP2WO",
"",
"JOBPLAN",
"JPNUM"},

{"select * from maxattributecfg where objectname = 'WORKORDER' and attributename in ('WOPM1','WOPM2','WOPM3','WOPM4','WOPM5','WOPM6','WOPM7','WOEQ9','WOEQ13','WOEQ14') and changed!='R'",
"WORKORDER_PMNUM.sql",
"PM2WO",
"",
"PM",
"PMNUM"},

{"select * from maxattributecfg where objectname = 'WORKORDER' and attributename in ('WOWQ1','WOWQ2','WOWQ3') and changed!='R'",
"WORKORDER_WOASSIGNMNTQUEUEID.sql",
"PERSONGROUP2WO",
"",
"PERSONGROUP",
"PERSONGROUP"},

{"select * from maxattributecfg where objectname = 'WOSAFETYPLAN' and attributename in ('SP01','SP02','SP03','SP04','SP05','SP06','SP07','SP08','SP09','SP10','SP11','SP12','SP13','SP14','SP15') and changed!='R'",
"wosafetyplan_safetyplanid.sql",
"SPLAN2WOSPLAN",
"",
"SPLAN",
"SAFETYPLANID"},

{"select * from maxattributecfg where objectname = 'WOTAGOUT' and attributename in ('TAG01','TAG02','TAG03','TAG04','TAG05','TAG06','TAG07','TAG08') and changed!='R'",
"WOTAGOUT_TAGOUTID.sql",
"TAGOUT2WOTAGOUT",
"",
"TAGOUT",
"TAGOUTID"},

{"select * from maxattributecfg where objectname = 'WPMATERIAL' and attributename in ('WPM4','WPM5','WPM6') and changed!='R'",
"wpmaterial_itemnum.sql",
"ITEM2WPMATERIAL",
"",
"ITEM",
"ITEMNUM"},

{"select * from maxattributecfg where objectname = 'WPSERVICE' and attributename in ('WPM4','WPM5','WPM6') and changed!='R'",
"wpservice_itemnum.sql",
"ITEM2WPSERVICE",
"",
"SERVICEITEMS",
"ITEMNUM"},


		};

		// Three statements are kept because a JDBC statement closes its open result set when it
		// runs another query; rs stays open on s while t and u run the per-row source and trigger
		// lookups.
		Statement s = null;
		Statement t = null;
		Statement u = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;

		try {
			s = getDbConnection().createStatement();
			t = getDbConnection().createStatement();
			u = getDbConnection().createStatement();

			for (int x = 0; x < list.length; x = x + 1) {
				int y=0;
				// y is always 0, so this runs the attribute query held in the first column of the
				// entry.
				rs = s.executeQuery(list[x][y]);
				// Reset for each entry so a trigger update is only queued when this entry itself
				// produced a crossover row.
				boolean domainCreated = false;

				// An entry whose attribute query finds no rows is skipped entirely: no domain
				// rows, no trigger update, and its script file is not run.
				if (rs.next()) {

					String tbname;
					
					// save as cross over domain to dbobjects
					
					String domainID = "";
					String destObjectName = "";
					String triggerFieldForCrossover = "";
					
					do {
						String destField;

						tbname = "";
						
						// When an entry carries a duplicate table name, that name is the key into
						// hash. For example MATRECTRANS rows under the item entry look up
						// "MATRECTRANS2", which lets the same object carry two separate field
						// mappings.
						String dupTableName = list[x][3];
						//  If there isn't a dupTableName, then use the tbname attribute
						if (dupTableName == "") {
							// Uses the first column of the attribute row, upper-cased, as the hash
							// key; the same column becomes the destination object name below.
							tbname = rs.getString(1).toUpperCase();
						} else {
							tbname = dupTableName;
						}

						destField = rs.getString("attributename").toUpperCase();
						
						// Stays empty when the table or field is absent from hash, in which case
						// the source query below asks for an empty attribute name.
						String keyValue = "";
						if (hash.containsKey(tbname)) {
							Hashtable foundMap = (Hashtable)hash.get(tbname);
							if (foundMap.containsKey(destField)) {
								keyValue  = foundMap.get(destField).toString();
							} 
						}
	
						// domainID and the trigger field come from the entry and so repeat on
						// every row; destObjectName comes from the row, and the last row's value
						// is the one used after the loop.
						domainID = list[x][2];
						String sourceField = keyValue;
						String sourceObjectName = list[x][4];
						destObjectName = rs.getString(1).toUpperCase();
						triggerFieldForCrossover = list[x][5];
						
						// Select all matching sources
						String sourceList = "select * from maxattributecfg where objectname = '"
							+ sourceObjectName + "' and attributename in ('"
							+ sourceField + "') and changed!='R'";
						// The insert is queued only when the source object has a live (not 'R')
						// attribute with that name. For example, an INVOICE row INVOICE6 mapped to
						// X in hash queues one row when COMPANIES has an attribute X.
						rs2 = t.executeQuery(sourceList);
						if (rs2.next()) 
						{
							// sourceField, as set in maxattributecfg, may be different from the key value in the hashtable based on configuration changes at the time
							sqlList.add("insert into crossoverdomain (domainid, sourcefield, destfield, copyifnull, orgid, siteid, crossoverdomainid ) values (  '"+domainID+"','"+sourceField+"','"+ destField  +"','1', NULL, NULL , crossoverdomainseq.nextval  )");	
							// One matching row is enough to attach the domain to the trigger field
							// after the loop.
							domainCreated = true;
						}
					} while (rs.next());
					
					//  if the domain has been created, then attach it to the field as the trigger field
					if (domainCreated) {
						//  Some tested domains should not be updated if they already have a domainid
						String getDomainID = "select * from maxattributecfg where objectname='"+destObjectName+"' and attributename='"+triggerFieldForCrossover+"'";
						// If the trigger field has no row in maxattributecfg, neither the warning
						// nor the update happens. The check reads the configuration table, while
						// the queued update below writes maxattribute.
						rs3 = u.executeQuery(getDomainID);
						if (rs3.next()) {
							String existingDomainID = rs3.getString("domainid");
							//  If an existing domainid exists, then let's warn instead of updating with our domainid
							if (!(existingDomainID == null || existingDomainID.equals(""))) { 
								// An existing domain is left in place and only reported, so a
								// rerun never overwrites a domain already attached to the trigger
								// field.
								shell.showMsg("Crossover, "+domainID+", was not activated for the " +destObjectName+" object, "+ triggerFieldForCrossover +" field because an existing domainid exists.");
							}
							else {
								sqlList.add("update maxattribute set domainid='"+domainID+"' where objectname='"+destObjectName+"' and attributename='"+triggerFieldForCrossover+"'");
							}
						}
					}

					// Process the script file
					String fileName = list[x][1];
					// The script is read as UTF-8 from the version folder; a missing file throws
					// here, so this entry's queued statements never run, while entries before it
					// were already committed.
					FileInputStream fis = new FileInputStream("" + promptDir
						+ "/" + fileName + "");
					InputStreamReader isr = new InputStreamReader(fis, "UTF8");
					Reader in = new BufferedReader(isr);
					ScriptReader reader = new ScriptReader(in);

					String sql = "";
					boolean keepReading = true;
					// getNextSql returns null at the end of the script; each statement goes
					// through this class's doSql, so the SQL Server rewrite applies to script
					// lines too.
					while (keepReading)
					{
						sql = reader.getNextSql();
						if (sql == null)
						{
							keepReading = false;
						} else
						{
							doSql(sql);
						}
					}
					reader.close();
					
					// Now execute the Array of SQL statements to handle the new records relating to the crossovers
					this.doSql(sqlList);
					//  Now commit the transactions
					this.doSql("commit");
					//  Clear the SQL List array
					sqlList.clear();
				}
			}
		} finally {
			// Closing each statement also closes whatever result set it still holds, which is why
			// rs, rs2 and rs3 are not closed separately.
			if (s != null) {
				s.close();
			}
			if (t != null) {
				t.close();
			}
			if (u != null) {
					u.close();
			}
		}
	}

	/**
	 * Each line is split on commas into table, value and key, building table → (key → value). For
	 * example the line "PM, A, B" gives {"PM": {"B": "A"}}, and a repeated key for the same table
	 * keeps the last value read.
	 */
	public Hashtable createHash() throws Exception {
		//Create hash map from text file
		String csvFileName = "crossoverlist.csv";
		BufferedReader br = new BufferedReader(new FileReader("" + promptDir
				+ "/" + csvFileName + ""));

		Hashtable<String, Hashtable> ht = new Hashtable<String, Hashtable>();
		Hashtable<String, String> map = new Hashtable<String, String>();
		String lineData = "";
		boolean keepReading = true;
		StringTokenizer txnData = null;
		int colNum = 0;
		while (keepReading) {

			lineData = br.readLine();

			if (lineData == null) {
				keepReading = false;
			} else {
				colNum = 0;
				// StringTokenizer skips empty fields, so ",," collapses and shifts later columns
				// left. A line with fewer than three fields throws when trimming a null, a blank
				// line throws on the null table key, and more than twenty fields overflow the
				// array.
				txnData = new StringTokenizer(lineData, ",");
				String[] fields = new String[20];

				while (txnData.hasMoreTokens()) {
					String val = txnData.nextToken().trim();

					fields[colNum] = val;
					colNum++;
				}

				if (ht.containsKey(fields[0])) {
					map = ht.get(fields[0].trim());
					map.put(fields[2].trim(), fields[1].trim());
				} else {
					map = new Hashtable<String, String>();
					map.put(fields[2].trim(), fields[1].trim());
					ht.put(fields[0].trim(), map);
				}
			}
		}

		return ht;
	}


	
    /**
     * Builds the statement without running it. The WONUM auto-key name of WORKORDER, read from
     * maxattribute, is copied into the configuration rows for WONUM on the three other objects; if
     * WORKORDER has no such row, the subquery yields null and those names are set to null.
     */
    private String updateAutoKeyNames() {
        String sql = "Update maxattributecfg Set autokeyname = " +
                     "(Select autokeyname from maxattribute Where " +
                     "objectname = 'WORKORDER' And attributename = 'WONUM') " +
                     "Where objectname In ('WOACTIVITY', 'WOCHANGE', " +
                     "'WORELEASE') And attributename = 'WONUM'";
        return sql;
    }	

	/**
	 * Returns statements without running them. The query picks each table's unique column whose
	 * attribute is not required and not internal, on objects and attributes not marked 'R'. Each
	 * such column is set required in both maxattributecfg and maxattribute.
	 */
	public ArrayList verifyUniqueIDs() throws Exception
	{
		ArrayList<String>  list = new ArrayList<String>();

		String sqlSelect = "Select a.objectname, a.attributename, a.changed " +
                "From maxattributecfg a, maxtablecfg t, maxobjectcfg o " + 
                "Where a.objectname = tablename And o.objectname = tablename " + 
                "And attributename = uniquecolumnname And required = 0 And " + 
                "internal = 0 And o.changed <> 'R' And a.changed <> 'R'";
		Statement s = getUtil().createStatement();
		ResultSet rs = s.executeQuery(sqlSelect);
		
		while (rs.next())
		{
			String tableName = rs.getString(1);
			String columnName = rs.getString(2);
			String changed = rs.getString(3);
			
			String sql = "Update maxattributecfg Set required = 1";
			// An attribute already marked 'D' keeps that mark; any other is marked 'A' so the
			// configuration step treats it as changed. A null changed value makes this call throw.
			if (!changed.equals("D"))
				sql += ", changed = 'A'";			
			sql += " Where objectname = '" + tableName + "' And " +
                "attributename = '" + columnName + "'";

			String sql2 = "Update maxattribute Set required = 1";
			sql2 += " Where objectname = '" + tableName + "' And " +
               "attributename = '" + columnName + "'";

			  // Set the object to modified if not already new or deleted              
			  if (!changed.equals("R") && !changed.equals("D") && 
                  getDbIn() == dbDB2)
			  {
				  // Only on DB2 is the owning object also marked 'M', and that statement comes
				  // first. For example, a row (ASSET, ASSETUID, 'N') on DB2 yields the
				  // maxobjectcfg update, then the maxattributecfg update, then the maxattribute
				  // update.
				  list.add("Update maxobjectcfg Set changed = 'M' Where " +
                           "objectname = '" + tableName + "'");
			  }
			  
			  list.add(sql);
			  list.add(sql2);

		}
		if (s != null)
		{
			s.close();
		}
		
		return list;
	}

	/**
	 * Read once at construction; updateColumnIDs writes it into langcode on tables that have that
	 * column.
	 */
	String langCode = getUtil().getMaxvar("BASELANGUAGE", false);

	@Override
	public boolean process() throws Exception 
	{
	    
	    //  MAXMENU - This populates the keyvalue
	    doMenuKeyValue();
	    // Runs after doMenuKeyValue because this and moveAppIntoModuleIfNeeded select and update
	    // menu rows by keyvalue, which must be filled in and de-duplicated first.
	    updateMaxMenu();
	    //  MAXAPPS - Convert all Original App values to be modular
	    //   based on parent application groups
	    moveAppIntoModuleIfNeeded();

		// This will update all AutoKeyName values in the MaxAttributeCfg table
		doSql(updateAutoKeyNames());
		
		// Now process rows with the uniquecolumnname in maxtablecfg
		// where the value of the ID is 0 or null
		updateColumnIDs();

        /*-------------------------------------
         unique id - need to check for any duplicate records
         and change the column value
         --------------------------------------*/
        updateDuplicateUniqueIDs();
        
		// This will update the Required flag to true if the PK is false
		doSql(verifyUniqueIDs());

	    //  Commit at the end of this file
		doSql("commit");
		
		// updateColumnIDs runs before the duplicate scan, so rows that held 0 or null already
		// carry fresh IDs and no longer form one large duplicate group.
		return true;
	}

	/**
	 * Derives the install root from where this class was loaded: it drops the URL's leading slash,
	 * takes the text before the first colon as the drive (when there is one), and keeps path
	 * segments up to the first "tools". For example, "/C:/IBM/maximo/tools/maximo/classes/psdi/upgrade/V600/"
	 * gives "C:/IBM/maximo" and "/opt/maximo/tools/maximo/classes/..." gives "/opt/maximo".
	 */
	private String getRootPath()
		{
			// If getResource returns null or a one-character path, tmppath stays null, the
			// tokenizer below throws, and the catch leaves path as "", so calloutDir becomes
			// "/tools/maximo/classes/psdi/upgrade".
			String path = "";
			try
				{
					String tmppath = null;
					Class cl = getClass();
					URL rootUrl = cl.getResource(".");
					if ( rootUrl != null )
						{
							String s = rootUrl.toURI().getPath();

							if ( s != null && s.length() > 1 )
								{
									tmppath = s.substring( 1 );
								}
						}
					// A colon marks a drive letter; the text before the first colon becomes the
					// drive and only the text after it is split into directories.
					StringTokenizer strTok = new StringTokenizer( tmppath, ":" );
					String drive = "";
					String maximoroot = "";
					if ( tmppath.indexOf( ':' ) < 0 )
						{
							drive = null;
							strTok = new StringTokenizer( tmppath, "/" );
						}
					else if ( strTok.hasMoreTokens() )
						{
							drive = strTok.nextToken();
							// Only the second colon-separated piece is kept, so anything after a
							// further colon is dropped from the root.
							strTok = new StringTokenizer( strTok.nextToken(), "/" );

						}
					String nextTok = "";
					while ( strTok.hasMoreTokens() )
						{
							nextTok = strTok.nextToken();
							// Matching is case-insensitive and stops at the first "tools" segment;
							// a path without one keeps every segment.
							if ( nextTok.equalsIgnoreCase( "tools" ) )
								break;
							maximoroot += "/" + nextTok;

						}

					// A colon-less path keeps its leading slash ("/opt/maximo"), while a drive
					// path gets "C:" prefixed to "/IBM/maximo".
					path = ( drive == null ? "" : drive + ":" ) + maximoroot;
			
					return path;
				}
			catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			return path;
		}

	@Override
	public void doSql(String sql) throws Exception {
		// Decided by the output database type: for SQL Server each single statement is rewritten
		// by CommonShell.reformatForSqlsvr before the inherited doSql runs it. Overloads taking a
		// list are inherited as they are.
		if (getUtil().dbOut == dbMSS) {
			sql = CommonShell.reformatForSqlsvr(getDbConnection(), sql);
		}
		super.doSql(sql);
	}

	// Also find duplicate key values and update them to the next
	// available value
	Long nextAvailable = null;
	/**
	 * Uses nextAvailable, which stays null until initIDValue loads maxreserved. On Oracle and DB2,
	 * every row holding a duplicated value takes its own sequence value, so no copy keeps the old
	 * number. On SQL Server, rows are renumbered one at a time from the table's maxreserved.
	 */
	public void updateDuplicateUniqueIDs () 
		throws Exception
	{
		String select = 
			"Select t.tablename, t.uniquecolumnname, " +
			"s.sequencename From maxsequence s, maxtablecfg t " +
			"Where t.tablename = s.tbname And t.uniquecolumnname = " +
			"s.name";

		Util util = getUtil();
		Statement s = util.createStatement();
		ResultSet rs = s.executeQuery(select);
		while (rs.next())
		{
			// Names are lower-cased for the native table queries; updateSequence upper-cases them
			// again to match maxsequence.
			String tableName = rs.getString(1).toLowerCase();
			String idColumn = rs.getString(2).toLowerCase();
			String seqName = rs.getString(3).toLowerCase();
			// Each table starts from its own maxreserved value
			nextAvailable = null;
						
			// See if there are any dupilcate rows
			String getDuplicateID = "select <idColumn> from <table> group by <idColumn> having count(*) > 1"
			.replaceAll("<table>", tableName).replaceAll("<idColumn>", idColumn);
			
			Statement findDups = util.createStatement();
			
			ResultSet dupSet = findDups.executeQuery(getDuplicateID);
			while (dupSet.next()) {
				// Read as an int and written back as digits into the update, so the value must fit
				// in an int.
				int dupValue = dupSet.getInt(1);

				if (getDbIn() == dbOra) {
					String sql = "update <table> set <idColumn> = <seqName>.nextval where <idColumn> = <dupValue> "
					.replaceAll("<table>", tableName)
					.replaceAll("<idColumn>", idColumn)
					.replaceAll("<seqName>",seqName)
					.replaceAll("<dupValue>",Integer.toString(dupValue));
					
					doSql(sql);
				} else if (getDbIn() == dbDB2) {
					String sql = "update <table> set <idColumn> = nextval for <seqName> where <idColumn> = <dupValue> "
					.replaceAll("<table>", tableName)
					.replaceAll("<idColumn>", idColumn)
					.replaceAll("<seqName>",seqName)
					.replaceAll("<dupValue>",Integer.toString(dupValue));
					
					doSql(sql);
				} else if (getDbIn() == dbMSS) {
					String sql = "update top (1) <table> set <idColumn> = <newValue> where <idColumn> = <dupValue> "
					.replaceAll("<table>", tableName)
					.replaceAll("<idColumn>", idColumn)
					.replaceAll("<seqName>",seqName)
					.replaceAll("<dupValue>",Integer.toString(dupValue));

					boolean rowUpdated;
					// TOP (1) changes one row per pass until none keeps the duplicated value. For
					// example, with maxreserved 100 and value 7 on three rows, the rows get 101,
					// 102 and 103; a fourth pass draws 104, updates nothing and stops.
					do {
						Long newValue = getNextID(tableName, idColumn, seqName);
						Statement upgSt = util.createStatement();
						upgSt.execute(sql.replaceFirst("<newValue>", newValue.toString()));
						rowUpdated = upgSt.getUpdateCount() > 0;
						upgSt.close();
					} while (rowUpdated);

					// Runs after each duplicated value, so maxreserved ends at the last number
					// drawn, 104 in the example above; that number was drawn but never given to a
					// row.
					updateSequence(tableName, idColumn);
				}
			}
			dupSet.close();
			findDups.close();
		}		
		
		rs.close();
		s.close();
	}
	
	/**
	 * getKeyColumns
	 * 
	 * @param indexMeta TreeMap - index metadata
	 * @param tableCols TreeMap - column metadata
	 * @param indexToSkip String
	 * @return TreeMap
	 */
	public TreeMap<String, String> getKeyColumns(TreeMap indexMeta, TreeMap tableCols, String indexToSkip)
	throws Exception {
		//   Return map of key columns, keyed by key sequence number
		TreeMap<String, String> keyCols = new TreeMap<String, String>();
		// Column metadata wins: any column with a PRIMARYKEYCOLSEQ value makes the index metadata
		// ignored. Keys are strings in a TreeMap, so sequence "10" sorts before "2".
		boolean foundIt = false;  //  Have we found it yet?  If not check indexMeta as well
		String uniqueVal = "U";   //  Use this constant a few places
		//  Use Column metadata
		if ((tableCols != null) && !tableCols.isEmpty()) {
			for (Iterator i = tableCols.keySet().iterator(); i.hasNext();) {
				String colkey = (String) i.next();
				HashMap colInfo = (HashMap) tableCols.get(colkey);
				String primarykeycolseq =
					(String) colInfo.get("PRIMARYKEYCOLSEQ");
				if (!(primarykeycolseq == null || primarykeycolseq.equals(""))) {
					String name = (String) colInfo.get("COLUMNNAME");
					keyCols.put(primarykeycolseq, name);
					foundIt = true;
				}
			}
		}
		if (!foundIt && indexMeta != null && !indexMeta.isEmpty()) {
			//  Use Index metadata
			for (Iterator i = indexMeta.keySet().iterator(); i.hasNext();) {
				String ixname = (String) i.next();
				HashMap ixInfo = (HashMap) indexMeta.get(ixname);
				// check for unique index
				String uniquerule = (String) ixInfo.get("UNIQUERULE");
				// Only indexes whose UNIQUERULE is exactly "U" count, and the index named by
				// indexToSkip (case-insensitive) is passed over. Columns from several unique
				// indexes merge into one map, and a later index replaces an earlier column with
				// the same sequence key.
				if (!(uniquerule == null || !uniquerule.equals(uniqueVal) || (indexToSkip != null && !indexToSkip.equals("") && indexToSkip.equalsIgnoreCase(ixname)))) {
					TreeMap keys = (TreeMap) ixInfo.get("$MAXSYSKEYS");
					for (Iterator keyIter =
							keys.keySet().iterator(); keyIter.hasNext();) {
						String seq = (String) keyIter.next();
						HashMap keyInfo = (HashMap) keys.get(seq);
						String colName = (String) keyInfo.get("COLNAME");
						keyCols.put(seq, colName);
					}
				}
			}
		}
		return keyCols;
	}

	private void initIDValue(String tableName, String columnName)
			throws Exception {
		// Only the first call after the counter is cleared reads maxsequence; later calls keep the
		// existing counter whatever table is passed. If no maxsequence row matches, the counter stays null and getNextID
		// fails on unboxing.
		if (nextAvailable == null) {
			String sqlSelect = "Select sequencename, maxreserved From "
					+ "maxsequence Where tbname = '"
					+ tableName
					+ "' And name = '" + columnName + "'";
			Statement s = getUtil().createStatement();
			ResultSet rs = s.executeQuery(sqlSelect);
			if (rs.next())
				nextAvailable = rs.getLong(2);
			rs.close();
			s.close();
		}
	}

	/**
	 * Each call advances the shared counter before returning it, so with maxreserved 100 the first
	 * call returns 101 and the next 102; a missing maxsequence row leaves it null and this
	 * unboxing throws.
	 */
	private long getNextID(String tableName, String columnName,
			String sequenceName)
			throws Exception {

		initIDValue(tableName, columnName);

		// Increment our marker and return it as the next
		// referential ID for this table
		return ++this.nextAvailable;
	}

	private void updateSequence(String tableName, String columnName)
			throws Exception {
		// Writes the shared counter back as the table's maxreserved, so it must run after the IDs
		// it covers have been drawn through getNextID.
		String sql = "Update maxsequence Set maxreserved = " + nextAvailable +
				" Where tbname = '" + tableName.toUpperCase() +
				"' And name = '" + columnName.toUpperCase() + "'";
		
		doSql(sql);
	}
	
	/**
	 * dropIndex
	 * 
	 * @param indexName String
	 * @param tableName String
	 */
	private void dropIndex(String indexName, String tableName)
			throws Exception {
		String sql = "Drop Index ";
		// MSSQL requires a table name in front of the index name in the drop
		// index statement.
		if (getDbIn() == dbMSS) {
			// SQL Server form is table.index, for example "Drop Index asset.mxesupgasset"; other
			// databases take the bare index name.
			sql += tableName.toLowerCase() + "." + indexName;
		} else {
			sql += indexName;
		}
		try {
			// Only SQLException is swallowed, so a failed drop does not stop the step; other
			// exceptions from doSql still propagate.
			doSql(sql);
		} catch (SQLException e) {
			// ignore
		}
	}

	/**
	 * dropIndex
	 * 
	 * @param tableName String
	 */
	private void dropIndex(String tableName) throws Exception {
		// The name is derived, not looked up, so only indexes following the mxesupg naming are
		// found; for example "asset" gives "mxesupgasset".
		String indexName = createIndexName(tableName);

		// Only drop the index if it already exists.
		if (getUtil().nativeIndexExists(indexName, tableName)) {
			dropIndex(indexName, tableName);
		}
	}

	/**
	 * dropIndexes
	 * 
	 * @param tables String[]
	 */
	public void dropIndexes(String[] tables) throws Exception {
		for (int i = 0; i < tables.length; i++) {
			// Lower-cased before both the name derivation and the existence check.
			String tableName = tables[i].toLowerCase();
			dropIndex(tableName);
		}
	}

	/**
	 * createTempIndex
	 * 
	 * @param tableName String
	 * @param indexName String
	 * @param columns String[]
	 * @return String
	 */
	private String createTempIndex(String tableName, String indexName,
			String[] columns) {
		// For example ("ASSET", "mxesupgasset", {"siteid", "assetnum"}) gives "Create Index
		// mxesupgasset On asset(siteid, assetnum)".
		String sql = "Create Index " + indexName + " On " +
				tableName.toLowerCase() + "(";
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql += ", ";
			sql += columns[i];
		}
		sql += ")";
		return sql;
	}

	/**
	 * createTempIndex
	 * 
	 * @param tableName String
	 * @param columns String[]
	 * @return String
	 * @throws Exception
	 */
	private String createTempIndex(String tableName, String[] columns)
			throws Exception {
		String sql = null;
		// See if this index exists already, we could have properly
		// configured indices on this table with these columns.
		String indexName =
				getUtil().nativeIndexExistsForColumns(tableName, columns);
		// Returns null when a native index on the same columns already exists, so no second index
		// is built for them.
		if (indexName == null) {
			indexName = createIndexName(tableName);
			sql = createTempIndex(tableName, indexName, columns);
		}
		return sql;
	}

	/**
	 * createIndexName
	 * 
	 * @param tableName String
	 * @return String
	 */
	private String createIndexName(String tableName) {
		String indexName = "mxesupg" + tableName.toLowerCase();
		return indexName;
	}

	/**
	 * createTempIndexes
	 * 
	 * @param tables String[]
	 * @param columns String[]
	 * @throws Exception
	 */
	public void createTempIndexes(String[] tables, String[] columns)
			throws Exception {
		ArrayList<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < tables.length; i++) {
			// A table that already has a matching index contributes a null entry to the list
			// passed to doSql.
			sqlList.add(createTempIndex(tables[i], columns));
		}
		doSql(sqlList);
	}

	/**
	 * getUniqueColumnName
	 * 
	 * @param tableName String
	 * @return String
	 */
	public String getUniqueColumnName(String tableName) throws Exception {
		String sqlSelect = "Select uniquecolumnname From " +
				"maxtablecfg Where tablename = '" + tableName.toUpperCase() +
				"'";
		// The name is upper-cased to match maxtablecfg; the result is whatever selectString
		// returns for that single value.
		String columnName = getUtil().selectString(sqlSelect);
		return columnName;
	}

	/**
	 * getSequenceName
	 * 
	 * @param table String
	 * @param column String
	 * @return String
	 */
	public String getSequenceName(String table, String column)
			throws Exception {
		String sqlSelect = "Select sequencename From " +
				"maxsequence Where tbname = '" + table.toUpperCase() +
				"' And name = '" + column.toUpperCase() + "'";
		String sequenceName = getUtil().selectString(sqlSelect);
		return sequenceName;
	}

	/**
	 * getWhereClause
	 * 
	 * @param columns String[]
	 * @param values ResultSet
	 * @return String
	 */
	public String getWhereClause(String[] columns, ResultSet values)
			throws Exception {
		ResultSetMetaData rsm = values.getMetaData();
		String sql = "";
		// columns[i] pairs with result set column i + 2. Numeric JDBC types are written bare, all
		// others in quotes after singleToDoubleQuotes, and a null value becomes "Is Null". For
		// example, columns {"a", "b"} over a VARCHAR "X" and an INTEGER 4 give "a = 'X' And b =
		// 4".
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql += " And ";
			sql += columns[i];
			// shift by 2 that's where where key parts start
			String value = values.getString(i + 2);
			value = getUtil().singleToDoubleQuotes(value);
			int columnType = rsm.getColumnType(i + 2);
			if (columnType == Types.NUMERIC ||
					columnType == Types.DECIMAL ||
					columnType == Types.BIGINT ||
					columnType == Types.INTEGER ||
					columnType == Types.SMALLINT ||
					columnType == Types.FLOAT ||
					columnType == Types.DOUBLE ||
					columnType == Types.TINYINT) {
				sql += (value != null ? " = " + value + "" : " Is Null");
			} else {
				sql += (value != null ? " = '" + value + "'" :
						" Is Null");
			}
		}
		return sql;
	}

	/**
	 * updateTable
	 * 
	 * @param tableName String
	 * @param columnName String
	 * @param whereClause String
	 * @param newValue long
	 */
	public String updateTable(String tableName, String columnName,
			String whereClause, long newValue) {
		String sql = null;
		// For example ("ASSET", "ASSETUID", "siteid = 'S1'", 42) gives "Update asset Set assetuid
		// = 42 Where siteid = 'S1'".
		sql =
				"Update " + tableName.toLowerCase() + " Set " +
				columnName.toLowerCase() + " = " + newValue + " Where " +
				whereClause;
		return sql;
	}

	/**
	 * updateTables
	 * 
	 * @param tables String[]
	 * @param columnName String
	 * @param whereClause String
	 * @param newValue long
	 */
	public ArrayList<String> updateTables(String[] tables, String columnName,
			String whereClause, long newValue) {
		ArrayList<String> sqlList = new ArrayList<String>();
		// Every table receives the same column, where clause and value, one statement each, in
		// array order.
		for (int i = 0; i < tables.length; i++) {
			sqlList.add(updateTable(tables[i], columnName, whereClause,
					newValue));
		}
		return sqlList;
	}

	/**
	 * getColumnsFromTable
	 * 
	 * @param table HashMap
	 * @return TreeMap
	 */
	public TreeMap getColumnsFromTable(HashMap table) throws Exception {
		TreeMap columns = new TreeMap();

		// Returns an empty TreeMap, not null, when there is no $ATTRIBUTES map or it lacks
		// $MAXATTRIBUTES.
		TreeMap attributes = (TreeMap) table.get("$ATTRIBUTES");
		if ((attributes != null) &&
				attributes.containsKey("$MAXATTRIBUTES"))
			columns = (TreeMap) attributes.get("$MAXATTRIBUTES");

		return columns;
	}

	public void updateColumnIDs() throws Exception
	{
		ArrayList<String> list = new ArrayList<String>();

		// All statements are collected and run together by doSql(list) at the end, so nothing is
		// written until every table has been examined. A table is handled only if its native
		// column exists, it has rows, and some row holds 0 or null.
		String select = "Select s.sequencename, t.tablename, t.uniquecolumnname " +
			"From maxsequence s, maxtablecfg t " +
			"Where t.tablename = s.tbname And t.uniquecolumnname = " +
			"s.name";

		Util util = getUtil();
		Statement s = util.createStatement();
		try
		{
			ResultSet rs = s.executeQuery(select);
			while (rs.next())
			{
				String sequenceName = rs.getString(1);
				String tableName = rs.getString(2);
				String columnName = rs.getString(3).toLowerCase();
				// Looked up before the filters below; the result is cached, so each table is
				// checked against the database at most once.
				boolean hasLangCode = hasLangCodeColumn(tableName);

				// Check to see if the column exists in the native table, we might have
				// just renamed it.  We might also have allowed null, so we should also
				// make sure there are records with 0 in it.

				if (util.nativeColumnExists(tableName, columnName) &&
						 !util.tableIsEmpty(tableName) &&
						 recordExistsWithNullorZero(tableName, columnName))
				{
					 if (getDbIn() == dbOra)
					 {
						String sql = "Update " + tableName +
							" Set " + columnName + " = " + sequenceName + ".NEXTVAL";
						 if (hasLangCode)
							 sql += " , langcode = '" + langCode + "'";
						 sql += " Where " + columnName +
								 " = 0 or " + columnName + " is null or " + columnName + " = ''";
						 list.add(sql);
						 // Reading NEXTVAL again after the update draws one more sequence value,
						 // so maxreserved ends above every ID just assigned.
						 list.add("Update maxsequence Set maxreserved = " + sequenceName +
							 ".NEXTVAL Where sequencename = '" + sequenceName + "'");
				     }
				     else if (getDbIn() == dbMSS)
				     {
				    	// On SQL Server the table is filled only when every row is 0 or null; if
				    	// some rows already have IDs, nothing is done for that table. The langcode
				    	// column is not set on this path.
				    	if (columnContainsAllNullsorZeros(tableName, columnName)) {
				    		// Number the rows through a temporary identity column
						     tableName = tableName.toLowerCase();
						     String identityColumn = tableName + "identity";
						     // The temporary IDENTITY(1,1) column numbers the rows 1..n, those
						     // numbers are copied into the ID column, and the helper column is
						     // dropped. maxreserved then becomes the largest number used, n.
						     list.add("Alter Table " + tableName +
				                 " Add " + identityColumn + " integer IDENTITY(1,1)");
				             String sql = "Update " + tableName +
				                 " Set " + columnName + " = " + identityColumn;
						     list.add(sql);
						     list.add("Alter Table " + tableName + " Drop Column " + identityColumn);
							 list.add("Update maxsequence Set maxreserved =" +
							      " (Select max(" + columnName + ") From " + tableName + ")" +
							      " Where sequencename = '" + sequenceName + "'");
						}
				     }
				     else if (getDbIn() == dbDB2)
				     {
						String sql = "Update " + tableName +
						" Set " + columnName + " = nextval for " + sequenceName;
						 if (hasLangCode)
							 sql += " , langcode = '" + langCode + "'";
						 sql += " Where " + columnName +
								 " = 0 or " + columnName + " is null";
						 list.add(sql);
						 list.add("Update maxsequence Set maxreserved = nextval for " + sequenceName +
							 " Where sequencename = '" + sequenceName + "'");					 
				     }
					 
					
					// Commits after each table's statements, with a final commit added so even an
					// empty list ends with one.
					list.add("Commit");
				}
			}
		}
		finally
		{
			if (s != null)
				{
					s.close();
				}
		}
		list.add("Commit");
		doSql(list);
	}

	// Remember which tables have a langcode column so we don't
	// have to check every time.
	HashMap<String, Boolean> langCodeMap = new HashMap<String, Boolean>();

	/**
	 * Cached in langCodeMap by upper-case table name, so "asset" and "ASSET" share one entry and
	 * one native lookup.
	 */
	public boolean hasLangCodeColumn(String tableName)
	throws Exception
	{
		boolean hasLangCode = false;
		
		// just in case
		tableName = tableName.toUpperCase();
		
		if (!langCodeMap.containsKey(tableName)) {
			hasLangCode = getUtil().nativeColumnExists(tableName, "langcode");
			langCodeMap.put(tableName, new Boolean(hasLangCode));
		}
		else hasLangCode = langCodeMap.get(tableName).booleanValue(); 
		
		return hasLangCode;
	}
	
	/**
	 * isSystemTable
	 * 
	 * @param tableName String
	 * @return boolean
	 */
	public boolean isSystemTable(String tableName) {
		// Matching is exact and case-sensitive against SYSTEMTABLES; MAXSEQUENCE always counts,
		// but "maxsequence" in lower case does not.
		for (int i = 0; i < SYSTEMTABLES.length; i++) {
			if (tableName.equals(SYSTEMTABLES[i]))
				return true;
		}
		return tableName.equals("MAXSEQUENCE");

	}

	/**
	 * isSysDataTable
	 * 
	 * @param tableName String
	 * @return boolean
	 */
	public boolean isSysDataTable(String tableName) {
		// Same rule as isSystemTable but over SYSDATATABLES, with MAXSEQUENCE again always
		// included.
		for (int i = 0; i < SYSDATATABLES.length; i++) {
			if (tableName.equals(SYSDATATABLES[i])) {
				return true;
			}
		}
		return tableName.equals("MAXSEQUENCE");
	}
	
	public boolean columnContainsAllNullsorZeros(String tbname, String name) throws Exception{
		String sql="";
		boolean allNullsOrZeros=false;
		// On DB2 the query looks for a row that is neither 0 nor null, so true means every row is
		// 0 or null; an empty table also gives true because no row is found.
		if (getDbIn() == dbDB2){
			sql += "select 1 from " + tbname.toLowerCase()
			+ " where (" + name.toLowerCase() + "!=0 and "
			+ name.toLowerCase() + " is not null)";
		}
		else{
			sql+= "select 1 from " + tbname.toLowerCase()
			+ " where (" + name.toLowerCase() + "!=0 or "
			+ name.toLowerCase() + "!=null)";
		}
		if (getUtil().rowFound(sql))
			allNullsOrZeros = false;
		else
			allNullsOrZeros = true;
		
		return allNullsOrZeros;
	}
	
	/**
	 * True as soon as one row has 0 or null in the column; Oracle also matches an empty string,
	 * which Oracle stores as null.
	 */
	public boolean recordExistsWithNullorZero(String tbname, String name)
		throws Exception
	{
		String sql = "";
		
		if (getDbIn() == dbOra)
			sql = "select 1 from " + tbname.toLowerCase()
			+ " where (" + name.toLowerCase() + "=0 or "
			+ name.toLowerCase() + " is null or "
			+ name.toLowerCase() + "='')";
		else	

			sql = "select 1 from " + tbname.toLowerCase()
					+ " where (" + name.toLowerCase() + "=0 or "
					+ name.toLowerCase() + " is null)";
		
		return getUtil().rowFound(sql);
	}

	public void updateNullRecordsToZero(String tbname, String name)
		throws Exception
	{
		// DB2 only converts nulls; other databases also convert empty strings, and the change is
		// committed at once.
		if (getDbIn() == dbDB2)
			doSql("update " + tbname.toLowerCase()
				+ " set " + name.toLowerCase()
				+ "=0 where (" + name.toLowerCase() + " is null)");
		else
			doSql("update " + tbname.toLowerCase()
				+ " set " + name.toLowerCase()
				+ "=0 where (" + name.toLowerCase() + " is null or "
				+ name.toLowerCase() + "=''"
				+ ")");
		doSql("commit");
	}
	/**
	 * For each MODULE element, entries of that module's menu that sit before the module's own
	 * position are moved to the end. The maximum is read again for each entry, so each moved entry
	 * lands after the last.
	 */
	public void moveAppIntoModuleIfNeeded() throws Exception
	{
	     Statement s = null;
	        ResultSet rs = null;
	        Statement s2 = null;
	        ResultSet rs2 = null;
        try
        {
            //  This gets the appKeyValues for the selected Module
            String modules = "select moduleapp, position from maxmenu where elementtype='MODULE'";

            s = getDbConnection().createStatement();
            s2 = getDbConnection().createStatement();
            rs = s.executeQuery(modules);
            while (rs.next())
            {
                String moduleapp = rs.getString(1);
                int position = rs.getInt(2);  
                
                String applications = "select menutype,moduleapp,keyvalue,elementtype from maxmenu " 
                     + "where menutype='MODULE' and elementtype!='MODULE' and moduleapp='"
                     + moduleapp  +"' and position<" + position + "";
                
                rs2 = s2.executeQuery(applications);
                while (rs2.next())
                {
                                    
                    String keyvalue = rs2.getString("keyvalue");
                    String elementtype = rs2.getString("elementtype");
                      // For example, a module at position 5 with entries at 2 and 3 and a current
                      // maximum of 9 moves them to 10 and then 11.
                      String maxPos = getUtil().selectString("select max(position)+1 from maxmenu where moduleapp='" 
                     + moduleapp  +"' and menutype='MODULE'");

                     if (maxPos != null && !maxPos.equals(""))
                     {
                        int pos = Integer.parseInt(maxPos);
                         
                         doSql("update maxmenu set position=" + pos + "  where moduleapp='" 
                            + moduleapp  +"' and keyvalue='"+ keyvalue +"' and menutype='MODULE' and elementtype='"+ elementtype +"'");
                     }
                         
                        //commit the change
                        doSql("commit");
                }
            }
            
        }
        finally    
        {
            if (rs != null)
            {
                rs.close();
            }
            if (s != null)
            {
                s.close();
            }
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
	
	/**
	 * First pass: every app with an originalapp is moved to the end of its module's menu unless a
	 * HEADER sits at its current position. Second pass: such apps are moved from SUPP and
	 * REPORTING to SETUP and from SAFETY to PLANS.
	 */
	public void updateMaxMenu() throws Exception
	{
	    Statement  s2 = null;
	    Statement   s3 = null;

	    ResultSet rs2 = null;
	    ResultSet rs3 = null;
		    
	    try
	    {
	        String origApps = "select app from maxapps where originalapp is not null";
	        s2 = getDbConnection().createStatement();
	        s3 = getDbConnection().createStatement();
        
	        rs2 = s2.executeQuery(origApps);
	        int pos = 0;
	        while (rs2.next())
	        {
	            String customAppname = "";
	            String module = "";
	         
	            customAppname = rs2.getString("app");
	            module = getUtil().selectString("select moduleapp from maxmenu where keyvalue='" 
	                    +customAppname  +"' and elementtype='APP'");
	            
	            String checkHeader = "select position from maxmenu where moduleapp='" 
	                   + module + "' and keyvalue='" + customAppname + "' and menutype='MODULE' ";
	            rs3 = s3.executeQuery(checkHeader);
	            // When several module rows match, the last one read sets pos.
	            while(rs3.next())
	            {
	                 pos = rs3.getInt("position");
	            }
	            
	            String headerExists = getUtil().selectString("select 1 from maxmenu where menutype='MODULE' and moduleapp='" 
	                    +module  +"' and position=" + pos +"" + " and subposition=0 and elementtype='HEADER'");
	            
	                // An app with no APP row gives a null module and is left untouched, as is one
	                // already under a header at subposition 0.
	                if(headerExists==null && module!=null && !module.equalsIgnoreCase(""))
	                {
	                  String maxPos = getUtil().selectString("select max(position)+1 from maxmenu where moduleapp='" 
	                          + module  +"' and menutype='MODULE'");

	                  if (maxPos == null || maxPos.equals(""))
	                continue;

	                 int position = Integer.parseInt(maxPos);

	                 doSql("update maxmenu set position=" + position + ",  subposition=0  where moduleapp='" 
	                      + module  +"' and keyvalue='"+ customAppname +"' and menutype='MODULE' and elementtype='APP'");
	                }
	            
	        }
	        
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
	        if (rs3 != null)
	        {
	            rs3.close();
	        }
	        if (s3 != null)
	        {
	            s3.close();
	        }
	    }
	        
        //commit the change
        doSql("commit");
	    
	    //---MOVE APPS TO NEW MODULES---
        //old/new modules
        String[][] modules = {{ "SUPP","SETUP" },{ "REPORTING","SETUP" },{ "SAFETY","PLANS" }};
        Statement s = null;
        ResultSet rs = null;

        for(int x = 0; x < modules.length ; x++)
        {
            String sql = "";
            String oldMod = modules[x][0];
            String newMod = modules[x][1];
            // Only apps with an originalapp whose own APP row has a position are moved; others
            // stay in the old module.
            sql = "select keyvalue from maxmenu where moduleapp='" +oldMod +"' and elementtype='APP'";
            
            try{
                    
                s = getDbConnection().createStatement();
                rs = s.executeQuery(sql);
                while (rs.next())
                {
                    String appName = "";
                    String originalApp = "";
                    appName = rs.getString("keyvalue");
                     originalApp = getUtil().selectString("select originalapp from maxapps where app='" +appName +"'");
            
                    if (originalApp == null || originalApp.equals(""))
                        continue;
                    
                    String maxPos = getUtil().selectString("select position from maxmenu where keyvalue='" 
                            + originalApp  +"' and elementtype='APP'");

                    if (maxPos == null || maxPos.equals(""))
                    continue;

                    int position = Integer.parseInt(maxPos);

                    // The app takes its original app's position, and the subposition is one past
                    // the largest subposition of any menu row at that position, across all
                    // modules.
                    doSql("update maxmenu set moduleapp='" + newMod + "', position=" 
                          + position + ",  subposition=(select max(subposition)+1 from maxmenu where position=" + position + ")  where moduleapp='" 
                           + oldMod  +"' and keyvalue='"+ appName +"'");
                    
                                           
                }
                
            }
            finally
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            }
        } 
        
      //commit the change
        doSql("commit");
	}
		
	
	/*****************************************************************
	 * Make sure every menu item has the unique keyvalue
	 * @exception Exception
	 *****************************************************************/
	public void doMenuKeyValue() throws Exception
	{
	    // Fills missing key values as "M" + position + subposition, then resolves groups that
	    // share a key value. APP, OPTION and MODULE groups are cut to one row; other types are
	    // renamed by position. Empty-string key values are filled last.
	    Statement s = null;
	    ResultSet rs = null;
	    Statement sdup = null;
	    ResultSet rsdup = null;
	    
	    try
	    {
	        s = getUtil().createStatement();
		    rs = s.executeQuery("select menutype,moduleapp,position,subposition,elementtype from maxmenu where keyvalue is null");
		        
		    while (rs.next())
		    {
		        String type = rs.getString(1);
		        String app = rs.getString(2);
		        int pos = rs.getInt(3);
		        int subPos = rs.getInt(4);
		        String elementType = rs.getString(5);
		        // For example position 3 and subposition 12 give "M312", the same key that
		        // position 31 and subposition 2 give, which the duplicate pass that follows can
		        // pick up.
		        String keyVal = "M" + pos + subPos;
		        
		        doSql("update maxmenu set keyvalue='" + keyVal +"' where moduleapp='" 
		                + app  +"' and menutype='" + type + "'" +" and elementtype = '" + elementType +"' and position=" 
		                + pos  + " and subposition=" + subPos +"");
		    }

		    	//Check for Duplicate menus
	        sdup = getUtil().createStatement();
		    rsdup = s.executeQuery("select menutype,moduleapp,elementtype,keyvalue from maxmenu group by menutype,moduleapp,elementtype,keyvalue having count(*) > 1");
		        
		    while (rsdup.next())
		    {
		        String type = rsdup.getString(1);
		        String app = rsdup.getString(2);
		        String elementType = rsdup.getString(3);
		        String keyvalue = rsdup.getString(4);
		        
		        // Groups with a null element type are neither deleted nor renamed.
		        if(elementType!=null)
		        {
		            if(elementType.equalsIgnoreCase("APP")||elementType.equalsIgnoreCase("OPTION") || elementType.equalsIgnoreCase("MODULE"))
		                deleteMaxMenu(type,app,elementType,keyvalue);
		            else
		                updateMaxMenu(type,app,elementType,keyvalue);
		        }
		    }
		    updateEmptyKeyVal();
		    doSql("commit");
	        
	    }
	    finally
	    {
	         if (rs != null)
	        {
	            rs.close();
	        }
	        if (s != null)
	        {
	            s.close();
	        }
	        if (rsdup != null)
	        {
	            rsdup.close();
	        }
	        if (sdup != null)
	        {
	            sdup.close();
	        }
	    }
	}
	
	/**
	 * Keeps the first row the query returns for the duplicate key and deletes the rest by position
	 * and subposition; the query has no ORDER BY, so which row survives is whatever the database
	 * returns first.
	 */
	public void deleteMaxMenu(String type,String app,String elementType,String keyvalue) throws Exception
	{
	    Statement supd = null;
	    ResultSet rsupd = null;
	    
	    try
	    {
	        supd = getUtil().createStatement();
	        rsupd = supd.executeQuery("select position,subposition from maxmenu where moduleapp='" 
	                + app  +"' and menutype='" + type + "' and elementtype = '"+ elementType + "' and keyvalue='" + keyvalue +"'" );
	        int count = 0;
	        String kept = null;
	        while(rsupd.next())
	        {
                count ++;
                if(count == 1)
                    kept = rsupd.getInt(1) + "," + rsupd.getInt(2);
            if(count > 1)
            {
                    int posupd = rsupd.getInt(1);
                    int subPosupd = rsupd.getInt(2);
                    // A row sharing the kept row's position and subposition is not deleted, as
                    // that delete would remove the kept row too.
                    if(!kept.equals(posupd + "," + subPosupd))
                    doSql("delete from maxmenu where moduleapp='" 
           		                + app  +"' and menutype='" + type + "' and elementtype = '"+ elementType + "' and keyvalue = '"+ keyvalue +"' and position=" 
           		                + posupd + " and subposition=" + subPosupd +"");
            }
	        }
	    }
	    finally
        {
             if (rsupd != null)
            {
                rsupd.close();
            }
            if (supd != null)
            {
                supd.close();
            }
        }
	}
	
	/**
	 * Renames each duplicate to "M" + position + subposition; the update's where clause omits
	 * keyvalue, so every row of that type, module and element at the same spot gets the same new
	 * key.
	 */
	public void updateMaxMenu(String type,String app,String elementType,String keyvalue) throws Exception
	{
	    Statement supd = null;
	    ResultSet rsupd = null;
	    
	    try
	    {
	        supd = getUtil().createStatement();
	        rsupd = supd.executeQuery("select position,subposition from maxmenu where moduleapp='" 
	                + app  +"' and menutype='" + type + "' and elementtype = '"+ elementType + "' and keyvalue='" + keyvalue +"'" );
	        
	        while(rsupd.next())
	        {
	            int posupd = rsupd.getInt(1);
	            int subPosupd = rsupd.getInt(2); 
	            String keyVal = "M" + posupd + subPosupd;
	            
	            doSql("update maxmenu set keyvalue='" + keyVal +"' where moduleapp='" 
	                        + app  +"' and menutype='" + type + "'" +" and elementtype = '" + elementType +"' and position=" 
	                        + posupd  + " and subposition=" + subPosupd +"");
	            
	          
	        }
	        
	    }
	    finally
	    {
	         if (rsupd != null)
	        {
	            rsupd.close();
	        }
	        if (supd != null)
	        {
	            supd.close();
	        }
	    }
	}
	
	/**
	 * Same fill rule as the null pass in doMenuKeyValue, for rows whose key value is an empty
	 * string; on Oracle, which stores an empty string as null, this query finds no rows and the
	 * null pass has already handled them.
	 */
	public void updateEmptyKeyVal() throws Exception
	{
	    Statement supd = null;
	    ResultSet rsupd = null;
	    
	    try
	    {
	        supd = getUtil().createStatement();
	        rsupd = supd.executeQuery("select menutype,moduleapp,position,subposition,elementtype from maxmenu where keyvalue =''");
	        
	        while(rsupd.next())
	        {
	        	 String type = rsupd.getString(1);
			     String app = rsupd.getString(2);
			     int pos = rsupd.getInt(3);
			     int subPos = rsupd.getInt(4);
			     String elementType = rsupd.getString(5);
			     String keyVal = "M" + pos + subPos;
			    
			     doSql("update maxmenu set keyvalue='" + keyVal +"' where moduleapp='" 
			                + app  +"' and menutype='" + type + "'" +" and elementtype = '" + elementType +"' and position=" 
			                + pos  + " and subposition=" + subPos +"");
	        }
	        
	    }
	    finally
	    {
	         if (rsupd != null)
	        {
	            rsupd.close();
	        }
	        if (supd != null)
	        {
	            supd.close();
	        }
	    }
	}
	
}
