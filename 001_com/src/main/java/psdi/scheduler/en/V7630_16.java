/*
 * Appends ",RUNEMRG" to the mxe.webclient.showOnToolbar value stored in maxpropvalue. process
 * first reads mxe.webclient.isUpgrade into isUpgrade and then calls insertMaxProp, which reads the
 * current toolbar value and writes it back extended.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7630_16 extends AutoUpgradeTemplate implements
		UpgConstants {
	private boolean isUpgrade = false;
	
	public V7630_16(Connection con) throws Exception {
		super(con);
	}

	public V7630_16(Connection con, PrintStream ps) throws Exception {
		super(con, ps);
	}

	public V7630_16(Connection con, HashMap params, PrintStream ps) throws Exception {
		super(con, params, ps);
	}

	public void init() throws Exception {
		scriptFileName = "V7630_16";
	}
	
	protected void process() throws Exception {
	    String upgval = util.selectString("select propvalue from maxpropvalue where propname='mxe.webclient.isUpgrade'");
		// isUpgrade is true only for a value of exactly "1"; null or any other value gives false.
		isUpgrade = "1".equals(upgval);

	    insertMaxProp() ;
	}
		
	protected void insertMaxProp() throws Exception {
		String processProp = "mxe.webclient.showOnToolbar";
		String propSql = "select propvalue from maxpropvalue where propname = 'mxe.webclient.showOnToolbar'";

		Statement st = null;
		try {
			ResultSet rs = null;
			st = con.createStatement();
			rs = st.executeQuery(propSql);

			// If the property has no row, nothing is written, since this method never inserts one.
			if (rs.next()) {
				// A stored value of "A,B" becomes "A,B,RUNEMRG".
				String newPropvalue = rs.getString(1) + ",RUNEMRG";
				// quotes in the stored value are doubled so the literal stays intact
				executeSql("update maxpropvalue set propvalue='" + newPropvalue.replace("'", "''") + "' where propname='" + processProp + "'");
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (st != null)
				st.close();
		}
	}
	
}
