/*
 * Work assignment result built on Solution, so it inherits that class's serial form and separator
 * printing. It holds three lists: allocated task slices, per-shift labor summaries and tasks left
 * unscheduled. Each list is stored and returned as the same reference, so a caller that changes a
 * list changes the solution's contents.
 */
package com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765;

import com.ibm.tivoli.maximo.optimization.service.oaas.model.Solution;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.UnscheduledTasksFinal;
import java.io.Serializable;
import java.util.List;

/**
 * The work assignment model's solution: allocations, labor summaries and unscheduled tasks.
 */
public class WorkAssignmentSolution extends Solution {
	private static final long serialVersionUID = 1L;

	/**
	 * All three lists start as null until set, so readers must handle null as well as empty lists.
	 */
	private List<AllocationOutputFinal> allocationOutputFinal;
	private List<LaborSummaryFinal> laborSummaryFinal;
	private List<UnscheduledTasksFinal> unscheduledTasksFinal;

	public List<AllocationOutputFinal> getAllocationOutputFinal() {
		return allocationOutputFinal;
	}

	public void setAllocationOutputFinal(List<AllocationOutputFinal> allocationOutputFinal) {
		this.allocationOutputFinal = allocationOutputFinal;
	}

	public List<LaborSummaryFinal> getLaborSummaryFinal() {
		return laborSummaryFinal;
	}

	public void setLaborSummaryFinal(List<LaborSummaryFinal> laborSummaryFinal) {
		this.laborSummaryFinal = laborSummaryFinal;
	}

	public List<UnscheduledTasksFinal> getUnscheduledTasksFinal() {
		return unscheduledTasksFinal;
	}

	public void setUnscheduledTasksFinal(List<UnscheduledTasksFinal> unscheduledTasksFinal) {
		this.unscheduledTasksFinal = unscheduledTasksFinal;
	}

}
