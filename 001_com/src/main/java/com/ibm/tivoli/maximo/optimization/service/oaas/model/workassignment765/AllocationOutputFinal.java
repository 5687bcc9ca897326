/*
 * Serializable bean for one allocated slice. It pairs a task and a labor code with a slice id, a
 * requirement id and a resource type, and holds start and end times twice: as int seconds and as
 * date text. The accessors only store and return values, with no validation.
 */
package com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765;

import java.io.Serializable;

/**
 * A task slice the optimizer allocated to a resource, with its times.
 */
public class AllocationOutputFinal implements Serializable {
	private static final long serialVersionUID = 1L;

	private String taskname;
	private String laborcode;
	/**
	 * Int fields that were never set read as 0, and text fields read as null.
	 */
	private int taskSliceId;
	private String requirementId;
	private String resourceType;
	/**
	 * The int and text forms of each time are set separately. Nothing here keeps them in step or
	 * checks that the end comes after the start.
	 */
	private int startTimeSec;
	private String startTimeDate;
	private int endTimeSec;
	private String endTimeDate;

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getLaborcode() {
		return laborcode;
	}

	public void setLaborcode(String laborcode) {
		this.laborcode = laborcode;
	}

	public int getTaskSliceId() {
		return taskSliceId;
	}

	public void setTaskSliceId(int taskSliceId) {
		this.taskSliceId = taskSliceId;
	}

	public String getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(String requirementId) {
		this.requirementId = requirementId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public int getStartTimeSec() {
		return startTimeSec;
	}

	public void setStartTimeSec(int startTimeSec) {
		this.startTimeSec = startTimeSec;
	}

	public String getStartTimeDate() {
		return startTimeDate;
	}

	public void setStartTimeDate(String startTimeDate) {
		this.startTimeDate = startTimeDate;
	}

	public int getEndTimeSec() {
		return endTimeSec;
	}

	public void setEndTimeSec(int endTimeSec) {
		this.endTimeSec = endTimeSec;
	}

	public String getEndTimeDate() {
		return endTimeDate;
	}

	public void setEndTimeDate(String endTimeDate) {
		this.endTimeDate = endTimeDate;
	}

}
