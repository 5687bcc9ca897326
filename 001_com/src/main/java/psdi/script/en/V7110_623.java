package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXCipher;
import psdi.util.MXCipherX;
import psdi.util.MXProperties;
import psdi.util.MXSystemException;
import psdi.util.MaxType;

/**
 * Upgrade step that re-encrypts CRYPTOX columns when existing data was written with the old cipher
 * defaults, i.e. with no cryptox key or spec stored.
 */
public class V7110_623 extends AutoUpgradeTemplate implements UpgConstants {

	// Special constructor is used in AutoUpgrade Process
	public V7110_623(Connection con) throws Exception {
		super(con);
	}

	// Special constructor is used in Manual Upgrade Process
	public V7110_623(Connection con, PrintStream ps) throws Exception {
		super(con, ps);
	}

	// Generic constructor use when parameter(s) must be passed to the expert task
	public V7110_623(Connection con, HashMap params, PrintStream ps) throws Exception {
		super(con, params, ps);
	}

	public void init() throws Exception {
		scriptFileName = "V7110_623";
	}

	/**
	 * Set by setup() and read by changeCryptoxDefault(); stored cryptox settings are decrypted
	 * into the fields below.
	 */
	boolean usingOldDefaults = true;
	MXCipher securityCipher = null;
	MXCipher oldCipher = null;
	MXCipherX newCipher = null;
	String provider = null;
	String algTestX = null;
	String modeTestX = null;
	String paddingTestX = null;
	String keyTestX = null;
	String specTestX = null;
	String modTestX = null;


	protected void process() throws Exception {
		// Order matters: changeCryptoxDefault acts only when setup leaves usingOldDefaults true.
		setup(); //(result is usingOldDefaults)
		changeCryptoxDefault(); //based on result of usingOldDefaults
	}

