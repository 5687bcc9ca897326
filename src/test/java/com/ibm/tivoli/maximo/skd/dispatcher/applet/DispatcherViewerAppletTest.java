/*
 * Tests the dispatcher applet started through its main method in a real window. Class setup tees
 * standard output into a buffer, and the tests check the applet's calls to the page by searching
 * that buffer. The first two tests read or drive the shared chart through ChartFacade. The drag
 * and scroll test shows that updates reach the output only after a delay, and it polls for them.
 * The last test builds its own applet and round-trips Base64-encoded serialized objects through
 * its event bus. Output and windows are restored once, after all tests.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.ilog.lic.ILOGRegisterApp;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.swing.IlvJTable;

/**
 * The dispatcher window run stand-alone by its main (needs a display: .ci/run starts Xvfb): the
 * stand-in page and models, the resource rows, and the drag and scroll pushed on to the page
 * after their delay.
 */
public class DispatcherViewerAppletTest
{
	/**
	 * The buffer is never reset, so every check searches all the text printed since class setup.
	 */
	private static final ByteArrayOutputStream page = new ByteArrayOutputStream();
	/**
	 * Holds the original output for restoring; it stays null when setup is skipped, which
	 * closeWindow checks.
	 */
	private static PrintStream stdout;

	@BeforeClass
	public static void openWindow() throws Exception
	{
		// Skips the whole class without a display. This happens before the output is replaced, so
		// there is nothing to restore in that case.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		// The chart library's registration is refused: there is no licence key.
		assertFalse(ILOGRegisterApp.register());
		stdout = System.out;
		// The auto-flushing tee keeps the console output while the buffer captures the same bytes.
		System.setOut(new PrintStream(new TeeStream(stdout, page), true));
		DispatcherViewerApplet.main(new String[0]);
		// The empty task returns only after the events queued by main have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterClass
	public static void closeWindow()
	{
		if (stdout != null)
			System.setOut(stdout);
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private static String pageCalls()
	{
		// Flushes so that text still held in the PrintStream reaches the buffer before it is read.
		System.out.flush();
		return page.toString();
	}

	@Test
	public void standAloneWindowShowsDispatchResourcesAndRoutes() throws Exception
	{
		IlvGanttModel model = ChartFacade.getChart().getGanttModel();
		assertTrue(model instanceof MXGanttModel);
		assertEquals("DISPATCH", ((MXGanttModel) model).getProjectId());
		IlvJTable table = ChartFacade.getChart().getTable();
		assertEquals("Wilson", table.getNode(2).getName());
		assertEquals("true", ((com.ibm.tivoli.maximo.skd.model.MXResource) table.getNode(2)).getProperty("MAPSELECTFLAG"));
		boolean shown = false;
		for (Window w : Window.getWindows())
			shown |= w.isShowing();
		assertTrue(shown);
		// The page got the labor and crew routes with their assignments.
		String calls = pageCalls();
		assertTrue(calls, calls.contains("mxn.dispatcher.updateMap({\"refreshMap\":true,\"routes\":[{"));
		assertTrue(calls.contains("\"activity\":\"1004\",\"resource\":\"CREW1\""));
	}

	@Test
	public void dragAndScrollReachThePageAfterTheirDelay() throws Exception
	{
		MXActivity wo = find("1002");
		Date start = new Date(wo.getStartTime().getTime() + 3600000L);
		Date end = new Date(wo.getEndTime().getTime() + 3600000L);
		SwingUtilities.invokeAndWait(() -> wo.setTimeInterval(new IlvTimeInterval(start, end)));
		// Right after the move, the sync call is not in the output yet; waitFor then polls until
		// it appears.
		assertFalse(pageCalls().contains("syncUpdatedAssignments"));
		assertTrue(waitFor("mxn.dispatcher.syncUpdatedAssignments([{\"activity\":\"1002\",\"resource\":\"WILSON\""));

		// Scrolls to 2 h before the moved start; that time in milliseconds must appear in the
		// output only after the delay.
		SwingUtilities.invokeAndWait(() -> ChartFacade.getChart().setVisibleTime(new Date(start.getTime() - 7200000L)));
		assertFalse(pageCalls().contains("\"start\":" + (start.getTime() - 7200000L)));
		assertTrue(waitFor("\"start\":" + (start.getTime() - 7200000L)));
	}

	/** Encoded event data from the page is read back when it holds plain values (here Properties); other classes are not read. */
	@Test
	public void encodedEventDataIsReadForPlainValuesOnly() throws Exception
	{
		DispatcherViewerApplet applet = new DispatcherViewerApplet();
		java.util.List<Object> got = new java.util.ArrayList<Object>();
		// Collects the first argument of each "reply" event.
		applet.getAppletEventBus().registerListener("reply", (id, args) -> got.add(args[0]), false);
		java.util.Properties props = new java.util.Properties();
		props.setProperty("crew", "LINECREW");
		applet.handleAppletEvent("reply", encode(props), true);
		applet.handleAppletEvent("reply", encode(new java.awt.Point(1, 2)), true);
		// The Properties come back equal to the original, and the Point comes back as null.
		assertEquals(java.util.Arrays.asList(props, null), got);
	}

	private static String encode(Object o) throws java.io.IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes))
		{
			out.writeObject(o);
		}
		// Java serialization followed by Base64, the form the tests pass to handleAppletEvent with
		// the encoded flag set to true.
		return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/** Waits up to ten seconds for the page to get the text. */
	private static boolean waitFor(String text) throws InterruptedException
	{
		// Up to 100 tries of 100 ms each, about ten seconds; the final check still passes if the
		// text arrives during the last sleep.
		for (int i = 0; i < 100 && !pageCalls().contains(text); i++)
			Thread.sleep(100);
		return pageCalls().contains(text);
	}

	private static MXActivity find(String id)
	{
		return (MXActivity) GanttModelUtil.findActivityById(id, ChartFacade.getChart().getGanttModel());
	}

	private static class TeeStream extends java.io.OutputStream
	{
		/**
		 * Each write goes to both streams in the same call. Synchronizing keeps the two copies in
		 * the same order when several threads print.
		 */
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b)
		{
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int c) throws java.io.IOException
		{
			a.write(c);
			b.write(c);
		}

		@Override
		public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException
		{
			a.write(buf, off, len);
			b.write(buf, off, len);
		}
	}
}
