// Stand-in for the server framework's master-tenant holder: keeps the one object of the master tenant.
package psdi.util;

public class MasterTenantLevelObj implements TenantLevelObj {
	private volatile Object value;

	public Object get() {
		return value;
	}

	public void set(Object value) {
		this.value = value;
	}

	public void clearByMaster() {
		value = null;
	}

	public void clearTenant() {
		value = null;
	}

	public void clearAllTenants() {
	}
}
