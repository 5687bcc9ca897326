/*
 * Parses resource paths and URIs of the form os/{osname}/{id} and finds the matching record. An id
 * starting with an underscore is Base64url text holding either a numeric unique id or key pairs
 * joined by &. decode and findById turn it into a where clause on the structure's primary object,
 * and resolvePath uses the same lookup to fill a ResolvedResource for a collection or a single
 * record.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.json.java.JSONArtifact;

import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Resolves the path of a request below os/ (a structure's collection, or one of its records by id)
 * and a resource URI of this server back to its structure, id and record.
 */
public class LocalURIResolver
{
	private final String uri;
	private String osName;
	private String resourceId;

	public LocalURIResolver()
	{
		this.uri = null;
	}

	public LocalURIResolver(String uri)
	{
		this.uri = uri;
		// Only the text after the first "os/" is used: "/oslc/os/mxasset/_MTIz" gives osName
		// MXASSET and resourceId "_MTIz", while a URI without "os/" leaves both null.
		int i = uri == null ? -1 : uri.indexOf("os/");
		if (i >= 0) {
			String[] parts = uri.substring(i + 3).split("/");
			osName = parts[0].toUpperCase();
			if (parts.length > 1)
				resourceId = parts[1];
		}
	}

	public String getOSName() { return osName; }
	public String getResourceId() { return resourceId; }

	public boolean isIdURI()
	{
		// True only for the underscore-prefixed encoded form.
		return resourceId != null && resourceId.startsWith("_");
	}

	/** The id's key values: the unique id of the structure's object, or the k=v pairs of a key URI. */
	public Map<String, Object> getKeyValueMap()
	{
		Map<String, Object> m = new HashMap<String, Object>();
		if (resourceId == null)
			return m;
		String clear = decode(resourceId);
		// Without any '=' the decoded id is a unique id, returned under "_id". Otherwise each pair
		// is split at its first '=', so a value may itself contain '=', and pieces with no name
		// before the '=' are dropped.
		if (clear.indexOf('=') < 0) {
			m.put("_id", clear);
			return m;
		}
		for (String kv : clear.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(kv.substring(0, eq), kv.substring(eq + 1));
		}
		return m;
	}

	public MboRemote getMboForURI(UserInfo userInfo) throws MXException, RemoteException
	{
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		// Returns null when the structure is not in the cache, and findById returns null when no
		// record matches.
		if (mosInfo == null)
			return null;
		MboSetRemote set = MXServer.getMXServer().getMboSet(mosInfo.getPrimaryMosDetailInfo().getObjectName(), userInfo);
		return findById(set, resourceId);
	}

	static String decode(String id)
	{
		// Text without the underscore prefix is taken as already clear; text that is not valid
		// Base64url falls back to the characters after the underscore.
		if (!id.startsWith("_"))
			return id;
		String s = id.substring(1);
		try {
			return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static MboRemote findById(MboSetRemote set, String id) throws MXException, RemoteException
	{
		String clear = decode(id);
		String uid = set.getMboSetInfo().getUniqueIDName();
		// A clear id without '=' must parse as a long, or NumberFormatException is thrown.
		if (clear.indexOf('=') < 0) {
			set.setWhere(uid + " = " + Long.parseLong(clear.trim()));
		} else {
			psdi.mbo.SqlFormat sf = null;
			StringBuilder w = new StringBuilder();
			String[] kvs = clear.split("&");
			// Every key name must match an identifier pattern before it is placed into the where
			// clause; the values are bound as numbered parameters through SqlFormat, typed by the
			// set's attribute of that name.
			for (String kv : kvs)
				if (!kv.substring(0, kv.indexOf('=')).matches("[A-Za-z_][A-Za-z0-9_]*"))
					throw new MXApplicationException("oslc", "resourcenotfound", new String[] { id });
			for (int i = 0; i < kvs.length; i++)
				w.append(i == 0 ? "" : " and ").append(kvs[i].substring(0, kvs[i].indexOf('='))).append(" = :").append(i + 1);
			sf = new psdi.mbo.SqlFormat(set.getUserInfo(), w.toString());
			for (int i = 0; i < kvs.length; i++)
				sf.setObject(i + 1, set.getName(), kvs[i].substring(0, kvs[i].indexOf('=')), kvs[i].substring(kvs[i].indexOf('=') + 1));
			set.setWhere(sf.format());
		}
		// reset runs the new where clause; getMbo(0) returns the first match, or null when none
		// matches.
		set.reset();
		return set.getMbo(0);
	}

	/** path = [osname] (the collection) or [osname, id] (one record). */
	public ResolvedResource resolvePath(String osName, List<String> path, OslcRequest request) throws MXException, RemoteException
	{
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
		if (mosInfo == null)
			throw new MXApplicationException("system", "unknownobject", new String[] { osName.toUpperCase() });
		ResolvedResource rr = new ResolvedResource();
		rr.osName = osName;
		MboSetRemote set = MXServer.getMXServer().getMboSet(mosInfo.getPrimaryMosDetailInfo().getObjectName(), request.getUserInfo());
		// The set is bound to the structure's authorization app before any record is fetched.
		set.setApp(mosInfo.getAuthApp());
		OslcResourceInfo info = OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		rr.resDetInfo = info == null ? null : info.getPrimaryResourceDetailInfo();
		// A path holding only the structure name yields the unfiltered set as a collection.
		// Otherwise path.get(1) is the id, and an id that finds nothing throws resourcenotfound
		// instead of returning null.
		if (path.size() <= 1) {
			rr.mboSet = set;
			rr.collection = true;
			return rr;
		}
		MboRemote mbo = findById(set, path.get(1));
		if (mbo == null)
			throw new MXApplicationException("oslc", "resourcenotfound", new String[] { path.get(1) });
		rr.mbo = mbo;
		rr.rootMbo = mbo;
		return rr;
	}

	/** What a request path resolved to. */
	public static class ResolvedResource
	{
		/**
		 * Filled only by resolvePath: for a collection mbo and rootMbo stay null, and for a record
		 * mboSet stays null.
		 */
		String osName;
		MboSetRemote mboSet;
		MboRemote mbo;
		MboRemote rootMbo;
		OslcResourceDetailInfo resDetInfo;
		boolean collection;
		public boolean thumbnail;

		public String getOsName() { return osName; }
		public MboSetRemote getMboSet() { return mboSet; }
		public MboRemote getMbo() { return mbo; }
		public psdi.mbo.Mbo getOSRootMbo() { return (psdi.mbo.Mbo) rootMbo; }
		public OslcResourceDetailInfo getOslcResourceDetailInfo() { return resDetInfo; }
		public boolean isCollection() { return collection; }
		/**
		 * These accessors return fixed values, so a resolved resource here is never reported as an
		 * attachment, metadata, external resource or cached item.
		 */
		public boolean isAttachment() { return false; }
		public boolean isMeta() { return false; }
		public boolean isExtRes() { return false; }
		public JSONArtifact getJSON() { return null; }
		public boolean isQueryWhereApplied() { return false; }
		public boolean isRelatedMboResource() { return false; }
		public String getLookupSrcAttr() { return null; }
		public String getETag() { return null; }
		public String getParentPath() { return null; }
		public boolean isCacheIt() { return false; }
	}
}
