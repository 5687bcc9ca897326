package com.ibm.tivoli.maximo.script;

/**
 * One launch point of a script (scriptlaunchpoint): an OBJECT launch point runs the script at an
 * event of its object (INIT, VALIDATE, PRESAVE, POSTSAVE or POSTCOMMIT); an ATTRIBUTE launch
 * point runs it for one attribute of the object, through a value adapter (MVA) or a table domain
 * (MTD), at ACTION, VALIDATE, LIST, INITVALUE or INITAR.
 */
public class ScriptLaunchPointInfo
{
	private final String launchPointName;
	private final String scriptName;
	private final String launchPointType;
	private final String objectName;
	private final String attributeName;
	private final String event;
	private final String attrLPType;
	private final boolean active;

	public ScriptLaunchPointInfo(String launchPointName, String scriptName, String launchPointType, String objectName, String attributeName,
			String event, String attrLPType, boolean active)
	{
		this.launchPointName = launchPointName;
		this.scriptName = scriptName;
		this.launchPointType = launchPointType;
		this.objectName = objectName;
		this.attributeName = attributeName;
		// A null event becomes empty and every event is upper-cased. The checks below can then use
		// exact equals against upper-case names and never see null.
		this.event = event == null ? "" : event.toUpperCase();
		// An attribute launch point with no type counts as a value adapter (MVA).
		this.attrLPType = attrLPType == null ? "MVA" : attrLPType.toUpperCase();
		this.active = active;
	}

	public String getLaunchPointName()
	{
		return launchPointName;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public String getLaunchPointType()
	{
		return launchPointType;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public String getEvent()
	{
		return event;
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * The type is compared ignoring case. A null type is neither object nor attribute, which makes
	 * every event check below false.
	 */
	public boolean isObjectLaunchPoint()
	{
		return "OBJECT".equalsIgnoreCase(launchPointType);
	}

	public boolean isAttributeLaunchPoint()
	{
		return "ATTRIBUTE".equalsIgnoreCase(launchPointType);
	}

	/**
	 * Each event check also requires the matching type, so an attribute launch point with event
	 * VALIDATE is never taken for an object one.
	 */
	public boolean isPreSave()
	{
		return isObjectLaunchPoint() && event.equals("PRESAVE");
	}

	public boolean isPostSave()
	{
		return isObjectLaunchPoint() && event.equals("POSTSAVE");
	}

	public boolean isPostCommit()
	{
		return isObjectLaunchPoint() && event.equals("POSTCOMMIT");
	}

	public boolean isMVA()
	{
		return isAttributeLaunchPoint() && attrLPType.equals("MVA");
	}

	public boolean isMTD()
	{
		return isAttributeLaunchPoint() && attrLPType.equals("MTD");
	}

	public boolean isALPAction()
	{
		return isAttributeLaunchPoint() && event.equals("ACTION");
	}

	public boolean isALPValidate()
	{
		return isAttributeLaunchPoint() && event.equals("VALIDATE");
	}

	public boolean isALPList()
	{
		return isAttributeLaunchPoint() && event.equals("LIST");
	}

	public boolean isALPInit()
	{
		return isAttributeLaunchPoint() && event.equals("INITVALUE");
	}

	public boolean isALPInitAR()
	{
		return isAttributeLaunchPoint() && event.equals("INITAR");
	}
}
