/*
 * Holds one user's subscription settings as read from osusersubscription and turns the stored
 * notification type into flags. Both constructors store the same values and translate userNotfType
 * through the NOTFTYPE domain to its internal value. They set at most one of the sms, email,
 * silent and pushNotification flags. The nine-argument form leaves osUserSubscriptionId at 0. No
 * shown member changes a field after construction.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;

import psdi.server.MXServer;
import psdi.util.MXException;

public class OSSubscriptionInfo
{
	private String eventForUser;
	private String epName;
	private String pushUriTemplate;
	private String pushTag;
	private String pushTitle;
	private java.sql.Date snoozeTill;
	private String userCondition;
	private String msgTemplate;
	private boolean email=false;
	private boolean sms=false;
	private boolean silent=false;
	private boolean pushNotification=false;
	private String userNotfType=null;
	private String userNotfInternalType=null;
	private long osUserSubscriptionId;

	public OSSubscriptionInfo(String eventForUser,String epName, String pushUriTemplate, String pushTag, String pushTitle, java.sql.Date snoozeTill, String userCondition, String msgTemplate, String userNotfType)
	{
		this.eventForUser=eventForUser;
		this.epName=epName;
		this.pushUriTemplate=pushUriTemplate;
		this.pushTag=pushTag;
		this.pushTitle=pushTitle;
		// An empty template is stored as null, so getMessageTemplateInfo treats an empty template
		// and a missing one alike.
		this.msgTemplate=msgTemplate!=null && !msgTemplate.isEmpty() ? msgTemplate :null;
		this.userNotfType=userNotfType;
		this.snoozeTill=snoozeTill;
		this.userCondition=userCondition;
		if (userNotfType!=null)
		{
			try
			{
				// When translation fails, the raw value is used as is, so a value that is already
				// internal, such as EMAIL, still sets its flag.
				userNotfInternalType= MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("NOTFTYPE", userNotfType);
			}catch (RemoteException | MXException e)
			{
				userNotfInternalType=userNotfType;
			}
			// The comparison is case-sensitive, and a value matching none of the four leaves every
			// flag false. A null userNotfType skips this block entirely.
			if (userNotfInternalType.equals("SMS"))
				sms=true;
			else if (userNotfInternalType.equals("EMAIL"))
				email=true;
			else if (userNotfInternalType.equals("SILENT"))
				silent=true;
			else if (userNotfInternalType.equals("PUSHNOTIFICATION"))
				pushNotification=true;
		}

	}

	/**
	 * The subscription cache loader uses this form, passing the row's osusersubscriptionid.
	 */
	public OSSubscriptionInfo(String eventForUser,String epName, String pushUriTemplate, String pushTag, String pushTitle, java.sql.Date snoozeTill, String userCondition, String msgTemplate, String userNotfType,long osUserSubscriptionId)
	{
		this.eventForUser=eventForUser;
		this.epName=epName;
		this.pushUriTemplate=pushUriTemplate;
		this.pushTag=pushTag;
		this.pushTitle=pushTitle;
		this.msgTemplate=msgTemplate!=null && !msgTemplate.isEmpty() ? msgTemplate :null;
		this.userNotfType=userNotfType;
		this.snoozeTill=snoozeTill;
		this.userCondition=userCondition;
		this.osUserSubscriptionId=osUserSubscriptionId;
		if (userNotfType!=null)
		{
			try
			{
				userNotfInternalType= MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("NOTFTYPE", userNotfType);
			}catch (RemoteException | MXException e)
			{
				userNotfInternalType=userNotfType;
			}
			if (userNotfInternalType.equals("SMS"))
				sms=true;
			else if (userNotfInternalType.equals("EMAIL"))
				email=true;
			else if (userNotfInternalType.equals("SILENT"))
				silent=true;
			else if (userNotfInternalType.equals("PUSHNOTIFICATION"))
				pushNotification=true;
		}

	}

	public boolean isSilent()
	{
		return silent;
	}

	public String getUserNotificationType()
	{
		return userNotfType;
	}
	public boolean isEmail()
	{
		return email;
	}
	public boolean isSMS()
	{
		return sms;
	}
	public boolean isPushNotification()
	{
		return pushNotification;
	}
	public String getMessageTemplate()
	{
		return msgTemplate;
	}

	/**
	 * Returns null without a lookup when no template is set. Otherwise the template is fetched
	 * from MessageTemplateCache on every call.
	 */
	public MessageTemplateInfo getMessageTemplateInfo()
	{
		return msgTemplate==null ? null : MessageTemplateCache.getInstance().getMessageTemplate(msgTemplate);
	}

	public java.sql.Date getSnoozeTill()
	{
		return snoozeTill;
	}

	public String getUserCondition()
	{
		return userCondition;
	}

	public String getPushUriTemplate()
	{
		return pushUriTemplate;
	}
	public String getPushTag()
	{
		return pushTag;
	}

	public String getPushTitle()
	{
		return pushTitle;
	}

	public String getEventForUser()
	{
		return eventForUser;
	}
	public String getEpName()
	{
		return epName;
	}
	/**
	 * Zero when the object was built with the constructor that takes no id.
	 */
	public long getOsUserSubscriptionId()
	{
		return osUserSubscriptionId;
	}
}
