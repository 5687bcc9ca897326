/*
 * Turns business objects and object sets into JSON for REST responses, using either
 * namespace-prefixed RDF-style keys or lean keys such as href and member. The public serialize
 * methods build a root object, page through a set when there is one, and pass each record to
 * mbo2OslcJson. That method applies business and script rules, writes columns through
 * setMboColumnElement and extended properties through ExtendedPropertyHandler, and recurses into
 * child relations. State is shared across calls: linkedResourceCache is handed to nested
 * serializers that expand linked resources and is cleared when a top-level serialize finishes, and
 * walkUpPathMbos must be set by serializeWalkUpChildMbo before serializeResource so that only the
 * requested branch is walked. maxRowStamp and msr carry delta and paging state from the member
 * loop to the response headers.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tivoli.maximo.notification.RecordTouchedCache;
import com.ibm.tivoli.maximo.notification.ResourceMetaMemoryTable;
import com.ibm.tivoli.maximo.oslc.FileExtensionCache;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.consumer.OslcConstants;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptUtil;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.ContentTypeCache;
import com.ibm.tivoli.oslc.util.timedresource.TimedResourceCacheFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.apache.axiom.om.util.Base64;

import psdi.app.signature.BookmarkCache;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MboIterator;
import psdi.iface.mos.MboSetIterator;
import psdi.iface.mos.MosConstants;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.util.XMLUtils;
import psdi.mbo.FauxMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

/**
 * Relies on inherited fields such as osName, oslcRequest, resURI, resourceInfo, mosInfo, msi,
 * luriGen, pageSize, pageNum, leanJson, showHidden and dropNulls, which the constructors and
 * serialize methods read and in places overwrite.
 */
public class OSOslcJsonSerializer extends OSOslcSerializer implements MosConstants{
	
	
	/**
	 * Maps a linked resource URI to the JSON already built for it, so each target is expanded once
	 * per serialization; nested serializers receive this same map, and the top-level serialize
	 * methods clear it in their finally blocks.
	 */
	private Map<String, JSONObject> linkedResourceCache = null;
	
	/**
	 * Set only when the collectionbm query parameter equals "1" in the iterator-based collection
	 * path, then passed on to createResponseInfo.
	 */
	private boolean hasBookmark = false;
	/**
	 * When true, child relations and self-referencing hierarchies get no "<name>_collectionref"
	 * link.
	 */
	private boolean ignoreCollectionRefs = false;
	/**
	 * When true, no "prefixes" map is written anywhere; setIgnoreCollectionRefs also sets it.
	 */
	private boolean ignorePrefixMeta = false;
	
	/**
	 * Built at the end of each constructor, after leanJson and the localization flags are settled;
	 * it is handed the linkedCache and linkedCacheTemp maps.
	 */
	private ExtendedPropertyHandler extPropHandler;
	/**
	 * Adds a "<prop>_localized" string next to the raw value of numeric, boolean and date columns.
	 */
	private boolean addLocalizedRep = false;
	/**
	 * Replaces the raw value of numeric, boolean and date columns with the localized string;
	 * setMboColumnElement checks it before addLocalizedRep.
	 */
	private boolean setLocalizedRep = false;
	
	/**
	 * Keyed by a cumulative object path such as "PRIMARY/CHILD"; when non-null, mbo2OslcJson
	 * descends only into children whose getObjectPath() is a key, unless it is already walking
	 * down below the leaf.
	 */
	private Map<String, MboRemote> walkUpPathMbos = null;
	/**
	 * The leaf passed to serializeWalkUpChildMbo; once the recursion reaches it, its whole subtree
	 * is serialized.
	 */
	private MboRemote walkUpMboLeaf = null;
	/**
	 * Highest row stamp seen on header objects in delta fetch mode; serializeResource(MboIterator)
	 * sends it as the maxrowstamp header.
	 */
	private Long maxRowStamp = null;
	/**
	 * Stable result set looked up in the "oslc" timed cache by stable resource id; it carries the
	 * total count, the last index served and the highest row stamp across page requests.
	 */
	private MboSetResource msr = null;
	
	/**
	 * Filled from linkedCacheTemp after each mbo's extended properties are written, so entries
	 * built while one mbo was handled are seen by later mbos.
	 */
	private Map<String, JSONObject> linkedCache = new HashMap<String, JSONObject>();
	/**
	 * Receives linked entries from extPropHandler while one mbo is processed; copied into
	 * linkedCache and cleared in mbo2OslcJson.
	 */
	private Map<String, JSONObject> linkedCacheTemp = new HashMap<String, JSONObject>();
	
	public String getContentType() {
		return "application/json";
	}
	
	/**
	 * Also sets ignorePrefixMeta to the same value, so switching collection refs off drops prefix
	 * maps too; call setIgnorePrefixMeta afterwards to set the two apart.
	 */
	public void setIgnoreCollectionRefs(boolean ignoreCollectionRefs)
	{
		this.ignoreCollectionRefs = ignoreCollectionRefs;
		setIgnorePrefixMeta(ignoreCollectionRefs);
	}
	
	public void setIgnorePrefixMeta(boolean ignorePrefixMeta)
	{
		this.ignorePrefixMeta = ignorePrefixMeta;
	}
		
	/**
	 * Used for top-level requests and for nested serializers that expand linked resources, which
	 * pass the shared cache so every level reads and fills one map.
	 */
	public OSOslcJsonSerializer(String osName, OslcRequest oslcRequest, Map<String, JSONObject> linkedResourceCache) throws MXException, RemoteException {
		super(osName, oslcRequest);
		setIgnoreCollectionRefs(oslcRequest.isIgnoreCollectionRef());
		// A null cache is replaced by a fresh map, so the later get, put and clear calls never see
		// null.
		this.linkedResourceCache = linkedResourceCache == null ? new HashMap<String, JSONObject>() : linkedResourceCache;	
		
		// Only switches lean output on; otherwise the inherited leanJson value stays as it is.
		if(oslcRequest.isLeanJSON()){
			leanJson = true;
		}
		// When the integration context has contentlocalized set, localized output is always on:
		// added next to the raw value if the request asks for that, otherwise replacing it.
		// Without that property each request flag is honoured on its own, so both can be true.
		IntegrationContext ic = IntegrationContext.getCurrentContext();
		if (ic != null && ic.getBooleanProperty("contentlocalized", false)){
			if(oslcRequest.isAddLocalizedRep()){
				addLocalizedRep = true;
			} else {
				setLocalizedRep = true;
			}
		} else {
			if(oslcRequest.isAddLocalizedRep()){
				addLocalizedRep = true;
			}
			if(oslcRequest.isSetLocalizedRep()){
				setLocalizedRep = true;
			}
		}
		// The handler takes showHidden, dropNulls and leanJson at construction, so it must be
		// built after leanJson is final.
		extPropHandler = new ExtendedPropertyHandler(showHidden, dropNulls, leanJson, oslcRequest);
		extPropHandler.setAddLocalizedRep(addLocalizedRep);
		extPropHandler.setSetLocalizedRep(setLocalizedRep);
		extPropHandler.setLinkedCache(linkedCache);
		extPropHandler.setLinkedCacheTemp(linkedCacheTemp);
	}
	
	/**
	 * Variant whose lean setting comes from the argument rather than the request, and which always
	 * starts its own linked resource cache.
	 */
	public OSOslcJsonSerializer(String osName, OslcRequest oslcRequest, boolean leanJson) throws MXException, RemoteException {
		super(osName, oslcRequest);
		setIgnoreCollectionRefs(oslcRequest.isIgnoreCollectionRef());
		IntegrationContext ic = IntegrationContext.getCurrentContext();
		if (ic != null && ic.getBooleanProperty("contentlocalized", false)){
			if(oslcRequest.isAddLocalizedRep()){
				addLocalizedRep = true;
			} else {
				setLocalizedRep = true;
			}
		} else {
			if(oslcRequest.isAddLocalizedRep()){
				addLocalizedRep = true;
			}
			if(oslcRequest.isSetLocalizedRep()){
				setLocalizedRep = true;
			}
		}
		// Each instance built here gets a private cache, so nested expansions made by it start
		// empty.
		linkedResourceCache = new HashMap<String, JSONObject>();
		// Assigned before the handler is created below, because the handler is given this value.
		this.leanJson = leanJson;
		
		extPropHandler = new ExtendedPropertyHandler(showHidden, dropNulls, leanJson, oslcRequest);
		extPropHandler.setAddLocalizedRep(addLocalizedRep);
		extPropHandler.setSetLocalizedRep(setLocalizedRep);
		extPropHandler.setLinkedCache(linkedCache);
		extPropHandler.setLinkedCacheTemp(linkedCacheTemp);
	}
	
	/**
	 * Namespaces are left out exactly when lean JSON is produced.
	 */
	@Override
	protected boolean isExcludeNS() {
		return leanJson;
	}
	
	/**
	 * Counts the rows of the set's where clause that also have a bookmark row for the set's
	 * application, user and unique id, and reports whether that count is above zero.
	 */
	private boolean hasBookmark(MboSetRemote mboSet) throws RemoteException, MXException {
		Connection connection = null;
		Statement s = null;
		ResultSet rs = null;
		try {
			String completeWhere = mboSet.getCompleteWhere();
			String eName= MicUtil.getEntityName(mboSet.getName());
			// The bookmark key is matched against the entity's unique id column; for an entity
			// named asset with unique id assetuid the clause compares keyvalue with
			// asset.assetuid.
			String whereClause = " exists (select bookmarkid from bookmark where app = '"  + mboSet.getApp()   + "' and keyvalue = "+eName.toLowerCase() +"." +mboSet.getMboSetInfo().getUniqueIDName().toLowerCase() + " and userid='" + mboSet.getUserName()  + "')";
			// An empty or blank where clause is replaced by the exists clause alone; otherwise the
			// clause is appended with " and ".
			completeWhere = completeWhere + ((completeWhere == null || completeWhere.trim().length() == 0)?whereClause : (" and " + whereClause));

			// The combined clause is run through SqlFormat with the set's user info before it is
			// placed in the count statement.
			SqlFormat sqlf = new SqlFormat(mboSet.getUserInfo(), completeWhere);
			completeWhere = sqlf.format();

			String sql = "select count(*) from "+eName.toLowerCase()+" where "+completeWhere;
			connection = MXServer.getMXServer().getDBManager().getConnection(mboSet.getUserInfo().getConnectionKey());
			s = connection.createStatement();
			rs = s.executeQuery(sql);
			// count(*) always returns one row, so the first row is read without checking.
			rs.next();
			return rs.getInt(1) > 0;
		} catch (SQLException sqle) {
			// SQL failures surface as a system/sql application error; failures while closing are
			// only logged.
			throw new MXApplicationException("system", "sql", sqle);
		}finally {
			try {
				if(rs != null) rs.close();
				if(s != null) s.close();
			} catch (SQLException e) {
				getLogger().warn(e.getMessage(), e);
			}
			// The connection is returned by the user's connection key, not by the Connection
			// object itself.
			if(connection != null) {
				MXServer.getMXServer().getDBManager().freeConnection(mboSet.getUserInfo().getConnectionKey());
			}
		}
	}
	
	/**
	 * Serializes the JSON tree into an in-memory buffer; any failure becomes an iface/mbojsonerror
	 * system exception, and a failure to close the buffer is only logged.
	 */
	protected byte[] convertJSONObjectToBytes(JSONObject ojo) throws MXException {
		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream();
			ojo.serialize(bo);

			return bo.toByteArray();
		} catch (Exception e1) {
			throw new MXSystemException("iface", "mbojsonerror", e1);
		} finally {
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
					getLogger().warn(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Adds a "schema" entry holding only an href to the JSON schema. It returns at once when
	 * addSchema is set, because addSchemaInfo has then already written the full schema under the
	 * same key.
	 */
	private void addSchemaUrlInfo(JSONObject responseJO) throws RemoteException, MXException {
		if (addSchema)
			return;
		JSONObject obj = new JSONObject();
		String publicURI = OslcUtils.getOslcWebAppURL();
		// For object structure MXASSET this gives "<web app URL>jsonschemas/mxasset".
		String oslcJsonSchemaBaseURL = publicURI + "jsonschemas/" + osName.toLowerCase();
		String select = oslcRequest.getQueryParam("oslc.select");
		// A query template's select clause, when it has one, replaces the oslc.select parameter in
		// the link.
		String templateName = oslcRequest.getQueryTemplate();

		OslcQueryTemplateInfo oqtInfo = null;
		if (templateName != null)
			oqtInfo = OslcQueryTemplateCache.getInstance().getTemplateByOsAndTemplateName(oslcRequest.getUserInfo().getPersonId(), osName.toUpperCase(), templateName);
		if (oqtInfo != null){
			JSONObject qtmeta = buildQueryTemplateSchema(oqtInfo, true);
			if (qtmeta.size() > 0)
				obj.put("querytemplate", qtmeta);
			if (oqtInfo.getSelectClause() != null)
				select = oqtInfo.getSelectClause();
		}
		
		// For select "assetnum,status" the href becomes
		// ".../jsonschemas/mxasset?oslc.select=assetnum,status"; a null or empty select adds no
		// query string.
		if (select != null && ! select.isEmpty())
			oslcJsonSchemaBaseURL += "?oslc.select=" + select;
		
		obj.put("href", oslcJsonSchemaBaseURL);
		responseJO.put("schema", obj);
	}
	
	/**
	 * Builds the query template metadata. The URL form (isUrl true) carries only the visible list;
	 * the full form also carries select, orderby and pagesize. Each entry is left out when its
	 * source is null, so callers attach the result only when it is not empty.
	 */
	private JSONObject buildQueryTemplateSchema(OslcQueryTemplateInfo oqtInfo, boolean isUrl){
		JSONObject qtmeta = new JSONObject();
		if (oqtInfo.getVisibleList() != null) {
			JSONArray visible = new JSONArray();
			visible.addAll(oqtInfo.getVisibleList());
			qtmeta.put("visible", visible);
		}
		if (!isUrl){
			if (oqtInfo.getSelectAttrList() != null) {
				JSONArray select = new JSONArray();
				select.addAll(oqtInfo.getSelectAttrList());
				qtmeta.put("select", select);
			}
			if (oqtInfo.getOrderbyAttrList() != null) {
				JSONArray orderby = new JSONArray();
				orderby.addAll(oqtInfo.getOrderbyAttrList());
				qtmeta.put("orderby", orderby);
			}
			if (oqtInfo.getPagesize() != null) {
				qtmeta.put("pagesize", Integer.valueOf(oqtInfo.getPagesize()));
			}
		}
		
		return qtmeta;
	}
	
	/**
	 * Embeds the full JSON schema from OslcJsonSchemaGenerator for resPath (null for the whole
	 * object structure), plus the full query template metadata when the request names a known
	 * template.
	 */
	private void addSchemaInfo(JSONObject responseJO, String resPath) throws RemoteException, MXException{
		OslcJsonSchemaGenerator ojsgen = new OslcJsonSchemaGenerator(oslcRequest, osName.toUpperCase(), resPath);
		String templateName = oslcRequest.getQueryTemplate();
		JSONObject obj = (JSONObject) ojsgen.getRepresentationAsJSON();

		OslcQueryTemplateInfo oqtInfo = null;
		if (templateName != null)
			oqtInfo = OslcQueryTemplateCache.getInstance().getTemplateByOsAndTemplateName(oslcRequest.getUserInfo().getPersonId(), osName.toUpperCase(), templateName);
		if (oqtInfo != null){
			JSONObject qtmeta = buildQueryTemplateSchema(oqtInfo, false);
			if (qtmeta.size() > 0)
				obj.put("querytemplate", qtmeta);
		}
		responseJO.put("schema", obj);
	}
	
    /**
     * Expands one linked resource on a nested serializer: sets the URI key on the given or a new
     * object, registers the resource namespace prefix in non-lean mode, then serializes the mbo as
     * a header object. The caller stores the result in linkedResourceCache.
     */
    private JSONObject prepareResource(JSONObject resource, JSONObject prefixesOjo, String resourceURI, Mbo mbo, Map<String, OslcResourceProperty> resourceProperties) throws RemoteException, MXException {
    	if(getLogger().isDebugEnabled()) {
    		debug("OSOslcJsonSerializer::prepareResource::resourceURI="+resourceURI+" resourceProperties::"+resourceProperties);
    	}
    	
    	// Overwrites the inherited resourceInfo with the entry for this serializer's object
    	// structure, so later calls on this instance use it.
    	resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName);
		String oslcNs = resourceInfo.getOslcNamespace();
		String nsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(oslcNs);
		MosDetailInfo mosDetailInfo = mosInfo.getPrimaryMosDetailInfo();
		//This is mbo serialization. All the mbos here are primary mbos
		if (resource == null) {
			resource = OslcSerializationUtil.createResource(resourceURI, leanJson);
		} else {
			resource.put(leanJson?"href":"rdf:about", resourceURI);
		}
		if(!ignorePrefixMeta && nsPrefix != null && !leanJson) {
			if (prefixesOjo == null) {
				prefixesOjo = new JSONObject();
				resource.put("prefixes", prefixesOjo);
			}
			prefixesOjo.put(nsPrefix, oslcNs);
		}
		
        // Called as a header object, so a record skipped by rules throws SKIP_TRANSACTION instead
        // of returning a code.
        mbo2OslcJson(resource, prefixesOjo, mbo, mosDetailInfo, resourceInfo.getPrimaryResourceDetailInfo(), true, resourceProperties, resourceURI, "", false);

		return resource;
    }
    
    
	/**
	 * Serializes the whole object structure from its root while walking only the branch that leads
	 * to the given leaf. It fills walkUpPathMbos and walkUpMboLeaf for mbo2OslcJson, then hands
	 * the root to serializeResource.
	 */
	public OslcResourceResponse serializeWalkUpChildMbo(MboRemote mr)
			throws MXException, RemoteException {
		List<String> path = oslcRequest.getAbsolutePath();
		// The first path element is dropped; the next one names the object structure, whose
		// primary object name starts the path key.
		path = path.subList(1, path.size());
		String osName = path.get(0);
		//(osName - parentMboName - parentUniqId - childOsName - childMboName -childMboId) 
		int pt = (path.size() / 2) + (path.size() % 2);
		int cnt = 0;
		MboRemote pMbo = mr;
		StringBuilder strb= new StringBuilder(ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase()).getPrimaryMosDetailInfo().getObjectName());

		MboRemote rootMbo = null;
		walkUpPathMbos = new HashMap<String, MboRemote>();
		walkUpMboLeaf = mr;
		// Worked example with five path elements: pt is 3. At index 4 the loop climbs two owners
		// to the root; at index 2 it climbs one and stores the parent under "PRIMARY/PARENTNAME";
		// at index 0 it climbs none and stores the leaf under "PRIMARY/PARENTNAME/LEAFNAME".
		for(int i = path.size() -1 ; i >= 0; i--){
			if((i+1) % 2 == 1) {
				cnt++;
				for(int j = 0; j < (pt - cnt); j++){
					pMbo = pMbo.getOwner();//parent
				}
				if(cnt > 1) {
					String pathToken = path.get(i+1);
					strb.append("/" + pMbo.getName());
					walkUpPathMbos.put(strb.toString(), pMbo);
				} else {
					rootMbo = pMbo;
				}
				// Each level climbs again from the leaf, so the counts above are always taken
				// relative to the leaf.
				pMbo = mr;//start again from leaf
			}	
		}
		
		if(oslcRequest != null && oslcRequest.getHttpServletResponse() != null){
			// The objectpath header carries the full path key, which ends with the leaf's name.
			oslcRequest.getHttpServletResponse().setHeader("objectpath",strb.toString());
		}
		
		return serializeResource((Mbo)rootMbo);
	}
	
    
    
