/*
 * Upgrade step that retires the TIMEZONE synonym-domain entries whose maxvalue is
 * 'US/Pacific-New'. One pass collects the internal values mapped to that maxvalue and looks up the
 * default value for 'US/Pacific'. It then rewrites each persistent, non-view column bound to the
 * TIMEZONE domain from the old values to that default, and finally deletes the old domain rows.
 * The delete comes after the updates, so if an update throws, the domain rows that the columns
 * still refer to are kept.
 */
package psdi.script.en;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.script.AutoUpgradeTemplate;

public class V7500_504 extends AutoUpgradeTemplate
{
	public V7500_504(Connection con) throws Exception
	{
		super(con);
	}

	public V7500_504(Connection con, java.io.PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7500_504(Connection con, HashMap<String, String> params, java.io.PrintStream out)
			throws Exception
	{
		super(con, params, out);
	}

	protected void init() throws Exception
	{
		// The script name is taken from the runtime class, so it always equals the class name.
		this.scriptFileName = this.getClass().getSimpleName();
	}

	protected void process() throws Exception
	{
		updateUSPacificTZ();
	}

	/**
	 * Replace references to the TIMEZONE domain values mapped to the invalid
	 * maxvalue 'US/Pacific-New' with the default 'US/Pacific' value and remove
	 * those values from the domain.
	 */
	private void updateUSPacificTZ() throws Exception
	{
		ArrayList<String> updates = new ArrayList<String>();
		String table = "";
		String column = "";
		String tzExternalDomainValues = "";
		// This fallback is used when the default lookup below returns no row; when that lookup
		// returns several rows, the last one read wins.
		String tzExternalUSPacificDomainDefaultValue = "US/Pacific";
		Statement s1 = null;
		Statement s2 = null;
		Statement s3 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;

		try {
			out.println(
					"Script will check for invalid TIMEZONE domain entries having a maxvalue of 'US/Pacific-New'. If any exist these domain entries will be "
							+ "removed and references to these values in any tables will be replaced by the default TIMEZONE domain value that correlates to " + "the valid maxvalue 'US/Pacific'.");

			// domain values mapped to the invalid maxvalue
			int count = 0;
			s1 = con.createStatement();
			rs1 = s1.executeQuery("select value from synonymdomain where " + "domainid='TIMEZONE' and maxvalue='US/Pacific-New'");
			// Builds the quoted, comma-separated IN list, with each value first passed through
			// util.singleToDoubleQuotes. For rows A and B the loop yields 'A','B', because the
			// comma is added only once count is above zero.
			while (rs1.next()) {
				String tzDomainVal = util.singleToDoubleQuotes(rs1.getString(1));
				if (count > 0) {
					tzExternalDomainValues = tzExternalDomainValues + ",";
				}
				tzExternalDomainValues = tzExternalDomainValues + "'" + tzDomainVal + "'";
				count++;
			}
			if (count < 1) {
				// no invalid domain values found
				out.println(
						"Invalid TIMEZONE domain maxvalue 'US/Pacific-New' not found. No further action will be performed by this script.");
				return;
			}
			/* get default value for 'US/Pacific' in the domain */
			s2 = con.createStatement();
			rs2 = s2.executeQuery("select value,orgid,siteid from synonymdomain where "
					+ "domainid='TIMEZONE' and maxvalue='US/Pacific' and defaults=1 and orgid is null and siteid is null");
			while (rs2.next()) {
				tzExternalUSPacificDomainDefaultValue = rs2.getString(1);
			}
			out.println("The following TIMEZONE domain values correlate to the invalid " + "maxvalue 'US/Pacific-New': " + tzExternalDomainValues
					+ ". These values will be removed from the domain.");
			out.println(
					"References to these values in any tables will be replaced by" + " '" + util.singleToDoubleQuotes(tzExternalUSPacificDomainDefaultValue)
							+ "'. This is the default TIMEZONE value that correlates to the valid maxvalue " + "'US/Pacific'.");
			s3 = con.createStatement();
			// Only persistent attributes of objects that are not listed in maxview are picked, so
			// each generated update targets a stored table column.
			rs3 = s3.executeQuery("select objectname,attributename from " + "maxattribute where domainid='TIMEZONE' and persistent=1 and not exists "
					+ "(select 1 from maxview where viewname=objectname)");
			String updateSQL = "";
			while (rs3.next()) {
				table = rs3.getString("objectname").toLowerCase();
				column = rs3.getString("attributename").toLowerCase();
				// One update is built per column, with names lowercased. For example, table asset
				// and column tz give: update asset set tz='US/Pacific' where tz in ('A','B').
				updateSQL = "update " + table + " set " + column + "='" + util.singleToDoubleQuotes(tzExternalUSPacificDomainDefaultValue) + "' " + "where "
						+ column + " in (" + tzExternalDomainValues + ")";
				updates.add(updateSQL);
			}
			if (updates.isEmpty()) {
				out.println("Domain TIMEZONE is not used by any Maximo tables - no references needed to be updated.");
			}
			// All updates run before the domain rows are deleted. executeSql is called even when
			// the list is empty.
			executeSql(updates);
			executeSql("delete from synonymdomain where domainid='TIMEZONE' and maxvalue='US/Pacific-New'");
			out.println("The following TIMEZONE domain values that correlate to the invalid maxvalue 'US/Pacific-New'"
					+ " have been removed from the domain:" + tzExternalDomainValues + ".");
		} catch (Exception ex) {
			// Failures are printed and passed on, so the upgrade does not carry on after a partial run.
			out.println(ex);
			throw ex;
		} finally {
			// Statements are closed whether the method ends normally, through the early return, or
			// by an exception.
			if (s1 != null) {
				s1.close();
			}
			if (s2 != null) {
				s2.close();
			}
			if (s3 != null) {
				s3.close();
			}
		}
	}


}
