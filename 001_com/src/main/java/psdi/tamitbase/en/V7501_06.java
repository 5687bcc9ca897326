/*
 * Runs the inherited master script only if fsnschema contains a row with one particular schema
 * name. doMasterScript overrides the base version: it runs the lookup, sets hasSchema when at
 * least one row comes back, and calls super.doMasterScript only in that case. init sets the script
 * name, and process simply defers to the base class.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.script.AutoUpgradeTemplate;

public class V7501_06 extends AutoUpgradeTemplate
{
	/**
	 * Starts false and is only ever set to true, so a second call on the same instance keeps an
	 * earlier positive result.
	 */
	private boolean hasSchema = false;

	public V7501_06 (Connection con) throws Exception
	{
		super(con);
	}

	public V7501_06 (Connection con, PrintStream ps) throws Exception
	{
		super(con, ps);
	}

	public V7501_06 (Connection con, HashMap params, PrintStream ps) throws Exception
	{
		super(con, params, ps);
	}

	   protected void init() throws Exception
	    {
	        scriptFileName = "V7501_06";
	    }

	    // Runs the master script only when the schema is present
	    protected void doMasterScript() throws Exception
		{
	    	String sqlStatement = "select name from fsnschema where name = 'BigFix DSS SAM 1.1'";
			Statement st1 = null;

			st1 = con.createStatement();

			try
			{
				ResultSet rs = st1.executeQuery(sqlStatement);

				// Any number of matching rows has the same effect; the loop only records that at
				// least one exists.
				while (rs.next())
				{
					hasSchema = true;
				}
			}
			finally
			{
				if(sqlStatement != null) st1.close();
			}

			// With no matching row, the master script is skipped and the method does nothing
			// further.
			if (hasSchema)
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
