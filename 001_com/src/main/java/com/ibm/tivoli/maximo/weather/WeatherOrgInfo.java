/*
 * Holds one weather organization's settings: the org code is fixed at construction, the client id,
 * secret and server address are set only by the four-argument constructor, and the asset map can
 * be replaced at any time.
 */
package com.ibm.tivoli.maximo.weather;

import java.util.Map;

/**
 * A weather organization: its credentials and server, and the assets registered with it by
 * reference id.
 */
public class WeatherOrgInfo {

	private final String org;
	private String clientId;
	private String clientSecret;
	private String serverURL;
	private Map<String, WeatherAssetInfo> assetMap;

	/**
	 * Leaves the client id, secret, server address and asset map null.
	 */
	public WeatherOrgInfo(String org) {
		this.org = org;
	}

	public WeatherOrgInfo(String org, String clientId, String clientSecret, String serverURL) {
		this.org = org;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.serverURL = serverURL;
	}

	public String getOrg() {
		return org;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getServerURL() {
		return serverURL;
	}

	/**
	 * Null until setAssetMap is called; the held map itself is returned, so a caller's changes to
	 * it show here.
	 */
	public Map<String, WeatherAssetInfo> getAssetMap() {
		return assetMap;
	}

	public void setAssetMap(Map<String, WeatherAssetInfo> assetMap) {
		this.assetMap = assetMap;
	}
}
