/*
 * Reads and updates the system's metadata tables (maxattribute, maxtable, maxdomain, maxview,
 * maxdomainlink and related ones) through the DatabaseConnection given to the constructor. Small
 * select helpers return the first value or all rows of a query, mostly by delegating to
 * SQLUtility; the higher-level methods build SQL text by token replacement and pass it through
 * those helpers. Attribute metadata is read as AttributeInformation objects, which drive the
 * localizability checks and the default values for required columns. Two renumbering methods shift
 * attributeno in maxattribute and maxattributecfg after attributes are added or dropped, repeating
 * the work per tenant when multitenancy is on. The standard-length map is filled lazily per
 * instance, while the base language code is cached in a static field shared by all instances.
 */
package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.StringHashSet;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.statement.AttributeInformation;
import psdi.dbmanage.statement.DropIndexStatement;
import psdi.dbmanage.statement.InsertSql;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.statement.UpdateSql;
import psdi.dbmanage.statement.WhereSql;
import psdi.script.callout.RequiredColumnCallout;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

public class FrameworkData
{
	/**
	 * Connection used by every instance method; the static getPrimaryKeys takes its own Connection
	 * instead.
	 */
	private DatabaseConnection dc;
	
	/**
	 * Maxtypes for which isZeroScaleMaxType answers true, matched by set membership on the exact
	 * string passed in.
	 */
	private static Set<String> ZeroScaleMaxTypes =
		new StringHashSet(new String[] {
				"UPPER", "LOWER", "ALN", "YORN", "BLOB", "CLOB", "CRYPTO",
				"CRYPTOX", "DATE", "DATETIME", "DURATION", "FLOAT", "GL",
				"INTEGER", "LONGALN", "SMALLINT", "TIME", "BIGINT"  });
	/**
	 * Stays null until the first getStandardLength call, which fills it once for this instance, so
	 * later changes to maxvars or maxattribute are not seen by the same instance.
	 */
	private Map<String,Integer> MaxTypeLength = null;
	
	public FrameworkData(DatabaseConnection dc)
	{
		this.dc = dc;
	}

	/**
	 * Tries the synonymdomain row flagged as the default for maxValue first, then falls back to an
	 * alndomain row whose value equals maxValue, which returns maxValue's stored form and so only
	 * confirms that it exists. Both ids are upper-cased before they are placed into the quoted
	 * literals.
	 */
	public String getDefaultSynonym(String domainid, String maxValue) throws SQLException
	{
		String query = StringUtility.replaceAll("select value from synonymdomain where domainid='<domainid>' and maxvalue='<maxvalue>' and defaults = 1",
				new Object[] {
				  "<domainid>", domainid.toUpperCase(),
				  "<maxvalue>", maxValue.toUpperCase()
				});

		String retVal = selectFirstString(query);
		// A null result means no default synonym row, so the ALN domain is tried next.
		if (retVal != null)
			return retVal;
		
		String queryALN = StringUtility.replaceAll("select value from alndomain where domainid ='<domainid>' and value='<value>'",
		new Object[] {
				  "<domainid>", domainid.toUpperCase(),
				  "<value>", maxValue.toUpperCase()
				});
		retVal = selectFirstString(queryALN);
		if (retVal != null)
			return retVal;
		// Unchecked, so callers that declare only SQLException still let this failure through.
		throw new RuntimeException(StringUtility.replaceAll("DBCHANGE FAULT: No default found for domainid.maxvalue of <domainid>.<maxvalue>",
				new Object[] {
				  "<domainid>", domainid.toUpperCase(),
				  "<maxvalue>", maxValue.toUpperCase()
				}));
	}

	/**
	 * Reads only the first row of the query into a new AttributeStorage shaped by retStoreDef. It
	 * returns null when the query yields no rows, and the statement is closed in finally even when
	 * the query or load throws.
	 */
	public AttributeStorage selectFirst(String query, AttributeStorageDefinition retStoreDef) throws SQLException
	{
		AttributeStorage as = null;
		Statement stmt = dc.createStatement();
		try
		{
			ResultSet rs = dc.executeQuery(stmt, query);
			if (rs.next())
			{
				as = new AttributeStorage(retStoreDef);
				as.loadFromResultSet(rs);
			}
		}
		finally
		{
			stmt.close();
		}
		return as;
	}

	public List<AttributeStorage> selectAll(String query, AttributeStorageDefinition retStoreDef) throws SQLException
	{
		return SQLUtility.selectAll(dc, query, retStoreDef);
	}

