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
		// Map.put replaces, so if two of these namespaces shared a prefix the later one in this
		// list would win.
		for (org.jdom.Namespace ns : new org.jdom.Namespace[] { Constants.OSLC_NS, Constants.OSLC_CM_NS, Constants.RDF_NS, Constants.RDFS_NS,
				Constants.DCTERMS_NS, Constants.WDRS_NS, Constants.SPI_NS })
			prefixNs.put(ns.getPrefix(), ns.getURI());
	}

	public static OslcNsPrefixCache getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Prefix to namespace of a structure's resource: the standard ones, the default prefix (spi, which a property named
	 * without prefix takes) standing for the resource's default property namespace (oslcresource.dfltnsuri) where it has one.
	 */
	public Map<String, String> getOsPrefixNsMap(String osName)
	{
		// A fresh copy per call, so a structure's default namespace never overwrites the shared
		// standard entries.
		Map<String, String> map = new HashMap<String, String>(prefixNs);
		OslcResourceInfo info = osName == null ? null : OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		if (info != null && info.getDefaultNamespace() != null && !info.getDefaultNamespace().isEmpty())
			map.put(Constants.SPI_NS.getPrefix(), info.getDefaultNamespace());
		return map;
	}

	public String getPrefixForNs(String ns)
	{
		// Searches the standard namespaces only, never a structure's default one; null when no
		// prefix has that URI.
		for (Map.Entry<String, String> e : prefixNs.entrySet())
			if (e.getValue().equals(ns))
				return e.getKey();
		return null;
	}
}
