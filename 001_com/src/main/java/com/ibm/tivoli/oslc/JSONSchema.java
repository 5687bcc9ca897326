package com.ibm.tivoli.oslc;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import psdi.util.MXException;

/**
 * Builder for a JSON Schema document. When orderNeeded is set, properties are held in a TreeMap
 * and written in name order (ascending or descending) only when the schema is built or serialized.
 */
public class JSONSchema {
	private  JSONObject jsonschema;
	TreeMap<String, JSONProperty> jpMap;
	private boolean ascending = true;
	private boolean orderNeeded = false;
	
	public JSONSchema (){
		jsonschema = new JSONObject();
	}
	/**
	 * The constructor
	 * @param orderNeeded, default is false.
	 */
	public JSONSchema(boolean orderNeeded, boolean sortAsc) {
		super();
		jsonschema = new JSONObject();
		this.orderNeeded = orderNeeded;
		ascending = sortAsc;
	}
	
	/**
	 * The constructor
	 * @param schemaURIVer
	 */
	public JSONSchema(String schemaURIVer) {
		super();
		jsonschema =new JSONObject(); 
		if (schemaURIVer.equals("04"))
			jsonschema.put("$schema", "http://json-schema.org/draft-04/schema#");
	}
	
	public JSONSchema(String schemaURIVer, boolean orderNeeded, boolean sortAsc) {
		super();
		jsonschema =new JSONObject(); 
		if (schemaURIVer.equals("04"))
			jsonschema.put("$schema", "http://json-schema.org/draft-04/schema#");
		this.orderNeeded = orderNeeded;
		ascending = sortAsc;
	}

	/**
	 * The constructor
	 * @param obj
	 */
	public JSONSchema(JSONObject obj){
		super();
		jsonschema = obj;
	}
	/**
	 * The constructor
	 * @param schemaURI
	 * @param title
	 * @param description
	 * @param type
	 */
	public JSONSchema(String schemaURI, String title, String description, String type){
		super();
		jsonschema = new JSONObject();
		jsonschema.put("$schema", schemaURI);
		jsonschema.put("description", description);
		jsonschema.put("title", title);
		jsonschema.put("type", type);
	}
	
	public JSONSchema(String schemaURI, String title, String description, String type, boolean orderNeeded, boolean sortAsc){
		super();
		jsonschema = new JSONObject();
		jsonschema.put("$schema", schemaURI);
		jsonschema.put("description", description);
		jsonschema.put("title", title);
		jsonschema.put("type", type);
		this.orderNeeded = orderNeeded;
		ascending = sortAsc;			
	}
	/**
	 * Add a customized entry to the root of JSON Schema.
	 * 
	 * @param key
	 * @param jo, the json object.
	 */
	public JSONSchema addExtendedSchema(String key, JSONObject jo){
			jsonschema.put(key, jo);
			return this;
	}
	/**
	 * Check if it is a member of an array.
	 *  
	 * @param isItem
	 * @return
	 */
	public JSONSchema isItem(boolean isItem){
		if (isItem) {
			// The schema keyword belongs only at the root, so it is dropped when this schema
			// becomes an array item.
			if (jsonschema.containsKey("$schema"))			//$schema only exists for schemas which are not part of an array.
				jsonschema.remove("$schema");
		}
		return this;
	}
	public boolean isOrderNeeded(){
		return orderNeeded;
	}
	
	/**
	 * Get the $schema keyword, the URI where the current version of the JSON Schema is hosted. 
	 *  
	 * @return
	 */
	public String getTermSchemaURI(){
		return (String)jsonschema.get("$schema");
	}
	
	public JSONSchema schemaURI(String schemaURI){
		jsonschema.put("$schema", schemaURI);
		return this;
	}
	
	/**
	 * Get the title in the top level schema;
	 *  
	 * @return
	 */
	public String getTermTitle(){
		return (String)jsonschema.get("title");
	}
	
	public JSONSchema title(String title){
		jsonschema.put("title", title);
		return this;
	}
	
	/**
	 * Get the description in the top level schema.
	 * 
	 * @return
	 */
	public String getTermDescription(){
		return (String)jsonschema.get("description");
	}
	
	public JSONSchema descripton(String description){
		jsonschema.put("description", description);
		return this;
	}
	public JSONSchema resource(String resource){
		jsonschema.put("resource",resource);
		return this;
	}
	/**
	 * Get the type of the schema.
	 * 
	 * @return
	 */
	public String getTermType(){
		return (String)jsonschema.get("type");
	}
	
	public JSONSchema type(String type){
		jsonschema.put("type", type);
		return this;
	}
	
	/**
	 * Get the reference for the current schema.
	 * 
	 * @return
	 */
	public String getTermRef(){
		return (String)jsonschema.get("$ref");
	}
	
	public JSONSchema ref(String ref){
		jsonschema.put("$ref", ref);
		return this;
	}
	