	/**
	 * A Boolean is returned because this can return null, if the value being retrieved is null.
	 * 
	 * @param query
	 * @return Boolean
	 * @throws Exception
	 */
	public Boolean selectFirstBoolean(String query) throws Exception
	{
		// Only SQLException is wrapped, carrying its vendor error code as a string; other
		// exceptions pass through unchanged.
		try
		{
			Statement stmt = dc.createStatement();
			try
			{
				ResultSet rs = dc.executeQuery(stmt, query);
				// Returns null for no row and for SQL NULL. Otherwise it returns true only when
				// the text is exactly "1", so "0", "Y" or "true" all give false.
				if (!rs.next() || rs.getString(1) == null)
					return null;
				return rs.getString(1).equals("1");
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("sql", Integer.toString(e.getErrorCode()), e);
		}
	}

	public Integer selectFirstInteger(String query) throws SQLException
	{
		return SQLUtility.selectFirstInteger(dc, query);
	}

	public boolean exists(String query) throws SQLException
	{
		return SQLUtility.exists(dc, query);
	}

	/**
	 * Column layout for getDomainMaxType: the maxtype string plus integer length and scale.
	 */
	public static final AttributeStorageDefinition AttributeMaxType =
		new AttributeStorageDefinition(
				new String[] {"maxtype", "length", "scale"},
				new AttributeClass[] {AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer} );

	/**
	 * Returns null when no maxdomain row matches, because selectFirst returns null for an empty
	 * result.
	 */
	public AttributeStorage getDomainMaxType(String domainid) throws Exception
	{
		return selectFirst(StringUtility.replaceAll(
				"select maxtype, length, scale from maxdomain where domainid = '<domainid>'",
				new Object[] { "<domainid>", domainid.toUpperCase() }),
				AttributeMaxType);
	}
	
	public boolean isZeroScaleMaxType(String type)
	{
		return ZeroScaleMaxTypes.contains(type);
	}

	/**
	 * Returns the standard length for a particular maxtype
	 * @param maxtype
	 * @param attrLength
	 * @return The standard length for a particular maxtype if it exists or the attrLength
	 * @throws SQLException
	 */
	public Integer getStandardLength(String maxtype,
			Integer attrLength) throws SQLException 
	{
		// Fixed lengths are loaded first, and the INTEGER and SMALLINT entries can then be
		// overridden from maxvars.
		if (MaxTypeLength == null) {
			MaxTypeLength = new HashMap<String,Integer>();
			MaxTypeLength.put("BLOB", (new Integer(999999)));
			MaxTypeLength.put("CLOB", (new Integer(999999)));
			MaxTypeLength.put("LONGALN", (new Integer(32000)));
			MaxTypeLength.put("DATE", (new Integer(4)));
			MaxTypeLength.put("DATETIME", (new Integer(10)));
			MaxTypeLength.put("DURATION", (new Integer(8)));
			MaxTypeLength.put("FLOAT", (new Integer(9)));
			MaxTypeLength.put("TIME", (new Integer(3)));
			MaxTypeLength.put("YORN", (new Integer(1)));

			MaxTypeLength.put("INTEGER", (new Integer(12)));
			// An INTEGERLENGTH value that is not numeric makes Integer.valueOf throw
			// NumberFormatException, leaving the map partly filled but no longer null.
			String lengStr = selectFirstString("select varvalue from maxvars where varname = 'INTEGERLENGTH' ");
			if (lengStr != null) {
				Integer intLength = Integer.valueOf(lengStr);
				MaxTypeLength.put("INTEGER", intLength);
			}
			MaxTypeLength.put("SMALLINT", new Integer(10));
			String lengStr1 = selectFirstString("select varvalue from maxvars where varname = 'SMALLINTLENGTH' ");
			if (lengStr1 != null) {
				Integer intLength = Integer.valueOf(lengStr1);
				MaxTypeLength.put("SMALLINT", intLength);
			}
			MaxTypeLength.put("BIGINT", new Integer(19));
			// GL takes the longest GL length already recorded in maxattribute. If there are no GL
			// attributes, the stored value is null and lookups for GL fall back to attrLength.
			MaxTypeLength.put("GL", 
					SQLUtility.selectFirstInteger(dc, "select max(length) from maxattribute where maxtype = 'GL' "));
		}
		// A maxtype outside the map returns the caller's length. For example, DATETIME gives 10
		// whatever attrLength is, while ALN with attrLength 30 gives 30.
		Integer retInt = MaxTypeLength.get(maxtype);
		if (retInt != null)
			return retInt;
		return attrLength;
	}
	
	/**
	 * The <where> token is replaced either by a full "where ..." clause or by nothing. Rows are
	 * ordered by entity and attribute number.
	 */
	private static final String AttributeDefinitionsQuery =
		"select attributename, attributeno, columnname, entityname, length, maxtype, required, " +
		"persistent, scale, defaultvalue, searchtype, domainid from maxattribute <where> order by entityname, attributeno";
	/**
	 * The names and the storage classes below pair up by index, so a column added to the query
	 * must be added to both arrays at the same position.
	 */
	private static final String[] AttributeDefinitionNames = 
		new String[] {"attributename", "attributeno", "columnname", "entityname", "length", "maxtype", "required", "persistent", "scale", "defaultvalue", "searchtype", "domainid"};
	private static final AttributeClass[] AttributeDefinitionStorage =
		new AttributeClass[] {
		   AttributeClass.String, AttributeClass.Integer, AttributeClass.String, AttributeClass.String,
		   AttributeClass.Integer, AttributeClass.String, AttributeClass.Boolean, AttributeClass.Boolean, 
		   AttributeClass.Integer, AttributeClass.String, AttributeClass.String, AttributeClass.String };
	
	public static final AttributeStorageDefinition AttributeDefinitionData = 
		new AttributeStorageDefinition(AttributeDefinitionNames, AttributeDefinitionStorage);

	public static final AttributeStorageDefinition VIEW_STORAGE = new AttributeStorageDefinition(
			new String[] { "viewname", "viewselect", "viewwhere", "autoselect", "viewfrom"},
			new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Boolean, AttributeClass.String });

	/**
	 * Maxtypes that getWhyNotLocalizable accepts; any other maxtype yields a NotLocalizableMaxType
	 * reason.
	 */
	private static final StringHashSet LOCALIZABLEMAXTYPES =
		new StringHashSet(new String[] { "ALN", "UPPER", "LOWER", "CLOB", "BLOB" });

	@SuppressWarnings("unchecked")
	public List<AttributeInformation> getAttributeDefinitions(String maxAttrWhere) throws SQLException
	{
		String query = null; 
		// A null or empty filter selects every maxattribute row. A non-empty filter is raw SQL
		// placed after "where".
		if (maxAttrWhere != null && !"".equals(maxAttrWhere))
			query = StringUtility.replaceAll(AttributeDefinitionsQuery, new Object[] { "<where>", "where " + maxAttrWhere });
		else
			query = StringUtility.replaceAll(AttributeDefinitionsQuery, new Object[] { "<where>", "" });
		List<AttributeInformation> infoList = new LinkedList<AttributeInformation>();
		List<AttributeStorage> addList = SQLUtility.selectAll(dc, query, AttributeDefinitionData);
		for (AttributeStorage as : addList)
		{
			// Each row becomes its own AttributeInformation, in the query's entity and
			// attribute-number order.
			infoList.add(new AttributeInformation(as));
		}
		return infoList;
	}

