/*
 * Seeds demo and extra tenants by copying every tenant-2 row of each tenant-aware table to new
 * tenant ids. The work runs only when the ISDEMO maxvar is 1 or maximo.properties sets
 * mxe.botcinstalled to 1. Demo mode fixes tenant-2 autokeys and user sites and adds tenants 1000
 * to 1002, while mxe.mt.demo.extratenants registers TENANTn rows through addExtraTenants. The
 * demoTenants map, keyed by tenant id string with the tenant code as value, carries tenants to
 * processTenants and, in mock mode, to processDemoDelta.
 */
package psdi.mt.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import psdi.configure.CommonShell;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7600_29 extends AutoUpgradeTemplate {

	/**
	 * Set from mxe.mt.demo.mock in process; processTenants reads it to prefix descriptions, and
	 * process reads it to decide whether processDemoDelta runs.
	 */
	private boolean mockDatabase = false;
	public V7600_29(Connection con, HashMap params, PrintStream out) throws Exception {
		super(con, params , out);
	}
	
	public void init() throws Exception {
		scriptFileName = "V7600_29";
	}

	protected void process() throws Exception {
		// Template data is processed before the demo check, so this runs even when the method
		// returns early.
		util.processTemplateData(2, false, null, null, null, out);
		
		
		String isDemo = util.getMaxvar("ISDEMO", false);
		boolean demoOnly = (isDemo != null && isDemo.equals("1"));
		
		// The path is relative to the working directory, two levels up and then into
		// applications/maximo/properties.
		InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");
		Properties properties = MXProperties.loadProperties(in, false); 
		
		String botcInstalledStr = properties.getProperty("mxe.botcinstalled", "0");
		boolean botcInstalled = (botcInstalledStr != null && botcInstalledStr.equals("1"));
		
		if (!demoOnly && !botcInstalled) {
			System.out.println("Script will be only run for Demo database. ISDEMO maxvar is set to " + isDemo);
			return;
		}
		
		super.process();
		
		
		String mock = properties.getProperty("mxe.mt.demo.mock", "0");
		mockDatabase = mock.equals("1");
		
		// Has to be a whole-number string, because new Integer(count) below throws
		// NumberFormatException for anything else.
		String count = properties.getProperty("mxe.mt.demo.extratenants", "0");
		System.out.println("tenant count is " + count);

		
		if (demoOnly) {
			executeSql("update autokey set setid = 'COMPSET1' where autokeyname = 'COMPMASTER' and tenantid = 2");
			executeSql("update autokey set setid = 'SET1' where autokeyname = 'ITEMNUM' and setid is null and tenantid = 2");
			executeSql("update maxuser set defsite = 'BEDFORD', storeroomsite = 'BEDFORD' where userid = 'MAXADMIN' and tenantid = 2");
			executeSql("update maxuser set defsite = 'BEDFORD' where userid = 'MXINTADM' and tenantid = 2");
			executeSql("update maxuser set defsite = 'BEDFORD' where userid = 'MAXREG' and tenantid = 2");
			executeSql("update person set locationsite = 'BEDFORD', locationorg = 'EAGLENA' where personid = 'MXINTADM' and tenantid = 2");
			executeSql("commit");
		}

		
		 // tenantid - tenantcode
		Map <String, String> demoTenants = new HashMap <String, String>();
		if (demoOnly) {
			demoTenants.put("1000", "IBMNA");
			demoTenants.put("1001", "IBMSA");
			demoTenants.put("1002", "IBMUK");
		}
		
		if (!count.equals("0")) {
			addExtraTenants(new Integer(count), demoTenants);
		}
		
		// Nothing to copy without demo or extra tenants
		if (demoTenants.size() == 0) { 
			return;
		}
		
		

		try {
			processTenants(demoTenants);
			
			// Tenant 2 joins the map only after processTenants, so the data copy never inserts
			// tenant 2 into itself, but processDemoDelta does copy tenant-0 metadata to tenant 2.
			String sysTenant = SQLUtility.selectFirstString(con, "select tenantcode from tenantreg where tenantid = 2");
			demoTenants.put("2", sysTenant);
			
			if ( mockDatabase) {
				// Copy tenant 0 metadata of selected objects to each tenant
				processDemoDelta(demoTenants);
			}
		} finally {
			executeSql("commit");
		}
	}
		
	/**
	 * For each table with storagetype not 2 or 4, in name order, and for each target tenant, runs
	 * insert into T (cols) select cols from T tb where tenantid = 2. In the selected list the
	 * tenant id is a literal, so assetnum,tenantid,siteid becomes assetnum,1000,siteid. A letter
	 * divider is printed as progress.
	 */
	private void processTenants(Map <String, String> demoTenants) throws Exception {
		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] {
				"tablename", "uniquecolumnname"});
		String query = "select " + asd.getSelectColumns() + " from maxtable where storagetype not in (2,4) order by tablename";
		List <AttributeStorage> tableList =  SQLUtility.selectAll(con, query, asd);
		
		String currentChar = " ";
		for (AttributeStorage as : tableList) {
			String tabName = as.getString("tablename");
			String uniqueColumn = as.getString("uniquecolumnname");
			if (!tabName.startsWith(currentChar)) {
				currentChar = tabName.substring(0, 1);
				System.out.println(currentChar + "-----------------------------");
			}
			
			String allCols = util.getColumnNamesNative(tabName);
			for (Map.Entry<String, String> entry : demoTenants.entrySet()) {
				String tenantId = entry.getKey();
				String tenantCode = entry.getValue();
				
				
				String newValue = allCols;
				// eaudittenantid is replaced first; replacing tenantid first would turn that
				// column into eaudit1000.
				newValue = newValue.replace("eaudittenantid", tenantId);
				newValue = newValue.replace("tenantid", tenantId);
				
				if (mockDatabase) {
					// Mock mode prefixes descriptions with 'Tenant <code> ', and a description of
					// 85 characters or more is first cut by 85 characters: a 100-character one
					// keeps 15. The match needs description between commas, so it does nothing
					// when description is the first or last column.
					newValue = newValue.replace(",description,", ",case when length(DESCRIPTION) < 85 then 'Tenant " + tenantCode + " ' || DESCRIPTION else 'Tenant " + tenantCode + " ' || substr(DESCRIPTION,1,length(DESCRIPTION)-85) end,");
				}
				StringBuilder sql = new StringBuilder().append("insert into ").append(tabName)
														.append(" (").append(allCols).append(")")
														.append(" select ").append(newValue)
														.append(" from ").append(tabName)
														.append(" tb where tenantid = 2");
				
				
				/*
				 *  we only copy a parent row if the parent row does not exist in the child table.
				 *  Also we must make sure that we dont violate unqiue constraint in the child table
				 */
				
				boolean notTenantEmpty = SQLUtility.exists(con, "select 1 from " + tabName + " where tenantid = " + tenantId);
				// If the target tenant already has rows, only tenant-2 rows whose unique column
				// value that tenant lacks are copied. Without a unique column, any existing row
				// for that tenant stops the copy of the whole table.
				if (notTenantEmpty) {
					sql.append(" and not exists (select 1 from ").append(tabName).append(" where tenantid = ").append(tenantId);
					if (uniqueColumn != null) {
						sql.append(" and ").append(uniqueColumn).append(" = tb.").append(uniqueColumn);
					}
					sql.append(")");
				}
				
					
					
					// Each table and tenant pair is committed separately.
					executeSql(sql.toString());
					executeSql("commit");

			}
		}
	}
	
	
	/**
	 * Registers count inactive tenants TENANT1 to TENANT<count> and adds them to demoTenants.
	 * start is already max+1 and xx begins at 1, so with a maximum of 1002 and count 2, TENANT1
	 * gets 1004 and TENANT2 gets 1005.
	 */
	private void addExtraTenants( int count, Map <String, String> demoTenants) throws Exception {
		// DB2 uses nextval for seq; other databases get seq.nextval.
		String nextval = dbIn == dbDB2 ? "nextval for tenantregseq" : "tenantregseq.nextval";

		int start = SQLUtility.selectFirstInteger(con, "select max(tenantid) + 1 from tenantreg"); 		
		for (int xx = 1; xx <= count; xx++) {
			
			int id = start + xx;
			String tenantCode = "TENANT" + xx;
			
			String sql = "insert into tenantreg(tenantregid, tenantid, tenantcode, description, langcode, status, statusdate, firstname, lastname, company, primaryemail," +
					"tenantloginid, tenantdbuserid, tenantlangcode, hasld) values (" +
					nextval + ", " + id + ",'" + tenantCode + "', '" + tenantCode + "', 'EN', 'INACTIVE', " + util.getNativeDateDefault() + ", " +  
					"'John', 'Doe', '" + tenantCode + "', 'demo.user@tenant.example', 'maxadmin', '" + tenantCode + "', 'EN', " + sNo + ")";
						
			if (util.dbOut == dbMSS) {
				sql = CommonShell.reformatForSqlsvr(con, sql);
			}
			
			
			System.out.println("sql is " + sql);
			
			executeSql(sql);
			
			// On DB2 the tenant code, which is also stored as tenantdbuserid, is granted database
			// authorities as a user.
			if (dbIn == dbDB2) {
				executeSql("GRANT DATAACCESS,CREATETAB,BINDADD,CONNECT,CREATE_NOT_FENCED_ROUTINE,IMPLICIT_SCHEMA,LOAD,CREATE_EXTERNAL_ROUTINE,QUIESCE_CONNECT ON DATABASE TO USER " + tenantCode);
			} 
			
			demoTenants.put(Integer.toString(id), tenantCode);

		}
	}

	/**
	 * Copies tenant-0 rows of MAXOBJECT, MAXOBJECTCFG, MAXATTRIBUTE and MAXATTRIBUTECFG for ASSET,
	 * WORKORDER, WORELEASE and WOACTIVITY, plus tenant-0 ALN domains of MAXDOMAIN, to every tenant
	 * in the map. It uses the same tenantid substitution as processTenants and commits after each
	 * insert.
	 */
	private void processDemoDelta(Map <String, String> demoTenants) throws Exception {
		String[] tableNames = new String[] {
			"MAXOBJECT", "MAXOBJECTCFG", "MAXATTRIBUTE", "MAXATTRIBUTECFG", "MAXDOMAIN"
		};
		
		for (String tabName : tableNames) {
			String allCols = util.getColumnNamesNative(tabName);
			for (Map.Entry<String, String> entry : demoTenants.entrySet()) {
				String tenantId = entry.getKey();
				
				String newValue = allCols;
				newValue = newValue.replace("eaudittenantid", tenantId);
				newValue = newValue.replace("tenantid", tenantId);
				
				if (tabName.equals ("MAXDOMAIN")) {
					String sql = "insert into " + tabName + "(" + allCols + ") select " + newValue + " from " + tabName + " where tenantid = 0 and domaintype = 'ALN'";
					executeSql(sql);
				    executeSql("commit");
					
				} else {
					
					String sql = "insert into " + tabName + "(" + allCols + ") select " + newValue + " from " + tabName + " where tenantid = 0" +
							" and objectname in ('ASSET', 'WORKORDER', 'WORELEASE', 'WOACTIVITY')";

					executeSql(sql);
				    executeSql("commit");
				}
				
			}
		
		}
		
		
	}  
	
	
	
}
