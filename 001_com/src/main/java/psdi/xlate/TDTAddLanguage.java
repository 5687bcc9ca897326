/*
 * Adds a new language to the database by reading the translated XLIFF file for each multilanguage
 * table, plus LONGDESCRIPTION, and writing the translations into the matching language tables. The
 * constructor builds a configuration helper and a text-search helper from the handler's
 * connection; if either step fails, configUtil stays null and addLanguage returns at once.
 * addLanguage validates the language code, settles the version filter, and loads do-not-translate
 * lists and tenant settings. For each table it then either replaces long-description rows directly
 * or, tenant by tenant, sorts XLIFF records into grouped updates and inserts. The inserts sit
 * between dropIndexes and recreateIndexes, which share the dropNCreateIndexes and doNotCreateIndex
 * lists and must run in that order.
 */
package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import psdi.configure.CommonShell;
import psdi.configure.TextSearch;
import psdi.configure.Util;

/**
 * Extends CommonShell so the constructor can call setupNested on this object, and so dropIndexes
 * can use inherited members such as doSql.
 */
public class TDTAddLanguage extends CommonShell
{
	private TDTDBHandler DBhandler;
	/**
	 * Language to add; the constructor or setaddLang replaces this default, and addLanguage
	 * validates and normalises it before use.
	 */
	private String addLang = "SV";
	private boolean systemExit = false;
	/**
	 * Counts statements executed without error; it is read only to choose error code 1 (nothing
	 * written yet) or 2 (partial work) when systemExit is set.
	 */
	private int updatedRecords = 0;
	/**
	 * When true, readXLIFF is told to apply its message fix, and the MAXMESSAGES table gets the
	 * quote-doubling step.
	 */
	private boolean maxMessFix;
	/**
	 * Recomputed per table: true only for MAXMESSAGES while maxMessFix is on.
	 */
	private boolean changeQuotes;
	/**
	 * Recomputed per table from the default and demo do-not-translate maps; each flag selects
	 * whether the matching key list is consulted for that table.
	 */
	private boolean tableInDoNotTranslateList; 
	private boolean tableInDoNotTranslateList_Maxdemo;
	/**
	 * "None" means addLanguage looks up the stored XLIFF version itself; addLanguage writes the
	 * result back into this field, so a second call on the same object reuses it.
	 */
	private String Version = "None";
	/**
	 * "CORE" selects the multilanguage directory for XLIFF files; any other value selects that
	 * PMP's directory and keys the stored version lookup and update.
	 */
	private String PMPName="CORE";
	/**
	 * Column list for the current table, with entries carrying a suffix; a record whose column
	 * plus " E" is absent is marked do-not-translate.
	 */
	private ArrayList<String> translatableColumnsForTable = null;
	private HashMap<String, ArrayList<String>> doNotTranslateList = null;
	private HashMap<String, ArrayList<String>> doNotTranslateList_Maxdemo = null;
	private String localeForDomain;
	/**
	 * Highest version among the records applied in this run, starting from the stored version when
	 * there is one; it is saved through setXLIFFVersion after each table pass.
	 */
	private String GreatestVersion;
	
	/**
	 * Null here is the signal that setup failed; addLanguage checks it before doing anything.
	 */
	private Util configUtil = null;
	private TextSearch textSearchHelper = null;
	/**
	 * Index names whose drop failed in dropIndexes; recreateIndexes skips any statement that
	 * mentions one of them.
	 */
	private ArrayList<String> doNotCreateIndex = null;
	/**
	 * Drop and create statements produced by dropIndexes and replayed by recreateIndexes for the
	 * same language table.
	 */
	private ArrayList<String> dropNCreateIndexes = null;
	/**
	 * True when the current table's multi-tenant storage type is system, which limits processing
	 * to the master context.
	 */
	private boolean mtIsSystem = false;
	/**
	 * Setting for the master context; it also serves as the default when a tenant's own setting is
	 * read.
	 */
	private boolean useMTTranslationforMaster = true;
	/**
	 * Tenant codes whose setting came back false; for tables of the exclude storage type, these
	 * tenants are skipped.
	 */
	private HashSet<String> useMTTranstionForTenant = null;
	/**
	 * On a non-demo database, tables of transactional storage type are skipped for every tenant.
	 */
	private boolean isDemoDatabase = false;
	
	/**
	 * Stores the run settings, then builds the Util and TextSearch helpers against the handler's
	 * connection. Both helpers are needed by dropIndexes and recreateIndexes. Any exception is
	 * logged and leaves configUtil null, so the object stays inert rather than throwing.
	 */
	public TDTAddLanguage(TDTDBHandler DBhandler, String addLang, boolean systemExit, boolean maxMessFix, String localeForDomain, String Version)
	{
		this.DBhandler = DBhandler;
		this.addLang = addLang;
		this.systemExit = systemExit;
		this.maxMessFix=maxMessFix;
		this.localeForDomain=localeForDomain;
		this.Version=Version;
		
		try
		{
			// A failure here skips the nested setup entirely, because of the null check that
			// follows.
			configUtil = new Util(this.DBhandler.getConnection(), null, null);
		}
		catch(Exception e)
		{
			configUtil = null;
			DBhandler.writeToLog("addlang17", "tdtoolkit");
		}
		if(null != configUtil)
		{
			try
			{
				// Initialises the inherited shell state from the handler's connection, schema
				// owner, driver, log directory and URL before the text-search helper is built on
				// top of it.
				setupNested(DBhandler.getConnection(), configUtil, DBhandler.getSchemaOwner(), DBhandler.getDriver(), DBhandler.getLogDir(), false, true, null, DBhandler.getURL());

				textSearchHelper  = new TextSearch(configUtil, DBhandler.getConnection(), this);
			}
			catch(Exception e)
			{
				
				configUtil = null;
				DBhandler.writeToLog("addlang18", "tdtoolkit");
			}
		}
	}
	
	public void setPMPName(String PMPName) {
		this.PMPName = PMPName;
	}
	
	public void setaddLang(String addLang) {
		this.addLang = addLang;
	}
	
	/**
	 * Passing "None" makes addLanguage read the stored version and apply only records later than
	 * it.
	 */
	public void setVersion(String Version) {
		this.Version = Version;
	}
	
