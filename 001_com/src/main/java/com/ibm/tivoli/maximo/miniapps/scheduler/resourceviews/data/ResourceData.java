/*
 * Builds per-resource availability and load series for a scheduler resource view and summarises
 * them into daily, weekly and monthly buckets. getAvailableHoursData turns the resource's shift
 * calendars into one dataset per shift; for a TOOLITEM resource it instead spreads a single
 * quantity over the visible range. It also records the resource's shift start/end pairs in
 * resourceShiftDatesMap and shiftDatesList, and its interruptible-shift data in intShifts.
 * getLoadHoursData reads the resource's reservations and assigns each activity to the shifts it
 * overlaps, or else to the nearest following shift, so it uses whatever shiftDatesList an earlier
 * availability call left behind. The clickdate overloads total those series around one date, and
 * the last methods turn totals into crew and extra-capacity counts.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.SKDShiftWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;
import com.ibm.tivoli.maximo.skd.resources.ListAvailDataSets;
import com.ibm.tivoli.maximo.skd.resources.ListLoadDataSets;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.buckets.DailyShiftBucketDataSet;
import com.ibm.tivoli.maximo.util.buckets.IDataSet;
import com.ibm.tivoli.maximo.util.buckets.MonthlyShiftBucketDataSet;
import com.ibm.tivoli.maximo.util.buckets.ShiftDataSet;
import com.ibm.tivoli.maximo.util.buckets.WeeklyShiftBucketDataSet;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.app.common.DateUtility;
import psdi.iface.mic.MicUtil;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ResourceData {
       /**
        * Name given to the single dataset built for a TOOLITEM resource; every other resource gets
        * one DATASET_AVAIL set per shift instead.
        */
       private static final String DATASET_ROTTOOL_AVAIL = "rotavailability";

       /**
        * Set as the name of each per-shift availability dataset once all its periods are added,
        * while the dataset key carries the shift name.
        */
       private static final String DATASET_AVAIL = "availability";

       /**
        * Resource ID mapped to a flat list of alternating start and end dates of that resource's
        * shift periods. The first availability call for a resource fills it, and later calls reuse
        * the cached list instead of appending the same pairs again.
        */
       HashMap<String, ArrayList<Date>> resourceShiftDatesMap = new HashMap<String, ArrayList<Date>>();

       /**
        * Rebuilt by every getAvailableHoursData call; getLoadHoursData builds one only when none
        * exists yet, otherwise it reads whichever was built last.
        */
       private IntShiftData intShifts;

       /**
        * Shift periods gathered from the start/end pairs of every availability call on this
        * instance; it is never cleared here, so it grows across resources. The loop in
        * getLoadHoursData stops at the first shift that starts after an activity ends, so it only
        * looks at shifts that come before that point in the set's ordering.
        */
       public TreeSet<Shift> shiftDatesList = new TreeSet<Shift>();

       /**
        * Reads the skd.avail.overlap property, defaulting to false; when true, the clickdate
        * totals keep the value of the last intersecting range instead of summing all of them.
        */
       public static boolean useOverlappingAvails() throws MXApplicationException {
              return (MicUtil.getBooleanProperty("skd.avail.overlap", false));
       }

       /**
        * Reassigned for each shift inside getAvailableHoursData, so after a call it holds the
        * dataset of the last shift processed.
        */
       public IDataSet availabilityDataSet = null;

       /**
        * Replaced at the start of getLoadHoursData only when the resource has a CRAFT property,
        * then filled by that call.
        */
       public IDataSet loadDataSet = null;

       /**
        * Calendar.getTime returns the current instant whatever zone the Calendar uses, so the
        * result is simply the current time; the user's zone does not shift it.
        */
       public Date getNow(UserInfo userInfo) {
              Calendar c = Calendar.getInstance(userInfo.getTimeZone());

              return c.getTime();
       }

       /**
        * Creates the dataset with available values by bucket.
        */
       public ListAvailDataSets getAvailableHoursData(IMXGanttModel model, IMXResource resource, UserInfo info,
                     AlternateAvailHashMap alternateAvailHashMap) {

              // Without a model there is nothing to read, so no datasets are returned.
              if (model == null) {
                     return null;
              }
              List<IDataSet> allsets = new ArrayList<IDataSet>();
              Date now = getNow(info);
              try {
                     // A TOOLITEM resource takes a separate path that ends in its own return. Its
                     // quantity is not scaled by shift minutes at all.
                     String objName = (String) resource.getProperty("_OBJECTNAME");
                     if ("TOOLITEM".equalsIgnoreCase(objName)) {
                           ShiftDataSet availabilityDataSetr = new ShiftDataSet(DATASET_ROTTOOL_AVAIL);
                           Range<Date> dateRange;
                           // A Schedule supplies its currently visible range; any other model
                           // falls back to its actual start and end.
                           if (model instanceof Schedule) {
                                  dateRange = ((Schedule) model).getCurrentVisibleRange();
                           } else {
                                  dateRange = model.getActualStartEnd();
                           }
                         double availLoadVal = 0;
                  AlternateAvailData alternateAvailData = null;
                  List<DateRangeWithValue> availLoadRangeList = null;
                         // When alternate availability is enabled, its per-craft data for the
                         // range replaces the resource's own _ROTTOOLAVAILABILITY value, which is
                         // read only in the disabled case.
                         if(alternateAvailHashMap.isEnabled()){
                    alternateAvailData = alternateAvailHashMap.getToolitemAlternateAvailValue(resource.getProperty("CRAFT").toString(),dateRange);
                    availLoadRangeList = alternateAvailData.getAvailLoadRangeList();
                                } else if (resource.getProperty("_ROTTOOLAVAILABILITY") != null) {
                    availLoadVal = (Integer) resource.getProperty("_ROTTOOLAVAILABILITY");
                         }
                 
                 //Tool item resource available should be based on tool amounts +tool adjustment screen values if it exists
                 if (alternateAvailData != null && alternateAvailData.getDefaultValue() > 0)
                 {
                     // The alternate default value becomes a base quantity over the whole range,
                     // for example 3 from range start to range end. Only when it is not positive
                     // does the integer resource property take its place.
                     availabilityDataSetr.addData(dateRange.getStart(), dateRange.getEnd(), alternateAvailData.getDefaultValue());
                 }
                         else if (availLoadVal > 0) {
                      availabilityDataSetr.addData(dateRange.getStart(), dateRange.getEnd(), availLoadVal);
                         }
                         // In the alternate path availLoadVal is still 0 at this point, so the
                         // logged value reflects only the resource property.
                         Log.debug("Workorder rotating tool availability {}", availLoadVal);
                        
                         // Each alternate range adds only its excess over the default, because the
                         // default is already spread over the full range. For example, a range
                         // value of 5 with default 3 adds 2 over that range, while a value of 3 or
                         // less adds nothing. The future check tests the visible range's end, not
                         // the end of each alternate range.
                         if(availLoadRangeList != null) {
                    for(DateRangeWithValue availLoadRange : availLoadRangeList) {
                        // get availField value and subtract the value of the scheduler field
                        // to not consider it twice for storing into the ShiftDataSet
                        availLoadVal = availLoadRange.getValue() - alternateAvailData.getDefaultValue();

                        if (availLoadVal > 0) {
                            // Only add when the date range ends in the future
                            if (dateRange.getEnd().after(now)) {
                                // The range end goes through getLastHourMinuteForDate before the
                                // excess is added, so the added period is not cut at the raw end
                                // timestamp.
                                Date endDate = DateTimeUtility.getLastHourMinuteForDate(availLoadRange.getEnd());
                                availabilityDataSetr.addData(availLoadRange.getStart(), endDate, availLoadVal);
                                
                            }                 
                        }
                    }
                         }
                         // The list holds exactly this one dataset, which createAvailDataSet then
                         // reads as allsets.get(0).
                         allsets.add(availabilityDataSetr);
                         // Passing true makes createAvailDataSet clip the quantity to the model's
                         // work periods and count it only once per week and per month.
                         return createAvailDataSet(resource.getProperty("CRAFT").toString(), model, allsets, true);
                     }
                   
              // For every other resource, the keys of the shift calendar map drive the loop below,
              // producing one availability dataset per shift.
              HashMap<String, SKDCalendarInfo> calInfoMap = model.getShiftCalendarInfo();
              // Built in the user's locale and time zone and given the calendar map before
              // getCalendarInfo is asked for working periods.
              SKDWorkTime cl = new SKDWorkTime(info.getLocale(), info.getTimeZone());

              cl.setSKDCalendarInfo(calInfoMap);

              // Both maps are keyed by the "yyyy-MM-dd/shiftName" string built further down, then
              // by the resource's _OBJECTID, and hold hours that are converted to minutes by
              // multiplying by 60.
              HashMap<String, HashMap<Long, Double>> craftWorkHoursMap = (HashMap<String, HashMap<Long, Double>>) resource.getProperty("_WORKHRS");
              HashMap<String, HashMap<Long, Double>> craftNonWorkHoursMap = (HashMap<String, HashMap<Long, Double>>) resource.getProperty("_NONWORKHRS");

              Set<String> calShiftSet = calInfoMap.keySet();
              // Working periods per shift, derived from the calendar info and the craft work-hour
              // map; they are looked up by the same shift names iterated below.
              HashMap<String, SKDShiftWorkTime> availCalInfoMap = cl.getCalendarInfo(craftWorkHoursMap, calShiftSet);

              Iterator<String> shiftCalInfoIterator = calShiftSet.iterator();

              Date today = DateUtility.getDate(DateTimeUtility.trimToDay(new Date()), TimeZone.getDefault(), info.getTimeZone());
              today = DateTimeUtility.addDays(today, -1);

              /* 
               * Stores interruptible shift data for the resource
               */
              intShifts = createIntShiftData(model, resource);

              // When the resource already has cached shift dates, found stays true and no pairs
              // are appended, so repeated calls do not double the list; otherwise a fresh list is
              // filled during the loop.
              ArrayList<Date> shiftDates = resourceShiftDatesMap.get(resource.getID());
              boolean found = false;
              if ((shiftDates != null) && (!shiftDates.isEmpty())) {
                  found = true;
              } else {
                  shiftDates = new ArrayList<Date>();
              }
              while (shiftCalInfoIterator.hasNext()) {// For each shift
                     String shiftName = shiftCalInfoIterator.next();

                     if (resource.getProperty("CRAFT") != null) {
                           // A new dataset per shift, created only when CRAFT is set. Its final
                           // name and key are assigned after the inner loop.
                           availabilityDataSet = new ShiftDataSet(resource.getProperty("CRAFT").toString());
                     }
                     SKDShiftWorkTime shiftWorkTime = availCalInfoMap.get(shiftName);

                     // The sorted working-period dates are consumed two at a time as start and
                     // end. With an odd count, the last start gets a null end.
                     TreeSet<Date> availCalInfo = shiftWorkTime.getWorkingPeriodMap();

                     Iterator<Date> availCalInfoIterator = availCalInfo.iterator();

                     double availLoadVal = 0;

                     // Optional per-shift multiplier from _RESOURCEAVAILABILITY. A shift without
                     // an entry keeps a multiplier of 0, so only work-hour adjustments can give it
                     // a value.
                     HashMap<String, Integer> shiftAvailMap = (HashMap) resource.getProperty("_RESOURCEAVAILABILITY");
                     if ((shiftAvailMap != null) && (shiftAvailMap.get(shiftName) != null)) {
                           availLoadVal = shiftAvailMap.get(shiftName);
                     }

                     while (availCalInfoIterator.hasNext()) {//For each shift date, crates an ShiftDataRange and add corresponding data to the proper bucket
                           double shiftMinutes = 0;
                           Date startDate = DateUtility.getDate(availCalInfoIterator.next(), TimeZone.getDefault(), TimeZone.getDefault());
                           Date availDate = null;
                           if (availCalInfoIterator.hasNext()) {
                                  availDate = DateUtility.getDate(availCalInfoIterator.next(), TimeZone.getDefault(), TimeZone.getDefault());
                           }
                           // Every period is registered in intShifts under its shift name. The
                           // start/end pair is appended to shiftDates only when nothing was
                           // cached, and the end may be null there.
                           intShifts.addShiftRange(shiftName,startDate, availDate); 
                           if (!found) {
                               shiftDates.add(startDate); 
                               shiftDates.add(availDate); 
                           }

                           Double workMinutes = 0.0;
                           Double nonWorkMinutes = 0.0;
                           // Only periods with a positive length get minutes and work-hour
                           // adjustments; any other period leaves shiftMinutes at 0, which is
                           // turned into 1 below.
                           if (availDate != null && null != startDate && availDate.after(startDate)) {
                                  // for checking if current date has modavail vlaue or not, for only then the avail
                                  // value should be greater than 0
                                  if (null != availDate && null != startDate && availDate.after(startDate)) {
                               SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                               // The lookup key uses the period's end day plus the shift name. A
                               // period that crosses midnight is therefore matched against the day
                               // on which it ends.
                               String strAvailDateShift = ((formatter.format(availDate)) + "/" + shiftName);

                               // Length of the period in minutes, for example 480 for an 8-hour
                               // shift.
                               shiftMinutes = (((availDate.getTime() - startDate.getTime()) / (1000.0 * 60.0)));
                               boolean nonWork = false;
                               // If the end day appears in nonWorkDaysWithModAvail for this shift,
                               // both adjustments stay 0 and the work-hour maps are not consulted
                               // for that period.
                               if ((null != cl.nonWorkDaysWithModAvail) && (!cl.nonWorkDaysWithModAvail.isEmpty())
                                              && (cl.nonWorkDaysWithModAvail.containsKey(shiftName))) {
                                     HashMap<String, Double> nonModAvailDates = cl.nonWorkDaysWithModAvail.get(shiftName);
                                     if ((!nonModAvailDates.isEmpty())
                                                    && (nonModAvailDates.containsKey(formatter.format(availDate)))) {
                                           workMinutes = 0.0;
                                           nonWorkMinutes = 0.0;
                                           nonWork = true;
                                     }
                               }
                               if (!nonWork) {
                                     // Extra work hours for this day, shift and resource are
                                     // converted to minutes; for example, 2 hours gives 120.
                                     if (null != craftWorkHoursMap
                                                    && null != craftWorkHoursMap.get(strAvailDateShift)
                                                    && null != craftWorkHoursMap.get(strAvailDateShift).get(
                                                                  resource.getProperty("_OBJECTID"))) {
                                           workMinutes = (craftWorkHoursMap.get(strAvailDateShift).get(
                                                                  resource.getProperty("_OBJECTID"))) * 60;
                                     }
                                     // Non-work hours reduce availability the same way; for
                                     // example, 1 hour removes 60 minutes.
                                     if (null != craftNonWorkHoursMap
                                                    && null != craftNonWorkHoursMap.get(strAvailDateShift)
                                                    && null != craftNonWorkHoursMap.get(strAvailDateShift).get(
                                                                  resource.getProperty("_OBJECTID"))) {
                                           nonWorkMinutes = (craftNonWorkHoursMap.get(strAvailDateShift).get(
                                                                  resource.getProperty("_OBJECTID"))) * 60;
                                     }
                               }
                                  }
                           }
                           double availabilityLoad = availLoadVal;
                           // A zero-length or open-ended period counts as one minute, so its value
                           // equals the bare multiplier instead of 0.
                           if (shiftMinutes == 0) {
                                  shiftMinutes = 1;
                           }
                           // With alternate availability enabled, the multiplier comes from the
                           // alternate map for this shift, craft and start date, and both
                           // work-hour adjustments are dropped.
                           if(alternateAvailHashMap.isEnabled()){
                              availabilityLoad = alternateAvailHashMap.getResourceAvailValue(shiftName, resource.getProperty("CRAFT").toString(), startDate);
                              nonWorkMinutes = 0.0;
                              workMinutes = 0.0;       
                           }

                           // The stored value is multiplier × minutes + work − non-work. For
                           // example, 2 × 480 + 120 − 60 = 1020. Periods whose end is missing or
                           // not after now are left out.
                           if (availabilityDataSet != null) {
                                  // Skip adding availability for past dates
                                  if (availDate != null && availDate.after(now)) 
                                  availabilityDataSet.addData(startDate, availDate, ((availabilityLoad * shiftMinutes)+workMinutes)-nonWorkMinutes);
                           }

                     }

                     if (availabilityDataSet != null) {
                           availabilityDataSet.setName(DATASET_AVAIL);
                           availabilityDataSet.setKey(shiftName);
                           allsets.add(availabilityDataSet);
                     }
              }
                  // Only a non-empty list is cached. The pairing loop then runs over cached and
                  // new lists alike, stops before a lone trailing date, and adds each start/end
                  // pair to shiftDatesList.
                  if ((!shiftDates.isEmpty()) ) {
                      resourceShiftDatesMap.put(resource.getID(), shiftDates);
                  }
                  for (int s=0; s< (shiftDates.size()-1); s=s+2) {
                      shiftDatesList.add(new Shift(shiftDates.get(s), shiftDates.get(s+1)));
                  }
              } catch (Exception ex) {
                     // Any exception is logged and swallowed, and execution falls through to build
                     // buckets from whatever datasets were collected before it was thrown.
                     ex.printStackTrace();
                     Log.error(ex.getMessage(), ex);
              }

              // A resource without CRAFT yields null even when shift datasets were built.
              if (resource.getProperty("CRAFT") != null) {
                     return createAvailDataSet(resource.getProperty("CRAFT").toString(), model, allsets, false);
              }
              return null;
       }
       
       /**
        * Walks every reservation of the resource and registers its activity ID in a new
        * IntShiftData, together with the activity's INTSHIFT string and its _INTERRUPTIBLE flag
        * (false when that property is absent).
        */
       private IntShiftData createIntShiftData(IMXGanttModel model,IMXResource resource) {
           IntShiftData intShifts = new IntShiftData();
           Iterator<IMXReservation> reservationIter = model.reservationIteratorForResource(resource);
           boolean interruptible = true;
           while (reservationIter != null && reservationIter.hasNext()) {
               IMXReservation reservation = reservationIter.next();
               IMXActivity moActivity = reservation.getMXActivity();
               interruptible = (moActivity.getProperty("_INTERRUPTIBLE") != null) ? (Boolean) moActivity.getProperty("_INTERRUPTIBLE") : false;
               intShifts.addActivity(resource.getID(), moActivity.getID(), interruptible, (String) moActivity.getProperty("INTSHIFT"));
           }
           return intShifts;
       }

       /**
        * Builds the daily, weekly and monthly bucket datasets from the given datasets.
        */
       @SuppressWarnings("unchecked")
       private ListAvailDataSets createAvailDataSet(String resourceName, IMXGanttModel model, List<IDataSet> allsets, boolean isRotatingTool) {
              
              // When the model has no display setting, "2" is used both for the returned sets and
              // for nothing else here.
              String resourceDisplay = model.getResourceDisplay();

              if (resourceDisplay == null) {
                     resourceDisplay = "2";
              }
              // A missing weekday is written back onto the model as "02". This requires an
              // MXGanttModel, and later calls then see the stored value.
              if (model.getWeekDay() == null) {
                     ((MXGanttModel) model).setWeekday("02");
              }
                      // When the tool dataset holds exactly one range, it is replaced by one range
                      // per merged work period that intersects it, each carrying the same value.
                      // For example, a value of 3 over the visible range becomes 3 on each working
                      // period inside that range. Work periods are read as start/end pairs.
                      if (isRotatingTool){
                           IDataSet dataSet = allsets.get(0);
                           List<DateRangeWithValue> allData = dataSet.getData();
                           //get only tools active data range
                           if (allData.size() == 1){
                                  DateRangeWithValue dateRange = allData.get(0);
                                     ArrayList<Date> workPeriods = model.getMergedWorkPeriods();
                                     dataSet.clearData();
                                    for(int i=0; i<workPeriods.size(); i=i+2) {
                                           Date start = workPeriods.get(i);
                                           Date end = workPeriods.get(i + 1);
                                           if (dateRange.intersects(new DateRange(start, end)))
                                           {
                                                 dataSet.addData(start, end, dateRange.getValue());
                                           }
                                    }
                            }
                    }
                      
              // Every dataset in allsets, whether per shift or the single tool set, is poured into
              // the same three bucket sets.
              Iterator<IDataSet> setIterator = allsets.iterator();
              DailyShiftBucketDataSet dailyDataSet = new DailyShiftBucketDataSet(resourceName);
              MonthlyShiftBucketDataSet monthlyDataSet = new MonthlyShiftBucketDataSet(resourceName);
              // The weekday string is parsed to an int and passed as the week start for the weekly
              // buckets.
              int weekDay = Integer.parseInt(model.getWeekDay())/* Calendar.DAY_OF_WEEK*/;
              WeeklyShiftBucketDataSet weeklyDataSet = new WeeklyShiftBucketDataSet(resourceName, weekDay);

              double value;
              // Daily buckets always receive each range's value as is. For rotating tools, only
              // the first range of a new week or month carries the value into the weekly or
              // monthly buckets, and later ranges in the same period add 0. For example, Monday
              // and Tuesday ranges of 3 give the weekly bucket 3 and then 0, so a quantity is
              // counted once instead of per shift.
              while (setIterator.hasNext()) { // dataset per shift
                     IDataSet dataSet = setIterator.next();
                     
                     Iterator<DateRangeWithValue> rangeIterator = dataSet.getData().iterator();
                     while (rangeIterator.hasNext()) { // dataset per shift ranges
                           DateRangeWithValue range = rangeIterator.next();
                           value = range.getValue();
                                  dailyDataSet.addData(range.getStart(), range.getEnd(), value);
                                  if (isRotatingTool) {
                                         // The monthly call receives the value returned by the
                                         // weekly call, not the range's original value.
                                         value = getWeekToolQuantity(range.getStart(), value);
                                         weeklyDataSet.addData(range.getStart(), range.getEnd(), value);
                                         value = getMonthToolQuantity(range.getStart(), value);
                                         monthlyDataSet.addData(range.getStart(), range.getEnd(), value);
                                  }
                                  else {
                                         weeklyDataSet.addData(range.getStart(), range.getEnd(), value);
                                         monthlyDataSet.addData(range.getStart(), range.getEnd(), value);
                                  }
                     }
              }

              // shiftBuckets keeps the unbucketed datasets; the clickdate overload of
              // getAvailableHoursData totals those rather than the bucket sets.
              ListAvailDataSets listDataSets = new ListAvailDataSets(resourceDisplay);
              listDataSets.shiftBuckets = allsets;
              listDataSets.dailyShiftBucket = dailyDataSet;
              listDataSets.monthlyShiftBucket = monthlyDataSet;
              listDataSets.weeklyShiftBucket = weeklyDataSet;
              
              // Reset weekly and monthly help counter variables
              this.currentWeek = -1;
              // Both counters go back to -1, so the first range of the next call is counted as a
              // new week and a new month.
              this.currentMonth = -1;
              
              return listDataSets;
       }
       
       /**
        * Last week-of-year and month seen by the tool quantity helpers; -1 means no range has been
        * seen yet in the current bucket build.
        */
       private int currentWeek = -1;
       private int currentMonth = -1;
       
       /**
        * Uses a default-zone Calendar to read WEEK_OF_YEAR. It returns the value for the first
        * range or when the week changes and 0.0 for a repeat, so correct counting relies on ranges
        * arriving grouped by week.
        */
       private double getWeekToolQuantity(Date date, double value) {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(date);
              int week = calendar.get(Calendar.WEEK_OF_YEAR);
              // First week processed
              if (currentWeek == -1) {
                     currentWeek = week;
                     return value;
              }
              // Still the in same week
              if (currentWeek == week) {
                     return 0.0;
              }
              // There is a new week started
              currentWeek = week;
              return value;
       }
       
       /**
        * Same rule keyed on Calendar.MONTH, which counts from 0. Only the month number is
        * compared, not the year.
        */
       private double getMonthToolQuantity(Date date, double value) {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(date);
              int month = calendar.get(Calendar.MONTH);
              // First month processed
              if (currentMonth == -1) {
                     currentMonth = month;
                     return value;
              }
              // Still the in same month
              if (currentMonth == month) {
                     return 0.0;
              }
              // There is new month
              currentMonth = month;
              return value;
       }
       
       /**
        * Load counterpart of createAvailDataSet, with the same display and weekday defaults but no
        * tool counting. Every range goes unchanged into the daily, weekly and monthly buckets, and
        * a null set or null data leaves all three empty.
        */
       private ListLoadDataSets createLoadDataSet(String resourceName, IMXGanttModel model, IDataSet loadDataSet) {
              String resourceDisplay = model.getResourceDisplay();

              if (resourceDisplay == null) {
                     resourceDisplay = "2";
              }
              if (model.getWeekDay() == null) {
                     ((MXGanttModel) model).setWeekday("02");
              }
              DailyShiftBucketDataSet dailyDataSet = new DailyShiftBucketDataSet(resourceName);
              MonthlyShiftBucketDataSet monthlyDataSet = new MonthlyShiftBucketDataSet(resourceName);
              int weekDay = Integer.parseInt(model.getWeekDay()) /*Calendar.DAY_OF_WEEK*/;
              WeeklyShiftBucketDataSet weeklyDataSet = new WeeklyShiftBucketDataSet(resourceName, weekDay);

              Iterator<DateRangeWithValue> rangeIterator = null;

              if (loadDataSet != null) {
                     rangeIterator = loadDataSet.getData() != null ? loadDataSet.getData().iterator() : null;
              }

              if (rangeIterator != null) {
                     while (rangeIterator.hasNext()) { // dataset per shift ranges
                           DateRangeWithValue range = rangeIterator.next();
                           dailyDataSet.addData(range.getStart(), range.getEnd(), range.getValue());
                           monthlyDataSet.addData(range.getStart(), range.getEnd(), range.getValue());
                           weeklyDataSet.addData(range.getStart(), range.getEnd(), range.getValue());
                     }
              }

              ListLoadDataSets listDataSets = new ListLoadDataSets(resourceDisplay);
              listDataSets.loadDataSet = loadDataSet;
              listDataSets.dailyShiftBucket = dailyDataSet;
              listDataSets.monthlyShiftBucket = monthlyDataSet;
              listDataSets.weeklyShiftBucket = weeklyDataSet;

              return listDataSets;
       }

       /**
        * True only when both skd.avail.overlap and skd.load.overlap are set. A failure to read the
        * properties gives false, and the result is passed into every WOActivity created below.
        */
       public boolean useOverlappingLoads() {
              try {
                     return MicUtil.getBooleanProperty("skd.avail.overlap", false) && MicUtil.getBooleanProperty("skd.load.overlap", false);
              } catch (MXApplicationException e) {

                     return false;
              }
       }

       /**
        * Gathers one WOActivity per qualifying reservation and groups the activities by the shifts
        * in shiftDatesList. It adds one summed range per shift group to loadDataSet, then buckets
        * the result; PM quantities and tool quantities are also added directly.
        */
       public ListLoadDataSets getLoadHoursData(IMXGanttModel model, IMXResource resource, UserInfo userInfo) {
              if (resource.getProperty("CRAFT") != null) {
                     loadDataSet = new ShiftDataSet(resource.getProperty("CRAFT").toString());
              }
              ArrayList<WOActivity> activityList = new ArrayList<WOActivity>();
               // Supplies the per-reservation load dataset used for PM activities only.
               ReservationLoadHoursDataPolicy resvDat = new ReservationLoadHoursDataPolicy();
              Iterator<IMXReservation> reservationIter = null;

              reservationIter = model.reservationIteratorForResource(resource);
              // Reuses the IntShiftData from a prior availability call when present, so
              // interruptible shift lookups match the shifts recorded there.
              if (intShifts == null) {
                     intShifts = createIntShiftData(model, resource);
              }
              while (reservationIter != null && reservationIter.hasNext()) {
                     IMXReservation reservation = reservationIter.next();
                  
                     IMXActivity activity = reservation.getMXActivity();
                     // PM
                     if ("PM".equals(activity.getProperty("_OBJECTNAME"))) {
                           // A PM reservation without a load dataset contributes nothing and is
                           // skipped.
                           ShiftDataSet dat = resvDat.getLoadDataSet(model, reservation, userInfo);
                           if (dat == null) {
                                  continue;
                            }
                          // Segment i of pmloadDataValue supplies the quantity for range i. When
                          // the list is missing or shorter, the range's own value is used, and a
                          // null segment leaves the quantity at 1.0. For example, three ranges
                          // with two segments take their third quantity from the range itself.
                          List<SKDPMResourceInfo> segmentList = (List<SKDPMResourceInfo>) reservation.getProperty("pmloadDataValue");
                          int index = 0;
                          for (DateRangeWithValue dr : dat.getData()) {
                              double quantity = 1.0;
                              if (segmentList != null && segmentList.size() > index) {
                                  SKDPMResourceInfo resourceInfo = segmentList.get(index);
                                  if (resourceInfo != null) {
                                      quantity = resourceInfo.getCraftLoad();
                                  }
                              }
                              else {
                                  quantity = (Double) dr.getValue();
                              }
                              
                              activityList.add(new WOActivity(dr.getStart(), dr.getEnd(), (Double) dr.getValue(), quantity,
                                          false, useOverlappingLoads()));
                              // PM quantities go straight into loadDataSet and are also listed as
                              // non-interruptible activities, so they take part in the shift
                              // grouping below as well.
                              loadDataSet.addData(dr.getStart(), dr.getEnd(), quantity);
                              index++;
                           }
                           
                           continue;
                     }
                      // WO
                     Date actStartDate = DateUtility.moveDate(activity.getStartTime(), TimeZone.getDefault(), userInfo.getTimeZone());
                     // Both activity times are passed through DateUtility.moveDate from the server
                     // default zone to the user's zone, and the availability periods are compared
                     // against these converted values.
                     Date actEndDate = DateUtility.moveDate(activity.getEndTime(), TimeZone.getDefault(), userInfo.getTimeZone());
                     Boolean interruptible = (Boolean) activity.getProperty("_INTERRUPTIBLE");
                     String intShift = (String) activity.getProperty("INTSHIFT");

                     double laborHrs = 0.0;
                     double quantity = 0.0;
                     // Only reservations whose resource ID matches this one case-insensitively add
                     // load; others are ignored.
                     if (reservation.getMXResource().getID().equalsIgnoreCase(resource.getID())) {
                           // IDs containing "TOOLITEM" take the tool branch, and every other ID
                           // takes the labor branch.
                           if (!resource.getID().contains("TOOLITEM")) {
                                  Double laborHrsProp = (Double) reservation.getProperty("loadLaborHrs");
                                  Double qtyProp = ((reservation.getDouble("loadDataValue")));

                                  // Both loadLaborHrs and loadDataValue are required; a
                                  // reservation missing either adds no activity.
                                  if ((laborHrsProp != null) && (qtyProp != null)) {
                                         laborHrs = (double) laborHrsProp;
                                         quantity = (double) qtyProp;
                                         // An INTSHIFT other than empty or "0" binds the activity
                                         // to the shift stored in intShifts. If none is found, the
                                         // activity is dropped entirely.
                                         if (intShift != null && !intShift.isEmpty() && !intShift.equals("0")) {
                                                Shift shift = intShifts.getIntShift(resource.getID(), activity.getID());
                                                if (shift != null) {
                                                      activityList.add(new WOActivity(actStartDate, actEndDate, laborHrs, quantity, interruptible,
                                                                     useOverlappingLoads(), shift.getShiftStartDate(), shift.getShiftEndDate()));
                                                }
                                         } else {
                                                activityList
                                                               .add(new WOActivity(actStartDate, actEndDate, laborHrs, quantity, interruptible, useOverlappingLoads()));
                                         }
                                  }
                           } else {
                                  Double toolHrsProp = (Double) reservation.getProperty("loadToolHrs");
                                  Double toolqtyProp = 0.0;
                                  toolqtyProp = (Double) reservation.getProperty("loadToolQty");

                                  // Tool reservations need loadToolHrs and loadToolQty. laborHrs
                                  // stays 0.0, and a positive quantity is also added directly over
                                  // the activity period.
                                  if (toolHrsProp != null && toolqtyProp != null) {
                                         quantity = (double) toolqtyProp;
                                         if (intShift != null && !intShift.isEmpty() && !intShift.equals("0")) {
                                                Shift shift = intShifts.getIntShift(resource.getID(), activity.getID());
                                                if (shift != null) {
                                                      activityList.add(new WOActivity(actStartDate, actEndDate, laborHrs, quantity, interruptible,
                                                                     useOverlappingLoads(), shift.getShiftStartDate(), shift.getShiftEndDate()));
                                                }
                                         } else {
                                                activityList
                                                               .add(new WOActivity(actStartDate, actEndDate, laborHrs, quantity, interruptible, useOverlappingLoads()));
                                         }
                                         double toolload = quantity;
                                         if (toolload > 0 && loadDataSet != null) {
                                                loadDataSet.addData(actStartDate, actEndDate, toolload);
                                         }
                                  }
                           }
                     }
              }

              // Keyed by shift start date, so the TreeMap visits shift groups in ascending start
              // order when sums are written below.
              TreeMap<Date, ArrayList<WOActivity>> activityHoursMap = new TreeMap<Date, ArrayList<WOActivity>>();
              Date now = getNow(userInfo);
              for (WOActivity act : activityList) {
                     int i = 0;
                     long offset = Long.MAX_VALUE;
                     Shift closestAftershiftDate = null;

                     DateRange actPeriod = act.period;
                     // When past load is not allowed, an activity that ended before now is moved
                     // to start now with the same duration. For example, a 2-hour activity that
                     // ended earlier becomes now to now + 2h.
                     if (model != null && actPeriod != null && !model.isAllowPastLoadEnabled()) 
                     {
                       //Check if endtime of activity is before today, if so, overwrite the activity period as if it ends today
                       if (actPeriod.getEnd() != null && actPeriod.getEnd().before(now)) {
                               long actDiff = actPeriod.getDurationInMillis();
                               actPeriod = new DateRange(now, new Date(now.getTime() + actDiff));
                            }
                  }
                     
                     // offset keeps the smallest activityEnd − shiftStart seen. That includes the
                     // negative difference of the shift that triggers the break, so the fallback
                     // shift is the first one starting after the activity ends, if reached. For
                     // example, with shifts 08–12 and 16–20 and an activity ending at 14:00, the
                     // differences are 6h then −2h, and the 16:00 shift is picked.
                     for (Shift shiftDate : shiftDatesList) {
                           long dateDiff = actPeriod.getEnd().getTime() - shiftDate.getShiftStartDate().getTime();
                           if (offset > dateDiff) {
                                  closestAftershiftDate = shiftDate;
                                  offset = dateDiff;
                           }
                           // Overlap is strict at both ends, so an activity that merely touches a
                           // shift boundary does not count as overlapping it.
                           if (isOverlaping(actPeriod, shiftDate)) {
                                  act.addOverlappingShifts(shiftDate);
                                  Date newStartDate = shiftDate.getShiftStartDate();
                                  if (activityHoursMap.get(newStartDate) == null) {
                                         ArrayList<WOActivity> activityListNew = new ArrayList<WOActivity>();
                                         activityListNew.add(act);
                                         activityHoursMap.put(newStartDate, activityListNew);
                                  } else {
                                         ArrayList actList = activityHoursMap.get(newStartDate);
                                         // Prevents the same activity from being listed twice
                                         // under one shift start.
                                         if (!actList.contains(act)) {
                                                activityHoursMap.get(newStartDate).add(act);
                                         }
                                  }
                                  i++;
                           }
                           if (actPeriod.getEnd().before(shiftDate.getShiftStartDate())) {
                                  break;
                           }
                     }
                     // An activity overlapping no shift is charged entirely to the shift chosen by
                     // the offset search, and only if at least one shift was visited.
                     if (i == 0 && closestAftershiftDate != null) {
                           act.addOverlappingShifts(closestAftershiftDate);
                           Date newStartDate = closestAftershiftDate.getShiftStartDate();
                           if (activityHoursMap.get(newStartDate) == null) {
                                  ArrayList<WOActivity> activityListNew = new ArrayList<WOActivity>();
                                  activityListNew.add(act);
                                  activityHoursMap.put(newStartDate, activityListNew);
                           } else {
                                  ArrayList<WOActivity> actList = activityHoursMap.get(newStartDate);
                                  if (!actList.contains(act)) {
                                         activityHoursMap.get(newStartDate).add(act);
                                  }
                           }
                     }
              }
              // For each shift start, sums getHoursInShift over its activities and widens the
              // target range from the earliest start to the latest end of the shifts those
              // activities report. For example, 90 and 30 become one range valued 120.
              for (Date stDate : activityHoursMap.keySet()) {
                     Date startShiftDate = null;
                     Date endShiftDate = null;
                     Double lmins = 0.0;
                     for (WOActivity activity : activityHoursMap.get(stDate)) {
                           ArrayList<Shift> shifts = new ArrayList<Shift>();
                           shifts = activity.getShifts(stDate);
                           lmins += activity.getHoursInShift(stDate, userInfo, model);
                           for (Shift shift : shifts) {
                                  if ((startShiftDate == null) || startShiftDate.after(shift.getShiftStartDate())) {
                                         startShiftDate = shift.getShiftStartDate();
                                  }
                                  if ((endShiftDate == null) || endShiftDate.before(shift.getShiftEndDate())) {
                                         endShiftDate = shift.getShiftEndDate();
                                  }
                           }
                     }
                     // Shift groups summing to 0 or less add no range.
                     if (lmins > 0 && startShiftDate != null && loadDataSet != null) {
                           loadDataSet.addData(startShiftDate, endShiftDate, lmins);
                     }
              }

              // As in the availability path, a resource without CRAFT returns null.
              if (resource.getProperty("CRAFT") != null) {
                     return createLoadDataSet(resource.getProperty("CRAFT").toString(), model, loadDataSet);
              }

              return null;
       }

       /**
        * True when the activity starts before the shift ends and ends after the shift starts.
        */
       private boolean isOverlaping(DateRange activityPeriod, Shift shift) {
              if (activityPeriod.getStart().before(shift.getShiftEndDate())
                         && activityPeriod.getEnd().after(shift.getShiftStartDate())) {
                     return true;
               }
              return false;
       }

       /**
        * Recomputes the full availability, with all its side effects on shift caches and
        * intShifts, and then totals the raw per-shift values that fall in the window around
        * clickdate.
        */
       public double getAvailableHoursData(IMXGanttModel model, IMXResource res, UserInfo userInfo, Date clickdate,
                     AlternateAvailHashMap alternateAvailHashMap) {
              ListAvailDataSets all = getAvailableHoursData(model, res, userInfo,alternateAvailHashMap);

              if (all == null) {
                     return 0;
              }
              double avail = 0;
              boolean useOverlapping = false;
              try {
                     useOverlapping = useOverlappingAvails();
              } catch (MXApplicationException e) {
                     useOverlapping = false;
              }
              // A display of "3" selects the week window, "4" the month window, and any other
              // value tests each range against clickdate alone.
              final boolean isWeekly = model.getResourceDisplay().equals("3");
              final boolean isMonthly = model.getResourceDisplay().equals("4");
              DateRangeWithValue weekRange = null;
              DateRangeWithValue monthRange = null;
              if (isWeekly) {
                // The week window runs from the configured first weekday in clickdate's week,
                // trimmed to day start, to the highest DAY_OF_WEEK value in that week, moved to
                // its last hour and minute.
                int firstDayWeek = Integer.parseInt(model.getWeekDay()); /*Calendar.DAY_OF_WEEK*/
                Calendar start = Calendar.getInstance();
                start.setTime(clickdate);
                Calendar end = Calendar.getInstance();
                end.setTime(clickdate);
                // Take week start based on user selection
                start.set(Calendar.DAY_OF_WEEK, firstDayWeek);
                end.set(Calendar.DAY_OF_WEEK, end.getActualMaximum(Calendar.DAY_OF_WEEK));
                start = DateTimeUtility.trimToDay(start);
                end = DateTimeUtility.getLastHourMinuteForDate(end);
                weekRange = new DateRangeWithValue(start.getTime(), end.getTime());
              }
              if (isMonthly) {
                // The month window spans day 1 through the month's last day, trimmed the same way
                // as the week window.
                Calendar start = Calendar.getInstance();
                start.setTime(clickdate);
                Calendar end = Calendar.getInstance();
                end.setTime(clickdate);
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                start = DateTimeUtility.trimToDay(start);
                end = DateTimeUtility.getLastHourMinuteForDate(end);
                monthRange = new DateRangeWithValue(start.getTime(), end.getTime());
              }
              // In overlap mode the last intersecting range in iteration order wins; otherwise
              // values add up. For example, ranges of 960 and 480 both hitting the window give 480
              // or 1440.
              for (IDataSet d : all.shiftBuckets) {
                     for (DateRangeWithValue dr : d.getData()) {
                            if ( isWeekly ) {
                              if ( weekRange.intersects(dr) ) {
                                if ( useOverlapping ) {
                                       avail = (Double) dr.getValue();
                                }
                                else {
                                       avail += (Double) dr.getValue();
                                }
                              }                              
                            } else if ( isMonthly ) {
                              if ( monthRange.intersects(dr) ) {
                                if ( useOverlapping ) {
                                  avail = (Double) dr.getValue();
                                }
                                else {
                                  avail += (Double) dr.getValue();
                                }
                              }
                            } else if ( dr.intersects(clickdate) ) {
                                     if ( useOverlapping ) {
                                           avail = (Double) dr.getValue();
                                     }
                                     else {
                                           avail += (Double) dr.getValue();
                                     }
                            }
                     }
              }
              return avail;
       }

       /**
        * Same windows and totalling as the availability overload, applied to the loadDataSet
        * returned by getLoadHoursData. The overlap switch here is read through
        * useOverlappingAvails, not useOverlappingLoads.
        */
       public double getLoadHoursData(IMXGanttModel model, IMXResource res, UserInfo userInfo, Date clickdate)
          throws RemoteException, MXException
       {
         IDataSet d = getLoadHoursData(model, res, userInfo).loadDataSet;

         if (d == null)
           return 0.0D;

         double load = 0.0D;

         boolean useOverlapping = false;
         try
         {
           useOverlapping = useOverlappingAvails();
         }
         catch (MXApplicationException e) {
           useOverlapping = false;
         }

         boolean isWeekly = model.getResourceDisplay().equals("3");
         boolean isMonthly = model.getResourceDisplay().equals("4");

         DateRangeWithValue weekRange = null;
         DateRangeWithValue monthRange = null;
         if (isWeekly) {
           int firstDayWeek = Integer.parseInt(model.getWeekDay());
           Calendar start = Calendar.getInstance();
           start.setTime(clickdate);
           Calendar end = Calendar.getInstance();
           end.setTime(clickdate);

           start.set(Calendar.DAY_OF_WEEK, firstDayWeek);
           end.set(Calendar.DAY_OF_WEEK, end.getActualMaximum(Calendar.DAY_OF_WEEK));
           start = DateTimeUtility.trimToDay(start);
           end = DateTimeUtility.getLastHourMinuteForDate(end);
           weekRange = new DateRangeWithValue(start.getTime(), end.getTime());
         }

         if (isMonthly) {
           Calendar start = Calendar.getInstance();
           start.setTime(clickdate);
           Calendar end = Calendar.getInstance();
           end.setTime(clickdate);
           start.set(Calendar.DAY_OF_MONTH, 1);
           end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
           start = DateTimeUtility.trimToDay(start);
           end = DateTimeUtility.getLastHourMinuteForDate(end);
           monthRange = new DateRangeWithValue(start.getTime(), end.getTime());
         }

         for (DateRangeWithValue dr : d.getData()) {
           if (isWeekly) {
             if (weekRange.intersects(dr)) {
               if (useOverlapping)
                 load = dr.getValue();
               else {
                 load += dr.getValue();
               }
             }
           } else if (isMonthly) {
             if (monthRange.intersects(dr)) {
               if (useOverlapping)
                 load = dr.getValue();
               else {
                 load += dr.getValue();
               }
             }
           }
           else if (dr.intersects(clickdate)) {
             if (useOverlapping)
               load = dr.getValue();
             else {
               load += dr.getValue();
             }
           }
         }

         return load;
       }

       /**
        * Availability is divided by the shift length in minutes and rounded up. For example, 1020
        * over an 8-hour shift of 480 minutes gives 2.125, which becomes 3.
        */
       public double getLaborCrewTotalhours(double avail, AbstractTreeGridMiniAppBean.ShiftInfo shiftInfo) {
              if (shiftInfo == null) {
                     return 0.0;
              }
              
              // When availability is zero there is no crew needed
              if (avail <= 0.0) {
                     return 0.0;
              }

              double duration = ((shiftInfo.end.getTime() - shiftInfo.start.getTime()) / 1000.0 / 60.0);
              return Math.ceil(avail / duration);
       }

       /**
        * Shortfall of availability against load, never negative; for example, load 600 and avail
        * 480 give 120.
        */
       public double getAdditionalCapacity(double load, double avail) {
              return load <= avail ? 0.0 : load - avail;
       }

       /**
        * Shortfall is divided by the shift length in minutes and rounded up. For example, 120 over
        * 480 gives 0.25, which becomes 1.
        */
       public double getAdditionalCapacityQuantity(double additionalCapacity, AbstractTreeGridMiniAppBean.ShiftInfo shiftInfo) {
              if (additionalCapacity <= 0.0) {
                     return 0.0;
              }
              if (shiftInfo== null){
                 return 0.0;
            }
              double shiftTotal = (((shiftInfo.end.getTime() - shiftInfo.start.getTime()) / 1000.0 / 60.0));
              double addCapacityQtt = additionalCapacity / shiftTotal;
              return Math.ceil(addCapacityQtt);
       }

}
