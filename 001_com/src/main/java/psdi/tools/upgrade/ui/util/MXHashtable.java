package psdi.tools.upgrade.ui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/** A table of keys and values that keeps the order in which the keys were first put. */
public class MXHashtable {
	private final List<Attribute> entries = new ArrayList<Attribute>();
	/**
	 * Both hold the same Attribute objects, so a value replaced through one is seen in the other.
	 */
	private final HashMap<Object, Attribute> index = new HashMap<Object, Attribute>();

	/**
	 * For a key already held, the value is replaced in place, its position is kept and the old
	 * value is returned.
	 */
	public Object put(Object key, Object value) {
		Attribute a = index.get(key);
		if (a != null) {
			Object old = a.getValue();
			a.setValue(value);
			return old;
		}
		a = new Attribute(key, value);
		entries.add(a);
		index.put(key, a);
		return null;
	}

	public Object get(Object key) {
		Attribute a = index.get(key);
		return a == null ? null : a.getValue();
	}

	public boolean containsKey(Object key) {
		return index.containsKey(key);
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/** The entry at the position, in the order of first put. */
	public Attribute elementAt(int i) {
		return entries.get(i);
	}

	/**
	 * A snapshot: later puts do not show in an enumeration already taken.
	 */
	public Enumeration keys() {
		List<Object> l = new ArrayList<Object>();
		for (Attribute a : entries) {
			l.add(a.getKey());
		}
		return Collections.enumeration(l);
	}

	public Enumeration elements() {
		List<Object> l = new ArrayList<Object>();
		for (Attribute a : entries) {
			l.add(a.getValue());
		}
		return Collections.enumeration(l);
	}
}