	/**
	 * Runs the whole add-language process: validation, version setup, loading the do-not-translate
	 * lists and tenant settings, then one pass per multilanguage table whose XLIFF file exists. At
	 * the end it refreshes the text search index. Errors are logged rather than thrown; with
	 * systemExit set they set the handler's error code.
	 */
	public void addLanguage(){
		
		if(null == configUtil)
		{
			// Setup failed in the constructor, so nothing is attempted.
			return;
		}
		boolean recordIDFound = false;
		boolean isLater=true;

		String MLTable = "";
		String fileName="";
		String oldQuoteString = "";
		String quoteFix = "";
		String uniqueColID= "";
		
		ArrayList<String> doNotTranslateKeys = null; 
		ArrayList<String> doNotTranslateKeys_Maxdemo = null; 
		
		
		String langCode = addLang;
		
		// validate new add language against valid list
		if (!DBhandler.isLangValid(langCode))
		{
			DBhandler.writeToLog("addlang1","tdtoolkit", langCode);
			return;
		}
		
		// The code is replaced by the handler's canonical form before it is compared with the base
		// language and used in file paths and SQL.
		langCode = DBhandler.getValidLangcode(langCode);

		
		
		// The base language already lives in the base tables, so adding it is refused.
		if (DBhandler.getBaseLang().equalsIgnoreCase(langCode)){
			DBhandler.writeToLog("addlang2","tdtoolkit");
			return;
		}
		
		// determine xliff version
		GreatestVersion = "None";
		// With no version given, the stored version for this PMP and language becomes the filter.
		// The value "Insert_Version_Here" means none is stored, so Version stays "None" and each
		// record only needs a valid version string.
		if (Version.equals("None")){
			Version = DBhandler.getXLIFFVersion(PMPName, langCode);
			if (Version.equals("Insert_Version_Here")){
				Version = "None";
				DBhandler.writeToLog("addlang3","tdtoolkit");
			}
			else {
				DBhandler.writeToLog("addlang4","tdtoolkit",Version);
				// Seeding GreatestVersion with the stored version means the value saved later
				// never falls below it.
				GreatestVersion = Version;
			}
		}
		else {
			DBhandler.writeToLog("addlang5","tdtoolkit",Version);
		}
		
		if (PMPName.equals("CORE")){
			fileName = TDTConstants.getMultiLangDir(langCode.toLowerCase())+File.separator+"ALNDOMAIN.xliff";
		}
		else{
			fileName = TDTConstants.getPMPDir(langCode.toLowerCase(), PMPName)+File.separator+"ALNDOMAIN.xliff";
		}
		File fileTest = new File(fileName);
		
		ArrayList<String> duplicateDomainData= new ArrayList();
		
		fileTest = new File(fileName);
		if (fileTest.exists() ){
			HashMap<String,TDTXLIFFData> xliffData = DBhandler.readXLIFF(fileTest.getPath(),true);
	        xliffData.remove("HEADER");
	        duplicateDomainData.addAll(DBhandler.getDomainDuplicatesInXLIFF(xliffData, "ALN"));
		}
		
		if (PMPName.equals("CORE")){
			fileName = TDTConstants.getMultiLangDir(langCode.toLowerCase())+File.separator+"SYNONYMDOMAIN.xliff";
		}
		else{
			fileName = TDTConstants.getPMPDir(langCode.toLowerCase(), PMPName)+File.separator+"SYNONYMDOMAIN.xliff";
		}
		fileTest = new File(fileName);
		
		if (fileTest.exists() ){
			HashMap<String,TDTXLIFFData> xliffData = DBhandler.readXLIFF(fileTest.getPath(),true);
	        xliffData.remove("HEADER");
	        duplicateDomainData.addAll(DBhandler.getDomainDuplicatesInXLIFF(xliffData, "SYNONYM"));
		}
		
		DBhandler.writeToLog("addlang6", "tdtoolkit", langCode);
	
        //Read Do not translate  list from File 
		if (doNotTranslateList == null) {
	        doNotTranslateList = DBhandler.readDefaultDoNotTranslateFile();
		}
        //Read Maxdemo Do not translate  list from File
		if (doNotTranslateList_Maxdemo == null) {
			doNotTranslateList_Maxdemo = DBhandler.readMaxdemoDoNotTranslateFile(PMPName);
		}
	    
        // On a multi-tenant connection, gathers the tenant codes whose translation setting is
        // false, starting with master and then each tenant context.
        useMTTranstionForTenant = new HashSet<String>();
        if (DBhandler.getConnection() instanceof MTConnection) {
			MTConnection mtCon = (MTConnection) DBhandler.getConnection();
			useMTTranslationforMaster = DBhandler.getUseMTTranslationForTenantID(mtCon,MTContext.MASTER,true);
			if (!useMTTranslationforMaster) {
				useMTTranstionForTenant.add(MTContext.MASTER.getTenantCode());
			}
		
			HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());
			Iterator<MTContext> itContext = fullSet.iterator();
			while (itContext.hasNext()) {
				MTContext mtcont = itContext.next();
				// Each tenant's setting is read with the connection aimed at that tenant;
				// afterwards the full context set is restored so later statements reach all
				// tenants again.
				mtCon.setTargetContext(mtcont);
				if (!DBhandler.getUseMTTranslationForTenantID(mtCon,mtcont,useMTTranslationforMaster)) {
					useMTTranstionForTenant.add(mtcont.getTenantCode());
				}
			}
			mtCon.setTargetContexts(fullSet);
		}
        isDemoDatabase = DBhandler.isDatabaseMaxdemo();

		// get all the multilanguage tables
		ArrayList<String> arrMLTables = DBhandler.getMLInUseTables();
		// add in long description
		arrMLTables.add("LONGDESCRIPTION");
		
