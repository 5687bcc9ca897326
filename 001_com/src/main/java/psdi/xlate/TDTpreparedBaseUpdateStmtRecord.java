/*
 * Builds and runs parameterized UPDATE statements that write translated values into a base table,
 * one record per row, where the row ID may span several columns joined by ':'.
 * initBasePrepStatement must run first. It fills the static tables that give each translatable
 * column a bit weight and each ID column a name and type. Each record collects values, and its
 * mask of set columns selects the SET list. getPreparedBaseStatement turns a mask into SQL and
 * stores that mask and any tenant filter in static state. getWhereClauseForRecord and doPrep later
 * read that state.
 */
package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * TDTpreparedBaseUpdateStmtRecord.java : Update record in base table using prepared statement
 *
 */
public class TDTpreparedBaseUpdateStmtRecord {


  /**
   * Target table, set by initBasePrepStatement and shared by every record, so only one table is
   * prepared at a time.
   */
  private static String baseTable;
  /**
   * Translatable column names in bit order: entry i belongs to weight 1L << i.
   */
  private static String[] columnNamesToUpdate;
  /**
   * maxtype of each ID column, parallel to whereColumnNames; "None" when the lookup finds no row.
   */
  private static String[] whereColumnTypes;
  private static String[] whereColumnNames;
  /**
   * Column name to its bit weight, a power of two; keys are the names with their two-character
   * suffix removed.
   */
  private static HashMap<String, Long> columnWeight;
  /**
   * Column name to its index in columnValues and columnNamesToUpdate, which is also the exponent
   * of its weight.
   */
  private static HashMap<String, Integer> columnNum;
  private static int numberOfColumnsToUpdate;
  /**
   * Mask from the last getPreparedBaseStatement call; doPrep binds SET values by this mask rather
   * than by the record's own.
   */
  private static long currentColumnsToUpdate;

  /**
   * Bitmask of the columns this record has a value for.
   */
  private long columnsToUpdate;
  /**
   * Bitmask of ID parts that are {null}, bit i for the i-th ID column.
   */
  private long nullColumns;
  
  /**
   * Values indexed by columnNum; slots never set stay null.
   */
  private String columnValues[];
  /**
   * Row ID, with the value of each ID column joined by ':'; within a text value, {*} stands for
   * ':' (see fixDatabaseID).
   */
  private String databaseID = "";

  /**
   * Set by getPreparedBaseStatement; when true, getWhereClauseForRecord appends addMTString.
   */
  private static boolean isMT = false;
  private static String addMTString = "";

  /*
   * Constructor. 
   * Sets original baseID and up to one column value.
   */
  public TDTpreparedBaseUpdateStmtRecord(String databaseID, String col, String translation) {
      this.databaseID = databaseID;
      // Needs initBasePrepStatement first, since the array size and column lookups come from its
      // static tables.
      this.nullColumns = getNullColumns(databaseID);
      columnValues = new String[numberOfColumnsToUpdate];
      // col must be a key registered by initBasePrepStatement, otherwise columnNum.get returns
      // null and unboxing throws NullPointerException.
      columnValues[columnNum.get(col).intValue()] = translation;
      this.columnsToUpdate = columnWeight.get(col).longValue();
  }

  /*
   * Set a value for a column.
   */
  public void setColumnValue(String col, String val, TDTDBHandler dbHandler) {

      // A nonzero AND means the column already has a value, so the first value is kept and the
      // duplicate is only logged. Example: a mask of 0b101 and a column of weight 4 give 4, a
      // duplicate.
      long testDup = (this.columnsToUpdate & columnWeight.get(col).longValue());
      if (testDup > 0) {
          Object[] param_msg = {col, databaseID};
          dbHandler.writeToLog("prepared1", "tdtoolkit", param_msg);
      } else {
          columnValues[columnNum.get(col).intValue()] = val;
          // Adding the weight sets its bit, because the check above shows the bit was clear.
          this.columnsToUpdate += columnWeight.get(col).longValue();
      }
  }

