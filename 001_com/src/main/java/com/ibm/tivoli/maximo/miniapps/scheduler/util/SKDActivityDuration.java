/*
 * Computes activity durations and moves activity start and end dates around calendar gaps for a
 * Gantt scheduler. The model supplies flat date lists of merged non-work and work periods.
 * getStartEndMap and getWorkStartEndMap turn these lists, via SKDDateUtility, into sorted
 * begin-to-end maps, which the duration, gap and date-shifting methods walk in date order,
 * clipping each period to the requested span. Shift-specific lists come from getShiftWorkPeriod,
 * which builds and keeps an SKDWorkTime from the model's work-hour list and the user's locale and
 * time zone. Results are hours as doubles, IlvTimeInterval objects or shifted dates, and the
 * non-interruptible path also adds to a running total of break hours kept on the instance.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDDateUtility;
import com.ibm.tivoli.maximo.skd.model.SKDShiftWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.IterableDateRange;
import com.ibm.tivoli.maximo.util.Range;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.util.time.IlvCalendarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.security.UserInfo;

public  class SKDActivityDuration
{
	/**
	 * Start-to-end map built from the last non-work list passed in. It is reused only while the
	 * same list object is passed again, compared by reference and not by contents. A list changed
	 * in place therefore keeps its old map, and each new list object forces a rebuild that
	 * replaces the map cached for the model's list.
	 */
	private TreeMap<Date, Date> nwBeginAndEndCache  = null;
	private ArrayList<Date> mergedNonWorkPeriodsCache = null;
	
	/**
	 * Same reference-keyed cache for the work-period list, filled by getWorkStartEndMap and shared
	 * by the shift-locating and working-date methods.
	 */
	private TreeMap<Date, Date> wBeginAndEndCache  = null;
	private ArrayList<Date> mergedWorkPeriodsCache = null;
	
	private UserInfo userInfo;
	private IMXGanttModel model;
	
	/**
	 * Hours removed by adjustStartAndEndDatesToShift across all its calls on this instance,
	 * elapsed minus working duration each time; nothing resets it.
	 */
	private double nonInterruptableActivitiesCalendarBreaksDuration = 0.0;
	
	
	/**
	 * The user's locale and time zone drive every SKDDateUtility call and date conversion below,
	 * and the model supplies all period lists.
	 */
	public SKDActivityDuration(UserInfo userInfo, IMXGanttModel model)
	{
		this.userInfo		= userInfo;
		this.model			= model;
	}
	
	
	/**
	 * Return the start and end dates of the non working periods 
	 * 
	 */
	private TreeMap<Date, Date> getStartEndMap(ArrayList<Date> mergedNonWorkPeriods)
			throws Exception
	{
		if(nwBeginAndEndCache == null)
		{
			nwBeginAndEndCache = SKDDateUtility.getStartEndMap(userInfo.getLocale(), userInfo.getTimeZone(), mergedNonWorkPeriods);
			mergedNonWorkPeriodsCache = mergedNonWorkPeriods;
		}
		else if(mergedNonWorkPeriodsCache != mergedNonWorkPeriods)
		{
			nwBeginAndEndCache = SKDDateUtility.getStartEndMap(userInfo.getLocale(), userInfo.getTimeZone(), mergedNonWorkPeriods);
			mergedNonWorkPeriodsCache = mergedNonWorkPeriods;
		}
		return nwBeginAndEndCache;
	}
	
	private TreeMap<Date, Date> getWorkStartEndMap(ArrayList<Date> mergedWorkPeriods)
			throws Exception
	{
		if(wBeginAndEndCache == null)
		{
			wBeginAndEndCache = SKDDateUtility.getStartEndMap(userInfo.getLocale(), userInfo.getTimeZone(), mergedWorkPeriods);
			mergedWorkPeriodsCache = mergedWorkPeriods;
		}
		else if(mergedWorkPeriodsCache != mergedWorkPeriods)
		{
			wBeginAndEndCache = SKDDateUtility.getStartEndMap(userInfo.getLocale(), userInfo.getTimeZone(), mergedWorkPeriods);
			mergedWorkPeriodsCache = mergedWorkPeriods;
		}
		return wBeginAndEndCache;
	}
	/**
	 * Returns an array of duration and IlvTimeInterval objects 
	 * 
	 */
	public Object[] getActivityDuration(Date startDate, Date endDate, boolean isInterruptable)
			throws Exception
	{
		double totalDuration = 0.0;
		ArrayList<Date> mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		if (mergedNonWorkPeriods != null && startDate != null && endDate != null) {
			Object[] retList = new Object[2];
			IlvTimeInterval timeInterval = new IlvTimeInterval(startDate,endDate);
			totalDuration = durationBetweenTwoDates(startDate, endDate);
			if (!isInterruptable)
			{
				retList[0] = timeInterval;
				retList[1] = new Double(totalDuration);
				return retList;
			}
			
			// Gaps are visited in start order, so the walk can stop at the first gap beginning
			// after endDate. endDate itself shrinks when the activity ends inside a gap, which
			// also tightens that stop.
			TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
			Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
			Date firstStartDate = startDate;
			boolean isFirstStart = false;
			while (it.hasNext()) {
				Date beginNWDate = it.next();
				Date endNWDate = nwBeginAndEnd.get(beginNWDate);
				double timeDiff = 0.0;
				if (beginNWDate == null || endNWDate == null)
					continue;
				if (beginNWDate.after(endDate)) {
					// No need to check the rest of intervals.
					break;
				}
				if(endNWDate.before(startDate)){
					//no need to check this interval!
					continue;
				}
				// Gap fully inside the activity: its hours are taken off the elapsed total, so the
				// returned duration excludes the break.
				if (startDate.before(beginNWDate) && endDate.after(endNWDate)) {
					// Example: 08:00 to 18:00 with a 12:00 to 13:00 gap gives 10 - 1 = 9 hours.
					timeDiff = -durationBetweenTwoDates(beginNWDate, endNWDate);
				}
				else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(endNWDate)) {
					// The activity starts inside the gap: the hours up to the gap end are
					// subtracted and, the first time only, the returned interval starts at the gap
					// end.
					if (!isFirstStart) {
						firstStartDate = endNWDate;
						isFirstStart = true;
					}
					timeDiff = -durationBetweenTwoDates(startDate, endNWDate);
	
				}
				else if (startDate.before(beginNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate)) {
					// The activity ends inside the gap: the hours from the gap start are
					// subtracted and endDate is pulled back to the gap start, which the returned
					// interval uses. A start or end exactly on a gap boundary matches none of
					// these branches and subtracts nothing.
					double nwHours = durationBetweenTwoDates(beginNWDate, endDate);
					timeDiff = -nwHours;
					endDate = beginNWDate;
				}
	
				totalDuration += timeDiff;
			}
	
			timeInterval = new IlvTimeInterval(firstStartDate, endDate);
			retList[0] = timeInterval;
			retList[1] = new Double(totalDuration);
			return retList;
		}
		return null;
	}

	/**
	 * Returns duration
	 * 
	 */
	public double durationBetweenTwoDates(Date startTime, Date endTime) throws Exception {
		if (startTime != null && endTime != null) {
			// Hours as a fraction, the millisecond difference divided by 3,600,000, so 90 minutes
			// gives 1.5. The result is negative when endTime precedes startTime, and 0.0 when
			// either date is null.
			return (double) (endTime.getTime() - startTime.getTime())/ (60 * 1000 * 60);
		}
		return 0.0;
	}
	
	/**
	 * Returns working hours between start and end dates
	 * 
	 */
	public double getWorkingHoursBetweenStartAndEndDates(Date startDate, Date endDate)
			throws Exception
	{
		
		double wHours  = 0.0;
		ArrayList<Date> mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		
		if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
		{
			
			double timeDiff = durationBetweenTwoDates(startDate,endDate);
			
			double nwHours = getNonWorkingHoursBetweenStartAndEndDates(startDate, endDate);
			
			wHours = timeDiff - nwHours;
							
		    
			return wHours;		
		} 
		
		return wHours;			
	}
	
	/**
	 * Returns working hours between start and end dates
	 * 
	 */
	public double getWorkingHoursBetweenStartAndEndDatesForShift(String shift, Date startDate, Date endDate)
	throws Exception
	{
		
		double wHours  = 0.0;
		ArrayList<Date> nonWorkPeriods = getShiftWorkPeriod(shift,model);
		if(nonWorkPeriods != null && startDate != null && endDate != null)
		{
			
			double timeDiff = durationBetweenTwoDates(startDate,endDate);
			
			
			double nwHours = getNonWorkingHoursBetweenStartAndEndDatesForShift(shift,startDate, endDate);
			
			wHours = timeDiff - nwHours;
							
			return wHours;		
		} 
		
		return wHours;			
	}
	
	/**
	 * Returns non working hours between start and end dates
	 * 
	 */
	public double getNonWorkingHoursBetweenStartAndEndDates(Date startDate,Date endDate)throws Exception
	{
		double nwHours =  0.0;
		ArrayList<Date> mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
		{
			
			nwHours = getNonWorkingHours(mergedNonWorkPeriods, startDate, endDate);
			
		}
		return nwHours;			
	}
	
	/**
	 * Returns non working hours between start and end dates
	 * 
	 */
	public double getNonWorkingHoursBetweenStartAndEndDatesForShift(String shift, Date startDate,Date endDate)
	throws Exception
	{
		double nwHours =  0.0;
		ArrayList<Date> nonWorkPeriods = getShiftWorkPeriod(shift,model);
		if(nonWorkPeriods != null && startDate != null && endDate != null)
		{	
			nwHours = getNonWorkingHours(nonWorkPeriods, startDate, endDate);
		}
		return nwHours;			
	}
	
	/**
	 * Returns non working hours in an array of non working dates between start and end dates
	 * 
	 */
	public double getNonWorkingHours(ArrayList<Date> mergedNonWorkPeriods, Date startDate,Date endDate)throws Exception
	{
		double nwHours =  0.0; 
		TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
		Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
		double timeDiff = 0.0;
		while (it.hasNext()) {
			timeDiff = 0.0;
			Date beginNWDate = it.next();
			Date endNWDate = nwBeginAndEnd.get(beginNWDate);
			
			if(beginNWDate == null || endNWDate == null) 
				continue;
			
			if(beginNWDate.after(endDate)) {
				// No need to check the rest of intervals.
				break;
			}
			if (endNWDate.before(startDate)) {
				// No need to check this interval.
				continue;
			}
			
			if (startDate.before(beginNWDate) && beginNWDate.compareTo(endNWDate)==0){
				timeDiff = durationBetweenTwoDates(startDate, beginNWDate);
			}
			else if(startDate.before(beginNWDate) && endDate.after(endNWDate)) {
				timeDiff = durationBetweenTwoDates(beginNWDate, endNWDate);
			} 
			else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(endNWDate)) {
				timeDiff = durationBetweenTwoDates(startDate, endNWDate);
			}
			else if (startDate.before(beginNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate)) {
				timeDiff = durationBetweenTwoDates(beginNWDate, endDate);
			} 
			else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate)) {
				timeDiff = durationBetweenTwoDates(startDate, endDate);
			}
			else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(beginNWDate) && endDate.compareTo(endNWDate) == 0) {
				timeDiff = durationBetweenTwoDates(startDate, endDate);
			}
			else if (startDate.compareTo(beginNWDate) == 0 && endDate.after(endNWDate)) {
				timeDiff = durationBetweenTwoDates(startDate, endNWDate);
			}
			else if (startDate.compareTo(beginNWDate) == 0 && beginNWDate.compareTo(endNWDate) != 0) {
				timeDiff = durationBetweenTwoDates(startDate, endDate);
			}
			else if ( startDate.before(beginNWDate) && endDate.compareTo(endNWDate) == 0 )
			{
				timeDiff = durationBetweenTwoDates(beginNWDate, endNWDate);
			}
			// A gap touching the span at a single point, or matching no branch, leaves timeDiff at
			// 0 and adds nothing.
			if(timeDiff > 0)
			{
				nwHours+=timeDiff;
			}

		}
		return nwHours;		
	}	
	
	
	/**
	 * Returns the non working periods overlapping the given dates, each as a sorted set of its clipped start and end.
	 */
	public LinkedHashSet<TreeSet<Date>> getNWDateListBetweenDates(Date startDate,Date endDate)throws Exception
	{	
		ArrayList<Date> mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		if (mergedNonWorkPeriods != null && startDate != null && endDate != null)
		{
			LinkedHashSet<TreeSet<Date>> ret = new LinkedHashSet<TreeSet<Date>>();
			TreeMap<Date ,Date > nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
			Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
			while (it.hasNext())
			{
				Date beginNWDate = it.next();
				Date endNWDate = nwBeginAndEnd.get(beginNWDate);
				if(beginNWDate == null || endNWDate == null) 
					continue;

				if(beginNWDate.after(endDate)) {
					// No need to check the rest of intervals.
					break;
				}
				if (endNWDate.before(startDate)) {
					// No need to check this interval.
					continue;
				}
				TreeSet<Date> startEndList = new TreeSet<Date>();
				if (startDate.before(beginNWDate) && endDate.after(endNWDate))
				{
					startEndList.add(beginNWDate);
					startEndList.add(endNWDate);
				}
				else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(endNWDate))
				{
					startEndList.add(startDate);
					startEndList.add(endNWDate);
				}
				else if (startDate.before(beginNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate))
				{
					startEndList.add(beginNWDate);
					startEndList.add(endDate);
				}
				else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate))
				{
					startEndList.add(startDate);
					startEndList.add(endDate);
				}
				ret.add(startEndList);	
           	}
			return ret;		
		}
		
		return null;	
	}
	
	/**
	 * Returns the merged non working periods overlapping the given dates as ranges.
	 */
	public List<Range<Date>> getNWDateRangeListBetweenDates(Date startDate,Date endDate)throws Exception
	{	
		ArrayList<Date> mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		if (mergedNonWorkPeriods != null && startDate != null && endDate != null)
		{
			List<Range<Date>> ret = getNWDateRangeList(mergedNonWorkPeriods,startDate,endDate);
			return ret;

		}
		
		return null;	
	}
	
	public List<Range<Date>> getNWDateRangeListBetweenDatesForShift(String shiftnum,Date startDate,Date endDate)throws Exception
	{	
		ArrayList<Date> nonWorkPeriods = getShiftWorkPeriod(shiftnum,model);
		if (nonWorkPeriods != null && startDate != null && endDate != null)
		{
			List<Range<Date>> ret = getNWDateRangeList(nonWorkPeriods,startDate,endDate);
			return ret;

		}
		
		return null;	
	}
	/**
	 * Same clipping as getNWDateListBetweenDates, but into a list, so nothing is merged away. A
	 * gap matching no branch adds a Range whose start and end are both null, which callers must
	 * tolerate.
	 */
	public List<Range<Date>> getNWDateRangeList(ArrayList<Date> nonWorkPeriods,Date startDate,Date endDate)throws Exception
	{	
		List<Range<Date>> ret = new ArrayList<Range<Date>>();
		TreeMap<Date ,Date > nwBeginAndEnd = getStartEndMap(nonWorkPeriods);
		Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
		while (it.hasNext())
		{
			Date beginNWDate = it.next();
			Date endNWDate = nwBeginAndEnd.get(beginNWDate);
			if(beginNWDate == null || endNWDate == null) 
				continue;

			if(beginNWDate.after(endDate)) {
				// No need to check the rest of intervals.
				break;
			}
			if (endNWDate.before(startDate)) {
				// No need to check this interval.
				continue;
			}
			Range<Date> startEndList = new Range<Date>(null,null);
			if (startDate.before(beginNWDate) && endDate.after(endNWDate))
			{
				startEndList.setStart(beginNWDate);
				startEndList.setEnd(endNWDate);
			}
			else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(endNWDate))
			{
				startEndList.setStart(startDate);
				startEndList.setEnd(endNWDate);
			}
			else if (startDate.before(beginNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate))
			{
				startEndList.setStart(beginNWDate);
				startEndList.setEnd(endDate);
			}
			else if (startDate.after(beginNWDate) && startDate.before(endNWDate) && endDate.after(beginNWDate) && endDate.before(endNWDate))
			{
				startEndList.setStart(startDate);
				startEndList.setEnd(endDate);
			}
			ret.add(startEndList);	
       	}
		return ret;		
	}
	
	/**
	 * Return activity start and end dates as IlvTimeInterval.
	 * 
	 */
	public IlvTimeInterval getActivityStartAndEndDates(Date startDate,Date endDate,double duration, boolean isInterruptable, String intshift)
		throws Exception
	{
		IlvTimeInterval timeInterval = new IlvTimeInterval(startDate,endDate);
		if (!isInterruptable)
		{ 
			adjustStartAndEndDatesToShift(startDate, endDate, duration, timeInterval); 
			return timeInterval;
		}
		ArrayList<Date> mergedNonWorkPeriods = new ArrayList<Date>();
		if(intshift != null && !intshift.equals("")) {
			mergedNonWorkPeriods = getShiftWorkPeriod(intshift,model);
		}
		else{
			mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		}
			
		timeInterval = getActivityStartAndEndDates(startDate, endDate, duration, isInterruptable, mergedNonWorkPeriods);
		return timeInterval;
	}
	
	/**
	 * Candidates are work-period starts equal to scheduleDate, on the same calendar day
	 * (trimToDay), or later, so an earlier start on the same day can win. With periods starting at
	 * 08:00 and 13:00 that day and scheduleDate 10:00, shiftStart is 08:00. scheduleDate itself
	 * comes back when there is no candidate.
	 */
	public Date getFirstAvailableWorkingDate(Date scheduleDate)
			throws Exception {
		TreeMap<Date, Date> wBeginAndEnd = getWorkStartEndMap(model.getMergedWorkPeriods());
		Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
		List<Date> shiftStartList = new ArrayList<Date>();
		Date shiftStart = null;


		while (iterator.hasNext()) {

			Date beginWDate = iterator.next();		
			if (beginWDate != null
					&& ((beginWDate.compareTo(scheduleDate) == 0)
							|| DateTimeUtility.trimToDay(beginWDate).compareTo(DateTimeUtility.trimToDay(scheduleDate)) == 0 || beginWDate.after(scheduleDate)))
			{
				shiftStartList.add(beginWDate);
			}
		}
		if (shiftStartList.isEmpty())
		{
			return scheduleDate;
		}


		Collections.sort(shiftStartList);
		shiftStart = shiftStartList.get(0);


		//get the previous end date and compare with the given date
		int index = model.getMergedNonWorkPeriod().indexOf(shiftStart);
		// The entry just before shiftStart in the merged non-work list is compared: if it lies
		// after scheduleDate the date is kept, otherwise shiftStart is returned. A shiftStart
		// absent from that list, or first in it, is returned directly.
		if (index > 0)
		{
			Date previousShiftEnd = model.getMergedNonWorkPeriod().get(index-1);
			if (previousShiftEnd != null && previousShiftEnd.after(scheduleDate))
			{
				return scheduleDate;
			}
			else 
			{
				return shiftStart;

			}
		}
		else 
		{
			return shiftStart;

		}
	}

	
	/**
	 * Gathers both ends of every work period starting at or before scheduleDate and returns the
	 * latest of them. That can lie after scheduleDate, for example 12:00 for a scheduleDate of
	 * 10:00 inside 08:00 to 12:00. With no such period, scheduleDate is returned.
	 */
	public Date getPreviousAvailableWorkingDate(Date scheduleDate)
	throws Exception {
		TreeMap<Date, Date> wBeginAndEnd = getWorkStartEndMap(model.getMergedWorkPeriods());
		Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
		List<Date> shiftList = new ArrayList<Date>();
		Date shiftEnd = null;

		while (iterator.hasNext()) {

			Date beginWDate = iterator.next();
			Date endWDate = wBeginAndEnd.get(beginWDate);
			if (beginWDate != null && endWDate != null)
			{
				if ((beginWDate.compareTo(scheduleDate) == 0
						|| beginWDate.before(scheduleDate)))
				{
					shiftList.add(beginWDate);
					shiftList.add(endWDate);
				}
			}
		}
		if (shiftList.isEmpty())
		{
			return scheduleDate;
		}


		Collections.sort(shiftList);
		shiftEnd = shiftList.get(shiftList.size()-1);
		if (shiftEnd != null)
		{
			return shiftEnd;
		}
		else 
			return scheduleDate;
		
	}
	
	/**
	 * Returns the end of the latest work period starting at or containing the given date,
	 * or the given date itself if there is none.
	 */
	public Date getShiftEnd(Date scheduleDate)
	throws Exception {

		// addWorkingHours uses this as its first forward step, and subtractWorkingHours uses it as
		// the bound that triggers its fallbacks.
		TreeMap<Date, Date> wBeginAndEnd = getWorkStartEndMap(model.getMergedWorkPeriods());
		Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
		List<Date> shiftList = new ArrayList<Date>();
		Date shiftEnd = null;
		while (iterator.hasNext()) {

			Date beginWDate = iterator.next();
			Date endWDate = wBeginAndEnd.get(beginWDate);
			if (beginWDate != null && endWDate != null)
			{
				DateRange range 								= new DateRange(beginWDate, endWDate);
				if ((beginWDate.compareTo(scheduleDate) == 0
						|| range.intersects(scheduleDate)))
				{
					shiftList.add(beginWDate);
					shiftList.add(endWDate);
				}
			}
		}
		if (shiftList.isEmpty())
		{
			return scheduleDate;
		}
		Collections.sort(shiftList);
		shiftEnd = shiftList.get(shiftList.size()-1);
		if (shiftEnd != null)
		{
			return shiftEnd;
		}
		else {
			return scheduleDate;
		}
	}
	
	
	/**
	 * Looks scheduleDate up by Date equality in the merged non-work list and returns the next
	 * entry, or null when the date is absent or last; adjustStartAndEndDatesToShift does the same
	 * neighbour lookup inline.
	 */
	public Date getNextShift(Date scheduleDate){
		int index = model.getMergedNonWorkPeriod().indexOf(scheduleDate);
		if (index != -1 && index + 1 < model.getMergedNonWorkPeriod().size())
		{
			index = index + 1;
			Date date = model.getMergedNonWorkPeriod().get(index);
			return date;
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * Reassigning startDate, endDate and duration only changes local copies. The result reaches
	 * the caller solely through timeInterval.setInterval at the end and through the break-hours
	 * field, and each early return leaves timeInterval as given.
	 */
	private void adjustStartAndEndDatesToShift(   Date startDate
												, Date endDate
												, double duration
												, IlvTimeInterval timeInterval) throws Exception 
	{
		double actualDuration  	= durationBetweenTwoDates(startDate, endDate);
		if (actualDuration > 86400 * 3600)
		{
			// Absurdly long duration, leave the interval unchanged.
			return;
		}
		TreeMap<Date, Date> wBeginAndEnd = getWorkStartEndMap(model.getMergedWorkPeriods());
		Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
		Date shiftStart = null, shiftEnd = null;
		// Example: periods 08:00 to 12:00, 12:00 to 17:00 and 18:00 to 22:00 with a 10:00 start
		// merge into the block 08:00 to 17:00, and the loop stops at 18:00.
		while (iterator.hasNext()) {

			Date beginWDate = iterator.next();
			Date endWDate = wBeginAndEnd.get(beginWDate);
			if (beginWDate == null || endWDate == null)
				continue;
			
			// Periods ending at or before startDate are skipped. The first remaining one seeds
			// shiftStart and shiftEnd; the loop stops at the next period beginning after the shift end.
			if (!endWDate.after(startDate))
			{
				continue;
			}
			else if (shiftStart == null)
			{
				shiftStart = beginWDate;
				shiftEnd = endWDate;
			}
			else if (beginWDate.after(shiftEnd)) 			
			{
				break;
			}
			else 
			{
				shiftStart = IlvCalendarUtil.min(shiftStart, beginWDate);
				shiftEnd = IlvCalendarUtil.max(shiftEnd, endWDate);
			}
		}
		
		// The activity runs past the block end, so it is pushed to the entry after shiftEnd in the
		// merged non-work list. This happens only if the activity is no longer than the whole
		// block and shiftEnd is not the last entry.
		if (shiftEnd != null && shiftEnd.before(endDate))
		{
			double shiftDuration = durationBetweenTwoDates(shiftStart, shiftEnd);
			if(actualDuration > shiftDuration)
			{
				// The activity does not fit in the shift.
				return;
			}
			int index = this.model.getMergedNonWorkPeriod().indexOf(shiftEnd);
			if (index == this.model.getMergedNonWorkPeriod().size() - 1)
			{
				return;
			}
			Date nextShift = this.model.getMergedNonWorkPeriod().get(index + 1);
			
			// When duration still equals the elapsed hours, or the start is already past the
			// block, the non-working hours inside the span are taken off duration. The removed
			// amount is then added to the running break total.
			if (actualDuration == duration || startDate.after(shiftEnd))
			{
				duration -= getNonWorkingHoursBetweenStartAndEndDates(startDate, endDate);
			}
			
			nonInterruptableActivitiesCalendarBreaksDuration += actualDuration - duration;
			
			// The start moves forward by the gap length plus the working duration. A start landing
			// inside the gap snaps to nextShift with the elapsed length kept; otherwise the end
			// moves by the same amount. Example: start 15:00, end 19:00, duration 4, a block
			// ending 17:00, next entry 08:00 the next day and non-work 17:00 to 08:00. Duration
			// drops to 2, the move is 15 + 2 = 17 hours, and the result is 08:00 to 12:00 the next
			// day.
			double durationShift = durationBetweenTwoDates(shiftEnd, nextShift) + duration;
			startDate = DateTimeUtility.addHours(startDate, durationShift);
			if (startDate.after(shiftEnd) && startDate.before(nextShift))
			{
				startDate = nextShift;
				endDate = DateTimeUtility.addHours(startDate, actualDuration);
			}
			else 
			{
				endDate = DateTimeUtility.addHours(endDate, durationShift);
			}
		}
		else if (shiftStart == null && shiftEnd == null)
		{
			startDate = getFirstAvailableWorkingDate(startDate);
			endDate = DateTimeUtility.addHours(startDate, actualDuration);
		}
		else if (shiftStart != null && startDate.before(shiftStart))
		{
			startDate = shiftStart;
			endDate = DateTimeUtility.addHours(startDate, actualDuration);
		}
		
		timeInterval.setInterval(startDate,endDate);
	
	}

	/**
	 * Return activity start and end dates as IlvTimeInterval.
	 * 
	 */
	public IlvTimeInterval getActivityStartAndEndDates(Date startDate,Date endDate,double duration, boolean isInterruptable, ArrayList<Date> mergedNonWorkPeriods)
		throws Exception{
		
		IlvTimeInterval timeInterval = new IlvTimeInterval(startDate,endDate);
		TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
		Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
		Date firstStartDate = startDate;
		boolean isFirstStart = false;
		while (it.hasNext()) {
			Date beginNWDate = it.next();
			Date endNWDate = nwBeginAndEnd.get(beginNWDate);
			double timeDiff = 0.0;
			if(beginNWDate == null || endNWDate == null) 
				continue;
			if (beginNWDate.after(endDate)) {
				break;
			}
			if (endNWDate.before(startDate)) {
				// No need to check this interval.
				continue;
			}
			//Start Date before Non Working Period and End Date not before Non Working Period
			if (startDate.before(beginNWDate) && !endDate.before(beginNWDate)) {
				//adjust the duration and find the new endDate	
				timeDiff = durationBetweenTwoDates(startDate,beginNWDate);
				// Work before the gap is consumed: with start 10:00, duration 4 and a gap at 12:00
				// to 13:00, timeDiff is 2 and remainingDuration 2, so the end is found from 13:00
				// with 2 hours. With under one second (1/3600 hour) left, the end is the gap
				// start. A negative remainder recomputes the end from the current start with the
				// full duration.
				double remainingDuration = duration-timeDiff;
				if(remainingDuration > 0 && (remainingDuration > (1D/3600D))){
					endDate = SKDDateUtility.findEndDate(userInfo.getLocale(), userInfo.getTimeZone(), endNWDate, remainingDuration);
				}else if(remainingDuration < 0){
					endDate = SKDDateUtility.findEndDate(userInfo.getLocale(), userInfo.getTimeZone(), startDate, duration);
				}else{
					endDate = beginNWDate;
				}
				// The returned interval starts at the first start seen before any gap. startDate
				// then jumps to the gap end, so the next gap is measured from there.
				if (!isFirstStart) {
					firstStartDate = startDate;
					isFirstStart = true;
				}
				startDate = endNWDate;
				duration = remainingDuration;
			} 
			else if (startDate.after(beginNWDate) || startDate.compareTo(beginNWDate)==0) {
				//adjust the duration along the end Date
				if(duration == 0){
					duration = durationBetweenTwoDates(startDate, endDate);
				}
				startDate = endNWDate;
				endDate = SKDDateUtility.findEndDate(userInfo.getLocale(), userInfo.getTimeZone(), startDate, duration);
				if (!isFirstStart) {
					firstStartDate = startDate;
					isFirstStart = true;
				}
			} 
			else {
				continue;
			}
		}
		// Build up an IlvTimeInterval object and return.
		timeInterval = new IlvTimeInterval(firstStartDate, endDate);
		return timeInterval;
	}
	
	/**
	 * Return latest finish dates along with new start date.
	 * 
	 */
	
	public IlvTimeInterval getActivityLatestStartAndFinishDates(Date startDate, Date endDate, double duration, boolean isInterruptable, String intshift)
	throws Exception
	{
	
		// Backward counterpart of getActivityStartAndEndDates. A non-interruptible activity is
		// returned as given, and the gap list is chosen the same way, by shift or from the model.
		IlvTimeInterval timeInterval = new IlvTimeInterval(startDate,endDate);
		// if not interruptable, need not do more buffer aroud calendar break
		// time.
		if (!isInterruptable)
			return timeInterval;
		ArrayList<Date> mergedNonWorkPeriods = new ArrayList<Date>();
		if(intshift != null && !intshift.equals("")) {
			mergedNonWorkPeriods =  getShiftWorkPeriod(intshift,model);
		}
		else{
			mergedNonWorkPeriods = model.getMergedNonWorkPeriod();
		}
		timeInterval = getActivityLatestStartAndFinishDates(startDate, endDate, duration, isInterruptable, mergedNonWorkPeriods);
		return timeInterval;
	}
	
	/**
	 * Return latest finish dates along with new start date.
	 * 
	 */
	public IlvTimeInterval getActivityLatestStartAndFinishDates(Date startDate, Date endDate, double duration, boolean isInterruptable, ArrayList<Date> mergedNonWorkPeriods)
	throws Exception{

		// Walks the gaps latest first, stopping at the first gap ending before startDate and
		// skipping gaps beginning after endDate. startDate moves earlier as gaps are crossed, and
		// the result runs from the final startDate to the first end fixed.
		IlvTimeInterval timeInterval = new IlvTimeInterval(startDate,endDate);
		TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
		Set<Date> keysdate = nwBeginAndEnd.keySet();
		List<Date> l1 = new ArrayList<Date>(keysdate);
		Collections.reverse(l1);
		Iterator<Date> it = l1.iterator();

		Date firstEndDate = endDate;
		boolean isFirstEnd = false;
		while (it.hasNext()) {
			Date beginNWDate = it.next();
			Date endNWDate = nwBeginAndEnd.get(beginNWDate);
			double timeDiff = 0.0;
			if(beginNWDate == null || endNWDate == null) 
				continue;

			if (endNWDate.before(startDate)) {
				break;
			}
			if (beginNWDate.after(endDate)) {
				continue;
			}
			if (endDate.after(endNWDate) && !startDate.after(endNWDate)) {
				// Work after the gap is consumed from the end: with end 15:00, duration 4 and a
				// gap at 12:00 to 13:00, timeDiff is 2 and the start is found backward from 12:00
				// with the remaining 2 hours. With under one second left the start is the gap
				// start, and a negative remainder recomputes the start from endDate with the full
				// duration.
				timeDiff = durationBetweenTwoDates(endNWDate, endDate);

				double remainingDuration = duration-timeDiff;
				if(remainingDuration > 0 && (remainingDuration > (1D/3600D))){
					startDate = SKDDateUtility.findStartDate(userInfo.getLocale(), userInfo.getTimeZone(), beginNWDate, remainingDuration);
				}else if(remainingDuration < 0){
					startDate = SKDDateUtility.findStartDate(userInfo.getLocale(), userInfo.getTimeZone(), endDate, duration);
				}else{
					startDate = beginNWDate;
				}
				if (!isFirstEnd) {
					firstEndDate = endDate;
					isFirstEnd = true;
				}
				endDate = beginNWDate;
				duration = remainingDuration;
			} 
			else if (endDate.before(endNWDate)) {
				// The end falls inside the gap: it is pulled back to the gap start and the start
				// is found backward from there with the same duration. This becomes the returned
				// end if none was fixed earlier.
				endDate = beginNWDate;
				startDate = SKDDateUtility.findStartDate(userInfo.getLocale(), userInfo.getTimeZone(), endDate, duration);
				if (!isFirstEnd) {
					firstEndDate = endDate;
					isFirstEnd = true;
				}
			}
		}
		// Build up an IlvTimeInterval object and return.
		timeInterval = new IlvTimeInterval(startDate,firstEndDate);
		return timeInterval;
	}
	
	/**
	 * Built lazily on the first getShiftWorkPeriod call and reused afterwards, so later calls keep
	 * the work-hour list of the first model passed in.
	 */
	HashMap<String, SKDCalendarInfo> calInfoMap = null;HashMap<String, SKDShiftWorkTime> availCalInfoMap = null;
	SKDWorkTime worktime = null;
	/**
	 * Get the working periods of the given shift from the mapped work time.
	 * 
	 * */
	public ArrayList<Date> getShiftWorkPeriod(String shift, IMXGanttModel m_model)throws IOException{
		ArrayList<Date> shiftdates = new ArrayList<Date>();
		
		if(calInfoMap == null)
			calInfoMap = m_model.getWorkHourList();
		// The work time is built with the user's locale and time zone.
		if(worktime == null){
			//create work time
			Locale  userLocale 					= userInfo.getLocale();
			TimeZone userTz 					= userInfo.getTimeZone();
			worktime = new SKDWorkTime(userLocale, userTz);
			worktime.setSKDCalendarInfo(calInfoMap);
		}
		
		if(availCalInfoMap == null)
			availCalInfoMap = worktime.getCalendarInfo();
		if (shift != null && !shift.equals("")) {
			SKDShiftWorkTime shiftWorkTime = availCalInfoMap.get(shift);
			if (shiftWorkTime != null) {
				TreeSet<Date> availCalInfo = shiftWorkTime.getWorkingPeriodMap();
				Iterator<Date> availCalInfoIterator = availCalInfo.iterator();

				if (availCalInfoIterator.hasNext()) {
					IterableDateRange idr = new IterableDateRange(availCalInfoIterator, true);
					for (Range<Date> r : idr) {
						shiftdates.add(r.getStart());
						shiftdates.add(r.getEnd());
					}
				}

			}
		}
		
		
		return shiftdates;
	}
	
	/**
	 * Accumulated by adjustStartAndEndDatesToShift over this instance's life and never reset.
	 */
	public double getNonInterruptableActivitiesCalendarBreaksDuration()
	{
		return nonInterruptableActivitiesCalendarBreaksDuration;
	}
	
	/**
	 * Check whether the given date is there in working date list
	 * 
	 */
	public boolean isWorkingDate(Date scheduleDate)
			throws Exception {
		TreeMap<Date, Date> wBeginAndEnd = getWorkStartEndMap(model.getMergedWorkPeriods());
		Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
		List<Date> shiftStartList = new ArrayList<Date>();
		Date shiftStart = null;
		Date shiftEnd = null;
		
		while (iterator.hasNext()) {

			Date beginWDate = iterator.next();
			Date endWDate = wBeginAndEnd.get(beginWDate);
			int diffInDays = DateTimeUtility.timeDiffInDays(beginWDate, endWDate);
			
			if (beginWDate != null && endWDate != null
					&& ((beginWDate.compareTo(scheduleDate) == 0)
					      || DateTimeUtility.trimToDay(beginWDate)
					      .compareTo(DateTimeUtility.trimToDay(scheduleDate)) == 0
					      || ((diffInDays >= 1) && (beginWDate.before(scheduleDate) && endWDate.after(scheduleDate)))
					      ))
			{
				shiftStartList.add(beginWDate);
				shiftStartList.add(endWDate);
			}
		}
		if (shiftStartList.isEmpty())
		{
			return false;
		}


		Collections.sort(shiftStartList);
		shiftStart = shiftStartList.get(0);
		shiftEnd = shiftStartList.get(shiftStartList.size()-1);
		
		return ((scheduleDate.compareTo(shiftStart) == 0 || scheduleDate.after(shiftStart)) &&
				(scheduleDate.before(shiftEnd)));

	}
	
	/**
	 * Return a Date object containing the given duration added to an initial date
	 */
	public Date addWorkingHours(Date date, double workingHours, boolean isInterruptible)
			throws Exception 
	{
		double totalWorkingHours = 0.0;
		Date newDate 			= date;
		
		if(isInterruptible){
			int i = 0;
			while (totalWorkingHours < workingHours)
			{
				if(i == 0)
				{
					newDate = getShiftEnd(newDate);
				}
				else
				{
					newDate = DateTimeUtility.addDays(newDate,1);
				}
				totalWorkingHours =	totalWorkingHours + getWorkingHoursBetweenStartAndEndDates(date, newDate);

				date = newDate;
				i++;
			}
			totalWorkingHours =   totalWorkingHours - workingHours;
			newDate 		  =  DateTimeUtility.addHours(newDate, -totalWorkingHours);
			// A result outside working time is moved to getPreviousAvailableWorkingDate, and the
			// overshoot is taken back again from there.
			if (!isWorkingDate(newDate))
			{
				newDate 	  = getPreviousAvailableWorkingDate(newDate);
				newDate 	  = DateTimeUtility.addHours(newDate,-totalWorkingHours);
			}
		}
		else{
			newDate = DateTimeUtility.addHours(newDate,workingHours);

		}
		
		// Both paths end with the conversion to the user's locale and time zone.
		newDate    = DateTimeUtility.convertDateToUserTimezone(newDate, userInfo.getLocale(), userInfo.getTimeZone());
		
		return newDate;
	}


	/**
	 * Return a Date object containing the given duration subtracted from an initial date
	 */
	public Date subtractWorkingHours(Date date, double workingHours, boolean isInterruptible)
			throws Exception {
		
		
		// The running total starts at 0 and the loop runs while it exceeds workingHours, so it
		// steps back only for a negative workingHours. The first step goes to midnight of the
		// previous day and later steps one day each, subtracting the working hours stepped over.
		// The non-interruptible path likewise adds workingHours as given, so a backward move needs
		// a negative value.
		double totalWorkingHours = 0.0;
		Date originalDate 		= date;
		Date newDate  		   = date;
		
		if(isInterruptible){
			int i = 0;
			while (totalWorkingHours > workingHours)
			{

				if(i == 0)
				{
					newDate = DateTimeUtility.addDays(newDate,-1);
					newDate = DateTimeUtility.trimToDay(newDate);
				}
				else
				{
					newDate = DateTimeUtility.addDays(newDate,-1);
				}

				totalWorkingHours =	totalWorkingHours - getWorkingHoursBetweenStartAndEndDates(newDate, date);

				date = newDate;
				i++;
			}

			// Excess hours stepped past: a total of -8 for a workingHours of -5 gives 8 - 5 = 3.
			// This amount is added before, and again after, snapping to the first available
			// working date.
			totalWorkingHours =   totalWorkingHours*-1 + workingHours;

			newDate 		  =  DateTimeUtility.addHours(newDate, totalWorkingHours);
			newDate 		  = getFirstAvailableWorkingDate(newDate);
			Date shiftEnd     = getShiftEnd(newDate);
			newDate 		  = DateTimeUtility.addHours(newDate, totalWorkingHours);

			// A result beyond the end of that shift falls back to originalDate moved by
			// workingHours elapsed hours.
			if (newDate.after(shiftEnd))
			{
				newDate = DateTimeUtility.addHours(originalDate, workingHours);
			}

			// A result outside working time that is not the shift end itself becomes the shift end
			// moved by workingHours.
			if (!isWorkingDate(newDate))
				if(shiftEnd.compareTo(newDate) != 0)
					newDate 	  = DateTimeUtility.addHours(shiftEnd, workingHours);
		}
		else{
			newDate = DateTimeUtility.addHours(newDate,workingHours);
		}
		
		newDate    = DateTimeUtility.convertDateToUserTimezone(newDate, userInfo.getLocale(), userInfo.getTimeZone());
		
				
		return newDate;
	

	}
}
