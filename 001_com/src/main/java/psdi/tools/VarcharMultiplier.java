package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.ConfigDB;
import psdi.configure.TextSearch;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.connection.SQLServerTextSearchModel;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * <p>Makes the underlying physical storage size of VARCHAR attributes be a 
 * multiple of the Maximo column length.  The multiple is defined by the
 * '-m' parameter.</p>
 *
 * <p>The multiple is saved in the VARCHARMULTIPLE maxvar.  While the tool runs,
 * the CONFIGURING maxvar is set to 1, so an interrupted run can be resumed with
 * the same multiple.</p>
 *
 * <p>Views based on an altered table are recreated.  For SQLServer, text search
 * is rebuilt for the altered tables.</p>
 */
public class VarcharMultiplier extends CommonShell {

   int varcharMultiple = 1;
   int oldVarcharMultiple = 1;
	boolean useVargraphic = false;
	boolean mlSupported = false;
	ConfigDB configDB = null;
	boolean configErrors = false;
	int oraVer = 0;
	TextSearch textSearchHelper = null;
   DatabaseConnection dc = null;

   public VarcharMultiplier() {}

   public VarcharMultiplier(MXServer server) {
      super(server);
   }

   public void process() throws Exception {
      // Altering physical tables needs a stopped server; an attached or running MXServer aborts
      // before anything is written.
      if (mxs != null || util.mxServerIsUp(null)) {
			showMsg(getDisplayMessage("MXServerUpError", new String[]{"VarcharMultiplier"}));
			return;
		}
		// The multiple is saved before CONFIGURING is set to 1, so an interrupted run can be
		// checked against it on resume.
		updateVarcharMultipleMaxvar();

		//Mark configuration as in progress.
		doSql("update maxvars set varvalue = '1' where varname = 'CONFIGURING'");
		doSql("commit");

		//Setup ConfigDB and stop text search jobs.
		instanciateConfigDB();
		textSearchHelper = new TextSearch(util, con, this); 
		textSearchHelper.stopTextSearchJobs(false, true);

		//Main loop
		try {
			mainLoop();
		} catch (Exception e) {
			if (e instanceof MXApplicationException)
				((CommonShell)configDB).showMXException((MXApplicationException) e);
			else
				((CommonShell)configDB).showMsg(" " + e.getMessage());
	
			configErrors = true;
			try{
				configDB.endProcess(configErrors);
			} catch (Exception e1) {}
			throw e;
		}

		//Mark configuration as finished.
		doSql("update maxvars set varvalue = '0' where varname = 'CONFIGURING'");
		doSql("commit");

		//Start text search jobs up again.
		textSearchHelper.restartTextJobs();
   }

