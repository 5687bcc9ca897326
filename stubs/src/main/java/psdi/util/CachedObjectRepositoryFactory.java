// Stand-in for the server framework's named object repositories (shared maps that caches fill and clear).
package psdi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedObjectRepositoryFactory {
	private static final CachedObjectRepositoryFactory INSTANCE = new CachedObjectRepositoryFactory();
	private final Map<String, Repository> repositories = new ConcurrentHashMap<String, Repository>();

	public static CachedObjectRepositoryFactory getInstance() {
		return INSTANCE;
	}

	public Repository createMasterRepository(String name) {
		return repositories.computeIfAbsent(name, k -> new Repository());
	}

	public Repository getRepository(String name) {
		return repositories.get(name);
	}

	/** A repository: objects by key. */
	public static class Repository {
		private final Map<Object, Object> objects = new ConcurrentHashMap<Object, Object>();

		public void put(Object key, Object value) {
			objects.put(key, value);
		}

		public Object get(Object key) {
			return objects.get(key);
		}

		public int size() {
			return objects.size();
		}

		public void clear() {
			objects.clear();
		}

		public void clearTenant() {
			objects.clear();
		}

		public void clearAllTenants() {
		}
	}
}
