package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The extended properties a request selects beside the attributes (rel., exp., script., extres.,
 * cache., maxvar.), each added under its name: the related records as a JSON array, an object
 * formula's value, a script's result, an external resource's JSON, an API data cache's answer, a
 * variable's value; and the record's image link and the caller's subscription to its events.
 */
public class ExtendedPropertyHandler
{
	private final boolean showHidden;
	private final boolean dropNulls;
	private final boolean leanJson;
	private final OslcRequest oslcRequest;
	private boolean addLocalizedRep;
	private boolean setLocalizedRep;
	private Map<String, JSONObject> linkedCache;
	private Map<String, JSONObject> linkedCacheTemp;

	public ExtendedPropertyHandler(boolean showHidden, boolean dropNulls, boolean leanJson, OslcRequest oslcRequest)
	{
		this.showHidden = showHidden;
		this.dropNulls = dropNulls;
		this.leanJson = leanJson;
		this.oslcRequest = oslcRequest;
	}

	public void setAddLocalizedRep(boolean b) { addLocalizedRep = b; }
	public void setSetLocalizedRep(boolean b) { setLocalizedRep = b; }
	public void setLinkedCache(Map<String, JSONObject> m) { linkedCache = m; }
	public void setLinkedCacheTemp(Map<String, JSONObject> m) { linkedCacheTemp = m; }

	/** rel.RELATION{attrs}: the related records' attributes. */
	public void handleRelatedMbos(JSONObject mboOjo, MboRemote mbo, String relation, OslcResourceProperty prop) throws MXException, RemoteException
	{
		// A relation with no set, or no records, gives an empty array under the relation's name.
		com.ibm.json.java.JSONArray ja = new com.ibm.json.java.JSONArray();
		psdi.mbo.MboSetRemote set = mbo.getMboSet(relation.toUpperCase());
		Map<String, OslcResourceProperty> nested = prop == null ? null : prop.getNestedProperties();
		for (int i = 0; set != null && set.getMbo(i) != null; i++) {
			MboRemote r = set.getMbo(i);
			JSONObject o = new JSONObject();
			// Without nested properties each related record is an empty object. Null attributes
			// are left out rather than put as null, whatever dropNulls says.
			if (nested != null)
				for (String attr : nested.keySet())
					if (!r.isNull(attr))
						o.put(attr.toLowerCase(), r.getString(attr));
			ja.add(o);
		}
		mboOjo.put(relation.toLowerCase(), ja);
	}

