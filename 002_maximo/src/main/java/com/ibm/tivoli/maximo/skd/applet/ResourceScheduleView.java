/*
 * Builds the resource schedule chart that sits beside the main Gantt chart and keeps the two in
 * step. initializeView creates the chart and wires its listeners. attachModel,
 * attachGanttModelToViewComponents and RefreshModelBasedonFilter each wrap the shared Gantt model
 * in a filter model that uses this view's own activity and resource filters. Selection flows both
 * ways: main-chart selection reaches updateSelectedReservations through a delayed handler, and
 * selecting a reservation graphic here selects its activity in the main chart, with the
 * syncEnabled flag switched off during each direction so neither echoes back. A right-click menu
 * on the resource table offers app links, highlighting, new assignments and reassignments, which
 * edit the shared sort-and-filter model.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.CollapseAllAction;
import com.ibm.tivoli.maximo.skd.applet.action.ExpandAllAction;
import com.ibm.tivoli.maximo.skd.applet.action.SKDGanttPrintingController;
import com.ibm.tivoli.maximo.skd.applet.event.ResourceTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.graphic.CustomActivityRenderFactory;
import com.ibm.tivoli.maximo.skd.applet.graphic.grid.SKDShiftWorkingHourGrid;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDActivityGraphicInteractorListener;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDGanttSelectInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.AppLinkCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDDefaultTableCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.timeindicator.CustomFixedTimeIndicator;
import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.BIDITableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.util.DelayedActionManager;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.JTableUtils;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SimpleContextMenuMouseAdapter;
import com.ibm.tivoli.maximo.skd.applet.util.StateManager;
import com.ibm.tivoli.maximo.skd.applet.util.UIUtility;
import com.ibm.tivoli.maximo.skd.applet.widget.Tooltips;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.IMXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDDataGroupInfoSet;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.graphic.IlvActivityLayout;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicReshapeInteractor;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.gantt.print.IlvGanttPrintableDocument;
import ilog.views.gantt.property.IlvFormattedNumberProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvJTreeStringRenderPolicy;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Resource view shown as an IlvScheduleChart. It receives model and manager events itself and
 * serves as HasResourceChart through getResourceChart. Each instance owns one chart, created by
 * initializeView, which must run before any model method because they all dereference chart.
 */
