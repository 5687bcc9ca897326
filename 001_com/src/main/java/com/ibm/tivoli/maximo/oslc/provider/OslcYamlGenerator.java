/*
 * Builds a Swagger 2.0 description of the REST API, as JSON bytes or YAML text, from the server's
 * resource, route, error, action and saved-query caches. generateJson drives the whole run. It
 * loads a classpath JSON document that lists, for each operation kind, the shared parameters and
 * response codes to reference, and turns the error cache into the shared responses section. It
 * then walks every object structure and every system route, adding paths through the set* methods.
 * Those methods share per-run state kept in fields: the current tag text, the action and
 * saved-query lists of the current object structure, and the parameter table whose required flag
 * decides which shared parameters are written. The per-structure steps must run in the order
 * generateJson uses, because later steps read fields that earlier ones fill.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.OslcYaml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.router.Util;
import psdi.iface.webservices.action.MAXServiceDD;
import psdi.iface.webservices.action.MethodInfo;
import psdi.iface.webservices.action.ParamInfo;
import psdi.iface.webservices.action.ServiceInfo;
import psdi.mbo.MaxMessage;
import psdi.mbo.MaxMessageCacheFactory;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Several lists, such as globalParamsList, actionDomainGet and actionDomainPost, are appended to
 * by generateJson and never cleared, so a second call on the same instance adds their entries
 * again.
 */
public class OslcYamlGenerator {
	
	/**
	 * Passed to every cache, MBO-set and query lookup; the constructors that take no UserInfo
	 * leave it null.
	 */
	private UserInfo userInfo;
	/**
	 * Base web-app URL used to build the JSON schema link on each GET /os/name/{id} path.
	 */
	private String publicURI;
	/**
	 * Shared parameter table mapping a parameter name to an object with the parameter body under
	 * Object, a Boolean required flag and optionally a Boolean global flag. addYamlParams loads
	 * it, required becomes true once any path references the parameter, and addYamlParams2Yaml
	 * writes only those entries.
	 */
	private JSONObject paramsObject = new JSONObject();
	/**
	 * HTTP status code, as a string, mapped to the accumulated response description text; filled
	 * by addResponseDetails.
	 */
	private JSONObject responseObject = new JSONObject();
	/**
	 * Code mapped to a wrapper holding required and Object around each response object built in
	 * addResponseDetails.
	 */
	private JSONObject respObject = new JSONObject();
	/**
	 * Quoted action names of the object structure being processed; addActions rebuilds it for each
	 * one, and it becomes the enum of the collection POST action parameter.
	 */
	private JSONArray actionArr = new JSONArray();
	/**
	 * Quoted system action values from the ALN domain that begin with get or is; offered on GET
	 * resource paths, while the other values go to actionDomainPost.
	 */
	private JSONArray actionDomainGet = new JSONArray();
	private JSONArray actionDomainPost = new JSONArray();
	private JSONArray wsActionArr = new JSONArray();
	/**
	 * Saved query names of the current object structure, used as the savedQuery enum; generateJson
	 * resets it for each object structure.
	 */
	private JSONArray savedQueryArr = new JSONArray();
	/**
	 * HTML list of saved queries with their URI templates for the current object structure; each
	 * entry ends in two <br> tags.
	 */
	private StringBuilder savedQueryDescription = new StringBuilder();
	/**
	 * Result of the latest generateJson run; getYaml reads it, so generateYaml and
	 * generateYamlString regenerate first.
	 */
	private OslcYaml oyaml = new OslcYaml();
	/**
	 * Parsed parameter source document: for each operation kind (GetOS, PostOS, GetSystemAPI and
	 * so on) an object with parameters and responses arrays, plus the paramsObject table.
	 */
	private JSONObject paramsObjectSource = new JSONObject();
	/**
	 * Escaped, quoted tag text of the object structure being processed; set by tagGenerator and
	 * used as the tag of every path added for it.
	 */
	private String currentOSDescription = new String();
	/**
	 * Names of paramsObject entries flagged global; getParamsObjectSource puts them ahead of each
	 * operation's own parameters.
	 */
	private List<String> globalParamsList = new ArrayList<String>();
	/**
	 * Comma-separated tag filter. When it is null or empty, every object structure is listed
	 * together with the system routes.
	 */
	private String tags;
	
	public OslcYamlGenerator() throws MXException
	{
		publicURI = OslcUtils.getOslcWebAppURL();
	}
	
	public OslcYamlGenerator(UserInfo userInfo) throws MXException
	{
		this.userInfo = userInfo;
		publicURI = OslcUtils.getOslcWebAppURL();
	}
	
	public OslcYamlGenerator(String tags) throws MXException
	{
		publicURI = OslcUtils.getOslcWebAppURL();
		this.tags = tags;
	}
	
	public OslcYamlGenerator(UserInfo userInfo, String tags) throws MXException
	{
		this.userInfo = userInfo;
		publicURI = OslcUtils.getOslcWebAppURL();
		this.tags = tags;
	}

	public JSONObject getParamsObject() {
		return paramsObject;
	}
	
	//Json Builder for hard coded parameters/responnse within params source document(Swagger yaml) 
	public void paramsObjectSourceBuilder(String methodName, List<String> paramsList)
	{
		// Stores the list as a plain JSON array under methodName and replaces any entry already
		// there. generateJson reloads paramsObjectSource in addYamlParams, so entries stored
		// before that call do not survive it.
		JSONArray jarr = new JSONArray();
		for (String str:paramsList) {
	    	jarr.add(str);
		}
		paramsObjectSource.put(methodName, jarr);
	};
	
	/**
	 * Returns the global parameter names first, then the operation's own parameters from the
	 * source document, skipping any name already global. For example, globals [g] and a source
	 * list [g, p] give [g, p]. The source document must hold an object under methodName with a
	 * parameters array.
	 */
	public List<String> getParamsObjectSource(String methodName)
	{
		List<String> paramsList = new ArrayList<String>();
		paramsList.addAll(globalParamsList);
		JSONArray jarr = (JSONArray)((JSONObject)paramsObjectSource.get(methodName)).get("parameters");
		for (int i = 0; i < jarr.size(); i++ ) {
	    	String str = jarr.get(i).toString();
	    	if(!globalParamsList.contains(str)) {	    		
	    		paramsList.add(str);
	    	}
		}
		
		return paramsList;
	}
	
	/**
	 * Returns the operation's response codes in the order of its responses array in the source
	 * document; each one becomes a $ref to a shared response.
	 */
	public List<String> getResponseObjectSource(String methodName)
	{
		List<String> paramsList = new ArrayList<String>();
		JSONArray jarr = (JSONArray)((JSONObject)paramsObjectSource.get(methodName)).get("responses");
		for (int i = 0; i < jarr.size(); i++ ) {
	    	paramsList.add(jarr.get(i).toString());
		}
		
		return paramsList;
	}
	
	
	/**
	 * Regenerates the whole document and returns the YAML text encoded as UTF-8.
	 */
	public byte[] generateYaml() throws MXException, RemoteException, UnsupportedEncodingException
	{	
		generateJson();
		return oyaml.getYaml().getBytes("utf-8");
	}
	
	public String generateYamlString() throws MXException, RemoteException
	{
		generateJson();
		return oyaml.getYaml();
	}
	
