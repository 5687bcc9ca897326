/*
 * An activity that is itself a JSON map. Every value, Gantt fields and scheduler flags alike, is
 * an entry read back by name. Entries written through put, including by every setter, are recorded
 * in insertion order so callers can list what changed since creation. Values the constructor seeds
 * are not recorded. The typed getters convert numbers, dates and numeric strings on read. Equality
 * is by identity. The two constraint lists link the activity to Constraint objects that
 * ConstraintBuilder adds and Constraint.remove takes away.
 */
package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.util.collections.IlvUnaryPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An activity of a large schedule: one row of the project's paged activity JSON (a tree-grid row),
 * keyed by the names the pages carry: id and _idx (the SKDACTIVITY id), name, startTime/endTime
 * (milliseconds), _OBJECTNAME, _PARENTID, Count, Level, ... and every property of the row.
 */
public class Activity extends JSONObject implements IMXActivity {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized. Field initializers run after the JSONObject constructor,
	 * so put checks it for null rather than assuming it exists.
	 */
	private transient Set<String> modified = new LinkedHashSet<String>();
	private transient List<Activity> ancestors;
	private transient HashMap<String, HashMap<String, String>> applinkMap;
	/**
	 * These live lists are returned as is by the getters below. ConstraintBuilder.build appends to
	 * them, and Constraint.remove deletes from them.
	 */
	private transient List<Constraint> fromConstraints = new ArrayList<Constraint>();
	private transient List<Constraint> toConstraints = new ArrayList<Constraint>();

	public Activity() {
		// Both times start at the same instant, giving a zero duration. They go through super.put,
		// so they are not counted as modified.
		long now = System.currentTimeMillis();
		super.put("startTime", Long.valueOf(now));
		super.put("endTime", Long.valueOf(now));
	}

