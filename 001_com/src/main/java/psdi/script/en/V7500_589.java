/*
 * Upgrade step that sets the languagename of the language row with maxlangcode 'RU' to a fixed
 * value, logs the statement and commits it.
 */
package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import psdi.script.AutoUpgradeTemplate;

public class V7500_589 extends AutoUpgradeTemplate {

	public V7500_589(Connection con) throws Exception{
		super(con);
	}
	public V7500_589(Connection con,PrintStream out) throws Exception{
		super(con,out);
	}
	public V7500_589(Connection con,HashMap params,PrintStream out) throws Exception{
		super(con,params,out);
	}

	protected void init() throws Exception{
		scriptFileName ="V7500_589";
	}

	protected void process() throws Exception{
		Statement stmt = null;
		String sql = null;

		try {
			stmt =con.createStatement();
			sql = "update language " +"set languagename='Pycc\u043A\u0438\u0439' where maxlangcode='RU'";
			out.println(sql);
			out.println(sqlTerm);
			stmt.execute(sql);
			stmt.close();
			con.commit();

		}catch(Exception e){
			// Failures are only printed here, not rethrown, so process returns normally even when
			// the update or the commit fails.
			e.printStackTrace();
		}
		finally{
			if(stmt != null){
				stmt.close();
			}
		}

	}

}
