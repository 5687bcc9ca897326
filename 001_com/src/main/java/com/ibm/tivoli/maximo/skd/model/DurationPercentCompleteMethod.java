package com.ibm.tivoli.maximo.skd.model;

import java.util.List;

/**
 * A summary activity's percent complete: its children's, weighted by their duration (children
 * without duration count as none).
 */
public class DurationPercentCompleteMethod implements IPercentCompleteSummaryMethod
{
	private final String column;
	private final String durationColumn;

	public DurationPercentCompleteMethod(String column, String durationColumn)
	{
		this.column = column;
		this.durationColumn = durationColumn;
	}

	public boolean updatePercentCompleteSummary(IMXActivity parent, List<IMXActivity> children)
	{
		double weighted = 0d;
		double total = 0d;
		for (IMXActivity c : children)
		{
			// A child with no duration reads 0, so it adds nothing to either sum.
			double d = c.getDouble(durationColumn);
			weighted += c.getDouble(column) * d;
			total += d;
		}
		// A zero total (no children, or none with a duration) leaves the parent untouched. For
		// example, 50 over 2 hours and 100 over 6 hours give (100 + 600) / 8 = 87.5.
		return total > 0d && PercentCompleteValues.set(parent, column, weighted / total);
	}
}
