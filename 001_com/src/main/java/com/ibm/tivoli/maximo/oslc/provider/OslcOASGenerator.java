/*
 * Builds an OpenAPI 3.0.0 description of the REST API and returns it as JSON bytes, accumulated in
 * one OslcYaml instance. generateJson sets the info and server, turns cached errors into shared
 * responses, and loads a JSON document that lists the parameters and response codes for each
 * method category. It then adds an Error schema and lets generateOSMeta write the GET, POST,
 * DELETE, child and attachment paths for each selected object structure. Routed system APIs are
 * added only when no os or tags filter is given. Common action paths are added last, and they
 * reuse the action names and the osNameList built while the structures were processed.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.oslc.OslcYaml;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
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
import psdi.util.Version;

/**
 * Holds state for one request. generateJson replaces oslcYaml on each call but keeps every other
 * field, so a second call on the same instance would add to osNameList and globalParamsList again.
 */
public class OslcOASGenerator {
	
	/**
	 * Identity used for the structure description lookup, the saved query lookup and the
	 * business-object set fetches.
	 */
	private UserInfo userInfo;
	
	/**
	 * Fixed in the constructor. It is joined directly to "jsonschemas/" with no separator in
	 * setGetOSResource.
	 */
	private String publicURI;
	
	/**
	 * Source of the os, tags and includeactions query parameters that choose what goes into the
	 * document.
	 */
	private OslcRequest request;
	
	/**
	 * Parameter definitions keyed by parameter name, each with "global", "required" and "Object"
	 * members. It is read from the "paramsObject" member of paramsObjectSource.
	 */
	private JSONObject paramsObject = new JSONObject() ;//yaml param values from json document
	
	/**
	 * Holds the HTML description text for each HTTP status code string. addResponseDetails may
	 * append several error lines to one code.
	 */
	private JSONObject responseObject = new JSONObject() ;//response descriptions keyed by http status code
	
	/**
	 * Wraps each response as {required: true, Object: detail}, keyed by status code, and is filled
	 * in addResponseDetails.
	 */
	private JSONObject respObject = new JSONObject() ;//response definitions keyed by http status code
	
	
	/**
	 * Names of the structures that passed the use-with and tag filters, in the order they were
	 * accepted. It becomes the osName enum of the common action paths, and an empty list keeps
	 * setCommonOSAction from running.
	 */
	private JSONArray osNameList = new JSONArray() ;//List of included objectstructures
	
	/**
	 * Built on the first call to loadRestSysActions and reused afterwards, so every structure and
	 * the common action paths see the same lists. The possible keys are GETCollection,
	 * GETResource, POSTCollection and POSTResource, and a key is absent when no action fell into
	 * it.
	 */
	private Map<String, List<OslcActionInfo> > restSysActions;
	
	/**
	 * Accumulator for the whole OpenAPI document. Every set* and add* method writes into it, and
	 * generateJson serializes it at the end.
	 */
	private OslcYaml oslcYaml = new OslcYaml();
	
	/**
	 * Whole parameter source document. Its top-level keys are method categories such as GetOS or
	 * PostOSResource, each with "parameters" and "responses" arrays, plus the "paramsObject"
	 * definitions.
	 */
	private JSONObject paramsObjectSource = new JSONObject(); //params documents
	
	/**
	 * Names whose definition has global set to true. getParamsObjectSource puts them ahead of
	 * every category's own parameters.
	 */
	private List<String> globalParamsList = new ArrayList<String>(); //global params
	
	public OslcOASGenerator(UserInfo userInfo, OslcRequest request) throws MXException{
		this.userInfo = userInfo;
		publicURI = OslcUtils.getOslcWebAppURL();
		this.request = request;
	}

	/**
	 * Returns the serialized document. getBytes() with no argument uses the platform default
	 * charset.
	 */
	public byte[] generateJson() throws MXException, RemoteException {
		// A fresh accumulator, so paths from an earlier call are not carried over.
		oslcYaml = new OslcYaml();
		oslcYaml.setIsJson(true);
		oslcYaml.setOpenAPIVersion("3.0.0");
		
		StringBuilder strb = new StringBuilder();
		strb.append("<br><div><span>Maximo JSON API Wikis - ");
		strb.append("<a ");
		strb.append(" href=\"https://www.ibm.com/developerworks/community/wikis/home?lang=en#!/wiki/IBM%20Maximo%20Asset%20Management/page/Maximo%20JSON%20API\" ");
		strb.append(" target=\"_blank\">Maximo JSON API Documents</a>");
		strb.append("</span></div><br>");
		oslcYaml.setInfo("Maximo RESTful API", strb.toString(), Version.getProductVersion());
		oslcYaml.setSchemes(new String[] {"http","https"});
		JSONObject server = new JSONObject();
		String webUrl = OslcUtils.getOslcWebAppURL();
		// The server URL falls back to a fixed localhost address when the web app URL is null or
		// empty.
		if(webUrl != null && !webUrl.isEmpty() && !webUrl.equals("")){
			server.put("url", webUrl);
		}else{
			server.put("url", "http://localhost/maximo/oslc");
		}
		oslcYaml.setServer(server);
		
		// These three steps must run before any structure is processed. getParamsObjectSource
		// reads paramsObjectSource, and an unloaded document has no category entries, so the first
		// lookup would throw.
		addResponseDetails();
		addYamlParamsFromFile();
		addYamlDefErrorModel(oslcYaml);
		
		// A comma-separated tag filter passed through to generateOSMeta.
		String tags = request.getQueryParam("tags");
		
		// A single structure name. It is looked up uppercased, but the map key keeps the caller's
		// case, and that key becomes osName downstream.
		String os = request.getQueryParam("os");
		Map<String, OslcResourceInfo> oslcInfoMap = new HashMap<String, OslcResourceInfo>();
		if(os != null){
			OslcResourceInfo oslcInfo = OslcResourceCache.getInstance().getOslcResourceInfo(os.toUpperCase());
			oslcInfoMap.put(os, oslcInfo);
		}else{
			oslcInfoMap = OslcResourceCache.getInstance().getOslcResourceMap();
		}
				
		Set<Map.Entry<String,OslcResourceInfo>> oslcInfoSet = oslcInfoMap.entrySet();
		// Each entry either writes its paths or is skipped by the filters inside generateOSMeta.
		for(Map.Entry<String,OslcResourceInfo> oslcInfoEntry: oslcInfoSet){
			generateOSMeta(oslcInfoEntry.getKey(), oslcInfoEntry.getValue(), tags);
		}
		// Routed system APIs only appear in the unfiltered document.
		if(os == null && tags == null){
			setApiRouteMethod();
		}
		
		// Common actions need at least one accepted structure and includeactions=true. Meeting
		// these also guarantees that loadRestSysActions has initialised restSysActions.
		if(osNameList!= null && osNameList.size()>0 && request.getBooleanQueryParam("includeactions", false)){
			setCommonOSAction();
		}
		
		return oslcYaml.getJSON().toString().getBytes();
		
	}
	
