package com.ibm.tivoli.maximo.skd.model;

import java.util.Date;

/**
 * A row of a PM forecast segment in the web views: one segment (its sequence number) of a PM forecast activity, its
 * parent. Its dates are the segment's; its changes are recorded on the parent (PMFORECAST-SEGMENT&lt;n&gt;-*).
 */
public class MXPMSegmentActivity extends MXActivity {
	private static final long serialVersionUID = 1L;

	private final MXActivity parent;
	private final int sequence;

	/**
	 * The id, name and dates go to the superclass; parent and sequence are fixed once built and
	 * never change.
	 */
	public MXPMSegmentActivity(String id, String name, Date start, Date end, MXActivity parent, int sequence) {
		super(id, name, start, end);
		this.parent = parent;
		this.sequence = sequence;
	}

	/** The PM forecast activity the segment belongs to. */
	public MXActivity getParent() {
		return parent;
	}

	/** The segment's sequence number in its PM forecast. */
	public int getSequence() {
		return sequence;
	}
}
