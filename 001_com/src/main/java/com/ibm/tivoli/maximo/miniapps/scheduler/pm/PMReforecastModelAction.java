/*
 * Applies a PM reforecast action to a Gantt model. isEnabled accepts only top-level PM activities
 * with reforecast turned on and at least one segment flagged for regeneration, and records each
 * accepted activity by object id. processActionResponse then applies a PMReforecastResult only to
 * those recorded activities. For each one it rewrites segment dates and flags, drops segments no
 * longer returned, trims reservation load lists, and refreshes the summary and reservations. Model
 * changes made during processing are collected by an activity listener into a BatchChangesManager
 * and pushed in finally, including after a failure. isEnabled must therefore run for a PM before a
 * response for it can take effect.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.pm;

import com.ibm.tivoli.maximo.miniapps.scheduler.BaseTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.BatchChangesManager;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityChangeListener;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastSegmentInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;
import com.ibm.tivoli.maximo.skd.util.Log;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PMReforecastModelAction {
  MXGanttModel model = null;
  /**
   * Maps object id to PM activity for every activity isEnabled approved. Nothing in this class
   * removes entries.
   */
  HashMap<Long, IlvGeneralActivity> enabledPMMap = new HashMap<>();

  public boolean isEnabled(Object actionObject) {

    boolean isEnabled = false;

    if (actionObject instanceof IlvGeneralActivity) {

      // Only activities without _PARENTID are considered; any activity with a parent returns
      // false.
      String parentId = (String) ((IlvGeneralActivity) actionObject).getProperty("_PARENTID");

      if (parentId == null) {
        MXActivity pm = (MXActivity) actionObject;

        // Both casts unbox to primitive boolean, so a missing ALLSEGMENTSMOVABLE or REFORECAST
        // property throws NullPointerException.
        boolean allsegsmovable = (boolean) pm.getProperty("ALLSEGMENTSMOVABLE");

        boolean reforcast = (boolean) pm.getProperty("REFORECAST");
        if (reforcast == false) {
          return isEnabled;
        }

        if (allsegsmovable == false) {
          Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
          String startSegmentSeqStr = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
          int startSegmentSeq = new Integer(startSegmentSeqStr);
          int total = startSegmentSeq + segmentCount;

          // Scans from the start sequence for segmentCount segments, e.g. start "3" and count 2
          // checks segments 3 and 4. Either the segment info flag or the REGENERATE property
          // enables the action, and the loop does not stop early.
          for (int i = startSegmentSeq; i < total; i++) {
            Boolean regenerateB = (Boolean) pm.getProperty("PMFORECAST-SEGMENT" + i + "-REGENERATE");
            boolean regenerate = false;
            if (regenerateB != null) {
              regenerate = regenerateB.booleanValue();
            }
            SKDSegmentInfo pmactsegment = pm.getSKDSegmentInfo(i);
            // A single segment marked for regeneration is enough.

            if (pmactsegment.isRegenerate() || regenerate) {
              isEnabled = true;
            } 
          }

        } else {
          // When all segments are movable, the action stays disabled regardless of regeneration
          // flags.
          isEnabled = false;
        }

        if (isEnabled) {
          Long objectid = (Long)((IlvGeneralActivity) actionObject).getProperty("_OBJECTID");
          enabledPMMap.put(objectid, (IlvGeneralActivity) actionObject);
        }

      }
    }

    return isEnabled;
  }

  public void processActionResponse(Object responseObject, MXGanttModel model, BaseTreeGridMiniAppBean bean,
      DataBean appBean) throws MXException, IOException {

    BatchChangesManager changesManager = new BatchChangesManager(bean.getSKDAppServiceBean(), bean.getCurrentProjectId(), appBean);
    SKDActivityChangeListener listener = new SKDActivityChangeListener(changesManager);

    long startTime = System.currentTimeMillis();

    PMReforecastResult result;
    // A response of another type returns before the listener is attached, so no model changes are
    // recorded or pushed.
    if (!(responseObject instanceof PMReforecastResult))
      return;
    try {
      // Registers the listener so the model changes get collected
      model.addActivityListener(listener);

      SKDPMUtility pmUtil = new SKDPMUtility(model);

      int deletedCount = 0;
      result = (PMReforecastResult) responseObject;

      // Outer key is the PM object id; the inner map goes from segment sequence number to the
      // returned segment.
      HashMap<Long, HashMap<Integer, PMReforecastSegmentInfo>> pmMap = result.getPMMap();

      Set<Long> pmobjectids = pmMap.keySet();
      pmobjectids.iterator();

      Iterator<Long> pms = pmobjectids.iterator();
      while (pms.hasNext()) {
        deletedCount = 0;
        Long pmobjectid = pms.next();
        HashMap<Integer, PMReforecastSegmentInfo> pmsegments = pmMap.get(pmobjectid);
        int returnCount = 0;
        if (pmsegments != null) {
          returnCount = pmsegments.size();
        }

        // PMs in the result that isEnabled never approved are skipped.
        IlvGeneralActivity pmactivity = enabledPMMap.get(pmobjectid);
        MXActivity pm = (MXActivity) pmactivity;
        if (pm == null) {
          continue;
        }

        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSegmentSeqStr = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSegmentSeq = new Integer(startSegmentSeqStr);
        int total = startSegmentSeq + segmentCount;
        Map<Integer, MXActivity> actualSegMap = pm.getSegmentInfoMap();

        for (int i = startSegmentSeq; i < total; i++) {
          SKDSegmentInfo pmactsegment = pm.getSKDSegmentInfo(i);
          PMReforecastSegmentInfo pmsegment = pmsegments != null ? pmsegments.get(i) : null;
          // A segment missing from the result is removed only when fewer segments came back than
          // the PM holds. When returnCount is at least segmentCount, missing segments are left
          // untouched.
          if (pmsegment == null && returnCount < segmentCount) {
            deletedCount++;
            // This segment is no longer returned by the reforecast.
            actualSegMap.remove(i);
          } else if(pmsegment !=null){
            Date finalStartDate = pmsegment.getStartDate();
            pmactsegment.setStartDate(finalStartDate);
            double jpDuration = pmactsegment.getDurationAsDouble();
            // Duration is held in hours and converted to milliseconds, e.g. 1.5 h gives 5,400,000
            // ms.
            long duration = (long) (jpDuration * 60.00 * 60.00 * 1000.00);

            long endDuration = finalStartDate.getTime() + duration;
            Date endDate = new Date(endDuration);
            long endServerDuration = pmsegment.getStartDate().getTime() + duration;
            Date endServerDate = new Date(endServerDuration);

            pmactsegment.setEndDate(endDate);

            pmactsegment.setRegenerate(pmsegment.isRegenerate());
            // Records this segment as ORIGINATINGSEGMENT, then clears the flag so it is not
            // reprocessed.
            if (pmactsegment.isRegenerate()) {
              pm.setProperty("ORIGINATINGSEGMENT", pmactsegment.getForecastSeqNo());
              pmactsegment.setRegenerate(false);
            }

            pmactsegment.setNewDateNotNull(pmsegment.isNewDateNotNull());
            if (pmsegment.isNewDateNotNull()) {
              pm.setProperty("PMFORECAST-SEGMENT" + i + "-NEWDATENOTNULL", true);
            } else {
              pm.setProperty("PMFORECAST-SEGMENT" + i + "-NEWDATENOTNULL", false);
            }
            pm.setProperty("PMFORECAST-SEGMENT" + i + "-S", pmsegment.getStartDate());
            pm.setProperty("PMFORECAST-SEGMENT" + i + "-E", endServerDate);
            Date finalEndDate = endDate;

            // If the startDate and end Date are he same then this is a zero length segment.
            // We need to add an hour to the end date to ensure we can see and work with the segment.
            if (finalStartDate.getTime() == endDate.getTime()) {
              Calendar cal = Calendar.getInstance();
              cal.setTime(finalEndDate);
              cal.add(Calendar.HOUR, 1);
              finalEndDate = cal.getTime();
            }

            // Only the -Y display end gets the extra hour for zero-length segments. The segment's
            // own end date and the -E property keep the unextended end.
            pm.setProperty("PMFORECAST-SEGMENT" + i + "-X", finalStartDate);
            pm.setProperty("PMFORECAST-SEGMENT" + i + "-Y", finalEndDate);
            pm.setProperty("PMFORECAST-SEGMENT" + i + "-RS", pmsegment.getStartDate());

            pm.setProperty("PMFORECAST-SEGMENT" + i + "-MODIFIED", false);

            pm.setProperty("PMFORECAST-SEGMENT" + i + "-REGENERATE", false);
            pm.setProperty("ALLSEGMENTSMOVABLE", true);
            pm.setProperty("MODIFIED", Boolean.TRUE);
          }
        }
        pm.setProperty("REGENERATEBYSKDAPP", true);

        // If the return count is less than the segment count we need to delete the extra segments from the PM.
        if (returnCount < segmentCount) {
          // Shrinks the stored segment count to what was returned, e.g. 5 segments with 3 returned
          // becomes 3, and records how many were deleted.
          pm.setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer(returnCount));
          pm.setProperty("DELETED_SEGEMENT_COUNT", new Integer(deletedCount), true);
          Iterator<IlvReservation> reservs = model.reservationIterator(pm);

          while (reservs.hasNext()) {
            MXReservation reservation = (MXReservation) reservs.next();
            @SuppressWarnings("unchecked")
            ArrayList<SKDPMResourceInfo> resList = (ArrayList<SKDPMResourceInfo>) reservation
                .getProperty("pmloadDataValue");
            // Removes deletedCount entries from the end of each reservation's load list, e.g. size
            // 5 with 2 deleted removes index 4 then index 3. The deleted segments are assumed to
            // be the trailing ones.
            int rendererCountBeforeDel = resList.size();
            for (int i = 1; i <= deletedCount; i++) {
              int deleteIndex = rendererCountBeforeDel - i;
              resList.remove(deleteIndex);
            }
            reservation.setProperty("pmloadDataValue", resList);
          }
          pmUtil.markAllPMChildrenForSegmentDeletion(pm, deletedCount, returnCount);
        }

        // The summary and segment reservations are recomputed for every processed PM, whether or
        // not any segments were deleted.
        pmUtil.updatePMSummaryActivity(pm);

        pmUtil.updateAllPMSegmentReservations(pm);

        pm.setProperty("_ACTIONINPROGRESS", Boolean.valueOf(false));
      }
    } catch (Exception ex) {
      Log.error("Reforecast Failed", ex);
    } finally {
      // Detaching here, before the push, ensures the listener is removed on every path, including
      // early failure.
      model.removeActivityListener(listener);
      try {
        if (changesManager.hasChanges()) {
          Log.info("Pushing {} Changes", changesManager.getModelChanges().getActivitiesChangedSize());
          changesManager.pushChanges();
        }
      } catch (RemoteException | MXException e) {
        Log.error("Push Changes Failed!", e);
      }
      Log.debug("Reforecast response process Time: {} ms", (System.currentTimeMillis() - startTime));
    }
  }

  public void setModel(MXGanttModel model) {
    this.model = model;
  }

}
