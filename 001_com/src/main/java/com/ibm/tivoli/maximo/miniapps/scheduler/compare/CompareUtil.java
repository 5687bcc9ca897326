package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

/** Helpers of the compare views. */
public class CompareUtil {
	/** The Gantt bar class of a compared row: the merged parent (0), the left (1) or the right (2) model's. */
	public static String getCompareClass(int modelIndex) {
		// Any index other than 0 or 1 gets the right model's class.
		return modelIndex == 0 ? "SKDCompareParent" : modelIndex == 1 ? "SKDCompareLeft" : "SKDCompareRight";
	}
}
