package com.ibm.tivoli.maximo.fdmbo;

import com.ibm.tivoli.maximo.fdmbo.analyze.JSONAnalyzerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import psdi.iface.mic.MicUtil;
import psdi.iface.router.HTTPHandler;
import psdi.iface.router.Router;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * <p/>
 * Implements the REST client for JSON-based RESTful endpoints.
 * <p/>
 * The default GET streams a URL and stores the data. Formatting and parsing
 * is controlled by the specialized handlers that derive from this class.
 * <p/>
 *
 */
public class RESTMboSet extends JSONMboSet
{
	boolean loading = false;
	boolean movingNext = false;
	protected RESTQbe qbe = null;

	public RESTMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Return the supported mime type.
	 */
	protected String getMimeType()
	{
		return "application/json";
	}

	/**
	 * Return a RESTMbo instance.
	 */
	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new RESTMbo(ms);
	}

	@Override
	public void execute() throws MXException, RemoteException
	{
	}

/*
	The default JSON set behavior causes Maximo to map JSON attributes into
	Maximo attributes in a single step.
*/
	@Override
	public void load(int accessModifier) throws MXException, RemoteException
	{
		// Prevent moveNext from discarding the data that will eventually be returned.
		loading = true;
		// Ensure the fetched data is discardable in order to not cause a memory leak.
		boolean isDiscardable = false;
		// Flag 39 is cleared while loading and restored in the finally block, so the fetched rows
		// are kept through the load and the set is discardable again afterwards; accessModifier -1
		// then asks for the next page rather than a specific index.
		if (isFlagSet(39L))
		{
			accessModifier = -1;
			isDiscardable = true;
			setFlag(39L, false);
		}
		try
		{
			// The cached-data path below runs when the requested index already falls inside what
			// was fetched, or when nothing more can be fetched; it converts buffered JSON without
			// a new request.
			JSONResourceInfo resourceInfo = JSONResourceCache.getInstance().getResourceInfo(getResourceName());
			// Check if this access is for previously fetched data.
			if ((accessModifier > -1 && responseArray != null && accessModifier < currentCount+responseArray.size()) || fetchComplete)
			{
				// no need to fetch.. just move the recs to mbo set.
				if (fetchComplete && responseArray != null && accessModifier > currentCount+responseArray.size())
				{
					// invalid page no - strict fetching enabled
				}
				json2MboSet(responseArray, resourceInfo, getSize()-currentCount,
								accessModifier-currentCount);
				
				return;
			}
			else
			{
				// Create the mbos for all previously fetched data that hasn't been created
				// as Mbos yet.
				if (responseArray != null)
				{
					if (getSize()-currentCount < responseArray.size())
						json2MboSet(responseArray, resourceInfo, getSize()-currentCount,
									responseArray.size());
					// currentCount counts records already turned into Mbos from earlier responses;
					// paging URLs and the cached-data test both offset from it (also when the whole
					// page was already turned into Mbos, else the next page starts again at 0).
					currentCount += responseArray.size();
				}
				
				// If all data is already fetched.. nothing to fetch..
				if (fetchComplete)
					return;
			}

			// Only reached when the buffer cannot satisfy the request and more data may exist on
			// the server.
			byte[] response = invoke(accessModifier, false);
			if (response == null || response.length == 0)
			{
				return;
			}

			deserialize(response, resourceInfo, accessModifier);
		}
		finally
		{
			// Reset in finally so an exception during fetch or parsing still lets moveNext and
			// setDiscardableFlag behave normally afterwards.
			loading = false;
			// If the fetched data needs to be discarded leaving only the root mbo.
			if (isDiscardable)
			{
				setFlag(39L, true);
			}
		}
	}

