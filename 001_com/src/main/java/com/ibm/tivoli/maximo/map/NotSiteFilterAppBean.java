package com.ibm.tivoli.maximo.map;

import java.util.Map;

import psdi.webclient.system.beans.AppBean;

/** The bean a map dialog's records come from: the dialog's parameters, and no site filter on its set. */
public class NotSiteFilterAppBean extends AppBean
{
	private final Map<String, Object> parameters;

	public NotSiteFilterAppBean(Map<String, Object> parameters)
	{
		// The map is kept by reference, so later changes to it show here.
		this.parameters = parameters;
	}
}
