/*
 * Runs a grouped SQL aggregation over the table behind an MBO set and returns one JSON object per
 * group. The group columns, filter, sort order and optional value ranges come from the request, or
 * from a named group-by template when one is found. toJSON parses the columns first, filling the
 * alias maps, the select-order list and the cache list. It then builds and runs the statement, and
 * for each row adds domain descriptions, a collection link, related records, cache data and a
 * template color. Rows whose range value falls in a requested range are merged into bucket objects
 * appended at the end.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.iface.mos.ConversionUtil;
import psdi.mbo.ALNDomainCache;
import psdi.mbo.ALNDomainInfo;
import psdi.mbo.DomainInfo;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NUMERICDomainInfo;
import psdi.mbo.NumericDomainCache;
import psdi.mbo.SYNONYMDomainInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.SynonymDomainCache;
import psdi.security.Profile;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * This class does the group by query/aggregation.  Once the query is executed, the result
 * is returned as a JSON array.
 */
public class AggregationHandler
{
	protected MboSetRemote mboSet = null;
	protected OslcRequest request = null;
	protected String osName = null;
	/**
	 * Select columns in the order they were appended to the select clause: a function alias, a
	 * plain attribute or a date histogram expression. Entry i is read from result column i+1, so
	 * the two must stay in step.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Maps a request token to its output name, e.g. count.assetnum to count_assetnum, and a
	 * histogram expression to method_attr. It is also used to check and rewrite having-clause
	 * references.
	 */
	private Map<String, String> funcAliasMapping = new HashMap<String, String>();
	/**
	 * Lower-case attribute name to the lower-case output key given by an attr--newname token.
	 */
	private Map<String,String> attrAliasMapping = new HashMap<String, String>();
	/**
	 * One entry per cache.<name>:<a>-<b> token; each is looked up again for every result row.
	 */
	private List<CachedProperty> cachedAttrsMapList = new ArrayList<CachedProperty>();
	
	/**
	 * Leaves osName null. The template lookups in toJSON and handleRelatedProperties call
	 * osName.toUpperCase(), so requests carrying a group-by template need the three-argument
	 * constructor.
	 */
	public AggregationHandler( MboSetRemote mboSet, OslcRequest request ) throws RemoteException, MXException 
	{
		this.mboSet = mboSet;
		this.request = request;

		checkReadAccess();
	}
	
	public AggregationHandler( MboSetRemote mboSet, OslcRequest request, String  osname ) throws RemoteException, MXException 
	{
		this.mboSet = mboSet;
		this.request = request;
		osName = osname;
		checkReadAccess();
		
	}

	/**
	 * Gets the request user's profile from the MIC service and requires the READ option on the
	 * set's application. It throws MXAccessException with READ and the application name as
	 * arguments. A set with no application skips the check.
	 */
	private void checkReadAccess() throws RemoteException, MXException
	{			
		Profile p = ((Profile)((AppService)MXServer.getMXServer().lookup( "MIC" )).getProfile(request.getUserInfo()));  
		if( mboSet.getApp()!=null )
		{
			boolean hasOption = p.hasAppOption(mboSet.getApp(), "READ" );  
			if( !hasOption )
			{
				Object []args = {"READ",mboSet.getApp()};
				throw new MXAccessException("access","method",args);
			}
		}			
	}
	
	/**
	 * Example: count with * gives "count", and sum with linecost gives "sum_linecost". The same
	 * alias is used in the select list and in order by, so both must come from here.
	 */
	private String getAlias(String funcName, String funcVal)
	{
		if(funcVal.equals("*"))
			return funcName;
		return funcName+"_"+funcVal;
	}
	
	/**
	 * Only the first two dot parts are used, e.g. "count.assetnum" becomes "count(assetnum)". A
	 * token that starts with a dot, or has none, is returned unchanged.
	 */
	private String getFunctionCol(String fCol)
	{
		//func.attr becomes func(attr)
		if(fCol.indexOf('.')>0)
		{
			String []fcols = fCol.split("\\.");
			return fcols[0]+"("+fcols[1]+")";
		}
		return fCol;
	}
	
	/**
	 * For each object[select] entry in the related-properties text, opens a new set on that
	 * object, restricts it to the current group, and serializes its first record under the object
	 * name. The template's related properties replace the request's when the template is found.
	 * When gbrels is given, only objects listed there are filtered, through their expression with
	 * :attr placeholders filled in. Without gbrels, each group value whose name is an attribute of
	 * that object becomes an exact-match QBE.
	 */
	private void handleRelatedProperties(JSONObject jo,  Map<String, Object> attrValueMap) throws RemoteException, MXException 
	{
		String relatedProps = request.getGroupByRelationProperties();
		String template = request.getGroupByTemplate();
		OslcGbTemplateInfo tempInfo = null;
		if(template != null)
			tempInfo = OslcGbTemplateCache.getInstance().getTemplateByOsAndTemplateName(
					osName.toUpperCase(), template.toUpperCase());
		
		if(template!=null&&tempInfo!=null)
			relatedProps = tempInfo.getRelProperties();			
		String gbRels =  request.getGroupByRelations();
		
		Map<String, String> gbRelsMap = parseGBRelations(gbRels);
		
		if(relatedProps!=null)
		{
			String []selectExps = relatedProps.split(";");
			for(String selectExp: selectExps)
			{
				
				// Example: "ASSET[assetnum,description]" gives objectRel ASSET and the select
				// expression assetnum,description.
				int sindx = selectExp.indexOf('[');
				int eindx = selectExp.indexOf(']');
				String exp = selectExp.substring(sindx+1, eindx);
				String objectRel = selectExp.substring(0, sindx);
				// This local set hides the mboSet field, so the aggregated set is never touched
				// here.
				MboSetRemote mboSet = MXServer.getMXServer().getMboSet(
						objectRel, request.getUserInfo());
				if(gbRelsMap != null) {
					String filterExp = gbRelsMap.get(objectRel);
					if(filterExp != null){
						Set<Entry<String, Object>> set = attrValueMap.entrySet();
						for(Entry<String, Object> entry: set){
							// Each :attr placeholder is replaced by the group value in the user's
							// QBE format. quoteReplacement keeps any $ or \ in the value literal
							// in the replacement.
							filterExp = filterExp.replaceAll(":"+entry.getKey(), 
									Matcher.quoteReplacement(getQbeValue(mboSet.getUserInfo(), entry.getValue())));
						}
						OslcChildQueryHandler mboQbeHadler = new OslcChildQueryHandler(
								(MboSet)mboSet, filterExp, false);
						mboQbeHadler.handleQueryClause();
					}
					
				}else {
					Set<Entry<String, Object>> set = attrValueMap.entrySet();
					for(Entry<String, Object> entry: set){
						MboValueInfo mboValueInfo = mboSet.getMboSetInfo().getMboValueInfo(entry.getKey());
						if(mboValueInfo == null) {
							continue;
						}
						// The "=" prefix asks for an exact match; a null group value becomes
						// "=~NULL~".
						mboSet.setQbe(entry.getKey(), "="+getQbeValue(mboSet.getUserInfo(), entry.getValue()));	
					}
				}

				MboRemote mbo = mboSet.moveFirst();
				if(mbo!=null)
				{
					OslcMboJsonSerializer mboSer = new OslcMboJsonSerializer(exp, request);
					JSONObject mboOjo = new JSONObject();
					jo.put(objectRel, mboOjo);
					mboSer.serializeMbo(mboOjo, mbo, null);
				}	
				// Closed for every object, whether or not a record was found.
				mboSet.close();
			}
		}
	}
	