	/**
	 * Builds the whole document into a new OslcYaml, stores it in oyaml and returns its JSON text
	 * as bytes in the platform default charset. It throws MXApplicationException when a route's
	 * handler class cannot be created.
	 */
	@SuppressWarnings("deprecation")
	public byte[] generateJson() throws MXException, RemoteException
	{		
		Map<String, OslcResourceInfo> oslcInfoMap = OslcResourceCache.getInstance().getOslcResourceMap();
    	Set<Map.Entry<String,OslcResourceInfo>> oslcInfoSet = oslcInfoMap.entrySet();
    	// The API description is HTML text: a wiki link wrapped in a div.
    	StringBuilder strb = new StringBuilder();
	 strb.append("<br><div><span>Maximo JSON API Wikis - ");
	 strb.append("<a  href=\"https://www.ibm.com/developerworks/community/wikis/home?lang=en#!/wiki/IBM%20Maximo%20Asset%20Management/page/Maximo%20JSON%20API\"" + " " + " target=\"_blank\">Maximo JSON API Documents</a>");
	 strb.append("</span></div><br>");
	
    	OslcYaml oslcYaml = new OslcYaml();
    	oslcYaml.setSwaggerVersion("'2.0'");
    	oslcYaml.setInfo("Maximo RESTful API", strb.toString(), "\"1.0.0\"");
    	oslcYaml.setSchemes(new String[]{"http", "https"});
    	
    	// Host, port and base path come from the web-app URL. A URL with no explicit port gives
    	// -1, so the scheme's default port is used (443 for https). A trailing slash is dropped,
    	// so /a/b/ becomes /a/b.
    	String webUrl = OslcUtils.getOslcWebAppURL();
    	if(webUrl != null && !webUrl.isEmpty() && !webUrl.equals("")) {
	    	try {
	    		URL u = new URL(webUrl);
	    		String host = u.getHost();
	    		Integer port = u.getPort();
	    		String path = u.getPath();
	    		if(port < 0) {
	    			port = u.getDefaultPort();
	    		}
	    		oslcYaml.setHost(host, port);
	    		if(path.endsWith("/"))
	    		{
	    			path = path.substring(0,path.length()-1);
	    		}
	    		oslcYaml.setBasePath(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
    	} else {
    		// With no configured URL, fixed local defaults are used.
    		oslcYaml.setHost("localhost", 80);
    		oslcYaml.setBasePath("/maximo/oslc");
    	}
		
		// Order matters. globalParamsList reads the table that addYamlParams loads. The action
		// domain lists must exist before any resource path asks wsActionListGenerator for them.
		addResponseDetails(oslcYaml);
		addYamlParams(oslcYaml);
		globalParamsListBuilder();
		actionDomainGenerater();
		for (Map.Entry<String,OslcResourceInfo> oslcInfoEntry:oslcInfoSet)
		{
			// Saved-query state belongs to one object structure, so it is reset here before
			// addSavedQueryFromCache refills it.
			savedQueryArr = new JSONArray();
    		savedQueryDescription = new StringBuilder();
			OslcResourceInfo oslcInfo = oslcInfoEntry.getValue();
			// The object structure cache is looked up by the upper-cased name.
			MosInfo objStrInfo = ObjectStructureCache.getInstance().getMosInfo(oslcInfo.getOsName().toUpperCase());
			// Sets currentOSDescription, which both the skip test below and every path's tag read.
			tagGenerator(oslcInfoEntry.getKey(), objStrInfo.getTags());
			// Skips structures whose tag text contains oslc in lower or upper case. The name is
			// upper-cased when a description exists and kept as given otherwise, so both spellings
			// are tested.
			if(currentOSDescription.contains("oslc") || currentOSDescription.contains("OSLC")) continue;
			// With a filter set, a structure is kept when its tags string contains any trimmed
			// filter entry as a substring. For the filter "a, bc", the tags "xbcx" match through
			// bc. A structure with no tags is always skipped while a filter is set.
			if(tags != null && !tags.isEmpty())
			{	
				if(objStrInfo.getTags() == null || objStrInfo.getTags().isEmpty()) continue;
				String[] searhtags = tags.split(",");
				boolean include = false;
				for(int i=0; i < searhtags.length; i++) {
					String tag = searhtags[i].trim();
					if(objStrInfo.getTags().contains(tag)) {
						include = true;
					}
				}	
				if(!include) continue;
			}
			// actionArr and the saved-query fields must be filled before the set* calls below read
			// them.
			addActions(oslcInfoEntry.getKey());
			addSavedQueryFromCache(oslcInfoEntry.getKey());
			addYamlDefs(oslcYaml,oslcInfoEntry.getKey());

			
			// Query-only structures get only the two GET paths; the others also get DELETE and
			// both POST paths.
			setGetOS(oslcInfoEntry.getKey(), oslcYaml);
			setGetOSResource(oslcInfoEntry.getKey(), oslcYaml, objStrInfo);
			if(!objStrInfo.isQueryOnly())
			{
				setDeleteResource(oslcInfoEntry.getKey(), oslcYaml);
				setPostOS(oslcInfoEntry.getKey(), oslcYaml,objStrInfo);
				setPostOSResource(oslcInfoEntry.getKey(), oslcYaml, objStrInfo);
			}
			
			Map<String,OslcResourceDetailInfo> map2 = oslcInfo.getOslcRelatedResources();
			Set<Map.Entry<String, OslcResourceDetailInfo>> set2 = map2.entrySet();
			for (Map.Entry<String, OslcResourceDetailInfo> entry2:set2)
			{
				// Attachment paths are added when a related resource key contains DOCLINKS.
				if (entry2.getKey().contains("DOCLINKS")) {
					setAttachment(oslcInfoEntry.getKey(), oslcYaml);
				}
			}
				
			// Child object paths need more than one related resource, since only keys that contain
			// a slash add to the childObject enum.
			if(oslcInfo.getOslcRelatedResources().size()>1) 
			{
				setGetOSResourceChildObjectSet(oslcInfo,oslcInfoEntry.getKey(), oslcYaml);
				setGetOSResourceChildObject(oslcInfo,oslcInfoEntry.getKey(), oslcYaml);
			}
			// Writes every parameter marked required so far. This runs after each structure, so
			// the shared parameters section grows as more paths reference entries.
			addYamlParams2Yaml(oslcYaml);
		}
		
		Map<String, RouteInfo> routeMap = OslcRouteCache.getInstance().getRoutes();
		Set<Map.Entry<String,RouteInfo>> routeSet = routeMap.entrySet();
		// Adds the system routes. A route is skipped when its key contains os anywhere, and every
		// route is skipped when a tag filter is set, so filtered output holds only object
		// structures.
		for (Map.Entry<String,RouteInfo> entry:routeSet)
		{
			// add system api in yaml;
			if(entry.getKey().contains("os")|| (tags != null && !tags.isEmpty())) 
				continue;
			// Keys have the form METHOD|path and must contain |, or keys[1] is out of bounds.
			String key = entry.getKey();
			String[] keys = key.split("\\|");
			String method = keys[0];
			String path = keys[1];
			RouteInfo routeInfo = entry.getValue();
			AbstractRouteHandler routeHandler;
			String clazzName = routeInfo.getImplClass(); 
			// The handler class needs a public no-argument constructor. Any failure to load or
			// create it stops generation with an invalidrouteclass error.
			try {
					routeHandler=(AbstractRouteHandler)Class.forName(clazzName).newInstance();
			}catch (Exception e) {
				throw new MXApplicationException("oslc", "invalidrouteclass", e);
			}
			
			Map<String, String> pathMetaMap = routeHandler.getPathTokensMeta();
			routeHandler.getQueryParamsMeta();
			
			// When a route's path tokens are optional, the bare path itself is also described for
			// GET or POST.
			if(method.equalsIgnoreCase("GET") && routeHandler.isPathTokensOptional()) {
				setGetSystemAPI(path, oslcYaml);
			}
			
			if(method.equalsIgnoreCase("POST")&& routeHandler.isPathTokensOptional()) {
				setPostSystemAPI(path, oslcYaml);
			}
			// Each path-token pattern is split on /, and each segment is read as {name}, taking
			// the text between { and }. For the pattern {a}/{b}, parameters a and b are added in
			// turn, each to the full path path/{a}/{b}. Every segment must contain {, or strs2[1]
			// is out of bounds.
			if(pathMetaMap != null && !pathMetaMap.isEmpty()) {
				Set<Map.Entry<String,String>> pathSet = pathMetaMap.entrySet();
				for (Map.Entry<String,String> pathEntry:pathSet)
				{
					String str = pathEntry.getKey();
					String[] slashstrs = str.split("/");
					for(int i=0;i<slashstrs.length; i++){
						String slashstr = slashstrs[i];
						String[] strs = slashstr.split("\\}");
						String[] strs2 = strs[0].split("\\{");
						String name = strs2[1];
						
						JSONObject params = new JSONObject();
						String description = "Name of "+name;
						params.put("in", "path");
						params.put("name", name);
						params.put("required", "true");
						params.put("type", "string");
						params.put("description", description);
						// If the handler lists allowed values for the token, they become the
						// parameter's enum.
						Set<String> set = routeHandler.getPathTokenAllowedValuesMeta(name);
						if(set != null && !set.isEmpty()) {
							JSONArray childEnum = enumGenerator(set);
							params.put("enum", childEnum);
						}
						if(method.equalsIgnoreCase("GET")){
							setGetSystemAPIResource(path, pathEntry.getKey(), params, oslcYaml);
						}
						
						if(method.equalsIgnoreCase("POST")){
							setPostSystemAPIResource(path, pathEntry.getKey(), params, oslcYaml);
						}
					}			

				}
			}		
		}
		
		// oyaml is replaced only here, so if generation throws, it keeps the previous result.
		oyaml = oslcYaml;
		return oyaml.getJSON().toString().getBytes();
	}

	
	/**
	 * Adds an inline parameter under /os/pathName for the given HTTP method. Each null or empty
	 * argument is left out, and the description is escaped and quoted.
	 */
	protected void addYamlMethodParams(String in, String name, String type, String required, String description, String pathName, 
			                           String methodName, OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
		if(in!=null && !in.isEmpty())
			obj.put("in", in);
		if(name!=null && !name.isEmpty())
			obj.put("name", name);
		if(type!=null && !type.isEmpty())
			obj.put("type", type);
		if(required!=null && !required.isEmpty())
			obj.put("required", required);
		if(description!=null && !description.isEmpty())
		{
			description = escapeDescription(description);
		    obj.put("description", description);
		}
		
		oslcYaml.addMethodParams("/os/" + pathName, methodName, obj);
	}
	
	/**
	 * Adds a $ref parameter under /os/pathName. ref carries its own double quotes, as in the
	 * callers' "#/parameters/name" strings.
	 */
	protected void addYamlMethodParams(String ref, String pathName, String methodName, OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
	    obj.put("$ref", ref);
		oslcYaml.addMethodParams("/os/" + pathName, methodName, obj);
	}
	
	/**
	 * Same as the $ref form above, but under /pathName, for system routes that are not under /os.
	 */
	protected void addYamlMethodParamsSystem(String ref, String pathName, String methodName, OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
	    obj.put("$ref", ref);
		oslcYaml.addMethodParams("/" + pathName, methodName, obj);
	}
	
	/**
	 * Adds the shared Error definition on every call. Only mxwodetail also gets the work_order
	 * definition, which setPostOS uses as its body schema.
	 */
	protected void addYamlDefs(OslcYaml oslcYaml, String osName)
	{
		//This is Demo yaml, eg  mxwodetail, should implement based on different OS.
		if(osName.equalsIgnoreCase("mxwodetail"))
		{
			String description = "This is the demo description for mxwodetail" ;
			addYamlDefDetailsDescription(oslcYaml, "work_order", description);
			addYamlDefDetailsRequired(oslcYaml, "work_order", "siteid");
			JSONArray siteList = new JSONArray();
			siteList.add("BEDFORD");
			siteList.add("BOSTON");
			siteList.add("AUSTIN");
			addYamlDefDetailsProperties("work_order", "siteid", "string", null, null, "BEDFORD",
					siteList,null, oslcYaml);
			addYamlDefDetailsProperties("work_order", "description", "string", null, null, null,
					null,null, oslcYaml);
		}
		
		addYamlDefErrorModel(oslcYaml);
	}
	
	/**
	 * Loads the parameter source document from the classpath and takes its paramsObject table. It
	 * replaces paramsObjectSource as a whole.
	 */
	protected void addYamlParams(OslcYaml oslcYaml) throws MXException
	{	
		paramsObjectSource = readFromStream(null, "yamlParamsSourceDocument.json");
		paramsObject = (JSONObject)paramsObjectSource.get("paramsObject");
	}
	
	
	/**
	 * Adds the action query parameter. Resource paths get the domain and web-service actions for
	 * the HTTP method from wsActionListGenerator. The collection path gets the current structure's
	 * actionArr with per-action descriptions. getActionDesciptions always returns a string, empty
	 * when there are no actions, so collection paths always take the longer description.
	 */
	protected void addYamlParamsAction(OslcYaml oslcYaml, String osName, String method, boolean isResource, MosInfo mosInfo) throws MXException, RemoteException
	{
		String description = new String();;
		JSONArray jarr = new JSONArray();
		if(isResource) {
			jarr = wsActionListGenerator(mosInfo,method.toLowerCase());
		} else {
			jarr = actionArr;
		}
		if(getActionDesciptions(osName) != null && !isResource) {
			description = "List of Actions that can be performed on  resource <br>"+getActionDesciptions(osName);
		} else {
			description = "Actions";
		} 
	   JSONObject jo = yamlParamsDetailBuilder("query", "action", "string", "false", description, "action", null, null,
	   jarr, oslcYaml);
	   oslcYaml.addMethodParams("/os/" + osName.toLowerCase(), method.toLowerCase(), jo);
	}
	
	/**
	 * Adds the savedQuery query parameter with savedQueryArr as its enum. Dropping the last four
	 * characters removes one <br>, so the list, which ends in <br><br>, keeps a single trailing
	 * <br>. With no saved queries the enum is empty and is left out.
	 */
	protected void addYamlParamsSavedQuery(OslcYaml oslcYaml, String osName, String method) throws MXException
	{
		String description = new String();
		
		if(savedQueryDescription.length() == 0 ){
			description = "Saved Query ";
		} else {
			description = "Saved Query List <br>"+savedQueryDescription.substring(0,savedQueryDescription.length()-4);
		}
	   JSONObject jo = yamlParamsDetailBuilder("query", "savedQuery", "string", "false", description, "savedQuery", null, null,
	   savedQueryArr, oslcYaml);
	   oslcYaml.addMethodParams("/os/" + osName.toLowerCase(), method.toLowerCase(), jo);
	}
	
	
	/**
	 * Reads a JSON resource next to this class on the classpath; only filename is used to find it.
	 * An IOException becomes an MXApplicationException with key yamlio.
	 */
	public static JSONObject readFromStream(String path,String filename) throws MXException
	{
		JSONObject jo = new JSONObject();
		try
		{ 
			InputStream in = OslcYamlGenerator.class.getResourceAsStream(filename);
			byte[] responseBody = Util.getByteArrayFromInputStream(in);
			jo = OslcUtils.bytesToJSONObject(responseBody);
		}catch(IOException ioe){ 
			throw new MXApplicationException("oslc", "yamlio", ioe);
		}
		return jo;
	}

	/**
	 * Builds a parameter object as yamlParamsDetailBuilder does, and also registers it in
	 * paramsObject under name with required false, replacing any entry of that name. It appears in
	 * the shared parameters section only after addYamlParamsRequired marks it.
	 */
	protected JSONObject addYamlParamsDetail(String in, String name, String type, String required, String description, String paramName, 
			String defaultValue, JSONObject schema, JSONArray enumValue, OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
		if(in!=null && !in.isEmpty())
			obj.put("in", in);
		if(name!=null && !name.isEmpty())
			obj.put("name", name);
		if(type!=null && !type.isEmpty())
			obj.put("type", type);
		if(required!=null && !required.isEmpty())
			obj.put("required", required);
		if(description!=null && !description.isEmpty())
		{
			description = escapeDescription(description);
		    obj.put("description", description);
		}
		if(defaultValue!=null && !defaultValue.isEmpty())
			obj.put("default", defaultValue);
	    if(schema!=null && !schema.isEmpty())
			obj.put("schema", schema);
		if(enumValue!=null && !enumValue.isEmpty())
		{
			if(paramName.equals("x-override-method"))
				obj.put("allEmptyValue", "true");
		    obj.put("enum", enumValue);
		}		
		
	    JSONObject objItem = new JSONObject();
	    objItem.put("Object", obj);
	    objItem.put("required", false);
		paramsObject.put(name, objItem);
		return obj;
	}
	
	/**
	 * Builds an inline parameter object and leaves out each null or empty argument. paramName is
	 * read only when a non-empty enum is given; in that case x-override-method also gets
	 * allEmptyValue.
	 */
	protected JSONObject yamlParamsDetailBuilder(String in, String name, String type, String required, String description, String paramName, 
			String defaultValue, JSONObject schema, JSONArray enumValue, OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
		if(in!=null && !in.isEmpty())
			obj.put("in", in);
		if(name!=null && !name.isEmpty())
			obj.put("name", name);
		if(type!=null && !type.isEmpty())
			obj.put("type", type);
		if(required!=null && !required.isEmpty())
			obj.put("required", required);
		if(description!=null && !description.isEmpty())
		{
			description = escapeDescription(description);
		    obj.put("description", description);
		}
		if(defaultValue!=null && !defaultValue.isEmpty())
			obj.put("default", defaultValue);
	    if(schema!=null && !schema.isEmpty())
			obj.put("schema", schema);
		if(enumValue!=null && !enumValue.isEmpty())
		{
			if(paramName.equals("x-override-method"))
				obj.put("allEmptyValue", "true");
		    obj.put("enum", enumValue);
		}
		return obj;

	}
	
	/**
	 * Builds a response object and leaves out each null or empty part.
	 */
	protected JSONObject yamlRespDetailBuilder(String description, JSONObject schema, JSONObject headers, JSONObject examples)
	{
		JSONObject obj = new JSONObject();
		if(description!=null && !description.isEmpty())
		{
			description = escapeDescription(description);
		    obj.put("description", description);
		}
	    if(schema!=null && !schema.isEmpty())
			obj.put("schema", schema);
		if(headers!=null && !headers.isEmpty())
		    obj.put("headers", headers);
		if(examples!=null && !examples.isEmpty())
		    obj.put("examples", examples);
		
		return obj;

	}

	
	/**
	 * Marks each listed name that exists in paramsObject as required, so addYamlParams2Yaml writes
	 * it; names missing from the table are ignored. The flag is never reset, so a parameter stays
	 * in the output once any path uses it. Each entry must already hold a Boolean required value,
	 * or the cast fails.
	 */
	protected void addYamlParamsRequired(List<String> list)
	{	
		for(String str:list) {
			if(paramsObject.containsKey(str)) {
				if(!(Boolean)((JSONObject)paramsObject.get(str)).get("required")) {
					((JSONObject)paramsObject.get(str)).put("required", true);
				}
			}
		}
		
	}
	
	/**
	 * Copies the Object part of every required entry into the shared parameters section. Every
	 * entry needs a required key, because a missing one makes get return null.
	 */
	protected void addYamlParams2Yaml(OslcYaml oslcYaml)
	{	
		Set<String> setStr = paramsObject.keySet();
		for (String str:setStr)
		{
			JSONObject obj = (JSONObject)paramsObject.get(str);
			if(obj.get("required").equals(true)) {
				oslcYaml.addParameters(str, (JSONObject) obj.get("Object"));
			}
		}
	}

	
	/**
	 * Defines Error as an object with string statusCode, message and responseCode, plus an
	 * extendError object whose moreInfo holds an href string. The 400 response points to this
	 * definition.
	 */
	protected void addYamlDefErrorModel(OslcYaml oslcYaml)
	{		
		JSONObject errorSchema = new JSONObject();
		JSONObject moreInfoSchema = new JSONObject();
		moreInfoSchema.put("type", "string");
		JSONObject hrefObj = new JSONObject();
		hrefObj.put("href", moreInfoSchema);
		JSONObject propertyObj = new JSONObject();
		propertyObj.put("properties", hrefObj);
		propertyObj.put("type", "object");
		JSONObject propertyObjName = new JSONObject();
		propertyObjName.put("moreInfo", propertyObj);
		JSONObject extendObj = new JSONObject();
		extendObj.put("properties", propertyObjName);
		extendObj.put("type", "object");
		errorSchema.put("extendError", extendObj);
		JSONObject stringSchema = new JSONObject();
		stringSchema.put("type", "string");
		errorSchema.put("statusCode", stringSchema);
		errorSchema.put("message", stringSchema);
		errorSchema.put("responseCode", stringSchema);
		JSONObject errorObj = new JSONObject();
		errorObj.put("type", "object");
		errorObj.put("properties", errorSchema);
		oslcYaml.addDefinitionsProperties("Error", "Error", errorObj);
	}
	
	/**
	 * When refObj is given, the property is only a $ref and the other arguments are ignored.
	 * Otherwise each non-empty argument becomes a field.
	 */
	protected void addYamlDefDetailsProperties(String defName, String propertyName, String type, 
			        String format, String description, String defaultValue, JSONArray enumValue, String refObj,OslcYaml oslcYaml)
	{
		JSONObject obj = new JSONObject();
		if(refObj!=null && !refObj.isEmpty())
		{
			obj.put("$ref", refObj);
			oslcYaml.addDefinitionsProperties(defName, propertyName, obj);
			return;
		}
		if(type!=null && !type.isEmpty())
			obj.put("type", type);
		if(format!=null && !format.isEmpty())
			obj.put("format", format);
		if(description!=null && !description.isEmpty())
		{
			description = escapeDescription(description);
		    obj.put("description", description);
		}
		if(defaultValue!=null && !defaultValue.isEmpty())
			obj.put("default", defaultValue);
		if(enumValue!=null && !enumValue.isEmpty())
		    obj.put("enum", enumValue);
		
		oslcYaml.addDefinitionsProperties(defName, propertyName, obj);
	}
	
	/**
	 * Sets the definition's required list to the given names, in order.
	 */
	protected void addYamlDefDetailsRequired(OslcYaml oslcYaml, String defName, String ... requiredProperties)
	{
		JSONArray arr = new JSONArray();
		for(String propertyName: requiredProperties)
			arr.add(propertyName);
		oslcYaml.addDefinitionsRequired(defName, arr);
	}
	
	protected void addYamlDefDetailsDescription(OslcYaml oslcYaml, String defName, String description)
	{	
		description = escapeDescription(description);
		oslcYaml.addDefinitionsDescription(defName, description);
	}
	
	/**
	 * Builds a $ref to the shared response for code; osName does not change the result. The quotes
	 * are part of the string, as in every $ref built here.
	 */
	protected JSONObject statusContent(String code, String osName)
	{
		JSONObject jo = new JSONObject();
		jo.put("$ref", "\"#/responses/"+code+"\"");
		return jo;
	}
	
	/**
	 * Builds the tag text: the structure's description followed by its upper-cased name in
	 * parentheses, or just the name when no description is cached. The text is then escaped and
	 * quoted. For description Pump and name p1 this gives "Pump (P1)" with the quotes included.
	 * The tags argument does not change the result.
	 */
	private void tagGenerator(String osName, String tags) throws RemoteException, MXException{
		StringBuilder strb = new StringBuilder();
		//add OS description as tag
		String str = OslcOSDescriptionCache.getInstance().getDescForOS(osName, userInfo);
		if(str != null && !str.isEmpty())
		{
			strb.append(str).append(" (" + osName.toUpperCase() + ")");
		}else {
			strb.append(osName);
		}
		currentOSDescription = strb.toString();
		currentOSDescription = escapeDescription(currentOSDescription);
	}
	
	/**
	 * Describes GET on the collection path /os/name, with the name lower-cased. Responses and
	 * shared parameters come from the GetOS entry. The savedQuery parameter comes last and needs
	 * the saved-query fields filled for this structure.
	 */
	protected void setGetOS(String osName, OslcYaml oslcYaml) throws MXException
	{
		//response
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase(), "get", null, null);
		List<String> getResponseList= getResponseObjectSource("GetOS");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase(), "get", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase(), "get", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase(), "get", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase(), "get", new String[]{"application/json"});
		
		List<String> getParamsList= getParamsObjectSource("GetOS");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase(), "get", oslcYaml);
		}
		
		addYamlParamsSavedQuery(oslcYaml, osName, "get");
		
	}
	
	/**
	 * Describes GET on /os/name/{id}. Its description links to the JSON schema at publicURI, then
	 * jsonschemas/, then the name as given rather than lower-cased. It ends with the action
	 * parameter built for GET.
	 */
	protected void setGetOSResource(String osName, OslcYaml oslcYaml, MosInfo mosInfo) throws RemoteException, MXException
	{
		
		//response
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}", "get", "<a href=\"" + publicURI +
				"jsonschemas/" + osName + "\" target=\"_blank\">Click to see the JSON Schema</a>", null);
		List<String> getResponseList= getResponseObjectSource("GetOSResource");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}", "get", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}", "get", new String []{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase() + "/{id}", "get", new String[]{"application/json"});
		
		//parameter
		List<String> getParamsList= getParamsObjectSource("GetOSResource");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}", "get", oslcYaml);
		}
		addYamlParamsAction(oslcYaml, osName.toLowerCase() + "/{id}", "get",true, mosInfo);
	
		
	}
	
	/**
	 * Describes POST on the collection path with the shared parameters from PostOS and a required
	 * body parameter. The action parameter is drawn from actionArr, which addActions must have set
	 * for this structure.
	 */
	protected void setPostOS(String osName, OslcYaml oslcYaml, MosInfo mosInfo) throws MXException, RemoteException
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase(), "post", "POST", "Create a new resource");
		//response
		List<String> getResponseList= getResponseObjectSource("PostOS");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase(), "post", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase(), "post", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase(), "post", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase(), "post", new String[]{"application/json"});
		
		List<String> getParamsList= getParamsObjectSource("PostOS");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase(), "post", oslcYaml);
		}
		
		JSONObject params = new JSONObject();
		params.put("in", "body");
		params.put("name", "body");
		params.put("required", "true");
		String description = "this is the body for post";
		// Only mxwodetail gets a body schema; it points at the work_order definition that
		// addYamlDefs adds.
		if(osName.equalsIgnoreCase("mxwodetail"))
		{
			JSONObject schemaObj = new JSONObject();
			schemaObj.put("$ref", "\"#/definitions/work_order\"");
			params.put("schema", schemaObj);
		}
		params.put("description", description);
		
		oslcYaml.addMethodParams("/os/" + osName.toLowerCase(), "post", params);
		
		addYamlParamsAction(oslcYaml, osName.toLowerCase(), "post", false, mosInfo);
	}
	
	/**
	 * Describes POST on /os/name/{id} with a required body parameter and the POST resource
	 * actions.
	 */
	protected void setPostOSResource(String osName, OslcYaml oslcYaml, MosInfo mosInfo) throws MXException, RemoteException
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}", "post", null, null);
		//response
		List<String> getResponseList= getResponseObjectSource("PostOSResource");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}", "post", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}", "post", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase() + "/{id}", "post", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase() + "/{id}", "post", new String[]{"application/json"});
		
		List<String> getParamsList= getParamsObjectSource("PostOSResource");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}", "post", oslcYaml);
		}
		
		JSONObject params = new JSONObject();
		params.put("in", "body");
		params.put("name", "body");
		params.put("required", "true");
		String description = "this is the body for post";
		params.put("description", description);
		
		oslcYaml.addMethodParams("/os/" + osName.toLowerCase() + "/{id}", "post", params);
		addYamlParamsAction(oslcYaml, osName.toLowerCase() + "/{id}", "post",true, mosInfo);

		
	}
	
	/**
	 * Describes DELETE on /os/name/{id}. It has no produces or consumes entries.
	 */
	protected void setDeleteResource(String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}", "delete", null, null);
		List<String> getResponseList= getResponseObjectSource("DeleteResource");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}", "delete", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}", "delete", new String[]{currentOSDescription});
		List<String> getParamsList= getParamsObjectSource("DeleteResource");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}", "delete", oslcYaml);
		}
		
		
	}
	
	/**
	 * Describes GET on /os/name/{id}/{childObject}. The childObject enum holds the last
	 * /-separated segment of each related resource key that contains a slash; for keys A and A/B/C
	 * it is [C].
	 */
	public void setGetOSResourceChildObjectSet(OslcResourceInfo oslcRes, String osName, OslcYaml oslcYaml)
	{
		//response
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", null, null);
		List<String> getResponseList= getResponseObjectSource("GetOSResourceChildObjectSet");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", new String[]{"application/json"});
		
		
		List<String> getParamsList= getParamsObjectSource("GetOSResourceChildObjectSet");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/{childObject}", "get", oslcYaml);
		} 
		
		//childObject
		JSONArray getRelatedResourceArr = new JSONArray();
		Map<String,OslcResourceDetailInfo> map2 = oslcRes.getOslcRelatedResources();
		Set<Map.Entry<String, OslcResourceDetailInfo>> set2 = map2.entrySet();
		for (Map.Entry<String, OslcResourceDetailInfo> entry2:set2)
		{
			String[] strs = entry2.getKey().split("/");
			if (strs.length > 1)
			{	
				getRelatedResourceArr.add(strs[strs.length-1]);
			}
		}
		String description = "Name of Child Object";
		JSONObject params = new JSONObject();
		params.put("in", "path");
		params.put("name", "childObject");
		params.put("required", "true");
		params.put("type", "string");
		params.put("enum", getRelatedResourceArr);
		params.put("description", description);
		oslcYaml.addMethodParams("/os/" + osName.toLowerCase() + "/{id}/{childObject}", "get", params);
		
		
	}
	
	
	
	/**
	 * Describes GET on /os/name/{id}/{childObject}/{childObjectID} with the same childObject enum
	 * as the set form. Only childObject is declared here as a path parameter.
	 */
	protected void setGetOSResourceChildObject(OslcResourceInfo oslcRes, String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/{childObject}/{childObjectID}", "get", null, null);
		List<String> getResponseList= getResponseObjectSource("GetOSResourceChildObject");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/{childObject}/{childObjectID}", "get", str, statusContent(str,osName.toLowerCase()));
		}
	
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/{childObject}/{childObjectID}", "get", new String[]{currentOSDescription});
		
		List<String> getParamsList= getParamsObjectSource("GetOSResourceChildObject");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/{childObject}/{childObjectID}", "get", oslcYaml);
		}
		
		JSONArray getRelatedResourceArr = new JSONArray();
		Map<String,OslcResourceDetailInfo> map2 = oslcRes.getOslcRelatedResources();
		Set<Map.Entry<String, OslcResourceDetailInfo>> set2 = map2.entrySet();
		for (Map.Entry<String, OslcResourceDetailInfo> entry2:set2)
		{
			String[] strs = entry2.getKey().split("/");
			if (strs.length > 1)
			{	
				getRelatedResourceArr.add(strs[strs.length-1]);
			}
		}
		String description = "Name of Child Object";
		JSONObject params = new JSONObject();
		params.put("in", "path");
		params.put("name", "childObject");
		params.put("required", "true");
		params.put("type", "string");
		params.put("enum", getRelatedResourceArr);
		params.put("description", description);
		oslcYaml.addMethodParams("/os/" + osName.toLowerCase() + "/{id}/{childObject}/{childObjectID}", "get", params);
	}
	
	/**
	 * Describes GET of one attachment at /os/name/{id}/DOCLINKS/{docid}.
	 */
	protected void setGetOSResourceAttahchment(String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}" , "get", null, null);
		List<String> getResponseList= getResponseObjectSource("GetOSResourceAttahchment");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "get", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "get", new String[]{currentOSDescription});
		
		List<String> getParamsList= getParamsObjectSource("GetOSResourceAttahchment");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "get", oslcYaml);
		}
	}
	
	/**
	 * Describes POST of a new attachment at /os/name/{id}/DOCLINKS with a required body.
	 */
	protected void setPostOSResourceAttahchment(String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", null, null);
		List<String> getResponseList= getResponseObjectSource("PostOSResourceAttahchment");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", new String[]{"application/json"});
		
		List<String> getParamsList= getParamsObjectSource("PostOSResourceAttahchment");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/DOCLINKS", "post", oslcYaml);
		}
		
		JSONObject params = new JSONObject();
		params.put("in", "body");
		params.put("name", "body");
		params.put("required", "true");
		String description = "this is the body for post";
		params.put("description", description);
		
		oslcYaml.addMethodParams("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS", "post", params);
	}
	
	/**
	 * Describes DELETE of one attachment at /os/name/{id}/DOCLINKS/{docid}.
	 */
	protected void setDeleteOSResourceAttahchment(String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "delete", null, null);
		List<String> getResponseList= getResponseObjectSource("DeleteOSResourceAttahchment");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "delete", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "delete", new String[]{currentOSDescription});
		
		List<String> getParamsList= getParamsObjectSource("DeleteOSResourceAttahchment");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/DOCLINKS/{docid}", "delete", oslcYaml);
		}
	}
	
	/**
	 * Describes GET of attachment metadata at /os/name/{id}/DOCLINKS/meta/{docid}.
	 */
	protected void setGetOSResourceAttahchmentMeta(String osName, OslcYaml oslcYaml)
	{
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}" , "get", null, null);
		List<String> getResponseList= getResponseObjectSource("GetOSResourceAttahchmentMeta");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}", "get", str, statusContent(str,osName.toLowerCase()));
		}
		oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}", "get", new String[]{currentOSDescription});
		oslcYaml.addMethodProduces("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}", "get", new String[]{"application/json"});
		oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}", "get", new String[]{"application/json"});
		List<String> getParamsList= getParamsObjectSource("GetOSResourceAttahchmentMeta");
		
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParams("\"#/parameters/"+str+"\"", osName.toLowerCase() + "/{id}/DOCLINKS/meta/{docid}", "get", oslcYaml);
		}
		
		
	}
	
	/**
	 * Adds all four attachment paths. Each reads its own entry from the source document, so all
	 * four entries must be present.
	 */
	protected void setAttachment(String osName, OslcYaml oslcYaml)
	{
		 setGetOSResourceAttahchmentMeta(osName, oslcYaml);
		 setGetOSResourceAttahchment(osName, oslcYaml);
		 setPostOSResourceAttahchment(osName, oslcYaml);
		 setDeleteOSResourceAttahchment(osName, oslcYaml);
	}
	
	
	/**
	 * Rebuilds actionArr from the action cache for the structure, with each name wrapped in double
	 * quotes. With no cached actions it stays empty.
	 */
	protected void addActions(String osName)
	{
		actionArr = new JSONArray();
		Map<String, OslcActionInfo> actCache = OslcActionCache.getInstance().getActions(osName);
    	if (actCache != null)
    	{
    		Set<Map.Entry<String, OslcActionInfo>> actionSet = actCache.entrySet();
    		for (Map.Entry<String, OslcActionInfo> entry:actionSet)
    		{
				actionArr.add("\"" + entry.getValue().getName() + "\"");
    		}
    	}
		
	}
	
	/**
	 * Builds the saved query's URI text: its name followed by &sqp:p={p} for each parameter p. A
	 * query Q with parameter x gives Q&sqp:x={x}.
	 */
	private String getSavedQueryURIDet(SavedQueryInfo savedQuery){
		String params = savedQuery.getName();
		if (savedQuery.getParameterInfo() != null){
			Set<Map.Entry<String, Class>> set = savedQuery.getParameterInfo().entrySet();
			StringBuffer strb = new StringBuffer();
			for (Map.Entry<String, Class> entry:set)
			{
				strb.append("&sqp:"+entry.getKey()+"={"+entry.getKey()+"}");
			}
			params = params + strb.toString();
		}
		return params;
	}

	/**
	 * Returns only the name, which is the value listed in the savedQuery enum.
	 */
	private String getSavedQueryURI(SavedQueryInfo savedQuery){
       String params = savedQuery.getName();
       return params;
	}
	
	/**
	 * Looks up each action's signature option description. An action with no matching
	 * SIGOPTION row gets an empty description.
	 */
	private String getActionDesciptions(String osName) throws RemoteException, MXException{
		Map<String, OslcActionInfo> actCache = OslcActionCache.getInstance().getActions(osName);
		JSONArray actionDetails = new JSONArray();
    	if (actCache != null)
    	{
    		Set<Map.Entry<String, OslcActionInfo>> actionSet = actCache.entrySet();
    		for (Map.Entry<String, OslcActionInfo> entry:actionSet)
    		{
    			JSONObject actionDet = new JSONObject();
    			actionDet.put("name", entry.getValue().getName());
    			actionDet.put("optionname", entry.getValue().getOption());
    			actionDet.put("app", entry.getValue().getApp());
    			actionDetails.add(actionDet);
    		}
    	}
    	
    	StringBuilder strb = new StringBuilder();
    	for (int i = 0; i < actionDetails.size(); i++){
        // Looks up the SIGOPTION row for the action's app and option name, both upper-cased and
        // bound as query parameters, and takes the first row's description. The set is closed in
        // finally even when the lookup throws.
        SqlFormat sqf = new SqlFormat(userInfo, "app = :1 and optionname = :2");
        sqf.setObject(1, "SIGOPTION", "APP", ((JSONObject)actionDetails.get(i)).get("app").toString().toUpperCase());
        sqf.setObject(2, "SIGOPTION", "OPTIONNAME", ((JSONObject)actionDetails.get(i)).get("optionname").toString().toUpperCase());
        MboSetRemote getSigOptionSet = MXServer.getMXServer().getMboSet("SIGOPTION", userInfo);
        String str;
        try {
        getSigOptionSet.setWhere(sqf.format());
        getSigOptionSet.reset();
        MboRemote mbo = getSigOptionSet.getMbo(0);
        str = (mbo != null) ? mbo.getString("description") : "";
        } finally {
        	getSigOptionSet.close();
        }
        // Entries read NAME(description) and are joined with " <br>", so two actions give A(x)
        // <br>B(y).
        strb.append(((JSONObject)actionDetails.get(i)).get("name").toString().toUpperCase()+"("+str+")");
        if(i<actionDetails.size()-1)
        	strb.append(" <br>" );  	        
        }
    	
    	
    	return strb.toString();
	}
	
	
	/**
	 * Turns the error cache into shared responses, grouping errors by HTTP code. Each error
	 * appends its message id and text when the message cache has them, otherwise group - key,
	 * otherwise group issue, each followed by <br>. An empty key skips the message lookup but
	 * still takes the group - key form.
	 */
	@SuppressWarnings("unchecked")
	private void addResponseDetails(OslcYaml oslcYaml) throws RemoteException, MXException
	{
		 Map<String, OslcErrorInfo> oslcErrorMap = OslcErrorCache.getInstance().getErrors();
	     Set<Map.Entry<String, OslcErrorInfo>> oslcErrorSet = oslcErrorMap.entrySet();
	     for (Map.Entry<String, OslcErrorInfo> oslcErrorEntry:oslcErrorSet)
	     {
	    	 OslcErrorInfo oslcErrorInfo = oslcErrorEntry.getValue();
	    	 String group = oslcErrorInfo.getErrorGrp();
	    	 String key   = oslcErrorInfo.getErrorKey();
	    	 String bmxid = null;
	    	 if(key != null && !key.isEmpty())
	    	 {
	    	 MaxMessage mmsg = MaxMessageCacheFactory.getInstance().getCache().getMaxMessage(group, key);
	    	 if(mmsg != null)
	    		 bmxid = mmsg.getId()+" "+mmsg.getMessage();
	    	 }
	    	 String code = String.valueOf(oslcErrorInfo.getHttpErrorCode()); 
	    	 StringBuilder strb = new StringBuilder();
	    	 if(responseObject.containsKey(code))
	    		 strb.append((String)responseObject.get(code));
	    	 if(bmxid != null)
	    		 strb.append(" ").append(bmxid).append("<br>");
	    	 else if(key != null)
	    		 strb.append(" ").append(group + " - " + key).append("<br>");
	    	 else
	    		 strb.append(" ").append(group + " issue").append("<br>");
	   
	     			responseObject.put(code, strb.toString());
	     }

		     // Success codes are set after the loop, so they replace any error text gathered under
		     // the same code.
		     responseObject.put("200", " OK");
    		 responseObject.put("201", " Created");
    		 responseObject.put("204", " No Content");
    		 responseObject.put("302", " Found");
    		 responseObject.put("304", " Not Modified");
	     
	     Set<Map.Entry<String, Object>> joSet = responseObject.entrySet();
	     for (Map.Entry<String, Object> entry:joSet)
	     {
	    	 JSONObject jo = new JSONObject();
	    	 // Every key must parse as an integer. Only the 400 response carries the Error schema.
	    	 if(Integer.valueOf(entry.getKey()) == 400)
	    	 {
	    		JSONObject refObj = new JSONObject();
	    	    refObj.put("$ref", "\"#/definitions/Error\"");
	    	    jo = yamlRespDetailBuilder((String)entry.getValue(), refObj, null, null);
	    	 } else
	    		 jo = yamlRespDetailBuilder((String)entry.getValue(), null, null, null);
	    	 JSONObject respJo = new JSONObject();
	    	 respJo.put("required", true);
	    	 respJo.put("Object", jo);
	    	 respObject.put(entry.getKey(), respJo); 
	    	 oslcYaml.addResponses(entry.getKey(), jo);
	     }
	}
	
	/**
	 * True only when the entry exists and its global flag is true.
	 */
	private boolean isParamsGlobal(String paramsName){
		boolean isGlobal = false;
		if(paramsObject.containsKey(paramsName)) {
			JSONObject obj = (JSONObject)paramsObject.get(paramsName);
			if(obj.containsKey("global")) {
				isGlobal = (Boolean) obj.get("global");
			}
		}
		return isGlobal;
	}
	
	/**
	 * Appends every global entry of paramsObject. It must run after addYamlParams has loaded the
	 * table.
	 */
	private void globalParamsListBuilder(){
		Set<String> setStr = paramsObject.keySet();
		for (String str:setStr)
		{
			if(isParamsGlobal(str)) {
				globalParamsList.add(str);
			} 
		}
	}
	
	/**
	 * Describes GET on /path with the shared parameters from GetSystemAPI. The tag is System -
	 * followed by the path with its first letter upper-cased.
	 */
	private void setGetSystemAPI(String path, OslcYaml oslcYaml){
		oslcYaml.addMethodBasicInfo("/" + path , "get", "GET", null);
		List<String> getResponseList= getResponseObjectSource("GetSystemAPI");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/" + path, "get", str, statusContent(str, path.toLowerCase()));
		}
		oslcYaml.addMethodTags("/" + path, "get", new String[]{"System - "+capitalizeFirstLetter(path)});
		oslcYaml.addMethodProduces("/" + path, "get", new String[]{"application/json"});
		List<String> getParamsList= getParamsObjectSource("GetSystemAPI");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParamsSystem("\"#/parameters/"+str+"\"", path, "get", oslcYaml);
		}
	}
	
	/**
	 * Describes POST on /path with the shared parameters from PostSystemAPI and a required body.
	 */
	private void setPostSystemAPI(String path, OslcYaml oslcYaml){
		oslcYaml.addMethodBasicInfo("/" + path, "post", "POST", null);
		List<String> getResponseList= getResponseObjectSource("PostSystemAPI");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/" + path, "post", str, statusContent(str, path.toLowerCase()));
		}
		oslcYaml.addMethodTags("/" + path, "post", new String[]{"System - "+capitalizeFirstLetter(path)});
		oslcYaml.addMethodProduces("/" + path, "post", new String[]{"application/json"});
		List<String> getParamsList= getParamsObjectSource("PostSystemAPI");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParamsSystem("\"#/parameters/"+str+"\"", path, "post", oslcYaml);
		}
		
		JSONObject params = new JSONObject();
		params.put("in", "body");
		params.put("name", "body");
		params.put("required", "true");
		String description = "this is the body for post";
		params.put("description", description);
		
		oslcYaml.addMethodParams("/" + path, "post", params);
		
	}
	
	/**
	 * Describes GET on /path/childPath and adds the token parameter that generateJson built.
	 */
	private void setGetSystemAPIResource(String path, String childPath, JSONObject childNameParams, OslcYaml oslcYaml){
		oslcYaml.addMethodBasicInfo("/" + path + "/" + childPath , "get", "GET", null);
		List<String> getResponseList= getResponseObjectSource("GetSystemAPIResource");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/" + path + "/" + childPath, "get", str, statusContent(str, path.toLowerCase()));
		}
		oslcYaml.addMethodTags("/" + path + "/" + childPath, "get", new String[]{"System - "+capitalizeFirstLetter(path)});
		oslcYaml.addMethodProduces("/" + path + "/" + childPath, "get", new String[]{"application/json"});
		List<String> getParamsList= getParamsObjectSource("GetSystemAPIResource");
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParamsSystem("\"#/parameters/"+str+"\"", path + "/" + childPath, "get", oslcYaml);
		}
		oslcYaml.addMethodParams("/" + path + "/" + childPath , "get", childNameParams);
	}
	
	/**
	 * Describes POST on /path/childPath with the token parameter and a required body.
	 */
	private void setPostSystemAPIResource(String path, String childPath, JSONObject childNameParams, OslcYaml oslcYaml){
		oslcYaml.addMethodBasicInfo("/" + path+"/"+childPath, "post", "post", null);
		List<String> getResponseList= getResponseObjectSource("PostSystemAPIResource");
		for(String str: getResponseList) {
			oslcYaml.addMethodResponse("/" + path+"/"+childPath, "post", str, statusContent(str, path.toLowerCase()));
		}
		oslcYaml.addMethodTags("/" + path + "/" + childPath, "post", new String[]{"System - "+capitalizeFirstLetter(path)});
		oslcYaml.addMethodProduces("/" + path+"/"+childPath, "post", new String[]{"application/json"});
		List<String> getParamsList= getParamsObjectSource("PostSystemAPIResource");
		 
		addYamlParamsRequired(getParamsList);
		for(String str: getParamsList) {
			addYamlMethodParamsSystem("\"#/parameters/"+str+"\"", path+"/"+childPath, "post", oslcYaml);
		}
		oslcYaml.addMethodParams("/" + path + "/" + childPath , "post", childNameParams);
		
		JSONObject params = new JSONObject();
		params.put("in", "body");
		params.put("name", "body");
		params.put("required", "true");
		String description = "this is the body for post";
		params.put("description", description);
		oslcYaml.addMethodParams("/" + path + "/" + childPath, "post", params);
	}
	
	/**
	 * Copies the set into a JSON array in the set's iteration order.
	 */
	private JSONArray enumGenerator(Set<String> set){
		JSONArray jarr =  new JSONArray();
		for (String str:set)
		{
			jarr.add(str);
		}
		return jarr;
	}
	
	/**
	 * Reads every value of the OSLCSYSTEMACTION ALN domain. Values starting with get or is go to
	 * actionDomainGet, and all other non-empty values go to actionDomainPost, each wrapped in
	 * double quotes. Null or empty values are dropped. Values are appended to whatever the lists
	 * already hold.
	 */
	@SuppressWarnings("unchecked")
	private void actionDomainGenerater() throws RemoteException, MXException{

		MboSetRemote mboSet = MXServer.getMXServer().getMboSet("alndomain", userInfo);
		mboSet.setWhere("domainid = \'"+"OSLCSYSTEMACTION"+"\'");
		for (MboRemote mbo = mboSet.moveFirst(); mbo != null; mbo = mboSet.moveNext()){
			String str = mbo.getString("VALUE");
			if(str != null && !str.isEmpty() && !str.startsWith("get") && !str.startsWith("is")) {
				actionDomainPost.add("\"" + str + "\"");
			} else if( str != null && !str.isEmpty() && (str.startsWith("get")|| str.startsWith("is"))) {
				actionDomainGet.add("\"" + str + "\"");
			}
		} 

		mboSet.close();
	}
	
	/**
	 * Lists the actions for a resource path. It starts with the domain list for the method, then
	 * adds each web-service method of the primary object's service whose HTTP kind matches,
	 * written as "wsmethod:name". GET takes the methods flagged as HTTP GET; POST takes the rest.
	 */
	private JSONArray wsActionListGenerator(MosInfo objStrInfo, String method) throws RemoteException, MXException{

		JSONArray jarr = new JSONArray();
		if(method.equalsIgnoreCase("GET") && actionDomainGet != null){
			jarr.addAll(actionDomainGet);
		}else if(method.equalsIgnoreCase("POST") && actionDomainPost != null){
			jarr.addAll(actionDomainPost);
	
		}
		
		MosDetailInfo mosDetInfo = objStrInfo.getPrimaryMosDetailInfo();
		// A zombie MBO of the primary object gives access to its service. Without one, only the
		// domain actions are returned.
		Mbo zombieMbo = (Mbo)MXServer.getMXServer().getMboSet(mosDetInfo.getObjectName(), userInfo).getZombie();
		
		if(zombieMbo == null )
			return jarr;
		
		// The service name selects the ServiceInfo whose operation map lists the candidate
		// methods.
		AppService appService = (AppService)zombieMbo.getMboServer();
		ServiceInfo serviceInfo = MAXServiceDD.getServiceInfo(appService.getName());
		
		Map<String,MethodInfo> methodInfoMap = serviceInfo.getOperationInfoMap();
		Set<Map.Entry<String,MethodInfo>> entrySet = methodInfoMap.entrySet();
		
		String mosObjName = mosDetInfo.getObjectName();
		for (Map.Entry<String,MethodInfo> entry:entrySet)
		{
			boolean addaction = true;
			MethodInfo methodInfo = entry.getValue();
			ParamInfo[] params = methodInfo.getParameters();
			// A method whose first parameter is an MBO of another object is left out. Methods with
			// no parameters, with a non-MBO first parameter, or with an MBO parameter that has no
			// name are kept.
			if(params.length >= 1){
				if(params[0].isParamMbo()){
					String mboName = params[0].getMboName();
					if(mboName != null && !mboName.equals(mosObjName))
						addaction = false;
				}
			}
			if(addaction){
				if(methodInfo.isHttpGET() && method.equalsIgnoreCase("GET")){
					jarr.add("\""+"wsmethod:"+entry.getKey()+"\"");
				}else if(!methodInfo.isHttpGET() && method.equalsIgnoreCase("POST")){
					jarr.add("\""+"wsmethod:"+entry.getKey()+"\"");
				}
			}
		}
		
		
		return jarr;
	}
	
	/**
	 * Appends each saved query of the structure to savedQueryDescription as
	 * name(description):<br>URI<br><br>, and its name to savedQueryArr. A null description shows
	 * the name alone. This relies on generateJson having reset both fields for this structure.
	 */
	protected void addSavedQueryFromCache(String osName) throws RemoteException, MXException{
		
		List<SavedQueryInfo> list = MaxSavedQueryProcessor.getAllSavedQueriesForOS(osName, userInfo);
		if(list != null && list.size()>0) {
			for(SavedQueryInfo savedQuery: list) {
				String sqDescription = new String();
				if(savedQuery.getDescription()!=null) {
				sqDescription = savedQuery.getName() + "(" + savedQuery.getDescription() + ")";
				} else {
					sqDescription = savedQuery.getName();
				}
				savedQueryDescription.append(sqDescription + ":<br>" + getSavedQueryURIDet(savedQuery) + "<br><br>");
				String params = getSavedQueryURI(savedQuery);
				savedQueryArr.add(params);	
			}
		}
	}
	
	/**
	 * Upper-cases only the first character; the string must be non-empty.
	 */
	protected static String capitalizeFirstLetter(String string){
	     return string.substring(0, 1).toUpperCase() + string.substring(1, string.length());

	}
	
	/**
	 * Doubles each backslash, then escapes each double quote, then wraps the result in double
	 * quotes, so a"b becomes "a\"b". Backslashes are handled first so that the ones added for
	 * quotes are not doubled again. Null is returned unchanged.
	 */
	private String escapeDescription(String description)
	{
		String escapeDesc = description;
		if( escapeDesc != null ) {
			if(escapeDesc.indexOf("\\") > -1 ) {
				escapeDesc = escapeDesc.replace("\\", "\\\\");
			}
			if(escapeDesc.indexOf("\"") > -1) {
				escapeDesc = escapeDesc.replace("\"", "\\\"");
			}
			escapeDesc = "\"" + escapeDesc + "\"";
		}
		return escapeDesc;
	}
}
