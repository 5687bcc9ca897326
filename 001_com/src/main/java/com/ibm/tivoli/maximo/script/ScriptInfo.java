package com.ibm.tivoli.maximo.script;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One automation script (autoscript): its language, its source, its log level, whether it is
 * active, and its launch points by name.
 */
public class ScriptInfo
{
	private final String scriptName;
	private final String language;
	private final String source;
	private final String logLevel;
	private final boolean active;
	/**
	 * Entries stay in insertion order, so they come back in the order the table returned them.
	 * They are keyed by exact name, so a repeated name replaces the earlier entry.
	 */
	private final Map<String, ScriptLaunchPointInfo> launchPoints = new LinkedHashMap<String, ScriptLaunchPointInfo>();

	public ScriptInfo(String scriptName, String language, String source, String logLevel, boolean active)
	{
		this.scriptName = scriptName;
		this.language = language;
		this.source = source;
		this.logLevel = logLevel;
		this.active = active;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getSource()
	{
		return source;
	}

	public String getScriptSource()
	{
		return getSource();
	}

	/** The declared parameters of the script (none are kept in the script tables here). */
	public Map<String, ScriptParamInfo> getScriptParams()
	{
		// This is always null, not an empty map, so callers must check for null.
		return null;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isLogLevelDebug()
	{
		// Case does not matter here, and a null level does not count as debug.
		return "DEBUG".equalsIgnoreCase(logLevel);
	}

	void addLaunchPoint(ScriptLaunchPointInfo launchPoint)
	{
		launchPoints.put(launchPoint.getLaunchPointName(), launchPoint);
	}

	public ScriptLaunchPointInfo getLaunchPoint(String launchPointName)
	{
		return launchPointName == null ? null : launchPoints.get(launchPointName);
	}

	public Map<String, ScriptLaunchPointInfo> getLaunchPoints()
	{
		// This is the live map, not a copy; changes to it change this script.
		return launchPoints;
	}
}