public class ResourceScheduleView extends AbstractResourceView implements
		ManagerContentChangedListener, 
		ManagerSelectionListener,
		HasResourceChart,
		LazyResourceView.IsLazy {

	/**
	 * Identifier of the tree column in the resource table. configureTable looks it up by this
	 * identifier, and addCustomerColumnsForResource maps it to and from the "name" resource
	 * property.
	 */
	public static final String NAME_COLUMN = "Name";

	/**
	 * The Schedule Chart
	 */
	protected IlvScheduleChart chart;
	/**
	 * Horizontal grid drawn behind the rows. initializeView creates it and binds it to the chart;
	 * attachModel hands it each new applet model.
	 */
	private SKDShiftWorkingHourGrid shiftWorkingHourGrid = null;
	private ArrayList<CustomFixedTimeIndicator> indicators = new ArrayList<CustomFixedTimeIndicator>();
	protected ResourceViewContext resourceViewcontext;
	private TimeScrollListener timeScrollListener;
	private AppletGanttModel appletGanttModel;
	/**
	 * Row indexes captured by detachGanttModelFromViewComponents and re-selected after a new
	 * filter model is attached. The constructor and attachModel reset it to null so a newly
	 * attached model does not inherit stale row numbers.
	 */
	private ArrayList<Integer> listOfSelectedResourceIndexes = null;
	/**
	 * Set once attachModel has applied the user locale to the chart's time scale, so later
	 * attaches skip that step.
	 */
	private boolean timescalelocalized;
	private ListSelectionListener resourceListSelectionListener;

	protected SKDUtility skdu = SKDUtility.getSKDUtility();
	/**
	 * Shared between constructPopupMenu and the listeners of the items it creates. It is filled
	 * when the menu is built and read when an item fires, so the most recently built menu decides
	 * what an app-link event carries.
	 */
	protected Map<String, String> applinkvalues;

	/**
	 * Resource that the last single-row popup was built for. The highlight, assignment,
	 * reassignment, craft/crew display and availability actions read this field when clicked
	 * rather than capturing their own resource, and changing it clears any highlight left by the
	 * previous resource.
	 */
	protected IlvResource resourceForHighlight;
	/**
	 * Activities flagged _HIGHLIGHTED by highlightActivities, kept so
	 * removeHighlightFromActivities can unset exactly those and then empty the list.
	 */
	private List<MXActivity> highlightedActivities;
	/**
	 * Main-chart selected activities that are not assignments, collected by addAssignMenuItem for
	 * use by newAssignments when the menu item is clicked.
	 */
	protected List<IlvActivity> selectedActivities;
	/**
	 * Main-chart selected activities that are assignments, collected by addReAssignMenuItem for
	 * use by assignAssignment.
	 */
	protected List<IlvActivity> selectedAssignActivities;
	protected IlvActivity selectedActivity;
	/**
	 * Filter model placed on the chart, wrapping the applet's MX Gantt model with this view's
	 * filters; the apply*FilterX methods walk its activities and reservations to collect needed
	 * crafts.
	 */
	private IlvBasicFilterGanttModel ganttModel;
	private SKDActivityAttrFilter activityFilter;
	private SKDResourceAttrFilter resourceFilter;
	/**
	 * Model that was on the chart when detachGanttModelFromViewComponents ran; set back to null
	 * once a new filter model has been attached.
	 */
	private IlvGanttModel scheduleChartAttachedGanttModel;
	/**
	 * Pending filter request. applyActivityQbeFilter, applyActivityFilter and deactivate set these
	 * fields; activate consumes them, applying the QBE map if present and otherwise the regular
	 * expression, then clears the flag.
	 */
	boolean needToApplyFilter;
	Map<String, String> qbeActivityFilterToApply;
	String regExToApply;

	/**
	 * Static, so every instance shares one print controller. initPrintingController creates it on
	 * first use with the chart passed in, and later calls only replace its document so it prints
	 * the chart given.
	 */
	private static SKDGanttPrintingController resourceChartPrintController;
	
	/**
	 * Separator between the skill level, vendor and contract parts of each craft-skill entry
	 * parsed by the craft-skill menu action.
	 */
	protected static final String SEPARATOR_TOKEN = "§";
	/**
	 * Key in the Gantt config changes that records the chosen layout: true for the tile layout,
	 * false for the simple one. attachModel treats a missing value as true.
	 */
	protected static final String STATE_TILELAYOUT_TYPE = "resourceview_tilelayout_state";
	
	private ResourceFilterHelper resourceFilterHelper; 
	/**
	 * Set from the first argument of each "toggle_resource_filter_event" message received through
	 * the message bus.
	 */
	private boolean resourceFilterEnabled = false;
	
	/**
	 * Chart state saved before a model swap. It is restored after the new model is attached only
	 * when its project id still equals the applet's current project id.
	 */
	private StateManager.AppState localState = null;

	
	/**
	 * Re-entrancy guard for selection sync between the main chart and this one. Each direction
	 * clears it while it changes selection, so the listener callbacks those changes trigger return
	 * early instead of syncing back; both sync paths restore it in a finally block.
	 */
	private boolean syncEnabled = true;
	
	/**
	 * Funnels bursts of main-chart selection and filter-refresh events into one deferred call; it
	 * is constructed with 100. The background step does no work and the UI step runs
	 * updateSelectedReservations.
	 */
	private DelayedActionManager<Void> selectionHandler = new DelayedActionManager<Void>(100) {
		@Override
		protected Void doInBackground() {
			return null;
		}

		@Override
		protected void runOnUI(Void value) {
			// Checked again when the UI step runs, because sync may have been turned off between
			// scheduling and running.
			if( syncEnabled )
				updateSelectedReservations();
		}
	};
	
	/**
	 * Starts with new filters so the filter fields are non-null before any model arrives;
	 * attachModel and the other attach paths replace them with the model's filters.
	 */
	public ResourceScheduleView() {
		this.skdu = SKDUtility.getSKDUtility();
		this.applinkvalues = new HashMap<String, String>();
		this.setActivityFilter( new SKDActivityAttrFilter() );
		this.setResourceFilter( new SKDResourceAttrFilter() );
		this.listOfSelectedResourceIndexes = null;
	}
	

	@Override
	public void setResourceViewContext(ResourceViewContext context) {
		resourceViewcontext = context;
	}

	@Override
	public Component initializeView() {
		chart = new IlvScheduleChart();
		// Registering with the shared time scroll controller keeps this chart's visible time
		// window in step with the other time-scrollable charts.
		resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);
		
		configureTable(chart);
		configureChart(chart);

		 // if the viewer is being resized, resize the last column in the table
		 // to fill any empty space
		chart.getTable().getParent().addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent e) {
				// Gives the empty width to the last column. Example: the viewport is 900 wide and
				// the table is 800 wide with a last column of 150, so the other columns take 650
				// and diff is 250; the last column's preferred width becomes 250 and the table
				// fills the view. When diff is zero or negative the column is left unchanged.
				Component c = e.getComponent();
				int viewWidth = c.getWidth();
				TableColumn tc = chart.getTable().getColumnModel().getColumn(chart.getTable().getColumnCount() - 1);
				int tableWidth = chart.getTable().getWidth() - tc.getWidth();
				
				int diffWidth = viewWidth - tableWidth;
				if (diffWidth > 0)
					tc.setPreferredWidth(diffWidth);
			}
		});
		chart.setActivityRendererFactory(new CustomActivityRenderFactory(chart));
		
		IlvGanttChart gChart = resourceViewcontext.getGanttChart();
		
		IlvGanttSheet ganttSheet = chart.getGanttSheet();
		ganttSheet.setPopupMenusEnabled(true);
		// The vertical grid is turned off and the shift working-hour grid becomes the horizontal
		// grid of the sheet.
		ganttSheet.setVerticalGrid(null);
		
		shiftWorkingHourGrid = new SKDShiftWorkingHourGrid();
		shiftWorkingHourGrid.setGanttChart(chart);
		chart.getGanttSheet().setHorizontalGrid(shiftWorkingHourGrid);
		SKDGanttSelectInteractor gsi = new SKDGanttSelectInteractor();
		chart.getGanttSheet().pushInteractor(gsi);
		
		// Listener registered for reshape interactions on this sheet only.
		ActivityGraphicInteractorListener activityGraphicListerner = new SKDActivityGraphicInteractorListener();
		IlvActivityGraphicReshapeInteractor.addActivityGraphicInteractorListener(
					chart.getGanttSheet(), activityGraphicListerner);

		// The view listens to its own sheet manager: selectionChanged mirrors reservation
		// selection to the main chart and contentsChanged locks read-only reservation graphics as
		// they are inserted.
		chart.getGanttSheet().getManager().addManagerSelectionListener( this );
		chart.getGanttSheet().getManager().addManagerContentChangedListener(this);
		
		SKDUtility.getSKDUtility().setupSnapToGrid( chart.getGanttSheet() );
		
		// Right-to-left orientation is applied to the whole chart when the GUI is mirrored.
		if (skdu.isGUIMirrored()) {
			chart.applyComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
		}

		addMouseLisenerForRosourceTable();
		
		// Stores the Boolean first argument of each toggle message in resourceFilterEnabled.
		SimpleMessageBus.getInstance().registerListener(
				"toggle_resource_filter_event",
				new SimpleMessageBus.MessageHandler() {
					public void handleMessage(String msgId, Object... args) {
						resourceFilterEnabled = (Boolean)args[0];
						
					}
		}, true);
		// The helper receives the filter instances current at this point; setResourceFilter and
		// setActivityFilter forward later replacements to it.
		resourceFilterHelper = new ResourceFilterHelper( this, 
														 chart,
														 this.resourceFilter,
														 this.activityFilter );
		
		// Repaints the sheet on every time scroll bar adjustment so grid and activity graphics
		// redraw for the new time window.
		chart.getTimeScrollBar().addAdjustmentListener( new AdjustmentListener() {
			
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				chart.getGanttSheet().repaint();
			}
		});
		
		JTableUtils.registerUserPropertyUpdateListener(chart.getTable(), "SKDRESOURCE");	
		skdu.enforceBIDIColumnLayout( chart.getTable() );

		chart.getGanttSheet().addMouseListener( new SimpleContextMenuMouseAdapter() {
			
			@Override
			public JPopupMenu getMenu(MouseEvent e) {
				// Probes a zero-size rectangle at the click point. Over empty space the menu holds
				// only the layout switch; over a graphic this adapter returns null and shows no
				// menu of its own.
				Collection<IlvGraphic> x = chart.getGanttSheet().getGraphicsIntersects( new Rectangle(e.getX(), e.getY(), 0, 0) );
				if( x == null || x.isEmpty() ) {
					JPopupMenu menu = new JPopupMenu();
					addLayoutMenu(menu);
					return menu;
				}
				return null;
			}
		});
		
		// After the helper refreshes its filter, the reservation selection is rebuilt from the
		// main chart through the delayed handler, because refiltering can change which
		// reservations are shown.
		resourceFilterHelper.addFilterRefreshedEvent( new SimpleMessageBus.MessageHandler() {
			public void handleMessage(String msgId, Object... args) {
				if( syncEnabled ) {
					selectionHandler.execute();
				}
			}
		});


		// Every main-chart selection change goes through the same delayed handler, so a rapid
		// series of changes leads to deferred calls to updateSelectedReservations.
		gChart.addSelectionListener( new SelectionListener() {
			
			@Override
			public void selectionChanged(SelectionEvent evt) {
				if( syncEnabled )
					selectionHandler.execute();
			}
		});

		JTableUtils.addShowWorkForSelectedResourceToTable(chart);

		return chart;
	}
	
	/**
	 * Mirrors the main chart's activity selection onto reservations. It first deselects every
	 * reservation selected here together with its resource row, then, for each activity selected
	 * in the current view's Gantt chart, selects each of its reservations in this chart's model,
	 * scrolls to and expands the resource row and selects it. Example: two activities with two and
	 * one reservations give updated = 3. Failures are only logged.
	 */
	protected void updateSelectedReservations() {
		if( !this.syncEnabled ) {
			return;
		}
		try {
			// Cleared before any select call so that manager selection events raised by these
			// calls return early in selectionChanged instead of pushing selection back to the main
			// chart.
			this.syncEnabled = false;
			
			// Undo old selection
			// 
			IlvReservation[] resarr = chart.getSelectedReservations();
			if( resarr != null && resarr.length > 0 ) {
				for( IlvReservation r : resarr ) {
					chart.select(r, false);
					chart.select(r.getResource(), false);
				}
			}			
			// Select the new ones.
			//
			GanttAndResourceUsageView view = skdu.getApplet().getViewer().getCurrentView();
			IlvGanttChart gChart = view.getGanttChart();
			int updated = 0;
			// First discover the rows that are being selected.
			//
			IlvActivity[] activities = gChart.getSelectedActivities();
			if( activities != null ) {
				for( IlvActivity act : activities ) {
					// Iterates through this chart's own filter model, so only the reservations
					// that model returns for the activity are selected.
					Iterator<IlvReservation> resIter = chart.getGanttModel().reservationIterator( act );
					while( resIter.hasNext() ) {
						IlvReservation res = resIter.next();
						// make the current reservation selected
						//
						chart.select(res, true);
						
						// Ensure the row in the sched chart is displayed for the reservation
						//
						IlvResource resource = res.getResource();
						// makeRowVisible scrolls to the resource row and makeRowDisplayed expands
						// its ancestors, so the selected row can be seen.
						chart.makeRowVisible(resource);
						chart.makeRowDisplayed(resource);
						chart.select(resource, true);
						//
						updated++;
					}
				}
			}
			if( updated > 0 ) {
				skdu.logDebugMessage("Selected "+updated+" Rows in the Resource View.");
			} else {
				skdu.logDebugMessage("No Rows could be selected in the resource view, since nothing was matched.");
			}
		} catch( Exception e ) {
			skdu.logDebugMessage("updateSelectedReservations() - FAILED", e );
		} finally {
			// Restored in finally so a failure part-way through still re-enables sync.
			this.syncEnabled = true;
		}
	}
	
	/**
	 * Hook called by initializeView before configureChart; it widens the name column to 250 and
	 * installs the tooltip policies. Subclasses can override it.
	 */
	protected void configureTable(IlvScheduleChart chart) {
		chart.getTable().getColumn(NAME_COLUMN).setPreferredWidth(250);
		chart.getTable().setToolTipPolicy( new BIDITableToolTipPolicy() );
		
		Tooltips.sharedInstance().configureTooltipForChart(chart);
	}
	
	/**
	 * Empty hook called by initializeView right after configureTable; subclasses can override it
	 * to adjust the chart.
	 */
	protected void configureChart(IlvScheduleChart chart) {
	}

	@Override
	public void attachModel(AppletGanttModel model) {
		if( model == null )
			return;
		
		this.appletGanttModel = model;
		this.listOfSelectedResourceIndexes = null;
		IlvScheduleChart chart = getScheduleChart();
		
		if( skdu.isDebugMode())
			skdu.logDebugMessage(new StringBuilder("viewer attachModel got Chart....").append(chart).toString());
		
		// setActivityFilter clones the filter when it is the applet's current one, so filter
		// changes made in this view do not alter the main chart.
		setActivityFilter( (SKDActivityAttrFilter) model.getSortAndFilterGanttModel().getActivityFilter() );
		setResourceFilter( (SKDResourceAttrFilter) model.getSortAndFilterGanttModel().getResourceFilter() );

		// Applied to this view's own filter instance, which the filter model built on the next
		// line uses.
		activityFilter.showHiddenActivities( true );
				
		ganttModel = new IlvBasicFilterGanttModel(model.getMXGanttModel(), activityFilter, resourceFilter );
		this.shiftWorkingHourGrid.setModel(model);		
		chart.setGanttModel( ganttModel );
		
		if( skdu.isDebugMode()) 
			skdu.logDebugMessage("viewer attachModel set Chart model");
			
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		
		// Layout flag stored by addLayoutMenu: null or TRUE selects the tile layout through the
		// chart, FALSE selects the simple layout set on the Gantt sheet.
		Boolean layoutFlag = (Boolean)configManager.getGanttConfigChanges().getPropertyValue( STATE_TILELAYOUT_TYPE );
		if( layoutFlag == null || Boolean.TRUE.equals(layoutFlag) ) {
			chart.setActivityLayout( new SKDResourceScheduleActivityLayout(chart) );
		} else {
			chart.getGanttSheet().setActivityLayout( new SKDResourceScheduleSimpleActivityLayout() );
		}
		
		
		if( skdu.isDebugMode() ) 
			skdu.logDebugMessage("viewer attachModel set ActivityLayout on chart sheet");
		
		applyVisibleTime(model.getMXGanttModel());
		addCustomerColumnsForResource( chart );
		
		
		if( !this.timescalelocalized ) {
			this.setUserLocaleForTimeScale( chart.getTimeScale() );
			this.timescalelocalized = true;
			
		}
		// Set by activate, so a model attached after activation has its rows expanded exactly
		// once, after which the flag is cleared.
		if( expandRows ) {
			expandRows = false;
			chart.expandAllRows();
		}
	}

	
	/**
	 * Keeps the helper's filter in step; the helper is still null when the constructor calls this.
	 */
	private void setResourceFilter(SKDResourceAttrFilter filter) {
		resourceFilter = filter;
		if( resourceFilterHelper != null )
			resourceFilterHelper.setFilter(filter);
	}


	/**
	 * Stores the activity filter for this view. A null filter is stored as is. When the given
	 * filter is the same instance the applet's model uses now, a clone is stored so this view
	 * never changes the main chart's filter. A different instance is taken over directly, and the
	 * instance already held leaves things unchanged. Each change is forwarded to the helper when
	 * it exists.
	 */
	private void setActivityFilter(SKDActivityAttrFilter filter) {
		try {
			if( filter == null ) {
				this.activityFilter = null;
				if( resourceFilterHelper != null )
					resourceFilterHelper.setActivityFilter(filter);
				return;
			}
			
			// Check to see what the current filter being applied to the 
			// AppletGanttModel
			//
			SKDActivityAttrFilter curFilter = null;
			AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
			if( model != null ) {
				curFilter = (SKDActivityAttrFilter)model.getSortAndFilterGanttModel().getActivityFilter();
			}
		
			// If it the same, then we need ot make our own copy.. This way if the filter changes
			// during the possessions of the Resource view, we don't affect other main chart.
			//
			if( filter == curFilter ) {
				this.activityFilter = (SKDActivityAttrFilter)filter.clone();
				if( resourceFilterHelper != null )
					resourceFilterHelper.setActivityFilter(this.activityFilter);
			} else
			if( filter != this.activityFilter ) {
				
				// Else if it is not the same, and not the same instance, then we can 'poseses' it.
				//
				this.activityFilter = filter;
				if( resourceFilterHelper != null )
					resourceFilterHelper.setActivityFilter(this.activityFilter);
			}
		}catch( CloneNotSupportedException e ) {
			skdu.logDebugMessage("setActivityFilter() failed -- Unable to clone", e);
		}
	}
	
	public IlvScheduleChart getScheduleChart() {
		return this.chart;
	}

	/**
	 * Restores the stored row selection without notifying the resource selection listener: the
	 * listener is created once, removed while applySelectedResources sets rows, then added back.
	 */
	protected void applyRowSelection() {
		if( resourceListSelectionListener == null )
			this.resourceListSelectionListener = new ResourceTableListSelectionListener(this.chart);
		chart.getTable().getSelectionModel().removeListSelectionListener(resourceListSelectionListener);
		applySelectedResources();
		chart.getTable().getSelectionModel().addListSelectionListener(resourceListSelectionListener);
	}

	protected void applyVisibleTime(IlvGanttModel model) {
		// Delegates to Activities with the shared time scroll controller and this chart.
		Activities.applyVisibleTime(resourceViewcontext.getTimeScrollController(), this.chart);
	}
	
	/**
	 * Rebuilds the resource table columns from the Gantt config in two passes. The first pass
	 * walks the existing columns from last to first, so that removing a column never shifts the
	 * indexes still to be visited; it retitles columns whose property is always visible and
	 * removes the rest. The second pass walks the configured property names in order, moving each
	 * shown column into the next display slot, and finally applies the configured column widths.
	 */
	public static void addCustomerColumnsForResource(IlvScheduleChart chart) {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();		
		IlvJTable rtable = (IlvJTable)chart.getTable();
		Iterator<String> resourcesnamesIterator = ganttConfigInfo.getResourcePropertyNames();
		int noOfColumns = rtable.getColumnCount();
		
		if (noOfColumns > 0) {
			int noOfColumnsToRemove = noOfColumns;
				for (int i = 0; i < noOfColumnsToRemove; i++) {
					TableColumn tc = rtable.getColumn(noOfColumns-1  - i);
					String resourcepropname = (String)tc.getIdentifier();
					// Table identifiers "Qty" and "Name" differ from the config property names
					// "quantity" and "name", so they are mapped before the lookup.
					if (resourcepropname.equals("Qty")) {
						resourcepropname = "quantity";
					}
					else if (resourcepropname.equals("Name")){
						resourcepropname = "name";
					}		
					
					IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
					// A column is kept only if its property is known, always visible and not
					// DEFAULTSKILL, SHIFTNUM, DEFAULTVENDOR or REPAIRLOC (case-insensitive); every
					// other column, including Name when its property fails these checks, is
					// removed.
					if (resproptinfo != null
						&& resproptinfo.isAlwaysVisible()
						&& !resourcepropname.equalsIgnoreCase("DEFAULTSKILL")
						&& !resourcepropname.equalsIgnoreCase("SHIFTNUM")
						&& !resourcepropname.equalsIgnoreCase("DEFAULTVENDOR")
						&& !resourcepropname.equalsIgnoreCase("REPAIRLOC")) {
						if (resproptinfo.isAlwaysVisible()) {
							if (resourcepropname.equals("name")) {
								Object namecolumn = tc.getIdentifier();
								tc.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
								// The name column is the tree column; its render policy shows the
								// resource name and reports every row as not editable.
								IlvTreeColumn treeColumn = (IlvTreeColumn) rtable.getTreeColumn(rtable.getColumn(namecolumn));
								treeColumn.setRenderPolicy(new IlvJTreeStringRenderPolicy(new IlvResourceNameProperty()) {
									@Override
									public boolean isEditable(IlvHierarchyNode row) {
										return false;
									}
								});
							}	
							else {
							  tc.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
							}
					}
				}
				else {
						rtable.removeColumn(tc);
				}
			}
		}
		// Next display position. Each property handled below is moved to this slot and the slot is
		// advanced, so the column order follows the config iterator. Example: for name, quantity,
		// then a showTable property X, Name goes to 0, Qty to 1 and X's column to 2.
		int showcolindex = 0;
		
		while (resourcesnamesIterator.hasNext()) {
			String resourcepropname =  resourcesnamesIterator.next();
			// REPAIRLOC is processed only when the applet's app name is cgrpassign; even then the
			// always-visible branch excludes it, so it can only reach the showTable branch.
			if ((skdu.getApplet().getAppName().equalsIgnoreCase("cgrpassign")) || (!resourcepropname.equalsIgnoreCase("REPAIRLOC"))) {
				IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);		
				if (resproptinfo.isAlwaysVisible() 
						&& !resourcepropname.equalsIgnoreCase("DEFAULTSKILL")
						&& !resourcepropname.equalsIgnoreCase("SHIFTNUM")
						&& !resourcepropname.equalsIgnoreCase("DEFAULTVENDOR")
						&& !resourcepropname.equalsIgnoreCase("REPAIRLOC")) {
					String identifier = resourcepropname;		
					if (resourcepropname.equals("quantity")) {
						identifier = "Qty";
					}
					else if (resourcepropname.equals("name")) {
						identifier = "Name";
					}	
					TableColumn alwaysvisiblecol = null;
					// getColumn throws when no column has this identifier; such properties are
					// logged and skipped without advancing showcolindex.
					try {
						alwaysvisiblecol = rtable.getColumn(identifier);						
					} catch (Exception e) {
						skdu.logDebugMessage("ResourceScheduleView: Missing Column Identifier: " + identifier );
						continue;
					}
					// Columns are only moved leftwards into the slot; a column already at or left
					// of it stays where it is.
					if (rtable.getColumnIndex(alwaysvisiblecol) > showcolindex) {
						rtable.moveColumn(rtable.getColumnIndex(alwaysvisiblecol), showcolindex);
					}
					IlvJTableColumn col = rtable.getTableColumn(showcolindex);
					setDisplayFormatForColum(rtable, col, resproptinfo);
					showcolindex++;

					// The tree column gets a leaf icon for resource rows; if the icon cannot be
					// loaded the error is printed and the column is still kept.
					if (identifier.equals("Name")) {
		            	IlvTreeColumn treeColumn = (IlvTreeColumn)rtable.getTreeColumn(rtable.getColumn(identifier));
		        		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) treeColumn.getRenderer();
		        		try {
			        	    renderer.setLeafIcon(ImageUtilities.getIcon(Viewer.class,
											    							"/com/ibm/tivoli/maximo/skd/applet/images/tr_craft.gif"));
		        		}
		        		catch (Exception e) {
		        			System.err.println("Failed to load tree icons");
		        		}
		        		
		        	}
					else {
						// Cells of properties with app links use the app-link renderer, others the
						// default renderer.
						if (resproptinfo.hasApplink()) {
							AppLinkCellRenderer cellRenderer = new AppLinkCellRenderer();
							alwaysvisiblecol.setCellRenderer(cellRenderer);
						}
						else {
							SKDDefaultTableCellRenderer defRenderer = new SKDDefaultTableCellRenderer();
							alwaysvisiblecol.setCellRenderer(defRenderer);
						}
					}
				}
				else if(resproptinfo.showTable()) {
						// Columns flagged for the table are shown whether or not they have values.
						CustomResourceColumn crc = new CustomResourceColumn(SKDUtility.removeMarkers(resproptinfo.getTitle()), resourcepropname);
						crc.setPropertyName(resourcepropname);
						crc.setHasAppLink(resproptinfo.hasApplink());
						if (resproptinfo.hasApplink()) {
							AppLinkCellRenderer cellRenderer = new AppLinkCellRenderer();
							crc.getColumn().setCellRenderer(cellRenderer);
						}
						else {
	
							SKDDefaultTableCellRenderer defRenderer = new SKDDefaultTableCellRenderer();
							crc.getColumn().setCellRenderer(defRenderer);
						}
						rtable.addColumn(crc);
						// addColumn appends at the end, so the new column is moved left into the
						// current slot before formatting.
						if (crc.getColumnIndex() > showcolindex) {
							rtable.moveColumn(crc.getColumnIndex(), showcolindex);
						}
						IlvJTableColumn col = rtable.getTableColumn(showcolindex);
						setDisplayFormatForColum(rtable, col, resproptinfo);
						showcolindex++;
					
				}		
			}
		}
		// Widths come from the resource entries of the Gantt config.
		JTableUtils.applyTableColumnSizes(rtable, JTableUtils.resourceConfigAccessor(ganttConfigInfo));
	}

	/**
	 * Sets a column's display format from the property's data type code. Codes 3, 4 and 5 set the
	 * matching date format on a formatted time property. Those codes and codes 6, 8, 9 and 11 then
	 * reach the number step, which sets a user-locale NumberFormat only on a formatted number
	 * property. Any other code returns at once, leaving the column's format as it is.
	 */
	private static void setDisplayFormatForColum(IlvJTable table, IlvJTableColumn column,
			IMXGanttPropertyInfo actproptinfo) {
		SKDUtility skdu =SKDUtility.getSKDUtility();
		switch (actproptinfo.getDataType()) {
		// date and time types
		case 3:
		case 4:
		case 5:
			if (column instanceof IlvStringColumn) {
				IlvStringColumn strCol = (IlvStringColumn) column;
				if (strCol.getProperty() instanceof IlvFormattedTimeProperty) {
					IlvFormattedTimeProperty timeProperty = (IlvFormattedTimeProperty) strCol
							.getProperty();
					int propdataType = actproptinfo.getDataType();
					timeProperty.setFormat(skdu
							.getDateFormat(propdataType));
					// columnUpdated makes the column pick up the new format.
					strCol.columnUpdated();
				}
			}
			break;
		case 6:
		case 8:
		case 9:
		case 11:
			break;
		default:
			return;
		}

		if (column instanceof IlvStringColumn) {
			IlvStringColumn strCol = (IlvStringColumn) column;
			if (strCol.getProperty() instanceof IlvFormattedNumberProperty) {
				IlvFormattedNumberProperty numProperty = (IlvFormattedNumberProperty) strCol
						.getProperty();
				numProperty.setFormat(NumberFormat.getInstance(skdu
						.getUserLocale()));
				strCol.columnUpdated();
			}
		}
	}
	

	/**
	 * Installs the right-click handling of the resource table. A press with button 2 or 3 builds a
	 * context menu for the pressed cell; any other press clears the highlighted activities.
	 */
	protected void addMouseLisenerForRosourceTable() {

		IlvJTable restable = (IlvJTable) chart.getTable();
		restable.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
		      int selectedrow, selectedcolumn;
		      
		      int nModifier = e.getModifiers();
		      if ( ((nModifier & InputEvent.BUTTON2_MASK) != 0) || ((nModifier & InputEvent.BUTTON3_MASK) != 0) ){		    	 
		    	  IlvJTable table = (IlvJTable) e.getSource();
		    	  int menurow = table.rowAtPoint(e.getPoint());
		    	  selectedcolumn = table.columnAtPoint(e.getPoint());
		    	  selectedrow = table.getSelectedRow();
		    	  int[] selectedrows = table.getSelectedRows();
		    	  int selectedrowcount = table.getSelectedRowCount();
		    	  // Decides whether to replace the selection with the pressed row. Example: rows 2
		    	  // to 4 are selected and row 3 is right-clicked; getSelectedRow gives 2, three
		    	  // rows are selected and row 3 is among them, so the multi-row selection is kept.
		    	  // Right-clicking row 7 instead drops row 2 from the selection and selects row 7.
		    	  if ((menurow != selectedrow) && ((selectedrowcount == 1) ||
						(!table.isRowSelected(menurow)))) {
					if (selectedrow != -1) {
						table.removeRowSelectionInterval(selectedrow, selectedrow);
					}
					table.setRowSelectionInterval(menurow, menurow);
					selectedrow = menurow;
		    	  }
		    	  selectedrowcount = table.getSelectedRowCount();
		    	  // The value shown in the menu always comes from the pressed row, even when a
		    	  // larger selection is kept.
		    	  selectedrow = menurow;
		    	  IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();	    		
		    	  // The column identifier is used directly as the resource property name for the
		    	  // config lookup.
		    	  String resourcepropname = (String)table.getColumn(selectedcolumn).getIdentifier();		    		
		    	  IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
		    	  Object objattrvalue = table.getValueAt(selectedrow, selectedcolumn);
		    	  String attrvalue = "";
		    	  // A resource object in a column without app links yields an empty value, which
		    	  // sends the press to the general menu below.
		    	  if (objattrvalue instanceof MXResource
		    		  && (resproptinfo != null && !resproptinfo.hasApplink())){
		    		  objattrvalue = null;
		    	  }
		    	  else {
		    		  attrvalue = (objattrvalue != null) ? objattrvalue.toString() : ""; 
		    	  }		    	  

		    	  // The app-link menu is built only when the pressed cell's property has app links
		    	  // and a non-empty value.
		    	  if (resproptinfo != null
		    		  && resproptinfo.hasApplink()
		    		  && attrvalue != null
		    		  && !attrvalue.equals("")) {
		    		  JPopupMenu popupmenu = new JPopupMenu();
		    		  // The first resource of the chart's selection is used as the resource for
		    		  // the menu.
		    		  IlvResource selectedresource = chart
		    		  .getSelectedResources()[0];
		    		  if (selectedrowcount == 1) {
		    			  addDebugMenus(popupmenu, selectedresource, chart.getGanttModel());
		    		  }
		    		  long objectid = 0;
		    		  String objectname = "";

		    		  MXResource resource;
		    		  HashMap<String, String> applinklist = null;
			    	  String applinkobject = null;
					  String attrname = resourcepropname;

		    		  // App link lists, the target object and the attribute name depend on the
		    		  // resource's _REFOBJECTNAME, so the same column can link to different
		    		  // applications for different resource types.
		    		  if (selectedresource != null) {
		    			  resource = (MXResource) selectedresource;
		    			  objectname = (String) resource.getProperty("_REFOBJECTNAME");
						  objectid = (Long) resource.getProperty("_OBJECTID");
						  applinklist = resproptinfo.getApplinkAppList(objectname);
						  applinkobject = resproptinfo.getApplinkObject(objectname);						
						  attrname = resproptinfo.getAttrName(objectname);					  		    			  
		    		  }
		    		  if (applinkobject == null
			    		  || applinklist == null
			    	      || applinklist.isEmpty() ) {
			    		  applinklist = resproptinfo.getApplinkAppList(objectname);
			    		  applinkobject = resproptinfo.getApplinkObject(objectname);
		    		  }
		    		  
		    		  // Cleared before constructPopupMenu fills it for this menu.
		    		  applinkvalues.clear();		    		  
		    		  if (applinklist != null && !applinklist.isEmpty()) {	    
		    		      if (selectedrowcount == 1) {
		    		    	  constructPopupMenu(popupmenu, applinklist,
								applinkobject, attrname, attrvalue, objectname, objectid + "");
		    		    	  addCraftSkillMenuItem(popupmenu, selectedresource);
		    		    	  addHighlightMenuItem(popupmenu, selectedresource);
		    		    	  addAssignMenuItem(popupmenu, selectedresource);
		    		    	  addReAssignMenuItem(popupmenu, selectedresource);
		    		      } else {
		    		    	  addMultiSelectMenus(popupmenu, chart.getSelectedResources());
		    		      }
		    		      // In a mirrored GUI the menu opens left of the pointer by its preferred
		    		      // width; when that width is still 0 it is shifted by 200 instead.
		    		      int menulen = 0;
		    		      if (skdu.isGUIMirrored()) {
		    		    	  menulen = (int) popupmenu.getPreferredSize().getWidth();
		    		    	  if (menulen == 0) {
		    		    		  menulen = 200;
		    		    	  }
		    		      }
		    		      if (selectedrowcount == 1) {
		    		    	  addCommonActions(popupmenu, selectedresource, selectedrow, table, chart);
		    		      }
		    		      skdu.enforceOrientation(popupmenu);
		    		      popupmenu.show(table, (e.getX() - menulen), e.getY());
		    		  }
		    	  }
		    	  else {
		    		  // General menu for presses without an app link. For the ROOT row or a dummy
		    		  // row it shows only the layout switch and the expand and collapse actions.
		    		  JPopupMenu popupmenu = new JPopupMenu();
			    	  IlvResource selectedresource = chart
			    		.getSelectedResources()[0];	    		  
		    		  String objectname = "";

		    		  if (selectedresource != null) {	    			  
		    			  String id = selectedresource.getID();
			    		  Boolean dummy = (Boolean)((MXResource)selectedresource).getProperty("_DUMMY");
			    		  if (id.equalsIgnoreCase("ROOT") || (dummy != null && dummy == true )) {		    			  
			    			  addLayoutMenu(popupmenu);
				    		  int menulen = 0;
				    		  if (skdu.isGUIMirrored()) {
				    			  menulen = (int) popupmenu.getPreferredSize().getWidth();
				    			  if (menulen == 0) {
				    				  menulen = 200;
				    			  }
				    		  }							    
			    			  addCommonActions(popupmenu, selectedresource, selectedrow, table, chart);
				 	    	  skdu.enforceOrientation(popupmenu);
				 	    	  popupmenu.show(table, (e.getX() - menulen), e.getY());
				    		  return;
			    		  }
			    		  MXResource resource = (MXResource) selectedresource;
						  objectname = (String) resource.getProperty("_REFOBJECTNAME"); 
		    		  }
		    		  
		    		  popupmenu.removeAll();
		    	      // A single selected row gets the per-resource items, and several rows get
		    	      // the multi-select items, which apply to the whole selection.
		    	      if (selectedrowcount == 1) {
		    	    	  addDebugMenus(popupmenu, selectedresource, chart.getGanttModel());
		    	    	  addCraftSkillMenuItem(popupmenu, selectedresource);
		    	    	  addHighlightMenuItem(popupmenu, selectedresource);
		    	    	  addAssignMenuItem(popupmenu, selectedresource);
		    	    	  addReAssignMenuItem(popupmenu, selectedresource);
		    	      } else {
		    	    	  addMultiSelectMenus(popupmenu, chart.getSelectedResources());
		    	      }
		    	      int menulen = 0;
		    	      if (skdu.isGUIMirrored()) {
		    	    	  menulen = (int) popupmenu.getPreferredSize().getWidth();
		    	    	  if (menulen == 0) {
		    	    		  menulen = 200;
		    	    	  }
		    	      }
    		     if (selectedrowcount == 1) {
		    	    	  addCommonActions(popupmenu, selectedresource, selectedrow, table, chart);
		    	      }
		    	      skdu.enforceOrientation(popupmenu);
		    	      popupmenu.show(table, (e.getX() - menulen), e.getY());
		    	  }
		      }
		      else {
		    	  clearHighlightedActivities();
		      }
			} // mousePressed
		}); // restable
	}
	

	/**
	 * Adds a "Dump Resource" item only when the applet's debug-menu flag is set and a resource is
	 * given; it dumps that resource against the given model.
	 */
	protected void addDebugMenus(JPopupMenu popupmenu, final IlvResource selectedresource, final IlvGanttModel model) {
		if (SKDViewerApplet.enableDebugMenus && selectedresource != null ) {
			JMenuItem item = new JMenuItem("Dump Resource");
			item.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					Activities.dumpDebugInfoForResource( selectedresource, model );
				}
			});
			popupmenu.add(item);
		}
	}

	/**
	 * Adds expand-all and collapse-all actions for the given chart; the other parameters are not
	 * read.
	 */
	protected void addCommonActions(JPopupMenu popupmenu,
			IlvResource selectedresource, int selectedrow, IlvJTable table, IlvScheduleChart scheduleChart) {
			 popupmenu.add(new ExpandAllAction(scheduleChart));
			 popupmenu.add(new CollapseAllAction(scheduleChart));
	}


	/**
	 * Clears the menu and adds one item per app in applinklist, each named with the app key and
	 * captioned with the localized prefix and the app description. It records the object id and
	 * object name in applinkvalues; the clicked value and attribute are recorded only when the
	 * resource's object differs from the link's target object, otherwise both are set to empty
	 * strings.
	 */
	protected void constructPopupMenu(JPopupMenu popupmenu,
			Map<String, String> applinklist, String applinkobject,
			String attributename, String attrvalue, final String objectname, String objectid) {
		popupmenu.removeAll();
		applinkvalues.put("uniqueid", objectid);
		applinkvalues.put("objectname", objectname);
		String gocaption = skdu.getMessage("PopupmenuCaptionHYPERLINK");		
									
		if (!objectname.equals(applinkobject)) {
			applinkvalues.put("linkedvalue", attrvalue);
			applinkvalues.put("linkedattribute", attributename);
		}
		else {
			applinkvalues.put("linkedvalue", "");
			applinkvalues.put("linkedattribute", "");						
		}					
		
		for (Iterator<String> appNameIterator = applinklist.keySet().iterator(); appNameIterator
				.hasNext();) {
			final String appname = appNameIterator.next();
			String appdesc = applinklist.get(appname);
			JMenuItem menu1 = new JMenuItem(gocaption + " " + appdesc);
			menu1.setName(appname);
			if (skdu.isGUIMirrored()) {
			 	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
			    menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}			
			
			menu1.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hashtable refuses null values, so a key missing from applinkvalues makes put
					// throw here; the exception is printed and no event is sent.
					Hashtable<String, String> values = new Hashtable<String, String>();
					try {
	    				JMenuItem menuitem = (JMenuItem)e.getSource();
						String appname = menuitem.getName();						
						values.put("uniqueid", applinkvalues.get("uniqueid"));
						values.put("objectname", applinkvalues.get("objectname"));
						values.put("linkedvalue", applinkvalues.get("linkedvalue"));
						values.put("linkedattribute", applinkvalues.get("linkedattribute"));
			  		    // The target application is taken from the name of the item that fired, so
			  		    // one shared listener body serves every item.
			  		    values.put("linkedapp", appname);
			  		    skdu.sendEvent("applink",skdu.getAppName(),values);
						
					}	    					
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			popupmenu.add(menu1);
		}
	}

	/**
	 * Adds the highlight item. The first call adopts the resource; a call for a different resource
	 * first clears the previous resource's highlights, so the highlights belong to one resource at
	 * a time.
	 */
	protected void addHighlightMenuItem(JPopupMenu popupmenu, IlvResource resource) {
		if( this.resourceForHighlight == null )
			this.resourceForHighlight = resource;

		if( resource != this.resourceForHighlight ) {
			clearHighlightedActivities();
			resourceForHighlight = resource;
		}
		JMenuItem menu1  = new JMenuItem(skdu.getMessage("indicate"));
		menu1.setName("highlight");
		
		if (skdu.isGUIMirrored()) {
		 	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
		    menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
		
		menu1.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				highlightActivities();
			}
		});
		popupmenu.add(menu1);
	}

	/**
	 * Flags every activity reserved by resourceForHighlight in the MX Gantt model, rather than
	 * this chart's filter model, with _HIGHLIGHTED, records it for later removal and repaints the
	 * main chart's table.
	 */
	private void highlightActivities() {
		if(highlightedActivities == null )
			highlightedActivities = new ArrayList<MXActivity>();
		Iterator<IlvReservation> reservations = this.appletGanttModel.getMXGanttModel().reservationIterator( resourceForHighlight );
		while( reservations.hasNext() ) {
			IlvReservation reservation = reservations.next();
			MXActivity activity = (MXActivity)reservation.getActivity();
			highlightedActivities.add(activity);
			activity.setProperty( "_HIGHLIGHTED", new Boolean( true ), true );
		}
		resourceViewcontext.getGanttChart().getTable().repaint();
	}

	/**
	 * Removes the highlights and forgets the resource only when both a list and a resource exist;
	 * the main chart's table is repainted in every case.
	 */
	protected void clearHighlightedActivities() {
		if( highlightedActivities != null && resourceForHighlight != null ) {
			removeHighlightFromActivities();
			this.resourceForHighlight = null;
		}
		 resourceViewcontext.getGanttChart().getTable().repaint();
	}

	/**
	 * Unsets _HIGHLIGHTED on each recorded activity and empties the list so the next highlight
	 * starts fresh.
	 */
	protected void removeHighlightFromActivities() {
		if( highlightedActivities == null ) 
			return;
		
		Iterator<MXActivity> oldActivities = highlightedActivities.iterator();
		while( oldActivities.hasNext() ) {
			MXActivity activity = oldActivities.next();
			activity.setProperty( "_HIGHLIGHTED", new Boolean( false ), true );
		}
		highlightedActivities.clear();
	}

	/**
	 * Reacts to the addition of a reservation.
	 */
	public void contentsChanged(ManagerContentChangedEvent evt) {
		// Only insertion events for reservation graphics are handled, so read-only reservations
		// are locked as soon as their graphic appears.
		if (evt instanceof ObjectInsertedEvent) {
		    ObjectInsertedEvent insertedEvt = (ObjectInsertedEvent) evt;
		    if (insertedEvt.getGraphicObject() instanceof IlvReservationGraphic) {
			IlvReservationGraphic ag = (IlvReservationGraphic) insertedEvt
				.getGraphicObject();
			updateReadonlyActivityGraphic(ag);
		    }
		}
	}
	
	public IlvScheduleChart getChart()
	{
		return this.chart;
	}
	
	
	public boolean isStylable() {
		return true;
	}
	
	/**
	 * Empty implementation; this view does not react to individual node selection.
	 */
	protected void setSelectedImpl(Object node, boolean b) {
		// Nothing to do.
	}
	
	/**
	 * Empty implementation; this view does not react to a request to deselect everything.
	 */
	protected void deSelectAllImpl() {
		// Nothing to do.
	}


	/**
	 * Updates the status of the graphic object associated with the given
	 * activity if activity is READONLY.
	 * 
	 * @param ag
	 *            the graphic object.
	 */
	public void updateReadonlyActivityGraphic(IlvReservationGraphic ag) {
	    IlvReservation reservation = ag.getReservation();
	    IlvManager manager = getChart().getGanttSheet().getManager();
	    MXReservation gReservation = (MXReservation) reservation;
		
	    Boolean isreadonly = (Boolean) gReservation
				    .getProperty("_READONLY");
	    // A missing _READONLY property counts as editable; otherwise the graphic is made
	    // non-editable, non-selectable and non-movable in the manager.
	    if (isreadonly != null && isreadonly) {
		manager.setEditable(ag, false);
		manager.setSelectable(ag, false);
		manager.setMovable(ag, false);
	    }

	}

	/**
	 * Mirrors selection from this chart to the main chart. When a reservation graphic is selected
	 * or deselected, its activity is selected or deselected in the current view's Gantt chart,
	 * after scrolling to and expanding its row on selection.
	 */
	public void selectionChanged(ManagerSelectionChangedEvent event) {
		if( !this.syncEnabled  ) {
			return;
		}
		
		if( event.getGraphic() instanceof IlvReservationGraphic ) {
			try {
				// Sync is disabled and the helper suspended so the main chart's resulting
				// selection event does not bounce back through updateSelectedReservations or a
				// filter refresh.
				this.syncEnabled = false;
				this.resourceFilterHelper.setSuspended(true);
				
				IlvReservationGraphic g = (IlvReservationGraphic)event.getGraphic();
				GanttAndResourceUsageView view = skdu.getApplet().getViewer().getCurrentView();
				IlvGanttChart gChart = view.getGanttChart();
			
				// event type 1: the graphic has been selected
				if( event.getType() == 1 ) {
					
					// Ensure the row in the sched chart is displayed for the reservation
					//
					gChart.makeRowVisible(g.getActivity());
					gChart.makeRowDisplayed(g.getActivity());
					
				}
				// Selects the activity for event type 1 and deselects it for any other type.
				gChart.select(g.getActivity(), event.getType() == 1);
			} catch( Throwable e ) {
			} finally {
				// Restored in finally, so even a failed update leaves sync and the helper active
				// again.
				this.resourceFilterHelper.setSuspended(false);
				this.syncEnabled = true;
			}
		}
	}

	
	private IlvTimeScale createAdjustableTimeScale() {
		IlvGanttTimeScale timescale = new IlvGanttTimeScale();
		return this.setUserLocaleForTimeScale(timescale);
	}

	
	Hashtable<String, String> skdactionvalues = new Hashtable<String, String>();
	/**
	 * Set by activate and cleared by attachModel after it expands all rows.
	 */
	private boolean expandRows = false;
	/**
	 * Bracketed id list built by addMultiSelectMenus and sent by the availability items it
	 * creates.
	 */
	String selection = "";

	/**
	 * Adds an availability item for a multi-row selection. It builds selection from each
	 * resource's _OBJECTID, for example "[11, 12, 13]" for three resources, and returns without
	 * adding anything as soon as one resource's _REFOBJECTNAME differs (case-insensitive) from the
	 * first one's. LABOR resources get the list_persavail item, AMCREW resources the
	 * list_crewavail item, and other types no item.
	 */
	protected void addMultiSelectMenus(JPopupMenu popupmenu, IlvResource[] resource) {
		IlvGanttChart gChart = this.resourceViewcontext.getGanttChart();
		IlvResource resource1 = resource[0];
		MXResource resourceitem = (MXResource) resource[0];
		Long objectid = ((Long) resourceitem.getProperty("_OBJECTID")).longValue();
		selection = "";
		selection = "[" + selection + objectid;
		String resrefobj = (String) resourceitem
				.getProperty("_REFOBJECTNAME");
		boolean sameRefObj = true;
		for (int i = 1; i < resource.length; i++) {
			MXResource resourceitem_i = (MXResource) resource[i];
			String resrefobj_i = (String) resourceitem_i
					.getProperty("_REFOBJECTNAME");
			if (!resrefobj_i.equalsIgnoreCase(resrefobj)) {
				sameRefObj = false;
				break;
			}
			objectid = ((Long) resourceitem_i.getProperty("_OBJECTID")).longValue();
			selection = selection + ", " + objectid;
		}
		if (!sameRefObj) {
			return;
		}
		selection = selection + "]";
		if (resrefobj != null && ("LABOR").equals(resrefobj)) {
			final String modvail = SKDUtility.getSKDUtility().getMessage(
					"resourceviewer_modvail");
			JMenuItem modvailMenu = new JMenuItem(modvail);
			modvailMenu.setName("list_persavail");
			modvailMenu.setActionCommand("person");
			if (skdu.isGUIMirrored()) {
			    	modvailMenu.setHorizontalAlignment(SwingConstants.RIGHT);
			    	modvailMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			
			modvailMenu.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					MXResource resourceitem = (MXResource) resourceForHighlight;
					JMenuItem menuit = (JMenuItem) e.getSource();
					String dialogname = menuit.getName();
					Hashtable<String, String> values = new Hashtable<String, String>();
					// The event name is the item's name and the only value sent is the id list.
					values.put("selection", selection);
					SKDUtility.getSKDUtility().sendEvent(dialogname,
							skdu.getAppName(), values);
				}
			});
			popupmenu.add(modvailMenu);

		}

		else if (resrefobj != null && ("AMCREW").equals(resrefobj)) {
			final String modvail = SKDUtility.getSKDUtility().getMessage(
					"resourceviewer_amcrewmodvail");
			JMenuItem modvailMenu = new JMenuItem(modvail);
			modvailMenu.setName("list_crewavail");
			modvailMenu.setActionCommand("crew");
			if (skdu.isGUIMirrored()) {
			    	modvailMenu.setHorizontalAlignment(SwingConstants.RIGHT);
			    	modvailMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}			
			
			modvailMenu.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					MXResource resourceitem = (MXResource) resourceForHighlight;
					JMenuItem menuit = (JMenuItem) e.getSource();
					String dialogname = menuit.getName();
					Hashtable<String, String> values = new Hashtable<String, String>();
					values.put("selection", selection);
					SKDUtility.getSKDUtility().sendEvent(dialogname,
							skdu.getAppName(), values);
				}
			});
			popupmenu.add(modvailMenu);

		}
	}

	/**
	 * Adds the per-resource information and availability items. For LABOR this is a craft-skill
	 * display, a person availability item and a crew assignment history item; for AMCREW a crew
	 * display and a crew availability item. Because && binds tighter than ||, the first condition
	 * reads as (non-null and LABOR) or AMCREW. All listeners read resourceForHighlight when
	 * clicked.
	 */
	protected void addCraftSkillMenuItem(JPopupMenu popupmenu, IlvResource resource) {
		IlvGanttChart gChart = this.resourceViewcontext.getGanttChart();
		
		MXResource resourceitem = (MXResource) resource;
		String resrefobj = (String) resourceitem
				.getProperty("_REFOBJECTNAME");
		if (resrefobj != null	&& ("LABOR").equals(resrefobj) || ("AMCREW")
				.equals(resrefobj)) {
			JMenuItem resourceMapMenu = null;
			if (("LABOR").equals(resrefobj)) {
				final String viewcraftskill = SKDUtility.getSKDUtility()
						.getMessage("resourceviewer_craftskillmap");
				resourceMapMenu = new JMenuItem(viewcraftskill);
				
				resourceMapMenu.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
					    MXResource resourceitem = (MXResource) resourceForHighlight;
					    HashMap	craftSkillMap = (HashMap)
					    	resourceitem.getProperty("_CRAFTSKILLMAP");									
						// With no craft-skill map, or an empty one, no dialog is shown.
						if (craftSkillMap == null || craftSkillMap.size() == 0) return;
						
						SKDUtility skdu = SKDUtility.getSKDUtility();
						String viewcraftskill = skdu.getMessage("resourceviewer_craftskillmap");
						String craftSkillMapString = "";
						// Each craft maps to strings of the form skill, vendor, contract joined by
						// the separator token; missing trailing parts stay empty. Example: "S1§V1"
						// under craft CR gives the line "CR  S1  V1  " in a left-to-right GUI.
						for (Iterator<String> craftNameIterator = craftSkillMap.keySet().iterator(); craftNameIterator.hasNext();) {
							String skilllevel = "";
							String vendor = "";
							String contract = "";
						 	String craftname = craftNameIterator.next();
						 	List<String> skilllevellist = (List<String>) craftSkillMap.get(craftname);
						 	int craftskilltotal = skilllevellist.size();
						 	for (int i = 0; i < craftskilltotal; i++) {
						 		String skilllevelstr = skilllevellist.get(i);
						 		skilllevel = "";
						 		vendor = "";
						 		contract = "";
						 		StringTokenizer stk = new StringTokenizer(skilllevelstr, SEPARATOR_TOKEN);
						 		if (stk.hasMoreElements()) {
						 			skilllevel = stk.nextToken();
						 		}
						 		if (stk.hasMoreElements()) {
						 			vendor = stk.nextToken();
						 		}
						 		if (stk.hasMoreElements()) {
						 			contract = stk.nextToken();
						 		}
						 		if (skdu.isBIDIEnabled()) {
						 			String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection();
						 			if (instDir != null) {
						 				   viewcraftskill = skdu.enforceBidiDirection(viewcraftskill, instDir);
						 				   craftSkillMapString = skdu.enforceBidiDirection(craftSkillMapString, instDir);
						 				   craftname = skdu.enforceBidiDirection(craftname, instDir);
						 				   skilllevelstr = skdu.enforceBidiDirection(skilllevelstr, instDir);
						 				   vendor = skdu.enforceBidiDirection(vendor, instDir);
						 				   contract = skdu.enforceBidiDirection(contract, instDir);
						 			}
						 		}
						 		// In a mirrored GUI the four fields are written in reverse order.
						 		if (skdu.isGUIMirrored()) {
						 		craftSkillMapString = craftSkillMapString + "\n" + contract + "  " + vendor + "  " + skilllevel + "  " + craftname; 
						 		}
						 		else {
						 			craftSkillMapString = craftSkillMapString + "\n" + craftname + "  " + skilllevel + "  " + vendor + "  " + contract; 
						 		}
						 	}
						}
						JOptionPane.showMessageDialog(chart, craftSkillMapString, viewcraftskill, JOptionPane.PLAIN_MESSAGE);
						return;
					}
				});
			}
			else {
				final String viewcrewskill = SKDUtility.getSKDUtility()
						.getMessage("resourceviewer_crewmap");
				resourceMapMenu = new JMenuItem(viewcrewskill);
				resourceMapMenu.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// The crew type comes from the CRAFT property of the resource's parent in
						// the main chart's model, and the work group from the resource's
						// _CREWWORKGROUP.
						IlvResource temp = resourceViewcontext.getGanttChart()
								.getGanttModel().getParentResource(
										resourceForHighlight);
						MXResource parentResourceitem = (MXResource) temp;
						MXResource resourceitem = (MXResource) resourceForHighlight;
						String viewcrew = skdu.getMessage("resourceviewer_crewmap");
						String crewString = "";
						String crewType = (String) parentResourceitem
								.getProperty("CRAFT");
						
					    String crewGW = (String) resourceitem
					    	.getProperty("_CREWWORKGROUP");
					    	if (skdu.isBIDIEnabled()) {
					    	   String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection();
						 	   if (instDir != null) {
						 		   crewType = skdu.enforceBidiDirection(crewType, instDir);
						 		   crewGW = skdu.enforceBidiDirection(crewGW, instDir);
						 		   crewString = skdu.enforceBidiDirection(crewString, instDir);
						 	   }
					    	}
						if (skdu.isGUIMirrored()) {
						crewString = crewGW + "  " + crewType;
						}
						else {
							crewString = crewType + "  " + crewGW;
						}
						JOptionPane.showMessageDialog(chart, crewString, viewcrew,
								JOptionPane.PLAIN_MESSAGE);
					}
				});
			}
			popupmenu.add(resourceMapMenu);
		}
		if (resrefobj != null && ("LABOR").equals(resrefobj)) {
			final String modvail = SKDUtility.getSKDUtility().getMessage(
					"resourceviewer_modvail");
			JMenuItem modvailMenu = new JMenuItem(modvail);
			// Each item's name is the event sent; the event carries the resource's _OBJECTID as
			// uniqueid.
			modvailMenu.setName("persavail");
			modvailMenu.setActionCommand("person");
			if (skdu.isGUIMirrored()) {
			    	modvailMenu.setHorizontalAlignment(SwingConstants.RIGHT);
			    	modvailMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}			
			modvailMenu.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					MXResource resourceitem = (MXResource) resourceForHighlight;
					JMenuItem menuit = (JMenuItem) e.getSource();
					String dialogname = menuit.getName();
					Hashtable<String, String> values = new Hashtable<String, String>();
					Long objectid = ((Long) resourceitem.getProperty("_OBJECTID")).longValue();
					values.put("uniqueid", objectid + "");
					SKDUtility.getSKDUtility().sendEvent(dialogname,
							skdu.getAppName(), values);
				}
			});
			popupmenu.add(modvailMenu);
			final String crewassign = SKDUtility.getSKDUtility().getMessage(
					"resourceviewer_crewassignment");
			JMenuItem crewassignMenu = new JMenuItem(crewassign);
			crewassignMenu.setName("crewhist");
			crewassignMenu.setActionCommand("labor");
			if (skdu.isGUIMirrored()) {
			    	crewassignMenu.setHorizontalAlignment(SwingConstants.RIGHT);
			    	crewassignMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}			
			crewassignMenu.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					MXResource resourceitem = (MXResource) resourceForHighlight;
					JMenuItem menuit = (JMenuItem) e.getSource();
					String dialogname = menuit.getName();
					Hashtable<String, String> values = new Hashtable<String, String>();
					Long objectid = ((Long) resourceitem.getProperty("_OBJECTID")).longValue();
					values.put("uniqueid", objectid + "");
					SKDUtility.getSKDUtility().sendEvent(dialogname,
							skdu.getAppName(), values);
				}
			});
			popupmenu.add(crewassignMenu);

		} else if (resrefobj != null && ("AMCREW").equals(resrefobj)) {
			final String modvail = SKDUtility.getSKDUtility().getMessage(
					"resourceviewer_amcrewmodvail");
			JMenuItem modvailMenu = new JMenuItem(modvail);
			modvailMenu.setName("crewavail");
			modvailMenu.setActionCommand("crew");		
			if (skdu.isGUIMirrored()) {
				modvailMenu.setHorizontalAlignment(SwingConstants.RIGHT);
				modvailMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			modvailMenu.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					MXResource resourceitem = (MXResource) resourceForHighlight;
					JMenuItem menuit = (JMenuItem) e.getSource();
					String dialogname = menuit.getName();
					Hashtable<String, String> values = new Hashtable<String, String>();
					Long objectid = ((Long) resourceitem.getProperty("_OBJECTID")).longValue();
					values.put("uniqueid", objectid + "");
					SKDUtility.getSKDUtility().sendEvent(dialogname,
							skdu.getAppName(), values);
				}
			});
			popupmenu.add(modvailMenu);

		}
	}



	/**
	 * Adds the new-assignment item when the main chart has selected activities whose
	 * _REFOBJECTNAME is set and is not ASSIGNMENT. They are stored in selectedActivities, and the
	 * highlight resource is switched to this resource as in addHighlightMenuItem.
	 */
	protected void addAssignMenuItem(JPopupMenu popupmenu, IlvResource resource) {
		IlvGanttChart gChart = this.resourceViewcontext.getGanttChart();
		IlvActivity allselectedactivitys[] = gChart.getSelectedActivities();	
		
		
		int len = gChart.getSelectedActivities().length;
		
		if( len <= 0 ) return;
		
		selectedActivities = new ArrayList<IlvActivity>();
		
		for(int i = 0; i < len ; i++) {
				String refobjectname = (String) ((MXActivity) allselectedactivitys[i])
				.getProperty("_REFOBJECTNAME");
				
				if (refobjectname != null && !refobjectname.equalsIgnoreCase("ASSIGNMENT")) {
					this.selectedActivities.add(allselectedactivitys[i]);
				}
		}
		if (this.selectedActivities.size() == 0) return;
	
		if(!selectedActivities.iterator().hasNext()) return;
				
		if( this.resourceForHighlight == null )
			this.resourceForHighlight = resource;
		
		if( resource != this.resourceForHighlight ) {
			clearHighlightedActivities();
			resourceForHighlight = resource;
		}
		JMenuItem menu1  = new JMenuItem(skdu.getMessage("newassignment"));
		menu1.setName("newassignment");
		
		if (skdu.isGUIMirrored()) {
		 	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
		    menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
		
		menu1.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				newAssignments();
			}
		});
		popupmenu.add(menu1);

	}
	
	/**
	 * Creates an assignment to resourceForHighlight for each stored activity, skipping ROOT, dummy
	 * and assignment activities. The assignment goes under the activity's first child when that
	 * child is flagged _ASSIGNMENTDUMMY; otherwise a new dummy group is created as first child.
	 * The whole batch runs with the model adjusting, and reattachmodel and the end of adjusting
	 * run in finally.
	 */
	private void newAssignments() {
		if( this.selectedActivities == null ) 
			return ;
		SKDUtility skdu = SKDUtility.getSKDUtility();
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		model.setAdjusting( true );

		try {
			Iterator activities = this.selectedActivities.iterator();
			while( activities.hasNext() ) {
				IlvActivity activity = (IlvActivity)activities.next();
				String id = activity.getID();
				Boolean dummy = (Boolean)((MXActivity)activity).getProperty("_DUMMY");
				if( !id.equalsIgnoreCase("ROOT") && (dummy == null || !dummy.booleanValue()) ) {
					
					String refobjectname = (String) ((MXActivity) activity)
												.getProperty("_REFOBJECTNAME");
					if (refobjectname.equalsIgnoreCase("ASSIGNMENT")) {
						continue;
					}					

					// check if the no assignment activity has a dummy assignment group 
					//
					boolean adddummyassignment = false;
					
					// The dummy group, when present, is found at child index 0, because
					// createDummyAssignment inserts it at that index.
					MXActivity parentActivity = (MXActivity)model.getChildActivity(activity, 0);
					if( parentActivity == null ) {
						adddummyassignment = true;
					} else {
						Boolean dummyB = (Boolean)parentActivity.getProperty("_ASSIGNMENTDUMMY");
						if( dummyB == null || !dummyB.booleanValue() ) {
							adddummyassignment = true;
						}
					}
					if( adddummyassignment ) {
						parentActivity = createDummyAssignment((MXActivity)activity);
					}
						
					if( parentActivity == null ) {	
						// Activities added so far are not cleaned up.
						return;
					}
					// Each new assignment spans the same time interval as its source activity.
					IlvTimeInterval timeInterval = activity.getTimeInterval();
					long start =  timeInterval.getStart().getTime();
					long end =  timeInterval.getEnd().getTime();
					
					createNewAssignment( model, activity, parentActivity, start, end );					
				}
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			reattachmodel();
			model.setAdjusting(false);
		}	
	}
	

	/**
	 * Builds an assignment activity and its reservation on resourceForHighlight, then adds both to
	 * the model. The source activity's _ASSIGNMENTACTIVITYSEQ is advanced (null or 0 becomes 1) to
	 * form a unique id. Example: activity WO1 at sequence 2 becomes 3, giving id
	 * "ASSIGNMENT_WO1_3" and name "<name>_3". The parent ids come from the parent of
	 * parentActivity, the work order above the dummy group.
	 */
	public MXActivity createNewAssignment( SortGanttModel model, 
			IlvActivity activity, 
			IlvActivity parentActivity,
			long start,
			long end ) {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		MXActivity newActivity = new  MXActivity.Factory().createActivity( new IlvTimeInterval( new Date( start ), new Date( end ) ) );
		Integer actseq = (Integer) (((MXActivity) activity).getProperty("_ASSIGNMENTACTIVITYSEQ"));
		if( actseq == null || actseq == 0 ) {
			actseq = 1;
		} else {
			actseq++;
		}
		((MXActivity) activity).setProperty("_ASSIGNMENTACTIVITYSEQ",
				actseq);
		String newspitnum = actseq.toString();
		newActivity.setID("ASSIGNMENT_" + activity.getID()
				+ "_" + newspitnum);
		newActivity.setName( activity.getName() + "_" + newspitnum);
		newActivity.setProperty("_OBJECTNAME","ASSIGNMENT");
		newActivity.setProperty("_REFOBJECTNAME","ASSIGNMENT");
		
		newActivity.setProperty("_PARENTID",
				((MXActivity) activity)
						.getProperty("_PARENTID"));
		
		newActivity.setProperty("_OBJECTID",
				Long.valueOf(((MXActivity) activity).getObjectId()));
		
		newActivity.setProperty("_INITIALIZED",
				Boolean.TRUE);
		newActivity.setProperty("_ORIGINALSTARTTIME",
				new Date( start ));
		newActivity.setProperty("_ORIGINALENDTIME",
				new Date( end));
		
		newActivity.setProperty("_READONLY", Boolean.valueOf(false));
		newActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
		newActivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
		
		// Mark the activity as a newly added assignment
		newActivity.setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTADDED");
		IlvActivity parentWOActivity = model.getParentActivity( parentActivity );
		newActivity.setProperty("_PARENTID",
				parentWOActivity.getID());
		newActivity.setProperty("_PARENTOBJID",
				(Long)((MXActivity) parentWOActivity).getProperty("_OBJECTID"));

		// The duration is converted through the utility into MXDURATION; if conversion fails 0 is
		// stored.
		IlvDuration secondactivityDuration = newActivity
		.getTimeInterval().getDuration();
		double sdurationInDouble = 0;
		try {
			sdurationInDouble = skdu
					.IlvDurationToDouble(secondactivityDuration);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		MXResource res = (MXResource) resourceForHighlight;
		newActivity.setProperty("MXDURATION", new Double(sdurationInDouble));
		String prevObject = (String) ((MXActivity) activity).getProperty("_REFOBJECTNAME");
		IlvReservation res1 = new MXReservation.Factory().createReservation(
				res, newActivity);
		((MXReservation) res1).setProperty("_OBJECTNAME","ASSIGNMENT");
		((MXReservation) res1).setProperty("_REFOBJECTNAME","ASSIGNMENT");
		
		// Make sure _INITIALIZED = true;
		((MXReservation) res1).setProperty("_INITIALIZED", Boolean.valueOf(true) );

		newActivity.setProperty("_ASSIGNMENTRESID", res
				.getID());
		newActivity.setProperty("_ASSIGNMENTRESREFOBJ",
				(String) res
						.getProperty("_REFOBJECTNAME"));
		// Status WAITASGN for a CRAFT resource, ASSIGNED for any other resource type.
		if (((String) newActivity.getProperty("_ASSIGNMENTRESREFOBJ")).equals("CRAFT")) {
			newActivity.setProperty("_INTERNALSTATUS",
			"WAITASGN");
		} else {
			newActivity.setProperty("_INTERNALSTATUS",
			"ASSIGNED");
		}
		newActivity.setProperty("_DATAGROUPNAME","ASSIGNMENT");
		String resrefobj = (String) res
		.getProperty("_REFOBJECTNAME");
		Object assignrefobj = newActivity.getProperty("_ASSIGNMENTRESREFOBJ");
		if (assignrefobj != null && !assignrefobj.equals("CRAFT") 
				 && !resrefobj.equals("CRAFT")) {
			String resId = null;
			String craftId = null;
			if( "LABOR".equalsIgnoreCase( resrefobj ) ) {
				resId = (String)res.getProperty( "_PARENTID" );
			}
				
			// The craft id is the text between the first and second underscores of the labor's
			// _PARENTID. Example: "C_ELEC_01" gives "ELEC"; "C_ELEC" has no second underscore and
			// leaves craftId null, so no craft or skill is set.
			if( resId != null && resId.trim().length() > 0 ) {
				int firstIndex = resId.indexOf("_");
				if( firstIndex > 0 ) {
					String idStr = resId.substring(firstIndex+1);
					firstIndex = idStr.indexOf("_");
					if( firstIndex > 0 ) {
						craftId = idStr.substring(0,firstIndex);
					}
				}
			}
			
			// Set the assignment craft and skill from the labor's parent id.
			if( craftId != null && craftId.trim().length() > 0 ) {
				newActivity.setProperty("_ASSIGNMENTCRAFT", craftId );
				newActivity.setProperty("_ASSIGNMENTSKILL", res.getProperty("_LABORDEFAULTSKILL") );
			}
		}
		// The activity is added before the reservation that refers to it.
		model.addActivity( newActivity, parentActivity );
		model.addReservation(res1);
		SKDActivityAttrFilter f = (SKDActivityAttrFilter) model
		.getActivityFilter();
		return newActivity;
	}	
	
	/**
	 * Adds the reassign item when the main chart has selected activities whose _REFOBJECTNAME is
	 * ASSIGNMENT. They are stored in selectedAssignActivities, and the highlight resource is
	 * switched to this resource as in addAssignMenuItem.
	 */
	protected void addReAssignMenuItem(JPopupMenu popupmenu, IlvResource resource) {
		IlvGanttChart gChart = this.resourceViewcontext.getGanttChart();
		IlvActivity allselectedactivitys[] = gChart.getSelectedActivities();	
		
		
		int len = gChart.getSelectedActivities().length;
		
		if( len <= 0 ) return;
		
		selectedAssignActivities = new ArrayList<IlvActivity>();
		
		for(int i = 0; i < len ; i++) {
				String refobjectname = (String) ((MXActivity) allselectedactivitys[i])
				.getProperty("_REFOBJECTNAME");
				
				if (refobjectname != null && refobjectname.equalsIgnoreCase("ASSIGNMENT")) {
					this.selectedAssignActivities.add(allselectedactivitys[i]);
				}
		}
		if (this.selectedAssignActivities.size() == 0) return;
	
		if(!selectedAssignActivities.iterator().hasNext()) return;
				
		if( this.resourceForHighlight == null )
			this.resourceForHighlight = resource;
		
		if( resource != this.resourceForHighlight ) {
			clearHighlightedActivities();
			resourceForHighlight = resource;
		}
		JMenuItem menu1  = new JMenuItem(skdu.getMessage("assignassignment"));
		menu1.setName("assignassignment");
		
		if (skdu.isGUIMirrored()) {
		 	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
		    menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
		
		menu1.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				assignAssignment();
			}
		});
		popupmenu.add(menu1);

	}
	
	/**
	 * Moves each stored assignment to resourceForHighlight through ReAssignAssignment, skipping
	 * ROOT, dummy and non-assignment activities, with the model adjusting until the finally block.
	 */
	private void assignAssignment() {
		if( this.selectedAssignActivities == null ) 
			return ;
		SKDUtility skdu = SKDUtility.getSKDUtility();
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		model.setAdjusting( true );

		try {
			Iterator activities = this.selectedAssignActivities.iterator();
			while( activities.hasNext() ) {
				IlvActivity activity = (IlvActivity)activities.next();
				String id = activity.getID();
				Boolean dummy = (Boolean)((MXActivity)activity).getProperty("_DUMMY");
				if( !id.equalsIgnoreCase("ROOT") && (dummy == null || !dummy.booleanValue()) ) {
					
					String refobjectname = (String) ((MXActivity) activity)
												.getProperty("_REFOBJECTNAME");
					if (!refobjectname.equalsIgnoreCase("ASSIGNMENT")) {
						continue;
					}		
					this.ReAssignAssignment( model, activity );
				}
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			model.setAdjusting(false);
		}
	}
	
	/**
	 * Points the assignment at resourceForHighlight. It records the new resource id and type, sets
	 * the status and, for labor resources, the craft parsed from _PARENTID along with skill,
	 * vendor and contract. Then it removes the activity's first reservation, if there is one, and
	 * adds a reservation on the new resource.
	 */
	public void ReAssignAssignment(SortGanttModel model, 
			IlvActivity activity) {
		MXResource res = (MXResource) resourceForHighlight;
		MXResource mxResource=null;
		IlvReservation ilvReservation=null;
		Iterator<IlvReservation> reservationIterator = model
				.reservationIterator(activity);
		if (reservationIterator.hasNext()) {
			ilvReservation = reservationIterator.next();
			mxResource = (MXResource) ilvReservation.getResource();
			String property = (String) mxResource
					.getProperty("_REFOBJECTNAME");
		}
		
		MXActivity assignmentact = (MXActivity)activity;
		
		String prevObject = (String) ((MXActivity) activity).getProperty("_REFOBJECTNAME");
		assignmentact.setProperty("_ASSIGNMENTRESID", res
				.getID());
		assignmentact.setProperty("_ASSIGNMENTRESREFOBJ",
				(String) res
						.getProperty("_REFOBJECTNAME"));
		if (((String) assignmentact.getProperty("_ASSIGNMENTRESREFOBJ")).equals("CRAFT")) {
			assignmentact.setProperty("_INTERNALSTATUS",
			"WAITASGN");
		} else {
			assignmentact.setProperty("_INTERNALSTATUS",
			"ASSIGNED");
		}
		String resrefobj = (String) res
		.getProperty("_REFOBJECTNAME");
		Object assignrefobj = assignmentact.getProperty("_ASSIGNMENTRESREFOBJ");
		// The craft parse uses the same rule as createNewAssignment: the text between the first
		// and second underscores of the labor's _PARENTID.
		if (assignrefobj != null && !assignrefobj.equals("CRAFT") 
				 && !resrefobj.equals("CRAFT")) {
			String resId = null;
			String craftId = null;
			if( "LABOR".equalsIgnoreCase( resrefobj ) ) {
				resId = (String)res.getProperty( "_PARENTID" );
			}
				
			if( resId != null && resId.trim().length() > 0 ) {
				int firstIndex = resId.indexOf("_");
				if( firstIndex > 0 ) {
					String idStr = resId.substring(firstIndex+1);
					firstIndex = idStr.indexOf("_");
					if( firstIndex > 0 ) {
						craftId = idStr.substring(0,firstIndex);
					}
				}
			}
			
			// Set the reassignment craft, skill, vendor and contract from the labor resource.
			if( craftId != null && craftId.trim().length() > 0 ) {
				assignmentact.setProperty("_REASSIGNMENTCRAFT", craftId );
				assignmentact.setProperty("_REASSIGNMENTSKILL", res.getProperty("_LABORDEFAULTSKILL") );
				assignmentact.setProperty("_REASSIGNMENTVENDOR", res.getProperty("_DEFAULTVENDOR") );
				assignmentact.setProperty("_REASSIGNMENTCONTRACTNUM", res.getProperty("_DEFAULTCONTRACTNUM") );
			}
		}
		IlvReservation resv1 = new MXReservation.Factory().createReservation(
				res, assignmentact);
		if(ilvReservation != null) {
			model.removeReservation(ilvReservation);
		}
		model.addReservation(resv1);
	}
	
	/**
	 * Rebuilds the current view after assignments were added. The view's components are detached,
	 * hidden activities are hidden again on the shared activity filter, the filter is re-evaluated
	 * and the sort model's cache reinitialized, the view's activity filter is reset with an empty
	 * expression, and the components are attached again. Exceptions are printed.
	 */
	public void reattachmodel() {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		GanttAndResourceUsageView view = skdu.getApplet().getViewer().getCurrentView();
		try {
			view.detachGanttModelFromViewComponents();
			// Reset the filters
			SortGanttModel m = skdu.getApplet().getSortAndFilterGanttModel();
			SKDActivityAttrFilter f = (SKDActivityAttrFilter)m.getActivityFilter();
			f.showHiddenActivities( false );
			f.reEvaluate();
			m.reInitCache();
			view.applyActivityFilter("");
			
			// Reattach the model
			view.attachGanttModelToViewComponents();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Creates the dummy assignment group for a WORKORDER activity and inserts it as child 0. Its
	 * id and name are the title of the ASSIGNMENT data group (matched case-insensitively), and it
	 * is flagged _DUMMY and _ASSIGNMENTDUMMY so newAssignments reuses it next time. Other object
	 * types return null.
	 */
	private MXActivity createDummyAssignment( MXActivity activity ) {
		
		SKDUtility skdu = SKDUtility.getSKDUtility();
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		
		String objectName = (String)activity.getProperty("_OBJECTNAME");
		if( objectName != null && objectName.equalsIgnoreCase("WORKORDER") ) {
				
				IlvTimeInterval timeInterval = activity.getTimeInterval();
				long start =  timeInterval.getStart().getTime();
				long end =  timeInterval.getEnd().getTime();
			
				MXActivity groupDummyActivity = 
						 new MXActivity.Factory().createActivity( new IlvTimeInterval( new Date( start ), new Date( end ) ) );

				// Label the dummy node with the ASSIGNMENT data group title.
				ISKDUIInfo skdUIInfo = SKDUtility.getSKDUtility().getApplet().getSKDUIInfo();
				Set<SKDDataGroupInfoSet> groupInfoSet = skdUIInfo.getSKDDataGroupInfoSet();
				Iterator groupNameIterator = groupInfoSet.iterator();
				SKDDataGroupInfoSet assmtgroupInfo = null;
				String grpTitle ="";
				String grpName = "";
				while(groupNameIterator.hasNext()){
					SKDDataGroupInfoSet groupInfo = (SKDDataGroupInfoSet)groupNameIterator.next();
					if (groupInfo != null && groupInfo.getGroupName().equalsIgnoreCase("ASSIGNMENT")) {
					    assmtgroupInfo = groupInfo;
					    break;
					}
				}
				if (assmtgroupInfo != null) {
											
					grpTitle = assmtgroupInfo.getTitle();
					grpName = assmtgroupInfo.getGroupName();
				}
				groupDummyActivity.setID(grpTitle);
				groupDummyActivity.setName(grpTitle);
				groupDummyActivity.setProperty("_DUMMY",Boolean.TRUE);
				groupDummyActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				groupDummyActivity.setProperty("_DATAGROUPNAME",grpName);
				groupDummyActivity.setProperty("_ASSIGNMENTDUMMY",Boolean.TRUE);
				
				model.addActivity( groupDummyActivity, activity, 0 );
				SKDActivityAttrFilter f = (SKDActivityAttrFilter)model.getActivityFilter();
				return groupDummyActivity;
		}
		return null;
	}

	/**
	 * Adds an item that switches to the other layout. The exact class test means any other layout
	 * class, subclasses included, is offered the tile layout. Each switch stores the choice under
	 * STATE_TILELAYOUT_TYPE and applies the config changes, so attachModel restores it.
	 */
	public void addLayoutMenu(JPopupMenu popupmenu) {
		IlvActivityLayout layout = chart.getActivityLayout();
		if( layout.getClass() == SKDResourceScheduleActivityLayout.class ) {
			JMenuItem simpleItem = new JMenuItem( skdu.getMessage("simplelayout") );
			if (skdu.isGUIMirrored() ) {
				simpleItem.setHorizontalAlignment(SwingConstants.RIGHT);
				simpleItem.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT );
		    }
			popupmenu.add(simpleItem);
			simpleItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					chart.setActivityLayout( new SKDResourceScheduleSimpleActivityLayout() );
					chart.setRowHeight( chart.getRowHeight() );
					GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
					configManager.getGanttConfigChanges().setPropertyValue( STATE_TILELAYOUT_TYPE, false );
					configManager.applyChanges();
				}
			});
		} else {
			JMenuItem tileItem = new JMenuItem( skdu.getMessage("tilelayout") );
			if (skdu.isGUIMirrored()) {
			    tileItem.setHorizontalAlignment(SwingConstants.RIGHT);
			    tileItem.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			popupmenu.add(tileItem);

			tileItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					chart.setActivityLayout( new SKDResourceScheduleActivityLayout(chart) );
					GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
					configManager.getGanttConfigChanges().setPropertyValue( STATE_TILELAYOUT_TYPE, true );
					configManager.applyChanges();
				}
			});
		}
	}


	private IlvTimeScale setUserLocaleForTimeScale(IlvTimeScale timescale) {
		return UIUtility.setUserLocaleForTimeScale(timescale);
	}
	
	// IlvPrintable interface
	
	@Override
	public void print() {
		// Prepares the shared controller for this chart and prints; a PrinterException is logged
		// at WARNING level.
		initPrintingController( chart );
		try {
			resourceChartPrintController.print(true);
		}
		catch (PrinterException e) {
			Logger.getLogger("ilog.views.util.print").log(Level.WARNING, "IlvPrintingController.print", e);
		}
	}
	
	@Override
	public void printSetup() {
		initPrintingController(chart);
		resourceChartPrintController.setupDialog(JOptionPane.getFrameForComponent(chart), true, true);
	}

	@Override
	public void printPreview() {
		initPrintingController(chart);
		resourceChartPrintController.printPreview(JOptionPane.getFrameForComponent(chart));
	}

	/**
	 * On the first call, creates the shared controller for the given chart with preview mode 2, in
	 * mirrored orientation or the chart's own orientation. Later calls build a new printable
	 * document for the given chart that keeps the previous document's column count, repeated
	 * table, divider position, pages per band and page format. In a mirrored GUI every call also
	 * creates a setup dialog and a preview window and flips them right to left.
	 */
	public static void initPrintingController( IlvScheduleChart chart ) {
		if( resourceChartPrintController == null ) {
			resourceChartPrintController = new SKDGanttPrintingController(chart);

			// preview mode 2
			resourceChartPrintController.setPreviewMode(2);
			
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
			    // In mirrored mode the combo box UI class is replaced through UIManager, which
			    // affects every combo box created afterwards.
			    UIManager.put("ComboBoxUI", "com.ibm.tivoli.maximo.skd.applet.action.ComboBoxUI");
			    resourceChartPrintController.setComponentOrientation(
					ComponentOrientation.RIGHT_TO_LEFT);		    
			} else {
				resourceChartPrintController.setComponentOrientation(chart.getComponentOrientation());
			}		
			
		} else {
			IlvGanttPrintableDocument doc = (IlvGanttPrintableDocument)resourceChartPrintController.getDocument();
			resourceChartPrintController.setDocument(new IlvGanttPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"),
					chart, 
					doc.getTableColumnCount(), 
					doc.getRepeatTable(),
					doc.getDividerPosition(),
					doc.getPagesPerBand(),
					doc.getPageFormat() ));
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController.setComponentOrientation(
						ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				resourceChartPrintController.setComponentOrientation(chart.getComponentOrientation());
			}	
		}
		if (SKDUtility.getSKDUtility().isGUIMirrored() ) {
			IlvDocumentSetupDialog setup = resourceChartPrintController.createSetupDialog(JOptionPane.getFrameForComponent(chart), true, true);
			IlvSwingUtil.updateComponentTreeOrientation(setup, ComponentOrientation.RIGHT_TO_LEFT);
			Window preview = resourceChartPrintController.createPrintPreviewWindow(JOptionPane.getFrameForComponent(chart));
			IlvSwingUtil.updateComponentTreeOrientation(preview, ComponentOrientation.RIGHT_TO_LEFT);

		}
	}	
	/**
	 * Restores row selection from the config's selected resources. Each entry is a row index or a
	 * range such as "2-5", which selects rows 2 to 5. When nothing is stored, row 0 is selected.
	 */
	protected void applySelectedResources() {
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		List<String> selectedResources = ganttConfigInfo.getSelectedResources();
		if (selectedResources == null || selectedResources.size() == 0) {
		  // No stored selection: select the first row.
	         chart.getTable().getSelectionModel().setSelectionInterval(0,0);
		} else {
        Iterator<String> selectedResIterator = selectedResources.iterator();
        while (selectedResIterator.hasNext()) {
            String selectedRes = selectedResIterator.next();		
			// With "-" as delimiter a single index gives one token and a range gives two; the end
			// of a single index is the same as its start.
			StringTokenizer tokenizer = new StringTokenizer(selectedRes, "-");
			List<String> indexes = new ArrayList<String>(2);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				indexes.add(token);
			}
			int startIndex = -1;
			int endIndex = -1;
			if (indexes.size() > 1) {
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = Integer.valueOf(indexes.get(1));
			}
			else if (indexes.size() > 0) {
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = startIndex;
			}

			for (int i = startIndex; i <= endIndex; i++) {
					try {
						chart.getTable().addRowSelectionInterval(startIndex, endIndex);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	
	@Override
	public void activate() {
		super.activate();
		
		this.activityFilter.showHiddenActivities(true);
		
		this.resourceFilterHelper.setFilter(resourceFilter);
		this.resourceFilterHelper.setActivityFilter(activityFilter);
		this.resourceFilterHelper.activate();
		if( this.needToApplyFilter ) {	
			
			this.activityFilter.filterActivitiesBasedOnCrafts(false);
			this.activityFilter.filterReqBasedOnActivities(false);
			this.activityFilter.showHiddenActivities(false);
			this.activityFilter.reEvaluate();
			
			if( this.qbeActivityFilterToApply != null ) {
				this.applyActivityQbeFilterX( this.qbeActivityFilterToApply );
				this.qbeActivityFilterToApply = null;
			} else if( this.regExToApply != null ) {
				this.applyActivityFilterX( this.regExToApply );
				this.regExToApply = null;
			}
			this.needToApplyFilter = false;
		}
		
		chart.expandAllRows();
		expandRows = true;
		updateSelectedReservations();
	}
	

	@Override
	public void deactivate() {
		super.deactivate();
		
		if( this.activityFilter.getRegex() != null && this.activityFilter.getRegex().trim().length() > 0 ) {
			this.needToApplyFilter = true;
			this.regExToApply = this.activityFilter.getRegex();
		}
		
		if( this.activityFilter.getQbe() != null && this.activityFilter.getQbe().length > 0 ) {
			this.needToApplyFilter = true;
			this.qbeActivityFilterToApply = new HashMap<String,String>();
		}
		
		this.resourceFilterHelper.deactivate();
	}


	@Override
	public void applyActivityQbeFilter(Map<String, String> qbeActivityFilter) {
		this.needToApplyFilter = true;
		this.qbeActivityFilterToApply = qbeActivityFilter;
		this.regExToApply = null;
		
		if( !this.isActive() ) 
			return;
		
		applyActivityQbeFilterX( qbeActivityFilter );
	}
	
	/**
	 * A null map resets filtering: the activity regex becomes ".*" and the craft-based activity
	 * and resource filters are switched off and cleared. Any non-null map makes the view collect,
	 * from each reservation in its filter model, the owning craft id (a labor resource's
	 * _PARENTID, or the resource's own id) and limit the resource filter to those crafts. The
	 * resource filter is refreshed in both cases.
	 */
	public void applyActivityQbeFilterX(Map<String, String> qbeActivityFilter) {
		
		if( qbeActivityFilter == null ) {
			this.activityFilter.setRegex(".*");
			this.activityFilter.filterActivitiesBasedOnCrafts(false);
			this.activityFilter.setActivitiesNeeded(null);
			this.resourceFilter.filterCraftsBasedOnActivities(false);
			this.resourceFilter.setCraftsNeeded(null);
		} else {
			// getting list of crafts for activities.
			HashSet<String> neededCrafts = new HashSet<String>();
			Iterator<IlvActivity> actIterator = ganttModel.activityPreorderIterator();
			while (actIterator.hasNext()) {
				IlvActivity ilvActivity = actIterator.next();
				Iterator<IlvReservation> reservationIterator = ganttModel
						.reservationIterator(ilvActivity);
				while (reservationIterator.hasNext()) {
					IlvReservation ilvReservation = reservationIterator.next();
					MXResource mxResource = (MXResource) ilvReservation
							.getResource();
					String refObjectName = (String) mxResource
							.getProperty("_REFOBJECTNAME");
					if (refObjectName != null) {
						if (refObjectName.equals( "LABOR" ) ) {
							neededCrafts.add( (String) mxResource.getProperty("_PARENTID")  );
						} else {
							neededCrafts.add(mxResource.getID());
						}
					}
				}
			}
			this.resourceFilter.setCraftsNeeded(neededCrafts);
			this.resourceFilter.filterCraftsBasedOnActivities(true);			
		}
		this.resourceFilter.refresh();
	}
	
	@Override
	public void applyActivityFilter(String regEx) {
		this.needToApplyFilter = true;
		this.qbeActivityFilterToApply = null;
		this.regExToApply = regEx;
		
		if( !this.isActive() ) 
			return;
		applyActivityFilterX( regEx );
	}
	
	/**
	 * Sets the regex on the activity filter. A non-blank regex other than ".*" limits the resource
	 * filter to the crafts of all reservations in the filter model, using _PARENTID for LABOR and
	 * ASSET resources and the resource's own id otherwise. A blank regex or ".*" refreshes once
	 * with an empty craft set, then switches craft filtering off and clears it before the final
	 * refresh.
	 */
	public void applyActivityFilterX(String regEx) {
		
		this.activityFilter.setRegex( regEx );
		if (regEx.trim().length() > 0 && (! regEx.equalsIgnoreCase(".*") )) {
			HashSet<String> neededCrafts = new HashSet<String>();
			Iterator<IlvActivity> actIterator = ganttModel.activityPreorderIterator();
			while (actIterator.hasNext()) {
				IlvActivity ilvActivity = actIterator.next();
				Iterator<IlvReservation> reservationIterator = ganttModel
						.reservationIterator(ilvActivity);
				while (reservationIterator.hasNext()) {
					IlvReservation ilvReservation = reservationIterator.next();
					MXResource mxResource = (MXResource) ilvReservation
							.getResource();
					String refObjectName = (String) mxResource
							.getProperty("_REFOBJECTNAME");
					if (refObjectName != null) {
						if ( refObjectName.equals( "LABOR" ) || "ASSET".equals(refObjectName) ) {
							neededCrafts.add( (String) mxResource.getProperty("_PARENTID")  );
						} else {
							neededCrafts.add(mxResource.getID());
						}
					}
				}
			}
			this.resourceFilter.setCraftsNeeded(neededCrafts);
			this.resourceFilter.filterCraftsBasedOnActivities(true);			
		} else {
			this.resourceFilter.setCraftsNeeded( new HashSet<String>() );
			this.resourceFilter.filterCraftsBasedOnActivities(true);
			this.resourceFilter.refresh();
			this.resourceFilter.setCraftsNeeded(null);
			this.resourceFilter.filterCraftsBasedOnActivities(false);
		}
		resourceFilter.refresh();
	}
	
	@Override
	public void attachGanttModelToViewComponents() {
		AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
		
		setActivityFilter( (SKDActivityAttrFilter) model.getSortAndFilterGanttModel().getActivityFilter() );
		setResourceFilter( (SKDResourceAttrFilter) model.getSortAndFilterGanttModel().getResourceFilter()  );
		activityFilter.showHiddenActivities(true);
		

		
		ganttModel = new IlvBasicFilterGanttModel(model.getMXGanttModel(), activityFilter, resourceFilter );
		chart.setGanttModel( ganttModel );
		this.scheduleChartAttachedGanttModel = null;
		try {
			if( listOfSelectedResourceIndexes != null ) {
				Iterator<Integer> selectedIndexIterator = listOfSelectedResourceIndexes.iterator();
				while (selectedIndexIterator.hasNext()) {
					Integer selectedIndex = selectedIndexIterator.next();
					chart.getTable().addRowSelectionInterval(selectedIndex, selectedIndex);
				}
			}

		} catch (Exception e) {
		}
		this.resourceFilterHelper.setFilter(resourceFilter);
		this.resourceFilterHelper.setActivityFilter(activityFilter);
		this.resourceFilterHelper.filterResourcesBasedOnSelectedActivities();
		
		
		// Restore saved states
		//
		if( localState != null 
				&& localState.projectId.equals(skdu.getApplet().getProjectid()) ) {
			StateManager.getInstance().restoreState( chart, localState, this.getChartId() );
		}
	}


		
	/**
	 * Rebuilds the filter model from the helper's current filters instead of the applet model's,
	 * keeping the chart state and row selection across the rebuild.
	 */
	public void RefreshModelBasedonFilter() {
		// Disable Syncronization to ensure we don't get into a loop
		//
		
		this.syncEnabled = false;
		this.resourceFilterHelper.setSuspended(true);

		// Backup my own states
		//
		localState = new StateManager.AppState( skdu.getApplet().getProjectid() );
		StateManager.getInstance().saveState( chart, localState, this.getChartId() );
		
		// Clear Model
		//
		chart.setGanttModel(null);
		
		AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
		// The helper's filters pass through the setters, so one that is the applet's current
		// filter is cloned as in attachModel.
		setActivityFilter( (SKDActivityAttrFilter) this.resourceFilterHelper.getActivityFilter() );
		setResourceFilter( (SKDResourceAttrFilter) this.resourceFilterHelper.getFilter() );
		
		activityFilter.showHiddenActivities(true);
		ganttModel = new IlvBasicFilterGanttModel(model.getMXGanttModel(), activityFilter, resourceFilter );
		
		chart.setGanttModel( ganttModel );
		this.scheduleChartAttachedGanttModel = null;
		try {
			if( listOfSelectedResourceIndexes != null ) {
				Iterator<Integer> selectedIndexIterator = listOfSelectedResourceIndexes.iterator();
				while (selectedIndexIterator.hasNext()) {
					Integer selectedIndex = selectedIndexIterator.next();
					chart.getTable().addRowSelectionInterval(selectedIndex, selectedIndex);
				}
			}

		} catch (Exception e) {
		}

		// Now restore states
		//
		if( localState != null 
				&& localState.projectId.equals(skdu.getApplet().getProjectid()) ) {
			StateManager.getInstance().restoreState( chart, localState, this.getChartId() );
		}
		
		// Re-enabled both
		//
		this.resourceFilterHelper.setSuspended(false);
		this.syncEnabled = true;
	}

	
	@Override
	public void detachGanttModelFromViewComponents() {
		localState = new StateManager.AppState( skdu.getApplet().getProjectid() );
		StateManager.getInstance().saveState( chart, localState, this.getChartId() );
		
		listOfSelectedResourceIndexes = new ArrayList<Integer>();
		ListSelectionModel resSelectionModel = chart.getTable().getSelectionModel();
		int minSelectionIndex = resSelectionModel.getMinSelectionIndex();
		int maxSelectionIndex = resSelectionModel.getMaxSelectionIndex();			
		for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) {
			if (resSelectionModel.isSelectedIndex(i)) {
				listOfSelectedResourceIndexes.add(new Integer(i));
			}
		}
		this.scheduleChartAttachedGanttModel = chart.getGanttModel();
		chart.setGanttModel(null);
	}
	

	@Override
	public IlvScheduleChart getResourceChart() {
		return chart;
	}


	@Override
	public String getChartId() {
		return this.getClass().getName();
	}


	@Override
	public Object getDividerComponent() {
		return chart;
	}

}
