/*
 * Adds crew assignment handling to the resource schedule Gantt view. In the daily view,
 * right-clicking a single selected crew tool request or labor position offers a menu item that
 * creates a new assignment activity, with a reservation on the highlighted resource.
 * Right-clicking an existing assignment on a matching craft or tool-item resource offers to
 * reassign it. Both actions read the inherited selectedActivity and resourceForHighlight fields,
 * which are set while the menu is built, so the menu must be built before its action runs. Model
 * changes are made between setAdjusting(true) and setAdjusting(false) on the sort-and-filter
 * model. Outside the daily view every reservation graphic is locked and neither menu item is
 * offered.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.IlvManager;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class CrewResourceScheduleView extends ResourceScheduleView {
	/**
	 * Default segment duration written into each new assignment's segment 0. It is static, so when
	 * setSegmentInfo replaces it from a parent segment, the new value holds for every instance and
	 * every later call until replaced again.
	 */
	protected static double shiftDuration = 8;
 
	@Override
	public void updateReadonlyActivityGraphic(IlvReservationGraphic ag) {
        IlvReservation reservation = ag.getReservation();		
        IlvManager cman = getChart().getGanttSheet().getManager();
        MXReservation gReservation = (MXReservation)reservation;
        IlvGeneralActivity currentActivity = (IlvGeneralActivity)reservation.getActivity();		
        Boolean isreadonly = false;
		// In the daily view only reservations whose _READONLY property is true are locked, and a
		// missing property (null) leaves the graphic editable. In any other view every reservation
		// is locked.
		if (skdu.getDailyView()) {
			isreadonly = (Boolean) gReservation.getProperty("_READONLY");
		}
        else {
        	isreadonly = true;
        }
		if (isreadonly != null && isreadonly) {
            // Editing, selecting and moving are each turned off, so a locked reservation can be
            // neither picked nor dragged.
            cman.setEditable(ag, false);
            cman.setSelectable(ag, false);
            cman.setMovable(ag, false);
		}
	}	

    @Override
    protected void addAssignMenuItem(JPopupMenu popupmenu, IlvResource parentResourceitem){
		// The assign item is offered only in the daily view and only when exactly one activity is
		// selected.
		if (skdu.getDailyView() == false) return;

	  	final IlvGanttChart gChart = resourceViewcontext.getGanttChart();
	  	IlvActivity[] allselectedactivitys = gChart.getSelectedActivities();
		int len = gChart.getSelectedActivities().length;
		if (len != 1) return;
		boolean popup = false;
		// The first right-click sets the highlight resource. Right-clicking a different resource
		// clears the old highlights before switching, so highlights never span two resources.
		if (resourceForHighlight == null) {
			resourceForHighlight = parentResourceitem;
		}
		else if (parentResourceitem != resourceForHighlight) {
			this.clearHighlightedActivities();
			resourceForHighlight = parentResourceitem;
		}
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		// The data group of the highlighted resource's parent, together with the activity's
		// reference object, decides whether assigning is allowed.
		MXResource parentResourceItem = (MXResource)model.getParentResource((MXResource)resourceForHighlight);
		String datagroupname = (String)parentResourceItem.getProperty("_DATAGROUPNAME");
		selectedActivity = allselectedactivitys[0];
		String refobjectname = (String)((MXActivity) selectedActivity).getProperty("_REFOBJECTNAME");
	    // Two cases allow assigning: a tool request (AMCREWTOOLSQ) under a ROTTOOLS or
	    // AMCREWTOOLOTHASSETS group, or a labor position (AMCREWLABPOS) under a CRAFT group. A
	    // null reference object passes the tool test as false.
	    if  (
		    refobjectname != null && ("ROTTOOLS".equalsIgnoreCase(datagroupname) ||
		                              "AMCREWTOOLOTHASSETS".equalsIgnoreCase(datagroupname)) &&
		                              refobjectname.equalsIgnoreCase("AMCREWTOOLSQ")) {
		   popup = true;
		} else if ("CRAFT".equalsIgnoreCase(datagroupname) &&
		            "AMCREWLABPOS".equalsIgnoreCase(refobjectname)) {
		   popup = true;            	
		}
		
		if (popup == false) return;
		
	    JMenuItem menu1 = new JMenuItem(skdu.getMessage("newassignment")); //$NON-NLS-1$
	    menu1.setName("newassignment"); //$NON-NLS-1$
	    if (skdu.isGUIMirrored())
	    {
	    	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
	    	menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
	    // The listener reads selectedActivity only when clicked, so it acts on whatever activity
	    // is stored at that moment.
	    menu1.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
	        newAssignments();
	        return;
	    }
	    });   
	    popupmenu.add(menu1);
	    	    
    }
	
    private void newAssignments() {
		if (selectedActivity == null) return;
		final SKDUtility skdu = SKDUtility.getSKDUtility();
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		// The finally block resets the adjusting flag and calls reattachmodel even when creating
		// the assignment throws. The exception is only printed, never rethrown.
		model.setAdjusting(true);
		try {
			IlvActivity activity = selectedActivity;
			if (activity != null) { 
				IlvTimeInterval timeInterval = activity.getTimeInterval();
				long start = timeInterval.getStart().getTime();
				long end = timeInterval.getEnd().getTime();
				createNewAssignment(model, activity, start, end);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
            reattachmodel();
			model.setAdjusting(false);
		}
	     	    	    	    	    
	}

	public MXActivity createNewAssignment(SortGanttModel model, IlvActivity activity, long start, long end)
	{
		SKDUtility skdu = SKDUtility.getSKDUtility();
		// The new activity takes the source activity's interval, so by default the assignment
		// covers exactly the requirement's time span.
		MXActivity newActivity = new com.ibm.tivoli.maximo.skd.model.MXActivity.Factory().createActivity(new IlvTimeInterval(new Date(start), new Date(end)));  
		newActivity.setProperty("_PARENTASSIGNMENT", ((MXActivity)activity).getID());

		Integer actseq = (Integer)newActivity.getProperty("_ASSIGNMENTACTIVITYSEQ");
		// When no sequence number is stored (null or 0), the sequence becomes 1. The ID and name
		// suffixes below are built from it.
		if (actseq == null || actseq == 0) {
			actseq = 1;
		} 
		newActivity.setProperty("_ASSIGNMENTACTIVITYSEQ", actseq);
		newActivity.setProperty("_AMCREW-SEGMENTCOUNT", 1);
		String newspitnum = actseq.toString();		 
		String refobjectname = (String)((MXActivity)activity).getProperty("_REFOBJECTNAME");
		// A tool request becomes an AMCREWTOOL assignment and a labor position becomes an
		// AMCREWLABOR assignment. Any other reference object leaves the factory's ID and name
		// unchanged, and a null one throws here.
		if (refobjectname.equalsIgnoreCase("AMCREWTOOLSQ")) {
			newActivity.setID("AMCREWTOOL_" + activity.getID() + "_" + newspitnum);
			// The resource ID must contain an underscore, because substring(0, -1) throws. For
			// example, resource "DRILL7_X" and activity "REQ" with sequence 1 give the name
			// "REQ_1/DRILL7".
			int len = ((MXResource)resourceForHighlight).getID().indexOf("_");
			String resourcename = ((MXResource)resourceForHighlight).getID().substring(0, len);
			newActivity.setName(activity.getName() + "_" + newspitnum + "/" + resourcename);
			newActivity.setProperty("_OBJECTNAME", "AMCREWTOOL");
			newActivity.setProperty("_REFOBJECTNAME", "AMCREWTOOL");
		}
		else if (refobjectname.equalsIgnoreCase("AMCREWLABPOS")) {
			newActivity.setID("AMCREWLABOR_" + activity.getID() + "_" + newspitnum);
			int len = ((MXResource)resourceForHighlight).getID().indexOf("_");
			String resourcename = ((MXResource)resourceForHighlight).getID().substring(0, len);
			newActivity.setName(activity.getName() + "_" + newspitnum + "/" + resourcename);
			newActivity.setProperty("_OBJECTNAME", "AMCREWLABOR");
			newActivity.setProperty("_REFOBJECTNAME", "AMCREWLABOR");
		}
		newActivity.setProperty("_PARENTID", ((MXActivity)activity).getProperty("_PARENTID"));
		newActivity.setProperty("_OBJECTID", Long.valueOf(((MXActivity)activity).getObjectId()));
		newActivity.setProperty("_INITIALIZED", true);
		newActivity.setProperty("_ORIGINALSTARTTIME", new Date(start));
		newActivity.setProperty("_ORIGINALENDTIME", new Date(end));
		newActivity.setProperty("_READONLY", false);
		newActivity.setProperty("_AUTHORIZED", true); 
		newActivity.setProperty("_PRESERVESTARTDATE", true);
		newActivity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTADDED");
		newActivity.setProperty("_PARENTID", activity.getID());		 
		newActivity.setProperty("_PARENTOBJID", (Long) ((MXActivity) activity).getProperty("_OBJECTID"));  
	    
		IlvDuration secondactivityDuration = newActivity.getTimeInterval().getDuration();
		double sdurationInDouble = 0;
		try{ 
			// If the duration cannot be converted, the stack trace is printed and MXDURATION is
			// stored as 0.
			sdurationInDouble = skdu.IlvDurationToDouble(secondactivityDuration);
		}
		catch (Exception ex) { 
			ex.printStackTrace();
		}    
		MXResource res = (MXResource)resourceForHighlight;
		newActivity.setProperty("MXDURATION", new Double(sdurationInDouble));
		newActivity = setSegmentInfo(newActivity, (MXActivity) activity);
		IlvReservation newReservation = 
			new com.ibm.tivoli.maximo.skd.model.MXReservation.Factory().createReservation(res, newActivity);  
		// The reservation's object names are set only when the source activity's reference object
		// is ASSET or LABOR. For the crew request types accepted by the menu, neither branch runs.
		if(refobjectname.equalsIgnoreCase("ASSET")) {
			((MXReservation)newReservation).setProperty("_OBJECTNAME", "AMCREWTOOL");
			((MXReservation)newReservation).setProperty("_REFOBJECTNAME", "AMCREWTOOL");
		}
		else if (refobjectname.equalsIgnoreCase("LABOR")) {
			((MXReservation)newReservation).setProperty("_OBJECTNAME", "AMCREWLABOR");
			((MXReservation)newReservation).setProperty("_REFOBJECTNAME", "AMCREWLABOR");		        		    
		}
		((MXReservation)newReservation).setProperty("_INITIALIZED", true);
		newActivity.setProperty("_ASSIGNMENTRESID",res.getID());
		newActivity.setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));
		// A craft resource leaves the assignment waiting for a person (WAITASGN). Any other
		// resource marks it ASSIGNED.
		if (newActivity.getProperty("_ASSIGNMENTRESREFOBJ").equals("CRAFT")) {
			newActivity.setProperty("_INTERNALSTATUS", "WAITASGN");
		}
		else {
			newActivity.setProperty("_INTERNALSTATUS", "ASSIGNED");
		}
		MXResource parentResourceItem = (MXResource)model.getParentResource((MXResource)resourceForHighlight);
		String datagroupname = (String)parentResourceItem.getProperty("_DATAGROUPNAME");
		newActivity.setProperty("_DATAGROUPNAME", datagroupname);
		String resrefobj = (String)res.getProperty("_REFOBJECTNAME");
        Object assignrefobj = newActivity.getProperty("_ASSIGNMENTRESREFOBJ");
	    // The craft is derived only for resources that are not crafts themselves, by parsing the
	    // resource's _PARENTID.
	    if (assignrefobj != null && !assignrefobj.equals("CRAFT") && !resrefobj.equals("CRAFT")) {
	    	String resId = null;
	    	String craftId = null;
			if ("LABOR".equalsIgnoreCase(resrefobj))
			{
			   resId = (String)res.getProperty("_PARENTID"); 		    			
			}								
			else{
	  		   resId = (String)res.getProperty("_PARENTID");				    			
			}
		    // The craft is the text between the first and second underscores. For example, "A_B_C"
		    // gives "B", while "A_B" gives no craft because the second underscore is missing. A
		    // leading underscore (index 0) also yields no craft.
		    if(resId != null && resId.trim().length() > 0){
		    	final String DELIM = "_";
			    int firstIndex = resId.indexOf(DELIM);
			    // the id format is S_S56551_WORKMO_SALVGNS
			    // so we remove the first S... not interested in that now
			    if (firstIndex > 0) {
				    String idStr = resId.substring(firstIndex + 1);
				    
				    //Now we have S56551_WORKMO_SALVGNS
				    //get rid of the first S56551 as we are supposed to get craft now
				    firstIndex = idStr.indexOf(DELIM);
				    if (firstIndex > 0) {
						       craftId = idStr.substring(0, firstIndex);
				    }
			    }
			}
			// Craft and default skill are set only when parsing produced a non-blank craft.
			// Otherwise both properties stay unset.
			if (craftId != null && craftId.trim().length() > 0){
	            newActivity.setProperty("_ASSIGNMENTCRAFT",craftId);
	            newActivity.setProperty("_ASSIGNMENTSKILL", res.getProperty("_LABORDEFAULTSKILL"));
		    } 	        
	    }
		// The activity is added to the model before the reservation that ties it to the resource.
		model.addActivity(newActivity, activity);
		model.addReservation(newReservation);
		model.getActivityFilter();
		return newActivity;
	}
	
    /**
     * Copies only segment 0 of the parent activity into the new assignment as AMCREW-SEGMENT0-*
     * properties, and marks that segment on the parent as skipped.
     */
    private MXActivity setSegmentInfo(MXActivity newActivity, MXActivity activity)
    {
    	String startSeqNo = "0";
    	int assignSeqNo  = 0;
    	HashMap segmentInfoMap = activity.getSegmentInfoMap();
    	String remarks = "";
    	newActivity.setProperty("_AMCREW-SEGMENTSTARTSEQ", startSeqNo); 
    	
		// The map lookup uses an Integer 0 key because of autoboxing, so the parent's map must be
		// keyed by Integer for the segment to be found.
		SKDSegmentInfo segmentInfo = segmentInfoMap == null ? null : (SKDSegmentInfo)segmentInfoMap.get(assignSeqNo);
		if (segmentInfo != null)
		{
        	newActivity.setSegmentInfoMap(segmentInfoMap);
        	remarks = segmentInfo.getRemark(); 
        	// Side effect: this replaces the static shiftDuration for this and every later
        	// assignment.
        	shiftDuration = segmentInfo.getDurationAsDouble();
		}
		
		// Without a segment 0 on the parent, the segment spans the new assignment's own interval.
		Date segmentStart = segmentInfo != null ? segmentInfo.getStartDate() : newActivity.getStartTime();
		Date segmentEnd = segmentInfo != null ? segmentInfo.getEndDate() : newActivity.getEndTime();		
		IlvGeneralActivity assignSegment = new IlvGeneralActivity(""+assignSeqNo,remarks,
                                                                  segmentStart,
                                                                  segmentEnd);

		// The start and end (-S/-E) and the initial start and end (-IS/-IE) are all seeded from
		// the same segment bounds. Later edits can then be compared with the initial values.
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo, assignSeqNo);
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-S", assignSegment.getStartTime());
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-E", assignSegment.getEndTime());
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-IS", assignSegment.getStartTime());
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-IE", assignSegment.getEndTime());
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-D", shiftDuration);          				
		newActivity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-ASSIGNED", true);
		// This mutates the source activity, not the new one: its segment 0 is flagged -SKIP
		// because the new assignment now covers it.
		activity.setProperty("AMCREW-SEGMENT"+assignSeqNo+"-SKIP", true);         				
		newActivity.setProperty("_AMCREW-SEGMENTCOUNT", 1);
		newActivity.setProperty("_AMCREW-SEGMENTSTARTSEQ", startSeqNo); 
		return newActivity;
    }
	
    @Override
    protected void addReAssignMenuItem(JPopupMenu popupmenu, IlvResource parentResourceitem){
		// Reassignment is offered only in the daily view, with exactly one selected activity that
		// is already an assignment (AMCREWLABOR or AMCREWTOOL).
		if (skdu.getDailyView() == false) return;

	  	final IlvGanttChart gChart = resourceViewcontext.getGanttChart();
	  	IlvActivity[] allselectedactivitys = gChart.getSelectedActivities();
		int len = gChart.getSelectedActivities().length;
		if (len != 1) return;
		selectedActivity = allselectedactivitys[0];
		String refobjectname = (String)((MXActivity)selectedActivity).getProperty("_REFOBJECTNAME");
		// Because && binds tighter than ||, this returns for a null reference object, or for one
		// that is neither assignment type.
		if (refobjectname == null || !refobjectname.equalsIgnoreCase("AMCREWLABOR") && !refobjectname.equalsIgnoreCase("AMCREWTOOL")) return;
		
		if (resourceForHighlight == null) {
			resourceForHighlight = parentResourceitem;
		}
		else if (parentResourceitem != resourceForHighlight) {
			this.clearHighlightedActivities();
			resourceForHighlight = parentResourceitem;
		}
		String resobjectname = ((MXResource)resourceForHighlight).getObjectName();
		// The target resource must match the assignment type: labor goes onto a CRAFT resource and
		// tools go onto a TOOLITEM resource. Any other pairing shows no menu item.
		if (!(refobjectname.equalsIgnoreCase("AMCREWLABOR") && resobjectname.equalsIgnoreCase("CRAFT")) &&
		    !(refobjectname.equalsIgnoreCase("AMCREWTOOL") && resobjectname.equalsIgnoreCase("TOOLITEM")))
		    return; 
					     	  	
	    JMenuItem menu1 = new JMenuItem(skdu.getMessage("reassignassignment")); //$NON-NLS-1$
	    menu1.setName("reassignassignment"); //$NON-NLS-1$
	    if (skdu.isGUIMirrored())
	    {
	    	menu1.setHorizontalAlignment(SwingConstants.RIGHT);
	    	menu1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	    }
	    menu1.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
	        assignAssignment();
	        return;
	    }
	    });   
	    popupmenu.add(menu1);
	    	    
    }
    
    private void assignAssignment() {
		if (selectedActivity == null) return;
		final SKDUtility skdu = SKDUtility.getSKDUtility();
		SortGanttModel model = skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
		// Unlike newAssignments, the finally block here only clears the adjusting flag and does
		// not call reattachmodel.
		model.setAdjusting(true);
		try {
            ReAssignAssignment(model, selectedActivity);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			model.setAdjusting(false);
		}
		return;
	}
    
    @Override
    public void ReAssignAssignment(SortGanttModel model, IlvActivity activity) {	
 		MXResource res = (MXResource)resourceForHighlight;
 		IlvReservation ilvReservation = null;
 	  	// Only the first reservation of the activity is taken as the original one. Any further
 	  	// reservations stay in place.
 	  	Iterator<IlvReservation> reservationIterator = model.reservationIterator(activity);
 	  	if (reservationIterator.hasNext()) {
 	  		ilvReservation = reservationIterator.next();
 	  	}
 	  	
 	    MXActivity assignmentact = (MXActivity)activity;

 	    assignmentact.setProperty("_ASSIGNMENTRESID", res.getID());
 	    assignmentact.setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));
 	    // Moving onto a CRAFT or TOOLITEM resource sets WAITASGN, and every other resource type
 	    // sets ASSIGNED.
 	    if(assignmentact.getProperty("_ASSIGNMENTRESREFOBJ").equals("CRAFT") || assignmentact.getProperty("_ASSIGNMENTRESREFOBJ").equals("TOOLITEM"))
 	    {
 		   assignmentact.setProperty("_INTERNALSTATUS","WAITASGN");
 	    }
 	    else
 	    {
 			assignmentact.setProperty("_INTERNALSTATUS","ASSIGNED");
 	    }
 	    String resrefobj = (String)res.getProperty("_REFOBJECTNAME");
        Object assignrefobj = assignmentact.getProperty("_ASSIGNMENTRESREFOBJ");
	    // Reassignment details are parsed only when neither the stored nor the resource reference
	    // object is CRAFT or TOOL. TOOLITEM still passes this test.
	    if (assignrefobj != null && !assignrefobj.equals("CRAFT") && !resrefobj.equals("CRAFT") &&
	    	 !assignrefobj.equals("TOOL") && !resrefobj.equals("TOOL")) {
	    	String resId = null;
	    	String craftId = null;
			{ 
			  resId = (String)res.getProperty("_PARENTID");				    			
			}								
		    // The craft is taken from the resource's _PARENTID, between its first and second
		    // underscores, as in createNewAssignment.
		    if(resId != null && resId.trim().length() > 0){
			    int firstIndex = resId.indexOf("_");
			    // the id format is S_S56551_WORKMO_SALVGNS
			    // so we remove the first S... not interested in that now
			    if (firstIndex > 0) {
				    String idStr = resId.substring(firstIndex + 1);
				    
				    //Now we have S56551_WORKMO_SALVGNS
				    //get rid of the first S56551 as we are supposed to get craft now
				    firstIndex = idStr.indexOf("_");
				    if (firstIndex > 0) {
						       craftId = idStr.substring(0, firstIndex);
				    }
			    }
			}
			if (craftId != null && craftId.trim().length() > 0){
	            assignmentact.setProperty("_ASSIGNMENTLABOR", assignmentact.getProperty("_ASSIGNMENTLABOR"));
	            assignmentact.setProperty("_REASSIGNMENTCRAFT",craftId);
	            assignmentact.setProperty("_REASSIGNMENTSKILL", res.getProperty("_LABORDEFAULTSKILL"));
	            assignmentact.setProperty("_REASSIGNMENTVENDOR", res.getProperty("_DEFAULTVENDOR"));
	            assignmentact.setProperty("_REASSIGNMENTCONTRACTNUM", res.getProperty("_DEFAULTCONTRACTNUM"));
				// The resource ID needs an underscore, and the activity name needs a slash. For
				// example, name "REQ_1/OLD" and resource "NEW_X" become "REQ_1/NEW".
				int len = ((MXResource)resourceForHighlight).getID().indexOf("_");
				String resourcename = ((MXResource)resourceForHighlight).getID().substring(0, len);
				len = String.valueOf(activity.getName()).lastIndexOf("/");
				String activityNameStr = activity.getName().substring(0, len);
				assignmentact.setName(activityNameStr + "/" + resourcename);		        		     
		        assignmentact.setProperty("_REASSIGNMENTASSET", resourcename);
		        // The reassigned labor or tool name is the part of _PARENTID between the first and
		        // last underscores. For example, "P_Q_R" gives "Q" and "P_Q1_Q2_R" gives "Q1_Q2",
		        // while an ID with only one underscore throws.
		        int pflen = ((String)((MXResource)resourceForHighlight).getProperty("_PARENTID")).indexOf("_");
		        int pllen  = ((String)((MXResource)resourceForHighlight).getProperty("_PARENTID")).lastIndexOf("_");
		        String presourcename = ((String)((MXResource)resourceForHighlight).getProperty("_PARENTID")).substring(pflen+1, pllen);
		        String origresourcename = null;
		        // The original resource name is the part of the old reservation's resource ID
		        // before its first underscore. It stays null when there is no reservation.
		        if (ilvReservation != null) {
		        	String origRes = ilvReservation.getResource().getID();
		        	if (origRes != null) {
					    int rlen = origRes.indexOf("_");
					    origresourcename = origRes.substring(0, rlen);
		        	}		        		
	        	}
		        // Labor targets record the new and old labor, and every other type records the new
		        // tool and the old asset.
		        if (assignmentact.getProperty("_ASSIGNMENTRESREFOBJ").equals("LABOR")) 
		        {
		        	assignmentact.setProperty("_REASSIGNMENTLABOR", presourcename);
		        	assignmentact.setProperty("_ASSIGNMENTLABOR", origresourcename);
		        }
		        else {
		        	assignmentact.setProperty("_REASSIGNMENTTOOL", presourcename);
		        	assignmentact.setProperty("_ASSIGNMENTASSET", origresourcename);
		        }
			    // The update flag is set only when a craft could be parsed. Otherwise just the
			    // resource and status properties change.
			    assignmentact.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");		        	 
		    } 
	    }
        // The activity is moved by creating a reservation on the new resource, removing the old
        // reservation when one exists, and then adding the new one to the model.
        IlvReservation newReservation = new MXReservation.Factory().createReservation(res, assignmentact);
        if (ilvReservation != null) {
        	model.removeReservation(ilvReservation);
        }
        model.addReservation(newReservation);	    	    
 	}
    
}
