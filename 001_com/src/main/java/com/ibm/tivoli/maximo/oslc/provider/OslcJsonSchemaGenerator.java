/*
 * Builds a JSON Schema for an object structure's resource, or for a related or attachment resource
 * under it chosen by a hierarchy path, from the object structure and OSLC resource caches. The
 * constructor reads the request (query template, selected properties, search term, sort order,
 * enum flag) and fixes the schema URIs. generateJSONSchema then adds primary keys, implicit
 * properties, one property per column, child resource properties, a self reference, extended
 * attribute properties and active rule scripts. Related resources become either a $ref to their
 * own schema URL or an expanded sub schema from a nested generator that shares this one's
 * description map. Attachment paths go to a separate, fixed shape.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.select.ParseException;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptInfo;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.InvalidPageSizeException;
import com.ibm.tivoli.oslc.JSONProperty;
import com.ibm.tivoli.oslc.JSONSchema;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.ALNDomainInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.NUMERICDomainInfo;
import psdi.mbo.RelationInfo;
import psdi.mbo.SYNONYMDomainInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Each instance serves one schema request; the fields the constructor sets are read by all
 * generation methods, and nested generators are created per related resource that needs expanding.
 */
public class OslcJsonSchemaGenerator implements Constants {
	private String osName;
	private String objectName;
	/**
	 * Uppercased related resource path such as "MYOS/CHILD/GRANDCHILD", or null for the primary
	 * resource; it drives the title, the attachment checks and the related resource lookup.
	 */
	private String hPath = null;
	/**
	 * Public schema URI of this resource; for relatedResource "MyOs/Child" and osName "MyOs" it
	 * becomes the web app URL plus "jsonschemas/myos/child".
	 */
	private String jsonSchemaURI;
	/**
	 * Prefix joined with a lowercased shape name to build the $ref of a related resource's schema.
	 */
	private String oslcJsonSchemaBaseURL = null;

	MosInfo mosInfo = null;
	/**
	 * Set only in generateJSONSchema when no hierarchy path is given, so a self reference property
	 * is only added to primary resource schemas.
	 */
	private boolean selfReferencing = false;

	protected OslcResourceInfo resourceInfo;

	private OslcRequest oslcRequest = null;

	public static final String JSCHE_STRING = "string";
	public static final String JSCHE_NUMBER = "number";
	public static final String JSCHE_NULL = "null";
	public static final String JSCHE_INTEGER = "integer";
	public static final String JSCHE_BOOLEAN = "boolean";
	public static final String JSCHE_ARRAY = "array";
	public static final String JSCHE_OBJECT = "object";

	/**
	 * Namespace used when a property mapping gives none; selection keys for such columns are built
	 * with it.
	 */
	private String defaultNs = null;

	/**
	 * Selected properties keyed by QName.toString(), in the form "{namespace}name", with "*"
	 * meaning all; a null or empty map disables filtering unless it is an OslcPropMap carrying
	 * extended properties.
	 */
	private Map<String,OslcResourceProperty> resourceProperties = new HashMap<String,OslcResourceProperty>();
	/**
	 * Lowercased search text with one pair of surrounding double quotes removed; literal
	 * properties whose name and title both lack it are left out.
	 */
	private String searchTerm = null;
	/**
	 * Passed to every JSONSchema created here, so nested and sub schemas follow the same ordering.
	 */
	private boolean orderNeeded = false;
	private boolean sortAsc = true;
	
	//For description when displaying hPath
	Map<String,String> mapDesc = new HashMap<String,String>();
	
	/**
	 * When true, string properties on synonym domains get their list of allowed values.
	 */
	private boolean addEnum = false;

	private static Set<String> skipUsageTypes = new HashSet<String>();

	static {
		skipUsageTypes.add("YORN");
		skipUsageTypes.add("ALN");
		skipUsageTypes.add("DECIMAL");
		skipUsageTypes.add("INTEGER");
		skipUsageTypes.add("DATETIME");
	}

	public void setAddEnum(boolean addEnum) {
		this.addEnum = addEnum;
	}

	public boolean isAddEnum() {
		return addEnum;
	}


	/**
	 * Replaces the selection filter; setValueSchema uses it to hand a nested generator the nested
	 * selection before calling generateJSONSchema.
	 */
	public void setResourceProperties(Map<String, OslcResourceProperty> resourceProperties) {
		this.resourceProperties = resourceProperties;
	}	

	/**
	 * Leaves oslcRequest, osName, resourceInfo and mosInfo null, so callers must use the setters
	 * or the request constructor before any generation method that reads them.
	 */
	public OslcJsonSchemaGenerator() {
	}


	/**
	 * Applies the query template before the selected properties are read from the request; any
	 * parse or page size failure is printed and construction continues without the template.
	 */
	public OslcJsonSchemaGenerator(OslcRequest oslcRequest, String osName,String relatedResource) throws MXException, RemoteException {

		if (oslcRequest.getQueryTemplate()!= null) {
			try {
				oslcRequest.getOslcQuery().applyQueryTemplate(oslcRequest.getUserInfo().getPersonId(), osName);
			} catch (ParseException | com.ibm.oslc.query.parser.orderBy.ParseException | InvalidPageSizeException e) {
				e.printStackTrace();
			}
		}
		resourceProperties = OslcUtils.getPropertiesFromRequest(oslcRequest, osName);
		// A term given as "\"Pump\"" becomes "pump"; unquoted terms are only lowercased.
		String searchTerm = oslcRequest.getSchemaSearchTerm();
		if (searchTerm!=null) {
			if (searchTerm.startsWith("\"") && searchTerm.endsWith("\"")) {
				searchTerm = searchTerm.substring(1, searchTerm.length()-1);	
			} 
			this.searchTerm = searchTerm.toLowerCase();
		}
		// Any non-null order turns ordering on; a leading "-", as in "-title", makes it
		// descending, anything else keeps ascending.
		String sortOrder = oslcRequest.getSchemaOrderBy();
		if (sortOrder!=null){
			orderNeeded = true;
			if(sortOrder.startsWith("-")){
				sortAsc = false;
			}
		}
		this.osName = osName;
		this.oslcRequest  = oslcRequest;
		// Only the exact value "1" turns enum output on; other values leave it false.
		String sAddEnum = oslcRequest.getQueryParam("addenum");
		if (sAddEnum!=null){
			//set boolean
			if (sAddEnum.equals("1")){
				setAddEnum(true);
			}
		}
		this.hPath = relatedResource;   // Can be null

		String relatedResourceRelativeURI = null;
		// For "MyOs/Child/Grand" the path becomes "MYOS/CHILD/GRAND" and the relative URI
		// "child/grand"; without a '/', indexOf returns -1 and the whole string is kept as the
		// relative URI.
		if(hPath!=null){
			hPath = hPath.toUpperCase();
			int i = relatedResource.indexOf('/');
			relatedResourceRelativeURI = relatedResource.substring(i + 1);
			relatedResourceRelativeURI = relatedResourceRelativeURI.toLowerCase();
		}

		// Both caches are keyed by the uppercase object structure name, while jsonSchemaURI below
		// uses the lowercase form.
		this.mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
		this.resourceInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		this.objectName = resourceInfo.getPrimaryResourceDetailInfo().getObjectName();
		this.defaultNs = resourceInfo.getDefaultNamespace();
		String publicURI = OslcUtils.getOslcWebAppURL();

		this.oslcJsonSchemaBaseURL = publicURI + "jsonschemas/";
		this.jsonSchemaURI = publicURI + "jsonschemas/" + osName.toLowerCase() + (relatedResourceRelativeURI!=null && relatedResourceRelativeURI.trim().length()>0?"/"+ relatedResourceRelativeURI:"");
	}

	/**
	 * hPath is stored uppercase, so it is lowercased again before the suffix test; these four
	 * checks need a non-null hPath and are only reached from the attachment branch.
	 */
	private boolean isAttachmentContainer() {
		return hPath.toLowerCase().endsWith("/doclinks") ;
	}

	private boolean isAttachmentMember() {
		return hPath.toLowerCase().endsWith("/doclinks/attachment") ;
	}

	private boolean isAttachmentMemberMeta() {
		return hPath.toLowerCase().endsWith("/doclinks/attachment/meta") ;
	}

