/*
 * Looks up a named saved query among the resource information cached for the structure given at
 * construction, and sets that query's clause as the where of the given set. An unknown name, or a
 * query that has no clause, raises an error instead.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Applies a saved query of a resource (its where clause) to the set of a request.
 */
public class SavedQueryHandler
{
	private final String osName;

	public SavedQueryHandler(String osName)
	{
		this.osName = osName;
	}

	public void query(String savedQuery, OslcRequest request, MboSetRemote mboSet) throws MXException, RemoteException
	{
		query(savedQuery, request, mboSet, false);
	}

	public void query(String savedQuery, OslcRequest request, MboSetRemote mboSet, boolean qbe) throws MXException, RemoteException
	{
		// The structure name is upper-cased before the lookup, so "mxasset" and "MXASSET" reach
		// the same entry.
		OslcResourceInfo info = OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		// A missing resource entry or saved query map yields null here, which the check below
		// turns into the invalidsavedquery error rather than a NullPointerException.
		SavedQueryInfo sqi = info == null || info.getSavedQueryMap() == null ? null : info.getSavedQueryMap().get(savedQuery);
		if (sqi == null || sqi.getClause() == null)
			throw new MXApplicationException("oslc", "invalidsavedquery", new String[] { savedQuery });
		mboSet.setWhere(sqi.getClause());
	}
}
