/*
 * On SQL Server only, during init, gives every condition row whose conditionid is 0 its own id,
 * counting up from the current highest id plus one. It then moves the CONDITIONSEQ reserved value
 * past the ids it used, commits, and creates a unique index on conditionid if none exists yet. The
 * constructors only pass the connection, parameters and output stream to the template.
 */
package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7113_50 extends AutoUpgradeTemplate implements UpgConstants {

	public V7113_50(Connection con) throws Exception {
		super(con);
	}

	public V7113_50(Connection con, PrintStream out) throws Exception {
		super(con, out);
	}

	public V7113_50(Connection con, HashMap params, PrintStream out) throws Exception {
		super(con, params, out);
	}

	
	public void init()  throws Exception {
		fixCondIDs();
		scriptFileName = "V7113_50";
	}
    
  private void fixCondIDs() throws Exception {
    int dbType = util.dbIn;
    if (dbType != 2)
      return;  // SQL Server only
    // Starts numbering just above the highest existing id, so the new ids cannot clash with rows
    // that already have one.
    String condID = util.selectString("select max(conditionid)+1 from condition");
    ArrayList<String> list = new ArrayList <String>(); 
    Statement s = null;
    String condNum = null;
    try {
      s = con.createStatement();
      ResultSet rs = s.executeQuery("select conditionnum from condition where conditionid = 0");
      while(rs.next()) {
        condNum = rs.getString(1);
        list.add("update condition set conditionid = " + condID + " where conditionnum = '" + util.singleToDoubleQuotes(condNum) + "'");
        // Counts upward per row: with a max of 40, condID starts at "41", two zero-id rows get 41
        // and 42, and condID ends at "43".
        condID = new Integer(new Integer(condID).intValue()+1).toString();
      }
    }
    finally {  
      if (s != null)
        s.close();
    }	
    executeSql(list);
    // condID now holds the first unused id, 43 in the example, so the sequence hands out no id
    // already given to a row.
    executeSql("update maxsequence set maxreserved = " + condID + " where sequencename = 'CONDITIONSEQ'");
    executeSql("commit");
    // The unique index is built only after the zero ids have been made distinct, since duplicate
    // zeros would make its creation fail.
    if (!util.nativeIndexExists("condition_ndx", "condition"))
      executeSql("create unique index condition_ndx on condition(conditionid)");
  }

}
