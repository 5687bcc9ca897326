/*
 * A mutable bean for one job-plan load row: the activity and resource ids, the forecast sequence
 * number, the craft count and hours, and the segment's start and end.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

import java.util.Date;

/** One forecast segment of a PM's job plan labor on a resource, as the PM reservation manager reads it. */
public class SKDPMForecastJPLoadInfo {
	private String activityId;
	private String resourceId;
	private int forecastSeqNo;
	/**
	 * The craft load is an int count while the hours are a double, so fractional hours are held
	 * but a fractional quantity is not.
	 */
	private int craftLoad;
	private double craftLoadHrs;
	private Date startDate;
	private Date endDate;

	/**
	 * Every field starts at its default (null, 0 or 0.0) until its setter is called.
	 */
	public SKDPMForecastJPLoadInfo(PMReservationDataManager manager) {
	}

	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getResourceId() { return resourceId; }
	public void setResourceId(String resourceId) { this.resourceId = resourceId; }
	public int getForecastSeqNo() { return forecastSeqNo; }
	public void setForecastSeqNo(int forecastSeqNo) { this.forecastSeqNo = forecastSeqNo; }
	public int getCraftLoad() { return craftLoad; }
	public void setCraftLoad(int craftLoad) { this.craftLoad = craftLoad; }
	public double getCraftLoadHrs() { return craftLoadHrs; }
	public void setCraftLoadHrs(double craftLoadHrs) { this.craftLoadHrs = craftLoadHrs; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
}