	protected void instanciateConfigDB() throws Exception {
		// Repeat calls reuse the first ConfigDB.
		if (configDB != null)
			return;

		configDB = new ConfigDB(); 

      HashMap<String, String> params = new HashMap<String, String>();

      params.put("-f", "maximo.properties"); 
      params.put("-k", ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties"); //Resolves to ../../applications/maximo/properties

			params.put("-l", ""); 

         params.put("-e", "");

         configDB.setup(params);
			// Tells ConfigDB the tables are being altered for a new varchar multiple.
			configDB.changingVarcharMultiplier(true);
		String msg = "For details of ConfigDB, see logfile : " + configDB.getOutfile().getName();
		System.err.println(msg);
		out.println(msg);
	}

	/**
	 * Marks and alters the persistent ALN, GL, LOWER and UPPER columns of tables
	 * whose native length is below the Maximo length times the multiple.
	 */
	private void mainLoop() throws Exception {

		String lastObject = "";

		//Used when a table is processed.
		String entityname = null;
		String columnname = null;
		int maximoLength = 0;
		String objectname = null;
		String attributename = null;
		String nativeType = null;
		boolean alterObject = false;
		TreeSet<String> attrsWithTS = new TreeSet<String>();

		int maxAllowed = util.getMaxVarcharLength();
		Statement s = null;
		String sql2 = null;
boolean doMaxAttributeLater = false;
Set<String> maxAttrAttrsWithTS = new TreeSet<String>(); //hold the attrsWithTS
boolean doMaxObjectLater = false;
Set<String> maxObjectAttrsWithTS = new TreeSet<String>(); //hold the attrsWithTS

		if (dbIn == dbMSS)
			dc = DatabaseConnectionFactory.getDatabaseConnection(con);
		
		String sql = "select entityname, columnname, length, objectname, attributename " +
		" from maxattribute where persistent = 1 and maxtype in ('ALN','GL','LOWER','UPPER') " +
		" and entityname in (select entityname from maxobject where isview = 0 and persistent = 1) " +
		//Need to force ordering by tablename since the logic depends on change of tablename
		" order by objectname";
		try {
			s = util.createStatement();
			ResultSet rs = s.executeQuery(sql);

			while (rs.next()) {
				entityname = rs.getString(1);
				columnname = rs.getString(2);
				maximoLength = rs.getInt(3);
				objectname = rs.getString(4);
				attributename = rs.getString(5);

				//Next object in mainloop
				if (!objectname.equals(lastObject)) {
					//Finish the previous object; MAXATTRIBUTE and MAXOBJECT are deferred to the end.
					if (lastObject.equals("MAXATTRIBUTE")) {
						maxAttrAttrsWithTS = attrsWithTS;
						doMaxAttributeLater = true;
					} else if (lastObject.equals("MAXOBJECT")) {
						maxObjectAttrsWithTS = attrsWithTS;
						doMaxObjectLater = true;
					} else if (!lastObject.equals("") && (alterObject == true)) {
						alterTable(lastObject, attrsWithTS); //Includes commit.
					}

					//reset for new object
					alterObject = false;
					lastObject = objectname;
					attrsWithTS = new TreeSet<String>();
				}

				//Get attribute storage definition.
				
				String[] names = {"nativetype", "charlength", "datalength"};
				AttributeClass[] storage = {AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer};
				AttributeStorageDefinition asd = new AttributeStorageDefinition(names, storage);

				if (dbIn == dbOra) {
					String temp = "";
					if (oraVer >= 9)
						temp = "char_length as charlength, data_length as datalength";
					else
						temp = "0 as charlength, data_length as datalength";

					sql2 = "select data_type as nativetype, " + temp +
										" from user_tab_columns where table_name = '" + entityname +
										"' and column_name = '" + columnname + "'";					
				} else if (dbIn == dbMSS) {
					sql2 = "select st.name as nativetype, 0 as charlength, sc.length as datalength " +
					" from dbo.syscolumns sc, dbo.sysobjects so, dbo.systypes st where sc.id = so.id and " +
					" so.name = '" + entityname.toLowerCase() + "' and so.type = 'U' " +
					" and st.type = sc.type and st.usertype = sc.usertype " +
					" and sc.name = '" + columnname.toLowerCase() + "'";
				} else if (dbIn == dbDB2) {
					sql2 = "select typename as nativetype, 0 as charlength, length as datalength " +
					" from syscat.columns " +
					" where tabname = '" + entityname + "' and colname = '" + columnname + "'";
				}

				//Actual length for missing columns does not matter.
				//Actual length for natively mapped columns (clob/text/memo) does not matter.
				AttributeStorage as = SQLUtility.selectFirst(con, sql2, asd);
				// A null result means the column does not physically exist; it is skipped.
				if (as != null) {
					nativeType = as.getString("nativetype").toLowerCase();
					int charlength = as.getInt("charlength");
					int datalength = as.getInt("datalength");
					int currentNativeLength = 0;

					// Oracle 9 and later report a character length; where charlength is 0 (older
					// Oracle, SQLServer, DB2), the byte length stands in.
					if (charlength > 0)
						currentNativeLength = charlength;
					else
						currentNativeLength = datalength;

					//Only varchar columns are resized.
					if (nativeType.equals("varchar") || nativeType.equals("varchar2") || nativeType.equals("vargraphic")) {
						// Target size is the Maximo length times the multiple, capped at the
						// database maximum; e.g. length 100 with multiple 3 asks for 300, but a
						// cap of 250 gives 250.
						int newLen = maximoLength * varcharMultiple;

						if (newLen > maxAllowed)
							newLen = maxAllowed;
						// Marking the attribute 'A' is what tells ConfigDB.alterTable which
						// columns to widen.
						if (newLen > currentNativeLength) {
							configDB.doSql("update maxattributecfg set changed = 'A' where objectname = '" + objectname + "' and attributename = '" + attributename + "'");
							alterObject = true;
							attrsWithTS.add(entityname);
						} else if (newLen < currentNativeLength) {
							showMsg("Warning: Could not alter " + entityname + "." + columnname +
							", old length = " + currentNativeLength + ", new length = " + newLen);
						}
					}
				}
			} //end loop.

			//Finish the last object.
			if (!lastObject.equals("") && (alterObject == true)) {
				alterTable(lastObject, attrsWithTS); //Includes commit.
			}

			if (doMaxAttributeLater)
				alterTable("MAXATTRIBUTE", maxAttrAttrsWithTS); //Includes commit.

			if (doMaxObjectLater)
				alterTable("MAXOBJECT", maxObjectAttrsWithTS); //Includes commit.

		} finally {
			try{if(s != null)s.close();}catch(SQLException e){}
		}
	}

	private void alterTable(String objectname, Set<String> tablesAffected) throws Exception {
		//Always set maxobjectcfg changed to "A"
		configDB.doSql("update maxobjectcfg set changed = 'A' where objectname = '" + objectname + "'");
		configDB.doCommit(); //TRIPLE be sure the change is committed.

		//Do alterTable.
		TreeMap cfgObjects = util.getObjectMeta(objectname, true, true, false, true, false, false, false);
		HashMap objInfo = (HashMap)cfgObjects.get(objectname);
		configDB.alterTable(objInfo);
		configDB.doCommit();

		//Rebuild SQLServer text search for the affected tables in one transaction.
		if (dbIn == dbMSS && !tablesAffected.isEmpty()) {
			Object[] tablesArr = tablesAffected.toArray();
			for (int i = 0; i < tablesArr.length; i++) {
				String tableName = (String)tablesArr[i];
				SQLServerTextSearchModel tsm =
										new SQLServerTextSearchModel(tableName, dc);
										tsm.rebuild();
			}
		
			dc.commit(); //TRIPLE be sure the change is committed.
		}

		//Reset the changed flags.
		configDB.doSql("update maxattributecfg set changed = 'N' where objectname = '" + objectname + "' and changed != 'N'");
		configDB.doSql("update maxobjectcfg set changed = 'N' where objectname = '" + objectname + "'"); //As if nothing changed.

		configDB.doCommit();  //TRIPLE be sure the change is committed.

		//Recreate the views based on this table.
		recreateViews(objectname);

		configDB.doCommit();  //TRIPLE be sure the change is committed.
	}

	//Build all views for the table name.
	private void recreateViews(String tableObjectname) throws Exception {
		Statement s = null;
		try{
			String sql = "select distinct objectname from maxviewcolumncfg vc, maxobjectcfg o where vc.tablename = '" +
			tableObjectname + "' and vc.viewname = o.objectname and o.isview = 1";

			s = util.createStatement();
			ResultSet rs = s.executeQuery(sql);

			while (rs.next()) {
				String viewObj = rs.getString(1);
				TreeMap cfgObjects = util.getObjectMeta(viewObj, true, true, false, true, false, false, false);
				HashMap viewInfo = (HashMap)cfgObjects.get(viewObj);
				ArrayList<String> list = util.buildCreateViewStatement(viewInfo, false, false);
	
				for (int xx = 0; xx < list.size(); xx++) {
					String sql2 = list.get(xx);
					// Each statement is committed on its own, so a failure keeps the views already
					// rebuilt.
					configDB.doSql(sql2);
					configDB.doCommit();
				}
			}
		} finally {
			if (s != null) s.close();
		}
	}

   // Endsetup Script
   public void endSetupInstance(String outdir, String outfile, HashMap params) throws Exception {
		//-m param.
		boolean backupTables = false;

      Iterator i = params.keySet().iterator();

      while(i.hasNext()) {
         String paramName = (String) i.next();
         String paramValue = (String) params.get(paramName);

         if (paramName.equalsIgnoreCase("-m")) {
					if (paramValue.equals(""))
						throw new Exception("-m parameter was specified but no varchar multiple was specified.");
					varcharMultiple = new Integer(paramValue).intValue();
					util.setVarcharMultiple(varcharMultiple);
         }
      }

		// A multiple of 1 leaves every length unchanged, and 1 is also the default when -m is
		// missing.
		if (varcharMultiple == 1) //No meaning
			throw new Exception("Value of -m parameter must be greater than 1.");

		String configuring = util.selectString("select varvalue from maxvars where varname = 'CONFIGURING'");

		int numA = 0;

		backupTables = util.oldBackupTablesFound(null);
		// Pending changes or old backup tables block the run, with one exception: a single object
		// flagged 'A' while CONFIGURING is 1, which is the state an interrupted run leaves behind.
		if (util.rowFound("select 1 from maxobjectcfg where changed != 'N'")
			|| (backupTables == true))
		{
			//Determine the error message.
			numA =  new Integer(util.selectString("select count(*) from maxobjectcfg where changed = 'A'")).intValue();
			int numOther = new Integer(util.selectString("select count(*) from maxobjectcfg where changed != 'A' and changed != 'N'")).intValue();
			String errorObjects = null;
			boolean doError = false;

			if (backupTables == true) {
				doError = true;
			} else if (numOther > 0) {
				doError = true;
			} else if (numA > 1) {
				doError = true;
			} else if ((configuring == null) || (configuring.equals("0"))) {
				doError = true;
			}

			if (doError) {
				errorObjects = util.selectString("select value from maxmessages" +
				" where msggroup = 'configure' and msgkey = 'ConfigPendingPrePatch'");

				if (errorObjects == null)
					errorObjects = "Database configuration changes are pending.  You must run ConfigDB, RestoreFromBackup and/or DropBackup before proceeding.";

				throw new Exception(errorObjects);
			} 
		}

		String temp = util.selectString("select varvalue from maxvars where varname = 'VARCHARMULTIPLE'");

		if ((temp != null) && (!temp.equals("")))
			oldVarcharMultiple = new Integer(temp).intValue();

		// A resume must reuse the saved multiple, since some tables may already be widened to it.
		if ((configuring != null) && (configuring.equals("1"))) {
			//Check if allowed.
			if (varcharMultiple != oldVarcharMultiple)
				throw new Exception("To resume an interrupted run of VarcharMultiplier, the value of -m parameter must equal maxvar VARCHARMULTIPLE (" + oldVarcharMultiple + ")");
		} else {
			// A fresh run must raise the multiple; equal or lower values would widen nothing.
			if (varcharMultiple <= oldVarcharMultiple) { //if you are running clean, then the value must be bigger than previous value, or no point.
				throw new Exception("Value of -m parameter must be greater than maxvar VARCHARMULTIPLE (" + oldVarcharMultiple + ")");
			}
		}

		//MaxVars for MLSUPPORTED AND useVargraphic
		temp = util.selectString("select varvalue from maxvars where varname = 'MLSUPPORTED'");

		if ((temp != null) && (!temp.equals("")))
			mlSupported = (new Integer(temp).intValue() == 1);

		// The Oracle version decides whether char_length can be queried in mainLoop.
		if (dbIn == dbOra) {
			oraVer = util.getOracleVersion();
		} else if (dbIn == dbDB2) {
			//only for db2
			temp = util.selectString("select varvalue from maxvars where varname = 'USEVARGRAPHIC'");

			if ((temp != null) && (!temp.equals("")))
				useVargraphic = (new Integer(temp).intValue() == 1);
		}
	} //end endSetup

	private void updateVarcharMultipleMaxvar() throws Exception {
		//Check if exists in MAXVARTYPE
		String sql = null;
		String seqString = null;
		int seqInt = 0;

		if (!util.rowFound("select 1 from maxvartype where varname = 'VARCHARMULTIPLE'")) {
			//insert into maxvartype
			seqString = "maxvartypeseq.nextval";
			seqInt = 0;
			
			// Oracle and DB2 draw the id from a database sequence; SQLServer takes the next id
			// from maxsequence and then writes it back as the new maxreserved.
			if (dbIn == dbDB2) {
				seqString = "nextval for maxvartypeseq";
			} else if (dbIn == dbMSS) {
				seqInt = getMaxID("MAXVARTYPE", "MAXVARTYPEID");
				seqString = Integer.toString(seqInt);
			}

			String desc = getDisplayMessage("VarcharMultipleDesc");
			if (desc == null)
				desc = "Varchar native length multiple";
			desc = util.singleToDoubleQuotes(desc);
			// The description is cut to the column length defined for MAXVARTYPE.DESCRIPTION so
			// the insert fits.
			int attLen = new Integer(util.selectString("select length from maxattribute where objectname = 'MAXVARTYPE' and attributename = 'DESCRIPTION'")).intValue();
			if (desc.length() > attLen)
				desc = desc.substring(0, attLen);
			
			sql = "insert into maxvartype (varname, vartype, defaultvalue, description, maxvartypeid) " +
				" values ('VARCHARMULTIPLE', 'SYSTEM', '1', '" + desc + "'," + seqString + ")";
			doSql(sql);

			if (dbIn == dbMSS) {
				seqInt++;
				sql = "update maxsequence set maxreserved = " + seqInt + " where tbname = 'MAXVARTYPE' and name = 'MAXVARTYPEID'";
				doSql(sql);
				doSql("commit");
			}
		} 

		//Insert into maxvars if missing, otherwise update it
		if (!util.rowFound("select 1 from maxvars where varname = 'VARCHARMULTIPLE'")) {
			//MAXVARS
			seqString = "maxvarsseq.nextval";
			seqInt = 0;
			
			if (dbIn == dbDB2) {
				seqString = "nextval for maxvarsseq";
			} else if (dbIn == dbMSS) {
				seqInt = getMaxID("MAXVARS", "MAXVARSID");
				seqString = Integer.toString(seqInt);
			}

			sql = "insert into maxvars (varname, varvalue, maxvarsid) " +
				" values ('VARCHARMULTIPLE', '" + Integer.toString(varcharMultiple) +
				"', " + seqString + ")";
			doSql(sql);

			if (dbIn == dbMSS) {
				seqInt++;
				sql = "update maxsequence set maxreserved = " + seqInt + " where tbname = 'MAXVARS' and name = 'MAXVARSID'";
				doSql(sql);
				doSql("commit");
			}
		} else {
			//Update maxvars
			sql = "update maxvars set varvalue = '" + Integer.toString(varcharMultiple) + "' where varname = 'VARCHARMULTIPLE'";
			doSql(sql);
		}

		doSql("commit");
	} //end : updateVarcharMultipleMaxvar

	public int getMaxID(String tbname, String name) throws Exception {
		int maxID = 1;
		String maxIDStr = "";

		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery("select maxreserved from maxsequence where tbname = '" + tbname.toUpperCase() + "' and name = '" + name.toUpperCase() + "'");

		if (rs.next())
			maxIDStr = rs.getString(1);
		rs.close();
		s.close();

		try {
			// A missing or non-numeric maxreserved starts numbering at 1; e.g. maxreserved 41
			// gives 42.
			maxID = new Integer(maxIDStr).intValue() + 1; //Next usage is the one after the max.
		} catch (Exception e) {
			maxID = 1; //Starts with 1
		}

		return maxID;
	}

   // Begin Main Program

   public static void main(String[] argv) {
		String paramName = null;
		String paramValue = null;

 		HashMap<String, String> params = new HashMap<String, String>();		
		System.out.print(new Date());
	   	System.out.println(" --- Starting ----");

      VarcharMultiplier multiplier = null;
      boolean errors = false;

      try
      {
         multiplier = new VarcharMultiplier();

         // get parms and iterate through them
         for (int i = 0; i < argv.length; i++) {

            // extract param names and values from the argument strings
            paramName = argv[i].substring(0, 2);
            paramValue = argv[i].substring(2);

            if (paramValue == null || paramValue.length() <= 0) paramValue = "";
            if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
					System.out.println("Usage : -m<multiplier> -d<output directory> -o<output filename> -l -e -h<help> -i<input filename> \n");
					System.out.println("Also see javadocs.");
               System.exit(0);
            } else params.put(paramName, paramValue);
         }
	
         multiplier.setup(params);
			
         multiplier.process();
			
      }
	
      catch (Exception e)
      {
         multiplier.showMsg(e.getMessage());
			errors = true;

      }
      finally {
         try{
            multiplier.endProcess(errors);
         } catch (Exception e3) {}
      }
		
      // Exits with status 0 even after an error; failures show only in the messages and log.
      System.exit(0);
   }  // End Main
}
