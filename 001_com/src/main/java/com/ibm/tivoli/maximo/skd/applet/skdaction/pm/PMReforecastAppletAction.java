/*
 * Handles the PM reforecast action in the scheduling applet's Gantt view. isEnabled accepts only
 * top-level PM activities with reforecast turned on and at least one regenerating segment, and
 * caches each accepted activity by its object id. processActionResponse later looks up those
 * cached activities, so a PM must have passed isEnabled before its result arrives. It then applies
 * the server's reforecast dates to each segment, drops segments the server no longer returns,
 * trims reservation load data, refreshes the summary and reservations, and sends the accumulated
 * changes to the server in one batch.
 */
package com.ibm.tivoli.maximo.skd.applet.skdaction.pm;

import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.skdaction.AppletActionContext;
import com.ibm.tivoli.maximo.skd.applet.skdaction.AppletActionInterface;
import com.ibm.tivoli.maximo.skd.applet.util.SKDPMUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastSegmentInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PMReforecastAppletAction implements AppletActionInterface {

        /**
         * Gantt model taken from the action context when setAppletActionContext is called.
         */
        IlvGanttModel appletmodel = null;
        /**
         * PM activities that passed isEnabled, keyed by their _OBJECTID property.
         * processActionResponse finds each returned PM here, and nothing in this class ever
         * removes an entry.
         */
        HashMap<Long, IlvGeneralActivity> enabledPMMap = new HashMap<Long, IlvGeneralActivity>();

	public boolean isEnabled(Object actionObject) {
		boolean isEnabled = false;
		if (actionObject instanceof IlvGeneralActivity) {
			// Only activities without a _PARENTID are PM roots; child activities fall through and
			// return false.
			String parentId = (String)
			((IlvGeneralActivity)actionObject
					).getProperty("_PARENTID");
			if (parentId == null) {
				MXActivity pm = (MXActivity)actionObject;
		        // Both flags are unboxed directly, so a PM activity must carry ALLSEGMENTSMOVABLE
		        // and REFORECAST.
		        boolean allsegsmovable = ((Boolean)(pm.getProperty("ALLSEGMENTSMOVABLE"))).booleanValue();
		        boolean reforcast = ((Boolean)(pm.getProperty("REFORECAST"))).booleanValue();
		        if (!reforcast) {
		        	return isEnabled;
		        }
		        
		        // When all segments are already movable, the action is disabled.
		        // processActionResponse sets this flag to true, so a reforecast PM stays disabled
		        // until something resets it.
		        if (!allsegsmovable) {
		        	Integer segmentCount = (Integer)pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
		        	String startSegmentSeqStr = (String)pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
		        	int startSegmentSeq = new Integer(startSegmentSeqStr).intValue();
		        	int total = startSegmentSeq + segmentCount.intValue();
		        	// Segment numbers run from the start sequence for count entries. For example,
		        	// a start of "3" with count 2 checks segments 3 and 4. One regenerating
		        	// segment, flagged either on the segment info or by the per-segment property,
		        	// is enough to enable the action.
		        	for (int i = startSegmentSeq; i < total; i++) {
				        Boolean regenerateB = (Boolean)pm.getProperty("PMFORECAST-SEGMENT" + i + "-REGENERATE");
		            	boolean regenerate = false;
		            	if (regenerateB != null)
		            		regenerate = regenerateB.booleanValue();
		            	
		            	SKDSegmentInfo pmactsegment = (SKDSegmentInfo)(Object)pm.getSKDSegmentInfo(i);
			            if (pmactsegment.isRegenerate() || regenerate) {
			            	isEnabled = true;
			            }
		        	}
		        }
		        else {
		        	isEnabled = false;
		        }
		        
		        if (isEnabled == true) {
		        	Object object = ((IlvGeneralActivity)actionObject).getProperty("_OBJECTID");
		        	Long objectid = (Long)object;
		        	enabledPMMap.put(objectid, (IlvGeneralActivity)actionObject);
		        }
		        return isEnabled;
			}
		}
        return isEnabled;
	}

	public void processActionResponse(Object responseObject) {
		if (!(responseObject instanceof PMReforecastResult))
			return;
		
		int deletedCount=0;
		SKDViewerApplet applet = SKDUtility.getSKDUtility().getApplet();
		try {
			// Activity edits made below are held back and then sent together after every PM in the
			// result is processed.
			applet.disableSendingActivityChangesToServer();
			PMReforecastResult result = (PMReforecastResult) responseObject;
			HashMap<Long, HashMap<Integer, PMReforecastSegmentInfo>> pmMap = result.getPMMap();
			Set<Long> pmobjectids = pmMap.keySet();			
			pmobjectids.iterator();
			Iterator<Long> pms = pmobjectids.iterator();
			while (pms.hasNext()) {
				deletedCount=0;
				Long pmobjectid = pms.next();
				HashMap<Integer, PMReforecastSegmentInfo> pmsegments = pmMap.get(pmobjectid);
				// The number of segments the server returned for this PM decides below whether
				// missing segments are treated as deleted.
				int returnCount = 0;
				if (pmsegments != null) {
					returnCount = pmsegments.size();
				}
	            
				// A PM that never passed isEnabled has no cached activity here.
				IlvGeneralActivity pmactivity= enabledPMMap.get(pmobjectid);
	            MXActivity pm = (MXActivity)pmactivity;
	        	Integer segmentCount = (Integer)pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
	        	String startSegmentSeqStr = (String)pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
	        	int startSegmentSeq = new Integer(startSegmentSeqStr).intValue();
	        	int total = startSegmentSeq + segmentCount.intValue();
	            
	            // The segment info map is keyed by segment sequence number, so remove(i) drops the
	            // segment with that number.
	            HashMap<Integer, MXActivity> actualSegMap = (HashMap<Integer, MXActivity>)pm.getSegmentInfoMap();
	            for (int i = startSegmentSeq; i < total; i++) {
	            	
			        SKDSegmentInfo pmactsegment = (SKDSegmentInfo)(Object)pm.getSKDSegmentInfo(i);
	            	PMReforecastSegmentInfo pmsegment = (pmsegments != null) ? pmsegments.get(i) : null;
	            	// A segment is dropped only when it is missing from the response and the
	            	// server returned fewer segments than the PM holds. A segment that is missing
	            	// while the counts are equal is left as it is.
	            	if (pmsegment == null && returnCount < segmentCount.intValue()) {
	            		deletedCount=deletedCount+1;
	            		actualSegMap.remove(i);
	            	}
	            	else if (pmsegment != null) {
	            		
	                    Date finalStartDate = pmsegment.getStartDate();
	                    if (SKDUtility.getSKDUtility().areServerAndUserTZDifferent()) {
	                    	// The server date is kept for the -S, -E and -RS properties, while the
	                    	// segment itself and -X/-Y use the date shifted into the user's time
	                    	// zone.
	                    	finalStartDate = SKDUtility.getSKDUtility().getServerDateForUser(finalStartDate);
	                    }
	            		pmactsegment.setStartDate(finalStartDate);
	            		
	            		double jpDuration = pmactsegment.getDurationAsDouble();
	            		// Segment duration is in hours and is converted to milliseconds. For
	            		// example, 2.5 hours gives 9,000,000 ms, added to the start to get the
	            		// end.
	            		long duration = (long)(jpDuration * 60 * 60 * 1000);
	            		
	            		long endDuration = finalStartDate.getTime() + duration;
	            		Date endDate = new Date(endDuration);

	            		// The same duration is added to the unshifted server start, so the stored
	            		// server end stays in server time.
	            		long endServerDuration = pmsegment.getStartDate().getTime() + duration;
	            		Date endServerDate = new Date(endServerDuration);
	            		
	            		pmactsegment.setEndDate(endDate);
	            		
	            		pmactsegment.setRegenerate(pmsegment.isRegenerate());
	            		// The regenerating segment is recorded as ORIGINATINGSEGMENT, and its flag
	            		// is then cleared so it does not trigger again.
	            		if (pmactsegment.isRegenerate()) {
	            			pm.setProperty("ORIGINATINGSEGMENT", Integer.valueOf(pmactsegment.getForecastSeqNo()));
	            			pmactsegment.setRegenerate(false);
	            		}
	            		pmactsegment.setNewDateNotNull(pmsegment.isNewDateNotNull());
	            		
	            		if (pmsegment.isNewDateNotNull())
	            			pm.setProperty("PMFORECAST-SEGMENT" + i + "-NEWDATENOTNULL", true);
	            		else
	            			pm.setProperty("PMFORECAST-SEGMENT" + i + "-NEWDATENOTNULL", false);
	            		
	                    pm.setProperty("PMFORECAST-SEGMENT" + i + "-S", pmsegment.getStartDate());
	                    pm.setProperty("PMFORECAST-SEGMENT" + i + "-E", endServerDate);

	                    Date finalEndDate = endDate;
	    				// A zero-length segment gets a display end one hour after its start, so -Y
	    				// is never equal to -X; the segment's own end date is left unchanged.
	    				if (finalStartDate.getTime() == endDate.getTime())
	    				{
	    					Calendar cal = Calendar.getInstance();
	    					cal.setTime(finalEndDate);
	    					cal.add(Calendar.HOUR, 1);
	    					finalEndDate = cal.getTime();
	    				}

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
	            
	            // Runs only when the server returned fewer segments than the PM held. For example,
	            // with 4 held and 3 returned, the count becomes 3 and each missing segment adds to
	            // deletedCount.
	            if (returnCount < segmentCount.intValue()) {
	            	
	            	pm.setProperty("_PMFORECAST-SEGMENTCOUNT", 
	            			new Integer(returnCount));
	            	pm.setProperty("DELETED_SEGEMENT_COUNT", 
	            			new Integer(deletedCount), true);
	            	
	            
	            	//remove the deleted segments' resource entries from each reservation
	        		MXGanttModel mxGanttModel = SKDUtility.getSKDUtility().
	        									getApplet().getAppletGanttModel().getMXGanttModel();
	        		for (Iterator<IlvReservation> reservs = mxGanttModel.reservationIterator(pm); reservs.hasNext();) {
	        			MXReservation reservation = (MXReservation)reservs.next();
	        			ArrayList<SKDPMResourceInfo> resList = (ArrayList<SKDPMResourceInfo>)reservation.getProperty("pmloadDataValue");
	        			int rendererCountBeforeDel=resList.size();
	        			// Entries are removed from the end of the list, so the deleted segments
	        			// are assumed to be the last ones. For example, with size 5 and
	        			// deletedCount 2, the loop removes index 4 and then index 3.
	        			for(int i=1; i<=deletedCount; i++){
	        				int deleteIndex =rendererCountBeforeDel - i; 
	        				resList.remove(deleteIndex);
	        			}
	        			reservation.setProperty("pmloadDataValue", resList);
	        		}
	            	
	            	//mark all the pm children for segment deletion
	            	SKDPMUtility.getSKDPMUtility().markAllPMChildrenForSegmentDeletion(pm,deletedCount, returnCount);
	            }
	            
	            //update the summary activity for this PM
	            SKDPMUtility.getSKDPMUtility().updatePMSummaryActivity(pm);

	            //update all the segment reservations
	            SKDPMUtility.getSKDPMUtility().updateAllPMSegmentReservations(pm);
			}
            
			// Sending is re-enabled before the batch is flushed, because the flush goes through
			// the same channel.
			applet.enableSendingActivityChangesToServer();
           	applet.sendActivityChangesToServer();
            
		} finally {
			// Runs on every exit, so an exception while applying results still leaves sending
			// enabled.
			applet.enableSendingActivityChangesToServer();
		}

		// The table is refreshed only after a normal return, after the changes have been sent.
		SKDUtility.getSKDUtility().refreshActivityTable();
	}

	@Override
	public void setAppletActionContext(AppletActionContext context) {
		appletmodel = context.getModel(); 
	}   
}
