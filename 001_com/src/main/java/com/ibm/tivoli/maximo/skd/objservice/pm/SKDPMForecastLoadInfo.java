/*
 * A mutable bean for one PM forecast date: the activity id, the forecast sequence number and the
 * start date, with no end date.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

import java.util.Date;

/** One forecast date of a PM, as the PM reservation manager reads it. */
public class SKDPMForecastLoadInfo {
	private String activityId;
	private int forecastSeqNo;
	private Date startDate;

	/**
	 * The fields stay null or 0 until their setters are called.
	 */
	public SKDPMForecastLoadInfo(PMReservationDataManager manager) {
	}

	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public int getForecastSeqNo() { return forecastSeqNo; }
	public void setForecastSeqNo(int forecastSeqNo) { this.forecastSeqNo = forecastSeqNo; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
}
