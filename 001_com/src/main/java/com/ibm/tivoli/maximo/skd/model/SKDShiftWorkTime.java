/*
 * A bean for one shift: its number, its description, its working-period instants in a sorted set,
 * and a list for its first non-working period.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * The working periods of one shift: sorted start and end instants, alternating.
 */
public class SKDShiftWorkTime implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shiftNum;
	private String shiftDescription;
	/**
	 * A TreeSet keeps the instants in time order and holds each instant once, so adding an instant
	 * already present leaves the set unchanged.
	 */
	private TreeSet<Date> workingPeriodMap = new TreeSet<Date>();
	private ArrayList<Date> firstNonWorkingPeriod;

	public String getShiftNum() {
		return shiftNum;
	}

	public void setShiftNum(String shiftNum) {
		this.shiftNum = shiftNum;
	}

	public String getShiftDescription() {
		return shiftDescription;
	}

	public void setShiftDescription(String shiftDescription) {
		this.shiftDescription = shiftDescription;
	}

	public TreeSet<Date> getWorkingPeriodMap() {
		return workingPeriodMap;
	}

	/**
	 * Stores the caller's set as given, so later changes to that set show here. Passing null
	 * replaces the empty default.
	 */
	public void setWorkingPeriodMap(TreeSet<Date> workingPeriodMap) {
		this.workingPeriodMap = workingPeriodMap;
	}

	public ArrayList<Date> getFirstNonWorkingPeriod() {
		return firstNonWorkingPeriod;
	}

	public void setFirstNonWorkingPeriod(ArrayList<Date> firstNonWorkingPeriod) {
		this.firstNonWorkingPeriod = firstNonWorkingPeriod;
	}
}
