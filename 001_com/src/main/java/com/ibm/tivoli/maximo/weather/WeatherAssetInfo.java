package com.ibm.tivoli.maximo.weather;

/**
 * An asset (or location) registered for weather alerts: its object structure and id, the
 * registration id given by the weather server, the pending action and its coordinates.
 */
public class WeatherAssetInfo {

	private final String refId;
	private final String osName;
	private final long objectId;
	/**
	 * The registration id and action change as registration proceeds; the other fields are fixed
	 * once made.
	 */
	private String registrationId;
	private String action;
	/**
	 * Latitude is the Y coordinate and longitude the X.
	 */
	private final double latitudeY;
	private final double longitudeX;

	public WeatherAssetInfo(String refId, String osName, long objectId, String registrationId, String action, double latitudeY,
			double longitudeX) {
		this.refId = refId;
		this.osName = osName;
		this.objectId = objectId;
		this.registrationId = registrationId;
		this.action = action;
		this.latitudeY = latitudeY;
		this.longitudeX = longitudeX;
	}

	public String getRefId() {
		return refId;
	}

	public String getOsName() {
		return osName;
	}

	public long getObjectId() {
		return objectId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public double getLatitudeY() {
		return latitudeY;
	}

	public double getLongitudeX() {
		return longitudeX;
	}
}
