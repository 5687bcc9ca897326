/*
 * Draws a summary activity in the Gantt chart as a main bar plus start and end symbols, with two
 * compliance bars under them when the renderer is built for them. The constructor adds the
 * compliance bars first, then an IlvActivitySummary. The inner renderers of that summary store
 * themselves into the outer fields summaryMainBar, summaryStartSymbol and summaryEndSymbol as they
 * are constructed. Draw, hit-test, bounds, tooltip, redraw, relayout and selection calls each run
 * prepareChildRenderers first, which sets the children's vertical margins by whether compliance is
 * enabled at that moment. Colors come from viewer properties keyed by the activity's lower-cased
 * data group, and tooltips are title/value tables built through SKDBidiUtil.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * This class extends the IlvActivityCompositeRenderer to add some 
 * functionality to a default activity bar.  It will provide children 
 * for the bar as required.
 */
public class CustomSummaryRenderer extends IlvActivityCompositeRenderer {

	/**
	 * Fills the bottom band of the row when compliance is shown; stays null unless the constructor
	 * was passed true.
	 */
	private ActualDateComplianceActivityBar actualComplianceBar;
	/**
	 * Fills the middle band, between the main bar and the actual compliance bar; stays null unless
	 * the constructor was passed true.
	 */
	private TargetDateComplianceActivityBar targetComplianceBar;
	/**
	 * True only when both compliance bars were built, so prepareChildRenderers never touches the
	 * compliance fields while they are null.
	 */
	private boolean complianceBarsCreated;
	/**
	 * Assigned by the CustomSummaryMainRenderer constructor rather than here;
	 * prepareChildRenderers sets its margins.
	 */
	private IlvActivityBar summaryMainBar;
	/**
	 * Assigned inside CustomSummaryStartRenderer.initializeSummaryStart; its margins are kept
	 * equal to the main bar's.
	 */
	private IlvActivitySymbol summaryStartSymbol;
	/**
	 * Assigned inside CustomSummaryEndRenderer.initializeSummaryEnd; its margins are kept equal to
	 * the main bar's.
	 */
	private IlvActivitySymbol summaryEndSymbol;

	/**
	 * The composite holding the main bar and both symbols; MyActivityBarSelection reads its bounds
	 * to place handles.
	 */
	private IlvActivitySummary summaryBar = null;

	/**
	 * Builds a renderer with only the summary children, so the compliance layout branch is never
	 * taken.
	 */
	public CustomSummaryRenderer() {
	    this(false);
	}

	  /**
	   * The compliance bars are added before initializeSummary adds the summary, so they come
	   * first among the child renderers. initializeSummary must run in every constructor, because
	   * prepareChildRenderers dereferences the three summary fields it fills without checking for
	   * null.
	   */
	  public CustomSummaryRenderer(boolean addComplianceBars)
	  {
	    actualComplianceBar = null;
	    targetComplianceBar = null;
	    complianceBarsCreated = false;
	    summaryMainBar = null;
	    summaryStartSymbol = null;
	    summaryEndSymbol = null;
	    if (addComplianceBars)
	    {
	      actualComplianceBar = new ActualDateComplianceActivityBar();
	      addRenderer(actualComplianceBar);
	
	      targetComplianceBar = new TargetDateComplianceActivityBar();
	      addRenderer(targetComplianceBar);
	      
	      complianceBarsCreated = true;
	    }
	    initializeSummary();
	  }
	  
	  /**
	   * Read from the SKDUtility singleton on each call, so the layout follows changes to this
	   * setting without rebuilding the renderer.
	   */
	  public boolean isComplianceEnabled() {
		  return SKDUtility.getSKDUtility().isComplianceEnabled();
	  }

	/**
	 * Builds the summary bar from the main bar renderer and the start and
	 * end symbols.
	 * 
	 */
	protected void initializeSummary() {
		// Constructing the main, start and end renderers here also fills summaryMainBar,
		// summaryStartSymbol and summaryEndSymbol, as a side effect of their constructors.
		summaryBar = new IlvActivitySummary();
		summaryBar.setMainBar(newMainBarRenderer());
		summaryBar.setStartSymbol(new CustomSummaryStartRenderer());
		summaryBar.setEndSymbol(new CustomSummaryEndRenderer());
		addRenderer(summaryBar);
	}

