/*
 * Static helpers for a JViews Gantt and schedule chart whose activities and resources are
 * MXActivity and MXResource objects carrying string-keyed properties such as _OBJECTNAME.
 * Depth-first visitors walk activity, resource and node trees. A state object passed along the
 * walk can stop it early when it implements HasCancelled, and several visitors serve as their own
 * state. getActivityContextMenu builds the right-click menu, whose actions call the time-shifting
 * methods (applyTimeAdjustmentForItems, moveToDay, setWorkToDay) and the view methods that fit the
 * visible interval to the selected work with 20 pixels of padding. The remaining helpers read
 * properties, find and count nodes, and print debug dumps to standard output.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.action.CollapseAllAction;
import com.ibm.tivoli.maximo.skd.applet.action.ExpandAllAction;
import com.ibm.tivoli.maximo.skd.applet.widget.CalendarPopupBuilder;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Holds no instance state; every member is static or a nested type.
 */
public class Activities {

	/**
	 * Lets a traversal state stop a walk: visitActivity, visitNode, visitActivities and visitNodes
	 * check isCancelled after each visit, and visitors call cancel on the state they are given.
	 */
	public static interface HasCancelled {
		public boolean isCancelled();

		public void cancel();
	}

	/**
	 * Callback for visitActivity and visitActivities, called once per activity in pre-order
	 * (parent before children) with the same state object for the whole walk.
	 */
	public static interface IlvActivityVisitor<T> {
		public void visit(IlvActivity item, IlvGanttChart chart, T state);
	}

	/**
	 * Node visitor over both activities and resources, used with visitNode and visitNodes.
	 */
	public static interface IlvNodeVisitor<T> extends
			IlvHierarchyNodeVisitor<IlvHierarchyNode, IlvHierarchyChart, T> {
	}

	/**
	 * Resource visitor used by visitResource, whose walk has no cancellation checks.
	 */
	public static interface IlvResourceVisitor<T> extends
			IlvHierarchyNodeVisitor<IlvResource, IlvHierarchyChart, T> {
	}

	public static interface IlvHierarchyNodeVisitor<NodeType extends IlvHierarchyNode, ChartType extends IlvHierarchyChart, StateType> {
		public void visit(NodeType node, ChartType chart, StateType state);
	}

	/**
	 * Status value that isWorkorderApproved compares against, ignoring case.
	 */
	public static final String	WO_INTERNAL_STATUS_APPR	= "APPR";

	/** used to set properties for the global model */
	public static final String PROPERTY_READ_ONLY_MODEL = "__READ_ONLY_MODEL";
	
