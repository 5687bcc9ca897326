package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * An interval of an asset's or location's calendar that overlaps another; the model keeps lists of
 * them by calendar.
 */
public class SKDDateInterval implements Serializable
{
	private static final long serialVersionUID = 1L;
}
