/*
 * Renders a Gantt bar as a composite of optional compliance sub-bars, a main bar coloured from
 * activity properties, and icon emblems. It also supplies the bar's tooltips and the right-click
 * menu for assignment reservations. Menu items attach inner listeners that split, merge, add,
 * delete, lock or unlock assignments on the shared sort-and-filter Gantt model; each wraps its
 * edits in setAdjusting(true) and ends with reattachmodel so the view is rebuilt.
 * createNewAssignment is the shared step that clones an assignment into a new child activity and
 * reservation, and getShiftBreakPoints turns a shift calendar into cut times. Most rendering entry
 * points first call prepareChildRenderers so margins follow the compliance setting.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.GanttAndResourceUsageView;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDActivityBar;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDViewerAppletExtensionManager;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.StateManager;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDShiftWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.swing.IlvPopupMenuManager;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The composite holds the child renderers added in the constructor. The compliance bars and the
 * main bar are kept in fields so prepareChildRenderers can set their margins and the selection can
 * centre its handles on the main bar.
 */
public class CustomActivityRenderer extends IlvActivityCompositeRenderer{
	/**
	 * The main bar child. prepareChildRenderers sets its margins on every pass, and
	 * MyActivityBarSelection uses its bounds to place selection handles.
	 */
	protected IlvActivityBar mainBar = null;
	/**
	 * Compliance sub-bars; both stay null unless the constructor was asked to create them.
	 */
	private ActualDateComplianceActivityBar  actualComplianceBar = null;
	private TargetDateComplianceActivityBar  targetComplianceBar = null;
	/**
	 * Guards prepareChildRenderers: compliance margins are applied only when this is true, because
	 * otherwise targetComplianceBar and actualComplianceBar are null.
	 */
	private boolean complianceBarsCreated = false;
	
	/**
	 * The default form builds only the main bar and the emblems, with no compliance sub-bars.
	 */
	public CustomActivityRenderer(){
		this(false);
	}

	public CustomActivityRenderer(boolean addComplianceBars){

		// The compliance bars are added before the main bar and the emblems after it, so the
		// composite's child list always has this order.
		if (addComplianceBars){
			//Create renderer for actual compliance
			actualComplianceBar = new ActualDateComplianceActivityBar();
			addRenderer(actualComplianceBar);
						
			//Create renderer for target compliance
			targetComplianceBar = new TargetDateComplianceActivityBar();
			addRenderer(targetComplianceBar);
			
			complianceBarsCreated = true;
		}

        //Create other renderers for main bar 
		mainBar = new MyActivityBar();
		mainBar.setThickness(0);
		addRenderer(mainBar);		
		addDocoratingRenders();
	}
	
	/**
	 * Adds three emblem renderers whose visibility callbacks read assignment properties. Each
	 * callback returns false for any activity whose _OBJECTNAME is not ASSIGNMENT, compared
	 * ignoring case.
	 */
	protected void addDocoratingRenders(){
		// Appointment-required emblem, shown only for an MXActivity assignment whose APPTREQUIRED
		// property is present and reads true.
		EmblemGraphicRenderer iconApptRequired = new EmblemGraphicRenderer("/com/ibm/tivoli/maximo/skd/applet/images/ac16_appointmentRequired.png",new EmblemGraphicRenderer.Visibiliy(){ 
			public boolean isEmblemVisible(IlvActivityGraphic actg){
				if(actg.getActivity() instanceof MXActivity){
					String objectName = (String)(((MXActivity)actg.getActivity()).getProperty("_OBJECTNAME"));
					if (objectName !=null && objectName.equalsIgnoreCase("ASSIGNMENT")){
						if (((MXActivity)actg.getActivity()).getProperty("APPTREQUIRED")!=null){
							boolean apptReq = ((MXActivity)actg.getActivity()).getBoolean("APPTREQUIRED");
							return apptReq;
						}
					}
				}
				return false;
			}
		});
		addRenderer(iconApptRequired);
		// Appointment-made emblem. It reads MODAPPOINTMENT, the property the Lock and Unlock menu
		// actions write. On the first check it copies APPOINTMENT into MODAPPOINTMENT, so later
		// lock edits override the loaded value. If both properties are absent it returns false and
		// caches nothing.
		EmblemGraphicRenderer iconAppointment = new EmblemGraphicRenderer("/com/ibm/tivoli/maximo/skd/applet/images/ac16_appointmentMade.png",new EmblemGraphicRenderer.Visibiliy(){ 
			public boolean isEmblemVisible(IlvActivityGraphic actg){
				if(actg.getActivity() instanceof MXActivity){
					String objectName = (String)(((MXActivity)actg.getActivity()).getProperty("_OBJECTNAME"));
					if (objectName !=null && objectName.equalsIgnoreCase("ASSIGNMENT")){
						boolean appointment = false;
						if (((MXActivity)actg.getActivity()).getProperty("MODAPPOINTMENT")==null){
							if (((MXActivity)actg.getActivity()).getProperty("APPOINTMENT")!=null){
								Boolean val = ((MXActivity)actg.getActivity()).getBoolean("APPOINTMENT");
								((MXActivity)actg.getActivity()).setProperty("MODAPPOINTMENT",val);
								appointment = val.booleanValue();
							}		
						}else {
							// MODAPPOINTMENT is read as a Boolean, which is the type both this
							// callback and the lock listeners store.
							Boolean val = (Boolean)(((MXActivity)actg.getActivity()).getProperty("MODAPPOINTMENT"));
							appointment = val.booleanValue();
						}
						return appointment;
					}
				}
				return false;
			}
		});
		addRenderer(iconAppointment);
		// Work-log emblem, drawn at the top-right corner and visible when an assignment's WORKLOG
		// property is present and true.
		EmblemGraphicRenderer iconWorklog = new EmblemGraphicRenderer("/com/ibm/tivoli/maximo/skd/applet/images/tr_workorder.gif",EmblemGraphicRenderer.Location.TopRight,new EmblemGraphicRenderer.Visibiliy(){ 
			public boolean isEmblemVisible(IlvActivityGraphic actg){
				
					String objectName = (String)(((MXActivity)actg.getActivity()).getProperty("_OBJECTNAME"));
					if (objectName !=null && objectName.equalsIgnoreCase("ASSIGNMENT")){
						if (((MXActivity)actg.getActivity()).getProperty("WORKLOG")!=null){
							return ((MXActivity)actg.getActivity()).getBoolean("WORKLOG");
						}
					}
					return false;
				
			}
		});
		addRenderer(iconWorklog);
	}

	/**
	 * Reads the global compliance switch on every call, so turning compliance on or off takes
	 * effect at the next prepareChildRenderers pass.
	 */
	public boolean isComplianceEnabled(){
		return SKDUtility.getSKDUtility().isComplianceEnabled();
	}

    /**
     * Main bar that picks colours per activity, delegates painting to IlvActivityBar, then
     * overlays non-working time. It also builds the centre, start and end tooltips and appends
     * text from registered SKDActivityBar extensions.
     */
    public class MyActivityBar extends IlvActivityBar{
    	