	private void setup() throws Exception {
		securityCipher = new MXCipher("SECURITY_KEY_PLACEHOLDER", "SECURITY_SPEC_PLACEHOLDER");
		usingOldDefaults = true;
		boolean didTest = false;

		//find the provider, algorithm, key and spec and create MXCipher
		//using old defaults; (shouldn't matter what's used if we're using new cipher)
		if(util.rowFound("select 1 from maxpropvalue where propname like 'mxe.security.cryptox%' and encryptedvalue is null"))
		{
			//not current
			String securPropNames[] = {"mxe.security.provider","mxe.security.cryptox.algorithm","mxe.security.cryptox.mode","mxe.security.cryptox.padding","mxe.security.cryptox.key","mxe.security.cryptox.spec","mxe.security.cryptox.modulus"};

			for(int xx=0;xx<securPropNames.length;xx++)
			{
				String propName = securPropNames[xx];
				// Settings are read only from the COMMON server entries; a property with no row
				// stays null.
				String propVal = decryptBytes("select encryptedvalue from maxpropvalue where servername = 'COMMON' " +
						" and propname = '"+propName+"' and encryptedvalue is not null");
				if(propVal!=null)
				{
					if(propName.equals("mxe.security.provider"))
					{
						provider = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.algorithm"))
					{
						algTestX = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.mode"))
					{
						modeTestX = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.padding"))
					{
						paddingTestX = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.key"))
					{
						keyTestX = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.spec"))
					{
						specTestX = propVal;
					}
					else if(propName.equals("mxe.security.cryptox.modulus"))
					{
						modTestX = propVal;
					}

				}
			}
			// Both ciphers are built from the same settings; any left null presumably fall back to
			// each class's own defaults, which is what the test below compares.
			oldCipher = new MXCipher(algTestX, modeTestX, paddingTestX,
					keyTestX, specTestX, modTestX, provider);
			oldCipher.setDoStackTrace(false);
			newCipher = new MXCipherX(algTestX, modeTestX, paddingTestX,
					keyTestX, specTestX, modTestX, provider);

			// An explicit key and spec mean defaults were never in use, so no test is needed.
			if(keyTestX!=null&&specTestX!=null)
			{
				//then definitely not defaults, is there changes to make
				usingOldDefaults=false;
			}
			else
			{
				//get a CRYPTOX attribute/table that has data in the table

				Statement s = null;
				Statement s2 = null;
				try
				{
					s = con.createStatement();
					// These tables are left out of the sample test, but changeCryptoxDefault still
					// converts them.
					ResultSet rs = s.executeQuery("select tablename, columnname " +
										" from maxattribute a, maxtable t " +
										" where a.entityname = t.tablename and a.persistent = 1 and a.maxtype = 'CRYPTOX' " +
										" and tablename not in ('PASSWORDHISTORY','DUMMY_TABLE','MAXPROPVALUE')");

	//most of the time it would be either password or mxpropvalue, it would be nice if it was someone else, but not so likely
					while (rs.next())
					{
						String tbName = rs.getString(1).toLowerCase();
						String colName = rs.getString(2).toLowerCase();

						//get a value from this table and column and test against usingOldDefaults
						s2 = con.createStatement();
						ResultSet rs2 = s2.executeQuery("select " + colName + " from " + tbName +
								" where " + colName + " is not null");
						//see if a value exists first, otherwise no test required
						//just get the first one as they should all behave the same, no point in testing all
						if (rs2.next())
						{
							byte encValDB[] = rs2.getBytes(1);
							try
							{
								//decrypt and encrypt new version then compare against value in database
								//if they are equal then we're not using old defaults, if they are not, then we are
								String decValOldDefX = oldCipher.decData(encValDB);
								byte encValTest[] = newCipher.encData(decValOldDefX);
								//instead do byte array comparison using MaxType
								//compare based on each individual byte in byte array
								//MXType objects for comparison
								MaxType dbMT = MaxType.createMaxType(null, null,
										16);
								dbMT.setValue(encValDB);
								MaxType testMT = MaxType.createMaxType(null, null,
										16);
								testMT.setValue(encValTest);

								// Re-encrypting with the new cipher gives the stored bytes back
								// only if the data already uses the new form.
								if (((Object) dbMT).equals(testMT))
								{
									//match so NOT an error using old defaults
									usingOldDefaults = false;
								}
								else
								{
									//they don't match, so we must be using old defaults
									usingOldDefaults = true;
								}
								didTest = true;
							}
							catch (Exception e)
							{
								//could not decrypt with old defaults so assume new
							}
						}
						if (didTest)
						{
							break;
						}
					}

					// With no data to test, nothing needs converting, so the flag is cleared.
					if(!didTest)
					{
						//there's nothing in the database for the CRYPTOX table, changing anything should't matter
						//just set false, errors not likely
						usingOldDefaults = false;
					}
				}
				finally
				{
					if (s!=null) s.close();
					// Only the last s2 is closed; each loop pass creates a new one over the one
					// before.
					if (s2!=null) s2.close();
				}
			}

		}
		else
		{
			//not old version (most likely current)
			usingOldDefaults = false;
		}
	}

	private void changeCryptoxDefault() throws Exception {

		// Runs only after setup has decided the old defaults were in use.
		if(!usingOldDefaults) { return; }
		//if we reach here then we are certainly using old defaults, this fixes it

		Statement s = null;
		Statement s2 = null;
		PreparedStatement s3 = null;

		try
		{
			s = con.createStatement();
			ResultSet rs = s.executeQuery("select tablename, columnname, uniquecolumnname, required " +
									" from maxattribute a, maxtable t " +
									" where a.entityname = t.tablename and a.persistent = 1 and a.maxtype = 'CRYPTOX'");
			while (rs.next())
			{
				String tbName = rs.getString(1).toLowerCase();
				String colName = rs.getString(2).toLowerCase();
				String uniqueName = rs.getString(3);

				//if there's a uniquename, then do an update where not null
				if (uniqueName!=null)
				{
					uniqueName = uniqueName.toLowerCase();
					s2 = con.createStatement();
					String sql2 = "select " + colName + ", " + uniqueName + " from " + tbName +
					" where " + colName + " is not null";
					ResultSet rs2 = s2.executeQuery(sql2);
					//do all values, just in case there is some mismatch of values password seems to have some, but may be failed encryption
					//not sure should those ones be copied across yet or not
					String sql3 = "update " + tbName + " set " + colName + " = ?" +
							" where " + uniqueName + " = ?";
					s3 = con.prepareStatement(sql3);
					while (rs2.next())
					{
						byte oldEncBytes[] = rs2.getBytes(1);
						// The unique column is read as a long, so it must be numeric.
						long idVal = rs2.getLong(2);
						try
						{
							//same as above, decrypt with old and then create new
							byte newEncBytes[] = newCipher.encData(oldCipher.decData(oldEncBytes));
							s3.setBytes(1, newEncBytes);
							s3.setLong(2, idVal);
							out.println(sql3+" "+idVal);
							s3.executeUpdate();
						}
						catch (MXSystemException e)
						{
							//failed to encrypt so do nothing for this entry
						}
					}
					// Commits once per table; tables already done stay committed if a later one
					// fails.
					con.commit();
				}
			}
		}
		finally
		{
			if (s!=null) s.close();
			if (s2!=null) s2.close();
			if (s3!=null) s3.close();
		}

	}

	/**
	 * Runs the query and decrypts the first column of the first row with the security cipher;
	 * returns null if no row is found or the value is null.
	 */
	private String decryptBytes(String sql) throws Exception
	{
		String propVal = null;
		byte byteVal[] = null;
		Statement s = null;
		try
		{
			s = con.createStatement();
			ResultSet rs = s.executeQuery(sql);
			if(rs.next())
			{
				byteVal = rs.getBytes(1);
			}
		}
		finally
		{
			if(s!=null)s.close();
		}
		if(byteVal!=null)
		{
			propVal = securityCipher.decData(byteVal);
		}
		return propVal;
	}

	public static void main(String[] argv)
{
		  HashMap params = new HashMap();    /*Options Hashmap*/
		try
		{
	        for (int i=0; i<argv.length; i++)
	        {
	           // Argument format as in the other scripts: a two-character flag followed directly
	           // by its value.
	           String paramName = argv[i].substring(0,2);
	           String paramValue = argv[i].substring(2);
	               if ( paramValue == null || paramValue.length() <=0 )
	               {
	                paramValue = "" ;
	               }
	               params.put(paramName,paramValue);
	        }
	        if ( !params.containsKey("-t") ) params.put("-t" , "") ;
	        InputStream in = new FileInputStream(".."+File.separator+".."+File.separator+"applications"+ File.separator+ "maximo"+File.separator+"properties"+File.separator+"maximo.properties");
	        Properties properties = MXProperties.loadProperties(in, false);
	        String url = properties.getProperty("mxe.db.url","");
	        String user = properties.getProperty("mxe.db.user","maximo");
	        String password = properties.getProperty("mxe.db.password","maximo");

	        Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver","sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
	        DriverManager.registerDriver(driver);
	        Connection con =  DriverManager.getConnection(url, user, password);
	        // Autocommit is off, so only the explicit commit in changeCryptoxDefault saves
	        // changes.
	        con.setAutoCommit(false);
	        new V7110_623(con, params, null);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
		}

		System.exit(0);
}

}