	/**
	 * Example: "ASSET[status=':status'];LOCATIONS[type=':type']" maps ASSET and LOCATIONS to their
	 * filter texts, and a repeated object name keeps the last one. It returns null when gbrels is
	 * absent, which sends the caller down the exact-match path.
	 */
	private Map<String, String> parseGBRelations(String gbRels){
		if(gbRels != null) {
			Map<String, String> map = new HashMap<String, String>();
			String []relExps = gbRels.split(";");
			for(String relExp: relExps)
			{
				int sindx = relExp.indexOf('[');
				int eindx = relExp.indexOf(']');
				String filter = relExp.substring(sindx+1, eindx);
				String objectName = relExp.substring(0, sindx);
				map.put(objectName, filter);
			}
			return map;
		}
		return null;
	}
	
	/**
	 * Numbers, dates and booleans are formatted with the user's locale, and other types use
	 * toString. null becomes the "~NULL~" token used in QBE.
	 */
	private String getQbeValue(UserInfo userInfo, Object value) 
	{
		if(value == null)
			return "~NULL~";
		else if(value instanceof Integer) {
			return MXFormat.intToString(((Integer)value).intValue(), userInfo.getLocale());
		}else if(value instanceof Long) {
			return MXFormat.longToString(((Long)value).longValue(), userInfo.getLocale());
		}else if(value instanceof Date) {
			return MXFormat.dateToString(((Date)value), userInfo.getLocale());
		}else if(value instanceof Double) {
			return MXFormat.doubleToString(((Double)value).doubleValue(), userInfo.getLocale());
		}else if(value instanceof Boolean) {
			return MXFormat.booleanToString(((Boolean)value).booleanValue(), userInfo.getLocale());
		}
			
		return value.toString();
	}
	/**
	 * Applies the template's saved query to mboSet. This must run before the where clause is read,
	 * so that the saved query's restriction reaches the group-by statement. Blank names are
	 * skipped.
	 */
	private void handleTemplateSavedQuery(OslcGbTemplateInfo tempInfo) throws MXException, RemoteException{
		String savedQuery = null;
		if(tempInfo!=null){		
			savedQuery = tempInfo.getSavedQueryName();		
		}
		if(savedQuery!=null&&savedQuery.trim().length()>0){
			SavedQueryHandler sqH = new SavedQueryHandler(osName);
			sqH.query(savedQuery, request, mboSet);
		}
	}
	
	public OslcResourceResponse getResponse() throws RemoteException, MXException {
		return new OslcResourceResponse(toJSON());
		
	}
	
	/**
	 * cachedRes has the form name:attr1-attr2, and the key joins the record's values with ":". For
	 * example, ASSETNUM "A1" and a null SITEID give "A1:~NULL~". Only APIDataCache instances
	 * receive the request; other caches are ignored.
	 */
	public void handleCachedResources( JSONObject mboOjo, MboRemote mbo, String cachedRes ) throws RemoteException, MXException
	{
		String[] cachedResTokens = cachedRes.split( ":" );
		String cacheName = cachedResTokens[0];
		MaximoCache maxCache = (MaximoCache) MXServer.getMXServer().getFromMaximoCache( cacheName );
		
		//Now prepare the search key for the cache
		StringBuilder strb = new StringBuilder();
		String[] attrTokens = cachedResTokens[1].split( "-" );
		for( int i = 0; i < attrTokens.length; i++ )
		{
			String token;
			if( mbo.isNull( attrTokens[i] ) )
			{
				token = "~NULL~";
			}
			else
			{
				token = mbo.getString( attrTokens[i] );
			}
			strb.append( token + ":" );
		}
		String key = strb.toString();
		//Remove the last ":"
		key = key.substring( 0, key.length()-1 );
		
		if( maxCache instanceof APIDataCache )
		{
			( ( APIDataCache ) maxCache ).processAPIRequest( key, mbo.getUserInfo(), mboOjo );
		}
	}
	
	/**
	 * A null attribute skips every check. A function name must be a letter followed by letters,
	 * digits or underscores. "*" is accepted only with COUNT, in any case. Any other attribute
	 * must be known to the set. These rules limit the request tokens that are later concatenated
	 * into the SQL text to identifiers of the set.
	 */
	private void validateFuncAttr(String funcName, String fAttr, MboSetInfo mboSetInfo) 
			throws MXException, RemoteException{
		if(fAttr!=null)
		{
			if(funcName!=null && !funcName.matches("[A-Za-z][A-Za-z0-9_]*"))
			{
				String []params = {funcName, fAttr};
				throw new MXApplicationException("oslc", "invalidgbcols", params);
			}
			if((fAttr.equals("*")))
			{
				if(!funcName.equalsIgnoreCase("COUNT"))
				{
					String []params = {funcName, fAttr};
					throw new MXApplicationException("oslc", "invalidgbcols", params);					
				}
			}
			else
			{
				MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(fAttr);
				if(mboValueInfo == null) {
					String []params = {funcName, fAttr};
					throw new MXApplicationException("oslc", "invalidgbcols", params);					
				}
				
			}			
		}
		
	}

