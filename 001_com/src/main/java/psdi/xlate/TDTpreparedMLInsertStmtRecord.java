/*
 * Builds one parameterized INSERT for a language table and binds one row per record into it,
 * either batched or executed at once. initPrepStatement must run first. It reads the table's
 * multilingual attributes and numbers their parameter positions. It stores the SQL, language code
 * and key sequence state in static fields shared by all records. Each record starts with every
 * attribute null and receives values by name. doPrep binds the owner ID, language, attribute
 * values and, on SQL Server, a locally counted key, at the positions initPrepStatement chose.
 */
package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import psdi.configure.UpgConstants;

/**
 * TDTpreparedMLInsertStmtRecord.java : Insert record in mltable using prepared statement
 *
 */
public class TDTpreparedMLInsertStmtRecord implements UpgConstants {

  /**
   * Parameter position of the key, set only in the SQL Server branch of initPrepStatement; while
   * 0, doPrep binds no key.
   */
  private static int sqlServerSequence = 0;
  /**
   * Next SQL Server key, incremented after each record is bound.
   */
  private static long sqlServerSequenceValue = 0;
  private static String langCode = "EN";
  private static String prepSQL = "";
  /**
   * Attribute name to its JDBC parameter position, starting at 3 after ownerid and langcode.
   */
  private static HashMap<String, Integer> columnOrder;
  private HashMap<String, String> columnValues;
  /**
   * Bound as ownerid; 0 when the given ID is not a number.
   */
  private long uniqueColID = 0;

  /*
   * Constructor.
   * Sets unique col ID and up to one column value.
   */
  public TDTpreparedMLInsertStmtRecord(String sUniqueID, String col, String val) {

    setUniqueColID(sUniqueID);
    columnValues = new HashMap<String, String>();
    
    // Every attribute is preset to null so that doPrep binds all positions even when a record sets
    // only some.
    Iterator<String> itColnames = columnOrder.keySet().iterator();
    while (itColnames.hasNext()) {
        columnValues.put(itColnames.next(), null);
    }

    setColumnValue(col, val);
  }

  /*
   * Method to initialize the prepared nature of the record.
   */
  public static void initPrepStatement(TDTDBHandler dbHand, String mainTable,
          String langTable, String lang, String uniqueColLang, 
          String sequenceName, long sqlServerSeqVal) {

    langCode = lang;
    sqlServerSequenceValue = sqlServerSeqVal;
    columnOrder = new HashMap<String, Integer>();

    // Positions 1 and 2 are ownerid and langcode, so attributes start at 3; after the loop, order
    // is one past the last position used.
    int order = 3;
    prepSQL = "ownerid, langcode";
    String attName = "";

    String sql = "select attributename from maxattribute where localizable = 1 and " +
           "mlsupported = 1 and mlinuse = 1 and objectname = ? order by attributeno";
    PreparedStatement stmt = null;

    StringBuffer colBuff = new StringBuffer();
    colBuff.append(prepSQL);

    try {
      stmt = dbHand.getConnection().prepareStatement(sql);
      stmt.setString(1, mainTable);

      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
          attName = rs.getString("attributename");
          columnOrder.put(attName, order);
          colBuff.append(", ");
          colBuff.append(attName.toLowerCase());
          order++;
      }

    } catch (SQLException sqlex) {
        logSQLError(dbHand, sqlex, sql);
    } finally {
      if (stmt != null) {
          try {
              stmt.close();
          } catch (SQLException sqlex) {
              logSQLError(dbHand, sqlex, sql);
          }
      }
    }

    prepSQL = colBuff.toString();
    Connection con = dbHand.getConnection();
    
    if (con instanceof MTConnection) {
        MTConnection mtCon = (MTConnection ) con;
        MTStorageType testSystem;
        try {
          testSystem = mtCon.getStorageType(mainTable);
        }
        catch (SQLException sqlErr) {
          logSQLError(dbHand, sqlErr);
          // If the storage type can't be read, the table counts as system storage and no tenantid
          // column is written.
          testSystem = MTStorageType.SYSTEM;
        }
        if ( mtCon.getTargetContext().size() == 1 && !testSystem.isSystem() ) {
            MTContext context = mtCon.getTargetContext().get(0);
            // The tenant ID is a literal placed first, so parameter positions are unchanged.
            prepSQL = "insert into " + langTable.toLowerCase() + " (tenantid, " + prepSQL
                    + ", " + uniqueColLang.toLowerCase() + ")" + " values ( " + 
                    context.getTenantID() + ",  ?"  ;
        }
        else {
            prepSQL = "insert into " + langTable.toLowerCase() + " (" + prepSQL
            + ", " + uniqueColLang.toLowerCase() + ")" + " values ( ?"  ;
        }
    }
    else {
        prepSQL = "insert into " + langTable.toLowerCase() + " (" + prepSQL
        + ", " + uniqueColLang.toLowerCase() + ")" + " values ( ?"  ;
    }
      colBuff = new StringBuffer();
      colBuff.append(prepSQL);

