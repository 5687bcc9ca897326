package com.ibm.tivoli.maximo.skd.applet.filter;

import java.util.Set;

import ilog.views.gantt.IlvResource;
import ilog.views.util.filter.IlvAbstractFilter;

/**
 * The resource filter of the resource views: with filterCraftsBasedOnActivities on, only the
 * resources whose id is among the crafts needed by the shown activities pass.
 */
public class SKDResourceAttrFilter extends IlvAbstractFilter<IlvResource>
{
	private boolean filterCrafts;

	private Set<String> craftsNeeded;

	public void filterCraftsBasedOnActivities(boolean filter)
	{
		this.filterCrafts = filter;
	}

	/**
	 * The set is held, not copied. Changes to it, or to the flag, apply after refresh.
	 */
	public void setCraftsNeeded(Set<String> crafts)
	{
		this.craftsNeeded = crafts;
	}

	public void refresh()
	{
		// Without this call the views keep showing the old filtering.
		fireFilterChanged();
	}

	@Override
	public boolean evaluate(IlvResource resource)
	{
		// The filter is off or no set is given, so everything passes, even null.
		if (!filterCrafts || craftsNeeded == null)
			return true;
		// A resource also passes when its _PARENTID property is a needed id. A null resource fails
		// here.
		return resource != null && (craftsNeeded.contains(resource.getID()) || resource instanceof ilog.views.gantt.property.IlvUserPropertyHolder
				&& craftsNeeded.contains(((ilog.views.gantt.property.IlvUserPropertyHolder) resource).getProperty("_PARENTID")));
	}
}