	public List<String> selectSites(String withWhere) throws SQLException
	{
		String query = "select siteid from site";
		// withWhere is raw SQL; null returns every site. selectOrganizations below follows the
		// same rule.
		if (withWhere != null)
			query += " where " + withWhere;
		return listAllStrings(query);
	}
	
	public List<String> selectOrganizations(String withWhere) throws SQLException
	{
		String query = "select orgid from organization";
		if (withWhere != null)
			query += " where " + withWhere;
		return listAllStrings(query);
	}
	
	public String selectFirstString(String query) throws SQLException
	{
		return SQLUtility.selectFirstString(dc, query);
	}

	public String[] selectAllStrings(String query) throws SQLException
	{
		List<String> list = listAllStrings(query);
		// Copies listAllStrings into an array sized to the list, so an empty result gives a
		// zero-length array.
		String[] retArray = new String[list.size()];
		return list.toArray(retArray);
	}
	
	public List<String> listAllStrings(String query) throws SQLException
	{
		return SQLUtility.listAllStrings(dc, query);
	}

	/**
	 * 
	 * @param uObject upper case object
	 * @param addedNums
	 * @throws Exception 
	 */
	public void renumberTenantMaxAttributes(String uObject, List<Integer> addedNums)
			throws Exception 
	{
		// Makes room for newly added attribute numbers in every tenant's rows. The first list
		// entry is taken as the start of the block and the list size as its width, and each tenant
		// number at or above the start moves up by the width. Nothing happens for an empty list or
		// when multitenancy is off.
		if (addedNums.isEmpty() || !dc.isMultitenancyEnabled())
			return;
		
		WhereSql whereObject = new WhereSql();
		whereObject.addColumnStringValue("objectname", uObject);
		String objectWhereString = whereObject.generateWhereSql();
		
		MTConnection mtc = dc.unwrap(MTConnection.class);
		Set<MTContext> tenants = mtc.getTenantContexts();
		for(MTContext t : tenants) {
			// Each tenant is updated through its own context connection and is narrowed to its own
			// rows by tenantid.
			String tenantObjectWhereString = objectWhereString + " and tenantid = " + t.getTenantID();

			Connection tc =  mtc.getContextConnection(t);
		
			// Perform the renumbering
			int firstAdded = addedNums.get(0);
			int numAdded = addedNums.size();

			String getMax = "select max(attributeno) from maxattribute where " + tenantObjectWhereString;
			Integer maxNo = SQLUtility.selectFirstInteger(tc, getMax);

			// A null max means the tenant has no rows for the object. A max below firstAdded means
			// no existing number overlaps the new block.
			if (maxNo != null && maxNo.intValue() >= firstAdded) {
				PreparedStatement updMaxAttr = tc.prepareStatement(
						"update maxattribute set attributeno = ? where attributeno = ? and " +
						tenantObjectWhereString);
				PreparedStatement updMaxAttrCFG = tc.prepareStatement(
						"update maxattributecfg set attributeno = ? where attributeno = ? and " +
						tenantObjectWhereString);
				// Runs from the highest number down so that a target is always free. For example,
				// with max 10 and addedNums [8, 9], 10 becomes 12, then 9 becomes 11, then 8
				// becomes 10. Going upward would first make 8 into 10 while the old 10 still
				// existed, and the later 10 to 12 update would then move both rows.
				for (int oldNo = maxNo; oldNo >= firstAdded; oldNo--)
				{
					int newNo = oldNo + numAdded;
					updMaxAttr.setInt(1, newNo);
					updMaxAttr.setInt(2, oldNo);
					updMaxAttr.addBatch();
					updMaxAttrCFG.setInt(1, newNo);
					updMaxAttrCFG.setInt(2, oldNo);
					updMaxAttrCFG.addBatch();
				}
				updMaxAttr.executeBatch();
				updMaxAttr.close();
				updMaxAttrCFG.executeBatch();
				updMaxAttrCFG.close();
			}
		}
	}

