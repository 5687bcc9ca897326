package com.ibm.tivoli.maximo.weather;

/**
 * A weather group of an organization, and the organization's settings it uses.
 */
public class WeatherGroupInfo {

	private final String org;
	private final String groupName;
	/**
	 * The organization's settings object is kept as given, so an asset map set on it later shows
	 * here too.
	 */
	private final WeatherOrgInfo orgInfo;

	public WeatherGroupInfo(String org, String groupName, WeatherOrgInfo orgInfo) {
		this.org = org;
		this.groupName = groupName;
		this.orgInfo = orgInfo;
	}

	public String getOrg() {
		return org;
	}

	public String getGroupName() {
		return groupName;
	}

	public WeatherOrgInfo getOrgInfo() {
		return orgInfo;
	}
}
