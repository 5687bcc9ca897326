// Stand-in for the framework's menu cache entry: a handle on the row data by unique id.
package psdi.app.signature;

import psdi.util.CachedObjectRepositoryFactory;

public class MaxMenuInfo {
	private final long uniqueId;

	public MaxMenuInfo(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getKeyValue() {
		return ((MaxMenuInfoBase) CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXMENU").get(uniqueId)).keyValue;
	}
}
