package psdi.app.recontask.engine.load;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import psdi.app.recontask.engine.ReconInfo;
import psdi.app.recontask.engine.ReconUtil;
import psdi.app.recontask.engine.ReconValue;
import psdi.app.recontask.engine.ReconValueSet;
import psdi.app.recontask.engine.dataset.DataSet;
import psdi.mbo.DBShortcut;
import psdi.security.ConnectionKey;
import psdi.util.MXException;

/**
 * <p>Title: DataLoader</p>
 * <p>Description: Data loader class. Helps when loading data by providing
 * utilities for introspecting the structure of the data set.  Also,
 * provides method for executing sql and loading spec values.</p>

 */
public class DataLoader {

  protected ReconInfo reconInfo = null;   // Recon info.
  protected DataSet dataSet = null;       // The Dataset that this DataLoader will load.
  protected boolean isDataSet1 = false;   // Whether this DataSet is dataSet1

  /**
   * Constructor.
   * @param reconInfo Recon info holder.
   * @param dataSet Data set object.
   */
  public DataLoader(ReconInfo reconInfo, DataSet dataSet) {
    this.reconInfo = reconInfo;
    this.dataSet = dataSet;
    // Identity comparison decides which of the two data sets this loader serves.
    if (dataSet == reconInfo.getDataSet1()) {
      isDataSet1 = true;
    } else {
      isDataSet1 = false;
    }
  }

  /**
   * Build unique string key segment from pair of string.
   * @param name1 String.
   * @param name2 String.
   * @return String. The unique string
   */
  protected String buildUniqueKey(String name1, String name2) {
    return buildUniqueKey(new String[] {name1,name2});
  }

  /**
   * Build unique string key segment from an array of strings.
   * @param keyNames String[].
   * @return String.
   */
  protected String buildUniqueKey(String[] keyNames) {
    // Null arrays or null segments are rejected, so a spec row with a null key column or attribute
    // id fails the whole load.
    if (keyNames == null) {
      throw new IllegalArgumentException("Can not pass in a null parameter");
    }

    String key = "";

    for (int n=0; n<keyNames.length; n++) {
      if (keyNames[n] == null) {
        throw new IllegalArgumentException("Key segment name cannot be null.");
      }
      // Each segment is lower-cased and followed by a dot, so ("A","B") gives "a.b."; the same
      // form is built in loadSpecs and attachSpecValues, so lookups match whatever the original
      // case.
      key = key + keyNames[n].toLowerCase() + ".";
    }
    return key;
  }

  // Collection to String[] util method.
  protected String[] toStringArray(Collection data) {
    String[] temp = new String[data.size()];
    temp = (String[]) data.toArray(temp);
    return temp;
  }

