/*
 * Computes working and non-working time for scheduled activities against a calendar that the
 * applet's Gantt model holds as one flat list of dates, read in consecutive begin and end pairs.
 * Each calculation fetches that list and turns it into a begin-to-end TreeMap in the user's locale
 * and time zone. It then walks the periods in ascending key order and clips or shifts the
 * activity's start, end and duration around them. Spans are measured by durationBetweenTwoDates,
 * which hands an hours:minutes string to SKDFormat. A single shared instance caches the last map
 * together with the list object it was built from.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.model.SKDDateUtility;

import ilog.views.gantt.IlvTimeInterval;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class SKDActivityDuration
{
    /**
     * Shared instance, created on the first call to getSKDActivityDuration.
     */
    private static SKDActivityDuration skdduration = null;
    /**
     * Begin-to-end map built from mergedNonWorkPeriodsCache and reused while callers keep passing
     * that same list object.
     */
    private TreeMap<Date, Date> nwBeginAndEndCache = null; 
    /**
     * The list the cached map came from. It is compared by reference, not by content, so a list
     * changed in place keeps the old map.
     */
    private ArrayList<Date> mergedNonWorkPeriodsCache = null;
    
    /**
     * Creates the instance on the first call; being synchronized, concurrent first calls end up
     * with one object.
     */
    public static synchronized SKDActivityDuration getSKDActivityDuration()
    {
        if(skdduration == null)
        {
            skdduration = new SKDActivityDuration();
            
        }
        return skdduration;
    }
    
    /**
     * Returns the cached map when mergedNonWorkPeriods is the very object cached last; otherwise
     * it rebuilds the map with the user's locale and time zone and remembers the new list. A
     * caller that passes a fresh copy, such as isWorkingDate, always forces a rebuild and replaces
     * the cache for the next caller.
     */
    private TreeMap<Date, Date> getStartEndMap(ArrayList<Date> mergedNonWorkPeriods) throws Exception
    {
        if(nwBeginAndEndCache == null)
        {
            nwBeginAndEndCache = this.getStartEndMap(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), mergedNonWorkPeriods);
            mergedNonWorkPeriodsCache = mergedNonWorkPeriods;
        }
        else
        {
            if(mergedNonWorkPeriodsCache != mergedNonWorkPeriods)
            {
                nwBeginAndEndCache = this.getStartEndMap(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), mergedNonWorkPeriods);
                mergedNonWorkPeriodsCache = mergedNonWorkPeriods;    
            }
        }
        return nwBeginAndEndCache;
    }
    
    /**
     * Returns {interval, duration}, or null when the model list or either date is null. For an
     * interruptible activity it subtracts the parts of non-working periods inside the span and may
     * move the interval edges; otherwise it returns the plain elapsed duration. Example: 08:00 to
     * 18:00 with one period 12:00 to 13:00 gives "10:0" converted minus "1:0" converted, and the
     * interval stays 08:00 to 18:00.
     */
    public Object[] getActivityDuration(Date startDate, Date endDate, boolean isInterruptable) throws Exception
    {
      double totalDuration = 0;  
        
      ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
      
      if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
      {
          Object[] retList = new Object[2];
          Locale l = SKDUtility.getSKDUtility().getUserLocale();
          SKDFormat skdf = new SKDFormat(SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData());
          
          IlvTimeInterval timeInterval = new IlvTimeInterval(startDate, endDate);
          
          // Starts from the full elapsed span; each overlapping period below can only lower it.
          totalDuration = durationBetweenTwoDates(startDate, endDate, skdf, l);
          
          if (!isInterruptable)
          {
              retList[0] = timeInterval;
              // Autoboxed to a Double in the Object array, as is the result below.
              retList[1] = totalDuration;
              return retList;
          }
          
          TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);

          Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
                  
          Date firstStartDate = startDate;
          Date beginNWDate = null;
          Date endNWDate = null;
          double timeDiff = 0;
          boolean isFirstStart = false;
          while(it.hasNext())
          {
              beginNWDate = it.next();
              endNWDate = nwBeginAndEnd.get(beginNWDate);
              timeDiff = 0;
              
              // All comparisons are strict, so a period that begins or ends exactly at startDate
              // or endDate, or that contains both dates, matches no branch and subtracts nothing.
              if(beginNWDate!= null && endNWDate != null)
              {
                  // Keys are visited in ascending order, so once a period begins after endDate no
                  // later one can overlap.
                  if(beginNWDate.after(endDate))
                  {
                      break;
                  }
                  else if( endNWDate.before(startDate))
                  {
                      continue;
                  }
                  else if(startDate.before(beginNWDate)&& endDate.after(endNWDate))
                  {
                      // The period lies inside the activity, so its whole length is removed.
                      timeDiff = -durationBetweenTwoDates(beginNWDate, endNWDate, skdf, l);
                  }
                  else if(startDate.after(beginNWDate)&& startDate.before(endNWDate)&&  endDate.after(endNWDate))
                  {
                      // startDate falls inside this period, so the reported interval starts where
                      // the period ends.
                      if(!isFirstStart) 
                      {
                          firstStartDate = endNWDate;
                          isFirstStart = true;
                      }
                      
                      // The span from startDate to the period's end is subtracted, as in the other
                      // overlap cases.
                      timeDiff = -durationBetweenTwoDates(startDate, endNWDate, skdf, l);
                  }
                  else if(startDate.before(beginNWDate)&& endDate.after(beginNWDate) && endDate.before(endNWDate))
                  {
                      // endDate falls inside this period. The part from the period's begin to
                      // endDate is removed, and endDate is pulled back to that begin, so later
                      // periods and the returned interval use the shortened end.
                      double nwHours = durationBetweenTwoDates(beginNWDate, endDate, skdf, l);
                      timeDiff = -nwHours;
                      endDate = beginNWDate;
                  }
              }
              
              totalDuration += timeDiff;
          }
      
          // Uses the possibly moved start and end; with no overlap these are the input dates.
          timeInterval = new IlvTimeInterval(firstStartDate, endDate);
          
          retList[0] = timeInterval;
          retList[1] = totalDuration;
          return retList;
      }
        
      return null;
}


    /**
     * Takes end minus start in milliseconds, keeps whole hours and leftover whole minutes, and
     * drops seconds and milliseconds. It then lets SKDFormat.durationToDouble read the string in
     * locale l. Example: 2 h 5 min 40 s becomes "2:5".
     */
    public double durationBetweenTwoDates(Date startDate, Date endDate, SKDFormat skdf, Locale l) throws Exception
    {
        long timeDiff = 0;
          
        timeDiff = endDate.getTime() - startDate.getTime();
        // Integer division truncates, so 59 minutes gives 0 hours here and 59 below.
        long Hours = timeDiff / (1000 * 60 * 60);
        long Minutes = ( (timeDiff % (1000 * 60 * 60)) / (1000 * 60));
        String durStr = Hours + ":" + Minutes;
        double diff =  skdf.durationToDouble(durStr, l);
        return diff;
    }
    
    /**
     * Elapsed duration minus getNonWorkingHoursBetweenStartAndEndDates for the same dates. It
     * returns 0 when the model list or either date is null. Here the locale comes from the
     * applet's user locale data rather than SKDUtility.getUserLocale.
     */
    public double getWorkingHoursBetweenStartAndEndDates(Date startDate, Date endDate) throws Exception
    {
        double wHours = 0;
        ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        
        if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
        {
        
            Locale l = SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData().getUserLocale();
            SKDFormat skdf = new SKDFormat(SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData());

            double timeDiff = durationBetweenTwoDates(startDate, endDate, skdf, l);
            double nwHours = getNonWorkingHoursBetweenStartAndEndDates(startDate, endDate);

            wHours = timeDiff - nwHours;
          
        }
        else
        {
            return wHours;
        }
        
        return wHours;
    }
    
    /**
     * Sums the overlap of each non-working period with startDate to endDate over four strict
     * cases: period inside, start inside, end inside, and both inside. Unlike getActivityDuration
     * it never moves endDate. Example: 11:30 to 12:30 against a period 12:00 to 14:00 adds "0:30"
     * converted.
     */
    public double getNonWorkingHoursBetweenStartAndEndDates(Date startDate, Date endDate) throws Exception
    {
        double nwHours = 0;
        ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        
        if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
        {

            Locale l = SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData().getUserLocale();
            SKDFormat skdf = new SKDFormat(SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData());
            TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
          
            Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
          
            Date beginNWDate = null;
            Date endNWDate = null;
            double timeDiff = 0;

            while(it.hasNext())
            {
              timeDiff = 0;
              beginNWDate = it.next();
              endNWDate = nwBeginAndEnd.get(beginNWDate);

              if(beginNWDate!= null && endNWDate != null)
              {
                  if(beginNWDate.after(endDate))
                  {
                      break;
                  }

                  else if( endNWDate.before(startDate))
                  {
                      continue;
                  }
                  else if(startDate.before(beginNWDate)&& endDate.after(endNWDate))
                  {
                      timeDiff = durationBetweenTwoDates(beginNWDate,endNWDate, skdf, l); 
                  }
                  else if(startDate.after(beginNWDate)&& startDate.before(endNWDate)&&  endDate.after(endNWDate))
                  {
                      timeDiff = durationBetweenTwoDates(startDate,endNWDate, skdf, l);
                  }
                  else if(startDate.before(beginNWDate)&& endDate.after(beginNWDate) && endDate.before(endNWDate))
                  {
                      timeDiff = durationBetweenTwoDates(beginNWDate, endDate, skdf, l); 
                  }
                  else if(startDate.after(beginNWDate)&& startDate.before(endNWDate)&& endDate.after(beginNWDate) && endDate.before(endNWDate))
                  {
                      timeDiff = durationBetweenTwoDates(startDate, endDate, skdf, l);
                  }
                  // A period touching a date exactly reaches no branch, leaves timeDiff at 0 and
                  // adds nothing.
                  if (timeDiff > 0)
                      nwHours += timeDiff;
              }

            }
        }
        else
        {
            return nwHours;
        }
        
        return nwHours;
    }
    
    /**
     * Lists the clipped part of each non-working period that reaches into startDate to endDate as
     * a sorted set of its two bounds, in period order. It returns null when the model list or
     * either date is null. A period touching startDate or endDate exactly fills no set, so an
     * empty set is added.
     */
    public LinkedHashSet<TreeSet<Date>> getNWDateListBetweenDates(Date startDate, Date endDate) throws Exception
    {
        
        ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        if(mergedNonWorkPeriods != null && startDate != null && endDate != null)
        {
            LinkedHashSet<TreeSet<Date>> ret = new LinkedHashSet<TreeSet<Date>>();
            TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
      
            Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
        
            Date beginNWDate = null;
            Date endNWDate = null;

            while(it.hasNext())
            {
                beginNWDate = it.next();
                endNWDate = nwBeginAndEnd.get(beginNWDate);

                if(beginNWDate!= null && endNWDate != null)
                {
                    if(beginNWDate.after(endDate))
                    {
                        break;
                    }
                    else if( endNWDate.before(startDate))
                    {
                        continue;
                    }
                    
                    TreeSet<Date> startEndList = new TreeSet<Date>();
                    if (startDate.before(beginNWDate) && endDate.after(endNWDate))
                    {
                        startEndList.add(beginNWDate);
                        startEndList.add(endNWDate);
                    }
                    else if(startDate.after(beginNWDate)&& startDate.before(endNWDate)&&  endDate.after(endNWDate))
                    {
                        startEndList.add(startDate);
                        startEndList.add(endNWDate);
                    }
                    else if(startDate.before(beginNWDate)&& endDate.after(beginNWDate) && endDate.before(endNWDate))
                    {
                        startEndList.add(beginNWDate);
                        startEndList.add(endDate);
                    }
                    else if(startDate.after(beginNWDate)&& startDate.before(endNWDate)&& endDate.after(beginNWDate) && endDate.before(endNWDate))
                    {
                        startEndList.add(startDate);
                        startEndList.add(endDate);
                    }
                    
                    // TreeSets compare by content, so the LinkedHashSet keeps only one copy of
                    // equal sets, for example a single empty set.
                    ret.add(startEndList);
                }
            }
            return ret;
        }
        else
        {
            return null;
        }
    }
    
  
    /**
     * Pushes an interruptible activity past non-working periods so that it still gets duration of
     * work, and returns the new start and end. A non-interruptible one is returned as given.
     * startDate, endDate and duration are rewritten as periods are passed, so each later period is
     * tested against the shifted values.
     */
    public IlvTimeInterval getActivityStartAndEndDates(Date startDate, Date endDate, double duration, boolean isInterruptable) throws Exception
    {
        IlvTimeInterval timeInterval = new IlvTimeInterval(startDate, endDate);
        
        if(!isInterruptable)
        {
            return timeInterval;
        }

        ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        Locale l = SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData().getUserLocale();
        SKDFormat skdf = new SKDFormat(SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData());
        TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
        
        Iterator<Date> it = nwBeginAndEnd.keySet().iterator();

        Date firstStartDate = startDate;

        Date beginNWDate = null;
        Date endNWDate = null;
        double timeDiff = 0;
        double remainingDuration = 0;
        boolean isFirstStart = false;


        while(it.hasNext())
        {
            beginNWDate = it.next();
            endNWDate = nwBeginAndEnd.get(beginNWDate);
            timeDiff = 0;
            if(beginNWDate!= null && endNWDate != null)
            {
                // Ascending key order makes every later period begin after endDate too.
                if(beginNWDate.after(endDate))
                {
                    break;
                }
                else if( endNWDate.before(startDate))
                {
                    continue;
                }
                else if(startDate.before(beginNWDate)&& !endDate.before(beginNWDate))
                {
                    // Work that fits before the period begins; the rest is scheduled from the
                    // period's end. Example: start 10:00, period 12:00 to 13:00, duration 4: 2
                    // fits, 2 remains, and findEndDate places the end from 13:00.
                    timeDiff = durationBetweenTwoDates(startDate, beginNWDate, skdf, l);
                    remainingDuration = duration - timeDiff;
                    // more than one second of work left: continue after the non-working period
                    if(remainingDuration > 0 && remainingDuration > 0.00027777777777777777)
                    {
                        // Remaining work above 1/3600 is placed from the end of the period.
                        endDate = SKDDateUtility.findEndDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), endNWDate, remainingDuration);
                    }
                    else if(remainingDuration < 0)
                    {
                        // The whole duration fits before the period, so the end is found from
                        // startDate with the full duration.
                        endDate = SKDDateUtility.findEndDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), startDate, duration);
                    }
                    else
                        endDate = beginNWDate;

                    // The reported start is the start that held when the first period was handled,
                    // not a later shifted one.
                    if(!isFirstStart) 
                    {
                        firstStartDate = startDate;
                        isFirstStart = true;
                    }
                    // Later periods are judged from the end of this one, with only the remaining
                    // work.
                    startDate = endNWDate; 
                    duration = remainingDuration; 
                }
                else if (startDate.after(beginNWDate))
                {
                    // startDate lies after the period's begin and not after its end, so work
                    // starts when the period ends and the end is recomputed with the full
                    // duration.
                    startDate = endNWDate;
                    endDate = SKDDateUtility.findEndDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), startDate, duration);
                    
                    if(!isFirstStart) 
                    {
                        firstStartDate = startDate;
                        isFirstStart = true;
                    }

                }
            }

        }
        // firstStartDate stays the input start when no period caused a shift.
        timeInterval = new IlvTimeInterval(firstStartDate, endDate);
        return timeInterval;
    }
    
    /**
     * Mirror of getActivityStartAndEndDates that works backwards from endDate. It places duration
     * of work before the finish, skips periods by moving the start earlier, and returns the latest
     * start and finish. A non-interruptible activity is returned as given.
     */
    public IlvTimeInterval getActivityLatestStartAndFinishDates(Date startDate, Date endDate, double duration, boolean isInterruptable) throws Exception
    {
        IlvTimeInterval timeInterval = new IlvTimeInterval(startDate, endDate);
        
        if(!isInterruptable) 
        {
            return timeInterval;
        }

        ArrayList<Date> mergedNonWorkPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        Locale l = SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData().getUserLocale();
        SKDFormat skdf = new SKDFormat(SKDUtility.getSKDUtility().getApplet().getSKDUserLocaleData());
        TreeMap<Date, Date> nwBeginAndEnd = getStartEndMap(mergedNonWorkPeriods);
        
        Set<Date> keysdate = nwBeginAndEnd.keySet();
        
        // Reversed so that periods are visited from the latest begin down.
        List<Date> l1 = new ArrayList<Date>(keysdate);
        Collections.reverse(l1);
        
        Iterator<Date> it = l1.iterator();
        
        Date firstEndDate = endDate;

        Date beginNWDate = null;
        Date endNWDate = null;
        double timeDiff = 0;
        double remainingDuration = 0;
        boolean isFirstEnd = false;


        while(it.hasNext())
        {
            beginNWDate = it.next();
            endNWDate = nwBeginAndEnd.get(beginNWDate);
            timeDiff = 0;

            if(beginNWDate!= null && endNWDate != null)
            {
                // Going backwards, a period ending before startDate means every remaining one is
                // out of range too.
                if(endNWDate.before(startDate))
                {
                    break;
                }
                else if( beginNWDate.after(endDate))
                {
                    continue;
                }
                else if(endDate.after(endNWDate)&& !startDate.after(endNWDate))
                {
                    // Work that fits between the period's end and endDate. Any remaining work is
                    // placed before the period's begin through findStartDate, mirroring the
                    // forward case with the same 1/3600 threshold.
                    timeDiff = durationBetweenTwoDates(endNWDate, endDate, skdf, l);
                    remainingDuration = duration - timeDiff;
                    if(remainingDuration > 0 && remainingDuration > 0.00027777777777777777)
                    {
                        startDate = SKDDateUtility.findStartDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), beginNWDate, remainingDuration);
                    }
                    else if (remainingDuration < 0)
                    {
                        startDate = SKDDateUtility.findStartDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), endDate, duration);
                    }
                    else
                        startDate = beginNWDate;

                    if(!isFirstEnd) 
                    {
                        // The reported finish is endDate as it stood when the first period was
                        // handled.
                        firstEndDate = endDate;
                        isFirstEnd = true;
                    }
                    // Earlier periods are judged against the begin of this one, with only the
                    // remaining work.
                    endDate = beginNWDate; 
                    duration = remainingDuration; 
                }
                else if (endDate.before(endNWDate))
                {
                    // endDate lies inside the period, so the finish moves back to the period's
                    // begin and the start is recomputed from there with the full duration.
                    endDate = beginNWDate;
                    startDate = SKDDateUtility.findStartDate(SKDUtility.getSKDUtility().getUserLocale(), SKDUtility.getSKDUtility().getUserTimeZone(), endDate, duration);
                    
                    if(!isFirstEnd) 
                    {
                        firstEndDate = endDate;
                        isFirstEnd = true;
                    }

                }
            }

        }
        // Pairs the last computed start with the first recorded finish.
        timeInterval = new IlvTimeInterval(startDate, firstEndDate);
        
        return timeInterval;
        
    }
    
    /**
     * Pairs the list's entries in order: 1st with 2nd, 3rd with 4th, and so on. Each date is first
     * converted with convertDateToUserTZ. Example: [a, b, c, d] gives {a→b, c→d}. A trailing
     * unpaired entry is dropped, a repeated begin keeps only its last end, and a null list throws
     * at iterator().
     */
    public static TreeMap<Date, Date> getStartEndMap(Locale l, TimeZone tz, ArrayList<Date> mergedNonWorkPeriods) throws Exception
    {
        Iterator<Date> availCalInfoIterator = mergedNonWorkPeriods.iterator();
        Date workPeriodDate;
        Date startOfNonWorkTime = null;
        Date endOfNonWorkTime = null;
        TreeMap<Date, Date> nwBeginAndEnd = new TreeMap<Date, Date>();

        // consecutive entries pair up as begin and end of a period
        int i = 1;
        while(availCalInfoIterator.hasNext())
        {
            workPeriodDate = availCalInfoIterator.next();
            
            Calendar c = Calendar.getInstance(tz, l);
            c.setTimeZone(tz);
            
            // Reinterprets the server wall-clock time in the user's zone before pairing.
            workPeriodDate = convertDateToUserTZ(workPeriodDate, l, tz);
            
            // setTime followed by getTime returns a Date for the same instant.
            c.setTime(workPeriodDate);
            workPeriodDate = c.getTime();
            
            // Odd positions hold a begin, even positions the end that completes the pair.
            if( (i%2) == 1)
            {
                startOfNonWorkTime = workPeriodDate;
            }
            else
            {
                endOfNonWorkTime = workPeriodDate;
                nwBeginAndEnd.put(startOfNonWorkTime, endOfNonWorkTime);
            }

            i++;
        }
        return nwBeginAndEnd;
    }
    
    /**
     * Reads the date's wall-clock fields in the server time zone and sets them on a user-zone
     * calendar, so the clock time stays and the instant shifts. Example: 09:00 with a UTC server
     * and a UTC+2 user becomes 09:00 UTC+2, which is two hours earlier. userCal starts at the
     * current time, and every field from the second upward is overwritten.
     */
    public static Date convertDateToUserTZ(Date d, Locale userLocale, TimeZone userTimeZone)
    {
      Calendar userCal = Calendar.getInstance(userTimeZone, userLocale);
      Calendar systemCal = Calendar.getInstance(SKDUtility.getSKDUtility().getServerTimeZone(), Locale.getDefault());
      
      systemCal.setTime(d);
      
      userCal.set(Calendar.DATE, systemCal.get(Calendar.DATE));
      userCal.set(Calendar.MONTH, systemCal.get(Calendar.MONTH));
      userCal.set(Calendar.YEAR, systemCal.get(Calendar.YEAR));
      
      userCal.set(Calendar.HOUR_OF_DAY, systemCal.get(Calendar.HOUR_OF_DAY));
      userCal.set(Calendar.MINUTE, systemCal.get(Calendar.MINUTE));
      userCal.set(Calendar.SECOND, systemCal.get(Calendar.SECOND));
      // Milliseconds are zeroed, so the result always falls on a whole second.
      userCal.set(Calendar.MILLISECOND, 0);
       
      return userCal.getTime();
    }
    
    /**
     * Tells whether scheduleDate falls within that day's working span. A start time must be before
     * the span's end, while an end time may equal it. It returns true when the model has no dates,
     * and false when no working period begins on that day.
     */
    public boolean isWorkingDate(Date scheduleDate, boolean isStartTime) throws Exception
    {
        ArrayList<Date> modelPeriods = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        // Copied so that removing the first entry below leaves the model's list untouched.
        ArrayList<Date> mergedNonWorkPeriod = modelPeriods == null ? null : new ArrayList<Date>(modelPeriods);
        
        if(mergedNonWorkPeriod == null || mergedNonWorkPeriod.size() < 1 )
            return true;
        
        // dropping the first entry turns the non-working pairs into working pairs
        mergedNonWorkPeriod.remove(0);
        
        // With the first entry gone, each pair runs from the end of one non-working period to the
        // begin of the next. That is a working period.
        TreeMap<Date, Date> wBeginAndEnd = getStartEndMap(mergedNonWorkPeriod);

        Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
        
        List<Date> shiftStartList = new ArrayList<Date>();
        Date shiftStart = null;
        Date shiftEnd = null;

        Date beginWDate = null;
        Date endWDate = null;
        
        while(iterator.hasNext())
        {

            beginWDate = iterator.next();
            endWDate = wBeginAndEnd.get(beginWDate);

            if(beginWDate!= null && endWDate != null)
            {
                // Keeps working periods that begin at scheduleDate or on the same trimToDay day.
                if(beginWDate.compareTo(scheduleDate) == 0 || DateTimeUtility.trimToDay(beginWDate).compareTo(DateTimeUtility.trimToDay(scheduleDate)) ==0)
                {
                    shiftStartList.add(beginWDate);
                    shiftStartList.add(endWDate);
                }    

            }
        }
        
        if(shiftStartList.isEmpty())
        {
            return false;
        }
        
        // The check below uses one span, from the earliest begin to the latest end of that day, so
        // a time between two shifts of the day also falls inside it.
        Collections.sort(shiftStartList);
        
        shiftStart = shiftStartList.get(0);
        shiftEnd = shiftStartList.get(shiftStartList.size()-1);
        
        if(isStartTime)
        {
            // Half-open test: with a shift of 08:00 to 17:00, a start at 17:00 returns false.
            return (scheduleDate.compareTo(shiftStart) == 0 || scheduleDate.after(shiftStart)) && scheduleDate.before(shiftEnd);
        }
        else
        {
            // Closed test: with the same shift, an end at 17:00 returns true.
            return (scheduleDate.compareTo(shiftStart) == 0 || scheduleDate.after(shiftStart)) && (scheduleDate.before(shiftEnd) || scheduleDate.compareTo(shiftEnd) == 0);
        }

    }
    
    /**
     * Returns scheduleDate when it can be used as is; otherwise it returns the begin of the
     * earliest working period on that day or later. A null model list throws in the ArrayList
     * constructor, and an empty one throws at remove(0).
     */
    public Date getFirstAvailableWorkingDate(Date scheduleDate) throws Exception
    {
        ArrayList<Date> mergedWorkPeriod = new ArrayList<Date>(SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod());
        // Drops the first entry so that pairs become working periods, as in isWorkingDate.
        mergedWorkPeriod.remove(0);
        
        // The model's own list, still holding the first entry, is used only for the index lookups
        // below.
        ArrayList<Date> mergedNonWorkPeriod = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMergedWorkPeriod();
        
        TreeMap<Date, Date> wBeginAndEnd = getStartEndMap(mergedWorkPeriod);

        Iterator<Date> iterator = wBeginAndEnd.keySet().iterator();
        
        List<Date> shiftStartList = new ArrayList<Date>();
        Date shiftStart = null;

        Date beginWDate = null;
        
        while(iterator.hasNext())
        {

            beginWDate = iterator.next();

            if(beginWDate!= null)
            {
                // Keeps working-period begins on scheduleDate's day or any time after it.
                if( beginWDate.compareTo(scheduleDate) == 0 ||
                    DateTimeUtility.trimToDay(beginWDate).compareTo(DateTimeUtility.trimToDay(scheduleDate)) ==0 ||
                        beginWDate.after(scheduleDate) )
                {
                    shiftStartList.add(beginWDate);
                }    

            }
        }
        
        if(shiftStartList.isEmpty())
        {
            // No working period on that day or later, so the date is returned unchanged.
            return scheduleDate;
        }
        
        Collections.sort(shiftStartList);
        
        shiftStart = shiftStartList.get(0);
        int index;
        // A working-period begin sits at an odd index of the full list, and index-1 is the begin
        // of the non-working period ending there. When shiftStart is not found, indexOf gives -1
        // and shiftStart is returned as it is.
        if( (index=mergedNonWorkPeriod.indexOf(shiftStart)) > 0)
        {
            Date previousShiftEnd = mergedNonWorkPeriod.get(index-1);
            // That non-working period starts after scheduleDate, so scheduleDate is returned.
            if(previousShiftEnd != null && previousShiftEnd.after(scheduleDate))
            {
                return scheduleDate;
            }
            else
            {
                if(shiftStart.before(scheduleDate))
                {
                    // scheduleDate is later than this shift's start, so the next working-period
                    // begin two entries on is taken. get throws IndexOutOfBoundsException when
                    // index+2 is past the end.
                    shiftStart = mergedNonWorkPeriod.get(index+2) != null? mergedNonWorkPeriod.get(index+2): shiftStart;
                }
            }
        }
        
        return shiftStart;
    }
}
