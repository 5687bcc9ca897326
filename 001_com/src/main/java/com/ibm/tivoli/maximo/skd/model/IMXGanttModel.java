/*
 * Extends the Gantt model with what a scheduler project needs: project identity and dates, the
 * user's locale and time zone, calendars and shifts, percent-complete figures and paging. It also
 * looks up activities, resources, reservations and constraints by id or by activity. The activity
 * hierarchy is walked downward through getRootNode, getChildNodeCount and getChildNode, and upward
 * through getParentForActivity.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.icu.util.ULocale;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import ilog.views.gantt.IlvGanttModel;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A scheduler project's Gantt model: its activities, resources, reservations and constraints,
 * with the project's settings, calendars and percent-complete figures.
 */
public interface IMXGanttModel extends IlvGanttModel {

	/** Which percent complete figure a model shows. */
	public enum PercentCompleteType {
		/**
		 * Lists the figure choices; getPercentCompleteType says which one this model shows.
		 */
		NONE, ACTUAL, PHYSICAL, TASK
	}

	String getProjectId();

	String getProjectName();

	String getProjectType();

	String getUseWith();

	void setUseWith(String useWith);

	String getWeekDay();

	boolean getShowMaintOperFlag();

	IGanttConfigInfo getGanttConfigInfo();

	List<String> getShifts();

	HashMap<String, SKDCalendarInfo> getWorkHourList();

	ArrayList<Date> getMergedNonWorkPeriod();

	ArrayList<Date> getMergedWorkPeriods();

	void setProjectStartDate(Date start);

	void setProjectEndDate(Date end);

	HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo();

	Locale getUserLocale();

	TimeZone getUserTimezone();

	ULocale getUserULocale();

	Range<Date> getActualStartEnd();

	Range<Date> getProjectStartEnd();

	HashMap<String, SKDCalendarInfo> getShiftCalendarInfo();

	Iterator<IMXReservation> reservationIteratorForResource(IMXResource resource);

	boolean containsActivity(IMXActivity data);

	IMXActivity getParentForActivity(IMXActivity data);

	PercentCompleteType getPercentCompleteType();

	DateRange getCalculatedProjectMinMax();

	/**
	 * Takes the type as an argument, so a caller can read or set a figure other than the one
	 * getPercentCompleteType reports.
	 */
	int getProjectPercentComplete(PercentCompleteType pcType);

	void setProjectPercentComplete(PercentCompleteType pcType, int val);

	int getDisplayRowCount();

	boolean isPagingModel();

	int getPages();

	int getPageSize();

	IMXActivity getActivityForId(String id);

	IMXResource getResourceForId(String id);

	void setComplianceEnabled(boolean val);

	boolean isComplianceEnabled();

	int getProjectStartOffsetDays();

	int getProjectEndOffsetDays();

	boolean isAlternateAvailEnabled();

	boolean isAllowPastLoadEnabled();

	String getResourceDisplay();

	Iterator<IMXConstraint> iterateConstraintsFromActivity(IMXActivity activity);

	void newConstraintFromActivity(Object projectMbo, IMXActivity fromActivity, ResultSet resultSet);

	/**
	 * Pairs with getChildNode, which takes an index counted against this number.
	 */
	int getChildNodeCount(IMXActivity activity);

	IMXActivity getChildNode(IMXActivity activity, int index);

	IMXActivity getRootNode();
}
