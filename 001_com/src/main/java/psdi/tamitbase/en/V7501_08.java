/*
 * Runs the inherited master script only when the Node class of one named schema has neither of the
 * properties 'Serial number' and 'Plugin time'. doMasterScript joins fsnproperty to fsnclass by
 * cid and fsnclass to fsnschema by sid, sets hasProperties on any returned row, and calls
 * super.doMasterScript only when nothing matched. process defers to the base class.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.script.AutoUpgradeTemplate;

public class V7501_08 extends AutoUpgradeTemplate
{
	/**
	 * Starts false and is only set to true, so it is never cleared between calls on the same
	 * instance.
	 */
	private boolean hasProperties = false;

	public V7501_08(Connection con) throws Exception
	{
		super(con);
	}

	public V7501_08 (Connection con, PrintStream ps) throws Exception
	{
		super(con, ps);
	}

	public V7501_08 (Connection con, HashMap params, PrintStream ps) throws Exception
	{
		super(con, params, ps);
	}

	 protected void init() throws Exception
	    {
	        scriptFileName = "V7501_08";
	    }

	// Runs the master script only when the Node properties are not yet present
	protected void doMasterScript() throws Exception
	{
		// Each of the two names matches on its own, so the presence of only 'Serial number' is
		// already enough to return a row.
		String sqlStatement =
	    	"select p.name from fsnproperty p, fsnclass c, fsnschema s where " +
	    	"p.name in ('Serial number','Plugin time') and " +
	    	"c.sid=s.sid and p.cid=c.cid and c.name='Node' and " +
	    	"s.name='Tivoli Asset Discovery for Distributed 7.2'" ;
		Statement st1 = null;

		st1 = con.createStatement();

		try
		{
			ResultSet rs = st1.executeQuery(sqlStatement);

			while (rs.next())
			{
				hasProperties = true;
			}
		}
		finally
		{
			if(sqlStatement != null) st1.close();
		}

		// If either property already exists under Node in that schema, the master script is
		// skipped entirely.
		if (!hasProperties)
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
