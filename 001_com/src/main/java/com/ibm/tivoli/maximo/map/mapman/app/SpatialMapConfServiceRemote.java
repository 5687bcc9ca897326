/*
 * Remote service that gives, for a business object name and a user session, the names of its
 * linkable attributes.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import java.rmi.RemoteException;
import java.util.Set;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** The spatial map configuration service (PLUSSGIS). */
public interface SpatialMapConfServiceRemote {
	Set<String> getMboLinkableAttributes(String mboName, UserInfo userInfo) throws MXException, RemoteException;
}