/*
	Add support for discrete parameters to the query being executed.
*/
	@Override
	public byte[] invoke(int offset, boolean forCount) throws MXException, RemoteException
	{
		// An unmappable QBE means the endpoint cannot express the filter, so the set returns no
		// data rather than an unfiltered result.
		if (qbe != null && qbe.hasInvalidQbe()) 
		{
			this.resetJSON();
			return null;
		}
		
		String postUrl = null;
		byte[] postData = null;
		String method = this.getHTTPQueryMethod();
		
		HTTPHandler handler = (HTTPHandler) Router.getHandler(this
				.getEndPointName());
		
		// currentCount should be > 0 when fetching the next mbos for the next page.
		if (currentCount > 0 && !forCount)
		{
			postUrl = formatUrlForSortPage(url, offset, forCount, method);
		}
		else
		{
			// The where clause and QBE are folded into url once; later pages reuse it so the
			// filter is not appended twice.
			if (!urlFormatted) 
			{
				url = formatUrl(getUrl(handler, forCount), method);
				urlFormatted = true;
			}
			if (url != null)
			{
				postUrl = formatUrlForSortPage(url, offset, forCount, method);
			}
		}
		
		if (method.equals("POST") || method.equals("PUT")) {
			if (currentCount > 0 && !forCount) {
				postData = formatPostDataForNextPage(data, offset);
			} else {
				postData = formatPostData(offset, forCount);
			}
		}

		// A null URL means no endpoint URL was resolved; callers treat the null return as no data.
		if (postUrl == null)
			return null;
		
		// Remembered so the next-page request can derive its body from this one.
		data = postData;

		if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled()) {
			MicUtil.INTEGRATIONLOGGER.debug("RESTMboSet.invoke url=" + postUrl);
			if (data != null) {
				MicUtil.INTEGRATIONLOGGER.debug("RESTMboSet.invoke data="+new String(data));
			}
			
			if (data != null) {
				MicUtil.INTEGRATIONLOGGER.debug("RESTMboSet.invoke data="+new String(data));
			}
		}

		Map<String, Object> metaData = getMetaData();
		// The metadata map is reused between calls, so it is cleared to drop the previous URL and
		// headers.
		metaData.clear();
		metaData.put("URL", postUrl);
		
		if (!metaData.containsKey("HTTPMETHOD"))
			metaData.put("HTTPMETHOD", method);

		metaData.put("HEADERS", "accept=" + getMimeType());

		byte[] response = null;
		
		if (method.equals("GET") || method.equals("DELETE")) {
			response = handler.invoke(metaData, null);
		} else if (method.equals("POST") || method.equals("PUT")) {
			response = handler.invoke(metaData, postData);
		}

		// Log data to the appropriate log file.
		if (MicUtil.INTEGRATIONLOGGER.isDebugEnabled() && response != null) {
			MicUtil.INTEGRATIONLOGGER.debug("RESTMboSet.invoke response="+new String(response));
		}
		
		// Get a json parser for resource.
		if (resourceType == null)
			resourceType = JSONResourceCache.getInstance().getResourceInfo(this.getResourceName()).getResourceType();
		
		// The analyzer is created lazily and cached on the set; the call is logged even when the
		// response is empty.
		if (jsonAnalyzer == null)
			jsonAnalyzer = JSONAnalyzerFactory.getInstance().getAnalyzer(resourceType);
		
		jsonAnalyzer.logAPICall(productName, resourceName, getUserInfo());
		
		return response;
	}

	/**
	 * Check if the attribute is being mapped to a property in the live JSON
	 * schema. Add the qbe to the RESTQbe.
	 */
	@Override
	public void setQbe(String attribute, String expression)
			throws MXException, RemoteException {
		// Any QBE change invalidates buffered JSON, since it was fetched with the old filter.
		resetJSON();
		if (qbe == null) {
			if (expression != null && !expression.equals("")) {
				qbe = new RESTQbe(getResourceName(), getUserInfo());
			}
		}

		JSONResourceInfo resourceInfo = JSONResourceCache.getInstance()
				.getResourceInfo(getResourceName());
		Map<String, String> attributes = resourceInfo.getAttributesForObject(getName());
		// Attribute names are looked up upper-cased in the resource's attribute map; a missing
		// entry makes the QBE invalid rather than silently ignored.
		String propName = attributes.get(attribute.toUpperCase());

		MboValueInfo mboValInfo = this.getMboSetInfo().getMboValueInfo(
				attribute);

		if (mboValInfo != null && propName != null) {
			if (expression == null || expression.equals("")) {
				if (qbe != null)
					qbe.removeQbe(propName);
			} else {
				int maxType = mboValInfo.getTypeAsInt();
				if (propName != null) {
					// opVal[0] is the operator code from getOpAndValue and opVal[1] the value text
					// with the operator stripped.
					Object[] opVal = this.getOpAndValue(expression);
					if (maxType == 12) {
						// boolean
						qbe.setQbe(propName, ((Integer) opVal[0]).intValue(),
								MXFormat.stringToBoolean((String) opVal[1],
										this.getUserInfo().getLocale()));
					} else if (maxType == 3
							|| maxType == 4
							|| maxType == 5) {
						// date and time
						qbe.setQbe(propName, ((Integer) opVal[0]).intValue(),
								MXFormat.stringToDate((String) opVal[1], this
										.getUserInfo().getLocale()));
					} else if (maxType == 9
							|| maxType == 8
							|| maxType == 10
							|| maxType == 11) {
						// decimal
						qbe.setQbe(propName, ((Integer) opVal[0]).intValue(),
								MXFormat.stringToDouble((String) opVal[1], this
										.getUserInfo().getLocale()));
					} else if (maxType == 6
							|| maxType == 7
							|| maxType == 19) {
						// integer
						qbe.setQbe(propName, ((Integer) opVal[0]).intValue(),
								MXFormat.stringToInt((String) opVal[1], this
										.getUserInfo().getLocale()));							
					} else {
						String strQualifier = this.getStringQualifier();
						// String values are wrapped in the resource's qualifier unless already
						// wrapped, so "abc" with qualifier ' becomes 'abc'.
						if (((String)opVal[1]).startsWith(strQualifier) 
								&& ((String)opVal[1]).endsWith(strQualifier))
							qbe.setQbe(propName, ((Integer) opVal[0]).intValue(), (String)opVal[1]);
						else
							qbe.setQbe(propName, ((Integer) opVal[0]).intValue(), strQualifier+(String)opVal[1]+strQualifier);
					}
				}
			}

		} else {
			if (qbe != null) {
				qbe.setInvalidQbe(attribute, expression);
			}
		}
	}

	/**
	 * Operator codes: 1 equal (default, also when no operator is given), 2 not equal, 3 >=, 7 >, 4
	 * <=, 5 <, 8 LIKE.
	 */
	public Object[] getOpAndValue(String expression) {
		StringBuffer strb = new StringBuffer();
		Object[] opAndVal = new Object[2];
		opAndVal[0] = new Integer(1);

		// Two-character operators are tested before their one-character prefixes so ">=5" is not
		// read as ">" with value "=5"; "!=" precedes "=" for the same reason.
		if (isNEQ(expression, strb)) {
			opAndVal[0] = new Integer(2);
		} else if (isGTEQ(expression, strb)) {
			opAndVal[0] = new Integer(3);
		} else if (isGT(expression, strb)) {
			opAndVal[0] = new Integer(7);
		} else if (isLTEQ(expression, strb)) {
			opAndVal[0] = new Integer(4);
		} else if (isLT(expression, strb)) {
			opAndVal[0] = new Integer(5);
		} else if (isLIKE(expression, strb)) {
			// LIKE is tested after the comparison operators, so ">5%" is a greater-than on "5%",
			// while "ab%" keeps the whole text as value.
			opAndVal[0] = new Integer(8);
		} else if (isEQ(expression, strb)) {
		} else {
			strb.append(expression);
		}
		opAndVal[1] = strb.toString();
		return opAndVal;
	}

	private boolean isEQ(String expression, StringBuffer strbValue) {
		if (expression.startsWith("=")) {
			strbValue.append(expression.substring(1));
			return true;
		}
		return false;
	}

	private boolean isNEQ(String expression, StringBuffer strbValue) {
		if (expression.startsWith("!=")) {
			strbValue.append(expression.substring(2));
			return true;
		}
		return false;
	}

	private boolean isGTEQ(String expression, StringBuffer strbValue) {
		if (expression.startsWith(">=")) {
			strbValue.append(expression.substring(2));
			return true;
		}
		return false;
	}

	private boolean isGT(String expression, StringBuffer strbValue) {
		if (expression.startsWith(">")) {
			strbValue.append(expression.substring(1));
			return true;
		}
		return false;
	}

	private boolean isLTEQ(String expression, StringBuffer strbValue) {
		if (expression.startsWith("<=")) {
			strbValue.append(expression.substring(2));
			return true;
		}
		return false;
	}

	private boolean isLT(String expression, StringBuffer strbValue) {
		if (expression.startsWith("<")) {
			strbValue.append(expression.substring(1));
			return true;
		}
		return false;
	}

	// Any expression containing % is treated as a LIKE and kept whole.
	private boolean isLIKE(String expression, StringBuffer strbValue) {
		if (expression.indexOf("%") > -1) {
			strbValue.append(expression);
			return true;
		}
		return false;
	}

	@Override
	public void resetQbe() {
		if (qbe != null) {
			qbe.resetQbe();
		}
		super.resetQbe();
	}

	public String getHTTPQueryMethod() {
		return "GET";
	}

	/**
	 * Format the where clause and sqlquery clause if available. Add the MBO qbe
	 * and append to where if available. The qbes are appended to the where
	 * clause
	 **/
	public String formatUrl(String url, String method)
			throws RemoteException, MXException {
		// supporting both "GET" and "POST"
		if (method.equals("POST") || method.equals("PUT")) {
			return url;
		}

		/*
		 * Build a where clause from the various pieces obtained as a result of
		 * navigating from a relationship.
		 */
		List<String> whereList = new ArrayList<String>();
		// Each source is added only when non-empty; the pieces are joined with getWhereSeparator
		// in this order.
		this.formatWhere(whereList, getWhereToFormat(this.getUserWhere()));
		this.formatWhere(whereList, getWhereToFormat(this.getRelationship(), true));
		this.formatWhere(whereList, getWhereToFormat(this.appendToWhere()));
		this.formatWhere(whereList, getWhereToFormat(this.getUserPrefWhere()));
		this.formatWhere(whereList, getWhereToFormat(this.getMaxAppsWhere()));
		this.formatWhere(whereList, getWhereToFormat(this.getAppWhere()));
		this.formatWhere(whereList, getWhereToFormat(this.getQualifiedWhere()));

		if (qbe != null) {
			String qbeClause = (String) qbe.getQbe(getWhereSeparator());
			// Only apply the qbe if there is a qbe.
			if (qbeClause != null && qbeClause.length() > 0)
				whereList.add(qbeClause);
		}
		JSONResourceInfo resInfo = JSONResourceCache.getInstance()
				.getResourceInfo(this.getResourceName());

		URLFormatter urlFormatter = new URLFormatter(this.getNullFormat(),
				this.getStringQualifier());

		if (whereList.isEmpty())
			return urlFormatter.format(url, getOwner(), this.getUserInfo(),
					this.getRelationship(), resInfo.getResourceType(),this.jsonAnalyzer);
		
		String fullWhere = null;
		for (int i = 0; i < whereList.size(); i++) {
			String whereClause = whereList.get(i);
			if (fullWhere == null)
				fullWhere = whereClause;
			else
				fullWhere = fullWhere + this.getWhereSeparator() + whereClause;
		}

		// When the base URL already has a where= parameter, the new clauses are appended to its
		// value instead of adding a second where parameter. For "u?where=a&x=1" the result is
		// "u?where=a and <fullWhere>&x=1".
		int idx = url.indexOf("where=");
		String rest = null;
		if (idx == -1) {
			if (url.indexOf("?") > -1)
				return urlFormatter.format(url+"&"+fullWhere,
						getOwner(), this.getRelationship(),
						resInfo.getResourceType());
			return urlFormatter.format(url +"?"+ fullWhere,
					getOwner(), this.getRelationship(),
					resInfo.getResourceType());
		} else {
			rest = url.substring(idx + 6);
			int idx1 = rest.indexOf("&");
			if (idx1 == -1)
				return urlFormatter.format(url + this.getWhereSeparator() + fullWhere,
						getOwner(), this.getRelationship(),
						resInfo.getResourceType());
			else
				return urlFormatter.format(url.substring(0, idx)
						+ "where=" + rest.substring(0, idx1) 
						+ this.getWhereSeparator() + fullWhere + "&"
						+ rest.substring(idx1 + 1), getOwner(),
						this.getRelationship(), resInfo.getResourceType());
		}
	}

	/**
	* Add the sort order clause and the paging parameters to the url, or the
	* count clause when the request is for a count.
	**/
	public String formatUrlForSortPage(String url, int mbo, boolean forCount, String method) 
			throws RemoteException, MXException {
		// supporting both "GET" and "POST"
		if (method.equals("POST") || method.equals("PUT")) {
			return url;
		}

		// ordering info
		String postUrl = url;
		if (!forCount) {
			if (getOrderBy() != null && getOrderBy().length() > 0) {
				JSONResourceInfo resourceInfo = JSONResourceCache
						.getInstance().getResourceInfo(getResourceName());
				postUrl = addOrderBy(url, formatOrderBy(getOrderBy(),  resourceInfo));
			}
			// Sorting is added before paging so the paging parameters come last in the query
			// string.
			return processPaging(postUrl, mbo, method);
		} else {
			if (getCountClause() != null) {
				if (url.indexOf("?") > -1)
					return url+"&" + getCountClause();
				else
					return url+"?" + getCountClause();
			}
		}

		return url;
	}

	/**
	 * Format post data at the beginning of the request.
	 * 
	 * @param mbo
	 *            Index of the mbo to access
	 * 
	 * @throws RemoteException
	 *             If a remote error occurs
	 * @throws MXException
	 * */
	public byte[] formatPostData(int mbo, boolean forCount)
			throws RemoteException, MXException {
		return null;
	}

	/**
	 * Format post data (updating offset data for next page if required) 
	 * when requesting for the next page of data.
	 * 
	 * @throws RemoteException
	 *             If a remote error occurs
	 * @throws MXException
	 * */
	public byte[] formatPostDataForNextPage(byte[] postData, int mbo)
			throws RemoteException, MXException {
		return null;
	}

	/**
	 * Gets the default where separator. Can be overridden if another separator
	 * must be used.
	 * 
	 * @return Returns by default, the " and " string.
	 * @throws MXException
	 */
	public String getWhereSeparator() throws MXException {
		return " and ";
	}

	/**
	 * Format the parts of the where clauses to allow the creation of the
	 * whereClause parameter
	 * 
	 * @param whereList
	 * @param where
	 * @throws MXException
	 */
	public void formatWhere(List<String> whereList, String where) throws RemoteException,
			MXException {
		if (where == null || where.length() == 0)
			return;
		whereList.add(where);
	}

	protected String addOrderBy(String url, String orderBy) {
		if (orderBy == null || orderBy.length() == 0)
			return url;
		if (url.indexOf("?") > -1)
			return url+"&" + this.getOrderByClouse() + "=" + orderBy;
		return url+"?" + this.getOrderByClouse() + "=" + orderBy;
		
	}
	
	/**
	 * If we are incrementing the next set of data then update these
	 * control variables.
	 *
	 * @param url Standard URl for fetching the records.
	 */
	public String formatUrlForNextPage(String url, int mbo, String method)
			throws RemoteException, MXException {
		if (method.equals("POST") || method.equals("PUT")) {
			return url;
		}

		int fetchLimit = getLimit();
		if (fetchLimit < 1)
			return url;

		String[] pagingParams = this.getPagingParams();
		int idx = url.indexOf("&" + pagingParams[1] + "=");

		String rest = url.substring(idx + 1);
		int idx2 = currentCount;
		int idx1 = rest.indexOf("&");
		String fetchedUrl = url.substring(0, idx) + "&" + pagingParams[1] + "=" + idx2
				+ idx1;

		if (mbo > -1)
			return fetchedUrl;

		int idx3 = fetchedUrl.indexOf("&" + pagingParams[0] + "=");
		String rest1 = fetchedUrl.substring(idx + 1);
		return fetchedUrl.substring(0, idx3) + rest1.indexOf("&");
	}

	protected String processPaging(String url, int mbo, String method) throws RemoteException, MXException
	{
		if (method.equals("POST") || method.equals("PUT"))
		{
			return url;
		}
		String paging = null;
		int fetchLimit = getLimit();
		if (fetchLimit < 1)
			return url;
		String[] pagingParams = this.getPagingParams();
		// A requested index beyond the next page widens the page size so one request reaches it.
		if (mbo > (fetchLimit + currentCount))
			fetchLimit = mbo;
		if (mbo == -1 && pagingParams.length > 1)
		{ // paging param2 : equal to the next index
			paging = pagingParams[1] + "=" + currentCount;
		}
		else
		{
			if (pagingParams.length == 1)
			{
				// Single parameter means page-number paging: with limit 20 and 40 records loaded,
				// page=2.
				int page = currentCount / fetchLimit;
				paging = pagingParams[0] + "=" + new Integer(page);
			}
			else
			{
				// The third parameter selects how the offset is expressed: "1" (default) sends the
				// record offset, anything else sends a page number.
				String calc = "1";
				if (pagingParams.length == 3)
					calc = pagingParams[2];

				if (calc.equals("1"))
				{
					// One more than the limit is requested, likely so the extra record signals
					// that another page exists. With limit 20 and 40 loaded this gives
					// limit=21&skip=40.
					paging = pagingParams[0]
						+ "=" + (fetchLimit + 1)
						+ "&" + pagingParams[1]
						+ "=" + currentCount;
				}
				else
				{
					if (currentCount == 0)
					{
						paging = pagingParams[0]
							+ "=" + (fetchLimit + 1)
							+ "&" + pagingParams[1]
							+ "=0";
					}
					else
					{// paging param2 : integer value
						// Page-number form: with limit 20 and 40 loaded, the second parameter is
						// 2.
						paging = pagingParams[0]
							+ "=" + (fetchLimit + 1)
							+ "&" + pagingParams[1]
							+ "=" + new Integer(currentCount / fetchLimit);
					}
				}
			}
		}
		if (url.indexOf("?") > -1)
			return url+"&" + paging;
		return url+"?" + paging;
	}

	public String getOrderByClouse() {
		return JSONResourceCache.getInstance()
				.getResourceInfo(this.resourceName).getOrderByParam();
	}

	public String getCountClause() {
		return null;
	}

	public String[] getPagingParams() {
		String pagingParams = JSONResourceCache.getInstance()
				.getResourceInfo(this.resourceName).getPagingParams();
		if (pagingParams == null) {
			// default
			String[] params = { "limit", "skip" };
			return params;
		} else if (pagingParams.indexOf(",") == -1) {
			// one element
			String[] params = { pagingParams };
			return params;
		}
		// 2 or 3
		int i = 0;
		StringTokenizer strtk = new StringTokenizer(pagingParams, ",");
		// At least two slots, so a value like "limit," that yields one token still leaves index 1
		// addressable, though null.
		String[] params = new String[Math.max(2, strtk.countTokens())];
		while (strtk.hasMoreTokens()) {
			params[i++] = strtk.nextToken();
		}
		return params;
	}

	public String getStringQualifier() {
		return JSONResourceCache.getInstance().getResourceInfo(resourceName)
				.getStringQualifier();
	}

	protected String formatOrderBy(String sqlOB, JSONResourceInfo resourceInfo)
			throws MXException {
		String orderBy = null;
		String lcsql = sqlOB.toLowerCase();
		int descInd = lcsql.indexOf("desc");
		boolean asc = false;
		boolean desc = false;
		String[] colsArray = null;
		// Only the first "desc" or "asc" found is honoured and applies to all listed columns; a
		// direction word at index 0 is not recognised.
		if (descInd > 0) {
			desc = true;
			String cols = sqlOB.substring(0,
					descInd - 1).trim();
			if (cols.indexOf(",") > 0)
				colsArray = cols.split(",");
			else
				colsArray = new String[] { cols };
		} else {
			int ascInd = lcsql.indexOf("asc");
			if (ascInd > 0) {
				asc = true;
				String cols = sqlOB.substring(0,
						ascInd - 1).trim();
				if (cols.indexOf(",") > 0)
					colsArray = cols.split(",");
				else
					colsArray = new String[] { cols };
			} else {
				colsArray = new String[] { sqlOB };
			}
		}
		Map<String, String> propMap = resourceInfo
				.getAttributesForObject(this.getName());
		if (colsArray != null) {
			for (String col : colsArray) {
				// Columns without a mapped JSON property are passed through unchanged.
				String propName = propMap.get(col.toUpperCase());
				if (propName == null)
					propName = col;
				if (orderBy == null)
					orderBy = propName;
				else
					orderBy += ("," + propName);
			}
			if (asc)
				orderBy += " asc";
			else if (desc)
				orderBy += " desc";
		}
		// Encoded as a path token, so spaces become %20 rather than +.
		return this.encode(orderBy, true);
	}
	
	public String getUrl(HTTPHandler handler, boolean forCount) throws MXException, RemoteException {
		if (url != null && !url.equals("")) {
			return url;
		}
		
		String overrideUrl = JSONResourceCache.getInstance()
		.getResourceInfo(this.resourceName).getUrl();
		
		if (overrideUrl != null && !overrideUrl.equals("")) {
			return overrideUrl;
		}
		
		return handler.getUrl();
	}
	
	public String getWhereToFormat(String where) throws RemoteException,
			MXException {
		return getWhereToFormat(where, false);
	}

	public String getWhereToFormat(String where, boolean isRelationship)
			throws RemoteException, MXException {
		if (where == null || where.length() == 0)
			return null;

		String formatedWhere = null;
		if (!isRelationship)
			formatedWhere = where;

		// Input is key=value pairs joined by &; relationships yield only the whereclause value,
		// while other wheres drop the routing keys (resourcename, endpointname, url, bulkupdate,
		// productname).
		if (where.indexOf("&") == -1) {
			StringTokenizer strtk2 = new StringTokenizer(where, "=");
			String key = strtk2.nextToken().toLowerCase();
			if (isRelationship) {
				if (key.equals("whereclause")) {
					return where.substring(where.indexOf("=") + 1);
				}
				return null;
			} else {// embedded
				if (!key.equals("resourcename")
						&& !key.equals("endpointname")
						&& !key.equals("url")
						&& !key.equals("bulkupdate")
						&& !key.equals("productname")) {
					return where;
				}
				return null;
			}
		} else {
			StringTokenizer strtk = new StringTokenizer(where, "&");
			while (strtk.hasMoreTokens()) {
				String tok = strtk.nextToken();
				StringTokenizer strtk2 = new StringTokenizer(tok, "=");
				String key = strtk2.nextToken().toLowerCase();
				if (isRelationship) {
					if (key.equals("whereclause")) {
						return tok.substring(tok.indexOf("=") + 1);
					}
					continue;
				}

				if (key.equals("resourcename")
						|| key.equals("endpointname") || key.equals("url")
						|| key.equals("bulkupdate")
						|| key.equals("productname")) {// embedded
					if (formatedWhere.equals(tok)) {
						formatedWhere = null;
						break;
					}
					// Strips the routing pair and its trailing &, which assumes routing pairs lead
					// the string.
					formatedWhere = formatedWhere.substring(tok.length() +1);
				}
			}
		}
		return formatedWhere;
	}

	/**
	 * Utility method to escape the tokens.
	 * 
	 * @param token
	 * @param pathToken
	 * @return
	 * @throws MXException
	 */
	private String encode(String token, boolean pathToken) throws MXException {
		try {
			token = URLEncoder.encode(token, "UTF-8");
			if (pathToken)
				token = token.replace("+", "%20");
			return token;
		} catch (UnsupportedEncodingException ex) {
			throw new MXApplicationException("iface", "url_encoding_error", ex);
		}
	}
	
/*
	Unsetting the discardable flag is only allowed while loading; otherwise
	it is logged as an error.
*/
	protected void setDiscardableFlag(boolean state)
	{
		// Setting discardable while flag 39 is already on is a no-op.
		if (state && isFlagSet(39L))
		{
			return;
		}

		// Discardable may only be cleared during load; clearing it at any other time is logged as
		// an error and ignored.
		if (loading || state)
		{
			setFlag(39L, state);
		}
		else
		{
			getMboLogger().error(new MXApplicationException("system", "UnsetDiscardable"));
		}
	}

/*
	Add tracking for the move to the next record so the record can be forwarded
	to the Mbo being loaded.
*/
	@Override
	public MboRemote moveTo(int idx) throws MXException, RemoteException
	{
		// During load, moveNext goes straight to the Mbo without the superclass move, so buffered
		// data is not discarded mid-load.
		if (loading && movingNext)
			return getMbo(idx);

		return super.moveTo(idx);
	}

	@Override
	public MboRemote moveNext() throws MXException, RemoteException
	{
		// Marks the move so moveTo can tell it was driven by moveNext.
		movingNext = true;
		MboRemote mr = super.moveNext();
		movingNext = false;
		return mr;
	}
}
