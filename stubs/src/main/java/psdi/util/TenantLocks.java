// Stand-in for the server framework's per-tenant locks (this server has only the master tenant: one lock).
package psdi.util;

public class TenantLocks {
	private final Object lock = new Object();

	public Object getTenantLockObj() {
		return lock;
	}
}
