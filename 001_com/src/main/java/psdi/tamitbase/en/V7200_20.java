/*
 * Upgrade step that copies two column lengths from the DEPLOYEDASSET attribute configuration onto
 * the matching ASSET attributes, using a change script with two statements.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.statement.ChangeStatement;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.taglog.LoggerSetup;
import psdi.dbmanage.taglog.TaggedLogger;
import psdi.script.AutoUpgradeTemplate;

/**
 * Sets the lengths of the ASSET tag and serial number attributes
 * to the lengths of the corresponding DEPLOYEDASSET attributes.
 */
public class V7200_20 extends AutoUpgradeTemplate implements UpgConstants {
  public V7200_20(Connection con, PrintStream ps) throws Exception
  {
    this(con, null, ps);

  }

  public V7200_20(Connection con, HashMap map, PrintStream ps)
      throws Exception
  {
    super(con, map, ps);
  }

  protected void init() throws Exception
  {
    scriptFileName = "V7200_20";
  }

  /*
   * Builds a script of modify_attribute statements, then creates a ScriptRun
   * with the connection and a reference to the script and runs it.
   */
  protected void process() throws Exception
  {

    // Both lengths are read from maxattributecfg before the script is built, so each statement
    // carries a fixed number.
    int deployedasset_asettag_len = getAttributeLength("DEPLOYEDASSET","ASSETTAG");
    int deployedasset_serialnum_len = getAttributeLength("DEPLOYEDASSET","SERIALNUMBER");

    Script s1 = new Script(null);
    ChangeStatement mas1  =s1.addStatement("modify_attribute");
    mas1.set("object", "ASSET");
    mas1.set("attribute", "ASSETTAG");
    mas1.set("length", deployedasset_asettag_len);

    ChangeStatement mas2  =s1.addStatement("modify_attribute");
    mas2.set("object", "ASSET");
    // The target attribute on ASSET is SERIALNUM, while the source on DEPLOYEDASSET is
    // SERIALNUMBER; the two names differ.
    mas2.set("attribute", "SERIALNUM");
    mas2.set("length", deployedasset_serialnum_len);

    ScriptRun run = new ScriptRun();

    TaggedLogger logger = new TaggedLogger();
    // Script output is routed to the inherited output stream through the tagged logger.
    LoggerSetup.scriptOutput(logger, out);
    run.setLogger(logger);
    run.setConnection(con);
    run.setDevelopmentMode(false);
    run.setScript(s1);	
    run.run();
  }    

    public int getAttributeLength(String objectname, String attributename) throws Exception {

    	// Stays 0 when no configuration row matches, and that 0 is then passed by process as the
    	// length.
    	int value = 0;  
	Statement s = null;
	String sql = "select length from maxattributecfg where objectname = '"+objectname+"' and attributename = '"+attributename+"' ";
	try {
		s=con.createStatement();
		ResultSet rs = s.executeQuery(sql);
		// Only the first row is read; objectname and attributename together are meant to pick out
		// one row.
		if ( rs.next()) {
		value = rs.getInt(1);
		}
	} finally {
	if ( s != null )
		s.close();
	}	
    return value;
    }
}//class
