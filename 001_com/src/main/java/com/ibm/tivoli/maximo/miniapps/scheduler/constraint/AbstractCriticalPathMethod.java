/*
 * Computes a critical-path schedule over a Gantt model of activities and constraints. A forward
 * pass sets each activity's early start and finish from its predecessors, its parent and the
 * working calendar. A backward pass then sets late dates from its successors and from the latest
 * early finish. A float pass writes the new time interval, the float and the critical flag.
 * Results are cached per activity in the early and late maps, and a visited set doubles as cycle
 * detection, so computeSchedule clears them first and clears the visited set again between passes.
 * Subclasses supply tree and constraint traversal through the abstract methods.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXConstraint;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXPropertyGetterSetter;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.SKDDateUtility;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * Each pass reads and writes the instance fields below, so every call on one instance resets and
 * reuses the same maps, sets and counters.
 */
public abstract class AbstractCriticalPathMethod
  implements ICriticalPathMethod
{
  /**
   * Explicit start given through setProjectStart. When non-null it wins in getProjectStart, floors
   * leaf early and late starts, and seeds activities that do not preserve their own start date.
   */
  private Date projectStart = null;

  /**
   * Forward-pass cache keyed by activity. An entry in both early maps means the activity is
   * finished, and computeEarlyStartAndFinish checks that first so it can return without
   * recomputing.
   */
  private HashMap<IMXActivity, Date> earlyStartActivityMap = new HashMap();
  private HashMap<IMXActivity, Date> earlyFinishActivityMap = new HashMap();
  /**
   * Backward-pass cache filled by computeLateStartAndFinish. applySuccessorConstraints computes a
   * successor first and then reads its entries here.
   */
  private HashMap<IMXActivity, Date> lateStartActivityMap = new HashMap();
  private HashMap<IMXActivity, Date> lateFinishActivityMap = new HashMap();
  /**
   * Activities entered in the current pass. Results are cached only at the end of a computation,
   * so an activity that is here but has no cached dates is still on the recursion path, and
   * meeting it again means a constraint cycle.
   */
  private HashSet<IMXActivity> activitiesVisited = new HashSet();
  /**
   * ID-to-activity map of the selected subtrees. computeSchedule() clears it, so it is empty in a
   * full run. When non-empty, the constraint methods ignore predecessors and successors whose ID
   * is not in it.
   */
  private HashMap<String, IMXActivity> selectedActivitiesWithChildrenMap = new HashMap();
  /**
   * IDs of parents whose new dates must be pushed on to their successors. computeSchedule iterates
   * this set while recomputeActivityDates can add to it through computeEarlyStartAndFinish. The
   * skip-list set's weakly consistent iterator tolerates that, where a HashSet iterator would
   * throw ConcurrentModificationException.
   */
  private ConcurrentSkipListSet<String> parentActivitiesTransitivelyUpdated = new ConcurrentSkipListSet();

  /**
   * Per parent ID, the earliest pre-clamp early start of a child that was pushed forward to its
   * parent's start. computeSchedule uses these values to reschedule parents that have no
   * successors.
   */
  private HashMap<String, Date> parentStartTimes = new HashMap();
  /**
   * Latest early finish of the forward pass. The backward pass uses it as the late finish of
   * activities without successors and as a cap for leaf late finishes, so the forward pass must
   * run first.
   */
  private Date finishDate = null;
  /**
   * Non-root activity with the latest truncated end. Ties go to the one that reaches computeFloat
   * last. Its critical flag decides what computeSchedule() returns.
   */
  private IMXActivity finishActivity = null;
  /**
   * Float at or below this duration marks an activity critical. It starts at zero, so by default
   * only zero or negative float counts as critical.
   */
  private IlvDuration criticalThreshold = null;
  private static final IlvDuration zeroDuration = new IlvDuration(0L);
  /**
   * Largest non-working hours found inside any single activity's early window. It is only raised,
   * through Math.max, and computeFloat subtracts it together with the calendar breaks from large
   * parent floats.
   */
  private double projectNonWorkingTime = 0.0D;

  /**
   * True for a full run. The partial overload sets it to false, which makes computeFloat stop
   * after updating the interval and before any float or critical flag is written.
   */
  private boolean calculateFloatAndCriticalPath = true;

  /**
   * Set to true when the finish activity is critical. It is not set back to false anywhere in this
   * class, so once true it stays true for later calls on the same instance.
   */
  private boolean criticalPathFound = false;

  /**
   * When true, durations are calendar spans that include non-working time. When false, they are
   * working hours, and parents get their non-interruptible children's non-working hours added
   * back.
   */
  private boolean durationIncludeNonWorkingTime = false;

  /**
   * When false, a non-interruptible activity with a successor gets a free float net of non-working
   * hours. When true, it gets total float from the late and early date differences.
   */
  private boolean floatCalculationIncludeNonWorkingTime = false;

  /**
   * Cache for the start derived from the model's activities. setModel resets it, and the first
   * getProjectStart call that finds a date fills it.
   */
  private Date projectStartFromModel = null;

  /**
   * Converts the hour values used here into milliseconds for IlvDuration, for example 1.5 hours
   * becomes 5,400,000 ms.
   */
  private static final int ONE_HOUR_IN_MILLISECONDS = 3600000;
  protected UserInfo userInfo;
  protected Object model = null;

  /**
   * Calendar helper built from the user and the model. All working-hour arithmetic, shift lookups
   * and non-working-hour counts go through it.
   */
  protected SKDActivityDuration skdActivityDuration = null;

  /**
   * Work-order labels appended as activities are entered, in both passes. The cycle message walks
   * this list backwards from its end to the last occurrence of the repeated label.
   */
  private List<String> activitiesSequence = new ArrayList();

  /**
   * genericModelParam is also cast to IMXGanttModel for the calendar helper, so any other model
   * type makes the constructor throw ClassCastException.
   */
  public AbstractCriticalPathMethod(Object genericModelParam, UserInfo userInfo)
  {
    setModel(genericModelParam);
    this.criticalThreshold = zeroDuration;
    this.userInfo = userInfo;
    this.skdActivityDuration = new SKDActivityDuration(userInfo, (IMXGanttModel)genericModelParam);
    try {
      // The two server properties decide whether durations and float include non-working time.
      String propertyValue = MXServer.getMXServer().getProperty("skd.duration.includeNonWorkingTime");
      this.durationIncludeNonWorkingTime = MXPropertyUtil.getBoolean(propertyValue);
      propertyValue = MXServer.getMXServer().getProperty("skd.cpm.floatIncludeNonWorkingTime");
      // If reading or parsing either property throws, both flags fall back to true, so durations
      // and float then include non-working time.
      this.floatCalculationIncludeNonWorkingTime = MXPropertyUtil.getBoolean(propertyValue); } catch (Exception e) {
      this.durationIncludeNonWorkingTime = true;
      this.floatCalculationIncludeNonWorkingTime = true;
    }
  }

  /**
   * Replacing the model drops the cached model start, so getProjectStart rescans the new model on
   * its next call.
   */
  private void setModel(Object genericModelParam)
  {
    this.model = genericModelParam;
    this.projectStartFromModel = null;
  }

  public void setProjectStart(Date projectStart)
  {
    this.projectStart = projectStart;
  }

  /**
   * Resolves the project start by precedence: the explicit start, then the cached model start,
   * then a fresh scan, and the current time when there is no model or no root.
   */
  private Date getProjectStart()
  {
    if (this.projectStart != null) {
      return this.projectStart;
    }

    if (this.projectStartFromModel != null) {
      return this.projectStartFromModel;
    }

    // Scans every activity in preorder, skips the PM data group, and keeps the earliest truncated
    // start; for example, starts of 09:15 and 07:30 give 07:30. If every activity is skipped the
    // result is null, which leaves the cache empty, so the scan runs again next time.
    if ((this.model != null) && (getRootActivity() != null))
    {
      Date date = null;
      Iterator iterator = activityPreorderIterator();
      while (iterator.hasNext()) {
        IMXActivity activity = (IMXActivity)iterator.next();
        String grpName = (String)activity.getProperty("_DATAGROUPNAME");
        if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
          continue;
        }
        if (date == null)
          date = truncateDate(activity.getStartTime());
        else {
          date = IlvCalendarUtil.min(date, truncateDate(activity.getStartTime()));
        }
      }

      this.projectStartFromModel = date;
      return date;
    }

    return new Date();
  }

  /**
   * Chooses an unconstrained early start. The given date d is used only when _PRESERVESTARTDATE is
   * true; otherwise the project start is used. A non-working result moves to the calendar's first
   * available working date, unless that lookup returns null.
   */
  private Date getEarlyStartDate(IMXActivity activity, Date d, IlvDuration activityDuration)
    throws Exception
  {
    boolean preserveStartDate = false;
    Date earlyStart = d;

    Object v = activity.getProperty("_PRESERVESTARTDATE");
    if (v != null) {
      // _PRESERVESTARTDATE must hold a Boolean, or this cast throws ClassCastException.
      preserveStartDate = ((Boolean)v).booleanValue();
    }
    if (!preserveStartDate) {
      earlyStart = getProjectStart();
    }

    if (!this.skdActivityDuration.isWorkingDate(earlyStart)) {
      Date workingDate = this.skdActivityDuration.getFirstAvailableWorkingDate(earlyStart);
      if (workingDate != null) {
        earlyStart = workingDate;
      }
    }

    return earlyStart;
  }

  /**
   * Rejects null and negative thresholds, so the critical test in computeFloat always compares
   * against a duration of at least zero.
   */
  protected void setCriticalThreshold(IlvDuration threshold)
  {
    if (threshold == null) {
      throw new IllegalArgumentException("Threshold cannot be null");
    }
    if (threshold.compareTo(zeroDuration) < 0) {
      throw new IllegalArgumentException("Threshold must be >=0");
    }
    this.criticalThreshold = threshold;
  }

  /**
   * Wipes the CPM outputs on every activity, so values from an earlier run cannot survive on
   * activities the passes skip, such as PM-group ones.
   */
  protected void clearCPMProperties()
  {
    Iterator activityIterator = activityPreorderIterator();
    while (activityIterator.hasNext()) {
      IMXActivity activity = (IMXActivity)activityIterator.next();

      activity.setEarlyStart(null);
      activity.setEarlyFinish(null);
      activity.setLateStart(null);
      activity.setLateFinish(null);
      activity.setFloat(null);
      activity.setCritical(null);
    }
  }

  /**
   * Clears only the given activities. Their descendants keep old values until the passes below
   * overwrite them.
   */
  protected void clearCPMProperties(IMXActivity[] selectedActivities)
  {
    for (int i = 0; i < selectedActivities.length; i++) {
      IMXActivity activity = selectedActivities[i];

      activity.setEarlyStart(null);
      activity.setEarlyFinish(null);
      activity.setLateStart(null);
      activity.setLateFinish(null);
      activity.setFloat(null);
      activity.setCritical(null);
    }
  }

  /**
   * Full run. It makes forward, backward and float passes over every non-PM activity in preorder,
   * then recalculates parents and runs two propagation steps, and returns whether the finish
   * activity is critical.
   */
  public boolean computeSchedule() throws Exception
  {
    this.calculateFloatAndCriticalPath = true;

    this.finishDate = null;

    // The propagation loops below act on every entry of parentStartTimes and
    // parentActivitiesTransitivelyUpdated, so leftovers from an earlier run must be cleared here.
    this.earlyStartActivityMap.clear();
    this.earlyFinishActivityMap.clear();
    this.lateStartActivityMap.clear();
    this.lateFinishActivityMap.clear();
    this.parentStartTimes.clear();
    this.parentActivitiesTransitivelyUpdated.clear();

    this.selectedActivitiesWithChildrenMap.clear();
    this.activitiesVisited.clear();
    clearCPMProperties();
    try
    {
      // Forward pass. Preorder means a parent is entered before its children, and each computation
      // pulls in its predecessors by recursion.
      Iterator activityIterator = activityPreorderIterator();
      while (activityIterator.hasNext()) {
        IMXActivity activity = (IMXActivity)activityIterator.next();

        String grpName = (String)activity.getProperty("_DATAGROUPNAME");
        if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
          continue;
        }
        computeEarlyStartAndFinish(activity);
      }
      // The backward pass reuses activitiesVisited for cycle detection. Without this clear, every
      // activity would already look visited and the first late computation would throw the cycle
      // exception.
      this.activitiesVisited.clear();
      activityIterator = activityPreorderIterator();
      while (activityIterator.hasNext()) {
        IMXActivity activity = (IMXActivity)activityIterator.next();

        String grpName = (String)activity.getProperty("_DATAGROUPNAME");
        if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
          continue;
        }
        computeLateStartAndFinish(activity);
      }

      // Float pass. computeFloat dereferences the early and late map entries, so it must follow
      // both passes.
      activityIterator = activityPreorderIterator();
      while (activityIterator.hasNext()) {
        IMXActivity activity = (IMXActivity)activityIterator.next();

        String grpName = (String)activity.getProperty("_DATAGROUPNAME");
        if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
          continue;
        }
        computeFloat(activity);
      }

      // Hands interval calculation back to simple activities, which the forward pass switched off.
      // recalculateParentActivity is called only for the other activity types, and those that
      // report a change are queued for propagation.
      activityIterator = activityPreorderIterator();
      while (activityIterator.hasNext()) {
        IMXActivity activity = (IMXActivity)activityIterator.next();
        if ((activity instanceof IlvSimpleActivity)) {
          IlvSimpleActivity simpleActivity = (IlvSimpleActivity)activity;
          simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
        } else if (recalculateParentActivity(activity))
          this.parentActivitiesTransitivelyUpdated.add(activity.getID());
      }
      // Propagate changed parent dates to the successors of those parents
      Iterator constraintIterator;
      // For each queued parent, its direct successors are recomputed with their early start
      // floored at the parent's end and their late finish capped at its late finish. Each
      // successor's children are then recomputed against the successor's new dates. If the
      // successor has a parent, that parent's own successors are recomputed as well.
      for (String parentActivityID : this.parentActivitiesTransitivelyUpdated) {
        IMXActivity parent = getActivityByID(parentActivityID);
        constraintIterator = constraintIteratorFromActivity(parent);
        while (constraintIterator.hasNext()) {
          IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
          IMXActivity toActivity = constraint.getToActivityObject();
          recomputeActivityDates(toActivity, parent.getEndTime(), parent.getLateFinish());

          Iterator childrenIterator = childActivityIterator(toActivity);
          while (childrenIterator.hasNext()) {
            IMXActivity child = (IMXActivity)childrenIterator.next();
            recomputeActivityDates(child, toActivity.getEarlyStart(), toActivity.getLateFinish());
          }

          if (toActivity.getString("_PARENTID") != null)
          {
            IMXActivity grandParent = getActivityByID(toActivity
              .getString("_PARENTID"));
            Iterator grandParentConstraintIterator = constraintIteratorFromActivity(grandParent);

            while (grandParentConstraintIterator.hasNext()) {
              IMXConstraint grandParentConstraint = (IMXConstraint)grandParentConstraintIterator.next();
              IMXActivity grandParentToActivity = grandParentConstraint.getToActivityObject();

              recomputeActivityDates(grandParentToActivity, grandParent
                .getEndTime(), grandParent.getLateFinish());
            }
          }
        }
      }

      // Parents without successors are rescheduled from the earliest recorded child start
      for (String parentActivityID : this.parentStartTimes.keySet()) {
        // Only parents with no outgoing constraints are rescheduled here, which the loop tests
        // with hasNext on a fresh iterator.
        IMXActivity parent = getActivityByID(parentActivityID);
        constraintIterator = constraintIteratorFromActivity(parent);

        if (!constraintIterator.hasNext()) {
          // The parent restarts at the earliest recorded child start, and its finish adds the
          // parent's working duration in working hours. For example, a 6-hour parent restarted at
          // 08:00 on a day with no breaks finishes at 14:00.
          Date earlyStart = this.parentStartTimes.get(parentActivityID);
          double duration = getActivityDuration(parent);

          boolean isInterruptible = parent.getBoolean("_INTERRUPTIBLE");
          Date earlyFinish = this.skdActivityDuration.addWorkingHours(
            earlyStart, duration, isInterruptible);

          parent.setEarlyStart(earlyStart);
          parent.setEarlyFinish(earlyFinish);

          parent.setTimeInterval(earlyStart, earlyFinish);

          // MXDURATION is rewritten in the configured measure, either the calendar span or the
          // working hours between the new dates.
          if (this.durationIncludeNonWorkingTime) {
            duration = this.skdActivityDuration.durationBetweenTwoDates(
              earlyStart, earlyFinish);
          } else {
            duration = this.skdActivityDuration
              .getWorkingHoursBetweenStartAndEndDates(earlyStart, 
              earlyFinish);
          }

          if (parent.getProperty("_OBJECTNAME") != null) {
            parent.setProperty("MXDURATION", Double.valueOf(duration));
          }
          // computeLateStartAndFinish returns at its cache check when the parent already has late
          // dates from the backward pass, so here it only fills them when they are missing.
          computeLateStartAndFinish(parent);
          computeFloat(parent);

          Iterator childrenIterator = childActivityIterator(parent);
          while (childrenIterator.hasNext()) {
            IMXActivity child = (IMXActivity)childrenIterator.next();

            Iterator incomingConstraints = constraintIteratorToActivity(child);
            Date constraintEndTime = null;
            // The latest end among the incoming constraints' sources is kept.
            while (incomingConstraints.hasNext()) {
              IMXConstraint incomingConstraint = (IMXConstraint)incomingConstraints.next();
              IMXActivity fromActivity = incomingConstraint
                .getFromActivityObject();
              constraintEndTime = constraintEndTime == null ? fromActivity.getEndTime() : IlvCalendarUtil.max(constraintEndTime, fromActivity.getEndTime());
            }

            // With predecessors, the child may start no earlier than the latest end among them;
            // the raised value stays in earlyStart for the rest of this loop.
            if (constraintEndTime != null) {
              earlyStart = IlvCalendarUtil.max(earlyStart, constraintEndTime);
            }

            recomputeActivityDates(child, earlyStart, parent.getLateFinish());
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      // Runs even when a pass throws, for example on a cycle, so simple activities get automatic
      // interval calculation back.
      Iterator activityIterator = activityPreorderIterator();
      while (activityIterator.hasNext()) {
        IMXActivity activity = (IMXActivity)activityIterator.next();
        if ((activity instanceof IlvSimpleActivity)) {
          IlvSimpleActivity simpleActivity = (IlvSimpleActivity)activity;
          simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
        }
      }
    }

    // finishActivity is set by computeFloat. A critical finish activity marks the critical path as
    // found.
    if ((this.finishActivity != null) && (this.finishActivity.isCritical())) {
      this.criticalPathFound = true;
    }
    return this.criticalPathFound;
  }

  /**
   * Drops the activity's cached dates and its visited mark so both computations really recompute
   * instead of returning at the cache check or throwing the cycle exception. The visited mark is
   * removed twice because the early computation adds it again.
   */
  private void recomputeActivityDates(IMXActivity activity, Date parentEarlyStart, Date parentLateFinish)
    throws Exception
  {
    this.activitiesVisited.remove(activity);
    this.earlyStartActivityMap.remove(activity);
    this.earlyFinishActivityMap.remove(activity);

    computeEarlyStartAndFinish(activity, parentEarlyStart);

    this.activitiesVisited.remove(activity);
    this.lateStartActivityMap.remove(activity);
    this.lateFinishActivityMap.remove(activity);

    computeLateStartAndFinish(activity, parentLateFinish);
    computeFloat(activity);
  }

  /**
   * Partial run over the selected activities and their subtrees. It then widens every ancestor's
   * interval to cover the selection, and returns the selected activities followed by each ancestor
   * it touched, each once.
   */
  public IMXActivity[] computeSchedule(IMXActivity[] selectedActivities) throws Exception
  {
    List updatedActivities = new ArrayList();
    updatedActivities.addAll(Arrays.asList(selectedActivities));

    // false makes computeFloat update only the time interval and skip float and critical values.
    this.calculateFloatAndCriticalPath = false;

    this.finishDate = null;

    this.earlyStartActivityMap.clear();
    this.earlyFinishActivityMap.clear();
    this.lateStartActivityMap.clear();
    this.lateFinishActivityMap.clear();

    this.selectedActivitiesWithChildrenMap.clear();
    this.activitiesVisited.clear();
    clearCPMProperties(selectedActivities);
    try
    {
      try
      {
        // Fills the selection map before any pass, since the constraint methods filter
        // predecessors and successors on it.
        findChildrenOfSelectedActivities(selectedActivities);
        for (int i = 0; i < selectedActivities.length; i++) {
          IMXActivity activity = selectedActivities[i];
          String grpName = (String)activity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
            continue;
          }
          // When selected subtrees overlap, the second visit of an activity returns at the cache
          // check.
          Iterator activityIterator = activityPreorderIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity act = (IMXActivity)activityIterator.next();

            grpName = (String)act.getProperty("_DATAGROUPNAME");
            if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
              continue;
            }
            computeEarlyStartAndFinish(act);
          }
        }
        // Same reason as in the full run: the backward pass reuses the visited set for cycle
        // detection.
        this.activitiesVisited.clear();
        for (int i = 0; i < selectedActivities.length; i++) {
          IMXActivity activity = selectedActivities[i];
          String grpName = (String)activity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
            continue;
          }
          Iterator activityIterator = activityPreorderIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity act = (IMXActivity)activityIterator.next();

            grpName = (String)act.getProperty("_DATAGROUPNAME");
            if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
              continue;
            }
            computeLateStartAndFinish(act);
          }
        }
        for (int i = 0; i < selectedActivities.length; i++) {
          IMXActivity activity = selectedActivities[i];
          String grpName = (String)activity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
            continue;
          }
          Iterator activityIterator = activityPreorderIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity act = (IMXActivity)activityIterator.next();

            grpName = (String)act.getProperty("_DATAGROUPNAME");
            if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
              continue;
            }
            computeFloat(act);
          }
        }

        // Re-enables automatic interval calculation on simple activities in the selection before
        // their ancestors are widened.
        for (int i = 0; i < selectedActivities.length; i++) {
          IMXActivity activity = selectedActivities[i];
          Iterator activityIterator = activityPreorderIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity act = (IMXActivity)activityIterator.next();
            if ((act instanceof IlvSimpleActivity)) {
              IlvSimpleActivity simpleActivity = (IlvSimpleActivity)act;
              simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
            }
          }
        }

        // Non-working hours of non-interruptible children, keyed by parent ID
        Map childrenNonWorkingTime = new HashMap();
        // For each selected activity, its non-working time is first credited to its parent and
        // then its dates are spread to every ancestor.
        for (int i = 0; i < selectedActivities.length; i++) {
          IMXActivity activity = selectedActivities[i];
          String intshift = activity.getString("INTSHIFT");
          boolean isInterruptible = activity.getBoolean("_INTERRUPTIBLE");

          // The parent's entry is created even for interruptible activities, but only
          // non-interruptible ones add hours. Those hours are counted per shift when INTSHIFT is
          // non-empty.
          String parentID = activity.getString("_PARENTID");
          if (parentID != null) {
            parentID = GanttUtil.getID(parentID);

            Double childrenNonWorkingTimeDuration = (Double)childrenNonWorkingTime.get(parentID);

            if (childrenNonWorkingTimeDuration == null) {
              childrenNonWorkingTimeDuration = Double.valueOf(0.0D);
              childrenNonWorkingTime.put(parentID, childrenNonWorkingTimeDuration);
            }

            if (!isInterruptible)
            {
              if ((intshift != null) && (!intshift.equals(""))) {
                childrenNonWorkingTimeDuration = Double.valueOf(childrenNonWorkingTimeDuration.doubleValue() + this.skdActivityDuration
                  .getNonWorkingHoursBetweenStartAndEndDatesForShift(intshift, 
                  activity.getStartTime(), 
                  activity.getEndTime()));
              } else {
                childrenNonWorkingTimeDuration = Double.valueOf(childrenNonWorkingTimeDuration.doubleValue() + this.skdActivityDuration
                  .getNonWorkingHoursBetweenStartAndEndDates(
                  activity.getStartTime(), 
                  activity.getEndTime()));
              }

              childrenNonWorkingTime.put(parentID, childrenNonWorkingTimeDuration);
            }
          }

          // This check comes after the accumulation, so a PM-group activity still adds non-working
          // time to its parent's total but never widens its ancestors.
          String grpName = (String)activity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM")))
            continue;
          Iterator activityIterator = activityAncestorsIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity act = (IMXActivity)activityIterator.next();

            Double childrenNonWorkingTimeDuration = (Double)childrenNonWorkingTime.get(GanttUtil.getID(act.getID()));
            if (childrenNonWorkingTimeDuration == null) {
              childrenNonWorkingTimeDuration = Double.valueOf(0.0D);
              childrenNonWorkingTime.put(act.getID(), childrenNonWorkingTimeDuration);
            }
            grpName = (String)act.getProperty("_DATAGROUPNAME");
            if ((grpName != null) && (grpName.equalsIgnoreCase("PM")))
              continue;
            // Each ancestor's interval grows to cover the activity. For example, an ancestor
            // running 08:00–12:00 with a child running 07:00–10:00 becomes 07:00–12:00.
            Date earlyStart = IlvCalendarUtil.min(act.getStartTime(), activity.getStartTime());
            Date earlyFinish = IlvCalendarUtil.max(act.getEndTime(), activity.getEndTime());

            double parentDuration = 0.0D;

            // Calendar span when non-working time counts. Otherwise it is working hours plus the
            // children's non-working hours collected above.
            if (this.durationIncludeNonWorkingTime) {
              parentDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
            } else {
              parentDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(earlyStart, earlyFinish);

              parentDuration += childrenNonWorkingTimeDuration.doubleValue();
            }

            if (act.getProperty("_OBJECTNAME") != null) {
              act.setProperty("MXDURATION", Double.valueOf(parentDuration));
            }
            // setTimeInterval is called only when a bound really changed, so unchanged ancestors
            // are not modified.
            if ((act.getStartTime().compareTo(earlyStart) != 0) ||
              (act.getEndTime().compareTo(earlyFinish) != 0)) {
              act.setTimeInterval(earlyStart, earlyFinish);
            }
            // The list starts with the selected activities, and the contains check adds each
            // ancestor only once.
            if (!updatedActivities.contains(act))
              updatedActivities.add(act);
          }
        }
        return (IMXActivity[])updatedActivities.toArray(new IMXActivity[0]);
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    finally {
      // Runs on success and on failure, and restores automatic interval calculation for every
      // selected subtree.
      for (int i = 0; i < selectedActivities.length; i++) {
        IMXActivity activity = selectedActivities[i];
        Iterator activityIterator = activityPreorderIterator(activity);
        while (activityIterator.hasNext()) {
          IMXActivity act = (IMXActivity)activityIterator.next();
          if ((act instanceof IlvSimpleActivity)) {
            IlvSimpleActivity simpleActivity = (IlvSimpleActivity)act;
            simpleActivity.setAutoCalcTimeIntervalFromChildren(true);
          }
        }
      }
    }
  }

  /**
   * Forward-pass entry for an activity that has no parent floor.
   */
  protected void computeEarlyStartAndFinish(IMXActivity activity)
    throws Exception
  {
    computeEarlyStartAndFinish(activity, null);
  }

  /**
   * Computes an activity's early dates, caches them and writes them to the activity. A leaf takes
   * them from its predecessors; a parent takes the span of its children. Both are then kept no
   * earlier than parentEarlyStart, and the method finally updates MXDURATION,
   * projectNonWorkingTime and finishDate.
   */
  protected void computeEarlyStartAndFinish(IMXActivity activity, Date parentEarlyStart)
    throws Exception
  {
    Date activityEarlyStart = this.earlyStartActivityMap.get(activity);
    Date activityEarlyFinish = this.earlyFinishActivityMap.get(activity);
    // Both cached dates present means the activity already finished in this run, and the only work
    // left is moving it later if the parent now starts later.
    if ((activityEarlyStart != null) && (activityEarlyFinish != null)) {
      // Already computed: only shift it if it now starts before its parent
      if ((parentEarlyStart != null) && (activityEarlyStart.before(parentEarlyStart))) {
        activityEarlyStart = parentEarlyStart;
        this.earlyStartActivityMap.put(activity, activityEarlyStart);

        // The start moves to the parent start and the finish is rebuilt from the working duration.
        // For example, a cached 08:00 start with the parent now at 10:00 gives 10:00 plus the
        // duration.
        double durationInDouble = getActivityDuration(activity);

        boolean isInterruptible = activity.getBoolean("_INTERRUPTIBLE");
        activityEarlyFinish = this.skdActivityDuration.addWorkingHours(
          activityEarlyStart, durationInDouble, isInterruptible);
        this.earlyFinishActivityMap.put(activity, activityEarlyFinish);
        activity.setEarlyStart(activityEarlyStart);
        activity.setEarlyFinish(activityEarlyFinish);

        // Successors are recomputed from the new finish, but only those that already have a cached
        // start different from the constraint result; those with no cached start are skipped.
        Iterator constraintIterator = constraintIteratorFromActivity(activity);
        while (constraintIterator.hasNext()) {
          IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
          IMXActivity toActivity = constraint.getToActivityObject();
          IlvDuration activityDuration = getTimeInterval(toActivity, false).getDuration();
          Date[] earlyDates = applyPredecessorConstraints(toActivity, 
            activityEarlyFinish, activityDuration);

          Date currentEarlyStart = this.earlyStartActivityMap.get(toActivity);
          if ((currentEarlyStart == null) || (currentEarlyStart.compareTo(earlyDates[0]) == 0))
            continue;
          this.earlyStartActivityMap.put(toActivity, earlyDates[0]);
          this.earlyFinishActivityMap.put(toActivity, earlyDates[1]);

          toActivity.setEarlyStart(earlyDates[0]);
          toActivity.setEarlyFinish(earlyDates[1]);
          // A successor that moved inside a parent queues that parent so computeSchedule can push
          // the change further.
          if (toActivity.getString("_PARENTID") != null) {
            this.parentActivitiesTransitivelyUpdated.add(toActivity.getString("_PARENTID"));
          }
        }

        // Children are re-floored at the new start, and already computed children go through this
        // same cached branch.
        if (getChildActivityCount(activity) > 0) {
          Iterator activityIterator = childActivityIterator(activity);
          while (activityIterator.hasNext()) {
            IMXActivity childActivity = (IMXActivity)activityIterator.next();
            computeEarlyStartAndFinish(childActivity, activityEarlyStart);
          }
        }
      }
      return;
    }
    // The label is WONUM followed by "T" and the TASKID when a task ID exists; it feeds the cycle
    // message.
    String workOrderNumber = activity.getString("WONUM");
    if (activity.getString("TASKID") != null) {
      workOrderNumber = workOrderNumber + "T" + activity.getString("TASKID");
    }

    // Revisiting an activity during the same pass means the constraints form a cycle
    if (this.activitiesVisited.contains(activity)) {
      // Builds the cycle path from the label list, walking from its end back to the last
      // occurrence of this label. For example, with labels A, B, C and A re-entered, the path
      // reads A->C->B->A, with a break inserted every ten entries.
      StringBuilder cyclePath = new StringBuilder();
      cyclePath.append(workOrderNumber + "->");
      int index = this.activitiesSequence.lastIndexOf(workOrderNumber);
      int count = 1;
      for (int i = this.activitiesSequence.size() - 1; i >= index; i--) {
        cyclePath.append(this.activitiesSequence.get(i));
        count++;
        if (i > index) {
          cyclePath.append("->");
        }
        if (count % 10 == 0) {
          cyclePath.append("<br/>");
        }
      }

      String msg = "Critical path method detects a cyclical constraint.";

      msg = msg + " Check all activities in the following path for a constraint cycle: <br/>";
      msg = msg + cyclePath.toString();
      throw new Exception(msg);
    }

    // Marked before any recursion into predecessors or children, so meeting this activity again
    // before its dates are cached reveals a cycle.
    this.activitiesVisited.add(activity);
    if (workOrderNumber != null) this.activitiesSequence.add(workOrderNumber);

    // Turns off automatic interval calculation from children while dates are assigned.
    // computeSchedule turns it back on afterwards.
    if ((activity instanceof IlvSimpleActivity)) {
      IlvSimpleActivity simpleActivity = (IlvSimpleActivity)activity;
      simpleActivity.setAutoCalcTimeIntervalFromChildren(false);
    }

    Date earlyStart = null;
    Date earlyFinish = null;
    boolean isreadonly = false;
    // _READONLY must hold a Boolean. A read-only activity keeps its current truncated dates.
    Object readV = activity.getProperty("_READONLY");
    if (readV != null) {
      isreadonly = ((Boolean)readV).booleanValue();
    }
    double durationInDouble = 0.0D;
    boolean isAcrivityInterruptible = false;
    String intshift = (String)activity.getProperty("INTSHIFT");
    boolean negativeLeadLagTime = false;
    int noOfChildren = 0;

    double childrenNonWorkingTime = 0.0D;
    if (!isreadonly) {
      // The working duration is the interval length minus the non-working hours inside the
      // truncated interval. The code treats it as hours, since it multiplies by
      // ONE_HOUR_IN_MILLISECONDS elsewhere. For example, a 24-hour interval holding 16 non-working
      // hours gives 8.
      IlvDuration activityDuration = getTimeInterval(activity, false).getDuration();

      noOfChildren = getChildActivityCount(activity);

      durationInDouble = GanttUtil.IlvDurationToDouble(activityDuration, this.userInfo);

      double nwTime = this.skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(truncateDate(activity.getStartTime()), truncateDate(activity.getEndTime()));

      durationInDouble -= nwTime;

      Object v = activity.getProperty("_INTERRUPTIBLE");
      if (v != null) {
        isAcrivityInterruptible = ((Boolean)v).booleanValue();
      }
      if (noOfChildren == 0)
      {
        Date[] earlyDates = applyPredecessorConstraints(activity, parentEarlyStart, activityDuration);
        earlyStart = earlyDates[0];
        earlyFinish = earlyDates[1];

        // A leaf scheduled before the explicit project start is moved to it, or combined with it
        // through DateTimeUtility.addTime when _PRESERVESTARTDATE is set. Its end is then found
        // with the working duration, or with the span of the early dates when non-working time was
        // subtracted above.
        if ((this.projectStart != null) && (earlyStart.before(this.projectStart)))
        {
          boolean preserveStartDate = false;

          double taskDuration = durationInDouble;
          if (durationInDouble < GanttUtil.IlvDurationToDouble(activityDuration, this.userInfo)) {
            taskDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
          }

          preserveStartDate = activity.getBoolean("_PRESERVESTARTDATE");

          if (preserveStartDate) {
            earlyStart = DateTimeUtility.addTime(this.projectStart, earlyStart);
          } else {
            earlyStart = this.projectStart;
          }

          earlyFinish = SKDDateUtility.findEndDate(this.userInfo.getLocale(), this.userInfo.getTimeZone(), earlyStart, taskDuration);
        }

        // A zero working duration falls back to the calendar span of the early dates.
        if (durationInDouble == 0.0D) {
          durationInDouble = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
        } else if (durationInDouble < 0.0D) {
          double earlyTimesDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
          if (nwTime > earlyTimesDuration) {
            durationInDouble = nwTime - earlyTimesDuration;
          }
          if (earlyTimesDuration > durationInDouble) {
            durationInDouble = earlyTimesDuration - durationInDouble;
          }
          if (activity.getProperty("_OBJECTNAME") != null) {
            activity.setProperty("MXDURATION", Double.valueOf(durationInDouble));
          }
        }

        // These properties are written by applyPredecessorConstraints. Any negative lag, or a
        // START_END predecessor, exempts the activity from the parent-start clamp below.
        negativeLeadLagTime = (activity.getDouble("_EARLYSTARTLAG") < 0.0D) || (activity.getDouble("_EARLYFINISHLAG") < 0.0D) || (activity.getBoolean("_EARLYSTART_BEFORE_PARENT"));

        // An interruptible leaf whose finish lands on non-working time has its finish rebuilt in
        // working hours and both dates snapped by the calendar helper.
        if ((!this.skdActivityDuration.isWorkingDate(earlyFinish)) && 
          (isAcrivityInterruptible)) {
          earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, 
            durationInDouble, isAcrivityInterruptible);

          IlvTimeInterval newStartEnd = this.skdActivityDuration.getActivityStartAndEndDates(earlyStart, earlyFinish, durationInDouble, isAcrivityInterruptible, intshift);

          earlyStart = newStartEnd.getStart();
          earlyFinish = newStartEnd.getEnd();
        }
      }
      else
      {
        // For a parent, its own predecessor result first acts as the floor for its children and is
        // then replaced by the children's span.
        Date[] earlyDates = applyPredecessorConstraints(activity, parentEarlyStart, activityDuration);
        earlyStart = earlyDates[0];
        earlyFinish = earlyDates[1];

        Date currentParentEarlyStart = earlyStart;
        Iterator constraintIterator = constraintIteratorToActivity(activity);

        // A parent pushed later than its own parent's start also queues each of its predecessors
        // for propagation.
        if ((parentEarlyStart != null) && (earlyStart.before(parentEarlyStart)))
        {
          earlyStart = parentEarlyStart;

          earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isAcrivityInterruptible);

          IlvTimeInterval newStartEnd = this.skdActivityDuration.getActivityStartAndEndDates(earlyStart, earlyFinish, durationInDouble, isAcrivityInterruptible, intshift);

          earlyStart = newStartEnd.getStart();
          earlyFinish = newStartEnd.getEnd();
          currentParentEarlyStart = parentEarlyStart;
          while (constraintIterator.hasNext()) {
            IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
            IMXActivity fromActivity = constraint.getFromActivityObject();
            this.parentActivitiesTransitivelyUpdated.add(fromActivity.getID());
          }
        }
        // Folds the children into the earliest start and latest finish; i counts only non-PM
        // children, so the first of them seeds the span.
        int i = 0;
        Date parentEarlyFinish = earlyFinish;
        Iterator activityIterator = childActivityIterator(activity);
        List<IMXActivity> childrenActivities = new ArrayList();

        while (activityIterator.hasNext()) {
          IMXActivity childActivity = (IMXActivity)activityIterator.next();
          boolean isInterruptible = childActivity.getBoolean("_INTERRUPTIBLE");

          String childIntshift = childActivity.getString("INTSHIFT");
          String grpName = (String)childActivity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
            continue;
          }

          computeEarlyStartAndFinish(childActivity, currentParentEarlyStart);

          if (i == 0) {
            earlyStart = this.earlyStartActivityMap.get(childActivity);
            earlyFinish = this.earlyFinishActivityMap.get(childActivity);
          } else {
            Date otherEarlyStart = this.earlyStartActivityMap.get(childActivity);
            earlyStart = IlvCalendarUtil.min(earlyStart, otherEarlyStart);

            Date otherEarlyFinish = this.earlyFinishActivityMap.get(childActivity);
            earlyFinish = IlvCalendarUtil.max(earlyFinish, otherEarlyFinish);
          }
          i++;
          childrenActivities.add(childActivity);

          // constraintIterator is the one created above, and it is already used up when the clamp
          // branch ran. So this block runs only for a parent with predecessors that was not
          // clamped, and widens the span to include the parent's own dates.
          if (constraintIterator.hasNext()) {
            earlyStart = IlvCalendarUtil.min(earlyStart, currentParentEarlyStart);
            earlyFinish = IlvCalendarUtil.max(earlyFinish, parentEarlyFinish);

            Iterator childConstraintIterator = constraintIteratorToActivity(childActivity);

            // A child without predecessors of its own is restarted at the widened start, and its
            // finish is rebuilt from its working duration.
            if (!childConstraintIterator.hasNext()) {
              this.earlyStartActivityMap.put(childActivity, earlyStart);

              double childActivityDuration = getActivityDuration(childActivity);

              Date childEarlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, childActivityDuration, isInterruptible);

              this.earlyFinishActivityMap.put(childActivity, childEarlyFinish);
              childActivity.setEarlyStart(earlyStart);
              childActivity.setEarlyFinish(childEarlyFinish);
              earlyFinish = IlvCalendarUtil.max(earlyFinish, childEarlyFinish);
            }
          }

          // Interruptible children add no hours. Non-interruptible ones add the non-working hours
          // of their early window, counted per shift when INTSHIFT is set.
          if (isInterruptible) {
            continue;
          }
          if ((childIntshift != null) && (!childIntshift.equals(""))) {
            childrenNonWorkingTime += this.skdActivityDuration
              .getNonWorkingHoursBetweenStartAndEndDatesForShift(
              childIntshift, 
              childActivity.getEarlyStart(), 
              childActivity.getEarlyFinish());
          } else childrenNonWorkingTime += this.skdActivityDuration
              .getNonWorkingHoursBetweenStartAndEndDates(
              childActivity.getEarlyStart(), 
              childActivity.getEarlyFinish());
        }

        // Children starting before the parent are shifted by the same working-hour offset
        if (earlyStart.before(currentParentEarlyStart)) {
          // Children that start before the parent floor are all shifted by the same working-hour
          // gap. For example, with the earliest child at 06:00 and the floor at 08:00, a child at
          // 07:00 moves two working hours later. A child landing exactly on a shift end jumps to
          // the next shift.
          double offsetDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(earlyStart, currentParentEarlyStart);

          earlyStart = currentParentEarlyStart;

          for (IMXActivity child : childrenActivities) {
            double childDuration = getActivityDuration(child);

            Date childEarlyStart = this.earlyStartActivityMap.remove(child);
            this.earlyFinishActivityMap.remove(child);

            boolean isInterruptible = child.getBoolean("_INTERRUPTIBLE");

            childEarlyStart = this.skdActivityDuration.addWorkingHours(
              childEarlyStart, offsetDuration, isInterruptible);
            Date shiftEnd = this.skdActivityDuration.getShiftEnd(childEarlyStart);
            if ((shiftEnd != null) && (shiftEnd.compareTo(childEarlyStart) == 0)) {
              Date nextShift = this.skdActivityDuration.getNextShift(childEarlyStart);
              childEarlyStart = nextShift != null ? nextShift : 
                childEarlyStart;
            }
            Date childEarlyFinish = this.skdActivityDuration.addWorkingHours(
              childEarlyStart, childDuration, isInterruptible);

            this.earlyStartActivityMap.put(child, childEarlyStart);
            this.earlyFinishActivityMap.put(child, childEarlyFinish);

            child.setEarlyStart(childEarlyStart);
            child.setEarlyFinish(childEarlyFinish);
          }

        }

        // Same rebuild of a negative duration as for leaves, using the children's span.
        if (durationInDouble < 0.0D) {
          double earlyTimesDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
          if (nwTime > earlyTimesDuration) {
            durationInDouble = nwTime - earlyTimesDuration;
          }
          if (earlyTimesDuration > durationInDouble) {
            durationInDouble = earlyTimesDuration - durationInDouble;
          }
          if (activity.getProperty("_OBJECTNAME") != null)
            activity.setProperty("MXDURATION", Double.valueOf(durationInDouble));
        }
      }
    }
    else
    {
      // A read-only activity keeps its current interval, so it never moves and the clamp below
      // skips it.
      earlyStart = truncateDate(activity.getStartTime());
      earlyFinish = truncateDate(activity.getEndTime());
    }

    // Any remaining start before the parent start is moved up to it. The finish is then rebuilt
    // from the working duration and snapped to the calendar.
    if ((parentEarlyStart != null) && (earlyStart.before(parentEarlyStart)) && (!isreadonly) && (!negativeLeadLagTime))
    {
      if (durationInDouble <= 0.0D) {
        durationInDouble = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
      }
      // Keeps the earliest pre-clamp start per parent ID for the successor-less parent step in
      // computeSchedule.
      if (activity.getString("_PARENTID") != null) {
        Date recordedStart = this.parentStartTimes.get(activity.getString("_PARENTID"));
        if ((recordedStart == null) || (earlyStart.before(recordedStart))) {
          this.parentStartTimes.put(activity.getString("_PARENTID"), earlyStart);
        }
      }
      earlyStart = parentEarlyStart;
      earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isAcrivityInterruptible);

      IlvTimeInterval newStartEnd = this.skdActivityDuration.getActivityStartAndEndDates(earlyStart, earlyFinish, durationInDouble, isAcrivityInterruptible, intshift);

      earlyStart = newStartEnd.getStart();

      earlyFinish = newStartEnd.getEnd();
    }

    activity.setEarlyStart(earlyStart);
    activity.setEarlyFinish(earlyFinish);

    // A parent's MXDURATION is the span of its new dates. In working-hour mode the non-working
    // hours of its non-interruptible children are added back.
    if (noOfChildren > 0) {
      double parentDuration = 0.0D;

      if (this.durationIncludeNonWorkingTime) {
        parentDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
      } else {
        parentDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(earlyStart, earlyFinish);

        parentDuration += childrenNonWorkingTime;
      }

      if (activity.getProperty("_OBJECTNAME") != null) {
        activity.setProperty("MXDURATION", Double.valueOf(parentDuration));
      }
    }
    System.out.println("Activity ID: " + activity.getID());
    System.out.println("Early Start: " + earlyStart);
    System.out.println("Early Finish: " + earlyFinish);

    double actualDuration = 0.0D;
    // The calendar span is used when non-working time counts or for a non-interruptible leaf;
    // otherwise working hours. MXDURATION is overwritten whenever it differs.
    if ((this.durationIncludeNonWorkingTime) || ((!isAcrivityInterruptible) && (noOfChildren == 0)))
      actualDuration = this.skdActivityDuration.durationBetweenTwoDates(earlyStart, earlyFinish);
    else {
      actualDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(earlyStart, earlyFinish);
    }

    if (actualDuration != activity.getDouble("MXDURATION")) {
      activity.setProperty("MXDURATION", Double.valueOf(actualDuration));
    }
    System.out.println("Duration: " + activity.getDouble("MXDURATION"));
    double activityNonWorkingTime = this.skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(earlyStart, earlyFinish);

    this.projectNonWorkingTime = Math.max(this.projectNonWorkingTime, activityNonWorkingTime);
    // Caching here, after all recursion, is what later callers test to skip recomputation.
    this.earlyStartActivityMap.put(activity, earlyStart);
    this.earlyFinishActivityMap.put(activity, earlyFinish);

    // finishDate keeps the latest early finish seen, which the backward pass needs.
    if (this.finishDate == null) {
      this.finishDate = earlyFinish;
    }
    else
      this.finishDate = IlvCalendarUtil.max(this.finishDate, earlyFinish);
  }

  /**
   * Returns {earlyStart, earlyFinish} for an activity from its incoming constraints. Base dates
   * come from the constraint types; then start-side lead and lag adjust them, and then finish-side
   * lead and lag, unless a negative start lead stopped that step.
   */
  protected Date[] applyPredecessorConstraints(IMXActivity activity, Date parentEarlyStart, IlvDuration activityDuration)
    throws Exception
  {
    Date earlyStart = null;
    Date earlyFinish = null;
    boolean interruptExecution = false;
    Iterator constraintIterator = constraintIteratorToActivity(activity);

    double durationInDouble = getActivityDuration(activity);

    boolean isActivityInterruptible = activity.getBoolean("_INTERRUPTIBLE");

    // With no predecessors, the start comes from getEarlyStartDate and the finish adds the raw
    // interval as calendar time.
    if (!constraintIterator.hasNext()) {
      if (parentEarlyStart == null) {
        earlyStart = getEarlyStartDate(activity, truncateDate(activity
          .getStartTime()), activityDuration);
      } else {
        Date initialEarlyStart = truncateDate(activity.getStartTime());

        // When the activity's parent has predecessors, the parent floor replaces the activity's
        // own start as the seed, which matters only if _PRESERVESTARTDATE is set. The start is
        // then kept no earlier than the floor.
        if (activity.getString("_PARENTID") != null) {
          IMXActivity parent = getActivityByID(activity.getString("_PARENTID"));
          if (parent != null) {
            Iterator parentConstraintIterator = 
              constraintIteratorToActivity(parent);
            if (parentConstraintIterator.hasNext()) {
              initialEarlyStart = parentEarlyStart;
            }

          }

        }

        earlyStart = getEarlyStartDate(activity, initialEarlyStart, activityDuration);
        if (earlyStart.before(parentEarlyStart)) {
          earlyStart = parentEarlyStart;
        }

      }

      earlyFinish = addDurationToDate(earlyStart, activityDuration);
    } else {
      // Starts from the minimum unbounded time so that the first counted predecessor sets the
      // bound through max.
      earlyStart = IlvTimeScrollUtil.getMinUnboundedTime();
      earlyFinish = earlyStart;
      boolean constraintVisited = false;
      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity fromActivity = constraint.getFromActivityObject();

        // A constraint without a source activity is only logged and counts neither as visited nor
        // as a bound.
        if (fromActivity == null) {
          System.out.println("Source Activity is NULL");
          System.out.println("Source Activity ID: " + 
            constraint.getProperty("FROMACTIVITYID"));
          System.out.println("Target Activity ID: " + 
            constraint.getProperty("TOACTIVITYID"));
        }
        else
        {
          String grpName = (String)fromActivity.getProperty("_DATAGROUPNAME");
          // PM-group predecessors, and in a partial run predecessors outside the selection, are
          // ignored.
          if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
            .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
            .containsKey(fromActivity.getID())))) {
            continue;
          }
          constraintVisited = true;
          IlvConstraintType constraintType = constraint.getType();
          // Ensures the predecessor has cached dates before they are read. This recursion is where
          // constraint cycles are met.
          computeEarlyStartAndFinish(fromActivity);

          Date fromActivityEarlyStart = this.earlyStartActivityMap
            .get(fromActivity);
          Date fromActivityEarlyFinish = this.earlyFinishActivityMap
            .get(fromActivity);

          Date shiftEnd = this.skdActivityDuration.getShiftEnd(fromActivityEarlyStart);

          // A predecessor finish on non-working time, other than its start's shift end, is moved
          // to the shift end of the next working date if that is not after the finish, and
          // otherwise to that working date.
          if ((!this.skdActivityDuration.isWorkingDate(fromActivityEarlyFinish)) && 
            (shiftEnd.compareTo(fromActivityEarlyFinish) != 0)) {
            Date firstAvailableWorkingDate = this.skdActivityDuration
              .getFirstAvailableWorkingDate(fromActivityEarlyFinish);

            shiftEnd = this.skdActivityDuration.getShiftEnd(firstAvailableWorkingDate);

            if ((shiftEnd.before(fromActivityEarlyFinish)) || 
              (shiftEnd
              .compareTo(fromActivityEarlyFinish) == 0))
              fromActivityEarlyFinish = shiftEnd;
            else {
              fromActivityEarlyFinish = firstAvailableWorkingDate;
            }

          }

          // START_START and END_START bound the start by the predecessor's start or finish.
          // START_END and END_END bound the finish by its start or finish. The other end is
          // derived in working hours.
          if (constraintType == IlvConstraintType.START_START) {
            earlyStart = IlvCalendarUtil.max(earlyStart, fromActivityEarlyStart);
            earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.START_END) {
            earlyFinish = IlvCalendarUtil.max(earlyFinish, fromActivityEarlyStart);
            earlyStart = this.skdActivityDuration.subtractWorkingHours(
              earlyFinish, -durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.END_START) {
            earlyStart = IlvCalendarUtil.max(earlyStart, fromActivityEarlyFinish);
            earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.END_END) {
            earlyFinish = IlvCalendarUtil.max(earlyFinish, fromActivityEarlyFinish);
            earlyStart = this.skdActivityDuration.subtractWorkingHours(
              earlyFinish, -durationInDouble, isActivityInterruptible);
          }
        }
      }
      // When every predecessor was skipped, the activity is scheduled as if it had none, but its
      // finish is measured in working hours.
      if (!constraintVisited)
      {
        if (parentEarlyStart == null) {
          earlyStart = getEarlyStartDate(activity, truncateDate(activity
            .getStartTime()), activityDuration);
        } else {
          earlyStart = getEarlyStartDate(activity, truncateDate(activity
            .getStartTime()), activityDuration);
          if (earlyStart.before(parentEarlyStart)) {
            earlyStart = parentEarlyStart;
          }

        }

        earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isActivityInterruptible);
      }
    }

    // Start-side lead and lag. A positive LEADLAGHOURS on START_START or END_START pushes the
    // start later by working hours; a negative one pulls it earlier.
    constraintIterator = constraintIteratorToActivity(activity);

    if (constraintIterator.hasNext()) {
      Date earlyStartLead = earlyStart;
      Date earlyStartLag = earlyStart;
      boolean hasLeadTime = false;
      double activityStartLagTime = 0.0D;

      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity fromActivity = constraint.getFromActivityObject();
        if (fromActivity == null) {
          continue;
        }
        boolean isInterruptible = fromActivity.getBoolean("_INTERRUPTIBLE");

        String grpName = (String)fromActivity.getProperty("_DATAGROUPNAME");
        if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
          .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
          .containsKey(fromActivity.getID())))) {
          continue;
        }

        IlvConstraintType constraintType = constraint.getType();

        Date fromActivityEarlyStart = this.earlyStartActivityMap
          .get(fromActivity);
        Date fromActivityEarlyFinish = this.earlyFinishActivityMap
          .get(fromActivity);

        Date earlyStartX = earlyStart;
        Double leadLagHours = null;
        if ((constraint instanceof IMXConstraint)) {
          leadLagHours = (Double)constraint.getProperty("LEADLAGHOURS");
          if (leadLagHours == null) {
            leadLagHours = Double.valueOf(0.0D);
          }
          // The lag candidate is the predecessor's start or finish plus the lag. For example,
          // END_START with a predecessor finishing at 10:00 and a 2-hour lag gives 12:00, and the
          // latest candidate wins.
          if (leadLagHours.doubleValue() > 0.0D) {
            if (constraintType == IlvConstraintType.START_START) {
              earlyStartX = this.skdActivityDuration.addWorkingHours(
                fromActivityEarlyStart, leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.END_START) {
              earlyStartX = this.skdActivityDuration.addWorkingHours(
                fromActivityEarlyFinish, leadLagHours.doubleValue(), 
                isInterruptible);
            }

            earlyStartLag = IlvCalendarUtil.max(earlyStartLag, earlyStartX);
            activityStartLagTime = Math.max(activityStartLagTime, 
              leadLagHours.doubleValue());
          } else if (leadLagHours.doubleValue() < 0.0D) {
            if (constraintType == IlvConstraintType.START_START) {
              earlyStartX = this.skdActivityDuration.subtractWorkingHours(
                fromActivityEarlyStart, leadLagHours.doubleValue(), 
                isInterruptible);

              interruptExecution = true;
            } else if (constraintType == IlvConstraintType.END_START) {
              earlyStartX = this.skdActivityDuration.subtractWorkingHours(
                fromActivityEarlyFinish, leadLagHours.doubleValue(), 
                isInterruptible);

              interruptExecution = true;
            }

            earlyStartLead = IlvCalendarUtil.min(earlyStartLead, earlyStartX);
            activityStartLagTime = Math.min(activityStartLagTime, 
              leadLagHours.doubleValue());

            hasLeadTime = true;
          }
        }
      }
      // With any lead the earlier of the lead and lag dates is taken. A non-interruptible activity
      // landing on non-working time is pulled back from the previous working date by its duration.
      if (hasLeadTime) {
        earlyStart = IlvCalendarUtil.min(earlyStartLead, earlyStartLag);

        if ((!isActivityInterruptible) && 
          (!this.skdActivityDuration.isWorkingDate(earlyStart))) {
          earlyStart = this.skdActivityDuration.getShiftEnd(earlyStart);

          earlyStart = this.skdActivityDuration.getPreviousAvailableWorkingDate(earlyStart);

          earlyStart = DateTimeUtility.addHours(earlyStart, -durationInDouble);
        }

      }
      else {
        earlyStart = IlvCalendarUtil.max(earlyStartLead, earlyStartLag);
      }

      // The extreme lag is recorded on the activity, and computeEarlyStartAndFinish reads a
      // negative value to exempt it from the parent clamp.
      if (activityStartLagTime != 0.0D) {
        activity.setProperty("_EARLYSTARTLAG", Double.valueOf(activityStartLagTime));
      }

      // A start exactly at a shift end moves to the next shift. A start still on non-working time
      // moves to the shift after the previous working date.
      Date shiftEnd = this.skdActivityDuration.getShiftEnd(earlyStart);

      if ((shiftEnd != null) && (shiftEnd.compareTo(earlyStart) == 0)) {
        Date nextShift = this.skdActivityDuration.getNextShift(earlyStart);
        earlyStart = nextShift != null ? nextShift : earlyStart;
      }

      if (!this.skdActivityDuration.isWorkingDate(earlyStart)) {
        shiftEnd = this.skdActivityDuration.getPreviousAvailableWorkingDate(earlyStart);
        earlyStart = this.skdActivityDuration.getNextShift(shiftEnd);
      }

      // A non-positive duration is re-derived from the activity's current interval, and MXDURATION
      // is updated when _OBJECTNAME is set.
      if (durationInDouble <= 0.0D) {
        if (this.durationIncludeNonWorkingTime)
          durationInDouble = this.skdActivityDuration.durationBetweenTwoDates(activity.getStartTime(), activity.getEndTime());
        else {
          durationInDouble = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(activity.getStartTime(), activity.getEndTime());
        }

        if (activity.getProperty("_OBJECTNAME") != null) {
          activity.setProperty("MXDURATION", Double.valueOf(durationInDouble));
        }
      }

      earlyFinish = this.skdActivityDuration.addWorkingHours(earlyStart, durationInDouble, isActivityInterruptible);
    }

    constraintIterator = constraintIteratorToActivity(activity);

    // Finish-side lead and lag for END_END and START_END constraints, mirroring the start side.
    if ((constraintIterator.hasNext()) && (!interruptExecution)) {
      Date earlyFinishLead = earlyFinish;
      Date earlyFinishLag = earlyFinish;
      boolean hasLeadTime = false;
      double activityFinishLagTime = 0.0D;

      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity fromActivity = constraint.getFromActivityObject();
        if (fromActivity == null) {
          continue;
        }
        boolean isInterruptible = fromActivity.getBoolean("_INTERRUPTIBLE");

        String grpName = (String)fromActivity.getProperty("_DATAGROUPNAME");
        if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
          .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
          .containsKey(fromActivity.getID())))) {
          continue;
        }

        IlvConstraintType constraintType = constraint.getType();

        Date fromActivityEarlyStart = this.earlyStartActivityMap
          .get(fromActivity);
        Date fromActivityEarlyFinish = this.earlyFinishActivityMap
          .get(fromActivity);

        Date earlyFinishX = earlyFinish;
        Double leadLagHours = null;
        if ((constraint instanceof IMXConstraint)) {
          leadLagHours = (Double)constraint.getProperty("LEADLAGHOURS");
          if (leadLagHours == null) {
            leadLagHours = Double.valueOf(0.0D);
          }

          // Any START_END predecessor flags the activity, which exempts it from the parent-start
          // clamp.
          if (constraintType == IlvConstraintType.START_END) {
            activity.setProperty("_EARLYSTART_BEFORE_PARENT", Boolean.TRUE);
          }

          if (leadLagHours.doubleValue() > 0.0D) {
            if (constraintType == IlvConstraintType.END_END) {
              earlyFinishX = this.skdActivityDuration.addWorkingHours(
                fromActivityEarlyFinish, leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.START_END) {
              earlyFinishX = this.skdActivityDuration.addWorkingHours(
                fromActivityEarlyStart, leadLagHours.doubleValue(), 
                isInterruptible);
            }

            earlyFinishLag = IlvCalendarUtil.max(earlyFinishLag, earlyFinishX);
            activityFinishLagTime = Math.max(activityFinishLagTime, 
              leadLagHours.doubleValue());
          } else if (leadLagHours.doubleValue() < 0.0D) {
            if (constraintType == IlvConstraintType.END_END) {
              earlyFinishX = this.skdActivityDuration.subtractWorkingHours(
                fromActivityEarlyFinish, leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.START_END) {
              earlyFinishX = this.skdActivityDuration.subtractWorkingHours(
                fromActivityEarlyStart, leadLagHours.doubleValue(), 
                isInterruptible);
            }

            earlyFinishLead = IlvCalendarUtil.min(earlyFinishLead, earlyFinishX);
            activityFinishLagTime = Math.min(activityFinishLagTime, 
              leadLagHours.doubleValue());

            hasLeadTime = true;
          }
        }
      }
      if (hasLeadTime) {
        earlyFinish = IlvCalendarUtil.min(earlyFinishLead, earlyFinishLag);
      }
      else {
        earlyFinish = IlvCalendarUtil.max(earlyFinishLead, earlyFinishLag);
      }

      if (activityFinishLagTime != 0.0D) {
        activity.setProperty("_EARLYFINISHLAG", Double.valueOf(activityFinishLagTime));
      }

      // The start is rebuilt backwards from the adjusted finish, but is kept only when it falls on
      // a working date.
      if (durationInDouble != 0.0D) {
        Date newEarlyStart = this.skdActivityDuration.subtractWorkingHours(
          earlyFinish, -durationInDouble, isActivityInterruptible);

        if (this.skdActivityDuration.isWorkingDate(newEarlyStart)) {
          earlyStart = newEarlyStart;
        }

      }

    }

    Date[] earlyDates = new Date[2];
    earlyDates[0] = earlyStart;
    earlyDates[1] = earlyFinish;

    return earlyDates;
  }

  protected void computeLateStartAndFinish(IMXActivity activity)
    throws Exception
  {
    computeLateStartAndFinish(activity, null);
  }

  /**
   * Computes an activity's late dates, caches them and writes them to the activity. A leaf takes
   * them from its successors; a parent takes the span of its children. It reads the early dates,
   * so the forward pass must have set them.
   */
  protected void computeLateStartAndFinish(IMXActivity activity, Date parentLatestFinish)
    throws Exception
  {
    Date activityLateStart = this.lateStartActivityMap.get(activity);
    Date activityLateFinish = this.lateFinishActivityMap.get(activity);
    // Late results are final once cached, so unlike the forward pass there is no later re-floor.
    if ((activityLateStart != null) && (activityLateFinish != null)) {
      return;
    }
    String workOrderNumber = activity.getString("WONUM");
    if (activity.getString("TASKID") != null) {
      workOrderNumber = workOrderNumber + "T" + activity.getString("TASKID");
    }

    // Same cycle detection as the forward pass, over the visited set that computeSchedule cleared
    // before this pass.
    if (this.activitiesVisited.contains(activity)) {
      StringBuilder cyclePath = new StringBuilder();
      cyclePath.append(workOrderNumber + "->");
      int index = this.activitiesSequence.lastIndexOf(workOrderNumber);
      int count = 1;
      for (int i = this.activitiesSequence.size() - 1; i >= index; i--) {
        cyclePath.append(this.activitiesSequence.get(i));

        count++;
        if (i > index) {
          cyclePath.append("->");
        }
        if (count % 10 == 0) {
          cyclePath.append("<br/>");
        }
      }

      String msg = "Critical path method detects a cyclical constraint.";

      msg = msg + " Check all activities in the following path for a constraint cycle: <br/>";
      msg = msg + cyclePath.toString();
      throw new Exception(msg);
    }

    this.activitiesVisited.add(activity);
    if (workOrderNumber != null) this.activitiesSequence.add(workOrderNumber);

    Date lateStart = null;
    Date lateFinish = null;
    boolean isreadonly = false;
    Object readV = activity.getProperty("_READONLY");
    if (readV != null) {
      isreadonly = ((Boolean)readV).booleanValue();
    }
    double durationInDouble = 0.0D;

    // The duration comes from the early dates minus their non-working hours. For example, an
    // 08:00–18:00 window with 2 non-working hours gives 8 hours, which is 28,800,000 ms.
    IlvDuration activityDuration = getTimeInterval(activity, true)
      .getDuration();

    durationInDouble = GanttUtil.IlvDurationToDouble(activityDuration, 
      this.userInfo);

    Date earlyStart = activity.getEarlyStart();
    Date earlyFinish = activity.getEarlyFinish();

    double nwTime = this.skdActivityDuration
      .getNonWorkingHoursBetweenStartAndEndDates(earlyStart, earlyFinish);

    durationInDouble -= nwTime;

    // Math.abs keeps the IlvDuration non-negative even when non-working hours exceed the window.
    activityDuration = new IlvDuration(Math.abs(
      (long)(durationInDouble * ONE_HOUR_IN_MILLISECONDS)));

    if (!isreadonly) {
      boolean isAcrivityInterruptible = false;
      Object v = activity.getProperty("_INTERRUPTIBLE");
      if (v != null) {
        isAcrivityInterruptible = ((Boolean)v).booleanValue();
      }

      String intshift = (String)activity.getProperty("INTSHIFT");
      int noOfChildren = getChildActivityCount(activity);

      if (noOfChildren == 0)
      {
        Date[] lateDates = applySuccessorConstraints(activity, parentLatestFinish, activityDuration);
        lateStart = lateDates[0];
        lateFinish = lateDates[1];

        // The calendar helper snaps the leaf's latest dates to working time.
        IlvTimeInterval newStartEnd = this.skdActivityDuration.getActivityLatestStartAndFinishDates(lateStart, lateFinish, durationInDouble, isAcrivityInterruptible, intshift);

        lateStart = newStartEnd.getStart();
        lateFinish = newStartEnd.getEnd();

        // No leaf may finish after the project's latest early finish; when it would, its start is
        // recomputed by calendar subtraction.
        if (lateFinish.after(this.finishDate)) {
          lateFinish = this.finishDate;
          lateStart = subtractDurationFromDate(lateFinish, activityDuration);
        }

        // A late start before the explicit project start moves to the first working date from it,
        // and the finish is found with the working duration.
        if ((this.projectStart != null) && (lateStart.before(this.projectStart))) {
          lateStart = this.projectStart;

          lateStart = this.skdActivityDuration.getFirstAvailableWorkingDate(lateStart);

          lateFinish = SKDDateUtility.findEndDate(this.userInfo.getLocale(), this.userInfo.getTimeZone(), lateStart, durationInDouble);
        }
      }
      else
      {
        Date[] lateDates = applySuccessorConstraints(activity, parentLatestFinish, activityDuration);
        lateStart = lateDates[0];
        lateFinish = lateDates[1];

        // The parent's own successor result caps its children's late finish.
        Date parentLateFinish = lateFinish;

        int i = 0;
        Iterator activityIterator = childActivityIterator(activity);
        while (activityIterator.hasNext()) {
          IMXActivity childActivity = (IMXActivity)activityIterator.next();
          String grpName = (String)childActivity.getProperty("_DATAGROUPNAME");
          if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
            continue;
          }

          // The parent's late dates become the span of its non-PM children, with the earliest late
          // start and the latest late finish.
          computeLateStartAndFinish(childActivity, parentLateFinish);

          if (i == 0) {
            lateStart = this.lateStartActivityMap.get(childActivity);
            lateFinish = this.lateFinishActivityMap.get(childActivity);
          } else {
            Date otherLateStart = this.lateStartActivityMap.get(childActivity);
            lateStart = IlvCalendarUtil.min(lateStart, otherLateStart);

            Date otherLateFinish = this.lateFinishActivityMap.get(childActivity);
            lateFinish = IlvCalendarUtil.max(lateFinish, otherLateFinish);
          }
          i++;
        }
      }
    } else {
      // A read-only activity keeps its current interval as its late dates.
      lateStart = truncateDate(activity.getStartTime());
      lateFinish = truncateDate(activity.getEndTime());
    }

    this.lateStartActivityMap.put(activity, lateStart);
    this.lateFinishActivityMap.put(activity, lateFinish);

    activity.setLateStart(lateStart);
    activity.setLateFinish(lateFinish);
    System.out.println("Activity ID: " + activity.getID());
    System.out.println("Late Start: " + lateStart);
    System.out.println("Late Finish: " + lateFinish);
  }

  /**
   * Returns {lateStart, lateFinish} for an activity from its outgoing constraints, mirroring
   * applyPredecessorConstraints: base dates, then start-side and finish-side lead and lag.
   */
  protected Date[] applySuccessorConstraints(IMXActivity activity, Date parentLatestFinish, IlvDuration activityDuration)
    throws Exception
  {
    Date lateStart = null;
    Date lateFinish = null;
    Iterator constraintIterator = constraintIteratorFromActivity(activity);

    double durationInDouble = getActivityDuration(activity);

    boolean isActivityInterruptible = activity.getBoolean("_INTERRUPTIBLE");

    // Without successors, the late finish is the project's latest early finish, capped at the
    // parent's late finish, and the start is found by calendar subtraction.
    if (!constraintIterator.hasNext()) {
      if (parentLatestFinish == null) {
        lateFinish = this.finishDate;
      } else {
        lateFinish = this.finishDate;
        if (lateFinish.after(parentLatestFinish)) {
          lateFinish = parentLatestFinish;
        }
      }
      lateStart = subtractDurationFromDate(lateFinish, activityDuration);
    } else {
      // Starts from the maximum unbounded time so the first counted successor sets the bound
      // through min.
      lateStart = IlvTimeScrollUtil.getMaxUnboundedTime();
      lateFinish = lateStart;
      boolean constraintVisited = false;

      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity toActivity = constraint.getToActivityObject();

        if (toActivity == null) {
          System.out.println("Target Activity is NULL");
          System.out.println("Source Activity ID: " + 
            constraint.getProperty("FROMACTIVITYID"));
          System.out.println("Target Activity ID: " + 
            constraint.getProperty("TOACTIVITYID"));
        }
        else
        {
          String grpName = (String)toActivity.getProperty("_DATAGROUPNAME");
          // PM-group successors, and in a partial run successors outside the selection, are
          // ignored.
          if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
            .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
            .containsKey(toActivity.getID())))) {
            continue;
          }
          constraintVisited = true;
          IlvConstraintType constraintType = constraint.getType();

          // Ensures the successor has cached late dates before they are read.
          computeLateStartAndFinish(toActivity);

          Date toActivityLateStart = this.lateStartActivityMap.get(toActivity);
          Date toActivityLateFinish = this.lateFinishActivityMap.get(toActivity);

          // START_START and START_END bound the late start by the successor's late start or
          // finish. END_START and END_END bound the late finish. The other end is derived in
          // working hours.
          if (constraintType == IlvConstraintType.START_START) {
            lateStart = IlvCalendarUtil.min(lateStart, toActivityLateStart);
            lateFinish = this.skdActivityDuration.addWorkingHours(lateStart, durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.START_END) {
            lateStart = IlvCalendarUtil.min(lateStart, toActivityLateFinish);

            lateFinish = this.skdActivityDuration.addWorkingHours(lateStart, durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.END_START) {
            lateFinish = IlvCalendarUtil.min(lateFinish, toActivityLateStart);
            lateStart = this.skdActivityDuration.subtractWorkingHours(
              lateFinish, -durationInDouble, isActivityInterruptible);
          }
          else if (constraintType == IlvConstraintType.END_END) {
            lateFinish = IlvCalendarUtil.min(lateFinish, toActivityLateFinish);
            lateStart = this.skdActivityDuration.subtractWorkingHours(
              lateFinish, -durationInDouble, isActivityInterruptible);
          }

        }

      }

      // A non-working late start at a shift end becomes the first working date from the late
      // finish. Otherwise it is the previous working date less the duration, but never before the
      // early start.
      if (!this.skdActivityDuration.isWorkingDate(lateStart)) {
        Date shiftEnd = this.skdActivityDuration.getShiftEnd(lateStart);
        if (shiftEnd.compareTo(lateStart) == 0) {
          lateStart = this.skdActivityDuration
            .getFirstAvailableWorkingDate(lateFinish);
        } else {
          Date workingDay = this.skdActivityDuration
            .getPreviousAvailableWorkingDate(lateStart);
          workingDay = this.skdActivityDuration.subtractWorkingHours(
            workingDay, -durationInDouble, isActivityInterruptible);
          if (workingDay.before(activity.getEarlyStart()))
            lateStart = activity.getEarlyStart();
          else {
            lateStart = workingDay;
          }
        }

        lateFinish = this.skdActivityDuration.addWorkingHours(lateStart, durationInDouble, isActivityInterruptible);
      }

      // When every successor was skipped, the activity gets the same finish as an activity without
      // successors, and its start is derived in working hours.
      if (!constraintVisited)
      {
        if (parentLatestFinish == null) {
          lateFinish = this.finishDate;
        } else {
          lateFinish = this.finishDate;
          if (lateFinish.after(parentLatestFinish)) {
            lateFinish = parentLatestFinish;
          }
        }
        lateStart = this.skdActivityDuration.subtractWorkingHours(
          lateFinish, -durationInDouble, isActivityInterruptible);
      }

    }

    // Start-side lead and lag against successors. A positive lag pulls the late start earlier.
    constraintIterator = constraintIteratorFromActivity(activity);

    if (constraintIterator.hasNext()) {
      Date lateStartLead = lateStart;
      Date lateStartLag = lateStart;
      boolean hasLeadTime = false;

      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity toActivity = constraint.getToActivityObject();
        // Like the loop above, a constraint with no target activity is skipped.
        if (toActivity == null) {
          continue;
        }
        String grpName = (String)toActivity.getProperty("_DATAGROUPNAME");
        if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
          .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
          .containsKey(toActivity.getID())))) {
          continue;
        }

        IlvConstraintType constraintType = constraint.getType();

        Date toActivityLateStart = this.lateStartActivityMap.get(toActivity);
        Date toActivityLateFinish = this.lateFinishActivityMap.get(toActivity);

        boolean isInterruptible = toActivity.getBoolean("_INTERRUPTIBLE");

        Date lateStartX = lateStart;

        Double leadLagHours = null;
        if ((constraint instanceof IMXPropertyGetterSetter)) {
          IMXPropertyGetterSetter propertyHolder = (IMXPropertyGetterSetter)constraint;
          leadLagHours = (Double)propertyHolder.getProperty("LEADLAGHOURS");
          if (leadLagHours == null) {
            leadLagHours = Double.valueOf(0.0D);
          }

          if (leadLagHours.doubleValue() > 0.0D) {
            // A lag moves the candidate earlier than the successor's late start.
            if (constraintType == IlvConstraintType.START_START) {
              lateStartX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateStart, -leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.END_START) {
              // For END_START the lag is taken from the successor's late start and the duration is
              // then taken off as well, giving a start rather than a finish.
              lateStartX = this.skdActivityDuration.subtractWorkingHours(
                this.skdActivityDuration.subtractWorkingHours(
                toActivityLateStart, -leadLagHours.doubleValue(), 
                isInterruptible), -durationInDouble, isActivityInterruptible);
            }

            lateStartLag = IlvCalendarUtil.min(lateStartLag, lateStartX);
          } else if (leadLagHours.doubleValue() < 0.0D) {
            if (constraintType == IlvConstraintType.START_START) {
              lateStartX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateStart, -leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.END_START) {
              lateStartX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateFinish, -leadLagHours.doubleValue(), 
                isInterruptible);
            }

            lateStartLead = IlvCalendarUtil.min(lateStartLead, lateStartX);

            hasLeadTime = true;
          }
        }
      }
      // Both branches take the earlier date, so lead and lag can only pull the late start earlier
      // than the base date.
      if (hasLeadTime) {
        lateStart = IlvCalendarUtil.min(lateStartLead, lateStartLag);
      }
      else {
        lateStart = IlvCalendarUtil.min(lateStartLead, lateStartLag);
      }

      // The finish follows from the adjusted start in working hours.
      lateFinish = this.skdActivityDuration.addWorkingHours(lateStart, durationInDouble, isActivityInterruptible);
    }

    // Finish-side lead and lag for END_END and START_END successors, again keeping the earlier
    // date.
    constraintIterator = constraintIteratorFromActivity(activity);

    if (constraintIterator.hasNext()) {
      Date lateFinishLead = lateFinish;
      Date lateFinishLag = lateFinish;
      boolean hasLeadTime = false;

      while (constraintIterator.hasNext()) {
        IMXConstraint constraint = (IMXConstraint)constraintIterator.next();
        IMXActivity toActivity = constraint.getToActivityObject();
        if (toActivity == null) {
          continue;
        }
        String grpName = (String)toActivity.getProperty("_DATAGROUPNAME");
        if (((grpName != null) && (grpName.equalsIgnoreCase("PM"))) || ((!this.selectedActivitiesWithChildrenMap
          .isEmpty()) && (!this.selectedActivitiesWithChildrenMap
          .containsKey(toActivity.getID())))) {
          continue;
        }

        IlvConstraintType constraintType = constraint.getType();

        Date toActivityLateStart = this.lateStartActivityMap.get(toActivity);
        Date toActivityLateFinish = this.lateFinishActivityMap.get(toActivity);

        boolean isInterruptible = toActivity.getBoolean("_INTERRUPTIBLE");

        Date lateFinishX = lateFinish;

        Double leadLagHours = null;
        if ((constraint instanceof IMXPropertyGetterSetter)) {
          IMXPropertyGetterSetter propertyHolder = (IMXPropertyGetterSetter)constraint;
          leadLagHours = (Double)propertyHolder.getProperty("LEADLAGHOURS");
          if (leadLagHours == null) {
            leadLagHours = Double.valueOf(0.0D);
          }

          if (leadLagHours.doubleValue() > 0.0D) {
            // A lag moves the candidate earlier than the successor's late finish.
            if (constraintType == IlvConstraintType.END_END) {
              lateFinishX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateFinish, -leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.START_END) {
              // For START_END the lag is applied to the successor's late finish and the duration
              // is then added back.
              lateFinishX = this.skdActivityDuration.addWorkingHours(
                this.skdActivityDuration.subtractWorkingHours(
                toActivityLateFinish, -leadLagHours.doubleValue(), 
                isInterruptible), durationInDouble, isActivityInterruptible);
            }

            lateFinishLag = IlvCalendarUtil.min(lateFinishLag, lateFinishX);
          } else if (leadLagHours.doubleValue() < 0.0D) {
            if (constraintType == IlvConstraintType.END_END) {
              lateFinishX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateFinish, -leadLagHours.doubleValue(), 
                isInterruptible);
            } else if (constraintType == IlvConstraintType.START_END) {
              lateFinishX = this.skdActivityDuration.subtractWorkingHours(
                toActivityLateStart, -leadLagHours.doubleValue(), 
                isInterruptible);
            }

            lateFinishLead = IlvCalendarUtil.min(lateFinishLead, lateFinishX);

            hasLeadTime = true;
          }
        }
      }
      if (hasLeadTime)
        lateFinish = IlvCalendarUtil.min(lateFinishLead, lateFinishLag);
      else {
        lateFinish = IlvCalendarUtil.min(lateFinishLead, lateFinishLag);
      }

      // The start is rebuilt backwards from the final late finish.
      lateStart = this.skdActivityDuration.subtractWorkingHours(lateFinish, -durationInDouble, isActivityInterruptible);
    }

    Date[] lateDates = new Date[2];
    lateDates[0] = lateStart;
    lateDates[1] = lateFinish;

    return lateDates;
  }

  /**
   * Writes the early dates as the activity's interval and tracks the finish activity. In a full
   * run it also computes float and sets the critical flag; in a partial run it stops after handing
   * modified activities to handleModifiedActivity.
   */
  protected void computeFloat(IMXActivity activity)
    throws Exception
  {
    Date activityEarlyStart = this.earlyStartActivityMap.get(activity);
    Date activityEarlyFinish = this.earlyFinishActivityMap.get(activity);
    int noOfChildren = getChildActivityCount(activity);

    // An unchanged interval is re-set to its truncated form. A changed one takes the early dates
    // and is marked _UNCOMMITTED.
    if ((activityEarlyStart.getTime() == truncateDate(activity.getStartTime()).getTime()) && 
      (activityEarlyFinish.getTime() == 
      truncateDate(activity.getEndTime()).getTime())) {
      activity.setTimeInterval(
        truncateDate(activity.getStartTime()), 
        truncateDate(activity.getEndTime()));
    } else {
      activity.setTimeInterval(
        truncateDate(new Date(activityEarlyStart.getTime())), 
        truncateDate(new Date(activityEarlyFinish.getTime())));

      activity.setProperty("_UNCOMMITTED", Boolean.valueOf(true));
    }

    // The "ROOT" and "WORKORDER" activities never become the finish activity or get float. Among
    // the others, the latest end wins, with ties going to the later call.
    if ((!activity.getID().equals("ROOT")) && (!activity.getID().equals("WORKORDER")))
    {
      if ((this.finishActivity == null) || 
        (truncateDate(activity.getEndTime()).after(
        truncateDate(this.finishActivity.getEndTime()))) || 
        (truncateDate(activity.getEndTime()).compareTo(
        truncateDate(
        this.finishActivity
        .getEndTime())) == 0))
      {
        this.finishActivity = activity;
      }
    }
    // In a partial run, float and critical values stay cleared.
    if (!this.calculateFloatAndCriticalPath) {
      if (activity.isModified()) {
        handleModifiedActivity(activity);
      }
      return;
    }

    Date activityLateStart = this.lateStartActivityMap.get(activity);
    Date activityLateFinish = this.lateFinishActivityMap.get(activity);

    boolean isAcrivityInterruptible = false;

    Object v = activity.getProperty("_INTERRUPTIBLE");
    if (v != null) {
      isAcrivityInterruptible = ((Boolean)v).booleanValue();
    }

    // Nearest successor by early start
    Iterator iterator = constraintIteratorFromActivity(activity);
    // The successor with the earliest early start is the next activity for free float.
    IMXActivity nextActivity = null;
    while (iterator.hasNext()) {
      IMXConstraint constraint = (IMXConstraint)iterator.next();

      if (((nextActivity == null) && (constraint
        .getToActivityObject() != null)) || ((nextActivity != null) && 
        (constraint.getToActivityObject() != null) && 
        (constraint.getToActivityObject().getEarlyStart()
        .before(nextActivity.getEarlyStart()))))
      {
        nextActivity = constraint.getToActivityObject();
      }
    }
    IlvDuration floatDuration = null;
    if (!isAcrivityInterruptible) {
      // Free float is the calendar hours from this early finish to the next activity's early
      // start. When positive, it is reduced by the smaller of the non-working hours in the start
      // and finish gaps.
      if ((!this.floatCalculationIncludeNonWorkingTime) && (nextActivity != null)) {
        double nonWorkingStart = this.skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(activityEarlyStart, activityLateStart);

        double nonWorkingFinish = this.skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(activityEarlyFinish, activityLateFinish);

        double selectNonWorkingHours = Math.min(nonWorkingStart, 
          nonWorkingFinish);

        double freeFloat = this.skdActivityDuration.durationBetweenTwoDates(activity.getEarlyFinish(), nextActivity.getEarlyStart());

        if (freeFloat > 0.0D) {
          freeFloat -= selectNonWorkingHours;
        }
        // The cast truncates to whole hours before conversion. For example, 5.5 hours minus 2
        // non-working hours is 3.5, which gives 3 hours, or 10,800,000 ms.
        floatDuration = new IlvDuration((long)freeFloat * ONE_HOUR_IN_MILLISECONDS);
      } else {
        // Total float is the smaller of late start minus early start and late finish minus early
        // finish.
        IlvDuration startDiffDuration = IlvTimeUtil.subtract(activityLateStart, activityEarlyStart);

        IlvDuration finishDiffDuration = IlvTimeUtil.subtract(activityLateFinish, activityEarlyFinish);

        floatDuration = IlvTimeUtil.min(startDiffDuration, finishDiffDuration);

        // For parents, a float at least as large as the project non-working time plus the calendar
        // breaks is moved toward zero by that amount. For example, 30 hours against 16 gives 14,
        // and -30 gives -14.
        double totalHours = this.projectNonWorkingTime + this.skdActivityDuration.getNonInterruptableActivitiesCalendarBreaksDuration();

        long projectNonWorkingTimeInMillis = (long)(totalHours * ONE_HOUR_IN_MILLISECONDS);
        if ((Math.abs(floatDuration.getMillis()) >= projectNonWorkingTimeInMillis) && 
          (noOfChildren > 0)) {
          if (floatDuration.getMillis() < 0L) {
            floatDuration = floatDuration.add(new IlvDuration(
              projectNonWorkingTimeInMillis));
          } else if (floatDuration.getMillis() > 0L)
            floatDuration = floatDuration.subtract(new IlvDuration(
              projectNonWorkingTimeInMillis));
        }
      }
    }
    else {
      // Interruptible activities measure both gaps in working hours, take the smaller magnitude
      // and truncate it to whole hours.
      double startDiffDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(activityLateStart, activityEarlyStart);

      double finishDiffDuration = this.skdActivityDuration.getWorkingHoursBetweenStartAndEndDates(activityLateFinish, activityEarlyFinish);

      floatDuration = new IlvDuration((long)Math.min(Math.abs(startDiffDuration), Math.abs(finishDiffDuration)) * ONE_HOUR_IN_MILLISECONDS);
    }

    if ((!activity.getID().equals("ROOT")) && (!activity.getID().equals("WORKORDER"))) {
      // An activity is critical when its float is at or below the threshold, which is zero by
      // default.
      boolean critical = floatDuration.compareTo(this.criticalThreshold) <= 0;

      activity.setFloat(GanttUtil.IlvDurationToDouble(floatDuration, this.userInfo));
      activity.setCritical(critical);
      if (activity.isModified()) {
        handleModifiedActivity(activity);
      }

      System.out.println("Activity ID: " + activity.getID());
      System.out.println("Float: " + floatDuration);
      System.out.println("Critical: " + critical);
    }
  }

  /**
   * Adds the duration as plain elapsed time, with no working calendar.
   */
  protected Date addDurationToDate(Date date, IlvDuration duration)
  {
    return duration.add(date);
  }

  /**
   * Subtracts plain elapsed time, the counterpart of addDurationToDate.
   */
  protected Date subtractDurationFromDate(Date date, IlvDuration duration)
  {
    return IlvTimeUtil.subtract(date, duration);
  }

  /**
   * Turns hours into a non-negative IlvDuration. Null counts as zero, and -1.5 becomes 5,400,000
   * ms.
   */
  protected IlvDuration getLeadLagDuration(Double leadLagHours)
  {
    if (leadLagHours == null) {
      leadLagHours = Double.valueOf(0.0D);
    }

    IlvDuration leadLagTimeDuration = new IlvDuration(Math.abs(
      (long)(leadLagHours.doubleValue() * ONE_HOUR_IN_MILLISECONDS)));
    return leadLagTimeDuration;
  }

  /**
   * Registers every non-PM activity reached by the preorder walk of each selection, keyed by ID.
   * This map then acts as the filter in the constraint methods.
   */
  private void findChildrenOfSelectedActivities(IMXActivity[] selectedActivities)
  {
    for (int i = 0; i < selectedActivities.length; i++) {
      IMXActivity activity = selectedActivities[i];
      Iterator activityIterator = activityPreorderIterator(activity);
      while (activityIterator.hasNext()) {
        IMXActivity act = (IMXActivity)activityIterator.next();
        String grpName = (String)act.getProperty("_DATAGROUPNAME");
        if ((grpName != null) && (grpName.equalsIgnoreCase("PM"))) {
          continue;
        }
        this.selectedActivitiesWithChildrenMap.put(act.getID(), act);
      }
    }
  }

  /**
   * Normalizes dates through DateTimeUtility.trimToHourMinute, so compared dates share the same
   * precision.
   */
  protected Date truncateDate(Date date)
  {
    return DateTimeUtility.trimToHourMinute(date);
  }

  /**
   * The duration is the interval length converted by GanttUtil, minus non-working hours only for
   * interruptible activities. For example, a 24-hour interval with 16 non-working hours gives 8 if
   * interruptible and 24 if not.
   */
  protected double getActivityDuration(IMXActivity activity)
    throws Exception
  {
    double durationInDouble = 0.0D;
    IlvDuration activityDuration = getTimeInterval(activity, false).getDuration();

    durationInDouble = GanttUtil.IlvDurationToDouble(activityDuration, 
      this.userInfo);

    double nwTime = 0.0D;

    if (activity.getBoolean("_INTERRUPTIBLE")) {
      nwTime = this.skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(truncateDate(activity.getStartTime()), truncateDate(activity.getEndTime()));
    }

    durationInDouble -= nwTime;
    return durationInDouble;
  }

  /**
   * Uses the early dates when asked, as the backward pass does, and otherwise the scheduled start
   * and end.
   */
  protected IlvTimeInterval getTimeInterval(IMXActivity activity, boolean useEarlyDates)
  {
    IlvTimeInterval timeInterval;
    if (useEarlyDates)
      timeInterval = new IlvTimeInterval(activity.getEarlyStart(), activity
        .getEarlyFinish());
    else {
      timeInterval = new IlvTimeInterval(activity.getStartTime(), activity
        .getEndTime());
    }
    return timeInterval;
  }

  /**
   * Root of the model; getProjectStart scans the model only when this is non-null.
   */
  protected abstract IMXActivity getRootActivity();

  /**
   * Child count; zero makes an activity a leaf in both passes and in the float adjustment.
   */
  protected abstract int getChildActivityCount(IMXActivity activity);

  /**
   * Called after the float pass for activities that are not IlvSimpleActivity; true queues the
   * activity for propagation to its successors.
   */
  protected abstract boolean recalculateParentActivity(IMXActivity activity);

  /**
   * Ancestors whose intervals the partial run widens.
   */
  protected abstract Iterator<IMXActivity> activityAncestorsIterator(IMXActivity activity);

  /**
   * Preorder walk of the whole model, driving the full run's passes.
   */
  protected abstract Iterator<IMXActivity> activityPreorderIterator();

  /**
   * Preorder walk of one activity's subtree, driving the partial run.
   */
  protected abstract Iterator<IMXActivity> activityPreorderIterator(IMXActivity activity);

  /**
   * Direct children, used to fold parent spans and propagate floors.
   */
  protected abstract Iterator<IMXActivity> childActivityIterator(IMXActivity activity);

  /**
   * Outgoing constraints, the successors for the backward pass and for propagation.
   */
  protected abstract Iterator<IMXConstraint> constraintIteratorFromActivity(IMXActivity activity);

  /**
   * Incoming constraints, the predecessors for the forward pass.
   */
  protected abstract Iterator<IMXConstraint> constraintIteratorToActivity(IMXActivity activity);

  /**
   * Receives each modified activity after computeFloat updates it.
   */
  protected abstract void handleModifiedActivity(IMXActivity activity);

  /**
   * Resolves stored parent and activity IDs; may return null, which applyPredecessorConstraints
   * checks.
   */
  protected abstract IMXActivity getActivityByID(String activityId);
}
