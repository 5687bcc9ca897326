/*
 * Holds one day's work-time entry, either a pattern position or an override date: start and end
 * times, hours and pattern flags, which SKDWorkTime reads when it builds working periods.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Date;

public class SKDWorkTimeInfo implements Serializable{

	Date starTime = null;
	Date endTime = null;
	/**
	 * Above zero, the entry yields a start and an end boundary; at zero or less, craft work hours
	 * may supply the hours instead.
	 */
	double workHours = 0.0d;
	boolean isPatternApplied = false;
	boolean inPattern = false;
	/**
	 * Marks pattern entries that SKDWorkTime skips at the start of its walk and after each wrap.
	 */
	boolean nullWorkHour = false;
	/**
	 * Compared with GregorianCalendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7.
	 */
	int patternStartDayAsInt = 0;
	int patternEndDayAsInt = 0;
	int patternIndexForWorkDate = 0;
	
	public void setStartTime(Date starTime) { this.starTime = starTime; }
	public void setEndTime(Date endTime) { this.endTime = endTime; }
	public void setWorkHour(double workHour) { this.workHours = workHour; }
	public void setPatternApplied(boolean isPatternApplied) { this.isPatternApplied = isPatternApplied; }
	public Date getStartTime() { return starTime; }
	public Date getEndTime() { return endTime; }
	public double getWorkHour() { return workHours; }
	public boolean isPatternApplied() { return isPatternApplied; }
	
	public boolean isInPattern() { return inPattern; }
	public void setInPattern(boolean inPattern) { this.inPattern = inPattern; }
	
	public boolean isNullWorkHour() {
		return nullWorkHour;
	}
	public void setNullWorkHour(boolean nullWorkHour) {
		this.nullWorkHour = nullWorkHour;
	}
	
	public int getPatternStartDayAsInt() {
		return patternStartDayAsInt;
	}
	public void setPatternStartDayAsInt(int dayInt) {
		this.patternStartDayAsInt = dayInt;
	}

	public int getPatternIndexForWorkDay() {
		return patternIndexForWorkDate;
	}
	public void setPatternIndexForWorkDay(int dayInt) {
		patternIndexForWorkDate = dayInt;
	}
	
	public void setPatternEndDayAsInt(int dayInt) {
		this.patternEndDayAsInt = dayInt;
	}
	
}