	/**
	 * Get the array item description.
	 * 
	 * @return
	 */
	public String getTermSubType(){
		return (String)jsonschema.get("subType");
	}
	
	public JSONSchema setTermSubType(String termSubType){
		jsonschema.put("subType", termSubType);
		return this;
	}
	
	/**
	 * Get Definition of the term, usually it contains multiple schemas.
	 * 
	 * @return
	 */
	public JSONObject getTermDefinition(){
		return (JSONObject)jsonschema.get("definition");
	}
	
	public JSONSchema addTermDefinition(JSONObject termDefinition){
		jsonschema.put("definition", termDefinition);
		return this;
	}
	
	/**
	 * Add Definition of the term, usually it contains multiple schemas.
	 * 
	 * @return
	 */
	public JSONSchema addTermSubDefinition(String subSchemaName, Object subSchema){
		JSONObject subDefinition = (JSONObject)jsonschema.get("definition");
		if (subDefinition == null){
			subDefinition = new JSONObject();
			jsonschema.put("definition", subDefinition);
		}
		subDefinition.put(subSchemaName, subSchema);
		return this;
	}
	
	/**
	 * Get the list of properties which have required constraints.
	 * 
	 * @return
	 */
	public JSONArray getRequired(){
		return (JSONArray)jsonschema.get("required");
	}

	public JSONSchema addSubRequired(String requiredItem){
		JSONArray required = (JSONArray)jsonschema.get("required");
		if (required == null){
			required = new JSONArray();
			jsonschema.put("required", required);
		}
		required.add(requiredItem);				
		return this;
	}
	public JSONSchema addRequired(JSONArray required){
		jsonschema.put("required", required);
		return this;
	}
	
	/**
	 * Get the list of properties which are part of Primary key.
	 * A non-standard keyword for MAXIMO to identify primary keys.
	 * 
	 * @return
	 */
	public JSONArray getPK(){
		return (JSONArray)jsonschema.get("pk");
	}
	
	public JSONSchema addPrimaryKey(String pkName){
		JSONArray pk = (JSONArray)jsonschema.get("pk");
		if (pk == null){
			pk = new JSONArray();
			jsonschema.put("pk", pk);
		}
		pk.add(pkName);
		
		return this;
	}
	
	public JSONSchema addPrimaryKeys(JSONArray pk){
		jsonschema.put("pk", pk);
		
		return this;
	}
	
	/**
	 * Writes the sorted properties into an OrderedJSONObject so the output keeps the sort order.
	 * Calling it again overwrites the same keys with the same order, so repeated build calls do
	 * not duplicate entries.
	 */
	private JSONSchema addPropertiesFromTreeMap(){
		Set<Map.Entry<String, JSONProperty>> entries;
		if (ascending) {
			entries = jpMap.entrySet();
		} else {
			entries = jpMap.descendingMap().entrySet();
		}	
		for (Map.Entry<String, JSONProperty> entry : entries) {
			// properties is cast to OrderedJSONObject, so it must not have been created earlier as
			// a plain JSONObject by the unordered path.
			OrderedJSONObject schemaProperties = (OrderedJSONObject)jsonschema.get("properties");
			if (schemaProperties == null){
				schemaProperties = new OrderedJSONObject();
				jsonschema.put("properties", schemaProperties);
			}
			schemaProperties.put(entry.getKey(), entry.getValue().getJSON());
		}
		return this;
	}
	/**
	 * Add properties to the top level schema.
	 * 
	 * @param jp
	 * @return
	 */
	public JSONSchema addProperty(JSONProperty jp) {
		// In ordered mode a later property with the same name replaces the earlier one in the map;
		// in unordered mode it replaces it in the JSON object.
		if (orderNeeded) {
			if (jpMap == null) {
				jpMap = new TreeMap<String, JSONProperty>();
			}
			jpMap.put(jp.getPropName(), jp);
	    } else {
	    	JSONObject object = (JSONObject) jsonschema.get("properties");
	        if (object == null) {
	        	object = new JSONObject();
	        	jsonschema.put("properties", object);
	        }
	        object.put(jp.getPropName(), jp.getJSON());
	    }
		return this;
	}

	/**
	 * Removes the property in both modes, including one already written into properties by an
	 * earlier build.
	 */
	public void removeProperty(String propName) throws MXException {
		if ((jpMap != null) && jpMap.containsKey(propName))
			jpMap.remove(propName);
		JSONObject props = (JSONObject) jsonschema.get("properties");
		if (props != null)
			props.remove(propName);
	}

