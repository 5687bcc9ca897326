package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class Purpose: this class keeps tracks of Multi-Lingual columns that
 *                are to be updated on a MLTable for a particular Row.
 *                It also contains the logic to build MLUpdate
 *                Prepared statements. A group of these records
 *                are added to a single Prepared statement and can be built into 
 *                a "batch" of SQL updates
 */

public class TDTpreparedMLUpdateStmtRecord {
	private static String langTableName;
	private static String[] columnNames;
	private static HashMap<String, Long> columnWeight;
	private static HashMap<String, Integer> columnNum;
	private static int numberOfColumns;
	private static String langCode;
	private static long currentColumnsToUpdate; 
	private static boolean isMT = false; 
	private static String addMTString = ""; 
	private static String updateStmt = ""; //for logging only

	//private members
	private long columnsToUpdate;
	private String[] columnValues;
	private long uniqueColID = 0;

	public TDTpreparedMLUpdateStmtRecord(String sUniqueID, String col, String val) {

		setUniqueColID(sUniqueID);
		columnValues = new String[numberOfColumns];
		// Throws NullPointerException when col is not among the attributes loaded by
		// initMLPrepStatement, because columnNum.get(col) returns null on unboxing.
		columnValues[columnNum.get(col)] = val;
		columnsToUpdate = columnWeight.get(col);
	}

	public void setUniqueColID(String sUniqueID) {
		try {
			// A non-numeric id becomes 0 and is still bound as the ownerid.
			uniqueColID = Long.parseLong(sUniqueID);
		} catch (NumberFormatException nfe) {
			uniqueColID = 0; 
		}

	}

	public void setColumnValue(String col, String val, TDTDBHandler dbHandler) {

		// A nonzero result means this column was already set for the row. The newer value still
		// replaces the earlier one, and only a log line records it.
		long testDup = columnsToUpdate & columnWeight.get(col);

		if (testDup > 0) {
			Object[] param_msg= { col, uniqueColID};
			dbHandler.writeToLog("prepared1", "tdtoolkit", param_msg);
		}
		columnValues[columnNum.get(col)] = val;
		columnsToUpdate |= columnWeight.get(col);
	}

	public long getColumnsToUpdate() {

		return columnsToUpdate;
	}
	// presupposes that we already have all columns that have actual 
	// data to update are set
	public static String getPreparedMLStatement(long columns) {

		// Kept statically so doPrep binds against the columns of the statement built last. Records
		// whose own mask differs still bind by this shared mask.
		currentColumnsToUpdate = columns;
		StringBuffer sbUpdateStmt = new StringBuffer();
		int numCol = 0;
		// Each set bit i of the mask selects columnNames[i], lowest bit first. Mask 5 (binary 101)
		// gives "col0 = ?, col2 = ?". The order must match doPrep, which binds values by walking
		// the same bits.
		while (columns > 0) {
			if ((columns & 1) == 1) {
				sbUpdateStmt.append(columnNames[numCol].toLowerCase());
				sbUpdateStmt.append(" = ?, ");
			}
			numCol++;
			columns = columns >>> 1;
		}
		updateStmt = sbUpdateStmt.toString();
		// Drops the trailing ", ". A mask of 0 leaves the buffer empty, and then substring(0, -2)
		// throws StringIndexOutOfBoundsException.
		updateStmt = updateStmt.substring(0, updateStmt.length() - 2);
		if (isMT) {
			updateStmt = "update " + langTableName.toLowerCase() + " set " + updateStmt
							+ " where ownerid = ? and langcode = ? " + addMTString;
		} else {
			updateStmt = "update " + langTableName.toLowerCase() + " set " + updateStmt
							+ " where ownerid = ? and langcode = ?" ;
		}
		return updateStmt;
	}

