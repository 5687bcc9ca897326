package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.util.List;

import psdi.util.MXException;

/**
 * Answers the requests to one bus resource and makes the URIs of its sub-resources.
 */
public interface ResourceHandler
{
	/**
	 * Answers a request whose path starts at this resource's context.
	 */
	BusResource handleResourceRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException;

	String createURI(List<String> resPath) throws MXException, RemoteException;
}
