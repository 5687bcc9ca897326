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
	/**
	 * Null until the action processor calls the setters, before action.
	 */
	protected MboRemote mbo;
	protected MboSetRemote mboSet;
	protected OslcActionInfo actionInfo;
	protected String osName;
	/** The service the action is on (a request on a service rather than a record), or null. */
	protected psdi.server.AppService service;
	/** The transaction the action's changes are saved in, created by the action when it needs one. */
	protected psdi.txn.MXTransaction mxTrans;
	/** Whether the caller's right to the action was already checked from the action's meta. */
	protected boolean actionMetaAuthCheck = false;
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

	public void setService(psdi.server.AppService service)
	{
		this.service = service;
	}

	/** Whether the action is called by GET (else POST). */
	public boolean isGET()
	{
		// False unless a subclass overrides it.
		return false;
	}

	/** Whether the action is on a collection (else on one resource). */
	public boolean isCollection()
	{
		// False unless a subclass overrides it.
		return false;
	}

	/** The JSON of a record of the action's object structure. */
	protected OslcResourceResponse oslcSer(psdi.mbo.Mbo mbo, OslcRequest request) throws MXException, RemoteException
	{
		return new OSOslcJsonSerializer(osName, request, null).serializeResource(mbo);
	}

	/** The JSON of a set of records of the action's object structure. */
	protected OslcResourceResponse oslcSer(psdi.mbo.MboSet mboSet, OslcRequest request) throws MXException, RemoteException
	{
		// The set is walked through an MboSetIterator.
		return new OSOslcJsonSerializer(osName, request, null).serializeResource(new psdi.iface.mos.MboSetIterator(mboSet));
	}

	/**
	 * Called after the setters; actionData is the request body.
	 */
	public abstract OslcResourceResponse action(OslcRequest request, byte[] actionData) throws MXException, RemoteException;
}
