package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * Shortens the ids of CRAFT/LABOR scheduler resources by dropping the middle
 * segment (first_middle_rest becomes first_rest), in skdresource and in the
 * assignment reservations that point to them.
 */
public class V7600_39 extends AutoUpgradeTemplate implements UpgConstants
{

	/** Constructor. */
	public V7600_39(Connection con, HashMap<?, ?> params, PrintStream output) throws Exception
    {
		super(con, params, output);    	
    }

	/**
	 * Initialize, set up the script file name
	 */
	@Override
	protected void init() throws Exception
	{
		super.init();
		scriptFileName = "V7600_39";
	}

	/** This is the method that gets called from the framework. */
	@Override
	protected void process() throws Exception
	{
		// Reservations are rewritten first, while the old resource ids still exist in skdresource
		// and the subquery can still match them. If the order were reversed, this select would
		// find no reservations left to update.
		UpdateSKDReservationResourceID();
		UpdateSKDResourceID();

	}

	/** Doubles single quotes so the value can sit inside a SQL string literal. */
	private static String escapeSql(String value)
	{
		// A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Rewrites the resource ids of assignment reservations that refer to
	 * CRAFT/LABOR resources.
	 */
	protected void UpdateSKDReservationResourceID() throws Exception
	{
		String max = "select skdactivityid,skdresourceid,skdprojectid from skdreservation where skdresourceid in (  select id from skdresource where objectname='CRAFT' and refobjname='LABOR') and objectname='ASSIGNMENT' and refobjname='ASSIGNMENT'";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);
			while (rs.next())
			{
				ArrayList<String> list = new ArrayList<String>();
				String sql = null;
				String skdactivityid = rs.getString(1);
				String skdresourceid = rs.getString(2);
				long skdprojectid = rs.getLong(3);
				String newResourceid = null;
				// The id is rewritten only if it has a non-empty first segment and a non-empty
				// second segment. Example: "L_A_B" becomes "L_B". "L_A" and "_A_B" stay as they
				// are.
				int firstIndex = skdresourceid.indexOf("_");
				if (firstIndex > 0)
				{
					String laborStr = skdresourceid.substring(0, firstIndex);
					String idStr = skdresourceid.substring(firstIndex + 1);
					// Only the second underscore is searched for, so any later segments are kept
					// whole. Example: "L_A_B_C" becomes "L_B_C".
					firstIndex = idStr.indexOf("_");
					if (firstIndex > 0)
						newResourceid = laborStr + idStr.substring(firstIndex);
				}
			
				if (newResourceid != null)
				{
					// The project id and the ASSIGNMENT object names restrict the update to the
					// row that was just read.
					sql = " update skdreservation set skdresourceid='" + escapeSql(newResourceid) + "' where skdactivityid ='" + escapeSql(skdactivityid)
						+ "' and skdresourceid='" + escapeSql(skdresourceid)
						+ "' and skdprojectid=" + skdprojectid
						+ " and objectname='ASSIGNMENT' and refobjname='ASSIGNMENT'";
						list.add(sql);
					 
					executeSql(list);
				}

			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			if (st != null)
				st.close();
		}
	}

	/**
	 * Rewrites the ids of the CRAFT/LABOR resources themselves.
	 */
	protected void UpdateSKDResourceID() throws Exception
	{
		String max = "select id,parentid,skdprojectid from skdresource where objectname='CRAFT' and refobjname='LABOR'";
		Statement st = null;
		try
		{
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(max);
			while (rs.next())
			{
				ArrayList<String> list = new ArrayList<String>();
				String sql = null;
				String skdresourceid = rs.getString(1);
				String parentid = rs.getString(2);
				long skdprojectid = rs.getLong(3);

				String newResourceid = null;
				// Uses the same shortening rule as for reservations, so both tables end up with
				// matching ids.
				int firstIndex = skdresourceid.indexOf("_");
				if (firstIndex > 0)
				{
					String laborStr = skdresourceid.substring(0, firstIndex);
					String idStr = skdresourceid.substring(firstIndex + 1);
					firstIndex = idStr.indexOf("_");
					if (firstIndex > 0)
						newResourceid = laborStr + idStr.substring(firstIndex);
				}
			
				if (newResourceid != null)
				{
					// parentid is matched as text, or by "is null" when the resource has no parent.
					sql = " update skdresource set id='" + escapeSql(newResourceid) + "' where id='" + escapeSql(skdresourceid) + "' and "
						+ (parentid == null ? "parentid is null" : "parentid='" + escapeSql(parentid) + "'")
						+ " and skdprojectid=" + skdprojectid
						+ " and objectname='CRAFT' and refobjname='LABOR'";
						list.add(sql);
					 
					executeSql(list);
				}

			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			if (st != null)
				st.close();
		}
	}

}
