/*
 * Carries a scheduler error as a message key in the fixed "skd" group, optionally with message
 * parameters and a cause; each constructor passes these unchanged to the MXApplicationException
 * constructor of the same shape.
 */
package com.ibm.tivoli.maximo.skd.util;

import psdi.util.MXApplicationException;

/**
 * A scheduler failure, reported under the "skd" message group with the given key.
 */
public class SchedulerException extends MXApplicationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor uses this group, so callers give only the key.
	 */
	public static final String ERROR_GROUP = "skd";

	public SchedulerException(String key) {
		super(ERROR_GROUP, key);
	}

	public SchedulerException(String key, Object[] params) {
		super(ERROR_GROUP, key, params);
	}

	public SchedulerException(String key, Throwable cause) {
		super(ERROR_GROUP, key, cause);
	}

	public SchedulerException(String key, Object[] params, Throwable cause) {
		super(ERROR_GROUP, key, params, cause);
	}
}
