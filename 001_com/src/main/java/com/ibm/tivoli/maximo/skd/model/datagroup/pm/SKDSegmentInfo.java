/*
 * A Gantt activity for one forecast segment of a PM activity. It copies the parent's name and
 * dates when constructed, then carries segment fields that are set one by one. Its start and end
 * are the inherited activity times, which the Date accessors wrap. The initial dates, the duration
 * and the display titles are separate fields of their own.
 */
package com.ibm.tivoli.maximo.skd.model.datagroup.pm;

import com.ibm.tivoli.maximo.skd.model.MXActivity;

import java.util.Date;
import java.util.HashMap;

/**
 * One forecast segment of a PM activity (forecast sequence number, new and initial dates, job
 * plan, counter, remarks and the titles the segment's fields show with).
 */
public class SKDSegmentInfo extends MXActivity {
	private static final long serialVersionUID = 1L;

	private int forecastSeqNo;
	private int ltdCounter;
	private boolean newDateNotNull;
	private boolean movable;
	private boolean regenerate;
	private String remark;
	private String jpNum;
	private double duration;
	private Date initialStartDate;
	private Date initialEndDate;
	private String newDateTitle;
	private String ltdcounterTitle;
	private String remarkTitle;
	private String jpnumTitle;
	private String regenerateTitle;
	private HashMap<String, String> forecastTitleMap;
	private HashMap<String, String> forecastJPTitleMap;

	public SKDSegmentInfo(MXActivity activity, int forecastSeqNo) {
		// The ID is the parent's ID, an underscore and the sequence number, so parent "PM100" with
		// sequence 3 gives "PM100_3". The parent is read only here and is not kept.
		super(activity.getID() + "_" + forecastSeqNo, activity.getName(), activity.getStartTime(), activity.getEndTime());
		this.forecastSeqNo = forecastSeqNo;
	}

	public int getForecastSeqNo() { return forecastSeqNo; }
	public void setForecastSeqNo(int forecastSeqNo) { this.forecastSeqNo = forecastSeqNo; }
	public void setLTDCounter(int ltdCounter) { this.ltdCounter = ltdCounter; }
	public void setNewDateNotNull(boolean b) { newDateNotNull = b; }
	public void setMovable(boolean b) { movable = b; }
	public boolean isRegenerate() { return regenerate; }
	public void setRegenerate(boolean b) { regenerate = b; }
	public String getRemark() { return remark; } // getters read by the crew segment renderers
	/**
	 * getEndDate, getStartDate, setStartDate and setEndDate work on the inherited start and end
	 * times, so changing them moves the activity itself rather than a separate copy.
	 */
	public Date getEndDate() { return getEndTime(); }
	public Date getInitialStartDate() { return initialStartDate; }
	public Date getInitialEndDate() { return initialEndDate; }
	public String getRemarkTitle() { return remarkTitle; }
	public void setRemark(String remark) { this.remark = remark; }
	public void setJPNum(String jpNum) { this.jpNum = jpNum; }
	public double getDurationAsDouble() { return duration; }
	/**
	 * Stores the hours only. The activity's start and end are left as they are.
	 */
	public void setDurationDurationAsDouble(double hours) { duration = hours; }
	public void setStartDate(Date d) { setStartTime(d); }
	public Date getStartDate() { return getStartTime(); } // read by miniapps SKDPMUtility
	public void setEndDate(Date d) { setEndTime(d); }
	public void setInitialStartDate(Date d) { initialStartDate = d; }
	public void setInitialEndDate(Date d) { initialEndDate = d; }
	public void setNewDateTitle(String t) { newDateTitle = t; }
	public void setltdcounterTitle(String t) { ltdcounterTitle = t; }
	public void setRemarkTitle(String t) { remarkTitle = t; }
	public void setjpnumTitle(String t) { jpnumTitle = t; }
	public void setRegenerateTitle(String t) { regenerateTitle = t; }
	public void setSKDPMForecastTitleMap(HashMap<String, String> m) { forecastTitleMap = m; }
	public void setSKDPMForecastJPTitleMap(HashMap<String, String> m) { forecastJPTitleMap = m; }
}
