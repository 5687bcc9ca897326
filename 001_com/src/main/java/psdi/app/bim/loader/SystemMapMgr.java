package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The site's system map (BIMSYSTEMMAP): a COBie system name (COBIESYSTEM) that stands for an existing location system
 * (MAXIMOSYSTEM), joined at a location (CONNECTIONLOCATION).
 */
public class SystemMapMgr {
	/** One mapped system. */
	public class SystemMapEntry {
		private final String name;
		private final String maximoSystem;
		private final String connectionLocation;

		SystemMapEntry(String name, String maximoSystem, String connectionLocation) {
			this.name = name;
			this.maximoSystem = maximoSystem;
			this.connectionLocation = connectionLocation;
		}

		public String getName() {
			return name;
		}

		public String getMaximoSystem() {
			return maximoSystem;
		}

		public String getConnectionLocation() {
			return connectionLocation;
		}
	}

	private final ModelProcessIntf _loader;
	private Hashtable<String, SystemMapEntry> _entries;

	public SystemMapMgr(ModelProcessIntf loader) {
		_loader = loader;
	}

	/** The map rows of the site (new rows take the site and organization). */
	public MboSetRemote getSystemMapSet() throws RemoteException, MXException {
		// Each call builds and queries a new set.
		MboSetRemote set = MXServer.getMXServer().getMboSet("BIMSYSTEMMAP", _loader.getUserInfo());
		set.setInsertOrg(_loader.getOrgId());
		set.setInsertSite(_loader.getSiteId());
		SqlFormat sqlf = new SqlFormat(_loader.getUserInfo(), "siteid = :1");
		sqlf.setObject(1, "BIMSYSTEMMAP", "SITEID", _loader.getSiteId());
		set.setWhere(sqlf.format());
		set.reset();
		return set;
	}

	private Hashtable<String, SystemMapEntry> entries() {
		// Built once. The cache is assigned before the query, so a failure leaves it partial and
		// it is not retried.
		if (_entries == null) {
			_entries = new Hashtable<String, SystemMapEntry>();
			try {
				MboSetRemote set = getSystemMapSet();
				for (int i = 0; set.getMbo(i) != null; i++) {
					MboRemote m = set.getMbo(i);
					// Rows with no MAXIMOSYSTEM are left out, so getMapEntry gives null for them
					// while hasEntry gives true.
					if (m.getString("MAXIMOSYSTEM").length() > 0)
						_entries.put(m.getString("COBIESYSTEM").toUpperCase(Locale.ROOT),
								new SystemMapEntry(m.getString("COBIESYSTEM"), m.getString("MAXIMOSYSTEM"), m.getString("CONNECTIONLOCATION")));
				}
			} catch (Exception e) {
				_loader.getLogger().exception(e);
			}
		}
		return _entries;
	}

	/** The mapping of the COBie system, or null. */
	public SystemMapEntry getMapEntry(String name) {
		// Keys are upper-cased with Locale.ROOT, so the lookup ignores case whatever the user's
		// locale. When two rows differ only in case, the later row wins.
		return name == null ? null : entries().get(name.toUpperCase(Locale.ROOT));
	}

	/** Whether the map has a row for the COBie system (mapped or not). */
	public boolean hasEntry(String name) {
		// Queries each time, so rows added after the cache was built are seen here but not in
		// getMapEntry.
		try {
			MboSetRemote set = getSystemMapSet();
			for (int i = 0; set.getMbo(i) != null; i++)
				if (set.getMbo(i).getString("COBIESYSTEM").equalsIgnoreCase(name))
					return true;
		} catch (Exception e) {
			_loader.getLogger().exception(e);
		}
		return false;
	}
}
