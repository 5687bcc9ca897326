package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.ext.SKDCPMAdjustedActivityData;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDViewerAppletExtensionManager;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDDateUtility;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class computes early and late dates, float and criticality for the activities of a Gantt
 * model, skipping activities whose _DATAGROUPNAME is PM. Results are stored as activity properties
 * and in maps for the current run.
 */
public class SKDCriticalPathMethod {

	// Constants
	private static final int ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

	// CPM will be performed on this model
	private IlvGanttModel model = null;

	// Start date of the project
	// Can be set explicitly. If not set, it is computed as the earliest activity start date.
	private Date projectStart = null;

	// Early start dates for activities
	// Calculated here and cached for efficiency
	private HashMap<IlvActivity, Date> earlyStartActivityMap = new HashMap<IlvActivity, Date>();

	// Early finish dates for activities
	// Calculated here and cached for efficiency
	private HashMap<IlvActivity, Date> earlyFinishActivityMap = new HashMap<IlvActivity, Date>();

	// Late start dates for activities
	// Calculated here and cached for efficiency
	private HashMap<IlvActivity, Date> lateStartActivityMap = new HashMap<IlvActivity, Date>();

	// Late finish dates for activities
	// Calculated here and cached for efficiency
	private HashMap<IlvActivity, Date> lateFinishActivityMap = new HashMap<IlvActivity, Date>();

	// Used to detect cycles in constraints.
	private HashSet<IlvActivity> activitiesVisited = new HashSet<IlvActivity>();

	// Selected activities and their children, keyed by ID.
	// Filled only when CPM is computed for a selection of activities.
	private HashMap<String, IlvActivity> selectedActivitiesWithChildrenMap = new HashMap<String, IlvActivity>();

	// Finish date for the project
	private Date finishDate = null;

	// Duration below which an activity is considered critical.
	private IlvDuration criticalThreshold = null;

	// 0 duration
	private static final IlvDuration zeroDuration = new IlvDuration(0L);

	// Project Start from model
	private Date projectStartFromModel = null;

	// Constructor
	public SKDCriticalPathMethod(IlvGanttModel model) {
		setModel(model);
		// With a zero threshold, only activities with zero or negative float are marked critical.
		criticalThreshold = zeroDuration;
	}

	// Model
	public void setModel(IlvGanttModel model) {
		// The cached project start from the model is dropped so that a new model gets its own
		// value.
		this.model = model;
		projectStartFromModel = null;
	}

	// Project start
	public void setProjectStart(Date projectStart) {
		this.projectStart = projectStart;
	}

	public Date getProjectStart() {

		// If projectStart date was set, use this date
		if (projectStart != null) {
			return projectStart;
		}
		// If projectStart date was not set, but it was previously calculated from the model,
		// use this date
		if (projectStartFromModel != null) {
			return projectStartFromModel;
		}

		if (model != null && model.getRootActivity() != null) {
			// Set projectStart to the earliest activity start date
			// Consider all activities in the model except PM groups
			Date d = null;
			IlvActivity activity = null;
			Iterator<IlvActivity> iterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			while (iterator.hasNext()) {
				activity = iterator.next();
				// ignore PM groups
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				// The earliest start of all non-PM activities is found here. If every activity is
				// in a PM group, d stays null and is returned as null.
				if (d == null) {
					d = activity.getStartTime();
				} else {
					d = IlvCalendarUtil.min(d, activity.getStartTime());
				}
			}

			// Cache the calculated project start date from the model
			projectStartFromModel = d;
			return d;
		}

		// Default: use today's date
		return new Date();
	}

	// Returns the given date if the activity preserves its start date,
	// otherwise the project start.
	private Date getEarlyStartDate(IlvActivity activity, Date d) {
		boolean preserveStartDate = false;
		Date earlyStart = d;

		Object value = ((IlvGeneralActivity) activity)
				.getProperty("_PRESERVESTARTDATE");
		if (value != null) {
			preserveStartDate = ((Boolean) value).booleanValue();
		}
		// if preserve start date is false then use the project start
		if (preserveStartDate == false) {
			earlyStart = getProjectStart();
		}

		return earlyStart;
	}

	// Set the slack threshold for determining the critical activities.
	public void setCriticalThreshold(IlvDuration duration) {
		// A null or negative threshold is rejected. Zero is allowed and is the default.
		if (duration == null) {
			throw new IllegalArgumentException("Threshold cannot be null");
		}
		if (duration.compareTo(zeroDuration) < 0) {
			throw new IllegalArgumentException("Threshold must be >=0");
		}

		this.criticalThreshold = duration;
	}

	// Clear all cpm properties for all activities
	protected void clearCPMProperties() {
		Iterator<IlvActivity> activityIterator = IlvGanttModelUtil
				.activityPreorderIterator(model);
		while (activityIterator.hasNext()) {
			IlvActivity activity = activityIterator.next();
			// clearCPMProperties requires each activity to be an MXActivity, otherwise the cast
			// fails.
			MXActivity mxActivity = (MXActivity) activity;
			mxActivity.setProperty("EARLYSTART", null);
			mxActivity.setProperty("EARLYFINISH", null);
			mxActivity.setProperty("LATESTART", null);
			mxActivity.setProperty("LATEFINISH", null);
			mxActivity.setProperty("FLOATVAL", null);
			mxActivity.setProperty("CRITICAL", null);
		}
	}

	// Clear all cpm properties for the selected activities
	protected void clearCPMProperties(IlvActivity selectedActivities[]) {
		// Only the selected activities themselves are cleared here, not their children.
		IlvActivity activity = null;
		for (int i = 0; i < selectedActivities.length; i++) {
			activity = selectedActivities[i];
			MXActivity mxActivity = (MXActivity) activity;
			mxActivity.setProperty("EARLYSTART", null);
			mxActivity.setProperty("EARLYFINISH", null);
			mxActivity.setProperty("LATESTART", null);
			mxActivity.setProperty("LATEFINISH", null);
			mxActivity.setProperty("FLOATVAL", null);
			mxActivity.setProperty("CRITICAL", null);
		}
	}

