/*
 * Adds a MEMO attribute (ALN, length 50) to the PMSTATUSDUMMY object as an upgrade step, writing
 * matching rows into both maxattribute and maxattributecfg. process() reads the object's highest
 * attributeno and builds insert strings whose ID handling depends on the database type: an
 * explicit counter for SQL Server, Oracle sequence syntax, or "nextval for" syntax otherwise. For
 * SQL Server the counter is also written back to maxsequence. A trailing "commit" is appended and
 * the whole list is handed to executeSql in order. main opens its own JDBC connection from
 * maximo.properties so the step can be run by hand.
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

public class V7110_575 extends AutoUpgradeTemplate implements UpgConstants {

	// Special constructor is used in AutoUpgrade Process
	public V7110_575(Connection con) throws Exception {
		super(con);
	}

	// Special constructor is used in Manual Upgrade Process
	public V7110_575(Connection con, PrintStream ps) throws Exception {
		super(con, ps);
	}

	// Generic constructor use when parameter(s) must be passed to the expert task
	public V7110_575(Connection con, HashMap params, PrintStream ps) throws Exception {
		super(con, params, ps);
	}

	public void init() throws Exception {
		//needs to be name of class
		scriptFileName = "V7110_575";
	}

	/**
	 * Collects every SQL statement into one list instead of executing each as it is built, so the
	 * inserts, sequence updates and commit run as one ordered batch at the end.
	 */
	protected void process() throws Exception {
		ArrayList list = new ArrayList();
		Statement st = null;

		st = con.createStatement();

		try
		{
			int maxID = 0;

			int maxAttrID=0;
			// SQL Server has no sequence call in the insert text, so the next ID is derived from
			// the current maximum. If the query fails, the counter falls back to 0 and the first
			// inserted ID becomes 1.
			if(dbIn==dbMSS)
			{
			       //need good maxid, so find max in attribute
			       Statement st2 = null;
			       st2=con.createStatement();
			       try
			       {
			    	   ResultSet rs2 = st2.executeQuery("select max(maxattributeid) from maxattribute");
			    	   if(rs2.next())
			    		   maxAttrID = rs2.getInt(1);
			       }
			       catch (Exception e)
			       {
			    	   maxAttrID = 0;
			       }
			       finally
			       {
				      if (st2!=null) st2.close();
			       }
			}


			//with new versions, need to have a matching attributeno in maxattributecfg
			String sql = "select max(attributeno) from maxattribute where objectname = 'PMSTATUSDUMMY'";
			ResultSet rs2 = st.executeQuery(sql);

			int pmStatusDummyMaxAttributeNo = 0;
			int maxAttributeNo=0;
			// An aggregate max() returns exactly one row, so this loop body runs once. If the
			// object has no attributes yet, max is SQL NULL, getInt returns 0, and the new
			// attributeno is 1; with a max of 7 it becomes 8.
			while(rs2.next())
			{
				pmStatusDummyMaxAttributeNo = rs2.getInt(1);
				pmStatusDummyMaxAttributeNo++;

				maxAttributeNo++;
				// On SQL Server both inserts reuse the same maxattributeid. For example, a table
				// max of 1200 gives 1201 in each row.
				if(dbIn==dbMSS)
				{
					//add seq generation
					maxAttrID++;
					list.add("insert into maxattribute (objectname, attributename, entityname," +
						"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
						" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
						"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
						"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
						"mlsupported,mlinuse,localizable,restricted,maxattributeid) " +
						"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,'0'," +
						"'0',NULL,NULL,'0','0', 'Memo',NULL,'Memo',NULL,'0','0',NULL," +
						"NULL, '0','0','0','NONE','0','0','0','0',"+maxAttrID+")");

					// The cfg row carries one extra column, changed, set to 'N'; the other values
					// mirror the maxattribute insert so the two tables stay aligned on
					// attributeno.
					list.add("insert into maxattributecfg (objectname, attributename, entityname," +
						"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
						" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
						"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
						"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
						"mlsupported,mlinuse,changed,localizable,restricted,maxattributeid) " +
						"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,'0'," +
						"'0',NULL,NULL,'0','0', 'Memo',NULL,'Memo',NULL,'0','0',NULL," +
						"NULL, '0','0','0','NONE','0','0','N','0','0',"+maxAttrID+")");
				}
				else if(dbIn==dbOra)
				{
					// Oracle fills maxattributeid from two separate sequences, so the maxattribute
					// and maxattributecfg rows may receive different IDs.
					list.add("insert into maxattribute (objectname, attributename, entityname," +
							"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
							" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
							"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
							"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
							"mlsupported,mlinuse,localizable,restricted,maxattributeid) " +
							"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,'0'," +
							"'0',NULL,NULL,'0','0', 'Memo',NULL,'Memo',NULL,'0','0',NULL," +
							"NULL, '0','0','0','NONE','0','0','0','0',maxattributeseq.nextval)");


						list.add("insert into maxattributecfg (objectname, attributename, entityname," +
							"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
							" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
							"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
							"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
							"mlsupported,mlinuse,changed,localizable,restricted,maxattributeid) " +
							"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,'0'," +
							"'0',NULL,NULL,'0','0', 'Memo',NULL,'Memo',NULL,'0','0',NULL," +
							"NULL, '0','0','0','NONE','0','0','N','0','0',maxattributecfgseq.nextval)");
				}
				else
				{
					// This branch writes flags as unquoted numbers rather than the quoted '0'
					// strings used by the other two branches.
					list.add("insert into maxattribute (objectname, attributename, entityname," +
						"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
						" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
						"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
						"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
						"mlsupported,mlinuse,localizable,restricted,maxattributeid) " +
						"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,0," +
						"0,NULL,NULL,0,0, 'Memo',NULL,'Memo',NULL,0,0,NULL," +
						"NULL, 0,0,0,'NONE',0,0,0,0,nextval for maxattributeseq)");


						list.add("insert into maxattributecfg (objectname, attributename, entityname," +
							"columnname, alias, autokeyname,attributeno,maxtype,length,scale,required," +
							" isldowner,sameasobject, sameasattribute,mustbe,ispositive,remarks," +
							"defaultvalue,title, primarykeycolseq,persistent,userdefined, domainid, " +
							"classname, canautonum, eauditenabled,esigenabled,searchtype, " +
							"mlsupported,mlinuse,changed,localizable,restricted,maxattributeid) " +
							"Values ( 'PMSTATUSDUMMY','MEMO',NULL,NULL,'MEMO',NULL," + pmStatusDummyMaxAttributeNo + ",'ALN',50,0,0," +
							"0,NULL,NULL,0,0, 'Memo',NULL,'Memo',NULL,0,0,NULL," +
							"NULL, 0,0,0,'NONE',0,0,'N',0,0,nextval for maxattributecfgseq)");
				}
			}


			// Moves maxreserved one past the last ID used, so that value is reserved. After
			// inserting ID 1201, both sequence rows get maxreserved = 1202.
			if(dbIn == dbMSS)
			{
				//register the sequence
		       	maxAttrID++;
		       	list.add("update maxsequence set maxreserved = "+maxAttrID+" where sequencename = 'MAXATTRIBUTESEQ'");
		       	list.add("update maxsequence set maxreserved = "+maxAttrID+" where sequencename = 'MAXATTRIBUTECFGSEQ'");
			}
			list.add("commit");

			executeSql(list);
		}
		catch (Exception ex)
		{
			// Rethrows unchanged; the enclosing try exists so that the finally block closes the
			// statement, which per JDBC also closes the result set opened on it.
			throw ex;
		}
		finally
		{
		   if (st!=null) st.close();
		}
	}

	public static void main(String[] argv)
	{
	   		// Each argument is split into a two-character key such as "-t" and the remainder as
	   		// its value. An argument shorter than two characters throws, which is caught below and
	   		// only printed.
	   		HashMap params = new HashMap();    /*Options Hashmap*/
	   		try
	   		{
		        for (int i=0; i<argv.length; i++)
		        {
		           	String paramName = argv[i].substring(0,2);
			       	String paramValue = argv[i].substring(2);
			       	if ( paramValue == null || paramValue.length() <=0 )
			       {
			       		paramValue = "" ;
			       }
			       params.put(paramName,paramValue);
		        }
		        // Ensures the "-t" key is always present, defaulting to an empty string.
		        if ( !params.containsKey("-t") ) params.put("-t" , "") ;
		        // The path is relative to the working directory, going two levels up into
		        // applications/maximo/properties, so the run fails if it is started from
		        // elsewhere.
		        InputStream in = new FileInputStream(".."+File.separator+".."+File.separator+"applications"+ File.separator+ "maximo"+File.separator+"properties"+File.separator+"maximo.properties");
		        Properties properties = MXProperties.loadProperties(in, false);
		        String url = properties.getProperty("mxe.db.url","");
		        String user = properties.getProperty("mxe.db.user","maximo");
		        String password = properties.getProperty("mxe.db.password","maximo");

		        // The driver class comes from the properties and is instantiated reflectively,
		        // then registered before getConnection so DriverManager can resolve the URL.
		        Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver","sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		        DriverManager.registerDriver(driver);
		   	    Connection con =  DriverManager.getConnection(url, user, password);
		   	    // Auto-commit is off, so changes persist only through explicit commits such as the
		   	    // "commit" entry that process() queues.
		   	    con.setAutoCommit(false);
		   	    // Passes a null PrintStream; the object is created only for the work its
		   	    // constructor triggers and is not kept.
		   	    new V7110_575(con, params, null);
	   	 		}
	   	 	catch(Exception e)
	   		{
	   	 		e.printStackTrace();
	   		}

	   // Exits with status 0 even when an exception was caught above, so callers cannot tell
	   // failure from the exit code.
	   System.exit(0);
	   }

}
