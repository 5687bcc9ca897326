/*
 * Plain serializable holder for one task the optimizer left unscheduled. It keeps the task's name,
 * its parent task's name and a reason code, which the accessors store and return with no checks,
 * so any of them may be null.
 */
package com.ibm.tivoli.maximo.optimization.service.oaas.model;

import java.io.Serializable;

/**
 * A task the optimizer could not schedule, with the reason.
 */
public class UnscheduledTasksFinal implements Serializable {
	private static final long serialVersionUID = 1L;

	private String taskName;
	private String parentTaskName;
	private String reasonCode;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getParentTaskName() {
		return parentTaskName;
	}

	public void setParentTaskName(String parentTaskName) {
		this.parentTaskName = parentTaskName;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

}