	/**
	 * 
	 * @param uObject upper case object
	 * @param droppedNums
	 */
	public void renumberMaxAttributes(String uObject, List<Integer> droppedNums)
			throws Exception
	{
		// Closes the gaps left by dropped attribute numbers. It builds a table from each old
		// number to its new one, applies it to the master rows, then shifts tenant-added numbers
		// down by the count dropped.
		if (droppedNums.isEmpty())
			return;
		
		WhereSql whereObject = new WhereSql();
		whereObject.addColumnStringValue("objectname", uObject);
		String objectWhereString = whereObject.generateWhereSql();

		Integer maxAttrNo = selectFirstInteger(
				"select max(attributeno) from maxattribute where " + objectWhereString);
		// Null means the object has no attributes left, so there is nothing to renumber.
		if (maxAttrNo == null)
			return;

		// Perform the renumbering
		int[] updNo = new int[maxAttrNo.intValue() + 1];
		for (int x=0; x<updNo.length; x++)
			updNo[x] = x;
		Iterator<Integer> iter = droppedNums.iterator();
		while (iter.hasNext())
		{
			int dropped = iter.next().intValue();
			// Ignore dropped numbers above the master maximum.  Dropped slots are marked
			// zero so they are skipped, and every later number moves down by one
			if (dropped <= maxAttrNo.intValue())
			{
				updNo[dropped] = 0;
				for (int y= dropped + 1; y<updNo.length; y++)
					updNo[y]--;
			}
		}

		PreparedStatement updMaxAttr = dc.prepareStatement(
				"update maxattribute set attributeno = ? where attributeno = ? and " +
				objectWhereString);
		PreparedStatement updMaxAttrCFG = dc.prepareStatement(
				"update maxattributecfg set attributeno = ? where attributeno = ? and " +
				objectWhereString);
		// Slot 0 is never moved, and entries that are zero or went negative through later
		// decrements mark dropped slots and are skipped. Going upward means each lower target has
		// already been vacated by a dropped row or an earlier move.
		for (int oldNo = 1; oldNo<updNo.length; oldNo++)
		{
			int newNo = updNo[oldNo];
			if (newNo > 0 && newNo != oldNo)
			{
				updMaxAttr.setInt(1, newNo);
				updMaxAttr.setInt(2, oldNo);
				updMaxAttr.addBatch();
				updMaxAttrCFG.setInt(1, newNo);
				updMaxAttrCFG.setInt(2, oldNo);
				updMaxAttrCFG.addBatch();
			}
		}
		if (updMaxAttr != null)
		{
			updMaxAttr.executeBatch();
			updMaxAttr.close();
			updMaxAttrCFG.executeBatch();
			updMaxAttrCFG.close();
		}

		if (dc.isMultitenancyEnabled())
		{
			// Now renumber tenanted objects for attributes they added.
			int masterMaxAttrNo = SQLUtility.selectFirstInteger(dc, "select max(attributeno) from maxattribute where " + objectWhereString);
			MTConnection mtc = dc.unwrap(MTConnection.class);
			Set<MTContext> tenants = mtc.getTenantContexts();
			for(MTContext t : tenants) {

				String tenantObjectWhereString = objectWhereString + " and tenantid = " + t.getTenantID();
				Connection tc =  mtc.getContextConnection(t);

				Integer maxTenAttrNo = SQLUtility.selectFirstInteger(tc, "select max(attributeno) from maxattribute where " + tenantObjectWhereString);
				// Only tenants whose highest number is above the new master maximum have added
				// attributes to shift.
				if (maxTenAttrNo != null && maxTenAttrNo.intValue() > masterMaxAttrNo)
				{
					updMaxAttr = tc.prepareStatement(
							"update maxattribute set attributeno = ? where attributeno = ? and " +
							tenantObjectWhereString);
					updMaxAttrCFG = tc.prepareStatement(
							"update maxattributecfg set attributeno = ? where attributeno = ? and " +
							tenantObjectWhereString);
					int numDropped = droppedNums.size();
					// Each tenant number moves down by the count dropped, and ascending order
					// keeps the lower targets free. For example, with the master now at max 3 and
					// 2 dropped, a tenant row at 6 moves to 4 while attrno is 4; later passes
					// match no old rows.
					for (int attrno = masterMaxAttrNo+1; attrno <= maxTenAttrNo; attrno++)
					{
						updMaxAttr.setInt(1, attrno);
						updMaxAttr.setInt(2, attrno + numDropped);
						updMaxAttr.addBatch();
						updMaxAttrCFG.setInt(1, attrno);
						updMaxAttrCFG.setInt(2, attrno + numDropped);
						updMaxAttrCFG.addBatch();
					}
					updMaxAttr.executeBatch();
					updMaxAttr.close();
					updMaxAttrCFG.executeBatch();
					updMaxAttrCFG.close();
				}
			}
		}
	}
	
	
	/**
	 * Columns are read in viewcolumnname order, which fixes the order of the view's column list
	 * and select list.
	 */
	static String CREATEVIEWQUERY = "select viewcolumnname, tablename, tablecolumnname from maxviewcolumn where viewname = '<view>' order by viewcolumnname";
	static AttributeStorageDefinition VIEWCOLUMNS = new AttributeStorageDefinition(
			new String[] { "viewcolumnname", "tablename", "tablecolumnname" },
			new AttributeClass[] { AttributeClass.String, AttributeClass.String, AttributeClass.String });
	static String VIEWINFOQUERY = "select viewname, viewselect, viewwhere, autoselect, viewfrom from maxview where viewname = '<view>' ";

