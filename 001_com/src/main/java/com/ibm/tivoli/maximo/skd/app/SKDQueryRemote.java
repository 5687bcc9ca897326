/*
 * Declares the remote calls on a scheduler query record: the default object name for a
 * relationship, copying queries from a set, and setting values from a where clause.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The remote view of a scheduler query record.
 */
public interface SKDQueryRemote extends MboRemote {
	String getDefaultObjectName(String relationShipName) throws MXException, RemoteException;

	void copyQuerys(MboSetRemote querySet) throws MXException, RemoteException;

	void setQueryValues(String whereClause) throws MXException, RemoteException;
}
