package com.ibm.tivoli.maximo.miniapps.control;

import psdi.webclient.system.beans.DataBeanListener;

/**
 * A data bean listener that does nothing; subclasses take the events they need.
 */
public class DataBeanAdapter implements DataBeanListener
{
	/**
	 * save does nothing here; a listener that must act on save overrides it.
	 */
	public void save()
	{
	}
}
