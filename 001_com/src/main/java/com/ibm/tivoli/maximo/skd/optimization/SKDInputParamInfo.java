/*
 * A serializable settings bean for one scheduler project's optimization run. Every value has a
 * plain getter and setter, and nothing is checked, derived or defaulted beyond Java's own zero
 * values. Most settings are ints, even those that look like switches, so a caller reading one as
 * on or off decides what non-zero means. Only cSendMultiCraft and cIncludeExtLabor are booleans,
 * and durationIncFactor and solutionPrecision are doubles. Every field is a primitive or a Date,
 * so default Java serialization covers the whole object.
 */
package com.ibm.tivoli.maximo.skd.optimization;

import java.io.Serializable;
import java.util.Date;

/**
 * The optimization settings of a scheduler project, read from the project record and handed to the
 * input loaders.
 */
public class SKDInputParamInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts at 0, 0.0, false or null, so a setting that was never set reads as zero or
	 * off rather than failing.
	 */
	private int cLocationWindow;
	private int cMatchWorkZone;
	private int cAssigntimeBuffer;
	private int cPerctBuffer;
	/**
	 * One of the two boolean settings. Its getter is named with "get" rather than "is", which bean
	 * introspection still accepts for a boolean.
	 */
	private boolean cSendMultiCraft;
	private int cSkdWindow;
	private int calendarBreak;
	/**
	 * A double, so a factor such as 1.5 is held exactly as given. This class never multiplies any
	 * duration by it.
	 */
	private double durationIncFactor;
	private int enableObjectiveToMinInteruption;
	private int enablePriorities;
	/**
	 * An int, and independent of vEndDate: setting either one leaves the other as it was.
	 */
	private int endDateGiven;
	private int hardConstraintAMS;
	private int hardConstraintAOS;
	private int hardConstraintLMS;
	private int hardConstraintLOS;
	private int includeTravleTime;
	/**
	 * An int like the other limits. Because 0 is both the default and a value a caller could set,
	 * the bean cannot tell an unset limit from a limit of zero.
	 */
	private int iterationsLimit;
	private int maxAssignwo;
	private int maxCrewlaborwo;
	private int maxSumprwo;
	private int minCrewoverlap;
	private int minTasktime;
	private int minTravelTime;
	private int parentZeroMinDur;
	private int preserveStartDate;
	private int priorityDirection;
	private int resolutionSec;
	/**
	 * Like durationIncFactor, this double has no range check, so a negative or NaN value is stored
	 * as given.
	 */
	private double solutionPrecision;
	private int supportSkillLvls;
	private int vperctavail;
	private boolean cIncludeExtLabor;
	private int cSecWorkZone;
	private int capacityPlan;
	private int repairWindow;
	/**
	 * The only object field. It stays null until set, so callers check it before reading its time.
	 */
	private Date vEndDate;

	public int getCLocationWindow() {
		return cLocationWindow;
	}

	public void setCLocationWindow(int cLocationWindow) {
		this.cLocationWindow = cLocationWindow;
	}

	public int getCMatchWorkZone() {
		return cMatchWorkZone;
	}

	public void setCMatchWorkZone(int cMatchWorkZone) {
		this.cMatchWorkZone = cMatchWorkZone;
	}

	public int getCAssigntimeBuffer() {
		return cAssigntimeBuffer;
	}

	public void setCAssigntimeBuffer(int cAssigntimeBuffer) {
		this.cAssigntimeBuffer = cAssigntimeBuffer;
	}

	public int getCPerctBuffer() {
		return cPerctBuffer;
	}

	public void setCPerctBuffer(int cPerctBuffer) {
		this.cPerctBuffer = cPerctBuffer;
	}

	public boolean getCSendMultiCraft() {
		return cSendMultiCraft;
	}

	public void setCSendMultiCraft(boolean cSendMultiCraft) {
		this.cSendMultiCraft = cSendMultiCraft;
	}

	public int getCSkdWindow() {
		return cSkdWindow;
	}

	public void setCSkdWindow(int cSkdWindow) {
		this.cSkdWindow = cSkdWindow;
	}

	public int getCalendarBreak() {
		return calendarBreak;
	}

	public void setCalendarBreak(int calendarBreak) {
		this.calendarBreak = calendarBreak;
	}

	public double getDurationIncFactor() {
		return durationIncFactor;
	}

	public void setDurationIncFactor(double durationIncFactor) {
		this.durationIncFactor = durationIncFactor;
	}

	public int getEnableObjectiveToMinInteruption() {
		return enableObjectiveToMinInteruption;
	}

	public void setEnableObjectiveToMinInteruption(int enableObjectiveToMinInteruption) {
		this.enableObjectiveToMinInteruption = enableObjectiveToMinInteruption;
	}

	public int getEnablePriorities() {
		return enablePriorities;
	}

	public void setEnablePriorities(int enablePriorities) {
		this.enablePriorities = enablePriorities;
	}

	public int getEndDateGiven() {
		return endDateGiven;
	}

	public void setEndDateGiven(int endDateGiven) {
		this.endDateGiven = endDateGiven;
	}

	public int getHardConstraintAMS() {
		return hardConstraintAMS;
	}

	public void setHardConstraintAMS(int hardConstraintAMS) {
		this.hardConstraintAMS = hardConstraintAMS;
	}

	public int getHardConstraintAOS() {
		return hardConstraintAOS;
	}

	public void setHardConstraintAOS(int hardConstraintAOS) {
		this.hardConstraintAOS = hardConstraintAOS;
	}

	public int getHardConstraintLMS() {
		return hardConstraintLMS;
	}

	public void setHardConstraintLMS(int hardConstraintLMS) {
		this.hardConstraintLMS = hardConstraintLMS;
	}

	public int getHardConstraintLOS() {
		return hardConstraintLOS;
	}

	public void setHardConstraintLOS(int hardConstraintLOS) {
		this.hardConstraintLOS = hardConstraintLOS;
	}

	public int getIncludeTravleTime() {
		return includeTravleTime;
	}

	public void setIncludeTravleTime(int includeTravleTime) {
		this.includeTravleTime = includeTravleTime;
	}

	public int getIterationsLimit() {
		return iterationsLimit;
	}

	public void setIterationsLimit(int iterationsLimit) {
		this.iterationsLimit = iterationsLimit;
	}

	public int getMaxAssignwo() {
		return maxAssignwo;
	}

	public void setMaxAssignwo(int maxAssignwo) {
		this.maxAssignwo = maxAssignwo;
	}

	public int getMaxCrewlaborwo() {
		return maxCrewlaborwo;
	}

	public void setMaxCrewlaborwo(int maxCrewlaborwo) {
		this.maxCrewlaborwo = maxCrewlaborwo;
	}

	public int getMaxSumprwo() {
		return maxSumprwo;
	}

	public void setMaxSumprwo(int maxSumprwo) {
		this.maxSumprwo = maxSumprwo;
	}

	public int getMinCrewoverlap() {
		return minCrewoverlap;
	}

	public void setMinCrewoverlap(int minCrewoverlap) {
		this.minCrewoverlap = minCrewoverlap;
	}

	public int getMinTasktime() {
		return minTasktime;
	}

	public void setMinTasktime(int minTasktime) {
		this.minTasktime = minTasktime;
	}

	public int getMinTravelTime() {
		return minTravelTime;
	}

	public void setMinTravelTime(int minTravelTime) {
		this.minTravelTime = minTravelTime;
	}

	public int getParentZeroMinDur() {
		return parentZeroMinDur;
	}

	public void setParentZeroMinDur(int parentZeroMinDur) {
		this.parentZeroMinDur = parentZeroMinDur;
	}

	public int getPreserveStartDate() {
		return preserveStartDate;
	}

	public void setPreserveStartDate(int preserveStartDate) {
		this.preserveStartDate = preserveStartDate;
	}

	public int getPriorityDirection() {
		return priorityDirection;
	}

	public void setPriorityDirection(int priorityDirection) {
		this.priorityDirection = priorityDirection;
	}

	public int getResolutionSec() {
		return resolutionSec;
	}

	public void setResolutionSec(int resolutionSec) {
		this.resolutionSec = resolutionSec;
	}

	public double getSolutionPrecision() {
		return solutionPrecision;
	}

	public void setSolutionPrecision(double solutionPrecision) {
		this.solutionPrecision = solutionPrecision;
	}

	public int getSupportSkillLvls() {
		return supportSkillLvls;
	}

	public void setSupportSkillLvls(int supportSkillLvls) {
		this.supportSkillLvls = supportSkillLvls;
	}

	public int getVperctavail() {
		return vperctavail;
	}

	public void setVperctavail(int vperctavail) {
		this.vperctavail = vperctavail;
	}

	/**
	 * The second boolean setting, also read through a getter named with "get".
	 */
	public boolean getCIncludeExtLabor() {
		return cIncludeExtLabor;
	}

	/**
	 * Each setter writes only its own field, so setting one value never changes another.
	 */
	public void setCIncludeExtLabor(boolean cIncludeExtLabor) {
		this.cIncludeExtLabor = cIncludeExtLabor;
	}

	public int getCSecWorkZone() {
		return cSecWorkZone;
	}

	public void setCSecWorkZone(int cSecWorkZone) {
		this.cSecWorkZone = cSecWorkZone;
	}

	public int getCapacityPlan() {
		return capacityPlan;
	}

	public void setCapacityPlan(int capacityPlan) {
		this.capacityPlan = capacityPlan;
	}

	public int getRepairWindow() {
		return repairWindow;
	}

	public void setRepairWindow(int repairWindow) {
		this.repairWindow = repairWindow;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it changes this setting
	 * too.
	 */
	public Date getVEndDate() {
		return vEndDate;
	}

	/**
	 * Keeps the caller's Date object, so later changes the caller makes to that Date show through
	 * here.
	 */
	public void setVEndDate(Date vEndDate) {
		this.vEndDate = vEndDate;
	}

}
