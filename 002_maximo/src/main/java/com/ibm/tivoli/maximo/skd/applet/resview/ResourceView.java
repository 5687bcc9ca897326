package com.ibm.tivoli.maximo.skd.applet.resview;

import java.awt.Component;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

/**
 * A view in the scheduler window's resource area. The window drives its life cycle:
 * setResourceViewContext, initializeView (the component shown in its tab), attachModel (each
 * time a project model is loaded), then activate / deactivate as its tab is selected.
 */
public interface ResourceView
{
	String getViewId();

	void setResourceViewContext(ResourceViewContext context);

	/**
	 * For a view wrapped in LazyResourceView, this is called only on first activation, before the
	 * held model is attached.
	 */
	Component initializeView();

	void attachModel(AppletGanttModel model);

	void activate();

	void deactivate();

	boolean isActive();

	/** The split pane component whose divider the window keeps in step (may be null). */
	Object getDividerComponent();

	/**
	 * Views whose divider component is null may ignore this.
	 */
	void setDividerLocation(int location);
}
