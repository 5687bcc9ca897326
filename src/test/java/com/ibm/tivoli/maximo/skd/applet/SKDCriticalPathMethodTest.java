package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvConstraintType;

/**
 * The scheduler window's critical path over a chain of three work orders and a side task: each
 * successor starts when its predecessor ends; the chain is critical, the side task has float.
 */
public class SKDCriticalPathMethodTest
{
	/**
	 * Milliseconds in one hour.
	 */
	private static final long H = 3600000L;
	private static final long T0 = 1767254400000L; // 08:00 UTC

	private static Date at(double hours)
	{
		// Fractions of an hour round to whole milliseconds; at(1.5) is T0 + 5,400,000.
		return new Date(T0 + Math.round(hours * H));
	}

	@Test
	public void chainIsScheduledAndCritical() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", at(0), at(24));
		model.setRootActivity(root);
		// Work around the clock: no merged non-working periods.
		model.setMergedNonWorkPeriod(new ArrayList<Date>());
		MXActivity a = new MXActivity("A", "A", at(0), at(2));
		MXActivity b = new MXActivity("B", "B", at(0), at(3));
		MXActivity c = new MXActivity("C", "C", at(0), at(1));
		MXActivity side = new MXActivity("S", "S", at(0), at(1));
		for (MXActivity x : new MXActivity[] { a, b, c, side })
		{
			x.setProperty("_REFOBJECTNAME", "WORKORDER"); // as the server's rows carry (the window's filter reads it)
			model.addActivity(x, root);
		}
		model.addConstraint(new MXConstraint(a, b, IlvConstraintType.END_START));
		model.addConstraint(new MXConstraint(b, c, IlvConstraintType.END_START));
		// The window that shows the model holds its working periods.
		new SKDViewerApplet().setAppletGanttModel(new AppletGanttModel(model));

		SKDCriticalPathMethod cpm = new SKDCriticalPathMethod(model);
		cpm.setProjectStart(at(0));
		cpm.computeSchedule();

		// A runs 0-2, B 2-5 and C 5-6, so the project ends at 6; S ends at 1 and has 5 h of float.
		assertEquals(at(2), b.getStartTime());
		assertEquals(at(5), b.getEndTime());
		assertEquals(at(5), c.getStartTime());
		assertEquals(at(6), c.getEndTime());
		assertEquals(Boolean.TRUE, a.getProperty("CRITICAL"));
		assertEquals(Boolean.TRUE, c.getProperty("CRITICAL"));
		assertEquals(Boolean.FALSE, side.getProperty("CRITICAL"));
	}

	/** A 2 h lag after A (2 h) before B (3 h) leaves A no float, whether B starts or ends after it. */
	@Test
	public void predecessorOfALagIsCritical() throws Exception
	{
		for (IlvConstraintType type : new IlvConstraintType[] { IlvConstraintType.END_START, IlvConstraintType.END_END })
		{
			MXGanttModel model = new MXGanttModel();
			MXActivity root = new MXActivity("ROOT", "Project", at(0), at(24));
			model.setRootActivity(root);
			model.setMergedNonWorkPeriod(new ArrayList<Date>());
			MXActivity a = new MXActivity("A", "A", at(0), at(2));
			MXActivity b = new MXActivity("B", "B", at(0), at(3));
			for (MXActivity x : new MXActivity[] { a, b })
			{
				x.setProperty("_REFOBJECTNAME", "WORKORDER");
				model.addActivity(x, root);
			}
			MXConstraint lag = new MXConstraint(a, b, type);
			// With END_START, B starts 2 h after A's end, at 4, and ends at 7.
			lag.setLeadLagHours(2.0);
			model.addConstraint(lag);
			new SKDViewerApplet().setAppletGanttModel(new AppletGanttModel(model));

			SKDCriticalPathMethod cpm = new SKDCriticalPathMethod(model);
			cpm.setProjectStart(at(0));
			cpm.computeSchedule();

			assertEquals(type.toString(), Boolean.TRUE, a.getProperty("CRITICAL"));
			assertEquals(type.toString(), Boolean.TRUE, b.getProperty("CRITICAL"));
		}
	}

	/**
	 * The compressor project of a fresh server on its DAY shift (08:00-16:00): 6000-10 (3 h), then 6000-20 (10 h, on into
	 * the next morning), and 6000-30 (2 h) starting with 6000-20. The chain 6000-10, 6000-20 is critical; 6000-30 has float.
	 */
	@Test
	public void chainOnAShiftCalendarWorksInTheShiftsAndIsCritical() throws Exception
	{
		// The server is stopped in finally, since no @After does it for this class.
		try
		{
			com.ibm.tivoli.maximo.skd.service.CompressorProject.start();
			MXGanttModel model = com.ibm.tivoli.maximo.skd.service.CompressorProject.service()
					.getFutureModel(psdi.server.MXServer.getMXServer().getSystemUserInfo(), "201").get();
			new SKDViewerApplet().setAppletGanttModel(new AppletGanttModel(model));
			SKDCriticalPathMethod cpm = new SKDCriticalPathMethod(model);
			// The project starts at the first shift's opening, 08:00.
			cpm.setProjectStart(java.sql.Timestamp.valueOf("2026-12-14 08:00:00"));
			cpm.computeSchedule();

			// 6000-20 runs 5 h to 16:00 and 5 h the next morning, until 13:00; 6000-30 ends at
			// 13:00 the same day, well before the project's end.
			String[][] expected = { { "6000-10", "2026-12-14 08:00:00", "2026-12-14 11:00:00", "true" },
					{ "6000-20", "2026-12-14 11:00:00", "2026-12-15 13:00:00", "true" },
					{ "6000-30", "2026-12-14 11:00:00", "2026-12-14 13:00:00", "false" } };
			for (String[] e : expected)
			{
				// Activity IDs are built as WORKORDER_<work order>_BEDFORD_EAGLENA.
				MXActivity task = (MXActivity) model.getActivityForId("WORKORDER_" + e[0] + "_BEDFORD_EAGLENA");
				// Times are compared as milliseconds, because Timestamp.equals is false for any
				// plain Date.
				assertEquals(e[0], java.sql.Timestamp.valueOf(e[1]).getTime(), task.getStartTime().getTime());
				assertEquals(e[0], java.sql.Timestamp.valueOf(e[2]).getTime(), task.getEndTime().getTime());
				assertEquals(e[0], Boolean.valueOf(e[3]), task.getProperty("CRITICAL"));
			}
		}
		finally
		{
			psdi.server.FreshServer.stop();
		}
	}
}