	/**
	 * Builds "select <cols> from <table> [where ...] group by <cols> [having ...] [order by ...]"
	 * and reads each row into a JSON object. When a range is given, matching rows are merged into
	 * bucket objects added after the group rows.
	 */
	public JSONArray toJSON() throws RemoteException, MXException
	{
		JSONArray ja= new JSONArray();
		String template = request.getGroupByTemplate();
		OslcGbTemplateInfo tempInfo = null;
		String entityName = null;
		if(template != null)
		{
			tempInfo = OslcGbTemplateCache.getInstance().getTemplateByOsAndTemplateName(
					osName.toUpperCase(), template.toUpperCase());
		}
		//handle saved query
		handleTemplateSavedQuery(tempInfo);
			
		// The set's complete where clause is run through SqlFormat for this user, and the result
		// is placed after "where" as is.
		String where = mboSet.getCompleteWhere();
		if(where != null && !where.isEmpty()) {
			SqlFormat sqf = new SqlFormat( mboSet.getUserInfo(), where );
			where = sqf.format();
		}
		String gbAttrs = request.getGroupByAttributes();
		String gbRange = request.getGroupByRange();
		List<String> ranges = new ArrayList<String>();
		// Example: "linecost={[0..100],(100..500]}" returns linecost and fills ranges with the two
		// range texts.
		String rangeAttr = rangeHandler(gbRange, ranges);
		
		StringBuffer strbA = new StringBuffer();
		StringBuffer strbGBA = new StringBuffer();
		Set<String> gbCols = new LinkedHashSet<String>(); 
		//template overrides all other
		if(template != null && tempInfo != null) {
			 // Template group columns replace the request's gbcols.
			 gbAttrs = tempInfo.getCfgGroupByNames();
			 	
		}

		// Needs a comma after the first character, so at least two tokens, e.g. "status,count.*".
		// A single column goes to the else branch and throws invalidgbcols.
		if(gbAttrs!=null&&!gbAttrs.equals("")&&gbAttrs.indexOf(',')>0)
		{
			if(gbAttrs.indexOf(',')>0)
			{
				String []attrs = gbAttrs.split(",");
				
				for(String attr: attrs)
				{
					// Dotted tokens are cache lookups or functions, and go only into the select
					// list, never into group by.
					if(attr.indexOf('.')>0)
					{
						if(attr.startsWith("cache."))
						{
							//cache.<cachename>:<attr>-<attr>
							String cachedAttr = attr.substring( "cache.".length() );
							// Example: "cache.c1:siteid-location" gives cache c1 with keys siteid
							// and location. It adds no SQL column.
							String[] cachedTokens = cachedAttr.split( ":" );
							String cacheName = cachedTokens[0];
							String cacheKey = cachedTokens[1];						
							CachedProperty cp = new CachedProperty();
							cp.cacheName = cacheName;
							cp.keys= cacheKey.split("-");
							cachedAttrsMapList.add(cp);
							
						}else {
							//ex: count.assetnum
							String []tokens = attr.split( "\\." );
							String func = tokens[0];
							String fattr = tokens[1];
							if(!func.matches("[A-Za-z][A-Za-z0-9_]*"))
							{
								String []params = {func, fattr};
								throw new MXApplicationException("oslc", "invalidgbcols", params);
							}
							validateFuncAttr(func, fattr, mboSet.getMboSetInfo());
	
							// Example: count.assetnum adds "count(assetnum) as count_assetnum," to
							// the select list and count_assetnum to list, matching its column
							// position.
							String alias = getAlias(func, fattr);					
							list.add(alias);
							strbA.append(func+"("+fattr+")"+" as "+alias+",");
							funcAliasMapping.put(attr,alias);
						}
							
					}
					else {
						String alias = null;
						// rename property
						if(attr.indexOf("--")>0) {
							// Example: "status--state" groups on status and writes the value under
							// key state. The attribute is lower-cased first.
							String []attrAlias = attr.split("--");
							attr = attrAlias[0].toLowerCase();
							validateFuncAttr(null, attr, mboSet.getMboSetInfo());
							attrAliasMapping.put(attrAlias[0].toLowerCase(), attrAlias[1].toLowerCase());
						}//date histogram method$attr
						else if(attr.indexOf('$')>0) {
							// Example: year$reportdate is replaced by the database-specific
							// expression from SqlFormat, used as both select and group column, and
							// output under key year_reportdate.
							String []tokens = attr.split( "\\$" );
							String func = tokens[0];
							String fattr = tokens[1];
							validateFuncAttr(func, fattr, mboSet.getMboSetInfo());
							attr = SqlFormat.getDateHistogramFunction(func, fattr);
							alias = func+"_"+fattr;
							funcAliasMapping.put(attr,alias);							
						}
						else {
							//otherwise do normal processing
							validateFuncAttr(null, attr, mboSet.getMboSetInfo());
						}
							
						// Plain columns go into both the select and group by lists. gbCols keeps
						// them without repeats, for the having check and the group value map.
						strbA.append(attr+",");
						strbGBA.append(attr+",");
						list.add(attr);
						gbCols.add(attr);
					}
					
				}//main for loop-gbcols
			}//check if gbcols have comma-end
					
			// Drops the trailing comma.
			gbAttrs = strbGBA.toString();
			gbAttrs = gbAttrs.substring(0,gbAttrs.length()-1);
			
			// A template's having clause replaces the request's and is used as written, without
			// the parsing and binding below.
			String gbFliter =  request.getGBFilter();
			if(template != null && tempInfo != null) {
				gbFliter = tempInfo.getHavingClause();
					
			}
			String gbHavingClause = "";
			List<Object> havingValues = new ArrayList<Object>();
			if(gbFliter != null) {
				if(template == null || tempInfo == null) {
					//the request's filter: <group by column or func.attr> <op> <number or quoted text>, joined by and/or; the values are bound
					Matcher m = Pattern.compile("\\s*(\\S+?)\\s*(<=|>=|<>|!=|=|<|>)\\s*('[^']*'|\"[^\"]*\"|[-+]?\\d+(?:\\.\\d+)?)\\s*(and\\s|or\\s|$)",
							Pattern.CASE_INSENSITIVE).matcher(gbFliter);
					// Each match must start exactly where the last one ended and must name a group
					// column or a func.attr token. Any text left over is rejected with
					// invalidgbcols. Example: "count.assetnum>=5 and status='OPEN'" gives
					// "count.assetnum>=? and status=? " with values 5 and OPEN.
					StringBuilder having = new StringBuilder();
					int at = 0;
					while(at < gbFliter.length() && m.find(at) && m.start() == at && (gbCols.contains(m.group(1)) || funcAliasMapping.containsKey(m.group(1)))) {
						having.append(m.group(1)+m.group(2)+"? "+m.group(4));
						String value = m.group(3);
						// Quotes are stripped from text values, and numbers are bound as
						// BigDecimal.
						havingValues.add(value.startsWith("'") || value.startsWith("\"") ? value.substring(1, value.length()-1) : new BigDecimal(value));
						at = m.end();
					}
					if(at < gbFliter.length()) {
						String []params = {gbFliter};
						throw new MXApplicationException("oslc", "invalidgbcols", params);
					}
					gbFliter = having.toString();
				}
				//turn func.attr references into func(attr)
				Set<Entry<String, String>> set = funcAliasMapping.entrySet();
				// The loop rewrites func.attr to func(attr), e.g. count.assetnum>=? becomes
				// count(assetnum)>=?. The aggregate expression is used here, not its alias.
				for(Entry<String, String> entry: set) {
					gbFliter = gbFliter.replace(entry.getKey(), getFunctionCol(entry.getKey()));
				}
				gbHavingClause = " having "+gbFliter;
			}
			
			//handle sort by
			String gbSortOrder = request.getGroupBySortOrder();
			// Template sort names replace the request's gbsortby.
			if(template != null && tempInfo != null) {
				 gbSortOrder = tempInfo.getCfgSortByNames();
					
			}
			String obClause = "";
			if(gbSortOrder != null) {
				String []sortOrder = null;
				// Each token needs a leading "-" (desc) or "+" (asc); tokens without one add
				// nothing. Example: "-count.*,+status" gives " order by count desc,status asc".
				if(gbSortOrder.indexOf(',')>0)
					sortOrder = gbSortOrder.split(",");
				else
					sortOrder = new String[] {gbSortOrder};
				StringBuffer strbO = new StringBuffer(" order by ");
				for(String so: sortOrder) {
					if(so.startsWith("-")) {
						//a function (func.attr) sorts by its alias
						String soAttr = so.substring(1);
						// Functions sort by their select alias, so the alias built here must match
						// getAlias in the column loop.
						if(soAttr.indexOf('.')>0) {
							String []tokens = soAttr.split( "\\." );
							validateFuncAttr(tokens[0], tokens[1], mboSet.getMboSetInfo());
							strbO.append(getAlias(tokens[0],tokens[1])+" desc,");
						}else {
							// Date histograms repeat the full expression, because the group column
							// is that expression.
							if(soAttr.indexOf('$')>0) {
								String []tokens = soAttr.split( "\\$" );
								String func = tokens[0];
								String fattr = tokens[1];
								validateFuncAttr(func, fattr, mboSet.getMboSetInfo());
								soAttr = SqlFormat.getDateHistogramFunction(func, fattr);
							}
							else {
								validateFuncAttr(null, soAttr, mboSet.getMboSetInfo());
							}												
							strbO.append(soAttr+" desc,");
						}
												
					}
					else if(so.startsWith("+")) {
						//function or normal attr
						String soAttr = so.substring(1);
						// Same rules as the descending branch, with asc.
						if(soAttr.indexOf('.')>0) {
							String []tokens = soAttr.split( "\\." );
							validateFuncAttr(tokens[0], tokens[1], mboSet.getMboSetInfo());
							strbO.append(getAlias(tokens[0],tokens[1])+" asc,");
						}else {
							//date histogram
							if(soAttr.indexOf('$')>0) {
								String []tokens = soAttr.split( "\\$" );
								String func = tokens[0];
								String fattr = tokens[1];
								validateFuncAttr(func, fattr, mboSet.getMboSetInfo());
								soAttr = SqlFormat.getDateHistogramFunction(func, fattr);
							}
							else {
								validateFuncAttr(null, soAttr, mboSet.getMboSetInfo());
							}								
							strbO.append(soAttr+" asc,");
						}
					}

				}
				// Drops the trailing comma.
				obClause = strbO.toString();
				obClause = obClause.substring(0,obClause.length()-1);
			}
			
			String gbClause = strbA.toString();
			gbClause = gbClause.substring(0,gbClause.length()-1);
			// The lower-cased entity name is used as the table in FROM.
			entityName = mboSet.getMboSetInfo().getEntityName().toLowerCase();
			PreparedStatement stmt = null;
			try
			{
				// The connection is taken by the user's connection key and given back in the
				// finally block with the same key.
				Connection conn = MXServer.getMXServer().getDBManager().getConnection( mboSet.getUserInfo().getConnectionKey());
				// Example: "select status,count(*) as count from workorder where ... group by
				// status having count(*)>? order by count desc".
				String gbstmt = "select "+gbClause+" from "+entityName+
						(where == null || where.trim().length() == 0 ? "" : " where " + where)
						+" group by "+ gbAttrs+gbHavingClause+obClause;
				OslcUtils.getLogger().info(gbstmt);
				stmt = conn.prepareStatement(gbstmt);
				// Having values are bound as parameters 1..n in the order they were matched.
				for(int i=0;i<havingValues.size();i++)
					stmt.setObject(i+1, havingValues.get(i));
				ResultSet rs = stmt.executeQuery();
				Map<String, Object> attrValueMap = new HashMap<String, Object>();
				JSONObject rangedObj = new JSONObject();
				while(rs.next()) 
				{	
					
					// Range handling reads the column named by the range attribute and a column
					// named "count", so the request must select count.* and group by that
					// attribute. A row merged into a bucket is not emitted on its own.
					if(rangeAttr != null) {
						if(rangeProcessor(ranges, rangedObj, rs, rangeAttr, "count")){
							continue;
						}
					}
					JSONObject jo = new JSONObject();
					ja.add(jo);

					for(int i=0;i<list.size();i++)
					{
						// Column i+1 matches list entry i. Dates are turned into text with
						// ConversionUtil before being stored.
						Object val = rs.getObject(i+1);
						if(val instanceof Date)
						{
							val = ConversionUtil.dateToString((Date)val);
						}
						
						String gbAttr = list.get(i);
						MboValueInfo mboValueInfo = mboSet.getMboSetInfo().getMboValueInfo(gbAttr);

						//only support attributes
						if(gbAttr.indexOf('.')<=0&&val!=null&&mboValueInfo!=null)
						{
							
							// Descriptions are added only for plain attributes with a non-null
							// value and known attribute info. The lookups pass null org and site.
							String domainId = mboValueInfo.getDomainId();
							DomainInfo domainInfo = mboValueInfo.getDomainInfo();	
							//check domain Info status
							if(domainInfo!=null)
							{
								OslcUtils.getOrgSiteLevel(mboSet.getName());
								String orgid = null;
								String siteid =null;
								// Adds "<attr>_description", e.g. status_description, taken from
								// the cache that matches the domain type.
								if(domainInfo instanceof SYNONYMDomainInfo)
								{
									String desc = SynonymDomainCache.getInstance().getDescForValue(
											domainId,orgid,siteid,val.toString(),request.getUserInfo());
									jo.put(gbAttr.toLowerCase()+"_description", desc);
								}else if(domainInfo instanceof NUMERICDomainInfo){
									// The numeric domain lookup takes a Double, so any Number is
									// converted first.
									if(val instanceof Number)
										val = ((Number)val).doubleValue();
									String desc = NumericDomainCache.getInstance().getDescForValue(
											domainId,orgid,siteid,(Double)val,request.getUserInfo());
									jo.put(gbAttr.toLowerCase()+"_description", desc);									
								}else if(domainInfo instanceof ALNDomainInfo){
									String desc = ALNDomainCache.getInstance().getDescForValue(
											domainId,orgid,siteid,val.toString(),request.getUserInfo());
									jo.put(gbAttr.toLowerCase()+"_description", desc);									
								}								
							}
						}
						
						// The output key is the function or histogram alias, else the rename, else
						// the lower-cased attribute.
						String alias = funcAliasMapping.get(gbAttr);
						if(alias == null) {
							alias = attrAliasMapping.get(gbAttr);
						}
						jo.put(alias!=null?alias:gbAttr.toLowerCase(), val);
						//keep group by column values for related properties and collection refs
						if(gbCols.contains(gbAttr)) {
							// The map is not cleared between rows. Each row overwrites the same
							// group keys, so after the loop it holds the last row's values, which
							// the range buckets' links use.
							attrValueMap.put(gbAttr.toLowerCase(), val);
						}							
					}//for attributes
					

					
					//set collection ref
					setCollectionRef(jo, attrValueMap);
					
					//Handle group by attributes related structures
					handleRelatedProperties(jo, attrValueMap);
					
					// Cache data is written before the template conditions run, so a condition can
					// test keys added by a cache.
					handleCachedProperties(jo);
					//apply template conditions
					handleCondition(tempInfo, jo);
                }//end of resultset
				
				//add the ranged buckets
				Set<String> keySet = rangedObj.keySet();
				// Buckets are added only after every row has been read, because later rows can
				// still add to their counts.
				for(String key: keySet) {
					JSONObject obj = (JSONObject) rangedObj.get(key);
					setRangeCollectionRef(obj, key, rangeAttr, attrValueMap);
					ja.add(obj);
				}
				
			}catch(SQLException e)
			{
				// SQL failures are rethrown as system/sql; the finally block still closes the
				// statement and frees the connection.
				throw new MXApplicationException( "system", "sql", e);
			}
			finally
			{
				try
				{
					if(stmt != null)
						stmt.close();
				}
				catch(SQLException e)
				{
				}
				MXServer.getMXServer().getDBManager().freeConnection(mboSet.getUserInfo().getConnectionKey());
			}

		}else
		{
			throw new MXApplicationException("oslc","invalidgbcols");
		}
		
		return ja;
	}
	
