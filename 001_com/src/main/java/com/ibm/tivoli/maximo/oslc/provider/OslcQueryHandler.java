/*
 * Turns an OSLC-style query request into filters on a business-object set: where clauses, QBE
 * values, sort order and free-text search conditions. handleQueryClause is the entry point. It
 * stores the set in the mboSet field, which getQbeWhere reads afterwards, so that call must come
 * first. It also fills qbeAttributes, so a second condition on the same attribute becomes a
 * numbered range entry. Value helpers turn literals into locale-formatted QBE strings, and URI
 * helpers turn resource links into key or id conditions on related sets. When a JSON object is
 * supplied, each applied condition is also recorded in it and can be read back through queryAsJSON
 * or queryAsJSONString.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptUtil;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.InvalidPageReferenceException;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.OslcQuery;
import com.ibm.tivoli.oslc.RDFUtil;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Entity;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.RelationInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class OslcQueryHandler {

	/**
	 * Counter that setAttributeQbe bumps for every range condition and puts in front of the
	 * attribute name ("1/attr", "2/attr"), so each bound gets its own QBE slot; it is never reset
	 * during the handler's life.
	 */
	private int rangeIndex = 0;

	/**
	 * Built in handleQueryClause from the lower-cased object structure name, for example
	 * "maximo.oslc.mxapiasset"; getLogger looks the logger up by this name each time, so it is
	 * null before handleQueryClause runs.
	 */
	private String loggerName = null;
		
	/**
	 * QBE attribute names that already have a condition from this handler; finding a name here
	 * again is what marks the next condition on it as a range instead of an overwrite.
	 */
	private Set<String> qbeAttributes = new HashSet<>();
	
	/**
	 * Object structure metadata loaded in handleQueryClause; only its timeline attribute is read
	 * here, and the link-reference branches use a local variable of the same name instead.
	 */
	private MosInfo mosInfo = null;
	
	/**
	 * Loaded in handleQueryClause only after the non-persistent early return, so it stays null for
	 * non-persistent sets; it supplies saved-query names, the _sp attribute and the default
	 * searchable attributes.
	 */
	protected OslcResourceInfo resourceInfo;
	
	/**
	 * Parenthesised OR clause built by setSearchTerms; it is kept apart so getQbeWhere can report
	 * it together with the set's own QBE where.
	 */
	private String searchTermsWhereClause = null;
		
	/**
	 * The set being filtered, stored by handleQueryClause and read by setLastSyncedClause and
	 * getQbeWhere.
	 */
	private MboSetRemote mboSet;
	
	/**
	 * Optional JSON sink for a structured copy of the applied filters ("localized", "qbemodeor",
	 * "qbewhere"); it stays null with the no-argument constructor, so every write to it is
	 * guarded.
	 */
	private JSONObject ojo = null;
	
	/**
	 * When true, incoming literal values are treated as already locale-formatted: getColumnValue
	 * passes them through, and only the JSON copy is converted to ISO form by toISOFormat.
	 */
	private boolean queryLocalized = false;

	public OslcQueryHandler() {
	}

	/**
	 * The given object is kept by reference, so the caller's own JSON object receives the filter
	 * description as the query is applied.
	 */
	public OslcQueryHandler(JSONObject ojo) {
		this.ojo = ojo;
	}

	// Return a new mbo set based on existing mtd mbo set
	private MboSetRemote getNewMboSet(String name, UserInfo userInfo) throws MXException, RemoteException {
		MboSetRemote mboSetRemote = null;
		// Fresh sets of the same object are used as scratch space to build QBE where text without
		// touching the caller's set; every caller closes the set it gets.
		mboSetRemote = MXServer.getMXServer().getMboSet(name, userInfo);
		return mboSetRemote;
	}

	private void setLastSyncedClause(OslcRequest request) throws RemoteException, MXException {
		// Nothing is added unless the request is in delta fetch mode and carries a maximum
		// rowstamp; the condition is then ANDed onto the current where of the stored set.
		boolean delta = request.isFetchModeDelta();
		if (delta) {
			Long maxRowStamp = request.getMaxRowStamp();
			if (maxRowStamp != null) {
				int dbPlatform = MXServer.getMXServer().getDBPlatform();

				Entity entity = mboSet.getMboSetInfo().getEntity();
				// Objects whose entity has no rowstamp column are left unfiltered, and the
				// deltamodeon header is not sent, so the client can tell whether a delta was
				// really applied.
				if (entity != null && entity.hasRowStamp()) {
					String originalWhere = mboSet.getWhere();
					String deltaWhere = "";
					// The rowstamp comparison is written per database platform code: code 1 wraps
					// the column in to_number, code 3 compares it directly, and any other code
					// casts it to BIGINT; for example, a maximum of 500 on platform 3 gives
					// "(rowstamp>500)".
					if (dbPlatform == 1){
						deltaWhere = "(to_number(rowstamp)>" + maxRowStamp.longValue() + ")";
					} else if (dbPlatform == 3) {
						deltaWhere = "(rowstamp>" + maxRowStamp.longValue() + ")";
					} else {
						deltaWhere = "(cast(rowstamp as BIGINT)>" + maxRowStamp.longValue() + ")";
					}
					// The delta condition is joined with " and " only when an existing where is
					// present; for example, "status='ACTIVE'" becomes "status='ACTIVE' and
					// (rowstamp>500)".
					String newWhere = originalWhere != null && !(originalWhere.equals("")) ? originalWhere + " and " + deltaWhere : deltaWhere;
					mboSet.setWhere(newWhere);
					request.getHttpServletResponse().addHeader("deltamodeon", "1");
				}

			}
		}
	}

	/**
	 * Restricts the set to records bookmarked by the current user when the "bookmarked" query parameter is present.
	 * 
	 * @param map
	 *            The request query parameters.
	 */
	public void setBookmarkWhere(MboSetRemote mboset, Map<String, String[]> map) throws RemoteException, MXException {
		if (map != null && map.containsKey("bookmarked")) {
			// The filter needs both an application and a unique id attribute on the set, because
			// the subquery matches bookmark.keyvalue against that id column; without them the
			// bookmarked parameter is ignored.
			if(mboset.getApp() != null && mboset.getMboSetInfo().getUniqueIDName() != null) {
				String eName = MicUtil.getEntityName(mboset.getName());
				// Correlated EXISTS subquery over the bookmark table that keys on the application,
				// the entity's unique id column and the set's user name; the value of the
				// parameter itself is never read, only its presence.
				String whereClause = " exists (select bookmarkid from bookmark where app = '"+ mboset.getApp() +"' and keyvalue = " + eName.toLowerCase() + "." + mboset.getMboSetInfo().getUniqueIDName().toLowerCase() + " and userid='"+ mboset.getUserName() +"')";
				mboset.setUserWhere(whereClause);
			}
		}
	}
	
	public void setSQLWhere(MboSetRemote mboset, OslcRequest oslcRequest) throws RemoteException, MXException {
		String whereClause = oslcRequest.getUserWhere();
		if (whereClause != null) {
			// A raw SQL where from the request is applied only inside a CSRF-protected session
			// with a valid token; otherwise needcsrftoken or invalidcsrftoken is thrown before the
			// set is touched.
			if (!oslcRequest.isCsrfSession()) {
				throw new MXApplicationException("oslc","needcsrftoken");
			}
			if (!oslcRequest.verifyCsrfToken()) {
				throw new MXApplicationException("oslc","invalidcsrftoken");
			}
			mboset.setUserWhereAfterParse(whereClause);
		}
	}
	
	/**
	 * Dependent sub select to create correlated sub select clause for the request provided.
	 */
	private void setDependentSubSelect(OslcResourceInfo resourceInfo, MboSetRemote mboSet, OslcRequest oslcRequest) throws RemoteException, MXException {
		// Each entry maps a "relation.attribute" key to a resource URI. The generated clause
		// restricts that attribute to the values selected from the relation's destination table
		// for the rows the URI resolves to.
		Map<String,String> subSelects = oslcRequest.getDependentSubSelects();
		MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&"+subSelects);
		if(subSelects == null || subSelects.isEmpty()) return;
		// The QBE placeholder is "=$$$", and the code expects it to show up in the generated where
		// as the quoted text "= '$$$'", which is then swapped for an IN subquery.
		final String qbeRepVal = "=$$$";
		final String tokenRepVal = "= '$$$'";
		Set<Entry<String, String>> set = subSelects.entrySet();
		Iterator< Entry<String, String>>  itr = set.iterator();
		String subSelectWhere = null;
		while(itr.hasNext()) {
			Entry<String, String> entry = itr.next();
			MboSetRemote msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
			String rel, attr;

			try {
				String key = entry.getKey();
				String value = entry.getValue();
				MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&key:"+key);
				MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&value:"+value);
						
				MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(msr, key);
				int maxType = mvi.getTypeAsInt();
				String tempRepVal = qbeRepVal;
				String tempTokenVal = tokenRepVal;
				// For attribute types 6, 7 and 19 a numeric placeholder of -99999999 is used in
				// both forms instead of the quoted text.
				if(maxType == 6 || maxType == 7 || maxType == 19) {
					tempRepVal = "=-99999999";
					tempTokenVal = "= -99999999";
				}
				// Keys without a dot, or whose dot is the first character, add nothing; the
				// scratch set is still closed by the finally block.
				if(key.indexOf('.') > 0) {
					String[] tokens = key.split("\\.");
					rel = tokens[0];
					attr = tokens[1];
					// build the qbe where on a separate set, then swap its placeholder for the sub select
					msr.setQbe(key, tempRepVal);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&qbe:"+key+":"+tempRepVal);
					String where = msr.getQbeWhere();
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&where:"+where);						
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&tokenToReplace:"+tempTokenVal);
					
		            RelationInfo relInfo = mboSet.getMboSetInfo().getRelationInfo(rel.toUpperCase());
	                // Resolves the URI into a where clause for the destination table; when it
	                // resolves to nothing, the subselect has no where and selects the attribute
	                // from every row.
	                String inWhere = OslcUtils.resolveURIToWhere(value, mboSet.getUserInfo(), oslcRequest);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inWhere:"+inWhere);
					String inSelectClause = "(select " + attr.toLowerCase() + " from " + relInfo.getDest().toLowerCase();
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause:"+inSelectClause);

					if (inWhere != null && !inWhere.isEmpty()) {
						inSelectClause += " where " + inWhere + ")";
						MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause2:" + inSelectClause);
					} else {
						inSelectClause += ")";
						MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&inSelectClause3:" + inSelectClause);
					}
					// Only the first subselect built during the current integration context is
					// saved as "inWhere"; later ones never overwrite it.
					if (IntegrationContext.getCurrentContext().getProperty("inWhere") == null) {
						IntegrationContext.getCurrentContext().setProperty("inWhere", inSelectClause);
					}
					inSelectClause = "in " + inSelectClause;
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&replacementClause:"+inSelectClause);
					
					where = where.replace(tempTokenVal, inSelectClause);
					MicUtil.INTEGRATIONLOGGER.debug("&&&&&&&&&&&&userwhere:"+where);
					// Entries are ANDed cumulatively and the whole clause is reapplied after each
					// one, so with keys "a.x" and "b.y" the last setUserWhere call holds "whereA
					// and whereB".
					subSelectWhere = subSelectWhere == null ? where : subSelectWhere + " and " + where;
					mboSet.setUserWhere(subSelectWhere);
				} 
			}
				finally {
				// The scratch set is closed even when resolution or QBE parsing throws.
				msr.close();
			}
		}
	}

	private void setSearchTerms(String[] terms, OslcResourceInfo resourceInfo, MboSetRemote mboSet, String[] searchAttrs) throws RemoteException, MXException {
		boolean searchTokens = true;

		
		// An explicit list from searchAttributes wins; otherwise the resource's configured
		// searchable attributes are used, and an empty result throws nosearchattr.
		if (searchAttrs == null){
			searchAttrs = resourceInfo.getSearchableAttributes();
		}


		if (searchAttrs == null || searchAttrs.length == 0){
			throw new MXApplicationException("oslc","nosearchattr");
		}

		MboSetRemote msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
		// The scratch set joins its QBE conditions with OR, so a single term matches if any listed
		// attribute matches.
		msr.setQbeOperatorOr();

		// A single search string is split into tokens by OslcUtils.searchTokens, while several
		// oslc.searchTerms values are used exactly as given; a null token result leaves the where
		// untouched.
		if (terms.length > 1) {
			searchTokens = false;
		}

		if (searchTokens) {
			terms = OslcUtils.searchTokens(terms[0]);
			if (terms == null) {
				return;
			}
		}

		String qbewhere = "";
		
		List<String> alnSearchAttrs = new ArrayList<>();
		List<String> intSearchAttrs = new ArrayList<>();
		List<String> decSearchAttrs = new ArrayList<>();
		
		// Classify attributes as alphanumeric and numeric
		
		for(String srchAttr: searchAttrs) {
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(mboSet, srchAttr);
			if(mvi == null){
				String params[] = {srchAttr};
				throw new MXApplicationException("oslc", "invalidsearchattr", params);
			}
			if(mvi.isNumeric()) {
				int maxType = mvi.getTypeAsInt();
				if(maxType == 9 || maxType == 8 || maxType == 11 || 
						maxType == 10) {
					decSearchAttrs.add(srchAttr);
				} else {
					intSearchAttrs.add(srchAttr);
				}
			} else {
				alnSearchAttrs.add(srchAttr);
			}
		}
	
		/*
		 * First search alphanumeric attributes with terms if any
		 */
		
		boolean msrOpen = true;
		if(alnSearchAttrs.size() > 0) {
			searchAttrs = alnSearchAttrs.toArray(new String[alnSearchAttrs.size()]);
			
			// Each term gets its own fresh OR-mode set, so conditions from one term never carry
			// into the next; the QBE where of each term is joined to the running clause with " or
			// ".
			for (String term : terms) {
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere += qbewhere.equals("") ? msr.getQbeWhere() : " or " + msr.getQbeWhere();
				msr.close();
				// get a new mbo set
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}
		
		/*
		 * Next, consider only numeric integral attributes with terms
		 * that can be parsed as long
		 */

		if(intSearchAttrs.size() > 0) {
			searchAttrs = intSearchAttrs.toArray(new String[intSearchAttrs.size()]);
			
			if(!msrOpen) {
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			
			// Integral attributes are searched only with terms that parse as a long in the user's
			// locale, so for terms "pump" and "42" only "42" reaches them.
			for (String term : terms) {
				try {
					MXFormat.stringToLong(term, mboSet.getUserInfo().getLocale());
				} catch(Exception ex) {
					// Value was not parsed correctly as long - DO NOT search
					continue;
				}
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere += qbewhere.equals("") ? msr.getQbeWhere() : " or " + msr.getQbeWhere();
				msr.close();
				// get a new mbo set
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}

		/*
		 * Next, consider only numeric non-integral attributes with terms
		 * that can be parsed as double
		 */

		if(decSearchAttrs.size() > 0) {
			searchAttrs = decSearchAttrs.toArray(new String[decSearchAttrs.size()]);
			
			if(!msrOpen) {
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			
			// Decimal attributes are searched only with terms that parse as a double in the user's
			// locale; other terms are skipped for this group alone.
			for (String term : terms) {
				try {
					MXFormat.stringToDouble(term, mboSet.getUserInfo().getLocale());
				} catch(Exception ex) {
					// Value was not parsed correctly as double - DO NOT search
					continue;
				}
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere += qbewhere.equals("") ? msr.getQbeWhere() : " or " + msr.getQbeWhere();
				msr.close();
				// get a new mbo set
				msr = getNewMboSet(mboSet.getName(), mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}

		// The OR clause is wrapped in parentheses before being stored, so it stays grouped when
		// ANDed with other conditions, for example "status='A' and (descriptionMatch or
		// assetidMatch)".
		if (qbewhere.length() > 0) {
			qbewhere = "(" + qbewhere + ")";
			searchTermsWhereClause = qbewhere;
		}
		
		String originalWhere = mboSet.getWhere();
		// When there was no prior where, the set's where becomes the search clause, which is an
		// empty string if no term produced a condition.
		String newWhere = originalWhere != null && !(originalWhere.equals("")) ? (qbewhere.length() > 0 ? originalWhere + " and " + qbewhere : originalWhere) : qbewhere;
		mboSet.setWhere(newWhere);
	}
	
	private void handleAttributeSearch(MboSetRemote mboSet, OslcRequest request) throws RemoteException, MXException {
		SearchAttributeQueryHandler.applyAttributeSearch(request, mboSet);
	}
	
	public String getQbeWhere() throws RemoteException, MXException {
		// Combines the set's QBE where with the search-terms clause. isNull treats blank text and
		// a bare pair of double quotes as absent, and the method returns null when both parts are
		// absent.
		String qbeWhere = mboSet.getQbeWhere();
		if (!isNull(qbeWhere) && !isNull(searchTermsWhereClause)) {
			return qbeWhere + " and " + searchTermsWhereClause;
		} else if (!isNull(qbeWhere) && isNull(searchTermsWhereClause)) {
			return qbeWhere;
		} else if (isNull(qbeWhere) && !isNull(searchTermsWhereClause)) {
			return searchTermsWhereClause;
		} else {
			return null;
		}
	}

	public OslcQuery getOslcQueryForTemplate(OSTemplateInfo templateInfo) throws MXException {

		OslcQuery oslcQuery = null;
		try {
			Map<String, String[]> queryParams = new HashMap<>();
			// Only the template's select clause is given to the parser, so the resulting query
			// carries no where, paging or ordering.
			queryParams.put("oslc.select", new String[] { templateInfo.getSelectClause() });
			oslcQuery = new OslcQuery(queryParams);
		} catch (InvalidPageReferenceException e) {
			String[] params = { "" + e.getReferencedPage() };
			throw new MXApplicationException("oslc", "invalidpagenum", params);
		} catch (InvalidPageSizeException e) {
			String[] params = { "" + e.getRequestedPageSize() };
			throw new MXApplicationException("oslc", "invalidpagesize", params);
		} catch (Exception e) {
			throw new MXApplicationException("oslc", "queryparse", e);
		}
		return oslcQuery;
	}

	private String getTemplateSavedQuery(String osName, OslcRequest oslcRequest) {
		String templateName = oslcRequest.getTemplate();
		String savedQuery = null;
		// Returns null when the request names no template or the template is not in the cache for
		// this object structure.
		if (templateName == null) {
			return savedQuery;
		}
		OSTemplateInfo templateInfo = OSTemplateCache.getInstance().getTemplateInfo(osName, templateName);
		savedQuery = templateInfo == null ? null : templateInfo.getSavedQuery();
		return savedQuery;
	}
	
	/**
	 * If Logged In user is MGUEST, then guest email passed in the request should be filtered using query handler.
	 */
	private void setSRGuestEmailFilter(String osName, MboSetRemote mboSet, OslcRequest oslcRequest) throws RemoteException, MXException{
		// The guest email filter applies only when the object structure, the logged-in user name
		// and the set name all match the literals; the email is lower-cased and applied as an
		// exact "=" QBE on reportedemail.
		if(osName.equals("MXAPISR") && "MGUEST".equalsIgnoreCase(mboSet.getUserInfo().getUserName()) && mboSet.getName().equals("SR")){
			String guestEmail = oslcRequest.getGuestId();
			if(guestEmail != null && !guestEmail.isEmpty()){
				mboSet.setQbe("reportedemail", "="+guestEmail.toLowerCase());
			}
		}
	}

	/*
	 * Main entry point for converting oslc query into sql query (qbe).
	 * 
	 * Handles a saved query (savedQuery or the template's saved query),
	 * oslc.orderBy, _sp, oslc.searchTerms (search terms are combined with "or")
	 * and oslc.where or querywhere.
	 * 
	 */

	public void handleQueryClause(String osName, MboSetRemote mboSet, OslcRequest oslcRequest, Map<String, String> prefixNsMap)
			throws MXException, RemoteException {

		// Built from the name as passed in, before it is upper-cased below.
		loggerName = "maximo.oslc." + osName.toLowerCase();
		this.mboSet = mboSet;

		// In edit mode any QBE left on the set is cleared first, and the set is reset at the end
		// so the new filters take effect.
		if (oslcRequest != null && oslcRequest.isEditMode()) {
			mboSet.resetQbe();
		}
		
		if (oslcRequest != null && oslcRequest.isQueryLocalized()) {
			queryLocalized = true;
		}
		
		// Records whether values are treated as localized as it stands now; a querywhere parameter
		// found later sets queryLocalized without rewriting this entry.
		if(ojo != null) {
			ojo.put("localized", queryLocalized);
		}

		osName = osName.toUpperCase();
		this.mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		
		// Fixed filters are applied before any saved query or request-supplied condition: the
		// guest email, bookmarks, domain list, timeline, internal domain values, the timeline
		// function and delta rowstamp.
		setSRGuestEmailFilter(osName, mboSet, oslcRequest);
		
		setBookmarkWhere(mboSet, oslcRequest.getQueryParams());

		OslcUtils.setDomainListWhere(mboSet, oslcRequest);
		
		// timeline query
		OslcUtils.handleTimeLineQuery(mboSet, oslcRequest, mosInfo.getTimeLineAttr());

		OslcUtils.setDomainInternalWhere(mboSet, oslcRequest);
		
		OslcUtils.setTimeLineFunctionFilter(mboSet, oslcRequest);

		// delta fetch by rowstamp
		setLastSyncedClause(oslcRequest);

		// Raw SQL where from the request is honoured unless the mxe.oslc.allowsqlwhere property is
		// false; the property defaults to true.
		if(MicUtil.getBooleanProperty("mxe.oslc.allowsqlwhere", true)) {
			setSQLWhere(mboSet, oslcRequest);
		}

		String savedQuery = oslcRequest.getSavedQuery();
		// Non-persistent sets are only set up and handed to the script cache's setup event, then
		// the method returns, so saved queries, ordering, _sp, search terms and where terms are
		// never applied to them.
		if (!mboSet.getMboSetInfo().isPersistent()) {
			((NonPersistentMboSet) mboSet).setup();
                        ScriptCache scrCache = null;
                        try {
                          scrCache = ScriptCache.getInstance();
                        } catch(Exception e) {
                          ScriptUtil.getLogger().error(e.getMessage(),e);
                        }
                        if(scrCache != null)
                          scrCache.fireNPSetupEvent((NonPersistentMboSet)mboSet); 
			return;
		}

		// An explicit savedQuery parameter takes precedence; the template's saved query is only a
		// fallback.
		if (savedQuery == null) {
			savedQuery = getTemplateSavedQuery(osName, oslcRequest);
		}

		OslcQuery oslcQuery = oslcRequest.getOslcQuery();
		// Blank saved-query names are ignored; after a saved query runs, its resulting user where
		// is copied into the integration context as "userWhere".
		if (savedQuery != null && savedQuery.trim().length() > 0) {
			SavedQueryHandler sqH = new SavedQueryHandler(osName);
			sqH.query(savedQuery, oslcRequest, mboSet);
			// keep the resulting user where in the integration context
			IntegrationContext.getCurrentContext().setProperty("userWhere", mboSet.getUserWhere());
		}

		resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName);

		String qbeFilter = oslcRequest.getQbeFilter();

		// A qbeFilter is applied only when it names a saved query defined on this resource; an
		// unknown name is silently ignored.
		if(qbeFilter != null) {
			SavedQueryInfo savedQueryInfo = resourceInfo.getSavedQueryMap().get(qbeFilter);
			if(savedQueryInfo != null) {
				SavedQueryHandler sqH = new SavedQueryHandler(osName);
				sqH.query(qbeFilter, oslcRequest, mboSet, true);
			}
		}
		
		// A true opmodeor parameter switches the set to OR-combined QBE; the local flag may later
		// be replaced by the mode derived from querywhere.
		String opmodeorP = oslcRequest.getQueryParam("opmodeor");
		boolean opmodeor = false;
		if(opmodeorP != null) {
			opmodeor = MXFormat.stringToBoolean(opmodeorP);
			if(opmodeor) {
				mboSet.setQbeOperatorOr();
			}
		}
         
        // Dependent subselects run after saved queries and before ordering and where terms, and
        // write through setUserWhere.
        setDependentSubSelect(resourceInfo, mboSet, oslcRequest);
		

		
		/////////////////////////////////////// oslc.orderBy /////////////////////////////
		List<IOslcSortTerm> oslcOrderByClasue = oslcQuery.getOslcOrderBy();
		Map<String,String[]> orderByOptions = null;
		if (oslcOrderByClasue != null) {
			String orderByClause = "";
			for (IOslcSortTerm oslcSortTerm : oslcOrderByClasue) {
				// A sort identifier of the form "prop.value" carries a default used for nulls, for
				// example "spi:priority.0" sorts on spi:priority with 0 for nulls; "--" stands for
				// the empty string literal ''.
				String identifier = oslcSortTerm.getIdentifier().trim();
				int nvlValInd = identifier.indexOf('.');
				String nvlVal = null;
				if(nvlValInd > 0) {
					nvlVal = identifier.substring(nvlValInd+1);
					if(nvlVal.equals("--")) nvlVal = "''";
					identifier = identifier.substring(0, nvlValInd);
					// The options map is created at the first identifier with a default; a
					// LinkedHashMap is used when there are several sort terms so their order is
					// preserved.
					if(orderByOptions == null) {
						orderByOptions = oslcOrderByClasue.size() == 1 ? new HashMap<>() : new LinkedHashMap<>();						
					}
				}
				String mboAttrName = getMboAttributeName(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
				if (mboAttrName == null) {
					String[] params = { identifier };
					// Sort properties not mapped to a column of the primary resource are rejected
					// with invalidorderbyattrb.
					throw new MXApplicationException("oslc", "invalidorderbyattrb", params);
				} else {
					if(nvlVal != null) {
						MboValueInfo mvi = mboSet.getMboSetInfo().getMboValueInfo(mboAttrName);
						// For non-numeric attributes the default is quoted as an SQL literal with
						// embedded quotes doubled, so O'Neil becomes 'O''Neil'; for numeric
						// attributes it must parse as a double or the sort is rejected.
						if(!mvi.isNumeric()) {
							nvlVal = "'" + (nvlVal.equals("''") ? nvlVal : nvlVal.replace("'", "''")) + "'";
						} else if(!nvlVal.equals("''")) {
							try {
								Double.parseDouble(nvlVal);
							} catch(NumberFormatException e) {
								String[] params = { oslcSortTerm.getIdentifier().trim() };
								throw new MXApplicationException("oslc", "invalidorderbyattrb", params);
							}
						}
					}
					String sortOrder = oslcSortTerm.getSortOrder();
					String ascDesc = "desc";
					// Only a "+" sort order gives ascending; any other value gives descending.
					if (sortOrder.equals("+")) {
						ascDesc = "asc";
					}
					if(orderByOptions != null) {
						String[] s = new String[2];
						s[0] = ascDesc;
						s[1] = nvlVal;
						orderByOptions.put(mboAttrName, s);
					} else {
						// Plain terms build a comma-separated clause such as "status asc,priority
						// desc," and the trailing comma is removed below.
						orderByClause += mboAttrName.toLowerCase() + " " + ascDesc + ",";						
					}

				}

			}

			// When the plain clause is non-empty it is the one applied and the options map is not
			// used; the defaults take effect only when every plain term came after the map was
			// created.
			if (orderByClause != null && orderByClause.trim().length() > 0) {
				orderByClause = orderByClause.substring(0, orderByClause.length() - 1);
				mboSet.setOrderBy(orderByClause);
			} else if(orderByOptions != null && orderByOptions.size() > 0) {
				((MboSet)mboSet).setOrderByNVL(orderByOptions);
			}

		}
		
		///////////////////////////////////////"_sp" //////////////////////////////////////
				
		String[] spVals = oslcQuery.getQueryParam("_sp");
		String spVal = null;
		if (spVals != null) {
			// _sp filters only when the resource defines an _sp attribute, and then only its first
			// value is used, as an exact "=" match.
			if (resourceInfo.getOslcSpAttr() != null) {
                spVal = spVals[0];
				mboSet.setQbe(resourceInfo.getOslcSpAttr(), "=" + spVal);
			}
		}

		/////////////////////////////// oslc.SearchTerms ////////////////////////////
		List<String> oslcSearchTerm = oslcQuery.getOslcSearchTerm();
		
		// A searchAttributes request parameter overrides the attributes named in the query itself;
		// the value is split on commas without trimming.
		String searchAttrs = oslcRequest.getQueryParam("searchAttributes");
		if(searchAttrs == null)
			searchAttrs = oslcQuery.getSearchAttributes();
		
		String[] searchAttrArray = null;
		
		if(searchAttrs != null && !searchAttrs.isEmpty()){
			searchAttrArray = searchAttrs.split(",");
		}
		
		if (oslcSearchTerm != null) {
			setSearchTerms(oslcSearchTerm.toArray(new String[oslcSearchTerm.size()]), resourceInfo, mboSet, searchAttrArray);
		}

		/*
		 * Handle the oslc where term
		 */

		List<IOslcTerm> oslcWhereClause = oslcQuery.getOslcWhere();
		
		// querywhere is consulted only when there is no oslc.where; it is converted into the same
		// term list, marks the query as localized and supplies the AND/OR mode recorded as
		// "qbemodeor".
		if (oslcWhereClause == null) {
			String queryWhere = oslcRequest.getQueryParam("querywhere");
			if (queryWhere != null) {
				queryLocalized = true;
				oslcWhereClause = OslcUtils.convertQueryWhereToOslcWhere(queryWhere, oslcRequest.getUserInfo(), osName, mboSet);
				opmodeor = OslcUtils.getModeOrFromQueryWhere(queryWhere);
				if(ojo != null) {
					ojo.put("qbemodeor", opmodeor);
				}
			}
		}

		if (oslcWhereClause != null) {
			for (IOslcTerm oslcTerm : oslcWhereClause) {
				// Lean JSON requests use lower-cased identifiers so they match the lower-case
				// property names of that format.
				String identifier = oslcRequest.isLeanJSON() ? oslcTerm.getIdentifierWildcard().toLowerCase() : oslcTerm.getIdentifierWildcard();
				boolean isRange = false;
				// A compound term such as prop{a=1} filters through a related object. It is
				// resolved either as a resource reference on the primary resource or as a child
				// object of the object structure, which decides the relation and the column map
				// used for its nested terms.
				if (oslcTerm.getCompoundTerms() != null) {
					Map<QName, IfaceColumnInfo> oslcColumns = null;
					String relation = null;
					MosDetailInfo mosDetInfo = null;
					Map<String, String> refKeyMap = null;

					IfaceColumnInfo mboAttrInfo = getIfaceColumnInfo(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
					OslcResourceDetailInfo resourceDetailInfo = null;
					if (mboAttrInfo != null) {
						// Resource reference: the nested terms are resolved against the
						// primary resource of the linked object structure.
						String objectName = ObjectStructureCache.getInstance().getMosInfo(osName).getPrimaryMosDetailInfo().getObjectName();
						OslcPropertyMapInfo propMapInfo = resourceInfo.getPrimaryResourceDetailInfo().getOslcPropertyMapInfo(mboAttrInfo.getName());
						if (propMapInfo == null) {
							// A referencing column without a property mapping is skipped without
							// any error.
							continue;
						}
						String linkedOsName = propMapInfo.getLinkOSName();
						// A reference without a linked object structure cannot be queried into;
						// the message key depends on whether the property is a resource reference.
						if (linkedOsName == null) {
							if (!propMapInfo.isResourceRef()) {
								String[] params = { identifier, osName, mboAttrInfo.getName(), objectName };
								throw new MXApplicationException("oslc", "query_nolinkos", params);
							} else {
								String[] params = { identifier, osName, mboAttrInfo.getName(), objectName };
								throw new MXApplicationException("oslc", "cd_query_nolinkos", params);
							}
						}
						relation = propMapInfo.getLinkRelation();
						refKeyMap = propMapInfo.getKeyMap();

						// Nested terms of a reference are resolved against the columns of the
						// linked object structure's primary resource.
						resourceDetailInfo = OslcResourceCache.getInstance().getOslcResourceInfo(linkedOsName).getPrimaryResourceDetailInfo();
						oslcColumns = resourceDetailInfo.getOslcColumns();
					} else {
						mosDetInfo = getMosDetailInfo(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
						if (mosDetInfo == null) {
							String[] params = { identifier, osName };
							throw new MXApplicationException("oslc", "query_noblanknode", params);	
						}
						resourceDetailInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getRelatedResource(mosDetInfo.getObjectPath());
						relation = mosDetInfo.getRelation();
						// Local and association children use their own columns; other children are
						// links, so their nested terms use the linked object structure's primary
						// columns.
						if (resourceDetailInfo.isLocalResource() || (!resourceDetailInfo.isLocalResource() && resourceDetailInfo.isAssociation())) {
							oslcColumns = resourceDetailInfo.getOslcColumns();
						} else {// links ref
							String linkedOsName = resourceDetailInfo.getLinkedOSName();
							OslcResourceDetailInfo primaryResourceDetailInfo = OslcResourceCache.getInstance().getOslcResourceInfo(linkedOsName).getPrimaryResourceDetailInfo();
							oslcColumns = primaryResourceDetailInfo.getOslcColumns();
						}
					}
					List<IOslcTerm> nestedOslcTermsList = oslcTerm.getCompoundTerms();
					boolean optimizeRefSubQuery = false;
					// When every nested term is simple and maps through the reference key map to
					// an owner attribute, conditions go straight onto owner attributes instead of
					// relation paths.
					if (refKeyMap != null && canOptimizeSubQuery(nestedOslcTermsList, oslcQuery, prefixNsMap, refKeyMap, oslcColumns)) {
						optimizeRefSubQuery = true;
					}
					for (IOslcTerm nestedOslcTerm : nestedOslcTermsList) {
						// Two levels of nesting are allowed only for a resource-reference property
						// inside a local or association child; any deeper nesting, or nesting
						// under another kind of property, throws query_deepnest.
						if (nestedOslcTerm.getCompoundTerms() != null && nestedOslcTerm.getCompoundTerms().size() > 0) {
							if (resourceDetailInfo.isLocalResource() || resourceDetailInfo.isAssociation()) {
								String nestedTermName = nestedOslcTerm.getIdentifierWildcard();
								QName nestedTermQName = getIdentifierAsQName(nestedTermName, oslcQuery.getOslcPrefixMap(), prefixNsMap);
								OslcPropertyMapInfo propMapInfo = resourceDetailInfo.getOslcPropertyMapInfo(oslcColumns.get(nestedTermQName).getName());
								if (propMapInfo != null && propMapInfo.isResourceRef()) {
									Map<String, String> keyMap = propMapInfo.getKeyMap();
									String deepNestedLinkOSName = propMapInfo.getLinkOSName();
									OslcResourceDetailInfo deepNestedResourceDetailInfo = OslcResourceCache.getInstance().getOslcResourceInfo(deepNestedLinkOSName).getPrimaryResourceDetailInfo();
									Map<QName, IfaceColumnInfo> dnOslcColumns = deepNestedResourceDetailInfo.getOslcColumns();
									List<IOslcTerm> deepNestedOslcTermsList = nestedOslcTerm.getCompoundTerms();
									for (IOslcTerm deepNestedOslcTerm : deepNestedOslcTermsList) {
										if (deepNestedOslcTerm.getCompoundTerms() != null && deepNestedOslcTerm.getCompoundTerms().size() > 0) {
											String[] params = { deepNestedOslcTerm.getIdentifierWildcard() };
											throw new MXApplicationException("oslc", "query_deepnest", params);
										} else {
											String deepNestedTermName = deepNestedOslcTerm.getIdentifierWildcard();
											QName deepNestedTermQName = getIdentifierAsQName(deepNestedTermName, oslcQuery.getOslcPrefixMap(), prefixNsMap);
											IfaceColumnInfo dnColInfo = dnOslcColumns.get(deepNestedTermQName);
											if (dnColInfo == null) {
												String params[] = { deepNestedTermQName.getLocalPart(), deepNestedTermQName.getNamespaceURI(), deepNestedLinkOSName };
												throw new MXApplicationException("oslc", "query_invalidterm", params);
											}
											boolean stripQuotes = isStripQuotes(deepNestedTermQName, dnColInfo.getMboValueInfo());
											// A deep-nested term must map through the key map to a
											// source attribute, which is then queried as
											// "relation.sourceAttribute".
											String srcAttrName = keyMap.get(dnColInfo.getName().toLowerCase());
											if (srcAttrName == null) {
												String[] params = { deepNestedOslcTerm.getIdentifierWildcard() };
												throw new MXApplicationException("oslc", "query_deepnest", params);
											} else {
												String qbeAttrName = relation + "." + srcAttrName;
												// A repeated QBE name marks this condition as a
												// range; note that isRange stays true for the later
												// terms handled in this compound term.
												if (qbeAttributes.contains(qbeAttrName)) {
													isRange = true;
												} else {
													qbeAttributes.add(qbeAttrName);
												}
												setAttributeQbe(qbeAttrName, dnColInfo.getMboValueInfo(), mboSet, stripQuotes ? stripQuotes(deepNestedOslcTerm.getValue()) : deepNestedOslcTerm.getValue(),
														deepNestedOslcTerm.getComparisonOperator(), isRange);
											}
										}
									}
								} else {
									String[] params = { nestedOslcTerm.getIdentifierWildcard() };
									throw new MXApplicationException("oslc", "query_deepnest", params);
								}
							} else {
								String[] params = { nestedOslcTerm.getIdentifierWildcard() };
								throw new MXApplicationException("oslc", "query_deepnest", params);
							}
						} else {
							QName identifierQName = getIdentifierAsQName(nestedOslcTerm.getIdentifierWildcard(), oslcQuery.getOslcPrefixMap(), prefixNsMap);
							IfaceColumnInfo colInfo = oslcColumns.get(identifierQName);
							if (colInfo == null) {
								String params[] = { identifierQName.getLocalPart(), identifierQName.getNamespaceURI() };
								throw new MXApplicationException("oslc", "query_invalidterm", params);
							}
							OslcPropertyMapInfo propMapInfo = resourceDetailInfo.getOslcPropertyMapInfo(colInfo.getName());
							if (propMapInfo != null && propMapInfo.isResourceRef()) {
								String uri = nestedOslcTerm.getValue();

								if (nestedOslcTerm.getComparisonOperator().equals("=") || nestedOslcTerm.getComparisonOperator().equals("!=")) {
									uri = uri.substring(1, uri.length() - 1);
									if (propMapInfo.getLinkOSName() != null) {
										// With a linked object structure the URI is expanded into
										// one condition per mapped key; without one, the URI text
										// itself is the QBE value on "relation.column".
										evaluateQbeForLinkedMboFromChild(mboSet, relation, uri, propMapInfo);
									} else {
										String colName = colInfo.getName();
										String qbeAttrName = relation + "." + colName;
										mboSet.setQbe(qbeAttrName, uri);
									}
								} else {
									String[] params = { nestedOslcTerm.getComparisonOperator(), nestedOslcTerm.getIdentifierWildcard() };
									throw new MXApplicationException("oslc", "query_invalidresoperator", params);
								}
							} else {
								boolean stripQuotes = isStripQuotes(identifierQName, colInfo.getMboValueInfo());
								String qbeAttrName = null;
								// In optimised mode the key map gives the owner attribute
								// directly, for example an asset reference whose key assetnum maps
								// to the owner's assetnum.
								if (optimizeRefSubQuery) {
									qbeAttrName = refKeyMap.get(colInfo.getName().toLowerCase());
								} else {
									String colName = colInfo.getName();
									qbeAttrName = relation + "." + colName;
								}
								if (qbeAttributes.contains(qbeAttrName)) {
									isRange = true;
								} else {
									qbeAttributes.add(qbeAttrName);
								}
								// A term with in-values becomes a multi-value QBE; otherwise a
								// single comparison goes through setAttributeQbe.
								String[] inValues = nestedOslcTerm.getInValues();
								if (inValues != null && inValues.length > 0) {
									setQbeForInClause(stripQuotes ? stripQuotes(inValues) : inValues, colInfo.getMboValueInfo(), qbeAttrName, mboSet);
								} else {
									setAttributeQbe(qbeAttrName, colInfo.getMboValueInfo(), mboSet, stripQuotes ? stripQuotes(nestedOslcTerm.getValue()) : nestedOslcTerm.getValue(), nestedOslcTerm.getComparisonOperator(),
											isRange);
								}
							}
						}
					}
				} else {

					IfaceColumnInfo mboAttrInfo = getIfaceColumnInfo(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
					// A dotted identifier such as "asset.status" is taken as an attribute path on
					// the set itself and bypasses the resource property mapping; its range
					// tracking uses the lower-cased path.
					if (isExtendedAttribute(identifier)) {
						MboValueInfo mboValInfo = OslcUtils.getMboMboValueInfoForAttribute(mboSet, identifier);
						boolean stripQuotes = isStripQuotes(mboValInfo);
						mboValInfo.getName();
						if (qbeAttributes.contains(identifier.toLowerCase())) {
							isRange = true;
						} else {
							qbeAttributes.add(identifier.toLowerCase());
						}
						String[] inValues = oslcTerm.getInValues();
						if (inValues != null && inValues.length > 0) {
							setQbeForInClause(stripQuotes ? stripQuotes(inValues) : inValues, mboValInfo, identifier, mboSet);
						} else {
							setAttributeQbe(identifier, mboValInfo, mboSet, stripQuotes ? stripQuotes(oslcTerm.getValue()) : oslcTerm.getValue(), oslcTerm.getComparisonOperator(), isRange);
						}
					} else if (mboAttrInfo == null) {
						// An identifier that is not a column of the primary resource is tried as a
						// child object property, whose values are URIs with their first and last
						// characters stripped.
						MosDetailInfo relatedMosDetInfo = getMosDetailInfo(osName, identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
						if (relatedMosDetInfo != null) {
							OslcResourceDetailInfo resourceDetailInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getRelatedResource(relatedMosDetInfo.getObjectPath());

							String[] inValues = oslcTerm.getInValues();
							String uris[] = null;
							if (inValues != null && inValues.length > 0) {
								uris = new String[inValues.length];
								int i = 0;
								for (String inValue : inValues) {
									uris[i] = inValue.substring(1, inValue.length() - 1);
									i++;
								}
							} else {
								uris = new String[1];
								uris[0] = oslcTerm.getValue().substring(1, oslcTerm.getValue().length() - 1);
							}
						
							if (resourceDetailInfo.isAssociation()) {
								String relation = relatedMosDetInfo.getRelation();
								// Association links are matched on the relation's uri attribute,
								// as a list when there are several URIs.
								if(resourceDetailInfo.isLink()){// this is a link
									if (uris.length > 1){
										mboSet.setQbe(relation +"."+"uri", uris);
									} else {
										mboSet.setQbe(relation +"."+"uri", uris[0]);
									}
								}else{
									// Association children with a target key map read the object
									// whose unique id comes from the first URI, then set each
									// mapped owner attribute to "=" plus that object's key value.
									Map<String, String> keyMap = resourceDetailInfo.getTargetKeyMap();
									if(keyMap != null){
										String[] ids = new String[uris.length];
										int i = 0;
										for(String uri: uris){
											LocalURIResolver uriResolver = new LocalURIResolver(uri);
											String id = uriResolver.getResourceId();
											ids[i++] = id;
										}
										String linkOSName = resourceDetailInfo.getLinkedOSName();
											MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(linkOSName);
											String mboName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
											MXServer mxServer = MXServer.getMXServer();
											MboSet targetMboSet = (MboSet) mxServer.getMboSet(mboName, mboSet.getUserInfo());
											MboRemote linkedMbo = targetMboSet.getMboForUniqueId(Long.parseLong(ids[0]));
											Set<Entry<String, String>> keyMapEntrySet = keyMap.entrySet();
											Iterator<Entry<String, String>> keyMapEntrySetIterator = keyMapEntrySet.iterator();
											while(keyMapEntrySetIterator.hasNext()){
												Entry<String, String> keyMapEntry = keyMapEntrySetIterator.next();
												String key = keyMapEntry.getKey();
												String value = keyMapEntry.getValue();
												String keyValue = linkedMbo.getString(key);
												mboSet.setQbe(value, "="+keyValue);
											}
									}
								}
							} else { // resolve the URIs to the unique id of the related object
								// Other children are filtered by the unique ids the URIs resolve
								// to.
								setURIQbe(mboSet, relatedMosDetInfo, uris);
							} 
						} else {
								// Identifiers that match neither a primary column nor a child
								// property are rejected with query_invalidterm, naming the local
								// part, namespace and object structure.
								QName qName = RDFUtil.getIdentifierAsQName(identifier, oslcQuery.getOslcPrefixMap(), prefixNsMap);
								String[] params = { qName.getLocalPart(), qName.getNamespaceURI(), osName };
								throw new MXApplicationException("oslc", "query_invalidterm", params);
							
						}
					} else {
						OslcPropertyMapInfo propMapInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getPrimaryResourceDetailInfo().getOslcPropertyMapInfo(mboAttrInfo.getName());
						// Quote stripping for primary attributes depends only on the property's
						// override type.
						boolean stripQuotes = isStripQuotes(propMapInfo, mboAttrInfo.getMboValueInfo());
						if (propMapInfo != null && propMapInfo.isResourceRef() && propMapInfo.getLinkOSName() != null) { // resource ref in same object
							String[] inValues = oslcTerm.getInValues();
							String uris[] = null;
							if (inValues != null && inValues.length > 0) {
								uris = new String[inValues.length];
								int i = 0;
								for (String inValue : inValues) {
									uris[i] = inValue.substring(1, inValue.length() - 1);
									i++;
								}
							} else {
								uris = new String[1];
								// A null marker ("*" or "~NULL~", quoted or not) is allowed only
								// with "=" or "!=", and then becomes an ordinary null condition on
								// the referencing attribute.
								if(isRDFNULLValue(oslcTerm.getValue())) {
									if (!oslcTerm.getComparisonOperator().equals("=") && !oslcTerm.getComparisonOperator().equals("!=")) {
										String[] params = { oslcTerm.getComparisonOperator(), oslcTerm.getIdentifierWildcard() };
										throw new MXApplicationException("oslc", "query_invalidresoperator", params);
									} else {
										setAttributeQbe(mboAttrInfo.getName(), mboAttrInfo.getMboValueInfo(), mboSet, 
												stripQuotes(oslcTerm.getValue()), oslcTerm.getComparisonOperator(), false);
									}
									continue;
								}
								// Apart from the null case, a single link reference accepts only
								// "=".
								if (!oslcTerm.getComparisonOperator().equals("=")) {// only "=" is supported with a link reference
									String[] params = { oslcTerm.getComparisonOperator(), oslcTerm.getIdentifierWildcard() };
									throw new MXApplicationException("oslc", "query_invalidresoperator", params);
								}
								uris[0] = oslcTerm.getValue().substring(1, oslcTerm.getValue().length() - 1);
							}
							String linkOSName = propMapInfo.getLinkOSName();
							MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(linkOSName);
							String mboName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
							// The linked object's unique id attribute name is lower-cased so it
							// forms a QBE path such as "relation.assetuid".
							String idAttrName = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName).getUniqueIDName().toLowerCase();
							MboSetInfo linkedMboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
							linkedMboSetInfo.getMboValueInfo(idAttrName);
							// Several URIs become "=id" conditions on the linked unique id through
							// the reference relation.
							if (uris.length > 1) {
								String[] ids = new String[uris.length];
								int i = 0;
								for (String uri : uris) {
									LocalURIResolver uriResolver = new LocalURIResolver(uri);
									ids[i++] = "=" + uriResolver.getResourceId();
								}
								mboSet.setQbe(propMapInfo.getLinkRelation() + "." + idAttrName, ids);
							} else {
								Map<String, String> keyMap = propMapInfo.getKeyMap();
								LocalURIResolver uriResolver = new LocalURIResolver(uris[0]);
								// For a single URI, each key-value pair it carries becomes one
								// condition. The key map sends it to an owner attribute or to
								// "relation.key"; in the first branch a null value stays "~NULL~"
								// without an "=" prefix.
								if (uriResolver.isIdURI()) {
									Map<String, Object> keyValMap = uriResolver.getKeyValueMap();
									Set<Entry<String, Object>> keyValEntrySet = keyValMap.entrySet();
									Iterator<Entry<String, Object>> keyValEntrySetIterator = keyValEntrySet.iterator();
									while (keyValEntrySetIterator.hasNext()) {
										Entry<String, Object> keyValEntry = keyValEntrySetIterator.next();
										String key = keyValEntry.getKey();
										String keyQbeValue = getColumnValueForURIKeyMap(keyValEntry.getValue(), linkedMboSetInfo.getMboValueInfo(key), mboSet.getUserInfo());
										if (propMapInfo.isKeyMapAsURIID() && !propMapInfo.isKeyMapHasLiteral()) {
											String ownerMappedKeyAttrName = keyMap.get(key);
											mboSet.setQbe(ownerMappedKeyAttrName, keyQbeValue.equals("~NULL~") ? keyQbeValue : "=" + keyQbeValue);
										} else {
											mboSet.setQbe(propMapInfo.getLinkRelation() + "." + key,
													keyQbeValue.equals("~NULL~") ? keyQbeValue : "=" + keyQbeValue);
										}
									}
								} else {
									Map<String, Object> keyValMap = uriResolver.getKeyValueMap();
									Set<Entry<String, Object>> keyset = keyValMap.entrySet();
									Iterator<Entry<String, Object>> keyIterator = keyset.iterator();
									while (keyIterator.hasNext()) {
										Entry<String, Object> keyValEntry = keyIterator.next();
										String key = keyValEntry.getKey();
										String keyQbeValue = getColumnValueForURIKeyMap(keyValEntry.getValue(), linkedMboSetInfo.getMboValueInfo(key), mboSet.getUserInfo());
										if (!propMapInfo.isKeyMapHasLiteral()) {
											String ownerMappedKeyAttrName = keyMap.get(key);
											mboSet.setQbe(ownerMappedKeyAttrName, "=" + keyQbeValue);
										} else {
											mboSet.setQbe(propMapInfo.getLinkRelation() + "." + key, "=" + keyQbeValue);
										}
									}
								}
							}
						} else {
							String mboAttrName = mboAttrInfo.getName();
							// Resource references without a linked object structure use the
							// stripped URI text as a plain QBE value, with no range tracking.
							if (propMapInfo != null && propMapInfo.isResourceRef()) {
								String uri = oslcTerm.getValue();
								uri = uri.substring(1, uri.length() - 1);
								mboSet.setQbe(mboAttrName, uri);
								continue;
							}
							if (qbeAttributes.contains(mboAttrName)) {
								isRange = true;
							} else {
								qbeAttributes.add(mboAttrName);
							}
							// The single-value path takes the value info from the set, while the
							// in-values path uses the column info from the resource mapping.
							MboValueInfo mboValueInfo = OslcUtils.getMboMboValueInfoForAttribute(mboSet, mboAttrName);

							String[] inValues = oslcTerm.getInValues();
							if (inValues != null && inValues.length > 0) {
								setQbeForInClause(stripQuotes ? stripQuotes(inValues) : inValues, mboAttrInfo.getMboValueInfo(), mboAttrName, mboSet);
							} else {
								setAttributeQbe(mboAttrName, mboValueInfo, mboSet, stripQuotes ? stripQuotes(oslcTerm.getValue()) : oslcTerm.getValue(), oslcTerm.getComparisonOperator(), isRange);
							}
						}
					}
				}
			}
		}
		// Attribute search parameters are applied last, on top of all other conditions.
		handleAttributeSearch(mboSet, oslcRequest);
		// Resetting makes an edit-mode set reload with the new QBE.
		if (oslcRequest.isEditMode()) {
			mboSet.reset();
		}
	}

	private void evaluateQbeForLinkedMboFromChild(MboSetRemote qbeMboSet, String relation, String uri, OslcPropertyMapInfo propMapInfo) throws RemoteException, MXException {
		LocalURIResolver uriResolver = new LocalURIResolver(uri);
		// Two ways to read keys: when the key map is the URI id, values come from the URI's own
		// key-value map, looked up by lower-cased target column and converted by type; otherwise
		// the target object is fetched and its values are copied.
		if (propMapInfo.isKeyMapAsURIID()) {
			Map<String, Object> keyValMap = uriResolver.getKeyValueMap();
			String linkOSName = uriResolver.getOSName();
			String mboName = ObjectStructureCache.getInstance().getMosInfo(linkOSName.toUpperCase()).getPrimaryMosDetailInfo().getObjectName();
			MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
			Map<String, String> map = propMapInfo.getKeyMap();
			Set<Entry<String, String>> set = map.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				String targetCol = entry.getKey();
				Object val = keyValMap.get(targetCol.toLowerCase());
				String srcCol = entry.getValue();
				// A missing or null key value becomes a "~NULL~" condition, so it matches rows
				// whose relation column is null instead of being dropped.
				if (val == null || val.equals("~NULL~")) {
					qbeMboSet.setQbe(relation + "." + srcCol, "~NULL~");
				} else {
					String qbeVal = getColumnValueForURIKeyMap(val, mboSetInfo.getMboValueInfo(targetCol), qbeMboSet.getUserInfo());
					qbeMboSet.setQbe(relation + "." + srcCol, "=" + qbeVal);
				}
			}
		} else {
			Map<String, String> map = propMapInfo.getKeyMap();
			MboRemote targetMbo = uriResolver.getMboForURI(qbeMboSet.getUserInfo());
			Set<Entry<String, String>> set = map.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				String targetCol = entry.getKey();
				String srcCol = entry.getValue();
				if (targetMbo.isNull(targetCol)) {
					qbeMboSet.setQbe(relation + "." + srcCol, "~NULL~");
				} else {
					String qbeVal = targetMbo.getString(targetCol);
					qbeMboSet.setQbe(relation + "." + srcCol, "=" + qbeVal);
				}
			}
		}
	}

	private String stripQuotes(String value) {
		if (value == null) {
			return null;
		}
		// Only one surrounding pair of double quotes is removed, and only when both ends have one:
		// "\"abc\"" gives abc, while "\"abc" is returned unchanged.
		if (value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	private String[] stripQuotes(String[] values) {
		if (values == null) {
			return null;
		}
		// A new array is returned; the input array is not changed.
		String[] strippedValues = new String[values.length];
		for (int i = 0; i < values.length; ++i) {
			strippedValues[i] = stripQuotes(values[i]);
		}
		return strippedValues;
	}
	
	/*
	 *  Strip quotes only if the property has an override type
	 *  and that override type is string (type 0).
	 */

	private boolean isStripQuotes(OslcPropertyMapInfo propMapInfo, MboValueInfo mboValInfo) {
	    if(propMapInfo == null || propMapInfo.getOverrideType() == -1)
	    	  return false;
		if(propMapInfo.getOverrideType() == 0)
			return true;
		return false;
  	}
	
	/*
     *  Strip quotes for any attribute whose value info is known.
     */
	
	private boolean isStripQuotes(MboValueInfo mboValInfo) {
		// Without value info nothing is stripped.
		if(mboValInfo == null)
			return false;
		int type = mboValInfo.getTypeAsInt();
		if(type == 0 && (type == 1 || type == 2 || type == 17 || type == 
				14))
			return false;
        return true;
	}
	
	/*
	 *  Strip quotes for a dcterms:identifier term on a non type 0 attribute,
	 *  and for any attribute type other than 1, 2, 14 and 17.
	 */
	
	private boolean isStripQuotes(QName qName, MboValueInfo mboValInfo ) {
		// A null name means no stripping; otherwise mboValInfo must be non-null, because its type
		// is read straight away.
		if(qName == null) {
			return false;
		}
		int type = mboValInfo.getTypeAsInt();
		// A dcterms:identifier term is stripped for any type other than 0, so it is stripped even
		// for types 1, 2, 14 and 17, which keep their quotes everywhere else.
		if(qName.getNamespaceURI().equals(Constants.DCTERMS_NS.getURI()) && qName.getLocalPart().equals("identifier") && type != 0)
			return true;
		else if(type != 1 && type != 2 && type != 17 && type != 
				14)
			return true;
		return false;
	}
	
	private boolean isRDFNULLValue(String value) {
		// Both bare and double-quoted forms of "*" and "~NULL~" count as null.
		return value.equals("*") || value.equals("\"*\"") || value.equals("~NULL~") || value.equals("\"~NULL~\"");
	}
	
	private boolean isLikeOperator(String value) {
		// A value is a like pattern when % is at either end, allowing for a surrounding double
		// quote, so "%pump", "\"pump%\"" and "pu%" all qualify.
		return value.startsWith("%") || value.startsWith("\"%") || value.endsWith("%") || value.endsWith("%\"");
	}

	private void setQbeForInClause(String[] inValues, MboValueInfo colInfo, String qbeAttrName, MboSetRemote mboSet) throws RemoteException, MXException {
	    JSONArray qbeInArray = null;
		// Records {"operator":"in","valueset":[...]} under the lower-cased attribute name,
		// replacing any earlier entry for that attribute.
		if(ojo != null) {
		    JSONObject qbeWhere = (JSONObject) ojo.get("qbewhere");
		    if(qbeWhere == null) {
	    		qbeWhere = new OrderedJSONObject();
			    ojo.put("qbewhere", qbeWhere);
		    }
			JSONObject valueObj = new JSONObject();
			valueObj.put("operator", "in");
			qbeInArray = new JSONArray();
			valueObj.put("valueset", qbeInArray);
			qbeWhere.put(qbeAttrName.toLowerCase(), valueObj);
		}
		// For types 0, 1, 2 and 14 each value gets an "=" prefix unless it is a like pattern, and
		// null markers become "=~NULL~"; for example ["\"A\"","B%"] gives "=\"A\"" and "B%", with
		// JSON values A and B%.
		if (colInfo.getTypeAsInt() == 0 || colInfo.getTypeAsInt() == 1 || colInfo.getTypeAsInt() == 2 || colInfo.getTypeAsInt() == 14) {
			List<String> inValList = new ArrayList<>(inValues.length);
			for (String inValue : inValues) {
				if("~NULL~".equals(inValue) || "\"~NULL~\"".equals(inValue)) {
					inValList.add("=~NULL~");
					if(qbeInArray != null)
						qbeInArray.add("~NULL~");
				} else {
					if (!isLikeOperator(inValue)) {
						inValList.add("=" + inValue);
						if(qbeInArray != null)
							qbeInArray.add(stripQuotes(inValue));
					} else {
						inValList.add(inValue);
						if(qbeInArray != null)
							qbeInArray.add(stripQuotes(inValue));
					}
				}
			}
			// inValues is passed as the target array and has the same length as the list, so
			// toArray writes the prefixed values into the caller's array.
			mboSet.setQbe(qbeAttrName, inValList.toArray(inValues));
		} else {
			// For other types the values are passed as they are; in localized mode their quotes
			// are stripped in place first, and the JSON copy is converted to ISO form.
			if(queryLocalized) {
				for (int i = 0; i < inValues.length; i++) {
					inValues[i] = stripQuotes(inValues[i]);
				}
			}
			mboSet.setQbe(qbeAttrName, inValues);
			if(qbeInArray != null) {
				for (String inValue : inValues) {
					inValue = stripQuotes(inValue);
					if(queryLocalized) {
						inValue = toISOFormat(inValue, colInfo, mboSet.getUserInfo(), true);
					}
					qbeInArray.add(inValue);
				}
			}
		}

	}

	private boolean canOptimizeSubQuery(List<IOslcTerm> nestedOslcTermsList, OslcQuery oslcQuery, Map<String, String> requestPrefixMap, Map<String, String> refKeyMap, Map<QName, IfaceColumnInfo> oslcColumns)
			throws MXApplicationException {
		// An empty term list counts as optimisable; a nested compound term, or any column that has
		// no key-map entry, disables the optimisation.
		for (IOslcTerm nestedOslcTerm : nestedOslcTermsList) {
			if (nestedOslcTerm.getCompoundTerms() != null && nestedOslcTerm.getCompoundTerms().size() > 0) {
				return false;
			} else {
				QName identifierQName = getIdentifierAsQName(nestedOslcTerm.getIdentifierWildcard(), oslcQuery.getOslcPrefixMap(), requestPrefixMap);
				IfaceColumnInfo colInfo = oslcColumns.get(identifierQName);
				if (colInfo == null) {
					// Unlike the main loop, this error passes the whole QName text as its one
					// parameter.
					String[] params = { identifierQName.toString() };
					throw new MXApplicationException("oslc", "query_invalidterm", params);
				} else {
					String srcAttrName = refKeyMap.get(colInfo.getName().toLowerCase());
					if (srcAttrName == null) {
						return false;
					}
				}
			}
		}

		return true;
	}

	protected void setURIQbe(MboSetRemote mboSet, MosDetailInfo relatedResource, String[] uris) throws RemoteException, MXException {
		// Each URI is resolved to a resource id and matched as "=id" on "relation.uniqueIdColumn",
		// as a list when there are several URIs.
		String relation = relatedResource.getRelation();
		String relatedObjectName = relatedResource.getObjectName();
		String idColName =  MXServer.getMXServer().getMaximoDD().getMboSetInfo(relatedObjectName).getUniqueIDName();
		if (uris.length > 0) {
			String[] ids = new String[uris.length];
			int i = 0;
			for (String uri : uris) {
				LocalURIResolver uriResolver = new LocalURIResolver(uri);
				if(uriResolver.getResourceId() != null){
					ids[i] = "="+uriResolver.getResourceId();
				}else{
					// When a URI has no resource id its key map is handed to keyValueMapToIdMap,
					// whose result is not stored, so that slot of ids stays null.
					keyValueMapToIdMap(uriResolver.getKeyValueMap(), relatedObjectName, mboSet.getUserInfo());
				}
				i++;
			}
			if(ids.length > 1){
				mboSet.setQbe(relation +"."+idColName, ids);
			}else{		
				mboSet.setQbe(relation +"."+idColName, ids[0]);
			}
		}
	}
	
	private String[] keyValueMapToIdMap(Map<String, Object> keyValueMap, String mboName, UserInfo userInfo) throws RemoteException, MXException {
		keyValueMap.entrySet();
		String[] s = null;
		return s;
	}
	

	protected String getColumnValue(String value, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException, RemoteException  {
		
		// Blank values, a bare pair of double quotes and the null markers all become "~NULL~".
		if (isNull(value) || isRDFNULLValue(value))
			return "~NULL~";

		int maxType = mboValueInfo.getTypeAsInt();
		// Types 8 to 11 are parsed with Double.parseDouble and re-rendered in the user's locale
		// using the attribute's scale; for example, "1234.5" with scale 2 is formatted with two
		// decimal places.
		if (maxType == 9 || maxType == 8 || maxType == 11 || 
				maxType == 10) {
			if (queryLocalized) return stripQuotes(value);
			int places = mboValueInfo.getScale();
			double d = Double.parseDouble(value);
			return MXFormat.doubleToString(d, places, userInfo.getLocale());
		} else if (maxType == 6 || maxType == 19) {
			if (queryLocalized) return stripQuotes(value);
			long l = Long.parseLong(value);
			return MXFormat.longToString(l, userInfo.getLocale());
		} else if (maxType == 7) {
			if (queryLocalized) return stripQuotes(value);
			int i = Integer.parseInt(value);
			return MXFormat.intToString(i, userInfo.getLocale());
		} else if (maxType == 12) {
			if (queryLocalized) return stripQuotes(value);
			return value;
		} else if (isColumnTypeDate(mboValueInfo)) {
			if (value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1,value.length()-1);
			}
			if (queryLocalized) return value;
			return getQbeValueForDate(value, mboValueInfo, userInfo);
		}
		return value;
	}
	
	protected String getColumnValueForURIKeyMap(Object value, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException, RemoteException {
		
		// Values come typed from the URI key map: a null becomes "~NULL~", and a value whose Java
		// type does not match the column type throws ClassCastException on the cast.
		if(value == null) return "~NULL~";

		int maxType = mboValueInfo.getTypeAsInt();
		if (maxType == 9 || maxType == 8 || maxType == 11 || 
				maxType == 10) {
			int places = mboValueInfo.getScale();
			double d = (Double)value;
			return MXFormat.doubleToString(d, places, userInfo.getLocale());
		} else if (maxType == 6 || maxType == 19) {
			long l = (Long)value;
			return MXFormat.longToString(l, userInfo.getLocale());
		} else if (maxType == 7) {
			int i = (Integer)value;
			return MXFormat.intToString(i, userInfo.getLocale());
		} else if(isColumnTypeDate(mboValueInfo)){
			return getQbeValueForDate((Date)value, mboValueInfo, userInfo);
		}
		// Every other type uses the value's toString, so strings and booleans pass through without
		// formatting.
		return value.toString();
	}


	MosDetailInfo getMosDetailInfo(String osName, String identifier, Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap) throws MXException {
		
		QName identifierQName = getIdentifierAsQName(identifier, reqPrefixNsMap, prefixNsMap);
		
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
		MosDetailInfo primaryMosDetInfo = mosInfo.getPrimaryMosDetailInfo();
		OslcResourceInfo resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName);
		// Only direct children of the primary object are searched; an object structure with no
		// children gives null.
		List<MosDetailInfo> childList = primaryMosDetInfo.getChildren();
		if (childList == null) {
			return null;
		}
		for (MosDetailInfo child : childList) {
			OslcResourceDetailInfo relatedResource = resourceInfo.getRelatedResource(child.getObjectPath());
			// A child matches when its related resource's property QName equals the identifier's
			// QName.
			if (relatedResource.getOslcPropertyQName().equals(identifierQName)) {
				return child;
			}
		}
		return null;
	}

	private QName getIdentifierAsQName(String identifier, Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap) {
		// A bare name gets the "spi:" prefix, so "status" is looked up as spi:status; names
		// containing '*' are left alone.
		if (identifier.indexOf(':') < 0 && identifier.indexOf('*') < 0) {
			identifier = "spi:" + identifier;
		}
		StringTokenizer strtk = new StringTokenizer(identifier, ":");
		String prefix = strtk.nextToken();
		String localPart = strtk.nextToken();
		// The request's own prefix map wins; the SPI namespace is the fallback only when no
		// default map is given.
		String ns = reqPrefixNsMap != null ? reqPrefixNsMap.get(prefix) : null;
		if (ns == null) {
			ns = prefixNsMap == null ? Constants.SPI_NS.getURI() : prefixNsMap.get(prefix);
		}
		QName oslcSortPropQName = new QName(ns, localPart);
		return oslcSortPropQName;
	}

	private String getMboAttributeName(String osName, String identifier, Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap) throws MXException {
		QName oslcPropQName = getIdentifierAsQName(identifier, reqPrefixNsMap, prefixNsMap);
		OslcResourceDetailInfo primaryResourceDetalInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getPrimaryResourceDetailInfo();
		// Null when the property is not mapped to a column of the primary resource, which callers
		// report as an invalid sort or where term.
		IfaceColumnInfo colInfo = primaryResourceDetalInfo.getOslcColumns().get(oslcPropQName);
		if (colInfo != null) {
			return colInfo.getName();
		}
		return null;
	}

	private IfaceColumnInfo getIfaceColumnInfo(String osName, String identifier, Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap) throws MXException {
		QName oslcPropQName = getIdentifierAsQName(identifier, reqPrefixNsMap, prefixNsMap);
		OslcResourceDetailInfo primaryResourceDetalInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName).getPrimaryResourceDetailInfo();
		return primaryResourceDetalInfo.getOslcColumns().get(oslcPropQName);
	}

	public boolean isNull(String value) {
		// Beyond null and blank, a literal pair of double quotes also counts as empty.
		return value == null || value.trim().length() == 0 || value.equals("\"\"");

	}
	
	/*
	 * Convert a value to ISO format
	 * Does not care about null values
	 */
	
	private String toISOFormat(String localeValue, MboValueInfo mboValueInfo, UserInfo userInfo, boolean inClause) throws MXException, RemoteException {

		// Null markers pass through: "~NULL~" inside an in-list, otherwise "*".
		if (localeValue.equals("~NULL~")) return inClause ? "~NULL~" : "*";

		int maxType = mboValueInfo.getTypeAsInt();
		// Locale-formatted numbers and booleans are parsed back with the user's locale and printed
		// with Java's default conversion, so a double always carries a decimal point, for example
		// 5.0.
		if (maxType == 9 || maxType == 8 || maxType == 10) {
			double d = MXFormat.stringToDouble(localeValue, userInfo.getLocale());
			return d + "";
		} else if(maxType == 11) {
			double amount = MXFormat.stringToAmount(localeValue, userInfo.getLocale());
			return amount + "";
		} else if (maxType == 6 || maxType == 19) {
			long l = MXFormat.stringToLong(localeValue, userInfo.getLocale());
			return l+"";
		} else if (maxType == 7) {
			int i = MXFormat.stringToInt(localeValue, userInfo.getLocale());
			return i+"";
		} else if (maxType == 12) {
			boolean b = MXFormat.stringToBoolean(localeValue, userInfo.getLocale());
			return b+"";
		} else if(mboValueInfo.getTypeAsInt() == 3){
				// Types 3, 4 and 5 are parsed as a date, datetime and time in the user's locale
				// and time zone, then written with ConversionUtil.dateToString; other types are
				// returned unchanged.
				return ConversionUtil.dateToString(MXFormat.stringToDate(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
		} else if(mboValueInfo.getTypeAsInt() == 4){
			return ConversionUtil.dateToString(MXFormat.stringToDateTime(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
		} else if(mboValueInfo.getTypeAsInt() == 5){
			return ConversionUtil.dateToString(MXFormat.stringToTime(localeValue, userInfo.getLocale(), userInfo.getTimeZone()));
		} else {
			return localeValue;
		}

	}
	

	private void setAttributeQbe(String attributeName, MboValueInfo mboValueInfo, MboSetRemote mboset, String value, String operator, boolean isRange)
			throws MXException, RemoteException {

		// "!=" with a bracketed comma list such as ["A","B"] becomes a NOT IN condition through
		// OslcUtils.setNotIn and is recorded as "not in"; a single bracketed value without a comma
		// takes the ordinary path.
		if(operator != null && operator.equals("!=") && value != null && (value.startsWith("\"[") || value.startsWith("[")) && (value.endsWith("]\"") || value.endsWith("]")) && value.indexOf(',') > 0) {
			JSONArray qbeNotInArray = new JSONArray();
			OslcUtils.setNotIn(mboset, value, attributeName, qbeNotInArray);
		    if(ojo != null) {
			    JSONObject qbeWhere = (JSONObject) ojo.get("qbewhere");
			    if(qbeWhere == null) {
					qbeWhere = new OrderedJSONObject();
		    		ojo.put("qbewhere", qbeWhere);
			    }
				JSONObject valueObj = new JSONObject();
				valueObj.put("operator", "not in");
				valueObj.put("valueset", qbeNotInArray);
				qbeWhere.put(attributeName.toLowerCase(), valueObj);
		    }
			return;
		}
		
		// The value is first turned into its QBE form, then converted back to ISO form for the
		// JSON copy.
		value = getColumnValue(value, mboValueInfo, mboset.getUserInfo());
		String isoValue = toISOFormat(value, mboValueInfo, mboset.getUserInfo(), false);
		
		if(ojo != null) {
		    JSONObject qbeWhere = (JSONObject) ojo.get("qbewhere");
		    if(qbeWhere == null) {
	    		qbeWhere = new OrderedJSONObject();
			    ojo.put("qbewhere", qbeWhere);
		    }
		    // For a range, the earlier JSON entry is moved into an array with the new bound, for
		    // example [{">=",1},{"<=",5}].
		    if(isRange) {
			    JSONObject attrQbe = (JSONObject) qbeWhere.remove(attributeName.toLowerCase());
			    JSONArray ja = new JSONArray();
			    qbeWhere.put(attributeName.toLowerCase(), ja);
			    ja.add(attrQbe);
			    JSONObject attrQbe2 = new JSONObject();
			    attrQbe2.put("operator", operator);
			    attrQbe2.put("value", stripQuotes(isoValue));
			    ja.add(attrQbe2);
		    } else {
			    JSONObject attrQbe = new JSONObject();
			    qbeWhere.put(attributeName.toLowerCase(), attrQbe);
			    attrQbe.put("operator", operator);
				attrQbe.put("value",stripQuotes(isoValue));
		    }
		}
		
		// With "=", a null marker is sent as "!=~NULL~"; with "!=", it is sent as "~NULL~" alone.
		if (value.equals("~NULL~")) {
			if (operator.equals("=")) {// if operator is != then pass the value as is
				value = "!=" + value;
			}
		} else if (value.toLowerCase().equals("-personid-") || value.toLowerCase().equals("\"-personid-\"")) {
			value = operator + mboset.getUserInfo().getPersonId();
		} else if (value.toLowerCase().equals("-userid-") || value.toLowerCase().equals("\"-userid-\"")) {
			value = operator + mboset.getUserInfo().getUserName();
		} else if (((mboValueInfo.getTypeAsInt() == 0) || (mboValueInfo.getTypeAsInt() == 1) || (mboValueInfo.getTypeAsInt() == 2) || (mboValueInfo
				.getTypeAsInt() == 14))
				&& operator.equals("=") && isLikeOperator(value)) {
			// like patterns on these types are passed as is
		} else {
			value = operator + value;
		}
		
		// Range bounds take numbered names, so the first range condition on priority is set as
		// "1/priority", leaving the first bound under plain "priority".
		if (isRange) {
			rangeIndex++;
			attributeName = rangeIndex + "/" + attributeName;
		}
		if (getLogger().isDebugEnabled()) {
			getLogger().debug("Setting qbe for mbo attribute " + attributeName + " with qbe value=" + value);
		}
		mboset.setQbe(attributeName, value);
	}

	private String getQbeValueForDate(String dateValue, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException, RemoteException {
		if(dateValue == null || dateValue.trim().length() == 0)
			return "";
		String value = null;
		// Blank input gives an empty string; other input is parsed as a date by ConversionUtil and
		// rendered in the user's locale as a date, datetime or time, depending on type 3, 4 or 5.
		Date dt = ConversionUtil.stringToDate(dateValue.trim());
		if(mboValueInfo.getTypeAsInt() == 3) {
			value = MXFormat.dateToString(dt, userInfo.getLocale());
		} else if(mboValueInfo.getTypeAsInt() == 4) {
			value = OslcUtils.dateTimeToString(dt, userInfo.getLocale(), userInfo.getTimeZone());
		} else if(mboValueInfo.getTypeAsInt() == 5) {
			value = OslcUtils.timeToString(dt, userInfo.getLocale());
		}
		// Any other column type leaves the value null.
		return value;
	}
	
	private String getQbeValueForDate(Date dt, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException, RemoteException {
		// Same rendering as the string overload, for an already parsed Date; a null date gives an
		// empty string.
		if(dt == null)
			return "";
		String value = null;
		if(mboValueInfo.getTypeAsInt() == 3) {
			value = MXFormat.dateToString(dt, userInfo.getLocale());
		} else if(mboValueInfo.getTypeAsInt() == 4) {
			value = OslcUtils.dateTimeToString(dt, userInfo.getLocale(), userInfo.getTimeZone());
		} else if(mboValueInfo.getTypeAsInt() == 5) {
			value = OslcUtils.timeToString(dt, userInfo.getLocale());
		}
		return value;
	}

	private boolean isColumnTypeDate(MboValueInfo mboValueInfo) {
		if (mboValueInfo.getTypeAsInt() == 3 || mboValueInfo.getTypeAsInt() == 4 || mboValueInfo.getTypeAsInt() == 5) {
			return true;
		}
		return false;

	}

	private MXLogger getLogger() {
		return MXLoggerFactory.getLogger(loggerName);
	}
	
	private boolean isExtendedAttribute(String identifier) {
		// A dot after the first character marks an attribute path; a leading dot does not count.
		return identifier.indexOf('.') > 0;
	}
	
	public JSONObject queryAsJSON() {
		// Returns the same object given to the constructor, or null when none was given.
		return ojo;
	}
	
	public String queryAsJSONString() {
		try {
			// Serialises the recorded filter description as UTF-8 text; an encoding or
			// serialisation error is printed and null is returned.
			return new String(OslcUtils.jsonToBytes(ojo), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
