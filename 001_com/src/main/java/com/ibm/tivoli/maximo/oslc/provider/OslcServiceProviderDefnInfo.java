/*
 * Holds one service provider definition: the provider object name and the names of its attributes
 * that supply the title, description and id.
 */
package com.ibm.tivoli.maximo.oslc.provider;

/**
 * One service provider definition (oslcspdefn): the provider object and its title, description
 * and id attributes.
 */
public class OslcServiceProviderDefnInfo
{
	private final String providerObjName;
	private final String titleAttr;
	private final String descriptionAttr;
	private final String idAttr;

	/**
	 * Values are kept as given, with no check or change.
	 */
	public OslcServiceProviderDefnInfo(String providerObjName, String titleAttr, String descriptionAttr, String idAttr)
	{
		this.providerObjName = providerObjName;
		this.titleAttr = titleAttr;
		this.descriptionAttr = descriptionAttr;
		this.idAttr = idAttr;
	}

	public String getProviderObjName()
	{
		return providerObjName;
	}

	public String getTitleAttr()
	{
		return titleAttr;
	}

	public String getDescriptionAttr()
	{
		return descriptionAttr;
	}

	public String getIdAttr()
	{
		return idAttr;
	}
}
