/*
 * Makes sure every PMWoGenCronTask cron task instance has siteid and instance_pm_sqlwhere rows in
 * crontaskparam. process() lists the instances and checks, for each one, which of the two
 * parameters already exist. It adds a batched insert for each missing one, then executes and
 * commits the batch once at the end.
 */
package psdi.script.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;

import psdi.script.AutoUpgradeTemplate;

public class V7609_25 extends AutoUpgradeTemplate {

	public V7609_25(Connection con, HashMap<String, String> params, PrintStream ps) throws Exception {
		super(con, params, ps);
	}

	@Override
	public void init() throws Exception
	{
		scriptFileName = "V7609_25";
	}



	@Override
	protected void process() throws Exception {
		super.process();

		// get all PMWoGenCronTask instances
		String select = "select instancename from crontaskinstance where crontaskname='PMWoGenCronTask'";
		List<String> instances = SQLUtility.listAllStrings(con, select);

		PreparedStatement ins = null;
		boolean addedToBatch = false;
		try {
			// The id comes from crontaskparamseq and is written into the SQL as a sequence
			// expression. On SQL Server the statement instead has a fourth placeholder, filled for
			// each row with a value fetched from the sequence helper.
			String nextval = util.dbOut != dbDB2 ? "crontaskparamseq.nextval" : "nextval for crontaskparamseq";

			if (dbIn == dbMSS)
				ins = con.prepareStatement("insert into crontaskparam(crontaskname,instancename,parameter,crontaskparamid) values (?,?,?,?)");
			else {
				ins = con.prepareStatement("insert into crontaskparam(crontaskname,instancename,parameter,crontaskparamid) values (?,?,?,"
						+ nextval + ")");
			}
			for (String pmWoGenCronInstance : instances)
			{
				List<String> pmwogenparams =
						SQLUtility.listAllStrings(con,
								"select parameter from crontaskparam where crontaskname = 'PMWoGenCronTask' and instancename='"
								+ pmWoGenCronInstance + "' and parameter in ('siteid','instance_pm_sqlwhere')");
				// Example: an instance that already has siteid gets only an instance_pm_sqlwhere
				// row.
				boolean addSiteParam = !pmwogenparams.contains("siteid");
				boolean addSQLWhereParam = !pmwogenparams.contains("instance_pm_sqlwhere");
				if (addSiteParam)
				{
					ins.setString(1, "PMWoGenCronTask");
					ins.setString(2, pmWoGenCronInstance);
					ins.setString(3, "siteid");
					if (dbIn == dbMSS) {
						nextval = util.getNextSequenceValueForSqlServer("crontaskparamseq");
						ins.setLong(4, new Long(nextval));
					}
					// addBatch keeps the current parameter values, so the same statement can be
					// rebound for the next row.
					ins.addBatch();
					addedToBatch = true;
				}
				if (addSQLWhereParam)
				{
					ins.setString(1, "PMWoGenCronTask");
					ins.setString(2, pmWoGenCronInstance);
					ins.setString(3, "instance_pm_sqlwhere");
					if (dbIn == dbMSS) {
						nextval = util.getNextSequenceValueForSqlServer("crontaskparamseq");
						ins.setLong(4, new Long(nextval));
					}
					ins.addBatch();
					addedToBatch = true;
				}
			}

			// The batch runs only when at least one row was added; otherwise nothing is executed
			// or committed.
			if (addedToBatch)
			{
				ins.executeBatch();
				con.commit();
			}
		}
		finally {
			if (ins != null)
				ins.close();
		}

	}

}
