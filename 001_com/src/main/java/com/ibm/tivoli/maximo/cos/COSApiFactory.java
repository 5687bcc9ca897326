package com.ibm.tivoli.maximo.cos;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Hands out the cloud object storage the server is set up with. This server is set up with
 * none (images and attachments stay in the database), so asking for it is an error.
 */
public class COSApiFactory
{
	/**
	 * This always throws, so callers must treat cloud storage as unavailable.
	 */
	public static COSApi getCOSApi() throws MXException
	{
		throw new MXApplicationException("iface", "nocosconfigured");
	}
}
