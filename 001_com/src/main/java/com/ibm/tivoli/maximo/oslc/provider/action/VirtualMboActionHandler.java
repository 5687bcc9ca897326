/*
 * Runs a non-persistent object set attached to the current record as a REST action. It gets the
 * child set named by the action from the record and sets up its single record. It then fills that
 * record from the JSON body and executes the set. The response carries only the warnings the set
 * has gathered. setMboData walks the JSON recursively: keys that match an attribute go through
 * setValue, and array-valued keys fill child records. setValue converts each value according to
 * the attribute's type code. The set is always cleaned up in a finally block, including on early
 * return or exception.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import psdi.iface.mos.ConversionUtil;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class VirtualMboActionHandler extends RESTActionHandler{

	private OslcRequest oslcRequest = null;

	/**
	 * This method returns true if this action is invoked by a GET request.
	 */
	public boolean isGET()
	{
		return true;
	}

	/**
	 * The record returned by setup() is the only one filled. If setup() returns null, the action
	 * yields no response, and the finally block still cleans up the set.
	 */
	public OslcResourceResponse action( OslcRequest request, byte[] actionData ) throws MXException, RemoteException
	{
		oslcRequest = request;

		NonPersistentMboSetRemote msr = null;
		try {
			if (mbo != null) {
				msr = (NonPersistentMboSetRemote) mbo.getMboSet(
						actionInfo.getName());

				NonPersistentMboRemote npMbo = (NonPersistentMboRemote) msr.setup();
				if (npMbo == null)
					return null;

				MboSetInfo mboSetInfo = msr.getMboSetInfo();

				// With an empty or missing body, the set is only set up. Any warnings raised by
				// setup are still returned, and execute() is never called.
				if (actionData != null && actionData.length > 0) {
					// The ordered parse keeps the body's key order, so setMboData sets attributes
					// in the order they were sent.
					JSONObject resJO = OslcUtils.bytesToOrderedJSONObject(actionData);
					setMboData(npMbo, resJO, mboSetInfo);
					msr.execute();
				}
			}

			return serializeWarnings(msr);
		}
		finally {
			if (msr != null)
				msr.cleanup();
		}
	}

	/**
	 * Keys are upper-cased before lookup, so "description" and "DESCRIPTION" reach the same
	 * attribute. A key that matches no attribute and whose value is not a JSON array is ignored.
	 * Each element of a child array must be a JSON object, because of the cast.
	 */
	private void setMboData(NonPersistentMboRemote npMbo, JSONObject resJO, MboSetInfo mboSetInfo) throws RemoteException, MXException {
		Set<Map.Entry<String, Object>> set = resJO.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			String attributeName = entry.getKey();
			Object o = entry.getValue();
			MboValueInfo mvi = mboSetInfo.getMboValueInfo(attributeName.toUpperCase());
			if (mvi != null)
				setValue(o, npMbo, mvi);
			else
			{
				// attribute might be child
				if (o != null && o instanceof JSONArray )
				{
					NonPersistentMboSetRemote childSet  = (NonPersistentMboSetRemote)npMbo.getMboSet(attributeName.toUpperCase());
					for (int i=0; i <((JSONArray) o).size(); i++)
					{
						NonPersistentMboRemote npMboC = (NonPersistentMboRemote) childSet.add();
						// Children are filled against the child set's MboSetInfo, so their keys are
						// matched against the child set's attributes.
						setMboData(npMboC, (JSONObject) ((JSONArray) o).get(i), childSet.getMboSetInfo());
					}
				}
			}
		}
		// Validation runs only after every key of this record is set. Child records are validated
		// inside their own recursive calls, so they are validated before their parent.
		npMbo.validate();		
	}

	/**
	 * A JSON null clears the attribute. When content is localized, string values are parsed with
	 * the user's locale for the numeric, boolean and date codes. Otherwise the JSON value's own
	 * type is used, and date codes still expect a string parsed by ConversionUtil.
	 */
	private void setValue(Object o, NonPersistentMboRemote npMbo, MboValueInfo mvi) throws RemoteException, MXException {
		// Set the attributes to the incoming values
		int maxType = mvi.getTypeAsInt();
		String attributeName = mvi.getAttributeName();

		if (o == null)
		{
			npMbo.setValueNull(attributeName);
		}
		else if (contentLocalized && o instanceof String)
		{
			if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
				double d = MXFormat.stringToDouble((String) o,npMbo.getUserInfo().getLocale());
				npMbo.setValue(attributeName, d, 6L);
			}
			else if (maxType == 6 || maxType == 7 || maxType == 19)
			{
				long l = MXFormat.stringToLong((String) o,npMbo.getUserInfo().getLocale());
				npMbo.setValue(attributeName, l, 6L);
			}
			else if (maxType == 12)
			{
				boolean b = MXFormat.stringToBoolean((String) o,npMbo.getUserInfo().getLocale());
				npMbo.setValue(attributeName, b, 6L);
			}
			else if (maxType == 3 || maxType == 4 || maxType == 5)
			{
				Date d = MXFormat.stringToDateTime((String) o,npMbo.getUserInfo().getLocale());
				npMbo.setValue(attributeName, d, 6L);
			}
			else
			{
				npMbo.setValue(attributeName, (String) o, 6L);
			}
		}
		else
		{
			// A JSON integer is widened here. For example, a Long 5 is stored as 5.0. A value of
			// any other class leaves d at 0.
			if (maxType == 9 || maxType == 8 || maxType == 10 || maxType == 11) {
				double d = 0;
				if (o instanceof Double)
					d= ((Double) o).doubleValue();
				else if (o instanceof Long)
					d= ((Long) o).longValue(); 
				else if (o instanceof Integer)
					d= ((Integer) o).intValue();
				else if (o instanceof Short)
					d= ((Short) o).shortValue();

				npMbo.setValue(attributeName, d, 6L);
			}
			else if (maxType == 6 || maxType == 7 || maxType == 19)
			{
				long l = 0;
				if (o instanceof Long)
					l= ((Long) o).longValue();
				else if (o instanceof Integer)
					l= ((Integer) o).intValue();
				else if (o instanceof Short)
					l= ((Short) o).shortValue();

				npMbo.setValue(attributeName, l, 6L);
			}
			else if (maxType == 12)
			{
				npMbo.setValue(attributeName, ((Boolean) o).booleanValue(), 6L);
			}
			else if (maxType == 3 || maxType == 4 || maxType == 5)
			{
				Date d = ConversionUtil.stringToDate((String) o);
				npMbo.setValue(attributeName, d, 6L);
			}
			else
			{
				npMbo.setValue(attributeName, (String) o, 6L);
			}
		}
	}


	/**
	 * Returns null when the set has no warnings. Otherwise it builds
	 * {"warnings":[{"key","group","message"}, ...]}, with one entry per warning in array order.
	 * The message text is resolved against a maxuser set opened with the set's user info.
	 */
	private OslcResourceResponse serializeWarnings(MboSetRemote msr) throws RemoteException, MXException {

		MXException[] mes =  msr.getWarnings();
		JSONObject jo = new JSONObject();
		if (mes == null || mes.length <= 0)
			return null;

		JSONArray ja = new JSONArray();
		jo.put("warnings", ja);
		for (MXException me : mes) {
			JSONObject joe = new JSONObject();
			ja.add(joe);
			joe.put("key", me.getErrorKey());
			joe.put("group", me.getErrorGroup());
			joe.put("message", me.getMessage(MXServer.getMXServer().getMboSet("maxuser", msr.getUserInfo())));
		}


		return new OslcResourceResponse(jo);

	}
}
