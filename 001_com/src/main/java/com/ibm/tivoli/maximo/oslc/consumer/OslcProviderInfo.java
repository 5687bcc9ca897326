package com.ibm.tivoli.maximo.oslc.consumer;

/** An OSLC provider (oslcprovider row): its name and the end point it is reached through. */
public class OslcProviderInfo
{
	private final String providerName;
	private final String endPointName;

	/**
	 * Stored as given; endPointName is null when the row's column is null.
	 */
	public OslcProviderInfo(String providerName, String endPointName)
	{
		this.providerName = providerName;
		this.endPointName = endPointName;
	}

	public String getProviderName()
	{
		return providerName;
	}

	public String getEndPointName()
	{
		return endPointName;
	}
}
