package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.log.ScriptApp;
import com.ibm.tivoli.maximo.integrity.Repair;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

import psdi.configure.Util;
import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.Utility;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.statement.Script;

/**
 * A class that finds scripts in the repository and runs them in order.
 *
 */
public class RunScripts implements ScriptApp, ReportCollector
{
	
	private String rootDir;
	private boolean forBuildTest;
	private boolean installMode;
	private PrintStream outPrintStream;
	private ConnectionSource source;
	private HashMap<String, String> params;

	public RunScripts(ConnectionSource source, HashMap<String, String> params,
			String inDir, String rootDir)
	{
		super();
		this.source = source;
		this.rootDir = rootDir;
		forBuildTest = false;
		installMode = false;
		outPrintStream = null;
		this.params = params;
	}

	/**
	 * Sets the forBuildTest flag
	 * @param forBuildTest
	 */
	public void setForBuildTest(boolean forBuildTest)
	{
		this.forBuildTest = forBuildTest;
	}
	
	/**
	 * Set the flag on whether scripts run are for install.
	 * @param installMode
	 */
	public void setInstallMode(boolean installMode)
	{
		this.installMode = installMode;
	}
	
	/**
	 * Sets the print stream that script output is written to
	 * @param outPrintStream
	 */
	public void setOutPrintStream(PrintStream outPrintStream)
	{
		this.outPrintStream = outPrintStream;
	}

	/**
	 * Runs scripts in the indicated directory
	 * @param product
	 * @param runFromNum
	 * @param runToNum
	 * @param fileVersion
	 * @param tempCon
	 * @param varName
	 * @param productDir
	 * @throws Exception
	 */                                                                                                                                                                     
	public void run(String product, int runFromNum, int runToNum, String fileVersion, 
			Connection tempCon, String varName, String productDir) throws Exception
	{
		// The arguments are logged as one array, so a single log entry carries the whole run
		// request.
		Logger logger = Logger.getLogger("product.start");
		logger.info(new Object [] {product, runFromNum, runToNum, fileVersion, varName, productDir});

		DatabaseConnection dc = DatabaseConnectionFactory.getDatabaseConnection(tempCon);
		
		boolean firstScriptRun = true;
		String fileNameBase = fileVersion;
		String fileName = null;
		ScriptExecutionInfo sl = null;
		// Script numbers run from just after runFromNum up to runToNum inclusive. For example,
		// from 3 to 5 runs scripts 4 and 5.
		for (int i=runFromNum+1; i<=runToNum; i++)
		{
			// Numbers 0 to 9 are zero-padded. For fileVersion "V7" this gives "V7_05" for 5 and
			// "V7_12" for 12.
			if (i>=0 && i<=9)
				fileName = fileNameBase + "_0" + i;
							else
				fileName = fileNameBase + "_" + i;
			
			// A missing script is reported by scriptNotFound() rather than by an exception, and is
			// handled in the branches below.
			sl = ScriptExecutionInfo.getScriptExecutionInfo(rootDir, productDir, fileName, dc);
			if (!sl.scriptNotFound())
							{
				String newMaxupgStr = "";
				try{
					// The stored value is re-read before every script, so progress committed by
					// earlier scripts in this loop is seen here.
					String lastMaxupgStr = getMaxvarUpgForUpdate(dc,varName);
					int index = lastMaxupgStr.indexOf(' ');
					// Anything after the first space is dropped. The build number is then the text
					// after the first '-'. For example, "V7-12 extra" gives 12.
					if (index >0) lastMaxupgStr = lastMaxupgStr.substring(0,index);
					int lastMaxupgBldNum = (new Integer(lastMaxupgStr.substring(lastMaxupgStr.indexOf("-")+1))).intValue();
							// If the stored build already equals the target, the run ends here
							// with a commit and nothing more is executed.
							if (lastMaxupgBldNum==runToNum) {
								dc.commit();
								return;
							}
				 
					// A script runs only when the stored build is behind it, except that names
					// starting with "HF" always run.
					if (lastMaxupgBldNum<i || fileName.startsWith("HF")) {
						newMaxupgStr = fileVersion + "-" + i;
						boolean scriptFinished = false;
						try
						{
							sl.setInstallMode(installMode);
							//If it's pretty sure they're all good, just update the last good line
							sl.setUpdateLastGood(true);
							sl.setParams(params);
							// ensure all behaviors occur on the output
							// stream provided by the caller
							sl.executeScript(outPrintStream);
							scriptFinished = true;
						}
						finally
						{
							//Log whether the script completed without exceptions
							logger = Logger.getLogger("script.complete");	
							logger.info(scriptFinished);
							
							// A script may close the connection. In that case a new one is taken
							// from the source, so the later updates and commits still have a live
							// connection. tempCon is reassigned as well, so a rollback in the
							// catch block uses the new connection.
							if (dc.isClosed())
							{
								tempCon = source.getConnection();
								dc = DatabaseConnectionFactory.getDatabaseConnection(tempCon);
							}
						}
						//Delete these vars in the first script run.
						if (firstScriptRun) {
							Utility.updateScriptMaxVar(dc,
									new String[]{
										"delete from maxvars where varname in ('BMXLGSTATEMENT','BMXLGFFLINE') ",
										"delete from maxvartype where varname in ('BMXLGSTATEMENT','BMXLGFFLINE') "
									});
							firstScriptRun = false;
						}
						// The maxvar is updated and committed after each script, so an interrupted
						// run resumes at the next script.
						MaxUpgUtil.updateMaxvarUpg(dc, newMaxupgStr, varName);
						dc.commit();
						logger = Logger.getLogger("scriptapp.comment");
						logger.info("Script: Successful");
					}
					else
					{
						dc.commit();
					}
				}
				catch (Exception e)
				{
					logger = Logger.getLogger("scriptapp.comment");
					logger.info("BEGINUPDATEDBERROR");
					logger.info("Product: " + product);
					System.out.println("Error running script: " + fileName);
					logger = Logger.getLogger("scriptapp.comment");	
					logger.info("Error running script: " + fileName);
					logger.info("UPDATEDBFILE: " + sl.getScriptFileName());
					logger.info("Script: Error");

					// Errors during rollback are ignored so that the original exception is the one
					// handled below.
					try
					{
						if (tempCon != null)
						{
							tempCon.rollback();
						}
					}
					catch (Exception e1)
					{
						//Skipped
					}
					// In build-test mode a failed script is recorded as done and the loop
					// continues. Otherwise the exception stops the whole run.
					if (forBuildTest)
					{
						java.io.ByteArrayOutputStream stackOut = new java.io.ByteArrayOutputStream();
						e.printStackTrace(new PrintWriter(stackOut, true));
						this.outPrintStream.println(stackOut.toString());
						MaxUpgUtil.updateMaxvarUpg(tempCon, newMaxupgStr, varName);
						tempCon.commit();
						logger = Logger.getLogger("scriptapp.comment");
						logger.info("ENDUPDATEDBERROR");
						}
						else throw e;
				}

			}
			else if (!forBuildTest)
			{
				logger = Logger.getLogger("scriptapp.comment");
				logger.info("BEGINUPDATEDBERROR");
				logger.info("Product: " + product);
				String msg = "Script class or text file for " + fileName + " does not exist.  " + 
					"Please contact system administrator.";
				throw new Exception(msg);
			}
			else
			{
				System.out.println("Test ends at script " + (i - 1));
				break;
			}
		}
	}

