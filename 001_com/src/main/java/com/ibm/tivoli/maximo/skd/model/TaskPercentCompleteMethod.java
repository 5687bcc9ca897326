package com.ibm.tivoli.maximo.skd.model;

/**
 * Task percent complete (PCTASKCOMP) of a leaf activity: 100 when its work order is complete or
 * closed, else 0.
 */
public class TaskPercentCompleteMethod implements IPercentCompleteMethod
{
	public boolean updatePercentCompleteItem(IMXActivity item)
	{
		Object status = item.getProperty("STATUS");
		// Only the exact strings COMP and CLOSE count; every other status, null included, gives 0.
		double value = "COMP".equals(status) || "CLOSE".equals(status) ? 100d : 0d;
		return PercentCompleteValues.set(item, "PCTASKCOMP", value);
	}
}
