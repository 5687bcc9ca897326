package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.rmi.RemoteException;

import psdi.app.signature.Bookmark;
import psdi.app.signature.BookmarkSet;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Mbo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class BookmarkHandler 
{	
	/**
	 * return the bookmarks that exist for the requesting user in the following format:
	 * <pre>
	 * {"member": [{bookmark1}, {bookmark2},...]}
	 * </pre>
	 * 
	 * the array key is "rdfs:member" unless the request asks for lean JSON.
	 * Each bookmark is serialized like the base resource of the object structure.
	 * 
	 * Empty array if no bookmarks; null if the object structure has no authorized app.
	 * 
	 * @param osName
	 * @param request
	 * @throws RemoteException 
	 * @throws MXException 
	 */
	public OslcResourceResponse getBookMarks(String osName, OslcRequest request) throws RemoteException, MXException 
	{
		BookmarkSet bmm = null;
		try 
		{
			bmm = (BookmarkSet) MXServer.getMXServer().getMboSet("bookmark", request.getUserInfo());
			bmm.setOrderBy("enterdate desc");

			// osName is upper-cased for the cache lookup. An unknown name gives a null MosInfo,
			// and the next line would then fail.
			MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
			if (mosInfo.getAuthApp() == null) 
			{
				if (OslcUtils.getLogger().isInfoEnabled()) 
				{
					OslcUtils.getLogger().info("no authorized app set - so no bookmarks...");
				}
				return null;
			}
			// Bookmarks are filtered to the object structure's authorized app and the requesting
			// user, newest first given the enterdate order.
			bmm.setQbe("app", "=" + mosInfo.getAuthApp());
			bmm.setQbe("userid", "=" + request.getUserInfo().getUserName());

			Bookmark bm = (Bookmark) bmm.moveFirst();
			JSONObject response = new JSONObject();
			JSONArray ja = new JSONArray();
			response.put(request.isLeanJSON() ? "member" : "rdfs:member", ja);
			while (bm != null) 
			{
				// The bookmark's key record is serialized as the object structure's root resource.
				Mbo mbo = (Mbo) bm.getKeyMbo(); // will be the mos 'resource'
				ja.add(serializeMbo(mbo, osName, request));
				bm = (Bookmark) bmm.moveNext();
			}
			return new OslcResourceResponse(response);
		} 
		finally 
		{ 
			// The bookmark set is closed on every path, including the early null return.
			if (bmm != null) 
			{
				bmm.close(); 
			}	
		}
	}

	private JSONObject serializeMbo(Mbo mbo, String osName, OslcRequest request) throws RemoteException, MXException 
	{
		OSOslcJsonSerializer ser = new OSOslcJsonSerializer(osName, request, null);
		JSONObject jo = ser.serializeResourceAsObject(mbo);
		return jo;
	}
}
