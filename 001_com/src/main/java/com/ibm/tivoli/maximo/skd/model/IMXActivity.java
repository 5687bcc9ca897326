package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.util.Date;

/**
 * A scheduler activity: a Gantt activity that carries the properties of the record it shows.
 */
public interface IMXActivity extends IlvActivity, IlvUserPropertyHolder {
	/** The property as text; null when absent. */
	String getString(String name);

	/** The property as a number; 0 when absent. */
	long getLong(String name);

	void setTimeInterval(Date start, Date end);

	// Scheduling values of the critical path, kept as the activity's properties (the names the web views read).

	default boolean getBoolean(String name) {
		Object v = getProperty(name);
		// A Boolean is returned as it is. Any other value counts as true only for the text "true"
		// in any case. Null is false.
		return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
	}

	// a numeric property as a whole number (0 when unset)
	default int getInt(String name) {
		// Rounds half up: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(getDouble(name));
	}

	default double getDouble(String name) {
		Object v = getProperty(name);
		// Text that is not a number throws NumberFormatException.
		return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0d : Double.parseDouble(v.toString());
	}

	/**
	 * These casts throw ClassCastException when the property holds something other than a Date.
	 */
	default Date getEarlyStart() { return (Date) getProperty("EARLYSTART"); }

	default void setEarlyStart(Date d) { setProperty("EARLYSTART", d); }

	default Date getEarlyFinish() { return (Date) getProperty("EARLYFINISH"); }

	default void setEarlyFinish(Date d) { setProperty("EARLYFINISH", d); }

	default void setLateStart(Date d) { setProperty("LATESTART", d); }

	default Date getLateFinish() { return (Date) getProperty("LATEFINISH"); }

	default void setLateFinish(Date d) { setProperty("LATEFINISH", d); }

	/** Total float in hours. */
	default void setFloat(Double hours) { setProperty("FLOATVAL", hours); }

	/**
	 * Null when unset, unlike getBoolean, which gives false.
	 */
	default Boolean isCritical() { return (Boolean) getProperty("CRITICAL"); }

	default void setCritical(Boolean critical) { setProperty("CRITICAL", critical); }

	/** True when the activity has changes not yet saved. */
	default boolean isModified() { return Boolean.TRUE.equals(getProperty("_UNCOMMITTED")); }
}
