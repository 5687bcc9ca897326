package com.ibm.tivoli.maximo.skd.model;

/**
 * Told of each activity that a model-wide calculation changed.
 */
public interface IMXGanttModelChangedHandler
{
	/**
	 * RollUpModelUpdater calls this once per changed activity, after setting _UNCOMMITTED.
	 */
	void handleModifiedActivity(IMXActivity activity);
}
