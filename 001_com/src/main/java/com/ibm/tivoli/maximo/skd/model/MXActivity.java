package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.Serializable;
import java.util.Date;

/**
 * A scheduler activity with the properties of its record.
 */
public class MXActivity extends IlvGeneralActivity implements IMXActivity, Serializable {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private java.util.Map segmentInfoMap; // raw: callers keep it as Map<Integer, MXActivity> or HashMap<Integer, SKDSegmentInfo>

	public MXActivity(String id, String name, IlvTimeInterval interval) {
		super(id, name, interval);
	}

	public MXActivity(String id, String name, Date start, Date end) {
		super(id, name, start, end);
	}

	public String getString(String name) {
		Object v = getProperty(name);
		// Any value that is set is given as its toString text.
		return v == null ? null : v.toString();
	}

	public long getLong(String name) {
		Object v = getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		// Numbers are truncated (2.9 gives 2). Text must be a whole number: "2.5" throws
		// NumberFormatException.
		return v == null ? 0L : Long.parseLong(v.toString());
	}

	/** The object the activity shows (its _OBJECTNAME property). */
	public String getObjectName() {
		return getString("_OBJECTNAME");
	}

	public void setTimeInterval(Date start, Date end) {
		setTimeInterval(new IlvTimeInterval(start, end));
	}

	/** The id of the record the activity shows (_OBJECTID; 0 when none). */
	public long getObjectId() {
		return getLong("_OBJECTID");
	}

	/** Sets a property the client keeps on the activity (callers pass true: e.g. _HIGHLIGHTED). */
	public void setProperty(String name, Object value, boolean internal) {
		// The internal flag is not used; the property is set like any other.
		setProperty(name, value);
	}

	/** The activity's segments by sequence number (a PM's forecast segments); null when it has none. */
	@SuppressWarnings("rawtypes")
	public java.util.HashMap getSegmentInfoMap() { // a HashMap, as the crew view and the data managers hold it
		// A HashMap, or null, is returned as the stored object itself. Any other Map is copied, so
		// changes to that copy do not reach the activity.
		return segmentInfoMap == null || segmentInfoMap instanceof java.util.HashMap ? (java.util.HashMap) segmentInfoMap
				: new java.util.HashMap(segmentInfoMap);
	}

	@SuppressWarnings("rawtypes")
	public void setSegmentInfoMap(java.util.Map segments) {
		this.segmentInfoMap = segments;
	}

	/** The segment of that sequence number (null when the activity has none). */
	public com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo getSKDSegmentInfo(int seqNo) {
		// The sequence number is boxed to Integer, so a map keyed by another type finds nothing. A
		// value that is not an SKDSegmentInfo, such as an MXActivity, throws ClassCastException.
		return segmentInfoMap == null ? null : (com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo) segmentInfoMap.get(seqNo);
	}

	/** Records that the start time was set by the scheduler, not read from the record. */
	public void markStartTimeModified() {
		setProperty("_STARTTIMEMODIFIED", Boolean.TRUE);
	}

	/** Records that the end time was set by the scheduler, not read from the record. */
	public void markEndTimeModified() {
		setProperty("_ENDTIMEMODIFIED", Boolean.TRUE);
	}

	/**
	 * Makes activities with a generated id and an empty name.
	 */
	public static class Factory implements MXActivityFactory, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so one counter is shared by all factories in the JVM. It is not serialized, so
		 * ids start again from 1 in a new JVM.
		 */
		private static long next = 0;

		public MXActivity createActivity(IlvTimeInterval interval) {
			// Ids run "_NEW1", "_NEW2" and so on.
			return new MXActivity("_NEW" + nextId(), "", interval);
		}

		/**
		 * Synchronized so that two threads never get the same id.
		 */
		private static synchronized long nextId() {
			return ++next;
		}
	}
}
