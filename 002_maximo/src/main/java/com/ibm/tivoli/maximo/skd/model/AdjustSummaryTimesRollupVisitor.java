/*
 * A rollup visitor that sets each summary activity's time span to the combined span of its
 * children. It also recomputes the duration in hours for Activity parents, and reports a change
 * only when the span really moved. Leaf items are never touched.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;

import java.util.List;

public class AdjustSummaryTimesRollupVisitor implements RollUpModelUpdater.ItemVisitor, RollUpModelUpdater.SummaryVisitor {

	/**
	 * Summary Visitor Interface
	 */
	public boolean updateSummary(IMXActivity parent, List<IMXActivity> children) 
	{
		// With no children the parent keeps its times and no change is reported.
		if (children==null || children.size()==0)
			return false;
		
		
		DateRange r = new DateRange();
		DateRange cr = new DateRange();
		
		for (IMXActivity a : children)
		{
			cr.set(a.getStartTime(), a.getEndTime());
			// The first child seeds the range, and every later child is merged into it through
			// ensureRange.
			if (r.getStart()==null)
				r.set(cr);
			else
				r.ensureRange(cr);
		}
		
		DateRange orig = new DateRange(parent.getStartTime(),parent.getEndTime());
		
		boolean changed = !r.equals(orig);
		
		if (changed)
		{
			parent.setTimeInterval(r.getStart(), r.getEnd());
			
			if (parent instanceof Activity)
			{
				Activity parentActivity = (Activity)parent;
				// duration in hours
				double durationInMillis = parentActivity.getTimeInterval().getDurationInMillis() / (1000.0*60*60);
				parentActivity.setDuration(durationInMillis);
			}
			
			Log.debug("--PARENT: {}, {}, {}, {}, {}", parent.getID(), parent.getStartTime(), parent.getEndTime(), r.getStart(), r.getEnd());
		}
		
		return changed;
			
	}

	/**
	 * Item Visitor Interface
	 */
	public boolean updateItem(IMXActivity item) 
	{
		//don't need to do anything
		return false;
	}

}
