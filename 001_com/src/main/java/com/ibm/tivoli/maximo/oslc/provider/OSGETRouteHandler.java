/*
 * Serves GET requests for an object structure resource. It reads the structure name from the
 * second path segment and checks that the structure exists and that its use-with type is
 * reporting, OSLC or integration. It then gets either a set cached under a stable id, or a record,
 * set, attachment or external JSON resolved from the path. The result passes through a fixed order
 * of checks: query template, allowed actions, list template, action, CSV or XML file export, then
 * RDF or OSLC JSON serialization, and the first branch that produces a response returns it. A
 * finally block cleans up the record's set or the set, except in edit mode or when a stable id
 * keeps the set cached for later pages.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.select.ParseException;
import com.ibm.tivoli.maximo.notification.ResourceMetaMemoryTable;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.util.timedresource.TimedResourceCacheFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MboSetIterator;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.FauxMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXUnknownObjectException;

public class OSGETRouteHandler extends AbstractRouteHandler {

	/**
	 * Path-token help text returned by getPathTokensMeta; filled once in the static block and
	 * shared by all instances.
	 */
	private static Map<String, String> map = null;
	/**
	 * Upper-case names of structures whose OSLC JSON responses get a one-week max age; the static
	 * block adds only MXAPIDOMAIN.
	 */
	private static Set<String> cacheableOS = new HashSet<String>();
	
	static {
		map = new LinkedHashMap<String, String>();
		map.put("{osname}", "Object Structure name. Only of type INTEGRATION or OSLC are supported for this api.");
		cacheableOS.add("MXAPIDOMAIN");
	}
	@Override
	public Map<String, String> getPathTokensMeta() {
		return map;
	}


	@Override
	public OslcResourceResponse handleRequest(OslcRequest oslcRequest)
    throws MXException, IOException {
    
		// The structure name is read from index 1, so a path of one segment or none carries no
		// name and is rejected.
		if (resPath.size() <= 1) {
			throw new MXApplicationException("oslc", "missingosnameinuri");
		}
		String osName = resPath.get(1);
		MboRemote mbo = null;
		// The lookup uses the upper-cased name, so a path token such as mxapidomain matches the
		// structure MXAPIDOMAIN.
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
		
		if (mosInfo == null) {
			String params[] = {osName.toUpperCase()};
			throw new MXUnknownObjectException("system", "unknownobject", params);
		}
		//validate if requested object structure is of correct type
		// only integration, reporting and "oslc" object structures
		// can be accessed with this kind of request
		String useWith = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH", mosInfo.getUseWithApp());
		if (!useWith.equalsIgnoreCase("REPORTING") && !useWith.equalsIgnoreCase("OSLC") && !useWith.equalsIgnoreCase("INTEGRATION")) {
			String params[] = {useWith};
			throw new MXApplicationException("iface", "mosusewith", params);
		}
		// Besides choosing the cached-set branch, stableId decides in the finally block whether
		// the set is left open.
		String stableId = oslcRequest.getStableResourceId();
		OslcQueryHandler queryHandler = new OslcQueryHandler();
		boolean cache = false;
		if (cacheableOS.contains(osName.toUpperCase())) {
			cache = true;
		}
		MboSetRemote mboSet = null;
		boolean attachment = false;
		boolean meta = false;
		boolean thumbNail = false;
		LocalURIResolver.ResolvedResource resolvedResource = null;
		try {
			if (stableId != null && stableId.trim().length() > 0) {
				// An unknown or expired id yields null here and the request fails with
				// stableresourcenotfound.
				MboSetResource msResource = (MboSetResource) TimedResourceCacheFactory.getCache("oslc").getResource(stableId);
				if (msResource == null) {
					String params[] = {osName, stableId};
					throw new MXApplicationException("oslc", "stableresourcenotfound", params);
				}
				mboSet = msResource.getMboSet();

			} else {

				LocalURIResolver res = new LocalURIResolver();
				resolvedResource = res.resolvePath(osName, resPath.subList(1, resPath.size()), oslcRequest);
				if (resolvedResource.isExtRes()) {
					//external representation is returned as a json array or json object
					//depending on what underlying function returns
					JSONArtifact ja = resolvedResource.getJSON();
					byte jData[] = null;
					// A null artifact leaves jData null, and it is passed to okJSONResponse as is.
					if (ja != null) {
						if (ja instanceof JSONObject) {
							jData = OslcUtils.jsonToBytes((JSONObject) ja);
						} else {
							jData = OslcUtils.jsonarrayToBytes((JSONArray) ja);
						}
					}
					// Returning here still runs the finally block, which has nothing to clean
					// because mbo and mboSet are both null.
					return okJSONResponse(jData);
				} else {
					// These flags drive the later serializeAttachment calls: a collection gives a
					// set, and a single attachment gives a record, marked as meta or thumbnail as
					// the resolver reports.
					if (resolvedResource.isAttachment()) {
						attachment = true;
						if (resolvedResource.isCollection()) {
							mboSet = resolvedResource.getMboSet();
						} else {
							if (!resolvedResource.isMeta()) {
								mbo = resolvedResource.getMbo();
								if (resolvedResource.thumbnail) {
									thumbNail = true;
								}
							} else {
								mbo = resolvedResource.getMbo();
								meta = true;
							}
						}
					} else {
						// The name reported by the resolver replaces the path token and is used by
						// every later step, including the touch-log property and the serializers.
						osName = resolvedResource.getOsName();
						if (resolvedResource.isCollection()) {
							mboSet = resolvedResource.getMboSet();
							//cache the set under a new stable id when stable paging
							//is being initiated
							if (oslcRequest.isInitiateStablePaging()) {
								StringBuilder strb = new StringBuilder(oslcRequest.getRequestURL());
								strb.append("?");
								if (oslcRequest.getQueryString() != null) {
									strb.append(oslcRequest.getQueryString());
									strb.append("&");
								}
								// The new id is cached with the set, registered with the session
								// and set on the request. Because stableId is then non-null, the
								// finally block leaves this set open for the next pages.
								stableId = OslcUtils.generateUniqueID();
								TimedResourceCacheFactory.getCache("oslc").putResource(stableId, new MboSetResource(mboSet));
								TimedResourceCacheFactory.getCache("oslc").setLifeSpan(OslcUtils.getLifeSpanForTimedCache());
								strb.append("stableId=" + stableId);
								OslcSession oslcSession = (OslcSession) oslcRequest.getRESTSession();
								oslcSession.addStableId(stableId);
								oslcRequest.setStableResourceId(stableId);
							}
						} else {
							mbo = (Mbo) resolvedResource.getMbo();
							// a record of a structure whose touch log is on is logged as touched by the person who GETs it
							if (oslcRequest.isGET() && "1".equals(MicUtil.getProperty("mxe.oslc." + osName.toLowerCase() + ".touchlog"))) {
								ResourceMetaMemoryTable.registerRecordTouched(osName.toUpperCase(), mbo.getUserInfo().getPersonId(), mbo.getUniqueIDValue());
							}
						}
					}
				}
			}
	
			// Template parse and page-size errors are printed and swallowed, so the request
			// continues with the query as it was.
			if (oslcRequest.isQueryTemplate()) {
				try {
					oslcRequest.getOslcQuery().applyQueryTemplate(oslcRequest.getUserInfo().getPersonId(), osName);
				} catch (ParseException | com.ibm.oslc.query.parser.orderBy.ParseException | InvalidPageSizeException e1) {
					e1.printStackTrace();
				}
			}
			// Allowed-actions and list-template requests return here, before any query clause or
			// format check is applied.
			if (oslcRequest.isAllowedActions()) {
				OslcActionsMetaProvider actionsProvider = new OslcActionsMetaProvider(osName, oslcRequest, mbo);
				OslcResourceResponse resourceResponse = actionsProvider.getAllowedActionsList();
				return resourceResponse;
			}
			if (oslcRequest.isListTemplate()) {
				OSListTemplateHandler handler = new OSListTemplateHandler();
				OslcResourceResponse resourceResponse = handler.generateListTemplate(osName.toUpperCase(), oslcRequest, mboSet);
				return resourceResponse;
			}
			// When the action processor returns neither data nor a stream, control falls through
			// to the format checks below and the resource is rendered normally.
			if (oslcRequest.isAction()) {
				if (mbo != null) {
					OslcActionProcessor actProc = new OslcActionProcessor(osName, mbo, maxAuthHandler);
					OslcResourceResponse resourceResponse = actProc.invoke(oslcRequest, null);
					if (resourceResponse != null && (resourceResponse.getResourceData() != null || resourceResponse.getResourceStream() != null)) {
						return resourceResponse;
					}
				} else {
					//create child query hander if related resource rep is requested
					if (mboSet != null && resolvedResource != null && !resolvedResource.isQueryWhereApplied()) {
						OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, oslcRequest);
						cqh.handleQueryClause();
					}
					OslcActionProcessor actProc = new OslcActionProcessor(osName, mboSet, maxAuthHandler);
					OslcResourceResponse resourceResponse = actProc.invoke(oslcRequest, null);
					if (resourceResponse != null && (resourceResponse.getResourceData() != null || resourceResponse.getResourceStream() != null)) {
						return resourceResponse;
					}
				}
			} if (oslcRequest.getQueryParam("_format") != null && oslcRequest.getQueryParam("_format").equals("csv")) {
				//check if the file request is to be processed asynchronously 
				if (oslcRequest.isAsyncRequest()) {
					//save the request in the file export queue for later processing
					long asyncReqId = saveAsyncRequest(oslcRequest, osName, "CSV");
					// The client gets an accepted response pointing to fileasync/ followed by the
					// queue record's unique id; for example, id 42 gives the web app URL followed
					// by fileasync/42.
					return acceptedResponse(OslcUtils.getOslcWebAppURL()+"fileasync/"+asyncReqId);
				}
				OslcFlatFileHandler handler = new OslcFlatFileHandler(mbo, mboSet);
				// Query clauses are added only to a set the resolver has not already filtered.
				// Related-resource sets use the child query handler, and other sets use the
				// structure's namespace prefixes.
				if (mboSet != null && resolvedResource != null && !resolvedResource.isQueryWhereApplied()) {
					//create child query hander if related resource rep is requested
					if (resolvedResource.isRelatedMboResource()) {
						OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, oslcRequest);
						cqh.handleQueryClause();
					}
					//generates Query clause based on queries specified in uri request
					else {
						queryHandler.handleQueryClause(osName, mboSet, oslcRequest,
								OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
					}
				}
				OslcResourceResponse resourceResponse = handler.handleRequest(osName, oslcRequest);
				return resourceResponse;
			} else if (oslcRequest.getQueryParam("_format") != null && oslcRequest.getQueryParam("_format").equals("xml")) {
				//check if the file request is to be processed asynchronously 
				if (oslcRequest.isAsyncRequest()) {
					//save the request in the file export queue for later processing
					long asyncReqId = saveAsyncRequest(oslcRequest, osName, "XML");
					return acceptedResponse(OslcUtils.getOslcWebAppURL()+"fileasync/"+asyncReqId);
				}
				OslcXMLFileHandler handler = null;
				handler = new OslcXMLFileHandler(mbo, mboSet);
				if (mboSet != null && resolvedResource != null && !resolvedResource.isQueryWhereApplied()) {
					//create child query hander if related resource rep is requested
					if (resolvedResource.isRelatedMboResource()) {
						OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, oslcRequest);
						cqh.handleQueryClause();
					}
					//generates Query clause based on queries specified in uri request
					else {
						queryHandler.handleQueryClause(osName, mboSet, oslcRequest,
								OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
					}
				}
				OslcResourceResponse resourceResponse = handler.handleRequest(osName, oslcRequest);
				return resourceResponse;
			
			}
			//return RDF representation
			else if (oslcRequest.getResponseFormat().equals("oslccompactxml") || oslcRequest.getResponseFormat().equals("rdfxml")) {
	
				OSRDFModelGenerator osSerializer = new OSRDFModelGenerator(osName, oslcRequest, null);
				
				Model model = null;
				if (mbo != null) {
					boolean compact = false;
					String compParam = oslcRequest.getQueryParam("_compact");
					// Compact output is chosen either by the oslccompactxml format or by a
					// _compact parameter that MXFormat reads as true.
					if (oslcRequest.getResponseFormat().equals("oslccompactxml") || 
							(compParam != null && MXFormat.stringToBoolean(compParam))
							) compact = true;
					model = osSerializer.generateRDFModel((Mbo) mbo, compact);
				} else {
					// The cached-set branch leaves resolvedResource null, so a stable-id set is
					// serialized without its query being applied again.
					if (resolvedResource != null && !resolvedResource.isQueryWhereApplied()) {
						queryHandler.handleQueryClause(osName, mboSet, oslcRequest,
								OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
					}
					model = osSerializer.generateRDFModel(new MboSetIterator(mboSet));
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				String pretty = MXServer.getMXServer().getProperty("mxe.oslc.prettyrdf");
				// Only the property value 1 selects the abbreviated RDF/XML writer; any other
				// value uses the model's default writer.
				if (pretty != null && pretty.equals("1")) {
					model.write(out, "RDF/XML-ABBREV");
				} else {
					model.write(out);
				}
				byte[] resourceRep = out.toByteArray();
				return okResponse(resourceRep, "application/rdf+xml");
			} else if (oslcRequest.getResponseFormat().equals("oslcjson")) {
				OSOslcJsonSerializer osSerializer = new OSOslcJsonSerializer(osName, oslcRequest, null);
				OslcResourceResponse oslcResourceRep = null;
				if (mbo != null) {
					if (attachment) {
						oslcResourceRep = osSerializer.serializeAttachment(mbo, resolvedResource.getOslcResourceDetailInfo(), meta, thumbNail);
					} else {
						if (resolvedResource.isRelatedMboResource()) {
							oslcResourceRep = osSerializer.serializeResolvedResource(resolvedResource);
						} else {
							oslcResourceRep = osSerializer.serializeResource((Mbo) mbo);
							if (cache) {
								// 7 * 24 * 60 * 60 is 604800 seconds, or one week, and it is
								// applied only to structures listed in cacheableOS.
								oslcResourceRep.setMaxAgeWithVary(7 * 24 * 60 * 60);
							}
						}
					}
				} else {
					// Query clauses are applied when no stable id is in use, or on page 1 of a
					// stable-paged set; later pages reuse the cached set as it was filtered
					// before. stableId may have just been set by initiating stable paging, and
					// then the page number decides.
					if ((stableId == null) ||
						(stableId != null && stableId.trim().length() > 0 && 
						 oslcRequest.getOslcQuery().getPageNumber() == 1)) {
						if (resolvedResource != null && resolvedResource.isRelatedMboResource()) {
							if (!resolvedResource.isQueryWhereApplied()) {
								//create child query hander if related resource rep is requested
								OslcChildQueryHandler cqh = new OslcChildQueryHandler(mboSet, oslcRequest);
								cqh.handleQueryClause();
							}
						} else {
							//generates Query clause based on queries specified in uri request
							queryHandler.handleQueryClause(osName, mboSet, oslcRequest,
								OslcNsPrefixCache.getInstance().getOsPrefixNsMap(osName));
						}
					}
					// Count, distinct and group-by each apply the structure's restriction where
					// clause to the set first, and each returns a summary instead of records.
					if (oslcRequest.isCount()) {
						OslcUtils.setRestrictWhere(mboSet, mosInfo);
						return sendCountInfo(mboSet);
					}
					//check if distinct values for a column are requested
					if (oslcRequest.isDistinct()) {
						OslcUtils.setRestrictWhere(mboSet, mosInfo);
						return sendDistinctInfo(mboSet, oslcRequest);
					}
					if (oslcRequest.isGroupBy()) {
						OslcUtils.setRestrictWhere(mboSet, mosInfo);
						AggregationHandler ah = new AggregationHandler(mboSet, oslcRequest);
						
						OslcResourceResponse orr = ah.getResponse();
						return orr;
						
					}
					if (attachment) {
						oslcResourceRep = osSerializer.serializeAttachment(mboSet, resolvedResource.getOslcResourceDetailInfo());
					} else if (resolvedResource != null && resolvedResource.isRelatedMboResource()) {
						oslcResourceRep = osSerializer.serializeResolvedResource(resolvedResource);
					} else {
						oslcResourceRep = osSerializer.serializeResource(new MboSetIterator(mboSet));
						if (cache) {
							oslcResourceRep.setMaxAgeWithVary(7 * 24 * 60 * 60);
						}
					}
				}
				byte[] resourceRep = oslcResourceRep.getResourceData();
	
				if (correlator != null) {
					// A null payload is reported as size 0.
					Integer rLength = (resourceRep == null) ? 0 : resourceRep.length;
					logger.debug("==> doGet() '3': setting resource size: " + rLength);
					correlator.addCorrelationData("ResourceSize", rLength.toString());
				}
				return oslcResourceRep;
			} else {
				// Any other response format is rejected with a message that lists the supported
				// MIME types.
				String[] params = {OslcMIMECache.getSupportedResponseMimeTypes()};
				throw new MXApplicationException("rest", "notacceptable", params);
			}
		} finally {
			// Sets stay open in edit mode or when a stable id was used or created, because a
			// cached set must survive for later pages. A single record is cleaned through its
			// owning set, and a FauxMboSet is closed rather than cleaned up.
			if (!oslcRequest.isEditMode() && stableId == null) {
				if (mbo != null) {
					mbo.getThisMboSet().cleanup();
				} else if (mboSet != null) {
					//if MOS returned a Faux MboSet then close it instead of calling cleanup
					if (mboSet instanceof FauxMboSet) {
						mboSet.close();
					} else {
						mboSet.cleanup();
					}

				}
			}
		}
	}

	/**
	 * Replies with a JSON object such as {"totalCount": 12}, where the number comes from the set's
	 * count().
	 */
	protected OslcResourceResponse sendCountInfo(MboSetRemote mboSet) throws MXException, IOException {
		JSONObject jo = new JSONObject();
		jo.put("totalCount", mboSet.count());
		byte[] resourceBytes = OslcUtils.jsonToBytes(jo);
		return okJSONResponse(resourceBytes);
	}

	protected OslcResourceResponse sendDistinctInfo(MboSetRemote mboSet, OslcRequest req) throws MXException, IOException {
		OslcDistinctClauseHandler dh = new OslcDistinctClauseHandler(mboSet, req);
		JSONArray ja = dh.toJSON();
		byte data[] = OslcUtils.jsonarrayToBytes(ja);
		return okJSONResponse(data);
	}

	/**
	 * Stores the serialized request, name, format, structure name and dataset in a new
	 * FILEEXPORTREQQUEUE record and returns that record's unique id for the status URL. The set is
	 * cleaned up in finally whether or not the save succeeds.
	 */
	private long saveAsyncRequest(OslcRequest request, String osName, String format) throws RemoteException, MXException{
		MboSetRemote msr = MXServer.getMXServer().getMboSet("FILEEXPORTREQQUEUE", request.getUserInfo()); 
		try {
			MboRemote mbo = msr.add();
			mbo.setValue("request", request.serializeToBytes());
			mbo.setValue("name", request.getQueryParam("name"));
			mbo.setValue("format", format);
			mbo.setValue("osname", osName);
			mbo.setValue("dataset", request.getQueryParam("dataset"));
			// Only a non-empty wanalytics parameter copies the two OAuth cookie values; a cookie
			// that is missing stores null.
			if (request.getQueryParam("wanalytics") != null && !request.getQueryParam("wanalytics").isEmpty()) {
				mbo.setValue("accesstoken", getCookie(request.getHttpServletRequest().getCookies(), "WATSONOAUTH.accessToken"));
				mbo.setValue("refreshtoken", getCookie(request.getHttpServletRequest().getCookies(), "WATSONOAUTH.refreshToken"));
			}
			msr.save();
			return mbo.getUniqueIDValue();
		} finally {
			msr.cleanup();
		}
	}
	
	/**
	 * Returns the value of the first cookie whose name matches ignoring case, skipping null
	 * entries; returns null when the array is null or nothing matches.
	 */
	private String getCookie(Cookie[] cookies, String cookieName){
		if (cookies == null) {
			return null;
		}
		for (int i=0; i<cookies.length; i++) {
			if (cookies[i] != null && cookies[i].getName().equalsIgnoreCase(cookieName)) {
				return cookies[i].getValue();
			}
		}
		return null;
	}
}
