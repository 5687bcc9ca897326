package com.ibm.tivoli.maximo.miniapps.scheduler.pm;

import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is a PM activity related utility class.
 *  
 * 
 */
public class SKDPMUtility 
{
    /**
     * Constructor.
     * @param model The MXGanttModel.
     */
    public SKDPMUtility(MXGanttModel model) {

        mxGanttModel = model;
    }
    
    /**
     * Whether the PM Activity is eligible for reforecast
     * @param pm - the PM to check
     */
    public boolean isPMPendingReforecast(MXActivity pm){
    	// ALLSEGMENTSMOVABLE must be present on the PM, or the unboxing throws.
    	boolean allmoveable = ((Boolean)pm.getProperty("ALLSEGMENTSMOVABLE")).booleanValue();
    	return !allmoveable;    	
    }
    
    /**
     * Get the start date of the first PMFORECAST froecast segment of the given PM that starts before the reference date
     * @param pm  - the given PM
     * @param refDate - the reference date for segment date from
     */
    public Date getEarlyPMStartDate(MXActivity pm, Date refDate) {
        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        // The start sequence is stored as a String and is parsed before the null check on the
        // count, so a missing start sequence throws even when the count is null.
        int startSeqNoValue = new Integer(startSeqNo).intValue();
    	if (segmentCount != null)
    	{
    	    int total = startSeqNoValue + segmentCount.intValue();

    		for (int i=startSeqNoValue; i<total; ++i) {    		  
    	        Date segmentStartDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-X");
    	        // Returns the first segment in sequence order that starts before refDate, not the
    	        // earliest one; if none does, refDate itself is returned.
    	        if(segmentStartDate.before(refDate))
    	        	return segmentStartDate;
    		}
    	}
    	
    	return refDate;
    }
    
    /**
     * Get the end date in the last PMFORECAST froecast segments of the given PM 
     * @param pm  - the given PM
     * @param refDate - the reference date for segment date from
     */
    public Date getEarlyPMEndDate(MXActivity pm, Date refDate) {
        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
        Date maxSegEndDate = refDate;
    	if (segmentCount != null)
    	{
    	    int total = startSeqNoValue + segmentCount.intValue();

    		for (int i=startSeqNoValue; i<total; ++i) {    		    	        
    	        Date segmentEndDate = null;
    	        //calculate the segment end date by date
    	        if (i == (total -1))
    	        {
    	          	Date lastSegmentStartDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-S");
    	          	Date lastSegmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-E");
    	          	// A zero-length last segment returns its -X start date at once and ends the
    	          	// scan, so a later -Y never applies; this sits before the -Y read because the
    	          	// end date is taken from -X, not -Y, in that case.
    	          	if (lastSegmentStartDate.getTime() == lastSegmentEndDate.getTime())  //only when the last segment zero length
    	          	{
        		        segmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-X");
        		        return segmentEndDate;
    	          	}    	          

    	        }
    	        segmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-Y");
    	        // Each -Y after refDate overwrites the result, so the last such segment in
    	        // sequence order wins, not necessarily the latest date. refDate is returned when
    	        // none is later.
    	        if(segmentEndDate.after(refDate))
    	        	maxSegEndDate = segmentEndDate;
    		}
    	}
    	
    	return maxSegEndDate;
    }
    
    
    /**
      * Update a PM summary activity start and end dates with the new latest dates of all of
      * its PM children leafs.
      * @param pm MXActivity
      */
     public void updatePMSummaryActivity(MXActivity pm) {
         // update the summary activity with the new dates. When the parent activity is softly
         // moved we need to extend its coverage if the moved child goes beyond its bounds.

         IlvGeneralActivity parentOfActivityMoved = (IlvGeneralActivity) mxGanttModel.getParent(pm);
         MXActivity leafActivity;
         // Only a parent flagged with _DUMMY triggers an update; for any other parent this method
         // does nothing.
         if (parentOfActivityMoved.getProperty("_DUMMY") != null) {
             leafActivity = getLeafActivity(pm);
             Date leafActivityStart = getEarliestPMSegmentStartDate(pm); //calculate the start date
             Date leafActivityEnd = getLastestPMSegmentEndDate(pm);//calculate the end date
             if (leafActivity != null) {
            	   // if the activity is the whole PM and the whole PM is a leaf activity,then,
            	// there is no need to extend to other leafs because it has only one leaf
               Integer segmentCount = (Integer) leafActivity.getProperty("_PMFORECAST-SEGMENTCOUNT");
               // A lone leaf with one segment gets the interval directly; otherwise the interval
               // is pushed to every leaf below pm.
               if ((leafActivity == pm) && segmentCount.intValue()==1)
                   leafActivity.setTimeInterval(new IlvTimeInterval(leafActivityStart, leafActivityEnd));
               else
                   updateAllLeafActivities(pm, new IlvTimeInterval(leafActivityStart, leafActivityEnd)); //extend to all other leaf activities
             }
         }
         return;
     }

