/*
 * Answers Maximo schema and configuration questions for one JDBC connection by querying metadata
 * tables such as maxvars, maxtable, maxobject, maxattribute and synonymdomain. Nearly every answer
 * is cached in a field on first use, so later calls see the first value until a setter or
 * resetHasExtension clears it. maxVarSetup switches maxvars lookups to an in-memory map:
 * getMaxVarValue checks that map before querying. isMTEnabled and getSequenceIncrement read only
 * the map once it is installed. Multitenant calls go through the MTConnection unwrapped from the
 * same connection.
 */
package com.ibm.tivoli.maximo.integrity;

import com.ibm.tivoli.maximo.dbmanage.MaximoDatabaseInfo;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransformFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.configure.Util;
import psdi.util.DoubleUcaseKey;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

/**
 * Database information class, returns information appropriate for all known databases and Maximo versions
 *
 */
public class DatabaseInformation extends MaximoDatabaseInfo {
	private Connection con;
	HashMap<String, Object> info;
	ServerType serverType;
	/**
	 * Both stay null until first requested; setSelectedTenants makes them the same set.
	 */
	Set<MTContext> tenants, users;
	private SQLSpecificTransform transform;
	private MTConnection mtc = null;
	private String schema = null;
	private Boolean mtEnabled = null; //are we MT Enabled?
	private String maxupg = null; //cache for maxupg value
	/**
	 * Defaults to true until setPendingChanges changes it.
	 */
	private boolean hasPending = true; //do we need to log changes, or just update the database?
	private Integer varCharMultiple = null; //cache for varcharmultiple
	private HashMap<String, MTStorageType> storageTypeLookup = null;
	private Boolean useVarGraphic = null; //cached!
	/**
	 * Keyed by upper-cased table name.
	 */
	private HashMap<String, Boolean> importedTableLookup = new HashMap<String, Boolean>();
	private HashMap<DoubleUcaseKey, String> MaxValueLookup = new HashMap<DoubleUcaseKey, String>();
	private TreeSet<String> mbosWithExtensions = null;
	private HashMap<String,Boolean> hasTableMap;
	private HashMap<DoubleUcaseKey, Boolean> hasTableColumnMap;
	private String baseLangCode = null;
	private boolean isMaxInst = false;
	
	public DatabaseInformation(Connection con) throws SQLException {
		this.con = con;
		info = new HashMap<String, Object>();
		serverType = ServerType.findServerType(con);
		tenants = null;
		users = null;
		transform = null;
		hasTableMap = new HashMap<String,Boolean>();
		hasTableColumnMap = new HashMap<DoubleUcaseKey, Boolean>();
	}

	// doubles single quotes so a value can be embedded in a SQL string literal
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Connection getConnection() {
		return con;
	}
	
	@Override
	public ServerType getServerType() {
		return serverType;
	}
	
	/**
	 * Tenants and users become the same set, so a non-null set here means getSelectedUsers returns
	 * it without adding MASTER. Passing null makes both getters rebuild lazily.
	 */
	public void setSelectedTenants(Set<MTContext> tenants) {
		this.tenants = tenants;
		this.users = tenants;
	}
	
	@Override
	public Set<MTContext> getSelectedTenants() throws SQLException {
		// Without multitenancy both getters return null rather than an empty set.
		if (isMTEnabled()) {
			if (tenants == null) {
				tenants = getMTConnection().getTenantContexts();
			}
			return tenants;
		} else {
			return null;
		}
	}

	public boolean isPreMerlin() throws SQLException {
		// A plain string comparison of the trimmed MAXUPG value: "V520" gives 0 and counts as
		// pre-Merlin, while "V7116" sorts after it because '7' > '5'.
		return getMaxUpgVersion().compareTo("V520") <= 0;
	}

	@Override
	public boolean isMTEnabled() throws SQLException {
		if (mtEnabled == null) {
			// The result is cached, so maxVarSetup must run before the first call for the map to
			// be used.
			if (isMaxInst) {
				mtEnabled = "1".equals(maxVarValues.get("MTENABLED"));
			} else {
				mtEnabled = SQLUtility.exists(con, "select 1 from maxvars where varname = 'MTENABLED' AND varvalue = '1' ");
			}
		}
		return mtEnabled;
	}
	
	public MTConnection getMTConnection() throws SQLException {
		if (mtc == null) {
			mtc = con.unwrap(MTConnection.class);
		}
		return mtc;
	}

	@Override
	public Connection getConnection(MTContext c) throws SQLException {
		return getMTConnection().getContextConnection(c);
	}

	@Override
	public Set<MTContext> getSelectedUsers() throws SQLException {
		if (isMTEnabled()) {
			if (users == null) {
				// Copies the tenant contexts so that adding MASTER does not change the set the MT
				// connection returned.
				users = new HashSet<MTContext>(getMTConnection().getTenantContexts());
				users.add(MTContext.MASTER);
			}
			return users;
		} else {
			return null;
		}
	}
	
