package com.ibm.tivoli.maximo.skd.service;

import java.util.HashMap;
import java.util.Map;

/**
 * A per-thread map where data managers keep what they loaded during one model load or save.
 */
public class DataManagerThreadLocalMapProvider {
	private static final ThreadLocal<Map<Object, Object>> MAP = new ThreadLocal<Map<Object, Object>>() {
		@Override
		protected Map<Object, Object> initialValue() {
			return new HashMap<Object, Object>();
		}
	};

	public static Map<Object, Object> get() {
		return MAP.get();
	}

	public static void clear() {
		// Empties, not removes, this thread's map; loadModel calls it first so a reused thread
		// starts empty.
		MAP.get().clear();
	}
}
