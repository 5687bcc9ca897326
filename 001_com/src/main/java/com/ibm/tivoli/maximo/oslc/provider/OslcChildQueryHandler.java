package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.OslcQuery;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mos.ConversionUtil;
import psdi.mbo.FauxMboSet;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Applies an OSLC query (order by, search terms, where terms) and the timeline and domain filters
 * to one mbo set. qbeAttributes and rangeIndex build up across calls, so use one handler per set
 * and query.
 */
public class OslcChildQueryHandler {

	OslcQuery oslcQuery = null;
	
	private String searchAttrs = null;
	
	private String tlRange;
	
	private String tlAttr;
	
	private String domainInternalWhere;
	
	private String fd = null;
	
	private String fdorgid = null;
	
	private String fdsiteid = null;
	
	private OslcRequest oslcRequest = null;
	
	/**
	 * Only an opmodeor value that parses as true switches the set to OR qbe. A missing or false
	 * value leaves the default AND.
	 */
	public OslcChildQueryHandler( MboSetRemote mboSet, OslcRequest oslcRequest ) throws MXException, RemoteException
	{
		String opmodeorP = oslcRequest.getQueryParam("opmodeor");
		boolean opmodeor = false;
		this.mboSet = mboSet;
		if( opmodeorP != null )
		{
			opmodeor = MXFormat.stringToBoolean(opmodeorP);
			if( opmodeor == true)
			{
				mboSet.setQbeOperatorOr();
			}
		}
		this.oslcRequest = oslcRequest;
		this.oslcQuery=oslcRequest.getOslcQuery();
		this.searchAttrs=oslcRequest.getQueryParam("searchAttributes");
		this.tlRange=oslcRequest.getTimeLineRange();
		this.tlAttr=oslcRequest.getTimeLineAttribute();
	}
	
	/**
	 * Any parse failure of the filter is rethrown as oslc/queryparse.
	 */
	public OslcChildQueryHandler( MboSetRemote mboSet, String filterExp, boolean opmodeor ) throws MXException, RemoteException
	{
		this.mboSet = mboSet;
		if( opmodeor == true)
		{
			mboSet.setQbeOperatorOr();
		}
		try
		{
			this.oslcQuery = new OslcQuery(filterExp);
		}
		catch(Exception e) {
			throw new MXApplicationException("oslc", "queryparse", e);
		}
	}
	
	public OslcChildQueryHandler( MboSetRemote mboSet, String filterExp, String orderByExp, String searchTerms, String searchAttrs, boolean opmodeor ) throws MXException, RemoteException
	{
		this.mboSet = mboSet;
		if( opmodeor == true)
		{
			mboSet.setQbeOperatorOr();
		}
		try 
		{
			this.oslcQuery = new OslcQuery(filterExp, orderByExp, searchTerms);
		} catch (Exception e) {
			throw new MXApplicationException("oslc", "queryparse", e);
		}
		this.searchAttrs=searchAttrs;
	}

	// time line range and attribute
	public void setTimeLineQuery(String tlRange, String tlAttr){
		this.tlRange = tlRange;
		this.tlAttr = tlAttr;
	}
	
	// internal where clause used for the domain filter
	public void setDomainInternalWhere(String domainInternalWhere){
		this.domainInternalWhere = domainInternalWhere;
	}
	
	// filter by domain name
	public void setFilterDomain(String fd, String orgid, String siteid){
		this.fd = fd;
		this.fdorgid = orgid;
		this.fdsiteid = siteid;
	}
	
	/**
	 * Returns a new set with the same name for the same user. Callers use it as scratch to turn
	 * qbe into where text without touching the caller's qbe.
	 */
	private MboSetRemote getNewMboSet(MboSetRemote mboSet, UserInfo userInfo) throws MXException, RemoteException{
		String name = mboSet.getName();
		MboSetRemote mboSetRemote = null;
		mboSetRemote = MXServer.getMXServer().getMboSet(name, userInfo);
		return mboSetRemote;
	}
	
