package com.ibm.tivoli.maximo.notification;

/**
 * One notification end point of a user (usernotificationpoint) and whether it is the default.
 */
public class UserEndPointInfo
{
	private final String endPointName;
	private final boolean defaultEndPoint;

	/**
	 * Kept as given: a null name is not rejected.
	 */
	public UserEndPointInfo(String endPointName, boolean defaultEndPoint)
	{
		this.endPointName = endPointName;
		this.defaultEndPoint = defaultEndPoint;
	}

	public String getEndPointName()
	{
		return endPointName;
	}

	public boolean isDefault()
	{
		return defaultEndPoint;
	}
}
