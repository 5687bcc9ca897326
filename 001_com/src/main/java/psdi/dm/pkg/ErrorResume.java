package psdi.dm.pkg;

/** Where a deployment resumes after a fixed error: which types and staging records it skips (none: a deployment runs from the start). */
public class ErrorResume {
	private final DMPackage pkg;

	public ErrorResume(DMPackage pkg) {
		this.pkg = pkg;
	}

	/**
	 * Both checks always answer false, so every type and staging record is deployed.
	 */
	public boolean skipType(String type) {
		return false;
	}

	public boolean skipCfgData(int cfgDataOrder) {
		return false;
	}
}
