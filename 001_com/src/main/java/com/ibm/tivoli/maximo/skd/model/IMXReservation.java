package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A scheduler reservation of a resource by an activity.
 */
public interface IMXReservation extends IlvReservation, IlvUserPropertyHolder {
	// the reserving activity and the reserved resource, typed as the resource views read them
	default IMXActivity getMXActivity() { return (IMXActivity) getActivity(); }

	/**
	 * These casts throw ClassCastException when the activity or resource is not a scheduler one.
	 */
	default IMXResource getMXResource() { return (IMXResource) getResource(); }

	// a numeric property as Double (null when unset)
	default Double getDouble(String name) {
		Object v = getProperty(name);
		// A value that is not a Number, such as text, throws ClassCastException; unlike
		// IMXActivity.getDouble, text is not parsed.
		return v == null ? null : Double.valueOf(((Number) v).doubleValue());
	}
}