	/**
	 * Get the JSONSchema properties by the property name.
	 * 
	 * @param propName
	 * @return
	 */
 	public JSONSchema getProperty(String propName){
 		JSONSchema js=null;
 		if (orderNeeded) {
 			if ((jpMap != null) && jpMap.containsKey(propName)) {
 				// Ordered mode returns the property's item schema, while unordered mode wraps the
 				// property's own JSON definition, so the two modes can return different things for
 				// the same name.
 				js = jpMap.get(propName).getItemSchema();
 			}
 		} else {
 			JSONObject object = (JSONObject) jsonschema.get("properties");
 			if ((object != null) && object.containsKey(propName)) {
 				JSONObject def = (JSONObject) object.get(propName);
 				js = new JSONSchema(def);
 			}
 		}
 		return js;
 	}
 		
	/**
	 * Make the schema to a member of an array.
	 * @param js
	 * @return
	 */
	public JSONSchema addItem(JSONSchema js){
		// The item schema is built at this point; properties added to it later do not appear here
		// until it is built again.
		jsonschema.put("items",js.build());	
		return this;
	}
	
	/**
	 * Build method returns a normal JSONObject.
	 * 
	 * @return
	 */
	public JSONObject build(){
		if(jpMap != null)
			addPropertiesFromTreeMap();
		return jsonschema;
	}
	
	/**
	 * Pretty prints by scanning characters: a quote toggles in-string state, so commas inside
	 * strings do not break lines. Brackets toggle the array flag, so nested arrays put it out of
	 * step. Escaped quotes inside strings are not handled.
	 */
	public void schemaPrinter(){
		String newLine = System.getProperty("line.separator");
		StringBuilder strb = new StringBuilder();
		int depth = 0;
		char charArr[] = this.build().toString().toCharArray();
		boolean newLineMark = false;
		boolean arrayMark = false;
		for(char ch : charArr){
			if(ch == '{'){
				depth++;
				strb.append(ch).append(newLine);
				for(int i=0;i<depth;i++)
					strb.append("    ");
			} else{	
				if(ch == '"')
					newLineMark = !newLineMark;
				if(ch == '[' || ch == ']'){
					arrayMark = !arrayMark;
				}
				// Commas inside arrays stay on the same line, so [1,2] prints as one line.
				if(!newLineMark && ch == ',' && !arrayMark){
					strb.append(ch).append(newLine);
					for(int i=0;i<depth;i++)
						strb.append("    ");
				} else if(ch == '}'){
					strb.append(newLine);
					depth--;
					for(int i=0;i<depth;i++)
						strb.append("    ");
					strb.append(ch);
				} else 
					if(ch == ':')
						strb.append(ch).append(" ");
					else
						strb.append(ch);
			}
		}
		System.out.println(strb.toString());
	}
	
	/**
	 * Convert the json schema into a JSON byte stream. 
	 * 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public byte[] toJSONByte() throws UnsupportedEncodingException{
		if(jpMap != null){
			addPropertiesFromTreeMap();
		}
		
	    // The bytes are UTF-8 whatever the platform default charset is.
	    return jsonschema.toString().getBytes("utf-8");
	}
	public JSONObject toJSON(){
		if(jpMap != null)
			addPropertiesFromTreeMap();
		return jsonschema;
	}
	
	public static void main(String[] args) throws MXException {
	    JSONProperty idProp = new JSONProperty("id").setDescription("The unique identifier for a product").setType("integer");
	    JSONProperty nameProp = new JSONProperty("name").setDescription("Name of product").setType("String");
	    JSONProperty priceProp = new JSONProperty("price").setType("number").addAdditionalProperty("minimum", 0).addAdditionalProperty("exclusiveMinimum", true);
	    JSONSchema itemSchema = new JSONSchema().isItem(true).type("string");
	    JSONProperty tagsProp = new JSONProperty("tags").setType("array").setItem(itemSchema).addAdditionalProperty("minItems", 1).addAdditionalProperty("uniqueItems", true);
	    JSONSchema jschema = new JSONSchema("http://json-schema.org/draft-04/schema#", "Product", "A product from Acme's catalog", "object");
	    jschema.addProperty(idProp).addProperty(nameProp).addProperty(priceProp).addProperty(tagsProp);
	    
	    jschema.schemaPrinter();
	    
	    JSONSchema jschema2 = new JSONSchema().type("object").addProperty(new JSONProperty("length").setType("number"))
	    		.addProperty(new JSONProperty("width").setType("number"))
	    		.addProperty(new JSONProperty("height").setType("number"));
	    
	    JSONProperty demensionsProp = new JSONProperty("dimenstions").setSchema(jschema2).setOneOf("1,2,3").setOneOf("4,5,6");
	    JSONProperty warehouseLocationProp = new JSONProperty("warehouseLocation").setDescription("Coordinates of the warehouse with the product").addAdditionalProperty("$ref", "http://json-schema.org/geo");
	    
	    jschema.addProperty(demensionsProp).addProperty(warehouseLocationProp);
	    // The string 04 puts the draft-04 URI in the root; isItem(true) removes it from the
	    // embedded product schema.
	    JSONSchema productset = new JSONSchema("04").addItem(jschema.isItem(true)).type("array").title("Product Set");
	    productset.schemaPrinter();
	}

}
