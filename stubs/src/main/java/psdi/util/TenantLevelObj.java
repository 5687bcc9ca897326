// Stand-in for the server framework's per-tenant holder: one object per tenant (this server has only the master tenant).
package psdi.util;

public interface TenantLevelObj {
	Object get();

	void set(Object value);

	void clearByMaster();

	void clearTenant();

	void clearAllTenants();
}
