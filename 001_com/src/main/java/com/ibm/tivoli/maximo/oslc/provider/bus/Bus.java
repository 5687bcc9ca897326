package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;

import psdi.util.MXException;

/**
 * The bus of the servers (members) of this installation as the REST API reaches it.
 */
public interface Bus
{
	/**
	 * Answers a request path below the bus with the response to send.
	 */
	OslcResourceResponse getResource(String requestPath, OslcRequest request) throws MXException, RemoteException;
}
