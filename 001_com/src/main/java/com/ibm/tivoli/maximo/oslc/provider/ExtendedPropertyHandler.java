package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The extended properties a request selects beside the attributes (rel., exp., script., extres.,
 * cache., maxvar.): the related records are added as a JSON array; formulas, scripts, external and
 * cached resources and variables have no source on this server and add nothing.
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
		com.ibm.json.java.JSONArray ja = new com.ibm.json.java.JSONArray();
		psdi.mbo.MboSetRemote set = mbo.getMboSet(relation.toUpperCase());
		Map<String, OslcResourceProperty> nested = prop == null ? null : prop.getNestedProperties();
		for (int i = 0; set != null && set.getMbo(i) != null; i++) {
			MboRemote r = set.getMbo(i);
			JSONObject o = new JSONObject();
			if (nested != null)
				for (String attr : nested.keySet())
					if (!r.isNull(attr))
						o.put(attr.toLowerCase(), r.getString(attr));
			ja.add(o);
		}
		mboOjo.put(relation.toLowerCase(), ja);
	}

	public void handleFormulas(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException { }
	public void handleScriptAttrs(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException { }
	public void handleExternalResources(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException { }
	public void handleCachedResources(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException { }
	public void handleMaxvar(JSONObject mboOjo, MboRemote mbo, String name) throws MXException, RemoteException { }
	public void setImageRef(JSONObject mboOjo, MboRemote mbo, String uri) throws MXException, RemoteException { }
	public void setEventSubscriptions(JSONObject mboOjo, MboRemote mbo, String osName) throws MXException, RemoteException { }

	/** An attribute of the record that the structure leaves out, asked for by name. */
	public void setExtendedMboColumnElement(JSONObject mboOjo, String attr, String alias, MboRemote mbo) throws MXException, RemoteException
	{
		if (!mbo.isNull(attr))
			mboOjo.put(alias != null ? alias : attr.toLowerCase(), mbo.getString(attr));
		else if (!dropNulls)
			mboOjo.put(alias != null ? alias : attr.toLowerCase(), null);
	}
}
