/*
 * Turns per-shift calendar data into sorted sets of working-period boundaries, one
 * SKDShiftWorkTime per shift. For each shift, override days are first copied with their keys
 * truncated to midnight, then the repeating pattern is walked day by day across its range, with an
 * override on a walked date replacing that day's pattern entry and being removed from the copy;
 * overrides left over are applied afterwards. Each working day contributes its start and end
 * instants to one TreeSet, so the set holds every period's bounds in time order. When craft work
 * hours are supplied, non-working days can instead get periods sized from those hours, which are
 * also recorded in nonWorkDaysWithModAvail.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.tivoli.maximo.skd.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class SKDWorkTime implements Serializable {
	
	/**
	 * Locale and zone for calendar arithmetic; the constructor replaces both, and userTz is read
	 * only for the weekday step in getCalendarInfoFromRange, while the other steps use the JVM
	 * default zone.
	 */
	Locale userLocale = Locale.getDefault();
	TimeZone userTz = TimeZone.getDefault();
	
	/**
	 * Calendar data keyed by shift number; each non-null entry yields one SKDShiftWorkTime in the
	 * result, and null values are skipped.
	 */
	HashMap<String, SKDCalendarInfo> skdShiftCals = new HashMap<String, SKDCalendarInfo>();
	
	//Used to collect non-working days that has modified availability
	//<Shift, HashMap<Date, Hours>>
	public HashMap<String, HashMap<String, Double>> nonWorkDaysWithModAvail = new HashMap<String, HashMap<String, Double> >();
	
	/**
	 * Stores the caller's map reference itself, so later changes the caller makes to it show up in
	 * the next getCalendarInfo call.
	 */
	public void setSKDCalendarInfo(HashMap<String, SKDCalendarInfo> skdCals) { skdShiftCals = skdCals; }
	
	public SKDWorkTime(Locale l, TimeZone tz) {
		userLocale = l;
		userTz = tz;
	}
	
	public HashMap<String, SKDShiftWorkTime> getCalendarInfo() {
		// With neither craft hours nor a shift set, each day gets only its own start and end
		// times, and non-working days add nothing.
		return getCalendarInfo(null, null);
	}
	
	/**
	 * craftWorkHoursMap is keyed by "yyyy-MM-dd/shiftName" strings; only one value of each inner
	 * map is read, as a number of hours.
	 */
	public HashMap<String, SKDShiftWorkTime> getCalendarInfo(HashMap<String, HashMap<Long, Double>> craftWorkHoursMap, Set<String> shiftSet) {
		
		//<ShiftNum, ShiftWorkTimeInfo>
		HashMap<String, SKDShiftWorkTime> shiftLoadMap = new HashMap<String, SKDShiftWorkTime>();
		
		Iterator<String> it = skdShiftCals.keySet().iterator();
		while(it.hasNext()) {
			String shiftNum = it.next();
			SKDCalendarInfo skdCals = skdShiftCals.get(shiftNum);
			if(skdCals != null) {
				TreeSet<Date> loadMap = new TreeSet<Date>();
				
				//Range for pattern
				ArrayList<Date> dateList = skdCals.getPatternAppliedWorkDayList();
				//Not-pattern
				TreeMap<Date, SKDWorkTimeInfo> notPList = skdCals.getPatternNotAppliedWorkDayList();
				
				// A fresh map keyed by midnight; findAllPatternDates removes entries from it,
				// which leaves the calendar's own map untouched.
				TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = getDateOnlyNPList(notPList);
				
				if(dateList != null && !dateList.isEmpty()) {
					Date first = dateList.get(0);
					// The pattern range is read as [first, last] from the first two list entries,
					// so a non-empty list must hold at least two.
					Date last = dateList.get(1);
					
					if(first != null && last != null) {
						//Based on first and last dates, execute pattern applied dates
						TreeMap<Integer, SKDWorkTimeInfo> map = skdCals.getAllPatternInfo();
						// The walk starts at this pattern position, rather than deriving it from
						// the weekday as getCalendarInfoFromRange does.
						int currentIndex = skdCals.getPatternIndexForStartWorkDay();

						// Craft hours go in only with a non-null shiftSet, because populateLoadMp
						// iterates shiftSet whenever the craft map is non-empty; this pass must
						// precede the leftover pass, since it consumes overrides that fall on
						// pattern days.
						findAllPatternDates(currentIndex, loadMap, map, first, last, dateOnlyNPList,
								shiftSet == null ? null : craftWorkHoursMap, shiftSet);
					}
				}
				
				//Apply non-pattern days
				if(craftWorkHoursMap==null && shiftSet!=null)
					applyNonPatternDates(dateOnlyNPList, loadMap);
				else
					applyNonPatternDates(dateOnlyNPList, loadMap, craftWorkHoursMap, shiftSet);

				Log.debug("SKDWorkTime - loadMap: {}", new Object[]{loadMap});
				Log.debug("SKDWorkTime - dateOnlyNPList: {}", new Object[]{dateOnlyNPList});
				
				SKDShiftWorkTime shiftMap = new SKDShiftWorkTime();
				shiftMap.setShiftNum(shiftNum);
				shiftMap.setShiftDescription(skdCals.getShiftDescription());
				shiftMap.setWorkingPeriodMap(loadMap);
				
				//Shift's first non working time
				if(!loadMap.isEmpty()) {
					Date firstWorkingDay = loadMap.first();
					Date firstDay = firstWorkingDay;
					
					// The pattern pass has already removed overrides on pattern days, so firstKey
					// is the earliest remaining override, which may lie before or after the first
					// working instant.
					if(!dateOnlyNPList.isEmpty())
						firstDay = dateOnlyNPList.firstKey();
					
					ArrayList<Date> nwList = new ArrayList<Date>();
					// The pair is [firstDay, firstWorkingDay]; with no leftover overrides, both
					// entries are the same instant.
					nwList.add(firstDay);
					nwList.add(firstWorkingDay);
					
					shiftMap.setFirstNonWorkingPeriod(nwList);
				}
				
				shiftLoadMap.put(shiftNum, shiftMap);
			}	
		}
		
		return shiftLoadMap;
	}
	
	/**
	 * Same result shape as getCalendarInfo but limited to [from, to], and craft hours are never
	 * consulted, so non-working days add no periods.
	 */
	public HashMap<String, SKDShiftWorkTime> getCalendarInfoFromRange(Date from, Date to) throws Exception {
		//<ShiftNum, ShiftWorkTimeInfo>
		HashMap<String, SKDShiftWorkTime> shiftLoadMap = new HashMap<String, SKDShiftWorkTime>();
		
		Iterator<String> it = skdShiftCals.keySet().iterator();
		while(it.hasNext()) {
			String shiftNum = it.next();
			
			SKDCalendarInfo skdCals = skdShiftCals.get(shiftNum);
			if(skdCals != null) {
				TreeSet<Date> loadMap = new TreeSet<Date>();
				
				//Range for pattern
				ArrayList<Date> dateList = skdCals.getPatternAppliedWorkDayList();
				//Not-pattern
				TreeMap<Date, SKDWorkTimeInfo> notPList = skdCals.getPatternNotAppliedWorkDayList();
				TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = getDateOnlyNPList(notPList);
				
				if(dateList != null && !dateList.isEmpty()) {
					Date first = dateList.get(0);
					Date last = dateList.get(1);
					
					if(first != null && last != null) {
						Date currentDate = null;
						Date endDate = null;
						// Clamps the walk to the overlap of [from, to] and the pattern range,
						// taking the later start and the earlier end.
						if(from.before(first))
							currentDate = first;
						else	//To set from-date
							currentDate = from;
						
						if(to.after(last))
							endDate = last;
						else	//To set end-date
							endDate = to;
						
						int currentIndex = 0;
						int patternStartDayInt = 0;
						
						//Based on the start date, set the current index
						TreeMap<Integer, SKDWorkTimeInfo> map = skdCals.getAllPatternInfo();
						SKDWorkTimeInfo info = map.get(currentIndex);
						
						if(info != null) {
							patternStartDayInt = info.getPatternStartDayAsInt();
							
							GregorianCalendar pCal = new GregorianCalendar(userTz, userLocale);
							pCal.setTime(currentDate);	//Get dayofWeek based on the start date
							// Aligns the index with the weekday: DAY_OF_WEEK runs from 1 (Sunday)
							// to 7, so a pattern starting on Monday (2) with a Sunday (1) start
							// date gives 1 + 7 - 2 = 6, while a Wednesday (4) gives 4 - 2 = 2.
							int dayOfStartDate = pCal.get(GregorianCalendar.DAY_OF_WEEK);
							if(dayOfStartDate >= patternStartDayInt)
								currentIndex = dayOfStartDate - patternStartDayInt;	
							else
								//Wrap around the week
								currentIndex = (dayOfStartDate + 7) - patternStartDayInt;	
						}
						
						// Runs before the leftover pass below, which filters by the unclamped from
						// and to rather than by the clamped bounds.
						findAllPatternDates(currentIndex, loadMap, map, currentDate, endDate, dateOnlyNPList);
					}
				}
				
				//Apply non-pattern days
				applyNonPatternDates(from, to, dateOnlyNPList, loadMap);

				SKDShiftWorkTime shiftMap = new SKDShiftWorkTime();
				shiftMap.setShiftNum(shiftNum);
				shiftMap.setShiftDescription(skdCals.getShiftDescription());
				shiftMap.setWorkingPeriodMap(loadMap);
				
				//Shift's first non working time
				if(!loadMap.isEmpty()) {
					Date firstWorkingDay = loadMap.first();
					
					Date firstDay = firstWorkingDay;
					if(!dateOnlyNPList.isEmpty()) 
						firstDay = dateOnlyNPList.firstKey();		//date
					
					ArrayList<Date> nwList = new ArrayList<Date>();
					nwList.add(firstDay);
					nwList.add(firstWorkingDay);
					
					shiftMap.setFirstNonWorkingPeriod(nwList);
				}
				
				shiftLoadMap.put(shiftNum, shiftMap);
			}
		}
		
		return shiftLoadMap;
	}
	
	/**
	 * Pattern walk without craft hours, so days whose hours are zero or less add no periods.
	 */
	private void findAllPatternDates(int currentIndex, TreeSet<Date> loadMap, TreeMap<Integer, SKDWorkTimeInfo> map,
		Date fromDate, Date endDate, TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList) {
		findAllPatternDates(currentIndex, loadMap, map, fromDate, endDate, dateOnlyNPList, null, null);
	}
	
	/**
	 * Walks each calendar day from fromDate to endDate inclusive, moving the pattern index by one
	 * per day modulo the pattern size; an entry counts only when its workHour is zero or more, and
	 * an override on that date takes its place.
	 */
	private void findAllPatternDates(int currentIndex, TreeSet<Date> loadMap, TreeMap<Integer, SKDWorkTimeInfo> map,
			Date fromDate, Date endDate, TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList, 
			HashMap<String, HashMap<Long, Double>> craftWorkHoursMap, Set<String> shiftSet) {
		SKDWorkTimeInfo info = map.get(currentIndex);

		int patternDaysCount = map.size();
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault(), userLocale);

		//Check null WorkHour
		while(info != null && currentIndex < patternDaysCount && info.isNullWorkHour()) {
			// Leading entries marked nullWorkHour are skipped by index only; the start date does
			// not move.
			currentIndex++;
			info = map.get(currentIndex);
		}

		Date dateonlyFromDate = SKDDateUtility.getDateOnly(userLocale,TimeZone.getDefault(), fromDate);
		Date dateonlyToDate = SKDDateUtility.getDateOnly(userLocale,TimeZone.getDefault(), endDate);
		// Both bounds are midnight values, so the last day is included; a span of three days runs
		// three iterations.
		while(dateonlyFromDate.after(dateonlyToDate) == false) {
			cal.setTime(dateonlyFromDate);
			info = map.get(currentIndex);

			if(info != null) {
				if (info.getWorkHour() >= 0) {
					//Check Not-pattern List
					if(dateOnlyNPList != null && dateOnlyNPList.containsKey(dateonlyFromDate)) {
						SKDWorkTimeInfo npInfo = dateOnlyNPList.get(dateonlyFromDate);

						if(craftWorkHoursMap == null)
							populateLoadMp(loadMap, npInfo, dateonlyFromDate);
						else
							populateLoadMp(loadMap, npInfo, dateonlyFromDate, craftWorkHoursMap, shiftSet);

						// After removal, the leftover pass and the callers' firstKey lookup see
						// only overrides that did not fall on walked pattern days.
						dateOnlyNPList.remove(dateonlyFromDate);
					}
					//Pattern day
					else {
						if(craftWorkHoursMap == null)
							populateLoadMp(loadMap, info, dateonlyFromDate);
						else
							populateLoadMp(loadMap, info, dateonlyFromDate, craftWorkHoursMap, shiftSet);
					}
				}
			}

			cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
			fromDate = cal.getTime();
			// Normalized to midnight again so the next containsKey lookup matches the midnight
			// keys of dateOnlyNPList.
			fromDate = SKDDateUtility.getDateOnly(userLocale, TimeZone.getDefault(), fromDate);
			//Increase pattern index
			currentIndex = (currentIndex+1) % patternDaysCount;
			info = map.get(currentIndex);

			//Before new loop - check null WorkHour 'After' endDate of this loop
			if(currentIndex ==0) {
				// At each wrap, leading nullWorkHour entries also use up calendar days, unlike the
				// initial skip, so those dates get no periods.
				while(info != null && currentIndex < patternDaysCount && info.isNullWorkHour()) {
					currentIndex++;
					info = map.get(currentIndex);

					cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
					fromDate = cal.getTime();
				}
			}

			dateonlyFromDate = SKDDateUtility.getDateOnly(userLocale, TimeZone.getDefault(), fromDate);
		}
	}

	/**
	 * Plain form: an entry with workHour zero or less adds nothing to loadMap.
	 */
	private void populateLoadMp(TreeSet<Date> loadMap, SKDWorkTimeInfo info, Date workDate) {
		populateLoadMp(loadMap, info, workDate, null, null);
	}
	
	/**
	 * Adds a day's start and end instants to loadMap; as loadMap is a set, a boundary shared by
	 * two adjacent periods is kept only once.
	 */
	private void populateLoadMp(TreeSet<Date> loadMap, SKDWorkTimeInfo info, Date workDate, 
		HashMap<String, HashMap<Long, Double>> craftWorkHoursMap, Set<String> shiftSet) {
		//Add the working period bounds for the day
		if(info != null) {
			//Check if Work-Hour is > 0
			double npWH = info.getWorkHour();
			if(npWH >0) {
				Date startTime = info.getStartTime();		//Time
				Date endTime = info.getEndTime();			//Time
				
				Date retStartDate = SKDDateUtility.combineDateTime(userLocale, 
						TimeZone.getDefault(), workDate, startTime);
				Date retEndDate = SKDDateUtility.combineDateTime(userLocale,
						TimeZone.getDefault(), workDate, endTime);
				
				// Overnight entry: 22:00 to 06:00 on day D combines to D 22:00 and D 06:00, so the
				// end moves to D+1 06:00.
				if(retStartDate.after(retEndDate)) {
					//means end-date is next day
					//Add 1 day
					retEndDate = SKDDateUtility.addDays(userLocale,
							TimeZone.getDefault(), retEndDate, 1);
				}

				if(startTime != null) {
					loadMap.add(retStartDate);
				}
				if(endTime != null) {
					loadMap.add(retEndDate);
				}
			
			}else if ((npWH <=0) && (craftWorkHoursMap != null && !craftWorkHoursMap.isEmpty())) {
				//Non-working day: use the shifts' modified availabilities
				Date startTime = info.getStartTime();		//Time
				// The key's date part is formatted from the entry's start time in the JVM default
				// zone.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				//Iterate over all shifts
				Iterator shiftSetIterator = shiftSet.iterator();

				while(shiftSetIterator.hasNext()) {
					String shiftName = (String)shiftSetIterator.next();
					// The key has the form "yyyy-MM-dd/shiftName", matching the outer keys of
					// craftWorkHoursMap.
					String key = String.format("%s/%s", fmt.format(startTime), shiftName);

					// The per-shift map is created even when no craft value exists for this key.
					if(!nonWorkDaysWithModAvail.containsKey(shiftName))
						nonWorkDaysWithModAvail.put(shiftName, new HashMap<String, Double>());

					HashMap<String, Double> nonModAvailDates = nonWorkDaysWithModAvail.get(shiftName);

					HashMap<Long, Double> values = craftWorkHoursMap.get(key);

					// Only one value is used, the first one the inner HashMap iterator returns, so
					// any further entries under the key are ignored.
					if(values != null && !values.isEmpty()) {
						//Calculate workhours and assign

						double val = values.values().iterator().next();

						Date retStartDate = SKDDateUtility.combineDateTime(
								userLocale,
								TimeZone.getDefault(), workDate, startTime);

						// Fractional hours are kept, so 7.5 hours gives a 7.5-hour period.
						Date retEndDate = new Date(retStartDate.getTime() + (long)(val*60*60*1000));

						// Each shift with a value adds its own period to the same loadMap, so the
						// bounds of overlapping shifts merge into one sorted set.
						loadMap.add(retStartDate);
						loadMap.add(retEndDate);

						SimpleDateFormat formatter
						= new SimpleDateFormat ("yyyy-MM-dd");

						// Records the hours under the period's start date, for example 8.0 for
						// that yyyy-MM-dd in this shift's map, replacing any earlier value for the
						// same day.
						nonModAvailDates.put(formatter.format(retStartDate), val);
					}

				}
			}
		}
	}
	
	/**
	 * Applies only the overrides whose midnight key lies within [fromDate, toDate], inclusive at
	 * both ends, and never uses craft hours.
	 */
	private void applyNonPatternDates(Date fromDate, Date toDate, TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList,
			TreeSet<Date> loadMap) throws Exception {
		//Apply non-pattern days
		if(dateOnlyNPList != null && !dateOnlyNPList.isEmpty()) {
			Iterator it = dateOnlyNPList.keySet().iterator();
			while(it.hasNext()) {
				Date workDate = (Date)it.next();

				//1. Check Dates range
				if(!workDate.before(fromDate) && !workDate.after(toDate)) {
					SKDWorkTimeInfo npInfo = dateOnlyNPList.get(workDate);
					populateLoadMp(loadMap, npInfo, workDate);
				}
			}
		}
	}
	
	private void applyNonPatternDates(TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList,
			TreeSet<Date> loadMap) {
		applyNonPatternDates(dateOnlyNPList, loadMap, null, null);
	}
	
	/**
	 * Falls back to the plain populateLoadMp when craft hours or shifts are null or empty, so
	 * shiftSet is iterated only when it is non-empty.
	 */
	private void applyNonPatternDates(TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList,
			TreeSet<Date> loadMap, 
			HashMap<String, HashMap<Long, Double>> craftWorkHoursMap, Set<String> shiftSet ) {
		//Apply non-pattern days
		if(dateOnlyNPList != null && !dateOnlyNPList.isEmpty()) {
			Iterator it = dateOnlyNPList.keySet().iterator();
			while(it.hasNext()) {
				Date workDate = (Date)it.next();
				SKDWorkTimeInfo npInfo = dateOnlyNPList.get(workDate);

				if(craftWorkHoursMap == null || craftWorkHoursMap.isEmpty() || shiftSet == null || shiftSet.isEmpty())
					populateLoadMp(loadMap, npInfo, workDate);
				else
					populateLoadMp(loadMap, npInfo, workDate, craftWorkHoursMap, shiftSet);

			}
		}
	}
	
	/**
	 * Keys are truncated to midnight; when two entries fall on one day, the later one in key order
	 * overwrites the earlier, since the source map iterates in ascending order.
	 */
	private TreeMap<Date, SKDWorkTimeInfo> getDateOnlyNPList(TreeMap<Date, SKDWorkTimeInfo> notPList) {
		TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = new TreeMap<Date, SKDWorkTimeInfo>();
		//1. Get NotPattern List
		if(notPList != null && !notPList.isEmpty()) {
			Iterator it = notPList.keySet().iterator();
			while(it.hasNext()) {
				Date workDate = (Date)it.next();
				SKDWorkTimeInfo info = notPList.get(workDate);
				//2. Date Only
				workDate = SKDDateUtility.getDateOnly(userLocale, 
						TimeZone.getDefault(), workDate);

				dateOnlyNPList.put(workDate, info);
			}
		}

		return dateOnlyNPList;
	}

}
