/*
 * Runs the inherited master script only if fsnschema has no row with one particular schema name,
 * which is the reverse of the check in V7501_06. doMasterScript queries for the name, sets
 * hasSchema on any returned row, and calls super.doMasterScript only when none came back. init
 * sets the script name, and process defers to the base class.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.script.AutoUpgradeTemplate;

public class V7501_07 extends AutoUpgradeTemplate
{
	/**
	 * Starts false and is never reset, so once a row has been seen, later calls on this instance
	 * also skip the master script.
	 */
	private boolean hasSchema = false;

	public V7501_07 (Connection con) throws Exception
	{
		super(con);
	}

	public V7501_07 (Connection con, PrintStream ps) throws Exception
	{
		super(con, ps);
	}

	public V7501_07 (Connection con, HashMap params, PrintStream ps) throws Exception
	{
		super(con, params, ps);
	}

	   protected void init() throws Exception
	    {
	        scriptFileName = "V7501_07";
	    }

	    // Runs the master script only when the schema is not yet present
	    protected void doMasterScript() throws Exception
		{
	    	String sqlStatement = "select name from fsnschema where name = 'Tivoli Endpoint Manager SUA 1.3'";
			Statement st1 = null;

			st1 = con.createStatement();

			try
			{
				ResultSet rs = st1.executeQuery(sqlStatement);

				while (rs.next())
				{
					// One matching row is enough to suppress the master script; duplicates change
					// nothing.
					hasSchema = true;
				}
			}
			finally
			{
				if(sqlStatement != null) st1.close();
			}

			// The master script runs only when the query returned no row at all.
			if (!hasSchema)
			{
				super.doMasterScript();
			}
		}

	    @Override
	    protected void process() throws Exception
	    {
	        super.process();
	    }
}
