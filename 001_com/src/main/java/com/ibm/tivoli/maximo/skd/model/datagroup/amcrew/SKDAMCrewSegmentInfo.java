package com.ibm.tivoli.maximo.skd.model.datagroup.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

/** One assignment segment of a crew requirement: its sequence number, labor or craft, and whether it is assigned and qualified. */
public class SKDAMCrewSegmentInfo extends SKDSegmentInfo {
	private static final long serialVersionUID = 1L;

	private int assignSeqNo;
	private boolean assigned;
	private boolean qualified;
	private String laborCraft;
	private String laborCraftTitle;

	/**
	 * The sequence also feeds the superclass, so the id is the activity's id, "_" and assignSeqNo,
	 * e.g. "W10_2".
	 */
	public SKDAMCrewSegmentInfo(MXActivity activity, int assignSeqNo) {
		super(activity, assignSeqNo);
		this.assignSeqNo = assignSeqNo;
	}

	public int getAssignSeqNo() { return assignSeqNo; }
	/**
	 * Changing assignSeqNo later changes neither the id nor forecastSeqNo.
	 */
	public void setAssignSeqNo(int assignSeqNo) { this.assignSeqNo = assignSeqNo; }
	public boolean isAssigned() { return assigned; }
	public void setAssigned(boolean assigned) { this.assigned = assigned; }
	public boolean isQulified() { return qualified; }
	public void setQulified(boolean qualified) { this.qualified = qualified; }
	public String getLaborCraft() { return laborCraft; }
	public void setLaborCraft(String laborCraft) { this.laborCraft = laborCraft; }
	public String getLaborCraftTitle() { return laborCraftTitle; } // read by the crew segment renderer
	public void setLaborCraftTitle(String title) { this.laborCraftTitle = title; }
}
