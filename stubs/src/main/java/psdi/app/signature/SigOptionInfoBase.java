// Stand-in for the framework's signature-option row data, kept in the SIGOPTION repository by its unique id.
package psdi.app.signature;

import psdi.util.CachedObject;
import psdi.util.CachedObjectRepositoryFactory;

public class SigOptionInfoBase implements CachedObject {
	final String app;
	final String optionName;
	final String description;
	final boolean esigEnabled;
	final boolean visible;
	final long uniqueId;

	public SigOptionInfoBase(String app, String optionName, String description, boolean esigEnabled, boolean visible, String alsoGrants,
			String alsoRevokes, String prerequisite, int tenantId, long uniqueId) {
		this.app = app;
		this.optionName = optionName;
		this.description = description;
		this.esigEnabled = esigEnabled;
		this.visible = visible;
		this.uniqueId = uniqueId;
	}

	public void addToRepository() {
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("SIGOPTION").put(uniqueId, this);
	}
}
