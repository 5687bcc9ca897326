/*
 * Builds a resource pane for the scheduling applet, with a resource table on one side of a split
 * pane and a load-and-availability chart on the other, both driven by a filtered wrapper of the
 * applet's Gantt model. attachModel builds that wrapper from the shared activity filter and this
 * view's resource filter, then restores the saved row selection. activate and deactivate add and
 * remove the load chart's listeners and the message-bus handlers, and activate also applies any
 * filter request that arrived while the view was inactive. The two detach/attach methods park the
 * charts' models and selected row indexes in fields, rebuild the load chart, and later put the
 * models back. Right-clicking the table opens menus for app links, activity highlighting and
 * Y-axis or legend toggles, and printing goes through one controller that is static and shared.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.SKDChartPrintingController;
import com.ibm.tivoli.maximo.skd.applet.event.ResourceTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceTopLevelFilter;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDScheduleInfoViewInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDResourceTableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.ChartUtility;
import com.ibm.tivoli.maximo.skd.applet.util.DelayedActionManager;
import com.ibm.tivoli.maximo.skd.applet.util.JTableUtils;
import com.ibm.tivoli.maximo.skd.applet.util.Log;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.widget.Tooltips;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import ilog.views.chart.print.IlvChartPrintableDocument;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.IlvJScrollPane;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.schedule.IlvScheduleDataChart;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The context must be set before initializeView, which reads it. initializeView must run before
 * attachModel, activate or deactivate, because those use chart, loadChart and
 * resourceFilterHelper, which only initializeView creates.
 */
