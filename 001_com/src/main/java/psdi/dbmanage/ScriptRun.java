package psdi.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.ServerType;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.taglog.TaggedLogger;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Holds one script, the connection it runs on and the run flags. A run checks the script's demo,
 * install and check gates before it executes anything.
 */
public class ScriptRun
{

	private String outputDirectory = null;	// for logs, etc.
	private Script script = null;
	private DatabaseConnection connection = null;
	private boolean developmentMode,		// development mode, for developers developing scripts
		install = false,					// should the script as well as all other for_install_only scripts be run?
		runThrough = false;

	public ScriptRun() {
		
	}
	
	/**
	 * Loads the script from the file and binds it to this run. Throws when the file does not
	 * exist.
	 */
	public void giveScriptFile(File scriptFile) throws MXException
	{
		if ( !scriptFile.exists() )
			throw new MXExceptionWithDefault("scriptrun","ScriptFileNotFound","Cannot find script file {0}.",new Object[] { scriptFile.getPath() });

		// getParent returns null for a bare file name, so the empty string then stands for the
		// current directory.
		String fileDir = scriptFile.getParent();	// where the file comes from
		if ( fileDir == null )
			fileDir = "";

		// An output directory set beforehand is kept. Only an unset one falls back to the script's
		// own directory.
		if ( outputDirectory == null )
			outputDirectory = fileDir;

		script = Script.loadScriptFile(scriptFile);
		script.setScriptRun( this );

	}

	public void giveScriptFile(String filepath) throws Exception
	{
		this.giveScriptFile(new File(filepath));
	}

	public DatabaseConnection getConnection()
	{
		return connection;
	}


