/*
 * A constraint between two Activity objects, with its row values stored as properties of the
 * MXConstraint base. It keeps its own typed references to both ends and converts the type to and
 * from the text form held in storage.
 */
package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;

import ilog.views.gantt.IlvConstraintType;

/**
 * A constraint of a large schedule between two of its activities, with the properties of its
 * SKDCONSTRAINT row (_OBJECTNAME, _REFOBJECTNAME, _OBJECTID, _SAVEDCONSTRAINTTYPE, LEADLAGHOURS, OPTIMIZE, OPERATION).
 */
public class Constraint extends MXConstraint {
	private static final long serialVersionUID = 1L;

	/**
	 * Typed copies of the ends passed to the base, so callers get Activity back. The setters
	 * change only these copies.
	 */
	private Activity from;
	private Activity to;

	public Constraint() {
		// No ends and type END_START; the ends must be set before remove can detach anything.
		super(null, null, IlvConstraintType.END_START);
	}

	public Constraint(Activity from, Activity to, IlvConstraintType type) {
		super(from, to, type);
		this.from = from;
		this.to = to;
	}

	public Activity getFromActivity() { return from; }

	public void setFromActivity(Activity from) { this.from = from; }

	public Activity getToActivity() { return to; }

	public void setToActivity(Activity to) { this.to = to; }

	/**
	 * Values go into the base class's property store, so get and getString read what put stored.
	 */
	public void put(String name, Object value) { setProperty(name, value); }

	public Object get(String name) { return getProperty(name); }

	public String getString(String name) {
		Object v = getProperty(name);
		return v == null ? null : v.toString();
	}

	public long getLong(String name) {
		Object v = getProperty(name);
		// Accepts a Number or a numeric string; an absent value reads as 0.
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0L : Long.parseLong(v.toString());
	}

	public double getDouble(String name) {
		Object v = getProperty(name);
		return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0d : Double.parseDouble(v.toString());
	}

	public Long getObjectID() {
		Object v = getProperty("_OBJECTID");
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : v == null ? null : Long.valueOf(v.toString());
	}

	/** The type as the TYPE column of SKDCONSTRAINT keeps it (END_START, START_START, ...). */
	public String getTypeForPersistence() {
		return toPersistence(getType());
	}

	public static String toPersistence(IlvConstraintType type) {
		// Upper-cases the type name and turns hyphens into underscores; fromPersistence turns
		// underscores back into hyphens but does not change case.
		return type == null ? null : type.getName().toUpperCase().replace('-', '_');
	}

	public static IlvConstraintType fromPersistence(String type) {
		return type == null ? null : IlvConstraintType.getInstance(type.replace('_', '-'));
	}

	/** Takes the constraint off its activities. */
	public void remove() {
		// Each end is skipped when null. Only the two activities' lists change; the constraint
		// keeps its own references to its ends.
		if (from != null) {
			from.getFromConstraints().remove(this);
		}
		if (to != null) {
			to.getToConstraints().remove(this);
		}
	}
}
