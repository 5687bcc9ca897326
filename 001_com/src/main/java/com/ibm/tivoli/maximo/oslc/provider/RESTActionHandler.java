package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Base of the REST actions (restsysaction rows): the action processor hands it the record or
 * the set the action is on and the action's definition, then calls action with the request and
 * the request body.
 */
public abstract class RESTActionHandler
{
	protected MboRemote mbo;
	protected MboSetRemote mboSet;
	protected OslcActionInfo actionInfo;
	protected String osName;
	/** Values in the request are in the user's locale (integration context property "contentlocalized"). */
	protected boolean contentLocalized = psdi.iface.mic.IntegrationContext.getCurrentContext() != null
			&& psdi.iface.mic.IntegrationContext.getCurrentContext().getBooleanProperty("contentlocalized", false);

	public void setMbo(MboRemote mbo)
	{
		this.mbo = mbo;
	}

	public void setMboSet(MboSetRemote mboSet)
	{
		this.mboSet = mboSet;
	}

	public void setActionInfo(OslcActionInfo actionInfo)
	{
		this.actionInfo = actionInfo;
	}

	public void setOsName(String osName)
	{
		this.osName = osName;
	}

	public abstract OslcResourceResponse action(OslcRequest request, byte[] actionData) throws MXException, RemoteException;
}
