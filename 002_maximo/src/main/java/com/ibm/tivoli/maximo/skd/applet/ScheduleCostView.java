/*
 * Shows resource costs as a split pane: a cost category table on one side and a schedule cost
 * chart on the other, both driven by a schedule chart whose hidden Gantt sheet leaves only its
 * resource table in use. attachModel wraps the applet's base Gantt model in a filter model that
 * joins the shared activity filter with this view's resource cost filter. It then gives that model
 * to the chart and the cost table, loads cost reservations into the cost chart, rebuilds the
 * resource columns, localizes the time scales and restores the saved row selection.
 * setResourceViewContext must run before initializeView, and initializeView must run before
 * attachModel, because each step uses what the previous one stored. Filters requested while the
 * view is inactive are stored and replayed in activate. The detach and attach methods save and
 * restore the models and selected rows around model changes, and printing goes through one static
 * printing controller.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.action.SKDChartPrintingController;
import com.ibm.tivoli.maximo.skd.applet.event.ResourceTableListSelectionListener;
import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceCostFilter;
import com.ibm.tivoli.maximo.skd.applet.graphic.interactor.SKDScheduleInfoViewInteractor;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.AppLinkCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDDefaultTableCellRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDResourceTableToolTipPolicy;
import com.ibm.tivoli.maximo.skd.applet.resview.AbstractResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.ChartUtility;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.JTableUtils;
import com.ibm.tivoli.maximo.skd.applet.util.Log;
import com.ibm.tivoli.maximo.skd.applet.util.NullTooltipPolicy;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;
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
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.IlvJScrollPane;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.gantt.property.IlvFormattedNumberProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.scale.IlvDayTimeScaleRow;
import ilog.views.gantt.scale.IlvHourTimeScaleRow;
import ilog.views.gantt.scale.IlvMonthTimeScaleRow;
import ilog.views.gantt.scale.IlvQuarterTimeScaleRow;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.scale.IlvYearTimeScaleRow;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvJTreeStringRenderPolicy;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.schedule.IlvScheduleDataChart;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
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
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ScheduleCostView extends AbstractResourceView implements HasResourceChart, LazyResourceView.IsLazy {
	private static final String NAME_COLUMN = "Name";
	private IlvScheduleChart chart = null;
	private JSplitPane resourceSplitPan = null;
	private SKDScheduleCostChart loadChart;
	private ResourceViewContext resourceViewcontext = null;
	private AppletGanttModel appletGanttModel = null;
	/**
	 * Model taken off the cost chart by detachGanttModelFromViewComponents and put back by
	 * attachGanttModelToViewComponents; it is null outside that pair, and attachModel also resets
	 * it.
	 */
	private IlvGanttModel loadChartAttachedGanttModel = null;
	/**
	 * Model taken off the schedule chart at detach time; on attach it is set on both the chart and
	 * the cost table.
	 */
	private IlvGanttModel chartAttachedGanttModel = null;
	/**
	 * Row indexes that were selected in the chart table at detach time; they are reselected in the
	 * cost table on attach.
	 */
	private ArrayList<Integer> listOfSelectedResourceIndexes = null;
	/**
	 * Makes attachModel localize the time scales only on its first call; detach localizes the
	 * replacement cost chart's time scale itself.
	 */
	private boolean timescalelocalized = false;
	private ResourceTableListSelectionListener resourceListSelectionListener = null;
	private SKDUtility skdu = null;
	private Hashtable<String, String> applinkvalues = null;
	private IlvResource resourceForHighlight = null;
	private ArrayList<MXActivity> highlightedActivities = null;
	/**
	 * Static, so one controller serves every instance; initPrintingController creates it on first
	 * use and only replaces its document afterwards.
	 */
	private static SKDChartPrintingController resourceChartPrintController;

	/**
	 * Filter model over the base Gantt model; the chart and the cost table show it, and the filter
	 * methods walk its activities to collect crafts.
	 */
	private IlvBasicFilterGanttModel sortGanttModel;
	private SKDActivityAttrFilter activityFilter;
	private SKDResourceCostFilter resourceFilter;

	/**
	 * Pending filter request: set by applyActivityQbeFilter or applyActivityFilter, and consumed
	 * and cleared in activate.
	 */
	boolean needToApplyFilter;
	Map<String, String> qbeActivityFilterToApply;
	String regExToApply;

	CostCategoryTable costTable = null;

	/**
	 * Number of reservations counted when the model was attached; modelAdjustingHandler compares
	 * it with the live update threshold.
	 */
	long reservationCount = 0;

	/**
	 * The resource filter is built here so that it already exists when attachModel passes it to
	 * the filter model.
	 */
	public ScheduleCostView() {
		super();
		this.skdu = SKDUtility.getSKDUtility();
		this.applinkvalues = new Hashtable<String, String>();

		this.resourceFilter = new SKDResourceCostFilter();
	}

	/**
	 * Guarded because the message handler can call this before initializeView has created the cost
	 * chart.
	 */
	protected void sync() {
		if (loadChart != null) {
			this.loadChart.sync();
			System.out.println("sync");
		}
	}

	protected void unsync() {
		if (loadChart != null) {
			System.out.println("unsync");
			this.loadChart.unsync();
		}
	}

	@Override
	public void attachModel(AppletGanttModel appletGanttModel) {
		this.appletGanttModel = appletGanttModel;
		this.loadChartAttachedGanttModel = null;
		this.chartAttachedGanttModel = null;
		this.listOfSelectedResourceIndexes = null;
		IlvScheduleChart chart = getScheduleChart();

		if (this.skdu.isDebugMode()) {
			this.skdu.logDebugMessage("viewer attachModel got Chart...." + chart);
		}

		// This is the same filter object the applet's sort-and-filter model holds, so regex and
		// QBE settings made later in this view act on that object as well.
		this.activityFilter = (SKDActivityAttrFilter) appletGanttModel.getSortAndFilterGanttModel().getActivityFilter();
		activityFilter.showHiddenActivities(true);
		// The base Gantt model is wrapped rather than the sort-and-filter model, so this view
		// applies its own resource cost filter on top of the activity filter.
		this.sortGanttModel = new IlvBasicFilterGanttModel(appletGanttModel.getMXGanttModel(), activityFilter, this.resourceFilter);
		chart.setGanttModel(sortGanttModel);

		if (this.skdu.isDebugMode()) {
			this.skdu.logDebugMessage("viewer attachModel set Chart model");
		}
		if (appletGanttModel == null) {
			return;
		}
		chart.getGanttSheet().setActivityLayout(new IlvActivityTileLayout(chart));

		if (this.skdu.isDebugMode()) {
			this.skdu.logDebugMessage("viewer attachModel set ActivityLayout on chart sheet");
		}
		chart.expandAllRows();
		if (this.skdu.isDebugMode()) {
			this.skdu.logDebugMessage("viewer attachModel chart expandAllRows called");
		}
		this.loadChart.setAppletGanttModel(appletGanttModel);
		if (appletGanttModel != null) {
			// Cost reservations are loaded from the unfiltered base model, while the tables show
			// the filtered one.
			this.loadChart.loadCostTypeReservation(appletGanttModel.getMXGanttModel());
		}
		// The cost table gets the same filtered model as the chart, so its rows follow the chart's
		// resource rows.
		this.costTable.setGanttModel(sortGanttModel);
		applyVisibleTime(appletGanttModel.getMXGanttModel());

		addCustomerColumnsForResource();
		// Both the schedule chart and the cost chart scales are localized together, once per view.
		if (!timescalelocalized) {
			setUserLocaleForTimeScale(chart.getTimeScale());
			setUserLocaleForTimeScale(this.loadChart.getTimeScale());
			timescalelocalized = true;
		}

		JTableUtils.addShowWorkForSelectedResourceToTable(chart);

		// Runs after the columns are rebuilt, so the restored selection refers to the final table.
		applyRowSelection();

		reservationCount = Activities.countReservations(chart);
	}

	@SuppressWarnings("serial")
	@Override
	public Component initializeView() {
		this.chart = new IlvScheduleChart();
		// Registering with the shared time scroll controller keeps this chart scrolling in step
		// with the other time-based charts.
		resourceViewcontext.getTimeScrollController().addTimeScrollable(chart);
		// The cost chart is tied to both this schedule chart and the main Gantt chart, and
		// syncXAxis later aligns it with the Gantt chart.
		this.loadChart = new SKDScheduleCostChart(chart, this.resourceViewcontext.getGanttChart());
		configureTable(chart);
		chart.setVisibleIntervalAnimationSteps(0);
		// Only the resource table of the schedule chart is used; the cost chart takes the place of
		// its Gantt sheet.
		chart.setGanttSheetVisible(false);
		chart.getGanttSheet().setExpandableGanttConfigurationImpl(null);
		chart.getTable().setToolTipPolicy(new SKDResourceTableToolTipPolicy());
		this.costTable = new CostCategoryTable(chart, this);

		// Tooltips are turned off on the cost table, while the chart table keeps the resource
		// tooltip policy set just above.
		this.costTable.setToolTipPolicy(NullTooltipPolicy.INSTANCE);

		IlvJScrollPane ctScrollPane = new IlvJScrollPane(costTable);

		if (this.skdu.isGUIMirrored()) {
			ctScrollPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			this.resourceViewcontext.getGanttChart().applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		this.resourceSplitPan = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// In mirrored layouts the sides are swapped, so the table stays at the reading start of
		// the line and the chart after it.
		if (this.skdu.isGUIMirrored()) {
			this.resourceSplitPan.setLeftComponent(loadChart);
			this.resourceSplitPan.setRightComponent(ctScrollPane);
		} else {
			this.resourceSplitPan.setLeftComponent(ctScrollPane);
			this.resourceSplitPan.setRightComponent(loadChart);
		}

		addMouseLisenerForRosourceTable();

		JTableUtils.registerUserPropertyUpdateListener(chart.getTable(), "SKDRESOURCE");

		this.skdu.enforceBIDIColumnLayout(chart.getTable());
		this.skdu.enforceBIDIColumnLayout(costTable);

		return resourceSplitPan;
	}

	@Override
	public void setResourceViewContext(ResourceViewContext context) {
		this.resourceViewcontext = context;
	}

	public IlvScheduleChart getScheduleChart() {
		return chart;
	}

	public SKDScheduleCostChart getLoadChart() {
		return this.loadChart;
	}

	/**
	 * Widens the "Name" column to a preferred 250 pixels before any columns are rebuilt.
	 */
	protected void configureTable(IlvScheduleChart chart) {
		IlvJTable table = chart.getTable();
		TableColumn column = table.getColumn(NAME_COLUMN);
		column.setPreferredWidth(250);
	}

	/**
	 * One interactor instance is both added and removed, so configureLoadChart and
	 * unconfigureLoadChart act on the same object.
	 */
	SKDScheduleInfoViewInteractor interactor = new SKDScheduleInfoViewInteractor();

	/**
	 * When the cost chart's area changes, the padding is recomputed if the Y scale is shown, and
	 * the X axis is then realigned with the Gantt chart. Any error from the padding step is
	 * swallowed so that the X axis sync still runs.
	 */
	ChartListener chartListener = new ChartListener() {
		public void chartAreaChanged(ChartAreaEvent event) {
			try {
				if (loadChart.isYScaleVisible()) {
					ChartUtility.autoAdjustChartPadding(resourceViewcontext, loadChart);
				}
			} catch (Throwable t) {
			}
			loadChart.syncXAxis(resourceViewcontext.getGanttChart());
		}
	};

	/**
	 * Called from activate; it copies the chart's visible window, sets the non-working-hour grid,
	 * applies the hidden Y axis and legend settings, wires the interactor and listener, and
	 * finally syncs.
	 */
	protected void configureLoadChart(SKDScheduleCostChart loadChart) {
		loadChart.setVisibleInterval(chart.getVisibleTime(), chart.getVisibleDuration());
		loadChart.setXGrid(this.resourceViewcontext.getNonWorkingHourGrid());
		loadChart.setMinimumSize(new Dimension(50, 50));

		if (this.skdu.hidingYAxis()) {
			loadChart.setYScaleVisible(false);
		}

		if (this.skdu.hidingLegend()) {
			loadChart.setLegendVisible(false);
		}

		loadChart.addInteractor(interactor);
		loadChart.addChartListener(chartListener);

		loadChart.sync();
	}

	/**
	 * Undoes configureLoadChart from deactivate; removal errors are ignored, so an unconfigure
	 * without a matching configure does not throw.
	 */
	protected void unconfigureLoadChart(SKDScheduleCostChart loadChart) {
		Log.v("unconfiguring Load Chart");
		loadChart.unsync();
		try {
			loadChart.removeInteractor(interactor);
		} catch (Throwable t) {

		}
		try {
			loadChart.removeChartListener(chartListener);
		} catch (Throwable t) {

		}
	}

	/**
	 * The selection listener is lazily created once, then detached while saved selections are
	 * applied, so the programmatic selection does not fire it; it is reattached afterwards.
	 */
	protected void applyRowSelection() {
		if (this.resourceListSelectionListener == null) {
			this.resourceListSelectionListener = new ResourceTableListSelectionListener(chart);
		}
		this.chart.getTable().getSelectionModel().removeListSelectionListener(this.resourceListSelectionListener);
		applySelectedResources();
		this.chart.getTable().getSelectionModel().addListSelectionListener(this.resourceListSelectionListener);
	}

	/**
	 * Each saved entry is a row range "start-end" or a single row "n". For example, "2-4" selects
	 * rows 2 to 4, "6" selects row 6 alone, and in "1-3-5" only the first two tokens count, giving
	 * rows 1 to 3. With no saved entries, row 0 is selected.
	 */
	protected void applySelectedResources() {
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		ArrayList<String> selectedResources = ganttConfigInfo.getSelectedResources();
		if ((selectedResources == null) || (selectedResources.size() == 0)) {
			costTable.addRowSelectionInterval(0, 0);
			return;
		}
		Iterator<String> selectedResIterator = selectedResources.iterator();
		while (selectedResIterator.hasNext()) {
			String selectedRes = selectedResIterator.next();
			StringTokenizer tokenizer = new StringTokenizer(selectedRes, "-");
			ArrayList<String> indexes = new ArrayList<String>(2);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				indexes.add(token);
			}
			int startIndex = -1, endIndex = -1;
			if (indexes.size() > 1) {
				// Integer.valueOf sits outside the try, so a token that is not a number throws
				// NumberFormatException out of this method.
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = Integer.valueOf(indexes.get(1));
			} else if (indexes.size() > 0) {
				startIndex = Integer.valueOf(indexes.get(0));
				endIndex = startIndex;
			}
			for (int i = startIndex; i <= endIndex; i++) {
				try {
					// JTable rejects out-of-range rows with an exception; it is swallowed, so a
					// saved range that no longer fits the table is skipped.
					costTable.addRowSelectionInterval(startIndex, endIndex);
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * The visible interval comes from the shared time scroll controller, so the cost chart opens
	 * on the same window as the other charts.
	 */
	protected void applyVisibleTime(IlvGanttModel model) {
		IlvTimeInterval interval = this.resourceViewcontext.getTimeScrollController().getVisibleInterval();
		getLoadChart().setVisibleInterval(interval.getStart(), interval.getDuration());
	}

	/*
	 * This method will add the custom columns/properties for resource as
	 * user defined through configuration for view "resource" in Maximo.
	 * 
	 * Basically it will scan for all the columns of resource table and 
	 * remove any column whose property is not configured as always visible
	 * in Application i.e Maximo. And will add the customer defined custom
	 * properties in gantt chart.
	 */
	private void addCustomerColumnsForResource() {
		//get handler to SKDUtility
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

		// The first pass walks columns from last to first, so removing a column never shifts the
		// index of one still to be visited; with 4 columns it visits 3, 2, 1 and 0.
		IlvJTable rtable = this.chart.getTable();

		// get ilist of cusotm resource properties names
		Iterator resourcesnamesIterator = ganttConfigInfo.getResourcePropertyNames();

		//get total number of columns
		int noOfColumns = rtable.getColumnCount();

		//need to first hide all the columns and adjust their positions 
		if (noOfColumns > 0) {
			//as we are adding columns ... after adding the column count would be more
			int noOfColumnsToRemove = noOfColumns;
			for (int i = 0; i < noOfColumnsToRemove; i++) {
				//get the table column
				TableColumn tc = (TableColumn) rtable.getColumn((noOfColumns - 1) - i);
				// The table identifiers "Qty" and "Name" are mapped to the configuration names
				// "quantity" and "name"; other identifiers are looked up as they are.
				String resourcepropname = (String) tc.getIdentifier();

				if (resourcepropname.equals("Qty")) {
					resourcepropname = "quantity";
				} else if (resourcepropname.equals(NAME_COLUMN)) {
					resourcepropname = "name";
				}

				// for resources, need to deal with "Name" as well.

				//get handler to custom resourcepropetyinfo
				IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
				// A kept column gets its configured title without markers. The name column also
				// gets a render policy whose isEditable returns false, so names cannot be edited
				// in the tree.
				if ((resproptinfo != null) && resproptinfo.isAlwaysVisible()) {

					if ((resproptinfo != null) && resproptinfo.isAlwaysVisible()) {
						if (resourcepropname.equals("name")) {
							Object namecolumn = tc.getIdentifier();
							tc.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
							IlvTreeColumn treeColumn = (IlvTreeColumn) rtable.getTreeColumn(rtable.getColumn(namecolumn));
							treeColumn.setRenderPolicy(new IlvJTreeStringRenderPolicy(new IlvResourceNameProperty()) {
								public boolean isEditable(IlvHierarchyNode row) {
									return false;
								}
							});
						} else {
							tc.setHeaderValue(SKDUtility.removeMarkers(resproptinfo.getTitle()));
						}
					}
				} else {
					// Columns with no configuration entry, or with one that is not always visible,
					// are removed; the second pass may add them back as custom columns.
					rtable.removeColumn(tc);
				}
			}
		}
		// end of removing all the columns in resource table
		int showcolindex = 0;
		// The second pass follows the configured property order, and showcolindex is the next
		// display slot, so shown columns end up left to right in configuration order.
		while (resourcesnamesIterator.hasNext()) {
			//get resourcer property name
			String resourcepropname = (String) resourcesnamesIterator.next();
			Log.vv("**************resourcepropname" + resourcepropname);

			// These four properties are never shown in this view, whatever the configuration says.
			if (resourcepropname.equalsIgnoreCase("DEFAULTSKILL") || resourcepropname.equalsIgnoreCase("SHIFTNUM")
					|| resourcepropname.equalsIgnoreCase("DEFAULTVENDOR") || resourcepropname.equalsIgnoreCase("REPAIRLOC")) {
				continue;
			}

			//get handler to custom resourcepropetyinfo
			IMXResourcePropertyInfo resproptinfo = ganttConfigInfo.getResourcePropertyInfo(resourcepropname);
			// Properties that are not always visible get a new custom column only when showTable
			// is set; otherwise they are skipped.
			if (!resproptinfo.isAlwaysVisible()) {
				if (resproptinfo.showTable()) {
					//create instance of Gantt resource Column 
					CustomResourceColumn crc = new CustomResourceColumn(SKDUtility.removeMarkers(resproptinfo.getTitle()), resourcepropname);
					//set the property name
					crc.setPropertyName(resourcepropname);
					//set hasapplink
					crc.setHasAppLink(resproptinfo.hasApplink());
					//if the column has applince link
					if (resproptinfo.hasApplink()) {
						AppLinkCellRenderer cellRenderer = new AppLinkCellRenderer();
						crc.getColumn().setCellRenderer(cellRenderer);
					}

					SKDDefaultTableCellRenderer defRenderer = new SKDDefaultTableCellRenderer();
					crc.getColumn().setCellRenderer(defRenderer);
					rtable.addColumn(crc);
					// A newly added column lands at the end, so it is moved into the current slot;
					// if it is already at or left of the slot, it stays.
					if (crc.getColumnIndex() > showcolindex) {
						rtable.moveColumn(crc.getColumnIndex(), showcolindex);
					}

					IlvJTableColumn col = rtable.getTableColumn(showcolindex);
					setDisplayFormatForColum(rtable, col, resproptinfo);

					showcolindex++;
				}
				continue;
			}

			// Always-visible properties map back to the built-in table identifiers; one with no
			// matching column in the table is skipped, and its slot is not used.
			String identifier = resourcepropname;
			if (resourcepropname.equals("quantity")) {
				identifier = "Qty";
			} else if (resourcepropname.equals("name")) {
				identifier = NAME_COLUMN;
			}

			if (!JTableUtils.hasColumn(rtable, identifier)) {
				continue;
			}
			TableColumn alwaysvisiblecol = rtable.getColumn(identifier);
			if (rtable.getColumnIndex(alwaysvisiblecol) > showcolindex) {
				rtable.moveColumn(rtable.getColumnIndex(alwaysvisiblecol), showcolindex);
			}

			IlvJTableColumn col = rtable.getTableColumn(showcolindex);
			setDisplayFormatForColum(rtable, col, resproptinfo);

			showcolindex++;

			// The Name tree column gets a leaf icon; if the icon cannot be loaded, the failure is
			// only printed and the column keeps its default icon.
			if (identifier.equals(NAME_COLUMN)) {
				IlvTreeColumn treeColumn = (IlvTreeColumn) rtable.getTreeColumn(rtable.getColumn(identifier));
				DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) treeColumn.getRenderer();
				try {
					renderer.setLeafIcon(ImageUtilities.getIcon(Viewer.class, "/com/ibm/tivoli/maximo/skd/applet/images/tr_craft.gif"));
				} catch (Exception ex) {
					System.err.println("Failed to load tree icons");

				}

			} else
			{
				SKDDefaultTableCellRenderer defRenderer = new SKDDefaultTableCellRenderer();
				alwaysvisiblecol.setCellRenderer(defRenderer);
			}

		} // end of while adding column for installed custom resource properties

		//update the column widths
		JTableUtils.applyTableColumnSizes(rtable, JTableUtils.resourceConfigAccessor(ganttConfigInfo));
	}

	/**
	 * Data types 3 to 5 set the date format from skdu for the type when the column's property is a
	 * formatted time. The switch has no breaks, so those cases run on into the 6, 8, 9 and 11
	 * cases and also set the number flag. Any of these columns whose property is a formatted
	 * number then gets the user's locale NumberFormat; other data types leave the column
	 * unchanged.
	 */
	private void setDisplayFormatForColum(IlvJTable table, IlvJTableColumn column, IMXGanttPropertyInfo actproptinfo) {
		boolean bCheckForNumbers = false;
		switch (actproptinfo.getDataType()) {
		// date/time types
		case 3:
		case 4:
		case 5: {
			if (column instanceof IlvStringColumn) {
				IlvStringColumn strCol = (IlvStringColumn) column;
				if (strCol.getProperty() instanceof IlvFormattedTimeProperty) {
					IlvFormattedTimeProperty timeProperty = (IlvFormattedTimeProperty) strCol.getProperty();
					int propdataType = actproptinfo.getDataType();
					timeProperty.setFormat(skdu.getDateFormat(propdataType));
					// Tells the column that one of its properties has been updated.
					strCol.columnUpdated();
				}
			}
		}
		case 6:
		case 8:
		case 9:
		case 11: {
			bCheckForNumbers = true;
		}
		}
		if (bCheckForNumbers) {
			if (column instanceof IlvStringColumn) {
				IlvStringColumn strCol = (IlvStringColumn) column;
				if (strCol.getProperty() instanceof IlvFormattedNumberProperty) {
					IlvFormattedNumberProperty numProperty = (IlvFormattedNumberProperty) strCol.getProperty();
					numProperty.setFormat(NumberFormat.getInstance(this.skdu.getUserLocale()));
					// Tells the column that one of its properties has been updated.
					strCol.columnUpdated();
				}
			}
		}
	}

	/**
	 * Only right or middle button presses on the cost table open the popup with the Y axis and
	 * legend toggles.
	 */
	private void addMouseLisenerForRosourceTable() {
		this.costTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				int nModifier = e.getModifiers();
				if (((nModifier & InputEvent.BUTTON3_MASK) != 0) || ((nModifier & InputEvent.BUTTON2_MASK) != 0)) {
					//get the table
					IlvJTable table = (IlvJTable) e.getSource();
					//get the row clicked on table
					int menurow = table.rowAtPoint(e.getPoint());
					//no popup on the first row
					if (menurow == 0) {
						return;
					}
					// Reads the first selected resource of the chart; with no selection, the array
					// access throws.
					IlvResource selectedresource = chart.getSelectedResources()[0];
					//create the pop up menu
					JPopupMenu popupmenu = new JPopupMenu();
					popupmenu.removeAll();
					addHideShowLegendYaxisMenuItem(popupmenu, selectedresource);

					int menulen = 0;
					// In mirrored layouts the popup is shifted left by its preferred width (200
					// pixels if that is 0), so it opens to the left of the click point.
					if (skdu.isGUIMirrored()) {
						menulen = (int) popupmenu.getPreferredSize().getWidth();
						if (menulen == 0) {
							menulen = 200;
						}
					}
					popupmenu.show(table, e.getX() - menulen, e.getY());
				}
			}
		});
	}

	/**
	 * Each menu label reflects the chart state at the moment the popup is built; the actions check
	 * the state again when clicked.
	 */
	protected void addHideShowLegendYaxisMenuItem(JPopupMenu popupmenu, IlvResource resource) {
		String showhideyaxismenutext = null;

		if (loadChart.isYScaleVisible()) {
			showhideyaxismenutext = this.skdu.getMessage("HideYAxis");
		} else {
			showhideyaxismenutext = this.skdu.getMessage("ShowYAxis");
		}

		JMenuItem menu1 = new JMenuItem(showhideyaxismenutext);
		menu1.setName("HideShowYAxis");
		if (skdu.isGUIMirrored()) {
			menu1.setHorizontalAlignment(SwingConstants.RIGHT);
			menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// Toggles the visibility of the Y axis.
		menu1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean showyaxis = true;
				if (loadChart.isYScaleVisible()) {
					loadChart.setYScaleVisible(false);
					showyaxis = false;
				} else {
					loadChart.setYScaleVisible(true);
				}

				// Padding is recomputed after the Y axis is shown or hidden, because the axis
				// changes the space the plot needs.
				ChartUtility.autoAdjustChartPadding(resourceViewcontext, loadChart);
			}
		});

		popupmenu.add(menu1);

		String showhidelegandmenutext = null;

		if (loadChart.isLegendVisible()) {
			showhidelegandmenutext = this.skdu.getMessage("HideLegend");
		} else {
			showhidelegandmenutext = this.skdu.getMessage("ShowLegend");
		}
		JMenuItem menu2 = new JMenuItem(showhidelegandmenutext);
		menu2.setName("HideShowLegend");
		if (skdu.isGUIMirrored()) {
			menu2.setHorizontalAlignment(SwingConstants.RIGHT);
			menu2.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// Toggles the visibility of the legend.
		menu2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (loadChart.isLegendVisible()) {
					loadChart.setLegendVisible(false);
				} else {
					loadChart.setLegendVisible(true);
				}
			}
		});

		popupmenu.add(menu2);
	}

	/*
	 * Applies the user's locale, time zone and date/time patterns to the
	 * year, quarter, month, day and hour rows of the given time scale and
	 * replaces its week row with an SKDWeekTimeScaleRow.
	 */
	private IlvTimeScale setUserLocaleForTimeScale(IlvTimeScale ts) {
		// Rows 1 to 6 are cast as year, quarter, month, week, day and hour rows; a time scale with
		// a different row layout would fail with ClassCastException.
		ts.setLocale(this.skdu.getUserLocale());
		ts.setTimeZone(this.skdu.getUserTimeZone());

		SKDFormat skdf = this.skdu.getSKDFormat();

		//get the year row
		IlvYearTimeScaleRow yTimeScaleRow = (IlvYearTimeScaleRow) ts.getRow(1);
		yTimeScaleRow.setTextPosition(0);

		//get the Quater row
		IlvQuarterTimeScaleRow qTimeScaleRow = (IlvQuarterTimeScaleRow) ts.getRow(2);
		qTimeScaleRow.setTextPosition(0);
		//set the quarter strings to our own
		qTimeScaleRow.setQuarterShortString(this.skdu.getMessage("shortquarter"));
		qTimeScaleRow.setQuarterLongString(this.skdu.getMessage("shortquarter"));
		qTimeScaleRow.setAdditionalString(this.skdu.getMessage("long-quarter") + " ");

		//get the month row
		IlvMonthTimeScaleRow mTimeScaleRow = (IlvMonthTimeScaleRow) ts.getRow(3);
		mTimeScaleRow.setFormatString("MMMM");//get the full form of month we want they not to appear in short form
		mTimeScaleRow.setTextPosition(0);

		//replace the week row
		SKDWeekTimeScaleRow wTimeScaleRow = new SKDWeekTimeScaleRow();
		// Row 4 is replaced rather than reformatted, so the week row is an SKDWeekTimeScaleRow
		// with a localized prefix and extra text.
		ts.setRow(4, wTimeScaleRow);
		wTimeScaleRow.setTextPosition(0);
		wTimeScaleRow.setFormatString("w");
		wTimeScaleRow.setPrefix(this.skdu.getMessage("short-week"));
		wTimeScaleRow.setAdditionalString(this.skdu.getMessage("week") + " ");

		//get the day row
		IlvDayTimeScaleRow dTimeScaleRow = (IlvDayTimeScaleRow) ts.getRow(5);
		dTimeScaleRow.setTextPosition(0);
		//set the format 
		if ((skdf != null) && (skdf.getDatePattern() != null)) {
			dTimeScaleRow.setFormatString(skdf.getDatePattern());
		}

		//get the hour row
		IlvHourTimeScaleRow hTimeScaleRow = (IlvHourTimeScaleRow) ts.getRow(6);
		hTimeScaleRow.setTextPosition(0);
		//set the format 
		if ((skdf != null) && (skdf.getTimePattern() != null)) {
			hTimeScaleRow.setFormatString(skdf.getTimePattern());
		}

		return ts;
	}

	@Override
	public void print() {
		// The document is rebuilt before every print, so the current visible window is what gets
		// printed.
		initPrintingController(this.loadChart);
		try {
			resourceChartPrintController.print(true);
		} catch (PrinterException e) {
			Logger.getLogger("ilog.views.util.print").log(Level.WARNING, "IlvPrintingController.print", e);
		}
	}

	@Override
	public void printSetup() {
		initPrintingController(this.loadChart);
		resourceChartPrintController.setupDialog(JOptionPane.getFrameForComponent(this.loadChart), true, true);
	}

	@Override
	public void printPreview() {
		initPrintingController(this.loadChart);
		resourceChartPrintController.printPreview(JOptionPane.getFrameForComponent(this.loadChart));
	}

	/**
	 * The first call creates the controller from this chart's inner chart and sets the preview
	 * mode. Every call builds a fresh document from the given chart, keeping the previous page
	 * format, with an X range from the visible start to start plus visible duration and the Y axis
	 * data range. For example, a start t with a 7-day duration gives t to t + 604800000 ms.
	 */
	public static void initPrintingController(IlvScheduleDataChart loadChart) {
		if (resourceChartPrintController == null) {
			resourceChartPrintController = new SKDChartPrintingController(loadChart.getChartArea().getChart());
			IlvChartPrintableDocument doc = (IlvChartPrintableDocument) resourceChartPrintController.getDocument();
			Date date = loadChart.getVisibleTime();
			long l = date.getTime();
			IlvDuration ilvduration = loadChart.getVisibleDuration();
			IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()), loadChart.getYAxis().getDataRange());

			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dw,
					doc.getPageFormat()));

			resourceChartPrintController.setPreviewMode(2);

			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
			}
		} else {
			IlvChartPrintableDocument doc = (IlvChartPrintableDocument) resourceChartPrintController.getDocument();
			Date date = loadChart.getVisibleTime();
			long l = date.getTime();
			IlvDuration ilvduration = loadChart.getVisibleDuration();
			IlvDataWindow dw = new IlvDataWindow(new IlvDataInterval(l, l + ilvduration.getMillis()), loadChart.getYAxis().getDataRange());

			resourceChartPrintController.setDocument(new IlvChartPrintableDocument(SKDUtility.getSKDUtility().getMessage("dialog_title"), loadChart.getChartArea().getChart(), false, 1, true, dw,
					doc.getPageFormat()));

			if (SKDUtility.getSKDUtility().isGUIMirrored()) {
				resourceChartPrintController.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				resourceChartPrintController.setComponentOrientation(loadChart.getComponentOrientation());
			}
		}

		// In mirrored layouts the setup dialog and preview window are created here and flipped to
		// right-to-left.
		if (SKDUtility.getSKDUtility().isGUIMirrored()) {
			IlvDocumentSetupDialog setup = resourceChartPrintController.createSetupDialog(JOptionPane.getFrameForComponent(loadChart), true, true);
			IlvSwingUtil.updateComponentTreeOrientation(setup, ComponentOrientation.RIGHT_TO_LEFT);

			Window preview = resourceChartPrintController.createPrintPreviewWindow(JOptionPane.getFrameForComponent(loadChart));

			IlvSwingUtil.updateComponentTreeOrientation(preview, ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	@Override
	public void attachGanttModelToViewComponents() {
		// The cost chart here is the replacement built in detach, so the saved model goes onto
		// that new instance.
		this.loadChart.setGanttModel(this.loadChartAttachedGanttModel);
		this.loadChart.setAppletGanttModel(this.appletGanttModel);
		this.chart.setGanttModel(this.chartAttachedGanttModel);
		this.costTable.setGanttModel(this.chartAttachedGanttModel);
		this.chart.expandAllRows();
		// Saved rows are reselected in the cost table, and the saved models are then cleared, so a
		// second attach without a detach sets null models.
		if (this.listOfSelectedResourceIndexes != null) {
			Iterator<Integer> selectedIndexIterator = this.listOfSelectedResourceIndexes.iterator();
			while (selectedIndexIterator.hasNext()) {
				Integer selectedIndex = selectedIndexIterator.next();
				this.costTable.addRowSelectionInterval(selectedIndex, selectedIndex);
			}
		}
		this.loadChartAttachedGanttModel = null;
		this.chartAttachedGanttModel = null;
	}

	@Override
	public void detachGanttModelFromViewComponents() {
		// Both models are saved before they are cleared, because attachGanttModelToViewComponents
		// needs them to restore the view.
		this.loadChartAttachedGanttModel = this.loadChart.getGanttModel();
		this.chartAttachedGanttModel = chart.getGanttModel();
		this.detachGanttModelFromViewComponents(this.loadChartAttachedGanttModel);
	}

	public void detachGanttModelFromViewComponents(IlvGanttModel model) {
		try {
			this.listOfSelectedResourceIndexes = new ArrayList<Integer>();
			ListSelectionModel resSelectionModel = this.chart.getTable().getSelectionModel();
			// When nothing is selected, both bounds are -1 and isSelectedIndex(-1) is false, so
			// the saved list stays empty.
			int minSelectionIndex = resSelectionModel.getMinSelectionIndex();
			int maxSelectionIndex = resSelectionModel.getMaxSelectionIndex();
			for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) {
				if (resSelectionModel.isSelectedIndex(i)) {
					this.listOfSelectedResourceIndexes.add(new Integer(i));
				}
			}
			this.costTable.setGanttModel(null);
			this.loadChart.setGanttModel(null);
			this.loadChart.setAppletGanttModel(null);
			this.chart.setGanttModel(null);
			// The old cost chart is dropped and a new one is placed on the chart side of the split
			// pane, with its time scale localized again because the first-call flag is already
			// set.
			this.loadChart = new SKDScheduleCostChart(chart, this.resourceViewcontext.getGanttChart());
			setUserLocaleForTimeScale(chart.getTimeScale());
			setUserLocaleForTimeScale(this.loadChart.getTimeScale());
			if (this.skdu.isGUIMirrored()) {
				this.resourceSplitPan.setLeftComponent(loadChart);
			} else {
				this.resourceSplitPan.setRightComponent(loadChart);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void activate() {
		super.activate();
		configureLoadChart(loadChart);
		ChartUtility.autoAdjustChartPadding(this.resourceViewcontext, loadChart);

		if (this.needToApplyFilter) {
			if (this.qbeActivityFilterToApply != null) {
				applyActivityQbeFilterX(this.qbeActivityFilterToApply);
				this.qbeActivityFilterToApply = null;
			} else if (this.regExToApply != null) {
				applyActivityFilterX(this.regExToApply);
				this.regExToApply = null;
			}
			this.needToApplyFilter = false;
		}
		// The model-adjusting handler is only registered while the view is active; deactivate
		// removes it.
		SimpleMessageBus.getInstance().registerListener("model_adjusting", modelAdjustingHandler, false);
	}

	@Override
	public void deactivate() {
		SimpleMessageBus.getInstance().removeListener("model_adjusting", modelAdjustingHandler);
		unconfigureLoadChart(loadChart);

		// Clears the border on the Gantt sheet scroll pane inside each split pane of the Gantt
		// chart; which side is cleared depends on mirroring.
		IlvGanttChart gChart = this.resourceViewcontext.getGanttChart();
		int count = gChart.getComponentCount();
		for (int j = 0; j < count; j++) {
			Component c = gChart.getComponent(j);
			if (c instanceof JSplitPane) {
				JSplitPane sp = (JSplitPane) c;
				IlvJScrollGanttSheet x = null;
				if (this.skdu.isGUIMirrored()) {
					x = (IlvJScrollGanttSheet) sp.getLeftComponent();
				} else {
					x = (IlvJScrollGanttSheet) sp.getRightComponent();
				}
				if (x != null) {
					x.setBorder(new EmptyBorder(0, 0, 0, 0));
				}
			}
		}

		super.deactivate();
	}

	@Override
	public void applyActivityQbeFilter(Map<String, String> queries) {
		// The request is stored before the activity check, so a call made while inactive is
		// replayed by activate, and a later call replaces an earlier one.
		this.needToApplyFilter = true;
		this.qbeActivityFilterToApply = queries;
		this.regExToApply = null;
		if (!isActive()) { // wait until we are activated to do the filter
			return;
		}
		applyActivityQbeFilterX(queries);
	}

	/**
	 * A null query map resets the regex to match all and stops filtering crafts. Otherwise the QBE
	 * filter is set, and the crafts used by the filtered model's reservations are collected: the
	 * parent ID for labor resources and the resource ID otherwise, with resources lacking a
	 * reference object name ignored.
	 */
	public void applyActivityQbeFilterX(Map<String, String> queries) {
		if (queries == null) {
			this.activityFilter.setRegex(".*"); //$NON-NLS-1$
			this.resourceFilter.filterCraftsBasedOnActivities(false);
			this.resourceFilter.setCraftsNeeded(null);
		} else {
			this.activityFilter.setQbeFilter(queries);

			// make list of crafts/labor to filter by
			HashSet neededCrafts = new HashSet();
			Iterator actIterator = this.sortGanttModel.activityPreorderIterator();
			while (actIterator.hasNext()) {
				IlvActivity ilvActivity = (IlvActivity) actIterator.next();
				Iterator reservationIterator = this.sortGanttModel.reservationIterator(ilvActivity);
				while (reservationIterator.hasNext()) {
					IlvReservation ilvReservation = (IlvReservation) reservationIterator.next();
					MXResource mxResource = (MXResource) ilvReservation.getResource();
					String refObjectName = (String) mxResource.getProperty("_REFOBJECTNAME");
					if (refObjectName != null) {
						if (refObjectName.equals("LABOR")) {
							neededCrafts.add((String) mxResource.getProperty("_PARENTID"));
						} else {
							neededCrafts.add(mxResource.getID());
						}
					}
				}
			}

			this.resourceFilter.setCraftsNeeded(neededCrafts);

			this.resourceFilter.filterCraftsBasedOnActivities(true);
		}

		// refresh runs in both branches, so the resource rows are recomputed after every change.
		this.resourceFilter.refresh();
	}	
	@Override
	public void applyActivityFilter(String regEx) {
		this.needToApplyFilter = true;
		this.qbeActivityFilterToApply = null;
		this.regExToApply = regEx;
		if (!isActive()) { // wait until we are activated to do the filter
			return;
		}
		applyActivityFilterX(regEx);
	}
	
	
	/**
	 * A blank regex or ".*" turns craft filtering off. Any other regex, such as "PUMP.*", collects
	 * the crafts of the filtered activities' reservations in the same way as the QBE path and
	 * filters resources to them.
	 */
	public void applyActivityFilterX(String regEx) {
		this.activityFilter.setRegex(regEx);

		if ((regEx.trim().length() > 0) && !regEx.equalsIgnoreCase(".*")) {
			// make list of crafts/labor to filter by
			HashSet neededCrafts = new HashSet();
			Iterator actIterator = this.sortGanttModel.activityPreorderIterator();
			while (actIterator.hasNext()) {
				IlvActivity ilvActivity = (IlvActivity) actIterator.next();
				Iterator reservationIterator = this.sortGanttModel.reservationIterator(ilvActivity);
				while (reservationIterator.hasNext()) {
					IlvReservation ilvReservation = (IlvReservation) reservationIterator.next();
					MXResource mxResource = (MXResource) ilvReservation.getResource();
					String refObjectName = (String) mxResource.getProperty("_REFOBJECTNAME");
					if (refObjectName != null) {
						if (refObjectName.equals("LABOR")) {
							neededCrafts.add((String) mxResource.getProperty("_PARENTID"));
						} else {
							neededCrafts.add(mxResource.getID());
						}
					}
				}
			}

			this.resourceFilter.setCraftsNeeded(neededCrafts);

			this.resourceFilter.filterCraftsBasedOnActivities(true);
		} else {
			this.resourceFilter.setCraftsNeeded(null);
			this.resourceFilter.filterCraftsBasedOnActivities(false);
		}
		this.resourceFilter.refresh();
	}

	/**
	 * The same chart is returned as from getScheduleChart, so callers of either accessor act on
	 * one object.
	 */
	@Override
	public IlvScheduleChart getResourceChart() {
		return getScheduleChart();
	}

	@Override
	public String getChartId() {
		// The ID is the class name, so every instance of this view reports the same chart ID.
		return this.getClass().getName();
	}

	@Override
	public Object getDividerComponent() {
		return this.resourceSplitPan;
	}
	
	/**
	 * Has no effect until applyRowSelection has created the listener.
	 */
	public void disableResourceSelectionListener() {
		if (this.resourceListSelectionListener != null) {
			this.resourceListSelectionListener.setEnabled(false);
		}
	}

	public void enableResourceSelectionListener() {
		if (this.resourceListSelectionListener != null) {
			this.resourceListSelectionListener.setEnabled(true);
		}
	}
	
	// suspends live chart updates while the model is adjusting, for large reservation counts
	private SimpleMessageBus.MessageHandler modelAdjustingHandler = new SimpleMessageBus.MessageHandler() {
		@Override
		public void handleMessage(String msgId, Object... args) {
			if (reservationCount < skdu.getReservationLiveUpdateThreshold())
				return;

			if (((Boolean) args[0]).equals(Boolean.TRUE)){
				unsync();
			}else{
				sync();
			}

		}
	};
}
