package com.ibm.tivoli.maximo.notification;

/**
 * One device of a user (userdevice): its id, its type and whether it is active.
 */
public class DeviceInfo
{
	private final String deviceId;
	private final String deviceType;
	private final boolean active;

	/**
	 * Values are kept as given and none is checked, so the id and type may be null.
	 */
	public DeviceInfo(String deviceId, String deviceType, boolean active)
	{
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.active = active;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public boolean isActive()
	{
		return active;
	}
}
