package psdi.xlate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Generates the SQL statements used for updating translation data.
 * 
 *  
 */
public class SQLGenerator {
	
	/**
	 * Generates the SQL to get the list of translatable tables.
	 * @return
	 */
	public static String getTranslatableTablesSQL() {
		String strSQL = null;
		
		strSQL = "select distinct(entityname) from maxattribute ";
		strSQL += "where mlinuse = 1 and entityname is not null";
		
		return strSQL;
		
	}
	
 	/**
 	 * Generates the SQL to get the unique column for the given table.
 	 * @param strTable
 	 * @return
 	 */
 	public static String getUniqueColumnName(String strTable) {
 		String strUniqueColName = null;
 		
 		strUniqueColName = "select uniquecolumnname from maxtable ";
 		strUniqueColName += "where tablename = '" + escapeSQLText(strTable) + "'";
 		
 		return strUniqueColName;
 		
 	}
	
	/**
	 * Generates the SQL that retrieves the data for the 
	 * language table for the selected langcode.
	 * @param strLangTable
	 * @param colList
	 * @param strId
	 * @param strLangCode
	 * @return
	 */
	public static String getLangTableDataSQL(String strLangTable, List colList, String strId, String strLangCode) {
		String strSQL = null;
		
		
 		strSQL = "select ownerid, langcode";
 		// A comma goes only between columns, so an empty list yields "select ownerid, langcode
 		// from ...".
 		if (!colList.isEmpty())
 		 strSQL += ",";
 		int count = colList.size();
		for (int i = 0; i < count; i++) {
 			String strCol = (String)colList.get(i);
 			strSQL += strCol.toLowerCase();
 			if (i != count -1)
 			 strSQL += ",";
 		}
		
 		strSQL += " from " + strLangTable.toLowerCase();
 		strSQL += " where ownerid=" + strId;
 		// Matches only the all-upper and all-lower forms of the code, e.g. "En" finds 'EN' or 'en'
 		// but not 'En'. The ownerid value is placed without quotes, so strId must be a numeric
 		// literal.
 		strSQL += " and (langcode='" + escapeSQLText(strLangCode.toUpperCase()) + "'  or langcode='" + escapeSQLText(strLangCode.toLowerCase()) + "')";
		
		return strSQL;
		
	}
	
	/**
	 * Generates the SQL that retrieves the LANGTABLENAME for the given table.
	 * @param strTable
	 * @return
	 */
	public static String getLangTableNameSQL(String strTable) {
		String strSQL = null;
		
		strSQL = "select langtablename from maxtable ";
		strSQL += "where tablename = '" + escapeSQLText(strTable) + "'";
		
		return strSQL;
		
	}
	
	/**
	 * Generates the SQL that gets the MAXLANGCODE for the enabled
	 * languages from the LANGUAGE table.
	 * @return
	 */
	public static String getLangTableEnabled() {
		String strSQL = null;
		
		strSQL = "select maxlangcode from language ";
		strSQL += "where enabled = 1";
		
		return strSQL;
		
	}
	
	
	/**
	 * Generates the SQL to get the key columns for the given table.
	 * @param strTable
	 * @return
	 */
	public static String getKeyColumnsSQL(String strTable) {
		String strSQL = null;
		
		strSQL = "select columnname from maxattribute ";
		strSQL += "where entityname = '" + escapeSQLText(strTable) + "'";
		// Ordering by primarykeycolseq gives the key columns in key sequence, which callers use
		// for "order by".
		strSQL += " and primarykeycolseq is not null order by primarykeycolseq";
		
		return strSQL;
		
	}
	
	
        /**
         * Generates the SQL to get the name and length of the
         * multi-language columns of the given table from maxattribute.
         * @param strTable
         * @return
         */
        public static String getNameLengthColumnSQL(String strTable) {
            String strSql = null;

            strSql = "select columnname, length from maxattribute ";
            strSql += "where entityname='" + escapeSQLText(strTable) + "' and mlinuse= 1 ";

            return strSql;
        }
	
	/**
	 * Generates the SQL statements used to update the ENABLED columns
	 * in the LANGUAGE table.
	 * @param strLangCode
	 * @return
	 */
	public static String getLanguageTableUpdateSQL(String strLangCode) {
		String strSQL = null;
		
		// Both case forms of the code are updated, matching the lookups in getLangTableDataSQL.
		strSQL = "update language set enabled = '1' where ";
		strSQL += "maxlangcode = '" + escapeSQLText(strLangCode.toUpperCase()) + "' ";
		strSQL += " or maxlangcode='" + escapeSQLText(strLangCode.toLowerCase()) + "'";
		
		return strSQL;
	}
	
