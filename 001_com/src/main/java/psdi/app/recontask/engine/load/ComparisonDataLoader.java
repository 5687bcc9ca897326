package psdi.app.recontask.engine.load;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.app.recontask.engine.ComparisonStatementHelper;
import psdi.app.recontask.engine.ReconInfo;
import psdi.app.recontask.engine.ReconUtil;
import psdi.app.recontask.engine.ReconValue;
import psdi.app.recontask.engine.ReconValueSet;
import psdi.app.recontask.engine.dataset.DataSet;
import psdi.mbo.DBShortcut;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.util.MXException;

/**
 * <p>Title: ComparisonDataLoader</p>
 * <p>Description: Data Loader for loading the data involved in a comparison.
 * Will load data for all the attributes involved.</p>
 *
 */
public class ComparisonDataLoader extends DataLoader {

  /**
   * Set through setMainStatement; load() and loadData() read it for every non-main object, so it
   * must be set before a non-main statement is loaded.
   */
  protected ComparisonStatementHelper mainStatement = null; // the main statement in the comparison.

  /**
   * Constructor.
   * @param reconInfo Recon info holder.
   * @param dataSet Data set object.
   */
  public ComparisonDataLoader(ReconInfo reconInfo, DataSet dataSet) {
    super(reconInfo, dataSet);
  }

  /**
     * Set main statement.
     * @param helper StatementHelper.
     */
  public void setMainStatement(ComparisonStatementHelper helper) {
    mainStatement = helper;
  }

  /**
   * Load data for a comparison statement.
   * @param helper ComparisionStatementHelper object.
   * @param linkValue Map of values that links the comparisionstatementhelper to the others
   * of the same comparison.
   * @throws MXException Exception.
   * @throws RemoteException Remote exception.
   * @throws SQLException Sql exception.
   */
  public void load(ComparisonStatementHelper helper, Map linkValue) throws MXException, RemoteException, SQLException {
    // return if it is already loaded.
    if (helper.isLoaded()) {
      return;
    }

    // load the main summary object data if the current list is not the main object
    if (mainStatement != null
          && !helper.getObjectName().equalsIgnoreCase(mainStatement.getObjectName())
          && !mainStatement.isLoaded()) {
      // The main statement goes first because loadData() builds one query per main record from its
      // record data; loading a child before the main would leave that loop with nothing to
      // iterate.
      load(mainStatement, linkValue);
    }

    // load records for this object in the comparison.
    loadData(helper, linkValue);

    // load the spec values if the object has spec attributes
    if (helper.getSpecAttributes().size() > 0) {
      // collect the spec values of each record into the cache.
      ReconValueSet values = helper.getRecordData();
      Map specCache = new HashMap();
      for (int n = 0; n < values.getValueCount(); n++) {
        // Each record gets its own spec query, so spec loading issues one round trip per record
        // that has matching spec attributes.
        String where = getSpecWhereClause(helper, n);
        // records without matching spec attributes have no where clause
        if (!ReconUtil.isNull(where)) {
          // All records share specCache, which is keyed by primary key values, so values from
          // separate queries accumulate in one map before being attached.
          loadSpecs(helper.getObjectName(), helper.getSpecAttributes(), where, specCache);
        }
      }
      // set value for the spec attributes.
      attachSpecValues(helper.getObjectName(), helper.getSpecAttributes(), specCache, helper.getRecordData());
    }

    // Only marked loaded after data and specs both succeed; an exception leaves the flag false, so
    // a later call will load again and add duplicate records.
    helper.setLoaded(true);
  }

  /**
   * Build sql and load data for a comparison statement.
   * @param helper ComparisionStatementHelper object.
   * @param parentModelLink Map of values that links the comparisonstatementhelper to the others
   * of the same comparison.
   * @throws MXException Exception.
   * @throws RemoteException Remote exception.
   * @throws SQLException Sql exception.
   */
  protected void loadData(ComparisonStatementHelper helper, Map parentModelLink) throws MXException, RemoteException, SQLException {
    // The main object is loaded with one query; every other object is loaded once per main record,
    // with that record's uid and keys as the link values.
    if (helper.getObjectName().equalsIgnoreCase(dataSet.getMainObjectName())) {
      String sql = buildSQL(helper, parentModelLink);
      loadDataForOne(helper, sql, null);
    }
    else {
      // for each record of the main statement load data for this statement.
      ReconValueSet mainValues = mainStatement.getRecordData();
      for (int n=0; n<mainValues.getValueCount(); n++) {
        ReconValue mainValue = mainValues.getValue(n);
        // The link map keys are lower-cased so they match the lookups made when building the join
        // clause.
        Map uidAndKeys = createParentValues(dataSet,mainValue);
        String sql = buildSQL(helper, uidAndKeys);
        loadDataForOne(helper, sql, mainValue);
      }
    }
  }

