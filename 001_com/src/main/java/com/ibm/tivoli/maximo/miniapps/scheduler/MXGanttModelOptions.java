package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

/** Options of a loaded project's model that the web views switch. */
public class MXGanttModelOptions {
	/** Target-date compliance is shown (false when there is no model). */
	public static boolean isComplianceEnabled(MXGanttModel model) {
		return model != null && model.isComplianceEnabled();
	}

	/**
	 * Without a model the setting is dropped, and isComplianceEnabled keeps answering false.
	 */
	public static void setComplianceEnabled(MXGanttModel model, boolean enabled) {
		if (model != null) {
			model.setComplianceEnabled(enabled);
		}
	}
}