	// Compute CPM: early start, early finish, late start, late finish, float
	// For every activity in the model.
	public void computeSchedule() throws Exception {

		// Reset calculated variables that cache activity-specific info.
		finishDate = null;
		// The late-date maps are cleared as well.
		lateStartActivityMap.clear();
		lateFinishActivityMap.clear();
		earlyStartActivityMap.clear();
		earlyFinishActivityMap.clear();
		selectedActivitiesWithChildrenMap.clear();
		activitiesVisited.clear();

		// Reset CPM properties, such as early start, early finish, etc.
		clearCPMProperties();

		// Get the SKDViewerAppletExtensionManager so we can invoke extensions if necessary
		SKDViewerAppletExtensionManager extManager = SKDViewerAppletExtensionManager
				.getSKDViewerAppletExtensionManager();
		boolean cpmProcessedSuccessfully = true; // TRUE if CPM processing is successful

		try {

			// Invoke pre-process event in the extension(s) if defined
			extManager.invokeCPMInitialize(model, null);

			Iterator<IlvActivity> activityIterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			IlvActivity activity = null;

			// Compute Early Start/Early Finish
			while (activityIterator.hasNext()) {
				activity = activityIterator.next();
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				computeEarlyStartAndFinish(activity);
			}

			// Reset calculated variables that cache activity-specific info.
			activitiesVisited.clear();

			// Compute Late Start/Late Finish
			activityIterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			while (activityIterator.hasNext()) {
				activity = activityIterator.next();
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				computeLateStartAndFinish(activity);
			}

			// Compute Float
			activityIterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			while (activityIterator.hasNext()) {
				activity = activityIterator.next();
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				computeFloat(activity);
			}

			activityIterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			while (activityIterator.hasNext()) {
				activity = activityIterator.next();
				if (activity instanceof IlvSimpleActivity) {
					IlvSimpleActivity simpleActivity = (IlvSimpleActivity) activity;
					// Auto-calculation is re-enabled once all dates are final. The finally block
					// repeats this so that an exception cannot leave it switched off.
					simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
				}
			}

		} catch (Exception ex) {

			cpmProcessedSuccessfully = false;

			// Rethrow the exception
			throw ex;

		} finally {

			// Restore the "setAutoCalcTimeIntervalFromChildren" setting for (all) activities.
			Iterator<IlvActivity> activityIterator = IlvGanttModelUtil
					.activityPreorderIterator(model);
			while (activityIterator.hasNext()) {
				IlvActivity activity = activityIterator.next();
				if (activity instanceof IlvSimpleActivity) {
					IlvSimpleActivity simpleActivity = (IlvSimpleActivity) activity;
					simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
				}
			}

			// Errors from the release extension are swallowed so that they cannot replace the
			// exception being rethrown from the catch block.
			try {
				// Invoke cpmrelease event in the extension(s) if defined
				extManager.invokeCPMRelease(model, null,
						cpmProcessedSuccessfully);
			} catch (Throwable t) {
			}
		}
	}