	/**
	 * Serializes what a local URI resolved to. Three routes: with no resource detail info the work
	 * goes to OslcMboJsonSerializer; with a single mbo one object is written; otherwise the set is
	 * written as a paged collection. In every route the finally block clears the linked cache and,
	 * unless a stable id or edit mode is in use, releases the set that was used.
	 */
	public OslcResourceResponse serializeResolvedResource(LocalURIResolver.ResolvedResource rr) throws MXException, RemoteException {
		MboSetRemote mboSet = null;
		MboRemote mr = null;
		boolean editMode = oslcRequest.isEditMode();
		try
		{			
			if(rr.getOslcResourceDetailInfo() == null){
				// this indicates a mbo id reference resource. return resource summary/reference to the object.
				if(rr.getMbo() != null){
					// The flag passed to getPropertiesFromRequest is false when a single mbo was
					// resolved and true when a set was.
					resourceProperties = this.getPropertiesFromRequest(false);
				} else {
					resourceProperties = this.getPropertiesFromRequest(true);
				}
				OslcMboJsonSerializer mboSer = new OslcMboJsonSerializer(oslcRequest, resourceProperties);
				OslcResourceResponse resResp = mboSer.serializeResolvedResource(rr);
				if(rr.getLookupSrcAttr() != null)
					resResp.addHeader("lookupsrcattr", rr.getLookupSrcAttr().toLowerCase());
				return resResp;
			}

			JSONObject rootOjo = new JSONObject();
			JSONObject prefixesOjo = null;
			resourceProperties = this.getPropertiesFromRequest(true);
			
			mboSet = rr.getMboSet();
			mr = rr.getMbo();
			
			if (mr != null){
				JSONObject res = new JSONObject();
				// A single mbo is written with rrMbo2OslcJson, so its localref is the resolved URI
				// and child paths continue from the resolver's parent path.
				rrMbo2OslcJson(res, prefixesOjo, rr, resourceProperties, resURI);
				return new OslcResourceResponse(convertJSONObjectToBytes(res), "application/json", resURI);
			}
			
			// -1 means the total is unknown. A stable set supplies both the total and the last
			// index already served; otherwise the total is counted now only when it was requested
			// and the page is beyond the first, because page one counts after its loop.
			int rsTotal = -1;
			int lastAccessedCount = -1;
			if (!isNull(oslcRequest.getStableResourceId())){
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::stableid="+oslcRequest.getStableResourceId());
				}
				msr = (MboSetResource)TimedResourceCacheFactory.getCache("oslc").getResource(oslcRequest.getStableResourceId());
				rsTotal = msr.getTotalCount();
				lastAccessedCount = msr.getLastAccessedCount();
			}
			else
			{			
				if(bcollectionTotalCount && pageNum > 1)//for page no 1, rsTotal is gotten later from count for optimization
					rsTotal = mboSet.count();
			}

			if (!retainMbos)
				mboSet.setFlag(39L, true); 
			
			String collectionResURI = resURI;
			
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::resURI=" + resURI + " rsTotal::"+rsTotal + " lastAccessedCount::"+ lastAccessedCount + " bcollectionTotalCount::"+bcollectionTotalCount);
				}
				rootOjo.put(leanJson?"href":"rdf:about", resURI);
		
				// we have one or more entries of depth 1 to be returned, add [] collection
				JSONArray oslcResults = new JSONArray();
				rootOjo.put(leanJson?"member":"rdfs:member", oslcResults);
				
				// Example: page size 20 and page 3 give a start of 40 and 20 items. With no page
				// size but paging on, the default page size is also written back into pageSize, so
				// the next-page logic below uses it.
				int rsStart = 0;
				int maxItems = -1;
				if (pageSize > 0) {
					rsStart = (pageNum - 1) * pageSize;
					maxItems = pageSize;
				} else if (paging) {
					pageSize = resourceInfo.getDefaultPageSize();
					rsStart = (pageNum - 1) * pageSize;
					maxItems = pageSize;
				}
		
				// The fetch limit caps how many rows may be reached in total, across all pages.
				int maxFetchLimit = getMaxFetchLimit(resourceInfo);//Consider Global maxfetchlimit
				if(getLogger().isDebugEnabled()) {
					getLogger().debug("serializer code maxFetchLimit="+maxFetchLimit);
				}
				boolean nextPage = true;
				// Example with a fetch limit of 100: a start of 100 or more is pagenotfound; start
				// 80 with 30 items is clipped to 20 and no next page is offered; with no paging,
				// maxItems becomes 100.
				if (maxFetchLimit > 0 && oslcRequest.useFetchLimit()){
					if (rsStart >= maxFetchLimit){
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					}
					
					if (maxItems > 0){
						int totalToBeFetched = rsStart + maxItems;
						if (totalToBeFetched >= maxFetchLimit){
							maxItems -= (totalToBeFetched - maxFetchLimit);
							nextPage = false;
						}
					} else {
						maxItems = maxFetchLimit;
					}
				}
				
