/*
 * Upgrade step that widens four stored view definitions by appending new columns to their select
 * lists in both maxview and maxviewcfg, and flags each view's object as modified in maxobjectcfg.
 * COMPUTERSYSTEM, NETDEVICE and NETPRINTER share one path that adds deployed asset columns.
 * DPACCPU has its own method that adds two CPU columns. After a commit, the inherited config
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

public class V7200_07 extends AutoUpgradeTemplate implements UpgConstants {

	public V7200_07(Connection con) throws Exception
{
    super(con);
  }


	public V7200_07(Connection con, PrintStream ps) throws Exception
{
    super(con, ps);
  }


	public V7200_07(Connection con, HashMap params, PrintStream ps)
      throws Exception
{
    super(con, params, ps);
  }//constructor
  
  
  @Override
  public void init() throws Exception {
    // set the script file name
    scriptFileName = "V7200_07";
  }//method init
  
  
  @Override
  protected void process() throws Exception {

    // Append the new columns to the view selects
    updateViewSelect("COMPUTERSYSTEM");
    updateViewSelect("NETDEVICE");
    updateViewSelect("NETPRINTER");
    updateDPACCPUViewSelect();
    // Commits the view updates before the inherited restore-and-drop step runs.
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
			// The leading comma lets this text extend the existing select list directly; these
			// twelve columns go into every view passed to this method.
			String newfields = ",deployedasset.tloamnrsguid, deployedasset.tloamnrssignature, deployedasset.tloamnrsvmid, deployedasset.tloamnrsmanufacturer, deployedasset.tloamnrsmodel, deployedasset.tloamnrsserialnumber, deployedasset.tloamnrssystemboarduuid, deployedasset.tloamnrsprimarymacaddress, deployedasset.tloamnrshostsystem, deployedasset.tloamnrsname, deployedasset.tloamispromoted, deployedasset.tloamnrsmanagedsystemname";
			viewselect = viewselect + newfields;
			// Only COMPUTERSYSTEM gets five more columns, so its select grows by seventeen in
			// total.
			if (viewName.equalsIgnoreCase("COMPUTERSYSTEM")) {
				String newComputerFields = ",deployedasset.tloamhwtype, deployedasset.tloamstatus,dpacomputer.tloamparentid, deployedasset.tloamhash, dpacomputer.tloamplatformbase";
				viewselect = viewselect + newComputerFields;
				}
			// Quotes in the select are converted so the text can sit inside the single-quoted literal.
			viewselect = util.singleToDoubleQuotes(viewselect);
			// The same converted text is written to the view table and to its configuration copy,
			// so both rows hold the same select.
			executeSql("update maxview set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' " );
			executeSql("update maxviewcfg set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' " );
		  }
	  }
	  finally
	  {
		  if(st1 != null)
			  st1.close();
	  }
  
	  // Runs after the loop, so the object is marked even when no view row matched.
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
			  String newfields = ",dpacpu.tloamcputype,dpacpu.tloamfamily ";
			  // Here quotes are converted before the new columns are appended; the result is the
			  // same text because the appended columns contain no quotes.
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
		  
	  executeSql("update maxobjectcfg set changed='M' where objectname='DPACCPU'");
  }//method updateDPACCPUViewSelect    
}//class V7200_07