	// Compute CPM only for the selected activities and their children
	public void computeSchedule(IlvActivity[] selectedActivities)
			throws Exception {

		// Reset calculated variables that cache activity-specific info.
		finishDate = null;
		lateStartActivityMap.clear();
		lateFinishActivityMap.clear();
		earlyStartActivityMap.clear();
		earlyFinishActivityMap.clear();
		selectedActivitiesWithChildrenMap.clear();
		activitiesVisited.clear();

		// Reset CPM properties, such as early start, early finish, etc.
		clearCPMProperties(selectedActivities);

		// Get the SKDViewerAppletExtensionManager so we can invoke extensions if necessary
		SKDViewerAppletExtensionManager extManager = SKDViewerAppletExtensionManager
				.getSKDViewerAppletExtensionManager();
		boolean cpmProcessedSuccessfully = true; // TRUE if CPM processing is successful

		try {

			// Invoke pre-process event in the extension(s) if defined
			extManager.invokeCPMInitialize(model, selectedActivities);

			// Get children of selected activities
			// Only constraints between these activities are taken into account
			findChildrenOfSelectedActivities(selectedActivities);

			// Compute Early Start/Early Finish
			for (int i = 0; i < selectedActivities.length; i++) {
				IlvActivity activity = selectedActivities[i];
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				Iterator<IlvActivity> activityIterator = model
						.activityPreorderIterator(activity);
				while (activityIterator.hasNext()) {
					IlvActivity act = activityIterator.next();
					grpName = (String) ((IlvGeneralActivity) act)
							.getProperty("_DATAGROUPNAME");
					if (grpName != null
							&& grpName
									.equalsIgnoreCase("PM")) {
						continue;
					}
					computeEarlyStartAndFinish(act);
				}
			}

			// Reset calculated variables that cache activity-specific info.
			activitiesVisited.clear();

			// Compute Late Start/Late Finish
			for (int i = 0; i < selectedActivities.length; i++) {
				IlvActivity activity = selectedActivities[i];
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				Iterator<IlvActivity> activityIterator = model
						.activityPreorderIterator(activity);
				while (activityIterator.hasNext()) {
					IlvActivity act = activityIterator.next();
					grpName = (String) ((IlvGeneralActivity) act)
							.getProperty("_DATAGROUPNAME");
					if (grpName != null
							&& grpName
									.equalsIgnoreCase("PM")) {
						continue;
					}
					computeLateStartAndFinish(act);
				}
			}

			// Compute Float
			for (int i = 0; i < selectedActivities.length; i++) {
				IlvActivity activity = selectedActivities[i];
				String grpName = (String) ((IlvGeneralActivity) activity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				Iterator<IlvActivity> activityIterator = model
						.activityPreorderIterator(activity);
				while (activityIterator.hasNext()) {
					IlvActivity act = activityIterator.next();
					grpName = (String) ((IlvGeneralActivity) act)
							.getProperty("_DATAGROUPNAME");
					if (grpName != null
							&& grpName
									.equalsIgnoreCase("PM")) {
						continue;
					}
					computeFloat(act);
				}
			}

			for (int i = 0; i < selectedActivities.length; i++) {
				IlvActivity activity = selectedActivities[i];
				Iterator<IlvActivity> activityIterator = model
						.activityPreorderIterator(activity);
				while (activityIterator.hasNext()) {
					IlvActivity act = activityIterator.next();
					if (act instanceof IlvSimpleActivity) {
						IlvSimpleActivity simpleActivity = (IlvSimpleActivity) act;
						simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
					}
				}
			}

		} catch (Exception ex) {

			cpmProcessedSuccessfully = false;

			// Rethrow the exception
			throw ex;

		} finally {

			// Restore the "setAutoCalcTimeIntervalFromChildren"
			// setting for (selected and child) activities
			for (int i = 0; i < selectedActivities.length; i++) {
				IlvActivity activity = selectedActivities[i];
				Iterator<IlvActivity> activityIterator = model
						.activityPreorderIterator(activity);
				while (activityIterator.hasNext()) {
					IlvActivity act = activityIterator.next();
					if (act instanceof IlvSimpleActivity) {
						IlvSimpleActivity simpleActivity = (IlvSimpleActivity) act;
						simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
					}
				}
			}

			try {
				// Invoke cpmrelease event in the extension(s) if defined
				extManager.invokeCPMRelease(model, selectedActivities,
						cpmProcessedSuccessfully);
			} catch (Throwable t) {
			}
		}
	}

	// Wrapper to allow compute early start/early finish for a single activity.
	public void computeEarlyStartAndFinish(IlvActivity activity)
			throws Exception {
		computeEarlyStartAndFinish(activity, null);
	}

	// Compute early start and finish for a single activity.
	// parentEarlyStart is specified when recursing. It is used only when the activity
	// does not
	// have any predecessors or recorded constraints to children. (This can occur for
	// dummy activities that are used only to collapse children.)
	// Otherwise, predecessor constraints are used.
	// The recursive algorithm handles arbitrary ordering of constraints between
	// activities: you can query the ancestors of an activity's predecessors to
	// get their early start/finish dates before querying the ancestor.
	// The algorithm is performed correctly even if the items are not pre-sorted,
	// because if you have ancestors A and children A.1, A.2, A.3: constraints
	// between: A.1 to A.2- or A.2 to A.1 will result in the same calculation. The
	// constraint is merely applied immediately (if the later activity is visited)
	// or later (if the earlier activity is visited); the result is the same.
	// This logic is performed for every activity that needs an early start/finish date.
	protected void computeEarlyStartAndFinish(IlvActivity activity,
			Date parentEarlyStart) throws Exception {

		// Activities appear once in the model.
		// Return value if already calculated.
		Date activityEarlyStart = earlyStartActivityMap.get(activity);
		Date activityEarlyFinish = earlyFinishActivityMap.get(activity);
		// Both dates must be cached for an early return. Results are written only at the end, so a
		// partially computed activity is never treated as done.
		if ((activityEarlyStart != null) && (activityEarlyFinish != null)) {
			return;
		}

		// An activity already in the set but without cached results is still on the recursion
		// stack, which means the constraints loop back. The set is cleared between the early and
		// late passes because each pass walks the graph separately.
		if (activitiesVisited.contains(activity)) {
			// Looping in constraints- error.
			String msg = SKDUtility.getSKDUtility().getMessage(
					"constraintcycle");
			msg += " " + activity.getID();
			throw new Exception(msg);
		}

		activitiesVisited.add(activity);

		// Keep the interval from being recalculated from the children while computing
		if (activity instanceof IlvSimpleActivity) {
			IlvSimpleActivity simpleActivity = (IlvSimpleActivity) activity;
			simpleActivity.setAutoCalcTimeIntervalFromChildren(false);
		}

		Date earlyStart = null;
		Date earlyFinish = null;

		// for readonly activity just copy the dates
		boolean isReadOnly = false;
		Object readOnlyValue = ((IlvGeneralActivity) activity)
				.getProperty("_READONLY");
		if (readOnlyValue != null) {
			isReadOnly = ((Boolean) readOnlyValue).booleanValue();
		}

		double durationInDouble = 0;
		if (isReadOnly == false) {
			IlvDuration activityDuration = activity.getTimeInterval()
					.getDuration();
			int noOfChildren = model.getChildActivityCount(activity);

			durationInDouble = SKDUtility.getSKDUtility()
					.IlvDurationToDouble(activityDuration);

			double nwTime = SKDActivityDuration.getSKDActivityDuration()
					.getNonWorkingHoursBetweenStartAndEndDates(
							activity.getStartTime(), activity.getEndTime());
			// durationInDouble now holds working hours only. For example, a 24 h interval that
			// contains 16 non-working hours leaves 8.0. The value 0 is treated as a special case
			// further down.
			durationInDouble = durationInDouble - nwTime;

			boolean isAcrivityInterruptible = false;
			Object value = ((IlvGeneralActivity) activity)
					.getProperty("_INTERRUPTIBLE");
			if (value != null) {
				isAcrivityInterruptible = ((Boolean) value).booleanValue();
			}

			// Two cases for computing the early start date.
			// 1) No children: early start is computed based
			// on predecessor constraints and/or parent early start.
			// This is the normal case.
			// 2) Has children: compute the early start/finish for all
			// the children,
			// and then compute early star/finish for the parent itself
			// as a function
			// of the children's early start/finish dates.
			// This is useful when there are constraints between children
			// activities, or between a child activity and a parent
			// activity's predecessor.
			if (noOfChildren == 0) {

				// Activities that are not collapsed have no "middle" (internal)
				// constraints between children. Instead, the constraints must
				// be between
				// the predecessors of the collapsed items. Find the latest
				// of any constraint that applies.
				// applyPredecessorConstraints will also include the parent early
				// start.
				Date[] earlyDates = applyPredecessorConstraints(activity,
						parentEarlyStart, activityDuration);
				earlyStart = earlyDates[0];
				earlyFinish = earlyDates[1];

				// Test against the project start date. Activities must not
				// begin before a specified project start date, if one was set.
				if ((projectStart != null) && earlyStart.before(projectStart)) {
					earlyStart = projectStart;

					earlyFinish = SKDDateUtility.findEndDate(
							SKDUtility.getSKDUtility().getUserLocale(),
							SKDUtility.getSKDUtility().getUserTimeZone(),
							earlyStart, durationInDouble);
				}

				// Ensure activity itself fits within a working period
				// according to the calendar attached to the activity/task.
				// If not, move the activity to the next available such period.
				IlvTimeInterval newStartEnd = null;
				// The calendar utility may move the interval into a working period. The start and
				// finish are both taken from its result.
				newStartEnd = SKDActivityDuration.getSKDActivityDuration()
						.getActivityStartAndEndDates(earlyStart, earlyFinish,
								durationInDouble, isAcrivityInterruptible);
				earlyStart = newStartEnd.getStart();
				earlyFinish = newStartEnd.getEnd();

				// If the start is not a working time, move the activity
				// to the first available working date.
				if (SKDActivityDuration.getSKDActivityDuration()
						.isWorkingDate(earlyStart, true) == false) {

					Date workingDate = SKDActivityDuration
							.getSKDActivityDuration()
							.getFirstAvailableWorkingDate(earlyStart);

					if (workingDate != null) {
						if (durationInDouble == 0) {
							// no working duration left: use the span
							// between the current dates
							durationInDouble = DateTimeUtility
									.durationBetweenTwoDates(earlyStart,
											earlyFinish) / 60.0;
						}
						earlyStart = workingDate;
						earlyFinish = SKDDateUtility.findEndDate(
								SKDUtility.getSKDUtility().getUserLocale(),
								SKDUtility.getSKDUtility().getUserTimeZone(),
								earlyStart, durationInDouble);
					}
				}
				int hoursAfterShiftEnd = 0;
				Calendar earlyFinishCalendar = Calendar.getInstance();
				earlyFinishCalendar.setTime(earlyFinish);
				// This loop only runs for interruptible activities. It walks the finish back one
				// hour at a time until it lands in working time, counting the steps. That count is
				// then re-applied as extra hours after the next working period begins.
				while (SKDActivityDuration.getSKDActivityDuration()
						.isWorkingDate(earlyFinishCalendar.getTime(), false) == false
						&& isAcrivityInterruptible) {
					hoursAfterShiftEnd++;
					earlyFinishCalendar.add(Calendar.HOUR_OF_DAY, -1);
				}

				// If the finish fell in non-working time, the start is moved to the first working
				// date and the counted hours are laid out from the next working date after the old
				// finish.
				if (hoursAfterShiftEnd > 0) {
					Date workingDate = SKDActivityDuration
							.getSKDActivityDuration()
							.getFirstAvailableWorkingDate(earlyStart);
					if (workingDate != null) {
						earlyStart = workingDate;
					}

					workingDate = SKDActivityDuration
							.getSKDActivityDuration()
							.getFirstAvailableWorkingDate(earlyFinish);
					if (workingDate != null) {
						earlyFinish = SKDDateUtility.findEndDate(
								SKDUtility.getSKDUtility().getUserLocale(),
								SKDUtility.getSKDUtility().getUserTimeZone(),
								workingDate, hoursAfterShiftEnd);
					}
				}
			} else {

				// Has children. Compute the early start/finish for all the
				// children,
				// and then compute early star/finish for the parent itself
				// as a function
				// of the children's early start/finish dates.

				// Test against and constraints between this activity and its
				// predecessors
				// and/or the value of the parent's early start.
				Date[] earlyDates = applyPredecessorConstraints(activity,
						parentEarlyStart, activityDuration);
				earlyStart = earlyDates[0];
				earlyFinish = earlyDates[1];

				// The parent's early start is passed down as a lower bound. It is used only by
				// children that have no applicable predecessor constraint.
				Date currentParentEarlyStart = earlyStart;

				// Compute the (previously unknown at this time) start and
				// finish dates
				// for the children. Set the parent's (previously unknown)
				// start and finsh dates.
				int i = 0;
				IlvActivity childActivity = null;
				Iterator<IlvActivity> activityIterator = model
						.childActivityIterator(activity);
				while (activityIterator.hasNext()) {

					childActivity = activityIterator.next();

					// ignore PM groups
					String grpName = (String) ((IlvGeneralActivity) childActivity)
							.getProperty("_DATAGROUPNAME");
					if (grpName != null
							&& grpName
									.equalsIgnoreCase("PM")) {
						continue;
					}

					computeEarlyStartAndFinish(childActivity,
							currentParentEarlyStart);

					// The parent's early dates are replaced by the span of its non-PM children:
					// the earliest child start and the latest child finish. With only PM children,
					// the constraint-derived dates are kept.
					if (i == 0) {
						earlyStart = earlyStartActivityMap.get(childActivity);
						earlyFinish = earlyFinishActivityMap
								.get(childActivity);
					} else {
						// Get the min start date of a child as the early start
						// of the parent.
						Date earlyStart2 = earlyStartActivityMap
								.get(childActivity);
						earlyStart = IlvCalendarUtil.min(earlyStart,
								earlyStart2);

						// Get the max finish date of a child as early finish of
						// the parent.
						Date earlyFinish2 = earlyFinishActivityMap
								.get(childActivity);
						earlyFinish = IlvCalendarUtil.max(earlyFinish,
								earlyFinish2);
					}

					i++;
				}
			}
		} else {
			// activity is read-only-copy it's times
			earlyStart = activity.getStartTime();
			earlyFinish = activity.getEndTime();
		}

		// Get the SKDViewerAppletExtensionManager so we can invoke extensions
		// if necessary
		SKDViewerAppletExtensionManager extManager = SKDViewerAppletExtensionManager
				.getSKDViewerAppletExtensionManager();

		// Invoke extension(s) that intercept CPM start/finish calculations
		// before settings the actual values
		SKDCPMAdjustedActivityData adjustedDates = extManager
				.invokeCPMComputeEarlyStartAndFinish(model, activity,
						parentEarlyStart, earlyStart, earlyFinish);

		// If null is not returned, it means that the start/finish dates should
		// be modified
		if (adjustedDates != null) {
			earlyStart = adjustedDates.getStartTime();
			earlyFinish = adjustedDates.getEndTime();
		}

		// Record results in model and in the map for fast retrieval.
		((IlvGeneralActivity) activity).setProperty(
				"EARLYSTART", earlyStart);
		((IlvGeneralActivity) activity).setProperty(
				"EARLYFINISH", earlyFinish);
		earlyStartActivityMap.put(activity, earlyStart);
		earlyFinishActivityMap.put(activity, earlyFinish);

		// Update global finish date of overall project
		if (finishDate == null) {
			// The project finish is the latest early finish over all activities computed in this
			// run. The late pass uses it as the default late finish.
			finishDate = earlyFinish;
		} else {
			finishDate = IlvCalendarUtil.max(finishDate, earlyFinish);
		}
	}

	// Computes the early start and finish dates of an activity from its
	// predecessor constraints, including lead/lag times.
	protected Date[] applyPredecessorConstraints(IlvActivity activity,
			Date parentEarlyStart, IlvDuration activityDuration)
			throws Exception {

		Date earlyStart = null;
		Date earlyFinish = null;

		// Test against the early start from the parent (if any) and
		// predecessor constraints.
		Iterator<IlvConstraint> constraintIterator = model
				.constraintIteratorToActivity(activity);
		if (constraintIterator.hasNext() == false) {

			// With no incoming constraints, the start is the preserved or project start, pushed no
			// earlier than the parent's early start.
			if (parentEarlyStart == null) {
				earlyStart = getEarlyStartDate(activity, activity
						.getStartTime());
			} else {
				earlyStart = getEarlyStartDate(activity, activity
						.getStartTime());
				if (earlyStart.before(parentEarlyStart)) {
					earlyStart = parentEarlyStart;
				}
			}
			earlyFinish = addDurationToDate(activity, earlyStart,
					activityDuration);

		} else {

			// Initialize the start and finish dates to the
			// -Infinity date as we will eventually replace them.
			earlyStart = IlvTimeScrollUtil.getMinUnboundedTime();
			// The start begins at the minimum unbounded time so that the first applicable
			// constraint's max() replaces it. The constraintVisited check covers the case where
			// every constraint is skipped.
			earlyFinish = earlyStart;

			// If at least one applicable constraint checks are performed
			boolean constraintVisited = false;

			// When CPM is computed for a selection of activities,
			// constraints from activities outside the selection are ignored.
			while (constraintIterator.hasNext()) {
				IlvConstraint constraint = constraintIterator.next();
				IlvActivity fromActivity = constraint.getFromActivity();

				// if predecessor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) fromActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				// An empty map means the whole model is being scheduled. A non-empty map means
				// only predecessors inside the selection (by ID) count.
				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(fromActivity.getID()))) {
					continue;
				}

				// This constraint is applicable
				constraintVisited = true;

				// Get the type of constraint and the from activity
				IlvConstraintType constraintType = constraint.getType();
				// Make sure the predecessor's early dates are computed
				computeEarlyStartAndFinish(fromActivity);
				Date fromActivityEarlyStart = earlyStartActivityMap
						.get(fromActivity);
				Date fromActivityEarlyFinish = earlyFinishActivityMap
						.get(fromActivity);

				// Each constraint type sets one end to the latest of the constraint bounds and
				// derives the other end from the activity's duration.
				if (constraintType == IlvConstraintType.START_START) {
					// toActivity should start when fromActivity starts
					// (EarlyStart of toActivity == EarlyStart of fromActivity)
					// Choose the max of this constraint and others:
					earlyStart = IlvCalendarUtil.max(earlyStart,
							fromActivityEarlyStart);
					earlyFinish = addDurationToDate(activity, earlyStart,
							activityDuration);
				} else if (constraintType == IlvConstraintType.START_END) {
					// toActivity should end when fromActivity starts
					// (EarlyFinish of toActivity == EarlyStart of fromActivity)
					// Choose the max of this constraint and others:
					earlyFinish = IlvCalendarUtil.max(earlyFinish,
							fromActivityEarlyStart);
					earlyStart = subtractDurationFromDate(activity,
							earlyFinish, activityDuration);
				} else if (constraintType == IlvConstraintType.END_START) {
					// toActivity should start when fromActivity ends
					// (EarlyStart of toActivity == EarlyFinish of fromActivity)
					// Choose the max of this constraint and others:
					earlyStart = IlvCalendarUtil.max(earlyStart,
							fromActivityEarlyFinish);
					earlyFinish = addDurationToDate(activity, earlyStart,
							activityDuration);
				} else if (constraintType == IlvConstraintType.END_END) {
					// toActivity should end when fromActivity ends
					// (EarlyFinish of toActivity == EarlyFinish of
					// fromActivity)
					// Choose the max of this constraint and others:
					earlyFinish = IlvCalendarUtil.max(earlyFinish,
							fromActivityEarlyFinish);
					earlyStart = subtractDurationFromDate(activity,
							earlyFinish, activityDuration);
				}
			}

			// This is reached when every incoming constraint was skipped. It uses the same
			// fallback as the no-constraint case.
			if (constraintVisited == false) {
				// No (applicable) predecessors, but may have constraints to
				// children (from any of the children).
				if (parentEarlyStart == null) {
					earlyStart = getEarlyStartDate(activity, activity
							.getStartTime());
				} else {
					earlyStart = getEarlyStartDate(activity, activity
							.getStartTime());
					if (earlyStart.before(parentEarlyStart)) {
						earlyStart = parentEarlyStart;
					}
				}

				earlyFinish = addDurationToDate(activity, earlyStart,
						activityDuration);
			}
		}

