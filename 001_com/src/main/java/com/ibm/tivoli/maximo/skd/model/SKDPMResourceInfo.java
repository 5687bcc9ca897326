package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Date;

/** The load one PM forecast segment puts on a resource: its span and the craft load (quantity and hours). */
public class SKDPMResourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These are boxed Doubles that stay null when unset, so readers have to tell "no load" apart
	 * from 0.
	 */
	private Double craftLoad;
	private Double craftLoadHrs;
	private Date startTime;
	private Date endTime;

	public Double getCraftLoad() { return craftLoad; }

	public void setCraftLoad(Double craftLoad) { this.craftLoad = craftLoad; }

	public Double getCraftLoadHrs() { return craftLoadHrs; }

	public void setCraftLoadHrs(Double craftLoadHrs) { this.craftLoadHrs = craftLoadHrs; }

	public Date getStartTime() { return startTime; }

	public void setStartTime(Date startTime) { this.startTime = startTime; }

	public Date getEndTime() { return endTime; }

	public void setEndTime(Date endTime) { this.endTime = endTime; }
}
