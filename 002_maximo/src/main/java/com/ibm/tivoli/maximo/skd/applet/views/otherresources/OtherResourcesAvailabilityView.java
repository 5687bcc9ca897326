/*
 * Shows, in its own schedule chart, the availability of other resources for the work order or PM
 * selected in the parent Gantt chart. A selection message from the bus, or a finished
 * user-property change on the matching activity, leads to updateChartForSelection. That method
 * builds a RequestData and hands it to updateModelFor, which fetches an Availability
 * asynchronously and wraps it in an AvailabilityGanttModel. currentData, lastRequest and padding
 * are shared by the menu actions and the fetch path. setResourceViewContext must run before
 * initializeView, and initializeView before attachModel and activate, because each one uses the
 * context or the chart set by the one before.
 */
package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.NullTooltipPolicy;
import com.ibm.tivoli.maximo.skd.applet.util.ReadOnlyTableModel;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SimpleContextMenuMouseAdapter;
import com.ibm.tivoli.maximo.skd.applet.util.UIUtility;
import com.ibm.tivoli.maximo.skd.applet.widget.Tooltips;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.graphic.IlvActivitySimpleLayout;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.ActivityUserPropertyEvent;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.util.swing.tree.IlvDefaultTreeCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.table.TableColumn;

public class OtherResourcesAvailabilityView extends AbstractResourceView implements LazyResourceView.IsLazy {

    public static final String FETCH_INTERVAL_DAYS_PROP = "mxe.skd.availabilitydaterange";
    /**
     * Shared empty model shown whenever there is no data, and swapped in for a moment while the
     * layout is toggled.
     */
    private static final IlvDefaultGanttModel EMPTY_MODEL = new IlvDefaultGanttModel();

    private SKDUtility skdu;
    private ResourceViewContext resourceViewcontext;
    private IlvScheduleChart chart;
    /**
     * Ensures the user's locale is applied to the time scale only once, on the first attachModel.
     */
    private boolean timescalelocalized;

    /**
     * Refreshes the chart only after a user property has changed, not on the about-to-change
     * event. The changed activity's _REFOBJECTNAME and _OBJECTID must both equal those of the
     * request behind the data now shown.
     */
    private class UpdateActivityListener implements ActivityListener {
        @Override
        public void activityChanged(ActivityEvent ae) {
            if (!isActive()) { return; }
            if (!(ae instanceof ActivityUserPropertyEvent)) { return; }
            ActivityUserPropertyEvent aup = (ActivityUserPropertyEvent)ae;
            if (aup.isAboutToChangeEvent()) { return; }
            MXActivity act = (MXActivity)ae.getActivity();
            String objectRef = (String)act.getProperty("_REFOBJECTNAME");
            Long objectId = (Long)act.getProperty("_OBJECTID");
            if ((currentData == null) || (currentData.getRequest() == null) || (objectRef == null) || (objectId == null)) { return; }
            if (objectRef.equals(currentData.getRequest().objectRef) && objectId.equals(currentData.getRequest().objectId)) {
                updateChartForSelection();
            }
        }
    }

    /**
     * Amount passed to padStart/padEnd. The default is 7, and activate replaces it from the system
     * property, clamped at zero, so a value of -3 becomes 0.
     */
    private int padding = 7;
    private AvailabilityDataManager dataManager = new AvailabilityDataManager();
    private Availability currentData;

    private ActivityListener activityListener;
    private IlvGanttModel parentGanttModel = null;
    private RequestData lastRequest;

    public OtherResourcesAvailabilityView() {
        skdu = SKDUtility.getSKDUtility();
    }

    /**
     * Registered in initializeView for "selected_activities_event"; it ignores messages while the
     * view is inactive.
     */
    SimpleMessageBus.MessageHandler selectedParentActivitiesHandler = new SimpleMessageBus.MessageHandler() {
        @Override
        public void handleMessage(String msgId, Object... args) {
            if (!isActive()) { return; }
            updateChartForSelection();
        }
    };