	/** exp.NAME: the record's object formula NAME (objectformula, its conditional forms included). */
	public void handleFormulas(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException
	{
		// The formula is looked up under exp$NAME. A null result is handled by put and its
		// dropNulls rule.
		java.math.BigDecimal value = new com.ibm.tivoli.maximo.expression.Expression("exp$" + name,
				new com.ibm.tivoli.maximo.expression.ExpressionContext<String, Object>(mbo)).eval();
		put(mboOjo, name, value);
	}

	/** script.NAME: the automation script NAME run on the record; its value is what the script leaves in evalresult. */
	public void handleScriptAttrs(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException
	{
		// The script sees the record as mbo. If the script leaves no evalresult in the context,
		// the value is null.
		Map<String, Object> context = new java.util.HashMap<String, Object>();
		context.put("mbo", mbo);
		context.put("scriptName", name.toUpperCase());
		com.ibm.tivoli.maximo.script.ScriptDriverFactory.getInstance().getScriptDriver(name.toUpperCase()).runScript(name.toUpperCase(), context);
		put(mboOjo, name, context.get("evalresult"));
	}

	/**
	 * extres.NAME: the external JSON resource NAME (jsonresource row); the {attribute} places of its URL take the record's
	 * values.
	 */
	public void handleExternalResources(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException
	{
		// A context made here is destroyed in finally. One the caller already had is reused and
		// left in place, so it keeps the properties set below.
		boolean ownContext = psdi.iface.mic.IntegrationContext.getCurrentContext() == null;
		psdi.iface.mic.IntegrationContext ic = ownContext ? psdi.iface.mic.IntegrationContext.createCurrentContext()
				: psdi.iface.mic.IntegrationContext.getCurrentContext();
		try {
			for (java.util.Iterator<psdi.mbo.MboValueInfo> it = mbo.getThisMboSet().getMboSetInfo().getAttributes(); it.hasNext();) {
				String attr = it.next().getName();
				// Only non-null attributes are set, under lowercase names; a null attribute leaves
				// any earlier value of that property in place.
				if (!mbo.isNull(attr))
					ic.setProperty(attr.toLowerCase(), mbo.getString(attr));
			}
			put(mboOjo, name, new com.ibm.tivoli.maximo.fdmbo.ExternalResourceProcessor(name.toUpperCase(), mbo.getUserInfo()).processResource());
		} finally {
			if (ownContext)
				psdi.iface.mic.IntegrationContext.destroyCurrentContext();
		}
	}

	/** cache.NAME:ATTR1-ATTR2: the API data cache NAME answers for the record's values of the attributes. */
	public void handleCachedResources(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException
	{
		// cache.C1:siteid-wonum gives tokens C1 and siteid-wonum. A record with siteid S1 and a
		// null wonum gives the key S1:~NULL~.
		String[] tokens = name.split(":");
		Object cache = psdi.server.MXServer.getMXServer().getFromMaximoCache(tokens[0]);
		// No field is added when the name is not a registered API data cache or has no attribute
		// part.
		if (!(cache instanceof APIDataCache) || tokens.length < 2)
			return;
		StringBuilder key = new StringBuilder();
		for (String attr : tokens[1].split("-"))
			key.append(key.length() == 0 ? "" : ":").append(mbo.isNull(attr) ? "~NULL~" : mbo.getString(attr));
		((APIDataCache) cache).processAPIRequest(key.toString(), mbo.getUserInfo(), mboOjo);
	}

	/** maxvar.NAME: the value of the variable NAME (maxvars) for the record's organization or site. */
	public void handleMaxvar(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException
	{
		psdi.server.MaxVarServiceRemote vars = (psdi.server.MaxVarServiceRemote) psdi.server.MXServer.getMXServer().lookup("MAXVARS");
		// The cast throws ClassCastException unless the record is a psdi.mbo.Mbo.
		put(mboOjo, name, vars.getString(name, ((psdi.mbo.Mbo) mbo).getOrgSiteForMaxvar(name)));
	}

	/** The link to the record's image (imglib), when it has one. */
	public void setImageRef(JSONObject mboOjo, MboRemote mbo, String uri) throws MXException, RemoteException
	{
		// Looked up by object name and unique id; a record with no image gets no _imagelibref
		// field.
		Long id = ImageLibCache.getInstance().getImageId(mbo.getName(), mbo.getUniqueIDValue());
		if (id != null)
			mboOjo.put("_imagelibref", (uri != null ? uri : com.ibm.tivoli.maximo.oslc.OslcUtils.getOslcWebAppURL()) + "images/" + id);
	}

	/** Whether the caller is subscribed to the events of the record, on a structure that has events (osevent). */
	public void setEventSubscriptions(JSONObject mboOjo, MboRemote mbo, String osName) throws MXException, RemoteException
	{
		// A structure with no events gets no _subscribed field at all, rather than false.
		if (com.ibm.tivoli.maximo.notification.OSEventCache.getInstance().getOSEventMap(osName.toUpperCase()) != null)
			mboOjo.put("_subscribed", com.ibm.tivoli.maximo.notification.OSSubscriptionCache.getInstance().isUserSubscribed(osName.toUpperCase(),
					mbo.getUniqueIDValue(), mbo.getUserInfo()));
	}

	private void put(JSONObject mboOjo, String name, Object value)
	{
		// Names are lowercased; a null value is kept as JSON null unless dropNulls is set.
		if (value != null || !dropNulls)
			mboOjo.put(name.toLowerCase(), value);
	}

	/** An attribute of the record that the structure leaves out, asked for by name. */
	public void setExtendedMboColumnElement(JSONObject mboOjo, String attr, String alias, MboRemote mbo) throws MXException, RemoteException
	{
		// An alias, when given, is the field name as is; otherwise the attribute name is
		// lowercased.
		if (!mbo.isNull(attr))
			mboOjo.put(alias != null ? alias : attr.toLowerCase(), mbo.getString(attr));
		else if (!dropNulls)
			mboOjo.put(alias != null ? alias : attr.toLowerCase(), null);
	}
}
