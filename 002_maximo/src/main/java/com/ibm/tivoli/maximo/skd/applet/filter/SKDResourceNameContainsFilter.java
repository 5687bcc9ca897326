/*
 * Case-insensitive substring filter over resource names. The search text is trimmed and lowercased
 * once, at construction.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import ilog.views.gantt.IlvResource;
import ilog.views.util.filter.IlvAbstractFilter;

/**
 * Shows the resources whose name contains the text typed (any case).
 */
public class SKDResourceNameContainsFilter extends IlvAbstractFilter<IlvResource>
{
	private final String text;

	public SKDResourceNameContainsFilter(String text)
	{
		// Null text becomes empty, which every non-null name contains.
		this.text = text == null ? "" : text.trim().toLowerCase();
	}

	public boolean evaluate(IlvResource resource)
	{
		String name = resource == null ? null : resource.getName();
		return name != null && name.toLowerCase().contains(text);
	}
}
