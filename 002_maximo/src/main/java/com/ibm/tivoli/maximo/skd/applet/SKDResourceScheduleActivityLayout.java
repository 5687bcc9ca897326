/*
 * Lays out activity graphics in Gantt rows, using a tiling policy that adjusts tile settings for
 * reservations and a pass that reorders each row's graphics. The constructor installs the policy,
 * and the policy is consulted for each graphic placed into a sub-row. For craft and crew
 * reservations it switches off constant row height before the base policy decides the fit. After
 * the base arrange has placed a row, the row's graphics array is sorted by the comparator below.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SKDResourceScheduleActivityLayout extends
		IlvActivityTileLayout {
	 
	public SKDResourceScheduleActivityLayout(
			IlvHierarchyChart chart) {
		super(chart);
		setTilingPolicy(new SKDResourceTilingPolicy());
	}	
	
	
	/**
	 * Nothing in this policy turns constant row height back on, so once a craft or crew
	 * reservation switches it off, it stays off for later graphics.
	 */
	class SKDResourceTilingPolicy extends
	IlvActivityTileLayout.DefaultTilingPolicy {
		
		public SKDResourceTilingPolicy() {
		}
	 
		@Override
		protected boolean addGraphicToSubRowIfFits(
				IlvActivityTileLayout.GraphicBounds gb,
				List<IlvActivityTileLayout.GraphicBounds> subRow,
				boolean compareBoundingBoxes) {
			
			// Only reservation graphics are adjusted; other graphics go straight to the base
			// policy. The casts below require a general activity and an MXResource, and any other
			// type throws ClassCastException.
			if (gb.getActivityGraphic() instanceof IlvReservationGraphic)
			{
				//since mx restricted to resource reservations
				IlvReservation reservation = ((IlvReservationGraphic) gb.getActivityGraphic()).getReservation();
				 IlvGeneralActivity activity = (IlvGeneralActivity) gb.getActivity();
				MXResource res = (MXResource) reservation.getResource();
				String resourcerefname=(String) res.getProperty("_REFOBJECTNAME");
				 // The constant-first equals calls make a null _REFOBJECTNAME match neither value,
				 // so it takes the else branch.
				 if (("CRAFT".equals(resourcerefname)) || ("AMCREWT".equals(resourcerefname))){
					 //only 1
					 setCompareBoundingBoxes(compareBoundingBoxes);  
                     //display stuff in next row
                     if (isConstantRowHeight())
                      {
                       setConstantRowHeight(false);
        
                      }
				 }
				 else
				 {
					 setCompareBoundingBoxes(compareBoundingBoxes);  
	                  if (!isConstantRowHeight())
	                  {
	                   setConstantRowHeight(false);
	                  }
	                  Boolean isreadonly=(Boolean) activity.getProperty("_READONLY");
	                  String objectname=(String) activity.getProperty("_OBJECTNAME");
	                  if ((isreadonly !=null) && (isreadonly))
	                  {
	                	 //really rare because this is reservation
	                  }
	                }
					  
	               
	             }
			// Whatever was changed above, the fit decision itself is left to the base policy with
			// the caller's flag.
			return super.addGraphicToSubRowIfFits(gb, subRow,compareBoundingBoxes);
		}
	}
	
	  /**
	   * Sorts the graphics array after the base layout has placed them, so only the array order
	   * changes, not the positions. The comparator acts only when either activity is read-only: it
	   * puts work first, then non-work, then OTHERASSIGNMENT, then the rest. Each activity is given
	   * a rank in that order and the two ranks are compared.
	   */
	  @Override
	  public void arrange(final IlvGanttRow row, 
              final IlvActivityGraphic[] graphics) {
		  super.arrange( row,  graphics);
		  // Arrays.sort on objects is stable, so graphics the comparator treats as equal keep the
		  // order the base layout left.
		  Arrays.sort(graphics, 
		  new Comparator<IlvActivityGraphic>(){
	
	
	  @Override
	  public int compare(IlvActivityGraphic ag1, IlvActivityGraphic ag2) {
	
		  IlvGeneralActivity activity1 = (IlvGeneralActivity) ag1.getActivity();
		  IlvGeneralActivity activity2 = (IlvGeneralActivity) ag2.getActivity();
		  Boolean isreadonly1=(Boolean) activity1.getProperty("_READONLY");
          String objectname1=(String) activity1.getProperty("_OBJECTNAME");
          Boolean isreadonly2=(Boolean) activity2.getProperty("_READONLY");
          String objectname2=(String) activity2.getProperty("_OBJECTNAME");
		  // A missing _READONLY counts as false; ranking applies as soon as either side is
		  // read-only.
		  if (((isreadonly1 !=null) && (isreadonly1))||
				  ((isreadonly2 !=null) && (isreadonly2)))
          {
			  
			  // order is 
			  // worked
			  // non work
			  // other assignments
			  // others
			  Boolean work1 = (Boolean) activity1
                      .getProperty("_WORK");
              Boolean nonWork1 = (Boolean) activity1
                      .getProperty("_NONWORK");
              
              Boolean work2 = (Boolean) activity2
                      .getProperty("_WORK"); 
              Boolean nonWork2 = (Boolean) activity2
                      .getProperty("_NONWORK");
               
              // Example: a read-only work activity (rank 0) against an OTHERASSIGNMENT one (rank
              // 2) gives 0 - 2 = -2, so the work graphic sorts first.
              return rank(work1, nonWork1, objectname1) - rank(work2, nonWork2, objectname2);
             }
		  
                  // Two editable activities compare equal and keep their relative order.
                  return 0;
		  
              }

	  // Null flags count as false. An activity flagged as both work and non-work ranks 0, because
	  // the work test comes first.
	  private int rank(Boolean work, Boolean nonWork, String objectname) {
		  return (work != null && work.equals(Boolean.TRUE)) ? 0
                  : (nonWork != null && nonWork.equals(Boolean.TRUE)) ? 1
                  : ((objectname !=null) && (objectname.equals("OTHERASSIGNMENT"))) ? 2 : 3;
	  }
      });
	  }
    /**
     * Ignores the single graphic passed in and re-sorts the whole row through the array version,
     * so both entry points produce the same order.
     */
    public void arrange(final IlvGanttRow row, final IlvActivityGraphic graphic) {
     arrange(row, row.getActivityGraphics());
    }
	

}