    @Override
    public Component initializeView() {
        chart = new IlvScheduleChart();
        skdu.enforceOrientation(chart);
        chart.setRowHeight(skdu.getDefaultRowHeight());
        // Wraps the table's existing model in a ReadOnlyTableModel.
        chart.getTable().setModel(new ReadOnlyTableModel(chart.getTable().getModel()));
        chart.setGanttSheetToolTipsEnabled(true);
        chart.getTable().setToolTipPolicy(NullTooltipPolicy.INSTANCE);
        Tooltips.sharedInstance().configureTooltipForChart(chart);
        resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);
        chart.setActivityLayout(new IlvActivitySimpleLayout());
        chart.getGanttSheet().setInteractor(null);
        // Column 2 is removed before column 1 because removing 1 first would shift the old column
        // 2 down to index 1.
        chart.getTable().removeColumn(chart.getTable().getColumn(2));
        chart.getTable().removeColumn(chart.getTable().getColumn(1));
        // Any failure here, such as the renderer not being an IlvDefaultTreeCellRenderer, is
        // swallowed and the leaf icon stays as it was.
        try {
            IlvTreeColumn treeCol = chart.getTable().getTreeColumn(0);
            IlvDefaultTreeCellRenderer r = (IlvDefaultTreeCellRenderer)treeCol.getRenderer();
            r.setLeafIcon(null);
        } catch (Exception e1) {
        }
        // Looks the column up by the identifier "Name" and gives it a localized header.
        chart.getTable().getColumn("Name").setHeaderValue(skdu.getMessage("ganttviewer_otherres_rootcategory_label"));
        