			/**
			 * Singleton utility, fetched once per bar and used for colours, formats and messages
			 * by both draw and the centre tooltip.
			 */
			SKDUtility skdu = SKDUtility.getSKDUtility();
		//  populate the bar body color with the status color.
			public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t){
				// Colours are chosen in strict precedence, and each earlier branch draws and
				// returns: read-only non-work-order rows, then a skill or crew warning, then a
				// violated constraint, then status or priority colours. Only the last path runs
				// extension renderers and the non-working overlay.
				IlvActivity activity = ag.getActivity();
				Date startTime = activity.getStartTime();
				Date endTime = activity.getEndTime();
				// Stays null for non-interruptible activities, which switches the overlay step
				// off.
				LinkedHashSet<TreeSet<Date>> nwDates = null;
				// Bar bounds are taken once here and reused as the vertical extent of every
				// non-working rectangle.
				IlvRect rect = super.getBounds(ag, t);
				IlvTimeConverter timeConverter = ag.getGanttRow().getTimeConverter();
				
				// check to see whether the activity is interruptible
		     	// if it is then get all the non working periods within the activity and supply them to draw directly
		     	try{
			    	boolean isAcrivityInterruptible = false;
			    	// A missing _INTERRUPTIBLE property counts as not interruptible.
			    	Object v = ((IlvGeneralActivity) activity).getProperty("_INTERRUPTIBLE");
			    	if (v != null)
			    	{
			    		Boolean b = (Boolean) v;
			    		isAcrivityInterruptible = b.booleanValue();
			    	}

			    	if (isAcrivityInterruptible)
		    		{
		    			// if the activity falls on any nonworking periods defined by the calendar then
		    			// collect those periods so they can be painted over the bar
			    		 nwDates = SKDActivityDuration.getSKDActivityDuration().getNWDateListBetweenDates(startTime,endTime);
		    		}		    		
		     	}
		     	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
				IlvGeneralActivity activityBringProcessed=(IlvGeneralActivity)activity;
				
				Boolean isreadonly=(Boolean)activityBringProcessed.getProperty("_READONLY");
				String status= (String)activityBringProcessed.getProperty("_INTERNALSTATUS");
				String priority=(String)activityBringProcessed.getProperty("_PRIORITY");
				String datagroupname=(String)activityBringProcessed.getProperty("_DATAGROUPNAME");
				String objectname =(String)activityBringProcessed.getProperty("_OBJECTNAME");
				Color[] colors=null;
				//check whether the activity is readonly
				//we are hard coding the readonly logic here for modvail
				if (!("WORKORDER".equals(objectname))&&isreadonly !=null && isreadonly.booleanValue()==true){
					colors = skdu.getStatusColors("readonly",datagroupname);
					this.setBackground(colors[0]);
					this.setForeground(colors[1]);
					Boolean work = (Boolean)activityBringProcessed.getProperty("_WORK");
					Boolean nonWork= (Boolean)activityBringProcessed.getProperty("_NONWORK");
					this.setForeground(Color.BLACK);
					// _WORK and _NONWORK set both background and foreground to a fixed colour. If
					// both are true, the non-working colour wins because it is applied second.
					if((work !=null && work.equals(Boolean.TRUE))){
						Color color = SKDConstants.modvail_working_background;
						this.setBackground(color);
						this.setForeground(color);
						this.setLabel(null);
					}
					
					if((nonWork!=null && nonWork.equals(Boolean.TRUE))){
						Color color = SKDConstants.modvail_nonworking_background;
						this.setBackground(color);
						this.setForeground(color);
						this.setLabel(null);
						
					}
					//we need to paint all other assignments (outside modvail) differently
					//just look by to see if there is an assignment
					if (objectname !=null &&objectname.equals("OTHERASSIGNMENT")){
						Color color = SKDConstants.assignment_outside_background;
						this.setBackground(color);
					
					}
					// Returning here skips the extension renderers and the non-working overlay for
					// read-only rows.
					super.draw(dst, ag, t);
					return;
					
				}
				// colors[0] is used as the background and colors[1] as the foreground. The palette
				// depends on the global status-versus-priority setting and on the data group.
				if (skdu.usingStatusColors())
				{
					colors = skdu.getStatusColors(status,datagroupname);
				}
				else
				{
					colors = skdu.getPriorityColors(priority,datagroupname);
				}
				Boolean showskilllevelwarning=(Boolean)activityBringProcessed.getProperty("_PROPERTY_SKILLLEVELWARNING");
				Boolean crewWarning = (Boolean)activityBringProcessed.getProperty("_PROPERTY_CREWWARNING");
				// A true crew warning replaces the skill-level flag, so either warning leads to
				// the same highlighted bar.
				if (crewWarning!=null && crewWarning.booleanValue()){
					showskilllevelwarning = crewWarning;
				}
				if (showskilllevelwarning != null && showskilllevelwarning.booleanValue() )
				{
					Color tempcolor = SKDConstants.craftskill_warning_background;
					// Copies the warning colour with alpha forced to 255, so the highlight is
					// fully opaque whatever alpha the constant carries. Only the background is set
					// here, and the method returns before extensions and the overlay run.
					Color color = new Color(tempcolor.getRed(),tempcolor.getGreen(),tempcolor.getBlue(),255);
					this.setBackground(color);
					super.draw(dst, ag, t);
					return;
				}
				
				// Constraint-violated colours come from viewer properties keyed by the lower-cased
				// data group name, with workorder used when the group is missing. For example,
				// group WORKORDER looks up workorder.violated.background, which defaults to
				// ff4444.
				Object v =activityBringProcessed.getProperty("_SNEFLNCONSTRAINTVIOLATED");
				if (v != null)
				{
					Boolean b = (Boolean) v;
					if (b.equals(Boolean.TRUE))
					{
						if (datagroupname == null)
						{
							// default to workorder if datagroup name is not available
							datagroupname = "workorder";
						}
						else
						{
							datagroupname = datagroupname.toLowerCase();
						}
						
						// if the activity has violated the constraint then color it differently as per the *.violated.* parameters
						// set in the viewer properties file
						
						// set background color
						this.setBackground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+".violated.background","ff4444")));
						
