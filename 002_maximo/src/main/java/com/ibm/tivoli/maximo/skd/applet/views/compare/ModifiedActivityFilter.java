package com.ibm.tivoli.maximo.skd.applet.views.compare;

import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.filter.IlvFilter;

/**
 * Shows only the activities changed and not yet committed (_UNCOMMITTED) when a compare view
 * filters on modified rows.
 */
public class ModifiedActivityFilter implements IlvFilter
{
	/**
	 * The filter keeps no state, so one shared instance serves every view.
	 */
	public static final ModifiedActivityFilter INSTANCE = new ModifiedActivityFilter();

	public boolean accept(Object object)
	{
		// Only a Boolean TRUE passes. A missing or differently typed property, or an object
		// without user properties, is rejected.
		return object instanceof IlvUserPropertyHolder
				&& Boolean.TRUE.equals(((IlvUserPropertyHolder) object).getProperty("_UNCOMMITTED"));
	}
}