		// Add in (lead or) lag times, if any, to ES/EF for predecessors
		constraintIterator = model.constraintIteratorToActivity(activity);
		if (constraintIterator.hasNext()) {

			Date earlyStartLead = earlyStart;
			Date earlyStartLag = earlyStart;
			boolean hasLeadTime = false;

			while (constraintIterator.hasNext()) {

				IlvConstraint constraint = constraintIterator.next();
				IlvActivity fromActivity = constraint.getFromActivity();

				// if predecessor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) fromActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(fromActivity.getID()))) {
					continue;
				}

				IlvConstraintType constraintType = constraint.getType();
				Date fromActivityEarlyStart = earlyStartActivityMap
						.get(fromActivity);
				Date fromActivityEarlyFinish = earlyFinishActivityMap
						.get(fromActivity);

				Date earlyStartX = earlyStart;
				Double leadLagHours = null;
				IlvDuration leadLagTimeDuration = null;

				// Get the IlvUserPropertyHolder so we can get the user-defined
				// LEADLAGHOURS property
				if (constraint instanceof IlvUserPropertyHolder) {

					IlvUserPropertyHolder userPropertyHolder = (IlvUserPropertyHolder) constraint;

					leadLagHours = (Double) userPropertyHolder
							.getProperty("LEADLAGHOURS");
					if (leadLagHours == null) {
						leadLagHours = new Double(0.0);
					}

					leadLagTimeDuration = getLeadLagDuration(leadLagHours
							.doubleValue());

					if (leadLagHours.doubleValue() > 0.0) {
						if (constraintType == IlvConstraintType.START_START) {
							earlyStartX = addDurationToDate(activity,
									fromActivityEarlyStart, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.END_START) {
							earlyStartX = addDurationToDate(activity,
									fromActivityEarlyFinish, leadLagTimeDuration);
						}
						earlyStartLag = IlvCalendarUtil.max(earlyStartLag,
								earlyStartX);
					} else if (leadLagHours.doubleValue() < 0.0) {
						// Lead Time
						if (constraintType == IlvConstraintType.START_START) {
							earlyStartX = subtractDurationFromDate(activity,
									fromActivityEarlyStart, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.END_START) {
							earlyStartX = subtractDurationFromDate(activity,
									fromActivityEarlyFinish,
									leadLagTimeDuration);
						}
						earlyStartLead = IlvCalendarUtil.min(earlyStartLead,
								earlyStartX);
						hasLeadTime = true;
					}
				}
			}

			// A single lead among the constraints makes the result the earliest candidate.
			// Otherwise the latest lag wins. Only START_START and END_START take part here,
			// because the finish-based types are handled in the next block.
			if (hasLeadTime) {
				// Adjust with the lead times.
				earlyStart = IlvCalendarUtil.min(earlyStartLead, earlyStartLag);
			} else {
				// Adjust with the lag times.
				earlyStart = IlvCalendarUtil.max(earlyStartLead, earlyStartLag);
			}

			earlyFinish = addDurationToDate(activity, earlyStart,
					activityDuration);
		}

		// Add in (lead or) lag times, if any, to ES/EF for predecessors
		constraintIterator = model.constraintIteratorToActivity(activity);
		// This is the finish-side counterpart of the block above, for END_END and START_END. The
		// start is then derived back from the adjusted finish, so it overrides the start computed
		// above.
		if (constraintIterator.hasNext()) {

			Date earlyFinishLead = earlyFinish;
			Date earlyFinishLag = earlyFinish;
			boolean hasLeadTime = false;

			while (constraintIterator.hasNext()) {

				IlvConstraint constraint = constraintIterator.next();
				IlvActivity fromActivity = constraint.getFromActivity();

				// if predecessor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) fromActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(fromActivity.getID()))) {
					continue;
				}

				IlvConstraintType constraintType = constraint.getType();
				Date fromActivityEarlyStart = earlyStartActivityMap
						.get(fromActivity);
				Date fromActivityEarlyFinish = earlyFinishActivityMap
						.get(fromActivity);

				Date earlyFinishX = earlyFinish;
				Double leadLagHours = null;
				IlvDuration leadLagTimeDuration = null;

				// Get the IlvUserPropertyHolder so we can get the user-defined
				// LEADLAGHOURS property
				if (constraint instanceof IlvUserPropertyHolder) {

					IlvUserPropertyHolder userPropertyHolder = (IlvUserPropertyHolder) constraint;

					leadLagHours = (Double) userPropertyHolder
							.getProperty("LEADLAGHOURS");
					if (leadLagHours == null) {
						leadLagHours = new Double(0.0);
					}

					leadLagTimeDuration = getLeadLagDuration(leadLagHours
							.doubleValue());

					if (leadLagHours.doubleValue() > 0.0) {
						if (constraintType == IlvConstraintType.END_END) {
							earlyFinishX = addDurationToDate(activity,
									fromActivityEarlyFinish, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.START_END) {
							earlyFinishX = addDurationToDate(activity,
									fromActivityEarlyStart, leadLagTimeDuration);
						}
						earlyFinishLag = IlvCalendarUtil.max(earlyFinishLag,
								earlyFinishX);
					} else if (leadLagHours.doubleValue() < 0.0) {
						// Lead Time
						if (constraintType == IlvConstraintType.END_END) {
							earlyFinishX = subtractDurationFromDate(activity,
									fromActivityEarlyFinish, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.START_END) {
							earlyFinishX = subtractDurationFromDate(activity,
									fromActivityEarlyStart, leadLagTimeDuration);
						}
						earlyFinishLead = IlvCalendarUtil.min(earlyFinishLead,
								earlyFinishX);
						hasLeadTime = true;
					}
				}
			}

			// This uses the same rule as the start side: any lead gives the minimum, otherwise the
			// maximum of the lag candidates.
			if (hasLeadTime) {
				// Adjust with the lead times.
				earlyFinish = IlvCalendarUtil.min(earlyFinishLead,
						earlyFinishLag);
			} else {
				// Adjust with the lag times.
				earlyFinish = IlvCalendarUtil.max(earlyFinishLead,
						earlyFinishLag);
			}

			earlyStart = subtractDurationFromDate(activity, earlyFinish,
					activityDuration);
		}

		Date[] earlyDates = new Date[2];
		earlyDates[0] = earlyStart;
		earlyDates[1] = earlyFinish;
		return earlyDates;
	}

	// Wrapper to allow compute late start/late finish for a single activity.
	public void computeLateStartAndFinish(IlvActivity activity)
			throws Exception {
		computeLateStartAndFinish(activity, null);
	}

	// Compute Late Start/Late Finish for activity
	public void computeLateStartAndFinish(IlvActivity activity,
			Date parentLatestFinish) throws Exception {

		// Activities appear once in the model.
		// Return value if already calculated.
		Date activityLateStart = lateStartActivityMap.get(activity);
		Date activityLateFinish = lateFinishActivityMap.get(activity);
		// The same caching rule applies to the late pass. computeSchedule clears both the early
		// and late maps before each run.
		if ((activityLateStart != null) && (activityLateFinish != null)) {
			return;
		}

		if (activitiesVisited.contains(activity)) {
			// Looping in constraints- error.
			String msg = SKDUtility.getSKDUtility().getMessage(
					"constraintcycle");
			msg += " " + activity.getID();
			throw new Exception(msg);
		}

		activitiesVisited.add(activity);

		Date lateStart = null;
		Date lateFinish = null;

		// for readonly activity just copy the dates
		boolean isReadOnly = false;
		Object readOnlyValue = ((IlvGeneralActivity) activity)
				.getProperty("_READONLY");
		if (readOnlyValue != null) {
			isReadOnly = ((Boolean) readOnlyValue).booleanValue();
		}

		double durationInDouble = 0;
		IlvDuration activityDuration = activity.getTimeInterval().getDuration();

		durationInDouble = SKDUtility.getSKDUtility().IlvDurationToDouble(
				activityDuration);

		// These properties come from the early pass, so computeEarlyStartAndFinish must already
		// have run for this activity. Without them the non-working hours cannot be measured.
		Date earlyStart = (Date) ((IlvGeneralActivity) activity)
				.getProperty("EARLYSTART");
		Date earlyFinish = (Date) ((IlvGeneralActivity) activity)
				.getProperty("EARLYFINISH");
		double nwTime = SKDActivityDuration.getSKDActivityDuration()
				.getNonWorkingHoursBetweenStartAndEndDates(earlyStart,
						earlyFinish);
		durationInDouble = durationInDouble - nwTime;

		// The late pass rebuilds the duration as working hours only: the model span minus the
		// non-working hours between the early dates, with the sign dropped. For example, a 10 h
		// span with 2 h of non-working time gives 8 h, which is 28,800,000 ms.
		activityDuration = new IlvDuration(Math
				.abs((long) (durationInDouble * ONE_HOUR_IN_MILLISECONDS)));

		if (isReadOnly == false) {

			boolean isAcrivityInterruptible = false;
			Object value = ((IlvGeneralActivity) activity)
					.getProperty("_INTERRUPTIBLE");
			if (value != null) {
				isAcrivityInterruptible = ((Boolean) value).booleanValue();
			}

			int noOfChildren = model.getChildActivityCount(activity);
			if (noOfChildren == 0) {
				// Activities that are not collapsed have no "middle" (internal)
				// constraints between children. Instead, the constraints must
				// be between
				// the predecessors of the collapsed items. Find the latest of
				// any constraint that applies.
				// applySuccessorConstraints will also include the parent late
				// finish.
				Date[] lateDates = applySuccessorConstraints(activity,
						parentLatestFinish, activityDuration);
				lateStart = lateDates[0];
				lateFinish = lateDates[1];

				// Ensure activity itself fits within a working period
				// according to the calendar attached to the activity/task.
				// If not, move the activity to the next available such period.
				IlvTimeInterval newStartEnd = null;
				newStartEnd = SKDActivityDuration.getSKDActivityDuration()
						.getActivityLatestStartAndFinishDates(lateStart,
								lateFinish, durationInDouble,
								isAcrivityInterruptible);

				lateStart = newStartEnd.getStart();
				lateFinish = newStartEnd.getEnd();

				// Test against the project finish date. Activities must not
				// finish after the project finish date.
				if (lateFinish.after(finishDate)) {
					lateFinish = finishDate;
					lateStart = SKDActivityDuration.getSKDActivityDuration()
							.getActivityLatestStartAndFinishDates(subtractDurationFromDate(activity, lateFinish,
									activityDuration), lateFinish, durationInDouble,
									isAcrivityInterruptible).getStart();
				}

				// Test against the project start date. Activities must not
				// begin before a specified project start date.
				if ((projectStart != null) && lateStart.before(projectStart)) {
					lateStart = projectStart;
					lateFinish = SKDDateUtility.findEndDate(
							SKDUtility.getSKDUtility().getUserLocale(),
							SKDUtility.getSKDUtility().getUserTimeZone(),
							lateStart, durationInDouble);
				}
			} else {
				// Has children. Compute the late start/finish for all the
				// children,
				// and then compute late star/finish for the parent itself
				// as a function
				// of the children's late start/finish dates.

				// Test against and constraints between this activity and its
				// successors
				// and/or the value of the parent's late finish.
				Date[] lateDates = applySuccessorConstraints(activity,
						parentLatestFinish, activityDuration);
				lateStart = lateDates[0];
				lateFinish = lateDates[1];

				// Children receive the parent's late finish as an upper bound. It is applied only
				// when a child has no applicable successor.
				Date parentLateStart = lateStart;
				Date parentLateFinish = lateFinish;

				// Compute the (previously unknown at this time) start and
				// finish dates
				// for the children. Set the parent's (previously unknown)
				// start and finsh dates.
				int i = 0;
				IlvActivity childActivity = null;
				Iterator<IlvActivity> activityIterator = model
						.childActivityIterator(activity);
				while (activityIterator.hasNext()) {

					childActivity = activityIterator.next();

					// ignore PM groups
					String grpName = (String) ((IlvGeneralActivity) childActivity)
							.getProperty("_DATAGROUPNAME");
					if (grpName != null
							&& grpName
									.equalsIgnoreCase("PM")) {
						continue;
					}

					computeLateStartAndFinish(childActivity, parentLateFinish);

					// The parent's late dates become the span of its non-PM children's late dates.
					if (i == 0) {
						lateStart = lateStartActivityMap.get(childActivity);
						lateFinish = lateFinishActivityMap.get(childActivity);
					} else {
						// Get the min late start date of a child as the late start
						// of the parent.
						Date lateStart2 = lateStartActivityMap
								.get(childActivity);
						lateStart = IlvCalendarUtil.min(lateStart, lateStart2);

						// Get the max late finish date of a child as late finish of
						// the parent.
						Date lateFinish2 = lateFinishActivityMap
								.get(childActivity);
						lateFinish = IlvCalendarUtil.max(lateFinish,
								lateFinish2);
					}

					i++;
				}
			}
		} else {
			// activity is read-only-copy it's times
			lateStart = activity.getStartTime();
			lateFinish = activity.getEndTime();
		}

		// Get the SKDViewerAppletExtensionManager so we can invoke extensions
		// if necessary
		SKDViewerAppletExtensionManager extManager = SKDViewerAppletExtensionManager
				.getSKDViewerAppletExtensionManager();

		// Invoke extension(s) that intercept CPM start/finish calculations
		// before settings the actual values
		SKDCPMAdjustedActivityData adjustedDates = extManager
				.invokeCPMComputeLateStartAndFinish(model, activity,
						parentLatestFinish, lateStart, lateFinish);

		// If null is not returned, it means that the start/finish dates should
		// be modified
		if (adjustedDates != null) {
			lateStart = adjustedDates.getStartTime();
			lateFinish = adjustedDates.getEndTime();
		}

		// Record results in the map for fast retrieval and in the model.
		lateStartActivityMap.put(activity, lateStart);
		lateFinishActivityMap.put(activity, lateFinish);
		((IlvGeneralActivity) activity).setProperty(
				"LATESTART", lateStart);
		((IlvGeneralActivity) activity).setProperty(
				"LATEFINISH", lateFinish);
	}

	// Computes the late start and finish dates of an activity from its
	// successor constraints, including lead/lag times.
	protected Date[] applySuccessorConstraints(IlvActivity activity,
			Date parentLatestFinish, IlvDuration activityDuration)
			throws Exception {

		Date lateStart = null;
		Date lateFinish = null;

		// Test against the late finish from the parent (if any) and
		// successor constraints.
		Iterator<IlvConstraint> constraintIterator = model
				.constraintIteratorFromActivity(activity);
		if (constraintIterator.hasNext() == false) {
			if (parentLatestFinish == null) {
				// An activity with no successors may finish as late as the project finish. For a
				// child, it may finish no later than its parent's late finish.
				lateFinish = finishDate;
			} else {
				lateFinish = finishDate;
				if (lateFinish.after(parentLatestFinish)) {
					lateFinish = parentLatestFinish;
				}
			}
			lateStart = subtractDurationFromDate(activity, lateFinish,
					activityDuration);
		} else {

			// Initialize the start and finish dates to the
			// +Infinity date as we will eventually replace them.
			lateStart = IlvTimeScrollUtil.getMaxUnboundedTime();
			lateFinish = lateStart;

			// If at least one applicable constraint checks are performed
			boolean constraintVisited = false;

			// Set the earliest late start/finish required by the successors.
			while (constraintIterator.hasNext()) {
				IlvConstraint constraint = constraintIterator.next();
				IlvActivity toActivity = constraint.getToActivity();

				// if successor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) toActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(toActivity.getID()))) {
					continue;
				}

				// This constraint is applicable
				constraintVisited = true;

				IlvConstraintType constraintType = constraint.getType();
				// The successor's late dates are computed first. The recursion runs in the
				// opposite direction to the early pass, which is why activitiesVisited was cleared
				// before this pass.
				computeLateStartAndFinish(toActivity);
				Date toActivityLateStart = lateStartActivityMap
						.get(toActivity);
				Date toActivityLateFinish = lateFinishActivityMap
						.get(toActivity);

				// The late side mirrors the early side: each type pulls one end to the earliest
				// bound required by the successors, and the other end follows from the duration.
				if (constraintType == IlvConstraintType.START_START) {
					// toActivity should start when fromActivity starts
					// (Latest start of fromActivity == Late Start of
					// toActivity)
					lateStart = IlvCalendarUtil
							.min(lateStart, toActivityLateStart);
					lateFinish = addDurationToDate(activity, lateStart,
							activityDuration);
				} else if (constraintType == IlvConstraintType.START_END) {
					// toActivity should end when fromActivity starts
					// (Latest start of fromActivity == Late Finish of
					// toActivity)
					lateStart = IlvCalendarUtil
							.min(lateStart, toActivityLateFinish);
					lateFinish = addDurationToDate(activity, lateStart,
							activityDuration);
				} else if (constraintType == IlvConstraintType.END_START) {
					// toActivity should start when fromActivity ends
					// (Latest finish of fromActivity == Late Start of
					// toActivity)
					lateFinish = IlvCalendarUtil.min(lateFinish,
							toActivityLateStart);
					lateStart = subtractDurationFromDate(activity, lateFinish,
							activityDuration);
				} else if (constraintType == IlvConstraintType.END_END) {
					// toActivity should end when fromActivity ends
					// (Latest finish of fromActivity == late finish of
					// toActivity)
					lateFinish = IlvCalendarUtil
							.min(lateFinish, toActivityLateFinish);
					lateStart = subtractDurationFromDate(activity, lateFinish,
							activityDuration);
				}
			}

			// If every successor was skipped (PM or outside the selection), this falls back to the
			// project finish, capped by the parent's late finish.
			if (constraintVisited == false) {
				// No (applicable) successors, but may have constraints to
				// children.
				if (parentLatestFinish == null) {
					lateFinish = finishDate;
				} else {
					lateFinish = finishDate;
					if (lateFinish.after(parentLatestFinish)) {
						lateFinish = parentLatestFinish;
					}
				}
				lateStart = subtractDurationFromDate(activity, lateFinish,
						activityDuration);
			}

		}

		// Add in lag times, if any
		constraintIterator = model.constraintIteratorFromActivity(activity);
		if (constraintIterator.hasNext()) {

			Date lateStartLead = lateStart;
			Date lateStartLag = lateStart;
			boolean hasLeadTime = false;

			while (constraintIterator.hasNext()) {
				IlvConstraint constraint = constraintIterator.next();
				IlvActivity toActivity = constraint.getToActivity();

				// if successor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) toActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(toActivity.getID()))) {
					continue;
				}

				IlvConstraintType constraintType = constraint.getType();
				Date toActivityLateStart = lateStartActivityMap
						.get(toActivity);
				Date toActivityLateFinish = lateFinishActivityMap
						.get(toActivity);

				Date lateStartX = lateStart;
				Double leadLagHours = null;
				IlvDuration leadLagTimeDuration = null;

				// Get the IlvUserPropertyHolder so we can get the user-defined
				// LEADLAGHOURS property
				if (constraint instanceof IlvUserPropertyHolder) {

					IlvUserPropertyHolder userPropertyHolder = (IlvUserPropertyHolder) constraint;

					leadLagHours = (Double) userPropertyHolder
							.getProperty("LEADLAGHOURS");
					if (leadLagHours == null) {
						leadLagHours = new Double(0.0);
					}

					leadLagTimeDuration = getLeadLagDuration(leadLagHours
							.doubleValue());

					// Lag moves the candidate earlier than the successor's late start. A missing
					// LEADLAGHOURS is treated as zero, which changes nothing.
					if (leadLagHours.doubleValue() > 0.0) {
						// Lag time positive.
						if (constraintType == IlvConstraintType.START_START) {
							lateStartX = subtractDurationFromDate(activity,
									toActivityLateStart, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.END_START) {
							lateStartX = subtractDurationFromDate(activity,
									subtractDurationFromDate(activity,
											toActivityLateStart, leadLagTimeDuration),
									activityDuration);
						}
						lateStartLag = IlvCalendarUtil.min(lateStartLag,
								lateStartX);
					} else if (leadLagHours.doubleValue() < 0.0) {
						// Lead time negative.
						if (constraintType == IlvConstraintType.START_START) {
							lateStartX = subtractDurationFromDate(activity,
									toActivityLateStart, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.END_START) {
							lateStartX = subtractDurationFromDate(activity,
									toActivityLateFinish, leadLagTimeDuration);
						}
						lateStartLead = IlvCalendarUtil.min(lateStartLead,
								lateStartX);
						hasLeadTime = true;
					}
				}
			}

			if (hasLeadTime) {
				// Adjust with the lead times.
				lateStart = IlvCalendarUtil.min(lateStartLead, lateStartLag);
			} else {
				// Adjust with the lag times.
				lateStart = IlvCalendarUtil.min(lateStartLead, lateStartLag);
			}

			lateFinish = addDurationToDate(activity, lateStart, activityDuration);
		}

		// Add in lag times, if any
		constraintIterator = model.constraintIteratorFromActivity(activity);
		if (constraintIterator.hasNext()) {

			Date lateFinishLead = lateFinish;
			Date lateFinishLag = lateFinish;
			boolean hasLeadTime = false;

			while (constraintIterator.hasNext()) {
				IlvConstraint constraint = constraintIterator.next();
				IlvActivity toActivity = constraint.getToActivity();

				// if successor is PM group then ignore for CPM calculations
				String grpName = (String) ((IlvGeneralActivity) toActivity)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}

				if ((!selectedActivitiesWithChildrenMap.isEmpty())
						&& (!selectedActivitiesWithChildrenMap
								.containsKey(toActivity.getID()))) {
					continue;
				}

				IlvConstraintType constraintType = constraint.getType();
				Date toActivityLateStart = lateStartActivityMap
						.get(toActivity);
				Date toActivityLateFinish = lateFinishActivityMap
						.get(toActivity);

				Date lateFinishX = lateFinish;
				Double leadLagHours = null;
				IlvDuration leadLagTimeDuration = null;

				// Get the IlvUserPropertyHolder so we can get the user-defined
				// LEADLAGHOURS property
				if (constraint instanceof IlvUserPropertyHolder) {

					IlvUserPropertyHolder userPropertyHolder = (IlvUserPropertyHolder) constraint;

					leadLagHours = (Double) userPropertyHolder
							.getProperty("LEADLAGHOURS");
					if (leadLagHours == null) {
						leadLagHours = new Double(0.0);
					}

					leadLagTimeDuration = getLeadLagDuration(leadLagHours
							.doubleValue());

					if (leadLagHours.doubleValue() > 0.0) {
						// Lag time positive.
						if (constraintType == IlvConstraintType.END_END) {
							lateFinishX = subtractDurationFromDate(activity,
									toActivityLateFinish, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.START_END) {
							lateFinishX = addDurationToDate(activity,
									subtractDurationFromDate(activity,
											toActivityLateFinish, leadLagTimeDuration),
									activityDuration);
						}
						lateFinishLag = IlvCalendarUtil.min(lateFinishLag,
								lateFinishX);
					} else if (leadLagHours.doubleValue() < 0.0) {
						// Lead time negative.
						if (constraintType == IlvConstraintType.END_END) {
							lateFinishX = subtractDurationFromDate(activity,
									toActivityLateFinish, leadLagTimeDuration);
						} else if (constraintType == IlvConstraintType.START_END) {
							lateFinishX = subtractDurationFromDate(activity,
									toActivityLateStart, leadLagTimeDuration);
						}
						lateFinishLead = IlvCalendarUtil.min(lateFinishLead,
								lateFinishX);
						hasLeadTime = true;
					}
				}
			}

			if (hasLeadTime) {
				// Adjust with the lead times.
				lateFinish = IlvCalendarUtil
						.min(lateFinishLead, lateFinishLag);
			} else {
				// Adjust with the lag times.
				lateFinish = IlvCalendarUtil
						.min(lateFinishLead, lateFinishLag);
			}

			lateStart = subtractDurationFromDate(activity, lateFinish,
					activityDuration);
		}

		Date[] lateDates = new Date[2];
		lateDates[0] = lateStart;
		lateDates[1] = lateFinish;
		return lateDates;
	}

	// Compute float for activity.
	// We assume that early start/early finish and late start/late finish
	// have been previously computed, and that they are stored in local maps.
	public void computeFloat(IlvActivity activity) throws Exception {
		// Set activity early start/early finish to calculated values.
		// This can be different from what is stored in the model because of
		// activity-scheduling constraints.
		Date activityEarlyStart = earlyStartActivityMap.get(activity);
		Date activityEarlyFinish = earlyFinishActivityMap.get(activity);
		// This writes the computed early dates back onto the activity interval, using copies of
		// the cached Date objects. It requires both early maps to hold this activity, so it must
		// run after the early pass for the same set.
		if ((activityEarlyStart.getTime() != activity.getStartTime().getTime())
				|| (activityEarlyFinish.getTime() != activity.getEndTime()
						.getTime())) {
			activity.setTimeInterval(new Date(activityEarlyStart.getTime()),
					new Date(activityEarlyFinish.getTime()));
		}

		Date activityLateStart = lateStartActivityMap.get(activity);
		Date activityLateFinish = lateFinishActivityMap.get(activity);

		boolean isAcrivityInterruptible = false;
		Object value = ((IlvGeneralActivity) activity)
				.getProperty("_INTERRUPTIBLE");
		if (value != null) {
			isAcrivityInterruptible = ((Boolean) value).booleanValue();
		}

		IlvDuration floatDuration = null;
		// Float is the minimum of late start - early start or
		// late finish - early finish.
		if (isAcrivityInterruptible == false) {
			IlvDuration startDiffDuration = IlvTimeUtil.subtract(
					activityLateStart, activityEarlyStart);
			IlvDuration finishDiffDuration = IlvTimeUtil.subtract(
					activityLateFinish, activityEarlyFinish);
			floatDuration = IlvTimeUtil.min(startDiffDuration,
					finishDiffDuration);
		} else {
			// For an interruptible activity only working hours count. The smaller gap is converted
			// to milliseconds with its sign dropped.
			double startDiffDuration = SKDActivityDuration
					.getSKDActivityDuration()
					.getWorkingHoursBetweenStartAndEndDates(activityLateStart,
							activityEarlyStart);
			double finishDiffDuration = SKDActivityDuration
					.getSKDActivityDuration()
					.getWorkingHoursBetweenStartAndEndDates(activityLateFinish,
							activityEarlyFinish);
			floatDuration = new IlvDuration(
					Math
							.abs((long) (Math.min(startDiffDuration,
									finishDiffDuration) * ONE_HOUR_IN_MILLISECONDS)));
		}

		// Determine if the activity is critical.
		boolean critical = (floatDuration.compareTo(criticalThreshold) <= 0);

		// Record results in model
		((IlvGeneralActivity) activity).setProperty(
				"FLOATVAL", floatDuration);
		((IlvGeneralActivity) activity).setProperty("CRITICAL", critical);
	}

	// To allow overriding
	protected Date addDurationToDate(IlvActivity activity, Date date,
			IlvDuration duration) {
		// This is an override point for calendar-aware arithmetic. The default uses plain elapsed
		// time.
		return duration.add(date);
	}

	// To allow overriding
	protected Date subtractDurationFromDate(IlvActivity activity, Date date,
			IlvDuration duration) {
		// This is the override point for subtraction and mirrors addDurationToDate.
		return IlvTimeUtil.subtract(date, duration);
	}

	// Converts lead/lag hours to an absolute duration.
	protected IlvDuration getLeadLagDuration(Double leadLagHours) {
		// A null value counts as zero hours.
		if (leadLagHours == null) {
			leadLagHours = new Double(0.0);
		}

		// The sign is dropped on purpose. Callers choose between addDurationToDate and
		// subtractDurationFromDate from the sign of LEADLAGHOURS. For example, -2.5 h and 2.5 h
		// both give 9,000,000 ms.
		IlvDuration leadLagTimeDuration = new IlvDuration(Math
				.abs((long) ((leadLagHours.doubleValue()) * ONE_HOUR_IN_MILLISECONDS)));
		return leadLagTimeDuration;
	}

	// Collects the selected activities and their children so that only
	// constraints between them are taken into account.
	private void findChildrenOfSelectedActivities(
			IlvActivity[] selectedActivities) {

		for (int i = 0; i < selectedActivities.length; i++) {
			IlvActivity activity = selectedActivities[i];
			Iterator<IlvActivity> activityIterator = model
					.activityPreorderIterator(activity);
			while (activityIterator.hasNext()) {
				IlvActivity act = activityIterator.next();
				// ignore PM groups
				String grpName = (String) ((IlvGeneralActivity) act)
						.getProperty("_DATAGROUPNAME");
				if (grpName != null
						&& grpName
								.equalsIgnoreCase("PM")) {
					continue;
				}
				// Activities are keyed by ID, so two activities that share an ID occupy one entry.
				selectedActivitiesWithChildrenMap.put(act.getID(), act);
			}
		}
	}
}
