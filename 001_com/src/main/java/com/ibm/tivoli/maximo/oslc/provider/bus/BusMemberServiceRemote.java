package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.util.List;

import psdi.util.MXException;

/**
 * A member (server) of the bus as its resources see it: it makes the URI of a resource path
 * below the member.
 */
public interface BusMemberServiceRemote
{
	/**
	 * Joins the path elements below the member into a URI.
	 */
	String createURI(List<String> resPath) throws RemoteException, MXException;

	/** The resource of a path below members/{id}: the member itself, or a resource its handlers answer. */
	BusResource getResourceInfo(List<String> resPath, BusRequest request) throws RemoteException, MXException;
}
