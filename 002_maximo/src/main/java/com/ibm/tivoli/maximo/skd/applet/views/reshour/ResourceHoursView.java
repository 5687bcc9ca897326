/*
 * Shows a resource table beside a resource-hours-and-availability load chart, both driven by a
 * filtered view of the applet's Gantt model. The call order is setResourceViewContext, then
 * initializeView to build the schedule chart, load chart and split pane, then attachModel.
 * attachModel wraps the MX Gantt model with the shared activity filter and a resource filter, then
 * restores the stored row selection. activate and deactivate wire and unwire the load chart's
 * interactor, chart listener, filter helper and the "model_adjusting" bus handler.
 * detach/attachGanttModelToViewComponents park and restore the models and selected rows. Activity
 * filters set while inactive are stored and applied on the next activate.
 */
package com.ibm.tivoli.maximo.skd.applet.views.reshour;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.HasResourceChart;
import com.ibm.tivoli.maximo.skd.applet.ResourceFilterHelper;
import com.ibm.tivoli.maximo.skd.applet.SKDResourceHourAndAvailabilityChart;
import com.ibm.tivoli.maximo.skd.applet.action.SKDChartPrintingController;
import com.ibm.tivoli.maximo.skd.applet.event.ResourceTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceTopLevelFilter;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDScheduleResHourInfoViewInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDResourceTableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.ChartUtility;
import com.ibm.tivoli.maximo.skd.applet.util.DelayedActionManager;
import com.ibm.tivoli.maximo.skd.applet.util.JTableUtils;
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
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.swing.IlvSwingUtil;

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
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Also serves as the resource-chart and lazy view for the applet; getResourceChart and
 * getScheduleChart both return the same schedule chart.
 */