	/**
	 * Checks one structure against the use-with and tag filters, then writes all of its paths. An
	 * accepted structure is recorded in osNameList before any path is written.
	 */
	private void generateOSMeta(
			String osName, 
			OslcResourceInfo oslcResourceInfo, 
			String tags) throws RemoteException, MXException {
		
		// The tag is computed before the filters, so the description lookup runs even for
		// structures that get skipped.
		String osTag = generateTagForOS(osName);
			
			MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
			
			// Converts the stored use-with value to its internal INTUSEWITH domain value before
			// comparing it.
			String useWith = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH", mosInfo.getUseWithApp()) ;
			
			boolean allowIntOSAsRes = OslcResourceCache.getInstance().isAllowIntegrationOSAsResource();
			
			// Accepts "OSLC" structures, and also "INTEGRATION" ones when the cache allows
			// integration structures as resources. Every other value returns without writing
			// anything.
			if (!useWith.equalsIgnoreCase("OSLC") && !
					(allowIntOSAsRes && useWith.equalsIgnoreCase("INTEGRATION"))
					) {
				return;
			}
			boolean include = false;
			// With tags "a, b", the split gives "a" and " b", and trimming turns them into "a" and
			// "b". The structure is included if its tags contain either one. A null or empty tags
			// parameter means no filtering.
			if(tags != null && !tags.isEmpty()){
				if(mosInfo.getTags() == null || mosInfo.getTags().isEmpty() ){
					return;
				}
				String[] searhtags = tags.split(",");
				
				for(int i=0;i<searhtags.length;i++){
					String tag = searhtags[i].trim();
					
					if(mosInfo.getTags().contains(tag)){
						include = true;
					}
				}
				if(!include){
					return;
				}
			}
			
			osNameList.add(osName);
			// loadWSMethodActions fills this map, and the setOASActionMethod calls below read it.
			Map<String, List<MethodInfo>> wsmethodActions = new HashMap<String, List<MethodInfo>>();
			
			// Both objects are built once and shared by the GET and POST paths of this structure.
			JSONObject actionObject = loadActions(osName, mosInfo,wsmethodActions);
			JSONObject savedQueryObject = loadSavedQuery(osName);
			
			setGetOS(osName,osTag,mosInfo,savedQueryObject,actionObject);
			setGetOSResource(osName,osTag,mosInfo,actionObject);
			if(request.getBooleanQueryParam("includeactions", false)){
				setOASActionMethod(osName, osTag+" GET Actions", mosInfo,"GETCollection", "GetOS", "get", false, wsmethodActions);
				setOASActionMethod(osName, osTag+" GET Actions", mosInfo,"GETResource", "GetOSResource", "get", true, wsmethodActions);
			}
			
			// Query-only structures get only the two GET paths, with no DELETE or POST.
			if (!mosInfo.isQueryOnly()) {
				setDeleteResource(osName,osTag);
				setPostOS(osName,osTag,mosInfo,actionObject);
				setPostOSResource(osName,osTag,mosInfo,actionObject);
				
				if(request.getBooleanQueryParam("includeactions", false)){
					setOASActionMethod(osName, osTag+" POST Actions", mosInfo,"POSTCollection", "PostOS", "post",false, wsmethodActions);
					setOASActionMethod(osName, osTag+" POST Actions", mosInfo,"POSTResource", "PostOSResource", "post",true, wsmethodActions);
				}
			}
			Map<String, OslcResourceDetailInfo> oslcResourceDetailInfo = oslcResourceInfo.getOslcRelatedResources();
			// With only one related resource, no child object paths are written.
			if(oslcResourceDetailInfo.size()>1){
				setGetOSResourceChildObjectSet(oslcResourceDetailInfo,osName,osTag);
				setGetOSResourceChildObject(oslcResourceDetailInfo,osName,osTag);
			}
			Set<Map.Entry<String,OslcResourceDetailInfo>> oslcResourceDetailInfoSet = oslcResourceDetailInfo.entrySet();
			for(Map.Entry<String,OslcResourceDetailInfo> entry: oslcResourceDetailInfoSet ){
				// Each key that contains "DOCLINKS" triggers setAttachment, so two such keys would
				// write the same four attachment paths twice.
				if(entry.getKey().contains("DOCLINKS")){
					setAttachment(osName,osTag);
					
				}
			}
			// Registers the required parameter definitions again for every accepted structure.
			addYamlParams2Yaml(oslcYaml);
	}
	
	protected void addYamlDefs(OslcYaml oslcYaml, String osName){
		
	}
	
	/**
	 * Reads the parameter document, exposes its "paramsObject" member, and collects the global
	 * parameter names. A "global" value that is not a Boolean fails on the cast.
	 */
	protected void addYamlParamsFromFile() throws MXException{
		paramsObjectSource = readFromStream(null,"OASParamsSourceDocument.json");
		paramsObject = (JSONObject)paramsObjectSource.get("paramsObject");
		
		Set<String> setStr = paramsObject.keySet();
		for(String str: setStr){
			boolean isGlobal = false;
			if(paramsObject.containsKey(str)){
				JSONObject obj = (JSONObject)paramsObject.get(str);
				if(obj.containsKey("global")){
				 isGlobal = (boolean)obj.get("global");
				}
			}
			if(isGlobal){
				globalParamsList.add(str);
			}
		}	
	}
	
	/**
	 * Adds an optional query parameter named "action". Its enum is the GET or POST array of the
	 * resource or collection half of actionObject, chosen by uppercasing method.
	 */
	protected void addYamlParamsAction(String path,String method, boolean isResource,MosInfo mosInfo, JSONObject actionObject) throws MXException, RemoteException{
		
		JSONObject actions = null;
		if(isResource){
			actions = (JSONObject)actionObject.get("resource");
		}else{
			actions  = (JSONObject)actionObject.get("collection");
		}
		String description = "Actions";
		if(actions != null){
			description = (String)actions.get("description");
		}
		JSONArray jarr = (JSONArray)(actions.get(method.toUpperCase()));
		JSONObject jo = OslcOASUtil.yamlParamsDetailBuilder("query", "action", "string", false, description, "action", null, null,jarr);
        oslcYaml.addMethodParams(path, method.toLowerCase(),jo);
	}
	
	/**
	 * Adds the optional savedQuery parameter to the collection path, using the query names as its
	 * enum and the HTML list as its description.
	 */
	protected void addYamlParamsSavedQuery(String osName,String method,JSONObject savedQueryObject) throws MXException{
		String description =   (String)savedQueryObject.get("oasdescription");
		JSONArray savedQueryArray =  (JSONArray)savedQueryObject.get("queries");
		JSONObject jo = OslcOASUtil.yamlParamsDetailBuilder("query", "savedQuery", "string", false, description, "savedQuery", null, null,savedQueryArray);
        oslcYaml.addMethodParams("/os/"+osName.toLowerCase(), method.toLowerCase(), jo);
	}
	
	/**
	 * Loads a classpath resource. A relative filename resolves against this class's package, and
	 * an IOException is rethrown as an MXApplicationException with key oslc/yamlio.
	 */
	public static JSONObject readFromStream(String path, String filename) throws MXException {
		JSONObject jo = new JSONObject();
		try{
			InputStream in =  OslcOASGenerator.class.getResourceAsStream(filename);
			byte[] responseBody = Util.getByteArrayFromInputStream(in);
			jo = OslcUtils.bytesToJSONObject(responseBody);
		}catch (IOException e) {
			 throw new MXApplicationException("oslc", "yamlio", e);
		}
		return jo;
	}
	
	/**
	 * Only definitions whose "required" equals Boolean true are registered as document-level
	 * parameters. A string "true" would not match.
	 */
	protected void addYamlParams2Yaml(OslcYaml oslcYaml){
		Set<String> setStr = paramsObject.keySet();
		for(String str: setStr){
			JSONObject obj = (JSONObject)paramsObject.get(str);
			if(obj.get("required").equals(true)){
				oslcYaml.addParameters(str,(JSONObject)obj.get("Object"));
			}
		}
	}
	
