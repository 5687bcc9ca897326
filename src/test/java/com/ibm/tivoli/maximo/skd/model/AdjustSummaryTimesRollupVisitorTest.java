/*
 * Builds a three-level tree of Activity rows in memory and adapts it through an anonymous
 * IMXActivityModelProcessor. RollUpModelUpdater then runs with the same
 * AdjustSummaryTimesRollupVisitor in both visitor roles, and its callback collects each changed
 * activity. The checks show a parent stretched to its children's earliest start and latest end,
 * with DURATION set in hours. A parent whose span already matches is neither changed nor given
 * DURATION.
 */
package com.ibm.tivoli.maximo.skd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.max.model.Activity;

/**
 * The large schedule's summary roll-up: a parent row is stretched to span its children (and its
 * DURATION set in hours); a parent that already spans them is left alone.
 */
public class AdjustSummaryTimesRollupVisitorTest
{
	/**
	 * One hour in milliseconds, so each row's times are whole hours after the epoch.
	 */
	private static final long H = 3600_000L;

	private static Activity row(String id, long startH, long endH)
	{
		Activity a = new Activity(id);
		a.setTimeInterval(new Date(startH * H), new Date(endH * H));
		return a;
	}

	@Test
	public void parentSpansItsChildren() throws Exception
	{
		// WO1 runs 10-11, but its children cover 8-12 and 9-14. It must grow to 8-14, a span of 6
		// hours, which matches the DURATION of 6.0 checked below.
		Activity wo = row("WO1", 10, 11);
		wo.Items().add(row("T1", 8, 12));
		wo.Items().add(row("T2", 9, 14));
		// WO2 already spans 8-14, exactly like its only child T3, so it must stay unchanged.
		Activity same = row("WO2", 8, 14);
		same.Items().add(row("T3", 8, 14));
		// The root starts at 0-1 and must end up at 8-14, the union of WO1 and WO2.
		Activity root = row("P", 0, 1);
		root.Items().add(wo);
		root.Items().add(same);

		IMXActivityModelProcessor rows = new IMXActivityModelProcessor()
		{
			public IMXActivity getRootActivity()
			{
				return root;
			}

			public int getChildActivityCount(IMXActivity parent)
			{
				return ((Activity) parent).Items().size();
			}

			@SuppressWarnings("unchecked")
			public Iterator<IMXActivity> childActivityIterator(IMXActivity parent)
			{
				// Items() is viewed as a list of IMXActivity through an unchecked cast via
				// List<?>.
				return ((List<IMXActivity>) (List<?>) ((Activity) parent).Items()).iterator();
			}
		};
		List<IMXActivity> changed = new ArrayList<IMXActivity>();
		AdjustSummaryTimesRollupVisitor visitor = new AdjustSummaryTimesRollupVisitor();
		// The visitor fills both visitor parameters, and changed::add records every activity the
		// update reports as changed.
		RollUpModelUpdater updater = new RollUpModelUpdater(rows, visitor, visitor, changed::add);
		updater.update(rows.getRootActivity());

		assertEquals(8 * H, wo.getStartTime().getTime());
		assertEquals(14 * H, wo.getEndTime().getTime());
		assertEquals(6.0, (Double) wo.get("DURATION"), 0.0);
		assertEquals(8 * H, root.getStartTime().getTime());
		assertEquals(14 * H, root.getEndTime().getTime());
		assertEquals(2, changed.size()); // WO1 and P; WO2 already spanned T3
		assertTrue(changed.contains(wo) && changed.contains(root));
		// The unchanged WO2 never receives DURATION, so the property is written only when a row's
		// times are adjusted.
		assertFalse(same.containsKey("DURATION"));
	}
}
