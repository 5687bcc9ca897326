package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import ilog.views.gantt.IlvResource;

/**
 * Tool tips of a resource table's rows: the resource's name and id.
 */
public class SKDResourceTableToolTipPolicy
{
	public String getToolTipText(IlvResource resource)
	{
		// A null resource gives no tip. A null name or id prints as "null".
		return resource == null ? null : resource.getName() + " (" + resource.getID() + ")";
	}
}