	private String getMaxvarUpgForUpdate(Connection con, String maxvarName)
	throws Exception
	{
		// The variable name is placed directly into the SQL text.
		String query = "select varvalue from maxvars where varname = '" + maxvarName + "' ";
		return SQLUtility.selectFirstString(con,query);
	}

	/**
	 * This executes SQL scripts for a separate
	 * location.
	 * @param installMode
	 * @param con
	 * @param fileStrm
	 * @param fileName
	 * @throws Exception
	 */
	public void runScriptFileInfo(boolean installMode,Connection con, InputStream fileStrm,
			String fileName) throws Exception
			{
		Logger logger = Logger.getLogger("script.start");	
		logger.info(fileName);

		ScriptRun run = new ScriptRun();
		String sqlScriptText = Util.getFileText(fileStrm);
		//If there's no text, exit out
		if (sqlScriptText.trim().length()==0)
		{
			return;
		}
		Script script = Script.createFromSQLScript(fileName, sqlScriptText);
		run.setConnection(con);
		run.setScript(script);
		run.setDevelopmentMode(false);
		run.setInstall(installMode);
		Utility.runDbcScriptLastGoodLine(run);
			}

	/**
	 * To run any statement using this connection
	 * @param con
	 * @param sql
	 * @throws Exception
	 */
	public void doSql(Connection con,String sql) throws Exception
	{
		Statement s = null;
		try
		{
			s = con.createStatement();

			Logger logger = Logger.getLogger("scriptapp.comment");	
			logger.info("Updatedb dosql: ");
			s.execute(sql); 
		}
		catch (Exception e)
		{
			Logger logger = Logger.getLogger("scriptapp");	
			logger.error("ERROR in executing statement "+ sql,e);
			throw e;
		}
		finally{
			if (s != null)
				s.close();
		}
	}

	/**
	 * This is a callback for ReportCollector
	 */
	public void report(Report report) throws Exception
	{
		report.logReport();						
		Repair r = report.getRepair();
		r.doRepair();
	}

}