	/**
	 * Overridable hook for the main bar. summaryMainBar is set only by the
	 * CustomSummaryMainRenderer constructor, so an override returning another renderer leaves that
	 * field null when prepareChildRenderers uses it.
	 */
	protected IlvActivityRenderer newMainBarRenderer() {
		return new CustomSummaryMainRenderer();
	}

	// /// Custom Renderers
	protected class CustomSummaryMainRenderer extends
			IlvActivityCompositeRenderer {

		/**
		 * Singleton captured at construction; used for the context menu and, through the enclosing
		 * instance, for the bar colors.
		 */
		SKDUtility skdu;

		public CustomSummaryMainRenderer() {

			skdu = SKDUtility.getSKDUtility();
			// MyActivityBar is an inner class, so its draw can reach skdu here; storing it in
			// summaryMainBar lets the outer renderer adjust its margins.
			IlvActivityBar mainBar = new MyActivityBar();
			summaryMainBar = mainBar;
			mainBar.setStyle(1);
			mainBar.setThickness(0);
			addRenderer(mainBar);
		}

		/**
		 * Shows the activity context menu that Activities builds for the Gantt chart of the
		 * viewer's current view; the point, transformer, view and menu manager arguments are not
		 * used.
		 */
		public JPopupMenu getPopupMenu(IlvActivityGraphic activity,
                                               IlvPoint point,
                                               IlvTransformer transformer,
                                               IlvManagerView view,
                                               IlvPopupMenuManager popupMenuManager)
		{
			return Activities.getActivityContextMenu(activity.getActivity(), skdu.getApplet().getViewer().getCurrentView().getGanttChart());
		}

		class MyActivityBar extends IlvActivityBar {

			  /**
			   * Builds the tooltip for the middle of the bar as an HTML table headed by the
			   * activity name. pairs is a flat list alternating title and value, and it is passed
			   * to htmlTableTooltip as an array.
			   */
			  public String getToolTipCenterText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
			  {
			    List<Object> pairs = new ArrayList<Object>();
			
			    IlvActivity activity = ag.getActivity();
			    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;			    
			    Object objectName = gActivity.getProperty("_OBJECTNAME");
			    Object grpName = gActivity.getProperty("_DATAGROUPNAME");
			    
			    SKDUtility skdu = SKDUtility.getSKDUtility();
			    com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
			    String name = gActivity.getName();
			    String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
			    String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
			    Date startTime = (Date) gActivity.getProperty("startTime");
			    Date endTime = (Date) gActivity.getProperty("endTime");
			    String start="", end="";
			    
			    // For PM activities whose server and user time zones differ, and for all others,
			    // start and end are formatted with the user's locale and time zone.
			    if (com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
			    		((objectName != null && objectName.equals("PM") ) || (grpName != null && grpName.equals("PM")))){
			    	
			    	start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	  
			    } else {
			    	  start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	  end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	  
			      }
			    
			    
			      // Stays 0 if durationBetweenTwoDates throws, so the tooltip then shows a zero
			      // duration instead of failing.
			      double durationInDouble = 0;
			      
			      //Get the duration in double
			      try {
			    	  durationInDouble = com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration.getSKDActivityDuration().durationBetweenTwoDates(startTime, endTime, skdu.getSKDFormat(), skdu.getUserLocale());
			      }
			      catch (Exception e) {
			    	  
			      }
			      
			      String durationTitle = skdu.getMessage("duration");
			      String durationTxt = skdu.getSKDFormat().doubleToDuration(durationInDouble);
			     
			      // Critical-path values; any of them may be absent from the activity, and each is
			      // handled separately below.
			      Date latestStartDate = (Date)gActivity.getProperty("LATESTART");
			      Date latestFinishDate = (Date)gActivity.getProperty("LATEFINISH");
			      IlvDuration cpmfloat = (IlvDuration)gActivity.getProperty("FLOATVAL");
			      Boolean bCritical = (Boolean)gActivity.getProperty("CRITICAL");
			      // A missing or unconvertible FLOATVAL leaves this at 0, which is shown as a zero
			      // duration.
			      double cpmfloatdouble = 0;
			   
				  try {	
			        	    if(cpmfloat != null)
			        		      cpmfloatdouble = skdu.IlvDurationToDouble(cpmfloat);
				  } catch (Exception e){
			    	  
				  }

			     
			      String latestStart = null, latestFinish = null, cpmcritical = null;
			      boolean isCoritical = false;
			      String cpmfloatStr = skdu.getSKDFormat().doubleToDuration(cpmfloatdouble);
			      
			      if(latestStartDate != null)
			    	  latestStart = skdu.getSKDFormat().dateTimeToDisplayString(latestStartDate,skdu.getUserLocale(), skdu.getUserTimeZone());
			      
			      if(latestFinishDate != null)
			    	  latestFinish = skdu.getSKDFormat().dateTimeToDisplayString(latestFinishDate,skdu.getUserLocale(), skdu.getUserTimeZone());
			      
 			      // A missing CRITICAL property is shown as false.
 			      if(bCritical != null)
 			    	  isCoritical = bCritical.booleanValue();
			      
 			      cpmcritical = skdu.getSKDFormat().booleanToString(isCoritical, skdu.getUserLocale()); 
			      
			      String latestStartTitle = skdu.getMessage("lateststart");
			      String latestFinishTitle = skdu.getMessage("latestfinish");
			      String floatTitle = skdu.getMessage("float");
			      String criticalTitle = skdu.getMessage("critical");

			      name = gActivity.getName();
			     
			      // The critical, float and latest-date rows appear only when at least one latest
			      // date is set. A missing latest date is passed as a null value. For example,
			      // LATESTART set and LATEFINISH absent gives four CPM rows, the last with a null
			      // value.
			      if (latestStartDate != null || latestFinishDate != null) {  //only if set
			    	  com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,criticalTitle,cpmcritical);
			    	  com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,floatTitle,cpmfloatStr);
			    	  com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,latestStartTitle,latestStart);
			    	  com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,latestFinishTitle,latestFinish);			    	
			      }
			      
			      // After the CPM rows come duration (unless Activities hides it for this
			      // activity), then start, then end.
			      if (!Activities.hideDurationInTooltip(gActivity)) {
			    	  com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,durationTitle,durationTxt);
			      }
			      com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,startTitle,start);
			      com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.addTooltipPair(pairs,endTitle,end);
			      
			      
			      return com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.htmlTableTooltip(name, null, true, ":", pairs.toArray());    
			
			  }
	          
			  /**
			   * Sets this bar's colors from the activity's data group just before the default
			   * drawing, so each activity gets its own group's colors.
			   */
			  public void draw(Graphics g, IlvActivityGraphic ag,
						IlvTransformer t) {					 		
				    IlvActivity activity = ag.getActivity();
				    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
					String datagroupname =  (String)gActivity.getProperty("_DATAGROUPNAME");
					// An activity without a data group is colored as a workorder. Lower-casing
					// builds keys such as pm.summary.background for group PM.
					if (datagroupname == null)
						datagroupname = "workorder";
					else
						datagroupname = datagroupname.toLowerCase();
					// Crew labor and crew tool activities return before super.draw, so their
					// summary bar is not painted at all.
					if ( datagroupname.equalsIgnoreCase("AMCREWLABOR") || datagroupname.equalsIgnoreCase("AMCREWTOOL")) return;
					setBackground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.background","cccc99")));
					
					// The foreground falls back from group.summary.foreground to group.foreground,
					// and then to the built-in default when neither is configured.
					String fgColor = skdu.getViewerProperty(datagroupname+ ".summary.foreground","");
					if (fgColor.equals(""))
						fgColor = skdu.getViewerProperty(datagroupname+ ".foreground",  "000000");
					
					setForeground(skdu.decodeColor(fgColor));
					super.draw(g, ag, t);					
		      }
			  	  
			  /**
			   * Tooltip for the start edge of the bar: one start-time row under the activity name,
			   * in the user's locale and time zone.
			   */
			  public String getToolTipStartText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
			  {
				    IlvActivity activity = ag.getActivity();
				    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
				    Object objectName = gActivity.getProperty("_OBJECTNAME");
				    SKDUtility skdu = SKDUtility.getSKDUtility();
				    com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
				    String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
				    Date startTime = (Date) gActivity.getProperty("startTime");
				    Object grpName = gActivity.getProperty("_DATAGROUPNAME");
				    String start = "";
				    if (com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
				    		((objectName != null && objectName.equals("PM") ) || (grpName != null && grpName.equals("PM")))){
				    	start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
				    	  
				    } else {
				    	  start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
				      }
				    String name = gActivity.getName();
				    return com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.htmlTableTooltip(name, null, true, ":", new Object[] {startTitle, start});
			  }

			  /**
			   * Tooltip for the end edge of the bar: one end-time row under the activity name, in
			   * the user's locale and time zone.
			   */
			  public String getToolTipEndText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
			  {
				    IlvActivity activity = ag.getActivity();
				    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
				    Object objectName = gActivity.getProperty("_OBJECTNAME");
				    SKDUtility skdu = SKDUtility.getSKDUtility();
				    com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
				    String name = gActivity.getName();
				    String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
				    Date endTime = (Date) gActivity.getProperty("endTime");
				    Object grpName = gActivity.getProperty("_DATAGROUPNAME");
				    String end = "";
				    if (com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
				    		((objectName != null && objectName.equals("PM") ) || (grpName != null && grpName.equals("PM")))){				    		
				    	  end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
				    	  
				    } else {
						  end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
									      }
				      		
				    
				    return com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.htmlTableTooltip(name, null, true, ":", new Object[] {endTitle, end});
			  }
			
		}
	}

    /**
     * Composite wrapping one IlvActivitySymbol that marks the summary's start. Its constructor
     * stores that symbol in the outer summaryStartSymbol.
     */
    class CustomSummaryStartRenderer extends IlvActivityCompositeRenderer {

        IlvActivitySymbol summaryStart;
		SKDUtility skdu;
        
        public CustomSummaryStartRenderer() {
        	skdu = SKDUtility.getSKDUtility();
            initializeSummaryStart();
        }

        protected void initializeSummaryStart() {
            
            // The anonymous symbol sets its own shape, color and time properties on every draw.
            // These settings stay on the shared symbol until the next activity is drawn.
            summaryStart = new IlvActivitySymbol(){	
        	    
        	  // Shows the same single start-time table as the main bar's start tooltip.
        	  public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
        	  {
        	    IlvActivity activity = ag.getActivity();
        	    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
        	    Object objectName = gActivity.getProperty("_OBJECTNAME");
        	    SKDUtility skdu = SKDUtility.getSKDUtility();
        	    com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
        	    String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
        	    Date startTime = (Date) gActivity.getProperty("startTime");
			    Object grpName = gActivity.getProperty("_DATAGROUPNAME");
        	    String start = "";
        	    if (com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
			    		((objectName != null && objectName.equals("PM") ) || (grpName != null && grpName.equals("PM")))){
			    	start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	  
			    } else {
			    	  start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(), skdu.getUserTimeZone());
        	    }
        	    
        	    String name = gActivity.getName();
        	    return com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.htmlTableTooltip(name, null, true, ":", new Object[] {startTitle, start});
        	  }
        	 
        	  
        	  // Pointing both the start and end time properties at startTime pins the symbol to
        	  // the single instant the activity starts. Crew labor and tool groups return before
        	  // anything is set or drawn. The color comes from group.summary.start.
        	  public void draw(Graphics g, IlvActivityGraphic ag,
  					IlvTransformer t) {					 
        	        IlvActivity activity = ag.getActivity();
        		    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
        			String datagroupname =  (String)gActivity.getProperty("_DATAGROUPNAME");
        			if (datagroupname == null)
        				datagroupname = "workorder";
        			else
        				datagroupname = datagroupname.toLowerCase();
					if ( datagroupname.equalsIgnoreCase("AMCREWLABOR") || datagroupname.equalsIgnoreCase("AMCREWTOOL")) return;
					setShape(0);
        		    setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.start", "000000")));
        			setStartTimeProperty("startTime");
                    setEndTimeProperty("startTime");
        			super.draw(g, ag, t);
        	  }
          };
          
          // Stored so that prepareChildRenderers can give it the same margins as the main bar.
          summaryStartSymbol = summaryStart;  
          addRenderer(summaryStart);
      }
     
    }

    /**
     * Mirror of the start renderer for the summary's end; its constructor stores its symbol in the
     * outer summaryEndSymbol.
     */
    class CustomSummaryEndRenderer extends IlvActivityCompositeRenderer {

		SKDUtility skdu;
		IlvActivitySymbol summaryEnd;
		
		public CustomSummaryEndRenderer() {
			skdu = SKDUtility.getSKDUtility();
            initializeSummaryEnd();
        }

        protected void initializeSummaryEnd() {
            summaryEnd = new IlvActivitySymbol(){
        	  // Shows the same single end-time table as the main bar's end tooltip.
        	  public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
        	  {
        	    IlvActivity activity = ag.getActivity();
        	    IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
        	    Object objectName = gActivity.getProperty("_OBJECTNAME");
        	    SKDUtility skdu = SKDUtility.getSKDUtility();
        	    com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
        	    String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
        	    Date endTime = (Date) gActivity.getProperty("endTime");
			    Object grpName = gActivity.getProperty("_DATAGROUPNAME");
        	    String end = "";
			    if (com.ibm.tivoli.maximo.skd.applet.util.SKDUtility.getSKDUtility().areServerAndUserTZDifferent() &&
			    		((objectName != null && objectName.equals("PM") ) || (grpName != null && grpName.equals("PM")))){			    		
			    	  end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
			    	  
			    	} else {
					  end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(), skdu.getUserTimeZone());
        	    }
        	    
        	    String name = gActivity.getName();
        	    return com.ibm.tivoli.maximo.skd.applet.util.SKDBidiUtil.htmlTableTooltip(name, null, true, ":", new Object[] {endTitle, end});
        	  }
	          	
        	  // Pointing both time properties at endTime pins the symbol to the activity's end
        	  // instant. The color comes from group.summary.end, and crew labor and tool groups
        	  // are skipped.
        	  public void draw(Graphics g, IlvActivityGraphic ag,
  					IlvTransformer t) {
        		  
					IlvActivity activity = ag.getActivity();
		      		IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
        			String datagroupname =  (String)gActivity.getProperty("_DATAGROUPNAME");
        			if (datagroupname == null)
        				datagroupname = "workorder";
        			else
        				datagroupname = datagroupname.toLowerCase();
					if ( datagroupname.equalsIgnoreCase("AMCREWLABOR") || datagroupname.equalsIgnoreCase("AMCREWTOOL")) return;
        		  	setShape(0);
        		    setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.end", "000000")));
        		    setStartTimeProperty("endTime");
                    setEndTimeProperty("endTime");
        		    super.draw(g, ag, t);
        	  }
          };
          
          // Stored so that prepareChildRenderers can give it the same margins as the main bar.
          summaryEndSymbol = summaryEnd;  
          addRenderer(summaryEnd);
        }      
    }
	
    
  /**
   * Margins are fractions of the row height, taken from the top and from the bottom. ag is not
   * consulted, so every activity drawn by this renderer gets the same layout.
   */
  protected void prepareChildRenderers(IlvActivityGraphic ag)
  {
    if ((complianceBarsCreated) && (isComplianceEnabled()))
    {
      // With these sizes ROWHEIGHT_ALL is 18 + 2 * 8 + 3 * 1 = 37, the denominator of every
      // fraction below.
      int MAINBAR_HEIGHT = 18;
      int CHILDBAR_HEIGHT = 8;
      int BAR_MARGIN = 1;
      int ROWHEIGHT_ALL = MAINBAR_HEIGHT + 2 * CHILDBAR_HEIGHT + 3 * BAR_MARGIN;

      // The main bar and both symbols share the top band: top margin 1/37 ≈ 0.027 and bottom
      // margin (1 + 16 + 1 + 2)/37 = 20/37 ≈ 0.541, leaving 16/37 of the row.
      summaryMainBar.setTopMargin(BAR_MARGIN / (1.0F * ROWHEIGHT_ALL));
      summaryMainBar.setBottomMargin((BAR_MARGIN + 2 * CHILDBAR_HEIGHT + 1 + 2 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));

      summaryStartSymbol.setTopMargin(BAR_MARGIN / (1.0F * ROWHEIGHT_ALL));      
      summaryStartSymbol.setBottomMargin((BAR_MARGIN + 2 * CHILDBAR_HEIGHT + 1 + 2 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));
      
      summaryEndSymbol.setTopMargin(BAR_MARGIN / (1.0F * ROWHEIGHT_ALL));      
      summaryEndSymbol.setBottomMargin((BAR_MARGIN + 2 * CHILDBAR_HEIGHT + 1 + 2 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));
      
      // Target bar: top (18 + 1)/37 ≈ 0.514 and bottom (1 + 8 + 1 + 1)/37 = 11/37 ≈ 0.297, leaving
      // 7/37 in the middle.
      targetComplianceBar.setTopMargin((MAINBAR_HEIGHT + BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));
      targetComplianceBar.setBottomMargin((BAR_MARGIN + 1 * CHILDBAR_HEIGHT + 1 + 1 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));

      // Actual bar: top (18 + 8 + 2)/37 = 28/37 ≈ 0.757 and bottom 2/37 ≈ 0.054, leaving 7/37 at
      // the foot of the row.
      actualComplianceBar.setTopMargin((MAINBAR_HEIGHT + 1 * CHILDBAR_HEIGHT + 2 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));
      actualComplianceBar.setBottomMargin((BAR_MARGIN + 0 * CHILDBAR_HEIGHT + 1 + 0 * BAR_MARGIN) / (1.0F * ROWHEIGHT_ALL));
    } else {
      // Without compliance the summary children fill the whole row again. The compliance bars,
      // possibly null, are left untouched.
      summaryMainBar.setTopMargin(0.0F);
      summaryMainBar.setBottomMargin(0.0F);
      summaryStartSymbol.setTopMargin(0.0F);
      summaryStartSymbol.setBottomMargin(0.0F);
      summaryEndSymbol.setTopMargin(0.0F);
      summaryEndSymbol.setBottomMargin(0.0F);      
    }
  }

	/**
	 * Hit-testing uses the child margins, so they are refreshed first to match the current
	 * compliance setting.
	 */
	public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t)
	{
		prepareChildRenderers(ag);
	    return super.contains(ag, p, tp, t);
	}
	
	public void draw(Graphics g, IlvActivityGraphic ag, 
								IlvTransformer t) {

		prepareChildRenderers(ag);
	    super.draw(g, ag, t);
	    		
	}
	
	/**
	 * Bounds depend on the same margins, so they are refreshed before the children are measured.
	 */
	public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
	  {
	    prepareChildRenderers(ag);
	    return super.getBounds(ag, t);
	  }

	/**
	 * Picks the child under the point after the margins are refreshed, so the compliance bands are
	 * found where they are drawn.
	 */
	protected IlvActivityRenderer getRendererContaining(IlvActivityGraphic ag, IlvPoint point, IlvPoint delta, IlvTransformer tf)
	  {
	    prepareChildRenderers(ag);
	    return super.getRendererContaining(ag, point, delta, tf);
	  }
	
	public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
	 {
	    prepareChildRenderers(ag);
	    return super.getToolTipText(ag, p, t);
	}
	  
	/**
	 * Refreshes the margins before delegating, so the decision is made against the current layout.
	 */
	public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
	    prepareChildRenderers(ag);
	    return super.isRedrawNeeded(ag, e);
	}

	public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
	    prepareChildRenderers(ag);
	    return super.isRelayoutNeeded(ag, e);
	}

	/**
	 * Margins are refreshed before the selection object is built from the current layout.
	 */
	public IlvSelection makeSelection(IlvActivityGraphic ag)
	{
	    prepareChildRenderers(ag);
	    return super.makeSelection(ag);
	}

	/**
	 * Returns MyActivityBarSelection so that selection handles sit on the summary bar's vertical
	 * centre.
	 */
	public IlvSelection createSelection(IlvActivityGraphic ag, String[] s) {
		return new MyActivityBarSelection(ag, s);
	}
	
	class MyActivityBarSelection extends IlvActivityGraphicSelection {

		IlvActivityGraphic ag;
		
		public MyActivityBarSelection(IlvActivityGraphic ag, String[] properties) {
			super(ag, properties);
			this.ag = ag;
		}

		/**
		 * Keeps the x of the default handle for index i and replaces y with the midpoint of
		 * summaryBar's bounds. For bounds with y = 40 and height 20, the handle is placed at y =
		 * 50.
		 */
		public IlvPoint getHandle(int i, IlvTransformer t)
		{
			IlvPoint p = new IlvPoint();
			p.x = super.getHandle(i, t).x;
			IlvRect boundingBox = summaryBar.getBounds(ag, t);
			p.y = boundingBox.y + boundingBox.height / 2.0F;
			return p;
		}

	}
}
