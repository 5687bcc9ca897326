package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The attribute search of a request (the "attrsearch" parameter: attribute values to match).
 */
public class SearchAttributeQueryHandler
{
	public static void applyAttributeSearch(OslcRequest request, MboSetRemote mboSet) throws MXException, RemoteException
	{
		String search = request.getQueryParam("attrsearch");
		if (search == null)
			return;
		// "a=1,b=2" sets QBE a=1 and b=2. Values cannot contain commas.
		for (String pair : search.split(",")) {
			int eq = pair.indexOf('=');
			// Pairs without '=', or that start with '=' and so have no attribute name, are
			// skipped.
			if (eq > 0)
				mboSet.setQbe(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}
}
