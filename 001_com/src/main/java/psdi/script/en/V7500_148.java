/*
 * Records a TAMITBASE_UPG level in maxvars and maxvartype when maxvars holds a TLOAMUPG value. The
 * TLOAM level prefix is looked up in a map built from the lastdbversion entry of a_tamitbase.xml
 * in the product directory. With no exact key, a level is chosen by numeric version range.
 * Building the map also sets tamitBaseLastDBVersion, so getLatestDBVersionMap must run before that
 * field is read. A commit runs whether or not anything was inserted.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.server.VersionXML;

public class V7500_148 extends AutoUpgradeTemplate implements UpgConstants
{
	/**
	 * Version key of the final entry in the lastdbversion list, set by getLatestDBVersionMap and
	 * null before that call.
	 */
	protected String tamitBaseLastDBVersion = null;
	public V7500_148(Connection con) throws Exception
	{
		super(con);
	}

	public V7500_148(Connection con, PrintStream out) throws Exception
	{
		super(con, out);
	}

	public V7500_148(java.sql.Connection con, java.util.HashMap parameters, PrintStream out) throws Exception
	{
		super(con, parameters, out);
	}

	public void init() throws Exception
	{
		scriptFileName = "V7500_148";
	}

	protected void process() throws Exception
	{
		boolean debug = false;

		//get TLOAM_UPG level
		String currentTLOAMLevel = getTLOAMUPGLevel();

		if (currentTLOAMLevel != null && !currentTLOAMLevel.isEmpty())
		{

			//get a_tamitbase.xml
			HashMap tamitbaseVersion = getLatestDBVersionMap();
			if (tamitbaseVersion == null)
			{
				throw new Exception("Can not get latestDBVersion from tamitbase.xml");
			}
			String tamitBaseLevel = (String) tamitbaseVersion.get(currentTLOAMLevel);
			if (tamitBaseLevel == null || tamitBaseLevel.isEmpty())
			{
				// no exact match: choose a level by version range
				int tloamVersion = getVersion(currentTLOAMLevel);
				int tamitLastVersion = getVersion(tamitBaseLastDBVersion);
				if (debug)
				{
					System.out.println("tloamVersion=" + tloamVersion + ": tamitLastVersion=" + tamitLastVersion);
				}

				if ((7500 < tloamVersion) && (tloamVersion < tamitLastVersion))
				{
					throw new Exception("TLOAM_UPG level is invalid to upgrade to 75");
				}

				if ((7220 < tloamVersion) && (tloamVersion < 7500))
				{
					//find V7220 to V7500
					int latestTamitBase722x = 7220;
					if (debug)
						System.out.println("set latestTamitBase722x=" + latestTamitBase722x);
					// If no key lies strictly between 7220 and 7500, latestTamitBase722x stays
					// 7220 and the lookup below uses the key V7220.
					for (Iterator iterator = tamitbaseVersion.keySet().iterator(); iterator.hasNext();)
					{
						String keyVersion = (String) iterator.next();
						int tmpVersion = getVersion(keyVersion);
						if (debug)
							System.out.println("tmpVersion=" + tmpVersion);
						//search for 7220~7500
						if ((7220 < tmpVersion) && (tmpVersion < 7500) && (tmpVersion > latestTamitBase722x))
						{
							latestTamitBase722x = tmpVersion;
							if (debug)
								System.out.println("set latestTamitBase722x=" + latestTamitBase722x);
						}
					}
					//set string V####
					tamitBaseLevel = (String) tamitbaseVersion.get("V" + latestTamitBase722x);
				}
				else
				{
					//upgrade with last tamitbaseVersion
					tamitBaseLevel = (String) tamitbaseVersion.get(tamitBaseLastDBVersion);
				}
			}

			if (debug)
			{
				System.out.println("insert tamitBaseLevel=" + tamitBaseLevel);
			}

			// Add the TAMITBASE_UPG level to maxvars
			String nextval = dbIn == dbDB2 ? "nextval for maxvarsseq" : "maxvarsseq.nextval";
			executeInsertSql("insert into maxvars (varname, varvalue, orgid, siteid, maxvarsid) values ('TAMITBASE_UPG', '" + tamitBaseLevel + "', null, null, " + nextval + ")");
			// Add the TAMITBASE_UPG definition to maxvartype
			nextval = dbIn == dbDB2 ? "nextval for maxvartypeseq" : "maxvartypeseq.nextval";
			executeInsertSql("insert into maxvartype (varname, vartype, defaultvalue, description, maxvartypeid) values ('TAMITBASE_UPG', 'SYSTEM', null, null, " + nextval
					+ ")");
		}
		executeSql("commit");
	}

	private String getTLOAMUPGLevel() throws Exception
	{
		String level = null;

		String Sql1 = "select varvalue from maxvars where varname='TLOAMUPG'";
		Statement st1 = null;
		st1 = con.createStatement();
		try
		{
			ResultSet rs1 = st1.executeQuery(Sql1);
			while (rs1.next())
				level = rs1.getString(1);
		}
		finally
		{
			if (st1 != null)
				st1.close();
		}

		if ((level != null) && (!level.isEmpty()))
		{
			// Keeps the text before the first hyphen, so "V7220-05" becomes "V7220", matching the
			// keys built in getLatestDBVersionMap.
			int index = level.indexOf('-');
			level = level.substring(0, index);
		}

		return level;
	}

	private HashMap getLatestDBVersionMap() throws Exception
	{
		HashMap dbVersionsMap = new HashMap();
		String tamitBaseDBVersions = getTAMITBASELastDBVersion();
		
		boolean debug = false;

		if (debug)
			System.out.println("a_tamitbase.xml tamitBaseDBVersions=" + tamitBaseDBVersions);
		if (tamitBaseDBVersions == null)
			return null;
		// The list is separated by asterisks, and each entry is keyed by its text before the
		// hyphen; for "V7230-01*V7500-02" the map holds V7230 and V7500, and the last key becomes
		// V7500.
		String[] dbVersions = tamitBaseDBVersions.split("[*]"); // found the lastDBVersion in the a_tamitbase.xml
		for (int ii = 0; ii < dbVersions.length; ii++)
		{
			int index = dbVersions[ii].indexOf('-');
			String version = dbVersions[ii].substring(0, index);
			dbVersionsMap.put(version, dbVersions[ii]);
			if (ii == (dbVersions.length - 1))
			{
				tamitBaseLastDBVersion = version;
			}
		}
		return dbVersionsMap;
		
	}

	private String getTAMITBASELastDBVersion() throws Exception
	{
		// read the version information from a_tamitbase.xml
		FileInputStream fis = new FileInputStream(new File(getProductDir() + File.separator + "a_tamitbase.xml"));
		// VersionXML.isOKToGo parses the stream into a map; a null map makes this return null,
		// which getLatestDBVersionMap passes on and process turns into an exception.
		HashMap map = VersionXML.isOKToGo(fis);
		if (map != null)
		{
			return (String) map.get("lastdbversion");
		}
		else
		{
			return null;
		}
	}

	private String getProductDir()
	{

		// first, get the url of maximo.properties
		URL u = getClass().getResource("/maximo.properties");
		String rootDir = null;

		// next, the url is in the format "file:////filepath" or "File://filepath"
		if (u != null)
		{
			rootDir = u.getPath();

			// find the file: or File:
			int ind = rootDir.indexOf("file:");
			if (ind == -1)
			{
				ind = rootDir.indexOf("File:");
			}

			// next strip out the file: or File:
			if (ind != -1)
			{
				rootDir = rootDir.substring(ind + 5);
			}
		}

		// finally, form the path to the product directory

		String productDir = null;

		if (rootDir != null)
		{
			// A resource path such as /opt/app/maximo.properties yields /opt/app/product; if the
			// name is absent or at index 0, the result is null.
			int ind = rootDir.lastIndexOf("maximo.properties");
			if (ind > 0)
			{
				productDir = rootDir.substring(0, ind) + "product";
			}
		}

		return productDir;

	}

	protected void executeInsertSql(String sql) throws Exception
	{
		if (util.dbOut == dbMSS) // SQL Server
		{
			sql = CommonShell.reformatForSqlsvr(con, sql);
		}
		executeSql(sql);
	}

	/**
	 * Drops the leading character and parses the rest, so "V7500" gives 7500; a non-numeric
	 * remainder throws NumberFormatException.
	 */
	protected int getVersion(String scriptlevel)
	{
		String version = scriptlevel.substring(1); // V####
		return Integer.parseInt(version);
	}

}
