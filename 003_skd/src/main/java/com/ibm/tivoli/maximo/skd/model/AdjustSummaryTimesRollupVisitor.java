/*
 * Fits a parent activity's start and end to the span covered by its children, as a summary visitor
 * for RollUpModelUpdater. The item visitor is a no-op that reports no change.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import java.util.Date;
import java.util.List;

public class AdjustSummaryTimesRollupVisitor  implements
		RollUpModelUpdater.ItemVisitor,
		RollUpModelUpdater.SummaryVisitor {

	public boolean updateSummary(IMXActivity parent, List<IMXActivity> children) {
		// With no children the parent is left untouched and no change is reported.
		if ( children == null || children.size() == 0)
			return false;
		
		DateRange r = new DateRange();
		DateRange cr = new DateRange();
		for ( IMXActivity child : children ) {
			cr.set( child.getStartTime(), child.getEndTime());
			// The first child sets the range and each later child is merged in with ensureRange.
			if ( r.getStart() == null)
				r.set((Range<Date>)cr);
			else
				r.ensureRange(cr);
		}
		
		//see what the current range is 
		DateRange orig = new DateRange ( parent.getStartTime(), parent.getEndTime());
		// The parent is updated only when the merged range differs from its current start and end,
		// and the result tells the caller whether it did.
		boolean changed = ! r.equals(orig);
		if ( changed ) {
			parent.setTimeInterval(r.getStart(), r.getEnd());

			//now we have to adjust the parent duration 
			if (parent instanceof Activity) {
				Activity parentActivity = (Activity) parent;
				double durationInMillis = parentActivity.getTimeInterval()
						.getDurationInMillis();
				// For example, 9,000,000 ms divided by 3,600,000 gives a duration of 2.5 hours.
				double durationInHours = durationInMillis / (1000.0 * 60.0 * 60);
				parentActivity.setDuration(durationInHours);
			}	
			
			Log.debug ("--PARENT: {}, {}, {}, {}, {}", parent.getID(), parent.getStartTime(), parent.getEndTime(), r.getStart(), r.getEnd());
		}
		
		return changed;
	}

	@Override
	public boolean updateItem(IMXActivity item) {
		return false;
	}

}