public class LoadAndAvailabilityResourceView extends AbstractResourceView implements
        HasResourceChart, LazyResourceView.IsLazy {

	/**
	 * Identifier of the table column whose preferred width configureTable sets to 250.
	 */
	private static final String NAME_COLUMN = "Name"; //$NON-NLS-1$

	/** The attached schedule chart */
    protected IlvScheduleChart chart = null;
    
    /**
     * Returned by initializeView and getDividerComponent. When the load chart is rebuilt, the side
     * that holds it is replaced.
     */
    private JSplitPane resourceSplitPan = null;
    
    /**
     * detachGanttModelFromViewComponents replaces this with a new instance, so the interactor and
     * listener that configureLoadChart added to the old instance are not on the new one until
     * configureLoadChart runs again.
     */
    private SKDResourceLoadAndAvailabilityChart loadChart;
    
    private ResourceViewContext resourceViewcontext = null;
    
    /**
     * Model last passed to attachModel. highlightActivities reads reservations from its unfiltered
     * MX model.
     */
    private AppletGanttModel appletGanttModel = null;
    
    /**
     * Load chart model parked by detachGanttModelFromViewComponents and restored by
     * attachGanttModelToViewComponents. It is null the rest of the time.
     */
    private IlvGanttModel loadChartAttachedGanttModel = null;
    
    /**
     * Schedule chart model parked and restored the same way as the load chart model above.
     */
    private IlvGanttModel chartAttachedGanttModel = null;
    
    /**
     * Table rows that were selected at detach time, reselected by
     * attachGanttModelToViewComponents.
     */
    private ArrayList<Integer> listOfSelectedResourceIndexes = null;
    
    /**
     * Makes attachModel localize both time scales only once. The detach overload localizes the
     * rebuilt chart's scale by itself.
     */
    private boolean timescalelocalized = false;

    /**
     * Created lazily in applyRowSelection. It is disabled or detached whenever the selection is
     * changed in code.
     */
    private ResourceTableListSelectionListener resourceListSelectionListener = null;

    private SKDUtility skdu = SKDUtility.getSKDUtility();
    
    /**
     * Values for the app-link menu built most recently. constructPopupMenu overwrites them, and
     * each menu item reads them only when clicked, so any link item sends whatever values were
     * stored last.
     */
    private Hashtable<String, String> applinkvalues = new Hashtable<String, String>();
    
    /**
     * Resource whose activities the highlight item marks. When a different resource is set through
     * addHighlightMenuItem, the earlier highlight is cleared first.
     */
    private IlvResource resourceForHighlight = null;
    
    /**
     * Activities flagged as highlighted, kept so their flag can be reset later.
     */
    private ArrayList<MXActivity> highlightedActivities = null;
    
    /**
     * Static, so every instance shares one controller, created on the first call to
     * initPrintingController.
     */
    private static SKDChartPrintingController resourceChartPrintController; 
    
    /**
     * Filter model over the raw MX model, set on the schedule chart by attachModel. The two filter
     * methods walk it to collect the crafts that are still needed.
     */
    private IlvBasicFilterGanttModel sortGanttModel;

    /**
     * After attachModel this is the same object the applet's sort-and-filter model returns from
     * getActivityFilter, so regex and QBE changes made here act on that shared instance.
     */
    private SKDActivityAttrFilter activityFilter;

	private SKDResourceTopLevelFilter resourceFilter;
	
	/**
	 * Set by applyActivityFilter or applyActivityQbeFilter and cleared by activate once the
	 * pending request has been applied.
	 */
	boolean needToApplyFilter;
	/**
	 * Pending QBE request. The regex setter nulls this and the QBE setter nulls regExToApply, so
	 * only the latest kind of request is kept.
	 */
	Map<String, String> qbeActivityFilterToApply; 
	/**
	 * Pending regex request, applied by activate only when no QBE request is pending.
	 */
	String regExToApply;

	/**
	 * Created in initializeView. activate and deactivate call it without a null check.
	 */
	private ResourceFilterHelper resourceFilterHelper = null; 
	
	/**
     * Style resolver for the resource view
     */
    private ResourceViewStyleResolver rhViewStyleResolver = new ResourceViewStyleResolver();
    
    /**
     * Creates the default filters. attachModel later swaps activityFilter for the model's own
     * filter but keeps this resource filter for sortGanttModel.
     */
    public LoadAndAvailabilityResourceView() {
    	skdu = SKDUtility.getSKDUtility();
    	applinkvalues = new Hashtable<String, String>();
    	activityFilter = new SKDActivityAttrFilter();
    	resourceFilter = new SKDResourceTopLevelFilter();
    }
    
    /**
     * Resumes load chart updates. modelAdjustingHandler calls it when model adjusting ends, and
     * the null check covers calls made before initializeView.
     */
    protected void sync() {
    	if (loadChart != null) {
    		loadChart.sync();
    	}
    }
    
    /**
     * Pauses load chart updates while the model is adjusting. It is null-guarded for the same
     * reason as sync.
     */
    protected void unsync() {
    	if (loadChart != null) {
    		loadChart.unsync();
    	}
    }

    /**
     * Resets the parked models and indexes because a new model replaces them, then rebuilds the
     * schedule chart's model. The order matters: the filters must be in place before
     * sortGanttModel is built, and rows must be expanded before applyRowSelection selects rows by
     * index.
     */
    @Override
	public void attachModel(AppletGanttModel model) {
    	appletGanttModel = model;
    	loadChartAttachedGanttModel = null;
    	chartAttachedGanttModel = null;
    	listOfSelectedResourceIndexes = null;

        IlvScheduleChart chart = getScheduleChart();
    	if (skdu.isDebugMode()) { 
    		skdu.logDebugMessage("LoadAndAvailabilityResourceView: " +  //$NON-NLS-1$
    			"viewer attachModel got Chart...." + chart); //$NON-NLS-1$
    	}
        // Adopts the sort-and-filter model's activity filter and hands it to the filter helper, so
        // both use the same instance. The cast fails if that filter is another type.
        setActivityFilter(
        		(SKDActivityAttrFilter) model.getSortAndFilterGanttModel().getActivityFilter()
        );
        if (activityFilter != null) {
        	activityFilter.showHiddenActivities(true);
        }
        // Wraps the raw MX model rather than the sort-and-filter model, combining the shared
        // activity filter with this view's own resource filter.
        sortGanttModel = new IlvBasicFilterGanttModel(
        		model.getMXGanttModel(),
        		activityFilter, 
        		resourceFilter
        );
        chart.setGanttModel(sortGanttModel);
    	if (skdu.isDebugMode()) { 
    		skdu.logDebugMessage("LoadAndAvailabilityResourceView: " +  //$NON-NLS-1$
    			"viewer attachModel set Chart model"); //$NON-NLS-1$
    	}
    	chart.getGanttSheet().setActivityLayout(new IlvActivityTileLayout(chart));
    	if (skdu.isDebugMode()) { 
    		skdu.logDebugMessage("LoadAndAvailabilityResourceView: " +  //$NON-NLS-1$
    			"viewer attachModel set ActivityLayout on chart sheet"); //$NON-NLS-1$
    	}
    	// Expands every resource row, so the table row indexes used by the selection code count
    	// child rows as well.
    	chart.expandAllRows();
    	if (skdu.isDebugMode()) { 
    		skdu.logDebugMessage("LoadAndAvailabilityResourceView: " + //$NON-NLS-1$
    			"viewer attachModel chart expandAllRows called"); //$NON-NLS-1$
    	}
        loadChart.setAppletGanttModel(model);
        // The load chart's window is taken from the shared time scroll controller, not from the
        // schedule chart.
        applyVisibleTime(model.getMXGanttModel());
        JTableUtils.addCustomerColumnsForResource(chart);
        // The flag keeps repeated attachModel calls from localizing the scales again.
        if(!timescalelocalized){
			ChartUtility.setUserLocaleForTimeScale(chart.getTimeScale());
			ChartUtility.setUserLocaleForTimeScale(loadChart.getTimeScale());
		    timescalelocalized = true;
        }
        // Restores the selection saved in the Gantt configuration while the selection listener is
        // detached.
        applyRowSelection();
        // Cached count that modelAdjustingHandler compares with the live-update threshold. It is
        // recomputed only here.
        reservationCount = Activities.countReservations(chart);
    }

    /**
     * Before initializeView the helper is still null. It then receives the filter through its
     * constructor instead.
     */
    private void setActivityFilter(SKDActivityAttrFilter filter) {
    	activityFilter = filter;
    	if (resourceFilterHelper != null) {
    		resourceFilterHelper.setActivityFilter(filter);
    	}
    }

    /**
     * Builds the components and returns the split pane. resourceViewcontext must already be set,
     * since the time scroll controller and the main Gantt chart are read from it.
     */
    @Override
	public Component initializeView() {
        chart = new IlvScheduleChart();
        // Registers the schedule chart with the shared time scroll controller.
        resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);
        // The load chart is built around the schedule chart and the main Gantt chart and shares
        // this view's style resolver.
        loadChart = new SKDResourceLoadAndAvailabilityChart(chart,resourceViewcontext.getGanttChart(),
        		rhViewStyleResolver);
        configureTable(chart);
        
        // With zero animation steps, visible-interval changes apply in one step. The Gantt sheet
        // is hidden, so only the table part of the schedule chart shows, and the load chart stands
        // in the sheet's place.
        chart.setVisibleIntervalAnimationSteps(0);
        chart.setGanttSheetVisible(false);
        chart.getGanttSheet().setExpandableGanttConfigurationImpl(null);
        
        chart.getTable().setToolTipPolicy(new SKDResourceTableToolTipPolicy());
        Tooltips.sharedInstance().configureTooltip(chart.getTable());
        
        // Only the table goes into the scroll pane. The load chart sits directly in the other half
        // of the split pane.
        IlvJScrollPane ctScrollPane = new IlvJScrollPane(chart.getTable());
        if (skdu.isGUIMirrored()) {
			ctScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			resourceViewcontext.getGanttChart().applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
        // In mirrored GUIs the sides are swapped. detachGanttModelFromViewComponents uses the same
        // rule when it inserts the rebuilt load chart.
        resourceSplitPan = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        if (skdu.isGUIMirrored()) {
        	resourceSplitPan.setLeftComponent(loadChart);
        	resourceSplitPan.setRightComponent(ctScrollPane);
        }else{
        	resourceSplitPan.setLeftComponent(ctScrollPane);
        	resourceSplitPan.setRightComponent(loadChart);
        }
        addMouseLisenerForRosourceTable();
        JTableUtils.registerUserPropertyUpdateListener(chart.getTable(), "SKDRESOURCE"); //$NON-NLS-1$
        /* Enforces the column layout for mirrored GUIs.
         * Must be done AFTER the table is initialized, and it is by this point in this method
         */
        skdu.enforceBIDIColumnLayout(chart.getTable());
		resourceFilterHelper = new ResourceFilterHelper(this, chart, resourceFilter, activityFilter);
		// While this view is active, any selection change in the main Gantt chart schedules
		// fixResourceSelection through selectionHelper. Inactive views ignore the event.
		resourceViewcontext.getGanttChart().addSelectionListener(new SelectionListener() {
				@Override
				public void selectionChanged(SelectionEvent event) {
					if (!isActive()) {
						return;
					}
					selectionHelper.execute();
					
				}
			
		});
        JTableUtils.addShowWorkForSelectedResourceToTable(chart);
        return resourceSplitPan; 
    }
    
    @Override
	public void setResourceViewContext(ResourceViewContext context) {
    	resourceViewcontext = context;
    }

	public IlvScheduleChart getScheduleChart() {
		return chart;
	}
	public SKDResourceLoadAndAvailabilityChart getLoadChart() {
		return loadChart;
	}


    /**
     * Overridable hook that runs before the rest of the table setup. It sets the width of the
     * column named by NAME_COLUMN.
     */
    protected void configureTable(IlvScheduleChart chart) {
        chart.getTable().getColumn(NAME_COLUMN).setPreferredWidth(250);
    }

    /**
     * Added to the load chart in configureLoadChart and removed in unconfigureLoadChart.
     */
    SKDScheduleInfoViewInteractor interactor = new SKDScheduleInfoViewInteractor();
    
    /**
     * When the chart area changes, padding is recomputed only while the Y scale shows, and any
     * error from that step is swallowed so the X-axis sync with the main Gantt chart still runs.
     */
    ChartListener chartListener = new ChartListener(){
		public void chartAreaChanged(ChartAreaEvent event) {
			try{
				if(loadChart.isYScaleVisible())
					ChartUtility.autoAdjustChartPadding(resourceViewcontext,loadChart);
			}catch(Throwable t){}
			loadChart.syncXAxis(resourceViewcontext.getGanttChart());
		}
    };
    
    /**
     * Called from activate each time the view becomes active. It copies the schedule chart's
     * visible window and the non-working-hour grid, hides the Y axis and legend if the utility
     * settings say so, and adds the interactor and listener that deactivate removes.
     */
    protected void configureLoadChart(IlvScheduleDataChart loadChart) {
    	
    	Log.v("LoadAndAvailabilityResourceView: Configuring Load Chart"); //$NON-NLS-1$
        loadChart.setVisibleInterval(chart.getVisibleTime(), chart.getVisibleDuration());
        loadChart.setXGrid(resourceViewcontext.getNonWorkingHourGrid());
        loadChart.setMinimumSize(new Dimension(50, 50));
        if(skdu.hidingYAxis()){
        	loadChart.setYScaleVisible(false);
        }

        if (skdu.hidingLegend()) {
        	loadChart.setLegendVisible(false);
        }
        loadChart.addInteractor(interactor);
        loadChart.addChartListener(chartListener);
    }    
    
    protected void unconfigureLoadChart(IlvScheduleDataChart loadChart) {
    	
    	Log.v("LoadAndAvailabilityResourceView: unconfiguring Load Chart"); //$NON-NLS-1$
		// Each removal has its own try block, so a failure in the first does not stop the second.
		// Errors are dropped.
		try { loadChart.removeInteractor(interactor); } catch (Throwable t) { }
		try { loadChart.removeChartListener(chartListener); } catch (Throwable t) { }
    }
    
    /**
     * Detaches the selection listener while applySelectedResources changes the selection in
     * several steps, then attaches it again. The listener is created on first use.
     */
    protected void applyRowSelection() {
        if (resourceListSelectionListener == null) {
            resourceListSelectionListener = new ResourceTableListSelectionListener(chart);
        }
        // we remove the listener to avoid multiple notifications during the
        // different programmatic selections done below.
        chart.getTable().getSelectionModel().removeListSelectionListener(
                resourceListSelectionListener);
        applySelectedResources();

        // now we add the listener
        chart.getTable().getSelectionModel().addListSelectionListener(
                resourceListSelectionListener);
    }
    /**
     * Each saved entry is a row index or a start-end pair. For example, "3-5" selects rows 3 to 5
     * and "7" selects row 7. With no entries, row 0 is selected. A non-numeric token makes
     * Integer.valueOf throw, and nothing here catches that.
     */
    protected void applySelectedResources() {
        IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
        ArrayList<String> selectedResources = ganttConfigInfo.getSelectedResources();
        if ((selectedResources == null) || (selectedResources.size() == 0)) {
            chart.getTable().getSelectionModel().setSelectionInterval(0, 0);
            return;
        }

        Iterator<String> selectedResIterator = selectedResources.iterator();
        while (selectedResIterator.hasNext()) {
            String selectedRes = selectedResIterator.next();
            // StringTokenizer drops empty tokens, so "3-5" gives ["3","5"]. Tokens after the
            // second are ignored.
            StringTokenizer tokenizer = new StringTokenizer(selectedRes, "-");//$NON-NLS-1$
            ArrayList<String> indexes = new ArrayList<String>(2);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                indexes.add(token);
            }

            int startIndex = -1, endIndex = -1;
            if (indexes.size() > 1) {
                startIndex = Integer.valueOf(indexes.get(0));
                endIndex = Integer.valueOf(indexes.get(1));
            } else if (indexes.size() > 0) {
                startIndex = Integer.valueOf(indexes.get(0));
                endIndex = startIndex;
            }
            // addRowSelectionInterval adds the whole start-to-end range. Any exception it throws,
            // for example for a row past the table's end, is discarded.
            for (int i = startIndex; i <= endIndex; i++) {
                try {
                chart.getTable().addRowSelectionInterval(startIndex, endIndex);
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Copies the time scroll controller's visible start and duration onto the load chart, so it
     * shows the same range as the other time-scrollable views.
     */
    protected void applyVisibleTime(IlvGanttModel model) {
        IlvTimeInterval interval = resourceViewcontext.getTimeScrollController().getVisibleInterval();
        getLoadChart().setVisibleInterval(interval.getStart(), interval.getDuration());
    }

    /**
     * A middle or right press selects only the pressed row, then builds a popup whose content
     * depends on the clicked column's resource property. Any other press clears the activity
     * highlight.
     */
    private void addMouseLisenerForRosourceTable()
    {
    	IlvJTable restable = chart.getTable();
		restable.addMouseListener(new MouseAdapter() {
    		@Override
			public void mousePressed(MouseEvent e)
    		{
    			int nModifier = e.getModifiers();
				// Modifier masks test for the middle or right button.
				if ((nModifier & MouseEvent.BUTTON2_MASK) != 0 || (nModifier & MouseEvent.BUTTON3_MASK) != 0) {
					IlvJTable table = (IlvJTable)e.getSource();
	                int menurow = table.rowAtPoint(e.getPoint());
	                int selectedcolumn = table.columnAtPoint(e.getPoint());
	                int selectedrow = table.getSelectedRow();
	                int[] selectedrows = table.getSelectedRows();

	                int size = selectedrows.length;
	                // Deselects every other selected row. The pressed row is then selected alone,
	                // so getSelectedResources()[0] below refers to it.
	                for(int i = 0; i < size; i++) {
						selectedrow = selectedrows[i];
						if(menurow != selectedrow && selectedrow >= 0) {
							table.removeRowSelectionInterval(selectedrow, selectedrow);
						}
					}
	                
					table.setRowSelectionInterval(menurow, menurow);
	                
					selectedrow = menurow;
					
	                IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
	                // The column identifier doubles as the resource property name used to look up
	                // app-link settings.
	                String resourcepropname = (String) table.getColumn(selectedcolumn).getIdentifier();
	                IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
	                Object objattrvalue = table.getValueAt(selectedrow,selectedcolumn);
	                String attrvalue = ""; //$NON-NLS-1$
	                // An MXResource cell on a property without app links leaves attrvalue empty,
	                // which sends the flow to the plain menu below. Otherwise the cell's text is
	                // used, or an empty string for null.
	                if((objattrvalue instanceof MXResource) &&
							(resproptinfo != null && (!resproptinfo.hasApplink())) )
					{
						objattrvalue = null;
					}else{
						attrvalue = ((objattrvalue == null) ? "" : objattrvalue.toString()); //$NON-NLS-1$
					}

					JPopupMenu popupmenu = null;
					// The app-link menu is built only when the property has app links and the
					// clicked cell has non-empty text.
					if(resproptinfo != null && (resproptinfo.hasApplink()) && (attrvalue != null && (!attrvalue.equals("")))) //$NON-NLS-1$
					{
						popupmenu = new JPopupMenu();
						IlvResource selectedresource =
						LoadAndAvailabilityResourceView.this.chart.getSelectedResources()[0];
		                long objectid = 0;
		                String objectname = ""; //$NON-NLS-1$
						HashMap<String, String> applinklist = null;
			            String applinkobject = null;
			            String attrname = resourcepropname;
			            
		                if (selectedresource != null)
						{
							  MXResource resource = (MXResource) selectedresource;
							  objectname =
							  (String)resource.getProperty("_REFOBJECTNAME"); //$NON-NLS-1$
							  objectid = (Long)(resource.getProperty("_OBJECTID"));	// $NON-NLS-1$
							  applinklist =  resproptinfo.getApplinkAppList(objectname);
							  applinkobject =  resproptinfo.getApplinkObject(objectname);
    						  // Values specific to the resource's object name replace the
    						  // defaults, including the attribute name, which is otherwise the
    						  // column identifier.
    						  attrname = resproptinfo.getAttrName(objectname);
						}
						
						// If the per-resource lookup gave nothing usable, it is tried again with
						// objectname, which stays empty when no resource was selected.
						if(applinkobject == null || applinklist == null	|| applinklist.isEmpty())
						{
							applinklist =  resproptinfo.getApplinkAppList(objectname);
							applinkobject =  resproptinfo.getApplinkObject(objectname);
						}
						if (applinklist != null && (!applinklist.isEmpty())) {
							constructPopupMenu(popupmenu,
								applinklist, applinkobject,
								attrname, attrvalue, objectname,
								"" +objectid); //$NON-NLS-1$
							// Resources whose object name is "costtype", compared
							// case-insensitively, get no highlight item.
							if (!objectname.equalsIgnoreCase("costtype")) {
								addHighlightMenuItem(popupmenu, selectedresource);
							}
						}
                	}
					else {
						// Plain menu. Rows whose ID is "ROOT" or that are flagged _DUMMY get the
						// Y-axis and legend toggles, and their objectname stays "", so they also
						// get a highlight item. Other rows get a highlight item unless their
						// _REFOBJECTNAME is null or "costtype".
						popupmenu = new JPopupMenu();
                        IlvResource selectedresource = LoadAndAvailabilityResourceView.this.chart.getSelectedResources()[0];
                        String objectname = ""; //$NON-NLS-1$
                        boolean addhideshowlegendyaxismenu = false;

					    if(selectedresource != null) {
					        String id = selectedresource.getID();
					        Boolean dummy = (Boolean) ((MXResource) selectedresource).getProperty(
					                "_DUMMY"); //$NON-NLS-1$
					        if (id.equalsIgnoreCase("ROOT") || (dummy != null && dummy.booleanValue()))
					            addhideshowlegendyaxismenu = true;
					        else {
    					        MXResource resource = (MXResource) selectedresource;
    							objectname = (String)resource.getProperty("_REFOBJECTNAME"); //$NON-NLS-1$
						    }
						}
						popupmenu.removeAll();

					    if(addhideshowlegendyaxismenu) {
					    	addHideShowLegendYaxisMenuItem(popupmenu , selectedresource);
					        
					    }

						if (objectname != null) {
							if (!objectname.equalsIgnoreCase("costtype")) {
								addHighlightMenuItem(popupmenu, selectedresource);
							}
						}    
                    }
					// Lets subclasses add or replace items. Returning null or an empty menu shows
					// nothing.
					popupmenu = updateTableContextMenu(popupmenu, table);
					if(popupmenu != null && popupmenu.getComponentCount() > 0) {
						int menulen = 0;
						// In mirrored GUIs the menu is shifted left by its preferred width, or by
						// 200 if that width is 0. For example, a click at x=400 with a 150-wide
						// menu shows it at x=250, ending at the cursor.
						if(skdu.isGUIMirrored())
						{
							menulen = (int)popupmenu.getPreferredSize().getWidth();
							if(menulen == 0)
								menulen = 200;
						}
						popupmenu.show(table, e.getX() - menulen, e.getY());
					}
    			}
				else {
					clearHighlightedActivities();
				}
    		}
    	});
    }
	
	/**
	 * Default hook that returns the menu unchanged.
	 */
	protected JPopupMenu updateTableContextMenu(JPopupMenu popupmenu, IlvJTable table) {
		return popupmenu;
	}
	
    /**
     * Empties the menu and the stored values, then adds one item per app-link entry: the item is
     * named by the map key and labelled with the caption plus the entry's description. The linked
     * value and attribute are filled in only when objectname differs from applinkobject under a
     * case-sensitive comparison.
     */
    private void constructPopupMenu(JPopupMenu popupmenu, HashMap<String, String> applinklist, String applinkobject, 
    		String attributename, String attrvalue, String objectname, String objectid) {
    	
    	JMenuItem menu1;
    	popupmenu.removeAll();
    	applinkvalues.clear();
    	applinkvalues.put("uniqueid",objectid); //$NON-NLS-1$
    	applinkvalues.put("objectname",objectname); //$NON-NLS-1$
    	String gocaption = skdu.getMessage("PopupmenuCaptionHYPERLINK"); //$NON-NLS-1$

    	if(!objectname.equals(applinkobject))
    	{
    		applinkvalues.put("linkedvalue",attrvalue); //$NON-NLS-1$
    		applinkvalues.put("linkedattribute",attributename); //$NON-NLS-1$
    	}
    	else
    	{
    		applinkvalues.put("linkedvalue",""); //$NON-NLS-1$ //$NON-NLS-2$
    		applinkvalues.put("linkedattribute",""); //$NON-NLS-1$ //$NON-NLS-2$
    	}

    	Iterator<String> appNameIterator = applinklist.keySet().iterator();

    	while (appNameIterator.hasNext()) {
    		String appname = appNameIterator.next();
    		String appdesc = applinklist.get(appname);
    		menu1 = new JMenuItem(gocaption+" "+appdesc); //$NON-NLS-1$
    		menu1.setName(appname);
    		if(skdu.isGUIMirrored()){
    			menu1.setHorizontalAlignment(SwingConstants.RIGHT);
				menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    		}
    		// At click time the listener copies the current stored values into a new table, adds
    		// the item's name as the linked app, and sends an "applink" event. Exceptions are only
    		// printed.
    		menu1.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				Hashtable<String, String> values;
    				values = new Hashtable<String, String>();
    				try {
    					JMenuItem menuitem = (JMenuItem)e.getSource();
    					String appname = menuitem.getName();
    					values.put("uniqueid",applinkvalues.get("uniqueid")); //$NON-NLS-1$ //$NON-NLS-2$
    					values.put("objectname",applinkvalues.get("objectname")); //$NON-NLS-1$ //$NON-NLS-2$
    					values.put("linkedvalue",applinkvalues.get("linkedvalue")); //$NON-NLS-1$ //$NON-NLS-2$
    					values.put("linkedattribute",applinkvalues.get("linkedattribute")); //$NON-NLS-1$ //$NON-NLS-2$
    					values.put("linkedapp",appname); //$NON-NLS-1$
    					SKDUtility.getSKDUtility().sendEvent("applink", skdu.getAppName(), values); //$NON-NLS-1$

    				} catch (Exception ex)
    				{
    					ex.printStackTrace();
    				}
    			}
    		});

    		popupmenu.add(menu1);
    	}

    }
    
    /**
     * The first call adopts the given resource. A later call with a different instance, compared
     * by reference, clears the previous highlight before switching. The item highlights whatever
     * resourceForHighlight holds when it is clicked.
     */
    protected void addHighlightMenuItem(JPopupMenu popupmenu, IlvResource resource)
	{
		if(resourceForHighlight == null)
			resourceForHighlight = resource;
		
		if(resource != resourceForHighlight)
		{
			clearHighlightedActivities();
			resourceForHighlight = resource;
		}

		JMenuItem menu1 = new JMenuItem(skdu.getMessage("indicate")); //$NON-NLS-1$
		menu1.setName("highlight"); //$NON-NLS-1$
		if(skdu.isGUIMirrored()){
			menu1.setHorizontalAlignment(SwingConstants.RIGHT);
			menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		menu1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				highlightActivities();
			}
		});

		popupmenu.add(menu1);
	}
    
    /**
     * Labels reflect visibility when the menu is built, while each action toggles based on
     * visibility when it is clicked. Padding is recomputed after the Y-axis toggle only.
     */
    protected void addHideShowLegendYaxisMenuItem(JPopupMenu popupmenu, IlvResource resource) {
    	String showhideyaxismenutext = null;
    	if(loadChart.isYScaleVisible())
    		showhideyaxismenutext = skdu.getMessage("HideYAxis"); //$NON-NLS-1$
    	else
    		showhideyaxismenutext = skdu.getMessage("ShowYAxis"); //$NON-NLS-1$
    	JMenuItem menu1 = new JMenuItem(showhideyaxismenutext);
    	menu1.setName("HideShowYAxis"); //$NON-NLS-1$
    	if(skdu.isGUIMirrored()){
			menu1.setHorizontalAlignment(SwingConstants.RIGHT);
			menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    	}
    	menu1.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if(loadChart.isYScaleVisible())
    				loadChart.setYScaleVisible(false);
    			else
    				loadChart.setYScaleVisible(true);
 				ChartUtility.autoAdjustChartPadding(resourceViewcontext,loadChart);
    		}
    	});
    	popupmenu.add(menu1);
    	
    	String showhidelegandmenutext = null; 
    	if(loadChart.isLegendVisible())
    		showhidelegandmenutext = skdu.getMessage("HideLegend"); //$NON-NLS-1$
    	else
    		showhidelegandmenutext = skdu.getMessage("ShowLegend"); //$NON-NLS-1$
    	JMenuItem menu2 = new JMenuItem(showhidelegandmenutext);
    	menu1.setName("HideShowLegend"); //$NON-NLS-1$
    	if(skdu.isGUIMirrored()){
			menu2.setHorizontalAlignment(SwingConstants.RIGHT);
			menu2.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    	}
    	menu2.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if(loadChart.isLegendVisible())
    				loadChart.setLegendVisible(false);
    			else
    				loadChart.setLegendVisible(true);
    		}
    	});
    	popupmenu.add(menu2);
    }

    /**
     * Marks every activity reserved on resourceForHighlight in the unfiltered MX model, records it
     * for later reset, and repaints the main Gantt table so the change shows.
     */
    private void highlightActivities() {
    	if(highlightedActivities == null) {
    		highlightedActivities = new ArrayList<MXActivity>();
    	}
    	
        Iterator reservations = appletGanttModel.getMXGanttModel().reservationIterator(resourceForHighlight);
        while (reservations.hasNext()) {
        	IlvReservation reservation = (IlvReservation) reservations.next();
        	MXActivity activity = (MXActivity) reservation.getActivity();
        	highlightedActivities.add(activity);
        	activity.setProperty("_HIGHLIGHTED", new Boolean(true), true); //$NON-NLS-1$
        }
		resourceViewcontext.getGanttChart().getTable().repaint();
    }

    /**
     * Resets flags only when both a list and a resource are set, then clears the resource. The
     * main Gantt table is repainted in every case.
     */
    private void clearHighlightedActivities() {
    	if(highlightedActivities != null  && resourceForHighlight != null) {
    		removeHighlightFromActivities();
    		resourceForHighlight = null;
    	}
		resourceViewcontext.getGanttChart().getTable().repaint();
    }

    /**
     * Resets each recorded activity's flag, then empties the list but keeps it for reuse.
     */
    private void removeHighlightFromActivities() {
    	if(highlightedActivities == null)
    		return;
    	
		Iterator oldActivities = highlightedActivities.iterator();
		while (oldActivities.hasNext()) {
			MXActivity activity = (MXActivity) oldActivities.next();
			activity.setProperty("_HIGHLIGHTED", new Boolean(false), true); //$NON-NLS-1$
		}
		highlightedActivities.clear();
    }
		
	/**
	 * Rebuilds the printable document for the current view before printing. A PrinterException is
	 * logged as a warning and not rethrown.
	 */
	@Override
	public void print() {
    	initPrintingController(loadChart);
        try {			
        	resourceChartPrintController.print(true);
        }
        catch(PrinterException e) {
            Logger.getLogger("ilog.views.util.print").log(Level. //$NON-NLS-1$
                                                            WARNING,
                                                            "IlvPrintingController.print", e); //$NON-NLS-1$
        }
    }
	
	@Override
	public void printSetup() {
    	initPrintingController(loadChart);
    	resourceChartPrintController.setupDialog(JOptionPane
				.getFrameForComponent(loadChart), true, true);
    }
	
	@Override
	public void printPreview() {
    	initPrintingController(loadChart);
    	resourceChartPrintController.printPreview(JOptionPane
				.getFrameForComponent(loadChart));
    }

	/**
	 * The first call creates the shared controller for the given chart and sets preview mode 2.
	 * Every call replaces the document with one covering the chart's current window and keeps the
	 * previous page format. Orientation is set from the mirroring setting or the chart's own
	 * orientation.
	 */
	public static void initPrintingController(IlvScheduleDataChart loadChart) {
		if (resourceChartPrintController == null) {
			resourceChartPrintController = new SKDChartPrintingController(
					loadChart.getChartArea().getChart());
			IlvChartPrintableDocument doc = (IlvChartPrintableDocument) resourceChartPrintController
					.getDocument();
			// Print the currently visible time range with the current Y data range
			java.util.Date date = loadChart.getVisibleTime();
			long l = date.getTime();
			IlvDuration ilvduration = loadChart.getVisibleDuration();
			
			// Print window: on X, from the visible start in milliseconds to start plus duration,
			// so a start t with a one-day duration gives [t, t+86400000]; on Y, the axis's current
			// data range.
			IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()),
							loadChart.getYAxis().getDataRange());
			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(
					SKDUtility.getSKDUtility().getMessage("dialog_title"), //$NON-NLS-1$
					loadChart.getChartArea().getChart(), false, 1, true, dw,
					doc.getPageFormat()));
			resourceChartPrintController
					.setPreviewMode(2);
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController
						.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart
						.getComponentOrientation());
			}
		} else {
			IlvChartPrintableDocument doc = (IlvChartPrintableDocument) resourceChartPrintController
					.getDocument();
			// Print the currently visible time range with the current Y data range
			java.util.Date date = loadChart.getVisibleTime();
			long l = date.getTime();
			IlvDuration ilvduration = loadChart.getVisibleDuration();
			
			IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()),
							loadChart.getYAxis().getDataRange());
			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(
					SKDUtility.getSKDUtility().getMessage("dialog_title"), //$NON-NLS-1$
					loadChart.getChartArea().getChart(), false, 1, true, dw,
					doc.getPageFormat()));			
			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController
						.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart
						.getComponentOrientation());
			}
		}
		
		// In mirrored GUIs, each call creates the setup dialog and the preview window and sets
		// their component trees to right-to-left.
		if (SKDUtility.getSKDUtility().isGUIMirrored()) {
			ilog.views.util.print.IlvDocumentSetupDialog setup =
				resourceChartPrintController.createSetupDialog(JOptionPane.
				getFrameForComponent(loadChart), true, true);
			ilog.views.util.swing.IlvSwingUtil.updateComponentTreeOrientation(
					setup, ComponentOrientation.RIGHT_TO_LEFT);
			
			java.awt.Window preview = resourceChartPrintController.createPrintPreviewWindow(JOptionPane
				.getFrameForComponent(loadChart));
			ilog.views.util.swing.IlvSwingUtil.updateComponentTreeOrientation(
					preview, ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	
	/**
	 * Puts the parked models onto the rebuilt load chart and the schedule chart, expands rows
	 * before reapplying the saved row indexes, clears the parked fields, then fixes the selection
	 * and enables the listener.
	 */
	@Override
	public void attachGanttModelToViewComponents() {
        loadChart.setGanttModel(loadChartAttachedGanttModel);
        loadChart.setAppletGanttModel(appletGanttModel);
        chart.setGanttModel(chartAttachedGanttModel);
        chart.expandAllRows();
        if (listOfSelectedResourceIndexes != null) {
        	Iterator<Integer> selectedIndexIterator = listOfSelectedResourceIndexes.iterator();
        	while (selectedIndexIterator.hasNext()) {
        		Integer selectedIndex = selectedIndexIterator.next();
        		chart.getTable().addRowSelectionInterval(selectedIndex, selectedIndex);
        	}
        }
        loadChartAttachedGanttModel = null;
        chartAttachedGanttModel = null;
       	fixResourceSelection();
       	
		if(resourceListSelectionListener != null)
			resourceListSelectionListener.setEnabled(true);
	}

	/**
	 * Saves both charts' current models into fields before the overload clears the charts.
	 */
	@Override
	public void detachGanttModelFromViewComponents() {
        loadChartAttachedGanttModel = loadChart.getGanttModel();
        chartAttachedGanttModel = chart.getGanttModel();
        detachGanttModelFromViewComponents(loadChartAttachedGanttModel);
	}

    /**
     * Remove the models from the charts and recreate the SKDResourceLoadAndAvailabilityChart instance.
     * @param model
     */
    public void detachGanttModelFromViewComponents(IlvGanttModel model) {
   		// Disables the listener so the selection changes below are not reported. attach or
   		// fixResourceSelection enables it again.
   		if(resourceListSelectionListener != null)
        	resourceListSelectionListener.setEnabled(false);
       	listOfSelectedResourceIndexes = new ArrayList<Integer>();
	    ListSelectionModel resSelectionModel = chart.getTable().getSelectionModel();
	    int minSelectionIndex = resSelectionModel.getMinSelectionIndex();
	    int maxSelectionIndex = resSelectionModel.getMaxSelectionIndex();
	    // Scans from the lowest to the highest selected index and keeps only rows that are
	    // actually selected. For example, rows 2 and 5 selected give [2, 5]. With no selection
	    // both bounds are -1, and -1 is not reported as selected.
	    for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) {
	    	if (resSelectionModel.isSelectedIndex(i)) {
	    		listOfSelectedResourceIndexes.add(new Integer(i));
	    	}
	    }
	    
        loadChart.setGanttModel(null);
        loadChart.setAppletGanttModel(null);
        
        chart.setGanttModel(null);
        // A new load chart replaces the old one and takes the same side of the split pane,
        // following the mirroring rule. Its time scale is localized here because attachModel's
        // flag is already set.
        loadChart = new SKDResourceLoadAndAvailabilityChart(
        		chart,resourceViewcontext.getGanttChart(), rhViewStyleResolver);
		ChartUtility.setUserLocaleForTimeScale(chart.getTimeScale());
		ChartUtility.setUserLocaleForTimeScale(loadChart.getTimeScale());
		if (skdu.isGUIMirrored()) {
			resourceSplitPan.setLeftComponent(loadChart);
		}else{
			resourceSplitPan.setRightComponent(loadChart);
		}
    }

	/**
	 * Registered with the filter helper on each activation, so the resource selection is fixed
	 * again after each filter refresh.
	 */
	SimpleMessageBus.MessageHandler fixResourcesHandler = new SimpleMessageBus.MessageHandler() {
			public void handleMessage(String msgId, Object... args) {
				fixResourceSelection();
			}
		};

	/**
	 * Order on activation: add the load chart hooks, recompute padding, apply any pending filter
	 * request, activate the filter helper and its refresh hook, fix the selection, resume syncing,
	 * and listen for model adjusting. deactivate undoes these steps.
	 */
	@Override
	public void activate() {
		super.activate();
		configureLoadChart(loadChart);
		ChartUtility.autoAdjustChartPadding(resourceViewcontext,loadChart);
		if (needToApplyFilter) {
			if (qbeActivityFilterToApply != null) {
				applyActivityQbeFilterX(qbeActivityFilterToApply);
				qbeActivityFilterToApply = null;
			}else if (regExToApply!=null) {
				applyActivityFilterX(regExToApply);
				regExToApply = null;
			}
			needToApplyFilter = false;
		}
		resourceFilterHelper.activate();
		resourceFilterHelper.addFilterRefreshedEvent(fixResourcesHandler);
		
		fixResourceSelection();
		
		loadChart.sync();
		SimpleMessageBus.getInstance().registerListener("model_adjusting", modelAdjustingHandler, false);
	}

	/**
	 * If resources are still selected, the table selection is cleared and each resource is
	 * reselected through the chart. Otherwise row 1 is selected when there are two or more rows,
	 * and row 0 when there is one. For example, with 3 rows the code selects 0, then replaces it
	 * with 1. The listener ends enabled whatever its state was on entry.
	 */
	private void fixResourceSelection() {
		if(resourceListSelectionListener != null)
        	resourceListSelectionListener.setEnabled(false);
		if (chart != null) {
			IlvResource[] selected = chart.getSelectedResources();
			if (selected != null && selected.length != 0) {
				// If original selection still present, then just re-select it 
				chart.getTable().clearSelection();
				for (IlvResource r : selected) {
					chart.select(r, true);
				}
			}
			else {
				// Otherwise select a default row: the second if there is one, else the first
				if (chart.getTable().getRowCount() > 0) {
					chart.getTable().getSelectionModel().clearSelection();
					chart.getTable().getSelectionModel().setSelectionInterval( 0, 0);
				} 
				if (chart.getTable().getRowCount() > 1) {
					chart.getTable().getSelectionModel().clearSelection();
					chart.getTable().getSelectionModel().setSelectionInterval( 1, 1);
				} 				
			}
		}
		if(resourceListSelectionListener!=null) {
			resourceListSelectionListener.setEnabled(true);
		}
	}

	/**
	 * Removes the model-adjusting handler, unhooks and pauses the load chart, drops its model and
	 * deactivates the filter helper, then resets the sheet borders before the superclass runs.
	 */
	@Override
	public void deactivate() {
		SimpleMessageBus.getInstance().removeListener("model_adjusting", modelAdjustingHandler);
		unconfigureLoadChart(loadChart);
		loadChart.unsync();
		loadChart.setGanttModel(null);
		resourceFilterHelper.deactivate();
		//to remove the border around the gantt sheet when deactivating
		IlvGanttChart gChart = resourceViewcontext.getGanttChart();
		// For each split pane inside the main Gantt chart, the sheet side, left when mirrored and
		// right otherwise, gets an empty border.
		for(int count = gChart.getComponentCount(), j = 0; j < count; j++)
		{
			Component c = gChart.getComponent(j);
			if (c instanceof JSplitPane) {
				JSplitPane sp = (JSplitPane) c;
				IlvJScrollGanttSheet x = null;
				if (skdu.isGUIMirrored()) {
					x = (IlvJScrollGanttSheet) sp.getLeftComponent();
				}
				else {
					x = (IlvJScrollGanttSheet) sp.getRightComponent();
				}
				if (x != null) {
					x.setBorder(new EmptyBorder(0,0,0,0));
				}
			}
		}
		super.deactivate();
	}
	
	/**
	 * Records the QBE request and drops any pending regex. An inactive view only stores the
	 * request until activate.
	 */
	public void applyActivityQbeFilter(Map<String, String> qbeActivityFilter) {
		needToApplyFilter = true;
		qbeActivityFilterToApply = qbeActivityFilter;
		regExToApply = null;
		if (!this.isActive())
			return;
		applyActivityQbeFilterX(qbeActivityFilter);
	}
	
	/**
	 * A null map resets the activity filter to ".*" and turns craft filtering off. Otherwise the
	 * filter takes the QBE map, and sortGanttModel, whose activity filter is this same object, is
	 * walked to collect needed crafts. LABOR or AMCREW resources add their _PARENTID, other
	 * resources add their own ID, and resources with no _REFOBJECTNAME are skipped. For example,
	 * reservations on labor L1 under craft C1 and on item T give {C1, T's ID}. The resource filter
	 * is then refreshed.
	 */
	public void applyActivityQbeFilterX(Map<String, String> qbeActivityFilter) {
		if (qbeActivityFilter == null) {
			activityFilter.setRegex(".*"); //$NON-NLS-1$
    		resourceFilter.filterCraftsBasedOnActivities(false);
        	resourceFilter.setCraftsNeeded(null);
		} else {
			activityFilter.setQbeFilter(qbeActivityFilter);
        	// Need to filter out crafts with no instances on any shown activity 
	       	HashSet<String> neededCrafts = new HashSet<String>();
	       	Iterator actIterator = sortGanttModel.activityPreorderIterator();
	       	while (actIterator.hasNext()) {
	       		IlvActivity ilvActivity = (IlvActivity) actIterator.next();
	       		Iterator reservationIterator = sortGanttModel.reservationIterator(ilvActivity);
	       		while (reservationIterator.hasNext()) {
	       			IlvReservation ilvReservation = (IlvReservation) reservationIterator.next();
	       			MXResource mxResource = (MXResource) ilvReservation.getResource();
	       			String refObjectName = (String)mxResource.getProperty("_REFOBJECTNAME"); //$NON-NLS-1$
	       			if (refObjectName!=null) {
		       			if (refObjectName.equals("LABOR") || refObjectName.equals("AMCREW")) { //$NON-NLS-1$ //$NON-NLS-2$
		       				neededCrafts.add((String)mxResource.getProperty("_PARENTID")); //$NON-NLS-1$
		       			}
		       			else {
			       			neededCrafts.add(mxResource.getID());
		       			}
	       			}
	       		}
	       	}
	       	resourceFilter.setCraftsNeeded(neededCrafts);
	       	resourceFilter.filterCraftsBasedOnActivities(true);
		}
		resourceFilter.refresh();
	}
	
	/**
	 * Records the regex request and drops any pending QBE map. An inactive view only stores the
	 * request until activate.
	 */
	public void applyActivityFilter(String regEx) {
		needToApplyFilter = true;
		qbeActivityFilterToApply = null;
		regExToApply = regEx;
		if (!this.isActive())
			return;
		applyActivityFilterX(regEx);
	}
	
	/**
	 * regEx must not be null because it is trimmed. Blank or ".*" (case-insensitive) turns craft
	 * filtering off. Any other pattern collects needed crafts from sortGanttModel by the same rule
	 * as the QBE method, then the resource filter is refreshed.
	 */
	public void applyActivityFilterX(String regEx){
		activityFilter.setRegex(regEx);
		if ( regEx.trim().length() > 0  && !regEx.equalsIgnoreCase(".*") ) { //$NON-NLS-1$
        	// Need to filter out crafts with no instances on any shown activity 
	       	HashSet<String> neededCrafts = new HashSet<String>();
	       	Iterator actIterator = sortGanttModel.activityPreorderIterator();
	       	while (actIterator.hasNext()) {
	       		IlvActivity ilvActivity = (IlvActivity) actIterator.next();
	       		Iterator reservationIterator = sortGanttModel.reservationIterator(ilvActivity);
	       		while (reservationIterator.hasNext()) {
	       			IlvReservation ilvReservation = (IlvReservation) reservationIterator.next();
	       			MXResource mxResource = (MXResource) ilvReservation.getResource();
	       			String refObjectName = (String)mxResource.getProperty("_REFOBJECTNAME"); //$NON-NLS-1$
	       			if (refObjectName!=null) {
		       			if (refObjectName.equals("LABOR") || refObjectName.equals("AMCREW")) { //$NON-NLS-1$ //$NON-NLS-2$
		       				neededCrafts.add((String)mxResource.getProperty("_PARENTID")); //$NON-NLS-1$
		       			}
		       			else {
			       			neededCrafts.add(mxResource.getID());
		       			}
	       			}
	       		}
	       	}
			resourceFilter.setCraftsNeeded(neededCrafts);
    		resourceFilter.filterCraftsBasedOnActivities(true);
		}
		else {
			resourceFilter.setCraftsNeeded(null);
    		resourceFilter.filterCraftsBasedOnActivities(false);
		}
		resourceFilter.refresh();
	}
	
	/* ====================================================================================
	 * TRACK LIVE SCHEDULING UPDATE EVENTS
	 * ==================================================================================== */
	private long reservationCount = 0L;

	/**
	 * Below the live-update threshold, events are ignored. Otherwise a first argument equal to
	 * TRUE pauses the load chart and any other value resumes it. The first argument must be a
	 * Boolean.
	 */
	private SimpleMessageBus.MessageHandler modelAdjustingHandler = new SimpleMessageBus.MessageHandler() {
		public void handleMessage(String msgId, Object...adjusting) {
			if (reservationCount < skdu.getReservationLiveUpdateThreshold()) {
				//do nothing below the live update threshold
				return;
			}
			if (((Boolean)adjusting[0]).equals(Boolean.TRUE)) {
				// Put the load chart to sleep while the model is adjusting
				unsync();
			}
			else {
				sync();
			}
		}
	};

	/**
	 * The background step does no work, so this manager only defers fixResourceSelection, which
	 * runOnUI calls, after selection events from the main Gantt chart.
	 */
	private DelayedActionManager<Void> selectionHelper = new DelayedActionManager<Void>(100) {
		@Override
		protected Void doInBackground() {
			return null;
		}
		@Override
		protected void runOnUI(Void value) {
			fixResourceSelection();
		}
	};		
	
	/**
	 * Returns the same schedule chart as getScheduleChart.
	 */
	@Override
	public IlvScheduleChart getResourceChart() {
		return chart;
	}
	/**
	 * Uses the runtime class name, so a subclass reports its own id.
	 */
	public String getChartId() {
		return this.getClass().getName();
	}
	
	/**
	 * The split pane built in initializeView, or null before that.
	 */
	@Override
	public Object getDividerComponent() {
		return resourceSplitPan;
	}
}
