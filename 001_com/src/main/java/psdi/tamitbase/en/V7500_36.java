/*
 * Gives every row of recontaskfltrval a sequential taskfltrvalkey starting at 100, in ascending
 * recontaskfltrvalid order. process hands off to setup, which first reads all ids with one query,
 * closes that statement, and then issues one update per id through executeSql. For example, ids 5,
 * 9 and 12 receive keys '100', '101' and '102'.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7500_36 extends AutoUpgradeTemplate implements UpgConstants
{
	public V7500_36(Connection con,HashMap ma,PrintStream out) throws Exception
	{
		super(con,ma,out);
	}

	protected void init() throws Exception
	{
		scriptFileName = "V7500_36";
	}

	protected void process() throws Exception
	{
		setup();
	}

	protected void setup() throws Exception
	{
		// Ordering by id fixes which row gets which key, so the lowest id always receives 100.
		String sql = "select recontaskfltrvalid from recontaskfltrval order by recontaskfltrvalid";
		Statement s = null;

		// All ids are gathered and the statement closed before any update runs, so no update is
		// issued while the read cursor is open.
		List<Integer> ids = new ArrayList<Integer>();

		try
		{
			s = con.createStatement();

			ResultSet rs = s.executeQuery(sql);

			while (rs.next())
			{
				int id = rs.getInt(1);
				ids.add(new Integer(id));
			}

			rs.close();

		}
		finally
		{
			if(s != null) s.close();
		}

		int seed = 100;

		for (int n = 0; n < ids.size(); n++)
		{
			// The key is written as a quoted string literal, while the id is appended unquoted as
			// a number.
			String upd = "update recontaskfltrval set taskfltrvalkey='"+seed+ "' where recontaskfltrvalid=" + ids.get(n);
			seed++;
			executeSql(upd);
		}
	}

}
