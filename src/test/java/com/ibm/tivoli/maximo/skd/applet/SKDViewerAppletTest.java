/*
 * Each test gets its own copy of the SKDDEMO project: SKDDemoModel starts the server and installs
 * a system-user session first, and the teardown clears that session and stops the server. One test
 * reads the group row's bounds straight from the loaded model. The other builds a window on the
 * Swing event thread and paints its Gantt sheet into an off-screen image. It then samples the
 * pixels along the middle of one task's bar.
 */
package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;

import psdi.server.FreshServer;

/** The scheduler window on the shipped project SKDDEMO (101) as the server builds it. */
public class SKDViewerAppletTest
{
	private MXGanttModel model;

	@Before
	public void start() throws Exception
	{
		// This must run before any test touches the model, because it starts the server and
		// installs the session.
		model = SKDDemoModel.load();
	}

	@After
	public void stop()
	{
		// Clears the session SKDDemoModel installed, so the next test's load sets its own before
		// the server is stopped.
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	/** The WORKORDER group row spans the work orders it groups, whatever the clock says. */
	@Test
	public void groupRowSpansItsWorkOrders()
	{
		IlvActivity group = model.getActivityForId("WORKORDER");
		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00").getTime(), group.getStartTime().getTime());
		assertEquals(Timestamp.valueOf("2026-12-14 16:00:00").getTime(), group.getEndTime().getTime());
	}

	/** The sheet draws an interruptible task across the night: its bar, and the non-working hours painted over it. */
	@Test
	public void sheetDrawsATaskAcrossNonWorkingTime() throws Exception
	{
		final IlvActivity task = model.getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA");
		// The interval is changed before any window is built, so the window first sees the task
		// running from 14:00 to 10:00 the next morning, across the night.
		task.setTimeInterval(Timestamp.valueOf("2026-12-14 14:00:00"), Timestamp.valueOf("2026-12-15 10:00:00"));
		final IlvGanttSheet[] sheet = new IlvGanttSheet[1];
		// invokeAndWait returns only after the window exists and the sheet is sized, so sheet[0]
		// is filled when the test thread goes on.
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet window = new SKDViewerApplet();
			window.setAppletGanttModel(new AppletGanttModel(model));
			// The two days shown start at midnight of the task's first day, so the whole bar lies
			// inside the sheet's 960 pixels.
			window.getGanttChart().setVisibleInterval(Timestamp.valueOf("2026-12-14 00:00:00"), new IlvDuration(2 * 24 * 3600000L));
			sheet[0] = window.getGanttChart().getGanttSheet();
			sheet[0].setSize(960, 300);
		});
		BufferedImage image = new BufferedImage(960, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		sheet[0].paint(g);
		g.dispose();
		IlvActivityGraphic graphic = sheet[0].getActivityGraphic(task);
		IlvRect box = graphic.boundingBox(sheet[0].getTransformer());
		// Reads the middle pixel row of the bar's box and skips one pixel at each end.
		int y = (int) (box.y + box.height / 2);
		int nonWorking = 0;
		int bar = 0;
		for (int x = (int) box.x + 1; x < box.x + box.width - 1; x++)
		{
			// Masks off alpha so only RGB is compared with the colour constant.
			int rgb = image.getRGB(x, y) & 0xffffff;
			nonWorking += rgb == (SKDConstants.NON_WORKING_COLOR.getRGB() & 0xffffff) ? 1 : 0;
			// A pixel of value 0 counts as neither bar nor non-working time.
			bar += rgb != 0 && rgb != (SKDConstants.NON_WORKING_COLOR.getRGB() & 0xffffff) ? 1 : 0;
		}
		assertTrue("bar pixels: " + bar, bar > 0);
		assertTrue("non-working pixels: " + nonWorking, nonWorking > 0);
	}
}
