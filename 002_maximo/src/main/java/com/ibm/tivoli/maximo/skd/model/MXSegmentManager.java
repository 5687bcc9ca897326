package com.ibm.tivoli.maximo.skd.model;

/**
 * Keeps the manager of one kind of activity segment (e.g. "AMCREW-SEGMENT") in a model's user data.
 */
public class MXSegmentManager
{
	public static void setManager(MXGanttModel model, String segmentType, Object manager)
	{
		// One manager per segment type; setting a type again replaces its manager.
		model.setUserData(segmentType, manager);
	}
}
