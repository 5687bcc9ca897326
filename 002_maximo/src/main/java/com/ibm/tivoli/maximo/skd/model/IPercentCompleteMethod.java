package com.ibm.tivoli.maximo.skd.model;

import psdi.util.MXException;

/**
 * Computes the percent complete of a leaf activity; true when it changed the activity.
 */
public interface IPercentCompleteMethod
{
	/**
	 * True makes the caller mark the activity uncommitted and report it.
	 */
	boolean updatePercentCompleteItem(IMXActivity item) throws MXException;
}
