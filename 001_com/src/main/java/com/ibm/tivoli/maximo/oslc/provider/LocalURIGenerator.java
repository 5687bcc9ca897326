/*
 * Builds resource URIs that carry a record's id in a URL-safe form: the clear id is the record's
 * unique id, Base64url-encoded without padding and prefixed with an underscore. Links to records
 * of another structure encode their key pairs instead, and members of a collection can also be
 * addressed by position.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The URIs of this server's resources: {webapp}os/{osname}/{id}, the id being the record's unique id
 * (or the key values of a link's key map).
 */
public class LocalURIGenerator
{
	/**
	 * Both overloads ignore the info argument and return the unique id as text.
	 */
	public String getClearTextMboID(MboRemote mbo, OslcResourceInfo info) throws MXException, RemoteException
	{
		return String.valueOf(mbo.getUniqueIDValue());
	}

	public String getClearTextMboID(MboRemote mbo, psdi.iface.mos.MosDetailInfo info) throws MXException, RemoteException
	{
		return String.valueOf(mbo.getUniqueIDValue());
	}

	public String getEncodedMboID(MboRemote mbo, OslcResourceInfo info) throws MXException, RemoteException
	{
		// For unique id 123 the clear text "123" becomes "_MTIz"; the underscore lets
		// LocalURIResolver tell encoded ids from plain ones.
		return "_" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(getClearTextMboID(mbo, info).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public String getURI(MboRemote mbo, OslcResourceInfo info) throws MXException, RemoteException
	{
		return OslcUtils.getOslcWebAppURL() + "os/" + info.getOsName().toLowerCase() + "/" + getEncodedMboID(mbo, info);
	}

	public String getURI(String collectionURI, MboRemote mbo, OslcResourceInfo info) throws MXException, RemoteException
	{
		return collectionURI + "/" + getEncodedMboID(mbo, info);
	}

	public String getURI(String collectionURI, int index, OslcResourceInfo info) throws MXException, RemoteException
	{
		return collectionURI + "/" + index;
	}

	/** A link to a record of another structure by key values: {webapp}os/{linkos}/_{k1=v1&k2=v2}. */
	public String getURI(MboRemote mbo, String linkOSName, Map<String, String> keyMap, Map<String, Object> keyValueMap) throws MXException, RemoteException
	{
		// Pairs follow the key map's iteration order, and each value is the record's attribute
		// value, also copied into keyValueMap; assetnum=A1 and siteid=S1 give
		// assetnum=A1&siteid=S1 before encoding.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : keyMap.entrySet()) {
			String v = mbo.getString(e.getValue());
			keyValueMap.put(e.getKey(), v);
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
		}
		return OslcUtils.getOslcWebAppURL() + "os/" + linkOSName.toLowerCase() + "/_"
				+ java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
