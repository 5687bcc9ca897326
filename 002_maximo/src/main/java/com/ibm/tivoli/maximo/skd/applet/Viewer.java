package com.ibm.tivoli.maximo.skd.applet;

/**
 * The scheduler window's viewer: the loaded project's model and the view showing it.
 */
public class Viewer
{
	private final SKDViewerApplet applet;

	private final GanttAndResourceUsageView currentView;

	public Viewer(SKDViewerApplet applet)
	{
		this.applet = applet;
		// One view serves the window's whole lifetime; the model is read from the window on each
		// call.
		this.currentView = new GanttAndResourceUsageView(applet);
	}

	public AppletGanttModel getAppletModel()
	{
		return applet.getAppletGanttModel();
	}

	public GanttAndResourceUsageView getCurrentView()
	{
		return currentView;
	}
}
