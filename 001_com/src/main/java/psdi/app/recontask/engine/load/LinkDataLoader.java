package psdi.app.recontask.engine.load;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.app.recontask.engine.ReconInfo;
import psdi.app.recontask.engine.ReconUtil;
import psdi.app.recontask.engine.ReconValueSet;
import psdi.app.recontask.engine.TaskFilter;
import psdi.app.recontask.engine.dataset.DataSet;
import psdi.mbo.DBShortcut;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.util.MXException;

/**
 * <p>Title: LinkDataLoader</p>
 * <p>Description: Data Loader for loading the data involved in a link.
 * Will load data for all the attributes involved.</p>
 *
 */
public class LinkDataLoader extends DataLoader {

  protected List<String> attributes = null;  // Attributes to be queried (loaded).
  protected List<String> specAttributes = null;   // Spec attributes to be queried (loaded).
  protected ReconValueSet reconValueSet = null;   // The loaded data.

  private TaskFilter taskFilter = null;    // Task filter.

  /**
   * Constructor.
   * @param reconInfo Recon info holder
   * @param dataSet Data set object
   */
  public LinkDataLoader(ReconInfo reconInfo, DataSet dataSet) {
    super(reconInfo, dataSet);
  }

  /**
   * Set task filter.
   * @param filter TaskFilter
   */
  public void setTaskFilter(TaskFilter filter) {
    this.taskFilter = filter;
  }

  /**
   * Load the data for the Link for this DataSet
   * @throws RemoteException Remote exception.
   * @throws MXException MX Exception.
   * @throws SQLException Sql exception.
   */
  public void load() throws RemoteException, MXException, SQLException {
    Map specCache = new HashMap();
    // Spec attributes must be set before load(); a null list throws here.
    if (specAttributes.size() > 0) {
      loadSpecs(dataSet.getMainObjectName(), specAttributes, getSpecWhereClause(), specCache);
    }
    loadData();
    // Spec values are attached after loadData has created reconValueSet; their attributes were
    // added after the regular ones, so their slots come after the loaded columns.
    attachSpecValues(dataSet.getMainObjectName(), specAttributes, specCache, reconValueSet);
  }

  /**
   * Load data for the attributes specified by building an sql to query
   * @throws RemoteException Remote exception.
   * @throws MXException MX Exception.
   * @throws SQLException Sql exception.
   */
  protected void loadData() throws RemoteException, MXException, SQLException {
    String sqlStr = buildSQL();

    if (reconInfo.getLogger().isInfoEnabled()) {
      reconInfo.getLogger().info("recon load link data: sql = " + sqlStr);
    }
    reconValueSet = new ReconValueSet(isDataSet1, isDataSet1 ? reconInfo.getDataSet1() : reconInfo.getDataSet2());
    reconValueSet.setObjectName((isDataSet1 ? reconInfo.getDataSet1() : reconInfo.getDataSet2()).getMainObjectName());
    for (int n=0; n<attributes.size(); n++) { reconValueSet.addAttribute(attributes.get(n)); }
    // Spec attributes get slots after the regular attributes; those slots start empty and are
    // filled by attachSpecValues.
    for (int n=0; n<specAttributes.size(); n++) { reconValueSet.addAttribute(specAttributes.get(n)); }
    DBShortcut dbShortcut = new DBShortcut();
    ConnectionKey connectKey = new ConnectionKey(reconInfo.getUserInfo());
    dbShortcut.connect(connectKey);
    try {
      java.sql.ResultSet resultSet = dbShortcut.executeQuery(sqlStr.toString());
      if (resultSet != null) {
        while (resultSet.next()) {
          int numAttributes = reconValueSet.getAttributeCount();
          Object[] values = new Object[numAttributes];
          // Columns are read by bare attribute name, because setAttributes stripped any qualifier.
          for (int k=0; k<attributes.size(); k++) { values[k] = resultSet.getObject(attributes.get(k)); }
          reconValueSet.addValue(values);
        }
      }
    }
    finally { dbShortcut.close(); }
  }

