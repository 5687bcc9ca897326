/*
 * Tests PercentCompleteCalculator on the tree ROOT → WO1 → T1, T2, where T1 starts at 100 and T2
 * at 50. The processor adapts MXGanttModel's children through a CastedIterator. The summary method
 * sets a parent's PCT to the mean of its children's PCT and reports a change only when the value
 * differs. The first test uses a leaf method that changes only T2 and checks the counts and the
 * order in which changes are handled. The second uses the physical method, which leaves both
 * leaves as entered.
 */
package com.ibm.tivoli.maximo.skd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import ilog.views.gantt.IlvActivity;

import psdi.security.UserInfo;

/**
 * Percent complete computed depth first: leaves by the item method, a parent from its children
 * after they are done; changed activities are marked uncommitted and handed to the change handler.
 */
public class PercentCompleteCalculatorTest
{
	private final MXGanttModel model = new MXGanttModel();
	private final MXActivity root = act("ROOT");
	private final MXActivity wo = act("WO1");
	private final MXActivity task1 = act("T1");
	private final MXActivity task2 = act("T2");
	/**
	 * The change handler appends IDs here in the order it is called.
	 */
	private final List<String> handled = new ArrayList<String>();

	private static MXActivity act(String id)
	{
		// Every activity spans the first hour, because times play no part in the percentages.
		return new MXActivity(id, id, new Date(0), new Date(3600000L));
	}

	private final IMXActivityModelProcessor processor = new IMXActivityModelProcessor()
	{
		public IMXActivity getRootActivity()
		{
			return root;
		}

		public int getChildActivityCount(IMXActivity parent)
		{
			return model.getChildActivityCount((IlvActivity) parent);
		}

		public Iterator<IMXActivity> childActivityIterator(IMXActivity parent)
		{
			return new CastedIterator<IMXActivity>(model.childActivityIterator((IlvActivity) parent));
		}
	};

	public PercentCompleteCalculatorTest()
	{
		model.setRootActivity(root);
		model.addActivity(wo, root);
		model.addActivity(task1, wo);
		model.addActivity(task2, wo);
		task1.setProperty("PCT", 100d);
		task2.setProperty("PCT", 50d);
	}

	/**
	 * Each child must carry a PCT. A missing one would throw NullPointerException when unboxed.
	 * Double.equals compares values, so recomputing the same mean returns false and the parent is
	 * not counted as changed.
	 */
	private final IPercentCompleteSummaryMethod average = (parent, children) -> {
		double sum = 0;
		for (IMXActivity c : children)
			sum += (Double) c.getProperty("PCT");
		Double pct = sum / children.size();
		if (pct.equals(parent.getProperty("PCT")))
			return false;
		parent.setProperty("PCT", pct);
		return true;
	};

	@Test
	public void parentsRollUpAfterTheirChildren() throws Exception
	{
		// The method sets T2 to 0 and reports it changed. T1 keeps 100 and reports no change.
		IPercentCompleteMethod leaf = item -> {
			if ("T2".equals(item.getID()))
			{
				item.setProperty("PCT", 0d);
				return true;
			}
			return false;
		};
		PercentCompleteCalculator calc = new PercentCompleteCalculator(processor, leaf, average, a -> handled.add(a.getID()));
		calc.updatePercentComplete(root);

		// WO1 sees T2 already recomputed: (100 + 0) / 2; ROOT then averages WO1 alone.
		assertEquals(50d, (Double) wo.getProperty("PCT"), 0.0);
		assertEquals(50d, (Double) root.getProperty("PCT"), 0.0);
		// All four activities are processed. Three change: T2 (50 to 0), WO1 (no PCT to 50) and
		// ROOT (no PCT to 50). T1 is unchanged.
		assertEquals(4, calc.getProcessed());
		assertEquals(3, calc.getChanged());
		assertEquals(List.of("T2", "WO1", "ROOT"), handled);
		assertEquals(Boolean.TRUE, wo.getProperty("_UNCOMMITTED"));
		// Only changed activities get _UNCOMMITTED, so the untouched T1 has none.
		assertNull(task1.getProperty("_UNCOMMITTED"));
	}

	@Test
	public void physicalMethodLeavesLeavesAsEntered() throws Exception
	{
		// The calculator runs here with no change handler.
		PercentCompleteCalculator calc = new PercentCompleteCalculator(processor,
				new PhysicalPercentCompleteMethod(new UserInfo("PLANNER", "PLANNER", true)), average, null);
		calc.updatePercentComplete(root);
		// WO1 averages 100 and 50 to get 75. Only WO1 and ROOT change, so the physical method
		// reported neither leaf as changed.
		assertEquals(75d, (Double) wo.getProperty("PCT"), 0.0);
		assertEquals(2, calc.getChanged());
	}
}