	/**
	 * Faux sets get qbe directly, and only from the first term. A numeric attribute gets the term
	 * only if it parses as a number for the user's locale. Otherwise that group is skipped, so
	 * text terms never give numeric qbe errors.
	 */
	private void setFauxMboSearchTerms(String[] terms, MboSetRemote mboSet, String[] searchAttrs)throws RemoteException, MXException
	{
		List<String> alnSearchAttrs = new ArrayList<String>();
		List<String> intSearchAttrs = new ArrayList<String>();
		List<String> decSearchAttrs = new ArrayList<String>();
		for(String srchAttr : searchAttrs)
		{
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(mboSet,srchAttr);
			if(!mvi.isNumeric())
			{
				alnSearchAttrs.add(srchAttr);
			}
			else
			{
				int maxType = mvi.getTypeAsInt();
				if (maxType==9 ||
						maxType==8 ||
						maxType==11 ||
						maxType==10)
				{
					decSearchAttrs.add(srchAttr);
				}
				else
				{
					intSearchAttrs.add(srchAttr);
				}
			}
		}
		if(alnSearchAttrs.size()>0)
		{
			searchAttrs = alnSearchAttrs.toArray(new String[alnSearchAttrs.size()]);
			mboSet.setQbe(searchAttrs, terms[0]);
		}
		if(intSearchAttrs.size()>0)
		{
			searchAttrs = intSearchAttrs.toArray(new String[intSearchAttrs.size()]);
			try
			{
				MXFormat.stringToLong(terms[0],mboSet.getUserInfo().getLocale());
				mboSet.setQbe(searchAttrs, terms[0]);
			}
			catch(Exception e)
			{
				//Just ignore this
			}
		}
		if(decSearchAttrs.size()>0)
		{
			searchAttrs = decSearchAttrs.toArray(new String[decSearchAttrs.size()]);
			try
			{
				MXFormat.stringToDouble(terms[0],mboSet.getUserInfo().getLocale());
				mboSet.setQbe(searchAttrs, terms[0]);
			}
			catch(Exception e)
			{
				//Just ignore this
			}
		}
	}
	