  /**
   * Builds the link map for one main record: its uid value plus each primary key value, all keyed
   * by lower-case attribute name.
   */
  private Map createParentValues(DataSet dataSet, ReconValue mainValue)
  throws MXException, RemoteException {
    Map lookup = new HashMap();
    String uid = dataSet.getMainObjectUID();
    lookup.put(uid.toLowerCase(), mainValue.getValue(uid));
    String[] primaryKeys = dataSet.getMainObjectPrimaryKeys();
    // keyValues is filled nowhere; the map alone carries the key values.
    Object[] keyValues = new Object[primaryKeys.length];
    for (int counter = 0; counter < primaryKeys.length; counter++) {
      String key = primaryKeys[counter].toLowerCase();
      lookup.put(key,mainValue.getValue(key));
    }
    return lookup;
  }

  /**
   * Load data for a comparison statement given the query (sql) defined or linked for this statement.
   * @param helper ComparisionStatementHelper object.
   * @param sql String. The sql that would be used to get the data for the query.
   * @param parentMboLink ReconValue
   * @throws MXException Exception.
   * @throws RemoteException Remote exception.
   * @throws SQLException Sql exception.
   */
  protected void loadDataForOne(ComparisonStatementHelper helper, String sql, ReconValue parentMboLink)  throws MXException, RemoteException, SQLException {
    // execute query.
    if (reconInfo.getLogger().isInfoEnabled()) {
      reconInfo.getLogger().info("recon load comparison data: sql = " + sql);
    }
    DBShortcut dbShortcut = new DBShortcut();
    ConnectionKey connectKey = new ConnectionKey(reconInfo.getUserInfo());
    dbShortcut.connect(connectKey);
    try {
      java.sql.ResultSet resultSet = dbShortcut.executeQuery(sql);
      // The row buffer is sized by attribute count, while only helper.getAttributes() columns are
      // read into it; remaining slots stay null.
      int numValues = helper.getRecordData().getAttributeCount();
      int numUnits = (helper.getUnitsMap() == null ? 0 : helper.getUnitsMap().size());
      String value;
      // One array is reused for every row, so the value set has to take what it needs from it on
      // each addValue call.
      Object[] values = new Object[numValues];
      // Null columns become empty strings so comparisons never see null for a selected attribute.
      while (resultSet.next() && resultSet.getRow() != 0) {
        for (int n=0; n<helper.getAttributes().size(); n++) {
          value = resultSet.getString(n + 1);
          if (value == null)
            value = "";
          values[n] = value;
        }

        if (numUnits > 0) {
          Object[] units = new Object[numValues];
          for (int n = 0; n < numUnits; n++) {
            // Unit columns come after all selected attribute columns in the select list, so the unit
            // at index n is at JDBC column helper.getAttributes().size() + n + 1 (1-based). With 3
            // selected attributes, the first unit is column 4.
            String unit = resultSet.getString(helper.getAttributes().size() + n + 1);
            if (unit == null) {
              unit = "";
            }
            // The unit is stored in the slot of the attribute it belongs to, using the helper's
            // unit-to-attribute mapping, not in select order.
            units[helper.getUnitToAttributeIndex()[n]] = unit;
          }
          ReconValue reconvalue = helper.getRecordData().addValue(values, units);
          // Each child row is linked to the main record it was loaded for; main-object rows get
          // null.
          reconvalue.setParentValue(parentMboLink);
        }
        else {
          ReconValue reconvalue = helper.getRecordData().addValue(values);
          reconvalue.setParentValue(parentMboLink);
        }
      }
    } finally {
      dbShortcut.close();
    }
  }

