package com.ibm.tivoli.maximo.oslc.provider;

/**
 * One REST action: its name and title, its kind ("system" for the restsysaction rows), the
 * signature option that guards it, its application and its implementation (a class name for a
 * system action, a method name for a web-method action).
 */
public class OslcActionInfo
{
	private final String name;
	private final String title;
	private final String actionType;
	private final String option;
	private final String appName;
	private final String impl;
	private final boolean collectionAction;

	public OslcActionInfo(String name, String title, String actionType, String option, String appName, String impl, boolean collectionAction)
	{
		this.name = name;
		this.title = title;
		this.actionType = actionType;
		this.option = option;
		this.appName = appName;
		this.impl = impl;
		this.collectionAction = collectionAction;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getActionType()
	{
		return actionType;
	}

	public String getOption()
	{
		return option;
	}

	public String getAppName()
	{
		return appName;
	}

	/**
	 * The same value as getAppName.
	 */
	public String getApp()
	{
		return appName;
	}

	public String getImpl()
	{
		return impl;
	}

	/**
	 * The same value as getImpl.
	 */
	public String getClassName()
	{
		return impl;
	}

	public boolean isCollectionAction()
	{
		return collectionAction;
	}
}
