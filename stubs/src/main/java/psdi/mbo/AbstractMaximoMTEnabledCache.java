// Stand-in for the server framework's base of tenant-aware caches: holds the cached unit per tenant.
package psdi.mbo;

import psdi.util.TenantLevelObj;
import psdi.util.logging.FixedLoggers;

public abstract class AbstractMaximoMTEnabledCache implements MaximoCache, FixedLoggers {
	protected TenantLevelObj tloMaxCache;

	public abstract MaximoCache getCache();

	protected abstract MaximoCache getCachedUnit();
}
