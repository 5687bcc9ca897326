/*
 * Tests the crew activity renderer and its split actions. Each test builds an AMCREW activity from
 * per-segment properties and SKDAMCrewSegmentInfo entries, appends it under the demo model's root,
 * and drives the scheduler applet on the Swing event thread. The drawing test paints the crew
 * graphic into an off-screen image and samples pixel colours. The split tests run the renderer's
 * split listeners and read the new assignment activities back by id, and the last test asks the
 * segment renderer for a tooltip. The model is reloaded before each test, and the shared session,
 * override properties and server are reset after it.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.SKDDemoModel;
import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.SKDAMCrewSegmentInfo;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import psdi.server.FreshServer;

/**
 * A crew row (AMCREW, two segments as the crew data manager gives them) added to SKDDEMO (101) and shown by the
 * scheduler window: the window draws it with the crew renderer, one bar per segment over the segment's own hours,
 * the assigned segment in the page's "assigned" colours, the waiting one in "waitasgn", each with its labor/craft text.
 */
public class CrewSegmentBarsTest
{
	/**
	 * Rebuilt in start for every test, because each test adds activities, resources and
	 * reservations to it.
	 */
	private AppletGanttModel model;

	@Before
	public void start() throws Exception
	{
		model = new AppletGanttModel(SKDDemoModel.load());
	}

	@After
	public void stop()
	{
		// Clears the statics that outlive a test, the serialized-data session and the user
		// override properties, and then stops the server so the next test starts from a fresh one.
		SerializedDataManager.setSession(null);
		SKDUtility.getSKDUtility().setUserOverrideProperties(null);
		FreshServer.stop();
	}

