package com.ibm.tivoli.maximo.oslc.consumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An interaction group (oslcintgroup): its member interactions and its applications.
 */
public class InteractionGroupInfo
{
	private final String groupName;
	/**
	 * Package-visible so InteractionGroupCache can fill them while loading. getMembers returns
	 * this live list, not a copy.
	 */
	final List<String> members = new ArrayList<String>();
	/**
	 * Keyed by application name; a repeated name keeps the last row.
	 */
	final Map<String, InteractionGroupAppsInfo> apps = new LinkedHashMap<String, InteractionGroupAppsInfo>();

	public InteractionGroupInfo(String groupName)
	{
		this.groupName = groupName;
	}

	public String getGroupName() { return groupName; }

	public List<String> getMembers() { return members; }

	/** The group's application of that name, or null. */
	public InteractionGroupAppsInfo getGroupAppsInfo(String appName)
	{
		return apps.get(appName);
	}
}