	/**
	 * Generates the SQL for querying the base table for data.
	 * @param strTable
	 * @param keyColumnList
	 * @param dataColumnList
	 * @param strUniqueCol
	 * @return
	 */
	public static String getColumnDataSQL(String strTable, List keyColumnList, List dataColumnList, String strUniqueCol) {
		String strSQL = null;
		
		strSQL = "select ";
		
		// The set drops duplicates after lowercasing and trimming, so a key column that is also
		// the unique or a data column is selected once. HashSet order is not defined, so callers
		// must read columns by name, not by position.
		Set cols = new HashSet();
		
		cols.add(strUniqueCol.toLowerCase().trim());
		Iterator keyIter = keyColumnList.iterator();
		while (keyIter.hasNext()){
			String strCol = (String)keyIter.next();
			cols.add(strCol.toLowerCase().trim());
		}
		
		Iterator dataIter = dataColumnList.iterator();
		while (dataIter.hasNext()){
			String strCol = (String)dataIter.next();
			cols.add(strCol.toLowerCase().trim());
		}
		
		int colCount = cols.size();
		int count = 0;
		Iterator colIter = cols.iterator();
		while (colIter.hasNext()) {
			String strCol = (String)colIter.next();
	 		strSQL += strCol;
	 		if (count != colCount -1)
	 		 strSQL += ",";
	 		++count;
		} //End while
		
 		strSQL += " from " + strTable.toLowerCase();
		
 		// Sort order follows keyColumnList as given, e.g. the primarykeycolseq order from
 		// getKeyColumnsSQL.
 		if (!keyColumnList.isEmpty())
 		 strSQL += " order by ";
 		int keyColCount = keyColumnList.size();
 		for (int i = 0; i < keyColCount; i++) {
 			String strCol = (String)keyColumnList.get(i);
 			strSQL += strCol.toLowerCase();
 			if (i != keyColCount -1) {
 			 strSQL += ",";
 			}
 		}
		
		return strSQL;
		
	}
	
	/**
	 * Returns the SQL to get BaseLanguage from MAXVARS.
	 *
	 */
	public static String getBaseLangSQL() {
		String strSQL = "";
		strSQL = "select varvalue from maxvars where varname = 'BASELANGUAGE'";
		return strSQL;
	}
	
	/**
	 * Gets the SQL to update the selected column in the base table.
	 * @param strTable
	 * @param keyColMap
	 * @param strColumn
	 * @param strText
	 * @return
	 */
	public static String getBaseLangUpdateSQL(String strTable, Map keyColMap, String strColumn, String strText) {
		String strSQL = null;
		
		strSQL = "update " + strTable.toLowerCase();
		strSQL +=  " set " + strColumn.toLowerCase() + "='" + escapeSQLText(strText) + "' ";
		// Conditions follow the map's iteration order. An empty map adds no where clause, so every
		// row of the table is updated.
		Set keys = keyColMap.keySet();
		if(!keys.isEmpty()){
			strSQL += " where ";
			int len = keys.size();
			String[] arr = (String[]) keys.toArray(new String[0]);
			for(int idx=0;idx<len;idx++){
				String strName = arr[idx];
				String strValue = (String) keyColMap.get(strName);
				// A null or empty key value becomes "is null", because "= ''" would not match a
				// null column.
				if(strValue!=null && !strValue.equals("")) {
				strSQL += strName.toLowerCase()+"='"+escapeSQLText(strValue)+"' ";
				} else {
					strSQL += strName.toLowerCase()+" is null ";
				}
				if (idx != len-1)
				  strSQL += " and ";
			}
		}
		return strSQL;
	}
	
	/**
	 * Gets the SQL to update the inserted columns in language table.
	 * @param strLangTable
	 * @param strColumn
	 * @param strOwnerId
	 * @param strLangCode
	 * @param strText
	 * @return
	 */
	public static String getLangUpdateSQL(String strLangTable, String strColumn, String strOwnerId, String strLangCode, String strText) {
		String strSQL = null;
		
		strSQL = "update " + strLangTable.toLowerCase();
		strSQL += " set " + strColumn.toLowerCase() + "=";
		// Only the exact lowercase text "null" writes SQL NULL. strText must not be null, since
		// equals is called on it.
		if (strText.equals("null"))
		 strSQL += "null";
		else
		 strSQL += "'" + escapeSQLText(strText) + "'";
		strSQL += " where ownerid=" + strOwnerId + " and ";
		strSQL += "langcode='" + escapeSQLText(strLangCode) + "'";
		
		return strSQL;
	}
	
