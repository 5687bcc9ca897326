/*
 * Keeps one shared data dictionary object for each tenant context, loads it on demand and rebuilds
 * it on reload. The single instance is created when the class loads. It sets up a master
 * tenant-level holder in tloMaxCache, creates ten named master repositories and registers itself
 * with the server cache under getName(). getCache loads a MaximoDD under a per-tenant lock the
 * first time it is asked for one, and init, reload() and getMaximoDD all go through it. The reload
 * methods clear the holder and the repositories, either for the master context (tenant context 0
 * or 1) or only for the current tenant, before the next load.
 */
package psdi.mbo;

import psdi.server.MXServer;
import psdi.util.CachedObjectRepositoryFactory;
import psdi.util.MXException;
import psdi.util.MasterTenantLevelObj;
import psdi.util.TenantLevelObj;
import psdi.util.TenantLocks;

public class MaximoDDFactory extends AbstractMaximoMTEnabledCache {
	/**
	 * Built eagerly during class initialization, so the repositories exist and server registration
	 * has been attempted before getInstance can return.
	 */
	private static MaximoDDFactory factory = new MaximoDDFactory();

	public static MaximoDDFactory getInstance() {
		return factory;
	}

	private MaximoDDFactory() {

		tloMaxCache = (TenantLevelObj) new MasterTenantLevelObj();
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.RI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.TI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.TCI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.VI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.VCI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.MSI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.MVI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.IXI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.SQI");
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("BMX.MAXIMODD.DOMAININFO");
		// A failed registration is only logged, so the instance is still created even if the
		// server has not recorded it.
		try {
			MXServer.getMXServer().addToMaximoCache(getName(), this);

		} catch (Exception e) {

			MAXIMOLOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the load inside getCache failed with an MXException.
	 */
	public MaximoDD getMaximoDD() {
		return (MaximoDD) getCache();
	}

	public void init() throws MXException {
		getCache();
	}

	/**
	 * The master context clears by master and every other tenant clears only its own entries; in
	 * both cases getCache then loads a fresh MaximoDD for the calling context.
	 */
	public void reload() throws MXException {
		if (isMasterContext()) {
			tloMaxCache.clearByMaster();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.RI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TCI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VCI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MSI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MVI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.IXI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.SQI").clear();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.DOMAININFO").clear();
		} else {
			tloMaxCache.clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.RI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TCI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VCI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MSI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MVI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.IXI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.SQI").clearTenant();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.DOMAININFO").clearTenant();
		}
		getCache();
	}

	public void reload(String key) throws MXException {
		// nothing to reload if the data dictionary has not been loaded yet
		MaximoCache maximoDD = (MaximoCache) tloMaxCache.get();
		if (maximoDD == null)
			return;

		// Uses the same per-tenant lock as getCache, so a keyed reload does not overlap a full
		// load in the same context.
		final Object lock = tenantLockObjs.getTenantLockObj();
		synchronized (lock) {
			maximoDD.reload(key);

		}

		// Only the master context then calls clearAllTenants on the holder and on every
		// repository, so every tenant builds its dictionary again on its next getCache. A
		// tenant-level call changes only its own loaded object.
		if (isMasterContext()) {
			tloMaxCache.clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.RI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.TCI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.VCI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MSI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.MVI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.IXI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.SQI").clearAllTenants();
			CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.DOMAININFO").clearAllTenants();
		}
	}

	public String getName() {
		return "MAXIMODD";
	}

	/**
	 * Although it is declared after the constructor, this initializer runs before the constructor
	 * body, so the lock source exists by the first getCache.
	 */
	private TenantLocks tenantLockObjs = new TenantLocks();

	public MaximoCache getCache() {

		MaximoDD maximoDD = (MaximoDD) tloMaxCache.get();

		// The unlocked read is a fast path. A missing or still-loading object sends the caller to
		// the lock, where it waits for any loader in the same context and then reads again.
		if (maximoDD == null || maximoDD.isBeingLoaded()) {
			final Object lock = tenantLockObjs.getTenantLockObj();
			synchronized (lock) {
				maximoDD = (MaximoDD) tloMaxCache.get();
				if (maximoDD == null) {
					maximoDD = new MaximoDD();
					try {
						maximoDD.setLoading(true);
						// Published before reload so that concurrent callers see an object marked
						// as loading and block on the lock instead of starting a second load.
						tloMaxCache.set(maximoDD);
						maximoDD.reload();

					} catch (MXException e) {
						// log error

						MAXIMOLOGGER.error(e.getMessage(), e);
						// On failure the half-loaded object is removed from tloMaxCache, so the
						// next call loads again; its loading flag is cleared by the finally block.
						tloMaxCache.set(null);
						return null;

					} finally {
						maximoDD.setLoading(false);
					}
					return maximoDD;
				}

			}

		}
		// Reached both on the fast path and when another thread finished the load while this one
		// waited on the lock.
		return maximoDD;

	}

	public boolean isLoaded() {

		MaximoDD dd = (MaximoDD) tloMaxCache.get();
		// Returns false both when nothing is cached and while a load is in progress.
		return (dd == null ? false : !dd.isBeingLoaded());

	}

	private int getTenantId() {

		int tenantId = MXServer.getTenantContext();

		// Tenant context 1 is treated the same as 0, so both count as the master context.
		if (tenantId == 1)
			tenantId = 0;
		return tenantId;

	}

	private boolean isMasterContext() {

		return getTenantId() == 0;
	}

	protected MaximoCache getCachedUnit() {
		return new MaximoDD();
	}

}