	@Override
	public String getSchema() {
		return schema;
	}
	
	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setSelectedTenant(String targetTenant) throws SQLException {
		if (targetTenant == null || !isMTEnabled()) {
			setSelectedTenants(null);
		} else {
			MTConnection mtc = getMTConnection();
			// If no tenant code matches, the current selection is left unchanged.
			for (MTContext c : mtc.getTenantContexts()) {
				if (targetTenant.equals(c.getTenantCode())) {
					HashSet<MTContext> set = new HashSet<MTContext>();
					set.add(c);
					setSelectedTenants(set);
					return;
				}
			}
		}
	}

	@Override
	public SQLSpecificTransform getSQLTransform() throws SQLException {
		if (transform == null) {
			transform = SQLSpecificTransformFactory.getSQLSpecificTransform(con);
		}
		return transform;
	}

	@Override
	public String getMaxUpgVersion() throws SQLException {
		if (maxupg == null) {
			maxupg = getMaxVarValue("MAXUPG");			
		}
		// Only the part before the first dash is returned, e.g. "V7116-45" gives "V7116". The full
		// value stays cached in maxupg.
		int dashPos = maxupg.indexOf('-');
		if (dashPos == -1) {
			return maxupg;
		} else {
			return maxupg.substring(0, dashPos);
		}
	}
	
	private String getMaxVarValue(String varName) throws SQLException {
		// The map from maxVarSetup takes priority; the database is queried only when it has no
		// entry.
		String ret = getMaxVarFromCache(varName);
		if (ret != null) {
			return ret;
		} else {
			return SQLUtility.selectFirstString(con, "select varvalue from maxvars where varname = '" + varName + "' ");
		}
	}
	
	private String getMaxVarFromCache(String varName) {
		if(maxVarValues == null)
		{
			return null;
		}
		return maxVarValues.get(varName);
	}
	public void setPendingChanges(boolean hasPending) {
		this.hasPending = hasPending;
	}
	@Override
	public boolean hasPendingChanges() {
		return hasPending;
	}
	/**
	 * Get the value for IntegerLength as specified by current MAXVARS
	 */
	@Override
	public int getIntegerLength() throws NumberFormatException, SQLException {
		return getStandardLength("INTEGERLENGTH", 12, 4);
	}
	/**
	 * Get the value for SmallIntLength as specified by current MAXVARS
	 */
	@Override
	public int getSmallIntLength() throws NumberFormatException, SQLException {
		return getStandardLength("SMALLINTLENGTH", 10, 2);
	}
	
	/**
	 * Pre-Merlin databases use fixed sizes. Otherwise the maxvars value is parsed, and the default
	 * is used only when it is absent. For example, INTEGERLENGTH missing on a post-Merlin database
	 * gives 12, and a non-numeric value throws NumberFormatException.
	 */
	private int getStandardLength(String maxVarName, int defaultSize, int preMerlinSize) throws NumberFormatException, SQLException { //we have to check pre-merlin lengths
		int smallIntLength = defaultSize;
		if (isPreMerlin()) {
			smallIntLength = preMerlinSize;
		} else {
			String maxVarIntLen = getMaxVarValue(maxVarName);
			if (maxVarIntLen != null) {
				smallIntLength = Integer.parseInt(maxVarIntLen);
			}
		}
		return smallIntLength;
	}
	
	/**
	 * return AMT length from maxvars
	 */
	@Override
	public int getAmountLength() throws NumberFormatException, SQLException {
		return getStandardLength("AMTLENGTH", 10, 10);
	}
	/**
	 * return AMT scale from maxvars
	 */
	@Override
	public int getAmountScale() throws NumberFormatException, SQLException {
		return getStandardLength("AMTSCALE", 2, 2);
	}

	@Override
	public boolean isV510() {
		return false;
	}
	@Override
	public boolean isUsingVarGraphic() throws SQLException {
		if (useVarGraphic == null) {
			// True only when the value is exactly "1"; a missing variable gives false.
			useVarGraphic = "1".equals(getMaxVarValue("USEVARGRAPHIC"));
			if (useVarGraphic == null) {
				useVarGraphic = Boolean.FALSE;
			}
		}
		return useVarGraphic;
	}

	@Override
	public int getMaxVarCharLength() {
		if (getServerType().equals(ServerType.DB2)) {
			return 32672;
		} else if (getServerType().equals(ServerType.SQLServer)) {
			return 8000;
		} else if (getServerType().equals(ServerType.Oracle)) {
			return 4000;
		} else {
			return 0; //all other databases are unlimited storage
		}
	}

