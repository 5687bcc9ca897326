// Stand-in for the integration framework's bounded map: keeps the most recently used entries up to its size.
package psdi.iface.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private final int maxEntries;

	public LRUCache(int maxEntries) {
		super(16, 0.75f, true);
		this.maxEntries = maxEntries;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxEntries;
	}
}