	/**
	 * Creates the view in the database
	 * @param view
	 * @throws Exception
	 */
	public void createView(String view) throws Exception {
		// The name is upper-cased for the maxview and maxviewcolumn lookups and lower-cased in the
		// generated DDL.
		view = view.toUpperCase();
		
		// A maxview row for the view must exist, because its flags are read right away.
		AttributeStorage viewInfo = 
			selectFirst(StringUtility.replaceAll(VIEWINFOQUERY, new Object[] { "<view>", view } ),
					VIEW_STORAGE );

		// Autoselect views are built from their maxviewcolumn entries
		if (viewInfo.getBoolean("autoselect")) {
			List<AttributeStorage> viewColumns = selectAll(
					StringUtility.replaceAll(CREATEVIEWQUERY, new Object[] { "<view>", view } ),
					VIEWCOLUMNS);
			Iterator<AttributeStorage> iter = viewColumns.iterator();
			// At least one maxviewcolumn row is required, because the first is read before the
			// loop.
			AttributeStorage firstViewColumn = iter.next();
			// Each table appears once in the from list. HashSet iteration order is unspecified, so
			// the order of tables in the from list may vary between runs.
			HashSet<String> tableSet = new HashSet<String>();
			String tableName = firstViewColumn.getString("tablename").toLowerCase();
			tableSet.add(tableName);
			StringBuffer colList = new StringBuffer().append(firstViewColumn.getString("viewcolumnname").toLowerCase());
			StringBuffer selectList = new StringBuffer().append(tableName).
					append(".").append(firstViewColumn.getString("tablecolumnname").toLowerCase());
			while (iter.hasNext())
			{
				AttributeStorage viewColumn = iter.next();
				tableName = viewColumn.getString("tablename").toLowerCase();
				tableSet.add(tableName);
				colList.append(", ").append(viewColumn.getString("viewcolumnname").toLowerCase());
				selectList.append(", ").append(tableName).append(".").
						append(viewColumn.getString("tablecolumnname").toLowerCase());
			}
			Iterator<String> titer = tableSet.iterator();
			StringBuffer tableList = new StringBuffer(titer.next());
			while (titer.hasNext())
				tableList.append(", ").append(titer.next());
			// For example, columns (A, WORKORDER, WONUM) and (B, ASSET, ASSETNUM) for view V give
			// "create view v (a, b) as select workorder.wonum, asset.assetnum from" followed by
			// both table names. Joins come only from viewwhere.
			StringBuffer createViewSql = new StringBuffer().append("create view ").append(view.toLowerCase()).append(" (").
				append(colList).append(")\n as select ").append(selectList).append(" from ").append(tableList);
			String viewWhere = viewInfo.getString("viewwhere");
			if (!StringUtility.isEmpty(viewWhere)) {
				// The where keyword is added unless the stored text already starts with "where "
				// after trimming.
				if (viewWhere.trim().toLowerCase().startsWith("where ")) {
					createViewSql.append(" ").append(viewWhere);
				} else {
					createViewSql.append(" ").append("where ").append(viewWhere);
				}
			}
			dc.doSql(createViewSql.toString());
		} else {
			// For a view that is not autoselect, the stored select, from and where texts are
			// joined and each keyword is added if it is missing. For example, "a, b", "t" and "x =
			// 1" give "create view v as select a, b from t where x = 1". The select test has no
			// trailing space, while the from and where tests require one.
			String viewSelect = viewInfo.getString("viewselect");
			StringBuffer viewSelectBuf = new StringBuffer().append(viewSelect);
			if (!viewSelect.trim().toLowerCase().startsWith("select")) {
				viewSelectBuf.insert(0, "select ");
			}

			String viewFrom = viewInfo.getString("viewfrom");
			StringBuffer viewFromBuf = new StringBuffer().append(viewFrom);
			if (!viewFrom.trim().toLowerCase().startsWith("from ")) {
				viewFromBuf.insert(0, "from ");
			}

			String viewWhere = viewInfo.getString("viewwhere");
			StringBuffer viewWhereBuf;
			if (StringUtility.isEmpty(viewWhere)) {
				viewWhereBuf = new StringBuffer();
			}
			else if (viewWhere.trim().toLowerCase().startsWith("where ")) {
				viewWhereBuf = new StringBuffer(viewWhere);
			} else {
				viewWhereBuf = new StringBuffer().append("where ").append(viewWhere);
			}
			dc.doSql("create view " + view.toLowerCase() + " as " + viewSelectBuf + " " + viewFromBuf + " " + viewWhereBuf);
		}
	}
	/**
	 * Returns the first reason the attribute cannot be localizable, as an unthrown exception, or
	 * null when every check passes. The checks run in order: persistence, autokey or
	 * autonumbering, maxtype, a same-as link to a key, and then domain links.
	 */
	public MXException getWhyNotLocalizable(AttributeInformation attr) throws Exception {
		if (!attr.getBoolean("persistent"))
			return new MXApplicationException("scriptrun", "NotLocalizableNonpersistent");
		if (attr.isSet("autokey") || attr.getBooleanObject("canautonum").equals(Boolean.TRUE))
			return new MXApplicationException("scriptrun", "NotLocalizableAutokey");
		if (!LOCALIZABLEMAXTYPES.contains(attr.getString("maxtype")))
			return new MXApplicationException("scriptrun", "NotLocalizableMaxType", new Object[] {attr.getString("maxtype")});
		if (attr.isSet("sameasattribute")) {
			// A same-as attribute that points at a primary-key column blocks localization, unless
			// the referenced table has a content attribute other than that column, in which case
			// the subquery makes the query return no row.
			String sameAsQuery = "select primarykeycolseq from maxattribute where objectname='<object>' and attributename='<attribute>'" +
					" and primarykeycolseq is not null and not exists (select 1 from maxtable where tablename = '<object>' and contentattribute is not null and contentattribute != '<attribute>')";
			String query = 
				StringUtility.replaceAll(sameAsQuery, new Object[]
                { "<object>", attr.getString("sameasobject"),
					"<attribute>", attr.getString("sameasattribute") } );
			Integer sameAsPrimaryKey = selectFirstInteger(query);
			if (sameAsPrimaryKey != null)
				return new MXApplicationException("scriptrun", "NotLocalizableForeignKey");
		}
		// The domain checks run only when a MAXDOMAINLINK object is defined.
		if (exists("select 1 from maxobject where objectname = 'MAXDOMAINLINK' ")) {
			// A non-empty domain on the attribute counts as linked; otherwise maxdomainlink is
			// searched for the attribute's object and name.
			boolean hasMaxDomainLink =
				attr.isSet("domain") && !attr.getString("domain").equals("");
			if (!hasMaxDomainLink) {
				String query =
					"select 1 from maxdomainlink where objectname = '<object>' and attributename = '<attribute>' ";
				query = StringUtility.replaceAll(query, new Object[]
				{
					"<object>", attr.getString("object"),
					"<attribute>", attr.getString("attribute")
				});
				hasMaxDomainLink = exists(query);
			}
			// The domain must be non-internal with ALN values, or have synonym values, or the
			// attribute is rejected with its name and domain.
			if (attr.isSet("domain") && hasMaxDomainLink) {
				String domainQuery =
					"select 1 from maxdomain where domainid = '<domainid>' and ((internal = 0 and exists (select 1 from alndomain where domainid = '<domainid>')) or (exists (select 1 from synonymdomain where domainid = '<domainid>'))) ";
					boolean domainOkay =
						exists(StringUtility.replaceAll(domainQuery, new Object[] { "<domainid>", attr.getString("domain").toUpperCase() }));
				if (!domainOkay)
					return new MXApplicationException("scriptrun", "NotLocalizableInternalDomain", new Object[] {attr.getString("attribute"), attr.getString("domain")});
			}
		}
		return null;
	}
	/**
	 * CLOB and BLOB may be localizable, but their default answer is false, as it is for any
	 * attribute that getWhyNotLocalizable rejects.
	 */
	public boolean getLocalizableDefault(AttributeInformation attr) throws Exception {
		if (getWhyNotLocalizable(attr) != null)
			return false;
		String maxtype = attr.getString("maxtype");
		if ("CLOB".equals(maxtype) || "BLOB".equals(maxtype))
			return false;
		return true;
	}
	/**
	 * Checks for the LOCALIZABLE column in MAXATTRIBUTE; hasRestricted does the same for
	 * RESTRICTED.
	 */
	public boolean hasLocalizable() throws SQLException {
		return dc.hasColumn("MAXATTRIBUTE", "LOCALIZABLE");
	}
	public boolean hasRestricted() throws SQLException {
		return dc.hasColumn("MAXATTRIBUTE", "RESTRICTED");
	}
	public void clearMaxDomainLinks(String object, String attr) throws Exception {
		// Does nothing unless a MAXDOMAINLINK object is defined. A null attr deletes every link
		// row for the object.
		if (!exists("select 1 from maxobject where objectname = 'MAXDOMAINLINK' "))
			return;
		WhereSql ws = new WhereSql();
		ws.addColumnStringValue("objectname", object.toUpperCase());
		if (attr != null)
			ws.addColumnStringValue("attributename", attr.toUpperCase());
		dc.doSql("delete from maxdomainlink where "+ws.generateWhereSql());
	}
	/**
	 * When clearFirst is set, the existing links for the attribute are deleted. Then, for a
	 * persistent attribute only, one row is inserted per distinct domain taken from domainlink
	 * (split on commas and whitespace) plus domain, so a non-persistent attribute can only have
	 * its links cleared.
	 */
	public void createMaxDomainLinks(String object, String attribute, String domain, boolean persistent, String domainlink, boolean clearFirst) throws Exception {
		if (!exists("select 1 from maxobject where objectname = 'MAXDOMAINLINK' "))
			return;
		String objectName = Utility.upperCaseString(object); 
		String attrName = Utility.upperCaseString(attribute);
		if (clearFirst) {
			WhereSql ws = new WhereSql();
			ws.addColumnStringValue("objectname", objectName);
			ws.addColumnStringValue("attributename", attrName);
			dc.doSql("delete from maxdomainlink where "+ws.generateWhereSql());
		}
		if (persistent) {
			String domainLinkString = Utility.upperCaseString(domainlink);
			HashSet<String> linkedDomains = new HashSet<String>();
			if (domainLinkString != null) {
				StringTokenizer st = new StringTokenizer(domainLinkString, ", \t\n");
				while (st.hasMoreTokens())
					linkedDomains.add(st.nextToken());
			}
			if (domain != null)
				linkedDomains.add(domain.toUpperCase());
			// With no domain and an empty or null domainlink there is nothing to insert.
			if (!linkedDomains.isEmpty()) {
				InsertSql is = new InsertSql("maxdomainlink", dc);
				is.addColumnStringValue("objectname", objectName);
				is.addColumnStringValue("attributename", attrName);
				Iterator<String> iterator = linkedDomains.iterator();
				while (iterator.hasNext()) {
					String domainid = iterator.next();
					is.addColumnStringValue("domainid", domainid);
					WhereSql ws = new WhereSql();
					ws.addColumnStringValue("objectname", objectName);
					ws.addColumnStringValue("attributename", attrName);
					ws.addColumnStringValue("domainid", domainid);
					// The not exists clause looks for a link of this object, attribute and domain,
					// so each domain in the set is inserted once.
					String ins = is.generateInsertSelectSql()+" dummy_table where not exists (select 1 from maxdomainlink where "+ws.generateWhereSql()+")";
					dc.doSql(ins);
				}
			}
		}
	}

