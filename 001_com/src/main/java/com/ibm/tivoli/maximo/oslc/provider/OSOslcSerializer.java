package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.OslcQuery;

import psdi.iface.mos.MosDefinitionImpl;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * What the serializers of an object structure resource share: the request, the structure and
 * resource descriptions, the selected properties and the paging of the request.
 */
public abstract class OSOslcSerializer
{
	private static final MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.oslc");

	protected final String osName;
	protected final OslcRequest oslcRequest;
	protected final MosInfo mosInfo;
	protected OslcResourceInfo resourceInfo;
	protected final MosDefinitionImpl msi = new MosDefinitionImpl();
	protected final LocalURIGenerator luriGen = new LocalURIGenerator();
	protected final StringBuilder rsBuffer = new StringBuilder();
	protected MboSetInfo mboSetInfo;
	protected Map<String, OslcResourceProperty> resourceProperties;
	protected String resURI;
	protected String resDfltNsURI;
	protected String selfrefRelation;
	protected boolean leanJson;
	protected boolean bcollectionTotalCount;
	protected boolean paging;
	protected boolean dropNulls = true;
	protected boolean showHidden;
	protected boolean setValueMode;
	protected boolean retainMbos;
	protected boolean addSchema;
	protected boolean addSchemaUrl;
	protected int pageSize = -1;
	protected int pageNum = 1;

