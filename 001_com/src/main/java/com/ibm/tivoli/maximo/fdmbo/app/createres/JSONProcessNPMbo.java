package com.ibm.tivoli.maximo.fdmbo.app.createres;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.fdmbo.JSONResourceInfo;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The record of a JSON resource being described. fill reads a sample response (and optionally a JSON schema) into the
 * set's resource info: the sample's records are the response itself, the elements of an array response, or the elements
 * of the one array member of an object (which becomes the collection property); their scalar members become the
 * attributes (string ALN, whole number INTEGER, number DECIMAL, true/false YORN; a schema's "properties" types win).
 */
public class JSONProcessNPMbo extends NonPersistentMbo {
	public JSONProcessNPMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void fill(byte[] jsonData) throws MXException, RemoteException {
		fill(jsonData, null);
	}

	public void fill(byte[] jsonData, byte[] jsonSchema) throws MXException, RemoteException {
		Object data = parse(jsonData);
		JSONObject schemaProps = null;
		// A schema that is not a JSON object is ignored; one without "properties" leaves every
		// type to the sample values.
		if (jsonSchema != null && parse(jsonSchema) instanceof JSONObject)
			schemaProps = (JSONObject) ((JSONObject) parse(jsonSchema)).get("properties");
		boolean multiple = data instanceof JSONArray;
		if (data instanceof JSONObject) {
			JSONObject jo = (JSONObject) data;
			String coll = isNull("collectionprop") ? null : getString("collectionprop");
			// Only when no collection property is set: one array member names it
			// ({"count":2,"items":[...]} gives "items"); two or more give "", so nothing is
			// stored.
			if (coll == null) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) jo).entrySet()) {
					if (e.getValue() instanceof JSONArray)
						coll = coll == null ? (String) e.getKey() : "";
				}
				if (coll != null && !coll.isEmpty())
					setValue("collectionprop", coll, MboConstants.NOACCESSCHECK);
			}
			// A collection property naming a non-array member leaves the whole object as the
			// single record.
			if (coll != null && jo.get(coll) instanceof JSONArray) {
				data = jo.get(coll);
				multiple = true;
			}
		}
		// An empty array gives no sample, so the resource info is set with no attributes.
		Object sample = data instanceof JSONArray ? (((JSONArray) data).isEmpty() ? null : ((JSONArray) data).get(0)) : data;
		// Parsing happens first, so malformed JSON fails even when no resource name is set yet.
		if (isNull("resourcename"))
			return;
		JSONResourceInfo info = new JSONResourceInfo(null, getString("resourcename"), multiple);
		if (sample instanceof JSONObject) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) sample).entrySet()) {
				Object v = e.getValue();
				// Nested objects and arrays never become attributes; a null value falls through to
				// ALN.
				if (v instanceof JSONObject || v instanceof JSONArray)
					continue;
				Object schema = schemaProps == null ? null : schemaProps.get(e.getKey());
				// A schema entry without "type" gives the string "null", which maps to ALN.
				String type = schema instanceof JSONObject ? String.valueOf(((JSONObject) schema).get("type")) : null;
				String maxType;
				if (type != null)
					maxType = type.equals("integer") ? "INTEGER" : type.equals("number") ? "DECIMAL" : type.equals("boolean") ? "YORN" : "ALN";
				else
					maxType = v instanceof Boolean ? "YORN" : v instanceof Double || v instanceof Float ? "DECIMAL" : v instanceof Number ? "INTEGER" : "ALN";
				// ALN is at least 100 long, longer for a longer sample (a 250-character string
				// gives 250); YORN 1, numbers 15.
				int length = maxType.equals("ALN") ? Math.max(100, v == null ? 0 : v.toString().length()) : maxType.equals("YORN") ? 1 : 15;
				info.addProperty((String) e.getKey(), maxType, length);
			}
		}
		((JSONProcessNPMboSet) getThisMboSet()).setResourceInfo(info);
	}

	private static Object parse(byte[] b) throws MXException {
		try {
			return JSON.parse(new ByteArrayInputStream(b));
		} catch (Exception e) {
			// Any parse failure, including an I/O error, surfaces as the mbojsonerror system
			// message.
			throw new MXSystemException("fdmbo", "mbojsonerror", e);
		}
	}
}
