/*
 * Builds the XML answer for one record or a record set by serializing it as the object structure's
 * publish document, with the properties the request selects applied.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.iface.mos.MOSStAXStructure;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The XML of a structure's record or records (_format=xml): the structure's publish document.
 */
public class OslcXMLFileHandler
{
	private final MboRemote mbo;
	private final MboSetRemote mboSet;

	public OslcXMLFileHandler(MboRemote mbo, MboSetRemote mboSet)
	{
		this.mbo = mbo;
		this.mboSet = mboSet;
	}

	public OslcResourceResponse handleRequest(String osName, OslcRequest request) throws MXException, RemoteException
	{
		// The structure name is uppercased before it is passed to the serializer.
		MOSStAXStructure builder = new MOSStAXStructure("psdi.iface.mic.MicSetOut", null, osName.toUpperCase(), false, false, "Publish", false, false);
		builder.setResourceProperties(com.ibm.tivoli.maximo.oslc.OslcUtils.getPropertiesFromRequest(request, osName, true, false));
		// A non-null single record takes precedence and is written as a one-record set; otherwise
		// the whole set is serialized.
		byte[] xml = mbo != null ? builder.serializeMboAsSet(mbo) : builder.serializeMboSet(mboSet, 0, -1);
		// The answer carries no resource URI.
		return new OslcResourceResponse(xml, "application/xml", null);
	}
}
