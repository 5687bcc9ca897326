/*
 * Makes tenantid the leading key column of multi-tenant tables by rebuilding DB2 indexes and
 * primary keys, moving TENANTID to first place in the primary key metadata of tenant-monitor
 * tables, and adding per-table tenantid indexes. process runs the steps in a fixed order:
 * processMultiTenentIndex returns the catalog index names containing _MT, and addMultiTenentIndex
 * uses that set to skip _MT1 and _MT2 indexes that already exist. A commit runs in the finally
 * block even when a step throws.
 */
package psdi.mt.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import psdi.script.AutoUpgradeTemplate;

public class V7600_25 extends AutoUpgradeTemplate {

	public V7600_25(Connection con, HashMap params, PrintStream out) throws Exception {
		super(con, params , out);
	}
	
	public void init() throws Exception {
		scriptFileName = "V7600_25";
	}

	protected void process() throws Exception {
		super.process();
		
		try {
			Set <String> mtIndexes = processMultiTenentIndex();
			updateTenantMonitorMaximoPrimaryKey();
			addMultiTenentIndex(mtIndexes);
			refreshIndex();
		} finally {
			executeSql("commit");
		}
	}
	
	/**
	 * For each table whose maxtable storage type is the tenant-monitor value and that has primary
	 * key columns, shifts every primarykeycolseq up by one and sets TENANTID to 1, in both
	 * maxattribute and maxattributecfg: ASSETNUM=1, SITEID=2 become TENANTID=1, ASSETNUM=2,
	 * SITEID=3.
	 */
	private void updateTenantMonitorMaximoPrimaryKey() throws SQLException {
		String query =  "select distinct objectname from maxattribute where objectname in (select tablename from maxtable where storagetype = " + MTStorageType.TENANT_MONITOR.getTbValue()
						+ ") and primarykeycolseq is not null";
		List <String> tmWithMpk = SQLUtility.listAllStrings(con, query);
		
		for (String tmTable : tmWithMpk) {
			// skip if tenantid is already primary key
			if (SQLUtility.exists(con, "select 1 from maxattribute where objectname = '" + tmTable + "' and attributename = 'TENANTID' and primarykeycolseq is not null")) {
				continue;
			}
			
			// The shift has to come before TENANTID is set to 1; in the other order the increment
			// would move TENANTID to 2 along with the rest.
			SQLUtility.doSql(con, "update maxattribute set primarykeycolseq = primarykeycolseq + 1 where objectname = '" + tmTable + "' and primarykeycolseq is not null ");
			SQLUtility.doSql(con, "update maxattributecfg set primarykeycolseq = primarykeycolseq + 1 where objectname = '" + tmTable + "' and primarykeycolseq is not null ");
			SQLUtility.doSql(con, "update maxattribute set primarykeycolseq = 1 where objectname = '" + tmTable + "' and attributename = 'TENANTID' ");
			SQLUtility.doSql(con, "update maxattributecfg set primarykeycolseq = 1 where objectname = '" + tmTable + "' and attributename = 'TENANTID' ");
		}
	}
		