      // Adds order - 2 placeholders after the first. Example: two attributes leave order = 5,
      // giving four ? for ownerid, langcode and both attributes.
      for (int i = 2; i < order; i++ ) {
          colBuff.append(", ?");
      }
      prepSQL = colBuff.toString();
      
      // On Oracle and DB2 the key column takes the next sequence value; on SQL Server it becomes
      // one more parameter at position order.
      if (dbHand.isOracle()) {
          prepSQL += ", " + sequenceName + ".nextval )";
      }
      else if (dbHand.isDB2()) {
          prepSQL += ", nextval for " + sequenceName + ")";
      }
      else if (dbHand.isSQLServer()) {
          prepSQL += ", ?)";
          sqlServerSequence = order;
      }
  }
  
  public static String getPrepSQL() {
      
      return prepSQL;
  }
 
  public void setUniqueColID(String sUniqueID) {
      
      try {
          uniqueColID = Long.parseLong(sUniqueID);
      } catch (NumberFormatException nfe) {
        uniqueColID = 0;
      }      
  }
  
  public void setColumnValue(String col, String val) {

      // Keys are upper-cased, so they match columnOrder only when the names read from maxattribute
      // are upper case; otherwise a new key is added and never bound.
      columnValues.put(col.toUpperCase(), val);
  }

  public long getUniqueColID() {
    return this.uniqueColID;
  }
  
  /*
   * Method to add the ml record to a batch.
   * This will set up the prepared portion of the statement and add it to a batch.
   */
  public void addToBatch(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {

    this.doPrep(dbHand, pstmt, true);
  }

  /*
   * Method to execute prepared SQL for ML record.
   * This will set up the prepared portion of the statement and execute it.
   */
  public void executePrep(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {

      this.doPrep(dbHand, pstmt, false);
  }
 
  /*
   * Method to set up for ML record.
   * This will set up the prepared portion of the statement.
   */
  public void doPrep(TDTDBHandler dbHand, PreparedStatement pstmt,
          boolean batch) throws SQLException {

    // Bind order follows initPrepStatement: ownerid, langcode, attributes at their stored
    // positions, then the SQL Server key.
    pstmt.setLong (1, this.uniqueColID);
    pstmt.setString (2, langCode);

    int ColNum;
    Iterator<Map.Entry<String, Integer>> itColnames = columnOrder.entrySet().iterator();
    Map.Entry<String, Integer> entry;
    while (itColnames.hasNext()) {
        entry = itColnames.next();
        ColNum = entry.getValue().intValue();
        pstmt.setString(ColNum, columnValues.get(entry.getKey()));
    }
    
    if (sqlServerSequence > 0) {
        pstmt.setLong(sqlServerSequence, sqlServerSequenceValue);
        sqlServerSequenceValue++;
    }
    
    try {
        if (batch) {
            pstmt.addBatch();
        }
        else {
            pstmt.execute();
        }
    }
    catch (SQLException sqlex) {
        // Error code -438 is silently ignored
       if (sqlex.getErrorCode() == -438) {
           return;
       }
       // Other errors are logged with the statement and the owner ID, and are not rethrown.
       logSQLError(dbHand, sqlex, prepSQL);
       dbHand.writeToLogInternally("Insert uniqueColID: " + this.uniqueColID);
    }
   }

    private static void logSQLError(TDTDBHandler dbHand, SQLException sqlex, String sql) {
        while (sqlex != null) {
            dbHand.writeToLog("sqlerror","tdtoolkit","" + sqlex.getErrorCode());
            dbHand.writeToLog("sqlerrormessage","tdtoolkit","" + sqlex.getMessage());
            dbHand.writeToLog("sqlerrorstatement","tdtoolkit",sql);
            sqlex = sqlex.getNextException();
        }         
    }    

    private static void logSQLError(TDTDBHandler dbHand, SQLException sqlex) {
        while (sqlex != null) {
            dbHand.writeToLog("sqlerror","tdtoolkit","" + sqlex.getErrorCode());
            dbHand.writeToLog( "sqlerrormessage","tdtoolkit","" + sqlex.getMessage());
            sqlex = sqlex.getNextException();
        }         
    } 
}
