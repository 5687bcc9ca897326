package com.ibm.tivoli.maximo.skd.model;

import psdi.security.UserInfo;

/**
 * Leaves items unchanged, so leaf activities always report no change.
 */
public class PhysicalPercentCompleteMethod implements IPercentCompleteMethod
{	
	public PhysicalPercentCompleteMethod(UserInfo userInfo)
	{
		//don't care about the user info for Physical	
	}
	
	public boolean updatePercentCompleteItem(IMXActivity item)
	{
		return false;
	}
}
