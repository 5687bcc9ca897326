package com.ibm.tivoli.maximo.oslc.consumer;

/**
 * An application of an interaction group (a row of oslcintgrpapps): the button and signature option the group's
 * interactions share in it.
 */
public class InteractionGroupAppsInfo
{
	private final String appName;
	private final String buttonId;
	private final String mapOption;

	/**
	 * mapOption holds the row's sigoption column. The fields are final and stored unchecked.
	 */
	public InteractionGroupAppsInfo(String appName, String buttonId, String mapOption)
	{
		this.appName = appName;
		this.buttonId = buttonId;
		this.mapOption = mapOption;
	}

	public String getAppName() { return appName; }
	public String getButtonId() { return buttonId; }
	public String getMapOption() { return mapOption; }
}
