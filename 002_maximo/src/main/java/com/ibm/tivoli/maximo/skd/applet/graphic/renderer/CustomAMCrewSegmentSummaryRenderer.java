/*
 * Draws a summary bar for one AMCREW segment of a Gantt activity. The bar is made of a main bar
 * plus start and end point symbols, and the segment is picked by sequenceNum. The constructor
 * builds the IlvActivitySummary, and building its main bar stores the inner segment bar in
 * mainBarRender. The start and end symbols read that field when they draw, to borrow its start and
 * end time properties. Both symbols check the activity's per-segment SKIP and SPLITED properties
 * first, then take their color from viewer properties keyed by the activity's data group.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.GanttAndResourceUsageView;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;
import ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Graphics;

import javax.swing.JPopupMenu;

public class CustomAMCrewSegmentSummaryRenderer extends IlvActivityCompositeRenderer {

	
	/**
	 * Segment index the start and end symbols use to build property keys such as
	 * AMCREW-SEGMENT2-SKIP; it is -1 until setSequenceNum is called. It is kept apart from the
	 * sequence number held by the main bar.
	 */
	private int sequenceNum = -1;
	private IlvActivitySummary summaryBar = null;
	/**
	 * Assigned only in the CustomAMCrewSegmentSummaryMainRenderer constructor, so getMainRender
	 * stays null if newMainBarRenderer is overridden to return another renderer. Both symbols cast
	 * this field to CustomActivityAMCrewSegmentRenderer when they draw.
	 */
	private IlvBasicActivityBar mainBarRender = null;
	public IlvBasicActivityBar getMainRender(){
		return mainBarRender;
	}
	public CustomAMCrewSegmentSummaryRenderer(){
		super();
		initializeSummary();
	}
	/**
	 * Runs from the constructor and registers the summary as a child renderer. summaryBar is also
	 * read later to place selection handles.
	 */
	protected void initializeSummary() {
		summaryBar = new IlvActivitySummary();
		summaryBar.setMainBar(newMainBarRenderer());
		summaryBar.setStartSymbol(new CustomSummaryStartRenderer());
		   summaryBar.setEndSymbol(new CustomSummaryEndRenderer());
		   addRenderer(summaryBar);
	}
	protected IlvActivityRenderer newMainBarRenderer () {
		return new CustomAMCrewSegmentSummaryMainRenderer();
	    }
	class CustomSummaryStartRenderer extends IlvActivityCompositeRenderer{
		IlvActivitySymbol summaryStart;
		SKDUtility skdu = SKDUtility.getSKDUtility();
		public CustomSummaryStartRenderer(){
			super();
			initializeSummaryStart();
		}
		protected void initializeSummaryStart(){
			summaryStart = new IlvActivitySymbol(){

				@Override
				public void draw(
						Graphics g, IlvActivityGraphic ag, IlvTransformer t) {

					IlvActivity activity = ag.getActivity();
					IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
					
					MXActivity amcrew = (MXActivity)activity;	
					
					// checking if this segment should be in the tree or not
					Boolean skip = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SKIP");
	        		// A true SKIP flag for this segment hides the symbol; a missing property still
	        		// draws it.
	        		if (skip != null && skip){
	        			return;
					}
	        		
	 	        	// split segments are not drawn on reservations
					Boolean splitted = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SPLITED");
					
					// On reservation rows a split segment's start symbol is not drawn; on activity
					// rows the split flag is ignored.
					if (ag instanceof IlvReservationGraphic && splitted != null && splitted.booleanValue()){
	        			return;
					}
					
					String datagroupname =  (String)gActivity.getProperty("_DATAGROUPNAME");
					
					// Without a _DATAGROUPNAME the color lookup falls back to amcrew. A name such
					// as AMCrew becomes amcrew, which gives the key amcrew.summary.start.
					if (datagroupname == null)datagroupname = "amcrew";
					else datagroupname = datagroupname.toLowerCase();
					
					  
					    String objectname = amcrew.getObjectName();
						 // Labor-position and tool-sequence objects get shape 3 at both ends;
						 // other objects get shape 0 here and shape 1 at the end.
						 if (objectname != null && (objectname.equalsIgnoreCase("AMCREWLABPOS") || objectname.equalsIgnoreCase("AMCREWTOOLSQ")))
							 setShape(3);
						 else 
							 setShape(0);
						 
						 
						 setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname + ".summary.start","000000")));
	        			 
						 CustomActivityAMCrewSegmentRenderer segment = (CustomActivityAMCrewSegmentRenderer)getMainRender();
					
						 // Both time properties are set to the bar's start property, so the symbol
						 // marks a single instant at the segment start.
						 setStartTimeProperty(segment.getStartTimeProperty());
						 setEndTimeProperty(segment.getStartTimeProperty());
	        	         super.draw(g, ag, t);
	        	         
				}
				
			};
			 addRenderer(summaryStart);
		 }
	}
	
	class CustomSummaryEndRenderer extends IlvActivityCompositeRenderer{
		SKDUtility skdu = SKDUtility.getSKDUtility();
		IlvActivitySymbol summaryEnd;
		public CustomSummaryEndRenderer(){
			super();
			 initializeSummaryEnd();
		}
		protected void initializeSummaryEnd(){
			summaryEnd = new IlvActivitySymbol(){

				@Override
				public void draw(Graphics g, IlvActivityGraphic ag,
						IlvTransformer t) {
						IlvActivity activity = ag.getActivity();
						IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;
						String  datagroupname =  (String)gActivity.getProperty("_DATAGROUPNAME");
	  					// checking if this segment should be in the tree or not

						
						MXActivity amcrew = (MXActivity)activity;	
						// Same skip and split checks as the start symbol, so for a given graphic
						// both ends appear or vanish together.
						Boolean skip = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SKIP");
						if (skip != null && skip.booleanValue()){
	        					return;
						}
						Boolean splitted = (Boolean) amcrew.getProperty("AMCREW-SEGMENT" + getSequenceNum() +"-SPLITED");
						
						if (ag instanceof IlvReservationGraphic && splitted != null && splitted.booleanValue()){
		        			return;
						}

	        				// Same data group fallback as the start symbol, here reading the
	        				// .summary.end key.
	        				if (datagroupname == null)datagroupname = "amcrew";
	        				else datagroupname = datagroupname.toLowerCase();
	        				
        					 String objectname = amcrew.getObjectName();
        					 if (objectname != null && (objectname.equalsIgnoreCase("AMCREWLABPOS") || objectname.equalsIgnoreCase("AMCREWTOOLSQ")))
        						 setShape(3);
        					 else 
        						 setShape(1);
	
        					 setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname + ".summary.end","000000")));
        					 CustomActivityAMCrewSegmentRenderer segment = (CustomActivityAMCrewSegmentRenderer)getMainRender();
        					
        					 // Both time properties use the bar's end property, which pins the
        					 // symbol to the segment end.
        					 setStartTimeProperty(segment.getEndTimeProperty());
        					 setEndTimeProperty(segment.getEndTimeProperty());
        					super.draw(g, ag, t);
					
				}
			};
		    addRenderer(summaryEnd);
		}
	}
	
	
	protected class CustomAMCrewSegmentSummaryMainRenderer extends IlvActivityCompositeRenderer{
		SKDUtility skdu = SKDUtility.getSKDUtility();
		public CustomAMCrewSegmentSummaryMainRenderer(){
			super();
	         // Storing the bar in the outer renderer's mainBarRender lets the start and end
	         // symbols read its time properties.
	         IlvBasicActivityBar mainBar = new MyActivityBar();
	         mainBarRender = mainBar;
	         mainBar.setStyle(1);
	         mainBar.setThickness(0);
	         addRenderer(mainBar);
		}

         public JPopupMenu getPopupMenu( IlvActivityGraphic activity,
                 IlvPoint point,
                 IlvTransformer transformer,
                 IlvManagerView view,
                 IlvPopupMenuManager pmm
               ){

            // The menu depends only on the activity and the Gantt chart of the applet's current
            // view; the clicked point and the passed-in view are not used.
            JPopupMenu menu = Activities.getActivityContextMenu(activity.getActivity(),
                    skdu.getApplet().getViewer().getCurrentView().getGanttChart());
        	 return menu;
         }

		  class MyActivityBar extends CustomActivityAMCrewSegmentRenderer{
	         }
	}
	
	public IlvSelection createSelection(IlvActivityGraphic ag,
            String[] props) {
			 
		  // Replaces the default selection so that its handles sit on the summary bar's vertical
		  // centre.
		  return new MyActivityBarSelection(ag,props);
	}
	
	
	class MyActivityBarSelection extends IlvActivityGraphicSelection {
		public MyActivityBarSelection(IlvActivityGraphic ag, String[] properties) {
			super(ag, properties);
			this.ag = ag;
		}
		IlvActivityGraphic ag;
		 /**
		  * Keeps the x of the default handle and sets y to the middle of summaryBar's bounds; for
		  * example, a box at y 20 with height 10 gives y 25.
		  */
		 public IlvPoint getHandle(int i, IlvTransformer t){
			 
			IlvPoint p = new IlvPoint();
    	 	p.x = super.getHandle(i, t).x;
 			IlvRect boundingBox = summaryBar.getBounds(ag,t);
 			p.y = boundingBox.y + (boundingBox.height/2);
 			return p;
	    }
	}
	public int getSequenceNum() {
		return sequenceNum;
	}
	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
	
}
