package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Holds the working-time calendar data gathered for one shift: pattern days by index, dates that
 * follow the pattern, and dates that override it.
 */
public class SKDCalendarInfo implements Serializable{

	ArrayList<Date> shiftAppliedList = new ArrayList<Date>();
	/**
	 * TreeMap keeps pattern days sorted by their integer day index.
	 */
	TreeMap<Integer, SKDWorkTimeInfo> patternMap = new TreeMap<Integer, SKDWorkTimeInfo>();
	/**
	 * Overrides are keyed by date and kept in date order. A second entry for the same date
	 * replaces the first.
	 */
	TreeMap<Date, SKDWorkTimeInfo> nonPatternAppliedWPList = new TreeMap<Date, SKDWorkTimeInfo>();
	int patternIndexForWorkDate = 0;
	String shiftDesc = null;
	Date calStartDate = null;
	String patternStartDay = "";

	int patternStartDayInt = 0;
	int patternEndDayInt = 0;
	
	
	/**
	 * Set pattern information, unless the pattern day is already present.
	 */
	
	public void setPatternInfo(int pDateInt, Date pStarTime, Date pEndTime, double pWorkHour, boolean isNullWorkHour, int isPSDateinInt, int isPEDateinInt){

		// The first entry for a pattern day wins. Later calls with the same pDateInt are ignored,
		// not merged.
		if(!patternMap.containsKey(pDateInt)){
			
			SKDWorkTimeInfo workTimeInfo = new SKDWorkTimeInfo();
			workTimeInfo.setStartTime(pStarTime);
			workTimeInfo.setEndTime(pEndTime);
			workTimeInfo.setWorkHour(pWorkHour);
			workTimeInfo.setInPattern(true);
			
			workTimeInfo.setNullWorkHour(isNullWorkHour);
			workTimeInfo.setPatternStartDayAsInt(isPSDateinInt);
			workTimeInfo.setPatternEndDayAsInt(isPEDateinInt);			

			patternMap.put(pDateInt, workTimeInfo);
		}
	}

	/**
	 * Get Pattern Information map
	 */
	public TreeMap<Integer, SKDWorkTimeInfo> getAllPatternInfo(){
		
		// The live map is returned, so callers' changes affect this object.
		return this.patternMap;
	}
	
	
	/**
	 * Save all dates with pattern applied data
	 * @param pDate
	 */
	public void setPatternAppliedWorkDayList(ArrayList<Date> pDate){
		
		// The caller's list is stored as-is, not copied, and it replaces the previous list.
		this.shiftAppliedList = pDate;
	}
	
	/**
	 * Save all dates with no pattern applied data
	 * @param pWorkDate
	 * @param workTimeInfo
	 */
	public void setPatternNotAppliedWorkDayList(Date pWorkDate, SKDWorkTimeInfo workTimeInfo){
		
		this.nonPatternAppliedWPList.put(pWorkDate, workTimeInfo);
	}

	/**
	 * Get list of all dates with pattern applied data.
	 */
	public ArrayList<Date> getPatternAppliedWorkDayList(){
	
		return this.shiftAppliedList;
	}
	

	/**
	 * Get map of all dates with no pattern applied data.
	 */
	public TreeMap<Date, SKDWorkTimeInfo> getPatternNotAppliedWorkDayList(){
	
		return this.nonPatternAppliedWPList;
	}
	
	/**
	 * get PATTERN Index For Start WorkDay
	 */
	public int getPatternIndexForStartWorkDay(){
		
		return this.patternIndexForWorkDate;
	}
	
	
	/**
	 * Set PATTERN Index For Start WorkDay
	 * @param dayInt
	 */
	public void setPatternIndexForStartWorkDay(int dayInt){
		
		this.patternIndexForWorkDate = dayInt;
	}


	public String getShiftDescription(){
		
		return this.shiftDesc;
	}


	public void setShiftDescription(String desc){
		
		this.shiftDesc = desc;
	}

	
	public void setCalendarStartDate(Date calStartDate){
		
		this.calStartDate = calStartDate; 
	}
	
	public Date getCalendarStartDate(){

		return this.calStartDate;
	}

	
	/**
	 * This overload sets the string day. The int overload with the same name sets
	 * patternStartDayInt, which is a separate field.
	 */
	public void setCalendarStartDay(String patternStartDay){
		
		this.patternStartDay = patternStartDay;
	}

	public String getPatternStartDay(){
		
		return this.patternStartDay;
	}


	public void setCalendarStartDay(int patternStartDay){
		
		this.patternStartDayInt = patternStartDay;
	}

	public int getPatternStartDayInt(){
		
		return this.patternStartDayInt;
	}

	public void setCalendarEndDay(int patternEndDay){
		
		this.patternEndDayInt = patternEndDay;
	}
	
	public int getPatternEndDayInt(){
		
		return this.patternEndDayInt;
	}

}
