package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

//This script removes invalid TIMEZONE domain maxvalue 'US/Pacific-New', any TIMEZONE domain values that correlate to this maxvalue are removed,
//and references to these values in any tables are replaced by the default TIMEZONE domain value that correlates to the valid maxvalue 'US/Pacific'
public class V7118_14 extends AutoUpgradeTemplate implements UpgConstants
{

	public V7118_14(Connection con) throws Exception
	{
		super(con);
	}

	public V7118_14(Connection con, PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7118_14(java.sql.Connection con, java.util.HashMap<String, String> parameters, PrintStream out) throws Exception
	{
		super(con, parameters, out);
	}

	protected void init() throws Exception
	{
		scriptFileName = getClass().getSimpleName();
	}

	protected void process() throws Exception
	{
		updateUSPacificTZ();
	}

	private void updateUSPacificTZ() throws Exception
	{
		ArrayList<String> updates = new ArrayList<String>();
		String table = "";
		String column = "";

		String tzExternalDomainValues = ""; // set of US/Pacific-New domain values
		String tzExternalUSPacificDomainDefaultValue = "US/Pacific";

		Statement s1 = null, s2 = null, s3 = null;
		ResultSet rs1 = null, rs2 = null, rs3 = null;

		try
		{
			out.println(
					"Script will check for invalid TIMEZONE domain entries having a maxvalue of 'US/Pacific-New'. If any exist these domain entries will be removed"
							+ " and references to these values in any tables will be replaced by the default TIMEZONE domain value that correlates to the valid maxvalue 'US/Pacific'.");

			// check if US/Pacific-New exists
			int count = 0;

			s1 = con.createStatement();
			rs1 = s1.executeQuery("select value from synonymdomain where domainid='TIMEZONE' and maxvalue='US/Pacific-New'");
			while (rs1.next())
			{
				// Single quotes in each value are turned into double quotes before the value is
				// wrapped in quotes, since the result is pasted into the IN list of the later
				// update statements.
				String tzDomainVal = util.singleToDoubleQuotes(rs1.getString(1));
				if (count > 0)
				{
					// The list is built as 'a','b' with no trailing comma, so it can be dropped
					// straight into an IN (...) clause.
					tzExternalDomainValues += ","; // add comma separator for multiple US/Pacific-New values in TIMEZONE domain
				}
				tzExternalDomainValues += "'" + tzDomainVal + "'";
				count++;
			}

			// With no matching rows the IN list would be empty and every later statement would be
			// invalid, so the script stops here.
			if (count < 1) // found no 'US/Pacific-New' values
			{
				out.println("Invalid TIMEZONE domain maxvalue 'US/Pacific-New' not found. No further action will be performed by this script.");
				return;
			}

			// get the default domain value for valid 'US/Pacific' maxvalue
			s2 = con.createStatement();
			rs2 = s2.executeQuery(
					"select value,orgid,siteid from synonymdomain where domainid='TIMEZONE' and maxvalue='US/Pacific' and defaults=1 and orgid is null and siteid is null");

			// If no org-free, site-free default row exists, the literal 'US/Pacific' set above
			// stays as the replacement value; if several rows match, the last one read wins.
			while (rs2.next())
			{
				tzExternalUSPacificDomainDefaultValue = rs2.getString(1);
			}

			out.println("The following TIMEZONE domain values correlate to the invalid maxvalue 'US/Pacific-New': " + tzExternalDomainValues
					+ ". These values will be removed from the domain.");
			out.println("References to these values in any tables will be replaced by '" + util.singleToDoubleQuotes(tzExternalUSPacificDomainDefaultValue)
					+ "'. This is the default TIMEZONE value that correlates to the valid maxvalue 'US/Pacific'.");

			// update usages where US/Pacific-New is used
			// 'and not exists (select 1...' added to avoid including views
			s3 = con.createStatement();
			// Only persistent attributes of real tables are updated, because views have no storage
			// of their own to change.
			rs3 = s3.executeQuery(
					"select objectname,attributename from maxattribute where domainid='TIMEZONE' and persistent=1 and not exists (select 1 from maxview where viewname=objectname)");

			String updateSQL = "";
			while (rs3.next())
			{
				table = rs3.getString("objectname").toLowerCase();
				column = rs3.getString("attributename").toLowerCase();

				// update tables where invalid domain maxValue was used with valid TIMEZONE domain default value for 'US/Pacific'
				updateSQL = "update " + table + " set " + column + "='" + util.singleToDoubleQuotes(tzExternalUSPacificDomainDefaultValue) + "' where " + column
						+ " in (" + tzExternalDomainValues + ")";
				updates.add(updateSQL);
			}

			if (updates.isEmpty()) // domain TIMEZONE never used on Maximo tables
			{
				out.println("Domain TIMEZONE is not used by any Maximo tables - no references needed to be updated.");
			}
			
			// References are rewritten before the domain rows are deleted, so no table is ever
			// left pointing at a value that no longer exists in the domain.
			executeSql(updates);
			
			// remove all TIMEZONE values with maxvalue='US/Pacific-New'
			executeSql("delete from synonymdomain where domainid='TIMEZONE' and maxvalue='US/Pacific-New'");
			out.println("The following TIMEZONE domain values that correlate to the invalid maxvalue 'US/Pacific-New' have been removed from the domain:"
					+ tzExternalDomainValues + ".");
		}
		catch (Exception ex)
		{
			// Any failure is printed and passed on, so the caller does not treat the step as
			// successful when updates or the delete did not run.
			out.println(ex);
			throw ex;
		}
		finally
		{
			if (s1 != null)
			{
				s1.close();
			}
			if (s2 != null)
			{
				s2.close();
			}
			if (s3 != null)
			{
				s3.close();
			}
		}
	}
}
