package com.ibm.tivoli.maximo.skd.applet.filter;

import ilog.views.gantt.IlvResource;

/**
 * The cost view's resource filter: the cost categories (resources "COSTTYPE...") and the root
 * always pass; other resources as the resource views' craft filter says.
 */
public class SKDResourceCostFilter extends SKDResourceAttrFilter
{
	@Override
	public boolean evaluate(IlvResource resource)
	{
		String id = resource == null ? null : resource.getID();
		// "COSTTYPE" must start the id, while "ROOT" may appear anywhere in it. Both pass even
		// with the craft filter on.
		if (id != null && (id.startsWith("COSTTYPE") || id.indexOf("ROOT") > -1))
			return true;
		return super.evaluate(resource);
	}
}