	@Test
	public void crewRowDrawsOneBarPerSegmentWithItsCraft() throws Exception
	{
		MXGanttModel gantt = model.getMXGanttModel();
		Date start = gantt.getRootActivity().getStartTime();
		// One hour in milliseconds; the crew spans 8 h from the root's start, split into two 4 h
		// segments.
		long h = 3600000L;
		MXActivity crew = new MXActivity("AMCREW_C1", "Crew C1", start, new Date(start.getTime() + 8 * h));
		crew.setProperty("_OBJECTNAME", "AMCREW");
		crew.setProperty("_REFOBJECTNAME", "AMCREW");
		crew.setProperty("AMCREW", "C1");
		HashMap<Integer, SKDAMCrewSegmentInfo> segments = new HashMap<Integer, SKDAMCrewSegmentInfo>();
		String[] crafts = { "ELEC", "MECH" };
		for (int i = 0; i < 2; i++)
		{
			// Segment i starts at start + 4·i h and lasts 4 h, so segment 0 covers hours 0–4 and
			// segment 1 hours 4–8, back to back across the crew's span.
			Date s = new Date(start.getTime() + 4 * i * h);
			Date e = new Date(s.getTime() + 4 * h);
			// The start, end and hour properties for index i are set on the crew before the
			// segment info for that index is constructed from it.
			crew.setProperty("AMCREW-SEGMENT" + i + "-S", s);
			crew.setProperty("AMCREW-SEGMENT" + i + "-E", e);
			crew.setProperty("AMCREW-SEGMENT" + i + "-D", Double.valueOf(4));
			SKDAMCrewSegmentInfo info = new SKDAMCrewSegmentInfo(crew, i);
			info.setLaborCraft(crafts[i]);
			// Only segment 0 is assigned, so it should take the "assigned" colours and segment 1
			// the "waitasgn" ones.
			info.setAssigned(i == 0);
			info.setQulified(true);
			segments.put(i, info);
		}
		// The count of 2 and start sequence "0" match the map keys 0 and 1.
		crew.setProperty("_AMCREW-SEGMENTCOUNT", Integer.valueOf(2));
		crew.setProperty("_AMCREW-SEGMENTSTARTSEQ", "0");
		crew.setSegmentInfoMap(segments);
		// Passing the current child count as the index appends the crew as the root's last child.
		gantt.addActivity(crew, gantt.getRootActivity(), gantt.getChildActivityCount(gantt.getRootActivity()));

		// Assigned bars get a green background and waiting bars a red one, both with blue text;
		// the pixel checks below compare against exactly these RGB values.
		Properties page = new Properties();
		page.setProperty("amcrew.assigned.background", "00ff00");
		page.setProperty("amcrew.assigned.foreground", "0000ff");
		page.setProperty("amcrew.waitasgn.background", "ff0000");
		page.setProperty("amcrew.waitasgn.foreground", "0000ff");
		// A one-element array lets the lambda on the event thread hand the applet back to the test
		// thread.
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
			// The overrides are installed inside the same event-thread task, after the model is
			// attached and before the visible interval is set.
			SKDUtility.getSKDUtility().setUserOverrideProperties(page);
			// Sets the visible window to exactly the crew's 8 hours.
			host[0].getGanttChart().setVisibleInterval(start, new IlvDuration(8 * h));
		});
		IlvActivityGraphic graphic = host[0].getGanttChart().getGanttSheet().getActivityGraphic(crew);
		assertTrue(graphic.getActivityRenderer() instanceof CustomAMCrewActivityRenderer);
		// A count of 2 means one sub-renderer for each segment in the map.
		assertEquals(2, ((CustomAMCrewActivityRenderer) graphic.getActivityRenderer()).getRendererCount());

		IlvRect box = graphic.boundingBox(null);
		// The image is 20 px wider and taller than the graphic. The translation puts the box's
		// top-left corner at (10, 10), leaving a 10 px margin on every side.
		BufferedImage image = new BufferedImage((int) (box.width + 20), (int) (box.height + 20), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(10 - box.x, 10 - box.y);
		// The identity transformer draws the graphic in its own bounding-box coordinates.
		graphic.draw(g, new IlvTransformer());
		g.dispose();
		// For example, a box 400 px wide gives quarter = 100. x = 110 then lies in the middle of
		// the first bar, and x = 213 lies just past the midpoint, inside the second bar.
		int midY = 10 + (int) (box.height / 2);
		int quarter = (int) (box.width / 4);
		// the first half (segment 0, assigned) green, the second (segment 1, waiting) red
		assertEquals(0x00ff00, image.getRGB(10 + quarter, 10 + 2) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(10 + 2 * quarter + 3, 10 + 2) & 0xffffff);
		// each bar carries its craft text (drawn in the foreground colour inside the bar)
		assertTrue(foreground(image, 11, 2 * quarter + 9, midY) > 0);
		assertTrue(foreground(image, 2 * quarter + 12, 4 * quarter + 9, midY) > 0);
	}

	/**
	 * A crew row whose segments are numbered from 2, split shift by shift: each segment becomes an assignment of its
	 * own, holding the segment's full hours.
	 */
	@Test
	public void splitShiftGivesEachSegmentItsOwnAssignment() throws Exception
	{
		MXGanttModel gantt = model.getMXGanttModel();
		Date start = gantt.getRootActivity().getStartTime();
		long h = 3600000L;
		MXActivity crew = new MXActivity("AMCREW_C2", "Crew C2", start, new Date(start.getTime() + 8 * h));
		crew.setProperty("_OBJECTNAME", "AMCREW");
		crew.setProperty("_REFOBJECTNAME", "AMCREW");
		HashMap<Integer, SKDAMCrewSegmentInfo> segments = new HashMap<Integer, SKDAMCrewSegmentInfo>();
		// Keys start at 2: segment 2 covers hours 0–4 and segment 3 hours 4–8 of the crew.
		for (int i = 2; i < 4; i++)
		{
			Date s = new Date(start.getTime() + 4 * (i - 2) * h);
			crew.setProperty("AMCREW-SEGMENT" + i + "-S", s);
			crew.setProperty("AMCREW-SEGMENT" + i + "-E", new Date(s.getTime() + 4 * h));
			crew.setProperty("AMCREW-SEGMENT" + i + "-D", Double.valueOf(4));
			SKDAMCrewSegmentInfo info = new SKDAMCrewSegmentInfo(crew, i);
			info.setDurationDurationAsDouble(4);
			segments.put(i, info);
		}
		crew.setProperty("_AMCREW-SEGMENTCOUNT", Integer.valueOf(2));
		// The start sequence "2" matches the first map key.
		crew.setProperty("_AMCREW-SEGMENTSTARTSEQ", "2");
		crew.setSegmentInfoMap(segments);
		gantt.addActivity(crew, gantt.getRootActivity(), gantt.getChildActivityCount(gantt.getRootActivity()));
		// The split listeners work from a reservation, so a labor resource is added and booked on
		// the crew.
		MXResource labor = new MXResource("WILSON", "Wilson");
		gantt.addResource(labor, gantt.getRootResource());
		IlvReservation reservation = new MXReservation.Factory().createReservation(labor, crew);
		gantt.addReservation(reservation);

		// The applet is created with the model on the event thread before any listener runs.
		SwingUtilities.invokeAndWait(() -> new SKDViewerApplet().setAppletGanttModel(model));
		// The renderer is built directly for the crew instead of being taken from the chart.
		CustomAMCrewActivityRenderer renderer = new CustomAMCrewActivityRenderer(crew);
		// The inner listener is bound to this renderer instance and runs on the event thread with
		// a null event.
		SwingUtilities.invokeAndWait(() -> renderer.new SplitShiftActionListener(reservation).actionPerformed(null));

		for (int i = 2; i < 4; i++)
		{
			// Segment i maps to assignment suffix i − 1: segment 2 becomes AMCREW_C2_1 and segment
			// 3 becomes AMCREW_C2_2.
			MXActivity assignment = (MXActivity) gantt.getActivityForId("AMCREW_C2_" + (i - 1));
			assertEquals(start.getTime() + 4 * (i - 2) * h, assignment.getStartTime().getTime());
			// The hour property stays under the original segment number and keeps all 4 hours.
			assertEquals(4d, (Double) assignment.getProperty("AMCREW-SEGMENT" + i + "-D"), 0d);
		}
	}

	/** Splitting a crew segment in half gives the new assignment the second half; the crew row's segment stays whole. */
	@Test
	public void splitInHalfLeavesTheRowsSegmentAsItWas() throws Exception
	{
		MXGanttModel gantt = model.getMXGanttModel();
		Date start = gantt.getRootActivity().getStartTime();
		long h = 3600000L;
		Date end = new Date(start.getTime() + 8 * h);
		MXActivity crew = new MXActivity("AMCREW_C4", "Crew C4", start, end);
		crew.setProperty("_OBJECTNAME", "AMCREW");
		crew.setProperty("_REFOBJECTNAME", "AMCREW");
		// A single segment 0 covers the whole 8 h span of the crew.
		crew.setProperty("AMCREW-SEGMENT0-S", start);
		crew.setProperty("AMCREW-SEGMENT0-E", end);
		SKDAMCrewSegmentInfo info = new SKDAMCrewSegmentInfo(crew, 0);
		info.setLaborCraft("ELEC");
		// The initial dates equal the span; they are checked again after the split to show they
		// were not changed.
		info.setInitialStartDate(start);
		info.setInitialEndDate(end);
		HashMap<Integer, SKDAMCrewSegmentInfo> segments = new HashMap<Integer, SKDAMCrewSegmentInfo>();
		segments.put(0, info);
		crew.setSegmentInfoMap(segments);
		gantt.addActivity(crew, gantt.getRootActivity(), gantt.getChildActivityCount(gantt.getRootActivity()));
		MXResource labor = new MXResource("SMITH", "Smith");
		gantt.addResource(labor, gantt.getRootResource());
		IlvReservation reservation = new MXReservation.Factory().createReservation(labor, crew);
		gantt.addReservation(reservation);

		SwingUtilities.invokeAndWait(() -> new SKDViewerApplet().setAppletGanttModel(model));
		CustomAMCrewActivityRenderer renderer = new CustomAMCrewActivityRenderer(crew);
		SwingUtilities.invokeAndWait(() -> renderer.new Split2ActionListener(reservation)
				.actionPerformed(new java.awt.event.ActionEvent(this, 0, "split")));

		// The split creates an assignment with suffix _1.
		MXActivity second = (MXActivity) gantt.getActivityForId("AMCREW_C4_1");
		// 4 h after the start is the midpoint of the 8 h segment, so the new assignment starts at
		// the second half.
		assertEquals(start.getTime() + 4 * h, second.getSKDSegmentInfo(0).getStartDate().getTime());
		assertEquals("ELEC", ((SKDAMCrewSegmentInfo) second.getSKDSegmentInfo(0)).getLaborCraft());
		assertEquals(start, crew.getSKDSegmentInfo(0).getStartDate());
		assertEquals(start, crew.getSKDSegmentInfo(0).getInitialStartDate());
		assertEquals(end, crew.getSKDSegmentInfo(0).getInitialEndDate());
	}

	/** Hovering a crew bar whose segment has no segment info (the bar draws nothing) shows no tooltip. */
	@Test
	public void segmentWithoutItsInfoHasNoTooltip() throws Exception
	{
		MXGanttModel gantt = model.getMXGanttModel();
		Date start = gantt.getRootActivity().getStartTime();
		// A one-hour crew whose segment map is empty, so no segment has info.
		MXActivity crew = new MXActivity("AMCREW_C3", "Crew C3", start, new Date(start.getTime() + 3600000L));
		crew.setProperty("_OBJECTNAME", "AMCREW");
		crew.setProperty("_REFOBJECTNAME", "AMCREW");
		crew.setSegmentInfoMap(new HashMap<Integer, SKDAMCrewSegmentInfo>());
		gantt.addActivity(crew, gantt.getRootActivity(), gantt.getChildActivityCount(gantt.getRootActivity()));
		// the project's start and end columns, whose titles the tooltip shows
		GanttConfigInfo config = new GanttConfigInfo();
		config.addActivityPropertyInfo(new MXActivityPropertyInfo("startTime"));
		config.addActivityPropertyInfo(new MXActivityPropertyInfo("endTime"));
		gantt.setGanttConfigInfo(config);
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
		});
		IlvActivityGraphic graphic = host[0].getGanttChart().getGanttSheet().getActivityGraphic(crew);
		// The segment renderer is called with a null second argument and an identity transformer,
		// and must return no text.
		assertNull(new CustomActivityAMCrewSegmentRenderer().getToolTipText(graphic, null, new IlvTransformer()));
	}

	/**
	 * Counts pixels that are exactly blue, in columns x0+1 through x1−2 and the nine rows from
	 * midY−4 to midY+4. For example, x0 = 11 and x1 = 209 scan x = 12..207. A count above zero
	 * shows that some text was drawn there.
	 */
	private static int foreground(BufferedImage image, int x0, int x1, int midY)
	{
		int n = 0;
		for (int x = x0 + 1; x < x1 - 1; x++)
			for (int y = midY - 4; y <= midY + 4; y++)
				if ((image.getRGB(x, y) & 0xffffff) == 0x0000ff)
					n++;
		return n;
	}
}
