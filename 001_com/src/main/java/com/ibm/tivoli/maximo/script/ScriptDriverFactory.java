package com.ibm.tivoli.maximo.script;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Hands out the driver that runs a script in its language, through the script engine of that
 * name (javascript runs on the Nashorn engine).
 */
public class ScriptDriverFactory
{
	/**
	 * There is one manager for the process, so engine factories are discovered once.
	 */
	private static final ScriptDriverFactory INSTANCE = new ScriptDriverFactory();

	private final ScriptEngineManager manager = new ScriptEngineManager();

	public static ScriptDriverFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Every call returns a new driver. The engine is looked up by the lower-cased language, or by
	 * javascript when the script has none. An unknown script or language throws.
	 */
	public ScriptDriver getScriptDriver(String scriptName) throws MXException
	{
		ScriptInfo info = ScriptCache.getInstance().getScriptInfo(scriptName);
		if (info == null)
			throw new MXApplicationException("script", "nosuchscript", new Object[] { scriptName });
		ScriptEngine engine = manager.getEngineByName(info.getLanguage() == null ? "javascript" : info.getLanguage().toLowerCase());
		if (engine == null)
			throw new MXApplicationException("script", "nosuchlang", new Object[] { info.getLanguage() });
		return new ScriptDriver(engine);
	}
}
