package com.ibm.tivoli.maximo.oslc.consumer;

/**
 * The end point an interaction reaches its provider through (an OSLC end point of the integration framework).
 */
public class OslcEndPointData
{
	private final String endPointName;

	/**
	 * The name is stored as given; null is not rejected.
	 */
	public OslcEndPointData(String endPointName)
	{
		this.endPointName = endPointName;
	}

	public String getEndPointName()
	{
		return endPointName;
	}
}
