package com.ibm.tivoli.maximo.skd.model;

/**
 * Sets a percent-complete property of an activity, telling whether the value changed.
 */
final class PercentCompleteValues
{
	private PercentCompleteValues()
	{
	}

	static boolean set(IMXActivity activity, String column, double value)
	{
		Object old = activity.getProperty(column);
		// A null or non-Number old value is always replaced and reported as a change.
		if (old instanceof Number && ((Number) old).doubleValue() == value)
			return false;
		activity.setProperty(column, Double.valueOf(value));
		return true;
	}
}
