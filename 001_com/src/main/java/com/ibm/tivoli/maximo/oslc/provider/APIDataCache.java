package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import com.ibm.json.java.JSONObject;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A cache that adds its data for a key to a REST response object.
 */
public interface APIDataCache {
	/**
	 * Adds what the cache holds for key to jo, the record's JSON object being built.
	 */
	void processAPIRequest(String key, UserInfo userInfo, JSONObject jo) throws MXException, RemoteException;
}
