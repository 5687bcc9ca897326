package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of interaction records (object OSLCINTERACTION): its records are OslcInteraction.
 */
public class OslcInteractionSet extends MboSet
{
	public OslcInteractionSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Every record made for this set is an OslcInteraction, so callers can cast its records to it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new OslcInteraction(ms);
	}
}