						// set foreground color 
						String fgColor = skdu.getViewerProperty(datagroupname+".violated.foreground","");
						// An empty violated foreground falls back to the group's plain foreground
						// key, and then to 000000.
						if (fgColor.equals(""))
						{
							fgColor = skdu.getViewerProperty(datagroupname+".foreground","000000");
						}
						this.setForeground(skdu.decodeColor(fgColor));
					}
					else
					{
						// A false _SNEFLNCONSTRAINTVIOLATED and a missing one both use the palette
						// colours.
						this.setForeground(colors[1]);
						this.setBackground(colors[0]);
					}
				}
				else
				{
					this.setForeground(colors[1]);
					this.setBackground(colors[0]);
				}
      
				// Extensions receive this bar before super.draw, so they can change its colours or
				// paint beneath it for the current activity.
				SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
				Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
				while (activityBarIterator.hasNext()){
					SKDActivityBar skdActivityBar = activityBarIterator.next();
					skdActivityBar.draw(this,dst, ag, t);
				}				
				super.draw(dst, ag, t);
				// The overlay is drawn after the bar, so the non-working colour sits on top of it.
				if (nwDates!=null)
				{
						// paint the non working periods over the bar
						Iterator i = nwDates.iterator();
						while(i.hasNext())
						{
							TreeSet pair = (TreeSet)i.next();
							// A TreeSet drops duplicate dates, so a zero-length period with equal
							// start and end keeps one element and fails the length check below.
							Object []nwdatepair=pair.toArray();
							if (nwdatepair!=null){
								if (nwdatepair.length==2){
									Date nwStartTime = (Date)nwdatepair[0];
									Date nwEndTime = (Date)nwdatepair[1];
									if (nwStartTime !=null && nwEndTime !=null){
										// Times are converted to chart units and then through the
										// transformer; only the x coordinate is used. Widths are
										// truncated to int: x from 100.7 to 160.2 gives fillRect
										// at 100 with width 59.
										float nwStartPoint = (float) timeConverter.getUnits(nwStartTime);
										float nwEndPoint = (float) timeConverter.getUnits(nwEndTime);
										IlvPoint startpoint=new IlvPoint(nwStartPoint,nwStartPoint);
										t.apply(startpoint);
										nwStartPoint=startpoint.x;
										IlvPoint endpoint=new IlvPoint(nwEndPoint,nwEndPoint);
										t.apply(endpoint);
										nwEndPoint=endpoint.x;
										int distance=(int)(nwEndPoint-nwStartPoint);
										dst.setColor(SKDConstants.NON_WORKING_COLOR);
										dst.fillRect((int)nwStartPoint, (int)rect.y, distance, (int)rect.height);
									}
								}
								
							}	
						}
				}
	    }
				
			
	    
	    /**
	     * Builds the main tooltip as an HTML table headed by the activity name. Rows are optional
	     * critical-path data, duration, start and end, then required and assigned skills for
	     * reservation graphics, then any extension text joined with <br>.
	     */
	    public String getToolTipCenterText(IlvActivityGraphic ag,IlvPoint p,IlvTransformer t){
			List<Object> pairs =new ArrayList<Object>();
	    	IlvActivity activity = ag.getActivity();
	    	IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
	    	IGanttConfigInfo ganttConfigInfo =
						skdu.getGanttConfigInfo();
	    	
	    	String name = gActivity.getName();
	    	String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
	    	String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
			
			// Start and end are read from properties named like the config keys and formatted in
			// the user's locale and time zone.
			Date startTime = (Date)gActivity.getProperty("startTime");
			Date endTime = (Date)gActivity.getProperty("endTime");
			
			
			String start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(),skdu.getUserTimeZone());
			String end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(),skdu.getUserTimeZone());   
			
			Boolean bInterruptable = (Boolean)gActivity.getProperty("_INTERRUPTIBLE");
			boolean isInterruptable = false;
			if (bInterruptable!=null)
				isInterruptable=bInterruptable.booleanValue();
				
				
			double durationInDouble = 0;
				
			// Duration is the span between start and end, less non-working hours when the activity
			// is interruptible; a span of 8 with 1 non-working gives 7. If either call throws, the
			// exception is swallowed and the last assigned value is shown, which is 0 if the first
			// call failed.
			try
			{
				durationInDouble = SKDActivityDuration.getSKDActivityDuration().durationBetweenTwoDates(startTime,endTime,skdu.getSKDFormat(),skdu.getUserLocale());
				if (isInterruptable){
					double nwTime = SKDActivityDuration.getSKDActivityDuration().getNonWorkingHoursBetweenStartAndEndDates(startTime,endTime);
					durationInDouble = durationInDouble - nwTime;
				}
			}
			catch(Exception e){}
			
			String durationTitle = skdu.getMessage("duration");
			String durationTxt = skdu.getSKDFormat().doubleToDuration(durationInDouble);
	     
	     	Date latestStartDate = (Date)gActivity.getProperty("LATESTART");
			Date latestFinishDate = (Date)gActivity.getProperty("LATEFINISH");
			IlvDuration cpmfloat = (IlvDuration)gActivity.getProperty("FLOATVAL");
			Boolean bCritical = (Boolean)gActivity.getProperty("CRITICAL");
			
			
			// Float stays 0 when FLOATVAL is missing or its conversion fails, so a zero float is
			// shown rather than a blank.
			double cpmfloatdouble = 0;
			try{
				if (cpmfloat!=null) cpmfloatdouble = skdu.IlvDurationToDouble(cpmfloat);
			}catch(Exception e){}
			
			String latestStart = null;
			String latestFinish = null;
			boolean isCoritical = false;
			
			String cpmfloatStr = skdu.getSKDFormat().doubleToDuration(cpmfloatdouble);
			
			
			
			if (latestStartDate !=null)
			{
				latestStart = skdu.getSKDFormat().dateTimeToDisplayString(latestStartDate,skdu.getUserLocale(),skdu.getUserTimeZone());
			}
			if (latestFinishDate !=null)
			{
				latestFinish = skdu.getSKDFormat().dateTimeToDisplayString(latestFinishDate,skdu.getUserLocale(),skdu.getUserTimeZone());
			}
			if (bCritical !=null)
			{
				isCoritical = bCritical.booleanValue();
			}
			
			String cpmcritical = skdu.getSKDFormat().booleanToString(isCoritical,skdu.getUserLocale());
			
			String latestStartTitle = skdu.getMessage("lateststart");
			String latestFinishTitle = skdu.getMessage("latestfinish");
			String floatTitle = skdu.getMessage("float");
			String criticalTitle = skdu.getMessage("critical");
	     
			String objectname=(String)gActivity.getProperty("_OBJECTNAME");
			// Other-assignment rows are titled with the work order number, then " - ", then the
			// name, joined in bidi-aware order when bidi is enabled.
			if ("OTHERASSIGNMENT".equals(objectname)){
				// prefix the name with the work order number of the other assignment
				name = SKDBidiUtil.joinBIDIWith
				(SKDUtility.getSKDUtility().isBIDIEnabled(),
						 " - ",
						 gActivity.getProperty("WONUM"),
						 name);
				
				
			}
			
	     	// Critical-path rows appear only when a late start or a late finish exists; a missing
	     	// one of the pair is passed to addTooltipPair as null.
	     	if (latestStartDate !=null || latestFinishDate!=null)
	     	{
				SKDBidiUtil.addTooltipPair(pairs,criticalTitle,cpmcritical);
		      	SKDBidiUtil.addTooltipPair(pairs,floatTitle,cpmfloatStr);
				SKDBidiUtil.addTooltipPair(pairs,latestStartTitle,latestStart);
				SKDBidiUtil.addTooltipPair(pairs,latestFinishTitle,latestFinish);
	     	}
			// Activities.hideDurationInTooltip decides per activity whether the duration row is
			// left out.
			if (!Activities.hideDurationInTooltip(gActivity)) {
	     		SKDBidiUtil.addTooltipPair(pairs,durationTitle,durationTxt);
	     	}
	     	SKDBidiUtil.addTooltipPair(pairs,startTitle,start);
	     	SKDBidiUtil.addTooltipPair(pairs,endTitle,end);
	     	// Only reservation graphics get the required-skill and assigned-skill rows.
	     	if ( (Object)ag instanceof IlvReservationGraphic){
	     		String requiredskill = skdu.getMessage("requiredskill");
				String origcraft = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCRAFT");
				String origskilllevel = (String)((MXActivity)activity).getProperty("_ASSIGNMENTSKILL");
				String origvendor = (String)((MXActivity)activity).getProperty("_ASSIGNMENTVENDOR");
				String origcontract = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCONTRACTNUM");
				// With no craft, the required side shows the crew type and crew work group
				// instead, and the contract is blanked.
				if (origcraft==null || origcraft.length()==0){
					origcraft = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCREWTYPE");
					origskilllevel = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCREWWORKGROUP");
					origvendor = (String)((MXActivity)activity).getProperty("_ASSIGNMENTVENDOR");
					origcontract = "";
				}
				SKDBidiUtil.addTooltipPair(pairs,requiredskill,
						SKDBidiUtil.joinWith(" ",
								origcraft,
								origskilllevel,
								origvendor,
								origcontract));
				// The assigned side uses the reassignment fields as they are, with no crew
				// fallback.
				String assignedskill = skdu.getMessage("assignedskill");
				String craftname = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCRAFT");
				String skilllevel = (String)((MXActivity)activity).getProperty("_REASSIGNMENTSKILL");
				String vendor = (String)((MXActivity)activity).getProperty("_REASSIGNMENTVENDOR");
				String contract = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCONTRACTNUM");
				SKDBidiUtil.addTooltipPair(pairs,assignedskill,
						SKDBidiUtil.joinWith(" ",
								craftname,
								skilllevel,
								vendor,
								contract));
			}						
	     	
	     	// Each non-blank extension tip is appended after a <br>; null or whitespace-only tips
	     	// are dropped.
	     	String extraTips="";
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
			while (activityBarIterator.hasNext()){
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				String extTipText = skdActivityBar.getToolTipCenterText(this,ag, p, t);
				if (extTipText !=null &&
						 extTipText.trim().length()>0){
					extraTips+="<br>"+extTipText;
				}
			}
	     	
		  	return SKDBidiUtil.htmlTableTooltip(name,extraTips,true,":",pairs.toArray());
		}
	    
	    /**
	     * Start-handle tooltip: the name plus the formatted start time, with extension start tips
	     * appended the same way as the centre tooltip.
	     */
	    public String getToolTipStartText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
		{
			IlvActivity activity = ag.getActivity();
	     	IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
			SKDUtility skdu = SKDUtility.getSKDUtility();	     	
	     	IGanttConfigInfo ganttConfigInfo =
						skdu.getGanttConfigInfo();
	     	
	     	String name = gActivity.getName();
	     	String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
				
				Date startTime = (Date)gActivity.getProperty("startTime");
				
				String start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(),skdu.getUserTimeZone());
				
				String extraTips="";
				SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
				Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
				while (activityBarIterator.hasNext()){
					SKDActivityBar skdActivityBar = activityBarIterator.next();
					String extTipText = skdActivityBar.getToolTipStartText(this,ag, p, t);
					if (extTipText !=null &&
							 extTipText.trim().length()>0){
						extraTips+="<br>"+extTipText;
					}
				}
			
	     	return SKDBidiUtil.htmlTableTooltip(name,extraTips,true,":",startTitle,start);
		}
	    
	    /**
	     * End-handle tooltip, built like the start tooltip but with the end time and extension end
	     * tips.
	     */
	    public String getToolTipEndText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
		{
	    	IlvActivity activity = ag.getActivity();
	     	IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
	     	SKDUtility skdu = SKDUtility.getSKDUtility();
	     	IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
	     	
	     	String name = gActivity.getName();
	     	String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
			Date endTime = (Date)gActivity.getProperty("endTime");
			String end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(),skdu.getUserTimeZone());   
			
			String extraTips="";
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
			while (activityBarIterator.hasNext()){
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				String extTipText = skdActivityBar.getToolTipEndText(this,ag, p, t);
				if (extTipText !=null &&
						 extTipText.trim().length()>0){
					extraTips+="<br>"+extTipText;
				}
			}
		    	
			
	     	return SKDBidiUtil.htmlTableTooltip(name,extraTips,true,":",endTitle,end);
		}

	    
    }
    
    /**
     * Menu action that cuts an assignment at its midpoint into the original and one new child.
     */
    public class SplitActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public SplitActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
    		
        }
        /*
         * Split the activity into two
         */
        public void actionPerformed(ActionEvent e) {
            // Example for 08:00 to 12:00: middlePoint is 2 hours, so the new child spans 10:00 to
            // 12:00 after snap rounding. The original's end is then set to the child's rounded
            // start, so the two pieces meet.
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            IlvTimeInterval timeInterval = activity.getTimeInterval();
            long start = timeInterval.getStart().getTime();
            long end = timeInterval.getEnd().getTime();
            long middlePoint = (end-start)/2;
            long firstEnd =  start + middlePoint;

            long secondStart=firstEnd;
            long secondEnd=end;
            // setAdjusting(true) groups the edits. The finally block runs even after the catch's
            // return, so reattachmodel and setAdjusting(false) follow every attempt.
            model.setAdjusting(true);
            try{
            	MXActivity secondActivity=
            		createNewAssignment(model,activity,reservation,secondStart,secondEnd);
            	secondActivity.setProperty("_PARENTASSIGNMENT",(String)((MXActivity)activity).getID());
            	activity.setEndTime((Date)secondActivity.getProperty("startTime"));
            	// An assignment still flagged as added keeps that flag; any other is marked
            	// updated.
            	String assignFlag = (String)((MXActivity)activity).getProperty("_ASSIGNMENTFLAG");
            	if (assignFlag==null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")){
            		((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTUPDATED");
    			}
    			// MXDURATION is recomputed from the shortened interval, and the resource id and
    			// type are recorded from the reservation's resource.
    			IlvDuration activityDuration = activity.getTimeInterval().getDuration(); 
    		
				double actdurationInDouble = 0;
				actdurationInDouble = skdu.IlvDurationToDouble(activityDuration); 
				((MXActivity)activity).setProperty("MXDURATION",new Double(actdurationInDouble));  								
				MXResource res = (MXResource)reservation.getResource();
				((MXActivity)activity).setProperty("_ASSIGNMENTRESID",res.getID());  								
				((MXActivity)activity).setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));  								
            	 
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        		
            }
        }
    }
    
    /**
     * Menu action that folds a split child back into its parent: the parent's duration grows by
     * the child's, and the child's reservation is removed.
     */
    public class MergeActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        MXActivity parentActivity;
        public MergeActionListener(IlvReservation reservation,MXActivity parentActivity) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
            this.parentActivity = parentActivity;
    		
        }
        /*
         * Merge the split activity back into its parent assignment
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            model.setAdjusting(true);
            try {
            	 // Durations are summed as numbers and treated as hours when converted to seconds.
            	 // A parent of 2.0 and a child of 1.5 give 3.5, or 12600 seconds, so a parent
            	 // starting 08:00 ends at 11:30. The child's own start and end are not used.
            	 IlvDuration activityDuration = activity.getTimeInterval().getDuration();
            	 IlvDuration ParentactivityDuration = parentActivity.getTimeInterval().getDuration();
 				double actdurationInDouble = 0;
				actdurationInDouble = skdu.IlvDurationToDouble(activityDuration)+
									skdu.IlvDurationToDouble(ParentactivityDuration); 
				parentActivity.setProperty("MXDURATION",new Double(actdurationInDouble));  								
				MXResource res = (MXResource)reservation.getResource();
				// The int cast truncates any fractional seconds.
				int actdurationInSecond = (int)(actdurationInDouble*60*60);
				java.util.Calendar cal = Calendar.getInstance();
				cal.setTime(parentActivity.getStartTime());
				cal.add(Calendar.SECOND,actdurationInSecond);
				parentActivity.setEndTime(cal.getTime());
            	// The child is flagged deleted, or new-deleted if it was flagged as added. It
            	// stays in the model as an activity; only its reservation is removed.
            	String assignFlag = (String)((MXActivity)activity).getProperty("_ASSIGNMENTFLAG");
            	if (assignFlag!=null && assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")){
            		((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTNEWDELETED");
    			}else{
    				((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTDELETED");
    			}
    			
    			 // contains prevents removing a reservation that is no longer in the model.
    			 if (model.contains(reservation)){
    				 model.removeReservation(reservation);
    			 }
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        		
            }
            
        }
    }
    
    /**
     * Menu action that cuts an assignment into thirds: the original keeps the first third and two
     * new children take the rest.
     */
    public class Split3ActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public Split3ActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
    		
        }
        /*
         * 
         * Split the activity into Three
         * This method is useful in an
         * unforseen break in time wherein
         * the current work is discontinuedb
         * over a period of time and then resumed again
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            // Example for 08:00 to 11:00: breakPoint is one hour, so the children span 09:00 to
            // 10:00 and 10:00 to 11:00. Any remainder from the integer division of milliseconds
            // goes to the third piece, which ends at the original end.
            IlvTimeInterval timeInterval = activity.getTimeInterval();
            long start = timeInterval.getStart().getTime();
            long end = timeInterval.getEnd().getTime();
            long breakPoint = (end-start)/3;
            long secondStart=start + breakPoint;
            long secondEnd= start + breakPoint + breakPoint;
            long thirdStart=secondEnd;
            long thirdEnd=end;
            model.setAdjusting(true);
            try{
            	MXActivity secondActivity=
            		createNewAssignment(model,activity,reservation,secondStart,secondEnd);
            	secondActivity.setProperty("_PARENTASSIGNMENT",(String)((MXActivity)activity).getID());
            	MXActivity thirdActivity=
            		createNewAssignment(model,activity,reservation,thirdStart,thirdEnd);
            	thirdActivity.setProperty("_PARENTASSIGNMENT",(String)((MXActivity)activity).getID());
            	// The original ends at the second child's rounded start. The third child is built
            	// from the unrounded secondEnd, so each child is rounded on its own.
            	activity.setEndTime((Date)secondActivity.getProperty("startTime"));
            	String assignFlag = (String)((MXActivity)activity).getProperty("_ASSIGNMENTFLAG");
            	if (assignFlag==null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")){
            		((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTUPDATED");
    			}
    			IlvDuration activityDuration = activity.getTimeInterval().getDuration(); 
    		
				double actdurationInDouble = 0;
				actdurationInDouble = skdu.IlvDurationToDouble(activityDuration); 
				((MXActivity)activity).setProperty("MXDURATION",new Double(actdurationInDouble));  								
				MXResource res = (MXResource)reservation.getResource();
				((MXActivity)activity).setProperty("_ASSIGNMENTRESID",res.getID());  								
				((MXActivity)activity).setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));  								
            	 
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        		
            }
        }
    }
    
    /**
     * Menu action that cuts an assignment at the shift working-period boundaries returned by
     * getShiftBreakPoints.
     */
    public class SplitShiftActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public SplitShiftActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
    		
        }
        /*
         * 
         * Splits based on the 
         * Shift assigned to the resource
         * The shift also may be interrupted
         * by breaks.
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            MXResource selectedresource = (MXResource)reservation.getResource();
            IlvTimeInterval timeInterval = activity.getTimeInterval();
            long start = timeInterval.getStart().getTime();
            long end = timeInterval.getEnd().getTime();
            //So starts with start and ends the array with end
            long[] breakdates= getShiftBreakPoints(selectedresource,start,end);
            model.setAdjusting(true);
            try{
            	int breaknum = breakdates.length;
            	// Sized to breaknum, but only the first breaknum-2 slots are filled.
            	MXActivity tempActivity[] = new MXActivity[breaknum];
            	for (int i = 1;i<breaknum-1;i++){
            		long breakStart = breakdates[i];
            		long breakEnd = breakdates[i+1];
            		tempActivity[i-1] = createNewAssignment(model,activity,reservation,breakStart,breakEnd);
            		tempActivity[i-1].setProperty("_PARENTASSIGNMENT",(String)((MXActivity)activity).getID());
            	}
            	// With two or fewer entries, such as the [start, end] fallback or an empty result,
            	// no child is made and the original keeps its end. It is still flagged as updated
            	// and its duration is rewritten.
            	if (breaknum > 2)
            		activity.setEndTime((Date)tempActivity[0].getProperty("startTime"));
            	String assignFlag = (String)((MXActivity)activity).getProperty("_ASSIGNMENTFLAG");
            	if (assignFlag==null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")){
            		((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTUPDATED");
    			}
    			IlvDuration activityDuration = activity.getTimeInterval().getDuration(); 
    		
				double actdurationInDouble = 0;
				actdurationInDouble = skdu.IlvDurationToDouble(activityDuration); 
				((MXActivity)activity).setProperty("MXDURATION",new Double(actdurationInDouble));  								
				MXResource res = (MXResource)reservation.getResource();
				((MXActivity)activity).setProperty("_ASSIGNMENTRESID",res.getID());  								
				((MXActivity)activity).setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));  								
            	 
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        		
            }
        }
    }
    
    
    
    /**
     * Menu action that adds a second assignment on the same resource over the same interval, after
     * snap rounding.
     */
    public class NewWorkActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public NewWorkActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
    		
        }
        /*
         * Add a new assignment covering the same time interval
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
             IlvTimeInterval timeInterval = activity.getTimeInterval();
            long start = timeInterval.getStart().getTime();
            long end = timeInterval.getEnd().getTime();
            model.setAdjusting(true);
            try{
            	createNewAssignment(model,this.activity,reservation,start,end);
            	 
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        		
            }
        }
    }

    /**
     * Menu action that flags an assignment deleted and removes its reservation; the activity
     * itself stays in the model carrying the flag.
     */
    public class DeleteWorkActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public DeleteWorkActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
        }
        /*
         * Mark the assignment as deleted and remove its reservation
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            model.setAdjusting(true);
	
            try{
            	// Assignments flagged _ASSIGNMENTADDED become _ASSIGNMENTNEWDELETED, and all
            	// others become _ASSIGNMENTDELETED.
            	String assignFlag = (String)((MXActivity)activity).getProperty("_ASSIGNMENTFLAG");
            	if (assignFlag!=null && assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")){
            		((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTNEWDELETED");
    			}else{
    				((MXActivity)activity).setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTDELETED");
    			}
            	if (model.contains(reservation)){
            		model.removeReservation(reservation);
    			}
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        	}
        }
    }
    
    /**
     * Menu action that sets MODAPPOINTMENT to true. The appointment emblem callback reads that
     * property, so the icon appears once the view is rebuilt.
     */
    public class LockActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public LockActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
        }
        /*
         * Lock the appointment
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            model.setAdjusting(true);
	
            try{
            		((MXActivity)activity).setProperty("MODAPPOINTMENT",Boolean.TRUE);            	
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        	}
        }
    }
    
    /**
     * Menu action that sets MODAPPOINTMENT to false, which hides the appointment-made emblem on
     * the next draw.
     */
    public class UnlockActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public UnlockActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
        }
        /*
         * Unlock the appointment
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
            SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
            model.setAdjusting(true);
	
            try{
            	 ((MXActivity)this.activity).setProperty("MODAPPOINTMENT",Boolean.FALSE );
            }catch(Exception ex) {
            	ex.printStackTrace();
            	return;
            }finally{
            	reattachmodel();
            	model.setAdjusting(false);
        	}
        }
    }
    
    
    
    
    
    

    /**
     * Menu action that sends the host application an event to write a work log for the assignment.
     * It changes no model data, so it neither sets adjusting nor reattaches the model.
     */
    public class EditApptRemarksActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public EditApptRemarksActionListener(IlvReservation reservation) {
            
            this.reservation = reservation;
            this.activity = reservation.getActivity();
        }
        /*
         * Send the event to write a work log for the assignment
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
        	java.util.Hashtable<String,String> values = new Hashtable<String,String>();
            
            try{
			String uniqueid;
			String objectid;
			// Ids are sent as strings; a missing _OBJECTID or _PARENTOBJID becomes the text "null"
			// through string concatenation.
			Long objectId = (Long)((MXActivity)this.activity).getProperty("_OBJECTID");
			objectid = "" + objectId;
			values.put("objectid",objectid);
			Long parentobjid = (Long)((MXActivity)this.activity).getProperty("_PARENTOBJID");
			uniqueid = ""+parentobjid;
			values.put("uniqueid",uniqueid);
			
            	// The wait pane is shown before the event is sent.
            	SKDUtility.getSKDUtility().getApplet().showGlass(SKDUtility.getSKDUtility().getMessages().skdviewer_please_wait());
            	skdu.sendEvent("writeworklog", skdu.getAppName(), values);
			
            }catch(Exception ex) {
            	ex.printStackTrace();
            }
        }
    }

    
    
    /*
     * Creates a new assignment for the input activity
     * covering the given start and end times.
     */
    public MXActivity createNewAssignment(SortGanttModel model,IlvActivity activity,IlvReservation reservation,long start,long end){
    	// Builds a child assignment that copies key properties from the source activity, gives it
    	// a reservation on the same resource, and adds both to the model under the source's
    	// parent. Any failure is printed and rethrown as a RuntimeException, which the calling
    	// listeners catch.
    	SKDUtility skdu = SKDUtility.getSKDUtility();
		// Start is rounded with HALF_DOWN and end with HALF_UP to the snap interval.
		// _ORIGINALSTARTTIME and _ORIGINALENDTIME keep the unrounded values.
		int snapToMinutes = skdu.getSnapToGridIntervalMins();
        MXActivity newactivity = new MXActivity.Factory().createActivity(new IlvTimeInterval(
        								DateTimeUtility.roundMinutes(new Date(start), snapToMinutes, RoundingMode.HALF_DOWN),
        								DateTimeUtility.roundMinutes(new Date(end), snapToMinutes, RoundingMode.HALF_UP)));
        try {
        	// The split counter is stored on the source activity: null or 0 becomes 1, otherwise
        	// it increments. The first split of A therefore gets id A_1 and the next gets A_2. The
        	// counter is written back before the child is built, so repeated splits of one source
        	// get new suffixes.
        	Integer actseq = (Integer)((MXActivity)activity).getProperty("_ASSIGNMENTACTIVITYSEQ");
        	if (actseq==null || actseq.intValue()==0){
        		actseq=Integer.valueOf(1);
        	}else {
        		actseq=Integer.valueOf(actseq.intValue()+1);
        	}
        	((MXActivity)activity).setProperty("_ASSIGNMENTACTIVITYSEQ",actseq);
        	String newspitnum=actseq.toString();
        	newactivity.setID(activity.getID()+"_"+newspitnum);
            newactivity.setName(activity.getName()+"_"+newspitnum);
            newactivity.setProperty("_OBJECTNAME", ((MXActivity)activity).getObjectName());
            newactivity.setProperty("_REFOBJECTNAME", ((MXActivity)activity).getObjectName());
            newactivity.setProperty("_OBJECTID", Long.valueOf(((MXActivity)activity).getObjectId()));
            newactivity.setProperty("_INITIALIZED", Boolean.TRUE);
            newactivity.setProperty("_ORIGINALSTARTTIME",new Date(start));
            newactivity.setProperty("_ORIGINALENDTIME",new Date(end));
            newactivity.setProperty("_READONLY",Boolean.valueOf(false));
            newactivity.setProperty("_AUTHORIZED",Boolean.TRUE);
            newactivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
	    	// New rows are flagged as added and point back to the source through
	    	// _PARENTASSIGNMENT, which getPopupMenu uses to offer a merge.
	    	newactivity.setProperty("_ASSIGNMENTFLAG","_ASSIGNMENTADDED");
	    	newactivity.setProperty("_PARENTASSIGNMENT",(String)((MXActivity)activity).getID());
	    	
			IlvDuration activityDuration = newactivity.getTimeInterval().getDuration(); 
		
			double durationInDouble = skdu.IlvDurationToDouble(activityDuration);
			newactivity.setProperty("MXDURATION",new Double(durationInDouble));  
			// Expects the assignment's parent and that parent's own parent (work order) to exist.
			// If either is null, the exception is passed on to the caller before the activity is
			// added to the model.
			IlvActivity parentActivity = model.getParentActivity(activity);
			// The grandparent is taken as the work order. Its _OBJECTID is written as _PARENTOBJID
			// on both the new and the source assignment, and the work-log action later sends it as
			// uniqueid.
			IlvActivity parentWOActivity = model.getParentActivity(parentActivity );
			newactivity.setProperty("_PARENTID",parentWOActivity.getID());
			newactivity.setProperty("_PARENTOBJID",(Long)(Long)((MXActivity)parentWOActivity).getProperty("_OBJECTID"));
			((MXActivity)activity).setProperty("_PARENTOBJID",(Long)(Long)((MXActivity)parentWOActivity).getProperty("_OBJECTID"));

	        
	        MXResource res = (MXResource)reservation.getResource();
	        // The reservation is typed ASSIGNMENT whatever the source object is.
	        IlvReservation reserv = new MXReservation.Factory().createReservation(res,newactivity);
	        ((MXReservation)reserv).setProperty("_OBJECTNAME","ASSIGNMENT");
	        ((MXReservation)reserv).setProperty("_REFOBJECTNAME","ASSIGNMENT");
	        ((MXReservation)reserv).setProperty("_INITIALIZED", Boolean.valueOf(true));
	        newactivity.setProperty("_ASSIGNMENTRESID",res.getID());  								
			newactivity.setProperty("_ASSIGNMENTRESREFOBJ",(String)res.getProperty("_REFOBJECTNAME"));  								
			String resrefobj = (String)res.getProperty("_REFOBJECTNAME");  								
			Object assignrefobj = newactivity.getProperty("_ASSIGNMENTRESREFOBJ");
			// Craft and skill are copied from the source only when neither the recorded resource
			// type nor the resource's own type is CRAFT.
			if (assignrefobj != null && !assignrefobj.equals("CRAFT")
						&& !resrefobj.equals("CRAFT")) {
				newactivity.setProperty("_ASSIGNMENTCRAFT",((MXActivity)activity).getProperty("_ASSIGNMENTCRAFT"));
				newactivity.setProperty("_ASSIGNMENTSKILL",((MXActivity)activity).getProperty("_ASSIGNMENTSKILL"));
			}
			newactivity.setProperty("_INTERNALSTATUS",((MXActivity)activity).getProperty("_INTERNALSTATUS"));
			newactivity.setProperty("_DATAGROUPNAME",((MXActivity)activity).getProperty("_DATAGROUPNAME"));
	        // The child is added under the source's parent, so it appears beside the original in
	        // the tree.
	        model.addActivity(newactivity,parentActivity);
	        model.addReservation(reserv);
             
        }catch(Exception ex) {
        	ex.printStackTrace();
        	throw new RuntimeException(ex);
        }
        return newactivity;
    }
    
    /**
     * Resets the activity filter (craft filtering and hidden rows off), re-evaluates it and
     * rebuilds the model cache, without detaching the view.
     */
    public void refreshScreen(SortGanttModel model){
    	SKDActivityAttrFilter f = (SKDActivityAttrFilter)  model.getActivityFilter();
		f.filterActivitiesBasedOnCrafts(false);
		f.showHiddenActivities(false);
		f.reEvaluate();
		model.reInitCache();

    }
    /**
     * Rebuilds the view after a model edit. The chart state is saved before detaching and restored
     * after reattaching, so the chart returns to the same state around the rebuild. In between,
     * the filter is reset, the cache is rebuilt and the filter text is cleared. A failure is
     * printed, and any step not yet reached is not run.
     */
    public void reattachmodel(){
    	SKDUtility skdu = SKDUtility.getSKDUtility();
		GanttAndResourceUsageView view = (GanttAndResourceUsageView)skdu.getApplet().getViewer().getCurrentView();
        try {
        	
			StateManager.GanttState state = new StateManager.GanttState();
			StateManager.getInstance().saveState(view.getGanttChart(), state);
	        view.detachGanttModelFromViewComponents();
	        //to attach the model back we need below
	        SortGanttModel m = skdu.getApplet().getSortAndFilterGanttModel();
	        SKDActivityAttrFilter f = (SKDActivityAttrFilter) m.getActivityFilter();
	        f.showHiddenActivities(false);
	        f.reEvaluate();
	        // The cache is rebuilt before the model is reattached, so the view components read the
	        // edited rows.
	        m.reInitCache();
	        view.applyActivityFilter("");
	        view.attachGanttModelToViewComponents();
	        StateManager.getInstance().restoreState(view.getGanttChart(), state);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    	
    }
    
    /**
     * Builds the context menu. Reservation graphics get assignment actions, or null when the
     * reservation is read-only. Any other graphic gets the menu from
     * Activities.getActivityContextMenu, or null if that throws.
     */
    public JPopupMenu getPopupMenu(IlvActivityGraphic ag,
    		IlvPoint p,
    		IlvTransformer t,
    		IlvManagerView view,
    		IlvPopupMenuManager popupMenuManager){
    	SKDUtility skdu = SKDUtility.getSKDUtility();
    	if(skdu.isDebugMode()){
    		skdu.logDebugMessage("getPopupMenu called: "+ag.getActivity().getName());
    		skdu.logDebugMessage("getPopupMenu called IlvActivityGraphic: "+ag);
    	}
    	if ((Object)ag instanceof IlvReservationGraphic){
    		IlvReservationGraphic resGraphic = (IlvReservationGraphic)(Object)ag;
    		IlvReservation reservation = resGraphic.getReservation();
    		MXReservation gReservation = (MXReservation)reservation;
    		Boolean isreadonly=(Boolean)gReservation.getProperty("_READONLY");
    		if (isreadonly !=null && isreadonly.booleanValue()==true){
    			return null;
    		}
    	JPopupMenu popup = new JPopupMenu();
    	MXResource selectedresource  = (MXResource)(reservation.getResource());
		String objectname = "";
		// Split-by-shift is offered only for a non-ROOT, non-dummy resource whose _REFOBJECTNAME
		// is LABOR or AMCREW and whose _LABORSHIFTNUM is non-empty. getShiftBreakPoints matches on
		// that shift number.
		if (selectedresource!=null){
			boolean showsplitshift = true;
			//this consolidates laborcrew and laborcraft
			String id = (String)selectedresource.getID();
			String laborResourceshift = (String)selectedresource.getProperty("_LABORSHIFTNUM");
			Boolean dummy = (Boolean)selectedresource.getProperty("_DUMMY");
			if (id.equalsIgnoreCase("ROOT") || (dummy !=null && dummy.booleanValue()==true) ){
				showsplitshift = false;
			}else {
				objectname = (String)selectedresource.getProperty("_REFOBJECTNAME");
				if (objectname !=null && !("".equals(objectname)) && (objectname.equals("LABOR") || (objectname.equals("AMCREW")))){
					if (!(laborResourceshift==null || "".equals(laborResourceshift)))
					{
						showsplitshift = true;
					}
					else{
						showsplitshift = false;
					}
				}
				else
				{
					showsplitshift = false;
				}
			}
			
			if (showsplitshift)
			{
    			JMenuItem menuItemShift = new JMenuItem(skdu.getMessage("splitshiftwork"));
    			menuItemShift.addActionListener(new SplitShiftActionListener(reservation));
    	    	popup.add(menuItemShift);
			}
    	}
    	// Plain split and three-way split are always offered for editable reservations.
    	JMenuItem menuItem = new JMenuItem(skdu.getMessage("splitwork"));
    	menuItem.addActionListener(new SplitActionListener(reservation));
    	popup.add(menuItem);
    	
    	JMenuItem menuItem0 = new
    		JMenuItem(skdu.getMessage("split3work"));
    	menuItem0.addActionListener(new Split3ActionListener(reservation));
    	popup.add(menuItem0);
        
        //For an already split element allow the merge.
        String parentAssignmentId = (String)((MXActivity)resGraphic.getActivity()).getProperty("_PARENTASSIGNMENT");
        // A merge is offered only when _PARENTASSIGNMENT names an activity still in the model. The
        // id is matched ignoring case by a preorder walk that stops at the first hit.
        SortGanttModel model = (SortGanttModel)skdu.getApplet().getAppletGanttModel().getSortAndFilterGanttModel();
        MXActivity parentActivity = null;
		if (parentAssignmentId!=null && 
				!parentAssignmentId.equals("")){
			//Parent Assignment
			Iterator activityIter = IlvGanttModelUtil.activityPreorderIterator(model);
	    	while (activityIter.hasNext()){
	    		MXActivity activity = (MXActivity)activityIter.next();
	    		String actId = activity.getID();
	    		if (actId.equalsIgnoreCase(parentAssignmentId)){
	    			parentActivity = activity;
	    			break;
	    		}
	    	}
	        
		    if (parentActivity !=null){
		    	JMenuItem menuItem10 = new JMenuItem(skdu.getMessage("mergesplitassignment"));
		    	menuItem10.addActionListener(new MergeActionListener(reservation,parentActivity));
		    	popup.add(menuItem10);
		    }
		}
        JMenuItem menuItem1 = new JMenuItem(skdu.getMessage("newassignment"));
    	menuItem1.addActionListener(new NewWorkActionListener(reservation));
    	popup.add(menuItem1);
    	
    	JMenuItem menuItem2 = new JMenuItem(skdu.getMessage("deleteassignment"));
    	menuItem2.addActionListener(new DeleteWorkActionListener(reservation));
    	popup.add(menuItem2);
    	
    	//handle for crafts and crews
    	Boolean showskilllevelwarning = (Boolean)((MXActivity)gReservation.getActivity()).getProperty("_PROPERTY_SKILLLEVELWARNING");
    	Boolean crewWarning = (Boolean)((MXActivity)gReservation.getActivity()).getProperty("_PROPERTY_CREWWARNING");
    	String menuText = skdu.getMessage("showcraftskillinfo");
    	if (crewWarning!=null && crewWarning.booleanValue()){
			showskilllevelwarning = crewWarning;
			menuText = skdu.getMessage("showcrewinfo");
    	}
	if (showskilllevelwarning != null && showskilllevelwarning.booleanValue() )
		{
			JMenuItem menuItem3 = new JMenuItem(menuText);
	    	menuItem3.addActionListener(new ShowCraftSkillActionListener(reservation));
	    	popup.add(menuItem3);
		}
	// Lock or unlock, and the notes item, appear only when the license flag is set. The lock item
	// offers the opposite of the current MODAPPOINTMENT value, with a missing value treated as
	// unlocked.
	ISKDUIInfo skdUIInfo = SKDUtility.getSKDUtility().getApplet().getSKDUIInfo();
    boolean scheduler7520LicensePresent = skdUIInfo.isScheduler7520LicensePresent();
    if (scheduler7520LicensePresent){
    	Boolean appt = (Boolean)(Boolean)((MXActivity)gReservation.getActivity()).getProperty("MODAPPOINTMENT");
		if (appt !=null && appt.booleanValue()== true){
    		JMenuItem menuItem5 = new JMenuItem(skdu.getMessage("Unlock"));
    		menuItem5.addActionListener(new UnlockActionListener(reservation));
    		popup.add(menuItem5);
    	}else {
    		JMenuItem menuItem4 = new JMenuItem(skdu.getMessage("Lock"));
    		menuItem4.addActionListener(new LockActionListener(reservation));
    		popup.add(menuItem4);
    	}
    	
    	
    	JMenuItem menuItem6 = new JMenuItem(skdu.getMessage("addViewNotes"));
		menuItem6.addActionListener(new EditApptRemarksActionListener(reservation));
		popup.add(menuItem6);
    }   	
    
    // After the menu is built, the clicked activity becomes the only selected row. Selection
    // errors are ignored and the menu is still returned.
    skdu.enforceOrientation(popup);
    try{
	     GanttAndResourceUsageView gview = (GanttAndResourceUsageView)skdu.getApplet().getViewer().getCurrentView();
	     gview.getGanttChart().deSelectAllRows();
	     gview.getGanttChart().select(ag.getActivity(),true);
    }catch(Exception e){}
    return popup;
    	}
    	try{
   	     GanttAndResourceUsageView gview = (GanttAndResourceUsageView)skdu.getApplet().getViewer().getCurrentView();
   	    return Activities.getActivityContextMenu(ag.getActivity(),gview.getGanttChart());
   	    }catch(Exception e){
   	    	return null;
   	    }
    }
    
    /*
     * This method will read the shift and get all the available intervals of
     * resource availbility and returns them in an array so that it can
     * be used to modify the gantt model.
     *
     */
    public long[] getShiftBreakPoints(MXResource resource,long start,long end){
        // Returns cut times for [start, end). Start comes first when a working-period date falls
        // after it, then each calendar date inside the range in order, then end once a date at or
        // past end is seen. For range 08:00-17:00 with dates 07:00, 12:00, 13:00, 16:00 and 18:00,
        // the result is [08:00, 12:00, 13:00, 16:00, 17:00]. With no matching shift the result is
        // empty, and if the dates run out before end, end is not appended.
        try {
        		SKDUtility skdu=SKDUtility.getSKDUtility();
	    		AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
	        	String laborResourceshift=(String)resource.getProperty("_LABORSHIFTNUM");
	        	//just assign a super no of 999 here, this is max number of breaks you can have in a date range!
	        	long[] shiftdatebreak = new long[999];
	        	//make a call to the getCalendarInfo, this is the one where the backend should 
	            //return all available breaks for the craft
	            HashMap<String,SKDCalendarInfo> calInfoMap = model.getMXGanttModel().getWorkHourList();
	            SKDWorkTime cl = new SKDWorkTime(skdu.getUserLocale(),skdu.getServerTimeZone());
	            cl.setSKDCalendarInfo(calInfoMap);
	            HashMap<String,SKDShiftWorkTime> availCalInfoMap = cl.getCalendarInfo();
	            Iterator<String> shiftCalInfoIterator = calInfoMap.keySet().iterator();
	            int breaknum =0; 
	            boolean startworking = true;
	            boolean firstbreakworking = true;
	            
	            while (shiftCalInfoIterator.hasNext()){
	            	String shift = shiftCalInfoIterator.next();
	            	// Only the shift whose key equals the resource's _LABORSHIFTNUM is read; a
	            	// null shift number matches no key.
	            	if ((shift.equals(laborResourceshift))){
		            	SKDShiftWorkTime shiftWorkTime = availCalInfoMap.get(shift);
		            	// The working-period set is a TreeSet, so dates arrive in ascending order,
		            	// which the in-range and past-end checks rely on.
		            	TreeSet<Date> availCalInfo = shiftWorkTime.getWorkingPeriodMap();
		            	Iterator<Date> availCalInfoIterator = availCalInfo.iterator();
		            	int i=0;
		            	int n = 1;
		            	while (availCalInfoIterator.hasNext()){
		                    Date availDate = availCalInfoIterator.next();
		                    
		                    if (n==2){
		                    		startworking = false;
		                    		n=0;
		                    }
	                    	// Each date is converted with the user locale and server time zone
	                    	// before it is compared with the millisecond bounds.
	                    	availDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(), 
					    		SKDUtility.getSKDUtility().getServerTimeZone(), availDate);		                    	
		                        
		                    long tempavaildate = availDate.getTime();              
		                    if (start <= tempavaildate && tempavaildate < end){
		                    	//we have a break point
		                    	if (breaknum == 0 && start < tempavaildate){
		                    		shiftdatebreak[breaknum]=start;
		                    		breaknum++;
		                    		firstbreakworking = startworking;
		                    	}
		                    	shiftdatebreak[breaknum]=tempavaildate;
		                    	breaknum++;
		                    }
		                    // A date at or past end finishes the scan. Start is added first if
		                    // nothing fell in range, so a range with no inner dates yields [start,
		                    // end].
		                    if (tempavaildate >=end ){
		                        if (breaknum==0){
		                        		shiftdatebreak[breaknum]=start;
				                    	breaknum++;
				                    	firstbreakworking = startworking;
		                    	}
			                    
		                    	shiftdatebreak[breaknum]=end;
			                    breaknum++;
		            			long[] shiftdatebreaktemp = new long[breaknum];
		            			System.arraycopy(shiftdatebreak,0,shiftdatebreaktemp,0,breaknum);   
		            			return shiftdatebreaktemp;
		                    }
		                    i++;
		                    n++;
		            	}
	            	}
	            }
		        //We might end up here if we dont have a shift assigned
				long[] shiftdatebreaktemp = new long[breaknum];
		        System.arraycopy(shiftdatebreak,0,shiftdatebreaktemp,0,breaknum);   
		        return shiftdatebreaktemp;
        }catch (Exception ex){
        	// Any failure is logged, and the whole interval is returned as one piece, which leaves
        	// the shift split with nothing to cut.
        	SKDUtility.getSKDUtility().logMessage(ex.getMessage(), ex);
        	long[] shiftdatebreaktemp = new long[2];
        	shiftdatebreaktemp[0] = start;
        	shiftdatebreaktemp[1] = end;
        	return shiftdatebreaktemp;        	
        }
        
    }

    /*
     * Makes calls to get the reservation on the activity and the resource
     * and tries to split the craft unavailbility times i.e breakdown of
     * shift, for the craft into multiple periods if there is a conflict
     * with any reservations on the resource craft
     */
    public long[] getModvailShiftBreakPoints(MXResource resource,long start,long end,long[] shiftdatebreak,int totalbreaknum,boolean firstbreakworking){
	    // Adjusts an existing cut list, the first totalbreaknum entries of shiftdatebreak, edited
	    // in place, against the resource's reservations flagged _WORK or _NONWORK. Reservations
	    // lying wholly at or before the first cut, or at or after the last, are skipped, as are
	    // later ones sharing a start already handled. For each remaining reservation, the first
	    // adjacent cut pair it matches is edited. The trimmed array of the new length is returned,
	    // and failures return [start, end].
	    try {
    			SKDUtility skdu=SKDUtility.getSKDUtility();
	    		AppletGanttModel model = skdu.getApplet().getAppletGanttModel();
	    		int breaknum =totalbreaknum;
	    		int x = 0;
	    		//Max no of reservations possible on an activity
	    		long[] testset = new long[20];
	    
				Iterator reservationIterator = model.getMXGanttModel().reservationIterator(resource);
				while (reservationIterator.hasNext()){
					IlvReservation ilvReservation = (IlvReservation)reservationIterator.next();
	            		MXReservation reservationtemp = (MXReservation)ilvReservation;
	            		//get the activity check if any of the shift break points fall in between
	            		//activity start and end
	            		MXActivity activitytemp = (MXActivity)reservationtemp.getActivity();
	            		Boolean work = (Boolean)reservationtemp.getProperty("_WORK");
	            		Boolean nonWork= (Boolean)reservationtemp.getProperty("_NONWORK");
	            		if ((work !=null && work.equals(Boolean.TRUE)) || (nonWork !=null && nonWork.equals(Boolean.TRUE))){
		                    IlvTimeInterval timeInterval = activitytemp.getTimeInterval();
		                    long starttemp = timeInterval.getStart().getTime();
		                    long endtemp = timeInterval.getEnd().getTime();
		                    //We will be shifting the activity list to accomodate
		                    if ((starttemp <= shiftdatebreak[0] && endtemp <= shiftdatebreak[0])||
		                    		(starttemp >= shiftdatebreak[breaknum-1] && endtemp >= shiftdatebreak[breaknum-1])){
		                    	continue;
		                    }
		                    //Here we have to check if the activity was already handled
		                    boolean alreadyHandled=false;
		                    for (int m=0;m<x;m++){
		                    		if (starttemp ==testset[m]){
		                    			alreadyHandled = true;
		                    		}
		                    }
		                    if (alreadyHandled){
		                    		continue;
		                    }
		                    testset[x] = starttemp;
		                    x++;
		                    //	We have a activity that needs to be handled	                    
		                    for (int m=0;m<breaknum-1;m++){
		                            long breakpointdate =shiftdatebreak[m];
		                            long nextbreakpointdate =shiftdatebreak[m+1];
		                            // An interval exactly equal to one cut pair removes both cuts
		                            // by shifting later entries two places left, so cuts [8, 12,
		                            // 13, 17] with a reservation 12-13 leave [8, 17]. The shift
		                            // reads one slot past the valid entries, so the array needs
		                            // that spare length.
		                            if (starttemp == breakpointdate && nextbreakpointdate == endtemp){
		                            		//delete Condition
		                            		for (int y=m;y<breaknum-1;y++){
		                            			shiftdatebreak[y]=shiftdatebreak[y+2];
		                            		}
		                            		shiftdatebreak[breaknum-1]=0;
		                            		shiftdatebreak[breaknum-2]=0;
		                            		breaknum = breaknum-2;
		                            		break;
		                            }else if((starttemp<breakpointdate && breakpointdate<endtemp) &&
		                            			(starttemp<nextbreakpointdate && nextbreakpointdate<endtemp)){		                            			
		                            		//activity covers two breakpoints
			                            	if (m<=0 && m>=breaknum-1){
			                            		break;
			                            	}
			                            	//delete Condition
		                            		for (int y=m;y<breaknum-1;y++){
		                            			shiftdatebreak[y]=shiftdatebreak[y+1];
		                            		}
		                            		shiftdatebreak[breaknum-1]=0;
			                        		breaknum = breaknum-1;
			                            	break;
		                            	
		                            }else if(starttemp<breakpointdate && breakpointdate<endtemp){		                            			
		                            		// activity covers the breakpoint
			                            	if (m<=0 && m>=breaknum-1){
			                            		break;
			                            	}
			                                // When only cut m lies strictly inside the interval,
			                                // it moves to the interval's start for a non-working
			                                // reservation or to its end for a working one. The
			                                // same rule applies below when the interval ends
			                                // exactly on cut m.
			                                if (nonWork !=null && nonWork.equals(Boolean.TRUE)){
			                                	shiftdatebreak[m] = starttemp;
			                                }else {
			                                	shiftdatebreak[m] = endtemp;
			                                }		                            	
		                            		break;
		                            }else if(starttemp>breakpointdate && breakpointdate>endtemp){		                            			
			                            	if (m<=0 && m>=breaknum-1){
			                            		break;
			                            	}
			                            	 //add condition
		                            		for (int y=breaknum-1;y>m;y--){
		                            			shiftdatebreak[y+1]=shiftdatebreak[y];
		                            		}
		                            		shiftdatebreak[m+1]=endtemp;
		                            		breaknum +=1;
			                            	break;
		                            	
		                            }else if(starttemp<breakpointdate && breakpointdate==endtemp){		                            			
		                            		//activity ends on the breakpoint
			                            	if (m<=0 && m>=breaknum-1){
			                            		break;
			                            	}
			                                if (nonWork !=null && nonWork.equals(Boolean.TRUE)){
			                                	shiftdatebreak[m] = starttemp;
			                                }else {
			                                	shiftdatebreak[m] = endtemp;
			                                }		                            	
		                            		break;
		                            }else if(starttemp==breakpointdate && breakpointdate<endtemp){		                            			
		                            		//activity starts on the breakpoint
			                            	if (m<=0 && m>=breaknum-1){
			                            		break;
			                            	}
			                            	//start for the activity is already fixed, now need to check for last entry or in betwen
			                            	if (shiftdatebreak[breaknum-1]<endtemp){
					                        	//delete Condition
				                            		for (int y=m;y<breaknum-1;y++){
				                            			shiftdatebreak[y]=shiftdatebreak[y+1];
				                            		}
				                            		shiftdatebreak[breaknum-1]=0;
				                            		breaknum = breaknum-1;
				                            	break;
			                            	}else{
				                                // When the interval starts on cut m and ends at or
				                                // before the last cut, cut m moves to the interval's
				                                // end; if it runs past the last cut, the branch
				                                // above removes cut m instead.
				                                shiftdatebreak[m] = endtemp;
		                            		break;
			                            	}
		                            }else if(starttemp>breakpointdate && endtemp>breakpointdate &&
		                            		(starttemp<nextbreakpointdate && endtemp<nextbreakpointdate)){		                            			
		                            		//activity fits in between two breakpoints
			                            	
			                            	 //add condition
				                            for (int y=breaknum-1;y>m;y--){
				                                // An interval lying strictly between cuts m and m+1
				                                // inserts its start and end after m and shifts later
				                                // entries two places right, so cuts [8, 17] with a
				                                // reservation 12-13 become [8, 12, 13, 17]. Writes
				                                // reach two slots past the valid entries.
				                                shiftdatebreak[y+2]=shiftdatebreak[y];
				                            }
			                            	shiftdatebreak[m+1]=starttemp;		                            
			                            	shiftdatebreak[m+2]=endtemp;
			                            	breaknum +=2;
			                            	break;	                            	
		                            }
		                    }
	            		}
				}
		        // Only the first breaknum entries, after all edits, are returned.
		        long[] shiftdatebreaktemp = new long[breaknum];
		        System.arraycopy(shiftdatebreak,0,shiftdatebreaktemp,0,breaknum);   
		        return shiftdatebreaktemp;        	
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	SKDUtility.getSKDUtility().logMessage(ex.getMessage(), ex);
        	long[] shiftdatebreaktemp = new long[2];
        	shiftdatebreaktemp[0] = start;
        	shiftdatebreaktemp[1] = end;
        	return shiftdatebreaktemp;
		}
    }
	
    /**
     * Menu action that shows a dialog comparing the required and assigned craft, skill, vendor and
     * contract. getPopupMenu offers it only when a skill or crew warning is set.
     */
    public class ShowCraftSkillActionListener implements ActionListener {
        
        IlvReservation reservation;
        IlvActivity activity;
        
        public ShowCraftSkillActionListener(IlvReservation reservation) {
            
        		this.reservation = reservation;
        		this.activity = reservation.getActivity();
        }
        /*
         * Show the required and the assigned craft and skill information
         */
        public void actionPerformed(ActionEvent e) {
            SKDUtility skdu = SKDUtility.getSKDUtility();
	
            try{
            	 String origcraft = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCRAFT");
				String origskilllevel = (String)((MXActivity)activity).getProperty("_ASSIGNMENTSKILL");
				String origvendor = (String)((MXActivity)activity).getProperty("_ASSIGNMENTVENDOR");
				String origcontract = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCONTRACTNUM");
				String craftname = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCRAFT");
				String skilllevel = (String)((MXActivity)activity).getProperty("_REASSIGNMENTSKILL");
				String vendor = (String)((MXActivity)activity).getProperty("_REASSIGNMENTVENDOR");
				String contract = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCONTRACTNUM");
				
				// Either side without a craft falls back to the crew type and work group, with
				// vendor and contract blanked.
				if (origcraft==null || origcraft.length()==0){
					origcraft = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCREWTYPE");
					origskilllevel = (String)((MXActivity)activity).getProperty("_ASSIGNMENTCREWWORKGROUP");
					origvendor = "";
					origcontract = "";
				}
				if (craftname==null || craftname.length()==0){
					craftname = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCREWTYPE");
					skilllevel = (String)((MXActivity)activity).getProperty("_REASSIGNMENTCREWWORKGROUP");
					vendor = "";
					contract = "";
				}				
                String craftskillnotmatch = skdu.getMessage("craftskillnotmatch");
                String requiredskill = skdu.getMessage("requiredskill");
                String assignedskill = skdu.getMessage("assignedskill");
                // With bidi enabled and an instance text direction available, each piece is
                // wrapped to that direction before the pieces are joined.
                if(skdu.isBIDIEnabled())
				{
            		String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection();
					if(instDir != null)
					{
						craftskillnotmatch = skdu.enforceBidiDirection(craftskillnotmatch,instDir);
						origcraft = skdu.enforceBidiDirection(origcraft,instDir);
						origskilllevel = skdu.enforceBidiDirection(origskilllevel,instDir);
						origvendor = skdu.enforceBidiDirection(origvendor,instDir);
						origcontract = skdu.enforceBidiDirection(origcontract,instDir);
						craftname= skdu.enforceBidiDirection(craftname,instDir);
						skilllevel = skdu.enforceBidiDirection(skilllevel,instDir);
						vendor = skdu.enforceBidiDirection(vendor,instDir);
						contract = skdu.enforceBidiDirection(contract,instDir);
						requiredskill = skdu.enforceBidiDirection(requiredskill,instDir);
						assignedskill = skdu.enforceBidiDirection(assignedskill,instDir);
					}
				}
				// Mirrored layouts reverse each line, with the values first and the label and
				// colon last. The normal layout fetches the labels from messages again, so bidi
				// wrapping of the labels applies only in mirrored mode.
				if (skdu.isGUIMirrored()){
					craftskillnotmatch = craftskillnotmatch+"\n"+
		origcontract+"  "+origvendor+"  "+origskilllevel+"  "+origcraft+":"+requiredskill+"\n"+
		contract+"  "+vendor+"  "+skilllevel+"  "+craftname+":"+assignedskill;
				
				}
				else
					craftskillnotmatch = craftskillnotmatch+"\n"+
				skdu.getMessage("requiredskill")+":"+origcraft+"  "+origskilllevel+"  "+origvendor+"  "+origcontract+" \n"+
				skdu.getMessage("assignedskill")+":"+craftname+"  "+skilllevel+"  "+vendor+"  "+contract;
                // The dialog is parented to the applet's first child component.
                IlvSwingUtil.showInformationDialog(SKDUtility.getSKDUtility().getApplet().getComponent(0), craftskillnotmatch);
            }catch(Exception ex) {
            	ex.printStackTrace();
            }
        }
    }    

    /**
     * Sets child bar margins as fractions of the row height. With compliance on, the row is split
     * into 37 units: 18 for the main bar, two of 8 and three gaps of 1. The main bar gets top 1/37
     * and bottom 20/37, the target bar 19/37 and 11/37, and the actual bar 28/37 and 2/37,
     * stacking main, target and actual from the top. Otherwise the main bar has no margins.
     */
    protected void prepareChildRenderers(IlvActivityGraphic activityGraphic){
    	
    	if (complianceBarsCreated   			 
    			 && isComplianceEnabled()){
			int MAINBAR_HEIGHT=18;
			int CHILDBAR_HEIGHT=8;	
			int BAR_MARGIN = 1;
			int ROWHEIGHT_ALL = MAINBAR_HEIGHT+2*CHILDBAR_HEIGHT+3*BAR_MARGIN;
			
			mainBar.setTopMargin(BAR_MARGIN/(ROWHEIGHT_ALL*1.0f));
			mainBar.setBottomMargin((1+2*CHILDBAR_HEIGHT+3*BAR_MARGIN)/(ROWHEIGHT_ALL*1.0f));
			
			targetComplianceBar.setTopMargin((MAINBAR_HEIGHT+BAR_MARGIN)/(ROWHEIGHT_ALL*1.0f));
			targetComplianceBar.setBottomMargin((1+1*CHILDBAR_HEIGHT+2*BAR_MARGIN)/(ROWHEIGHT_ALL*1.0f));
			
			actualComplianceBar.setTopMargin((MAINBAR_HEIGHT+1*CHILDBAR_HEIGHT+2*BAR_MARGIN)/(ROWHEIGHT_ALL*1.0f));
			actualComplianceBar.setBottomMargin((1+BAR_MARGIN)/(ROWHEIGHT_ALL*1.0f));
		}
		else{
			mainBar.setTopMargin(0);
			mainBar.setBottomMargin(0);
		}
	}
	
	/**
	 * Each override recomputes the margins first, so hit tests, bounds, tooltips and drawing see
	 * the layout for the current compliance setting, which can change between calls.
	 */
	public boolean contains(IlvActivityGraphic ag,IlvPoint p,
			IlvPoint tp,
			IlvTransformer t){
		prepareChildRenderers(ag);
		return super.contains(ag,p,tp,t);
	}

	public void draw(Graphics g,
			IlvActivityGraphic ag,
			IlvTransformer t){
		prepareChildRenderers(ag);
		super.draw(g,ag,t);
	}
	public IlvRect getBounds(IlvActivityGraphic ag,
			IlvTransformer t){
		prepareChildRenderers(ag);
		return super.getBounds(ag,t);
	}
	
	/**
	 * Margins are set before the child lookup, so a point is matched against the sub-bar it is
	 * drawn on.
	 */
	protected IlvActivityRenderer getRendererContaining(
			IlvActivityGraphic ag,
			IlvPoint p,
			IlvPoint tp,
			IlvTransformer t){
		prepareChildRenderers(ag);
		return super.getRendererContaining(ag,p,tp,t);
	}

	public String getToolTipText(IlvActivityGraphic ag,
			IlvPoint p,
			IlvTransformer t){
		prepareChildRenderers(ag);
		return super.getToolTipText(ag,p,t);
	}
	
	/**
	 * Redraw and relayout checks also refresh margins first, so their answers use the current
	 * layout.
	 */
	public boolean isRedrawNeeded(IlvActivityGraphic ag,
			ActivityEvent ae){
		prepareChildRenderers(ag);
		return super.isRedrawNeeded(ag,ae);
	}
	
	public boolean isRelayoutNeeded(IlvActivityGraphic ag,ActivityEvent ae){
		prepareChildRenderers(ag);
		return super.isRelayoutNeeded(ag,ae);
	}
	
	
	
	/**
	 * makeSelection refreshes margins before the selection is built, so handle positions read
	 * up-to-date main bar bounds.
	 */
	public IlvSelection makeSelection(IlvActivityGraphic ag){
		prepareChildRenderers(ag);
		return super.makeSelection(ag);
	}
	/**
	 * Selections use MyActivityBarSelection, so handles line up with the main bar rather than the
	 * full composite height.
	 */
	public IlvSelection createSelection(IlvActivityGraphic ag,String[] properties){
		return new MyActivityBarSelection(ag,properties);
	}

	class MyActivityBarSelection extends IlvActivityGraphicSelection{
		
		IlvActivityGraphic ag;
	
		public MyActivityBarSelection(IlvActivityGraphic ag,String[] properties){
			super(ag,properties);
			this.ag = ag;
		}
	
		/**
		 * Keeps the library's x for handle i but moves y to the main bar's vertical centre; bounds
		 * with y 100 and height 16 give y 108. mainBar's bounds use the margins set by the last
		 * prepareChildRenderers call.
		 */
		public IlvPoint getHandle(int i,IlvTransformer t){
			IlvPoint p = new IlvPoint();
			p.x = super.getHandle(i,t).x;
			IlvRect boundingBox = mainBar.getBounds(ag, t);
			p.y = boundingBox.y + boundingBox.height/2.0f;
			return p;
		}
	}

}
