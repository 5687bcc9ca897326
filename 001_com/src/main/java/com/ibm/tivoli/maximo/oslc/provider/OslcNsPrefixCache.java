package com.ibm.tivoli.maximo.oslc.provider;

import java.util.HashMap;
import java.util.Map;

import com.ibm.tivoli.oslc.Constants;

/**
 * The namespace prefixes of the resources: the standard ones and the resources' own.
 */
public class OslcNsPrefixCache
{
	private static final OslcNsPrefixCache INSTANCE = new OslcNsPrefixCache();
	private final Map<String, String> prefixNs = new HashMap<String, String>();

	private OslcNsPrefixCache()
	{
		for (org.jdom.Namespace ns : new org.jdom.Namespace[] { Constants.OSLC_NS, Constants.OSLC_CM_NS, Constants.RDF_NS, Constants.RDFS_NS,
				Constants.DCTERMS_NS, Constants.WDRS_NS, Constants.SPI_NS })
			prefixNs.put(ns.getPrefix(), ns.getURI());
	}

	public static OslcNsPrefixCache getInstance()
	{
		return INSTANCE;
	}

	/** Prefix to namespace of a structure's resource. */
	public Map<String, String> getOsPrefixNsMap(String osName)
	{
		return new HashMap<String, String>(prefixNs);
	}

	public String getPrefixForNs(String ns)
	{
		for (Map.Entry<String, String> e : prefixNs.entrySet())
			if (e.getValue().equals(ns))
				return e.getKey();
		return null;
	}
}
