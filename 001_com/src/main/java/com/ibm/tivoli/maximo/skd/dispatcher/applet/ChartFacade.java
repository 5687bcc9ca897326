/*
 * Builds and drives a schedule chart whose resource table sits beside time rows of activities, and
 * keeps a map view in step with it through the actions facade. The constructor creates the chart
 * once and wires renderers, listeners, tooltips and a time scroll bar hook that refreshes the map.
 * replaceModel then installs a model: it colours labor and crew resources and their activities,
 * builds the shift working-hour grid, sets row heights, expands the tree, rebuilds the table
 * columns and queues a map redraw. The chart, toolbar, layouts, listeners and balloon tip are
 * static, so the static helpers act on the chart of the last constructed instance and need a
 * constructor to have run first. updateResources merges a partial model into the current one.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.CustomResourceColumn;
import com.ibm.tivoli.maximo.skd.applet.event.SnapToGridActivityListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.grid.FWMShiftWorkingHourGrid;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMActivityListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMGanttSheetListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMInteractorListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMManagerSelectionListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMReservationListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners.FWMVerticalExpansionListener;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer.FWMActivityLayout;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer.FWMActivityRendererFactory;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer.FWMCheckBoxColumnRenderer;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer.FWMCustomConstraintGraphicFactory;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMJTableUtils;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;

import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityLayout;
import ilog.views.gantt.graphic.IlvActivityLogisticLayout;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.timeindicator.IlvCurrentTimeIndicator;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.interactor.IlvSelectInteractor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.BalloonTip.AttachLocation;
import net.java.balloontip.BalloonTip.Orientation;
import net.java.balloontip.TablecellBalloonTip;

/**
 * Also listens for clicks on the resource table, where it toggles map checkboxes, opens balloon
 * tips and shows a refresh menu on right click.
 */
