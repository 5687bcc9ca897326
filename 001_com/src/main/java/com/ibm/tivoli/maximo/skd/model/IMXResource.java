package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A scheduler resource: a Gantt resource that carries the properties of the record it shows.
 */
public interface IMXResource extends IlvResource, IlvUserPropertyHolder {
	/** A property as text (null when unset). */
	default String getString(String name) {
		Object v = getProperty(name);
		// Any value that is set is given as its toString text.
		return v == null ? null : v.toString();
	}

	/** data a view keeps on the resource (not a property of its record). */
	Object getUserData(String key);

	void setUserData(String key, Object data);
}