public class ResourceHoursView
  extends AbstractResourceView
  implements HasResourceChart, LazyResourceView.IsLazy {
  private static final String NAME_COLUMN = "Name";
  /**
   * Schedule chart whose Gantt sheet is hidden in initializeView, so only its resource table is
   * shown, in the left pane (right when the GUI is mirrored).
   */
  protected IlvScheduleChart chart = null;
  private JSplitPane resourceSplitPan = null;
  /**
   * Replaced by a fresh instance in detachGanttModelFromViewComponents, which also puts the new
   * chart into the split pane; anything holding the old instance no longer sees the view.
   */
  private SKDResourceHourAndAvailabilityChart loadChart;
  private ResourceViewContext resourceViewcontext = null;
  private AppletGanttModel appletGanttModel = null;
  /**
   * Models parked by detachGanttModelFromViewComponents and put back, then nulled, by
   * attachGanttModelToViewComponents; null outside that window.
   */
  private IlvGanttModel loadChartAttachedGanttModel = null;
  private IlvGanttModel chartAttachedGanttModel = null;
  /**
   * Table row indexes captured at detach and reselected at attach; attachModel resets this to null
   * so a new model starts with the stored configuration selection instead.
   */
  private ArrayList<Integer> listOfSelectedResourceIndexes = null;
  /**
   * Ensures attachModel applies the user locale to both time scales only on its first call; detach
   * applies it itself to each new load chart.
   */
  private boolean timescalelocalized = false;
  private ResourceTableListSelectionListener resourceListSelectionListener = null;
  private SKDUtility skdu = SKDUtility.getSKDUtility();
  /**
   * Values for the app-link menu built by constructPopupMenu; menu item listeners read them at
   * click time, so the most recently built menu decides what is sent.
   */
  private Hashtable<String, String> applinkvalues = new Hashtable();
  /**
   * Resource whose reservations highlightActivities marks; set by addHighlightMenuItem and reset
   * to null by clearHighlightedActivities.
   */
  private IlvResource resourceForHighlight = null;
  /**
   * Activities flagged "_HIGHLIGHTED", kept so the flag can be set back to false later.
   */
  private ArrayList<MXActivity> highlightedActivities = null;



  /**
   * Static, so one printing controller and its page format are shared by every instance; created
   * on the first initPrintingController call.
   */
  private static SKDChartPrintingController resourceChartPrintController;


  /**
   * Filtering wrapper created in attachModel; the activity filter methods iterate it, so they need
   * attachModel to have run first.
   */
  private IlvBasicFilterGanttModel sortGanttModel;
  private SKDActivityAttrFilter activityFilter;
  private SKDResourceTopLevelFilter resourceFilter;
  /**
   * Pending filter state: set by applyActivityQbeFilter or applyActivityFilter and consumed by
   * activate; only one of the QBE map and the regex is non-null at a time.
   */
  boolean needToApplyFilter;
  Map<String,String> qbeActivityFilterToApply;
  String regExToApply;
  /**
   * Created in initializeView; setActivityFilter pushes later activity-filter changes into it.
   */
  private ResourceFilterHelper resourceFilterHelper = null;
  private ResourceHourViewStyleResolver rhViewStyleResolver = new ResourceHourViewStyleResolver();

  /**
   * Fired from the Gantt chart's selection listener; the background step does nothing and the UI
   * step reruns fixResourceSelection after the manager's delay.
   */
  private DelayedActionManager<Void> selectionHelper = new DelayedActionManager<Void>(100) {
    protected Void doInBackground() {
      return null;
    }

    protected void runOnUI(Void value) {
      fixResourceSelection();
    }
  };


  /**
   * Counted at attachModel; modelAdjustingHandler ignores model-adjusting messages while this is
   * below the live-update threshold.
   */
  private long reservationCount = 0L;



  /**
   * The activity filter created here is replaced in attachModel by the model's own filter; the
   * resource filter stays for the life of the view.
   */
  public ResourceHoursView() {
    skdu = SKDUtility.getSKDUtility();
    applinkvalues = new Hashtable();
    activityFilter = new SKDActivityAttrFilter();
    resourceFilter = new SKDResourceTopLevelFilter();
  }

  /**
   * Needs initializeView to have run, since chart and loadChart are used directly. Clearing the
   * parked models and indexes first makes a later attach after detach start clean.
   */
  public void attachModel(AppletGanttModel model) {
    appletGanttModel = model;
    loadChartAttachedGanttModel = null;
    chartAttachedGanttModel = null;
    listOfSelectedResourceIndexes = null;

    IlvScheduleChart chart = getScheduleChart();
    if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel got Chart...." + chart);
    // Taking the filter from the model's sort-and-filter model makes this view share the activity
    // filter with the main view; hidden activities are switched on for this view.
    setActivityFilter((SKDActivityAttrFilter)model.getSortAndFilterGanttModel().getActivityFilter());
    if (activityFilter != null) {
      activityFilter.showHiddenActivities(true);
    }

    // The chart sees only activities and resources passing both filters; the filter methods below
    // change those filters and then refresh the resource filter.
    sortGanttModel = new IlvBasicFilterGanttModel(model.getMXGanttModel(), activityFilter, resourceFilter);

    chart.setGanttModel(sortGanttModel);
    if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel set Chart model");

    // Tile layout on the chart's Gantt sheet, even though the sheet itself is hidden in
    // initializeView.
    chart.getGanttSheet().setActivityLayout(new IlvActivityTileLayout(chart));
    if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel set ActivityLayout on chart sheet");
    chart.expandAllRows();
    if (skdu.isDebugMode()) skdu.logDebugMessage("viewer attachModel chart expandAllRows called");
    loadChart.setAppletGanttModel(model);

    // The visible interval comes from the shared time scroll controller, not from the passed
    // model, so the load chart opens aligned with the other views.
    applyVisibleTime(model.getMXGanttModel());
    JTableUtils.addCustomerColumnsForResource(chart);
    if (!timescalelocalized) {
      ChartUtility.setUserLocaleForTimeScale(chart.getTimeScale());
      ChartUtility.setUserLocaleForTimeScale(loadChart.getTimeScale());
      timescalelocalized = true;
    }



    // Selection is applied after the model and columns are in place, since stored entries are row
    // indexes into the current table.
    applyRowSelection();
    // Counted on the chart's filtered model at attach time; it is not updated as reservations
    // change later.
    reservationCount = Activities.countReservations(chart);
  }


  /**
   * Keeps the filter helper, created later in initializeView, on the same filter object as this
   * view.
   */
  private void setActivityFilter(SKDActivityAttrFilter filter)
  {
    activityFilter = filter;

    if (resourceFilterHelper != null) {
      resourceFilterHelper.setActivityFilter(filter);
    }
  }

  /**
   * Requires setResourceViewContext to have been called, since the time scroll controller and
   * Gantt chart come from the context. Returns the split pane that holds the table and load chart.
   */
  public Component initializeView()
  {
    chart = new IlvScheduleChart();
    // Registering with the time scroll controller keeps this chart's visible time in step with the
    // other time-scrolled views.
    resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);

    loadChart = new SKDResourceHourAndAvailabilityChart(chart, resourceViewcontext.getGanttChart(), rhViewStyleResolver);

    configureTable(chart);

    // Zero animation steps make visible-interval changes take effect in one step.
    chart.setVisibleIntervalAnimationSteps(0);

    chart.setGanttSheetVisible(false);
    // Null turns off the sheet's expandable configuration; the sheet is hidden and only the table
    // is used.
    chart.getGanttSheet().setExpandableGanttConfigurationImpl(null);

    chart.getTable().setToolTipPolicy(new SKDResourceTableToolTipPolicy());

    Tooltips.sharedInstance().configureTooltip(chart.getTable());

    IlvJScrollPane ctScrollPane = new IlvJScrollPane(chart.getTable());

      // Mirrored GUI: the table scroll pane and the main Gantt chart are laid out right to left,
      // and the panes below are swapped so the table sits on the right.
      if (skdu.isGUIMirrored()) {
        ctScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        resourceViewcontext.getGanttChart().applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      }
    resourceSplitPan = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


    if (skdu.isGUIMirrored()) {
      resourceSplitPan.setLeftComponent(this.loadChart);
      resourceSplitPan.setRightComponent(ctScrollPane);
    }
    else {
      resourceSplitPan.setLeftComponent(ctScrollPane);
      resourceSplitPan.setRightComponent(this.loadChart);
    }


    addMouseLisenerForRosourceTable();
    JTableUtils.registerUserPropertyUpdateListener(chart.getTable(), "SKDRESOURCE");

    skdu.enforceBIDIColumnLayout(chart.getTable());

    // Built after the chart exists and with the current activity filter; attachModel later
    // replaces that filter through setActivityFilter.
    resourceFilterHelper = new ResourceFilterHelper(this, chart, resourceFilter, activityFilter);


    // Selection changes in the main Gantt chart are ignored while this view is inactive; otherwise
    // they trigger a delayed fixResourceSelection.
    resourceViewcontext.getGanttChart().addSelectionListener(new SelectionListener() {
      public void selectionChanged(SelectionEvent event) {
        if (!isActive()) {
          return;
        }
        selectionHelper.execute();
      }
    });
    JTableUtils.addShowWorkForSelectedResourceToTable(chart);
    return this.resourceSplitPan;
  }

  public void setResourceViewContext(ResourceViewContext context) {
    resourceViewcontext = context;
  }

  public IlvScheduleChart getScheduleChart() {
    return chart;
  }

  public SKDResourceHourAndAvailabilityChart getLoadChart() {
    return loadChart;
  }

  /**
   * Hook for subclasses; JTable.getColumn throws IllegalArgumentException if no column has the
   * identifier "Name".
   */
  protected void configureTable(IlvScheduleChart chart) {
    chart.getTable().getColumn("Name").setPreferredWidth(250);
  }

  /**
   * The same interactor and listener instances are added in configureLoadChart and removed in
   * unconfigureLoadChart, so these fields must not be reassigned between the two.
   */
  SKDScheduleResHourInfoViewInteractor interactor = new SKDScheduleResHourInfoViewInteractor();
  ChartListener chartListener = new ChartListener()
  {
    // Whenever the load chart's area changes, its x axis is realigned with the main Gantt chart.
    public void chartAreaChanged(ChartAreaEvent event) {
      loadChart.syncXAxis(resourceViewcontext.getGanttChart());
    }
  };

  /**
   * Called on every activate with the current load chart; unconfigureLoadChart in deactivate
   * removes the interactor and listener added here.
   */
  protected void configureLoadChart(IlvScheduleDataChart loadChart) {
    // Starts the load chart on the schedule chart's visible window and the context's
    // non-working-hour grid.
    loadChart.setVisibleInterval(this.chart.getVisibleTime(), this.chart.getVisibleDuration());
    loadChart.setXGrid(this.resourceViewcontext.getNonWorkingHourGrid());
    loadChart.setMinimumSize(new Dimension(50, 50));

    if (skdu.hidingYAxis()) {
      loadChart.setYScaleVisible(false);
    }

    if (skdu.hidingLegend()) {
      loadChart.setLegendVisible(false);
    }

    loadChart.addInteractor(interactor);
    loadChart.addChartListener(chartListener);
  }

  /**
   * Removal errors are swallowed so deactivate always continues through unsync and the rest of its
   * teardown.
   */
  private void unconfigureLoadChart() {
    if (loadChart != null) {
      try {
        loadChart.removeInteractor(interactor);
      }
      catch (Throwable e) {
      }
      try {
        loadChart.removeChartListener(chartListener);
      }
      catch (Throwable e) {
      }
    }
    unsync();
  }


  /**
   * Null guard because loadChart is only created in initializeView.
   */
  private void sync()
  {
    if (loadChart != null) {
      loadChart.sync();
    }
  }

  private void unsync()
  {
    if (loadChart != null) {
      loadChart.unsync();
    }
  }

  /**
   * The listener is detached while stored rows are applied, so the programmatic selection does not
   * trigger it, and is reattached afterwards. It is created once and reused.
   */
  protected void applyRowSelection()
  {
    if (resourceListSelectionListener == null) {
      resourceListSelectionListener = new ResourceTableListSelectionListener(chart);
    }

    chart.getTable().getSelectionModel().removeListSelectionListener(resourceListSelectionListener);
    applySelectedResources();
    chart.getTable().getSelectionModel().addListSelectionListener(resourceListSelectionListener);
  }








  /**
   * Reads stored selections from the Gantt configuration; with none stored, row 0 is selected. For
   * example, "3-5" gives start 3 and end 5, and "4" gives 4 to 4. A non-numeric token makes
   * Integer.valueOf throw NumberFormatException, which is not caught here.
   */
  protected void applySelectedResources()
  {
    IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
    ArrayList<String> selectedResources = ganttConfigInfo.getSelectedResources();
    if ((selectedResources == null) || (selectedResources.size() == 0)) {
      chart.getTable().getSelectionModel().setSelectionInterval(0, 0);
      return;
    }

    // Each entry is either a single row index or a "start-end" row range.
    Iterator<String> selectedResIterator = selectedResources.iterator();
    while (selectedResIterator.hasNext()) {
      String selectedRes = selectedResIterator.next();
      StringTokenizer tokenizer = new StringTokenizer(selectedRes, "-");
      ArrayList<String> indexes = new ArrayList(2);
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        indexes.add(token);
      }
      // An entry with no tokens leaves both at -1; the loop then runs once with -1, and that call
      // throws and is ignored.
      int startIndex = -1;
      int endIndex = -1;
      if (indexes.size() > 1) {
        startIndex = Integer.valueOf(indexes.get(0)).intValue();
        endIndex = Integer.valueOf(indexes.get(1)).intValue();
      } else
      if (indexes.size() > 0) {
        startIndex = Integer.valueOf(indexes.get(0)).intValue();
        endIndex = startIndex;
      }
      // Each pass adds the whole start-end range again. An index past the table's rows throws and
      // is ignored, so stale stored indexes leave the selection unchanged.
      for (int i = startIndex; i <= endIndex; i++) {
        try
        {
          chart.getTable().addRowSelectionInterval(startIndex, endIndex);
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * The model parameter is not read; the interval comes from the time scroll controller.
   */
  protected void applyVisibleTime(IlvGanttModel model)
  {
    IlvTimeInterval interval = resourceViewcontext.getTimeScrollController().getVisibleInterval();
    getLoadChart().setVisibleInterval(interval.getStart(), interval.getDuration());
  }

  private void addMouseLisenerForRosourceTable()
  {
    // The listener works on the chart's table; the popup branch reads the resource from the
    // chart's selection after forcing it to the clicked row.
    final IlvJTable restable = ResourceHoursView.this.chart.getTable();

    restable.addMouseListener(new MouseAdapter()
    {
      // A press with the middle or right button reduces the selection to the clicked row and opens
      // a context menu. Any other press clears the activity highlight.
      public void mousePressed(MouseEvent e) {
        int nModifier = e.getModifiers();
        if (
          ((nModifier & MouseEvent.BUTTON2_MASK) != 0) || (
          (nModifier & MouseEvent.BUTTON3_MASK) != 0)) {
          IlvJTable table = (IlvJTable)e.getSource();
          int menurow = table.rowAtPoint(e.getPoint());
          int selectedcolumn = table.columnAtPoint(e.getPoint());

          int selectedrow = table.getSelectedRow();
          int[] selectedrows = table.getSelectedRows();
          int size = selectedrows.length;

          // Deselects every row except the clicked one, so the menu acts on exactly one resource.
          for (int i = 0; i < size; i++) {
            selectedrow = selectedrows[i];
            if ((menurow != selectedrow) && (selectedrow >= 0)) {
              table.removeRowSelectionInterval(selectedrow, selectedrow);
            }
          }
          table.setRowSelectionInterval(menurow, menurow);
          selectedrow = menurow;
          IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
          // The column identifier doubles as the resource property name used to look up the
          // property's app-link configuration.
          String resourcepropname = (String)table.getColumn(selectedcolumn).getIdentifier();
          IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
          Object objattrvalue = table.getValueAt(selectedrow, selectedcolumn);

          String attrvalue = "";
          // An MXResource value in a column without app links leaves attrvalue as "", which sends
          // control to the generic menu below.
          if (((objattrvalue instanceof MXResource)) && (resproptinfo != null) && (!resproptinfo.hasApplink()))
          {
            objattrvalue = null;
          }
          else {
            attrvalue = objattrvalue == null ? "" : objattrvalue.toString();
          }
          javax.swing.JPopupMenu popupmenu = null;
          if ((resproptinfo != null) && (resproptinfo.hasApplink()) && (attrvalue != null) && (!attrvalue.equals("")))
          {

            popupmenu = new javax.swing.JPopupMenu();
            // After the selection was forced to the clicked row, the first selected resource is
            // that row's resource.
            IlvResource selectedresource = ResourceHoursView.this.chart.getSelectedResources()[0];

            long objectid = 0L;
            String objectname = "";
            HashMap<String, String> applinklist = null;
            String applinkobject = null;
            String attrname = resourcepropname;

            if (selectedresource != null) {
                MXResource resource = (MXResource) selectedresource;
                objectname = (String) resource.getProperty("_REFOBJECTNAME");
                objectid = (Long) resource.getProperty("_OBJECTID");

                applinklist = resproptinfo.getApplinkAppList(objectname);
                applinkobject = resproptinfo.getApplinkObject(objectname);
                attrname = resproptinfo.getAttrName(objectname);
            }

            if ((applinkobject == null) || (applinklist == null) || (applinklist.isEmpty()))
            {
              applinklist = resproptinfo.getApplinkAppList(objectname);
              applinkobject = resproptinfo.getApplinkObject(objectname);
            }

            // Link items appear only when some app is configured for the resource's object;
            // cost-type resources then get no highlight item.
            if ((applinklist != null) && (!applinklist.isEmpty())) {
              ResourceHoursView.this.constructPopupMenu(popupmenu, applinklist, applinkobject, attrname, attrvalue, objectname, "" + objectid);


              if(!objectname.equalsIgnoreCase("costtype") )
              {
                  ResourceHoursView.this.addHighlightMenuItem(popupmenu, selectedresource);
              }

            }
          }
          else {
            // Generic menu. The ROOT row and dummy resources also get the y-axis and legend
            // toggles. objectname stays "" for them and when no resource is selected, so they
            // still get the highlight item; only a missing "_REFOBJECTNAME" or cost type
            // suppresses it.
            popupmenu = new javax.swing.JPopupMenu();
            IlvResource selectedresource = ResourceHoursView.this.chart.getSelectedResources()[0];

            String objectname = "";
            boolean addhideshowlegendyaxismenu = false;
            if (selectedresource != null) {
                String id = selectedresource.getID();

                Boolean dummy = (Boolean) ((MXResource) selectedresource).getProperty("_DUMMY");
                if ((id.equalsIgnoreCase("ROOT") || (dummy != null && dummy))) {
                     addhideshowlegendyaxismenu = true;
                }
                else {
                    MXResource resource = (MXResource) selectedresource;
                    objectname = (String) resource.getProperty("_REFOBJECTNAME");
                }
            }
            popupmenu.removeAll();

            if (addhideshowlegendyaxismenu) {
                ResourceHoursView.this.addHideShowLegendYaxisMenuItem(popupmenu, selectedresource);
            }

            if(objectname != null && !objectname.equalsIgnoreCase("costtype"))
            {
                ResourceHoursView.this.addHighlightMenuItem(popupmenu, selectedresource);
            }
          }

          // Subclasses can add items or return null; the menu is shown only if it ends up with
          // items.
          popupmenu = ResourceHoursView.this.updateTableContextMenu(popupmenu, table);
          if ((popupmenu != null) && (popupmenu.getComponentCount() > 0)) {
            int menulen = 0;
            // In a mirrored GUI the menu is shifted left by its preferred width, or by 200 when
            // that width is 0, so it opens toward the left of the pointer.
            if (ResourceHoursView.this.skdu.isGUIMirrored())
            {
              menulen = (int)popupmenu.getPreferredSize().getWidth();
              if (menulen == 0) {
                menulen = 200;
              }
            }
            popupmenu.show(table, e.getX() - menulen, e.getY());
          }
        }
        else {
          // Any press that is not a middle or right press removes the current activity highlight.
          ResourceHoursView.this.clearHighlightedActivities();
        }
      }
    });
  }

  /**
   * Default hook returns the menu unchanged.
   */
  protected javax.swing.JPopupMenu updateTableContextMenu(javax.swing.JPopupMenu popupmenu, IlvJTable table)
  {
    return popupmenu;
  }

  /**
   * Adds one item per configured app: each map key is an app name, stored as the item's name, and
   * each value is the description shown after the hyperlink caption. The linked value and
   * attribute are sent only when the resource's object differs from the app-link object.
   */
  private void constructPopupMenu(javax.swing.JPopupMenu popupmenu, HashMap<String, String> applinklist, String applinkobject, String attributename, String attrvalue, String objectname, String objectid)
  {
    popupmenu.removeAll();
    applinkvalues.clear();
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
    Iterator<String> appNameIterator = applinklist.keySet().iterator();
    while (appNameIterator.hasNext()) {
      String appname = appNameIterator.next();
      String appdesc = applinklist.get(appname);
      JMenuItem menu1 = new JMenuItem(gocaption + " " + appdesc);
      menu1.setName(appname);

      if (this.skdu.isGUIMirrored()) {
        menu1.setHorizontalAlignment(SwingConstants.RIGHT);
        menu1.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
      }

      // Values are copied from the shared applinkvalues when the item is clicked, then sent as an
      // "applink" event with the chosen app as "linkedapp"; errors are printed, not rethrown.
      menu1.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          Hashtable<String, String> values = new Hashtable();
          try {
            JMenuItem menuitem = (JMenuItem)e.getSource();
            String appname = menuitem.getName();

            values.put("uniqueid", ResourceHoursView.this.applinkvalues.get("uniqueid"));
            values.put("objectname", ResourceHoursView.this.applinkvalues.get("objectname"));
            values.put("linkedvalue", ResourceHoursView.this.applinkvalues.get("linkedvalue"));
            values.put("linkedattribute", ResourceHoursView.this.applinkvalues.get("linkedattribute"));
            values.put("linkedapp", appname);
            SKDUtility.getSKDUtility().sendEvent("applink", ResourceHoursView.this.skdu.getAppName(), values);
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      });
      popupmenu.add(menu1);
    }
  }

  /**
   * When the menu is for a different resource than the one currently highlighted, the old
   * highlight is cleared before the new resource is recorded. The item itself marks that
   * resource's activities when clicked.
   */
  protected void addHighlightMenuItem(javax.swing.JPopupMenu popupmenu, final IlvResource resource)
  {
    if (this.resourceForHighlight == null) {
      this.resourceForHighlight = resource;
    }

    if (resource != this.resourceForHighlight) {
      clearHighlightedActivities();
      this.resourceForHighlight = resource;
    }

    JMenuItem menu1 = new JMenuItem(skdu.getMessage("indicate"));
    menu1.setName("highlight");

    if (skdu.isGUIMirrored()) {
      menu1.setHorizontalAlignment(SwingConstants.RIGHT);
      menu1.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
    }

    menu1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        ResourceHoursView.this.highlightActivities();
      }
    });
    popupmenu.add(menu1);
  }

  /**
   * Menu texts reflect the y-axis and legend state when the menu is built; the actions read the
   * state again at click time and flip it.
   */
  protected void addHideShowLegendYaxisMenuItem(javax.swing.JPopupMenu popupmenu, final IlvResource resource)
  {
    String showhideyaxismenutext = null;
    if (loadChart.isYScaleVisible()) {
      showhideyaxismenutext = skdu.getMessage("HideYAxis");
    }
    else {
      showhideyaxismenutext = skdu.getMessage("ShowYAxis");
    }
    JMenuItem menu1 = new JMenuItem(showhideyaxismenutext);
    menu1.setName("HideShowYAxis");

    if (skdu.isGUIMirrored()) {
      menu1.setHorizontalAlignment(SwingConstants.RIGHT);
      menu1.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
    }

    menu1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean showyaxis = true;
        if (loadChart.isYScaleVisible()) {
          loadChart.setYScaleVisible(false);
          showyaxis = false;
        }
        else {
          loadChart.setYScaleVisible(true);
        }
        // Chart padding is recomputed after the y scale is shown or hidden.
        ChartUtility.autoAdjustChartPadding(resourceViewcontext, loadChart);
      }
    });
    popupmenu.add(menu1);
    String showhidelegandmenutext = null;
    if (loadChart.isLegendVisible()) {
      showhidelegandmenutext = skdu.getMessage("HideLegend");
    }
    else {
      showhidelegandmenutext = skdu.getMessage("ShowLegend");
    }
    JMenuItem menu2 = new JMenuItem(showhidelegandmenutext);
    menu2.setName("HideShowLegend");

    if (skdu.isGUIMirrored()) {
      menu2.setHorizontalAlignment(SwingConstants.RIGHT);
      menu2.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
    }

    menu2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (loadChart.isLegendVisible()) {
          loadChart.setLegendVisible(false);
        }
        else {
          loadChart.setLegendVisible(true);
        }
      }
    });
    popupmenu.add(menu2);
  }

  /**
   * Walks the reservations of resourceForHighlight in the unfiltered MX model, so activities
   * hidden by filters are flagged too. Each activity is recorded and flagged, then the main Gantt
   * table is repainted to show the flag.
   */
  private void highlightActivities()
  {
    if (highlightedActivities == null) {
      highlightedActivities = new ArrayList();
    }

    Iterator reservations = appletGanttModel.getMXGanttModel().reservationIterator(resourceForHighlight);
    while (reservations.hasNext()) {
      IlvReservation reservation = (IlvReservation)reservations.next();
      MXActivity activity = (MXActivity)reservation.getActivity();
      highlightedActivities.add(activity);
      activity.setProperty("_HIGHLIGHTED", new Boolean(true), true);
    }

    resourceViewcontext.getGanttChart().getTable().repaint();
  }

  /**
   * Flags are reset only when there is both a recorded list and a highlighted resource; the main
   * Gantt table is repainted in every case.
   */
  private void clearHighlightedActivities()
  {
    if ((highlightedActivities != null) && (resourceForHighlight != null)) {
      removeHighlightFromActivities();
      resourceForHighlight = null;
    }
    resourceViewcontext.getGanttChart().getTable().repaint();
  }

  private void removeHighlightFromActivities()
  {
    if (highlightedActivities == null) {
      return;
    }
    // Sets each recorded activity's flag back to false, then empties the list so later highlights
    // start fresh.
    Iterator oldActivities = highlightedActivities.iterator();
    while (oldActivities.hasNext()) {
      MXActivity activity = (MXActivity)oldActivities.next();
      activity.setProperty("_HIGHLIGHTED", new Boolean(false), true);
    }

    highlightedActivities.clear();
  }


  /**
   * The printing controller is rebuilt around the current visible window before every print, so
   * output matches what is on screen; printer failures are logged as warnings.
   */
  public void print()
  {
    initPrintingController(loadChart);
    try {
      resourceChartPrintController.print(true);
    }
    catch (PrinterException e) {
      Logger.getLogger("ilog.views.util.print").log(Level.WARNING, "IlvPrintingController.print", e);
    }
  }

  public void printSetup()
  {
    initPrintingController(loadChart);
    resourceChartPrintController.setupDialog(JOptionPane.getFrameForComponent(loadChart), true, true);
  }

  public void printPreview()
  {
    initPrintingController(loadChart);
    resourceChartPrintController.printPreview(JOptionPane.getFrameForComponent(loadChart));
  }

  /**
   * The first call creates the controller and takes the page format from its default document.
   * Later calls reuse the previous document's page format, so print-setup choices carry over. The
   * x range runs from the visible start to start plus duration: a start of 1,000,000 ms and one
   * hour gives 1,000,000 to 4,600,000; the y range is the y axis's data range.
   */
  public static void initPrintingController(IlvScheduleDataChart loadChart) {
    if (resourceChartPrintController == null) {
      resourceChartPrintController = new SKDChartPrintingController(loadChart.getChartArea().getChart());
      IlvChartPrintableDocument doc = (IlvChartPrintableDocument)resourceChartPrintController.getDocument();
      java.util.Date date = loadChart.getVisibleTime();
      long l = date.getTime();
      IlvDuration ilvduration = loadChart.getVisibleDuration();
      IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()), loadChart.getYAxis().getDataRange());
      resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dw, doc.getPageFormat()));
      resourceChartPrintController.setPreviewMode(2);

      if (SKDUtility.getSKDUtility().isGUIMirrored()) {
        resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      }
      else {
        resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
      }
    }
    else {
      IlvChartPrintableDocument doc = (IlvChartPrintableDocument)resourceChartPrintController.getDocument();
      java.util.Date date = loadChart.getVisibleTime();
      long l = date.getTime();
      IlvDuration ilvduration = loadChart.getVisibleDuration();
      IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()), loadChart.getYAxis().getDataRange());
      resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dw, doc.getPageFormat()));

      if (SKDUtility.getSKDUtility().isGUIMirrored()) {
        resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      }
      else {
        resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
      }
    }

    // In a mirrored GUI a setup dialog and a preview window are created and flipped to right to
    // left on every call.
    if (SKDUtility.getSKDUtility().isGUIMirrored()) {
      IlvDocumentSetupDialog setup = resourceChartPrintController.createSetupDialog(JOptionPane.getFrameForComponent(loadChart), true, true);
      IlvSwingUtil.updateComponentTreeOrientation(setup, ComponentOrientation.RIGHT_TO_LEFT);

      java.awt.Window preview = resourceChartPrintController.createPrintPreviewWindow(JOptionPane.getFrameForComponent(loadChart));
      IlvSwingUtil.updateComponentTreeOrientation(preview, ComponentOrientation.RIGHT_TO_LEFT);
    }
  }

  /**
   * Counterpart of detachGanttModelFromViewComponents: the parked models go back on the new load
   * chart and on the table chart, then the recorded rows are reselected. Assumes a detach came
   * first; otherwise the parked models are null.
   */
  public void attachGanttModelToViewComponents()
  {
    loadChart.setGanttModel(loadChartAttachedGanttModel);
    loadChart.setAppletGanttModel(appletGanttModel);
    chart.setGanttModel(chartAttachedGanttModel);
    chart.expandAllRows();

    if (listOfSelectedResourceIndexes != null) {
      Iterator<Integer> selectedIndexIterator = listOfSelectedResourceIndexes.iterator();
      while (selectedIndexIterator.hasNext()) {
        Integer selectedIndex = selectedIndexIterator.next();
        chart.getTable().addRowSelectionInterval(selectedIndex.intValue(), selectedIndex.intValue());
      }
    }

    loadChartAttachedGanttModel = null;
    chartAttachedGanttModel = null;


    // Reselection may leave no resource selected if rows changed; fixResourceSelection falls back
    // to a default row.
    fixResourceSelection();

    if (resourceListSelectionListener != null) {
      resourceListSelectionListener.setEnabled(true);
    }
  }

  /**
   * Parks both current models before they are cleared, so attachGanttModelToViewComponents can
   * restore them.
   */
  public void detachGanttModelFromViewComponents() {
    loadChartAttachedGanttModel = loadChart.getGanttModel();
    chartAttachedGanttModel = chart.getGanttModel();
    detachGanttModelFromViewComponents(loadChartAttachedGanttModel);
  }

  /**
   * Disables the selection listener until attach, records the selected rows, clears all models and
   * replaces the load chart. For example, min 2, max 5 with rows 2 and 4 selected records [2, 4].
   * With no selection both bounds are -1 and nothing is recorded. The model parameter is not read.
   */
  public void detachGanttModelFromViewComponents(IlvGanttModel model) {
    if (resourceListSelectionListener != null) {
      resourceListSelectionListener.setEnabled(false);
    }

    listOfSelectedResourceIndexes = new ArrayList();
    ListSelectionModel resSelectionModel = chart.getTable().getSelectionModel();
    int minSelectionIndex = resSelectionModel.getMinSelectionIndex();
    int maxSelectionIndex = resSelectionModel.getMaxSelectionIndex();
    for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) {
      if (resSelectionModel.isSelectedIndex(i)) {
        listOfSelectedResourceIndexes.add(new Integer(i));
      }
    }

    loadChart.setGanttModel(null);
    loadChart.setAppletGanttModel(null);
    chart.setGanttModel(null);


    // The new load chart gets no interactor or listener here; configureLoadChart adds them on the
    // next activate.
    loadChart = new SKDResourceHourAndAvailabilityChart(chart, resourceViewcontext
      .getGanttChart(), rhViewStyleResolver);
    ChartUtility.setUserLocaleForTimeScale(chart.getTimeScale());
    ChartUtility.setUserLocaleForTimeScale(loadChart.getTimeScale());


      if (skdu.isGUIMirrored()) {
        resourceSplitPan.setLeftComponent(loadChart);
      }
      else {
        resourceSplitPan.setRightComponent(loadChart);
      }

  }

  /**
   * Registered with the filter helper in activate so the selection is repaired after each filter
   * refresh.
   */
  SimpleMessageBus.MessageHandler fixResourcesHandler = new SimpleMessageBus.MessageHandler() {
    public void handleMessage(String msgId, Object... args){
      fixResourceSelection();
    }
  };

  /**
   * Order matters: the load chart is configured and padded first, then pending filters run, and
   * the filter helper and selection are set up. The model_adjusting handler is registered next,
   * and sync comes last.
   */
  public void activate() {
    super.activate();



      configureLoadChart(loadChart);
      ChartUtility.autoAdjustChartPadding(resourceViewcontext, loadChart);


    // A pending QBE filter takes precedence over a regex; both are cleared once applied so the
    // next activate does not reapply them.
    if (needToApplyFilter) {
      if (qbeActivityFilterToApply != null) {
        applyActivityQbeFilterX(qbeActivityFilterToApply);
        qbeActivityFilterToApply = null;
      } else if (regExToApply != null) {
        applyActivityFilterX(regExToApply);
        regExToApply = null;
      }

      needToApplyFilter = false;
    }

    resourceFilterHelper.activate();
    resourceFilterHelper.addFilterRefreshedEvent(fixResourcesHandler);
    fixResourceSelection();
    SimpleMessageBus.getInstance().registerListener("model_adjusting", modelAdjustingHandler, false);

    sync();
  }

  /**
   * The listener is disabled while selection is set programmatically. With nothing selected, row 0
   * is chosen, then row 1 when there are two or more rows: 1 row gives row 0 and 5 rows give row
   * 1. Otherwise the table selection is cleared and the same resources are selected again through
   * the chart, so their rows are found anew after filtering.
   */
  private void fixResourceSelection() {
    if (resourceListSelectionListener != null) {
      resourceListSelectionListener.setEnabled(false);
    }

    if (chart != null) {
      IlvResource[] selected = chart.getSelectedResources();

      if ((selected == null) || (selected.length == 0)) {
        if (chart.getTable().getRowCount() > 0) {
          chart.getTable().getSelectionModel().clearSelection();

          chart.getTable().getSelectionModel().setSelectionInterval(0, 0);
        }

        if (chart.getTable().getRowCount() > 1) {
          chart.getTable().getSelectionModel().clearSelection();

          chart.getTable().getSelectionModel().setSelectionInterval(1, 1);
        }
      }
      else {
        chart.getTable().clearSelection();
        for (IlvResource r : selected) {
          chart.select(r, true);
        }
      }
    }

    if (resourceListSelectionListener != null)
      resourceListSelectionListener.setEnabled(true);
  }

  /**
   * Only acts on models with at least the live-update threshold of reservations. The first
   * argument must be a Boolean: TRUE unsyncs the load chart while the model is adjusting, and any
   * other value syncs it again.
   */
  private SimpleMessageBus.MessageHandler modelAdjustingHandler = new SimpleMessageBus.MessageHandler() {
    public void handleMessage(String msgId, Object... adjusting) {
      if (reservationCount < skdu.getReservationLiveUpdateThreshold()) {
        return;
      }
      if (((Boolean) adjusting[0]).equals(Boolean.TRUE)) {
        unsync();
      }
      else
        sync();
    }
  };

  /**
   * Undoes activate: removes the bus handler, unconfigures and unsyncs the load chart, clears its
   * model and stops the filter helper. It then clears the border of the Gantt sheet scroll pane in
   * any split pane of the main Gantt chart before calling the superclass.
   */
  public void deactivate()
  {
    SimpleMessageBus.getInstance().removeListener("model_adjusting", modelAdjustingHandler);

    unconfigureLoadChart();
    unsync();

    loadChart.setGanttModel(null);

    resourceFilterHelper.deactivate();
    IlvGanttChart gChart = resourceViewcontext.getGanttChart();
    int count = gChart.getComponentCount();
    for (int j = 0; j < count; j++) {
      Component c = gChart.getComponent(j);
      if ((c instanceof JSplitPane)) {
        JSplitPane sp = (JSplitPane)c;
        IlvJScrollGanttSheet x = null;
        if (skdu.isGUIMirrored()) {
          x = (IlvJScrollGanttSheet)sp.getLeftComponent();
        }
        else {
          x = (IlvJScrollGanttSheet)sp.getRightComponent();
        }
        if (x != null) {
          x.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
      }
    }
    super.deactivate();
  }

  /**
   * Always records the filter as pending and drops any pending regex; an inactive view applies it
   * on the next activate.
   */
  public void applyActivityQbeFilter(Map<String, String> qbeActivityFilter)
  {
    this.needToApplyFilter = true;
    this.qbeActivityFilterToApply = qbeActivityFilter;
    this.regExToApply = null;
    if (!isActive()) {
      return;
    }
    applyActivityQbeFilterX(qbeActivityFilter);
  }

  /**
   * A null map resets the activity regex to ".*" and turns off craft filtering. Otherwise the QBE
   * filter is set and a craft set is collected from every reservation in sortGanttModel. LABOR and
   * AMCREW resources add their "_PARENTID" and others add their own ID; resources without
   * "_REFOBJECTNAME" are skipped. Labor L1 under craft C1 plus tool T1 gives {C1, T1}. The
   * resource filter is refreshed either way.
   */
  public void applyActivityQbeFilterX(Map<String, String> qbeActivityFilter) {
    if (qbeActivityFilter == null) {
      activityFilter.setRegex(".*");
      resourceFilter.filterCraftsBasedOnActivities(false);
      resourceFilter.setCraftsNeeded(null);
    }
    else {
      activityFilter.setQbeFilter(qbeActivityFilter);

      HashSet neededCrafts = new HashSet();
      Iterator actIterator = sortGanttModel.activityPreorderIterator();
      while (actIterator.hasNext()) {
        IlvActivity ilvActivity = (IlvActivity)actIterator.next();
        Iterator reservationIterator = sortGanttModel.reservationIterator(ilvActivity);
        while (reservationIterator.hasNext()) {
          IlvReservation ilvReservation = (IlvReservation)reservationIterator.next();
          MXResource mxResource = (MXResource)ilvReservation.getResource();
          String refObjectName = (String)mxResource.getProperty("_REFOBJECTNAME");
          if (refObjectName != null) {
            if ((refObjectName.equals("LABOR")) || (refObjectName.equals("AMCREW")))
            {
              neededCrafts.add((String)mxResource.getProperty("_PARENTID"));
            } else {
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
   * Same pending-then-apply pattern as applyActivityQbeFilter, with the regex replacing any
   * pending QBE map.
   */
  public void applyActivityFilter(String regEx) {
    this.needToApplyFilter = true;
    this.qbeActivityFilterToApply = null;
    this.regExToApply = regEx;
    if (!isActive()) {
      return;
    }
    applyActivityFilterX(regEx);
  }

  /**
   * A blank regex or ".*" turns craft filtering off; any other regex collects crafts exactly as in
   * applyActivityQbeFilterX. A null regex makes trim throw.
   */
  public void applyActivityFilterX(String regEx) {
    activityFilter.setRegex(regEx);
    if ((regEx.trim().length() > 0) && (!regEx.equalsIgnoreCase(".*"))) {
      HashSet neededCrafts = new HashSet();
      Iterator actIterator = sortGanttModel.activityPreorderIterator();
      while (actIterator.hasNext()) {
        IlvActivity ilvActivity = (IlvActivity)actIterator.next();
        Iterator reservationIterator = sortGanttModel.reservationIterator(ilvActivity);
        while (reservationIterator.hasNext()) {
          IlvReservation ilvReservation = (IlvReservation)reservationIterator.next();
          MXResource mxResource = (MXResource)ilvReservation.getResource();
          String refObjectName = (String)mxResource.getProperty("_REFOBJECTNAME");
          if (refObjectName != null) {
            if ((refObjectName.equals("LABOR")) || (refObjectName.equals("AMCREW")))
            {
              neededCrafts.add((String)mxResource.getProperty("_PARENTID"));
            } else {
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

  public IlvScheduleChart getResourceChart()
  {
    return chart;
  }

  /**
   * The class name serves as the chart identifier, so subclasses get their own identifiers.
   */
  public String getChartId() {
    return getClass().getName();
  }

  /**
   * The split pane between the resource table and the load chart.
   */
  public Object getDividerComponent()
  {
    return resourceSplitPan;
  }
}
