/*
 * Upgrade step that appends a core count column to the COMPUTERSYSTEM view select and four CPU
 * columns to the DPACCPU view select. Each new select is written to maxview and maxviewcfg, and
 * the object is flagged in maxobjectcfg. The changes are committed before the inherited config
 * restore-and-drop step runs.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * Adds the core count columns to the COMPUTERSYSTEM view select
 * and the core and CPU columns to the DPACCPU view select.
 */
public class V7500_27 extends AutoUpgradeTemplate implements UpgConstants {
	public V7500_27(Connection con) throws Exception
{
    super(con);
  }


	public V7500_27(Connection con, PrintStream ps) throws Exception
{
    super(con, ps);
  }


	public V7500_27(Connection con, HashMap params, PrintStream ps)
      throws Exception
{
    super(con, params, ps);
  }//constructor
  
  
  @Override
  public void init() throws Exception {
    // set the script file name
    scriptFileName = "V7500_27";
  }//method init
  
  
  @Override
  protected void process() throws Exception {

    updateViewSelect("COMPUTERSYSTEM");
    updateDPACCPUViewSelect();
    // Commits both view changes before the inherited restore-and-drop step runs.
    executeSql("commit");
    
    runConfigRestoreAndDrop();
    
  }//method process
  
  
  private void updateViewSelect(String viewName) throws Exception {


	  String Sql1 = "select viewselect from maxview where viewname='"+viewName+"'";
	  Statement st1 = null;
	  st1 = con.createStatement();
	  
	  try{
		  ResultSet rs1 = st1.executeQuery(Sql1);
		  
		  while(rs1.next()){
			String viewselect = rs1.getString(1);
			// Quotes are converted before the column is appended, so the single-quoted update
			// literal below gets the converted text plus the new column.
			viewselect = util.singleToDoubleQuotes(viewselect);
			// The leading comma makes the column a new entry at the end of the existing select
			// list.
			String newfields = ",dpacomputer.numcoretotal";
			viewselect = viewselect + newfields;
			
			  executeSql("update maxview set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' " );
	 		executeSql("update maxviewcfg set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' " );
			
		  }
	  }
	  finally
	  {
		  if(st1 != null)
			  st1.close();
	  }
  
	  // Outside the loop, so the object is flagged even when no maxview row has this name.
	  executeSql("update maxobjectcfg set changed='M' where objectname='"+viewName+"'");
  }//method updateViewSelect    
  
  private void updateDPACCPUViewSelect() throws Exception {
		  
	  String Sql1 = "select viewselect from maxview where viewname='DPACCPU'";
	  
	  Statement st1 = null;
	  st1 = con.createStatement();
	  
	  try{
		  ResultSet rs1 = st1.executeQuery(Sql1);
		  while(rs1.next()){
			  String currviewselect = rs1.getString(1);
			  // Four columns are added, and the trailing space is kept in the stored select.
			  String newfields = ",dpacpu.numcore, dpacpu.numactivecore,dpacpu.is64biten,dpacpu.cpunum ";
			  // As for the view above, quotes are converted before splicing the text into
			  // SQL.
			  String newviewselect  = util.singleToDoubleQuotes(currviewselect) + newfields;
			  executeSql("update maxview set viewselect= '"+newviewselect+"' where viewname = 'DPACCPU' " );
			  executeSql("update maxviewcfg set viewselect= '"+newviewselect+"' where viewname = 'DPACCPU' " );
		  }
	  }
	  finally
	  {
		  if(st1 != null)
			  st1.close();
	  }
		  
	  // The same flag as in updateViewSelect, set for DPACCPU after its view rows are rewritten.
	  executeSql("update maxobjectcfg set changed='M' where objectname='DPACCPU'");
  }//method updateDPACCPUViewSelect    
  
  
}//class V7500_27