  /**
   * Build sql to query data
   * @return sql string
   * @throws RemoteException Remote exception.
   * @throws MXException MX Exception.
   * @throws SQLException Sql exception.
   */
  protected String buildSQL() throws RemoteException, MXException, SQLException {
    List tables = taskFilter.getTables();
    String mainTable = dataSet.getMainObjectName().toLowerCase();
    StringBuffer sqlStr = new StringBuffer("select ");
    for (int n = 0; n < attributes.size(); n++) {
      if (n > 0) {
        sqlStr.append(", ");
      }
      // When the filter joins several tables, columns are qualified with the main table name to
      // avoid ambiguity.
      if (taskFilter.isForDataSet(dataSet) && tables.size() > 1) {
        sqlStr.append(mainTable);
        sqlStr.append(".");
      }
      sqlStr.append(attributes.get(n));
    }

    sqlStr.append(" from ");
    if (taskFilter.isForDataSet(dataSet) && tables.size() > 0) {
      for (int n = 0; n < tables.size(); n++) {
        if (n > 0) {
          sqlStr.append(", ");
        }
        sqlStr.append(tables.get(n).toString());
      }
    }
    else {
      sqlStr.append(mainTable);
    }

    // The fixed data set filter is passed into the task filter when that filter applies to this
    // data set; otherwise it is used alone.
    String taskFilterClause = dataSet.getFixedTaskFilterWhereClause();
    if (!ReconUtil.isNull(taskFilterClause)) {}

    if (taskFilter.isForDataSet(dataSet)) {
      taskFilterClause = taskFilter.getWhereClause(taskFilterClause);
    }

    if (!ReconUtil.isNull(taskFilterClause)) {
      sqlStr.append(" where ");
      sqlStr.append(taskFilterClause);
    }

    sqlStr.append(" order by ");
    // This checks only the table count, not isForDataSet, so the qualifier follows the filter's
    // table list even when it does not apply here.
    if (tables.size() > 1) {
      sqlStr.append(mainTable);
      sqlStr.append(".");
    }
    sqlStr.append(dataSet.getMainObjectUID().toLowerCase());

    return sqlStr.toString();
  }

  /**
   * Build Spec where clause, which will be also the filter during loading Spec
   * @return String. WhereClause
   * @throws MXException MX Exception.
   * @throws RemoteException Remote exception.
   */
  protected String getSpecWhereClause() throws MXException, RemoteException {
    String specObjectName = dataSet.getSpecForMaster(dataSet.getMainObjectName());
    // build where clause
    String where = "";

    String operator = "";
    for (Iterator it = specAttributes.iterator(); it.hasNext(); ) {
      String attributeFullName = (String)it.next();
      String classstrunctureid = ReconUtil.getClassstructureId(attributeFullName);
      String attributeName = ReconUtil.getAttributeName(attributeFullName);

      where += operator + "(classstructureid=:1 and assetattrid=:2)";
      operator = " or ";
      SqlFormat sqlFormat = new SqlFormat(reconInfo.getUserInfo(), where);
      sqlFormat.setObject(1, specObjectName, "classstructureid", classstrunctureid);
      sqlFormat.setObject(2, specObjectName, "assetattrid", attributeName.toUpperCase());
      where = sqlFormat.format();
    }


    return where;
  }

  /**
   * Set normalized attributes to be loaded for the DataSet.
   * @param attributes List
   */
  public void setAttributes(List<String> attributes) {
    // The stored names are bare attribute names, and a new list is made so the caller's list is
    // not changed.
    this.attributes = new ArrayList<String>(attributes.size());
    for (int n = 0; n < attributes.size(); n++) {
      this.attributes.add(ReconUtil.getAttributeName(attributes.get(n)));
    }
  }

  /**
   * Set spec attributes to be loaded for the DataSet.
   * @param specAttributes List
   */
  public void setSpecAttributes(List<String> specAttributes) {
    this.specAttributes = specAttributes;
  }

  /**
   * Return loaded ReconValueSet.
   * @return ReconValueSet
   */
  public ReconValueSet getReconValueSet() {
    return reconValueSet;
  }
}