	/**
	 * Method used to generate the SQL to insert new row into
	 * the language table.
	 * @param strLangTable
	 * @param strOwnerId
	 * @param strUniqueCol
	 * @param strLangCode
	 * @param lNextVal
	 * @param dataMap
	 * @return
	 */
	public static String getLangInsertSQL(String strLangTable, String strOwnerId, String strUniqueCol, String strLangCode, long lNextVal, HashMap dataMap) {
		String strSQL = null;
		
		strSQL = "insert into " + strLangTable.toLowerCase();
		strSQL += " (ownerid, langcode, " + strUniqueCol.toLowerCase();
		Set keys = dataMap.keySet();
		if (!dataMap.isEmpty()) {
		 strSQL += ",";
		 int len = keys.size();
		 // Names and values both come from toArray on the same unchanged key set, so the column
		 // list and the value list line up in the same order.
		 String[] arr = (String[]) keys.toArray(new String[0]);
		 for (int idx = 0; idx < len; idx++){
		    String strCol = arr[idx];
		 	strSQL+=strCol.toLowerCase();
			if (idx != len-1)
			 strSQL += ",";		
		 }
		}
		strSQL += ") values (";
		// The third value fills the unique column, and lNextVal is written unquoted as a number.
		strSQL += strOwnerId + ",'" + escapeSQLText(strLangCode) + "'," + lNextVal;
		if (!dataMap.isEmpty()){
		 strSQL += ",";
		 int len = keys.size();
		 String[] arr = (String[]) keys.toArray(new String[0]);
		 for (int idx = 0; idx < len; idx++) {
		    String strCol = arr[idx];
		    String strValue = (String)dataMap.get(strCol);
		 	// A map value must not be null. The text "null" inserts SQL NULL.
		 	if (strValue.equals("null"))
		 	 strSQL+= "null";
		 	else
		 	 strSQL += "'" + escapeSQLText(strValue) + "'";
			if (idx != len-1)
			 strSQL += ",";		
		 } 
		}
		
		strSQL += ")";
		
		
		return strSQL;
	}
	
	/**
	 * Generates the SQL to fetch the uniqueid. 
	 * @param strTable
	 * @param strUniqueidCol
	 * @param keyColMap
	 * @return
	 */
	public static String getUniqueIdValueSQL(String strTable, String strUniqueidCol, HashMap keyColMap) {

		String strSQL = null;
		
		strSQL = "select " + strUniqueidCol.toLowerCase() + " from " + strTable.toLowerCase();
		Set keys = keyColMap.keySet();
		if (!keys.isEmpty()) {
		 strSQL += " where ";
		 int len = keys.size();
		 String[] arr = (String[]) keys.toArray(new String[0]);
		 for (int idx = 0; idx<len;idx++) {
		    String strName = arr[idx];
		    String strValue = (String) keyColMap.get(strName);
		 	// Same rule as in the base update: a null or empty value is matched with "is null",
		 	// and an empty map selects every row.
		 	if(strValue!=null && !strValue.equals("")) {
			strSQL += strName.toLowerCase()+"='"+ escapeSQLText(strValue) +"' ";
		 	} else {
		 	 strSQL += strName.toLowerCase()+" is null ";
		 	}
			if (idx != len-1)
			 strSQL += " and ";
		 }
		}
		return strSQL;
	}
	
	/**
	 * Generates the SQL that sets MAXRESERVED in maxsequence to the
	 * highest value of the unique column in the language table.
	 * @param strLangTable
	 * @param strUniqueCol
	 * @return
	 */
	public static String getMaxSequenceUpdateSQL(String strLangTable, String strUniqueCol) {

		String strSQL = null;
		
	 // The subquery lowercases its names, but the tbname and name literals keep the caller's case.
	 strSQL = "update maxsequence set maxreserved=(select max(" + strUniqueCol.toLowerCase() + ") from " + strLangTable.toLowerCase() + " ) ";
	 strSQL += "where tbname='" + escapeSQLText(strLangTable) + "' and name='" + escapeSQLText(strUniqueCol) + "'";
		
		return strSQL;
	}
    
