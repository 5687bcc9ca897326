/*
 * Draws one AMCREW segment of an activity as a bar, with the segment chosen by sequenceNum through
 * the activity's segment info. draw copies the segment's labor craft, remark, qualified and
 * assigned values into fields and sets the label. It then picks colors: a fixed color for
 * OTHERASSIGNMENT reservations, otherwise the amcrew status colors for assigned, assigned but not
 * qualified, or waiting assignment. Segments with no info or a true SKIP flag draw nothing, and
 * split segments are not painted on reservation rows. getToolTipText builds an HTML table of
 * start, end and remark from the same segment info.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.SKDAMCrewSegmentInfo;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

/**
 * This class knows how to draw the activities for each 
 * custom segment of the AMCREW within the scheduler
 * 
 */
public class CustomActivityAMCrewSegmentRenderer extends IlvBasicActivityBar  {

	
	private boolean isFirstSegment = false;
	/**
	 * Index passed to getSKDSegmentInfo and used in property keys such as AMCREW-SEGMENT0-S; it is
	 * -1 until setSequenceNum is called.
	 */
	private int sequenceNum = -1;
	 /**
	  * The assigned, laborcraft, remarks and qualified fields are overwritten by every draw that
	  * gets past the SKIP check, so they hold the values of the last segment drawn rather than of
	  * any particular activity. getLabel returns laborcraft from here, which is null before any
	  * such draw.
	  */
	 private boolean assigned = false;
	 private String laborcraft =null;
	 private String remarks =null;
	 private boolean qualified = true;
	 
