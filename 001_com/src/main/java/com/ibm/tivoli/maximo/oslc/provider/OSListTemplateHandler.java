package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The list template of a structure (lt=1): the caller's list template of the structure (ostemplate row with islist = 1 and
 * the caller's user id), its name, page size and the attributes the list shows (ostemplatecols, in order); none without one.
 */
public class OSListTemplateHandler
{
	public OslcResourceResponse generateListTemplate(String osName, OslcRequest request, MboSetRemote mboSet) throws MXException, RemoteException
	{
		JSONObject o = new JSONObject();
		o.put("osname", osName);
		JSONArray attributes = new JSONArray();
		Map<String, OSTemplateInfo> templates = OSTemplateCache.getInstance().getTemplates(osName);
		// Every list template of the caller is applied in map order. With several, the last one's
		// name and page size win while all their attributes accumulate. Without any, only osname
		// and an empty attributes array are returned.
		for (OSTemplateInfo template : templates == null ? new java.util.ArrayList<OSTemplateInfo>() : templates.values()) {
			if (template.isList() && request.getUserInfo().getUserName().equalsIgnoreCase(template.getUserId())) {
				o.put("templatename", template.getTemplateName());
				// A page size of 0 or less is left out.
				if (template.getPageSize() > 0)
					o.put("pagesize", template.getPageSize());
				attributes.addAll(template.getAttrs());
			}
		}
		o.put("attributes", attributes);
		return new OslcResourceResponse(OslcUtils.jsonToBytes(o), "application/json", null);
	}
}
