package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvConstraintType;

import psdi.security.UserInfo;

/**
 * The critical path over a chain of three work orders and one side task: each successor starts
 * when its predecessor ends; the chain is critical, the side task has float.
 */
public class CriticalPathMethodTest
{
	private static final long H = 3600000L;
	private static final long T0 = 1767254400000L; // 08:00 UTC

	private static Date at(double hours)
	{
		return new Date(T0 + Math.round(hours * H));
	}

	@Test
	public void chainIsScheduledAndCritical() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", at(0), at(24));
		model.setRootActivity(root);
		// Work around the clock: no non-working periods.
		model.setMergedNonWorkPeriod(new ArrayList<Date>());
		model.setMergedWorkPeriod(new ArrayList<Date>(Arrays.asList(at(-24), at(48))));
		MXActivity a = new MXActivity("A", "A", at(0), at(2));
		MXActivity b = new MXActivity("B", "B", at(0), at(3));
		MXActivity c = new MXActivity("C", "C", at(0), at(1));
		MXActivity side = new MXActivity("S", "S", at(0), at(1));
		for (MXActivity x : new MXActivity[] { a, b, c, side })
			model.addActivity(x, root);
		model.addConstraint(new MXConstraint(a, b, IlvConstraintType.END_START));
		model.addConstraint(new MXConstraint(b, c, IlvConstraintType.END_START));

		CriticalPathMethod cpm = new CriticalPathMethod(model, new UserInfo("PLANNER", "PLANNER", true));
		cpm.setProjectStart(at(0));
		cpm.computeSchedule();

		assertEquals(at(2), b.getStartTime());
		assertEquals(at(5), b.getEndTime());
		assertEquals(at(5), c.getStartTime());
		assertEquals(at(6), c.getEndTime());
		assertEquals(at(5), c.getEarlyStart());
		assertEquals(at(6), c.getLateFinish());
		assertEquals(Boolean.TRUE, a.isCritical());
		assertEquals(Boolean.TRUE, c.isCritical());
		assertEquals(Boolean.FALSE, side.isCritical());
		assertEquals(5.0, (Double) side.getProperty("FLOATVAL"), 1e-9);
	}

	/** A 2 h lag after A (2 h) before B (3 h) leaves A no float, whether B starts after its end or its start. */
	@Test
	public void predecessorOfALagIsCritical() throws Exception
	{
		for (IlvConstraintType type : new IlvConstraintType[] { IlvConstraintType.END_START, IlvConstraintType.START_START })
		{
			MXGanttModel model = new MXGanttModel();
			MXActivity root = new MXActivity("ROOT", "Project", at(0), at(24));
			model.setRootActivity(root);
			model.setMergedNonWorkPeriod(new ArrayList<Date>());
			model.setMergedWorkPeriod(new ArrayList<Date>(Arrays.asList(at(-24), at(48))));
			MXActivity a = new MXActivity("A", "A", at(0), at(2));
			MXActivity b = new MXActivity("B", "B", at(0), at(3));
			model.addActivity(a, root);
			model.addActivity(b, root);
			MXConstraint lag = new MXConstraint(a, b, type);
			lag.setLeadLagHours(2.0);
			model.addConstraint(lag);

			CriticalPathMethod cpm = new CriticalPathMethod(model, new UserInfo("PLANNER", "PLANNER", true));
			cpm.setProjectStart(at(0));
			cpm.computeSchedule();

			assertEquals(type.toString(), at(2), a.getLateFinish());
			assertEquals(type.toString(), Boolean.TRUE, a.isCritical());
		}
	}

	private static Date day(int day, int hour)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, 2 + day, hour, 0);
		return c.getTime();
	}

	/**
	 * Shifts 08:00-17:00. A (interruptible) works 15:00 to 10:00 the next day; B may not be
	 * interrupted and must end with A: it is laid out by its own flag, not by A's.
	 */
	@Test
	public void successorIsLaidOutByItsOwnInterruptibleFlag() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", day(0, 8), day(3, 17));
		model.setRootActivity(root);
		model.setMergedWorkPeriod(new ArrayList<Date>(Arrays.asList(day(0, 8), day(0, 17), day(1, 8), day(1, 17), day(2, 8), day(2, 17), day(3, 8), day(3, 17))));
		model.setMergedNonWorkPeriod(new ArrayList<Date>(Arrays.asList(day(0, 17), day(1, 8), day(1, 17), day(2, 8), day(2, 17), day(3, 8))));
		MXActivity a = new MXActivity("A", "A", day(0, 15), day(1, 10));
		MXActivity b = new MXActivity("B", "B", day(0, 8), day(0, 12));
		a.setProperty("_INTERRUPTIBLE", Boolean.TRUE);
		b.setProperty("_INTERRUPTIBLE", Boolean.FALSE);
		model.addActivity(a, root);
		model.addActivity(b, root);
		model.addConstraint(new MXConstraint(a, b, IlvConstraintType.END_END));

		CriticalPathMethod cpm = new CriticalPathMethod(model, new UserInfo("PLANNER", "PLANNER", true));
		cpm.setProjectStart(day(0, 15));
		cpm.computeSchedule();

		// Four hours back from A's finish fall in the night: B starts with the next shift and ends after A.
		assertEquals(day(1, 8), b.getStartTime());
		assertEquals(day(1, 12), b.getEndTime());
		assertEquals(day(1, 12), b.getLateFinish());
	}
}