	 //property that will determine whether this segment
	 //was derived by splitting its parent 
	 private boolean splittedfromparent = false;
	 public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}
	public CustomActivityAMCrewSegmentRenderer(){
			super();
	}     
	 
	 @Override
	 public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t){
		 
		  SKDUtility skdu = SKDUtility.getSKDUtility();
		  IlvActivity activity = ag.getActivity();
		  
   	       
  	     MXActivity amcrew = (MXActivity)activity;	
  	     
  	     MXGanttModel mxGanttModel =  skdu.getApplet().getAppletGanttModel().getMXGanttModel();
  	     
  	     MXActivity parentActivity = (MXActivity)mxGanttModel.getParent(activity);
  	     
		 // When there is no segment info for this index, nothing is painted at all, not even an
		 // empty bar.
		 SKDAMCrewSegmentInfo amcrewactsegment  =  (SKDAMCrewSegmentInfo)amcrew.getSKDSegmentInfo(getSequenceNum());
		 
		 if (amcrewactsegment != null){
			 // checking if this segment should be in the tree or not
        	Boolean skip = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SKIP");
        	// This check runs before the fields are updated, so a skipped segment leaves the
        	// previous segment's values in place.
        	if (skip != null && skip.booleanValue()){
        			return;
			}
	        
        	 laborcraft = amcrewactsegment.getLaborCraft();
        	 remarks = amcrewactsegment.getRemark();
        	 qualified = amcrewactsegment.isQulified();
        	 assigned = amcrewactsegment.isAssigned();
    		 String segmentlabel = laborcraft;
    		 	
		            // Reservation rows prefix the craft with the crew, or with the remark when
		            // AMCREW is null or empty. For example, crew C1 and craft ELEC give C1/ELEC,
		            // while a null remark gives null/ELEC.
		            if(ag instanceof IlvReservationGraphic)
		         	{
		            	String crew = (String)amcrew.getProperty("AMCREW");
		            	if (crew != null && !crew.equals(""))
		            		segmentlabel = crew + "/" +laborcraft;
		            	else 
		            		segmentlabel = remarks + "/" +laborcraft;
		            }
		        
		        
		       	setLabel(segmentlabel);
			    getBounds(ag,t);
			    
			    /*
			     * get the segment internal status
			     */
    		 	String status =  (String) amcrew.getProperty("_INTERNALSTATUS");
    		 	
    		 	//check if this is a splitted activity.
	        	Boolean splitted = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SPLITED");
	        	// Split segments stop here on reservation rows, after the label and fields have
	        	// been updated but before anything is painted.
	        	if (ag instanceof IlvReservationGraphic && splitted != null && splitted.booleanValue())
					return;
	        		
		        //check if assignment outside labor business hours
	        	if (ag instanceof IlvReservationGraphic){
	   
	        		// An OTHERASSIGNMENT reservation gets the fixed SKDConstants background and
	        		// keeps whatever foreground was last set; the status colors are not applied to
	        		// it.
	        		MXReservation rev = ((MXReservation)((IlvReservationGraphic) ag).getReservation());
	        		String objectname = rev.getObjectName();
	        		if (objectname != null && objectname.equals("OTHERASSIGNMENT")){
	        			Color color = SKDConstants.assignment_outside_background;
	        			setBackground(color);
	               	 	super.draw(dst, ag, t);
	               	 	return;
	        		}
	        	}
	            
        	      
        	 	// Assigned segments use the amcrew status colors assigned, or assignednotqulified
        	 	// when not qualified. Element 0 is the background and element 1 the foreground.
        	 	if (assigned){
           			Color[] editedColors = null;
           			if (qualified)editedColors = skdu.getStatusColors("assigned","amcrew" );
           			else editedColors = skdu.getStatusColors("assignednotqulified","amcrew" );
           			 setBackground(editedColors[0]);
           			 setForeground(editedColors[1]);
           			 super.draw(dst, ag, t);
           			 return;
           		}
        	 	
        	 	else {
        	 		//draw waitassignment 
        	 		Date sDate = (Date) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-S");
        	 		Date eDate = (Date) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-E");
        			Color[] normalColors = null;
        			// Unassigned segments use the waitasgn colors, in the same background then
        			// foreground order.
        			normalColors = skdu.getStatusColors("waitasgn","amcrew" );
        			setBackground(normalColors[0]);
       			 	setForeground(normalColors[1]);
        			super.draw(dst, ag, t);
        			return;
		        }
	            
		        
		 }
	 }
	 
	public int getSequenceNum() {
		return sequenceNum;
	}
	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
	public boolean isFirstSegment() {
		return isFirstSegment;
	}
	public void setFirstSegment(boolean isFirstSegment) {
		this.isFirstSegment = isFirstSegment;
	}
	 
	 /**
	  * Returns null when no segment info exists for the sequence number, as draw draws nothing
	  * then.
	  */
	 public String getToolTipText(
	      		IlvActivityGraphic ag, IlvPoint p, IlvTransformer t){
		 
			IlvActivity activity = ag.getActivity();
	        IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
 	        SKDUtility skdutil = SKDUtility.getSKDUtility();
	        IGanttConfigInfo ganttConfigInfo = skdutil.getGanttConfigInfo();
	 	    String name = gActivity.getName();
	
			MXActivity amcrew = (MXActivity)gActivity;	
	        String objectname = amcrew.getObjectName();
	        
			String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
			String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
			
			SKDAMCrewSegmentInfo amcrewactsegment  =   (SKDAMCrewSegmentInfo)amcrew.getSKDSegmentInfo(getSequenceNum());
			if (amcrewactsegment == null)
				return null;
			Date origStartTime =  amcrewactsegment.getInitialStartDate();
			Date origEndTime =  amcrewactsegment.getInitialEndDate();
			
			// Start comes from the segment's -S property and end from the segment info. For
			// AMCREWLABOR and AMCREWTOOL objects both are replaced by the activity's
			// _EFFECTIVEDATE and _ENDDATE.
			Date startTime =  (Date)amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-S");
			Date endTime = amcrewactsegment.getEndDate();
			
			if (objectname != null && (objectname.equals("AMCREWLABOR") || objectname.equals("AMCREWTOOL")))
		 	{
				startTime = (Date) amcrew.getProperty("_EFFECTIVEDATE");
				endTime = (Date) amcrew.getProperty("_ENDDATE");
		 	}

			
			String origStart = skdutil.getSKDFormat().dateTimeToDisplayString(origStartTime, skdutil.getUserLocale(),skdutil.getServerTimeZone());
			String start = "";
			// A null start or end shows as an empty string. Dates are formatted in the user locale
			// and the server time zone.
			if (startTime != null)
				start = skdutil.getSKDFormat().dateTimeToDisplayString(startTime, skdutil.getUserLocale(),skdutil.getServerTimeZone());
			String end = "";
			if (endTime != null)
				end = skdutil.getSKDFormat().dateTimeToDisplayString(endTime, skdutil.getUserLocale(),skdutil.getServerTimeZone());
			
			double durationInDouble = amcrewactsegment.getDurationAsDouble();

    		String durationstring = skdutil.getMessage("duration");
			String duration = skdutil.getSKDFormat().doubleToDuration(durationInDouble);
			String remarkTitle = amcrewactsegment.getRemarkTitle();
			String remarkTxt = amcrewactsegment.getRemark();
			String laborcrafttitle = amcrewactsegment.getLaborCraftTitle();
			String laborcraftTxt = amcrewactsegment.getLaborCraft();
				
			if (laborcraftTxt == null || laborcraftTxt.equals("null"))laborcraftTxt ="";


		    String TipdialogTitle = name;
		    // The title is the activity name, prefixed as crew/name when AMCREW is set and not
		    // empty.
		    String crew = (String)gActivity.getProperty("AMCREW");
			if (crew != null && !crew.equals(""))
				TipdialogTitle = crew + "/"+name;
		    
		    // The array alternates titles and values for start, end and remark, with a colon as
		    // the separator.
		    String toolTip = SKDBidiUtil.htmlTableTooltip(TipdialogTitle, null,true,":",new Object[]{startTitle,start,endTitle,end,remarkTitle,remarkTxt});
		
		    return toolTip;
		    
		 	
	}
	 
	/**
	 * Returns the craft cached by the most recent draw, not the crew or remark prefixed label used
	 * on reservation rows.
	 */
	public String getLabel() {
		return laborcraft;
	}
	

}
