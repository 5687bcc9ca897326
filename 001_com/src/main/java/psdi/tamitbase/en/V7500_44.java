/*
 * Appends the column deployedasset.tloamnrsuuid to the stored select text of three views:
 * COMPUTERSYSTEM, NETDEVICE and NETPRINTER. For each view, updateViewSelect writes the lengthened
 * text into both maxview and maxviewcfg and marks the view's maxobjectcfg entry as changed with
 * 'M'. process commits these updates and only then calls runConfigRestoreAndDrop.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7500_44 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7500_44(Connection con) throws Exception
	{
		super(con);
	}

	public V7500_44(Connection con, PrintStream ps) throws Exception
	{
		super(con,ps);
	}

	public V7500_44(Connection con,HashMap params,PrintStream ps) throws Exception
	{
		super(con,params, ps);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7500_44";
	}


	protected void process() throws Exception
	{
		updateViewSelect("COMPUTERSYSTEM");
		updateViewSelect("NETDEVICE");
		updateViewSelect("NETPRINTER");
		executeSql("commit");

		runConfigRestoreAndDrop();
	}

	private void updateViewSelect (String viewName) throws Exception
	{
		// The view name is concatenated straight into the SQL text.
		String Sql1 = "select viewselect from maxview where viewname='"+viewName+"'";

		Statement st1 = null;

		st1 = con.createStatement();

		try
		{
			ResultSet rs1 = st1.executeQuery(Sql1);
			//Append deployedasset.tloamnrsuuid to the view's select list
			while (rs1.next()) {
				// The loop runs once per maxview row with this name; with no matching row, neither
				// view table is touched.
				String viewselect = rs1.getString(1);
				String newfields = ",deployedasset.tloamnrsuuid";
				viewselect = viewselect + newfields;
				// The lengthened text goes through util.singleToDoubleQuotes before it is placed
				// between single quotes in the two updates below.
				viewselect = util.singleToDoubleQuotes(viewselect);
				executeSql("update maxview set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' ");
				// Both tables get the same text, so the view and its configuration copy stay
				// identical.
				executeSql("update maxviewcfg set viewselect= '"+viewselect+"' where viewname = '"+viewName+"' ");
			}
		}
		finally
		{
			if(st1 != null) st1.close();
		}
		// This update lies outside the loop, so the object is flagged 'M' even when no maxview row
		// was found.
		executeSql("update maxobjectcfg set changed='M' where objectname='"+viewName+"'");
	}

}
