/*
 * Answers the map's linear-feature requests with fixed results. None of the methods reads its
 * arguments, so callers get an empty attribute map, an empty id list, null graphic and delete
 * results, and an unchanged measure.
 */
package com.ibm.tivoli.maximo.map;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** Linear features on the map (needs the linear option, which has no licence here). */
public class MapLinearUtils {
	/**
	 * Each call returns a new empty map, so a caller that adds to it changes nothing shared.
	 */
	public Map<String, Integer> loadAttributesFromTemplate(String template, String objectName, MboRemote appMbo, UserInfo userInfo) throws MXException, RemoteException {
		return new HashMap<String, Integer>();
	}

	/**
	 * The where clause is not evaluated, so no graphic ids are ever returned.
	 */
	public List<Long> getLinearGraphicsbyWhereClause(String whereClause, String objectName, MboRemote appMbo, UserInfo userInfo) throws RemoteException, MXException, ScriptException {
		return new ArrayList<Long>();
	}

	/**
	 * Null, not an empty string, so callers must check before using the result.
	 */
	public String getLinearLayerGraphicInfo(MboRemote mbo, String objectname, String relationship, String msgTemplate, String mapName, UserInfo userinfo, Map<String, String> attributes) throws RemoteException, MXException {
		return null;
	}

	public String deleteLinearSegment(MboRemote appMbo, String objectName, String relationship, Map<String, String> attributes, UserInfo userinfo) throws RemoteException, MXException {
		return null;
	}

	/**
	 * The units are not read: 12.5 from feet to metres stays 12.5.
	 */
	public double convertMeasure(double measure, String unitSource, String unitDestiny) {
		return measure;
	}
}
