// Stand-in for the server framework's data dictionary: object descriptions (MboSetInfo), the value-list translator
// (Translate) and the domains of the domain factories, loaded by MaximoDDFactory.
package psdi.mbo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MaximoDD implements MaximoCache {
	private volatile boolean loading;
	final Translate translator = new Translate();
	private final Map<String, List> domains = new LinkedHashMap<String, List>();

	boolean isBeingLoaded() {
		return loading;
	}

	void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void init() throws MXException {
	}

	/** Forgets the object descriptions and value lists, and loads the domains of each domain factory. */
	public void reload() throws MXException {
		MboSetInfo.clearCache();
		translator.reload();
		domains.clear();
		DomainInfoFactory[] factories = { new SYNONYMDomainInfoFactory(), new NUMERICDomainInfoFactory(), new NUMRANGEDomainInfoFactory() };
		String[] types = { "SYNONYM", "NUMERIC", "NUMRANGE" };
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			for (int i = 0; i < factories.length; i++) {
				domains.put(types[i], new ArrayList(factories[i].load(con)));
			}
		} catch (MXException e) {
			throw e;
		} catch (Exception e) {
			throw new MXSystemException("system", "major", e);
		}
	}

	public void reload(String key) throws MXException {
		translator.reload(key);
	}

	/** The database platform: 1 (Oracle syntax; the embedded database runs in Oracle mode). */
	public int getDBPlatform() {
		return 1;
	}

	public String getName() {
		return "MAXIMODD";
	}

	public MboSetInfo getMboSetInfo(String objectName) {
		return MboSetInfo.get(objectName);
	}

	public Translate getTranslator() throws java.rmi.RemoteException {
		return translator;
	}

	/** The domains a factory loaded, by domain type (SYNONYM, NUMERIC, NUMRANGE). */
	public List getDomains(String domainType) {
		return domains.get(domainType);
	}

	// no domain is described by this stand-in; relationships of an object from maxrelationship
	public DomainInfo getDomainInfo(String domainId) { return null; }
	public java.util.Map<String, RelationInfo> getRelationships(String objectName) { return new java.util.HashMap<String, RelationInfo>(); }
	// the columns of a named index: no index metadata is kept here
	public String[] getIndexInfo(String indexName) { return new String[0]; }
	// no extension tables here (no multitenancy): a table is its own base object
	public boolean isExtTable(String tableName) { return false; }
	public String getBaseObjectName(String tableName) { return tableName; }
}