  /**
   * Build query (sql) for a comparison statement.
   * @param helper ComparisionStatementHelper object.
   * @param parentModelLink Map of values that links the comparisionstatementhelper to the others
   * of the same comparison.
   * @return String. The sql that would be used to get the data for the query.
   * @throws MXException Exception.
   * @throws RemoteException Remote exception.
   * @throws SQLException Sql exception.
   */
  protected String buildSQL(ComparisonStatementHelper helper, Map parentModelLink)  throws MXException, RemoteException, SQLException {
    String objectName = helper.getObjectName().toLowerCase();
    String[] extraTables = dataSet.getExtraTableNamesForComparison(objectName);

    // generate SQL
    StringBuffer sb = new StringBuffer(100);
    sb.append("select ");
    Iterator attributeIt = helper.getAttributes().iterator();
    String separator = "";
    while (attributeIt.hasNext()) {
      sb.append(separator);
      separator = ",";
      // Attribute names may carry a qualifier, so only the bare attribute name is used, prefixed
      // by the object's table name to stay unambiguous when extra tables are joined.
      String attributeName = ReconUtil.getAttributeName((String) attributeIt.next());
      sb.append(objectName);
      sb.append(".");
      sb.append(attributeName.toLowerCase());
    }

    // Unit columns are appended after the attributes; loadDataForOne depends on this order when
    // reading them back.
    String units = helper.getSelectClauseForUnits();
    if (!ReconUtil.isNull(units)) {
      sb.append(separator);
      sb.append(units);
    }

    sb.append(" from ");
    sb.append(objectName);

    if (extraTables != null) {
      for (int n = 0; n < extraTables.length; n++) {
        sb.append(", ");
        sb.append(extraTables[n]);
      }
    }

    // The join clause is wrapped in parentheses so any OR inside it cannot merge with clauses
    // added later.
    sb.append(" where (");
    sb.append(dataSet.getTableJoinWhereClauseForComparison(helper.getObjectName(), parentModelLink));
    sb.append(")");
    // Filter statements are ordered by the object's uid so rows come back in a stable order.
    if (helper.isFilter()) {
        sb.append(" order by ");
      sb.append(objectName);
      sb.append(".");
      sb.append(dataSet.getObjectUID(helper.getObjectName()).toLowerCase());
    }
    return sb.toString();
  }


  /**
   * Get query (sql) where clause for spec value.
   * @param statementHelper ComparisionStatementHelper object.
   * @param n int. Index
   * @return String. The where clause.
   * @throws MXException Exception.
   * @throws RemoteException Remote exception.
   */
  protected String getSpecWhereClause(ComparisonStatementHelper statementHelper, int n) throws MXException, RemoteException {
    boolean hasAttribute = false;
    List specs = statementHelper.getSpecAttributes();
    StringBuffer sb = new StringBuffer(128).append("(");
    String operator = "";
    ReconValueSet values = statementHelper.getRecordData();
    ReconValue value = values.getValue(n);
    // Only spec attributes whose class structure id matches this record's classstructureid are
    // queried.
    String classstructureid = (String) value.getValue("classstructureid");
    for (int j = 0; j < specs.size(); j++) {
      String clsID = ReconUtil.getClassstructureId((String) specs.get(j));
      if (clsID.equalsIgnoreCase(classstructureid)) {
        // Placeholders use the spec attribute's index j, so the numbering can have gaps; SqlFormat
        // is bound only at the same j values.
        sb.append(operator).append("assetattrid=:").append(j);
        operator = " or ";
        hasAttribute = true;
      }
    }
    if (!hasAttribute) {
      return null;
    }
    sb.append(") ");
    String where = sb.toString();
    String objectName = dataSet.getSpecForMaster(statementHelper.getObjectName());
    if (hasAttribute) {
      // populate the where clause with attribute variable
      SqlFormat sqlFormat = new SqlFormat(reconInfo.getUserInfo(), where);
      for (int j = 0; j < specs.size(); j++) {
        String fullAttributeName = (String) specs.get(j);
        String clsID = ReconUtil.getClassstructureId(fullAttributeName);
        String attributeName = ReconUtil.getAttributeName(fullAttributeName);
        if (clsID.equalsIgnoreCase(classstructureid)) {
          // Every bound value goes through SqlFormat rather than being concatenated into the SQL
          // text.
          sqlFormat.setObject(j, objectName, "assetattrid", attributeName);
        }
      }
      where = sqlFormat.format();
    }
    // add where filter clause
    sb = new StringBuffer(100);
    // The primary-key filter limits the spec query to this record. For keys (assetnum, siteid) it
    // yields " and assetnum=:0 and siteid=:1" before binding.
    String[] pKeys = ReconUtil.getPrimaryKeyNames(statementHelper.getObjectName());
    for (int idx = 0; idx < pKeys.length; idx++) {
      sb.append(" and ");
      String pKey = pKeys[idx].toLowerCase();
      sb.append(pKey);
      sb.append("=:" + idx);
    }
    String where2 = sb.toString();
    SqlFormat sqlFormat = new SqlFormat(reconInfo.getUserInfo(), where2);
    // format primary key.
    for (int pk = 0; pk < pKeys.length; pk++) {
      String pKey = pKeys[pk].toLowerCase();
      int indexKey = values.getIndexOfAttribute(pKey);
      // A null key value throws NullPointerException here.
      String keyVal = value.getValue(indexKey).toString();
      sqlFormat.setObject(pk, objectName, pKey, keyVal);
    }
    where2 = sqlFormat.format();
    where = where + where2;
    return where;
  }
}
