package com.ibm.tivoli.maximo.map;

import java.rmi.RemoteException;

import com.ibm.json.java.JSONArray;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** Map tips of a record (templates of the MAPTIP configuration; none are kept here). */
public class MapTipUtils {
	/**
	 * Always null, so callers find no template for any site or object.
	 */
	public MapTipTemplateData getMapTipFor(String siteId, String mboName, UserInfo userInfo) throws RemoteException, MXException {
		return null;
	}

	/**
	 * Always null.
	 */
	public String getMapTipData(MboRemote mbo, MapTipTemplateData template, UserInfo userInfo, String templateField, JSONArray mapTipOverrides) throws RemoteException, MXException {
		return null;
	}

	/**
	 * Nothing is cached here, so there is nothing to clear.
	 */
	public void clearMapTipTemplateCache() {
	}
}
