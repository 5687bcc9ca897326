/*
 * Builds an OSLC-style JSON error body from a status code, message and reason code, plus optional
 * extras. The constructors chain into the setters. The local-resource, rel and hint setters write
 * straight into a shared extended-error object as they are called, while the other fields are held
 * until toJsonError assembles them. The lean flag chooses between plain keys and prefixed keys for
 * most entries.
 */
package com.ibm.tivoli.oslc.error;

import com.ibm.json.java.JSONObject;

@SuppressWarnings("unchecked")
public class OslcErrorResponse implements OslcErrorResponsesSpecification
{
	private String statusCode;
	private String message;
	private String localResource;
	private String rel;
	private String hintWidth;
	private String hintHeight;
	private String reasonCode;
	/**
	 * Filled by setLocalResource, setRel, setHintWidth and setHintHeight, and emitted by
	 * toJsonError only when at least one of them stored a value.
	 */
	private JSONObject extendedjson = new JSONObject();
	private String changePassURI;
	private boolean lean;
	private String metaAttr = null;
	private String metaObjPath = null;
	private String apiCorrelationId = null;
	private String yncuserinputid = null;
	private String yncuserinputsofar = null;
	
	public OslcErrorResponse(String statusCode, String message, String reasonCode, boolean lean) 
	{
		this.setStatusCode(statusCode);;
		this.setMessage(message);
		this.reasonCode = reasonCode;
		this.lean = lean;
	}

	public OslcErrorResponse(String statusCode, String message, String reasonCode, String localResource, boolean lean) 
	{
		this(statusCode, message, reasonCode, lean);
		this.setLocalResource(localResource);
	}

	public OslcErrorResponse(String statusCode, String message, String reasonCode, String localResource, String rel, boolean lean) 
	{
		this(statusCode, message, reasonCode, localResource, lean);
		this.setRel(rel);
	}
	
	public OslcErrorResponse(String statusCode, String message, String reasonCode, String localResource, String rel, String hintWidth, String hintHeight, boolean lean) 
	{
		this(statusCode, message, reasonCode, localResource, rel, lean);
		this.setHintWidth(hintWidth);
		this.setHintHeight(hintHeight);
	}
	
	public void setStatusCode(String statusCode) 
	{
		this.statusCode = statusCode;
	}
	
	public void setYNCUserInputSoFar(String yncuserinputsofar)
	{
		this.yncuserinputsofar = yncuserinputsofar;
	}

	public void setErrorMeta(String attrName, String objPath, String apiCorrelationId)
	{
		metaAttr = attrName;
		metaObjPath = objPath;
		this.apiCorrelationId = apiCorrelationId;
	}
	
	public void setYNCUserInputId(String id)
	{
		yncuserinputid = id;
	}

	/**
	 * Wraps every field in a single object under "Error" or "oslc:Error". For example, lean true
	 * with status "400", message "m" and reason "r" and nothing else set gives
	 * {"Error":{"statusCode":"400","message":"m","reasonCode":"r"}}.
	 */
	public JSONObject toJsonError()
	{
		JSONObject jsonError = new JSONObject();
		JSONObject json = new JSONObject();
	
		// The object path and correlation id appear only when setErrorMeta supplied a non-null
		// attribute name, and both the attribute name and the path are lowercased.
		if(metaAttr!=null){
			json.put("errorattrname", metaAttr.toLowerCase());
			if(metaObjPath!=null){
				json.put("errorobjpath", metaObjPath.toLowerCase());
			}
			json.put("correlationid", apiCorrelationId);
		}
		json.put((lean ? "statusCode" : "oslc:statusCode"), this.getStatusCode());
		json.put((lean ? "message" : "oslc:message"), this.getMessage());
		json.put((lean ? "reasonCode" : "spi:reasonCode"), reasonCode);

		if (yncuserinputsofar != null)
		{
			json.put("yncuserinputsofar", yncuserinputsofar);
		}
		// Setting a user input id also flags the error with yncerror true.
		if (yncuserinputid != null)
		{
			json.put("yncuserinputid", yncuserinputid);
			json.put("yncerror", true);
		}
		
		// The change-password URI is nested as an rdf:resource reference rather than stored as a
		// plain string.
		if(changePassURI!=null){
			JSONObject jsonRDF = new JSONObject();
			jsonRDF.put("rdf:resource", changePassURI);
			json.put((lean ? "user" : "spi:user"), jsonRDF);
		}
		
		if (this.getExtendedError() != null)
		{
			json.put((lean ? "extendedError": "oslc:extendedError"), this.getExtendedError());	
		}
		jsonError.put((lean ? "Error" : "oslc:Error"), json);
		
		return jsonError;
	}

	public JSONObject getExtendedError()
	{
		// An empty extended object is reported as null, so toJsonError leaves the extendedError
		// key out.
		if (extendedjson.size() > 0) return extendedjson;		
		else return null;
	}

	public String getStatusCode() 
	{
		return statusCode;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public String getMessage() 
	{
		return message;
	}
	
	public void setLocalResource(String localResource) 
	{
		// A null or empty value adds nothing to the extended object, but it is still stored in the
		// field. The key form follows lean as it is at call time.
		if(!(localResource == null || localResource.equals(""))) 
		{
			JSONObject jsonRDF = new JSONObject();
			jsonRDF.put((lean ? "href" : "rdf:resource"), localResource);
			extendedjson.put((lean ? "moreInfo" : "oslc:moreInfo"), jsonRDF);
		}
		this.localResource = localResource;
	}
	
	public String getLocalResource() 
	{
		return localResource;
	}
	
	/**
	 * Unlike moreInfo, the rel and hint keys always carry the "oslc:" prefix, whatever lean is.
	 */
	public void setRel(String rel) 
	{
		if(!(rel == null || rel.equals(""))) 
			extendedjson.put("oslc:rel", rel);
		this.rel = rel;
	}
	
	public String getRel() {return rel;}
	
	public void setHintWidth(String hintWidth) 
	{
		if(!(hintWidth == null || hintWidth.equals("")))
			extendedjson.put("oslc:hintWidth", hintWidth);
		this.hintWidth = hintWidth;
	}
	
	public String getHintWidth() {return hintWidth;}
	
	public void setHintHeight(String hintHeight) 
	{
		if(!(hintHeight == null || hintHeight.equals(""))) 
			extendedjson.put("oslc:hintHeight", hintHeight);
		this.hintHeight = hintHeight;
	}
	
	public String getHintHeight() {return hintHeight;}
	
	public void setChangePassURI(String chgPassURI) {
		changePassURI = chgPassURI;
	}
	
	/**
	 * Affects only later setter calls and toJsonError, so keys already stored in the extended
	 * object keep their earlier form.
	 */
	public void setLean(boolean lean) { this.lean = lean; }

}