	public void addToBatch(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {
		
		doPrep(dbHand, pstmt, true);
	}
	public void executePrep(TDTDBHandler dbHand, PreparedStatement pstmt) throws SQLException {
		
		doPrep(dbHand, pstmt, false);
	}
	public void doPrep(TDTDBHandler dbHand, PreparedStatement pstmt, boolean batch) throws SQLException {
		
		// Binds values in the same bit order the SET clause was built. The placeholders for
		// ownerid and langcode then follow the last column value.
		long columns = currentColumnsToUpdate;
		int numCol = 0;
		int currentCol = 1;
		while (columns > 0) {
			if ((columns & 1) == 1) {
				pstmt.setString(currentCol, columnValues[numCol]);
				currentCol++;
			}
			numCol++;
			columns = columns >>> 1;
		}
		pstmt.setLong(currentCol, uniqueColID);
		currentCol++;
		pstmt.setString(currentCol, langCode);
		
		// A failure is logged and not rethrown, so the caller continues with the next record.
		try {
			if (batch)
				pstmt.addBatch();
			else 
				pstmt.execute();
		} catch (SQLException sqlex) {
			TDTpreparedMLUpdateStmtRecord.logSQLError(dbHand, sqlex, updateStmt);
			dbHand.writeToLogInternally("Insert uniqueColID: " + uniqueColID);
		}
	}

	/**
	 * Must run before any record is built. It resets the shared static column layout, language and
	 * tenant filter for every instance.
	 */
	public static void initMLPrepStatement(TDTDBHandler dbHand, String mainTable, String langTable, String lang) {

		langCode = lang;
		columnWeight = new HashMap<String, Long>();
		columnNum = new HashMap<String, Integer>();
		ArrayList<String> tempColNames = new ArrayList<String>();

		langTableName = langTable;
		// init the hashmap and set attributeNames and Column Weights
		numberOfColumns = 0;
		// A long holds 64 bits, so from the 64th localizable attribute on the weight overflows: it
		// goes negative and then 0. The loops that test "columns > 0" stop early on such masks.
		long weigth = 1; // bit weight of the first column, doubled for each following one
		
        String attName = "";
		String sql = "select attributename from maxattribute where localizable = 1 and mlsupported = 1 and mlinuse = 1"
				+ " and objectname = ? order by attributeno";
		
		PreparedStatement stmt = null;
		try {
			stmt = dbHand.getConnection().prepareStatement(sql);
			stmt.setString(1, mainTable);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				attName = rs.getString("attributename");
				columnWeight.put(attName, weigth);
				columnNum.put(attName, numberOfColumns);
				tempColNames.add(attName);
				weigth = weigth * 2;
				numberOfColumns += 1;
			}
		} catch (SQLException sqlex) {
			TDTpreparedMLUpdateStmtRecord.logSQLError(dbHand, sqlex, sql);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException sqlex) {
					TDTpreparedMLUpdateStmtRecord.logSQLError(dbHand, sqlex, sql);
				}
		}
		
		// one time setup of special MT stuff
		Connection con = dbHand.getConnection();
		if (con instanceof MTConnection) {
			MTConnection mtCon = (MTConnection) con;
			MTStorageType testSystem;
			try {
				testSystem = mtCon.getStorageType(mainTable);
			} catch (SQLException sqlErr) {
				// handled in the following if loop
				TDTpreparedMLUpdateStmtRecord.logSQLError(dbHand, sqlErr);
				// A lookup error does not count as SYSTEM, so the tenant filter is still added.
				testSystem = null;
			}

			// The tenantid clause is appended only when there is exactly one target context and
			// the table is not system storage.
			if ((mtCon.getTargetContext().size() == 1) && (testSystem == null || !testSystem.isSystem())) {
				isMT = true;
				// if both these tests pass we are in business
				MTContext context = mtCon.getTargetContext().get(0);
				addMTString = " and tenantid = " + context.getTenantID();
			} else {
				isMT = false;
			}
		} 
		else {
				isMT = false;
		}
			
		// turn array list into array for matching up later
		columnNames = Arrays.copyOf(tempColNames.toArray(), tempColNames.toArray().length, String[].class);
	}

	private static void logSQLError(TDTDBHandler dbHand, SQLException sqlex, String sql) {
		// Walks the chained SQLExceptions so each linked error is logged, not only the first.
		while (sqlex != null) {
			dbHand.writeToLog("sqlerror", "tdtoolkit" , "" + sqlex.getErrorCode());
			dbHand.writeToLog("sqlerrormessage", "tdtoolkit" , "" + sqlex.getMessage());
			dbHand.writeToLog("sqlerrorstatement", "tdtoolkit" ,sql);
			sqlex = sqlex.getNextException();
		}
	}
	private static void logSQLError(TDTDBHandler dbHand, SQLException sqlex) {
		while (sqlex != null) {
			dbHand.writeToLog("sqlerror", "tdtoolkit" ,"" + sqlex.getErrorCode());
			dbHand.writeToLog("sqlerrormessage", "tdtoolkit" ,"" + sqlex.getMessage());
			sqlex = sqlex.getNextException();
		}
	}

}
