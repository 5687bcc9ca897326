package com.ibm.tivoli.maximo.skd.model;

import psdi.security.UserInfo;

/**
 * Actual-hours percent complete (PCACTHRS) of a leaf activity: the value staged from its work order
 * is kept, so leaf activities report no change (as the physical method does).
 */
public class ActualPercentCompleteMethod implements IPercentCompleteMethod
{
	/**
	 * userInfo is not used.
	 */
	public ActualPercentCompleteMethod(UserInfo userInfo)
	{
	}

	public boolean updatePercentCompleteItem(IMXActivity item)
	{
		// Always false: the staged value stays as it is, so no change is reported.
		return false;
	}
}