	/**
	 * Returns the linked domain ids joined with ", ", or null when no MAXDOMAINLINK object is
	 * defined or there are no links. table and column are used exactly as passed, with no
	 * upper-casing.
	 */
	public String getDomainLinks(String table, String column) throws Exception {
		if (!exists("select 1 from maxobject where objectname = 'MAXDOMAINLINK' "))
			return null;
		String[] links =
		selectAllStrings(StringUtility.replaceAll("select domainid from maxdomainlink where objectname = '<table>' and attributename = '<column>' ",
				new Object[] { "<table>", table, "<column>", column } ));
		if (links.length == 0)
			return null;
		StringBuffer linksList = new StringBuffer().append(links[0]);
		for (int i = 1; i < links.length; i++) {
			linksList.append(", ").append(links[i]);
		}
		return linksList.toString();
	}
	public String findIndexes(String tbname, List<String> columns) throws SQLException
	{
		// Converts the list to an array and uses the varargs form below.
		return findIndexes(tbname, columns.toArray(new String[columns.size()]));
	}
	/**
	 * Returns the name of an index on tbname whose columns are exactly the given columns, in order.
	 * @param tbname
	 * @param columns
	 */
	public String findIndexes(String tbname, String... columns) throws SQLException {
		// The number of key rows that match a (name, position) pair must equal the column count,
		// and no key may sit beyond the last position. For example, ("workorder", "wonum",
		// "siteid") requires WONUM at 1 and SITEID at 2 and nothing at 3 or later. Only the first
		// matching index name is returned, or null.
		int numColumns = columns.length;
		StringBuffer query = new StringBuffer().append("select name from maxsysindexes where tbname = '").append(StringCase.toUpper(tbname)).append("' and\n");
		query.append("   " + numColumns + " = (select count(*) from maxsyskeys where ixname = maxsysindexes.name and (\n");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				query.append(" or\n");
			String column = columns[i];
			query.append("\t (colname = '").append(StringCase.toUpper(column)).append("' and colseq = ").append(i+1).append(")");
		}
		query.append(" ) \n");
		query.append("    ) \n ");
		//assert check: make sure there isn't a colseq larger than the length of the columns
		query.append("\t and not exists (select 1 from maxsyskeys where ixname=maxsysindexes.name and colseq > ").append(numColumns).append(")");
		String findIndexesQuerySql = query.toString();