	private boolean isAttachmentMemberMetaFormat() {
		return hPath.toLowerCase().endsWith("/doclinks/attachment/meta/format") ;
	}

	/**
	 * A zombie MBO gives attribute level metadata such as static titles, remarks and list flags
	 * without reading a real record; the set is opened for the requesting user.
	 */
	private Mbo getZombie(String mboName) throws RemoteException, MXException {
		return (Mbo) MXServer.getMXServer().getMboSet(mboName,
				oslcRequest.getUserInfo()).getZombie();
	}

	/**
	 * Maps the occurrence URI to limits: null defaults to Zero-or-many; Zero-or-one sets maxItems
	 * 1; Exactly-one also marks the name required; One-or-many marks it required with minItems 1.
	 * Only the Zero-or-many test ignores case. Multi-valued cardinalities become an array whose
	 * item is either an expanded sub schema from setValueSchema or an object holding a $ref;
	 * single-valued ones take valueType directly.
	 */
	protected void createResourcePropertyFromMosDetail(String propName, String propNs, 
			String occurs, String valueType, String representation, 
			MosDetailInfo mosDetInfo, OslcResourceDetailInfo oslcResourceDetailInfo, JSONSchema jschema)
					throws MXException, RemoteException {

		JSONProperty jsonprop = new JSONProperty(propName);

		if (occurs == null) {
			occurs = "http://open-services.net/ns/core#Zero-or-many";
		}

		if (occurs.equalsIgnoreCase("http://open-services.net/ns/core#Zero-or-many")) {
			//default. Nothing needs to be done.
		}else if (occurs.equals("http://open-services.net/ns/core#Zero-or-one")) {
			jsonprop.setMaxItems(1);
		}else if (occurs.equals("http://open-services.net/ns/core#Exactly-one")) {
			jschema.addSubRequired(propName);
			jsonprop.setMaxItems(1);
		}else if (occurs.equals("http://open-services.net/ns/core#One-or-many")) {
			jschema.addSubRequired(propName);    
			jsonprop.setMinItems(1);    
		}

		if (occurs.equalsIgnoreCase("http://open-services.net/ns/core#Zero-or-many") || occurs.equals("http://open-services.net/ns/core#One-or-many")){
			jsonprop.setType(JSCHE_ARRAY);
			// This placeholder item is always replaced by one of the two setItem calls below.
			jsonprop.setItem(new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT));
			JSONSchema subjs = new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT);
			// setValueSchema either returns an expanded schema or writes a $ref into subjs and
			// returns null, which picks the branch below.
			JSONSchema subDefJs = setValueSchema(subjs, null, mosDetInfo, oslcResourceDetailInfo, propNs);    
			if (subDefJs!=null){
				jsonprop.setItem(subDefJs);
			}
			else{
				jsonprop.setItem(subjs);
			}
		}else{
			jsonprop.setType(valueType); 
		}

		jsonprop.setRelation(mosDetInfo.getRelation());

		if (valueType.equals(JSCHE_ARRAY)){
			jsonprop.setObjectName(mosDetInfo.getObjectName());
		}

		jsonprop.setRepresentaionType(representation);
		jschema.addProperty(jsonprop);

	}

	/**
	 * Used for columns mapped as resource references; the property is always an array reference
	 * whatever the cardinality, and occurs only adds the name to the required list.
	 */
	public void createResourceProperty(boolean occurs, String propName, JSONSchema jschema,
			String propNs, String valueType, 
			String linkOSName,
			MosDetailInfo mosDetailInfo,
			OslcResourceDetailInfo resourceDetailInfo, 
			IfaceColumnInfo colInfo) throws MXException, RemoteException {

		JSONProperty jsonprop = new JSONProperty(propName);
		jsonprop.setTitle(colInfo.getMboValueInfo().getTitle());
		if (occurs){ 
			jschema.addSubRequired(propName);
		}
		if(colInfo.getMboValueInfo().isUserdefined()){
			jsonprop.setUserDefined(colInfo.getMboValueInfo().isUserdefined());
		}
		
		if(colInfo.getMboValueInfo().isESigEnabled()){
			jsonprop.setESigEnabled(colInfo.getMboValueInfo().isESigEnabled());
		}

		jsonprop
		.setRepresentaionType(
				"http://open-services.net/ns/core#Reference");
		jsonprop.setType(JSCHE_ARRAY).setObjectName(mosDetailInfo.getObjectName());
		JSONSchema subjs = new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT);
		// linkOSName from the property mapping takes precedence over the detail's own linked
		// resource inside setValueSchema.
		JSONSchema subDefJs = setValueSchema(subjs, linkOSName, mosDetailInfo, resourceDetailInfo, propNs);	
		if (subDefJs!=null){
			jsonprop.setItem(subDefJs);
		}
		else{
			jsonprop.setItem(subjs);
		}
		jsonprop.setRelation(mosDetailInfo.getRelation());
		jschema.addProperty(jsonprop);
	}

	/**
	 * Same occurrence handling as createResourcePropertyFromMosDetail except that null defaults to
	 * Zero-or-one, and array items only carry a $ref to subSchemaURI, never an expanded schema.
	 */
	public void createAttachmentResourceProperty(String occurs, String propName, JSONSchema jsonschema,
			String valueType, String subSchemaURI, String title, String usageURIs, String representationURI ) throws MXException {
		JSONProperty jsonprop = new JSONProperty(propName);

		if (title!=null){
			jsonprop.setTitle(title);
		}

		if (representationURI!=null){
			jsonprop.setRepresentaionType(representationURI);
		}

		if (occurs==null){
			occurs = "http://open-services.net/ns/core#Zero-or-one";
		}

		if (occurs.equalsIgnoreCase("http://open-services.net/ns/core#Zero-or-many")) {
			//default. Nothing needs to be done.
		}else if (occurs.equals("http://open-services.net/ns/core#Zero-or-one")) {
			jsonprop.setMaxItems(1);
		}else if (occurs.equals("http://open-services.net/ns/core#Exactly-one")) {
			jsonschema.addSubRequired(propName);
			jsonprop.setMaxItems(1);
		}else if (occurs.equals("http://open-services.net/ns/core#One-or-many")) {
			jsonschema.addSubRequired(propName);    
			jsonprop.setMinItems(1);    
		}

		if (occurs.equalsIgnoreCase("http://open-services.net/ns/core#Zero-or-many") || occurs.equals("http://open-services.net/ns/core#One-or-many")){
			jsonprop.setType(JSCHE_ARRAY);
			JSONSchema subjs = new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT);

			// Without a sub schema URI the array item is a bare object schema.
			if (subSchemaURI!=null){
				JSONObject jo = new JSONObject();
				jo.put("$ref", subSchemaURI);
				subjs.addTermSubDefinition("subSchema", jo);
			}
			jsonprop.setItem(subjs);
		}else{
			jsonprop.setType(valueType); 
		}

		jsonschema.addProperty(jsonprop);
	}

	/**
	 * Title comes first from a query template override, otherwise from the zombie's static value
	 * info, otherwise empty. The search filter is applied next and returns before the property is
	 * added or marked required. Then defaults, enum values, length, type, flags, scale and domain
	 * companion properties are set, in that order.
	 */
	public void createLiteralProperty(boolean occurs, String propName, JSONSchema js, String propNs, String valueType, MosDetailInfo mosDetailInfo, OslcResourceDetailInfo resourceDetailInfo, IfaceColumnInfo colInfo, Mbo zombieMbo) throws MXException, RemoteException {
		JSONProperty jp = new JSONProperty(propName);

		String overrideTitle = "";
		if (oslcRequest.getQueryTemplate()!=null){
			//propName is mapped from an MXAttribute in the hPath, propName might not work
			//must determine what extattr name to use (might be a relattr)
			//get the hpath
			String hPath = mosDetailInfo.getObjectPath();
			String[] hpathTokens  = hPath.split("/");
			StringBuilder strb = new StringBuilder();
			String templateProp = propName;
			if (hpathTokens.length > 1){
				for (int i=1;i<hpathTokens.length;i++){
					strb.append(hpathTokens[i]+".");
				}
				String relPath = strb.toString();
				templateProp = relPath + propName;
			}
			overrideTitle = getOverrideTitle(templateProp.toLowerCase());
		} 

		// getOverrideTitle can return null from the cache, which falls through to the static title
		// like an empty one.
		if(overrideTitle != null && overrideTitle.length() > 0){
			jp.setTitle(overrideTitle);
		}
		else{       
			// hasList is only set when no override title was found.
			boolean hasList = zombieMbo.getMboValue(colInfo.getName()).hasList(); 
			jp.setHasList(hasList);
			MboValueInfoStatic infoStatic=null;
        	// A failed static info lookup is logged and leaves infoStatic null, which gives an
        	// empty title and remarks below.
        	try{
       			 infoStatic = zombieMbo.getMboValueInfoStatic(colInfo.getName());
        	}catch(Exception e){
        		OslcUtils.getLogger().error(e.getMessage());
        	}
    		if(infoStatic !=null){
	        	jp.setTitle(zombieMbo.getMboValueInfoStatic(colInfo.getName()).getTitle());
	        	jp.setRemarks(zombieMbo.getMboValueInfoStatic(colInfo.getName()).getRemarks());
        	}
        	else{	
        		jp.setTitle("");
        		jp.setRemarks("");
        		if(OslcUtils.getLogger().isDebugEnabled())
					OslcUtils.getLogger().debug("InfoStatic is "+infoStatic+" when PropName: "+propName  +" and colName: "+colInfo.getName());
        	}
		}
		// With search term "desc", a property named "description" or one titled "Description" is
		// kept; a property matching neither is dropped, even if it is required.
		if (searchTerm!=null && !propName.toLowerCase().contains(searchTerm) && (jp.getTitle()==null || !jp.getTitle().toLowerCase().contains(searchTerm))){
			return;
		}

		String defValue = colInfo.getMboValueInfo().getDefaultValue();
		boolean persistent = colInfo.getMboValueInfo().isPersistent();
		
		jp.setSearchType(colInfo.getMboValueInfo().getSearchType());
		
		jp.setPersistent(persistent);


		// Boolean defaults are rewritten: "0" becomes "false" and any other non-empty value, such
		// as "1", becomes "true".
		if (defValue!= null && !defValue.equalsIgnoreCase("")){

			if (valueType.equals(JSCHE_BOOLEAN)){
				defValue = (defValue.equals("0")?"false":"true");
			}

			jp.setDefValue(defValue);

		}

		// Only string properties get a max length and, when enabled, an enum list.
		if(valueType.equals(JSCHE_STRING)){
			int length = colInfo.getMboValueInfo().getLength();
			setEnum(jp,colInfo.getMboValueInfo());
			jp.setMaxLength(length);
		}

		jp.setType(valueType);
		jp.setSubType(colInfo.getMboValueInfo().getMaxType());
	
		
		if(colInfo.getMboValueInfo().isUserdefined()){
			jp.setUserDefined(colInfo.getMboValueInfo().isUserdefined());
		}
		
		if(colInfo.getMboValueInfo().isESigEnabled()){
			jp.setESigEnabled(colInfo.getMboValueInfo().isESigEnabled());
		}
		
		if (valueType.equals(JSCHE_ARRAY)){
			jp.setObjectName(mosDetailInfo.getObjectName());
		}
		if (occurs){ 
			js.addSubRequired(propName);
		}

		jp.setRelation(mosDetailInfo.getRelation());
		// Adds scale for the numeric type codes only.
		setNativeInfo(jp, colInfo);

		js.addProperty(jp);
		//need to add a "_description" property to the xattr JSONProperty if the attribute is a domain
		//and a "_maxvalue" property for synonym domains when internal values are requested
		psdi.mbo.DomainInfo dInfo = OslcUtils.getDomainImplicitSchema(colInfo.getMboValueInfo(), colInfo.getName(), propName);
		if (dInfo !=null && (dInfo instanceof SYNONYMDomainInfo || dInfo instanceof NUMERICDomainInfo || dInfo instanceof ALNDomainInfo)) {
			JSONProperty jp_domaindesc = new JSONProperty(propName.toLowerCase() + "_description");
			jp_domaindesc.setType(JSCHE_STRING);
			jp_domaindesc.setPersistent(false);
			js.addProperty(jp_domaindesc);
			
			if (oslcRequest != null && oslcRequest.internalValues() && dInfo instanceof SYNONYMDomainInfo){
				JSONProperty jp_domainmaxval = new JSONProperty(propName.toLowerCase() + "_maxvalue");   
				jp_domainmaxval.setType(JSCHE_STRING);
			    jp_domainmaxval.setPersistent(false);
				js.addProperty(jp_domainmaxval);
			}
		}
	}

	/**
	 * Lists allowed values only when enum output is on, the attribute has a domain id and the
	 * domain is a synonym domain. It reads the "value" field of each row of the attribute's value
	 * list from a fresh zombie of the attribute's object, stopping at the first missing row. The
	 * HashSet drops duplicates and keeps no order.
	 */
	private void setEnum(JSONProperty jp, MboValueInfo mvi) throws RemoteException, MXException {
		String objectName = mvi.getObjectName();
		String domainId = mvi.getDomainId();
		psdi.mbo.DomainInfo domainInfo= mvi.getDomainInfo();
		if (isAddEnum() && domainId!=null){
			if (domainInfo instanceof SYNONYMDomainInfo){
				//check domain values for this attribute
				MboRemote zombieMbo = MXServer.getMXServer().getMboSet(objectName,
						oslcRequest.getUserInfo()).getZombie();
				MboSetRemote msr = zombieMbo.getList(mvi.getName());
				int i = 0;
				MboRemote mbo = msr.getMbo(i);
				Set<String> set = new HashSet<String>();
				while (mbo != null) {
					set.add(mbo.getString("value"));						
					i++;
					mbo = msr.getMbo(i);
				}
				jp.setConstrainedValueList(set);
			}
		}
	}

	/**
	 * Builds a literal property from a related attribute's metadata rather than from a column: the
	 * name is lowercased, the type comes from the stored type with no override, and there is no
	 * search filter and no relation set. Title precedence is override, then static title, then the
	 * base language title with a warning.
	 */
	public void createRelationLiteralProperty( boolean occurs, String propName, JSONSchema js, MboValueInfo mvi, MboValueInfoStatic mvis, String overrideTitle ) throws MXException, RemoteException {
		JSONProperty jp = new JSONProperty(propName.toLowerCase());

		if (overrideTitle!=null&&overrideTitle.length()>0){
			jp.setTitle(overrideTitle);
		} 
		else{
			if (mvis==null){
				jp.setTitle(mvi.getTitle());
				OslcUtils.getLogger().warn("MboValueInfoStatic not found for propName = "+propName+" so using base language label");
			}
			else{
				jp.setTitle(mvis.getTitle());
			}
		}

		if (mvis!=null)
			jp.setRemarks(mvis.getRemarks());

		// Default value handling matches createLiteralProperty: "0" becomes "false" for booleans
		// and any other non-empty value becomes "true".
		String defValue = mvi.getDefaultValue();

		String valueType = getJSONSchemaType(mvi,-1);

		if (defValue!= null && !defValue.equalsIgnoreCase("")){

			if (valueType.equals(JSCHE_BOOLEAN)){
				defValue = (defValue.equals("0")?"false":"true");
			}

			jp.setDefValue(defValue);

		}

		boolean persistent = mvi.isPersistent();
		jp.setSearchType(mvi.getSearchType());
		jp.setPersistent(persistent);


		if(valueType.equals(JSCHE_STRING)){
			int length = mvi.getLength();
			setEnum(jp,mvi);
			jp.setMaxLength(length);
		}

		jp.setType(valueType);
		jp.setSubType(mvi.getMaxType());
		
		if(mvi.isUserdefined()){
			jp.setUserDefined(mvi.isUserdefined());
		}
		
		if(mvi.isESigEnabled()){
			jp.setESigEnabled(mvi.isESigEnabled());
		}

		if (valueType.equals(JSCHE_ARRAY)){
			jp.setObjectName(mvi.getObjectName());
		}
		if (occurs){ 
			js.addSubRequired(propName);
		}
		setNativeInfo(jp, mvi);
		js.addProperty(jp);
		//need to add a "_description" property to the xattr JSONProperty if the attribute is a domain
		//and a "_maxvalue" property for synonym domains when internal values are requested
		psdi.mbo.DomainInfo dInfo = OslcUtils.getDomainImplicitSchema(mvi, mvi.getName(), propName);
		if (dInfo !=null && (dInfo instanceof SYNONYMDomainInfo || dInfo instanceof NUMERICDomainInfo || dInfo instanceof ALNDomainInfo)) {
			JSONProperty jp_domaindesc = new JSONProperty(propName.toLowerCase() + "_description");
			jp_domaindesc.setType(JSCHE_STRING);
			jp_domaindesc.setPersistent(false);
			js.addProperty(jp_domaindesc);
			if (oslcRequest !=null && oslcRequest.internalValues() && dInfo instanceof SYNONYMDomainInfo){
				JSONProperty jp_domainmaxval = new JSONProperty(propName.toLowerCase() + "_maxvalue");   
				jp_domainmaxval.setType(JSCHE_STRING);
				jp_domainmaxval.setPersistent(false);
				js.addProperty(jp_domainmaxval);
			}
		}
	}

	/**
	 * With column info, the type, subtype, default, search type, persistence, length and enum come
	 * from that column; without it, the given type is used as is. When both are null the property
	 * has no type.
	 */
	public void createAttachmentLiteralProperty(	boolean occur,
			String propName,
			JSONSchema jsonschema, 
			String type,
			String title,
			String defaultValueOrigin,
			int maxLength,
			IfaceColumnInfo ifcl) throws MXException, RemoteException {

		JSONProperty jsonprop = new JSONProperty(propName);
		if (ifcl!=null){
			String subType = ifcl.getMboValueInfo().getType();
			String value = getJSONSchemaType(ifcl,-1);

			String defaultValue = ifcl.getMboValueInfo().getDefaultValue();
			boolean persistent = ifcl.getMboValueInfo().isPersistent();
			
			jsonprop.setSearchType(ifcl.getMboValueInfo().getSearchType());
			
			jsonprop.setPersistent(persistent);

			// "0" maps to "false" and other non-empty boolean defaults to "true", as for regular
			// literals.
			if (defaultValue!= null && !defaultValue.equalsIgnoreCase("")){
				if (value.equals(JSCHE_BOOLEAN)){
					defaultValue = (defaultValue.equals("0")?"false":"true");
				}
				jsonprop.setDefValue(defaultValue);
			}

			if(value.equals(JSCHE_STRING)){
				setEnum(jsonprop,ifcl.getMboValueInfo());
				jsonprop.setMaxLength(ifcl.getMboValueInfo().getLength());
			}

			jsonprop.setType(value);
			jsonprop.setSubType(subType);
		}else if (type!=null){
			jsonprop.setType(type);
		}

		if (occur){
			jsonschema.addSubRequired(propName);
		}

		jsonschema.addProperty(jsonprop);

	}

	/**
	 * Local resources are described as inline and all others as references; the cardinality from
	 * the resource detail picks single or array form in createResourcePropertyFromMosDetail.
	 */
	private void getRelatedResourceSchema(MosDetailInfo mosDetInfo, OslcResourceDetailInfo resourceDetailInfo, JSONSchema js)
			throws MXException, RemoteException {

		String oslcPropName = resourceDetailInfo.getOslcPropName();

		String occurs = resourceDetailInfo.getCardinality();

		if (resourceDetailInfo.isLocalResource()) {
			createResourcePropertyFromMosDetail(oslcPropName,resourceDetailInfo.getOslcPropNamespace(),occurs,
					"http://open-services.net/ns/core#LocalResource",
					"http://open-services.net/ns/core#Inline",
					mosDetInfo,resourceDetailInfo,js);

		} else {
			createResourcePropertyFromMosDetail(oslcPropName, resourceDetailInfo.getOslcPropNamespace(), occurs,
					"http://open-services.net/ns/core#Resource",
					"http://open-services.net/ns/core#Reference",
					mosDetInfo,resourceDetailInfo,js);

		}
	}

	/**
	 * Adds a $ref to the schema of the related resource, or returns an expanded sub schema
	 * when nested properties were selected for it.
	 */

	private JSONSchema setValueSchema(JSONSchema jsonschema, String linkOSName, MosDetailInfo mosDetInfo, OslcResourceDetailInfo resourceDetailInfo, String propNs) throws MXException, RemoteException {
		if (mosDetInfo==null && linkOSName==null){
			return null;
		}

		// Uppercases the field in place, so later calls such as loadOSDetailDescriptions and
		// getOverrideTitle see the uppercase name; jsonSchemaURI was already built in the
		// constructor.
		osName = osName.toUpperCase();
		String relatedShapeURI = null;
		String shapeResource = null;

		// A primary table detail in a self-referencing object structure with no explicit link
		// points back to this same object structure.
		if (mosDetInfo.isPrimaryTable()
				&& ObjectStructureCache.getInstance().getMosInfo(osName).isSelfReferencing() && linkOSName==null) { // self
			// reference
			// using
			// primary
			linkOSName = osName;
		}

		MosDetailInfo primaryMosDetInfo = ObjectStructureCache.getInstance().getMosInfo(osName).getPrimaryMosDetailInfo();
		// Shape name precedence: explicit link name, then the local resource path, then the
		// detail's linked object structure name.
		if (linkOSName != null) {
			shapeResource = linkOSName.toLowerCase();

		} else if (resourceDetailInfo.isLocalResource()) {
			//Need to include the full path from the OSLC primary resource to the local resource
			String hPath = mosDetInfo.getObjectPath();
			//get the hPath primary and change to current OS
			hPath = hPath.replaceFirst(primaryMosDetInfo.getObjectName(), osName);
			hPath = hPath.toLowerCase();
			shapeResource = hPath;
		} else {
			String relatedOsName = resourceDetailInfo.getLinkedOSName();
			if (relatedOsName != null) {
				shapeResource = relatedOsName.toLowerCase();
			}
		}

		if (shapeResource != null) {
			relatedShapeURI = oslcJsonSchemaBaseURL + shapeResource;
		}
		//expand it with extended properties if requested
		if (relatedShapeURI != null) {

			// The last segment ("woactivity" in "myos/woactivity") is the property name whose
			// selection entry may list nested properties.
			String[] linkedResName = shapeResource.split("\\/");
			
			// Expansion is only possible when a selection is active; with no selection the $ref
			// branch at the end applies.
			if (resourceProperties != null && (resourceProperties.size()>0 || (resourceProperties instanceof OslcPropMap && ((OslcPropMap<String,OslcResourceProperty>)resourceProperties).hasExtendedProp()))) {

				OslcResourceProperty resProp = resourceProperties.get(new QName(propNs, linkedResName[linkedResName.length-1]).toString());
				// The nested generator is built for the same object structure with the detail's
				// object path as its related resource, so its title and URI point at that path.
				OslcJsonSchemaGenerator subSchemaGenerator = new OslcJsonSchemaGenerator(oslcRequest,osName,mosDetInfo.getObjectPath());    

				subSchemaGenerator.setMapDesc(mapDesc);

				Map<String,OslcResourceProperty> nestedProps = new OslcPropMap<String,OslcResourceProperty>();

				// A selection made of "*" alone carries down as "*", so the nested schema is fully
				// expanded.
				if (resProp==null && resourceProperties.containsKey("*") && resourceProperties.size()==1){
					nestedProps.put("*", resourceProperties.get("*"));
				}
				else if (resourceProperties.get(new QName(propNs, linkedResName[linkedResName.length-1]).toString())!=null && resourceProperties.get(new QName(propNs, linkedResName[linkedResName.length-1]).toString()).getNestedProperties()!=null && resourceProperties.get(new QName(propNs, linkedResName[linkedResName.length-1]).toString()).getNestedProperties().size()>0){
					nestedProps = resProp.getNestedProperties();
				}

				// An empty nested selection falls back to a $ref instead of an expanded schema.
				if (nestedProps!=null && nestedProps.size()>0){
					subSchemaGenerator.setResourceProperties(nestedProps);
					return subSchemaGenerator.generateJSONSchema();

				}
				else{
					JSONObject rsJSON = new JSONObject();
					rsJSON.put("$ref",relatedShapeURI);
					jsonschema.addTermSubDefinition("subSchema", rsJSON);
				}
			} else {
				JSONObject rsJSON = new JSONObject();
				rsJSON.put("$ref",relatedShapeURI);
				jsonschema.addTermSubDefinition("subSchema", rsJSON);
			}
		}
		return null;
	}
	/*
	 * Lists the relations of the object, grouped by destination object.
	 */
	private void createRelations(MosDetailInfo mosDetailInfo, JSONSchema jsonschema)
			throws MXException, RemoteException {
		String objectName = mosDetailInfo.getObjectName();
		MboSetInfo msi = MXServer.getMXServer().getMaximoDD()
				.getMboSetInfo(objectName);
		Iterator itr = msi.getRelationsInfo();
		JSONObject jo = new JSONObject();
		jsonschema.addExtendedSchema("relations", jo);
		while (itr.hasNext()) {
			RelationInfo ri = (RelationInfo) itr.next();
			String relation = ri.getName();
			String dest = ri.getDest();
			JSONObject destJo = (JSONObject) jo.get(dest);
			if (destJo == null) {
				destJo = new JSONObject();
				jo.put(dest, destJo);
				destJo.put("href", OslcUtils.getOslcWebAppURL()
						+ "jsonmboschemas/" + dest.toLowerCase());
			}
			JSONArray relArray = (JSONArray) destJo.get("relations");
			if (relArray == null) {
				relArray = new JSONArray();
				destJo.put("relations", relArray);
			}
			JSONObject relJo = new JSONObject();
			relJo.put("name", relation);
			relJo.put("cardinality",ri.getCardinality());
			relJo.put("whereclause",ri.getSqlExpr());
			relArray.add(relJo);
		}

	}
	/**
	 * These five non-persistent string properties are added for every non-attachment resource,
	 * before the selection filter is applied to columns, so they are never filtered out.
	 */
	public void createImplicitProperties(JSONSchema jsonschema) throws MXException, RemoteException {
		JSONProperty jp = new JSONProperty("href");
		jp.setType(JSCHE_STRING);
		jp.setPersistent(false);
		jsonschema.addProperty(jp);

		jp = new JSONProperty("localref");
		jp.setType(JSCHE_STRING);
		jp.setPersistent(false);

		jsonschema.addProperty(jp);

		jp = new JSONProperty("_rowstamp");
		jp.setType(JSCHE_STRING);
		jp.setPersistent(false);
		jsonschema.addProperty(jp);

		jp = new JSONProperty("_imglibref");
		jp.setType(JSCHE_STRING);
		jp.setPersistent(false);
		jsonschema.addProperty(jp);

		jp = new JSONProperty("_id");
		jp.setType(JSCHE_STRING);
		jp.setPersistent(false);
		jsonschema.addProperty(jp);
	}

	/**
	 * Order of work: implicit properties, optional relation listing, one property per selected
	 * column, then extended attributes from the selection. When resourceProperties is not null it
	 * must be an OslcPropMap, because the extended attribute step casts it.
	 */
	protected void setResourceProperties(MosDetailInfo mosDetailInfo, 
			OslcResourceDetailInfo resourceDetailInfo,
			JSONSchema jsonschema,
			Mbo zombieMbo) throws MXException, RemoteException {

		// add the shape for he OS object's table columns column by column

		Map<String,IfaceColumnInfo> colsMap = mosDetailInfo.getColumns();
		Set<Map.Entry<String, IfaceColumnInfo>> set = colsMap.entrySet(); 

		createImplicitProperties(jsonschema);
		// Relation listing is only added when the request asks for it through "addrelations".
		if (oslcRequest!=null && oslcRequest.getBooleanQueryParam("addrelations",false)){
			//add links to related paths (different / same mbo)
			createRelations(mosDetailInfo, jsonschema);
		}

		for (Map.Entry<String, IfaceColumnInfo> entry : set) {
			IfaceColumnInfo colInfo = entry.getValue();
			OslcPropertyMapInfo propMapInfo = resourceDetailInfo
					.getOslcPropertyMapInfo(colInfo.getName());
			boolean occurs = false;

			if (propMapInfo!=null){
				occurs = propMapInfo.isRequired();
			}
			else{
				occurs = colInfo.isRequired();
			}

			// A column "DESCRIPTION" without a property mapping becomes "description" in the
			// default namespace.
			String propName = (propMapInfo!=null && propMapInfo.getPropName()!=null ? propMapInfo.getPropName(): colInfo.getName().toLowerCase());
			String propNs =  (propMapInfo!=null && propMapInfo.getPropNs()!=null ? propMapInfo.getPropNs(): defaultNs);
			// A mapping's override type, when present, takes the place of the column's own type
			// code.
			String jsType = getJSONSchemaType(colInfo,(propMapInfo==null?-1:propMapInfo.getOverrideType())); 


			// The service provider attribute is left out of the shape when a provider object is
			// configured.
			if (resourceInfo.getOslcDomainInfo() != null && resourceInfo.getOslcDomainInfo().getProviderObjName()!=null && resourceInfo.getOslcSpAttr()!=null  && resourceInfo.getOslcSpAttr().equalsIgnoreCase(colInfo.getName())) {
				//the service provider attribute is not included in the shape of the resource
				continue;
			}

			boolean resourceRef = (propMapInfo==null?false:propMapInfo.isResourceRef());

			// Check the oslc:prop query filter to ensure that this is a
			// selected prop.
			if (resourceProperties !=null &&  ( resourceProperties.size()>0||(resourceProperties instanceof OslcPropMap && ((OslcPropMap<String,OslcResourceProperty>)resourceProperties).hasExtendedProp())) && !resourceProperties.containsKey(new QName(propNs, propName).toString()) && !resourceProperties.containsKey("*")) {
				continue;
			}
			if (resourceProperties != null && resourceProperties.size() > 0){
				OslcResourceProperty resProp = resourceProperties.get(new QName(propNs, propName).toString());

				if (resProp != null){
					String alias = resProp.getAlias();

					// The alias replaces the property name after the filter, so selection matches
					// on the original name while the schema and the required list use the alias.
					if(alias != null && !alias.isEmpty() && !alias.equals(""))
					{
						propName = alias;
					}
				}
			}
			if (resourceRef) {
				String linkOsName = propMapInfo.getLinkOSName();
				createResourceProperty(occurs, propName, jsonschema, propNs, jsType, linkOsName, mosDetailInfo, resourceDetailInfo,colInfo);
			} else {
				createLiteralProperty(occurs, propName, jsonschema, propNs,
						jsType, mosDetailInfo, resourceDetailInfo, colInfo, zombieMbo);
			}
		}

		// addressing extended attributes and relations
		MboSetRemote msr = zombieMbo.getThisMboSet();

		if (resourceProperties != null) {
			Map<String, String> extendedPropSet = ((OslcPropMap<String, OslcResourceProperty>) resourceProperties).getExtendedPropSet();
			if (extendedPropSet != null && extendedPropSet.size() > 0) {
				Set<Map.Entry<String, String>> setExt = extendedPropSet.entrySet();
				for (Map.Entry<String, String> xattrEntry : setExt) {
					String xattr = xattrEntry.getKey();
					String alias = xattrEntry.getValue();
					// "rel." entries become nested array properties; other entries are dotted
					// attribute paths, added as nested objects or, with an alias, as one flat
					// property named by the alias.
					if (xattr.startsWith("rel.")) {
						relatedJSONSchema(xattr, xattr, msr, zombieMbo, jsonschema, resourceProperties);
					} else {
						if (alias !=null && !alias.isEmpty() && !alias.equals("")) {
							relationJSONSchema(xattr, xattr, msr, zombieMbo, jsonschema, alias);
						} else {
							relationJSONSchema(xattr, xattr, msr, zombieMbo, jsonschema);
						}
					}
				}
			}
		}

	}


	/**
	 * Walks a dotted path one segment at a time, reusing or creating an object property per
	 * segment. For "asset.location.description" the first pass adds object "asset" and recurses
	 * with "location.description" into it; the second adds object "location" and, with two
	 * segments left, a literal "description" inside it. Attribute metadata is always looked up by
	 * the full xattr against the top-level set.
	 */
	public void relationJSONSchema(String xattr, String curxattr, MboSetRemote msr,
			Mbo zombieMbo, JSONSchema jsonSchema) throws RemoteException, MXException {
		// Skip xattr with a cache. or script. or exp. or extres. API signature
		if (xattr.startsWith("cache.") || xattr.startsWith("script.")|| xattr.startsWith("exp.") || xattr.startsWith("extres."))
			return;

		String[] parsePath = curxattr.split("\\.");
		JSONSchema subJSONSchema = jsonSchema.getProperty(parsePath[0]);

		if (subJSONSchema == null) {
			subJSONSchema = new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT);
			JSONProperty jsonProp = new JSONProperty(parsePath[0])
			.setType("object").setItem(subJSONSchema);
			jsonSchema.addProperty(jsonProp);
		}
		if (parsePath.length == 2) {
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(msr, xattr);
			if (mvi != null) {
				MboValueInfoStatic mvis=null;
				// A failed static info lookup is logged and the base language title is used
				// instead.
				try{
					mvis = zombieMbo.getMboValueInfoStatic(xattr);
				}catch(Exception e){
					OslcUtils.getLogger().error(e.getMessage());
				}
				String mviName = mvi.getAttributeName();
				String overrideTitle = "";
				if (oslcRequest.getQueryTemplate()!=null){
					overrideTitle = getOverrideTitle(xattr.toLowerCase());
				}
				createRelationLiteralProperty(false, mviName, subJSONSchema, mvi, mvis, overrideTitle);
			}
		} else {
			//first tokens is relation so skip it
			curxattr = new String(parsePath[1]);
			for (int i = 2; i < parsePath.length; i++) {
				curxattr += "." + parsePath[i];
			}
			// Recursive call
			relationJSONSchema(xattr, curxattr, msr, zombieMbo, subJSONSchema);
		}
	}

	/**
	 * Same path walk as the overload above, but it builds no nested objects: once two segments
	 * remain it adds one literal named by the alias directly to the given schema, without a
	 * template title or prefix skip.
	 */
	public void relationJSONSchema(String xattr, String curxattr, MboSetRemote msr,
			Mbo zombieMbo, JSONSchema jsonSchema, String alias)
					throws RemoteException, MXException {

		String[] parsePath = curxattr.split("\\.");

		if (parsePath.length == 2) {
			MboValueInfo mvi = OslcUtils.getMboMboValueInfoForAttribute(msr, xattr);
			if (mvi != null) {
				MboValueInfoStatic mvis = zombieMbo.getMboValueInfoStatic(xattr);
				createRelationLiteralProperty(false, alias, jsonSchema, mvi, mvis,null);
			}
		} else {
			//first tokens is relation so skip it
			curxattr = new String(parsePath[1]);
			for (int i = 2; i < parsePath.length; i++) {
				curxattr += "." + parsePath[i];
			}
			// Recursive call
			relationJSONSchema(xattr, curxattr, msr, zombieMbo, jsonSchema, alias);
		}
	}

	/**
	 * Adds an array property named by the text after "rel." and fills its item with attributes of
	 * the related set. It needs a selection entry keyed by the SPI namespace and the full xattr,
	 * whose nested selection filters the attributes and supplies further extended attributes,
	 * handled recursively against the related set.
	 */
	public void relatedJSONSchema(String xattr, String curxattr, MboSetRemote msr, Mbo zombieMbo, JSONSchema jsonSchema, Map<String, OslcResourceProperty> resProp) throws RemoteException, MXException {
		// The relation name is the text after "rel."; a following ".name" segment names the
		// object structure and is split off the relation.
		String relation = xattr.substring("rel.".length());
		JSONSchema subJSONSchema = new JSONSchema(orderNeeded,sortAsc).type(JSCHE_OBJECT);
		JSONProperty jsonProp = new JSONProperty(relation).setType(JSCHE_ARRAY)
				.setItem(subJSONSchema);
		jsonSchema.addProperty(jsonProp);
		QName qName = new QName(Constants.SPI_NS.getURI(), xattr);
		OslcResourceProperty oslcResProp = resProp.get(qName.toString());
		OslcPropMap<String,OslcResourceProperty> map = (OslcPropMap<String, OslcResourceProperty>) oslcResProp.getNestedProperties();

		if (relation.indexOf('.') > 0){
			String[] relAndOSToken = relation.split("\\.");
			relation = relAndOSToken[0];
		}
		// Object id references stop here, after the empty array property has already been added.
		if (relation.startsWith("_objectid_")) {
			// object id references are skipped
			return;
		} else {
			MboSetRemote rmsr = (MboSetRemote) zombieMbo.getMboSet(relation);

			// Only attributes whose persistence matches the related set's own persistence are
			// described.
			MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(rmsr.getName());

			boolean persistent = mboSetInfo.isPersistent();
			Iterator<MboValueInfo> itr = mboSetInfo.getAttributes();
			Mbo subZombieMbo = (Mbo) rmsr.getZombie();

			while (itr.hasNext()) {
				MboValueInfo mvi = itr.next();
				String attrname = mvi.getName();
				if (mvi.isPersistent() != persistent){
					continue;
				}
				MboValueInfoStatic mvis = subZombieMbo.getMboValueInfoStatic(attrname);
				String mviName = mvi.getAttributeName();

				// Check if we have specified an oslc:pop nested within the oslc:select for this attribute.
				if (map != null && (map.size()>0 || (map instanceof OslcPropMap && map.hasExtendedProp()))
						&& !map.containsKey(new QName(defaultNs, attrname.toLowerCase()).toString())
						&& !map.containsKey("*")) {
					continue;
				}


				String overrideTitle = "";
				if (oslcRequest.getQueryTemplate()!=null){
					// Template titles for related attributes are keyed by the full path, such as
					// "rel.assetmeter.reading".
					overrideTitle = getOverrideTitle((xattr + "." + attrname).toLowerCase());
				}
				createRelationLiteralProperty(false, mviName, subJSONSchema, mvi, mvis,overrideTitle);
			}

			// Process any extended properties against the nested resource
			if (map != null) {
				Map<String, String> extendedPropSet = map.getExtendedPropSet();
				if (extendedPropSet != null && extendedPropSet.size() > 0) {
					Set<Map.Entry<String, String>> setExt = extendedPropSet.entrySet();
					for (Map.Entry<String, String> exattrEntry : setExt) {
						String exattr = exattrEntry.getKey();
						String alias = exattrEntry.getValue();
						if (exattr.startsWith("rel.")) {
							// Recursive call, but pass in the next level set of
							// oslc properties and not the top level
							// Pass in the nested mbo setremote
							relatedJSONSchema(exattr, exattr, rmsr, subZombieMbo, subJSONSchema, map);
						} else {
							if (alias !=null && !alias.isEmpty() && !alias.equals("")) {
								// Recursive call, but pass in the nested mbo setremote
								relationJSONSchema(exattr, exattr, rmsr, subZombieMbo, subJSONSchema, alias);
							}
							else{
								// Recursive call, but pass in the nested mbo setremote
								relationJSONSchema(exattr, exattr, rmsr, subZombieMbo, subJSONSchema);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The title joins the object name with the path segments after the object structure name:
	 * "WORKORDER" with hPath "MYOS/WOACTIVITY" gives "WORKORDER/WOACTIVITY". That title is looked
	 * up in the description map and used as the description when none is found.
	 */
	public JSONSchema generateJSONSchema() throws MXException, RemoteException {
		
		StringBuilder title = new StringBuilder(objectName);
		
		loadOSDetailDescriptions();
		
		if (hPath!=null && !hPath.isEmpty()){
			String [] parsePath = hPath.split("/");
			for (int i=1;i<parsePath.length;i++){
				title.append("/").append(parsePath[i]);
			}	
		}
		
		String description = mapDesc.get(title.toString());
		if (description==null)
			description = title.toString();
		
		JSONSchema jsonSchema = new JSONSchema("04",orderNeeded,sortAsc).title(title.toString()).type(JSCHE_OBJECT).descripton(description).ref(jsonSchemaURI).resource(osName);

		String oslcResourceName = null;
		String oslcResourceNS = resourceInfo.getOslcNamespace(); //default value and valid for primary oslc resource
		MosDetailInfo mosDetailInfo = null;
		OslcResourceDetailInfo resourceDetailInfo = null;

		// Without a path the primary detail and resource are used and the self reference flag is
		// read.
		if (hPath == null) {
			//do not accept relative attributes, we set up the primary object structure
			oslcResourceName = resourceInfo.getOslcName();
			oslcResourceNS = resourceInfo.getOslcNamespace();
			mosDetailInfo = mosInfo.getPrimaryMosDetailInfo();
			resourceDetailInfo = resourceInfo.getPrimaryResourceDetailInfo();
			selfReferencing = mosInfo.isSelfReferencing();
		} else {
			boolean isAttachment = false;

			// Any path containing "/DOCLINKS" after its first character is treated as an
			// attachment path.
			if (hPath.toUpperCase().indexOf("/DOCLINKS")>0){
				isAttachment=true;
			}
			// Some contained resources mapped as attachments so shape is a bit
			// different.
			resourceDetailInfo = resourceInfo.getRelatedResource(hPath);

			// When the related resource is unknown the detail stays null, and a non-attachment
			// path would then fail at addPrimaryKeys.
			if (resourceDetailInfo != null) {
				// Not all related resources refer to a MOS Detail Info so check
				// for null
				mosDetailInfo = mosInfo.getMosDetailInfo(hPath);
				
				oslcResourceName = resourceDetailInfo.getOslcPropValueName();
				oslcResourceNS = resourceDetailInfo.getOslcPropValueNamespace();	
					
			}

			if (isAttachment) {
				if (resourceDetailInfo == null) {
					//maybe an existent object structure, convert path to standard form
					int docl = hPath.toUpperCase().indexOf("/DOCLINKS");
					resourceDetailInfo = resourceInfo.getRelatedResource(hPath.substring(0,docl+"/doclinks".length()));
				}

				return generateAttachmentSchema(resourceDetailInfo,oslcResourceName,oslcResourceNS);
			}
		}

		addPrimaryKeys(jsonSchema, mosDetailInfo);

		// The zombie comes from the detail's object, so title and list lookups match the columns
		// being described.
		setResourceProperties(mosDetailInfo, resourceDetailInfo, jsonSchema, getZombie(mosDetailInfo.getObjectName()));

		List<MosDetailInfo> childList = mosDetailInfo.getChildren();

		if (childList != null) {
			// Each child detail becomes a reference or inline property via its related resource
			// entry.
			for (MosDetailInfo childInfo : childList) {
				getRelatedResourceSchema(childInfo,
						resourceInfo.getRelatedResource(childInfo.getObjectPath()), jsonSchema);
			}
		}

		if (selfReferencing && mosDetailInfo.isPrimaryTable()) {
			// create a self reference property
			getRelatedResourceSchema(mosDetailInfo, resourceDetailInfo, jsonSchema);
		}

		// Rules are only listed for the primary table, and the "rules" array is created only when
		// at least one active matching script exists; it is placed in the JSON object returned by
		// toJSON.
		if(mosDetailInfo.isPrimaryTable()) {
			Map<String, ScriptInfo> allScripts = ScriptCache.getInstance().getAllScripts();
			JSONObject jo = jsonSchema.toJSON();
			if(allScripts !=null){
				Set<Map.Entry<String, ScriptInfo>> set = allScripts.entrySet();
				for(Map.Entry<String, ScriptInfo> entry : set){
					if(!entry.getValue().isActive())
						continue;
					// Active scripts whose key starts with "BC.<integration object name>." are
					// rules for this object; the rule name is what follows after one separator
					// character, e.g. "BC.MXWO.CHECK" gives "CHECK".
					if(entry.getKey().startsWith("BC." + mosDetailInfo.getIntObjectName() + ".")) {

					}else{
						//This entry is not the intended BC
						continue;
					}
					String ruleName = entry.getKey().substring(("BC." + mosDetailInfo.getIntObjectName()).length() + 1);
					JSONArray rulesArray = (JSONArray) jo.get("rules");
					if (rulesArray == null) {
						rulesArray = new JSONArray();
						jo.put("rules", rulesArray);
					}
					JSONObject rule = new JSONObject();
					rulesArray.add(rule);
					rule.put("rulename",ruleName);
					rule.put("rulelogic", entry.getValue().getScriptSource());
				}
			}
		}
		return jsonSchema;

	}

	/**
	 * Generates a fresh schema on every call and returns its bytes with the JSON mime type.
	 */
	public OslcResourceResponse getRepresentation() throws MXException, RemoteException, UnsupportedEncodingException {
		JSONSchema js = generateJSONSchema();
		return new OslcResourceResponse(js.toJSONByte(), getMimeType(), null);
	}

	public JSONObject getRepresentationAsJSON() throws MXException, RemoteException {
		JSONSchema js = generateJSONSchema();
		return js.toJSON();
	}

	protected String getMimeType() {
		return "application/json";
	}

	/**
	 * getShape and getShapeAsJSON generate the schema again each time they are called.
	 */
	public byte[] getShape() throws MXException, RemoteException, UnsupportedEncodingException {
		return getRepresentation().getResourceData();
	}

	public JSONObject getShapeAsJSON() throws MXException, RemoteException, UnsupportedEncodingException {
		return getRepresentationAsJSON();
	}
	/**
	 * An override above -1 replaces the stored type code, and missing value info counts as code 0,
	 * giving "string". Codes outside the listed groups become "object"; the initial "MXStringType"
	 * is always overwritten. Stored code 12 gives "boolean"; with override 8 the result is
	 * "number".
	 */
	private String getJSONSchemaType(IfaceColumnInfo colInfo, int overRideType) {
		MboValueInfo mboValueInfo = colInfo.getMboValueInfo();
		int maxType = (mboValueInfo==null?0:mboValueInfo.getTypeAsInt());	
		maxType = (overRideType>-1?overRideType:maxType);
		String irSchemaType = "MXStringType";	
		switch (maxType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 13:
		case 14:
		case 17:
		case 18:
			irSchemaType = JSCHE_STRING;
			break;
		case 6:
		case 7:
		case 19:
			irSchemaType = JSCHE_INTEGER;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			irSchemaType = JSCHE_NUMBER;
			break;
		case 12:
			irSchemaType = JSCHE_BOOLEAN;
			break;
		default:
			irSchemaType = "object";
		}
		return irSchemaType;
	}
	
	/**
	 * Same code-to-type table as the column overload, keyed on the value info directly.
	 */
	private String getJSONSchemaType(MboValueInfo mboValueInfo, int overRideType) {
		int maxType = (mboValueInfo==null?0:mboValueInfo.getTypeAsInt());	
		maxType = (overRideType>-1?overRideType:maxType);
		String irSchemaType = "MXStringType";	
		switch (maxType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 13:
		case 14:
		case 17:
		case 18:
			irSchemaType = JSCHE_STRING;
			break;
		case 6:
		case 7:
		case 19:
			irSchemaType = JSCHE_INTEGER;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			irSchemaType = JSCHE_NUMBER;
			break;
		case 12:
			irSchemaType = JSCHE_BOOLEAN;
			break;
		default:
			irSchemaType = "object";
		}
		return irSchemaType;
	}

	/**
	 * Scale is only set for type codes 8 to 11, the same codes that map to "number".
	 */
	private void setNativeInfo(JSONProperty jsonprop, IfaceColumnInfo colInfo) {

		colInfo.getMboValueInfo().getMaxType();
		int mTi = colInfo.getMboValueInfo().getTypeAsInt();

		if( mTi == 9 ||
				mTi == 8 ||
				mTi == 10 ||
				mTi == 11) {
			jsonprop.setScale(colInfo.getMboValueInfo().getScale());
		}
	}

	private void setNativeInfo(JSONProperty jsonprop, MboValueInfo mvi) {

		mvi.getMaxType();
		int mTi = mvi.getTypeAsInt();

		if( mTi == 9 ||
				mTi == 8 ||
				mTi == 10 ||
				mTi == 11) {
			jsonprop.setScale(mvi.getScale());
		}

	}

	/**
	 * Four named types map to XSD datatype URIs; any other name, for example "ALN", is lowercased
	 * and appended to a fixed datatype namespace URI.
	 */
	private String getURIForMaxType(String maxTypeS) {

		if (maxTypeS.equals("DURATION")) {
			return XSDDatatype.XSDduration.getURI();
		} else if (maxTypeS.equals("DATE")) {
			return XSDDatatype.XSDdate.getURI();
		} else if (maxTypeS.equals("TIME")) {
			return XSDDatatype.XSDtime.getURI();
		} else if (maxTypeS.equals("BLOB")) {
			return XSDDatatype.XSDbase64Binary.getURI();
		} else {
			return "http://jazz.net/ns/ism/datatypes/smarter_physical_infrastructure#" + maxTypeS.toLowerCase();
		}
	}

	/**
	 * Four path suffixes pick the shape: the doclinks container has a "member" array referencing
	 * ".../attachment"; an attachment has "describedBy" referencing ".../meta"; meta lists size, a
	 * format reference and mapped columns; format has a "label" string. Any other attachment path
	 * gets an empty object schema.
	 */
	private JSONSchema generateAttachmentSchema(OslcResourceDetailInfo resourceDetailInfo, String propValueName, String propNS) throws MXException, RemoteException {
		JSONSchema jsonschema = new JSONSchema("04",orderNeeded,sortAsc).type(JSCHE_OBJECT);

		String cmAttachmentTypeURI = "http://open-services.net/ns/cm#Attachment";
		String resourceURI = "http://open-services.net/ns/core#Resource";

		if (isAttachmentContainer()) { //the DocLinks description

			jsonschema.setTermSubType(propValueName);

			String usage = "http://open-services.net/ns/core#Zero-or-many";
			createAttachmentResourceProperty(usage, "member", jsonschema, resourceURI, jsonSchemaURI+"/attachment",null,null,"http://open-services.net/ns/core#Reference");

		} else if (isAttachmentMember()) { //the Attachment description

			jsonschema.setTermSubType("Attachment");

			String usage = "http://open-services.net/ns/core#Zero-or-many";
			createAttachmentResourceProperty(usage, "describedBy", jsonschema, resourceURI, jsonSchemaURI+"/meta",null,null,"http://open-services.net/ns/core#Reference");

		} else if (isAttachmentMemberMeta()) {//the AttachmentDescription

			jsonschema.setTermSubType(cmAttachmentTypeURI+"Descriptor");

			String usage = "http://open-services.net/ns/core#Zero-or-one";

			createAttachmentLiteralProperty(false, "attachmentSize", jsonschema, "integer", null, null, 0, null);

			createAttachmentResourceProperty(usage, "format", jsonschema, resourceURI, jsonSchemaURI+"/format",null,null,"http://open-services.net/ns/core#Reference");

			// properties collected from the column infos
			Map<QName,IfaceColumnInfo> map = resourceDetailInfo.getOslcColumns();

			Set<Map.Entry<QName, IfaceColumnInfo>> entrySet = map.entrySet();

			// Known columns get fixed property names; document data is left out; everything else
			// follows the regular property mapping rules.
			for (Map.Entry<QName, IfaceColumnInfo> colEntry : entrySet) {

				if (colEntry.getValue().getName().equalsIgnoreCase("documentdata")) {

					// skip the binary data
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("createdate")) {
					createAttachmentLiteralProperty(false, "created", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("doctype")) {
					// Both doctype and urltype are emitted under the required name "docType".
					createAttachmentLiteralProperty(true, "docType", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("doclinksid")) {
					createAttachmentLiteralProperty(true, "identifier", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("changedate")) {
					createAttachmentLiteralProperty(false, "modified", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("urltype")) {
					createAttachmentLiteralProperty(true, "docType", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("document")) {
					createAttachmentLiteralProperty(false, "title", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("description")) {
					createAttachmentLiteralProperty(false, "description", jsonschema, null, null, null,
							colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());

				} else if (colEntry.getValue().getName()
						.equalsIgnoreCase("urlname")){
					createAttachmentLiteralProperty(false, "contentLocation", jsonschema, null, null, null,
				colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());

				} else {
					OslcPropertyMapInfo propMapInfo = resourceDetailInfo
							.getOslcPropertyMapInfo(colEntry.getValue().getName());
					boolean occurs =false;

					if (propMapInfo!=null){
						occurs = propMapInfo.isRequired();
					}
					else{
						occurs = colEntry.getValue().isRequired();
					}

					String propName = (propMapInfo!=null && propMapInfo.getPropName()!=null ? propMapInfo.getPropName(): colEntry.getValue().getName().toLowerCase());
					String propNs =  (propMapInfo!=null && propMapInfo.getPropNs()!=null ? propMapInfo.getPropNs(): defaultNs);
					String valueTypeURI = getJSONSchemaType(colEntry.getValue(),(propMapInfo==null?-1:propMapInfo.getOverrideType())); 


					if (resourceInfo.getOslcDomainInfo() != null && resourceInfo.getOslcDomainInfo().getProviderObjName()!=null && resourceInfo.getOslcSpAttr()!=null && resourceInfo.getOslcSpAttr().equalsIgnoreCase(colEntry.getValue().getName())) {
						//the service provider attribute is not included in the shape
					}
					else{
						boolean resourceRef = (propMapInfo==null?false:propMapInfo.isResourceRef());

						// Reference columns are single-valued here: required ones become
						// Exactly-one and others Zero-or-one, so neither is an array.
						if (resourceRef) { 

							String occursURI = new String();
							if (occurs){
								occursURI = "http://open-services.net/ns/core#Exactly-one";
							}else{
								occursURI = "http://open-services.net/ns/core#Zero-or-one";
							}
							String usageURIs = null;

							createAttachmentResourceProperty(occursURI, propName, jsonschema, valueTypeURI, null, null, usageURIs,"http://open-services.net/ns/core#Reference");

						} else {							
							createAttachmentLiteralProperty(occurs, propName, jsonschema, null, null, null,
									colEntry.getValue().getMboValueInfo().getLength(),colEntry.getValue());
						}

					}
				}
			}
		} else if (isAttachmentMemberMetaFormat()) {//the AttachmentFormat description

			createAttachmentLiteralProperty(false, "label", jsonschema, "string", null, null, 100, null);

		}
		return jsonschema;

	}
	/**
	 * Key names of the detail's object are added lowercased, matching the default lowercase
	 * property names.
	 */
	public void addPrimaryKeys(JSONSchema jsonSchema, MosDetailInfo mosDetailInfo) throws RemoteException, MXException{
		String os = mosDetailInfo.getObjectName();
		String[] pks = MicUtil.getKeyArray(os);
		for (String pk:pks){
			jsonSchema.addPrimaryKey(pk.toLowerCase());
		}
		
	}
	/**
	 * Without a query template no cache lookup happens and the empty string means no override;
	 * otherwise the title is looked up by object structure, template, lowercased attribute path
	 * and user.
	 */
	private String getOverrideTitle(String attrName) throws MXException {
		if (oslcRequest.getQueryTemplate()==null){
			return "";
		}
		return QueryTemplateAttrTitleCache.getInstance().getTitleForOSTemplateAttr(osName, oslcRequest.getQueryTemplate(), attrName, oslcRequest.getUserInfo());
		
		
	}
	/**
	 * Runs only while the map is empty, so generators sharing a map load it once. The object
	 * structure description is stored under the object name; with "schemadesc" starting with "1"
	 * every detail's description is added under its hierarchy path, the primary object excepted.
	 * The "=" prefix asks for an exact name match.
	 */
	public void loadOSDetailDescriptions() throws RemoteException, MXException {
		if (mapDesc.size() < 1) {
			String qbe = "=" + osName;

			String osDescription = OslcOSDescriptionCache.getInstance().getDescForOS(osName.toUpperCase(),oslcRequest.getUserInfo());

			
			mapDesc.put(objectName, osDescription);
			String schemadesc = oslcRequest.getQueryParam("schemadesc");
			if (schemadesc!=null && schemadesc.startsWith("1")) {
				//collect the descriptions of all the object structure details
				MboSetRemote osSet = (MboSetRemote) MXServer.getMXServer()
						.getMboSet("maxintobject", oslcRequest.getUserInfo());
				osSet.setQbe("intobjectname", qbe);
				MboRemote os = osSet.moveFirst();
				MboSetRemote mboSet = (MboSetRemote) os.getMboSet("MAXINTOBJDETAIL");
				MboRemote mbo = (MboRemote) mboSet.moveFirst();
				while (mbo != null) {
					// The primary entry is skipped so the object structure description stored
					// above is kept.
					if(!mbo.getString("hierarchypath").equals(objectName)){
						mapDesc.put(mbo.getString("hierarchypath"),
							mbo.getString("description"));
					}
					mbo = (MboRemote) mboSet.moveNext();
				}
				mboSet.close();
				osSet.close();
			}
		}
	}


	public Map<String, String> getMapDesc() {
		return mapDesc;
	}


	/**
	 * Stores the given map itself, not a copy, so entries added by either generator are seen by
	 * both.
	 */
	public void setMapDesc(Map<String, String> mapDesc) {
		this.mapDesc = mapDesc;
	}
}
