package com.ibm.tivoli.maximo.skd.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDViewerAppletExtensionManager;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomSummaryRenderer;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContainer;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvTimeScrollController;

/**
 * The scheduler window: the project's work chart above the resource views. It hosts the views
 * through their life cycle (setResourceViewContext, initializeView, attachModel, activate) and
 * hands each model it loads to all of them; showResourceViews puts them under the work chart. Only what the hosted views call is here.
 */
public class SKDViewerApplet extends JPanel implements ResourceViewContext
{
	/** Adds the debug entries to the views' context menus. */
	public static boolean enableDebugMenus = false;

	/**
	 * Switches off (and back on) the pre/post processing of the model listeners while many changes are made in a
	 * row (the cost chart adding its reservations); none is installed in this window.
	 */
	public static ListenerHelper listenerHelper;

	public interface ListenerHelper
	{
		void disable();

		void enable();
	}

	/**
	 * Starts true: changes are sent until an action disables sending.
	 */
	private boolean sendingActivityChanges = true;

	/** Holds back sending activity changes while an action changes many of them. */
	public void disableSendingActivityChangesToServer()
	{
		// Calls do not nest: one enable call undoes any number of disable calls.
		sendingActivityChanges = false;
	}

	public void enableSendingActivityChangesToServer()
	{
		sendingActivityChanges = true;
	}

	public boolean isSendingActivityChangesToServer()
	{
		return sendingActivityChanges;
	}

	/**
	 * Sends the changed activities (MODIFIED) to the server: this window has no channel for them
	 * (the browser page saves the project), so they stay marked in the model.
	 */
	public void sendActivityChangesToServer()
	{
	}

	private final IlvGanttChart ganttChart = new IlvGanttChart();

	private final IlvTimeScrollController timeScrollController = new IlvTimeScrollController();

	private final ResourceViewContainer resourceViewContainer = new ResourceViewContainer();

	private final List<ResourceView> resourceViews = new ArrayList<ResourceView>();

	private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	private final JLabel glass = new JLabel("", SwingConstants.CENTER);

	private AppletGanttModel appletGanttModel;

	public SKDViewerApplet()
	{
		super(new BorderLayout());
		// Registered before anything else in the constructor, so code that reaches the window
		// through SKDUtility finds it from here on.
		SKDUtility.getSKDUtility().setApplet(this);
		// the window's extensions (none named by the page here); the renderers ask the manager for theirs
		SKDViewerAppletExtensionManager extensions = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
		// The manager is initialized with an empty set only when it has no renderers yet, so
		// extensions already present are kept.
		if (extensions.getActivityBarRenderers() == null)
		{
			extensions.initialize(new java.util.HashSet<com.ibm.tivoli.maximo.skd.model.SKDViewerAppletExtensionInfo>());
		}
		// Resource views can add their own charts to this controller to scroll in time with the
		// work chart.
		timeScrollController.addTimeScrollable(ganttChart);
		// summary rows (activities with children) are drawn as summaries, the others as activity bars; both with the
		// date compliance bars when the page asks for them; crew rows carrying segments (_AMCREW-SEGMENTCOUNT) get one bar
		// per crew segment
		ganttChart.setActivityRendererFactory(activity -> activity instanceof com.ibm.tivoli.maximo.skd.model.MXActivity
				&& ((com.ibm.tivoli.maximo.skd.model.MXActivity) activity).getProperty("_AMCREW-SEGMENTCOUNT") != null
				? new com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomAMCrewActivityRenderer(activity)
				: ganttChart.getGanttModel() != null
				&& ganttChart.getGanttModel().getChildActivityCount(activity) > 0 ? new CustomSummaryRenderer(true) : new CustomActivityRenderer(true));
		splitPane.setTopComponent(ganttChart);
		// Extra height is split evenly between the work chart and the resource views.
		splitPane.setResizeWeight(0.5);
		add(splitPane, BorderLayout.CENTER);
		glass.setVisible(false);
		// The message label sits above the split pane and stays hidden until showGlass is called.
		add(glass, BorderLayout.NORTH);
	}

	public IlvGanttChart getGanttChart()
	{
		return ganttChart;
	}

	public IlvTimeScrollController getTimeScrollController()
	{
		return timeScrollController;
	}

	public ResourceViewContainer getResourceViewContainer()
	{
		return resourceViewContainer;
	}

	public AppletGanttModel getAppletGanttModel()
	{
		return appletGanttModel;
	}