	public void setConnection(DatabaseConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Accepts a plain JDBC connection. One that is already a DatabaseConnection is used as is, any
	 * other is wrapped by the factory, and null clears the connection.
	 */
	public void setConnection(Connection connection) throws Exception
	{
		if (connection == null)
			this.connection = null;
		else if (connection instanceof DatabaseConnection)
			this.connection = (DatabaseConnection) connection;
		else
			this.connection = DatabaseConnectionFactory.getDatabaseConnection(connection);
	}

	public Script getScript()
	{
		return script;
	}


	/**
	 * Binds the script back to this run so its statements can read the run flags.
	 */
	public void setScript(Script script)
	{
		this.script = script;
		script.setScriptRun(this);
	}


	public void run() throws Exception
	{
		run( null, null );
	}
	
	
	/**
	 * Runs the script, passing both restart positions through to Script.run; run() passes null for
	 * both. Returns without running anything when the demo, install or check gates reject the
	 * script.
	 */
	public void run(Integer lastGoodStatement, Integer lastGoodFfLine) throws Exception
	{
		connection.syncMaxAttrSeq();
		
		//
		// record the script in the DatabaseConnection in case a statement wants to talk to another statement
		//
		connection.setScript(getScript());
		
		try
		{
			if ( script == null )
				throw new MXSystemException("dbchange","NoScript");	// there is no script to run

			if ( connection == null )
				throw new MXSystemException("dbchange","NoConnection");	// no connection
			
			//
			// Check to see if we have a "for_demo_only" attribute to the script tag
			//
			String test = script.getString("for_demo_only");
			// An absent attribute means no demo restriction. Only an explicit true requires the
			// database to be flagged ISDEMO.
			if (test != null)
			{
				boolean demoScript = script.getBoolean("for_demo_only");
				if (demoScript)
				{
					Boolean isDemo = connection.getFrameworkData().selectFirstBoolean("Select varvalue From maxvars Where varname = 'ISDEMO'");
					// A missing ISDEMO row counts the same as a database that is not a demo.
					if (isDemo == null||!isDemo)
					{
						Logger.getLogger("script.run").info(new MXExceptionWithDefault("scriptrun","MaxDemoOnly","Script is for MaxDemo only; database is not MaxDemo"));
						return;
					}
				}
			}
			
			//
			// Check to see if we have a "for_install_only" attribute on the script tag
			//
			if (script.getString("for_install_only") != null)
			{
				boolean installScript = script.getBoolean("for_install_only");
				if (installScript && !isInstall()) {
					Logger.getLogger("script.run").info(new MXExceptionWithDefault("scriptrun","InstallOnly","This script has data or changes for installation only. You are not running in install mode."));
                    return;
				}
			}
			
			// The checks run before the context is set, so their queries run with whatever context
			// the connection already has.
			List<Element> checklist = script.getElement().getChildren("check"); 
			if (!doChecks(checklist)) {
				return;
			}

			/*
			 * Executing tenant-specific scripts.
			 * If the context is tenants and tenantcode is present, use the tenantcode as context,
			 * otherwise use the context attribute on the script.
			 */
			String context = script.getString("context");
			// With context "tenants" and tenantcode set, e.g. tenantcode "T1", the statements run
			// with context "T1".
			if ("tenants".equals(context) && script.isSet("tenantcode"))
				context = script.getString("tenantcode");
				
			connection.setContext(context);
			script.run( lastGoodStatement, lastGoodFfLine );
		}
		catch (Exception e)
		{
			// The last good statement and line go into the failure so a later run can resume from
			// them.
			Object[] param = new Object[]
				{
					script.getLastGoodStatement(),
					script.getLastGoodFfLine()
				};
			// rethrow as an MXSystemException
			MXSystemException e1 = new MXSystemException("dbchange", "ScriptFailure", param, e);
			Logger.getLogger("script.run").error(e1);
			throw e1;
		} finally {
			// Cleared on every exit, including the early gate returns and failures, so the next
			// run on this connection starts without a context.
			connection.setContext(null);
		}


		
	}



	/**
	 * Runs the check queries; logs the message of the first check whose query finds rows.
	 * @param checklist
	 * @return false if the script should be skipped
	 * @throws Exception 
	 */
	private boolean doChecks(List<Element> checklist) throws Exception 
	{
		// No checks means the script always runs.
		if (checklist == null || checklist.isEmpty()) {
			return true;
		}
		
		FrameworkData fd = connection.getFrameworkData();
		
		boolean checkLogging = false;
		
		// The first query that finds rows decides the outcome, and no later checks or queries are
		// evaluated.
		for (Element check: checklist) {
			List<Element> queryList = check.getChildren("check_query");
			for (Element checkQuery: queryList) {
				String query = checkQuery.getAttributeValue("query");
				checkLogging = fd.exists(query);
				if (checkLogging) {
					String tagName = check.getAttributeValue("tag"); 
					String group = check.getAttributeValue("group");
					String key = check.getAttributeValue("key");
					String defaultMsg = check.getAttributeValue("default");
					if (tagName.equals("WARNMODIFICATION")) {
						Logger.getLogger("script.run").warn(new MXExceptionWithDefault(group,key,defaultMsg));
					} else {
						Logger.getLogger("script.run").info(new MXExceptionWithDefault(group,key,defaultMsg));
					}
					// Only a skip_script value of exactly "false" lets the script run. Any other
					// value skips it.
					return  (check.getAttributeValue("skip_script").equals("false"));
				}
			}
		}
		
		return true;
	}



	/**
	 * Get the type of server or <code>null</code> if we haven't connected yet.
	 */
	public ServerType getServerType() 
	{
		if (connection == null)
			return null;
		
		return connection.getServerType();
	}

	public void close() throws Exception
	{
		if ( connection != null )
			connection.close();
	}


	
	public void setDevelopmentMode(boolean developmentMode)
	{
		this.developmentMode = developmentMode;
	}

	
	public boolean isDevelopmentMode()
	{
		return developmentMode;
	}


	public String getOutputDirectory()
	{
		return outputDirectory;
	}


	public void setOutputDirectory(String outputDirectory)
	{
		this.outputDirectory = outputDirectory;
	}

	/**
	 * True if this is an installation.
	 * @param install True if this is an installation. If true, scripts and other elements that are marked as for_install_only will be run.
	 */
	public void setInstall(boolean install) {
		this.install = install;
	}

	/**
	 * Returns whether the current script run is an install. This is used to indicate whether scripts that are marked
	 * for_install_only will run or not.
	 * @return {@code true} if it is an install. {@code false} otherwise.
	 */
	public boolean isInstall() {
		return install;
	}
    
	/**
	 * Execute SQL statements.
	 * @param con A database connection to use.
	 * @param statements Statements to be run.
	 * @throws Exception Thrown when the script run fails.
	 */
	public static void executeSql(Connection con, String... statements) throws Exception {
		// An empty call returns before the connection is wrapped or used.
		if (statements.length == 0)
			return;
		
		ScriptRun run = new ScriptRun();
		run.setConnection(con);
		
		Script script = Script.createFromSQLScript(null, createSqlScript(statements));
		run.setScript(script);
		run.setDevelopmentMode(false);
		run.run();
	}

	/**
	 * Each statement gets " ;" and a newline, e.g. "A","B" gives "A ;\nB ;\n".
	 */
	private static String createSqlScript(String... sql) {
		StringBuffer sb = new StringBuffer();
		for (String statement: sql)
			sb.append(statement).append(" ;").append('\n');
		
		return sb.toString();
	}

    public boolean isRunThrough() {
        return runThrough;
    }
    /**
     * Set if runthroughs are expected to be run in the script.
     * @param runThrough Whether runthroughs are expected.
     */
    public void setRunThrough(boolean runThrough) {
        this.runThrough = runThrough;
    }
    
    /**
     * The logger is ignored. Output goes through log4j "script.run".
     */
    public void setLogger(TaggedLogger logger) {
    	// do nothing
    }
}
