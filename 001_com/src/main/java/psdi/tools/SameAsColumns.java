package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import psdi.util.DoubleUcaseKey;

/**
 * The SameAsColumns class keeps track of a set of columns
 * that all have the sameas of the same base entity.
 *  
 *
 */
public class SameAsColumns
{
  /**
   * This maps each selected row's objectname and attributename columns into an AttributeStorage.
   */
  private static AttributeStorageDefinition MBO_ATTR = new AttributeStorageDefinition(new String [] { "objectname", "attributename" });
  private Connection con;
  private DoubleUcaseKey base;
  /**
   * This stays null until first use. After that it holds the cached set that every method reads
   * and changes.
   */
  private Set<DoubleUcaseKey> linkedColumns;

  /**
   * Creates a SameAsColumns object for the given base object
   * attribute (using <em>sameasobject</em> / <em>sameasattribute</em>).
   * It provides a filter mechanism on the columns so that only those 
   * you are interested in are kept.
   * 
   * @param con The connection to use
   * @param base The base column used to seed
   *  
   */
  public SameAsColumns(Connection con, DoubleUcaseKey base)
  {
    this.base = base;
    linkedColumns = null;
    this.con = con;
  }

  /**
   * Retrieves the set of tables that have a column which is
   * in this set.  Equivalently it gets the set of tables
   * that might need to have the table updated (sameas based)
   * 
   * @return A set of strings that correspond to tables.
   * @throws SQLException
   */
  public Set<String> getTableSet()
    throws SQLException
  {
    getLinkedColumns();
    TreeSet<String> retSet = new TreeSet<String>();
    // The tables come back sorted and without duplicates, because a column's table is its first
    // key.
    for (DoubleUcaseKey col : linkedColumns)
    {
      retSet.add(col.getFirstKey());
    }
    return retSet;
  }
  
  /**
   * This method removes (prunes) the tables referenced by the SameAsColumns
   * object that are not in the provided set.  This is useful if you already
   * know what tables in your given context you want to affect, but you just
   * do not want to affect other tables which have sameas links that match
   * your base column.
   * 
   * @param tables
   * @throws SQLException
   */
  public void pruneTables(Set<String> tables)
    throws SQLException
  {
    getLinkedColumns();
    Set<DoubleUcaseKey> removeSet = new TreeSet<DoubleUcaseKey>();
    for (DoubleUcaseKey col : linkedColumns)
    {
      String table = col.getFirstKey();
      if (!tables.contains(table))
      {
        removeSet.add(col);
      }
    }
    // Removal is collected first and done afterwards, so the set is never changed while it is
    // being iterated.
    linkedColumns.removeAll(removeSet);
  }
  
  /**
   * This method indicates whether the column set is empty or not.
   * 
   * @return true if the set is empty.
   * @throws SQLException
   */
  public boolean isEmpty()
    throws SQLException
  {
    return this.getLinkedColumns().isEmpty();
  }
  
  /**
   * Helper method that returns the link columns, they are loaded
   * if called thus removing the cost of always looking up the columns
   * and having them cached if there is to be future use.
   */
  private Set<DoubleUcaseKey> getLinkedColumns()
    throws SQLException
  {
    if (linkedColumns == null)
    {
      linkedColumns = new TreeSet<DoubleUcaseKey>();
      String query =
        "select objectname, attributename " +
            "from maxattribute " +
           "where persistent = 1 " +
             "and sameasobject = '" + base.getFirstKey() + "' " +
                  "and sameasattribute = '" + base.getSecondKey() + "' " +
                  " and objectname not in (select tablename from maxtable" +
                  " where isaudittable = 1 or islangtable = 1)";
      List<AttributeStorage> list = SQLUtility.selectAll(con, query, MBO_ATTR);
      for (AttributeStorage as : list)
      {
        linkedColumns.add(new DoubleUcaseKey(as.getString("objectname"), as.getString("attributename")));
      }
    }
    return linkedColumns;
  }

  /**
   * Returns the set of columns logically connected to this
   * column set.
   * 
   * @return The set of linked columns.
   * @throws SQLException
   */
  public Set<DoubleUcaseKey> getColumnSet()
    throws SQLException
  {
    getLinkedColumns();
    return linkedColumns;
  }
}
