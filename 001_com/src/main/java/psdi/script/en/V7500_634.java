/*
 * Upgrade step that gives the CI2WO and CI2TCKT domains, when they are of type CROSSOVER, a
 * crossoverdomain row copying DESCRIPTION to DESCRIPTION. process opens one query over maxdomain
 * and one existence query per domain up front. It then walks the maxdomain rows and inserts a
 * mapping only where the matching existence query found nothing. main is a standalone entry point
 * that builds a JDBC connection from a properties file and constructs the script with it.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7500_634 extends AutoUpgradeTemplate implements UpgConstants {

	public V7500_634(Connection con) throws Exception {
		super(con);
	}

	 public V7500_634(Connection con ,java.io.PrintStream out) throws Exception{
		 	super(con ,out) ;
	 }
	 public V7500_634(Connection con ,HashMap<String,String> params,java.io.PrintStream out) throws Exception{
		 	super(con ,params,out) ;
	 }

	protected void init() throws Exception {
		scriptFileName ="V7500_634";

	}

	protected void process() throws Exception {
		// Adds the DESCRIPTION crossover entries for the CI2WO and CI2TCKT crossover domains if missing

		Statement s = con.createStatement() ;
		// Three statements are needed because all three result sets stay open and are read
		// together inside the loop.
		Statement s2 = con.createStatement() ;
		Statement s3 = con.createStatement() ;

		try {
			ResultSet maxdomainSet = s.executeQuery("select domainid, domaintype from maxdomain where domainid in ('CI2WO','CI2TCKT')");
			ResultSet crossoverCI2WO = s2.executeQuery("select 1 from crossoverdomain where domainid='CI2WO'");
			ResultSet crossoverCI2TCKT = s3.executeQuery("select 1 from crossoverdomain where domainid='CI2TCKT'");

			while(maxdomainSet.next()){
				String domaintype = "";
				String domainid = "";

				domainid = maxdomainSet.getString(1);
				domaintype = maxdomainSet.getString(2);

				if(domaintype.equalsIgnoreCase("CROSSOVER")){

					// Because && short-circuits, the CI2WO existence cursor advances only when the
					// current row is that domain. A row found there means the mapping is already
					// present, so nothing is inserted.
					if(domainid.equalsIgnoreCase("CI2WO") && !crossoverCI2WO.next()){
						String nextval = "";
						String sql = "";

						// The new crossoverdomainid comes from crossoverdomainseq, using DB2
						// sequence syntax when dbIn is DB2 and the dotted form otherwise.
						nextval = dbIn == DB2 ? "nextval for crossoverdomainseq" : "crossoverdomainseq.nextval"; 

						sql = "insert into crossoverdomain (domainid, sourcefield, destfield, crossoverdomainid, copyevenifsrcnull, copyonlyifdestnull) "+
								" values ('CI2WO','DESCRIPTION','DESCRIPTION',"+nextval+",0,0)";
						
						if (util.dbOut == SQLSVR) {
							sql = CommonShell.reformatForSqlsvr(con, sql) ;
						}
						executeSql(sql);
						executeSql("commit");
					}

					if(domainid.equalsIgnoreCase("CI2TCKT") && !crossoverCI2TCKT.next()){
						String nextval = "";
						String sql = "";

						nextval = dbIn == DB2 ? "nextval for crossoverdomainseq" : "crossoverdomainseq.nextval"; 

						sql = "insert into crossoverdomain (domainid, sourcefield, destfield, crossoverdomainid, copyevenifsrcnull, copyonlyifdestnull) "+
								" values ('CI2TCKT','DESCRIPTION','DESCRIPTION',"+nextval+",0,0)";
						
						if (util.dbOut == SQLSVR) {
							sql = CommonShell.reformatForSqlsvr(con, sql) ;
						}
						executeSql(sql);
						executeSql("commit");
					}

				}
			}
		} 
		finally {
			if (s != null) {
				s.close();
			}

			if (s2 != null) {
				s2.close();
			}

			if (s3 != null) {
				s3.close();
			}
		}

	}
	
	public static void main(String argv[]){
		// parse command line
		HashMap<String,String> params = new HashMap<String,String>();
		try{
			// Each argument splits after its second character, so '-xabc' becomes key '-x' with
			// value 'abc', and a bare '-x' gets an empty value. An argument shorter than two
			// characters throws and ends in the catch below.
			for(int i=0; i<argv.length; i++){
				String paramName = argv[i].substring(0,2);
				String paramValue = argv[i].substring(2);
				if(paramValue==null || paramValue.length()<=0)
					paramValue = "";
				params.put(paramName,paramValue);
			}
			// The -t key is always present in params, and is empty when not supplied.
			if(!params.containsKey("-t")){
				params.put("-t","");
			}

			// The properties path is resolved relative to the working directory.
			InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo"
					+ File.separator + "properties" + File.separator + "maximo.properties");

			java.util.Properties properties = MXProperties.loadProperties(in,false);
			String url = properties.getProperty("mxe.db.url","");
			String user = properties.getProperty("mxe.db.user","maximo");
			String password = properties.getProperty("mxe.db.password","maximo");
			Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver","sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			Connection con = DriverManager.getConnection(url,user,password);
			// Auto-commit is off, so changes persist only through the explicit commits the script
			// issues.
			con.setAutoCommit(false);
			new V7500_634(con,params,null);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Exits with status 0 whether or not setup succeeded.
		System.exit(0);
	}
}