	/**
	 * Reads DB2 catalog rows for indexes on tables that have a TENANTID column and a non-system
	 * storage type, and rebuilds each index whose column list lacks TENANTID so that tenantid
	 * comes first. Every index name containing _MT goes into the returned set, whether or not it
	 * was rebuilt.
	 */
	private Set <String> processMultiTenentIndex() throws Exception {
		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] {
				"tabname",
				"indexname",
				"colnames",
				"uniquerule",
				"indextype"});
		String criteriaSQL = "select ix.tabname, ix.indname, ix.colnames, ix.uniquerule, ix.indextype from syscat.indexes ix, syscat.columns cl, maxtable mt "
				+ "where ix.tabname = cl.tabname and ix.tabname = mt.tablename and ix.tabschema = current schema and "
				+ "cl.colname = 'TENANTID' and mt.storagetype != " + MTStorageType.SYSTEM.getTbValue();
		
		List <AttributeStorage> rs = SQLUtility.selectAll(con, criteriaSQL, asd);
		Set <String> mtIndexes = new HashSet<String>();
		for (AttributeStorage as : rs) {
			String tabName = as.getString("tabname");
			String indexName = as.getString("indexname");
			String colnames = as.getString("colnames");
			String uniqueRule = as.getString("uniquerule");
			boolean clustered = "CLUS".equals(as.getString("indextype"));
			
			if (indexName.indexOf("_MT") > -1) {
				mtIndexes.add(indexName);
			}
			
			// Null or empty column lists, and lists that already name TENANTID, are only logged,
			// so a rerun never puts tenantid in front twice.
			if (colnames != null && !colnames.equals("") && colnames.indexOf("TENANTID") <= -1) {
				// DB2 prefixes each column with + for ascending or - for descending, so the
				// leading sign becomes the separator after tenantid: +ASSETNUM-SITEID turns into
				// tenantid,assetnum,siteid.
				String newColnames = "tenantid" + colnames.replace("+", ",").toLowerCase();
				newColnames = newColnames.replace("-", ",").toLowerCase();
				
				// Uniquerule P is a primary key and is replaced with alter table rather than drop
				// index. Any other rule recreates an index, which is unique unless the rule is D.
				if (uniqueRule.equals("P")) {
					SQLUtility.doSql(con, "alter table " + tabName.toLowerCase() + " drop primary key", false);
					SQLUtility.doSql(con, "alter table " + tabName.toLowerCase() + " add primary key (" + newColnames + ")", false);
				} else {
					StringBuffer sql = new StringBuffer();
					sql.append("create ");
					if (!uniqueRule.equals("D")) {
						sql.append("unique ");
					}
					sql.append("index ").append(indexName.toLowerCase()).append(" on ").append(tabName.toLowerCase()).append("(").append(newColnames).append(")");
					
					if (clustered) {
						sql.append(" cluster");
					}
					
					// The old index is dropped first because the new one reuses its name.
					SQLUtility.doSql(con, "drop index " + indexName, true);
					SQLUtility.doSql(con, sql.toString(), false);
				}
			} else {
				if (out != null) {
					out.println("Skip index: " + indexName + " with columns: " + colnames + "\r\n");
				}
			}	
		}
		
		return mtIndexes;
	}
	
	/**
	 * For each maxtable row whose storagetype is not 2, creates <table>_mt1 on tenantid. If the
	 * storage type has a setup flag and the table has a unique column, it also creates a unique
	 * <table>_mt2, so ASSET with ASSETUID gets asset_mt2(ASSETUID,tenantid,maxsetupflag). Names
	 * already in mtIndexes are skipped.
	 */
	private void addMultiTenentIndex(Set <String> mtIndexes) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// When a default storage partition exists, it becomes an Oracle tablespace clause or a
			// SQL Server filegroup clause; other databases get no placement clause.
			String  storagepartition = util.getDefaultStoragePartition(true);
			String criteriaSQL = "select tablename, storagetype, uniquecolumnname from maxtable where storagetype != 2";
			stmt = con.createStatement();
			rs = stmt.executeQuery(criteriaSQL);
			while ( rs.next())
			{
				String tabName 		= rs.getString(1);
				MTStorageType st 	= MTStorageType.getMTStorageType(rs.getInt(2));
				String  uniqueColumn = rs.getString(3);

				
				String ndx1 = tabName + "_MT1";
				if (!mtIndexes.contains(ndx1)) {
					String sql = "create index " + ndx1.toLowerCase() + " on " + tabName.toLowerCase() + "(tenantid)";
					if (storagepartition != null) {
						if (dbIn == dbOra) {
							sql = sql + " tablespace " + storagepartition;
							
						} else if (dbIn == dbMSS) {
							sql = sql + " on '" + storagepartition + "'";
						}
					}
					
					executeSql(sql);
				}
				
				if (st.hasSetupFlag() && uniqueColumn != null && !uniqueColumn.isEmpty()) {
					String 	ndx2 = tabName + "_MT2";
					if (!mtIndexes.contains(ndx2)) {
						String cols = uniqueColumn + ",tenantid,maxsetupflag";
						String sql1 = "create unique index " + ndx2.toLowerCase() + " on " + tabName.toLowerCase() + "(" + cols + ")";
						
						if (storagepartition != null) {
							if (dbIn == dbOra) {
								sql1 = sql1 + " tablespace " + storagepartition;
								
							} else if (dbIn == dbMSS) {
								sql1 = sql1 + " on '" + storagepartition + "'";
							}
						}
						executeSql(sql1);
					}
				}
				// Each table is committed on its own, so indexes already created stay in place if
				// a later table fails.
				executeSql("commit");

			}
		} finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			
		}
	}
	
	/**
	 * Last step: executes the SQL returned by util.getSysIndexRefresh(null, null), after all the
	 * indexes above have been rebuilt or added.
	 */
	private void refreshIndex() throws Exception {
		SQLUtility.doSql(con, util.getSysIndexRefresh(null, null));
	}
	
}