	@Override
	public int getVarCharMultiple() throws SQLException {
		if (varCharMultiple == null) {
			try {
				// Integer.parseInt also throws NumberFormatException for a null value, so a
				// missing variable ends up as 1 below.
				varCharMultiple = Integer.parseInt(getMaxVarValue("VARCHARMULTIPLE"));				
			} catch (NumberFormatException e) {
			}				
			// Any value below 1, such as 0 or -3, is raised to 1, so callers can multiply lengths
			// by it.
			if ((varCharMultiple == null) || (varCharMultiple.intValue() < 1)) {
				varCharMultiple = 1;
			}
		}
		return varCharMultiple;
	}

	public MTStorageType getMTStorageType(String tablename) throws SQLException {
		if (!isMTEnabled()) {
			return null;
		}
		// The first call loads every maxtable row into the map at once. Later calls look up the
		// upper-cased name, so the map keys must match maxtable's stored case.
		if (storageTypeLookup == null) {
			storageTypeLookup = new HashMap<String, MTStorageType>();
			String[] STLNames = { "tablename", "storagetype"};
			AttributeClass[] STLStorage = { AttributeClass.String, AttributeClass.Integer};
			AttributeStorageDefinition asd = new AttributeStorageDefinition(STLNames, STLStorage);
			List<AttributeStorage> list = SQLUtility.selectAll(con, "select " + asd.getSelectColumns() + " from maxtable", asd);
			for (AttributeStorage as : list) {
				storageTypeLookup.put(as.getString("tablename"), MTStorageType.getMTStorageType(as.getInt("storagetype")));
			}
		}
		return storageTypeLookup.get(tablename.toUpperCase());
	}

	@Override
	public boolean isImportedTable(String tableName) throws SQLException {
		String TBNAME = tableName.toUpperCase();
		Boolean imported = importedTableLookup.get(TBNAME);
		if (imported == null) { //no info
			imported = SQLUtility.selectFirstBoolean(con, "select imported from maxobject where objectname = '" + quoteLiteral(TBNAME) + "' ");
			importedTableLookup.put(TBNAME, imported);
		}
		// Returns true only when the column yields TRUE; a missing row or a false value gives
		// false.
		return Boolean.TRUE.equals(imported);
	}

	@Override
	public String getSynonymMaxValue(String synonym, String domainid) throws SQLException {
		DoubleUcaseKey key = new DoubleUcaseKey(domainid, synonym);
		// containsKey is used so that a lookup with no matching row is also cached, and the query
		// is not repeated.
		if (MaxValueLookup.containsKey(key)) {
			return MaxValueLookup.get(key);
		} else {
			String query = StringUtility.replaceAll("select maxvalue from synonymdomain where domainid = '<domainid>' and value = '<synonym>' ",
					new Object[] {"<domainid>", quoteLiteral(domainid), "<synonym>", quoteLiteral(synonym)});
			String maxValue = SQLUtility.selectFirstString(getConnection(), query);
			MaxValueLookup.put(key, maxValue);
			return maxValue;
		}
	}
	private HashMap<DoubleUcaseKey, String> DefaultSynonymLookup = new HashMap<DoubleUcaseKey, String>();
	@Override
	public String getDefaultSynonym(String domainid, String maxvalue) throws SQLException {
		// Cached separately from getSynonymMaxValue, keyed by the domain and the internal value
		// instead of the synonym.
		DoubleUcaseKey key = new DoubleUcaseKey(domainid, maxvalue);
		String ret = DefaultSynonymLookup.get(key);
		if(ret == null)
		{
			//not found, so pull value from synonymdomain
			 ret = SQLUtility.selectFirstString(con, "select value from synonymdomain where domainid = '" + quoteLiteral(key.getFirstKey()) + "' and maxvalue = '" + quoteLiteral(key.getSecondKey()) + "' ");
			 DefaultSynonymLookup.put(key, ret); //might be null
		}
		return ret;
	}

	@Override
	public String getBaseLangCode() throws SQLException {
		// Cached after the first non-null result; while the variable is missing, each call queries
		// again.
		if (baseLangCode == null) {
			baseLangCode = getMaxVarValue("BASELANGUAGE");
		}
		return baseLangCode;
	}

	@Override
	public boolean hasExtension(String baseTable) throws SQLException {
		if (mbosWithExtensions == null) {
			// This queries through the MT connection when multitenancy is on, and through con
			// otherwise. Both extended tables and views built on them are included.
			Connection c = isMTEnabled() ? getMTConnection() : con;
			mbosWithExtensions = new TreeSet<String>(SQLUtility.listAllStrings(c, "select tablename from maxtable where exttablename is not null"));
			mbosWithExtensions.addAll(SQLUtility.listAllStrings(c, "select distinct viewname from maxviewcolumn where tablename in (select tablename from maxtable where exttablename is not null)"));
		}
		// An exact string match; the set is kept until resetHasExtension clears it, after which
		// the next call reloads both queries.
		return mbosWithExtensions.contains(baseTable);
	}
	@Override
	public void resetHasExtension() {
		mbosWithExtensions = null;
	}