	/**
	 * Reads the _OBJECTNAME property and matches it ignoring case. A non-MXActivity or null
	 * argument throws inside the try and yields false, as does a missing name.
	 */
	public static boolean isWorkorder(IlvActivity act) {
		try {
			String objectName = (String) ((MXActivity) act)
					.getProperty("_OBJECTNAME");
			return "workorder".equalsIgnoreCase(objectName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same test as isWorkorder, but against "assignment".
	 */
	public static boolean isAssignment(IlvActivity act) {
		try {
			String objectName = (String) ((MXActivity) act)
					.getProperty("_OBJECTNAME");
			return "assignment".equalsIgnoreCase(objectName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same test as isWorkorder, but against "pm".
	 */
	public static boolean isPM(IlvActivity act) {
		try {
			String objectName = (String) ((MXActivity) act)
					.getProperty("_OBJECTNAME");
			return "pm".equalsIgnoreCase(objectName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks the chart's model for the child count; any exception thrown while asking is reported as
	 * no children.
	 */
	public static boolean hasChildren(IlvHierarchyNode item,
			IlvHierarchyChart chart) {
		try {
			return chart.getGanttModel().getChildCount(item) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True as soon as one item has children; an empty array gives false.
	 */
	public static boolean hasAnyChildren(IlvHierarchyNode[] items,
			IlvHierarchyChart chart) {
		try {
			for (IlvHierarchyNode item : items) {
				if (hasChildren(item, chart))
					return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds one key per reservation of the activity to the crafts set. For LABOR, AMCREW and ASSET
	 * resources the key is the resource's _PARENTID property; for any other non-null
	 * _REFOBJECTNAME it is the resource ID. Resources without _REFOBJECTNAME add nothing. The set
	 * drops duplicates, so two labor reservations under the same parent add one entry. Every
	 * reserved resource must be an MXResource or the cast throws.
	 */
	public static void addCrafts(HashSet crafts, IlvActivity item,
			IlvGanttChart ganttChart) {
		for (Iterator<IlvReservation> reservationIterator = ganttChart
				.getGanttModel().reservationIterator(item); reservationIterator
				.hasNext();) {
			IlvReservation ilvReservation = reservationIterator.next();
			MXResource mxResource = (MXResource) ilvReservation.getResource();
			String refObjectName = (String) mxResource
					.getProperty("_REFOBJECTNAME");
			if (refObjectName != null)
				if (refObjectName.equals("LABOR")
						|| refObjectName.equals("AMCREW")
						|| refObjectName.equals("ASSET")) {
					crafts.add(mxResource.getProperty("_PARENTID"));
				} else {
					crafts.add(mxResource.getID());
				}
		}
	}

	/**
	 * Pre-order walk: the visitor sees the resource, then each child subtree in model order.
	 * Unlike the activity and node walks it never checks for cancellation, so the whole subtree is
	 * always visited.
	 */
	public static <T> void visitResource(IlvResource item,
			IlvHierarchyChart chart, IlvResourceVisitor<T> visitor, T state) {
		IlvGanttModel model = chart.getGanttModel();
		visitor.visit(item, chart, state);
		if (hasChildren(item, chart)) {
			int children = model.getChildResourceCount(item);
			for (int i = 0; i < children; i++) {
				visitResource(model.getChildResource(item, i), chart, visitor,
						state);
			}
		}
	}

	public static <T> void visitResources(IlvResource[] items,
			IlvHierarchyChart chart, IlvResourceVisitor<T> visitor, T state) {
		for (IlvResource item : items) {
			visitResource(item, chart, visitor, state);
		}

	}

	/**
	 * Pre-order walk that stops as soon as the state reports cancelled. It checks after visiting
	 * the item and after each child subtree, then returns without visiting later siblings. A null
	 * state, or one that does not implement HasCancelled, never stops the walk.
	 */
	public static <T> void visitActivity(IlvActivity item,
			IlvGanttChart ganttChart, IlvActivityVisitor<T> visitor, T state) {
		visitor.visit(item, ganttChart, state);
		if (!isCancelled(state) && hasChildren(item, ganttChart)) {
			int children = ganttChart.getGanttModel().getChildCount(item);
			for (int i = 0; i < children; i++) {
				visitActivity(ganttChart.getGanttModel().getChildActivity(item,
						i), ganttChart, visitor, state);
				if (isCancelled(state)) {
					return;
				}
			}
		}
	}

	/**
	 * Walks each root in turn and skips the remaining roots once the state is cancelled.
	 */
	public static <T> void visitNodes(IlvHierarchyNode[] items,
			IlvHierarchyChart ganttChart, IlvNodeVisitor<T> visitor, T state) {
		for (IlvHierarchyNode item : items) {
			visitNode(item, ganttChart, visitor, state);
			if (isCancelled(state))
				break;
		}
	}

	public static <T> void visitNode(IlvHierarchyNode item,
			IlvHierarchyChart chart, IlvNodeVisitor<T> visitor, T state) {
		visitor.visit(item, chart, state);
		if (!isCancelled(state) && hasChildren(item, chart)) {
			int children = chart.getGanttModel().getChildCount(item);
			for (int i = 0; i < children; i++) {
				visitNode(chart.getGanttModel().getChild(item, i), chart,
						visitor, state);
				if (isCancelled(state)) {
					return;
				}
			}
		}
	}

	/**
	 * Only a state implementing HasCancelled can end a walk; null fails the instanceof test and
	 * counts as not cancelled.
	 */
	private static <T> boolean isCancelled(T state) {
		if (state instanceof HasCancelled) {
			HasCancelled h = (HasCancelled) state;
			return h.isCancelled();
		} else {
			return false;
		}
	}

	/**
	 * Same stopping rule as visitNodes: a cancelled state skips every later root.
	 */
	public static <T> void visitActivities(IlvActivity[] items,
			IlvGanttChart ganttChart, IlvActivityVisitor<T> visitor, T state) {
		for (IlvActivity item : items) {
			visitActivity(item, ganttChart, visitor, state);
			if (isCancelled(state))
				break;
		}
	}

	/**
	 * Searches for the activity whose ID equals the given string, and is meant to be passed as its
	 * own state so that a match cancels the walk. A null ID starts cancelled, so a walk visits
	 * only its first item and finds nothing. visit calls cancel on the state argument, so the walk
	 * stops only when that argument is this visitor or shares its cancellation.
	 */
	public static final class FindByIDActivityVisitor implements HasCancelled,
			IlvActivityVisitor<HasCancelled> {
		private IlvActivity	activity	= null;
		private boolean		cancelled	= false;
		private String		id;

		public FindByIDActivityVisitor(String id) {
			this.id = id;
			if (this.id == null)
				this.cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void visit(IlvActivity item, IlvGanttChart chart,
				HasCancelled state) {
			if (id != null && id.equals(item.getID())) {
				activity = item;
				state.cancel();
			}
		}

		public void cancel() {
			cancelled = true;
		}

		/**
		 * Null until a match is found; with several matches the walk stops at the first one in
		 * pre-order.
		 */
		public IlvActivity getActivity() {
			return activity;
		}
	}

	public static interface IFilter<T> {
		public boolean canAccept(T item);
	}

	/**
	 * Collects every visited activity the filter accepts, in visit order. It cannot stop a walk
	 * because its state is Void.
	 */
	public static class FilterActivityVisitor	implements
												IlvActivityVisitor<Void> {

		private IFilter<IlvActivity>	filter		= null;
		private List<IlvActivity>		activities	= new ArrayList<IlvActivity>();

		public FilterActivityVisitor(IFilter<IlvActivity> filter) {
			this.filter = filter;
		}

		public void visit(IlvActivity item, IlvGanttChart chart, Void state) {
			if (this.filter.canAccept(item)) {
				this.activities.add(item);
			}
		}

		public List<IlvActivity> getActivities() {
			return activities;
		}
	}

	/**
	 * Node counterpart of FilterActivityVisitor; the list field named activities holds whatever
	 * nodes pass, resources included.
	 */
	public static class FilterNodeVisitor	implements
											IlvNodeVisitor<Void> {

		private IFilter<IlvHierarchyNode>	filter		= null;
		private List<IlvHierarchyNode>		activities	= new ArrayList<IlvHierarchyNode>();

		public FilterNodeVisitor(IFilter<IlvHierarchyNode> filter) {
			this.filter = filter;
		}

		public void visit(IlvHierarchyNode item, IlvHierarchyChart chart,
				Void state) {
			if (this.filter.canAccept(item)) {
				this.activities.add(item);
			}
		}

		public List<IlvHierarchyNode> getNodes() {
			return activities;
		}
	}

	/** list of workorder names to accept */
	public static final List<String>	WORKORDER_OBJECTNAMES	= Arrays
																		.asList(new String[] { "WORKORDER", "WORELEASE", "WOCHANGE", "WOACTIVITY" });

	/**
	 * Checks that every leaf activity under the visited roots is accepted by canAccept, acting as
	 * both visitor and state. Parent activities are skipped, so only leaves decide, and leaves
	 * that are not MXActivity are ignored. The first rejected leaf cancels the state, which ends
	 * the walk and makes isValid false. A tree whose leaves are all accepted stays valid.
	 */
	public static class SameTypeVisitor	implements
										IlvActivityVisitor<HasCancelled>,
										HasCancelled,
										IFilter<IlvActivity> {

		protected boolean		cancelled	= false;
		protected List<String>	objectNames;

		public SameTypeVisitor(List<String> objectNames) {
			this.objectNames = objectNames;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void cancel() {
			cancelled = true;
		}

		public void visit(IlvActivity item, IlvGanttChart chart,
				HasCancelled state) {
			// Once cancelled, later calls do nothing.
			if (state.isCancelled())
				return;
			if (hasChildren(item, chart))
				return;
			if (item instanceof MXActivity) {
				if (!canAccept(item)) {
					state.cancel();
				}
			}
		}

		public boolean isValid() {
			return !cancelled;
		}

		/**
		 * Exact, case-sensitive match of _OBJECTNAME against the list; a missing name matches only
		 * if the list contains null.
		 */
		public boolean canAccept(IlvActivity act) {
			String objectName = (String) ((MXActivity) act)
					.getProperty("_OBJECTNAME");
			return objectNames.contains(objectName);
		}
	}

	/**
	 * Decides whether the move and show-work menu items apply. Leaves must be one of the
	 * WORKORDER_OBJECTNAMES types, or an ASSIGNMENT whose _INTERNALSTATUS is not COMPLETE. For
	 * example, a selection holding a WOACTIVITY and an open ASSIGNMENT passes, while adding a
	 * completed ASSIGNMENT cancels the walk and fails it.
	 */
	public static class ShowMoveToMenuVisitor	extends
												SameTypeVisitor {

		public ShowMoveToMenuVisitor() {
			super(WORKORDER_OBJECTNAMES);
		}

		@Override
		public boolean canAccept(IlvActivity act) {
			boolean accepted = super.canAccept(act);
			if (!accepted) {
				String objectName = (String) ((MXActivity) act)
						.getProperty("_OBJECTNAME");
				if ("ASSIGNMENT".equals(objectName)) {
					String status = (String) ((MXActivity) act)
							.getProperty("_INTERNALSTATUS");
					if (!"COMPLETE".equals(status)) {
						accepted = true;
					}
				}
			}
			return accepted;
		}
	}

	/**
	 * Selects each visited activity, so visitActivity with this visitor selects an item and all
	 * its descendants.
	 */
	public static final IlvActivityVisitor<Void> SELECT_ALL_ROWS_ACTIVITY_VISITOR = new IlvActivityVisitor<Void>() {
		public void visit(IlvActivity item, IlvGanttChart chart, Void state) {
			chart.select(item, true);
		}
	};

	/**
	 * Collapses each visited row; the walk reaches every node of the subtree, children after their
	 * parent.
	 */
	public static final IlvNodeVisitor<Void> COLLAPSE_ALL_ROWS_VISITOR = new IlvNodeVisitor<Void>() {
		public void visit(IlvHierarchyNode item, IlvHierarchyChart chart,
				Void state) {
			chart.collapseRow(item);
		}
	};

	/**
	 * Counts every visited node, the starting node included.
	 */
	public static class CountingVisitor	implements
										IlvNodeVisitor<Void> {
		long	count	= 0L;

		@Override public void visit(IlvHierarchyNode type, IlvHierarchyChart chart, Void state) {
			count++;
		}

		public long getCount() {
			return count;
		}
	}

	/**
	 * Returns a fresh visitor that shifts each visited activity's start and end by the same
	 * duration, keeping its length. The state set records IDs already shifted, so an activity
	 * reached twice (for example a child that is also selected on its own) moves only once. The
	 * state must be a non-null set. For example, with a one-hour adjustment an activity from 09:00
	 * to 10:30 becomes 10:00 to 11:30.
	 */
	public static final IlvActivityVisitor<Set<String>> newAdjustTimeVisitor(
			final IlvDuration adjustment) {
		return new IlvActivityVisitor<Set<String>>() {
			public void visit(IlvActivity item, IlvGanttChart chart,
					Set<String> state) {
				if (state.contains(item.getID())) {
					return;
				}
				state.add(item.getID());

				Date newStart = IlvTimeUtil
						.add(item.getStartTime(), adjustment);
				Date newEnd = IlvTimeUtil.add(item.getEndTime(), adjustment);

				/* MXActivities also keep both times as properties */
				if (item instanceof MXActivity) {
					MXActivity mxa = (MXActivity) item;
					mxa.setProperty("startTime",newStart);
					mxa.setProperty("endTime",newEnd);
				}
				item.setEndTime(newEnd);
				item.setStartTime(newStart);

				// Asks the table to refresh the row when the chart has one; anything thrown by the
				// refresh is ignored, and the shift already applied stays.
				if (chart.getTable() != null) {
					try {
						chart.getTable().rowUpdated(item);
					} catch (Throwable e) {
					}
				}
			}
		};

	}

	/**
	 * Builds the right-click menu for an activity. It returns null when the item or chart is null,
	 * when nothing ends up selected, or when building fails. The clicked item is selected first
	 * and then the chart's whole selection is captured, so every action works on that captured
	 * array, not on the selection at the time an item is clicked.
	 */
	public static JPopupMenu getActivityContextMenu(final IlvActivity item,
			final IlvGanttChart gchart) {
		if (item == null || gchart == null) {
			return null;
		}

		gchart.select(item, true);
		// get the current selected activities, may be more than one
		final IlvActivity[] selected = gchart.getSelectedActivities();
		if (selected == null || selected.length == 0)
			return null;
		try {
			boolean snapshot = SKDUtility.getSKDUtility().getSnapshot();
			JPopupMenu menu = new JPopupMenu();
			// Expand, expand-and-select and collapse appear only when some selected activity has
			// children and the clicked item is not the ROOT activity.
			if (hasAnyChildren(selected, gchart)
					&& !"ROOT".equals(item.getID())) {
				menu.add(new JMenuItem(new ExpandAllAction(gchart)));// Expand all
				JMenuItem expandAndSelectAllRows = new JMenuItem(
						SKDUtility.getSKDUtility().getMessage(
								"ganttviewer_expand_and_select_all_label"));
				expandAndSelectAllRows.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Model adjusting is switched on around the expansions and selections, and
						// reset in finally even if a walk throws.
						gchart.getGanttModel().setAdjusting(true);
						try {
							for (IlvActivity item : selected) {
								gchart.expandAllRows(item);
								visitActivity(item, gchart,
										SELECT_ALL_ROWS_ACTIVITY_VISITOR, null);
							}
						} finally {
							gchart.getGanttModel().setAdjusting(false);
						}
					}

				});
				menu.add(expandAndSelectAllRows);
				menu.add(new CollapseAllAction(gchart));// Collapse all
			}
			// Show work and the move items require a model that is not read-only and leaf
			// activities that ShowMoveToMenuVisitor accepts.
			if (canUseMoveTopOperation(selected, gchart)) {
				JMenuItem showWork = new JMenuItem(SKDUtility.getSKDUtility()
						.getMessage("ganttviewer_show_work_label"));
				showWork.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showWorkForSelectedActivities(selected, gchart);
					}
				});
				menu.add(showWork);

				// Disable all of the Move options if we are not editing
				if (!snapshot) {

					// Each move item shifts the whole captured selection and all descendants; next
					// hour and next day pass fixed durations to applyTimeAdjustmentForItems.
					JMenuItem moveToNextHour = new JMenuItem(SKDUtility
							.getSKDUtility().getMessage(
									"ganttviewer_move_work_to_next_hour_label"));
					moveToNextHour.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							applyTimeAdjustmentForItems(selected, gchart,
									IlvDuration.ONE_HOUR);
						}
					});
					menu.add(moveToNextHour);

					JMenuItem moveToToday = new JMenuItem(SKDUtility
							.getSKDUtility().getMessage(
									"ganttviewer_move_work_to_today_label"));
					moveToToday.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							moveToDay(Calendar.getInstance(), selected, gchart);
						}
					});
					menu.add(moveToToday);

					JMenuItem moveToNextDay = new JMenuItem(SKDUtility
							.getSKDUtility().getMessage(
									"ganttviewer_move_work_to_next_day_label"));
					moveToNextDay.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							applyTimeAdjustmentForItems(selected, gchart, IlvDuration.ONE_DAY);
						}
					});
					menu.add(moveToNextDay);

					JMenuItem moveToDay = new JMenuItem(SKDUtility
							.getSKDUtility().getMessage(
									"ganttviewer_move_work_to_day_label"));
					moveToDay.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							CalendarPopupBuilder builder = new CalendarPopupBuilder();
							builder.setCalendarListener(new CalendarPopupBuilder.CalendarListener() {
								public void onDateSelected(Calendar value) {
									moveToDay(value, selected, gchart);
								}
							});
							// The calendar opens on the first selected activity's start, which
							// need not be the earliest. The popup is placed at the chart's
							// horizontal centre, a quarter of the way down, in screen coordinates.
							builder.setCalendar(selected[0].getStartTime());
							int showX = gchart.getLocationOnScreen().x
									+ gchart.getWidth() / 2;
							int showY = gchart.getLocationOnScreen().y
									+ gchart.getHeight() / 4;
							builder.createAndShowAt(showX, showY);
						}

					});
					menu.add(moveToDay);

					JMenuItem seToDay = new JMenuItem(SKDUtility
							.getSKDUtility().getMessage(
									"ganttviewer_set_work_to_day_label"));
					seToDay.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							CalendarPopupBuilder builder = new CalendarPopupBuilder();
							builder.setCalendarListener(new CalendarPopupBuilder.CalendarListener() {
								public void onDateSelected(Calendar value) {
									setWorkToDay(value, selected, gchart);
								}
							});
							// Same placement as the move-to-day popup, but the chosen day goes to
							// setWorkToDay, which gives every activity the same start.
							builder.setCalendar(selected[0].getStartTime());
							int showX = gchart.getLocationOnScreen().x
									+ gchart.getWidth() / 2;
							int showY = gchart.getLocationOnScreen().y
									+ gchart.getHeight() / 4;
							builder.createAndShowAt(showX, showY);
						}

					});
					menu.add(seToDay);
				}
			}
			// The debug item is added only when the applet's debug menus are enabled.
			if(SKDViewerApplet.enableDebugMenus){
				JMenuItem mi=new JMenuItem("Debug Info for Activity");
				mi.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						Activities.dumpDebugInfoForItem(gchart, item);
					}
				});
				menu.add(mi);
			}		
			// Notes are offered for exactly one selected activity whose _OBJECTNAME is workorder
			// in any case, and only in a model that is not read-only.
			if (selected.length == 1 && isWorkorder(selected[0])
					&& !isReadOnlyModel(gchart.getGanttModel())) {
				JMenuItem addNotes = new JMenuItem(SKDUtility.getSKDUtility().getMessage("addViewNotes"));
				addNotes.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						IlvActivity item = selected[0];
						Hashtable<String, String> values = new Hashtable<String, String>();
						// The activity's _OBJECTID is sent as the uniqueid value of a writeworklog
						// event for the application, after the glass pane shows the please-wait
						// message.
						Long objectId = (Long) ((MXActivity) item).getProperty("_OBJECTID");
						values.put("uniqueid", ""+objectId);
						SKDUtility.getSKDUtility().getApplet().showGlass(SKDUtility.getSKDUtility().getMessages().skdviewer_please_wait());
						SKDUtility.getSKDUtility().sendEvent("writeworklog", SKDUtility.getSKDUtility().getAppName(), values);
					}
				});
				menu.add(addNotes);
			}
			SKDUtility.getSKDUtility().enforceOrientation(menu);
			return menu;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Refuses empty input and read-only models, then runs ShowMoveToMenuVisitor as its own state
	 * over the selection and its descendants. The read-only test runs only when chart, model and
	 * root activity are all present; otherwise it is skipped and the visitor alone decides.
	 */
	private static boolean canUseMoveTopOperation(IlvActivity[] items,
			IlvGanttChart gchart) {
		if (items == null || items.length == 0) {
			return false;
		}
		if (gchart != null && gchart.getGanttModel() != null
				&& gchart.getGanttModel().getRootActivity() != null)
			if (isReadOnlyModel(gchart.getGanttModel())) {
				return false;
			}
		ShowMoveToMenuVisitor vis = new ShowMoveToMenuVisitor();
		visitActivities(items, gchart, vis, vis);
		return vis.isValid();
	}
	
	/**
	 * We are a read-only model when our root activity has the correct property
	 */
	private static boolean isReadOnlyModel(IlvGanttModel model) {
		// A missing model or root activity counts as read-only; otherwise only a root property
		// equal to Boolean.TRUE makes it read-only.
		if(model==null){
			return true;
		}
		MXActivity act=(MXActivity)model.getRootActivity();
		if(act==null){
			return true;
		}
		return java.lang.Boolean.TRUE.equals(act.getProperty(
				PROPERTY_READ_ONLY_MODEL));
	}

	/**
	 * Moves the selection to another day while keeping the time of day of its earliest start; the
	 * selection must be non-empty. The calendar passed in is changed in place: its hour, minute
	 * and second are overwritten. The gap from the earliest start then becomes one shift applied
	 * to every selected activity and its descendants. For example, an earliest start at 14:30:00
	 * and a chosen day three days later give a three-day shift to the second, so an activity from
	 * 16:00 to 17:00 keeps those hours on its new day.
	 */
	public static void moveToDay(Calendar day, IlvActivity[] selected,
			IlvGanttChart gchart) {
		// Copy hours / minutes from earliest activity
		Calendar start = Calendar.getInstance();
		start.setTime(getEarliestStartTime(selected));
		day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, start.get(Calendar.SECOND));

		// Calculate Delta
		IlvDuration dur = IlvTimeUtil.subtract(day.getTime(), start.getTime());

		// Adjust Selected activities
		applyTimeAdjustmentForItems(selected, gchart, dur);
	}

	/**
	 * Unlike moveToDay, every visited activity, descendants included, gets the same new start: the
	 * chosen day at the earliest start's time of day. Each activity keeps its own duration. For
	 * example, activities at 08:00-09:00 and 13:00-15:00 set to a later day become 08:00-09:00 and
	 * 08:00-10:00 on that day. The ID set stops an activity reached twice from being moved twice,
	 * and model adjusting is reset in finally.
	 */
	public static void setWorkToDay(Calendar day, IlvActivity[] selected,
			IlvGanttChart gchart) {

		// Copy hours / minutes from earliest activity
		Calendar start = Calendar.getInstance();
		start.setTime(getEarliestStartTime(selected));
		day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, start.get(Calendar.SECOND));
		IlvGanttModel model = gchart.getGanttModel();
		model.setAdjusting(true);
		try {
			Set<String> states = new TreeSet<String>();
			for (IlvActivity item : selected) {
				visitActivity(item, gchart, new IlvActivityVisitor<Set<String>>() {
					@Override
					public void visit(IlvActivity item, IlvGanttChart chart, Set<String> state) {
						if (state.contains(item.getID())) {
							return;
						}
						state.add(item.getID());

						Date newStart = day.getTime();
						Date newEnd = IlvTimeUtil.add(newStart, item.getTimeInterval().getDuration());

						/* MXActivities also keep both times as properties */
						if (item instanceof MXActivity) {
							MXActivity mxa = (MXActivity) item;
							mxa.setProperty("startTime",newStart);
							mxa.setProperty("endTime",newEnd);
						}
						item.setEndTime(newEnd);
						item.setStartTime(newStart);

						if (chart.getTable() != null) {
							try {
								chart.getTable().rowUpdated(item);
							} catch (Throwable e) {
							}
						}
					}
				}, states);
			}
		} finally {
			model.setAdjusting(false);
		}
	}

	/**
	 * Opens a debug dialog for an item
	 */
	public static void dumpDebugInfoForItem(IlvGanttChart gchart,
			IlvActivity item) {
		if(SKDViewerApplet.enableDebugMenus){
			@SuppressWarnings("unused")
			ActivityDebugDialog a = new ActivityDebugDialog(null,gchart,
					item);
		}	
	}

	/**
	 * Prints every constraint from the iterator between begin and end markers; a null iterator
	 * prints nothing.
	 */
	public static void dumpDebegInfoForContaints(String msg, Iterator<IlvConstraint> constraintIterator) {
		if(constraintIterator==null)
			return;
		System.out.println("= BEGIN Dumping Contraints: "+msg+" =");
		while(constraintIterator.hasNext()){
			dumpDebugInfoForContstraint(constraintIterator.next());
		}
		System.out.println("= END Dumping Contraints: "+msg+" =");
	}

	/**
	 * Each constraint must be an IlvGeneralConstraint, or the cast throws after the endpoints are
	 * printed.
	 */
	public static void dumpDebugInfoForContstraint(IlvConstraint c) {
		System.out.println("== BEGIN DUMP CONSTRAINT ==");
		System.out.println("FROM: "+c.getFromActivity());
		System.out.println("  TO: "+c.getToActivity());
		IlvGeneralConstraint gc=(IlvGeneralConstraint)c;
		for(String s:gc.getPropertyNames()){
			System.out.printf("PROP: %s: %s\n", s, gc.getProperty(s));
		}
		System.out.println("== END DUMP CONSTAINT ==");
		
	}

	/**
	 * Prints the sorted union of both holders' property names, one row per name with each side's
	 * value in columns 30 and 40 wide. A side that lacks the property shows null.
	 */
	public static void dumpDebugCompareInfoForItems(final String msg,final IlvUserPropertyHolder item1, final IlvUserPropertyHolder item2) {
		System.out.printf("** BEGIN COMPARE [%s] **\n",msg);
		Set<String> props= new TreeSet<String>();
		for(Iterator<String> i=item1.propertyNameIterator();i.hasNext();){
			props.add(i.next());
		}
		for(Iterator<String> i=item2.propertyNameIterator();i.hasNext();){
			props.add(i.next());
		}
		for(String s:props){
			System.out.printf("%30s: [%40s][%40s]\n", s,item1.getProperty(s),item2.getProperty(s));
		}
		System.out.printf("** END COMPARE [%s] **\n",msg);
	}

	/**
	 * Fills only properties that are null on the destination, so existing destination values win.
	 * Nothing happens unless both activities are MXActivity.
	 */
	public static void copyProperties(IlvActivity src, IlvActivity dest) {
		if(src instanceof MXActivity && dest instanceof MXActivity){
			MXActivity mxsrc=(MXActivity)src;
			MXActivity mxdest=(MXActivity)dest;
			for(String s:mxsrc.getPropertyNames()){
				Object destProp=mxdest.getProperty(s);
				if(destProp==null){
					mxdest.setProperty(s,mxsrc.getProperty(s));
				}
			}	
		}		
	}

	/**
	 * Shows the interval starting at startMillis. A length under one day is replaced by one whole
	 * day from the start passed through DateTimeUtility.trimToDay, and padding is then added.
	 */
	public static void showWorkForTimeInterval(long startMillis,
			long durMillis, IlvHierarchyChart gchart) {	
		Date start=new Date(startMillis);
		IlvDuration duration = new IlvDuration(durMillis);
		// Minimum interval is 1 day
		if (duration.getMillis() < IlvDuration.ONE_DAY.getMillis()) {
			start = DateTimeUtility.trimToDay(start);
			duration = IlvDuration.ONE_DAY;
		}
		gchart.setVisibleInterval(start, duration);
		// Add padding
		adjustChartForPadding(gchart, start, duration);
		
	}
	
	/**
	 * Applies the visible interval of the time scroller to the chart and
	 * re-applies it to the time scroller.
	 */
	public static void applyVisibleTime(IlvTimeScrollController timeScroller, IlvHierarchyChart chart){
		if(timeScroller==null || chart==null)
			return;
		IlvTimeInterval interval=timeScroller.getVisibleInterval();
		long tStart=interval.getStart().getTime();
		long tDuration=interval.getDuration().getMillis();
		chart.setVisibleInterval(new Date(tStart), new IlvDuration(tDuration));
		// The scroller is set one millisecond shorter and then back, so the final call sets a
		// value that differs from the one just before it, even when the scroller already held that
		// interval.
		timeScroller.setVisibleInterval(new Date(tStart), new IlvDuration(tDuration-1));
		timeScroller.setVisibleInterval(new Date(tStart), new IlvDuration(tDuration));
	}
	

	/**
	 * Fits the view to the span from the earliest start to the latest end of the selection, which
	 * must be non-empty. A span under one day, such as 09:00 to 11:00, becomes one day from the
	 * trimmed start. The view is then set and widened by the padding step.
	 */
	public static void showWorkForSelectedActivities(IlvActivity[] selected,
			IlvHierarchyChart gchart) {	
		Date start = getEarliestStartTime(selected);
		Date end = getLatestEndTime(selected);
		IlvTimeInterval ti = new IlvTimeInterval(start,end);
		IlvDuration duration = ti.getDuration();
		// Minimum interval is 1 day
		if (duration.getMillis() < IlvDuration.ONE_DAY.getMillis()) {
			start = DateTimeUtility.trimToDay(start);
			duration = IlvDuration.ONE_DAY;
		}

		gchart.setVisibleInterval(start, duration);
		// Add padding
		adjustChartForPadding(gchart, start, duration);
	}

	/**
	 * Widens the interval by 20 pixels' worth of time on each side, using the sheet's current
	 * scale (the time at pixel 1 minus the time at pixel 0); that is why callers set the unpadded
	 * interval first. For example, at 60,000 ms per pixel the pad is 1,200,000 ms, so the start
	 * moves back 20 minutes and the duration grows by 40 minutes.
	 */
	public static void adjustChartForPadding(IlvHierarchyChart gchart,
			Date start, IlvDuration duration) {
		// Pad 20 pixels worth of time on each side
		IlvGanttSheet ganttSheet = (IlvGanttSheet)gchart.getGanttSheet();
		long millisecondsPerPixels = ganttSheet.getTime(1).getTime()
				- ganttSheet.getTime(0).getTime();
		int millis = (int) (millisecondsPerPixels * 20);
		IlvDuration durPad = new IlvDuration(millis);
		start = IlvTimeUtil.subtract(start, durPad);
		duration = duration.add(durPad).add(durPad);
		gchart.setVisibleInterval(start, duration);

	}

	/**
	 * Shows work for the activities reserved on the resource; a null resource, or one with no
	 * reservations, leaves the view unchanged.
	 */
	public static void showWorkForSelectedResource(IlvResource selected,
			IlvHierarchyChart chart) {
		if(selected==null)
			return;
	
		List<IlvActivity> acts=new ArrayList<IlvActivity>();
		for(Iterator<IlvReservation> iter=chart.getGanttModel().reservationIterator(selected);
			iter!=null && iter.hasNext();){
			acts.add(iter.next().getActivity());
		}
		if(acts.size()>0){
			showWorkForSelectedActivities(acts.toArray(new IlvActivity[0]),chart);
		}		
	}

	/**
	 * Linear scan; the array must hold at least one activity, since the first element seeds the
	 * result.
	 */
	public static Date getEarliestStartTime(IlvActivity[] selected) {
		Date earliest = selected[0].getStartTime();
		for (IlvActivity act : selected) {
			if (act.getStartTime().before(earliest)) {
				earliest = act.getStartTime();
			}
		}
		return earliest;
	}

	/**
	 * Same scan as getEarliestStartTime, keeping the latest end; the array must be non-empty.
	 */
	public static Date getLatestEndTime(IlvActivity[] selected) {
		Date latest = selected[0].getEndTime();
		for (IlvActivity act : selected) {
			if (act.getEndTime().after(latest)) {
				latest = act.getEndTime();
			}
		}
		return latest;
	}

	/**
	 * Calls setBatching(boolean) by reflection when the model class has it. Any failure, including
	 * a missing method, is logged verbosely and ignored, so callers work either way.
	 */
	static void setBatching(IlvGanttModel model,boolean val){
		if(model == null){
			return;
		}
		try{
			Method m= 
				model.getClass().getMethod("setBatching",java.lang.Boolean.TYPE);
			m.invoke(model,val);
		}catch(java.lang.Throwable t){
			Log.vv("Batching not in this version of JViews");
		}
	}
	
	/**
	 * Shifts each item and all its descendants by dur with batching on, and turns batching off in
	 * finally. One ID set is shared by all items, so overlapping subtrees are shifted once.
	 */
	protected static void applyTimeAdjustmentForItems(IlvActivity[] items, final IlvGanttChart gchart,
			final IlvDuration dur) {
		IlvGanttModel model = gchart.getGanttModel();
		setBatching(model,true);
		try {
			/* Need this state to prevent cycles */
			Set<String> states = new TreeSet<String>();
			for (IlvActivity item : items) {
				visitActivity(item, gchart, newAdjustTimeVisitor(dur), states);
			}
		} finally {
			setBatching(model,false);
		}
	}

	/**
	 * Safer Than getParentActivity
	 */
	public static IlvActivity getParent(IlvActivity act, IlvGanttModel model) {
		// A null activity or model returns null instead of reaching the model.
		if(act == null || model == null){
			return null;
		}
		return model.getParentActivity(act);
	}

	/**
	 * Returns null for a node that is neither an activity nor a resource, including null.
	 */
	public static String getID(IlvHierarchyNode node) {
		if (node instanceof IlvActivity) {
			return ((IlvActivity) node).getID();
		} else if (node instanceof IlvResource) {
			return ((IlvResource) node).getID();
		}
		return null;
	}

	/**
	 * Returns false and stores nothing when the node does not hold user properties.
	 */
	public static boolean setProperty(Object node, String prop, Object val) {
		if (node instanceof IlvUserPropertyHolder) {
			((IlvUserPropertyHolder) node).setProperty(prop, val);
			return true;
		}
		return false;
	}

	public static Object getProperty(Object node, String prop) {
		if (node instanceof IlvUserPropertyHolder) {
			return ((IlvUserPropertyHolder) node).getProperty(prop);
		}
		return null;
	}

	/**
	 * The cast is unchecked: a stored value of the wrong type is returned as is and fails only
	 * where the caller uses it as T. Null values and non-holders give the default.
	 */
	public static <T> T getProperty(Object node, String prop, T defaultValue) {
		Object v = getProperty(node, prop);
		return (v!=null) ? (T)v:defaultValue;
	}

	/**
	 * Spans the earliest start to the latest end of the activities among the nodes; nulls and
	 * resources are skipped. With no activities the start stays at Long.MAX_VALUE and the end at
	 * Long.MIN_VALUE, and the interval is built from those extreme dates.
	 */
	public static IlvTimeInterval createUnionTimeInterval(
			IlvHierarchyNode... nodes) {

		long dateStart = Long.MAX_VALUE;
		long dateEnd = Long.MIN_VALUE;
		if (nodes != null) {
			for (IlvHierarchyNode node : nodes) {
				if (node != null && node instanceof IlvActivity) {
					dateStart = Math.min(((IlvActivity) node).getStartTime()
							.getTime(), dateStart);
					dateEnd = Math.max(((IlvActivity) node).getEndTime()
							.getTime(), dateEnd);
				}
			}
		}
		return new IlvTimeInterval(new Date(dateStart), new Date(dateEnd));
	}

	/**
	 * True when _INTERNALSTATUS equals APPR in any case; a missing status gives false.
	 */
	public static boolean isWorkorderApproved(MXActivity source) {
		return WO_INTERNAL_STATUS_APPR.equalsIgnoreCase((String)source.getProperty("_INTERNALSTATUS"));
	}

	/**
	 * Depth-first pre-order search below parent that returns the first activity whose ID matches;
	 * null arguments give null.
	 */
	public static IlvActivity getActivityById(IlvGanttModel model,
			IlvActivity parent, String id) {
		if(parent==null || model==null || id==null){
			return null;
		}
		if(id.equals(parent.getID())){
			return parent;
		}
		int count=model.getChildCount(parent);
		if(count>0){
			for(int i=0;i<count;i++){
				IlvActivity ch=getActivityById(model,model.getChildActivity(parent, i),id);
				if(ch!=null)
					return ch;
			}
		}
		return null;
	}

	/**
	 * Direct children only, in model order; a leaf gives an empty array.
	 */
	public static IlvHierarchyNode[] getChildren(IlvHierarchyNode item,
			IlvHierarchyChart chart) {
		List<IlvHierarchyNode> children=new ArrayList<IlvHierarchyNode>();
		int count = chart.getGanttModel().getChildCount(item);
		for(int i=0;i<count;i++){
			children.add(chart.getGanttModel().getChild(item, i));
		}
		return children.toArray(new IlvHierarchyNode[0]);
	}

	/**
	 * Prints the resource's own properties, then walks up through getParentResource to the top,
	 * indenting four more spaces per level. Every resource on the chain must be an MXResource.
	 */
	public static void dumpDebugInfoForResource(IlvResource selectedresource,
			IlvGanttModel model) {
		System.out.println("** BEGIN DUMP Resource: "+selectedresource.getName());
		MXResource r=(MXResource)selectedresource;
		System.out.println("ID: "+r.getID());
		for(String p:r.getPropertyNames()){
			System.out.printf("-- %s: %s\n",p,r.getProperty(p));
		}
		String indent="";
		while( (r = (MXResource) model.getParentResource(r))!= null){
			indent+="    ";
			System.out.printf("%sPARENTID: %s; PARENT REFOBJNAME: %s; PARENT OBJNAME: %s\n",
					indent,r.getID(), r.getProperty("_REFOBJECTNAME"), r.getProperty("_OBJECTNAME"));			
		}
		System.out.println("** END DUMP Resource: "+selectedresource.getName());		
	}

	/**
	 * Consumes the iterator; afterwards it has no elements left.
	 */
	public static long count(Iterator<?> items){
		long itemCount=0;
		while(items.hasNext()){
			items.next();
			itemCount++;
		}
		return itemCount;
	}

	/**
	 * Counts the root activity and all its descendants, the root included.
	 */
	public static long countActivities(IlvHierarchyChart chart) {
		CountingVisitor vis = new CountingVisitor();
		visitNode(chart.getGanttModel().getRootActivity(),chart,vis, null);
		return vis.getCount();		
	}
	
	/**
	 * Counts the root resource and every resource below it.
	 */
	public static long countResources(IlvHierarchyChart chart) {
		CountingVisitor vis = new CountingVisitor();
		visitNode(chart.getGanttModel().getRootResource(),chart,vis, null);
		return vis.getCount();		
	}

	/**
	 * Walks the model's full reservation iterator once.
	 */
	public static long countReservations(IlvScheduleChart chart) {
		return count(chart.getGanttModel().reservationIterator());
	}

	/**
	 * Tells whether the duration should be hidden in the tooltip.
	 * @param act 
	 * @return true if we should hide the duration check otherwise false
	 */
	public static boolean hideDurationInTooltip(IlvActivity act) {
		// Only an MXActivity in the assignment manager, with the hide check enabled, can hide the
		// duration. It is hidden for a dummy assignment row, a WORKORDER object, a dummy row in
		// the WORKORDER data group, or the ROOT activity. The dummy flags must equal Boolean.TRUE.
		if(act instanceof MXActivity){
			/* Only applies in the assignment manager */
			if (!SKDUtility.getSKDUtility().isAssignmentManager()) {
				return false;
			}

			/* Tooltip Hide is not Enabled */
			if (!SKDUtility.getSKDUtility().hideDurationCheckEnabled()) {
				return false;
			}
						
			MXActivity mxact = (MXActivity)act;
			Object objectName = mxact.getProperty("_OBJECTNAME");
			Object grpName=mxact.getProperty("_DATAGROUPNAME");
			
			if ("ASSIGNMENT".equals(grpName) 
					&&
				java.lang.Boolean.TRUE.equals(mxact.getProperty("_ASSIGNMENTDUMMY"))){
				return true;
			}
			if("WORKORDER".equals(objectName)){
				return true;
			}
			if("WORKORDER".equals(grpName) && 
					java.lang.Boolean.TRUE.equals(mxact.getProperty("_DUMMY"))){
				return true;
			}
			if("ROOT".equals(mxact.getID())){
				return true;
			}
		}
		return false;
	}	
	
}