  /**
   * Load the spec values of the MxObject whose name is <code>objectName</code>, its spec attributes
   * are those specified in <code>specAttributes</code>, the additional sql/filter
   * during the loading is set in <code>whereClause</code>. This atttached spec value are stored in <code>specCache</code>
   * for later use.
   * @param objectName String. The name of the object.
   * @param specAttributes List. The spec attributes to be loaded
   * @param specCache Map. The map to store the spec values
   * @param whereClause String. The clause of the additional filter and sql
   * @throws RemoteException Remote exception.
   * @throws MXException MX Exception.
   * @throws SQLException Sql exception.
   */
  protected void loadSpecs(String objectName, List specAttributes, String whereClause, Map specCache)
  throws RemoteException, MXException, SQLException {
    int numAttributes = specAttributes.size();
    if (numAttributes == 0) {
      return;
    }

    String specObjectName = dataSet.getSpecForMaster(objectName).toLowerCase();
    String[] primaryKeys = ReconUtil.getPrimaryKeyNames(objectName);
    String primaryKeysAsCommaSeparatedList = "";
    // The trailing ", " lets the list sit directly in front of the fixed column names in both the
    // select and the order by.
    for (int n=0; n<primaryKeys.length; n++) { primaryKeysAsCommaSeparatedList = primaryKeysAsCommaSeparatedList + primaryKeys[n].toLowerCase() + ", "; }

    StringBuffer sbQuery = new StringBuffer(150);
    sbQuery.append("select ");
    sbQuery.append(primaryKeysAsCommaSeparatedList);
    // Spec rows are read by column name, so the query must keep these aliases unchanged.
    sbQuery.append("classstructureid, assetattrid, alnvalue, numvalue,");
    sbQuery.append("tablevalue, measureunitid from ");
    sbQuery.append(specObjectName);
    sbQuery.append(" where ");
    sbQuery.append(whereClause);
    sbQuery.append(" order by ");
    sbQuery.append(primaryKeysAsCommaSeparatedList);
    sbQuery.append("classstructureid, assetattrid");

    if (reconInfo.getLogger().isInfoEnabled()) {
      reconInfo.getLogger().info("recon load spec data: sql = " + sbQuery.toString());
    }

    DBShortcut dbShortcut = new DBShortcut();
    ConnectionKey connectKey = new ConnectionKey(reconInfo.getUserInfo());
    dbShortcut.connect(connectKey);
    try {
      java.sql.ResultSet resultSet = dbShortcut.executeQuery(sbQuery.toString());
      if (resultSet != null) {
        while (resultSet.next() && resultSet.getRow() != 0) {
          String[] values = new String[primaryKeys.length];
          for (int n=0; n<values.length; n++) { values[n] = resultSet.getString(primaryKeys[n].toLowerCase()); }
          String key = buildUniqueKey(values);
          String attribute = buildUniqueKey(resultSet.getString("classstructureid"), resultSet.getString("assetattrid"));
          String value = resultSet.getString("alnvalue");
          // The value comes from alnvalue, then tablevalue, then numvalue; a null or empty column
          // falls through to the next one. wasNull must be checked before length() to avoid a
          // NullPointerException.
          if (resultSet.wasNull() || value.length() == 0)  {
            value = resultSet.getString("tablevalue");
            if (resultSet.wasNull() || value.length() == 0)  {
              value = resultSet.getString("numvalue");
            }
          }

          // If all three columns are null the value becomes "", so it is never null in the cache.
          if (value == null) {
            value = "";
          }

          String units = resultSet.getString("measureunitid");
          // A blank unit is stored as null, so no unit and an empty unit are treated the same.
          if (resultSet.wasNull() || units.length() == 0) {
            units = null;
          }

          // The cache maps a record key to a list of {attribute key, value, unit} triples, kept in
          // query order.
          List list = (List) specCache.get(key);
          if (list == null) {
            list = new ArrayList();
          }
          list.add(new Object[] {attribute, value, units});
          specCache.put(key, list);
        }
      }
    }
    finally {
      dbShortcut.close();
    }
  }

  /**
   * Attach the spec values to the loaded data for the object whose name is <code>objectName</code>.
   * The list of the spec attributes is listed in <code>specAttributes</code>. All the spec values are
   * stored in <code>specCache</code>. Then for each record in <code>values</code> we attach the atttached
   * value specific to it and the unit of spec values specific to it if any.
   * @param objectName String. The name of the object.
   * @param specAttributes List. The list of specAttributes.
   * @param specCache Map. The map which contains atttached spec values for all records.
   * @param values ReconValueSet. ReconValueSet for this object.
   * @throws RemoteException Remote exception.
   * @throws MXException MX Exception.
   */
  protected void attachSpecValues(String objectName, List specAttributes, Map specCache, ReconValueSet values)
    throws MXException, RemoteException {
    // With an empty cache nothing is attached, and records keep whatever was already in their spec
    // slots.
    if (specCache == null || specCache.size() == 0) {
      return;
    }

    for (int m = 0; m < values.getValueCount(); m++) {

      ReconValue value = values.getValue(m);
      String[] pKeys = ReconUtil.getPrimaryKeyNames(objectName);
      String[] keyValues = new String[pKeys.length];
      for (int idx = 0; idx < keyValues.length; idx++) {
        String key = pKeys[idx];
        int indexKey = values.getIndexOfAttribute(key);
        // This key must be built the same way as in loadSpecs, from the same primary key order and
        // string form, or the lookup misses.
        keyValues[idx] = value.getValue(indexKey).toString();
      }
      String cacheKey = buildUniqueKey(keyValues);
      List specList = (List) specCache.get(cacheKey);
      if (specList == null) {
        continue;
      }

      for (int n = 0; n < specAttributes.size(); n++) {
        String specAttrib = (String) specAttributes.get(n);
        String clsID = ReconUtil.getClassstructureId(specAttrib);
        String attributeName = ReconUtil.getAttributeName(specAttrib);
        // The lookup key has the same "clsid.attr." form that loadSpecs builds from the class
        // structure and attribute id columns.
        String keyInList = buildUniqueKey(clsID, attributeName);
        for (int i = 0; i < specList.size(); i++) {
          Object[] specInfo = (Object[]) specList.get(i);
          if (keyInList.equals((String) specInfo[0])) {
            int indexVal = values.getIndexOfAttribute(specAttrib);
            value.setValue(specInfo[1], indexVal);
            value.setUnit((String) specInfo[2], indexVal);
            // Only the first matching triple is used for each spec attribute.
            break;
          }
        }
      }
    }
  }

}
