package com.ibm.tivoli.maximo.skd.applet.resview;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

/**
 * Holds a view that is built only when its tab is first activated: until then its tab shows an
 * empty panel, and the last model attached is handed to the view when it is built.
 */
public class LazyResourceView implements ResourceView
{
	/** Marks a view that the window wraps in a LazyResourceView. */
	public interface IsLazy
	{
	}

	private final ResourceView view;

	private final JPanel holder = new JPanel(new BorderLayout());

	private boolean initialized;

	private AppletGanttModel model;

	public LazyResourceView(ResourceView view)
	{
		this.view = view;
	}

	public ResourceView getView()
	{
		return view;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public String getViewId()
	{
		return view.getViewId();
	}

	public void setResourceViewContext(ResourceViewContext context)
	{
		// Passed on at once, so the view already has its context when it is built.
		view.setResourceViewContext(context);
	}

	public Component initializeView()
	{
		return holder;
	}

	public void attachModel(AppletGanttModel model)
	{
		// Kept before the view is built so the latest model, not the first, reaches it on first
		// activation.
		this.model = model;
		if (initialized)
		{
			view.attachModel(model);
		}
	}

	public void activate()
	{
		if (!initialized)
		{
			initialized = true;
			// The view's component goes into the holder that initializeView already handed out, so
			// it shows in the same tab.
			holder.add(view.initializeView(), BorderLayout.CENTER);
			if (model != null)
			{
				view.attachModel(model);
			}
			// The holder may already be on screen and must lay out its new child.
			holder.revalidate();
		}
		view.activate();
	}

	public void deactivate()
	{
		if (initialized)
		{
			// A view never built was never activated, so it is not told to deactivate.
			view.deactivate();
		}
	}

	public boolean isActive()
	{
		return view.isActive();
	}

	public Object getDividerComponent()
	{
		// Null until built, so the window has no divider to keep in step.
		return initialized ? view.getDividerComponent() : null;
	}

	public void setDividerLocation(int location)
	{
		if (initialized)
		{
			view.setDividerLocation(location);
		}
	}
}
