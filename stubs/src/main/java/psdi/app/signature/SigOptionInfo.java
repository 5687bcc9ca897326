// Stand-in for the framework's signature-option cache entry: a handle on the row data by unique id.
package psdi.app.signature;

import psdi.util.CachedObjectRepositoryFactory;

public class SigOptionInfo {
	private final long uniqueId;

	public SigOptionInfo(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	private SigOptionInfoBase base() {
		return (SigOptionInfoBase) CachedObjectRepositoryFactory.getInstance().createMasterRepository("SIGOPTION").get(uniqueId);
	}

	public String getDescription() {
		return base().description;
	}

	// whether the option asks for an electronic signature
	public boolean isEsigEnabled() {
		return base().esigEnabled;
	}
}