    /**
     * Get the sequence name and the max value of it.
     * @param strLangTable
     * @return
     */
    public static String getSequenceNameSQL(String strLangTable) {
    	String strSQL = null;
    	strSQL = "select sequencename, maxreserved from maxsequence ";
    	strSQL += "where tbname='" + escapeSQLText(strLangTable) + "'";
    	
    	return strSQL;
    	
    }
	
	/**
	 * Delete the records with the given langcode from the actual language table.
	 * @param strLangTable
	 * @param strLangCode
	 * @return
	 */
	public static String cleanTransLanguageSQL(String strLangTable,String strLangCode) {
		String strSQL = null;
		
		strSQL = "delete from " + strLangTable.toLowerCase() + " where ";
		// Removes both case forms of the language code, as the other langcode lookups do.
		strSQL += "langcode = '" + escapeSQLText(strLangCode.toLowerCase()) + "' ";
		strSQL += "or langcode='" + escapeSQLText(strLangCode.toUpperCase()) + "'";
		
		return strSQL;
	}
	
	/**
	 * Resets the BASELANGUAGE in MAXVARS.
	 * @param strLang
	 *
	 */
	public static String getBaseLangReset(String strLang) {
		String strSQL = null;
		strSQL = "update maxvars set varvalue='" + escapeSQLText(strLang) + "' where varname='BASELANGUAGE'";
		return strSQL;
	}

	/**
	 * To escape any single quotes & replace with 2 single quotes
	 * @param strText
	 * @return String
	 */
	protected static String escapeSQLText(String strText) {
		if (strText == null)
			return "null";
		StringBuffer buf = new StringBuffer();
		for(int idx=0; idx<strText.length();idx++){
			char c = strText.charAt(idx);
			if(c=='\''){
				buf.append("''");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
	
	
	/**
	 * Generates the SQL for querying the base table rows that have
	 * no entry yet in the language table.
	 * @param strTable
	 * @param strLangTable
	 * @param strUniqueCol
	 * @param keyColList
	 * @param namesList
	 * @return
	 */
	public static String getAddOnColumnDataSQL(String strTable, String strLangTable, String strUniqueCol, ArrayList keyColList, ArrayList namesList) {
		String strSQL = null;

		strSQL = "select ";

		Set cols = new HashSet();

		// The unique column is always listed first and followed by ", ", so at least one other key
		// or name column must be given for the select list to be complete.
		strSQL+=strUniqueCol.toLowerCase().trim() + ", ";
		
		Iterator keyIter = keyColList.iterator();
		while (keyIter.hasNext()){
			String strCol = (String)keyIter.next();
			//the unique column is already selected first, so only the other key columns are added
			if(!strUniqueCol.equalsIgnoreCase(strCol)){ 
			cols.add(strCol.toLowerCase().trim());
		  }
		}

		Iterator dataIter = namesList.iterator();
		while (dataIter.hasNext()){
			String strCol = (String)dataIter.next();
			cols.add(strCol.toLowerCase().trim());
		}

		int colCount = cols.size();
		int count = 0;
		Iterator colIter = cols.iterator();
		while (colIter.hasNext()) {
			String strCol = (String)colIter.next();
			strSQL += strCol;
			if (count != colCount -1)
				strSQL += ",";
			++count;
		} //End while

		strSQL += " from " + strTable.toLowerCase();
		// Keeps only base rows whose unique value has no language-table row in any language.
		strSQL += " where "+ strUniqueCol.toLowerCase().trim() + " not in (select ownerid from " + strLangTable.toLowerCase().trim()+")";
		
		if (!keyColList.isEmpty())
			strSQL += " order by ";
		int keyColCount = keyColList.size();
		for (int i = 0; i < keyColCount; i++) {
			String strCol = (String)keyColList.get(i);
			strSQL += strCol.toLowerCase();
			if (i != keyColCount -1) {
				strSQL += ",";
			}
		}

		return strSQL;

	}
	
	/**
	 * Generates the SQL that disables the given language in the LANGUAGE table.
	 * @param strLang
	 * @return
	 */
	public static String disableLang(String strLang) {
		String strSql = "update language set enabled = '0' where ";
		strSql += "maxlangcode = '" + escapeSQLText(strLang.toUpperCase()) + "' ";
		strSql += " or maxlangcode='" + escapeSQLText(strLang.toLowerCase()) + "'";

		return strSql;
	}
	
	
}
