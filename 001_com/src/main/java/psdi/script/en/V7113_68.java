/*
 * Links selected person-reference attributes to PERSON.PERSONID through sameas, and aligns their
 * maxtype and length with it. These are ASSET.MOVEDBY, ASSETSTATUSDUMMY.CHANGEBY and
 * EAUDITUSERNAME on every audit object. process reads PERSONID's type and length and proceeds only
 * for ALN, UPPER or LOWER, refusing to run while configuration changes are pending. Each attribute
 * is then left alone, linked as is, rejected with a warning, updated directly when non-persistent,
 * or staged in the cfg tables with changed 'A' when persistent. Attributes that are sameas the
 * handled one follow it, and runConfigRestoreAndDrop runs once at the end. main builds the script
 * from properties-file connection settings.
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

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7113_68 extends AutoUpgradeTemplate implements UpgConstants {

	public V7113_68(Connection con) throws Exception {
		super(con);
	}

	public V7113_68(Connection con, PrintStream out) throws Exception {
		super(con, out);
	}

	public V7113_68(Connection con, HashMap params, PrintStream out) throws Exception {
		super(con, params, out);
	}

	
	public void init()  throws Exception {
		scriptFileName = "V7113_68";
	}
    
	
	protected void process() throws Exception {

		// Each pair is {objectname, attributename}, the fixed set of attributes to link to
		// PERSONID.
		String[][] attrs = { { "ASSET", "MOVEDBY" },
				{ "ASSETSTATUSDUMMY", "CHANGEBY" } };
		Statement s = null;
		String personType = null;
		int personLength = 0;
		try {
			s = con
					.createStatement();
			ResultSet rs = s
					.executeQuery("select maxtype, length from maxattributecfg where objectname = 'PERSON' and attributename = 'PERSONID'");
			// With no cfg row for PERSON.PERSONID, personType stays null and the check below skips
			// all work.
			if (rs.next()) {
				personType = rs.getString(1);
				personLength = rs.getInt(2);
			}
		} finally {
			if (s != null)
				s.close();
			// Clearing s after each close means a later createStatement failure leaves the finally
			// with null rather than closing an old statement again.
			s = null;
		}
		if (personType != null && (personType.equals("ALN") || personType.equals("UPPER") || personType.equals("LOWER"))) {

			// Any maxobjectcfg row whose changed flag is not 'N' counts as pending configuration;
			// the exception carries the ConfigPendingPrePatch message text.
			if (util.rowFound("select 1 from maxobjectcfg where changed != 'N'")) {
				String msg = util.selectString("select value from maxmessages where msggroup = 'configure' and msgkey = 'ConfigPendingPrePatch'");
				throw new Exception(msg); // block users from running this script
											// with pending ConfigDB changes
			}

			ArrayList attrList = new ArrayList();
			for (int xx = 0; xx < attrs.length; xx++) {
				String temp[] = attrs[xx];
				attrList.add(temp);
			}

			// add support for EAUDITUSERNAME attribs

			try {
				s = con
						.createStatement();
				// Finds objects whose entity is some table's eaudit table and that have an
				// EAUDITUSERNAME attribute, adding one pair per such object.
				ResultSet rs = s
						.executeQuery("select objectname from maxattributecfg where "
								+ 
								" objectname in (select objectname from maxobject where entityname in " + 
								" (select eaudittbname from maxtable where eaudittbname is not null)) "
								+ " and attributename = 'EAUDITUSERNAME'" );
					while (rs.next()) {
						String auditTable = rs.getString(1);
						String temp[] = { auditTable, "EAUDITUSERNAME" };
						attrList.add(temp);
					}
			} finally {
				if (s != null)
					s.close();
				s = null;
			}

			for (int xx = 0; xx < attrList.size(); xx++) {
				String temp[] = (String[]) attrList.get(xx);
				String objName = temp[0];
				String attrName = temp[1];
				// Collects the updates for this attribute's children; they run only after the
				// child result set's statement is closed.
				ArrayList sqlList = new ArrayList();
				// Attributes missing from maxattribute are skipped entirely.
				if (util.rowFound("select 1 from maxattribute where objectname = '" + objName
						+ "' and attributename = '" + attrName + "'")) {

					String attrType = null;
					int attrLength = 0;
					boolean attrPersist = false;
					String attrSameasObj = null;
					String attrSameasAttr = null;
					try {
						s = con
								.createStatement();
						ResultSet rs = s
								.executeQuery("select maxtype, length, persistent, sameasobject, sameasattribute "
										+
										" from maxattributecfg where objectname = '" + objName
										+ "' and attributename = '" + attrName + "'");
						if (rs.next()) {
							attrType = rs.getString(1);
							attrLength = rs.getInt(2);
							// Only a stored 1 counts as persistent; any other value is treated as
							// non-persistent.
							attrPersist = (rs.getInt(3) == 1 ? true : false);
							attrSameasObj = rs.getString(4);
							attrSameasAttr = rs.getString(5);
						}
					} finally {
						if (s != null)
							s.close();
						s = null;
					}

					// Skips attributes already sameas PERSON.PERSONID with matching type and
					// length, so repeat runs change nothing.
					if (attrType != null
							&& // null if the attribute has no maxattributecfg row
							(attrSameasObj == null || !attrSameasObj.equals("PERSON")
									|| attrSameasAttr == null || !attrSameasAttr.equals("PERSONID")
									|| !attrType.equals(personType) || attrLength != personLength)) {

						// if already the same maxtype and length, just set
						// sameas
						if (attrType.equals(personType) && attrLength == personLength) {
							// Type and length already match, so only the sameas links change, in
							// both tables; attributes that pointed sameas at this one are
							// repointed straight at PERSON.PERSONID.
							out.println("*** Setting " + objName + "." + attrName
									+ " sameas PERSON.PERSONID -- maxtype and length already OK.");
							executeSql("update maxattribute set sameasobject = 'PERSON', sameasattribute = 'PERSONID' "
									+
									" where objectname = '" + objName
									+ "' and attributename = '" + attrName + "'");
							executeSql("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID' "
									+
									" where objectname = '" + objName
									+ "' and attributename = '" + attrName + "'");
							executeSql("update maxattribute set sameasobject = 'PERSON', sameasattribute = 'PERSONID' "
									+
									" where sameasobject is not null and sameasobject = '"
									+ objName + "' and sameasattribute = '" + attrName + "'");
							executeSql("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID' "
									+
									" where sameasobject is not null and sameasobject = '"
									+ objName + "' and sameasattribute = '" + attrName + "'");
						} else if (!attrType.equals(personType)
								&&
								!((personType.equals("UPPER") || personType
										.equals("LOWER") || personType.equals("ALN")) && (attrType
										.equals("UPPER")
										|| attrType.equals("LOWER") || attrType
										.equals("ALN")))) {
							// personType is always ALN, UPPER or LOWER here, so this fires only
							// when attrType is outside that family: an INTEGER attribute warns,
							// while UPPER against ALN falls through to the length check.
							out.println("*** Warning: Cannot set "
									+ objName
									+ "."
									+ attrName
									+ " sameas PERSON.PERSONID because their maxtypes are different.");
						} else {
							// Shortening is refused: a 40-long attribute against a 30-long
							// PERSONID only warns, while an equal or shorter one is widened to
							// PERSONID's length.
							if (attrLength > personLength) { // if longer than
																// PERSONID, no
																// go
								out.println("*** Warning: Cannot set "
										+ objName
										+ "."
										+ attrName
										+ " sameas PERSON.PERSONID because the attribute is longer than PERSONID.");
							} else {
								// A non-persistent attribute has no column to alter, so both
								// maxattribute and maxattributecfg take the new type and length
								// directly.
								if (!attrPersist) {
									out.println("*** Setting non-persistent attribute " + objName
											+ "." + attrName + " sameas PERSON.PERSONID");
									executeSql("update maxattribute set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
											+
											personType
											+ "', length = "
											+ personLength
											+ " where objectname = '"
											+ objName
											+ "' and attributename = '" + attrName + "'");
									executeSql("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
											+
											personType
											+ "', length = "
											+ personLength
											+ " where objectname = '"
											+ objName
											+ "' and attributename = '" + attrName + "'");
								} else {
									// A persistent attribute changes only in the cfg tables, and
									// both the attribute and its object are flagged changed 'A'
									// for the configuration step.
									out.println("*** Updating Cfg tables for " + objName + "."
											+ attrName + " in preparation for ConfigDB (sameas PERSON.PERSONID)");
									executeSql("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
											+
											personType
											+ "', length = "
											+ personLength
											+ ", changed = 'A' "
											+
											" where objectname = '" + objName + "' and attributename = '" + attrName + "'"); 
									executeSql("update maxobjectcfg set changed = 'A' where objectname = '"
											+ objName + "'");
								}

								// automatically set-off all children of this
								// attribute (all pointing TO it)

								try {
									s = con
											.createStatement();
									// Children are attributes whose sameas names this one; each is
									// handled by its own persistent flag, just like the parent,
									// but without the type or length checks.
									ResultSet rs = s
											.executeQuery("select objectname, attributename, persistent "
													+
													" from maxattributecfg where sameasobject = '"
													+ objName + "' and sameasattribute = '"
													+ attrName + "'");
									boolean childPersist = false;
									String childObjName = null;
									String childAttrName = null;
									while (rs.next()) {
										childObjName = rs.getString(1);
										childAttrName = rs.getString(2);
										childPersist = (rs.getInt(3) == 1 ? true : false);
										if (!childPersist) {
											out.println("*** Setting non-persistent attribute "
													+ childObjName + "." + childAttrName
													+ " sameas PERSON.PERSONID");
											sqlList.add("update maxattribute set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
													+
													personType
													+ "', length = "
													+ personLength
													+ " where objectname = '"
													+ childObjName
													+ "' and attributename = '"
													+ childAttrName + "'");
											sqlList.add("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
													+
													personType
													+ "', length = "
													+ personLength
													+ " where objectname = '"
													+ childObjName
													+ "' and attributename = '"
													+ childAttrName + "'");
										} else {
											out.println("*** Updating Cfg tables for "
													+ childObjName + "." + childAttrName
													+ " in preparation for ConfigDB (sameas PERSON.PERSONID)");
											sqlList.add("update maxattributecfg set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '"
													+
													personType
													+ "', length = "
													+ personLength
													+ ", changed = 'A' " +
													" where objectname = '" + childObjName + "' and attributename = '" + childAttrName + "'");
											sqlList.add("update maxobjectcfg set changed = 'A' where objectname = '"
													+ childObjName + "'");
										}
									}
								} finally {
									if (s != null)
										s.close();
									s = null;
								}
								// Child updates and a commit are issued per attribute, so
								// attributes handled before a later failure stay committed.
								executeSql(sqlList);
								executeSql("commit");
							}
						}
					}
				}
			}// next attr

			// Called once, after every attribute is handled, and only when PERSONID is a string
			// type.
			runConfigRestoreAndDrop();

		}
		
	}
	
    
	// standalone entry point: reads the database settings from maximo.properties
	public static void main(String argv[])
	{
		HashMap params = new HashMap();
		try {	    
	    for (int i = 0; i < argv.length; i++) {
	      // Each argument's first two characters are the key and the rest is the value, so "-tabc"
	      // maps "-t" to "abc"; an argument shorter than two characters throws and is printed
	      // below.
	      String paramName = argv[i].substring(0, 2);
	      String paramValue = argv[i].substring(2);
	      if ((paramValue == null) || (paramValue.length() <= 0))
	        paramValue = "";
	      params.put(paramName, paramValue);
	    }
	    // Ensures "-t" is always present, defaulting to an empty value.
	    if (!params.containsKey("-t"))
	      params.put("-t", "");
			
  		  // The path is relative to the working directory, two levels up.
  		  java.io.InputStream in = new java.io.FileInputStream(".." +
  		   java.io.File.separator + ".." + java.io.File.separator +
  		  "applications" + java.io.File.separator + "maximo" + java.io.File.separator + 
  		  "properties"   + java.io.File.separator + "maximo.properties");
			 
			 Properties properties = MXProperties.loadProperties(in, false);
			 String url = properties.getProperty("mxe.db.url", "");
			 String user = properties.getProperty("mxe.db.user", "maximo");
			 String password = properties.getProperty("mxe.db.password", "maximo");
			 Driver d = (Driver) Class.forName(
					 properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")
					 ).newInstance();
		    DriverManager.registerDriver(d);		     
	      Connection con = DriverManager.getConnection(url, user, password );
	      // With autocommit off, changes persist only through the explicit commit statements the
	      // script issues.
	      con.setAutoCommit(false);
	      // main only constructs the script; it calls no method on the object itself.
	      new V7113_68(con, params, null);
	      
			}
		catch (Exception ex) {
		   ex.printStackTrace();
	    }

		
	    // Exits with status 0 even when an exception was printed.
	    System.exit(0);
		
	}


}