    /**
     * update the pm children in hierarchy of the specified pm with the new latest dates of the parent pm
     * children.
     * @param parentpm MXActivity, whos children should be updated
     */
	public List<MXActivity>  updatePMChildrenActivity(MXActivity parentpm) {
		List<MXActivity> updatedActivities = new ArrayList<MXActivity>();
		int childrencount = mxGanttModel.getChildActivityCount(parentpm);
		// Returns null rather than an empty list when there are no children, so callers must check
		// for null.
		if (childrencount == 0)
			return null; // there is no child
		for (int j = 0; j < childrencount; j++) {

			IlvGeneralActivity childOfActivityMoved = (IlvGeneralActivity) mxGanttModel
					.getChild(parentpm, j);
			MXActivity pm = (MXActivity) childOfActivityMoved;
			if (pm != null) {

				Integer segmentCount = (Integer) pm
						.getProperty("_PMFORECAST-SEGMENTCOUNT");
				String startSegmentSeqStr = (String) pm
						.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
				int startSegmentSeq = new Integer(startSegmentSeqStr).intValue();
				int total = startSegmentSeq + segmentCount.intValue();
				for (int i = startSegmentSeq; i < total; ++i) {
					// Segments are matched by absolute sequence number, so the parent must hold
					// segment info for every sequence the child covers, from its start sequence to
					// start + count - 1.
					SKDSegmentInfo pmactsegment = (SKDSegmentInfo) (Object) pm
							.getSKDSegmentInfo(i);
					SKDSegmentInfo pmsegment = (SKDSegmentInfo) (Object) parentpm
							.getSKDSegmentInfo(i);
					pmactsegment.setStartDate(pmsegment.getStartDate());
					double jpDuration = pmactsegment.getDurationAsDouble();
					// Segment duration is in hours and is turned into milliseconds; 1.5 hours
					// gives 1.5 * 60 * 60 * 1000 = 5,400,000 ms. The cast drops any fraction of a
					// millisecond.
					long duration = (long) (jpDuration * 60 * 60 * 1000);
					long endDuration = pmsegment.getStartDate().getTime()
							+ duration;
					Date endDate = new Date(endDuration);
					pmactsegment.setEndDate(endDate);

					// set the forecast date for PM Forecast
					pm.setProperty("PMFORECAST-SEGMENT" + i + "-S",
							pmsegment.getStartDate());
					pm.setProperty("PMFORECAST-SEGMENT" + i + "-E",
							endDate);

					Date sDate = pmsegment.getStartDate();
					Date eDate = endDate;
					// A zero-length segment gets a one-hour display end so it stays visible; -S/-E
					// keep the true zero-length dates, and the end lookups test -S against -E to
					// find this case. For example, start 08:00 and 0.0 hours gives -E 08:00 and -Y
					// 09:00.
					if (sDate.getTime() == eDate.getTime()) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(eDate);
						cal.add(Calendar.HOUR, 1);
						eDate = cal.getTime();
					}
					pm.setProperty("PMFORECAST-SEGMENT" + i + "-X",
							pmsegment.getStartDate());
					pm.setProperty("PMFORECAST-SEGMENT" + i + "-Y",eDate);
					
					updatePMSegmentReservations(pm, i);
				}
				updatedActivities.add(pm);
			}
		}
		return updatedActivities;

	}

	   /**
     * Mark ALL pm children for segment deletion
     * @param parentActivity The parent activity.
     * @param deletedCount the number to segments be deleted
     * @param newCount the total segment count
     */
    public void markAllPMChildrenForSegmentDeletion(MXActivity parentActivity, int deletedCount, int newCount){ 

        int noOfChildActivities = mxGanttModel.getChildActivityCount(parentActivity);
        // The parent is always marked with the deleted and new counts, whether or not it has
        // children.
        if (noOfChildActivities == 0) {
            parentActivity.setProperty("DELETED_SEGEMENT_COUNT", new Integer(deletedCount),true);
        	parentActivity.setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer(newCount));
            return;
        }
        else {
            parentActivity.setProperty("DELETED_SEGEMENT_COUNT", new Integer(deletedCount),true);
        	parentActivity.setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer(newCount));
        }
        for (int i = 0; i < noOfChildActivities; i++) {
            IlvActivity childActivity = mxGanttModel.getChildActivity(parentActivity, i);
            int grandChildNum = mxGanttModel.getChildActivityCount(childActivity);
            if (grandChildNum == 0) {
                //mark segment for pm children
                ((MXActivity) childActivity).setProperty("DELETED_SEGEMENT_COUNT", new Integer(deletedCount),true);
                ((MXActivity) childActivity).setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer(newCount));
            }
            // Recursion revisits each child, so a childless child is marked here and again by the
            // recursive call; the writes are repeated with the same values.
            markAllPMChildrenForSegmentDeletion((MXActivity) childActivity, deletedCount, newCount);
        }
    }

    /**
     * Get the earliest start date in all PMFORECAST froecast segments of the given PM 
     * @param pm  - the given PM
     */
    public Date getEarliestPMSegmentStartDate(MXActivity pm) {
        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
        Date earliestSegmentStartDate = null;
        int item =0;
        try{
	    	if (segmentCount != null)
	    	{
	    	    int total = startSeqNoValue + segmentCount.intValue();
	
	    		for (int i=startSeqNoValue; i<total; ++i) {
	    		    item = i;
	    	        
	    	        Date segmentStartDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-X");
	    	        // Comparison uses the -X display start of each segment; a missing -X throws
	    	        // and is reported below.
	    	        if(earliestSegmentStartDate == null || segmentStartDate.before(earliestSegmentStartDate))
	    	            earliestSegmentStartDate = segmentStartDate;
	    		}
	    	}
        }catch(Throwable t){
            
            System.out.println("PM: " + pm);
            System.out.println("segmentcount: " + segmentCount + "; start: " + startSeqNo + "; Item That failed: " + item);
            dumpPMSegmentInfo(pm, item, System.out);
            throw new RuntimeException(t);
        }    	
        return earliestSegmentStartDate;
    }

    /**
     * Print all properties of the given PMFORECAST segment of the given PM to the stream
     * @param pm  - the given PM
     */
    public static void dumpPMSegmentInfo(MXActivity pm, int seqNo, PrintStream ps){
        ps.println("BEGIN PMSEQUENCE: " + seqNo);
        Iterator<String> iter = pm.propertyNameIterator();
        while(iter.hasNext()){
            String s = iter.next();
            // The trailing dash in the prefix keeps segment 1 from also matching segments 10, 11
            // and so on.
            if(s.startsWith("PMFORECAST-SEGMENT" + seqNo + "-")){
                ps.println("  -- " + s + "; " + pm.getProperty(s));
            }
        }
        ps.println("END PMSEQUENCE: " + seqNo);
    }

    
    /**
     * Get the end date in the last PMFORECAST froecast segments of the given PM 
     * @param pm  - the given PM
     */
    public Date getLastestPMSegmentEndDate(MXActivity pm) {
        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
        Date lastestSegmentEndDate = null;
    	if (segmentCount != null)
    	{
    	    int total = startSeqNoValue + segmentCount.intValue();

    		for (int i=startSeqNoValue; i<total; ++i) {
    	        
    	        Date segmentEndDate = null;
    	        //calculate the segment end date by date
    	        if (i == (total -1))
    	        {
    	          	Date lastSegmentStartDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-S");
    	          	Date lastSegmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-E");
    	          	// Same rule as the early-end lookup: a last segment whose -S equals -E yields
    	          	// its -X start date as the latest end, even if an earlier segment's -Y is
    	          	// later.
    	          	if (lastSegmentStartDate.getTime() == lastSegmentEndDate.getTime())  //only when the last segment zero length
    	          	{
        		        lastestSegmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-X");
        		        return lastestSegmentEndDate;
    	          	}    	          

    	        }
    	        segmentEndDate = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-Y");
    	        if(lastestSegmentEndDate == null || segmentEndDate.after(lastestSegmentEndDate))
    	        	lastestSegmentEndDate = segmentEndDate;
    		}
    	}
    	
    	return lastestSegmentEndDate;
    }
     
    /**
     * Update all leaf level activities starting at a given activity.
     * @param parentActivity The parent activity.
     * @param timeInterval   The time interval.
     */
    public void updateAllLeafActivities(MXActivity parentActivity, IlvTimeInterval timeInterval) {

        int noOfChildActivities = mxGanttModel.getChildActivityCount(parentActivity);
        if (noOfChildActivities == 0) {
            parentActivity.setTimeInterval(timeInterval);
            return;
        }
        for (int i = 0; i < noOfChildActivities; i++) {
            IlvActivity childActivity = mxGanttModel.getChildActivity(parentActivity, i);
            int grandChildNum = mxGanttModel.getChildActivityCount(childActivity);
            // A childless child is set here and again by the recursive call below, which sets it
            // in its own no-children branch.
            if (grandChildNum == 0) {
                childActivity.setTimeInterval(timeInterval);
            }
            updateAllLeafActivities((MXActivity) childActivity, timeInterval);
        }
    }
    
    /**
     * Get the leaf activity of the hierarchy starting at a given activity.
     * @param parentActivity The parent activity.
     * @return MXActivity.
     */
    public MXActivity getLeafActivity(MXActivity parentActivity) {

        int noOfChildActivities = mxGanttModel.getChildActivityCount(parentActivity);
        if (noOfChildActivities == 0) {
            return parentActivity;
        }
        for (int i = 0; i < noOfChildActivities; i++) {
            IlvActivity childActivity = mxGanttModel.getChildActivity(parentActivity, i);
            int grandChildNum = mxGanttModel.getChildActivityCount(childActivity);
            // Returns the first direct child that has no children; if every child has its own
            // children, the parent itself is returned rather than searching deeper.
            if (grandChildNum == 0) {
                return (MXActivity) childActivity;
            }
        }
        return parentActivity;
    }

    /**
     * Get start and end date of a specified segment.
     * @param pm - MXActivity.
     * @param sequence - the segment sequence.
     * @return Date[] length 2.
     */
    public Date []  getSegmentDates(MXActivity pm, int sequence)
    {
    	Date [] dates = new Date[2];
        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
    	if (segmentCount != null)
    	{
    	    int total = startSeqNoValue + segmentCount.intValue();

    		for (int i=startSeqNoValue; i<total; ++i) {
    	        // Returns an array of two nulls when the sequence is outside the PM's range or the
    	        // count is null; callers test both entries.
    	        if (i == sequence)
    	        {
    	        	dates [0]= (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-X");
    	            dates [1] = (Date)pm.getProperty("PMFORECAST-SEGMENT" + i + "-Y");
    	        }
    		}
    	}
    	return dates;     
    }

    /**
     * update the reservation start and end dates with the new forecast segment
     * dates in the case soft move.
     * @param pm - MXActivity
     * @param sequenceIndex - segment sequenceIndex
     */
    public void updatePMSegmentReservations(MXActivity pm, int sequenceIndex) 
    {
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
        // The reservation list is indexed from zero, while segment sequences start at the PM's
        // start sequence; with start sequence 3, segment 5 maps to list index 2.
        int segmentSeq = sequenceIndex - startSeqNoValue; 
        	Iterator<IlvReservation> reservs = mxGanttModel.reservationIterator(pm);
            while (reservs.hasNext()) {
                MXReservation reservation = (MXReservation) reservs.next();

                ArrayList<SKDPMResourceInfo> resList = (ArrayList<SKDPMResourceInfo>) reservation.getProperty("pmloadDataValue");
                if (resList != null && resList.size() > 0) {
                	for (int i=0; i<resList.size(); ++i) {
                		if (segmentSeq == i)
                		{
                		   	SKDPMResourceInfo resInfo = resList.get(i);
                    		if (resInfo != null)
                    		{
                    			Date [] dates = getSegmentDates(pm, sequenceIndex);
               		           	resInfo.setStartTime(dates[0]);
               		            resInfo.setEndTime(dates[1]);	
                		           //instruct the schedule to update the reservation.
               		            ActivityTimeIntervalEvent aevent = new ActivityTimeIntervalEvent(pm,pm.getTimeInterval(),	pm.getTimeInterval(), false);
               		   	        mxGanttModel.fireActivityEvent(aevent);  
                    		}
                		}
                	}
                }
            }
	   	   
    } 

    
    /**
     * after all PM segment have been committed we have to update the 
     * reservations start and end dates with the committed segment
     * dates in the case soft move.
     * @param pm - MXActivity
     */
    public boolean updateAllPMSegmentReservations(MXActivity pm) 
    {
    	 boolean result = false;
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
        	Iterator<IlvReservation> reservs = mxGanttModel.reservationIterator(pm);
            while (reservs.hasNext()) {
                MXReservation reservation = (MXReservation) reservs.next();

                ArrayList<SKDPMResourceInfo> resList = (ArrayList<SKDPMResourceInfo>) reservation.getProperty("pmloadDataValue");
                if (resList != null && resList.size() > 0) {
                	for (int i=0; i<resList.size(); ++i) {
                	   	SKDPMResourceInfo resInfo = resList.get(i);
                		if (resInfo != null)
                		{
                			// Inverse of the offset in updatePMSegmentReservations: list index i
                			// is segment i + start sequence.
                			int segmentSequence = i + startSeqNoValue;
                			Date [] dates = getSegmentDates(pm, segmentSequence);
                			if(dates!=null && dates[0] != null && dates[1] != null){
                				if(!dates[0].equals(resInfo.getStartTime()) || !dates[1].equals(resInfo.getEndTime())){
	                				Date oldStartTime = DateTimeUtility.trimToDay(resInfo.getStartTime());
	                				Date newStartTine = DateTimeUtility.trimToDay(dates[0]);
	                				// Only a change of calendar day marks the PM uncommitted and
	                				// makes the result true; a time-of-day change inside the same
	                				// day still updates the reservation but leaves both untouched.
	                				if(newStartTine.compareTo(oldStartTime) != 0){
	                					pm.setProperty("_UNCOMMITTED", Boolean.TRUE);
	                					result = true;
	                				}
	           		                resInfo.setStartTime(dates[0]);
	           		                resInfo.setEndTime(dates[1]);	
	            		           //instruct the schedule to update the reservation.
	           		                ActivityTimeIntervalEvent aevent = new ActivityTimeIntervalEvent(pm,pm.getTimeInterval(),	pm.getTimeInterval(), false);
	           		   	            mxGanttModel.fireActivityEvent(aevent);  
               				}
                		}
                	}
                }
            }
        }
        return result;
    } 
    
    
    //Marks the given segment of the pm as edited
    public void setEdited(boolean edited, MXActivity pm, int sequenceNum) {
    	
    	
    	pm.setProperty("PMFORECAST-SEGMENT"+sequenceNum+"-NEWDATENOTNULL", Boolean.valueOf(edited));
    	// REFORECAST must be set, or this throws on a null property.
    	boolean reforcastOn = pm.getProperty("REFORECAST").equals(Boolean.TRUE);
    	if (reforcastOn && edited) {
    		pm.getProperty("PMFORECAST-SEGMENT"+sequenceNum+"-REGENERATE").equals(Boolean.TRUE);
    		//keep only this segment movable, set all other segments in pm immovable 
    		pm.setProperty("PMFORECAST-SEGMENT"+sequenceNum+"-REGENERATE", Boolean.valueOf(edited));
    		pm.setProperty("PMFORECAST-SEGMENT"+sequenceNum+"-MOVABLE", Boolean.valueOf(edited));
    		// Editing one segment while reforecasting leaves only that segment movable, which
    		// makes isPMPendingReforecast return true.
    		pm.setProperty("ALLSEGMENTSMOVABLE", Boolean.valueOf(false),true);
    		markOtherSegmentsImmovable(pm,sequenceNum);
    	}
    	pm.setProperty("PMFORECAST-SEGMENT"+sequenceNum+"-MODIFIED", Boolean.valueOf(edited));
    	pm.setProperty("MODIFIED", Boolean.valueOf(edited));
    }


    /** 
     * mark other segment immovable 
     * @param pm - MXActivity 
     * @param sequenceNum - the segement sequenceNum that should stay unchanged
     */
    public void markOtherSegmentsImmovable(MXActivity pm, int sequenceNum)
    {

        Integer segmentCount = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
        String startSeqNo = (String) pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
        int startSeqNoValue = new Integer(startSeqNo).intValue();
    	if (segmentCount != null)
    	{
    	    int total = startSeqNoValue + segmentCount.intValue();

    		for (int i=startSeqNoValue; i<total; ++i) {    		    	        
    	        // The edited segment keeps its movable flag; every other segment in range is set
    	        // immovable.
    	        if (i!=sequenceNum)
    	       pm.setProperty("PMFORECAST-SEGMENT" + i + "-MOVABLE", Boolean.valueOf(false));
    		}

    	}
    }
    
    private MXGanttModel mxGanttModel;
}