	@SuppressWarnings("unused")
	private String getDateHistogramFunction(String funcName, String attr) throws RemoteException, MXException{
		
		int dbPlatform = MXServer.getMXServer().getDBPlatform();
		if(dbPlatform == 1)
		{
			//extract(hour from ACTFINISH);
			return "EXTRACT("+funcName+" from "+attr.toLowerCase()+")";
		}else if(dbPlatform == 3)
		{
			return funcName.toLowerCase()+"("+attr.toLowerCase()+")";
		}else if(dbPlatform == 2)
		{
			return "DATEPART("+funcName.toLowerCase()+" , "+attr.toLowerCase()+")";
		}
		
		throw new MXApplicationException("system", "invaliddb");		
	}
	
	/**
	 * For each cache token, builds the search key from this row's JSON values, joined with ":".
	 * Keys name output keys (aliases or lower-case attributes), not table columns. Only
	 * APIDataCache caches write into the row.
	 */
	private void handleCachedProperties( JSONObject jo ) throws RemoteException, MXException
	{
		for( CachedProperty entry : cachedAttrsMapList )
		{
			String cacheName = entry.cacheName;
			
			String[] attrTokens = entry.keys;
			
			MaximoCache maxCache = (MaximoCache) MXServer.getMXServer().getFromMaximoCache( cacheName );
			
			//Now prepare the search key for the cache
			StringBuilder strb = new StringBuilder();
			
			for( int i = 0; i < attrTokens.length; i++ )
			{
				String token = null;
				// _value_ is taken literally
				if(attrTokens[i].startsWith("_")&&attrTokens[i].endsWith("_"))
				{
					//remove start and end
					token = attrTokens[i].substring(1, attrTokens[i].length()-1);
					// Example: keys siteid and _x_ with siteid "S1" give the key "S1:x".
					strb.append( token + ":" );
				}else {
					Object val = jo.get(attrTokens[i]);
					if( val != null )
					{
						// String concatenation uses the value's toString, so a Double prints as
						// e.g. "5.0". A missing or null key becomes "~NULL~".
						token = ""+jo.get(attrTokens[i]);
					}
					else
					{
						token = "~NULL~";
					}
					strb.append( token + ":" );
				}
				
			}
			String key = strb.toString();
			//Remove the last ":"
			key = key.substring( 0, key.length()-1 );
			
			if( maxCache instanceof APIDataCache )
			{
				( ( APIDataCache ) maxCache ).processAPIRequest( key, request.getUserInfo(), jo);
			}			
		}
	}
	
