// Stand-in for the framework's module cache entry: a handle on the row data by unique id.
package psdi.app.signature;

import psdi.util.CachedObjectRepositoryFactory;

public class MaxModuleInfo {
	private final long uniqueId;

	public MaxModuleInfo(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getDescription() {
		return ((MaxModuleInfoBase) CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXMODULES").get(uniqueId)).description;
	}
}
