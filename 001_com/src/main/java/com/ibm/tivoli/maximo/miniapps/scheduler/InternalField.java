package com.ibm.tivoli.maximo.miniapps.scheduler;

/** A hidden column the views keep on each row (id, the scheduler attribute type of its values). */
public class InternalField {
	public final String id;
	public final int maxType;
	/**
	 * Hidden unless a view sets it; format and label stay null until set.
	 */
	public boolean visible = false;
	public String format;
	public String label;

	public InternalField(String id, int maxType) {
		this.id = id;
		this.maxType = maxType;
	}
}