	/**
	 * Builds the Error schema: an object with string statusCode, message and responseCode, and an
	 * extendError object holding moreInfo.href as a string. The 400 responses point to it through
	 * #/definitions/Error.
	 */
	protected void addYamlDefErrorModel(OslcYaml oslcYaml){
		
		
		JSONObject errorSchema = new JSONObject();
		// The single string schema object is reused as the type of href.
		JSONObject moreInfoSchema = new JSONObject();//href - String 
		moreInfoSchema.put("type", "string");
		
		JSONObject hrefObj = new JSONObject();//href - String
		hrefObj.put("href", moreInfoSchema);
		
		JSONObject propertyObj = new JSONObject();//properties - href
		propertyObj.put("properties", hrefObj);
		propertyObj.put("type", "object");
		
		JSONObject propertyObjName = new JSONObject();//moreInfo - properties - href
		propertyObjName.put("moreInfo", propertyObj);
		
		JSONObject extendObj = new JSONObject();//extendError - properties - moreInfo
		extendObj.put("properties", propertyObjName);
		extendObj.put("type", "object");
		
		errorSchema.put("extendError", extendObj);
		
		JSONObject stringSchema = new JSONObject();//statusCode, message, responseCode - String 
		stringSchema.put("type", "string");
		
		errorSchema.put("statusCode", stringSchema);
		errorSchema.put("message", stringSchema);
		errorSchema.put("responseCode", stringSchema);
		
		JSONObject errorObj = new JSONObject();//errorSchema - statuscode,message
		errorObj.put("type", "object");
		errorObj.put("properties", errorSchema);
		
		oslcYaml.addDefinitionsProperties("Error","Error",errorObj);
	}
	
	/**
	 * For example, description "Assets" with osName "mxasset" gives "Assets (MXASSET)". With no
	 * description, the name is returned in its given case.
	 */
	private String generateTagForOS(String osName) throws RemoteException,
			MXException {
		StringBuilder strb = new StringBuilder();
		String str = OslcOSDescriptionCache.getInstance().getDescForOS(osName, userInfo);
		if(str != null && !str.isEmpty()){
			strb.append(str).append(" ("+osName.toUpperCase()+")");
		}else{
			strb.append(osName);
		}
		return strb.toString();
	}
	
	/**
	 * Collection GET on /os/{lowercased name}. It is the only GET that receives the savedQuery
	 * parameter.
	 */
	protected void setGetOS(String osName,String ostag,MosInfo mosInfo,JSONObject savedQueryObject,JSONObject actionObject) throws MXException, RemoteException{
		setGetMethod(osName,ostag,mosInfo,savedQueryObject,actionObject,"/os/" + osName.toLowerCase(),"get",null,"GetOS",false);
	}
	
	/**
	 * The description links to the JSON schema of the structure, which uses osName as given, while
	 * the path uses the lowercased name.
	 */
	protected void setGetOSResource(String osName,String osTag,MosInfo mosInfo, JSONObject actionObject) throws RemoteException, MXException{
		String description = "<a href=\"" + publicURI + "jsonschemas/" + osName + "\" target=\"_blank\">Click to see the JSON Schema</a>";
		setGetMethod(osName,osTag,mosInfo,null,actionObject,"/os/" + osName.toLowerCase() + "/{id}","get",description,"GetOSResource",true );
	}
	
	/**
	 * Writes one GET operation in this order: basic info, tag, produces, category parameters, the
	 * saved query parameter for collections only, the action parameter, then the category's
	 * response codes.
	 */
	protected void setGetMethod(String osName,String ostag,MosInfo mosInfo, JSONObject savedQueryObject, JSONObject actionObject,String path,String method,String description,String methodCategory,boolean isResource ) throws MXException, RemoteException {
        oslcYaml.addMethodBasicInfo(path, method, null, description);
        oslcYaml.addMethodTags(path,method, new String[] {ostag});
        oslcYaml.addMethodProduces(path,method, new String[] {"application/json"});
        
        // methodCategory must be a top-level key of the parameter document, or
        // getParamsObjectSource throws.
        List<String>  getParamsList =  getParamsObjectSource(methodCategory);
	    //Add GET params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, path, method, oslcYaml);
        }
	    
        if(!isResource ){//getOS , saved Query parmas
        	addYamlParamsSavedQuery(osName,method,savedQueryObject);
	    }
        addYamlParamsAction(path,method,isResource,mosInfo,actionObject);
        
        List<String>  getResponseList =  getResponseObjectSource(methodCategory);
        // Adds one response for each status code listed under the category.
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse(path, method, str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * Writes the create operation. Its request body is required and is described by the primary
	 * object name, with an empty application/json content schema.
	 */
	protected void setPostOS(String osName,String osTag,MosInfo mosInfo, JSONObject actionObject) throws MXException, RemoteException{
        oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase(), "post", "POST", "Create a new resource");
        oslcYaml.addMethodTags("/os/" + osName.toLowerCase(), "post", new String[] {osTag});
        oslcYaml.addMethodProduces("/os/" + osName.toLowerCase(), "post", new String[] {"application/json"});
        oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase(), "post", new String[] {"application/json"});
        
