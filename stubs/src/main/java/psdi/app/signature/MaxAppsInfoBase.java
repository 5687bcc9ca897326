// Stand-in for the framework's application row data, kept in the MAXAPPS repository by its unique id.
package psdi.app.signature;

import java.util.Set;

import psdi.util.CachedObject;
import psdi.util.CachedObjectRepositoryFactory;

public class MaxAppsInfoBase implements CachedObject {
	final String app;
	final String appType;
	final String description;
	final String mainTable;
	final long uniqueId;
	Set<String> osUsed;

	public MaxAppsInfoBase(String app, String appType, String description, String restrictions, String orderBy, String originalApp,
			String custAppType, String mainTable, boolean isMobile, int tenantId, long uniqueId, boolean lockEnabled) {
		this.app = app;
		this.appType = appType;
		this.description = description;
		this.mainTable = mainTable;
		this.uniqueId = uniqueId;
	}

	public void addToRepository() {
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXAPPS").put(uniqueId, this);
	}
}
