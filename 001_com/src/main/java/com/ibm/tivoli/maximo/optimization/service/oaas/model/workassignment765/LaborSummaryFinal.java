/*
 * Serializable bean for one row of the optimizer's labor summary. It is described by shift,
 * resource type, craft, zone and lvl and carries two minute counts, and the accessors only store
 * and return values.
 */
package com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765;

import java.io.Serializable;

/**
 * A resource's available and used minutes in a shift, from the optimizer.
 */
public class LaborSummaryFinal implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shiftName;
	private String resourceType;
	private String craft;
	private String zoneId;
	/**
	 * Stored exactly as given and never checked; it reads as 0 until set.
	 */
	private int lvl;
	/**
	 * The two minute counts are plain ints set separately. Nothing here keeps usedMin within
	 * availableMin, and unset counts read as 0.
	 */
	private int availableMin;
	private int usedMin;

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getCraft() {
		return craft;
	}

	public void setCraft(String craft) {
		this.craft = craft;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public int getAvailableMin() {
		return availableMin;
	}

	public void setAvailableMin(int availableMin) {
		this.availableMin = availableMin;
	}

	public int getUsedMin() {
		return usedMin;
	}

	public void setUsedMin(int usedMin) {
		this.usedMin = usedMin;
	}

}
