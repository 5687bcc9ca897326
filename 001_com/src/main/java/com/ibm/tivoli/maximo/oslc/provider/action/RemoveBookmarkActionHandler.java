/*
 * Deletes the calling record's bookmark. It queries the bookmark set by the application of the
 * record's set, the record's unique ID and the user name taken from the record. It deletes the
 * first match and saves, and closes the set in finally. The action returns no response body.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;

import java.rmi.RemoteException;

import psdi.app.signature.BookmarkSet;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class RemoveBookmarkActionHandler extends RESTActionHandler {

	public OslcResourceResponse action(OslcRequest request, byte[] actionData)
			throws MXException, RemoteException {
		
		BookmarkSet bmm = null;
		try {
			bmm = (BookmarkSet) MXServer.getMXServer().getMboSet("bookmark", request.getUserInfo()	);		
	    	bmm.setQbe("app","="+mbo.getThisMboSet().getApp());
	    	// The unique ID is compared as a string formatted for the user's locale, not as a
	    	// number.
	    	bmm.setQbe("keyvalue","="+MXFormat.longToString(mbo.getUniqueIDValue(), mbo.getUserInfo().getLocale()));
	    	bmm.setQbe("userid","="+mbo.getUserName());
	    	MboRemote bmMbo = bmm.moveFirst();
	    	// With no match nothing is deleted or saved, and the action still returns null.
	    	if (bmMbo != null) {
	    		bmMbo.delete(2L);
	    		bmm.save();
	    	}
		} finally {
			if (bmm != null) {
				bmm.close();
			}
		}
		
		return null;
	}
}
