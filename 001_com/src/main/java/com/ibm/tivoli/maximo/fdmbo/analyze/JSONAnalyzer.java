package com.ibm.tivoli.maximo.fdmbo.analyze;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** What a resource type adds to a JSON resource call: the licence check before reading and the call's logging. */
public interface JSONAnalyzer {
	/**
	 * False means the product lacks the licence this resource type needs.
	 */
	boolean licenseCheck(String productName) throws MXException, RemoteException;

	void logAPICall(String productName, String resourceName, UserInfo userInfo) throws MXException, RemoteException;
}
