// Stand-in for the framework's application cache entry: a handle on the row data by unique id.
package psdi.app.signature;

import java.util.Set;

import psdi.util.CachedObjectRepositoryFactory;

public class MaxAppsInfo {
	private final long uniqueId;

	public MaxAppsInfo(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	private MaxAppsInfoBase base() {
		return (MaxAppsInfoBase) CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXAPPS").get(uniqueId);
	}

	public String getMainTable() {
		return base().mainTable;
	}

	public String getDescription() {
		return base().description;
	}

	public Set<String> getOsUsed() {
		return base().osUsed;
	}

	public void setOsUsed(Set<String> osUsed) {
		base().osUsed = osUsed;
	}
}
