package psdi.app.recontask.engine.compare;

import psdi.app.recontask.engine.ReconInfo;

/** What all comparators of one run share: the run and which results are kept. */
public class ComparatorContext {
	private final ReconInfo reconInfo;
	/**
	 * Both flags start false, so comparators keep no results until one of them is set.
	 */
	private boolean writeFailures;
	private boolean writeSuccesses;

	public ComparatorContext(ReconInfo reconInfo) {
		this.reconInfo = reconInfo;
	}

	public ReconInfo getReconInfo() {
		return reconInfo;
	}

	public void setWriteFailures(boolean writeFailures) {
		this.writeFailures = writeFailures;
	}

	public void setWriteSuccesses(boolean writeSuccesses) {
		this.writeSuccesses = writeSuccesses;
	}

	public boolean isWriteFailures() {
		return writeFailures;
	}

	public boolean isWriteSuccesses() {
		return writeSuccesses;
	}
}
