/*
 * Models one work-order activity's time span, planned hours and resource quantity, and splits that
 * work over the shifts attached to it. Callers register shifts with addOverlappingShifts, which,
 * unless overlapping is allowed, trims each new shift against the ones already stored.
 * getHoursInShift and getFractionOverlap then read that shared list to give the portion, in
 * minutes, that falls to the shift starting at a given date. Working-hour lookups go through an
 * SKDActivityDuration built from the user and the Gantt model. Instances sort by activity start
 * date.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.util.DateRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;

public class WOActivity implements Comparable<WOActivity> {
	public DateRange period;
	/**
	 * Set only by the eight-argument constructor and stays null otherwise, which turns off the
	 * interruption-shift filter in getFractionOverlap.
	 */
	public DateRange intShiftPeriod;
	double hours;
	double resource_qty;
	boolean interruptible;
	
	/**
	 * When true, shifts are stored as given; when false, addOverlappingShifts trims each new shift
	 * against those already stored.
	 */
	boolean useOverlappingShifts = false;

	/**
	 * Kept in insertion order; getFractionOverlap gives any remainder to the last element, not to
	 * the latest shift in time.
	 */
	private ArrayList<Shift> overlappingShifts = new ArrayList<Shift>();
	
	public WOActivity(Date activityStartDate, Date activityEndDate, double hours, 
			double resource_qty, boolean interruptibleFlag, boolean useOverlappingShifts) {
		period = new DateRange(activityStartDate, activityEndDate);
		this.hours = hours;
		this.resource_qty = resource_qty;
		this.interruptible = interruptibleFlag;
		this.useOverlappingShifts = useOverlappingShifts;
	}
	
	public WOActivity(Date activityStartDate, Date activityEndDate, double hours, 
			double resource_qty, boolean interruptibleFlag, 
			boolean useOverlappingShifts, Date intShiftStartTime, Date intShiftEndTime) {
		this(activityStartDate, activityEndDate, hours, resource_qty, interruptibleFlag, useOverlappingShifts);
		
		this.intShiftPeriod = new DateRange(intShiftStartTime, intShiftEndTime);
	}

	public boolean getInterruptible() {
		return interruptible;
	}

	public Date getActivityStartDate() {
		return this.period.getStart();
	}

	public void setActivityStartDate(Date activityStartDate) {
		this.period.setStart(activityStartDate);
	}

	public Date getActivityEndDate() {
		return this.period.getEnd();
	}

	public void setActivityEndDate(Date activityEndDate) {
		this.period.setEnd(activityEndDate);
	}

	/**
	 * Answers only for a stored shift whose start equals shiftStartDate exactly. The amount comes
	 * from getFractionOverlap and is in minutes scaled by resource quantity.
	 */
	public double getHoursInShift(Date shiftStartDate, UserInfo userInfo, IMXGanttModel model){
		// check if shiftStartDate is null, return if it is null already
		if(shiftStartDate == null)
			return 0;
		
		for(Shift shift:overlappingShifts){
			if(shift.getShiftStartDate().equals(shiftStartDate)){
				return getFractionOverlap(shiftStartDate, userInfo, model);
			}
		}

		// no overlapping shift starts at the given date
		return 0;
	}
	
	/**
	 * Mutates the passed shift. For each stored shift it overlaps, a start at or after the stored
	 * start moves to the stored end; then a start at or before the stored start cuts the end back
	 * to the stored start. Example: with 8-16 stored, 12-20 becomes 16-20, 6-10 becomes 6-8, and
	 * 8-12 becomes 16-12, which is then dropped.
	 */
	public void addOverlappingShifts(Shift shift){		
		
		if (!this.useOverlappingShifts) {
			for(Shift existingShift:overlappingShifts){
				//check if the shift falls under the range and adjust start-date of the new shift accordingly
				if(isOverlapingShift(shift, existingShift))
				{
					if(shift.getShiftStartDate().after(existingShift.shiftStartDate) 
							|| shift.getShiftStartDate().equals(existingShift.shiftStartDate)){
						shift.shiftStartDate = existingShift.getShiftEndDate();
					}
					if(shift.getShiftStartDate().before(existingShift.shiftStartDate) 
							|| shift.getShiftStartDate().equals(existingShift.shiftStartDate)){
						shift.shiftEndDate = existingShift.getShiftStartDate();
					}
				}
			}
		}		
		
		// Keeps only ranges of positive length, so trimmed-away or zero-length shifts are never
		// stored.
		if(shift.getShiftStartDate().before(shift.getShiftEndDate())) {
			overlappingShifts.add(shift);
		}		
	}
	
	public int getOverlappingShiftsCount() {
		return overlappingShifts.size();
	}

	/**
	 * Uses strict comparison, so ranges that only touch, such as 8-16 and 16-20, do not overlap.
	 */
	private boolean isOverlapingShift(Shift shift1, Shift shift2){
		if(shift1.getShiftStartDate().before(shift2.getShiftEndDate()) &&
				shift1.getShiftEndDate().after(shift2.getShiftStartDate()))
			return true;
		
		return false;
	}
	
	@Override   
	public int compareTo(WOActivity obj)  {
		WOActivity s = obj;  
		return this.getActivityStartDate().compareTo(s.getActivityStartDate());		
	}

	/**
	 * Returns a new list holding the stored Shift objects themselves, not copies, whose start
	 * equals the given date.
	 */
	public ArrayList<Shift> getShifts(Date shiftStartDate){
		ArrayList<Shift> shifts = new ArrayList<Shift>();
		
		for (int i = 0; i < overlappingShifts.size(); i++) {
			if(overlappingShifts.get(i).getShiftStartDate().equals(shiftStartDate)) {
				shifts.add(overlappingShifts.get(i));
			}			
		}
		
		return shifts;
	}
	
	/**
	 * Splits hours × resource_qty × 60 minutes over the stored shifts in list order and returns
	 * the share of the shift starting at shiftStartDate. Returns 0 if no shift matches or a lookup
	 * fails.
	 */
	public double getFractionOverlap(Date shiftStartDate, UserInfo userInfo, IMXGanttModel model) {
	    boolean spreadHoursAcrossTask = false;
        Shift shiftStart = null;
        double shiftFraction = 0;
        double diffInMin = 0;
        
        // Local filtered copy; the field of the same name is left unchanged.
        ArrayList<Shift> overlappingShifts = new ArrayList<Shift>();
        
        if (this.overlappingShifts.size() > 0) {
            for (int i=0; i < this.overlappingShifts.size(); i++) {
                Shift currentShiftDateRange = this.overlappingShifts.get(i);
                boolean canDo = true;
                
                // For an interruptible activity with a full interruption-shift period, a shift is
                // left out only when compareTime reports both its start and its end differ from
                // that period. A match at either end keeps the shift.
                if (this.interruptible && this.intShiftPeriod != null
                        && this.intShiftPeriod.getStart() != null && this.intShiftPeriod.getEnd() !=null 
                        && (DateUtility.compareTime(this.intShiftPeriod.getEnd(), currentShiftDateRange.getShiftEndDate()) != 0 &&
                        DateUtility.compareTime(this.intShiftPeriod.getStart(), currentShiftDateRange.getShiftStartDate()) != 0)) {
                    canDo = false;
                }
                
                if (canDo)
                    overlappingShifts.add(currentShiftDateRange);
            }
        }

        HashMap<Shift, Double> shiftFractionMap = new HashMap<Shift, Double>();
        double activityInMin = this.hours * this.resource_qty * Double.valueOf(60);
        Date actStartDate = this.getActivityStartDate();
        Date actEndDate = this.getActivityEndDate();
        
        SKDActivityDuration activityDuration = new SKDActivityDuration(userInfo, model);  
        double resourceWorkingHours = 0d;
        
        double totalHours = DateUtility.durationBetweenTwoDates(actStartDate, actEndDate);        
        try {
        // A failure here makes the whole result 0.
        resourceWorkingHours = activityDuration.getWorkingHoursBetweenStartAndEndDates(actStartDate, 
                actEndDate);
        } catch (Exception e) {
            return 0;
        }

        if (overlappingShifts.size() > 0) {
            for (int i = 0; i < overlappingShifts.size(); i++) {
                shiftFraction = 0;                
                Shift currentShiftDateRange = overlappingShifts.get(i);
                // Clips the shift to the activity, from the later start to the earlier end. If the
                // activity ends before the shift begins, the shift's own end is used.
                Date startDate = DateUtility.getMaxDate(actStartDate, currentShiftDateRange.getShiftStartDate());
                Date endDate = null;                
                if (actEndDate.before(currentShiftDateRange.getShiftStartDate())) {
                    endDate = currentShiftDateRange.getShiftEndDate();
                } else {
                	endDate = DateUtility.getMinDate(actEndDate, currentShiftDateRange.getShiftEndDate());
                }                       			
				
                diffInMin = DateUtility.durationBetweenTwoDates(startDate,endDate) * 60;
                
                // A shift lying wholly before the activity gives a negative span and makes the
                // whole result 0, not just this shift's share.
                if (diffInMin < 0)
                    return 0;

                double currentFraction = 1;
                
                if (spreadHoursAcrossTask) {
                    double currentShiftWorkingHours = 0d;
                
                        try {
                            currentShiftWorkingHours = activityDuration.getWorkingHoursBetweenStartAndEndDates(
                                    startDate,endDate);
                        } catch (Exception e1) {
                            return 0;
                        }
                    
                    if (interruptible) {
                        currentFraction = currentShiftWorkingHours/resourceWorkingHours;
                        diffInMin = this.hours*60;
                    } else {
                        currentFraction = this.hours/totalHours;
                        diffInMin = currentShiftWorkingHours * 60; 
                    } 
                }

                // Example: 10 hours at quantity 2 gives 1200 minutes. With activity 9:00-16:00 and
                // shifts 8-12 then 13-17, the first takes min(1200, 180×2)=360 and the last takes
                // the remaining 840, even though that exceeds its own length.
                if (i == (overlappingShifts.size()-1)) {
                    shiftFraction = activityInMin;
                } else {                
                    double diffInMinWithLaborResourceQty = diffInMin * currentFraction * this.resource_qty;
                    shiftFraction = activityInMin > diffInMinWithLaborResourceQty? diffInMinWithLaborResourceQty : activityInMin;
                }
                               
                activityInMin -= shiftFraction;
                
                if (currentShiftDateRange.getShiftStartDate().equals(shiftStartDate)) {
                    shiftStart = currentShiftDateRange;
                }
                
                // Negative shares are stored as 0.
                shiftFractionMap.put(currentShiftDateRange, shiftFraction>0 ? shiftFraction: 0);
                
            }
            
            // shiftStart stays null when no shift started at shiftStartDate, which gives 0.
            return shiftFractionMap.containsKey(shiftStart)? shiftFractionMap.get(shiftStart): 0;
        } else {
            return 0;
        }			
	}
}
