/*
 * Sets up DB2 row-level tenant isolation. process runs template processing, then the delta trigger
 * SQL, then processTenatReg, which defines the session variables GV_TENANTID and GV_MTPRCUSR and
 * reads install.properties and maximo.properties. processMultiTenantTable then creates a tenantid
 * trigger for every maxtable row and row permissions for non-system tables and TENANTREG.
 * dropDeltaTriggers is a separate public method that process does not call.
 */
package psdi.mt.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7600_31 extends AutoUpgradeTemplate {
	
	public V7600_31(Connection con, HashMap params, PrintStream out) throws Exception {
		super(con, params , out);
		// The superclass constructor has already done the script's work (init, then process) on
		// this connection; it is closed afterwards, so the runner takes a new one for its bookkeeping.
		con.close();

	}
	
	public void init() throws Exception {
		scriptFileName = "V7600_31";
	}
	
	protected void process() throws Exception {
		super.process();
		
		
		// The delta trigger statement runs before any tenantid triggers are created.
		SQLUtility.doSql(con, util.getDeltaTriggerSql(null), false);
		processTenatReg();
	}
	
	
	
	/**
	 * Each variable is dropped and then created inside its own try block, so a missing variable on
	 * drop or a failed create is only logged and the method goes on.
	 */
	public void processTenatReg() throws Exception {
		String adminUser = null;

		// Create variable GV_TENANTID
		try {
			executeSql("drop variable GV_TENANTID");
		} catch (Exception t) {
			System.out.println("Variable GV_TENANTID does not exist.");
		}
		try {
			// GV_TENANTID takes its value per session from the tenantreg row whose tenantdbuserid
			// equals SESSION_USER. READ goes to PUBLIC so every session can read it.
			executeSql("create variable GV_TENANTID INTEGER CONSTANT ((select tenantid from tenantreg where tenantdbuserid = SESSION_USER))");
			executeSql("grant READ on variable GV_TENANTID to PUBLIC");
		} catch (Exception t) {
			if(out != null){
				out.println("Variable GV_TENANTID already exist\r\n;");
			}
		}
		
		// Create variable GV_MTPRCUSR holding the multi-tenant process user
		File propFile = new File(".." + File.separator + ".." + File.separator + ".." + File.separator + "etc" + File.separator + "install.properties");
		// install.properties sits three levels up, one more than maximo.properties; without it the
		// process user defaults to MTPRCUSR.
		if(propFile.exists()) {
			FileInputStream inst = new FileInputStream(propFile);
		    Properties installProp = MXProperties.loadProperties(inst, false);
		    adminUser = installProp.getProperty("mt.processuser");
		}	    

		try {
			executeSql("drop variable GV_MTPRCUSR");
		} catch (Exception t) {
			System.out.println("Variable GV_MTPRCUSR does not exist.");
		}
		try {
			if(adminUser == null) {
				executeSql("create or replace variable GV_MTPRCUSR VARCHAR(20) CONSTANT 'MTPRCUSR'");
			} else {
				// The configured user is upper-cased so it compares equal to SESSION_USER in the
				// TENANTREG permission; the variable holds at most 20 characters.
				executeSql("create or replace variable GV_MTPRCUSR VARCHAR(20) CONSTANT '" + adminUser.toUpperCase() + "'");
			}
			
			executeSql("grant READ on variable GV_MTPRCUSR to PUBLIC");
		} catch (Exception t) {
			if(out != null){
				out.println("Variable GV_MTPRCUSR already exist\r\n;");
			}
		}
		
		// process tables	
		InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");
		Properties properties = MXProperties.loadProperties(in, false);
	
		// Defaults are MAXIMO for the landlord user and MXTMPLT for the new-tenant role, both
		// upper-cased.
		String user = properties.getProperty("mxe.db.user","maximo").toUpperCase();
		String newTenantUser = properties.getProperty("mxe.mt.db.adminrole","mxtmplt").toUpperCase();		
		processMultiTenantTable(user, newTenantUser);
		
		executeSql("commit");
	}
	
	/*
	 * create tenantid triggers and permissions
	 */
	private void processMultiTenantTable(String landlordUser, String newTenantUser) throws Exception {
		// Walks every maxtable row in name order, prints each new first letter as progress, and
		// commits after each table so that earlier tables stay done if a later one fails.
		String lastTbnameStart = null;
		ResultSet rs 	= null;

		String criteriaSQL = "select tablename, storagetype, uniquecolumnname from maxtable order by tablename";
		System.out.println (criteriaSQL);
		Statement stmt = con.createStatement();
		rs = stmt.executeQuery(criteriaSQL);
		while ( rs.next()){
			String tabName 				= rs.getString(1);				//	Full table name
			MTStorageType storageType 	= MTStorageType.getMTStorageType(rs.getInt(2));				//  Kind of table
			String uniqueName 			= rs.getString(3);				//	Unique column name
			
			String firstCharTab = tabName.substring(0,1);
			if (!firstCharTab.equals(lastTbnameStart))
			{
				lastTbnameStart = firstCharTab;
				System.out.println(lastTbnameStart);
			}
			
			// non-system tables get tenantid triggers and permissions
			if (storageType.isNotSystem()) {
				//remove permission if exists for rerunability
				try {
					// Dropping the old permission first makes the step rerunnable; a failed drop
					// is only logged.
					SQLUtility.doSql(con, "drop permission " + tabName + "_rules",false);
				} catch (Exception e) {
					if(out != null){
						out.println("Permission " + tabName + "_rules does not exists\r\ngo");
					}
				}
				
				// Create tenantid trigger
				SQLUtility.doSql(con, util.createTenantidTriggeres(tabName,storageType,true,false,false,false));
				
				// create permissions
				if (tabName.equals("MAXPROP")) {
					// MAXPROP and MAXPROPVALUE switch to their special storage types only for the
					// permission; their trigger was already built with the stored type.
					storageType = MTStorageType.CUSTOM_PROPS;
				} else if (tabName.equals("MAXPROPVALUE")) {
					storageType = MTStorageType.CUSTOM_PROPS_VALUE;
				}
				
				SQLUtility.doSql(con, util.createPermission(tabName,uniqueName,newTenantUser,landlordUser, storageType));
				
			} else if (tabName.equals ("TENANTREG")) {
				// Create tenantid trigger
				SQLUtility.doSql(con, util.createTenantidTriggeres(tabName,storageType,true,false,false,false));
				// create table permissions using row access control
				SQLUtility.doSql(con, "create permission tenantreg_rules on tenantreg for rows where SESSION_USER = '" + landlordUser.toUpperCase() + "' or SESSION_USER = " + util.getSchemaName() + ".GV_MTPRCUSR or SESSION_USER = tenantdbuserid enforced for all access enable");
				// TENANTREG rows are visible to the landlord user, to the process user named by
				// GV_MTPRCUSR, and to the tenant whose tenantdbuserid is the session user.
				// Activating row access control is what makes the permission take effect.
				SQLUtility.doSql(con, "alter table " + tabName + " ACTIVATE ROW ACCESS CONTROL");
				
			} else {
				// Create tenantid trigger
				SQLUtility.doSql(con, util.createTenantidTriggeres(tabName,storageType,true,false,false,false));
			}

			con.commit();
		} // end process one mt table
		
		System.out.println();
	}
	
	// Drops the delta triggers, logging each statement
	public void dropDeltaTriggers() throws Exception {
		ArrayList<String> list = util.dropDeltaTriggers();
		
		if(list.isEmpty()) {
			return;
		}
		
		for(int xx = 0 ; xx < list.size(); xx++)
		{
			String sql 	= list.get(xx);
			Statement s = null;
			if(out != null ){
				if (dbIn != dbMSS){
					out.println (sql + "\r\n;");
				} else {
					out.println (sql + "\r\ngo");
				}
			}
			try
			{
			    s = util.createStatement();
			    s.execute(sql);
			}
			catch(Exception t)
			{
				if(out != null)
				{
					if (dbIn != dbMSS){
						out.println ("Trigget does not exist. Cannot drop\r\n;");
					} else {
						out.println ("Trigget does not exist. Cannot drop\r\ngo");
					}
				}
			} finally {
			    if (s != null) s.close();
			}
		}
	}
}
