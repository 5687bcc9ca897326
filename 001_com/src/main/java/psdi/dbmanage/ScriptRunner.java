/*
 * Runs one database script from the command line. decodeCommandLine fills params from the
 * arguments first. The constructor then builds the script path, opens a connection from either
 * explicit driver options or a properties file, and runs the script through a ScriptRun. main
 * turns the outcome into the process exit code.
 */
package psdi.dbmanage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;

/**
 * This is a command line application that runs a script.
 */
public class ScriptRunner
{
	private HashMap<String, String> params = null;
	
	
	/**
	 * All the work happens here, and the order matters: params must be decoded before any lookup.
	 * Any exception, including the one thrown after the help screen, reaches main only after the
	 * finally block has closed the ScriptRun.
	 */
	private ScriptRunner(String[] args) throws Exception
	{
		ScriptRun scriptRun = new ScriptRun();

		try
		{
			decodeCommandLine(args);
			
			DatabaseConnection dc = null;
			
			String scriptName = params.get("-sf");
			// A script name given without an extension gets ".dbc" appended, so "-sfupdate" loads
			// "update.dbc" from the -sd directory.
			if ( Utility.getFileNameExtension(scriptName) == null)
				scriptName += "." + "dbc";
			String scriptFilePath = params.get("-sd") + File.separator +
									scriptName;
			scriptRun.giveScriptFile(scriptFilePath);
	
			// When -dc is present, the connection is built from the -dc, -du, -dn and -dp values
			// and the properties file is ignored. The schema argument is passed as null.
			if (params.containsKey("-dc"))
			{
				String driverClass = params.get("-dc");
				String url = params.get("-du");
				String user = params.get("-dn");
				String password = params.get("-dp");

				dc = DatabaseConnectionFactory.getDatabaseConnection(driverClass, url, user, password, null);
			}
			else
			{
				// Without -dc, the properties file is -pd joined to -pf. -pf defaults to
				// "maximo.properties", so often only -pd is needed.
				String propFilePath = params.get("-pd") + File.separator +
										params.get("-pf");
				File propertiesFile = new File(propFilePath);
				if(!propertiesFile.exists())
					throw new Exception("Unable to open properties file " + propFilePath);
				dc = DatabaseConnectionFactory.getDatabaseConnection(propertiesFile);
			}
	
			scriptRun.setConnection(dc);
			scriptRun.setDevelopmentMode( params.containsKey("-x"));
	
			scriptRun.run();
		}
		finally
		{
			// Runs on success and on failure. close does nothing when no connection was set, for
			// example when giveScriptFile threw because the script file was missing.
			scriptRun.close();
		}
	}


	
	/**
	 * Exits with 1 on any exception, including a help request or an unknown option, and with 0
	 * only after a complete run.
	 */
	public static void main(String[] args) 
	{
		try
		{
			new ScriptRunner(args);
		} 
		catch (Exception e) 
		{
			System.out.println("ScriptRunner exiting with failure.");
			e.printStackTrace();
			System.exit(1);
		}
		
		System.out.println("Script run successful.");
		System.exit(0);
	}



	/**
	 * Each option is a prefix with its value attached, not a separate argument: "-sdscripts"
	 * stores "scripts" under "-sd". A flag such as "-x" stores an empty string, which is enough
	 * because callers only test containsKey.
	 */
	private void decodeCommandLine(String[] args) throws Exception
	{
		TreeMap<String, String> commandLineOptions = new TreeMap<String, String>();
		commandLineOptions.put("-h", 	"                       Show this help");
		commandLineOptions.put("-pd", 	"<properties directory> Name of directory for properties file");
		commandLineOptions.put("-pf",	"<properties filename>  Name of the properties file [maximo.properties]");
		commandLineOptions.put("-sd", 	"<script directory>     Name of directory for script");
		commandLineOptions.put("-sf", 	"<script filename>      Name of script file [.dbc extension]");			
		commandLineOptions.put("-x",	"                       Development mode. Automatically clears before creating.");
		commandLineOptions.put("-dc", 	"<driver classname>     Name of database driver class");
		commandLineOptions.put("-du", 	"<database url>         Database URL");
		commandLineOptions.put("-dn", 	"<username>             Username to connect to the database with.");
		commandLineOptions.put("-dp", 	"<password>             Password to connect to the database with.");


		// put the defaults here
		params	= new HashMap<String, String>();
		params.put("-pf", "maximo.properties");
		
		// now go thru and see if we should override the defaults
		int numArgs = args.length;
		for(int i=0; i<numArgs; i++)
		{
			boolean foundOption = false;
			for (Iterator<String> iter = commandLineOptions.keySet().iterator(); iter.hasNext(); )
			{
				String option = iter.next();
				// The first option that prefixes the argument wins. No option key is a prefix of
				// another, so the TreeMap order only sorts the help listing.
				if( args[i].startsWith(option))
				{
					String paramValue = args[i].substring(option.length());
					params.put(option,paramValue);
					foundOption = true;
					break;
				}
			}
			if( !foundOption )
			{
				System.out.println("Unknown command line option: " + args[i]);
				// An unrecognised argument forces the help path, so the run fails instead of
				// ignoring the argument.
				params.put("-h", "");
			}
		}
		
		boolean hasRunRequired = true;
		
		// The method returns normally only when "-h" is absent, whether it was given directly or
		// set for an unknown option.
		if( !params.containsKey("-h") && hasRunRequired )
			// no help requested
			return;

		// otherwise show the usage screen and exit
		System.out.println("ScriptRunner command line options");
		for (Iterator<String> iter = commandLineOptions.keySet().iterator(); iter.hasNext(); )
		{
			String element = iter.next();
			System.out.println(element + commandLineOptions.get(element));
		}
		
		// Throwing after printing usage stops the constructor before any file or database access.
		throw new Exception("Don't have paramters to run.");
	}	
	
	
}