	/**
	 * Needs at least one search attribute, or oslc/nosearchattr is thrown. A single term is split
	 * into tokens, and a null token result means no search. Several terms are used as they are.
	 */
	private void setSearchTerms(String[] terms, MboSetRemote mboSet, String[] searchAttrs) throws RemoteException, MXException
	{
		if(null == searchAttrs || searchAttrs.length == 0)
		{
			throw new MXApplicationException("oslc", "nosearchattr");
		}
		boolean searchTokens = true;
		if(terms.length>1)
		{
			searchTokens = false;
		}
		if(searchTokens)
		{
			terms = OslcUtils.searchTokens(terms[0]);
			if(null==terms)
			{
				return;
			}
		}
		if(mboSet instanceof FauxMboSet)
		{
			setFauxMboSearchTerms(terms, mboSet, searchAttrs);
			return;
		}
		// The OR operator makes one term match any of the attributes in its group.
		MboSetRemote msr = getNewMboSet(mboSet, mboSet.getUserInfo());
		msr.setQbeOperatorOr();
		String qbewhere = "";
		
		List<String> alnSearchAttrs = new ArrayList<String>();
		List<String> intSearchAttrs = new ArrayList<String>();
		List<String> decSearchAttrs = new ArrayList<String>();
		for(String srchAttr : searchAttrs)
		{
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(mboSet,srchAttr);
			if(!mvi.isNumeric())
			{
				alnSearchAttrs.add(srchAttr);
			}
			else
			{
				int maxType = mvi.getTypeAsInt();
				if (maxType==9 ||
						maxType==8 ||
						maxType==11 ||
						maxType==10)
				{
					decSearchAttrs.add(srchAttr);
				}
				else
				{
					intSearchAttrs.add(srchAttr);
				}
			}
		}
		// Each group closes msr when it ends, so the next group must open a new one.
		boolean msrOpen = true;
		if(alnSearchAttrs.size()>0)
		{
			searchAttrs = alnSearchAttrs.toArray(new String[alnSearchAttrs.size()]);
			//Do alphanumeric search here
			for(String term : terms)
			{
				// reset renders the qbe into the where text. The set is then closed and replaced
				// so this term's qbe does not carry into the next term. With terms "a" and "b" the
				// result is "wa or wb".
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere + (qbewhere.equals("")? msr.getQbeWhere() : " or " + msr.getQbeWhere() );
				msr.close();
				msr = getNewMboSet(mboSet, mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}
		if(intSearchAttrs.size()>0)
		{
			searchAttrs = intSearchAttrs.toArray(new String[intSearchAttrs.size()]);
			if(!msrOpen)
			{
				msr =  getNewMboSet(mboSet, mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			//Do loop for integer numbers here
			for(String term : terms)
			{
				// Terms that do not parse as a long for the user's locale are skipped for integer
				// attributes.
				try
				{
					MXFormat.stringToLong(term,mboSet.getUserInfo().getLocale());
				}
				catch(Exception e)
				{
					continue;
				}
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere + (qbewhere.equals("")? msr.getQbeWhere() : " or " + msr.getQbeWhere() );
				msr.close();
				msr = getNewMboSet(mboSet, mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}
		
		if(decSearchAttrs.size()>0)
		{
			searchAttrs = decSearchAttrs.toArray(new String[decSearchAttrs.size()]);
			if(!msrOpen)
			{
				msr =  getNewMboSet(mboSet, mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			//Do loop for decimal and float numbers here
			for(String term : terms)
			{
				// Terms that do not parse as a double for the user's locale are skipped for the
				// decimal group.
				try
				{
					MXFormat.stringToDouble(term,mboSet.getUserInfo().getLocale());
				}
				catch(Exception e)
				{
					continue;
				}
				msr.setQbe(searchAttrs, term);
				msr.reset();
				qbewhere = qbewhere + (qbewhere.equals("")? msr.getQbeWhere() : " or " + msr.getQbeWhere() );
				msr.close();
				msr = getNewMboSet(mboSet, mboSet.getUserInfo());
				msr.setQbeOperatorOr();
			}
			msr.close();
			msrOpen = false;
		}
		
		// The parentheses keep the " or " parts together when they are joined with " and " to the
		// existing where.
		if(qbewhere.length() > 0)
		{
			qbewhere = "(" + qbewhere + ")";
		}
		String originalWhere = mboSet.getWhere();
		// Example: where "status='A'" and qbewhere "(x or y)" give "status='A' and (x or y)". An
		// empty qbewhere leaves the where unchanged.
		String newWhere = (originalWhere == null || originalWhere.equals("")) ? qbewhere : (qbewhere.length() > 0 ? originalWhere + " and " + qbewhere : originalWhere);
		mboSet.setWhere(newWhere);
	}
	
	private MboSetRemote mboSet;

	/*
	 * Add a whereClause to match the provided query
	 */
	public void handleQueryClause() throws MXException, RemoteException {
		// Sets that are not persistent get no query at all.
		if (!mboSet.getMboSetInfo().isPersistent()){
			return;
		}
		//if it is in edit mode
	    if (oslcRequest != null && oslcRequest.isEditMode()){
	    	// Clears the old qbe in edit mode. The reset at the end applies the new one.
	    	mboSet.resetQbe();
	    }
		/*
		 * First process the query orderBy clause
		 */
		List<IOslcSortTerm> oslcOrderByClasue = oslcQuery == null?null : oslcQuery.getOslcOrderBy();
		
		Map<String, String[]> orderByOptions = null; // <attribute, {asc/desc, NVL value}>
		
		if (oslcOrderByClasue != null) {
			String orderByClause = "";
			
			for(IOslcSortTerm oslcSortTerm: oslcOrderByClasue){
				String identifier = oslcSortTerm.getIdentifier();
				
				// The text after the first dot is the value used in place of nulls when sorting.
				// "--" means an empty string literal, and single quotes are doubled. Example:
				// "priority.0" sorts priority with nulls as 0. A leading dot is not treated as a
				// separator.
				int nvlValInd = identifier.indexOf('.');
				String nvlVal = null;
				
				if(nvlValInd>0){
					nvlVal = identifier.substring(nvlValInd + 1);
					if(nvlVal.equals("--"))
					{
						nvlVal = "''";
					}
					else
					{
						nvlVal = nvlVal.replace("'", "''");
					}
					identifier = identifier.substring(0, nvlValInd);
					if(orderByOptions == null){
						// A LinkedHashMap keeps the sort priority when there is more than one
						// term.
						orderByOptions = oslcOrderByClasue.size() == 1 ? new HashMap<String, String[]>() : new LinkedHashMap<String, String[]>();							
					}
				}
				
				// the identifier is used as the mbo attribute name
				String mboAttrName = identifier;
				
				if (mboAttrName == null){
					String[] params = {identifier};
					throw new MXApplicationException("oslc", "invalidorderbyattrb", params);
				}
				
				if(nvlVal!=null)
				{
					// A null value for a non-numeric attribute is quoted. For a numeric attribute
					// it must parse as a BigDecimal, else invalidorderbyattrb is thrown. The empty
					// literal is accepted for both.
					MboValueInfo mvi = mboSet.getMboSetInfo().getMboValueInfo(mboAttrName);
					if(!mvi.isNumeric())
					{
						nvlVal = "'"+nvlVal+"'";
					}
					else if(!nvlVal.equals("''"))
					{
						try
						{
							new BigDecimal(nvlVal);
						}
						catch(NumberFormatException e)
						{
							String[] params = {identifier};
							throw new MXApplicationException("oslc", "invalidorderbyattrb", params);
						}
					}
				}
				
				String sortOrder = oslcSortTerm.getSortOrder();
				String ascDesc = "desc";
				// Only "+" sorts ascending. Any other order sorts descending.
				if( sortOrder.equals("+")){
					ascDesc = "asc";
				}

				if (orderByOptions != null) {
					orderByOptions.put(mboAttrName, new String[] {ascDesc, nvlVal});
				} else {
					// Example: "+priority,-wonum" gives "priority asc,wonum desc" once the
					// trailing comma is removed.
					orderByClause += mboAttrName.toLowerCase() + " " + ascDesc
							+ ",";
				}
			}
			// A plain order by clause wins. The null-value map is used only when no plain clause
			// was built, and it needs the set to be an MboSet.
			if (orderByClause != null && orderByClause.trim().length() > 0) {
				orderByClause = orderByClause.substring(0, orderByClause.length() - 1);
				mboSet.setOrderBy(orderByClause);
			} else if (orderByOptions != null && orderByOptions.size() > 0) {
				// set the default orderby with null value processing!!
				((MboSet)mboSet).setOrderByNVL(orderByOptions);
			}
		}

		// handle search terms
		List<String> oslcSearchTerm = oslcQuery == null ? null : oslcQuery.getOslcSearchTerm();
		//	handle search attributes
		String[] searchAttrArray = null;
		if( null != searchAttrs && !searchAttrs.isEmpty())
		{
			// Names are split on commas without trimming.
			searchAttrArray = searchAttrs.split(",");
		}
		if(oslcSearchTerm != null){
			setSearchTerms( oslcSearchTerm.toArray(new String[oslcSearchTerm.size()]), mboSet, searchAttrArray );
		}
		
		// apply the time line and domain filters
		if (this.oslcRequest != null){
			OslcUtils.handleTimeLineQuery(mboSet, oslcRequest, null);
			
			OslcUtils.setDomainInternalWhere(mboSet, oslcRequest);
			OslcUtils.setDomainListWhere(mboSet, oslcRequest);
			OslcUtils.setTimeLineFunctionFilter(mboSet, oslcRequest);
		}
		else
		{
			OslcUtils.handleTimeLineQuery(mboSet, tlAttr, tlRange);
			
			OslcUtils.setDomainInternalWhere( mboSet, this.domainInternalWhere );

			OslcUtils.setDomainListWhere( mboSet, fd, fdorgid, fdsiteid);
		}

		// set the qbe for where clause terms
		List<IOslcTerm> oslcWhereClause = oslcQuery == null ?null : oslcQuery.getOslcWhere();
		if (oslcWhereClause != null) {
			for (IOslcTerm oslcTerm : oslcWhereClause) {
				String identifier = oslcTerm.getIdentifierWildcard();
				boolean isRange = false;

				// Determine if stripping quotes is required due to IN clause
				// processing
				MboValueInfo mboAttrInfo = OslcUtils.getMboMboValueInfoForAttribute(mboSet, identifier);
				boolean stripQuotes = isStripQuotes(mboAttrInfo);
				
				mboAttrInfo.getName();

				// Test range for given attribute, build qbe range
				if( qbeAttributes.contains( identifier.toLowerCase()) )
					isRange = true;
				else
					qbeAttributes.add( identifier.toLowerCase());

				String[] inValues = oslcTerm.getInValues();
				if( (null != inValues) && (inValues.length > 0) ) {
					setQbeForInClause((stripQuotes ? stripQuotes(inValues) : inValues), mboAttrInfo, identifier, mboSet );
				} 
				else {
					setAttributeQbe(identifier, mboAttrInfo, mboSet, (stripQuotes ? stripQuotes(oslcTerm.getValue()) : oslcTerm.getValue()),
							oslcTerm.getComparisonOperator(), isRange);
				}
			}
		}

		// now do the search attribute logic
		handleAttributeSearch( mboSet, oslcRequest);
		// in edit mode, reset the set so the qbe is applied
	    if (oslcRequest != null && oslcRequest.isEditMode()){
	    	mboSet.reset();
	    }
	}
	
	/**
	 * Lower-cased names of attributes already given a where qbe by this handler.
	 */
	private Set<String> qbeAttributes = new HashSet<String>();
	
	/**
	 * Apply the search attribute logic of the request to the given set.
	 * 
	 * @param mbos
	 *            - the set that is the current mbo set
	 * @param oslcRequest
	 *            - the request holding the search attributes
	 */
	 private void handleAttributeSearch( MboSetRemote mbos, OslcRequest oslcRequest ) throws RemoteException, MXException {
		SearchAttributeQueryHandler.applyAttributeSearch(oslcRequest, mbos);
	}

	/**
	 * Strip quotes from a string.
	 * 
	 * @param value
	 *            String which might be surrounded by quotes.
	 * 
	 * @return String with surrounding quotes removed.
	 */
	private String stripQuotes(String value) {
		if (value == null) {
			return null;
		}

		// Only a value quoted at both ends is stripped.
		if (value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		} else {
			return value;
		}
	}
	
	/**
	 * Strip quotes from an array of strings.
	 * 
	 * @param values
	 *            array of strings which might be surrounded by quotes.
	 * 
	 * @return String array with surrounding quotes removed.
	 */
	private String[] stripQuotes(String[] values) {
		if (values == null) {
			return null;
		}
		
		String[] strippedValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strippedValues[i] = stripQuotes(values[i]);
		}

		return strippedValues;
	}

	/**
	 * Determine if quotes should be stripped basedon attribute type for IN
	 * clause processing.
	 * 
	 * @param mboValInfo
	 *            MBO atribute info.
	 * 
	 * @return Boolean value;
	 */
	private boolean isStripQuotes(MboValueInfo mboValInfo) {
		if (mboValInfo == null) {
			return false;
		}

		int type = mboValInfo.getTypeAsInt();
		if (type == 0 && (type == 1 || type == 2 || type == 17 || type == 14)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Determine if the string represents a NULL value type.
	 * 
	 * @param value
	 *            String value.
	 * 
	 * @return Boolean.
	 */
	private boolean isRDFNULLValue(String value) {
		//For "NULL" type of value
		if (value.equals("*") || value.equals("\"*\"") || value.equals("~NULL~") || value.equals("\"~NULL~\"")) {
			return true;
		}

		return false;
	}

	/**
	 * Determine if the value starts or ends with a % wildcard.
	 * 
	 * @param value
	 *            String value, possibly quoted.
	 * @return true for a like type of value
	 */
	private boolean isLikeOperator(String value) {
		//For % type of value
		if (value.startsWith("%") ||
			value.startsWith("\"%") ||
			value.endsWith("%") ||
			value.endsWith("%\"")) {
			return true;
		}

		return false;
	}

	/**
	 * Process IN clause for a query term
	 * 
	 * @param inValues
	 *            String[] of IN clause values
	 * @param colInfo
	 *            attribute info
	 * @param qbeAttrName
	 *            String mbo attribute name
	 * @param mboSet
	 *            the set to set the qbe on
	 */
	private void setQbeForInClause(String[] inValues, MboValueInfo colInfo, String qbeAttrName, MboSetRemote mboSet) throws RemoteException, MXException {
		// For alpha-neumeric attribute in clause, need explicitly attach '=' character
		if (colInfo.getTypeAsInt() == 0
				|| colInfo.getTypeAsInt() == 1
				|| colInfo.getTypeAsInt() == 2
				|| colInfo.getTypeAsInt() == 14) {
			List<String> inValList = new ArrayList<String>(inValues.length);
			for(String inValue:inValues) {
				if("~NULL~".equals(inValue) || "\"~NULL~\"".equals(inValue)) {
					inValList.add("=~NULL~");
				} else if(!isLikeOperator(inValue)){
					inValList.add("=" + inValue);
				} else {
					inValList.add(inValue);
				}
			}
			// The list has the same length as inValues, so it is copied back into that array and
			// overwrites it.
			mboSet.setQbe(qbeAttrName,
					inValList.toArray(inValues));
		} 
		else {
			mboSet.setQbe(qbeAttrName, inValues);
		}
	}
	
	/**
	 * Convert a query value to its qbe form for the attribute type.
	 * 
	 * @param value
	 * @param mboValueInfo
	 * @param userInfo
	 * @return the formatted value, or ~NULL~ for a null value
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected String getColumnValue(String value, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException,
			RemoteException {

		// Return an adjusted null value if the value was null, blank, empty '""'
		// The field being searched should be able to find any similar nulls 
		// in the database.
		if (isNull(value) || isRDFNULLValue(value)) {
			return "~NULL~";
		}

		int maxType = mboValueInfo.getTypeAsInt();
		
		//For int type, convert it to exact value
		if( maxType == 7 ) {
			// A value that is not an integer throws NumberFormatException to the caller. Parsing
			// for types 6, 19 and the decimal types works the same way.
			int i = Integer.parseInt(value);
			return MXFormat.intToString(i, userInfo.getLocale());
		} else if( (maxType == 8) || (maxType == 9 ) ||
				(maxType == 11) || (maxType == 10) ) {
			
			// Decimal types are formatted with the attribute's scale in the user's locale.
			int places = mboValueInfo.getScale();
			double d = Double.parseDouble(value);
			return MXFormat.doubleToString(d, places, userInfo.getLocale());
		} else if( (maxType == 6) || (maxType == 19)) {
			long l = Long.parseLong(value);
			return MXFormat.longToString(l, userInfo.getLocale());
		} else if(maxType == 12) {
			return value;
		} else if(isColumnTypeDate(mboValueInfo)) {
			// Strip quotes on this value
			if(value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length()-1);
			}
				return getQbeValueForDate(value, mboValueInfo, userInfo);
			}
		
		//String type of value
		return value;
	}

	public boolean isNull(String value) {
		// test for incoming value being null, empty or blank
		if( value == null || value.trim().length() == 0 || value.equals("\"\"")) {
			return true;
		} else {
			return false;
		}
	}

	protected void setAttributeQbe(String attributeName, MboValueInfo mboValueInfo, MboSetRemote mboset, String value,
			String operator,boolean isRange) throws MXException, RemoteException
	{
		// A value in square brackets, quoted or not, is handled as a NOT IN list. It skips all
		// formatting below.
		if(null != value && (value.startsWith("\"[") || value.startsWith("[")) && 
				(value.endsWith("]\"") || value.endsWith("]")))
		{
			OslcUtils.setNotIn(mboset,value,attributeName);
			return;
		}
		
		value = getColumnValue(value, mboValueInfo, mboset.getUserInfo());

		if (value.equals("~NULL~")) {
				// '=' against a null marker selects non-null values,
				// other operators keep the plain null marker
				if (operator.equals("=")) {
					value = "!=" + value;
				}
		} else if( value.toLowerCase().equals("-personid-") || value.toLowerCase().equals("\"-personid-\"") ) {
			value = operator + mboset.getUserInfo().getPersonId();
		} else if( value.toLowerCase().equals("-userid-") || value.toLowerCase().equals("\"-userid-\"") ) {
			value = operator + mboset.getUserInfo().getUserName();
		} else {
			// Look for like operator values
			if (!(((mboValueInfo.getTypeAsInt() == 0) || 
					(mboValueInfo.getTypeAsInt() == 1) || 
					(mboValueInfo.getTypeAsInt() == 2) ||
					(mboValueInfo.getTypeAsInt() == 14)) && (operator.equals("=")) && (isLikeOperator(value)))) {
				value = operator + value;
			}
		}
		// repeated attribute: use an indexed qbe name to build a range
		if(isRange)
		{
			// rangeIndex is never reset, so repeated terms get names "1/attr", "2/attr" and so on
			// for the life of the handler.
			rangeIndex++;
			attributeName = rangeIndex + "/" + attributeName;
		}
		
		if(getLogger().isDebugEnabled())
		{
			getLogger().debug("Setting qbe for mbo attribute " + attributeName + " with qbe value=" + value);
		}
		mboset.setQbe(attributeName, value);
	}

	private String getQbeValueForDate(String dateValue, MboValueInfo mboValueInfo, UserInfo userInfo) throws MXException,
			RemoteException {
		// A blank value gives "". Types other than 3, 4 and 5 give null, but callers only pass
		// those types.
		if (dateValue == null || dateValue.trim().length() == 0){
			return "";
		}
		
		String value = null;
		
		Date dt = ConversionUtil.stringToDate(dateValue.trim());
		
		if (mboValueInfo.getTypeAsInt() == 3)  {
				value = MXFormat.dateToString(dt, userInfo.getLocale());
		} else  if (mboValueInfo.getTypeAsInt() == 4) {
			value = OslcUtils.dateTimeToString(dt, userInfo.getLocale(), userInfo.getTimeZone());
		} else if (mboValueInfo.getTypeAsInt() == 5) {
			value = OslcUtils.timeToString(dt, userInfo.getLocale());
		}

		return value;
	}
	
	private boolean isColumnTypeDate(MboValueInfo mboValueInfo) {
		if (mboValueInfo.getTypeAsInt() == 3 || 
				mboValueInfo.getTypeAsInt() == 4 || 
				mboValueInfo.getTypeAsInt() == 5) {
			return true;
		}
		
		return false;
	}

	private String loggerName = "maximo.oslc";

	private int rangeIndex = 0;
	
	private MXLogger getLogger() {
		return MXLoggerFactory.getLogger(loggerName);
	}
}