				int rsStartLoop = rsStart, pageStartIndex = rsStartLoop;
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::resURI=" + resURI + " rsTotal::"+rsTotal + " rsStart::"+ rsStart + " maxItems::"+maxItems + " pageStartIndex::"+pageStartIndex);
				}
				// A start past a known total is rejected; for example, a total of 35 with page 3
				// of size 20 starts at 40 and gives pagenotfound. The check runs only when the
				// total is known, that is, when it was counted for a later page or comes from a
				// stable set.
				if ((bcollectionTotalCount && pageNum > 1 || msr != null) && rsStartLoop > rsTotal) {
					String[] params = {pageNum+""};
					throw new MXApplicationException("oslc", "pagenotfound", params);
				}
				int i = 0;
				boolean persistent = mboSet.getMboSetInfo().isPersistent();
				// Persistent, non-faux sets that are not stable can have the database skip the
				// rows before the page, after which loop indexes restart at 0; other sets are read
				// from index rsStart.
				if(msr == null && rsStart > 0 && isAllowSkipRows() && persistent && ! (mboSet instanceof FauxMboSet)) // json gen is optimized here for resource id based pagination, to skip rows server side
				{
					((MboSet)mboSet).setSkipFirstNRows(rsStart);
					rsStartLoop = 0;
				}
				i = rsStartLoop;
				
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::i="+i);
				}
				// A stable set is served forward only: a start at or before the last index served
				// is rejected as pagegone; with last index 39, page 2 of size 20 (start 20) fails
				// while page 3 (start 40) passes.
				if(msr != null && i <= lastAccessedCount)
				{
					//page already accessed, but not visible.
					String[] params = {pageNum+""};
					throw new MXApplicationException("oslc", "pagegone", params);
				}

				Mbo mbo = null;
				try {
					// An empty first fetch is pagenotfound only when the request gave pageno. If
					// the fetch throws, it becomes pagenotfound when no total was requested and
					// the start is beyond the set's count; otherwise the error is rethrown.
					mbo = (Mbo)mboSet.getMbo(i);
					if (mbo == null && oslcRequest.getQueryParam("pageno") != null) {
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					}				
				} catch (MXException me) {
					if ( !bcollectionTotalCount && pageStartIndex > mboSet.count()) {
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					} else {
						throw me;
					}
				}
				
				// The object structure's own maxpagesize property wins; the global one applies
				// only when that is negative; -1 means no cap.
				int maxPageSize = MicUtil.getIntegerProperty("mxe.oslc."+osName.toLowerCase()+".maxpagesize", -1);
				if (maxPageSize < 0)
					maxPageSize = MicUtil.getIntegerProperty("mxe.oslc.maxpagesize", -1);
				
				int pageCount = 0;
				OslcResourceDetailInfo resourceDetailInfo = rr.getOslcResourceDetailInfo();
				while (mbo != null) {//resource GET, paging, sort, where etc on top level set
					try {
						JSONObject res = new JSONObject();
						oslcResults.add(res);
						
						// Example: when 40 rows were skipped in the database, i is 0 and the id is
						// "40"; with unique id 1234 it becomes "40-1234" and the member URI ends
						// in "/40-1234".
						String mboId = persistent ? ""+(i+rsStart-rsStartLoop) : i+"";//rsStart is skipped rows, real row no.
						if(mbo.getThisMboSet().getMboSetInfo().isPersistent() && mbo.getUniqueIDName() != null) {
							try {
								mboId += "-" + mbo.getUniqueIDValue();//to cater for nested child collection caching else old page gets re-used for new data.
							} catch(Exception e) {
								//ignore
							}
						}
						
						String resMemberURI = collectionResURI + "/" + mboId;
						// With requested properties the member is marked as described here;
						// otherwise it is only a reference. Lean output uses localref in both
						// cases.
						if(resourceProperties != null && resourceProperties.size() > 0)
							res.put(leanJson?"localref":"rdf:about", resMemberURI);
						else
							res.put(leanJson?"localref":"rdf:resource", resMemberURI);

						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::serializeResource-loop mbo-::resURI="+resMemberURI);
						}
						// Without requested or extended properties, members stay plain references
						// and mbo2OslcJson is not called.
						if(resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp()))) //fast path for property expansion only for headers and _id
							mbo2OslcJson(res, prefixesOjo, mbo, resourceDetailInfo.getMosDetailInfo(), resourceDetailInfo, false, resourceProperties, resMemberURI, "", false);			
						pageCount++;
					} catch (MXException mxe) {
						// A SKIP_TRANSACTION from rule evaluation is swallowed, so one skipped
						// record does not end the page; any other error aborts the whole response.
						if (mxe.getErrorKey().equalsIgnoreCase("SKIP_TRANSACTION")) {
							//do nothing
						} else {
							throw mxe;
						}
					}
					
					i++;
					// The page ends once maxItems rows have been read from the loop start; on page
					// one a requested total is counted only at this point.
					if(maxItems > 0 && i >= rsStartLoop + maxItems) {
						//done with page, finished collecting data
						if (bcollectionTotalCount && pageNum == 1)
							rsTotal = mboSet.count();
						break;
					}
					
					// The cap is checked after counting, so with a cap of 50 the error is raised
					// after the 51st member unless the page has already ended.
					if ( maxPageSize > 0 && pageCount > maxPageSize) {
						String[] params = { maxPageSize + "" };
						throw new MXApplicationException("oslc", "maxpagesizeexcd", params);
					}
					
					mbo = (Mbo)mboSet.getMbo(i);
				}
				// When page one ran out of rows before filling, the members written so far are the
				// total.
				if(bcollectionTotalCount && rsTotal < 0 && pageNum == 1)
					rsTotal = pageCount;
				
				if(msr != null) {
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::serializeResource-setLastAccessedCount="+(i-1));
					}
					// Records the last index read, so a later request to the same stable set
					// cannot go back to this page.
					msr.setLastAccessedCount(i - 1);
				}
				
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource-pageSize="+pageSize);
				}
				
				boolean createNextPageLink = false;
				// Without a total, a next link needs a full page (i equals pageSize) plus one more
				// row at index i; with a total it needs total > start + page size, so 45 rows with
				// start 40 and size 20 give no link. With no next link the set is closed.
				if(pageSize > 0) { //Handle pagenation
					if(!bcollectionTotalCount && msr == null) {
						if (i == pageSize && mboSet.getMbo(i) != null && nextPage) {
							createNextPageLink = true;
						} else {
							mboSet.close();
						}
					} else if(rsTotal > (rsStart+pageSize) && nextPage) {//next page
						createNextPageLink = true;
					} else {
						mboSet.close();
					}
				}
				
				// With the fetch limit in force, the limit is reported as the total instead of the
				// counted total.
				OslcSerializationUtil.createResponseInfo(oslcRequest, rootOjo, 
						oslcRequest.useFetchLimit() && maxFetchLimit > 0 ? maxFetchLimit : rsTotal, createNextPageLink, leanJson, bcollectionTotalCount, hasBookmark, pageSize);

				// Schema data is added only in lean mode, under the responseInfo object that
				// createResponseInfo made.
				if (addSchema && leanJson){
					JSONObject responseJO = (JSONObject) rootOjo.get("responseInfo");
					addSchemaInfo(responseJO, resourceDetailInfo.getMosDetailInfo().getObjectPath());
				}
				
				if (addSchemaUrl && leanJson){
					JSONObject responseJO = (JSONObject) rootOjo.get("responseInfo");
					addSchemaUrlInfo(responseJO);
				}
			
				OslcResourceResponse resResp= new OslcResourceResponse(convertJSONObjectToBytes(rootOjo), "application/json", resURI);
				if(rr.getLookupSrcAttr() != null)
					resResp.addHeader("lookupsrcattr", rr.getLookupSrcAttr().toLowerCase());
				
				// A cacheable resource without an ETag gets a fixed max age of 604800; when the
				// resolver supplies an ETag, that is sent instead.
				if(rr.isCacheIt() && rr.getETag() == null){
					resResp.setMaxAgeWithVary(604800);
				} else if (rr.getETag() != null)
					resResp.setETagWithVary("" + rr.getETag());
				return resResp;
		}
		finally
		{
			if(linkedResourceCache != null)
				linkedResourceCache.clear();
			// Stable sets and edit-mode sets are left open. Faux sets are cleared and closed;
			// other sets are cleaned up. With no set, the resolved mbo's own set is released the
			// same way.
			if(isNull(oslcRequest.getStableResourceId()) && !editMode) // msr dont close
			{
				if(mboSet != null) {
					if (mboSet instanceof FauxMboSet) {
						mboSet.clear();
						mboSet.close();
					} else {
						mboSet.cleanup();
					}
				} else if(mr != null) {
					if (mr.getThisMboSet() instanceof FauxMboSet) {
						mr.getThisMboSet().clear();
						mr.getThisMboSet().close();
					} else {
						mr.getThisMboSet().cleanup();
					}
				}
			}
		}		
	}

	/**
	 * For MXASSET this gives "<web app URL>os/mxasset", the base for member URIs in the iterator
	 * path.
	 */
	private String getOSCollectionURI(String osName) throws MXException {
		return OslcUtils.getOslcWebAppURL() + "os/" + osName.toLowerCase();
	}
	
	/**
	 * Writes the clear-text id under "_id"; nothing is written when no id can be made.
	 */
	public void setObjectID(JSONObject mboOjo, MboRemote mbo, MosDetailInfo oslcResInfo) throws RemoteException, MXException {
		String uniqueID = luriGen.getClearTextMboID(mbo, oslcResInfo);
		if (uniqueID == null){
			return;
		}
		mboOjo.put("_id", uniqueID);
	}
	
	/**
	 * Builds the paged collection for an iterator, like serializeResolvedResource but with these
	 * differences: member URIs come from luriGen under the object structure's collection URI,
	 * restrict-where and bookmark checks apply, access can be logged with _touched flags, the
	 * license is checked first, auto paging can end the page, and skipped records are removed from
	 * the member array. The caller converts the returned object.
	 */
	public JSONObject serializeResourceAsObject(MboIterator mboSet)throws MXException, RemoteException {
		try{
			JSONObject rootOjo = new JSONObject();
			JSONObject prefixesOjo = null;
			// The root prefixes map starts with the oslc, rdf and rdfs namespaces in non-lean
			// mode.
			if(!ignorePrefixMeta && !leanJson) {
				prefixesOjo = new JSONObject();
				rootOjo.put("prefixes", prefixesOjo);
				prefixesOjo.put(OslcConstants.OSLC_NS.getPrefix(), OslcConstants.OSLC_NS.getURI());
				prefixesOjo.put(OslcConstants.RDF_NS.getPrefix(), OslcConstants.RDF_NS.getURI());
				prefixesOjo.put(OslcConstants.RDFS_NS.getPrefix(), OslcConstants.RDFS_NS.getURI());
			}
			
			resourceProperties = getPropertiesFromRequest(true);
			
			int rsTotal = -1;
			int lastAccessedCount = -1;

			// Restrictions are applied only to fresh queries, never to a stable set reused from
			// the cache.
			if (isNull(oslcRequest.getStableResourceId()) && osName != null && mboSet instanceof MboSetIterator) {
				OslcUtils.setRestrictWhere(((MboSetIterator)mboSet).getMboSet(), mosInfo);
			}
			
			if (!isNull(oslcRequest.getStableResourceId())){
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::stableid="+oslcRequest.getStableResourceId());
				}
				msr = (MboSetResource)TimedResourceCacheFactory.getCache("oslc").getResource(oslcRequest.getStableResourceId());
				rsTotal = msr.getTotalCount();
				lastAccessedCount = msr.getLastAccessedCount();
			}
			else
			{			
				if(bcollectionTotalCount && pageNum > 1)//for page no 1, rsTotal is gotten later from count for optimization
					rsTotal = mboSet.count();
			}
			
			if ("1".equals(oslcRequest.getQueryParam("collectionbm"))){
				// This bookmark check needs the iterator to be an MboSetIterator, as the cast
				// shows.
				hasBookmark = hasBookmark(((MboSetIterator)mboSet).getMboSet());
			}
			
			if (!retainMbos)
				mboSet.setDiscardable(); 
			
			String collectionResURI = getOSCollectionURI(osName);
			
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::resURI=" + resURI + " rsTotal::"+rsTotal + " lastAccessedCount::"+ lastAccessedCount + " bcollectionTotalCount::"+bcollectionTotalCount);
				}
				rootOjo.put(leanJson?"href":"rdf:about", resURI);
		
				// we have one or more entries of depth 1 to be returned, add [] collection
				JSONArray oslcResults = new JSONArray();
				rootOjo.put(leanJson?"member":"rdfs:member", oslcResults);
				
				int rsStart = 0;
				int maxItems = -1;
				if (pageSize > 0) {
					rsStart = (pageNum - 1) * pageSize;
					maxItems = pageSize;
				} else if (paging) {
					pageSize = resourceInfo.getDefaultPageSize();
					rsStart = (pageNum - 1) * pageSize;
					maxItems = pageSize;
				}

				int maxFetchLimit = getMaxFetchLimit(resourceInfo);//Consider Global maxfetchlimit
				if(getLogger().isDebugEnabled()) {
					getLogger().debug("serializer code maxFetchLimit="+maxFetchLimit);
				}
				
				boolean nextPage = true;
				if (maxFetchLimit > 0 && oslcRequest.useFetchLimit()){
					if (rsStart >= maxFetchLimit){
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					}
			
					if (maxItems > 0){
						int totalToBeFetched = rsStart + maxItems;
						if (totalToBeFetched >= maxFetchLimit){
							maxItems -= (totalToBeFetched - maxFetchLimit);
							nextPage = false;
						}
					} else {
						maxItems = maxFetchLimit;
					}
				}
				
				int rsStartLoop = rsStart, pageStartIndex = rsStartLoop;
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::resURI=" + resURI + " rsTotal::"+rsTotal + " rsStart::"+ rsStart + " maxItems::"+maxItems + " pageStartIndex::"+pageStartIndex);
				}
				if ((bcollectionTotalCount && pageNum > 1 || msr != null) && rsStartLoop > rsTotal) {
					String[] params = {pageNum+""};
					throw new MXApplicationException("oslc", "pagenotfound", params);
				}
				int i = 0;
		
				// Rows are skipped in the database only when the iterator reports it can skip rows
				// and skipping is allowed; then the loop index restarts at 0.
				if(msr == null && rsStart > 0 && mboSet.canSkipRows() && isAllowSkipRows())// json gen is optimized here for resource id based pagination, to skip rows server side
				{
					mboSet.setSkipFirstNRows(rsStart);
					rsStartLoop = 0;
				}
				i = rsStartLoop;
		
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource::i="+i);
				}
				if(msr != null && i <= lastAccessedCount)
				{
					//page already accessed, but not visible.
					String[] params = {pageNum+""};
					throw new MXApplicationException("oslc", "pagegone", params);
				}
		
				Mbo mbo = null;
				try {
					mbo = (Mbo)mboSet.get(i);
					// An empty result is pagenotfound only for pageno above 1, so an empty first
					// page returns an empty member list.
					if (mbo == null && oslcRequest.getQueryParam("pageno") != null && oslcRequest.getIntegerQueryParam("pageno").intValue() > 1){
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					}				
				} catch (MXException me) {
					if ( !bcollectionTotalCount && pageStartIndex > mboSet.count()) {
						String[] params = {pageNum+""};
						throw new MXApplicationException("oslc", "pagenotfound", params);
					} else {
						throw me;
					}
				}
				
				// With the object structure's touchlog property set to "1", one API access is
				// recorded per request for the current person when a first record exists, and each
				// member gets a _touched flag.
				String touchLog = MicUtil.getProperty("mxe.oslc."+osName.toLowerCase()+".touchlog");
				if (touchLog != null && touchLog.equals("1")	&& mbo != null) {
					//register api access 
					ResourceMetaMemoryTable.registerApiAccess(osName.toUpperCase(), mbo.getUserInfo().getPersonId());
				}	
				
				int maxPageSize = MicUtil.getIntegerProperty("mxe.oslc."+osName.toLowerCase()+".maxpagesize", -1);
				if (maxPageSize < 0)
					maxPageSize = MicUtil.getIntegerProperty("mxe.oslc.maxpagesize", -1);
				
				int pageCount = 0;
				// When no page size is in force, a positive threshold ends the page after that
				// many members and becomes the page size, so the next-link logic below applies.
				int autoPagingThreshold = mosInfo.getAutoPagingThreshold();

				// The license is checked after page validation but before any member is written;
				// without it the request fails with notlicense.
				boolean licenseCheck = MicUtil.checkLicense(mosInfo.getPrimaryMosDetailInfo().getLicenseKeys());
				if (!licenseCheck) {
					throw new MXApplicationException("oslc", "notlicense");					
				}
				while (mbo != null) {//resource GET, paging, sort, where etc on top level set
					try {
						JSONObject res = new JSONObject();
						oslcResults.add(res);
			
						// Persistent rows get a URI built from the mbo; non-persistent rows get
						// one built from their index.
						String resMemberURI = mbo.getThisMboSet().getMboSetInfo().isPersistent() ? luriGen.getURI(collectionResURI, mbo, resourceInfo) : luriGen.getURI(collectionResURI, i, resourceInfo);
						if(resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp())))
							res.put(leanJson?"href":"rdf:about", resMemberURI);
						else
							res.put(leanJson?"href":"rdf:resource", resMemberURI);
						
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::serializeResource-loop mbo-::resURI="+resMemberURI);
						}
						
						if ( touchLog != null && touchLog.equals("1")) {
							res.put("_touched", RecordTouchedCache.getInstance().isRecordTouched(osName.toUpperCase(), mbo.getUniqueIDValue(), mbo.getUserInfo().getPersonId()));
						}
						
						if(resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp()))) { //fast path for property expansion only for headers and _id
							MosDetailInfo mosDetailInfo = mosInfo.getPrimaryMosDetailInfo();
							OslcResourceDetailInfo resourceDetailInfo = resourceInfo.getPrimaryResourceDetailInfo();
							mbo2OslcJson(res, prefixesOjo, mbo, mosDetailInfo, resourceDetailInfo, true, resourceProperties, resMemberURI, "", false);
						}
						
						pageCount++;					
					} catch (MXException mxe) {
						// A skipped record's member object, already added to the array, is
						// removed, so skipped records leave no empty entries.
						if (mxe.getErrorKey().equalsIgnoreCase("SKIP_TRANSACTION")) {
							if (oslcResults != null && oslcResults.size() > 0) {
								oslcResults.remove(oslcResults.size() - 1);
							}
						} else {
							throw mxe;
						}
					}
					
					i++;
					if(maxItems > 0 && i >= rsStartLoop + maxItems) {
						//done with page, finished collecting data
						if (bcollectionTotalCount && pageNum == 1)
							rsTotal = mboSet.count();
						break;
					}
					
					if ( maxPageSize > 0 && pageCount > maxPageSize) {
						String[] params = { maxPageSize + "" };
						throw new MXApplicationException("oslc", "maxpagesizeexcd", params);
					}
					
					// Example with threshold 100 and no page size: after 100 members pageSize
					// becomes 100 and the loop stops; the next-link check then sees i equal to 100
					// and offers a link if row 100 exists.
					if (pageSize <= 0 && autoPagingThreshold > 0 && pageCount == autoPagingThreshold) {
						pageSize = autoPagingThreshold;
						if (bcollectionTotalCount && pageNum == 1)
							rsTotal = mboSet.count();
						break;
					} else {
						mbo = (Mbo)mboSet.get(i);
					}
				}
				
				if(bcollectionTotalCount && rsTotal < 0 && pageNum == 1)
					rsTotal = pageCount;
				
				if(msr != null) {
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::serializeResource-setLastAccessedCount="+(i-1));
					}
					msr.setLastAccessedCount(i - 1);
				}
				
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::serializeResource-pageSize="+pageSize);
				}
				
				boolean createNextPageLink = false;
				if(pageSize > 0) { //Handle pagenation
					if(!bcollectionTotalCount && msr == null) {
						if (i == pageSize && mboSet.get(i) != null && nextPage) {
							createNextPageLink = true;
						} else {
							// With no next page the set is released through cleanUpMboSet, which
							// is given the stable set as well.
							cleanUpMboSet(msr, mboSet);
						}
					} else if(rsTotal > (rsStart+pageSize) && nextPage) {//next page
						createNextPageLink = true;
					} else {
						cleanUpMboSet(msr, mboSet);
					}
				} 
				
				OslcSerializationUtil.createResponseInfo(oslcRequest, rootOjo, 
						oslcRequest.useFetchLimit() && maxFetchLimit > 0 ? maxFetchLimit : rsTotal, 
						createNextPageLink, leanJson, bcollectionTotalCount, hasBookmark, pageSize);

				if (addSchema && leanJson){
					JSONObject responseJO = (JSONObject) rootOjo.get("responseInfo");
					addSchemaInfo(responseJO, null);
				}
				
				if (addSchemaUrl && leanJson){
					JSONObject responseJO = (JSONObject) rootOjo.get("responseInfo");
					addSchemaUrlInfo(responseJO);
				}		
				
				return rootOjo;
		} finally {
			if(linkedResourceCache != null) {
				linkedResourceCache.clear();
			}
		}
		
	}

	/**
	 * Wraps the collection JSON as a response. The maxrowstamp header is sent only when delta mode
	 * produced a stamp; a stable set reports its own stored maximum, which spans the pages served.
	 */
	public OslcResourceResponse serializeResource(MboIterator mboSet)
			throws MXException, RemoteException {
		OslcResourceResponse resResp = new OslcResourceResponse(convertJSONObjectToBytes(serializeResourceAsObject(mboSet)), "application/json", resURI);
		if(maxRowStamp != null){
			if(msr == null) {
				resResp.addHeader("maxrowstamp", "" + maxRowStamp);
			}
			else {
				resResp.addHeader("maxrowstamp", "" + msr.getMaxRowStamp());
			}
		}
		
		return resResp;
	}

	
	/**
	 * Builds the JSON for one resource: prefixes, license check, the resource URI (rewritten in
	 * edit mode or during a walk-up), then full serialization as a header object. The linked cache
	 * is cleared when it finishes.
	 */
	public JSONObject serializeResourceAsObject(Mbo mbo)throws MXException, RemoteException {
		try{
			JSONObject rootOjo = new JSONObject();
			JSONObject prefixesOjo = null;
			if(!ignorePrefixMeta && !leanJson) {
				prefixesOjo = new JSONObject();
				rootOjo.put("prefixes", prefixesOjo);
				prefixesOjo.put(OslcConstants.OSLC_NS.getPrefix(), OslcConstants.OSLC_NS.getURI());
				prefixesOjo.put(OslcConstants.RDF_NS.getPrefix(), OslcConstants.RDF_NS.getURI());
			}
			String oslcName = resourceInfo.getOslcName();
			String oslcNs = resourceInfo.getOslcNamespace();
			String nsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(oslcNs);
			MosDetailInfo mosDetailInfo = mosInfo.getPrimaryMosDetailInfo();
			boolean licenseCheck = MicUtil.checkLicense(mosDetailInfo.getLicenseKeys());
			if (!licenseCheck) {
				throw new MXApplicationException("oslc", "notlicense");					
			}
			
			OslcResourceDetailInfo primaryOslcResource = resourceInfo.getPrimaryResourceDetailInfo();
			// The resource namespace prefix is added next to the oslc and rdf prefixes written
			// above.
			if(!ignorePrefixMeta && nsPrefix != null && !leanJson) {
				if (prefixesOjo == null) {
					prefixesOjo = new JSONObject();
				}
				rootOjo.put("prefixes", prefixesOjo);
				prefixesOjo.put(nsPrefix, oslcNs);
			}
			
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::serializeResourceAsObject::rdfAboutURI="+resURI);
			}
			if(oslcRequest != null) {
				//rdf about for edit mode.
				if ( oslcRequest.isEditMode()) {
	
					// In edit mode a non-GET request gives an mbo without an edit-session id a new
					// session binding, appended as "/_" plus the encoded "esid:<id>" to the
					// current URI; an mbo that already has one gets a URI rebuilt from the web app
					// URL and object structure name.
					if(!oslcRequest.isGET() ){
						if (mbo.isNew()){
							if(mbo.getESId() == null){
								//transient id
								String bindId = oslcRequest.bindMboToSession(osName, mbo);
								String clearTextId = "esid:" + bindId;
								resURI = resURI + "/_" + OslcUtils.encodeResourceId(clearTextId);
							} else {							
								String clearTextId = "esid:" + mbo.getESId();
								resURI =  OslcUtils.getOslcWebAppURL() + "os/" + osName.toLowerCase() + "/_" + OslcUtils.encodeResourceId(clearTextId);
							}
						} else {
							if(mbo.getESId() == null) {
								String bindId = oslcRequest.bindMboToSession(osName, mbo);
								String clearTextId = "esid:" + bindId;
								resURI = resURI + "/_" + OslcUtils.encodeResourceId(clearTextId);
							} else {
								String clearTextId = "esid:" + mbo.getESId();
								resURI =  OslcUtils.getOslcWebAppURL() + "os/" + osName.toLowerCase() + "/_" + OslcUtils.encodeResourceId(clearTextId);
							}
						}
					} else {
						// On GET only an existing mbo that already has an edit-session id gets the
						// rebuilt URI.
						if(!mbo.isNew() && mbo.getESId() != null) {
							String clearTextId = "esid:" + mbo.getESId();
							
							resURI =  OslcUtils.getOslcWebAppURL() + "os/" + osName.toLowerCase() + "/_" + OslcUtils.encodeResourceId(clearTextId);
						}
					}
				} else if(walkUpPathMbos != null) {
					// During a walk-up the URI is built for the root mbo itself instead of the
					// requested leaf path.
					LocalURIGenerator lug = new LocalURIGenerator();
					resURI = lug.getURI(mbo, OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase()));
				}
			}
			rootOjo.put(leanJson?"href":"rdf:about", resURI);
			
			String rdfType = oslcNs + oslcName;
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::serializeResourceAsObject::rdfType="+rdfType);
			}
			
			// Properties preset through useThisResourceProperties are kept; only a null or empty
			// map is replaced by the request's properties.
			if(resourceProperties == null || resourceProperties.size() == 0)
				resourceProperties = this.getPropertiesFromRequest(false);
			
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::serializeResourceAsObject::resourceProperties="+resourceProperties);
			}
	
			mbo2OslcJson(rootOjo, prefixesOjo, mbo, mosDetailInfo, primaryOslcResource, true, resourceProperties, resURI, "", false);
			return rootOjo;
		} finally {
			linkedResourceCache.clear();
		}
		
	}
	
	
	
	/**
	 * Presets the property filter that serializeResourceAsObject(Mbo) uses; most other entry
	 * points overwrite it from the request.
	 */
	public void useThisResourceProperties(Map<String, OslcResourceProperty> resourceProperties){
		this.resourceProperties = resourceProperties;
	}

	
	/**
	 * Writes an attachment collection as a standalone JSON document at the request's path, with
	 * every included doc link and its metadata.
	 */
	public OslcResourceResponse serializeAttachment(MboSetRemote attachments, OslcResourceDetailInfo resDetInfo)  throws MXException, RemoteException {
		String resURI = OslcSerializationUtil.resPathToURI(oslcRequest.getAbsolutePath());
		resourceProperties = this.getPropertiesFromRequest(true);
		JSONObject attachmetsOjo =  createAttachmentCollectionDetails(resDetInfo, null, null, resURI, attachments, null, resourceProperties);
		return new OslcResourceResponse(convertJSONObjectToBytes(attachmetsOjo), "application/json", resURI, true, 0, null);
	}
	
	
	/**
	 * Serves one attachment. With meta false it returns the content, or only a location for web
	 * links; with meta true it returns the JSON metadata.
	 */
	public OslcResourceResponse serializeAttachment(MboRemote attachment, OslcResourceDetailInfo resDetInfo, boolean meta, boolean thumbNail)  throws MXException, RemoteException {
		String resURI = OslcSerializationUtil.resPathToURI(oslcRequest.getAbsolutePath());
		if(!meta) {
			// Unless the client sent no-cache, an If-None-Match value equal to the hash of the row
			// stamp gets an empty not-modified response.
			if(!oslcRequest.getHeaderParams().isNoCache() && oslcRequest.getHeaderParams().matchesEtagToNoneMatchHeader(""+((Mbo)attachment).getRowStamp().hashCode())) {
				OslcResourceResponse o = new OslcResourceResponse((byte[]) null, "application/json", null);
				o.setResourceNotModifed();
				return o;
			}
			String contentType = null, contentLocation = resURI;
			String urlType = attachment.getString("urltype");
			byte data[] = null;
			String internalUrlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("URLTYPE", urlType);
			// Web links carry no data; the link itself becomes the content location.
			if ("WWW".equals(internalUrlType)) {
				contentLocation = attachment.getString("urlname");//redirection only for url link
			} else {
				contentType = getContentTypeFrom(attachment);
				if (!thumbNail)
					data = getAttachment(resURI, attachment);
				else {
					// Thumbnails sit beside the file, named by the doc link's unique id plus the
					// original extension: for "/docs/report.pdf" with id 77 the thumbnail read is
					// "/docs/77.pdf".
					File f = new File(attachment.getString("urlname"));
					String name = f.getName();
					String ext = name.substring(name.lastIndexOf('.')+1);
					File ft = new File(f.getParentFile().getAbsolutePath() + File.separator + attachment.getUniqueIDValue()+"."+ext);
					data = XMLUtils.readXMLFileToBytes(ft.getAbsolutePath());
				}
			}
			OslcResourceResponse response = new OslcResourceResponse(data, contentType, contentLocation);
			response.setMaxAgeWithVary(604800);
			// Dropping the last path segment lets the Link header point at the sibling meta
			// resource: for ".../doclinks/77" the header is
			// "<.../doclinks/meta/77>;rel=describes".
			resURI = resURI.substring(0, resURI.lastIndexOf("/"));
			response.addHeader( "Link", 
					"<" + resURI + "/meta/" + attachment.getUniqueIDValue() + 
					 ">;rel=describes");
			return response;
		} else {
			resourceProperties = this.getPropertiesFromRequest(false);
			JSONObject attachmetsMetaOjo =  createAttachmentMeta(resDetInfo, attachment, null, resURI, resourceProperties);
			return new OslcResourceResponse(convertJSONObjectToBytes(attachmetsMetaOjo), "application/json", resURI, false, 0, ((Mbo)attachment).getRowStamp());
		}	
	}
	
	/**
	 * Replaces the URI used for rdf:about or href and for the response location in later serialize
	 * calls.
	 */
	public void overrideResourceURI(String resURI) {
		this.resURI = resURI;
	}
	
	
	/**
	 * Returns not-modified when the client allows caching, the resource is marked cacheable, the
	 * mbo is not new, and If-None-Match equals the hash of its row stamp; otherwise it serializes
	 * the resource in full.
	 */
	public OslcResourceResponse serializeResource(Mbo mbo)throws MXException, RemoteException {
		
		
		if(getLogger().isDebugEnabled()) {
			debug("OSOslcJsonSerializer::sserializeResource(Mbo)::resURI="+resURI+" mboname::"+mbo.getName());
		}
		if(!oslcRequest.getHeaderParams().isNoCache() && resourceInfo.isCache() && !mbo.isNew() && oslcRequest.getHeaderParams().matchesEtagToNoneMatchHeader(""+mbo.getRowStamp().hashCode())) {
			OslcResourceResponse o = new OslcResourceResponse((byte[]) null, "application/json", null);
			o.setResourceNotModifed();
			return o;
		}
		JSONObject ojo = serializeResourceAsObject(mbo);
		return new OslcResourceResponse(convertJSONObjectToBytes(ojo), "application/json", resURI, !resourceInfo.isCache(), 0, ""+rsBuffer.toString().hashCode());
	}
	
	

	/**
	 * Serializes a resolved child mbo: the subject URI is the URI of the object structure's root
	 * mbo, localref is the resolved URI, and the resolver's parent path prefixes the child
	 * localrefs made during recursion.
	 */
	protected void rrMbo2OslcJson(JSONObject mboOjo, JSONObject prefixesOjo, LocalURIResolver.ResolvedResource rr, Map<String, OslcResourceProperty> resourceProperties, String resURI ) throws RemoteException, MXException {
		OslcResourceDetailInfo oslcResourceDetailInfo = rr.getOslcResourceDetailInfo();
		MosDetailInfo mosDetailInfo = oslcResourceDetailInfo.getMosDetailInfo();
		String osName = rr.getOsName();
		Mbo rootMbo = rr.getOSRootMbo();
		LocalURIGenerator lug = new LocalURIGenerator();
		String subjectURI = lug.getURI(rootMbo, OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase()));
		mboOjo.put("localref", resURI);
		mbo2OslcJson(mboOjo, prefixesOjo, rr.getMbo(), mosDetailInfo, oslcResourceDetailInfo, false, resourceProperties, subjectURI, rr.getParentPath(), false);
	}
	
	
	/**
	 * Writes one mbo and, recursively, its children into mboOjo. It returns 3 when rules skip the
	 * record, 4 when rules ask to stop after it (the code travels up the recursion), and 1
	 * otherwise. Header objects throw SKIP_TRANSACTION instead of returning 3, and code 2 always
	 * throws. Non-local resources are written as links or expanded linked resources; local ones
	 * get columns, extended properties and children.
	 */
	protected int mbo2OslcJson(JSONObject mboOjo, JSONObject prefixesOjo, MboRemote mbo, MosDetailInfo mosDetailInfo, OslcResourceDetailInfo oslcResourceDetailInfo, boolean headerObject, Map<String, OslcResourceProperty> resourceProperties , String subjectURI, String parentPath, boolean walkDown) throws RemoteException, MXException {
		String oslcPropNs = null;
		String nsPrefix = null;
		
		
		if(headerObject){
			// Registers the primary mbo with msi before any rules run for it.
			msi.setOSPrimaryMbo(mbo);
			if(selfrefRelation != null && !mosInfo.isSelfReferencing()){
				String hrefAttr = leanJson?"href":"rdf:about";
				String href = (String)mboOjo.get(hrefAttr);
				// With href "H", relation "children" and object structure MXLOC this writes
				// "H/children.mxloc" under "children_collectionref".
				mboOjo.put(selfrefRelation + "_collectionref", href + "/" + selfrefRelation + "." + osName.toLowerCase());
			}
		}
		else
		{
			// Non-header objects add their property namespace to the prefixes map in non-lean
			// mode.
			oslcPropNs = oslcResourceDetailInfo.getOslcPropNamespace();
			nsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(oslcPropNs);
			if(!ignorePrefixMeta && nsPrefix != null && !leanJson) {
				if (prefixesOjo == null) {
					prefixesOjo = new JSONObject();
				}
				mboOjo.put("prefixes", prefixesOjo);
				prefixesOjo.put(nsPrefix, oslcPropNs);
			}
		}
		
		// A non-local resource is written as a reference to another resource, or as that resource
		// expanded inline.
		if(!headerObject && !oslcResourceDetailInfo.isLocalResource()) {
			String linkURI = null;
			String linkedOSName = null;
			Map<String, Object> ovrdColValueMap = new HashMap<String, Object>();
			Map<String, Object> cachedProps = null;
			
			MboRemote relMbo = mbo;
			int retCode = msi.applyAPICondition(mbo, mosDetailInfo);
			if(retCode == 3){
				return 3;
			}
		
			// A script skip code of 1 or more replaces the business rule result; the override
			// rules still run before the skip check.
			retCode = msi.checkBusinessRules(mbo, mosDetailInfo, ovrdColValueMap);
			int scriptRetCode = msi.scriptSkipMboRules(mbo, mosDetailInfo);
			if(scriptRetCode >= 1) {
				retCode = scriptRetCode; // allow script to override
			}

			//do not bounce, allow override script to work. But the object does not make it to output un-necessarily
			msi.scriptOverrideRules(mbo, mosDetailInfo, ovrdColValueMap);
			if(retCode == 3)
			{
				return 3;
			}

			if(oslcResourceDetailInfo.isLink()){
				// A link resource takes its target URI from the mbo's url attribute.
				linkURI = mbo.getString("url");
				mboOjo.put(leanJson?"href":"rdf:resource", linkURI);
			}
			else
			{
				// A self-referencing primary links back into this object structure; the link URI
				// is built in the collection derived from the subject URI.
				if(oslcResourceDetailInfo.isSelfReferencingPrimary()) {
					linkedOSName = resourceInfo.getOsName();

					String collectionResURI = deriveCollectionURIFromMemberURI(subjectURI);
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::mbo2OslcJson::self-ref::collectionResURI::"+collectionResURI);
					}

					linkURI = luriGen.getURI(collectionResURI, (Mbo)mbo, resourceInfo);
					
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::mbo2OslcJson::self-ref::linkURI::"+linkURI);
					}

				}else{
					linkedOSName = oslcResourceDetailInfo.getLinkedOSName();
					// A script can redirect the link to another object structure by setting
					// linkosname; the value is uppercased.
					if(ovrdColValueMap.get("linkosname") != null)
						linkedOSName = ovrdColValueMap.get("linkosname").toString().toUpperCase();//override from script
					if(oslcResourceDetailInfo.isAssociation())
					{
						//For real fks reconstruct uri clear text mbo pks
						Map<String, String> targetKeyMap = oslcResourceDetailInfo.getTargetKeyMap();
						String targetRelation = oslcResourceDetailInfo.getTargetRelation();
						Map<String, Object> keyValueMap = new HashMap<String, Object>();

						OslcResourceInfo linkedResInfo = OslcResourceCache.getInstance().getOslcResourceInfo(linkedOSName);
						
						// With a target key map the URI is built from this mbo's key values
						// without loading the related mbo, and keyValueMap is filled on the way;
						// prepareCachedResource may return properties already known for that key.
						// Without a key map, the first mbo of the target relation is loaded to
						// build the URI.
						if(targetKeyMap != null){
							relMbo = null;//skip relation resolution, use fk lookup
							linkURI = luriGen.getURI(mbo, linkedOSName, targetKeyMap, keyValueMap);
							if(getLogger().isDebugEnabled()) {
								debug("OSOslcJsonSerializer::mbo2OslcJson::association::uri::"+linkURI);
							}
							
							cachedProps = prepareCachedResource(prefixesOjo, linkedOSName, linkURI, keyValueMap);
							
							if(getLogger().isDebugEnabled()) {
								debug("OSOslcJsonSerializer::mbo2OslcJson::association::cachedProps::"+cachedProps);
							}
						}else{
							relMbo = (Mbo)mbo.getMboSet(targetRelation).getMbo(0);
							linkURI = luriGen.getURI((Mbo)relMbo, linkedResInfo);
						}
					}
				}
				// Linked resources are expanded only when properties are requested; otherwise only
				// a reference is written.
				if(linkedOSName != null && resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp()))){
					JSONObject linkedRes = linkedResourceCache.get(linkURI);
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::mbo2OslcJson::fetched from linkedResourceCache::linkURI::"+linkURI +" linkedRes::"+linkedRes);
					}
					if(linkedRes == null) {
						// When cached properties cover every requested property, the expansion is
						// built from the cache without loading any mbo.
						if(cachedProps != null && isAvailableFromSourceResource(linkedOSName, cachedProps.keySet(), resourceProperties)) {
							//add props to var directly
							Set<String> reqProps = resourceProperties.keySet();
							linkedRes = new JSONObject();
							// Each requested key is a QName string such as "{ns}assetnum"; it
							// becomes "prefix:assetnum", or "assetnum" in lean mode.
							for(String reqProp : reqProps) {
								QName reqPropQName = QName.valueOf(reqProp);
								String reqPropNSUri = reqPropQName.getNamespaceURI();
								String reqPropNSPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(reqPropNSUri);

								String reqPropName = getQualifiedJSONProperty(reqPropNSPrefix, reqPropQName.getLocalPart());

								linkedRes.put(reqPropName, cachedProps.get(reqProp));
							}
							linkedRes.put(leanJson?"href":"rdf:about", linkURI);
							if(getLogger().isDebugEnabled()) {
								debug("OSOslcJsonSerializer::setMboColumnElement::adding to linkedResourceCache22::propUri::"+linkURI+" linkedRes::"+linkedRes);
							}
							linkedResourceCache.put(linkURI, linkedRes);
						} else {
							// Otherwise a nested serializer for the linked object structure
							// expands the related mbo, sharing this linkedResourceCache; the
							// related mbo is loaded through the target relation here if the key
							// route skipped it.
							OSOslcJsonSerializer osSerializer = new OSOslcJsonSerializer(linkedOSName, oslcRequest, linkedResourceCache);
							if(relMbo == null && oslcResourceDetailInfo.getTargetRelation() != null) {
								relMbo = (Mbo)mbo.getMboSet(oslcResourceDetailInfo.getTargetRelation()).getMbo(0);
							}
							
							if(relMbo != null) {
								linkedRes = osSerializer.prepareResource(null, prefixesOjo, linkURI, (Mbo)relMbo, resourceProperties);
								if(getLogger().isDebugEnabled()) {
									debug("OSOslcJsonSerializer::mbo2OslcJson::adding to linkedResourceCache::propUri::"+linkURI+" linkedRes::"+linkedRes);
								}
								linkedResourceCache.put(linkURI, linkedRes);								
							}
						}
					}

					// A null linkedRes here (no related mbo found) is not copied.
					if(linkedRes != null)
						mboOjo.putAll(linkedRes);
				}else
					mboOjo.put(leanJson?"href":"rdf:resource", linkURI );
			}
		}else{
			// Local resource: code 3 skips (throwing for header objects), code 2 always throws,
			// and code 4 returns before anything is written.
			int retCode = msi.applyAPICondition(mbo, mosDetailInfo);
			if(retCode == 3){
				if(headerObject)
					throw new MXApplicationException("iface", "SKIP_TRANSACTION");
				return 3;
			}
			
			Map<String, Object> ovrdColValueMap = new HashMap<String, Object>();
			retCode = msi.checkBusinessRules(mbo, mosDetailInfo, ovrdColValueMap);
			
			// honor script bound to skip e.g. results pre-filter.
			int scriptRetCode = msi.scriptSkipMboRules(mbo, mosDetailInfo);
			if(scriptRetCode >= 1) {
				retCode = scriptRetCode; // allow script to override
			}
			//do not bounce, allow override script to work. But the object does not make it to output un-necessarily
			msi.scriptOverrideRules(mbo, mosDetailInfo, ovrdColValueMap);

			if(getLogger().isDebugEnabled()){
				debug("OSOslcJsonSerializer::mbo2OslcJson::retCode::"+retCode+" mbo::"+mbo.getName());
			}
		
			if(retCode == 2){
				throw new MXApplicationException("iface", "SKIP_TRANSACTION");
			}
			if(retCode == 3){
				if(headerObject)
					throw new MXApplicationException("iface", "SKIP_TRANSACTION");
				return 3;
			}
			if(retCode == 4){
				return 4;
			}
	
			if(!headerObject) {
				String oslcPropValuepName = oslcResourceDetailInfo.getOslcPropValueName();
				String oslcPropValueNs = oslcResourceDetailInfo.getOslcPropValueNamespace();
				// With indexing on local resources, the object's URI key is replaced by the local
				// resource id.
				if(isIndexOnLocalResource()) {
					String localURI = OslcUtils.getLocalResourceId(mbo, mosDetailInfo);
					if(getLogger().isDebugEnabled()){
						debug("OSOslcJsonSerializer::mbo2OslcJson::IndexOnLocalResource is true::oslcPropValuepName::"+oslcPropValuepName+" oslcPropValueNs::"+oslcPropValueNs+" localURI::"+localURI);
					}
					mboOjo.put(leanJson?"href":"rdf:about", localURI);
				}
			}
			
			Set<String> colsToSkip = msi.getColumnsToSkip(mbo);
			colsToSkip = msi.scriptSkipColRules(mbo, mosDetailInfo, colsToSkip);
			
			if(getLogger().isDebugEnabled()){
				debug("OSOslcJsonSerializer::mbo2OslcJson::columns to skip::"+colsToSkip+" mbo::"+mbo.getName());
			}
	
			Map<String, IfaceColumnInfo> columns = mosDetailInfo.getColumns();
			if(getLogger().isDebugEnabled()){
				debug("OSOslcJsonSerializer::mbo2OslcJson::columns::"+columns+" mbo::"+mbo.getName());
			}
			// "_bookmarked" is written only when true, and only when the set has an application
			// and its unique id attribute is known to the set.
			if(mbo.getUniqueIDName() != null && mbo.getThisMboSet().getApp() != null && mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(mbo.getUniqueIDName()) != null){
				Long id = mbo.getUniqueIDValue();
				boolean bookmarked = BookmarkCache.getInstance().isBookMarked(mbo.getThisMboSet().getApp(), mbo.getUserName(), id);
				if(bookmarked)
				{
					mboOjo.put("_bookmarked", bookmarked);
				}
			}
			
			
			// Existing persistent mbos get "_rowstamp". In delta fetch mode on header objects the
			// stamp is also turned into a number, read as a parsed string for platform 1, as a
			// Long for platform 3, and from its bytes otherwise, to track the highest stamp here
			// and in the stable set.
			if(!mbo.isNew() && mbo.getThisMboSet().getMboSetInfo().isPersistent()) {
				String rowStamp = null;
				//for new transient mbo, the rowstamp will be null
				try{
					rowStamp = ((Mbo)mbo).getRowStamp();
					Object rowStampObj =  ((Mbo)mbo).getRowStampObject();
					//delta query
					if(headerObject && oslcRequest != null && oslcRequest.isFetchModeDelta()){
						int dbPlatform = MXServer.getMXServer().getDBPlatform();
						Long rStamp = null;
						if (dbPlatform == 1)
							rStamp = Long.parseLong(rowStampObj.toString());
						else if (dbPlatform == 3)
							rStamp = (Long)rowStampObj;
						else {
							rStamp = new BigInteger((byte[])rowStampObj).longValue();
						}
						
						if(maxRowStamp == null || maxRowStamp < rStamp){
							maxRowStamp = rStamp;
							if(msr != null)
								msr.setMaxRowStamp(maxRowStamp);
						}
					}
					
				} catch(Exception e){
					// Any failure while reading or converting the stamp is only logged, and
					// "_rowstamp" is then left out.
					debug("No rowstamp for mbo");
				}
				if(rowStamp != null)
					mboOjo.put("_rowstamp", rowStamp);
			}
			extPropHandler.setImageRef(mboOjo, mbo, null);
			extPropHandler.setEventSubscriptions(mboOjo, mbo, osName);
			if(oslcRequest.isAddID()){
				setObjectID(mboOjo, mbo, mosDetailInfo);
			}
			
			Set<Map.Entry<String, IfaceColumnInfo>> colsSet = columns.entrySet();
			// Header objects that request the ALL_HEADER_PROPS key bypass the per-column filter
			// below.
			boolean allHeaderProps = false;
			if(headerObject && resourceProperties != null && 
					resourceProperties.containsKey(OslcUtils.ALL_HEADER_PROPS)) {
				allHeaderProps = true;
			}
			addCanChangeStatusMeta(mbo,mboOjo);
			for (Map.Entry<String, IfaceColumnInfo> entry : colsSet) {
				IfaceColumnInfo colInfo = entry.getValue();
				if(colsToSkip != null && colsToSkip.contains(colInfo.getName()))
					continue;
				
				// mbo attribute with specific resource property name
				OslcPropertyMapInfo propMapInfo = oslcResourceDetailInfo.getOslcPropertyMapInfo(colInfo.getName());
				String propName = (propMapInfo != null && propMapInfo.getPropName() != null) ? propMapInfo.getPropName() : colInfo.getName().toLowerCase();
				String propNs = (propMapInfo != null && propMapInfo.getPropNs() != null) ? propMapInfo.getPropNs() : resDfltNsURI;
				
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::mbo2OslcJson::setting columns loop::propName" + propName + " propNs::"+propNs + " mbo attr::"+entry.getKey());
				}
				
				//if requested resource props are passed and no match for current attrib skip here itself
				if(!allHeaderProps && resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp())) && !resourceProperties.containsKey(new QName(propNs, propName).toString()) && !resourceProperties.containsKey("*")){
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::mbo2OslcJson::setting columns loop - skipping column::propName" + propName + " propNs::"+propNs + " mbo attr::"+entry.getKey());
						debug("OSOslcJsonSerializer::mbo2OslcJson::setting columns loop::resourceProperties" +resourceProperties);
					}
					continue;
				}
				
				// The override value is passed with a separate flag, so a script that overrides a
				// column to null still counts as overridden.
				setMboColumnElement(mboOjo, prefixesOjo, colInfo, mbo, mosDetailInfo, oslcResourceDetailInfo, 
						ovrdColValueMap.get(colInfo.getName()), ovrdColValueMap.containsKey(colInfo.getName()), headerObject, resourceProperties, null);
			}
			
			// Raw JSON supplied by a script is merged last and can replace column keys written
			// above.
			if(ovrdColValueMap != null && ovrdColValueMap.containsKey("json")){ //append json object to oslc json
				Map<String, Object> map = (Map<String,Object>)ovrdColValueMap.get("json");
				Set<Map.Entry<String, Object>> set = map.entrySet();
				for (Map.Entry<String, Object> entry : set) {
					mboOjo.put(entry.getKey(), entry.getValue());
				}
			}
			
			if (resourceProperties != null) {
				// A non-null property map must be an OslcPropMap here, since it is cast without a
				// check.
				Map<String, String> extendedPropSet = ((OslcPropMap) resourceProperties).getExtendedPropSet();
				if (extendedPropSet != null && extendedPropSet.size() > 0) {
					Set<Map.Entry<String, String>> set = extendedPropSet.entrySet();
					for (Map.Entry<String, String> xattrEntry : set) {
						String xattr = xattrEntry.getKey();
						String alias = xattrEntry.getValue();
						// Extended properties are dispatched on their prefix, which is removed
						// before the handler is called; cache. and maxvar. names are uppercased,
						// rel. properties look up their own settings under the SPI namespace, and
						// anything else is written as a plain attribute with its alias.
						if(xattr.startsWith("rel.")) {
							QName qName =  new QName(Constants.SPI_NS.getURI(), xattr);
							OslcResourceProperty oslcResProp = resourceProperties.get(qName.toString());
							extPropHandler.handleRelatedMbos(mboOjo, mbo, xattr.substring("rel.".length()), oslcResProp);
						} else if(xattr.startsWith("exp.")) {
							extPropHandler.handleFormulas(mboOjo, mbo, xattr.substring("exp.".length()));
						} else if(xattr.startsWith("script.")) {
							extPropHandler.handleScriptAttrs(mboOjo, mbo, xattr.substring("script.".length()));
						} else if(xattr.startsWith("extres.")) {
							extPropHandler.handleExternalResources(mboOjo, mbo, xattr.substring("extres.".length()));
						} else if(xattr.startsWith("cache.")) {
							extPropHandler.handleCachedResources(mboOjo, mbo, xattr.substring("cache.".length()).toUpperCase());
						} else if(xattr.startsWith("maxvar.")) {
							extPropHandler.handleMaxvar(mboOjo, mbo, xattr.substring("maxvar.".length()).toUpperCase());
						} else {
							extPropHandler.setExtendedMboColumnElement(mboOjo, xattr, alias, mbo);
						}
					}
					
					Set<Map.Entry<String, JSONObject>> setTemp = linkedCacheTemp.entrySet();
					if (setTemp != null) {
						for (Map.Entry<String, JSONObject> entry : setTemp) {
							linkedCache.put(entry.getKey(), entry.getValue());
						}
						linkedCacheTemp.clear();
					}
				}
				// Allowed actions and options are produced only for header objects.
				if(headerObject) {
					if(resourceProperties.containsKey(Constants.ALLOWEDACTIONS.toString())) {
						OslcActionsMetaProvider actionsProvider = new OslcActionsMetaProvider(this.osName, this.oslcRequest, (Mbo)mbo);
						mboOjo.put(Constants.ALLOWEDACTIONS.getLocalPart(), actionsProvider.getAllowedActionsJSON());
					}
					if(resourceProperties.containsKey(Constants.ALLOWEDOPTIONS.toString())) {
						OslcUtils.allowedOptions(mbo, mboOjo);						
					}
				}
				
				if(resourceProperties.containsKey(Constants.ALLOWEDSTATES.toString())) {
					
					// Allowed states requires a StatefulMbo. Entries are grouped by internal
					// value, giving for example {"APPR":[{"value":"APPR",...}]} with one object
					// per synonym.
					MboSet domainMboSet = (MboSet) ((StatefulMbo) mbo).getValidStatusList();
			        MboRemote domainMbo = domainMboSet.moveFirst();
			        JSONObject statusJA = new JSONObject();
			        while (domainMbo != null) {
			        	String maxValue = domainMbo.getString("maxvalue");
			        	JSONObject jo = new JSONObject();		
			        	JSONArray ja = (JSONArray) statusJA.get(maxValue);
			        	if (ja == null){
			        		ja = new JSONArray();
			        		statusJA.put(maxValue, ja);
			        	}
			        	ja.add(jo);
			        	jo.put("maxvalue", maxValue);
			        	jo.put("value", domainMbo.getString("value"));
			        	jo.put("description",domainMbo.getString("description"));
			        	jo.put("defaults", domainMbo.getBoolean("defaults"));
			        	jo.put("siteid", domainMbo.getString("siteid"));
			        	jo.put("orgid", domainMbo.getString("orgid"));
			        	jo.put("valueid", domainMbo.getString("valueid"));
			            domainMbo = domainMboSet.moveNext();
			        }
				    mboOjo.put(Constants.ALLOWEDSTATES.getLocalPart(), statusJA);
				}
			}
			
			// Post rules run after columns and extended properties and before any children are
			// visited.
			msi.postSerializationRules(mbo, mosDetailInfo);
		
			
			//Handle child relationships - recurrsively
			List<MosDetailInfo> children = mosDetailInfo.getChildren();
			if(getLogger().isDebugEnabled()){
				getLogger().debug("OSOslcJsonSerializer::mbo2OslcJson::children="+children);
			}
	
			if(children != null) {
				for(int i = 0; i < children.size(); i++) {
					MosDetailInfo childInfo = children.get(i);
					String hPath = childInfo.getObjectPath();
					MboRemote walkUpMbo = null;
					
					// A child is visited when walking down, when no walk-up is in progress, or
					// when its object path is in the walk-up map; in that last case walkUpMbo is
					// the one child to write.
					if(walkDown || walkUpPathMbos == null || ((walkUpMbo = walkUpPathMbos.get(hPath)) != null)) {
						
						OslcResourceDetailInfo childResourceInfo = (OslcResourceDetailInfo) resourceInfo.getOslcRelatedResources().get(hPath);
						
						if(getLogger().isDebugEnabled()){
							getLogger().debug("OSOslcJsonSerializer::mbo2OslcJson::serializing related resource = "+childInfo.getObjectPath());
						}
						QName oslcPropRelatedResourceQName = childResourceInfo.getOslcPropertyQName();
						
						if(!childResourceInfo.isAttachment() && !ignoreCollectionRefs) {
							// Example: subject "S", parent path "/asset/0-12" and relation
							// ASSETMETER give "S/asset/0-12/assetmeter". Attachments never get
							// this link.
							mboOjo.put(oslcPropRelatedResourceQName.getLocalPart()+"_collectionref", subjectURI + parentPath + "/" + childInfo.getRelation().toLowerCase());
						}
						
						// The child is serialized when no filter is in force, when its property is
						// requested, or when "*" is requested.
						if(resourceProperties == null || resourceProperties.size() <= 0 && (!(resourceProperties instanceof OslcPropMap) || !((OslcPropMap) resourceProperties).hasExtendedProp()) || resourceProperties.containsKey(oslcPropRelatedResourceQName.toString()) || resourceProperties.containsKey("*")) {
							
							// check for setValue eval or create mode. setValue child route - skip expensive child mboset.
							List<Mbo> setValueChildMboList = null;
							MboSetRemote childMboSet = null;
							Integer limitRes = null;//null indicates no limit
							
							boolean evalChildMbos = false;
							// In set-value mode, relations listed for this mbo's name in
							// getSetValueEvalChild use the real child set; other relations use the
							// list stored in the mbo context under the relation name, and with no
							// such list the relation is left out.
							if(setValueMode)
							{
								Map<String, Set<String>> map = oslcRequest.getSetValueEvalChild();
								if(map != null){
									Set<String> rels = map.get(mbo.getName());
									if( rels != null && rels.contains(childInfo.getRelation()))
										evalChildMbos = true;
								}
							}
														
							if (setValueMode && !childResourceInfo.isAttachment() && !evalChildMbos){
								setValueChildMboList = (List<Mbo>) ((Mbo)mbo).getMboCtx(childInfo.getRelation());
								if(setValueChildMboList == null){									
									continue;
								}
							}else{
								// The real child set gets the request's sub-query and sort, which
								// also return the child limit (null for none). Non-persistent sets
								// are set up and their setup script event is fired; if the script
								// cache cannot be reached the error is logged and the event
								// skipped.
								childMboSet = mbo.getMboSet(childInfo.getRelation());
								limitRes = OslcUtils.handleSubQbeAndSort(childMboSet, mbo, childInfo.getRelation(), oslcRequest);
								if (!childMboSet.getMboSetInfo().isPersistent())
								{
									((NonPersistentMboSet)childMboSet).setup();
									ScriptCache scrCache = null;
									try {
										scrCache = ScriptCache.getInstance();
									}
									catch (Exception e) {
										ScriptUtil.getLogger().error(e.getMessage(), e);
									}
									if (scrCache != null)
										scrCache.fireNPSetupEvent((NonPersistentMboSet)childMboSet);				
								}
			
								if (!retainMbos)
									childMboSet.setFlag(39L, true);
							}
							String cOslcPropName = childResourceInfo.getOslcPropName();
							String cOslcPropNs = childResourceInfo.getOslcPropNamespace();
							String cNsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(cOslcPropNs);
							
							if (getLogger().isDebugEnabled()) {
								getLogger().debug("OSOslcJsonSerializer::mbo2OslcJson::children loop::cOslcPropName" + cOslcPropName + " cOslcPropNs::"+cOslcPropNs + " cNsPrefix::"+cNsPrefix);
							}
							
							if(cNsPrefix == null) {
								cNsPrefix = "";
								String[] params = {cOslcPropName, cOslcPropNs};
								// A child namespace without a registered prefix is an error in
								// lean mode as well.
								throw new MXApplicationException("oslc", "missingnsprefix", params);
							}
							// Attachments always take the real-set route. Their members and
							// metadata are expanded only when nested properties are requested for
							// the attachment property; otherwise a single reference is written.
							if(childResourceInfo.isAttachment())
							{
								childResourceInfo.getOslcProps();
								String attachmentCollectionURI = subjectURI + parentPath + "/" + childInfo.getRelation().toLowerCase();
								if(resourceProperties != null && resourceProperties.get(oslcPropRelatedResourceQName.toString()) != null
										&& resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties() != null){
									 createAttachmentCollectionDetails(childResourceInfo, mboOjo, getQualifiedJSONProperty(cNsPrefix, cOslcPropName), attachmentCollectionURI, 
												childMboSet,
												prefixesOjo,
												resourceProperties != null && resourceProperties.get(oslcPropRelatedResourceQName.toString()) != null ? resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties() : null);
								} else {
									createAttachmentCollectionRef(mboOjo, getQualifiedJSONProperty(cNsPrefix, cOslcPropName), attachmentCollectionURI);
								}
							}
							else
							{
								int mboIndex = 0;
								MboRemote childMbo = null;
								// In a walk-up the child is the branch mbo itself, indexed by the
								// restmboindex stored on it, by a new index when it is new, or 0
								// otherwise.
								if(walkUpMbo != null){
									childMbo = walkUpMbo;
									if (((Mbo)childMbo).getMboCtx("restmboindex") != null)
						                mboIndex = (Integer)((Mbo)childMbo).getMboCtx("restmboindex");
									else if (childMbo.isNew())
										mboIndex = childMboSet.newMboIndex();
								}else if (setValueMode && !evalChildMbos)
									childMbo = setValueChildMboList.get(mboIndex);
								else
									childMbo = childMboSet.getMbo(mboIndex);
								
								boolean cWalkDown = false;
								// Walking down starts at the leaf, so everything below the
								// requested mbo is written in full.
								if(walkDown ||  (childMbo != null && childMbo.equals(walkUpMboLeaf))){
									cWalkDown = true;
								}
								if (getLogger().isDebugEnabled()) {
									getLogger().debug("OSOslcJsonSerializer::mbo2OslcJson::childMboSet.getName()::"+childInfo.getObjectName()+" the mbo for mboIndex=" + mboIndex + " is="+childMbo);
								}
								// Single-valued relations write only their first child, as an
								// object. Its id is "<index>-<unique id>", e.g. "0-55", and its
								// localref is set only when it was not skipped.
								if(!childResourceInfo.isOneOrMany() && !childResourceInfo.isZeroOrMany()){
									if(childMbo != null) {
										JSONObject cmboOjo = new JSONObject();
										mboOjo.put(getQualifiedJSONProperty(cNsPrefix, cOslcPropName), cmboOjo );
										
										String mboId = "" + mboIndex;
										if(childMbo.getThisMboSet().getMboSetInfo().isPersistent() && childMbo.getUniqueIDName() != null) {
											mboId += "-" + childMbo.getUniqueIDValue();//to cater for nested child collection caching else old page gets re-used for new data.
										}
										String cParentPath = parentPath + "/" + childInfo.getRelation().toLowerCase() + "/"+ mboId;
										retCode = mbo2OslcJson(cmboOjo, prefixesOjo, childMbo, childInfo, childResourceInfo, false, 
												resourceProperties != null && resourceProperties.get(oslcPropRelatedResourceQName.toString()) != null ? 
														resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties() : null,
												subjectURI, cParentPath, cWalkDown);
										if(retCode != 3) {
											cmboOjo.put("localref", subjectURI + cParentPath);
											if(retCode == 4){
												return retCode;
											}
										}
									}
								} else {
									// Multi-valued relations write an array, and only when a first
									// child exists, so an empty relation produces no key.
									JSONArray jsonArray = new JSONArray();
									if(childMbo != null) {
										mboOjo.put(getQualifiedJSONProperty(cNsPrefix, cOslcPropName), jsonArray);
										int childMboCount = 0;
										while(childMbo != null)
										{
											((Mbo)childMbo).setMboCtx("restmboindex", mboIndex);
											JSONObject cmboOjo = new JSONObject();
											
											String mboId = "" + mboIndex;
											if(childMbo.getThisMboSet().getMboSetInfo().isPersistent() && childMbo.getUniqueIDName() != null) {
												mboId += "-" + childMbo.getUniqueIDValue();//to cater for nested child collection caching else old page gets re-used for new data.
											}
											String cParentPath = parentPath + "/" + childInfo.getRelation().toLowerCase() + "/"+ mboId;
																							

											cmboOjo.put("localref", subjectURI + cParentPath);
											
											childMboCount++;

											retCode = mbo2OslcJson(cmboOjo, prefixesOjo, childMbo, childInfo, childResourceInfo, false, 
													resourceProperties != null && resourceProperties.get(oslcPropRelatedResourceQName.toString()) != null ? 
															resourceProperties.get(oslcPropRelatedResourceQName.toString()).getNestedProperties() : 
														null , subjectURI, cParentPath, cWalkDown);
											// Skipped children advance to the next one and do not
											// count toward the limit.
											if(retCode == 3)
											{
												if (setValueMode && !evalChildMbos)
												{
													mboIndex++;
													if(mboIndex >= setValueChildMboList.size()){
														childMbo = null;
													} else {
														childMbo = setValueChildMboList.get(mboIndex);
													}
												}else{
													mboIndex++;
													childMbo = childMboSet.getMbo(mboIndex);
												}
												childMboCount--;
												continue;
											}
											
											if(retCode == 3)
											{
												continue;
											}
											
											// With a limit of 5 the sixth counted child makes 5 <
											// 6 true and ends the loop before it is added, so the
											// array holds 5.
											if(limitRes != null && limitRes.intValue() > 0 && limitRes.intValue() < childMboCount){										
												break;
											}
											
											jsonArray.add(cmboOjo);
											
											if(retCode == 4){
												return retCode;
											}
											
											// A walk-up writes only its one branch mbo for this
											// relation.
											if(walkUpMbo != null)// one rest-mbo to serialize only
												break;
											
											if (setValueMode && !evalChildMbos)
											{
												mboIndex++;
												if(mboIndex >= setValueChildMboList.size()){
													childMbo = null;
												} else {
													childMbo = setValueChildMboList.get(mboIndex);
												}
											}else{
												mboIndex++;
												childMbo = childMboSet.getMbo(mboIndex);
											}
										}
										// The set-value child list is cleared and removed from the
										// mbo context once it has been written.
										if (setValueMode && setValueChildMboList != null){
											setValueChildMboList.clear();
											((Mbo)mbo).removeCtx(childInfo.getRelation());
										}
									}
								}
							}
						}
					}
				}
			}
			
			// recurrsive single mbo list self-referencing hierarcy.
			if (mosInfo.isSelfReferencing() && mosDetailInfo.isPrimaryTable()){
				// Without the hierarchy property, "*" or the descendent marker in the filter, the
				// method returns before the self-referencing children; the regular children are
				// already written by then.
				if(resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp()))
						 && !resourceProperties.containsKey(oslcResourceDetailInfo.getOslcPropertyQName().toString())
						 && !resourceProperties.containsKey("*")
						 && !resourceProperties.containsKey(Constants.DESCENDENT.toString())	) {
					return 1;
				}
				
				String cOslcPropName = oslcResourceDetailInfo.getOslcPropName();
				String cOslcPropNs = oslcResourceDetailInfo.getOslcPropNamespace();
				// Self-referencing children come from the detail's own relation and are written
				// under the hierarchy property as an array.
				MboSetRemote selfRefChildSet = mbo.getMboSet(mosDetailInfo.getRelation());
				int mboIndex = 0;
				MboRemote childMbo = selfRefChildSet.getMbo(mboIndex);
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(selfRefChildSet.getName() + " the mbo for mboIndex=" + mboIndex + " is="+childMbo);
				}
				String cNsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(cOslcPropNs);
				
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("OSOslcJsonSerializer::mbo2OslcJson::children loop::cOslcPropName" + cOslcPropName + " cOslcPropNs::"+cOslcPropNs + " cNsPrefix::"+cNsPrefix);
				}
				String relName = mosDetailInfo.getRelation().toLowerCase();
				if(!ignoreCollectionRefs) {
					// The link is built from this object's href or rdf:about plus
					// "/<relation>.<object structure>", e.g. "H/children.mxloc".
					mboOjo.put(relName+"_collectionref", leanJson?mboOjo.get("href")+ "/"+relName + "."+ osName.toLowerCase() : mboOjo.get("rdf:about") + "/"+relName + "."+ osName.toLowerCase());
				}
				if (childMbo != null) {
					JSONArray jsonArray = new JSONArray();
					mboOjo.put(getQualifiedJSONProperty(cNsPrefix, cOslcPropName), jsonArray);
					Map<String, OslcResourceProperty> nestedResourceProperties = null;
					if(resourceProperties != null) {
						// With the descendent marker the same property filter applies at every
						// depth; otherwise the nested properties of the hierarchy property apply.
						if(resourceProperties.containsKey(Constants.DESCENDENT.toString())){
							nestedResourceProperties = resourceProperties;
						} else {
							if(resourceProperties.get(oslcResourceDetailInfo.getOslcPropertyQName().toString()) != null){
								nestedResourceProperties = resourceProperties.get(oslcResourceDetailInfo.getOslcPropertyQName().toString()).getNestedProperties();
							}
						}
					}
					while(childMbo != null){
						JSONObject cmboOjo = new JSONObject();
						jsonArray.add(cmboOjo);
						// Each child recurses with an empty parent path as a non-header object;
						// the returned codes do not stop the loop.
						retCode = mbo2OslcJson(cmboOjo, prefixesOjo, childMbo, mosDetailInfo, oslcResourceDetailInfo, false, nestedResourceProperties, subjectURI,"", walkDown);
						mboIndex++;
						childMbo = selfRefChildSet.getMbo(mboIndex);
					}
				}
			}
		}
		return 1;
}

	
	/**
	 * Writes an attachment property that holds only a reference to the collection URI.
	 */
	private void createAttachmentCollectionRef(JSONObject mboOjo, String propName, String uri) {
        JSONObject jo = new JSONObject();
        jo.put(leanJson?"href":"rdf:resource", uri);
        mboOjo.put(propName, jo);
	}
	
	/**
	 * Builds an attachment collection, either as the root document (when mboOjo is null, with
	 * oslc, rdf and spi prefixes) or nested under propName. Only FILE and WWW links, and new links
	 * with no URL type, become members; rule code 3 skips a link.
	 */
	private JSONObject createAttachmentCollectionDetails(OslcResourceDetailInfo resDetInfo, JSONObject mboOjo, String propName, String uri, MboSetRemote doclinkSet, JSONObject prefixesOjo, Map<String, OslcResourceProperty> resourceProperties)  throws RemoteException, MXException {
		// Ordered so the collection URI and member list keep their insertion order.
		OrderedJSONObject jo = new OrderedJSONObject();
		if (mboOjo == null) {
			mboOjo = jo;
			if(!ignorePrefixMeta && !leanJson) {
				if (prefixesOjo == null) {
					prefixesOjo = new JSONObject();
				}
				mboOjo.put("prefixes", prefixesOjo);
				prefixesOjo.put(OslcConstants.OSLC_NS.getPrefix(), OslcConstants.OSLC_NS.getURI());
				prefixesOjo.put(OslcConstants.RDF_NS.getPrefix(), OslcConstants.RDF_NS.getURI());
				prefixesOjo.put(OslcConstants.SPI_NS.getPrefix(), OslcConstants.SPI_NS.getURI());
			}
		} else {
			mboOjo.put(propName, jo);
		}
        jo.put(leanJson?"href":"rdf:about", uri);
        int mboIndex = 0;
		MboRemote docLinkMbo = doclinkSet.getMbo(mboIndex);
		
		JSONArray ja = new JSONArray();
		jo.put(leanJson?"member":"rdfs:member", ja);
		
		while (docLinkMbo != null) {
			int retCode = msi.applyAPICondition(docLinkMbo, resDetInfo.getMosDetailInfo());
			if(retCode == 3){
				mboIndex++;
				docLinkMbo = doclinkSet.getMbo(mboIndex);
				continue;
			}
			Map<String, Object> ovrdColValueMap = new HashMap<String, Object>();
			retCode = msi.checkBusinessRules(docLinkMbo, resDetInfo.getMosDetailInfo(), ovrdColValueMap);
			// honor script bound to skip e.g. results pre-filter.
			int scriptRetCode = msi.scriptSkipMboRules(docLinkMbo, resDetInfo.getMosDetailInfo());
			if(scriptRetCode >= 1) {
				retCode = scriptRetCode; // allow script to override
			}
			//do not bounce, allow override script to work. But the object does not make it to output un-necessarily
			msi.scriptOverrideRules(docLinkMbo, resDetInfo.getMosDetailInfo(), ovrdColValueMap);

			if(getLogger().isDebugEnabled()){
				debug("OSOslcJsonSerializer::mbo2OslcJson::retCode::"+retCode+" mbo::"+docLinkMbo.getName());
			}
			if(retCode == 3){
				mboIndex++;
				docLinkMbo = doclinkSet.getMbo(mboIndex);
				continue;
			}
			String internalUrlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("URLTYPE",docLinkMbo.getString("urltype"));
			if(	(internalUrlType == null && docLinkMbo.isNew()) || "FILE".equals(internalUrlType) || "WWW".equals(internalUrlType)) {
				OrderedJSONObject aOjo = new OrderedJSONObject();
				ja.add(aOjo);
				long attachmentId  = docLinkMbo.getUniqueIDValue();
				// Example: collection "U", index 2, id 88 give href "U/88", localref "U/2-88" and
				// metadata at "U/meta/88".
				String attachmentURI = uri + "/" + attachmentId;
		        aOjo.put(leanJson?"href":"rdf:about", attachmentURI);
		        aOjo.put("localref", uri + "/" + mboIndex + "-" + attachmentId);//to cater for nested child collection caching else old page gets re-used for new data.
				// In edit mode a link already marked for deletion is flagged so clients can show
				// it.
				if(oslcRequest.isEditMode() && docLinkMbo.toBeDeleted())
					aOjo.put("_markedfordelete", true);
				String metaURI = uri + "/meta/" + docLinkMbo.getUniqueIDValue();
		        JSONObject metaOjo = createAttachmentMeta(resDetInfo, docLinkMbo, prefixesOjo, metaURI, resourceProperties);
		        aOjo.put(leanJson?"describedBy":"wdrs:describedBy", metaOjo);
		        mboIndex++;
				docLinkMbo = doclinkSet.getMbo(mboIndex);
			}else {
				mboIndex++;
				docLinkMbo = doclinkSet.getMbo(mboIndex);
				continue;
			}
			
		}
		return mboOjo;
	}
	
	/**
	 * Lists the internal and external statuses a StatefulMbo may move to, from candidates the
	 * request supplies for that object name. Each candidate is tried and kept only if the check
	 * does not throw, so the array can be empty; no key is written when the request gives no
	 * candidates.
	 */
	private void addCanChangeStatusMeta(MboRemote mbo, JSONObject mboOjo) throws RemoteException{
		if(mbo instanceof StatefulMbo && oslcRequest != null) {
			String canChangeToMaxStats[] = oslcRequest.getCanChangeMaxStatus(mbo.getName());
			if(canChangeToMaxStats != null){
				JSONArray ja = new JSONArray();
				mboOjo.put("canchangetomaxstatus", ja);
				for(String tostat : canChangeToMaxStats){
					try{
						((StatefulMbo)mbo).canChangeMaxStatus(tostat);
						ja.add(tostat);
					}catch(Exception e){
						getLogger().debug("change to internal status " + tostat + " not allowed for mbo " + mbo.getName());
					}
				}
			}

			String canChangeToExtStats[] = oslcRequest.getCanChangeExternalStatus(mbo.getName());
			if(canChangeToExtStats != null){
				JSONArray ja = new JSONArray();
				mboOjo.put("canchangetoextstatus", ja);
				for(String tostat : canChangeToExtStats){
					try{
						((StatefulMbo)mbo).canChangeStatus(tostat);
						ja.add(tostat);
					}catch(Exception e){
						getLogger().debug("change to external status " + tostat + " not allowed for mbo " + mbo.getName());
					}
				}
			}
		}
	}

	
	/**
	 * Builds the metadata object for one doc link. Size and format are written only when a size is
	 * known. Known columns map to fixed Dublin Core or SPI names, urlname becomes contentLocation
	 * or fileName, documentdata is never written, and any other column goes through
	 * setMboColumnElement in the SPI namespace.
	 */
	protected JSONObject createAttachmentMeta(OslcResourceDetailInfo resDetInfo, MboRemote docLinkMbo, JSONObject prefixesOjo, String metaURI, Map<String, OslcResourceProperty> resourceProperties) throws RemoteException, MXException {
		JSONObject metaOjo = new JSONObject();
		String rdfPrefix ="", dcPrefix = "", oslcPrefix = "", oslcCMPrefix = "", wdrsPrefix = "", spiNsPrefix = "";
		if(!leanJson) {
			rdfPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(OslcConstants.RDF_NS.getURI());
			dcPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(OslcConstants.DCTERMS_NS.getURI());
			oslcPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(OslcConstants.OSLC_NS.getURI());
			oslcCMPrefix = Constants.WDRS_NS.getPrefix();
			wdrsPrefix = Constants.OSLC_CM_NS.getPrefix();
			spiNsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(Constants.SPI_NS.getURI());
			
			// The SPI prefix falls back to "spi" when the prefix cache has none.
			if(spiNsPrefix == null)
				spiNsPrefix = "spi";
			
			// A fresh prefixes map gets every namespace used here; an existing shared map only
			// gets the wdrs one.
			if(!ignorePrefixMeta) {
				if (prefixesOjo == null) {
					prefixesOjo = new JSONObject();
					metaOjo.put("prefixes", prefixesOjo);
					prefixesOjo.put(wdrsPrefix, Constants.WDRS_NS.getURI());
					prefixesOjo.put(oslcPrefix, OslcConstants.OSLC_NS.getURI());
					prefixesOjo.put(rdfPrefix, OslcConstants.RDF_NS.getURI());
					prefixesOjo.put(spiNsPrefix, OslcConstants.SPI_NS.getURI());
					prefixesOjo.put(oslcCMPrefix, OslcConstants.OSLC_CM_NS.getURI());
				} else {
					prefixesOjo.put(wdrsPrefix, Constants.WDRS_NS.getURI());
				}
			}
		}
		
		long attachmentSize = getAttachmentSize(docLinkMbo);
		
		// A negative size means none is known, so size and format are both left out.
		if (attachmentSize >= 0) {
			if(isSerializeMetaProperty(Constants.OSLC_CM_NS.getURI(), "attachmentSize", resourceProperties))
				metaOjo.put(leanJson?"attachmentSize":Constants.OSLC_CM_NS.getPrefix()+":attachmentSize", attachmentSize);
			String contentType = getContentTypeFrom(docLinkMbo);
			String docMimeTypeURI = ContentTypeCache.getURI(contentType);
			if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "format", resourceProperties)) {
				JSONObject mimeTypeRes = OslcSerializationUtil.createResource(docMimeTypeURI, leanJson);
				mimeTypeRes.put(leanJson?"label":Constants.RDFS_NS.getPrefix()+":label", contentType);
				metaOjo.put(leanJson?"format":Constants.DCTERMS_NS.getPrefix()+":format", mimeTypeRes);
			}
		}
        metaOjo.put(leanJson?"href":OslcConstants.RDF_NS.getPrefix() + ":about", metaURI);
		Map<QName, IfaceColumnInfo> map = resDetInfo.getOslcColumns();
		Set<Map.Entry<QName,IfaceColumnInfo>> colsSet = map.entrySet();
		
		String internalUrlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("URLTYPE",docLinkMbo.getString("urltype"));
		boolean hideWebURL = false;

		// FILE links hide WEBURL, so the server path's web form is not written.
		if ("FILE".equals(internalUrlType)) {
			hideWebURL = true;
		}
		
		for (Map.Entry<QName, IfaceColumnInfo> colEntry : colsSet) {
			String mboAttrName =  colEntry.getValue().getName();
			if(getLogger().isDebugEnabled()){
				getLogger().debug("the doclink mbo attr ........................"+mboAttrName);
			}
			
			MboValue mboValue = ((Mbo)docLinkMbo).getMboValue(mboAttrName);
			if(!showHidden && mboValue.isHidden()) {
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::setMboColumnElement::skipping mbo "+docLinkMbo.getName()+" attribute "+ mboAttrName +" for attachments meta as its hidden ");
				}
			} else if(hideWebURL && mboAttrName.equals("WEBURL") || colEntry.getValue().getName().equalsIgnoreCase("documentdata") ){
				//do nothing
			} else if(colEntry.getValue().getName().equalsIgnoreCase("createdate") && !docLinkMbo.isNull("createdate")) {
				if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "created", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(dcPrefix, "created"), ConversionUtil.dateToString(docLinkMbo.getDate("createdate")));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("doctype")) {
				if(isSerializeMetaProperty(Constants.SPI_NS.getURI(), "docType", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(spiNsPrefix, "docType"), docLinkMbo.getString("doctype"));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("doclinksid")) {
				if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "identifier", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(dcPrefix, "identifier"), ""+docLinkMbo.getInt("doclinksid"));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("changedate") && !docLinkMbo.isNull("changedate")) {
				if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "modified", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(dcPrefix, "modified"), ConversionUtil.dateToString(docLinkMbo.getDate("changedate")));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("urltype")){
				if(isSerializeMetaProperty(Constants.SPI_NS.getURI(), "urlType", resourceProperties)){
					if(getLogger().isDebugEnabled()){
						debug("setting urltype to json........................"+docLinkMbo.getString("urltype"));
					}
					metaOjo.put(getQualifiedJSONProperty(spiNsPrefix, "urlType"), docLinkMbo.getString("urltype"));
				}
			} else if(colEntry.getValue().getName().equalsIgnoreCase("document")) {
				if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "title", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(dcPrefix, "title"), docLinkMbo.getString("document"));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("description")) {
				if(isSerializeMetaProperty(Constants.DCTERMS_NS.getURI(), "description", resourceProperties))
					metaOjo.put(getQualifiedJSONProperty(dcPrefix, "description"), docLinkMbo.getString("description"));
			} else if(colEntry.getValue().getName().equalsIgnoreCase("urlname")) {
				String urlName = docLinkMbo.getString("urlname");
				if(getLogger().isDebugEnabled()) {
					debug("processing urlname :"+urlName);
				}
				
				if(getLogger().isDebugEnabled()) {
					debug("internalUrlType :"+internalUrlType);
				}
				if(internalUrlType != null) {
					if (internalUrlType.equals("WWW")) {
						if(isSerializeMetaProperty(Constants.SPI_NS.getURI(), "contentLocation", resourceProperties)){
							if(getLogger().isDebugEnabled()) {
								debug("setting urlname to json:"+urlName);
							}
	
							metaOjo.put(getQualifiedJSONProperty(Constants.SPI_NS.getPrefix(), "contentLocation"), urlName);
						}
					} else if(internalUrlType.equals("FILE") && urlName != null){
						if(isSerializeMetaProperty(Constants.SPI_NS.getURI(), "fileName", resourceProperties)){
							// The last part after any slash or backslash is the file name:
							// "C:\docs\a.pdf" and "/docs/a.pdf" both give "a.pdf".
							String[] nameSplit = urlName.split("/|\\\\");
							if(nameSplit != null && nameSplit.length > 0){
								String fileName = nameSplit[nameSplit.length -1];
								metaOjo.put(getQualifiedJSONProperty(Constants.SPI_NS.getPrefix(), "fileName"), fileName);
							}
						}
					}
				}
			} else {
				OslcPropertyMapInfo propMapInfo = resDetInfo.getOslcPropertyMapInfo(colEntry.getValue().getName());
				// mbo attribute with specific resource property name
				String propName = (propMapInfo != null && propMapInfo.getPropName() != null) ? propMapInfo.getPropName() : colEntry.getValue().getName().toLowerCase();
				String propNs = (propMapInfo != null && propMapInfo.getPropNs() != null) ? propMapInfo.getPropNs() : Constants.SPI_NS.getURI();
				if(isSerializeMetaProperty(propNs, propName, resourceProperties)){
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::mbo2OslcJson::setting columns loop::propName" + propName + " propNs::"+propNs + " mbo attr::"+colEntry.getValue().getName());
					}
					setMboColumnElement(metaOjo, prefixesOjo, colEntry.getValue(), docLinkMbo, null, resDetInfo, null, false, false, resourceProperties, Constants.SPI_NS.getURI());
				}
			}
				
		}
		
		
		
		
		return metaOjo;
	}
	
	/**
	 * Decides whether a metadata property passes the request filter: yes when no filter is in
	 * force, when the property is requested, or when "*" is. In lean mode every property is
	 * matched in the SPI namespace.
	 */
	private boolean isSerializeMetaProperty(String propNs, String propName, Map<String, OslcResourceProperty> resourceProperties) {
		if(leanJson)
			propNs = Constants.SPI_NS.getURI();
		
		if(resourceProperties == null || resourceProperties.size() <= 0 && (!(resourceProperties instanceof OslcPropMap) || !((OslcPropMap) resourceProperties).hasExtendedProp()) || resourceProperties.containsKey(new QName(propNs, propName).toString()) || resourceProperties.containsKey("*")) {
			return true;
		}
		
		if(getLogger().isDebugEnabled()) {
			debug("OSOslcJsonSerializer::canSerializeMetaProperty::skipping column::propName" + propName + " propNs::"+propNs);
		}
		
		return false;
	}

	
	/**
	 * Takes the content type from the document name, then from the URL name, and uses the default
	 * type only when neither maps to anything else; for document "report" and urlname "x.pdf" the
	 * result is the type for .pdf.
	 */
	private String getContentTypeFrom(MboRemote docLinkMbo)  throws RemoteException, MXException {
		FileExtensionCache feCache = FileExtensionCache.getInstance();
		String contentTypeOnDocument = feCache.forFileName(docLinkMbo.getString("document"));
		if(!feCache.getDefaultContentType().equals(contentTypeOnDocument))
			return contentTypeOnDocument;
		String contentTypeOnUrlName = feCache.forFileName(docLinkMbo.getString("urlname"));
		if(!feCache.getDefaultContentType().equals(contentTypeOnUrlName))
			return contentTypeOnUrlName;
		return feCache.getDefaultContentType();
	}
	

	/**
	 * Lean output drops the prefix, so "spi" and "docType" give "docType" rather than
	 * "spi:docType".
	 */
	private String getQualifiedJSONProperty(String nsPrefix, String propName){
		return leanJson ? propName : nsPrefix + ":" + propName;
	}
	
	protected boolean isAddPrefixes(){
		return !leanJson;
	}

	/**
	 * Writes one column. In order: unmodified values are skipped in set-value mode; attribute
	 * metadata is added in edit, set-value and meta modes, before the hidden check so hidden
	 * attributes still get their meta; hidden values are skipped; then resource references,
	 * base-language and info-less columns, null dropping, and finally the typed value.
	 */
	protected void setMboColumnElement(JSONObject mboOjo, JSONObject prefixesOjo, IfaceColumnInfo colInfo, MboRemote mbo, MosDetailInfo mosDetailInfo, OslcResourceDetailInfo oslcResourceDetailInfo,
			                            Object ovrdColValue, boolean overridden, boolean headerObject, Map<String, OslcResourceProperty> resourceProperties, String dfltNsOverride) throws RemoteException, MXException {
		
		String mboAttrName =  colInfo.getName();
		OslcPropertyMapInfo propMapInfo = oslcResourceDetailInfo.getOslcPropertyMapInfo(mboAttrName);
		// The default namespace override is used only by the attachment metadata path; other
		// callers fall back to the resource default namespace.
		dfltNsOverride = dfltNsOverride == null ? resDfltNsURI : dfltNsOverride;
		
		String propName = (propMapInfo != null && propMapInfo.getPropName() != null) ? propMapInfo.getPropName() : colInfo.getName().toLowerCase();
		String propNs = (propMapInfo != null && propMapInfo.getPropNs() != null) ? propMapInfo.getPropNs() : dfltNsOverride;
		String nsPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(propNs);
		String qPropName = getQualifiedJSONProperty(nsPrefix, propName);
		QName oslcPropQName = new QName(propNs, propName);
		OslcResourceProperty mboAttrProp = (resourceProperties != null ? resourceProperties.get(oslcPropQName.toString()) : null);
		// A requested alias replaces the computed JSON key.
		if(mboAttrProp != null && mboAttrProp.hasAlias()){
			qPropName = mboAttrProp.getAlias();
		}
		if(getLogger().isDebugEnabled()) {
			debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo "+mbo.getName()+" attribute "+ mboAttrName + " with oslc name "+oslcPropQName+" overridden::"+overridden);
		}
		
		MboValue mboValue = ((Mbo)mbo).getMboValue(mboAttrName);
		
		if(!mboValue.isModified() && oslcRequest.isSetValueMode()){
			return;
		}
		
		if(oslcRequest.isEditMode() || oslcRequest.isSetValueMode() ||  oslcRequest.isResourceMeta()) {
			setAttributeMeta(mboOjo, mboValue, oslcRequest);
		}
		
		
		if(!showHidden && mboValue.isHidden()) {
			debug("OSOslcJsonSerializer::setMboColumnElement::skipping mbo "+mbo.getName()+" attribute "+ mboAttrName + " with oslc name "+oslcPropQName+" as its hidden ");
			return;
		}
		
		
		if(nsPrefix != null && !leanJson && !ignorePrefixMeta) {
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo "+mbo.getName()+" attribute "+ mboAttrName + " nsPrefix "+nsPrefix);
			}
			if(prefixesOjo == null) {
				prefixesOjo = new JSONObject();
				mboOjo.put("prefixes",prefixesOjo);
			}
			prefixesOjo.put(nsPrefix, propNs);
		}
		
		
		// Domain extras are written before the value for every visible column.
		OslcUtils.setDomainImplicits(mboOjo, mboAttrName, qPropName, mbo, oslcRequest);
		// A non-null resource-reference attribute is written as a link or an expanded resource,
		// and the method then returns without writing the plain value.
		if(propMapInfo != null && propMapInfo.isResourceRef() && !mbo.isNull(mboAttrName)) {
			String linkOSName = propMapInfo.getLinkOSName();
			String propUri = null;
			JSONObject linkedRes = null;
			Mbo relMbo = null;
			Map<String, Object> keyValueMap = new HashMap<String, Object>();
		
			// The linked object structure must have both object structure and resource info, else
			// the request fails with invalidlinkosname or invalidlinkresname.
			if(linkOSName != null) {
				MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(linkOSName);
				if(mosInfo == null) {
					String params[] = {propMapInfo.getAttributeName(), mbo.getName(), linkOSName};
					throw new MXApplicationException("oslc", "invalidlinkosname", params );
				}
				OslcResourceInfo linkedResInfo = OslcResourceCache.getInstance().getOslcResourceInfo(linkOSName);
				if(linkedResInfo == null) {
					String params[] = {mbo.getName(), mbo.getOwner().getName(), linkOSName};
					throw new MXApplicationException("oslc", "invalidlinkresname", params );
				}
				
				Map<String, Object> cachedProps = null;
				if(propMapInfo.getKeyMap() != null && propMapInfo.getKeyMap().size() > 0) {
					boolean keyMapAsURIID = propMapInfo.isKeyMapAsURIID();
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::setMboColumnElement::keyMapAsURIID="+keyMapAsURIID + " for prop "+propMapInfo.getAttributeName());
					}
					//if keyMap can be used as uriid directly, else fetch mbo from the relation and derive from there
					if(keyMapAsURIID) {
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::setMboColumnElement::optimized case for prop "+propMapInfo.getAttributeName());
						}
						propUri = luriGen.getURI(mbo, linkOSName, propMapInfo.getKeyMap(), keyValueMap);
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::setMboColumnElement::propUri "+propUri);
						}
						cachedProps = prepareCachedResource(prefixesOjo, linkOSName, propUri, keyValueMap);
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::setMboColumnElement::cachedProps::"+cachedProps);
						}						
					}else{
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::setMboColumnElement::costly case for prop "+propMapInfo.getAttributeName());
						}
						relMbo = (Mbo)mbo.getMboSet(propMapInfo.getLinkRelation()).getMbo(0);
						
						if(relMbo != null) {
							propUri = luriGen.getURI(relMbo, linkedResInfo);
						}
						
						if(getLogger().isDebugEnabled()) {
							debug("OSOslcJsonSerializer::setMboColumnElement::costly option::propUri::"+propUri+ " relMbo::"+relMbo);
						}
					}
				}else if (propMapInfo.getLinkRelation() != null) {// non-fk options.
					relMbo = (Mbo)mbo.getMboSet(propMapInfo.getLinkRelation()).getMbo(0);
					if(relMbo != null) {
						propUri = luriGen.getURI(relMbo, linkedResInfo);
					}
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::setMboColumnElement::costly option::propUri::"+propUri+ " relMbo::"+relMbo);
					}
				}
				
				// Expansion happens only when nested properties are requested for this attribute;
				// otherwise a plain reference is written.
				if(resourceProperties != null && (resourceProperties.size() > 0 || ((resourceProperties instanceof OslcPropMap) && ((OslcPropMap) resourceProperties).hasExtendedProp())) &&
						resourceProperties.get(oslcPropQName.toString()) != null && resourceProperties.get(oslcPropQName.toString()).getNestedProperties() != null && resourceProperties.get(oslcPropQName.toString()).getNestedProperties().size() > 0) {
					linkedRes = linkedResourceCache.get(propUri);
					
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::setMboColumnElement::fetched from linkedResourceCache::propUri::"+propUri +" linkedRes::"+linkedRes);
					}
					
					if(linkedRes == null) {
						OslcResourceProperty resProp = resourceProperties.get(oslcPropQName.toString());
						Map<String, OslcResourceProperty> nestedProps = resProp.getNestedProperties();
						if(cachedProps != null && isAvailableFromSourceResource(linkOSName, cachedProps.keySet(), nestedProps)) {
							//add props to var directly
							Set<String> reqProps = nestedProps.keySet();
							linkedRes = new JSONObject();
							for(String reqProp : reqProps) {
								QName reqPropQName = QName.valueOf(reqProp);
								String reqPropNSUri = reqPropQName.getNamespaceURI();
								String reqPropNSPrefix = OslcNsPrefixCache.getInstance().getPrefixForNs(reqPropNSUri);

								String reqPropName = getQualifiedJSONProperty(reqPropNSPrefix, reqPropQName.getLocalPart());

								linkedRes.put(reqPropName, cachedProps.get(reqProp));
							}
							linkedRes.put(leanJson?"href":"rdf:about", propUri);
							if(getLogger().isDebugEnabled()) {
								debug("OSOslcJsonSerializer::setMboColumnElement::adding to linkedResourceCache22::propUri::"+propUri+" linkedRes::"+linkedRes);
							}
							linkedResourceCache.put(propUri, linkedRes);
						} else {
							OSOslcJsonSerializer osSerializer = new OSOslcJsonSerializer(linkOSName, oslcRequest, linkedResourceCache);
							// The related mbo is loaded only when needed: through the link
							// relation if there is one, else by looking it up from the collected
							// key values.
							if (relMbo == null) {
								if(propMapInfo.getLinkRelation() != null){
									relMbo = (Mbo)mbo.getMboSet(propMapInfo.getLinkRelation()).getMbo(0);
								} else {// fk options
									relMbo = getMboFromKeyValueMap(propMapInfo.getLinkOSName(), keyValueMap, mbo.getUserInfo());
								}
							}
							if(relMbo != null) {
								linkedRes = osSerializer.prepareResource(null, prefixesOjo, propUri, relMbo, nestedProps);
								
								if(getLogger().isDebugEnabled()) {
									debug("OSOslcJsonSerializer::setMboColumnElement::adding to linkedResourceCache::propUri::"+propUri+" linkedRes::"+linkedRes);
								}
								
								linkedResourceCache.put(propUri, linkedRes);
								
							}
						}
					}

				} else {
					linkedRes = OslcSerializationUtil.createResourceRef(propUri, leanJson);
				}
			} else {
				// Without a linked object structure, the attribute value itself is the URI.
				propUri = mbo.getString(mboAttrName);
				linkedRes = OslcSerializationUtil.createResourceRef(propUri, leanJson);
			}
			if(linkedRes != null) {
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::setMboColumnElement::qPropName::"+qPropName+" linkedRes::"+linkedRes);
				}
				mboOjo.put(qPropName, linkedRes);
			}
			return;
		}
			
		MboValueInfo mboValueInfo = colInfo.getMboValueInfo();
		// Base-language companion columns are never written.
		if(mboAttrName.endsWith("_BASELANGUAGE"))
		{
			return;
		}
		if(mboValueInfo == null){
			return;
		}
		if(getLogger().isDebugEnabled()) {
			debug("OSOslcJsonSerializer::setMboColumnElement::serializing column "+mboAttrName+" for mbo "+mbo.getName());
		}
		// With dropNulls, a null override or a null value leaves the key out; without it, nulls
		// are written below as empty strings.
		if(dropNulls){
			if(overridden){
				if(ovrdColValue == null) {
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::setMboColumnElement::dropping null column "+mboAttrName+" for mbo "+mbo.getName() + " due to override as null");
					}
					return;
				}
			}else {
				if(mbo.isNull(mboAttrName)){
					if(getLogger().isDebugEnabled()) {
						debug("OSOslcJsonSerializer::setMboColumnElement::dropping null column "+mboAttrName+" for mbo "+mbo.getName());
					}
					return;
				}
			}
		}
		int maxType = mboValueInfo.getTypeAsInt(); 
		if(maxType == 16) { // CRYPTOX
			mboOjo.put(qPropName, "");
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " CRYPTOX value null");
			}
			return;
		}
		// CRYPTO values are encrypted with the server cipher and sent as base64; blank values
		// become "".
		if(maxType == 15) { // CRYPTO
			String clearTextVal = overridden ? (String)ovrdColValue : mbo.getString(mboAttrName);
			if (clearTextVal != null && clearTextVal.trim().length() > 0) {
				byte encData[] = MXServer.getMXServer().getMXCipher().encData(clearTextVal);
				String base64Data = DatatypeConverter.printBase64Binary(encData);
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " CRYPTO value::"+base64Data);
				}
				mboOjo.put(qPropName, base64Data);
			} else {
				if(getLogger().isDebugEnabled()) {
					debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " CRYPTO value null");
				}
				mboOjo.put(qPropName, "");
			}
			return;
		}
		// Nulls become "" rather than JSON null.
		if((overridden && ovrdColValue == null) || (!overridden && mbo.isNull(mboAttrName))){
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " set null value");
			}
			mboOjo.put(qPropName, "");
			return;
		}
		
		if(maxType == 18) { // binary
			// Binary values, or a byte array override, are sent base64 encoded.
			byte data[] = overridden ? (byte [])ovrdColValue : mbo.getBytes(mboAttrName);
			String base64Data = Base64.encode(data);
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " base64 value::"+base64Data);
			}
			mboOjo.put(qPropName, base64Data);
		}
		else if(maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
			// Types 9, 8, 10 and 11 are read as doubles; an override must be a Float or a Double.
			double rawData = 0;
			if(overridden){
				if(ovrdColValue instanceof Float)
					rawData = ((Float)ovrdColValue).floatValue();//exceptional handling for float
				else
					rawData = ((Double)ovrdColValue).doubleValue();
			}else
				rawData = mbo.getDouble(mboAttrName);
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " double value::"+rawData);
			}
			// Localized output is the mbo's formatted string, e.g. "cost" with addLocalizedRep
			// yields both "cost" and "cost_localized".
			if(setLocalizedRep){
				mboOjo.put(qPropName, mbo.getString(mboAttrName));
			} else {
				mboOjo.put(qPropName, rawData);
				if(addLocalizedRep){
					mboOjo.put(qPropName + "_localized", mbo.getString(mboAttrName));
				}
			}
		}
		else if(maxType == 6 || maxType == 7 || maxType == 19) {
			// Types 6, 7 and 19 are read as longs, and an override must be a Long.
			long rawData = overridden ? ((Long)ovrdColValue).longValue() : mbo.getLong(mboAttrName);
			
			// An override type of 0 in the property mapping writes the number as a string, e.g.
			// 1234 becomes "1234".
			if(propMapInfo != null && propMapInfo.getOverrideType() == 0){
				mboOjo.put(qPropName, ""+rawData);
			} else {
				if(setLocalizedRep){
					mboOjo.put(qPropName, mbo.getString(mboAttrName));
				} else {
					mboOjo.put(qPropName, rawData);
					if(addLocalizedRep){
						mboOjo.put(qPropName + "_localized", mbo.getString(mboAttrName));
					}

				}
			}
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " int value::"+rawData);
			}
		}
		else if(maxType == 12) {
			boolean rawData = false;
			if(overridden){
				// An Integer override is true only when it equals 1; overrides of other types
				// leave the value false.
				if(ovrdColValue instanceof Integer)
					rawData = ovrdColValue.equals(new Integer(1));
				else if(ovrdColValue instanceof Boolean)
					rawData = ((Boolean)ovrdColValue).booleanValue();
			}else{
				rawData = mbo.getBoolean(mboAttrName);
			}
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " boolean value::"+rawData);
			}
			if(setLocalizedRep){
				mboOjo.put(qPropName, MXFormat.booleanToString(rawData, mbo.getUserInfo().getLocale()));
			} else {
				mboOjo.put(qPropName, rawData);
				if(addLocalizedRep){
					mboOjo.put(qPropName + "_localized", MXFormat.booleanToString(rawData, mbo.getUserInfo().getLocale()));
				}
			}
		}
		else if(maxType == 3 || maxType == 4 || maxType == 5) {
			// Types 3, 4 and 5 are dates, written as strings by ConversionUtil; the localized copy
			// is also added when the request asks for localized dates.
			Date rawData = overridden ? (Date)ovrdColValue : mbo.getDate(mboAttrName);
			
			String jsonDate = ConversionUtil.dateToString(rawData);
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " date value::"+jsonDate);
			}
			if(setLocalizedRep){
				mboOjo.put(qPropName, mbo.getString(mboAttrName));
			} else {
				mboOjo.put(qPropName, jsonDate);
				
				if(oslcRequest.isLocalizedDate() || addLocalizedRep){
					mboOjo.put(qPropName + "_localized", mbo.getString(mboAttrName));
				}
			}
		} else {//all others, string and alndomains go here
			// Every other type is written as a string, and an override is converted with
			// String.valueOf.
			String origString = overridden ? String.valueOf(ovrdColValue) : mbo.getString(mboAttrName);
						
			if(getLogger().isDebugEnabled()) {
				debug("OSOslcJsonSerializer::setMboColumnElement::processing mbo:: "+mbo.getName()+" attribute:: "+ mboAttrName + " with oslc name:: "+oslcPropQName + " string value::"+origString);
			}
			mboOjo.put(qPropName, origString);
		}
	}
	
	/**
	 * Adds "$<attribute>_meta" with at most one of hidden, readOnly or required (in that
	 * priority), plus the value-list URI when the attribute has a list and set-value mode is off;
	 * nothing is written when none apply.
	 */
	private void setAttributeMeta(JSONObject parentJo, MboValue mboValue, OslcRequest oslcRequest) throws MXException {
		
		JSONObject jo =  new JSONObject();
		String attrName = mboValue.getAttributeName().toLowerCase();
		if (mboValue.isHidden()) {
			jo.put("hidden", true);
		}
		else if (mboValue.isReadOnly()) {
			jo.put("readOnly", true);
		}
		else if (mboValue.isRequired()) {
			jo.put("required", true);
		}
		
		if(!oslcRequest.isSetValueMode()){
			boolean list = mboValue.hasList();
			if (list) {
				// The list URI extends localref, or href when there is none: "L" and attribute
				// status give "L/getlist~status".
				String listURI = (String)parentJo.get("localref");
				
				if(listURI == null) {
					listURI = (String)parentJo.get("href");
				}
				
				if(listURI != null) {
					listURI += "/getlist~" + attrName;
					jo.put("constrainedValueList", listURI);
				}
			}
		}
		
		if (jo.size() > 0) {
			parentJo.put("$" + attrName + "_meta", jo);
		}
	}
}