	@Override
	public List<String> getNavtiveViewList() throws SQLException {
		List<String> ret = null;
		ServerType server = getServerType();
		// Each server type reads its own catalog: DB2 limits the query to the current schema,
		// Oracle reads the user's views, and other servers return upper-cased view names.
		if (server.equals(ServerType.DB2)) {
			ret = SQLUtility.listAllStrings(con, "select tabname from syscat.tables where type = 'V' and tabschema = CURRENT schema order by tabname");
		} else if (server.equals(ServerType.Oracle)) {
			ret = SQLUtility.listAllStrings(con, "select view_name from user_views");
		} else {
			//assume MS-SQL
			ret = SQLUtility.listAllStrings(con, "select upper(name) from sys.views");
		}
		return ret;
	}
	
	@Override
	public List<String> getMaximoViewList() throws SQLException {
		List<String> ret = new LinkedList<String>();
		// Only persistent view objects are listed, and blank entity names are skipped.
		String query = "select entityname from maxobject where isview = 1 and persistent = 1";
		AttributeStorageDefinition asd = new AttributeStorageDefinition(new String[] {"entityname"});
		List<AttributeStorage> listMaxObject = SQLUtility.selectAll(con, query, asd);
		for (AttributeStorage as : listMaxObject)  {
			String entityName = as.getString("entityname");
			if (!StringUtility.isEmpty(entityName)) {
				ret.add(as.getString("entityname"));				
			}
		}
		return ret;
	}

	@Override
	public String getNickName() {
		return null;
	}

	@Override
	public boolean hasTable(String tbname) throws SQLException {
		// Names are upper-cased before lookup, so "asset" and "ASSET" share one cached answer.
		String tableName = tbname.toUpperCase();
		Boolean ret = hasTableMap.get(tableName);
		if (ret == null) {
			ret = SQLUtility.exists(getConnection(), "select 1 from maxtable where tablename = '" + quoteLiteral(tableName) + "' ");
			hasTableMap.put(tableName, ret);
		}
		return ret;
	}

	@Override
	public boolean hasTableColumn(String objName, String attrName) throws SQLException {
		DoubleUcaseKey key = new DoubleUcaseKey(objName, attrName);
		Boolean ret = hasTableColumnMap.get(key);
		if (ret == null) {
			// Both the query and the cache use the key's stored components, so repeated checks of
			// one object and attribute pair run the query only once.
			ret = SQLUtility.exists(getConnection(), "select 1 from maxattribute where objectname = '" + quoteLiteral(key.getFirstKey()) + "' and attributename = '" + quoteLiteral(key.getSecondKey()) + "' ");
			hasTableColumnMap.put(key, ret);
		}
		return ret;
	}
	private Util util;
	@Override
	public Util getUtil() throws Exception {
		if (util == null) {
			// Built on first use over the same connection and reused afterwards.
			util = new Util(con, null, null, false);
		}
		return util;
	}
	
	/**
	 * Marks the instance as using in-memory maxvars; from then on isMTEnabled and
	 * getSequenceIncrement read only this map.
	 */
	public void maxVarSetup(TreeMap<String,String> maxVarMap) {
		isMaxInst = true;
		maxVarValues = maxVarMap;
	}
	
	private TreeMap<String,String> maxVarValues = null; 
	
	@Override
	public String getMaxVarValueFromCache(String varName) {
		if(maxVarValues == null)
			return null;
		return maxVarValues.get(varName);
	}
	
	
	@Override
	public int getSequenceIncrement() throws MXException, SQLException {
		
		String seqInc = null;
		if(isMaxInst)
		{
			// In map mode there is no database fallback, so a missing entry is treated the same as
			// an unset variable.
			seqInc = maxVarValues.get("SEQUENCEINCREMENT");
		}
		else
		{
			seqInc = SQLUtility.selectFirstString(con,"select varvalue from maxvars where varname = 'SEQUENCEINCREMENT'");
		}
		
		// An unset increment means 1. A non-numeric value, or a value below 1 such as 0, is
		// rejected with a system exception instead of being adjusted.
		if (seqInc == null) {
			return 1;
		}
		
		int seqIncInt;
		try {
			seqIncInt =  Integer.parseInt(seqInc);
		} catch (NumberFormatException nfe) {
			throw new MXSystemException("system","sequenceInvalidNumber");
		}

		if (seqIncInt < 1) {
			throw new MXSystemException("system","sequenceLessThanOne");
		}

		return  seqIncInt;

	}
	
	@Override
	public boolean isMaxInst() {
		return isMaxInst;
	}
}
