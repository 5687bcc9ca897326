package com.ibm.tivoli.maximo.oslc.consumer;

/**
 * One consumer resource type (oslcresourcetypes): its name, its URI and its shape document.
 */
public class OslcResourceTypeInfo
{
	private final String resourceType;
	private final String resourceTypeURI;
	private final byte[] shapeDoc;

	public OslcResourceTypeInfo(String resourceType, String resourceTypeURI, byte[] shapeDoc)
	{
		this.resourceType = resourceType;
		this.resourceTypeURI = resourceTypeURI;
		this.shapeDoc = shapeDoc;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public String getResourceTypeURI()
	{
		return resourceTypeURI;
	}

	/**
	 * The array itself is returned, not a copy; changes by callers alter the cached document.
	 */
	public byte[] getShapeDoc()
	{
		return shapeDoc;
	}
}