	public OSOslcSerializer(String osName, OslcRequest oslcRequest) throws MXException, RemoteException
	{
		this.osName = osName;
		this.oslcRequest = oslcRequest;
		// The structure name is upper-cased for every lookup. The structure is checked before its
		// OSLC resource, so an unknown name fails with "unknownobject" rather than "noresource".
		this.mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
		if (mosInfo == null)
			throw new MXApplicationException("system", "unknownobject", new String[] { osName.toUpperCase() });
		this.resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		if (resourceInfo == null)
			throw new MXApplicationException("oslc", "noresource", new String[] { osName.toUpperCase() });
		// Field metadata comes from the primary object of the structure, not from any child
		// object.
		this.mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mosInfo.getPrimaryMosDetailInfo().getObjectName());
		this.resDfltNsURI = resourceInfo.getDefaultNamespace();
		this.msi.setMosName(osName.toUpperCase());
		this.leanJson = oslcRequest.isLeanJSON();
		this.resURI = OslcSerializationUtil.resPathToURI(oslcRequest.getAbsolutePath());
		this.bcollectionTotalCount = oslcRequest.getBooleanQueryParam("collectioncount");
		// Paging stays on unless the parameter is exactly "0". A value such as "false" leaves it
		// on. The "dropnulls" parameter below follows the same rule.
		this.paging = !"0".equals(oslcRequest.getQueryParam("paging"));
		this.dropNulls = !"0".equals(oslcRequest.getQueryParam("dropnulls"));
		this.showHidden = oslcRequest.getBooleanQueryParam("showhidden");
		this.setValueMode = oslcRequest.isSetValueMode();
		this.retainMbos = oslcRequest.isRetainsMbos();
		this.addSchema = oslcRequest.getBooleanQueryParam("addschema");
		this.addSchemaUrl = oslcRequest.getBooleanQueryParam("addschemaurl");
		this.selfrefRelation = oslcRequest.getQueryParam("selfref");
		// Without a parsed query, the page size stays -1 (no size) and the page number stays 1.
		OslcQuery q = oslcRequest.getOslcQuery();
		if (q != null) {
			pageSize = q.getPageSize();
			pageNum = q.getPageNumber();
		}
		// The resource default fills in only when the request gave no positive size and paging is
		// on. For example, no size with a default of 20 gives 20, but the same request with
		// paging=0 keeps -1.
		if (pageSize <= 0 && resourceInfo.getDefaultPageSize() > 0 && paging)
			pageSize = resourceInfo.getDefaultPageSize();
	}

	protected MXLogger getLogger()
	{
		return LOGGER;
	}

	/**
	 * Writes only when debug is enabled on the "maximo.oslc" logger.
	 */
	protected void debug(String msg)
	{
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(msg);
	}

	protected Map<String, OslcResourceProperty> getPropertiesFromRequest(boolean queryResource) throws MXException, RemoteException
	{
		return OslcUtils.getPropertiesFromRequest(oslcRequest, osName, queryResource, leanJson);
	}

	/** Rows may be skipped in the database when a later page is asked for. */
	protected boolean isAllowSkipRows()
	{
		return false;
	}

	/** Members are indexed by their position in the set (local resources). */
	protected boolean isIndexOnLocalResource()
	{
		return oslcRequest.getBooleanQueryParam("indexlocal");
	}

	/** The collection URI a member URI belongs to (its last path element dropped). */
	protected String deriveCollectionURIFromMemberURI(String memberURI)
	{
		// For example, "a/b/c" gives "a/b" and "/x" gives "". A null URI, or one without a slash,
		// is returned as it is.
		int i = memberURI == null ? -1 : memberURI.lastIndexOf('/');
		return i < 0 ? memberURI : memberURI.substring(0, i);
	}

	/** A linked resource from the linked-resource cache (none is cached here). */
	protected JSONObject prepareCachedResource(JSONObject prefixes, String linkedOSName, String uri, Map<String, Object> keyValueMap)
			throws MXException, RemoteException
	{
		return null;
	}

	/** The document of an attachment record, from its file. */
	protected byte[] getAttachment(String uri, MboRemote attachment) throws MXException, RemoteException
	{
		// The "urlname" attribute is read as a local file path. A read failure is reported as
		// "attachmentnotfound" with the request URI.
		try {
			return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(attachment.getString("urlname")));
		} catch (java.io.IOException e) {
			throw new MXApplicationException("oslc", "attachmentnotfound", new String[] { uri }, e);
		}
	}

	/**
	 * A missing file counts as size 0 rather than an error, unlike getAttachment.
	 */
	protected long getAttachmentSize(MboRemote attachment) throws MXException, RemoteException
	{
		java.io.File f = new java.io.File(attachment.getString("urlname"));
		return f.exists() ? f.length() : 0L;
	}

	/** Namespace prefixes are left out of property names (lean JSON). */
	protected boolean isExcludeNS()
	{
		return false;
	}

	/**
	 * Null, empty and whitespace-only strings all count as null.
	 */
	protected static boolean isNull(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	/** The most records a collection answer holds (mxe.oslc.maxfetchlimit, else no limit). */
	protected int getMaxFetchLimit(OslcResourceInfo info)
	{
		// An unset or non-numeric property gives -1, meaning no limit. Surrounding spaces are
		// trimmed, so " 500 " gives 500.
		String v = psdi.iface.mic.MicUtil.getProperty("mxe.oslc.maxfetchlimit");
		try {
			return v == null ? -1 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Closes the set of a request that is not kept for stable paging. */
	protected void cleanUpMboSet(MboSetResource msr, psdi.iface.mos.MboIterator mboSet) throws MXException, RemoteException
	{
		// Only a set that no MboSetResource holds is closed here. A set held by one stays open for
		// later pages.
		if (msr == null && mboSet != null)
			mboSet.cleanup();
	}

	/** The cached properties of a linked resource hold every property the request selects. */
	protected boolean isAvailableFromSourceResource(String linkedOSName, java.util.Set<String> cachedProps, Map<String, OslcResourceProperty> props)
	{
		// Null properties give false. An empty selection gives true, since every set contains the
		// empty set. The cachedProps argument must not be null.
		return props != null && cachedProps.containsAll(props.keySet());
	}

	/** The record of a structure by its key values. */
	protected psdi.mbo.Mbo getMboFromKeyValueMap(String osName, Map<String, Object> keyValueMap, psdi.security.UserInfo userInfo) throws MXException, RemoteException
	{
		// An unknown structure gives null. Each key value becomes an exact-match QBE ("=" + value)
		// on the primary object, and the first match is returned.
		MosInfo mi = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
		if (mi == null)
			return null;
		psdi.mbo.MboSetRemote set = MXServer.getMXServer().getMboSet(mi.getPrimaryMosDetailInfo().getObjectName(), userInfo);
		for (Map.Entry<String, Object> e : keyValueMap.entrySet())
			set.setQbe(e.getKey(), "=" + e.getValue());
		return (psdi.mbo.Mbo) set.getMbo(0);
	}
}