        // stretch the last column so the table fills its viewport
        chart.getTable().getParent().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Component c = e.getComponent();
                // The space left for the last column is the viewport width minus the width of all
                // other columns. With a viewport of 800, a table of 600 and a last column of 150,
                // the other columns take 450, so the last column is set to 350. It is never set
                // when the difference is zero or negative.
                int viewWidth = c.getWidth();
                TableColumn tc = chart.getTable().getColumnModel().getColumn(chart.getTable().getColumnCount() - 1);
                int tableWidth = chart.getTable().getWidth() - tc.getWidth();
                int diffWidth = viewWidth - tableWidth;
                if (diffWidth > 0) { tc.setPreferredWidth(diffWidth); }
            }
        });
        chart.setActivityRendererFactory(new ActivityRendererFactory());
        
        //copy some selected information from parent
        IlvGanttChart gChart = resourceViewcontext.getGanttChart();
        IlvGanttSheet ganttSheet = chart.getGanttSheet();
        // Reuses the parent sheet's vertical grid so both charts draw the same time lines.
        ganttSheet.setVerticalGrid(gChart.getGanttSheet().getVerticalGrid());

        SimpleMessageBus.getInstance().registerListener("selected_activities_event", selectedParentActivitiesHandler, true);
        // Repaints the sheet on every time scroll.
        chart.getTimeScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) { chart.getGanttSheet().repaint(); }
        });

        
        // A new popup menu is built on each request. Every action works from currentData's
        // request, so each is a no-op while nothing is loaded.
        chart.getGanttSheet().addMouseListener(new SimpleContextMenuMouseAdapter() {
            @Override
            public JPopupMenu getMenu(MouseEvent e) {
                JPopupMenu menu = new JPopupMenu();
                JMenuItem item;
                
                item = new JMenuItem(skdu.getMessage("ganttviewer_otherres_show_start_label"));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) { fetchMoreStartTimeData(); }
                });
                menu.add(item);

                item = new JMenuItem(skdu.getMessage("ganttviewer_otherres_show_end_label"));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) { fetchMoreEndTimeData(); }
                });
                menu.add(item);

                item = new JMenuItem(skdu.getMessage("ganttviewer_otherres_show_visible_label"));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) { fetchForVisibleRange(); }
                });
                menu.add(item);
                
                item = new JMenuItem(skdu.getMessage("ganttviewer_otherres_toggle_view_label"));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        toggleLayoutView();
                    }
                });
                menu.add(item);
                
                item = new JMenuItem(skdu.getMessage("ganttviewer_otherres_refresh_label"));
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        refreshDataForCurrentView();
                    }
                });
                menu.add(item);
                skdu.enforceOrientation(menu);
                return menu;
            }
        });

        // Created here but only attached to the parent model in activate.
        activityListener = new UpdateActivityListener();
        skdu.enforceBIDIColumnLayout(chart.getTable());
        applyVisibleTime();
        return chart;
    }
    
    /**
     * Drops all cached data before refetching, so isFetchRequired forces a server round trip even
     * for an identical request. Does nothing when no data is loaded.
     */
    private void refreshDataForCurrentView() {
        if (currentData == null) { return; }
        dataManager.clearCache();
        // Copied so the request held by currentData is not mutated or shared with the new fetch.
        RequestData req = currentData.getRequest().copy();
        updateModelFor(req);
    }

    /**
     * Toggle layout between tiled view and simple view.
     */
    private void toggleLayoutView() {
        // When leaving the tiled layout, the model is detached while the layout and row height are
        // reset, then reattached and its rows expanded again.
        boolean tiled = chart.getGanttSheet().getActivityLayout() instanceof IlvActivityTileLayout;
        if (tiled) {
            IlvGanttModel m = chart.getGanttModel();
            chart.setGanttModel(EMPTY_MODEL);
            chart.setActivityLayout(new IlvActivitySimpleLayout());
            chart.setRowHeight(skdu.getDefaultRowHeight());
            chart.setGanttModel(m);
            chart.expandAllRows();
        } else {
            chart.setActivityLayout(new IlvActivityTileLayout(chart));
        }
    }


    protected void fetchForVisibleRange() {
        // Uses the current request's object but replaces its time window with the chart's visible
        // interval. Does nothing when no data is loaded.
        if (currentData == null) { return; }
        RequestData req = currentData.getRequest().copy();
        IlvTimeInterval ti = chart.getVisibleInterval();
        req.startTime = ti.getStart().getTime();
        req.endTime = ti.getEnd().getTime();
        updateModelFor(req);
    }

    /**
     * Widens the window by padding at the start only; the copy leaves currentData's request
     * unchanged.
     */
    protected void fetchMoreStartTimeData() {
        if (currentData == null) { return; }
        RequestData req = currentData.getRequest().copy();
        req.padStart(padding);
        updateModelFor(req);
    }

    /**
     * Same as fetchMoreStartTimeData but pads the end.
     */
    protected void fetchMoreEndTimeData() {
        if (currentData == null) { return; }
        RequestData req = currentData.getRequest().copy();
        req.padEnd(padding);
        updateModelFor(req);
    }

    /**
     * Reduces the selection to one activity and climbs to its work order or PM ancestor. If one is
     * found, it requests that activity's availability with the end padded; otherwise it clears the
     * chart. A null selection array leaves the chart as it is.
     */
    private void updateChartForSelection() {
        if (!isActive()) { return; }
        RequestData req = null;
        IlvActivity[] activites = resourceViewcontext.getGanttChart().getSelectedActivities();
        if (activites != null) {
            MXActivity act = getActivityWithOtherResources(getActivity(activites));
            if (Activities.isWorkorder(act) || Activities.isPM(act)) {
                req = new RequestData(act);
                req.padEnd(padding);
                updateModelFor(req);
            } else { updateModel(null); }
        }
    }

    /**
     * Walks up the parent chain of the parent Gantt model until it reaches a work order or PM. It
     * returns null on a null activity or on any exception.
     */
    private MXActivity getActivityWithOtherResources(MXActivity activity) {
        try {
            if (activity == null) { return null; }
            if (Activities.isWorkorder(activity) || Activities.isPM(activity)) { return activity; }
            return getActivityWithOtherResources((MXActivity)Activities.getParent(activity, resourceViewcontext.getGanttChart().getGanttModel()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for an empty array and the activity itself for one element. For several
     * elements it returns their common parent, or null if any element has a different parent. For
     * example, two tasks of the same work order yield that work order. If the first element has no
     * parent, the rest are not checked and null is returned.
     */
    private MXActivity getActivity(IlvActivity[] activites) {
        if ((activites == null) || (activites.length == 0)) { return null; }
        if (activites.length == 1) { return (MXActivity)activites[0]; }
        MXActivity parent = (MXActivity)Activities.getParent(activites[0], resourceViewcontext.getGanttChart().getGanttModel());
        if (parent != null) {
            for (int i=1; i<activites.length; i++) {
                if (!parent.equals(Activities.getParent(activites[i], resourceViewcontext.getGanttChart().getGanttModel()))) { return null; }
            }
        }
        return parent;
    }

    private synchronized void updateModelFor(final RequestData req) {
        // Because && binds tighter than ||, this returns early when the manager is busy with this
        // request, or when the request equals lastRequest and no fetch is required.
        if (dataManager.isBusy(req) || req.equals(lastRequest) && !dataManager.isFetchRequired(req)) { return; }
        lastRequest = req;
        // Clears the chart before fetching, so an empty or failed reply leaves it empty.
        updateModel(null);
        // The loading popup is hidden in both callbacks. A null reply is only logged in debug
        // mode, and an error also shows a dialog.
        final Popup popup = UIUtility.createAndShowPopup(skdu.getMessage("ganttviewer_otherres_loading_msg"), chart.getGanttSheet());
        dataManager.fetch(req, new SerializedDataManager.AsyncReply<Availability>() {
            @Override
            public void onSuccess(Availability data) {
                UIUtility.hidePopup(popup);
                if (data == null) {
                    if (skdu.isDebugMode()) { skdu.logDebugMessage("No data for request "+req); }
                    return;
                }
                updateModel(data);
            }
            @Override
            public void onError(Throwable t) {
                UIUtility.hidePopup(popup);
                if (skdu.isDebugMode()) { skdu.logDebugMessage("Unable to read remote data for "+req, t); }
                JOptionPane.showMessageDialog(chart, skdu.getMessage("ganttviewer_otheres_servererror"));
            }
        });
    }

    /**
     * Null data selects EMPTY_MODEL and forgets lastRequest. Setting currentData to null makes the
     * context-menu actions do nothing until new data arrives.
     */
    private void updateModel(Availability data) {
        IlvGanttModel model = null;
        if (data == null) {
            model = EMPTY_MODEL;
            lastRequest = null;
        }
        else { model = new AvailabilityGanttModel(data); }
        currentData = data;
        chart.setGanttModel(model);
        chart.expandAllRows();
    }

    /**
     * Detaches the listener from the previous parent model. The new model gets the listener only
     * in activate, not here.
     */
    @Override
    public void attachModel(AppletGanttModel model) {
        if ((this.parentGanttModel != null) && (activityListener != null)) { this.parentGanttModel.removeActivityListener(activityListener); }
        this.parentGanttModel = model.getMXGanttModel();
        applyVisibleTime();
        if(!timescalelocalized){
            UIUtility.setUserLocaleForTimeScale(chart.getTimeScale());
            timescalelocalized = true;
        }
    }
    
    /**
     * Syncs the visible window with the shared time scroll controller and hides this chart's own
     * horizontal scroll bar.
     */
    protected void applyVisibleTime() {
        Activities.applyVisibleTime(resourceViewcontext.getTimeScrollController(), chart);
        chart.setHorizontalScrollBarVisible(false);
    }

    @Override
    public void setResourceViewContext(ResourceViewContext context) { this.resourceViewcontext = context; }

    /**
     * Registers the activity listener and reads the padding property. It reloads for the current
     * selection only when gantt config info is available.
     */
    @Override
    public void activate() {
        super.activate();
        if (this.parentGanttModel != null) { this.parentGanttModel.addActivityListener(activityListener); }
        if (skdu.getGanttConfigInfo() != null) {
            HashMap<String, Object> props = skdu.getGanttConfigInfo().getSystemPropMap();
            if ((props != null) && props.containsKey(FETCH_INTERVAL_DAYS_PROP)) {
                padding = Math.max((Integer)props.get(FETCH_INTERVAL_DAYS_PROP), 0);
            }
            updateChartForSelection();
        }
    }

    /**
     * Removes the activity listener; the bus handler stays registered but does nothing while
     * inactive.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        if (this.parentGanttModel != null) { this.parentGanttModel.removeActivityListener(activityListener); }
    }
    
    @Override
    public Object getDividerComponent() { return chart; }
    
}
