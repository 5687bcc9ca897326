package com.ibm.tivoli.maximo.rest;

import psdi.iface.mos.OSEventListener;

/**
 * Listens to the events of a structure whose resource keeps its ETag in a column.
 */
public class ETagOSListener implements OSEventListener
{
	/**
	 * The column that holds the resource's ETag. It is set once, at construction, and never
	 * changes.
	 */
	private final String etagUpdateCol;

	public ETagOSListener(String etagUpdateCol)
	{
		this.etagUpdateCol = etagUpdateCol;
	}

	public String getEtagUpdateCol()
	{
		return etagUpdateCol;
	}
}
