package com.ibm.tivoli.maximo.oslc.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** The saved queries of an object structure, from its resource in the OSLC resource cache. */
public class MaxSavedQueryProcessor
{
	public static List<SavedQueryInfo> getAllSavedQueriesForOS(String osName, UserInfo userInfo) throws MXException
	{
		List<SavedQueryInfo> list = new ArrayList<SavedQueryInfo>();
		Map<String, OslcResourceInfo> map = OslcResourceCache.getInstance().getOslcResourceMap();
		// The name is used as given, not uppercased. An unknown structure, or one without saved
		// queries, gives an empty list, never null.
		OslcResourceInfo info = map == null ? null : map.get(osName);
		if (info != null && info.getSavedQueryMap() != null)
			list.addAll(info.getSavedQueryMap().values());
		return list;
	}
}
