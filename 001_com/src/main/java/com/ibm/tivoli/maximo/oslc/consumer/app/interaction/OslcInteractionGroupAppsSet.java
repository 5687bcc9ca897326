package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The applications of an interaction group (object OSLCINTGRPAPPS): its records are OslcInteractionGroupApps.
 * The set keeps which menus the group has copied (original menu id -> the group's menu id) while they are saved.
 */
public class OslcInteractionGroupAppsSet extends MboSet
{
	/**
	 * Returned live by getMenuMap, so callers add to this map directly; it lasts as long as the
	 * set.
	 */
	private final Map<String, String> menuMap = new HashMap<String, String>();

	public OslcInteractionGroupAppsSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Every record made for this set is an OslcInteractionGroupApps.
		return new OslcInteractionGroupApps(ms);
	}

	public Map<String, String> getMenuMap()
	{
		return menuMap;
	}
}