public class ChartFacade
	implements ManagerContentChangedListener, MouseListener {

	/**
	 * Row heights in pixels, chosen in fixupRowHeights: craft or crew type rows get 20, other
	 * labor or crew rows 25, and hierarchy rows 15.
	 */
	public static final int RES_ROW_HEIGHT = 25;
	public static final int HIER_ROW_HEIGHT = 15;
	public static final int UNASSIGNED_ROW_HEIGHT = 20;

	/**
	 * Divider position in pixels; in a mirrored GUI it is measured from the right edge instead.
	 */
	public static final int RESOURCE_WIDTH = 200;

	/**
	 * Shared by every static helper; it is replaced whenever a new ChartFacade is constructed.
	 */
	private static IlvScheduleChart chart;
	private static FWMToolbar toolbar;
	private static FWMShiftWorkingHourGrid shiftWorkingHourGrid = null;
	/**
	 * IlvDuration counts milliseconds, so 36,000,000 ms gives a 10-hour default visible window.
	 */
	private static IlvDuration defaultViewSize = new IlvDuration(36000000);
	/**
	 * Static, so each new instance overwrites the facade that the anonymous listeners and static
	 * methods call.
	 */
	private static FWMActionsFacade actionsFacade;

	private FWMActivityListener activityListener;
	private static FWMVerticalExpansionListener verticalExpListener;

	private static FWMGanttSheetListener ganttSheetListener;

	/**
	 * At most one balloon tip is tracked; closeResourceTableToolTip closes it and clears this
	 * field.
	 */
	private static TablecellBalloonTip tableTip = null;

	/**
	 * simpleLayout is the sheet default, and tiledLayout is only ever set on craft or crew rows
	 * while tiledActivities is true; replaceModel resets the flag to false.
	 */
	private static FWMActivityLayout simpleLayout;
	private static IlvActivityTileLayout tiledLayout;
	private static boolean tiledActivities = false;

	/**
	 * Stores the facade before initializeChart, because the renderer factory and listeners built
	 * there receive it.
	 */
	public ChartFacade(FWMActionsFacade theFacade) {
		actionsFacade = theFacade;
		initializeChart();
	}

	public static IlvScheduleChart getChart() {
		return chart;
	}

	public static FWMToolbar getToolbar() {
		return toolbar;
	}

	private void initializeChart() {
		FWMUtility fwmu = FWMUtility.getUtility();
		fwmu.setDefaultToolTipIcons();

		chart = new IlvScheduleChart();
		IlvGanttSheet ganttSheet = chart.getGanttSheet();
		// Registering here sends each inserted graphic to contentsChanged, which locks the fixed
		// location and work activities.
		ganttSheet.getManager().addManagerContentChangedListener(this);
		ganttSheet.setPopupMenusEnabled(true);
		ganttSheet.setVerticalGrid(ganttSheet.getVerticalGrid());
		simpleLayout = new FWMActivityLayout();
		tiledLayout = new IlvActivityTileLayout(chart);

		// The simple layout becomes the sheet default; refreshActivityLayoutMode later overrides
		// it per row for craft or crew rows.
		ganttSheet.setActivityLayout(simpleLayout);

		// turn off ganttsheet tool tips and use TablecellBalloonTip instead 
		ganttSheet.setToolTipsEnabled(false);

		IlvJTable table = chart.getTable();

		verticalExpListener = new FWMVerticalExpansionListener();
		chart.addVerticalExpansionListener(verticalExpListener);

		// Lets the table pick up user property updates on resources tagged with this key.
		FWMJTableUtils.registerUserPropertyUpdateListener(table, "FWMRESOURCE");

		// set the width of the resource table
		table.getParent().addComponentListener(new ComponentListener() {
			public void componentShown(ComponentEvent e) {
				setColumnWidths();
			}

			public void componentResized(ComponentEvent e) {
				setColumnWidths();

			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
		// Single selection keeps table clicks and the right-click menu tied to one resource row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(this);

		// turn off tooltip for gantt table, we will use balloon tip instead
		table.setToolTipPolicy(null);
		table.setToolTipText(null);
		table.setAutoscrolls(false);

		// display the constraints
		chart.setDisplayingConstraints(true);
		chart.setActivityRendererFactory(new FWMActivityRendererFactory(chart, actionsFacade));
		chart.setConstraintGraphicFactory(new FWMCustomConstraintGraphicFactory());

		// register listeners
		ganttSheet.addInteractorListener(new FWMInteractorListener(actionsFacade));
		ganttSheet.getManager().addManagerSelectionListener(new FWMManagerSelectionListener(actionsFacade));

		// handle mouse events in the gantt sheet
		ganttSheetListener = new FWMGanttSheetListener(ganttSheet);
		ganttSheet.addMouseListener(ganttSheetListener);
		ganttSheet.addMouseMotionListener(ganttSheetListener);

		// Set the cascade offset for the logistic layout
		IlvActivityLayout layout = ganttSheet.getActivityLayout();
		// This runs only if the installed sheet layout is a logistic layout; a cascade offset of 0
		// stops activities in one row from being stepped downward.
		if (layout instanceof IlvActivityLogisticLayout) {
			IlvActivityLogisticLayout loglayout = (IlvActivityLogisticLayout) layout;
			loglayout.setCascadeOffset(0);
		}

		// add the current time indicator
		ganttSheet.addTimeIndicator(new IlvCurrentTimeIndicator());

		// initialize the toolbar
		toolbar = new FWMToolbar();

		// initialize the table columns
		removeExistingColumns();

		// setup snap to grid
		fwmu.setupSnapToGrid(ganttSheet);

		// set selection interactor to single selection mode
		IlvManagerViewInteractor viewInteractor = ganttSheet.getInteractor();
		// Turning off multiple selection matches highlightActivity, which deselects all before
		// selecting one graphic.
		if (viewInteractor instanceof IlvSelectInteractor) {
			IlvSelectInteractor selectInteractor = (IlvSelectInteractor) viewInteractor;
			selectInteractor.setMultipleSelectionMode(false);
		}

		// Keeps the map in step with the visible time range whenever the time scroll bar moves.
		chart.getTimeScrollBar().addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent evt) {
				int type = evt.getAdjustmentType();
				switch (type) {
					case AdjustmentEvent.TRACK:
						// During a thumb drag, TRACK events keep arriving while the value is
						// adjusting; the refresh waits for the final one so the map is not rebuilt
						// at every drag step. Other adjustment types are ignored.
						if (!evt.getValueIsAdjusting()) {
							actionsFacade.refreshSkdMap();
						}
						break;
					case AdjustmentEvent.UNIT_INCREMENT:
					case AdjustmentEvent.UNIT_DECREMENT:
					case AdjustmentEvent.BLOCK_INCREMENT:
					case AdjustmentEvent.BLOCK_DECREMENT:
						actionsFacade.refreshSkdMap();
						break;
				}
			}

		});

	}

	/**
	 * Installs a model and rebuilds everything that depends on it. Passing updateShiftInfo false
	 * reuses the existing shift grid, so an earlier call must have passed true.
	 */
	public void replaceModel(IlvGanttModel model, boolean updateShiftInfo) {
		// The chart is hidden while rows, layouts and grids are rebuilt and shown again before the
		// columns are sized.
		chart.setVisible(false);
		activityListener = new FWMActivityListener(actionsFacade, model);
		chart.setGanttModel(model);
		// fixupModel sets the colour and map flag properties before the reservation and activity
		// listeners below are attached, so those listeners never see these changes.
		fixupModel();

		chart.getGanttModel().addReservationListener(new FWMReservationListener());

		// The activity listener is wrapped so activity changes pass through snap-to-grid handling
		// first.
		chart.getGanttModel().addActivityListener(new SnapToGridActivityListener(activityListener));

		if (updateShiftInfo) {
			// A fresh grid is built only here; for a model that is not an MXGanttModel it gets the
			// chart but no model.
			shiftWorkingHourGrid = new FWMShiftWorkingHourGrid();
			shiftWorkingHourGrid.setGanttChart(chart);

			// Convert to applet model
			if (model instanceof com.ibm.tivoli.maximo.skd.model.MXGanttModel) {
				MXGanttModel mxg = (MXGanttModel) model;

				AppletGanttModel appletmodel = new AppletGanttModel(mxg);
				shiftWorkingHourGrid.setModel(appletmodel);

				FWMUtility.getUtility().setGanttConfigInfo(mxg.getGanttConfigInfo());
				FWMUtility.getUtility().setSKDUserLocaleData();
				// The per-calendar work hours are merged into one list of work periods in the
				// user's locale and server time zone and then stored on the applet model.
				HashMap<String, SKDCalendarInfo> calInfoMap = appletmodel.getMXGanttModel().getWorkHourList();
				SKDMultiShiftMerger merger = new SKDMultiShiftMerger(FWMUtility.getUtility().getUserLocale(),
						FWMUtility.getUtility().getServerTimeZone());
				ArrayList<Date> mergedWorkPeriods = merger.mergeShifts(calInfoMap, false);
				appletmodel.setMergedWorkPeriod(mergedWorkPeriods);

				// Clearing both bounds first stops the previous model's project range from staying
				// in force when the new model has no start or end date.
				chart.setMinVisibleTime(null);
				chart.setMaxVisibleTime(null);
				if (mxg.getProjectStartDate() != null) {
					chart.setMinVisibleTime(mxg.getProjectStartDate());
				}

				if (mxg.getProjectEndDate() != null) {
					chart.setMaxVisibleTime(mxg.getProjectEndDate());
				}
			}
		} else {
			shiftWorkingHourGrid.setGanttChart(chart);
		}

		// The shift grid replaces the sheet's vertical grid and is drawn as the horizontal grid.
		chart.getGanttSheet().setVerticalGrid(null);
		chart.getGanttSheet().setHorizontalGrid(shiftWorkingHourGrid);

		fixupRowHeights();
		// The map is not redrawn here because a redraw is queued at the end of this method.
		setTreeExpanded(true, false);
		// Every new model starts with the simple, non-tiled layout on craft or crew rows.
		tiledActivities = false;
		refreshActivityLayoutMode();

		chart.setVisible(true);
		fixupResourceTable();
		setColumnWidths();

		// Deferring the redraw lets pending Swing work, such as the layout after setVisible,
		// finish before the map reads the model.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				FWMUtility.getUtility().getDispatcherApplet().forceMapRedraw(chart.getGanttModel());
			}

		});
	}

	/**
	 * set the start time safely. If the component has not been laid out yet the width/height of the component will be 0
	 * x 0. In this case the start time would be wrong, so we wait until the gantt sheet has a non 0 width/height.
	 */
	public void setStartTimeSafely() {
		// It retries through invokeLater for as long as the sheet has a zero size, so the retries
		// have no fixed limit.
		IlvGanttSheet gs = chart.getGanttSheet();
		Dimension size = gs.getSize();

		if (size.height > 0 && size.width > 0) {
			setStartTime();
		} else {
			System.out.println("waiting for the applet to have a correct size=" + size.getSize());
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					setStartTimeSafely();
				}
			});
		}
	}

	/**
	 * Starts the view at the project start date, or at the current time when there is none or the
	 * model is not an MXGanttModel. It then sets the 10-hour window and asks the facade to update
	 * the map with an empty JSON object.
	 */
	public static void setStartTime() {
		Date startTime = null;
		IlvGanttModel theModel = chart.getGanttModel();
		if (theModel instanceof com.ibm.tivoli.maximo.skd.model.MXGanttModel) {
			MXGanttModel mxmodel = (MXGanttModel) theModel;
			startTime = mxmodel.getProjectStartDate();
			if (startTime == null) {
				startTime = new Date();
			}
		} else {
			startTime = new Date();
		}

		chart.setVisibleTime(startTime);
		chart.setVisibleDuration(getDefaultViewSize());
		actionsFacade.updateMap(chart.getGanttModel(), new JSONObject());
		chart.repaint();
	}

	// marks labor and crew resources for the map and assigns render and font colors to them and their activities
	private void fixupModel() {
		// Does nothing without a model or root resource. Every resource is cast to MXResource.
		IlvGanttModel theModel = chart.getGanttModel();
		if (theModel == null || theModel.getRootResource() == null) {
			return;
		}

		Color[] colors = FWMUtility.getUtility().getColormap();
		Color[] fontcolors = FWMUtility.getUtility().getFontcolormap();
		// With an empty colour map no resource is marked for the map or coloured.
		if (colors.length > 0) {
			int colorIndex = 0;

			Iterator<IlvResource> allResIter = theModel.resourcePreorderIterator(theModel.getRootResource());
			while (allResIter.hasNext()) {
				IlvResource resource = allResIter.next();
				MXResource mxResource = (MXResource) resource;
				if (FWMUtility.isLaborOrCrew(mxResource)) {
					mxResource.setProperty("MAPSELECTFLAG", "true");

					// colorIndex advances only for labor or crew resources, so colours cycle
					// across them alone. With 3 colours and 4 labor resources the indices are 0,
					// 1, 2, 0. Font colours use the same index, so the font map is expected to be
					// at least as long as the colour map.
					int i = colorIndex % colors.length;
					colorIndex += 1;
					mxResource.setProperty("ACTIVITY_RENDER_COLOR", colors[i]);
					mxResource.setProperty("ACTIVITY_FONT_COLOR", fontcolors[i]);

					Iterator reservations = theModel.reservationIterator(resource);
					while (reservations.hasNext()) {
						MXReservation res = (MXReservation) reservations.next();
						// Each activity reserved by the resource takes the resource's colours, so
						// its bars match its row.
						if (res.getActivity() instanceof MXActivity) {
							MXActivity act = (MXActivity) res.getActivity();
							act.setProperty("ACTIVITY_RENDER_COLOR", colors[i]);
							act.setProperty("ACTIVITY_FONT_COLOR", fontcolors[i]);
						}
					}
				}

			}
		}
	}

	/*
	 * Rebuilds the resource table columns from the gantt configuration,
	 * in the order given by the resource property info.
	 */
	private void fixupResourceTable() {
		// Leaves the columns as they are when there is no configuration or it lists no properties;
		// otherwise it clears the table and adds one column per shown property, in order.
		FWMUtility fwmu = FWMUtility.getUtility();
		IGanttConfigInfo configInfo = fwmu.getGanttConfigInfo();
		if (configInfo != null) {
			String[] propNames = getPropertyNamesinColOrder(configInfo);
			if (propNames != null) {
				removeExistingColumns();
				IlvJTable theTable = getChart().getTable();
				for (int ii = 0; ii < propNames.length; ii++) {
					String propName = propNames[ii];
					MXResourcePropertyInfo property = (MXResourcePropertyInfo) configInfo
							.getResourcePropertyInfo(propName);
					if (property.showTable()) {
						int width = property.getWidth();
						// A configured width of 0 falls back to 75 pixels.
						width = (width == 0) ? 75 : width;
						// The RESID property becomes the tree column that shows the hierarchy and
						// expand controls.
						if (propName.equals("RESID")) {
							IlvTreeColumn col = new IlvTreeColumn(property.getTitle(), new TreeTableCellRenderer(
									new IlvResourceNameProperty()), width, property.getPropertyName());
							col.getColumn().setWidth(width);
							theTable.addColumn(col);
						} else if (propName.equals("MAPSELECTFLAG")) {
							FWMCheckBoxColumnRenderer checkbox = new FWMCheckBoxColumnRenderer("", 15,
									"MAPSELECTFLAG");
							theTable.addColumn(checkbox);
							int colWidth = checkbox.getColumnWidth();
							// The fixed sizing goes to column 0, so it pins the checkbox column
							// only when that property's order puts it first.
							theTable.getColumn(0).setPreferredWidth(colWidth);
							theTable.getColumn(0).setMinWidth(colWidth);
							theTable.getColumn(0).setMaxWidth(colWidth);
							theTable.getColumn(0).setResizable(false);
						} else {
							CustomResourceColumn col = new CustomResourceColumn(property.getTitle(), width, property
									.getPropertyName());
							col.setPropertyName(property.getPropertyName());
							theTable.addColumn(col);
						}
					}
				}
			}
		}

	}

	private String[] getPropertyNamesinColOrder(IGanttConfigInfo configInfo) {
		// A TreeMap keyed by order returns names in ascending order; for example orders 3→"A" and
		// 1→"RESID" give ["RESID", "A"]. When two properties share an order, the one put last
		// replaces the other. It returns null when there are no properties.
		TreeMap<Integer, String> names = new TreeMap<Integer, String>();
		Iterator propIter = configInfo.getResourcePropertyNames();
		while (propIter.hasNext()) {
			String propName = (String) propIter.next();
			MXResourcePropertyInfo property = (MXResourcePropertyInfo) configInfo.getResourcePropertyInfo(propName);
			names.put(new Integer(property.getOrder()), propName);
		}
		String[] values = null;
		if (names.size() > 0) {
			values = names.values().toArray(new String[0]);
		}

		return values;
	}

	private void removeExistingColumns() {
		IlvJTable theTable = getChart().getTable();
		// Always removes index 0 until none remain, which avoids index shifts during removal.
		while (theTable.getColumnCount() > 0) {
			TableColumn col = theTable.getColumn(0);
			theTable.removeColumn(col);
		}
	}

	public void setColumnWidths() {
		IlvJTable theTable = getChart().getTable();
		// Runs only when there are at least two columns. After doLayout, the second column's
		// preferred width is set to the header width.
		if (theTable.getColumnCount() > 1) {
			theTable.doLayout();
			TableColumn col = theTable.getColumn(1);
			col.setPreferredWidth(theTable.getHeader().getWidth());
		}
	}

	public static IlvDuration getDefaultViewSize() {
		return defaultViewSize;
	}

	/*
	 * Makes start location, end location, work and non-work activities not
	 * editable, selectable or movable.
	 * @see ilog.views.event.ManagerContentChangedListener#contentsChanged(ilog.views.event.ManagerContentChangedEvent)
	 */
	public void contentsChanged(ManagerContentChangedEvent event) {
		// Only inserted activity graphics are checked; those typed as start or end location, work
		// or non-work are made non-editable, non-selectable and non-movable. The activity is cast
		// to IlvGeneralActivity.
		if (event instanceof ObjectInsertedEvent) {
			ObjectInsertedEvent insertedEvt = (ObjectInsertedEvent) event;
			if (insertedEvt.getGraphicObject() instanceof IlvActivityGraphic) {
				IlvActivityGraphic ag = (IlvActivityGraphic) insertedEvt.getGraphicObject();
				IlvGeneralActivity activity = (IlvGeneralActivity) ag.getActivity();
				String type = (String) activity.getProperty("FWMTYPE");
				if ((type != null)
						&& (type.equals("ENDLOCATION") || type.equals("STARTLOCATION")
								|| type.equals("NONWORKACT") || type.equals("WORKACT"))) {
					IlvManager manager = getChart().getGanttSheet().getManager();
					manager.setEditable(ag, false);
					manager.setSelectable(ag, false);
					manager.setMovable(ag, false);
				}
			}
		}
	}

	/*
	 * sets the divider location based on a fixed size or whether the gui is
	 * mirrored or not.
	 */
	public void setResourceWidth() {
		// For example, in a mirrored GUI with a chart 1000 pixels wide, the divider goes to 800.
		if (FWMUtility.getUtility().isGUIMirrored()) {
			chart.setDividerLocation(chart.getWidth() - RESOURCE_WIDTH);
		} else {
			chart.setDividerLocation(RESOURCE_WIDTH);
		}
	}

	/*
	 * update the resources of the current model with a new model
	 */
	public void updateResources(IlvGanttModel newModel) {
		// For each top-level resource of the new model, finds the resource with the same ID
		// anywhere in the current tree. It replaces that resource's shift info and activities, and
		// colours the new activities with the existing resource's colours. Top-level resources
		// with no match are skipped.
		MXReservationFactory reservationFactory = new MXReservation.Factory();

		IlvResource newRootResource = newModel.getRootResource();
		IlvGanttModel existingModel = chart.getGanttModel();

		// A new model without a root resource leaves the current model untouched.
		if (newRootResource != null) {

			IlvGanttSheet ganttSheet = getChart().getGanttSheet();
			try {
				// The try/finally makes sure the redraw session ends even when a removal or
				// addition throws.
				ganttSheet.beginRedrawSession(true);

				IlvActivity existingRootActivity = existingModel.getRootActivity();
				int numUpdRows = newModel.getChildResourceCount(newRootResource);
				for (int updIndex = 0; updIndex < numUpdRows; updIndex++) {
					MXResource newresource = (MXResource) newModel.getChildResource(newRootResource, updIndex);
					String resId = newresource.getID();

					Iterator<IlvResource> allResIter = existingModel.resourcePreorderIterator(existingModel
							.getRootResource());
					while (allResIter.hasNext()) {
						IlvResource existingResource = allResIter.next();
						MXResource existingMXResource = (MXResource) existingResource;
						if (resId.equals(existingResource.getID())) {

							existingMXResource.setProperty("SHIFTINFO", null); // force reset
							existingMXResource.setProperty("SHIFTINFO", newresource
									.getProperty("SHIFTINFO"));
							// remove the resource's reservations
							Iterator reservations = existingModel.reservationIterator(existingResource);
							while (reservations.hasNext()) {
								IlvReservation reservation = (IlvReservation) reservations.next();
								// The whole activity is removed from the existing model, not just
								// the reservation.
								existingModel.removeActivity(reservation.getActivity());
							}

							reservations = newModel.reservationIterator(newresource);
							while (reservations.hasNext()) {
								IlvReservation reservation = (IlvReservation) reservations.next();
								MXActivity act = (MXActivity) reservation.getActivity();
								act.setProperty("ACTIVITY_RENDER_COLOR", existingMXResource
										.getProperty("ACTIVITY_RENDER_COLOR"));
								act.setProperty("ACTIVITY_FONT_COLOR", existingMXResource
										.getProperty("ACTIVITY_FONT_COLOR"));
								// New activities go under the existing root activity and are
								// reserved against the existing resource object, not the one from
								// the new model.
								existingModel.addActivity(act, existingRootActivity);
								MXReservation newReservation = reservationFactory.createReservation(
										existingMXResource, act);
								existingModel.addReservation(newReservation);
							}
							// Stops at the first resource whose ID matches.
							break;
						}
					}

					// copy constraint into existing model
					Iterator constraintIter = newModel.constraintIterator();
					while (constraintIter.hasNext()) {
						IlvConstraint cons = (IlvConstraint) constraintIter.next();
						try {
							existingModel.addConstraint(cons);
						} catch (Exception e) {
							System.err.println(e.getMessage());
						}
					}
				}
			} finally {
				ganttSheet.endRedrawSession();
			}
		}
	}

	private void fixupRowHeights() {
		IlvGanttModel model = chart.getGanttModel();
		if (model == null || model.getRootResource() == null) {
			return;
		}

		Iterator<IlvResource> iterator = chart.getGanttModel().resourcePreorderIterator(model.getRootResource());
		while (iterator.hasNext()) {
			MXResource resource = (MXResource) iterator.next();
			// Craft or crew type is tested first, so such resources get the 20-pixel row even when
			// they also count as labor or crew.
			if (FWMUtility.isCraftOrCrewType(resource)) {
				chart.setRowHeight(resource, UNASSIGNED_ROW_HEIGHT);
			} else if (FWMUtility.isLaborOrCrew(resource)) {
				chart.setRowHeight(resource, RES_ROW_HEIGHT);
			} else {
				chart.setRowHeight(resource, HIER_ROW_HEIGHT);
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// close any open balloon tip before handling the click
		closeResourceTableToolTip();

		// Check for right click on Resource Name table
		if (e.getButton() == MouseEvent.BUTTON3) {
			handleRightClickOnTable(e);
		} else {
			IlvJTable theTable = getChart().getTable();

			int col = theTable.columnAtPoint(e.getPoint());
			// A click outside every column is ignored.
			if (col == -1) {
				return;
			}
			int row = theTable.rowAtPoint(e.getPoint());
			IlvHierarchyNode node = theTable.getNode(row);

			// get the column identifier by column index and check if
			// it matches with the map checkbox column
			if ("MAPSELECTFLAG".equals((theTable.getColumn(col)).getIdentifier())) {
				// inverts the checkbox boolean value for the resource
				MXResource mxResource = (MXResource) node;
				// Only resources with a non-empty flag toggle, which in practice means labor and
				// crew resources marked in fixupModel. The string flips between "true" and
				// "false", and the map is redrawn.
				String selectFlag = (String) mxResource.getProperty("MAPSELECTFLAG");
				if (selectFlag != null && selectFlag.length() > 0) {
					mxResource.setProperty("MAPSELECTFLAG", new Boolean(!Boolean.parseBoolean(selectFlag))
							.toString());
					theTable.repaint();
					FWMUtility.getUtility().getDispatcherApplet().forceMapRedraw(chart.getGanttModel());
				}
			} else {
				// On other columns the cell's tooltip text, if there is any, is shown as a
				// closable balloon tip. It is stored so the next click or tree change closes it.
				String text = FWMUtility.getTableRowToolTipText(theTable, e, node, null, row, col);
				if (text != null && text.length() > 0) {
					tableTip = new TablecellBalloonTip(theTable, new JLabel(text), row, col,
							FWMUtility.DefaultBalloonTipStyle, Orientation.LEFT_ABOVE, AttachLocation.ALIGNED, 20, 10,
							true);
					tableTip.setCloseButton(BalloonTip.getDefaultCloseButton());
				}
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// do nothing
	}

	public void mouseReleased(MouseEvent e) {
		// do nothing
	}

	public void mouseEntered(MouseEvent e) {
		// do nothing
	}

	public void mouseExited(MouseEvent e) {
		// do nothing
	}

	/**
	 * Safe to call before any chart is built, since it checks for a missing listener.
	 */
	public static void closeGanttSheetToolTip() {
		if (ganttSheetListener != null) {
			ganttSheetListener.closeTip();
		}
	}

	public static void closeResourceTableToolTip() {
		if (tableTip != null) {
			tableTip.closeBalloon();
			tableTip = null;
		}
	}

	public static void setTreeExpanded(boolean expand, boolean refreshMap) {
		closeResourceTableToolTip(); // closes if open

		// Updates from the vertical expansion listener are switched off while rows expand or
		// collapse and switched back on at the end.
		verticalExpListener.setEnableUpdates(false);
		if (expand) {
			getChart().expandAllRows();
		} else {
			// When collapsing, every node below the root row is collapsed inside one redraw
			// session, and the root itself stays expanded.
			IlvHierarchyNode root = getChart().getRootRow();
			if (root != null) {
				getChart().getGanttSheet().beginRedrawSession(false);
				Iterator nodeIterator = IlvGanttModelUtil.preorderIterator(getChart().getGanttModel(), root);
				while (nodeIterator.hasNext()) {
					IlvHierarchyNode node = (IlvHierarchyNode) nodeIterator.next();
					if (root != node) {
						getChart().collapseRow(node);
					}
				}
				getChart().getGanttSheet().endRedrawSession();
			}
		}

		if (refreshMap) {
			FWMUtility.getUtility().getDispatcherApplet().forceMapRedraw(chart.getGanttModel());
		}
		verticalExpListener.setEnableUpdates(true);
	}

	public static void updateRowsSelection(boolean selected, boolean refreshMap) {
		String rowselect = Boolean.toString(selected);
		// Only visible rows that are labor or crew resources change, so resources in collapsed
		// rows keep their flag.
		Iterator<IlvHierarchyNode> rowIter = chart.visibleRowsIterator();
		while (rowIter.hasNext()) {
			IlvResource resource = (IlvResource) rowIter.next();
			MXResource mxResource = (MXResource) resource;
			if (FWMUtility.isLaborOrCrew(mxResource)) {
				mxResource.setProperty("MAPSELECTFLAG", rowselect);
			}
		}

		chart.repaint();
		if (refreshMap) {
			FWMUtility.getUtility().getDispatcherApplet().forceMapRedraw(chart.getGanttModel());
		}
	}

	/**
	 * Scans the sheet's activity graphics for the ID, shows the owning resource's row and scrolls
	 * time only when the activity lies wholly outside the view. For example, with a view from
	 * 08:00 to 18:00 and an activity starting at 20:00, the view moves to 20:00–06:00 and keeps
	 * its duration. It then selects only that graphic and stops at the first match.
	 */
	public static void highlightActivity(String activityid) {
		IlvGanttSheet sheet = getChart().getGanttSheet();
		Iterator i = sheet.getActivityGraphics().iterator();
		while (i.hasNext()) {
			IlvActivityGraphic graphic = (IlvActivityGraphic) i.next();
			IlvActivity activity = graphic.getActivity();
			String id = activity.getID();
			if (id.equals(activityid)) {
				getChart().makeRowDisplayed(FWMUtility.getResourceForActivity((MXActivity) activity));
				IlvTimeInterval visibleTime = getChart().getVisibleInterval();
				if (activity.getStartTime().after(visibleTime.getEnd())) {
					getChart().setVisibleInterval(activity.getStartTime(), visibleTime.getDuration());
				} else if (activity.getEndTime().before(visibleTime.getStart())) {
					getChart().setVisibleInterval(activity.getStartTime(), visibleTime.getDuration());

				}
				sheet.getManager().deSelectAll(true);
				sheet.getManager().setSelected(graphic, true, true);
				break;
			}
		}

	}

	private void handleRightClickOnTable(MouseEvent e) {
		IlvJTable theTable = getChart().getTable();

		// Get the row selected on the resource table
		int row = theTable.rowAtPoint(e.getPoint());
		// The row is not checked before the cast, so a click below the last row reaches getNode
		// with row −1.
		MXResource mxResource = (MXResource) theTable.getNode(row);

		// If right click is on Crew OR Labor, refresh that object. 
		// Depending on the type, there will be different refresh messages
		String fwmType = (String) mxResource.getProperty("FWMTYPE");
		// Only AMCREW and LABOR resources get a menu, each with its own message; other types and
		// resources without a type get none.
		if (fwmType != null && fwmType.length() > 0) {
			String label = null;
			if (fwmType.equals("AMCREW")) {
				label = FWMUtility.getUtility().getMessage("refreshcrew");
			} else if (fwmType.equals("LABOR")) {
				label = FWMUtility.getUtility().getMessage("refreshlabor");
			}

			if (label != null) {
				JPopupMenu menu = new JPopupMenu();
				// MessageFormat treats a single quote as a quoting character, so quotes are
				// doubled to keep them literal. The {0} placeholder is filled with the resource
				// ID.
				MessageFormat mf = new MessageFormat(label.replaceAll("'", "''"));
				String id = (String) mxResource.getProperty("RESID");
				Object[] params = { id };
				JMenuItem refreshResource = new JMenuItem(mf.format(params).toString());
				refreshResource.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						actionsFacade.refreshResource(mxResource);
					}
				});

				menu.add(refreshResource);
				menu.show(theTable, e.getX(), e.getY());
			}
		}
	}

	public static boolean isTiledActivities() {
		return tiledActivities;
	}

	/**
	 * Only sets the flag; refreshActivityLayoutMode must be called for the rows to change.
	 */
	public static void setTiledActivities(boolean tiled) {
		tiledActivities = tiled;
	}

	/**
	 * Only craft or crew type rows that have a gantt row change. The tiled layout keeps their
	 * current height, while the simple layout also puts the height back to 20 pixels.
	 */
	public static void refreshActivityLayoutMode() {
		IlvGanttSheet ganttSheet = chart.getGanttSheet();
		IlvGanttModel model = chart.getGanttModel();
		if (model == null || model.getRootResource() == null) {
			return;
		}

		Iterator<IlvResource> iterator = chart.getGanttModel().resourcePreorderIterator(model.getRootResource());
		while (iterator.hasNext()) {
			MXResource resource = (MXResource) iterator.next();
			if (FWMUtility.isCraftOrCrewType(resource)) {
				IlvGanttRow ganttRow = ganttSheet.getGanttRowByIdentifier(resource);
				if (ganttRow != null) {
					if (tiledActivities) {
						ganttRow.setActivityLayout(tiledLayout);
					} else {
						ganttRow.setActivityLayout(simpleLayout);
						chart.setRowHeight(resource, ChartFacade.UNASSIGNED_ROW_HEIGHT);
					}
				}
			}
		}

	}

	/**
	 * Models that are not an MXGanttModel are treated as writable.
	 */
	public static boolean isModelReadOnly() {
		IlvGanttModel ganttModel = chart.getGanttModel();
		if (ganttModel instanceof MXGanttModel) {
			MXGanttModel mxModel = (MXGanttModel) ganttModel;
			return mxModel.isProjectReadOnly();
		}

		return false;
	}
}
