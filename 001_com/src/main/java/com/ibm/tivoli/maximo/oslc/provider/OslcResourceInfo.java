package com.ibm.tivoli.maximo.oslc.provider;

import java.util.Map;

/**
 * A REST resource over an object structure (an oslcresource row, or an integration object
 * structure served as a resource): its names, namespaces, paging and related resources.
 */
public class OslcResourceInfo
{
	private final String osName;
	private final String oslcName;
	private final String oslcNamespace;
	private final String domainName;
	private final String usageURI;
	private final boolean defaultUsage;
	private final String oslcSpAttr;
	private final int defaultPageSize;
	private final boolean cache;
	private final String defaultNamespace;
	private final String etagUpdateCol;
	private final Map<String, OslcResourceDetailInfo> oslcRelatedResources;
	private final String searchAttrs;
	private final boolean useIdAsURI;
	/**
	 * The only mutable fields, set after construction.
	 */
	private boolean osAsResource;
	private Map<String, SavedQueryInfo> savedQueryMap;

	public OslcResourceInfo(String osName, String oslcName, String oslcNamespace, String domainName, String usageURI, boolean defaultUsage,
			String oslcSpAttr, int defaultPageSize, boolean cache, String defaultNamespace, String etagUpdateCol,
			Map<String, OslcResourceDetailInfo> oslcRelatedResources, String searchAttrs, boolean useIdAsURI)
	{
		this.osName = osName;
		this.oslcName = oslcName;
		this.oslcNamespace = oslcNamespace;
		this.domainName = domainName;
		this.usageURI = usageURI;
		this.defaultUsage = defaultUsage;
		this.oslcSpAttr = oslcSpAttr;
		this.defaultPageSize = defaultPageSize;
		this.cache = cache;
		this.defaultNamespace = defaultNamespace;
		this.etagUpdateCol = etagUpdateCol;
		this.oslcRelatedResources = oslcRelatedResources;
		this.searchAttrs = searchAttrs;
		this.useIdAsURI = useIdAsURI;
	}

	public String getOsName() { return osName; }
	public String getOslcName() { return oslcName; }
	public String getOslcNamespace() { return oslcNamespace; }
	public String getDomainName() { return domainName; }
	public String getUsageURI() { return usageURI; }
	public boolean isDefaultUsage() { return defaultUsage; }
	public String getOslcSpAttr() { return oslcSpAttr; }
	public int getDefaultPageSize() { return defaultPageSize; }
	public boolean isCache() { return cache; }
	public String getDefaultNamespace() { return defaultNamespace; }
	public String getEtagUpdateCol() { return etagUpdateCol; }
	public boolean isUseIdAsURI() { return useIdAsURI; }
	public Map<String, OslcResourceDetailInfo> getOslcRelatedResources() { return oslcRelatedResources; }
	public boolean isOSAsResource() { return osAsResource; }
	public void setOSAsResource(boolean b) { osAsResource = b; }
	public Map<String, SavedQueryInfo> getSavedQueryMap() { return savedQueryMap; }
	public void setSavedQueryMap(Map<String, SavedQueryInfo> m) { savedQueryMap = m; }

	/** The searchable attributes (comma list), or null. */
	public String[] getSearchableAttributes()
	{
		// Blank or null gives null, not an empty array. Spaces around commas are dropped: "status,
		// siteid ,wonum" gives status, siteid, wonum; a trailing comma adds no empty entry.
		return searchAttrs == null || searchAttrs.trim().isEmpty() ? null : searchAttrs.split("\\s*,\\s*");
	}

	/** The resource of a member of the structure by its hierarchy path. */
	public OslcResourceDetailInfo getRelatedResource(String hierarchyPath)
	{
		// No related resources gives null.
		return oslcRelatedResources == null ? null : oslcRelatedResources.get(hierarchyPath);
	}

	/** The resource of the structure's main object (the member whose path has no parent). */
	public OslcResourceDetailInfo getPrimaryResourceDetailInfo()
	{
		// Members with a null path are skipped; if several paths lack a '/', the map's iteration
		// order decides which is returned.
		if (oslcRelatedResources == null)
			return null;
		for (OslcResourceDetailInfo d : oslcRelatedResources.values())
			if (d.getHierarchyPath() != null && d.getHierarchyPath().indexOf('/') < 0)
				return d;
		return null;
	}

	/** The service provider domain of the resource (none is configured here). */
	public OslcServiceProviderDefnInfo getOslcDomainInfo()
	{
		// Always null here.
		return null;
	}
}
