package com.ibm.tivoli.maximo.oslc.provider.bus;

/**
 * A member resource answered as raw data of a MIME type rather than as JSON.
 */
public class UnstructuredBusResource extends BusResource
{
	private final byte[] data;
	private final String mimeType;

	/**
	 * The data and MIME type are fixed at construction.
	 */
	public UnstructuredBusResource(byte[] data, String mimeType)
	{
		this.data = data;
		this.mimeType = mimeType;
	}

	/**
	 * False makes the answer the raw data with its MIME type instead of JSON.
	 */
	public boolean isStructured()
	{
		return false;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getMimeType()
	{
		return mimeType;
	}
}