		// for each of these tables, perform the add language process
		Iterator<String> itMLTables = arrMLTables.iterator();
		while (itMLTables.hasNext()){
			MLTable = itMLTables.next();
			DBhandler.writeToLog("addlang7", "tdtoolkit", MLTable);
			
			// determine if we will be fixing maxmessages
			changeQuotes = false;
			// Quote doubling applies only to MAXMESSAGES and only when the message fix was
			// requested.
			if (maxMessFix){
				if (MLTable.toUpperCase().equals("MAXMESSAGES")){
					changeQuotes = true;
				}
			}
			
			// Keys are compared in upper case; when a table is absent, the key list from an
			// earlier table is kept but not consulted, because the flag is false.
			tableInDoNotTranslateList = doNotTranslateList.containsKey(MLTable.toUpperCase()); 
			if(tableInDoNotTranslateList) {
				DBhandler.writeToLog("addlang8", "tdtoolkit");
				doNotTranslateKeys = doNotTranslateList.get(MLTable.toUpperCase());
		 	}
			
			tableInDoNotTranslateList_Maxdemo = doNotTranslateList_Maxdemo.containsKey(MLTable.toUpperCase()); 
			if(tableInDoNotTranslateList_Maxdemo) {
				DBhandler.writeToLog("addlang9", "tdtoolkit");
				doNotTranslateKeys_Maxdemo = doNotTranslateList_Maxdemo.get(MLTable.toUpperCase());
		 	}

	

			
			if (PMPName.equals("CORE")){
				fileName = TDTConstants.getMultiLangDir(langCode.toLowerCase())+File.separator+MLTable+".xliff";
			}
			else{
				fileName = TDTConstants.getPMPDir(langCode.toLowerCase(), PMPName)+File.separator+MLTable+".xliff";
			}
			// Configuration tables read the XLIFF of their base name: "MAXATTRIBUTECFG.xliff"
			// loses its last 9 characters ("CFG.xliff") and becomes "MAXATTRIBUTE.xliff".
			if ( fileName.toUpperCase().indexOf("MAXATTRIBUTECFG")> 0 || fileName.toUpperCase().indexOf("MAXOBJECTCFG")> 0) {
				fileName = fileName.substring(0,fileName.length()-9) + ".xliff";
			}
			
			File file = new File(fileName);
			
			
			// does the file exist?
			Connection con = DBhandler.getConnection();
			// Tables without a translation file are only logged, and the loop moves on.
			if (file.exists())
			{
				// longdescription handling
				if (MLTable.equals("LONGDESCRIPTION"))
				{
					DBhandler.writeToLog("addlang10", "tdtoolkit", MLTable);
					
					// get the xliff data
					HashMap<String,TDTXLIFFData> XLIFFRecords = DBhandler.readXLIFF(fileName,maxMessFix);
			
	                // get the table and column details
	                TDTXLIFFData XliffHeader = XLIFFRecords.get("HEADER");

	                // remove the header
		            XLIFFRecords.remove("HEADER");
		            
					// determine the table details
					String tableName = XliffHeader.getDatabaseTable();
					String keyCols = XliffHeader.getDatabaseIDColumn();
					// Long descriptions have no separate language table; translated rows go into
					// LONGDESCRIPTION itself, keyed by ldkey, owner table, owner column and
					// langcode.
					String uniqueCol = "CONTENTUID";
					String langTable = "LONGDESCRIPTION";
					String uniqueColLang = "CONTENTUID";
					String  sequenceName = DBhandler.getSequenceName(langTable);
					long lNextVal = 0;
					// SQL Server gets ids from a local counter starting at the next free value;
					// the other databases use the sequence inside the insert.
					if( DBhandler.isSQLServer() )
					{
						lNextVal = DBhandler.getMaxSequenceNext("LONGDESCRIPTION","LONGDESCRIPTIONID");
					}
					
					// track the longdescription records inserted in this run
					ArrayList<String> MLIDInserted = new ArrayList<String>();
					// Holds entries of the form "OWNERTABLE:OWNERCOLUMN"; only long descriptions
					// whose owner pair is listed are written.
					HashSet<String> enabledLD = DBhandler.getMLInUseLongDescription();
					
					// process all the records
					Iterator<TDTXLIFFData> itRecords = XLIFFRecords.values().iterator();
					while (itRecords.hasNext())
					{
						TDTXLIFFData XliffRecord = itRecords.next();
						String DBCol = XliffRecord.getDatabaseColumn();
						String ldKey= "";
						Object ldKeyValue = null;
						String ldOwnerTab = "";
						String ldOwnerCol = "";
						String select;
						
						// determine whether this is a valid version or not
						if (Version.equals("None")){
							isLater = TDToolkit.checkVersion(XliffRecord.getDatabaseVersion());
							if (!isLater)
							{
								Object param_msg[] = new Object[2];
								param_msg[0] = XliffRecord.getTransUnitID();
								param_msg[1] =  XliffRecord.getDatabaseVersion();

								DBhandler.writeToLog("addlang11", "tdtoolkit",param_msg);
							}
						}
						else
						{
							String databaseVersion = XliffRecord.getDatabaseVersion();
							if ( TDToolkit.checkVersion(databaseVersion) )
							{					
								isLater = TDTConstants.isLater(databaseVersion,Version);
							}
							else
							{
					       		Object param_msg[] = new Object[2];
					      		param_msg[0] = XliffRecord.getTransUnitID();
					      		param_msg[1] = databaseVersion;
				        		DBhandler.writeToLog("addlang11", "tdtoolkit",param_msg);
				        		isLater = false;
							}
						}
						
			        	recordIDFound = false;
						// Only live, translatable records that passed the version filter are
						// written.
						if ( (!XliffRecord.isDeleted()) && (XliffRecord.isTranslatable()) && (isLater)){
				        		// Tracks the highest applied version; the first qualifying record
				        		// replaces "None".
				        		if  (GreatestVersion.equals("None"))
								{
				        			GreatestVersion = XliffRecord.getDatabaseVersion();
								}
								else
								{
									if (TDTConstants.isLater(XliffRecord.getDatabaseVersion(),GreatestVersion))
									{
										GreatestVersion= XliffRecord.getDatabaseVersion();	
									}
								}	
				        		
				        		 // determine the primary key cols and the longdescription key items and store it
								select = "Select ldkey, ldownertable, ldownercol from longdescription " + DBhandler.whereClauseFromXliff(tableName,keyCols,XliffRecord);
								try{
									// check that the id exists in the table
									Statement stmt = con.createStatement();
									ResultSet rs = stmt.executeQuery(select);
									
									// we should only have one record returned, as the combination of keys define the uniqueness
									if (rs.next()){
										ldKey = rs.getString(1);
										ldKeyValue = rs.getObject(1);
										ldOwnerTab = rs.getString(2);
										ldOwnerCol = rs.getString(3);
										// Composite of key, owner column and owner table, so the
										// same long description is written at most once per run.
										uniqueColID = ldKey+ " "+ldOwnerCol + " " + ldOwnerTab;
										if (enabledLD.contains(ldOwnerTab+":"+ldOwnerCol))
										{
											recordIDFound = true;
										}
									}
									else{
										// the record did not exist on the table, so don't process it
										recordIDFound = false;
									}
									stmt.close();
								}
								catch(SQLException sqlex){
									logSQLError(DBhandler, sqlex, select);
									if (systemExit)
									{
										if (updatedRecords == 0){DBhandler.setErrorCode(1);}
										else{DBhandler.setErrorCode(2);}
									}								
								}

								// Replaces any existing translation: the old row for this language
								// is deleted, then a fresh row is inserted.
								if (recordIDFound && !MLIDInserted.contains(uniqueColID)){
									String delete = "delete from " + langTable.toLowerCase() + " where " + 
											"ldkey = ? and " +
											"ldownertable = ? "+
											"and ldownercol = ? "+
											"and langcode = ?";
									
									String insert = "insert into longdescription(ldkey, ldownertable,ldownercol, ldtext, langcode, longdescriptionid, contentuid)"+ " values (?, ?, ?, ?, ?,";
									
									// On Oracle, both id columns reference nextval in one
									// statement, so both receive the same sequence number.
									if( DBhandler.isOracle() )
									{
										insert += sequenceName + ".nextval, " + sequenceName + 
											".nextval)";
									}
									else if( DBhandler.isDB2() )
									{
										// On DB2 the content uid receives the character form of
										// the sequence value.
										insert =  insert + "nextval for " + sequenceName + 
										", char(nextval for " + sequenceName +
										"))";
									}
									else if( DBhandler.isSQLServer() )
									{
										// SQL Server ids are written as literals from the counter,
										// which advances once per row.
										insert = insert + lNextVal + "," + lNextVal + ")";
										lNextVal++;
									}
									
									// Recorded before execution, so a pair that fails is not
									// retried for a duplicate record later in the file.
									MLIDInserted.add(uniqueColID);
									try{
										
										PreparedStatement stmt = con.prepareStatement(delete);
										PreparedStatement pstmt = con.prepareStatement(insert);
										stmt.setObject(1, ldKeyValue);
										stmt.setString(2, ldOwnerTab);
										stmt.setString(3, ldOwnerCol);
										stmt.setString(4, langCode);
										stmt.execute();
										// Each successful statement counts once, so a replaced
										// long description adds 2.
										updatedRecords++;
										pstmt.setObject(1, ldKeyValue);
										pstmt.setString(2, ldOwnerTab);
										pstmt.setString(3, ldOwnerCol);
										pstmt.setString(4, XliffRecord.getTargetString());
										pstmt.setString(5, langCode);
										pstmt.execute();
										updatedRecords++;
										stmt.close();
										pstmt.close();
									}
									catch(SQLException sqlex)
									{
										while (sqlex != null)
										{
											DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
											DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
											DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", delete);
											DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", insert);
											sqlex = sqlex.getNextException();
										}
										if (systemExit)
										{
											if (updatedRecords == 0){DBhandler.setErrorCode(1);}
											else{DBhandler.setErrorCode(2);}
										}
									}
								}
							} //end if ((!XliffRecord.isDeleted()) && (XliffRecord.isTranslatable()) && (isLater))
					}//end of while
					// Brings the stored sequence up to the highest id now in LONGDESCRIPTION,
					// which matters after the SQL Server literal ids.
					DBhandler.updateMaxSequence("LONGDESCRIPTION","LONGDESCRIPTIONID"); // update the sequence table
					DBhandler.enableLang(langCode); // enable the translation
					// enable MultiLanguage 
					if (DBhandler.getRecordCountWhere("maxtable", "langtablename is not null") > 0)
						DBhandler.enableMultiLang();
				} //end of if (MLTable.equals("LONGDESCRIPTION"))
				else
				{
					// Without multi-tenancy, numTenants stays 1 and the loop below runs once with
					// no context.
					int loopTenants = 0;
					int numTenants = 1;
					HashMap<Integer,MTContext> loopMe = new HashMap<Integer,MTContext>();
					ArrayList<Integer> sortMe = new ArrayList<Integer>();
					if (con instanceof MTConnection) {
						MTConnection mtCon = (MTConnection) con;

						try {
							// If the storage type cannot be read, the table is treated as
							// non-system.
							mtIsSystem = mtCon.getStorageType(MLTable).isSystem();
						} catch (SQLException sqlErr) {
							logSQLError(DBhandler, sqlErr);
							mtIsSystem = false;
						}

						HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());
						// System tables are written only through master; a table updated as
						// landlord is written only through the landlord context, which replaces
						// everything else.
						if (mtIsSystem)
							fullSet = new HashSet<MTContext>();
						fullSet.add(MTContext.MASTER);
						if (DBhandler.mtUpdateAsLandlord(MLTable)) {
							fullSet = new HashSet<MTContext>();
							fullSet.add(MTContext.LANDLORD);
						}
						numTenants = fullSet.size();
						Iterator<MTContext> itContext = fullSet.iterator();
						while (itContext.hasNext()) {
							MTContext mtcont = itContext.next();
							loopMe.put(mtcont.getTenantID(), mtcont);
							sortMe.add(mtcont.getTenantID());
						}
						// Tenant ids are sorted so contexts are processed in ascending id order;
						// loopMe maps each id back to its context.
						Collections.sort(sortMe);
						
						// Logged once per table; the loop below then skips every tenant for it.
						if(!isDemoDatabase && DBhandler.isStorageTypeTransactional(MLTable))
						{
							DBhandler.writeToLog("import17", "tdtoolkit",MLTable.toUpperCase());
						}
					}
					
					while (loopTenants < numTenants) 
					{
						if (con instanceof MTConnection) 
						{
							MTConnection mtCon = (MTConnection) con;
							MTContext mtcont = loopMe.get(sortMe.get(loopTenants));
							mtCon.setTargetContext(mtcont);
							
							// Both skip branches advance loopTenants themselves, because the
							// increment below is bypassed by continue.
							if(useMTTranstionForTenant.contains(mtcont.getTenantCode()) && DBhandler.isStorageTypeForExclude(MLTable))
							{
								++loopTenants;
								continue;
							}
							if(!isDemoDatabase && DBhandler.isStorageTypeTransactional(MLTable))
							{
								++loopTenants;
								continue;
							}
						}
						
						// Incremented before the work, so loopTenants-1 refers to the current
						// tenant in the rest of this pass.
						++loopTenants;
						
						DBhandler.writeToLog("addlang10", "tdtoolkit", MLTable);

						if (PMPName.equals("CORE")){
							fileName = TDTConstants.getMultiLangDir(langCode.toLowerCase())+File.separator+MLTable+".xliff";
						}
						else{
							fileName = TDTConstants.getPMPDir(langCode.toLowerCase(), PMPName)+File.separator+MLTable+".xliff";
						}
						
						if ( fileName.toUpperCase().indexOf("MAXATTRIBUTECFG")> 0 || fileName.toUpperCase().indexOf("MAXOBJECTCFG")> 0) {
							fileName = fileName.substring(0,fileName.length()-9) + ".xliff";
						}
						// get the xliff data for this tenant
						HashMap<String,TDTXLIFFData> XLIFFRecords = DBhandler.readXLIFF(fileName,maxMessFix);
						if (MLTable.equalsIgnoreCase("ALNDOMAIN") || MLTable.equalsIgnoreCase("SYNONYMDOMAIN") ){
							   XLIFFRecords = DBhandler.fixDomainCase(XLIFFRecords, MLTable.toUpperCase(), localeForDomain);
						}
			            
						TDTXLIFFData XliffHeader = XLIFFRecords.get("HEADER");
		
						// remove the header
			            XLIFFRecords.remove("HEADER");
						// determine the table details
			            String tableName = MLTable;
						String keyCols = XliffHeader.getDatabaseIDColumn();
						// Name of the base table's unique id column; its value becomes the owner
						// id of each language row.
						String uniqueCol = DBhandler.getUniqueColumnName(tableName);
				
						String langTable = DBhandler.getLangTableName(tableName);
						String uniqueColLang = DBhandler.getUniqueColumnName(langTable);
						String  sequenceName = DBhandler.getSequenceName(langTable);
                                                
                        // Translatable columns carry an " E" suffix in this list, which the check
                        // inside the record loop relies on.
                        translatableColumnsForTable =  DBhandler.getXMLcolumns(tableName.toUpperCase());
		
						//we're using the XLIFF file as a foundation, not the table!
						DBhandler.writeToLog("addlang12", "tdtoolkit");
						// we need a different unique column to add in the ID column, as the uniqueColumn
						// is automatically added for use with the Lang table
						ArrayList<String> oldCols = DBhandler.getXMLcolumns(tableName.toUpperCase());
						ArrayList<String> newCols = new ArrayList<String>();
						Iterator<String> itCols = oldCols.iterator();
						while(itCols.hasNext())
						{
							String colName = itCols.next();
							if( colName.endsWith(" K") )
							{
								newCols.add(colName);
							}
						}
						newCols.add(uniqueCol.toUpperCase() + " E");
		
						HashMap<String,ArrayList<String>> XMLtables = DBhandler.getXMLtables(); 
						XMLtables.put(tableName.toUpperCase(), newCols);
						
						HashMap<String,TDTXLIFFData> bufferUniqueColumn;
						if (con instanceof MTConnection) {
							// Reads the base table through the current tenant's context, so the
							// ids match that tenant's rows.
							bufferUniqueColumn = DBhandler.XLIFFFromTable(tableName.toUpperCase(), "EN", "EN",
																		  "CORE", false, true, null, 
																		  loopMe.get(sortMe.get(loopTenants-1)),true);
						} else {
							bufferUniqueColumn = DBhandler.XLIFFFromTable(tableName.toUpperCase(), "EN", "EN",
																		  "CORE", false, true, null, null,true);
						}
						
						// create the map of table ids for easy lookup
						HashMap<String,TDTXLIFFData> bufferUniqueColumnID = new HashMap<String,TDTXLIFFData>();
						
						// re-build the xml tables to contain the correct old data
						XMLtables.put(tableName.toUpperCase(), oldCols);
		
						if( null != bufferUniqueColumn )
						{
							// iterate through the map and re-add it
							Iterator<TDTXLIFFData> itCreateID = bufferUniqueColumn.values().iterator();
							while(itCreateID.hasNext())
							{
								TDTXLIFFData tempRecord = itCreateID.next(); 
								// Indexed by the row's key identity, the same identity an XLIFF
								// record carries, so each translation can find its owner id.
								bufferUniqueColumnID.put(tempRecord.getDatabaseID(), tempRecord);
							}
						}
						
						// determine the records from the language table that we've already inserted
						DBhandler.writeToLog("addlang13", "tdtoolkit");
						// this is also used for a primary key when doing inserts -- only for sqlserver
						long lNextVal = 0;
						if( DBhandler.isSQLServer() )
						{
							lNextVal = DBhandler.getMaxSequenceNext(langTable,uniqueColLang);						
						}
						
						//create an array of columns in use for quick lookup
		    			ArrayList<String> MLInUseCols = DBhandler.getMLInUseCols(tableName);
		            	// Owner ids that already have a row in this language; their translations
		            	// become updates, all others become inserts.
		            	ArrayList<String> MLIDInserted = DBhandler.getOwnerIDsFromLangTable(langTable, langCode);
		            	
		            	//create the maps for the prepared statements
		        		HashMap<String, TDTpreparedMLInsertStmtRecord> prepInsertStmpMap = new HashMap<String, TDTpreparedMLInsertStmtRecord>();
		        		HashMap<String, TDTpreparedMLUpdateStmtRecord> prepUpdateStmpMap = new HashMap<String, TDTpreparedMLUpdateStmtRecord>();
		        		//statically setup the insert table and language code
		        		TDTpreparedMLInsertStmtRecord.initPrepStatement(DBhandler, tableName, langTable, langCode, uniqueColLang, sequenceName, lNextVal);
		        		TDTpreparedMLUpdateStmtRecord.initMLPrepStatement(DBhandler, tableName, langTable, langCode);
						// process all the records
    					Iterator<TDTXLIFFData> itRecords = XLIFFRecords.values().iterator();
    					boolean suppBatch=false;
    					PreparedStatement pstmt = null;
    					Statement stmt = null;
    					
    					
    					// If the base table could not be read, no records are processed, but the
    					// cleanup and sequence steps below still run.
    					while (itRecords.hasNext() && null != bufferUniqueColumn)
    					{
    						TDTXLIFFData XliffRecord = itRecords.next();
    						String DBCol = XliffRecord.getDatabaseColumn();
    						String databaseID = XliffRecord.getDatabaseID();
    						
                            // mark records listed in the Maxdemo do not translate list
                            if (tableInDoNotTranslateList_Maxdemo){
                                    databaseID = XliffRecord.getDatabaseID();
                                    if (doNotTranslateKeys_Maxdemo.contains(databaseID)){
                                            XliffRecord.setDoNotTranslate(true);
                                    }
                                    if (doNotTranslateKeys_Maxdemo.contains(XliffRecord.getDatabaseColumn()+"."+databaseID)){
                                            XliffRecord.setDoNotTranslate(true);
                                    }
                            }
    						
    						if(tableInDoNotTranslateList) {
				 				databaseID = XliffRecord.getDatabaseID();
				 				if (doNotTranslateKeys.contains(databaseID)) {
				 	        		XliffRecord.setDoNotTranslate(true);
				 				}
				 				if (doNotTranslateKeys.contains(XliffRecord.getDatabaseColumn() + "." +databaseID)) {
				 	        		XliffRecord.setDoNotTranslate(true);
				 				}
    						}
    						// check if the column is translatable
    						if (!translatableColumnsForTable.contains(XliffRecord.getDatabaseColumn() + " E" ))
							{
    							XliffRecord.setDoNotTranslate(true);
							}
    						
    						// determine whether this is a valid version or not
    						if (Version.equals("None")){
    							isLater = TDToolkit.checkVersion(XliffRecord.getDatabaseVersion());
    							if (!isLater)
    							{
    								Object param_msg[] = new Object[2];
    								param_msg[0] = XliffRecord.getTransUnitID();
    								param_msg[1] =  XliffRecord.getDatabaseVersion();

    								DBhandler.writeToLog("addlang11", "tdtoolkit",param_msg);
    							}
    						}
    						else
    						{
    							String databaseVersion = XliffRecord.getDatabaseVersion();
    							if ( TDToolkit.checkVersion(databaseVersion) )
    							{					
    								isLater = TDTConstants.isLater(databaseVersion,Version);
    							}
    							else
    							{
    					       		Object param_msg[] = new Object[2];
    					      		param_msg[0] = XliffRecord.getTransUnitID();
    					      		param_msg[1] = databaseVersion;
    				        		DBhandler.writeToLog("addlang11", "tdtoolkit",param_msg);
    				        		isLater = false;
    							}
    						}
    						
    			        	recordIDFound = false;
    			        	// Writes only columns that are in use for multilanguage, live,
    			        	// translatable and in range; records whose row is absent from the base
    			        	// table are dropped.
    			        	if ((MLInUseCols.contains(DBCol)) && (!XliffRecord.isDeleted()) && (XliffRecord.isTranslatable()) && (isLater))
    			        	{
    			        		TDTXLIFFData XliffRecordID = bufferUniqueColumnID.get( XliffRecord.getDatabaseID());
    			        		
    							if (XliffRecordID != null)
    							{
    								// The owner id is the base row's unique id value taken from
    								// the table read above.
    								uniqueColID = XliffRecordID.getSourceString();
    								recordIDFound = true;
    							}
    							else
    							{
    								// the record did not exist on the table, so don't process it
    								recordIDFound = false;
    							}
    							if (recordIDFound)
    							{
    								if  (GreatestVersion.equals("None"))
    								{
    									GreatestVersion = XliffRecord.getDatabaseVersion();
    								}
    								else
    								{
    									if (TDTConstants.isLater(XliffRecord.getDatabaseVersion(),GreatestVersion))
    									{
    										GreatestVersion= XliffRecord.getDatabaseVersion();	
    									}
    								}
    								// check if the message contains single quotes and truncate if needed
    								if (changeQuotes){
    									// Single quotes are doubled and then cut to the column
    									// length; for example "don't" becomes "don''t", six
    									// characters, and with a maximum of 5 is cut to "don''"
    									// and logged.
    									quoteFix = XliffRecord.getTargetString().replaceAll("'","''");
    									if (quoteFix .length() > XliffRecord.getMaxLen()){
    										quoteFix = quoteFix.substring(0,XliffRecord.getMaxLen());
    										DBhandler.writeToLog("addlang14", "tdtoolkit", XliffRecord.getDatabaseMessageID());
    									}
    									XliffRecord.setTargetString(quoteFix);
    								}           

    								// we have a valid column, so process it
    								if (MLIDInserted.contains(uniqueColID))
    								{
    									// check if we've added it to the hashmap
    									if (!prepUpdateStmpMap.containsKey(uniqueColID))
    									{
    										TDTpreparedMLUpdateStmtRecord prepItem = 
    											   new TDTpreparedMLUpdateStmtRecord(uniqueColID, DBCol, XliffRecord.getTargetString());
    										prepUpdateStmpMap.put(uniqueColID, prepItem);
    									}
    									else
    									{
    										TDTpreparedMLUpdateStmtRecord prepItem = prepUpdateStmpMap.get(uniqueColID);
    										prepItem.setColumnValue(DBCol, XliffRecord.getTargetString(),DBhandler);
    									}
    								}
    								else
    								{	
    									// check if we've added it to the hashmap
    									if (!prepInsertStmpMap.containsKey(uniqueColID))
    									{
    										TDTpreparedMLInsertStmtRecord prepItem = 
    											   new TDTpreparedMLInsertStmtRecord(uniqueColID, DBCol, XliffRecord.getTargetString());
    										prepInsertStmpMap.put(uniqueColID, prepItem);
    									}
    									else
    									{
    										TDTpreparedMLInsertStmtRecord prepItem = prepInsertStmpMap.get(uniqueColID);
    										prepItem.setColumnValue(DBCol, XliffRecord.getTargetString());
    									}	
    								}	
    								if (changeQuotes){
    									XliffRecord.setTargetString(oldQuoteString);
    								}    					            
    							} // end of if (recordIDFound)
    			        	} //end of if ((MLInUseCols.contains(DBCol)) && (!XliffRecord.isDeleted()) && (XliffRecord.isTranslatable())
    					} //end of while itRecords
    					
    					
					
					    // determine if we can do JDBC Batch statements
					    suppBatch=false;
					    try{
    					    DatabaseMetaData dbMeta = con.getMetaData();
    					    suppBatch = dbMeta.supportsBatchUpdates();
					    }
					    catch(SQLException e ){
					    	suppBatch = false;
					    }
					    if (con instanceof MTConnection) {
					    	// multi-tenant connections perform each update singly
					    	suppBatch = false;
				    	}
					    
					    try {

					    	/*
					    	 * Get all distinct column combinations so as to execute respective batches.
					    	 */
					    	HashSet<Long> distinctCols = new HashSet<Long>();
					    	Iterator<TDTpreparedMLUpdateStmtRecord> itUpdate = prepUpdateStmpMap.values().iterator();
					    	while (itUpdate.hasNext()) {
					    		TDTpreparedMLUpdateStmtRecord rec = itUpdate.next();
					    		distinctCols.add(rec.getColumnsToUpdate());
					    	}
					    	Iterator<Long> itDistinctCols = distinctCols.iterator();
					    	while (itDistinctCols.hasNext())
					    	{
					    		long colCombination = itDistinctCols.next();
					    		String prepSQL = TDTpreparedMLUpdateStmtRecord.getPreparedMLStatement(colCombination);
					    		if (con instanceof MTConnection) {
					    			MTConnection mtCon = (MTConnection) con;
					    			MTContext mtcont = loopMe.get(sortMe.get(loopTenants-1));
					    			// Multi-tenant updates run on the current tenant's own
					    			// connection.
					    			pstmt = mtCon.getContextConnection(mtcont).prepareStatement(prepSQL);
					    		} else {
					    			pstmt = con.prepareStatement(prepSQL);
					    		}
					    		   
					    		itUpdate = prepUpdateStmpMap.values().iterator();
					    		while (itUpdate.hasNext()) {
					    			TDTpreparedMLUpdateStmtRecord prepItem = itUpdate.next();
					    			if (prepItem.getColumnsToUpdate() == colCombination){
					    				if (suppBatch)
					    					prepItem.addToBatch(DBhandler, pstmt);
					    				else
					    					prepItem.executePrep(DBhandler, pstmt);
					    			}
					    		}

					    		if (suppBatch)
					    		{
					    			if (pstmt != null)
					    				try{
						    				pstmt.executeBatch();
					    				}
					    				catch( SQLException sqlex){
					    					logSQLError(DBhandler, sqlex);
					    					if (systemExit)
					    					{
					    						if (updatedRecords == 0){DBhandler.setErrorCode(1);}
					    						else{DBhandler.setErrorCode(2);}
					    					}
					    				}
					    		}
					    		if (pstmt != null){
					    			pstmt.close();
					    		}
					    	}	
					    	// Updates are committed before the indexes are dropped, so the insert
					    	// phase starts from a committed state.
					    	con.commit();
					    	
					    	// drop the indexes on the language table before the inserts
					    	dropIndexes(langTable);
				
					    	String prepSQL = TDTpreparedMLInsertStmtRecord.getPrepSQL();
					    	pstmt = con.prepareStatement(prepSQL);
				
					    	// now do similar stuff for the inserted IDs
					    	Iterator<TDTpreparedMLInsertStmtRecord> itInsert = prepInsertStmpMap.values().iterator();
					    	while (itInsert.hasNext()) 
					    	{
					    		
					    		TDTpreparedMLInsertStmtRecord prepItem = itInsert.next();
					    		if (suppBatch){
					    			prepItem.addToBatch(DBhandler, pstmt);
					    		}
					    		else{
					    			prepItem.executePrep(DBhandler, pstmt);
					    		}
					    	}
					    	if (suppBatch)
					    	{
					    	    try{
					    	    	pstmt.executeBatch();
					    	    }
					    	    catch( SQLException sqlex){
					    	    	logSQLError(DBhandler, sqlex);
					    	    	if (systemExit)
					    	    	{
					    	    		if (updatedRecords == 0){DBhandler.setErrorCode(1);}
					    	    		else{DBhandler.setErrorCode(2);}
					    	    	}
					    	    }
					    	}
					    	con.commit();
					    	
					    	// recreate the dropped indexes
					    	recreateIndexes(langTable);
					    	
					    } 
				        catch(SQLException sqlex){
				    		logSQLError(DBhandler, sqlex);
				    		if (systemExit)
				    		{
				    			if (updatedRecords == 0){DBhandler.setErrorCode(1);}
				    			else{DBhandler.setErrorCode(2);}
				    		}
				        }
				        finally {
				        	if (stmt != null) {
				        		try
				        		{
				        			stmt.close();
				        			stmt = null;
				        		}
				        		catch(SQLException sqlex)
				        		{
				        			logSQLError(DBhandler, sqlex);	
				        		}
				        	}
				        	
				        	if (pstmt != null)
				        	try
				        	{
				        		
				        			pstmt.close();
				        		
				        	}
				        	catch(SQLException sqlex)
				        	{
				        		logSQLError(DBhandler, sqlex);	
				        	}
				        }
		    			// delete any potentially deleted records
						String delete = "delete from " + langTable.toLowerCase() + " where "+
							"ownerid not in ("+
							"select "+ uniqueCol.toLowerCase()+ " from "+
							tableName.toLowerCase()+ ")";
						try{
		
							stmt = con.createStatement();
							
							stmt.execute(delete);
							updatedRecords++;
						}
						catch(SQLException sqlex){
							logSQLError(DBhandler, sqlex, delete);
							if (systemExit)
							{
								if (updatedRecords == 0){DBhandler.setErrorCode(1);}
								else{DBhandler.setErrorCode(2);}
							}
						}
						finally	{
				        	if (stmt != null) {
				        		try
				        		{
				        			stmt.close();
				        			stmt = null;
				        		}
				        		catch(SQLException sqlex)
				        		{
				        			logSQLError(DBhandler, sqlex);	
				        		}	
				        	}
				        }
			    	
						// The sequence is synced, the language enabled and the version saved after
						// every tenant pass, not just the last.
						DBhandler.updateMaxSequence(langTable,uniqueColLang); // update the sequence table
						DBhandler.enableLang(langCode); // enable the translation
						DBhandler.setXLIFFVersion(PMPName,langCode, GreatestVersion); //set the version if necessary
						// enable MultiLanguage 
						if (DBhandler.getRecordCountWhere("maxtable", "langtablename is not null") > 0)
							DBhandler.enableMultiLang();
					} //end of while (loopTenants < numTenants)
				} // end of else on if (MLTable.equals("LONGDESCRIPTION"))
			} //end of if (file.exists())
			else{
				DBhandler.writeToLog("addlang15", "tdtoolkit", MLTable);
			}
		} //end of while (itMLTables.hasNext())
		
		if( DBhandler.isDatabaseMaxdemo() )
		{
		}
		
		// Runs once after all tables, even if individual tables failed.
		DBhandler.updateTextSearchIndex();
		
		DBhandler.writeToLog("addlang16", "tdtoolkit");
	}
	
	
	
	/**
	 * Prepares the language table for bulk inserts: stops text-search jobs, drops statistics,
	 * disables rich text search on SQL Server, then runs only the drop statements among the
	 * rebuild statements. Each preparatory step logs its own failure and continues. Statements are
	 * kept in dropNCreateIndexes for recreateIndexes.
	 */
	private void dropIndexes(String langTable)
	{
		if( DBhandler.getConnection() instanceof MTConnection )
			return;
		
		String sql = null;
		Statement stmt = null;
		// Reset on each call, so failures from a previous table do not block index creation here.
		doNotCreateIndex = new ArrayList<String>();
		
        try {
	    	try
	    	{
	    		textSearchHelper.stopTextSearchJobs(false, true);
	    	}
	    	catch(Exception e)
	    	{
				DBhandler.writeToLog("addlang20", "tdtoolkit");
	    	}
	    	
	    	
	    	try
	    	{
	            // Statistics for the table are dropped before its indexes.
	            doSql(configUtil.getDropStatisticsStatementsForConfig(langTable));
	    	}
	    	catch(Exception e)
	    	{
				DBhandler.writeToLog("addlang21", "tdtoolkit");
	    	}

	    	if(dbIn == dbMSS)  // ensure full text search is disabled
	    	{
	    		try
	    		{
	    			if(util.isRichTextSupported(langTable,null) )
	    			{
	    				ArrayList<String> list = util.disableRichTextSearch(langTable,null,null);
	    				for(int xx=0;xx < list.size(); xx++)
	    				{
	    					sql = list.get(xx);
	    					doSql(sql);
	    				}
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			DBhandler.writeToLog("addlang22", "tdtoolkit");
	    		}
	    	}
	    	
			// Index metadata for the language table feeds the generation of matching drop and
			// create statements.
			TreeMap<String, HashMap<String, Object>> ndxMetaData = configUtil.getIndexMeta(langTable, false, true);
			
			try
			{
				// get the drop and create statements for the indexes
				dropNCreateIndexes = configUtil.rebuildIndexes(ndxMetaData, true, false, true, true );
			}
			catch(Exception  ed)
			{
				DBhandler.writeToLog("addlang23", "tdtoolkit" );
				// With no rebuild statements, dropNCreateIndexes is left empty, so
				// recreateIndexes runs none.
				dropNCreateIndexes = new ArrayList<String>();
				return;
			}
			
			stmt = DBhandler.getConnection().createStatement();
			for(String sqlNdx:dropNCreateIndexes)
			{
				sql = sqlNdx;
				try
				{
					// Only drops run now; create statements wait until the inserts are done.
					if(sql.toUpperCase().startsWith("DROP"))
					{
						// drop the index if we can.
					    stmt.execute(sql);
				    }
				}
				catch( SQLException sqlex)
				{
					// the index could not be dropped, so keep its name to skip recreating it
					String ndx = sql.substring(11,sql.length());
					ndx = ndx.trim();
					doNotCreateIndex.add(ndx);
				}
			}
			// The drops are committed before the insert phase begins.
			DBhandler.getConnection().commit();
		}
		catch( SQLException sqlex)
		{
			logSQLError(DBhandler, sqlex); 
		}
		finally
		{
        	if (stmt != null) {
        		try
        		{
        			stmt.close();
        		}
        		catch(SQLException sqlex)
        		{
        			logSQLError(DBhandler, sqlex);	
        		}
        	}
		}
	}
	
	/**
	 * Replays the create statements saved by dropIndexes, skipping drops and any statement that
	 * names an index whose drop failed, since that index still exists. Each failed create is
	 * logged, and the loop continues. It then adjusts text search for the table and restarts the
	 * jobs stopped earlier.
	 */
	private void recreateIndexes(String langTable)
	{
		if( DBhandler.getConnection() instanceof MTConnection )
			return;
		
		Statement stmt = null;
		boolean createIndex = true;
		try 
		{
			stmt = DBhandler.getConnection().createStatement();
			for(String sqlNdx:dropNCreateIndexes)
			{
				String sql = sqlNdx;
				try
				{
					if(sql.toUpperCase().startsWith("DROP"))
					{
						createIndex = false;
					}
					else 
					{
						createIndex = true;
					}
					
					if( doNotCreateIndex != null)
					{
						for( String ndxName : doNotCreateIndex)
						{
							// Matching is a case-insensitive substring test of the index name
							// against the whole statement.
							if( sql.toUpperCase().indexOf( ndxName.toUpperCase() ) > -1 )
								createIndex = false;
						}
					}
					if(createIndex)
						stmt.execute(sql);
				}
				catch(SQLException sqlex)
				{
					logSQLError(DBhandler, sqlex, sql);
				}
			}
			DBhandler.getConnection().commit();
		}
		catch( SQLException sqlex )
		{
			logSQLError(DBhandler, sqlex); 
		}
		finally
		{
        	if (stmt != null) {
        		try
        		{
        			stmt.close();
        		}
        		catch(SQLException sqlex)
        		{
        			logSQLError(DBhandler, sqlex);	
        		}
        	}
		}
		
		try
		{
			// Reapplies text-search settings from the table's object metadata, then restarts the
			// jobs that dropIndexes stopped.
			textSearchHelper.adjustTextSearchOneTable((HashMap<String,Object>)configUtil.getObjectMeta(langTable, false, false, false, true, false, false, false).get(langTable.toUpperCase()));
			textSearchHelper.restartTextJobs();
		}
		catch(Exception e)
		{
			DBhandler.writeToLog("addlang24", "tdtoolkit");
		}
	}

	/**
	 * CommonShell hooks with no work here; the add-language run is driven entirely by addLanguage.
	 */
	@Override
	public void endSetup(String outdir, String outfile, HashMap params) throws Exception {
	}

	@Override
	public void process() throws Exception {
	}

	@Override
	public void showMsg(String str) {
	}
	
	/**
	 * Walks the whole chain of SQL exceptions, logging code, message and the failing statement for
	 * each.
	 */
	private void logSQLError(TDTDBHandler dbHand, SQLException sqlex,
			String sql) {
		while (null != sqlex) {
			dbHand.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
			dbHand.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
			dbHand.writeToLog("sqlerrorstatement", "tdtoolkit", sql);
			sqlex = sqlex.getNextException();
		}
	}

	/**
	 * Same chain walk without a statement, for failures not tied to one SQL string.
	 */
	private void logSQLError(TDTDBHandler dbHand, SQLException sqlex) {
		while (null != sqlex) {
			dbHand.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
			dbHand.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
			sqlex = sqlex.getNextException();
		}
	}


}