  /*
   * Returns long value with bit pattern highlighting columns with null ID.
   */
  private long getNullColumns(String databaseID) {

      long nullCols = 0L;
      long nullColWeight = 1L;

      // Without ':' the ID has one part, so at most bit 0 is set.
      if (databaseID.indexOf(":") == -1) { // single column ID
        if (databaseID.equalsIgnoreCase("{null}")) {
          nullCols = 1L;
        }
      } else {
        // Example: "A:{null}:{null}" gives 0b110 = 6. StringTokenizer skips empty tokens, so
        // "A::B" counts as two parts.
        StringTokenizer stCols = new StringTokenizer(databaseID, ":");
        while (stCols.hasMoreTokens()) {
          String colVal = stCols.nextToken();
          if (colVal.equalsIgnoreCase("{null}")) {
            nullCols += nullColWeight;
          }
          nullColWeight = nullColWeight << 1;
        }
      }
      return nullCols;
  }


  /*
   * Returns long value with bit pattern highlighting columns to update.
   */
  public long getColumnsToUpdate() {
      return this.columnsToUpdate;
  } 

  /*
   * Returns long value with bit pattern highlighting columns with null ID.
   */
  public long getNullColumns() {
      return this.nullColumns;
  }

  /*
   * Generates where clause for this record.
   * Example: "col1 = ? and col2 = ? and col3 is null".
   */
  public String getWhereClauseForRecord(boolean isDB2) {

      String whereClause = "";
      int numCol = 0;

      // The n-th ID part pairs with whereColumnNames[n]. A {null} part becomes "is null" and takes
      // no parameter, and doPrep mirrors this by skipping it.
      if (databaseID.indexOf(":") == -1) { // single column ID
        if (databaseID.equalsIgnoreCase("{null}")) {
          whereClause = whereColumnNames[numCol] + " is null ";
        }
        else if (baseTable.equalsIgnoreCase("MAXLABELS") &&
                   whereColumnNames[numCol].equalsIgnoreCase("ID")) {
          if (isDB2) {
            // On DB2 the MAXLABELS ID column is compared as varchar(32000)
            whereClause = " upper(" + whereColumnNames[numCol] + ") = upper(cast( ? as varchar(32000))) ";
          }
          else {
            // Both sides are upper-cased, so the MAXLABELS ID match ignores case.
            whereClause = " upper(" + whereColumnNames[numCol] + ") = upper(?) ";
          }
        }
        else {
          whereClause = whereColumnNames[numCol] + " = ? ";
        }
      } else {
        // Example: ID "7:{null}" with ID columns a and b yields "a = ? and b is null" after the
        // trim below.
        StringTokenizer stCols = new StringTokenizer(databaseID, ":");
        while (stCols.hasMoreTokens()) {
          String colVal = stCols.nextToken();
          if (colVal.equalsIgnoreCase("{null}")) {
            whereClause += whereColumnNames[numCol] + " is null and ";
          }
          else if (baseTable.equalsIgnoreCase("MAXLABELS") &&
                     whereColumnNames[numCol].equalsIgnoreCase("ID")) {
            if (isDB2) {
              // On DB2 the MAXLABELS ID column is compared as varchar(32000)
              whereClause += " upper(" + whereColumnNames[numCol] + ") = upper(cast( ? as varchar(32000))) and ";
            }
            else {
              whereClause += " upper(" + whereColumnNames[numCol] + ") = upper(?) and ";
            }
          }
          else {
            whereClause += whereColumnNames[numCol] + " = ? and ";
          }
          numCol++;
        }
        // Drops the trailing " and ", which is five characters.
        whereClause = whereClause.substring(0,whereClause.length()-5);
      }
      // addMTString comes from the last getPreparedBaseStatement call, so that call must come
      // first for the tenant filter to appear.
      if ( isMT ) {
          whereClause += addMTString;
      }
      return whereClause;
  }

  
 /*
   * Gets prepared base update statement.
   * 
   */
  public static String getPreparedBaseStatement(long columns, TDTDBHandler dbHandler) {
    
    // Saved for doPrep, which walks the same bits to bind parameters in the same order.
    currentColumnsToUpdate = columns;
    
    String updateStmt = "";
    StringBuffer sbUpdateStmt = new StringBuffer();
    
    int numCol = 0;
    // Bit i set adds column i. Example: columns = 5 (binary 101) with names a, b, c gives "update
    // t set a = ?, c = ?".
    while (columns > 0) {
        if ( (columns & 1L) == 1L) {
            sbUpdateStmt.append(columnNamesToUpdate[numCol].toLowerCase());
            sbUpdateStmt.append(" = ?, "); 
        }
        numCol++;
        columns = columns >> 1;
    }
    updateStmt = sbUpdateStmt.toString();
    // Removes the last ", ". At least one bit must be set, since substring(0, -2) on an empty
    // string throws.
    updateStmt = updateStmt.substring(0,updateStmt.length()-2);
    updateStmt = "update " + baseTable.toLowerCase() + " set " + updateStmt;

    Connection con = dbHandler.getConnection();
    if (con instanceof MTConnection) {
        MTConnection mtCon = (MTConnection ) con;
        MTStorageType testSystem;
        try {
          // When the storage type can't be read, the table is not treated as SYSTEM, so the
          // tenant filter is still added.
          testSystem = mtCon.getStorageType(baseTable.toUpperCase());
        }
        catch (SQLException sqlErr) {
          logSQLError(dbHandler, sqlErr);
          testSystem = null;
        }
        // The tenant filter is added only when the connection targets exactly one tenant context
        // and the table is not system storage.
        if ( mtCon.getTargetContext().size() == 1 && (testSystem == null || !testSystem.isSystem()) ) {
            isMT = true;
            MTContext context = mtCon.getTargetContext().get(0);
            // The tenant ID is concatenated into the SQL, not bound, so it adds no parameter for
            // doPrep to fill.
            addMTString = " and tenantid = " + context.getTenantID();
        }
        else {
            // Cleared so that a filter from an earlier statement is not carried over.
            isMT = false;
        }
    }
    else {
        isMT = false;
    }

    return updateStmt;
  }

