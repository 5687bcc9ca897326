package com.ibm.tivoli.maximo.skd.applet.filter;

import java.util.Set;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.filter.IlvAbstractFilter;

/**
 * The resource views' top-level filter: when filtering by the work shown, only the crafts (and
 * crews) that work needs stay, with the labor under them; otherwise every resource shows.
 */
public class SKDResourceTopLevelFilter extends IlvAbstractFilter<IlvResource>
{
	private boolean filterCrafts;

	private Set<String> craftsNeeded;

	public void filterCraftsBasedOnActivities(boolean filter)
	{
		this.filterCrafts = filter;
	}

	public void setCraftsNeeded(Set<String> crafts)
	{
		this.craftsNeeded = crafts;
	}

	public void refresh()
	{
		fireFilterChanged();
	}

	public boolean evaluate(IlvResource resource)
	{
		// Unlike SKDResourceAttrFilter, a null resource passes here. The root passes by exact id,
		// in any case.
		if (!filterCrafts || craftsNeeded == null || resource == null || "ROOT".equalsIgnoreCase(resource.getID()))
			return true;
		if (resource instanceof IlvUserPropertyHolder)
		{
			IlvUserPropertyHolder r = (IlvUserPropertyHolder) resource;
			// Rows marked _DUMMY always stay, whatever the crafts.
			if (r.getProperty("_DUMMY") != null)
				return true;
			// The parent is compared by its text form. So labor under a needed craft stays even
			// when its own id is not needed.
			Object parent = r.getProperty("_PARENTID");
			if (parent != null && craftsNeeded.contains(parent.toString()))
				return true;
		}
		return craftsNeeded.contains(resource.getID());
	}
}
