package com.ibm.tivoli.maximo.skd.applet.resview;

import ilog.views.gantt.IlvHierarchyChart;

/** Keeps a resource view's active state; the view's id is its class name unless set. */
public abstract class AbstractResourceView implements ResourceView
{
	private boolean active;

	/**
	 * getClass() is the runtime subclass, so each subclass gets its own id. An anonymous class
	 * gets an empty one.
	 */
	private String viewId = getClass().getSimpleName();

	public String getViewId()
	{
		return viewId;
	}

	public void setViewId(String viewId)
	{
		this.viewId = viewId;
	}

	public boolean isActive()
	{
		return active;
	}

	public void activate()
	{
		active = true;
	}

	public void deactivate()
	{
		active = false;
	}

	/**
	 * With null, setDividerLocation does nothing.
	 */
	public Object getDividerComponent()
	{
		return null;
	}

	/** Moves the divider of the view's chart, when its divider component is one. */
	public void setDividerLocation(int location)
	{
		Object c = getDividerComponent();
		if (c instanceof IlvHierarchyChart)
		{
			((IlvHierarchyChart) c).setDividerLocation(location);
		}
	}
}
