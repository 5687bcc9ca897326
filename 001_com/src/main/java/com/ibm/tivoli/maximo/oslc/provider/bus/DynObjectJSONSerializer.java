/*
 * Turns trees of BusResource and BusResourceCollection into ordered JSON objects, and can then
 * write them out as bytes. The collection serializer writes the node's own properties, its URI,
 * its total count and a member array. The resource serializer writes a URI key and then the
 * properties. toJsonValue recurses through nested resources, collections, sets and lists, so the
 * three methods call one another down the tree. A node that already carries a JSON object is
 * returned as it is, and its contents are not walked again.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mos.ConversionUtil;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DynObjectJSONSerializer {
	/**
	 * Fixed at construction from the request. It picks plain keys such as href, or rdf/oslc
	 * prefixed keys such as rdf:about.
	 */
	private boolean leanJson = false;
	public DynObjectJSONSerializer(BusRequest br) {
		leanJson = br.isLeanJson();
	}
	
	public JSONObject serialize(BusResourceCollection dynOL) {
		if (dynOL.getJSON()!=null) {
			return dynOL.getJSON();
		}
		List<BusResource> list = dynOL.getMembers();
		OrderedJSONObject jsonObject = new OrderedJSONObject();
		//if the collection is a node with properties set those
		if (dynOL.getProperties()!=null && dynOL.getProperties().size()>0) {
			Set<Map.Entry<String,Object>> set = dynOL.getProperties().entrySet();
			for (Map.Entry<String,Object> entry : set) {
				jsonObject.put(entry.getKey(), toJsonValue(entry.getValue()));
			}			
		} 
		//if the collection is a node set its URI
		if (dynOL.isURINode()) {
			jsonObject.put(leanJson?"href":"rdf:about", dynOL.getURI());
		}
		// A negative count means unknown and is left out, while a count of zero is still written.
		if (dynOL.getTotalCount()>=0) {
			jsonObject.put(leanJson?"totalCount":"oslc:totalCount", dynOL.getTotalCount());
		}	
		JSONArray jsona = new JSONArray();
		// The member array is always written, so a collection with no members produces an empty
		// array rather than a missing key.
		jsonObject.put(leanJson?"member":"rdfs:member", jsona);
		for (BusResource dynO : list) {
			jsona.add(serialize(dynO));
		}
		return jsonObject;
	}
	
	public JSONObject serialize(BusResource dynO) {
		//if this has already been serialized then return it.
		if (dynO.getJSON()!=null) {
			return dynO.getJSON();
		}		
		
		// A collection can be passed in where a single resource is expected, for example as a
		// member, so it is handed to the collection form to keep its count and members.
		if (dynO instanceof BusResourceCollection) {
			return serialize((BusResourceCollection) dynO);
		}
		
		OrderedJSONObject jsonObject = new OrderedJSONObject();
		if (dynO.isURINode()) {
			// A URI node with no properties is a bare link, such as {"rdf:resource": uri}. A URI
			// node with properties is written as {"rdf:about": uri, ...} instead.
			if (dynO.getProperties().size()==0) {
				jsonObject.put(leanJson?"resource":"rdf:resource", dynO.getURI());
			} else {
				jsonObject.put(leanJson?"href":"rdf:about", dynO.getURI());				
			}
		}
		Set<Map.Entry<String,Object>> set = dynO.getProperties().entrySet();
		for (Map.Entry<String,Object> entry : set) {
			jsonObject.put(entry.getKey(), toJsonValue(entry.getValue()));
		}
		return jsonObject;
	}
	
	/**
	 * Dates become strings through ConversionUtil. Nested resources and collections are serialized
	 * recursively. Sets and lists become JSON arrays whose elements are converted the same way.
	 */
	private Object toJsonValue(Object o) {
		if (o instanceof Date) { //TODO: Formatters would help here.
			return ConversionUtil.dateToString((Date)o);
		} else if (o instanceof BusResourceCollection) {
			return serialize((BusResourceCollection) o);
		} else if (o instanceof BusResource) {
			return serialize((BusResource) o);
		} else if (o instanceof Set) {
			JSONArray ja = new JSONArray();
			Set s = (Set)o;
			for (Object o1 : s) {
				ja.add(toJsonValue(o1));			
			}
			return ja;
		} else if (o instanceof List) {
			JSONArray ja = new JSONArray();
			List l = (List)o;
			for (Object o1 : l) {
				ja.add(toJsonValue(o1));			
			}
			return ja;			
		}
		// Any other value, such as a string, number or boolean, passes through unchanged for the
		// JSON library to write.
		return o;
	}
	
	 public byte[] convertJSONObjectToBytes(JSONObject ojo) throws MXException {
			ByteArrayOutputStream bo = null;
			try {
				bo = new ByteArrayOutputStream();
				// The whole JSON text is written into the in-memory stream before the bytes are
				// taken. Any failure is wrapped as the iface mbojsonerror system error, and a
				// failure to close is only logged.
				ojo.serialize(bo);
				return bo.toByteArray();
			} catch (Exception e1) {
	            throw new MXSystemException("iface", "mbojsonerror", e1);
	        }finally {
	            if(bo!=null)
	               try {
	                   bo.close();
	                } catch (IOException e) {
	                	OslcUtils.getLogger().warn(e.getMessage(), e);
	                }
	        } 
	    }	 
	
}