  /*
   * Method to add the record to a batch. 
   * This will set up the prepared portion of the statement and add it to a batch.
   */
  public void addToBatch(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {

    this.doPrep(dbHand, pstmt, true);

  }

  /*
   * Method to execute prepared SQL for a record. 
   * This will set up the prepared portion of the statement and execute it.
   * Returns number of records updated.
   */
  public int executePrep(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {

      // Returns the driver's update count, or 0 after a failed update.
      return this.doPrep(dbHand, pstmt, false);

  }

  /*
   * Method to set up for record. 
   * This will set up the prepared portion of the statement.
   */
  public int doPrep(TDTDBHandler dbHand, PreparedStatement pstmt, boolean batch) throws SQLException {

      int updatedRecords = 0;

    // The shared mask, not this.columnsToUpdate, is used so that parameters match the SET list of
    // the statement actually prepared.
    long columns = currentColumnsToUpdate;

    int currentCol = 1;
    String colValue = "";

    int numCol = 0;
    while (columns > 0) {
        if ( (columns & 1L) == 1L) {
          // JDBC parameters are 1-based, so SET values take positions 1..k for the k set bits, in
          // column order.
          pstmt.setString(currentCol, columnValues[numCol]);
          currentCol++;
        }
        numCol++;
        columns = columns >> 1;
    }

    // WHERE parameters continue at currentCol, and numCol restarts as the index into
    // whereColumnTypes. Example: mask 5 and ID "7:{null}:9" bind the SET values at 1 and 2, then 7
    // at 3 for column 0 and 9 at 4 for column 2.
    numCol = 0;
    if (databaseID.indexOf(":") == -1) { // single column ID
      if (databaseID.equalsIgnoreCase("{null}")) {
        // Null ID is matched by "is null", no parameter to set
      }
      else {
        setPreparedWhereColumn(dbHand, pstmt, databaseID, numCol, currentCol);
      }
    } else {
      StringTokenizer stCols = new StringTokenizer(databaseID, ":");
      while (stCols.hasMoreTokens()) {
        colValue = stCols.nextToken();
        if (colValue.equalsIgnoreCase("{null}")) {
          // Null ID is matched by "is null", no parameter to set
        }
        else {
          setPreparedWhereColumn(dbHand, pstmt, colValue, numCol, currentCol);
          currentCol++;
        }
        numCol++;
      }
    }

    if (batch) {
        pstmt.addBatch();
    }
    else {
        // In direct mode a failure is logged together with the ID, and 0 is returned instead of
        // throwing.
        try {
            updatedRecords = pstmt.executeUpdate();
        } catch (SQLException sqlex) {
            logSQLError(dbHand, sqlex, databaseID);
            dbHand.writeToLogInternally("databaseID: " + databaseID);
        }
    }
    return updatedRecords;
  }

 /*
  * Set the column value - using column type.
  */
  private void setPreparedWhereColumn(TDTDBHandler dbHand, PreparedStatement pstmt, String colIDValue, int colPosType, int currentCol) throws SQLException {

      // Hours, minutes and seconds are separated by '-', not ':', for both DATE and DATETIME IDs.
      String dateFormat = "yyyy-MM-dd HH-mm-ss";
      DateFormat formatter = new SimpleDateFormat(dateFormat);
      colIDValue = TDTXLIFFData.convertFromXLiff(colIDValue);

      // The branch is chosen by the ID column's maxtype; any other type, including "None", is
      // bound as text.
      if (isColumnDateFormat(colPosType)) {

          try {
              Date currDate = new Date(formatter.parse(colIDValue).getTime());
              pstmt.setDate(currentCol, currDate);
          } catch (ParseException e) {
              Object[] param_msg = {databaseID, whereColumnTypes[colPosType]};
            dbHand.writeToLog("prepared2","tdtoolkit", param_msg);
              // If the text does not parse, prepared2 is logged and the current time is bound
              // instead.
              pstmt.setDate(currentCol, new Date(Calendar.getInstance().getTimeInMillis()));
          }
      } else if (isColumnDateTimeFormat(colPosType)) {
          try {
              Timestamp currDate = new Timestamp(formatter.parse(colIDValue).getTime());
              pstmt.setTimestamp(currentCol, currDate);
          } catch (ParseException e) {
              Object[] param_msg = {databaseID, whereColumnTypes[colPosType]};
            dbHand.writeToLog("prepared2","tdtoolkit", param_msg);
              pstmt.setTimestamp(currentCol, new Timestamp(Calendar.getInstance().getTimeInMillis()));
          }
      } else if (isColumnDecimalFormat(colPosType)) {
          double value = 0;
          try {
              value = Double.parseDouble(colIDValue);
          } catch (NumberFormatException nfe) {
              Object[] param_msg = {databaseID, whereColumnTypes[colPosType]};
              dbHand.writeToLog("prepared2","tdtoolkit", param_msg);
              // An unparsable number is logged, bound as SQL NULL of the matching type, and the
              // method returns early.
              pstmt.setNull(currentCol, Types.DOUBLE);
              return;
          } 
          pstmt.setDouble(currentCol, value);
      } else if (isColumnLongFormat(colPosType)) {
          Long value = 0L;
          try {
              value = Long.parseLong(colIDValue);
          } catch (NumberFormatException nfe) {
              Object[] param_msg = {databaseID, whereColumnTypes[colPosType]};
              dbHand.writeToLog("prepared2","tdtoolkit", param_msg);
              pstmt.setNull(currentCol, Types.BIGINT);
              return;
          } 
          pstmt.setLong(currentCol, value);              
      } else if (isColumnIntegerFormat(colPosType)) {
          int value = 0;
          try {
              value = Integer.parseInt(colIDValue);
          } catch (NumberFormatException nfe) {
              Object[] param_msg = {databaseID, whereColumnTypes[colPosType]};
              dbHand.writeToLog("prepared2","tdtoolkit", param_msg);
              pstmt.setNull(currentCol, Types.INTEGER);
              return;
          } 
          pstmt.setInt(currentCol, value);
      } else { // text field
          pstmt.setString(currentCol, fixDatabaseID(colIDValue));
      }
  }

  /*
   * Replaces every "{*}" marker in the ID with ":".
   */
  private String fixDatabaseID (String dbID) {

      // Example: "a{*}b{*}c" becomes "a:b:c"; the loop repeats until no marker is left.
      while (dbID.indexOf("{*}") > -1) {
          dbID = dbID.substring(0, dbID.indexOf("{*}"))
                  + ":" + dbID.substring(dbID.indexOf("{*}")+3, dbID.length());
      }
      return dbID;
  }


  /*
   * Method to initialize the prepared nature of the record. 
   */
  public static void initBasePrepStatement(TDTDBHandler dbHand, String table, String idColumns) {
    
    // Replaces all static state; a record built earlier keeps a columnValues array sized for the
    // old column count.
    baseTable = table;   
    columnWeight = new HashMap<String, Long>();
    columnNum = new HashMap<String, Integer>();
    ArrayList<String> tempColNames = new ArrayList<String>();
    numberOfColumnsToUpdate = 0;
    int numCol = 0;
    long weigth = 1L;
    
    // Entries carry a two-character suffix, and those ending in " K" are skipped. The table must
    // have an entry, since a null list fails in the loop.
    ArrayList<String> colNames = (ArrayList) dbHand.getTranslatableColumns().get(table.toUpperCase());
    for (String attName: colNames) {
        if (attName.endsWith(" K")) {
            continue;
        }
        // Remove the two-character suffix from the column name
        attName = attName.substring(0,attName.length()-2);
        // Column i gets weight 1L << i.
        columnWeight.put(attName, weigth);
        columnNum.put(attName, numberOfColumnsToUpdate);
        tempColNames.add(attName);
        weigth = weigth << 1;
        numberOfColumnsToUpdate++;
    }

    // Copies the names into a String[] so getPreparedBaseStatement can index them by bit position.
    columnNamesToUpdate = Arrays.copyOf(tempColNames.toArray(),
            tempColNames.toArray().length,String[].class);

      // The first pass only counts ID parts to size the arrays.
      if (idColumns.indexOf(":") == -1) { // single column ID
        numCol++;
      } else {
        StringTokenizer stCols = new StringTokenizer(idColumns, ":");
        while (stCols.hasMoreTokens()) {
          stCols.nextToken();
          numCol++;
        }
      }
    
      whereColumnTypes = new String[numCol];
      whereColumnNames = new String[numCol];
      numCol = 0;
      
      // The second pass records each ID column's lower-cased name and its maxtype, in ID order.
      if (idColumns.indexOf(":") == -1) { // single column ID
        whereColumnTypes[numCol] = getMaxType(dbHand, baseTable, idColumns);
        whereColumnNames[numCol] = idColumns.toLowerCase();
      } else {
        StringTokenizer stCols = new StringTokenizer(idColumns, ":");
        String ColName = "";
        while (stCols.hasMoreTokens()) {
          ColName = stCols.nextToken();
          whereColumnTypes[numCol] = getMaxType(dbHand, baseTable, ColName);
          whereColumnNames[numCol] = ColName.toLowerCase();
          numCol++;
        }
      }
  }

   /**
    * Looks up maxtype by upper-cased entity and column name; returns "None" when there is no row
    * or on an SQL error, which is logged.
    */
   private static String getMaxType(TDTDBHandler dbHand, String table, String col) {
        
        String sql = "select maxtype from maxattribute where entityname = ? and columnname = ?";
        String maxType = "None";
        PreparedStatement stmt = null;

        try {
          stmt = dbHand.getConnection().prepareStatement(sql);
          stmt.setString(1, table.toUpperCase());
          stmt.setString(2, col.toUpperCase());
          ResultSet rs = stmt.executeQuery();
          if (rs.next()) {
            maxType = rs.getString("maxtype");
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
        return maxType;
    }
    
    /**
     * Exact, case-sensitive match on the cached maxtype; col indexes whereColumnTypes.
     */
    public boolean isColumnDateFormat(int col) {
        
        String maxType = whereColumnTypes[col];
        boolean bIsDate = false;
        
        if (maxType.equals("DATE")) {
            bIsDate = true;
        }
        else {
            bIsDate = false;
        }
        return bIsDate;
    }

    public boolean isColumnDateTimeFormat(int col) {
        
        String maxType = whereColumnTypes[col];
        boolean bIsDate = false;
        
        if (maxType.equals("DATETIME")) {
            bIsDate = true;
        }
        else {
            bIsDate = false;
        }
        return bIsDate;    
    }
    
    /**
     * YORN IDs are bound with setInt, so their text must parse as an integer.
     */
    public boolean isColumnIntegerFormat(int col) {
        
        String maxType = whereColumnTypes[col];
        boolean bisDecimal = false;
        
        // YORN fields are treated as numeric
        if (maxType.equals("INTEGER") || maxType.equals("SMALLINT") || maxType.equals("YORN")) {
            bisDecimal = true;
        }
        else {
              bisDecimal = false;
        }
        return bisDecimal;
    }

    public boolean isColumnLongFormat(int col) {
        
        String maxType = whereColumnTypes[col];
        boolean bisDecimal = false;
        
        if (maxType.equals("BIGINT")) {
            bisDecimal = true;
        }
        else {
              bisDecimal = false;
        }
        return bisDecimal;
    }
    
    public boolean isColumnDecimalFormat(int col) {
        
        String maxType = whereColumnTypes[col];
        boolean bisDecimal = false;
        
        if (maxType.equals("DECIMAL")) {
            bisDecimal = true;
        }
        else {
              bisDecimal = false;
        }
        return bisDecimal;
    }
    
    /**
     * Logs every exception in the getNextException chain, each with the statement text.
     */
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
