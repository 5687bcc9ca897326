package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.TimeZone;

import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;

import psdi.security.UserInfo;

/**
 * What the scheduler's grid serializers need of the user: the user and the user's time zone.
 */
public class MXSerializationHelper implements TreeGridUtil.ITGSerializationHelper
{
	private final UserInfo userInfo;

	public MXSerializationHelper(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public TimeZone getUserTimeZone()
	{
		// With no user, or a user without a time zone, dates are written in the server's default
		// zone.
		return userInfo != null && userInfo.getTimeZone() != null ? userInfo.getTimeZone() : TimeZone.getDefault();
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}
}
