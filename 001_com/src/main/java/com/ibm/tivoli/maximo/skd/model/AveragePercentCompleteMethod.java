/*
 * Sets a summary activity's percent complete in one column to the plain mean of its children's
 * values in that same column.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.util.List;

/**
 * A summary activity's percent complete: the plain average of its children's.
 */
public class AveragePercentCompleteMethod implements IPercentCompleteSummaryMethod
{
	private final String column;

	public AveragePercentCompleteMethod(String column)
	{
		this.column = column;
	}

	public boolean updatePercentCompleteSummary(IMXActivity parent, List<IMXActivity> children)
	{
		// An empty child list returns false before dividing, so no 0/0 value is ever written to
		// the parent.
		if (children.isEmpty())
			return false;
		double sum = 0d;
		for (IMXActivity c : children)
			sum += c.getDouble(column);
		// Example: children at 20, 40 and 90 give 150 / 3 = 50; whether the parent counts as
		// changed is what PercentCompleteValues.set returns.
		return PercentCompleteValues.set(parent, column, sum / children.size());
	}
}