		return selectFirstString(findIndexesQuerySql);
	}
	public String getUniqueIDColumn(String tableName) throws SQLException {
		String uniqueIDColName =
			selectFirstString(StringUtility.replaceAll(
					"select uniquecolumnname from maxtable where tablename = '<table>' ",
					new Object[] { "<table>", tableName.toUpperCase() } ) );
		// An empty uniquecolumnname is normalized to null, so callers need only test for null.
		if (uniqueIDColName != null && uniqueIDColName.equals(""))
			uniqueIDColName = null;
		return uniqueIDColName; 
	}
	/**
	 * Maxtypes whose default values formatDefaultValue wraps in quotes.
	 */
	StringHashSet StringMaxTypes = new StringHashSet(new String[] { "ALN", "CLOB", "LONGALN", "UPPER", "LOWER" });
	public boolean isStringMaxType(String maxtype) {
		return StringMaxTypes.contains(maxtype);
	}
	/**
	 * Sets a required column on rows of the temp table. It prefers the attribute's own default,
	 * then a callout default, then a callout that fills the column itself, and finally the
	 * database's default for the maxtype. A DURATION default is first converted to its double
	 * form.
	 */
	public void updateWithDefaultValue(String originalTable, String tempTable,
			AttributeInformation colInfo, UpdateSql us) throws Exception {
		String reqdColName = colInfo.getString("columnname");
		if (colInfo.isSet("defaultvalue"))
		{
			String defaultvalue = colInfo.getString("defaultvalue");
			if (colInfo.getString("maxtype").equals("DURATION")) {
				Double defaultDouble = MXFormat.durationToDouble(defaultvalue);
				defaultvalue = defaultDouble.toString();
			}
			setWithDefaultValue(reqdColName, us, defaultvalue, colInfo);
		}
		else if (RequiredColumnCallout.hasDefault(originalTable, reqdColName))
		{
			setWithDefaultValue(reqdColName, us, 
					RequiredColumnCallout.getDefault(originalTable, reqdColName),
					colInfo);
		}
		else {
			RequiredColumnCallout rcc = RequiredColumnCallout.findRequiredColumnCallout(originalTable, reqdColName);
			if (rcc != null) {
				rcc.fillColumn(dc, tempTable);
			} else {
				// No default value or callout is available, so set this
				// column value to some type-specific default
				us.addColumnValueWhenNull(reqdColName, dc.getDatabaseTypeDefault(colInfo.getString("maxtype")));
			}
		}
	}
	/**
	 * Follows the same order as updateWithDefaultValue, but it returns SQL text instead of
	 * changing an update. It skips the DURATION conversion and the fill callout, and it gives the
	 * language column the quoted base language code.
	 */
	public String getDefaultValue(AttributeInformation colInfo) throws Exception {
	  // this is the attribute name of the required column
	  String reqdColName = colInfo.getString("columnname");
	  String originalTable = colInfo.getString("objectname");
	  // ensure that this attribute has a default value
	  if (colInfo.isSet("defaultvalue")) {
	    return formatDefaultValue(colInfo, colInfo.getString("defaultvalue"));
	  }
	  else if (RequiredColumnCallout.hasDefault(originalTable, reqdColName)) {
	    return formatDefaultValue(colInfo,RequiredColumnCallout.getDefault(originalTable, reqdColName));
	  }
	  // Language columns should have a default of the base language
	  else if (reqdColName.equalsIgnoreCase(dc.getLangColumnName(originalTable))) {
	    String baseLangInsert =
	      "'"+getBaseLanguageCode()+"'";
	    return baseLangInsert;
	  }
	  return dc.getDatabaseTypeDefault(colInfo.getString("maxtype"));
	}
	// reqdColName name of required column
	// us where the value for the required column needs to be set
	// defaultvalue the string containing the default value for the column
	private void setWithDefaultValue(String reqdColName, UpdateSql us,
			String defaultvalue, AttributeInformation colInfo) throws SQLException {
		String defaultValue = formatDefaultValue(colInfo, defaultvalue);

		us.addColumnValueWhenNull(reqdColName, defaultValue);
	}

	/**
	 * Turns a stored default into SQL text. &SYSDATE& becomes the database's native date default,
	 * &USERNAME& a fixed quoted name, and &AUTOKEY& null. A value wrapped in ! is treated as an
	 * internal domain value and replaced by its quoted default synonym. String maxtypes are
	 * quoted, and anything else is returned as is.
	 */
	private String formatDefaultValue(AttributeInformation colInfo,
			String defaultvalue) throws SQLException {
		if (defaultvalue.equals("&SYSDATE&"))
			return dc.getNativeDateDefault();
		else if (defaultvalue.equals("&USERNAME&"))
			return Utility.quoteString("MAXIMO");
		else if (defaultvalue.equals("&AUTOKEY&")) {
			return null;
		}
		else if (defaultvalue.startsWith("!") && defaultvalue.endsWith("!")) {
			// Handle defaults for internal values
			String domainid = colInfo.getString("domainid");
			String maxValue =
				defaultvalue.substring(1, defaultvalue.length()-1);
			// Without a domainid or an inner value, the text is quoted whole, exclamation marks
			// included.
			if (StringUtility.isEmpty(domainid) || StringUtility.isEmpty(maxValue))
				return Utility.quoteString(defaultvalue);
			String externalSyn = getDefaultSynonym(domainid, maxValue);
			return Utility.quoteString(externalSyn);
		}
		else if (isStringMaxType(colInfo.getString("maxtype"))) {
			return Utility.quoteString(defaultvalue);
		} else
			return defaultvalue;
	}
	
	public Long selectFirstLong(String query) throws SQLException {
		Statement stmt = dc.createStatement();
		try
		{
			ResultSet rs = dc.executeQuery(stmt, query);
			// getString is checked first because getLong reports SQL NULL as 0, which would hide a
			// null value.
			if (!rs.next() || rs.getString(1) == null)
				return null;
			return rs.getLong(1);
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * The selected columns come from MAXTABLE's own maxattribute rows, so the result follows the
	 * current metadata. It returns null when no maxtable row matches.
	 */
	public AttributeStorage getMaxTableData(String tableName) throws Exception {
		AttributeStorageDefinition maxTableDef = getMaxTableDef();
		String query = "select " + maxTableDef.getSelectColumns() + " from maxtable where tablename = '" +
			tableName.toUpperCase() + "' ";
		AttributeStorage as = selectFirst(query, maxTableDef);
		return as;
	}
	private AttributeStorageDefinition getMaxTableDef() throws SQLException {
		// Re-queried on every call; names are lower-cased and each maxtype is mapped to its
		// storage class.
		List<AttributeInformation> attrList = getAttributeDefinitions("objectname = 'MAXTABLE' ");
		List<String> names = new LinkedList<String>();
		List<AttributeClass> classes = new LinkedList<AttributeClass>();
		for (AttributeInformation ai : attrList) {
			names.add(ai.getString("attributename").toLowerCase());
			AttributeClass ac = AttributeClass.forMaxType(ai.getString("maxtype"));
			classes.add(ac);
		}
		return new AttributeStorageDefinition(names.toArray(new String[names.size()]), classes.toArray(new AttributeClass[classes.size()]));
	}
	/**
	 * Drops every index on the object that contains the column at any key position, running each
	 * DropIndexStatement inside the given script. The names are used exactly as passed, with no
	 * upper-casing.
	 */
	public void dropIndexesOnColumn(String objectName, String dropAttr, Script script) throws Exception
	{
		// drop indexes on this attribute
		String query = "select ixname from maxsyskeys where colname = '<attr>' and ixname in (select name from maxsysindexes where tbname = '<object>')";
		query = StringUtility.replaceAll(query, new Object[] { "<attr>", dropAttr, "<object>", objectName });
		List<String> dropIndexes = listAllStrings(query);
		Iterator<String> ii = dropIndexes.iterator();
		while (ii.hasNext())
		{
			String ixname = ii.next();
			DropIndexStatement dis = new DropIndexStatement(script, null);
			dis.set("object", objectName);
			dis.set("name", ixname);
			dis.run();
		}
	}
	
	public MTStorageType getStorageType(String objectName) throws SQLException {
		// Returns null when MAXTABLE has no storagetype column; otherwise the stored number is
		// mapped through MTStorageType.
		if (dc.hasColumn("MAXTABLE", "storagetype")) {
			Integer stNum = SQLUtility.selectFirstInteger(dc, "select storagetype from maxtable where tablename = '" + objectName.toUpperCase() + "' ");
			return MTStorageType.getMTStorageType(stNum);
		}
		return null;
	}

	public String getSynonymInternalValue(String domainID, String synonym) throws SQLException
	{
		// The tokens have no quotes in the template because replaceSQLStringToken supplies the
		// values. The result is the internal maxvalue, or null when no synonym matches.
		String sql = "select maxvalue from synonymdomain where domainid = <domainID> and value = <value>";
		String sqlQuery = StringUtility.replaceSQLStringToken(sql, new String[][] { {"<domainID>", domainID}, {"<value>", synonym} });
		String synonymInternalValue = SQLUtility.selectFirstString(dc, sqlQuery);
		return synonymInternalValue;
	}
	/**
	 * Shared by all instances and connections. A null result is not kept, so a missing
	 * BASELANGUAGE is looked up again on the next call.
	 */
	private static String BASELANGCODE = null;
	public String getBaseLanguageCode() throws SQLException {
		if (BASELANGCODE == null)
			BASELANGCODE = selectFirstString("select varvalue from maxvars where varname = 'BASELANGUAGE' ");
		return BASELANGCODE;
	}
	
	public boolean isNonPeristent(String table, String column) throws SQLException {
		String query =
			StringUtility.replaceAll("select persistent from maxattribute where objectname = '<table>' and attributename = '<column>' ",
				new Object[] { "<table>", table, "<column>", column } );
		Boolean ret = SQLUtility.selectFirstBoolean(dc, query);
		// True only when persistent is stored as false; a missing row or a null flag gives false.
		return Boolean.FALSE.equals(ret);
	}

	public AttributeStorageDefinition getTableASD(String tablename) throws SQLException {
		String query = StringUtility.replaceAll(
				"select columnname, maxtype from maxattribute where objectname = '<tablename>' and persistent = 1 " +
				" order by attributeno ",
				new Object[] { "<tablename>", tablename.toUpperCase() } );
		// Builds a definition of the persistent columns in attributeno order, adding one column at
		// a time. Column names are kept as stored, unlike the lower-cased key names in
		// getPrimaryKeys.
		AttributeStorageDefinition mad = new AttributeStorageDefinition(new String[] { "columnname", "maxtype" });
		List<AttributeStorage> attrDefList = SQLUtility.selectAll(dc, query, mad);
		AttributeStorageDefinition ret = new AttributeStorageDefinition(new String[0]);
		for (AttributeStorage as : attrDefList) {
			ret =
				AttributeStorageDefinition.expand(ret, as.getString("columnname"), AttributeClass.forMaxType(as.getString("maxtype")));
		}
		return ret;
	}

	/**
	 * @param tablename
	 * @return Key names and MaxTypes of the primary keys for tablename.  If there are no primary keys, then null will be returned.
	 * @throws SQLException
	 */
	public static AttributeStorageDefinition getPrimaryKeys(Connection dc, String tablename) throws SQLException {
		// Static and takes its own Connection, so it can run without a FrameworkData instance.
		AttributeStorageDefinition asd =
			new AttributeStorageDefinition( new String[] { "attributename", "maxtype" });
		// Object names are matched upper-case; key names are returned lower-case
		String query = 
			"select " + asd.getSelectColumns() + " from maxattribute where objectname = '" +
			tablename.toUpperCase() + "' " +
			"and primarykeycolseq is not null order by primarykeycolseq";
		List<AttributeStorage> keys = SQLUtility.selectAll(dc, query, asd);
		AttributeStorageDefinition ret = null;
		// Keys are added in primarykeycolseq order, so the position of each key in the definition
		// matches its sequence.
		if (keys.size() > 0) {
			ret = new AttributeStorageDefinition(new String[0]);
			for (AttributeStorage as : keys) {
				String keyName = as.getString("attributename").toLowerCase();
				String maxtype = as.getString("maxtype");
				AttributeClass ac = AttributeClass.forMaxType(maxtype);
				ret = AttributeStorageDefinition.expand(ret, keyName, ac);
			}
		}
		return ret;
	}
}