	/**
	 * Adds a view as a tab of the resource area: a view marked lazy is built when its tab is first
	 * activated; the first tab added is activated at once.
	 */
	public ResourceView addResourceView(String title, ResourceView view)
	{
		// The lazy wrapper is what the list and the container hold, so every later model goes to
		// the wrapper, not to the wrapped view.
		ResourceView v = view instanceof LazyResourceView.IsLazy ? new LazyResourceView(view) : view;
		v.setResourceViewContext(this);
		Component c = v.initializeView();
		// A view added after a model is loaded gets it at once. Views added earlier get it from
		// setAppletGanttModel.
		if (appletGanttModel != null)
		{
			v.attachModel(appletGanttModel);
		}
		resourceViews.add(v);
		resourceViewContainer.addResourceViewComponent(title, c, null, title, v);
		return v;
	}

	/** Places the resource views (added with addResourceView) under the work chart, on the tab last selected. */
	public void showResourceViews()
	{
		splitPane.setBottomComponent(resourceViewContainer.getResourceViewContainerComponent());
		resourceViewContainer.applySelectedTab();
	}

	/** Shows a project's model in the work chart and hands it to every resource view. */
	public void setAppletGanttModel(AppletGanttModel model)
	{
		// The model must not be null: it is dereferenced just below, which would throw a
		// NullPointerException.
		appletGanttModel = model;
		// the views read the project's column settings through SKDUtility (none sent: no extra columns)
		IGanttConfigInfo config = model.getMXGanttModel().getGanttConfigInfo();
		// A project without a config gets an empty GanttConfigInfo, so readers of SKDUtility get a
		// default rather than null.
		SKDUtility.getSKDUtility().setGanttConfigInfo(config != null ? config : new GanttConfigInfo());
		// The work chart shows the sorted and filtered model, while the container and the views
		// receive the whole AppletGanttModel.
		ganttChart.setGanttModel(model.getSortAndFilterGanttModel());
		ganttChart.expandAllRows();
		// The container gets the model before the views, in the order the views were added.
		resourceViewContainer.attachModel(model);
		for (ResourceView v : resourceViews)
		{
			v.attachModel(model);
		}
	}

	/**
	 * Field initializers run before the constructor body. This works because Viewer only keeps the
	 * reference and reads the model on demand.
	 */
	private final Viewer viewer = new Viewer(this);

	/** The loaded project's id (null before a model is loaded). */
	public String getProjectid()
	{
		// Null until setAppletGanttModel has been called.
		return appletGanttModel == null ? null : appletGanttModel.getMXGanttModel().getProjectId();
	}

	/** What the window started with: the user's locale data (licence flags: none). */
	public com.ibm.tivoli.maximo.skd.model.ISKDUIInfo getSKDUIInfo()
	{
		com.ibm.tivoli.maximo.skd.model.SKDUIInfo info = new com.ibm.tivoli.maximo.skd.model.SKDUIInfo();
		info.setSKDUserLocaleData(getSKDUserLocaleData());
		return info;
	}

	/** The application the window is shown in (the page's appname). */
	public String getAppName()
	{
		return com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().getAppName();
	}

	public Viewer getViewer()
	{
		return viewer;
	}

	/** The loaded model as the work chart shows it (sorted, filtered); null before a model is loaded. */
	public SortGanttModel getSortAndFilterGanttModel()
	{
		return appletGanttModel == null ? null : appletGanttModel.getSortAndFilterGanttModel();
	}

	/** The bus on which the page's replies reach the window. */
	public SimpleMessageBus getAppletEventBus()
	{
		return appletEventBus;
	}

	/**
	 * Created as a field, so the bus exists before the constructor body runs and before any view
	 * can ask for it.
	 */
	private final SimpleMessageBus appletEventBus = new SimpleMessageBus();

	/** The user's locale and time zone, as the window's helpers format values with them. */
	public SKDUserLocaleData getSKDUserLocaleData()
	{
		SKDUtility u = SKDUtility.getSKDUtility();
		// Returns a fresh object on each call, built from SKDUtility's current locale and the time
		// zone's id.
		return new SKDUserLocaleData(u.getUserLocale(), u.getUserTimeZone().getID());
	}

	/** Shows a message over the window while it waits (e.g. for the page); hideGlass removes it. */
	public void showGlass(String message)
	{
		glass.setText(message);
		// Calling again replaces the message. hideGlass only hides the label and leaves the text
		// in place.
		glass.setVisible(true);
	}

	public void hideGlass()
	{
		glass.setVisible(false);
	}
}
