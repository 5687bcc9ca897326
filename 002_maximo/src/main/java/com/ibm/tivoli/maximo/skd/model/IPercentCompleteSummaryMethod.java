package com.ibm.tivoli.maximo.skd.model;

import java.util.List;

import psdi.util.MXException;

/**
 * Computes the percent complete of a summary activity from its children; true when it changed it.
 */
public interface IPercentCompleteSummaryMethod
{
	/**
	 * Under RollUpModelUpdater, the children were already updated and are listed in iteration
	 * order.
	 */
	boolean updatePercentCompleteSummary(IMXActivity parent, List<IMXActivity> children) throws MXException;
}
