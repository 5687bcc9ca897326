/*
 * Ensures that the all-users group has applicationauth rows for the licensed options of cloned
 * apps. These are apps with an originalapp whose options have a LICENSEKEY sigoptflag of LINEAR. A
 * missing row is inserted with the original app's conditionnum when it has one, and an existing
 * row only gets that conditionnum when its own is empty. Statements are gathered, rewritten for
 * SQL Server or DB2, and executed together after the scan. process only calls doAppAuthFix, and
 * main builds the script from properties-file connection settings.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7114_102 extends AutoUpgradeTemplate implements UpgConstants {

	public V7114_102(Connection con) throws Exception {
		super(con);
	}

	public V7114_102(Connection con, PrintStream out) throws Exception {
		super(con, out);
	}

	public V7114_102(Connection con, HashMap<String, String> params, PrintStream out) throws Exception {
		super(con, params, out);
	}

	protected void init() throws Exception {
		scriptFileName = "V7114_102";

	}

	protected void process() throws Exception {

		doAppAuthFix();
	}

	/*
	 * For the all-users group, creates or updates the applicationauth rows of
	 * cloned apps' licensed options, taking the conditionnum from the original app
	 */
	protected void doAppAuthFix() throws Exception {
    ArrayList<String> list = new ArrayList<String>();
		Statement stmtSigOptFlag = null;
		// A second statement is needed because executing a query on a JDBC statement closes its
		// current result set, and rsSigOptFlag must stay open while the lookups run.
		Statement stmtOther = null;

		try {
			stmtSigOptFlag = con.createStatement();
			String sigOptFlagSQL = "select app,optionname from sigoptflag "
					+
					"where flagname='LICENSEKEY' and value='LINEAR' "
					+
					"and exists (select 1 from maxapps where maxapps.originalapp is not null and maxapps.app=sigoptflag.app)";

			ResultSet rsSigOptFlag = stmtSigOptFlag.executeQuery(sigOptFlagSQL);
			String app = null;

			ResultSet rsOriginalApp = null;
			ResultSet rsAppAuthConditionCheckSQL = null;
			ResultSet rsAllUsersGroup = null;
			ResultSet rsAppAuthCheckSQL = null;
			String allUsersGroup = null;

			stmtOther = con.createStatement();

			while (rsSigOptFlag.next()) {
				// Looked up on the first row and kept; while no maxvars row is found, it is
				// retried on each later row.
				if (allUsersGroup == null) {
					String allUserGroupSQL = "select varvalue from maxvars where "
							+ "varname = 'ALLUSERGROUP' and orgid is null and siteid is null";
					rsAllUsersGroup = stmtOther.executeQuery(allUserGroupSQL);
					if (rsAllUsersGroup.next()) {
						allUsersGroup = rsAllUsersGroup.getString(1);
					}
				}

				String optionname = null;
				String originalApp = null;
				String conditionnum = null;

				app = rsSigOptFlag.getString(1);
				optionname = rsSigOptFlag.getString(2);

				String cloneConditionnum = null;
				boolean appAuthExists = false;
				String checkForAppAuthSQL = "select conditionnum from applicationauth "
						+
						"where app='" + app + "' and optionname='" + optionname + "'"
						+ " and groupname='" + allUsersGroup + "'";
				// A found row marks the clone as already authorized and gives its current
				// conditionnum.
				rsAppAuthCheckSQL = stmtOther.executeQuery(checkForAppAuthSQL);
				if (rsAppAuthCheckSQL.next()) {
					appAuthExists = true;
					cloneConditionnum = rsAppAuthCheckSQL.getString(1);
				}

				String originalAppSQL = "select originalapp from maxapps where app='" + app
						+ "'";
				rsOriginalApp = stmtOther.executeQuery(originalAppSQL);
				if (rsOriginalApp.next()) {
					originalApp = rsOriginalApp.getString(1);

					// Only original-app rows with a non-null conditionnum are read.
					String checkForAppAuthConditionSQL = "select conditionnum from applicationauth "
							+
							"where app='" + originalApp + "' and optionname='" + optionname
							+ "'"
							+
							" and groupname='" + allUsersGroup + "' and conditionnum is not null";
					rsAppAuthConditionCheckSQL = stmtOther
							.executeQuery(checkForAppAuthConditionSQL);
					if (rsAppAuthConditionCheckSQL.next()) {
						conditionnum = rsAppAuthConditionCheckSQL.getString(1);
					}
				}

				// Nulls become empty strings so the length and equality checks below can treat
				// absent and empty alike.
				if (conditionnum == null) {
					conditionnum = "";
				}
				if (cloneConditionnum == null) {
					cloneConditionnum = "";
				}
				String sqlToExecute = "";

				// existing records for this app and options on
				// applicationauth
				if (appAuthExists) {
					// only fill in the original app's conditionnum when the
					// existing record has none
					if (!conditionnum.equalsIgnoreCase(cloneConditionnum)
							&& conditionnum.length() > 0 && cloneConditionnum.length() == 0) {
						// Example: original "C1" with clone "" updates the clone to "C1"; a clone
						// that already has "C2", or an original with "", leaves the row untouched.
						sqlToExecute = "update applicationauth set conditionnum='"
								+ conditionnum + "' where app='" + app + "' and optionname='"
								+ optionname + "'" + " and groupname='" + allUsersGroup + "'";
					} else {
						// Skips adding any statement for this option.
						continue; // leave it alone
					}
				} else {
					// Without an original conditionnum the row is inserted with no conditionnum;
					// the id comes from applicationauthseq.
					sqlToExecute = "insert into applicationauth (groupname, app, optionname, applicationauthid) "
							+
							" values ('" + allUsersGroup + "', '" + app + "', '"
							+ optionname + "', applicationauthseq.nextval)";

					// if there is a record on applicationauth for the
					// original app with a conditionnum, create the new record
					// with the same conditionnum
					if (conditionnum.length() > 0) {
						sqlToExecute = "insert into applicationauth (groupname, app, optionname, conditionnum, applicationauthid) "
								+
								" values ('" + allUsersGroup + "', '" + app + "', '"
								+ optionname + "', '" + conditionnum
								+ "', applicationauthseq.nextval)";
					}
				}

				// The statements are written in one SQL form and rewritten here for SQL Server or
				// DB2, before being queued.
				if (util.dbIn == dbMSS) { // SQL Server
					sqlToExecute = CommonShell.reformatForSqlsvr(con, sqlToExecute);
				} else if (util.dbIn == dbDB2) { // DB2
					sqlToExecute = CommonShell.reformatForDB2(con, sqlToExecute);
				}
        list.add(sqlToExecute);
			}

			// Runs all collected statements only after the whole scan, so none run while the
			// scanning result set is open.
			executeSql(list);

		} catch (Exception ex) {
			// Exceptions propagate unchanged; the finally still closes both statements.
			throw ex;
		} finally {
			if (stmtSigOptFlag != null) {
				stmtSigOptFlag.close();
			}

			if (stmtOther != null) {
				stmtOther.close();
			}
		}
	}

	// standalone entry point: reads the database settings from maximo.properties
	public static void main(String argv[]) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// As in the other scripts, the first two characters of each argument are its key and
			// the rest is its value.
			for (int i = 0; i < argv.length; i++) {
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if ((paramValue == null) || (paramValue.length() <= 0))
					paramValue = "";
				params.put(paramName, paramValue);
			}
			if (!params.containsKey("-t")) {
				params.put("-t", "");
			}

			java.io.InputStream in = new java.io.FileInputStream(".." +
					java.io.File.separator + ".." + java.io.File.separator +
					"applications" + java.io.File.separator + "maximo" +
					java.io.File.separator +
					"properties" + java.io.File.separator + "maximo.properties");
			Properties properties = MXProperties.loadProperties(in, false);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");
			Driver d = (Driver) Class.forName(
					properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver"))
					.newInstance();
			DriverManager.registerDriver(d);
			Connection con = DriverManager.getConnection(url, user, password);
			// Autocommit is off, so changes persist only if the script commits them.
			con.setAutoCommit(false);
			new V7114_102(con, params, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Exits with status 0 even after a printed exception.
		System.exit(0);

	}

}