        List<String>  getParamsList =  getParamsObjectSource("PostOS");
        //Add POST Params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase(), "post", oslcYaml);
        }
        
        JSONObject body = new JSONObject();
        body.put("required", true);
        body.put("description", "Create a new "+mosInfo.getPrimaryMosDetailInfo().getObjectName());
        oslcYaml.addMethodRequestBody("/os/"+osName.toLowerCase(),"post", body);
        // The empty object gives the request body a media type without describing its shape.
        oslcYaml.addMethodRequestBodyContent("/os/"+osName.toLowerCase(), "post", "application/json", new JSONObject());

        // The collection POST action enum comes from actionObject.collection.POST.
        addYamlParamsAction("/os/"+osName.toLowerCase(),"post",false,mosInfo,actionObject);
        
        List<String>  getResponseList =  getResponseObjectSource("PostOS");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase(), "post", str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * The POST on a single resource is described as an update of the primary object, with a
	 * required JSON body and the resource POST actions.
	 */
	protected void setPostOSResource(String osName,String osTag,MosInfo mosInfo, JSONObject actionObject) throws MXException, RemoteException{
        oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase()+"/{id}", "post", null, null);
        oslcYaml.addMethodTags("/os/" + osName.toLowerCase()+"/{id}", "post", new String[] {osTag});
        oslcYaml.addMethodProduces("/os/" + osName.toLowerCase()+"/{id}", "post", new String[] {"application/json"});
        oslcYaml.addMethodConsumes("/os/" + osName.toLowerCase()+"/{id}", "post", new String[] {"application/json"});
        
        
        List<String>  getParamsList =  getParamsObjectSource("PostOSResource");
        //Add POST Params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}", "post", oslcYaml);
        }
        
        JSONObject body = new JSONObject();
        body.put("required", true);
        body.put("description", "Update "+mosInfo.getPrimaryMosDetailInfo().getObjectName()+" Object");
        oslcYaml.addMethodRequestBody("/os/"+osName.toLowerCase()+"/{id}","post", body);
        oslcYaml.addMethodRequestBodyContent("/os/"+osName.toLowerCase()+"/{id}", "post", "application/json", new JSONObject());
        
        addYamlParamsAction("/os/"+osName.toLowerCase()+"/{id}","post",true,mosInfo,actionObject);
        
        List<String>  getResponseList =  getResponseObjectSource("PostOSResource");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}", "post", str, OslcOASUtil.statusContent(str));
        }
	}	
	
	/**
	 * DELETE on a single resource, with no produces, consumes or body entries.
	 */
	protected void setDeleteResource(String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/" + osName.toLowerCase() + "/{id}","delete", null, null);
        oslcYaml.addMethodTags("/os/" + osName.toLowerCase() + "/{id}","delete", new String[] {osTag});
        
        List<String>  getParamsList =  getParamsObjectSource("DeleteResource");
        //Add DELETE Params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}", "delete", oslcYaml);
        }
        
        List<String>  getResponseList =  getResponseObjectSource("DeleteResource");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}", "delete", str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * GET on a related child collection of one resource. The childObject path parameter is limited
	 * to an enum built from the related resources.
	 */
	public void setGetOSResourceChildObjectSet(Map<String, OslcResourceDetailInfo> oslcRelatedResources,String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/{childObject}", "get", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/{childObject}","get", new String[] {osTag});
		oslcYaml.addMethodProduces("/os/"+osName.toLowerCase()+"/{id}/{childObject}","get", new String[] {"application/json"});
        oslcYaml.addMethodConsumes("/os/"+osName.toLowerCase()+"/{id}/{childObject}","get", new String[] {"application/json"});
        
        List<String>  getParamsList =  getParamsObjectSource("GetOSResourceChildObjectSet");
	    //Add child object set params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/{childObject}", "get", oslcYaml);
        }
        
        JSONObject params = new JSONObject();
        params.put("in", "path");
        params.put("name", "childObject");
        params.put("required",true);
		params.put("type", "string");
        params.put("enum", OslcOASUtil.generateEnumFromRelatedResources(oslcRelatedResources));
		params.put("description", "Child Object");
		
		oslcYaml.addMethodParams("/os/"+osName.toLowerCase()+"/{id}/{childObject}", "get", params);
		
        List<String>  getResponseList =  getResponseObjectSource("GetOSResourceChildObjectSet");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/{childObject}", "get", str, OslcOASUtil.statusContent(str));
        }
		
	} 
	
	/**
	 * GET on one child record. Only childObject gets an explicit enum parameter here, and any
	 * childObjectID definition must come from the category's parameter list.
	 */
	protected void setGetOSResourceChildObject(Map<String, OslcResourceDetailInfo> oslcRelatedResources,String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/{childObject}/{childObjectID}", "get", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/{childObject}/{childObjectID}", "get", new String[] {osTag});
		
		
		List<String>  getParamsList =  getParamsObjectSource("GetOSResourceChildObject");
	    //Add child object params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/{childObject}/{childObjectID}", "get", oslcYaml);
        }
        
        JSONObject params = new JSONObject();
        params.put("in", "path");
        params.put("name", "childObject");
        params.put("required",true);
        params.put("type", "string");
		params.put("description", "Child Object");
		params.put("enum", OslcOASUtil.generateEnumFromRelatedResources(oslcRelatedResources));
		oslcYaml.addMethodParams("/os/"+osName.toLowerCase()+"/{id}/{childObject}/{childObjectID}", "get", params);
		
        List<String>  getResponseList =  getResponseObjectSource("GetOSResourceChildObject");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/{childObject}/{childObjectID}", "get", str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * The category key is spelled "GetOSResourceAttahchment" and must match the parameter document
	 * character for character. The same applies to the other attachment categories.
	 */
	protected void setGetOSResourceAttachment(String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "get", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "get", new String[] {osTag});
		
		List<String>  getParamsList =  getParamsObjectSource("GetOSResourceAttahchment");
	    //Add attachment params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "get", oslcYaml);
        }
		
        List<String>  getResponseList =  getResponseObjectSource("GetOSResourceAttahchment");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "get", str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * The attachment upload body is declared as an in=body parameter, unlike the requestBody used
	 * by setPostOS.
	 */
	protected void setPostOSResourceAttachment(String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", new String[] {osTag});
		oslcYaml.addMethodProduces("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", new String[] {"application/json"});
        oslcYaml.addMethodConsumes("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", new String[] {"application/json"});
		
		List<String>  getParamsList =  getParamsObjectSource("PostOSResourceAttahchment");
	    //Add attachment params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/DOCLINKS", "post", oslcYaml);
        }
        
        JSONObject params = new JSONObject();
        params.put("in", "body");
        params.put("name", "body");
        params.put("required",true);
		params.put("description", "POST Attachement Body");
		oslcYaml.addMethodParams("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", params);
		
		List<String>  getResponseList =  getResponseObjectSource("PostOSResourceAttahchment");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS", "post", str, OslcOASUtil.statusContent(str));
        }
	}
	
	protected void setDeleteOSResourceAttachment(String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "delete", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "delete", new String[] {osTag});
		
		
		List<String>  getParamsList =  getParamsObjectSource("DeleteOSResourceAttahchment");
	    //Add attachment params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "delete", oslcYaml);
        }
		
        List<String>  getResponseList =  getResponseObjectSource("DeleteOSResourceAttahchment");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/{docid}", "delete", str, OslcOASUtil.statusContent(str));
        }
	}
	
	protected void setGetOSResourceAttachmentMeta(String osName,String osTag){
		oslcYaml.addMethodBasicInfo("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}", "get", null, null);
		oslcYaml.addMethodTags("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}", "get", new String[] {osTag});
		oslcYaml.addMethodProduces("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}","get", new String[] {"application/json"});
        oslcYaml.addMethodConsumes("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}", "get", new String[] {"application/json"});
		
        List<String>  getParamsList =  getParamsObjectSource("GetOSResourceAttahchmentMeta");
	    //Add attachment meta params
        OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
        for(String str: getParamsList){
        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}", "get", oslcYaml);
        }
		
        List<String>  getResponseList =  getResponseObjectSource("GetOSResourceAttahchmentMeta");
        for(String str:getResponseList){
        	oslcYaml.addMethodResponse("/os/"+osName.toLowerCase()+"/{id}/DOCLINKS/meta/{docid}", "get", str, OslcOASUtil.statusContent(str));
        }
	}
	
	/**
	 * Writes the four attachment paths in order: metadata GET, content GET, upload POST and
	 * DELETE.
	 */
	protected void setAttachment(String osName,String osTag){
		setGetOSResourceAttachmentMeta(osName,osTag);
		setGetOSResourceAttachment(osName,osTag);
    	setPostOSResourceAttachment(osName,osTag);
        setDeleteOSResourceAttachment(osName,osTag);
	}
	
	/**
	 * Returns {resource: {GET, POST, description}, collection: {GET, POST, description}}. The four
	 * arrays are filled in turn by structure actions, system actions and web-service methods, so a
	 * name found by two sources appears twice.
	 */
	protected JSONObject loadActions(String osName, MosInfo mosInfo,Map<String, List<MethodInfo>> wsmethodObject) {
		
		JSONObject actionObject = new JSONObject();
		
		JSONArray resourcePostArray = new JSONArray();
		JSONArray resourceGetArray = new JSONArray();
		JSONArray collectionPostArray = new JSONArray();
		JSONArray collectionGetArray = new JSONArray();
		
		loadOsOslcActions(osName,resourcePostArray,resourceGetArray,collectionPostArray,collectionGetArray);
		loadRestSysActions(osName,resourcePostArray,resourceGetArray,collectionPostArray,collectionGetArray);
		loadWSMethodActions(osName,resourcePostArray,resourceGetArray,collectionPostArray,collectionGetArray,mosInfo,wsmethodObject);
		
		JSONObject resourceobject = new JSONObject();
		resourceobject.put("GET", resourceGetArray);
		resourceobject.put("POST", resourcePostArray);
		resourceobject.put("description", "Actions");
		
		JSONObject collectionobject = new JSONObject();
		collectionobject.put("GET", collectionGetArray);
		collectionobject.put("POST", collectionPostArray);
		collectionobject.put("description", "Actions");
		
		actionObject.put("resource",resourceobject);
		actionObject.put("collection",collectionobject);
		
		return actionObject;
	}
	
	/**
	 * Every action defined on the structure goes only into the resource POST array. The other
	 * three arrays are left unchanged.
	 */
	protected void loadOsOslcActions(String osName,JSONArray resourcePostArray,JSONArray resourceGetArray,JSONArray collectionPostArray,JSONArray collectionGetArray) {
		
		Map<String, OslcActionInfo> osOslcActions = OslcActionCache.getInstance().getActions(osName);
		if(osOslcActions != null){
			Set<Map.Entry<String,OslcActionInfo>> actionSet = osOslcActions.entrySet();
			for(Map.Entry<String,OslcActionInfo> entry: actionSet){
				resourcePostArray.add(entry.getValue().getName());
			}
		}
	}
	
	/**
	 * On the first call, each system action is sorted into a category by instantiating its handler
	 * class. isGET picks GET or POST, and isCollection picks collection or resource. Actions with
	 * no class name, or whose class cannot be instantiated, are left out.
	 */
	protected void loadRestSysActions(String osName,JSONArray resourcePostArray,JSONArray resourceGetArray,JSONArray collectionPostArray,JSONArray collectionGetArray) {
		
		if(this.restSysActions == null) {
			
			// This local variable shadows the field. The assignActions calls below read the field,
			// which is set to an empty map if the cache returned null or no handler could be
			// built.
			Map<String, OslcActionInfo> restSysActions = RESTSysActionCache.getInstance().getAllActions();
			
			if(restSysActions != null){
				Set<Map.Entry<String,OslcActionInfo>> actionSet = restSysActions.entrySet();
				
				for(Map.Entry<String,OslcActionInfo> entry: actionSet){
					
					RESTActionHandler actionHandler = null;
					
					OslcActionInfo actionInfo = entry.getValue();
					String clazzName = actionInfo.getClassName();
					
					if(clazzName != null)
					{
						try {
							actionHandler = (RESTActionHandler) java.lang.Class.forName(clazzName).newInstance();
						} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
							//skip actions whose handler class cannot be instantiated
							continue;
						}
						
						if(actionHandler.isGET())
						{
							if(this.restSysActions == null){
								this.restSysActions = new HashMap<String,List<OslcActionInfo> >();
							}
							
							if(actionHandler.isCollection())
							{
								List<OslcActionInfo> getCollectionActions = this.restSysActions.get("GETCollection");
								
								if(getCollectionActions == null){
									getCollectionActions = new ArrayList<OslcActionInfo>();
									this.restSysActions.put("GETCollection", getCollectionActions);
								}
								getCollectionActions.add(entry.getValue());
							}
							else
							{
								List<OslcActionInfo> getResourceActions = this.restSysActions.get("GETResource");
								
								if(getResourceActions == null){
									getResourceActions = new ArrayList<OslcActionInfo>();
									this.restSysActions.put("GETResource", getResourceActions);
								}
								getResourceActions.add(entry.getValue());
							}
						}
						else
						{
							if(this.restSysActions == null){
								this.restSysActions = new HashMap<String,List<OslcActionInfo> >();
							}
							
							if(actionHandler.isCollection())
							{
								List<OslcActionInfo> postCollectionActions = this.restSysActions.get("POSTCollection");
								
								if(postCollectionActions == null){
									postCollectionActions = new ArrayList<OslcActionInfo>();
									this.restSysActions.put("POSTCollection", postCollectionActions);
								}
								postCollectionActions.add(entry.getValue());
							}
							else
							{
								List<OslcActionInfo> getResourceActions = this.restSysActions.get("POSTResource");
								
								if(getResourceActions == null){
									getResourceActions = new ArrayList<OslcActionInfo>();
									this.restSysActions.put("POSTResource", getResourceActions);
								}
								getResourceActions.add(entry.getValue());
							}
						}
					}
				}
			}
		}
		
		// Ensures the field is non-null even when nothing was sorted, so later calls skip the
		// rebuild and get() returns null for absent categories.
		if(this.restSysActions == null){
			this.restSysActions = new HashMap<String,List<OslcActionInfo> >();
		}
		
		// Copies each category's action names into the matching array of the current structure.
		OslcOASUtil.assignActions(restSysActions.get("GETCollection"),collectionGetArray);
		OslcOASUtil.assignActions(restSysActions.get("GETResource"),resourceGetArray);
		OslcOASUtil.assignActions(restSysActions.get("POSTCollection"),collectionPostArray);
		OslcOASUtil.assignActions(restSysActions.get("POSTResource"),resourcePostArray);
	}
	
	/**
	 * Adds methods of the application service behind the primary object as "wsmethod:name"
	 * actions, only at resource level, so wsmethodObject only ever gets GETResource and
	 * POSTResource keys. A RemoteException or MXException is printed and swallowed, which keeps
	 * whatever was added before it.
	 */
	protected void loadWSMethodActions(String osName,JSONArray resourcePostArray,JSONArray resourceGetArray,JSONArray collectionPostArray,JSONArray collectionGetArray,MosInfo mosInfo,Map<String, List<MethodInfo>> wsmethodObject) {
		
		MosDetailInfo mosDetInfo = mosInfo.getPrimaryMosDetailInfo();
		
		try {
			// An empty (zombie) object of the primary type gives access to its owning AppService
			// without loading any record.
			Mbo zombieMbo = (Mbo) MXServer.getMXServer().getMboSet(mosDetInfo.getObjectName(),userInfo).getZombie();
			String mosObjName = mosDetInfo.getObjectName();
			if (zombieMbo != null)
			{
				AppService  appService =  (AppService) zombieMbo.getMboServer();
				
				ServiceInfo serviceInfo = MAXServiceDD.getServiceInfo(appService.getName());
				
				Map<String, MethodInfo> methodInfoMap = serviceInfo.getOperationInfoMap();
				
				Set<Map.Entry<String,MethodInfo>> entrySet = methodInfoMap.entrySet();
				
				for(Map.Entry<String,MethodInfo> entry: entrySet){
					boolean addaction = true;
					MethodInfo methodInfo = entry.getValue();
					ParamInfo[] params = methodInfo.getParameters();
					
					// An operation qualifies only if its first parameter is a business object
					// whose name is null or equal to the primary object name. For primary "A",
					// first parameter "A" qualifies, "B" does not, and an operation with no
					// parameters does not either.
					if(params.length >= 1 && params[0].isParamMbo()){
						String mboName = params[0].getMboName();
						if(mboName != null && !mboName.equals(mosObjName))
						{
							addaction = false;
						}
					}
					else
					{
						addaction = false;
					}
					
					if(addaction)
					{
						// HTTP GET operations go to the resource GET list, and every other
						// operation goes to resource POST.
						if(methodInfo.isHttpGET()){
							resourceGetArray.add("wsmethod:"+entry.getKey());
							
							List<MethodInfo> getResourceActions = wsmethodObject.get("GETResource");
							
							if(getResourceActions == null){
								getResourceActions = new ArrayList<MethodInfo>();
								wsmethodObject.put("GETResource", getResourceActions);
							}
							getResourceActions.add(entry.getValue());
						}
						else
						{
							resourcePostArray.add("wsmethod:"+entry.getKey());
							
							List<MethodInfo> postResourceActions = wsmethodObject.get("POSTResource");
							
							if(postResourceActions == null){
								postResourceActions = new ArrayList<MethodInfo>();
								wsmethodObject.put("POSTResource", postResourceActions);
							}
							postResourceActions.add(entry.getValue());
						}
					}
				}
			}
		} catch (RemoteException | MXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {queries: names, oasdescription: HTML}. With one query "Q" described as "D" with
	 * parameter p, the description is "Saved Query List <br>Q(D):<br>Q&sqp:p={p}<br>". The
	 * substring call removes only the last of the two trailing <br> tags.
	 */
	protected JSONObject loadSavedQuery(String osName) throws RemoteException, MXException  {
		JSONObject savedQueryObject = new JSONObject();		
		JSONArray savedQueryArray = new JSONArray();
		
		StringBuilder savedQueryDescription = new StringBuilder();
		
		List<SavedQueryInfo> list = MaxSavedQueryProcessor.getAllSavedQueriesForOS(osName, userInfo);
		if(list!= null && list.size()>0){
			for(SavedQueryInfo savedQuery: list){
				String savdQueryDesc;
				if(savedQuery.getDescription() != null) {
					 savdQueryDesc = (savedQuery.getName()+ "("+savedQuery.getDescription()+")");
				}else {
				     savdQueryDesc = (savedQuery.getName());
				}
				savedQueryDescription.append(savdQueryDesc +":<br>"+ getSavedQueryURIDet(savedQuery)+"<br><br>" ) ;
				String params = getSavedQueryURI(savedQuery);
				
				savedQueryArray.add(params);
				
			}
		}
		savedQueryObject.put("queries", savedQueryArray);
		String description ;
		// When there are no saved queries, the description is the fixed "Saved Query " text and
		// the queries array is empty.
		if(savedQueryDescription.length()==0){
			description = "Saved Query ";
		}else{
			description = "Saved Query List <br>"+savedQueryDescription.toString().substring(0, savedQueryDescription.toString().length() - 4 );
		}
		savedQueryObject.put("oasdescription",description);
		
		return savedQueryObject;
	}
	
    /**
     * Appends "&sqp:name={name}" for each declared parameter. For example, query Q with parameters
     * x and y gives "Q&sqp:x={x}&sqp:y={y}", in map iteration order.
     */
    private String getSavedQueryURIDet(SavedQueryInfo savedQuery) {
    	
   	    String params =  savedQuery.getName();
   	    
   	    if(savedQuery.getParameterInfo() != null){
   	    	 Set<Map.Entry<String,Class>> set = savedQuery.getParameterInfo().entrySet();
   	    	 StringBuffer strb = new StringBuffer();
   	    	 for(Map.Entry<String,Class> entry:set){
  	    		 strb.append("&sqp:"+entry.getKey()+"={"+entry.getKey()+"}");
  	    	 }
  	    	 params = params+strb.toString();
   	     }
   	    
  	    return params;
   	}
    
    /**
     * Only the bare name is used as a savedQuery enum value. The parameter template appears in the
     * description only.
     */
    private String getSavedQueryURI(SavedQueryInfo savedQuery) {
    	
    	   String params =  savedQuery.getName();
   	return params;
    }
	
	/**
	 * Joins "NAME(description)" for each structure action with " <br>". The description comes from
	 * the first SIGOPTION row that matches the uppercased app and option name, and each action
	 * costs one query.
	 */
	private String getActionDesciptions(String osName) throws RemoteException, MXException {
		Map<String, OslcActionInfo> actCache = OslcActionCache.getInstance().getActions(osName);
		JSONArray actionDetails = new JSONArray();
		if(actCache != null){
			Set<Map.Entry<String,OslcActionInfo>> actionSet = actCache.entrySet();
			
			for(Map.Entry<String,OslcActionInfo> entry: actionSet){
				JSONObject actionDet = new JSONObject();
				actionDet.put("name", entry.getValue().getName());
				actionDet.put("optionname", entry.getValue().getOption());
				actionDet.put("app", entry.getValue().getApp());
				actionDetails.add(actionDet);
			}
		}
		StringBuilder strb = new StringBuilder();
		for(int i=0;i<actionDetails.size();i++){
			SqlFormat sqf = new SqlFormat(userInfo,"app = :1 and optionname = :2");
			sqf.setObject(1, "SIGOPTION", "APP", ((JSONObject)actionDetails.get(i)).get("app").toString().toUpperCase());
			sqf.setObject(2, "SIGOPTION", "OPTIONNAME", ((JSONObject)actionDetails.get(i)).get("optionname").toString().toUpperCase());
			MboSetRemote getSigOptionSet = MXServer.getMXServer().getMboSet("SIGOPTION",userInfo);
			getSigOptionSet.setWhere(sqf.format());
			getSigOptionSet.reset();
			MboRemote mbo = getSigOptionSet.getMbo(0);
			String str = mbo.getString("description");
			strb.append(((JSONObject)actionDetails.get(i)).get("name").toString().toUpperCase()+"("+str+")");
			
			if(i<actionDetails.size()-1){
				strb.append(" <br>");
			}
		}
		return strb.toString();
	}
	
	/**
	 * Builds the shared responses. Each cached error appends " id message<br>" to its HTTP code's
	 * text, or " group - key<br>" when no message is found, or " group issue<br>" when the key is
	 * null. Errors with the same code are concatenated. The fixed 200, 201, 204, 302 and 304
	 * entries then replace any error text under those codes.
	 */
	private void addResponseDetails() throws RemoteException, MXException{
		Map<String, OslcErrorInfo> oslcErrorMap = OslcErrorCache.getInstance().getErrors();
		
		Set<Map.Entry<String,OslcErrorInfo>> oslcErrorSet = oslcErrorMap.entrySet();
		for(Map.Entry<String,OslcErrorInfo> oslcErrorEntry: oslcErrorSet){
			OslcErrorInfo oslcErrorInfo = oslcErrorEntry.getValue();
			String group = oslcErrorInfo.getErrorGrp();
			String key = oslcErrorInfo.getErrorKey();
			String bmxid = null;
			// An empty key skips the message lookup but still falls to the "group - key" branch
			// below, because only a null key reaches "group issue".
			if(key != null && !key.isEmpty()){
				MaxMessage mmsg = MaxMessageCacheFactory.getInstance().getCache().getMaxMessage(group,key);
				if(mmsg != null){
					bmxid = mmsg.getId()+" "+mmsg.getMessage();
				}
			}
			
			String code = String.valueOf(oslcErrorInfo.getHttpErrorCode());
			
			StringBuilder strb = new StringBuilder();
			 
			if(responseObject.containsKey(code)){
				strb.append(((String)responseObject.get(code)));
			}
			
			if(bmxid != null){
				strb.append(" ").append(bmxid).append ("<br>");
			}else if(key != null) {
				strb.append(" ").append(group+" - "+key).append ("<br>");
			}else {
				strb.append(" ").append(group+" issue").append ("<br>");
			}
			
			responseObject.put(code, strb.toString());
		}
		responseObject.put("200", " OK");
		responseObject.put("201", " Created");
		responseObject.put("204", " No Content");
		responseObject.put("302", " Found");
		responseObject.put("304", " Not Modified");
		
		// Every key is a numeric string here, taken from an int error code or a fixed code, so
		// Integer.valueOf cannot fail.
		Set<Map.Entry<String,Object>> joSet =  responseObject.entrySet();
		
		for(Map.Entry<String,Object> entry:joSet){
			
			JSONObject jo = new JSONObject();
			// Only 400 carries the Error schema as its content. The other codes get a description
			// alone.
			if(Integer.valueOf(entry.getKey())==400){
				JSONObject refObj = new JSONObject();
				refObj.put("$ref", "#/definitions/Error");
				jo = OslcOASUtil.yamlRespDetailBuilder((String)entry.getValue(), refObj, null, null);
			}else{
				jo  = OslcOASUtil.yamlRespDetailBuilder((String)entry.getValue(), null, null,null);
			}
			JSONObject respJo = new JSONObject();
			respJo.put("required", true);
			respJo.put("Object", jo);
			respObject.put(entry.getKey(), respJo);
			oslcYaml.addResponses(entry.getKey(), jo);
		}
		
	}
	
	/**
	 * Documents a bare routed path such as "/abc". It is grouped under a "System - " tag built
	 * from the path.
	 */
	private void setGetSystemAPI(String path) {
		oslcYaml.addMethodBasicInfo("/"+path, "get", "GET", null);
	   oslcYaml.addMethodTags("/"+path, "get", new String[] {"System - "+OslcOASUtil.capitalizeFirstLetter(path)});
	   oslcYaml.addMethodProduces("/"+path, "get", new String[] {"application/json"});
	   	        
	   List<String>  getParamsList =  getParamsObjectSource("GetSystemAPI");
	    //Add system API params
	    OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
	    for(String str: getParamsList){
	    	OslcOASUtil.addYamlMethodParamsSystem("#/parameters/"+str, path, "get", oslcYaml);
	    }
		
	    List<String>  getResponseList =  getResponseObjectSource("GetSystemAPI");
	    for(String str:getResponseList){
	    	oslcYaml.addMethodResponse("/"+path, "get", str, OslcOASUtil.statusContent(str));
	    }
	}
	
	/**
	 * Same as the GET variant, plus a required in=body parameter.
	 */
	private void setPostSystemAPI(String path) {
		oslcYaml.addMethodBasicInfo("/"+path, "post", "POST", null);
	   oslcYaml.addMethodTags("/"+path, "post", new String[] {"System - "+OslcOASUtil.capitalizeFirstLetter(path)});
	   oslcYaml.addMethodProduces("/"+path, "post", new String[] {"application/json"});
	   
	   List<String>  getParamsList =  getParamsObjectSource("PostSystemAPI");
	    //Add system API params
	    OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
	    for(String str: getParamsList){
	    	OslcOASUtil.addYamlMethodParamsSystem("#/parameters/"+str, path, "post", oslcYaml);
	    }
	    
	    JSONObject params = new JSONObject();
	    params.put("in", "body");
	    params.put("name", "body");
	    params.put("required",true);
		params.put("description", "POST Body");
		oslcYaml.addMethodParams("/"+path, "post", params);
		
	   List<String>  getResponseList =  getResponseObjectSource("PostSystemAPI");
	   for(String str:getResponseList){
	    	oslcYaml.addMethodResponse("/"+path, "post", str, OslcOASUtil.statusContent(str));
	    }
	}
	
	/**
	 * childPath is a path-token key from the route handler, appended after the route path.
	 * childNameParams is the path parameter parsed from that key.
	 */
	private void setGetSystemAPIResource(String path,String childPath,JSONObject childNameParams) {
		oslcYaml.addMethodBasicInfo("/"+path+"/"+childPath,"get", "GET", null);
		oslcYaml.addMethodTags("/"+path+"/"+childPath,"get", new String[] {"System - "+OslcOASUtil.capitalizeFirstLetter(path)});
	    oslcYaml.addMethodProduces("/"+path+"/"+childPath,"get", new String[] {"application/json"});
	    
		List<String>  getParamsList =  getParamsObjectSource("GetSystemAPIResource");
	    //Add system API resource params
	    OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
	    for(String str: getParamsList){
	    	OslcOASUtil.addYamlMethodParamsSystem("#/parameters/"+str, path+"/"+childPath, "get", oslcYaml);
	    }
		oslcYaml.addMethodParams("/"+path+"/"+childPath,"get", childNameParams);
		
		List<String>  getResponseList =  getResponseObjectSource("GetSystemAPIResource");
		for(String str:getResponseList){
	    	oslcYaml.addMethodResponse("/"+path+"/"+childPath, "get", str, OslcOASUtil.statusContent(str));
	    }	
	}
	
	/**
	 * Like the GET resource variant, with an added required body parameter after the path
	 * parameter.
	 */
	private void setPostSystemAPIResource(String path,String childPath,JSONObject childNameParams) {
		oslcYaml.addMethodBasicInfo("/"+path+"/"+childPath, "post", "post", null);
		oslcYaml.addMethodTags("/"+path+"/"+childPath, "post", new String[] {"System - "+OslcOASUtil.capitalizeFirstLetter(path)});
	    oslcYaml.addMethodProduces("/"+path+"/"+childPath, "post", new String[] {"application/json"});
	    
		List<String>  getParamsList =  getParamsObjectSource("PostSystemAPIResource");
	    //Add system API resource params
	    OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
	    for(String str: getParamsList){
	    	OslcOASUtil.addYamlMethodParamsSystem("#/parameters/"+str, path+"/"+childPath, "post", oslcYaml);
	    }
		oslcYaml.addMethodParams("/"+path+"/"+childPath, "post", childNameParams);
		
		JSONObject params = new JSONObject();
	    params.put("in", "body");
	    params.put("name", "body");
	    params.put("required",true);
		params.put("description", "POST Resource Body");
		oslcYaml.addMethodParams("/"+path+"/"+childPath, "post", params);
		
		List<String>  getResponseList =  getResponseObjectSource("PostSystemAPIResource");
		for(String str:getResponseList){
	    	oslcYaml.addMethodResponse("/"+path+"/"+childPath, "post", str, OslcOASUtil.statusContent(str));
	    }	
	}
	
	/**
	 * Puts the global names first, then the category's names that are not global. With globals [g]
	 * and category [g, c, c], the result is [g, c, c], because duplicates inside the category list
	 * are kept. An unknown category name throws a NullPointerException.
	 */
	public List<String>  getParamsObjectSource(String methodName) {
		
		List<String> paramsList = new ArrayList<String>();
		
		paramsList.addAll(globalParamsList);
		
		JSONArray jarr = (JSONArray)((JSONObject)paramsObjectSource.get(methodName)).get("parameters");
		
		for(int i=0;i<jarr.size();i++){
			String str = jarr.get(i).toString();
			if (!globalParamsList.contains(str)) {
				paramsList.add(str);
			}
		}
		
		return paramsList;
	}
	
	/**
	 * Returns the category's response codes as strings, with no global merge. An unknown category
	 * throws in the same way.
	 */
	public List<String>  getResponseObjectSource(String methodName) {
		
		List<String> paramsList = new ArrayList<String>();
		JSONArray jarr = (JSONArray)((JSONObject)paramsObjectSource.get(methodName)).get("responses");
		for(int i=0;i<jarr.size();i++){
			paramsList.add( jarr.get(i).toString());
		}
		return paramsList;
	}
	
	/**
	 * Writes one path for each web-service method in the category. The method name is carried in
	 * the path key as "?action=wsmethod:name", and each path reuses the parameters and responses
	 * of baseCategroy. A method's own tag and description replace the structure tag and the null
	 * description when they are non-empty.
	 */
	protected void setOASActionMethod(String osName,String ostag,MosInfo mosInfo,String actionCategory, String baseCategroy, String httpMethodName,boolean isResource, Map<String, List<MethodInfo>> wsmethodMap ) throws MXException, RemoteException {
		String id = "";
		if(isResource){
			id = "/{id}";
		}
		
		// Collection categories never have an entry, because loadWSMethodActions only fills
		// resource keys.
		if(wsmethodMap.containsKey(actionCategory))
		{
			List<MethodInfo> methodList = wsmethodMap.get(actionCategory);
			
			for(MethodInfo method: methodList)
			{
				String pathTag = ostag;
				
				String tag = "/os/" + osName.toLowerCase()+id+"?action=wsmethod:"+method.getOperationName();
				String description = null;
				
				if(method.getTag() != null && !method.getTag().isEmpty())
				{
					pathTag = method.getTag();
				}
				if(method.getDescription() != null && !method.getDescription().isEmpty())
				{
					description = method.getDescription();
				}
				oslcYaml.addMethodBasicInfo(tag, httpMethodName, description, null);
				oslcYaml.addMethodTags(tag,httpMethodName, new String[] {pathTag});
				oslcYaml.addMethodProduces(tag,httpMethodName, new String[] {"application/json"});
		        oslcYaml.addMethodConsumes(tag,httpMethodName, new String[] {"application/json"});
		        
		        List<String>  getParamsList =  getParamsObjectSource(baseCategroy);
			    //Add all params of the base category
				OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
		        for(String str: getParamsList){
		        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, osName.toLowerCase()+id+"?action=wsmethod:"+method.getOperationName(), httpMethodName, oslcYaml);
		        }
		        
		        //add the method details with params and response.
		        if(httpMethodName.equalsIgnoreCase("get"))
		        	OslcOASUtil.buildGETWsMethodRequestActionMeta(method,oslcYaml, tag);
		        else if(httpMethodName.equalsIgnoreCase("post"))
		        	OslcOASUtil.buildPOSTWsMethodActionMeta(method,oslcYaml, tag);
		        
		        List<String>  getResponseList =  getResponseObjectSource(baseCategroy);
		        for(String str:getResponseList){
		        	oslcYaml.addMethodResponse(tag, httpMethodName, str,  OslcOASUtil.statusContent(str));
		        }
			}
		}
	}
	
	/**
	 * Writes the system actions shared by all structures under "/os/{osName}", once per category.
	 */
	protected void setCommonOSAction() throws MXException, RemoteException{
		
		String ostag = "Object Structure Common ";
		setCommonOASActionMethod(ostag+" GET Actions","GETCollection", "GetOS", "get",false);
		setCommonOASActionMethod(ostag+" GET Actions","GETResource", "GetOSResource", "get",true);
		setCommonOASActionMethod(ostag+" POST Actions","POSTCollection", "PostOS", "post",false);
		setCommonOASActionMethod(ostag+" POST Actions","POSTResource", "PostOSResource", "post",true);
	}
	
	/**
	 * restSysActions is non-null here, because setCommonOSAction only runs after at least one
	 * structure passed through loadActions.
	 */
	protected void setCommonOASActionMethod(String ostag,String actionCategory, String baseCategroy, String httpMethodName,boolean isResource ) throws MXException, RemoteException {
		String id = "";
		if(isResource){
			id = "/{id}";
		}
		
		if(restSysActions.containsKey(actionCategory))
		{
			List<OslcActionInfo> actionList = restSysActions.get(actionCategory);
			
			for(OslcActionInfo action: actionList)
			{
				// The lowercased action name becomes part of the path key, for example
				// "/os/{osName}/{id}?action=name".
				String tag = "/os/{osName}"+id+"?action="+action.getName().toLowerCase();
		        
				oslcYaml.addMethodBasicInfo(tag, httpMethodName, null, null);
				oslcYaml.addMethodTags(tag,httpMethodName, new String[] {ostag});
				oslcYaml.addMethodProduces(tag,httpMethodName, new String[] {"application/json"});
		        oslcYaml.addMethodConsumes(tag,httpMethodName, new String[] {"application/json"});
		        
		        List<String>  getParamsList =  getParamsObjectSource(baseCategroy);
			    //Add all params of the base category
				OslcOASUtil.addYamlParamsRequired(getParamsList,paramsObject);
		        for(String str: getParamsList){
		        	OslcOASUtil.addYamlMethodParams("#/parameters/"+str, "{osName}"+id+"?action="+action.getName().toLowerCase(), httpMethodName, oslcYaml);
		        }
		        
		        //add the method details with params and response.
		        OslcOASUtil.buildActionMeta(action,oslcYaml, tag,httpMethodName);
		        // osName is a required path parameter whose enum is every structure accepted
		        // earlier in this request.
		        JSONObject jo = OslcOASUtil.yamlParamsDetailBuilder("path", "osName", "string", true, "Object Structure Name", "osName", null, null,osNameList);
		        oslcYaml.addMethodParams(tag, httpMethodName,jo);
		        
		        List<String>  getResponseList =  getResponseObjectSource(baseCategroy);
		        for(String str:getResponseList){
		        	oslcYaml.addMethodResponse(tag, httpMethodName, str,  OslcOASUtil.statusContent(str));
		        }
			}
		}
	}
	
	/**
	 * Documents each routed system API. Route keys have the form "METHOD|path", so "GET|abc" gives
	 * method GET and path abc, and a key with no "|" fails on the index. A handler that cannot be
	 * instantiated aborts generation with an MXApplicationException, unlike system actions, which
	 * are skipped.
	 */
	protected void setApiRouteMethod() throws MXException, RemoteException {
		
		Map<String, RouteInfo> routeMap = OslcRouteCache.getInstance().getRoutes();
		
		Set<Map.Entry<String,RouteInfo>> routeSet = routeMap.entrySet();
		
		for(Map.Entry<String,RouteInfo> entry: routeSet){
			String key = entry.getKey();
			String[] keys = key.split("\\|");
			String method = keys[0];
			String path = keys[1];
			RouteInfo routeInfo = entry.getValue();
			String clazzName = routeInfo.getImplClass();
			AbstractRouteHandler routeHandler;
			try {
				routeHandler = (AbstractRouteHandler)Class.forName(clazzName).newInstance();
			} catch (Exception e) {
				throw new MXApplicationException("oslc", "invalidrouteclass",e); 
			} 
			Map<String, String> pathMetaMap = routeHandler.getPathTokensMeta();
			routeHandler.getQueryParamsMeta();
			
			// Optional path tokens mean the bare path is also valid, so it is documented on its
			// own.
			if(method.equalsIgnoreCase("GET") && routeHandler.isPathTokensOptional()){
				setGetSystemAPI(path);
			}
			if(method.equalsIgnoreCase("POST") && routeHandler.isPathTokensOptional()){
				setPostSystemAPI(path);
			}
			
			// Routes without token metadata get only the bare path, and only when their tokens are
			// optional.
			if(pathMetaMap == null || pathMetaMap.isEmpty()) {
				continue;
			}
			
			Set<Map.Entry<String,String>> pathSet = pathMetaMap.entrySet();
			
			for(Map.Entry<String,String> pathEntry: pathSet){
				
				String str = pathEntry.getKey();
				
				// Each "/" segment must contain a {name} token. Segment "{a}" splits on "}" into
				// "{a", then on "{" into "" and "a", which gives the name a. A segment with no "{"
				// fails on strs2[1].
				String[] slashstrs = str.split("/");
				for(int i=0;i<slashstrs.length;i++){
					String slashstr = slashstrs[i];
					String[] strs = slashstr.split("\\}");
					String[] strs2 = strs[0].split("\\{");
					String name = strs2[1];
					JSONObject params = new JSONObject();
			        params.put("in", "path");
			        params.put("name", name);
			        params.put("required",true);
					params.put("type", "string");
					params.put("description", name);
					
					// When the handler restricts a token's values, they become the parameter's
					// enum.
					Set<String> set = routeHandler.getPathTokenAllowedValuesMeta(name);
					
					if(set != null && !set.isEmpty()){
						JSONArray childEnum = OslcOASUtil.generateEnum(set);
						params.put("enum", childEnum);
					}
					
					// The whole key is the child path each time, so a key "{a}/{b}" writes the
					// same path twice, once with parameter a and once with b.
					if(method.equalsIgnoreCase("GET")){
						setGetSystemAPIResource(path,pathEntry.getKey(),params);
					}
					if(method.equalsIgnoreCase("POST")){
						setPostSystemAPIResource(path,pathEntry.getKey(),params);
					}
				}
			}	
		}
	}
	
}
