// Stand-in for the framework's module row data, kept in the MAXMODULES repository by its unique id.
package psdi.app.signature;

import psdi.util.CachedObject;
import psdi.util.CachedObjectRepositoryFactory;

public class MaxModuleInfoBase implements CachedObject {
	final String module;
	final String description;
	final long uniqueId;

	public MaxModuleInfoBase(String module, String description, int tenantId, long uniqueId) {
		this.module = module;
		this.description = description;
		this.uniqueId = uniqueId;
	}

	public void addToRepository() {
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXMODULES").put(uniqueId, this);
	}
}
