/*
 * Immutable record of one interaction row: its seven text values are fixed at construction and
 * read back through getters. OslcInteractionCache builds it from its query and files it under
 * provider name and interaction name.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

/**
 * An interaction as OslcInteractionCache keeps it (a row of oslcinteraction).
 */
public class OslcInteractionInfo
{
	private final String interactionName;
	private final String providerName;
	private final String appName;
	private final String appObject;
	private final String linkRelation;
	private final String mapOption;
	private final String tabName;

	/**
	 * The parameter order matches the column order of OslcInteractionCache's select, so changing
	 * one means changing the other. Null column values are kept as null.
	 */
	public OslcInteractionInfo(String interactionName, String providerName, String appName, String appObject, String linkRelation,
			String mapOption, String tabName)
	{
		this.interactionName = interactionName;
		this.providerName = providerName;
		this.appName = appName;
		this.appObject = appObject;
		this.linkRelation = linkRelation;
		this.mapOption = mapOption;
		this.tabName = tabName;
	}

	public String getInteractionName() { return interactionName; }
	public String getProviderName() { return providerName; }
	public String getAppName() { return appName; }
	public String getAppObject() { return appObject; }
	public String getLinkRelation() { return linkRelation; }
	public String getMapOption() { return mapOption; }
	public String getTabName() { return tabName; }
}