	/**
	 * Builds a link to the full collection narrowed to this group. It contains the group
	 * equalities, plus " and " and the request's own oslc.where when present.
	 */
	private void setCollectionRef(JSONObject jo, Map<String, Object> attrValueMap) throws MXException{
		String oslcWhere = request.getQueryParam("oslc.where");
		// Example: status "OPEN" and siteid null give status="OPEN" and siteid!="*".
		String gbWhere = createGBWhere(attrValueMap);
		if(oslcWhere == null) {
			oslcWhere = gbWhere;
		}else{
			oslcWhere = gbWhere+" and "+oslcWhere;
		}
		
		Map<String,String[]> queryParams = request.getQueryParams();
		StringBuilder strb = new StringBuilder();
		if(queryParams != null && !queryParams.isEmpty())
		{
			Set<Entry<String, String[]>> entries = queryParams.entrySet();
			for (Entry<String, String[]> entry : entries) 
			{
				String qp = entry.getKey();
				// Group-by parameters and oslc.where are left out, so the link returns plain
				// records; other parameters keep only their first value.
				if(qp.equals("gbcols")||qp.equals("gbsortby")
						||qp.equals("gbrels")||qp.equals("gbrelprops")||qp.equals("oslc.where")||
						qp.equals("gbfilter") || qp.equals("gbtemplate") || qp.equals("gbrange"))
					continue;
				else
				{
	                String[] qps = entry.getValue();
	        		if(qps!=null&&qps.length>0)
	        		{
						try
						{
							// UTF-8 is a charset every Java platform must support, so the catch
							// blocks here do not run in practice.
							strb.append("&"+qp+"=").append(URLEncoder.encode(qps[0], "utf-8"));
						}
						catch( UnsupportedEncodingException e )
						{
							e.printStackTrace();
						}
	        		}					
				}
			}
		}
		
		String uri = null;
		try
		{
			uri = request.getAbsoluteURI()+"?"+strb.toString()+"&oslc.where="+URLEncoder.encode(oslcWhere, "utf-8"); 
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		jo.put("collectionref", uri);
	}
	
	/**
	 * Same link as setCollectionRef, but narrowed to one range bucket instead of one group.
	 */
	private void setRangeCollectionRef(JSONObject jo, String range, String rangeAttr, 
			Map<String, Object> attrValueMap) throws MXException{
		String oslcWhere = request.getQueryParam("oslc.where");
		String gbWhere = createGBRangeWhere(range, rangeAttr, attrValueMap);
		if(oslcWhere == null) {
			oslcWhere = gbWhere;
		}else{
			oslcWhere = gbWhere+" and "+oslcWhere;
		}
		
		Map<String,String[]> queryParams = request.getQueryParams();
		StringBuilder strb = new StringBuilder();
		if(queryParams != null && !queryParams.isEmpty())
		{
			Set<Entry<String, String[]>> entries = queryParams.entrySet();
			for (Entry<String, String[]> entry : entries) 
			{
				String qp = entry.getKey();
				if(qp.equals("gbcols")||qp.equals("gbsortby")
						||qp.equals("gbrels")||qp.equals("gbrelprops")||qp.equals("oslc.where")||
						qp.equals("gbfilter") || qp.equals("gbtemplate") || qp.equals("gbrange"))
					continue;
				else
				{
	                String[] qps = entry.getValue();
	        		if(qps!=null&&qps.length>0)
	        		{
						try
						{
							strb.append("&"+qp+"=").append(URLEncoder.encode(qps[0], "utf-8"));
						}
						catch( UnsupportedEncodingException e )
						{
							e.printStackTrace();
						}
	        		}					
				}
			}
		}
		
		String uri = null;
		try
		{
			uri = request.getAbsoluteURI()+"?"+strb.toString()+"&oslc.where="+URLEncoder.encode(oslcWhere, "utf-8"); 
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		jo.put("collectionref", uri);
	}
	
	/**
	 * Values are written through whereValue; a null group value is written as attr!="*".
	 */
	private String createGBWhere(Map<String, Object> attrValueMap) {
		Set<Entry<String, Object>> set = attrValueMap.entrySet();
		StringBuilder sb = new StringBuilder();
		for(Entry<String, Object> entry: set) {
			String attrName = entry.getKey();
			// The trailing " and " is removed after the loop.
			if(entry.getValue() == null) {
				sb.append(attrName.toLowerCase()+"!=\"*\" and ");
			}else {
				sb.append(attrName.toLowerCase()+"="+whereValue(entry.getValue())+" and ");
			}
		}
		String gbWhere = sb.toString();
		return gbWhere.substring(0, gbWhere.length()-" and ".length());
	}
	
	/**
	 * Writes group equalities except for the range attribute itself, then a clause for the bucket.
	 * Square brackets are inclusive and round ones exclusive. Examples: "[0..100]" gives
	 * linecost>=0 and linecost<=100, "(100..500]" gives linecost>100 and linecost<=500, and
	 * "[A:B]" gives unit in ["A","B"].
	 */
	private String createGBRangeWhere(String range, String rangeAttr, Map<String, Object> attrValueMap) {
		Set<Entry<String, Object>> set = attrValueMap.entrySet();
		StringBuilder sb = new StringBuilder();
		for(Entry<String, Object> entry: set) {
			String attrName = entry.getKey();
			
			//ignore range attr for where clause
			if(rangeAttr.equalsIgnoreCase(attrName))
				continue;
			if(entry.getValue() == null) {
				sb.append(attrName.toLowerCase()+"!=\"*\" and ");
			}else {
				sb.append(attrName.toLowerCase()+"="+whereValue(entry.getValue())+" and ");
			}
		}
		// ".." is checked before ":", so a range containing both is handled as numeric.
		if(range.contains("..")) {
			int bsindx = range.indexOf('[');
			int beindx = range.indexOf(']');
			
			int psindx = range.indexOf('(');
			int peindx = range.indexOf(')');
			
			boolean leftIncluded = true, rightIncluded = true;
			int sindx = 0;
			int eindx = range.length()-1;
			
			if(bsindx>-1) {
				sindx = bsindx;
				leftIncluded = true;
			}else if(psindx>-1) {
				sindx = psindx;
				leftIncluded = false;
			}
			if(beindx>-1) {
				eindx = beindx;
				rightIncluded = true;
			}else if(peindx>-1) {
				eindx = peindx;
				rightIncluded = false;
			}
			
			// Only a text with exactly one ".." adds a bound.
			String []rangeStrs = range.substring(sindx+1, eindx).split("\\.\\.");
			if(rangeStrs.length == 2) {
				sb.append(rangeAttr.toLowerCase()+">");
				if(leftIncluded)
					sb.append("=");
				sb.append(rangeStrs[0]+" and "+rangeAttr.toLowerCase()+"<");
				if(rightIncluded)
					sb.append("=");
				sb.append(rangeStrs[1]+" and ");
			}
			
			
		}else if(range.contains(":")) {
			int sindx = range.indexOf('[');
			int eindx = range.indexOf(']');
			
			
			String [] rangeStrs = range.substring(sindx+1, eindx).split(":");
			StringBuilder subSb = new StringBuilder();
			subSb.append(rangeAttr.toLowerCase()+" in [");
			for(String str: rangeStrs ) {
				subSb.append("\""+str+"\",");
			}
			
			//trim last ,
			sb.append(subSb.substring(0, subSb.length()-1)).append("] and ");
		}
		
		String gbWhere = sb.toString();
		return gbWhere.substring(0, gbWhere.length()-" and ".length());
	}
	
	/**
	 * Numbers are written bare and dates as quoted ConversionUtil text. Anything else is quoted
	 * through toString, e.g. 5 gives 5 and OPEN gives "OPEN".
	 */
	private String whereValue(Object value){
		if(value instanceof Number) {
			return value.toString();
		}else if(value instanceof Date) {
			return "\""+ConversionUtil.dateToString((Date)value)+"\"";
		}else {
			return "\""+value.toString()+"\"";
		}
	}
	/**
	 * All comma-separated conditions must hold. Operators are tested in the order >=, <=, =, <, >,
	 * so "priority>=5" is not split at its "=". The left side is lower-cased to match JSON keys,
	 * and a missing or null key fails. Example: "status=red,priority>=5" holds for status red and
	 * priority 7, but not for priority 3.
	 */
	private Boolean gbConditionEvaluator(JSONObject jo,String conditions){
		//status=red,priority>=5
		String []conds = conditions.split(",");
		for(String cond: conds) {
			if(cond.contains(">=")) {
				String []vals = cond.split(">=");
				vals[0] = vals[0].toLowerCase();
				if(!jo.containsKey(vals[0]))
					return false;
				if(jo.get(vals[0]) == null)
					return false;
				String str = jo.get(vals[0]).toString();
				if(str == null) {
					return false;
				}
				// Relational tests parse both sides with Integer.valueOf, so both must be integer
				// text.
				Integer value =Integer.valueOf(str),valueCond = Integer.valueOf(vals[1]);
				if (value < valueCond) 
				{
					return false;
				}
				
			}//contains <=
			else if(cond.contains("<=")) {
				String []vals = cond.split("<=");
				vals[0] = vals[0].toLowerCase();
				if(!jo.containsKey(vals[0]))
					return false;
				if(jo.get(vals[0]) == null)
					return false;
				String str = jo.get(vals[0]).toString();
				if(str == null) {
					return false;
				}
				Integer value =Integer.valueOf(str),valueCond = Integer.valueOf(vals[1]);
				if (value > valueCond) 
				{
					return false;
				}
			}//contains =
			else if(cond.contains("=")) {
				String []vals = cond.split("=");
				vals[0] = vals[0].toLowerCase();
				if(!jo.containsKey(vals[0]))
					return false;
				if(jo.get(vals[0]) == null)
					return false;
				String str = jo.get(vals[0]).toString();
				// Equality compares the value's text exactly, case included.
				if(str == null || !str.equals(vals[1])) {
					return false;
				}
			}//contains <
			else if(cond.contains("<")) {
				String []vals = cond.split("<");
				vals[0] = vals[0].toLowerCase();
				if(!jo.containsKey(vals[0]))
					return false;
				if(jo.get(vals[0]) == null)
					return false;
				String str = jo.get(vals[0]).toString();
				if(str == null) {
					return false;
				}
				Integer value =Integer.valueOf(str),valueCond = Integer.valueOf(vals[1]);
				if (value >= valueCond) 
				{
					return false;
				}
			}//contains >
			else if(cond.contains(">")) {
				String []vals = cond.split(">");
				vals[0] = vals[0].toLowerCase();
				if(!jo.containsKey(vals[0]))
					return false;
				if(jo.get(vals[0]) == null)
					return false;
				String str = jo.get(vals[0]).toString();
				if(str == null) {
					return false;
				}
				Integer value =Integer.valueOf(str),valueCond = Integer.valueOf(vals[1]);
				if (value <= valueCond) 
				{
					return false;
				}
			}
			
		}
		
		return true;
	}
	
	/**
	 * Does nothing without a template condition map. The first condition that holds, in the map's
	 * iteration order, sets "color" and stops; if none holds, color is "unknown".
	 */
	private void handleCondition(OslcGbTemplateInfo tempInfo, JSONObject jo){
		
		if(tempInfo != null && tempInfo.getCondMap() != null) {
			Map<String,OslcGbTemplateCondInfo> condMap =
					tempInfo.getCondMap();		
			Set<Entry<String, OslcGbTemplateCondInfo>> condEntrySet = 
					condMap.entrySet();
						
			for(Entry<String, OslcGbTemplateCondInfo> tempCondInfo: condEntrySet) {
				if(tempCondInfo.getValue().getCondition() != null) {
					//check jo value contains cond and set color
					String conditions = tempCondInfo.getValue().getCondition();
					if(gbConditionEvaluator(jo, conditions)) {
						//attach corresponding color
						jo.put("color", tempCondInfo.getValue().getColor());
						return;
					}
				}
		
			}
			jo.put("color", "unknown");
		}
		
	}
	
	/**
	 * Example: "unit={[ASB:CS:KU]}" returns unit with one range. Text with no "=" is returned
	 * whole as the attribute, with no ranges.
	 */
	private String rangeHandler(String gbRanges, List<String> rangeList) {
		if(gbRanges != null && !gbRanges.isEmpty()) {
			String []strs = gbRanges.split("=");
			if(strs.length>1){
				int sindx = strs[1].indexOf('{');
				int eindx = strs[1].indexOf('}');
				String []ranges = strs[1].substring(sindx+1, eindx).split(",");
				
				for(String range: ranges) {
					rangeList.add(range);
				}
			}
			
			return strs[0];
		}
		return null;
	}
	
	/**
	 * Turns the numeric JDBC types into Double for range tests; other types give null.
	 */
	private Double getDouble(Object val) {
		if( val instanceof java.math.BigDecimal){
			return ((java.math.BigDecimal)val).doubleValue();}
        else if (val instanceof java.math.BigInteger){
        	return new Double(((java.math.BigInteger)val).intValue());}
        else if (val instanceof Short){
        	return new Double(((Short)val).shortValue());}
        else if (val instanceof Float){
        	return new Double(((Float)val).floatValue());}
        else if (val instanceof Integer){
        	return new Double(((Integer)val).intValue());}
        else if (val instanceof Long){
        	return new Double(((Long)val).longValue());}
        else if (val instanceof Double){
        	return new Double(((Double)val).doubleValue());}
        
        return null;
	}

	/**
	 * Adds this row's count to the first range that holds its value, and returns true so the row
	 * is not emitted. Numeric values are tested against ".." ranges, and text against ":" lists.
	 * Example: rows with linecost 50 count 3 and linecost 80 count 2 under "[0..100]" give
	 * {linecost:[0.0,100.0], count:5}. Other value types, or no match, return false.
	 */
	private Boolean rangeProcessor(List<String> rangeList,JSONObject rangedObj, ResultSet rs, String rangeAttr, 
			String aggregateName) throws SQLException{
		Object val = rs.getObject(rangeAttr);
		int subCount = rs.getInt(aggregateName);
		
		if((val instanceof Integer)||(val instanceof java.math.BigDecimal)||
		       (val instanceof java.math.BigInteger)||(val instanceof Short || val instanceof Double ||
		       val instanceof Float || val instanceof Long))
		{
			for(String range: rangeList) {
				if(range.contains("..")) {
					int bsindx = range.indexOf('[');
					int beindx = range.indexOf(']');
					
					int psindx = range.indexOf('(');
					int peindx = range.indexOf(')');
					
					boolean leftIncluded = true, rightIncluded = true;
					int sindx = 0;
					int eindx = range.length()-1;
					
					if(bsindx>-1) {
						sindx = bsindx;
						leftIncluded = true;
					}else if(psindx>-1) {
						sindx = psindx;
						leftIncluded = false;
					}
					if(beindx>-1) {
						eindx = beindx;
						rightIncluded = true;
					}else if(peindx>-1) {
						eindx = peindx;
						rightIncluded = false;
					}
					
					String []rangeStrs = range.substring(sindx+1, eindx).split("\\.\\.");
					if(rangeStrs.length == 2) {
						Double value = getDouble(val);

						if(value!=null) {
							Double upper = Double.valueOf(rangeStrs[1]), 
									lower = Double.valueOf(rangeStrs[0]);
							
							boolean condition = rangeProcessCondition(value, upper, lower, leftIncluded, rightIncluded);
							if(condition) {
								JSONObject ranged = new JSONObject();
								int count = 0;
								// Buckets are keyed by their range text, so rows matching the same
								// range share one object.
								if(rangedObj.containsKey(range)) {
									ranged = (JSONObject)rangedObj.get(range);
								}else {
									rangedObj.put(range, ranged);
								}
								if(ranged.containsKey("count")) {
									// The count is stored as an Integer, so it is read back with
									// that cast.
									count = (Integer)ranged.get("count");
								}
								if(!ranged.containsKey(rangeAttr)) {
									JSONArray jarr = new JSONArray();
									for(String str: rangeStrs) {
										//step values are always double
										jarr.add(java.lang.Double.valueOf(str));
									}
									
									ranged.put(rangeAttr, jarr);								
								}
								
								count = count+subCount;
								ranged.put("count", count);
								return true;
							}//end of condition
						}
						
						
					}
				}
				
			}//end of for loop
		}else if(val instanceof String) {
			// Text values must match a list item exactly, case included.
			for(String range: rangeList) {
				//b.Unit=[ASB:CS:KU]
				if(range.contains(":")) {
					int sindx = range.indexOf('[');
					int eindx = range.indexOf(']');
					
					
					String [] rangeStrs = range.substring(sindx+1, eindx).split(":");
					for(String str: rangeStrs ) {
						String value = val.toString();
						if(value.equals(str)) {
							
							JSONObject ranged = new JSONObject();
							int count = 0;
							if(rangedObj.containsKey(range)) {
								ranged = (JSONObject)rangedObj.get(range);
							}else {
								rangedObj.put(range, ranged);
							}
							if(!ranged.containsKey(rangeAttr)) {
								JSONArray jarr = new JSONArray();
								for(String rstr: rangeStrs) {
									jarr.add(rstr);
								}
								
								ranged.put(rangeAttr, jarr);								
							}
							if(ranged.containsKey("count")) {
								count = (Integer)ranged.get("count");
							}
							count = count+subCount;
							ranged.put("count", count);
							return true;
						}
							
					}
					
					
				}
				
			}
		}

		// A null, date or unmatched value lands here, and the row is emitted as a normal group.
		return false;
		
	}
	
	/**
	 * One cache token: its cache name and the output keys that build its search key.
	 */
	private static class CachedProperty {
		String cacheName;
		String []keys;
	}	
	
	/**
	 * True when lower < value < upper, with equality allowed at each end that is included.
	 * Example: value 100 in 0..100 is true when the right end is included and false when it is
	 * not.
	 */
	public boolean rangeProcessCondition(Double value, Double upper, Double lower, 
			Boolean leftIncluded, Boolean rightIncluded){
		boolean leftCondition = false;
		if(value>lower)
			leftCondition = true;
		else if(leftIncluded && value.equals(lower))
			leftCondition = true;
		boolean rightCondition = false;
		if(value<upper)
			rightCondition = true;
		else if(rightIncluded && value.equals(upper))
			rightCondition = true;
		
		return leftCondition && rightCondition;
		
	}
}