	public Activity(String id) {
		this();
		setID(id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object put(Object key, Object value) {
		// The key is recorded even when the value is null, so a removal also counts as a
		// modification.
		if (modified != null && key != null) {
			modified.add(key.toString());
		}
		// A null value deletes the entry instead of storing null, so get returns null and
		// containsKey returns false afterwards.
		return value == null ? super.remove(key) : super.put(key, value);
	}

	/** The names of the properties set since the activity was made. */
	public Iterator<String> getModifiedProperties() {
		// A read-only view in first-set order; calling remove on the iterator throws
		// UnsupportedOperationException.
		return Collections.unmodifiableSet(modified).iterator();
	}

	@Override
	public boolean equals(Object o) {
		// Identity equality keeps two rows with identical content distinct as keys in maps and
		// sets; hashCode matches it.
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public Object clone() {
		Activity a = (Activity) super.clone();
		// The copy gets its own modified set, so changes made on the copy are not recorded on the
		// original.
		a.modified = new LinkedHashSet<String>(modified);
		return a;
	}

	// --- the row's typed values

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public long getLong(String name) {
		Object v = get(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		// Accepts a Number, a Date (its milliseconds), null (0) or a numeric string such as "1700"
		// (1700). Any other text throws NumberFormatException.
		return v == null ? 0L : Long.parseLong(v.toString());
	}

	public int getInt(String name) {
		// The cast keeps only the low 32 bits of the long.
		return (int) getLong(name);
	}

	public Date getDate(String name) {
		Object v = get(name);
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		// Any value that is neither a Number nor a Date, such as a String, throws
		// ClassCastException here.
		return (Date) v;
	}

	/** The child rows of the row (its Items array, made on first use). */
	@SuppressWarnings("unchecked")
	public JSONArray Items() {
		Object o = get("Items");
		if (!(o instanceof JSONArray)) {
			o = new JSONArray();
			// The new array is stored through put, so a first call marks Items as modified.
			put("Items", o);
		}
		return (JSONArray) o;
	}

	// --- properties (IlvUserPropertyHolder)

	public Object getProperty(String name) { return get(name); }

	/**
	 * Passing null removes the property, as put does.
	 */
	public void setProperty(String name, Object value) { put(name, value); }

	@SuppressWarnings("unchecked")
	public Collection<String> getPropertyNames() { return new ArrayList<String>(keySet()); }

	public Iterator<String> propertyNameIterator() { return getPropertyNames().iterator(); }

	/**
	 * True for any key present, including id, name and the times, not only for added properties.
	 */
	public boolean isUserProperty(String name) { return containsKey(name); }

	// --- the activity (IlvActivity)

	public String getID() { return (String) get("id"); }

	/** The row's id in the pages (its SKDACTIVITY id). */
	public String getId() { return getID(); }

	public void setID(String id) {
		put("id", id);
		// The id is stored under both keys with the same value, so the two never differ when set
		// here.
		put("_idx", id);
	}

	public String getName() { return (String) get("name"); }

	public void setName(String name) { put("name", name); }

	public Date getStartTime() { return getDate("startTime"); }

	/**
	 * Times are kept as millisecond Longs. A null time removes the key, and getStartTime then
	 * returns null.
	 */
	public void setStartTime(Date time) { put("startTime", time == null ? null : Long.valueOf(time.getTime())); }

	public Date getEndTime() { return getDate("endTime"); }

	public void setEndTime(Date time) { put("endTime", time == null ? null : Long.valueOf(time.getTime())); }

	/**
	 * Milliseconds from end minus start; a missing time counts as 0.
	 */
	public IlvDuration getDuration() { return new IlvDuration(getLong("endTime") - getLong("startTime")); }

	/**
	 * Moves only the end: with startTime 1000 and a one-hour duration, endTime becomes 3601000.
	 */
	public void setDuration(IlvDuration duration) { put("endTime", Long.valueOf(getLong("startTime") + duration.getMillis())); }

	/** The duration in hours (DURATION, and MXDURATION as the views read it). */
	public void setDuration(Double hours) { put("DURATION", hours); put("MXDURATION", hours); }

	public IlvTimeInterval getTimeInterval() { return new IlvTimeInterval(getStartTime(), getEndTime()); }

	public void setTimeInterval(IlvTimeInterval interval) { setTimeInterval(interval.getStart(), interval.getEnd()); }

	public void setTimeInterval(Date start, Date end) {
		setStartTime(start);
		setEndTime(end);
	}

	/**
	 * The model is not kept, and no child events are filtered or handled.
	 */
	public void setGanttModelImpl(IlvGanttModel model) {
	}

	public IlvUnaryPredicate getChildEventFilter() { return null; }

	public void processChildEvent(EventObject event) {
	}

	// --- the row's scheduler values

	public void setWorkOrderId(Long id) { put("WORKORDERID", id); }

	public long getWorkOrderId() { return getLong("WORKORDERID"); }

	public void setParentID(String id) { put("_PARENTID", id); }

	public String getObjectName() { return getString("_OBJECTNAME"); }

	public void setObjectName(String name) { put("_OBJECTNAME", name); }

	public void setRefObjectName(String name) { put("_REFOBJECTNAME", name); }

	public void setObjectID(Long id) { put("_OBJECTID", id); }

	public Long getObjectID() {
		Object v = get("_OBJECTID");
		// Accepts a Number or a numeric string; returns null when the key is absent.
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : v == null ? null : Long.valueOf(v.toString());
	}

	public void setInitialized(Boolean b) { put("_INITIALIZED", b); }

	/**
	 * Only a stored Boolean.TRUE counts; a string "true" reads as false.
	 */
	public boolean isInitialized() { return Boolean.TRUE.equals(get("_INITIALIZED")); }

	public void setReadOnly(boolean b) { put("_READONLY", Boolean.valueOf(b)); }

	public void setUncommitted(Boolean b) { put("_UNCOMMITTED", b); }

	public void setDataGroupName(String name) { put("_DATAGROUPNAME", name); }

	public void markStartTimeModified() { put("_STARTTIMEMODIFIED", Boolean.TRUE); }

	public void markEndTimeModified() { put("_ENDTIMEMODIFIED", Boolean.TRUE); }

	public boolean showWorklogIcon() { return Boolean.TRUE.equals(get("_HASWORKLOG")); }

	public void addRightIconClass(String css) { append("_RIGHTICONCLASS", css); }

	public void addRightIconClick(String handler) { append("_RIGHTICONCLICK", handler); }

	private void append(String name, String value) {
		String old = getString(name);
		// Joins with commas: adding "b" after "a" gives "a,b". An empty old value counts as
		// absent.
		put(name, old == null || old.isEmpty() ? value : old + "," + value);
	}

	/**
	 * Null until setAncestors is called, since no constructor sets it.
	 */
	public List<Activity> getAncestors() { return ancestors; }

	public void setAncestors(List<Activity> ancestors) { this.ancestors = ancestors; }

	public HashMap<String, HashMap<String, String>> getApplinkMap() { return applinkMap; }

	public void setApplinkMap(HashMap<String, HashMap<String, String>> map) { this.applinkMap = map; }

	/** The constraints that start at this activity. */
	public List<Constraint> getFromConstraints() { return fromConstraints; }

	/** The constraints that end at this activity. */
	public List<Constraint> getToConstraints() { return toConstraints; }
}
