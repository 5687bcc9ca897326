package psdi.tools;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.HashMap;

/**
 * Where one numbered upgrade script of a product is and how to run it: the compiled class
 * psdi.&lt;product&gt;.en.&lt;name&gt;, run through its (Connection, HashMap, PrintStream) constructor or,
 * where it has none, its (Connection, PrintStream) or (Connection) one.
 */
public class ScriptExecutionInfo
{
	private Connection con;
	private String rootDir;
	private String productDir;
	private String scriptName;
	private Class<?> scriptClass;
	private boolean installMode = false;
	private boolean updateLastGood = false;
	/**
	 * Stays an empty map when setParams is given null.
	 */
	private HashMap params = new HashMap();

	private ScriptExecutionInfo(Connection con, String rootDir, String productDir, String scriptName)
	{
		this.con = con;
		this.rootDir = rootDir;
		this.productDir = productDir;
		this.scriptName = scriptName;
	}

	public static ScriptExecutionInfo getScriptExecutionInfo(String rootDir, String productDir, String fileName,
			Connection con) throws Exception
	{
		ScriptExecutionInfo info = new ScriptExecutionInfo(con, rootDir, productDir, fileName);
		// The name is case-sensitive, so fileName must match the class name exactly.
		info.scriptClass = findClass("psdi." + productDir + ".en." + fileName);
		// a script numbered with three digits (V7111_006) is named by the runners with two (V7111_06)
		int us = fileName.lastIndexOf('_');
		// Tried only when the first lookup fails and exactly two characters follow the last
		// underscore.
		if (info.scriptClass == null && us > 0 && fileName.length() - us == 3)
			info.scriptClass = findClass("psdi." + productDir + ".en." + fileName.substring(0, us + 1) + "0" + fileName.substring(us + 1));
		return info;
	}

	private static Class<?> findClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	public boolean scriptNotFound()
	{
		return scriptClass == null;
	}

	public String getScriptFileName()
	{
		// With no class found, the path where the script text would be is returned, for messages.
		if (scriptClass != null)
			return scriptClass.getName();
		return rootDir + File.separator + "en" + File.separator + productDir + File.separator + scriptName;
	}

	public void setInstallMode(boolean installMode)
	{
		this.installMode = installMode;
	}

	public void setUpdateLastGood(boolean updateLastGood)
	{
		this.updateLastGood = updateLastGood;
	}

	public void setParams(HashMap params)
	{
		if (params != null)
			this.params = params;
	}

	/** Runs the script; its work is done in the constructor. */
	public void executeScript(PrintStream out) throws Exception
	{
		if (scriptClass == null)
			throw new Exception("Script class or text file for " + scriptName + " does not exist.");
		try
		{
			// the (Connection, HashMap, PrintStream) constructor, else the shorter one the script has
			try
			{
				// A script with several of these constructors gets the longest one. The params map
				// is passed as held.
				scriptClass.getConstructor(Connection.class, HashMap.class, PrintStream.class).newInstance(con, params, out);
			}
			catch (NoSuchMethodException e)
			{
				try
				{
					scriptClass.getConstructor(Connection.class, PrintStream.class).newInstance(con, out);
				}
				catch (NoSuchMethodException e2)
				{
					// A script with none of the three fails here with NoSuchMethodException.
					scriptClass.getConstructor(Connection.class).newInstance(con);
				}
			}
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the script's own exception so callers see it directly. An Error stays
			// wrapped.
			Throwable t = e.getTargetException();
			if (t instanceof Exception)
				throw (Exception) t;
			throw e;
		}
	}
}
